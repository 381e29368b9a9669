/*
 * Places the two loop markers over the audio seek bar, on top of the loop bounds and count kept by
 * AudioLoop. Each call to updateMarkers acts on the current loop count. The start stage pins the
 * start marker at the touched time, the end stage pins the end marker and swaps bounds if they are
 * reversed, and the hidden stage clears the loop and hides both markers. Marker x positions come
 * from time as a fraction of duration across the seek bar's track width. updateMarkerPositions
 * recomputes them from the stored bounds.
 */
package com.taldaro.viewer.view.audio;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.taldaro.viewer.R;

public class AudioProgressView extends AudioLoop{
    /**
     * Pixel insets added to the thumb offset when mapping a time to an x position.
     */
    private static final int MARGIN_START = 5;
    private static final int MARGIN_END = 6;

    private SeekBar seekBar;
    private ImageView startMarker;
    private ImageView endMarker;
    private Button toggleButton;

    @SuppressLint("Recycle")
    public AudioProgressView(ViewGroup parent) {
        super();

        seekBar = parent.findViewById(R.id.audio_seek_bar);
        startMarker = parent.findViewById(R.id.audio_loop_start_marker);
        endMarker = parent.findViewById(R.id.audio_loop_end_marker);
        toggleButton = parent.findViewById(R.id.audio_loop_button);
    }

    private int progressToX(int progress) {
        return seekBar.getThumbOffset() + MARGIN_START +
                progress * seekBar.getProgress() / seekBar.getMax() - MARGIN_END;
    }

    /**
     * Left margin = thumbOffset + 5 + trackWidth * time / duration - 6; with thumbOffset 20,
     * trackWidth 400, time 30000 and duration 120000 that is 20 + 5 + 100 - 6 = 119. The ratio is
     * computed in float, so a duration of 0 gives NaN or infinity, which the int cast turns into 0
     * or Integer.MAX_VALUE.
     */
    private int timeToX(int trackWidth, long time, long duration) {
        return seekBar.getThumbOffset() + MARGIN_START +
                (int)(trackWidth * ((float) time / (float) duration)) - MARGIN_END;
    }

    private int getTrackWidth() {
        // The thumb offset and the start margin are removed on both sides; a 500 px bar with thumb
        // offset 20 leaves 500 - (40 + 10) = 450.
        int horzMargins = seekBar.getThumbOffset() * 2 + MARGIN_START * 2;
        return seekBar.getWidth() - horzMargins;
    }

    @Override
    public void reset() {
        super.reset();

        startMarker.setVisibility(View.GONE);
        endMarker.setVisibility(View.GONE);
        toggleButton.setBackgroundResource(R.drawable.btn_audio_loop);
    }

    public void updateMarkers(long timeAtTouch, long duration) {
        int trackWidth = getTrackWidth();

        switch (getLoopCount()) {
            case AudioViewState.STATE_SHOWN_START:
                // Place start marker.
                int startX = timeToX(trackWidth, timeAtTouch, duration);

                FrameLayout.LayoutParams startParams =
                        (FrameLayout.LayoutParams) startMarker.getLayoutParams();

                startParams.leftMargin = startX;
                startMarker.setLayoutParams(startParams);
                startMarker.setVisibility(View.VISIBLE);
                // The touched time is stored as the loop start only after the marker has been laid
                // out at it.
                setLoopStart(timeAtTouch);
                increaseLoopCount();
                break;
            case AudioViewState.STATE_SHOWN_END:
                // Place end marker.
                int endX = timeToX(trackWidth, timeAtTouch, duration);

                FrameLayout.LayoutParams endParams =
                        (FrameLayout.LayoutParams) endMarker.getLayoutParams();

                endParams.leftMargin = endX;
                endMarker.setLayoutParams(endParams);
                endMarker.setVisibility(View.VISIBLE);
                setLoopEnd(timeAtTouch);
                increaseLoopCount();
                // Check for reversed markers.
                if (getLoopEnd() < getLoopStart()) {
                    swapBounds();
                }
                // The button shows its on state only once both bounds have been set.
                toggleButton.setBackgroundResource(R.drawable.btn_audio_loop_on);
                break;
            case AudioViewState.STATE_HIDDEN:
                clearLoop();
                startMarker.setVisibility(View.GONE);
                endMarker.setVisibility(View.GONE);
                toggleButton.setBackgroundResource(R.drawable.btn_audio_loop);
                break;
        }
    }

    public void updateMarkerPositions(long duration) {
        int trackWidth = getTrackWidth();

        // The start marker is repositioned when the count is STATE_SHOWN_END or higher (501 or
        // 502). The end marker is repositioned only at STATE_HIDDEN.
        if (getLoopCount() >= AudioViewState.STATE_SHOWN_END) {
            // Reposition start marker.
            int startX = timeToX(trackWidth, getLoopStart(), duration);

            FrameLayout.LayoutParams startParams =
                    (FrameLayout.LayoutParams) startMarker.getLayoutParams();

            startParams.leftMargin = startX;
            startMarker.setLayoutParams(startParams);
        }

        if (getLoopCount() == AudioViewState.STATE_HIDDEN) {
            // Reposition end marker.
            int endX = timeToX(trackWidth, getLoopEnd(), duration);

            FrameLayout.LayoutParams endParams =
                    (FrameLayout.LayoutParams) endMarker.getLayoutParams();

            endParams.leftMargin = endX;
            endMarker.setLayoutParams(endParams);
        }
    }
}
