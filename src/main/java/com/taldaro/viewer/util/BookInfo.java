/*
 * Fetches and parses the book descriptor at the download URL for a book id, then exposes
 * attributes of its spindlebook element. Check isValid first: when it is false, bookElement stays
 * null, so the attribute getters throw NullPointerException, while getPageUrls returns an empty
 * queue.
 */
package com.taldaro.viewer.util;

import content.model.ContentItem;

import android.content.Context;

import com.taldaro.downloader.DownloadUrls;

import java.util.Queue;

public class BookInfo {
    private final ContentItem document;
    private ContentItem bookElement;

    public BookInfo(Context context, String bid) {
        document = new BookParser().parseUrl(DownloadUrls.getDownloadUrl(context, bid));
        if (isValid()) {
            bookElement = document.child("spindlebook");
        }
    }

    public String getAuthor() {
        return bookElement.attr("author");
    }

    public String getBid() {
        return bookElement.attr("bid");
    }

    public String getCoverImage() {
        return bookElement.attr("cover_img");
    }

    public Queue<String> getPageUrls() {
        return BookParser.buildUrlList(bookElement);
    }

    public long getSize() {
        // Throws NumberFormatException when the size attribute is not a decimal long.
        return Long.parseLong(bookElement.attr("size"));
    }

    public String getTitle() {
        return bookElement.attr("title");
    }

    /**
     * A document with an error child is invalid even if it also has a spindlebook child.
     */
    public boolean isValid() {
        if (document == null) {
            return false;
        } else {
            if (document.child("error") != null) {
                return false;
            }
            return document.child("spindlebook") != null;
        }
    }
}
