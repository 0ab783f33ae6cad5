// Compile-time stand-in for the platform's hidden ISms, which a phone (and Robolectric) loads in its place; not shipped in the jar.
package com.android.internal.telephony;

import android.app.PendingIntent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISms extends IInterface {
    void sendText(String destAddr, String scAddr, String text, PendingIntent sentIntent,
            PendingIntent deliveryIntent) throws RemoteException;

    abstract class Stub implements ISms {
        public static ISms asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            return (ISms) obj.queryLocalInterface("com.android.internal.telephony.ISms");
        }
    }
}
