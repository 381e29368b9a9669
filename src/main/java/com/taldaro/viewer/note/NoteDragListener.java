/*
 * A drag listener for notes that saves the final position. At construction, its bounds come from
 * the page cache: whether the note's page is the cache's previous stop, the pages per view, and
 * the view size. A drag start notifies the callbacks before the base handling and posts
 * NoteDragStarted. A drag end converts the position through ViewScale, notifies the callbacks,
 * writes the position asynchronously to the store, and posts NoteDragEnded.
 */
package com.taldaro.viewer.note;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import app.core.BusProvider;
import app.core.NumericValues;

import com.taldaro.database.NoteStore;
import com.taldaro.viewer.GlobalState;
import com.taldaro.viewer.ViewScale;
import com.taldaro.viewer.util.PageBitmapCache;

public class NoteDragListener extends DragTouchListener {

    private long noteId;
    private int page;
    private DragCallbacks callbacks;
    private Context context;

    public NoteDragListener(Context context, View v, int page, long noteId, int x, int y) {
        super(v, x, y);
        this.context = context;
        this.noteId = noteId;
        this.page = page;
        initBounds(context);
    }

    /**
     * The bounds are computed once, here; later page or view changes do not refresh them.
     */
    private void initBounds(Context context) {
        final PageBitmapCache cache = PageBitmapCache.getInstance(context);
        updateBounds(cache.getPrevStop() == page, cache.getPagesPerView(), cache.getViewWidth
                (), cache.getViewHeight());
    }

    @Override
    public void onDragEnd(MotionEvent event) {
        // The base resets the drag state before the position is converted and saved.
        super.onDragEnd(event);
        final int page = this.page;
        // Each stored coordinate passes through two ViewScale conversions; only X uses the
        // page-aware offset adjustment.
        final int pageX = ViewScale.adjustOffsetFloat(context, page, getCurrentX());
        final int pageY = ViewScale.fromScreenPx(getCurrentY());

        // scale
        final int scaledX = ViewScale.scaleIntToPx(pageX);
        final int scaledY = ViewScale.toScreenPxInt(pageY);

        if (callbacks != null) {
            callbacks.onDragEnd();
        }

        final NoteStore store = NoteStore.getInstance(context);
        store.updatePositionAsync(GlobalState.mBookId, noteId, scaledX, scaledY); // update to DB
        BusProvider.post(new NumericValues.NoteDragEnded());
    }

    @Override
    public void onDragStart(View view, MotionEvent event) {
        // Callbacks run before the base handling, which removes and re-adds the view, so a
        // callback such as VoiceNoteView's can prepare for that detach first.
        if (callbacks != null) {
            callbacks.onDragStart();
        }
        super.onDragStart(view, event);
        BusProvider.post(new NumericValues.NoteDragStarted());
    }

    public void setCallbacks(final DragCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public interface DragCallbacks {
        void onDragEnd();

        void onDragStart();
    }
}
