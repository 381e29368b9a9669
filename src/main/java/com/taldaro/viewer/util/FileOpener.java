/*
 * Turns content-relative media paths into files under ResourceLoader.resourcePath, following
 * GlobalState.mTargetMode. It checks that the file exists and then posts an event on BusProvider
 * for the viewer to open or play it. A missing file shows a file-not-found toast instead. The
 * paths come from ResourceLoader.initPaths, so that must run before any of these calls.
 */
package com.taldaro.viewer.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.taldaro.AppResources.StringIds;
import com.taldaro.crypto.FileExtensions;
import com.taldaro.viewer.GlobalState;
import com.taldaro.viewer.video.NamedValue;

import java.io.File;
import java.util.List;

import app.core.BusProvider;
import device.StorageInfo;
import events.Events.AudioLinkEvent;
import events.FlyinEvents.FlyinOpenImageEvent;
import events.FlyinEvents.FlyinOpenVideoEvent;
import app.util.FileNameUtils;
import content.model.ContentItem;

public class FileOpener {

	/**
	 * Posts an AudioLinkEvent that carries only the resolved path.
	 */
	public static void openVideo(Context context, String path) {
		path = resolveFilePath(path);
		if (new File(path).exists()) {
			BusProvider.post(new AudioLinkEvent(path));
		} else {
			Toast.makeText(
				context,
				context.getString(StringIds.file_not_found),
				Toast.LENGTH_LONG
			)
			.show();
		}
	}

	/**
	 * Same check as openVideo, but the event also carries the content items and named parameters.
	 */
	public static void openAudio(Context context, String path, List<ContentItem> contentItems, List<NamedValue> params) {
		path = resolveFilePath(path);
		if (new File(path).exists()) {
			BusProvider.post(new AudioLinkEvent(path, contentItems, params));
		} else {
			Toast.makeText(
				context,
				context.getString(StringIds.file_not_found),
				Toast.LENGTH_LONG
			)
			.show();
		}
	}

	/**
	 * In mode 1001 a non-empty path is mapped through extensionFor and prefixed with the resource
	 * directory. If that file is missing, its extension is replaced with .ipf. An empty path is
	 * returned unchanged. Mode 1002 always prefixes. Other modes return the path untouched.
	 */
	public static String resolveFilePath(String path) {
		switch (GlobalState.mTargetMode) {
			case 1001:
				if (!TextUtils.isEmpty(path)) {
					path = ResourceLoader.resourcePath + FileExtensions.extensionFor(path);
					if (!new File(path).exists()) {
						path = FileNameUtils.replaceExtension(path, ".ipf");
					}
				}
				break;

			case 1002:
				path = ResourceLoader.resourcePath + path;
				break;
		}

		return path;
	}

	/**
	 * Posts a FlyinOpenVideoEvent with the code 103 for an existing file.
	 */
	public static void openImage(Context context, String fileName) {
		String path = resolvePath(fileName);
		if (new File(path).exists()) {
			BusProvider.post(new FlyinOpenVideoEvent(path, 103));
		} else {
			Toast.makeText(
				context, 
				context.getString(StringIds.file_not_found),
				Toast.LENGTH_LONG
			)
			.show();
		}
	}

    /**
     * Uses each item's Path attribute as given, without resolving it. A null or empty list posts
     * nothing.
     */
    public static void playAudioList(List<ContentItem> contentItems) {
        if (contentItems == null || contentItems.size() == 0) return;
        String[] playlist = new String[contentItems.size()];
        for (int i = 0; i < contentItems.size(); i++) {
            playlist[i] = contentItems.get(i).getAttribute("Path");
        }
        BusProvider.post(new FlyinOpenImageEvent(playlist));
    }

	public static void playVideo(Context context, String fileName, List<NamedValue> params) {
		String path = resolvePath(fileName);
		if (new File(path).exists()) {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			// The use_external_storage preference decides whether internal or external free space
			// is measured.
			boolean useSdcard = preferences.getBoolean("use_external_storage", false);
			long freeRoomSize = !useSdcard ? StorageInfo.getInternalFreeSpace() : StorageInfo.getExternalFreeSpace(context);
			// Converts bytes to gigabytes. For example, 1,073,741,824 free bytes gives 1024 MB,
			// which is 1.0 GB. That is still within the limit below, so more than 1 GiB must be
			// free before the video event is posted.
			float freeRoomMB = (float)freeRoomSize / (float)(1024 * 1024);
			float freeRoomGB = freeRoomMB / 1024;
			if (freeRoomGB <= 1) {
				Toast.makeText(context, StringIds.not_enough_storage, Toast.LENGTH_LONG).show();
			} else {
				BusProvider.post(new FlyinOpenVideoEvent(path, params, 103));
			}
		} else {
			Toast.makeText(
				context, 
				context.getString(StringIds.file_not_found),
				Toast.LENGTH_LONG
			)
			.show();
		}
	}

	/**
	 * Gives the widget subfolder for a type, ending in a separator; it is null outside modes 1001
	 * and 1002.
	 */
	public static String getFolder(String type) {
		switch (GlobalState.mTargetMode) {
			case 1001:
			case 1002:
				return ResourceLoader.widgetPath + type + File.separator;
			default:
				return null;
		}
	}

	/**
	 * Unlike resolveFilePath, it has no empty-path guard. In mode 1001 it checks the prefixed file
	 * and only then falls through to add the resource prefix, so the .ipf swap happens on the
	 * relative name.
	 */
	public static String resolvePath(String path) {
		switch (GlobalState.mTargetMode) {
			case 1001:
				path = FileExtensions.extensionFor(path);
				if (!new File(ResourceLoader.resourcePath + path).exists()) {
					path = FileNameUtils.replaceExtension(path, ".ipf");
				}
				// falls through
			case 1002:
				path = ResourceLoader.resourcePath + path;
				break;
			default:
				break;
		}

		return path;
	}

}
