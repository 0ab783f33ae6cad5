/*
 * Gives dual-SIM reads and SMS sending for devices whose TelephonyManager declares static getFirst
 * and getSecondary, using reflection both for those selectors and for the ServiceManager lookup.
 * isSupported should be true before use: it requires both selectors, an "isms2" service and a
 * five-argument ISms.sendText. Each getter resolves the TelephonyManager of one slot and asks it
 * for the value, while sendTextMessage resolves an ISms binder by service name and calls it
 * directly. Methods keep no state between calls and redo their lookups each time.
 */
package cn.gallera.dualsim.sim;

import android.app.PendingIntent;
import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ISms;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import cn.gallera.dualsim.DualSimProvider;
import cn.gallera.dualsim.SendFailure;

public final class IsmsDualSimManager implements DualSimProvider {
    private Context context;

    public IsmsDualSimManager (Context context) {
        this.context = context;
    }

    /**
     * True only when getFirst and getSecondary are both declared on TelephonyManager itself with
     * no parameters; a missing class or either missing method makes it false.
     */
    private static boolean hasDualSimMethods() {
        try {
            Class<?> telephonyClass = Class.forName("android.telephony.TelephonyManager");
            try {
                telephonyClass.getDeclaredMethod("getFirst");
                telephonyClass.getDeclaredMethod("getSecondary");
                return true;
            } catch (SecurityException ignore) {

            } catch (NoSuchMethodException ignore) {

            }
        } catch (ClassNotFoundException ignore) {

        }
        return false;
    }

    /**
     * Support needs both flags: the getService lookup for "isms2" must return a service,
     * and ISms must declare the five-argument sendText used below.
     */
    private static boolean hasIsmsService() {
        // Both flags start false, so any failure in the lookup or in the method search below keeps
        // support off.
        boolean serviceFound = false;
        boolean sendTextFound = false;

        try {
            Class<?> serviceManager  = Class.forName("android.os.ServiceManager");
            try {
                Method method = serviceManager.getDeclaredMethod("getService", String.class);

                try {
                    // getService is static, so Method.invoke ignores the receiver argument. Only
                    // a returned binder sets the flag.
                    serviceFound = method.invoke(serviceManager, "isms2") != null;
                } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException ignore) {

                }
            } catch (SecurityException | NoSuchMethodException ignore) {

            }
        } catch (ClassNotFoundException ignore) {

        }

        try {
            // This only confirms that the signature exists; sendTextMessage calls that same method
            // directly on the binder proxy.
            Class<?> ismsClass = Class.forName("com.android.internal.telephony.ISms");
            try {
                ismsClass.getDeclaredMethod("sendText", String.class, String.class, String.class,
                        PendingIntent.class, PendingIntent.class);
                sendTextFound = true;
            } catch (SecurityException | NoSuchMethodException ignore) {

            }
        } catch (ClassNotFoundException ignore) {

        }

        return serviceFound && sendTextFound;
    }

    @Override
    public final String getSubscriberId(int simId) {
        // simId 0 resolves getFirst; any other number, such as 1 or -1, resolves getSecondary. The
        // returned TelephonyManager answers for that slot, and reflection failures end in the null
        // below.
        try {
            Class<?> telephonyClass = Class.forName("android.telephony.TelephonyManager");
            try {
                Method method;
                if (simId == 0) {
                    method = telephonyClass.getDeclaredMethod("getFirst");
                } else {
                    method = telephonyClass.getDeclaredMethod("getSecondary");
                }
                // setAccessible permits the call even when the selector is not public, which would
                // otherwise raise IllegalAccessException.
                method.setAccessible(true);
                try {
                    // The class object is passed as the receiver, which invoke ignores for a
                    // static method.
                    TelephonyManager subManager = (TelephonyManager) method.invoke(telephonyClass);
                    return subManager.getSubscriberId();
                } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException ignore) {

                }
            } catch (SecurityException | NoSuchMethodException ignore) {

            }
        } catch (ClassNotFoundException ignore) {

        }

        return null;
    }

    @Override
    public final int getSimState(int simId) {
        // Uses the same slot rule as getSubscriberId; -1 is returned when the per-slot manager
        // cannot be reached by reflection.
        try {
            Class<?> telephonyClass = Class.forName("android.telephony.TelephonyManager");
            try {
                Method method;
                if (simId == 0) {
                    method = telephonyClass.getDeclaredMethod("getFirst");
                } else {
                    method = telephonyClass.getDeclaredMethod("getSecondary");
                }
                method.setAccessible(true);
                try {
                    TelephonyManager subManager = (TelephonyManager) method.invoke(telephonyClass);
                    return subManager.getSimState();
                } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException ignore) {

                }
            } catch (SecurityException | NoSuchMethodException ignore) {

            }
        } catch (ClassNotFoundException ignore) {

        }

        return -1;
    }

    @Override
    public final String getSimSerialNumber(int simId) {
        // Mirrors getSubscriberId, differing only in the final call on the per-slot manager.
        try {
            Class<?> telephonyClass = Class.forName("android.telephony.TelephonyManager");
            try {
                Method method;
                if (simId == 0) {
                    method = telephonyClass.getDeclaredMethod("getFirst");
                } else {
                    method = telephonyClass.getDeclaredMethod("getSecondary");
                }
                method.setAccessible(true);
                try {
                    TelephonyManager subManager = (TelephonyManager) method.invoke(telephonyClass);
                    return subManager.getSimSerialNumber();
                } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException ignore) {

                }
            } catch (SecurityException | NoSuchMethodException ignore) {

            }
        } catch (ClassNotFoundException ignore) {

        }

        return null;
    }

    @Override
    public final void sendTextMessage(String destinationAddress, String scAddress, String text,
                                      PendingIntent sentIntent, PendingIntent deliveryIntent,
                                      int subId) {
        // Only subId 1 maps to "isms2"; 0 and every other value map to "isms".
        String which;
        if (subId == 1) {
            which = "isms2";
        } else {
            which = "isms";
        }

        // Left null when the class, method or call fails, and also when nothing is registered
        // under that name.
        Object binder = null;
        try {
            Class<?> serviceManager  = Class.forName("android.os.ServiceManager");
            try {
                Method method = serviceManager.getDeclaredMethod("getService", String.class);

                try {
                    binder = method.invoke(serviceManager, which);
                } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException ignore) {

                }
            } catch (SecurityException | NoSuchMethodException ignore) {

            }
        } catch (ClassNotFoundException ignore) {

        }
        // Generated AIDL asInterface returns null for a null binder, so a failed lookup shows up
        // here as a null service.
        final ISms service = ISms.Stub.asInterface((IBinder) binder);
        // Reporting and returning here keeps a failed lookup from ever reaching sendText, so
        // sentIntent receives exactly one failure report.
        if (service == null) {
            SendFailure.report(sentIntent);
            return;
        }
        // NoSuchMethodError is an Error, not an Exception. It is caught separately for a device
        // whose ISms lacks this exact five-argument sendText. Each failure fires sentIntent with a
        // failure code.
        try {
            service.sendText(destinationAddress, scAddress, text, sentIntent, deliveryIntent);
        } catch (RemoteException ignore) {
            SendFailure.report(sentIntent);
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
            SendFailure.report(sentIntent);
        }
    }

    @Override
    public final boolean isSupported() {
        // Evaluated on each call with short-circuiting, so the service lookup runs only if both
        // TelephonyManager selectors exist.
        return hasDualSimMethods() && hasIsmsService();
    }
}
