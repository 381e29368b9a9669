/*
 * A borderless button placed over a page for one content item. bind stores the item as the view
 * tag, reads its type and its "dimming" and "invisible" flags, then positions and sizes the button
 * from the item's rectangle and sets a background built from its "Icon" attribute. Audio buttons
 * with dimming on keep fading in and out until stopBlink is called.
 */
package com.taldaro.viewer.layer;

import content.model.ContentItem;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.taldaro.AppResources;

public class QuizButton extends androidx.appcompat.widget.AppCompatButton {
	public String type;
	public boolean dimming;

	private ObjectAnimator blinkAnimator;

	public QuizButton(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.borderlessButtonStyle);
	}

	public int parseIndex(ContentItem ci) {
		try {
			String index = ci.getAttribute("Index");
			// A missing or empty Index gives 0; an unparsable one is logged and also gives 0.
			return TextUtils.isEmpty(index)
					? 0
					: Integer.parseInt(index);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return 0;
		}
	}

	public void startBlink() {
		if (dimming) {
			// Alpha runs from 1 to 0 over 1200 ms with acceleration, then reverses, and repeats
			// without end.
			blinkAnimator = ObjectAnimator
					.ofFloat(this, "alpha", 1, 0)
					.setDuration(1200);
			blinkAnimator.setInterpolator(new AccelerateInterpolator());
			blinkAnimator.setRepeatCount(ObjectAnimator.INFINITE);
			blinkAnimator.setRepeatMode(ObjectAnimator.REVERSE);
			blinkAnimator.start();
		}
	}

	public void bindData(ContentItem ci, int pageNum) {
		setTag(ci);

		type = ci.type;

		parseIndex(ci);
		dimming = "on".equals(ci.getAttribute("dimming"));

		// This only hides the button; nothing here makes it visible again.
		if ("on".equals(ci.getAttribute("invisible"))) {
			setVisibility(View.GONE);
		}
	}

	public void bind(ContentItem ci, int pageNum, LayoutRect.PageTransform pt) {
		bindData(ci, pageNum);
		LayoutRect lr = new LayoutRect(ci, pt);
		applyBackground(ci, lr);
	}

	public void applyBackground(ContentItem ci, LayoutRect lr) {
		String ic = ci.getAttribute("Icon");
		// For example, "1,play" splits into {"1", "play"}, where icons[0] is the button type that
		// PressDrawable reads.
		String[] icons = ic.split(",");

		lr.applyTo(this);
		if ("audio".equals(type)) {
			// An audio button of type 0 takes its background from a theme attribute rather than
			// from PressDrawable's type-0 drawable.
			if (Integer.parseInt(icons[0]) == 0) {
				TypedValue outValue = new TypedValue();
				getContext().getTheme().resolveAttribute(AppResources.ThemeAttrs.audioButtonBackground,
						outValue, true);
				setBackgroundResource(outValue.resourceId);
			} else {
				setBackgroundDrawable(PressDrawable.createDrawable(getContext(),
						type, icons, lr.width, lr.height));
			}
			startBlink();
		} else {
			setBackgroundDrawable(PressDrawable.createDrawable(getContext(),
					type, icons, lr.width, lr.height));
		}
	}

	/**
	 * Opacity is reset to 1 afterwards, so the button ends fully shown whatever frame the
	 * animation stopped on.
	 */
	public void stopBlink() {
		if (blinkAnimator != null) {
			blinkAnimator.end();
			setAlpha(1);
		}
	}
}
