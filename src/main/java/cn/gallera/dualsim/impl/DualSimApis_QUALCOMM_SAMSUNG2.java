/*
 * Implements DualSimApis for a device whose TelephonyManager declares static getDefault and
 * getSecondary accessors and whose SMS services are registered as "isms" and "isms2". Each per-SIM
 * getter finds one of those accessors by reflection, invokes it to get the TelephonyManager for
 * that slot and forwards a single call to it. It returns null or -1 when any reflective step
 * throws. Sending binds the ISms interface for the chosen slot through ServiceManager.getService.
 * testDualSimApis decides whether this implementation fits the device: it runs the test methods in
 * order and calls prepareDualSimApis only when all of them pass.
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

public class DualSimApis_QUALCOMM_SAMSUNG2 implements DualSimApis {
    private Context context;

    public DualSimApis_QUALCOMM_SAMSUNG2(Context context) {
        this.context = context;
    }
    
    /**
     * Slot ids are the simId values the other methods accept. 0 selects getDefault, and 1 selects
     * getSecondary and the "isms2" service.
     */
    @Override
    public int getFirstSlotSimId() {
        return 0;
    }

    @Override
    public int getSecondSlotSimId() {
        return 1;
    }

    @Override
    public String getDeviceId(int simId) {
        // Every per-SIM getter below repeats this pattern. It loads TelephonyManager, picks
        // getDefault for simId 0 and getSecondary for any other value (1, but also 2 or -1), then
        // invokes it. A failure at any step falls through to the default return. That includes a
        // SecurityException thrown by the final TelephonyManager call, because that call sits
        // inside the try that catches it.
        try {
            Class<?> clazz = Class.forName("android.telephony.TelephonyManager");
            try {
                Method method;
                if(simId==0) {
                    // getDeclaredMethod finds only methods declared on TelephonyManager itself,
                    // not inherited ones. It throws NoSuchMethodException where the accessor is
                    // absent.
                    method = clazz.getDeclaredMethod("getDefault");
                }else {
                    method = clazz.getDeclaredMethod("getSecondary");
                }
                // Lets invoke succeed even if the accessor is not public, instead of throwing
                // IllegalAccessException.
                method.setAccessible(true);
                try {
                    // For a static accessor the receiver argument is ignored, so passing the Class
                    // object works. The result is the TelephonyManager bound to the chosen slot.
                    TelephonyManager tm2=(TelephonyManager)method.invoke(clazz);
                    return tm2.getDeviceId();
                } catch (IllegalArgumentException e) {
                } catch (IllegalAccessException e) {
                } catch (InvocationTargetException e) {
                }
            } catch (SecurityException e) {
            } catch (NoSuchMethodException e) {
            }
        } catch (ClassNotFoundException e) {
        }

        // Reached only when a reflective step threw; the caller gets null rather than an
        // exception.
        return null;
    }

    @Override
    public String getLine1Number(int simId) {
        // Same slot lookup as getDeviceId; only the forwarded call differs.
        try {
            Class<?> clazz = Class.forName("android.telephony.TelephonyManager");
            try {
                Method method;
                if(simId==0) {
                    method = clazz.getDeclaredMethod("getDefault");
                }else {
                    method = clazz.getDeclaredMethod("getSecondary");
                }
                method.setAccessible(true);
                try {
                    TelephonyManager tm2=(TelephonyManager)method.invoke(clazz);
                    return tm2.getLine1Number();
                } catch (IllegalArgumentException e) {
                } catch (IllegalAccessException e) {
                } catch (InvocationTargetException e) {
                }
            } catch (SecurityException e) {
            } catch (NoSuchMethodException e) {
            }
        } catch (ClassNotFoundException e) {
        }

        return null;
    }

    @Override
    public String getNetworkOperator(int simId) {
        // Same slot lookup as getDeviceId, forwarding getNetworkOperator.
        try {
            Class<?> clazz = Class.forName("android.telephony.TelephonyManager");
            try {
                Method method;
                if(simId==0) {
                    method = clazz.getDeclaredMethod("getDefault");
                }else {
                    method = clazz.getDeclaredMethod("getSecondary");
                }
                method.setAccessible(true);
                try {
                    TelephonyManager tm2=(TelephonyManager)method.invoke(clazz);
                    return tm2.getNetworkOperator();
                } catch (IllegalArgumentException e) {
                } catch (IllegalAccessException e) {
                } catch (InvocationTargetException e) {
                }
            } catch (SecurityException e) {
            } catch (NoSuchMethodException e) {
            }
        } catch (ClassNotFoundException e) {
        }

        return null;
    }

    @Override
    public String getNetworkOperatorName(int simId) {
        // Same slot lookup as getDeviceId, forwarding getNetworkOperatorName.
        try {
            Class<?> clazz = Class.forName("android.telephony.TelephonyManager");
            try {
                Method method;
                if(simId==0) {
                    method = clazz.getDeclaredMethod("getDefault");
                }else {
                    method = clazz.getDeclaredMethod("getSecondary");
                }
                method.setAccessible(true);
                try {
                    TelephonyManager tm2=(TelephonyManager)method.invoke(clazz);
                    return tm2.getNetworkOperatorName();
                } catch (IllegalArgumentException e) {
                } catch (IllegalAccessException e) {
                } catch (InvocationTargetException e) {
                }
            } catch (SecurityException e) {
            } catch (NoSuchMethodException e) {
            }
        } catch (ClassNotFoundException e) {
        }

        return null;
    }

    @Override
    public int getNetworkType(int simId) {
        // Same slot lookup as getDeviceId, but the failure value is an int.
        try {
            Class<?> clazz = Class.forName("android.telephony.TelephonyManager");
            try {
                Method method;
                if(simId==0) {
                    method = clazz.getDeclaredMethod("getDefault");
                }else {
                    method = clazz.getDeclaredMethod("getSecondary");
                }
                method.setAccessible(true);
                try {
                    TelephonyManager tm2=(TelephonyManager)method.invoke(clazz);
                    return tm2.getNetworkType();
                } catch (IllegalArgumentException e) {
                } catch (IllegalAccessException e) {
                } catch (InvocationTargetException e) {
                }
            } catch (SecurityException e) {
            } catch (NoSuchMethodException e) {
            }
        } catch (ClassNotFoundException e) {
        }

        // -1 is not a TelephonyManager network type constant, so it marks a failed lookup.
        return -1;
    }

    @Override
    public String getSimFieldName() {
        return "phonetype";
    }

    @Override
    public boolean needQuerySimIdSperately() {
        return false;
    }

    @Override
    public String getSimOperator(int simId) {
        // Same slot lookup as getDeviceId, forwarding getSimOperator.
        try {
            Class<?> clazz = Class.forName("android.telephony.TelephonyManager");
            try {
                Method method;
                if(simId==0) {
                    method = clazz.getDeclaredMethod("getDefault");
                }else {
                    method = clazz.getDeclaredMethod("getSecondary");
                }
                method.setAccessible(true);
                try {
                    TelephonyManager tm2=(TelephonyManager)method.invoke(clazz);
                    return tm2.getSimOperator();
                } catch (IllegalArgumentException e) {
                } catch (IllegalAccessException e) {
                } catch (InvocationTargetException e) {
                }
            } catch (SecurityException e) {
            } catch (NoSuchMethodException e) {
            }
        } catch (ClassNotFoundException e) {
        }

        return null;
    }

    @Override
    public String getSimOperatorName(int simId) {
        // Same slot lookup as getDeviceId, forwarding getSimOperatorName.
        try {
            Class<?> clazz = Class.forName("android.telephony.TelephonyManager");
            try {
                Method method;
                if(simId==0) {
                    method = clazz.getDeclaredMethod("getDefault");
                }else {
                    method = clazz.getDeclaredMethod("getSecondary");
                }
                method.setAccessible(true);
                try {
                    TelephonyManager tm2=(TelephonyManager)method.invoke(clazz);
                    return tm2.getSimOperatorName();
                } catch (IllegalArgumentException e) {
                } catch (IllegalAccessException e) {
                } catch (InvocationTargetException e) {
                }
            } catch (SecurityException e) {
            } catch (NoSuchMethodException e) {
            }
        } catch (ClassNotFoundException e) {
        }

        return null;
    }

    @Override
    public String getSimSerialNumber(int simId) {
        // Same slot lookup as getDeviceId, forwarding getSimSerialNumber.
        try {
            Class<?> clazz = Class.forName("android.telephony.TelephonyManager");
            try {
                Method method;
                if(simId==0) {
                    method = clazz.getDeclaredMethod("getDefault");
                }else {
                    method = clazz.getDeclaredMethod("getSecondary");
                }
                method.setAccessible(true);
                try {
                    TelephonyManager tm2=(TelephonyManager)method.invoke(clazz);
                    return tm2.getSimSerialNumber();
                } catch (IllegalArgumentException e) {
                } catch (IllegalAccessException e) {
                } catch (InvocationTargetException e) {
                }
            } catch (SecurityException e) {
            } catch (NoSuchMethodException e) {
            }
        } catch (ClassNotFoundException e) {
        }

        return null;
    }

    @Override
    public int getSimState(int simId) {
        // Same slot lookup as getDeviceId. A SIM state is returned on success and -1 on failure.
        try {
            Class<?> clazz = Class.forName("android.telephony.TelephonyManager");
            try {
                Method method;
                if(simId==0) {
                    method = clazz.getDeclaredMethod("getDefault");
                }else {
                    method = clazz.getDeclaredMethod("getSecondary");
                }
                method.setAccessible(true);
                try {
                    TelephonyManager tm2=(TelephonyManager)method.invoke(clazz);
                    return tm2.getSimState();
                } catch (IllegalArgumentException e) {
                } catch (IllegalAccessException e) {
                } catch (InvocationTargetException e) {
                }
            } catch (SecurityException e) {
            } catch (NoSuchMethodException e) {
            }
        } catch (ClassNotFoundException e) {
        }

        // -1 lies outside the TelephonyManager SIM_STATE constants, so it marks a failed lookup.
        return -1;
    }

    @Override
    public String getSubscriberId(int simId) {
        // Same slot lookup as getDeviceId, forwarding getSubscriberId.
        try {
            Class<?> clazz = Class.forName("android.telephony.TelephonyManager");
            try {
                Method method;
                if(simId==0) {
                    method = clazz.getDeclaredMethod("getDefault");
                }else {
                    method = clazz.getDeclaredMethod("getSecondary");
                }
                method.setAccessible(true);
                try {
                    TelephonyManager tm2=(TelephonyManager)method.invoke(clazz);
                    return tm2.getSubscriberId();
                } catch (IllegalArgumentException e) {
                } catch (IllegalAccessException e) {
                } catch (InvocationTargetException e) {
                }
            } catch (SecurityException e) {
            } catch (NoSuchMethodException e) {
            }
        } catch (ClassNotFoundException e) {
        }

        return null;
    }

    @Override
    public void sendTextMessage(String destinationAddress, String scAddress,
                                String text, PendingIntent sentIntent, PendingIntent deliveryIntent,
                                int simId) {
        // The slot is chosen by service name: simId 1 uses "isms2", and every other value,
        // including 0, uses "isms".
        String service = "isms";
        if(simId == 1) {
            service="isms2";
        }
        Object sm=null;
        try {
            Class<?> c = Class.forName("android.os.ServiceManager");
            try {
                // getService is matched by its exact parameter list of one String. Invoking it
                // with the class as receiver works because it is static.
                Method m = c.getDeclaredMethod("getService",new Class[] {String.class});
                try {
                    sm=m.invoke(c,new Object[]{service});
                } catch (IllegalArgumentException e) {
                } catch (IllegalAccessException e) {
                } catch (InvocationTargetException e) {
                }
            } catch (SecurityException e) {
            } catch (NoSuchMethodException e) {
            }
        } catch (ClassNotFoundException e) {
        }
        // If the service lookup failed, sm stays null. The call below then fails inside the try,
        // is printed and fires sentIntent with a failure code, so the caller learns of it.
        ISms ism=ISms.Stub.asInterface(((IBinder)sm));

        try {
            // This is the five-argument sendText that testSendTextMessage checks for. It takes no
            // sim id, so the slot is decided only by which service ism was bound to.
            ism.sendText(destinationAddress, scAddress, text, sentIntent, deliveryIntent);
        } catch (RemoteException e) {
            // A binder failure during the call; the caller is told through sentIntent.
            SendFailure.report(sentIntent);
        }catch (Exception e){
            e.printStackTrace();
            SendFailure.report(sentIntent);
        }catch (NoSuchMethodError e){
            e.printStackTrace();
            SendFailure.report(sentIntent);
        }

    }

    /**
     * Called by testDualSimApis only after every test passes; it does nothing here.
     */
    @Override
    public void prepareDualSimApis() {

    }

    @Override
    public boolean testPrerequist() {
        boolean result=false;
        try {
            Class<?> clazz = Class.forName("android.telephony.TelephonyManager");
            try {
                // Both lookups must succeed before result becomes true. The first assignment is
                // overwritten, because only whether the lookup throws matters.
                Method method=clazz.getDeclaredMethod("getDefault");
                method=clazz.getDeclaredMethod("getSecondary");
                result=true;
            } catch (SecurityException e) {
            } catch (NoSuchMethodException e) {
            }
        } catch (ClassNotFoundException e) {
        }
        return result;
    }

    /**
     * This and the field tests after it return true unconditionally. Of the tests testDualSimApis
     * runs, only testPrerequist and testSendTextMessage can reject this implementation.
     */
    @Override
    public boolean testSubscriberId() {
        return true;
    }

    @Override
    public boolean testSimState() {
        return true;
    }

    @Override
    public boolean testSimSerialNumber() {
        return true;
    }

    @Override
    public boolean testNetworkOperator() {
        return true;
    }

    @Override
    public boolean tstNetworkOperatorName() {
        return true;
    }

    @Override
    public boolean testNetworkType() {
        return true;
    }

    @Override
    public boolean testDeviceId() {
        return true;
    }

    @Override
    public boolean testLine1Number() {
        return true;
    }

    /**
     * Passes only if an "isms2" lookup returns a service and ISms declares the
     * expected sendText.
     */
    @Override
    public boolean testSendTextMessage() {// 测试发送短信
        // result starts true and is cleared at the end unless both checks pass.
        boolean result=true;
        boolean result1=false;
        try {
            Class<?> clazz = Class.forName("android.os.ServiceManager");
            try {
                Method method=clazz.getDeclaredMethod("getService",new Class[] {String.class});

                try {
                    // result1 records that getService returned a binder. A null return for a
                    // device with no "isms2" service counts as failure.
                    result1=method.invoke(clazz, "isms2")!=null;
                } catch (IllegalArgumentException e) {
                } catch (IllegalAccessException e) {
                } catch (InvocationTargetException e) {
                }
            } catch (SecurityException e) {
            } catch (NoSuchMethodException e) {
            }
        } catch (ClassNotFoundException e) {
        }

        boolean result2=false;
        try {
            Class<?> clazz = Class.forName("com.android.internal.telephony.ISms");
            try {
                // The parameter list must match exactly, three Strings then two PendingIntents,
                // which is the overload sendTextMessage calls.
                clazz.getDeclaredMethod("sendText",new Class[] {String.class,String.class,String.class,PendingIntent.class,PendingIntent.class});
                result2=true;

            } catch (SecurityException e) {
            } catch (NoSuchMethodException e) {
            }
        } catch (ClassNotFoundException e) {
        }
        // For example, if "isms2" resolves but ISms lacks that sendText, result1 is true and
        // result2 is false, so the test fails.
        if(!result1 || !result2) {
            result=false;
        }
        return result;
    }

    @Override
    public boolean testDualSimApis() {
        boolean result = false;
        // && short-circuits, so each test runs only after the earlier ones pass. The service
        // lookup in testSendTextMessage therefore runs last.
        if (testPrerequist() && testSubscriberId() && testSimState() && testSimSerialNumber() && testNetworkOperator() && tstNetworkOperatorName() && testNetworkType() && testDeviceId() && testLine1Number() && testSendTextMessage()) {
            // Runs only on success, before result is set to true.
            prepareDualSimApis();
            result = true;
        }
        return result;
    }
}
