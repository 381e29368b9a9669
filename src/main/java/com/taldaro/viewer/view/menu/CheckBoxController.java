/*
 * Saves and deletes per-page bookmarks in BookmarkDao from three check boxes (top, left, right)
 * and shows stored bookmarks back in them. A click maps the clicked box to a page number read from
 * ReaderSettings, checks that the page is in range, and adds or deletes the bookmark under
 * ViewerSettings.getBasePath(). refreshChecks queries the same store to set each box's checked
 * state. applyOrientation and updateCheckBoxVisibility decide which boxes are visible and wired to
 * this click listener.
 */
package com.taldaro.viewer.view.menu;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import app.facade.ReaderSettings;
import app.facade.ViewerConstants;

import com.taldaro.database.BookmarkDao;
import com.taldaro.viewer.ViewerResources.IdResources;

public class CheckBoxController implements View.OnClickListener {

    /**
     * Bookmarks are keyed by the current base path plus a page number; every read and write here
     * uses that pair.
     */
    private final BookmarkDao database;
    private final CheckBox topCheckBox;
    private final CheckBox leftCheckBox;
    private final CheckBox rightCheckBox;
    private final Context context;

    public CheckBoxController(Context context, View parent) {
        this.context = context;
        this.database = BookmarkDao.getInstance(context);

        // The boxes are looked up in the given parent; none is wired to this listener until
        // applyOrientation or updateCheckBoxVisibility runs.
        topCheckBox = parent.findViewById(IdResources.bookmark_top);
        leftCheckBox = parent.findViewById(IdResources.bookmark_left);
        rightCheckBox = parent.findViewById(IdResources.bookmark_right);
    }

    private void saveCheckedPage(int page) {
        database.addBookmark(ViewerConstants.ViewerSettings.getBasePath(), page);
    }

    private void removeCheckedPage(int page) {
        if (database != null) {
            database.deletePage(ViewerConstants.ViewerSettings.getBasePath(), page);
        }
    }

    private boolean isPageChecked(int page) {
        return database.hasPage(ViewerConstants.ViewerSettings.getBasePath(), page);
    }

    /**
     * Only pages that pass isValidPage are written, so an out-of-range click toggles the box on
     * screen but leaves the store unchanged.
     */
    private void updateCheckState(int page, boolean isChecked) {
        if (isValidPage(page)) {
            if (isChecked) {
                saveCheckedPage(page);
            } else {
                removeCheckedPage(page);
            }
        }
    }

    /**
     * Valid pages run from 0 up to but excluding ViewerSettings.getCurrentPage(). Example: if it
     * returns 10, pages 0 to 9 pass and 10 does not.
     */
    private boolean isValidPage(int page) {
        return page >= 0 && page < ViewerConstants.ViewerSettings.getCurrentPage();
    }

    /**
     * Only the values 1 and 2 change anything. One page hides the left box and detaches its
     * listener, two pages show and attach it, and any other count leaves it as it is.
     */
    public void updateCheckBoxVisibility(int pagesPerView) {
        switch (pagesPerView) {
            case 1:
                leftCheckBox.setOnClickListener(null);
                leftCheckBox.setVisibility(View.GONE);
                break;
            case 2:
                leftCheckBox.setOnClickListener(CheckBoxController.this);
                leftCheckBox.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Updates the check boxes for the pages currently displayed.
     */
    public void refreshChecks(int page) {
        // Three cases: a getBrightness value of 1 uses the top box for the given page, and
        // two-page mode uses the right box for it. Otherwise both side boxes are filled for the
        // getFontSize and getMarginBottom pages, and an invalid page shows unchecked without
        // querying the store.
        boolean pageChecked = false;
        boolean leftPageChecked;
        boolean rightPageChecked;

        final int mode = ReaderSettings.getBrightness(context);
        if (mode == 1) {
            pageChecked = isPageChecked(page);
            topCheckBox.setChecked(pageChecked);
        } else if (ReaderSettings.isTwoPageMode(context)) {
            pageChecked = isPageChecked(page);
            rightCheckBox.setChecked(pageChecked);
        } else {
            final int leftPageNo = ReaderSettings.getFontSize(context);
            final int rightPageNo = ReaderSettings.getMarginBottom(context);
            leftPageChecked = isValidPage(leftPageNo) && isPageChecked(leftPageNo);
            rightPageChecked = isValidPage(rightPageNo) && isPageChecked(rightPageNo);
            leftCheckBox.setChecked(leftPageChecked);
            rightCheckBox.setChecked(rightPageChecked);
        }
    }

    /**
     * Portrait shows only the top box. Landscape shows the right box, and the left box only when
     * auto-rotate is on; hidden boxes also lose this listener.
     */
    public void applyOrientation(int orientation) {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            leftCheckBox.setOnClickListener(null);
            leftCheckBox.setVisibility(View.GONE);
            rightCheckBox.setOnClickListener(null);
            rightCheckBox.setVisibility(View.GONE);
            topCheckBox.setOnClickListener(this);
            topCheckBox.setVisibility(View.VISIBLE);
        } else {
            topCheckBox.setOnClickListener(null);
            topCheckBox.setVisibility(View.GONE);
            rightCheckBox.setOnClickListener(this);
            rightCheckBox.setVisibility(View.VISIBLE);
            leftCheckBox.setOnClickListener(ReaderSettings.isAutoRotate(context) ? this : null);
            leftCheckBox.setVisibility(ReaderSettings.isAutoRotate(context) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // A view that is not a CompoundButton counts as unchecked, so its click deletes the page's
        // bookmark.
        final boolean isChecked = view instanceof CompoundButton && ((CompoundButton) view).isChecked();
        final int id = view.getId();
        if (id == IdResources.bookmark_top) {
            final int page = ReaderSettings.getBookmarkCount(context);
            updateCheckState(page, isChecked);
        } else if (id == IdResources.bookmark_left) {
            final int page = ReaderSettings.getFontSize(context);
            updateCheckState(page, isChecked);
        } else if (id == IdResources.bookmark_right) {
            // In two-page mode the right box stands for the getBookmarkCount page, the same source
            // the top box uses. Otherwise it stands for the getMarginBottom page.
            if (ReaderSettings.isTwoPageMode(context)){
                final int page = ReaderSettings.getBookmarkCount(context);
                updateCheckState(page, isChecked);
            } else {
                final int page = ReaderSettings.getMarginBottom(context);
                updateCheckState(page, isChecked);
            }
        }
    }
}
