/*
 * Tests JSONParser against answers built by hand. row() makes one "data" row and answer() wraps
 * the rows with a status and a count. Each test checks what a parser call returns and which issue
 * ids end up in Database.
 */
package com.ads.homeaffairstoday.parser;

import com.ads.homeaffairstoday.AppTestBase;
import com.ads.homeaffairstoday.db.Database;
import com.ads.homeaffairstoday.model.MagazineDetails;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class JSONParserTest extends AppTestBase {

    /**
     * The id and the active flag are spliced in raw, so passing a quoted value such as "\"x\""
     * makes them JSON strings.
     */
    private static String row(Object id, Object active) {
        return "{\"id\":" + id + ",\"name\":\"Issue " + id + "\",\"extension\":\"pdf\",\"description\":\"d\","
                + "\"link\":\"files/issue-" + id + ".pdf\",\"uploaded_at\":\"2016-01-15 09:00:00\","
                + "\"updated_at\":\"2016-01-15 09:00:00\",\"is_active\":" + active + "}";
    }

    /**
     * The count is written exactly as given, whatever number of rows follows, so tests can make
     * the two disagree.
     */
    private static String answer(String status, int count, String... rows) {
        return "{\"status\":\"" + status + "\",\"count\":" + count + ",\"data\":[" + String.join(",", rows) + "]}";
    }

    private final JSONParser parser = new JSONParser();

    // J18: the latest issue is parsed, with its file name, and nothing is stored.
    @Test
    public void latestDetailsAreParsedWithoutStoring() {
        // Of issues 4 and 5, the higher id, 5, is taken as the latest.
        MagazineDetails details = parser.getLatestMagazineDetails(answer("ok", 2, row(4, 1), row(5, 1)), app());
        assertEquals(5, details.getMagazineID());
        // The file name is the last part of the link, so "files/issue-5.pdf" gives "issue-5.pdf".
        assertEquals("issue-5.pdf", details.getFileName());
        assertEquals(1, details.getIsLatest());
        assertEquals(Collections.emptyList(), new Database(app()).getAllMagazineID());
    }

    @Test
    public void answerThatIsNotOkStoresNothing() {
        // A "status" of "error" is the only thing wrong with this answer.
        String refused = answer("error", 1, row(1, 1));
        assertFalse(parser.saveAllMagazineDetails(refused, app()));
        assertFalse(parser.saveAllLatestMagazineDetails(refused, app()));
        assertNull(parser.saveMagazineDetails(refused, app()));
        assertNull(parser.getLatestMagazineDetails(refused, app()));
        assertEquals(Collections.emptyList(), new Database(app()).getAllMagazineID());
    }

    // A sync reads count 0 as "no new issue", whatever data holds; a missing count is a failure.
    @Test
    public void syncNeedsAPositiveCount() {
        // A count of 0 reads as "nothing new", even though data holds a row.
        assertFalse(parser.saveAllLatestMagazineDetails(answer("ok", 0, row(1, 1)), app()));
        assertFalse(parser.saveAllLatestMagazineDetails("{\"status\":\"ok\",\"data\":[" + row(1, 1) + "]}", app()));
        assertEquals(Collections.emptyList(), new Database(app()).getAllMagazineID());
        // "OK" in capitals is accepted, so the status is compared without regard to case.
        assertTrue(parser.saveAllLatestMagazineDetails(answer("OK", 1, row(2, 1)), app()));
        assertEquals(Arrays.asList("2"), new Database(app()).getAllMagazineID());
    }

    // Rows before a bad one stay stored, but the call fails.
    @Test
    public void badRowFailsAfterStoringTheRowsBeforeIt() {
        // Row 2's is_active is the string "1.0", which fails to parse. Row 1 is already stored by
        // then, and row 3 is never reached.
        assertFalse(parser.saveAllMagazineDetails(answer("ok", 3, row(1, 1), row(2, "\"1.0\""), row(3, 1)), app()));
        assertEquals(Arrays.asList("1"), new Database(app()).getAllMagazineID());
        // An id that is not a number makes the single-issue save return null.
        assertNull(parser.saveMagazineDetails(answer("ok", 1, row("\"x\"", 1)), app()));
    }
}
