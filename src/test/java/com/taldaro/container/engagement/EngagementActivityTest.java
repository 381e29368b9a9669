package com.taldaro.container.engagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taldaro.container.ContainerActivity;
import com.taldaro.container.auth.login.LoginActivity;
import com.taldaro.container.auth.login.LoginActivityTest;
import com.taldaro.container.util.AppConfig;
import com.taldaro.eplis.R;
import com.taldaro.testing.App;
import com.taldaro.testing.AppTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import account.AccountManager;
import server.ReplacementServer;

@RunWith(AppTestRunner.class)
public class EngagementActivityTest {
    private ContainerActivity main;
    private ActivityController<EngagementActivity> page;
    private WebView webView;

    /** Starts the app, logs learner01 in, and opens the account page the login leads to. */
    @Before
    public void openAccountPage() throws IOException {
        ReplacementServer.reset();
        main = App.<ContainerActivity>start().get();
        LoginActivity login = LoginActivityTest.logIn(main, "learner01", "study-pass-1", true);
        App.waitFor("the login", login::isFinishing);
        page = Robolectric.buildActivity(EngagementActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        webView = page.get().findViewById(R.id.library_view);
    }

    private void closePage() {
        App.waitFor("the page to close", page.get()::isFinishing);
        page.pause().stop().destroy();
    }

    private void confirmLatestDialog(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void settingsButtonOpensTheAccountPageWithTheMembersIdentity() {
        main.findViewById(R.id.menu_setting).performClick();
        Intent again = shadowOf(main).getNextStartedActivity();
        WebView view = Robolectric.buildActivity(EngagementActivity.class, again).setup().get()
                .findViewById(R.id.library_view);

        assertEquals(AppConfig.LOGIN_OK_VIEW_URL, shadowOf(view).getLastLoadedUrl());
        Map<String, String> headers = shadowOf(view).getLastAdditionalHttpHeaders();
        assertEquals("10001", headers.get("m_no"));
        assertEquals("Y", headers.get("learningInfo"));
        assertEquals("android", headers.get("platform"));
        assertEquals(ReplacementServer.devices("10001").keySet().iterator().next(), headers.get("device_id"));
    }

    @Test
    public void closingThePageShowsTheMembersImageOnTheSettingsButton() {
        App.callJs(webView, "eplis", "close");
        closePage();

        ImageButton settings = main.findViewById(R.id.menu_setting);
        App.waitWithClock("the member's image", () -> settings.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) settings.getDrawable()).getBitmap().getHeight() == 64);
        assertEquals(ReplacementServer.baseUrl() + "img/user/10001.png", AccountManager.getStoredValue(main, "profile"));
    }

    @Test
    public void bookViewAsksForABookNotOnTheDeviceThenShowsItsShelf() {
        // As the account page calls it for learner01's book 1001 (series 101010).
        App.onBridgeThread(() -> {
            App.callJs(webView, "eplis", "BookView", "1001", "9790000001001", "Sam's First Day", "101010", "First Steps");
            return null;
        });
        App.idle();
        confirmLatestDialog(main.getString(R.string.my_reading_activity_ask_download_book));
        closePage();

        TextView shelfTitle = main.findViewById(R.id.header_bookshelf_title);
        App.waitFor("the book's shelf", () -> shelfTitle.getText().toString().startsWith("Readers > Level 1 > First Steps"));
    }

    @Test
    public void showCategoryListClosesThePageAndOpensTheCategories() {
        App.callJs(webView, "eplis", "showCategoryList");
        closePage();

        App.waitWithClock("the category list", () -> shadowOf(main.getApplication()).getLatestPopupWindow() != null);
        PopupWindow categories = shadowOf(main.getApplication()).getLatestPopupWindow();
        assertTrue(categories.isShowing());
        assertTrue(App.describe(categories.getContentView()).contains("\"Readers\""));
    }

    @Test
    public void purchaseSeasonOpensTheBrowserAndCodeInputClosesThePage() {
        String store = ReplacementServer.baseUrl() + "store";
        App.callJs(webView, "eplis", "purchaseSeason", store);
        Intent browser = shadowOf(page.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(store, browser.getDataString());
        assertFalse(page.get().isFinishing());

        App.callJs(webView, "eplis", "showCodeInputPopup");
        assertTrue(page.get().isFinishing());
    }

    @Test
    public void logoutAsksThenSignsOutOnTheServerAndOnTheDevice() {
        CookieManager.getInstance().setCookie(ReplacementServer.baseUrl(), "session=learner01");
        App.callJs(webView, "eplis", "logout");
        confirmLatestDialog(main.getString(R.string.logout_popup_msg));
        closePage();

        assertEquals("10001", ReplacementServer.reports("logout").get(0).get("memSno"));
        assertNull(AccountManager.getMemberNumber(main));
        assertNull(CookieManager.getInstance().getCookie(ReplacementServer.baseUrl()));
        App.idle();
        Drawable icon = ((ImageButton) main.findViewById(R.id.menu_setting)).getDrawable();
        assertEquals(R.drawable.ac_menu_lock, shadowOf(icon).getCreatedFromResId());
    }

    @Test
    public void certificateIsSavedAndOpensAsPdf() throws Exception {
        // A PDF viewer on the device.
        ComponentName viewer = new ComponentName("org.example.pdf", "org.example.pdf.Viewer");
        IntentFilter pdf = new IntentFilter(Intent.ACTION_VIEW);
        pdf.addCategory(Intent.CATEGORY_DEFAULT);
        pdf.addDataScheme("file");
        pdf.addDataType("application/pdf");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(viewer, pdf);

        App.onBridgeThread(() -> {
            App.callJs(webView, "eplis", "PDFdownload", AppConfig.APP_V3_URL + "certificate.php?m_no=10001");
            return null;
        });
        App.waitFor("the PDF to open", () -> shadowOf(page.get()).peekNextStartedActivity() != null);

        Intent open = shadowOf(page.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", open.getType());
        assertEquals("content://com.taldaro.eplis.provider/external_files/certificate/certificate.pdf", open.getDataString());
        File saved = new File(main.getExternalFilesDir(null), "certificate/certificate.pdf");
        String text = new String(Files.readAllBytes(saved.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(text.startsWith("%PDF") && text.contains("Member: learner01"));
    }
}
