/*
 * Drives FirstSetup through first-run journeys under Robolectric. Background tasks are only queued
 * until runTasks runs them, so each test can check the screen before and after a fetch or
 * download. Outcomes are judged from FirstSetup's static views, Database rows, log tags, toasts
 * and dialogs, and the server's recorded sign-ups.
 */
package com.ads.homeaffairstoday.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;

import com.ads.homeaffairstoday.AppTestBase;
import com.ads.homeaffairstoday.CommonUtilities;
import com.ads.homeaffairstoday.R;
import com.ads.homeaffairstoday.db.Database;
import com.ads.homeaffairstoday.model.MagazineDetails;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FirstSetupTest extends AppTestBase {

    // J2: all issues fetched, the latest one's PDF downloaded, the cover unlocked.
    @Test
    public void firstRunOnlineStoresAllIssuesAndDownloadsTheLatest() throws IOException {
        startServer();
        addIssue(1, "First", 1, 1);
        addIssue(2, "Withdrawn", 0, 1);
        addIssue(3, "Latest", 1, 2);
        launchSetup();
        runTasks();

        Database database = new Database(app());
        // Ids come back newest first, and withdrawn issue 2 is stored too, so inactive issues are
        // kept at setup.
        assertEquals(Arrays.asList("3", "2", "1"), database.getAllMagazineID());
        MagazineDetails latest = database.getLatestMagazine();
        File pdf = new File(Environment.getExternalStorageDirectory(), "HomeAffairsZA/issue-3.pdf");
        // Only the latest issue, id 3 with two pages, is downloaded. A length equal to the
        // server's file shows the copy is complete.
        assertEquals(1, latest.getIsSaved());
        assertEquals(pdf.getPath(), latest.getFilePath());
        assertEquals(new File(data, "files/issue-3.pdf").length(), pdf.length());
        // Full progress text and an opaque cover mark the cover as unlocked; the failure test
        // expects an alpha below 1 instead.
        assertEquals("100%", FirstSetup.percentageTxt.getText().toString());
        assertEquals(1.0f, FirstSetup.thumbImg.getAlpha(), 0f);
    }

    // J3: offline, the dialog and the retry image; retry once online runs the fetch.
    @Test
    public void offlineFirstRunShowsRetryThatFetchesOnceOnline() throws IOException {
        startServer();
        addIssue(1, "First", 1, 1);
        // Offline before launch, so the first fetch sees no network and shows the connection-error
        // dialog at once, with no task run.
        setConnected(false);
        launchSetup();
        assertEquals(app().getString(R.string.con_error), dialogText());
        assertEquals(View.VISIBLE, FirstSetup.retryImg.getVisibility());

        // Tapping the locked cover while offline gives the warning text instead.
        FirstSetup.thumbImg.performClick();
        assertEquals(app().getString(R.string.con_warning), dialogText());

        setConnected(true);
        // Retry only queues the fetch; runTasks runs it and its result, which hides retry and
        // unlocks the cover.
        FirstSetup.retryImg.performClick();
        runTasks();
        assertEquals(1.0f, FirstSetup.thumbImg.getAlpha(), 0f);
        assertEquals(View.GONE, FirstSetup.retryImg.getVisibility());
    }

    // J3: a server that does not answer, or a PDF that can't be downloaded, leaves retry.
    @Test
    public void failedFetchOrDownloadShowsRetry() throws IOException {
        // No server is running, so the fetch fails and no database file is created.
        launchSetup();
        runTasks();
        assertEquals(View.VISIBLE, FirstSetup.retryImg.getVisibility());
        assertFalse(Database.doesDatabaseExist(app()));

        startServer();
        // Zero pages leaves the listed file unwritten. The fetch succeeds but the download fails,
        // storing the row with isSaved 0 and leaving the cover dimmed.
        addIssue(1, "No file", 1, 0);
        launchSetup();
        runTasks();
        assertEquals(View.VISIBLE, FirstSetup.retryImg.getVisibility());
        assertEquals(0, new Database(app()).getLatestMagazine().getIsSaved());
        assertTrue(FirstSetup.thumbImg.getAlpha() < 1.0f);
    }

    /**
     * Calls the permission callback directly with a granted storage result, as the system would
     * after its dialog.
     */
    private static void grantStorage(FirstSetup setup) {
        setup.onRequestPermissionsResult(0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
    }

    // Granting storage fetches where retry is shown, and not beside a fetch already running.
    @Test
    public void grantingStorageFetchesOnlyWhereRetryIsShown() throws IOException {
        startServer();
        addIssue(1, "First", 1, 1);
        setConnected(false);
        FirstSetup offline = launchSetup();
        setConnected(true);
        // Setup launched offline left retry shown, so granting storage once online starts the
        // fetch, logged once under ALL_MAGAZINE.
        grantStorage(offline);
        runTasks();
        assertEquals(1.0f, FirstSetup.thumbImg.getAlpha(), 0f);
        assertEquals(1, ShadowLog.getLogsForTag("ALL_MAGAZINE").size());

        // After the database is deleted, a fresh setup starts its own fetch. Granting storage
        // there must not add another, so the log count rises only to 2.
        Database.deleteDatabase(app());
        grantStorage(launchSetup());
        runTasks();
        assertEquals(2, ShadowLog.getLogsForTag("ALL_MAGAZINE").size());
    }

    // J4: before setup is done a tap asks to wait; after it, Home opens and setup closes.
    @Test
    public void coverOpensHomeOnlyOnceSetUp() throws IOException {
        startServer();
        addIssue(1, "First", 1, 1);
        FirstSetup setup = launchSetup();
        // Before tasks run, the tap shows the first_setup toast, and the only started activity is
        // the permission request.
        FirstSetup.thumbImg.performClick();
        assertEquals(app().getString(R.string.first_setup), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(setup).getNextStartedActivity().getAction().endsWith("REQUEST_PERMISSIONS"));
        assertNull(shadowOf(setup).getNextStartedActivity());

        // With setup done, the same tap starts Home and finishes setup.
        runTasks();
        FirstSetup.thumbImg.performClick();
        assertEquals(Home.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
        assertTrue(setup.isFinishing());
    }

    // J5: each icon opens its site and closes setup.
    @Test
    public void socialIconsOpenTheirSites() {
        int[] icons = {R.id.facebook_img, R.id.twitter_img, R.id.instagram_img, R.id.youtube_img, R.id.flickr_img};
        int[] urls = {R.string.FB_URL, R.string.TWITTER_URL, R.string.INSTAGRAM_URL, R.string.YOUTUBE_URL, R.string.FLICKR_URL};
        // Each icon needs a fresh setup because a click finishes the activity. Earlier intents are
        // cleared so the next one read is the icon's.
        for (int i = 0; i < icons.length; i++) {
            FirstSetup setup = launchSetup();
            runTasks();
            shadowOf(setup).clearNextStartedActivities();
            setup.findViewById(icons[i]).performClick();
            Intent intent = shadowOf(setup).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(app().getString(urls[i]), intent.getDataString());
            assertTrue(setup.isFinishing());
        }
    }

    // J6: the push token is saved and sent with the device id; the server records it.
    @Test
    public void firstRunSignsUpForPush() throws IOException {
        startServer();
        setUpIssues();
        // The empty default makes a missing token fail the isEmpty check.
        String token = app().getSharedPreferences("DEVICE_PREF", 0).getString("DEVICE_TOKEN", "");
        assertFalse(token.isEmpty());
        // server.signUps maps device id to token, so the token sent must match the one saved.
        assertEquals(token, server.signUps.get(IMEI));
        assertEquals("GCM Executed Successfully!", ShadowLog.getLogsForTag("GCM_STATUS").get(0).msg);
    }

    @Test
    public void refusedSignUpLogsFailure() throws IOException {
        // A server on the same port answers 200 with a JSON error status, so the sign-up fails on
        // its reply rather than on the HTTP status.
        HttpServer refusing = HttpServer.create(new InetSocketAddress("localhost", 18080), 0);
        refusing.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = "{\"status\":\"error\",\"message\":\"refused\"}".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        refusing.start();
        try {
            setUpIssues();
        } finally {
            refusing.stop(0);
        }
        assertEquals("GCM Execution Failed!", ShadowLog.getLogsForTag("GCM_STATUS").get(0).msg);
    }

    // J7: a displayed message reaches setup's receiver, which takes and lets go a wake lock.
    @Test
    public void displayMessageWakesTheScreen() {
        setUpIssues();
        CommonUtilities.displayMessage(app(), "New issue");
        // The broadcast is delivered through the main looper, so idling runs the receiver before
        // the lock is checked.
        shadowOf(Looper.getMainLooper()).idle();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        // Held at least once but not held now: the receiver acquired the lock and released it.
        assertTrue(((ShadowPowerManager.ShadowWakeLock) Shadow.extract(lock)).getTimesHeld() > 0);
        assertFalse(lock.isHeld());
    }
}
