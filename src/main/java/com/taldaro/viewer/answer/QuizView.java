/*
 * Base class for quiz views placed on a page. It holds the quiz data, quiz index, page number, a
 * check-icon child and a checked flag. Subclasses provide the answer string, completeness and
 * correctness. The base class saves answers and results through AnswerDao, keyed by book id, page
 * and quiz index, and adds or removes pop-up panels in the activity's quiz layer. bindQuiz must
 * run first: until it does, quizIndex is -1 and saves and deletes are skipped.
 */
package com.taldaro.viewer.answer;

import content.model.ContentItem;
import events.FlyinSheetEvents;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.core.BusProvider;
import com.taldaro.AppResources;
import com.taldaro.database.AnswerDao;
import com.taldaro.database.QuizResult;
import com.taldaro.viewer.GlobalState;
import com.taldaro.viewer.layer.LayoutRect.PageTransform;
import com.taldaro.viewer.quiz.util.QuizViews;

public abstract class QuizView extends FrameLayout {
    private Context context;
    private ImageView checkView;
    private ContentItem quizData;
    /**
     * Stays -1 until bindQuiz parses "Index", and a malformed index keeps it at -1. While it is
     * -1, nothing is written to or deleted from storage.
     */
    private int quizIndex = -1;
    private int pageNumber;
    /**
     * Set when a check result is shown. Cleared by reset, by clearAnswer, and whenever an answer
     * is saved or removed.
     */
    private boolean checked = false;

    public QuizView(Context context, int pageNumber) {
        super(context);

        this.context = context;
        this.pageNumber = pageNumber;

        // setSaveEnabled(false) stops Android from saving and restoring the icon's own view state.
        checkView = (ImageView) QuizViews.createPageIcon(context, this);
        checkView.setSaveEnabled(false);
        addView(checkView);
        setActivated(false);
    }

    private int parseIndex(ContentItem quizContent) {
        int index = -1;
        try {
            index = Integer.parseInt(quizContent.getValue("Index"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return index;
    }

    /**
     * Shows the result from the subclass's isAnswerCorrect and marks the view as checked.
     */
    public void updateCheckImage() {
        if (isAnswerCorrect()) {
            checkView.setImageResource(AppResources.DrawableIds.check_correct);
        } else {
            checkView.setImageResource(AppResources.DrawableIds.check_wrong);
        }
        checkView.invalidate();
        checked = true;
    }

    public void layoutCheckView(float x, float y, int width, int height) {
        if (checkView != null) {
            checkView.setX(x);
            checkView.setY(y);
            checkView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        }
    }

    public void onDimensionsSet(int width, int height) {

    }

    public void bindQuiz(ContentItem quizData, PageTransform pageTransform) {
        quizIndex = parseIndex(quizData);
        this.quizData = quizData;
    }

    protected ImageView getCheckView() {
        return checkView;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public ContentItem getQuizData() {
        return quizData;
    }

    public int getQuizIndex() {
        return quizIndex;
    }

    /**
     * Gives 1 only for a scorable quiz answered correctly, and 0 otherwise.
     */
    public int getScore() {
        return isScorable() && isAnswerCorrect() ? 1 : 0;
    }

    /**
     * Stores only a correct or wrong result for this quiz, with no answer text.
     */
    public void saveResult(boolean testCorrect) {
        if (quizIndex != -1) {
            QuizResult quizResult = new QuizResult();

            quizResult.bid = GlobalState.mBookId;
            quizResult.page = pageNumber;
            quizResult.quizIndex = quizIndex;
            quizResult.quizResult = testCorrect;

            AnswerDao.getInstance(context).saveAnswer(quizResult, false);
        }
    }

    /**
     * The context must be an Activity, because the quiz layer is looked up on it. The panel is
     * added there, its choice area becomes draggable, and this view is marked activated while the
     * panel is open.
     */
    public void attachToLayout(View view) {
        FrameLayout quizLayer = ((Activity) getContext()).findViewById(AppResources.IdRes.quiz_layer);
        View inlineForm = view.findViewById(AppResources.IdRes.quiz_choice_panel);

        if (quizLayer != null) {
            quizLayer.addView(view);
        }

        if (inlineForm != null) {
            QuizViews.enableDrag(inlineForm);
        }
        setActivated(true);
    }

    public void reset() {
        checkView.setImageResource(AppResources.DrawableIds.check_default);
        checked = false;
        removeAnswer();
    }

    /**
     * A null or empty answer deletes the stored one. Any earlier check icon is reset, since it no
     * longer matches. AnsweredEvent is posted only when the subclass reports completion.
     */
    public void onAnswerSubmitted(String answer) {
        if (answer != null && !answer.equals("")) {
            saveAnswer(answer);
        } else {
            removeAnswer();
        }
        getCheckView().setImageResource(AppResources.DrawableIds.check_default);

        if (isComplete()) {
            BusProvider.post(new FlyinSheetEvents.AnsweredEvent());
        }
    }

    /**
     * Resets the icon and, when a saved answer exists, records a false result for it.
     */
    public void clearAnswer() {
        checkView.setImageResource(AppResources.DrawableIds.check_default);
        checked = false;
        if (hasSavedAnswer()) {
            saveResult(false);
        }
    }

    /**
     * Saves the answer text with a false result and clears the checked flag.
     */
    public void saveAnswer(String answer) {
        // Save Answer in DB
        if (quizIndex != -1) {
            QuizResult quizResult = new QuizResult();

            quizResult.bid = GlobalState.mBookId;
            quizResult.page = pageNumber;
            quizResult.quizIndex = quizIndex;
            quizResult.quizAnswer = answer;
            quizResult.quizResult = false;

            AnswerDao.getInstance(context).saveAnswer(quizResult, true);
        }
        this.checked = false;
    }

    protected void removeAnswer() {
        if (quizIndex != -1) {
            AnswerDao.getInstance(context).deleteAnswer(GlobalState.mBookId, pageNumber, quizIndex);
        }
        this.checked = false;
    }

    /**
     * Finds the open panel by the quizIndex tag given to it when it was attached. The view is
     * deactivated whether or not a panel was found.
     */
    public void removeView() {
        FrameLayout quizLayer = (FrameLayout) ((Activity) getContext()).findViewById(AppResources.IdRes.quiz_layer);
        View answerView = quizLayer.findViewWithTag(quizIndex);
        if (answerView != null) {
            quizLayer.removeView(answerView);
        }
        setActivated(false);
    }

    public boolean isChecked() {
        return this.checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isAnswered() {
        return isComplete();
    }

    public boolean hasSavedAnswer() {
        return AnswerDao.getInstance(context).hasAnswer(GlobalState.mBookId, pageNumber, quizIndex);
    }

    public boolean hasScorableData() {
        // Callers check this before isScorable, which reads Scorable without a null check.
        return quizData != null && !TextUtils.isEmpty(quizData.getValue("Scorable"));
    }

    public boolean isScorable() {
        // Only the exact, case-sensitive string "true" counts as scorable.
        return quizData.getValue("Scorable").equals("true");
    }

    //Abstract

    public abstract String getAnswer();

    /**
     * Drives onAnswerSubmitted's AnsweredEvent and isAnswered.
     */
    public abstract boolean isComplete();

    public abstract boolean isAnswerCorrect();

    public abstract void setStoredAnswer(String answer);
}
