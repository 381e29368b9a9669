package com.taldaro.viewer.note;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.taldaro.AppResources;
import com.taldaro.database.NoteEntry;
import com.taldaro.database.NoteStore;
import com.taldaro.viewer.GlobalState;
import com.taldaro.viewer.ViewScale;
import com.taldaro.viewer.util.PageBitmapCache;

import events.FlyinEvents;
import events.PageEvents;

import app.core.BusProvider;
import app.core.NumericValues;

/**
 * A note on one page. Collapsed it is noteWidth by noteHeight; it resizes by width, and its height
 * follows the content's aspect ratio.
 */
public abstract class NoteOverlay extends FrameLayout {

	// Static variables
	public static int noteWidth, noteHeight;

	// Instance variables
	private Context context;
	private long noteId;
	private int type;
	private int pageNumber;
	/**
	 * Holds height / width. It is 0 until setContentSize, and a zero width gives an infinite or
	 * NaN ratio.
	 */
	private float aspectRatio = 0.0f;
	private int contentWidth = 0, contentHeight = 0;
	private int maxY;
	private boolean collapsed = false;

	public NoteOverlay(Context context, long noteId, int type, int pageNumber) {
		super(context);
		this.context = context;
		this.noteId = noteId;
		this.type = type;
		this.pageNumber = pageNumber;
		// Lower edge a resized note must stay above, read once at construction.
		this.maxY = PageBitmapCache.getInstance(context).getViewHeight();

		noteWidth = (int) context.getResources().getDimension(AppResources.DimenIds.note_width);
		noteHeight = (int) context.getResources().getDimension(AppResources.DimenIds.note_height);

		setLayoutParams(new FrameLayout.LayoutParams(noteWidth, noteHeight));
	}

	/**
	 * Converts screen left/top into the stored page coordinates. The x value is first adjusted for
	 * this note's page number.
	 */
	private NoteEntry buildRecord(float left, float top) {
		NoteEntry record = new NoteEntry();
		record.bid = GlobalState.mBookId;
		record.noteId = noteId;
		record.page = pageNumber;
		record.noteType = type;
		record.sizeW = contentWidth;
		record.sizeH = contentHeight;

		left = ViewScale.adjustOffsetFloat(context, pageNumber, left);
		top = ViewScale.fromScreenPx(top);
		record.posX = ViewScale.scaleFloatToPx(left);
		record.posY = ViewScale.toScreenPx(top);
		return record;
	}

	/**
	 * Removes the row only if it is stored. An unsaved note just has its collapsed flag reset.
	 */
	public void deleteNote() {
		if (existsInDatabase()) {
			NoteStore.getInstance(context).removeNote(GlobalState.mBookId, pageNumber, noteId);
		}
		collapsed = false;
	}

	protected void removeFromParent() {
		ViewGroup group = (ViewGroup) getParent();
		if (group != null) {
			group.removeView(this);
		}
	}

	public void createTextNote(String path, float left, float top) {
		NoteEntry record = buildRecord(left, top);
		record.recordPath = path;
		record.recordSynced = false;

		NoteStore.getInstance(context).insertNote(record);
	}

	public void setContentSize(int width, int height) {
		contentWidth = width;
		contentHeight = height;
		aspectRatio = (float) height / (float) width;
	}

	/**
	 * Animates the width from the first argument to the second over 320 ms. The listeners read
	 * collapsed at start and end, so callers set it before calling.
	 */
	public void animateSize(int targetSize, int startSize) {
		ValueAnimator animator = ValueAnimator.ofInt(targetSize, startSize);
		animator.setDuration(320L);
		animator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				if (isCollapsedOf(NoteOverlay.this)) {
					onCollapseStart();
					BusProvider
							.post(new NumericValues.TimestampHolder(readNoteId(NoteOverlay.this)));
				} else {
					onExpandStart();
				}
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (isCollapsedOf(NoteOverlay.this)) {
					onCollapseEnd();
				} else {
					onExpandEnd();
				}
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
		animator.addUpdateListener(this::onAnimationFrame);
		animator.start();
	}

