package com.taldaro.viewer.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.taldaro.viewer.GlobalState;

import java.util.ArrayList;

public class PageLoadHandler extends Handler {

    /**
     * Message codes for handleMessage. arg1 carries the page position.
     */
    public static final int MSG_PAUSE = 1500;
    public static final int MSG_SET_PAGE = 2000;
    public static final int MSG_LOAD_PAGE = 2001;

    private static PageLoadHandler instance;

    private PageBitmapCache pageCache;
    private ArrayList<LoadListener> listeners;
    private ArrayList<PageReadyListener> readyListeners;
    private LoadPageTask loadTask;
    private boolean paused = false;

    /**
     * Creates the singleton and initializes the cache and listener lists.
     *
     * @param context Context for cache initialization
     */
    private PageLoadHandler(Context context) {
        pageCache = PageBitmapCache.getInstance(context);
        listeners = new ArrayList<>();
        readyListeners = new ArrayList<>();
    }

    /**
     * Returns the singleton, creating it if needed.
     *
     * @param context Context
     * @return The global PageLoadHandler instance
     */
    public static PageLoadHandler getInstance(Context context) {
        // The context is only used when the instance is created.
        if (instance == null) {
            synchronized (PageLoadHandler.class) {
                instance = new PageLoadHandler(context);
            }
        }
        return instance;
    }

    // ── Listener management ──────────────────────────────────

    /**
     * Registers a listener invoked when a page bitmap has been loaded.
     *
     * @param listener The page ready callback
     */
    public void addReadyListener(PageReadyListener listener) {
        if (readyListeners != null && listener != null) {
            readyListeners.add(listener);
        }
    }

    /**
     * Removes a previously registered page ready listener.
     *
     * @param listener The listener to remove
     */
    public void removeReadyListener(PageReadyListener listener) {
        if (readyListeners != null && listener != null) {
            readyListeners.remove(listener);
        }
    }

    /**
     * Registers a general listener for load lifecycle events.
     *
     * @param listener The load lifecycle listener
     */
    public void addListener(LoadListener listener) {
        if (listeners != null && listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * Removes a previously registered load lifecycle listener.
     *
     * @param listener The listener to remove
     */
    public void removeListener(LoadListener listener) {
        if (listeners != null && listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Clears all listeners, cancels the load task, and releases the singleton.
     */
    public void release() {

        // Nulled lists make the add and remove methods no-ops on this object.
        if (listeners != null) {
            listeners.clear();
            listeners = null;
        }

        if (readyListeners != null) {
            readyListeners.clear();
            readyListeners = null;
        }

        // Only a running task is cancelled. A task in any other state is left as is.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
            loadTask = null;
        }

        if (instance != null) {
            // Drops queued load, set-page and pause messages, including delayed ones.
            instance.removeCallbacksAndMessages(null);
            instance = null;
        }

    }

    /**
     * Handles a message from the message queue by dispatching to
     * pause, set-page, or load-page logic.
     *
     * @param msg The incoming message
     */
    @Override
    public void handleMessage(Message msg) {
        int page = msg.arg1;
        switch (msg.what) {
            case MSG_LOAD_PAGE:
                // Pages at or past GlobalState.mTotalPages are ignored, and no listener is called.
                if (page < GlobalState.mTotalPages) {
                    if (listeners != null) {

                        for (LoadListener l : listeners) {
                            l.onLoadStart(page);
                        }
                    }
                    // Each message starts a new task. The field then refers only to the newest, so
                    // pause can cancel only that one.
                    loadTask = new LoadPageTask();
                    loadTask.execute(page);
                    // Clearing paused lets this task and any still-running one deliver results.
                    paused = false;
                }
                break;

            case MSG_SET_PAGE:
                pageCache.setCurrentPage(page);
                if (listeners != null) {
                    for (LoadListener l : listeners) {
                        l.onPageSet(page);
                    }
                }
                break;

            case MSG_PAUSE:
                // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so ready
                // listeners never hear of it. paused also holds back tasks that finish later.
                if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
                    loadTask.cancel(true);
                }
                paused = true;
                if (listeners != null) {
                    for (LoadListener l : listeners) {
                        l.onPause();
                    }
                }
                break;

            default:
                break;

        }
    }

    /**
     * Posts a message to this handler.
     *
     * @param what The message type (e.g., {@link #MSG_LOAD_PAGE})
     * @param arg1 Integer argument (typically a page position)
     */
    public void postMessage(int what, int arg1) {
        Message message = Message.obtain(this, what, arg1, 0);
        this.sendMessage(message);
    }

    /**
     * Posts a delayed message to this handler.
     *
     * @param what  The message type
     * @param arg1  Integer argument
     * @param delayedMs Delay in milliseconds before the message fires
     */
    public void postMessageDelayed(int what, int arg1, int delayedMs) {
        Message message = Message.obtain(this, what, arg1, 0);
        this.sendMessageDelayed(message, delayedMs);
    }

    /**
     * Callback interface for general load lifecycle events.
     */
    public interface LoadListener {
        void onPause();

        void onLoadStart(int page);

        void onPageSet(int page);
    }

    /**
     * Callback interface invoked when a page bitmap has been loaded.
     */
    public interface PageReadyListener {
        void onPageLoaded(int page, Bitmap bitmap);
    }

    /**
     * Internal AsyncTask that loads a page bitmap off the UI thread.
     */
    private class LoadPageTask extends AsyncTask<Integer, Void, Void> {

        private int page;
        private Bitmap bitmap;

        /**
         * Loads the page bitmap on a background thread.
         *
         * @param position Varargs containing the page position
         * @return {@code null}
         */
        @Override
        protected Void doInBackground(Integer... position) {
            // Runs on a worker thread, and getPageBitmap may decode and recycle bitmaps there.
            page = position[0];
            bitmap = pageCache.getPageBitmap(page);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // paused is read at delivery time, so a pause after loading still suppresses the
            // callback.
            if (readyListeners != null && !paused) {
                for (PageReadyListener l : readyListeners) {
                    l.onPageLoaded(page, bitmap);
                }
            }
        }
    }

}
