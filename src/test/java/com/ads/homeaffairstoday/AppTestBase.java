package com.ads.homeaffairstoday;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ads.homeaffairstoday.activity.FirstSetup;
import com.ads.homeaffairstoday.activity.Home;
import com.ads.homeaffairstoday.fragment.ArchiveFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import server.MagazineServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the stand-in magazine server, on a data folder of the
 * test's own.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    protected MagazineServer server;
    protected File data;
    protected static final String IMEI = "356938035643809";
    private final List<Runnable> tasks = new ArrayList<Runnable>();
    private NetworkInfo network;

    @Before
    public void queueTasks() {
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable task) {
                tasks.add(task);
            }
        });
    }

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the server on the port of the app's settings with an empty issue list. */
    protected void startServer() throws IOException {
        data = temp.newFolder("data");
        new File(data, "files").mkdir();
        write(new File(data, "issues.tsv"), "id\tname\textension\tdescription\tlink\tuploaded_at\tupdated_at\tis_active\n");
        server = new MagazineServer(18080, data);
    }

    /** Lists an issue and writes its PDF with the given number of pages (none: the file is missing). */
    protected void addIssue(int id, String description, int active, int pages) throws IOException {
        String link = "files/issue-" + id + ".pdf";
        String line = id + "\tIssue " + id + "\tpdf\t" + description + "\t" + link
                + "\t2016-0" + id + "-15 09:00:00\t2016-0" + id + "-15 09:00:00\t" + active + "\n";
        FileWriter list = new FileWriter(new File(data, "issues.tsv"), true);
        list.write(line);
        list.close();
        if (pages > 0) {
            StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
            for (int i = 0; i < pages; i++) {
                pdf.append(i + 1).append(" 0 obj << /Type /Page >> endobj\n");
            }
            write(new File(data, link), pdf.toString());
        }
    }

    protected static void write(File file, String text) throws IOException {
        FileWriter writer = new FileWriter(file);
        writer.write(text);
        writer.close();
    }

    /** Runs the queued background tasks, one after another as AsyncTask does, and their results. */
    protected void runTasks() {
        do {
            while (!tasks.isEmpty()) {
                tasks.remove(0).run();
            }
            shadowOf(Looper.getMainLooper()).idle();
        } while (!tasks.isEmpty());
    }

    /** FirstSetup as Splash opens it, with the device id saved. */
    protected FirstSetup launchSetup() {
        app().getSharedPreferences("DEVICE_PREF", 0).edit().putString("DEVICE_IMEI", IMEI).commit();
        return Robolectric.buildActivity(FirstSetup.class).setup().get();
    }

    /** First setup done: every issue stored and the latest one downloaded. */
    protected void setUpIssues() {
        launchSetup();
        runTasks();
    }

    /** Home as the cover opens it once setup is done, with its first syncs run. */
    protected Home openHome() {
        setUpIssues();
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        runTasks();
        return home;
    }

    /** The archive page's list, laid out so that its rows exist. */
    protected static RecyclerView archiveList() {
        RecyclerView list = ArchiveFragment.archivedRecyclerView;
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list;
    }

    /** The pages of the reader view in a PDF container. */
    protected static int pages(ViewGroup pdfViewer) {
        return ((ListView) pdfViewer.getChildAt(0)).getAdapter().getCount();
    }

    protected void setConnected(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (network == null) {
            network = manager.getActiveNetworkInfo();
        }
        shadowOf(manager).setActiveNetworkInfo(connected ? network : null);
    }

    protected static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_status)).getText().toString();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }
}
