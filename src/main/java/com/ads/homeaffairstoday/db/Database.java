/*
 * Keeps a local SQLite record of magazines in a single table. Rows are inserted unsaved by
 * saveMagazineDetails and later marked saved with a local file path by updatePDFDownloadStatus.
 * The read methods turn rows back into MagazineDetails objects or id lists. "Latest" always means
 * the row with the highest magazine_id. Each method opens its own handle from the helper; the
 * write methods close it, while the read methods close only their cursor.
 */
package com.ads.homeaffairstoday.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ads.homeaffairstoday.model.MagazineDetails;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Database extends SQLiteOpenHelper {

    public static final int DATABASE_VERSION = 1;

    static final String DATABASE_NAME = "magazine.db";
    public static final String MAGAZINE_TABLE = "magazine_table";
    public static final String ID = "id";
    public static final String MAGAZINE_ID = "magazine_id";
    public static final String MAGAZINE_NAME = "magazine_name";
    public static final String MAGAZINE_DESC = "magazine_desc";
    public static final String EXTENSION = "extension";
    public static final String FILE_NAME = "file_name";
    public static final String FILE_LINK = "file_link";
    public static final String FILE_DIR_PATH = "file_dir_path";
    public static final String UPLOAD_DATE = "upload_date";
    public static final String UPDATE_DATE = "update_date";
    public static final String IS_SAVED = "is_saved";
    public static final String IS_ACTIVE = "is_active";
    public static final String IS_LATEST = "is_latest";

    /**
     * The methods below each declare a local handle with the same name, so they do not read or set
     * this field.
     */
    public SQLiteDatabase db;
    private final Context context;


    /**
     * The autoincrement id is only a local row key; magazine_id carries the server's id and has no
     * unique constraint, so saving the same magazine twice adds a second row. The three flags
     * default to 0, so rows that omit them read as inactive, unsaved and not latest.
     */
    String magazine_table_query = "create table magazine_table ( "
            + "id integer primary key autoincrement, "
            + "magazine_id integer, "
            + "magazine_name text, "
            + "magazine_desc text, "
            + "extension text, "
            + "file_name text, "
            + "file_link text, "
            + "file_dir_path text, "
            + "upload_date text, "
            + "update_date text, "
            + "is_saved integer DEFAULT 0, "
            + "is_latest integer DEFAULT 0, "
            + "is_active integer DEFAULT 0);";


    public Database(Context context) {
        // Passing DATABASE_VERSION here means any increase of that constant makes Android call
        // onUpgrade on the next open.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(magazine_table_query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops and recreates the table, so every stored row, including downloaded file
        // paths, is lost on a version change.
        db.execSQL("DROP TABLE IF EXISTS " + MAGAZINE_TABLE);
        onCreate(db);
    }

    /**
     * Returns true once insert and close complete without throwing; false only when an exception
     * reaches the catch.
     */
    public boolean saveMagazineDetails(MagazineDetails magazineDetails) {
        boolean hasValue = false;
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put(MAGAZINE_ID, magazineDetails.getMagazineID());
            values.put(MAGAZINE_NAME, magazineDetails.getMagazineName());
            values.put(MAGAZINE_DESC, magazineDetails.getMagazineDesc());
            values.put(EXTENSION, magazineDetails.getExtension());
            values.put(FILE_NAME, magazineDetails.getFileName());
            values.put(FILE_LINK, magazineDetails.getPDFLink());
            values.put(UPLOAD_DATE, magazineDetails.getUploadDate());
            values.put(UPDATE_DATE, magazineDetails.getUpdateDate());
            // A new row always starts unsaved with no file_dir_path; only updatePDFDownloadStatus
            // later sets is_saved to 1 and the path.
            values.put(IS_SAVED, 0);
            values.put(IS_ACTIVE, magazineDetails.getIsActive());
            values.put(IS_LATEST, magazineDetails.getIsLatest());

            db.insert(MAGAZINE_TABLE, null, values);
            db.close();
            hasValue = true;
        } catch (Exception e) {
            e.printStackTrace();
            db.close();
        }
        return hasValue;
    }

    /**
     * Matches rows by magazine_id, not by the local row id, and returns how many rows changed; the
     * result is 0 when no row has that id or when an exception occurs.
     */
    public int updatePDFDownloadStatus(int magazineID, String filePath) {
        int hasValue = 0;
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            ContentValues values = new ContentValues();

            values.put(IS_SAVED, 1);
            values.put(FILE_DIR_PATH, filePath);
            hasValue = db.update(MAGAZINE_TABLE, values, MAGAZINE_ID + "=?", new String[]{String.valueOf(magazineID)});
            Log.v("UPDATE_MAGAZINE_ID", "Magazine_Id" + magazineID);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            db.close();
            hasValue = 0;
        }

        return hasValue;
    }

    public MagazineDetails getLatestMagazine() {
        MagazineDetails details = new MagazineDetails();
        SQLiteDatabase db = this.getReadableDatabase();
        // Takes the row with the highest magazine_id whether or not it is active. The column order
        // 0 to 5 here must stay in step with the cursor reads below.
        String selectQuery = "SELECT  " + MAGAZINE_ID + ", " + MAGAZINE_NAME + ", " + FILE_LINK + ", " + IS_SAVED + ", " + MAGAZINE_DESC + ", " + FILE_DIR_PATH + " FROM " + MAGAZINE_TABLE + " ORDER BY " + MAGAZINE_ID + " DESC " + " LIMIT 1";

        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {

            details.setMagazineID(cursor.getInt(0));
            // getString on the integer magazine_id column returns its text form, so the log shows
            // the number.
            Log.v("LATEST_ID_FROM_DB", cursor.getString(0));
            details.setMagazineName(cursor.getString(1));
            details.setPDFLink(cursor.getString(2));
            details.setIsSaved(cursor.getInt(3));
            details.setMagazineDesc(cursor.getString(4));
            details.setFilePath(cursor.getString(5));
        } else
            details = null;
        cursor.close();

        return details;
    }

    /**
     * Returns 0 when the table is empty, so 0 stands for "no magazine stored" to callers.
     */
    public int getLatestMagazineID() {
        int magazineID = 0;
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT  " + MAGAZINE_ID + " FROM " + MAGAZINE_TABLE + " ORDER BY " + MAGAZINE_ID + " DESC " + " LIMIT 1";

        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {

            Log.v("LATEST_MAGAZINE_ID", "" + cursor.getInt(0));
            magazineID = cursor.getInt(0);
        }
        cursor.close();

        return magazineID;
    }

    /**
     * Lists every magazine_id as text, highest first, including inactive rows; an empty table
     * gives an empty list.
     */
    public List<String> getAllMagazineID() {
        SQLiteDatabase db = this.getReadableDatabase();
        List<String> magazineID = new ArrayList<String>();

        String selectQuery = "SELECT  " + MAGAZINE_ID + " FROM " + MAGAZINE_TABLE + " ORDER BY " + MAGAZINE_ID + " DESC ";

        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                magazineID.add("" + cursor.getInt(0));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return magazineID;
    }

    /**
     * Sets only the path and leaves is_saved unchanged, unlike updatePDFDownloadStatus. The id
     * arrives already as a string and is matched against magazine_id.
     */
    public int updateFileDirPath(String magazine_id, String filePath) {
        int hasValue = 0;
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put(FILE_DIR_PATH, filePath);

            hasValue = db.update(MAGAZINE_TABLE, values,
                    MAGAZINE_ID + "=?", new String[] { magazine_id });

            Log.v("UPDATE_MAGAZINE", ""+hasValue);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            db.close();
            hasValue = 0;
        }

        return hasValue;
    }

    /**
     * Returns the active rows other than the given magazine_id, highest first. For example, with
     * active ids 7, 6 and 5 and an argument of 7, the list holds 6 then 5; passing 0 excludes
     * nothing, since 0 is the value getLatestMagazineID gives for an empty table.
     */
    public List<MagazineDetails> getAllMagazine(int magazineID) {

        List<MagazineDetails> detailsList = new ArrayList<MagazineDetails>();
        SQLiteDatabase db = this.getReadableDatabase();

         String selectQuery = "select " + MAGAZINE_ID + "," + MAGAZINE_NAME + "," + MAGAZINE_DESC + "," + UPLOAD_DATE + "," + UPDATE_DATE + "," + IS_SAVED + "," + FILE_DIR_PATH + "," + FILE_LINK
                + " from " + MAGAZINE_TABLE
                + " where " + MAGAZINE_ID + " <> " + magazineID + " and " + IS_ACTIVE + " =1 ORDER BY " + MAGAZINE_ID + " DESC";

        Log.v("Magazine List Query", selectQuery);
        Cursor cursor = db.rawQuery(selectQuery, null);
        if ( cursor.moveToFirst() ) {
            do {
                MagazineDetails details = new MagazineDetails();

                details.setMagazineID(cursor.getInt(0));
                details.setMagazineName(cursor.getString(1));
                details.setMagazineDesc(cursor.getString(2));
                details.setUploadDate(cursor.getString(3));
                details.setUpdateDate(cursor.getString(4));
                details.setIsSaved(cursor.getInt(5));
                details.setFilePath(cursor.getString(6));
                details.setPDFLink(cursor.getString(7));

                detailsList.add(details);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return detailsList;
    }

    /**
     * Clears all rows by dropping and recreating the table at the current version, without going
     * through onUpgrade.
     */
    public void deleteCreateMagazineTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS " + MAGAZINE_TABLE);
        db.execSQL(magazine_table_query);
        db.close();
    }

    /**
     * Only checks for the database file, so unlike getReadableDatabase it does not create the
     * database when it is missing.
     */
    public static boolean doesDatabaseExist(Context context) {
        File dbFile = context.getDatabasePath(DATABASE_NAME);
        return dbFile.exists();
    }

    public static void deleteDatabase(Context context)
    {
        // Removes the database file itself; a helper reopened afterwards runs onCreate again and
        // starts from an empty table.
        context.deleteDatabase(DATABASE_NAME);
    }

}
