package cn.gallera.dualsim;

import android.app.PendingIntent;

/**
 * A device's dual-SIM support, reached by reflection. A failed call gives null or -1; a failed
 * send fires its sentIntent with SmsManager.RESULT_ERROR_GENERIC_FAILURE.
 */
public interface DualSimProvider {
    String getSubscriberId(int subId);

    int getSimState(int subId);

    String getSimSerialNumber(int subId);

    void sendTextMessage(String destinationAddress, String scAddress, String text,
            PendingIntent sentIntent, PendingIntent deliveryIntent, int subId);

    boolean isSupported();
}
