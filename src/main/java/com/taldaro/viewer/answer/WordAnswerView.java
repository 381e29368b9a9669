/*
 * Holds a single free-text answer in storedText and mirrors it in a text view. Tapping opens the
 * popup editor; each callback whose text differs from storedText goes through submitAnswer to
 * onAnswerSubmitted, which shows the text, saves it or removes the answer when it is empty, and
 * then posts an AnswerChangedEvent. setStoredAnswer only restores the text and its display,
 * without saving or posting.
 */
package com.taldaro.viewer.answer;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.taldaro.AppResources;
import com.taldaro.viewer.quiz.util.QuizOverlay;
import com.taldaro.viewer.quiz.util.QuizViews;

import app.core.BusProvider;
import events.FlyinSheetEvents;

public class WordAnswerView extends QuizView implements View.OnClickListener {

    private String storedText;
    private TextView textView;
    private Context context;

    public WordAnswerView(Context context, int pageIndex, int initialWidth, int initialHeight) {
        super(context, pageIndex);
        textView = (TextView) QuizViews.createTextView(context, "woq", initialWidth, initialHeight);
        this.context = context;
        addView(textView);
        setOnClickListener(this);
        setBackgroundResource(QuizViews.getThemeColor());
    }

    @Override
    public String getAnswer() {
        return storedText;
    }

    @Override
    public void reset() {
        super.reset();
        // Reset leaves an empty string rather than null, so a later null from the editor is still
        // not treated as new.
        storedText = "";
        textView.setText("");
    }

    @Override
    public void onAnswerSubmitted(String answer) {
        storedText = answer;
        textView.setText(storedText);

        // Empty text removes the stored answer instead of saving an empty one.
        if (storedText != null && !storedText.equals("")) {
            saveAnswer(storedText);
        } else {
            removeAnswer();
        }
        getCheckView().setImageResource(AppResources.DrawableIds.CheckMark);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == AppResources.IdRes.RemoveButton) {
            removeView();
        } else {
            openPopupEditor();
        }
    }

    @Override
    public boolean isComplete() {
        // Neither complete nor correct for any input, so submitting here never posts an
        // AnsweredEvent.
        return false;
    }

    @Override
    public boolean isAnswerCorrect() {
        return false;
    }

    @Override
    public void setStoredAnswer(String answer) {
        storedText = answer;
        textView.setText(answer);
    }

    public void openPopupEditor() {
        // The popup opens with the current storedText and sits just below this view.
        QuizOverlay.show(context, storedText, getY() + getHeight(), new QuizOverlay.AnswerListener() {
            @Override
            public void onAnswerCommitted(String text) {
                submitAnswer(text);
                setActivated(false);
            }

            @Override
            public void onAnswerDetached(final String text) {
                submitAnswer(text);
                setActivated(false);
            }

            @Override
            public void onAnswerChanged(final String text) {
                submitAnswer(text);
            }
        });
        getCheckView().setImageResource(AppResources.DrawableIds.CheckMark);
        setActivated(true);
    }

    private void submitAnswer(String answer) {
        if (isNewAnswer(answer)) {
            onAnswerSubmitted(answer);
            BusProvider.post(new FlyinSheetEvents.AnswerChangedEvent(this));
        }
    }

    private boolean isNewAnswer(String data) {
        // getAnswer returns storedText, so text counts as new against the last submitted or
        // restored value; before any value, every non-null text is new.
        return data != null && !data.equals(getAnswer());
    }
}
