package com.taldaro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taldaro.downloader.DownloadService;
import com.taldaro.downloader.Downloads;
import com.taldaro.eplis.R;
import com.taldaro.testing.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;

@RunWith(com.taldaro.testing.AppTestRunner.class)
@Config(shadows = StorageChoiceTest.SdCard.class)
public class StorageChoiceTest {
    /** A device with an SD card: a second, mounted, external files folder. */
    @Implements(className = "android.app.ContextImpl")
    public static class SdCard extends ShadowContextImpl {
        static File filesDir() {
            File dir = new File(RuntimeEnvironment.getTempDirectory().createIfNotExists("sdcard").toFile(),
                    "Android/data/com.taldaro/files");
            dir.mkdirs();
            ShadowEnvironment.setExternalStorageState(dir, Environment.MEDIA_MOUNTED);
            return dir;
        }

        @Implementation
        @Override
        protected File[] getExternalFilesDirs(String type) {
            return new File[] {super.getExternalFilesDirs(type)[0], filesDir()};
        }
    }

    private ActivityController<Activity> screen;
    private ServiceController<DownloadService> service;

    @After
    public void tearDown() {
        if (service != null) service.destroy();
    }

    @Test
    public void choosingTheSdCardSendsTheNextBookThere() throws Exception {
        Application app = (Application) App.context();
        Downloads.freshDevice(1L << 30, "1005");
        Downloads.serveSampleAs("1005");
        int blocks = (1 << 30) / ShadowStatFs.BLOCK_SIZE;
        ShadowStatFs.registerStats(SdCard.filesDir(), blocks, blocks, blocks);
        screen = App.start();

        // Settings, storage: the SD card.
        TextView storage = screen.get().findViewById(R.id.nav_setting_storage);
        storage.performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.rbtn_storage_sdcard).performClick();
        assertEquals(app.getString(R.string.nav_setting_storage_sd_card), storage.getText().toString());

        RecyclerView shelf = screen.get().findViewById(R.id.bookshelf);
        Downloads.cell(shelf, "1005").performClick();
        service = Downloads.runService();
        Downloads.waitForStatus("1005", 4);
        App.idle();

        assertArrayEquals(Files.readAllBytes(Downloads.SAMPLE.resolve("info/content.xml")),
                Files.readAllBytes(new File(SdCard.filesDir(), "1005/info/content.ipf").toPath()));
        assertFalse(new File(app.getExternalFilesDir(null), "1005").exists());
        Downloads.waitFor("the SD card mark on the book's cell",
                () -> Downloads.cell(shelf, "1005").findViewById(R.id.bookshelf_sdcard).getVisibility() == View.VISIBLE);
    }
}
