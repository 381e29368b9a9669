/*
 * Goes through each download entry from DownloadStore, lists the .vpf files in its resource folder
 * and has VideoDrmFiles protect each one, while a loading dialog that cannot be cancelled stays on
 * screen. Calling start shows the dialog and queues the work on the calling thread's looper. The
 * work dismisses the dialog once the loop over all entries finishes.
 */
package com.taldaro.crypto;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.taldaro.StoragePaths;
import com.taldaro.database.DownloadEntry;
import com.taldaro.database.DownloadStore;
import com.taldaro.viewer.view.LoadingDialog;

import java.io.File;

/**
 * Task for protecting the video resources (.vpf) of all downloaded books while a loading dialog is shown.
 *
 */
public class EncryptionTask {

    private final Context context;
    private final LoadingDialog dialog;

    public EncryptionTask(Context context) {
        this.context = context;
        dialog = new LoadingDialog(context);
        dialog.setCancelable(false);
    }

    /**
     * Returns the book folder followed by /resource, or null when StoragePaths gives no folder, so
     * that download is skipped.
     */
    private static String resourceDir(DownloadEntry download) {
        String bookDir = StoragePaths.getBookFilePath(download);
        if (!TextUtils.isEmpty(bookDir)) {
            return String.format("%s/resource", bookDir);
        }
        return null;
    }

    private void encryptResources() {
        for (DownloadEntry download : DownloadStore.getInstance(context).getAllByCreated()) {
            String resDir = resourceDir(download);
            if (!TextUtils.isEmpty(resDir)) {
                File resourceDir = new File(resDir);
                // listFiles returns null when the folder is missing or cannot be read, which the
                // null check below handles.
                File[] videos = resourceDir.listFiles(new ExtensionFilter(".vpf"));
                if (videos != null) {
                    for (File video : videos) {
                        VideoDrmFiles.protect(context, video.getAbsolutePath());
                    }
                }
            }
        }
        dialog.dismiss();
    }

    public void start() {
        dialog.show();
        // Posting instead of calling directly lets the dialog show first. The Handler binds to the
        // current thread's Looper, so start must be called on a thread that has one.
        new Handler().post(this::encryptResources);
    }
}
