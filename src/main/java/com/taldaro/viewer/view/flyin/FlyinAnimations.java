/*
 * Static helpers that grow or shrink a fly-in container by animating its layout height, remove
 * panels by id, and replay saved panels through the event bus. On every ValueAnimator frame the
 * animated int is applied with SizeAnimation.setHeight. Showing runs from 0 to
 * FlyinLayer.minHeight, and collapsing runs from the current height to 0. restoreState defers
 * replayPendingEvents with View.post, so the open events are handled after the current restore
 * pass and each one rebuilds its panel the usual way.
 */
package com.taldaro.viewer.view.flyin;

import app.core.BusProvider;
import events.FlyinEvents.FlyinOpenImageEvent;
import events.FlyinEvents.FlyinOpenVideoEvent;
import events.FlyinSheetEvents.FlyinOpenSheetEvent;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.taldaro.util.render.SizeAnimation;
import com.taldaro.viewer.ViewerResources.IdResources;
import com.taldaro.viewer.flyin.FlyInSavedState;

public class FlyinAnimations {
    private static void applyAnimatedHeight(ViewGroup view, ValueAnimator animator) {
        int newHeight = (int) animator.getAnimatedValue();
        SizeAnimation.setHeight(view, newHeight);
    }

    private static void applyAnimatedViewHeight(View view, ValueAnimator animator) {
        int newHeight = (int) animator.getAnimatedValue();
        SizeAnimation.setHeight(view, newHeight);
    }

    public static void collapseAndRemove(final ViewGroup group, boolean animate, final int viewId) {
        if (animate) {
            // The cast requires the group to sit in a FrameLayout. The start value is the height
            // currently held in its layout params.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) group.getLayoutParams();
            ValueAnimator animator = ValueAnimator.ofInt(params.height, 0);
            animator.setDuration(200);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    removeViewById(group, viewId);
                    group.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationStart(Animator animation) {
                }
            });

            animator.addUpdateListener(animation -> applyAnimatedHeight(group, animation));
            animator.start();
        } else {
            // Without animation the height is zeroed but visibility is left as it was, unlike the
            // animated path, which sets GONE.
            removeViewById(group, viewId);
            SizeAnimation.setHeight(group, 0);
        }
    }

    private static void replayPendingEvents(FlyInSavedState savedState) {
        // A null state, null ids or an empty array posts nothing.
        if (savedState != null && savedState.childIds != null && savedState.childIds.length > 0) {
            for (int id : savedState.childIds) {
                if (id == IdResources.flyin_sheet_panel) {
                    // Panels are reopened with animate false, so the layer comes back without the
                    // grow animation.
                    BusProvider.post(new FlyinOpenSheetEvent(savedState.position, false));
                } else if (id == IdResources.flyin_image_panel) {
                    BusProvider.post(new FlyinOpenImageEvent(savedState.texts, false));
                } else if (id == IdResources.flyin_video_panel) {
                    // The video event takes only the saved info and has no animate flag.
                    BusProvider.post(new FlyinOpenVideoEvent(savedState.info));
                }
            }
        }
    }

    public static void removeViewById(ViewGroup parent, int id) {
        View target;
        target = parent.findViewById(id);

        if (target != null) {
            parent.removeView(target);
        }
    }

    public static void show(final View view, boolean animate) {
        showWithCallback(view, animate, null);
    }

    public static void showWithCallback(final View view, boolean animate, final AnimationEndListener callback) {
        if (animate) {
            // minHeight is static and is set only by FlyinLayer.onLayoutInitialized. Before that
            // event it is 0, so the animation runs from 0 to 0.
            ValueAnimator animator = ValueAnimator.ofInt(0, FlyinLayer.minHeight);
            animator.setDuration(300);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (callback != null) {
                        // This runs after a normal finish and also after a cancel.
                        callback.onFinished();
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    // Visibility switches on when the animation starts, while the height begins at
                    // 0.
                    view.setVisibility(View.VISIBLE);
                }
            });
            animator.addUpdateListener(animation -> applyAnimatedViewHeight(view, animation));
            animator.start();
        } else {
            view.setVisibility(View.VISIBLE);
            SizeAnimation.setHeight(view, FlyinLayer.minHeight);
            // Without animation the callback runs synchronously, before showWithCallback returns.
            if (callback != null) {
                callback.onFinished();
            }
        }
    }

    public static void restoreState(View view, FlyInSavedState savedState) {
        view.post(() -> replayPendingEvents(savedState));
    }

    public interface AnimationEndListener {
        void onFinished();
    }
}
