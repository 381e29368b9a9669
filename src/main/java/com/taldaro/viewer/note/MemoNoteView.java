/*
 * A memo note overlay, backed by a recording file through FileNoteOverlay, that stays at a fixed
 * position. Opening (collapse start) inflates the memo panel and wires its delete and expand
 * buttons. It then flushes edits if the file exists, or syncs the path if not. Recording events on
 * the bus discard, save or flush edits, filtered by event code and, on stop, by path. Closing
 * (expand end) releases resources, then either saves a timed note at the stored position and posts
 * a NamedRecord, or deletes the note when no file exists. Confirming a delete posts a PairRecord;
 * both are the record types AnswerRecordView matches on page and id.
 */
package com.taldaro.viewer.note;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import app.core.BusProvider;
import app.core.NumericValues;
import app.util.DirectoryRegistry;

import events.RecordingEvents;

import com.taldaro.AppResources;
import com.squareup.otto.Subscribe;

public class MemoNoteView extends FileNoteOverlay implements View.OnClickListener {

    public static final int TYPE_MEMO = 4;

    private int posX;
    private int posY;
    private long noteId;
    private int page;

    public MemoNoteView(Context context, long noteId, int page, int x, int y) {
        super(context, TYPE_MEMO, noteId, page);

        int noteWidth = (int) context.getResources().getDimension(AppResources.DimenIds.record_note_width);
        int noteHeight = (int) context.getResources().getDimension(AppResources.DimenIds.memo_note_height);

        // Negative coordinates are clamped to 0. This note has no drag listener, so later saves
        // use these stored values.
        this.posX = Math.max(x, 0);
        this.posY = Math.max(y, 0);
        this.noteId = noteId;
        this.page = page;

        setX(posX);
        setY(posY);

        setBackgroundResource(AppResources.DrawableIds.memo_note_background);
        setContentSize(noteWidth, noteHeight);

        setOnClickListener(this);
    }

    /**
     * The note is deleted, then the dialog is dismissed, then the page and id are broadcast so
     * listeners can drop their recording state.
     */
    private void confirmDelete(DialogInterface dialog, int which) {
        deleteNote();
        postDismissed();
        BusProvider.post(new NumericValues.PairRecord(page, noteId));
    }

    /**
     * Cancelling the dialog, like the negative button, only dismisses it and keeps the note.
     */
    private void cancelDelete(DialogInterface dialog) {
        postDismissed();
    }

    private void dismissDelete(DialogInterface dialog, int which) {
        postDismissed();
    }

    @Override
    protected void showDeleteDialog() {
        new AlertDialog.Builder(getContext())
                .setCancelable(true)
                .setTitle(AppResources.StringIds.delete_note_title)
                .setMessage(AppResources.StringIds.delete_note_message)
                .setPositiveButton(AppResources.StringIds.confirm, (dialog, which) -> confirmDelete
                        (dialog, which))
                .setNegativeButton(AppResources.StringIds.cancel, (dialog, which) -> dismissDelete
                        (dialog, which))
                .setOnCancelListener(dialog -> cancelDelete(dialog))
                .show();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        BusProvider.register(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.IdRes.record_note_delete) {
            // Pending edits are discarded before the dialog opens, whatever the answer turns out
            // to be.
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
        BusProvider.unregister(this);
    }

    @Override
    public void onCollapseEnd() {

    }

    @Subscribe
    public void onPrepareRecording(RecordingEvents.PrepareRecordingEvent event) {
        // Prepare events with any other code are ignored.
        if (event.code != 700) {
            return;
        }
        discardEdits();
    }

    @Subscribe
    public void onStartRecording(RecordingEvents.StartRecordingEvent event) {
        // Only code 701 syncs the path, but every start event saves edits.
        if (event.code == 701) {
            syncPath();
        }
        saveEdits();
    }

    @Subscribe
    public void onStopRecording(RecordingEvents.StopRecordingEvent event) {
        // Stop events for another file are ignored; TextUtils.equals also treats two nulls as
        // equal.
        if (event.code != 701 || !TextUtils.equals(getPath(), event.path)) {
            return;
        }
        flushEdits();
    }

    @Override
    public void onExpandEnd() {
        // Resources are released before the file check.
        releaseResources();

        final String path = getPath();
        if (DirectoryRegistry.exists(path)) {
            final float x = posX;
            final float y = posY;
            saveTimedNoteAt(noteId, x, y);
            BusProvider.post(new NumericValues.NamedRecord(page, noteId, path));
        } else {
            deleteNote();
        }

        removeAllViews();
    }

    @Override
    public void onExpandStart() {
    }

    @Override
    public void onCollapseStart() {
        // Clears the previous panel so that repeated openings don't stack inflated copies.
        removeAllViews();
        final View layout = LayoutInflater.from(getContext()).inflate(AppResources.LayoutIds.memo_note_panel, this);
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
}
