/*
 * Hosts a WebView page for engagement content and connects it to the app. It loads a URL from the
 * launching intent, or a configured default, with device and member headers, and exposes JsBridge
 * to page scripts as "eplis". Scripts can open books, start a certificate download, set result
 * codes or log out. The activity also subscribes to the download result and the logout response
 * through BusProvider. Fields set by the bridge (bookRequested, resultCode) are read in onDestroy,
 * which posts the events the rest of the app reacts to after this screen closes.
 */
package com.taldaro.container.engagement;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.taldaro.container.data.AbsItem;
import com.taldaro.container.rest.dto.AuthDTO;
import com.taldaro.container.rest.request.RequestHelper;
import com.taldaro.container.rest.request.user.UserLogout;
import com.taldaro.container.rest.response.UserResponse;
import com.taldaro.container.util.AppConfig;
import com.taldaro.database.DownloadEntry;
import com.taldaro.eplis.R;
import com.taldaro.util.IntentUtils;
import com.squareup.otto.Subscribe;

import account.AccountManager;

import app.bookshelf.args.BookshelfArgs;
import app.core.BusProvider;
import app.facade.BookRepository;
import app.links.LinkModels;
import app.links.LinkType;

import java.util.Arrays;
import java.util.HashMap;

/**
 * 참여형 컨텐츠 엑티비티
 */
public class EngagementActivity extends Activity {
	
