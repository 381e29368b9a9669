package com.taldaro.viewer.note;

import android.view.View;

/**
 * Shows or hides a view and tracks it in a flag. A null view is allowed, and the flag still
 * changes.
 */
public abstract class VisibilityHolder {

	// Instance variables
	private boolean visible = false;
	private View view;

	public VisibilityHolder(View view) {
		this.view = view;
	}

	public void hide() {
		if (view != null)
			view.setVisibility(View.GONE);
		visible = false;
	}

	public void show() {
		if (view != null)
			view.setVisibility(View.VISIBLE);
		visible = true;
	}

	public boolean isVisible() {
		return visible;
	}

	public abstract void release();
}
