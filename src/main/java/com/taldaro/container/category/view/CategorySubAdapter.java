/*
 * Lists the sub-categories of one root category as groups, with their own sub-items as children;
 * depth is the index of that root in rootItems. Root 0 renders its groups as cover rows, like the
 * child rows. Other roots render a title with a count, which turns bold and colored when expanded,
 * plus an "all" button. That button posts the sub-category's title and code on the event bus.
 * Titles are built by CategoryModel.buildCategoryTitle over the whole root list passed in.
 */
package com.taldaro.container.category.view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.bookshelf.args.BookshelfArgs;
import app.core.BusProvider;

import com.taldaro.container.category.model.CategoryModel;
import com.taldaro.container.data.CategoryItem;
import com.taldaro.eplis.R;
import com.taldaro.wrapper.Baskia;

import java.util.ArrayList;
import java.util.List;

public class CategorySubAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final LayoutInflater inflater;

    private final List<CategoryItem> subItems;
    private final List<CategoryItem> rootItems;

    private final int depth;

    public CategorySubAdapter(Context context, LayoutInflater inflater,
                              List<CategoryItem> rootItems,
                              int depth) {
        this.context = context;
        this.inflater = inflater;
        this.depth = depth;
        this.rootItems = rootItems;
        // depth must be a valid index into rootItems; subItems refers to the same list object held
        // inside that root item.
        this.subItems = rootItems.get(depth).subitem;
    }

    private void onAllClick(CategoryItem item, View v) {
        // Builds the full path title for the clicked sub-category and posts it with its code under
        // the "all" tag.
        String title = CategoryModel.buildCategoryTitle(rootItems, item.category);
        BusProvider.post(new BookshelfArgs.StringTriple("all", title, item.category));
    }

    @Override
    public CategoryItem getChild(int groupPosition, int childPosition) {
        // Returns null when the group is out of range, null, or has no sub-items.
        ArrayList<CategoryItem> subitem = new ArrayList<CategoryItem>();

        if (subItems != null && subItems.size() > groupPosition && subItems.get(groupPosition) != null && subItems.get(groupPosition).subitem != null) {
            subitem = subItems.get(groupPosition).subitem;
        }
        return (subitem != null && subitem.size() > 0) ? subitem.get(childPosition) : null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        ArrayList<CategoryItem> subitem = new ArrayList<CategoryItem>();

        if (subItems != null && subItems.size() > groupPosition && subItems.get(groupPosition) != null && subItems.get(groupPosition).subitem != null) {
            subitem = subItems.get(groupPosition).subitem;
        }
        return subitem.get(childPosition).idx;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.category_extra, parent, false);
        }

        CategoryItem item = getChild(groupPosition, childPosition);
        if (item != null) {
            TextView title = convertView.findViewById(R.id.extra_series_title);
            ImageView thumb = convertView.findViewById(R.id.extra_series_cover);

            // The title resource is formatted with the name and the count.
            title.setText(context.getString(R.string.category_sub_title, item.catenm, item.ea));

            // Without a URL, the default thumbnail is shown.
            if (item.cover_img_url != null && item.cover_img_url.length() > 0) {
                // Loads the cover, showing the default thumbnail while it loads.
                Baskia.loadUrlWithPlaceholder(context, thumb, item.cover_img_url, R.drawable.thumbnail_default);
            } else {
                thumb.setImageResource(R.drawable.thumbnail_default);
            }
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Zero children when the group has no sub-item list.
        return subItems != null && subItems.get(groupPosition).subitem != null ? subItems.get(groupPosition).subitem.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return subItems.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return subItems.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return subItems.get(groupPosition).idx;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        // The layout depends only on depth, which is fixed per adapter, so recycled rows always
        // have the matching layout.
        if (convertView == null) {
            // The first root category uses the cover layout
            convertView = depth == 0 ?
                    inflater.inflate(R.layout.category_extra, parent, false) :
                    inflater.inflate(R.layout.category_sub, parent, false);
        }

        final CategoryItem e = (CategoryItem) getGroup(groupPosition);

        // Example: depth 0 gives a cover row with the plain name; any other depth gives a text row
        // reading name and count.
        if (depth == 0) {
            TextView title = convertView.findViewById(R.id.extra_series_title);
            ImageView thumb = convertView.findViewById(R.id.extra_series_cover);

            title.setText(e.catenm);

            if (e.cover_img_url != null && e.cover_img_url.length() > 0) {
                Baskia.loadUrlWithPlaceholder(context, thumb, e.cover_img_url, R.drawable.thumbnail_default);
            } else {
                thumb.setImageResource(R.drawable.thumbnail_default);
            }
        } else {
            TextView title = convertView.findViewById(R.id.category_sub_title);
            title.setText(context.getString(R.string.category_sub_title, e.catenm, e.ea));
            // The expanded group is highlighted with the primary color and a bold face.
            title.setTextColor(context.getResources().getColor(isExpanded ? R.color.color_primary : R.color.container_text));
            title.setTypeface(isExpanded ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);

            TextView all = convertView.findViewById(R.id.category_sub_all);
            // The "all" button shows only while the group is expanded; its listener is set on
            // every bind, so it always refers to this row's current item.
            all.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
            all.setOnClickListener(v1 -> onAllClick(e, v1));
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Reports idx values as stable ids.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
