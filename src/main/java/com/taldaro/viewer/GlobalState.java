/*
 * Holds the viewer's process-wide book state in static fields: the id, the root directory,
 * metadata from the content root's "spindlebook" element, page counts, orientation, and display
 * and target modes. changeBook is the entry point. For a new id or directory it sets the root,
 * derives the target mode and resets the resource and image loaders. It then loads content info
 * and the search index and fills the fields through loadBookInfo. Path helpers build per-book
 * subdirectory paths, and applyOrientation turns the parsed orientation into an orientation lock
 * on the activity.
 */
package com.taldaro.viewer;

import content.model.ContentItem;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

import com.taldaro.viewer.quiz.util.QuizViews;
import com.taldaro.viewer.util.ContentInfo;
import com.taldaro.viewer.util.ResourceLoader;
import com.taldaro.viewer.util.SearchIndex;

import java.io.File;

@SuppressLint("SdCardPath")
public class GlobalState {

    public static final boolean FLAG_DISABLED = false;

    public static String mBookId;
    public static String mRootDir;

    /**
     * -1 means no limit; see getTotalPageCount.
     */
    public static int mPageLimit = -1;

    public static final boolean DEBUG_ENABLED = true;

    public static final int MODE_SINGLE = 1000;
    public static final int MODE_DOUBLE = 1001;
    public static final int MODE_DOUBLE_ALT = 1001;
    public static final int MODE_ALT = 1002;
    public static final String TEST_TAG = "SpindleTest";

    // page display mode
    private static int mMode;
    /**
     * Set by updateTargetMode to MODE_ALT or MODE_DOUBLE_ALT on each book change.
     */
    public static int mTargetMode;

    public static String mTargetName;
    public static String mTestRootDir = "";
    public static String mBookTitle;
    public static String mBookAuthor;

    public static int mBeginningPage;
    public static String mIntroAudio;
    public static String mBgmAudio;
    public static String mDefaultPronunciation;

    public static int mTotalPages;
    public static boolean mIsLeftBound;

    // one of Configuration.ORIENTATION_* values
    public static int mOrientation;

    // true when the book's target is "original"
    private static boolean mOriginal = false;

    static {
        Build.MODEL.equals("Nexus 7");
    }

    private static int parseOrientation(ContentItem item) {
        // Compared without regard to case; a missing or unknown value yields
        // ORIENTATION_UNDEFINED, which applyOrientation leaves unlocked.
        String orientation = item.getAttribute("orientation");
        if (orientation != null) {
            if ("landscape".equalsIgnoreCase(orientation)) {
                return Configuration.ORIENTATION_LANDSCAPE;
            } else if ("portrait".equalsIgnoreCase(orientation)) {
                return Configuration.ORIENTATION_PORTRAIT;
            }
        }
        return Configuration.ORIENTATION_UNDEFINED;
    }

    public static String getPageNotesDir() {
        // Result always ends with a separator; for example, "/books/b1" gives
        // "/books/b1/pagenotes/".
        return mRootDir + File.separator + "pagenotes" + File.separator;
    }

    public static String getPageNotesDir(String baseDir) {
        return baseDir + File.separator + "pagenotes" + File.separator;
    }

    // recording directory for pronunciation
    public static String getRecordingDir() {
        return mRootDir + File.separator + "recording" + File.separator;
    }

    public static String getRecordingDir(String baseDir) {
        return baseDir + File.separator + "recording" + File.separator;
    }

