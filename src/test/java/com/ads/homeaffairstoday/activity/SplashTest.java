/*
 * Robolectric tests of Splash's launch: the request for READ_PHONE_STATE, what a grant or a denial
 * leads to, and the delayed start of FirstSetup. A permission request appears as a started
 * activity whose extra lists the names asked for. The answer is fed back by calling
 * onRequestPermissionsResult. The main looper's clock is then advanced to release the timed start.
 */
package com.ads.homeaffairstoday.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.ads.homeaffairstoday.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SplashTest extends AppTestBase {

    // J1: the id is saved once READ_PHONE_STATE is granted, and FirstSetup follows after 2 s.
    @Test
    public void launchAsksForThePhoneStateThenOpensFirstSetup() {
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE));
        telephony.setDeviceId("356938035643809");
        // With the permission withheld, Splash has to ask for it on launch.
        telephony.setReadPhoneStatePermission(false);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Taking the request intent here also clears it, so the next getNextStartedActivity
        // returns only FirstSetup.
        Intent request = shadowOf(splash).getNextStartedActivity();
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE},
                request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));

        // The permission is turned on before the result is delivered, so reading the device id
        // succeeds.
        telephony.setReadPhoneStatePermission(true);
        splash.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The id is stored under DEVICE_IMEI in the DEVICE_PREF preferences.
        assertEquals("356938035643809", app().getSharedPreferences("DEVICE_PREF", 0).getString("DEVICE_IMEI", null));

        // FirstSetup is started only after two seconds of main-looper time, which idleFor advances
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(FirstSetup.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void deniedPermissionStaysOnTheSplash() {
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // The permission request intent is discarded so the null check below sees only later
        // starts.
        shadowOf(splash).getNextStartedActivity();
        splash.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});

        // Three seconds is longer than the two-second delay of the granted case, yet no activity
        // starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertNull(app().getSharedPreferences("DEVICE_PREF", 0).getString("DEVICE_IMEI", null));
    }

    // A launch after a denial asks again; with the permission granted but no id to read, it moves on.
    @Test
    public void launchAfterDenialOrWithoutAnIdDoesNotStall() {
        // A rationale flag of true stands for a launch after an earlier denial, and Splash still
        // asks again.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        Intent request = shadowOf(Robolectric.buildActivity(Splash.class).setup().get()).getNextStartedActivity();
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE},
                request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));

        // The permission is granted here, but no device id is set on the telephony shadow in this
        // test.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // With nothing to read, Splash still moves on to FirstSetup after two seconds.
        assertEquals(FirstSetup.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
