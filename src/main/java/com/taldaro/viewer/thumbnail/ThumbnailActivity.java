/*
 * Shows a grid of page thumbnails split into three tab categories and turns a tap on a thumbnail
 * into a page jump. The chosen tab id lives in selectedId so that the layout, which is reloaded on
 * configuration change, is rebuilt on the same tab. A DurationTracker follows the activity's pause
 * and resume.
 */
package com.taldaro.viewer.thumbnail;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import androidx.annotation.IdRes;
import app.core.BusProvider;
import events.Events;
import grid.ThumbnailAdapter;

import com.taldaro.viewer.ViewerResources;
import com.taldaro.viewer.tracker.DurationTracker;

import display.DisplayUtil;

public class ThumbnailActivity
        extends AppCompatActivity
        implements View.OnClickListener {

    private ThumbnailAdapter adapter;
    private GridView gridView;
    private DurationTracker durationTracker;

    private View selectedView;
    private @IdRes int selectedId = ViewerResources.IdResources.firstTab;
    private int initialPage;

    /**
     * Tablets get fewer, wider columns than phones: 3 against 5 in landscape, 4 against 6 in
     * portrait.
     */
    private int getColumnCount() {
        if (DisplayUtil.isLandscape(this)) {
            return DisplayUtil.isTablet(this) ? 3 : 5;
        } else {
            return DisplayUtil.isTablet(this) ? 4 : 6;
        }
    }

    /**
     * Any id other than the second or third tab, including the first, maps to category 0.
     */
    private int mapIdToIndex(@IdRes int id) {
        return (id == ViewerResources.IdResources.secondTab) ? 1 : (id == ViewerResources.IdResources.thirdTab) ? 2 : 0;
    }

    /**
     * Re-binds every listener and rebuilds the adapter because the content view is set again
     * before each call; the tab for id is marked selected and its category loaded.
     */
    private void setupViews(@IdRes int id) {

        findViewById(ViewerResources.IdResources.closeButton).setOnClickListener(this);

        findViewById(ViewerResources.IdResources.firstTab).setOnClickListener(this);
        findViewById(ViewerResources.IdResources.secondTab).setOnClickListener(this);
        findViewById(ViewerResources.IdResources.thirdTab).setOnClickListener(this);

        selectedView = findViewById(id);
        selectedView.setSelected(true);

        adapter = new ThumbnailAdapter(this);

        gridView = (GridView) findViewById(ViewerResources.IdResources.thumbnailGrid);
        gridView.setNumColumns(getColumnCount());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener((parent, view, position, id1) -> onItemClicked(parent, view, position, id1));

        adapter.setCategory(mapIdToIndex(id));
        adapter.notifyDataSetChanged();
    }

    private void sendPageSelected(int page) {
        BusProvider.post(new Events.PageJumpEvent(page, initialPage));
    }

    private void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
        final int page = adapter.getPage(position);
        // The activity finishes at once, and the PageJumpEvent carrying the tapped page and the
        // launch page is posted 540 ms later through the grid view's handler.
        gridView.postDelayed(() -> sendPageSelected(page), 540);
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewerResources.IdResources.closeButton) {
            finish();
        } else {
            int index = mapIdToIndex(id);
            selectedView.setSelected(false);
            selectedView = v;
            selectedView.setSelected(true);
            selectedId = id;
            adapter.setCategory(index);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        super.setContentView(ViewerResources.LayoutResources.activityThumbnail);
        setupViews(selectedId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DisplayUtil.applyImmersiveMode(this);
        super.onCreate(savedInstanceState);
        super.setContentView(ViewerResources.LayoutResources.activityThumbnail);
        setupViews(selectedId);
        // initialPage is 0 when the launch intent has no page extra; it is read after setupViews,
        // which does not use it.
        initialPage = getIntent().getIntExtra("page", 0);
        durationTracker = new DurationTracker(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        durationTracker.stopTracking();
    }

    @Override
    public void onResume() {
        super.onResume();
        durationTracker.resumeTracking();
    }
}
