package com.taldaro.container.yoon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.taldaro.eplis.R;
import com.taldaro.testing.App;
import com.taldaro.testing.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** The in-app updater the update offer starts: the APK from the server, installed through the FileProvider. */
@RunWith(AppTestRunner.class)
public class AppUpdaterTest {

    @Test
    public void theOfferedApkIsDownloadedAndHandedToTheInstaller() throws Exception {
        App.serveData("server.json", "{\"app_version\": {\"android\": \"1.1\"}, \"device_limit\": 2, \"time_tolerance_seconds\": 600}");
        Activity activity = App.startPastFirstRun().get();
        File downloads = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        File old = new File(downloads, "bookshelf-1-0.apk");
        Files.write(old.toPath(), new byte[] {1, 2, 3});
        File other = new File(downloads, "other-app.apk");
        Files.write(other.toPath(), new byte[] {4, 5});

        new AppUpdater().startUpdate(activity, 1.1f);
        App.waitFor("the installer", () -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.taldaro.eplis.provider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith("/Download/bookshelf-1-1.apk"));
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File apk = new File(downloads, "bookshelf-1-1.apk");
        assertArrayEquals(new byte[] {'P', 'K'}, Arrays.copyOf(Files.readAllBytes(apk.toPath()), 2));
        assertFalse(old.exists());
        assertTrue(other.exists());
        // Not in the shared Downloads folder, where another app could replace it.
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "bookshelf-1-1.apk").exists());
    }

    @Test
    public void aVersionTheServerDoesNotOfferEndsInTheFailureMessage() {
        Activity activity = App.startPastFirstRun().get();
        new AppUpdater().startUpdate(activity, 1.2f);
        App.waitFor("the failure message", () -> activity.getString(R.string.update_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(activity).peekNextStartedActivity());
    }
}
