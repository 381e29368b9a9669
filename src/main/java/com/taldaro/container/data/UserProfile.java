/*
 * Profile data holder with one field, the user image string.
 */
package com.taldaro.container.data;

public class UserProfile {
	public String user_img;
}
