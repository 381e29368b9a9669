/*
 * Draws a page's preview bitmap and its overlays (audio and media icons, quiz placeholders) onto a
 * Canvas, or sets the preview into an ImageView. Page numbers here are zero-based, while the
 * ContentInfo lookups use page + 1. The preview bitmap is kept in a single-entry static cache, so
 * switching pages decodes the new preview from FilePaths.previewImagePath and replaces the old
 * one.
 */
package com.taldaro.viewer.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.taldaro.AppResources.DrawableIds;
import com.taldaro.viewer.ViewScale;
import com.taldaro.viewer.layer.LayoutRect;

import java.io.File;
import java.util.ArrayList;

import content.model.ContentItem;

public class PageDrawer {

	/**
	 * Holds at most one decoded page; a page value of -1 means nothing is cached.
	 */
	private static PageImage cache = new PageImage();

	/**
	 * The recycled bitmap stays referenced, but isCached rejects recycled bitmaps, so the next
	 * request decodes again.
	 */
	public static void clearCache() {
		if (cache.bitmap != null && !cache.bitmap.isRecycled()) {
			cache.bitmap.recycle();
		}
		cache.page = -1;
	}

	/**
	 * A scaled copy is made on each call when the size differs; the cached bitmap keeps its
	 * decoded size.
	 */
	public static void drawPage(Context context, Canvas canvas, int page, int width, int height) {
		Bitmap bitmap = getCachedBitmap(context, page);
		if (bitmap != null) {
			if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
				bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
			}

			canvas.drawBitmap(bitmap, ViewScale.mOffsetY, ViewScale.mOffsetX, null);
		}
	}

    public static void drawAudioIcons(
		Context context,
		Canvas canvas,
		int page,
		int iconOffsetY,
		int iconOffsetX,
        float iconScale
    ) {
		// ContentInfo keys its lists by the page Index attribute, looked up here as page + 1.
		ArrayList<ContentItem> list = ContentInfo.getAudioElements(page + 1);
        if (list == null) return;
        Bitmap bitmap;
        for (ContentItem item : list) {
        	if (item == null) continue;
            // Icon is split into a type and a name, and Rect into x, y, width and height in
            // content units. Example: Rect "200,100,80,40" with iconScale 2 and offsets 0 gives
            // x=100, y=50, w=40, h=20.
            String[] icon = item.getAttribute("Icon").split(",");
            String[] rect = item.getAttribute("Rect").split(",");
            if (icon == null || icon.length < 2) continue;
            try {
                float x = Float.parseFloat(rect[0]) / iconScale + iconOffsetX;
                float y = Float.parseFloat(rect[1]) / iconScale + iconOffsetY;
                int w = (int) (Float.parseFloat(rect[2]) / iconScale);
                int h = (int) (Float.parseFloat(rect[3])/ iconScale);

                // Type 1 loads a PNG from the app's buttons assets. For an audio item with Icon
                // "1,play" the name is sound/sound_off_play.png. Type 3 loads name_off from the
                // on-disk button folder. Any other type is skipped.
                switch (Integer.parseInt(icon[0])) {
                    case 1:
                        String prefix = ResourceLoader.pageFilePrefix(item.name);
                        String uid = prefix + "off_" +icon[1] + ".png";
                        bitmap = ResourceLoader.loadButtonBitmap(context, uid, w, h);
                        break;
                    case 3: 
                        bitmap = ResourceLoader.loadScaledImage(icon[1] + "_off", w, h);
                        break;
                    default:
                    	bitmap = null;
                        continue;
                }

                if (bitmap == null || bitmap.isRecycled()) continue;
                canvas.drawBitmap(bitmap, x, y, null);

            } catch (NumberFormatException ignored) {
            	ignored.printStackTrace();
            }

        }

    }

    public static void drawPlaceholders(
		Context context,
		Canvas canvas,
		int page,
		int ofstY,
		int ofstX,
		float scale
	) {
		// One drawable is shared by all placeholders; its bounds are reset before each draw.
		Drawable mDrawable = context.getResources().getDrawable(DrawableIds.quiz_placeholder);
		ArrayList<ContentItem> list = ContentInfo.getQuizElements(page + 1);
		if (list == null) {
			return;
		}
		for (ContentItem item : list) {
			if (item == null) {
				continue;
			}
			// A cbq laid out by its CheckRect has no Rect (the quiz layer's rule, LayoutRect.rectKey).
			String[] rect = item.getAttribute(LayoutRect.rectKey(item)).split(",");
			try {
				float x = Float.parseFloat(rect[0]) / scale + ofstX;
				float y = Float.parseFloat(rect[1]) / scale + ofstY;
				float w = Float.parseFloat(rect[2]);
				float h = Float.parseFloat(rect[3]);
				// Sizes are truncated after scaling. For example, width 30 at scale 4 becomes 7,
				// so a placeholder smaller than one pixel in either direction is not drawn.
				int tH = (int) (h / scale);
				int tW = (int) (w / scale);
				if (tW > 0 && tH > 0) {
					Bitmap dB;
					Canvas dC;
					// A fresh ARGB_4444 bitmap is rendered for each placeholder on every call and
					// then copied onto the target canvas.
					dB = Bitmap.createBitmap(tW, tH, Bitmap.Config.ARGB_4444);
					dC = new Canvas(dB);
					mDrawable.setBounds(0, 0, tW, tH);
					mDrawable.draw(dC);
					canvas.drawBitmap(dB, x, y, null);
				}
			} catch (NumberFormatException ignored) {
				ignored.printStackTrace();
			}
		}

	}

	public static void setPageImage(Context context, ImageView image, int page) {
		image.setImageBitmap(getCachedBitmap(context, page));
	}

	private static boolean isCached(int page) {
		return cache.page == page && cache.bitmap != null
			&& !cache.bitmap.isRecycled();
	}

	/**
	 * If the preview file exists but is not cached, it is decoded and its page recorded. If the
	 * file is missing, the cache is emptied without recycling and null is returned.
	 */
	private static Bitmap getCachedBitmap(Context context, int page) {
		if (pageFileExists(context, page)) {
			if (!isCached(page)) {
				String path = FilePaths.previewImagePath(page);
				File file = new File(path);
				if (file.exists()) {
					cache.bitmap = BitmapFactory.decodeFile(path);
				}
				cache.page = page;
			}
		} else {
			cache.page = -1;
			cache.bitmap = null;
		}

		return cache.bitmap;
	}

	private static boolean pageFileExists(Context context, int index) {
		String path = FilePaths.previewImagePath(index);
		File file = new File(path);
		return file.exists();
	}

}
