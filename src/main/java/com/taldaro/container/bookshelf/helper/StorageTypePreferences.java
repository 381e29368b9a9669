/*
 * Reads the boolean default preference "use_external_storage" and maps it to a storage type: 1
 * when true, 0 when false or unset.
 */
package com.taldaro.container.bookshelf.helper;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Bookshelf specified store device-specific settings
 */
public class StorageTypePreferences {
    public static int getStorageType(Context context) {
        boolean isExternalStorage = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("use_external_storage", false);
        return isExternalStorage ? 1 : 0;
    }
}
