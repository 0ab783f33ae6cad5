// Stand-in for the phone's own MSimTelephonyManager, a device class: each slot's values are put in by a test. Not shipped in the jar.
package android.telephony;

import java.util.HashMap;
import java.util.Map;

public class MSimTelephonyManager {
    private static final MSimTelephonyManager sDefault = new MSimTelephonyManager();
    private final Map<String, Object> values = new HashMap<String, Object>();

    public static MSimTelephonyManager getDefault() {
        return sDefault;
    }

    /**
     * Sets what the getter named getter gives for slot.
     */
    public void put(String getter, int slot, Object value) {
        values.put(getter + ":" + slot, value);
    }

    private String text(String getter, int slot) {
        return (String) values.get(getter + ":" + slot);
    }

    /**
     * A slot whose value was never put gives 0 here, and null through text, whereas the phone's
     * class reads the card in that slot.
     */
    private int number(String getter, int slot) {
        Integer value = (Integer) values.get(getter + ":" + slot);
        return value == null ? 0 : value;
    }

    public String getDeviceId(int slot) {
        return text("getDeviceId", slot);
    }

    public String getLine1Number(int slot) {
        return text("getLine1Number", slot);
    }

    public String getNetworkOperator(int slot) {
        return text("getNetworkOperator", slot);
    }

    public String getNetworkOperatorName(int slot) {
        return text("getNetworkOperatorName", slot);
    }

    public int getNetworkType(int slot) {
        return number("getNetworkType", slot);
    }

    public String getSimOperator(int slot) {
        return text("getSimOperator", slot);
    }

    public String getSimOperatorName(int slot) {
        return text("getSimOperatorName", slot);
    }

    public String getSimSerialNumber(int slot) {
        return text("getSimSerialNumber", slot);
    }

    public int getSimState(int slot) {
        return number("getSimState", slot);
    }

    public String getSubscriberId(int slot) {
        return text("getSubscriberId", slot);
    }
}
