package com.ads.homeaffairstoday.async;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.ads.homeaffairstoday.R;
import com.ads.homeaffairstoday.connection.NetworkConnection;
import com.ads.homeaffairstoday.db.Database;
import com.ads.homeaffairstoday.model.MagazineDetails;
import com.ads.homeaffairstoday.parser.JSONParser;

/**
 * Fetches only the latest magazine, saves it through the parser, then hands its address, ID and
 * description to DownloadPDFAsyncTask. The result is null when there is no response, when the
 * parser returns nothing, or when any exception is thrown.
 */
public class GetMagazineAsyncTask extends AsyncTask<String, Integer, MagazineDetails> {

    ProgressDialog dialog;
    Context context;
    private Database database;

    public GetMagazineAsyncTask(Activity activity) {
        this.context = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected MagazineDetails doInBackground(String... params) {
        NetworkConnection networkConnection = new NetworkConnection();
        MagazineDetails magazineDetails = null;
        database = new Database(context);

        try {
            String response = networkConnection.getAllMagazineAPIDetails(context.getString(R.string.API_MAGAZINE),
                    context.getString(R.string.request_for_latest), context.getString(R.string.token), null);

            if (response != null) {
                JSONParser parser = new JSONParser();

                magazineDetails = parser.saveMagazineDetails(response, context);

            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return magazineDetails;
    }


    @Override
    protected void onPostExecute(MagazineDetails magazineDetails) {
        super.onPostExecute(magazineDetails);

        if (magazineDetails != null) {
            // The ID is sent as text because the task's params are Strings. The stored link is a
            // path under BASE_URL, as in the other downloads.
            new DownloadPDFAsyncTask(context).execute(context.getString(R.string.BASE_URL) + magazineDetails.getPDFLink(),
                    magazineDetails.getMagazineID() + "", magazineDetails.getMagazineDesc());
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        dialog.setProgress(values[0]);
    }
}
