/*
 * Button with three states, each setting a background and the enabled flag. Play and pause enable
 * the button, and loading disables it. The field starts as loading, but no background is applied
 * until setState is called.
 */
package com.taldaro.viewer.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.taldaro.viewer.ViewerResources;

public class PlayButton extends AppCompatButton {

    public static final int STATE_PLAY = 1000;
    public static final int STATE_PAUSE = 1001;
    public static final int STATE_LOADING = 1002;

    private int state = STATE_LOADING;

    public PlayButton(Context context) {
        super(context);
    }

    public PlayButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        // Any other value is stored and returned by getState, but it changes neither the
        // background nor the enabled flag.
        switch (state) {
            case STATE_PLAY:
                applyPlayBackground();
                break;
            case STATE_PAUSE:
                applyPauseBackground();
                break;
            case STATE_LOADING:
                applyDisabledBackground();
                break;
        }
    }

    private void applyDisabledBackground() {
        setBackgroundResource(ViewerResources.DrawableResources.btn_play_disabled);
        setEnabled(false);
    }

    private void applyPauseBackground() {
        setBackgroundResource(ViewerResources.DrawableResources.btn_pause);
        setEnabled(true);
    }

    private void applyPlayBackground() {
        setBackgroundResource(ViewerResources.DrawableResources.btn_play);
        setEnabled(true);
    }
}
