/*
 * Runs the splash screen that sets up local data on first launch. If the database is missing and
 * the device is online it starts GetAllMagazineAsyncTask, otherwise it shows a retry button; if
 * the database already exists it makes the thumbnail fully opaque. Tapping that thumbnail opens
 * Home only when its alpha is exactly 1.0, so the alpha serves as the setup-finished flag. On
 * Android 6.0 and later it also asks for storage write access, and a grant while retry is showing
 * starts the fetch. It then loads a saved GCM token, or asks GCMRegistrar up to 25 times, and
 * passes the IMEI and token to GCMAsyncTask.
 */
package com.ads.homeaffairstoday.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ads.homeaffairstoday.CommonUtilities;
import com.ads.homeaffairstoday.R;
import com.ads.homeaffairstoday.WakeLocker;
import com.ads.homeaffairstoday.async.GCMAsyncTask;
import com.ads.homeaffairstoday.async.GetAllMagazineAsyncTask;
import com.ads.homeaffairstoday.connection.ConnectionDetector;
import com.ads.homeaffairstoday.db.Database;
import com.ads.homeaffairstoday.utility.CustomAlertDialog;
import com.google.android.gcm.GCMRegistrar;

public class FirstSetup extends AppCompatActivity implements View.OnClickListener {
    /**
     * Public and static, so each new onCreate replaces the views reached through these fields;
     * thumbImg's alpha doubles as the setup-finished flag read in onClick.
     */
    public static ImageView thumbImg, retryImg;
    public static ProgressBar splashProgressBar;
    public static TextView percentageTxt;
    private ImageView facebookImg, twitterImg, instagramImg, youtubeImg, flickrImg;

    private ConnectionDetector detector;
    /**
     * True when Database reports that the database already exists; onCreate uses it to choose
     * between skipping setup and starting the fetch.
     */
    private boolean DB_STATUS;

