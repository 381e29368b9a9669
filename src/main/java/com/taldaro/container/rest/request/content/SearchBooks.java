/*
 * Searches books by keyword with a form-encoded POST to the search URL and returns the matching
 * list to an OnSearchListener. doInBackground stores status, body and a failure flag.
 * onPostExecute parses the body only when the task was not cancelled, the response was not
 * rejected and the status was 200. A parse error yields an empty list rather than a failure
 * callback.
 */
package com.taldaro.container.rest.request.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.taldaro.container.data.Book;
import com.taldaro.container.rest.client.RestClientFactory;
import com.taldaro.container.rest.request.RequestHelper;
import com.taldaro.container.rest.response.BooksResponse;
import com.taldaro.container.util.AppConfig;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchBooks extends AsyncTask<Void, Void, Void> {

    private final OnSearchListener listener;
    private final String keyword;
    private final @SuppressLint("StaticFieldLeak") Context context;
    private String response;
    /**
     * Stays 0 if the request throws, which the status check in onPostExecute treats as a failure.
     */
    private int code;
    private boolean failed = false;

    public SearchBooks(Context context, String keyword, OnSearchListener listener) {
        this.context = context;
        this.keyword = keyword;
        this.listener = listener;
    }

    private static RequestBody getRequestBody(String keyword) {
        // FormBody sends the keyword as application/x-www-form-urlencoded, encoding it along the
        // way.
        return new FormBody.Builder()
                .add("keyword", keyword)
                .build();
    }

    private List<Book> notifyResult(String response) {
        try {
            JSONObject jsonObj = new JSONObject(response);
            BooksResponse booksResponse = BooksResponse.valueOf(jsonObj);
            // The parsed value list is returned as is. A JSON error returns an empty list instead,
            // so onSuccess is still called in that case.
            return booksResponse.value;

        } catch (NullPointerException | JSONException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    @Override
    protected Void doInBackground(Void... unused) {
        try {
            OkHttpClient client = RestClientFactory.getHttpClient(RestClientFactory.TimeOutOption.COMMON);

            Request request = RequestHelper.getBuilder(context)
                    .url(new URL(AppConfig.CONTENTS_SEARCH_URL))
                    .post(getRequestBody(keyword))
                    .build();

            Response response = client.newCall(request).execute();
            if (RequestHelper.isInValidResponse(response)) failed = true;
            code = response.code();
            this.response = response.body().string();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onPostExecute(Void unused) {
        super.onPostExecute(unused);
        // A status other than 200 fails even when isInValidResponse accepted the reply; this
        // includes 0 after an IOException.
        if (isCancelled() || failed || code != 200) {
            listener.onFailed();
        } else {
            listener.onSuccess(notifyResult(response));
        }
    }

    public interface OnSearchListener {
        void onSuccess(List<Book> filteredBooks);

        void onFailed();
    }
}
