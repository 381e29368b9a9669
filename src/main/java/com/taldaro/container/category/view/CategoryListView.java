/*
 * Top-level expandable list of root categories, with a selector and with no indicators, dividers
 * or scroll bar. A group click records that root in CategoryPrefs and clears the saved
 * sub-category to -1. Returning false lets the list still expand or collapse the group, and child
 * clicks keep their default handling.
 */
package com.taldaro.container.category.view;

import android.content.Context;
import android.view.View;
import android.widget.ExpandableListView;

import app.category.CategoryPrefs;

import com.taldaro.eplis.R;
import com.taldaro.util.ResourceUtils;

public class CategoryListView extends ExpandableListView
        implements ExpandableListView.OnGroupClickListener,
        ExpandableListView.OnChildClickListener {

    private final Context context;

    public CategoryListView(Context context) {
        super(context);
        this.context = context;

        setSelector(R.drawable.category_selector);

        // Null indicators remove the default expand arrows.
        setGroupIndicator(null);
        setChildIndicator(null);
        setDivider(ResourceUtils.getDrawableById(context, R.drawable.transparent));
        setDividerHeight(0);
        setVerticalScrollBarEnabled(false);

        setOnGroupClickListener(this);
        setOnChildClickListener(this);
    }


    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        return false;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        CategoryPrefs.setRootCategory(context, groupPosition);
        CategoryPrefs.setSubCategory(context, -1);
        return false;
    }
}
