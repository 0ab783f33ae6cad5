/*
 * Reads per-slot telephony values and sends SMS by calling int-taking overloads of
 * TelephonyManager and SmsManager through reflection, passing the slot id straight through as the
 * int argument. Each getter looks up the overload on TelephonyManager, invokes it on the system
 * TelephonyManager, and returns null, or -1 for the int getters, when the lookup or the call
 * throws one of the caught reflection exceptions. The test methods only check that those overloads
 * are declared and never call them. testDualSimApis chains them and runs prepareDualSimApis, empty
 * here, once all pass.
 */
package cn.gallera.dualsim.impl;

import android.app.PendingIntent;
import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import cn.gallera.dualsim.DualSimApis;
import cn.gallera.dualsim.SendFailure;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DualSimApis_QUALCOMM_QRD implements DualSimApis
{
    /**
     * Used only to fetch the TelephonyManager system service in the getters; sendTextMessage takes
     * SmsManager.getDefault instead.
     */
    private Context context;

    public DualSimApis_QUALCOMM_QRD(Context context)
    {
        this.context = context;
    }

    @Override
    public String getDeviceId(int simID) {
        // A TelephonyManager is fetched on every call, and nothing is cached between calls.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = null;
        try {
            Class clazz = TelephonyManager.class;
            // getDeclaredMethod matches only methods that TelephonyManager itself declares with
            // exactly one int parameter, so the no-argument getDeviceId is never chosen here. If
            // the device lacks this overload, NoSuchMethodException is caught and null is
            // returned.
            Method mMethod = clazz.getDeclaredMethod("getDeviceId", int.class);
            try {
                // simID is boxed and passed as the only argument. If the invoked method throws,
                // InvocationTargetException is caught and deviceId stays null.
                deviceId = (String) mMethod.invoke(tm, simID);
            } catch (IllegalArgumentException e) {

            } catch (IllegalAccessException e) {

            } catch (InvocationTargetException e) {

            }
        } catch (SecurityException e) {

        } catch (NoSuchMethodException e) {

        }
        return deviceId;
    }

    /**
     * The ids returned here and by getSecondSlotSimId are the values callers pass as simID and
     * simId, so the first slot is 0 and the second is 1.
     */
    @Override
    public int getFirstSlotSimId() {
        return 0;
    }

    @Override
    public String getLine1Number(int simID) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String line1Number = null;
        try {
            Class clazz = TelephonyManager.class;
            // Same lookup and invoke as getDeviceId; a missing overload or a failed call leaves
            // null.
            Method mMethod = clazz.getDeclaredMethod("getLine1Number", int.class);
            try {
                line1Number = (String) mMethod.invoke(tm, simID);
            } catch (IllegalArgumentException e) {

            } catch (IllegalAccessException e) {

            } catch (InvocationTargetException e) {

            }
        } catch (SecurityException e) {

        } catch (NoSuchMethodException e) {

        }
        return line1Number;
    }

    @Override
    public String getNetworkOperator(int simID) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String networkOperator = null;
        try {
            Class clazz = TelephonyManager.class;
            // The slot id is again the sole argument, and any caught failure returns null.
            Method mMethod = clazz.getDeclaredMethod("getNetworkOperator", int.class);
            try {
                networkOperator = (String) mMethod.invoke(tm, simID);
            } catch (IllegalArgumentException e) {

            } catch (IllegalAccessException e) {

            } catch (InvocationTargetException e) {

            }
        } catch (SecurityException e) {

        } catch (NoSuchMethodException e) {

        }
        return networkOperator;
    }

    @Override
    public String getNetworkOperatorName(int simID) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String networkOperatorName = null;
        try {
            Class clazz = TelephonyManager.class;
            // Same pattern, reading the operator name for the given slot.
            Method mMethod = clazz.getDeclaredMethod("getNetworkOperatorName", int.class);
            try {
                networkOperatorName = (String) mMethod.invoke(tm, simID);
            } catch (IllegalArgumentException e) {

            } catch (IllegalAccessException e) {

            } catch (InvocationTargetException e) {

            }
        } catch (SecurityException e) {

        } catch (NoSuchMethodException e) {

        }
        return networkOperatorName;
    }

    @Override
    public int getNetworkType(int simID) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // -1 is returned when the overload is missing or the call fails. The platform's network
        // type constants are all zero or above, so -1 cannot be mistaken for one.
        int networkType = -1;
        try {
            Class clazz = TelephonyManager.class;
            Method mMethod = clazz.getDeclaredMethod("getNetworkType", int.class);
            try {
                // The cast unboxes the Integer that invoke returns for an int-returning method.
                networkType = (int) mMethod.invoke(tm, simID);
            } catch (IllegalArgumentException e) {

            } catch (IllegalAccessException e) {

            } catch (InvocationTargetException e) {

            }
        } catch (SecurityException e) {

        } catch (NoSuchMethodException e) {

        }
        return networkType;
    }

    @Override
    public int getSecondSlotSimId() {
        return 1;
    }

    @Override
    public String getSimFieldName()
    {
        return "sub_id";
    }

    @Override
    public String getSimOperator(int simID) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String simOperator = null;
        try {
            Class clazz = TelephonyManager.class;
            // Same pattern for the SIM operator; null on any caught failure.
            Method mMethod = clazz.getDeclaredMethod("getSimOperator", int.class);
            try {
                simOperator = (String) mMethod.invoke(tm, simID);
            } catch (IllegalArgumentException e) {

            } catch (IllegalAccessException e) {

            } catch (InvocationTargetException e) {

            }
        } catch (SecurityException e) {

        } catch (NoSuchMethodException e) {

        }
        return simOperator;
    }

    @Override
    public String getSimOperatorName(int simID) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String simOperatorName = null;
        try {
            Class clazz = TelephonyManager.class;
            Method mMethod = clazz.getDeclaredMethod("getSimOperatorName", int.class);
            try {
                simOperatorName = (String) mMethod.invoke(tm, simID);
            } catch (IllegalArgumentException e) {

            } catch (IllegalAccessException e) {

            } catch (InvocationTargetException e) {

            }
        } catch (SecurityException e) {

        } catch (NoSuchMethodException e) {

        }
        return simOperatorName;
    }

    @Override
    public String getSimSerialNumber(int simID) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String simSerialNumber = null;
        try {
            Class clazz = TelephonyManager.class;
            // Same pattern for the SIM serial number.
            Method mMethod = clazz.getDeclaredMethod("getSimSerialNumber", int.class);
            try {
                simSerialNumber = (String) mMethod.invoke(tm, simID);
            } catch (IllegalArgumentException e) {

            } catch (IllegalAccessException e) {

            } catch (InvocationTargetException e) {

            }
        } catch (SecurityException e) {

        } catch (NoSuchMethodException e) {

        }
        return simSerialNumber;
    }

    @Override
    public int getSimState(int simID) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // -1 marks failure here too, since the platform's SIM state constants start at zero.
        int simState = -1;
        try {
            Class clazz = TelephonyManager.class;
            Method mMethod = clazz.getDeclaredMethod("getSimState", int.class);
            try {
                simState = (int) mMethod.invoke(tm, simID);
            } catch (IllegalArgumentException e) {

            } catch (IllegalAccessException e) {

            } catch (InvocationTargetException e) {

            }
        } catch (SecurityException e) {

        } catch (NoSuchMethodException e) {

        }
        return simState;
    }

    @Override
    public String getSubscriberId(int simID) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = null;
        try {
            Class clazz = TelephonyManager.class;
            // Same pattern; imsi stays null on any caught failure.
            Method mMethod = clazz.getDeclaredMethod("getSubscriberId", int.class);
            try {
                imsi = (String) mMethod.invoke(tm, simID);
            } catch (IllegalArgumentException e) {

            } catch (IllegalAccessException e) {

            } catch (InvocationTargetException e) {

            }
        } catch (SecurityException e) {

        } catch (NoSuchMethodException e) {

        }
        return imsi;
    }

    @Override
    public boolean needQuerySimIdSperately()
    {
        return false;
    }

    @Override
    public void prepareDualSimApis() {

    }

    @Override
    public void
    sendTextMessage(String destinationAddress, String scAddress, String text, PendingIntent sentIntent, PendingIntent deliveryIntent, int simId) {
        // The default SmsManager is the receiver, and the slot is chosen only by the trailing int
        // argument of the reflected overload.
        SmsManager smsManager = SmsManager.getDefault();
        Method mMethod = null;
        try {
            // This six-parameter signature must match the one testSendTextMessage checks, or the
            // test can pass while the send fails.
            mMethod = SmsManager.class.getDeclaredMethod("sendTextMessage", String.class, String.class,
                    String.class, PendingIntent.class, PendingIntent.class, int.class);
            // setAccessible(true) lets invoke reach the overload even if it is not public. Without
            // it, a non-public method would raise IllegalAccessException and the send would be
            // reported as failed.
            mMethod.setAccessible(true);
        } catch (SecurityException e) {
            // Returning early after the report means invoke below never runs with a null method.
            SendFailure.report(sentIntent);
            return;
        } catch (NoSuchMethodException e) {
            SendFailure.report(sentIntent);
            return;
        }
        // No exception reaches the caller: a failed lookup or send fires sentIntent with a
        // failure code instead.
        try {
            // The arguments follow the order of the parameter types in the lookup, so changing one
            // list without the other makes the invocation fail and be reported.
            mMethod.invoke(smsManager, destinationAddress, scAddress,
                    text, sentIntent, deliveryIntent, simId);
        } catch (IllegalArgumentException e) {
            SendFailure.report(sentIntent);
        } catch (IllegalAccessException e) {
            SendFailure.report(sentIntent);
        } catch (InvocationTargetException e) {
            SendFailure.report(sentIntent);
        }
    }

    /**
     * Only checks that getDeviceId(int) is declared. It does not invoke it, so the result does not
     * depend on any SIM being present.
     */
    @Override
    public boolean testDeviceId() {
        boolean result = true;
        try {
            final Class<TelephonyManager> clazz = TelephonyManager.class;
            final Method declaredMethod = clazz.getDeclaredMethod("getDeviceId", int.class);
        } catch (SecurityException | NoSuchMethodException ex) {
            result = false;
        }
        return result;
    }

    /**
     * && short-circuits, so the checks run left to right and stop at the first false.
     * prepareDualSimApis runs, and true is returned, only when every check passes. testPrerequist
     * is always true here, so the outcome rests on the nine reflection lookups.
     */
    @Override
    public boolean testDualSimApis() {
        boolean result = false;
        if(testPrerequist() && testSubscriberId() && testSimState() && testSimSerialNumber()
                && testNetworkOperator() && tstNetworkOperatorName() && testNetworkType()
                && testDeviceId() && testLine1Number() && testSendTextMessage())
        {
            prepareDualSimApis();
            result = true;
        }
        return result;
    }

    /**
     * Passes when getLine1Number(int) is declared, the overload used by getLine1Number.
     */
    @Override
    public boolean testLine1Number() {
        boolean result = true;
        try {
            final Class<TelephonyManager> clazz = TelephonyManager.class;
            final Method declaredMethod = clazz.getDeclaredMethod("getLine1Number", int.class);
        } catch (SecurityException | NoSuchMethodException ex) {
            result = false;
        }
        return result;
    }

    /**
     * Passes when getNetworkOperator(int) is declared.
     */
    @Override
    public boolean testNetworkOperator() {
        boolean result = true;
        try {
            final Class<TelephonyManager> clazz = TelephonyManager.class;
            final Method declaredMethod = clazz.getDeclaredMethod("getNetworkOperator", int.class);
        } catch (SecurityException | NoSuchMethodException ex) {
            result = false;
        }
        return result;
    }

    /**
     * Passes when getNetworkType(int) is declared.
     */
    @Override
    public boolean testNetworkType() {
        boolean result = true;
        try {
            final Class<TelephonyManager> clazz = TelephonyManager.class;
            final Method declaredMethod = clazz.getDeclaredMethod("getNetworkType", int.class);
        } catch (SecurityException | NoSuchMethodException ex) {
            result = false;
        }
        return result;
    }

    /**
     * Nothing has to be checked before the other lookups in this class, so the prerequisite always
     * holds.
     */
    @Override
    public boolean testPrerequist() {
        return true;
    }

    /**
     * Unlike the other checks, a failed lookup here prints its stack trace before false is
     * returned.
     */
    @Override
    public boolean testSendTextMessage() {
        boolean result = true;
        try {
            final Class<SmsManager> clazz = SmsManager.class;
            final Method declaredMethod = clazz.getDeclaredMethod("sendTextMessage", String.class,
                    String.class, String.class, PendingIntent.class, PendingIntent.class, int.class);
        } catch (SecurityException ex) {
            ex.printStackTrace();
            result = false;
        } catch (NoSuchMethodException ex) {
            ex.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Passes when getSimSerialNumber(int) is declared.
     */
    @Override
    public boolean testSimSerialNumber() {
        boolean result = true;
        try {
            final Class<TelephonyManager> clazz = TelephonyManager.class;
            final Method declaredMethod = clazz.getDeclaredMethod("getSimSerialNumber", int.class);
        } catch (SecurityException | NoSuchMethodException ex) {
            result = false;
        }
        return result;
    }

    /**
     * Passes when getSimState(int) is declared.
     */
    @Override
    public boolean testSimState() {
        boolean result = true;
        try {
            final Class<TelephonyManager> clazz = TelephonyManager.class;
            final Method declaredMethod = clazz.getDeclaredMethod("getSimState", int.class);
        } catch (SecurityException | NoSuchMethodException ex) {
            result = false;
        }
        return result;
    }

    /**
     * Passes when getSubscriberId(int) is declared.
     */
    @Override
    public boolean testSubscriberId() {
        boolean result = true;
        try {
            final Class<TelephonyManager> clazz = TelephonyManager.class;
            final Method declaredMethod = clazz.getDeclaredMethod("getSubscriberId", int.class);
        } catch (SecurityException | NoSuchMethodException ex) {
            result = false;
        }
        return result;
    }

    /**
     * Passes when getNetworkOperatorName(int) is declared; testDualSimApis calls it under this
     * name.
     */
    @Override
    public boolean tstNetworkOperatorName() {
        boolean result = true;
        try {
            final Class<TelephonyManager> clazz = TelephonyManager.class;
            final Method declaredMethod = clazz.getDeclaredMethod("getNetworkOperatorName", int.class);
        } catch (SecurityException | NoSuchMethodException ex) {
            result = false;
        }
        return result;
    }

}
