/*
 * A panel that inflates its layout into itself, replaces any child of the given parent that has
 * the same id, and shows a list of FlyInItem pages in a pager. Callers supply content through
 * setCollection or setImagePaths. Both store contentType and items and then call setupPager.
 * contentType later decides which close event the close button posts. The resize handle changes
 * the parent's height directly while dragging, bounded by the static FlyinLayer limits.
 */
package com.taldaro.viewer.view.flyin;

import androidx.annotation.IdRes;
import app.core.BusProvider;
import events.FlyinEvents.FlyinCloseImageEvent;
import events.FlyinSheetEvents.FlyinCloseSheetEvent;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.taldaro.viewer.ViewerResources.DrawableResources;
import com.taldaro.viewer.ViewerResources.IdResources;
import com.taldaro.viewer.ViewerResources.LayoutResources;
import com.taldaro.viewer.flyin.FlyInItem;
import com.taldaro.viewer.flyin.FlyInItem.SourceType;
import com.taldaro.viewer.flyin.FlyInLoader;
import com.taldaro.viewer.view.LockableViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Fly-in panel that shows its items in a {@link FlyinPagerAdapter},
 * with page indicators, a close button and a resize handle.
 */
@SuppressLint("ViewConstructor")
public class FlyinContentView extends RelativeLayout {
    /**
     * 100 and 101 mean a sheet and 102 means an image. The value stays 0 until a setter runs.
     */
    private int contentType;
    private List<FlyInItem> items;

    /**
     * One radio button per item, matched by index to the pager pages. The array stays null when
     * there is at most one item.
     */
    private RadioButton[] indicators;

    public FlyinContentView(Context context, ViewGroup parent, @IdRes int id) {
        this(context, parent, LayoutResources.flyin_panel, id);
    }

    @SuppressLint("ClickableViewAccessibility")
    public FlyinContentView(Context context, final ViewGroup parent, int layoutId, @IdRes int panelId) {
        super(context);
        setId(panelId);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(layoutId, this, true);

        // Removing by id first keeps at most one panel per id in the parent, so reopening a panel
        // replaces the old one.
        FlyinAnimations.removeViewById(parent, panelId);
        parent.addView(this);

        findViewById(IdResources.flyin_close).setOnClickListener(v -> onActionClick(v));
        findViewById(IdResources.flyin_resize_handle).setOnTouchListener((v, event) -> onDragResize(parent, v, event));
        setBackgroundResource(DrawableResources.flyin_panel_background);
    }

    private void onActionClick(View v) {
        // Any other value, including the initial 0, posts nothing.
        switch (contentType) {
            case 100:
            case 101:
                BusProvider.post(new FlyinCloseSheetEvent());
                break;
            case 102:
                BusProvider.post(new FlyinCloseImageEvent());
                break;
        }
    }

    // Dragging the handle resizes the parent within the fly-in height limits.
    private static boolean onDragResize(ViewGroup parent, View v, MotionEvent event) {
        // getY is the finger's offset within the handle, and it is added to the current height.
        // Example: height 400 with y 25 gives 425, and y -30 gives 370. A move that would land
        // outside minHeight..maxHeight is dropped rather than clamped.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) parent.getLayoutParams();
            int newHeight = (int) (params.height + event.getY());

            if (FlyinLayer.minHeight <= newHeight && newHeight <= FlyinLayer.maxHeight) {
                params.height = newHeight;
                parent.setLayoutParams(params);
            }
        }

        // Returning true for every action, DOWN included, consumes the gesture so that MOVE events
        // keep arriving.
        return true;
    }

    private void setupPager() {
        LockableViewPager pager;
        pager = findViewById(IdResources.flyin_pager);
        // A null items list still gets an adapter, which then reports zero pages.
        pager.setAdapter(new FlyinPagerAdapter(getContext(), items));

        if (items != null && items.size() > 1) {
            setupIndicators();
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }

                @Override
                public void onPageSelected(int i) {
                    // The length check skips page indexes beyond the indicator array.
                    if (indicators != null && indicators.length > i) {
                        indicators[i].setChecked(true);
                    }
                }
            });
        } else {
            findViewById(IdResources.flyin_indicators).setVisibility(GONE);
        }
    }

    private void setupIndicators() {
        if (items == null || items.size() == 0) {
            return;
        }

        RadioGroup group = findViewById(IdResources.flyin_indicators);
        RadioGroup.LayoutParams params;

        // Each dot is twelve by twelve pixels with three-pixel side margins. One params object is
        // shared by every dot.
        params = new RadioGroup.LayoutParams(12, 12);
        group.setVisibility(VISIBLE);
        params.setMargins(3, 0, 3, 0);
        indicators = new RadioButton[items.size()];

        for (int i = 0; i < items.size(); i++) {
            indicators[i] = new RadioButton(getContext());
            indicators[i].setButtonDrawable(DrawableResources.transparent);
            indicators[i].setBackgroundResource(DrawableResources.indicator_dot);
            indicators[i].setLayoutParams(params);
            group.addView(indicators[i]);
        }

        // Index 0 exists because the empty case returned above. The RadioGroup keeps only one dot
        // checked at a time.
        indicators[0].setChecked(true);
    }

    /**
     * Shows the items loaded for a fly-in index.
     *
     * @param contentType content type.
     * @param index       fly-in index.
     */
    public void setCollection(@SourceType int contentType, int index) {
        this.contentType = contentType;
        this.items = FlyInLoader.getAnswers(index);
        setupPager();
    }

    /**
     * Each path becomes a type 102 item whatever contentType is, so the adapter loads every path
     * as a thumbnail.
     */
    public void setImagePaths(@SourceType int contentType, String[] imagePaths) {
        this.contentType = contentType;
        items = new ArrayList<>();

        for (String path : imagePaths) {
            items.add(new FlyInItem(102, path));
        }

        setupPager();
    }
}
