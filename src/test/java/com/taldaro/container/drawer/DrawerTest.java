package com.taldaro.container.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.taldaro.container.auth.login.LoginActivity;
import com.taldaro.container.bookshelf.BookshelfSteps;
import com.taldaro.container.popup.UserGuideDialog;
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

/** The drawer's shelf links and settings. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class DrawerTest {

    @Before
    public void fresh() {
        BookshelfSteps.fresh();
    }

    @After
    public void close() {
        BookshelfSteps.close();
    }

    @Test
    public void shelfLinksAndBuyingAsksForALoginFirst() {
        Activity activity = BookshelfSteps.start();
        BookshelfSteps.waitForTitles(activity, "Counting Stars (sample)");

        BookshelfSteps.click(activity, R.id.nav_bookshelf_buy);
        assertEquals(BookshelfSteps.text(R.string.guide_login_message), ShadowToast.getTextOfLatestToast());
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        BookshelfSteps.stored("1002", 4, "r");
        BookshelfSteps.click(activity, R.id.nav_bookshelf_download);
        BookshelfSteps.waitForTitles(activity, "The Lost Kite");
        assertEquals(BookshelfSteps.text(R.string.nav_bookshelf_download), title(activity));

        BookshelfSteps.click(activity, R.id.nav_bookshelf_free);
        BookshelfSteps.waitForTitles(activity, "Counting Stars (sample)");
        assertEquals(BookshelfSteps.text(R.string.nav_bookshelf_free), title(activity));
    }

    @Test
    @Config(qualifiers = "w600dp-h1200dp", shadows = SdCardContextShadow.class)
    public void settingsGuidePageCurlStorageAndSearchOnATabletWithACard() {
        Activity activity = BookshelfSteps.start();

        BookshelfSteps.click(activity, R.id.nav_setting_guide);
        BookshelfSteps.dialog(UserGuideDialog.class).dismiss();

        BookshelfSteps.click(activity, R.id.nav_setting_page_curl);
        assertTrue(((CheckBox) activity.findViewById(R.id.nav_setting_pagecurl_check)).isChecked());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("paging_animation", false));

        BookshelfSteps.click(activity, R.id.nav_setting_storage);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((RadioButton) popup.getContentView().findViewById(R.id.rbtn_storage_sdcard)).setChecked(true);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("use_external_storage", false));
        assertEquals(BookshelfSteps.text(R.string.nav_setting_storage_sd_card),
                ((TextView) activity.findViewById(R.id.nav_setting_storage)).getText().toString());

        BookshelfSteps.click(activity, R.id.nav_setting_search);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_wrapper).getVisibility());
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.header_bookshelf_title)).getText().toString();
    }
}
