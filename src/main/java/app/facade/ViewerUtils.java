/*
 * Static forwards to FileOpener, ContentInfo and FilePaths, each passing its arguments through and
 * returning the callee's result.
 */
package app.facade;

import android.content.Context;

import com.taldaro.viewer.util.ContentInfo;
import com.taldaro.viewer.util.FileOpener;
import com.taldaro.viewer.util.FilePaths;

import java.util.List;

import lombok.NonNull;

public class ViewerUtils {

    public static String getLocalizedText(String text) {
        return FileOpener.resolveFilePath(text);
    }

    /**
     * Always passes true as the first argument, so callers cannot choose the other getAudioPaths
     * mode.
     */
    public static @NonNull List<String> getPageList(int pageNumber) {
        return ContentInfo.getAudioPaths(true, pageNumber);
    }

    public static String getFileNameFromPath(String path) {
        return FilePaths.namedRecordingPath(path);
    }

    /**
     * Hands the context and book string to FileOpener.openVideo.
     */
    public static void openViewer(Context context, String book) {
        FileOpener.openVideo(context, book);
    }
}
