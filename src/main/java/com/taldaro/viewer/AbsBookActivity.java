/*
 * Base viewer activity. During onCreate it switches GlobalState to the book named by the "bid"
 * intent extra, locks the orientation and restores that book's saved page into the shared
 * PageBitmapCache. On pause it saves the page, the last-read book and, in landscape, the pages per
 * view. Static flags let other code ask whether a viewer instance is alive or being recreated, and
 * let it finish the current instance. A listener on the default preferences is registered in
 * onCreate and removed in onDestroy; it empties the bitmap cache and passes the recomputed paging
 * mode to the subclass when the paging animation preference changes.
 */
package com.taldaro.viewer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import content.model.ContentItem;

import events.FlyinEvents;

import app.core.BusProvider;

import com.taldaro.StoragePaths;
import com.taldaro.database.DownloadStore;
import com.taldaro.database.LastPageStore;
import com.taldaro.viewer.layer.SubtitleHelper;
import com.taldaro.viewer.quiz.util.QuizOverlay;
import com.taldaro.viewer.util.BitmapCache;
import com.taldaro.viewer.util.FileOpener;
import com.taldaro.viewer.util.PageBitmapCache;
import com.taldaro.viewer.util.PageLoadHandler;
import com.taldaro.viewer.video.PlaybackPositionStore;
import com.taldaro.viewer.video.VideoTrackFinder;

/**
 * Base activity of reading content, which manages book resources, orientation and
 * content state including current page and page per view.
 * Subclasses implement 'onPagingAnimationChanged'.
 */
public abstract class AbsBookActivity extends AppCompatActivity {

    private static final String PREF_PAGE_PER_VIEW = "page_per_view";
    private static final String PREF_PAGING_ANIMATION = "paging_animation";

    /**
     * Set in onDestroy: true when the activity is destroyed without finishing, as in recreation,
     * and false when it finishes.
     */
    private static boolean sRecreating;

    /**
     * True from onCreate until onDestroy, so it is not updated by onResume or onPause.
     */
    private static boolean sResumed;

    /**
     * The most recently created instance, cleared in onDestroy; finishActivity uses it to close
     * the viewer from static code.
     */
    private static AppCompatActivity sCurrentActivity;

    /**
     * Held in a field so that register and unregister pass the same object, and the listener stays
     * strongly referenced while it is registered.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener mPrefListener = this::onPreferenceChanged;

    private void onPreferenceChanged(SharedPreferences sharedPrefs, String key) {
        // Only the paging_animation key is handled. The global bitmap cache is emptied first, and
        // then the subclass gets the mode from getPagingMode, which also applies the environment
        // and layout-mode overrides.
        if (!PREF_PAGING_ANIMATION.equals(key)) {
            return;
        }

        BitmapCache.clearCache();
        onPagingAnimationChanged(getPagingMode());
    }

    // for ready event after start playing a video
    private static void scheduleReadyEvent(boolean isVideoFullScreen) {
        if (!isVideoFullScreen) {
            return;
        }
        // new Handler() binds to the calling thread's Looper, so the event is posted on that
        // thread 1000 ms later; nothing is scheduled when playback is not fullscreen.
        new Handler().postDelayed(AbsBookActivity::notifyReady, 1000);
    }

    private static void notifyReady() {
        BusProvider.post(new FlyinEvents.KeepReadingVideoFullscreen());
    }

    /**
     * Inheriting activities should implement this method to update state after paging animation is changed
     *
     * @param pagingAnim Paging animation as returned by {@link #getPagingMode()}
     */
    protected abstract void onPagingAnimationChanged(int pagingAnim);

    public static boolean isRecreating() {
        return sRecreating;
    }

    public static boolean isViewerResumed() {
        return sResumed;
    }

    public static void finishActivity() {
        if (sCurrentActivity != null) {
            sCurrentActivity.finish();
        }
    }

    protected void registerPrefListener() {
        if (mPrefListener == null) {
            return;
        }
        PreferenceManager.getDefaultSharedPreferences(this)
            .registerOnSharedPreferenceChangeListener(mPrefListener);
    }

    protected void unregisterPrefListener() {
        if (mPrefListener == null) {
            return;
        }
        PreferenceManager.getDefaultSharedPreferences(this)
            .unregisterOnSharedPreferenceChangeListener(mPrefListener);
    }

    /**
     * @return Current page per view from shared preference
     */
    protected int getPagePerView() {
        // Returns 2 pages per view when no value has been saved yet.
        return PreferenceManager.getDefaultSharedPreferences(this)
            .getInt(PREF_PAGE_PER_VIEW, 2);
    }

    /**
     * @return Saved page of the current book
     */
    protected int getSavedPage() {
        return LastPageStore.getInstance(this).getLastPage(getBookId());
    }

    /**
     * @return Video position
     */
    protected int getVideoPosition() {
        return VideoTrackFinder.getVideoPosition(this);
    }

