package com.taldaro.viewer;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.taldaro.testing.App;
import com.taldaro.testing.AppTestRunner;
import com.taldaro.testing.Shelf;
import com.taldaro.testing.Touches;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class ExploreTest {
    BookActivity book;
    String label() { return ((TextView) book.findViewById(R.id.page_label)).getText().toString(); }
    void step(String name, Runnable r) {
        try { r.run(); System.out.println("STEP " + name + " ok: label=" + label() + " toast=" + ShadowToast.getTextOfLatestToast()); }
        catch (Throwable t) { System.out.println("STEP " + name + " FAILED: " + t); t.printStackTrace(System.out); }
    }
    String checks() { com.taldaro.viewer.util.PageBitmapCache c = com.taldaro.viewer.util.PageBitmapCache.getInstance(book); androidx.viewpager.widget.ViewPager p = book.findViewById(com.taldaro.AppResources.IdRes.slider_pager); return " cur=" + c.getCurrentPage() + " ppv=" + c.getPagesPerView() + " item=" + p.getCurrentItem() + "/" + p.getAdapter().getCount() + " top=" + vis(R.id.bookmark_top) + " left=" + vis(R.id.bookmark_left) + " right=" + vis(R.id.bookmark_right); }
    String vis(int id) { android.widget.CheckBox c = book.findViewById(id); return (c.getVisibility()==View.VISIBLE ? "V" : "-") + (c.isChecked() ? "x" : "o"); }
    static void shot(View v, String name) {
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(v.getWidth(), v.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        v.draw(new android.graphics.Canvas(b));
        try (java.io.FileOutputStream o = new java.io.FileOutputStream("/tmp/" + name + ".png")) { b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, o); } catch (Exception e) { throw new RuntimeException(e); }
    }
    @Test
    public void menu() {
        Activity shelf = Shelf.loggedIn("learner01", "study-pass-1");
        Shelf.download(shelf, "1001");
        book = Shelf.<BookActivity>read(shelf, "1001").get();
        View decor = book.getWindow().getDecorView();
        App.idleFor(1000);
        shot(decor, "menu0");
        View info = book.findViewById(R.id.menu_inform); View fn = book.findViewById(R.id.function_menu);
        System.out.println("POS0 info y=" + info.getY() + " fn y=" + fn.getY() + " h=" + fn.getHeight());
        Touches.tap(book.findViewById(R.id.menu_slide_handle), 5, 5); App.idleFor(1000);
        System.out.println("POS1 info y=" + info.getY() + " fn y=" + fn.getY());
        shot(decor, "menu1");
        Touches.tap(book.findViewById(R.id.menu_slide_handle), 5, 5); App.idleFor(1000);
        System.out.println("POS2 info y=" + info.getY() + " fn y=" + fn.getY());
        shot(decor, "menu2");
    }

    @Test
    public void land() {
        org.robolectric.RuntimeEnvironment.setQualifiers("+land");
        Activity shelf = Shelf.loggedIn("learner01", "study-pass-1");
        Shelf.download(shelf, "1001");
        book = Shelf.<BookActivity>read(shelf, "1001").get();
        View decor = book.getWindow().getDecorView();
        System.out.println("SIZE " + decor.getWidth() + "x" + decor.getHeight());
        step("start", () -> System.out.println("CHECKS" + checks()));
        step("next", () -> { book.findViewById(R.id.next_page).performClick(); App.idle(); System.out.println("CHECKS" + checks()); });
        step("next", () -> { book.findViewById(R.id.next_page).performClick(); App.idle(); System.out.println("CHECKS" + checks()); });
        step("prev", () -> { book.findViewById(R.id.prev_page).performClick(); App.idle(); System.out.println("CHECKS" + checks()); });
        step("bmleft", () -> { book.findViewById(R.id.bookmark_left).performClick(); App.idle(); System.out.println("CHECKS" + checks() + " " + com.taldaro.database.BookmarkDao.getInstance(book).hasPage("1001", 2) + com.taldaro.database.BookmarkDao.getInstance(book).hasPage("1001", 3)); });
        step("bmright", () -> { book.findViewById(R.id.bookmark_right).performClick(); App.idle(); System.out.println("CHECKS" + checks() + " " + com.taldaro.database.BookmarkDao.getInstance(book).hasPage("1001", 2) + com.taldaro.database.BookmarkDao.getInstance(book).hasPage("1001", 3)); });
        step("dtap", () -> { Touches.doubleTap(book, 300, 200); App.idle(); System.out.println("CHECKS" + checks()); });
        
        step("dtap2", () -> { Touches.doubleTap(book, 170, 200); App.idle(); System.out.println("CHECKS" + checks()); });
    }

    @Test
    public void curl() {
        Activity shelf = Shelf.loggedIn("learner01", "study-pass-1");
        Shelf.download(shelf, "1001");
        shelf.findViewById(com.taldaro.eplis.R.id.nav_setting_page_curl).performClick();
        book = Shelf.<BookActivity>read(shelf, "1001").get();
        View decor = book.getWindow().getDecorView();
        System.out.println(App.describe(decor));
        android.opengl.GLSurfaceView curl = (android.opengl.GLSurfaceView) decor.findViewById(com.taldaro.R.id.curl_view);
        System.out.println("CURL " + curl + " " + curl.getWidth() + "x" + curl.getHeight());
        step("surface", () -> com.taldaro.testing.GlHost.surface(curl));
        step("frame", () -> com.taldaro.testing.GlHost.frames(curl, 50));
        for (int k = 0; k < 6; k++) {
            step("drag" + k, () -> { Touches.drag(book, 280, 235, 40, 235, 10); com.taldaro.testing.GlHost.frames(curl, 600); });
        }
        step("directdrag", () -> { Touches.drag(curl, 280, 235, 40, 235, 10); com.taldaro.testing.GlHost.frames(curl, 600); });
        step("dragback", () -> { Touches.drag(book, 40, 235, 280, 235, 10); com.taldaro.testing.GlHost.frames(curl, 600); });
    }

    @Test
    public void explore() {
        Activity shelf = Shelf.loggedIn("learner01", "study-pass-1");
        Shelf.download(shelf, "1001");
        book = Shelf.<BookActivity>read(shelf, "1001").get();
        View decor = book.getWindow().getDecorView();
        System.out.println("SIZE " + decor.getWidth() + "x" + decor.getHeight());
        step("swipe", () -> Touches.drag(book, 280, 235, 40, 235, 10));
        step("swipe2", () -> { Touches.drag(book, 280, 235, 40, 235, 10); App.idle(); });
        step("swipeback", () -> { Touches.drag(book, 40, 235, 280, 235, 10); App.idle(); });
        step("jump99", () -> { book.findViewById(R.id.page_jump_button).performClick(); ((EditText) book.findViewById(R.id.page_input)).setText("99"); book.findViewById(R.id.go_button).performClick(); App.idle(); });
        step("jumpabc", () -> { ((EditText) book.findViewById(R.id.page_input)).setText("x"); book.findViewById(R.id.go_button).performClick(); App.idle(); });
        step("jump4", () -> { ((EditText) book.findViewById(R.id.page_input)).setText("4"); book.findViewById(R.id.go_button).performClick(); App.idle(); System.out.println("PREV vis " + book.findViewById(R.id.previous_container).getVisibility() + " " + ((TextView)book.findViewById(R.id.previous_label)).getText()); });
        step("back", () -> { book.findViewById(R.id.previous_container).performClick(); App.idle(); });
        step("thumb", () -> { book.findViewById(R.id.thumbnail_button).performClick(); System.out.println("NEXT " + shadowOf(book).getNextStartedActivity()); });
        step("pinch3", () -> { Touches.pinch(book, 3, 160, 235, 140, 30, 10); System.out.println("NEXT " + shadowOf(book).getNextStartedActivity()); });
        step("pinch2", () -> { Touches.pinch(book, 2, 160, 235, 30, 140, 10); App.idle(); });
        step("toc", () -> { book.findViewById(R.id.toc_button).performClick(); App.idle(); View t = book.findViewById(R.id.toc_view); android.widget.ListView l = book.findViewById(R.id.toc_list); System.out.println("TOC vis=" + t.getVisibility() + " pending=" + ((com.taldaro.viewer.view.OrientedLayout) t).isPending() + " adapter=" + l.getAdapter() + " checked=" + ((android.widget.RadioButton) book.findViewById(R.id.toc_button)).isChecked()); System.out.println(App.describe(t)); if (l.getAdapter()!=null) { l.measure(0,0); l.layout(0,0,300,400);} });
        step("search", () -> { book.findViewById(R.id.search_button).performClick(); App.idle(); ((EditText) book.findViewById(R.id.search_input)).setText("cat"); App.idle(); System.out.println(App.describe(book.findViewById(R.id.search_view))); });
        step("bookmark", () -> { book.findViewById(R.id.bookmark_top).performClick(); App.idle(); });
        step("tool", () -> { book.findViewById(R.id.tool_button).performClick(); App.idle(); });
        step("handle", () -> { Touches.tap(book.findViewById(R.id.menu_slide_handle), 5, 5); App.idle(); System.out.println("INFO y " + book.findViewById(R.id.menu_inform).getY()); });
        System.out.println(App.describe(decor));
    }
}
