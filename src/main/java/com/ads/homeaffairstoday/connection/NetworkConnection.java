/*
 * Builds a query-string URL from the caller's base URL, request-for value and token, hands it to
 * MultipartUtility, and returns the text that its finish() call yields. Any exception becomes a
 * null result, so callers must check for null before using the reply.
 */
package com.ads.homeaffairstoday.connection;

import android.util.Log;

import com.ads.homeaffairstoday.utility.MultipartUtility;

import java.io.IOException;

public class NetworkConnection {

    public NetworkConnection() {
    }

    public String getAllMagazineAPIDetails(String myURL, String requestFor, String token, String id) {
        String response = null;
        String magazineURL = null;

        // A non-null id adds an id parameter. For example, base "u", request "all", token "t" and
        // id "5" give "u?request-for=all&token=t&id=5"; with a null id the URL ends after the
        // token.
        if (id != null)
            magazineURL = myURL + "?request-for=" + requestFor + "&token=" + token + "&id=" + id;
        else
            magazineURL = myURL + "?request-for=" + requestFor + "&token=" + token;

        Log.v("ALL_MAGAZINE_URL", magazineURL);

        try {
            MultipartUtility multipart = new MultipartUtility(magazineURL, "UTF-8");

            response = multipart.finish();
            Log.e("responseData", response);

        } catch (IOException io) {
            io.printStackTrace();
            response = null;
        } catch (Exception e) {
            e.printStackTrace();
            response = null;
        }

        return response;
    }

    public String getGCMResponse(String myURL, String requestFor, String token, String IMEI, String GCM_KEY) {

        String response = null;
        // Every value is appended exactly as passed, so the IMEI and the GCM key appear verbatim
        // in the query.
        String magazineURL = myURL + "?request-for=" + requestFor + "&token=" + token + "&imei=" + IMEI + "&gcm_key=" + GCM_KEY;

        try {
            MultipartUtility multipart = new MultipartUtility(magazineURL, "UTF-8");

            response = multipart.finish();
            Log.e("responseData", response);

        } catch (IOException io) {
            io.printStackTrace();
            response = null;
        } catch (Exception e) {
            e.printStackTrace();
            response = null;
        }

        return response;
    }
}
