package grid;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.taldaro.database.BookmarkDao;
import com.taldaro.database.DrawingDao;
import com.taldaro.viewer.GlobalState;
import com.taldaro.viewer.util.ResourceLoader;
import com.taldaro.wrapper.Baskia;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Page thumbnails of the open book (its thumbnail/ files, one per page in page order) for the
 * thumbnail screen's tabs: category 0 every page, 1 the bookmarked pages, 2 the pages with a pen
 * drawing. Pages are zero-based, as the bookmark and drawing tables keep them.
 */
public class ThumbnailAdapter extends BaseAdapter {
    private final Context context;
    private final String[] files;
    private final List<Integer> pages = new ArrayList<>();

    public ThumbnailAdapter(Context context) {
        this.context = context;
        String[] listed = ResourceLoader.getResourceFiles(context);
        this.files = listed != null ? listed : new String[0];
        setCategory(0);
    }

    /**
     * Chooses the pages shown; the caller then calls notifyDataSetChanged.
     */
    public void setCategory(int category) {
        pages.clear();
        if (category == 1 || category == 2) {
            List<Integer> marked = category == 1
                    ? BookmarkDao.getInstance(context).getPages(GlobalState.mBookId)
                    : DrawingDao.getInstance(context).getPages(GlobalState.mBookId);
            for (Integer page : marked) {
                if (page != null && page >= 0 && page < files.length && !pages.contains(page)) {
                    pages.add(page);
                }
            }
            Collections.sort(pages);
        } else {
            for (int page = 0; page < files.length; page++) {
                pages.add(page);
            }
        }
    }

    /**
     * The page shown at the grid position.
     */
    public int getPage(int position) {
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public String getItem(int position) {
        return files[pages.get(position)];
    }

    @Override
    public long getItemId(int position) {
        return pages.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            int padding = Math.round(4 * context.getResources().getDisplayMetrics().density);
            imageView.setPadding(padding, padding, padding, padding);
        }
        imageView.setContentDescription(String.valueOf(getPage(position) + 1));
        Baskia.loadFile(context, imageView, new File(getItem(position)));
        return imageView;
    }
}
