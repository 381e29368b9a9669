/*
 * Shows a fixed-size popup of six color swatches and reports a clicked swatch's tagged color to an
 * OnColorSelectedListener. selectedSwatch is the state shared by selectColor and onClick. Each of
 * them first clears the previously selected swatch, so at most one swatch is highlighted.
 * selectColor sets the highlight from code without notifying anyone, while a click both highlights
 * the swatch and calls the listener.
 */
package com.taldaro.viewer.view.drawing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.taldaro.util.ResourceUtils;
import com.taldaro.viewer.ViewerResources.DimenResources;
import com.taldaro.viewer.ViewerResources.DrawableResources;
import com.taldaro.viewer.ViewerResources.IdResources;
import com.taldaro.viewer.ViewerResources.LayoutResources;

public class ColorPickerPopup extends PopupWindow implements View.OnClickListener {
    private OnColorSelectedListener listener;

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    private View selectedSwatch;

    @SuppressLint("InflateParams")
    public ColorPickerPopup(Context context) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is inflated with no parent, so its root layout params are not used. The popup
        // size comes from the two dimension resources instead.
        View root = inflater.inflate(LayoutResources.popup_color_picker, null, false);
        int width = (int) context.getResources().getDimension(DimenResources.color_picker_width);
        int height = (int) context.getResources().getDimension(DimenResources.color_picker_height);

        setWidth(width);
        setHeight(height);

        setBackgroundDrawable(ResourceUtils.getDrawableById(context, DrawableResources.transparent));
        setContentView(root);

        root.findViewById(IdResources.color_swatch_default).setOnClickListener(this);
        root.findViewById(IdResources.color_swatch_second).setOnClickListener(this);
        root.findViewById(IdResources.color_swatch_third).setOnClickListener(this);
        root.findViewById(IdResources.color_swatch_fourth).setOnClickListener(this);
        root.findViewById(IdResources.color_swatch_fifth).setOnClickListener(this);
        root.findViewById(IdResources.color_swatch_sixth).setOnClickListener(this);
    }

    private View getDefaultSwatch() {
        return getContentView().findViewById(IdResources.color_swatch_default);
    }

    public void selectColor(int color) {
        View selected;
        // Swatches are tagged with their color as "#aarrggbb".
        String name = String.format("#%08X", color);
        View colorSwatch = getContentView().findViewWithTag(name.toLowerCase());

        if (selectedSwatch != null) {
            selectedSwatch.setSelected(false);
        }

        if (colorSwatch != null) {
            selected = colorSwatch;
        } else {
            selected = getDefaultSwatch();
        }

        selectedSwatch = selected;
        selectedSwatch.setSelected(true);
    }

    public void setListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (selectedSwatch != null) {
            selectedSwatch.setSelected(false);
        }

        selectedSwatch = v;
        selectedSwatch.setSelected(true);

        Object tag = v.getTag();

        // A view with no String tag still takes the highlight but sends no color. The listener is
        // used without a check, so setListener must run before the first click.
        if (tag instanceof String) {
            String stringId = (String) tag;
            listener.onColorSelected(Color.parseColor(stringId));
        }
    }
}