    // GCM
    private String regId;
    /**
     * Request code that onRequestPermissionsResult matches to recognise the answer to the storage
     * request.
     */
    private static final int REQUEST_WRITE_STORAGE = 0;
    private String IMEI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_setup);

        // Fixed string that is only logged; it is not read from the package info.
        String versionName = "1.0";

        initViews();
        detector = new ConnectionDetector(getApplicationContext());
        DB_STATUS = Database.doesDatabaseExist(getApplicationContext());

        Log.v("DB_EXISTS", "" + DB_STATUS);

        Log.v("ANDROID_VERSION", "Version Name : " + versionName);

        // Checking if Android version greater than or equal to 6.0 (Marshmallow)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // RUNTIME PERMISSION
            loadPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_WRITE_STORAGE);
        }

        // The database is already present, so setup counts as finished: the thumbnail is made
        // fully opaque, which lets onClick open Home, and the progress views are hidden.
        if (DB_STATUS) {
            thumbImg.setAlpha(1.0f);
            splashProgressBar.setVisibility(View.GONE);
            percentageTxt.setVisibility(View.INVISIBLE);
        } else {
            // No database yet: fetch when online, otherwise show retry and a connection error. The
            // thumbnail's alpha is not touched on this path, so tapping it won't open Home.
            if (detector.isConnectingToInternet()) {
                retryImg.setVisibility(View.GONE);
                splashProgressBar.setVisibility(View.VISIBLE);
                percentageTxt.setVisibility(View.VISIBLE);

                new GetAllMagazineAsyncTask(FirstSetup.this).execute();
            } else {
                splashProgressBar.setVisibility(View.GONE);
                percentageTxt.setVisibility(View.GONE);
                retryImg.setVisibility(View.VISIBLE);

                CustomAlertDialog.showDialog(FirstSetup.this, getString(R.string.con_error));
            }
        }

        // Every clickable view routes through onClick, which tells them apart by view ID.
        facebookImg.setOnClickListener(this);
        twitterImg.setOnClickListener(this);
        instagramImg.setOnClickListener(this);
        youtubeImg.setOnClickListener(this);
        flickrImg.setOnClickListener(this);
        thumbImg.setOnClickListener(this);
        retryImg.setOnClickListener(this);

        //GCM
        // Getting Android device IMEI No
        IMEI = getSharedPreferences("DEVICE_PREF", MODE_PRIVATE).getString("DEVICE_IMEI", null);
        // IMEI is null when no DEVICE_IMEI value has been saved under DEVICE_PREF, and it is
        // passed to GCMAsyncTask as is.
        Log.v("IMEI_NO", "" + IMEI);

        // Getting Device Token
        int attempts = 0;
        // A saved token skips the loop below; the empty default means no token has been stored
        // yet.
        regId = getSharedPreferences("DEVICE_PREF", MODE_PRIVATE).getString("DEVICE_TOKEN", "");

        // Makes up to 25 attempts while the token is empty. Example: with no saved token and
        // GCMRegistrar still returning an empty ID, the loop runs 25 times and stores the empty
        // string each time. It ends with regId empty, so GCMAsyncTask is not started.
        while (regId.equals("") && attempts < 25) {
            //get GCM
            regId = getGcmToken();

            Log.e("REG_ID : ", regId);
            attempts++;

            // commit() writes synchronously; the stored value, empty or not, is what onCreate
            // reads on the next launch.
            getSharedPreferences("DEVICE_PREF", MODE_PRIVATE).edit().putString("DEVICE_TOKEN", regId).commit();
            Log.e("REG_ID_CHECKING", "Count :" + attempts + "::" + regId);
        }

        // Only a non-empty token is sent, after the possibly null IMEI, in that argument order.
        if (regId.length() > 0) {
            new GCMAsyncTask(FirstSetup.this).execute(IMEI, regId);
        }
    }

    /**
     * Registered in getGcmToken for DISPLAY_MESSAGE_ACTION, the action that
     * CommonUtilities.displayMessage broadcasts. Each broadcast briefly wakes the device by
     * acquiring the WakeLocker lock and releasing it at once.
     */
    private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getExtras().getString(CommonUtilities.EXTRA_MESSAGE);
            // Waking up mobile if it is sleeping
            WakeLocker.acquire(getApplicationContext());
            // Releasing wake lock
            WakeLocker.release();
        }
    };

    /**
     * Checks GCM's device and manifest prerequisites and registers the receiver. It returns the
     * registration ID that GCMRegistrar has stored, which stays empty until a registration has
     * completed.
     */
    public String getGcmToken() {
        // Make sure the device has the proper dependencies.
        GCMRegistrar.checkDevice(this);
        // Make sure the manifest was properly set - comment out this line while developing the app, then uncomment it when it's ready.
        GCMRegistrar.checkManifest(this);
        registerReceiver(mHandleMessageReceiver, new IntentFilter(CommonUtilities.DISPLAY_MESSAGE_ACTION));
        regId = GCMRegistrar.getRegistrationId(this);
        Log.e("Registration key", regId + "");
        // When nothing is stored, a registration is requested. register() works asynchronously, so
        // this call returns the ID read just before it, and the new ID only shows up in a later
        // call.
        if (regId.equals("")) {
            // Not registered yet: start GCM registration
            regId = GCMRegistrar.getRegistrationId(this);
            GCMRegistrar.register(this, CommonUtilities.SENDER_ID);
        } else {
            // Device is already registered on GCM. Check server.
            if (GCMRegistrar.isRegisteredOnServer(this)) {
                // Skips registration.

            } else {
                // Not yet marked as registered on the server, so the ID is only logged; both
                // server-check branches return the stored ID unchanged.
                Log.e(CommonUtilities.TAG, regId);

            }
        }

        return regId;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The receiver is registered only when getGcmToken ran, and onCreate skips that call when
        // a token was already saved. Unregistering a receiver that was never registered throws
        // IllegalArgumentException, so the failure is caught and printed.
        try {
            unregisterReceiver(mHandleMessageReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;

        // Retry repeats onCreate's online check: it fetches when connected, otherwise it warns and
        // keeps retry visible.
        if (v.getId() == R.id.retry_img) {
            if (detector.isConnectingToInternet()) {
                retryImg.setVisibility(View.GONE);
                splashProgressBar.setVisibility(View.VISIBLE);
                percentageTxt.setVisibility(View.VISIBLE);

                new GetAllMagazineAsyncTask(FirstSetup.this).execute();
            } else {
                CustomAlertDialog.showDialog(FirstSetup.this, getString(R.string.con_warning));
                splashProgressBar.setVisibility(View.GONE);
                percentageTxt.setVisibility(View.GONE);
                retryImg.setVisibility(View.VISIBLE);
            }
        } else if (v.getId() == R.id.facebook_img) {
            // Each social icon builds an ACTION_VIEW intent for a URL taken from string resources.
            // Like the Home case, it is started at the end and this activity finishes.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.FB_URL)));
        } else if (v.getId() == R.id.twitter_img) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.TWITTER_URL)));
        } else if (v.getId() == R.id.instagram_img) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.INSTAGRAM_URL)));
        } else if (v.getId() == R.id.youtube_img) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.YOUTUBE_URL)));
        } else if (v.getId() == R.id.flickr_img) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.FLICKR_URL)));
        } else if (v.getId() == R.id.thumb_touch_img) {
            // The comparison with 1.0f is exact, so only a fully opaque thumbnail, such as the one
            // set in onCreate when the database exists, counts as setup finished.
            if (thumbImg.getAlpha() == 1.0f) {
                Log.v("IMAGE_ALPHA", "" + thumbImg.getAlpha());
                intent = new Intent(FirstSetup.this, Home.class);
            } else {    // Setup not finished yet
                // While setup is unfinished, a tap while online only shows a toast; offline, the
                // retry button comes back.
                if (detector.isConnectingToInternet()) {
                    Toast.makeText(FirstSetup.this, getString(R.string.first_setup), Toast.LENGTH_SHORT).show();
                } else {
                    CustomAlertDialog.showDialog(FirstSetup.this, getString(R.string.con_warning));
                    splashProgressBar.setVisibility(View.GONE);
                    percentageTxt.setVisibility(View.GONE);
                    retryImg.setVisibility(View.VISIBLE);
                }
            }
        }

        // Any chosen intent, whether Home or an external link, finishes this screen after starting
        // it, which leaves the screen off the back stack.
        if (intent != null) {
            startActivity(intent);
            finish();
        }
    }

    /**
     * Must run after setContentView, because the lookups search the inflated layout; each call
     * overwrites the static fields.
     */
    private void initViews() {
        splashProgressBar = (ProgressBar) findViewById(R.id.splash_progress_bar);
        facebookImg = (ImageView) findViewById(R.id.facebook_img);
        twitterImg = (ImageView) findViewById(R.id.twitter_img);
        instagramImg = (ImageView) findViewById(R.id.instagram_img);
        youtubeImg = (ImageView) findViewById(R.id.youtube_img);
        flickrImg = (ImageView) findViewById(R.id.flickr_img);

        thumbImg = (ImageView) findViewById(R.id.thumb_touch_img);
        retryImg = (ImageView) findViewById(R.id.retry_img);
        percentageTxt = (TextView) findViewById(R.id.percentage_txt);
    }

    /**
     * Asks whenever the permission is missing, also when a rationale is due after an earlier
     * denial.
     */
    private void loadPermissions(String perm, int requestCode) {
        if (ContextCompat.checkSelfPermission(FirstSetup.this, perm) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(FirstSetup.this, new String[]{perm}, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // A denial only logs, and setup goes on without the permission.
            case REQUEST_WRITE_STORAGE: {
                // grantResults can be empty when the request was interrupted, hence the length
                // check before index 0 is read.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.v("STATUS", "Permission Granted!");

                    if (detector.isConnectingToInternet()) {
                        // Fetches only where retry is shown: otherwise onCreate's fetch is running
                        // or done, or setup was done on an earlier run.
                        if (retryImg.getVisibility() == View.VISIBLE) {
                            retryImg.setVisibility(View.GONE);
                            splashProgressBar.setVisibility(View.VISIBLE);
                            percentageTxt.setVisibility(View.VISIBLE);

                            new GetAllMagazineAsyncTask(FirstSetup.this).execute();
                        }
                    } else {
                        CustomAlertDialog.showDialog(FirstSetup.this, getString(R.string.con_error));
                    }

                } else {
                    Log.v("STATUS", "Permission Denied!");
                }
            }
            break;
        }
    }
}
