/*
 * A checkbox that stands for one choice in an answer. bind reads the choice's index and
 * correct-answer flag from a content item, places the view with a layout rectangle, and then picks
 * a background from the mode given at construction. isCorrect compares the stored flag with the
 * checked state, so a wrong choice left unchecked also counts as correct.
 */
package com.taldaro.viewer.answer;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.taldaro.AppResources;
import com.taldaro.viewer.layer.LayoutRect;
import content.model.ContentItem;

public class ChoiceButton extends AppCompatCheckBox {
    /**
     * Set once in the constructor. applyStyle maps the values 100 to 105 to backgrounds, and any
     * other value keeps the default background.
     */
    private int mode;
    private int index = 0;
    private boolean answer = false;

    private void applyStyle() {
        // The native check mark is replaced by a transparent drawable, so only the background
        // shows the checked state.
        setButtonDrawable(AppResources.DrawableIds.transparent);
        switch (mode) {
            case 100:
                // Mode 100 uses the small drawable when isSmall finds a side of 26 pixels or less.
                setBackgroundResource(isSmall() ?
				        AppResources.DrawableIds.choiceTwoSmall :
                        AppResources.DrawableIds.choiceTwo);
                break;
            case 101:
                setBackgroundResource(AppResources.DrawableIds.choiceAbcd);
                break;
            case 102:
                setBackgroundResource(AppResources.DrawableIds.choiceThree);
                break;
            case 103:
                setBackgroundResource(AppResources.DrawableIds.choiceFour);
                break;
            case 104:
                setBackgroundResource(AppResources.DrawableIds.choiceFourShade);
                break;
            case 105:
                setBackgroundResource(AppResources.DrawableIds.choiceFive);
                break;
        }
    }

    private void setAnswer(boolean correct) {
        this.answer = correct;
    }

    private void setIndex(int index) {
        this.index = index;
    }

    private void setPosition(LayoutRect layout) {
        // An invalid rectangle leaves the view where it already is.
        if (layout.isValid())
            layout.applyTo(this);
    }

    public boolean getAnswer() {
        return this.answer;
    }

    public int getIndex() {
        return this.index;
    }

    public ChoiceButton(Context context, int mode) {
        super(context);
        // The view's own instance state does not save or restore the checked state.
        setSaveEnabled(false);
        this.mode = mode;
    }

    public void bind(ContentItem data, LayoutRect layout) {
        try {
	        // If Index is not a number, the exception also skips the Answer read, leaving index 0
	        // and answer false; position and style are still applied.
	        setIndex(Integer.parseInt(data.getAttribute("Index")));
            // The choice counts as correct only when the attribute is exactly the string "true".
            setAnswer(String.valueOf(true).equals(data.getAttribute("Answer")));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
	    setPosition(layout);
        applyStyle();
    }

    public boolean isCorrect() {
        // A correct choice must be checked and a wrong choice must be left unchecked for this to
        // be true.
        return this.answer == isChecked();
    }

    public boolean isSmall() {
        // This casts to FrameLayout params; for mode 100 it runs inside bind after setPosition, so
        // the params must be set by then.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        return params.width <= 26 || params.height <= 26;
    }
}
