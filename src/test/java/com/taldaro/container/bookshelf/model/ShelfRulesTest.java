package com.taldaro.container.bookshelf.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.taldaro.container.bookshelf.action.BookshelfActionController.BookshelfMode;
import com.taldaro.container.bookshelf.action.BookshelfActionController.EditItemAction;
import com.taldaro.container.data.Book;
import com.taldaro.eplis.R;
import com.taldaro.testing.App;
import com.taldaro.testing.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import app.bookshelf.args.BookshelfArgs;
import app.bookshelf.callback.BookshelfCallbacks;

/** The rules the shelf rests on: its sort orders and how many books a selection mode takes. */
@RunWith(AppTestRunner.class)
public class ShelfRulesTest {

    @Test
    public void sortByNameLastReadOrSeries() {
        BookshelfModel shelf = new SampleBookModel();
        shelf.setBooks(new ArrayList<>(List.of(
                book("c", "beta", 300, "3", "10"),
                book("a", "Alpha", 100, "3", "9"),
                book("b", "gamma", 200, "1", "2"))));

        assertEquals("a c b", bids(shelf.sortBy(1)));
        assertEquals("c b a", bids(shelf.sortBy(2)));
        // Series, then the book within it, as numbers: "9" before "10".
        assertEquals("b a c", bids(shelf.sortBy(3)));
    }

    @Test
    public void aSelectionTakesTenBooksToDownloadAndSixtyOtherwise() {
        BookshelfManager manager = new BookshelfManager(App.context());
        List<Book> books = new ArrayList<>();
        for (int i = 0; i < 61; i++) books.add(book("b" + i, "Book " + i, 0, "1", String.valueOf(i)));
        manager.getShelf().setBooks(books);
        Outcome outcome = new Outcome();

        manager.setMode(BookshelfMode.DOWNLOAD_SELECT);
        for (int i = 0; i < 11; i++) manager.toggleSelect(BookshelfMode.DOWNLOAD_SELECT, "b" + i, outcome);
        assertEquals(10, manager.getSelectedBooks().size());
        assertEquals(App.context().getString(R.string.exceed_concurrent_download_count), outcome.error);
        assertFalse(manager.getShelf().getBook(10).isSelected);

        // A book refused at the limit is chosen by a later tap once there is room.
        manager.toggleSelect(BookshelfMode.DOWNLOAD_SELECT, "b0", outcome);
        manager.toggleSelect(BookshelfMode.DOWNLOAD_SELECT, "b10", outcome);
        assertTrue(manager.getShelf().getBook(10).isSelected);
        manager.toggleSelect(BookshelfMode.DOWNLOAD_SELECT, "b10", outcome);
        manager.toggleSelect(BookshelfMode.DOWNLOAD_SELECT, "b0", outcome);

        // Tapping a chosen book again lets it go; the last one going ends the choice.
        for (int i = 0; i < 10; i++) manager.toggleSelect(BookshelfMode.DOWNLOAD_SELECT, "b" + i, outcome);
        assertEquals(0, manager.getSelectedBooks().size());
        assertEquals(1, outcome.completed);

        manager.setMode(BookshelfMode.BOOKSHELF);
        manager.setPendingAction(EditItemAction.MOVE);
        outcome.error = null;
        for (int i = 0; i < 60; i++) manager.toggleSelect(BookshelfMode.ACTION_SELECT, "b" + i, outcome);
        assertNull(outcome.error);
        manager.toggleSelect(BookshelfMode.ACTION_SELECT, "b60", outcome);
        assertEquals(60, manager.getSelectedBooks().size());
        assertEquals(App.context().getString(R.string.exceed_concurrent_bookshelf_move_count), outcome.error);
        manager.stop();
    }

    private static final class Outcome implements BookshelfCallbacks.ProgressCallback {
        String error;
        int completed;

        @Override
        public void onProgress(int position, BookshelfArgs.BoolFlag flag) {
        }

        @Override
        public void onComplete() {
            completed++;
        }

        @Override
        public void onError(String message) {
            error = message;
        }
    }

    private static Book book(String bid, String name, long lastRead, String series, String order) {
        Book book = new Book();
        book.bid = bid;
        book.goodsnm = name;
        book.latest_time = lastRead;
        book.series_sort = series;
        book.book_sort = order;
        return book;
    }

    private static String bids(BookshelfModel shelf) {
        return shelf.getBooks().stream().map(book -> book.bid).collect(Collectors.joining(" "));
    }
}
