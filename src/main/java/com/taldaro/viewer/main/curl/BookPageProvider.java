/*
 * Feeds CurlView from the shared PageBitmapCache and PageLoadHandler singletons. The page count
 * comes from GlobalState, textures come from the cache with a translucent white overlay, and flip
 * events become handler messages.
 */
package com.taldaro.viewer.main.curl;

import android.content.Context;
import android.graphics.Color;

import com.taldaro.viewer.GlobalState;
import com.taldaro.viewer.util.PageBitmapCache;
import com.taldaro.viewer.util.PageLoadHandler;

public class BookPageProvider implements PageProvider {
    private PageBitmapCache settings;
    private PageLoadHandler messageHandler;

    public BookPageProvider(Context context) {
        settings = PageBitmapCache.getInstance(context);
        messageHandler = PageLoadHandler.getInstance(context);
    }

    @Override
    public int getPageCount() {
        return GlobalState.getTotalPageCount();
    }

    @Override
    public void onPageChanged(int index) {
        messageHandler.postMessage(2000, index);
        messageHandler.postMessage(2001, index);
    }

    /**
     * After a flip settles, the second message is posted with a 100 ms delay. cancelPageLoad
     * removes pending messages of that code, so a fast follow-up flip drops it.
     */
    @Override
    public void onPageSettled(int index) {
        messageHandler.postMessage(2000, index);
        messageHandler.postMessageDelayed(2001, index, 100);
    }

    @Override
    public void loadPage(CurlPage page, int index) {
        page.setTexture(settings.getPage(index), 3);
        page.setColor(Color.argb(70, 255, 255, 255), 2);
    }

    @Override
    public void cancelPageLoad(int flipState) {
        messageHandler.removeMessages(2001);
        messageHandler.sendEmptyMessage(1500);
    }
}
