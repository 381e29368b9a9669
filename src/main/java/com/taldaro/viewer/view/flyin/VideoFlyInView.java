/*
 * Shows a fly-in video player panel that inflates its own layout, replaces any earlier panel with
 * the same id in the parent layout, and drives a VideoView through play/pause, skip, seek bar and
 * subtitle controls. While playing, a self-rescheduling Handler ticks every 60 ms to refresh the
 * times, seek bar and current subtitle cue, saving the position to PlaybackPositionStore as it
 * goes. State passes to and from the fullscreen VideoActivity through Intent extras, SubtitleStore
 * and PlaybackPositionStore. The view posts and receives Otto bus events while attached to a
 * window. For application sources, VideoDrmFiles.restore runs before playback and
 * VideoDrmFiles.protect runs on detach or release.
 */
package com.taldaro.viewer.view.flyin;

import events.BaseLayer;
import events.FlyinEvents;
import events.Events;
import events.VideoEvents;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import app.core.BusProvider;
import app.facade.ViewerConstants.ImageLoader;

import com.taldaro.crypto.VideoDrmFiles;
import com.taldaro.util.DateUtils;
import com.taldaro.viewer.ViewerResources;
import com.taldaro.viewer.flyin.FlyInParams;
import com.taldaro.viewer.video.NamedValue;
import com.taldaro.viewer.video.PasswordDialog;
import com.taldaro.viewer.video.PasswordStore;
import com.taldaro.viewer.video.PlaybackPositionStore;
import com.taldaro.viewer.video.LanguagePopup;
import com.taldaro.viewer.video.SubtitleStore;
import com.taldaro.viewer.video.UserLanguageStore;
import com.taldaro.viewer.video.VideoActivity;
import com.taldaro.viewer.video.subtitle.SubtitleCue;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Lint's ViewConstructor warning is suppressed because every constructor needs a parent layout, so
 * this view cannot be inflated from XML.
 */
@SuppressLint("ViewConstructor")
public class VideoFlyInView extends RelativeLayout {

	private static final int UPDATE_INTERVAL_MS = 60;
	/**
	 * The seek bar runs from 0 to 1000 and maps linearly onto 0..duration milliseconds.
	 */
	private static final int PROGRESS_MAX = 1000;
	private static final int SKIP_MS = 10000;
	private static final int MSG_UPDATE_PROGRESS = 1000;
	/**
	 * This is the default source type and the only one for which a path is set on the VideoView
	 * and VideoDrmFiles is called.
	 */
	private static final int SOURCE_TYPE_APPLICATION = 103;

