package com.taldaro.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.taldaro.container.auth.login.LoginActivity;
import com.taldaro.container.bookshelf.action.BookshelfActionController;
import com.taldaro.container.bookshelf.holder.BookshelfViewHolder;
import com.taldaro.container.data.Book;
import com.taldaro.database.DownloadEntry;
import com.taldaro.database.DownloadStore;
import com.taldaro.downloader.DownloadService;
import com.taldaro.downloader.Downloads;
import com.taldaro.eplis.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.List;

import app.core.BusProvider;
import app.core.LinkParts;

/**
 * The shelf as a learner uses it: log in, show the purchased books, get a book onto the device with
 * a tap on its cell and tap its cell to read it.
 */
public final class Shelf {
    private Shelf() {
    }

    /** The application whose download service runs (each test has its own). */
    private static Application serviced;

    /** Starts the app on a device with an id and free space, logs in and shows the purchased books. */
    public static Activity loggedIn(String id, String password) {
        Settings.Secure.putString(App.context().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60708");
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1_000_000, 1_000_000, 1_000_000);
        ShadowStatFs.registerStats(App.context().getFilesDir(), 1_000_000, 1_000_000, 1_000_000);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 1_000_000, 1_000_000);
        Activity shelf = App.start().get();
        shelf.findViewById(R.id.menu_setting).performClick();
        Activity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(shelf).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.login_id)).setText(id);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_submit).performClick();
        App.waitFor("login", login::isFinishing);
        shadowOf(shelf).getNextStartedActivity();
        showPurchased(shelf);
        return shelf;
    }

    /** Shows the purchased books (the drawer's link) and waits for their cells. */
    private static void showPurchased(Activity shelf) {
        shelf.findViewById(R.id.nav_bookshelf_buy).performClick();
        App.waitFor("the purchased books", () -> {
            RecyclerView list = shelf.findViewById(R.id.bookshelf);
            return list.getAdapter() != null && list.getAdapter().getItemCount() > 1 && list.getChildCount() > 1;
        });
    }

    /** The book shown in a cell of the shelf. */
    public static Book book(Activity shelf, String bid) {
        return (Book) holder(shelf, bid)[1];
    }

    /** Presses a book's cell long, and waits until the shelf's cells are in its selection mode. */
    public static void longPress(Activity shelf, String bid) {
        ((View) holder(shelf, bid)[0]).performLongClick();
        App.waitFor("the selection mode", () -> {
            RecyclerView list = shelf.findViewById(R.id.bookshelf);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (book(list.getChildViewHolder(list.getChildAt(i))).mode == BookshelfActionController.BookshelfMode.BOOKSHELF) {
                    return false;
                }
            }
            return true;
        });
    }

    /** Taps a book's cell. */
    public static void tap(Activity shelf, String bid) {
        ((View) holder(shelf, bid)[0]).performClick();
        App.idle();
    }

    /**
     * The record the shelf's download makes for a book of the shelf (its download entry and its
     * purchase type), before any file is fetched.
     */
    public static DownloadEntry entry(Activity shelf, String bid) {
        Book book = book(shelf, bid);
        DownloadEntry entry = new DownloadEntry();
        entry.bid = book.bid;
        entry.bidHash = entry.bid.hashCode();
        entry.title = book.goodsnm;
        entry.author = book.ebook_author;
        entry.xml = book.download_url;
        entry.bookCover = book.cover_img_url;
        entry.expired = book.expdt;
        entry.accessCode = book.classcode;
        entry.fromCodeGenerator = "c".equalsIgnoreCase(book.sale_type);
        entry.type = "v".equalsIgnoreCase(book.book_type) ? 4 : 0;
        entry.status = 1;
        entry.isZip = true;
        entry.fileList = new LinkedList<>(List.of(entry.xml));
        BusProvider.post(new LinkParts.KeyValuePair(bid, book.sale_type));
        DownloadStore.getInstance(shelf).insertIfAbsent(entry);
        return entry;
    }

    /**
     * Downloads a book of the shelf as a learner does: a tap on its cell hands the download to the
     * app's download service, and the cell follows the download's own reports until it shows the
     * book downloaded.
     */
    public static void download(Activity shelf, String bid) {
        if (serviced == shelf.getApplication()) {
            tap(shelf, bid);
        } else {
            // The system's part of the service start and bind is played by Downloads.runService.
            shadowOf(shelf.getApplication()).declareComponentUnbindable(new ComponentName(shelf, DownloadService.class));
            tap(shelf, bid);
            Downloads.runService();
            serviced = shelf.getApplication();
        }
        App.waitFor("the shelf to show book " + bid + " downloaded", () -> book(shelf, bid).status == 4);
    }

    /** Taps a downloaded book's cell and waits until the app asks to start the viewer. */
    public static Intent open(Activity shelf, String bid) {
        tap(shelf, bid);
        Intent[] started = new Intent[1];
        App.waitFor("the viewer to start", () -> {
            Intent next = shadowOf(shelf).getNextStartedActivity();
            started[0] = next;
            return next != null;
        });
        return started[0];
    }

    /** Taps a downloaded book's cell and starts the viewer the app asks for. */
    public static <T extends Activity> ActivityController<T> read(Activity shelf, String bid) {
        Intent intent = open(shelf, bid);
        try {
            @SuppressWarnings("unchecked")
            Class<T> viewer = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(viewer, intent).setup();
            App.idle();
            return controller;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static Object[] holder(Activity shelf, String bid) {
        RecyclerView list = shelf.findViewById(R.id.bookshelf);
        // As a learner scrolls the shelf to the book: each position in turn, laid out at once.
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            for (int i = 0; i < list.getChildCount(); i++) {
                Book book = book(list.getChildViewHolder(list.getChildAt(i)));
                if (book != null && bid.equals(book.bid)) {
                    return new Object[]{list.getChildAt(i), book};
                }
            }
        }
        throw new AssertionError("no cell for book " + bid + " on the shelf");
    }

    /** The book a cell shows. */
    private static Book book(RecyclerView.ViewHolder cell) {
        try {
            Field field = BookshelfViewHolder.class.getDeclaredField("book");
            field.setAccessible(true);
            return (Book) field.get(cell);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
