package device;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;

/**
 * Free space on the internal storage and on the SD card, and the SD card's path.
 */
public class StorageInfo {

    /**
     * Free bytes on the internal data partition.
     */
    public static long getInternalFreeSpace() {
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
    }

    /**
     * Free bytes on the SD card, or 0 when no SD card is mounted.
     */
    public static long getExternalFreeSpace(Context context) {
        String path = getSdCardPath(context);
        return TextUtils.isEmpty(path) ? 0 : new StatFs(path).getAvailableBytes();
    }

    /**
     * The app's files folder on a mounted removable volume, with a trailing "/", or "" when there
     * is none. The first entry of getExternalFilesDirs is the primary (built-in) storage, so only
     * the later ones are SD cards.
     */
    public static String getSdCardPath(Context context) {
        File[] dirs = context.getExternalFilesDirs(null);
        for (int i = 1; i < dirs.length; i++) {
            if (dirs[i] != null
                    && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dirs[i]))) {
                return dirs[i].getAbsolutePath() + "/";
            }
        }
        return "";
    }

    public static boolean isExternalStorageAvailable(Context context) {
        return !TextUtils.isEmpty(getSdCardPath(context));
    }
}
