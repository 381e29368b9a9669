/*
 * Holds one pending vertical scroll and applies it once on a scroll view's message queue, then
 * clears the view and the pending flag. The view must be set with setScrollView before
 * scheduleScroll, which otherwise does nothing.
 */
package com.taldaro.viewer.main.slider;

import android.os.Handler;

import com.taldaro.viewer.view.LockableScrollView;

public class PendingScroll {
    public LockableScrollView scrollView = null;
    public boolean isPending = false;
    public int pendingX = -1, pendingY = -1;

    public void setPending(int pageX, int pageY) {
        this.isPending = true;
        this.pendingX = pageX;
        this.pendingY = pageY;
    }

    public void setScrollView(LockableScrollView scrollView) {
        this.scrollView = scrollView;
    }

    public void postAfterDelay(Runnable action) {
        // The no-argument Handler binds to the calling thread's Looper, so callers need a looper
        // thread.
        Handler handler = new Handler();
        handler.postDelayed(action, 48L);
    }

    public boolean hasPending() {
        return this.isPending;
    }

    public void scheduleScroll() {
        if (scrollView == null) return;

        scrollView.post(this::applyScroll);
    }

    private void applyScroll() {
        scrollView.scrollBy(0, pendingY);
        scrollView = null;
        isPending = false;
        pendingX = -1;
    }
}
