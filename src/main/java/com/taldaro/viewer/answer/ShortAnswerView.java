/*
 * Shows the learner's free-text answer in a text view and checks it against accepted answers read
 * from the quiz item's "Answer" value. Tapping opens a popup editor; each edit, commit or detach
 * whose text differs from the shown text goes through submitAnswer to onAnswerSubmitted, which
 * rebuilds selectedAnswers from the text's lines, and then bus events are posted. isAnswerCorrect
 * compares those lines with acceptedAnswers and answerGroups, which bindQuiz fills through
 * loadAcceptedAnswers.
 */
package com.taldaro.viewer.answer;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.taldaro.AppResources;
import com.taldaro.viewer.layer.LayoutRect;
import com.taldaro.viewer.quiz.util.QuizAnswerCodec;
import com.taldaro.viewer.quiz.util.QuizOverlay;
import com.taldaro.viewer.quiz.util.QuizViews;

import app.core.BusProvider;
import events.FlyinSheetEvents;
import content.model.ContentItem;

import java.util.ArrayList;
import java.util.Iterator;

public class ShortAnswerView extends QuizView implements View.OnClickListener {

    /**
     * Saved student input texts
     */
    private ArrayList<String> selectedAnswers;

    /**
     * Holds each single accepted answer text, split from the "Answer" value by ':' and ';'.
     * For example, "약;약간:좋은;나쁜" gives 4 elements - "약", "약간", "좋은", "나쁜"
     */
    private ArrayList<String> acceptedAnswers;

    /**
     * Holds the answer groups, split from the "Answer" value by ':'.
     * Alternatives inside a group are separated by ';'.
     */
    private ArrayList<String> answerGroups;

    private TextView answerView;
    private Context context;

    public ShortAnswerView(Context context, int pageIndex, int initialWidth, int initialHeight) {
        super(context, pageIndex);
        answerView = (TextView) QuizViews.createTextView(context, "saq", initialWidth, initialHeight);
        this.context = context;
        acceptedAnswers = new ArrayList<>();
        answerGroups = new ArrayList<>();
        selectedAnswers = new ArrayList<>();
        addView(answerView);
        setOnClickListener(this);
        setBackgroundResource(QuizViews.getThemeColor());
    }

    @Override
    public void bindQuiz(ContentItem quiz, final LayoutRect.PageTransform transform) {
        super.bindQuiz(quiz, transform);
        loadAcceptedAnswers();
    }

    public void loadAcceptedAnswers () {
        // Reads the item bound by super.bindQuiz. For "a;b:c", answerGroups becomes "a;b" and "c",
        // and acceptedAnswers becomes "a", "b" and "c".
        String joinedAnswers = getQuizData().getString("Answer");
        if (joinedAnswers == null) {
            return;
        }

        String[] answers = joinedAnswers.split(":");
        for (String answer : answers) {
            String[] groups = answer.split(";");
            for (String group : groups) {
                // Decoding comes after splitting, so "%3A" and "%3B" put a literal colon or
                // semicolon inside one answer: "1%3A2" stays a single answer "1:2".
                group = decodeSeparators(group);
                acceptedAnswers.add(group);
            }
            answerGroups.add(decodeSeparators(answer));
        }
    }

    @Override
    public String getAnswer() {
        // Answer is the entire text of the TextView
        if (answerView == null || answerView.getText() == null) {
            return null;
        }

        return answerView.getText().toString();
    }

    @Override
    public void reset() {
        super.reset();
        selectedAnswers.clear();
        selectedAnswers = new ArrayList<>();
        answerView.setText("");
    }

    @Override
    public void onAnswerSubmitted(String answers) {
        super.onAnswerSubmitted(answers);
        // A fresh list is needed because setStoredAnswer appends to selectedAnswers instead of
        // replacing it.
        selectedAnswers = new ArrayList<>();
        setStoredAnswer(answers);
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
        // In the large layout some text must be present, plus scorability when scorable data
        // exists; the small layout ignores the text.
        if (QuizViews.useLargeLayout) {
            boolean filledIn = !TextUtils.isEmpty(answerView.getText());
            if (hasScorableData()) {
                return isScorable() && filledIn;
            }
            return filledIn;
        }

        return !hasScorableData() || isScorable();
    }

    /**
     * Compares saved input texts and accepted answers.
     * Correct when there is one input text per answer group and every input text
     * matches an accepted answer, ignoring case.
     */
    @Override
    public boolean isAnswerCorrect() {
        // With groups "a;b" and "c", the input "B\nc" gives two lines that are both accepted, so
        // it is correct; a single line fails the size test.
        if (selectedAnswers == null || selectedAnswers.size() != answerGroups.size()) {
            return false;
        }

        for (String answer : selectedAnswers) {
            if (!containsIgnoreCase(acceptedAnswers, answer)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Stored answer is a string of text saved in TextView
     */
    @Override
    public void setStoredAnswer(String correctAnswers) {
        // Each line is one input text
        String[] answers = correctAnswers.split("\n");
        // The untrimmed text is shown in the view, while each trimmed line becomes one input: " a
        // \nc" adds "a" and "c".
        for (String answer : answers) {
            selectedAnswers.add(answer.trim());
        }
        answerView.setText(correctAnswers);
    }

    /**
     * When every group has a single alternative, the two lists have the same size and all answers
     * are joined one per line; otherwise only the first alternative of the first group is
     * returned.
     */
    private String getCorrectAnswer() {
        if (answerGroups == null || acceptedAnswers == null) {
            return "";
        } else if (answerGroups.size() == acceptedAnswers.size()) {
            return TextUtils.join("\n", acceptedAnswers);
        } else {
            return acceptedAnswers.get(0);
        }
    }

    public void openPopupEditor() {
        // The editor opens with the stored inputs, joined one per line.
        final String editText = QuizAnswerCodec.joinLines(selectedAnswers);
        // The popup is placed just below this view, at its top plus its height.
        QuizOverlay.show(context, editText, getY() + getHeight(), new QuizOverlay.AnswerListener() {
            @Override
            public void onAnswerCommitted(final String text) {
                submitAnswer(text);
                setActivated(false);
            }

            @Override
            public void onAnswerDetached(final String text) {
                submitAnswer(text);
                setActivated(false);
            }

            // Live edits are submitted as typed but leave the view activated until the popup is
            // committed or detached.
            @Override
            public void onAnswerChanged(final String text) {
                submitAnswer(text);
            }
        });
        getCheckView().setImageResource(AppResources.DrawableIds.CheckMark);
        setActivated(true);
    }

    private void submitAnswer(final String answers) {
        if (isNewAnswer(answers)) {
            onAnswerSubmitted(answers);
            if (isComplete()) {
                BusProvider.post(new FlyinSheetEvents.AnsweredEvent());
            }
            BusProvider.post(new FlyinSheetEvents.AnswerChangedEvent(this));
        }
    }

    private boolean isNewAnswer(final String data) {
        // Null text, or text equal to what the view shows, is ignored, so repeated callbacks with
        // unchanged text post no events.
        return data != null && !data.equals(getAnswer());
    }

    private static boolean containsIgnoreCase(ArrayList<String> source, String test) {
        if (source == null) {
            return false;
        }

        Iterator<String> iterator = source.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().equalsIgnoreCase(test)) {
                return true;
            }
        }

        return false;
    }

    private static String decodeSeparators(String encodedText) {
        // replaceAll takes regular expressions, but these two patterns have no special characters,
        // so they match literally.
        return encodedText.replaceAll("%3A", ":").replaceAll("%3B", ";");
    }
}
