/*
 * Builds an OK/Cancel prompt about syncing. OK posts a BoolValue on the bus before calling the
 * callback, and Cancel only calls the callback. Both buttons end in onConfirm, so the callback
 * learns that the prompt was answered, not which answer was chosen.
 */
package com.taldaro.container.popup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.taldaro.eplis.R;

import app.bookshelf.args.BookshelfArgs;
import app.core.BusProvider;

public class SyncRequestDialog extends AlertDialog.Builder {

    public SyncRequestDialog(Context context, ConfirmCallback callback) {
        super(context);

        setMessage(R.string.request_sync_dialog_message);
        setPositiveButton(R.string.okay,
                (dialog, which) -> onPositive(callback, dialog, which)
        );
        setNegativeButton(R.string.cancel,
                (dialog, which) -> onNegative(callback, dialog, which)
        );
    }

    private static void onPositive(ConfirmCallback callback, DialogInterface dialog, int which) {
        BusProvider.post( new BookshelfArgs.BoolValue() );
        callback.onConfirm();
    }

    private static void onNegative(ConfirmCallback callback, DialogInterface dialog, int which) {
        callback.onConfirm();
    }

    /**
     * Called once for each button press, whichever button was pressed. No cancel listener is set,
     * so closing with the back key does not call it.
     */
    public interface ConfirmCallback {
        void onConfirm();
    }
}
