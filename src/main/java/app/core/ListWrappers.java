/*
 * Wraps a list of DownloadEntry items in one object; the constructor stores the list reference it
 * is given.
 */
package app.core;

import com.taldaro.database.DownloadEntry;

import java.util.List;

public class ListWrappers {

    public static class ItemListWrapper {
        public List<DownloadEntry> items;

        public ItemListWrapper(List<DownloadEntry> items) {
            this.items = items;
        }
    }

}
