/*
 * Runs download tasks on a fixed pool of two threads, with later tasks waiting in an unbounded
 * deque, and tracks which tasks are running so they can be cancelled. beforeExecute and
 * afterExecute drive each task's start and finish callbacks. afterExecute also stops the owning
 * service once nothing is queued or running. Every submitted Runnable must be a DownloadTask,
 * since the hooks and cancel loops cast to it.
 */
package com.taldaro.downloader;

import java.util.Iterator;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownloadExecutor extends ThreadPoolExecutor {

    private DownloadService service;

    /**
     * Holds tasks between beforeExecute and afterExecute; the pool's own queue holds only tasks
     * not yet started.
     */
    private LinkedBlockingDeque<Runnable> runningTasks;

    public DownloadExecutor(DownloadService service) {
        super(2, 2, 7200000, TimeUnit.MILLISECONDS, new LinkedBlockingDeque<Runnable>());
        this.service = service;
        this.runningTasks = new LinkedBlockingDeque<>();
    }

    /**
     * Marks the task stopped first, so a running copy loop sees isCancelled and ends. Removing it
     * from the queue keeps a waiting task from ever running.
     */
    private void removeTask(DownloadTask task) {
        task.markStopped();
        this.getQueue().remove(task);
        this.runningTasks.remove(task);
    }

    /**
     * Returns a deque containing copies of the tasks currently in the queue plus running tasks.
     */
    private LinkedBlockingDeque<Runnable> snapshotQueue() {
        // Holds the same task objects as the live queue and running set, so the loops below can
        // stop them while those collections change underneath.
        LinkedBlockingDeque<Runnable> snapshot = new LinkedBlockingDeque<>();
        snapshot.addAll(this.getQueue());
        snapshot.addAll(this.runningTasks);
        return snapshot;
    }

    public void cancelAll() {
        Iterator<Runnable> queueIterator = snapshotQueue().iterator();
        while (queueIterator != null && queueIterator.hasNext()) {
            DownloadTask task = (DownloadTask) queueIterator.next();
            removeTask(task);
        }
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        ((DownloadTask) r).onTaskFinished();
        runningTasks.remove(r);
        if (service != null) {
            // Both counts at zero means the last task has finished. For example, with two tasks
            // running and none queued, this is reached after the second one ends.
            if (runningTasks.size() == 0 && this.getQueue().size() == 0) {
                service.stopDownloadService();
            }
        }
    }

    public void cancelById(int hashId) {
        Iterator<Runnable> queueIterator = snapshotQueue().iterator();
        while (queueIterator != null && queueIterator.hasNext()) {
            DownloadTask task = (DownloadTask) queueIterator.next();
            if (task.getId() == hashId) {
                removeTask(task);
                // Only the first task with a matching id is stopped.
                break;
            }
        }
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t, r);
        ((DownloadTask) r).onTaskStarted();
        this.runningTasks.add(r);
    }
}
