/*
 * Gives dual-SIM access by reflecting on the TelephonyManager accessors getFirst and getSecondary
 * and on the ServiceManager binders "isms" and "isms2". testDualSimApis gates use of the class. It
 * succeeds only when both accessors exist, the "isms2" service is registered and ISms declares the
 * six-argument sendText, and then it calls the empty prepareDualSimApis. Each per-SIM getter looks
 * up the slot's TelephonyManager again on every call, asks it one question, and falls back to null
 * or -1 when reflection fails. sendTextMessage picks the SMS binder by simId, wraps it as ISms,
 * and calls SendFailure.report on sentIntent when the binder or the send call cannot be reached.
 * Nothing is cached; the only state is the Context used for the package name.
 */
package cn.gallera.dualsim.impl;

import android.app.PendingIntent;
import android.content.Context;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import cn.gallera.dualsim.DualSimApis;
import cn.gallera.dualsim.SendFailure;

import com.android.internal.telephony.ISms;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 用于实现高通和三星原生双卡API
 */
public class DualSimApis_QUALCOMM_SAMSUNG3 implements DualSimApis {
    /**
     * Read only in sendTextMessage, to get the application package name passed as callingPkg.
     */
    private Context context;

    /**
     * context must be non-null: sendTextMessage calls getApplicationContext on it.
     */
    public DualSimApis_QUALCOMM_SAMSUNG3(Context context) {
        this.context = context;
    }

    @Override
    public int getSecondSlotSimId() {
        // The two slot ids are 0 and 1. The getters map 0 to getFirst and any other value to
        // getSecondary, while sendTextMessage maps only 1 to "isms2".
        return 1;
    }

    @Override
    public int getFirstSlotSimId() {
        return 0;
    }

    /**
     * Has no body, so the call from testDualSimApis changes no state.
     */
    @Override
    public void prepareDualSimApis() {
    }

    @Override
    public String getSimFieldName() {
        // Returned as a constant; nothing in this class reads the field by this name.
        return "phonetype";
    }


    @Override
    public boolean needQuerySimIdSperately() {
        return false;
    }

    @Override
    public boolean testDualSimApis() {
        // The checks run left to right with short-circuit &&, so a false testPrerequist skips the
        // reflective send-text probe. Of the ten checks only testPrerequist and
        // testSendTextMessage inspect the device; the other eight return true unconditionally.
        if (testPrerequist() && testSubscriberId() && testSimState() && testSimSerialNumber()
                && testNetworkOperator() && tstNetworkOperatorName() && testNetworkType() && testDeviceId()
                && testLine1Number() && testSendTextMessage()) {
            // Runs only after every check has passed; on any false the method returns false
            // without calling it.
            prepareDualSimApis();
            return true;
        }
        return false;
    }

    @Override
    public boolean testPrerequist() {
        // flag becomes true only when both lookups succeed. A missing getFirst throws before
        // getSecondary is looked up, leaving flag false.
        boolean flag = false;
        try {
            Class<?> c = Class.forName("android.telephony.TelephonyManager");
            try {
                // getDeclaredMethod finds methods declared on TelephonyManager itself, of any
                // visibility, but not inherited ones. m1 and m2 only prove existence and are never
                // invoked.
                Method m1 = c.getDeclaredMethod("getFirst");
                Method m2 = c.getDeclaredMethod("getSecondary");
                flag = true;
            } catch (SecurityException e) {
            } catch (NoSuchMethodException e) {
            }
        } catch (ClassNotFoundException e) {
        }
        return flag;
    }

