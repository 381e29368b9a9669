/*
 * Base for the bookshelf lists: it holds the visible books and a full list that name filtering
 * works from, and it exposes the visible list as a Collection of books. Subclasses supply the
 * network load, the cached load and cancellation. The shared methods merge download and progress
 * data, filter by name, sort, find books by id and update single entries. After setBooks both
 * fields refer to the same list; filterByName then gives books its own filtered list while
 * allBooks keeps the full one.
 */
package com.taldaro.container.bookshelf.model;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.taldaro.container.bookshelf.action.BookshelfActionController.BookshelfMode;
import com.taldaro.container.bookshelf.helper.BookListMerger;
import com.taldaro.container.bookshelf.helper.BookStatusLoader;
import com.taldaro.container.data.Book;
import com.taldaro.database.DownloadEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import app.bookshelf.callback.BookshelfCallbacks.BookListCallback;
import app.facade.BookRepository;

public abstract class BookshelfModel implements Collection<Book> {

    /**
     * List the screen shows and every Collection method acts on; filtering and merging can replace
     * it with a new list.
     */
    public List<Book> books;
    /**
     * Unfiltered list that filterByName searches; filtering and merging leave it unchanged.
     */
    public List<Book> allBooks;

    /**
     * Both lists start empty so the Collection methods work before any load.
     */
    public BookshelfModel() {
        if (books == null) {
            books = new ArrayList<>();
        }

        if (allBooks == null) {
            allBooks = new ArrayList<>();
        }
    }

    public abstract void cancelLoad();

    public abstract void load(@NonNull Context context, @NonNull String id, @NonNull final String seriesCode, @NonNull final BookListCallback callback);

    public abstract void loadCached(@NonNull Context context, @NonNull String id, @NonNull final String seriesCode);

    @Override
    public boolean add(Book object) {
        return books.add(object);
    }

    @Override
    public boolean addAll(@NonNull Collection<? extends Book> collection) {
        return books.addAll(collection);
    }

    @Override
    public void clear() {
        books.clear();
    }

    @Override
    public boolean contains(Object object) {
        return books.contains(object);
    }

    @Override
    public boolean containsAll(@NonNull Collection<?> collection) {
        return books.containsAll(collection);
    }

    /**
     * The merged list is both stored in books and returned; allBooks is not touched.
     */
    public List<Book> applyFilters(@NonNull Context context) {
        if (books != null) {
            books = BookListMerger.attachDownloads(context, books);
            books = BookListMerger.attachProgress(context, books);
        }

        return books;
    }

    public void cleanBook(@NonNull Context context, String bid) {
        if (books != null) {
            // Every entry with this id is handled, not only the first.
            for (Book item : books) {
                if (item.bid.equals(bid)) {
                    BookStatusLoader.attachAll(context, item);
                }
            }
        }
    }

    /**
     * Does nothing while the full list is empty; a query that matched nothing does not stop the next.
     */
    public void filterByName(@NonNull String query) {
        if (allBooks != null && allBooks.size() != 0) {
            ArrayList<Book> filteredList = new ArrayList<>();
            // Query and names are both lower-cased, so "AB" matches "The abc". An empty query
            // keeps every book that has a name, and a book with no name never matches.
            query = query.toLowerCase();

            // search the unfiltered list
            for (Book book : allBooks) {
                if (book.goodsnm != null && book.goodsnm.toLowerCase().contains(query)) {
                    filteredList.add(book);
                }
            }

            // Only books changes; allBooks still holds the full list for the next query.
            books = filteredList;
        }
    }

    @Override
    public boolean isEmpty() {
        return books == null || books.isEmpty();
    }

    @NonNull
    @Override
    public Iterator<Book> iterator() {
        return books.iterator();
    }

    @Override
    public boolean remove(Object object) {
        return books.remove(object);
    }

    @Override
    public boolean removeAll(@NonNull Collection<?> collection) {
        return books.removeAll(collection);
    }

    @Override
    public boolean retainAll(@NonNull Collection<?> collection) {
        return books.retainAll(collection);
    }

    @Override
    public int size() {
        return books.size();
    }

    @NonNull
    @Override
    public Object[] toArray() {
        return books.toArray();
    }

    @NonNull
    @Override
    public <T> T[] toArray(@NonNull T[] array) {
        return books.toArray(array);
    }

    public Book getBook(int index) {
        // Past the end gives null; the index must not be negative, since get would throw.
        return books != null && books.size() > index ? books.get(index) : null;
    }

