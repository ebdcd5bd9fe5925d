/*
 * Downloads a PDF over HTTP into a HomeAffairsZA folder on external storage, then records the
 * local path in the database and shows the file in PDFViewer. execute takes the URL, magazine id
 * and description in that order. doInBackground builds the target file and calls DownloadFile,
 * which streams 1 KB chunks and publishes percent progress. onProgressUpdate and onPostExecute run
 * on the UI thread and write straight into static views of PDFViewer and ArchiveFragment, so those
 * screens must have set them before the task reports. On success the archive list is rebuilt and
 * the PDF is rendered with MuPDF; on failure a retry image is shown.
 */
package com.ads.homeaffairstoday.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.ads.homeaffairstoday.R;
import com.ads.homeaffairstoday.activity.PDFViewer;
import com.ads.homeaffairstoday.adapter.ArchiveAdapter;
import com.ads.homeaffairstoday.db.Database;
import com.ads.homeaffairstoday.fragment.ArchiveFragment;
import com.ads.homeaffairstoday.model.MagazineDetails;
import com.ads.homeaffairstoday.utility.Utility;
import com.artifex.mupdfdemo.MuPDFCore;
import com.artifex.mupdfdemo.MuPDFPageAdapter;
import com.artifex.mupdfdemo.MuPDFReaderView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.List;

// AsyncTask class to download PDF File
public class DownloadPDFAsyncTask extends AsyncTask<String, Integer, Boolean> {

    ProgressDialog dialog;
    String myURL;
    String magazineID, desc;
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

    public DownloadPDFAsyncTask(Context context) {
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
        // Must be a decimal integer string, because onPostExecute passes it to Integer.parseInt.
        magazineID = args[1];
        desc = args[2];
        try {
            // The target name comes only from the URL, so two URLs that yield the same name write
            // to the same file.
            FileName = utility.getFileName(myURL);
            String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
            File folder = new File(extStorageDirectory, "HomeAffairsZA");
            folder.mkdir();//If there is no folder it will be created.
            file = new File(folder, FileName);
            // The string form of the same location; this is what is stored in the database and
            // opened by MuPDF.
            filePath = extStorageDirectory + "/HomeAffairsZA/" + FileName;
            // Returns false when the file already exists; that result is ignored and the
            // FileOutputStream below truncates the old content.
            file.createNewFile();
            // This result becomes onPostExecute's status; an IOException while preparing the file
            // gives false.
            return DownloadFile(myURL, file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean DownloadFile(String fileURL, File outputFile) {
        try {

            FileOutputStream f = new FileOutputStream(outputFile);
            // Only spaces are encoded; any other character that is illegal in a URI makes the
            // constructor throw, which is caught below and reported as failure.
            URI myUri = new URI(fileURL.replace(" ", "%20"));
            Log.v("URL", myUri.toString());
            URL u = new URL(myUri.toString());
            HttpURLConnection c = (HttpURLConnection) u.openConnection();
            c.setRequestMethod("GET");
            c.setDoOutput(false);
            c.connect();
            // Is -1 when the server sends no length, and then no progress is published.
            int fileLength = c.getContentLength();
            InputStream in = c.getInputStream();

            byte[] buffer = new byte[1024];
            long total = 0;
            int len1 = 0;
            while ((len1 = in.read(buffer)) > 0) {
                total += len1;
                if (fileLength > 0)
                    publishProgress((int) (total * 100 / fileLength));
                Log.v("PROGRESS", "" + total * 100 / fileLength);
                f.write(buffer, 0, len1);
            }
            f.close();
            in.close();
            c.disconnect();
            // Success means the stream reached its end; the byte count is not checked against
            // fileLength.
            return true;
        } catch (Exception e) {
            // Any failure lands here, including an HTTP error status, for which getInputStream
            // throws.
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
            // updating database after downloading file from server
            database.updatePDFDownloadStatus(Integer.parseInt(magazineID), filePath);
            // A fresh adapter over the reloaded list makes the downloaded row show the saved icon
            // and open the local file.
            List<MagazineDetails> magazineList = database.getAllMagazine(database.getLatestMagazineID());
            ArchiveFragment.archivedRecyclerView.setAdapter(new ArchiveAdapter(context, magazineList));
            PDFViewer.progressBar.setVisibility(View.GONE);
            PDFViewer.pdfViewerRL.setVisibility(View.VISIBLE);
            // An empty description shows the no_desc string instead.
            if(desc.length() > 0) {
                PDFViewer.descTxt.setText(desc);

            }else{
                PDFViewer.descTxt.setText(context.getString(R.string.no_desc));
            }
            PDFViewer.descCard.setVisibility(View.VISIBLE);

            try {
                // Rendering errors are caught, so a file MuPDF can't open leaves the description
                // card showing with no pages.
                displayPDF(filePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // if any error happens displaying retry image button
            Log.e("PDF_DOWNLOAD_FAILED", "Failed!");
            // Hides both progress views and shows the retry image in their place.
            PDFViewer.progressBar.setVisibility(View.GONE);
            PDFViewer.progressTxt.setVisibility(View.GONE);
            PDFViewer.retryImg.setVisibility(View.VISIBLE);
        }

    }

    //    displaying PDF file using MUPDF library
    private void displayPDF(String fileName) throws Exception {
        // Rendering is skipped when the viewer layout is not set.
        if (PDFViewer.pdfViewerRL != null) {
            // Clears any earlier reader so only one document view is present.
            PDFViewer.pdfViewerRL.removeAllViews();
            MuPDFCore core = new MuPDFCore(context, fileName);
            MuPDFReaderView mDocView = new MuPDFReaderView(context);
            mDocView.setAdapter(new MuPDFPageAdapter(context, null, core));
            PDFViewer.pdfViewerRL.addView(mDocView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    private void displayPDF(File pdfFile, boolean jumpToFirstPage) {
        if (jumpToFirstPage) pageNumber = 1;

    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        // progress[0] is the 0 to 100 percentage computed in DownloadFile.
        PDFViewer.progressBar.setProgress(progress[0]);
        PDFViewer.progressTxt.setText(progress[0] + "%");
        // The percent text is hidden once the count reaches 100, leaving only the bar until
        // onPostExecute hides it.
        if (progress[0] == 100) {
            PDFViewer.progressTxt.setVisibility(View.GONE);
        }
    }
}
