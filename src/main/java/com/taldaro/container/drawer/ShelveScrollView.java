/*
 * Keeps a list of book ISBNs and a few view settings in the app's default shared preferences, for
 * subclasses of a scroll view to use. The list is stored as one string with entries joined by
 * SEPARATOR. addToShelve appends to that string directly, while removeFromShelve and setShelveList
 * rewrite it through joinShelveList, and getShelveList splits it back, dropping empty pieces.
 * Every write goes through apply, so the in-memory preferences change at once and the disk write
 * happens later.
 */
package com.taldaro.container.drawer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public abstract class ShelveScrollView extends ScrollView {

	private static final String LAST_UPDATE_KEY = "last_update";
	private static final String PAGING_ANIMATION_KEY = "paging_animation";
	private static final String SEPARATOR = "@#$%";
	private static final String SHELVE_LIST_KEY = "ShelveList";

	private final SharedPreferences preferences;

	public ShelveScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);

		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Appends SEPARATOR after every entry, so ["a","b"] becomes "a@#$%b@#$%" and an empty list
	 * gives "". The trailing empty piece is skipped when getShelveList reads the string back.
	 */
	private String joinShelveList(List<String> list) {
		String newShelveStr = "";
		for (int i = 0; i < list.size(); i++) {
			newShelveStr += list.get(i) + SEPARATOR;
		}

		return newShelveStr;
	}

	protected void addToShelve(String isbn) {
		String value = preferences.getString(SHELVE_LIST_KEY, null);
		SharedPreferences.Editor editor = preferences.edit();

		// There is no duplicate check, so adding the same ISBN twice stores it twice. If the
		// stored value is "" (an emptied list), the result begins with SEPARATOR, and the leading
		// empty piece is dropped on read.
		value = value == null ? isbn : value + SEPARATOR + isbn;
		editor.putString(SHELVE_LIST_KEY, value);

		editor.apply();
	}
	
	protected boolean containsInShelve(String isbn){

		return getShelveList().contains(isbn);
	}

	protected boolean isPageCurlEnabled() {
		return preferences.getBoolean(PAGING_ANIMATION_KEY, false);
	}

	protected void removeFromShelve(String isbn) {
		ArrayList<String> shelveList = getShelveList();
		if (shelveList != null && shelveList.contains(isbn)) {
			// ArrayList.remove(Object) drops only the first matching entry, so one copy of a
			// duplicate stays. The list is written back even when nothing was removed.
			shelveList.remove(isbn);
		}

		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(SHELVE_LIST_KEY, joinShelveList(shelveList));
		editor.apply();
	}

	@SuppressLint("SimpleDateFormat")
	protected void updateLastUpdate() {
		Date date = new Date(System.currentTimeMillis());
		// Hours are 12-hour (01–12) with an AM/PM marker, formatted in the device's default
		// locale.
		SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy, hh:mm a");
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(LAST_UPDATE_KEY, formatter.format(date));
		editor.apply();
	}

	protected String getLastUpdate() {
		return preferences.getString(LAST_UPDATE_KEY, null);
	}

	protected ArrayList<String> getShelveList() {
		String value = preferences.getString(SHELVE_LIST_KEY, null);
		ArrayList<String> tempList = new ArrayList<String>();

		if (!TextUtils.isEmpty(value)) {
			// Split on the whole separator (a StringTokenizer would split on each of its characters).
			for (String name : value.split(Pattern.quote(SEPARATOR))) {
				if (!name.isEmpty()) tempList.add(name);
			}
		}

		return tempList;
	}

	protected void setExternalStorage(boolean b) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("use_external_storage", b);
		editor.apply();
	}

	protected void setPageCurlEnable(boolean b) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(PAGING_ANIMATION_KEY, b);
		editor.apply();
	}

	protected void setShelveList(List<String> list) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(SHELVE_LIST_KEY, joinShelveList(list));
		editor.apply();
	}
}
