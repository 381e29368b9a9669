/*
 * Fetches the server's contents list for a set of downloaded books on a background thread, stores
 * each book's returned status locally, and reports the parsed list or a failure to a listener on
 * the UI thread. The constructor builds the request URL once from the book ids. doInBackground
 * sets the shared failure and timeout flags and fills mUsableBooks, and onPostExecute reads those
 * flags to choose the callback. setListener must be called before the task finishes, because a
 * null listener drops the result.
 */
package com.taldaro.container.rest.request.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.taldaro.container.data.UsableBook;
import com.taldaro.container.rest.client.RestClientFactory;
import com.taldaro.container.rest.request.RequestHelper;
import com.taldaro.container.util.AppConfig;
import com.taldaro.container.util.BookStatusStore;
import com.taldaro.database.DownloadEntry;
import com.taldaro.database.PurchaseDb;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import app.facade.BookRepository;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UsableBookSync extends AsyncTask<Void, Void, Void> {

    /**
     * Held strongly for the task's lifetime and used for the URL parameters, the request headers
     * and the local stores.
     */
    @SuppressLint("StaticFieldLeak")
    private final Context mContext;
    private final String mUrl;
    private OnUsableBookSyncListener mListener;
    /**
     * Starts empty so that a run which fails before parsing still leaves a non-null list; a
     * successful parse replaces it.
     */
    private List<UsableBook> mUsableBooks;
    private boolean mTimeout = false;
    private boolean mFailed = false;

    public UsableBookSync(Context context, List<DownloadEntry> books) {
        mContext = context;
        mUrl = getUrl(books);
        mUsableBooks = new ArrayList<>();
    }

    /**
     * Called from the constructor after mContext is assigned, because the additional parameters
     * are taken from the context.
     */
    private String getUrl(List<DownloadEntry> books) {
        String url = String.format("%s?bid=%s", AppConfig.CONTENTS_LIST_URL, RequestHelper.getBidList(books));
        return RequestHelper.setAdditionalParameter(mContext, url);
    }

    private void handleResult() {
        if (mListener == null) {
            return;
        }

        // A failed request and a timed-out request both end in onFailed. Any run with neither flag
        // set reaches onSyncBook, including a malformed URL, where the list is still empty.
        if (mFailed || mTimeout) {
            mListener.onFailed();
            return;
        }

        mListener.onSyncBook(mUsableBooks);
    }

    private static void updateBookInfo(Context context, List<UsableBook> books) {
        for (UsableBook book : books) {
            // Each of the three listed codes stores the status. Only "0" also updates the purchase
            // type and saves the book, and any other code leaves the book's local state unchanged.
            switch (book.error) {
                case "0":
                    BookStatusStore.setBookStatus(context, book.bid, book.error);

                    PurchaseDb.getInstance(context).updatePurchaseType(book.bid, book.sale_type);
                    BookRepository.saveBook(context, book.bid, book.expdt, book.classcode, book.purchasedByClassCode);
                    break;
                case "400":
                    BookStatusStore.setBookStatus(context, book.bid, book.error);
                    break;
                case "999":
                    BookStatusStore.setBookStatus(context, book.bid, book.error);
                    break;
            }
        }
    }

    public void setListener(OnUsableBookSyncListener listener) {
        mListener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            OkHttpClient client = RestClientFactory.getHttpClient(RestClientFactory.TimeOutOption.LONG);
            URL url = new URL(mUrl);

            Request request = RequestHelper.getBuilder(mContext).url(url).get().build();
            Response response = client.newCall(request).execute();

            // An invalid response only marks the run as failed. The body is still parsed and the
            // local stores may still be updated, but the listener will receive onFailed.
            if (RequestHelper.isInValidResponse(response)) {
                mFailed = true;
            }

            String responseBody = response.body().string();
            try {
                JSONObject object = new JSONObject(responseBody);
                mUsableBooks = UsableBook.getUsableBooks(object);
                if (!mUsableBooks.isEmpty()) {
                    updateBookInfo(mContext, mUsableBooks);
                }
            } catch (JSONException e) {
                mFailed = true;
                e.printStackTrace();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (SocketTimeoutException | UnknownHostException e) {
            // Timeouts and unknown hosts are recorded apart from other I/O errors, though
            // handleResult treats both the same way.
            mTimeout = true;
        } catch (IOException e) {
            mFailed = true;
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

    public interface OnUsableBookSyncListener {
        void onSyncBook(List<UsableBook> books);

        void onFailed();
    }
}
