/*
 * A video screen that plays the path given in its intent, draws its own controls, seek bar and
 * subtitle line, and posts playback changes on the event bus. onCreate reads the start position,
 * duration and playing flag from the intent and subtitle state from SubtitleStore. It builds the
 * controls in setupViews and then sets the source. Once the player is prepared, onPrepared
 * letterboxes in landscape, seeks to resumePosition and plays or pauses. A self-rescheduling
 * handler message redraws progress every 60 ms while playing. Rotation rebuilds the layout in
 * onConfigurationChanged, carrying over position, playing state and control visibility, and finish
 * hands the subtitle choice back to SubtitleStore.
 */
package com.taldaro.viewer.video;

import events.BaseLayer;
import events.FlyinEvents;
import events.ReadingEvents;
import events.VideoEvents;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.core.BusProvider;

import com.taldaro.util.DateUtils;
import com.taldaro.viewer.ViewerResources;
import com.taldaro.viewer.tracker.DurationTracker;
import com.taldaro.viewer.video.subtitle.SubtitleCue;
import com.squareup.otto.Subscribe;

import display.DisplayUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;

public class VideoActivity extends Activity {
    /**
     * Ten seconds in milliseconds, the jump used by the rewind and forward buttons.
     */
    private static final int SKIP_MS = 10000;
    /**
     * The seek bar runs from 0 to 1000, so each step is a thousandth of the duration.
     */
    private static final int PROGRESS_MAX = 1000;
    private static final int PROGRESS_INTERVAL_MS = 60;
    /**
     * The handler message code for progress redraws. Removing it cancels any pending redraw.
     */
    private static final int PROGRESS_MSG = 1000;
    private VideoView videoView;
    private TextView subtitleView;
    /**
     * The cue collection currently shown; null shows no subtitle text. A language event replaces
     * it.
     */
    private Collection<SubtitleCue> subtitles;
    private Map<String, Collection<SubtitleCue>> subtitleMap;
    /**
     * Built only when subtitleMap has entries. The menu button shows it, and so does the subtitle
     * button when a password is stored.
     */
    private PasswordDialog languageMenu;
    private Button subtitleButton;
    /**
     * The subtitle button toggles this when no password is stored.
     */
    private LanguagePopup subtitlePopup;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView durationView;

