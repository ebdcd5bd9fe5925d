/*
 * Robolectric tests follow an archived issue from its row on Home into PDFViewer, and also cover
 * the demo viewer and two download tasks. Most tests build Home with archive(), tap the first row
 * with tapRow() and run the background tasks. They then check three things: the viewer's views,
 * the issue's row in Database and the status icon on the archive row. The viewer's views are read
 * through static fields on PDFViewer, so each assertion sees the viewer that set those fields
 * last.
 */
package com.ads.homeaffairstoday.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ads.homeaffairstoday.AppTestBase;
import com.ads.homeaffairstoday.R;
import com.ads.homeaffairstoday.async.DownloadPDFAsyncTaskBackup;
import com.ads.homeaffairstoday.async.GetMagazineAsyncTask;
import com.ads.homeaffairstoday.db.Database;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PDFViewerTest extends AppTestBase {

    /** Home on its Archive tab, with issue 1 (not downloaded) and the latest issue 2. */
    private Home archive(String description, int pages) throws IOException {
        startServer();
        // Issue 1 carries the description and page count under test.
        addIssue(1, description, 1, pages);
        // The archive leaves out the latest issue, so issue 2 is added only so that issue 1
        // becomes row 0 of the list.
        addIssue(2, "Latest", 1, 1);
        Home home = openHome();
        // The click switches Home to its Archive tab before any test reads archiveList().
        home.findViewById(R.id.archive_radio_btn).performClick();
        return home;
    }

    private static View row() {
        // The list is looked up again on each call, so after the archive refreshes the tests see
        // the row's current view and not a stale one.
        return archiveList().getChildAt(0);
    }

    /** Taps the first archive row and opens the viewer it asks for, as the system would. */
    private PDFViewer tapRow() {
        row().findViewById(R.id.archive_item).performClick();
        // The click only records the start request. getNextStartedActivity takes that intent, so a
        // second tap must record a new one.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        // An activity built from the recorded intent gets the same extras, such as STATUS, that a
        // real launch would pass.
        return Robolectric.buildActivity(PDFViewer.class, intent).setup().get();
    }

    private static int statusIcon() {
        // Comparing the resource the drawable was made from tells ic_download from ic_success
        // without comparing bitmaps.
        return shadowOf(((ImageView) row().findViewById(R.id.status_img_btn)).getDrawable()).getCreatedFromResId();
    }

    // J10: the download's progress, then the issue; the row is marked saved.
    @Test
    public void archivedIssueDownloadsIntoTheViewer() throws IOException {
        archive("First", 2);
        tapRow();
        // The download runs in the background, so nothing below holds until the tasks have run.
        runTasks();
        assertEquals(100, PDFViewer.progressBar.getProgress());
        assertEquals("100%", PDFViewer.progressTxt.getText().toString());
        assertEquals(View.VISIBLE, PDFViewer.descCard.getVisibility());
        assertEquals("First", PDFViewer.descTxt.getText().toString());
        // There are two pages because archive() was asked for two.
        assertEquals(2, pages(PDFViewer.pdfViewerRL));
        File pdf = new File(Environment.getExternalStorageDirectory(), "HomeAffairsZA/issue-1.pdf");
        // getAllMagazine(2) leaves out issue 2, the latest, so get(0) is issue 1, whose path now
        // points at the saved copy.
        assertEquals(pdf.getPath(), new Database(app()).getAllMagazine(2).get(0).getFilePath());
        assertEquals(R.mipmap.ic_success, statusIcon());
    }

    // J10: a failed download shows retry; offline, retry warns; online, it downloads again.
    @Test
    public void failedDownloadIsRetried() throws IOException {
        // Asking for 0 pages is what ends this download in failure, as the retry checks below
        // show.
        archive("First", 0);
        assertEquals(R.mipmap.ic_download, statusIcon());
        PDFViewer viewer = tapRow();
        runTasks();
        assertEquals(View.VISIBLE, PDFViewer.retryImg.getVisibility());
        // A failed download leaves isSaved at 0.
        assertEquals(0, new Database(app()).getAllMagazine(2).get(0).getIsSaved());

        setConnected(false);
        PDFViewer.retryImg.performClick();
        // Offline, the retry shows the connection warning dialog and starts no download.
        assertEquals(app().getString(R.string.con_warning), dialogText());

        setConnected(true);
        // This overwrites the served file for issue 1 with a one-page PDF, so the second download
        // succeeds with exactly one page.
        write(new File(data, "files/issue-1.pdf"), "%PDF-1.4\n1 0 obj << /Type /Page >> endobj\n");
        viewer.findViewById(R.id.retry_img).performClick();
        runTasks();
        // After a successful retry the retry button is hidden again.
        assertEquals(View.GONE, PDFViewer.retryImg.getVisibility());
        assertEquals("First", PDFViewer.descTxt.getText().toString());
        assertEquals(1, pages(PDFViewer.pdfViewerRL));
        assertEquals(R.mipmap.ic_success, statusIcon());
    }

    // J11: a saved row opens its file; an issue without a description says so.
    @Test
    public void savedIssueOpensFromItsFile() throws IOException {
        // An empty description is used so the viewer falls back to the no_desc text.
        archive("", 3);
        tapRow();
        runTasks();
        // The first tap downloaded and saved the issue, so this second tap passes STATUS "1" and
        // opens the stored file.
        PDFViewer viewer = tapRow();
        assertEquals("1", viewer.getIntent().getStringExtra("STATUS"));
        assertEquals(app().getString(R.string.no_desc), PDFViewer.descTxt.getText().toString());
        // The progress bar stays hidden because no download runs for a saved issue.
        assertEquals(View.GONE, PDFViewer.progressBar.getVisibility());
        assertEquals(3, pages(PDFViewer.pdfViewerRL));
    }

    // J15: MuPDF's own viewer shows the file named by the intent's data.
    @Test
    public void demoViewerShowsTheFilesPages() throws IOException {
        File pdf = temp.newFile("issue.pdf");
        // The page count matches "/Type /Page" only when no letter follows, so the /Pages object
        // is not counted and the three objects give two pages.
        write(pdf, "%PDF-1.4\n1 0 obj << /Type /Pages /Count 2 >> endobj\n2 0 obj << /Type /Page >> endobj\n3 0 obj << /Type /Page >> endobj\n");
        PDFViewerDemo demo = Robolectric.buildActivity(PDFViewerDemo.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(pdf))).setup().get();
        ViewGroup content = demo.findViewById(android.R.id.content);
        assertEquals(2, pages(content));
    }

    // J16: the latest issue alone is fetched, stored and downloaded into the open viewer.
    @Test
    public void latestOnlyFetchDownloadsIntoTheViewer() throws IOException {
        archive("First", 1);
        // Issue 3 is added after Home has opened, so only the fetch below can bring it into the
        // database.
        addIssue(3, "Newest", 1, 2);
        PDFViewer viewer = Robolectric.buildActivity(PDFViewer.class).setup().get();
        // The task fetches only the latest issue, stores it and downloads it into the viewer built
        // above.
        new GetMagazineAsyncTask(viewer).execute();
        runTasks();
        Database database = new Database(app());
        assertEquals(3, database.getLatestMagazineID());
        // The fetched issue 3 is marked saved (1) once its download completes.
        assertEquals(1, database.getLatestMagazine().getIsSaved());
        assertEquals("Newest", PDFViewer.descTxt.getText().toString());
        assertEquals(2, pages(PDFViewer.pdfViewerRL));
    }

    // J17: the older download task saves the file, marks the row and refreshes the archive.
    @Test
    public void olderDownloadTaskSavesTheIssue() throws IOException {
        archive("First", 1);
        Robolectric.buildActivity(PDFViewer.class).setup();
        // The task is given the full URL of issue 1's file and the id "1" of the row to mark.
        new DownloadPDFAsyncTaskBackup(app()).execute(app().getString(R.string.BASE_URL) + "files/issue-1.pdf", "1");
        runTasks();
        File pdf = new File(Environment.getExternalStorageDirectory(), "HomeAffairsZA/issue-1.pdf");
        // A file length above 0 shows that the bytes were written and not just an empty file
        // created.
        assertTrue(pdf.length() > 0);
        assertEquals(pdf.getPath(), new Database(app()).getAllMagazine(2).get(0).getFilePath());
        assertEquals(R.mipmap.ic_success, statusIcon());
    }
}
