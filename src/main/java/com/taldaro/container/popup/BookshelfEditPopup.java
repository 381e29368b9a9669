/*
 * Shows a drop-down list of bookshelf edit options and turns a tap into a mode change posted on
 * the event bus. Option labels come from a string array, and the popup sizes itself to one item
 * height per label. It hosts a RecyclerView whose adapter binds each label to a row. A tap posts
 * ActionParams for download selection, or for action selection with read, move or remove, shows a
 * matching toast and dismisses the popup. Meaning is tied to row position, so the order of
 * bookshelf_edit_option must match the OPTION_ constants.
 */
package com.taldaro.container.popup;

import static com.taldaro.container.bookshelf.action.BookshelfActionController.EditItemAction.MOVE;
import static com.taldaro.container.bookshelf.action.BookshelfActionController.EditItemAction.READ;
import static com.taldaro.container.bookshelf.action.BookshelfActionController.BookshelfMode.ACTION_SELECT;
import static com.taldaro.container.bookshelf.action.BookshelfActionController.BookshelfMode.DOWNLOAD_SELECT;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import com.taldaro.container.bookshelf.action.BookshelfActionController.EditItemAction;
import com.taldaro.eplis.R;

import app.bookshelf.args.BookshelfArgs;
import app.core.BusProvider;

public class BookshelfEditPopup extends PopupWindow {

    private final String[] options;

    public BookshelfEditPopup(Context context) {
        super(context);

        // The adapter shares this array, and its length sets both the popup height and the item
        // count.
        options = context.getResources().getStringArray(R.array.bookshelf_edit_option);

        int width = (int) context.getResources().getDimension(R.dimen.bookshelf_edit_item_width);
        // The cast binds before the multiplication, so an item height of 48.6px with four options
        // gives 48*4 = 192, not 194.
        int height = (int) context.getResources().getDimension(R.dimen.bookshelf_edit_item_height) * options.length;

        setWidth(width);
        setHeight(height);
        setContentView( buildOptionList(context) );
        // On older platform versions a PopupWindow only closes on outside touches when it has a
        // background, so the drawable is set along with outside-touchable; focusable also lets the
        // back key close it.
        setBackgroundDrawable( context.getResources().getDrawable(R.drawable.bookshelf_edit_bg) );
        setOutsideTouchable(true);
        setFocusable(true);
    }

    private RecyclerView buildOptionList(Context context) {
		RecyclerView optionsView = new RecyclerView(context);
		optionsView.setLayoutManager( new LinearLayoutManager(context) );
		optionsView.setAdapter( new BookshelfEditAdapter(context, options) );

        return optionsView;
    }

	public class BookshelfEditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private final Context context;
		private final String[] options;
		/**
		 * These are row positions, not view types, and they must line up with the order of labels
		 * in bookshelf_edit_option.
		 */
		private static final int OPTION_DOWNLOAD	=  0;
		private static final int OPTION_READ 		=  1;
		private static final int OPTION_MOVE 		=  2;
		private static final int OPTION_DELETE 		=  3;

		public BookshelfEditAdapter(Context context, String[] options) {
			this.context 	= context;
			this.options 	= options;
		}

		@Override
		public int getItemCount() {
			return options.length;
		}

		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
			// onCreateViewHolder only creates OptionViewHolder, so this check always passes; it
			// guards the cast.
			if(holder instanceof OptionViewHolder) {
				((OptionViewHolder) holder).bind(position);
			}
		}

		@NonNull
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			return new OptionViewHolder(
					LayoutInflater.from(context).inflate(R.layout.bookshelf_edit_item, parent, false));
		}

		private class OptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
			private final TextView titleView;
			private final View underlineView;

			public OptionViewHolder(View itemView) {
				super(itemView);
				titleView = (TextView) itemView.findViewById(R.id.bookshelf_edit_title);
				// Only the title text takes clicks, so taps elsewhere in the row do nothing.
				titleView.setOnClickListener(this);

				underlineView = itemView.findViewById(R.id.bookshelf_edit_underline);
			}

			public void bind(int position) {
				titleView.setText( options[position] );

				// The delete row at position 3 hides its underline divider.
				if(position == OPTION_DELETE) {
					underlineView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onClick(View v) {
				// While the layout is updating, getAdapterPosition can return NO_POSITION (-1);
				// that falls to default, which posts nothing but still dismisses.
				switch (getAdapterPosition()) {
					case OPTION_DOWNLOAD:
						// Download selection carries no EditItemAction, while the other three
						// options use ACTION_SELECT with an action.
						BusProvider.post( new BookshelfArgs.ActionParams(DOWNLOAD_SELECT) );
						Toast.makeText(context, R.string.bookshelf_select_books_for_download, Toast.LENGTH_LONG).show();
						break;

					case OPTION_READ:
						BusProvider.post( new BookshelfArgs.ActionParams(ACTION_SELECT, READ) );
						Toast.makeText(context, R.string.bookshelf_select_books_for_read, Toast.LENGTH_LONG).show();
						break;

					case OPTION_MOVE:
						BusProvider.post( new BookshelfArgs.ActionParams(ACTION_SELECT, MOVE) );
						Toast.makeText(context, R.string.bookshelf_select_books_for_move, Toast.LENGTH_LONG).show();
						break;

					case OPTION_DELETE:
						BusProvider.post( new BookshelfArgs.ActionParams(ACTION_SELECT, EditItemAction.REMOVE) );
						Toast.makeText(context, R.string.bookshelf_select_books_for_delete, Toast.LENGTH_LONG).show();
						break;

					default:
						break;
				}

				// This is the enclosing popup's dismiss, reached from the inner class, and it
				// closes the menu after any tap.
				dismiss();

			}
		}
	}
}
