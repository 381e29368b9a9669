/*
 * Picks the URL to fetch: S3 addresses get a presigned form, and all others pass through UrlUtils
 * normalisation.
 */
package com.taldaro.downloader;

import android.content.Context;

import app.util.UrlUtils;

import com.taldaro.crypto.S3Urls;

public class DownloadUrls {

    public static String getDownloadUrl(Context context, String url) {
        if (S3Urls.isS3Url(url)) {
            return S3Urls.presignedUrl(context, url);
        } else {
            return UrlUtils.normalizeUrl(url);
        }
    }
}
