package com.taldaro.downloader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;


import com.taldaro.container.bookshelf.holder.BookshelfViewHolder;
import com.taldaro.database.BookshelfDao;
import com.taldaro.database.DownloadEntry;
import com.taldaro.database.DownloadStore;
import com.taldaro.testing.App;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import server.ReplacementServer;

/** What the download tests share: the device's storage, the books the server serves, the service. */
public final class Downloads {
    /** The sample book the server serves (stubs/server/data/books). */
    public static final Path SAMPLE = Paths.get("stubs/server/data/books/1001");

    private Downloads() {
    }

    /**
     * A device the app runs on for the first time in this test (App.finish has taken the earlier
     * test's subscribers off the bus): none of the given books stored, and this much free space on the internal storage (Robolectric reports none
     * until told).
     */
    public static void freshDevice(long freeBytes, String... bids) {
        Application app = (Application) App.context();
        for (String bid : bids) {
            DownloadStore.getInstance(app).deleteBook(bid);
            BookshelfDao.getInstance(app).deleteFromShelf("BACKDOOR", bid);
        }
        freeSpace(freeBytes);
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, DownloadService.class));
    }

    /** Free space on the internal storage, in bytes. */
    public static void freeSpace(long bytes) {
        int blocks = (int) (bytes / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), blocks, blocks, blocks);
    }

    /**
     * Has the server offer each of the given catalogue books as a free sample whose file is the
     * sample book, besides its own books (a copy of the server's data in a temporary folder), until
     * the test ends.
     */
    public static void serveSampleAs(String... bids) throws IOException {
        Path data = Files.createTempDirectory("server-data");
        Path original = Paths.get(System.getProperty(ReplacementServer.DATA_PROPERTY, "stubs/server/data"));
        try (Stream<Path> files = Files.list(original)) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                Files.copy(file, data.resolve(file.getFileName().toString()));
            }
        }
        JsonArray catalogue = JsonParser.parseString(Files.readString(original.resolve("books.json"))).getAsJsonArray();
        for (JsonElement book : catalogue) {
            if (Arrays.asList(bids).contains(book.getAsJsonObject().get("bid").getAsString())) {
                book.getAsJsonObject().addProperty("sale_type", "sample");
            }
        }
        Files.writeString(data.resolve("books.json"), catalogue.toString());
        copyFolder(original.resolve("books"), data.resolve("books"));
        for (String bid : bids) {
            copyFolder(SAMPLE, data.resolve("books").resolve(bid));
        }
        App.serveFolders(data, data.resolve("books"));
    }

    private static void copyFolder(Path from, Path to) throws IOException {
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                Path target = to.resolve(from.relativize(file).toString());
                Files.createDirectories(target.getParent());
                Files.copy(file, target, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Plays the system's part once the app has started the download service (startService) and
     * bound it without BIND_AUTO_CREATE: creates and starts the service from the app's intent and
     * hands its binder to the connection that bound it last, as Android does once the service runs
     * (Robolectric only records the start, and freshDevice keeps it from answering the bind).
     */
    public static ServiceController<DownloadService> runService() {
        Application app = (Application) App.context();
        App.waitFor("the app to start the download service", () -> shadowOf(app).peekNextStartedService() != null);
        Intent intent = shadowOf(app).getNextStartedService();
        ServiceController<DownloadService> service =
                Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
        IBinder binder = service.get().onBind(intent);
        List<ServiceConnection> bound = shadowOf(app).getBoundServiceConnections();
        bound.get(bound.size() - 1).onServiceConnected(intent.getComponent(), binder);
        return service;
    }

    /**
     * Restarts the app as a killed process comes back: the screen goes, the application ends and a
     * new one of its class is created over the same storage and started (onCreate). The download
     * service is not running then, as after a kill. App.start() shows the main screen again.
     */
    public static Application restart(ActivityController<?> screen) {
        screen.pause().stop().destroy();
        Application old = (Application) App.context();
        old.onTerminate();
        Application restarted = ReflectionHelpers.callConstructor(old.getClass());
        ReflectionHelpers.callInstanceMethod(ContextWrapper.class, restarted, "attachBaseContext",
                ReflectionHelpers.ClassParameter.from(Context.class, old.getBaseContext()));
        restarted.onCreate();
        return restarted;
    }

    /** Like App.waitFor, with the main looper's clock moving on as time passes (for delayed posts). */
    public static void waitFor(String what, BooleanSupplier condition) {
        App.waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    /** The size of a file the server serves (a path under its address), read from a GET. */
    public static long servedSize(String path) throws IOException {
        java.net.HttpURLConnection connection =
                (java.net.HttpURLConnection) new java.net.URL(ReplacementServer.baseUrl() + path).openConnection();
        try (java.io.InputStream in = connection.getInputStream()) {
            return in.readAllBytes().length;
        } finally {
            connection.disconnect();
        }
    }

    /** The stored download of a book, or null. */
    public static DownloadEntry stored(String bid) {
        return DownloadStore.getInstance(App.context()).findDownload(bid);
    }

    /** Waits until the stored download of the book has the status. */
    public static void waitForStatus(String bid, int status) {
        waitFor("book " + bid + " in status " + status, () -> stored(bid) != null && stored(bid).status == status);
    }

    /** The shelf cell showing the book. */
    public static View cell(RecyclerView shelf, String bid) {
        for (int i = 0; i < shelf.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = shelf.getChildViewHolder(shelf.getChildAt(i));
            if (holder instanceof BookshelfViewHolder
                    && bid.equals(ReflectionHelpers.<com.taldaro.container.data.Book>getField(holder, "book").bid)) {
                return holder.itemView;
            }
        }
        throw new AssertionError("no cell for book " + bid + " in\n" + App.describe(shelf));
    }

    /** The drawable resource an image view shows. */
    public static int imageOf(View cell, int id) {
        return shadowOf(((android.widget.ImageView) cell.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
