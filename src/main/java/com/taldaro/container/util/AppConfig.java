/*
 * Holds the request parameter names, the content type, size and retry constants and the shop
 * service's endpoint URLs. It also keeps two values in the "Preferences" shared preferences file:
 * an availability flag and a validity deadline in milliseconds. isValidNow gets the current time
 * by formatting now as a UTC string with nowIsoUtc and reading it back through parseIsoDate, then
 * compares it with the stored deadline. A deadline written with setValidTime must therefore be on
 * the same scale that parseIsoDate produces.
 */
package com.taldaro.container.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class AppConfig {
    public static final String LEARNING_INFO_PARAM = "learningInfo";
    public static final String MEMBER_NO_PARAM = "m_no";
    public static final String SERVICE_NAME_PARAM = "idolebook";
    public static final String IF_SERVER_PARAM = "ifserver";

    public static final String PLATFORM_PARAM = "platform";
    public static final String APP_VERSION_PARAM = "app_version";
    public static final String DEVICE_ID_PARAM = "device_id";
    public static final String DEVICE_MODEL_PARAM = "device_model";
    public static final String PLATFORM_ANDROID = "android";

    public static final String CONTENT_TYPE_HEADER = "Content-Type";
    public static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded; charset=euckr";

    /**
     * Sizes are decimal, so SIZE_1M is 1,000,000 bytes rather than 1,048,576.
     */
    public static final int SIZE_50K = 50000;
    public static final int SIZE_1M = 1000000;
    public static final int SIZE_50M = 50000000;
    public static final int SIZE_200M = 200000000;

    public static final int RETRY_COUNT = 10;
    public static final int SECONDS_PER_MINUTE = 60;

    /**
     * Read once from the taldaro.base_url system property when the class loads, with the built-in
     * shop address as the fallback.
     */
    public static String BASE_URL = System.getProperty("taldaro.base_url", "https://www.shop.example/");

    /**
     * Each URL below is concatenated once, during class initialization and in declaration order,
     * so reassigning BASE_URL or SHOP_API_URL later does not change URLs already built from them.
     */
    public static String VERSION_CHECK_URL = BASE_URL + "shop/app_if/version_chk.php?type=" + PLATFORM_ANDROID;

    public static String SHOP_API_URL = BASE_URL + "shop/app_if/";
    /**
     * Ends with an open query parameter, so callers append the mode value directly; TIME_CHECK_URL
     * is used the same way with a utime value.
     */
    public static String SEASON_INFO_URL = SHOP_API_URL + "season_info.php?mode=";
    public static String INTERNET_STATUS_URL = SHOP_API_URL + "internet_status.php";
    public static String TIME_CHECK_URL = SHOP_API_URL + "time_check.php?utime=";
    public static String APP_V3_URL = SHOP_API_URL + "appV3/";
    public static String LOGIN_URL = APP_V3_URL + "login.php";
    public static String LOGOUT_URL = APP_V3_URL + "logout.php";
    public static String CONTENTS_LIST_URL = APP_V3_URL + "contents_list.php";
    public static String CATEGORY_LIST_URL = APP_V3_URL + "category_list.php";
    public static String DEVICE_INFO_URL = APP_V3_URL + "device_info.php";
    public static String DOWN_COMPLETE_URL = APP_V3_URL + "down_complete.php";
    public static String LMS_RESPONSE_DATA_URL = APP_V3_URL + "lms_response_data.php";
    public static String LMS_RESPONSE_COMPLETE_URL = APP_V3_URL + "lms_response_complete_data.php";
    public static String CONTENTS_SEARCH_URL = APP_V3_URL + "contents_search.php";
    public static String MEMBER_INFO_URL = APP_V3_URL + "if_memberinfo.php";
    public static String LMS_CLASSCD_URL = APP_V3_URL + "lms_request_classcd.php";
    public static String JOIN_TYPE_URL = BASE_URL + "shop/member/join_type.php";
    /**
     * This URL and FIND_PWD_URL end in "?&", so callers can append name=value pairs without adding
     * a separator.
     */
    public static String FIND_ID_URL = BASE_URL + "shop/member/find_id.php?&";
    public static String FIND_PWD_URL = BASE_URL + "shop/member/find_pwd.php?&";
    public static String LOGIN_OK_VIEW_URL = APP_V3_URL + "login_okview.php";
    public static String APP_DEVICE_URL = APP_V3_URL + "app_device.php";

    public static final String PREFS_NAME = "Preferences";
    private static final String AVAILABLE_KEY = "Available";
    private static final String VALID_TIME_KEY = "Valid_Time";

    /**
     * Reads the pattern yyyy-MM-dd'T'HH:mm:ss.SSS'Z'. The trailing Z is only a literal, so the
     * fields are read in the device's default zone, and that zone's offset at the result is then
     * added. In a zone at UTC+9, for example, the parsed value moves forward by 32,400,000 ms. An
     * empty or null string, or one that fails to parse, yields 0 with no offset added.
     */
    @SuppressLint("SimpleDateFormat")
    public static long parseIsoDate(String isoDate) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        long isoDateMillis = 0;
        try {
            if (!TextUtils.isEmpty(isoDate)) {
                isoDateMillis = simpleDateFormat.parse(isoDate).getTime();

            isoDateMillis += TimeZone.getDefault().getOffset(isoDateMillis); //옵셋 적용

            Date setDate = new Date();
            setDate.setTime(isoDateMillis);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return isoDateMillis;
    }

    /**
     * Formats the current instant in UTC using the pattern that parseIsoDate reads, so the two can
     * be chained as isValidNow does.
     */
    @SuppressLint("SimpleDateFormat")
    public static String nowIsoUtc() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return simpleDateFormat.format(new Date());
    }

    public static void resetState(Context context) {

    }

    /**
     * A null context and a missing key both count as available.
     */
    public static boolean isAvailable(Context context) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            return prefs.getBoolean(AVAILABLE_KEY, true);
        }
        return true;
    }

    /**
     * Returns false only when the yyyy-MM-dd date lies strictly after the current moment. Today's
     * date parses to local midnight, which has already passed, so it gives true, as do earlier
     * dates, an empty string and an unparseable one. The argument must not be null, because its
     * length is read first.
     */
    public static boolean isDateNotFuture(String isoDate) {
        boolean isFutureDate = true;
        if (isoDate.length() > 0) {
            try {
                Date dateExpired = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(isoDate);
                Date dateNow = new Date();
                long diff = dateExpired.getTime() - dateNow.getTime();
                if (diff > 0) {
                    isFutureDate = false;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return isFutureDate;
    }

    /**
     * An unset deadline (-1) gives false; otherwise the result is true while the current time, on
     * parseIsoDate's shifted scale, is at or before the stored value.
     */
    public static boolean isValidNow(Context context) {
        long validTime = getValidTime(context);
        if (validTime != -1) {
            long now = parseIsoDate(nowIsoUtc());
            if(now <= validTime) {
                return true;
            }
        }
        return false;
    }

    public static long getValidTime(Context context) {
        // Unlike isAvailable and setAvailable, this has no null check, so the context is required;
        // -1 means no deadline has been stored.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getLong(VALID_TIME_KEY, -1);
    }

    public static void setAvailable(Context context, boolean available) {
        // A null context silently skips the write; apply makes the new value visible to readers in
        // this process before it reaches disk.
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(AVAILABLE_KEY, available);
            editor.apply();
        }
    }

    public static void setValidTime(Context context, long validTime) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(VALID_TIME_KEY, validTime);
        editor.apply();
    }
}
