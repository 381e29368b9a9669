/*
 * Edit field that removes URL spans after a paste from the context menu. When linky is set, it
 * also rebuilds the whole content as plain text. While a range is selected, a touch-down
 * re-assigns the current text before the touch is handled normally.
 */
package com.taldaro.viewer.view;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class LinkEditText extends androidx.appcompat.widget.AppCompatEditText {
    public boolean linky = false;

    public LinkEditText(Context context) {
        super(context);
    }

    public LinkEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinkEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void removeUrlSpans() {
        // Expects the editable buffer to be a SpannableStringBuilder, because the cast needs that
        // type.
        SpannableStringBuilder spannable = (SpannableStringBuilder) getText();
        URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);

        for (URLSpan span : spans) {
            spannable.removeSpan(span);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        Editable buffer;

        // With a non-empty selection, touch-down clears the text and then puts the same buffer
        // back. The event still goes on to normal dispatch afterwards.
        if (getSelectionStart() != getSelectionEnd()) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                buffer = getText();
                setText(null);
                setText(buffer);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // The superclass runs first, so the pasted text is already in the buffer when its spans
        // are removed.
        boolean r = super.onTextContextMenuItem(id);
        String body;

        switch (id) {
            case android.R.id.paste:
                removeUrlSpans();
                // Rebuilding from toString drops every remaining span, not only the URL spans.
                if (linky == true) {
                    body = getText().toString();
                    setText(body);
                }
        }
        return r;
    }

    public void setLinky(boolean b) {
        linky = b;
    }
}
