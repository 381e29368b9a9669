/*
 * Wraps one shared Otto bus so events can be posted from any thread and subscribers registered
 * without duplicates. A static set mirrors which objects the bus holds. register and unregister
 * check that set first and change it only after the bus accepts the call. post delivers directly
 * on the main thread and otherwise queues the event on a main-looper Handler, because
 * ThreadEnforcer.MAIN rejects bus calls made off the main thread.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.util.HashSet;
import java.util.Set;

public class BusProvider {

    private static Bus busInstance = new Bus(ThreadEnforcer.MAIN);
    private static Set<Object> registeredObjects = new HashSet<>();

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static Bus getBusInstance() {
        if (busInstance == null) {
            busInstance = new Bus(ThreadEnforcer.MAIN);
        }
        return busInstance;
    }

    public static Set<Object> getRegisteredObjects() {
        return registeredObjects;
    }

    public static boolean isRegistered(Object obj) {
        return registeredObjects.contains(obj);
    }

    private static void postToBus(Object event) {
        getBusInstance().post(event);
    }

    // Events are always delivered on the main thread; other threads hand them over via the handler.
    public static void post(Object event) {
        // A thread without a looper gets null from myLooper(), which also fails this test, so its
        // events take the handler path too.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            getBusInstance().post(event);
        } else {
            mainHandler.post(() -> postToBus(event));
        }
    }

    public static void register(Object obj) {
        if (!isRegistered(obj)) {
            try {
                getBusInstance().register(obj);
                // The object is recorded only after the bus call returns, so an object the bus
                // rejects stays unrecorded and a later register call tries again.
                registeredObjects.add(obj);
            } catch (IllegalArgumentException e1) {
                e1.printStackTrace();
            }
        }
    }

    public static void unregister(Object obj) {
        if (isRegistered(obj)) {
            try {
                getBusInstance().unregister(obj);
                registeredObjects.remove(obj);
            } catch (IllegalArgumentException e1) {
                e1.printStackTrace();
            }
        }
    }

}
