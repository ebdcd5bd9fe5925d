package com.artifex.mupdfdemo;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for MuPDF's viewer activity: opens the PDF file named by the intent's data and shows
 * its pages in a MuPDFReaderView, or a plain line when it can't.
 */
public class MuPDFActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        try {
            MuPDFCore core = new MuPDFCore(this, uri.getPath());
            MuPDFReaderView reader = new MuPDFReaderView(this);
            reader.setAdapter(new MuPDFPageAdapter(this, null, core));
            setContentView(reader);
        } catch (Exception e) {
            TextView message = new TextView(this);
            message.setText("Cannot open document");
            setContentView(message);
        }
    }
}
