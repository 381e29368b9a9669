/*
 * Logs a user in by posting the id, the encrypted password, the platform and device details as a
 * form. The reply becomes an AuthDTO.Login, and the outcome goes to a
 * BookshelfCallbacks.UserCallback. doInBackground stores the HTTP status in code and the parsed
 * result in loginResult. onPostExecute treats anything but status 200 with a parsed result whose
 * success flag is set as failure.
 */
package com.taldaro.container.rest.request.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.taldaro.container.lib.Cypher;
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
import okhttp3.RequestBody;
import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

import app.bookshelf.callback.BookshelfCallbacks;

public class UserLogin extends AsyncTask<Void, Void, Void> {

	private final BookshelfCallbacks.UserCallback listener;

	private AuthDTO.Login loginResult;

	/**
	 * HTTP status of the reply; it keeps its default 0 when the request throws, which
	 * onPostExecute counts as failure.
	 */
	private int code;

	private boolean failed = false;

	private final String id;

	private final String password;

	@SuppressLint("StaticFieldLeak")
	private final Context context;

	public UserLogin(Context context, String id, String password, BookshelfCallbacks.UserCallback listener) {
		this.context = context;
		this.id = id;
		this.password = password;
		this.listener = listener;
	}

	/**
	 * Builds the login form fields; doInBackground has already encrypted the password passed in
	 * here.
	 */
	private static RequestBody getRequestBody(Context context, String id, String password) {
		return new FormBody.Builder().add("id", id)
				.add("password", password)
				.add("os", "android")
				.add("device_id", RequestHelper.getDeviceId(context))
				.add("device_model", RequestHelper.getDeviceModel())
				.build();
	}

	/**
	 * Parse failures do not throw; they yield a Login built with code -1 instead of the HTTP
	 * status.
	 */
	private AuthDTO.Login notifyResult(String result) {
		AuthDTO.Login message;
		try {
			JSONObject jsonObject = new JSONObject(result);
			UserResponse response = UserResponse.valueOf(jsonObject);
			message = new AuthDTO.Login(code, response);

		} catch (NullPointerException | JSONException e) {
			e.printStackTrace();
			// The response could not be parsed; report it with code -1.
			message = new AuthDTO.Login(-1);
		}

		return message;
	}

	/**
	 * Posts the login form with the encrypted password and parses the server response.
	 */
	@Override
	protected Void doInBackground(Void... params) {
		try {
			OkHttpClient httpClient = RestClientFactory.getHttpClient(RestClientFactory.TimeOutOption.COMMON);
			String encryptedPassword = Cypher.encrypt(password);

			URL url = new URL(AppConfig.LOGIN_URL);
			Request requestBody = RequestHelper.getBuilder(context)
					                   .url(url)
					                   .post(getRequestBody(context, id, encryptedPassword))
					                   .build();
			Response response = httpClient.newCall(requestBody).execute();

			// failed is set only here; after an IOException it stays false, and onPostExecute
			// catches that case through code and loginResult instead.
			failed = RequestHelper.isInValidResponse(response);
			code = response.code();
			loginResult = notifyResult(Objects
					                           .requireNonNull(response.body())
					                           .string());

		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public void onPostExecute(Void aVoid) {
		super.onPostExecute(aVoid);
		// Example: a 200 reply whose parsed result has success false ends in onFailed. So does an
		// IOException, which leaves code at 0 and loginResult null.
		if (code != 200 || (loginResult == null || !loginResult.success)) {
			failed = true;
		}

		if (isCancelled() || failed) {
			listener.onFailed();

		} else {
			// Reached only when loginResult is non-null and succeeded, as the check above
			// requires.
			listener.onSuccess(loginResult.response);
		}
	}
}
