package com.taldaro.viewer.main.slider;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.taldaro.AppResources;
import com.taldaro.viewer.GlobalState;
import com.taldaro.viewer.ViewScale;
import com.taldaro.viewer.main.PagingMode;
import com.taldaro.viewer.util.PageBitmapCache;
import com.taldaro.viewer.util.PageLoadHandler;
import com.taldaro.viewer.view.BaseDrawerView;
import com.taldaro.viewer.view.LockableViewPager;
import com.squareup.otto.Subscribe;

import display.ScreenUtils;

import events.Events;
import events.LayoutEvents;
import events.PageEvents;

import app.core.BusProvider;
import app.core.NumericValues;
import app.core.Sentinels;
import app.core.ViewHolders;

/**
 * Shows book pages in a ViewPager where each item is one spread of getPagesPerView() pages.
 * Touches on the pager are forwarded to it, and bus events are received only between refresh and
 * clearPages.
 */
@SuppressLint("ClickableViewAccessibility")
public class PageSliderView extends PagingMode implements View.OnTouchListener {

	/**
	 * Delays in milliseconds for posted work. PAGE_SCALE_DELAY also debounces the centered-page
	 * event in PageChangeListener.
	 */
	private static final int PAGE_SCALE_DELAY = 160;
	private static final int PAGE_PRELOAD_RETRY_INTERVAL = 240;
	private static final int PAGE_PRELOAD_RESULT_DELAY = 176;

	// Instance variables
	private boolean midScreen, largeScreen;
	private LockableViewPager pager;
	private ViewGroup container;
	private Context context;
	private PageLoadHandler controller;
	private SliderPagerAdapter adapter;
	private PageBitmapCache settings;
	/**
	 * Holds the last state reported to onPageScrollStateChanged; onDoubleTap preloads only while
	 * this is idle.
	 */
	private int scrollState = ViewPager.SCROLL_STATE_IDLE;
	private boolean drawing = false;
	private boolean attached = false;
	/**
	 * While false, a neighbour preload for pendingPage is armed. A new drag sets it back to true,
	 * which makes preloadNeighbors do nothing.
	 */
	private boolean allowPreload = true;
	private int pendingPage = -1;

	public PageSliderView(Context context, ViewGroup container) {
		int screenWidth = ScreenUtils.getScreenWidthDp(context);
		// Widths in dp gate canPreload: single-page mode needs more than 128, spread mode more
		// than 256.
		midScreen = screenWidth > 128;
		largeScreen = screenWidth > 256;
		this.context = context;
		this.container = container;
		controller = PageLoadHandler.getInstance(context);
		settings = PageBitmapCache.getInstance(context);
	}

	/**
	 * Maps a page number to a pager item. With 2 pages per spread and left binding, page 5 goes to
	 * item 2; otherwise it goes to 5/2 + 5%2 = 3. If deferred, the item is checked again after 480
	 * ms.
	 */
	private void goToPage(int pageNumber, boolean deferred) {
		int pagesPerSpread = settings.getPagesPerView();
		int targetPage = pageNumber / pagesPerSpread;
		if (!GlobalState.mIsLeftBound)
			targetPage += pageNumber % pagesPerSpread;

		// For other pages, d posts 2000 when the item changes. ViewPager reports no selection for
		// an item that is already current, so page 0 posts it here.
		if (pageNumber == 0 && controller != null) {
			controller.postMessage(2000, pageNumber);
		}

		pager.setCurrentItem(targetPage);
		if (deferred) {
			int targetItem = targetPage;
			pager.postDelayed(() -> checkPageSettled(targetItem), 480L);
		}
	}

	/**
	 * Arms a neighbour preload 240 ms later. It runs only if no drag starts in between and
	 * canPreload still holds. Below the mid width this does nothing.
	 */
	private void deferPreload(int pageNumber) {
		if (midScreen && settings != null) {
			allowPreload = false;
			pendingPage = pageNumber;
			pager.postDelayed(this::preloadNeighbors, PAGE_PRELOAD_RETRY_INTERVAL);
		}
	}

