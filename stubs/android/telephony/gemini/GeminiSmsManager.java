// Stand-in for the phone's own GeminiSmsManager, a device class: it records each send with its slot. Not shipped in the jar.
package android.telephony.gemini;

import android.app.PendingIntent;

import java.util.ArrayList;
import java.util.List;

public class GeminiSmsManager {
    /**
     * Each send as {destinationAddress, scAddress, text, slot}.
     */
    public static final List<Object[]> sent = new ArrayList<Object[]>();

    public static void sendTextMessageGemini(String destinationAddress, String scAddress,
            String text, int slot, PendingIntent sentIntent, PendingIntent deliveryIntent) {
        sent.add(new Object[] { destinationAddress, scAddress, text, slot });
    }
}
