package com.taldaro.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.taldaro.testing.App;
import com.taldaro.testing.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

/** The notes table: a note belongs to one page of one book, and the note search reads colour notes' text. */
@RunWith(AppTestRunner.class)
public class NoteRowsTest {

    @Test
    public void aNoteIsFoundAndRemovedOnItsOwnPageOnly() {
        NoteStore store = NoteStore.getInstance(App.context());
        store.insertNote(row("1001", 0, 1, 4, null));
        store.insertNote(row("1001", 5, 1, 4, null));

        assertTrue(store.hasNote("1001", 5, 1));
        assertFalse(store.hasNote("1001", 3, 1));
        assertFalse(store.hasNote("1002", 0, 1));
        store.removeNote("1001", 5, 1);
        assertNull(store.getNote("1001", 5, 1));
        assertEquals(0, store.getNote("1001", 0, 1).page);
    }

    @Test
    public void theNoteSearchFindsColourNotesByTheirText() {
        NoteStore store = NoteStore.getInstance(App.context());
        store.insertNote(row("1001", 2, 100, 1, "Cat food"));
        store.insertNote(row("1001", 0, 101, 1, "a black cat"));
        store.insertNote(row("1001", 1, 102, 2, null));
        store.insertNote(row("1002", 0, 103, 1, "cat"));
        store.insertNote(row("1001", 3, 104, 1, "dog"));

        List<PageNote> found = store.getNotePages("1001", "cat", 1);
        assertEquals(2, found.size());
        assertEquals(0, found.get(0).page);
        assertEquals("a black cat", found.get(0).noteText);
        assertEquals(2, found.get(1).page);
    }

    /** A row as the note views write it (NoteStore.insertNote). */
    private static NoteEntry row(String bid, int page, long id, int type, String text) {
        NoteEntry note = new NoteEntry();
        note.bid = bid;
        note.page = page;
        note.noteId = id;
        note.answerRecordId = type == 4 ? id : 0;
        note.noteType = type;
        note.noteText = text;
        return note;
    }
}
