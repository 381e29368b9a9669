/*
 * Two nested holders of static forwards with no state. ViewerSettings reads GlobalState fields and
 * methods, and ImageLoader forwards paths and page numbers to ResourceLoader. Each call reads the
 * current shared value, so results change whenever GlobalState or ResourceLoader changes.
 */
package app.facade;

import android.graphics.Bitmap;

import com.taldaro.viewer.GlobalState;
import com.taldaro.viewer.util.ResourceLoader;

public class ViewerConstants {
    public static class ViewerSettings {
        public static int getPageCount() {
            return GlobalState.mBeginningPage;
        }
        /**
         * Returns GlobalState.mBookId as the base path.
         */
        public static String getBasePath() {
            return GlobalState.mBookId;
        }
        public static int getCurrentPage() {
            // Reads GlobalState.getTotalPageCount(), which is separate from the mBeginningPage field
            // used above.
            return GlobalState.getTotalPageCount();
        }
    }

    public static class ImageLoader {
        /**
         * loadBitmap calls loadThumbnail, and loadThumbnailBitmap below calls loadResource.
         */
        public static Bitmap loadBitmap(String path) {
            return ResourceLoader.loadThumbnail(path);
        }
        public static Bitmap loadThumbnailBitmap(String path) {
            return ResourceLoader.loadResource(path);
        }
        public static Bitmap loadBitmapById(int pageNumber) {
            return ResourceLoader.decodeImage(pageNumber);
        }
        /**
         * Plain string concatenation with no separator added, so a prefix "dir" and the path
         * "a.png" give "dira.png"; a null prefix becomes the text "null".
         */
        public static String resolvePath(String path) {
            return ResourceLoader.subtitlePath + path;
        }
        public static String getPageFileName(int pageNumber) {
            return ResourceLoader.getResourceName(pageNumber);
        }
    }
}
