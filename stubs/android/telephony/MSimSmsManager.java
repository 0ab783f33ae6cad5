// Stand-in for the phone's own MSimSmsManager, a device class: it records each send with its slot and, like SmsManager, refuses an empty destination. Not shipped in the jar.
package android.telephony;

import android.app.PendingIntent;

import java.util.ArrayList;
import java.util.List;

public class MSimSmsManager {
    private static final MSimSmsManager sDefault = new MSimSmsManager();

    /**
     * Each send as {destinationAddress, scAddress, text, slot}.
     */
    public final List<Object[]> sent = new ArrayList<Object[]>();

    public static MSimSmsManager getDefault() {
        return sDefault;
    }

    public void sendTextMessage(String destinationAddress, String scAddress, String text,
            PendingIntent sentIntent, PendingIntent deliveryIntent, int slot) {
        if (destinationAddress == null || destinationAddress.isEmpty()) {
            throw new IllegalArgumentException("Invalid destinationAddress");
        }
        sent.add(new Object[] { destinationAddress, scAddress, text, slot });
    }
}
