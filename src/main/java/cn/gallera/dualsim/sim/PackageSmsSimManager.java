/*
 * Provides dual-SIM reads and SMS sending for devices whose TelephonyManager declares static
 * getFirst and getSecondary and whose ISms declares a six-argument sendText that starts with the
 * caller's package name. isSupported checks both selectors, an "isms2" service and that sendText
 * signature. Getters resolve the TelephonyManager for one slot and delegate to it. sendTextMessage
 * fetches an ISms binder by name, takes the package name from the stored Context and calls
 * sendText through reflection. Lookup, reflection and binder failures on the send path fire
 * sentIntent with a failure code instead of throwing.
 */
package cn.gallera.dualsim.sim;

import android.app.PendingIntent;
import android.content.Context;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ISms;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import cn.gallera.dualsim.DualSimProvider;
import cn.gallera.dualsim.SendFailure;

public final class PackageSmsSimManager implements DualSimProvider {
    /**
     * Read by sendTextMessage for the application package name, so it must be non-null before any
     * send.
     */
    private Context context;

    public PackageSmsSimManager (Context context) {
        this.context = context;
    }

    /**
     * Requires both zero-argument selectors to be declared on TelephonyManager itself; a missing
     * class or either missing method yields false.
     */
    private static boolean hasDualSimMethods() {
        try {
            final Class<?> telephonyClass = Class.forName("android.telephony.TelephonyManager");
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
     * Both flags are needed: the "isms2" lookup must return a service, and ISms must
     * declare the six-argument sendText with four leading Strings.
     */
    private static boolean hasIsmsSendTextMethod() {
        // Each flag is set only by its own successful step, and the two steps run independently of
        // each other.
        boolean serviceFound = false;
        boolean sendTextFound = false;

        try {
            Class<?> serviceManager  = Class.forName("android.os.ServiceManager");
            try {
                Method method = serviceManager.getDeclaredMethod("getService", String.class);

                try {
                    // getService is static, so the receiver is ignored. Only a returned binder
                    // sets the flag.
                    serviceFound = method.invoke(serviceManager, "isms2") != null;
                } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException ignore) {

                }
            } catch (SecurityException | NoSuchMethodException ignore) {

            }
        } catch (ClassNotFoundException ignore) {

        }

        try {
            Class<?> ismsClass = Class.forName("com.android.internal.telephony.ISms");
            try {
                // The four Strings are the package name followed by destination, service center
                // and text, matching the order sendTextMessage passes them in.
                ismsClass.getDeclaredMethod("sendText", String.class, String.class, String.class, String.class,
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
        // 0 resolves getFirst and any other slot number resolves getSecondary; the returned
        // per-slot TelephonyManager answers, and reflection failures return null.
        try {
            Class<?> telephonyClass = Class.forName("android.telephony.TelephonyManager");
            try {
                Method method;
                if (simId == 0) {
                    method = telephonyClass.getDeclaredMethod("getFirst");
                } else {
                    method = telephonyClass.getDeclaredMethod("getSecondary");
                }
                // setAccessible lets the call proceed if the selector is not public.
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
        // Same slot selection as getSubscriberId; -1 is returned when reflection fails, rather
        // than a state from the SIM.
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
        // Same steps as getSubscriberId, with a serial number read from the per-slot manager at
        // the end.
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
        // subId 1 selects "isms2"; every other value, including 0 and 2, selects "isms".
        String which;
        if (subId == 1) {
            which = "isms2";
        } else {
            which = "isms";
        }

        // Stays null if ServiceManager cannot be reached by reflection or no service is registered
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
        // The application context's package name becomes the first sendText argument.
        final String packageName = context.getApplicationContext().getPackageName();
        // AIDL asInterface returns null for a null binder, so a failed lookup is reported below
        // and nothing is sent.
        final ISms service = ISms.Stub.asInterface((IBinder) binder);
        if (service == null) {
            SendFailure.report(sentIntent);
            return;
        }
        try {
            // The interface is resolved by name because the six-argument sendText is called
            // reflectively; the direct sendText calls in the other managers of this package use
            // the five-argument form.
            Class<?> clazz = Class.forName("com.android.internal.telephony.ISms");
            try {
                // This sendText variant takes the calling package name as its first argument
                Method method = clazz.getDeclaredMethod("sendText", String.class, String.class, String.class, String.class,
                        PendingIntent.class, PendingIntent.class);
                try {
                    // The binder proxy is the receiver. A RemoteException from the binder call
                    // arrives wrapped in InvocationTargetException, is printed and fires
                    // sentIntent with a failure code.
                    method.invoke(service, packageName, destinationAddress, scAddress, text,
                            sentIntent, deliveryIntent);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    SendFailure.report(sentIntent);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    SendFailure.report(sentIntent);
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                    SendFailure.report(sentIntent);
                }
            } catch (SecurityException | NoSuchMethodException ignore) {
                // A missing six-argument method is reported as a failed send, the same way as an
                // invocation error.
                SendFailure.report(sentIntent);
            }
        } catch (ClassNotFoundException ignore) {
            SendFailure.report(sentIntent);
        }
    }

    @Override
    public final boolean isSupported() {
        // Short-circuits, so the service and signature checks run only after both selectors are
        // found.
        return hasDualSimMethods() && hasIsmsSendTextMethod();
    }
}
