/*
 * Recording panel that records to and plays back the audio file bound through setAudioPath or bus
 * events, with a body that expands and collapses. A Handler loop re-posts itself every 100 ms. One
 * message kind drives the level bar, timer and blinking record button while recording, and cancels
 * once the length passes the cap. The other moves the seek bar and time labels during playback.
 * Clicks, bus events and animation callbacks switch between the idle and recording views and the
 * play and record layouts. The view registers on the bus when attached and unregisters on detach.
 */
package com.taldaro.viewer.view.audio;

import events.Events;
import events.SystemEvents;
import events.RecordingEvents;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.core.BusProvider;

import com.taldaro.util.DateUtils;
import com.taldaro.util.MediaUtils;
import com.taldaro.util.PermissionUtils;
import com.taldaro.viewer.ViewerResources;
import com.taldaro.viewer.view.PlayButton;
import com.squareup.otto.Subscribe;

import java.io.File;

public class RecordView extends AudioViewBase {

    /**
     * Seek bar scale: progress = position * 1000 / duration, so 30000 ms of 120000 ms gives 250.
     */
    private static final int PROGRESS_MAX = 1000;
    /**
     * The decibel value that fills the level bar's usable width.
     */
    private static final double DECIBEL_MAX = 60.0;
    /**
     * A recording longer than 600500 ms is cancelled on the next record tick, at most 100 ms
     * later.
     */
    private static final int MAX_DURATION_MS = 600500;
    private static final int UPDATE_DELAY_MS = 100;
    private static final int MSG_UPDATE_RECORD = 101;
    private static final int MSG_UPDATE_PLAYER = 102;
    private static final int CLICK_DEBOUNCE_MS = 500;

    private long lastClickTime = 0;

    private LinearLayout expandLayout;
    private LinearLayout playLayout;
    private LinearLayout recordLayout;
    private FrameLayout idleView;
    private LinearLayout recordingView;
    private FrameLayout levelContainer;
    private ImageView levelBar;
    private TextView recordTimeText;

    private Button expandButton;
    private Button resetButton;
    private PlayButton playButton;
    private Button recordButton;
    private SeekBar seekBar;
    private TextView elapsedText;
    private TextView durationText;

    private AnimationListener animationListener;

