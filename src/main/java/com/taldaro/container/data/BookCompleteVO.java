/*
 * Builds the completion upload payload: each record becomes one BookCompleteItemVO, then Gson
 * serialises this object's ver and items fields into a JSON string.
 */
package com.taldaro.container.data;

import com.google.gson.Gson;
import com.taldaro.database.entity.T_LMS_COMPLETE;

import java.util.ArrayList;

public class BookCompleteVO {

    public String ver;
    public ArrayList<BookCompleteItemVO> items;

    /**
     * Replaces any earlier ver and items; an empty list yields an empty items array.
     */
    public String reformat(String ver, ArrayList<T_LMS_COMPLETE> completes) {
        ArrayList<BookCompleteItemVO> values = new ArrayList<>();
        for (T_LMS_COMPLETE complete : completes) {
            values.add(BookCompleteItemVO.valueOf(complete));
        }
        this.ver = ver;
        this.items = values;
        return new Gson().toJson(this);
    }
}
