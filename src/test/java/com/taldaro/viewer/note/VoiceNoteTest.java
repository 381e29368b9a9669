package com.taldaro.viewer.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.taldaro.AppResources;
import com.taldaro.database.NoteEntry;
import com.taldaro.database.NoteStore;
import com.taldaro.testing.App;
import com.taldaro.testing.AppTestRunner;
import com.taldaro.testing.Microphone;
import com.taldaro.testing.Pages;
import com.taldaro.testing.Touches;
import com.taldaro.viewer.BookActivity;
import com.taldaro.viewer.R;
import com.taldaro.viewer.layer.NoteLayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** A voice note on a page: the microphone permission first, then record, stop, play back, delete. */
@RunWith(AppTestRunner.class)
public class VoiceNoteTest {

    @Test
    public void refusingTheMicrophoneGivesItsMessageAndAddsNoNote() {
        BookActivity book = Pages.openSampleBook();
        tapVoiceNote(book);
        ShadowActivity.PermissionsRequest asked = shadowOf(book).getLastRequestedPermission();
        assertEquals(5000, asked.requestCode);
        assertEquals(Manifest.permission.RECORD_AUDIO, asked.requestedPermissions[0]);

        book.onRequestPermissionsResult(5000, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        App.idleFor(500);
        assertEquals("Recording needs the microphone permission.", ShadowToast.getTextOfLatestToast());
        assertNull(Pages.child(layer(book), VoiceNoteView.class));
    }

    @Test
    public void aVoiceNoteRecordsPlaysBackWithTheSeekBarAndIsDeleted() {
        BookActivity book = Pages.openSampleBook();
        Microphone microphone = Microphone.listen(5000);
        MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
        tapVoiceNote(book);
        shadowOf(book.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        book.onRequestPermissionsResult(5000, new String[] {Manifest.permission.RECORD_AUDIO},
                new int[] {PackageManager.PERMISSION_GRANTED});
        App.idleFor(500);
        VoiceNoteView note = Pages.child(layer(book), VoiceNoteView.class);

        note.findViewById(R.id.record_button).performClick();
        App.idleFor(1500);
        assertEquals("00:01", ((TextView) note.findViewById(R.id.record_time_text)).getText().toString());
        note.findViewById(R.id.record_button).performClick();
        App.idle();
        assertEquals(View.VISIBLE, note.findViewById(R.id.audio_player_panel).getVisibility());
        assertEquals("00:05", ((TextView) note.findViewById(R.id.audio_duration_text)).getText().toString());

        note.findViewById(R.id.audio_play_button).performClick();
        App.idleFor(200);
        assertTrue(player[0].isPlaying());
        SeekBar seekBar = note.findViewById(R.id.audio_seek_bar);
        Touches.tap(seekBar, seekBar.getWidth() / 2f, seekBar.getHeight() / 2f);
        App.idle();
        int position = player[0].getCurrentPosition();
        assertTrue("position " + position, position > 2000 && position < 3000);

        note.findViewById(R.id.record_note_expand).performClick();
        App.idleFor(500);
        List<NoteEntry> rows = NoteStore.getInstance(book).getNotes("1001", 0);
        assertEquals(1, rows.size());
        assertEquals(2, rows.get(0).noteType);
        assertEquals(microphone.lastFile, rows.get(0).recordPath);

        note.performClick();
        App.idleFor(500);
        note.findViewById(R.id.record_note_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idleFor(500);
        assertNull(Pages.child(layer(book), VoiceNoteView.class));
        assertEquals(0, NoteStore.getInstance(book).getNotes("1001", 0).size());
        assertFalse(new File(microphone.lastFile).exists());
    }

    private static void tapVoiceNote(BookActivity book) {
        book.findViewById(R.id.function_menu).findViewById(R.id.note_button).performClick();
        App.idle();
        book.findViewById(R.id.note_view).findViewById(R.id.voice_note_button).performClick();
        App.idle();
    }

    private static NoteLayer layer(BookActivity book) {
        return Pages.shown(book).findViewById(AppResources.IdRes.SINGLE_NOTE);
    }
}
