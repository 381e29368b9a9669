/*
 * Keeps one shared QuizInput per activity in static state and shows it for whichever quiz asks.
 * show commits the previous quiz's answer if the box was visible, inflates a new input when the
 * container no longer holds one, then loads the new answer and listener. init must run when a new
 * activity starts so the old activity's view is not reused.
 */
package com.taldaro.viewer.quiz.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.taldaro.AppResources;

public class QuizOverlay {
    /**
     * Set by show and cleared by hide or init. It decides whether the next show commits the
     * earlier answer first.
     */
    private static boolean visible;
    private static QuizInput quizInput;

    /**
     * Forgets the input of an earlier activity, so the next show inflates one into the new
     * activity's container.
     */
    public static void init() {
        visible = false;
        quizInput = null;
    }

    /**
     * Only clears the flag; the view stays in the container.
     */
    public static void hide() {
        visible = false;
    }

    /* Returns the content container of the hosting activity
     */
    protected static ViewGroup getContentContainer(Context context) {
        Activity activity = (Activity) context;
        return activity.findViewById(AppResources.IdRes.content_container);
    }

    @SuppressLint("InflateParams")
    private static void addInputToContainer(Context context) {
        FrameLayout container = ((Activity) context).findViewById(AppResources.IdRes.content_container);
        quizInput = (QuizInput) LayoutInflater.from(context).inflate(AppResources.LayoutIds.quiz_input, null);
        container.addView(quizInput);
    }

    /**
     * Commits and unhooks the old watcher before the new stored text is set, so the replacement
     * text is not sent to the previous quiz's listener. A new input is inflated once dismissQuiz
     * has removed the old one, or after init.
     */
    private static void prepareInput(Context context) {
        if (visible && quizInput != null) {
            quizInput.commitAnswer();
            quizInput.removeTextWatcher();
        }
        if (getContentContainer(context).findViewById(AppResources.IdRes.quiz_input_root) == null) {
            addInputToContainer(context);
        }
    }

    /**
     * The listener is attached last, after the text and watcher are in place.
     */
    public static void show(Context context, String storedAnswer, float quizY, AnswerListener answerListener) {
        prepareInput(context);
        quizInput.setQuizY(quizY);
        quizInput.setStoredAnswer(storedAnswer);
        quizInput.addTextWatcher();
        quizInput.setOnAnswerListener(answerListener);
        visible = true;
    }

    /**
     * onAnswerChanged fires on each edit and on confirm, and onAnswerCommitted fires when a new
     * show replaces a visible input. onAnswerDetached fires when the input leaves the window while
     * its activity is not finishing.
     */
    public interface AnswerListener {

        void onAnswerChanged(String answer);

        void onAnswerCommitted(String answer);

        void onAnswerDetached(String answer);
    }
}
