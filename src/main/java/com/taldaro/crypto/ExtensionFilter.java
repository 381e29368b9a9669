/*
 * Accepts file names that end in a given extension, compared after lower-casing the name.
 */
package com.taldaro.crypto;

import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Locale;

/**
 * filter for files extension filtering
 */
public class ExtensionFilter implements FilenameFilter {

    private String extension;

    public ExtensionFilter(String extension) {
        this.extension = extension;
    }

    @Override
    public boolean accept(File dir, String filename) {
        // An empty or null extension rejects every name. The extension itself is not lower-cased,
        // so it must be given in lower case, e.g. ".vpf" accepts "CLIP.VPF".
        if (!TextUtils.isEmpty(extension)) {
            return filename.toLowerCase(Locale.US).endsWith(extension);
        } else {
            return false;
        }
    }
}
