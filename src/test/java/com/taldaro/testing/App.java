package com.taldaro.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.core.BusProvider;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the app the way the launcher does and waits for what it does in the background. */
public final class App {
    private App() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the activity that the manifest names as the launcher, with the launcher's intent. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> start() {
        Context context = context();
        // A start is a fresh process: what earlier tests left on the app's bus (their activities,
        // views and applications) is taken off it; this test's application stays.
        for (Object subscriber : new ArrayList<>(BusProvider.getRegisteredObjects())) {
            if (subscriber != context) {
                BusProvider.unregister(subscriber);
            }
        }
        // Every device has an ANDROID_ID; Robolectric's settings start without one.
        if (Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) == null) {
            Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        }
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

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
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
