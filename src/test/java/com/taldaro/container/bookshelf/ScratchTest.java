package com.taldaro.container.bookshelf;

import android.app.Activity;
import android.widget.PopupWindow;

import com.taldaro.eplis.R;
import com.taldaro.testing.App;
import com.taldaro.testing.AppTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class ScratchTest {
    @Before public void before() { BookshelfSteps.fresh(); }
    @After public void after() { BookshelfSteps.close(); }
    @Test
    public void a() throws Exception {
        BookshelfSteps.offline();
        System.out.println("NET " + network.NetworkInfo.isConnected(App.context()) + " " + App.context().getFilesDir() + " " + java.util.Arrays.toString(App.context().getFilesDir().list()) + " " + com.taldaro.container.data.CategoryItem.cache(App.context()).size());
        Activity a = BookshelfSteps.start();
        System.out.println("TOASTS " + ShadowToast.shownToastCount() + " " + ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        System.out.println("CM " + a.getSystemService(android.content.Context.CONNECTIVITY_SERVICE) + " " + App.context().getSystemService(android.content.Context.CONNECTIVITY_SERVICE) + " " + network.NetworkInfo.isConnected(a));
        BookshelfSteps.click(a, R.id.header_bookshelf_title);
        System.out.println("TOASTS " + ShadowToast.shownToastCount() + " " + ShadowToast.getTextOfLatestToast());
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        System.out.println("POP " + p + " " + (p != null && p.isShowing()));
    }
}
