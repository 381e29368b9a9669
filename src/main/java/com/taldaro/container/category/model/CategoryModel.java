/*
 * Holds the category tree used to list bookshelf categories and to title them. Construction takes
 * a valid cached copy, or else starts an asynchronous request whose success fills the list later.
 * It also registers the object on the event bus, so unregister has to be called to remove it.
 * requestCategories reports through a callback and falls back to the cache when offline or when
 * the request fails. buildCategoryTitle turns a category code into a path-style title with a count
 * suffix.
 */
package com.taldaro.container.category.model;

import android.content.Context;

import app.bookshelf.callback.BookshelfCallbacks;
import app.core.BusProvider;

import com.taldaro.container.data.CategoryItem;
import com.taldaro.container.rest.request.content.Category;
import com.taldaro.eplis.R;

import java.util.ArrayList;
import java.util.List;

import network.NetworkInfo;

public class CategoryModel {

    private final Context context;
    private List<CategoryItem> categories;

    public CategoryModel(Context context) {
        this.context = context;
        categories = initCategories();
        BusProvider.register(this);
    }

    /**
     * Searches up to three levels for the item whose code matches extra, ignoring case, and skips
     * index 0, the header item that isCacheValid checks. A top-level match returns at once. Deeper
     * matches only break the inner loop, so scanning goes on and a later match overwrites the
     * output. The result is an empty string when nothing matches or items is null or empty.
     * Example: root A, sub B, leaf C gives "A > B > C (n권)"; if C's name already contains ">", B
     * is left out.
     */
    public static String buildCategoryTitle(List<CategoryItem> items, String extra) {

        String output = "";

        if (items != null && items.size() > 0) {
            for (int i = 1; i < items.size(); i++) {
                CategoryItem item = items.get(i);
                if (item.category.equalsIgnoreCase(extra)) {
                    return item.catenm + " (" + item.ea + "권)";
                } else {
                    List<CategoryItem> subitems = item.subitem;
                    for (CategoryItem subitem : subitems) {
                        if (subitem.category.equalsIgnoreCase(extra)) {
                            output = item.catenm + " > " + subitem.catenm + " (" + subitem.ea + "권)";
                            break;
                        } else {
                            List<CategoryItem> subsubitems = subitem.subitem;
                            for (CategoryItem subsubitem : subsubitems) {
                                if (subsubitem.category.equalsIgnoreCase(extra)) {
                                    if (subsubitem.catenm.contains(">")) {
                                        output = item.catenm + " > " + subsubitem.catenm + " (" + subsubitem.ea + "권)";
                                    } else {
                                        output = item.catenm + " > " + subitem.catenm + " > " + subsubitem.catenm + " (" + subsubitem.ea + "권)";
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        return output;
    }

    /**
     * The cache counts as valid only when it is non-empty and its first item's name equals the
     * category_header string.
     */
    private static boolean isCacheValid(Context context, ArrayList<CategoryItem> categories) {
        return categories != null
                && categories.size() > 0
                && categories.get(0).catenm.equalsIgnoreCase(context.getString(R.string.category_header));
    }

    public void unregister() {
        BusProvider.unregister(this);
    }

    public String getTitle(String extra) {
        return buildCategoryTitle(categories, extra);
    }

    /**
     * Hands the cached list to onLoaded, or reports the network-required message when the cache is
     * not valid.
     */
    private void notifyFromCache(BookshelfCallbacks.CategoryCallback callback) {
        final ArrayList<CategoryItem> cached = CategoryItem.cache(context);
        if (isCacheValid(context, cached)) {
            callback.onLoaded(cached);
        } else {
            callback.onError(context.getString(R.string.network_required_featured));
        }
    }

    private List<CategoryItem> initCategories() {
        final ArrayList<CategoryItem> cached = CategoryItem.cache(context);
        if (isCacheValid(context, cached)) {
            return cached;
        } else {
            Category c = new Category(context, new Category.OnCategoryListener() {
                @Override
                public void onSuccess(ArrayList<CategoryItem> items) {
                    categories = items;
                }

                @Override
                public void onFailed() {
                }
            });
            c.execute();
        }
        // When a request was started, this returns the field's current value, which is still null
        // during construction; onSuccess fills it later, and it stays null after a failure, where
        // getTitle yields an empty string.
        return categories;
    }

    public void requestCategories(final BookshelfCallbacks.CategoryCallback callback) {
        if (!NetworkInfo.isConnected(context)) {
            notifyFromCache(callback);
        } else {
            // onComplete fires before the request is sent, not when it finishes.
            callback.onComplete();
            Category c = new Category(context, new Category.OnCategoryListener() {
                @Override
                public void onSuccess(ArrayList<CategoryItem> items) {
                    // The fresh tree replaces the stored one, so later getTitle calls search it.
                    categories = items;
                    callback.onLoaded(items);
                }

                @Override
                public void onFailed() {
                    notifyFromCache(callback);
                }
            });
            c.execute();
        }
    }
}
