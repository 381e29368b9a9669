/*
 * Abstract playback-control view that routes play, pause, seek, stop, rewind and speed requests to
 * an AudioFragment. When no fragment is held, it does nothing, or returns STOP, 0, null or false.
 * Playback speed is kept as an index into a fixed table and pushed to the fragment through
 * applySpeed. On save, it packs the visible and locked flags, the fragment snapshot and the
 * subclass loop state into an AudioSavedState. On restore, it reads them back and either posts an
 * audio bind event on the bus or reapplies a non-default speed.
 */
package com.taldaro.viewer.view.audio;

import events.Events;
import events.RecordEvents;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.core.BusProvider;

import com.taldaro.viewer.player.AudioPlayer;
import com.squareup.otto.Subscribe;

public abstract class AudioControlView extends LinearLayout {

    /**
     * Index 5 selects 1.0F, normal speed.
     */
    private static final int DEFAULT_SPEED_INDEX = 5;

    /**
     * Eleven steps of 0.1 from 0.5 to 1.5; speedUp and slowDown move one step at a time and stop
     * at either end.
     */
    private static final float[] SPEEDS = {
            0.5F, 0.6F, 0.7F, 0.8F, 0.9F,
            1.0F,
            1.1F, 1.2F, 1.3F, 1.4F, 1.5F
    };

    private int speedIndex = DEFAULT_SPEED_INDEX;
    /**
     * Set only in applySpeed, which also passes it to the fragment; getDisplayedAudioSpeed reads
     * the table by index instead.
     */
    private float playSpeed = SPEEDS[DEFAULT_SPEED_INDEX];
    private boolean visible = false;
    private boolean locked = false;

    private AudioFragment fragment;

    public AudioControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Turns on instance-state saving, which the save and restore overrides below rely on.
        setSaveEnabled(true);
        initFragment(context);
    }

    private void initFragment(Context context) {
        // The context must be an Activity; any other Context fails this cast with
        // ClassCastException.
        FragmentManager manager = ((Activity) context).getFragmentManager();
        if (manager != null) {
            // The fragment is added only when none is registered under this tag, so recreating the
            // view does not stack copies; in that case the field stays unset here until
            // onRestoreInstanceState assigns it.
            if (manager.findFragmentByTag("AudioFragment") == null) {
                fragment = AudioFragment.getInstance();
                manager.beginTransaction()
                        .add(fragment, "AudioFragment")
                        .commit();
            }
        }
    }

    private static void postAudioBind(AudioSavedState state) {
        BusProvider.post(new Events.AudioBindEvent(state));
    }

    protected void forwardPlayerEvent(AudioPlayer.AudioListener listener) {
        if (fragment != null) {
            fragment.addPlayerListener(listener);
        }
    }

    public void unlock() {
        locked = false;
    }

    protected void speedUp() {
        // Stops at the last index; from 1.0 (index 5) one call gives index 6, speed 1.1.
        if (speedIndex + 1 < SPEEDS.length) {
            speedIndex++;
            applySpeed();
        }
    }

    protected AudioPlayer.PlayerState getAudioState() {
        return fragment != null
                ? fragment.getPlayerState()
                : AudioPlayer.PlayerState.STOP;
    }

    protected long getCurrentPosition() {
        return fragment != null
                ? fragment.getPosition()
                : 0L;
    }

    protected float getDisplayedAudioSpeed() {
        return SPEEDS[speedIndex];
    }

    protected long getDuration() {
        return fragment != null
                ? fragment.getDuration()
                : 0L;
    }

    protected float getPlaySpeed() {
        return playSpeed;
    }

    protected String getSource() {
        return fragment != null
                ? fragment.getPath()
                : null;
    }

    public void hide() {
        super.setVisibility(GONE);
        visible = false;
    }

    protected boolean isPlaying() {
        return fragment != null && fragment.isPlaying();
    }

    protected abstract AudioLoopState getLoopState();

    public void lock() {
        locked = true;
    }

    @Subscribe
    public abstract void onAudioLinkClicked(Events.AudioLinkEvent event);

    @Subscribe
    public abstract void onAudioViewClose(Events.AudioViewCloseEvent event);

    protected void pause() {
        if (fragment != null) {
            fragment.pausePlayback();
        }
    }

    protected void onPlaybackReset() {
    }

    /**
     * After starting playback of path, posts PlayerUpdateEvent so bus listeners refresh; with no
     * fragment nothing is posted.
     */
    protected void setSource(String path) {
        if (fragment != null) {
            fragment.play(path);
            BusProvider.post(new RecordEvents.PlayerUpdateEvent());
        }
    }

    protected void setPlayerListener(AudioPlayer.AudioListener listener) {
        if (fragment != null) {
            fragment.removePlayerListener(listener);
        }
    }

    protected void seekTo(long position) {
        if (fragment != null) {
            fragment.resumeFrom(position);
            BusProvider.post(new RecordEvents.PlayerUpdateEvent());
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Assigned before the type check, so the field is set even when the state is not an
        // AudioSavedState.
        fragment = AudioFragment.getInstance();
        if (state instanceof AudioSavedState) {
            AudioSavedState savedState = (AudioSavedState) state;
            super.onRestoreInstanceState(savedState.getSuperState());
            // isReady carries the visible flag and isAdded the locked flag, matching how
            // onSaveInstanceState fills them.
            visible = savedState.isReady;
            locked = savedState.isAdded;

            if (visible) {
                // Posted to the view's message queue, so the bind event goes out after restoration
                // has returned rather than during it.
                post(() -> postAudioBind(savedState));
            } else if (savedState.speed != 1.0f) {
                setAudioSpeed(savedState.speed);
            }
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        AudioSavedState savedState = new AudioSavedState(parcelable,
                fragment.getSnapshot(), getLoopState()
        );
        savedState.isAdded = locked;
        savedState.isReady = visible;
        return savedState;
    }

    protected void rewind() {
        if (fragment != null) {
            fragment.rewind();
        }
    }

    protected void setPosition(long position) {
        if (fragment != null) {
            fragment.seekTo(position);
        }
    }

    protected void applySpeed() {
        playSpeed = SPEEDS[speedIndex];
        if (fragment != null) {
            fragment.setSpeed(playSpeed);
        }
    }

    protected void setAudioSpeed(float speed) {
        // Matches by exact float equality against the table; a value not in it leaves speedIndex
        // unchanged, and applySpeed then re-applies the current speed.
        for (int i = 0; i < SPEEDS.length; i++) {
            if (SPEEDS[i] == speed) {
                speedIndex = i;
                break;
            }
        }
        applySpeed();
    }

    protected void resetSpeed() {
        speedIndex = DEFAULT_SPEED_INDEX;
        applySpeed();
    }

    public void show() {
        // show and hide keep the visible flag in line with the visibility they set, since that
        // flag is what gets saved.
        super.setVisibility(VISIBLE);
        visible = true;
    }

    protected void slowDown() {
        if (speedIndex > 0) {
            speedIndex--;
            applySpeed();
        }
    }

    protected void stop() {
        if (fragment != null) {
            fragment.stopPlayback();
        }
    }
}
