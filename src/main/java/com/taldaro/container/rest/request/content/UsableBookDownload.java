/*
 * Checks whether a set of books may be viewed by requesting their details. The result is posted as
 * a BookDTO.Usable on the BusProvider bus instead of going to a listener. The constructor fixes
 * the URL from the books' bids. doInBackground fetches and parses the reply and takes success and
 * the error message from the first returned book only. Any exception during the request or parsing
 * produces a Usable with code -1.
 */
package com.taldaro.container.rest.request.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.taldaro.container.data.Book;
import com.taldaro.container.rest.client.RestClientFactory;
import com.taldaro.container.rest.dto.BookDTO;
import com.taldaro.container.rest.request.RequestHelper;
import com.taldaro.container.rest.response.BooksResponse;
import com.taldaro.container.util.AppConfig;

import java.net.URL;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import app.core.BusProvider;

// 사용 가능한 책여부를 체크
public class UsableBookDownload extends AsyncTask<Void, Void, BookDTO.Usable> {

    private final String mUrl;
    private final @SuppressLint("StaticFieldLeak") Context mContext;

    public UsableBookDownload(Context context, List<Book> cartItems) {
        mContext = context;
        // The URL is built once, at construction, so later changes to cartItems do not affect the
        // request.
        mUrl = getUrl(mContext, getBookListToString(cartItems));
    }

    /**
     * Joins bids with "|". For example, books A and B give "|A|B", and removing the leading
     * delimiter leaves "A|B". A null or empty list gives an empty string.
     */
    public static String getBookListToString(List<Book> cartItems) {
        StringBuilder builder = new StringBuilder();

        if (cartItems != null && cartItems.size() > 0) {
            for (Book bookInfo : cartItems) {
                builder.append("|").append(bookInfo.bid);
            }
            // remove first delimiter
            if (builder.length() > 0) builder.deleteCharAt(0);
        }
        return builder.toString();
    }

    private static String getUrl(Context context, String catalogList) {
        String url = AppConfig.CONTENTS_LIST_URL + "?bid=" + catalogList;
        return RequestHelper.setAdditionalParameter(context, url);
    }

    @Override
    protected BookDTO.Usable doInBackground(Void... unused) {
        try {
            OkHttpClient client = RestClientFactory.getHttpClient(RestClientFactory.TimeOutOption.COMMON);
            Request request = RequestHelper.getBuilder(mContext)
                    .url(new URL(mUrl))
                    .get()
                    .build();

            Response response = client.newCall(request).execute();

            String result = response.body().string();
            BooksResponse booksResponse = BooksResponse.valueOf(new JSONObject(result));

            boolean isSuccessful = false;
            String message = "";
            if (booksResponse != null) {
                // Success needs a processFl of "S" in any case and a first book whose viewauth is
                // "Y"; later books are ignored. An empty value list throws on get(0) and ends in
                // the catch with code -1.
                isSuccessful = booksResponse.processFl != null
                        && booksResponse.processFl.equalsIgnoreCase("S")
                        && booksResponse.value != null
                        && booksResponse.value.get(0).viewauth.equalsIgnoreCase("Y");

                if (booksResponse.value != null) {
                    // The message comes from the first book's error field and is attached only
                    // when the check failed.
                    if (!TextUtils.isEmpty(booksResponse.value.get(0).error)) {
                        message = booksResponse.value.get(0).error;
                    }
                }
            }

            // Carries the HTTP status alongside the computed flag and the parsed response, so
            // subscribers can tell a server refusal from a transport error (-1).
            BookDTO.Usable usable = new BookDTO.Usable(response.code(), isSuccessful, booksResponse);
            if (!isSuccessful) usable.set(message);

            return usable;

        } catch (Exception e) {
            e.printStackTrace();
            return new BookDTO.Usable(-1);
        }
    }

    @Override
    public void onPostExecute(BookDTO.Usable usable) {
        super.onPostExecute(usable);
        if (!isCancelled()) {
            // Posting from onPostExecute delivers the result to bus subscribers from the main
            // thread.
            BusProvider.post(usable);
        } else {
            BusProvider.post(new BookDTO.Usable(-1));
        }
    }

}
