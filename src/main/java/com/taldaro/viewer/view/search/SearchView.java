/*
 * A search panel that runs the query as the user types, lists the matching pages from
 * SearchProvider and jumps to a page when a result is tapped. Each text change stores the query,
 * replaces the result list, posts SearchChanged and hands the list to the adapter. Picking a
 * search type reruns the stored query. A global layout listener, added on attach and removed on
 * detach, slides the panel wrapper up while the on-screen keyboard shows and back down when it
 * hides. initView creates the edit text and adapter that these paths use, so it must run first.
 */
package com.taldaro.viewer.view.search;

import events.Events;
import events.SearchEvents;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import app.core.BusProvider;
import app.facade.ReaderSettings;

import com.taldaro.database.PageNote;
import com.taldaro.util.render.ViewAnimations;
import com.taldaro.viewer.ViewerResources;
import com.taldaro.viewer.view.AlignedPanel;

import java.util.ArrayList;
import java.util.List;

import display.DisplayUtil;
import input.KeyboardUtil;

public class SearchView extends AlignedPanel implements CompoundButton.OnCheckedChangeListener {

    /**
     * The gap between getBidValue and the visible height above which the keyboard is treated as
     * shown.
     */
    private static final int MIN_KEYBOARD_HEIGHT = 150;
    private EditText searchEditText;
    private final SearchProvider searchProvider;

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        // shifted stops the panel from shifting again while the keyboard stays up, and savedY is
        // the wrapper position to return to.
        private boolean shifted = false;
        private float savedY = 0;

