/*
 * Checks for magazines newer than the latest stored ID, saves them through the parser, and
 * downloads the newest one's PDF into the HomeAffairsZA folder. Home.backgroundSyncStatus is true
 * from onPreExecute until onPostExecute. The LatestFragment progress views are shown during the
 * task and hidden at the end. On success the path is recorded, the archive list is rebuilt and the
 * viewer is replaced with the new PDF. On failure only statusMsg is logged, holding the last
 * reason set during the run.
 */
package com.ads.homeaffairstoday.async;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.ads.homeaffairstoday.R;
import com.ads.homeaffairstoday.activity.Home;
import com.ads.homeaffairstoday.adapter.ArchiveAdapter;
import com.ads.homeaffairstoday.connection.NetworkConnection;
import com.ads.homeaffairstoday.db.Database;
import com.ads.homeaffairstoday.fragment.ArchiveFragment;
import com.ads.homeaffairstoday.fragment.LatestFragment;
import com.ads.homeaffairstoday.model.MagazineDetails;
import com.ads.homeaffairstoday.parser.JSONParser;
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

public class SyncBackgroundAsyncTask extends AsyncTask<String, Integer, Boolean> {

    ProgressDialog dialog;
    Context context;
    private Utility utility;
    private File file;
    /**
     * statusMsg keeps its default unless the parser reports nothing new or the download throws. It
     * is only written to the log.
     */
    private String FileName, desc, statusMsg = "Something went wrong!";
    private Database database;
    int magazineID;
    String filePath;

