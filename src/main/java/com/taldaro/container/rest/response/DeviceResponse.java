/*
 * Device reply parsed from the "RETURN" object, with a generic value and an availability flag.
 */
package com.taldaro.container.rest.response;

import com.google.gson.GsonBuilder;
import com.taldaro.container.data.AbsItem;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class DeviceResponse extends AbsResponse {
	
	public AbsItem value;
	
	public boolean available;
	
	/**
	 * Throws JSONException when the "RETURN" key is absent.
	 */
	public static DeviceResponse valueOf(JSONObject response) throws JSONException {
		return new GsonBuilder().create()
				.fromJson(response.getJSONObject("RETURN").toString(), DeviceResponse.class);
	}
}
