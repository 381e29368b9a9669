/*
 * Parses the book's content.xml into a ContentItem tree, decrypting it first when FileCrypto marks
 * the file, and then builds per-page lookups from the pageinfo pages. The lookups hold media
 * items, quiz items, records and the first answer sheet, each keyed by the page's integer Index
 * attribute. load must run before the getters: until then each lookup is null and the getters
 * return null or false. Each load replaces all lookups in a fixed order, and every builder
 * re-reads the pages from rootElement, so the parse has to come first.
 */
package com.taldaro.viewer.util;

import android.content.Context;
import android.util.SparseArray;

import com.taldaro.AppResources.BoolIds;
import com.taldaro.crypto.FileCrypto;
import com.taldaro.crypto.FileExtensions;
import com.taldaro.viewer.GlobalState;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import content.model.ContentItem;

public class ContentInfo {

	/**
	 * Tree produced by the last load; it stays null, or keeps its earlier value, when the target
	 * mode matches neither case in load.
	 */
	private static ContentItem rootElement = null;
	/**
	 * Each of these maps is rebuilt as a fresh SparseArray on every load; a page with a
	 * non-numeric Index gets no entry.
	 */
	private static SparseArray<ArrayList<ContentItem>> audioLists = null;
	private static SparseArray<ArrayList<ContentItem>> quizLists = null;
	private static SparseArray<ArrayList<ContentItem>> recordLists = null;
	private static SparseArray<ContentItem> answerSheets = null;
	/**
	 * Copied from the quiz_enabled boolean resource in loadQuizzes; when false, quizLists is left
	 * empty, so hasQuiz is false for every page.
	 */
	private static boolean enabled = true;

	public static ContentItem getRootElement() {
		return rootElement;
	}

	public static ArrayList<ContentItem> getAudioElements(int index) {
		return audioLists == null ? null : audioLists.get(index);
	}

	public static ArrayList<ContentItem> getRecords(int index) {
		return recordLists == null ? null : recordLists.get(index);
	}

	public static ArrayList<ContentItem> getQuizElements(int index) {
		return quizLists == null ? null : quizLists.get(index);
	}

	public static boolean hasQuiz(int index) {
		// True only when the page has a quiz list holding at least one element; a missing page and
		// an empty list both give false.
		return (quizLists == null || quizLists.get(index) == null || quizLists.get(index).size() <= 0) ? false : true;
	}

	public static boolean hasAnswerSheet(int index) {
		// An answer sheet counts only when its node has at least one child element.
		return (answerSheets == null || answerSheets.get(index) == null || answerSheets.get(index).getChildCount() <= 0) ? false : true;
	}

