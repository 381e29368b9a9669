package recorder;

import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import app.core.BusProvider;
import events.RecordingEvents;

/**
 * Records the microphone to an AAC file (.m4a) with MediaRecorder. The owner code travels with the
 * recording events, so listeners can tell the audio panel's recording (700) from a note's (701):
 * PrepareRecordingEvent before the recorder starts, StartRecordingEvent once it runs, and
 * StopRecordingEvent (with the file path) when it stops.
 */
public class AudioRecorder {
    private static final String TAG = "AudioRecorder";
    // Full scale of MediaRecorder.getMaxAmplitude().
    private static final double MAX_AMPLITUDE = 32767.0;
    // Levels are reported over this many decibels below full scale.
    private static final double LEVEL_RANGE_DB = 60.0;

    private MediaRecorder recorder;
    private String path;
    private long startTime;
    private long duration;
    private int recordingOwner;

    /**
     * Starts recording to path, replacing a recording this object already runs. When the
     * microphone or the file cannot be opened nothing records and isRecording stays false.
     */
    public void start(String path, int owner) {
        if (recorder != null) {
            stop(recordingOwner);
        }
        this.path = path;
        duration = 0;
        RecordingEvents.PrepareRecordingEvent prepare = new RecordingEvents.PrepareRecordingEvent();
        prepare.code = owner;
        BusProvider.post(prepare);

        File parent = new File(path).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }

        MediaRecorder mediaRecorder = new MediaRecorder();
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(path);
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "cannot record to " + path, e);
            mediaRecorder.release();
            return;
        }
        recorder = mediaRecorder;
        recordingOwner = owner;
        startTime = SystemClock.elapsedRealtime();
        RecordingEvents.StartRecordingEvent started = new RecordingEvents.StartRecordingEvent();
        started.code = owner;
        BusProvider.post(started);
    }

    /**
     * Stops and keeps the file. A recording too short to hold any audio leaves no file.
     */
    public void stop(int owner) {
        if (recorder == null) {
            return;
        }
        duration = SystemClock.elapsedRealtime() - startTime;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // MediaRecorder throws when stopped before it wrote any audio; the file is useless.
            new File(path).delete();
        }
        recorder.release();
        recorder = null;
        RecordingEvents.StopRecordingEvent stopped = new RecordingEvents.StopRecordingEvent();
        stopped.code = owner;
        stopped.path = path;
        BusProvider.post(stopped);
    }

    public boolean isRecording() {
        return recorder != null;
    }

    /**
     * Input level from 0 (silence, 60 dB or more below full scale) to 60 (full scale), from the
     * loudest sample since the previous call.
     */
    public double getDecibel() {
        if (recorder == null) {
            return 0.0;
        }
        int amplitude = recorder.getMaxAmplitude();
        if (amplitude <= 0) {
            return 0.0;
        }
        double level = LEVEL_RANGE_DB + 20 * Math.log10(amplitude / MAX_AMPLITUDE);
        return Math.max(0.0, Math.min(LEVEL_RANGE_DB, level));
    }

    /**
     * Milliseconds recorded: so far while recording, the final length after stop.
     */
    public long getDuration() {
        return recorder != null ? SystemClock.elapsedRealtime() - startTime : duration;
    }
}
