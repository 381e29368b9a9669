/*
 * Connects the bookshelf screen, held in the view field, to BookshelfManager and CategoryModel,
 * reacting both to calls from the screen and to events on the Otto bus. bindPresenter has to run
 * first, since it creates the models and helpers and registers on the bus; showLoading undoes this
 * by stopping the model, nulling model, categoryModel and view, and unregistering. Many async
 * callbacks return early when view is null because they can finish after that teardown.
 * pendingSeriesId carries a series chosen from the web through to the next shelf load, and a
 * viewer-close event triggers a delayed opening of the next queued continue-reading book.
 */
package com.taldaro.container.bookshelf.presenter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import events.ReadingEvents;

import app.bookshelf.args.BookshelfArgs;
import app.bookshelf.args.SimpleArgs;
import app.bookshelf.callback.BookshelfCallbacks;
import app.bookshelf.view.BookshelfContract;
import app.core.BusProvider;
import app.core.ModelHolders;
import app.facade.BookRepository;
import app.facade.ThumbnailUtil;

import com.taldaro.container.auth.login.LoginPrefs;
import com.taldaro.container.bookshelf.action.BookshelfActionController;
import com.taldaro.container.bookshelf.helper.BookshelfPreferences;
import com.taldaro.container.bookshelf.helper.ClassCodeGate;
import com.taldaro.container.bookshelf.helper.LmsProgressSyncer;
import com.taldaro.container.bookshelf.helper.UsableBookSyncManager;
import com.taldaro.container.bookshelf.holder.BookshelfViewHolder;
import com.taldaro.container.bookshelf.model.BookshelfManager;
import com.taldaro.container.bookshelf.model.BookshelfModel;
import com.taldaro.container.category.model.CategoryModel;
import com.taldaro.container.data.Book;
import com.taldaro.container.data.CategoryItem;
import com.taldaro.container.lib.BookOpener;
import com.taldaro.container.lib.BookRemovalTask;
import com.taldaro.container.popup.BookshelfEditPopup;
import com.taldaro.container.rest.dto.AuthDTO;
import com.taldaro.container.rest.request.user.UserLogout;
import com.taldaro.database.DownloadEntry;
import com.taldaro.database.StudyCompleteDb;
import com.taldaro.database.StudyDurationDb;
import com.taldaro.eplis.R;
import com.taldaro.viewer.ContinueReading;

import com.squareup.otto.Subscribe;

import account.AccountManager;

import network.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

public class BookshelfPresenter implements BookshelfContract.BookshelfView {
    private BookshelfContract.BookshelfPresenter view;

    private Context context;
    private BookshelfManager model;
    private CategoryModel categoryModel;
    private BookshelfActionController actionHandler;
    private ContinueReading continueReading;

    private UsableBookSyncManager shelfHelper;
    private LmsProgressSyncer lmsHelper;

    /**
     * Set by onChangeSeriesFromWeb; the next successful load in clearSelection shows this book's
     * status and then resets the field to "", so it is handled once.
     */
    private String pendingSeriesId;

    /**
     * Used as the per-row callback for refreshDownloadStates in showBooks.
     */
    private void updateDownloadStatusAt(int position, ModelHolders.RecordHolders.CountedLabel countedLabel){
        view.showBookMenu(position, countedLabel);
    }

    /**
     * The new Handler posts to the calling thread's looper; after a 1000 ms delay it opens the
     * next queued book, but only while continue-reading is switched on.
     */
    private void scheduleRefreshAfterViewerClose() {
        if (ContinueReading.isContinueReading(context)) {
            new Handler().postDelayed(() -> refreshAfterViewerClose(), 1000);
        }
    }

    /**
     * Used as the per-row callback for updateDownloaded in onDownloadProgressUpdated.
     */
    private void updateDownloadProgressAt(int position, ModelHolders.RecordHolders.TimedLabel timedLabel){
        view.showCategoryDialog(position, timedLabel);
    }