	private final RelativeLayout parentLayout;
	private final SeekBar seekBar;
	private final TextView currentTimeView;
	private final TextView remainingTimeView;
	private final TextView subtitleTextView;
	private final Button playButton;
	private final Button subtitleButton;
	/**
	 * Not final because release sets it to null, so the public getters and bus handlers check for
	 * null first.
	 */
	private VideoView videoView;
	/**
	 * Cues searched on every tick for the current position; onSubtitleChanged sets it to null when
	 * the language is cleared.
	 */
	private Collection<SubtitleCue> subtitleCues;
	private Map<String, Collection<SubtitleCue>> subtitleMap;
	private PasswordDialog subtitleMenu;
	/**
	 * Milliseconds; stays 0 until onMediaReady or restorePosition sets it, and progress updates
	 * and user seeks do nothing while it is 0.
	 */
	private int duration;
	private int sourceType = SOURCE_TYPE_APPLICATION;
	private String source;
	/**
	 * restorePosition sets this to the negation of its pause flag; onPrepared consumes it once and
	 * then posts pauseAndRefresh.
	 */
	private boolean resumeAfterPrepare;
	private LanguagePopup subtitlePopup;

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Clearing pending ticks before rescheduling keeps at most one tick queued, so
			// repeated sendEmptyMessage calls never start parallel loops; the loop stops only
			// through removeMessages.
			handler.removeMessages(MSG_UPDATE_PROGRESS);
			handler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, UPDATE_INTERVAL_MS);
			updateProgress();
		}

	};

	public VideoFlyInView(Context context, RelativeLayout parentView) {
		this(
				context,
				parentView,
				ViewerResources.LayoutResources.flyinVideo,
				ViewerResources.IdResources.flyinVideo);
	}

	public VideoFlyInView(
			Context context,
			RelativeLayout parentLayout,
			int layoutId,
			int id) {
		super(context);
		setSaveEnabled(true);
		setId(id);
		LayoutInflater.from(context).inflate(layoutId, this, true);
		findViewById(ViewerResources.IdResources.flyinVideoClose).setOnClickListener(this::onCloseClicked);
		findViewById(ViewerResources.IdResources.flyinVideoSettings).setOnClickListener(this::onSettingsClicked);

		List<Button> buttons = new ArrayList<>();
		Button fullscreenButton = findViewById(ViewerResources.IdResources.videoFullscreen);
		buttons.add(fullscreenButton);
		fullscreenButton.setOnClickListener(this::onFullscreenClicked);

		playButton = findViewById(ViewerResources.IdResources.videoPlay);
		buttons.add(playButton);
		playButton.setOnClickListener(this::onPlayPauseClicked);

		seekBar = findViewById(ViewerResources.IdResources.videoSeekBar);
		seekBar.setMax(PROGRESS_MAX);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags seek; the setProgress call in updateProgressView reports
				// fromUser false, so it does not feed back into a seek.
				if (fromUser && videoView != null && duration > 0) {
					// The long arithmetic avoids int overflow (500 × 5,400,000 already exceeds the
					// int range); progress 250 on a 120,000 ms video gives 30,000 ms.
					int position = (int) ((long) progress * duration / PROGRESS_MAX);
					seekToPosition(position);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

		});

		TextView rewindView = findViewById(ViewerResources.IdResources.videoRewind);
		rewindView.setText(context.getString(ViewerResources.Strings.videoRewindPrefix) + context.getString(ViewerResources.Strings.videoSkipSeconds));
		rewindView.setOnClickListener(this::onRewindClicked);

		TextView forwardView = findViewById(ViewerResources.IdResources.videoForward);
		forwardView.setText(context.getString(ViewerResources.Strings.videoSkipSeconds) + context.getString(ViewerResources.Strings.videoForwardSuffix));
		forwardView.setOnClickListener(this::onForwardClicked);

		videoView = findViewById(ViewerResources.IdResources.flyinVideoView);
		videoView.setZOrderMediaOverlay(true);
		videoView.setOnPreparedListener(this::onPrepared);
		videoView.setOnCompletionListener(this::onPlaybackComplete);

		currentTimeView = findViewById(ViewerResources.IdResources.videoCurrentTime);
		remainingTimeView = findViewById(ViewerResources.IdResources.videoRemainingTime);

		// Removing any existing view with the fly-in id first leaves at most one such panel in the
		// parent.
		FlyinAnimations.removeViewById(parentLayout, ViewerResources.IdResources.flyinVideo);

		this.parentLayout = parentLayout;
		parentLayout.addView(this);

		subtitleTextView = findViewById(ViewerResources.IdResources.videoSubtitleText);
		subtitleButton = findViewById(ViewerResources.IdResources.videoSubtitleButton);
		buttons.add(subtitleButton);
		subtitleButton.setOnClickListener(this::showSubtitleMenu);

		// Takes over subtitle state left in SubtitleStore by openVideoActivity or
		// onSaveInstanceState; the subtitle button and its menus are built only when the map is
		// non-empty.
		if (SubtitleStore.hasSubtitlesSet()) {
			this.subtitleCues = SubtitleStore.getSubtitles();
			this.subtitleMap = SubtitleStore.getSubtitleMap();
			if (subtitleMap != null && subtitleMap.size() > 0) {
				subtitleMenu = new PasswordDialog(getContext(), subtitleMap);
				subtitleMenu.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				subtitlePopup = new LanguagePopup(getContext(), subtitleMap);
				subtitlePopup.setFocusable(true);
				subtitleButton.setVisibility(View.VISIBLE);
				subtitleButton.setText(SubtitleStore.getSubtitleSource());
			}
		}

		// Narrow the control buttons in portrait orientation
		int rotation = getDisplay().getRotation();
		// Rotation 0 or 180 means the natural orientation, where each collected button's minimum
		// width is halved, for example from 96 to 48.
		boolean fits = rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180;
		if (fits) {
			for (Button button : buttons) {
				button.setMinWidth((int) (button.getMinWidth() * 0.5f));
				button.setMinimumWidth((int) (button.getMinimumWidth() * 0.5f));
			}
		}
	}

	private void pauseAndRefresh() {
		pausePlayback();
		updateProgress();
	}

	private void onPrepared(MediaPlayer mediaPlayer) {
		onMediaReady();
		if (resumeAfterPrepare) {
			resumeAfterPrepare = false;
			// Posting defers the pause until after the prepared callback, and so after the
			// playback start that onMediaReady's VideoResume event triggers.
			post(this::pauseAndRefresh);
		}
	}

	private void onPlaybackComplete(MediaPlayer mediaPlayer) {
		showEndState();
	}

	/**
	 * Toggles the popup. When a password is stored the subtitleMenu dialog opens at the button;
	 * otherwise a drop-down opens with dimension offsets, using a separate vertical offset for a
	 * single-language map. subtitlePopup is used unchecked, so a subtitle map must have been set,
	 * which is also the only case where the button is shown.
	 */
	private void showSubtitleMenu(View view) {
		if (subtitlePopup.isShown()) {
			subtitlePopup.dismiss();
		} else {
			if (PasswordStore.hasPassword(getContext())) {
				if (subtitleMenu != null) {
					subtitleMenu.showAt(view);
				}
			} else {
				int offsetX = (int) getResources().getDimension(ViewerResources.DimenResources.subtitlePopupOffsetX);
				int offsetY = (int) getResources().getDimension(ViewerResources.DimenResources.subtitlePopupOffsetY);
				if (subtitleMap != null && subtitleMap.size() == 1) {
					offsetY = (int) getResources().getDimension(ViewerResources.DimenResources.subtitlePopupOffsetYSingle);
				}
				subtitlePopup.showAsDropDown(view, offsetX, offsetY);
			}
		}
	}

	private void showSubtitleText(SubtitleCue subtitle) {
		if (subtitle != null) {
			// Cue text is parsed as HTML, so markup in subtitles is rendered; a null cue makes the
			// view INVISIBLE, which keeps its layout space.
			subtitleTextView.setText(Html.fromHtml(subtitle.text));
			subtitleTextView.setVisibility(VISIBLE);
		} else {
			subtitleTextView.setVisibility(INVISIBLE);
		}
	}

	private void pausePlayback() {
		// Saving before the pause lets later resumes from the store continue here.
		PlaybackPositionStore.savePosition(getContext(), source, videoView.getCurrentPosition());
		handler.removeMessages(MSG_UPDATE_PROGRESS);
		playButton.setBackgroundResource(ViewerResources.DrawableResources.btnVideoPlay);
		videoView.pause();
		BusProvider.post(new BaseLayer.VideoPausedEvent());
	}

	private void onMediaReady() {
		// The duration is read only once the media is prepared.
		duration = videoView.getDuration();
		int position = PlaybackPositionStore.getPosition(getContext(), source);
		// Start over when the saved position is at the very end
		if (position > duration * 0.99) {
			PlaybackPositionStore.savePosition(getContext(), source, 0);
		}
		BusProvider.post(new VideoEvents.VideoResume());
		BusProvider.post(new Events.VideoDurationEvent(duration));
	}

	private void startPlayback() {
		handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
		playButton.setBackgroundResource(ViewerResources.DrawableResources.btnVideoPause);
		videoView.start();
		BusProvider.post(new VideoEvents.VideoStarted());
		BusProvider.post(new BaseLayer.VideoStartedEvent());
	}

	/**
	 * Same as startPlayback, but seeks before starting.
	 */
	private void startPlaybackAt(int position) {
		handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
		playButton.setBackgroundResource(ViewerResources.DrawableResources.btnVideoPause);
		videoView.seekTo(position);
		videoView.start();
		BusProvider.post(new VideoEvents.VideoStarted());
		BusProvider.post(new BaseLayer.VideoStartedEvent());
	}

	private void seekToPosition(int position) {
		videoView.seekTo(position);
		updateProgress();
		// The seek is persisted so the next resume from the store starts at the new position.
		PlaybackPositionStore.savePosition(getContext(), source, position);
	}

	private void resumeSavedPlayback() {
		if (sourceType == SOURCE_TYPE_APPLICATION) {
			// The DRM file is restored before seeking and starting; releaseContent protects it
			// again.
			VideoDrmFiles.restore(getContext(), source);
		}
		handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
		playButton.setBackgroundResource(ViewerResources.DrawableResources.btnVideoPause);
		int savedPosition = PlaybackPositionStore.getPosition(getContext(), source);
		videoView.seekTo(savedPosition);
		videoView.start();
		BusProvider.post(new BaseLayer.VideoResumedEvent());
	}

	private void openVideoActivity() {
		Context context = getContext();
		Intent intent = new Intent(context, VideoActivity.class);
		// The playing state and position are read before pausePlayback changes them, so the
		// activity receives the state from before the pause.
		intent.putExtra("isPlaying", videoView.isPlaying());
		intent.putExtra("current", videoView.getCurrentPosition());
		intent.putExtra("duration", duration);
		intent.putExtra("sourceType", sourceType);
		intent.putExtra("source", source);
		pausePlayback();
		// Hands subtitle state, including the button's language label, to SubtitleStore for the
		// fullscreen activity to pick up.
		SubtitleStore.setSubtitles(subtitleCues, subtitleMap, subtitleButton.getText().toString());
		context.startActivity(intent);
	}

	private void onCloseClicked(View view) {
		BusProvider.post(new FlyinEvents.FlyinCloseVideoEvent());
		BusProvider.post(new BaseLayer.VideoClosedEvent());
		BusProvider.post(new FlyinEvents.CloseClicked());
		// release also removes this view from its parent, so the panel disappears after the close
		// events are posted.
		release();
	}

	private void onSettingsClicked(View view) {
		if (subtitleMenu != null) {
			subtitleMenu.showAt(view);
		}
	}

	private void onFullscreenClicked(View view) {
		openVideoActivity();
		BusProvider.post(new FlyinEvents.FullscreenClicked());
	}

	private void onPlayPauseClicked(View view) {
		if (videoView.isPlaying()) {
			pausePlayback();
		} else {
			startPlayback();
		}
	}

	private void onRewindClicked(View view) {
		int currentPosition = videoView.getCurrentPosition();
		// Clamps at 0: at 7,000 ms it seeks to 0, at 25,000 ms to 15,000.
		seekToPosition(currentPosition <= SKIP_MS ? 0 : currentPosition - SKIP_MS);
	}

	private void onForwardClicked(View view) {
		// Short videos jump close to their end
		if (duration <= SKIP_MS) {
			seekToPosition(duration - 2400);
		} else {
			int currentPosition = videoView.getCurrentPosition();
			// Clamps at the end: at 95,000 of 100,000 ms it seeks to 100,000.
			seekToPosition(currentPosition + SKIP_MS >= duration ? duration : currentPosition + SKIP_MS);
		}
	}

	private void updateProgress() {
		if (duration > 0) {
			int currentPosition = videoView.getCurrentPosition();
			updateProgressView(currentPosition);
		}
	}

	@SuppressLint("SetTextI18n")
	private void updateProgressView(int currentPosition) {
		if (duration > 0) {
			if (currentPosition > 0) {
				PlaybackPositionStore.savePosition(getContext(), source, currentPosition);
			}
			currentTimeView.setText(DateUtils.formatDuration(currentPosition));
			remainingTimeView.setText("-" + DateUtils.formatDuration(duration - currentPosition));
			if (!seekBar.isPressed()) {
				seekBar.setProgress((int) (PROGRESS_MAX * (long) currentPosition / duration));
			}
			SubtitleCue subtitle = SubtitleStore.findSubtitleAt(subtitleCues, currentPosition);
			showSubtitleText(subtitle);
		}
	}

	@SuppressLint("SetTextI18n")
	private void showEndState() {
		handler.removeMessages(MSG_UPDATE_PROGRESS);
		playButton.setBackgroundResource(ViewerResources.DrawableResources.btnVideoPlay);
		seekBar.setProgress(PROGRESS_MAX);
		currentTimeView.setText(DateUtils.formatDuration(duration));
		remainingTimeView.setText("-" + DateUtils.formatDuration(0));
		BusProvider.post(new FlyinEvents.VideoCompleted());
		BusProvider.post(new BaseLayer.VideoFinishedEvent());
		BusProvider.post(new FlyinEvents.FlyinCloseVideoEvent());
	}

	/**
	 * Lets a restored panel show progress before prepare by setting duration first, which
	 * updateProgressView requires; the long values are cast down to int.
	 */
	public void restorePosition(long position, long duration, boolean pause) {
		this.duration = (int) duration;
		resumeAfterPrepare = !pause;
		videoView.seekTo((int) position);
		updateProgressView((int) position);
	}

	/**
	 * Starts playback immediately from the stored position, then passes nulls to SubtitleStore
	 * after the constructor has already read any saved subtitle state.
	 */
	public void loadSource(int sourceType, String source) {
		if (sourceType == SOURCE_TYPE_APPLICATION) {
			videoView.setVideoPath(source);
		}
		this.sourceType = sourceType;
		this.source = source;
		resumeSavedPlayback();
		SubtitleStore.setSubtitles(null, null, null);
	}

	public void setSubtitles(List<NamedValue> sourceList) {
		// A null or empty list leaves the existing subtitle state untouched.
		if (sourceList == null || sourceList.size() == 0) {
			return;
		}
		subtitleButton.setVisibility(VISIBLE);
		subtitleMap = new HashMap<>();
		for (NamedValue sub : sourceList) {
			String subPath = ImageLoader.resolvePath(sub.value);
			// Each entry's value is resolved to a path and loaded under its name; a duplicate name
			// keeps only the last entry.
			subtitleMap.put(sub.name, SubtitleStore.loadSubtitles(subPath));
		}
		String language = getSubtitleLanguage();
		// Cues come from the stored user language; if that key is missing, cues are null and no
		// subtitle is shown.
		subtitleCues = subtitleMap.get(language);
		subtitleMenu = new PasswordDialog(getContext(), subtitleMap);
		subtitleMenu.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		subtitlePopup = new LanguagePopup(getContext(), subtitleMap);
		subtitleButton.setText(language.toUpperCase());
		SubtitleStore.setSubtitles(null, null, null);
	}

	public int getCurrentPosition() {
		// Returns -1 once release has cleared the VideoView.
		return videoView != null ? videoView.getCurrentPosition() : -1;
	}

	public int getDuration() {
		return duration;
	}

	public boolean isVideoPlaying() {
		return videoView != null && videoView.isPlaying();
	}

	public int getVideoType() {
		return sourceType;
	}

	public String getSource() {
		return source;
	}

	public String getSubtitleLanguage() {
		return UserLanguageStore.getUserLanguage(getContext());
	}

	/**
	 * Captures the playing flag, type, position, duration and source so the panel can be recreated
	 * later, for example through restorePosition and loadSource.
	 */
	public FlyInParams getState() {
		return new FlyInParams(
			isVideoPlaying(),
			getVideoType(),
			getCurrentPosition(),
			getDuration(),
			getSource()
		);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The bus registration is paired with unregister in onDetachedFromWindow.
		BusProvider.register(this);
	}

	/**
	 * Starting audio pauses the video through pausePlayback, which saves the position and posts
	 * VideoPausedEvent.
	 */
	@Subscribe
	public void onAudioPlay(BaseLayer.AudioPlayedEvent event) {
		if (videoView != null && videoView.isPlaying()) {
			pausePlayback();
		}
	}

	@Subscribe
	public void onAudioResume(BaseLayer.AudioResumedEvent event) {
		if (videoView != null && videoView.isPlaying()) {
			pausePlayback();
		}
	}

	@Override
	public void onDetachedFromWindow() {
		// Pauses directly: unlike pausePlayback, this neither saves the position nor posts
		// VideoPausedEvent.
		if (videoView != null && videoView.isPlaying()) {
			videoView.pause();
		}
		// Reprotects an application source's DRM file, and the tick loop is cleared.
		releaseContent();
		super.onDetachedFromWindow();
		if (handler != null) {
			handler.removeMessages(MSG_UPDATE_PROGRESS);
		}
		BusProvider.unregister(this);
	}

	@Override
	public Parcelable onSaveInstanceState() {
		// Subtitle state is not part of the returned Parcelable, so it is stashed in SubtitleStore
		// for the next constructor to read.
		SubtitleStore.setSubtitles(subtitleCues, subtitleMap, subtitleButton.getText().toString());
		return super.onSaveInstanceState();
	}

	private void release() {
		if (videoView != null) {
			if (videoView.isPlaying()) {
				// The position is saved only while playing, because pausePlayback has already
				// saved it otherwise.
				PlaybackPositionStore.savePosition(getContext(), source, videoView.getCurrentPosition());
			}
			videoView.stopPlayback();
			// A null VideoView marks the player as gone for the getters and bus handlers.
			videoView = null;
			releaseContent();
		}
		parentLayout.removeView(this);
		handler.removeMessages(MSG_UPDATE_PROGRESS);
		BusProvider.post(new BaseLayer.PlayerReleased());
	}

	public void saveProgress() {
		if (videoView != null && isShown()) {
			int currentPosition = videoView.getCurrentPosition();
			// Within 500 ms of the end, 0 is stored so the next open starts over; on a 60,000 ms
			// video a position of 59,700 saves 0.
			if (currentPosition + 500 > duration) {
				currentPosition = 0;
			}
			PlaybackPositionStore.savePosition(getContext(), source, currentPosition);
		}
	}

	private void releaseContent() {
		if (sourceType == SOURCE_TYPE_APPLICATION) {
			VideoDrmFiles.protect(getContext(), source);
		}
	}

	@Subscribe
	public void onKeepReadingVideoFullscreen(FlyinEvents.KeepReadingVideoFullscreen event) {
		openVideoActivity();
	}

	@Subscribe
	public void onVideoClosed(VideoEvents.BackPressedEvent event) {
		BusProvider.post(new FlyinEvents.FlyinCloseVideoEvent(false));
		BusProvider.post(new BaseLayer.VideoClosedEvent());
		release();
	}

	@Subscribe
	public void onVideoResume(VideoEvents.VideoResume event) {
		if (videoView != null && !videoView.isPlaying()) {
			startPlaybackAt(PlaybackPositionStore.getPosition(getContext(), source));
		}
	}

	@Subscribe
	public void onVideoMinimized(VideoEvents.VideoClosedEvent event) {
		if (videoView != null && event.position > 0) {
			videoView.seekTo(event.position);
			if (event.playing) {
				startPlaybackAt(PlaybackPositionStore.getPosition(getContext(), source));
			}
			updateProgressView(event.position);
		}
	}

	@Subscribe
	@SuppressLint("SetTextI18n")
	public void onSubtitleChanged(VideoEvents.LanguageChangedEvent event) {
		// Language changes are ignored until a subtitle map exists.
		if (subtitleMap == null) {
			return;
		}

		// An empty language stores the " - " label as the user language, so setSubtitles later
		// finds no cues under that key.
		if (TextUtils.isEmpty(event.language)) {
			subtitleCues = null;
			subtitleButton.setText(" - ");
			UserLanguageStore.setUserLanguage(getContext(), " - ");
		} else {
			// Only ISO 639-2 English and Korean codes are handled; any other language leaves the
			// cues, label and stored language unchanged.
			if (Locale.ENGLISH.getISO3Language().equals(event.language)) {
				subtitleCues = subtitleMap.get(Locale.ENGLISH.getISO3Language());
				subtitleButton.setText("ENG");
				UserLanguageStore.setUserLanguage(getContext(), Locale.ENGLISH.getISO3Language());
			} else if (Locale.KOREAN.getISO3Language().equals(event.language)) {
				subtitleCues = subtitleMap.get(Locale.KOREAN.getISO3Language());
				subtitleButton.setText("KOR");
				UserLanguageStore.setUserLanguage(getContext(), Locale.KOREAN.getISO3Language());
			}
		}
	}
}
