/*
 * Gson target for the class-code list that UserClassCode checks for emptiness.
 */
package com.taldaro.container.rest.response;

import com.taldaro.container.data.ClassCodeItem;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class ClassCodeResponse extends AbsResponse {

	public ArrayList<ClassCodeItem> value;
}
