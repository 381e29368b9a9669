/*
 * Shows an animated loading image in a title-less dialog over a half-dimmed background. The
 * spinner animation starts on any window focus change. The attach and detach callbacks keep a
 * flag, and dismiss proceeds only while the dialog is both showing and attached. The full-screen
 * constructor makes show add a not-focusable flag and a system UI visibility value before showing,
 * then clear that flag once shown.
 */
package com.taldaro.viewer.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.taldaro.AppResources;

import display.DisplayUtil;

public class LoadingDialog extends Dialog {

    private ImageView spinner;
    private boolean fullScreen = false;
    private boolean attached = false;

    /**
     * Full-screen form: it keeps the content's default layout parameters and turns on the extra
     * steps in show.
     */
    public LoadingDialog(Context context, boolean fullScreen) {
        super(context, AppResources.StyleIds.LoadingDialogTheme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        spinner = new ImageView(context);
        spinner.setBackgroundResource(AppResources.DrawableIds.loading_animation);
        spinner.setMinimumWidth(0);
        this.fullScreen = fullScreen;
        setContentView(spinner);
        applyDimming();
    }

    /**
     * Plain form: it never sets fullScreen, so show skips the flags, and the spinner is fixed at
     * 100 by 100 and centered.
     */
    public LoadingDialog(Context context) {
        super(context, AppResources.StyleIds.LoadingDialogTheme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        spinner = new ImageView(context);
        spinner.setBackgroundResource(AppResources.DrawableIds.loading_animation);
        spinner.setMinimumWidth(0);
        spinner.setLayoutParams(new FrameLayout.LayoutParams(100, 100, Gravity.CENTER));
        setContentView(spinner, spinner.getLayoutParams());
        applyDimming();
    }

    private boolean isAttached(){
        return attached;
    }

    /**
     * Dims whatever is behind the dialog to half strength.
     */
    private void applyDimming(){
        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.dimAmount = 0.5f;
        window.setAttributes(wlp);
    }

    @Override
    public void dismiss() {
        // Skips dismissing when the dialog is not showing or not attached. An
        // IllegalArgumentException from the superclass is printed instead of being thrown.
        if (isShowing() && isAttached()) {
            try {
                super.dismiss();
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayUtil.applyWindowStyle(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Expects the spinner background from loading_animation to be an AnimationDrawable. start
        // runs on both gaining and losing focus.
        AnimationDrawable progress = (AnimationDrawable) spinner.getBackground();

        progress.start();
    }

    @Override
    public void show() {
        // Shown without focus, then made focusable again once visible.
        if (fullScreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            getWindow().getDecorView().setSystemUiVisibility(8);
        }
        super.show();
        if (fullScreen) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }
}
