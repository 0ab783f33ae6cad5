package cn.gallera.dualsim;

import android.app.PendingIntent;

/**
 * One phone maker's hidden dual-SIM API, reached by reflection. Ask testDualSimApis() first: the
 * getters and sendTextMessage work only where it answers true. A failed call gives null or -1; a
 * failed send fires its sentIntent with SmsManager.RESULT_ERROR_GENERIC_FAILURE.
 */
public interface DualSimApis {
    void prepareDualSimApis();

    boolean testPrerequist();

    boolean testSubscriberId();

    boolean testSimState();

    boolean testSimSerialNumber();

    boolean testNetworkOperator();

    boolean tstNetworkOperatorName();

    boolean testNetworkType();

    boolean testDeviceId();

    boolean testLine1Number();

    boolean testSendTextMessage();

    /**
     * Runs every probe and, when all pass, prepareDualSimApis().
     */
    boolean testDualSimApis();

    String getSubscriberId(int simId);

    String getSimSerialNumber(int simId);

    int getSimState(int simId);

    String getLine1Number(int simId);

    String getDeviceId(int simId);

    String getSimOperator(int simId);

    String getSimOperatorName(int simId);

    String getNetworkOperator(int simId);

    String getNetworkOperatorName(int simId);

    int getNetworkType(int simId);

    /**
     * The ids that the phone's message tables give the first and the second slot, in the column
     * named by getSimFieldName().
     */
    int getFirstSlotSimId();

    int getSecondSlotSimId();

    String getSimFieldName();

    boolean needQuerySimIdSperately();

    void sendTextMessage(String destinationAddress, String scAddress, String text,
            PendingIntent sentIntent, PendingIntent deliveryIntent, int simId);
}
