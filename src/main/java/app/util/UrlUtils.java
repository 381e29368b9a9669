/*
 * String helpers that re-encode URLs and pull out paths, file names, hosts and query parameters,
 * mostly returning null or an empty string when parsing fails. getDirectoryPath combines
 * getUrlPath with getFileNameFromUrl, which first passes "idolebook" URLs through toZipName.
 */
package app.util;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public class UrlUtils {

    public UrlUtils() {
    }

    public static String normalizeUrl(String url) {

        String stringUrlFinal = null;

        try {
            final URL normalizedUrl = new URL(url);
            final String scheme = normalizedUrl.getProtocol();
            final String username = normalizedUrl.getUserInfo();
            final String host = normalizedUrl.getHost();
            final int port = normalizedUrl.getPort();
            final String path = normalizedUrl.getPath();
            final String query = normalizedUrl.getQuery();
            final String fragment = normalizedUrl.getRef();

            URI uri;

            try {
                uri = new URI(scheme, username, host, port, path, query, fragment);

                stringUrlFinal = uri.toASCIIString();  // URI encode

            } catch (URISyntaxException e1) {
                e1.printStackTrace();
            }

        } catch (MalformedURLException e2) {
            e2.printStackTrace();
        }

        return stringUrlFinal;
    }

    private static String toZipName(String url) {
        if(url.contains("idolebook")){
            return url.replace("?","/").replace("=","/") + ".zip";
        }
        return url;
    }

    public static String getDirectoryPath(String url) {
        try {
            String urlPath = getUrlPath(url);
            String fileName = getFileNameFromUrl(url);
            return urlPath.endsWith(fileName) ? urlPath.substring(0, urlPath.length() - fileName.length()) : urlPath;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getFileNameFromUrl(String url) {
        try {
            return new File(toZipName(url)).getName();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

    }

    public static String getHost2(String url) {
        URI uri = URI.create(url);
        return uri.getHost();
    }

    public static String getSchemeAndHost(String url) {
        URI uri = URI.create(url);
        return uri.getScheme()+"://"+uri.getHost();
    }


    public static String getUrlPath(String url) {
        try {
            return new URL(url).getPath();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getQueryParam(String url, String queryParamKey) {

        Uri uri = Uri.parse(url);
        return uri.getQueryParameter(queryParamKey);
    }

    public static boolean hasQueryParam(String url, String queryParamKey) {
        Uri uri = Uri.parse(url);
        String value = uri.getQueryParameter(queryParamKey);
        // A key present with no value, as in "?a=", counts as absent.
        return !TextUtils.isEmpty(value);
    }


}
