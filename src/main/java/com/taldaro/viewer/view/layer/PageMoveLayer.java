/*
 * Inflates the page-move layout into this frame and, when the default display is wider than it is
 * tall, shows its previous and next buttons and makes them post page-jump events on the shared
 * bus. In portrait the buttons keep the visibility the layout gives them and get no click
 * handling.
 */
package com.taldaro.viewer.view.layer;

import events.Events.PageJumpEvent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import app.core.BusProvider;

import app.facade.ReaderSettings;

import com.taldaro.viewer.ViewerResources.IdResources;
import com.taldaro.viewer.ViewerResources.LayoutResources;

public class PageMoveLayer extends FrameLayout implements View.OnClickListener {

    public PageMoveLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(LayoutResources.PAGE_MOVE_LAYOUT, this, true);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // The display size is read once, here in the constructor, so later rotation does not
        // change which buttons are wired.
        int heightPixels = display.getHeight();
        int widthPixels = display.getWidth();
        if(widthPixels > heightPixels ) {
            view.findViewById(IdResources.PREV_PAGE).setVisibility(VISIBLE);
            view.findViewById(IdResources.NEXT_PAGE).setVisibility(VISIBLE);
            view.findViewById(IdResources.PREV_PAGE).setOnClickListener(this);
            view.findViewById(IdResources.NEXT_PAGE).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons take the target page from this setting; only the origin value differs
        // between them.
        int page = ReaderSettings.getBookmarkCount(getContext());
        if(v.getId() == IdResources.PREV_PAGE) {
            int origin = ReaderSettings.getMarginTop(getContext());
            // The previous button posts only when the value is at least 1, so 0 or a negative
            // value posts nothing; the next button posts with no check.
            if(page >= 1) {
                BusProvider.post(new PageJumpEvent(origin, page));
            }
        } else if(v.getId() == IdResources.NEXT_PAGE) {
            int origin = ReaderSettings.getLineSpacing(getContext());
            BusProvider.post(new PageJumpEvent(origin, page));
        }
    }
}
