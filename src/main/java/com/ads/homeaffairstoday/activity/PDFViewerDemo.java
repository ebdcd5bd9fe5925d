/*
 * Subclass of MuPDF's stock reader activity; its onCreate adds nothing of its own.
 */
package com.ads.homeaffairstoday.activity;

import android.os.Bundle;

import com.artifex.mupdfdemo.MuPDFActivity;

public class PDFViewerDemo extends MuPDFActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
