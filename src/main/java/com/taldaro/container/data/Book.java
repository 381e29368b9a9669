/*
 * Represents one book or video on the bookshelf, filled from a database cursor row or from a
 * DownloadEntry, then enriched with download progress and learning data. setDownload copies
 * progress from a download entry. setLMSData first copies usingTime, viewNfChk and answerChk from
 * the row stored through BookDao, then applies local duration and completion records through
 * setDuration and setComplete. isCompleteReading and onlyTimeComplete judge study state from these
 * string fields, comparing them with StudyCompleteDb constants.
 */
package com.taldaro.container.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;

import com.taldaro.container.bookshelf.action.BookshelfActionController;
import com.taldaro.database.BookDao;
import com.taldaro.database.DownloadEntry;
import com.taldaro.database.StudyCompleteDb;
import com.taldaro.database.StudyDurationDb;
import com.taldaro.database.entity.T_LMS_COMPLETE;
import com.taldaro.database.entity.T_LMS_DURATION;

import java.io.Serializable;

public class Book implements Serializable {

	public static final String VIDEO = "v";
	public static final String EBOOK = "e";
	public static final String CLASS = "c";
	public static final String SEASON = "s";
	public static final String SAMPLE = "sample";
	public static final String RENT = "r";
	public static final String BUY = "b";

	public String bid;
	public String goodsnm;                      
	public String ebook_filesize;               
	public String ebook_problems;               
	public String expdt;                        
	public String cover_img_url;                
	public String download_url;                 
	public String viewauth;                     
	public String series_sort;                  
	public String book_sort;                    
	public String book_type;                    
	public String sale_type;                    
	public String category_id;                  
	public String level_id;                     
	public String series_id;                    
	public String ebook_author;                 
	public String ebook_language;               
	public String ebook_feature;                
	public String ebook_audio;                  
	public String ebook_readinglevel;           
	public String vod_dubbing;                  
	public String vod_subtitle;                 
	public String vod_running_time;             
	public String vod_resolution;               
	public String vod_level;                    
	public String classcode;                    
	public String studyComplete;                
	public String viewNfChk;                    
	public String usingTime;                    
	public String studyTime;                    
	public String studyQuestion;                
	public String answerChk;                         

	/** 다운로드 관련 변수. */
	public int status = 7;
	public int type;
	public long totalSize;
	public long downloaded;
	public long latest_time;
	public String error;
	
	/**
	 * Transient, so the entry is dropped when the book is serialized; only the copied status and
	 * sizes survive.
	 */
	public transient DownloadEntry item;
	
	public boolean isSelected = false;
	public BookshelfActionController.BookshelfMode mode = BookshelfActionController.BookshelfMode.BOOKSHELF;

	public Book() {
	}
	
	@SuppressLint("Range")
	public Book(Cursor ret) {
		if (ret != null) {
			bid = ret.getString(ret.getColumnIndex("bid"));
			goodsnm = ret.getString(ret.getColumnIndex("goodsnm"));
			ebook_filesize = ret.getString(ret.getColumnIndex("ebook_filesize"));
			ebook_problems = ret.getString(ret.getColumnIndex("ebook_problems"));
			expdt = ret.getString(ret.getColumnIndex("expdt"));
			cover_img_url = ret.getString(ret.getColumnIndex("cover_img_url"));
			download_url = ret.getString(ret.getColumnIndex("download_url"));
			viewauth = ret.getString(ret.getColumnIndex("viewauth"));
			series_sort = ret.getString(ret.getColumnIndex("series_sort"));
			book_sort = ret.getString(ret.getColumnIndex("book_sort"));
			book_type = ret.getString(ret.getColumnIndex("book_type"));
			sale_type = ret.getString(ret.getColumnIndex("sale_type"));
			category_id = ret.getString(ret.getColumnIndex("category_id"));
			level_id = ret.getString(ret.getColumnIndex("level_id"));
			series_id = ret.getString(ret.getColumnIndex("series_id"));
			ebook_author = ret.getString(ret.getColumnIndex("ebook_author"));
			ebook_language = ret.getString(ret.getColumnIndex("ebook_language"));
			ebook_feature = ret.getString(ret.getColumnIndex("ebook_feature"));
			ebook_audio = ret.getString(ret.getColumnIndex("ebook_audio"));
			ebook_readinglevel = ret.getString(ret.getColumnIndex("ebook_readinglevel"));
			vod_dubbing = ret.getString(ret.getColumnIndex("vod_dubbing"));
			vod_subtitle = ret.getString(ret.getColumnIndex("vod_subtitle"));
			vod_running_time = ret.getString(ret.getColumnIndex("vod_running_time"));
			vod_resolution = ret.getString(ret.getColumnIndex("vod_resolution"));
			vod_level = ret.getString(ret.getColumnIndex("vod_level"));
			classcode = ret.getString(ret.getColumnIndex("classcode"));
			studyComplete = ret.getString(ret.getColumnIndex("studyComplete"));
			viewNfChk = ret.getString(ret.getColumnIndex("viewNfChk"));
			usingTime = ret.getString(ret.getColumnIndex("usingTime"));
			studyTime = ret.getString(ret.getColumnIndex("studyTime"));
			studyQuestion = ret.getString(ret.getColumnIndex("studyQuestion"));
			answerChk = ret.getString(ret.getColumnIndex("answerChk"));
		}
	}

