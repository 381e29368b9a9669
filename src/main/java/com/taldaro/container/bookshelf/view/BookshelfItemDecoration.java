/*
 * Sizes a bookshelf grid. A static helper picks a column count from the screen orientation and
 * whether the device is a tablet. An instance sets equal left and right margins on item views,
 * dropping them to zero in one layout mode. getItemOffsets adds nothing beyond the default, so
 * spacing comes only from applyMargins, which callers must run on each view; setLayoutMode changes
 * the mode that later calls use.
 */
package com.taldaro.container.bookshelf.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.taldaro.eplis.R;

import display.DisplayUtil;

public class BookshelfItemDecoration extends RecyclerView.ItemDecoration {

    private final int marginSide;
    private int layoutMode;

    public BookshelfItemDecoration(Context context, int layoutMode) {
        super();
        // Read once at construction as a pixel float and truncated to int.
        this.marginSide = (int) context.getResources().getDimension(R.dimen.bookshelf_view_margin_side);
        this.layoutMode = layoutMode;
    }

    /**
     * Example: a phone in landscape gets 3 columns and a tablet in portrait gets 5; any
     * orientation other than landscape takes the portrait branch.
     */
    public static int getColumnCount(Context context) {
        int columns;
        if (DisplayUtil.getOrientation(context) == Configuration.ORIENTATION_LANDSCAPE) {
            if (!DisplayUtil.isTablet(context)) {
                columns = 3;
            } else {
                columns = 4;
            }
        } else {
            if (!DisplayUtil.isTablet(context)) {
                columns = 4;
            } else {
                columns = 5;
            }
        }
        return columns;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
    }

    public void applyMargins(View view) {
        // The cast expects the view's layout params to be MarginLayoutParams; top and bottom
        // margins are always reset to 0 here.
        ViewGroup.MarginLayoutParams paramsLeft = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        int left;

        // Mode 100 places items edge to edge; any other value uses marginSide on both sides.
        if (layoutMode == 100) {
            left = 0; // stick side by side
        } else {
            left = marginSide;
        }

        paramsLeft.setMargins(left, 0, left, 0);
        // Assigning the params back requests a new layout, so the changed margins take effect.
        view.setLayoutParams(paramsLeft);
    }

    public void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
    }
}
