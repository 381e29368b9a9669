/*
 * Classifies a link string. set() returns TEL when the text starts with "tel:" in any letter case,
 * so "Tel:123" matches, and WEB_LINK for anything else, including null or empty input. It never
 * returns PDF_DOWNLOAD.
 */
package app.links;

import android.text.TextUtils;

import java.util.Locale;

public enum LinkType {
    WEB_LINK,
    PDF_DOWNLOAD,
    TEL;
    
    public static LinkType set(String linkTarget) {
        if (!TextUtils.isEmpty(linkTarget) && linkTarget.toLowerCase(Locale.US).startsWith("tel:")) {
            return TEL;
        }
        return WEB_LINK;
    }
}
