package com.taldaro.viewer.video;

import com.taldaro.crypto.FileExtensions;
import content.model.ContentItem;

public class SubtitleFactory {
    private static final String[] SUBTITLE_EXTENSIONS = {".srt", ".vtt"};

    public static NamedValue createSubtitle(ContentItem subtitle) {
        String path = subtitle.getAttribute("Path");
        final String language = subtitle.getAttribute("Language");

        for (String ext : SUBTITLE_EXTENSIONS) {
            if (path.endsWith(ext)) {
                path = FileExtensions.extensionFor(path);
            }
        }

        return new NamedValue(language, path);
    }
}
