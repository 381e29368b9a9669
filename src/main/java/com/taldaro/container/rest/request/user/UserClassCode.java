/*
 * Checks over the network whether the signed-in user has any class codes and reports the answer to
 * a listener. doInBackground posts an empty form through the shared request builder, records
 * whether the response was invalid and keeps the raw body. onPostExecute then runs on the main
 * thread, skips cancelled tasks, and either reports failure or reports whether the "RETURN" value
 * list is non-empty.
 */
package com.taldaro.container.rest.request.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.GsonBuilder;
import com.taldaro.container.data.ClassCodeItem;
import com.taldaro.container.rest.client.RestClientFactory;
import com.taldaro.container.rest.request.RequestHelper;
import com.taldaro.container.rest.response.ClassCodeResponse;
import com.taldaro.container.util.AppConfig;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Objects;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class UserClassCode extends AsyncTask<Void, Void, Void> {

	/**
	 * Raw body written by doInBackground and parsed by hasClassCode; it stays null if the request
	 * threw.
	 */
	private String mResponse;

	private boolean mFailed = false;

	@SuppressLint("StaticFieldLeak")
	private final Context mContext;

	private final OnCheckedListener mListener;

	public UserClassCode(Context context, OnCheckedListener listener) {
		mContext = context;
		mListener = listener;
	}

	/**
	 * Gson maps only the object under "RETURN"; a body without that key throws JSONException.
	 */
	private ClassCodeResponse getClassCodeResponse(JSONObject response) throws JSONException {
		return new GsonBuilder().create().fromJson(response.getJSONObject("RETURN").toString(), ClassCodeResponse.class);
	}

	/**
	 * A malformed body or a missing "RETURN" gives false, the same answer as an empty list.
	 */
	private boolean hasClassCode() {
		try {
			JSONObject jsonObject = new JSONObject(mResponse);
			ClassCodeResponse classCodeResponse = getClassCodeResponse(jsonObject);
			ArrayList<ClassCodeItem> items = classCodeResponse.value;
			return (items != null && items.size() > 0);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			OkHttpClient httpClient = RestClientFactory.getHttpClient(RestClientFactory.TimeOutOption.SHORT);
			URL url = new URL(AppConfig.LMS_CLASSCD_URL);
			Request requestBody = RequestHelper.getBuilder(mContext)
					                   .url(url)
					                   .post(new FormBody.Builder().build())
					                   .build();
			Response response = httpClient.newCall(requestBody).execute();

			// The status check runs before the body is read; if reading throws, the catch below
			// sets the flag to true.
			mFailed = RequestHelper.isInValidResponse(response);
			mResponse = Objects.requireNonNull(response.body()).string();

		} catch (IOException e) {
			mFailed = true;
		}

		return null;
	}

	@Override
	public void onPostExecute(Void aVoid) {
		super.onPostExecute(aVoid);
		// A null listener is allowed, and the result is then dropped.
		if (isCancelled() || mListener == null) {
			return;
		}

		if (mFailed) {
			mListener.onFailed();

		} else {
			mListener.onClassCodeCheck(hasClassCode());
		}
	}

	public interface OnCheckedListener {

		void onClassCodeCheck(boolean hasClassCode);

		void onFailed();
	}
}
