/*
 * Turns one local duration record into one of three typed usage entries, each holding the book id,
 * a type code and that duration as a decimal string.
 */
package com.taldaro.container.data;

import com.taldaro.database.entity.T_LMS_DURATION;

public class BookDurationItemVO {

    /**
     * Type codes written into the type field by the total, audio and video factory methods.
     */
    private static final String TYPE_TOTAL = "t";
    private static final String TYPE_AUDIO = "r";
    private static final String TYPE_VIDEO = "v";

    public String bid;
    public String type;
    public String usingTime;

    public static BookDurationItemVO valueOfTotalTime(T_LMS_DURATION duration) {
        BookDurationItemVO vo = new BookDurationItemVO();
        vo.bid = duration.bid;
        vo.type = TYPE_TOTAL;
        vo.usingTime = String.valueOf(duration.total_duration);
        return vo;
    }

    public static BookDurationItemVO valueOfAudioTime(T_LMS_DURATION duration) {
        BookDurationItemVO vo = new BookDurationItemVO();
        vo.bid = duration.bid;
        vo.type = TYPE_AUDIO;
        vo.usingTime = String.valueOf(duration.audio_duration);
        return vo;
    }

    public static BookDurationItemVO valueOfVideoTime(T_LMS_DURATION duration) {
        BookDurationItemVO vo = new BookDurationItemVO();
        vo.bid = duration.bid;
        vo.type = TYPE_VIDEO;
        vo.usingTime = String.valueOf(duration.video_duration);
        return vo;
    }
}
