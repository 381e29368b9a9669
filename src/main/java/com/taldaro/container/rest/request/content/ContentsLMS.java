/*
 * Fetches content details for a list of bid strings and passes the parsed BooksResponse to its own
 * OnContentsListener. It uses the same field hand-off as the other content tasks. doInBackground
 * stores status, body and a failure flag, and onPostExecute parses the body and picks onSuccess,
 * onError or onFailed. It uses the COMMON timeout, takes no title and does not check the result
 * against the requested bids.
 */
package com.taldaro.container.rest.request.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.taldaro.container.rest.client.RestClientFactory;
import com.taldaro.container.rest.dto.BookDTO;
import com.taldaro.container.rest.request.RequestHelper;
import com.taldaro.container.rest.response.BooksResponse;
import com.taldaro.container.util.AppConfig;

import java.io.IOException;
import java.net.URL;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentsLMS extends AsyncTask<Void, Void, Void> {

    private final OnContentsListener listener;
    private final List<String> items;
    private final @SuppressLint("StaticFieldLeak") Context context;
    private String response;
    private int code;
    /**
     * Set both for a rejected response and for an IOException, so a thrown request is never
     * reported as success.
     */
    private boolean failed = false;

    public ContentsLMS(Context context, List<String> downloadEntries, OnContentsListener listener) {
        this.context = context;
        this.items = downloadEntries;
        this.listener = listener;
    }

    private String getUrl(List<String> bids) {
        // RequestHelper.getBidFromStringArray joins the bids into a single bid parameter.
        String url = String.format("%s?bid=%s", AppConfig.CONTENTS_LIST_URL, RequestHelper.getBidFromStringArray(bids));
        return RequestHelper.setAdditionalParameter(context, url);
    }

    private BookDTO.ContentsLMS notifyResult(String response) {
        try {
            JSONObject jsonObj = new JSONObject(response);
            // A body that is not valid JSON falls to the catch and yields a ContentsLMS with code
            // -1.
            return new BookDTO.ContentsLMS(code, BooksResponse.valueOf(jsonObj));

        } catch (NullPointerException | JSONException e) {
            e.printStackTrace();
            return new BookDTO.ContentsLMS(-1);
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            OkHttpClient client = RestClientFactory.getHttpClient(RestClientFactory.TimeOutOption.COMMON);

            Request request = RequestHelper.getBuilder(context)
                    .url(new URL(getUrl(items)))
                    .get()
                    .build();

            Response response = client.newCall(request).execute();
            if (RequestHelper.isInValidResponse(response)) failed = true;
            code = response.code();
            this.response = response.body().string();

        } catch (IOException e) {
            e.printStackTrace();
            failed = true;
        }
        return null;
    }

    @Override
    public void onPostExecute(Void unused) {
        super.onPostExecute(unused);
        // The body is parsed before the status checks, even on failure paths where the result is
        // then ignored.
        BookDTO.ContentsLMS result = notifyResult(response);
        if (isCancelled() || failed) {
            // A flagged response with status 200 is reported as onError. Anything else, including
            // status 0 after an IOException, is reported as onFailed.
            if (code == 200) listener.onError();
            else {
                listener.onFailed();
            }
        } else {
            listener.onSuccess(result.response);
        }
    }

    public interface OnContentsListener {
        void onSuccess(BooksResponse booksResponse);

        void onFailed();

        void onError();
    }
}
