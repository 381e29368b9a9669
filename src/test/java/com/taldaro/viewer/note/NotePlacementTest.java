package com.taldaro.viewer.note;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.taldaro.AppResources;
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

/** Where notes are: dragged on their page, back in place when the page shows again, found by search. */
@RunWith(AppTestRunner.class)
public class NotePlacementTest {

    @Test
    public void aDraggedNoteComesBackWhereItWasLeft() {
        BookActivity book = Pages.openSampleBook();
        ColorNoteView note = writeNote(book, "Sam saw a black cat");
        float x = note.getX();
        float y = note.getY();
        int stored = NoteStore.getInstance(book).getNotes("1001", 0).get(0).posY;
        float[] grab = Pages.at(note, 10, 10);
        Touches.drag(book, grab[0], grab[1], grab[0] - 60, grab[1] + 90, 10);
        App.idleFor(500);
        assertEquals(x - 60, note.getX(), 1);
        assertEquals(y + 90, note.getY(), 1);
        App.waitFor("the new place stored",
                () -> NoteStore.getInstance(book).getNotes("1001", 0).get(0).posY != stored);

        Pages.jump(book, 4);
        Pages.jump(book, 1);
        ColorNoteView back = Pages.child(layer(book), ColorNoteView.class);
        assertEquals(x - 60, back.getX(), 1);
        assertEquals(y + 90, back.getY(), 1);
    }

    @Test
    public void theNoteSearchFindsTheNotesPage() {
        BookActivity book = Pages.openSampleBook();
        Pages.jump(book, 2);
        writeNote(book, "Sam saw a black cat");
        Pages.jump(book, 1);

        book.findViewById(R.id.search_button).performClick();
        book.findViewById(R.id.search_type_note).performClick();
        ((EditText) book.findViewById(R.id.search_input)).setText("black");
        ListView results = book.findViewById(R.id.search_result_list);
        assertEquals(1, results.getAdapter().getCount());
        assertEquals("p.2 - Sam saw a black cat",
                ((TextView) results.getAdapter().getView(0, null, results)).getText().toString());
        results.performItemClick(null, 0, 0);
        App.idleFor(1000);
        assertEquals("2", Pages.label(book));
    }

    /** A new note on the shown page, written and closed with Done. */
    private static ColorNoteView writeNote(BookActivity book, String text) {
        NoteLayer layer = ColorNoteTest.newNote(book);
        ColorNoteView note = Pages.child(layer, ColorNoteView.class);
        ((EditText) note.findViewById(R.id.text_note_edit)).setText(text);
        note.findViewById(R.id.text_note_done).performClick();
        App.idleFor(500);
        return note;
    }

    private static NoteLayer layer(BookActivity book) {
        return Pages.shown(book).findViewById(AppResources.IdRes.SINGLE_NOTE);
    }
}
