/*
 * Presets an AlertDialog.Builder with a fixed message and a positive button that has no listener,
 * so pressing the button just closes the dialog.
 */
package app.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.taldaro.viewer.ViewerResources;

public class MessageDialogBuilder extends AlertDialog.Builder {

    public MessageDialogBuilder(Context context) {
        super(context);
        setMessage(ViewerResources.Strings.dialog_message);
        setPositiveButton(ViewerResources.Strings.dialog_positive_button, null);
    }
}
