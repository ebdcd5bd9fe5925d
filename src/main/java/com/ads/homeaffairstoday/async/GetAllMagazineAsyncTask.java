/*
 * Downloads the full magazine list, saves it through the parser, then downloads the newest
 * magazine's PDF into a HomeAffairsZA folder on external storage. Download progress goes to the
 * static FirstSetup splash views. The fields desc, FileName, filePath and magazineID are filled in
 * doInBackground and read later in onPostExecute on the UI thread. On success the saved path is
 * recorded in the database and the PDF is opened in LatestFragment through MuPDF. On failure the
 * retry image is shown instead.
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
import com.ads.homeaffairstoday.activity.FirstSetup;
import com.ads.homeaffairstoday.connection.NetworkConnection;
import com.ads.homeaffairstoday.db.Database;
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

public class GetAllMagazineAsyncTask extends AsyncTask<String, Integer, Boolean> {

    ProgressDialog dialog;
    Context context;
    private Utility utility;
    private File file;
    /**
     * Set in doInBackground from the latest magazine; desc is shown by displayPDF.
     */
    private String FileName, desc;
    /**
     * Built as text to match the location of file, so it can be stored in the database and opened
     * by MuPDF.
     */
    String filePath;
    private Database database;
    /**
     * Stays 0 unless a latest magazine was found.
     */
    int magazineID;

    public GetAllMagazineAsyncTask(Activity activity) {
        this.context = activity;
        utility = new Utility();
        database = new Database(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        NetworkConnection networkConnection = new NetworkConnection();
        boolean status = false;
        MagazineDetails magazineDetails = null;
        // Replaces the instance made in the constructor before any database call in the
        // background.
        database = new Database(context);
        try {
            // The last argument is null here, while SyncBackgroundAsyncTask passes the latest
            // stored ID at this position.
            String response = networkConnection.getAllMagazineAPIDetails(context.getString(R.string.API_MAGAZINE),
                    context.getString(R.string.request_for_all), context.getString(R.string.token), null);

            if (response != null) {

                Log.v("ALL_MAGAZINE", response);
                // The magazine table is reset before the parser saves the new list.
                database.deleteCreateMagazineTable();

                JSONParser parser = new JSONParser();
                boolean APIStatus = parser.saveAllMagazineDetails(response,context);
                Log.v("ALL ID",database.getAllMagazineID().toString());


                // When the parser reports failure, nothing is downloaded and status stays false,
                // so onPostExecute shows the retry image.
                if (APIStatus) {
                    magazineDetails = database.getLatestMagazine();

                    if (magazineDetails != null) {
                        magazineID = magazineDetails.getMagazineID();
                        Log.v("LATEST_MAGAZINE_ID", magazineDetails.getMagazineID() + "");
                        Log.v("LATEST_LINK", magazineDetails.getPDFLink());
                        this.desc = magazineDetails.getMagazineDesc();
                        this.FileName = utility.getFileName(magazineDetails.getPDFLink());

                        String extStorageDirectory = Environment.getExternalStorageDirectory().toString();

                        File folder = new File(extStorageDirectory, "HomeAffairsZA");
                        // The result of mkdir is ignored, so a folder that already exists is
                        // reused.
                        folder.mkdir();
                        file = new File(folder, FileName);
                        filePath = extStorageDirectory + "/HomeAffairsZA/" + FileName;

                        // This returns false if the file exists; FileOutputStream in DownloadFile
                        // overwrites it anyway.
                        file.createNewFile();

                        // The stored link is a path that is appended to BASE_URL.
                        String PDF_LINK = context.getString(R.string.BASE_URL) + magazineDetails.getPDFLink();

                        status = DownloadFile(PDF_LINK, file);
                    }
                }
            }
        } catch (IOException e) {
            // Any exception leaves status false, which sends onPostExecute to its failure branch.
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }

        return status;
    }

    /**
     * Streams fileURL into outputFile and returns true when the stream ends without an
     * exception.
     */
    public boolean DownloadFile(String fileURL, File outputFile) {
        try {

            FileOutputStream f = new FileOutputStream(outputFile);
            // Spaces are encoded so URI parsing accepts names such as "my file.pdf", which becomes
            // "my%20file.pdf". Other illegal characters make the constructor throw, and the method
            // then returns false.
            URI uri = new URI(fileURL.replace(" ", "%20"));
            Log.v("URL", uri.toString());

            URL u = new URL(uri.toString());


            HttpURLConnection c = (HttpURLConnection) u.openConnection();
            c.setRequestMethod("GET");
            c.setDoOutput(false);
            c.connect();

            // This is -1 when the server sends no length, so progress is published only when the
            // length is positive.
            int lenghtOfFile = c.getContentLength();

            InputStream in = c.getInputStream();

            byte[] buffer = new byte[1024];
            int len1 = 0;

            long total = 0;
            while ((len1 = in.read(buffer)) > 0) {
                total += len1;

                if (lenghtOfFile > 0) {
                    // Multiplying the long total avoids int overflow on large files. For example,
                    // 512000 of 1024000 bytes gives 51200000 / 1024000 = 50.
                    publishProgress((int) (total * 100 / lenghtOfFile));
                }

                Log.v("PROGRESS",(total * 100 / lenghtOfFile)+"");
                f.write(buffer, 0, len1);
            }
            f.close();
            in.close();
            c.disconnect();

            // True means the stream ended without an exception; the byte count is never compared
            // with the content length.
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

            // The path is stored against the magazine ID found in doInBackground.
            database.updatePDFDownloadStatus(magazineID, filePath);

            FirstSetup.splashProgressBar.setVisibility(View.INVISIBLE);
            FirstSetup.retryImg.setVisibility(View.GONE);
            FirstSetup.thumbImg.setAlpha(1.0f);

            try {
                // A failure to open the PDF is only printed, so the splash views already updated
                // stay as they are.
                displayPDF(filePath);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            Log.e("PDF_DOWNLOAD_FAILED", "Failed!");
            FirstSetup.splashProgressBar.setVisibility(View.GONE);
            FirstSetup.percentageTxt.setVisibility(View.GONE);
            FirstSetup.retryImg.setVisibility(View.VISIBLE);
        }
    }

    private void displayPDF(String filePath) throws Exception {
        if (LatestFragment.descTxt != null) {
            // An empty description shows the no_desc string instead.
            if (desc.length() > 0) {
                LatestFragment.descTxt.setText(desc);
            } else {
                LatestFragment.descTxt.setText(context.getString(R.string.no_desc));
            }
        }

        // The fragment's container may not exist yet; in that case only the description is set.
        if (LatestFragment.pdfViewRL == null)
            return;

        MuPDFCore muPDFCore = new MuPDFCore(context, filePath);
        MuPDFReaderView mDocView = new MuPDFReaderView(context);

        mDocView.setAdapter(new MuPDFPageAdapter(context,
                null, muPDFCore));

        // The reader is added without clearing earlier views, unlike the sync task, which removes
        // them first.
        LatestFragment.pdfViewRL.addView(mDocView, new
                RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // values[0] is the whole percentage from 0 to 100 published by DownloadFile.
        FirstSetup.splashProgressBar.setProgress(values[0]);
        FirstSetup.percentageTxt.setText(values[0]+"%");

        if(values[0]==100){
            FirstSetup.percentageTxt.setVisibility(View.INVISIBLE);
        }
    }
}
