/*
 * Manages the reader's info bar: current and total page labels, a thumbnail link, a page-jump
 * panel toggle, a close button, and a back trail of pages the reader jumped away from. Each
 * PageJumpEvent from the bus that passes shouldTrace pushes its origin page onto a stack and shows
 * the previous container; tapping that container pops the stack and posts a jump back. Bus
 * registration lasts only while the view is attached. findJumpView must be called before the jump
 * panel can be toggled.
 */
package com.taldaro.viewer.view.menu;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import app.core.BusProvider;

import app.facade.ViewerConstants.ViewerSettings;

import com.taldaro.util.IntentUtils;
import com.taldaro.viewer.ContinueReading;
import com.taldaro.viewer.ViewerResources.IdResources;
import com.taldaro.viewer.view.PageJumpView;

import java.util.Stack;

import events.Events.PageJumpEvent;
import events.ReadingEvents.KeepReadingStopEvent;

public class InformMenu extends RelativeLayout implements View.OnClickListener {
	private final Activity activity;
	private FrameLayout previousContainer;
	private TextView pageLabel;
	private TextView totalPageLabel;
	private TextView previousLabel;
	private PageJumpView pageJumpView;

	/**
	 * Holds origin pages of traced jumps, most recent on top; it is read only while it is not
	 * empty.
	 */
	private final Stack<Integer> pageStack;
	private int pageNumber = 0;
	/**
	 * Starts at -1, so before any back jump it only excludes the target value -1 in shouldTrace.
	 */
	private int lastPoppedPage = -1;
    private int menuOrientation = LinearLayout.VERTICAL;

	public InformMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity = (Activity) context;
		pageStack = new Stack<>();
	}

    private void finishActivity() {
        if(activity != null) {
            activity.finish();
        }
    }

    private String formatPageLabel(int page, String pPrefix, String label) {
        // Pages from pageCount - 1 onward get a numbered label; e.g. with pageCount 4, page 5
        // gives prefix + 3, and page 1 gives the fallback label.
        if((page + 1) >= ViewerSettings.getPageCount()) {
            int newPage = (page + 2) - ViewerSettings.getPageCount();
            return pPrefix + newPage;
        } else {
            return label;
        }
    }

	private boolean canGoBack() {
		return pageStack.size() > 0;
	}

	private boolean shouldTrace(int origin, int target) {
		// A jump is traced only if it has a real origin, actually moves, and does not land on the
		// page just popped by goBack.
		return origin != -1 && origin != target && target != lastPoppedPage;
	}

	private int getPageToTrace() {
		return pageStack.lastElement();
	}

	private String getTotalPage() {
		int current = ViewerSettings.getCurrentPage();
		// E.g. current page 10 with page count 3 gives "8". It is computed once in
		// onFinishInflate.
		return Integer.toString(current - (ViewerSettings.getPageCount() - 1));
	}

	private void goBack() {
        if (canGoBack()) {
            // The popped page becomes the jump target and is remembered, so shouldTrace will not
            // trace a jump to it.
            lastPoppedPage = pageStack.pop();
            BusProvider.post(new PageJumpEvent(lastPoppedPage, -1));
        }
        // After the pop, the label shows the new top of the stack, or the container is hidden when
        // the stack is empty.
        if(canGoBack()) {
            previousLabel.setText(formatPageLabel(getPageToTrace(), "p.", "previous"));
        } else {
            previousContainer.setVisibility(GONE);
        }
    }

	private void tracePage(int page) {
		pageStack.push(page);
	}

    private void toggleJumpView() {
        if(pageJumpView == null)
            return;

        if(pageJumpView.isPending()) {
            pageJumpView.onVisibilityChanged(true);
        } else {
            pageJumpView.setOrientation(menuOrientation);
        }
    }

	public void hideJumpView() {
		if(pageJumpView != null && pageJumpView.isPending()) {
            pageJumpView.onVisibilityChanged(true);
        }
	}

	public boolean isJumpViewShown() {
		return pageJumpView != null && pageJumpView.isPending();
	}

	public void findJumpView() {
        // Looks up the panel in the activity layout, since it is not a child of this bar; until
        // this runs, toggleJumpView does nothing.
        pageJumpView = (PageJumpView) activity.findViewById(IdResources.PAGE_JUMP_VIEW);
	}

	public void setPageNumber(int pageNum) {
        pageNumber = pageNum;
        // pageNumber is kept for the thumbnail button, which opens at this page.
        pageLabel.setText(formatPageLabel(pageNum, "", "-"));
	}

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        BusProvider.register(this);
    }

    @Override
	public void onClick(View view) {
		int viewId = view.getId();
		if(viewId == IdResources.THUMBNAIL_BUTTON) {
            IntentUtils.openThumbnail(getContext(), pageNumber);
        } else if(viewId == IdResources.PAGE_JUMP_BUTTON) {
            toggleJumpView();
		} else if(viewId == IdResources.PREVIOUS_CONTAINER) {
            goBack();
		} else if(viewId == IdResources.CLOSE_BUTTON) {
			// KeepReadingStopEvent is posted only when continuing to read. The activity finishes
			// in either case.
			if(ContinueReading.isContinueReading(getContext())) {
				BusProvider.post(new KeepReadingStopEvent());
			}
			finishActivity();
		}
	}

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BusProvider.unregister(this);
    }

    @Override
	public void onFinishInflate() {
		super.onFinishInflate();
		previousLabel = (TextView) findViewById(IdResources.PREVIOUS_LABEL);
		previousContainer =  (FrameLayout) findViewById(IdResources.PREVIOUS_CONTAINER);
		previousContainer.setOnClickListener(this);
        pageLabel = (TextView) findViewById(IdResources.PAGE_LABEL);
        totalPageLabel = (TextView) findViewById(IdResources.TOTAL_PAGE_LABEL);
        totalPageLabel.setText(getTotalPage());
        findViewById(IdResources.THUMBNAIL_BUTTON).setOnClickListener(this);
		findViewById(IdResources.PAGE_JUMP_BUTTON).setOnClickListener(this);
		findViewById(IdResources.CLOSE_BUTTON).setOnClickListener(this);
    }

    @Subscribe
    public void onPageJump(PageJumpEvent event) {
        if (shouldTrace(event.origin, event.target)) {
            tracePage(event.origin);
            // The label shows the origin page just pushed, which goBack will jump back to next.
            previousLabel.setText(formatPageLabel(event.origin, "p.", "previous"));
            previousContainer.setVisibility(VISIBLE);
        }
    }

    public void setMenuOrientation(int orientation) {
        this.menuOrientation = orientation;
    }
}
