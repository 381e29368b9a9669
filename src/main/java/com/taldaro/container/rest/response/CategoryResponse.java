/*
 * Gson target holding a category list in value.
 */
package com.taldaro.container.rest.response;

import com.taldaro.container.data.CategoryItem;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class CategoryResponse extends AbsResponse {
	public ArrayList<CategoryItem> value;

}
