/*
 * Hosts the note views shown over one page. These are sticky text notes and recorded notes from
 * NoteStore, drawn answer records from the content, and notes created live through bus events.
 * setPage loads the stored notes and answer records. While attached, the layer subscribes to the
 * bus, so a new-note event for its page first expands any collapsed notes and then adds the new
 * note at the visible center. onNoteOpened arms this layer as its own touch listener, so the next
 * touch down expands every collapsed note and disarms the listener again.
 */
package com.taldaro.viewer.layer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import app.core.BusProvider;
import app.core.NumericValues;

import com.taldaro.AppResources;
import com.taldaro.database.NoteEntry;
import com.taldaro.database.NoteStore;
import com.taldaro.viewer.GlobalState;
import com.taldaro.viewer.ViewScale;
import com.taldaro.viewer.note.AnswerRecordView;
import com.taldaro.viewer.note.BaseNoteView;
import com.taldaro.viewer.note.ColorNoteView;
import com.taldaro.viewer.note.FileNoteOverlay;
import com.taldaro.viewer.note.MemoNoteView;
import com.taldaro.viewer.note.NoteOverlay;
import com.taldaro.viewer.note.VoiceNoteView;
import com.taldaro.viewer.util.ContentInfo;
import com.taldaro.viewer.util.PageBitmapCache;
import com.taldaro.viewer.view.LockableScrollView;
import com.squareup.otto.Subscribe;

import content.model.ContentItem;

import java.util.ArrayList;

@SuppressLint("ClickableViewAccessibility")
public class NoteLayer extends PageLayer implements View.OnTouchListener {

    // note size, used for positioning
    public static int noteWidth;
    public static int noteHeight;
    private Context context;
    /**
     * Paints onto the canvas in each onDraw, after the base class has drawn.
     */
    private LinkOverlay drawer;
    private PageBitmapCache settings;

