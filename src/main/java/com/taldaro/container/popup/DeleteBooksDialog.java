/*
 * Builds a cancelable dialog with the delete title and message for a list of download entries. OK
 * passes the context and the list to ThumbnailUtil.generateThumbnails, and Cancel cancels the
 * dialog. The caller must still call create() or show() on this builder.
 */
package com.taldaro.container.popup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.taldaro.database.DownloadEntry;
import com.taldaro.eplis.R;

import java.util.List;

import app.facade.ThumbnailUtil;

public class DeleteBooksDialog extends AlertDialog.Builder {

    public DeleteBooksDialog(Context context, final List<DownloadEntry> bookItems) {
        super(context);

        setCancelable(true);
        setTitle(context.getString(R.string.delete));
        setMessage(context.getString(R.string.delete_books));
        setPositiveButton(
                context.getResources().getString(R.string.okay),
                (d, w) -> confirmDelete(context, bookItems, d, w)
        );
        setNegativeButton(
                context.getResources().getString(R.string.cancel),
                DeleteBooksDialog::onCancel
        );
    }

    /**
     * Takes the list as a raw List, so bookItems from the OK lambda passes through unchanged.
     */
    private static void confirmDelete(Context context, List books, DialogInterface dialog, int which) {
        ThumbnailUtil.generateThumbnails(context, books);
    }

    private static void onCancel(DialogInterface dialog, int which) {
        // cancel, unlike dismiss, also fires any OnCancelListener set on the dialog.
        dialog.cancel();
    }
}
