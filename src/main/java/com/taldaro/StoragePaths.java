/*
 * Holds the root directories for stored books in static fields and builds per-book file paths from
 * them. initPaths must run first, and BaseApplication.onCreate calls it; until then the roots are
 * null and buildFilePath returns an empty string.
 */
package com.taldaro;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.taldaro.database.DownloadEntry;
import com.taldaro.database.DownloadStore;

import app.util.FileNameUtils;

import java.io.File;
import java.util.Locale;

import device.StorageInfo;

public class StoragePaths {
  public static final int ENVIRONMENT_DEBUG = 100;
  public static final int ENVIRONMENT_RELEASE = 200;
  public static final int STORAGE_CACHE = 1;
  public static final int STORAGE_FILES = 2;
  public static String SHARE_SCREENSHOT_PATH;
  private static String externalCacheRoot;
  private static String externalFilesRoot;
  private static String storageRoot;

  public static String getRootDir(int type) {
    // STORAGE_CACHE selects the SD card root from StorageInfo; any other value, including
    // STORAGE_FILES, selects the external files root.
    return type == STORAGE_CACHE ? storageRoot : externalFilesRoot;
  }

  public static String buildFilePath(int storage, String bid, String xml) {
    // create xml file path with parts joined
    StringBuilder path = new StringBuilder();
    // An empty or null root yields an empty path.
    if (!TextUtils.isEmpty(getRootDir(storage))) {
      path.append(getRootDir(storage));
      // Zip sources, or sources containing idolebook, map to root plus bid: root /r/, bid B1 and
      // xml a.ZIP give /r/B1, since the suffix test is lower-cased.
      if (xml.toLowerCase(Locale.US).endsWith(".zip")
          || xml.contains("idolebook")) {
        path.append(bid);
      } else {
        String prefix = FileNameUtils.getPathPrefix(xml);
        // Otherwise the bid folder is inserted before the prefix from FileNameUtils only when the
        // xml's URI path doesn't already contain the bid, compared case-insensitively.
        if (!Uri.parse(xml).getPath().toLowerCase(Locale.US)
            .contains(bid.toLowerCase(Locale.US))) {
          path.append(bid).append(File.separator);
        }
        path.append(prefix);
      }
    }
    return path.toString();
  }

  public static String getBookFilePathById(Context context, String bid) {
    return getBookFilePath(DownloadStore.getInstance(context).findDownload(bid));
  }

  public static String getBookFilePath(DownloadEntry downloadEntry) {
    return downloadEntry != null
        ? buildFilePath(downloadEntry.storage, downloadEntry.bid, downloadEntry.xml) : null;
  }

  public static String getExternalCacheRoot() {
    return externalCacheRoot;
  }

  public static int getEnvironment(Context context) {
    return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
        ? ENVIRONMENT_DEBUG : ENVIRONMENT_RELEASE;
  }

  /**
   * Initialize paths
   */
  public static void initPaths(Context context) {
    externalCacheRoot = dirRoot(context.getExternalCacheDir());
    externalFilesRoot = dirRoot(context.getExternalFilesDir(null));
    storageRoot = StorageInfo.getSdCardPath(context);

    // Relies on externalCacheRoot ending in a slash, which dirRoot supplies.
    SHARE_SCREENSHOT_PATH = externalCacheRoot + "share_screenshot.jpg";
  }

  private static String dirRoot(File dir) {
    return dir != null ? dir + "/" : null;
  }

  public static void updateRootDir(Context context, int storageType) {
    // Only STORAGE_CACHE and 0 refresh a root; any other value, STORAGE_FILES among them, changes
    // nothing.
    switch (storageType) {
      case STORAGE_CACHE:
        storageRoot = StorageInfo.getSdCardPath(context);
        break;
      case 0:
        externalFilesRoot = dirRoot(context.getExternalFilesDir(null));
        break;
    }
  }
}
