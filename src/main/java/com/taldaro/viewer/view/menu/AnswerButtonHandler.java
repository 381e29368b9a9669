/*
 * Drives the answer button's background, enabled state and tag, and the answer-sheet frame's
 * selection, from per-page answer results that arrive over the Otto bus. onUpdateCheckState stores
 * each result in three sparse arrays keyed by page: state, marked flag and correct flag.
 * onPageChanged and onUpdateCheckState read these arrays back, combining two page numbers from
 * ReaderSettings when two-page mode is off, and pass the outcome to applyStateView. The button's
 * tag holds the current state integer, which toggleAnswer reads to choose the next drawable and
 * the event to post. The constructor registers with the bus and release unregisters.
 * setAnswerButton and setAnswerFrame must be called before any event or page change arrives,
 * because the handlers dereference both views directly.
 */
package com.taldaro.viewer.view.menu;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewParent;
import android.widget.RadioGroup;

import app.core.BusProvider;
import app.facade.ReaderSettings;
import app.facade.ViewerStatus;

import com.squareup.otto.Subscribe;

import events.FlyinSheetEvents;

public class AnswerButtonHandler {

    /**
     * Public state values; the same integers are stored in answerStates and written to the button
     * tag.
     */
    public static final int STATE_DISABLED = -1;
    public static final int STATE_UNSELECTED = 1;
    public static final int STATE_SELECTED = 2;
    public static final int STATE_MARKED = 3;

    private static final int STATE_NONE = 0;
    /**
     * STATE_SKIPPED has the same value as STATE_UNSELECTED, so a stored 1 satisfies comparisons
     * against either name.
     */
    private static final int STATE_SKIPPED = 1;

    private final Context context;
    private View answerButton;
    private View answerFrame; // answer
    /**
     * Backgrounds by index: 0 is the plain background and 1 the highlighted one shown for selected
     * or marked buttons. release recycles this array and sets it to null.
     */
    private TypedArray drawables;

    /**
     * Filled only by onUpdateCheckState; pages never reported read back as 0 from this map and
     * false from the flag maps.
     */
    private final SparseIntArray answerStates = new SparseIntArray();
    private final SparseBooleanArray correctFlags = new SparseBooleanArray();
    private final SparseBooleanArray markedFlags = new SparseBooleanArray();

    public AnswerButtonHandler(Context context, TypedArray drawables) {
        this.drawables = drawables;
        this.context = context;

        // Registration happens here, so @Subscribe methods can run before the button and frame
        // views are set.
        BusProvider.register(this);
    }

    /**
     * Returns STATE_DISABLED when the page has no entry or a stored value of zero or below; the -1
     * default tells absent pages apart. With two-page mode off, a skipped value on the page or on
     * page + 1 wins. Example: with entries {4: 2, 5: 1} and two-page mode off, resolveState(4)
     * returns 1.
     */
    private int resolveState(int page) {
        if (answerStates.get(page, -1) > 0) {


            if (ReaderSettings.isTwoPageMode(context) == false) {

                final int leftPageState = answerStates.get(page);
                final int rightPageState = answerStates.get(page + 1);

                if (leftPageState == STATE_SKIPPED || rightPageState == STATE_SKIPPED) {
                    return STATE_SKIPPED;
                } else {
                    return answerStates.get(page);
                }
            } else {
                return answerStates.get(page);
            }
        }
        return STATE_DISABLED;
    }

    /**
     * In two-page mode the page's own flag is returned. Otherwise the flags stored for the page
     * numbers from ReaderSettings.getFontSize and getMarginBottom must both be true, and the page
     * argument is not read.
     */
    private boolean isCorrect(int page) {
        if (ReaderSettings.isTwoPageMode(context)) {
            return correctFlags.get(page);
        } else {
            final boolean leftPageCorrect = correctFlags.get(ReaderSettings.getFontSize(context));
            final boolean rightPageCorrect = correctFlags.get(ReaderSettings.getMarginBottom(context));
            return leftPageCorrect && rightPageCorrect;
        }
    }

    /**
     * Same combination rule as isCorrect, applied to the marked flags.
     */
    private boolean isMarked(int page) {
        if (ReaderSettings.isTwoPageMode(context)) {
            return markedFlags.get(page);
        } else {
            final boolean leftPageMarked = markedFlags.get(ReaderSettings.getFontSize(context));
            final boolean rightPageMarked = markedFlags.get(ReaderSettings.getMarginBottom(context));
            return leftPageMarked && rightPageMarked;
        }
    }

