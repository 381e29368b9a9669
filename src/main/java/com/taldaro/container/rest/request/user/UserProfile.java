/*
 * Fetches the member profile with an empty form POST and broadcasts the profile image on
 * BusProvider as an AuthDTO.UserProfile. doInBackground keeps the raw body. onPostExecute parses
 * the "RETURN" object and posts a UserProfile carrying user_img when it is present and non-empty,
 * otherwise an empty UserProfile.
 */
package com.taldaro.container.rest.request.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.taldaro.container.rest.client.RestClientFactory;
import com.taldaro.container.rest.dto.AuthDTO;
import com.taldaro.container.rest.request.RequestHelper;
import com.taldaro.container.rest.response.UserProfileResponse;
import com.taldaro.container.util.AppConfig;

import java.io.IOException;
import java.net.URL;
import java.util.Objects;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.BusProvider;

public class UserProfile extends AsyncTask<Void, Void, Void> {
	
	/**
	 * Raw body from doInBackground, parsed on the main thread; it stays null if the request threw.
	 */
	private String mResponse;
	
	private boolean mFailed = false;
	
	@SuppressLint("StaticFieldLeak")
	private final Context mContext;
	
	public UserProfile(Context context) {
		mContext = context;
	}
	
	/**
	 * Maps only the "RETURN" object; a missing key throws JSONException, which notifyResult
	 * catches.
	 */
	private static UserProfileResponse getProfileResponse(JSONObject response) throws JSONException {
		return new GsonBuilder().create()
				       .fromJson(response.getJSONObject("RETURN").toString(), UserProfileResponse.class);
	}
	
	/**
	 * Returns null rather than throwing on unparsable input, so the caller needs only a null
	 * check.
	 */
	private UserProfileResponse notifyResult(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			return getProfileResponse(jsonObject);

		} catch (NullPointerException | JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		
		try {
			OkHttpClient httpClient = RestClientFactory.getHttpClient(RestClientFactory.TimeOutOption.SHORT);

			URL url = new URL(AppConfig.MEMBER_INFO_URL);
			Request requestBody = RequestHelper.getBuilder(mContext)
					                   .url(url)
					                   .post(new FormBody.Builder().build())
					                   .build();
			Response response = httpClient.newCall(requestBody).execute();
			
			// A missing body is flagged before requireNonNull is reached.
			if (response.body() == null) {
				mFailed = true;
			}
			
			mResponse = Objects.requireNonNull(response.body()).string();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	@Override
	public void onPostExecute(Void aVoid) {
		super.onPostExecute(aVoid);
		if (isCancelled() || mFailed) {
			BusProvider.post(new AuthDTO.UserProfile());
		}

		UserProfileResponse response = notifyResult(mResponse);
		// Checks each link in turn: the parsed response, its value, then a non-empty image. Any
		// gap falls to the empty UserProfile below.
		if (response != null && response.value != null && !TextUtils.isEmpty(response.value.user_img)) {
			BusProvider.post(new AuthDTO.UserProfile(response.value.user_img));

		} else {
			BusProvider.post(new AuthDTO.UserProfile());
		}
	}
}
