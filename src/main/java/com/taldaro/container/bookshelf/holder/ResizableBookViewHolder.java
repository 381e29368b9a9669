package com.taldaro.container.bookshelf.holder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.taldaro.container.data.Book;

/**
 * A view holder that sizes its book item once the item has a valid width.
 *
 * The size is shared by all instances and measured only once.
 */
public class ResizableBookViewHolder extends BookshelfViewHolder {
    private static int sharedWidth = 0;
    private static int sharedHeight = 0;

    public ResizableBookViewHolder(Context context, View itemView) {
        super(context, itemView);

        resizeItem();
    }

    static void relayout(ResizableBookViewHolder holder) {
        holder.resizeItem();
    }

    @SuppressLint("HandlerLeak")
    private void resizeItem() {
        // Until the book item has been laid out with a valid width,
        // retry the layout shortly after.
        if (bookItemView.getWidth() > 50 && sharedWidth == 0) {
            sharedWidth = bookItemView.getWidth();
            sharedHeight = (int)(6.0f  * bookItemView.getWidth() / 5.0f);
        }

        if (sharedWidth > 0 && sharedHeight > 0) {
            ViewGroup.LayoutParams params = bookItemView.getLayoutParams();
            params.width = sharedWidth;
            params.height = sharedHeight;
            bookItemView.setLayoutParams(params);

            // The wrapper gets 85% of the item width, for example 170 px for 200.
            bookWrapper.getLayoutParams().width = (int)(sharedWidth * 0.85);
        } else {
            // Retries every 32 ms on the current thread's looper until a width is measured. The
            // Handler holds this holder until its message runs.
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    relayout(ResizableBookViewHolder.this);
                }
            }.sendEmptyMessageDelayed(0, 32);
        }
    }

    /**
     * The next resizeItem call measures again.
     */
    public static void resetSharedSize() {
        sharedWidth = 0;
        sharedHeight = 0;
    }

    @Override
    public void bind(Book book) {
        super.bind(book);
    }
}
