/*
 * A URL span for note text that, when tapped, shows a dialog titled with the trimmed URL and
 * offering Open and Edit; Open hands the URL to IntentUtils, and Edit only closes the dialog.
 */
package com.taldaro.viewer.note;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.style.URLSpan;
import android.view.View;

import com.taldaro.util.IntentUtils;

public class NoteLinkSpan extends URLSpan {
    private final String[] options = new String[]{"Open", "Edit"};
    private String url;

    public NoteLinkSpan(String url) {
        super(url);
        // The trimmed copy is used for the dialog and for opening; the base span receives the
        // untrimmed string.
        this.url = url.trim();
    }

    private void handleOption(View view, DialogInterface menu, int i) {
        // Index 0 is Open; any other choice only dismisses the dialog.
        if (i == 0) {
            IntentUtils.openUrl(view.getContext(), url, true);
        }
        menu.dismiss();
    }

    @Override
    public void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setTitle(url);
        builder.setItems(options, (dialog, which) -> handleOption(view, dialog, which));
        builder.show();
    }
}
