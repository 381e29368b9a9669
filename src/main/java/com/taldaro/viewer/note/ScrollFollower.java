/*
 * Moves a note overlay up when the window's visible frame shrinks above the screen bottom, and
 * back when it returns to full height. follow runs on every measure pass. It acts only while the
 * overlay is collapsed or already following, and only when the frame bottom has changed since the
 * last call. Starting schedules a y animation 60 ms later, and only if the note would sit below
 * the visible frame. Stopping animates y back and clears the shared following flag.
 */
package com.taldaro.viewer.note;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.ScrollView;

import com.taldaro.util.render.ViewAnimations;
import com.taldaro.viewer.ViewScale;
import com.taldaro.viewer.util.PageBitmapCache;

public class ScrollFollower {
    private int margin;
    private boolean following = false;
    private Rect visibleRect = new Rect();
    private Rect lastVisibleRect = new Rect();
    private View rootView;
    private NoteOverlay overlay;
    private Context context;

    public ScrollFollower(Context context, NoteOverlay overlay, int margin) {
        this.margin = margin;
        Activity activity = (Activity) context;
        this.rootView = activity.getWindow().getDecorView();
        this.overlay = overlay;
        this.context = context;
    }

    private boolean shouldStartFollow() {
        // A frame bottom above the screen height means something covers the lower part of the
        // screen.
        return !following && visibleRect.bottom < ViewScale.mScreenHeight;
    }

    private boolean shouldStopFollow() {
        return following && visibleRect.bottom >= ViewScale.mScreenHeight;
    }

    /**
     * Walks up the ancestors to the first ScrollView and returns its scroll offset, or 0 when
     * there is none.
     */
    private int getScrollOffset() {
        int result = 0;
        View v = overlay;
        if (v == null) {
            return result;
        }
        do {
            v = (View) v.getParent();
            if (v == null) {
                break;
            }
            if (v instanceof ScrollView) {
                result = ((ScrollView) v).getScrollY();
                break;
            }
        } while (true);
        return result;
    }

    private boolean hasVisibleChange() {
        return visibleRect.bottom != lastVisibleRect.bottom;
    }

    private void followNote(float current, float last) {
        final int scrollOffset = getScrollOffset();
        final int original = visibleRect.bottom - margin;
        final float shown = current - scrollOffset;
        // Nothing moves if the note plus its margin fits in the frame. With a bottom of 1200, a
        // margin of 300 and no scroll, Y 800 gives 1100 and stays put, while Y 1000 gives 1300 and
        // the note moves to 900.
        if (shown + margin <= visibleRect.bottom) {
            return;
        }

        // When scrolled, the target is 100 below the scroll offset instead.
        int h = scrollOffset == 0 ? original : scrollOffset + 100;

        // A locked page cache overrides the target with the scroll offset plus mOffsetX plus 35.
        if (PageBitmapCache.getInstance(context).isLocked()) {
            h = scrollOffset + ViewScale.mOffsetX + 35;
        }

        ViewAnimations.animatePropertyRange(overlay, "y", 320, last, h);
        following = true;
    }

    private void scheduleFollow(final float current, final float last) {
        // The two argument swaps cancel out, so followNote receives follow's current as current
        // and its last as last.
        overlay.postDelayed(() -> followNote(last, current), 60);
    }

    private void stopFollow(float last, float offset) {
        // Animates y from last back to the position passed as offset, which is the dragged Y from
        // BaseNoteView.
        ViewAnimations.animatePropertyRange(overlay, "y", 320, last, offset);
        following = false;
    }

    public void follow(float last, float current) {
        if (overlay == null) {
            return;
        }

        if (overlay.isCollapsed() || following) {
            // read the visible window frame
            rootView.getWindowVisibleDisplayFrame(visibleRect);

            // An unchanged frame bottom does nothing, so repeated measure passes don't retrigger
            // animations.
            if (!hasVisibleChange()) {
                return;
            }

            lastVisibleRect.bottom = visibleRect.bottom;

            if (shouldStartFollow()) {
                scheduleFollow(last, current);
            }

            if (shouldStopFollow()) {
                stopFollow(last, current);
            }
        }
    }
}
