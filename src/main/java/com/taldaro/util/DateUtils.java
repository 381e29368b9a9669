/*
 * Converts date strings between patterns, compares them with the current time or with each other,
 * and formats durations and timestamps. Parsing goes through parseUtcDate, so every comparison
 * reads its strings as UTC, and a string that fails to parse counts as the moment it was parsed.
 * The comparisons that take no pattern pick one with patternFor, based on the string's length.
 */
package com.taldaro.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

  /**
   * Returns null, after printing the stack trace, when date does not match patternString1.
   */
  public static String reformatDate(String date, String patternString1, String patternString2) {
    DateFormat origin = new SimpleDateFormat(patternString1, Locale.ENGLISH);
    DateFormat target = new SimpleDateFormat(patternString2, Locale.ENGLISH);
    String formatted = null;
    try {
      Date originDate = origin.parse(date);
      formatted = target.format(originDate);
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return formatted;
  }

  /**
   * Starts from the current time, so a null or unparseable dateStr yields "now" instead of
   * throwing.
   */
  public static Date parseUtcDate(String formatString, String dateStr) {
    Date date = new Date();
    try {
      SimpleDateFormat sdf = new SimpleDateFormat(formatString, Locale.US);
      sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
      date = sdf.parse(dateStr);
    } catch (ParseException | NullPointerException e) {
      e.printStackTrace();
    }
    return date;
  }

  /**
   * Exactly 23 characters, the length of the timestamp pattern itself, selects that pattern; any
   * other length, null included, gets the date-only pattern.
   */
  private static String patternFor(String date) {
    return (date != null && date.length() == 23) ?
        "yyyy-MM-dd HH:mm:ss.SSS" : "yyyy-MM-dd";
  }

  public static boolean isPastDate(String date) {
    return isPastDateWithPattern(date, patternFor(date));
  }

  public static boolean isPastDateWithPattern(String date, String pattern) {
    Date checkDate = parseUtcDate(pattern, date);
    return (new Date()).getTime() > checkDate.getTime();
  }

  public static boolean isFutureDate(String date) {
    Date checkDate = parseUtcDate(patternFor(date), date);
    return checkDate.getTime() > (new Date()).getTime();
  }

  /**
   * True when beforeDate is strictly later than afterDate; the pattern comes from beforeDate
   * alone, so both strings must share its form.
   */
  public static boolean isDateAfter(String beforeDate, String afterDate) {
    return isDateAfterWithPattern(beforeDate, afterDate, patternFor(beforeDate));
  }

  public static boolean isDateAfterWithPattern(String beforeDateString, String afterDateString, String pattern) {
    Date beforeDate = parseUtcDate(pattern, beforeDateString);
    Date afterDate = parseUtcDate(pattern, afterDateString);
    return beforeDate.getTime() > afterDate.getTime();
  }

  /**
   * Zero or negative millis gives "00:00". From one hour up the hours are unpadded: 3,725,000 ms
   * is 3725 s, giving "1:02:05"; below an hour, 125,000 ms gives "02:05".
   */
  public static String formatDuration(long millis) {
    long seconds = 0;
    if (millis > 0) {
      seconds = millis / 1000;
    }
    if (seconds >= 3600) {
      long hours = seconds / 3600;
      long minutes = (seconds % 3600) / 60;
      long secs = (seconds % 60);
      return String.format(Locale.ENGLISH, "%d:%02d:%02d", hours, minutes, secs);
    } else {
      long minutes = (seconds % 3600) / 60;
      long secs = (seconds % 60);
      return String.format(Locale.ENGLISH, "%02d:%02d", minutes, secs);
    }
  }

  public static String formatMillis(long millis, String pattern) {
    DateFormat format = new SimpleDateFormat(pattern, Locale.US);
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    return format.format(new Date(millis));
  }

  public static String formatDate(Date date, String pattern) {
    DateFormat format = new SimpleDateFormat(pattern, Locale.US);
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    return format.format(date);
  }

}
