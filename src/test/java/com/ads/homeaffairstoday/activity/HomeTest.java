/*
 * Checks Home's journeys under Robolectric. openHome runs first setup and Home's opening syncs;
 * each test then changes the server's issues, clicks Home's controls, runs the queued tasks and
 * reads the static page views, Database and started intents.
 */
package com.ads.homeaffairstoday.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.ads.homeaffairstoday.AppTestBase;
import com.ads.homeaffairstoday.R;
import com.ads.homeaffairstoday.db.Database;
import com.ads.homeaffairstoday.fragment.ArchiveFragment;
import com.ads.homeaffairstoday.fragment.LatestFragment;
import com.ads.homeaffairstoday.pager.NonSwipeableViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.IOException;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestBase {

    /**
     * Issue 2 is inactive and issue 3, with two pages, is the latest, so the archive holds only
     * issue 1.
     */
    private Home openSampleHome() throws IOException {
        startServer();
        addIssue(1, "First", 1, 1);
        addIssue(2, "Withdrawn", 0, 1);
        addIssue(3, "Latest", 1, 2);
        return openHome();
    }

    // J8: the latest saved issue is shown; a sync fetches a newer one, shows it and refreshes the archive.
    @Test
    public void latestPageShowsTheLatestIssueAndSyncsNewerOnes() throws IOException {
        Home home = openSampleHome();
        assertEquals("Latest", LatestFragment.descTxt.getText().toString());
        assertEquals(2, pages(LatestFragment.pdfViewRL));

        // Issue 4, with three pages, is added after Home opened, so only the sync started by the
        // latest tab can find it.
        addIssue(4, "Newer", 1, 3);
        home.findViewById(R.id.latest_radio_btn).performClick();
        runTasks();
        Database database = new Database(app());
        assertEquals(4, database.getLatestMagazineID());
        assertEquals(1, database.getLatestMagazine().getIsSaved());
        assertEquals("Newer", LatestFragment.descTxt.getText().toString());
        assertEquals(3, pages(LatestFragment.pdfViewRL));
        // Once issue 4 is the latest, the archive lists the active older issues 3 and 1: two rows.
        assertEquals(2, ArchiveFragment.archivedRecyclerView.getAdapter().getItemCount());
        // The sync flag is cleared once the sync has finished.
        assertFalse(Home.backgroundSyncStatus);

        // A second sync with nothing new keeps four stored ids and the same page.
        home.findViewById(R.id.latest_radio_btn).performClick();
        runTasks();
        assertEquals(4, database.getAllMagazineID().size());
        assertEquals("Newer", LatestFragment.descTxt.getText().toString());
    }

    // A sync that ends before the pages are made stores the newer issue for them to show.
    @Test
    public void syncBeforeThePagesExistStoresTheNewerIssue() throws IOException {
        startServer();
        addIssue(1, "First", 1, 1);
        setUpIssues();
        addIssue(2, "Newer", 1, 2);
        // Nulling the static page views makes the sync end with no pages to refresh. The newer
        // issue must still be stored and downloaded.
        LatestFragment.progressBar = null; // no page made yet in this process
        LatestFragment.progressTxt = null;
        ArchiveFragment.archivedRecyclerView = null;
        // create only, not setup, so no page views are built before runTasks.
        Robolectric.buildActivity(Home.class).create();
        runTasks();
        Database database = new Database(app());
        assertEquals(2, database.getLatestMagazineID());
        assertEquals(1, database.getLatestMagazine().getIsSaved());
    }

    // J9: the archive lists active issues but the latest, newest first.
    @Test
    public void archiveTabListsOlderActiveIssues() throws IOException {
        startServer();
        addIssue(1, "First", 1, 1);
        addIssue(2, "Withdrawn", 0, 1);
        addIssue(3, "Third", 1, 1);
        addIssue(4, "Latest", 1, 1);
        Home home = openHome();
        // The archive radio moves the pager to page 1. Swiping is off there, so neither touch
        // handler may accept a down event.
        home.findViewById(R.id.archive_radio_btn).performClick();
        NonSwipeableViewPager pager = home.findViewById(R.id.container);
        assertEquals(1, pager.getCurrentItem());
        // An ACTION_DOWN at x 400, y 100; with paging on, the pager could accept it.
        MotionEvent swipe = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 100, 0);
        assertFalse(pager.onInterceptTouchEvent(swipe) || pager.onTouchEvent(swipe));

        // Issue 4 is the latest and issue 2 inactive, leaving rows for 3 and then 1.
        RecyclerView list = archiveList();
        assertEquals(2, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("Issue 3", ((TextView) row.findViewById(R.id.name_txt)).getText().toString());
        assertEquals("Third", ((TextView) row.findViewById(R.id.desc_txt)).getText().toString());
        // The stored upload timestamp is shown as day-month-year without the time.
        assertEquals("15-03-2016", ((TextView) row.findViewById(R.id.upload_date_txt)).getText().toString());
        // The issue is not yet downloaded, so the row shows the download icon.
        assertEquals(R.mipmap.ic_download, shadowOf(((ImageView) row.findViewById(R.id.status_img_btn)).getDrawable()).getCreatedFromResId());
        assertEquals("Issue 1", ((TextView) list.getChildAt(1).findViewById(R.id.name_txt)).getText().toString());
    }

    // J12: the share button offers the SHARE text.
    @Test
    public void shareOffersTheShareText() throws IOException {
        Home home = openSampleHome();
        home.findViewById(R.id.fab_share).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        // The chooser wraps the SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(app().getString(R.string.SHARE), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Opens the about popup from the options menu, clicks the given item through its listener and
     * returns the activity it started. Each call opens a new popup, so the latest one is used.
     */
    private Intent pick(Home home, int item) {
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_about));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        return shadowOf(home).getNextStartedActivity();
    }

    // J13: About, FAQs and Visit Us open Menu on their page; Rate asks to open the store page.
    @Test
    public void aboutMenuOpensPagesAndRating() throws IOException {
        Home home = openSampleHome();
        shadowOf(home).clearNextStartedActivities();
        // The started intent is fed to a real Menu activity to check its title and loaded page.
        ActivityController<Menu> about = Robolectric.buildActivity(Menu.class, pick(home, R.id.action_about)).setup();
        assertEquals("About", about.get().getTitle().toString());
        assertEquals("file:///android_asset/about.html", shadowOf((WebView) about.get().findViewById(R.id.web_view)).getLastLoadedUrl());
        // FAQs passes an asset path in filePath. Visit Us passes a site address from resources,
        // with its title in TAG.
        assertEquals("file:///android_asset/faqs.html", pick(home, R.id.action_faqs).getStringExtra("filePath"));
        Intent visit = pick(home, R.id.action_visit_us);
        assertEquals("Visit Us", visit.getStringExtra("TAG"));
        assertEquals(app().getString(R.string.VISIT_US), visit.getStringExtra("filePath"));

        // Up finishes Menu.
        about.get().onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(about.get().isFinishing());

        // Rate starts no activity itself; its dialog's positive button starts the store intent
        // once the looper idles.
        pick(home, R.id.action_rate);
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.ads.homeaffairstoday", shadowOf(home).getNextStartedActivity().getDataString());
    }

    // J14: Home restarts setup, the latest issue page, e-mail, and Back closing the drawer first.
    @Test
    public void drawerItemsAndBack() throws IOException {
        Home home = openSampleHome();
        shadowOf(home).clearNextStartedActivities();
        NonSwipeableViewPager pager = home.findViewById(R.id.container);
        pager.setCurrentItem(1);
        // From page 1, the Home Affairs drawer item returns the pager to page 0.
        home.onNavigationItemSelected(new RoboMenuItem(R.id.nav_home_affairs));
        assertEquals(0, pager.getCurrentItem());

        home.onNavigationItemSelected(new RoboMenuItem(R.id.nav_email));
        // E-mail also goes through a chooser; the SENDTO inside carries a mailto address.
        Intent email = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:webmaster@agency.example", email.getDataString());

        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // Back with the drawer open must close the drawer and leave Home running.
        home.onBackPressed();
        // The drawer closes by animation: time is advanced, computeScroll runs the last frame, and
        // idling delivers the close callback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll(); // the frame that ends the closing slide
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(home.isFinishing());

        // The Home drawer item starts FirstSetup again and finishes Home.
        home.onNavigationItemSelected(new RoboMenuItem(R.id.nav_home));
        assertEquals(FirstSetup.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }
}
