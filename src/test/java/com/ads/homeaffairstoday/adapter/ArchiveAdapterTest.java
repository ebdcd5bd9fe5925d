/*
 * One MagazineDetails holding only an upload date is bound through ArchiveAdapter's view holder,
 * and the date text it shows is read back.
 */
package com.ads.homeaffairstoday.adapter;

import android.widget.FrameLayout;

import com.ads.homeaffairstoday.AppTestBase;
import com.ads.homeaffairstoday.model.MagazineDetails;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class ArchiveAdapterTest extends AppTestBase {

    private String shownDate(String uploaded) {
        MagazineDetails details = new MagazineDetails();
        details.setUploadDate(uploaded);
        ArchiveAdapter adapter = new ArchiveAdapter(app(), Arrays.asList(details));
        // Any parent will do here: a bare FrameLayout and view type 0.
        ArchiveAdapter.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(app()), 0);
        adapter.onBindViewHolder(holder, 0);
        return holder.uploadDateTxt.getText().toString();
    }

    // The server's date and time show as dd-MM-yyyy; a date that can't be read shows as it came.
    @Test
    public void uploadDateIsShownAsDayMonthYear() {
        // "2016-11-05 18:30:00" loses its time and turns day-first, giving "05-11-2016".
        assertEquals("05-11-2016", shownDate("2016-11-05 18:30:00"));
        assertEquals("November 2016", shownDate("November 2016"));
    }
}
