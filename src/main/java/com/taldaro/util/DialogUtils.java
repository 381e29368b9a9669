package com.taldaro.util;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.d_2.a_2;

import com.taldaro.AppResources;

public class DialogUtils {
  /**
   * Returns the builder unshown so callers can add to it; its one button only dismisses the
   * dialog.
   */
  public static a_2 createDismissDialog(Context context, int titleResId, int buttonTextResId) {
    a_2 builder = new a_2(context, AppResources.StyleRes.DialogTheme);
    builder.m(titleResId);
    builder.r(buttonTextResId, (dialog, n) -> dismissDialog(dialog, n));
    return builder;
  }

  /**
   * Same as createDismissDialog, but the caller's listener handles the button.
   */
  public static a_2 createDialog(Context context, int titleResId, int buttonTextResId,
      DialogInterface.OnClickListener onOkClickListener) {
    a_2 builder = new a_2(context, AppResources.StyleRes.DialogTheme);
    builder.m(titleResId);
    builder.r(buttonTextResId, onOkClickListener);
    return builder;
  }

  private static void dismissDialog(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