	/**
	 * Queues message 2001 for the pages of one spread and skips indices outside 0..mTotalPages-1.
	 * In two-page mode the page goes out after 160 ms and its right neighbour after 176 ms. In
	 * single-page mode the delay is 160 ms. Any other span queues nothing.
	 */
	private void preloadPage(int pageNumber) {
		int neighbor = pageNumber + 1;
		switch (settings.getPagesPerView()) {
			case 1:
				if (pageNumber >= 0 && GlobalState.mTotalPages > pageNumber) {
					controller.postMessageDelayed(2001, pageNumber, PAGE_PRELOAD_RESULT_DELAY - 16);
				}
				break;
			case 2:
				if (neighbor >= 0 && GlobalState.mTotalPages > neighbor) {
					controller.postMessageDelayed(2001, neighbor, PAGE_SCALE_DELAY + 16);
				}
				if (pageNumber >= 0 && GlobalState.mTotalPages > pageNumber) {
					controller.postMessageDelayed(2001, pageNumber, PAGE_SCALE_DELAY);
				}
				break;
		}
	}

	private boolean canPreload() {
		return (midScreen && settings.isSinglePage()) ||
				(largeScreen && settings.isSpreadView());
	}

	/**
	 * Runs 480 ms after a jump. If the pager is still on that item but the adapter has no current
	 * page view, notifyDataSetChanged asks it to show one.
	 */
	private void checkPageSettled(int pageNumber) {
		if (pager != null && pager.getCurrentItem() == pageNumber &&
				adapter.findCurrentPageView() == null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Preloads the spreads on both sides of pendingPage. For example, page 6 with 2 per view
	 * preloads 8 and 4.
	 */
	private void preloadNeighbors() {
		if (!allowPreload && canPreload()) {
			preloadPage(pendingPage + settings.getPagesPerView());
			preloadPage(pendingPage - settings.getPagesPerView());
		}
	}

	/**
	 * In mode 2, an x left of the pager's centre picks the left page of the current item and any
	 * other x picks the right page. Every other mode returns the current item unchanged.
	 */
	private int computeTargetPage(int drawingToolMode, float translatePixel) {
		int zoomTargetPage = pager.getCurrentItem();
		switch (drawingToolMode) {
			case 2:
				int pageViewCenter = pager.getWidth() / 2;
				if (pageViewCenter > translatePixel) {
					zoomTargetPage = adapter.getLeftPageIndex(zoomTargetPage);
				} else {
					// right
					zoomTargetPage = adapter.getRightPageIndex(zoomTargetPage);
				}
				break;
		}

		return zoomTargetPage;
	}

	public SliderPagerAdapter getAdapter() {
		return adapter;
	}

	public void applyPageSize() {
		if (pager != null) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) pager.getLayoutParams();
			params.width = ViewScale.mScreenWidth;
			params.height = ViewScale.mScreenHeight;
			pager.setLayoutParams(params);
		}
	}

	/**
	 * Listeners and the adapter are detached before the pager is dropped. The detach work runs
	 * only while attached, so calling this again does nothing.
	 */
	@Override
	public void clearPages() {
		if (attached) {
			adapter = null;
			pager.setOnTouchListener(null);
			pager.setOnPageChangeListener(null);
			pager.setAdapter(null);
			pager = null;
			container.removeAllViews();
			BusProvider.unregister(this);
		}

		attached = false;
	}

