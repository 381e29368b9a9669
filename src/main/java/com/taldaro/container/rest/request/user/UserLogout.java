/*
 * Logs the user out with a GET to the logout address and broadcasts the outcome on BusProvider as
 * an AuthDTO.Logout. The request builder is captured in the constructor, and doInBackground stores
 * the status code and body. onPostExecute posts the parsed result, or a Logout with code -1 when
 * the task was cancelled or the body was missing.
 */
package com.taldaro.container.rest.request.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.taldaro.container.rest.client.RestClientFactory;
import com.taldaro.container.rest.dto.AuthDTO;
import com.taldaro.container.rest.request.RequestHelper;
import com.taldaro.container.rest.response.UserResponse;
import com.taldaro.container.util.AppConfig;

import java.io.IOException;
import java.net.URL;
import java.util.Objects;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.BusProvider;

public class UserLogout extends AsyncTask<Void, Void, Void> {

	/**
	 * Body text read on the worker thread and parsed in onPostExecute; it stays null if the
	 * request threw.
	 */
	private String mResponse;
	private int mCode;

	private boolean mFailed = false;

	@SuppressLint("StaticFieldLeak")
	private final Context mContext;

	/** The caller's identity (m_no) is taken here: callers clear the account right after execute(). */
	private final Request.Builder mBuilder;

	public UserLogout(Context context) {
		mContext = context;
		mBuilder = RequestHelper.getBuilder(context);
	}

	/**
	 * Parse errors produce a Logout with code -1 instead of an exception.
	 */
	private AuthDTO.Logout notifyResult(String response) {
		AuthDTO.Logout message;
		try {
			JSONObject jsonObject = new JSONObject(response);
			UserResponse userResponse = UserResponse.valueOf(jsonObject);
			message = new AuthDTO.Logout(mCode, userResponse);

		} catch (NullPointerException | JSONException e) {
			e.printStackTrace();
			// The response could not be parsed; report it with code -1.
			message = new AuthDTO.Logout(-1);
		}

		return message;
	}

	@Override
	protected Void doInBackground(Void... params) {

		try {
			OkHttpClient httpClient = RestClientFactory.getHttpClient(RestClientFactory.TimeOutOption.COMMON);
			URL url = new URL(AppConfig.LOGOUT_URL);
			Request requestBody = mBuilder
					.url(url)
					.get()
					.build();
			Response response = httpClient.newCall(requestBody).execute();
			if (response.body() == null) {
				mFailed = true;
			}

			// Paired later with the parsed body in notifyResult.
			mCode = response.code();
			mResponse = Objects.requireNonNull(response.body()).string();

		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public void onPostExecute(Void aVoid) {
		super.onPostExecute(aVoid);
		// An IOException does not set mFailed, so that case is still handed to notifyResult and
		// its catch.
		if (!isCancelled() && !mFailed) {
			BusProvider.post(notifyResult(mResponse));

		} else {
			BusProvider.post(new AuthDTO.Logout(-1));
		}
	}
}
