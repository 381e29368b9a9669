/*
 * Shows the table of contents as a list panel and turns taps into page-jump events on the event
 * bus. initView loads the entries, attaches the adapter and click handler, then jumps to the first
 * entry titled as a work sheet; that jump has to come after loading because it searches the loaded
 * entries.
 */
package com.taldaro.viewer.view.toc;

import events.Events;
import events.PageEvents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.core.BusProvider;
import app.facade.ReaderSettings;

import com.taldaro.viewer.ViewerResources;
import com.taldaro.viewer.view.AlignedPanel;

import java.util.ArrayList;
import java.util.List;

public class TocView extends AlignedPanel {

    /**
     * Matched exactly against an entry's title or subtitle, so case and spacing must agree.
     */
    private static final List<String> WORK_SHEET_TITLES = new ArrayList<String>() {{
        add("Vocabulary");
        add("Words & Idioms");
    }};

    private List<TocEntry> entries;

    public TocView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Initialize table of contents view.
     */
    public void initView(View view, int pageOffset) {
        super.bind(view, pageOffset, ViewerResources.IdResources.toc_panel, -1);
        ListView listView = findViewById(ViewerResources.IdResources.toc_list);

        entries = TocReader.loadEntries();
        TocAdapter adapter = new TocAdapter(getContext(), entries);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this::onTocItemClick);

        openWorkSheet();
    }

    private int getWorkSheetPage() {
        for (TocEntry entry : entries) {
            if (WORK_SHEET_TITLES.contains(entry.title) || WORK_SHEET_TITLES.contains(entry.subtitle)) {
                return entry.page;
            }
        }
        // -1 means no match; openWorkSheet then posts nothing, and it also skips a matching entry
        // whose page is 0.
        return -1;
    }

    private void onTocItemClick(AdapterView<?> parent, View view, int position, long id) {
        TocEntry entry = entries.get(position);
        int offset = ReaderSettings.getBookmarkCount(getContext());
        // The entry page is sent minus one, so tapping the entry for page 5 sends 4, with the
        // bookmark count as offset.
        BusProvider.post(new Events.PageJumpEvent(entry.page - 1, offset));
    }

    private void openWorkSheet() {
        int page = getWorkSheetPage();
        if (page > 0) {
            BusProvider.post(new PageEvents.GoToPage(page));
        }
    }
}
