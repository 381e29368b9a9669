/*
 * Parses the list of books a user may use from a server response and flags those obtained through
 * a class code.
 */
package com.taldaro.container.data;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UsableBook {

    public String bid;
    public String expdt;
    public String sale_type;
    public String error;

    /**
     * 수강코드 구매여부
     */
    public boolean purchasedByClassCode;
    public String classcode;

    /**
     * Expects the array under RETURN.value and throws JSONException when either key is missing.
     * Gson fills the fields by matching names, and purchasedByClassCode is then set to true for
     * any non-empty classcode.
     */
    public static ArrayList<UsableBook> getUsableBooks(JSONObject ret) throws JSONException {
        Gson gson = new GsonBuilder().create();
        JSONArray books = ret.getJSONObject("RETURN").getJSONArray("value");
        Type type = new TypeToken<ArrayList<UsableBook>>(){}.getType();
        ArrayList<UsableBook> result = gson.fromJson(books.toString(), type);
        for (UsableBook book : result) {
            book.purchasedByClassCode = !TextUtils.isEmpty(book.classcode);
        }
        return result;
    }
}
