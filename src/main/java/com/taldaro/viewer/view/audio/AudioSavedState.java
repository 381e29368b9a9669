/*
 * Carries player and loop-marker state through a view's saved-instance Parcel. It is built from a
 * PlayerSnapshot plus an optional AudioLoopState and written field by field in writeToParcel. It
 * is read back through CREATOR and turned back into the two objects by toPlayerSnapshot and
 * toMarkerState.
 */
package com.taldaro.viewer.view.audio;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public class AudioSavedState extends View.BaseSavedState {
    /**
     * The public constructor never sets this, so it stays false unless assigned directly before
     * writing.
     */
    public boolean isReady;
    public boolean isPlayingState;
    public boolean isAdded;

    public float speed;
    public long position;
    public String path;

    public int playbackState;
    public long startMs;
    public long endMs;

    public AudioSavedState(Parcelable superState, PlayerSnapshot player, AudioLoopState markers) {
        super(superState);

        isPlayingState = player.isPlaying;
        isAdded = player.isAdded;
        speed = player.speed;
        position = player.position;
        path = player.path;

        // Without markers the state defaults to STATE_SHOWN_START, with both bounds at 0.
        playbackState = markers != null ? markers.type : AudioViewState.STATE_SHOWN_START;
        startMs = markers != null ? markers.start : 0L;
        endMs = markers != null ? markers.end : 0L;
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them after the super state;
     * each boolean travels as one byte, and only 1 reads as true.
     */
    private AudioSavedState(Parcel in) {
        super(in);

        isReady = in.readByte() == 1;
        isAdded = in.readByte() == 1;
        isPlayingState = in.readByte() == 1;
        speed = in.readFloat();
        position = in.readLong();
        path = in.readString();
        playbackState = in.readInt();
        startMs = in.readLong();
        endMs = in.readLong();
    }

    public PlayerSnapshot toPlayerSnapshot() {
        return new PlayerSnapshot(path, position, speed, isPlayingState, isAdded);
    }

    public AudioLoopState toMarkerState() {
        return new AudioLoopState(playbackState, startMs, endMs);
    }

    public static final Creator<AudioSavedState> CREATOR = new Creator<AudioSavedState>() {
        @Override
        public AudioSavedState createFromParcel(Parcel in) {
            return new AudioSavedState(in);
        }

        @Override
        public AudioSavedState[] newArray(int size) {
            return new AudioSavedState[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);

        // The order here must match the Parcel constructor; a new field has to be appended at the
        // same position in both.
        out.writeByte((byte) (isReady ? 1 : 0));
        out.writeByte((byte) (isAdded ? 1 : 0));
        out.writeByte((byte) (isPlayingState ? 1 : 0));
        out.writeFloat(speed);
        out.writeLong(position);
        out.writeString(path);
        out.writeInt(playbackState);
        out.writeLong(startMs);
        out.writeLong(endMs);
    }
}
