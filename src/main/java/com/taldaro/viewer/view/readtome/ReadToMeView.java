/*
 * Drives the read-to-me panel: it picks a reading mode, opens the texts for the current pages and
 * moves through the book as each text finishes. initView creates the ReadToMeState and wires the
 * three radio buttons, then initializeMode picks a mode from ContinueReading or the saved flags.
 * Starting a mode calls startReadingFrom, but only while the panel is visible. startReadingFrom
 * rebuilds the primary and secondary text lists and opens the first text, and bus events from the
 * audio side then play the next list or post page jumps. checkPageLimit ends continuous mode at
 * the page limit, and only continuous mode holds a screen wake lock.
 */
package com.taldaro.viewer.view.readtome;

import events.Events;
import events.PageEvents;
import events.ReadToMeEvents;
import events.ReadingEvents;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import app.core.BusProvider;
import app.facade.ReaderSettings;
import app.facade.ViewerConstants;
import app.facade.ViewerUtils;

import com.taldaro.util.render.ViewMargins;
import com.taldaro.viewer.ContinueReading;
import com.taldaro.viewer.ViewerResources;
import com.taldaro.viewer.view.AlignedPanel;
import com.taldaro.viewer.view.audio.AudioFragment;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class ReadToMeView extends AlignedPanel implements View.OnClickListener {

    /**
     * How long a page with nothing to read stays up before the handler posts the jump to the next
     * page.
     */
    private static final int MESSAGE_DELAY_MS = 3000;
    private static final String WAKE_LOCK_TAG = "read_to_me";
    private RadioButton radioOff;
    private RadioButton radioPage;
    private RadioButton radioContinuous;
    private List<String> primaryTexts;
    private List<String> secondaryTexts;
    /**
     * Stays -1 until the first PageChangedEvent arrives, so the currentPage comparison in
     * checkPageLimit cannot match any page of 0 or more before then.
     */
    private int currentPage = -1;
    private ReadToMeState readToMeState;
    /**
     * Set in initializeMode from ContinueReading. It decides whether Off posts ReadContinueStop or
     * ReadToMeOff, and whether a stop at the page limit moves on to the next book.
     */
    private boolean readAloudEnabled = false;
    private PowerManager.WakeLock wakeLock;

    @SuppressLint("HandlerLeak")
    private final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // arg1 is the target page and arg2 is passed on as the jump event's second value (-1
            // from startReadingFrom). The jump is dropped when the target is not below
            // ViewerSettings.getCurrentPage(), or when a note commit has interrupted paging since
            // reading last started.
            if (message.arg1 < ViewerConstants.ViewerSettings.getCurrentPage()) {
                if (!getState(ReadToMeView.this).isPagingInterrupted()) {
                    BusProvider.post(new Events.PageJumpEvent(message.arg1, message.arg2));
                }
            }
        }
    };

    public ReadToMeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Compares the finished audio path with the localized form of each stored text and skips null
     * entries. A null list gives false.
     */
    private boolean isInPrimaryTexts(String file) {
        if (primaryTexts != null) {
            for (String p : primaryTexts) {
                if (p != null) {
                    if (ViewerUtils.getLocalizedText(p).equals(file)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The same check as isInPrimaryTexts, made against the secondary list.
     */
    private boolean isInSecondaryTexts(String file) {
        if (secondaryTexts != null) {
            for (String s : secondaryTexts) {
                if (s != null) {
                    if (ViewerUtils.getLocalizedText(s).equals(file)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static void sendReadToMeOff() {
        BusProvider.post(new ReadToMeEvents.ReadToMeOff(false));
    }

    public boolean isReadToMeEnabled() {
        return readToMeState.isReadToMeOn();
    }

    /**
     * Opens only the first non-null entry in the viewer. A null or empty list, or one that holds
     * only nulls, opens nothing.
     */
    private void playFirstText(List<String> texts) {
        if (texts != null && texts.isEmpty() == false) {
            for (String t : texts) {
                if (t != null) {
                    ViewerUtils.openViewer(getContext(), t);
                    break;
                }
            }
        }
    }

    private void startContinuousReading() {
        readToMeState.setContinuousMode();
        setReadToMeEnable(true);
        // Continuous mode is the only mode that acquires the wake lock, and page and off modes
        // release it.
        acquireWakeLock();
        updateRadioButtons();
    }

    private void stopReading() {
        readToMeState.setOffMode();
        setReadToMeEnable(false);
        releaseWakeLock();
        updateRadioButtons();
    }

    private void startPageReading() {
        readToMeState.setPageMode();
        setReadToMeEnable(true);
        releaseWakeLock();
        updateRadioButtons();
    }

    private void releaseWakeLock() {
        try {
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }
        } catch (RuntimeException runtimeException) {
            runtimeException.printStackTrace();
        }
    }

    private void updateRadioButtons() {
        int mode = readToMeState.getMode();
        radioContinuous.setChecked(mode == ReadToMeState.MODE_CONTINUOUS);
        radioPage.setChecked(mode == ReadToMeState.MODE_PAGE);
        radioOff.setChecked(mode == ReadToMeState.MODE_OFF);
    }

    /**
     * Passing false does nothing here. When true, reading starts from the page returned by
     * getBookmarkCount, and only while the panel is visible.
     */
    private void setReadToMeEnable(boolean enable) {
        boolean readToMePanelShown = getVisibility() == View.VISIBLE;
        if (enable && readToMePanelShown) {
            startReadingFrom(ReaderSettings.getBookmarkCount(getContext()));
        }
    }

    /**
     * Gives the anonymous handler access to the state.
     */
    static ReadToMeState getState(ReadToMeView view) {
        return view.readToMeState;
    }

    @SuppressLint({"InvalidWakeLockTag", "WakelockTimeout"})
    private void acquireWakeLock() {
        // Releasing first keeps repeated continuous starts from leaving more than one lock from
        // this view held.
        releaseWakeLock();
        PowerManager powerManager = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, WAKE_LOCK_TAG);
        wakeLock.acquire();
    }

    /**
     * Checks the given page and, with auto rotate, the next page. Either check may switch auto
     * turn off, so the returned flag already takes them into account. Example: page 4 with
     * currentPage 6 and auto rotate on passes the first check, but 5 + 1 equals 6, so the method
     * returns false.
     */
    private boolean advanceAutoTurn(int currentPage) {
        checkPageLimit(currentPage);
        if (ReaderSettings.isAutoRotate(getContext())) {
            checkPageLimit(currentPage + 1);
        }
        return readToMeState.isAutoPageTurn();
    }


    public void startReadingFrom(int page) {
        List<String> textsToRead = new ArrayList<>();

        // Clearing the flag and dropping any pending jump first keeps a note commit or a delayed
        // jump from an earlier pass from acting on this one.
        readToMeState.setPagingInterrupted(false);
        messageHandler.removeMessages(0);

        if (primaryTexts != null) {
            primaryTexts.clear();
        }
        if (secondaryTexts != null) {
            secondaryTexts.clear();
        }

        // In two-page mode only the list for page + 1 is read, so page 3 reads list 4. Otherwise
        // two lists are read, at the indexes returned by getFontSize and getMarginBottom, each
        // plus one.
        if (ReaderSettings.isTwoPageMode(getContext())) {
            primaryTexts = ViewerUtils.getPageList(page + 1);
            textsToRead.addAll(primaryTexts);
        } else {
            int primaryIndex = ReaderSettings.getFontSize(getContext());
            int secondaryIndex = ReaderSettings.getMarginBottom(getContext());
            primaryTexts = ViewerUtils.getPageList(primaryIndex + 1);
            secondaryTexts = ViewerUtils.getPageList(secondaryIndex + 1);
            textsToRead.addAll(primaryTexts);
            textsToRead.addAll(secondaryTexts);
        }

        // Nothing starts while the audio fragment reports a recent pause.
        if (!AudioFragment.isPausedRecently()) {
            if (textsToRead.size() > 0) {
                playFirstText(textsToRead);
            } else {
                // When these pages have no text and auto turn is still on, a jump is scheduled:
                // one page ahead in two-page mode, two pages otherwise. Example: page 6 outside
                // two-page mode sends arg1 8 after 3000 ms.
                if (advanceAutoTurn(page)) {
                    int nextPageCount;
                    if (ReaderSettings.isTwoPageMode(getContext())) {
                        nextPageCount = page + 1;
                    } else {
                        nextPageCount = page + 2;
                    }
                    messageHandler.sendMessageDelayed(Message.obtain(messageHandler, 0, nextPageCount, -1), MESSAGE_DELAY_MS);
                }
            }
        }
    }

    private void checkPageLimit(int page) {
        // Does nothing while the book is downloading. Otherwise, when the page after the given one
        // equals the last PageChangedEvent page or the ViewerSettings current page, auto turn is
        // switched off. ReadToMeOff(false) is then posted after 500 ms, and onReadToMeOff ends
        // continuous mode. Example: page 9 with a current page of 10 matches.
        if (!readToMeState.isPageDownloading(getContext())) {
            if (page + 1 == currentPage || page + 1 == ViewerConstants.ViewerSettings.getCurrentPage()) {
                readToMeState.setAutoPageTurn(false);
                new Handler().postDelayed(() -> sendReadToMeOff(), 500);
            }
        }
    }

    private void initializeMode() {
        // The assignment stores the ContinueReading result for onClick and onReadToMeOff. When the
        // result is true, continuous mode starts whatever the saved flags say.
        if (readAloudEnabled = ContinueReading.isContinueReading(getContext())) {
            startContinuousReading();
        } else {
            if (readToMeState.isReadToMeOn()) {
                // Restore the mode saved in the preferences.
                if (readToMeState.isAutoPageTurn()) {
                    startContinuousReading();
                } else {
                    startPageReading();
                }
            } else {
                stopReading();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        BusProvider.register(this);
    }

    @Subscribe
    public void onAudioPlayingCompleted(Events.AudioPlayingCompleted event) {
        if (!readToMeState.isReadToMeOn()) {
            return;
        }

        // The bookmark count is taken as the page just read. With auto rotate it is first checked
        // against the limit, which may turn auto turn off before the branch below runs.
        int currentPageNum = ReaderSettings.getBookmarkCount(getContext());
        if (ReaderSettings.isAutoRotate(getContext())) {
            advanceAutoTurn(currentPageNum);
        }

        if (readToMeState.isAutoPageTurn() && !readToMeState.isPagingInterrupted()) {
            // In two-page mode, a finished primary text moves on one page. Otherwise a finished
            // primary text plays the secondary list if it has entries and jumps two pages if not,
            // and a finished secondary text jumps two pages. Example: page 4 outside two-page mode
            // jumps to 6 if 6 is below the ViewerSettings current page.
            if (ReaderSettings.isTwoPageMode(getContext()) && isInPrimaryTexts(event.path)) {
                currentPageNum += 1;
                if (currentPageNum < ViewerConstants.ViewerSettings.getCurrentPage()) {
                    BusProvider.post(new Events.PageJumpEvent(currentPageNum, -1));
                }
            } else {
                if (isInPrimaryTexts(event.path)) {
                    if (secondaryTexts != null && secondaryTexts.size() > 0) {
                        playFirstText(secondaryTexts);
                    } else {
                        currentPageNum += 2;
                        if (currentPageNum < ViewerConstants.ViewerSettings.getCurrentPage()) {
                            BusProvider.post(new Events.PageJumpEvent(currentPageNum, -1));
                        }
                    }
                } else if (isInSecondaryTexts(event.path)) {
                    currentPageNum += 2;
                    if (currentPageNum < ViewerConstants.ViewerSettings.getCurrentPage()) {
                        BusProvider.post(new Events.PageJumpEvent(currentPageNum, -1));
                    }
                }
            }
        } else if (ReaderSettings.isAutoRotate(getContext())) {
            if (isInPrimaryTexts(event.path)) {
                playFirstText(secondaryTexts);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewerResources.IdResources.read_to_me_continuous) {
            // Continuous
            startContinuousReading();
        } else if (v.getId() == ViewerResources.IdResources.read_to_me_page) {
            // Page
            startPageReading();
        } else if (v.getId() == ViewerResources.IdResources.read_to_me_off) {
            // Off
            stopReading();
            // stopReading has already set the mode to off, so the event posted here depends only
            // on whether continue reading was active.
            if (readAloudEnabled) {
                BusProvider.post(new ReadToMeEvents.ReadContinueStop());
            } else {
                BusProvider.post(new ReadToMeEvents.ReadToMeOff(true));
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pending jumps and the wake lock are dropped together with the view before the bus
        // registration from onAttachedToWindow is undone.
        messageHandler.removeMessages(0);
        releaseWakeLock();
        BusProvider.unregister(this);
    }

    @Subscribe
    public void onPagingInterrupted(PageEvents.NoteCommitEvent event) {
        // A note commit blocks further automatic jumps until startReadingFrom clears the flag.
        readToMeState.setPagingInterrupted(true);
    }

    @Subscribe
    public void onReadContinueStop(ReadToMeEvents.ReadContinueStop event) {
        if (readToMeState.getMode() == ReadToMeState.MODE_CONTINUOUS) {
            stopReading();
        }
    }

    /**
     * enabled is false only when posted from the page-limit check, and with continue reading
     * active the reading goes on with the next book. Off from the button posts true, and by then
     * the mode is already off, so the stop below does nothing.
     */
    @Subscribe
    public void onReadToMeOff(ReadToMeEvents.ReadToMeOff event) {
        if (readToMeState.getMode() == ReadToMeState.MODE_CONTINUOUS) {
            stopReading();
        }
        if (readAloudEnabled && !event.enabled) {
            BusProvider.post(new ReadingEvents.KeepReadingNextEvent());
        }
    }

    @Subscribe
    public void onWorkSheetPage(PageEvents.PageChangedEvent event) {
        // Stores the page that checkPageLimit compares against.
        currentPage = event.page;
    }

    @Override
    public void setPosition(int position) {
        View wrapper = getWrapper();
        View aligner = getAligner();

        // Position 1 passes the aligner's left edge as the third margin value and -1 for the rest.
        // Any other position copies the aligner's height and top into the wrapper's RelativeLayout
        // params.
        if (position == 1) {
            ViewMargins.setMargins(wrapper, -1, -1, aligner.getLeft(), -1);
        } else {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) wrapper.getLayoutParams();
            lp.height = aligner.getHeight();
            lp.topMargin = aligner.getTop();
            wrapper.setLayoutParams(lp);
        }
    }

    public void initView(View aligner, int position) {
        bind(aligner, position, ViewerResources.IdResources.read_to_me_wrapper, -1);
        // The state is created here, so initView must run before any method that reads
        // readToMeState. initializeMode may start reading at once if the panel is visible.
        readToMeState = new ReadToMeState(getContext());

        radioContinuous = (RadioButton) findViewById(ViewerResources.IdResources.read_to_me_continuous);
        radioPage = (RadioButton) findViewById(ViewerResources.IdResources.read_to_me_page);
        radioOff = (RadioButton) findViewById(ViewerResources.IdResources.read_to_me_off);

        radioContinuous.setOnClickListener(this);
        radioPage.setOnClickListener(this);
        radioOff.setOnClickListener(this);

        initializeMode();
    }
}
