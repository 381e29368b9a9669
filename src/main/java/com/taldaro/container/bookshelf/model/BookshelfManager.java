/*
 * Holds the bookshelf screen's state (shelf type, series, sort and view modes, selection mode and
 * the selected books) and drives one BookshelfModel chosen by shelf type. The constructor restores
 * the saved settings and registers with the event bus, and stop cancels any running load and
 * unregisters. loadShelf shows cached books, load refreshes them from the network when connected,
 * and search either queries the server or filters the current list offline. The update and toggle
 * methods find a book by id in the current model and hand its position to the caller's callback so
 * that row can be redrawn.
 */
package com.taldaro.container.bookshelf.model;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.taldaro.container.bookshelf.action.BookshelfActionController.BookshelfMode;
import com.taldaro.container.bookshelf.action.BookshelfActionController.EditItemAction;
import com.taldaro.container.bookshelf.helper.BookshelfPreferences;
import com.taldaro.container.bookshelf.helper.ClassCodeGate;
import com.taldaro.container.data.Book;
import com.taldaro.container.rest.request.content.SearchBooks;
import com.taldaro.database.BookDao;
import com.taldaro.database.DownloadEntry;
import com.taldaro.eplis.R;

import java.util.ArrayList;
import java.util.List;

import app.bookshelf.callback.BookshelfCallbacks.BookListCallback;
import app.bookshelf.callback.BookshelfCallbacks.DoneCallback;
import app.bookshelf.callback.BookshelfCallbacks.ProgressCallback;
import app.bookshelf.callback.BookshelfCallbacks.ShelfCallback;
import app.bookshelf.callback.BookshelfCallbacks.ShelfItemCallback;
import app.bookshelf.callback.BookshelfCallbacks.ShelfItemTextCallback;
import app.bookshelf.callback.BookshelfCallbacks.SyncFailureCallback;
import app.bookshelf.callback.BookshelfCallbacks.SyncItemCallback;
import app.core.BusProvider;
import app.core.ModelHolders.RecordHolders.CountedLabel;
import app.core.ModelHolders.RecordHolders.TimedLabel;
import app.bookshelf.args.BookshelfArgs.BoolFlag;
import app.facade.BookRepository;
import network.NetworkInfo;

/**
 * 북셸프 ui 로직 관리
 */
public class BookshelfManager {

    private final Context context;
    private BookshelfMode mode;
    private int sortMode;
    private int viewMode;
    /**
     * Edit action chosen before selecting; it only decides which limit message exceedMessage
     * returns.
     */
    private EditItemAction pendingAction;
    private String shelfType;
    private String seriesCode;
    private String seriesName;
    private BookshelfModel shelf;

    /**
     * Books picked in the select modes, in the order chosen; toggleSelect keeps it in step with
     * each book's isSelected flag.
     */
    private final ArrayList<Book> selectedBooks = new ArrayList<>();

    public BookshelfManager(@NonNull Context context) {
        this.context = context;

        viewMode = BookshelfPreferences.getViewType(context);
        sortMode = BookshelfPreferences.getSortOption(context);
        shelfType = BookshelfPreferences.getType(context);
        seriesCode = BookshelfPreferences.getTitle(context);
        seriesName = BookshelfPreferences.getSeries(context);
        // The model matches the saved shelf type but holds no books until loadShelf or load fills
        // it.
        shelf = createShelf(shelfType);
        mode = BookshelfMode.BOOKSHELF;

        // Paired with the unregister in stop.
        BusProvider.register(this);
    }

    /**
     * Saves only books whose bid is not stored yet, so search results never overwrite existing
     * entries.
     */
    private void insertMissingBooks(List<Book> books) {
        if (books != null && books.size() > 0) {
            for (Book b : books) {
                BookDao bookDao = BookDao.getInstance(context);
                if (!bookDao.hasBook(b.bid)) {
                    bookDao.saveBook(b);
                }
            }
        }
    }

    /**
     * Matching ignores case, so "ALL" also gives the all-books model; any unrecognised type falls
     * back to the sample model. The type must not be null.
     */
    private static BookshelfModel createShelf(String type) {
        if (type.equalsIgnoreCase("all")) {
            return new AllShelfModel();
        }

        if (type.equalsIgnoreCase("order")) {
            return new OrderShelfModel();
        }

        if (type.equalsIgnoreCase("sample")) {
            return new SampleBookModel();
        }

        if (type.equalsIgnoreCase("download")) {
            return new DownloadShelfModel();
        }

        if (type.equalsIgnoreCase("my_shelf")) {
            return new MyShelfModel();
        }

        return new SampleBookModel();
    }

    /**
     * MOVE and REMOVE have their own limit messages; any other pending action, including none,
     * gets the continue-reading one.
     */
    private String exceedMessage() {
        if (pendingAction == EditItemAction.MOVE) {
            return context.getString(R.string.exceed_concurrent_bookshelf_move_count);
        }

        if (pendingAction == EditItemAction.REMOVE) {
            return context.getString(R.string.exceed_concurrent_bookshelf_delete_count);
        }

        return context.getString(R.string.exceed_concurrent_continue_read_count);
    }

