/*
 * Builds an alert that shows guide_code_message and has one OK button that dismisses it.
 */
package com.taldaro.container.popup;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.taldaro.eplis.R;

public class GuideCodeDialog extends AlertDialog.Builder {

    @SuppressLint("InflateParams")
    public GuideCodeDialog(Context context) {
        super(context);


        setMessage(R.string.guide_code_message);
        setPositiveButton(R.string.guide_alert_ok, GuideCodeDialog::dismissDialog);


    }

    /**
     * Uses dismiss rather than cancel, so no OnCancelListener fires when OK is pressed.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
