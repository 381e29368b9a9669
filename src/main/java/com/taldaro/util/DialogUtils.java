/*
 * Builds themed AlertDialog builders that carry a title and one negative button; callers add any
 * content and show the dialog themselves.
 */
package com.taldaro.util;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.taldaro.AppResources;

public class DialogUtils {
  /**
   * The single button only dismisses the dialog, through dismissDialog.
   */
  public static AlertDialog.Builder createDismissDialog(Context context, int titleResId, int buttonTextResId) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context, AppResources.StyleRes.DialogTheme);
    builder.setTitle(titleResId);
    builder.setNegativeButton(buttonTextResId, (dialog, n) -> dismissDialog(dialog, n));
    return builder;
  }

  /**
   * The listener named for OK is attached to the negative button, so it fires from that one
   * button.
   */
  public static AlertDialog.Builder createDialog(Context context, int titleResId, int buttonTextResId,
      DialogInterface.OnClickListener onOkClickListener) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context, AppResources.StyleRes.DialogTheme);
    builder.setTitle(titleResId);
    builder.setNegativeButton(buttonTextResId, onOkClickListener);
    return builder;
  }

  private static void dismissDialog(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
