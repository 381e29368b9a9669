package com.taldaro.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import app.core.BusProvider;

/** Starts the app the way the launcher does and waits for what it does in the background. */
public final class App {
    private App() {
    }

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
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        try {
            Class<T> launcher = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(launcher, intent).setup();
            idle();
            return controller;
        } catch (ClassNotFoundException e) {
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
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            idle();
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
        if (view.getId() != View.NO_ID) {
            try {
                out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                // an id made in code has no name
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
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
