/*
 * Builds and shows a two-button rating dialog on every call. Nothing about earlier showings is
 * recorded, so callers decide when to ask.
 */
package com.ads.homeaffairstoday.utility;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.ads.homeaffairstoday.R;

/**
 * Asks the reader to rate the app; the rate button opens the app's store page.
 */
public class AppRater {

    public void showRateDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The store app handles the market: scheme. The package name comes from
                        // the context, so the link follows the installed application id.
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName())));
                    }
                })
                .setNegativeButton(R.string.rate_no, null)
                .show();
    }
}