    /**
     * Keeps the list order, so the queue in refresh follows the selection order.
     */
    private List<String> extractBookIds(List<Book> books){
        List<String> items = new ArrayList<>();
        for(Book book : books){
            items.add(book.bid);
        }
        return items;
    }

    /**
     * True when the shelf is missing, its book list is null, or that list has no books.
     */
    private boolean isBookListEmpty(){
        return model.getShelf() == null || model.getShelf().books == null || model.getShelf().books.isEmpty();
    }

    /**
     * Used as the per-row callback for updateStatus in onDownloadStatusChanged.
     */
    private void updateDownloadStatusAt2(int position, ModelHolders.RecordHolders.CountedLabel countedLabel){
        view.showBookMenu(position, countedLabel);
    }

    @Override
    public void showLoading() {
        // The model is stopped before its reference is dropped; once this method has run, any
        // method that uses model or view directly needs bindPresenter to run again.
        model.stop();
        categoryModel.unregister();

        model = null;
        categoryModel = null;
        view = null;

        shelfHelper.cancelSync();

        // Unregistering stops the bus from delivering more @Subscribe events to this instance.
        BusProvider.unregister(this);
    }

    @Override
    public void showBookInfo(String type, String persona, String categoryName) {
        // The model is updated first, and then the same shelf is saved to preferences; setShelf
        // takes persona before type.
        model.updateShelf(type, persona, categoryName);
        BookshelfPreferences.setShelf(context, persona, type, categoryName);
    }

    @Override
    public void hideLoading() {
        model.saveSelectedBooks();
    }

    @Override
    public int getSortOption() {
        return model.getSortMode();
    }

    @Override
    public void showMessage(String message) {
        model.setShelfType(message);
    }

    @Override
    public void clearSelection() {
        // Reloads the shelf; on success it redraws the list, category name, sort and view modes,
        // then handles any pending series.
        model.load(new BookshelfCallbacks.ShelfCallback() {
            @Override
            public void onItem(BookshelfModel item) {
                if (view == null) {
                    return;
                }

                view.cancelAction();
                view.saveScrollState();
                view.renameCategory(model.getSeriesCode());
                view.openBookDetail(item);
                view.moveItem(model.getSortMode(), model.getViewMode());
                view.openSearch();
                view.closeSearch();

                if (!TextUtils.isEmpty(pendingSeriesId)) {
                    // If the book is not on the shelf, showBookStatus receives null and does
                    // nothing.
                    Book book = model.getBook(model.indexOfBook(pendingSeriesId));
                    showBookStatus(book);
                    pendingSeriesId = "";
                }
            }

            @Override
            public void onError(String message) {
                if (view == null) {
                    return;
                }

                view.cancelAction();
                view.renameCategory(model.getSeriesCode());
                view.openBookDetail(model.getShelf());
                view.moveItem(model.getSortMode(), model.getViewMode());
                view.openSearch();
                view.searchBooks(message);
            }

            @Override
            public void onComplete() {
                // onComplete triggers reloadBooks for an empty shelf and also for the all, order
                // and sample categories.
                if (isBookListEmpty()) view.reloadBooks();
                else if (isSearchableCategory()) view.reloadBooks();
            }
        });
    }

    @Override
    public void openBook(String bid) {
        // The book is removed from the model first, and openSearch then redraws the list without
        // it.
        model.removeBook(bid);
        view.openSearch();
    }

    @Override
    public int getViewType() {
        return model.getViewMode();
    }

    @Override
    public String getTitle() {
        // Returns the sale_type of the first selected book, or "" when nothing is selected.
        List<Book> items = model.getSelectedBooks();
        if (items != null && items.size() > 0){
            Book item = items.get(0);
            return item.sale_type;
        }
        return "";
    }

    @Override
    public void refresh() {
        // The ids of all selected books go to the continue-reading queue and the first one is
        // opened at once; for example, selecting A, B and C queues A, B and C and opens A.
        List<Book> items = model.getSelectedBooks();
        if (items != null && items.size() > 0) {
            continueReading.advanceQueue(extractBookIds(items));
            view.loadBooks();
            BookOpener.refreshBookStatus(context, items.get(0).item);
        }
        // Posted even when nothing is selected; onFinishMode receives it and resets the action
        // mode.
        BusProvider.post(new BookshelfArgs.PauseSignal());
    }

