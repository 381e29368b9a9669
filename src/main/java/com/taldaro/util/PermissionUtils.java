/*
 * Checks runtime permissions and holds a small record that pairs a permission with its request
 * code and grant result.
 */
package com.taldaro.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionUtils {

  public static final int TIMEOUT_LONG = 6000;
  public static final int TIMEOUT_MEDIUM = 5000;
  public static final int TIMEOUT_SHORT = 4000;

  public static final String RECORD_AUDIO_PERMISSION = Manifest.permission.RECORD_AUDIO;
  public static final String WRITE_STORAGE_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;
  public static final String FINE_LOCATION_PERMISSION = Manifest.permission.ACCESS_FINE_LOCATION;

  public static boolean hasPermission(Context context, String permission) {
    // Below API 23 permissions are granted at install, so the check returns true there.
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
        androidx.core.content.ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
  }

  public static class PermissionRequest {

    /**
     * Starts at -1, the value of PackageManager.PERMISSION_DENIED, until a result is passed
     * through the three-argument constructor.
     */
    public int grantResult = -1;
    public int requestCode;
    public String permission;

    public PermissionRequest(String permission, int requestCode) {
      this.requestCode = requestCode;
      this.permission = permission;
    }

    public PermissionRequest(String permission, int requestCode, int grantResult) {
      this.requestCode = requestCode;
      this.permission = permission;
      this.grantResult = grantResult;
    }
  }
}
