/*
 * Binds a list of MagazineDetails rows to archive_item views in a RecyclerView, showing name,
 * description and a reformatted upload date. The saved flag picks the row's icon and click action.
 * An unsaved row starts a DownloadPDFAsyncTask and at once opens PDFViewer with the remote URL. A
 * saved row opens PDFViewer with its local file path. The list is kept in the field as passed in,
 * so getItemCount and binding read it as it stands at that moment.
 */
package com.ads.homeaffairstoday.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ads.homeaffairstoday.R;
import com.ads.homeaffairstoday.activity.PDFViewer;
import com.ads.homeaffairstoday.async.DownloadPDFAsyncTask;
import com.ads.homeaffairstoday.model.MagazineDetails;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

// class for adapter for the recyclerview of Archive fragment
public class ArchiveAdapter extends RecyclerView.Adapter<ArchiveAdapter.ViewHolder> {

    Context context;
    private List<MagazineDetails> detailsList;
    /**
     * Shared by all rows; each click on an unsaved row overwrites it with the full link just
     * before use, so it only ever holds the last clicked link.
     */
    private String pdfLink;
    // constructor
    public ArchiveAdapter(Context context, List<MagazineDetails> detailsList) {
        this.context = context;
        this.detailsList = detailsList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false so the layout params come from the RecyclerView, which attaches
        // the view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.archive_item, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // The adapter position indexes detailsList directly, so list order is display order.
        final MagazineDetails details = detailsList.get(i);
        viewHolder.nameTxt.setText(details.getMagazineName());
        viewHolder.descTxt.setText(details.getMagazineDesc());
        try {
            // A stored value in year-month-day form with a time part is shown as day-month-year
            // with no time.
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy");
            Date dDate = inputFormat.parse(details.getUploadDate());
            String uploadDate = outputFormat.format(dDate);
            viewHolder.uploadDateTxt.setText(uploadDate);
        } catch (ParseException e) {
            // If the stored text doesn't match the input pattern, the raw string is shown instead
            // of leaving the field blank.
            e.printStackTrace();
            viewHolder.uploadDateTxt.setText(details.getUploadDate());
        }

        // condition if  PDF has been downloaded already
        if (details.getIsSaved() == 0) {
            // Only flag values 0 and 1 are handled; for any other value the recycled holder keeps
            // the icon and click listener it last had.
            viewHolder.statusIMG.setImageResource(R.mipmap.ic_download);
            viewHolder.archiveItemRL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.v("DOWNLOAD_URL", details.getPDFLink());
                    // BASE_URL is prefixed to the relative link stored for the row.
                    pdfLink = context.getString(R.string.BASE_URL) + details.getPDFLink();
                    // Arguments follow DownloadPDFAsyncTask's order: URL, id as a string,
                    // description. The task later writes into PDFViewer's static views, so the
                    // viewer started below must be showing when it reports.
                    new DownloadPDFAsyncTask(context).execute(pdfLink, details.getMagazineID() + "", details.getMagazineDesc());
                    Intent intent = new Intent(context, PDFViewer.class);
                    // STATUS "0" goes with URL and MAGAZINE_ID; the saved branch sends "1" with
                    // PDF_DIR_PATH instead.
                    intent.putExtra("STATUS", "0");
                    intent.putExtra("URL", pdfLink);
                    intent.putExtra("MAGAZINE_ID", details.getMagazineID() + "");
                    intent.putExtra("PDF_DESC", details.getMagazineDesc());
                    // Needed because context need not be an Activity, and starting an activity
                    // from a non-Activity context requires a new task flag.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // launch activity to view archived magazine
                    context.startActivity(intent);
                }
            });
        } else if (details.getIsSaved() == 1) {
            viewHolder.statusIMG.setImageResource(R.mipmap.ic_success);
            viewHolder.archiveItemRL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, PDFViewer.class);
                    intent.putExtra("STATUS", "1");
                    // The locally stored path is passed, so opening a saved row starts no
                    // download.
                    intent.putExtra("PDF_DIR_PATH", details.getFilePath());
                    intent.putExtra("PDF_DESC", details.getMagazineDesc());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return detailsList.size();
    }

    /**
     * Looks up the row's child views once per inflated layout so binding does not search the view
     * tree again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView nameTxt, descTxt, uploadDateTxt;
        public ImageView statusIMG;
        public RelativeLayout archiveItemRL;

        public ViewHolder(View view) {
            super(view);
            archiveItemRL = (RelativeLayout) view.findViewById(R.id.archive_item);
            nameTxt = (TextView) view.findViewById(R.id.name_txt);
            descTxt = (TextView) view.findViewById(R.id.desc_txt);
            uploadDateTxt = (TextView) view.findViewById(R.id.upload_date_txt);
            statusIMG = (ImageView) view.findViewById(R.id.status_img_btn);
        }
    }
}
