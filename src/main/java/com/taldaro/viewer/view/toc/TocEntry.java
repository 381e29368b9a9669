/*
 * Plain holder for one table-of-contents entry: page number, title and subtitle.
 */
package com.taldaro.viewer.view.toc;

public class TocEntry {
    public int page;
    public String title;
    public String subtitle;
}
