/*
 * Checks device availability for a single sale type and reports the answer to a callback on the UI
 * thread. doInBackground records the outcome in three flags, mResult, mTimeout and mFailed, and
 * handleResult maps them to at most one listener call. The listener is given to the constructor
 * and can be replaced with setListener before the task completes.
 */
package com.taldaro.container.rest.request.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.taldaro.container.rest.client.RestClientFactory;
import com.taldaro.container.rest.request.RequestHelper;
import com.taldaro.container.rest.response.DeviceResponse;
import com.taldaro.container.util.AppConfig;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceCheckForViewer extends AsyncTask<Void, Void, Void> {

    @SuppressLint("StaticFieldLeak")
    private final Context mContext;
    private final String mSaleType;
    private OnCheckedListener mListener;
    /**
     * Stays false unless a parsed response meets every availability condition.
     */
    private boolean mResult = false;
    private boolean mTimeout = false;
    private boolean mFailed = false;

    public DeviceCheckForViewer(Context context, String saleType, OnCheckedListener listener) {
        mContext = context;
        mListener = listener;
        mSaleType = saleType;
    }

    private String getUrl() {
        return AppConfig.DEVICE_INFO_URL +
                "?salestype="+ mSaleType +
                "&devid=" + RequestHelper.getDeviceId(mContext) +
                "&devmn=" + RequestHelper.getDeviceModel();
    }

    private void handleResult() {
        if (mListener == null) {
            return;
        }

        // A timeout or an unknown host ends silently: no listener method runs, so the caller gets
        // no callback in that case.
        if (mTimeout) {
            return;
        }

        if (mFailed) {
            mListener.onFailed();
            return;
        }

        mListener.onAvailabilityChecked(mResult);
    }

    public void setListener(OnCheckedListener listener) {
        mListener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            OkHttpClient client = RestClientFactory.getHttpClient(RestClientFactory.TimeOutOption.SHORT);
            URL url = new URL(getUrl());

            Request request = RequestHelper.getBuilder(mContext).url(url).get().build();
            Response response = client.newCall(request).execute();

            // An invalid response returns early, so the body is never read and mResult stays
            // false.
            if (RequestHelper.isInValidResponse(response)) {
                mFailed = true;
                return null;
            }

            String responseBody = response.body().string();
            try {
                JSONObject object = new JSONObject(responseBody);
                DeviceResponse deviceResponse = DeviceResponse.valueOf(object);
                // HTTP success is not tested here because invalid responses have already returned
                // above. processFl must equal "S" in any case, and resultCode must equal "100".
                boolean result = deviceResponse.processFl.equalsIgnoreCase("S") &&
                        deviceResponse.value != null &&
                        deviceResponse.value.resultCode.equalsIgnoreCase("100");
                // Set on the parsed response object, which is then discarded; only mResult carries
                // the answer out.
                deviceResponse.available = result;

                mResult = result;
            } catch (JSONException e) {
                mFailed = true;
                e.printStackTrace();
            }
        } catch (MalformedURLException e) {
            // A malformed URL sets no flag, so the listener is told false.
            e.printStackTrace();
        } catch (SocketTimeoutException | UnknownHostException e) {
            mTimeout = true;
        } catch (IOException e) {
            // Other I/O errors set neither mFailed nor mTimeout, so the listener receives
            // onAvailabilityChecked(false) instead of onFailed.
            mResult = false;
        }
        return null;
    }

    @Override
    public void onPostExecute(Void params) {
        super.onPostExecute(params);
        // A cancelled task calls no listener method.
        if (!this.isCancelled()) {
            this.handleResult();
        }
    }

    public interface OnCheckedListener {
        void onAvailabilityChecked(boolean result);

        void onFailed();
    }
}