    @Override
    public boolean testSubscriberId() {
        // This and the six test methods after it return true without probing, so they never block
        // testDualSimApis. A failing accessor shows up only later, as null or -1 from the matching
        // getter.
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

    @Override
    public boolean testSendTextMessage() {
        // flag1 is never reassigned, so the result depends only on flag2 and flag3.
        boolean flag1 = true;
        boolean flag2 = false;
        try {
            // Only the second slot's binder "isms2" is probed; the first slot's "isms" is not
            // checked.
            Class<?> clz = Class.forName("android.os.ServiceManager");
            try {
                Method m = clz.getDeclaredMethod("getService", String.class);
                try {
                    // getService is static on ServiceManager, so the clz receiver is ignored by
                    // reflection and only the name argument counts.
                    Object service = m.invoke(clz, "isms2");
                    // A null service or a reflection exception leaves flag2 false.
                    flag2 = service != null;
                } catch (IllegalArgumentException e) {
                } catch (IllegalAccessException e) {
                } catch (InvocationTargetException e) {
                }
            } catch (SecurityException e) {
            } catch (NoSuchMethodException e) {
            }

        } catch (ClassNotFoundException e) {
        }
        boolean flag3 = false;
        try {

            // getDeclaredMethod matches the exact parameter types in order. A sendText with other
            // or reordered arguments throws NoSuchMethodException and leaves flag3 false.
            Class<?> mClass = Class.forName("com.android.internal.telephony.ISms");
            try {
                Method m = mClass.getDeclaredMethod("sendText",
                        String.class,  // callingPkg
                        String.class,  // destAddr
                        String.class,  //scAddr
                        String.class,  // text
                        PendingIntent.class, //sentIntent
                        PendingIntent.class); //deliveryIntent
                flag3 = true;
            } catch (SecurityException e) {
            } catch (NoSuchMethodException e) {

            }
        } catch (ClassNotFoundException e) {

        }
        // Example: the "isms2" binder is found (flag2 true) but sendText is absent (flag3 false),
        // which gives false. With both true the result is flag1, which is true.
        return flag2==false || flag3==false?false:flag1;
    }

    @Override
    public String getDeviceId(int simId) {
        try {
            Class<?> c = Class.forName("android.telephony.TelephonyManager");
            try {
                Method m;
                // Example: simId 0 resolves getFirst, while 1, -1 or 7 all resolve getSecondary.
                // Every per-SIM getter below repeats this lookup on each call.
                if (simId == 0) {
                    m = c.getDeclaredMethod("getFirst");
                } else {
                    m = c.getDeclaredMethod("getSecondary");
                }
                // Lets the accessor be invoked even when it is not public, since getDeclaredMethod
                // may return a non-public method.
                m.setAccessible(true);
                try {
                    // The Class object is passed as receiver. Reflection ignores the receiver when
                    // the accessor is static.
                    TelephonyManager manager = (TelephonyManager) m.invoke(c);
                    return manager.getDeviceId();
                } catch (IllegalArgumentException e) {
                } catch (IllegalAccessException e) {
                } catch (InvocationTargetException e) {
                }
            } catch (SecurityException e) {
            } catch (NoSuchMethodException e) {
            }
        } catch (ClassNotFoundException e) {
        }
        // Reached when any of the caught reflection exceptions is thrown, so callers get null
        // instead of an exception.
        return null;
    }

    @Override
    public String getLine1Number(int simId) {
        try {
            Class<?> c = Class.forName("android.telephony.TelephonyManager");
            try {
                Method m;
                if (simId == 0) {
                    m = c.getDeclaredMethod("getFirst");
                } else {
                    m = c.getDeclaredMethod("getSecondary");
                }
                m.setAccessible(true);
                try {
                    TelephonyManager manager = (TelephonyManager) m.invoke(c);
                    // Same slot lookup as getDeviceId. Any failure in the reflective steps yields
                    // null below.
                    return manager.getLine1Number();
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
        try {
            Class<?> c = Class.forName("android.telephony.TelephonyManager");
            try {
                Method m;
                if (simId == 0) {
                    m = c.getDeclaredMethod("getFirst");
                } else {
                    m = c.getDeclaredMethod("getSecondary");
                }
                m.setAccessible(true);
                try {
                    TelephonyManager manager = (TelephonyManager) m.invoke(c);
                    // Same slot lookup, delegating to the slot manager's getNetworkOperator;
                    // reflection failures yield null.
                    return manager.getNetworkOperator();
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
        try {
            Class<?> c = Class.forName("android.telephony.TelephonyManager");
            try {
                Method m;
                if (simId == 0) {
                    m = c.getDeclaredMethod("getFirst");
                } else {
                    m = c.getDeclaredMethod("getSecondary");
                }
                m.setAccessible(true);
                try {
                    TelephonyManager manager = (TelephonyManager) m.invoke(c);
                    // Same slot lookup; the operator name comes straight from the slot's
                    // TelephonyManager.
                    return manager.getNetworkOperatorName();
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
        try {
            Class<?> c = Class.forName("android.telephony.TelephonyManager");
            try {
                Method m;
                if (simId == 0) {
                    m = c.getDeclaredMethod("getFirst");
                } else {
                    m = c.getDeclaredMethod("getSecondary");
                }
                m.setAccessible(true);
                try {
                    TelephonyManager manager = (TelephonyManager) m.invoke(c);
                    // The value is passed through unchanged from the slot manager's
                    // getNetworkType.
                    return manager.getNetworkType();
                } catch (IllegalArgumentException e) {
                } catch (IllegalAccessException e) {
                } catch (InvocationTargetException e) {
                }
            } catch (SecurityException e) {
            } catch (NoSuchMethodException e){
            }
        } catch (ClassNotFoundException e) {
        }
        // -1 marks failure here. TelephonyManager network type constants are non-negative, so
        // callers can tell the two apart.
        return -1;
    }

    @Override
    public String getSimOperator(int simId) {
        try {
            Class<?> c = Class.forName("android.telephony.TelephonyManager");
            try {
                Method m;
                if (simId == 0) {
                    m = c.getDeclaredMethod("getFirst");
                } else {
                    m = c.getDeclaredMethod("getSecondary");
                }
                m.setAccessible(true);
                try {
                    TelephonyManager manager = (TelephonyManager) m.invoke(c);
                    // Same slot lookup, delegating to getSimOperator; reflection failures yield
                    // null.
                    return manager.getSimOperator();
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
        try {
            Class<?> c = Class.forName("android.telephony.TelephonyManager");
            try {
                Method m;
                if (simId == 0) {
                    m = c.getDeclaredMethod("getFirst");
                } else {
                    m = c.getDeclaredMethod("getSecondary");
                }
                m.setAccessible(true);
                try {
                    TelephonyManager manager = (TelephonyManager) m.invoke(c);
                    // Same slot lookup, delegating to getSimOperatorName; reflection failures
                    // yield null.
                    return manager.getSimOperatorName();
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
        try {
            Class<?> c = Class.forName("android.telephony.TelephonyManager");
            try {
                Method m;
                if (simId == 0) {
                    m = c.getDeclaredMethod("getFirst");
                } else {
                    m = c.getDeclaredMethod("getSecondary");
                }
                m.setAccessible(true);
                try {
                    TelephonyManager manager = (TelephonyManager) m.invoke(c);
                    // Same slot lookup, delegating to getSimSerialNumber; reflection failures
                    // yield null.
                    return manager.getSimSerialNumber();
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
        try {
            Class<?> c = Class.forName("android.telephony.TelephonyManager");
            try {
                Method m;
                if (simId == 0) {
                    m = c.getDeclaredMethod("getFirst");
                } else {
                    m = c.getDeclaredMethod("getSecondary");
                }
                m.setAccessible(true);
                try {
                    TelephonyManager manager = (TelephonyManager) m.invoke(c);
                    // Returns the slot manager's SIM state unchanged.
                    return manager.getSimState();
                } catch (IllegalArgumentException e) {
                } catch (IllegalAccessException e) {
                } catch (InvocationTargetException e) {
                }
            } catch (SecurityException e) {
            } catch (NoSuchMethodException e) {
            }
        } catch (ClassNotFoundException e) {
        }
        // -1 marks failure. The TelephonyManager SIM_STATE constants are non-negative, so it
        // cannot collide with a real state.
        return -1;
    }

    @Override
    public String getSubscriberId(int simId) {
        try {
            Class<?> c = Class.forName("android.telephony.TelephonyManager");
            try {
                Method m;
                if (simId == 0) {
                    m = c.getDeclaredMethod("getFirst");
                } else {
                    m = c.getDeclaredMethod("getSecondary");
                }
                m.setAccessible(true);
                try {
                    TelephonyManager manager = (TelephonyManager) m.invoke(c);
                    // Same slot lookup, delegating to getSubscriberId; reflection failures yield
                    // null.
                    return manager.getSubscriberId();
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
    public void sendTextMessage(String destAddr, String scAddr, String text, PendingIntent sentIntent, PendingIntent deliveryIntent, int simId) {
        Object mService = null;
        // Example: simId 1 selects "isms2", while 0, 2 and -1 all keep "isms". In the getters only
        // 0 selects the first slot, so values other than 0 and 1 route to different slots in the
        // two paths.
        String serviceName = "isms";
        if (simId == 1) {
            serviceName = "isms2";
        }


        try {
            Class<?> clz = Class.forName("android.os.ServiceManager");
            try {
                Method m = clz.getDeclaredMethod("getService", String.class);
                try {
                    // If any reflective step here throws, mService stays null and the null check
                    // after asInterface handles it.
                    mService = m.invoke(clz, serviceName);
                } catch (IllegalArgumentException e) {
                } catch (IllegalAccessException e) {
                } catch (InvocationTargetException e) {
                }
            } catch (SecurityException e) {
            } catch (NoSuchMethodException e) {
            }
        } catch (ClassNotFoundException e) {
        }



        // Passed as the callingPkg argument, first in the sendText parameter list.
        String pkgName = context.getApplicationContext().getPackageName();

        // The AIDL-generated asInterface returns null for a null binder, so a missing service
        // reaches the null check below instead of failing here.
        ISms service = ISms.Stub.asInterface((IBinder) mService);
        if (service == null) {
            SendFailure.report(sentIntent);
            // Returning here means sendText is never attempted without a service, and the failure
            // is reported once.
            return;
        }
        try {
            Class<?> mClass = Class.forName("com.android.internal.telephony.ISms");
            try {
                // Repeats the signature probe from testSendTextMessage, so a send can fail here
                // even if that test was never run. Every caught failure in this block calls
                // SendFailure.report once.
                Method m = mClass.getDeclaredMethod("sendText",
                        String.class,  // callingPkg
                        String.class,  // destAddr
                        String.class,  //scAddr
                        String.class,  // text
                        PendingIntent.class, //sentIntent
                        PendingIntent.class);
                try {
                    // The sendText call goes through reflection. A build without this six-argument
                    // overload throws NoSuchMethodException, and nothing is sent. Failures from the
                    // call itself are printed. Either way sentIntent fires with a failure code.
                    m.invoke(service, pkgName, destAddr, scAddr, text, sentIntent, deliveryIntent);
                } catch (IllegalArgumentException e) {
                    // Stack traces are printed only for errors raised at invoke time. The lookup
                    // failures below report without logging.
                    e.printStackTrace();
                    SendFailure.report(sentIntent);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    SendFailure.report(sentIntent);
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                    SendFailure.report(sentIntent);
                }
            } catch (SecurityException e) {
                // A lookup blocked by a SecurityException is reported like a missing method.
                SendFailure.report(sentIntent);
            } catch (NoSuchMethodException e) {
                SendFailure.report(sentIntent);
            }
        } catch (ClassNotFoundException e) {
            // A missing ISms class at runtime takes this path and is also reported on sentIntent.
            SendFailure.report(sentIntent);
        }

    }
}
