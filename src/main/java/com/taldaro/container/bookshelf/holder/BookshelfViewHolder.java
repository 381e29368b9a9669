/*
 * Draws one bookshelf cell and keeps it current. bind stores the Book and draws selection, the
 * download wheel, reading progress and cover from its fields; the on…Event methods, reached
 * through onEvent by the event's runtime type, redraw only the affected parts. The holder writes
 * downloaded, status and reading fields into the bound Book itself, so other holders of that
 * object see the changes. The static pendingBooks list is shared by every holder, and each
 * reading-state redraw first consumes a pending entry with the same bid. Clicks and long clicks
 * branch on the book's mode and numeric status to open, download, select or show a toast.
 */
package com.taldaro.container.bookshelf.holder;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.taldaro.container.bookshelf.action.BookshelfActionController.BookshelfMode;
import com.taldaro.container.bookshelf.helper.BookshelfPreferences;
import com.taldaro.container.bookshelf.helper.ClassCodeGate;
import com.taldaro.container.bookshelf.view.ProgressWheel;
import com.taldaro.container.data.Book;
import com.taldaro.container.lib.BookOpener;
import com.taldaro.database.LastPageStore;
import com.taldaro.database.ProgressStore;
import com.taldaro.eplis.R;
import com.taldaro.wrapper.Baskia;

import app.core.BusProvider;
import app.core.ModelHolders.RecordHolders.CountedLabel;
import app.core.ModelHolders.RecordHolders.TimedLabel;
import app.core.ModelHolders.ModelWrappers.NameWrapper;
import app.bookshelf.args.BookshelfArgs.ActionHolder;
import app.bookshelf.args.BookshelfArgs.ActionParams;
import app.bookshelf.args.BookshelfArgs.ActionWithText;
import app.bookshelf.args.BookshelfArgs.BookHolder;
import app.bookshelf.args.BookshelfArgs.BoolFlag;
import app.facade.ThumbnailUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import network.NetworkInfo;
import device.StorageInfo;

