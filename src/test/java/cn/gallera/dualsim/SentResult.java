package cn.gallera.dualsim;

import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * A sentIntent for one send, and the result codes that it is fired with.
 */
public final class SentResult extends BroadcastReceiver {
    private final List<Integer> codes = new ArrayList<Integer>();
    public final PendingIntent sentIntent;

    public SentResult(Context context) {
        String action = "cn.gallera.dualsim.SENT";
        context.registerReceiver(this, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        sentIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(action).setPackage(context.getPackageName()), PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        codes.add(getResultCode());
    }

    /**
     * The codes fired so far, once the main looper has delivered them.
     */
    public List<Integer> codes() {
        shadowOf(Looper.getMainLooper()).idle();
        return codes;
    }
}
