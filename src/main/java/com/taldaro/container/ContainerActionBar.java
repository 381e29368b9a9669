/*
 * Custom top bar holding a drawer toggle, a settings or profile button, an optional store button
 * and a search field. The host must call setActivity and setDrawerLayout after inflation.
 * onFinishInflate wires the views, and attach and detach register the view on the event bus,
 * through which other screens open or close the drawer and start or stop search. Search text is
 * posted as a NameHolder on the search or Enter key; typing device_id instead shows the device id
 * with a copy option. Settings opens the engagement page when logged in, otherwise the login
 * screen.
 */
package com.taldaro.container;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import androidx.annotation.NonNull;

import app.facade.BookRepository;
import app.core.BusProvider;

import com.taldaro.container.auth.login.LoginActivity;
import com.taldaro.container.engagement.EngagementActivity;
import com.taldaro.container.rest.dto.AuthDTO;
import com.taldaro.container.rest.request.RequestHelper;
import com.taldaro.container.util.AppConfig;
import com.taldaro.database.DownloadEntry;
import com.taldaro.eplis.R;
import com.taldaro.util.IntentUtils;
import com.taldaro.util.ResourceUtils;
import com.taldaro.util.render.ViewAnimations;
import com.taldaro.wrapper.Baskia;
import com.squareup.otto.Subscribe;

import account.AccountManager;
import account.LoginChecker;

import java.util.ArrayList;
import java.util.List;

import display.DisplayUtil;
import input.KeyboardUtil;
import network.NetworkInfo;

import app.bookshelf.args.BookshelfArgs;
import app.bookshelf.args.SimpleArgs;

@SuppressLint("RtlHardcoded")
public class ContainerActionBar extends RelativeLayout implements View.OnClickListener {
	/**
	 * True between startSearch and stopSearch; onSearchStop checks it, so a ShareSignal does
	 * nothing while search is inactive.
	 */
	private boolean               searchActive = false;
	/**
	 * Updated by searchWatcher; stopSearch clears the field before detaching the watcher, so this
	 * returns to empty.
	 */
	private String                searchText = "";

	/**
	 * Pixels the drawer button shifts when the drawer opens or closes: 6 dp, converted in
	 * onFinishInflate.
	 */
	private int                   slideDistance;
	/**
	 * Set by setActivity; it must be set before setClipBoardText, openEngagement or
	 * getDownloadBooks run, since they call it directly.
	 */
	private Activity              activity;
	private View                  searchWrapper;
	private EditText              searchEditText;
	private DrawerLayout          drawerLayout;
	private TextWatcher           searchWatcher;
	private ImageButton           settingButton;
	private ImageButton           drawerOpenerButton;

	private static final String   PRODUCT_CODE = "eplis2017";
	/**
	 * Search text that triggers the device id dialog instead of a search.
	 */
	private static final String   DEVICE_ID_KEY = "device_id";

	/**
	 * Always false, so the store button hidden in onFinishInflate stays hidden.
	 */
	private boolean isStoreVisible() {
		return false;
	}

	public ContainerActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Collects the bid of each stored book; an empty store yields an empty array.
	 */
	private String[] getDownloadBooks() {
		List<DownloadEntry> downloadEntries = BookRepository.getAllBooks(activity);
		List<String> books = new ArrayList<String>();
		if (downloadEntries.size() != 0) {
			for (DownloadEntry downloadEntry: downloadEntries) {
				books.add(downloadEntry.bid);
			}
		}

		return books.toArray(new String[downloadEntries.size()]);
	}