    // intent elements
    private int sourceType;
    /**
     * The path given to setVideoPath. It is also the key under which PlaybackPositionStore saves
     * positions.
     */
    private String source;
    /**
     * Milliseconds to seek to once prepared. It comes from the intent and is refreshed from the
     * player on each configuration change.
     */
    private int resumePosition;
    /**
     * Milliseconds taken from the intent, never from the player. When it is 0 or less, the
     * progress UI, seek bar drags and subtitle lookups do nothing.
     */
    private int duration;
    /**
     * Decides whether onPrepared resumes or pauses. It defaults to true when the intent lacks the
     * extra and is refreshed on rotation.
     */
    private boolean wasPlaying;
    private Button playButton;
    private DurationTracker tracker;
    @SuppressLint("HandlerLeak")
    private final Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Removing first keeps at most one message pending, even when startPlayback or
            // resumePlayback sends another while the loop is running.
            progressHandler.removeMessages(PROGRESS_MSG);
            progressHandler.sendEmptyMessageDelayed(PROGRESS_MSG, PROGRESS_INTERVAL_MS);
            refreshProgress();
        }
    };
    /**
     * Views shown and hidden together by taps. Element 0 stands for the whole group's visibility:
     * it is the subtitle button when subtitles exist, otherwise the back button.
     */
    private ArrayList<View> controlViews = null;

    private void pauseVideo() {
        // The position is saved before pausing. onPrepared also lands here when the screen opens
        // paused, so that path saves the position as well.
        PlaybackPositionStore.savePosition(
                VideoActivity.this,
                source,
                videoView.getCurrentPosition());
        progressHandler.removeMessages(PROGRESS_MSG);
        playButton.setBackgroundResource(ViewerResources.DrawableResources.btn_video_play);
        videoView.pause();
        BusProvider.post(new BaseLayer.VideoPausedEvent());
    }

    private void seekToResume() {
        videoView.seekTo(resumePosition);
    }

    /**
     * A paused player's position is not saved here, only a playing one's. Afterwards videoView is
     * null, which finish checks before pausing.
     */
    private void releaseVideo() {
        if (videoView != null) {
            if (videoView.isPlaying()) {
                PlaybackPositionStore.savePosition(
                        VideoActivity.this,
                        source,
                        videoView.getCurrentPosition());
            }
            videoView.stopPlayback();
            videoView = null;
        }

        progressHandler.removeMessages(PROGRESS_MSG);
    }

    private void startPlayback() {
        // Sending the message at once starts the redraw loop now rather than 60 ms later.
        progressHandler.sendEmptyMessage(PROGRESS_MSG);
        playButton.setBackgroundResource(ViewerResources.DrawableResources.btn_video_pause);
        videoView.start();
        BusProvider.post(new BaseLayer.VideoStartedEvent());
    }

    /**
     * Redraws and saves the target position right away, so the stored position matches the seek
     * even before playback moves on.
     */
    private void seekTo(int position) {
        videoView.seekTo(position);
        refreshProgress();
        PlaybackPositionStore.savePosition(getApplicationContext(), source, position);
    }

    @TargetApi(19)
    private void setVideoSource(int sourceType, String path) {
        // Only sourceType 103, the intent default, sets a source; any other value sets none.
        if (sourceType == 103) {
            videoView.setVideoPath(path);
        }
    }

    private void resumePlayback() {
        progressHandler.sendEmptyMessage(PROGRESS_MSG);
        playButton.setBackgroundResource(ViewerResources.DrawableResources.btn_video_pause);
        videoView.start();
        BusProvider.post(new BaseLayer.VideoStartedEvent());
    }

    private void showSubtitleMenu(View view) {
        if (subtitlePopup != null) {
            // A second tap on the button dismisses the open popup instead of showing it again.
            if (subtitlePopup.isShown()) {
                subtitlePopup.dismiss();
            } else {
                int popupXOffset = (int) getResources().getDimension(
                        ViewerResources.DimenResources.subtitle_popup_offset_x);
                int popupYOffset = (int) getResources().getDimension(
                        ViewerResources.DimenResources.subtitle_popup_offset_y);
                // With exactly one subtitle language, the single-entry vertical offset replaces
                // the normal one.
                if (subtitleMap != null && subtitleMap.size() == 1) {
                    popupYOffset = (int) getResources().getDimension(
                            ViewerResources.DimenResources.subtitle_popup_offset_y_single);
                }
                subtitlePopup.showAsDropDown(view, popupXOffset, popupYOffset);
            }
        }
    }

    private void setControlsVisible(boolean visible) {
        // Hidden controls use INVISIBLE, not GONE, so the layout keeps their space and does not
        // shift.
        int flag = (visible ? View.VISIBLE : View.INVISIBLE);
        for (View view : controlViews) {
            if (view != null) {
                view.setVisibility(flag);
            }
        }
    }

    private void refreshProgress() {
        if (duration > 0) {
            // Reads the live player position. It is used by the redraw loop and after every seek.
            updateProgressUi(videoView.getCurrentPosition());
        }
    }

    /**
     * Takes the position as a parameter, so onCreate and rotation can draw the saved position
     * before the player is prepared.
     */
    private void updateProgressUi(int position) {
        if (duration > 0) {
            currentTimeView.setText(DateUtils.formatDuration(position));
            // Shows the remaining time after a minus sign. For example, position 30000 of duration
            // 90000 shows the formatted 60000 ms.
            durationView.setText("-" + DateUtils.formatDuration(duration - position));

            // only track the seek bar position if it isn't currently pressed
            if (!seekBar.isPressed()) {
                // Long arithmetic avoids int overflow. Position 3,000,000 of 6,000,000 gives 500,
                // whereas the int product 3,000,000,000 would overflow.
                seekBar.setProgress((int) ((long) position * PROGRESS_MAX / duration));
            }
            
            // The cue is looked up on every redraw, so a language change shows up on the next
            // tick.
            SubtitleCue cue = SubtitleStore.findSubtitleAt(subtitles, position);
            showSubtitle(cue);
        }
    }

    private void onPlaybackComplete() {
        progressHandler.removeMessages(PROGRESS_MSG);
        playButton.setBackgroundResource(ViewerResources.DrawableResources.btn_video_play);
        // The end state is drawn from duration rather than the player: a full bar and zero
        // remaining. Then three bus events are posted before the screen closes.
        seekBar.setProgress(PROGRESS_MAX);
        currentTimeView.setText(DateUtils.formatDuration(duration));
        durationView.setText("-" + DateUtils.formatDuration(0));

        BusProvider.post(new FlyinEvents.FlyinCloseVideoEvent());
        BusProvider.post(new BaseLayer.VideoFinishedEvent());
        BusProvider.post(new ReadingEvents.KeepReadingNextEvent());
        finish();
    }

    private void setupViews(boolean controlVisible) {
        // setupViews runs on create and after every layout reset on rotation, so the list is
        // cleared and every view and listener is bound to the new layout.
        if (controlViews == null) {
            controlViews = new ArrayList<View>();
        } else {
            controlViews.clear();
        }

        subtitleButton = (Button) findViewById(ViewerResources.IdResources.video_subtitle_button);
        ArrayList<Button> buttons = new ArrayList<Button>();
        // The subtitle button joins controlViews only when subtitles exist, which decides which
        // view is element 0.
        if (subtitleMap != null && subtitleMap.size() > 0) {
            controlViews.add(subtitleButton);
            buttons.add(subtitleButton);
            // The label starts as the source name stored in SubtitleStore and changes later on
            // language events.
            subtitleButton.setText(SubtitleStore.getSubtitleSource());
            subtitleButton.setVisibility(View.VISIBLE);
            subtitleButton.setOnClickListener(
                    view -> onSubtitleClicked(view));
        } else {
            subtitleButton.setVisibility(View.INVISIBLE);
        }

        View backButton = findViewById(ViewerResources.IdResources.video_back);
        controlViews.add(backButton);
        backButton.setOnClickListener(view -> onBackClicked(view));

        Button closeButton = (Button) findViewById(ViewerResources.IdResources.video_close);
        controlViews.add(closeButton);
        buttons.add(closeButton);
        closeButton.setOnClickListener(view -> onCloseClicked(view));

        View menuButton = findViewById(ViewerResources.IdResources.video_menu);
        controlViews.add(menuButton);
        menuButton.setOnClickListener(view -> onMenuClicked(view));

        playButton = (Button) findViewById(ViewerResources.IdResources.video_play);
        controlViews.add(playButton);
        buttons.add(playButton);
        playButton.setOnClickListener(view -> onPlayPauseClicked(view));

        seekBar = (SeekBar) findViewById(ViewerResources.IdResources.video_seekbar);
        controlViews.add(seekBar);
        seekBar.setMax(PROGRESS_MAX);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek. The setProgress calls from the redraw loop arrive with
                // fromUser false, so they do not seek back into the video.
                if (fromUser && duration > 0 && videoView != null) {
                    // Maps a bar step back to milliseconds. For example, progress 250 of duration
                    // 80000 gives 20000; the long cast avoids overflow for long videos.
                    int seekPosition = (int) ((long) progress * duration / PROGRESS_MAX);
                    seekTo(seekPosition);
                }
            }
        });

        TextView rewindButton = (TextView) findViewById(ViewerResources.IdResources.video_rewind);
        controlViews.add(rewindButton);
        rewindButton.setText(
                getString(ViewerResources.Strings.video_rewind_prefix) +
                        getString(ViewerResources.Strings.video_skip_seconds));
        rewindButton.setOnClickListener(view -> onRewindClicked(view));

        TextView forwardbutton = (TextView) findViewById(ViewerResources.IdResources.video_forward);
        controlViews.add(forwardbutton);
        forwardbutton.setText(
                getString(ViewerResources.Strings.video_skip_seconds) +
                        getString(ViewerResources.Strings.video_forward_suffix));
        forwardbutton.setOnClickListener(view -> onForwardClicked(view));

        subtitleView = (TextView) findViewById(ViewerResources.IdResources.video_subtitle_text);

        // assumption of screen orientation
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        // Orientation is derived from display rotation, so landscape here means turned 90 or 270
        // degrees from the display's natural orientation.
        boolean isLandscape = (rotation == Surface.ROTATION_90 ||
                rotation == Surface.ROTATION_270);

        videoView = (VideoView) findViewById(ViewerResources.IdResources.video_view);
        // isLandscape is captured when the layout is built, so onPrepared letterboxes according to
        // the orientation at that time.
        videoView.setOnPreparedListener(
                player -> onPrepared(isLandscape, player));
        videoView.setOnCompletionListener(player -> onCompletion(player));

        currentTimeView = (TextView) findViewById(ViewerResources.IdResources.video_current_time);
        durationView = (TextView) findViewById(ViewerResources.IdResources.video_remaining_time);
        controlViews.add(currentTimeView);
        controlViews.add(durationView);

        // In portrait, the collected buttons have both minimum widths halved: close, play, and the
        // subtitle button when present.
        if (!isLandscape) {
            for (Button button : buttons) {
                button.setMinWidth((int) ((float) button.getMinWidth() * 0.5f));
                button.setMinimumWidth((int) ((float) button.getMinimumWidth() * 0.5f));
            }
        }

        setControlsVisible(controlVisible);
    }

    private void onSubtitleClicked(View view) {
        // With a stored password, the subtitle button opens languageMenu just as the menu button
        // does; otherwise it toggles the popup.
        if (PasswordStore.hasPassword(this)) {
            if (languageMenu != null) {
                languageMenu.showAt(view);
            }
        } else {
            showSubtitleMenu(view);
        }
    }

    private void onBackClicked(View view) {
        BusProvider.post(new VideoEvents.BackPressedEvent());
        BusProvider.post(new ReadingEvents.KeepReadingStopEvent());
        releaseVideo();
        finish();
    }

    private void onCloseClicked(View view) {
        // The playing state and position are read before releaseVideo sets videoView to null, then
        // reported in VideoClosedEvent.
        boolean wasPlaying = videoView.isPlaying();
        int currentPosition = videoView.getCurrentPosition();
        releaseVideo();
        finish();
        BusProvider.post(new VideoEvents.VideoClosedEvent(wasPlaying, currentPosition));
        BusProvider.post(new ReadingEvents.VideoScreenMinimizedEvent());
    }

    private void onMenuClicked(View view) {
        if (languageMenu != null) {
            languageMenu.showAt(view);
        }
    }

    private void onPlayPauseClicked(View view) {
        if (videoView.isPlaying()) {
            pauseVideo();
        } else {
            startPlayback();
        }
    }

    private void onRewindClicked(View view) {
        int currentPosition = videoView.getCurrentPosition();
        // Rewinds 10 s, clamped at 0: from 7000 ms it goes to 0, and from 25000 ms to 15000.
        seekTo(currentPosition <= SKIP_MS ? 0 : currentPosition - SKIP_MS);
    }

    private void onForwardClicked(View view) {
        // Videos of 10 s or less jump to 2400 ms before the end, clamped at 0: duration 8000 goes
        // to 5600, and 2000 goes to 0. Longer videos move 10 s ahead, capped at duration.
        if (duration <= SKIP_MS) {
            seekTo(Math.max(0, duration - 2400));
        } else {
            int nextPos = videoView.getCurrentPosition() + SKIP_MS;
            seekTo(nextPos >= duration ? duration : nextPos);
        }
    }

    private void onPrepared(boolean isLandscape, MediaPlayer player) {
        if (isLandscape) {
            // Margins are applied only when the view sits in a ConstraintLayout, since its params
            // are cast to that type below.
            if (videoView.getLayoutParams() instanceof ConstraintLayout.LayoutParams) {
                int width = videoView.getWidth();
                int height = videoView.getHeight();
                int videoWidth = player.getVideoWidth();
                int videoHeight = player.getVideoHeight();

                float vWidth = videoWidth;
                float widthRatio = vWidth / width;
                float vHeight = videoHeight;
                float heightRatio = vHeight / height;

                // letterbox the video when its aspect ratio differs from the view's
                if (widthRatio != heightRatio) {
                    ViewGroup.MarginLayoutParams layoutParams =
                            (ConstraintLayout.LayoutParams) videoView.getLayoutParams();
                    // Take a 1920x1080 view. A 1280x540 video gives a width ratio of 0.667 against
                    // a height ratio of 0.5, so toBeHeight is 810 and 135 px goes above and below.
                    // A 720x720 video gives 0.375 against 0.667, so toBeWidth is 1080 and 420 px
                    // goes on each side.
                    if (widthRatio > heightRatio) {
                        int toBeHeight = (int) (vHeight * (1.0f / widthRatio));
                        if (height > toBeHeight) {
                            int d = (height - toBeHeight) / 2;
                            layoutParams.setMargins(0, d, 0, d);
                        }
                    } else {
                        int toBeWidth = (int) (vWidth * (1.0f / heightRatio));
                        if (width > toBeWidth) {
                            int d = (width - toBeWidth) / 2;
                            layoutParams.setMargins(d, 0, d, 0);
                        }
                    }

                    videoView.setLayoutParams(layoutParams);
                }
            }
        }

        // Always seeks to resumePosition, then plays or pauses as wasPlaying says. Pausing also
        // saves the position and posts VideoPausedEvent.
        seekToResume();
        if (wasPlaying) {
            resumePlayback();
        } else {
            pauseVideo();
        }
    }

    private void onCompletion(MediaPlayer player) {
        onPlaybackComplete();
    }

    private void showSubtitle(SubtitleCue currentCue) {
        if (currentCue != null) {
            // Cue text is rendered as HTML, so tags in a cue show as formatting.
            subtitleView.setText(Html.fromHtml(currentCue.text));
            subtitleView.setVisibility(View.VISIBLE);
        } else {
            subtitleView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch calls tracker.updateTimers before normal dispatch, including touches the
        // controls consume.
        tracker.updateTimers();
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void finish() {
        // Stores the subtitle state, with the current button label as the source name, so the next
        // onCreate reads back the chosen language. A still-playing video is then paused.
        super.finish();
        // Skipped when there are no subtitles, which leaves SubtitleStore unchanged.
        if (subtitleButton != null && subtitleMap != null && subtitleMap.size() > 0) {
            SubtitleStore.setSubtitles(subtitles, subtitleMap, subtitleButton.getText().toString());
        }

        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    public void onBackPressed() {
        // Posts BackPressedEvent only; the on-screen back button also posts KeepReadingStopEvent.
        BusProvider.post(new VideoEvents.BackPressedEvent());
        releaseVideo();
        finish();
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Handles rotation itself by inflating the layout again, which replaces every view. State
        // is captured from the old views first and restored after setupViews.
        super.onConfigurationChanged(newConfig);

        boolean isVisible = false;

        // Element 0's visibility decides whether the new controls start shown.
        if (controlViews.size() > 0) {
            View controlView = controlViews.get(0);
            if (controlView.getVisibility() == View.VISIBLE) {
                isVisible = true;
            }
        }

        if (videoView != null) {
            // Captures the live position and playing state for onPrepared, which runs once the new
            // VideoView prepares the source set below.
            resumePosition = videoView.getCurrentPosition();
            wasPlaying = videoView.isPlaying();
        }

        setContentView(ViewerResources.LayoutResources.activity_video);
        setupViews(isVisible);
        setVideoSource(sourceType, source);

        // Draws the saved position at once, because the new player is not prepared yet.
        updateProgressUi(resumePosition);

        // A popup anchored to the old layout is closed after rotation.
        if (subtitlePopup != null && subtitlePopup.isShown()) {
            subtitlePopup.dismiss();
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onCreate(Bundle savedInstanceState) {
        // Immersive mode is applied before super.onCreate and before the layout is set.
        DisplayUtil.applyImmersiveMode(this);
        super.onCreate(savedInstanceState);
        setContentView(ViewerResources.LayoutResources.activity_video);

        Intent intent = getIntent();
        // Intent defaults: sourceType 103, position 0, duration 0 and playing true. A missing
        // duration turns off progress drawing.
        sourceType = intent.getIntExtra("sourceType", 103);
        source = intent.getStringExtra("source");
        resumePosition = intent.getIntExtra("current", 0);
        duration = intent.getIntExtra("duration", 0);
        wasPlaying = intent.getBooleanExtra("isPlaying", true);
        subtitles = SubtitleStore.getSubtitles();
        subtitleMap = SubtitleStore.getSubtitleMap();

        if (subtitleMap != null && subtitleMap.size() > 0) {
            languageMenu = new PasswordDialog(this, subtitleMap);
            languageMenu.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            subtitlePopup = new LanguagePopup(this, subtitleMap);
        }

        // Controls start visible only when the video opens paused.
        boolean pauseOnSetup = !wasPlaying;
        setupViews(pauseOnSetup);
        // tracker is created before onResume and any touch dispatch use it.
        tracker = new DurationTracker(this);
        setVideoSource(sourceType, source);

        updateProgressUi(resumePosition);

        // Registering last means LanguageChangedEvent handling starts only after subtitleButton
        // exists.
        BusProvider.register(this);
    }

    @Override
    protected void onDestroy() {
        // Stops the redraw loop so the handler does not keep posting after destruction.
        progressHandler.removeMessages(PROGRESS_MSG);
        super.onDestroy();
        BusProvider.unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        tracker.stopTracking();
    }

    @Override
    public void onResume() {
        super.onResume();
        tracker.resumeTracking();
    }

    @Subscribe
    @SuppressLint("SetTextI18n")
    public void onSubtitleChanged(VideoEvents.LanguageChangedEvent event) {
        if (subtitleMap != null) {
            if (TextUtils.isEmpty(event.language)) {
                subtitles = null;
                subtitleButton.setText(" - ");
            } else {
                if (Locale.ENGLISH.getISO3Language().equals(event.language)) {
                    subtitles = subtitleMap.get(Locale.ENGLISH.getISO3Language());
                    subtitleButton.setText("ENG");
                } else if (Locale.KOREAN.getISO3Language().equals(event.language)) {
                    subtitles = subtitleMap.get(Locale.KOREAN.getISO3Language());
                    subtitleButton.setText("KOR");
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP) {
            if (controlViews.size() > 0) {
                View controlView = controlViews.get(0);
                setControlsVisible(controlView.getVisibility() != View.VISIBLE);
            }
        }

        return false;
    }
}
