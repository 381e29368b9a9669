/*
 * Hosts a local HTML widget in a WebView and closes when its close button is tapped. onCreate
 * reads the folder path and start page from the launching intent, configures the WebView and loads
 * the page; after every finished page load the WebViewClient injects a script asset. onDestroy
 * detaches and destroys the WebView.
 */
package com.taldaro.viewer.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taldaro.AppResources;
import com.taldaro.viewer.GlobalState;

public class WidgetActivity extends Activity implements View.OnClickListener {
    private static final String FILE_SCHEME = "file://";
    private static final String DEFAULT_INDEX = "index.html";
    private WebView webView;
    private String path;
    private String index;

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (webView != null) {
            // The WebView is removed from its parent before destroy(), as a WebView should not be
            // destroyed while still attached.
            ViewGroup parentViewGroup = (ViewGroup) webView.getParent();
            if (parentViewGroup != null) {
                parentViewGroup.removeView(webView);
            }
            webView.destroy();
        }
    }

    // Adds memento.js to the loaded page and starts it once the script has loaded.
    private void injectMementoScript() {
        if (webView != null) {
            // Runs as a javascript: URL inside the page just loaded, which relies on
            // setJavaScriptEnabled(true) in onCreate.
            webView.loadUrl(
                    "javascript: "
                            + "(function() { "
                            + "var script = document.createElement('script');"
                            + "script.setAttribute('type', 'text/javascript');"
                            + "script.setAttribute('src', 'file:///android_asset/js/memento.js');"
                            + "script.onload = function() { memento.bootStrap(); };"
                            + "document.getElementsByTagName('head')[0].appendChild(script);"
                            + "})()");
        }
    }

    @Override
    public void onClick(View view) {
        if (AppResources.IdRes.widget_close == view.getId()) {
            finish();
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "SdCardPath"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        GlobalState.applyOrientation(this);
        super.onCreate(savedInstanceState);
        super.setContentView(AppResources.LayoutIds.activity_widget);

        path = getIntent().getStringExtra("path");
        index = getIntent().getStringExtra("index");
        // A missing or empty index extra falls back to index.html.
        if (TextUtils.isEmpty(index)) {
            index = DEFAULT_INDEX;
        }

        webView = findViewById(AppResources.IdRes.widget_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.clearCache(true);
        // Remote debugging of web contents is on only when the app is built debuggable.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                injectMementoScript();
            }
        });
        webView.loadUrl(FILE_SCHEME + path + index);

        int id = getResources().getIdentifier("widget_close", "id", getPackageName());
        // The listener is attached only when the package defines a widget_close id and the layout
        // contains that view.
        if (id != 0 && findViewById(AppResources.IdRes.widget_close) != null) {
            findViewById(AppResources.IdRes.widget_close).setOnClickListener(this);
        }
    }
}
