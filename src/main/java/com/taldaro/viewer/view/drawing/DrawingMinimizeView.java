/*
 * Small handle shown while the drawing toolbar is minimized. It slides in when given an
 * orientation, and when told it became visible it slides out and hides. Tapping its handle or icon
 * posts a MinimizeClicked event. Its icon shows the current tool from PaletteStore, with the pen
 * or marker color as its background. It is on the event bus from attach to detach, and while
 * visible it answers page changes with a PageSync event.
 */
package com.taldaro.viewer.view.drawing;

import events.DrawingEvents;
import events.PageEvents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.core.BusProvider;

import com.taldaro.util.ResourceUtils;
import com.taldaro.util.render.ViewAnimations;
import com.taldaro.viewer.R;
import com.taldaro.viewer.view.OrientedLayout;
import com.squareup.otto.Subscribe;

public class DrawingMinimizeView extends OrientedLayout implements View.OnClickListener {
    private ImageView iconView;

    public DrawingMinimizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Callback for the end of the animation; the animation argument is not used, and the view is
     * set GONE.
     */
    private void hideAfterAnimation(Animation animation) {
        setVisibility(GONE);
    }

    private void applyTheme() {
        // The type and colors are the ones DrawingView.setPen stores; a type outside 0 to 2 leaves
        // the icon unchanged.
        int type = PaletteStore.getPenType(getContext());

        // 0: pen, 1: marker, 2: eraser.
        switch (type) {
            case 0:
                iconView.setBackgroundColor(PaletteStore.getPenColor(getContext()));
                iconView.setImageDrawable(
                        ResourceUtils.getDrawableById(getContext(), R.drawable.ic_drawing_pen));
                break;
            case 1:
                iconView.setBackgroundColor(PaletteStore.getMarkerColor(getContext()));
                iconView.setImageDrawable(
                        ResourceUtils.getDrawableById(getContext(), R.drawable.ic_drawing_marker));
                break;
            case 2:
                iconView.setBackgroundColor(
                        getContext().getResources().getColor(R.color.drawing_eraser_background));
                iconView.setImageDrawable(
                        ResourceUtils.getDrawableById(getContext(), R.drawable.ic_drawing_eraser));
                break;
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);

        if (visible) {
            // The axis follows orientation, y in portrait and x otherwise. The view slides from 0
            // to minus its width over 500 ms and is set GONE when the animation ends.
            String animProp = isPortrait() ? "y" : "x";
            ViewAnimations.animatePropertyRangeWithCallback(
                    this,
                    animProp,
                    500,
                    0.0f,
                    -getWidth(),
                    animation -> this.hideAfterAnimation(animation));
        } else {
            setVisibility(View.GONE);
        }
    }

    @Override
    public void setOrientation(int orientation) {
        super.setOrientation(orientation);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();

        int height = (int) getResources().getDimension(R.dimen.drawing_minimize_height);
        int width =
                (int) getResources().getDimension(R.dimen.drawing_minimize_width);

        // The two dimensions swap with orientation: with a width dimension w and a height
        // dimension h, the view is w by h in portrait and h by w otherwise.
        layoutParams.width = isPortrait() ? width : height;
        layoutParams.height = isPortrait() ? height : width;

        setLayoutParams(layoutParams);

        String prop = isPortrait() ? "y" : "x";
        // Slides in from minus the new width to 0 along the orientation's axis, then refreshes the
        // icon and makes the view visible.
        ViewAnimations.animatePropertyRange(this, prop, 500, -layoutParams.width, 0);
        applyTheme();
        setVisibility(View.VISIBLE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Paired with the unregister in onDetachedFromWindow, so the @Subscribe method receives
        // events only while attached.
        BusProvider.register(this);
    }

    @Override
    public void onClick(View view) {
        BusProvider.post(new DrawingEvents.MinimizeClicked());
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        BusProvider.unregister(this);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // The handle and the icon share this listener, so tapping either posts the same
        // MinimizeClicked event.
        findViewById(R.id.drawing_minimize_handle).setOnClickListener(this);

        iconView = findViewById(R.id.drawing_minimize_icon);

        iconView.setOnClickListener(this);
    }

    @Subscribe
    public void onPageChanged(PageEvents.PageChangedEvent pageChangedEvent) {
        // Only a visible handle asks for a page sync; while it is hidden, page changes are ignored
        // here.
        if (getVisibility() == View.VISIBLE) {
            BusProvider.post(new DrawingEvents.PageSync());
        }
    }
}
