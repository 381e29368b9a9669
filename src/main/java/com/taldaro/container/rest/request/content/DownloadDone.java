/*
 * Tells the server that a downloaded item is complete, using a fire-and-forget GET on a background
 * thread with the SHORT timeout. The URL carries the device id and bid. It adds the purchase type
 * recorded in PurchaseDb when one exists, and the access code when the entry came from the code
 * generator. The reply is discarded and failures are only logged, so no listener or result is
 * produced.
 */
package com.taldaro.container.rest.request.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.taldaro.container.rest.client.RestClientFactory;
import com.taldaro.container.rest.request.RequestHelper;
import com.taldaro.container.util.AppConfig;
import com.taldaro.database.DownloadEntry;
import com.taldaro.database.PurchaseDb;

import java.io.IOException;
import java.net.URL;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class DownloadDone extends AsyncTask<Void, Void, Void> {

    private final @SuppressLint("StaticFieldLeak") Context mContext;
    private final DownloadEntry mItem;

    public DownloadDone(Context context, DownloadEntry item) {
        mContext = context;
        mItem = item;
    }

    private String getURL() {
        Uri.Builder builder = Uri.parse(AppConfig.DOWN_COMPLETE_URL).buildUpon();
        // This database lookup runs on the background thread, because getURL is only called from
        // doInBackground.
        String salesType = PurchaseDb.getInstance(mContext).getPurchaseType(mItem.bid);

        // Uri.Builder encodes each query value, so the bid, sales type and access code need no
        // manual escaping.
        builder.appendQueryParameter("devid", RequestHelper.getDeviceId(mContext))
                .appendQueryParameter("bid", mItem.bid);

        if (!TextUtils.isEmpty(salesType))
            builder.appendQueryParameter("salestype", salesType);

        if (mItem.fromCodeGenerator) {
            builder.appendQueryParameter("ccode", mItem.accessCode);
        }
        return builder.toString();
    }

    @Override
    protected Void doInBackground(Void... unused) {
        try {
            OkHttpClient client = RestClientFactory.getHttpClient(RestClientFactory.TimeOutOption.SHORT);

            Request request = RequestHelper.getBuilder(mContext)
                    .url(new URL(getURL()))
                    .get()
                    .build();

            // The response is closed at once to release the connection, since nothing is read from
            // it.
            client.newCall(request).execute().close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
