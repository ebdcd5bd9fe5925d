/*
 * Turns a JSON response holding a status, a data array and, for one method, a count into
 * MagazineDetails records; three of the four methods pass each record to
 * Database.saveMagazineDetails. Each method first checks that status equals "ok" ignoring case. It
 * then reads data as text and re-parses it as an array. Each element's id, name, extension,
 * description, link, uploaded_at, updated_at and is_active are mapped onto a record, and the file
 * name is derived from link through the shared Utility. Parse and number errors are caught, so
 * callers see failure only as a null result or false.
 */
package com.ads.homeaffairstoday.parser;

import android.content.Context;
import android.util.Log;

import com.ads.homeaffairstoday.db.Database;
import com.ads.homeaffairstoday.model.MagazineDetails;
import com.ads.homeaffairstoday.utility.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {
    /**
     * Stateless helper used by all four methods to cut link down to its last path segment.
     */
    private Utility utility = new Utility();

    /**
     * Saves every element of data and returns one MagazineDetails holding the last element's
     * fields, with isLatest set to 1. Returns null when status is not ok or anything throws, and
     * an object with no fields set when data is empty.
     */
    public MagazineDetails saveMagazineDetails(String json, Context context) {
        MagazineDetails magazineDetails = null;
        try {
            Database db = new Database(context);
            JSONObject object = new JSONObject(json);
            JSONArray dataArray = null;
            JSONObject dataObject = null;
            Log.v("JSON", object.toString());

            if (object.getString("status").equalsIgnoreCase("ok")) {
                // One object is created once and refilled on each pass. With elements A then B,
                // A's values are saved, then overwritten by B's, and B's values are what the
                // caller receives.
                magazineDetails = new MagazineDetails();
                dataArray = new JSONArray(object.getString("data"));
                for (int i=0; i<dataArray.length(); i++) {
                    dataObject = dataArray.getJSONObject(i);

                    // MAGAZINE DETAILS
                    magazineDetails.setMagazineID(Integer.parseInt(dataObject.getString("id")));
                    magazineDetails.setMagazineName(dataObject.getString("name"));
                    magazineDetails.setExtension(dataObject.getString("extension"));
                    magazineDetails.setMagazineDesc(dataObject.getString("description"));
                    magazineDetails.setPDFLink(dataObject.getString("link"));
                    magazineDetails.setFileName(utility.getFileName(dataObject.getString("link")));
                    magazineDetails.setUploadDate(dataObject.getString("uploaded_at"));
                    magazineDetails.setUpdateDate(dataObject.getString("updated_at"));
                    magazineDetails.setIsActive(Integer.parseInt(dataObject.getString("is_active")));

                    magazineDetails.setIsLatest(1);

                    db.saveMagazineDetails(magazineDetails);
                }
            }
        } catch(JSONException e) {
            e.printStackTrace();
            // Any failure discards the partly filled object, so the caller gets null rather than a
            // half-mapped record.
            magazineDetails = null;
        } catch(Exception e) {
            e.printStackTrace();
            magazineDetails = null;
        }

        return magazineDetails;
    }

    /**
     * Same mapping as saveMagazineDetails, but nothing is written: it returns the last element's
     * fields with isLatest 1, or null on a non-ok status or any error.
     */
    public MagazineDetails getLatestMagazineDetails(String json, Context context) {
        MagazineDetails magazineDetails = null;
        try {
            JSONObject object = new JSONObject(json);
            JSONArray dataArray = null;
            JSONObject dataObject = null;
            Log.v("JSON", object.toString());

            if (object.getString("status").equalsIgnoreCase("ok")) {
                magazineDetails = new MagazineDetails();
                dataArray = new JSONArray(object.getString("data"));
                for (int i=0; i<dataArray.length(); i++) {
                    dataObject = dataArray.getJSONObject(i);

                    // MAGAZINE DETAILS
                    magazineDetails.setMagazineID(Integer.parseInt(dataObject.getString("id")));
                    magazineDetails.setMagazineName(dataObject.getString("name"));
                    magazineDetails.setExtension(dataObject.getString("extension"));
                    magazineDetails.setMagazineDesc(dataObject.getString("description"));
                    magazineDetails.setPDFLink(dataObject.getString("link"));
                    magazineDetails.setFileName(utility.getFileName(dataObject.getString("link")));
                    magazineDetails.setUploadDate(dataObject.getString("uploaded_at"));
                    magazineDetails.setUpdateDate(dataObject.getString("updated_at"));
                    magazineDetails.setIsActive(Integer.parseInt(dataObject.getString("is_active")));

                    magazineDetails.setIsLatest(1);
                }
            }
        } catch(JSONException e) {
            e.printStackTrace();
            magazineDetails = null;
        } catch(Exception e) {
            e.printStackTrace();
            magazineDetails = null;
        }

        return magazineDetails;
    }

    /**
     * Saves each element as its own new MagazineDetails with isLatest 0 and returns true once the
     * whole array is stored. An empty data array still returns true. A non-ok status, or a failure
     * on any element, returns false, though elements before the failing one were already passed to
     * the database.
     */
    public boolean saveAllMagazineDetails(String json, Context context) {
        boolean status = false;
        try {
            Database db = new Database(context);
            JSONObject object = new JSONObject(json);
            JSONArray dataArray = null;
            JSONObject dataObject = null;
            Log.v("JSON", object.toString());

            if (object.getString("status").equalsIgnoreCase("ok")) {
                dataArray = new JSONArray(object.getString("data"));

                for (int i=0; i<dataArray.length(); i++) {
                    dataObject = dataArray.getJSONObject(i);

                    // A new object per element means a record already handed to the database is
                    // not refilled by later iterations.
                    MagazineDetails magazineDetails = new MagazineDetails();
                    // MAGAZINE DETAILS
                    magazineDetails.setMagazineID(Integer.parseInt(dataObject.getString("id")));
                    magazineDetails.setMagazineName(dataObject.getString("name"));
                    magazineDetails.setExtension(dataObject.getString("extension"));
                    magazineDetails.setMagazineDesc(dataObject.getString("description"));
                    magazineDetails.setPDFLink(dataObject.getString("link"));
                    magazineDetails.setFileName(utility.getFileName(dataObject.getString("link")));
                    magazineDetails.setUploadDate(dataObject.getString("uploaded_at"));
                    magazineDetails.setUpdateDate(dataObject.getString("updated_at"));
                    magazineDetails.setIsActive(Integer.parseInt(dataObject.getString("is_active")));
                    magazineDetails.setIsLatest(0);

                    Log.v("API_DETAILS", "ID : " + magazineDetails.getMagazineID() + "::"
                     + "Name:" + magazineDetails.getMagazineName() + "::"
                     + "Link" + magazineDetails.getPDFLink());

                    db.saveMagazineDetails(magazineDetails);
                }
                // Reached only when every element was mapped and saved without an exception.
                status = true;
            }
        } catch(JSONException e) {
            e.printStackTrace();
        } catch(Exception e) {
            e.printStackTrace();
        }

        return status;
    }

    /**
     * Works like saveAllMagazineDetails and also stores isLatest 0, but first requires a count
     * above zero. A count of 0 returns false without touching the database, and a missing or
     * non-numeric count throws and returns false. The loop walks the whole data array whatever
     * count says.
     */
    public boolean saveAllLatestMagazineDetails(String json, Context context) {
        boolean status = false;
        try {
            Database db = new Database(context);
            JSONObject object = new JSONObject(json);
            JSONArray dataArray = null;
            JSONObject dataObject = null;
            Log.v("JSON", object.toString());

            if (object.getString("status").equalsIgnoreCase("ok")) {
                if (object.getInt("count") > 0) {
                    dataArray = new JSONArray(object.getString("data"));

                    for (int i=0; i<dataArray.length(); i++) {
                        dataObject = dataArray.getJSONObject(i);

                        MagazineDetails magazineDetails = new MagazineDetails();
                        // MAGAZINE DETAILS
                        magazineDetails.setMagazineID(Integer.parseInt(dataObject.getString("id")));
                        magazineDetails.setMagazineName(dataObject.getString("name"));
                        magazineDetails.setExtension(dataObject.getString("extension"));
                        magazineDetails.setMagazineDesc(dataObject.getString("description"));
                        magazineDetails.setPDFLink(dataObject.getString("link"));
                        magazineDetails.setFileName(utility.getFileName(dataObject.getString("link")));
                        magazineDetails.setUploadDate(dataObject.getString("uploaded_at"));
                        magazineDetails.setUpdateDate(dataObject.getString("updated_at"));
                        magazineDetails.setIsActive(Integer.parseInt(dataObject.getString("is_active")));
                        magazineDetails.setIsLatest(0);

                        db.saveMagazineDetails(magazineDetails);
                    }
                    // An empty data array with a count above zero still reaches here and returns
                    // true.
                    status = true;
                }
            }
        } catch(JSONException e) {
            e.printStackTrace();
        } catch(Exception e) {
            e.printStackTrace();
        }

        return status;
    }
}