    private boolean hasShelfBooks() {
        // Requires a series code as well as books, so a shelf with books but no series code still
        // counts as empty for loadShelf.
        return !TextUtils.isEmpty(seriesCode) && shelf != null && shelf.size() > 0;
    }

    public void setPendingAction(EditItemAction action) {
        pendingAction = action;
    }

    public void updateShelf(@NonNull String shelfType, @NonNull String seriesCode, @NonNull String seriesName) {

        // A new model is made only when the type really changes, ignoring case, and the old
        // model's running request is stopped first. Changing only the series keeps the current
        // model and its books.
        if (!this.shelfType.equalsIgnoreCase(shelfType)) {
            shelf.cancelLoad();
            shelf = createShelf(shelfType);
        }

        this.shelfType = shelfType;
        this.seriesCode = seriesCode;
        this.seriesName = seriesName;
    }

    /**
     * Only records the type; the model itself is replaced when loadShelf runs.
     */
    public void setShelfType(@NonNull String shelfType) {
        this.shelfType = shelfType;
    }

    public void setSortMode(int sortMode) {
        this.sortMode = sortMode;

        if (shelf != null) {
            // sortBy ignores values other than 1, 2 and 3, leaving the order unchanged.
            shelf.sortBy(sortMode);
        }
    }

    public void setSeriesCode(String s) {
        seriesCode = s;
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }

    public void sortShelf(@NonNull DoneCallback callback) {
        // The callback runs only when there are books to sort; an empty shelf gets no reply.
        if (!shelf.isEmpty()) {
            shelf.sortBy(sortMode);
            callback.onDone();
        }
    }

    public void updateDownloaded(@NonNull TimedLabel info, @NonNull SyncFailureCallback callback) {
        // Ids not on the current shelf are ignored and no callback runs.
        int index = indexOfBook(info.label);
        if (index >= 0) {
            Book book = getBook(index);
            if (book != null) {
                // The timestamp is stored on the book before the index is reported, so the redraw
                // already sees it.
                book.downloaded = info.timestamp;
                callback.onFailure(index, info);
            }
        }
    }

    public void updateStatus(@NonNull CountedLabel info, @NonNull SyncItemCallback callback) {
        int index = indexOfBook(info.key);
        if (index >= 0) {
            Book book = getBook(index);
            if (book != null) {
                // The count carried by the event becomes the book's status.
                book.status = info.count;
                callback.onItem(index, info);
            }
        }
    }

    public void updateLmsData(@NonNull String bookId) {
        int index = indexOfBook(bookId);
        if (index >= 0) {
            Book book = getBook(index);
            if (book != null) {
                book.setLMSData(context);
            }
        }
    }

    public void setMode(BookshelfMode mode) {
        // The model clears every book's selection flag when the mode goes back to BOOKSHELF;
        // selectedBooks is left for clearSelection.
        this.mode = mode;
        shelf.setMode(mode);
    }

    public void refreshLatestTime(@NonNull String bookId) {
        int index = indexOfBook(bookId);
        if (index >= 0) {
            Book book = getBook(index);
            if (book != null) {
                // Re-reads the stored entry to take its last-read time.
                book.item = BookRepository.getBook(context, book.bid);
                book.latest_time = book.item.lastRead;

                // Sort mode 2 is the latest-read order in BookshelfModel.sortBy, and a book just
                // read has the newest time, so moving it to the front keeps that order without a
                // full re-sort.
                if (sortMode == 2) {
                    shelf.moveToTop(index);
                }
            }
        }
    }

    public void toggleSelect(BookshelfMode mode, @NonNull String bookId, @NonNull ProgressCallback callback) {
        int index = indexOfBook(bookId);
        if (index >= 0) {
            Book book = getBook(index);
            if (book != null) {

                // The flag is flipped first, which is why both cap branches set it back to false.
                book.isSelected = !book.isSelected;
                if (book.isSelected || !selectedBooks.contains(book)) {

                    // Download selection is capped at 10 books and action selection at 60; at the
                    // cap an error is reported instead of adding, and the book stays unselected.
                    if (mode == BookshelfMode.DOWNLOAD_SELECT && selectedBooks.size() >= 10) {
                        book.isSelected = false;
                        callback.onError(context.getString(R.string.exceed_concurrent_download_count));

                    } else if (mode == BookshelfMode.ACTION_SELECT && selectedBooks.size() >= 60) {
                        book.isSelected = false;
                        callback.onError(exceedMessage());

                    } else {
                        selectedBooks.add(book);
                        callback.onProgress(index, new BoolFlag(book.isSelected));
                    }
                } else {
                    selectedBooks.remove(book);
                    callback.onProgress(index, new BoolFlag(book.isSelected));
                }

                // Fires after any toggle that leaves nothing selected, such as deselecting the
                // only selected book.
                if (selectedBooks.size() == 0) {
                    callback.onComplete();
                }
            }
        }
    }