	@Override
	public void onDoubleTap(float factor, float panFraction) {
		// zoom only in landscape orientation, and not while dragging, zoomed or drawing
		if (settings.isLandscape() && !adapter.isDragged() && !adapter.isZoomed()
				&& !drawing) {
			float scale = ViewScale.mScale;
			// Picks the page under the touch x before the span changes.
			int targetPage = computeTargetPage(settings.getPagesPerView(), factor);
			int nextPagesPerView = settings.toggleSpan();
			PageSpread spread = adapter.saveSpread();
			// Converts that page to an item index for the new span and clamps it to the page
			// range.
			targetPage = spread.clampPage(nextPagesPerView, targetPage);

			// Stores the first page of the new item. For example, item 3 with 2 per view stores
			// page 6.
			settings.setCurrentPage(nextPagesPerView * targetPage);

			// The item count depends on the span, so a new adapter is built. Setting null first
			// makes the pager drop its old page views.
			adapter = new SliderPagerAdapter(context);
			adapter.restoreState(spread);
			adapter.onPageScrolled(targetPage, scale * panFraction);

			pager.setAdapter(null);
			pager.setAdapter(adapter);
			pager.setCurrentItem(targetPage);
			if (spread.smoothScroll) {
				adapter.setFlying(true);
			}

			// Preloading while the pager is moving is left to c once it becomes idle.
			if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
				if (!settings.isSinglePage())
					targetPage = settings.getPrevStop();
				preloadPage(targetPage);
				deferPreload(targetPage);
			}

			BusProvider.post(new LayoutEvents.PagePerViewChangedEvent(nextPagesPerView));
		}
	}

	@Override
	public void setPageIndex(int pageIndex) {
		if (adapter != null)
			adapter.scrollPageTo(pager.getCurrentItem(), pageIndex);
	}

	@Override
	public void onBitmapLoaded(int pageNumber, Bitmap bitmap) {
		if (adapter != null)
			adapter.setPageBitmap(pageNumber, bitmap);
	}

	@Override
	public void setAnimating(boolean flag) {
		super.setAnimating(flag);
		adapter.setDragged(flag);
	}

	/**
	 * Inflates the slider and starts at the saved current page. Handlers such as onNoteDragStart
	 * use pager and adapter without checks, so registering on the bus comes last.
	 */
	@Override
	public void refresh() {
		int startPage = settings.getCurrentPage();
		View convertView = LayoutInflater.from(context).inflate(AppResources.LayoutIds.page_slider, container);

		scrollState = ViewPager.SCROLL_STATE_IDLE;
		adapter = new SliderPagerAdapter(context);

		pager = convertView.findViewById(AppResources.IdRes.slider_pager);
		// With no adapter yet, this call cannot place the pager; goToPage below sets the item
		// again.
		pager.setCurrentItem(startPage);
		pager.setAdapter(adapter);
		// Keeps one spread built on each side of the current one.
		pager.setOffscreenPageLimit(1);
		pager.setOnTouchListener(this);
		pager.setOnPageChangeListener(new PageChangeListener());
		// Runs after the current layout pass, once the pager has layout params to resize.
		pager.post(this::onPagerLaidOut);

		attached = true;
		goToPage(startPage, false);
		preloadPage(startPage);
		deferPreload(startPage);

		// As in goToPage, the pager reports no selection for item 0, so the page-changed event is
		// posted here.
		if (startPage == 0) {
			BusProvider.post(new PageEvents.PageChangedEvent(settings.getPagesPerView(), startPage));
		}

		BusProvider.register(this);
	}

	@Override
	public void setOffset(int offset) {
		super.setOffset(offset);
		adapter.setDragOffset(offset);
	}

	@Override
	public void setSunk(boolean sunk) {
		super.setSunk(sunk);
		adapter.setFlying(sunk);
	}

	class PageChangeListener implements ViewPager.OnPageChangeListener {

		@SuppressLint("HandlerLeak")
		private Handler handler = new DelayedHandler(this);

		/**
		 * True only when dragging sits exactly on the middle item with zero offset. For example, 9
		 * pages gives item 4.
		 */
		private boolean isCenteredIdle(int position, float offset) {
			return position == (GlobalState.mTotalPages - 1) / 2 && offset == 0
					&& getScrollState(PageSliderView.this) == ViewPager.SCROLL_STATE_DRAGGING;
		}

		@Override
		public void onPageScrolled(int i, float v, int i1) {
			// Every call cancels the pending message, so the event fires only after 160 ms without
			// another call.
			handler.removeMessages(0);
			if (getSettings(PageSliderView.this).isSpreadView() && isCenteredIdle(i, v)) {
				handler.sendEmptyMessageDelayed(0, PAGE_SCALE_DELAY);
			}
		}

		@Override
		public void onPageSelected(int i) {
			// Inverse of goToPage. In spread view with right binding, items after the first start
			// one page earlier, so item 3 maps to page 5.
			int pagesPerSpread = getSettings(PageSliderView.this).getPagesPerView();
			int pageNumber = i * pagesPerSpread;

			if (getSettings(PageSliderView.this).isSpreadView() && !GlobalState.mIsLeftBound
					&& pageNumber > 0) {
				pageNumber -= 1;
			}

			getController(PageSliderView.this).postMessage(2000,
					pageNumber);
			BusProvider.post(new PageEvents.PageChangedEvent(pagesPerSpread, pageNumber));
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			switch (state) {
				case ViewPager.SCROLL_STATE_IDLE:
					int pageNumber = getPager(PageSliderView.this).getCurrentItem();
					if (!getSettings(PageSliderView.this).isSinglePage())
						pageNumber = getSettings(PageSliderView.this).getPrevStop();
					requestPreload(PageSliderView.this, pageNumber);
					deferPreload(pageNumber);
					break;

				case ViewPager.SCROLL_STATE_DRAGGING:
					setAllowPreload(PageSliderView.this, true);
					break;
			}
			// The state is stored after the idle branch so onDoubleTap sees idle only once this preload
			// has been queued.
			setScrollState(PageSliderView.this, state);
		}
	}

	private void onPagerLaidOut() {
		applyPageSize();
	}

	static int getScrollState(PageSliderView view) {
		return view.scrollState;
	}

	static LockableViewPager getPager(PageSliderView view) {
		return view.pager;
	}

	static PageLoadHandler getController(PageSliderView view) {
		return view.controller;
	}

	static PageBitmapCache getSettings(PageSliderView view) {
		return view.settings;
	}

	static void setScrollState(PageSliderView view, int state) {
		view.scrollState = state;
	}

	static void setAllowPreload(PageSliderView view, boolean allow) {
		view.allowPreload = allow;
	}

	static void requestPreload(PageSliderView view, int pageNumber) {
		view.preloadPage(pageNumber);
	}

	/**
	 * Message 0 posts a page-changed event with 2 pages per view and mTotalPages as the page.
	 */
	class DelayedHandler extends Handler {
		DelayedHandler(PageChangeListener outerInstance) {
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				BusProvider.post(new PageEvents.PageChangedEvent(
						2, GlobalState.mTotalPages));
			}
		}
	}

	@Subscribe
	@Override
	public void onDrawingStart(ViewHolders.ViewWrapper holder) {
		// Only the first start attaches a page. drawing is set even when the guard fails, so
		// further starts are ignored until onDrawingCompleted.
		if (pager != null && adapter != null && holder != null && holder.view != null
				&& !drawing) {
			adapter.attachPage((BaseDrawerView) holder.view);
			pager.setDrawing(true);
		}

		drawing = true;
	}

	@Subscribe
	@Override
	public void onDrawingLoad(ViewHolders.EmptyViewHolder holder) {
	}

	@Subscribe
	@Override
	public void onDrawingCompleted(ViewHolders.ViewHolder holder) {
		if (pager != null && adapter != null && holder != null && holder.view != null) {
			adapter.releasePage((BaseDrawerView) holder.view);
			pager.setDrawing(false);
		}

		drawing = false;
	}

	@Subscribe
	@Override
	public void onPageJump(Events.PageJumpEvent event) {
		// Runs only while registered, which is between refresh and clearPages, so pager is set.
		if (event.lockPaging) {
			pager.setPagingEnabled(false);
		} else {
			pager.setPagingEnabled(true);
		}
		goToPage(event.page, true);
	}

	@Subscribe
	public void onLockStateChanged(PageEvents.LockStateEvent event) {
		if (pager != null && event != null) {
			pager.setPagingEnabled(!event.locked);
		}
	}

	@Subscribe
	public void onNoteDragStart(NumericValues.NoteDragStarted event) {
		adapter.setChildDragging(true);
		pager.setChildDragging(true);
	}

	@Subscribe
	public void onNoteDragStop(NumericValues.NoteDragEnded event) {
		adapter.setChildDragging(false);
		pager.setChildDragging(false);
	}

	@Subscribe
	public void onQuizDragStart(Sentinels.QuizDragStarted event) {
		adapter.setChildDragging(true);
		pager.setChildDragging(true);
	}

	@Subscribe
	public void onQuizDragEnd(Sentinels.QuizDragEnded event) {
		adapter.setChildDragging(false);
		pager.setChildDragging(false);
	}

	/**
	 * Forwards every touch to the pager while attached, and always consumes the event.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (attached)
			pager.onTouchEvent(event);
		return true;
	}
}
