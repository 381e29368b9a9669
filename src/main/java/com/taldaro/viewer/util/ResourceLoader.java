/*
 * Holds static directory paths under GlobalState.mRootDir and decodes bitmaps and drawables from
 * them or from the app's assets. initPaths must run before any path-based loader, and initOptions
 * before decodeImage. It also lazily lists the thumbnail and img directories; resetting either
 * list reloads it and sets GlobalState.mTotalPages to the number of files found.
 */
package com.taldaro.viewer.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.taldaro.crypto.FileExtensions;
import com.taldaro.viewer.GlobalState;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import display.ScreenUtils;
import app.util.DirectoryRegistry;
import app.util.StreamUtils;

public class ResourceLoader {

	/**
	 * Relative to the assets root and used by loadButtonBitmap; buttonPath is the on-disk folder
	 * of the same name under basePath.
	 */
	public static final String buttonDir = "buttons" + File.separator;
	public static final String quizButtonDir = buttonDir + "quiz" + File.separator;
	private static String imagePath = null;
	private static String resourceFiles[] = null;
	private static String imageFiles[] = null;
	private static BitmapFactory.Options bitmapOptions;
	public static String basePath = null;
	private static String answerPath = null;
	private static String buttonPath = null;
	private static String thumbnailPath = null;
	public static String resourcePath = null;
	public static String subtitlePath = null;
	public static String widgetPath = null;

	/**
	 * Devices reporting a memory class above 256 decode to 32-bit ARGB_8888, and all others to
	 * 16-bit RGB_565. Only decodeImage uses these options.
	 */
	public static void initOptions(Context context) {
		bitmapOptions = new BitmapFactory.Options();
		if (ScreenUtils.getMemoryClass(context) > 256) {
			bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		} else {
			bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		}
	}

	/**
	 * Both modes set the same basePath and differ only in the limit given to FileExtensions, which
	 * decodeImage later reads. In any other mode basePath keeps its previous value.
	 */
	public static void initPaths() {
		switch (GlobalState.mTargetMode) {
			case 1001:
				basePath = GlobalState.mRootDir + File.separator;
				FileExtensions.setLimit(10);
				break;

			case 1002:
				basePath = GlobalState.mRootDir + File.separator;
				FileExtensions.setLimit(22);
				break;
		}

		// The thumbnail and img paths have no trailing separator because they are handed to
		// DirectoryRegistry.listFiles as directories; the others are used as filename prefixes.
		thumbnailPath = basePath + "thumbnail";
		imagePath = basePath + "img";
		resourcePath = basePath + "resource" + File.separator;
		subtitlePath = basePath + "subtitle" + File.separator;
		widgetPath = basePath + "widget" + File.separator;
		answerPath = basePath + "answer" + File.separator;
		buttonPath = basePath + "buttons" + File.separator;
	}