    @Override
    public void showBooks(List<DownloadEntry> items) {
        // The model works out which row each download entry belongs to and calls back with that
        // position.
        model.refreshDownloadStates(items, (position, countedLabel) -> {
            updateDownloadStatusAt(position, countedLabel);});
    }

    @Override
    public void showEmptyState(){
        // onItem scrolls to the top; onItemText redraws the same parts but keeps the scroll
        // position.
        model.loadShelf(new BookshelfCallbacks.ShelfItemTextCallback() {
            @Override
            public void onItem(BookshelfModel item) {
                view.openBookDetail(item);
                view.renameCategory(model.getSeriesCode());
                view.moveItem(model.getSortMode(), model.getViewMode());
                view.openSearch();
                view.scrollToTop();
            }

            @Override
            public void onItemText(BookshelfModel item, String text) {
                view.openBookDetail(item);
                view.renameCategory(model.getSeriesCode());
                view.moveItem(model.getSortMode(), model.getViewMode());
                view.openSearch();
            }
        });
    }

    @Override
    public void enterEditMode() {
        // Outside plain bookshelf mode this only shows a message and returns: ACTION_SELECT gets
        // the select alarm text and any other mode gets the download alarm text.
        if (actionHandler.mode != BookshelfActionController.BookshelfMode.BOOKSHELF) {
            int stringId = !(actionHandler.mode == BookshelfActionController.BookshelfMode.ACTION_SELECT) ?
                    R.string.bookshelf_download_in_bookshelf_alarm :
                    R.string.bookshelf_select_in_bookshelf_alarm;
            view.searchBooks(context.getString(stringId));
            return;
        }

        // The share signal is posted before the category request starts.
        BusProvider.post(new SimpleArgs.ShareSignal());

        categoryModel.requestCategories(new BookshelfCallbacks.CategoryCallback() {
            @Override
            public void onLoaded(List<CategoryItem> items) {
                if (view == null) {
                    return;
                }

                view.cancelAction();
                view.setCategories(items);
            }

            @Override
            public void onError(String message) {
                if (view == null) {
                    return;
                }

                view.cancelAction();
                view.searchBooks(message);
            }

            @Override
            public void onComplete() {
                view.reloadBooks();
            }
        });
    }

    @Override
    public void setSortOption(int mode) {
        model.setSortMode(mode);
        // The view is refreshed only after sortShelf reports that sorting has finished.
        model.sortShelf(() -> {refreshView();});
    }

    private void refreshView(){
        view.openSearch();
    }

    @Override
    public void setViewMode(int mode) {
        model.setViewMode(mode);
    }

    @Override
    public void setEditable(boolean editable) {
        // Runs only when editing is enabled with keep-login off: sends a logout request, clears
        // the account and posts an empty UserProfile once the window is attached, when the action
        // bar listens.
        if (editable && !LoginPrefs.isKeepLogin(context)) {
            new UserLogout(context).execute();
            // context must be an Activity, or the cast below fails.
            AccountManager.clear(context);
            ((android.app.Activity) context).getWindow().getDecorView().post(() -> BusProvider.post(new AuthDTO.UserProfile()));
        }
    }

    @Override
    public void attachToolbar(View anchor) {
        // The edit popup opens only in plain bookshelf mode; in any other mode the user is told
        // that editing is already active.
        if (actionHandler.mode == BookshelfActionController.BookshelfMode.BOOKSHELF) {
            new BookshelfEditPopup(context)
                    .showAtLocation(anchor, Gravity.CENTER, 0, 0);
        } else {
            view.searchBooks(context.getString(R.string.bookshelf_already_edit_mode));
        }
    }

