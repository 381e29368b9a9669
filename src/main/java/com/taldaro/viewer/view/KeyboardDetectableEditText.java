package com.taldaro.viewer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * EditText that reports when the user closes the soft keyboard with the back key.
 */
public class KeyboardDetectableEditText extends AppCompatEditText {

    /**
     * Interface to respond to keyboard dismiss events.
     */
    public interface KeyboardDismissListener {
        void onKeyboardDismiss();
    }

    /** Keyboard dismiss event listener. */
    private KeyboardDismissListener dismissListener;

    public KeyboardDetectableEditText(Context context) {
        super(context);
    }

    public KeyboardDetectableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardDetectableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent e) {

        // User hit the back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the key release notifies, so one back press calls the listener once. With no
            // listener, nothing is called.
            if (e.getAction() == KeyEvent.ACTION_UP && dismissListener != null) {
                dismissListener.onKeyboardDismiss();
            }
        }

        // The event is always passed on, so the keyboard still closes normally.
        return super.onKeyPreIme(keyCode, e);
    }

    /**
     * Sets the keyboard dismiss listener.
     * @param listener the listener to register
     */
    public void setOnKeyboardDismissListener(KeyboardDismissListener listener) {
        this.dismissListener = listener;
    }
}
