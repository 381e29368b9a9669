/*
 * Builds a yes/no dialog asking whether to finish. Yes posts a FinishEvent on the bus, and both
 * buttons then dismiss the dialog. The dialog ends nothing itself; it only posts the event.
 */
package com.taldaro.container.popup;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.taldaro.eplis.R;

import args.FinishEvent;
import app.core.BusProvider;

public class FinishConfirmDialog extends AlertDialog.Builder {

    public FinishConfirmDialog(Context context) {
        super(context);

        // Title with "no" and "yes" buttons
        setTitle(R.string.yoon_finish_title);

        setNegativeButton(R.string.yoon_finish_no,
                (dialog, which) -> onNoClicked(dialog, which)
        );

        setPositiveButton(R.string.yoon_finish_yes,
                (dialog, which) -> onYesClicked(dialog, which)
        );
    }

    private static void onNoClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void onYesClicked(DialogInterface dialog, int which) {
        // The event is posted before the dialog is dismissed, and the no button skips this step.
        BusProvider.post( new FinishEvent() );
        dialog.dismiss();
    }
}
