/*
 * Shows a book in a BookContainer with main and function menus on top of the base viewer. Its bus
 * handlers are live from the end of onCreate until onDestroy. In keep-reading mode, a fresh start
 * resets to page 0 and starts a video book's first track after one second; a KeepReadingNext event
 * finishes the activity, and back or a stop event ends the mode with a toast. Touches and bus
 * timer events refresh a DurationTracker. When the activity finishes it saves reading progress in
 * per mille and posts end events. It also opens tel: or web links, relays runtime permission
 * requests through the bus, and reapplies immersive mode on focus, keyboard and note changes.
 */
package com.taldaro.viewer;

import events.BaseLayer;
import events.Events;
import events.FlyinEvents;
import events.KeyboardEvents;
import events.LayoutEvents;
import events.LifecycleEvents;
import events.ReadingEvents;
import events.SystemEvents;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import app.core.BusProvider;
import app.core.NumericValues;
import app.facade.BookRepository;
import app.facade.ViewerConstants;
import app.links.LinkModels;
import app.links.LinkType;

import androidx.annotation.NonNull;

import com.taldaro.database.ProgressStore;
import com.taldaro.util.IntentUtils;
import com.taldaro.util.PermissionUtils;
import com.taldaro.viewer.main.BookContainer;
import com.taldaro.viewer.tracker.CompletionTracker;
import com.taldaro.viewer.tracker.DurationTracker;
import com.taldaro.viewer.video.PasswordStore;
import com.taldaro.viewer.view.menu.FunctionMenu;
import com.taldaro.viewer.view.menu.MainMenu;
import com.squareup.otto.Subscribe;

import display.DisplayUtil;

import java.util.Locale;

/**
 * Activity showing a book in a BookContainer with main and function menus.
 * It also handles 'Keep Reading', web links and runtime permission requests.
 */
public class BookActivity extends AbsBookActivity {

    public static final int VIEW_MODE_SINGLE = 0;
    public static final int VIEW_MODE_DOUBLE = 1;

    /**
     * Matched in onActivityResult: an OK result for this code finishes the activity and posts a
     * LinkRecord for the last link that was opened.
     */
    private static final int REQUEST_CODE_LINK_STORE = 3442;

    private CompletionTracker mTrackerManager;

    private BookContainer mContainer;
    private DurationTracker mTracker;
    private MainMenu mMainMenu;

    /**
     * -1 means no follow-up is pending. Otherwise it holds the grantResult from the last
     * permission request event, which decides the event posted once request 5000 is granted.
     */
    private int mPendingPermissionRequestCode = -1;

    private String mLinkUrl;
    private String mBookId;
    /**
     * Stays 0 until a VideoDurationEvent with a positive duration arrives.
     */
    private int mVideoDuration = 0;

    /**
     * Read from ContinueReading in onCreate and cleared by dismissKeepReadingToast.
     */
    private boolean mKeepReading = false;
    private boolean mIsVideoBook = false;

    private void updateFunctionMenu() {
        // The function menu may be absent from the layout. When present, it is bound to the
        // container's slide adapter and curl wrapper, and it is rebound whenever pages per view
        // changes.
        FunctionMenu functionMenu = (FunctionMenu) findViewById(R.id.function_menu);
        if (functionMenu == null) {
            return;
        }
        functionMenu.setSliderAdapter(mContainer.getSlideAdapter());
        functionMenu.setCurlWrapper(mContainer.getCurlWrapper());
    }

    private boolean isTelLink() {
        // The check ignores case under a fixed locale, so "TEL:" also goes to the dialer.
        return mLinkUrl != null && mLinkUrl.toLowerCase(Locale.US).startsWith("tel:");
    }

    private void setupContainer() {
        // Pages per view is applied before the paging mode is set; then the layout-initialized
        // event is posted and the function menu is rebound.
        applyPagePerView();
        mContainer.setPagingAnimation(getPagingMode());
        BusProvider.post(new LayoutEvents.LayoutInitializedEvent());
        updateFunctionMenu();
    }

    private void startVideoIfNeeded() {
        // The saved fullscreen flag decides whether playVideo also schedules the fullscreen ready
        // event.
        playVideo(ContinueReading.isVideoFullScreen(this));
    }

