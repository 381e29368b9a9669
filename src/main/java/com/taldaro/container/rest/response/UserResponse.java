/*
 * User reply that login and logout parse from the "RETURN" object before wrapping it in an AuthDTO
 * result.
 */
package com.taldaro.container.rest.response;

import com.google.gson.GsonBuilder;
import com.taldaro.container.data.User;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class UserResponse extends AbsResponse {
	
	public User value;

	/**
	 * Throws JSONException when "RETURN" is missing.
	 */
	public static UserResponse valueOf(JSONObject response) throws JSONException {
		return new GsonBuilder().create()
				       .fromJson(response.getJSONObject("RETURN").toString(), UserResponse.class);
	}
}
