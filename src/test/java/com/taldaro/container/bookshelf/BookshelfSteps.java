package com.taldaro.container.bookshelf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taldaro.container.auth.login.LoginRequest;
import com.taldaro.container.bookshelf.holder.BookshelfViewHolder;
import com.taldaro.container.rest.response.UserResponse;
import com.taldaro.StoragePaths;
import com.taldaro.database.DownloadEntry;
import com.taldaro.database.DownloadStore;
import com.taldaro.database.PurchaseDb;
import com.taldaro.downloader.DownloadService;
import com.taldaro.eplis.R;
import com.taldaro.testing.App;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import account.AccountManager;
import server.ReplacementServer;
import app.core.BusProvider;
import app.bookshelf.callback.BookshelfCallbacks;

/** Steps the bookshelf tests share: a fresh install, logging in as a server user, the device's state, reading and tapping the shelf. */
public final class BookshelfSteps {
    private BookshelfSteps() {
    }

    private static final List<ActivityController<?>> started = new ArrayList<>();

    /**
     * The app keeps preferences, databases and bus subscribers in static fields, which outlive a
     * Robolectric test: they are dropped here so each test starts like a fresh install.
     */
    public static void fresh() {
        String[] holders = {
                "com.taldaro.container.bookshelf.helper.BookshelfPreferences", "app.category.CategoryPrefs",
                "com.taldaro.viewer.ContinueReading", "com.taldaro.container.auth.login.LoginPrefs",
                "com.taldaro.database.SpindleDatabase", "com.taldaro.database.BookDao", "com.taldaro.database.BookshelfDao",
                "com.taldaro.database.DownloadStore", "com.taldaro.database.PurchaseDb", "com.taldaro.database.StudyCompleteDb",
                "com.taldaro.database.StudyDurationDb", "com.taldaro.database.ProgressStore", "com.taldaro.database.LastPageStore",
                "com.taldaro.database.AnswerDao", "com.taldaro.database.BookmarkDao", "com.taldaro.database.DrawingDao",
                "com.taldaro.database.NoteStore"};
        try {
            for (String holder : holders) {
                for (Field field : Class.forName(holder).getDeclaredFields()) {
                    boolean kept = SharedPreferences.class.isAssignableFrom(field.getType())
                            || SQLiteDatabase.class.isAssignableFrom(field.getType())
                            || field.getType().getName().equals(holder);
                    if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers()) && kept) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        BookshelfViewHolder.pendingBooks = null;
        freeSpace(1L << 30);
        device("shelf-device-1");
        try {
            ReplacementServer.reset();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        // The download itself is the download service's (another area's tests): here the hand-off
        // to it is what counts, so binding to it is refused and starting it is only recorded.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(App.context(), DownloadService.class));
        for (Object subscriber : new ArrayList<>(BusProvider.getRegisteredObjects())) {
            if (subscriber != App.context()) BusProvider.unregister(subscriber);
        }
    }

    /** The id of this device (a device has one; Robolectric's has none until one is given). */
    public static void device(String id) {
        Settings.Secure.putString(App.context().getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    /** Starts the app from its launcher; close() ends what was started. */
    public static Activity start() {
        ActivityController<Activity> controller = App.start();
        started.add(controller);
        return controller.get();
    }

    public static void close() {
        for (ActivityController<?> controller : started) {
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
        started.clear();
        App.idle();
    }

    /** Logs in through the app's login request, keeping the login so the next start does not drop it. */
    public static void login(String id, String password) {
        login(id, password, true);
    }

    public static void login(String id, String password, boolean keepLogin) {
        AccountManager.clear(App.context());
        LoginRequest request = new LoginRequest();
        request.setCredentials(id, password, keepLogin);
        request.requestLogin(App.context(), new BookshelfCallbacks.UserCallback() {
            @Override
            public void onSuccess(UserResponse response) {
            }

            @Override
            public void onFailed() {
                throw new AssertionError("login refused for " + id);
            }
        });
        App.waitFor("login of " + id, () -> AccountManager.getMemberNumber(App.context()) != null);
    }

    /**
     * A book as the downloader keeps it: its download row at this status, its purchase type, and
     * for a finished download its folder.
     */
    public static DownloadEntry stored(String bid, int status, String purchaseType) {
        return stored(bid, status, purchaseType, null);
    }

    public static DownloadEntry stored(String bid, int status, String purchaseType, String expires) {
        DownloadEntry entry = new DownloadEntry();
        entry.expired = expires;
        entry.bid = bid;
        entry.bidHash = bid.hashCode();
        entry.status = status;
        entry.title = "Book " + bid;
        entry.author = "";
        entry.xml = ReplacementServer.baseUrl() + "books/" + bid + ".zip";
        entry.fileList = new LinkedList<>(Collections.singletonList(entry.xml));
        entry.totalSize = 1000;
        entry.isZip = true;
        DownloadStore.getInstance(App.context()).insertIfAbsent(entry);
        PurchaseDb.getInstance(App.context()).savePurchase(purchaseType, bid);
        if (status == 4) new File(StoragePaths.getBookFilePathById(App.context(), bid)).mkdirs();
        return DownloadStore.getInstance(App.context()).findDownload(bid);
    }

    /** The free space of the device's internal storage. */
    public static void freeSpace(long bytes) {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), (int) (bytes / 4096), (int) (bytes / 4096), (int) (bytes / 4096));
    }

    /** Takes the device off the network. */
    public static void offline() {
        ConnectivityManager manager = (ConnectivityManager) App.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    /** Puts the device back on the network. */
    public static void online() {
        ConnectivityManager manager = (ConnectivityManager) App.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
    }

    public static String text(int id, Object... args) {
        return App.context().getString(id, args);
    }

    public static RecyclerView shelf(Activity activity) {
        return activity.findViewById(R.id.bookshelf);
    }

    /** The titles of the rows the shelf shows (list view). */
    public static List<String> titles(Activity activity) {
        List<String> titles = new ArrayList<>();
        RecyclerView shelf = shelf(activity);
        for (int i = 0; i < shelf.getChildCount(); i++) {
            TextView title = shelf.getChildAt(i).findViewById(R.id.book_title);
            if (title != null) titles.add(title.getText().toString());
        }
        return titles;
    }

    public static void waitForTitles(Activity activity, String... expected) {
        try {
            App.waitFor("the shelf", () -> {
                List<String> shown = titles(activity);
                return shown.size() == expected.length
                        && Arrays.stream(expected).allMatch(title -> shown.stream().anyMatch(s -> s.startsWith(title)));
            });
        } catch (AssertionError e) {
            throw new AssertionError("shelf shows " + titles(activity) + ", not " + Arrays.toString(expected));
        }
    }

    /** The row of the book with this title. */
    public static View row(Activity activity, String title) {
        RecyclerView shelf = shelf(activity);
        for (int i = 0; i < shelf.getChildCount(); i++) {
            TextView view = shelf.getChildAt(i).findViewById(R.id.book_title);
            if (view != null && view.getText().toString().startsWith(title)) return shelf.getChildAt(i);
        }
        throw new AssertionError("no row " + title + " in " + titles(activity));
    }

    /** Lets the app's delayed work (handlers posted for later) run, as time passes. */
    public static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The list of the popup window shown last (sort choices, categories...). */
    public static ListView popupList() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup == null || !popup.isShowing()) throw new AssertionError("no popup is showing");
        return find(popup.getContentView(), ListView.class);
    }

    /** Picks an entry of the shelf's edit popup (header "Edit"). */
    public static void editOption(Activity activity, String option) {
        click(activity, R.id.header_edit);
        later(50);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TextView entry = findText(popup.getContentView(), option);
        if (entry == null) throw new AssertionError("no " + option + " in\n" + App.describe(popup.getContentView()));
        entry.performClick();
        later(300);
    }

    /** Taps the item of the action mode's bar showing this title. */
    public static void actionItem(Activity activity, String title) {
        View item = findText(activity.getWindow().getDecorView(), title);
        if (item == null || !item.isShown()) throw new AssertionError("no action " + title + " in\n" + App.describe(activity.getWindow().getDecorView()));
        item.performClick();
        App.idle();
    }

    /** The shown view under root whose text is this, or null. */
    public static TextView findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The dialog of this kind shown last (others, such as the notice, may open meanwhile). */
    public static <T extends Dialog> T dialog(Class<T> type) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (type.isInstance(shown.get(i))) return type.cast(shown.get(i));
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        App.idle();
    }
}
