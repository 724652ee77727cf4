package com.valretor.superdupermm;

import android.content.Intent;
import android.os.RemoteException;

/*
 * Stand-in for the callback interface of the SMS-manager host app (a separate program, not
 * rebuilt here). The host calls onReceive with each SMS it receives for the registered app.
 */
public interface SDSmsReceiveCallback {
    /** Returns true when the app has handled the received SMS intent. */
    boolean onReceive(Intent intent) throws RemoteException;

    boolean reload();

    String testCallbackConnection(String test);
}
