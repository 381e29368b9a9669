/*
 * Fetches a JSON list of notices after a connectivity check and shows at most one of them in a
 * dialog. requestAds runs CheckInternet; on success it fetches from the season info URL and hands
 * any non-empty text to showAds. showAds parses and logs the text, then picks the first entry that
 * passes the stored opt-out, the date range and the isShown test. The open dialog is kept in a
 * static field so dismiss can close it, and doNotSeeAds writes the per-id opt-out flag that
 * canSeeAds reads.
 */
package com.taldaro.container.rest.request;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.taldaro.container.data.Ads;
import com.taldaro.container.popup.AdsDialog;
import com.taldaro.container.util.AppConfig;
import com.taldaro.wrapper.HttpRequests;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

import network.NetworkInfo;
import app.util.AdsLogger;

public class CheckAds {

    private static final String PREFERENCES = "AdsPreferences";
    /**
     * Static, so the dialog reference stays held until dismiss clears it.
     */
    private static AdsDialog mAdsDialog;

    static void displayAds(Activity activity, String url, String rawJson) {
        showAds(activity, url, rawJson);
    }

    /**
     * Compares dates only: today is formatted and parsed back to midnight, and both ends of the
     * range are inclusive. So an ad whose start and end dates are both today counts as running. An
     * unparseable date gives false.
     */
    private static boolean isProgressAds(final Ads ads) {
        boolean result = false;
        try {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            Date start = df.parse(ads.startDate);
            Date end = df.parse(ads.endDate);
            Date currentDate = df.parse(df.format(new Date()));
            result = start.getTime() <= currentDate.getTime() && currentDate.getTime() <= end.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns null rather than an empty list when the text is not a valid JSON array, and showAds
     * then displays nothing.
     */
    private static ArrayList<Ads> parseAds(final String rawJson) {
        ArrayList<Ads> adsList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(rawJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                Ads ads = new Ads(jsonArray.getJSONObject(i));
                adsList.add(ads);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            adsList = null;
        }
        return adsList;
    }

    public static void requestAds(Activity activity) {
        // Without a network nothing is requested, and a failed reachability check also shows
        // nothing.
        if (NetworkInfo.isNetworkAvailable(activity)) {
            CheckInternet checkInternet = new CheckInternet();
            checkInternet.setListener(new CheckInternet.OnCheckedInternetListener() {
                @Override
                public void onFailed() {

                }

                @Override
                public void onSuccess() {
                    // The URL is the configured base with "notice" appended.
                    String url = String.format("%snotice", AppConfig.SEASON_INFO_URL);
                    HttpRequests.fetchSimpleString(activity, url, jsonStr -> {
                        if (!TextUtils.isEmpty(jsonStr)) {
                            CheckAds.displayAds(activity, url, jsonStr);
                        }
                    });
                }
            });
            checkInternet.execute();
        }
    }

    private static void showAds(Activity activity, String url, String rawJson) {
        ArrayList<Ads> adsList = parseAds(rawJson);
        // An activity that is finishing can no longer host a dialog, so display is skipped.
        if (adsList != null && activity != null && !activity.isFinishing()) {
            AdsLogger.log(activity, url, rawJson);
            // Only the first ad that is allowed, running and marked as shown is displayed
            for (final Ads ads : adsList) {
                if (canSeeAds(activity, ads.id) && isProgressAds(ads) && ads.isShown) {
                    mAdsDialog = new AdsDialog(activity, ads);
                    mAdsDialog.show();
                    break;
                }

            }
        }
    }

    /**
     * The flag defaults to false, so an id never passed to doNotSeeAds can be shown.
     */
    private static boolean canSeeAds(Context context, final String key) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        boolean doNotSeeAds = preferences.getBoolean(key, false);
        return !doNotSeeAds;
    }

    public static void doNotSeeAds(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, true);
        editor.apply();
    }

    /**
     * Clearing the field after dismissing makes repeated calls do nothing.
     */
    public static void dismiss() {
        if (mAdsDialog != null) {
            mAdsDialog.dismiss();
            mAdsDialog = null;
        }
    }
}
