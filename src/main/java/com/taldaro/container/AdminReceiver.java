/*
 * Receives device-admin lifecycle and password callbacks from the system and reports each one to
 * the user in a short toast.
 */
package com.taldaro.container;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class AdminReceiver extends DeviceAdminReceiver {

    /**
     * Used by every callback below except onDisableRequested, which returns its text instead.
     */
    void showToast(Context context, CharSequence msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public CharSequence onDisableRequested(Context context, Intent intent) {
        return "Warning: KnoxCustomTest Device Admin is going to be disabled.";
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        showToast(context, "KnoxCustomTest Device Admin: disabled");
    }

    @Override
    public void onEnabled(Context context, Intent intent) {
        showToast(context, "KnoxCustomTest Device Admin: enabled");
    }

    @Override
    public void onPasswordChanged(Context context, Intent intent) {
        showToast(context, "KnoxCustomTest Device Admin: password changed");
    }

    @Override
    public void onPasswordFailed(Context context, Intent intent) {
        showToast(context, "KnoxCustomTest Device Admin: password failed");
    }

    @Override
    public void onPasswordSucceeded(Context context, Intent intent) {
        showToast(context, "KnoxCustomTest Device Admin: password succeeded");
    }

}
