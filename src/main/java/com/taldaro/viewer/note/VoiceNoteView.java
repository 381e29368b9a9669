/*
 * A draggable voice note overlay backed by a recording file. As with the memo note, opening
 * inflates its panel, wires the delete and expand buttons, and flushes edits or syncs the path.
 * Recording events on the bus discard, save or flush edits. The drag listener owns the position,
 * and its callbacks keep the note alive across the detach caused by raising it during a drag.
 * Closing saves at the dragged position if the file exists, otherwise deletes the note, then
 * animates the view back to that position. Detaching while open saves directly.
 */
package com.taldaro.viewer.note;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import events.RecordingEvents;

import com.taldaro.AppResources;
import com.taldaro.util.render.ViewAnimations;
import app.util.DirectoryRegistry;
import com.squareup.otto.Subscribe;

public class VoiceNoteView extends FileNoteOverlay implements View.OnClickListener {

    private NoteDragListener dragListener;

    public VoiceNoteView(Context context, long noteId, int page, int x, int y) {
        super(context, 2, noteId, page);

        int noteWidth = (int) context.getResources().getDimension(AppResources.DimenIds.record_note_width);
        int noteHeight = (int) context.getResources().getDimension(AppResources.DimenIds.voice_note_height);

        this.dragListener = new NoteDragListener(context, this, page, noteId, x, y);
        // Drag start keeps the note alive before the base listener removes and re-adds the view;
        // drag end allows detaching again.
        this.dragListener.setCallbacks(new NoteDragListener.DragCallbacks() {
            @Override
            public void onDragEnd() {
                allowDetach();
            }

            @Override
            public void onDragStart() {
                keepAliveOnDetach();
            }
        });

        setBackgroundResource(AppResources.DrawableIds.voice_note_background);
        setContentSize(noteWidth, noteHeight);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.IdRes.record_note_delete) {
            discardEdits();
            showDeleteDialog();
        } else if (id == AppResources.IdRes.record_note_expand) {
            expand();
        } else if (isExpanded()) {
            collapse();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching while open saves at the dragged position, without the file check that
        // onExpandEnd makes.
        if (isCollapsed()) {
            float x = dragListener.getCurrentX();
            float y = dragListener.getCurrentY();
            saveTextNoteAt(x, y);
        }
    }

    @Subscribe
    public void onPrepareRecording(RecordingEvents.PrepareRecordingEvent event) {
        // Filters on the same codes as MemoNoteView; other prepare events are ignored.
        if (event.code != 700) {
            return;
        }
        discardEdits();
    }

    @Subscribe
    public void onStartRecording(RecordingEvents.StartRecordingEvent event) {
        if (event.code == 701) {
            syncPath();
        }
        saveEdits();
    }

    @Subscribe
    public void onStopRecording(RecordingEvents.StopRecordingEvent event) {
        if (event.code != 701 || !TextUtils.equals(getPath(), event.path)) {
            return;
        }
        flushEdits();
    }

    @Override
    public void onExpandEnd() {
        releaseResources();

        final String path = getPath();
        if (DirectoryRegistry.exists(path)) {
            // The position comes from the drag listener, not from the view's current X and Y.
            final float x = dragListener.getCurrentX();
            final float y = dragListener.getCurrentY();
            saveTextNoteAt(x, y);
        } else {
            deleteNote();
        }

        removeAllViews();
        // After the panel is removed, x and y animate over 120 ms from where the view is now to
        // the last dragged position.
        final float preX = getX();
        final float preY = getY();
        ViewAnimations.animatePropertyRange(this, "x", 120, preX, dragListener.getCurrentX());
        ViewAnimations.animatePropertyRange(this, "y", 120, preY, dragListener.getCurrentY());
    }

    @Override
    public void onExpandStart() {
    }

    @Override
    public void onCollapseStart() {
        // Clears the previous panel so that repeated openings don't stack inflated copies.
        removeAllViews();
        final View layout = LayoutInflater.from(getContext()).inflate(AppResources.LayoutIds.voice_note_panel, this);
        if (layout.findViewById(AppResources.IdRes.record_note_delete) != null) {
            layout.findViewById(AppResources.IdRes.record_note_delete).setOnClickListener(this);
        }
        if (layout.findViewById(AppResources.IdRes.record_note_expand) != null) {
            layout.findViewById(AppResources.IdRes.record_note_expand).setOnClickListener(this);
        }

        bindView(layout);
        if (DirectoryRegistry.exists(getPath())) {
            flushEdits();
        } else {
            syncPath();
        }
    }

    @Override
    public void onCollapseEnd() {
    }
}
