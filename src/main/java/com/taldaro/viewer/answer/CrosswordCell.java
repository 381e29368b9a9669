/*
 * Represents one crossword entry. The constructor reads the entry's start cell, direction, length,
 * index and hint flag from a content item. registerLetter is then offered each grid TextView and
 * keeps only those on this entry's run. bind attaches the check icon, overlay size ratio and
 * answer callback, then draws the hint letters, so every slot must already be registered by then.
 * Tapping any registered letter opens an input overlay; each answer from the overlay is written
 * across the letter views and passed on to the callback.
 */
package com.taldaro.viewer.answer;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import content.model.ContentItem;
import com.taldaro.AppResources;
import com.taldaro.util.MathUtils;
import com.taldaro.viewer.quiz.util.QuizOverlay;

public class CrosswordCell implements View.OnClickListener {
    private static final int VERTICAL = 1;
    private static final int HORIZONTAL = 2;

    private Context context;
    private AnswerCallback listener;
    private float sizeRatio;
    private TextView[] letterViews;
    private ImageView checkImage;
    private int startColumn;
    private int startRow;
    private String answer;
    private String userAnswer;
    private int direction;
    private int length;
    private int index;
    private boolean hint;
    private boolean checked;

    public CrosswordCell(Context context, ContentItem item) {
        this.context = context;
        answer = item.getValue("answer");

        // Any direction value other than exactly "V", including a missing one, makes the entry
        // horizontal.
        direction = "V".equals(item.getValue("direction")) ? VERTICAL : HORIZONTAL;
        // The values are parsed in order, so a malformed number stops parsing there and leaves the
        // later fields at 0 or false. Boolean.parseBoolean does not throw; it yields true only for
        // "true" in any letter case.
        try {
            startColumn = Integer.parseInt(item.getValue("start_column").trim());
            startRow = Integer.parseInt(item.getValue("start_row").trim());
            length = Integer.parseInt(item.getValue("length").trim());
            index = Integer.parseInt(item.getValue("index").trim());
            hint = Boolean.parseBoolean(item.getValue("hint").trim());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // With a length of 0, letterViews stays null and the entry has no letter slots.
        if (length > 0) {
            letterViews = new TextView[length];
        }
    }

    public void bind(ImageView checkView, float widthRatio, AnswerCallback callback) {
        checkImage = checkView;
        sizeRatio = widthRatio;
        listener = callback;
        // showHint writes into every slot up to length, so registerLetter must have filled them
        // before bind is called.
        showHint();
    }

    /**
     * Maps a grid position to a slot. For a horizontal entry at column 3, row 2, length 4, the
     * accepted columns run from 3 to 3+4-1=6 on row 2, and a view at x=5, y=2 lands in slot 5-3=2.
     * Vertical entries do the same with rows on a fixed column.
     */
    public void registerLetter(TextView letterView, int x, int y) {
        switch (direction) {
            case HORIZONTAL:
                if (startRow == y && MathUtils.isIntInRange(startColumn, x, startColumn + length - 1)) {
                    letterViews[x - startColumn] = letterView;
                    styleCell(letterView);
                }
                break;
            case VERTICAL:
                if (startColumn == x && MathUtils.isIntInRange(startRow, y, startRow + length - 1)) {
                    letterViews[y - startRow] = letterView;
                    styleCell(letterView);
                }
                break;
        }
    }

    /**
     * Every accepted letter gets the same centred 17sp look and routes its clicks to this entry,
     * so tapping any letter edits the whole word.
     */
    private void styleCell(TextView letterView) {
        if (letterView != null) {
            letterView.setPadding(0, 0, 0, 0);
            letterView.setGravity(Gravity.CENTER);
            letterView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            letterView.setBackgroundResource(AppResources.DrawableIds.crossword_cell_bg);
            letterView.setOnClickListener(this);
        }
    }

    /**
     * Puts one character in each slot and keeps the full text as userAnswer, even when it is
     * longer than the entry. Slots past the text are emptied unless preserveText is set. For
     * length 5 and "CAT" with preserveText false, slots 3 and 4 are cleared. All slots lose their
     * selected highlight.
     */
    public void showLetters(String answer, boolean preserveText) {
        userAnswer = answer;
        for (int i = 0; i < length; i++) {
            if (i < answer.length()) {
                letterViews[i].setText(String.valueOf(answer.charAt(i)));
            } else if (!preserveText) {
                letterViews[i].setText("");
            }
            letterViews[i].setSelected(false);
        }
    }

    /**
     * Needs bind to have supplied checkImage. The icon and the checked flag record the result
     * until the next tap or reset.
     */
    public boolean check() {
        boolean correct = isCorrect();
        checkImage.setImageResource(correct ? AppResources.DrawableIds.check_correct : AppResources.DrawableIds.check_wrong);
        checked = true;
        return correct;
    }

    /**
     * Passing "" empties every slot and makes userAnswer empty, so isCorrect returns false
     * afterwards.
     */
    public void reset() {
        showLetters("", false);
        checkImage.setImageResource(AppResources.DrawableIds.check_default);
        checked = false;
    }

    public String getUserAnswer() {
        return userAnswer;
    }

    public int getIndex() {
        return index;
    }

    public int getStartColumn() {
        return startColumn;
    }

    public int getStartRow() {
        return startRow;
    }

    /**
     * An entry can take a hint only when it has an answer and its hint letters are not already
     * shown.
     */
    public boolean isHintable() {
        return !TextUtils.isEmpty(answer) && !hint;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * The cell is correctly filled with answer from the user
     *
     * @return boolean
     */
    public boolean isCorrect() {
        return !TextUtils.isEmpty(userAnswer) && userAnswer.equalsIgnoreCase(answer);
    }

    @Override
    public void onClick(View view) {
        // The overlay opens first, then all letters are highlighted as the word being edited. Any
        // earlier check result is cleared, because the answer may change.
        requestInput();

        for (TextView textView : letterViews) {
            textView.setSelected(true);
        }

        if (checkImage != null) {
            checkImage.setImageResource(AppResources.DrawableIds.check_default);
            checked = false;
        }
    }

    /**
     * The letters are set as TextView hint text, which Android shows only while a slot has no text
     * of its own.
     */
    public void showHint() {
        if (hint) {
            for (int i = 0; i < length; i++) {
                letterViews[i].setHint(String.valueOf(answer.charAt(i)));
            }
        }
    }

    public void requestInput() {
        // The overlay starts from the current userAnswer. Commit, detach and change all do the
        // same thing: redraw the letters, clearing unused slots, and report the new text to the
        // callback.
        QuizOverlay.show(context, userAnswer, sizeRatio, new QuizOverlay.AnswerListener() {
            @Override
            public void onAnswerCommitted(String answer) {
                showLetters(answer, false);
                onCellCompleted(CrosswordCell.this);
            }

            @Override
            public void onAnswerDetached(String answer) {
                showLetters(answer, false);
                onCellCompleted(CrosswordCell.this);
            }

            @Override
            public void onAnswerChanged(String answer) {
                showLetters(answer, false);
                onCellCompleted(CrosswordCell.this);
            }
        });
    }

    /**
     * Does nothing until bind has supplied a callback.
     */
    private void notifyCompleted() {
        if (listener != null) {
            listener.onAnswer(userAnswer);
        }
    }

    static void onCellCompleted(CrosswordCell cell) {
        cell.notifyCompleted();
    }

    public interface AnswerCallback {
        void onAnswer(String answer);
    }
}
