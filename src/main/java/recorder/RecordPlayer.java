package recorder;

/**
 * The note's voice recorder, as the note views name it: "playing" is recording, the progress is the
 * input level (0..60) and the elapsed time is the recording's length so far.
 */
public class RecordPlayer extends AudioRecorder {

    public boolean isPlaying() {
        return isRecording();
    }

    public int getProgress() {
        return (int) Math.round(getDecibel());
    }

    public long getElapsedMs() {
        return getDuration();
    }
}
