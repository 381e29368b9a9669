package com.taldaro.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.taldaro.eplis.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

import app.core.BusProvider;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import server.ReplacementServer;


/** Starts the app the way the launcher does and waits for what it does in the background. */
public final class App {
    private App() {
    }

    /** The activities App.start() started in this test; AppTestRunner ends them after it. */
    private static final List<ActivityController<?>> started = new ArrayList<>();

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Static fields of the app that hold a previous test's objects (its Application's databases and
     * preferences, its activities and views on the bus): the sandbox keeps the app's classes loaded
     * from one test to the next, while each test gets a new Application.
     */
    private static final String[] PREVIOUS_TEST = {
            "com.taldaro.database.SpindleDatabase#db", "com.taldaro.database.PurchaseDb#instance",
            "com.taldaro.database.LastPageStore#instance", "com.taldaro.database.ProgressStore#instance",
            "com.taldaro.database.DrawingDao#instance", "com.taldaro.database.DownloadStore#INSTANCE",
            "com.taldaro.database.AnswerDao#instance", "com.taldaro.database.BookDao#instance",
            "com.taldaro.database.BookmarkDao#instance", "com.taldaro.database.StudyCompleteDb#instance",
            "com.taldaro.database.StudyDurationDb#instance", "com.taldaro.database.BookshelfDao#instance",
            "com.taldaro.database.NoteStore#instance", "com.taldaro.viewer.util.SharedBitmapCache#instance",
            "com.taldaro.viewer.util.PageLoadHandler#instance", "com.taldaro.viewer.util.BitmapCache#instance",
            "com.taldaro.viewer.util.PageBitmapCache#instance", "com.taldaro.viewer.tracker.PageProgress#instance",
            "com.taldaro.viewer.tracker.CompletionTracker#instance", "com.taldaro.viewer.view.audio.AudioFragment#sInstance",
            "com.taldaro.viewer.AbsBookActivity#sCurrentActivity", "com.taldaro.viewer.AbsBookActivity#sResumed",
            "com.taldaro.viewer.AbsBookActivity#sRecreating", "com.taldaro.viewer.GlobalState#mBookId",
            "com.taldaro.viewer.GlobalState#mRootDir", "app.category.CategoryPrefs#prefs",
            "com.taldaro.viewer.ContinueReading#sPrefs", "com.taldaro.viewer.video.PasswordStore#prefs",
            "com.taldaro.container.auth.login.LoginPrefs#prefs", "com.taldaro.container.rest.request.CheckAds#mAdsDialog",
            "com.taldaro.container.bookshelf.helper.BookshelfPreferences#prefs",
    };

    /** Clears what a previous test left in the app's statics and unregisters its objects from the bus. */
    static void forgetPreviousTest() {
        Object application = RuntimeEnvironment.getApplication();
        for (Object subscriber : new ArrayList<>(BusProvider.getRegisteredObjects())) {
            if (subscriber != application) {
                BusProvider.unregister(subscriber);
            }
        }
        for (String name : PREVIOUS_TEST) {
            String[] parts = name.split("#");
            try {
                Field field = Class.forName(parts[0]).getDeclaredField(parts[1]);
                field.setAccessible(true);
                field.set(null, field.getType() == boolean.class ? (Object) false : null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(name, e);
            }
        }
    }

    /** Starts the activity that the manifest names as the launcher, with the launcher's intent. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> start() {
        forgetPreviousTest();
        Context context = context();
        // Every device has an ANDROID_ID; Robolectric's settings start without one.
        if (Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) == null) {
            Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        }
        // As on a device, the public folders (Download, ...) lie in the external storage; Robolectric
        // keeps them apart, out of the FileProvider's external-path.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        try {
            Class<T> launcher = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(launcher, intent).setup();
            started.add(controller);
            idle();
            return controller;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Delivers a broadcast the way the system delivers it to manifest receivers: each receiver whose
     * manifest filter (actions and data) matches gets a new instance and onReceive. Robolectric's
     * sendBroadcast matches manifest receivers by action only, so a broadcast that carries data (such
     * as package:...) never reaches them. Returns the class names of the receivers reached.
     */
    public static List<String> deliver(Intent intent) {
        List<String> reached = new ArrayList<>();
        for (ResolveInfo info : context().getPackageManager().queryBroadcastReceivers(intent, 0)) {
            try {
                BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(info.activityInfo.name)
                        .getDeclaredConstructor().newInstance();
                receiver.onReceive(context(), intent);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            reached.add(info.activityInfo.name);
        }
        idle();
        return reached;
    }

    /**
     * Starts the app as {@link #start()} does and gets past what a fresh install shows first, the way a
     * user does: closes the guide, agrees to the permission notice, and closes the start's notice (ad)
     * when one comes within a few seconds. On a later start the first two are not shown and are skipped.
     */
    public static <T extends Activity> ActivityController<T> startPastFirstRun() {
        ActivityController<T> controller = start();
        clickInDialog(R.id.guide_close);
        clickInDialog(R.id.permission_agree);
        long end = System.currentTimeMillis() + 5_000;
        while (!clickInDialog(R.id.iv_ads_close) && System.currentTimeMillis() < end) {
            idle();
            sleep();
        }
        return controller;
    }

    /** Clicks the view of that id in the dialog on top that has one; false when no dialog shows one. */
    public static boolean clickInDialog(int id) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View view = dialogs.get(i).isShowing() ? dialogs.get(i).findViewById(id) : null;
            if (view != null) {
                view.performClick();
                idle();
                return true;
            }
        }
        return false;
    }

    /**
     * Serves a changed copy of the replacement server's data until the test ends: the named data file
     * (e.g. server.json) with new content, the other files and the books as they are.
     */
    public static void serveData(String file, String content) {
        try {
            Path data = Paths.get(System.getProperty(ReplacementServer.DATA_PROPERTY, "stubs/server/data")).toAbsolutePath();
            Path copy = Files.createTempDirectory("server-data");
            try (Stream<Path> files = Files.list(data)) {
                for (Path each : (Iterable<Path>) files::iterator) {
                    if (Files.isRegularFile(each)) {
                        Files.copy(each, copy.resolve(each.getFileName()));
                    }
                }
            }
            Files.write(copy.resolve(file), content.getBytes(StandardCharsets.UTF_8));
            serveFolders(copy, Paths.get(System.getProperty(ReplacementServer.BOOKS_PROPERTY, data.resolve("books").toString())));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Has the replacement server serve the given data and books folders until the test ends. */
    public static void serveFolders(Path data, Path books) throws IOException {
        if (ownData == null) {
            ownData = new String[] {System.getProperty(ReplacementServer.DATA_PROPERTY),
                    System.getProperty(ReplacementServer.BOOKS_PROPERTY)};
        }
        System.setProperty(ReplacementServer.DATA_PROPERTY, data.toString());
        System.setProperty(ReplacementServer.BOOKS_PROPERTY, books.toString());
        ReplacementServer.reset();
    }

    /** The server's data and books settings before serveFolders changed them; null when unchanged. */
    private static String[] ownData;

    /**
     * Called by AppTestRunner after each test (the sandbox keeps static state from test to test):
     * destroys the activities App.start() started, so that they leave the app's bus, empties the
     * FileProvider's cache, and serves the server's own data again, at full speed.
     */
    public static void finish() throws IOException {
        for (ActivityController<?> controller : started) {
            if (!controller.get().isDestroyed()) {
                try {
                    controller.pause().stop().destroy();
                } catch (RuntimeException e) {
                    controller.destroy();
                }
            }
        }
        started.clear();
        // FileProvider keeps the roots of the first test's folders; each test has its own.
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        if (ownData != null) {
            restore(ReplacementServer.DATA_PROPERTY, ownData[0]);
            restore(ReplacementServer.BOOKS_PROPERTY, ownData[1]);
            ownData = null;
            ReplacementServer.reset();
        }
        ReplacementServer.setFileRate(0);
        // So that what the next test sets up before its start goes to its own application.
        forgetPreviousTest();
    }

    private static void restore(String property, String value) {
        if (value == null) {
            System.clearProperty(property);
        } else {
            System.setProperty(property, value);
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the given time pass on the main looper's clock, running what falls due (animations, delayed posts). */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** Lets the main looper and the app's background threads run until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        waitFor(what, condition, false);
    }

    /**
     * Like waitFor, but the app's clock moves on with the time waited, so work that waits on
     * delayed messages (a library's batching, a handler's postDelayed) gets there.
     */
    public static void waitWithClock(String what, BooleanSupplier condition) {
        waitFor(what, condition, true);
    }

    private static void waitFor(String what, BooleanSupplier condition, boolean clock) {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            if (clock) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            } else {
                idle();
            }
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Calls a method of the JavaScript interface a WebView was given under that name, the way its
     * page would call it (only methods marked @JavascriptInterface, with string arguments).
     */
    public static void callJs(WebView webView, String name, String method, String... args) {
        Object bridge = shadowOf(webView).getJavascriptInterface(name);
        if (bridge == null) {
            throw new AssertionError("no JavaScript interface " + name);
        }
        for (Method candidate : bridge.getClass().getMethods()) {
            if (candidate.getName().equals(method) && candidate.getParameterCount() == args.length
                    && candidate.isAnnotationPresent(JavascriptInterface.class)) {
                try {
                    candidate.setAccessible(true);
                    candidate.invoke(bridge, (Object[]) args);
                    return;
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
        throw new AssertionError("no JavaScript method " + name + "." + method);
    }

    /**
     * Runs a call the way a WebView runs its page's script calls into the app: on its own bridge
     * thread, not the main one. A failure on that thread fails the test.
     */
    public static void onBridgeThread(Callable<?> call) {
        AtomicReference<Throwable> failure = new AtomicReference<>();
        Thread bridge = new Thread(() -> {
            try {
                call.call();
            } catch (Throwable e) {
                failure.set(e);
            }
        }, "JavaBridge");
        bridge.start();
        try {
            bridge.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        if (failure.get() != null) {
            throw new AssertionError("the bridge call failed", failure.get());
        }
    }

    /**
     * Lets the app run for a while as on a device: its clock passes with the wall clock, and the
     * screens App.start() started are drawn each frame (animations that step in computeScroll, such as
     * the drawer's slide, need it). For work with no single end to wait for (a start's REST calls,
     * images, delayed posts, animations).
     */
    public static void run(Duration duration) {
        long end = System.currentTimeMillis() + duration.toMillis();
        Map<View, Canvas> frames = new HashMap<>();
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            for (ActivityController<?> controller : started) {
                View screen = controller.get().getWindow().getDecorView();
                if (!controller.get().isDestroyed() && screen.getWidth() > 0 && screen.getHeight() > 0) {
                    screen.draw(frames.computeIfAbsent(screen, v -> new Canvas(
                            Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888))));
                }
            }
            sleep();
        }
    }

    /**
     * Draws an activity's screen once, as a frame on a device does (Robolectric lays windows out but
     * draws none), and returns the picture.
     */
    public static Bitmap frame(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        return picture;
    }

    /** The view tree under a view, one line a view, with the texts it shows. */
    public static String describe(View view) {
        StringBuilder out = new StringBuilder();
        describe(view, 0, out);
        return out.toString();
    }

    private static void describe(View view, int depth, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        out.append("  ".repeat(depth)).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID && (view.getId() >>> 24) != 0) {
            try {
                out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                // an id made in code has no name
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof WebView) {
            ShadowWebView web = shadowOf((WebView) view);
            if (web.getLastLoadDataWithBaseURL() != null) {
                out.append(" \"").append(web.getLastLoadDataWithBaseURL().data).append('"');
            } else if (web.getLastLoadData() != null) {
                ShadowWebView.LoadData data = web.getLastLoadData();
                out.append(" \"").append("base64".equals(data.encoding)
                        ? new String(Base64.decode(data.data, Base64.DEFAULT), StandardCharsets.UTF_8) : data.data).append('"');
            } else if (web.getLastLoadedUrl() != null) {
                out.append(" ").append(web.getLastLoadedUrl());
            }
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), depth + 1, out);
            }
        }
    }
}
