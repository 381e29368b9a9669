package com.taldaro.viewer.view.flyin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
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
import com.taldaro.viewer.util.ResourceLoader;
import com.taldaro.viewer.video.VideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowVideoView;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/** A video link opens the video fly-in over the page; its full screen button opens the video screen. */
@RunWith(AppTestRunner.class)
public class VideoFlyInTest {
    /** The mark a protected video file starts with (its own header is kept aside). */
    private static final byte[] PROTECTED = {0, 3, 1, 3, 4, 0, 8, 2, 8, 8};

    private static byte[] head(String path) throws IOException {
        byte[] head = new byte[10];
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            file.readFully(head);
        }
        return head;
    }

    private static byte[] originalHead() throws IOException {
        return Arrays.copyOf(Files.readAllBytes(Paths.get("stubs/server/data/books/1001/resource/p2_clip.mp4")), 10);
    }

    /** Page 2's first video link (p2_clip, 2 s, English and Korean subtitles), once the player has loaded it. */
    public static VideoView openVideo(BookActivity book) {
        BookLinks.link(book, 2, "video", 0).performClick();
        App.idleFor(500);
        VideoView video = book.findViewById(R.id.flyin_video_panel).findViewById(R.id.video_view);
        // What the device's player answers once it has read the file.
        ShadowVideoView player = shadowOf(video);
        player.setDuration(2000);
        player.getOnPreparedListener().onPrepared(new MediaPlayer());
        App.idle();
        return video;
    }

    /** Picks a language in the popup the subtitle button opens. */
    public static void chooseSubtitles(View button, int language) {
        button.performClick();
        PopupWindow popup = shadowOf(App.context() instanceof android.app.Application ? (android.app.Application) App.context() : null).getLatestPopupWindow();
        popup.getContentView().findViewById(language).performClick();
        App.idle();
    }

    @Test
    public void playsPausesSeeksSkipsAndShowsSubtitlesOfAProtectedVideo() throws IOException {
        BookActivity book = BookLinks.open(2).get();
        String file = ResourceLoader.resourcePath + "p2_clip.vpf";
        assertArrayEquals(PROTECTED, head(file));
        VideoView video = openVideo(book);
        View panel = book.findViewById(R.id.flyin_video_panel);
        assertEquals(file, shadowOf(video).getVideoPath());
        assertArrayEquals(originalHead(), head(file));
        assertTrue(video.isPlaying());

        TextView subtitle = panel.findViewById(R.id.video_subtitle_text);
        TextView language = panel.findViewById(R.id.video_subtitle_button);
        assertEquals(" - ", language.getText().toString());
        chooseSubtitles(language, R.id.subtitle_english);
        assertEquals("ENG", language.getText().toString());
        SeekBar seekBar = panel.findViewById(R.id.video_seekbar);
        Touches.drag(seekBar, seekBar.getWidth() * .2f, seekBar.getHeight() / 2f, seekBar.getWidth() * .8f, seekBar.getHeight() / 2f, 5);
        assertTrue(video.getCurrentPosition() >= 1000);
        assertEquals("Hello, teacher!", subtitle.getText().toString());
        assertEquals(View.VISIBLE, subtitle.getVisibility());

        panel.findViewById(R.id.video_rewind).performClick();
        assertEquals(0, video.getCurrentPosition());
        assertEquals("Sam walks to school.", subtitle.getText().toString());
        chooseSubtitles(language, R.id.subtitle_korean);
        App.idleFor(100);
        assertEquals("샘이 학교에 걸어가요.", subtitle.getText().toString());

        panel.findViewById(R.id.video_play).performClick();
        assertFalse(video.isPlaying());
        panel.findViewById(R.id.video_play).performClick();
        assertTrue(video.isPlaying());

        panel.findViewById(R.id.video_close).performClick();
        App.idleFor(500);
        assertNull(book.findViewById(R.id.flyin_video_panel));
        assertArrayEquals(PROTECTED, head(file));
    }

    @Test
    public void fullScreenOpensTheVideoScreenWhichReturnsToTheSamePlace() {
        BookActivity book = BookLinks.open(2).get();
        VideoView video = openVideo(book);
        View panel = book.findViewById(R.id.flyin_video_panel);
        chooseSubtitles(panel.findViewById(R.id.video_subtitle_button), R.id.subtitle_english);
        SeekBar seekBar = panel.findViewById(R.id.video_seekbar);
        Touches.drag(seekBar, seekBar.getWidth() * .2f, seekBar.getHeight() / 2f, seekBar.getWidth() * .8f, seekBar.getHeight() / 2f, 5);
        panel.findViewById(R.id.video_play).performClick();
        int position = video.getCurrentPosition();

        panel.findViewById(R.id.video_fullscreen).performClick();
        Intent intent = shadowOf(book).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        VideoActivity screen = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        VideoView full = screen.findViewById(R.id.video_view);
        assertEquals(shadowOf(video).getVideoPath(), shadowOf(full).getVideoPath());
        shadowOf(full).setDuration(2000);
        shadowOf(full).getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals(position, full.getCurrentPosition());
        assertFalse(full.isPlaying());
        assertEquals("ENG", ((TextView) screen.findViewById(R.id.video_subtitle_button)).getText().toString());
        assertEquals("Hello, teacher!", ((TextView) screen.findViewById(R.id.video_subtitle_text)).getText().toString());

        screen.findViewById(R.id.video_play).performClick();
        SeekBar fullSeekBar = screen.findViewById(R.id.video_seekbar);
        Touches.drag(fullSeekBar, fullSeekBar.getWidth() * .5f, fullSeekBar.getHeight() / 2f, fullSeekBar.getWidth() * .3f, fullSeekBar.getHeight() / 2f, 5);
        int there = full.getCurrentPosition();
        assertTrue(there > 0 && there < position);
        screen.findViewById(R.id.video_close).performClick();
        App.idle();
        assertTrue(screen.isFinishing());
        assertEquals(there, video.getCurrentPosition());
        assertTrue(video.isPlaying());
    }
}
