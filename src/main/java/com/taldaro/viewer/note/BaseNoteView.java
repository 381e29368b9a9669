/*
 * Base for editable text notes drawn as overlays on a page. The constructor sizes the note from
 * dimension resources, attaches a drag listener that tracks its position, and a scroll follower
 * that moves it when the visible window shrinks. When collapse ends, the note wires its done and
 * delete buttons and its edit text from the panel, and registers on the bus. When expand ends, it
 * deletes an empty note or saves the text, clears its children and unregisters. Saving updates an
 * existing record, or creates a new colored note at the dragged position. Subclasses supply the
 * color, the answer id and page-change handling.
 */
package com.taldaro.viewer.note;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.Scroller;

import app.core.BusProvider;

import com.taldaro.AppResources;
import com.taldaro.viewer.view.LinkEditText;
import com.squareup.otto.Subscribe;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import input.KeyboardUtil;
import events.PageEvents;

public abstract class BaseNoteView extends NoteOverlay implements View.OnClickListener {

    private Context mContext;

    private NoteDragListener mDragListener;

    private static final Pattern URL_PATTERN = Pattern.compile(
            "(www\\.|(https?:\\/\\/))(?:[\\w_]+\\.){1,3}[a-zA-Z]{2,4}(\\/(?:[^\\s]+)?|)",
            Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
    private ScrollFollower mScrollHelper;
    private EditText mEditText;

    /**
     * Static, and rewritten from resources by every constructor, so all instances share the last
     * values read.
     */
    public static int HEIGHT;
    public static int WIDTH;
    private String mText;

    public BaseNoteView(Context context, int type, long noteId, int page, int x, int y) {
        super(context, noteId, type, page);
        WIDTH = (int) context.getResources().getDimension(AppResources.DimenIds.text_note_width);
        HEIGHT = (int) context.getResources().getDimension(AppResources.DimenIds.text_note_height);
        this.mContext = context;

        mDragListener = new NoteDragListener(context, this, page, noteId, x, y);
        mScrollHelper = new ScrollFollower(context, this, HEIGHT);
        setContentSize(WIDTH, HEIGHT);
        setOnClickListener(this);
    }

    private boolean isTextEmpty() {
        return mEditText == null || mEditText.getText().length() == 0;
    }

    /**
     * Empty text is never saved, so an empty editor creates no record; a note already in the
     * database is updated in place, and a new one is created at the drag listener's current
     * position.
     */
    private void saveTextNote(int color) {

        if (mEditText == null) {
            return;
        }

        // mText keeps the editor contents after a save, so the next onCollapseEnd refills the
        // editor from it.
        mText = mEditText.getText().toString();
        if (mText == null || mText.equals("")) {
            return;
        }

        if (existsInDatabase()) {
            saveText(mText, color);
        } else {
            float x = mDragListener.getCurrentX();
            float y = mDragListener.getCurrentY();
            createColoredNote(mText, color, x, y, getAnswerId());
        }
    }

    public void clearText() {
        this.mText = null;
        if (mEditText != null) {
            mEditText.setText(null);
        }
    }

    public void hideKeyboard() {
        KeyboardUtil.hideKeyboard(mContext, mEditText);
    }

    /**
     * Does nothing until onCollapseEnd has set mEditText.
     */
    public void setupEditor() {
        if (mEditText == null) {
            return;
        }

        if (mEditText instanceof LinkEditText) {
            ((LinkEditText) mEditText).setLinky(true);
        }

        mEditText.setMovementMethod(LinkMovementMethod.getInstance());
        // Set linkify after text modify
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable e) {
                linkifyText(e);
            }
        });

        linkifyText(mEditText.getText());
    }

    /**
     * Casts the Editable to SpannableStringBuilder. It removes every existing NoteLinkSpan before
     * adding one span per match, so repeated calls don't stack spans.
     */
    public void linkifyText(Editable e) {
        SpannableStringBuilder spannable = (SpannableStringBuilder) e;
        NoteLinkSpan[] remove = e.getSpans(0, spannable.length(), NoteLinkSpan.class);

        Matcher matcher = URL_PATTERN.matcher(spannable.toString());

        // remove all prev URLSpan
        for (NoteLinkSpan span : remove) {
            spannable.removeSpan(span);
        }

        // Add new URLSpan
        while (matcher.find()) {
            NoteLinkSpan span = new NoteLinkSpan(matcher.group());
            spannable.setSpan(span, matcher.start(), matcher.end(), 0);
        }
    }

    public abstract int getColor();

    public float getNoteX() {
        return mDragListener.getCurrentX();
    }

    public float getNoteY() {
        return mDragListener.getCurrentY();
    }

    @Override
    public void expand() {
        super.expand();
        KeyboardUtil.hideKeyboard(mContext, mEditText);
    }

    @Override
    public void deleteNote() {
        super.deleteNote();
        KeyboardUtil.hideKeyboard(mContext, mEditText);
        removeFromParent();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Done saves with the subclass color and then expands; onExpandEnd then saves again, or
        // deletes the note if it is empty.
        if (id == AppResources.IdRes.text_note_done) {
            saveTextNote(getColor());
            expand();
        } else if (id == AppResources.IdRes.text_note_delete) {
            showDeleteDialog();
        } else if (!isCollapsed()) {
            collapse();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Saves when detached while the editor is open, so typed text is kept.
        if (isCollapsed()) {
            saveTextNote(getColor());
        }
    }

    @Subscribe
    public abstract void onPageChanged(PageEvents.PageChangedEvent e);

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Each measure pass hands the view's current Y and the dragged Y to the scroll follower,
        // which moves the note only when the visible frame has changed.
        if (mScrollHelper != null && mDragListener != null) {
            float prevY = getY();
            float currY = mDragListener.getCurrentY();
            mScrollHelper.follow(prevY, currY);
        }
    }

    public void setText(String answerText) {
        this.mText = answerText;
    }

    @Override
    public void onExpandEnd() {
        // An empty note is deleted rather than saved when it closes.
        boolean isEmpty = isTextEmpty();
        if (isEmpty) {
            deleteNote();
        } else {
            saveTextNote(getColor());
        }
        removeAllViews();
        KeyboardUtil.hideKeyboard(mContext, mEditText);

        // Pairs with the register call in onCollapseEnd, so only open notes receive page-change
        // events.
        BusProvider.unregister(this);
    }

    @Override
    public void onCollapseEnd() {
        final View layout = findViewById(AppResources.IdRes.text_note_panel);
        if (layout != null) {
            if (layout.findViewById(AppResources.IdRes.text_note_done) != null) {
                layout.findViewById(AppResources.IdRes.text_note_done).setOnClickListener(BaseNoteView.this);
            }
            if (layout.findViewById(AppResources.IdRes.text_note_delete) != null) {
                layout.findViewById(AppResources.IdRes.text_note_delete).setOnClickListener(BaseNoteView.this);
            }
            // mEditText is only set when the panel is found; otherwise later editor calls return
            // early on null.
            mEditText = (EditText) layout.findViewById(AppResources.IdRes.text_note_edit);
            mEditText.setPrivateImeOptions("defaultInputmode=english;");
            mEditText.setScroller(new Scroller(mContext));
            mEditText.setVerticalScrollBarEnabled(true);
            mEditText.setText(mText);
        }

        BusProvider.register(this);
    }

    public abstract int getAnswerId();
}
