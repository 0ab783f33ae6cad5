package cn.gallera.dualsim;

import android.app.PendingIntent;
import android.telephony.SmsManager;

/**
 * Tells the caller of a send that failed before the message was handed over, as SmsManager does:
 * the sentIntent, if any, fires with SmsManager.RESULT_ERROR_GENERIC_FAILURE.
 */
public final class SendFailure {
    private SendFailure() {
    }

    public static void report(PendingIntent sentIntent) {
        if (sentIntent == null) {
            return;
        }
        try {
            sentIntent.send(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
        } catch (PendingIntent.CanceledException ignore) {

        }
    }
}
