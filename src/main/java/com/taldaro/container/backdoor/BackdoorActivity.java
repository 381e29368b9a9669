/*
 * Shows a web store page in a WebView and passes its download requests to the rest of the app over
 * the event bus. onResume shows a loading dialog and loads the store URL. onPageFinished dismisses
 * that dialog and, when the launching intent carried a "downloaded" array, hands those URLs to the
 * page's updateDownloadStatus script. The page asks for downloads in two ways: by navigating to a
 * URL with the content-info prefix, which shouldOverrideUrlLoading catches, or by calling
 * requestDownload on the "eplis" script object. Both ways post an IntentHolder and show the same
 * toast.
 */
package com.taldaro.container.backdoor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.taldaro.eplis.R;
import com.taldaro.viewer.view.LoadingDialog;

import app.bookshelf.args.IntentArgs;

import app.core.BusProvider;

public class BackdoorActivity extends Activity {

    /**
     * Read once at construction from a JVM system property; when the property is unset, the
     * default store address is used.
     */
    private final String storeUrl;
    private final String contentInfoPrefix;

    private Context context;
    private WebView webView;
    /**
     * Stays null when the activity starts without an intent or without the "downloaded" extra,
     * which is why onPageFinished checks it.
     */
    private String[] downloadedUrls;
    private LoadingDialog loadingDialog;

    public BackdoorActivity() {
        storeUrl = System.getProperty("taldaro.store_url", "https://content.example/store");
        contentInfoPrefix = "spindlebook://ContentInfo=";
    }

    @SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.web_eplis_store);

        context = this;
        findViewById(R.id.btn_home).setOnClickListener(this::onHomeClicked);

        if (getIntent() != null) {
            downloadedUrls = getIntent().getStringArrayExtra("downloaded");
        }

        webView = (WebView)findViewById(R.id.store_view);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);

        // Only debuggable builds clear the cache and allow remote inspection of the page.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            webView.clearCache(true);
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // Page scripts reach DownloadBridge as window.eplis, for example
        // eplis.requestDownload([...]).
        webView.addJavascriptInterface(new DownloadBridge(), "eplis");
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // loadingDialog is set in onResume before loadUrl, so it exists by the time a page
                // finishes.
                loadingDialog.dismiss();

                if (downloadedUrls != null && downloadedUrls.length > 0) {
                    webView.evaluateJavascript(
                            "updateDownloadStatus([" + formatUrls(downloadedUrls) + "]);", null
                    );
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith(contentInfoPrefix)) {
                    String downloadUrl = url.substring(contentInfoPrefix.length());

                    Intent data = new Intent();
                    data.putExtra("url", downloadUrl);
                    BusProvider.post(new IntentArgs.IntentHolder(data));

                    Toast.makeText(
                            context, R.string.bookshelf_backdoor_download_start, Toast.LENGTH_LONG
                    ).show();

                    return true;
                }

                // Every other URL loads normally in the WebView.
                return false;
            }

        });
    }

    private void onHomeClicked(View view) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new dialog is made on each resume because each resume reloads the store page.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        
        webView.loadUrl(storeUrl);
    }

    /**
     * Builds a comma-separated list of quoted script strings. For {"a","b"} the loop first
     * produces ,"a","b", and removing the leading comma gives "a","b". A null element becomes
     * "null" through String.valueOf.
     */
    private static String formatUrls(String[] urls) {
        if (urls == null || urls.length <= 0) {
            return "";
        }

        final StringBuilder stringBuilder = new StringBuilder();

        for (String url : urls) {
            stringBuilder.append(",\"");
            // Escape so each URL stays inside its JavaScript string literal
            stringBuilder.append(String.valueOf(url).replace("\\", "\\\\").replace("\"", "\\\""));
            stringBuilder.append("\"");
        }

        if (stringBuilder.length() > 0) {
            stringBuilder.deleteCharAt(0);
        }

        return stringBuilder.toString();
    }

    /**
     * An inner class, so it can share the activity's context and runOnUiThread. It sends the whole
     * array as the "urls" extra, unlike the single "url" extra sent by shouldOverrideUrlLoading.
     */
    final class DownloadBridge {

        @JavascriptInterface
        public void requestDownload(String[] urls) {
            Intent data = new Intent();
            data.putExtra("urls", urls);
            BusProvider.post(new IntentArgs.IntentHolder(data));

            // Script calls arrive on the WebView's bridge thread; a toast needs the main one.
            runOnUiThread(() -> Toast.makeText(
                    context, R.string.bookshelf_backdoor_download_start, Toast.LENGTH_LONG
            ).show());
        }

    }

}
