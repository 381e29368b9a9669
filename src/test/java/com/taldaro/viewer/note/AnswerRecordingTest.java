package com.taldaro.viewer.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.taldaro.AppResources;
import com.taldaro.database.NoteEntry;
import com.taldaro.database.NoteStore;
import com.taldaro.testing.App;
import com.taldaro.testing.AppTestRunner;
import com.taldaro.testing.Microphone;
import com.taldaro.testing.Pages;
import com.taldaro.viewer.BookActivity;
import com.taldaro.viewer.R;
import com.taldaro.viewer.layer.NoteLayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

/** An answer recorded from a record button of the book's page (pages 1 and 6 of the sample book). */
@RunWith(AppTestRunner.class)
public class AnswerRecordingTest {

    @Test
    public void aRecordButtonRecordsTheAnswerShowsItHasOneAndDeletesIt() {
        BookActivity book = Pages.openSampleBook();
        Microphone microphone = Microphone.listen(3000);
        shadowOf(book.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertFalse(button(book).isActivated());
        record(book);
        assertTrue(button(book).isActivated());
        List<NoteEntry> rows = NoteStore.getInstance(book).getNotes("1001", 0);
        assertEquals(1, rows.size());
        assertEquals(MemoNoteView.TYPE_MEMO, rows.get(0).noteType);
        assertEquals(microphone.lastFile, rows.get(0).recordPath);

        Pages.jump(book, 4);
        Pages.jump(book, 1);
        assertTrue(button(book).isActivated());
        button(book).performClick();
        App.idleFor(500);
        MemoNoteView memo = Pages.child(layer(book), MemoNoteView.class);
        assertEquals(View.VISIBLE, memo.findViewById(R.id.audio_player_panel).getVisibility());
        memo.findViewById(R.id.record_note_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idleFor(500);
        assertFalse(button(book).isActivated());
        assertNull(Pages.child(layer(book), MemoNoteView.class));
        assertEquals(0, NoteStore.getInstance(book).getNotes("1001", 0).size());
        assertFalse(new File(microphone.lastFile).exists());
    }

    /** Pages 1 and 6 both have a record button of Index 1: each page keeps its own answer. */
    @Test
    public void answersOfTheSameIndexOnTwoPagesAreKeptApart() {
        BookActivity book = Pages.openSampleBook();
        Microphone.listen(3000);
        shadowOf(book.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        record(book);
        Pages.jump(book, 6);
        assertFalse(button(book).isActivated());
        record(book);

        Pages.jump(book, 1);
        Pages.jump(book, 6);
        assertTrue(button(book).isActivated());
        button(book).performClick();
        App.idleFor(500);
        Pages.child(layer(book), MemoNoteView.class).findViewById(R.id.record_note_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idleFor(500);

        Pages.jump(book, 1);
        assertTrue(button(book).isActivated());
        assertEquals(1, NoteStore.getInstance(book).getNotes("1001", 0).size());
        assertEquals(0, NoteStore.getInstance(book).getNotes("1001", 5).size());
    }

    /** Taps the page's record button, records, stops and closes the answer's panel. */
    private static void record(BookActivity book) {
        button(book).performClick();
        App.idleFor(500);
        MemoNoteView memo = Pages.child(layer(book), MemoNoteView.class);
        memo.findViewById(R.id.record_button).performClick();
        App.idleFor(1000);
        memo.findViewById(R.id.record_button).performClick();
        App.idle();
        memo.findViewById(R.id.record_note_expand).performClick();
        App.idleFor(500);
    }

    private static AnswerRecordView button(BookActivity book) {
        return Pages.child(layer(book), AnswerRecordView.class);
    }

    private static NoteLayer layer(BookActivity book) {
        return Pages.shown(book).findViewById(AppResources.IdRes.SINGLE_NOTE);
    }
}
