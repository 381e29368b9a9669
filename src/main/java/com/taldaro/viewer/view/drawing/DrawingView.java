/*
 * Drawing toolbar that lets the user pick stroke thickness, pen or marker color, or the eraser,
 * and drives undo, save, exit and close on the drawing layer from BaseDrawerView. Buttons, both
 * color popups and their listeners are wired in onViewAdded. Both popups report back through
 * callbacks that apply the color and hide the toolbar. setPen and setThickness move the button
 * highlights and store the tool and color in PaletteStore, which DrawingMinimizeView reads back.
 * setOrientation slides the toolbar in; hideToolbar and onDrawingSaved slide it out.
 */
package com.taldaro.viewer.view.drawing;

import events.DrawingEvents;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import app.core.BusProvider;
import app.core.ViewHolders;

import com.taldaro.util.render.ViewAnimations;
import com.taldaro.viewer.R;
import com.taldaro.viewer.pen.PenController;
import com.taldaro.viewer.view.BaseDrawerView;

import java.util.List;

public class DrawingView extends BaseDrawerView
        implements View.OnClickListener,
        ColorPalettePopup.OnColorSelectedListener, ColorPickerPopup.OnColorSelectedListener {

    /**
     * The pen palette and the marker picker; both are created in onViewAdded and must exist before
     * hideToolbar or onDrawingSaved run, since those dereference them unchecked.
     */
    private ColorPalettePopup colorPalette;
    private ColorPickerPopup markerPalette;

    private Button thinButton;
    private Button mediumButton;
    private Button thickButton;

    private ImageButton penColorButton;
    private ImageButton markerColorButton;
    private ImageButton eraserButton;

    /**
     * The currently highlighted buttons; setPen and setThickness deselect the old one before
     * choosing a new one.
     */
    private Button selectedThicknessButton;
    private ImageButton selectedColorButton;

    /**
     * Set to this view in onViewAdded and posted inside a ViewHolder event once a save animation
     * ends.
     */
    private View rootView;

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * These dismiss helpers tolerate popups that onViewAdded has not created yet.
     */
    private void dismissMarkerPopup() {
        if (markerPalette != null && markerPalette.isShowing()) {
            markerPalette.dismiss();
        }
    }

    private void dismissPenPopup() {
        if (colorPalette != null && colorPalette.isShowing()) {
            colorPalette.dismiss();
        }
    }

    /**
     * Like onDrawingSaved() but without posting ViewHolder or clearing drawings. GONE is applied at
     * the end only if nothing is pending by then.
     */
    private void hideToolbar() {
        super.reset();

        String animProp = getOrientation() == Configuration.ORIENTATION_PORTRAIT ? "y" : "x";
        ViewAnimations.animatePropertyWithListener(
                this,
                new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!isPending()) {
                            setVisibility(GONE);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }
                },
                animProp,
                700,
                0.0f,
                50.0f,
                -120.0f);

        // Dismiss the popups if they're active.
        if (colorPalette.isShowing()) {
            colorPalette.dismiss();
        }

        if (markerPalette.isShowing()) {
            markerPalette.dismiss();
        }

        // ToolbarHidden is posted at once, before the slide-out animation has finished.
        BusProvider.post(new DrawingEvents.ToolbarHidden());
    }

    private void restoreLastSelection() {
        // Update with current properties.
        setThickness(getLastThickness());
        // Thickness is restored before the pen, so both highlights are refreshed. The value passed
        // to getSavedPen is the same one addPage registers for BLUE.
        setPen(getSavedPen(-234854657));

        if (penColorButton != null) {
            penColorButton.setBackgroundColor(getLastPenColor());
        }

        if (markerColorButton != null) {
            markerColorButton.setBackgroundColor(getLastMarkerColor());
        }
    }

    private int getLastMarkerColor() {
        return PaletteStore.getMarkerColor(getContext());
    }

    private int getLastPenColor() {
        return PaletteStore.getPenColor(getContext());
    }

    @Override
    public void onViewAdded(View child, int index) {
        // Runs for each child added. Every button must be findable by id at that point, because
        // each lookup result is dereferenced immediately.
        super.setAligner(child);

        rootView = this;

        colorPalette = new ColorPalettePopup(getContext());
        colorPalette.setListener(this);

        markerPalette = new ColorPickerPopup(getContext());
        markerPalette.setListener(this);

        thinButton = findViewById(R.id.drawing_thickness_thin);
        thinButton.setOnClickListener(this);

        mediumButton = findViewById(R.id.drawing_thickness_medium);
        mediumButton.setOnClickListener(this);

        thickButton = findViewById(R.id.drawing_thickness_thick);
        thickButton.setOnClickListener(this);

        penColorButton = findViewById(R.id.drawing_pen_color);
        penColorButton.setOnClickListener(this);

        markerColorButton = findViewById(R.id.drawing_marker_color);
        markerColorButton.setOnClickListener(this);

        eraserButton = findViewById(R.id.drawing_eraser);
        eraserButton.setOnClickListener(this);

        findViewById(R.id.drawing_undo).setOnClickListener(this);
        findViewById(R.id.drawing_redo).setOnClickListener(this);
        findViewById(R.id.drawing_close).setOnClickListener(this);
        findViewById(R.id.drawing_save).setOnClickListener(this);
        findViewById(R.id.drawing_exit).setOnClickListener(this);
        findViewById(R.id.drawing_toolbar_action).setOnClickListener(this);
    }

    @Override
    public void resetPens() {
        // -- Do nothing
    }

    @Override
    public void onColorSelected(int color) {
        // Applies the chosen color through setPen, which stores it as the marker color when it is
        // in MARKER_COLORS, then hides the toolbar.
        setPen(color);
        hideToolbar();
    }

    @Override
    public void onStateChanged(boolean canUndo, boolean canRedo) {
        // -- Do nothing
    }

    @Override
    public void onColorSelected2(int color) {
        // Called by the pen ColorPalettePopup; it has the same effect as onColorSelected.
        setPen(color);
        hideToolbar();
    }

    @Override
    public void onDrawingSaved() {
        // Uses the same slide-out as hideToolbar. When the animation ends with nothing pending, it
        // also posts a ViewHolder with this view and clears all drawings after hiding. Unlike
        // hideToolbar, it posts no ToolbarHidden event.
        super.reset();

        String animProp = isPortrait() ? "y" : "x";
        ViewAnimations.animatePropertyWithListener(
                this,
                new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!isPending()) {
                            BusProvider.post(new ViewHolders.ViewHolder(rootView));
                            setVisibility(GONE);
                            clearAll();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }
                },
                animProp,
                700,
                0.0f,
                50.0f,
                -120.0f);

        // Dismiss the popups if they're active.
        if (colorPalette.isShowing()) {
            colorPalette.dismiss();
        }

        if (markerPalette.isShowing()) {
            markerPalette.dismiss();
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Every visibility change, shown or hidden, starts a new SaveTask; the visible flag is not
        // consulted.
        new SaveTask().execute();
    }

    @Override
    public void setOrientation(int mOrientation) {
        super.setOrientation(mOrientation);

        // Records the page number shown at the moment the toolbar opens.
        pendingPage = super.getPageNumber();

        String animProp = isPortrait() ? "y" : "x";
        // Slides in over 700 ms through -120, 50 and 0 along y in portrait and x otherwise.
        ViewAnimations.animatePropertyValues(this, animProp, 700, -120.0f, 50.0f, 0);
        setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // Sentinels: -1.0f means no thickness change and -2 means no color change, so only the
        // branches that overwrite them trigger setThickness or setPen at the end.
        float newThickness = -1.0f;
        int newColor = -2;

        int viewId = view.getId();

        if (viewId == R.id.drawing_close) {
            hideToolbar();
        } else if (viewId == R.id.drawing_thickness_thin) {
            newThickness = 5.0f;
        } else if (viewId == R.id.drawing_thickness_medium) {
            newThickness = 13.0f;
        } else if (viewId == R.id.drawing_thickness_thick) {
            newThickness = 25.0f;
        } else if (viewId == R.id.drawing_pen_color) {
            if (colorPalette.isShowing()) {
                colorPalette.dismiss();
            } else {
                // Display the pen palette.
                int xOffset =
                        -((int) getResources().getDimension(R.dimen.pen_palette_width) / 2 -
                                view.getWidth() / 2);
                colorPalette.selectColor(getLastPenColor());
                colorPalette.showAsDropDown(view, xOffset, 0);
            }

            // Set whether the popup opened or closed, so tapping the button always switches back
            // to the last pen color.
            newColor = getLastPenColor();
            dismissMarkerPopup();
        } else if (viewId == R.id.drawing_marker_color) {
            if (markerPalette.isShowing()) {
                markerPalette.dismiss();
            } else {
                // Display the marker palette.
                int xOffset =
                        -((int) getResources().getDimension(R.dimen.marker_palette_width) / 2 -
                                view.getWidth() / 2);
                markerPalette.selectColor(getLastMarkerColor());
                markerPalette.showAsDropDown(view, xOffset, 0);
            }

            newColor = getLastMarkerColor();
            dismissPenPopup();
        } else if (viewId == R.id.drawing_eraser) {
            dismissPenPopup();
            dismissMarkerPopup();
            // This is the value setPen recognizes as the eraser, selecting eraserButton and
            // storing type 2.
            newColor = 16777215;
        } else if (viewId == R.id.drawing_undo) {
            eraseLatestLine();
        } else if (viewId == R.id.drawing_redo) {
            pauseAll();
        } else if (viewId == R.id.drawing_save) {
            // Saving runs only when allPensEnabled() returns true; otherwise the tap does nothing.
            if (allPensEnabled()) {
                saveDrawing();
            }
        } else if (viewId == R.id.drawing_exit) {
            checkSaveBeforeExit();
        } else if (viewId == R.id.drawing_toolbar_action) {
            BusProvider.post(new DrawingEvents.ToolbarAction());
        }

        if (newThickness != -1.0f) {
            setThickness(newThickness);
        }

        if (newColor != -2) {
            setPen(newColor);
        }
    }

    @Override
    public void addPage(ViewGroup viewGroup) {
        super.addPage(viewGroup);

        // Four pen colors are registered on every page added, and then the last tool choice is
        // reapplied.
        applyPenEvent(PenController.PenColor.RED, -218169344);
        applyPenEvent(PenController.PenColor.BLUE, -234854657);
        applyPenEvent(PenController.PenColor.PINK_HLT, 1727987712);
        applyPenEvent(PenController.PenColor.GREEN_HLT, 1721355265);

        restoreLastSelection();
    }

    @Override
    public void attachGroups(List<ViewGroup> pageGroups) {
        // Each group goes through addPage, so restoreLastSelection runs once per page.
        for (ViewGroup viewGroup : pageGroups) {
            addPage(viewGroup);
        }
    }

    @Override
    protected void setPen(int color) {
        super.setPen(color);

        if (selectedColorButton != null) {
            selectedColorButton.setSelected(false);
        }

        // PEN_COLORS is checked before MARKER_COLORS, so a color in both lists counts as a pen.
        // The type codes 0, 1 and 2 are the ones DrawingMinimizeView.applyTheme reads.
        if (PaletteStore.PEN_COLORS.contains(color)) {
            penColorButton.setBackgroundColor(color);
            selectedColorButton = penColorButton;
            PaletteStore.setPenType(getContext(), 0);
            PaletteStore.setPenColor(getContext(), color);
        } else if (PaletteStore.MARKER_COLORS.contains(color)) {
            markerColorButton.setBackgroundColor(color);
            selectedColorButton = markerColorButton;
            PaletteStore.setPenType(getContext(), 1);
            PaletteStore.setMarkerColor(getContext(), color);
        } else if (color == 16777215) {
            selectedColorButton = eraserButton;
            PaletteStore.setPenType(getContext(), 2);
        }

        // If the color matched no branch, the previously selected button is selected again, so the
        // highlight does not move.
        if (selectedColorButton != null) {
            selectedColorButton.setSelected(true);
        }
    }

    @Override
    protected void setThickness(float thickness) {
        super.setThickness(thickness);

        if (selectedThicknessButton != null) {
            selectedThicknessButton.setSelected(false);
        }

        // The matches are exact float compares: 5.0 selects thin, 13.0 selects medium, and any
        // other value, such as 25.0 or 7.0, falls through to thick.
        if (thickness == 5.0f) {
            selectedThicknessButton = thinButton;
        } else {
            if (thickness == 13.0f) {
                selectedThicknessButton = mediumButton;
            } else {
                selectedThicknessButton = thickButton;
            }
        }

        if (selectedThicknessButton != null) {
            selectedThicknessButton.setSelected(true);
        }
    }
}
