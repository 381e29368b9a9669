/*
 * Builds the duration upload payload, expanding each record into total, audio and video entries
 * before Gson serialises ver and items into JSON.
 */
package com.taldaro.container.data;

import com.google.gson.Gson;
import com.taldaro.database.entity.T_LMS_DURATION;

import java.util.ArrayList;

public class BookDurationVO {

    public String ver;
    public ArrayList<BookDurationItemVO> items;

    public String reformat(String ver, ArrayList<T_LMS_DURATION> durations) {
        ArrayList<BookDurationItemVO> values = new ArrayList<>();
        // Three items per record, in that order; two records give six items.
        for (T_LMS_DURATION duration : durations) {
            values.add(BookDurationItemVO.valueOfTotalTime(duration));
            values.add(BookDurationItemVO.valueOfAudioTime(duration));
            values.add(BookDurationItemVO.valueOfVideoTime(duration));
        }
        this.ver = ver;
        this.items = values;
        return new Gson().toJson(this);
    }
}
