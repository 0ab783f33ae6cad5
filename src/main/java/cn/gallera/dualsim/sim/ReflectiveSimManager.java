/*
 * Gives dual-SIM reads and SMS sending through TelephonyManager and SmsManager methods that take a
 * subscription number as an extra int argument, located and called by reflection. isSupported
 * requires nine such methods to be declared, each checked by its own probe. The getters fetch the
 * system TelephonyManager from the stored Context and pass the subscription number through, while
 * sendTextMessage calls the int-suffixed sendTextMessage on the default SmsManager. The class
 * keeps no state beyond the Context and repeats each lookup per call.
 */
package cn.gallera.dualsim.sim;

import android.app.PendingIntent;
import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import cn.gallera.dualsim.DualSimProvider;
import cn.gallera.dualsim.SendFailure;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReflectiveSimManager implements DualSimProvider {
    /**
     * Used by the getters to obtain the TelephonyManager, so it must be non-null before any of
     * them runs.
     */
    private Context context;

    public ReflectiveSimManager (Context context) {
        this.context = context;
    }

    /**
     * Each probe is true only if TelephonyManager itself declares that name with a single int
     * parameter; getDeclaredMethod ignores inherited methods and other overloads.
     */
    private static boolean hasSubscriberIdMethod() {
        try {
            TelephonyManager.class.getDeclaredMethod("getSubscriberId", int.class);
            return true;
        } catch (SecurityException e) {

        } catch (NoSuchMethodException e) {

        }
        return false;
    }

    private static boolean hasSimStateMethod() {
        try {
            TelephonyManager.class.getDeclaredMethod("getSimState", int.class);
            return true;
        } catch (SecurityException ignore) {

        } catch (NoSuchMethodException ignore) {

        }
        return false;
    }
    private static boolean hasSimSerialMethod() {
        try {
            TelephonyManager.class.getDeclaredMethod("getSimSerialNumber", int.class);
            return true;
        } catch (SecurityException e) {

        } catch (NoSuchMethodException e) {
        }
        return false;
    }

    private static boolean hasNetworkOperatorMethod() {
        try {
            TelephonyManager.class.getDeclaredMethod("getNetworkOperator", int.class);
            return true;
        } catch (SecurityException e) {

        } catch (NoSuchMethodException e) {
        }
        return false;
    }

    private static boolean hasNetworkOperatorNameMethod() {
        try {
            TelephonyManager.class.getDeclaredMethod("getNetworkOperatorName", int.class);
            return true;
        } catch (SecurityException e) {

        } catch (NoSuchMethodException e) {
        }
        return false;
    }

    private static boolean hasNetworkTypeMethod() {
        try {
            TelephonyManager.class.getDeclaredMethod("getNetworkType", int.class);
            return true;
        } catch (SecurityException e) {

        } catch (NoSuchMethodException e) {
        }
        return false;
    }

    private static boolean hasDeviceIdMethod() {
        try {
            TelephonyManager.class.getDeclaredMethod("getDeviceId", int.class);
            return true;
        } catch (SecurityException e) {

        } catch (NoSuchMethodException e) {
        }
        return false;
    }

    private static boolean hasLine1NumberMethod() {
        try {
            TelephonyManager.class.getDeclaredMethod("getLine1Number", int.class);
            return true;
        } catch (SecurityException e) {

        } catch (NoSuchMethodException e) {
        }
        return false;
    }

    /**
     * Looks for sendTextMessage with the five usual parameters plus a trailing int; unlike the
     * other probes it prints the stack trace when the lookup fails.
     */
    private static boolean hasSendTextMethod() {
        try {
            SmsManager.class.getDeclaredMethod("sendTextMessage",
                    String.class,
                    String.class,
                    String.class,
                    PendingIntent.class,
                    PendingIntent.class,
                    int.class);
            return true;
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public final String getSubscriberId(int subId) {
        // The system TelephonyManager is the receiver; subId is autoboxed for invoke and the
        // result cast back to String. Any reflection failure ends in the null below.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        try {
            @SuppressWarnings("JavaReflectionMemberAccess")
            Method method = TelephonyManager.class.getDeclaredMethod("getSubscriberId", int.class);
            try {
                return (String)method.invoke(telephonyManager, subId);
            } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException ignore) {

            }
        } catch (SecurityException | NoSuchMethodException ignore) {

        }

        return null;
    }

    @Override
    public final int getSimState(int subId) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        try {
            Method method = TelephonyManager.class.getDeclaredMethod("getSimState", int.class);
            try {
                // invoke boxes the int result as Integer, which unboxes to the return value;
                // reflection failures give -1 instead.
                return (Integer)method.invoke(telephonyManager, subId);
            } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException ignore) {

            }
        } catch (SecurityException | NoSuchMethodException ignore) {

        }

        return -1;
    }

    @Override
    public final String getSimSerialNumber(int subId) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // Same pattern as getSubscriberId, returning null on any reflection failure.
            Method method = TelephonyManager.class.getDeclaredMethod("getSimSerialNumber", int.class);
            try {
                return (String)method.invoke(telephonyManager, subId);
            } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException ignore) {

            }
        } catch (SecurityException | NoSuchMethodException ignore) {

        }
        return null;
    }

    @Override
    public final void sendTextMessage(String destinationAddress, String scAddress, String text,
                                      PendingIntent sentIntent, PendingIntent deliveryIntent,
                                      int subId) {
        // The default SmsManager is the receiver, and subId is passed as the trailing int
        // argument.
        final SmsManager smsManager = SmsManager.getDefault();
        Method method = null;
        try {
            method = SmsManager.class.getDeclaredMethod("sendTextMessage",
                    String.class,
                    String.class,
                    String.class,
                    PendingIntent.class,
                    PendingIntent.class,
                    int.class);
            // If the lookup fails, sentIntent gets a failure report and the method returns before
            // invoke, so method is non-null past this block.
            method.setAccessible(true);
        } catch (SecurityException e) {
            SendFailure.report(sentIntent);
            return;
        } catch (NoSuchMethodException e) {
            SendFailure.report(sentIntent);
            return;
        }
        try {
            method.invoke(smsManager, destinationAddress, scAddress, text,
                    sentIntent, deliveryIntent, subId);
        } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
            SendFailure.report(sentIntent);
        }
    }

    @Override
    public final boolean isSupported() {
        // && short-circuits, so the first absent method stops the checks, and all nine must be
        // present for true.
        return hasSubscriberIdMethod()
                && hasSimStateMethod()
                && hasSimSerialMethod()
                && hasNetworkOperatorMethod()
                && hasNetworkOperatorNameMethod()
                && hasNetworkTypeMethod()
                && hasDeviceIdMethod()
                && hasLine1NumberMethod()
                && hasSendTextMethod();
    }
}
