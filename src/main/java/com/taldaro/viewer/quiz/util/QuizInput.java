/*
 * Floating answer box that is added to the activity's content container and removed again when
 * dismissed. Once attached, it focuses its edit text, opens the keyboard on the next message-loop
 * pass, and listens to global layout changes; when the keyboard appears, showAtOffset posts a show
 * request sized to the keyboard plus the dialog and moves the dialog above the keyboard. The Enter
 * key, the close button, the keyboard being dismissed, an orientation change and a page change all
 * end in dismissQuiz, which posts a hide request, removes the view and re-applies immersive mode.
 * Text edits are forwarded to the AnswerListener, which is notified once more on detach.
 */
package com.taldaro.viewer.quiz.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.taldaro.AppResources;
import com.taldaro.viewer.ViewScale;
import com.taldaro.viewer.view.KeyboardDetectableEditText;
import com.squareup.otto.Subscribe;

import app.core.BusProvider;
import events.BaseLayer;
import events.FlyinSheetEvents;
import events.PageEvents;
import display.DisplayUtil;
import input.KeyboardUtil;

/**
 * Floating answer box that sits just above the soft keyboard. It finds the keyboard by watching
 * how far the visible height falls below ViewScale.mScreenHeight, and posts FlyinSheetEvents.Request so the
 * content moves with it.
 */
public class QuizInput extends FrameLayout implements View.OnClickListener, TextWatcher {
    private KeyboardDetectableEditText mEditText;
    /**
     * Last measured keyboard height in pixels, used as the offset when dismissing; stays 0 until
     * the layout listener first sees the keyboard.
     */
    private int mKeyboardHeight = 0;
    /**
     * Passed as the second argument of the show request.
     */
    private float mQuizY;
    private QuizOverlay.AnswerListener mAnswerListener;
    /**
     * Static, so it is shared by every instance and rewritten by each constructor to 150dp in
     * pixels.
     */
    private static int mMinKeyboardHeight;
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;
    /** fixed portion of total offset. */
    private static final int EXTRA_OFFSET = 0;
    private final Context mContext;
    /**
     * Starts at 0, which equals Configuration.ORIENTATION_UNDEFINED, so the first onSizeChanged
     * only records the orientation and does not flag a change.
     */
    private int mOrientation = 0;
    private boolean mChangedOrientation = false;
    /**
     * True while the text-selection action mode is open, so a keyboard-dismiss report from the
     * edit text during selection does not close the box.
     */
    private boolean mActionModeActive = false;

    public void setOnAnswerListener(QuizOverlay.AnswerListener answerListener) {
        mAnswerListener = answerListener;
    }