	private void closeDrawerIfOpen() {
		// Only the left drawer is handled, here and in openDrawer and toggleDrawer.
		if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.LEFT)) {
			drawerLayout.closeDrawer(Gravity.LEFT);
		}
	}

	private boolean onSearchEditorAction(TextView v, int actionId, KeyEvent event) {
		// Search and Done both post the current text; returning true marks every editor action as
		// handled, so the IME default is skipped.
		if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (actionId == EditorInfo.IME_ACTION_DONE)) {
			BusProvider.post(new SimpleArgs.NameHolder(searchText));
		}

		return true;
	}

	private boolean onSearchKey(View v, int keyCode, KeyEvent event) {
		// Only the key-down of Enter posts, so one press sends one search; other keys return false
		// and reach the field.
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
			BusProvider.post(new SimpleArgs.NameHolder(searchText));
			return true;
		}

		return false;
	}

	private void onConfirmOpenDevice(DialogInterface dialog, int which) {
		openEngagement(AppConfig.APP_DEVICE_URL);
	}

	private static void onCancelOpenDevice(DialogInterface dialog, int which) {}

	private void setDrawerLocked(boolean lock) {
		if (drawerLayout != null) {
			if (lock) {
				// Locked closed during search, so swiping can't open the drawer.
				drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			} else {
				drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			}
		}
	}

	private void openDrawer() {
		if (drawerLayout != null && !drawerLayout.isDrawerOpen(Gravity.LEFT)) {
			drawerLayout.openDrawer(Gravity.LEFT);
		}
	}

	private void setClipBoardText(String text) {
		ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		// The label is the clip description, not the copied text.
		ClipData data = ClipData.newPlainText("device id", text);
		clipboardManager.setPrimaryClip(data);
		Toast.makeText(getContext(), R.string.device_id_copy_done, Toast.LENGTH_LONG).show();
	}

	private void openLogin() {
		Context context = getContext();
		context.startActivity(new Intent(context, LoginActivity.class));
	}

	private void openEngagement(String url) {
		// Without a connection only an error toast appears; with one, the page opens for a result
		// with request code 50000.
		if (NetworkInfo.isConnected(getContext())) {
			Intent intent = new Intent(getContext(), EngagementActivity.class);
			intent.putExtra("url", url);
			activity.startActivityForResult(intent, 50000);
		} else {
			Toast.makeText(getContext(), R.string.network_connection_error, Toast.LENGTH_LONG).show();
		}
	}

	private void toggleDrawer() {
		if (drawerLayout != null) {
			if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
				drawerLayout.closeDrawer(Gravity.LEFT);
			} else {
				drawerLayout.openDrawer(Gravity.LEFT);
			}
		}
	}

	public boolean isSearchActive() {
		return searchActive;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registering on attach and unregistering on detach keeps the @Subscribe methods active
		// only while the view is attached to a window.
		BusProvider.register(this);
	}

	@Subscribe
	public void onChangeBookshelf(BookshelfArgs.StringTriple triple) {
		closeDrawerIfOpen();
	}

	@Override
	public void onClick(View v) {
		// Clicks from every button share this listener and are dispatched by view id.
		switch (v.getId()) {
			case R.id.menu_search: {
				startSearch();
				break;
			}

			case R.id.menu_search_exit: {
				stopSearch();
				break;
			}

			case R.id.menu_store: {
				Context context = getContext();
				IntentUtils.openWebPage(context, AppConfig.BASE_URL);
				break;
			}

			case R.id.menu_setting: {
				// Logged-in users get the engagement page with an empty url; everyone else is sent
				// to login.
				if (LoginChecker.isLoggedIn(getContext())) {
					openEngagement("");
				} else {
					openLogin();
				}

				break;
			}

			case R.id.menu_drawer_opener: {
				toggleDrawer();
				break;
			}
		}
	}

	@Subscribe
	public void onCloseDrawer(BookshelfArgs.CloseSignal closeSignal) {
		closeDrawerIfOpen();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		BusProvider.unregister(this);
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();

		// onFinishInflate must complete before startSearch or stopSearch run, since they use
		// searchWrapper and searchEditText found here.
		slideDistance = DisplayUtil.dpToPx(getContext(), 6);
		drawerOpenerButton = (ImageButton) findViewById(R.id.menu_drawer_opener);
		drawerOpenerButton.setOnClickListener(this);
		searchWrapper = findViewById(R.id.search_wrapper);

		searchEditText = (EditText) findViewById(R.id.search_widget);
		searchEditText.setOnEditorActionListener((v, actionId, event) -> onSearchEditorAction(v, actionId, event));
		searchEditText.setOnKeyListener((v, keyCode, event) -> onSearchKey(v, keyCode, event));
		// Created once but added only in startSearch and removed in stopSearch, so typing outside
		// search isn't tracked.
		searchWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				searchText = charSequence.toString();

				// typing the device id key shows this device's id instead of searching
				if (searchText.equals(DEVICE_ID_KEY)) {
					String deviceId = RequestHelper.getDeviceId(getContext());
					// Fires when the whole text equals the key, e.g. the moment the ninth
					// character of device_id is typed; an empty id shows an error toast instead of
					// the dialog.
					if (TextUtils.isEmpty(deviceId)) {
						Toast.makeText(getContext(), R.string.device_id_error, Toast.LENGTH_LONG).show();
					} else {
						new AlertDialog.Builder(getContext())
								.setTitle(R.string.device_id_title)
								.setMessage(deviceId)
								.setPositiveButton(R.string.device_id_copy, (dialog, which) -> copyDeviceId(deviceId, dialog, which))
								.setNegativeButton(android.R.string.cancel, (dialog, which) -> onCancelDialog(dialog, which))
								.create()
								.show();
					}

					// Ends search either way, which clears the field and hides the keyboard.
					stopSearch();
				}
			}

			private void copyDeviceId(String deviceId, DialogInterface dialog, int which) {
				setClipBoardText(deviceId);
			}

			private void onCancelDialog(DialogInterface dialog, int which) {}

			@Override
			public void afterTextChanged(Editable editable) {}
		};

		settingButton = (ImageButton) findViewById(R.id.menu_setting);
		settingButton.setOnClickListener(this);

		// Logged-in users see the stored profile image, with the profile drawable as placeholder;
		// others see the lock icon.
		if (LoginChecker.isLoggedIn(getContext())) {
			String profile = AccountManager.getStoredValue(getContext(), "profile");
			Baskia.loadUrlWithPlaceholder(getContext(), settingButton, profile, R.drawable.ac_menu_profile);
		} else {
			settingButton.setImageDrawable(ResourceUtils.getDrawableById(getContext(), R.drawable.ac_menu_lock));
		}

		// Hidden first and shown again only if isStoreVisible, which returns false.
		findViewById(R.id.menu_store).setVisibility(View.GONE);

		findViewById(R.id.menu_search).setOnClickListener(this);
		findViewById(R.id.menu_search_exit).setOnClickListener(this);

		if (isStoreVisible()) {
			findViewById(R.id.menu_store).setVisibility(View.VISIBLE);
		}

		// On phones the search button is hidden; search can still start through the bus event
		// handled by onSearchStart.
		if (!DisplayUtil.isTablet(getContext())) {
			findViewById(R.id.menu_search).setVisibility(View.GONE);
		}
	}

	@Subscribe
	public void onOpenDevice(ExceedLimitEvent event) {
		// Confirming opens the engagement page at AppConfig.APP_DEVICE_URL; cancelling does
		// nothing.
		new AlertDialog.Builder(getContext())
				.setTitle("")
				.setMessage(R.string.exceed_available_count)
				.setPositiveButton(R.string.yes, (dialog, which) -> onConfirmOpenDevice(dialog, which))
				.setNegativeButton(R.string.cancel, (dialog, which) -> onCancelOpenDevice(dialog, which))
				.create()
				.show();
	}

	@Subscribe
	public void onOpenDrawer(BookshelfArgs.ReadSignal readSignal) {
		openDrawer();
	}

	@Subscribe
	public void onSearchStart(SimpleArgs.DeleteSignal deleteSignal) {
		startSearch();
	}

	@Subscribe
	public void onSearchStop(SimpleArgs.ShareSignal shareSignal) {
		if (searchActive) {
			stopSearch();
		}
	}

	@Subscribe
	public void onUserProfile(AuthDTO.UserProfile userProfile) {
		// A non-empty image URL is saved under profile, the key onFinishInflate reads on the next
		// inflation, and is loaded into the settings button.
		if (!TextUtils.isEmpty(userProfile.image)) {
			AccountManager.putStoredValue(getContext(), "profile", userProfile.image);
			Baskia.loadUrlWithPlaceholder(getContext(), settingButton, userProfile.image, R.drawable.ac_menu_profile);
		} else {
			// Without an image, the icon depends only on login state.
			settingButton.setImageDrawable(LoginChecker.isLoggedIn(getContext())
					? getContext().getResources().getDrawable(R.drawable.ac_menu_profile)
					: getContext().getResources().getDrawable(R.drawable.ac_menu_lock));
		}
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setDrawerLayout(DrawerLayout drawerLayout) {
		this.drawerLayout = drawerLayout;
		// Replaces any earlier listener; the opener slides right by slideDistance, with duration
		// argument 240, when the drawer opens and slides back when it closes.
		this.drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerClosed(@NonNull View drawer) {
				ViewAnimations.animatePropertyValues(drawerOpenerButton, "x", 240, (drawerOpenerButton.getX() - slideDistance));
			}

			@Override
			public void onDrawerOpened(@NonNull View drawer) {
				ViewAnimations.animatePropertyValues(drawerOpenerButton, "x", 240, (drawerOpenerButton.getX() + slideDistance));
			}

			@Override
			public void onDrawerStateChanged(int newState) {}

			@Override
			public void onDrawerSlide(@NonNull View drawer, float slideOffset) {}
		});
	}

	public void startSearch() {
		searchActive = true;
		searchWrapper.setVisibility(View.VISIBLE);
		searchEditText.requestFocus();
		searchEditText.addTextChangedListener(searchWatcher);

		KeyboardUtil.showKeyboard(getContext(), searchEditText);
		setDrawerLocked(true);
	}

	public void stopSearch() {
		searchActive = false;
		// The text is cleared before the watcher is removed, so searchText is reset to empty too.
		searchEditText.setText("");
		searchEditText.clearFocus();
		searchEditText.removeTextChangedListener(searchWatcher);
		searchWrapper.setVisibility(View.GONE);

		KeyboardUtil.hideKeyboard(getContext(), searchEditText);
		setDrawerLocked(false);
		// Posts a ClearSignal on every stop, including the one triggered by the device id key.
		BusProvider.post(new BookshelfArgs.ClearSignal());
	}

	/**
	 * Posted on the bus to make onOpenDevice show the limit dialog; carries no data.
	 */
	public static class ExceedLimitEvent {}
}