    /**
     * Builds one AnswerRecordView per record of the content page, shifted down by yOffset and
     * across by ViewScale.mOffsetX. A record that throws NumberFormatException while binding is
     * skipped, and the rest still load.
     */
    private void addDrawingNotes(int page, int yOffset) {
        ArrayList<ContentItem> answers = ContentInfo.getRecords(page);
        if (answers != null) {
            int count = answers.size();
            for (int i = 0; i < count; i++) {
                ContentItem rec = answers.get(i);
                AnswerRecordView drawnNote;
                try {
                    drawnNote = new AnswerRecordView(getContext());
                    drawnNote.bind(rec, page,
                            new LayoutRect.PageTransform(ViewScale.mScale), yOffset, ViewScale.mOffsetX);
                    addView(drawnNote);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Each stored position is divided by the current scale and then offset for the page layout,
     * changing the entry in place. For example, posX 300 at scale 2 becomes 150 before the offset.
     * noteType 1 becomes a text note and 2 a voice note view; any other type is skipped.
     */
    private void addStickyNotes(int page) {
        ArrayList<NoteEntry> notes = NoteStore.getInstance(context).getNotes(GlobalState.mBookId, page);
        if (notes != null && notes.size() > 0) {
            for (NoteEntry note: notes) {
                note.posX /= ViewScale.mScale;
                note.posY /= ViewScale.mScale;
                note.posX = ViewScale.getOffsetForState(context, page, note.posX);
                note.posY = ViewScale.addOffset(note.posY);
                switch (note.noteType) {
                    case 1:
                        addTextNote(note);
                        continue;
                    case 2:
                        addImageNote(note);
                }
            }
        }
    }

    /**
     * Single-page view always gets the vertical offset. In spread view only one side of each pair
     * does: even pages when left-bound, odd pages otherwise. For example, a left-bound page 3 gets
     * 0.
     */
    public int getPageOffset(int page) {
        boolean isOffset = !settings.isSpreadView()
                || (GlobalState.mIsLeftBound && page % 2 == 0
                || !GlobalState.mIsLeftBound && page % 2 == 1);
        return isOffset ? ViewScale.mOffsetY : 0;
    }

    public NoteLayer(Context context, AttributeSet attrs) {
        super(context, attrs);

        Resources res = context.getResources();
        this.context = context;
        settings = PageBitmapCache.getInstance(context);
        drawer = new LinkOverlay(this);

        // These statics are rewritten on every construction, so all NoteLayer instances share the
        // last loaded size.
        noteWidth = (int) res.getDimension(AppResources.DimenIds.noteWidth);
        noteHeight = (int) res.getDimension(AppResources.DimenIds.noteHeight);
    }

    @Override
    public void setPage(int page) {
        if (getPageNumber() == page && !isCleared()) {
            return;
        }
        super.setPage(page);
        addStickyNotes(page);
        // Records are fetched for page + 1, while stored notes and the offset use page itself.
        addDrawingNotes(page + 1, getPageOffset(page));
    }

    /**
     * The record's label, when non-empty, becomes the note's path, and the note starts collapsed.
     */
    public void addAnswerNote(int page, NumericValues.ExtendedRecord rec) {
        FileNoteOverlay answerNote = new MemoNoteView(context, rec.time, page, rec.flags, rec.count);
        if (!TextUtils.isEmpty(rec.label)) {
            answerNote.setPath(rec.label);
        }
        answerNote.collapse();
        addView(answerNote);
    }

    public void addRecordingNote(long noteId, int page, int desiredX, int desiredY) {
        FileNoteOverlay recordingNote = new VoiceNoteView(context, noteId, page, desiredX, desiredY);
        recordingNote.collapse();
        addView(recordingNote);
    }

    /**
     * Restores a stored type-2 note as a VoiceNoteView carrying its recorded path.
     */
    public void addImageNote(NoteEntry note) {
        FileNoteOverlay noteView = new VoiceNoteView(context, note.noteId, note.page, note.posX, note.posY);
        noteView.setPath(note.recordPath);
        addView(noteView);
    }

    public void addStickyNote(long noteId, int page, int desiredX, int desiredY) {
        // New sticky notes start collapsed, unlike restored notes, which are added as built.
        NoteOverlay stickyNote = new ColorNoteView(context, noteId, page, desiredX, desiredY, 1000);
        stickyNote.collapse();
        addView(stickyNote);
    }

    public void addTextNote(NoteEntry note) {
        BaseNoteView newNote = new ColorNoteView(context, note.noteId, note.page, note.posX, note.posY, note.noteColor);
        newNote.setText(note.noteText);
        addView(newNote);
    }

    /**
     * Places a new note's top-left corner so the note sits at the page's horizontal center and the
     * screen's vertical center. For example, page width 800, screen height 1000 and a 200 by 100
     * note give (300, 450). Locked mode then replaces y with mOffsetX + 50, and landscape on the
     * prev-stop page shifts x by mOffsetY. The enclosing scroll position is added last, so the
     * note lands in the visible area.
     */
    public Point getCenter() {
        Point center = new Point();

        center.x = ViewScale.mPageWidth / 2 - noteWidth / 2;
        center.y = ViewScale.mScreenHeight / 2 - noteHeight / 2;

        if (settings.isLocked()) {
            center.y = ViewScale.mOffsetX + 50;
        }

        if (settings.isLandscape() && settings.getPrevStop() == getPageNumber()) {
            center.x += ViewScale.mOffsetY;
        }

        // figure out scroll offset from scroll view
        center.y += getParentScrollY();

        return center;
    }

    /**
     * Walks up the parents to the nearest LockableScrollView and returns its scroll Y, or 0 if
     * none is found.
     */
    public int getParentScrollY() {

        int scrollY = 0;
        View view = (View) getParent();

        while (view != null) {
            if (view instanceof LockableScrollView) {
                scrollY = ((LockableScrollView) view).getScrollY();
                break;
            }
            view = (View) view.getParent();
        }

        return scrollY;
    }

    /**
     * Registering only while attached, and unregistering on detach, keeps detached layers from
     * receiving note events.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        BusProvider.register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BusProvider.unregister(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawer.draw(canvas);
    }

    /**
     * Expands every NoteOverlay child that reports itself collapsed; other children are left
     * alone.
     */
    public void stopEditingNotes() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof NoteOverlay) {
                NoteOverlay view = (NoteOverlay) getChildAt(i);
                if (view.isCollapsed()) {
                    view.expand();
                }
            }
        }
    }

    @Subscribe
    public void onAnswerRecordOpen(NumericValues.ExtendedRecord rec) {

        // A negative record id means the current page. Among attached layers, only the one showing
        // that page adds the note.
        int page = rec.id;
        if (page < 0) {
            page = settings.getCurrentPage(); // use current page then!
        }

        if (getPageNumber() == page) {
            stopEditingNotes();
            addAnswerNote(page, rec);
        }
    }

    @Subscribe
    public void onNewRecordingNote(NumericValues.DefaultOffsetHolder startPage) {

        // The offset field holds the target page here, and a negative value falls back to the
        // current page.
        int page = startPage.offset;
        if (page < 0) {
            page = settings.getCurrentPage(); // use current page then!
        }

        if (getPageNumber() == page) {
            // The current time in milliseconds is used as the new note's id.
            long time = System.currentTimeMillis();
            Point center = getCenter();
            stopEditingNotes();
            addRecordingNote(time, page, center.x, center.y);
        }
    }

    @Subscribe
    public void onNewStickyNote(NumericValues.DefaultIndexHolder startPage) {

        int page = startPage.index;
        if (page < 0) {
            page = settings.getCurrentPage(); // use current page then!
        }
        if (getPageNumber() == page) {
            long time = System.currentTimeMillis();
            Point center = getCenter();
            stopEditingNotes();
            addStickyNote(time, page, center.x, center.y);
        }
    }

    // if another note is open, first click just cancels
    @Subscribe
    public void onNoteOpened(NumericValues.TimestampHolder holder) {
        // The note whose id equals the event timestamp stays collapsed and all other collapsed
        // notes expand; then this layer starts listening for the next touch.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof NoteOverlay) {
                NoteOverlay view = (NoteOverlay) getChildAt(i);
                if (view.isCollapsed()
                        && view.getNoteId() != holder.timestamp) {
                    view.expand();
                }
            }
        }
        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Masking with 0xff drops the pointer index bits, leaving the plain action.
        final int action = event.getAction() & 0xff;
        // The first touch down after a note opened consumes the touch, removes this listener so
        // later touches pass through, and expands all collapsed notes.
        if (action == MotionEvent.ACTION_DOWN) {
            setOnTouchListener(null);
            stopEditingNotes();
            return true;
        }
        return false;
    }
}
