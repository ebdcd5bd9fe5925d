package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import java.util.UUID;

/**
 * Stand-in for Google's push sign-up client (GCM), which can't be had here. It keeps the
 * registration id in its own preferences; register() stands in for the round trip to the push
 * service by making a new id at once.
 */
public final class GCMRegistrar {
    private static final String PREFERENCES = "gcm_stand_in";
    private static final String REGISTRATION_ID = "registration_id";
    private static final String ON_SERVER = "on_server";

    private GCMRegistrar() {
    }

    // Nothing on this stand-in's device stops push.
    public static void checkDevice(Context context) {
    }

    // The app must declare <package>.permission.C2D_MESSAGE.
    public static void checkManifest(Context context) {
        String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.permissions != null) {
                for (PermissionInfo declared : info.permissions) {
                    if (permission.equals(declared.name)) {
                        return;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // falls through to the exception below
        }
        throw new IllegalStateException("Application does not define permission " + permission);
    }

    public static String getRegistrationId(Context context) {
        return preferences(context).getString(REGISTRATION_ID, "");
    }

    public static void register(Context context, String... senderIds) {
        String id = senderIds[0] + ":" + context.getPackageName() + ":" + UUID.randomUUID();
        preferences(context).edit().putString(REGISTRATION_ID, id).commit();
    }

    public static boolean isRegisteredOnServer(Context context) {
        return preferences(context).getBoolean(ON_SERVER, false);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
