/*
 * Shows a downloaded magazine PDF with MuPDF, or offers a retry to download it. The STATUS extra
 * picks the mode. With "0" it stores the URL, magazine ID and description for
 * DownloadPDFAsyncTask. With "1" it gets a local file path and description, hides the progress
 * views and renders the file. The retry button starts the download with the stored values when the
 * device is online. The views are kept in public static fields, so each new instance replaces
 * them.
 */
package com.ads.homeaffairstoday.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ads.homeaffairstoday.R;
import com.ads.homeaffairstoday.async.DownloadPDFAsyncTask;
import com.ads.homeaffairstoday.connection.ConnectionDetector;
import com.ads.homeaffairstoday.utility.CustomAlertDialog;
import com.artifex.mupdfdemo.MuPDFCore;
import com.artifex.mupdfdemo.MuPDFPageAdapter;
import com.artifex.mupdfdemo.MuPDFReaderView;

public class PDFViewer extends AppCompatActivity {
    public static ProgressBar progressBar;
    public static TextView progressTxt, descTxt;
    public static CardView descCard;
    public static RelativeLayout pdfViewerRL;

    public static ImageView retryImg;
    private ConnectionDetector detector;

    private String pdfURL, magazineID, pdfDesc;
    public Integer pageNumber = 1;
    String pdfName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_viewer);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pdfViewerRL = (RelativeLayout) findViewById(R.id.pdf_viewer);
        detector = new ConnectionDetector(getApplicationContext());

        initViews();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            Intent intent = getIntent();
            String status = intent.getStringExtra("STATUS");

            // STATUS "0" only records the download inputs; nothing is shown until the retry button
            // starts a download.
            if (status.equals("0")) {
                pdfURL = intent.getStringExtra("URL");
                magazineID = intent.getStringExtra("MAGAZINE_ID");
                pdfDesc = intent.getStringExtra("PDF_DESC");

                Log.v("MAGAZINE_ID", magazineID);
            } else if (status.equals("1")) { //After download status is 1. PDF file ready to be viewed.

                // STATUS "1" means the file is already on disk at PDF_DIR_PATH.
                String pdfPath = intent.getStringExtra("PDF_DIR_PATH");
                String pdfDesc = intent.getStringExtra("PDF_DESC");

                progressBar.setVisibility(View.GONE);
                progressTxt.setVisibility(View.GONE);

                // An empty description is replaced by the no_desc string.
                if (pdfDesc.length() > 0) {
                    descTxt.setText(pdfDesc);
                } else {
                    descTxt.setText(getString(R.string.no_desc));
                }

                descCard.setVisibility(View.VISIBLE);

                // If displayPDF throws, the exception is caught and printed, and the container
                // stays visible but empty, because its views were removed first.
                try {
                    pdfViewerRL.setVisibility(View.VISIBLE);
                    displayPDF(pdfPath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        retryImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (detector.isConnectingToInternet()) {
                    retryImg.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    progressTxt.setVisibility(View.VISIBLE);

                    // The arguments go in the order URL, magazine ID, description.
                    new DownloadPDFAsyncTask(PDFViewer.this).execute(pdfURL, magazineID, pdfDesc);
                } else {
                    CustomAlertDialog.showDialog(PDFViewer.this, getString(R.string.con_warning));
                    progressBar.setVisibility(View.GONE);
                    progressTxt.setVisibility(View.GONE);
                    retryImg.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void displayPDF(String pdfPath) throws Exception {
        // Clears any earlier reader, so a repeated call replaces the view instead of stacking
        // another one.
        pdfViewerRL.removeAllViews();

        // Opens the file at pdfPath; failures propagate through the method's throws clause to the
        // catch in onCreate.
        MuPDFCore muPDFCore = new MuPDFCore(PDFViewer.this, pdfPath);

        MuPDFReaderView mDocView = new MuPDFReaderView(PDFViewer.this);
        // The adapter turns the pages of muPDFCore into views for the reader; its second argument
        // is left null.
        mDocView.setAdapter(new MuPDFPageAdapter(PDFViewer.this, null, muPDFCore));

        pdfViewerRL.addView(mDocView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    private void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressTxt = (TextView) findViewById(R.id.progress_txt);

        descCard = (CardView) findViewById(R.id.desc_card);
        descTxt = (TextView) findViewById(R.id.pdf_desc_txt);

        retryImg = (ImageView) findViewById(R.id.retry_img);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: // previous state
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
