package com.taldaro.util.render;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import java.io.InputStream;

/**
 * Helper for the loading of state drawables.
 */
public class StateDrawableLoader {

	/**
	 * Load the state drawable.
	 *
	 * @param context Current context.
	 * @param basePath Base path.
	 * @param type Image type.
	 * @param number Button number.
	 *
	 * @return The state drawable.
	 */
	public static StateListDrawable loadButtonDrawable(Context context, String basePath, String type, int number) {
		// Type "m1" has no images of its own and loads the same files as "m0".
		if (type.equals("m1")) {
			type = "m0";
		}
		// Button numbers start at zero but file names start at one, after a fixed "0". Number 0
		// gives "q_m0_01_on.png". Number 9 gives "_010_", not "_10_".
		int actualNumber = number + 1;
		return loadStateDrawable(context, basePath + "q_" + type + "_0" + actualNumber + "_on.png", basePath + "q_" + type + "_0" + actualNumber + "_off.png");
	}

	/**
	 * Loads a set of state drawables with different images for their on
	 * and off states.
	 *
	 * @param context  Current context.
	 * @param assetOn  Filename for on state asset.
	 * @param assetOff Filename for off state asset.
	 *
	 * @return State drawable.
	 */
	private static StateListDrawable loadStateDrawable(Context context, String assetOn, String assetOff) {
		try {
			InputStream onStream = context.getAssets().open(assetOn);
			InputStream offStream;
			try {
				offStream = context.getAssets().open(assetOff);
			} catch (Exception e) {
				onStream.close();
				throw e;
			}

			if (onStream != null && offStream != null) {
				Drawable icon_on = Drawable.createFromStream(onStream, "on");
				Drawable icon_off = Drawable.createFromStream(offStream, "off");

				onStream.close();
				offStream.close();

				StateListDrawable drawable = new StateListDrawable();
				// States are matched in the order they were added, so the empty set must stay last
				// as the fallback. Pressed, focused and checked all show the on image.
				drawable.addState(new int[] { android.R.attr.state_pressed }, icon_on);
				drawable.addState(new int[] { android.R.attr.state_focused }, icon_on);
				drawable.addState(new int[] { android.R.attr.state_checked }, icon_on);
				drawable.addState(new int[] {}, icon_off);

				return drawable;
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
}
