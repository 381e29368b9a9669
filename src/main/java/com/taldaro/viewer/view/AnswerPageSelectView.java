package com.taldaro.viewer.view;

import events.FlyinSheetEvents;
import events.PageEvents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.core.BusProvider;
import app.facade.ReaderSettings;
import app.facade.ViewerStatus;
import com.taldaro.viewer.ViewerResources.IdResources;
import com.squareup.otto.Subscribe;

/**
 * Panel with two buttons that post a FlyinOpenSheetEvent for a page index read from
 * ReaderSettings. It closes when the page changes.
 */
public class AnswerPageSelectView extends AlignedPanel implements View.OnClickListener {

    /** First page button. */
    private ImageView firstPageButton;

    /** Second page button. */
    private ImageView secondPageButton;

    /**
     * Creates an answer page select view.
     *
     * @param context the application context
     * @param attrs the view attributes
     */
    public AnswerPageSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Checks whether the given page index can be selected.
     *
     * @param row the user selected row
     * @return true if it's valid
     */
    private boolean isValidPage(int row) {
        // The index is shifted by one before the check, so row 0 is checked as 1.
        return ViewerStatus.isErrorState(row + 1);
    }

    /**
     * Post the selected page to be shown.
     *
     * @param index the page to be shown
     */
    private void selectPage(int index) {
        // A rejected index posts nothing, but onClick still updates the button selection.
        if (isValidPage(index)) {
            BusProvider.post(new FlyinSheetEvents.FlyinOpenSheetEvent(index));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on attach and unregistering on detach keeps the bus from reaching a detached
        // view.
        BusProvider.register(this);
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        // Both branches need setup to have run, because the button fields are set only there.
        if (id == IdResources.FIRST_PAGE_BUTTON) {

            selectPage(ReaderSettings.getFontSize(getContext()));

            firstPageButton.setSelected(true);
            secondPageButton.setSelected(false);

        } else if (id == IdResources.SECOND_PAGE_BUTTON) {

            selectPage(ReaderSettings.getMarginBottom(getContext()));

            firstPageButton.setSelected(false);
            secondPageButton.setSelected(true);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BusProvider.unregister(this);
    }

    /**
     * Closes the panel when the page changes.
     * @param event the event details
     */
    @Subscribe
    public void onPageChanged(PageEvents.PageChangedEvent event) {
        onVisibilityChanged(true);
    }

    @Override
    public void setPosition(int value) {
        View wrapper = getWrapper();
        View prototype = getAligner();

        // Only position 2 resizes the wrapper to the aligner's height and top; other values leave
        // the layout as it is.
        if (value == 2) {

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) wrapper.getLayoutParams();
            params.height = prototype.getHeight();
            params.topMargin = prototype.getTop();
            wrapper.setLayoutParams(params);
        }
    }

    public void setup(View atomView, int position) {

        super.bind(atomView, position, IdResources.ANSWER_PAGE_LAYOUT, -1);

        firstPageButton = (ImageView) findViewById(IdResources.FIRST_PAGE_BUTTON);
        firstPageButton.setOnClickListener(this);

        secondPageButton = (ImageView) findViewById(IdResources.SECOND_PAGE_BUTTON);
        secondPageButton.setOnClickListener(this);
    }
}
