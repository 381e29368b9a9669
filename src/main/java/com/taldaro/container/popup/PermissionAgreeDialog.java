/*
 * Shows a non-cancelable permission notice whose agree button records consent in shared
 * preferences and closes the dialog. isAgreed reads the same flag, so callers can skip the dialog
 * once it has been accepted. For one specific package name, agreeing also posts a request for
 * WRITE_EXTERNAL_STORAGE on the bus if that permission is not yet held.
 */
package com.taldaro.container.popup;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;

import com.taldaro.eplis.R;
import com.taldaro.util.PermissionUtils;

import app.bookshelf.args.BookshelfArgs;
import app.core.BusProvider;

public class PermissionAgreeDialog extends Dialog {

    public PermissionAgreeDialog(@NonNull Context context) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_permission_agree);

        // Neither the back key nor an outside tap can close it, so the agree button is the only
        // way out.
        setCancelable(false);

        findViewById(R.id.permission_agree).setOnClickListener(
                view -> onAgreeClicked(context, view));
    }

	private static final String PREFS_NAME = "PERMISSION_AGREE";
	private static final String KEY_AGREED = "permission_agreed";

	/**
	 * Returns false until saveAgreement has run once for this app's data.
	 */
	public static boolean isAgreed(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
				.getBoolean(KEY_AGREED, false);
	}

	private void onAgreeClicked(Context context, View unused) {
		// Consent is saved through the clicked view's context, while the package and permission
		// check below uses the constructor's context.
		saveAgreement(unused.getContext());

		if("com.yoons.spindle.eplis".equals(context.getPackageName()) &&
				!PermissionUtils.hasPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
		    // request WRITE_EXTERNAL_STORAGE
            BusProvider.post( new BookshelfArgs.StringIntPair(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, 4000) );

        }

		dismiss();
    }

	public void saveAgreement(Context context) {
		// apply writes to disk in the background, but the in-memory value is visible to isAgreed
		// right away.
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
				.edit().putBoolean(KEY_AGREED, true).apply();
	}

}