    public void removeBook(@NonNull String bookId) {
        // The book stays in the list; the model only calls BookStatusLoader.attachAll on the
        // entries with this id.
        shelf.cleanBook(context, bookId);
    }

    public void clearSelection() {
        selectedBooks.clear();
    }

    public void refreshDownloadStates(@NonNull List<DownloadEntry> downloads, @NonNull final SyncItemCallback callback) {
        // Every shelf book is compared with every download, ignoring case in the ids, and each
        // match is reported with the fixed count 7; a book listed twice in downloads is reported
        // twice.
        for (Book book : shelf.getBooks()) {
            for (DownloadEntry item : downloads) {
                if (book.bid != null && item.bid != null && book.bid.equalsIgnoreCase(item.bid)) {

                    int index = indexOfBook(book.bid);
                    if (index >= 0 && getBook(index) != null) {
                        callback.onItem(index, new CountedLabel(book.bid, 7));
                    }
                }
            }
        }
    }

    public void stop() {
        // Undoes the constructor's bus registration and stops any running request of the current
        // model.
        shelf.cancelLoad();
        BusProvider.unregister(this);
    }

    public void saveSelectedBooks() {
        if (!selectedBooks.isEmpty()) {
            // The selection is handed on only when at least one book is selected.
            ClassCodeGate.checkClassCodeForBooks(context, selectedBooks);
        }
    }

    public Book getBook(int index) {
        // Gives null for positions past the end of the current list.
        return shelf.getBook(index);
    }

    public BookshelfModel getShelf() {
        return shelf;
    }

    public BookshelfMode getMode() {
        return mode;
    }

    public int indexOfBook(String bookId) {

        // -1 when there is no model or no book has exactly this id.
        return shelf != null
                ? shelf.indexOfBid(bookId)
                : -1;
    }

    /**
     * The field itself is returned, so a caller's changes alter the selection.
     */
    public ArrayList<Book> getSelectedBooks() {
        return selectedBooks;
    }

    public String getShelfType() {
        return shelfType;
    }

    public int getSortMode() {
        return sortMode;
    }

    public String getSeriesCode() {
        return seriesCode;
    }

    public int getViewMode() {
        return viewMode;
    }

    public boolean isShelfEmpty() {
        // Unlike hasShelfBooks, the series code plays no part here.
        return shelf.getBooks() == null || shelf.getBooks().size() == 0;
    }

    public void updateDownloadState(String bookid) {
        shelf.updateDownload(context, bookid);
    }

    public void load(@NonNull final ShelfCallback callback) {
        if (NetworkInfo.isConnected(context)) {
            // onComplete is signalled before the request starts, not when it finishes.
            callback.onComplete();

            shelf.load(context, seriesCode, seriesName, new BookListCallback() {
                @Override
                public void onLoaded(@NonNull String id, @NonNull List<Book> books) {
                    // Only a result whose id equals the current series code, ignoring case, is
                    // applied; a reply for a series the user has since switched away from is
                    // dropped.
                    if (seriesCode.equalsIgnoreCase(id)) {
                        shelf.setBooks(books);
                        callback.onItem(shelf);
                    }
                }

                @Override
                public void onError(@NonNull String message) {
                    callback.onError(message);
                }
            });
        } else if (isShelfEmpty()) {
            // Offline with books already on the shelf, no callback fires and the shown books stay.
            callback.onError(context.getString(R.string.network_required_featured));
        }
    }

    public void loadShelf(@NonNull final ShelfItemTextCallback callback) {
        // A fresh model is made on every call, so the previous model's books are discarded.
        shelf = createShelf(shelfType);
        // The series code goes in as the id and the series name as the model's third argument.
        shelf.loadCached(context, seriesCode, seriesName);
        // setBooks also points allBooks at this list, so the offline name filter searches these
        // cached books.
        shelf.setBooks(shelf.books);

        if (hasShelfBooks()) {
            callback.onItem(shelf);
        } else {
            callback.onItemText(shelf, context.getString(R.string.network_required_featured));
        }
    }

    public void search(@NonNull final String query, @NonNull final ShelfItemCallback callback) {

        if (NetworkInfo.isConnected(context)) {
            // onCancel is signalled before the request starts.
            callback.onCancel();

            SearchBooks requester =
                    new SearchBooks(context, query, new SearchBooks.OnSearchListener() {

                        @Override
                        public void onFailed() {
                            callback.onFailed();
                        }

                        @Override
                        public void onSuccess(List<Book> books) {
                            // The results replace both lists, so a later offline search filters
                            // within these results.
                            shelf.setBooks(books);
                            // Download and progress data are merged into the visible list only;
                            // allBooks keeps the results without them.
                            shelf.applyFilters(context);
                            callback.onSuccess(shelf);
                            // Missing books are stored after the callback, so the screen updates
                            // first.
                            insertMissingBooks(books);
                        }
                    });

            requester.execute();
        } else {
            // Offline, the query filters the last full list by name instead.
            shelf.filterByName(query);

            callback.onSuccess(shelf);
        }
    }
}
