/*
 * Keeps one AudioPlayer at a time inside a retained singleton fragment, and offers playback
 * control and state queries that fall back to neutral defaults when no player exists.
 * startPlayback replaces any current player and carries its speed over, and getSnapshot bundles
 * path, position, speed and the playing and added flags for saving. While resumed, the fragment is
 * registered on the event bus, so a video-start event pauses audio. A static flag records a pause
 * that happened while the activity was not finishing, and it is cleared shortly after the next
 * resume. onDestroy tears the player down and drops the singleton.
 */
package com.taldaro.viewer.view.audio;

import events.VideoEvents;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import app.core.BusProvider;

import com.taldaro.viewer.player.AudioPlayer;
import com.squareup.otto.Subscribe;

public class AudioFragment extends Fragment {
    public static final String TAG = "AudioFragment";

    public static final int REWIND_MS = 5000;

    /**
     * Created lazily by getInstance and reset to null in onDestroy, so the first getInstance after
     * destruction builds a fresh fragment.
     */
    private static AudioFragment sInstance;
    private static boolean sPausedRecently;

    private AudioPlayer player;

    private String mediaPath;

    public static AudioFragment getInstance() {
        if (sInstance == null) {
            sInstance = new AudioFragment();
        }

        return sInstance;
    }

    public static boolean isPausedRecently() {
        return sPausedRecently;
    }

    private static void clearPausedFlag() {
        sPausedRecently = false;
    }

    public void addPlayerListener(AudioPlayer.AudioListener audioListener) {
        if (player != null) {
            player.addAudioListener(audioListener);
        }
    }

    public PlayerSnapshot getSnapshot() {
        return new PlayerSnapshot(mediaPath, getPosition(), getPlaySpeed(), isPlaying(), isAdded());
    }

    /**
     * Each getter returns a neutral default when no player exists: position and duration 0, speed
     * 1, state STOP, not playing.
     */
    public long getPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return player != null ? player.getDuration() : 0;
    }

    public float getPlaySpeed() {
        return player != null ? player.getPlaySpeed() : 1;
    }

    public String getPath() {
        return mediaPath;
    }

    public AudioPlayer.PlayerState getPlayerState() {
        return player != null ? player.getState() : AudioPlayer.PlayerState.STOP;
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void pausePlayback() {
        if (player != null) {
            player.pause();
        }
    }

    public void startPlayback(Context context, String path) {
        // Read before the old player is stopped, so a chosen speed such as 1.5 carries over to the
        // next track; with no earlier player it starts at 1.
        float speed = player != null ? player.getPlaySpeed() : 1;

        if (player != null) {
            player.stop();
        }

        player = new AudioPlayer();
        player.setPlaySpeed(speed);
        player.play(context, path);
        mediaPath = path;
    }

    public void play(String path) {
        startPlayback(getActivity(), path);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A retained instance survives activity recreation, so player and mediaPath outlive
        // configuration changes.
        setRetainInstance(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (player != null) {
            player.setPlaySpeed(1);
            player.stop();
            player = null;
        }

        sInstance = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        // True only when the activity is not finishing at the moment of the pause.
        sPausedRecently = !getActivity().isFinishing();
        BusProvider.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Cleared 180 ms after resuming, so isPausedRecently reports true only during that short
        // window after returning.
        new Handler().postDelayed(AudioFragment::clearPausedFlag, 180);

        // Mirrors the unregister in onPause, so bus events such as VideoStarted arrive only while
        // the fragment is resumed.
        BusProvider.register(this);
    }

    @Subscribe
    public void onVideoResume(VideoEvents.VideoStarted videoResumed) {
        if (isPlaying()) {
            pausePlayback();
        }
    }

    public void removePlayerListener(AudioPlayer.AudioListener audioListener) {
        if (player != null) {
            player.removeAudioListener(audioListener);
        }
    }

    public void resumeFrom(long position) {
        if (player != null) {
            player.resume(position);
        }
    }

    public void rewind() {
        if (player != null) {
            player.rewind(REWIND_MS);
        }
    }

    public void seekTo(long position) {
        if (player != null) {
            player.seekTo(position);
        }
    }

    public void setSpeed(float speed) {
        if (player != null) {
            player.setPlaySpeed(speed);
        }
    }

    public void stopPlayback() {
        if (player != null) {
            player.stop();
        }
    }
}
