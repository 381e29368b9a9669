/*
 * Pairs a presenter interface with a view interface for a bookshelf screen. The presenter takes
 * requests keyed by list position (menus, state flags, category dialogs, reordering), plus search,
 * loading and category edits. The view shows books, loading and empty states, messages, dialogs
 * and edit mode. The view receives its presenter only through bindPresenter, and nothing here
 * fixes a call order or a threading rule.
 */
package app.bookshelf.view;

import android.content.Context;
import android.view.View;

import androidx.appcompat.view.ActionMode;

import app.bookshelf.args.BookshelfArgs;
import app.core.ModelHolders;

import com.taldaro.container.bookshelf.action.BookshelfActionController;
import com.taldaro.container.bookshelf.model.BookshelfModel;
import com.taldaro.container.data.CategoryItem;
import com.taldaro.database.DownloadEntry;

import java.util.List;

public interface BookshelfContract {

    interface BookshelfPresenter {

        void releaseScreenLock();

        void saveScrollState();

        void scrollToTop();

        void loadBooks();

        void reloadBooks();

        void cancelAction();

        void showBookMenu(int position, ModelHolders.RecordHolders.CountedLabel countedLabel);

        void updateBookState(int position, BookshelfArgs.BoolFlag flag);

        void showCategoryDialog(int position, ModelHolders.RecordHolders.TimedLabel timedLabel);

        void setCategories(List<CategoryItem> categories);

        void startAction(int position, BookshelfArgs.BookHolder data);

        void openBookDetail(BookshelfModel bookItem);

        void searchBooks(String keyword);

        void openSearch();

        void closeSearch();

        void renameCategory(String name);

        void removeCategory(final int position);

        void moveItem(int fromPos, int toPos);

        void startActionMode(BookshelfActionController.BookshelfMode mode, ActionMode.Callback callback);

    }

    interface BookshelfView {

        /**
         * setSortOption and getSortOption pass the sort mode as a plain int; this interface does
         * not fix which values are valid.
         */
        void setSortOption(int mode);

        int getSortOption();

        void setViewMode(int mode);

        int getViewType();

        void refresh();

        void updateBadges();

        void setEditable(boolean editable);

        void showEmptyState();

        void scrollToTop();

        void enterEditMode();

        void clearSelection();

        /**
         * The contract's only way to hand the view both a Context and its presenter.
         */
        void bindPresenter(Context context, BookshelfPresenter presenter);

        void attachToolbar(View sortView);

        void showMessage(String errorMsg);

        void showBooks(List<DownloadEntry> data);

        void showLoading();

        void hideLoading();

        void openBook(String bid);

        /**
         * Takes the book id separately from the display strings msg and subTitle.
         */
        void showBookInfo(String msg, String bid, String subTitle);

        void dismissDialog();

        void finishActivity();

        String getTitle();

        String getCategoryName();
    }

}
