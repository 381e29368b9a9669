package app.util;

import android.app.Activity;
import android.util.Log;

/**
 * Writes the notice (ads) replies to the debug log.
 */
public class AdsLogger {

    private static final String TAG = "AdsLogger";

    public static void log(Activity activity, String url, String json) {
        Log.d(TAG, activity.getClass().getSimpleName() + " " + url + " " + json);
    }
}