    /**
     * Outside two-page mode, the two page numbers from ReaderSettings are combined: skipped beats
     * marked, and marked beats the page's own entry. Example: left 3 and right 2 give
     * STATE_MARKED. Missing entries read as 0 here, where resolveState would report
     * STATE_DISABLED.
     */
    private int getStateForPage(int page) {
        if (ReaderSettings.isTwoPageMode(context)) {
            return answerStates.get(page);
        } else {
            final int leftPageState = answerStates.get(ReaderSettings.getFontSize(context));
            final int rightPageState = answerStates.get(ReaderSettings.getMarginBottom(context));
            if (leftPageState == STATE_SKIPPED || rightPageState == STATE_SKIPPED) {
                return STATE_SKIPPED;
            } else if (leftPageState == STATE_MARKED || rightPageState == STATE_MARKED) {
                return STATE_MARKED;
            } else {
                return answerStates.get(page);
            }
        }
    }

    private void putCorrectFlag(int page, boolean isCorrect) {
        correctFlags.put(page, isCorrect);
    }

    private void putMarkedFlag(int page, boolean isMarked) {
        markedFlags.put(page, isMarked);
    }

    private void putAnswerState(int page, int state) {
        answerStates.put(page, state);
    }

    /**
     * The answer button is disabled in both modes; applyStateView may enable it again afterwards.
     * The frame is enabled when ViewerStatus.isErrorState holds for the page number plus one, for
     * either of the two pages outside two-page mode. That branch also posts FlyinCloseSheetEvent,
     * which this object's onAnswerSheetClosed receives too.
     */
    private void updateButtonsEnabled(int currentPage) {
        if (ReaderSettings.isTwoPageMode(context)) {
            answerButton.setEnabled(false);
            answerFrame.setEnabled(ViewerStatus.isErrorState(currentPage + 1));
        } else {
            final int leftPage = ReaderSettings.getFontSize(context);
            final int rightPage = ReaderSettings.getMarginBottom(context);

            final boolean enabled = ViewerStatus.isErrorState(leftPage + 1) || ViewerStatus.isErrorState(rightPage + 1);

            answerButton.setEnabled(false);
            answerFrame.setEnabled(enabled);

            BusProvider.post(new FlyinSheetEvents.FlyinCloseSheetEvent());
        }
    }

    /**
     * Applies a state with both marked and correct false.
     */
    private void applyState(int state) {
        applyStateView(state, false, false);
    }

    /**
     * An unselected button is enabled only when correct. A marked button shows drawable 1 only if
     * marked, and is enabled when marked or correct. STATE_SELECTED and other values match no
     * case, so the background and enabled flag stay as they were.
     */
    private void applyStateView(int state, boolean isMarked, boolean correct) {
        switch (state) {
            case STATE_DISABLED:
                answerButton.setBackground(drawables.getDrawable(0));
                answerButton.setEnabled(false);
                break;
            case STATE_UNSELECTED:
                answerButton.setBackground(drawables.getDrawable(0));
                answerButton.setEnabled(correct);
                break;
            case STATE_MARKED:
                answerButton.setBackground(
                        isMarked ? drawables.getDrawable(1) : drawables.getDrawable(0));
                answerButton.setEnabled(isMarked || correct);
                break;
        }

        // The tag is written for every state, including those without a case, because toggleAnswer
        // reads it back as the current state.
        answerButton.setTag(state);
    }

    /**
     * Starts from ReaderSettings.getBookmarkCount. With auto-rotate on, it switches to the
     * getFontSize page, or failing that the getMarginBottom page, when ViewerStatus reports an
     * error state for that page plus one, the same offset updateButtonsEnabled uses.
     */
    public int getCurrentAnswer() {
        int currentPage = ReaderSettings.getBookmarkCount(context);
        if (ReaderSettings.isAutoRotate(context)) {
            if (ViewerStatus.isErrorState(ReaderSettings.getFontSize(context) + 1)) {
                currentPage = ReaderSettings.getFontSize(context);
            } else if (ViewerStatus.isErrorState(ReaderSettings.getMarginBottom(context) + 1)) {
                currentPage = ReaderSettings.getMarginBottom(context);
            }
        }

        return currentPage;
    }

