/*
 * Stores a root and a sub category as two integers in a private preferences file named "category".
 * Static getters and setters share one SharedPreferences handle, which is opened lazily by
 * whichever method runs first.
 */
package app.category;

import android.content.Context;
import android.content.SharedPreferences;

public class CategoryPrefs {
    /**
     * Both getters return this while nothing is stored under their key. The setters accept it too,
     * so storing it makes the category read back as unset.
     */
    public static final int NO_CATEGORY = -1;

    private static final String PREFS_NAME = "category";
    private static final String KEY_ROOT_CATEGORY = "category_root";
    private static final String KEY_SUB_CATEGORY = "category_sub";

    /**
     * Once set, this handle is kept for the life of the class, and later calls ignore their
     * Context argument.
     */
    private static SharedPreferences prefs;

    public static int getRootCategory(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        return prefs.getInt(KEY_ROOT_CATEGORY, NO_CATEGORY);
    }

    public static int getSubCategory(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        return prefs.getInt(KEY_SUB_CATEGORY, NO_CATEGORY);
    }


    public static void setRootCategory(Context context, int root) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        // apply() updates the in-memory value at once, so a following getter sees it, and writes
        // to disk in the background without reporting failure.
        prefs.edit().putInt(KEY_ROOT_CATEGORY, root).apply();
    }

    public static void setSubCategory(Context context, int category) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        prefs.edit().putInt(KEY_SUB_CATEGORY, category).apply();
    }
}