    /**
     * Registration on the bus comes last, so no event arrives before the models and helpers exist.
     */
    @Override
    public void bindPresenter(Context context, BookshelfContract.BookshelfPresenter view) {
        this.context = context;
        this.view = view;

        model = new BookshelfManager(context);
        categoryModel = new CategoryModel(context);

        actionHandler = new BookshelfActionController(context, this);
        continueReading = new ContinueReading(context);

        shelfHelper = new UsableBookSyncManager();
        lmsHelper = new LmsProgressSyncer();

        BusProvider.register(this);
    }

    @Override
    public String getCategoryName() {
        return model.getShelfType();
    }

    @Override
    public void dismissDialog() {
        ArrayList<Book> items = model.getSelectedBooks();

        // Both preference values are compared with equalsIgnoreCase, so each must be non-null.
        String type = BookshelfPreferences.getType(context);
        String title = BookshelfPreferences.getTitle(context);
        List<DownloadEntry> books = extractBookItems(items);

        // The title is checked before the type, so a BACKDOOR title removes the books and rebuilds
        // thumbnails even when the type is my_shelf.
        if (title.equalsIgnoreCase("BACKDOOR")) {
            new BookRemovalTask(context, books, title).execute();
            ThumbnailUtil.generateThumbnails(context, books);
        } else if (type.equalsIgnoreCase("my_shelf")) {
            new BookRemovalTask(context, books, title).execute();
        } else {
            // For example, type "Download" gives true and "all" gives false; the flag goes out
            // with the entries in FlagAndItems.
            boolean downloadFlag = type.equalsIgnoreCase("download");
            BusProvider.post(new BookshelfArgs.FlagAndItems(downloadFlag, books));
        }
        // Posted on every path so the action mode is reset afterwards.
        BusProvider.post(new BookshelfArgs.PauseSignal());
    }

    /**
     * Maps each selected Book to its DownloadEntry, keeping the order.
     */
    private List<DownloadEntry> extractBookItems(List<Book> items){
        List<DownloadEntry> books = new ArrayList<>();
        for(Book item : items){
            books.add(item.item);
        }

        return books;
    }

    @Override
    public void scrollToTop() {
        List<Book> items = model.getSelectedBooks();
        if (items != null && items.size() > 0){
            // The selection is posted only when it is non-empty.
            BusProvider.post(new BookshelfArgs.BookList(items));
        }
    }

    @Override
    public void updateBadges() {
        // This sync is cancelled again in showLoading.
        shelfHelper.startSync(context);
    }

    private boolean isSearchableCategory(){
        // Matching is case-sensitive and uses the model's current shelf type.
        return getCategoryName().equals("all") || getCategoryName().equals("order")
                || getCategoryName().equals("sample");
    }

    @Override
    public void finishActivity() {
        List<DownloadEntry> items = new ArrayList<>();

        List<DownloadEntry> downloads = BookRepository.getAllBooks(context);
        // Only entries with status 4 are skipped; for example, statuses 4, 2 and 4 leave just the
        // status-2 entry to get thumbnails.
        for(DownloadEntry book : downloads)
            if(book.status != 4) items.add(book);

        ThumbnailUtil.generateThumbnails(context, items);
    }

    public void showBookStatus(Book item){
        // A null book, for example one that a pending series id did not match, is ignored.
        if(item == null){
            return;
        } else if(item.status == 4){
            BookOpener.refreshBookStatus(context, item.item);
        }

        // The single book is wrapped in a list because the class-code check takes a list.
        if(item.status == 7) {
            List<Book> data = new ArrayList<>();
            data.add(item);
            ClassCodeGate.checkClassCodeForBooks(context, data);
        }

        // Statuses 2, 3 and 9 produce only the already-downloading message.
        if(item.status == 2 || item.status == 3 ||
                item.status == 9) {
            view.searchBooks(context.getString(R.string.my_reading_activity_already_downloading_book));
        }
    }

    @Subscribe
    public void onFinishMode(BookshelfArgs.PauseSignal event){
        // PauseSignal resets only the action controller, while StopSignal below also returns the
        // model to BOOKSHELF mode and clears the selection.
        actionHandler.resetMode();
    }