    public static void changeBook(Context context, String baseDir, String bookId) {
        // nothing to reload when the same book from the same directory is already loaded
        boolean resetOption = true;
        // Reload is skipped only when both the id and the root directory equal the loaded ones.
        if ((GlobalState.mBookId != null) && (GlobalState.mBookId.equals(bookId))) {
            if ((GlobalState.mRootDir != null) && (GlobalState.mRootDir.equals(baseDir))) {
                resetOption = false;
            }
        }

        if (resetOption) {
            // Order matters here: the root is set before updateTargetMode compares it, and
            // ContentInfo.load runs before loadBookInfo reads its root element.
            setBaseDir(baseDir);
            updateTargetMode();
            ResourceLoader.initPaths();

            ResourceLoader.resetResources(context);
            ResourceLoader.resetImages();
            ResourceLoader.initOptions(context);

            ContentInfo.load(context, bookId);
            SearchIndex.loadSearchIndex(bookId);
            loadBookInfo(context);

            QuizViews.initDimens(context);
        }
    }

    public static boolean isSinglePageMode() {
        return mMode == GlobalState.MODE_SINGLE;
    }

    public static boolean isOriginal() {
        return mOriginal;
    }

    public static boolean isDoublePageMode() {
        return mMode == GlobalState.MODE_DOUBLE;
    }

    public static int getTotalPageCount() {
        int totalPages = mTotalPages;
        // For example, a limit of 10 on a 40-page book gives 10, and a limit of -1 gives the full
        // 40.
        return mPageLimit != -1 ? Math.min(mPageLimit, totalPages) : totalPages;
    }

    private static void setBaseDir(String rootDir) {
        mRootDir = rootDir;
    }

    public static void loadBookInfo(Context context) {
        ContentItem item = ContentInfo.getRootElement().getChild("spindlebook");
        String shiftStr = item.getAttribute("beginningPageNum");
        String firstPage = item.getAttribute("firstPagePosition");
        mTargetName = item.getAttribute("target");
        // mBookId is replaced by the text of the content's bid element, not the id passed to
        // changeBook.
        mBookId = item.getChild("bid").text;
        // totalPage, width and height are parsed with no guard, so a missing or non-numeric value
        // throws NumberFormatException out of this method.
        mTotalPages = Integer.parseInt(item.getAttribute("totalPage"));
        mOrientation = parseOrientation(item);

        mBookTitle = item.getChild("title").text;
        mBookAuthor = item.getChild("author") != null ? item.getChild("author").text : null;
        // Left bound unless firstPagePosition is exactly "right" (case-sensitive); a missing
        // attribute counts as left bound.
        mIsLeftBound = !"right".equals(firstPage);
        mIntroAudio = item.getAttribute("introAudio");
        mBgmAudio = item.getAttribute("bgmAudio");
        mDefaultPronunciation = item.getAttribute("defaultPronunciation");

        try {
            // An empty or unparsable beginningPageNum falls back to 1.
            mBeginningPage = TextUtils.isEmpty(shiftStr) ? 1 : Integer.parseInt(shiftStr);
        } catch (NumberFormatException ignored) {
            mBeginningPage = 1;
        }

        // Reset on every load so that a previous book's target does not carry over.
        mOriginal = false;

        if ("original".equals(mTargetName)) {
            mOriginal = true;
        }

        // Passes the source page size to ViewScale for layout math.
        ViewScale.setSourceSize(
            Integer.parseInt(item.getAttribute("width")),
            Integer.parseInt(item.getAttribute("height"))
        );
    }

    private static void updateTargetMode() {
        // A root directory equal to mTestRootDir selects MODE_ALT, and every other directory
        // selects MODE_DOUBLE_ALT, which getPagingMode checks.
        if ((mRootDir != null) && (mRootDir.equals(mTestRootDir))) {
            mTargetMode = MODE_ALT;
        } else {
            mTargetMode = MODE_DOUBLE_ALT;
        }
    }

    public static void applyOrientation(Activity activity) {
        // orientation locked
        switch (GlobalState.mOrientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            default:
                break;
        }
    }

    /**
     * mMode is read by isSinglePageMode, which compares it with 1000, and by isDoublePageMode,
     * which compares it with 1001.
     */
    public static void setMode(int mMode) {
        GlobalState.mMode = mMode;
    }
}
