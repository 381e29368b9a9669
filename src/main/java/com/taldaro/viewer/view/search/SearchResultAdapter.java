/*
 * Shows search results as single text rows in a list, with a note icon on type 101 results and a
 * label built from the result's page. The owner hands over the list and then calls
 * notifyDataSetChanged, and a null list shows as empty.
 */
package com.taldaro.viewer.view.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.facade.ViewerConstants;

import com.taldaro.database.PageNote;
import com.taldaro.viewer.ViewerResources;

import java.util.List;

public class SearchResultAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private List<PageNote> results;

    public SearchResultAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    private String formatLabel(int page, String text) {
        // Pages below the ViewerSettings page count are labelled Preview, and later pages are
        // numbered from there. Example: with a page count of 10, page 10 becomes p.2 and page 12
        // becomes p.4.
        if (page < ViewerConstants.ViewerSettings.getPageCount()) {
            return "Preview - " + text;
        }
        return "p." + (page - (ViewerConstants.ViewerSettings.getPageCount() - 2)) + " - " + text;
    }

    public void setResults(List<PageNote> results) {
        this.results = results;
    }

    @Override
    public int getCount() {
        return results == null ? 0 : results.size();
    }

    @Override
    public Object getItem(int i) {
        return results == null ? null : results.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        PageNote result = results.get(i);
        TextView textView;
        // A recycled row is reused when it is a TextView, and a new one is inflated otherwise.
        if (view instanceof TextView) {
            textView = (TextView) view;
        } else {
            textView = (TextView) inflater.inflate(ViewerResources.LayoutResources.search_result_item, null);
            view = textView;
        }

        if (result.type == 101) {
            textView.setCompoundDrawablesWithIntrinsicBounds(ViewerResources.DrawableResources.search_result_note, 0, 0, 0);
        } else {
            // The icon is cleared for other types because a recycled row may still carry the note
            // icon.
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        textView.setText(formatLabel(result.page, result.noteText));
        view.setTag(textView);
        return textView;
    }
}
