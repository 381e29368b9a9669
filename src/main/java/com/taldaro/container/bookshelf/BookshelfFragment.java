/*
 * Runs the bookshelf screen: a RecyclerView of books whose layout, sort order and contents follow
 * a BookshelfPresenter, with header buttons that switch the view type, open the sort popup, enter
 * edit mode or exit. The fragment is also the presenter's view through BookshelfContract, so
 * presenter callbacks land in the methods near the top. Other parts of the app reach it through
 * @Subscribe bus handlers that start downloads, delete or open books and record purchases.
 * onCreateView binds the presenter before initViews, because the views read its view type, and
 * then registers on the bus. onDestroyView unregisters and releases the screen wake lock.
 */
package com.taldaro.container.bookshelf;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taldaro.container.ContainerActionBar;
import com.taldaro.container.bookshelf.action.BookshelfActionController;
import com.taldaro.container.bookshelf.helper.BookshelfPreferences;
import com.taldaro.container.bookshelf.holder.ResizableBookViewHolder;
import com.taldaro.container.bookshelf.model.BookshelfModel;
import com.taldaro.container.bookshelf.presenter.BookshelfPresenter;
import com.taldaro.container.bookshelf.view.BookshelfItemDecoration;
import com.taldaro.container.data.CategoryItem;
import com.taldaro.container.popup.DeleteBooksDialog;
import com.taldaro.container.popup.LoadingDialog;
import com.taldaro.container.popup.SortPopup;
import com.taldaro.container.popup.FinishConfirmDialog;
import com.taldaro.container.rest.dto.BookDTO;
import com.taldaro.container.rest.dto.DeviceDTO;
import com.taldaro.container.rest.request.content.UsableBookDownload;
import com.taldaro.container.rest.request.device.DeviceCheckForDownload;
import com.taldaro.container.util.AppConfig;
import com.taldaro.container.lib.BookOpener;
import com.taldaro.database.BookshelfDao;
import com.taldaro.database.DownloadEntry;
import com.taldaro.database.PurchaseDb;
import com.taldaro.eplis.R;
import com.squareup.otto.Subscribe;

import java.util.List;

import account.AccountHelper;

import adapter.BookAdapter;

import category.CategoryPopup;

import app.bookshelf.view.BookshelfContract;

import app.bookshelf.args.BookshelfArgs;

import app.core.BusProvider;
import app.core.LinkParts;
import app.core.ListWrappers;
import app.core.ModelHolders;
import app.links.LinkModels;
import ui.ScreenEvents;

