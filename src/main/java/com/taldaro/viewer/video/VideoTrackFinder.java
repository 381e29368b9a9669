package com.taldaro.viewer.video;

import android.content.Context;

import com.taldaro.viewer.util.ContentInfo;
import com.taldaro.viewer.util.FileOpener;
import content.model.ContentItem;

import java.util.ArrayList;

public class VideoTrackFinder {

    public static int getVideoPosition(Context context) {
        final ContentItem videoContent = findVideoTrack(0);
        int lastPosition = 0;

        if (videoContent != null && videoContent.getChild("file") != null) {
                final String videoResolvedPath = FileOpener.resolvePath(videoContent.getChild("file").getAttribute("Path"));

                lastPosition = PlaybackPositionStore.getPosition(context, videoResolvedPath);
        }

        return lastPosition;
    }

    public static ContentItem findVideoTrack(int page) {
        // Content items of the page
        final ArrayList<ContentItem> audioContentItemsOnPage = ContentInfo.getAudioElements(page + 1);

        // Nothing to search on this page
        if (audioContentItemsOnPage == null || audioContentItemsOnPage.size() == 0) {
            return null;
        }

        return findFirstVideo(audioContentItemsOnPage);
    }

    private static ContentItem findFirstVideo(ArrayList<ContentItem> audios) {
        // Return the first video item that has a file path
        for (ContentItem audio: audios) {
            if (isVideoWithFile(audio)) {
                return audio;
            }
        }

        return null;
    }

    private static boolean isVideoWithFile(ContentItem audio) {
        final boolean isVideo = audio.type.equalsIgnoreCase("video");
        if (isVideo) {
            // Ensure that file is not null and has a path set
            if (audio.getChild("file") != null) {
                String path = audio.getChild("file").getAttribute("Path");
                return path != null && path.length() > 0;
            }
        }

        return false;
    }
}
