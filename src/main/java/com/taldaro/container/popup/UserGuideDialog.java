/*
 * Shows an eleven-page image guide in a ViewPager inside a sized, dimmed dialog, with a row of
 * radio indicators that follows the current page. The pager adapter creates one ImageView per page
 * from a fixed drawable list, and the page-change listener checks the indicator at the same index.
 * The drawable list and the indicator array must therefore stay the same length, and the layout's
 * twelfth indicator is hidden. The window size is computed once, at construction, from the visible
 * display frame with an 800:1280 width-to-height ratio.
 */
package com.taldaro.container.popup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.taldaro.eplis.R;

import display.DisplayUtil;

public class UserGuideDialog extends Dialog implements View.OnClickListener  {

	private final Context context;
	private final RadioButton[] indicators;

	public UserGuideDialog(Context context) {
		super(context);

		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.dialog_guide);
		this.context = context;

		ViewPager viewGuide = (ViewPager) findViewById(R.id.user_guide);
		viewGuide.setAdapter(new GuidePagerAdapter());
		// The listener refers to indicators, which is filled just below; it only reads the array
		// when a page changes, after construction has finished.
		viewGuide.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// Checks the indicator of the given page
			@Override
			public void onPageSelected(int position) {
				// position runs from 0 to 10 and maps directly to indicators 0 to 10.
				indicators[position].setChecked(true);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});

		// Eleven slots, one per guide image: indicator ids 1 to 11 fill indices 0 to 10.
		indicators = new RadioButton[11];
		indicators[0] = (RadioButton) findViewById(R.id.guide_indicator_1);
		indicators[1] = (RadioButton) findViewById(R.id.guide_indicator_2);
		indicators[2] = (RadioButton) findViewById(R.id.guide_indicator_3);
		indicators[3] = (RadioButton) findViewById(R.id.guide_indicator_4);
		indicators[4] = (RadioButton) findViewById(R.id.guide_indicator_5);
		indicators[5] = (RadioButton) findViewById(R.id.guide_indicator_6);
		indicators[6] = (RadioButton) findViewById(R.id.guide_indicator_7);
		indicators[7] = (RadioButton) findViewById(R.id.guide_indicator_8);
		indicators[8] = (RadioButton) findViewById(R.id.guide_indicator_9);
		indicators[9] = (RadioButton) findViewById(R.id.guide_indicator_10);
		indicators[10] = (RadioButton) findViewById(R.id.guide_indicator_11);

		// The layout's twelfth indicator has no matching page, so it is hidden.
		findViewById(R.id.guide_indicator_12).setVisibility(View.GONE);
		findViewById(R.id.guide_close).setOnClickListener(this);

		// The size is set only here, so later changes to the display frame don't resize the
		// window.
		getWindow().setAttributes( computeLayoutParams() );

	}

	private WindowManager.LayoutParams computeLayoutParams() {

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.dimAmount = 0.7f;

		Rect rect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		double margin = 70.0;

		// Height is 78% of the frame bottom on tablets and 86% on phones, plus 70px; a phone frame
		// bottom of 1920 gives 1920*0.86+70 = 1721.2.
		double maxHeight = rect.bottom * (DisplayUtil.isTablet(context) ? 0.78: 0.86) + margin;
		// Width follows an 800:1280 ratio, so 1721.2*800/1280 = 1075.75.
		double maxWidth = 800.0 * maxHeight / 1280.0;
		// When the width exceeds the frame, both sides shrink by the same factor: with right =
		// 1000, ratio ≈ 0.9296, so width becomes 1000 and height about 1600.
		if(maxWidth > rect.right) {
			double ratio = rect.right / maxWidth;
			maxWidth *= ratio;
			maxHeight *= ratio;
		}

		// Both sizes are truncated to int, so 1075.75 becomes 1075.
		lp.width = (int) maxWidth;
		lp.height =(int) maxHeight;

		return lp;

	}

	private class GuidePagerAdapter extends PagerAdapter {

		/**
		 * Array order is page order, and the array length sets getCount, which must match the
		 * indicator count.
		 */
		private int[] guideImages = {
				R.drawable.guide_1,
				R.drawable.guide_2,
				R.drawable.guide_3,
				R.drawable.guide_4,
				R.drawable.guide_5,
				R.drawable.guide_6,
				R.drawable.guide_7,
				R.drawable.guide_8,
				R.drawable.guide_9,
				R.drawable.guide_10,
				R.drawable.guide_11,
		};

		@Override
		public int getCount() {
			return guideImages.length;
		}
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged,
			// so it rebuilds the views instead of reusing them.
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View aview, Object obj) {
			// instantiateItem returns the view itself as the page key, so the key and the view are
			// the same object.
			return aview.equals(obj);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imgvGuide = new ImageView(context);
			imgvGuide.setAdjustViewBounds(true);
			// FIT_XY stretches each image to fill the view and ignores the image's aspect ratio.
			imgvGuide.setScaleType(ImageView.ScaleType.FIT_XY);
			imgvGuide.setImageResource( guideImages[position] );
			container.addView(imgvGuide);

			return imgvGuide;
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks from any view other than guide_close are ignored.
		if(v.getId() == R.id.guide_close) dismiss();
	}

}
