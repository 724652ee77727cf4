package com.valretor.superdupersmsmanager.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.RemoteException;
import android.provider.Telephony;

import com.valretor.superdupermm.SDSmsReceiveCallback;

/*
 * Stand-in for the client SDK of the SMS-manager host app (a separate program, not rebuilt
 * here). It has only the members GoTxtme calls, doing the plain thing with Android's own APIs,
 * plus onSmsReceived: the one call the host makes, handing a received SMS intent to the
 * registered callback.
 */
public class SDSmsManager {
    private static Context sContext;
    private static String sSdsmsPackage;

    private SDSmsReceiveCallback mCallback;

    /**
     * sdsmsPackage is the host app's package; the version and the two receiver class names
     * tell the host how to reach this app, which the stand-in does through the callback instead.
     */
    public static SDSmsManager getDefault(Context context, String sdsmsPackage, int version,
            String sendReceiver, String receiveReceiver) {
        sContext = context;
        sSdsmsPackage = sdsmsPackage;
        return new SDSmsManager();
    }

    /** The context the manager was made with. */
    public static Context getContext() {
        return sContext;
    }

    public void setReceiverCallback(SDSmsReceiveCallback callback) {
        mCallback = callback;
    }

    /** What the host does when an SMS arrives for this app. */
    public boolean onSmsReceived(Intent intent) throws RemoteException {
        return mCallback.onReceive(intent);
    }

    public static boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /** True while the default SMS app is the host or the app that made the manager. */
    public static boolean isSdsmsDefaultSmsApp() {
        String defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(sContext);
        return sSdsmsPackage.equals(defaultSmsPackage)
                || sContext.getPackageName().equals(defaultSmsPackage);
    }

    public static boolean isSdsmsIntstalled() {
        try {
            sContext.getPackageManager().getPackageInfo(sSdsmsPackage, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Asks the system to make the host the default SMS app. */
    public static void notifySetDefaultSms(Context context) {
        Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
        intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, sSdsmsPackage);
        context.startActivity(intent);
    }
}
