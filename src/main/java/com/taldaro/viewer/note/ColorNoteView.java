/*
 * Draws a sticky note in one of three colours (yellow, pink, green), with a palette for switching
 * between them. Colours are int codes that map to and from lower-case names, and any unknown value
 * falls back to yellow. Collapsing re-inflates the note layout, reapplies the current colour and
 * wires the palette buttons to onClick. onClick routes those buttons to setColor and passes every
 * other click to the base view. A page change expands a collapsed note.
 */
package com.taldaro.viewer.note;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import events.PageEvents;
import com.taldaro.AppResources.DrawableIds;
import com.taldaro.AppResources.IdRes;
import com.taldaro.AppResources.LayoutIds;
import com.taldaro.util.render.ViewAnimations;
import com.squareup.otto.Subscribe;

public class ColorNoteView extends BaseNoteView implements View.OnClickListener {

    private int color = DEFAULT_COLOR;

    public static final int TYPE_COLOR_NOTE = 1;
    public static final int COLOR_YELLOW = 1000;
    public static final int COLOR_PINK = 1001;
    public static final int COLOR_GREEN = 1002;
    public static final int DEFAULT_COLOR = COLOR_YELLOW;

    public ColorNoteView(Context context, long key, int position, int width, int height, int color) {
        super(context, TYPE_COLOR_NOTE, key, position, width, height);
        setColor(color);
    }

    /**
     * Matching ignores case, and anything other than green or pink, including null, yields yellow;
     * colorToName is the inverse, so a round trip keeps each of the three codes.
     */
    public static int colorFromName(String name) {
        if ("green".equalsIgnoreCase(name)) {
            return COLOR_GREEN;
        } else if ("pink".equalsIgnoreCase(name)) {
            return COLOR_PINK;
        }

        return COLOR_YELLOW;
    }

    public static String colorToName(int color) {
        String name;
        switch (color) {
            case ColorNoteView.COLOR_GREEN:
                name = "green";
                break;
            case ColorNoteView.COLOR_PINK:
                name = "pink";
                break;
            default:
                name = "yellow";
                break;
        }
        return name;
    }

    @Override
    public int getAnswerId() {
        // Colour notes carry no answer, so they always report 0.
        return 0;
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == IdRes.color_green) {
            setColor(COLOR_GREEN);
        } else if (id == IdRes.color_pink) {
            setColor(COLOR_PINK);
        } else if (id == IdRes.color_yellow) {
            setColor(COLOR_YELLOW);
        } else {
            // It will be handled at parent view.
            super.onClick(view);
        }
    }

    @Override
    public void onExpandStart() {
    }

    /**
     * After the base expansion the view slides from its current x and y back to the note's stored
     * coordinates.
     */
    @Override
    public void onExpandEnd() {
        super.onExpandEnd();
        ViewAnimations.animatePropertyRange(this, "x", 120, getX(), getNoteX());
        ViewAnimations.animatePropertyRange(this, "y", 120, getY(), getNoteY());
    }

    /**
     * Replaces every child with a freshly inflated note layout; setColor runs again because the
     * new views have default backgrounds and no palette selection.
     */
    @Override
    public void onCollapseStart() {
        removeAllViews();
        View view = LayoutInflater.from(getContext()).inflate(LayoutIds.color_note, null);
        addView(view);

        setColor(color);
    }

    /**
     * Palette listeners and the editor are set up only when the inflated layout contains the
     * palette, so a layout without it is left unwired.
     */
    @Override
    public void onCollapseEnd() {
        super.onCollapseEnd();
        View content = findViewById(IdRes.color_palette);
        if (content != null) {
            content.findViewById(IdRes.color_green).setOnClickListener(this);
            content.findViewById(IdRes.color_pink).setOnClickListener(this);
            content.findViewById(IdRes.color_yellow).setOnClickListener(this);

            setupEditor();
        }
    }

    /**
     * Every palette button is deselected before one is selected, so at most one appears chosen;
     * missing views are skipped, which lets this run before any layout is inflated, as the
     * constructor does.
     */
    public void setColor(int color) {
        View firstChild = getChildCount() > 0 ? getChildAt(0) : null;
        View yellow = findViewById(IdRes.color_yellow);
        View green = findViewById(IdRes.color_green);
        View pink = findViewById(IdRes.color_pink);

        if (yellow != null) {
            yellow.setSelected(false);
        }

        if (green != null) {
            green.setSelected(false);
        }

        if (pink != null) {
            pink.setSelected(false);
        }

        // Each branch styles both the content child and this frame. An unrecognised code is drawn
        // as yellow but is still stored as given, so setColor(5) shows yellow while getColor
        // returns 5.
        switch (color) {
            case COLOR_GREEN:
                if (firstChild != null) {
                    firstChild.setBackgroundResource(DrawableIds.note_content_green);
                }
                if (green != null) {
                    green.setSelected(true);
                }
                setBackgroundResource(DrawableIds.note_frame_green);
                break;

            case COLOR_PINK:
                if (firstChild != null) {
                    firstChild.setBackgroundResource(DrawableIds.note_content_pink);
                }
                if (pink != null) {
                    pink.setSelected(true);
                }
                setBackgroundResource(DrawableIds.note_frame_pink);
                break;

            case COLOR_YELLOW:
            default:
                if (firstChild != null) {
                    firstChild.setBackgroundResource(DrawableIds.note_content_yellow);
                }
                if (yellow != null) {
                    yellow.setSelected(true);
                }
                setBackgroundResource(DrawableIds.note_frame_yellow);
                break;
        }

        this.color = color;
    }

    /**
     * Bus event: a note that is collapsed when the page changes is expanded.
     */
    @Subscribe
    @Override
    public void onPageChanged(PageEvents.PageChangedEvent event) {
        if (isCollapsed()) {
            expand();
        }
    }
}