    public QuizInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mMinKeyboardHeight = DisplayUtil.dpToPx(context, 150);
    }

    public void setQuizY(float quizY) {
        mQuizY = quizY;
    }

    /**
     * Puts the caret after the restored text; a null answer gives caret position 0. Does nothing
     * before inflation has found the edit text.
     */
    public void setStoredAnswer(String answer) {
        if (mEditText != null) {
            mEditText.setText(answer);
            int end = answer == null ? 0 : answer.length();
            mEditText.setSelection(end);
            mEditText.requestFocus();
        }
    }

    /**
     * Requires mEditText to be set; callers check for null first.
     */
    private String getAnswer() {
        return mEditText.getText().toString().trim();
    }

    /**
     * Returns 0 when the dialog is missing, or before it has been laid out.
     */
    private int getDialogHeight() {
        LinearLayout container = findViewById(AppResources.IdRes.quiz_dialog);
        return container == null ? 0 : container.getHeight();
    }

    /**
     * Pushes the current trimmed text to the listener without dismissing the box.
     */
    public void commitAnswer() {
        if (mAnswerListener == null || mEditText == null) {
            return;
        }
        mAnswerListener.onAnswerCommitted(getAnswer());
    }

    private void removeFromParent() {
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
    }

    private boolean isHostFinishing() {
        Context context = getContext();
        return context instanceof Activity && ((Activity) context).isFinishing();
    }

    private void showKeyboard() {
        KeyboardUtil.showKeyboard(getContext(), mEditText);
    }

    private void onKeyboardDismissed() {
        if (!mActionModeActive) {
            dismissQuiz(mKeyboardHeight);
        }
    }

    /**
     * Only the ACTION_DOWN of Enter is consumed, hiding the keyboard and dismissing; its ACTION_UP
     * and every other key return false and go on to the edit text.
     */
    private boolean onEnterPressed(View v, int keyCode, KeyEvent event) {
        boolean handled = false;

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                    handled = true;
                    KeyboardUtil.hideKeyboard(getContext(), mEditText);
                    dismissQuiz(mKeyboardHeight);
                    break;
                default:
                    handled = false;
                    break;
            }
        }
        return handled;
    }

    public void dismiss() {
        dismissQuiz(mKeyboardHeight);
    }

    /**
     * Places the dialog so its bottom edge sits offset pixels above the screen bottom, e.g. screen
     * 2000, keyboard 800, dialog 300 gives y = 2000 - 800 - 300 = 900.
     */
    private void setPosition(int offset) {
        LinearLayout container = findViewById(AppResources.IdRes.quiz_dialog);
        if (container != null) {
            container.setY(ViewScale.mScreenHeight - offset - getDialogHeight());
            container.setVisibility(VISIBLE);
        }
    }

    /**
     * The hide request covers the keyboard and the dialog, e.g. 800 + 300 = 1100. mContext must be
     * an Activity for the immersive-mode cast.
     */
    private void dismissQuiz(int offset) {
        offset += getDialogHeight();
        BusProvider.post(new FlyinSheetEvents.Request(offset, 0, false));
        removeFromParent();
        DisplayUtil.applyImmersiveMode((Activity) mContext);
    }

    /**
     * Posts the request before positioning, using the same dialog-plus-keyboard height that
     * dismissQuiz later posts with the flag false.
     */
    private void showAtOffset(int offset) {
        BusProvider.post(new FlyinSheetEvents.Request(getDialogHeight() + offset, (int) (mQuizY + EXTRA_OFFSET), true));
        setPosition(offset);
    }

    /**
     * Both watcher methods act only when a listener is set, so they do nothing before
     * setOnAnswerListener.
     */
    public void addTextWatcher() {
        if (mAnswerListener != null && mEditText != null) {
            mEditText.addTextChangedListener(this);
        }
    }

    public void removeTextWatcher() {
        if (mAnswerListener != null && mEditText != null) {
            mEditText.removeTextChangedListener(this);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Runs for every edit, including setText from setStoredAnswer; edits made while no listener is
     * set are ignored.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (mAnswerListener == null) {
            return;
        }
        mAnswerListener.onAnswerChanged(getAnswer());
        BusProvider.post(new BaseLayer.ChangedEvent());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The inflated layout must contain the edit text and both buttons; if any is missing, the
        // calls below fail on null.
        mEditText = findViewById(AppResources.IdRes.quiz_edit_text);
        mEditText.setOnKeyboardDismissListener(this::onKeyboardDismissed);
        mEditText.setOnKeyListener(this::onEnterPressed);
        findViewById(AppResources.IdRes.quiz_confirm).setOnClickListener(this);
        findViewById(AppResources.IdRes.quiz_close).setOnClickListener(this);
    }

    private boolean attached = false;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        mEditText.requestFocus();
        // Posted, so the keyboard is requested after the focus request has been handled.
        mEditText.post(this::showKeyboard);
        mEditText.addTextChangedListener(this);
        // Only tracks whether selection mode is open; returning false from the prepare and click
        // callbacks leaves the menu and its actions to the default handling.
        mEditText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mActionModeActive = true;
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                mActionModeActive = false;
            }
        });

        // keyboardShown belongs to this listener, so each attach starts with the keyboard treated
        // as hidden.
        mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean keyboardShown = false;

            // The keyboard counts as gone only when the visible height is back to exactly
            // ViewScale.mScreenHeight.
            private boolean isKeyboardShownAt(int visibleHeight) {
                return keyboardShown && ViewScale.mScreenHeight == visibleHeight;
            }

            // The keyboard counts as appearing when the visible height drops more than
            // mMinKeyboardHeight below ViewScale.mScreenHeight, e.g. 2000 - 1200 = 800.
            private boolean isKeyboardAppearing(int visibleHeight) {
                return !keyboardShown && ViewScale.mScreenHeight - visibleHeight > mMinKeyboardHeight;
            }

            @Override
            public void onGlobalLayout() {
                int visibleHeight = DisplayUtil.getVisibleHeight(mContext);
                if (isKeyboardAppearing(visibleHeight)) {
                    // the keyboard took up the missing height: place the dialog above it
                    mKeyboardHeight = ViewScale.mScreenHeight - visibleHeight;
                    keyboardShown = true;
                    showAtOffset(mKeyboardHeight);
                } else if (isKeyboardShownAt(visibleHeight)) {
                    keyboardShown = false;
                } else if (mChangedOrientation) {
                    mKeyboardHeight = ViewScale.mScreenHeight - visibleHeight;
                    mChangedOrientation = false;
                    KeyboardUtil.hideKeyboard(getContext(), mEditText);
                    dismissQuiz(mKeyboardHeight);
                }
            }
        };
        getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
        BusProvider.register(this);
    }

    /**
     * The listener is told the final answer only when the host activity is not finishing, then
     * cleared so it is not told twice. The layout listener and bus registration are undone here to
     * match onAttachedToWindow.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mEditText != null) mEditText.setCustomSelectionActionModeCallback(null);
        if (mAnswerListener != null) {
            if (!isHostFinishing()) {
                mAnswerListener.onAnswerDetached(getAnswer());
                mAnswerListener = null;
            }
        }
        getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
        attached = false;
        BusProvider.unregister(this);
    }

    /**
     * Confirm reports the answer but keeps the box open; close hides the keyboard and dismisses
     * it.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.IdRes.quiz_confirm) {
            if (mAnswerListener != null) {
                mAnswerListener.onAnswerChanged(getAnswer());
            }
        } else if (id == AppResources.IdRes.quiz_close) {
            KeyboardUtil.hideKeyboard(getContext(), mEditText);
            dismissQuiz(mKeyboardHeight);
        }
    }

    /**
     * A square size counts as landscape because height > width is false. Only a change from a
     * known orientation sets mChangedOrientation.
     */
    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        int currentOrientation = (height > width) ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
        if (mOrientation != currentOrientation) {
            if (mOrientation != Configuration.ORIENTATION_UNDEFINED) {
                mChangedOrientation = true;
            }
            mOrientation = currentOrientation;
        }
    }

    /**
     * Checks attached, so a page change that arrives while the view is off the window is ignored.
     */
    @Subscribe
    public void onPageChanged(PageEvents.PageChangedEvent event) {
        if (!attached) return;
        if (mEditText != null) {
            KeyboardUtil.hideKeyboard(mContext, mEditText);
            dismissQuiz(mKeyboardHeight);
        }
    }
}
