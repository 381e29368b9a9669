/*
 * Uploads every non-zero study duration from the local store and, when the server reports success,
 * subtracts the sent amounts from the stored rows. The rows are read and adjusted inside
 * doInBackground, so the local store changes before onPostExecute runs. onPostExecute then calls
 * onSuccess or onFailed on the listener, which must be non-null.
 */
package com.taldaro.container.rest.request.lms;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.taldaro.container.data.BookDurationVO;
import com.taldaro.container.rest.client.RestClientFactory;
import com.taldaro.container.rest.dto.LMSBookDTO;
import com.taldaro.container.rest.request.RequestHelper;
import com.taldaro.container.rest.response.LMSResponse;
import com.taldaro.container.util.AppConfig;
import com.taldaro.database.StudyDurationDb;
import com.taldaro.database.entity.T_LMS_DURATION;

import java.net.URL;
import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class BookDuration extends AsyncTask<Void, Void, LMSBookDTO.Duration> {

    @SuppressLint("StaticFieldLeak")
    private final Context context;
    private final OnDurationListener listener;
    private boolean failed = false;

    public BookDuration(Context context, OnDurationListener listener) {
        this.context = context;
        this.listener = listener;
    }

    private static RequestBody getRequestBody(Context context, ArrayList<T_LMS_DURATION> durations) {
        BookDurationVO bookDurationVO = new BookDurationVO();
        String version = Float.toString(RequestHelper.getCurrentVersion(context));
        String data = bookDurationVO.reformat(version, durations);

        return new FormBody.Builder()
                .add("data", data)
                .build();
    }

    @Override
    protected LMSBookDTO.Duration doInBackground(Void... params) {
        try {
            OkHttpClient client = RestClientFactory.getHttpClient(RestClientFactory.TimeOutOption.COMMON);
            URL url = new URL(AppConfig.LMS_RESPONSE_DATA_URL);

            StudyDurationDb db = StudyDurationDb.getInstance(context);
            // Read on the background thread at send time, so durations recorded after this point
            // are not part of this upload.
            ArrayList<T_LMS_DURATION> durations = db.getNonZeroDurations();
            RequestBody requestBody = getRequestBody(context, durations);

            Request request = RequestHelper.getBuilder(context).url(url).post(requestBody).build();
            Response response = client.newCall(request).execute();

            // Parsed before the status check, so a non-JSON error body throws and ends as a -1
            // result rather than setting failed.
            String responseBody = response.body().string();
            JSONObject object = new JSONObject(responseBody);
            LMSResponse lmsResponse = LMSResponse.valueOf(object);

            if (RequestHelper.isInValidResponse(response)) {
                failed = true;
            }

            LMSBookDTO.Duration lmsDuration = new LMSBookDTO.Duration(response.code(), lmsResponse, RequestHelper.getBids(durations));

            // Subtraction is decided by lmsDuration.success alone; the failed flag only decides
            // which listener method runs afterwards.
            if (lmsDuration.success) {
                for (T_LMS_DURATION duration : durations) {
                    db.subtractDuration(duration, true);
                }
            }
            return lmsDuration;
        } catch (Exception e) {
            e.printStackTrace();
            // -1 marks a request that did not complete, such as one that hit a network error or
            // unparsable JSON.
            return new LMSBookDTO.Duration(-1);
        }
    }

    @Override
    public void onPostExecute(LMSBookDTO.Duration result) {
        super.onPostExecute(result);
        // A cancelled task still reaches onFailed, so the listener always receives exactly one
        // call.
        if (!this.isCancelled() && !failed && result.success) {
            listener.onSuccess(result);
        } else {
            listener.onFailed();
        }
    }

    public interface OnDurationListener {
        void onSuccess(LMSBookDTO.Duration duration);
        void onFailed();
    }
}
