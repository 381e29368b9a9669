/*
 * Slides the inform view and the function view together along one axis to open or close the menu
 * panels, using ObjectAnimator on "y" in portrait and "x" in landscape. Orientation is fixed in
 * the constructor from the given width and height. Every position derives from those sizes and two
 * dimension resources: margin from inform_menu_size and padding from function_menu_handle_size.
 * animateClose and animateOpen each build a new AnimatorSet per call. They set the content views
 * invisible when closing ends and visible when opening starts.
 */
package com.taldaro.viewer.view.menu;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

import androidx.annotation.NonNull;

import com.taldaro.viewer.ViewerResources;

public class MenuSlideAnimator {
    /**
     * Durations in milliseconds; closing takes longer than opening.
     */
    private static final int CLOSE_DURATION = 400;
    private static final int OPEN_DURATION = 240;

    private final View informView;
    private final View functionView;
    private final float margin;
    private final float padding;

    private final int height;
    private final int width;

    private final int orientation;

    public MenuSlideAnimator(@NonNull Context context, @NonNull View informView,
                             @NonNull View functionView, int width, int height) {
        margin = context.getResources().getDimension(ViewerResources.DimenResources.inform_menu_size);
        padding = context.getResources().getDimension(ViewerResources.DimenResources.function_menu_handle_size);

        this.informView = informView;
        this.functionView = functionView;
        this.width = width;
        this.height = height;

        // Height equal to width counts as portrait.
        orientation = (height >= width) ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * The far edge minus the handle size, so the handle stays on screen. Example: height 1200 and
     * padding 48 in portrait give 1152.
     */
    private float getMaxPosition() {
        return (isPortrait() ? height : width) - padding;
    }

    private float getSize() {
        return (isPortrait() ? height : width);
    }

    /**
     * Both branches compute the same value: the maximum position minus the margin, e.g. 1152 - 100
     * = 1052.
     */
    private float getInitialPosition() {
        return (isPortrait() ? (getMaxPosition() - margin) : (getMaxPosition() - margin));
    }

    private float getHiddenOffset() {
        return -margin;
    }

    /**
     * In portrait, closing overshoots to twice the margin before settling at the hidden offset.
     */
    private float getClosedOffset() {
        return (isPortrait() ? -margin * 2 : -margin);
    }

    private float getShownOffset() {
        return 0;
    }

    /**
     * The inform view moves from 0 to the closed offset, then to -margin. The function view moves
     * from its initial position past the full size, then back to the maximum position. With height
     * 1200, padding 48 and margin 100 in portrait, the inform view goes 0, -200, -100 and the
     * function view 1052, 1200, 1152.
     */
    public void animateClose() {
        final String prop = isPortrait() ? "y" : "x";
        final ObjectAnimator move1 = ObjectAnimator.ofFloat(informView,
                prop,
                getShownOffset(),
                getClosedOffset(),
                getHiddenOffset()
        );
        final ObjectAnimator move2 = ObjectAnimator.ofFloat(functionView,
                prop,
                getInitialPosition(),
                getSize(),
                getMaxPosition()
        );

        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(move1, move2);
        animatorSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationCancel(Animator animation) {
                // Ignored.
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Content is hidden only after the slide ends, so it stays visible while moving;
                // INVISIBLE keeps its layout space.
                if (informView.findViewById(ViewerResources.IdResources.inform_menu_content) != null) {
                    informView.findViewById(ViewerResources.IdResources.inform_menu_content).setVisibility(View.INVISIBLE);
                }

                if (functionView.findViewById(ViewerResources.IdResources.function_menu_layout) != null) {
                    functionView.findViewById(ViewerResources.IdResources.function_menu_layout).setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // Ignored.
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // Ignored.
            }
        });

        animatorSet.setDuration(CLOSE_DURATION).start();
    }

    /**
     * Returns the height in either orientation; MainMenu uses it in portrait to place the function
     * menu.
     */
    public int getLength() {
        return height;
    }

    public boolean isPortrait() {
        return orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Runs the reverse path of animateClose without overshoot. With the numbers above, the inform
     * view goes -100 to 0 and the function view 1152 to 1052, ending where animateClose begins.
     */
    public void animateOpen() {
        final String prop = isPortrait() ? "y" : "x";
        final ObjectAnimator move1 = ObjectAnimator.ofFloat(informView,
                prop,
                getHiddenOffset(),
                getShownOffset()
        );
        final ObjectAnimator move2 = ObjectAnimator.ofFloat(functionView,
                prop,
                getMaxPosition(),
                getInitialPosition()
        );

        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(move1, move2);
        animatorSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator arg0) {
                // Content is made visible at the start so it can be seen sliding in.
                if (informView.findViewById(ViewerResources.IdResources.inform_menu_content) != null) {
                    informView.findViewById(ViewerResources.IdResources.inform_menu_content).setVisibility(View.VISIBLE);
                }

                if (functionView.findViewById(ViewerResources.IdResources.function_menu_layout) != null) {
                    functionView.findViewById(ViewerResources.IdResources.function_menu_layout).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
                // Ignored.
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                // Ignored.
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
                // Ignored.
            }
        });
        animatorSet.setDuration(OPEN_DURATION).start();
    }

}
