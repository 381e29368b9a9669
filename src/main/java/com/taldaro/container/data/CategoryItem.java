/*
 * Category tree node that can be saved to and loaded from a file cache through FileStorage, under
 * the name category.
 */
package com.taldaro.container.data;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;

import app.util.FileStorage;

/**
 * 카테고리 VO.
 */
public class CategoryItem implements Serializable {
    
    public static final long serialVersionUID = -84080410101010L;
    
    public static final String CACHE_FILENAME = "category";

    /** 이름. */
    public String catenm;

    /** 하위카테고리. */
    public ArrayList<CategoryItem> subitem;

    /** true일경우 상위카테고리. */
    public boolean folderble = true;

    public String cover_img_url;
    public long idx;
    public int ea;
    public String category;

    /**
     * Starts with an empty subitem list, so children can be added without a null check.
     */
    public CategoryItem(String title) {
        catenm = title;
        subitem = new ArrayList<CategoryItem>();
    }

    /**
     * 카테고리 목록을 cache하기.
     */
    public static void cache(final Context context, final ArrayList<CategoryItem> eBookCategorys) {
        // The write runs on a new thread and the method returns at once, so a read right after it
        // may not see the new list, and the list is shared with that thread while it is written.
        new Thread() {

            public void run() {
                FileStorage.writeList(context, CACHE_FILENAME, eBookCategorys);
            };
        }
        .start();
    }

    /**
     * 카테고리 cache 불러오기
     */
    @SuppressWarnings("unchecked")
    public static ArrayList<CategoryItem> cache(Context context) {
        return (ArrayList<CategoryItem>) FileStorage.readList(context, CACHE_FILENAME);
    }
    
}
