/*
 * Feeds table-of-contents entries into a list widget, one row per entry. getView inflates a row
 * only when no recycled view is offered and keeps the row's child views in a ViewHolder stored as
 * the view's tag. Each bind either fills label, title, subtitle and thumbnail for an entry inside
 * the allowed page range or blanks them all, loading the thumbnail from a page image file through
 * Baskia.
 */
package com.taldaro.viewer.view.toc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.facade.ViewerConstants;

import com.taldaro.viewer.ViewerResources;
import com.taldaro.wrapper.Baskia;

import java.io.File;
import java.util.List;

public class TocAdapter extends BaseAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    private final List<TocEntry> entries;

    public TocAdapter(Context context, List<TocEntry> entries) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.entries = entries;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        return entries == null ? 0 : entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries == null ? null : entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no row is free for reuse, so one is inflated and its views
        // looked up once; otherwise the holder saved on the recycled row is reused.
        if (convertView == null) {
            convertView = inflater.inflate(ViewerResources.LayoutResources.toc_list_item, parent, false);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.bind(context, entries.get(position));
        convertView.setTag(holder);
        return convertView;
    }

    private static class ViewHolder {
        public ImageView thumbnail;
        public TextView pageLabel;
        public TextView titleView;
        public TextView subtitleView;

        public ViewHolder(View view) {
            thumbnail = view.findViewById(ViewerResources.IdResources.toc_thumbnail);
            pageLabel = view.findViewById(ViewerResources.IdResources.toc_page);
            titleView = view.findViewById(ViewerResources.IdResources.toc_title);
            subtitleView = view.findViewById(ViewerResources.IdResources.toc_subtitle);
        }

        private String pageLabelText(int page) {
            // Pages below the page count are labelled "Preview"; later pages are numbered from 1
            // after them, so with a count of 4, page 3 gives "Preview" and page 6 gives "p.3".
            if (page < ViewerConstants.ViewerSettings.getPageCount()) {
                return "Preview";
            } else {
                return "p." + (page - ViewerConstants.ViewerSettings.getPageCount() + 1);
            }
        }

        private String thumbnailFile(int page) {
            // Entry pages start at 1 while the file name lookup gets page - 1, so page 1 maps to
            // index 0.
            return ViewerConstants.ImageLoader.getPageFileName(page - 1);
        }

        public void bind(Context context, TocEntry entry) {
            // Rows are reused, so an entry with page 0 or less, or beyond the current page, must
            // clear every field or the previous entry's text and image would stay visible.
            if (entry.page <= 0 || entry.page > ViewerConstants.ViewerSettings.getCurrentPage()) {
                pageLabel.setText(null);
                titleView.setText(null);
                subtitleView.setText(null);
                thumbnail.setImageDrawable(null);
                return;
            }

            pageLabel.setText(pageLabelText(entry.page));
            titleView.setText(entry.title);
            subtitleView.setText(entry.subtitle);

            File file = new File(thumbnailFile(entry.page));
            Baskia.loadFile(context, thumbnail, file);
        }
    }
}
