/*
 * Background reachability check. doInBackground opens a connection to the configured status URL
 * with 5-second connect and read limits and checks a response header. onPostExecute then reports
 * the outcome through the listener on the main thread, so setListener must be called before
 * execute.
 */
package com.taldaro.container.rest.request;

import android.os.AsyncTask;

import com.taldaro.container.util.AppConfig;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class CheckInternet extends AsyncTask<Void, Void, Void> {

    private boolean mTimeout = false;
    private boolean mFailed = false;

    private OnCheckedInternetListener mListener;

    public void setListener(OnCheckedInternetListener listener) {
        mListener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(AppConfig.INTERNET_STATUS_URL);
            urlConnection = (HttpURLConnection) url.openConnection();
            // Sets the process-wide default for HttpURLConnection as well as this instance's own
            // setting.
            HttpURLConnection.setFollowRedirects(true);
            urlConnection.setConnectTimeout(5000);
            urlConnection.setReadTimeout(5000);
            urlConnection.setInstanceFollowRedirects(true);
            urlConnection.connect();
            // The expected server identifies itself through this header
            String ifServer = urlConnection.getHeaderField("ifserver");
            // A missing header gives null, which fails this comparison and so fails the check.
            if (!"idolebook".equalsIgnoreCase(ifServer)) {
                mFailed = true;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            // Any I/O error sets this flag, not only a timeout.
            mTimeout = true;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        super.onPostExecute(result);
        // A cancelled task reports nothing; a timeout and a wrong header both lead to onFailed.
        if (!isCancelled()) {
            if (mTimeout) {
                mListener.onFailed();
            } else if (mFailed) {
                mListener.onFailed();
            } else {
                mListener.onSuccess();
            }
        }
    }

    public interface OnCheckedInternetListener {
        void onFailed();

        void onSuccess();
    }
}
