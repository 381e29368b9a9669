/*
 * Builds a cancelable update prompt whose OK button either runs the in-app AppUpdater or opens the
 * store listing. With no message, the title string is shown as the body; otherwise it becomes the
 * title above the given message. Which path OK takes depends on the package name and on whether
 * updateVersion is non-zero.
 */
package com.taldaro.container.popup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.taldaro.container.yoon.AppUpdater;
import com.taldaro.eplis.R;
import com.taldaro.util.PermissionUtils;

public class UpdateDialog extends AlertDialog.Builder {

    private final Context context;

    public UpdateDialog(Context context, String message, float updateVersion) {
        super(context);

        this.context = context;

        // A null message leaves the dialog with no title and shows the title text as its body.
        if(message == null) {
            setMessage(R.string.update_dialog_title);
        } else {
            setTitle(R.string.update_dialog_title);
            setMessage(message);
        }
        setCancelable(true);
        setPositiveButton(
                context.getResources().getString(R.string.okay),
                (d, w) -> openUpdate(updateVersion, d, w)
        );
        setNegativeButton(
                context.getResources().getString(R.string.cancel),
                UpdateDialog::dismissDialog
        );
    }

    private void openUpdate(float updateVersion, DialogInterface dialog, int which) {
        // Only one specific package name with a non-zero version reaches AppUpdater; that package
        // with version 0, or any other package, goes to the store intent.
        if("com.yoons.spindle.eplis".equals(context.getPackageName()) && updateVersion != 0.f) {
            // Dedicated package: update through the in-app updater
            if(PermissionUtils.hasPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Without the storage permission nothing runs here, and the button click just
                // closes the dialog.
                new AppUpdater().startUpdate(context, updateVersion);
            }

        } else {
            // General version
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            context.startActivity(Intent.createChooser(intent, "Update..."));
        }
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        // cancel, unlike dismiss, also fires any OnCancelListener set on the dialog.
        dialog.cancel();
    }
}
