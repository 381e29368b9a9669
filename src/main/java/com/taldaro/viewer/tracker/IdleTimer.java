package com.taldaro.viewer.tracker;

import events.BaseLayer;

import android.os.CountDownTimer;

import app.core.BusProvider;

// Idle timer that tracks user inactivity.
// It starts a countdown and notifies the app when the user has been idle.
class IdleTimer {
    /**
     * If 30 s pass without a reset, a FinishedPendingTimerEvent is posted.
     */
    private static final int IDLE_TIMEOUT_MS = 30_000;
    private static final int TICK_INTERVAL_MS = 1_000;
    private boolean running;

    private final CountDownTimer countDown = new CountDownTimer(IDLE_TIMEOUT_MS, TICK_INTERVAL_MS) {
        @Override
        public void onFinish() {
            IdleTimer.this.running = false;
            BusProvider.post(new BaseLayer.FinishedPendingTimerEvent());
        }

        @Override
        public void onTick(long millisUntilFinished) {
            IdleTimer.this.running = true;
        }
    };

    public boolean isStopped() {
        return !running;
    }

    public void reset() {
        countDown.cancel();
        countDown.onTick(IDLE_TIMEOUT_MS);
        running = false;
    }

    public void start() {
        countDown.start();
        // The flag is set here rather than at the first tick, so isStopped turns false at once.
        running = true;
    }
}
