/*
 * Downloads a PDF to the HomeAffairsZA folder on external storage in the same way as
 * DownloadPDFAsyncTask, but with only two arguments, the URL and the magazine id. The URL is used
 * as given, and progress is written to the log rather than published. On success it stores the
 * local path in the database, rebuilds the archive list, hides PDFViewer's progress bar and calls
 * displayPDF(File, boolean), which only resets pageNumber. On failure it only logs.
 */
package com.ads.homeaffairstoday.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.ads.homeaffairstoday.activity.PDFViewer;
import com.ads.homeaffairstoday.adapter.ArchiveAdapter;
import com.ads.homeaffairstoday.db.Database;
import com.ads.homeaffairstoday.fragment.ArchiveFragment;
import com.ads.homeaffairstoday.model.MagazineDetails;
import com.ads.homeaffairstoday.utility.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

// AsyncTask class to download PDF File
public class DownloadPDFAsyncTaskBackup extends AsyncTask<String, Integer, Boolean> {

    ProgressDialog dialog;
    String myURL;
    String magazineID;
    private String FileName;
    private File file;
    String filePath;
    Context context;
    private Utility utility;
    private Database database;

    int downloadedFileSize = 0;
    int totalFileSize;
    File downloadedFile = null;
    float per = 0;
    public Integer pageNumber = 1;

    public DownloadPDFAsyncTaskBackup(Context context) {
        this.context = context;
        utility = new Utility();
        database = new Database(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected Boolean doInBackground(String... args) {
        myURL = args[0];
        // Parsed with Integer.parseInt after a successful download, so it must be a decimal
        // integer string.
        magazineID = args[1];
        try {
            FileName = utility.getFileName(myURL);
            String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
            File folder = new File(extStorageDirectory, "HomeAffairsZA");
            folder.mkdir();//If there is no folder it will be created.
            file = new File(folder, FileName);
            filePath = extStorageDirectory + "/HomeAffairsZA/" + FileName;
            // An existing file of the same name is not an error; the stream below truncates it.
            file.createNewFile();
            return DownloadFile(myURL, file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean DownloadFile(String fileURL, File outputFile) {
        try {

            FileOutputStream f = new FileOutputStream(outputFile);
            // The URL is passed unencoded, so spaces or other illegal characters make this throw
            // and the download reports false.
            URL u = new URL(fileURL);
            HttpURLConnection c = (HttpURLConnection) u.openConnection();
            c.setRequestMethod("GET");
            c.setDoOutput(false);
            c.connect();
            int fileLength = c.getContentLength();
            InputStream in = c.getInputStream();

            byte[] buffer = new byte[1024];
            long total = 0;
            int len1 = 0;
            while ((len1 = in.read(buffer)) > 0) {
                total += len1;
                // Only logged; publishProgress is not called in this task.
                if (fileLength > 0)
                    Log.v("PROGRESS", "" + total * 100 / fileLength);
                f.write(buffer, 0, len1);
            }
            f.close();
            in.close();
            c.disconnect();
            // Returns true once read reports the end of the stream, whatever the declared length.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean status) {
        super.onPostExecute(status);

        if (status) {
            Log.v("MAGAZINE_ID", magazineID);
            Log.v("PATH", filePath);
            // Records the local path against the magazine id before the list is reloaded, so the
            // new adapter shows the row as saved.
            database.updatePDFDownloadStatus(Integer.parseInt(magazineID), filePath);
            List<MagazineDetails> magazineList = database.getAllMagazine(database.getLatestMagazineID());
            ArchiveFragment.archivedRecyclerView.setAdapter(new ArchiveAdapter(context, magazineList));
            PDFViewer.progressBar.setVisibility(View.GONE);
            displayPDF(file, true);
        } else {
            Log.e("PDF_DOWNLOAD_FAILED", "Failed!");
        }

    }

    /**
     * Only resets pageNumber to 1 when asked; the file argument is not read.
     */
    private void displayPDF(File pdfFile, boolean jumpToFirstPage) {
        if (jumpToFirstPage) pageNumber = 1;

    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        dialog.setProgress(progress[0]);
    }
}
