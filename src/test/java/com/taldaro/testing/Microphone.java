package com.taldaro.testing;

import com.squareup.otto.Subscribe;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import app.core.BusProvider;
import events.RecordingEvents;

/**
 * The device's side of a recording: Robolectric's MediaRecorder writes no file, so when the app's
 * recorder stops, this writes the file a microphone would have filled and tells Robolectric's
 * MediaPlayer how long it plays. Listen before the app does (register it before the recording view
 * exists) so that the app finds the file when it handles the stop.
 */
public final class Microphone {
    private final long durationMs;
    /** The file of the last recording stopped, or null. */
    public String lastFile;

    private Microphone(long durationMs) {
        this.durationMs = durationMs;
    }

    /** Starts listening: every recording stopped from now on holds durationMs of sound. */
    public static Microphone listen(long durationMs) {
        Microphone microphone = new Microphone(durationMs);
        BusProvider.register(microphone);
        return microphone;
    }

    @Subscribe
    public void onStopped(RecordingEvents.StopRecordingEvent event) {
        try {
            Files.write(Paths.get(event.path), new byte[4096]);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(event.path), new ShadowMediaPlayer.MediaInfo((int) durationMs, 0));
        lastFile = event.path;
    }
}
