/*
 * Converts a local completion record into the per-book item of a completion upload, normalising
 * each flag so that any value other than COMPLETE becomes INCOMPLETE.
 */
package com.taldaro.container.data;

import com.taldaro.database.StudyCompleteDb;
import com.taldaro.database.entity.T_LMS_COMPLETE;

public class BookCompleteItemVO {

    public String bid;
    public String viewNfChk;
    public String answerChk;

    /**
     * Both flags of complete must be non-null, since equals is called on them.
     */
    public static BookCompleteItemVO valueOf(T_LMS_COMPLETE complete) {
        BookCompleteItemVO vo = new BookCompleteItemVO();
        vo.bid = complete.bid;
        vo.answerChk = complete.isQuestionComplete.equals(StudyCompleteDb.COMPLETE) ?
                StudyCompleteDb.COMPLETE :
                StudyCompleteDb.INCOMPLETE;
        vo.viewNfChk = complete.isReadPageComplete.equals(StudyCompleteDb.COMPLETE) ?
                StudyCompleteDb.COMPLETE :
                StudyCompleteDb.INCOMPLETE;
        return vo;
    }
}