    public SyncBackgroundAsyncTask(Activity activity) {
        this.context = activity;
        utility = new Utility();
        database = new Database(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Set on the UI thread before the background work starts, and cleared in onPostExecute
        // whatever the result.
        Home.backgroundSyncStatus = true;

        if (LatestFragment.progressBar != null)
            LatestFragment.progressBar.setVisibility(View.VISIBLE);

        if (LatestFragment.progressTxt != null)
            LatestFragment.progressTxt.setVisibility(View.VISIBLE);

        Log.v("SYNC_BACKGROUND","Checking For Updated Magazine...");
    }

    @Override
    protected Boolean doInBackground(String... params) {
        NetworkConnection networkConnection = new NetworkConnection();
        boolean status = false;
        MagazineDetails magazineDetails = null;
        database = new Database(context);

        try {
            // The newest stored ID is read before the request and sent as text, for example 12
            // becomes "12". GetAllMagazineAsyncTask passes null at this position.
            int id = database.getLatestMagazineID();
            Log.v("SYNC_BACK","LATEST_ID : "+id);
            String response = networkConnection.getAllMagazineAPIDetails(context.getString(R.string.API_MAGAZINE),
                    context.getString(R.string.request_for_all), context.getString(R.string.token), id+"");

            if (response != null) {
                JSONParser parser = new JSONParser();
                // A false result means no download is attempted and statusMsg records that no
                // update was found.
                boolean APIStatus = parser.saveAllLatestMagazineDetails(response,context);

                if (APIStatus) {
                    // The latest magazine is read back from the database after saving, not taken
                    // from the response.
                    magazineDetails = database.getLatestMagazine();
                    magazineID = magazineDetails.getMagazineID();

                    if (magazineDetails != null) {
                        this.desc = magazineDetails.getMagazineDesc();
                        this.FileName = utility.getFileName(magazineDetails.getPDFLink());

                        String extStorageDirectory = Environment.getExternalStorageDirectory().toString();

                        File folder = new File(extStorageDirectory, "HomeAffairsZA");
                        folder.mkdir();
                        file = new File(folder, FileName);
                        // filePath is the text form of file's location, later stored in the
                        // database and opened by MuPDF.
                        filePath = extStorageDirectory + "/HomeAffairsZA/" + FileName;
                        file.createNewFile();

                        String PDF_LINK = context.getString(R.string.BASE_URL) + magazineDetails.getPDFLink();

                        Log.v("PDF_URL",PDF_LINK);
                        // status becomes true only when the stream is copied without an exception.
                        status = DownloadFile(PDF_LINK, file);
                    }
                }
                else{
                    statusMsg = "No Updated Magazine Found!";
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }

        return status;
    }

    /**
     * Works like GetAllMagazineAsyncTask.DownloadFile, except that an exception also sets
     * statusMsg. Progress percentages go to onProgressUpdate.
     */
    public boolean DownloadFile(String fileURL, File outputFile) {
        try {

            FileOutputStream f = new FileOutputStream(outputFile);
            URI uri = new URI(fileURL.replace(" ", "%20"));
            Log.v("URL", uri.toString());

            URL u = new URL(uri.toString());


            HttpURLConnection c = (HttpURLConnection) u.openConnection();
            c.setRequestMethod("GET");
            c.setDoOutput(false);
            c.connect();

            int lenghtOfFile = c.getContentLength();

            InputStream in = c.getInputStream();

            byte[] buffer = new byte[1024];
            int len1 = 0;

            long total = 0;
            while ((len1 = in.read(buffer)) > 0) {
                total += len1;

                if (lenghtOfFile > 0) {
                    // Long arithmetic gives whole percentages, for example 300000 of 1200000 bytes
                    // publishes 25.
                    publishProgress((int) (total * 100 / lenghtOfFile));
                }

                Log.v("PROGRESS",(total * 100 / lenghtOfFile)+"");
                f.write(buffer, 0, len1);
            }
            f.close();
            in.close();
            c.disconnect();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // This value reaches the log only through onPostExecute's failure branch.
            statusMsg = "Download Failed!";
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean status) {
        super.onPostExecute(status);

        // Cleared before anything else so the flag never stays set after this task ends.
        Home.backgroundSyncStatus = false;

        if (LatestFragment.progressBar != null)
            LatestFragment.progressBar.setVisibility(View.GONE);

        if (LatestFragment.progressTxt != null)
            LatestFragment.progressTxt.setVisibility(View.GONE);

        if (status) {
            // Saves the file path against the magazine ID found in doInBackground.
            database.updatePDFDownloadStatus(magazineID, filePath);

            // The latest ID is read again after saving, and the archive adapter is rebuilt from
            // the list fetched with it.
            int latestID = database.getLatestMagazineID();
            List<MagazineDetails>magazineList = database.getAllMagazine(latestID);
            // The archive view exists only while its fragment is built; otherwise the list is not
            // shown here.
            if (ArchiveFragment.archivedRecyclerView != null)
                ArchiveFragment.archivedRecyclerView.setAdapter(new ArchiveAdapter(context,magazineList));
            try {
                // A failure to open the PDF is caught here, after the database and archive list
                // are already updated.
                displayPDF(filePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e("ERROR", statusMsg);
        }
    }

    private void displayPDF(String filePath) throws Exception {
        if (LatestFragment.descTxt != null) {
            // An empty description is replaced by the no_desc string.
            if (desc.length() > 0) {
                LatestFragment.descTxt.setText(desc);
            } else {
                LatestFragment.descTxt.setText(context.getString(R.string.no_desc));
            }
        }

        // Without the container, only the description is updated.
        if (LatestFragment.pdfViewRL == null)
            return;

        MuPDFCore muPDFCore = new MuPDFCore(context, filePath);
        MuPDFReaderView mDocView = new MuPDFReaderView(context);

        mDocView.setAdapter(new MuPDFPageAdapter(context,
                null, muPDFCore));

        // Replace the previously shown magazine
        LatestFragment.pdfViewRL.removeAllViews();
        // This fills the container in both directions; the first setup task uses WRAP_CONTENT for
        // the height.
        LatestFragment.pdfViewRL.addView(mDocView, new
                RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);

        // Progress is dropped while the fragment's views are absent.
        if (LatestFragment.progressBar == null || LatestFragment.progressTxt == null)
            return;

        LatestFragment.progressBar.setProgress(values[0]);
        LatestFragment.progressTxt.setText(values[0]+"%");

        // At 100 the text is hidden and the bar is reset to 0, so a later sync starts from an
        // empty bar.
        if(values[0]==100){
            LatestFragment.progressTxt.setVisibility(View.GONE);
            LatestFragment.progressBar.setProgress(0);
        }

    }
}
