/*
 * Loads the book's search.xml from ResourceLoader.basePath and keeps its page elements in a static
 * list that getResults returns. The file is decrypted with the book id when FileCrypto marks it,
 * and parsed as plain XML otherwise.
 */
package com.taldaro.viewer.util;

import content.model.ContentItem;

import com.taldaro.crypto.FileCrypto;
import com.taldaro.crypto.FileExtensions;
import com.taldaro.viewer.GlobalState;

import java.io.File;
import java.util.ArrayList;

public class SearchIndex {
    /**
     * Stays null until a load finds a spindlebook element. A later load that finds none keeps the
     * previous list.
     */
    private static ArrayList<ContentItem> results;

    public static ArrayList<ContentItem> getResults() {
        return results;
    }

    /**
     * Only target modes 1001 and 1002 parse anything, and only mode 1001 first rewrites the path
     * through FileExtensions.extensionFor. Other modes leave results as they were.
     */
    public static void loadSearchIndex(String bid) {
        String path = ResourceLoader.basePath + "info" + File.separator + "search.xml";
        switch (GlobalState.mTargetMode) {
            case 1001:
                path = FileExtensions.extensionFor(path);
                break;
        }
        ContentItem root = null;
        switch (GlobalState.mTargetMode) {
            case 1002:
            case 1001:
                if (FileCrypto.isMarked(path)) {
                    // The bid is passed to decryptAes together with the path, and the decrypted
                    // bytes are parsed in memory.
                    root = new BookParser().parseBytes(FileCrypto.decryptAes(bid, path));
                } else {
                    root = new BookParser().parseFile(path);
                }
                break;
        }

        // A missing file or unparseable input leaves root null, so results is not touched.
        if (root != null) {
            ContentItem book = root.child("spindlebook");
            if (book != null) {
                results = book.getChildren("page");
            }
        }
    }
}
