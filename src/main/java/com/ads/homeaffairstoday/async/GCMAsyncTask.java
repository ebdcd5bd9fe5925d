/*
 * Registers the device with the magazine API by sending the IMEI and GCM key through
 * NetworkConnection.getGCMResponse, along with request and token strings from resources. Success
 * means the server's JSON reply has status "ok" in any letter case. onPostExecute only logs the
 * outcome.
 */
package com.ads.homeaffairstoday.async;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ads.homeaffairstoday.R;
import com.ads.homeaffairstoday.connection.NetworkConnection;

import org.json.JSONObject;

// class for AsyncTask for GCM
public class GCMAsyncTask extends AsyncTask<String, Integer, Boolean> {

    Context context;

    public GCMAsyncTask(Activity activity) {
        this.context = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.v("GCM", "GCM ASYNC IS WORKING..");
    }

    @Override
    protected Boolean doInBackground(String... args) {
        boolean status = false;
        // execute must pass the IMEI first and the GCM key second.
        String IMEI = args[0];
        String GCM_KEY = args[1];
        String response = null;
        NetworkConnection networkConnection = new NetworkConnection();
        try {
            response = networkConnection.getGCMResponse(
                    context.getString(R.string.API_MAGAZINE),
                    context.getString(R.string.request_for_gcm),
                    context.getString(R.string.token),
                    IMEI,
                    GCM_KEY);
            if (response != null) {
                // A reply that is not JSON or has no status key throws and is caught below; a null
                // response leaves status false.
                status = new JSONObject(response).getString("status").equalsIgnoreCase("ok");
            }
            return status;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean status) {
        super.onPostExecute(status);
        if (status) {
            Log.v("GCM_STATUS","GCM Executed Successfully!");
        } else {
            Log.v("GCM_STATUS","GCM Execution Failed!");
        }
    }
}
