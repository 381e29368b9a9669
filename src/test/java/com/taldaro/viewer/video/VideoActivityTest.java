package com.taldaro.viewer.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.taldaro.testing.App;
import com.taldaro.testing.AppTestRunner;
import com.taldaro.testing.BookLinks;
import com.taldaro.testing.Touches;
import com.taldaro.viewer.BookActivity;
import com.taldaro.viewer.R;
import com.taldaro.viewer.view.flyin.VideoFlyInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The full-screen video screen, opened from the video fly-in of page 2. */
@RunWith(AppTestRunner.class)
public class VideoActivityTest {

    /** Opens page 2's video (playing) and its full screen, whose player then loads the file. */
    private static VideoActivity openFullScreen(BookActivity book) {
        VideoFlyInTest.openVideo(book);
        book.findViewById(R.id.flyin_video_panel).findViewById(R.id.video_fullscreen).performClick();
        VideoActivity screen = Robolectric.buildActivity(VideoActivity.class, shadowOf(book).getNextStartedActivity()).setup().get();
        VideoView video = screen.findViewById(R.id.video_view);
        shadowOf(video).setDuration(2000);
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        return screen;
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void playsPausesSeeksSkipsChangesSubtitlesAndKeepsItsPlacePerVideo() {
        BookActivity book = BookLinks.open(2).get();
        VideoActivity screen = openFullScreen(book);
        View root = screen.getWindow().getDecorView();
        VideoView video = screen.findViewById(R.id.video_view);
        assertTrue(video.isPlaying());
        screen.findViewById(R.id.video_play).performClick();
        assertFalse(video.isPlaying());
        screen.findViewById(R.id.video_play).performClick();
        assertTrue(video.isPlaying());

        SeekBar seekBar = screen.findViewById(R.id.video_seekbar);
        Touches.drag(seekBar, seekBar.getWidth() * .2f, seekBar.getHeight() / 2f, seekBar.getWidth() * .8f, seekBar.getHeight() / 2f, 5);
        int position = video.getCurrentPosition();
        assertTrue(position > 1000);
        assertEquals("00:01", text(root, R.id.video_current_time));
        screen.findViewById(R.id.video_rewind).performClick();
        assertEquals(0, video.getCurrentPosition());
        // A clip no longer than the skip goes 2.4 s before its end, but not before the start of this 2 s one.
        screen.findViewById(R.id.video_forward).performClick();
        assertEquals(0, video.getCurrentPosition());

        screen.findViewById(R.id.video_rewind).performClick();
        TextView language = screen.findViewById(R.id.video_subtitle_button);
        VideoFlyInTest.chooseSubtitles(language, R.id.subtitle_english);
        App.idleFor(100);
        assertEquals("ENG", language.getText().toString());
        assertEquals("Sam walks to school.", text(root, R.id.video_subtitle_text));
        VideoFlyInTest.chooseSubtitles(language, R.id.subtitle_korean);
        App.idleFor(100);
        assertEquals("KOR", language.getText().toString());
        assertEquals("샘이 학교에 걸어가요.", text(root, R.id.video_subtitle_text));
        VideoFlyInTest.chooseSubtitles(language, R.id.subtitle_off);
        App.idleFor(100);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.video_subtitle_text).getVisibility());

        Touches.drag(seekBar, seekBar.getWidth() * .1f, seekBar.getHeight() / 2f, seekBar.getWidth() * .6f, seekBar.getHeight() / 2f, 5);
        screen.findViewById(R.id.video_play).performClick();
        int kept = video.getCurrentPosition();
        screen.findViewById(R.id.video_back).performClick();
        App.idleFor(500);
        assertTrue(screen.isFinishing());

        // The page's other link to the same video opens it where it was left.
        BookLinks.link(book, 2, "video", 1).performClick();
        App.idleFor(500);
        VideoView again = book.findViewById(R.id.flyin_video_panel).findViewById(R.id.video_view);
        assertEquals(kept, again.getCurrentPosition());
    }

    /** The lock popup the screen shows. */
    private static View lock() {
        PopupWindow popup = shadowOf((Application) App.context()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    /** Types a code into the lock's digits and confirms it. */
    private static void enter(String code) {
        int[] digits = {R.id.password_digit1, R.id.password_digit2, R.id.password_digit3, R.id.password_digit4};
        for (int i = 0; i < digits.length; i++) {
            ((EditText) lock().findViewById(digits[i])).setText(i < code.length() ? code.substring(i, i + 1) : "");
        }
        lock().findViewById(R.id.password_confirm).performClick();
        App.idle();
    }

    private static String title() {
        return ((TextView) lock().findViewById(R.id.password_title)).getText().toString();
    }

    @Test
    public void theSubtitleLockIsSetEnteredChangedAndReset() {
        BookActivity book = BookLinks.open(2).get();
        VideoActivity screen = openFullScreen(book);
        TextView language = screen.findViewById(R.id.video_subtitle_button);

        screen.findViewById(R.id.video_menu).performClick();
        assertEquals(screen.getString(R.string.password_settings_title), title());
        lock().findViewById(R.id.password_subtitle_english).performClick();
        lock().findViewById(R.id.password_apply).performClick();
        assertEquals(screen.getString(R.string.password_new_title), title());
        enter("12");
        assertEquals(screen.getString(R.string.password_too_short), ShadowToast.getTextOfLatestToast());
        enter("1234");
        assertEquals(screen.getString(R.string.password_confirm_title), title());
        enter("4321");
        assertEquals(screen.getString(R.string.password_mismatch), ShadowToast.getTextOfLatestToast());
        assertEquals(screen.getString(R.string.password_new_title), title());
        enter("1234");
        enter("1234");
        assertEquals(screen.getString(R.string.password_saved), ShadowToast.getTextOfLatestToast());
        assertEquals("ENG", language.getText().toString());

        // Locked: the subtitle button asks for the password instead of offering the languages.
        language.performClick();
        assertEquals(screen.getString(R.string.password_enter_title), title());
        enter("9999");
        assertEquals(screen.getString(R.string.password_mismatch), ShadowToast.getTextOfLatestToast());
        enter("1234");
        assertEquals(View.VISIBLE, lock().findViewById(R.id.password_setup_panel).getVisibility());
        lock().findViewById(R.id.password_close).performClick();

        language.performClick();
        lock().findViewById(R.id.password_change).performClick();
        assertEquals("1", ((TextView) lock().findViewById(R.id.password_digit1)).getText().toString());
        enter("1234");
        assertEquals(View.VISIBLE, lock().findViewById(R.id.password_setup_panel).getVisibility());
        lock().findViewById(R.id.password_close).performClick();

        language.performClick();
        lock().findViewById(R.id.password_reset).performClick();
        assertEquals(screen.getString(R.string.password_current_title), title());
        enter("1234");
        assertEquals(screen.getString(R.string.password_change_new_title), title());
        enter("5678");
        assertEquals(screen.getString(R.string.password_change_confirm_title), title());
        enter("5678");
        assertEquals(screen.getString(R.string.password_saved), ShadowToast.getTextOfLatestToast());
        assertEquals("5678", PasswordStore.getPassword(screen));

        language.performClick();
        enter("5678");
        lock().findViewById(R.id.password_unused).performClick();
        lock().findViewById(R.id.password_apply).performClick();
        assertEquals(screen.getString(R.string.password_cleared), ShadowToast.getTextOfLatestToast());
        assertFalse(PasswordStore.hasPassword(screen));
    }
}
