package com.taldaro.viewer.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Layout;
import android.view.View;
import android.widget.EditText;

import com.taldaro.AppResources;
import com.taldaro.database.NoteEntry;
import com.taldaro.database.NoteStore;
import com.taldaro.testing.App;
import com.taldaro.testing.AppTestRunner;
import com.taldaro.testing.Pages;
import com.taldaro.testing.Touches;
import com.taldaro.viewer.BookActivity;
import com.taldaro.viewer.R;
import com.taldaro.viewer.layer.NoteLayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** A colour (sticky) note on a page: added from the note button, written, coloured, kept, deleted. */
@RunWith(AppTestRunner.class)
public class ColorNoteTest {

    @Test
    public void aNoteClosedByATapOnThePageKeepsItsTextAndColourAndItsLinkOpens() {
        BookActivity book = Pages.openSampleBook();
        NoteLayer layer = newNote(book);
        ColorNoteView note = Pages.child(layer, ColorNoteView.class);
        ((EditText) note.findViewById(R.id.text_note_edit)).setText("Read www.example.com/reading");
        note.findViewById(R.id.color_pink).performClick();
        float[] page = Pages.at(layer, 10, 10);
        Touches.tap(book, page[0], page[1]);
        App.idleFor(500);

        assertNull(note.findViewById(R.id.text_note_edit));
        List<NoteEntry> rows = NoteStore.getInstance(book).getNotes("1001", 0);
        assertEquals(1, rows.size());
        assertEquals("Read www.example.com/reading", rows.get(0).noteText);
        assertEquals(ColorNoteView.COLOR_PINK, rows.get(0).noteColor);

        note.performClick();
        App.idleFor(500);
        EditText text = note.findViewById(R.id.text_note_edit);
        assertEquals("Read www.example.com/reading", text.getText().toString());
        assertTrue(note.findViewById(R.id.color_pink).isSelected());

        Layout lines = text.getLayout();
        int link = text.getText().toString().indexOf("example");
        int line = lines.getLineForOffset(link);
        Touches.tap(text, lines.getPrimaryHorizontal(link) + text.getTotalPaddingLeft(),
                (lines.getLineTop(line) + lines.getLineBottom(line)) / 2f + text.getTotalPaddingTop());
        App.idle();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getListView().performItemClick(null, 0, 0);
        Intent opened = shadowOf(book).getNextStartedActivity();
        if (Intent.ACTION_CHOOSER.equals(opened.getAction())) {
            opened = opened.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://www.example.com/reading", opened.getDataString());
    }

    @Test
    public void deletingANoteAsksFirstAndAnEmptyNoteGoesAway() {
        BookActivity book = Pages.openSampleBook();
        NoteLayer layer = newNote(book);
        ColorNoteView note = Pages.child(layer, ColorNoteView.class);
        ((EditText) note.findViewById(R.id.text_note_edit)).setText("Sam");
        note.findViewById(R.id.text_note_done).performClick();
        App.idleFor(500);
        assertEquals(1, NoteStore.getInstance(book).getNotes("1001", 0).size());

        note.performClick();
        App.idleFor(500);
        note.findViewById(R.id.text_note_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(1, NoteStore.getInstance(book).getNotes("1001", 0).size());
        note.findViewById(R.id.text_note_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idleFor(500);
        assertEquals(0, NoteStore.getInstance(book).getNotes("1001", 0).size());
        assertNull(Pages.child(layer, ColorNoteView.class));

        newNote(book);
        Pages.child(layer, ColorNoteView.class).findViewById(R.id.text_note_done).performClick();
        App.idleFor(500);
        assertNull(Pages.child(layer, ColorNoteView.class));
        assertEquals(0, NoteStore.getInstance(book).getNotes("1001", 0).size());
    }

    @Test
    public void onASpreadTheNoteGoesOnThePagePicked() {
        RuntimeEnvironment.setQualifiers("+land");
        BookActivity book = Pages.openSampleBook();
        book.findViewById(R.id.next_page).performClick();
        App.idleFor(1000);
        book.findViewById(R.id.function_menu).findViewById(R.id.note_button).performClick();
        App.idle();
        book.findViewById(R.id.note_view).findViewById(R.id.note_button).performClick();
        App.idleFor(500);
        View picker = book.findViewById(R.id.note_page_select_view);
        assertEquals(View.VISIBLE, picker.getVisibility());

        book.findViewById(R.id.option_two_button).performClick();
        App.idleFor(500);
        assertEquals(View.GONE, picker.getVisibility());
        View spread = Pages.shown(book);
        NoteLayer left = spread.findViewById(AppResources.IdRes.LEFT_NOTE);
        NoteLayer right = spread.findViewById(AppResources.IdRes.RIGHT_NOTE);
        assertNull(Pages.child(left, ColorNoteView.class));
        assertEquals(right.getPageNumber(), Pages.child(right, ColorNoteView.class).getPageNumber());
        assertEquals(left.getPageNumber() + 1, right.getPageNumber());
    }

    /** Opens the toolbar's note panel, taps its note button and returns the shown page's note layer. */
    static NoteLayer newNote(BookActivity book) {
        book.findViewById(R.id.function_menu).findViewById(R.id.note_button).performClick();
        App.idle();
        book.findViewById(R.id.note_view).findViewById(R.id.note_button).performClick();
        App.idleFor(500);
        return Pages.shown(book).findViewById(AppResources.IdRes.SINGLE_NOTE);
    }
}
