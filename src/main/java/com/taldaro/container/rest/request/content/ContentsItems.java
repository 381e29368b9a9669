/*
 * Requests content details for a set of download entries and reports them, with a caller-supplied
 * title, to an OnContentsListener. doInBackground records the HTTP status, raw body and a failure
 * flag in fields. onPostExecute always parses the body through notifyResult, then picks the
 * callback from those fields. When the server returns a different number of books than entries
 * were requested, the parsed response is combined with the local entries before it is handed on.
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
import com.taldaro.database.DownloadEntry;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentsItems extends AsyncTask<Void, Void, Void> {

    private final OnContentsListener listener;
    private final String title;
    private final List<DownloadEntry> items;
    private final @SuppressLint("StaticFieldLeak") Context context;
    private String response;
    /**
     * HTTP status of the response. It stays 0 when the request throws, which makes onPostExecute
     * choose onFailed.
     */
    private int code;
    private boolean failed = false;

    public ContentsItems(Context context, String title, List<DownloadEntry> downloadEntries, OnContentsListener listener) {
        this.context = context;
        this.title = title;
        this.items = downloadEntries;
        this.listener = listener;
    }

    private String getUrl(List<DownloadEntry> downloadEntries) {
        // RequestHelper.getBidList builds the bid parameter from all entries, and
        // setAdditionalParameter appends the common parameters.
        String url = String.format("%s?bid=%s", AppConfig.CONTENTS_LIST_URL, RequestHelper.getBidList(downloadEntries));
        return RequestHelper.setAdditionalParameter(context, url);
    }

    private BookDTO.Contents notifyResult(String response) {
        try {
            JSONObject jsonObj = new JSONObject(response);

            BooksResponse booksResponse = BooksResponse.valueOf(jsonObj);
            // A missing value list is replaced by an empty one, so the size comparison below has a
            // list to measure.
            if (booksResponse.value == null) booksResponse.value = new ArrayList<>();

            // An error code of "777" or a count mismatch sends the response through
            // addDownloadedBooks with the local entries, and its return value replaces the parsed
            // response. For example, 3 entries requested and 2 books returned is a mismatch.
            if (booksResponse.errorCode.equals("777") || booksResponse.value.size() != items.size()) {
                booksResponse = booksResponse.addDownloadedBooks(booksResponse.value, items);
            }

            return new BookDTO.Contents(code, booksResponse);

        } catch (NullPointerException | JSONException e) {
            e.printStackTrace();
            return new BookDTO.Contents(-1);
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            OkHttpClient client = RestClientFactory.getHttpClient(RestClientFactory.TimeOutOption.LONG);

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

        BookDTO.Contents result = notifyResult(response);
        if (isCancelled() || failed) {
            // A response flagged as failed with status exactly 200 goes to onError. Any other
            // status, including 0 from a thrown request, goes to onFailed.
            if (code == 200) listener.onError();
            else {
                listener.onFailed();
            }
        } else {
            listener.onSuccess(title, result.response);
        }
    }

    public interface OnContentsListener {
        void onSuccess(String title, BooksResponse booksResponse);

        void onFailed();

        void onError();
    }
}