    private void openWebLink() {
        if (isTelLink()) {
            IntentUtils.dialPhone(this, mLinkUrl);
        } else {
            IntentUtils.openWebPage(this, mLinkUrl);
        }
    }

    private void saveVideoProgress() {
        // Progress is position over total in per mille. A video at 30000 of 120000 gives
        // round(30000*1000/120000) = 250. Other books use the saved page over ViewerConstants'
        // current page. A video book with no known duration saves nothing.
        final int lastPosition = mIsVideoBook ? getVideoPosition() : getSavedPage();
        final int totalPosition = mIsVideoBook ? mVideoDuration
                : ViewerConstants.ViewerSettings.getCurrentPage();
        final int progress = Math.round((float) lastPosition * 1000 / (float) totalPosition);
        if (mIsVideoBook && mVideoDuration == 0) {
            return;
        }
        ProgressStore.getInstance(this).saveProgress(mBookId, progress);
    }

    /**
     * Override to abstract parent class 'onPagingAnimationChanged'
     *
     * {@inheritDoc}
     */
    @Override
    protected void onPagingAnimationChanged(int pagingAnim) {
        if (mContainer != null) {
            mContainer.setPagingAnimation(pagingAnim);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch refreshes the tracker's timers before normal dispatch.
        mTracker.updateTimers();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if ((resultCode == Activity.RESULT_OK) && (requestCode == REQUEST_CODE_LINK_STORE)) {
            finish();
            BusProvider.post(new LinkModels.LinkRecord(mLinkUrl, LinkType.set(mLinkUrl)));
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open sub-menu and is consumed. Only otherwise is keep reading
        // stopped (toast, then stop event) and the default back handling run.
        if (mMainMenu.hasOpenSubMenu()) {
            mMainMenu.hidePanels();
            return;
        }

        if (mKeepReading) {
            dismissKeepReadingToast();
            BusProvider.post(new ReadingEvents.KeepReadingStopEvent());
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Immersive mode is applied before the base onCreate, which switches the book and locks
        // the orientation.
        DisplayUtil.applyImmersiveMode(this);
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_book);

        mContainer = (BookContainer) findViewById(R.id.book_container);
        // Queued on the container, so setup runs after onCreate returns.
        mContainer.post(this::setupContainer);

        mMainMenu = (MainMenu) findViewById(R.id.main_menu);

        mBookId = getIntent().getStringExtra("bid");
        mTracker = new DurationTracker(this);
        mTrackerManager = CompletionTracker.getInstance(this);
        mTrackerManager.start();

        mKeepReading = ContinueReading.isContinueReading(this);
        // A book record of type 4 sets mIsVideoBook, which changes both start-up playback and how
        // progress is computed.
        mIsVideoBook = BookRepository.getBook(this, mBookId).type == 4;

        // Only a fresh start (no saved state) in keep-reading mode resets the page to 0; a
        // recreated activity keeps its page. Video books then start their first track after 1000
        // ms.
        if ((savedInstanceState == null) && (mKeepReading)) {
            resetReadingState();
            if (mIsVideoBook) {
                new Handler().postDelayed(this::startVideoIfNeeded, 1000);
            }
        }

        // Registered last, after every field the handlers use has been set.
        BusProvider.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Progress and end events are sent only when finishing, not when the activity is destroyed
        // for recreation.
        if (isFinishing()) {
            saveVideoProgress();
            BusProvider.post(new ReadingEvents.ReadingEndEvent(true));
            BusProvider.post(new ReadingEvents.BookIdEvent(mBookId));
        }

        BusProvider.unregister(this);
    }

    @Subscribe
    public void onFinishedPendingTimer(BaseLayer.FinishedPendingTimerEvent event) {
        mTracker.updateTimers();
    }

    @Subscribe
    public void onImmersiveModeEnable(FlyinEvents.NoteDismissedEvent event) {
        DisplayUtil.applyImmersiveMode(this);
    }

    @Subscribe
    public void onKeepReadingNext(ReadingEvents.KeepReadingNextEvent event) {
        // In keep-reading mode, the next-book event closes this activity.
        if (mKeepReading) {
            finish();
        }
    }

    @Subscribe
    public void onKeepReadingStop(ReadingEvents.KeepReadingStopEvent event) {
        // When the event comes from onBackPressed, mKeepReading is already false, so the stopped
        // toast is not shown twice.
        if (mKeepReading) {
            dismissKeepReadingToast();
        }
    }

    @Subscribe
    public void onKeyboardClose(KeyboardEvents.KeyboardClosed event) {
        // resume immersive mode after closing keyboard
        DisplayUtil.applyImmersiveMode(this);
    }

    @Subscribe
    public void onKeyboardOpen(KeyboardEvents.KeyboardOpened event) {
        // reapply immersive mode when the keyboard opens
        DisplayUtil.applyImmersiveMode(this);
    }

    @Subscribe
    public void onOpenWebLink(Events.OpenWebLinkEvent event) {
        if (event != null) {
            mLinkUrl = event.url;
            openWebLink();
        }
    }

    @Subscribe
    public void onPagePerViewChanged(LayoutEvents.PagePerViewChangedEvent event) {
        updateFunctionMenu();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Runs after the base onPause has saved the current page; onResume calls goPrevious on the
        // container.
        mContainer.goNext();

        mTracker.stopTracking();

        BusProvider.post(new ReadingEvents.PauseEvent());
    }

    @Subscribe
    @TargetApi (Build.VERSION_CODES.M)
    public void onRequestPermissions(PermissionUtils.PermissionRequest event) {
        // Needs API 23 (see TargetApi). A grantResult above -1 is remembered so that
        // onRequestPermissionsResult knows which event to post.
        requestPermissions(new String[] { event.permission }, event.requestCode);
        if (event.grantResult > -1) {
            mPendingPermissionRequestCode = event.grantResult;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
        @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty result array is ignored, as is any request code other than 5000.
        if (grantResults.length <= 0) {
            return;
        }

        if (requestCode != 5000) {
            return;
        }

        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // action once permission is granted
            if (mPendingPermissionRequestCode > -1) {
                // A pending value of 0 posts a DefaultOffsetHolder, and any other non-negative
                // value posts PermissionGrantedEvent; the pending value is then reset so the event
                // fires only once.
                final Object event = mPendingPermissionRequestCode == 0
                        ? new NumericValues.DefaultOffsetHolder()
                        : new SystemEvents.PermissionGrantedEvent();
                BusProvider.post(event);
                mPendingPermissionRequestCode = -1;
            }
        } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
            // Denial clears the pending follow-up and shows a toast; any other result shows a
            // different toast and leaves the follow-up pending.
            mPendingPermissionRequestCode = -1;
            Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, R.string.permission_not_granted, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        mContainer.goPrevious();
        mTracker.resumeTracking();
        BusProvider.post(new LifecycleEvents.ResumeEvent());
    }

    @Subscribe
    public void onSubtitleLockDismiss(PasswordStore.PasswordPlaceholder event) {
        // Hides the soft keyboard using the focused view's window token; does nothing when no view
        // has focus.
        View currentFocus = getCurrentFocus();
        if (currentFocus == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
    }

    @Subscribe
    public void onVideoDuration(Events.VideoDurationEvent event) {
        // Durations of zero or less are ignored, so an earlier valid duration is kept.
        if (event.duration > 0) {
            mVideoDuration = event.duration;
        }
    }

    @Subscribe
    public void onVideoScreenMaximized(FlyinEvents.FullscreenClicked event) {
        if (mKeepReading) {
            // Saved only in keep-reading mode; startVideoIfNeeded reads it back on the next start.
            ContinueReading.setVideoFullScreen(this, true);
        }
    }

    @Subscribe
    public void onVideoScreenMinimized(ReadingEvents.VideoScreenMinimizedEvent event) {
        if (mKeepReading) {
            ContinueReading.setVideoFullScreen(this, false);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // reapply immersive mode whenever window focus changes
        DisplayUtil.applyImmersiveMode(this);
    }

    private void dismissKeepReadingToast() {
        // Shows the toast only while the mode is still active, but clears the flag in every case,
        // so repeat calls are silent.
        if (mKeepReading) {
            Toast.makeText(this, R.string.keep_reading_stopped, Toast.LENGTH_LONG).show();
        }
        mKeepReading = false;
    }

}