    @Subscribe
    public void onFinishedMode(BookshelfArgs.StopSignal event){
        model.setMode(BookshelfActionController.BookshelfMode.BOOKSHELF);
        model.clearSelection();
        view.openSearch();
        actionHandler.resetMode();
    }

    @Subscribe
    public void onSearchFinished(BookshelfArgs.ClearSignal event){
        showEmptyState();
    }

    @Subscribe
    public void onExpiredDateSync(BookshelfArgs.ReloadSignal event){
        view.openSearch();
    }

    @Subscribe
    public void onBookInfoUpdated(BookshelfArgs.RecordHolder event){
        // Nothing happens for a record whose bid is not on the current shelf.
        int indexOf = model.indexOfBook(event.record.bid);
        if(indexOf >= 0) {
            openBook(event.record.bid);
            view.openSearch();
        }
    }

    @Subscribe
    public void onDownloadProgressUpdated(ModelHolders.RecordHolders.TimedLabel timedLabel){
        model.updateDownloaded(timedLabel, (pos, label) -> {updateDownloadProgressAt(pos, label);});
    }

    @Subscribe
    public void onDownloadPrepared(ModelHolders.RecordHolders.RecordWrapper wrapper){
        // The entry from the prepared download is posted again, wrapped as a
        // DatabaseRecordWrapper.
        BusProvider.post(new ModelHolders.ModelWrappers.DatabaseRecordWrapper(wrapper.entry));
    }

    @Subscribe
    public void onSyncLMSData(BookshelfArgs.BookListHolder event){
        // pendingBooks is static, so every presenter shares it; it is created on first use.
        if(BookshelfViewHolder.pendingBooks == null){
            BookshelfViewHolder.pendingBooks = new ArrayList<>();
        }

        for(Book book : event.books){
            // Add the book to the pending list unless it is already there
            int indexOf = 0;
            // A linear scan by bid; for example, with A pending and an event carrying A and B,
            // only B is added.
            for(; indexOf < BookshelfViewHolder.pendingBooks.size(); indexOf++){
                if(BookshelfViewHolder.pendingBooks.get(indexOf).bid.equals(book.bid)) break;
            }

            if(indexOf >= BookshelfViewHolder.pendingBooks.size()){
                BookshelfViewHolder.pendingBooks.add(book);
            }

            // startAction runs for every book in the event, including ones that were already
            // pending.
            indexOf = model.indexOfBook(book.bid);
            view.startAction(indexOf, new BookshelfArgs.BookHolder(book));
        }
    }

    @Subscribe
    public void onSendLMSData(ReadingEvents.ReadingEndEvent event) {
        // When offline nothing is sent from this method.
        if (!NetworkInfo.isConnected(context)) return;

        // Send only when data exists
        StudyCompleteDb completeDb = StudyCompleteDb.getInstance(context);
        StudyDurationDb durationDb = StudyDurationDb.getInstance(context);
        boolean hasCompleteItems = completeDb.hasAny();
        boolean hasDurationItems = durationDb.hasAny();
        if (hasCompleteItems || hasDurationItems) {
            // Runs when either database has any rows, and passes the event's forceSync flag on.
            lmsHelper.syncLmsProgress(context, event.forceSync);
        }
    }

    @Subscribe
    public void onViewerClose(ReadingEvents.BookIdEvent event) {
        if (!NetworkInfo.isConnected(context)) {
            // Offline, the LMS data is updated in the model; the latest-read time is refreshed
            // whether or not there is a connection.
            model.updateLmsData(event.bid);
        }
        model.refreshLatestTime(event.bid);

        view.openSearch();
        scheduleRefreshAfterViewerClose();
    }

