package com.ads.homeaffairstoday.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ads.homeaffairstoday.R;

// Main class to detect device and to validate permission
public class Splash extends AppCompatActivity {

    //Get device serial no.
    private String IMEI;
    // pemission request code
    private static final int REQUEST_CODE = 0;

    /**
     * Shows the splash, then either moves on straight away when a device id is already saved, or
     * asks for READ_PHONE_STATE first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        //Get device IMEI
        getDeviceIMEI();

        //check if the IMEI has stored in shared preferences, if it has it will go to FirstSetup Activity
        SharedPreferences preferences = getSharedPreferences("DEVICE_PREF", Context.MODE_PRIVATE);
        // The saved value replaces whatever getDeviceIMEI just read. Null means nothing has been
        // saved yet, so permission is requested first; if it is granted already, it moves on.
        IMEI = preferences.getString("DEVICE_IMEI", null);
        if (IMEI != null) {
            Log.v("IMEI", IMEI);
            goToFirstSetup();
        } else {
            //request for READ_PHONE_STATE permission
            loadPermissions(Manifest.permission.READ_PHONE_STATE, REQUEST_CODE);
        }
    }

    //Goto First Setup Activity
    private void goToFirstSetup() {
        // The 2000 ms delay keeps the splash layout visible. finish() removes Splash so Back does
        // not return to it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent firstSettings = new Intent(getApplicationContext(), FirstSetup.class);
                startActivity(firstSettings);
                finish();
            }
        }, 2000);
    }

    //Ask permission for Using Phone
    private void loadPermissions(String perm, int requestCode) {
        if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
            // Sent also when a rationale is due after an earlier denial; nothing else would move
            // this screen on.
            ActivityCompat.requestPermissions(this, new String[]{perm}, requestCode);
        } else {
            // Granted, yet the device gave no id to save: go on without one.
            goToFirstSetup();
        }
    }

    //If required permission is received, store IMEI and go to FirstSetup activity
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.v("STATUS", "Permission Granted!");
                    // The id is read again now that the permission is granted, so it reaches
                    // preferences before FirstSetup starts.
                    getDeviceIMEI();
                    goToFirstSetup();
                } else {
                    // On denial nothing calls goToFirstSetup, so the activity stays on the splash
                    // layout.
                    Log.v("STATUS", "Permission Denied!");
                }
                return;
            }
        }
    }

    // Method to get device IMEI no.
    private void getDeviceIMEI() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        try {
            // Without READ_PHONE_STATE this call throws a SecurityException. The catch puts the
            // default value in its place.
            IMEI = telephonyManager.getDeviceId();
        } catch (Exception ex) {
            //Default IMEI no. if it can't be read from the device
            IMEI = "000000000000000";
        }
        if (IMEI != "000000000000000") {
            Log.v("IMEI", "" + IMEI);
           /*Save device imei in shared preferences*/
            SharedPreferences preferences = getSharedPreferences("DEVICE_PREF", MODE_PRIVATE);
            // commit() writes synchronously, so the key is stored before any later read of
            // DEVICE_PREF.
            preferences.edit().putString("DEVICE_IMEI", IMEI).commit();
        }
    }
}
