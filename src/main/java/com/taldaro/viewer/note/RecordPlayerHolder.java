/*
 * Manages a recording panel: one button starts or stops a RecordPlayer that writes to a file path,
 * while a timer loop shows the elapsed time and the input level. setSource sets the target path,
 * generating a new one when none is given. startPlayback deletes any existing file at that path
 * before recording. The timer ticks every 100 ms, blinks the button icon and stops recording past
 * the time limit. hide and show change the button's layout weight and visibility depending on the
 * compact and show-controls resource flags.
 */
package com.taldaro.viewer.note;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import recorder.RecordPlayer;

import app.util.DirectoryRegistry;
import com.taldaro.AppResources.BoolIds;
import com.taldaro.AppResources.DrawableIds;
import com.taldaro.AppResources.IdRes;
import com.taldaro.util.DateUtils;
import com.taldaro.viewer.util.FilePaths;

@SuppressLint("HandlerLeak")
public class RecordPlayerHolder extends VisibilityHolder implements View.OnClickListener {
    /**
     * The recording cap is 600500 ms, which is ten minutes plus half a second.
     */
    private static final int LIMIT_MS = 600500;
    private static final int TICK_MS = 100;
    private Context context;
    private ProgressBar progressBar;
    private View controls;
    private ImageButton playButton;
    private TextView timeText;
    private RecordPlayer player;
    private boolean compact;
    private String path;
    private int type;
    private boolean showButton;
    private boolean enabled = true;
    private LinearLayout.LayoutParams buttonParams;
    /**
     * Timer loop driven by message 0. It owns its own blink state and rearms itself after each
     * tick while player is set.
     */
    private Handler timerHandler = new Handler() {
        private boolean blinkOn = false;
        private int tickCount = 0;

        private void toggleBlink() {
            blinkOn = !blinkOn;
            tickCount = 0;
            // Each toggle resets the tick counter, so the icon changes every eighth tick.
            playButton.setImageResource(blinkOn ? DrawableIds.ic_record : DrawableIds.ic_record_active);
        }

        @Override
        public void handleMessage(Message msg) {
            if (player != null) {
                int volume = player.getProgress();
                long current = player.getElapsedMs();
                timeText.setText(DateUtils.formatDuration(current));
                // When the limit is passed, stopPlayback nulls the player; this tick still
                // reposts, but the next one finds player null and ends the loop.
                if (LIMIT_MS < current) {
                    stopPlayback();
                }

                // The counter is compared before it is incremented, so the toggle fires on the
                // eighth tick, about every 800 ms at the 100 ms interval.
                if (tickCount++ == 7) {
                    toggleBlink();
                }

                progressBar.setProgress(volume);
                timerHandler.sendEmptyMessageDelayed(0, TICK_MS);
            }
        }
    };

    public RecordPlayerHolder(View container) {
        super(container.findViewById(IdRes.record_panel));
        context = container.getContext();
        showButton = context.getResources().getBoolean(BoolIds.show_record_controls);
        compact = context.getResources().getBoolean(BoolIds.compact_layout);
        progressBar = (ProgressBar) container.findViewById(IdRes.record_level_bar);
        // The level bar's range is 0..60, so the values from getProgress are shown on that scale.
        progressBar.setMax(60);
        controls = container.findViewById(IdRes.record_controls);
        timeText = (TextView) container.findViewById(IdRes.record_time_text);
        playButton = (ImageButton) container.findViewById(IdRes.record_button);
        playButton.setOnClickListener(this);
        buttonParams = (LinearLayout.LayoutParams) playButton.getLayoutParams();
    }

    @Override
    public void hide() {
        super.hide();

        // Hidden panels use half-width weight for the button. In non-compact layouts the controls
        // are removed, but the show-controls flag together with setAutoPlay(true) brings them
        // back, because that check runs last.
        buttonParams.weight = 0.5f;
        playButton.setLayoutParams(buttonParams);

        if (!compact) {
            controls.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);
        }

        if (showButton && enabled) {
            controls.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void show() {
        super.show();

        // The shown panel gives the button full weight and always hides the separate controls.
        buttonParams.weight = 1.0f;
        playButton.setLayoutParams(buttonParams);
        controls.setVisibility(View.GONE);

        if (!compact) {
            playButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void release() {
        // Stops an active recording and the timer but keeps the player reference, unlike
        // stopPlayback.
        if (player != null && player.isPlaying()) {
            player.stop(701);
        }

        if (timerHandler != null) {
            timerHandler.removeMessages(0);
        }
    }

    public String getPath() {
        return path;
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void setSource(String path, int type) {
        this.path = path;
        this.type = type;

        // An empty path, or the literal text "null", is replaced by a freshly generated recording
        // path for the given type.
        if (TextUtils.isEmpty(path) || "null".equals(this.path)) {
            this.path = FilePaths.newRecordingPath(type);
        }
    }

    public void setAutoPlay(boolean enabled) {
        this.enabled = enabled;
    }

    public void startPlayback() {
        // Any existing file at the path is removed first, so each start records from scratch into
        // the same path.
        if (DirectoryRegistry.exists(path)) {
            DirectoryRegistry.deleteFile(path);
        }

        if (player != null) {
            player.stop(701);
            player = null;
        }

        player = new RecordPlayer();
        player.start(path, 701);

        // Clearing pending ticks before posting one keeps a single timer loop running.
        timerHandler.removeMessages(0);
        timerHandler.sendEmptyMessage(0);
    }

    /**
     * The player is nulled even when it was not recording, so isPlaying turns false and the next
     * click starts a new recording.
     */
    public void stopPlayback() {
        if (player != null && player.isPlaying()) {
            player.stop(701);
        }

        if (timerHandler != null) {
            timerHandler.removeMessages(0);
            playButton.setImageResource(DrawableIds.ic_record);
        }

        player = null;
    }

    @Override
    public void onClick(View view) {
        if (IdRes.record_button == view.getId()) {
            if (isPlaying()) {
                stopPlayback();
            } else {
                startPlayback();
            }
        }
    }
}
