/*
 * Manages the pen layer for one or more displayed pages. Each page container passed to addPage may
 * contribute its first child as a PenView, and the shared penViews list drives every bulk pen
 * operation. Pen, highlight and thickness choices are stored in a private preferences file and
 * pushed to every pen. Saving picks the pending or current page, asks the pens for a save state,
 * and then either records strokes and reloads images or deletes the page records and files.
 * SaveTask wraps that save with a loading dialog, disabled pens and a disabled aligner.
 */
package com.taldaro.viewer.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.taldaro.AppResources;
import com.taldaro.database.DrawingDao;
import com.taldaro.viewer.GlobalState;
import com.taldaro.viewer.pen.CanvasStorage;
import com.taldaro.viewer.pen.PenController;
import com.taldaro.viewer.pen.PenView;
import com.taldaro.viewer.util.FilePaths;
import com.taldaro.viewer.util.PageBitmapCache;
import com.taldaro.viewer.util.PageDrawer;

import app.core.BusProvider;
import app.core.ViewHolders;
import events.FlyinEvents;
import events.PageEvents;
import app.util.DirectoryRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseDrawerView extends OrientedLayout implements PenController.CanvasListener {
    private static final String PREF_PEN_TYPE = "pen_type";
    private static final String PREF_HLT_TYPE = "hlt_type";
    private static final String PREF_DRAWER_NAME = "DRAWER";
    private static final String PREF_THICKNESS = "thickness";
    /**
     * -1 means no page is pending. saveDrawing then uses the cache's current page, and it always
     * sets this back to -1 after reading it.
     */
    protected int pendingPage = -1;
    private SharedPreferences prefs;
    /**
     * Pens in the order their pages were added. Index i stands for page number base + i in
     * storePages, restorePages and removePageData.
     */
    private ArrayList<PenView> penViews;
    private ArrayList<ViewGroup> pageGroups;
    private PageBitmapCache pageStore;
    /**
     * Optional view that SaveTask disables while saving and re-enables 700 ms after the save
     * finishes. When it is null, both steps are skipped.
     */
    private View aligner;

    public BaseDrawerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        prefs = context.getSharedPreferences(PREF_DRAWER_NAME, Context.MODE_PRIVATE);
        pageStore = PageBitmapCache.getInstance(context);
        penViews = new ArrayList<>();
        pageGroups = new ArrayList<>();
        // Creates the page-notes directory up front, before any page files are written into it.
        DirectoryRegistry.createDirectory(GlobalState.getPageNotesDir());
    }

    /**
     * Handles the negative button. It posts the same dismissal event as the other buttons but
     * leaves every stroke in place.
     */
    private static void onSaveDeclined(DialogInterface dialog, int id) {
        BusProvider.post(new FlyinEvents.NoteDismissedEvent());
        dialog.dismiss();
    }

    /**
     * Handles back or an outside touch. Cancelling already closes the dialog, so only the event is
     * posted.
     */
    private static void onSaveCancelled(DialogInterface dialog) {
        BusProvider.post(new FlyinEvents.NoteDismissedEvent());
    }

    public abstract void onViewAdded(View child, int index);

    public abstract void resetPens();

    public abstract void attachGroups(List<ViewGroup> pageGroups);

    /**
     * Every way out of this prompt posts NoteDismissedEvent. Only the positive button also calls
     * discardChanges.
     */
    private void showSavePrompt() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getContext().getString(AppResources.StringIds.discard_drawing_message))
                .setCancelable(true);

        builder.setPositiveButton(getContext().getString(AppResources.StringIds.confirm), (dialog, id) -> {
            discardChanges();
            BusProvider.post(new FlyinEvents.NoteDismissedEvent());
            dialog.dismiss();
        });

        builder.setNegativeButton(getContext().getString(AppResources.StringIds.cancel), (dialog, id) -> onSaveDeclined(dialog, id));

        builder.setOnCancelListener(dialog -> onSaveCancelled(dialog));

        builder.show();
    }

    /**
     * Returns true at the first pen whose isSupported is true, and false when there are no pens.
     */
    public boolean hasModifiedPen() {
        if (penViews != null && penViews.size() > 0) {
            for (PenView v : penViews) {
                if (v.isSupported()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true if any pen can redo, and false when the list is empty.
     */
    protected boolean allPensReady() {
        if (penViews != null && penViews.size() > 0) {
            for (PenView v : penViews) {
                if (v.canRedo()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Passes the same path to every pen's save. It then posts an EmptyViewHolder on the bus, even
     * when there are no pens.
     */
    public void exportTo(String file) {
        if (penViews != null && penViews.size() > 0) {
            for (PenView v : penViews) {
                v.save(file);
            }
        }

        BusProvider.post(new ViewHolders.EmptyViewHolder());
    }

    /**
     * The lock makes reading and clearing pendingPage one step, so a page set by another caller is
     * either used or kept for the next save.
     */
    public void saveDrawing() {
        int page;
        String path;

        synchronized (this) {
            // Example: if pendingPage is 7, page 7 is saved and pendingPage goes back to -1. If
            // pendingPage is -1, the cache's current page is used.
            page = (pendingPage == -1) ? pageStore.getCurrentPage() : pendingPage;
            pendingPage = -1;

            // The save mode is decided from the image path of the first page only, even when
            // several pens cover later pages.
            path = FilePaths.pageImagePath(page);

            // OBJECTS (strokes on a pen) stores the preview and writes every page's strokes.
            // SAVED (no strokes left, a file on disk) deletes the page records and files. Any
            // other state returns early and leaves the PageDrawer cache as it is.
            switch (resolvePenMode(path)) {
                case OBJECTS:
                    storePages(page);
                    restorePages(page);
                    break;

                case SAVED:
                    removePageData(page);
                    break;

                default:
                    return;
            }

            // This is reached only after the OBJECTS or SAVED branch, because the default branch
            // returns first.
            PageDrawer.clearCache();
        }
    }

    /**
     * Acts only when the current page's image file exists. It goes through exportTo, so each pen
     * gets save with that path and a bus event is posted.
     */
    public void restoreFromFile() {
        String path = FilePaths.pageImagePath(pageStore.getCurrentPage());
        if (new File(path).exists()) {
            exportTo(path);
        }
    }

    /**
     * Hook called at the end of SaveTask.onPostExecute. It does nothing here, so subclasses can
     * override it.
     */
    public void onDrawingSaved() { }

    /**
     * Clears every pen first and then lets the subclass reset its own pen state.
     */
    protected void discardChanges() {
        if (penViews != null && penViews.size() > 0) {
            for (PenView v : penViews) {
                v.clearAll();
            }
        }
        resetPens();
    }

    /**
     * Calls undo once on each pen.
     */
    protected void pauseAll() {
        if (penViews != null && penViews.size() > 0) {
            for (PenView v : penViews) {
                v.undo();
            }
        }
    }

    /**
     * Loads the images of consecutive pages. Example: with page 4 and three pens, pens 0, 1 and 2
     * load the image paths for pages 4, 5 and 6.
     */
    public void restorePages(int page) {
        if (penViews != null && penViews.size() > 0) {
            for (int i = 0; i < penViews.size(); i++) {
                String file = FilePaths.pageImagePath(page + i);
                penViews.get(i).load(file);
            }
        }
    }

    /**
     * For each pen, records a drawing row for the current book and page page + i. That same pen
     * then deletes the preview image path for that page.
     */
    public void storePages(int page) {
        String file;

        if (penViews != null && penViews.size() > 0) {
            for (int i = 0; i < penViews.size(); i++) {
                DrawingDao.getInstance(getContext()).saveDrawing(GlobalState.mBookId, page + i);
                file = FilePaths.previewImagePath(page + i);
                penViews.get(i).deleteFile(file);
            }
        }
    }

    /**
     * Gives the same color and page number to every pen.
     */
    protected void applyPenEvent(PenController.PenColor color, int pg) {
        if (penViews != null && penViews.size() > 0) {
            for (PenView v : penViews) {
                v.applyColor(color, pg);
            }
        }
    }

    /**
     * Shows the discard prompt at most once. It opens at the first pen that can redo, and the
     * break stops any second prompt.
     */
    protected void checkSaveBeforeExit() {
        if (penViews != null && penViews.size() > 0) {
            for (PenView v : penViews) {
                if (v.canRedo()) {
                    showSavePrompt();
                    break;
                }
            }
        }
    }

    /**
     * Finds the largest last-line timestamp across all pens, then erases on every pen whose
     * timestamp equals it. Example: timestamps 120, 340 and 340 erase on the second and third pen.
     * If no timestamp is above 0, nothing is erased.
     */
    protected void eraseLatestLine() {
        long latest = 0L;

        if (penViews != null && penViews.size() > 0) {
            for (PenView v : penViews) {
                if (v.getLastLineTimeStamp() > latest) {
                    latest = v.getLastLineTimeStamp();
                }
            }

            for (PenView v : penViews) {
                if (latest != 0L) {
                    if (latest == v.getLastLineTimeStamp()) {
                        v.erase();
                    }
                }
            }
        }
    }

    protected int getLastHighlight() {
        // Value used when no highlight preference has been stored.
        int defValue = 0x50FC9DCE;
        return getSavedHighlight(defValue);
    }

    protected ArrayList<CanvasStorage.PathPoint> getLastLine() {
        return null;
    }

    protected int getLastPen() {
        // Value used when no pen preference has been stored.
        int defValue = 0xFF000000;
        return getSavedPen(defValue);
    }

    /**
     * The 13.0 default is also one of the steps in cycleThickness.
     */
    protected float getLastThickness() {
        return (prefs != null) ? prefs.getFloat(PREF_THICKNESS, 13.0f) : 13.0f;
    }

    protected int getPageNumber() {
        return pageStore.getCurrentPage();
    }

    /**
     * Reads the first pen only, and returns 0 when there are no pens.
     */
    protected int getPen() {
        return (penViews != null && penViews.size() > 0) ? penViews.get(0).getPenType() : 0;
    }

    protected float getThickness() {
        return (penViews != null && penViews.size() > 0) ? penViews.get(0).getThickness() : 0f;
    }

    /**
     * If the view is pending or any pen reports modified, every pen is disabled and then
     * saveDrawing runs on the calling thread.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (isPending() || hasModifiedPen()) {
            if (penViews != null && penViews.size() > 0) {
                for (PenView v : penViews) {
                    v.disable();
                }
            }
            saveDrawing();
        }
    }

    /**
     * Only a container whose first child is a PenController adds a pen, and that child is cast to
     * PenView. Every container goes into pageGroups either way. In single-page mode the current
     * page image is reapplied after each add, and NoteCommitEvent is always posted.
     */
    public void addPage(ViewGroup view) {
        if (view.getChildAt(0) instanceof PenController) {
            PenView v = (PenView) view.getChildAt(0);
            v.setViewEnabled(true);
            penViews.add(v);
        }

        pageGroups.add(view);

        if (GlobalState.isSinglePageMode()) {
            restoreFromFile();
        }

        BusProvider.post(new PageEvents.NoteCommitEvent());
    }

    /**
     * Answers from the first non-null pen only. Pens after it are never consulted.
     */
    protected boolean hasPendingStrokes() {
        if (penViews != null && penViews.size() > 0) {
            for (PenView v : penViews) {
                if (v != null) {
                    return v.canUndo();
                }
            }
        }
        return false;
    }

    public void setAligner(View aligner) {
        this.aligner = aligner;
    }

    /**
     * The highlight is stored under its own key, but it is pushed to the pens through setPenType,
     * the same call setPen uses.
     */
    protected void setHighlight(int color) {
        if (prefs != null) {
            prefs.edit().putInt(PREF_HLT_TYPE, color).apply();
        }
        if (penViews != null && penViews.size() > 0) {
            for (PenView v : penViews) {
                v.setPenType(color);
            }
        }
    }

    protected void setPen(int color) {
        if (prefs != null) {
            prefs.edit().putInt(PREF_PEN_TYPE, color).apply();
        }
        if (penViews != null && penViews.size() > 0) {
            for (PenView v : penViews) {
                v.setPenType(color);
            }
        }
    }

    protected void setThickness(float thickness) {
        if (prefs != null) {
            prefs.edit().putFloat(PREF_THICKNESS, thickness).apply();
        }
        if (penViews != null && penViews.size() > 0) {
            for (PenView v : penViews) {
                v.setThickness(thickness);
            }
        }
    }

    /**
     * Returns the canRedo result of the first non-null pen.
     */
    protected boolean allPensEnabled() {
        if (penViews != null && penViews.size() > 0) {
            for (PenView v : penViews) {
                if (v != null) {
                    return v.canRedo();
                }
            }
        }
        return false;
    }

    /**
     * For each pen, deletes the database row, the preview image and the page image for page page +
     * i, using the same numbering as storePages.
     */
    public void removePageData(int page) {
        String previewFile;
        String pageFile;

        if (penViews != null && penViews.size() > 0) {
            for (int i = 0; i < penViews.size(); i++) {
                DrawingDao.getInstance(getContext()).deletePage(GlobalState.mBookId, page + i);
                previewFile = FilePaths.previewImagePath(page + i);
                pageFile = FilePaths.pageImagePath(page + i);
                DirectoryRegistry.deleteFile(previewFile);
                DirectoryRegistry.deleteFile(pageFile);
            }
        }
    }

    /**
     * In double-page mode, pens are disabled and forgotten while the page containers are kept. In
     * single-page mode, pens are reset, every container's children are removed, and both lists are
     * emptied.
     */
    public void clearAll() {
        if (GlobalState.isDoublePageMode()) {
            if (penViews != null && penViews.size() > 0) {
                for (PenView v : penViews) {
                    v.setViewEnabled(false);
                }
            }
            penViews.clear();
        }

        if (GlobalState.isSinglePageMode()) {
            if (penViews != null && penViews.size() > 0) {
                for (PenView v : penViews) {
                    v.reset();
                }
            }
            penViews.clear();

            if (pageGroups != null && pageGroups.size() > 0) {
                for (ViewGroup view : pageGroups) {
                    view.removeAllViews();
                }
            }
            pageGroups.clear();
        }
    }

    protected int getSavedHighlight(int defaultValue) {
        return (prefs != null) ? prefs.getInt(PREF_HLT_TYPE, defaultValue) : defaultValue;
    }

    protected int getSavedPen(int defaultValue) {
        return (prefs != null) ? prefs.getInt(PREF_PEN_TYPE, defaultValue) : defaultValue;
    }

    // Cycles 5 -> 13 -> 25 -> 5; any other value restarts at 5.
    protected float cycleThickness(float t) {
        // The comparison is exact float equality. Example: 13.0001 matches neither step and
        // returns 5.
        if (t == 5.0f)
            return 13.0f;
        else if (t == 13.0f)
            return 25.0f;
        return 5.0f;
    }

    /**
     * Starts at SAVED and switches to OBJECTS at the first pen that reports OBJECTS for the path.
     * With no pens, the result stays SAVED.
     */
    public PenController.SaveState resolvePenMode(String path) {
        PenController.SaveState saveState = PenController.SaveState.SAVED;

        if (penViews != null && penViews.size() > 0) {
            for (PenView v : penViews) {
                if (v.getSaveState(path) == PenController.SaveState.OBJECTS) {
                    saveState = v.getSaveState(path);
                    break;
                }
            }
        }
        return saveState;
    }

    /**
     * Runs in this order. onPreExecute, on the UI thread, shows a full-screen loading dialog and
     * disables the pens and the aligner. doInBackground calls saveDrawing. onPostExecute closes
     * the dialog, schedules the aligner to be re-enabled, resets if still pending, and calls
     * onDrawingSaved.
     */
    public class SaveTask extends AsyncTask<Void, Void, Void> {
        private LoadingDialog progressDialog;

        @Override
        protected void onPostExecute(Void result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (aligner != null) {
                // The aligner comes back 700 ms after the dialog closes, not right away.
                aligner.postDelayed(() -> enableAligner(), 700L);
            }
            if (isPending()) {
                reset();
            }
            onDrawingSaved();
        }

        private void enableAligner() {
            aligner.setEnabled(true);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new LoadingDialog(getContext(), true);
            progressDialog.show();
            if (penViews != null && penViews.size() > 0) {
                for (final PenView v : penViews) {
                    v.disable();
                }
            }

            if (aligner != null) {
                aligner.setEnabled(false);
            }

        }

        @Override
        protected Void doInBackground(Void... params) {
            saveDrawing();
            return null;
        }
    }
}
