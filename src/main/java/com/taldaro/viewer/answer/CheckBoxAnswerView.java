/*
 * Presents one check box that fills the quiz view and records its state as the text "true" or
 * "false". A user toggle reaches onCheckedChanged, which saves that text through the inherited
 * saveAnswer and posts an AnswerChangedEvent on the bus. setStoredAnswer and reset change the box
 * without either step.
 */
package com.taldaro.viewer.answer;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.taldaro.AppResources;

import app.core.BusProvider;
import events.FlyinSheetEvents;

public class CheckBoxAnswerView extends QuizView implements CompoundButton.OnCheckedChangeListener {

    private CheckBox checkBox;

    public CheckBoxAnswerView(Context context, int pageIndex) {
        super(context, pageIndex);
        checkBox = new CheckBox(context);
        // MATCH_PARENT on both axes makes the box, and so its tap target, cover the whole view.
        checkBox.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        checkBox.setBackgroundResource(AppResources.DrawableIds.CheckBoxBackground);
        checkBox.setButtonDrawable(AppResources.DrawableIds.CheckMark);
        checkBox.setOnCheckedChangeListener(this);
        addView(checkBox);
    }

    @Override
    public String getAnswer() {
        String checked = "false";
        if (checkBox != null && checkBox.isChecked()) {
            checked = "true";
        }

        return checked;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // Unchecking saves "false" rather than removing the answer, so after any toggle a value
        // stays stored.
        saveAnswer(checked ? "true" : "false");
        BusProvider.post(new FlyinSheetEvents.AnswerChangedEvent(this));
    }

    @Override
    public void reset() {
        super.reset();
        // Storing "false" after the base reset unchecks the box with its listener detached, so
        // reset neither saves nor posts.
        setStoredAnswer("false");
    }

    @Override
    public boolean isComplete() {
        // Only the base class's scorable state decides completeness; whether the box is checked
        // plays no part.
        return hasScorableData() && isScorable();
    }

    @Override
    public boolean isAnswerCorrect() {
        // Returns false for every state, so this answer is not scored as correct.
        return false;
    }

    @Override
    public void setStoredAnswer(String storedAnswer) {
        if (checkBox != null) {
            // Anything but exactly "true", null included, unchecks. The listener is off meanwhile:
            // restoring is no new answer, so it neither saves (which would drop a checked result)
            // nor posts an event.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked("true".equals(storedAnswer));
            checkBox.setOnCheckedChangeListener(this);
        }
    }
}
