/*
 * Turns a stored S3 object URL into a presigned GET URL that expires, using credentials from a
 * Cognito identity pool in the AP_NORTHEAST_2 region. bucketOf and keyOf split the URL on the text
 * after amazonaws.com/, taking the first path segment as the bucket. isS3Url is a loose test for
 * URLs to send through here.
 */
package com.taldaro.crypto;

import android.content.Context;

import com.amazonaws.HttpMethod;
import com.amazonaws.auth.AWSSessionCredentials;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GeneratePresignedUrlRequest;
import com.taldaro.AppResources;

import java.net.URL;
import java.util.Date;

public class S3Urls {

    public static String presignedUrl(Context context, String originalUrl) {
        Regions region = Regions.AP_NORTHEAST_2;
        CognitoCachingCredentialsProvider provider =
            new CognitoCachingCredentialsProvider(context, context.getString(AppResources.StringIds.cognito_pool_id), region);
        // When no credentials are cached, getCredentials may contact Cognito to obtain session
        // credentials.
        AWSSessionCredentials creds = provider.getCredentials();
        AmazonS3Client client = new AmazonS3Client(creds, Region.getRegion(region));

        String bucket = bucketOf(originalUrl);
        String key    = keyOf(originalUrl);
        GeneratePresignedUrlRequest request = new GeneratePresignedUrlRequest(bucket, key);
        request.setMethod(HttpMethod.GET);
        // 2880000 ms is 48 minutes from now.
        request.setExpiration(new Date(System.currentTimeMillis() + 2880000L));

        URL presignedUrl = client.generatePresignedUrl(request);
        return presignedUrl.toString();
    }

    public static String bucketOf(String s3Url) {
        // For a URL whose text after amazonaws.com/ is books/a/b.mp4, bucketOf returns books and
        // keyOf returns a/b.mp4.
        String rest =
            s3Url.substring(s3Url.indexOf("amazonaws.com/") + "amazonaws.com/".length());
        return rest.substring(0, rest.indexOf("/"));
    }

    public static String keyOf(String s3Url) {
        String rest =
            s3Url.substring(s3Url.indexOf("amazonaws.com/") + "amazonaws.com/".length());
        return rest.substring(rest.indexOf("/") + 1);
    }

    public static boolean isS3Url(String url) {
        // This only checks that both substrings appear somewhere in the URL. It does not ensure
        // that bucketOf and keyOf can find a bucket and a key.
        return url != null && url.contains("s3") && url.contains("amazonaws.com");
    }

}
