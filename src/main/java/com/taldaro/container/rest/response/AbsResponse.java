/*
 * Status fields that Gson fills from server JSON for each response subclass.
 */
package com.taldaro.container.rest.response;

@SuppressWarnings("unused")
abstract public class AbsResponse {
	
	public String processFl;
	
	public String errorCode;
	
	public String msg;
}
