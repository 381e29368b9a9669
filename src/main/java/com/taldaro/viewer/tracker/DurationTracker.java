/*
 * Measures total, audio and video study time with three Stopwatch objects and saves them per book.
 * Audio and video bus events start and stop the media stopwatches; media activity cancels the
 * IdleTimer countdown and media inactivity restarts it, and when it expires its
 * FinishedPendingTimerEvent makes this class save and reset the totals. Events arrive only between
 * resumeTracking and stopTracking, which register and unregister it on the bus.
 */
package com.taldaro.viewer.tracker;

import events.BaseLayer;
import events.ToolbarEvents;

import android.content.Context;

import app.core.BusProvider;
import app.facade.ViewerConstants;

import com.taldaro.database.StudyDurationDb;
import com.taldaro.database.entity.T_LMS_DURATION;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;

// Tracks study duration for total, audio, and video time. It listens
// to audio and video state changes and to the idle timer to measure
// how long the user spends in different modes.
public class DurationTracker {

    private final Stopwatch totalStopwatch;
    private final Stopwatch audioStopwatch;
    private final Stopwatch videoStopwatch;
    private final IdleTimer idleTimer;
    private final WeakReference<Context> contextRef;

    public DurationTracker(Context context) {
        contextRef = new WeakReference<>(context);
        idleTimer = new IdleTimer();
        totalStopwatch = new Stopwatch();
        audioStopwatch = new Stopwatch();
        videoStopwatch = new Stopwatch();
    }

    /**
     * Total is raised to at least audio plus video: total 10, audio 8 and video 5 save 13. Nothing
     * is written once the context has been collected.
     */
    private void saveDuration() {
        T_LMS_DURATION duration = new T_LMS_DURATION();
        duration.bid = ViewerConstants.ViewerSettings.getBasePath();
        duration.total_duration = totalStopwatch.getElapsedSeconds();
        duration.audio_duration = audioStopwatch.getElapsedSeconds();
        duration.video_duration = videoStopwatch.getElapsedSeconds();

        if (duration.total_duration < duration.audio_duration + duration.video_duration) {
            duration.total_duration = duration.audio_duration + duration.video_duration;
        }

        if (contextRef.get() != null) {
            StudyDurationDb.getInstance(contextRef.get()).saveDuration(duration);
        }
    }

    private boolean isMediaStopped() {
        return audioStopwatch.isStopped() && videoStopwatch.isStopped();
    }

    /**
     * Stopwatches are paused first so running time is added before saving, then reset so the next
     * session starts from zero.
     */
    public void stopTracking() {
        pauseAll();
        saveDuration();
        resetStopwatches();
        BusProvider.unregister(this);
    }

    public void resumeTracking() {
        onUserActive();
        BusProvider.register(this);
    }

    public void resetStopwatches() {
        totalStopwatch.reset();
        audioStopwatch.reset();
        videoStopwatch.reset();
    }

    /**
     * The idle countdown restarts only when neither audio nor video is running, and the total
     * stopwatch is started only if stopped, since starting a running one moves its start point and
     * drops time not yet added.
     */
    public void updateTimers() {
        if (isMediaStopped()) {
            idleTimer.reset();
            idleTimer.start();
        }
        if (totalStopwatch.isStopped()) {
            totalStopwatch.start();
        }
    }

    /**
     * Starting audio cancels the idle countdown; audio inactivity restarts it.
     */
    public void onAudioActive() {
        audioStopwatch.start();
        idleTimer.reset();
    }

    public void onUserActive() {
        idleTimer.start();
        totalStopwatch.start();
    }

    public void onVideoActive() {
        videoStopwatch.start();
        idleTimer.reset();
    }

    /**
     * Restarts the idle countdown unless it is already running, so it runs again after the media
     * that cancelled it stops.
     */
    public void onAudioInactive() {
        audioStopwatch.stop();
        if (idleTimer.isStopped()) {
            idleTimer.start();
        }
    }

    public void pauseAll() {
        idleTimer.reset();
        totalStopwatch.stop();
        audioStopwatch.stop();
        videoStopwatch.stop();
    }

    public void onVideoInactive() {
        videoStopwatch.stop();
        if (idleTimer.isStopped()) {
            idleTimer.start();
        }
    }

    @Subscribe
    public void onAudioClosed(BaseLayer.AudioClosedEvent audioClosedEvent) {
        onAudioInactive();
    }

    @Subscribe
    public void onAudioFinished(BaseLayer.AudioFinishedEvent audioFinishedEvent) {
        onAudioInactive();
    }

    @Subscribe
    public void onAudioPaused(BaseLayer.AudioPausedEvent audioPausedEvent) {
        onAudioInactive();
    }

    @Subscribe
    public void onAudioPlayed(BaseLayer.AudioPlayedEvent audioPlayedEvent) {
        onAudioActive();
    }

    @Subscribe
    public void onAudioResumed(BaseLayer.AudioResumedEvent audioResumedEvent) {
        onAudioActive();
    }

    @Subscribe
    public void onAudioStopped(BaseLayer.AudioStoppedEvent audioStoppedEvent) {
        onAudioInactive();
    }

    /**
     * On idle timeout the totals are saved and reset and the toolbar hidden; the total stopwatch
     * stays stopped until onUserActive or updateTimers starts it again, while the bus registration
     * remains.
     */
    @Subscribe
    public void onFinishedPendingTimer(BaseLayer.FinishedPendingTimerEvent finishedPendingTimerEvent) {
        pauseAll();
        saveDuration();
        resetStopwatches();
        BusProvider.post(new ToolbarEvents.ToolbarVisibilityEvent(false));
    }

    @Subscribe
    public void onVideoClosed(BaseLayer.VideoClosedEvent videoClosedEvent) {
        onVideoInactive();
    }

    @Subscribe
    public void onVideoFinished(BaseLayer.VideoFinishedEvent videoFinishedEvent) {
        onVideoInactive();
    }

    @Subscribe
    public void onVideoPaused(BaseLayer.VideoPausedEvent videoPausedEvent) {
        onVideoInactive();
    }

    @Subscribe
    public void onVideoResumed(BaseLayer.VideoResumedEvent videoResumedEvent) {
        onVideoActive();
    }

    @Subscribe
    public void onVideoStarted(BaseLayer.VideoStartedEvent videoStartedEvent) {
        onVideoActive();
    }

}
