package com.taldaro.viewer.view.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.taldaro.testing.App;
import com.taldaro.testing.AppTestRunner;
import com.taldaro.testing.BookLinks;
import com.taldaro.testing.Speaker;
import com.taldaro.testing.Touches;
import com.taldaro.viewer.BookActivity;
import com.taldaro.viewer.R;
import com.taldaro.viewer.player.AudioPlayer.PlayerState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** An audio link of a page plays in the audio panel, which the learner then drives. */
@RunWith(AppTestRunner.class)
@Config(shadows = Speaker.class)
public class AudioPanelTest {
    private static AudioFragment audio() {
        return AudioFragment.getInstance();
    }

    /** Opens the book, taps page 1's first audio link (p1_read, 1 s) and opens the panel from its tab. */
    private static ActivityController<BookActivity> playFirstAudio() {
        ActivityController<BookActivity> controller = BookLinks.open(1);
        BookLinks.link(controller.get(), 1, "audio", 0).performClick();
        App.idleFor(200);
        Touches.tap(controller.get().findViewById(R.id.menu_audio_toggle), 5, 5);
        App.idle();
        return controller;
    }

    private static void play(long millis) {
        long until = SystemClock.uptimeMillis() + millis;
        App.waitWithClock(millis + " ms of play", () -> SystemClock.uptimeMillis() >= until);
    }

    private static int icon(BookActivity book, int id) {
        return shadowOf(book.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void playsPausesSeeksPlaysToTheEndAndStops() {
        BookActivity book = playFirstAudio().get();
        assertEquals(View.VISIBLE, book.findViewById(R.id.menu_audio_player).getVisibility());
        assertTrue(audio().getPath(), audio().getPath().endsWith("/1001/resource/p1_read.apf"));
        App.waitWithClock("the audio to play", () -> audio().getPosition() > 100);
        assertEquals(R.drawable.ic_audio_pause, icon(book, R.id.audio_play));

        book.findViewById(R.id.audio_play).performClick();
        assertEquals(PlayerState.PAUSE, audio().getPlayerState());
        assertEquals(R.drawable.ic_audio_play, icon(book, R.id.audio_play));
        play(300);
        long pausedAt = audio().getPosition();
        play(300);
        assertEquals(pausedAt, audio().getPosition());

        SeekBar seekBar = book.findViewById(R.id.audio_seek_bar);
        Touches.drag(seekBar, seekBar.getWidth() * .1f, seekBar.getHeight() / 2f, seekBar.getWidth() * .7f, seekBar.getHeight() / 2f, 5);
        // A drag plays on from where it lets go.
        App.waitWithClock("the seek", () -> audio().getPosition() >= 600);
        assertEquals(PlayerState.PLAYING, audio().getPlayerState());
        App.waitWithClock("the end", () -> audio().getPlayerState() == PlayerState.STOP);
        assertEquals(1000, seekBar.getProgress());
        assertEquals(R.drawable.ic_audio_play, icon(book, R.id.audio_play));

        book.findViewById(R.id.audio_play).performClick();
        App.waitWithClock("the audio to play again", () -> audio().getPosition() > 100);
        book.findViewById(R.id.audio_stop).performClick();
        assertEquals(PlayerState.STOP, audio().getPlayerState());
        assertEquals(0, audio().getPosition());
    }

    @Test
    public void slowsDownResetsTheSpeedAndLoopsBetweenTwoMarks() {
        BookActivity book = playFirstAudio().get();
        TextView speed = book.findViewById(R.id.audio_speed);
        for (int i = 0; i < 6; i++) {
            book.findViewById(R.id.audio_slower).performClick();
        }
        assertEquals("0.5x", speed.getText().toString());
        assertEquals(0.5f, audio().getPlaySpeed(), 0.001f);
        speed.performClick();
        assertEquals("1.0x", speed.getText().toString());
        assertEquals(1f, audio().getPlaySpeed(), 0.001f);

        View loop = book.findViewById(R.id.audio_loop_button);
        App.waitWithClock("the loop start", () -> audio().getPosition() >= 100);
        loop.performClick();
        assertEquals(View.VISIBLE, book.findViewById(R.id.audio_loop_start_marker).getVisibility());
        App.waitWithClock("the loop end", () -> audio().getPosition() >= 400);
        loop.performClick();
        long end = audio().getPosition();
        assertEquals(View.VISIBLE, book.findViewById(R.id.audio_loop_end_marker).getVisibility());
        assertEquals(R.drawable.btn_audio_loop_on, icon(book, R.id.audio_loop_button));
        boolean[] passedEnd = {false};
        App.waitWithClock("a jump back from the loop end", () -> {
            assertEquals(PlayerState.PLAYING, audio().getPlayerState());
            passedEnd[0] |= audio().getPosition() >= end;
            return passedEnd[0] && audio().getPosition() < end;
        });

        loop.performClick();
        assertEquals(View.GONE, book.findViewById(R.id.audio_loop_start_marker).getVisibility());
        App.waitWithClock("the end", () -> audio().getPlayerState() == PlayerState.STOP);
    }

    /**
     * Rebuilding the screen (a rotation) pauses the audio with the viewer; the retained player keeps
     * its place and speed, the panel's tab comes back and the panel plays on from there.
     */
    @Test
    public void keepsItsPlaceAndSpeedThroughARotation() {
        ActivityController<BookActivity> controller = playFirstAudio();
        controller.get().findViewById(R.id.audio_slower).performClick();
        App.waitWithClock("the audio to play", () -> audio().getPosition() >= 200);

        RuntimeEnvironment.setQualifiers("+land");
        controller.recreate();
        App.idle();
        BookActivity book = controller.get();
        assertEquals(PlayerState.PAUSE, audio().getPlayerState());
        long pausedAt = audio().getPosition();
        assertTrue(pausedAt >= 200);
        assertEquals(View.VISIBLE, book.findViewById(R.id.menu_audio_toggle).getVisibility());
        Touches.tap(book.findViewById(R.id.menu_audio_toggle), 5, 5);
        App.idle();
        assertEquals(View.VISIBLE, book.findViewById(R.id.menu_audio_player).getVisibility());
        assertEquals("0.9x", ((TextView) book.findViewById(R.id.audio_speed)).getText().toString());
        assertEquals(pausedAt, ((SeekBar) book.findViewById(R.id.audio_seek_bar)).getProgress(), 100);

        book.findViewById(R.id.audio_play).performClick();
        App.waitWithClock("the end", () -> audio().getPlayerState() == PlayerState.STOP);
        play(300);
        assertEquals(PlayerState.STOP, audio().getPlayerState());
        assertEquals(R.drawable.ic_audio_play, icon(book, R.id.audio_play));
    }
}
