/*
 * Shows an anchored, modal drop-down of sort options and posts the chosen one on the bus as a
 * 1-based ProgressValue. Labels come from the sort_option string array, and each is shown in a
 * container_sort_item row.
 */
package com.taldaro.container.popup;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.ListPopupWindow;

import com.taldaro.eplis.R;
import com.taldaro.util.ResourceUtils;

import app.bookshelf.args.BookshelfArgs;
import app.core.BusProvider;

public class SortPopup extends ListPopupWindow implements AdapterView.OnItemClickListener {
    public SortPopup(Context context, View anchor) {
        super(context);

        int height = (int) context.getResources().getDimension(R.dimen.container_header_item_height);
        int pad = (int) context.getResources().getDimension(R.dimen.container_header_height_padding);
        int width = (int) context.getResources().getDimension(R.dimen.container_header_sort_width);

        setWidth(width);
        // The height fits three rows plus padding: 40px rows with an 8px pad give 128px, and a
        // fourth label would need scrolling.
        setHeight(height * 3 + pad);
        setAdapter(
                new ArrayAdapter<>(
                        context,
                        R.layout.container_sort_item,
                        context.getResources().getStringArray(R.array.sort_option)
                )
        );
        setAnchorView(anchor);
        // A modal popup keeps focus, so an outside tap closes it instead of reaching the views
        // below.
        setModal(true);
        // The offset is 5 raw pixels below the anchor, not dp.
        setVerticalOffset(5);
        setBackgroundDrawable( ResourceUtils.getDrawableById(context, R.drawable.container_header_item_bg) );
        setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions are shifted by one, so the first label sends 1 and the third sends 3.
        BusProvider.post( new BookshelfArgs.ProgressValue(position + 1) );
        dismiss();
    }
}