    public boolean isFrameSelected() {
        return answerFrame.isSelected();
    }

    /**
     * Enabled flags are set first, so applyStateView can re-enable the button that
     * updateButtonsEnabled just disabled.
     */
    public void onPageChanged(int page) {
        updateButtonsEnabled(page);
        applyStateView(resolveState(page), isMarked(page), isCorrect(page));
    }

    public void release() {
        if (drawables != null) {
            // The null check means a second release call skips recycling.
            drawables.recycle();
            drawables = null;
        }
        BusProvider.unregister(this);
    }

    public void setAnswerButton(View answerButton) {
        this.answerButton = answerButton;
    }

    public void setButtonEnabled(boolean isEnabled) {
        answerButton.setEnabled(isEnabled);
    }

    @Subscribe
    public void onAnswerSheetClosed(FlyinSheetEvents.FlyinCloseSheetEvent event) {
        // Clears the frame's selection and, when its parent is a RadioGroup, unchecks that group
        // so the radio state matches a closed sheet.
        answerFrame.setSelected(false);

        final ViewParent parent = answerFrame.getParent();
        if (parent instanceof RadioGroup) {
            ((RadioGroup) parent).clearCheck();
        }
    }

    @Subscribe
    public void onSetCheckable(FlyinSheetEvents.AnsweredEvent event) {
        // An answered page returns to the plain background and an unselected tag; the enabled flag
        // is left unchanged.
        answerButton.setBackground(drawables.getDrawable(0));
        answerButton.setTag(STATE_UNSELECTED);
    }

    @Subscribe
    public void onUpdateCheckState(FlyinSheetEvents.ShowResultEvent event) {
        // All three maps are updated for every event, but the view is redrawn only when
        // ReaderSettings.isPageBookmarked reports the page; other results wait for a later
        // onPageChanged.
        putAnswerState(event.page, event.answerState);
        putMarkedFlag(event.page, event.marked);
        putCorrectFlag(event.page, event.correct);

        if (ReaderSettings.isPageBookmarked(context, event.page)) {
            applyStateView(getStateForPage(event.page), isMarked(event.page), isCorrect(event.page));
        }
    }

    /**
     * Sets the answer frame view.
     *
     * @param answerFrame The answer sheet frame view
     */
    public void setAnswerFrame(View answerFrame) {
        this.answerFrame = answerFrame;
    }

    public void postAnswerEvent(boolean isChecked, int pageNumber) {
        // A checked input opens the sheet for the given page; an unchecked one closes it, which
        // also clears the frame through onAnswerSheetClosed.
        if (isChecked) {
            BusProvider.post(new FlyinSheetEvents.FlyinOpenSheetEvent(pageNumber));
        } else {
            BusProvider.post(new FlyinSheetEvents.FlyinCloseSheetEvent());
        }
    }

    @Subscribe
    public void restoreCachedAnswers(FlyinSheetEvents.RestoreAnswersEvent event) {
        // Resets only the tag, so the next toggleAnswer treats the button as unselected whatever
        // background it shows.
        answerButton.setTag(STATE_UNSELECTED);
    }

    /**
     * Acts only when isChecked is true. An unselected tag becomes selected with drawable 1 and
     * posts CheckAnswerEvent; a selected tag goes back with drawable 0 and posts ClearAnswerEvent.
     * A marked button posts ClearAnswerEvent but keeps its tag and background. The tag must
     * already hold an Integer before this runs.
     */
    public void toggleAnswer(boolean isChecked) {
        if (isChecked) {
            final int state = (int) answerButton.getTag();
            switch (state) {
                case STATE_UNSELECTED:
                    answerButton.setBackground(drawables.getDrawable(1));
                    answerButton.setTag(STATE_SELECTED);
                    BusProvider.post(new FlyinSheetEvents.CheckAnswerEvent());
                    break;
                case STATE_SELECTED:
                    answerButton.setBackground(drawables.getDrawable(0));
                    answerButton.setTag(STATE_UNSELECTED);
                    BusProvider.post(new FlyinSheetEvents.ClearAnswerEvent());
                    break;
                case STATE_MARKED:
                    BusProvider.post(new FlyinSheetEvents.ClearAnswerEvent());
                    break;
            }
        }
    }


}
