package com.ads.homeaffairstoday;

import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.Callable;

import server.MagazineServer;

import static org.junit.Assert.assertTrue;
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

    /** Lets background tasks run and their results reach the main thread until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }
}
