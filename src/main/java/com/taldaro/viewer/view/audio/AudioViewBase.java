/*
 * Base view that owns a MediaPlayer for playing the file at audioPath and an AudioRecorder for
 * recording to it, creating each on demand and dropping it on stop, close or detach. Subclasses
 * drive play, pause, seek and recording, and poll position, duration and decibel level. A bus
 * close event cancels any recording and releases a playing player.
 */
package com.taldaro.viewer.view.audio;

import events.Events;
import events.PageEvents;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.core.BusProvider;
import app.facade.ViewerUtils;

import recorder.AudioRecorder;

import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.IOException;

public abstract class AudioViewBase extends LinearLayout {

    private MediaPlayer player;
    private AudioRecorder recorder;
    private String audioPath;

    public AudioViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void onPrepared(MediaPlayer player) {
        // Starts the stored field, which is the same player play set this listener on.
        this.player.start();
    }

    protected boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    protected boolean isRecording() {
        return recorder != null && recorder.isRecording();
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    protected void play(MediaPlayer.OnCompletionListener completionListener) {
        // Resume a paused player instead of reloading the file.
        if (player != null && player.getCurrentPosition() != 0) {
            player.start();
            return;
        }

        // A missing file returns without creating a player. An IOException is printed and the
        // new player is released, leaving no player stored.
        try {
            File audioFile = new File(audioPath);
            if (!audioFile.exists()) {
                return;
            }

            // An earlier player is stopped and released before replacement, so only one native
            // player is held at a time.
            if (player != null) {
                player.stop();
                player.release();
            }

            player = new MediaPlayer();
            player.setDataSource(audioFile.getAbsolutePath());
            player.setOnPreparedListener(this::onPrepared);
            player.setOnCompletionListener(completionListener);
            // prepare() blocks until the file is ready; an IOException from here or setDataSource
            // reaches the catch below.
            player.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            if (player != null) {
                player.release();
                player = null;
            }
        }
    }

    protected void stopRecording() {
        if (recorder != null) {
            recorder.stop(700);
            // Clearing the field makes isRecording false and lets the next startRecording build a
            // fresh recorder.
            recorder = null;
        }
    }

    protected String getAudioPath() {
        return audioPath;
    }

    protected double getDecibel() {
        return recorder != null ? recorder.getDecibel() : 0.0;
    }

    protected long getDuration() {
        return recorder != null ? recorder.getDuration() : 0L;
    }

    protected int getPlayerDuration() {
        return player != null ? player.getDuration() : 0;
    }

    protected int getPlayerPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    protected long getRecordingDuration() {
        return recorder != null ? recorder.getDuration() : 0L;
    }

    protected void seekTo(int position) {
        if (player != null) {
            player.seekTo(position);
        }
    }

    protected void startRecording() {
        // Stops any running recorder first, so at most one recorder is held.
        stopRecording();
        recorder = new AudioRecorder();
        recorder.start(audioPath, 700);
        BusProvider.post(new PageEvents.NoteCommitEvent());
    }

    public void release() {
        if (player != null) {
            player.stop();
            player.release();
            // With the field null, isPlaying returns false and the next play builds a new player
            // from the file.
            player = null;
        }
    }

    protected void cancelRecording() {
        stopRecording();
    }

    @Subscribe
    public void onAudioViewClose(Events.AudioViewCloseEvent event) {
        // Each step runs only when its part is active: recording is cancelled first, then a
        // playing player is released.
        if (isRecording()) {
            cancelRecording();
        }
        if (isPlaying()) {
            release();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Frees the player whenever the view leaves the window; recorder cleanup is left to
        // subclasses.
        release();
    }

    public void setAudioPath(String path) {
        audioPath = ViewerUtils.getFileNameFromPath(path);
    }

    /**
     * Set on RecordView through setAnimationListener.
     */
    public interface AnimationListener {
        void onAnimationFinished();
    }
}