    @SuppressLint("HandlerLeak")
    private final Handler uiHandler = new Handler() {
        private boolean highlighted = false;
        private int tickCount = 0;

        private void toggleHighlight() {
            highlighted = !highlighted;
            // Resetting tickCount restarts the count, so the next toggle comes eight ticks later,
            // about 800 ms at the 100 ms delay.
            tickCount = 0;
            if (recordButton != null) {
                recordButton.setBackgroundResource(highlighted
                        ? ViewerResources.DrawableResources.btn_record_highlight
                        : ViewerResources.DrawableResources.btn_record_normal);
            }
        }

        private void updatePlayback() {
            if (isPlaying()) {
                int position = getPlayerPosition();
                int duration = getPlayerDuration();
                // Reschedules only while playing with a known length, so the loop ends by itself
                // after pause, completion or release.
                if (duration > 0) {
                    seekBar.setProgress(position * PROGRESS_MAX / duration);
                    elapsedText.setText(DateUtils.formatDuration(position));
                    // Shows the time remaining, e.g. 120000 - 30000 = 90000 ms.
                    durationText.setText(DateUtils.formatDuration(duration - position));
                    sendEmptyMessageDelayed(MSG_UPDATE_PLAYER, UPDATE_DELAY_MS);
                }
            }
        }

        private void updateRecordLevel() {
            if (MAX_DURATION_MS < getDuration()) {
                // Cancelling sends no further record message, which ends this loop.
                cancelRecording();
            } else {
                // Pixels per decibel: a container 142 px wide gives (142 - 22) / 60 = 2.0, so 30
                // dB draws a 60 px bar.
                double ratio = (levelContainer.getWidth() - 22) / DECIBEL_MAX;
                double amplitude = getDecibel();
                ViewGroup.LayoutParams lp = levelBar.getLayoutParams();
                lp.width = (int) (amplitude * ratio);
                levelBar.setLayoutParams(lp);

                recordTimeText.setText(DateUtils.formatDuration(getDuration()));
                // Blink the record button every eighth tick while recording.
                if (tickCount++ == 7) {
                    toggleHighlight();
                }
                sendEmptyMessageDelayed(MSG_UPDATE_RECORD, UPDATE_DELAY_MS);
            }
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_UPDATE_RECORD:
                    updateRecordLevel();
                    break;
                case MSG_UPDATE_PLAYER:
                    updatePlayback();
                    break;
                default:
            }
        }
    };

    /**
     * Field initialisers run after the View constructor, so getResources is usable here; both
     * values serve as layout weights for expandLayout.
     */
    private final int shortHeight =
            getResources().getInteger(ViewerResources.IntegerResources.record_view_short_weight);
    private final int expandedHeight =
            getResources().getInteger(ViewerResources.IntegerResources.record_view_expanded_weight);

    /**
     * Updated only when an expand or collapse animation ends.
     */
    private int currentHeight = shortHeight;

    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void onExpandClick(View view) {
        expand();
    }

    private void onResetClick(View view) {
        reset();
    }

    private void onPlayClick(View view) {
        if (isPlaying()) {
            pause();
        } else {
            startPlayback();
        }
    }

    private void onRecordClick(View view) {
        // A click while recording cancels it. Otherwise, recording starts at once if RECORD_AUDIO
        // is granted; if not, a request is posted and onRequestPermissionConfirm starts recording
        // when the grant event arrives.
        if (isRecording()) {
            cancelRecording();
        } else {
            if (!PermissionUtils.hasPermission(getContext(),
                    Manifest.permission.RECORD_AUDIO)) {
                BusProvider.post(new PermissionUtils.PermissionRequest(
                        Manifest.permission.RECORD_AUDIO, 5000, 1));
            } else {
                startRecording();
            }
        }
    }

    private void onPlaybackComplete(MediaPlayer player) {
        // Fills the seek bar, shows the full length and returns the button to 1001, the state
        // updateButtonState uses when a file exists.
        seekBar.setProgress(PROGRESS_MAX);
        elapsedText.setText(DateUtils.formatDuration(0L));
        durationText.setText(DateUtils.formatDuration(getPlayerDuration()));
        playButton.setState(1001);
        // Dropping the finished player makes the next play click reload the file, since play only
        // resumes a player whose position is non-zero.
        release();
    }

    private void notifyAnimationEnd() {
        if (animationListener != null) {
            animationListener.onAnimationFinished();
        }
    }

    private void onAnimationUpdate(ValueAnimator animator) {
        float value = (float) animator.getAnimatedValue();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, value);
        expandLayout.setLayoutParams(lp);
        // Posted on every animation frame, so the listener is called once per frame, not only at
        // the end.
        expandLayout.post(this::notifyAnimationEnd);
    }

    private void startPlayback() {
        // play can return without a player when the file is missing; the button still switches,
        // and the single update message finds nothing playing and stops.
        super.play(this::onPlaybackComplete);
        playButton.setState(1000);
        uiHandler.sendEmptyMessage(MSG_UPDATE_PLAYER);
    }

    // The play button state depends on whether a recorded file exists.
    private void updateButtonState() {
        String path = getAudioPath();
        if (path != null && new File(path).exists()) {
            playButton.setState(1001);
        } else {
            playButton.setState(1002);
        }
    }

    private void refreshDuration() {
        long duration = MediaUtils.getAudioDurationMs(getAudioPath());
        seekBar.setProgress(0);
        elapsedText.setText(DateUtils.formatDuration(0L));
        durationText.setText(DateUtils.formatDuration(duration));
    }

    private void animateHeight(int from, final int to) {
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(300);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The layout swap and currentHeight both change only here, so a click during the
                // 300 ms animation starts another one from the old height.
                if (to == expandedHeight) {
                    playLayout.setVisibility(GONE);
                    recordLayout.setVisibility(VISIBLE);
                } else {
                    playLayout.setVisibility(VISIBLE);
                    recordLayout.setVisibility(GONE);
                }
                currentHeight = to;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }
        });
        animator.addUpdateListener(this::onAnimationUpdate);
        animator.start();
    }

    public void reset() {
        if (currentHeight != shortHeight) {
            animateHeight(currentHeight, shortHeight);
        }

        if (isRecording()) {
            // cancelRecording also brings back the idle view.
            cancelRecording();
        }

        updateButtonState();
        refreshDuration();

        // Drops pending ticks so neither loop keeps touching the views after reset; stopRecording
        // then does nothing if cancelRecording already cleared the recorder.
        uiHandler.removeMessages(MSG_UPDATE_RECORD);
        uiHandler.removeMessages(MSG_UPDATE_PLAYER);
        stopRecording();
        release();
    }

    public void expand() {
        if (currentHeight != expandedHeight) {
            animateHeight(currentHeight, expandedHeight);
        }
    }

    @Override
    public void pause() {
        super.pause();
        updateButtonState();
        // Removing player ticks freezes the seek bar at the paused position; the next play click
        // resumes from there.
        uiHandler.removeMessages(MSG_UPDATE_PLAYER);
    }

    @Override
    protected void startRecording() {
        super.startRecording();
        // The recorder is started before the first tick, so that tick already reads its duration
        // and level.
        uiHandler.sendEmptyMessage(MSG_UPDATE_RECORD);
        idleView.setVisibility(GONE);
        recordingView.setVisibility(VISIBLE);
    }

    @Override
    public void cancelRecording() {
        super.cancelRecording();
        // Removing pending record ticks ends the level and blink loop.
        uiHandler.removeMessages(MSG_UPDATE_RECORD);
        idleView.setVisibility(VISIBLE);
        recordingView.setVisibility(GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with unregister in onDetachedFromWindow, so bus events arrive only while the view
        // is attached.
        BusProvider.register(this);
    }

    @Subscribe
    public void onAudioBind(Events.AudioBindEvent event) {
        setAudioPath(event.path);
    }

    @Subscribe
    public void onAudioLinkClicked(Events.AudioLinkEvent event) {
        // Accepts a link only when more than 500 ms have passed since the last accepted one: with
        // lastClickTime 10000, a click at 10400 is dropped and one at 10600 is taken; the first
        // click passes because lastClickTime starts at 0.
        if (System.currentTimeMillis() - CLICK_DEBOUNCE_MS > lastClickTime) {
            lastClickTime = System.currentTimeMillis();
            setAudioPath(event.path);
        }
    }

    @Override
    @Subscribe
    public void onAudioViewClose(Events.AudioViewCloseEvent event) {
        // Delegates to AudioViewBase, which cancels recording and releases a playing player.
        super.onAudioViewClose(event);
    }

    @Override
    public void onDetachedFromWindow() {
        // The base call releases the player; ticks and any recording are stopped after it.
        super.onDetachedFromWindow();
        if (uiHandler != null) {
            uiHandler.removeMessages(MSG_UPDATE_RECORD);
            uiHandler.removeMessages(MSG_UPDATE_PLAYER);
        }
        stopRecording();
        BusProvider.unregister(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        expandLayout = findViewById(ViewerResources.IdResources.record_body);
        playLayout = findViewById(ViewerResources.IdResources.record_play_layout);
        recordLayout = findViewById(ViewerResources.IdResources.record_controls);

        idleView = findViewById(ViewerResources.IdResources.record_idle);
        recordingView = findViewById(ViewerResources.IdResources.record_recording);
        levelContainer = findViewById(ViewerResources.IdResources.record_level_container);
        levelBar = findViewById(ViewerResources.IdResources.record_level_bar);
        recordTimeText = findViewById(ViewerResources.IdResources.record_time);

        expandButton = findViewById(ViewerResources.IdResources.record_expand);
        expandButton.setOnClickListener(this::onExpandClick);

        resetButton = findViewById(ViewerResources.IdResources.record_reset);
        resetButton.setOnClickListener(this::onResetClick);

        playButton = findViewById(ViewerResources.IdResources.record_play);
        playButton.setOnClickListener(this::onPlayClick);
        // The play button starts disabled.
        playButton.setEnabled(false);

        recordButton = findViewById(ViewerResources.IdResources.record_button);
        recordButton.setOnClickListener(this::onRecordClick);

        seekBar = findViewById(ViewerResources.IdResources.record_seekbar);
        seekBar.setMax(PROGRESS_MAX);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek, so setProgress calls from the update loop cause no seek;
                // with duration 120000 and progress 250 it seeks to 30000 ms.
                if (fromUser) {
                    long position = RecordView.this.getPlayerDuration() * RecordView.this.seekBar.getProgress() / PROGRESS_MAX;
                    RecordView.this.seekTo((int) position);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        elapsedText = findViewById(ViewerResources.IdResources.record_elapsed);
        durationText = findViewById(ViewerResources.IdResources.record_remaining);
    }

    @Subscribe
    public void onRequestPermissionConfirm(SystemEvents.PermissionGrantedEvent event) {
        // Reached when the permission request posted in onRecordClick is granted.
        startRecording();
    }

    @Subscribe
    public void onStartRecording(RecordingEvents.StartRecordingEvent event) {
        switch (event.code) {
            case 700:
                // Code 700 shows the same button state as a missing file (1002) and drops the
                // player; code 701 cancels recording.
                playButton.setState(1002);
                release();
                break;
            case 701:
                cancelRecording();
                break;
            default:
        }
    }

    @Subscribe
    public void onStopRecording(RecordingEvents.StopRecordingEvent event) {
        if (event.code == 700) {
            // Only code 700 refreshes the button state and shown length from the file.
            updateButtonState();
            refreshDuration();
        }
    }

    public void setAnimationListener(AnimationListener listener) {
        animationListener = listener;
    }

    @Override
    public void setAudioPath(String path) {
        // Keeps only the name between the last '/' and the last '.', so "/a/b/note.m4a" becomes
        // "note"; if no '.' follows the last '/', substring throws
        // StringIndexOutOfBoundsException.
        super.setAudioPath(path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf(".")));
        updateButtonState();
        refreshDuration();
        // Releases the player so the next play loads the newly bound file.
        release();
    }
}