	/**
	 * Stops at the first scorable item; a null or empty list gives false.
	 */
	public static boolean hasScorable(ArrayList<ContentItem> list) {
		if (list != null) {
			for (ContentItem item : list) {
				if (isScorable(item)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Reads quizLists without the null check the other getters use, so it relies on load having
	 * run.
	 */
	public static boolean isGraded(int index) {
		return hasScorable(quizLists.get(index));
	}

	public static ContentItem getAnswerSheet(int index) {
		return answerSheets == null ? null : answerSheets.get(index);
	}

	/**
	 * Returns the Path of each audio item's file child, in list order. With autoPlay set, only
	 * items whose autoplay attribute is exactly "on" are kept. A page with no media gives an empty
	 * list, never null.
	 */
	public static ArrayList<String> getAudioPaths(boolean autoPlay, int index) {
		ArrayList<String> list = new ArrayList<String>();
		if (audioLists == null || audioLists.get(index) == null || audioLists.get(index).size() <= 0) {
			return list;
		}

		for (ContentItem item : audioLists.get(index)) {
			// The page list also holds pagelink, video, image and other media, so anything not
			// named audio is skipped.
			if (item == null || !"audio".equals(item.name)) {
				continue;
			}

			if (autoPlay && !"on".equals(item.getAttribute("autoplay"))) {
				continue;
			}

			// An audio item without a file child adds nothing to the result.
			item = item.getChild("file");
			if (item != null) {
				list.add(item.getAttribute("Path"));
			}
		}

		return list;
	}

	public static void load(Context context, String key) {
		String path = ResourceLoader.basePath + "info" + File.separator + "content.xml";

		// Mode 1001 first maps the path through FileExtensions.extensionFor and then falls into
		// the 1002 handling; other modes do not parse at all.
		switch (GlobalState.mTargetMode) {
			case 1001:
				path = FileExtensions.extensionFor(path);
				// falls through
			case 1002:
				// A marked file is decrypted with the given key and parsed from bytes; an unmarked
				// one is parsed straight from disk.
				if (FileCrypto.isMarked(path)) {
					byte[] data = FileCrypto.decryptAes(key, path);
					rootElement = new BookParser().parseBytes(data);
				} else {
					rootElement = new BookParser().parseFile(path);
				}
				break;
		}

		// The builders run after the parse because each one reads pages from rootElement;
		// loadQuizzes also needs the context for the enabled flag.
		prepareAudio(context);
		loadQuizzes(context);
		
		loadRecords();

		loadAnswerSheets();
	}

	private static void prepareAudio(Context context) {
		loadAudioLists();
	}

	private static ArrayList<ContentItem> filterRecords(ContentItem item) {
		ArrayList<ContentItem> list = new ArrayList<ContentItem>();
		ArrayList<ContentItem> records = item.getChildren("record");
		if (records != null) {
			for (ContentItem record : records) {
				if (RectEntryValidator.hasRect(record)) {
					list.add(record);
				}
			}
		}

		return list;
	}

	/**
	 * Returns the page children of spindlebook/pageinfo. Returns null when nothing is loaded or
	 * when pageinfo is missing or has no children.
	 */
	private static ArrayList<ContentItem> getPageInfoPages() {
		if (rootElement == null) {
			return null;
		}

		ContentItem item = rootElement.getChild("spindlebook").getChild("pageinfo");
		return item == null || item.getChildCount() <= 0 ? null : item.getChildren("page");
	}

	private static void loadAudioLists() {
		ArrayList<ContentItem> pages = getPageInfoPages();
        audioLists = new SparseArray<ArrayList<ContentItem>>();
		if (pages != null) {
			for (ContentItem page : pages) {
                try {
                    // SparseArray.put replaces, so when two pages share an Index the later page's
                    // list wins.
                    audioLists.put(Integer.parseInt(page.getAttribute("Index")), collectMedia(page));
                } catch (NumberFormatException ignored) {
					ignored.printStackTrace();
                }
            }
		}
	}

	/**
	 * The tag order sets the order of each page's list: every pagelink comes before any audio,
	 * audio before video, and so on.
	 */
	public static final String[] mediaTags = { "pagelink", "audio", "video", "image", "widget", "web", "pen" };
	public static final String[] quizTags = { "mcq", "saq", "woq", "cbq", "cwq", "cdq", "ddq" };

	/**
	 * Media items are kept only if RectEntryValidator.isIconEntryValid accepts them. Quizzes use
	 * isRectEntryValid instead and records use hasRect.
	 */
	private static ArrayList<ContentItem> collectMedia(ContentItem pageNode) {
		ArrayList<ContentItem> list = new ArrayList<ContentItem>();
		for (String tag : mediaTags) {
			ArrayList<ContentItem> elements = pageNode.getChildren(tag);
			if (elements != null) {
				for (ContentItem item : elements) {
					if (RectEntryValidator.isIconEntryValid(item)) {
						list.add(item);
					}
				}
			}
		}

		return list;
	}

	private static ArrayList<ContentItem> collectQuizzes(ContentItem pageNode) {
		ArrayList<ContentItem> list = new ArrayList<ContentItem>();
		for (String tag : quizTags) {
			ArrayList<ContentItem> elements = pageNode.getChildren(tag);
			if (elements != null) {
				for (ContentItem item : elements) {
					if (RectEntryValidator.isRectEntryValid(item)) {
						list.add(item);
					}
				}
			}
		}

		return list;
	}

	private static void loadQuizzes(Context context) {
		enabled = context.getResources().getBoolean(BoolIds.quiz_enabled);
		ArrayList<ContentItem> pages = getPageInfoPages();
		quizLists = new SparseArray<ArrayList<ContentItem>>();
		if (pages != null) {
			// With quizzes disabled the map stays empty rather than null, so getQuizElements
			// returns null for every page.
			if (enabled) {
				for (ContentItem page : pages) {
					try {
						quizLists.put(Integer.parseInt(page.getAttribute("Index")), collectQuizzes(page));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	private static void loadRecords() {
		ArrayList<ContentItem> pages = getPageInfoPages();
		recordLists = new SparseArray<ArrayList<ContentItem>>();
		if (pages != null) {
			for (ContentItem page : pages) {
				try {
					recordLists.put(Integer.parseInt(page.getAttribute("Index")), filterRecords(page));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static void loadAnswerSheets() {
		ArrayList<ContentItem> pages = getPageInfoPages();
		answerSheets = new SparseArray<ContentItem>();
		if (pages != null) {
			for (ContentItem page : pages) {
				// Only the first answersheet child of a page is stored; pages without one get no
				// entry.
				ArrayList<ContentItem> items = page.getChildren("answersheet");
				if (items != null && items.size() > 0) {
					try {
						answerSheets.put(Integer.parseInt(page.getAttribute("Index")), items.get(0));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

    /**
     * Default scorability per quiz tag: every tag in quizTags counts except woq.
     */
    private static HashMap<String, Boolean> scorableByType = new HashMap<String, Boolean>() {{
            put("mcq", true);
            put("saq", true);
            put("woq", false);
            put("cbq", true);
            put("cwq", true);
            put("cdq", true);
            put("ddq", true);
    }};

	/**
	 * Worked cases: an mcq with no Scorable attribute gives true. An mcq with Scorable="false"
	 * gives false. A woq with Scorable="true" still gives false, because the attribute can only
	 * switch scoring off. A tag not in the map defaults to true.
	 */
	public static boolean isScorable(ContentItem item) {
        boolean defaultValue = true;
        if (scorableByType.get(item.name) != null) {
            defaultValue = scorableByType.get(item.name);
        }

		if (item.getAttribute("Scorable") != null && item.getAttribute("Scorable").equals("false")) {
			return false;
		}

		return defaultValue;
	}

}
