/*
 * Opens the app-private preferences file DEVICE_PREF and keeps an editor on it, alongside key
 * names for a device token, an IMEI and a latest ID.
 */
package com.ads.homeaffairstoday.session;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {
    SharedPreferences shared;
    SharedPreferences.Editor editor;
    Context context;
    /**
     * Only this app can read the file.
     */
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    public static final String DEVICE_PREF = "DEVICE_PREF";
    public static final String DEVICE_TOKEN = "DEVICE_TOKEN";
    public static final String DEVICE_IMEI = "DEVICE_IMEI";
    public static final String LATEST_ID = "LATEST_ID";

    public SessionManager(Context context) {
        this.context = context;
        shared = context.getSharedPreferences(DEVICE_PREF, PRIVATE_MODE);
        // Edits made through this editor reach the file only after commit or apply is called.
        editor = shared.edit();
    }
}