    public List<Book> getBooks() {
        return books;
    }

    public int indexOfBid(String bid) {
        if (books != null) {
            int size = books.size();
            for (int i = 0; i < size; i++) {
                // Ids are compared exactly, so case matters; a null id never matches and the first
                // match wins.
                if (bid != null && bid.equals(books.get(i).bid)) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * 다운로드 상태 업데이트
     *
     * @param bid 업데이트할 북
     */
    public void updateDownload(@NonNull Context context, @Nullable String bid) {
        // Nothing changes when no stored entry exists for this id.
        DownloadEntry bookItem = BookRepository.getBook(context, bid);
        if (bookItem == null || bid == null || books == null) {
            return;
        }

        for (Book book : books) {
            // Every entry with this id gets the stored download data.
            if (bid.equals(book.bid)) {
                book.setDownload(bookItem);
            }
        }
    }

    public void moveToTop(int position) {
        // The position must be valid. For [a, b, c, d] and position 3 the list becomes [d, a, b,
        // c].
        books.add(0, books.remove(position));
    }

    public void setBooks(List<Book> books) {
        if (this.books == null) {
            this.books = new ArrayList<>();
        }

        if (allBooks == null) {
            allBooks = new ArrayList<>();
        }

        // Both fields end up on the same list, so a later sort or moveToTop reorders allBooks too.
        this.books = books;
        this.allBooks = books;
    }

    public void setMode(BookshelfMode mode) {
        if (books != null) {
            for (Book book : books) {
                book.mode = mode;
                if (mode == BookshelfMode.BOOKSHELF) {
                    // Going back to the plain shelf clears each visible book's selection flag.
                    book.isSelected = false;
                }
            }
        }
    }

    public BookshelfModel sortBy(int mode) {
        // 1 sorts by name, 2 by latest read and 3 by series; any other value leaves the order
        // unchanged. Returns this for chaining.
        switch (mode) {
            case 1:
                sortByName();
                break;
            case 2:
                sortByLatest();
                break;
            case 3:
                sortBySeries();
                break;
        }

        return this;
    }

    private void sortByLatest() {
        if (books != null) {
            Collections.sort(books, (b1, b2) -> compareLatest(b1, b2));
        }
    }

    private void sortByName() {
        if (books != null) {
            Collections.sort(books, BookshelfModel::compareName);
        }
    }

    private void sortBySeries() {
        if (books != null) {
            Collections.sort(books, (b1, b2) -> compareSeries(b1, b2));
        }
    }

    private static int compareLatest(@NonNull Book lhs, @NonNull Book rhs) {
        if (lhs.latest_time != rhs.latest_time) {
            // Newest first: a book with time 200 comes before one with 100. Equal times keep their
            // order because Collections.sort is stable.
            return lhs.latest_time < rhs.latest_time ? 1 : -1;
        } else {
            return 0;
        }
    }

    private static int compareName(@NonNull Book lhs, @NonNull Book rhs) {
        if (lhs.goodsnm != null && rhs.goodsnm != null) {
            // Case is ignored, and a book with no name sorts after one that has a name.
            return lhs.goodsnm.compareToIgnoreCase(rhs.goodsnm);
        } else {
            return lhs.goodsnm == rhs.goodsnm ? 0 : (lhs.goodsnm == null ? 1 : -1);
        }
    }

    private static int compareSeries(@NonNull Book lhs, @NonNull Book rhs) {
        // If any sort key is missing or empty, the two books are ordered by name, with case
        // mattering.
        if (lhs.series_sort == null || rhs.series_sort == null || lhs.book_sort == null || rhs.book_sort == null || lhs.series_sort.length() == 0 || rhs.series_sort.length() == 0 || lhs.book_sort.length() == 0 || rhs.book_sort.length() == 0) {
            return lhs.goodsnm.compareTo(rhs.goodsnm);
        }
        // Keys are compared as numbers, so "9" comes before "10", and they must parse as long or
        // parseLong throws. Series order decides first, and book order breaks ties.
        if (Long.parseLong(lhs.series_sort) == Long.parseLong(rhs.series_sort)) {
            return Long.compare(Long.parseLong(lhs.book_sort), Long.parseLong(rhs.book_sort));
        } else {
            return Long.parseLong(lhs.series_sort) >= Long.parseLong(rhs.series_sort) ? 1 : -1;
        }
    }
}
