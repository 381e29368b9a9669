/*
 * Audio control panel that drives the inherited player and keeps its seek bar, time labels, speed
 * label and play button in step with it. Child views are looked up in onFinishInflate, so the
 * handlers and callbacks assume inflation has happened. A Handler loop re-posts PROGRESS_MESSAGE
 * every 100 ms while playing, refreshing the time views and wrapping finished loops. setSource,
 * seekTo, seek-bar release and bind events start that loop, and pause, finish and detach clear it.
 * Otto bus events, subscribed while the view is attached, pause playback, close the panel, restore
 * state and play linked audio.
 */
package com.taldaro.viewer.view.audio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.taldaro.util.DateUtils;
import com.taldaro.viewer.ViewerResources.DrawableResources;
import com.taldaro.viewer.ViewerResources.IdResources;
import com.taldaro.viewer.player.AudioPlayer;

import app.core.BusProvider;
import events.Events.AudioLinkEvent;
import events.Events.AudioBindEvent;
import events.Events.AudioViewCloseEvent;
import events.FlyinEvents.FlyinOpenVideoEvent;
import events.ReadToMeEvents.ReadContinueStop;
import events.ReadToMeEvents.ReadToMeOff;
import events.ReadingEvents.PauseEvent;

public class AudioView extends AudioControlView implements AudioPlayer.AudioListener {
    /**
     * The seek bar runs 0..1000, and progress is 1000 * position / duration.
     */
    private static final int MAX_PROGRESS = 1000;
    private static final int PROGRESS_MESSAGE = 1000;
    /**
     * Minimum gap between accepted audio link clicks.
     */
    private static final int LINK_CLICK_DEBOUNCE_MS = 500;

    private Button playButton;

    private TextView positionText;
    private TextView durationText;
    private TextView speedText;
    private SeekBar seekBar;
    private RecordView recordView;
    private AudioProgressView audioController;

