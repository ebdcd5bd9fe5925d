package com.artifex.mupdfdemo;

import android.content.Context;
import android.widget.ListView;

/**
 * Stand-in for MuPDF's reader view: a plain list of the adapter's pages.
 */
public class MuPDFReaderView extends ListView {

    public MuPDFReaderView(Context context) {
        super(context);
    }
}
