/*
 * Shows a modal dialog built from the custom_dialog layout, with the given text in text_status and
 * an OK button that closes it.
 */
package com.ads.homeaffairstoday.utility;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ads.homeaffairstoday.R;

public class CustomAlertDialog {
    /**
     * Static and shared across calls, so each showDialog call rebinds these to the newest dialog's
     * views.
     */
    private static TextView statusMsg;
    private static AppCompatButton okBtn;

    public static void showDialog(Context context, String status) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.custom_dialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        // The back key and outside taps don't dismiss the dialog, so the OK button is the only way
        // to close it.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setView(view);
        final AlertDialog alert = alertDialogBuilder.create();

        statusMsg = (TextView) view.findViewById(R.id.text_status);
        statusMsg.setText(status);

        okBtn = (AppCompatButton) view.findViewById(R.id.prompt_ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.cancel();
            }
        });

        alert.show();
    }
}
