/*
 * Generic reply that valueOf parses from the "RETURN" object into a value item plus the inherited
 * status fields.
 */
package com.taldaro.container.rest.response;

import com.google.gson.GsonBuilder;
import com.taldaro.container.data.AbsItem;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class LMSResponse extends AbsResponse {
	
	public AbsItem value;
	
	public static LMSResponse valueOf(JSONObject response) throws JSONException {
		return new GsonBuilder().create()
				       .fromJson(response.getJSONObject("RETURN").toString(), LMSResponse.class);
	}
}
