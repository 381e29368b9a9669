package com.taldaro.viewer.main.curl;

/**
 * Callbacks CurlView uses to count pages, fill meshes and report flip progress.
 */
public interface PageProvider {
    int getPageCount();

    void onPageChanged(int index);

    void onPageSettled(int index);

    void loadPage(CurlPage page, int index);

    void cancelPageLoad(int flipState);
}