    /**
     * Opens queued books one at a time, since each viewer close schedules the next. An empty queue
     * turns continue-reading off and calls releaseScreenLock.
     */
    private void refreshAfterViewerClose() {
        DownloadEntry book = continueReading.getNextBook();
        if (book != null) {
            // The book is taken out of the queue before it is opened.
            continueReading.removeBook(book.bid);
            BookOpener.refreshBookStatus(context, book);
        } else {
            ContinueReading.setContinueReading(context, false);
            continueReading.clearContinue();
            view.releaseScreenLock();
        }
    }

    @Subscribe
    public void onKeepReadingStop(ReadingEvents.KeepReadingStopEvent event){
        // Unlike the empty-queue path in refreshAfterViewerClose, this clears the queue without
        // calling setContinueReading(false).
        continueReading.clearContinue();
        view.releaseScreenLock();
    }

    @Subscribe
    public void onSearchQueryChanged(SimpleArgs.NameHolder event){
        // Success redraws the results, failure shows the search error text, and cancel reloads the
        // books.
        model.search(event.name, new BookshelfCallbacks.ShelfItemCallback() {
            @Override
            public void onSuccess(BookshelfModel item) {
                if (view == null) {
                    return;
                }

                view.cancelAction();
                view.openBookDetail(item);
                view.openSearch();
            }

            @Override
            public void onFailed() {
                if (view == null) {
                    return;
                }

                view.cancelAction();
                view.searchBooks(context.getString(R.string.bookshelf_search_error));
            }

            @Override
            public void onCancel() {
                view.reloadBooks();
            }
        });
    }

    @Subscribe
    public void onChangeMode(BookshelfArgs.ActionParams event){
        // The model's mode and pending action are set before the screen enters action mode.
        model.setMode(event.action);
        model.setPendingAction(event.option);

        view.startActionMode(event.action, actionHandler.startMode(event.action));
        view.openSearch();

        if(event.label != null){
            // After 200 ms an ActionWithText goes out on the bus, and onSelectBook in this class
            // receives it and toggles the selection with that label.
            new Handler().postDelayed(() -> postActionText(event), 200);
        }

        if (event.option != null) {
            // The edit option runs straight away, so it comes before the delayed label post.
            actionHandler.applyEditAction(event.option);
        }
    }

    @Subscribe
    public void onSelectBook(BookshelfArgs.ActionWithText event){
        // Each changed row is reported through onProgress, and when selecting finishes the action
        // mode is reset.
        model.toggleSelect(event.action, event.text, new BookshelfCallbacks.ProgressCallback() {
            @Override
            public void onProgress(int position, BookshelfArgs.BoolFlag flag) {
                view.updateBookState(position, flag);
            }

            @Override
            public void onComplete() {
                actionHandler.resetMode();
            }

            @Override
            public void onError(String message) {
                view.searchBooks(message);
            }
        });
    }

    @Subscribe
    public void onDownloadStatusChanged(ModelHolders.RecordHolders.CountedLabel event){
        // The model's download state is updated by key before the row status is refreshed.
        model.updateDownloadState(event.key);
        model.updateStatus(event, (pos, label) -> {updateDownloadStatusAt2(pos, label);});
    }

    @Subscribe
    public void onChangeSeriesFromWeb(BookshelfArgs.TitleHolder holder){
        if (!TextUtils.isEmpty(holder.sourcePath)) {
            // Stored even when displayName is empty, in which case it waits for whatever shelf
            // load comes next.
            pendingSeriesId = holder.sourcePath;
        }

        if (!TextUtils.isEmpty(holder.displayName)) {
            // Uses the category title for displayName when there is one, and otherwise the
            // holder's tag; the shelf is then switched to type "all" and reloaded, and that reload
            // consumes pendingSeriesId.
            String title = categoryModel.getTitle(holder.displayName);
            String label = TextUtils.isEmpty(title) ? holder.tag : title;
            showBookInfo("all", label, holder.displayName);
            clearSelection();
        }
    }

    /**
     * It is static because it reads only the event, so the delayed post does not need this
     * instance.
     */
    private static void postActionText(BookshelfArgs.ActionParams event){
        BusProvider.post(new BookshelfArgs.ActionWithText(
                event.action, event.label));
    }
}
