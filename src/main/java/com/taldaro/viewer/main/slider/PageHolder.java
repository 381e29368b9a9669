/*
 * Bundles the views and load state for one pager position, with two slots per array: index 0 for
 * the single or left page and index 1 for the right page of a spread.
 */
package com.taldaro.viewer.main.slider;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.taldaro.viewer.layer.LinkLayer;
import com.taldaro.viewer.layer.NoteLayer;
import com.taldaro.viewer.layer.QuizLayer;
import com.taldaro.viewer.pen.PenView;
import com.taldaro.viewer.view.LockableScrollView;
import com.taldaro.viewer.view.PinchZoomView;

public class PageHolder {
    public int pageIndex;
    public int[] pageNumbers;
    public View pageView;
    public boolean[] pageLoaded;
    public LockableScrollView scrollView;
    public PinchZoomView pinchLayout;
    public ImageView[] imageViews;
    public LinkLayer[] linkLayers;
    public QuizLayer[] quizLayers;
    public NoteLayer[] noteLayers;
    public FrameLayout[] frameLayouts;
    public PenView[] penLayers;

    public PageHolder() {
        // -1 binds the holder to no position and no page number, so the adapter's position and
        // page-number lookups match nothing here until instantiateItem fills it.
        this.pageIndex = -1;
        this.pageNumbers = new int[2];
        this.pageNumbers[0] = -1;
        this.pageNumbers[1] = -1;
        this.pageLoaded = new boolean[2];
        this.pageLoaded[0] = false;
        this.pageLoaded[1] = false;
        imageViews = new ImageView[2];
        linkLayers = new LinkLayer[2];
        quizLayers = new QuizLayer[2];
        noteLayers = new NoteLayer[2];
        frameLayouts = new FrameLayout[2];
        penLayers = new PenView[2];
    }
}
