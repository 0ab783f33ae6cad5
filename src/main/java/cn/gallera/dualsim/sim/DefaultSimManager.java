/*
 * Provides dual-SIM reads and SMS sending through hidden platform entry points reached by
 * reflection, for devices whose TelephonyManager declares static getDefault and getSecondary.
 * isSupported gates its use: it needs both of those methods, an "isms2" service from
 * ServiceManager and a five-argument ISms.sendText. The three getters pick a per-SIM
 * TelephonyManager from the slot number and delegate to it, while sendTextMessage looks up an ISms
 * binder by service name and calls it directly. No state is shared between calls; each method
 * repeats its own lookups and turns reflection failures into null, -1 or a failure report.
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

public final class DefaultSimManager implements DualSimProvider {
    private Context context;

    public DefaultSimManager(Context context) {
        this.context = context;
    }

    /**
     * True only if TelephonyManager itself declares both getDefault and getSecondary with no
     * parameters; getDeclaredMethod does not see inherited methods, and a missing class or either
     * missing method gives false.
     */
    private static boolean hasDualSimMethods() {
        try {
            final Class<?> telephonyClass = Class.forName("android.telephony.TelephonyManager");
            try {
                telephonyClass.getDeclaredMethod("getDefault");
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
     * Requires that the "isms2" lookup returns a service and that ISms declares the
     * five-argument sendText called below.
     */
    private static boolean hasIsmsService() {
        // The two checks below run independently and each sets only its own flag, so support stays
        // off unless both succeed.
        boolean serviceFound = false;
        boolean sendTextFound = false;

        try {
            Class<?> serviceManager  = Class.forName("android.os.ServiceManager");
            try {
                Method method = serviceManager.getDeclaredMethod("getService", String.class);

                try {
                    // Method.invoke ignores the receiver because getService is static. Only
                    // whether a binder came back is recorded.
                    serviceFound = method.invoke(serviceManager, "isms2") != null;
                } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException ignore) {

                }
            } catch (SecurityException | NoSuchMethodException ignore) {

            }
        } catch (ClassNotFoundException ignore) {

        }

        try {
            // A missing ISms class leaves sendTextFound false even when the service lookup above
            // found a binder.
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
        // Slot 0 selects getDefault and any other value, such as 1 or 2, selects getSecondary. The
        // chosen static method is invoked with the class as an ignored receiver, and the returned
        // TelephonyManager answers for that SIM. Any reflection failure falls through to the null
        // at the end.
        try {
            Class<?> telephonyClass = Class.forName("android.telephony.TelephonyManager");
            try {
                Method method;
                if (simId == 0) {
                    method = telephonyClass.getDeclaredMethod("getDefault");
                } else {
                    method = telephonyClass.getDeclaredMethod("getSecondary");
                }
                // setAccessible lets invoke reach the selector even if it is not public; without
                // it a non-public method would raise IllegalAccessException and the getter would
                // return its fallback.
                method.setAccessible(true);
                try {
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
        // Same slot rule as getSubscriberId: 0 picks getDefault, anything else getSecondary.
        try {
            Class<?> telephonyClass = Class.forName("android.telephony.TelephonyManager");
            try {
                Method method;
                if (simId == 0) {
                    method = telephonyClass.getDeclaredMethod("getDefault");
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

        // -1 marks a reflection failure rather than a state read from the SIM.
        return -1;
    }

    @Override
    public final String getSimSerialNumber(int simId) {
        // Same steps as getSubscriberId, ending with a serial number read from the per-slot
        // manager.
        try {
            Class<?> telephonyClass = Class.forName("android.telephony.TelephonyManager");
            try {
                Method method;
                if (simId == 0) {
                    method = telephonyClass.getDeclaredMethod("getDefault");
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
        // Only 1 selects "isms2"; 0, 2 or any other value uses "isms". So a value of 2 reads SIM
        // data through getSecondary in the getters but sends through "isms" here.
        String which;
        if (subId == 1) {
            which = "isms2";
        } else {
            which = "isms";
        }

        // binder stays null if ServiceManager, getService or the call itself fails, or if no
        // service is registered under that name.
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
        // AIDL asInterface returns null for a null binder, so a failed lookup reaches sendText
        // with a null service; the resulting NullPointerException is caught by the Exception
        // clause and reported as a failed send.
        final ISms service = ISms.Stub.asInterface((IBinder) binder);
        // RemoteException must stay ahead of the Exception catch, because it is a subclass and the
        // reverse order would not compile. NoSuchMethodError is an Error, so Exception does not
        // catch it and it needs its own clause. Each failure fires sentIntent with a failure code.
        try {
            service.sendText(destinationAddress, scAddress, text, sentIntent, deliveryIntent);
        } catch (RemoteException ignore) {
            SendFailure.report(sentIntent);
        } catch (Exception e) {
            e.printStackTrace();
            SendFailure.report(sentIntent);
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
            SendFailure.report(sentIntent);
        }
    }

    @Override
    public final boolean isSupported() {
        // Short-circuits, so the ServiceManager lookup runs only when both TelephonyManager
        // selectors exist; both checks are redone on every call.
        return hasDualSimMethods() && hasIsmsService();
    }
}
