/*
 * Accepts package broadcasts only when their data string ends with this app's package name, then
 * tells the data-cleared action from the removed one.
 */
package com.taldaro.container;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PackageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or data string returns before the action is read.
        if (intent == null || intent.getDataString() == null
                || !(intent.getDataString().endsWith(context.getPackageName()))) {
            return;
        }

        // Both actions are currently ignored.
        if (Intent.ACTION_PACKAGE_DATA_CLEARED.equals(intent.getAction())) {
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
        }
    }
}
