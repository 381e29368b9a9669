/*
 * Thin static wrappers around Picasso that load images from files, resources or URLs into
 * ImageViews, optionally with a placeholder, resizing, cropping or a custom transformation. Each
 * call starts an asynchronous load and returns at once; the URL variants taking a placeholder show
 * it directly instead of loading when the URL is null or empty. RoundRectTransform is a
 * Transformation giving a bitmap rounded corners, for use with loadUrlTransformed.
 */
package com.taldaro.wrapper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;

public class Baskia {

    public static void fetch(Context context, String url, Callback callback) {
        // Loads into Picasso's cache without a target view; the callback reports success or
        // failure.
        Picasso.with(context)
                .load(url)
                .fetch(callback);
    }

    public static void loadResource(Context context, ImageView imageView, int resId) {
        Picasso.with(context)
                .load(resId)
                .into(imageView);
    }

    public static void loadFile(Context context, ImageView imageView, File file) {
        Picasso.with(context)
                .load(file)
                .into(imageView);
    }

    public static void loadFileWithPlaceholder(Context context, ImageView imageView, File file, int placeholderId) {
        Picasso.with(context)
                .load(file)
                .placeholder(placeholderId)
                .into(imageView);
    }

    /**
     * centerCrop needs a target size, given by resize(size, size), so the image is scaled to cover
     * a square and the overflow trimmed.
     */
    public static void loadFileResized(Context context, ImageView imageView, File file, int placeholderId, int size) {
        Picasso.with(context)
                .load(file)
                .placeholder(placeholderId)
                .centerCrop()
                .resize(size, size)
                .into(imageView);
    }

    public static void loadUrl(Context context, ImageView imageView, String url) {
        Picasso.with(context)
                .load(url)
                .into(imageView);
    }

    public static void loadUrlWithPlaceholder(Context context, ImageView imageView, String url, int placeholderId) {
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(placeholderId);
        } else {
            Picasso.with(context)
                    .load(url)
                    .placeholder(placeholderId)
                    .into(imageView);
        }
    }

    public static void loadUrlTransformed(Context context, ImageView imageView, String url, Transformation transform, int placeholderId) {
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(placeholderId);
        } else {
            Picasso.with(context)
                    .load(url)
                    .transform(transform)
                    .placeholder(placeholderId)
                    .into(imageView);
        }
    }

    public static void loadUrlCropped(Context context, ImageView imageView, String url, int placeholderId) {
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(placeholderId);
        } else {
            // fit() waits until the view is measured and resizes to its bounds, which centerCrop
            // then fills.
            Picasso.with(context)
                    .load(url)
                    .fit()
                    .centerCrop()
                    .placeholder(placeholderId)
                    .into(imageView);
        }
    }

    public static class RoundRectTransform implements Transformation {

        private static final float DEFAULT_RADIUS = 6.0f;
        private float radius;

        public RoundRectTransform(float radius) {
            this.radius = radius;
        }

        @Override
        public Bitmap transform(Bitmap source) {
            int width = source.getWidth();
            int height = source.getHeight();

            // Output has the source's size and config; the shader paints source pixels only inside
            // the rounded rectangle, leaving the corners unpainted.
            Bitmap output = Bitmap.createBitmap(width, height, source.getConfig());
            Canvas canvas = new Canvas(output);

            Paint paint = new Paint();
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            paint.setAntiAlias(true);

            RectF rect1 = new RectF(0, 0, width, height);
            canvas.drawRoundRect(rect1, radius, radius, paint);
            // Picasso expects a transformation that returns a new bitmap to recycle the source
            // itself.
            source.recycle();

            return output;
        }

        @Override
        public String key() {
            // The key includes the radius, so results cached for one radius are not reused for
            // another.
            return "RoundRectTransform(radius=" + radius + ")";
        }
    }

}
