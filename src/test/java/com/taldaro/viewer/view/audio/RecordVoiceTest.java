package com.taldaro.viewer.view.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.taldaro.testing.App;
import com.taldaro.testing.AppTestRunner;
import com.taldaro.testing.BookLinks;
import com.taldaro.testing.Touches;
import com.taldaro.viewer.BookActivity;
import com.taldaro.viewer.R;
import com.taldaro.viewer.util.FilePaths;
import com.taldaro.viewer.view.PlayButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** In the audio panel the learner records their own voice for the audio they opened and plays it back. */
@RunWith(AppTestRunner.class)
public class RecordVoiceTest {
    private static final String[] MICROPHONE = {Manifest.permission.RECORD_AUDIO};

    /** Opens the book, taps the second audio link of page 1 (p1_word) and opens the recorder of the panel. */
    private static BookActivity openRecorder() {
        BookActivity book = BookLinks.open(1).get();
        BookLinks.link(book, 1, "audio", 1).performClick();
        App.idleFor(200);
        Touches.tap(book.findViewById(R.id.menu_audio_toggle), 5, 5);
        book.findViewById(R.id.record_expand).performClick();
        App.idleFor(400);
        assertEquals(View.VISIBLE, book.findViewById(R.id.record_controls).getVisibility());
        return book;
    }

    /** The app asks for the microphone (request 5000); the learner answers. */
    private static void answerMicrophone(BookActivity book, int answer) {
        ShadowActivity.PermissionsRequest request = shadowOf(book).getLastRequestedPermission();
        assertEquals(5000, request.requestCode);
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        if (answer == PackageManager.PERMISSION_GRANTED) {
            shadowOf(book.getApplication()).grantPermissions(MICROPHONE);
        }
        book.onRequestPermissionsResult(5000, MICROPHONE, new int[]{answer});
        App.idle();
    }

    @Test
    public void refusingTheMicrophoneGivesItsMessage() {
        BookActivity book = openRecorder();
        book.findViewById(R.id.record_button).performClick();
        answerMicrophone(book, PackageManager.PERMISSION_DENIED);
        assertEquals(book.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, book.findViewById(R.id.record_recording).getVisibility());
    }

    @Test
    public void recordsTheVoiceAndPlaysItBack() throws IOException {
        BookActivity book = openRecorder();
        book.findViewById(R.id.record_button).performClick();
        answerMicrophone(book, PackageManager.PERMISSION_GRANTED);
        assertEquals(View.VISIBLE, book.findViewById(R.id.record_recording).getVisibility());
        App.idleFor(1500);
        assertEquals("00:01", ((TextView) book.findViewById(R.id.record_time)).getText().toString());

        // What the microphone gave: Robolectric's MediaRecorder writes no file, the device's does.
        Path voice = Paths.get(FilePaths.namedRecordingPath("p1_word"));
        Files.write(voice, new byte[4000]);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.toString()), new ShadowMediaPlayer.MediaInfo(1500, 0));
        book.findViewById(R.id.audio_stop_recording).performClick();
        App.idle();
        book.findViewById(R.id.record_reset).performClick();
        App.idleFor(400);

        PlayButton play = book.findViewById(R.id.record_play);
        assertEquals(View.VISIBLE, play.getVisibility());
        assertTrue(play.isEnabled());
        assertEquals("00:01", ((TextView) book.findViewById(R.id.record_remaining)).getText().toString());
        play.performClick();
        assertEquals(PlayButton.STATE_PLAY, play.getState());
        App.idleFor(700);
        assertTrue(((SeekBar) book.findViewById(R.id.record_seekbar)).getProgress() > 300);
        App.idleFor(1000);
        assertEquals(PlayButton.STATE_PAUSE, play.getState());
        assertEquals(1000, ((SeekBar) book.findViewById(R.id.record_seekbar)).getProgress());
    }
}
