package com.taldaro.testing;

import android.media.AudioTrack;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * The device's speaker behind the app's AudioTrack (use with {@code @Config(shadows = Speaker.class)}):
 * what the app writes plays in time while the track plays, as on a device, on the app's clock (the
 * one a test moves with App.idleFor or App.waitWithClock). Robolectric's own AudioTrack counts every
 * frame written as played at once, so that a clip ends as soon as it starts.
 */
@Implements(AudioTrack.class)
public class Speaker extends ShadowAudioTrack {
    @RealObject
    private AudioTrack track;
    private long playedNanos;
    private long lastNanos = -1;

    /** Frames played: the time the track has been playing, up to the frames written since the last flush. */
    @Override
    @Implementation
    protected int getPlaybackHeadPosition() {
        long written = super.getPlaybackHeadPosition();
        long now = SystemClock.elapsedRealtimeNanos();
        if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING && lastNanos >= 0) {
            playedNanos += now - lastNanos;
        }
        lastNanos = now;
        playedNanos = Math.min(playedNanos, written * 1_000_000_000L / track.getSampleRate());
        return (int) (playedNanos * track.getSampleRate() / 1_000_000_000L);
    }
}
