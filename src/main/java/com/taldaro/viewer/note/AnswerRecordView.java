/*
 * An image button laid over a page item that opens, or asks permission for, an audio answer
 * recording tied to that item. bind sizes and places it from the item's layout, takes a zero-based
 * page and a note id from the item's "Index" attribute, and turns it activated when the store
 * already holds a recording path for that book, page and id. While attached it listens on the bus
 * for deleted and done records that match its page and id, and toggles its activated state and
 * cached path to match. A click posts a record request with its position and any known path, or a
 * permission request when audio recording is not granted.
 */
package com.taldaro.viewer.note;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import app.core.BusProvider;
import app.core.NumericValues;

import content.model.ContentItem;

import com.taldaro.AppResources;
import com.taldaro.database.NoteEntry;
import com.taldaro.database.NoteStore;
import com.taldaro.util.PermissionUtils;
import com.taldaro.viewer.GlobalState;
import com.taldaro.viewer.layer.LayoutRect;
import com.squareup.otto.Subscribe;

public class AnswerRecordView extends AppCompatImageView implements View.OnClickListener {

    private int pageIndex;
    private long noteId;
    private int left;
    private int top;
    private String text;

    public AnswerRecordView(Context context) {
        super(context);
        setBackgroundResource(AppResources.DrawableIds.answer_record_background);
        setScaleType(ScaleType.FIT_CENTER);
        setOnClickListener(this);
    }

    /**
     * Returns 0 both for a missing or empty attribute and for one that is not a number, so "12"
     * gives 12 and "abc" gives 0; the boxed result is never null.
     */
    public Long parseIndex(ContentItem object) {
        try {
            final String index = object.getAttribute("Index");
            if (!TextUtils.isEmpty(index)) {
                return Long.parseLong(index);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0L;
        }
        return 0L;
    }

    public void bind(ContentItem object, int page, LayoutRect.PageTransform transform, int docWidth, int
            docHeight) {
        super.setTag(object);
        final LayoutRect layout = new LayoutRect(object, transform, docWidth, docHeight);
        layout.applyTo(this);
        // The page argument is one-based and is stored zero-based, so page 3 is kept as 2; bus
        // events are compared against this stored value.
        pageIndex = page - 1;
        noteId = parseIndex(object);
        left = (int) layout.left;
        top = (int) layout.top;

        final NoteStore store = NoteStore.getInstance(getContext());
        final NoteEntry note = store.getNote(GlobalState.mBookId, pageIndex, noteId);
        // With no stored recording, text and the activated state are left unchanged.
        if (note == null || TextUtils.isEmpty(note.recordPath)) {
            return;
        }
        text = note.recordPath;
        setActivated(true);
    }

    @Subscribe
    public void onAnswerRecordDeleted(NumericValues.PairRecord event) {
        // Both the page and the note id must match, so records for other answers are ignored.
        if (pageIndex != event.code || noteId != event.time) {
            return;
        }
        setActivated(false);
        this.text = "";
    }

    @Subscribe
    public void onAnswerRecordDone(NumericValues.NamedRecord event) {
        if (pageIndex != event.code || noteId != event.time) {
            return;
        }
        setActivated(true);
        this.text = event.label;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration on attach pairs with unregistration on detach, so only views in a window
        // receive record events.
        BusProvider.register(this);
    }

    @Override
    public void onClick(View v) {
        if (PermissionUtils.hasPermission(getContext(), Manifest.permission.RECORD_AUDIO)) {
            if (!TextUtils.isEmpty(text)) {
                // The five-argument request carries the existing recording path; the four-argument
                // form starts without one.
                BusProvider.post(new NumericValues.ExtendedRecord(pageIndex, noteId, left, top, text));
            } else {
                BusProvider.post(new NumericValues.ExtendedRecord(pageIndex, noteId, left, top));
            }

        } else {
            // Without RECORD_AUDIO permission no record request is posted; a permission request
            // goes on the bus instead.
            BusProvider.post(new PermissionUtils.PermissionRequest(Manifest.permission.RECORD_AUDIO, 5000));
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BusProvider.unregister(this);
    }
}
