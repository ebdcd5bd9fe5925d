/*
 * Tests Database on its own. issue() makes details with only an id and an active flag, and ids()
 * reduces a result to its ids so that order can be compared.
 */
package com.ads.homeaffairstoday.db;

import com.ads.homeaffairstoday.AppTestBase;
import com.ads.homeaffairstoday.model.MagazineDetails;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DatabaseTest extends AppTestBase {

    private static MagazineDetails issue(int id, int active) {
        MagazineDetails details = new MagazineDetails();
        details.setMagazineID(id);
        details.setIsActive(active);
        return details;
    }

    private static List<Integer> ids(List<MagazineDetails> list) {
        List<Integer> ids = new ArrayList<Integer>();
        for (MagazineDetails details : list) {
            ids.add(details.getMagazineID());
        }
        return ids;
    }

    // The archive: active issues but the one given, newest first; 0 leaves none out.
    @Test
    public void archiveListLeavesOutTheLatestAndInactiveIssues() {
        Database database = new Database(app());
        // An empty database reports 0 as the latest id and null as the latest issue.
        assertEquals(0, database.getLatestMagazineID());
        assertNull(database.getLatestMagazine());
        // Issues are inserted out of order, and issue 2 alone is inactive.
        for (int id : new int[]{3, 1, 5, 2, 4}) {
            database.saveMagazineDetails(issue(id, id == 2 ? 0 : 1));
        }
        // The latest id is 5, so 5 is left out, and inactive 2 is dropped, which leaves 4, 3, 1
        // with the newest first.
        assertEquals(Arrays.asList(4, 3, 1), ids(database.getAllMagazine(database.getLatestMagazineID())));
        // No issue has id 0, so passing it keeps 5 in the list.
        assertEquals(Arrays.asList(5, 4, 3, 1), ids(database.getAllMagazine(0)));
    }

    // J18: the stored calls that nothing in the app makes.
    @Test
    public void filePathIsRecordedAndTheDatabaseDeleted() {
        Database database = new Database(app());
        database.saveMagazineDetails(issue(7, 1));
        // The call returns 1 for the single row of issue 7 that it changed.
        assertEquals(1, database.updateFileDirPath("7", "/sdcard/HomeAffairsZA/issue-7.pdf"));
        MagazineDetails stored = database.getLatestMagazine();
        assertEquals("/sdcard/HomeAffairsZA/issue-7.pdf", stored.getFilePath());
        // Recording a path does not mark the issue as saved.
        assertEquals(0, stored.getIsSaved());

        assertTrue(Database.doesDatabaseExist(app()));
        Database.deleteDatabase(app());
        assertFalse(Database.doesDatabaseExist(app()));
    }
}
