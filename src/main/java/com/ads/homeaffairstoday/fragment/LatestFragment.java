/*
 * Shows the newest stored magazine. Once the activity exists, it reads the highest magazine_id row
 * from Database. When that row is marked saved and has a non-empty file path, it shows the
 * description and renders the file with MuPDF inside the pdf_viewer layout. A floating button
 * shares a fixed text through the system chooser. The view references are static, so they are
 * shared by every instance and hold the views found by whichever instance last ran
 * onActivityCreated.
 */
package com.ads.homeaffairstoday.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ads.homeaffairstoday.R;
import com.ads.homeaffairstoday.db.Database;
import com.ads.homeaffairstoday.model.MagazineDetails;
import com.artifex.mupdfdemo.MuPDFCore;
import com.artifex.mupdfdemo.MuPDFPageAdapter;
import com.artifex.mupdfdemo.MuPDFReaderView;

public class LatestFragment extends Fragment {

    public static ProgressBar progressBar;
    public static TextView progressTxt;
    public static RelativeLayout pdfViewRL;
    public int currentPageIndex = 1;
    public static TextView descTxt;
    public static TextView pageIndexTV;
    private Database database;
    private FloatingActionButton shareFAB;

    public LatestFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("onCreate", "onCreate()");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_latest, container, false);
        Log.v("onCreateView", "onCreateView()");
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.v("onActivityCreated", "onActivityCreated()");

        // Views are looked up through the activity rather than through rootView, so these ids must
        // be reachable from the activity's view hierarchy at this point in the lifecycle.
        database = new Database(getActivity());
        pdfViewRL = (RelativeLayout) getActivity().findViewById(R.id.pdf_viewer);
        progressBar = (ProgressBar) getActivity().findViewById(R.id.latest_PB);
        progressTxt = (TextView) getActivity().findViewById(R.id.progress_txt);
        descTxt = (TextView) getActivity().findViewById(R.id.pdf_desc_txt);
        pageIndexTV = (TextView) getActivity().findViewById(R.id.page_index_txt);

        shareFAB = (FloatingActionButton) getActivity().findViewById(R.id.fab_share);

        // The share text comes from the SHARE string resource, and the chooser title comes from
        // send_to.
        shareFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Create the text message with a string
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.SHARE));
                startActivity(Intent.createChooser(sendIntent,getResources().getText(R.string.send_to)));
            }
        });

        MagazineDetails magazineDetails = database.getLatestMagazine();

        // getLatestMagazine() returns null when no magazine is stored yet
        if (magazineDetails != null && magazineDetails.getIsSaved() == 1) {
            String dirPath = magazineDetails.getFilePath();

            Log.v("FILE_PATH", "" + dirPath);

            // A null or empty path means no local file has been recorded, so the viewer stays
            // hidden.
            if (dirPath != null && dirPath.length() > 0) {
                try {
                    // An exception thrown before setVisibility leaves the viewer hidden. One
                    // thrown from displayPDF leaves the layout visible but with no reader view
                    // added, since the catch below only prints the error.
                    if (magazineDetails.getMagazineDesc().length() > 0) {
                        descTxt.setText(magazineDetails.getMagazineDesc());
                    } else {
                        descTxt.setText(getString(R.string.no_desc));
                    }
                    pdfViewRL.setVisibility(View.VISIBLE);
                    displayPDF(magazineDetails.getFilePath());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Opens the file at the given path with MuPDFCore, wraps it in a page adapter for a
     * MuPDFReaderView, and adds that view to pdfViewRL at full width with content height. The
     * layout is not cleared first, so each call adds another reader view.
     */
    private void displayPDF(String dirPath) throws Exception {
        MuPDFCore core = new MuPDFCore(getActivity(), dirPath);
        MuPDFReaderView mDocView = new MuPDFReaderView(getActivity());
        mDocView.setAdapter(new MuPDFPageAdapter(getActivity(), null, core));
        pdfViewRL.addView(mDocView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.v("ON_ATTACH", "ATTACHED");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.v("ON_DETACH", "DETACHED");
    }

}
