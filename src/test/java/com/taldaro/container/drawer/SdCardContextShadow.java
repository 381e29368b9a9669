package com.taldaro.container.drawer;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * A device with a removable SD card: Robolectric's context lists only the built-in storage among
 * the external files folders; this one adds a mounted card after it.
 */
@Implements(className = "android.app.ContextImpl")
public class SdCardContextShadow extends ShadowContextImpl {

    @Implementation
    @Override
    protected File[] getExternalFilesDirs(String type) {
        File card = new File(ShadowEnvironment.addExternalDir("sdcard"), "Android/data/com.taldaro/files");
        card.mkdirs();
        ShadowEnvironment.setExternalStorageState(card, Environment.MEDIA_MOUNTED);
        File[] builtIn = super.getExternalFilesDirs(type);
        return new File[] {builtIn[0], card};
    }
}
