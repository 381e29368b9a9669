package com.taldaro.viewer.util;

import content.model.ContentItem;

import java.util.regex.Pattern;

/**
 * Validates the Rect and Icon fields of content items.
 */
public class RectEntryValidator {

    /**
     * Validates an icon entry has both Rect and Icon data.
     *
     * @param icon Item to validate
     * @return true if both Rect and Icon fields are valid
     */
    static boolean isIconEntryValid(ContentItem icon) {
        if (icon == null || icon.getString("Rect") == null || icon.getString("Icon") == null) {
            return false;
        }
        // split drops trailing empty parts, so "1,2,3," counts three and fails while "10,20,30,40"
        // passes.
        String[] rectParts = icon.getString("Rect").split(",");
        String[] iconParts = icon.getString("Icon").split(",");
        // A lone "," splits to zero parts, and the length check keeps iconParts[0] in range. The
        // first icon part must be digits only.
        return rectParts.length == 4
                && iconParts.length >= 1
                && Pattern.matches("^[0-9]+$", iconParts[0]);
    }

    /**
     * Validates that an entry has a valid rect field.
     *
     * @param entry Item to validate
     * @return true if the entry has a valid 4-element rect
     */
    static boolean isRectEntryValid(ContentItem entry) {
        if (entry == null) {
            return false;
        } else {
            String rectString;
            // For cbq entries an absent or empty Rect falls back to CheckRect.
            if ("cbq".equals(entry.type)) {
                rectString = entry.getString("Rect") == null
                        || entry.getString("Rect").equals("") ?
                        entry.getString("CheckRect") : entry.getString("Rect");
            } else {
                rectString = entry.getString("Rect");
            }
            return rectString != null && rectString.split(",").length == 4;
        }
    }

    /**
     * Checks whether a content item has a 4-element Rect string.
     *
     * @param entry The ContentItem to check
     * @return true if the Rect field has exactly 4 comma-separated values
     */
    static boolean hasRect(ContentItem entry) {
        return entry != null && entry.getString("Rect") != null
                && entry.getString("Rect").split(",").length == 4;
    }
}