    @SuppressLint("HandlerLeak")
    private final Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == PROGRESS_MESSAGE) {
                long position = getCurrentPosition();
                // While playing, the loop refreshes every 100 ms. Otherwise it calls seekTo with
                // the current position, and seekTo re-posts the message after 240 ms.
                if (isPlaying()) {
                    checkLoopEnd(position);
                    updateTimeViews(position);
                    // setSource queues two messages. Removing them before posting leaves a single
                    // loop running.
                    removeMessages(PROGRESS_MESSAGE);
                    sendEmptyMessageDelayed(PROGRESS_MESSAGE, 100);
                } else {
                    seekTo(position);
                }
            }
        }

        private void checkLoopEnd(long position) {
            // The position jumps back to the loop start only when the controller reports finished
            // and the position is outside its range.
            if (audioController != null) {
                if (audioController.isFinished()) {
                    if (audioController.isOutOfRange(position)) {
                        setPosition(audioController.getLoopStart());
                    }
                }
            }
        }
    };

    private long lastLinkClickTime = 0L;

    public AudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void playLinkAudio(AudioLinkEvent event) {
        setSource(event.path);
        // The source is set first, so the reset reads the new file's duration.
        onPlaybackReset();
    }

    private void setControllerDuration() {
        if (audioController != null) {
            audioController.updateMarkerPositions(getDuration());
        }
    }

    /////////////////////////////////////
    //////// On Click Methods ////////
    /////////////////////////////////////
    private void onPlayButtonClick(View v) {
        switch (getAudioState()) {
            case PLAYING:
                pause();
                break;
            case PAUSE:
                // In PAUSE state this resumes by seeking to the current position, which also shows
                // the pause icon and restarts the progress loop.
                seekTo(getCurrentPosition());
                break;
            case STOP:
                // In STOP state the current source is loaded again.
                setSource(getSource());
                break;
            default:
                break;
        }
    }

    private void onStopClick(View v) {
        stop();
        updateTimeViews(getCurrentPosition());
    }

    private void onSkipClick(View v) {
        // The skip button only updates the controller markers at the current position.
        publishProgress();
    }

    private void onSpeedClick(View v) {
        resetSpeed();
    }

    private void onLoopClick(View v) {
        slowDown();
    }

    private void onStopRecordingClick(View v) {
        recordView.stopRecording();
    }

    ////////////////////////////////////////
    //////// Private Methods ////////
    // ////////////////////////////////////
    private void applyLoopState(AudioLoopState loopState) {
        // Type 501 sets one marker from start. Type 502 sets start and then end. Any other type is
        // ignored.
        switch (loopState.type) {
            case 501:
                audioController.updateMarkers(loopState.start, getDuration());
                break;
            case 502:
                audioController.updateMarkers(loopState.start, getDuration());
                audioController.updateMarkers(loopState.end, getDuration());
                break;
            default:
                break;
        }
    }

    private void postLoopState(final AudioLoopState loopState) {
        // Deferred with post so the markers are applied on the UI thread after the current event
        // handling.
        post(() -> applyLoopState(loopState));
    }

    private void updateTimeViews(long position) {
        long duration = getDuration();

        // A zero duration skips the update, which avoids division by zero.
        if (duration != 0) {
            // position is long, so the product stays long before dividing. For example, 30000 ms
            // of 120000 ms gives 250.
            int progress = (int) (MAX_PROGRESS * position / duration);
            seekBar.setProgress(progress);
            positionText.setText(DateUtils.formatDuration(position));
            durationText.setText(DateUtils.formatDuration(duration));
        }
    }

    private void publishProgress() {
        if (audioController != null) {
            audioController.updateMarkers(getCurrentPosition(), getDuration());
        }
    }

    ///////////////////////////////////////
    //////// Overriding Methods ////////
    // ////////////////////////////////////

    @Override
    protected AudioLoopState getLoopState() {
        // Returns null when the controller is not yet created.
        return (audioController != null ? audioController.createState() : null);
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void applySpeed() {
        super.applySpeed();
        speedText.setText(getDisplayedAudioSpeed() + "x");
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void onPlaybackReset() {
        super.onPlaybackReset();

        // Dereferences the views, so it is valid only after onFinishInflate.
        audioController.reset();
        speedText.setText(getPlaySpeed() + "x");
        seekBar.setProgress(0);
        positionText.setText(DateUtils.formatDuration(0L));
        durationText.setText(DateUtils.formatDuration(getDuration()));
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void setAudioSpeed(float speed) {
        super.setAudioSpeed(speed);
        speedText.setText(getDisplayedAudioSpeed() + "x");
    }

    @Override
    protected void pause() {
        super.pause();
        playButton.setBackgroundResource(DrawableResources.audio_play);
    }

    @Override
    protected void setSource(String url) {
        super.setSource(url);
        forwardPlayerEvent(this);
        playButton.setBackgroundResource(DrawableResources.audio_pause);
        progressHandler.removeMessages(PROGRESS_MESSAGE);
        // An immediate tick plus one after 16 ms. The handler removes the spare one.
        progressHandler.sendEmptyMessage(PROGRESS_MESSAGE);
        progressHandler.sendEmptyMessageDelayed(PROGRESS_MESSAGE, 16);
    }

    @Override
    protected void seekTo(long position) {
        super.seekTo(position);
        playButton.setBackgroundResource(DrawableResources.audio_pause);
        progressHandler.removeMessages(PROGRESS_MESSAGE);
        // The first tick after a seek comes after 240 ms.
        progressHandler.sendEmptyMessageDelayed(PROGRESS_MESSAGE, 240);
    }

    protected void release() {
        stop();
        setPlayerListener(this);
    }

    ////////////////////////////////////////////////////
    //////// Android Methods and Callbacks ////////
    ////////////////////////////////////////////////////
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with unregister in onDetachedFromWindow, so bus events arrive only while
        // attached.
        BusProvider.register(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        recordView = findViewById(IdResources.audio_record);
        // When the record animation ends, the controller markers are laid out against the
        // duration.
        recordView.setAnimationListener(this::setControllerDuration);
        positionText = findViewById(IdResources.audio_position);
        durationText = findViewById(IdResources.audio_duration);
        seekBar = findViewById(IdResources.audio_seekbar);
        seekBar.setMax(MAX_PROGRESS);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                progressHandler.removeMessages(PROGRESS_MESSAGE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Inverse of updateTimeViews: progress 250 with a duration of 120000 ms gives
                // 30000 ms. The literal 1000L matches MAX_PROGRESS.
                long position = getDuration() * AudioView.this.seekBar.getProgress() / 1000L;
                setPosition(position);
                // Restarts the loop that onStartTrackingTouch stopped while the thumb was dragged.
                progressHandler.sendEmptyMessage(PROGRESS_MESSAGE);
            }
        });

        playButton = findViewById(IdResources.audio_play);
        playButton.setOnClickListener(this::onPlayButtonClick);

        View stopButton = findViewById(IdResources.audio_stop);
        stopButton.setOnClickListener(this::onStopClick);

        View skipButton = findViewById(IdResources.audio_skip);
        skipButton.setOnClickListener(this::onSkipClick);

        speedText = findViewById(IdResources.audio_speed);
        speedText.setOnClickListener(this::onSpeedClick);

        View loopButton = findViewById(IdResources.audio_loop);
        loopButton.setOnClickListener(this::onLoopClick);

        View stopRecordingButton = findViewById(IdResources.audio_stop_recording);
        stopRecordingButton.setOnClickListener(this::onStopRecordingClick);

        audioController = new AudioProgressView(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (progressHandler != null) {
            progressHandler.removeMessages(PROGRESS_MESSAGE);
        }
        BusProvider.unregister(this);
    }

    @Override
    public void onFinished() {
        long duration = getDuration();
        // The duration check avoids division by zero. The bar keeps the final position and the
        // loop stops.
        if (duration > 0) {
            int progress = (int) (getCurrentPosition() * 1000L / duration);
            seekBar.setProgress(progress);
        }
        progressHandler.removeMessages(PROGRESS_MESSAGE);
        playButton.setBackgroundResource(DrawableResources.audio_play);
    }

    @Override
    public void onPaused() {
        progressHandler.removeMessages(PROGRESS_MESSAGE);
        playButton.setBackgroundResource(DrawableResources.audio_play);
    }

    ///////////////////////////////////
    //////// OTTO CALLBACKS ///////
    /////////////////////////////////
    @Override
    @Subscribe
    public void onAudioViewClose(AudioViewCloseEvent e) {
        // Hides the panel, stops the player through release and then clears the UI back to zero.
        hide();
        release();
        onPlaybackReset();
    }

    @Subscribe
    public void onAudioViewBind(AudioBindEvent e) {
        // A panel rebuilt around the retained player listens to it from now on.
        forwardPlayerEvent(this);
        if (e.playing) {
            playButton.setBackgroundResource(DrawableResources.audio_pause);
            progressHandler.removeMessages(PROGRESS_MESSAGE);
            progressHandler.sendEmptyMessage(PROGRESS_MESSAGE);
        } else {
            playButton.setBackgroundResource(DrawableResources.audio_play);
            progressHandler.removeMessages(PROGRESS_MESSAGE);
        }

        updateTimeViews(e.position);
        // Speed is applied only when it differs from 1.
        if (e.speed != 1) {
            setAudioSpeed(e.speed);
        }

        // The loop state is applied only when the controller exists, and it is posted so it lands
        // after the rebind.
        if (e.loopState != null && audioController != null) {
            postLoopState(e.loopState);
        }
    }

    /**
     * This and the next three subscribers all pause playback, and only when audio is playing.
     */
    @Subscribe
    public void onReadContinueStop(ReadContinueStop e) {
        if (isPlaying()) {
            pause();
        }
    }

    @Subscribe
    public void onReadToMeStop(ReadToMeOff e) {
        if (isPlaying()) {
            pause();
        }
    }

    @Subscribe
    public void onVideoPlayed(FlyinOpenVideoEvent e) {
        if (isPlaying()) {
            pause();
        }
    }

    @Subscribe
    public void onViewerPause(PauseEvent e) {
        if (isPlaying()) {
            pause();
        }
    }

    @Override
    @Subscribe
    public void onAudioLinkClicked(final AudioLinkEvent e) {
        long time = System.currentTimeMillis();

        // For example, with the last click at 10,000 ms, a click at 10,400 gives 9,900, which is
        // not greater and is ignored. A click at 10,600 gives 10,100 and is accepted.
        if (time - LINK_CLICK_DEBOUNCE_MS > lastLinkClickTime) {
            lastLinkClickTime = System.currentTimeMillis();
            // The linked audio starts 150 ms after an accepted click.
            postDelayed(() -> playLinkAudio(e), 150);
        }
    }
}
