package com.taldaro.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.admin.DeviceAdminInfo;
import android.app.admin.DeviceAdminReceiver;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.taldaro.testing.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

/** The device-admin and package receivers, reached by the broadcasts the system sends them. */
@RunWith(com.taldaro.testing.AppTestRunner.class)
public class DeviceReceiversTest {

    @Test
    public void deviceAdminBroadcastsShowTheirToasts() throws Exception {
        Activity shelf = App.start().get();
        ComponentName admin = new ComponentName(shelf, AdminReceiver.class);

        // The manifest's admin declares the policies under which the system sends each callback.
        List<ResolveInfo> found = shelf.getPackageManager().queryBroadcastReceivers(
                new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED), PackageManager.GET_META_DATA);
        assertEquals(AdminReceiver.class.getName(), found.get(0).activityInfo.name);
        DeviceAdminInfo info = new DeviceAdminInfo(shelf, found.get(0));
        assertTrue(info.usesPolicy(DeviceAdminInfo.USES_POLICY_WATCH_LOGIN));
        assertTrue(info.usesPolicy(DeviceAdminInfo.USES_POLICY_LIMIT_PASSWORD));

        // The system sends them to the admin component by name.
        String[][] toasts = {
                {DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED, "KnoxCustomTest Device Admin: enabled"},
                {DeviceAdminReceiver.ACTION_PASSWORD_CHANGED, "KnoxCustomTest Device Admin: password changed"},
                {DeviceAdminReceiver.ACTION_PASSWORD_FAILED, "KnoxCustomTest Device Admin: password failed"},
                {DeviceAdminReceiver.ACTION_PASSWORD_SUCCEEDED, "KnoxCustomTest Device Admin: password succeeded"},
                {DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED, "KnoxCustomTest Device Admin: disabled"},
        };
        for (String[] toast : toasts) {
            shelf.sendBroadcast(new Intent(toast[0]).setComponent(admin));
            App.idle();
            assertEquals(toast[0], toast[1], ShadowToast.getTextOfLatestToast());
        }

        CharSequence[] warning = new CharSequence[1];
        shelf.sendOrderedBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLE_REQUESTED)
                .setComponent(admin), null, new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        warning[0] = getResultExtras(true).getCharSequence(DeviceAdminReceiver.EXTRA_DISABLE_WARNING);
                    }
                }, null, Activity.RESULT_OK, null, null);
        App.idle();
        assertEquals("Warning: KnoxCustomTest Device Admin is going to be disabled.", String.valueOf(warning[0]));
    }

    @Test
    public void packageBroadcastsForThisAppReachThePackageReceiver() {
        Activity shelf = App.start().get();
        Uri self = Uri.parse("package:" + shelf.getPackageName());
        int toasts = ShadowToast.shownToastCount();

        assertEquals(Collections.singletonList(PackageReceiver.class.getName()),
                App.deliver(new Intent(Intent.ACTION_PACKAGE_REMOVED, self)));
        assertEquals(Collections.singletonList(PackageReceiver.class.getName()),
                App.deliver(new Intent(Intent.ACTION_PACKAGE_DATA_CLEARED, self)));
        // Both are heard and, as the receiver says, left without effect.
        assertEquals(toasts, ShadowToast.shownToastCount());
    }
}
