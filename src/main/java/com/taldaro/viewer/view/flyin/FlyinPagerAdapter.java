/*
 * Backs the fly-in pager. Each page is inflated from a layout, added to the container, and filled
 * with a bitmap that an ImageLoadTask loads off the main thread. The tasks map ties each page view
 * to its task, so destroyItem can cancel a load still in flight, pass the page's image to
 * BitmapRecycler and remove the view.
 */
package com.taldaro.viewer.view.flyin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import androidx.annotation.NonNull;
import app.facade.ViewerConstants;

import com.taldaro.util.render.BitmapRecycler;
import com.taldaro.viewer.ViewerResources.IdResources;
import com.taldaro.viewer.ViewerResources.LayoutResources;
import com.taldaro.viewer.flyin.FlyInItem;
import com.taldaro.viewer.view.LockableScrollView;
import com.taldaro.viewer.view.PinchZoomView;
import com.taldaro.viewer.view.ZoomFrameLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlyinPagerAdapter extends PagerAdapter {
    private final Context context;
    private final List<FlyInItem> items;
    /**
     * Keys are page views. Entries are added in instantiateItem and removed in destroyItem.
     */
    private final Map<View, ImageLoadTask> tasks = new HashMap<>();

    public FlyinPagerAdapter(Context context, List<FlyInItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;

        if (container != null && view != null) {
            // The task is cancelled first, so a result that arrives late goes to onCancelled
            // rather than onto a view being torn down.
            ImageLoadTask task = tasks.remove(view);
            if (task != null) {
                // cancel(false) lets a running load finish, after which onCancelled receives the
                // bitmap and onPostExecute does not run.
                task.cancel(false);
            }
            ImageView imageView = view.findViewById(IdResources.flyin_image);
            BitmapRecycler.recycle(imageView);
            container.removeView(view);
        }
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Pages are always recreated when the data set changes.
     *
     * @param object The view.
     * @return always {@link #POSITION_NONE}.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view;
        LockableScrollView scrollView;
        PinchZoomView pinchZoom;
        ImageView imageView;

        view = LayoutInflater.from(context)
            .inflate(LayoutResources.flyin_page, container, false);
        scrollView = view.findViewById(IdResources.flyin_scroll);
        pinchZoom = view.findViewById(IdResources.flyin_zoom);
        imageView = view.findViewById(IdResources.flyin_image);
        // A hardware layer is on at first, restored on zoom in and dropped on zoom out.
        imageView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        pinchZoom.setOnZoomListener(new ZoomFrameLayout.OnZoomListener() {
            @Override
            public void onZoomIn() {
                imageView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }

            @Override
            public void onZoomOut() {
                imageView.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        });

        scrollView.setScrollEnabled(true);
        container.addView(view);

        ImageLoadTask task = new ImageLoadTask(imageView);
        tasks.put(view, task);
        // items.get requires a position below getCount. The item becomes the single argument of
        // doInBackground.
        task.execute(items.get(position));

        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are the views themselves, so the object returned by instantiateItem is matched by
        // identity.
        return view.equals(object);
    }

    @SuppressLint("StaticFieldLeak")
    public static class ImageLoadTask extends AsyncTask<FlyInItem, Void, Bitmap> {
        private final ImageView imageView;

        public ImageLoadTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(FlyInItem... items) {
            Bitmap bitmap;
            FlyInItem item = items[0];

            // Type 100 loads by page id, 101 loads a full bitmap from the path, and 102 loads a
            // thumbnail. Any other type yields null.
            switch (item.type) {
                case 100:
                    bitmap = ViewerConstants.ImageLoader.loadBitmapById(item.page);
                    break;

                case 101:
                    bitmap = ViewerConstants.ImageLoader.loadBitmap(item.path);
                    break;

                case 102:
                    bitmap = ViewerConstants.ImageLoader.loadThumbnailBitmap(item.path);
                    break;

                default:
                    bitmap = null;
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A null result leaves the image view as it is.
            if (imageView != null && bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }

        @Override
        protected void onCancelled(Bitmap bitmap) {
            // A bitmap that finished loading after the cancel is recycled, since no view will show
            // it.
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }
}
