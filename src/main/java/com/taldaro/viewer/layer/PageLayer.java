/*
 * A FrameLayout base that records which page it shows and whether its children have been removed.
 * setPage always clears the children first, then stores the page number and marks the layer as
 * filled.
 */
package com.taldaro.viewer.layer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class PageLayer extends FrameLayout {
	/**
	 * A new layer starts out cleared with page -1, so it counts as empty and showing no page.
	 */
	private boolean cleared = true;
	private int pageNumber = -1;

	public PageLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void clearPage() {
		super.removeAllViews();
		cleared = true;
	}

	public void setPage(int pageNumber) {
		clearPage();
		this.pageNumber = pageNumber;
		cleared = false;
	}

	protected boolean isCleared() {
		return cleared;
	}

	public int getPageNumber() {
		return pageNumber;
	}
}
