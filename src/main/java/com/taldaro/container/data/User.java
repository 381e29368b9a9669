/*
 * User account data with login fields, inheriting resultCode from AbsItem.
 */
package com.taldaro.container.data;

public class User extends AbsItem {
	public String loginid;
	public String monthlyAuth;
	public String memSno;
	public String learningInfo;
}
