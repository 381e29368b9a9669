/*
 * Static helpers: parseSubtitles turns each "subtitle" child of a content item into a NamedValue
 * through SubtitleFactory, and the other two methods pass a path to FileOpener.
 */
package com.taldaro.viewer.layer;

import content.model.ContentItem;

import android.content.Context;

import com.taldaro.viewer.util.FileOpener;
import com.taldaro.viewer.video.NamedValue;
import com.taldaro.viewer.video.SubtitleFactory;

import java.util.ArrayList;
import java.util.List;

public class SubtitleHelper {
	/**
	 * When getChildren returns null the result is an empty list, never null.
	 */
	public static List<NamedValue> parseSubtitles(ContentItem ci) {
		ArrayList<NamedValue> values = new ArrayList<>();
		ArrayList<ContentItem> items = ci.getChildren("subtitle");
		if (items != null) {
			for (ContentItem item : items) {
				values.add(SubtitleFactory.createSubtitle(item));
			}
		}

		return values;
	}

	public static void openSubtitle(Context context, String path) {
		FileOpener.openImage(context, path);
	}

	public static void writeSubtitles(Context context, String path, List<NamedValue> subtitles) {
		FileOpener.playVideo(context, path, subtitles);
	}
}
