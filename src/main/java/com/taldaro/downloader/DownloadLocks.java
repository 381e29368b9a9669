package com.taldaro.downloader;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

/**
 * Wake and Wi-Fi locks held while downloading.
 */
public class DownloadLocks {

    /**
     * The wake lock.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * The wifi lock.
     */
    private WifiManager.WifiLock wifiLock;

    /**
     * Release wake lock.
     */
    public void releaseWakeLock() {
        try {
            // release() throws if the lock was never acquired, is already released or has timed
            // out. A null lock throws too. All of these are caught here.
            wakeLock.release();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Acquire wake lock.
     *
     * @param context the context
     */
    public void acquireWakeLock(Context context) {
        PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, ":AcmeWakeLock");
        // The system drops the lock after five minutes, even while a download is still running.
        wakeLock.acquire(5 * 60 * 1000L);
    }

    /**
     * Release wifi lock.
     */
    public void releaseWifiLock() {
        try {
            wifiLock.release();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Acquire wifi lock.
     *
     * @param context the context
     */
    public void acquireWifiLock(Context context) {
        WifiManager wifiManager =
                (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        try {
            wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, ":AcmeWifiLock");
            wifiLock.acquire();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