	private WebView webView;
	private Context context;
	private boolean bookRequested = false;
	private boolean monthlyAuth;
	private String loginId;
	private int resultCode = 0;
	private String memberSno;
	private static final int RESULT_SHOW_CATEGORY_LIST = 1;
	private static final int RESULT_SHOW_CODE_INPUT = 2;
	private String pendingUrl;
	@SuppressLint({ "AddJavascriptInterface", "SetJavaScriptEnabled" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.engagement_activity);
		context = this;

		Intent intent = getIntent();
		String url = intent.getStringExtra("url");

		if (url == null || url.equals("")) {
			url = AppConfig.LOGIN_OK_VIEW_URL;
		} else {
			// Blanks the url extra on this activity's intent once it has been taken, so a later
			// read of the same intent finds it empty.
			intent.putExtra("url", "");
		}

		webView = (WebView) findViewById(R.id.library_view);
		
		monthlyAuth = getIntent().getBooleanExtra("monthlyAuth", false);
		loginId = getIntent().getStringExtra("loginid");
		memberSno = getIntent().getStringExtra("memSno");
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new JsBridge(), "eplis");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false keeps every navigation inside this WebView instead of passing
				// the link to another app.
				return false;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				// The dialog cannot be cancelled, so the alert ends only through OK, which
				// confirms the JsResult. Returning true tells the WebView the alert has been
				// handled here.
				new AlertDialog.Builder(getContext(EngagementActivity.this))
						.setMessage(message)
						.setPositiveButton(android.R.string.ok,
								new AlertDialog.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										result.confirm();
									}
								})
						.setCancelable(false).create().show();

				return true;
			}
		});

		webView.loadUrl(url, buildLoadHeaders(this));
		BusProvider.register(this);

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent dtata){
		super.onActivityResult(requestCode, resultCode, dtata);
		// Only an OK result with request code 3441 and a non-empty pendingUrl closes the screen
		// and hands the URL to the bus as a LinkRecord.
		if(resultCode!=Activity.RESULT_OK)return;
		if(requestCode==3441){
			if(!TextUtils.isEmpty(pendingUrl)){
				finish();
				BusProvider.post(new LinkModels.LinkRecord(pendingUrl, LinkType.set(pendingUrl)));
			}	
		}
	}
	
	@Subscribe
	public void onCertificate(BookshelfArgs.FlagWithMessage flag){
		// flag.message carries the saved file path when the flag is true. A missing PDF viewer and
		// a failed download each get their own toast.
		boolean downloaded = flag != null && flag.flag;
		if(downloaded){
			if(!IntentUtils.isPdfViewerAvailable(this, flag.message)){
				Toast.makeText(this, getResources().getString(R.string.certificate_pdf_open_fail), Toast.LENGTH_SHORT).show();
				return;
			}
			IntentUtils.openPdf(this, flag.message);
			return;
		}
		Toast.makeText(this, getResources().getString(R.string.certificate_pdf_download_fail), Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onDestroy() {		
		// The first time a login id finishes a monthly-auth session, it is recorded and treated
		// like a request to show the category list, which posts ResumeSignal.
		if(monthlyAuth){
			if(addMonthlyUserIfNew(loginId)){
				resultCode = RESULT_SHOW_CATEGORY_LIST;	
			}
		}		
		if(resultCode == RESULT_SHOW_CATEGORY_LIST){
			BusProvider.post(new BookshelfArgs.ResumeSignal());
		}						
		// The BoolPair reports whether a member number came in the intent and whether a book was
		// requested. It is posted only when the activity is finishing, not when it is destroyed
		// for recreation.
		if(isFinishing()){
			BusProvider.post(new BookshelfArgs.BoolPair(!TextUtils.isEmpty(memberSno), bookRequested));
		}
		
		if (webView != null) {
			webView.destroy();
		}
		super.onDestroy();
		BusProvider.unregister(this);
	}

	@Override
	protected void onPause() {
		if (webView != null) {
			webView.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (webView != null) {
			webView.onResume();
		}
		super.onResume();
	}

	/**
	 * Ignores its argument and returns the context field, which onCreate sets to this activity.
	 */
	private Context getContext(Activity activity) {
		return context;
	}
	private void startCertificateDownload(String url){
		new CertificateDownloadTask(getContext(this), url).execute();
	}
	private HashMap<String, String> buildLoadHeaders(Context context){	
		HashMap<String, String> headers = new HashMap<String, String>();
		// An unknown member number is sent as an empty m_no header rather than left out.
		String userId = AccountManager.getMemberNumber(context) == null
				? "" : AccountManager.getMemberNumber(context);
		headers.put("device_model", RequestHelper.getDeviceModel());
		headers.put("device_id", RequestHelper.getDeviceId(context));
		headers.put("m_no", userId);
		headers.put("platform", "android");
		headers.put("learningInfo", RequestHelper.getLearningInfo(context));		
		headers.put("app_version", Float.toString(RequestHelper.getCurrentVersion(context)));
		return headers;
	}	
	
	@Subscribe
	public void onUserLogout(AuthDTO.Logout logout) {
		UserResponse response = logout.response;
		if (response != null && response.value != null) {
			AbsItem item = response.value;
			// Result code "100" is treated as a successful logout: session cookies and the stored
			// account are cleared and the screen closes. Any other reply, or a missing response or
			// value, shows a failure toast.
			if (item.resultCode.equalsIgnoreCase("100")) {				
				clearSessionCookies();
				AccountManager.clear(this);
				finish();
				return;
			}
		}

		Toast.makeText(context, context.getString(R.string.logout_fail),
				Toast.LENGTH_LONG).show();
	}
	private boolean addMonthlyUserIfNew(String loginId){
		boolean newlyAuthenticated = false;
		// The ids live in this activity's own private preferences file, joined by "|". For
		// example, stored "" and id "u2" gives "|u2", and a later "u2" is found in ["", "u2"] so
		// the method returns false.
		String monthlyUserIds = getPreferences(Context.MODE_PRIVATE).getString("monthlyUser", "");
		if (Arrays.asList(monthlyUserIds.split("\\|")).
				contains(loginId) == false) {			
			saveMonthlyUsers(monthlyUserIds, loginId);
			newlyAuthenticated = true;
		}
		
		return newlyAuthenticated;
	}
	private void saveMonthlyUsers(String current, String user) {
	    String monthlyUsers = current + "|" + user;
	    SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = preferences.edit();
	    editor.putString("monthlyUser", monthlyUsers);
	    editor.apply();
	}
	private void logoutUser(final DialogInterface dialog, final int which) {
		new UserLogout(context).execute();
    }
	
	private static void dismissDialog(final DialogInterface dialog, final int which){
		dialog.dismiss();
	}

	private void showLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setTitle(R.string.logout_title);
        builder.setMessage(R.string.logout_popup_msg);
        builder.setPositiveButton(R.string.yes, (dialog, i)->logoutUser(dialog, i));
        builder.setNegativeButton(R.string.no, (dialog, i)->dismissDialog(dialog, i));
        builder.show();
    }
	private static void onCookiesRemoved(Boolean removed){
		
	}
	private void clearSessionCookies(){
		
		// Removal runs asynchronously, and the completion callback ignores its result, so the
		// logout path does not wait for it.
		CookieManager.getInstance().removeSessionCookies(removed -> onCookiesRemoved(removed));		
	}

	final class JsBridge {

		public JsBridge() {
		}

		@JavascriptInterface
		public void PDFdownload(String url) {			
			// Script calls arrive on the WebView's bridge thread; the task shows its dialog on the main one.
			runOnUiThread(() -> startCertificateDownload(url));
		}
		
		@JavascriptInterface
		public void BookView(String productId, String isbn, String title,
				String type, String learnType) {
			DownloadEntry book = BookRepository.getBook(getContext(EngagementActivity.this), productId);
			// A stored entry with status 4 opens at once. Anything else, including no entry, asks
			// first. Either way the book is handed on as a TitleHolder and the activity finishes.
			if (book != null
					&& book.status == 4) {
				bookRequested = true;
				BusProvider.post(new BookshelfArgs.TitleHolder(productId, isbn, title, type, learnType));
				finish();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getContext(EngagementActivity.this));
				builder.setCancelable(true);
				builder.setMessage(R.string.my_reading_activity_ask_download_book);
				builder.setPositiveButton(R.string.yes,
						(dialog, id)->{
							bookRequested = true;
							BusProvider.post(new BookshelfArgs.TitleHolder(productId, isbn, title, type, learnType));
							finish();
						});
				builder.setNegativeButton(R.string.no,
						(dialog, i)->dismissDialog(dialog, i));
				runOnUiThread(builder::show);
			}
		}

		@JavascriptInterface
		public void close() {
			finish();
		}
		
		@JavascriptInterface
		public void purchaseSeason(String url){
			IntentUtils.openWebPage(EngagementActivity.this, url);
		}
		@JavascriptInterface
		public void showCategoryList(){
			// onDestroy turns this code into a ResumeSignal post.
			resultCode = RESULT_SHOW_CATEGORY_LIST;
			finish();
		}
		@JavascriptInterface
		public void showCodeInputPopup(){
			// Stored in resultCode, but onDestroy posts a ResumeSignal only for the category-list
			// code.
			resultCode = RESULT_SHOW_CODE_INPUT;
			finish();			
		}
		@JavascriptInterface
		public void logout(){		
			showLogoutDialog();			
		}
	}
}
