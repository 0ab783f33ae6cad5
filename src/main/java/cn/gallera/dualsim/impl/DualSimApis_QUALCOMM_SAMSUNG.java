/*
 * Reads per-slot telephony values by getting a TelephonyManager from a no-argument getFirst or
 * getSecondary method found by reflection on TelephonyManager, then calling the ordinary
 * no-argument getter on that instance; reflection failures leave null or -1. Sending bypasses
 * SmsManager. It fetches the "isms" or "isms2" binder from ServiceManager, wraps it as ISms and
 * calls sendText, and reports failures through sentIntent. Only testPrerequist and
 * testSendTextMessage probe the device; the other test methods return true, so testDualSimApis
 * rests on those two.
 */
package cn.gallera.dualsim.impl;

import android.app.PendingIntent;
import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.telephony.TelephonyManager;

import cn.gallera.dualsim.DualSimApis;
import cn.gallera.dualsim.SendFailure;

import com.android.internal.telephony.ISms;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DualSimApis_QUALCOMM_SAMSUNG implements DualSimApis
{
    private Context context;

    public DualSimApis_QUALCOMM_SAMSUNG(Context context)
    {
        this.context = context;
    }

    @Override
    public String getDeviceId(int simID) {
        String deviceId = null;
        try {
            // Any simID other than 0 selects getSecondary, so 1, 2 and -1 all read from it.
            String name = simID == 0 ? "getFirst" : "getSecondary";
            Class clazz = Class.forName("android.telephony.TelephonyManager");
            Method mMethod = clazz.getDeclaredMethod(name);
            // setAccessible(true) lets invoke call getFirst or getSecondary even if they are not
            // public.
            mMethod.setAccessible(true);
            try {
                // The Class object is passed as the receiver. Method.invoke ignores the receiver
                // for a static method; for an instance method it throws IllegalArgumentException,
                // which is caught, and null is returned.
                TelephonyManager tml = (TelephonyManager) mMethod.invoke(clazz);
                // The plain no-argument getter supplies the value, so the slot is fixed by which
                // method produced the instance, not by an argument.
                deviceId = tml.getDeviceId();
            } catch (IllegalArgumentException e) {

            } catch (IllegalAccessException e) {

            } catch (InvocationTargetException e) {

            }
        } catch (SecurityException e) {

        } catch (NoSuchMethodException e) {

        } catch (ClassNotFoundException e) {

        }
        return deviceId;
    }

    /**
     * Getters here treat 0 as the first slot and any other id as the second, while sendTextMessage
     * treats only 1 as the second. The ids 0 and 1 returned here and by getSecondSlotSimId fit
     * both rules.
     */
    @Override
    public int getFirstSlotSimId() {
        return 0;
    }

    @Override
    public String getLine1Number(int simID) {
        String line1Number = null;
        try {
            // Same selection as getDeviceId: 0 picks getFirst and anything else picks
            // getSecondary.
            String name = simID == 0 ? "getFirst" : "getSecondary";
            Class clazz = Class.forName("android.telephony.TelephonyManager");
            Method mMethod = clazz.getDeclaredMethod(name);
            mMethod.setAccessible(true);
            try {
                TelephonyManager tml = (TelephonyManager) mMethod.invoke(clazz);
                // getLine1Number takes no slot argument; the slot comes from the instance obtained
                // above.
                line1Number = tml.getLine1Number();
            } catch (IllegalArgumentException e) {

            } catch (IllegalAccessException e) {

            } catch (InvocationTargetException e) {

            }
        } catch (SecurityException e) {

        } catch (NoSuchMethodException e) {

        } catch (ClassNotFoundException e) {
        }
        return line1Number;
    }

    @Override
    public String getNetworkOperator(int simID) {
        String networkOperator = null;
        try {
            // Same selection and reflective call as the other getters; null on any caught failure.
            String name = simID == 0 ? "getFirst" : "getSecondary";
            Class clazz = Class.forName("android.telephony.TelephonyManager");
            Method mMethod = clazz.getDeclaredMethod(name);
            mMethod.setAccessible(true);
            try {
                TelephonyManager tml = (TelephonyManager) mMethod.invoke(clazz);
                networkOperator = tml.getNetworkOperator();
            } catch (IllegalArgumentException e) {

            } catch (IllegalAccessException e) {

            } catch (InvocationTargetException e) {

            }
        } catch (SecurityException e) {

        } catch (NoSuchMethodException e) {

        } catch (ClassNotFoundException e) {

        }
        return networkOperator;
    }

    @Override
    public String getNetworkOperatorName(int simID) {
        String networkOperatorName = null;
        try {
            // Same selection; the name comes from the selected instance's getNetworkOperatorName.
            String name = simID == 0 ? "getFirst" : "getSecondary";
            Class clazz = Class.forName("android.telephony.TelephonyManager");
            Method mMethod = clazz.getDeclaredMethod(name);
            mMethod.setAccessible(true);
            try {
                TelephonyManager tml = (TelephonyManager) mMethod.invoke(clazz);
                networkOperatorName = tml.getNetworkOperatorName();
            } catch (IllegalArgumentException e) {

            } catch (IllegalAccessException e) {

            } catch (InvocationTargetException e) {

            }
        } catch (SecurityException e) {

        } catch (NoSuchMethodException e) {

        } catch (ClassNotFoundException e) {

        }
        return networkOperatorName;
    }

    @Override
    public int getNetworkType(int simID) {
        // -1 is kept when the lookup or the call fails. The platform's network type constants are
        // zero or above, so it cannot match one.
        int networkType = -1;
        try {
            String name = simID == 0 ? "getFirst" : "getSecondary";
            Class clazz = Class.forName("android.telephony.TelephonyManager");
            Method mMethod = clazz.getDeclaredMethod(name);
            mMethod.setAccessible(true);
            try {
                TelephonyManager tml = (TelephonyManager) mMethod.invoke(clazz);
                networkType = tml.getNetworkType();
            } catch (IllegalArgumentException e) {

            } catch (IllegalAccessException e) {

            } catch (InvocationTargetException e) {

            }
        } catch (SecurityException e) {

        } catch (NoSuchMethodException e) {

        } catch (ClassNotFoundException e) {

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
        return "phonetype";
    }

    @Override
    public String getSimOperator(int simID) {
        String simOperator = null;
        try {
            // Same selection; null when ClassNotFoundException, NoSuchMethodException or a failed
            // invoke is caught.
            String name = simID == 0 ? "getFirst" : "getSecondary";
            Class clazz = Class.forName("android.telephony.TelephonyManager");
            Method mMethod = clazz.getDeclaredMethod(name);
            mMethod.setAccessible(true);
            try {
                TelephonyManager tml = (TelephonyManager) mMethod.invoke(clazz);
                simOperator = tml.getSimOperator();
            } catch (IllegalArgumentException e) {

            } catch (IllegalAccessException e) {

            } catch (InvocationTargetException e) {

            }
        } catch (SecurityException e) {

        } catch (NoSuchMethodException e) {

        } catch (ClassNotFoundException e) {

        }
        return simOperator;
    }

    @Override
    public String getSimOperatorName(int simID) {
        String simOperatorName = null;
        try {
            // Same selection, reading the SIM operator name.
            String name = simID == 0 ? "getFirst" : "getSecondary";
            Class clazz = Class.forName("android.telephony.TelephonyManager");
            Method mMethod = clazz.getDeclaredMethod(name);
            mMethod.setAccessible(true);
            try {
                TelephonyManager tml = (TelephonyManager) mMethod.invoke(clazz);
                simOperatorName = tml.getSimOperatorName();
            } catch (IllegalArgumentException e) {

            } catch (IllegalAccessException e) {

            } catch (InvocationTargetException e) {

            }
        } catch (SecurityException e) {

        } catch (NoSuchMethodException e) {

        } catch (ClassNotFoundException e) {

        }
        return simOperatorName;
    }

    @Override
    public String getSimSerialNumber(int simID) {
        String simSerialNumber = null;
        try {
            // Same selection, reading the SIM serial number.
            String name = simID == 0 ? "getFirst" : "getSecondary";
            Class clazz = Class.forName("android.telephony.TelephonyManager");
            Method mMethod = clazz.getDeclaredMethod(name);
            mMethod.setAccessible(true);
            try {
                TelephonyManager tml = (TelephonyManager) mMethod.invoke(clazz);
                simSerialNumber = tml.getSimSerialNumber();
            } catch (IllegalArgumentException e) {

            } catch (IllegalAccessException e) {

            } catch (InvocationTargetException e) {

            }
        } catch (SecurityException e) {

        } catch (NoSuchMethodException e) {

        } catch (ClassNotFoundException e) {

        }
        return simSerialNumber;
    }

    @Override
    public int getSimState(int simID) {
        // -1 marks failure here as well, below every platform SIM state constant.
        int simState = -1;
        try {
            String name = simID == 0 ? "getFirst" : "getSecondary";
            Class clazz = Class.forName("android.telephony.TelephonyManager");
            Method mMethod = clazz.getDeclaredMethod(name);
            mMethod.setAccessible(true);
            try {
                TelephonyManager tml = (TelephonyManager) mMethod.invoke(clazz);
                simState = tml.getSimState();
            } catch (IllegalArgumentException e) {

            } catch (IllegalAccessException e) {

            } catch (InvocationTargetException e) {

            }
        } catch (SecurityException e) {

        } catch (NoSuchMethodException e) {

        } catch (ClassNotFoundException e) {

        }
        return simState;
    }

    @Override
    public String getSubscriberId(int simID) {
        String imsi = null;
        try {
            // Same selection; imsi stays null on any caught failure.
            String name = simID == 0 ? "getFirst" : "getSecondary";
            Class clazz = Class.forName("android.telephony.TelephonyManager");
            Method mMethod = clazz.getDeclaredMethod(name);
            mMethod.setAccessible(true);
            try {
                TelephonyManager tml = (TelephonyManager) mMethod.invoke(clazz);
                imsi = tml.getSubscriberId();
            } catch (IllegalArgumentException e) {

            } catch (IllegalAccessException e) {

            } catch (InvocationTargetException e) {

            }
        } catch (SecurityException e) {

        } catch (NoSuchMethodException e) {

        } catch (ClassNotFoundException e) {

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
    sendTextMessage(String destinationAddress, String scAddress, String text,
    PendingIntent sentIntent, PendingIntent deliveryIntent, int simId) {
        // Only simId 1 selects "isms2". 0 and any other value, such as 2, send through "isms",
        // although the getters would read slot 2 from getSecondary.
        String service = "isms";
        if(simId == 1)
        {
            service = "isms2";
        }
        Object _service = null;
        try {
            // ServiceManager.getService is called with the class as receiver, which invoke ignores
            // for a static method. Any caught failure leaves _service null and falls through to
            // the null check below.
            Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
            Method mMethod = serviceManagerClass.getDeclaredMethod("getService", String.class);
            try {
                _service = mMethod.invoke(serviceManagerClass, service);
            } catch (IllegalArgumentException e) {

            } catch (IllegalAccessException e) {

            } catch (InvocationTargetException e) {

            }
        } catch (SecurityException e) {

        } catch (NoSuchMethodException e) {

        } catch (ClassNotFoundException e) {

        }
        // The raw binder is wrapped in the ISms stub, so the send goes straight to that service
        // rather than through SmsManager. A failed lookup or an absent service leaves it null.
        ISms iSms = ISms.Stub.asInterface((IBinder) _service);
        // Returning here means sendText is never called on a null interface, and the failure is
        // reported exactly once.
        if (iSms == null) {
            SendFailure.report(sentIntent);
            return;
        }
        try {
            // sendText takes no slot argument; the slot is decided entirely by which service
            // binder was looked up above. NoSuchMethodError is caught because the device's ISms
            // may lack this five-argument form. It is printed and fails the send to sentIntent.
            iSms.sendText(destinationAddress, scAddress, text, sentIntent, deliveryIntent);
        } catch (RemoteException e) {
            // A RemoteException from the service is reported through sentIntent without a stack
            // trace.
            SendFailure.report(sentIntent);
        } catch (NoSuchMethodError ex) {
            ex.printStackTrace();
            SendFailure.report(sentIntent);
        }
    }

    /**
     * Returns true without probing. Reading the device id needs only getFirst and getSecondary,
     * which testPrerequist checks.
     */
    @Override
    public boolean testDeviceId() {
        return true;
    }

    /**
     * The checks short-circuit left to right. The value checks are fixed at true here, so only a
     * failed testPrerequist or testSendTextMessage stops prepareDualSimApis, empty in this class,
     * from running.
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
     * Fixed at true; like the other value checks it defers to testPrerequist.
     */
    @Override
    public boolean testLine1Number() {
        return true;
    }

    @Override
    public boolean testNetworkOperator() {
        return true;
    }

    @Override
    public boolean testNetworkType() {
        return true;
    }

    /**
     * result becomes true only if the class loads and both no-argument methods are declared. They
     * are not invoked; finding both declarations is the whole check.
     */
    @Override
    public boolean testPrerequist() {
        boolean result = false;
        try {
            final Class<?> clazz = Class.forName("android.telephony.TelephonyManager");
            final Method firstMethod = clazz.getDeclaredMethod("getFirst");
            final Method secondMethod = clazz.getDeclaredMethod("getSecondary");
            result = true;
        } catch (SecurityException | NoSuchMethodException | ClassNotFoundException ex) {

        }
        return result;
    }

    /**
     * Both parts must hold. "isms2" must be served by ServiceManager.getService, and ISms
     * must declare the five-argument sendText that sendTextMessage calls.
     */
    @Override
    public boolean testSendTextMessage() {
        // If ServiceManager or getService cannot be found, the empty outer catch leaves test1
        // false.
        boolean test1 = false;
        // Both branches of the second check assign test2, so this starting value never decides the
        // result.
        boolean test2 = true;
        try {
            final Class<?> sMClass = Class.forName("android.os.ServiceManager");
            final Method getServiceMethod = sMClass.getDeclaredMethod("getService", String.class);
            try {
                // test1 is set only when getService returns a binder for "isms2".
                test1 = getServiceMethod.invoke(sMClass, "isms2") != null;
            } catch (final IllegalArgumentException e) {
                test1 = false;
            } catch (final IllegalAccessException e) {
                test1 = false;
            } catch (final InvocationTargetException e) {
                test1 = false;
            }

        } catch (SecurityException | NoSuchMethodException | ClassNotFoundException ex) {

        }

        // This check runs whether or not the first one passed, and both results are combined at
        // the end. ISms is loaded by name here, the same interface sendTextMessage wraps the
        // binder in.
        try {
            final Class<?> clazz = Class.forName("com.android.internal.telephony.ISms");
            final Method method = clazz.getDeclaredMethod("sendText", String.class, String.class, String.class
            , PendingIntent.class, PendingIntent.class);
            test2 = true;
        } catch (SecurityException | NoSuchMethodException | ClassNotFoundException ex) {
            test2 = false;
        }
        return test1 && test2;
    }

    /**
     * Fixed at true, as are testSimState, testSubscriberId and tstNetworkOperatorName below.
     */
    @Override
    public boolean testSimSerialNumber() {
        return true;
    }

    @Override
    public boolean testSimState() {
        return true;
    }

    @Override
    public boolean testSubscriberId() {
        return true;
    }

    @Override
    public boolean tstNetworkOperatorName() {
        return true;
    }

}
