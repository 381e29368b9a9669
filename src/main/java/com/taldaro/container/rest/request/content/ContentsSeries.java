/*
 * Loads the book list for a series or category and reports it, with the given title, through
 * ContentsItems.OnContentsListener. The type field becomes the gettype query value, and series is
 * sent as the category parameter only when type is "all". doInBackground stores status, body and a
 * failure flag. onPostExecute parses the body and treats a parsed result whose success flag is
 * false the same way as a transport failure.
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

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentsSeries extends AsyncTask<Void, Void, Void> {

    private final String type;
    private final String title;
    /**
     * Sent as the category parameter only when type is "all"; otherwise it is not used.
     */
    private final String series;
    private final ContentsItems.OnContentsListener listener;
    private final @SuppressLint("StaticFieldLeak") Context context;
    private String response;
    private int code;
    private boolean failed = false;

    public ContentsSeries(Context context, String title, String type, String series, ContentsItems.OnContentsListener listener) {
        this.context = context;
        this.type = type;
        this.title = title;
        this.series = series;
        this.listener = listener;
    }

    /**
     * Gettype "ALL" with category "12" gives CONTENTS_LIST_URL?gettype=ALL&category=12 before the
     * common parameters are added. Gettype "new" gives just ?gettype=new.
     */
    private static String getUrl(Context context, String gettype, String category) {
        String url = AppConfig.CONTENTS_LIST_URL + "?gettype=" + gettype;
        if (gettype.equalsIgnoreCase("all")) {
            url = String.format("%s&category=%s", url, category);
        }
        return RequestHelper.setAdditionalParameter(context, url);
    }

    private BookDTO.Contents notifyResult(String response) {
        try {
            JSONObject jsonObj = new JSONObject(response);

            return new BookDTO.Contents(code, BooksResponse.valueOf(jsonObj));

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
                    .url(new URL(getUrl(context, type, series)))
                    .get()
                    .build();

            Response response = client.newCall(request).execute();
            if (RequestHelper.isInValidResponse(response)) failed = true;
            this.code = response.code();
            this.response = response.body().string();

        } catch (IOException e) {
            // Unlike ContentsItems, an IOException does not set failed here; code stays 0 and the
            // outcome depends on the parsed result.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onPostExecute(Void unused) {
        super.onPostExecute(unused);

        BookDTO.Contents result = notifyResult(response);
        // Besides cancellation and a rejected response, an unsuccessful parsed result also fails.
        // Status 200 selects onError, and any other status selects onFailed.
        if (isCancelled() || failed || !result.success) {
            if (code == 200) listener.onError();
            else {
                listener.onFailed();
            }
        } else {
            listener.onSuccess(title, result.response);
        }
    }

}
