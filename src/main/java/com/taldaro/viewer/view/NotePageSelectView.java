/*
 * A note option panel that slides into place when setOrientationAt gives it a height and a
 * position, and slides back out and hides when closed. A click reads an index from ReaderSettings,
 * picked by which option button was pressed, and posts it on the bus. The holder type depends on
 * the stored position: top posts a default index, any other posts a default offset. Each click
 * then also posts an IndexHolder(2).
 */
package com.taldaro.viewer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import app.core.BusProvider;
import app.core.NumericValues;
import app.facade.ReaderSettings;
import com.taldaro.util.render.ViewAnimations;
import com.taldaro.viewer.ViewerResources.DimenResources;
import com.taldaro.viewer.ViewerResources.IdResources;

public class NotePageSelectView extends OrientedLayout implements View.OnClickListener {

    /** Stores the height of the view. */
    private int height;

    /** Stores the position the view was opened at. */
    private int position;

    /**
     * Only POSITION_TOP is compared against the stored position in this class; the margin rule
     * tests the literal 0, which is the same value.
     */
    public static final int POSITION_TOP = 0;

    public static final int POSITION_BOTTOM = 1;

    public static final int POSITION_CENTER = 2;

    /**
     * Creates a note selection view.
     *
     * @param context the application context
     * @param attrs the view attributes
     */
    public NotePageSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Until setOrientationAt runs, height 0 makes both animations span 0 to 0. Position -1
        // matches no constant, so a click then posts an offset holder.
        height = 0;
        position = -1;
    }

    @Override
    public void onVisibilityChanged(boolean forward) {

        super.onVisibilityChanged(forward);

        if (forward) {
            // Closing plays the opening range in reverse, height*5 back to height*4. The view goes
            // GONE only when the animation finishes.
            ViewAnimations.animatePropertyRangeWithCallback(this, "y", 240, height * 5, height * 4, new ViewAnimations.AnimationCallback() {

                @Override
                public void onFinished(Animation animation) {
                    setVisibility(View.GONE);
                }
            });

        } else {
            // Without the forward flag the panel hides at once, with no animation.
            setVisibility(View.GONE);
        }
    }

    @Override
    public void setOrientationAt(int orientation, int aHeight, int aPosition) {

        super.setOrientationAt(orientation, aHeight, aPosition);

        height = aHeight;
        position = aPosition;

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();

        // The dimension is a float and the cast truncates it to whole pixels.
        int rightMargin = (int) getResources().getDimension(DimenResources.PAGE_MARGIN);
        params.rightMargin = rightMargin;

        // The first position also leaves room for the note offset.
        if (position == 0) {
            // Example: with a 16px page margin and a 10px note offset, the top position gets 16 +
            // 10 + 1 = 27.
            params.rightMargin = (int) (rightMargin + (getResources().getDimension(DimenResources.NOTE_OFFSET) + 1));
        }

        params.height = height;
        setLayoutParams(params);

        // The opening animation runs over the y range height*4 to height*5. Visibility is set
        // right after, so the view is shown while the animation starts.
        ViewAnimations.animatePropertyRange(this, "y", 240, height * 4, height * 5);
        setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        // The font-size setting is the default index and is replaced only for option two. Any
        // other clicked id keeps the font-size value.
        int index = ReaderSettings.getFontSize(getContext());

        if (id == IdResources.OPTION_TWO_BUTTON) {
            index = ReaderSettings.getMarginBottom(getContext());
        }

        // The holder type follows where the panel was opened, not which button was pressed.
        if (position == POSITION_TOP) {
            BusProvider.post(new NumericValues.DefaultIndexHolder(index));
        } else {
            BusProvider.post(new NumericValues.DefaultOffsetHolder(index));
        }

        // Posted after either holder, so subscribers get the chosen value before this IndexHolder.
        BusProvider.post(new NumericValues.IndexHolder(2));
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        findViewById(IdResources.OPTION_ONE_BUTTON).setOnClickListener(this);
        findViewById(IdResources.OPTION_TWO_BUTTON).setOnClickListener(this);
    }
}
