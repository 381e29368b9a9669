/*
 * Counts down a fixed time, then sets a shared FinishFlag, dismisses the attached dialog if it is
 * still showing and calls the callback passed to start. Each constructor builds the timer, but it
 * runs only after start. Calling cancel before the end leaves the flag false and the callback
 * uncalled.
 */
package com.taldaro.container.util;

import android.app.Dialog;
import android.os.CountDownTimer;

public class DialogTimer {
    private final FinishFlag finishFlag;
    private final long finishMillis;
    private Dialog dialog;
    private CountDownTimer countDownTimer;
    private FinishCallback finishCallback;

    public DialogTimer(Dialog dialog, FinishFlag finishFlag) {
        this.dialog = dialog;
        this.finishFlag = finishFlag;
        // Defaults to 5000 ms when no duration is given.
        this.finishMillis = 5000;
        createTimer();
    }

    public DialogTimer(Dialog dialog, FinishFlag finishFlag, long finishMillis) {
        this.dialog = dialog;
        this.finishFlag = finishFlag;
        this.finishMillis = finishMillis;
        createTimer();
    }

    /**
     * No dialog is attached here, so finishing only sets the flag and runs the callback.
     */
    public DialogTimer(FinishFlag finishFlag, long finishMillis) {
        this.finishFlag = finishFlag;
        this.finishMillis = finishMillis;
        createTimer();
    }

    private void createTimer() {
        // Ticks arrive every second but are ignored, so only onFinish has any effect.
        countDownTimer = new CountDownTimer(finishMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                finishFlag.finished = true;
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (finishCallback != null) {
                    finishCallback.onFinished();
                }
            }
        };
    }

    public void cancel() {
        countDownTimer.cancel();
    }

    public void start(FinishCallback callback) {
        this.finishCallback = callback;
        countDownTimer.start();
    }

    /**
     * A mutable holder that the caller keeps, so it can check later whether the countdown ran to
     * the end.
     */
    public static final class FinishFlag {
        public boolean finished = false;
    }

    public interface FinishCallback {
        void onFinished();
    }
}
