/*
 * Shows an HTML ad in a WebView inside a title-less dialog and lets the page call back into the
 * app through a JavaScript bridge. The constructor does all the setup: it wires the close and
 * do-not-see buttons, loads the ad markup and sizes the root view on tablets. From the page,
 * script can post a bookshelf title event or open an http(s) link, and both paths dismiss the
 * dialog. Every dismissal runs the dismiss listener, which pauses and destroys the WebView.
 */
package com.taldaro.container.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.bookshelf.args.BookshelfArgs;
import app.core.BusProvider;

import com.taldaro.container.data.Ads;
import com.taldaro.container.rest.request.CheckAds;
import com.taldaro.eplis.R;
import com.taldaro.util.IntentUtils;
import com.taldaro.util.render.SizeAnimation;

import display.DisplayUtil;

public class AdsDialog extends Dialog implements View.OnClickListener {

    private final Activity activity;
    private final Ads ads;
    private final WebView webView;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public AdsDialog(Activity activity, Ads ads) {
        super(activity);

        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(R.layout.dialog_ads);
        this.activity = activity;

        this.ads = ads;

        findViewById(R.id.iv_ads_close).setOnClickListener(this);
        findViewById(R.id.tv_do_not_see).setOnClickListener(this);

        webView = (WebView) findViewById(R.id.ads_view);

        // Clears the WebView's back/forward history and its cache, including disk files because of
        // the true flag, before the ad is loaded.
        webView.clearHistory();
        webView.clearCache(true);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);

        // Page script reaches JsBridge as window.eplis, and only its methods marked
        // @JavascriptInterface are callable from the page.
        webView.addJavascriptInterface(new JsBridge(), "eplis");

        // When ads is null or its contents are empty, nothing is loaded and the WebView stays
        // blank.
        if (ads != null && !TextUtils.isEmpty(ads.contents)) {
            // The markup is Base64-encoded and loaded with the "base64" encoding, so characters
            // such as '#' or '%' in the HTML are not read as URL syntax; getBytes uses the
            // platform default charset.
            webView.loadData(Base64.encodeToString(ads.contents.getBytes(), Base64.NO_PADDING), "text/html", "base64");
        }

        adjustRootHeight();

        // This listener runs on every dismissal path, including the bridge methods and onClick.
        setOnDismissListener(this::pauseAndDestroyWebView);
    }

    private void pauseAndDestroyWebView(DialogInterface dialog) {
        webView.onPause();
        webView.destroy();
    }

    private final class JsBridge {
        public JsBridge() {

        }

        @JavascriptInterface
        public void CategoryView(String object, String titlesub, String title) {
            BusProvider.post(
                    new BookshelfArgs.TitleHolder(object, titlesub, title)
            );
            dismiss();
        }

        @JavascriptInterface
        public void purchaseSeason(String url) {
            // The dialog is dismissed before the URL is checked, so a rejected link still closes
            // the ad.
            dismiss();
            if (isWebUrl(url)) {
                IntentUtils.openWebPage(activity, url);
            }
        }

    }

    private static boolean isWebUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url.trim()).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    private void adjustRootHeight() {
        // On phones the height stays as inflated, and tablets get the fixed ads_view_height
        // dimension.
        if (DisplayUtil.isTablet(activity)) {
            SizeAnimation.setHeight(
                    findViewById(R.id.ads_dialog_root),
                    (int) activity.getResources().getDimension(R.dimen.ads_view_height)
            );
        }
    }

    @Override
    public void onClick(View v) {
        // The do-not-see button first reports the ad id to CheckAds, and then both buttons close
        // the dialog.
        if (v.getId() == R.id.tv_do_not_see) {
            CheckAds.doNotSeeAds(activity, ads.id);
        }

        dismiss();
    }

}
