package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.taldaro.container.bookshelf.helper.BookshelfPreferences;
import com.taldaro.container.bookshelf.holder.BookDetailViewHolder;
import com.taldaro.container.bookshelf.holder.BookshelfViewHolder;
import com.taldaro.container.bookshelf.holder.ResizableBookViewHolder;
import com.taldaro.container.bookshelf.presenter.BookshelfPresenter;
import com.taldaro.container.data.Book;
import com.taldaro.eplis.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The shelf's books as grid cells (ResizableBookViewHolder, layout bookshelf_grid_item) or, in
 * view type 200 (BookshelfPreferences.VIEW_TYPE_LIST), as list rows with details (BookDetailViewHolder, layout bookshelf_list_item).
 * Updates for one book arrive as payloads through updateItem and reach its holder's onEvent.
 */
public class BookAdapter extends RecyclerView.Adapter<BookshelfViewHolder> {
    // The presenter's view type for the list; every other value is the grid.
    private static final int VIEW_TYPE_LIST = BookshelfPreferences.VIEW_TYPE_LIST;

    private final Context context;
    private final LayoutInflater inflater;
    private List<Book> books = new ArrayList<>();
    private int viewType;

    public BookAdapter(Context context, BookshelfPresenter presenter) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.viewType = presenter.getViewType();
    }

    public void setBooks(List<Book> books) {
        this.books = books != null ? books : new ArrayList<>();
        notifyDataSetChanged();
    }

    /**
     * Switches between list (200) and grid; every cell is made again in the new form.
     */
    public void setViewType(int viewType) {
        this.viewType = viewType;
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Hands payload to the holder at position (a position outside the shelf, e.g. -1 for a book
     * not shown, is ignored).
     */
    public void updateItem(int position, Object payload) {
        if (position >= 0 && position < books.size()) {
            notifyItemChanged(position, payload);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return viewType == VIEW_TYPE_LIST ? VIEW_TYPE_LIST : 0;
    }

    @Override
    public BookshelfViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        if (type == VIEW_TYPE_LIST) {
            View view = inflater.inflate(R.layout.bookshelf_list_item, parent, false);
            return new BookDetailViewHolder(context, view);
        }
        View view = inflater.inflate(R.layout.bookshelf_grid_item, parent, false);
        return new ResizableBookViewHolder(context, view);
    }

    @Override
    public void onBindViewHolder(BookshelfViewHolder holder, int position) {
        holder.bind(books.get(position));
    }

    @Override
    public void onBindViewHolder(BookshelfViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
            return;
        }
        for (Object payload : payloads) {
            holder.onEvent(payload);
        }
    }

    @Override
    public int getItemCount() {
        return books.size();
    }
}
