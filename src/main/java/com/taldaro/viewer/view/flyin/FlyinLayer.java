/*
 * Hosts the image, sheet and video panels, opening and closing them in response to bus events that
 * arrive only while it is attached to a window. visibilityFlags records which panels are open.
 * Opening the first panel grows the layer with FlyinAnimations.show and closing the last one
 * collapses it, while other opens and closes swap just a child. The keys of the open panels are
 * saved into a FlyInSavedState and replayed as open events on restore.
 */
package com.taldaro.viewer.view.flyin;

import app.core.BusProvider;
import display.DisplayUtil;
import events.FlyinEvents.FlyinCloseImageEvent;
import events.FlyinEvents.FlyinCloseVideoEvent;
import events.FlyinEvents.FlyinOpenImageEvent;
import events.FlyinEvents.FlyinOpenVideoEvent;
import events.FlyinEvents.FlyinScriptChangedEvent;
import events.FlyinSheetEvents.FlyinCloseSheetEvent;
import events.FlyinSheetEvents.FlyinOpenSheetEvent;
import events.LayoutEvents.LayoutInitializedEvent;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.taldaro.util.render.SizeAnimation;
import com.taldaro.viewer.ViewerResources.DimenResources;
import com.taldaro.viewer.ViewerResources.IdResources;
import com.taldaro.viewer.flyin.FlyInDimens;
import com.taldaro.viewer.flyin.FlyInFlags;
import com.taldaro.viewer.flyin.FlyInParams;
import com.taldaro.viewer.flyin.FlyInSavedState;
import com.squareup.otto.Subscribe;

/**
 * Container for the image, sheet and video fly-in panels.
 */
public class FlyinLayer extends RelativeLayout {
    /**
     * These limits are set by onLayoutInitialized and read by FlyinAnimations and
     * FlyinContentView. They are zero until that event arrives.
     */
    public static int minHeight;
    public static int maxHeight;

    private String[] imageUrls;

    private FlyinContentView sheetView;

    /**
     * -1 means no sheet is open. onOpenSheet rebuilds the panel whenever the index differs.
     */
    private int sheetIndex = -1;

    private String videoPath;
    private VideoFlyInView videoView;

    // Open panels: 0x1 image, 0x10 sheet, 0x100 video.
    private int visibilityFlags = 0;

