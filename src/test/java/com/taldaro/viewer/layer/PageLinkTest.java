package com.taldaro.viewer.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.taldaro.testing.App;
import com.taldaro.testing.AppTestRunner;
import com.taldaro.testing.Shelf;
import com.taldaro.testing.Pages;
import com.taldaro.viewer.BookActivity;
import com.taldaro.viewer.R;
import com.taldaro.viewer.widget.WidgetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

import content.model.ContentItem;

/** The links on the sample book's pages: to a page, to the web or a phone, to pen mode, to a widget. */
@RunWith(AppTestRunner.class)
public class PageLinkTest {

    @Test
    public void aPageLinkGoesToItsPage() {
        BookActivity book = Pages.openSampleBook();
        link(book, "pagelink", 0).performClick();
        App.idleFor(1000);
        assertEquals("4", ((TextView) book.findViewById(R.id.page_label)).getText().toString());
    }

    @Test
    public void aWebLinkOpensTheBrowserAndAPhoneLinkTheDialer() {
        BookActivity book = Pages.openSampleBook();
        Pages.jump(book, 3);
        link(book, "web", 0).performClick();
        Intent browser = chosen(shadowOf(book).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.com/reading", browser.getDataString());

        link(book, "web", 1).performClick();
        Intent dialer = chosen(shadowOf(book).getNextStartedActivity());
        assertEquals(Intent.ACTION_DIAL, dialer.getAction());
        assertEquals("tel:0212345678", dialer.getDataString());
    }

    @Test
    public void aPenLinkTurnsOnPenMode() {
        BookActivity book = Pages.openSampleBook();
        Pages.jump(book, 3);
        link(book, "pen", 0).performClick();
        App.idle();
        assertTrue(((RadioButton) book.findViewById(R.id.drawing_button)).isChecked());
        assertEquals(View.VISIBLE, book.findViewById(R.id.drawing_view).getVisibility());
    }

    /** The widget's zip is unpacked into the book's widget folder and its page opens with memento.js. */
    @Test
    public void aWidgetLinkUnpacksTheWidgetAndShowsIt() throws java.io.IOException {
        BookActivity book = Pages.openSampleBook();
        Pages.jump(book, 3);
        String root = com.taldaro.StoragePaths.getBookFilePathById(book, "1001");
        File zip = new File(root, "resource/p3_widget.zip");
        assertTrue(zip.isFile());

        link(book, "widget", 0).performClick();
        App.waitFor("the widget to open", () -> shadowOf(book).peekNextStartedActivity() != null);
        Intent intent = shadowOf(book).getNextStartedActivity();
        assertEquals(WidgetActivity.class.getName(), intent.getComponent().getClassName());
        String dir = intent.getStringExtra("path");
        assertEquals(new File(root, "widget/p3_widget").getAbsolutePath() + File.separator, new File(dir).getAbsolutePath() + File.separator);
        assertTrue(new File(dir, "index.html").isFile());
        assertFalse(zip.exists());

        WidgetActivity widget = Robolectric.buildActivity(WidgetActivity.class, intent).setup().get();
        WebView web = widget.findViewById(com.taldaro.R.id.widget_webview);
        ShadowWebView shadow = shadowOf(web);
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertEquals("file://" + dir + "index.html", shadow.getLastLoadedUrl());
        shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
        String injected = shadow.getLastLoadedUrl();
        assertTrue(injected, injected.startsWith("javascript:") && injected.contains("file:///android_asset/js/memento.js")
                && injected.contains("memento.bootStrap()"));
        try (java.io.InputStream script = widget.getAssets().open("js/memento.js")) {
            assertTrue(new String(script.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).contains("bootStrap"));
        }
        widget.findViewById(com.taldaro.R.id.widget_close).performClick();
        assertTrue(widget.isFinishing());
    }

    private static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** The n-th link of the given kind on the page the pager shows (its item lies at the current item's place). */
    private static View link(BookActivity book, String kind, int n) {
        androidx.viewpager.widget.ViewPager pager = book.findViewById(com.taldaro.AppResources.IdRes.slider_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View item = pager.getChildAt(i);
            if (item.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                ViewGroup links = item.findViewById(R.id.single_link);
                for (int j = 0; j < links.getChildCount(); j++) {
                    View link = links.getChildAt(j);
                    if (kind.equals(((ContentItem) link.getTag()).name) && n-- == 0) {
                        return link;
                    }
                }
            }
        }
        throw new AssertionError("no " + kind + " link on the page");
    }
}
