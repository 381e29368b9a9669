/*
 * A page-jump panel that slides in from above with a text input and a go button. setOrientation
 * animates it down to topOffset in portrait (0 otherwise), focuses the input and shows the
 * keyboard. Either the enter key, while isPending() is true, or the go button sends non-empty
 * input to jumpToPage. That method converts the number into a shifted page index, posts a
 * PageJumpEvent when the index is below the current page and closes the panel, and otherwise shows
 * a toast. Closing slides the panel back up, or hides it at once, and hides the keyboard in both
 * cases.
 */
package com.taldaro.viewer.view;

import events.BaseLayer;
import events.Events;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.Toast;

import app.core.BusProvider;
import app.facade.ReaderSettings;
import app.facade.ViewerConstants;
import com.taldaro.util.render.ViewAnimations;
import com.taldaro.viewer.ViewerResources.DimenResources;
import com.taldaro.viewer.ViewerResources.IdResources;
import com.taldaro.viewer.ViewerResources.Strings;
import input.KeyboardUtil;

public class PageJumpView extends OrientedLayout implements View.OnClickListener {

    /** Page input box. */
    private EditText pageInput;

    /** Page top offset used in portrait. */
    private final float topOffset;

    /**
     * Creates a new instance.
     *
     * @param context the application context
     * @param attrs the view attributes
     */
    public PageJumpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read once at construction, so a later change to the dimension resource is not picked up.
        topOffset = context.getResources().getDimension(DimenResources.PAGE_MARGIN);
    }

    /**
     * Gets the offsetted page.
     *
     * @param requestedPage original page
     * @return offsetted page
     */
    private int offsetPage(int requestedPage) {
        // The shift is the page count minus 1 and is re-read on every call. Example: with 3 pages,
        // index 4 becomes 6.
        int offset = ViewerConstants.ViewerSettings.getPageCount() - 1;
        return requestedPage + offset;
    }

    /**
     * Hides the view once the animation finishes.
     *
     * @param event view animation
     */
    private void hideAfterAnimation(Animation event) {
        // The signature matches the animation callback, so it is passed as a method reference when
        // the panel closes.
        setVisibility(GONE);
    }

    /**
     * Handles the enter key in the page input.
     */
    private boolean onInputKey(View view, int index, KeyEvent event) {

        // Ignore other keys.
        if (isPending() && index == KeyEvent.KEYCODE_ENTER) {
            // Empty input is ignored and leaves the field as it is. jumpToPage is reached only
            // with at least one character.
            Editable input = pageInput.getText();
            if (input.length() > 0) {
                jumpToPage(input.toString());
            }
        }

        // The key event is never consumed.
        return false;
    }

    /**
     * Perform the page jump. Don't go beyond book boundaries.
     * @param input the page input
     */
    private void jumpToPage(String input) {

        try {
            String value = input;
            // The 1-based input becomes 0-based and is clamped at 0 before the shift. Example:
            // with 3 pages, "5" gives 4 + 2 = 6, while "0" or "-3" gives 0 + 2 = 2.
            int page = offsetPage(Math.max(Integer.parseInt(value) - 1, 0));
            // The jump is posted only when the shifted index is strictly less than the current
            // page; an equal or higher index shows the out-of-range toast.
            if (page < ViewerConstants.ViewerSettings.getCurrentPage()) {
                int mode = ReaderSettings.getBookmarkCount(getContext());
                BusProvider.post(new Events.PageJumpEvent(page, mode));
                // Closes the panel only after a successful jump, so the user can retry after a
                // toast.
                onVisibilityChanged(false);
            } else {
                Toast.makeText(getContext(), Strings.PAGE_OUT_OF_RANGE_MESSAGE, Toast.LENGTH_LONG).show();
            }
        } catch (NumberFormatException e) {
            // Non-digit text and numbers beyond the int range both land here.
            Toast.makeText(getContext(), Strings.INVALID_PAGE_MESSAGE, Toast.LENGTH_LONG).show();
        }

        // Clear the input in every case.
        pageInput.setText("");
    }

    @Override
    public void onVisibilityChanged(boolean forward) {

        super.onVisibilityChanged(forward);

        if (forward) {
            float offset = isPortrait() ? topOffset : 0;
            ViewAnimations.animatePropertyRangeWithCallback(this, "y",
                    240, offset, -getHeight(),
                    this::hideAfterAnimation);
        } else {
            setVisibility(View.GONE);
        }

        // Runs on both branches so the keyboard never stays open after the panel closes.
        KeyboardUtil.hideKeyboard(getContext(), pageInput);
    }

    @Override
    public void setOrientation(int value) {

        super.setOrientation(value);

        // Slides from just above the view (y = -height) down to the portrait offset, or to 0 in
        // landscape.
        ViewAnimations.animatePropertyRange(this, "y",
                240, -getHeight(), isPortrait() ? topOffset : 0);

        // pageInput is null until inflation finishes, so in that case no focus is requested and no
        // keyboard is shown.
        if (pageInput != null) {
            pageInput.requestFocus();
            KeyboardUtil.showKeyboard(getContext(), pageInput);
        }

        setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == IdResources.GO_BUTTON) {
            Editable input = pageInput.getText();
            if (input.length() > 0) {
                jumpToPage(input.toString());
            }
        }
    }

    @Override
    public void onFinishInflate() {

        super.onFinishInflate();

        pageInput = (EditText) findViewById(IdResources.PAGE_INPUT);
        pageInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Nothing to do here.
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Nothing to do here.
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Posted after every edit, including programmatic ones such as the clearing in
                // jumpToPage.
                BusProvider.post(new BaseLayer.TextChangedEvent());
            }
        });

        pageInput.setOnKeyListener((view, index, event) -> onInputKey(view, index, event));

        findViewById(IdResources.GO_BUTTON).setOnClickListener(this);
    }
}
