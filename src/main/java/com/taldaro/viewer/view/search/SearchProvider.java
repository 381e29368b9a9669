/*
 * Searches the current book for a query in two sources: the item texts from
 * SearchIndex.getResults, read once in the constructor, and the saved notes in NoteStore for
 * GlobalState.mBookId. The type code picks the sources: 101 searches notes only, 100 text only,
 * and 102 both, with notes first. Other codes, and null or empty queries, return an empty list.
 * Text hits become type 100 PageNote entries that hold a zero-based page and a short excerpt.
 */
package com.taldaro.viewer.view.search;

import android.content.Context;

import content.model.ContentItem;

import com.taldaro.database.NoteStore;
import com.taldaro.database.PageNote;
import com.taldaro.viewer.GlobalState;
import com.taldaro.viewer.util.SearchIndex;

import java.util.ArrayList;
import java.util.List;

class SearchProvider {

    private final Context context;
    private final List<ContentItem> books;

    public SearchProvider(Context context) {
        this.context = context;
        books = SearchIndex.getResults();
    }

    private String excerptAround(String content, int index) {
        // Takes up to 15 characters before the match start and 14 after it, clamped to the text.
        // Example: index 5 in a 100-character text gives characters 0 to 19.
        return content.substring(Math.max(index - 15, 0), Math.min(index + 15, content.length()));
    }

    private List<PageNote> searchText(String query) {
        ArrayList<PageNote> list = new ArrayList<>();
        if (query != null) {
            final String lowerCaseQuery = query.toLowerCase();
            for (ContentItem content : books) {
                // Newlines are removed before matching, so a query can match across a line break,
                // and the excerpt index refers to the stripped text. Only the first match in each
                // item is reported.
                String text = content.text.replace("\n", "");
                int index = text.toLowerCase().indexOf(lowerCaseQuery);
                if (index >= 0) {
                    PageNote result = new PageNote();
                    result.type = 100;
                    // The num attribute counts from 1, so 1 is subtracted. A missing or
                    // non-numeric value makes parseInt throw.
                    result.page = Integer.parseInt(content.getAttribute("num")) - 1;
                    result.noteText = excerptAround(text, index) + "...";
                    list.add(result);
                }
            }
        }
        return list;
    }

    private List<PageNote> searchDatabase(String query) {
        return NoteStore.getInstance(context).getNotePages(GlobalState.mBookId, query, 1);
    }

    public List<PageNote> search(int searchType, String query) {
        ArrayList<PageNote> list = new ArrayList<>();
        if (query != null && !query.equals("")) {
            if (searchType == 101 || searchType == 102) {
                list.addAll(searchDatabase(query));
            }
            if (searchType == 100 || searchType == 102) {
                list.addAll(searchText(query));
            }
        }
        return list;
    }
}
