/*
 * Turns a content item's rectangle attribute, a comma-separated "left,top,width,height" string,
 * into view coordinates by subtracting the page transform's offsets and dividing by its scale. The
 * result can become a RectF or be applied to a View as its position and FrameLayout size. When no
 * rectangle attribute is present or a number fails to parse, at least one field keeps its -1
 * default, and isValid then returns false.
 */
package com.taldaro.viewer.layer;

import content.model.ContentItem;

import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

public class LayoutRect {
	public float left = -1;
	public float top = -1;
	public int width = -1;
	public int height = -1;

	/**
	 * dx and dy are added after scaling, so they are in view pixels, not source-page units.
	 */
	public LayoutRect(ContentItem ci, PageTransform pt, int dx, int dy) {
		this(ci, pt);
		this.left += dx;
		this.top += dy;
	}

	public LayoutRect(ContentItem ci, PageTransform pt) {
		String key = rectKey(ci);
		String r = lookupRect(key, ci);
		String[] coords = splitRect(r);
		if (coords == null) {
			return;
		}
		try {
			// With scale 2 and offsetX 10, a source left of "110" gives (110 - 10) / 2 = 55; a
			// width of "301" gives 150.5, truncated to 150.
			left = (Float.parseFloat(coords[0]) - pt.offsetX) / pt.scale;
			top = (Float.parseFloat(coords[1]) - pt.offsetY) / pt.scale;
			width = (int) (Float.parseFloat(coords[2]) / pt.scale);
			height = (int) (Float.parseFloat(coords[3]) / pt.scale);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prefers "Rect" and falls back to "CheckRect" when Rect is null or empty, without checking
	 * that CheckRect is set.
	 */
	public static String rectKey(ContentItem ci) {
		String key = "Rect";
		if (TextUtils.isEmpty(ci.getAttribute(key))) {
			key = "CheckRect";
		}

		return key;
	}

	/**
	 * Returns null for both a missing and an empty value, so splitRect and the constructor treat
	 * the two cases alike.
	 */
	public static String lookupRect(String rectKey, ContentItem ci) {
		return TextUtils.isEmpty(ci.getAttribute(rectKey))
				? null
				: ci.getAttribute(rectKey);
	}

	public static String[] splitRect(String rectStr) {
		return rectStr != null
				? rectStr.split(",")
				: null;
	}

	public RectF toRectF() {
		RectF rectF = new RectF();
		rectF.left = left;
		rectF.top = top;
		rectF.right = left + width;
		rectF.bottom = top + height;

		return rectF;
	}

	public void applyTo(View target) {
		target.setX(left);
		target.setY(top);
		// This replaces any existing layout params on the target; a width or height still at -1 is
		// read by LayoutParams as MATCH_PARENT.
		target.setLayoutParams(new FrameLayout.LayoutParams(width, height));
	}

	/**
	 * Requires a non-negative origin and a positive size, so a zero-width or zero-height rectangle
	 * counts as invalid.
	 */
	public boolean isValid() {
		return left >= 0
				&& top >= 0
				&& width > 0
				&& height > 0;
	}

	/**
	 * The scale divides source coordinates; both offsets default to 0 unless a caller sets them.
	 */
	public static class PageTransform {
		public float scale;
		public float offsetX = 0;
		public float offsetY = 0;

		public PageTransform(float scale) {
			this.scale = scale;
		}
	}
}