public class BookshelfFragment
        extends Fragment
        implements BookshelfContract.BookshelfPresenter, View.OnClickListener {

    /**
     * Tag given to PowerManager for the screen lock taken in acquireWakeLock.
     */
    private static final String WAKE_LOCK_TAG = "read_continue";

    private Context context;
    private View rootView;
    private View headerView;
    private View kioskExitView;
    private TextView sortButton;
    private TextView titleView;
    private ImageButton viewTypeButton;
    private RecyclerView bookshelfView;
    private RecyclerView.LayoutManager layoutManager;

    private BookAdapter bookAdapter;
    private BookshelfPresenter presenter;
    private BookshelfItemDecoration shelfDecoration;

    private PowerManager.WakeLock wakeLock;
    private LoadingDialog waitDialog;
    /**
     * Layout manager state saved by saveScrollState; closeSearch restores it once and then clears
     * it.
     */
    private Parcelable scrollState;

    /* BookshelfContract.BookshelfPresenter Implementation */

    @Override
    public void scrollToTop() {
        bookshelfView.scrollToPosition(0);
    }

    @Override
    public void updateBookState(int action, BookshelfArgs.BoolFlag bookFlag) {
        bookAdapter.updateItem(action, bookFlag);
    }

    @Override
    public void releaseScreenLock() {
        releaseWakeLock();
    }

    @Override
    public void saveScrollState() {
        if (bookshelfView.getLayoutManager() != null) {
            scrollState = bookshelfView.getLayoutManager().onSaveInstanceState();
        }
    }

    /* Private methods */

    private void applySortOption(int which) {
        presenter.setSortOption(which);
        bookshelfView.scrollToPosition(0);
        BookshelfPreferences.setSortOption(context, which);

        String[] sortOptions = context.getResources().getStringArray(R.array.sort_option);
        if (which > 0) {
            sortButton.setText(sortOptions[which - 1]);
        }
    }

    /**
     * A new layout manager is built each time because a list and a grid need different managers.
     * The decoration's margins are reapplied before the new manager is set, and the choice is
     * saved to preferences.
     */
    private void applyViewType(int which) {
        presenter.setViewMode(which);
        viewTypeButton.setImageResource(
                isListView() ? R.drawable.header_grid : R.drawable.header_list
        );
        // The grid's column count comes from the decoration, so the number of columns matches the
        // item margins.
        layoutManager = isListView()
                ? new LinearLayoutManager(context)
                : new GridLayoutManager(context, BookshelfItemDecoration.getColumnCount(context));

        bookAdapter.setViewType(which);

        /* Update layout decoration */
        shelfDecoration.setLayoutMode(which);
        shelfDecoration.applyMargins(bookshelfView);

        bookshelfView.setLayoutManager(layoutManager);
        BookshelfPreferences.setViewType(context, which);
    }

    /**
     * Reads the presenter's view type, so the presenter must be bound before this runs.
     */
    private void initViews() {
        headerView = rootView.findViewById(R.id.container_header);

        viewTypeButton = rootView.findViewById(R.id.header_view_type);
        viewTypeButton.setOnClickListener(this);
        viewTypeButton.setImageResource(
                isListView() ? R.drawable.header_grid : R.drawable.header_list
        );

        sortButton = rootView.findViewById(R.id.header_sort);
        sortButton.setOnClickListener(this);

        titleView = rootView.findViewById(R.id.header_bookshelf_title);
        titleView.setOnClickListener(this);

        layoutManager = isListView()
                ? new LinearLayoutManager(context)
                : new GridLayoutManager(context, BookshelfItemDecoration.getColumnCount(context));

        // Created with the current view type; applyViewType later switches it through
        // setLayoutMode.
        shelfDecoration = new BookshelfItemDecoration(context, presenter.getViewType());
        bookAdapter = new BookAdapter(context, presenter);
        bookshelfView = rootView.findViewById(R.id.bookshelf);
        bookshelfView.setHasFixedSize(true);
        bookshelfView.addItemDecoration(shelfDecoration);
        bookshelfView.setItemAnimator(new DefaultItemAnimator());
        bookshelfView.setLayoutManager(layoutManager);
        bookshelfView.setAdapter(bookAdapter);
        shelfDecoration.applyMargins(bookshelfView);

        kioskExitView = rootView.findViewById(R.id.iv_kiosk_exit);
        kioskExitView.setOnClickListener(this);
        // Stays hidden until onKnoxKioskEnabled receives a LinkTarget event.
        kioskExitView.setVisibility(View.GONE);

        rootView.findViewById(R.id.iv_yoon_exit).setOnClickListener(this);
        // Shown only when the app runs under one specific package name; under any other name the
        // exit button stays gone.
        rootView.findViewById(R.id.iv_yoon_exit)
                .setVisibility("com.yoons.spindle.eplis".equals(context.getPackageName())
                        ? View.VISIBLE
                        : View.GONE
                );
        rootView.findViewById(R.id.header_edit).setOnClickListener(this);
    }

    private boolean isListView() {
        // BookshelfPreferences.VIEW_TYPE_LIST (200) is the list; 100 (VIEW_TYPE_COMPACT) is the grid.
        return presenter.getViewType() == BookshelfPreferences.VIEW_TYPE_LIST;
    }

    private void showCategoryList() {
        presenter.enterEditMode();
    }

    /**
     * Can be called repeatedly, because after a successful release the field is null and later
     * calls do nothing. A RuntimeException from release is printed and swallowed.
     */
    protected void releaseWakeLock() {
        try {
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reapplies the stored sort option and view type, which rebuilds the layout manager, then
     * refreshes the adapter.
     */
    private void refreshSortAndView() {
        applySortOption(presenter.getSortOption());
        applyViewType(presenter.getViewType());
        bookAdapter.refresh();
    }

    /* Public methods */

    @Override
    public void loadBooks() {
        // Keeps the screen on while books load. The lock is released through releaseScreenLock or
        // when the view is destroyed.
        acquireWakeLock(context);
    }

    @Override
    public void reloadBooks() {
        // The null check covers calls made before onCreateView creates the dialog; the isShowing
        // check prevents a second show.
        if (waitDialog != null && !waitDialog.isShowing()) {
            waitDialog.show();
        }
    }

    @Override
    public void cancelAction() {
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }

    @Override
    public void startAction(int action, BookshelfArgs.BookHolder bookHolder) {
        bookAdapter.updateItem(action, bookHolder);
    }

    @Override
    public void openSearch() {
        bookAdapter.refresh();
    }

    @Override
    public void closeSearch() {
        // Restores the position saved by saveScrollState and clears it, so it is used only once.
        if (bookshelfView.getLayoutManager() != null) {
            bookshelfView.getLayoutManager().onRestoreInstanceState(scrollState);
            scrollState = null;
        }
    }

    @Override
    public void moveItem(int sortOption, int viewType) {
        applySortOption(sortOption);
        applyViewType(viewType);
        bookAdapter.refresh();
    }

    @Override
    public void setCategories(List<CategoryItem> categories) {
        // The popup opens below the header, and a CloseSignal is then posted on the bus.
        new CategoryPopup(context, categories).showAsDropDown(headerView);
        BusProvider.post(new BookshelfArgs.CloseSignal());
    }

    @Override
    public void searchBooks(String title) {
        Toast.makeText(context, title, Toast.LENGTH_LONG).show();
    }

    @Override
    public void startActionMode(
            BookshelfActionController.BookshelfMode mode,
            ActionMode.Callback callback
    ) {
        if (callback != null) {
            // context is the hosting activity, which this cast requires to be an
            // AppCompatActivity. A null callback starts no action mode.
            AppCompatActivity appCompatActivity = (AppCompatActivity) context;
            appCompatActivity.startSupportActionMode(callback);
        }
    }

    @Override
    public void showCategoryDialog(int action, ModelHolders.RecordHolders.TimedLabel label) {
        bookAdapter.updateItem(action, label);
    }

    @Override
    public void openBookDetail(BookshelfModel book) {
        bookAdapter.setBooks(book.getBooks());
    }

    @Override
    public void showBookMenu(int action, ModelHolders.RecordHolders.CountedLabel label) {
        bookAdapter.updateItem(action, label);
    }

    @Override
    public void renameCategory(String newName) {
        titleView.setText(newName);
    }

    @Override
    public void removeCategory(int category) {
        presenter.setSortOption(category);
    }

    /* Event handling methods */

    @Subscribe
    @SuppressWarnings("unused")
    public void onBookDeleteFromShelf(BookshelfArgs.StringHolder bid) {
        // Turns a remove-from-shelf request into a change to "my_shelf" carrying the book id.
        // onChangeBookshelf in this fragment also receives that event.
        BusProvider.post(new BookshelfArgs.StringTriple(
                "my_shelf", bid.text, ""
        ));
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void onBookDeleted(ListWrappers.ItemListWrapper items) {
        // If the current category is "download" in any letter case, the shelf shows as empty;
        // otherwise the presenter gets the event's items. In both cases, each entry is then
        // deleted from the shelf store and the purchase store by its bid.
        boolean backToShelf = presenter.getCategoryName()
                .equalsIgnoreCase("download");

        if (backToShelf) {
            presenter.showEmptyState();
        } else {
            presenter.showBooks(items.items);
        }

        for (DownloadEntry item : items.items) {
            BookshelfDao.getInstance(context).deleteBook(item.bid);
            PurchaseDb.getInstance(context).deleteBook(item.bid);
        }
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void onCategoryDialog(BookshelfArgs.ResumeSignal resume) {
        // Enters edit mode half a second later, on a Handler bound to the calling thread's looper.
        new Handler().postDelayed(this::showCategoryList, 500);
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void onChangeBookshelf(BookshelfArgs.StringTriple bookshelfInfo) {
        // Pauses, closes and cancels pending bookshelf work over the bus, then shows the new
        // shelf's info with an empty list and no selection.
        BusProvider.post(new BookshelfArgs.PauseSignal());
        BusProvider.post(new BookshelfArgs.CloseSignal());
        BusProvider.post(new BookshelfArgs.CancelSignal());

        presenter.showBookInfo(
                bookshelfInfo.title, bookshelfInfo.author, bookshelfInfo.path
        );
        presenter.showEmptyState();
        presenter.clearSelection();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_view_type:
                // Toggles between 100 and 200. Any value other than 100 switches to the grid (100).
                applyViewType(
                        (presenter.getViewType() == 100)
                                ? 200
                                : 100
                );
                break;

            case R.id.header_sort:
                SortPopup sortPopup = new SortPopup(context, view);
                sortPopup.show();
                break;

            case R.id.header_bookshelf_title:
                showCategoryList();
                break;

            case R.id.iv_kiosk_exit:
                BusProvider.post(new LinkModels.LinkPlaceholder());
                break;

            case R.id.iv_yoon_exit:
                new FinishConfirmDialog(context).show();
                break;

            case R.id.header_edit:
                // The edit button passes itself to the presenter's attachToolbar.
                presenter.attachToolbar(view);
                break;

            default:
                break;
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {
        rootView = inflater.inflate(R.layout.container_main, container, false);
        // context is the activity, used below for every dialog, preference and database call.
        context = getActivity();

        waitDialog = new LoadingDialog(context);
        presenter = new BookshelfPresenter();
        presenter.bindPresenter(context, this);

        initViews();

        // A fresh start (no saved state) is editable and clears the selection; a recreated
        // fragment keeps its selection.
        presenter.setEditable(savedInstanceState == null);
        presenter.showEmptyState();

        if (savedInstanceState == null) {
            presenter.clearSelection();
        }

        BusProvider.post(new ScreenEvents.Toggle(true));
        // From here on, events reach the @Subscribe handlers until onDestroyView unregisters the
        // fragment.
        BusProvider.register(this);

        return rootView;
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void onDeleteRequest(BookshelfArgs.FlagAndItems flagAndItems) {
        new DeleteBooksDialog(context, flagAndItems.items).show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Releases the screen lock here so it does not outlive the view.
        releaseWakeLock();
        presenter.showLoading();
        waitDialog.dismiss();

        ResizableBookViewHolder.resetSharedSize();

        // Matches the register call in onCreateView, so a destroyed view receives no more events.
        BusProvider.unregister(this);
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void onDownloadBooks(BookshelfArgs.BookListBox books) {
        // Books that need a device check go to DeviceCheckForDownload; the rest go straight to
        // UsableBookDownload. For DeviceDTO.Usable results that report the device as available,
        // onVerifyDevice starts UsableBookDownload.
        if (DeviceCheckForDownload.needDeviceCheck(books.books)) {
            new DeviceCheckForDownload(context, books.books).execute();
        } else {
            new UsableBookDownload(context, books.books).execute();
        }
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void onDownloadNotEnoughSpace(LinkParts.EmptyPart emptyPart) {
        presenter.finishActivity();
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void onKnoxKioskEnabled(LinkModels.LinkTarget linkTarget) {
        kioskExitView.setVisibility(View.VISIBLE);
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void onOpenBook(BookshelfArgs.ItemHolder itemHolder) {
        BookOpener.openBook(context, itemHolder.item);
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void onPreparedBackdoor(LinkParts.LabelPart backdoor) {
        // Records the label on the shelf under the fixed "BACKDOOR" id, then switches to
        // "my_shelf" through the same StringTriple event that onChangeBookshelf handles.
        BookshelfDao.getInstance(context).addToShelf(
                "BACKDOOR", backdoor.label
        );
        BusProvider.post(new BookshelfArgs.StringTriple(
                "my_shelf", "BACKDOOR",
                ""
        ));
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void onPreparedBook(LinkParts.KeyValuePair keyValuePair) {
        // The pair is passed in reverse order: second first, then first.
        PurchaseDb.getInstance(context).savePurchase(keyValuePair.second, keyValuePair.first);
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void onSortOptionChanged(BookshelfArgs.ProgressValue sort) {
        // Only a changed option is stored and applied; receiving the same progress value again
        // does nothing.
        if (presenter.getSortOption() != sort.progress) {
            presenter.setSortOption(sort.progress);
            refreshSortAndView();
        }
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void onSync(BookshelfArgs.BoolValue sync) {
        presenter.updateBadges();
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void onVerifyBooks(BookDTO.Usable usable) {
        // An available result adds its response value to the saved downloads. Otherwise the error
        // code decides: "600" marks the app unavailable and posts an exceed-limit event, "400"
        // shows an out-of-service toast, "999" goes to account error handling, and an empty or
        // other code is ignored.
        if (usable.available) {
            BookshelfPreferences.addToDownloads(context, usable.response.value);
        } else if (!TextUtils.isEmpty(usable.error)) {
            switch (usable.error) {
                case "600":
                    AppConfig.setAvailable(context, false);
                    BusProvider.post(new ContainerActionBar.ExceedLimitEvent());
                    break;

                case "400":
                    Toast.makeText(context, R.string.out_of_service, Toast.LENGTH_LONG).show();
                    break;

                case "999":
                    AccountHelper.handleAccountError(context);
                    break;

                default:
                    break;
            }
        }
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void onVerifyDevice(DeviceDTO.Usable results) {
        // A result without a response is ignored.
        if (results.response == null) {
            return;
        }

        if (results.response.available) {
            new UsableBookDownload(context, results.books).execute();
        } else if (results.response.errorCode.equalsIgnoreCase("777")) {
            BusProvider.post(new ContainerActionBar.ExceedLimitEvent());
        } else {
            Toast.makeText(context, R.string.network_connection_error, Toast.LENGTH_LONG).show();
        }
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void onWebViewClose(BookshelfArgs.BoolPair params) {
        AccountHelper.onWebViewClosed(context);
        // When first is true, a BoolValue is posted, which this fragment's onSync receives to
        // update badges. When second is false, the selection is cleared.
        if (params.first) {
            BusProvider.post(new BookshelfArgs.BoolValue());
        }

        if (!params.second) {
            presenter.clearSelection();
        }
    }

    @SuppressLint({ "InvalidWakeLockTag", "WakelockTimeout" })
    protected void acquireWakeLock(Context context) {
        // Any earlier lock is released first, so repeated loadBooks calls hold at most one lock.
        // The lock has no timeout and stays until releaseWakeLock.
        releaseWakeLock();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, WAKE_LOCK_TAG);
        wakeLock.acquire();
    }

}