	/** 다운로드 관련 값 복사하기. */
	public void setDownload(DownloadEntry item) {
		// Keeps a reference to the entry as well as copies of its status, byte counts, type and
		// lastRead; item must not be null.
		this.item = item;
		status = item.status;
		downloaded = item.downloaded;
		totalSize = item.totalSize;
		type = item.type;
		latest_time = item.lastRead;
	}

	/** 완료값 복사하기 */
	public void setComplete(T_LMS_COMPLETE complete) {
		// Only raises flags to COMPLETE, so an incomplete record never clears a completion already
		// copied from the database. Both fields of complete must be non-null, since equals is
		// called on them.
		if (complete.isReadPageComplete.equals(StudyCompleteDb.COMPLETE)) {
			viewNfChk = StudyCompleteDb.COMPLETE;
		}
		if (complete.isQuestionComplete.equals(StudyCompleteDb.COMPLETE)) {
			answerChk = StudyCompleteDb.COMPLETE;
		}
	}

	/** 사용시간 갱신하기. */
	public void setDuration(Context context, T_LMS_DURATION duration) {
		// If the stored value is not a number, the exception is swallowed and usingTime keeps its
		// previous value.
		try {
			// Starts from the usingTime stored in the database, not this object's field, so
			// calling this twice still adds the duration only once. Example: stored "1200" plus
			// total_duration 300 gives "1500"; a missing or blank stored value counts as 0.
			Book book = BookDao.getInstance(context).getBook(bid);
			long milliSec = book != null && book.usingTime != null && !book.usingTime.trim().isEmpty()
					? Long.parseLong(book.usingTime) : 0;
			milliSec += duration.total_duration;
			usingTime = String.valueOf(milliSec);
		} catch (NumberFormatException ignore) {
		}
	}

	/** LMS 데이터 갱신하기. */
	public void setLMSData(Context context) {
		// Database values are copied first so that the local duration and completion records below
		// add to or upgrade them.
		Book book = BookDao.getInstance(context).getBook(bid);
		if (book != null) {
			usingTime = book.usingTime;
			viewNfChk = book.viewNfChk;
			answerChk = book.answerChk;
		}

		T_LMS_DURATION duration = StudyDurationDb.getInstance(context).getDuration(bid);
		T_LMS_COMPLETE complete = StudyCompleteDb.getInstance(context).getComplete(bid);

		if (duration != null) {
			setDuration(context, duration);
		}
		if (complete != null) {
			setComplete(complete);
		}
	}

	private boolean viewComplete() {
		if (viewNfChk == null) {
			return false;
		}
		return viewNfChk.equals(StudyCompleteDb.COMPLETE);
	}

	/**
	 * Time counts as complete once usingTime exceeds 95 percent of studyTime; with studyTime 1000,
	 * 951 passes and 950 does not.
	 */
	private boolean timeComplete() {
		if (usingTime == null || studyTime == null || usingTime.trim().isEmpty()) {
			return false;
		}
		long usedTime = Long.parseLong(usingTime);
		long totaTime = Long.parseLong(studyTime);
		return usedTime > (totaTime * .95);
	}

	/**
	 * Items with no required questions (studyQuestion null or anything other than COMPLETE) pass;
	 * otherwise answerChk must be COMPLETE.
	 */
	private boolean questionComplete() {
		if (studyQuestion == null || !studyQuestion.equals(StudyCompleteDb.COMPLETE)) {
			return true;
		}
		return answerChk != null && answerChk.equals(StudyCompleteDb.COMPLETE);
	}

	/** 학습완료 여부. */
	public boolean isCompleteReading() {
		// A studyComplete of COMPLETE overrides the three separate checks.
		if (studyComplete != null && studyComplete.equals(StudyCompleteDb.COMPLETE)) {
			return true;
		}
		return viewComplete() && timeComplete() && questionComplete();
	}

	/**
	 * Returns timeComplete() except in two cases, where it returns false: studyComplete is
	 * COMPLETE, or the page view is complete and, when studyQuestion is set to something other
	 * than INCOMPLETE, answerChk is also COMPLETE. Example: studyQuestion COMPLETE, answerChk
	 * null, viewNfChk COMPLETE and the time threshold met gives true.
	 */
	public boolean onlyTimeComplete() {
		if (studyComplete != null && studyComplete.equals(StudyCompleteDb.COMPLETE)) {
			return false;
		}
		if (studyQuestion != null && !studyQuestion.equals(StudyCompleteDb.INCOMPLETE)) {
			if (answerChk != null && answerChk.equals(StudyCompleteDb.COMPLETE)) {
				if (viewComplete()) {
					return false;
				}
				return timeComplete();
			}
			return timeComplete();
		}
		if (viewComplete()) {
			return false;
		}
		return timeComplete();
	}

	/**
	 * Builds a minimal book from a download entry alone; series, level and category ids become "0"
	 * and other catalog fields stay null.
	 */
	public static Book valueOf(DownloadEntry entry) {
		Book item = new Book();

		item.bid = entry.bid;
		item.goodsnm = entry.title;
		item.expdt = entry.expired;
		item.type = entry.type;
		item.ebook_author = entry.author;
		item.status = entry.status;
		item.item = entry;
		item.series_id = "0";
		item.level_id = "0";
		item.category_id = "0";
		
		return item;
	}
}
