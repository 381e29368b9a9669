/*
 * Shows a dimmed, title-less dialog that holds only a spinner image, whose frame animation starts
 * when the window gets focus. The dialog tracks whether its window is attached. dismiss does
 * nothing unless the dialog is both showing and attached, so callers can call it without checking
 * state first.
 */
package com.taldaro.container.popup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.taldaro.eplis.R;

public class LoadingDialog extends Dialog {

    private final ImageView spinnerView;

    private boolean attached = false;

    public LoadingDialog(Context context) {
        // R.style.Dialog supplies the window theme, and the dim is applied afterwards in
        // applyWindowStyle.
        super(context, R.style.Dialog);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        spinnerView = new ImageView(context);
        spinnerView.setBackgroundResource(R.drawable.spinner);
        setContentView(spinnerView);

        applyWindowStyle();
    }

    private void applyWindowStyle() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Dims what lies behind the dialog at half strength, on a scale from 0 (no dim) to 1
        // (fully dark).
        lp.dimAmount = 0.5f;
        window.setAttributes(lp);
    }

    public boolean isAttached() {
        return attached;
    }

    @Override
    public void dismiss() {
        // Dismissal is skipped unless the dialog is showing and attached. An
        // IllegalArgumentException, which the window manager throws for a view it no longer holds,
        // is printed and ignored.
        if (isShowing() && isAttached()) {
            try {
                super.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // A frame animation can't run before its window is attached, so focus is used as the
        // trigger. The start call repeats on every focus change, including loss of focus, and does
        // nothing if the background is not an AnimationDrawable.
        Drawable drawable = spinnerView.getBackground();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
    }
}
