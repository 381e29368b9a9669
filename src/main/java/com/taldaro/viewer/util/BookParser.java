/*
 * Turns book XML from a file, a byte array or an HTTP URL into a ContentItem tree with
 * ContentParser. It also expands a spindlebook element into the ordered queue of URLs to download.
 * parseFile returns null when the file is missing, and parseUrl returns null when opening or
 * reading the connection fails. Both print the stack trace instead of throwing.
 */
package com.taldaro.viewer.util;

import content.model.ContentItem;
import xml.dom.ContentParser;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;

public class BookParser {
    /**
     * A null stream yields null rather than reaching the parser.
     */
    private ContentItem parseStream(InputStream in) {
        ContentParser parser = new ContentParser();
        if (in != null) {
            return parser.parse(in);
        }

        return null;
    }

    /**
     * Queue order: content.xml, then search.xml, then a thumbnail and a full image for each page,
     * then each resource item, if the book has any. A null element gives an empty queue.
     */
    public static Queue<String> buildUrlList(ContentItem spindlebook) {
        Queue<String> downloadList = new LinkedList<>();
        if (spindlebook != null) {
            // totalPage must parse as a decimal int or this throws NumberFormatException; a value
            // of 0 or less adds no page entries.
            int totalPages = Integer.parseInt(spindlebook.attr("totalPage"));
            String host = spindlebook.attr("host");
            // A non-empty cdn attribute replaces host as the prefix of every entry, including the
            // two info files and the resources.
            if (!TextUtils.isEmpty(spindlebook.attr("cdn"))) {
                host = spindlebook.attr("cdn");
            }

            downloadList.add(host + "/info/content.xml");
            downloadList.add(host + "/info/search.xml");

            for (int i = 1; i <= totalPages; i++) {
                // Page numbers are zero-padded to four digits, so page 7 adds
                // host/thumbnail/t_0007.png and then host/img/0007.jpg.
                String pageNum = String.format(Locale.ENGLISH, "%04d", i);
                downloadList.add(host + "/thumbnail/t_" + pageNum + ".png");
                downloadList.add(host + "/img/" + pageNum + ".jpg");
            }

            ContentItem resourceNode = spindlebook.child("resource");
            // The resource list is looked up only when a resource child exists. Without one, no
            // resource entries are added.
            ArrayList<ContentItem> resources = resourceNode != null ? resourceNode.getChildren("item") : null;
            if (resources != null && resources.size() > 0) {
                for (ContentItem resource : resources) {
                    // The item text is appended right after host with no separator, so text
                    // /media/a.mp4 gives host/media/a.mp4.
                    downloadList.add(host + resource.text);
                }
            }
        }

        return downloadList;
    }

    public ContentItem parseFile(String path) {
        try {
            // The only failure caught here is a missing file, which gives null. The open stream
            // goes to parseStream.
            FileInputStream in = new FileInputStream(path);
            return parseStream(in);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    public ContentItem parseBytes(byte[] contents) {
        return parseStream(new ByteArrayInputStream(contents));
    }

    public ContentItem parseUrl(String path) {
        ContentParser parser = new ContentParser();
        HttpURLConnection conn = null;
        try {
            URL url = new URL(path);
            conn = (HttpURLConnection) url.openConnection();
            // 120 * 1000 ms gives two minutes each for connecting and for reading.
            conn.setConnectTimeout(120 * 1000);
            conn.setReadTimeout(120 * 1000);
            InputStream in = conn.getInputStream();
            return parser.parse(in);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The connection is disconnected in finally, so it is released both after a successful
            // parse and after an IOException.
            if (conn != null) {
                conn.disconnect();
            }
        }

        return null;
    }
}
