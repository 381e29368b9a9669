/*
 * Classifies files by extension, looks up MIME types, reads audio length through MediaPlayer and
 * parses "mm:ss.SSS" strings into milliseconds.
 */
package com.taldaro.util;

import android.media.MediaPlayer;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class MediaUtils {

  public static final int WAV_HEADER_SIZE = 44;

  /**
   * Returns 0 for a missing file, a file too small to hold audio, or one MediaPlayer cannot
   * prepare; past the size check, the player is released in finally on every path.
   */
  public static long getAudioDurationMs(String filepath) {
    long duration = 0;
    try {
      File file = new File(filepath);
      if (!file.exists()) {
        return 0;
      }

      // files no larger than a WAV header hold no audio
      if (file.length() <= WAV_HEADER_SIZE) {
        return 0;
      }
      MediaPlayer mediaPlayer = new MediaPlayer();
      try {
        mediaPlayer.setDataSource(filepath);
        mediaPlayer.prepare();
        duration = mediaPlayer.getDuration();
      } catch (IOException e) {
        e.printStackTrace();
      } finally {
        mediaPlayer.release();
      }

    } catch (NullPointerException e) {
      e.printStackTrace();
    }
    return duration;
  }

  /**
   * "Track.MP3" resolves through its lowercased extension "mp3"; null comes back when no extension
   * or no known type is found.
   */
  public static String getMimeType(String url) {
    String type = null;
    String extension = MimeTypeMap.getFileExtensionFromUrl(url);

    if (TextUtils.isEmpty(extension)) {
      // get extension from url
      if (url.lastIndexOf(".") > 0) {
        extension = url.substring(url.lastIndexOf(".") + 1);
      }
    }

    if (extension != null) {
      MimeTypeMap mime = MimeTypeMap.getSingleton();
      type = mime.getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
    }
    return type;
  }

  /**
   * Matching is case-insensitive, so "clip.MP3" counts; null or empty is false, and the image and
   * video checks below work the same way.
   */
  public static boolean isAudioFile(String filepath) {
    if (filepath != null && filepath.length() > 0) {
      String[] extensions = { ".mp3", ".ogg", ".wma", ".wav", ".m4a" };
      for (String extension : extensions) {
        if (filepath.toLowerCase(Locale.US).endsWith(extension)) {
          return true;
        }
      }
    }
    return false;
  }

  public static boolean isImageFile(String filepath) {
    if (filepath != null && filepath.length() > 0) {
      String[] extensions = { ".jpg", ".jpeg", ".png", ".gif" };
      for (String extension : extensions) {
        if (filepath.toLowerCase(Locale.US).endsWith(extension)) {
          return true;
        }
      }
    }
    return false;
  }

  public static boolean isVideoFile(String filepath) {
    if (filepath != null && filepath.length() > 0) {
      String[] extensions = { ".mp4", ".avi", ".3gp", ".ogm", ".mkv" };
      for (String extension : extensions) {
        if (filepath.toLowerCase(Locale.US).endsWith(extension)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Unlike the other checks this one is case-sensitive: "a.ZIP" is false.
   */
  public static boolean isZipFile(String filepath) {
    return filepath != null && filepath.length() > 0 && filepath.endsWith(".zip");
  }

  // parses "mm:ss.SSS" into milliseconds
  public static int parseDurationMs(String duration) {
    int durationMs = 0;
    // Only strings of exactly nine characters are parsed, by fixed positions: "01:30.250" gives
    // 60,000 + 30,000 + 250 = 90,250. Other lengths give 0, and non-digits throw
    // NumberFormatException.
    if (duration != null && duration.length() == 9) {
      durationMs = Integer.parseInt(duration.substring(0, 2)) * 60 * 1000  +
          Integer.parseInt(duration.substring(3, 5)) * 1000 +
          Integer.parseInt(duration.substring(6, 9));
    }
    return durationMs;
  }
}
