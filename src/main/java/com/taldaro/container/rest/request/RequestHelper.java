package com.taldaro.container.rest.request;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.taldaro.container.data.Book;
import com.taldaro.container.rest.request.device.DeviceCheckForDownload;
import com.taldaro.container.util.AppConfig;
import com.taldaro.container.util.BookHelper;
import com.taldaro.database.DownloadEntry;
import com.taldaro.database.entity.T_LMS_COMPLETE;
import com.taldaro.database.entity.T_LMS_DURATION;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import account.AccountManager;
import okhttp3.Request;
import okhttp3.Response;

/**
 * What every request to the app's server shares: the device identity, the request builder with
 * the identity headers, the reply check and the bid lists.
 */
public class RequestHelper {

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * The learning info the login returned, or "" when none is stored.
     */
    public static String getLearningInfo(Context context) {
        String learningInfo = AccountManager.getStoredValue(context, AppConfig.LEARNING_INFO_PARAM);
        return learningInfo == null ? "" : learningInfo;
    }

    /**
     * The app's versionName as a number ("1.5" gives 1.5), or 0 when it is missing or not a
     * number.
     */
    public static float getCurrentVersion(Context context) {
        try {
            String versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? 0f : Float.parseFloat(versionName);
        } catch (PackageManager.NameNotFoundException | NumberFormatException e) {
            e.printStackTrace();
            return 0f;
        }
    }

    /**
     * A request builder carrying who is asking: device id and model, member number, platform, app
     * version and learning info, each under its AppConfig name ("" when unknown), and the form
     * content type.
     */
    public static Request.Builder getBuilder(Context context) {
        String deviceId = getDeviceId(context);
        String memberNumber = AccountManager.getMemberNumber(context);
        return new Request.Builder()
                .header(AppConfig.DEVICE_ID_PARAM, deviceId == null ? "" : deviceId)
                .header(AppConfig.DEVICE_MODEL_PARAM, getDeviceModel())
                .header(AppConfig.MEMBER_NO_PARAM, memberNumber == null ? "" : memberNumber)
                .header(AppConfig.PLATFORM_PARAM, AppConfig.PLATFORM_ANDROID)
                .header(AppConfig.APP_VERSION_PARAM, Float.toString(getCurrentVersion(context)))
                .header(AppConfig.LEARNING_INFO_PARAM, getLearningInfo(context))
                .header(AppConfig.CONTENT_TYPE_HEADER, AppConfig.FORM_CONTENT_TYPE);
    }

    /**
     * A reply is valid only when it comes from the app's server, which names itself in the
     * "ifserver" header ("idolebook", in any case), as CheckInternet and CheckTime check it.
     */
    public static boolean isInValidResponse(Response response) {
        return !AppConfig.SERVICE_NAME_PARAM.equalsIgnoreCase(response.header(AppConfig.IF_SERVER_PARAM));
    }

    /**
     * The entries' bids joined with "|", e.g. "10|11|12".
     */
    public static String getBidList(List<DownloadEntry> entries) {
        List<String> bids = new ArrayList<>();
        for (DownloadEntry entry : entries) {
            bids.add(entry.bid);
        }
        return getBidFromStringArray(bids);
    }

    public static String getBidFromStringArray(List<String> bids) {
        return TextUtils.join("|", bids);
    }

    /**
     * Adds the parameters the contents lists share: the kept class codes, joined with "|", as
     * "classcd", the way the category list sends them. Without class codes the URL is unchanged.
     */
    public static String setAdditionalParameter(Context context, String url) {
        if (BookHelper.hasRegisteredDevice(context)) {
            return String.format("%s&classcd=%s", url, Uri.encode(BookHelper.getDeviceIdList(context)));
        }
        return url;
    }

    /**
     * The sale type sent to the device check: that of the first book whose type needs the check,
     * or "" when none does.
     */
    public static String getSaleType(List<Book> books) {
        for (Book book : books) {
            if (DeviceCheckForDownload.needDeviceCheck(Collections.singletonList(book))) {
                return book.sale_type;
            }
        }
        return "";
    }

    // The two overloads differ in the list type because ArrayList<T_LMS_COMPLETE> and
    // ArrayList<T_LMS_DURATION> erase to the same type.
    public static ArrayList<String> getBids(ArrayList<T_LMS_COMPLETE> items) {
        ArrayList<String> bids = new ArrayList<>();
        for (T_LMS_COMPLETE item : items) {
            bids.add(item.bid);
        }
        return bids;
    }

    public static ArrayList<String> getBids(List<T_LMS_DURATION> durations) {
        ArrayList<String> bids = new ArrayList<>();
        for (T_LMS_DURATION duration : durations) {
            bids.add(duration.bid);
        }
        return bids;
    }
}
