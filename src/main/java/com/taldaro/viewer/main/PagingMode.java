/*
 * Shared state for a paging strategy driven by BookContainer. Subclasses supply bitmap delivery,
 * page indexing, refresh, clearing and the bus handlers. This class keeps the offset, sunk and
 * animating flags that BookContainer reads and writes while resizing. Double tap and navigation
 * default to no-ops.
 */
package com.taldaro.viewer.main;

import android.graphics.Bitmap;

import app.core.ViewHolders;

import com.squareup.otto.Subscribe;

import events.Events;

public abstract class PagingMode {
    /**
     * Set by expandBy to the fly-in height that shrank the view.
     */
    private int offset = 0;
    private boolean sunk = false;
    private boolean animating = false;

    public abstract void onBitmapLoaded(int index, Bitmap bitmap);

    public void onDoubleTap(float x, float y) {
    }

    public abstract void setPageIndex(int index);

    public abstract void refresh();

    public abstract void clearPages();

    @Subscribe
    public abstract void onDrawingCompleted(ViewHolders.ViewHolder event);

    @Subscribe
    public abstract void onDrawingLoad(ViewHolders.EmptyViewHolder event);

    @Subscribe
    public abstract void onDrawingStart(ViewHolders.ViewWrapper event);

    @Subscribe
    public abstract void onPageJump(Events.PageJumpEvent event);

    public boolean isAnimating() {
        return animating;
    }

    public boolean isSunk() {
        return sunk;
    }

    public int getOffset() {
        return offset;
    }

    public void setAnimating(boolean v) {
        animating = v;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setSunk(boolean sunk) {
        this.sunk = sunk;
    }

    public void goNext() {

    }

    public void goPrevious() {

    }
}
