/*
 * Gson target whose value holds the profile that UserProfile reads user_img from.
 */
package com.taldaro.container.rest.response;

import com.taldaro.container.data.UserProfile;

@SuppressWarnings("unused")
public class UserProfileResponse extends AbsResponse {


	public UserProfile value;
}
