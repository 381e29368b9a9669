/*
 * Drives an audio player panel: one play button cycles between start, pause and resume, and a seek
 * bar plus two time labels track the playing MediaPlayer. onClick reads the current state from
 * getPlayState and dispatches to startPlayback, pausePlayback or resumePlayback. A Handler loop
 * refreshes the labels and seek bar every 100 ms while a player exists. The loop is always
 * cancelled when playback pauses or stops. setSource must be called before startPlayback or
 * setupSeekBar, since both read audioPath.
 */
package com.taldaro.viewer.note;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;

import app.core.BusProvider;
import app.util.DirectoryRegistry;
import com.taldaro.AppResources.DrawableIds;
import com.taldaro.AppResources.IdRes;
import com.taldaro.util.DateUtils;
import com.taldaro.util.MediaUtils;

@SuppressLint("HandlerLeak")
public class AudioPlayerHolder extends VisibilityHolder implements View.OnClickListener {
    private Context context;
    private TextView positionText;
    private TextView durationText;
    private SeekBar seekBar;
    private ImageButton playButton;
    private MediaPlayer player;
    private String audioPath;
    private long position;

    /**
     * Seek bar resolution: positions are mapped onto 0..1000, not onto milliseconds.
     */
    private static final int PROGRESS_MAX = 1000;
    private static final int UPDATE_INTERVAL_MS = 100;
    /**
     * Self-rescheduling refresh loop, driven by message 0; it ends itself on the first tick after
     * player becomes null.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (player != null) {
                int current = player.getCurrentPosition();
                int duration = player.getDuration();
                // The long cast keeps the product from overflowing int; for example, 30000 ms into
                // a 120000 ms track gives 1000 * 30000 / 120000 = 250.
                int progress = (int) (((long) PROGRESS_MAX * current) / duration);
                positionText.setText(DateUtils.formatDuration(current));
                // The right-hand label counts down the remaining time rather than showing the
                // total.
                durationText.setText(DateUtils.formatDuration(duration - current));
                seekBar.setProgress(progress);
                sendEmptyMessageDelayed(0, 100);
            }
        }
    };

    public AudioPlayerHolder(View container) {
        super(container.findViewById(IdRes.audio_player_panel));
        context = container.getContext();
        positionText = (TextView) container.findViewById(IdRes.audio_position_text);
        durationText = (TextView) container.findViewById(IdRes.audio_duration_text);
        seekBar = (SeekBar) container.findViewById(IdRes.audio_seek_bar);
        playButton = (ImageButton) container.findViewById(IdRes.audio_play_button);
        playButton.setOnClickListener(this);
    }

    /**
     * Keeps the MediaPlayer and its position, so isPaused later reports true and the next click
     * resumes instead of restarting.
     */
    private void pausePlayback() {
        if (player != null) {
            player.pause();
        }
        playButton.setImageResource(DrawableIds.ic_audio_play);
        progressHandler.removeMessages(0);
    }

    private void resumePlayback() {
        if (player != null) {
            player.start();
        }
        playButton.setImageResource(DrawableIds.ic_audio_pause);
        // Any pending tick is cleared before posting a new one, so only one refresh loop runs at a
        // time.
        progressHandler.removeMessages(0);
        progressHandler.sendEmptyMessage(0);
    }

    @Override
    public void hide() {
        super.hide();
        playButton.setVisibility(View.GONE);
        // Bus registration follows visibility: the holder receives bus events only while shown.
        BusProvider.unregister(this);
    }

    @Override
    public void show() {
        super.show();
        playButton.setVisibility(View.VISIBLE);
        BusProvider.register(this);
    }

    @Override
    public void release() {
        // Clearing the path first means a later getPlayState or setupSeekBar treats the source as
        // absent.
        audioPath = null;
        stopPlayback();
    }

    private enum PlayState {
        STOP, PAUSED, PLAYING;
    }

    /**
     * The order of checks matters: a playing player wins over a paused one, and anything else,
     * including no player, falls back to STOP.
     */
    public PlayState getPlayState() {
        PlayState state = PlayState.STOP;
        if (isPlaying()) {
            state = PlayState.PLAYING;
        } else if (isPaused()) {
            state = PlayState.PAUSED;
        } else if (!DirectoryRegistry.exists(audioPath)) {
            state = PlayState.STOP;
        }

        return state;
    }

    public boolean isPaused() {
        // A player that exists but is not playing, with a position above zero, counts as paused;
        // stopPlayback nulls the player, so a stopped track never reads as paused.
        return player != null && 0 < player.getCurrentPosition();
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    @Override
    public void onClick(View view) {
        if (IdRes.audio_play_button == view.getId()) {
            PlayState playState = getPlayState();
            switch (playState) {
                case PLAYING:
                    pausePlayback();
                    break;
                case PAUSED:
                    resumePlayback();
                    break;
                case STOP:
                    startPlayback();
                    break;
            }
        }
    }

    /**
     * Any previous player is torn down first, then a fresh one is built and prepared synchronously
     * from audioPath; playback itself begins in onPrepared.
     */
    public void startPlayback() {
        try {
            if (player != null) {
                player.stop();
                player.release();
                player = null;
            }

            try {
                player = new MediaPlayer();
                player.setOnPreparedListener((p) -> onPrepared(p));
                player.setOnCompletionListener((p) -> onCompletion(p));
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.setDataSource(audioPath);
                player.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                // On a failed data source or prepare, the half-built player is released and
                // dropped, so the state stays STOP.
                player.release();
                player = null;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void onPrepared(MediaPlayer mediaPlayer) {
        player.start();
        playButton.setImageResource(DrawableIds.ic_audio_pause);
        progressHandler.removeMessages(0);
        progressHandler.sendEmptyMessage(0);
    }

    /**
     * The labels are reset to zero elapsed and the full duration before stopPlayback releases the
     * player, because the duration must be read while the player still exists.
     */
    private void onCompletion(MediaPlayer mediaPlayer) {
        seekBar.setProgress(0);
        positionText.setText(DateUtils.formatDuration(0L));
        durationText.setText(DateUtils.formatDuration(player.getDuration()));
        stopPlayback();
    }

    /**
     * Fills the labels from the file's duration without creating a player, or shows placeholders
     * when the path does not exist, and installs the seek listener.
     */
    public void setupSeekBar() {
        if (DirectoryRegistry.exists(audioPath)) {
            long duration = MediaUtils.getAudioDurationMs(audioPath);
            positionText.setText(DateUtils.formatDuration(0L));
            durationText.setText(DateUtils.formatDuration(duration));
        } else {
            positionText.setText("--:--");
            durationText.setText("--:--");
        }

        seekBar.setMax(PROGRESS_MAX);
        seekBar.setProgress(0);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && player != null) {
                    int duration = player.getDuration();
                    // Only user drags seek; for example, progress 250 on a 120000 ms track seeks
                    // to 120000 * 250 / 1000 = 30000 ms.
                    int seekTo = (int) (((long) duration * AudioPlayerHolder.this.seekBar.getProgress()) / PROGRESS_MAX);
                    player.seekTo(seekTo);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void setSource(String source) {
        this.audioPath = source;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    /**
     * Releases and nulls the player so the next click starts over, and stops the refresh loop.
     */
    public void stopPlayback() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        playButton.setImageResource(DrawableIds.ic_audio_play);
        progressHandler.removeMessages(0);
    }
}
