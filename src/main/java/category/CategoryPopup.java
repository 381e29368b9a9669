package category;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.squareup.otto.Subscribe;
import com.taldaro.container.category.view.CategoryExpandableAdapter;
import com.taldaro.container.category.view.CategoryListView;
import com.taldaro.container.data.CategoryItem;

import java.util.List;

import app.bookshelf.args.BookshelfArgs;
import app.category.CategoryPrefs;
import app.core.BusProvider;

/**
 * Drop-down with the category tree: a CategoryListView of the root categories, each opening a
 * nested list of its subcategories. Picking a category posts StringTriple (from the lists), which
 * closes the popup; the shelf switches on the same event. The root chosen last time is shown open.
 */
public class CategoryPopup extends PopupWindow {
    private final CategoryListView listView;
    private final CategoryExpandableAdapter adapter;

    public CategoryPopup(Context context, List<CategoryItem> categories) {
        super(context);

        listView = new CategoryListView(context);
        adapter = new CategoryExpandableAdapter(context, LayoutInflater.from(context), categories);
        listView.setAdapter(adapter);

        int root = CategoryPrefs.getRootCategory(context);
        if (root >= 0 && root < adapter.getGroupCount()) {
            listView.expandGroup(root);
        }

        setContentView(listView);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
        setFocusable(true);
        setOnDismissListener(() -> BusProvider.unregister(this));
    }

    /**
     * Shows the popup under the anchor, as wide as it, and listens for the choice until dismissed.
     */
    @Override
    public void showAsDropDown(View anchor) {
        setWidth(anchor.getWidth() > 0 ? anchor.getWidth() : ViewGroup.LayoutParams.MATCH_PARENT);
        BusProvider.register(this);
        super.showAsDropDown(anchor);
    }

    @Subscribe
    public void onCategoryChosen(BookshelfArgs.StringTriple category) {
        dismiss();
    }

    /**
     * A subgroup under this root opened: the root's nested list is built again (it re-opens the
     * subgroup saved in CategoryPrefs), so the outer list measures its new height.
     */
    @Subscribe
    public void onSubgroupExpanded(BookshelfArgs.IntValue root) {
        adapter.notifyDataSetChanged();
        if (root.value >= 0 && root.value < adapter.getGroupCount() && !listView.isGroupExpanded(root.value)) {
            listView.expandGroup(root.value);
        }
    }
}
