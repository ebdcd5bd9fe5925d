/*
 * Main screen after setup: a toolbar, a navigation drawer and a two-page pager, Latest and
 * Archive. Because swiping is off, the pages change only through the radio buttons and the drawer.
 * SyncBackgroundAsyncTask starts on create, on every resume, and on Latest taps while the static
 * backgroundSyncStatus flag is false. An Archive tap fills ArchiveFragment's static RecyclerView
 * straight from the Database. The About action opens a popup whose entries launch the Menu
 * activity with a title and a page to load, or show the rating dialog.
 */
package com.ads.homeaffairstoday.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ShareActionProvider;

import com.ads.homeaffairstoday.R;
import com.ads.homeaffairstoday.adapter.ArchiveAdapter;
import com.ads.homeaffairstoday.adapter.SectionsPagerAdapter;
import com.ads.homeaffairstoday.async.SyncBackgroundAsyncTask;
import com.ads.homeaffairstoday.connection.ConnectionDetector;
import com.ads.homeaffairstoday.db.Database;
import com.ads.homeaffairstoday.fragment.ArchiveFragment;
import com.ads.homeaffairstoday.model.MagazineDetails;
import com.ads.homeaffairstoday.pager.NonSwipeableViewPager;
import com.ads.homeaffairstoday.utility.AppRater;

import java.util.List;

public class Home extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    private ConnectionDetector detector;
    private Database database;
    private RadioGroup radioGroup;
    private RadioButton radioGroupLatestBtn, radioGroupArchiveBtn;

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private NonSwipeableViewPager mViewPager;
    private ShareActionProvider mShareActionProvider;

    /**
     * Only the Latest tap reads this flag here, and it starts no new sync while the flag is true.
     */
    public static boolean backgroundSyncStatus = false;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        checkForNotification(intent);
    }

    private void checkForNotification(Intent intent) {
        if (intent.hasExtra("IS_FROM_NOTIFICATION") && intent.getBooleanExtra("IS_FROM_NOTIFICATION", false)) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        database = new Database(getApplicationContext());
        initViews();

        // onPostResume also runs after this first creation, so a fresh launch starts this task
        // from both places.
        new SyncBackgroundAsyncTask(Home.this).execute();

        // Create the adapter that will return a fragment for each of the
        // primary sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), Home.this);

        // Set up the ViewPager with the sections adapter.
        mViewPager = (NonSwipeableViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // With swiping off, pages change only through setCurrentItem calls from the radio buttons
        // and the drawer.
        mViewPager.setPagingEnabled(false);

        radioGroupLatestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Page 0 is Latest; a tap also starts a sync unless one is flagged as running.
                mViewPager.setCurrentItem(0);

                if (!backgroundSyncStatus) {
                    new SyncBackgroundAsyncTask(Home.this).execute();
                } else {
                    Log.v("BACKGROUND_SYNC", "Background SYNC is in progress...");
                }
            }
        });

        radioGroupArchiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Page 1 is Archive; its list is rebuilt from the database on every tap.
                mViewPager.setCurrentItem(1);

                List<MagazineDetails> magazineDetailsList;
                int latestMagazineID;

                // The latest magazine's ID is passed to getAllMagazine to build the list shown
                // here.
                latestMagazineID = database.getLatestMagazineID();
                magazineDetailsList = database.getAllMagazine(latestMagazineID);

                // Writes into ArchiveFragment's static fields, so its RecyclerView must already be
                // set when this tab is tapped. Each tap replaces the old layout manager and
                // adapter with new ones.
                ArchiveFragment.archivedRecyclerView.setHasFixedSize(true);
                ArchiveFragment.archivedLayoutManager = new LinearLayoutManager(getApplicationContext());
                ArchiveFragment.archivedRecyclerView.setLayoutManager(ArchiveFragment.archivedLayoutManager);
                ArchiveFragment.archivedRecyclerView.setAdapter(new ArchiveAdapter(getApplicationContext(), magazineDetailsList));
            }
        });

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle follows drawer movements, and syncState() matches the toolbar icon to the
        // drawer's current state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }

    private void initViews() {
        radioGroup = (RadioGroup) findViewById(R.id.radio_group_tab);
        radioGroupLatestBtn = (RadioButton) findViewById(R.id.latest_radio_btn);
        radioGroupArchiveBtn = (RadioButton) findViewById(R.id.archive_radio_btn);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer; only when the drawer is closed does the activity
        // handle Back normally.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // The view that has the menu item's ID serves as the popup's anchor.
        View menuItemView = findViewById(id);

        if (id == R.id.action_about) {
            showPopupMenuItems(menuItemView);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void showPopupMenuItems(View menuItemView) {
        PopupMenu popupMenu = new PopupMenu(Home.this, menuItemView);
        popupMenu.getMenuInflater().inflate(R.menu.main_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menu) {
                // Each entry sends Menu a title under TAG and a URL under filePath, which Menu
                // shows and loads. About and FAQs point at bundled HTML assets, and Visit Us at a
                // URL string resource.
                if (menu.getItemId() == R.id.action_about) {
                    Intent intent = new Intent(getApplicationContext(), Menu.class);
                    intent.putExtra("TAG", "About");
                    intent.putExtra("filePath", "file:///android_asset/about.html");
                    startActivity(intent);
                } else if (menu.getItemId() == R.id.action_faqs) {
                    Intent intent = new Intent(getApplicationContext(), Menu.class);
                    intent.putExtra("TAG", "FAQs");
                    intent.putExtra("filePath", "file:///android_asset/faqs.html");
                    startActivity(intent);
                } else if (menu.getItemId() == R.id.action_rate) {
                    // Rate shows AppRater's dialog instead of opening Menu.
                    new AppRater().showRateDialog(Home.this);
                } else if (menu.getItemId() == R.id.action_visit_us) {
                    Intent intent = new Intent(getApplicationContext(), Menu.class);
                    intent.putExtra("TAG", "Visit Us");
                    intent.putExtra("filePath", getString(R.string.VISIT_US));
                    startActivity(intent);
                }

                return false;
            }
        });

        popupMenu.show();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_home) {
            // Home returns to the setup screen and finishes this one, so FirstSetup's onCreate
            // checks run again.
            startActivity(new Intent(getApplicationContext(), FirstSetup.class));
            finish();
        } else if (id == R.id.nav_home_affairs) {
            mViewPager.setCurrentItem(0);
        } else if (id == R.id.nav_email) {
            // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email.
            Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
            sendIntent.setData(Uri.parse("mailto:webmaster@agency.example"));
            startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.send_to)));
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer closes after any item, and returning true marks the item as handled.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        Log.v("ON_RESUME", "onResume()");

        new SyncBackgroundAsyncTask(Home.this).execute();
    }
}
