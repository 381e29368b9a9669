package com.taldaro.viewer.note;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.taldaro.AppResources;

import app.core.BusProvider;
import app.util.DirectoryRegistry;

import java.io.File;

/**
 * A note backed by an audio file at path, with a recorder holder and a player holder bound by
 * bindView.
 */
abstract public class FileNoteOverlay extends NoteOverlay {

    // Static variables
    public static final int TYPE_FILE = 2;

    // Instance variables
    private String path;
    private boolean active = true;
    private boolean showHints;
    private boolean keepAlive = false;

    // Manage record and play
    private RecordPlayerHolder recorder;
    private AudioPlayerHolder editor;

    public FileNoteOverlay(Context context, int type, long noteId, int pageNumber) {
        super(context, noteId, type, pageNumber);

        Resources resources = context.getResources();
        showHints = resources.getBoolean(AppResources.BoolIds.show_hints);
    }

    @Override
    public void collapse() {
        super.collapse();

        // While collapsed, this note receives bus events; expand unregisters it.
        BusProvider.register(this);
    }

    @Override
    public void expand() {
        super.expand();

        BusProvider.unregister(this);
    }

    protected void dismissHint() {
        if (recorder != null)
            recorder.setAutoPlay(false);
        this.active = false;
    }

    /**
     * True only if the show_hints resource is set and dismissHint has not been called.
     */
    protected boolean shouldShowHint() {
        if (showHints && active) {
            return true;
        }
        return false;
    }

    public void setPath(String text) {
        this.path = text;
    }

    protected void bindView(View convertView) {
        recorder = new RecordPlayerHolder(convertView);
        recorder.setSource(path, getPageNumber());
        editor = new AudioPlayerHolder(convertView);
    }

    /**
     * Releases the players before the view is removed and the recording file is deleted.
     */
    @Override
    public void deleteNote() {
        super.deleteNote();
        releaseResources();
        removeFromParent();
        // Delete recording from file system
        DirectoryRegistry.deleteFile(path);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unless keepAliveOnDetach was called, detaching releases both players.
        if (!keepAlive)
            releaseResources();
    }

    /**
     * Saves only if the file exists and no row is stored yet, so repeated calls add no duplicate.
     */
    public void saveTextNoteAt(float left, float top) {
        // Create a text note if the file exists
        if (path != null && new File(path).exists() && !existsInDatabase())
            createTextNote(path, left, top);
    }

    public void saveTimedNoteAt(long time, float left, float top) {
        if (path != null && new File(path).exists() && !existsInDatabase())
            createTimedNote(path, time, left, top);
    }

    protected boolean isRecording() {
        return recorder != null && recorder.isPlaying();
    }

    protected void releaseResources() {
        if (editor != null) {
            editor.release();
            editor.hide();
        }
        if (recorder != null) {
            recorder.release();
            recorder.hide();
        }
    }

    /**
     * Switches from the recorder to the player for this file. It does nothing before bindView.
     */
    protected void flushEdits() {
        if (editor != null && recorder != null) {
            recorder.hide();

            editor.show();
            editor.setPosition(getNoteId());
            editor.setSource(path);
            editor.setupSeekBar();
        }
    }

    protected String getPath() {
        return path;
    }

    /**
     * Switches back to the recorder and adopts the path the recorder reports.
     */
    protected void syncPath() {
        if (editor != null && recorder != null) {
            editor.hide();

            recorder.show();
            recorder.setSource(path, getPageNumber());
            path = recorder.getPath();
        }
    }

    protected void keepAliveOnDetach() {
        keepAlive = true;
    }

    protected void allowDetach() {
        keepAlive = false;
    }

    protected void saveEdits() {
        if (editor != null && editor.isPlaying())
            editor.stopPlayback();
    }

    protected void discardEdits() {
        if (recorder != null && recorder.isPlaying())
            recorder.stopPlayback();
    }
}
