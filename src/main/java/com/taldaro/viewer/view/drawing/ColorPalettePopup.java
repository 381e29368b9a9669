/*
 * Shows a fixed-size popup of sixteen color swatches and reports the one the user taps. Each
 * swatch's tag holds its color as a string. selectColor finds a swatch by formatting a color int
 * into that tag form, and onClick parses the tag back into an int for the listener. Only one
 * swatch is marked selected at a time, tracked in selectedSwatch.
 */
package com.taldaro.viewer.view.drawing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.taldaro.util.ResourceUtils;
import com.taldaro.viewer.R;

public class ColorPalettePopup extends PopupWindow implements View.OnClickListener {
    private OnColorSelectedListener listener;

    /**
     * The swatch currently shown as selected; each selection clears it before replacing it.
     */
    private View selectedSwatch;

    @SuppressLint("InflateParams")
    public ColorPalettePopup(Context context) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.popup_pen_palette, null, false);

        int width = (int) context.getResources().getDimension(R.dimen.pen_palette_width);
        int height = (int) context.getResources().getDimension(R.dimen.pen_palette_height);

        setWidth(width);
        setHeight(height);
        setBackgroundDrawable(ResourceUtils.getDrawableById(context, R.drawable.bg_pen_palette));
        setContentView(contentView);

        contentView.findViewById(R.id.pen_palette_color_1).setOnClickListener(this);
        contentView.findViewById(R.id.pen_palette_color_2).setOnClickListener(this);
        contentView.findViewById(R.id.pen_palette_color_3).setOnClickListener(this);
        contentView.findViewById(R.id.pen_palette_color_4).setOnClickListener(this);
        contentView.findViewById(R.id.pen_palette_color_5).setOnClickListener(this);
        contentView.findViewById(R.id.pen_palette_color_6).setOnClickListener(this);
        contentView.findViewById(R.id.pen_palette_color_7).setOnClickListener(this);
        contentView.findViewById(R.id.pen_palette_color_8).setOnClickListener(this);
        contentView.findViewById(R.id.pen_palette_color_9).setOnClickListener(this);
        contentView.findViewById(R.id.pen_palette_color_10).setOnClickListener(this);
        contentView.findViewById(R.id.pen_palette_color_11).setOnClickListener(this);
        contentView.findViewById(R.id.pen_palette_color_12).setOnClickListener(this);
        contentView.findViewById(R.id.pen_palette_color_13).setOnClickListener(this);
        contentView.findViewById(R.id.pen_palette_color_14).setOnClickListener(this);
        contentView.findViewById(R.id.pen_palette_color_15).setOnClickListener(this);
        contentView.findViewById(R.id.pen_palette_color_16).setOnClickListener(this);
    }

    /**
     * Falls back to swatch 9 when selectColor finds no tag matching the requested color.
     */
    private View getDefaultSwatch() {
        return getContentView().findViewById(R.id.pen_palette_color_9);
    }

    public void selectColor(int color) {
        // Formats eight uppercase hex digits with alpha first, then lowercases them to match the
        // tags; 0xFF112233 becomes #ff112233. A color whose alpha differs from the tag matches
        // nothing and falls back to the default swatch.
        String hexColor = String.format("#%08X", color);
        View swatch = getContentView().findViewWithTag(hexColor.toLowerCase());

        // The previous highlight is cleared before the new swatch is chosen, so only one swatch
        // stays selected.
        if (selectedSwatch != null) {
            selectedSwatch.setSelected(false);
        }

        // If the color is not in the palette, select the default swatch.
        if (swatch == null) {
            swatch = getDefaultSwatch();
        }

        selectedSwatch = swatch;
        selectedSwatch.setSelected(true);
    }

    public void setListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        if (selectedSwatch != null) {
            selectedSwatch.setSelected(false);
        }

        selectedSwatch = view;
        selectedSwatch.setSelected(true);

        Object tagObject = view.getTag();

        // Views without a String tag are highlighted but not reported. The listener must be set
        // through setListener before a tagged swatch is tapped, because it is called without a
        // null check.
        if (tagObject instanceof String) {
            String tag = (String) view.getTag();
            listener.onColorSelected2(Color.parseColor(tag));
        }
    }

    public interface OnColorSelectedListener {
        void onColorSelected2(int color);
    }
}
