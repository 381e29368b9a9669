/*
 * Plays one audio file at a time through an ExoPlayer and tracks a simple play, pause or stop
 * state alongside it. play builds a new player for the path, applies the stored speed and starts
 * playback. pause, resume, rewind, seekTo and setPlaySpeed act on that player only while it
 * exists, and stop releases it and sets it to null. State changes are reported twice: to
 * registered AudioListener objects and as events posted on BusProvider, and the ended state from
 * the player is handled like a finish.
 */
package com.taldaro.viewer.player;

import events.Events;
import events.BaseLayer;

import android.content.Context;

import app.core.BusProvider;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.SimpleExoPlayer;

import com.taldaro.AppResources;

import java.util.ArrayList;

public class AudioPlayer implements Player.Listener {

    /**
     * addAudioListener skips duplicates, so each listener is called once per event.
     */
    private final ArrayList<AudioListener> mListeners = new ArrayList<>();

    /**
     * Kept by this class and not read back from the player, so it reflects the last call made here
     * or the ended callback.
     */
    private PlayerState mState = PlayerState.STOP;

    public static final float DEFAULT_PLAY_SPEED = 1.0f;

    private SimpleExoPlayer mPlayer;
    private float mPlaybackSpeed = DEFAULT_PLAY_SPEED;
    private String mAudioPath;

    private void notifyFinished() {
        for (AudioListener listener : mListeners) {
            listener.onFinished();
        }
    }

    private void notifyPaused() {
        for (AudioListener listener : mListeners) {
            listener.onPaused();
        }
    }

    public void addAudioListener(AudioListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public long getCurrentPosition() {
        return mPlayer != null ? mPlayer.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return mPlayer != null ? mPlayer.getDuration() : 0;
    }

    public float getPlaySpeed() {
        return mPlaybackSpeed;
    }

    public PlayerState getState() {
        return mState;
    }

    public boolean isPlaying() {
        return mState == PlayerState.PLAYING;
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        // Only the ended state is handled: listeners first, then AudioFinishedEvent and
        // AudioPlayingCompleted with the path.
        if (Player.STATE_ENDED == state) {
            mState = PlayerState.STOP;
            notifyFinished();
            BusProvider.post(new BaseLayer.AudioFinishedEvent());
            BusProvider.post(new Events.AudioPlayingCompleted(mAudioPath));
        }
    }

    public void pause() {
        if (mPlayer != null) {
            mPlayer.setPlayWhenReady(false);
            // Posts the paused event first, then calls the listeners.
            mState = PlayerState.PAUSE;
            BusProvider.post(new BaseLayer.AudioPausedEvent());
            notifyPaused();
        }
    }

    public void play(Context context, String path) {
        if (path != null) {
            // Builds the user agent from the app name for the HTTP data source factory.
            String source = Util.getUserAgent(
                    context,
                    context.getString(AppResources.StringIds.app_name)
            );
            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(
                    new DefaultDataSourceFactory(
                            context,
                            source)
            ).createMediaSource(MediaItem.fromUri(path));

            // Each call creates a new player and replaces the stored reference. The stored
            // playback speed is applied before preparing, so a speed set earlier carries over.
            mPlayer = new SimpleExoPlayer.Builder(context).build();
            mPlayer.addListener(this);
            mPlayer.setPlayWhenReady(true);
            mPlayer.setPlaybackParameters(new PlaybackParameters(mPlaybackSpeed));
            mPlayer.setMediaSource(mediaSource);
            mPlayer.prepare();
            mState = PlayerState.PLAYING;
            mAudioPath = path;

            BusProvider.post(new BaseLayer.AudioPlayedEvent());
        }
    }

    public void removeAudioListener(AudioListener listener) {
        mListeners.remove(listener);
    }

    public void resume(long position) {
        if (mPlayer != null) {
            // A position of 0 or the current position resumes without seeking.
            if (position > 0 && position != mPlayer.getCurrentPosition()) {
                mPlayer.seekTo(position);
            }
            mPlayer.setPlayWhenReady(true);

            mState = PlayerState.PLAYING;
            BusProvider.post(new BaseLayer.AudioResumedEvent());
        }
    }

    public void rewind(long milli) {
        if (mPlayer != null) {
            long playTime = mPlayer.getCurrentPosition();
            playTime = playTime - milli;
            // Clamps at the start. For example, at 3000 ms a rewind of 5000 ms seeks to 0.
            if (playTime < 0)
                playTime = 0;
            mPlayer.seekTo(playTime);
        }
    }

    public void seekTo(long position) {
        if (mPlayer != null) {
            mPlayer.seekTo(position);
        }
    }

    public void setPlaySpeed(float vel) {
        // The speed is stored even with no player, so the next play uses it.
        mPlaybackSpeed = vel;
        if (mPlayer != null) {
            mPlayer.setPlaybackParameters(new PlaybackParameters(vel));
        }
    }

    public void stop() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;

            // The stopped event is posted only when a player existed, but the state reset and the
            // finished callback below always run.
            BusProvider.post(new BaseLayer.AudioStoppedEvent());
        }
        mState = PlayerState.STOP;
        notifyFinished();
    }

    public enum PlayerState {
        STOP, PAUSE, PLAYING
    }

    public interface AudioListener {
        public void onFinished();

        public void onPaused();
    }
}