	public void createColoredNote(String path, int color, float left, float top, int length) {
		NoteEntry record = buildRecord(left, top);
		record.noteText = path;
		record.noteColor = color;
		record.answerNoteId = length;

		NoteStore.getInstance(context).insertNote(record);
	}

	public void createTimedNote(String path, long time, float left, float top) {
		NoteEntry record = buildRecord(left, top);
		record.recordPath = path;
		record.recordSynced = false;
		record.answerRecordId = time;
		NoteStore.getInstance(context).insertNote(record);
	}

	public void createNote(String path, boolean synced, float left, float top) {
		NoteEntry record = buildRecord(left, top);
		record.recordPath = path;
		record.recordSynced = synced;
		NoteStore.getInstance(context).insertNote(record);
	}

	public void saveText(String text, int size) {
		NoteStore.getInstance(context).updateNoteTextAsync(GlobalState.mBookId, noteId, text, size);
	}

	protected void showDeleteDialog() {
		new AlertDialog.Builder(context)
				.setCancelable(true)
				.setTitle(AppResources.StringIds.delete_note_title)
				.setMessage(AppResources.StringIds.delete_note_message)
				.setPositiveButton(AppResources.StringIds.delete, (dialogInterface, i) -> onDeleteConfirmed(dialogInterface, i))
				.setNegativeButton(AppResources.StringIds.cancel, (dialogInterface, i) -> onDeleteCancelled(dialogInterface, i))
				.setOnCancelListener(this::onDialogDismissed)
				.show();
	}

	public long getNoteId() {
		return noteId;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public int getType() {
		return type;
	}

	protected void postDismissed() {
		BusProvider.post(new FlyinEvents.NoteDismissedEvent());
	}

	public void expand() {
		// Must be set before animateSize, whose listeners choose the expand or collapse callbacks
		// from it.
		collapsed = false;
		animateSize(contentWidth, noteWidth);
	}

	public void collapse() {
		collapsed = true;
		animateSize(noteWidth, contentWidth);
		BusProvider.post(new PageEvents.NoteCommitEvent());
	}

	public boolean isExpanded() {
		return !collapsed;
	}

	public boolean existsInDatabase() {
		return NoteStore.getInstance(context).hasNote(GlobalState.mBookId, pageNumber, noteId);
	}

	public boolean isCollapsed() {
        return collapsed;
	}

	static boolean isCollapsedOf(NoteOverlay view) {
		return view.collapsed;
	}

	static long readNoteId(NoteOverlay view) {
		return view.noteId;
	}

	private void onDeleteConfirmed(DialogInterface dialogInterface, int i) {
		deleteNote();
		postDismissed();
	}

	private void onDeleteCancelled(DialogInterface dialogInterface, int i) {
		postDismissed();
	}

	private void onDialogDismissed(DialogInterface dialogInterface) {
		postDismissed();
	}

	/**
	 * Height is width times aspectRatio, so width 400 with ratio 0.75 gives 300. The note is moved
	 * left or up to stay within the page width and maxY, and its height never goes below
	 * noteHeight.
	 */
	private void onAnimationFrame(ValueAnimator animator) {
		int targetSize = (int) animator.getAnimatedValue();
		int startSize = (int) (targetSize * aspectRatio);

		if (getX() + targetSize > ViewScale.mPageWidth) {
			setX(ViewScale.mPageWidth - targetSize);
		}
		if (getY() + startSize > maxY) {
			setY(maxY - startSize);
		}
		if (startSize <= noteHeight) {
			startSize = noteHeight;
		}

		setLayoutParams(new FrameLayout.LayoutParams(targetSize, startSize));
	}

	public abstract void onExpandEnd();

	public abstract void onCollapseEnd();

	public abstract void onExpandStart();

	public abstract void onCollapseStart();
}
