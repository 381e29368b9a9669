/*
 * Shows a multiple-choice quiz as a tappable text box. bindQuiz sizes the selection and answer
 * arrays from ChoiceNum and loads the 1-based correct options from Answer. Tapping the box
 * inflates a choice panel into the quiz layer, tagged with the quiz index, holding one toggle per
 * option and, for multi-answer quizzes, a clear button. Toggling writes into selected. The panel
 * closes through removeView on an outside touch, the clear button, or a single-choice pick.
 * removeView then saves or deletes the encoded selection, refreshes the text, and posts events.
 */
package com.taldaro.viewer.answer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import content.model.ContentItem;
import events.FlyinSheetEvents;
import app.core.BusProvider;
import com.taldaro.AppResources;
import com.taldaro.util.render.StateDrawableLoader;
import com.taldaro.viewer.layer.LayoutRect.PageTransform;
import com.taldaro.viewer.quiz.util.QuizAnswerCodec;
import com.taldaro.viewer.quiz.util.QuizViews;
import com.taldaro.viewer.util.ResourceLoader;
import display.DisplayUtil;

public class MultipleChoiceView extends QuizView implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private Context context;
    private TextView answerText;

    private String choiceType;
    /**
     * One flag per option; index 0 is option 1.
     */
    private boolean[] selected;
    /**
     * Filled from Answer by loadCorrectAnswer, using the same indexing as selected.
     */
    private boolean[] correctAnswer;
    private int choiceCount;
    /**
     * When set, checking one option clears the others and closes the panel, and no clear button is
     * added.
     */
    private boolean singleChoice = false;

    public MultipleChoiceView(Context context, int pageNumber, int width, int height) {
        super(context, pageNumber);
        this.context = context;
        answerText = (TextView) QuizViews.createTextView(context, "mcq", width, height);
        addView(answerText);
        setOnClickListener(this);
        setBackgroundResource(QuizViews.getThemeColor());
    }

    /**
     * A touch outside the panel closes it. It returns false, so the touch is not consumed.
     */
    private boolean onTouchArea(View view, MotionEvent event) {
        removeView();
        return false;
    }

    private void addChoiceButtons(LinearLayout parent) {
        // Each button is 65dp in pixels, capped at 150px. At 3x density, 65dp is 195px, so the cap
        // gives 150.
        int width = Math.min(DisplayUtil.dpToPx(context, 65), 150);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, width);
        layoutParams.setMargins(5, 5, 5, 5);

        for (int i = 0; i < choiceCount; i++) {
            StateListDrawable drawable = StateDrawableLoader.loadButtonDrawable(context, ResourceLoader.quizButtonDir, choiceType, i);
            ToggleButton b = new ToggleButton(context);
            // The tag carries the option position that onCheckedChanged uses to index selected.
            b.setTag(i);
            b.setText(null);
            b.setTextOff(null);
            b.setTextOn(null);
            b.setBackgroundDrawable(drawable);
            b.setOnCheckedChangeListener(this);
            // Re-checks options chosen earlier when the panel is reopened. The listener is already
            // attached, so onCheckedChanged also runs for these.
            if (selected[i]) {
                b.setChecked(true);
            }
            parent.addView(b, layoutParams);
        }
    }

    @SuppressLint("InflateParams")
    private void addClearButton(LinearLayout parent) {
        Button clearButton = (Button) LayoutInflater.from(context).inflate(AppResources.LayoutIds.quiz_clear_button, parent, false);
        // The button's click only closes the panel through removeView; the current selections are
        // kept.
        clearButton.setOnClickListener(this::onClearClicked);
        parent.addView(clearButton);
    }

    private void onClearClicked(View clearButton) {
        removeView();
    }

    /**
     * Turns "2, 4" into flags at positions 1 and 3. Positions outside the array are skipped. A
     * single token switches on single-choice mode. A malformed token stops parsing, keeping the
     * flags set so far and leaving singleChoice unchanged.
     */
    public void loadCorrectAnswer() {
        try {
            String[] choice = getQuizData().getValue("Answer").split(",");
            for (String str : choice) {
                int index = Integer.parseInt(str.trim()) - 1;
                if (correctAnswer != null && correctAnswer.length > index && index >= 0) {
                    correctAnswer[index] = true;
                }
            }
            singleChoice = choice.length == 1;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint({"InflateParams", "ClickableViewAccessibility"})
    public void showChoices() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(AppResources.LayoutIds.quiz_choice_dialog, null);
        LinearLayout parent = view.findViewById(AppResources.IdRes.quiz_choice_panel);
        // removeView later finds this panel in the quiz layer by this tag.
        view.setTag(getQuizIndex());
        view.findViewById(AppResources.IdRes.quiz_outside_area)
                .setOnTouchListener(this::onTouchArea);
        addChoiceButtons(parent);
        if (!singleChoice) {
            addClearButton(parent);
        }

        // Opening the panel clears any earlier check result.
        super.getCheckView().setImageResource(AppResources.DrawableIds.check_default);
        super.attachToLayout(view);
    }

    @Override
    public void bindQuiz(ContentItem data, PageTransform pageTransform) {
        super.bindQuiz(data, pageTransform);

        try {
            String spinners = getQuizData().getValue("ChoiceNum");
            choiceType = getQuizData().getValue("ChoiceType");
            // A missing or empty ChoiceNum gives zero options. A malformed one throws before
            // assignment and leaves both arrays unassigned.
            choiceCount = (spinners != null && !spinners.equals("")) ? Integer.parseInt(spinners) : 0;
            selected = new boolean[choiceCount];
            correctAnswer = new boolean[choiceCount];
        } catch (NumberFormatException ignore) {
            ignore.printStackTrace();
        }
        if (!TextUtils.isEmpty(getQuizData().getValue("Answer"))) {
            loadCorrectAnswer();
        } else {
            // With no Answer value, single-choice mode applies when Scorable is present but not
            // "true".
            singleChoice = hasScorableData() && !isScorable();
        }
    }

    @Override
    public String getAnswer() {
        return QuizAnswerCodec.encodeSelections(selected);
    }

    @Override
    public void reset() {
        super.reset();
        selected = new boolean[choiceCount];
        answerText.setText("");
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Records the toggle at its tagged position. In single-choice mode, checking an option
        // replaces all flags with just that one and closes the panel; unchecking only records the
        // change.
        int pos = (Integer) compoundButton.getTag();
        selected[pos] = isChecked;

        if (singleChoice && isChecked) {
            selected = new boolean[choiceCount];
            selected[pos] = isChecked;
            removeView();
        }
    }

    @Override
    public void onClick(View v) {
        showChoices();
    }

    @Override
    public void removeView() {
        super.removeView();

        // The new text is computed before the label is updated, so it can be compared with what is
        // shown to decide whether to post AnswerChangedEvent.
        String text = QuizAnswerCodec.describeSelection(choiceType, selected);
        boolean modified = !text.equals(answerText.getText().toString());

        // An empty selection deletes the stored answer instead of saving an all-false encoding.
        if (QuizViews.anyTrue(selected)) {
            super.saveAnswer(QuizAnswerCodec.encodeSelections(selected));
        } else {
            super.removeAnswer();
        }
        answerText.setText(text);

        if (isComplete()) {
            BusProvider.post(new FlyinSheetEvents.AnsweredEvent());
        }

        if (modified) {
            BusProvider.post(new FlyinSheetEvents.AnswerChangedEvent(this));
        }
    }

    @Override
    public boolean isComplete() {
        if (!QuizViews.useLargeLayout) {
            return hasScorableData() ? isScorable() : true;
        } else {
            boolean hasAnswer = !TextUtils.isEmpty(answerText.getText());
            return hasScorableData() ? isScorable() && hasAnswer : hasAnswer;
        }
    }

    /**
     * Every flag must match exactly. With correct {2}, choosing {2,3} is wrong.
     */
    @Override
    public boolean isAnswerCorrect() {
        for (int i = 0; i < choiceCount; i++) {
            if (correctAnswer[i] != this.selected[i]) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void setStoredAnswer(String storedAnswer) {
        // Reads 1-based, comma-separated indices: "1,3" sets positions 0 and 2. Flags set earlier
        // are not cleared first, and out-of-range values are skipped. A malformed token stops the
        // loop, keeping the flags set before it.
        String[] checkedIndices = storedAnswer.split(",");
        try {
            for (String checkedIndice : checkedIndices) {
                if (checkedIndice != null && !checkedIndice.equals("")) {
                    int checkedIndex = Integer.parseInt(checkedIndice) - 1;
                    if (checkedIndex >= 0 && checkedIndex < this.selected.length) {
                        this.selected[checkedIndex] = true;
                    }
                }
            }
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }
        answerText.setText(QuizAnswerCodec.describeSelection(choiceType, selected));
    }
}