    public FlyinLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSaveEnabled(true);
        setId(IdResources.flyin_layer);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        BusProvider.register(this);
    }

    @Subscribe
    public void onCloseImage(FlyinCloseImageEvent event) {
        imageUrls = null;
        // Every hex digit of the mask is 1 except the one for this panel, so only its flag clears.
        // Example: 0x11 & 0x11111110 gives 0x10, leaving the sheet marked open.
        visibilityFlags &= 0x11111110;
        // If no other panel remains, the whole layer collapses and then drops this panel.
        // Otherwise only the panel is removed and the height stays.
        if (visibilityFlags == 0) {
            FlyinAnimations.collapseAndRemove(this, true, IdResources.flyin_image_panel);
        } else {
            FlyinAnimations.removeViewById(this, IdResources.flyin_image_panel);
        }
    }

    @Subscribe
    public void onCloseSheet(FlyinCloseSheetEvent event) {
        sheetIndex = -1;
        visibilityFlags &= 0x11111101;
        if (visibilityFlags == 0) {
            FlyinAnimations.collapseAndRemove(this, true, IdResources.flyin_sheet_panel);
        } else {
            FlyinAnimations.removeViewById(this, IdResources.flyin_sheet_panel);
        }
    }

    @Subscribe
    public void onCloseVideo(FlyinCloseVideoEvent event) {
        videoPath = null;
        visibilityFlags &= 0x11111011;
        if (visibilityFlags == 0) {
            FlyinAnimations.collapseAndRemove(this, true, IdResources.flyin_video_panel);
            // While this flag is true, onRestoreInstanceState skips the replay.
            // onSaveInstanceState resets it to false.
            FlyInFlags.sAnimating = true;
        } else {
            FlyinAnimations.removeViewById(this, IdResources.flyin_video_panel);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BusProvider.unregister(this);
    }

    @Subscribe
    public void onLayoutInitialized(LayoutInitializedEvent event) {
        // The lower limit comes from getPanelWidth and the upper limit from getPanelHeight.
        minHeight = FlyInDimens.getPanelWidth(getContext());
        maxHeight = FlyInDimens.getPanelHeight(getContext());
    }

    @Subscribe
    public void onOpenImage(FlyinOpenImageEvent event) {
        // Only the first URL is compared, so an event whose first URL matches the open panel is
        // ignored even if its later URLs differ.
        if (imageUrls == null || imageUrls.length == 0 || !imageUrls[0].equals(event.imageUrls[0])) {
            int oldFlag = visibilityFlags;
            imageUrls = event.imageUrls;
            visibilityFlags |= 0x1;
            // The image panel is stored in sheetView as well. Its constructor replaces any
            // existing panel with the same id.
            sheetView = new FlyinContentView(getContext(), this, IdResources.flyin_image_panel);
            sheetView.setImagePaths(102, event.imageUrls);

            // Because this depends on the old flags being zero, the layer grows only when its
            // first panel opens.
            if (oldFlag == 0) {
                FlyinAnimations.show(this, event.animate);
            }
        }
    }

    @Subscribe
    public void onOpenSheet(FlyinOpenSheetEvent event) {
        if (sheetIndex != event.index) {
            int oldFlag = visibilityFlags;
            sheetIndex = event.index;
            visibilityFlags |= 0x10;
            sheetView = new FlyinContentView(getContext(), this, IdResources.flyin_sheet_panel);
            sheetView.setCollection(100, event.index);

            if (oldFlag == 0) {
                FlyinAnimations.show(this, event.animate);
            }
        }
    }

    @Subscribe
    public void onOpenVideo(FlyinOpenVideoEvent event) {
        if (videoPath == null || !videoPath.equals(event.path)) {
            int oldFlag = visibilityFlags;
            videoPath = event.path;
            visibilityFlags |= 0x100;

            if (videoView != null) {
                // The outgoing video's progress is saved before the new view replaces it.
                videoView.saveProgress();
            }

            videoView = new VideoFlyInView(getContext(), this);
            videoView.loadSource(event.sourceType, event.path);
            videoView.setSubtitles(event.subtitles);

            if (event.position > 0) {
                videoView.restorePosition(event.position, event.duration, event.autoPlay);
            }

            if (oldFlag == 0) {
                FlyinAnimations.show(this, false);
            }
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The replay is posted for later. Only the wrapped super state is handed on to
        // RelativeLayout.
        if (!FlyInFlags.sAnimating && state instanceof FlyInSavedState) {
            FlyInSavedState savedState = (FlyInSavedState) state;
            FlyinAnimations.restoreState(this, savedState);
            state = savedState.getSuperState();
        }

        super.onRestoreInstanceState(state);
    }

    /**
     * Saves the open fly-ins so they can be reopened on restore.
     *
     * @return state containing the open fly-ins, or the plain state if none is open.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable parcel = super.onSaveInstanceState();

        // With nothing open, the plain parcel is returned, so a later restore finds no
        // FlyInSavedState and replays nothing.
        if ((visibilityFlags != 0) && getChildCount() > 0) {
            FlyInParams videoParams = null;

            FlyInFlags.sAnimating = false;

            if (videoView != null) {
                videoParams = videoView.getState();
            }
            return new FlyInSavedState(parcel, this,
                sheetIndex, imageUrls, videoParams);
        }

        return parcel;
    }

    @Subscribe
    public void onVideoScriptChanged(FlyinScriptChangedEvent event) {
        int delta = (int) getResources().getDimension(DimenResources.flyin_script_height);

        if (event.expanded) {
            // Example: minHeight 600 and delta 200 on a 720-pixel screen give min(720, 800) = 720.
            SizeAnimation.setHeight(this, Math.min(DisplayUtil.getScreenHeight(getContext()), minHeight + delta));
        } else {
            SizeAnimation.setHeight(this, minHeight);
        }
    }
}
