/*
 * Describes one fly-in entry as a source type plus a page index or a path, depending on which
 * constructor built it.
 */
package com.taldaro.viewer.flyin;

public class FlyInItem {
    @SourceType
    public int type;
    public int page;
    public String path;

    public FlyInItem(int nextPage) {
        type = SourceType.TYPE_PAGE;
        page = nextPage;
    }

    public FlyInItem(String pdfPath) {
        type = SourceType.TYPE_FILE;
        path = pdfPath;
    }

    /**
     * Leaves page at its default 0, so only the path carries data here.
     */
    public FlyInItem(@SourceType int sourceType, String path) {
        this.type = sourceType;
        this.path = path;
    }

    public @interface SourceType {
        int TYPE_PAGE = 100;
        int TYPE_FILE = 101;
        int TYPE_WIDGET = 102;
        int TYPE_LINK = 103;
    }
}
