/*
 * Checks whether a single book can be opened by fetching its details and passing the first parsed
 * UsableBook to an OnUsableBookInfoListener. doInBackground records the book plus separate timeout
 * and failure flags in fields. onPostExecute hands these to handleResult, which turns them into
 * one of three callbacks. The listener is supplied through setListener rather than the
 * constructor; if it is still null when the task finishes, no callback is made.
 */
package com.taldaro.container.rest.request.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.taldaro.container.data.UsableBook;
import com.taldaro.container.rest.client.RestClientFactory;
import com.taldaro.container.rest.request.RequestHelper;
import com.taldaro.container.util.AppConfig;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

// 사용 가능한 책여부를 체크
public class UsableBookOpen extends AsyncTask<Void, Void, Void> {
    private final String mUrl;
    private final @SuppressLint("StaticFieldLeak") Context mContext;
    /**
     * Set for SocketTimeoutException and UnknownHostException; handleResult treats it the same as
     * mFailed.
     */
    private boolean mTimeout = false;
    private boolean mFailed = false;
    /**
     * First book of the parsed reply. It stays null when the request fails before parsing, and
     * handleResult reports that as onFailed.
     */
    private UsableBook mUsableBook;
    private OnUsableBookInfoListener mListener;

    public UsableBookOpen(Context context, String bid) {
        mContext = context;
        mUrl = getUrl(bid);
    }

    private String getUrl(String bid) {
        String url = String.format("%s?bid=%s", AppConfig.CONTENTS_LIST_URL, bid);
        return RequestHelper.setAdditionalParameter(mContext, url);
    }

    private void handleResult() {
        if (mListener != null) {
            if (mFailed || mTimeout) {
                mListener.onFailed();
            } else {
                if (mUsableBook != null) {
                    // An error of "0" means usable, and "400", "999" and "600" mean unusable; any
                    // other value calls no listener method.
                    switch (mUsableBook.error) {
                        case "0":
                            mListener.onUsableBook(mUsableBook);
                            break;
                        case "400":
                        case "999":
                        case "600":
                            mListener.onUnUsableBook(mUsableBook);
                            break;
                    }
                } else {
                    mListener.onFailed();
                }
            }
        }
    }

    public void setListener(OnUsableBookInfoListener listener) {
        mListener = listener;
    }

    @Override
    protected Void doInBackground(Void... unused) {
        try {
            OkHttpClient client = RestClientFactory.getHttpClient(RestClientFactory.TimeOutOption.SHORT);
            Request request = RequestHelper.getBuilder(mContext)
                    .url(new URL(mUrl))
                    .get()
                    .build();

            Response response = client.newCall(request).execute();
            // The body of a rejected response is still parsed, but mFailed has already decided the
            // outcome in handleResult.
            if (RequestHelper.isInValidResponse(response)) mFailed = true;
            String result = response.body().string();

            try {
                List<UsableBook> books = UsableBook.getUsableBooks(new JSONObject(result));
                // Only the first returned book is kept.
                mUsableBook = books.get(0);
            } catch (JSONException e) {
                mFailed = true;
                e.printStackTrace();
            }

        } catch (MalformedURLException e) {
            // A malformed URL sets no flag, but mUsableBook stays null, so handleResult still
            // reports onFailed.
            e.printStackTrace();
        } catch (SocketTimeoutException | UnknownHostException e) {
            mTimeout = true;
        } catch (IOException e) {
            // Any other I/O error lands here; this catch comes after its more specific subclasses,
            // which Java requires for those to be reachable.
            mFailed = true;
        }
        return null;
    }

    @Override
    public void onPostExecute(Void unused) {
        super.onPostExecute(unused);
        if (!isCancelled()) {
            handleResult();
        }
    }

    public interface OnUsableBookInfoListener {
        void onUsableBook(UsableBook book);

        void onUnUsableBook(UsableBook book);

        void onFailed();
    }
}
