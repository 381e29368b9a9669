package com.taldaro.viewer.main.slider;

import com.taldaro.util.MathUtils;
import com.taldaro.viewer.GlobalState;

/**
 * Spread settings carried across the adapter rebuild in onDoubleTap.
 */
public class PageSpread {

	public boolean smoothScroll;
	public boolean reversed;
	public int spreadSize;

	public PageSpread(boolean animate, boolean snap, int mode) {
		smoothScroll = animate;
		reversed = snap;
		spreadSize = mode;
	}

	/**
	 * With target 2 the index becomes an item as in goToPage (right binding 5 to 3, left binding 5
	 * to 2), and the result is clamped to 0..mTotalPages-1.
	 */
	public int clampPage(int target, int index) {
		if (target == 2) {
			if (!GlobalState.mIsLeftBound)
				index = index / target + index % target;
			else
				index = index / target;
		}
		return MathUtils.clampInt(0, index, GlobalState.mTotalPages - 1);
	}
}
