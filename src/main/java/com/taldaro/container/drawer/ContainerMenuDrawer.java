/*
 * Implements a navigation drawer that drives the bookshelf screen, edits the user's list of named
 * shelves, and exposes reading and storage settings. Clicks on drawer rows post messages to
 * BusProvider, and subscriber methods receive messages back from the bus while the view is
 * attached, which switch the drawer between bookshelf, action-select and download-select states.
 * The shelf list is held in shelveNames and shown by the inner ShelveAdapter in a
 * DragSortListView. Its DEFAULT, EDIT and CREATE modes decide how each row binds and which taps
 * rename, delete, reorder or file books. onFinishInflate must run first, because it binds every
 * view and creates the adapter and the list footer that later handlers use.
 */
package com.taldaro.container.drawer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import account.AccountManager;

import androidx.annotation.NonNull;

import app.bookshelf.args.BookshelfArgs;
import app.bookshelf.args.IntentArgs;
import app.bookshelf.args.SimpleArgs;

import com.mobeta.android.dslv.DragSortListView;
import com.taldaro.container.auth.login.LoginActivity;
import com.taldaro.container.bookshelf.action.BookshelfActionController;
import com.taldaro.container.data.Book;
import com.taldaro.container.popup.StorageChoicePopup;
import com.taldaro.container.popup.UserGuideDialog;
import com.taldaro.database.BookshelfDao;
import com.taldaro.database.DownloadEntry;
import com.taldaro.eplis.R;
import com.squareup.otto.Subscribe;

import app.core.BusProvider;

import java.util.ArrayList;
import java.util.List;

import display.DisplayUtil;
import input.KeyboardUtil;
import device.StorageInfo;