public class BookshelfViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    protected Context context;

    protected FrameLayout bookWrapper;
    protected View selectedView;
    protected View bookItemView;
    protected ImageView coverImage;

    private final View downloadWrapper;
    private final ProgressWheel downloadProgress;
    private final ImageView downloadIcon;
    private final ImageView downloadCloudIcon;

    private final ProgressBar readingProgress;
    protected View readingProgressBg;
    protected ImageView readCompleteIcon;
    protected ImageView sdcardIcon;

    protected Book book;
    /**
     * This drawable is set as the wrapper's foreground while the cell is selected, and the
     * foreground is cleared otherwise.
     */
    private final Drawable selectedForeground;
    /**
     * Shared by all holders and matched by bid. Null or empty means nothing is pending; the shown
     * code only reads entries from it and removes them.
     */
    public static List<Book> pendingBooks = null;

    public BookshelfViewHolder(Context context, View itemView) {
        super(itemView);

        this.context = context;

        this.bookWrapper= itemView.findViewById(R.id.bookshelf_book_wrapper);
        this.selectedView = itemView.findViewById(R.id.bookshelf_book_selected);
        this.bookItemView = itemView.findViewById(R.id.bookshelf_book_item);
        this.coverImage = itemView.findViewById(R.id.iv_book_cover);

        this.downloadWrapper = itemView.findViewById(R.id.bookshelf_download_wrapper);
        this.downloadProgress = itemView.findViewById(R.id.bookshelf_download_progress);
        this.downloadIcon = itemView.findViewById(R.id.bookshelf_download_icon);
        this.downloadCloudIcon = itemView.findViewById(R.id.bookshelf_download_cloud);

        this.readingProgress = itemView.findViewById(R.id.bookshelf_reading_progress);
        this.readingProgressBg = itemView.findViewById(R.id.bookshelf_reading_progress_bg);
        this.readCompleteIcon = itemView.findViewById(R.id.bookshelf_book_read_complete);
        this.sdcardIcon = itemView.findViewById(R.id.bookshelf_sdcard);
        this.selectedForeground = context.getResources().getDrawable(R.drawable.semi_transparent);
    }

    /**
     * Returns true when a pending copy was applied. updateReadingState then stops, because
     * onBookUpdated has already redrawn the reading state through a nested call.
     */
    private boolean applyPendingBook() {
        BookHolder bookHolder = this.takePendingBook();
        if (bookHolder == null)
            return false;
        else
            this.onBookUpdated(bookHolder);

        return true;
    }

    private void updateDownloaded(long downloaded) {
        book.downloaded = downloaded;
        downloadProgress.setProgress(calcDownloadPercent());
    }

    private void updateReadingState() {
        if (book == null)
            return;

        if (applyPendingBook())
            return;

        boolean complete = book.isCompleteReading();
        // The progress background appears only at status 4 while reading is not complete.
        readingProgressBg.setVisibility(book.status == 4 && !complete ? View.VISIBLE : View.GONE);
        // When isCompleteReading is true, the done icon is used even if onlyTimeComplete also
        // holds.
        if (complete || book.onlyTimeComplete()) {
            readCompleteIcon.setVisibility(View.VISIBLE);
            readCompleteIcon.setImageDrawable(complete ?
                    context.getDrawable(R.drawable.shelve_list_read_done):
                    context.getDrawable(R.drawable.shelve_list_read_almost_done));
        } else {
            readCompleteIcon.setVisibility(View.GONE);
        }

        // The bar uses a 0..1000 scale to match calcReadingProgress. For any other status it is
        // left as the previous binding set it.
        if (book.status == 4) {
            readingProgress.setEnabled(false);
            readingProgress.setMax(1000);
            readingProgress.setProgress(calcReadingProgress(context, book));
        }
    }

    private void setSelectedState(boolean isSelected) {
        bookWrapper.setForeground(isSelected ? selectedForeground : null);
        selectedView.setVisibility(isSelected ? View.VISIBLE : View.GONE);
    }

    private void updateDownloadState() {
        // A status not listed here, such as 0 or 8, leaves the download views as the previous
        // binding of this recycled holder left them.
        switch (book.status) {
            case 1:
            case 3:
                downloadWrapper.setVisibility(View.VISIBLE);
                downloadCloudIcon.setVisibility(View.VISIBLE);
                // Statuses 1 and 3 show the percent as primary progress with the secondary
                // cleared. Statuses 2, 5 and 6 do the reverse.
                downloadProgress.setSecondaryProgress(0);
                downloadProgress.setProgress(calcDownloadPercent());
                downloadIcon.setImageResource(R.drawable.ic_download_inprogress);
                return;

            case 2:
                downloadWrapper.setVisibility(View.VISIBLE);
                downloadCloudIcon.setVisibility(View.VISIBLE);
                downloadProgress.setProgress(0);
                downloadProgress.setSecondaryProgress(calcDownloadPercent());
                downloadIcon.setImageResource(R.drawable.ic_download_pending);
                return;

            case 4:
                // Stopping the wheel clears any spinning that was started for status 9 or 10.
                downloadProgress.stopSpinning();
                downloadWrapper.setVisibility(View.GONE);
                downloadCloudIcon.setVisibility(View.GONE);
                return;

            case 5:
            case 6:
                downloadWrapper.setVisibility(View.VISIBLE);
                downloadCloudIcon.setVisibility(View.VISIBLE);
                downloadProgress.stopSpinning();
                downloadProgress.setProgress(0);
                downloadProgress.setSecondaryProgress(calcDownloadPercent());
                downloadIcon.setImageResource(book.status == 6 ? R.drawable.ic_download_stop : R.drawable.ic_download_retry);
                return;

            case 7:
                downloadCloudIcon.setVisibility(View.VISIBLE);
                downloadWrapper.setVisibility(View.GONE);
                return;

            case 9:
            case 10:
                downloadWrapper.setVisibility(View.VISIBLE);
                downloadCloudIcon.setVisibility(View.VISIBLE);
                downloadProgress.setProgress(0);
                downloadProgress.startSpinning();
                downloadIcon.setImageResource(R.drawable.ic_download_unzip);
                return;

            case 11:
                downloadWrapper.setVisibility(View.GONE);
                downloadCloudIcon.setVisibility(View.GONE);
                return;
        }
    }

    private void updateCover() {
        String sale_type = book.sale_type;
        // A sample book is loaded from its URL while online. Otherwise a local thumbnail is
        // preferred, and the URL is used only when no thumbnail path exists.
        if (NetworkInfo.isConnected(context) && sale_type != null && sale_type.equalsIgnoreCase("sample")) {
            Baskia.loadUrlWithPlaceholder(context, coverImage, book.cover_img_url, R.drawable.thumbnail_default);
        } else {
            String thumb_path = ThumbnailUtil.getThumbnailPath(context, book.bid);
            if (thumb_path.length() > 0)
                Baskia.loadFileWithPlaceholder(context, coverImage, new File(thumb_path), R.drawable.thumbnail_default);
            else
                Baskia.loadUrlWithPlaceholder(context, coverImage, book.cover_img_url, R.drawable.thumbnail_default);
        }

        // The SD card icon needs status 4 and an item storage value of 1, the same value that
        // onClick checks against the SD card path.
        sdcardIcon.setVisibility(book.status == 4 &&
                book.item != null  &&
                book.item.storage == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Scans in list order and removes only the first entry with this bid, so duplicate entries are
     * consumed one per call.
     */
    private BookHolder takePendingBook() {
        if (pendingBooks != null && pendingBooks.size() != 0) {
            for (int i = 0; i < pendingBooks.size(); i++) {
                Book b = pendingBooks.get(i);
                if (b.bid.equals(book.bid)) {
                    BookHolder nb = new BookHolder(b);
                    pendingBooks.remove(i);
                    return nb;
                }
            }
        }
        return null;
    }

    private int calcDownloadPercent() {
        // The scale is 0..360 for the wheel. For example, 50 of 200 gives 360*50/200 = 90. A
        // totalSize of 0 gives 0, which avoids division by zero.
        return book.totalSize > 0 ? (int)(360 * book.downloaded / book.totalSize) : 0;
    }

    /**
     * Returns a value on the 0..1000 scale. A value stored in ProgressStore is used directly.
     * Otherwise, for item type 0, the value is derived from the last page and the thumbnail count.
     * Without an item it returns 0.
     */
    private int calcReadingProgress(Context context, Book book) {
        int progress = 0;
        if (book.item != null) {
            if (ProgressStore.getInstance(context).hasBook(book.item.bid)) {
                progress = ProgressStore.getInstance(context).getProgress(book.bid);
            } else if (book.item.type == 0) {
                int pages = ThumbnailUtil.countThumbnails(context, book.bid);
                if (pages > 0) {
                    int last_page = 0;
                    if (LastPageStore.getInstance(context).hasBook(book.item.bid))
                        last_page = LastPageStore.getInstance(context).getLastPage(book.item.bid) + 1;

                    // Integer division truncates. With last page index 4 and 20 pages this gives
                    // 1000*5/20 = 250, and with 1 of 3 pages it gives 333.
                    progress = 1000 * last_page / pages;
                }
            }
        }
        return progress;
    }

    public void bind(Book book) {
        this.book = book;

        // The listeners are reattached on each bind. The handlers read the book field at click
        // time, so they act on the latest bound book.
        this.itemView.setOnClickListener(this);
        this.itemView.setOnLongClickListener(this);

        this.bookWrapper.setForeground(book.isSelected ? selectedForeground : null);
        this.selectedView.setVisibility(book.isSelected ? View.VISIBLE : View.GONE);

        // Passing the book's own downloaded value only redraws the wheel. updateDownloadState then
        // overwrites both progress values as its status requires.
        updateDownloaded(book.downloaded);
        updateDownloadState();
        // This may first take a pending entry for this bid, copy its reading fields and redraw
        // from them.
        updateReadingState();
        updateCover();
    }

    public void onModeEvent(ActionHolder m) {
        // Only the visual highlight is cleared here. book.isSelected is unchanged, so a later bind
        // shows the book as selected again if the flag is still set.
        if (m.action == BookshelfMode.BOOKSHELF)
            this.setSelectedState(false);
    }

    public void onBookUpdated(BookHolder bookHolder) {
        // Discards the next pending entry for this bid, so the updateReadingState call below does
        // not apply it right away.
        takePendingBook();

        // Only these four reading fields come from the event. Status and download fields keep the
        // holder's values.
        book.studyComplete = bookHolder.book.studyComplete;
        book.viewNfChk = bookHolder.book.viewNfChk;
        book.usingTime = bookHolder.book.usingTime;
        book.answerChk = bookHolder.book.answerChk;

        updateReadingState();
    }

    public void onSelectionEvent(BoolFlag flag) {
        this.setSelectedState(flag.flag);
    }

    public void onDownloadProgressEvent(TimedLabel b) {
        if (book.bid.equals(b.label))
            this.updateDownloaded(book.downloaded = b.timestamp);
    }

    public void onDownloadStatusEvent(CountedLabel b) {
        if (book.bid.equals(b.key)) {
            // The event's count becomes the new status. At status 4 the cover is reloaded so the
            // thumbnail and the SD card icon are checked again.
            book.status = b.count;
            if (book.status == 4)
                updateCover();

            updateDownloadState();
            updateReadingState();
        }
    }

    /**
     * Dispatches on the event's runtime type. Any other event type is ignored.
     */
    public void onEvent(Object event) {
        if (event instanceof CountedLabel)
            onDownloadStatusEvent((CountedLabel) event);
        else if (event instanceof TimedLabel)
            onDownloadProgressEvent((TimedLabel)event);
        else if (event instanceof ActionHolder)
            onModeEvent((ActionHolder)event);
        else if (event instanceof BoolFlag)
            onSelectionEvent((BoolFlag)event);
        else if (event instanceof BookHolder)
            onBookUpdated((BookHolder)event);
    }

    @Override
    public boolean onLongClick(View view) {
        if (book.mode == BookshelfMode.BOOKSHELF) {
            // A long click is consumed only in BOOKSHELF mode. It asks for download selection when
            // the status is 7 and for action selection otherwise.
            BookshelfMode mode = (book.status == 7) ? BookshelfMode.DOWNLOAD_SELECT : BookshelfMode.ACTION_SELECT;
            BusProvider.post(new ActionParams(mode, book.bid));
            return true;
        }

        return false;
    }

    @Override
    public void onClick(View view) {
        if (book.mode == BookshelfMode.BOOKSHELF) {
            switch (book.status) {
                case 2:
                    BusProvider.post(new NameWrapper(book.bid));
                    break;

                case 3:
                case 1:
                    // Update progress between actual downloaded and estimate downloading
                    int download_percent = downloadProgress.getProgress();
                    long downloading = book.totalSize * download_percent / 360;
                    book.downloaded = downloading;

                    downloadProgress.setSecondaryProgress(download_percent);
                    BusProvider.post(new NameWrapper(book.bid));
                    break;

                case 6:
                case 5:
                case 10:
                    if (!NetworkInfo.isConnected(context)) {
                        Toast.makeText(context, R.string.offline_download_require_network, Toast.LENGTH_LONG).show();
                    } else if (book.item.storage == 1) {
                        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                        if (TextUtils.isEmpty(StorageInfo.getSdCardPath(context)))
                            Toast.makeText(context, R.string.not_found_sd_card, Toast.LENGTH_LONG).show();
                        else if (settings.getBoolean("use_external_storage", false))
                            BookshelfPreferences.openBook(context, book);
                        else
                            Toast.makeText(context, R.string.require_storage_check, Toast.LENGTH_LONG).show();
                    } else {
                        BookshelfPreferences.openBook(context, book);
                    }
                    break;

                case 4:
                    BookOpener.openBook(context, book.item);
                    break;

                case 7:
                    // For status 7, the download starts with a class code check on a one-book
                    // list, and only when canDownload allows the sale type.
                    if (BookshelfPreferences.canDownload(context, book.sale_type)) {
                        ArrayList<Book> books = new ArrayList<>();
                        books.add(book);
                        ClassCodeGate.checkClassCodeForBooks(context, books);
                    }
                    break;

                case 11:
                    Toast.makeText(context, R.string.alert_book_expired, Toast.LENGTH_LONG).show();
                    break;
            }
        } else if (book.mode == BookshelfMode.DOWNLOAD_SELECT) {
            // In download-select mode only status 7 books can be toggled, and other clicks do
            // nothing.
            if (book.status == 7)
                BusProvider.post(new ActionWithText(book.mode, book.bid));
        } else if (book.mode == BookshelfMode.ACTION_SELECT) {
            // In action-select mode a status 7 book is refused with a toast, and every other
            // status posts the selection.
            if (book.status == 7)
                Toast.makeText(context, R.string.bookshelf_select_disable_book, Toast.LENGTH_LONG).show();
            else
                BusProvider.post(new ActionWithText(book.mode, book.bid));
        }
    }
}
