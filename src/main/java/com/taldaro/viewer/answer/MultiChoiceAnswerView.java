/*
 * Builds one ChoiceButton per "option" child of a quiz item, adds them to a given parent group,
 * and keeps their checked states as one encoded answer. The buttons exist only after bindQuiz:
 * until then options is null and optionCount is 0. Every user toggle goes through
 * onCheckedChanged, which enforces single selection when MultiSelect is off, saves or removes the
 * encoded answer and posts bus events. setStoredAnswer parses "index:checked" pairs back and sets
 * the matching buttons with the listener detached, so a restore neither re-saves nor posts.
 */
package com.taldaro.viewer.answer;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.taldaro.AppResources;
import com.taldaro.viewer.layer.LayoutRect;
import com.taldaro.viewer.quiz.util.QuizAnswerCodec;
import com.taldaro.viewer.quiz.util.QuizViews;

import app.core.BusProvider;
import events.FlyinSheetEvents;
import content.model.ContentItem;

import java.util.ArrayList;

public class MultiChoiceAnswerView extends QuizView implements CompoundButton.OnCheckedChangeListener {

    private int style;
    private Context context;
    private ViewGroup group;
    /**
     * Stays null when bindQuiz finds no option children; setOptionAnswer loops only up to
     * optionCount, which is then 0, so it never reads this array.
     */
    private ChoiceButton[] options;

    private int optionCount;
    private boolean multiSelect;

    /**
     * Answer is stored as a form below
     * <answer number>:<checked boolean>,<answer number>:<checked boolean>,...
     * <p/>
     * e.g., if an answer is 1 and 3 for 4 choice question, then the display
     * string looks like 1:true,3:true
     */
    public MultiChoiceAnswerView(Context context, ViewGroup group, int pageIndex) {
        super(context, pageIndex);

        // Defaults until bindQuiz: 100 is the code styleFromName gives "check", and multiple
        // selection is on.
        style = 100;
        optionCount = 0;
        multiSelect = true;
        this.context = context;
        // The option buttons go into this parent group in bindQuiz, not into this view.
        this.group = group;
    }

    @Override
    public void onDimensionsSet(final int width, final int height) {
        // The check view takes the width and height passed in, with 1 pixel of padding on each
        // side.
        getCheckView().setPadding(1, 1, 1, 1);
        getCheckView().setLayoutParams(new FrameLayout.LayoutParams(width, height));
    }

    @Override
    public void bindQuiz(ContentItem quiz, final LayoutRect.PageTransform transform) {
        super.bindQuiz(quiz, transform);
        final ArrayList<ContentItem> extra = quiz.getChildren("option");
        optionCount = extra == null ? 0 : extra.size();
        style = styleFromName(quiz.getString("Style"));
        // Only the exact text "true" allows several choices; a missing or different value gives
        // single selection.
        multiSelect = "true".equals(quiz.getString("MultiSelect"));

        if (optionCount > 0) {
            options = new ChoiceButton[optionCount];

            for (int i = 0; i < optionCount; i++) {
                options[i] = new ChoiceButton(context, style);
                // Each button is bound to its own item and placed by a LayoutRect built from that
                // item through the page transform.
                options[i].bind(extra.get(i), new LayoutRect(extra.get(i), transform));
                options[i].setOnCheckedChangeListener(this);
                group.addView(options[i]);
            }
        }
    }

    // Maps the style name to its style code; unknown names fall back to "check"
    private int styleFromName(final String styleName) {
        int style = 100;

        if ("check".equals(styleName)) {
            style = 100;
        } else if ("radio".equals(styleName)) {
            style = 101;
        } else if ("circle".equals(styleName)) {
            style = 102;
        } else if ("underline".equals(styleName)) {
            style = 103;
        } else if ("strike".equals(styleName)) {
            style = 104;
        } else if ("highlight".equals(styleName)) {
            style = 105;
        }
        return style;
    }

    @Override
    public String getAnswer() {
        return QuizAnswerCodec.encode(options);
    }

    @Override
    public void reset() {
        super.reset();
        if (options == null) {
            return;
        }
        for (ChoiceButton option : options) {
            option.setChecked(false);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // This runs after the toggle has taken effect: unchecking the last checked button leaves
        // none checked, so the answer is removed instead of being saved as an encoding with
        // nothing checked.
        if (QuizViews.anyChecked(options)) {
            if (checked && !multiSelect) {
                // In single-select mode, checking a button clears the others, found by the
                // button's index, before encoding, so the saved text holds that one choice.
                QuizViews.uncheckOthers(((ChoiceButton) button).getIndex(), options);
            }
            saveAnswer(QuizAnswerCodec.encode(options));
        } else {
            removeAnswer();
        }
        getCheckView().setImageResource(AppResources.DrawableIds.CheckMark);
        // AnsweredEvent goes out only when the view counts as complete; AnswerChangedEvent goes
        // out on every toggle.
        if (isComplete()) {
            BusProvider.post(new FlyinSheetEvents.AnsweredEvent());
        }
        BusProvider.post(new FlyinSheetEvents.AnswerChangedEvent(this));
    }

    @Override
    public boolean isComplete() {
        boolean checked = false;
        if (options != null) {
            for (ChoiceButton option : options) {
                if (option.isChecked()) {
                    checked = true;
                    break;
                }
            }
        }

        // In the small layout the buttons do not count: complete when there is no scorable data,
        // or when the data is scorable.
        if (!QuizViews.useLargeLayout) {
            return !hasScorableData() || isScorable();
        }

        // In the large layout at least one button must be checked, and the data must also be
        // scorable when scorable data exists.
        if (hasScorableData()) {
            return isScorable() && checked;
        }

        return checked;
    }

    @Override
    public boolean isAnswerCorrect() {
        // Correct only when every button reports itself correct; with no buttons the result is
        // true.
        if (options != null) {
            for (ChoiceButton option : options) {
                if (!option.isCorrect()) {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public void setStoredAnswer(String storedAnswer) {
        if (TextUtils.isEmpty(storedAnswer)) {
            return;
        }

        // For example "1:true,3:true" splits into "1:true" and "3:true", each handled by
        // setOptionAnswer.
        String[] storedAnswers = storedAnswer.split(",");
        if (storedAnswers != null && storedAnswers.length > 0) {
            for (String answer : storedAnswers) {
                setOptionAnswer(answer);
            }
        }
    }

    /**
     * Sets stored answer for a choice button at an index and its state(checked or not)
     */
    private void setOptionAnswer(final String dataString) {
        if (dataString == null) {
            return;
        }

        String[] choiceData = dataString.split(":");
        // Pieces without a colon are skipped, a non-numeric index is caught and logged, and a
        // second part other than "true" in any letter case leaves the button unchecked.
        if (choiceData != null && choiceData.length > 1) {
            try {
                int index = Integer.parseInt(choiceData[0]);
                boolean checked = Boolean.parseBoolean(choiceData[1]);

                // Matches each button's own index, not its array position; a pair whose index no
                // button holds changes nothing.
                for (int i = 0; i < optionCount; i++) {
                    if (index == options[i].getIndex()) {
                        setCheckedSilently(options[i], checked);
                    }
                }
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }
        }
    }

    /**
     * The listener is detached during the change so that a restore does not save or post events.
     */
    private void setCheckedSilently(ChoiceButton button, boolean checked) {
        button.setOnCheckedChangeListener(null);
        button.setChecked(checked);
        button.setOnCheckedChangeListener(this);
    }
}
