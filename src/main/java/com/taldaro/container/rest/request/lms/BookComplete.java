/*
 * Uploads stored study-completion records to the server as a single form field and, once the
 * server accepts them, deletes those books' records from the local completion store. The caller
 * passes the records in. doInBackground serializes them together with the app version and parses
 * the reply into an LMSBookDTO.Complete. onPostExecute then either deletes locally and calls
 * onSuccess, or calls onFailed. The listener must be non-null, because both paths call it.
 */
package com.taldaro.container.rest.request.lms;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.taldaro.container.data.BookCompleteVO;
import com.taldaro.container.rest.client.RestClientFactory;
import com.taldaro.container.rest.dto.LMSBookDTO;
import com.taldaro.container.rest.request.RequestHelper;
import com.taldaro.container.rest.response.LMSResponse;
import com.taldaro.container.util.AppConfig;
import com.taldaro.database.StudyCompleteDb;
import com.taldaro.database.entity.T_LMS_COMPLETE;

import java.net.URL;
import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class BookComplete extends AsyncTask<Void, Void, LMSBookDTO.Complete> {

    @SuppressLint("StaticFieldLeak")
    private final Context context;
    private final ArrayList<T_LMS_COMPLETE> items;
    private final OnCompleteListener listener;
    private boolean failed = false;

    public BookComplete(Context context, ArrayList<T_LMS_COMPLETE> items, OnCompleteListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    /**
     * The app version is formatted with Float.toString, so 2.5f is sent as "2.5". reformat
     * combines it with the records into the single "data" form value.
     */
    private static RequestBody getRequestBody(Context context, ArrayList<T_LMS_COMPLETE> items) {
        BookCompleteVO bookCompleteVO = new BookCompleteVO();
        String version = Float.toString(RequestHelper.getCurrentVersion(context));
        String data = bookCompleteVO.reformat(version, items);

        return new FormBody.Builder()
                .add("data", data)
                .build();
    }

    @Override
    protected LMSBookDTO.Complete doInBackground(Void... params) {
        try {
            OkHttpClient client = RestClientFactory.getHttpClient(RestClientFactory.TimeOutOption.COMMON);
            URL url = new URL(AppConfig.LMS_RESPONSE_COMPLETE_URL);
            RequestBody requestBody = getRequestBody(context, items);

            Request request = RequestHelper.getBuilder(context).url(url).post(requestBody).build();
            Response response = client.newCall(request).execute();

            // The body is parsed before the status check, so a non-JSON error body throws and is
            // reported as a -1 result instead of setting failed.
            String responseBody = response.body().string();
            JSONObject object = new JSONObject(responseBody);

            LMSResponse lmsResponse = LMSResponse.valueOf(object);

            // failed is read later on the UI thread; it keeps the records in the local store even
            // when the parsed result reports success.
            if (RequestHelper.isInValidResponse(response)) {
                failed = true;
            }

            int code = response.code();
            return new LMSBookDTO.Complete(code, lmsResponse, RequestHelper.getBids(items));

        } catch (Exception e) {
            e.printStackTrace();
            return new LMSBookDTO.Complete(-1);
        }
    }

    @Override
    public void onPostExecute(LMSBookDTO.Complete result) {
        super.onPostExecute(result);
        // Deletion happens only when the task was not cancelled, the response was valid and the
        // result reports success. In every other case the records are left untouched and onFailed
        // is called.
        if (!this.isCancelled() && !failed && result.success) {
            for (T_LMS_COMPLETE item : items) {
                StudyCompleteDb db = StudyCompleteDb.getInstance(context);
                db.deleteBook(item.bid);
            }
            listener.onSuccess(result);
        } else {
            listener.onFailed();
        }
    }

    public interface OnCompleteListener {
        void onSuccess(LMSBookDTO.Complete complete);
        void onFailed();
    }
}
