/*
 * Nested expandable list shown inside one root category row, listing that root's sub-categories.
 * Every group click saves the root and the sub-group state in CategoryPrefs. Clicking a leaf
 * sub-category or a third-level child posts a StringTriple with the built title to the event bus.
 * Opening a foldable sub-category posts the root index and, after a short delay, collapses its
 * siblings so only one stays open. onMeasure lets the list take its full content height inside the
 * parent row.
 */
package com.taldaro.container.category.view;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ExpandableListView;

import app.bookshelf.args.BookshelfArgs;
import app.category.CategoryPrefs;
import app.core.BusProvider;

import com.taldaro.container.category.model.CategoryModel;
import com.taldaro.container.data.CategoryItem;
import com.taldaro.eplis.R;
import com.taldaro.util.ResourceUtils;

import java.util.List;

public class CategorySubListView extends ExpandableListView
        implements ExpandableListView.OnGroupClickListener,
        ExpandableListView.OnChildClickListener {

    private final Context context;
    /**
     * Root index in categories, distinct from the handlers' groupPosition parameters, which are
     * sub-category positions.
     */
    private final int groupPosition;
    private final List<CategoryItem> categories;

    /**
     * Collapses every expanded group of item's sub-list except the one at groupPosition.
     */
    private void collapseOtherGroups(CategoryItem item, int groupPosition) {
        for (int i = 0; i < item.subitem.size(); i++) {
            if (i != groupPosition && isGroupExpanded(i)) {
                collapseGroup(i);
            }
        }
    }

    public CategorySubListView(Context context, int groupPosition, List<CategoryItem> categories) {
        super(context);
        this.context = context;
        this.groupPosition = groupPosition;
        this.categories = categories;

        setDivider(ResourceUtils.getDrawableById(context, R.color.transparent));
        setDividerHeight(0);
        setGroupIndicator(null);
        setOnChildClickListener(this);
        setOnGroupClickListener(this);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Checks each level of the tree so an out-of-range position just falls through to false.
        if (categories != null
                && categories.size() > this.groupPosition
                && categories.get(this.groupPosition).subitem != null
                && categories.get(this.groupPosition).subitem.size() > groupPosition
                && categories.get(this.groupPosition).subitem.get(groupPosition).subitem != null
                && categories.get(this.groupPosition).subitem.get(groupPosition).subitem.size() > childPosition) {

            CategoryItem subsubitem = categories
                    .get(this.groupPosition)
                    .subitem
                    .get(groupPosition)
                    .subitem
                    .get(childPosition);

            // Full path title, for example "Root > Sub > Leaf (n권)".
            String title = CategoryModel.buildCategoryTitle(categories, subsubitem.category);

            BusProvider.post(new BookshelfArgs.StringTriple("all", title, subsubitem.category));
            // Saving both positions lets CategoryExpandableAdapter re-expand this sub-group when
            // it rebuilds the row.
            CategoryPrefs.setRootCategory(context, this.groupPosition);
            CategoryPrefs.setSubCategory(context, groupPosition);
            return true;
        }
        return false;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Clicking an expanded group collapses it, so -1 is saved, meaning nothing open; otherwise
        // this position is saved.
        int fixed = parent.isGroupExpanded(groupPosition) ? -1 : groupPosition;

        CategoryPrefs.setRootCategory(context, this.groupPosition);
        CategoryPrefs.setSubCategory(context, fixed);

        if (categories != null
                && categories.size() > this.groupPosition
                && categories.get(this.groupPosition).subitem != null
                && categories.get(this.groupPosition).subitem.size() > groupPosition) {
            final CategoryItem item = categories.get(this.groupPosition);
            CategoryItem subitem = item.subitem.get(groupPosition);

            // A sub-category with folderble false is a leaf: returning true consumes the click, so
            // the group does not expand.
            if (subitem != null && !subitem.folderble) {
                // A group without further children selects its category right away.
                String subTitle = CategoryModel.buildCategoryTitle(categories, subitem.category);
                BusProvider.post(new BookshelfArgs.StringTriple("all", subTitle, subitem.category));
                return true;
            } else if (!parent.isGroupExpanded(groupPosition) && subitem.folderble) {
                // Announce the root position, then collapse the other groups.
                BusProvider.post(new BookshelfArgs.IntValue(this.groupPosition));
                // Runs after this handler returns false and the list has expanded the clicked
                // group.
                new Handler().postDelayed(() -> collapseOtherGroups(item, groupPosition), 50);
            }
        }
        return false;
    }

    // works as measuredHeight="wrap_content" property
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A very large AT_MOST bound lets the list measure every row instead of clipping to the
        // parent's height, so it does not scroll on its own inside the outer list.
        int expandSpec = MeasureSpec.makeMeasureSpec(
                999999,
                MeasureSpec.AT_MOST
        );
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