        @Override
        public void onGlobalLayout() {
            int visibleHeight = DisplayUtil.getVisibleHeight(getContext());

            // Shifts only in vertical orientation. The move is the keyboard height minus a top
            // padding, which comes from the height of the getTag view or, when that is 0 and a
            // wrapper exists, from getBidValue minus the wrapper's bottom. Example: 1920 and 1100
            // visible, with the wrapper bottom at 1800, gives a padding of 120 and a 700 move up
            // over 320 ms.
            if (!shifted && ReaderSettings.getBidValue() - visibleHeight > MIN_KEYBOARD_HEIGHT && getOrientation() == LinearLayout.VERTICAL) {
                int topPadding = getTag() == null ? 0 : getTag().getHeight();
                if (topPadding == 0 && getWrapper() != null) {
                    topPadding = ReaderSettings.getBidValue() - getWrapper().getBottom();
                }
                shifted = true;
                savedY = getWrapper() == null ? 0 : getWrapper().getY();
                final int keyboardHeight = ReaderSettings.getBidValue() - visibleHeight;
                ViewAnimations.animatePropertyRange(getWrapper(), "y", 320, savedY, savedY - keyboardHeight + topPadding);
            }

            // Once the gap drops below the threshold, the wrapper animates from its current y back
            // to savedY. A gap of exactly 150 neither shifts nor restores the panel.
            if (shifted && ReaderSettings.getBidValue() - visibleHeight < MIN_KEYBOARD_HEIGHT) {
                float currentY = 0;
                if (getWrapper() != null) {
                    currentY = getWrapper().getY();
                }
                shifted = false;
                ViewAnimations.animatePropertyRange(getWrapper(), "y", 320, currentY, savedY);
            }
        }
    };
    private SearchResultAdapter resultAdapter;
    private String queryText;
    /**
     * Starts as an empty list so that the first clear call has a list to work on. SearchProvider
     * returns a new list each time, so the field never becomes null.
     */
    private List<PageNote> searchResults = new ArrayList<>();
    /**
     * The type code passed to SearchProvider: 100 for text, 101 for notes and 102 for both. Text
     * search is the default.
     */
    private int searchType = 100;

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        searchProvider = new SearchProvider(context);
    }

    /**
     * These static accessors let the anonymous TextWatcher read and replace the view's fields.
     */
    static void setSearchResults(SearchView view, List list) {
        view.searchResults = list;
    }

    private boolean handleKeyPress(View view, int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            // Enter hides the keyboard, and whether the key counts as handled depends on what
            // hideKeyboard returns.
            return KeyboardUtil.hideKeyboard(getContext(), searchEditText);
        }
        return false;
    }

    private void onResultClicked(AdapterView<?> adapterView, View view, int i, long l) {
        int currentPage = ReaderSettings.getBookmarkCount(getContext());
        // The result's page becomes the jump target, and the bookmark count is passed as the
        // jump's second value.
        BusProvider.post(new Events.PageJumpEvent(searchResults.get(i).page, currentPage));
        clearRadioCheck();
    }

    static String getQuery(SearchView view) {
        return view.queryText;
    }

    static SearchResultAdapter getResultAdapter(SearchView view) {
        return view.resultAdapter;
    }

    static SearchProvider getSearchProvider(SearchView view) {
        return view.searchProvider;
    }

    static List getSearchResults(SearchView view) {
        return view.searchResults;
    }

    static int getSearchType(SearchView view) {
        return view.searchType;
    }

    static void setQuery(SearchView view, String query) {
        view.queryText = query;
    }

    public void initView(View aligner, int position) {
        bind(aligner, position, ViewerResources.IdResources.search_wrapper, -1);
        RadioButton textSearchRadio = (RadioButton) findViewById(ViewerResources.IdResources.search_type_text);
        textSearchRadio.setOnCheckedChangeListener(this);
        RadioButton noteSearchRadio = (RadioButton) findViewById(ViewerResources.IdResources.search_type_note);
        noteSearchRadio.setOnCheckedChangeListener(this);
        RadioButton allSearchRadio = (RadioButton) findViewById(ViewerResources.IdResources.search_type_all);
        allSearchRadio.setOnCheckedChangeListener(this);
        searchEditText = (EditText) findViewById(ViewerResources.IdResources.search_input);
        searchEditText.setPrivateImeOptions("defaultInputmode=english;");
        searchEditText.setOnKeyListener((View view, int keyCode, KeyEvent keyEvent) -> handleKeyPress(view, keyCode, keyEvent));
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Empty text leaves the last query and results in place, but the adapter is still
                // refreshed below.
                if (charSequence != null && charSequence.length() > 0) {
                    setQuery(SearchView.this, charSequence.toString());
                    getSearchResults(SearchView.this).clear();
                    setSearchResults(SearchView.this, getSearchProvider(SearchView.this).search(getSearchType(SearchView.this), getQuery(SearchView.this)));
                    BusProvider.post(new SearchEvents.SearchChanged());
                }
                getResultAdapter(SearchView.this).setResults(getSearchResults(SearchView.this));
                getResultAdapter(SearchView.this).notifyDataSetChanged();
            }
        });

        resultAdapter = new SearchResultAdapter(getContext());
        ListView resultsListView = (ListView) findViewById(ViewerResources.IdResources.search_result_list);
        resultsListView.setAdapter(resultAdapter);
        resultsListView.setOnItemClickListener((adapterView, view, i, l) -> onResultClicked(adapterView, view, i, l));
    }

    @Override
    public void onVisibilityChanged(boolean show) {
        super.onVisibilityChanged(show);
        // The keyboard is hidden both when the panel shows and when it hides.
        KeyboardUtil.hideKeyboard(getContext(), searchEditText);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (b) {
            int id = compoundButton.getId();
            if (id == ViewerResources.IdResources.search_type_text) {
                searchType = 100;
            } else if (id == ViewerResources.IdResources.search_type_note) {
                searchType = 101;
            } else if (id == ViewerResources.IdResources.search_type_all) {
                searchType = 102;
            }
            searchResults.clear();
            // Reruns the last stored query. Before any typing queryText is null, so the search
            // returns an empty list.
            searchResults = searchProvider.search(searchType, queryText);
            resultAdapter.setResults(searchResults);
            resultAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }
}
