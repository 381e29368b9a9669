/*
 * Feeds the root category list to an ExpandableListView. Each root group shows its name, and its
 * single child row is a nested CategorySubListView driven by a CategorySubAdapter for that root's
 * sub-categories. Child views are built anew on every call and, when the saved root in
 * CategoryPrefs matches, re-expand the saved sub-group.
 */
package com.taldaro.container.category.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import app.category.CategoryPrefs;

import com.taldaro.container.data.CategoryItem;
import com.taldaro.eplis.R;

import java.util.ArrayList;
import java.util.List;

public class CategoryExpandableAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    private final List<CategoryItem> categories;

    public CategoryExpandableAdapter(Context context, LayoutInflater inflater, List<CategoryItem> categories) {
        this.context = context;
        this.inflater = inflater;
        this.categories = categories;
    }

    /**
     * Returns the sub-item at childPosition, or null when the group is out of range, null, or has
     * no sub-items.
     */
    private CategoryItem getChildItem(int groupPosition, int childPosition) {
        ArrayList<CategoryItem> subitem = new ArrayList<CategoryItem>();
        if (categories != null && categories.size() > groupPosition && categories.get(groupPosition) != null && categories.get(groupPosition).subitem != null) {
            subitem = categories.get(groupPosition).subitem;
        }

        return (subitem != null && subitem.size() > 0) ? subitem.get(childPosition) : null;
    }

    @Override
    public CategoryItem getChild(int groupPosition, int childPosition) {
        return getChildItem(groupPosition, childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        CategoryItem sub = getChildItem(groupPosition, childPosition);
        // Falls back to id 0 when there is no sub-item.
        return sub != null ? sub.idx : 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // convertView is not reused: a new nested list and adapter are built each time, so nested
        // expansion resets except for the restore below.
        CategorySubListView csv = new CategorySubListView(context, groupPosition, categories);
        CategorySubAdapter csa = new CategorySubAdapter(context, inflater, categories, groupPosition);

        csv.setAdapter(csa);

        int rootCategory = CategoryPrefs.getRootCategory(context);
        int subCategory = CategoryPrefs.getSubCategory(context);

        // Restores only for the root the prefs point to; a saved sub-category of -1 means no
        // sub-group is open.
        if (rootCategory == groupPosition && subCategory > -1) {
            csv.expandGroup(subCategory);
        }
        return csv;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Exactly one child per group, the whole nested list.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return categories.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return categories != null ? categories.size() : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return categories.get(groupPosition).idx;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Inflates a root row only when no recycled view is supplied.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.category_root, parent, false);
        }
        CategoryItem e = (CategoryItem)getGroup(groupPosition);

        TextView title = (TextView)convertView.findViewById(R.id.category_root_title);
        title.setText(e.catenm);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
