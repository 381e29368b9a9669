/*
 * Checks the device clock against a server and records a valid time. validTime takes the current
 * UTC time string, shows a spinner, and starts both a DialogTimer and a CheckTime task. The task
 * sends the time to the time check URL, reads a JSON answer and reports through
 * OnCheckTimeListener. A correct answer stores the time and a wrong one shows a toast. A failed
 * check, a timer expiry or no network falls back to storeValidTime, which writes only under the
 * conditions in setValidTime.
 */
package com.taldaro.container.rest.request;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.taldaro.container.util.AppConfig;
import com.taldaro.container.util.DialogTimer;
import com.taldaro.eplis.R;
import com.taldaro.viewer.view.LoadingDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

import network.NetworkInfo;
import app.util.StreamUtils;

public class CheckTime extends AsyncTask<Void, Void, Void> {

    private final String mUTCTime;

    private boolean mResult = false;
    private boolean mTimeout = false;
    private boolean mFailed = false;

    private OnCheckTimeListener mListener;

    public CheckTime(final String UTCTime, OnCheckTimeListener listener) {
        mUTCTime = UTCTime;
        mListener = listener;
    }

    public void setListener(OnCheckTimeListener listener) {
        mListener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        String content;
        try {
            // The UTC string is appended as is to the time check URL.
            URL url = new URL(String.format("%s%s", AppConfig.TIME_CHECK_URL, mUTCTime));
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            HttpURLConnection.setFollowRedirects(true);
            urlConnection.setConnectTimeout(5000);
            urlConnection.setReadTimeout(5000);
            urlConnection.setInstanceFollowRedirects(true);
            urlConnection.connect();
            InputStream in = urlConnection.getInputStream();
            // A missing header or a null body marks the check failed, but the body is still parsed
            // below.
            String ifServer = urlConnection.getHeaderField("ifserver");
            content = StreamUtils.readStreamString(in);
            if (content == null || !"idolebook".equalsIgnoreCase(ifServer)) {
                mFailed = true;
            }
            // isValidTime returns false for empty text, invalid JSON or a missing utime field; for
            // example, {"utime":true} gives true.
            mResult = isValidTime(content);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (SocketTimeoutException | UnknownHostException e) {
            // A timeout means no listener call, so nothing here cancels the DialogTimer started in
            // validTime.
            mTimeout = true;
        } catch (IOException e) {
            mResult = false;
        }

        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (!isCancelled()) {
            handleResult();
        }
    }

    private void handleResult() {
        // A missing listener or a timeout means no callback, and mFailed takes precedence over
        // mResult.
        if (mListener != null && !mTimeout) {
            if (mFailed) {
                mListener.onFailed();
            } else {
                mListener.onCheckTime(mResult);
            }
        }
    }

    private boolean isValidTime(final String jsonStr) {
        boolean result = false;
        if (!TextUtils.isEmpty(jsonStr)) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(jsonStr);
                result = jsonObject.getBoolean("utime");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    static void storeValidTime(Context context, String utcTime) {
         setValidTime(context, utcTime);
    }

    private static void setValidTime(Context context, String utcTime) {
        // Writes only when a valid time is already stored (not -1) and AppConfig reports it is not
        // valid now; otherwise the stored value is left alone.
        if (AppConfig.getValidTime(context) != -1L && !AppConfig.isValidNow(context)) {
            AppConfig.setValidTime(context, AppConfig.parseIsoDate(utcTime));
        }
    }

    public static void validTime(final Context context) {
        final String utcTime = AppConfig.nowIsoUtc();
        if (NetworkInfo.isNetworkAvailable(context)) {
            final LoadingDialog spinner = new LoadingDialog(context);
            final DialogTimer.FinishFlag flag = new DialogTimer.FinishFlag();
            final DialogTimer timer = new DialogTimer(spinner, flag);
            // Created with no listener; the listener is set below before execute, because
            // handleResult drops results while it is null.
            final CheckTime time = new CheckTime(utcTime, null);
            // If the timer fires first, the task is cancelled so that onPostExecute reports
            // nothing, and the fallback store runs instead.
            timer.start(() -> {
                if (time != null) {
                    time.cancel(true);
                }

                CheckTime.storeValidTime(context, utcTime);
            });
            spinner.show();
            time.setListener(new OnCheckTimeListener() {
                @Override
                public void onCheckTime(boolean isCorrect) {
                    timer.cancel();
                    if (null != spinner && spinner.isShowing()) {
                        spinner.dismiss();
                    }

                    if (isCorrect) {
                        // Stores the UTC string captured before the request, not the time the
                        // answer arrived.
                        AppConfig.setValidTime(context, AppConfig.parseIsoDate(utcTime));
                    } else {
                        Toast.makeText(context, R.string.manipulate_time, Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailed() {
                    timer.cancel();
                    if (null != spinner && spinner.isShowing()) {
                        spinner.dismiss();
                    }

                    CheckTime.storeValidTime(context, utcTime);
                }
            });

            time.execute();
        } else {
            CheckTime.storeValidTime(context, utcTime);
        }
    }


    public interface OnCheckTimeListener {
        void onCheckTime(boolean isCorrect);
        void onFailed();
    }
}