	/**
	 * Returns null both for a missing file and for a failed open.
	 */
	private static InputStream openFile(String path) {
		File file = new File(path);
		if (!file.exists()) {
			return null;
		}

		try {
			return new FileInputStream(file);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Indexes into imageFiles, so getImageFiles must have filled it. The first
	 * FileExtensions.getLimit() bytes are skipped before decoding with bitmapOptions.
	 */
	public static Bitmap decodeImage(int index) {
		Bitmap bitmap = null;
		FileInputStream in = null;

		try {
			in = new FileInputStream(imageFiles[index]);
			in.skip(FileExtensions.getLimit());
			bitmap = BitmapFactory.decodeStream(in, new Rect(), bitmapOptions);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * Reads from answerPath, after mapping the name through extensionFor in mode 1001.
	 */
	public static Bitmap loadThumbnail(String fileName) {
		if (GlobalState.mTargetMode == 1001) {
			fileName = FileExtensions.extensionFor(fileName);
		}

		InputStream in = openFile(answerPath + fileName);
		Bitmap bitmap = BitmapFactory.decodeStream(in);
		StreamUtils.closeStream(in);

		return bitmap;
	}

	public static Bitmap loadResource(String fileName) {
		if (GlobalState.mTargetMode == 1001) {
			fileName = FileExtensions.extensionFor(fileName);
		}

		InputStream in = openFile(resourcePath + fileName);
		Bitmap bitmap = BitmapFactory.decodeStream(in);
		StreamUtils.closeStream(in);

		return bitmap;
	}

	/**
	 * Mode 1001 appends .ipf and other modes append .png, then the image is read from buttonPath.
	 * A null uid, a non-positive size or a missing file gives null; otherwise the image is decoded
	 * and scaled with filtering.
	 */
	public static Bitmap loadScaledImage(String uid, int w, int h) {
		Bitmap bitmap = null;
		if (uid == null || w <= 0 || h <= 0) {
			return bitmap;
		}

		if (GlobalState.mTargetMode == 1001) {
			uid = uid + ".ipf";
		} else {
			uid = uid + ".png";
		}

		InputStream in = openFile(buttonPath + uid);
		if (in != null) {
			bitmap = BitmapFactory.decodeStream(in);
			StreamUtils.closeStream(in);
			bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
		}

		return bitmap;
	}

    /**
     * Reads from the assets buttons folder; a missing asset raises IOException, which is logged,
     * and null is returned.
     */
    public static Bitmap loadButtonBitmap(Context context, String uid, int width, int height) {
		if (uid == null || width <= 0 || height <= 0) {
			return null;
		}

		Bitmap bitmap = null;
		try {
			InputStream stream = context.getAssets().open(buttonDir + uid);
			bitmap = BitmapFactory.decodeStream(stream);
			StreamUtils.closeStream(stream);
			bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * Returns null for an index outside resourceFiles, which holds the thumbnail listing.
	 */
	public static Drawable loadDrawable(int index) {
		Drawable drawable = null;
		if (index >= 0 && index < resourceFiles.length) {
			InputStream stream = openFile(resourceFiles[index]);
			drawable = Drawable.createFromStream(stream, null);
			StreamUtils.closeStream(stream);
		}

		return drawable;
	}

	/**
	 * Returns null when the listing is not loaded or the index is past its end.
	 */
	public static String getResourceName(int index) {
		return resourceFiles != null && resourceFiles.length > index ? resourceFiles[index] : null;
	}

	/**
	 * Lists the thumbnail directory once. If the listing is null and the context is an Activity,
	 * that Activity is finished; the field stays null, so a later call lists again.
	 */
	public static String[] getResourceFiles(Context context) {
		if (resourceFiles == null) {
			resourceFiles = DirectoryRegistry.listFiles(thumbnailPath);
			if (resourceFiles == null && context instanceof Activity) {
				((Activity)context).finish();
			}
		}

		return resourceFiles;
	}

	public static String[] getImageFiles() {
		if (imageFiles == null) {
			imageFiles = DirectoryRegistry.listFiles(imagePath);
		}

		return imageFiles;
	}

	/**
	 * Forces a fresh listing. resetImages does the same for img, and whichever reset runs last
	 * sets mTotalPages.
	 */
	public static void resetResources(Context context) {
		resourceFiles = null;
		String[] files = getResourceFiles(context);
		if (files != null) {
			GlobalState.mTotalPages = files.length;
		}
	}

	public static void resetImages() {
		imageFiles = null;
		String[] files = getImageFiles();
		if (files != null) {
			GlobalState.mTotalPages = files.length;
		}
	}
	
	/**
	 * Maps a content element type to its asset subfolder and filename prefix. For example, "web"
	 * gives link/link_. Unknown types fall back to page/page_.
	 */
	public static String pageFilePrefix(String type) {
		String prefix = "page" + File.separator + "page_";
		if ("audio".equals(type)) {
			prefix = "sound" + File.separator + "sound_";
		} else if ("video".equals(type)) {
			prefix = "video" + File.separator + "video_";
		} else if ("image".equals(type)) {
			prefix = "image" + File.separator + "image_";
		} else if ("map".equals(type)) {
			prefix = "map" + File.separator + "map_";
		} else if ("web".equals(type)) {
			prefix = "link" + File.separator + "link_";
		} else if ("pen".equals(type)) {
			prefix = "pen" + File.separator + "pen_";
		}

		return prefix;
	}

}
