/*
 * Panel with a note button and a record button that post selection events on the bus. When
 * auto-rotate is on, a press posts a direct index (0 for notes, 1 for recording) and marks that
 * button as selected. Otherwise it posts a default holder followed by IndexHolder(2). Recording
 * first requires the RECORD_AUDIO permission; without it only a permission request is posted.
 * initialize must run before reset or any click, because the buttons are looked up there.
 */
package com.taldaro.viewer.view;

import android.Manifest;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import app.core.BusProvider;
import app.core.NumericValues;
import app.facade.ReaderSettings;
import com.taldaro.util.PermissionUtils;
import com.taldaro.viewer.ViewerResources.IdResources;

public class NoteView extends AlignedPanel implements View.OnClickListener {

    /** Button to show notes. */
    private Button noteButton;

    /** Button to show recorded notes. */
    private Button recordButton;

    /** Stores the context the view was created with. */
    private final Context appContext;

    /**
     * Creates a new note selector view.
     *
     * @param context the application context
     * @param attrs the view attributes
     */
    public NoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Kept for the auto-rotate checks in onClick. The permission check uses getContext()
        // instead.
        appContext = context;
    }

    @Override
    public void reset() {
        super.reset();
        // Clears both selection marks. The buttons are assigned only in initialize, so this relies
        // on that call having been made.
        noteButton.setSelected(false);
        recordButton.setSelected(false);
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        if (id == IdResources.NOTE_BUTTON) {
            if (ReaderSettings.isAutoRotate(appContext)) {
                BusProvider.post(new NumericValues.IndexHolder(0));
                noteButton.setSelected(true);
                recordButton.setSelected(false);
            } else {
                // Without auto-rotate, neither button's selected state changes.
                BusProvider.post(new NumericValues.DefaultIndexHolder());
                BusProvider.post(new NumericValues.IndexHolder(2));
            }

        } else if (id == IdResources.RECORD_BUTTON) {
            if (PermissionUtils.hasPermission(getContext(), Manifest.permission.RECORD_AUDIO)) {
                if (ReaderSettings.isAutoRotate(appContext)) {
                    BusProvider.post(new NumericValues.IndexHolder(1));
                    recordButton.setSelected(true);
                    noteButton.setSelected(false);
                } else {
                    BusProvider.post(new NumericValues.DefaultOffsetHolder());
                    BusProvider.post(new NumericValues.IndexHolder(2));
                }
            } else {
                // No selection or index is posted here, so the user has to press again once the
                // permission is granted.
                BusProvider.post(new PermissionUtils.PermissionRequest(Manifest.permission.RECORD_AUDIO, 5000, 0));
            }
        }
    }

    public void initialize(View atomView, int position) {

        // Binds to the note layout first, so the findViewById calls below can find both buttons.
        super.bind(atomView, position, IdResources.NOTE_LAYOUT, -1);

        noteButton = (Button) findViewById(IdResources.NOTE_BUTTON);
        recordButton = (Button) findViewById(IdResources.RECORD_BUTTON);

        noteButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
    }

    @Override
    public void setPosition(int value) {

        View wrapper = getWrapper();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) wrapper.getLayoutParams();
        View prototype = getAligner();

        // Value 1 widens the wrapper to span two prototype widths plus 2px from the prototype's
        // left edge; for example, width 100 gives 202. Any other value matches the wrapper's
        // height and top to the prototype. Fields not set keep their current layout values.
        if (value == 1) {
            params.width = (prototype.getWidth() * 2) + 2;
            params.leftMargin = (prototype.getLeft());
        } else {
            params.height = prototype.getHeight();
            params.topMargin = (prototype.getTop());
        }

        wrapper.setLayoutParams(params);
    }
}
