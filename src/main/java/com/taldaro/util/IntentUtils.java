/*
 * Wraps the Android intents the app launches: dialling, opening PDFs, videos and web pages through
 * a chooser, and opening two in-app screens by class name. Local files are shared through a
 * FileProvider on API 24 and later, and as plain file URIs before that.
 */
package com.taldaro.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class IntentUtils {

  /**
   * A null or empty phone does nothing; a number without a "tel:" prefix, checked
   * case-insensitively, gets one.
   */
  public static void dialPhone(Context context, String phone) {
    if (!TextUtils.isEmpty(phone)) {
      Uri uri = phone.toLowerCase(Locale.US).startsWith("tel:") ? Uri.parse(phone)
          : Uri.parse(String.format("tel:%s", phone));
      Intent intent = new Intent(Intent.ACTION_DIAL, uri);
      context.startActivity(Intent.createChooser(intent, "Choose Phone"));
    }
  }

  /**
   * True only when at least one activity matches with MATCH_DEFAULT_ONLY.
   */
  public static boolean hasActivityFor(Context context, Intent intent) {
    PackageManager packageManager = context.getPackageManager();
    List<ResolveInfo> results = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
    return !(results == null || results.size() <= 0);
  }

  public static void openPdf(Context context, String filepath) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    // getUriForFile needs a provider registered under the app id plus ".provider"; the read grant
    // added below lets the chosen viewer open the content URI.
    Uri uri = Build.VERSION.SDK_INT >= 24
        ? FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(filepath))
        : Uri.fromFile(new File(filepath));
    intent.setDataAndType(uri, "application/pdf");
    // setFlags replaces any earlier flags, so it has to come before addFlags.
    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    context.startActivity(Intent.createChooser(intent, "Open PDF"));
  }

  /**
   * Builds a file URI whatever the API level, so it checks for a handler of the PDF type, not for
   * the exact URI that openPdf sends.
   */
  public static boolean isPdfViewerAvailable(Context context, String filepath) {
    PackageManager packageManager = context.getPackageManager();
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setDataAndType(Uri.fromFile(new File(filepath)), "application/pdf");
    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
    List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
    return list.size() > 0;
  }

  public static void openThumbnail(Context context, int pageNo) {
    Intent intent = new Intent(Intent.ACTION_MAIN);
    // The target class is named by a string, so renaming that class breaks this only at run time.
    ComponentName compName = new ComponentName(
        context.getPackageName(),
        "com.taldaro.viewer.thumbnail.ThumbnailActivity");
    intent.setComponent(compName);
    intent.putExtra("page", pageNo);
    context.startActivity(intent);
  }

  public static void openUserGuide(Context context) {
    Intent intent = new Intent(Intent.ACTION_MAIN);
    ComponentName compName = new ComponentName(
        context.getPackageName(),
        "com.taldaro.viewer.activity.UserGuide");
    intent.setComponent(compName);
    context.startActivity(intent);
  }

  public static void openVideo(Context context, String filepath) {
    // The URI given here is replaced by the setDataAndType call below.
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(filepath));
    Uri uri = Build.VERSION.SDK_INT >= 24
        ? FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(filepath))
        : Uri.fromFile(new File(filepath));
    intent.setDataAndType(uri, "video/*");
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    context.startActivity(Intent.createChooser(intent, "Choose Video Player"));
  }

  public static void openWebPage(Context context, String url) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(Uri.parse(url));
    context.startActivity(Intent.createChooser(intent, "Choose Web Browser"));
  }

  public static void openUrl(Context context, String url, boolean force) {
    String target = url.toLowerCase().startsWith("www") ? "http://" + url : url;
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
    if (force && IntentUtils.hasActivityFor(context, intent)) {
      context.startActivity(intent);
    } else {
      context.startActivity(Intent.createChooser(intent, "Choose Web Browser"));
    }
  }
}