public class ContainerMenuDrawer extends ShelveScrollView implements View.OnClickListener,
    CompoundButton.OnCheckedChangeListener, StorageChoicePopup.OnStorageSelectedListener {

  /**
   * Row-editing state of the shelf list: DEFAULT opens a shelf on tap, EDIT shows delete and move
   * icons and allows reordering, CREATE shows an inline rename field on the row at editPosition.
   */
  private enum ShelveMode {
    DEFAULT, EDIT, CREATE
  }

  /**
   * Integer codes for bookshelfMode, kept separate from the ShelveMode enum; updateNavigationState
   * turns them into enabled and dimmed rows.
   */
  private static final int MODE_BOOKSHELF = 1;
  private static final int MODE_ACTION_SELECT = 2;
  private static final int MODE_DOWNLOAD_SELECT = 3;
  /**
   * Views for Bookshelf section
   */
  private View readingClubView;
  private View buyView;
  private View freeView;
  private View downloadView;
  /**
   * Views for Shelve section
   */
  private TextView addTitle;
  private TextView headerEditButton;
  private ShelveAdapter shelveAdapter;
  private DragSortListView shelveDragList;
  private EditText addInput;
  private EditText renameInput;
  /**
   * Index into shelveNames of the row being renamed; -1 until onEditIconClick sets it, and
   * renameShelve reads that slot.
   */
  private int editPosition = -1;

  private List<String> shelveNames;
  /**
   * Books received from onMoveBooks, filed into whichever shelf is tapped next while not in
   * MODE_BOOKSHELF.
   */
  private List<Book> movedBooks;
  /**
   * Views for Settings section
   */
  private View guideView;
  private View pageCurlView;
  private CheckBox pageCurlCheck;
  private View syncView;
  private TextView syncProgressText;
  private TextView storageLabel;
  private TextView lastUpdateText;

  private int bookshelfMode = MODE_BOOKSHELF;
  private ShelveMode mode = ShelveMode.DEFAULT;
  private final Context context;
  private final LayoutInflater inflater;

  public ContainerMenuDrawer(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    inflater = LayoutInflater.from(context);
  }

  /**
   * Handles only GO and DONE; returning false for other actions lets the field keep its default
   * key handling.
   */
  private boolean onNameEditorAction(TextView view, int actionId, KeyEvent event) {
    if (actionId != EditorInfo.IME_ACTION_GO && actionId != EditorInfo.IME_ACTION_DONE) {
      return false;
    }
    headerEditButton.setText(R.string.shelve_header_edit);
    commitNewShelve();
    return true;
  }

  private void commitNewShelve() {
    // The name is read before hideAddInput, because that call clears the field's text.
    final String name = addInput.getText().toString();
    hideAddInput();
    // An empty name just closes the input; a duplicate shows a toast and adds nothing.
    if (!TextUtils.isEmpty(name)) {
      if (containsInShelve(name)) {
        Toast.makeText(context, context.getString(R.string.shelve_already_exist, name),
            Toast.LENGTH_LONG).show();
      } else {
        addToShelve(name);
        refreshShelves();
      }
    }
    KeyboardUtil.hideKeyboard(context, addInput);
  }

  /**
   * Stores the row's EditText so the header Done button can later read and commit it; the cursor
   * goes to the end, so for "Novels" the selection is 6.
   */
  private void startRename(final EditText input, String text) {
    renameInput = input;
    input.requestFocus();
    renameInput.setCursorVisible(true);
    renameInput.setSelection(text.length());
    KeyboardUtil.showKeyboard(context, renameInput);
  }

  /**
   * Precondition: editPosition is a valid index. The list is updated in memory, handed to
   * setShelveList, and the stored shelf is then renamed from the old name to the new one.
   */
  private void renameShelve(final TextView view) {
    final String newName = view.getText().toString();
    final String oldName = shelveNames.get(editPosition);
    shelveNames.set(editPosition, newName);
    headerEditButton.setText(R.string.shelve_header_edit);
    setShelveList(shelveNames);
    KeyboardUtil.hideKeyboard(context, view);
    BookshelfDao.getInstance(context).renameShelf(oldName, newName);
  }

  private void hideAddInput() {
    // Does nothing when the input is already hidden, so the drawer-open handler can call it every
    // time.
    if (addInput.getVisibility() == VISIBLE) {
      addInput.setText("");
      // Dropping the editor listener stops a hidden field from committing a shelf.
      addInput.setOnEditorActionListener(null);
      addInput.setVisibility(GONE);
      addTitle.setVisibility(VISIBLE);
      KeyboardUtil.hideKeyboard(context, addInput);
    }
  }

  private void resetMode() {
    mode = ShelveMode.DEFAULT;
    headerEditButton.setText(R.string.shelve_header_edit);
    refreshShelves();
  }

  /**
   * Reloads shelveNames from getShelveList, resizes the list to fit, and rebinds rows; the adapter
   * reads the field directly, so reassigning it is enough.
   */
  private void refreshShelves() {
    shelveNames = getShelveList();
    setShelveListHeight(shelveNames.size());
    shelveAdapter.notifyDataSetChanged();
  }

  private void setupDragList() {
    shelveDragList.setDragEnabled(true);
    // Drag auto-scroll begins in the outer third of the list, and the dragged row floats at 60%
    // opacity.
    shelveDragList.setDragScrollStart(0.33f);
    shelveDragList.setMaxScrollSpeed(1.5f);
    shelveDragList.setFloatAlpha(0.6f);
    shelveDragList.setDragSortListener(new DragSortListView.DragSortListener() {
      @Override public void drag(int index, int sum) {
      }

      @Override public void drop(int source, int destination) {
        // Reordering only takes effect in EDIT mode; in any other mode a drop leaves shelveNames
        // and the stored order unchanged.
        if (ShelveMode.EDIT == mode) {
          String shelve = shelveNames.remove(source);
          shelveNames.add(destination, shelve);
          shelveAdapter.notifyDataSetChanged();
          setShelveList(shelveNames);
        }
      }

      @Override public void remove(int which) {
      }
    });
    // The footer goes in before setAdapter, since older ListView versions reject footers added
    // afterwards.
    shelveDragList.addFooterView(getFooterView());
    shelveDragList.setAdapter(shelveAdapter);
    shelveDragList.setDividerHeight(0);
  }

  @SuppressLint("InflateParams")
  private View getFooterView() {
    // Inflating the footer also assigns addInput and addTitle, so those fields exist only after
    // setupDragList has run.
    View footer = inflater.inflate(R.layout.shelve_list_footer, null, false);
    addInput = (EditText) footer.findViewById(R.id.shelve_add_input);
    addTitle = (TextView) footer.findViewById(R.id.shelve_add_title);
    addTitle.setOnClickListener(this);
    return footer;
  }

  @Override
  public void onStorageSelected(boolean enabled) {
    // updateStorageLabel runs after the store and may switch external storage back off if the card
    // is not available.
    setExternalStorage(enabled);
    updateStorageLabel();
  }

  private void updateStorageLabel() {
    // Reads the "use_external_storage" preference, false when unset; the SD-card label appears
    // only when it is set and external storage is available, otherwise the setting is forced off.
    boolean enabled =
        PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("use_external_storage", false);
    if (enabled && StorageInfo.isExternalStorageAvailable(getContext())) {
      storageLabel.setText(getResources().getString(R.string.nav_setting_storage_sd_card));
    } else {
      storageLabel.setText(getResources().getString(R.string.nav_setting_storage));
      setExternalStorage(false);
    }
  }


  private void updateLastUpdateText() {
    String last = getLastUpdate();
    // An empty last-update value hides the line with INVISIBLE, which keeps its space in the
    // layout.
    if (!TextUtils.isEmpty(last)) {
      lastUpdateText.setText(getContext().getString(R.string.nav_setting_sync_last_update, last));
      lastUpdateText.setVisibility(VISIBLE);
    } else {
      lastUpdateText.setVisibility(INVISIBLE);
    }
  }

  /**
   * Height is item height times (count + 2) plus the title margin; the cast truncates the
   * dimension before multiplying. With a 48 px item, a 16 px margin and 3 shelves it comes to 48 ×
   * 5 + 16 = 256 px.
   */
  private void setShelveListHeight(int count) {
    final View list = findViewById(R.id.nav_shelve_include_list);
    int width = (int) context.getResources().getDimension(R.dimen.navigation_drawer_width);
    int height = (int) context.getResources().getDimension(R.dimen.navigation_drawer_item_height) * (count + 2);
    int offset = (int) context.getResources().getDimension(R.dimen.navigation_drawer_title_margin_top);
    height += offset;
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
    list.setLayoutParams(params);
  }

  /**
   * MODE_BOOKSHELF enables every row; MODE_ACTION_SELECT enables only the add-shelf title and the
   * edit button, so books can be filed; MODE_DOWNLOAD_SELECT disables all of these. Disabled rows
   * are dimmed to half opacity.
   */
  private void updateNavigationState(int mode) {
    boolean bookshelfEnabled = mode == MODE_BOOKSHELF;
    boolean shelveEnabled = mode == MODE_BOOKSHELF || mode == MODE_ACTION_SELECT;
    readingClubView.setEnabled(bookshelfEnabled);
    readingClubView.setAlpha(bookshelfEnabled ? 1.0f : 0.5f);
    buyView.setEnabled(bookshelfEnabled);
    buyView.setAlpha(bookshelfEnabled ? 1.0f : 0.5f);
    freeView.setEnabled(bookshelfEnabled);
    freeView.setAlpha(bookshelfEnabled ? 1.0f : 0.5f);
    downloadView.setEnabled(bookshelfEnabled);
    downloadView.setAlpha(bookshelfEnabled ? 1.0f : 0.5f);
    guideView.setEnabled(bookshelfEnabled);
    guideView.setAlpha(bookshelfEnabled ? 1.0f : 0.5f);
    pageCurlView.setEnabled(bookshelfEnabled);
    pageCurlView.setAlpha(bookshelfEnabled ? 1.0f : 0.5f);
    syncView.setEnabled(bookshelfEnabled);
    syncView.setAlpha(bookshelfEnabled ? 1.0f : 0.5f);
    storageLabel.setEnabled(bookshelfEnabled);
    storageLabel.setAlpha(bookshelfEnabled ? 1.0f : 0.5f);
    addTitle.setEnabled(shelveEnabled);
    addTitle.setAlpha(shelveEnabled ? 1.0f : 0.5f);
    headerEditButton.setEnabled(shelveEnabled);
    headerEditButton.setAlpha(shelveEnabled ? 1.0f : 0.5f);
  }

  private void bindViews() {
    readingClubView = findViewById(R.id.nav_bookshelf_reading_club);
    buyView = findViewById(R.id.nav_bookshelf_buy);
    freeView = findViewById(R.id.nav_bookshelf_free);
    downloadView = findViewById(R.id.nav_bookshelf_download);
    headerEditButton = (TextView) findViewById(R.id.nav_shelve_list_edit);
    guideView = findViewById(R.id.nav_setting_guide);
    pageCurlView = findViewById(R.id.nav_setting_page_curl);
    pageCurlCheck = (CheckBox) findViewById(R.id.nav_setting_pagecurl_check);
    syncView = findViewById(R.id.nav_setting_sync);
    syncProgressText = (TextView) findViewById(R.id.nav_setting_sync_progress);
    storageLabel = (TextView) findViewById(R.id.nav_setting_storage);
    lastUpdateText = (TextView) findViewById(R.id.nav_setting_sync_last_update);

    readingClubView.setOnClickListener(this);
    buyView.setOnClickListener(this);
    freeView.setOnClickListener(this);
    downloadView.setOnClickListener(this);
    headerEditButton.setOnClickListener(this);
    guideView.setOnClickListener(this);
    pageCurlView.setOnClickListener(this);
    pageCurlCheck.setOnCheckedChangeListener(this);
    // The checkbox is set after its listener is attached, so this initial value also passes
    // through onCheckedChanged and setPageCurlEnable.
    pageCurlCheck.setChecked(isPageCurlEnabled());
    syncView.setOnClickListener(this);
    storageLabel.setOnClickListener(this);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Registration is paired with unregister in onDetachedFromWindow, so the @Subscribe methods
    // only receive messages while the drawer is attached.
    BusProvider.register(this);
  }

  @Subscribe
  public void onChangeMode(BookshelfArgs.ActionParams message) {
    final BookshelfActionController.BookshelfMode actionMode = message.action;
    if (actionMode == BookshelfActionController.BookshelfMode.BOOKSHELF) {
      bookshelfMode = MODE_BOOKSHELF;
    } else if (actionMode == BookshelfActionController.BookshelfMode.ACTION_SELECT) {
      bookshelfMode = MODE_ACTION_SELECT;
    } else if (actionMode == BookshelfActionController.BookshelfMode.DOWNLOAD_SELECT) {
      bookshelfMode = MODE_DOWNLOAD_SELECT;
    }
    updateNavigationState(bookshelfMode);
  }

  @Override
  public void onCheckedChanged(CompoundButton view, boolean checked) {
    final int id = view.getId();
    if (id == R.id.nav_setting_pagecurl_check) {
      setPageCurlEnable(checked);
    } else if (id == R.id.nav_setting_storage) {
      setExternalStorage(checked);
    }
  }

  @Override
  public void onClick(View view) {
    final int id = view.getId();
    if (id == R.id.nav_bookshelf_reading_club) {
      BusProvider.post(new BookshelfArgs.ResumeSignal());
    } else if (id == R.id.nav_bookshelf_buy) {
      // A null member number means no login: a toast is shown and LoginActivity opens instead of
      // posting the order request.
      if (AccountManager.getMemberNumber(context) == null) {
        Toast.makeText(context, context.getString(R.string.guide_login_message), Toast.LENGTH_LONG).show();
        context.startActivity(new Intent(context, LoginActivity.class));
      } else {
        final String order = context.getString(R.string.nav_bookshelf_buy);
        BusProvider.post(new BookshelfArgs.StringTriple("order", order, ""));
      }
    } else if (id == R.id.nav_bookshelf_free) {
      final String sample = context.getString(R.string.nav_bookshelf_free);
      BusProvider.post(new BookshelfArgs.StringTriple("sample", sample, ""));
    } else if (id == R.id.nav_bookshelf_download) {
      final String download = context.getString(R.string.nav_bookshelf_download);
      BusProvider.post(new BookshelfArgs.StringTriple("download", download, ""));
    } else if (id == R.id.shelve_add_title) {
      // Swaps the footer title for the text field and labels the header Done, so the header can
      // also commit the new name.
      addTitle.setVisibility(View.GONE);
      addInput.setVisibility(View.VISIBLE);
      addInput.setOnEditorActionListener((view1, actionId, event) -> onNameEditorAction(view1, actionId, event));
      addInput.requestFocus();
      headerEditButton.setText(R.string.shelve_header_done);
      KeyboardUtil.showKeyboard(context, addInput);
    } else if (id == R.id.nav_shelve_list_edit) {
      // In CREATE mode the header commits the inline rename first; a duplicate name shows a toast
      // and returns, leaving the rename open.
      if (ShelveMode.CREATE == mode) {
        final String text = renameInput.getText().toString();
        if (containsInShelve(text)) {
          Toast.makeText(context, context.getString(R.string.shelve_already_exist, text),
              Toast.LENGTH_LONG).show();
          return;
        } else {
          renameShelve(renameInput);
        }
      }
      // A pending new shelf is committed and the mode is set to EDIT, so the toggle below always
      // lands on DEFAULT. Trace: DEFAULT goes to EDIT, EDIT goes to DEFAULT, CREATE after a rename
      // goes to DEFAULT.
      if (addInput.getVisibility() == VISIBLE) {
        commitNewShelve();
        mode = ShelveMode.EDIT;
      }
      mode = mode == ShelveMode.DEFAULT ? ShelveMode.EDIT : ShelveMode.DEFAULT;
      headerEditButton.setText(mode == ShelveMode.DEFAULT ? R.string.shelve_header_edit
          : R.string.shelve_header_done);
      refreshShelves();
    } else if (id == R.id.nav_setting_page_curl) {
      pageCurlCheck.toggle();
    } else if (id == R.id.nav_setting_guide) {
      new UserGuideDialog(getContext()).show();
    } else if (id == R.id.nav_setting_sync) {
      BusProvider.post(new BookshelfArgs.BoolValue(true));
    } else if (id == R.id.nav_setting_storage) {
      // The storage popup opens only when external storage is available, offset 120 dp right and
      // 30 px up from the label.
      if (StorageInfo.isExternalStorageAvailable(getContext())) {
        StorageChoicePopup popup = new StorageChoicePopup(getContext(), this);
        popup.showAsDropDown(storageLabel, DisplayUtil.dpToPx(getContext(), 120), -30);
      }
    } else if (id == R.id.nav_setting_search) {
      // Reached only on tablets, where onFinishInflate shows the search row and sets its listener.
      BusProvider.post(new BookshelfArgs.CloseSignal());
      BusProvider.post(new SimpleArgs.DeleteSignal());
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    BusProvider.unregister(this);
  }

  @Subscribe
  public void onDrawerClosed(BookshelfArgs.OpenSignal message) {
    hideAddInput();
    resetMode();
  }

  @Override
  public void onFinishInflate() {
    super.onFinishInflate();
    // Views are bound before anything else because the later steps and every handler use these
    // fields.
    bindViews();

    // shelveNames is loaded before the adapter exists; the adapter's getCount reads it on first
    // layout.
    shelveNames = getShelveList();
    shelveAdapter = new ShelveAdapter(context);
    shelveDragList = (DragSortListView) findViewById(R.id.nav_shelve_drag_list);
    setShelveListHeight(shelveNames.size());
    setupDragList();

    if (DisplayUtil.isTablet(getContext())) {
      findViewById(R.id.nav_setting_search).setVisibility(View.VISIBLE);
      findViewById(R.id.nav_setting_search).setOnClickListener(this);
    }

    updateStorageLabel();
    updateLastUpdateText();
  }

  @Subscribe
  public void onFinishMode(BookshelfArgs.StopSignal message) {
    // Restores full navigation after a selection mode ends.
    bookshelfMode = MODE_BOOKSHELF;
    updateNavigationState(bookshelfMode);
  }

  @Subscribe
  public void onMoveBooks(BookshelfArgs.BookList message) {
    // Only the mode code and book list are stored here; row enabling changes on the next
    // onChangeMode or onFinishMode.
    bookshelfMode = MODE_ACTION_SELECT;
    movedBooks = message.books;
    BusProvider.post(new BookshelfArgs.ReadSignal());
  }

  @Subscribe
  public void onPermissionAllowed(BookshelfArgs.IndexValue message) {
    // Only a message whose index equals 4000 turns external storage on and refreshes the label.
    if (message.index == 4000) {
      setExternalStorage(true);
      updateStorageLabel();
    }
  }

  @Subscribe
  public void onRequestDownload(IntentArgs.IntentHolder message) {
    // Adds a shelf named "BACKDOOR" the first time a download request arrives, and only if no
    // shelf of that name exists yet.
    if (!containsInShelve("BACKDOOR")) {
      addToShelve("BACKDOOR");
      refreshShelves();
    }
  }

  @Subscribe
  public void onSyncBookInfo(BookshelfArgs.ReloadSignal message) {
    // The stored last-update value is refreshed first so the label shows the new time.
    updateLastUpdate();
    updateLastUpdateText();
  }

  @Subscribe
  public void onSyncFinish(BookshelfArgs.SyncSignal message) {
    // Puts the sync row's label back once syncing ends; onSyncStart swaps in the in-progress text.
    syncProgressText.setText(R.string.nav_setting_sync);
  }

  @Subscribe
  public void onSyncStart(BookshelfArgs.RefreshSignal message) {
    syncProgressText.setText(R.string.nav_setting_sync_progress);
  }

  /**
   * The adapter reads shelveNames directly in place of ArrayAdapter's internal list, so outer code
   * changes the data by reassigning the field and calling notifyDataSetChanged.
   */
  public class ShelveAdapter extends ArrayAdapter<String> {
    public ShelveAdapter(Context context) {
      super(context, R.layout.shelve_list_item);
    }

    @Override
    public String getItem(int position) {
      // A null list yields no item, matching getCount's zero.
      return shelveNames != null ? shelveNames.get(position) : null;
    }

    @Override
    public int getCount() {
      return shelveNames != null ? shelveNames.size() : 0;
    }

    @Override
    public long getItemId(int position) {
      // Positions serve as ids, so an id follows the row, not the shelf, after a reorder.
      return position;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
      final String name = getItem(position);
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.shelve_list_item, parent, false);
        // The holder is cached in the tag so recycled rows skip the child lookups.
        convertView.setTag(new ShelveViewHolder(convertView));
      }
      final ShelveViewHolder holder = (ShelveViewHolder) convertView.getTag();
      holder.nameText.setText(name);
      // Recycled rows may carry listeners from another mode, so all of them are cleared before the
      // switch sets the ones this mode needs.
      holder.nameText.setOnClickListener(null);
      holder.deleteIcon.setOnClickListener(null);
      holder.deleteIcon.setVisibility(isEditMode() ? VISIBLE : GONE);
      holder.moveIcon.setVisibility(isEditMode() ? VISIBLE : GONE);
      holder.editInput.setOnEditorActionListener(null);
      switch (mode) {
        case DEFAULT:
          holder.nameText.setVisibility(VISIBLE);
          holder.nameText.setOnClickListener(view -> onNameClick(view));
          holder.editInput.setVisibility(GONE);
          holder.editInput.clearFocus();
          break;
        case EDIT:
          // The delete icon's tag carries the shelf name that onDeleteClick reads back.
          holder.deleteIcon.setTag(name);
          holder.deleteIcon.setOnClickListener(view -> onDeleteClick(view));
          holder.nameText.setOnClickListener(view -> onEditIconClick(position, view));
          break;
        case CREATE:
          // Only the row at editPosition swaps its label for the edit field and takes focus and
          // the keyboard through startRename.
          holder.nameText.setVisibility(isEditPosition(position) ? GONE : VISIBLE);
          holder.editInput.setVisibility(isEditPosition(position) ? VISIBLE : GONE);
          holder.editInput.setText(name);
          holder.editInput.setOnEditorActionListener((view, actionId, event) -> onCreateEditorAction(view, actionId,
              event));
          if (name != null && isEditPosition(position)) {
            startRename(holder.editInput, name);
          }
          break;
      }
      return holder.rootView;
    }

    private void onDeleteClick(View view) {
      // Ignores views without a String tag, so only icons bound in EDIT mode can delete.
      if (view == null || !(view.getTag() instanceof String)) {
        return;
      }

      final String shelve = (String) view.getTag();
      final ArrayList<DownloadEntry> books =
          BookshelfDao.getInstance(context).getShelfDownloads(shelve);
      // A shelf that still has downloads is kept and a centered toast is shown; a null or empty
      // result lets the removal go ahead.
      if (books != null && books.size() != 0) {
        Toast toast = Toast.makeText(context, R.string.shelve_contain_books, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        return;
      }

      removeFromShelve(shelve);
      refreshShelves();
    }

    private void addBooksToShelf(String text) {
      // With no moved books the method returns at once, leaving the mode and the shelves
      // unchanged.
      if (movedBooks != null && movedBooks.size() > 0) {
        // Begun only when there are books to file, so no transaction is left open.
        BookshelfDao.getInstance(context).beginTransaction();
        for (Book book : movedBooks) {
          BookshelfDao.getInstance(context).addToShelf(text, book.bid);
        }
      } else {
        return;
      }
      // Passing true ends the transaction so the inserts are kept.
      BookshelfDao.getInstance(context).endTransaction(true);

      mode = ShelveMode.DEFAULT;
      refreshShelves();
      // After filing, the chosen shelf is opened and a PauseSignal is posted.
      BusProvider.post(new BookshelfArgs.StringTriple("my_shelf", text, ""));
      BusProvider.post(new BookshelfArgs.PauseSignal());
    }

    private boolean isEditMode() {
      return mode == ShelveMode.EDIT;
    }

    private boolean isEditPosition(int position) {
      return position == editPosition;
    }

    private void onNameClick(View view) {
      if (!(view instanceof TextView)) {
        return;
      }
      String text = ((TextView) view).getText().toString();
      // In MODE_BOOKSHELF a tap opens the shelf; in the select modes it files movedBooks into it.
      if (MODE_BOOKSHELF == bookshelfMode) {
        BusProvider.post(new BookshelfArgs.StringTriple("my_shelf", text, ""));
      } else {
        addBooksToShelf(text);
      }
      // A tap on a shelf also commits a pending new-shelf name.
      if (addInput.getVisibility() == VISIBLE) {
        headerEditButton.setText(R.string.shelve_header_edit);
        commitNewShelve();
      }
    }

    /**
     * Entering CREATE and refreshing makes getView rebind the tapped row with its edit field
     * focused.
     */
    private void onEditIconClick(int position, View view) {
      mode = ShelveMode.CREATE;
      editPosition = position;
      refreshShelves();
    }

    private boolean onCreateEditorAction(TextView view, int actionId, KeyEvent event) {
      // GO or DONE with text is consumed even when the name is a duplicate, so the field stays
      // open for correction; empty text returns false.
      if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE) {
        if (!TextUtils.isEmpty(view.getText().toString())) {
          final String text = view.getText().toString();
          if (containsInShelve(text)) {
            Toast.makeText(context, context.getString(R.string.shelve_already_exist, text),
                Toast.LENGTH_LONG).show();
          } else {
            // The mode goes back to DEFAULT before renameShelve rebinds the list, so rows bind as
            // plain labels.
            mode = ShelveMode.DEFAULT;
            renameShelve(view);
            refreshShelves();
          }
          return true;
        }
      }
      return false;
    }

    /**
     * Caches the four child views of a shelf row so binding skips repeated findViewById calls.
     */
    private class ShelveViewHolder {
      public View rootView;
      public View deleteIcon;
      public View moveIcon;
      public TextView nameText;
      public EditText editInput;

      public ShelveViewHolder(View rootView) {
        this.rootView = rootView;
        this.moveIcon = rootView.findViewById(R.id.shelve_move_icon);
        this.deleteIcon = rootView.findViewById(R.id.shelve_delete_icon);
        this.nameText = (TextView) rootView.findViewById(R.id.shelve_name);
        this.editInput = (EditText) rootView.findViewById(R.id.shelve_edit);
      }
    }
  }
}