    /**
     * @return Paging animation: 1000 when the paging animation preference is on, otherwise 1001.
     * Environment 100 outside target mode 1001 and layout mode 2 always give 1001.
     */
    protected int getPagingMode() {
        // Worked example: with the preference on, the value starts at 1000. If StoragePaths
        // reports environment 100 and GlobalState.mTargetMode is MODE_ALT (1002), it becomes 1001.
        // A pager in layout mode 2 also forces 1001, whatever the preference says.
        boolean pagingAnimation = PreferenceManager.getDefaultSharedPreferences(this)
            .getBoolean(PREF_PAGING_ANIMATION, false);

        int pagingEffect = pagingAnimation
            ? 1000
            : 1001;

        int phase = StoragePaths.getEnvironment(this);
        if (phase == 100
            && GlobalState.mTargetMode != GlobalState.MODE_DOUBLE_ALT) {
            pagingEffect = 1001;
        }

        if (mPager != null && mPager.getLayoutMode() == 2) {
            pagingEffect = 1001;
        }

        return pagingEffect;
    }

    /**
     * @return Book ID
     */
    protected String getBookId() {
        return GlobalState.mBookId;
    }

    protected void resetReadingState() {
        PageBitmapCache.getInstance(this).setCurrentPage(0);
    }

    /**
     * Saves the current page per view to shared preference
     */
    protected void savePagePerViewFromState() {
        // Falls back to 1 page per view while the pager is not yet set.
        int pagePerView = mPager != null ? mPager.getPagesPerView() : 1;
        savePagePerView(pagePerView);
    }

    protected void savePagePerView(int pagePerView) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(PREF_PAGE_PER_VIEW, pagePerView);
        editor.apply();
    }

    protected void saveCurrentPage() {
        // Stores page 0 when there is no pager, and stores nothing while GlobalState has no book
        // id.
        int currentPage = mPager != null ? mPager.getCurrentPage() : 0;

        if (GlobalState.mBookId != null) {
            LastPageStore.getInstance(this).savePage(getBookId(), currentPage);
        }
    }

    protected void applyPagePerView() {
        if (mPager != null) {
            mPager.updateScreenSize(getPagePerView());
        }
    }

    protected void playVideo(boolean isVideoFullScreen) {
        // Only track 0 is used, and the method returns quietly when there is no track or the track
        // has no "file" child. The stored playback position for the resolved path is reset to 0,
        // subtitles parsed from the item are written for the file name, and the fullscreen ready
        // event is scheduled last.
        ContentItem contentItem = VideoTrackFinder.findVideoTrack(0);
        if (contentItem == null) {
            return;
        }
        if (contentItem.getChild("file") == null) {
            return;
        }

        String fileName = contentItem.getChild("file").getAttribute("Path");

        PlaybackPositionStore.savePosition(this, FileOpener.resolvePath(fileName), 0);

        if (fileName == null) {
            return;
        }
        SubtitleHelper.writeSubtitles(this, fileName, SubtitleHelper.parseSubtitles(contentItem));
        scheduleReadyEvent(isVideoFullScreen);
    }

    /**
     * The shared PageBitmapCache singleton, assigned in onCreate; the helper methods check it for
     * null so calls made before then still return defaults.
     */
    private PageBitmapCache mPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        String bookId = intent.getStringExtra("bid");
        String baseDir = StoragePaths.getBookFilePathById(this, bookId);
        // The book is switched only when a storage path exists for the id and the id differs from
        // the loaded one. GlobalState.changeBook then reloads resources and book info, including
        // mOrientation.
        if (baseDir != null && (bookId != null) && (!bookId.equals(GlobalState.mBookId))) {
            GlobalState.changeBook(this, baseDir, bookId);
        }

        // Runs after the possible book change, so the orientation lock follows the newly loaded
        // book's metadata.
        GlobalState.applyOrientation(this);

        QuizOverlay.init();

        super.onCreate(savedInstanceState);
        mPager = PageBitmapCache.getInstance(this);
        // Restores the page that LastPageStore saved for the current book id.
        mPager.setCurrentPage(getSavedPage());
        sResumed = true;
        sCurrentActivity = this;

        registerPrefListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the loader and cache singletons after super.onDestroy; mPager points to this
        // same PageBitmapCache instance.
        PageLoadHandler.getInstance(this).release();
        PageBitmapCache.getInstance(this).release();

        unregisterPrefListener();

        // distinct between Recreation and Leaving
        if (isFinishing()) {
            BitmapCache.clearCache();
            sRecreating = false;
        } else {
            sRecreating = true;
        }

        sResumed = false;
        sCurrentActivity = null;
    }

    /**
     * Saves current page, last opened book and, in landscape, page per view
     */
    @Override
    public void onPause() {
        super.onPause();

        saveCurrentPage();
        saveLastOpened();

        // Pages per view is saved only in landscape; getPagePerView reads it back later, with 2 as
        // the default.
        if ((mPager != null) && (mPager.isLandscape())) {
            savePagePerViewFromState();
        }
    }

    protected void saveLastOpened() {
        // Marks the book currently held in GlobalState as last read.
        DownloadStore.getInstance(this).updateLastRead(GlobalState.mBookId);
    }

}
