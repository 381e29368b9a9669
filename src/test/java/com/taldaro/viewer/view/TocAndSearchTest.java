package com.taldaro.viewer.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.taldaro.database.NoteEntry;
import com.taldaro.database.NoteStore;
import com.taldaro.testing.App;
import com.taldaro.testing.AppTestRunner;
import com.taldaro.testing.Shelf;
import com.taldaro.testing.Pages;
import com.taldaro.viewer.BookActivity;
import com.taldaro.viewer.R;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Finding a place in the book: its table of contents, a search of its text and of the learner's notes. */
@RunWith(AppTestRunner.class)
public class TocAndSearchTest {

    @Test
    public void theContentsListTheBookAndATapGoesToTheEntry() {
        BookActivity book = Pages.openSampleBook();
        book.findViewById(R.id.toc_button).performClick();
        assertEquals(View.VISIBLE, book.findViewById(R.id.toc_view).getVisibility());
        ListView list = book.findViewById(R.id.toc_list);
        assertEquals(7, list.getAdapter().getCount());
        View entry = list.getAdapter().getView(3, null, list);
        assertEquals("Quiz Time", ((TextView) entry.findViewById(R.id.toc_title)).getText().toString());
        assertEquals("p.4", ((TextView) entry.findViewById(R.id.toc_page)).getText().toString());

        list.performItemClick(entry, 3, list.getAdapter().getItemId(3));
        App.idleFor(1000);
        assertEquals("4", Pages.label(book));
    }

    @Test
    public void aSearchFindsTheBookTextAndTheNotesAndATapGoesThere() {
        BookActivity book = Pages.openSampleBook();
        NoteEntry note = new NoteEntry();
        note.bid = "1001";
        note.noteId = 1;
        note.page = 1;
        note.noteType = 1;
        note.noteText = "Sam saw a black cat";
        NoteStore.getInstance(book).insertNote(note);

        book.findViewById(R.id.search_button).performClick();
        assertEquals(View.VISIBLE, book.findViewById(R.id.search_view).getVisibility());
        ((EditText) book.findViewById(R.id.search_input)).setText("cat");
        ListView results = book.findViewById(R.id.search_result_list);
        assertEquals(2, results.getAdapter().getCount());
        assertEquals("p.4 - l says meow? A cat or a kitten...", text(results, 0));
        assertEquals("p.5 - the crossword: cat, cow and su...", text(results, 1));

        book.findViewById(R.id.search_type_all).performClick();
        assertEquals(3, results.getAdapter().getCount());
        book.findViewById(R.id.search_type_note).performClick();
        assertEquals(1, results.getAdapter().getCount());
        results.performItemClick(null, 0, 0);
        App.idleFor(1000);
        assertEquals("2", Pages.label(book));

        book.findViewById(R.id.search_type_text).performClick();
        results.performItemClick(null, 1, 1);
        App.idleFor(1000);
        assertEquals("5", Pages.label(book));
    }

    private static String text(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }
}
