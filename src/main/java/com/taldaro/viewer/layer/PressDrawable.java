/*
 * Builds a state-list background for a quiz button from an icon spec, where icons[0] selects the
 * button type and icons[1] names the image. Type 0 returns a plain resource drawable instead.
 * Types 1 and 3 load an "on" image for the pressed state; the normal image is an "off" image in
 * double-page mode and a stock drawable otherwise. Every state attribute that is added gets
 * recorded, and onStateChange uses that record to dim the drawable to alpha 150 when pressed if no
 * pressed image was registered.
 */
package com.taldaro.viewer.layer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.SparseArray;

import com.taldaro.AppResources;
import com.taldaro.viewer.GlobalState;
import com.taldaro.viewer.util.ResourceLoader;

@SuppressLint("UseSparseArrays")
public class PressDrawable extends StateListDrawable {
	private SparseArray<Boolean> pressedStates = new SparseArray<>();

	public static Drawable createDrawable(Context context, String type, String[] icons,
			int w, int h) {
		PressDrawable drawable = new PressDrawable();

		Drawable normal = null;
		Drawable pressed = null;

		// A non-numeric first entry throws NumberFormatException. A type other than 0, 1 or 3 adds
		// no state and yields an empty StateListDrawable.
		int buttonType = Integer.parseInt(icons[0]);
		if (buttonType == 0) {
			return context.getResources().getDrawable(
					AppResources.DrawableIds.no_icon_background
			);
		} else {
			Bitmap bitmap;
			switch (buttonType) {
				case 1:
					if (icons.length >= 2) {
						// File names are the prefix plus "off_" or "on_" plus icons[1] plus
						// ".png"; for example, {"1", "play"} loads prefix + "on_play.png" for the
						// pressed state.
						String key = ResourceLoader.pageFilePrefix(type);
						normal = GlobalState.isDoublePageMode()
								? new BitmapDrawable(ResourceLoader.loadButtonBitmap(context, key +
										"off_" + icons[1] + ".png", w, h))
								: context.getResources().getDrawable(
										AppResources.DrawableIds.button_normal
								);

						bitmap = ResourceLoader.loadButtonBitmap(context, key +
								"on_" + icons[1] + ".png", w, h);
						pressed = new BitmapDrawable(bitmap);
					}
					break;
				case 3:
					if (icons.length >= 2) {
						normal = GlobalState.isDoublePageMode()
								? new BitmapDrawable(ResourceLoader.loadScaledImage(icons[1] +
										"_off", w, h))
								: context.getResources().getDrawable(
										AppResources.DrawableIds.button_normal
								);

						bitmap = ResourceLoader.loadScaledImage(icons[1] +
								"_on", w, h);
						// A failed load here leaves pressed null, so no pressed state is added and
						// the dimming fallback applies.
						pressed = bitmap != null
								? new BitmapDrawable(bitmap)
								: null;
					}
					break;
			}

		}

		// The pressed state must be added before the empty default, because StateListDrawable
		// picks the first matching set and the empty set matches every state.
		if (pressed != null) {
			drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
		}

		if (normal != null) {
			drawable.addState(new int[]{}, normal);
		}

		return drawable;
	}

	/**
	 * Returns false for any attribute never passed to addState.
	 */
	private boolean isStateEnabled(int state) {
		return pressedStates != null
				&& pressedStates.get(state) != null
				&& pressedStates.get(state);
	}

	private boolean hasPressedState(int[] states) {
		boolean hasState = false;
		for (int s : states) {
			if (s == android.R.attr.state_pressed) {
				hasState = true;
				break;
			}
		}
		return hasState;
	}

	@Override
	public void addState(int[] stateSet, Drawable drawable) {
		super.addState(stateSet, drawable);
		// The empty default set adds no entries, so only state_pressed can be recorded here.
		for (int i : stateSet) {
			pressedStates.put(i, true);
		}
	}

	@Override
	public boolean onStateChange(int[] stateSet) {
		// dim the default image while pressed when there is no pressed image
		if (hasPressedState(stateSet) && !isStateEnabled(android.R.attr.state_pressed)) {
			setAlpha(150);
		} else {
			setAlpha(255);
		}

		return super.onStateChange(stateSet);
	}
}
