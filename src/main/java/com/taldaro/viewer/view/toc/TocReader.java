/*
 * Builds table-of-contents entries from the shared content tree, turning each item element under
 * spindlebook/toc into a TocEntry; with no root or no toc element the result is an empty list
 * rather than null.
 */
package com.taldaro.viewer.view.toc;

import content.model.ContentItem;
import androidx.annotation.NonNull;

import com.taldaro.viewer.util.ContentInfo;

import java.util.ArrayList;
import java.util.List;

class TocReader {

    @NonNull
    public static List<TocEntry> loadEntries() {
        List<TocEntry> entries = new ArrayList<>();

        List<ContentItem> tocItems = loadTocItems();
        if (tocItems != null) {
            for (ContentItem tocItem : tocItems) {
                TocEntry entry = new TocEntry();
                // Integer.parseInt throws NumberFormatException when the page text is not a whole
                // number, and the exception ends the whole load.
                entry.page = Integer.parseInt(tocItem.getChild("page").text);
                entry.title = tocItem.getChild("title").text;
                entry.subtitle = tocItem.getChild("subtitle").text;
                entries.add(entry);
            }
        }

        return entries;
    }

    private static List<ContentItem> loadTocItems() {
        ContentItem rootElem = ContentInfo.getRootElement();
        if (rootElem != null) {
            ContentItem toc = rootElem.getChild("spindlebook").getChild("toc");
            if (toc != null) {
                return toc.getChildren("item");
            }
        }
        return null;
    }
}
