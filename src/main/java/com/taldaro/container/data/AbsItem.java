/*
 * Base data holder whose resultCode string subclasses such as User inherit.
 */
package com.taldaro.container.data;

public class AbsItem {
	public String resultCode;
}
