package com.taldaro.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.drawerlayout.widget.DrawerLayout;

import com.squareup.otto.Subscribe;
import com.taldaro.container.auth.login.LoginActivity;
import com.taldaro.container.engagement.EngagementActivity;
import com.taldaro.eplis.R;
import com.taldaro.testing.App;
import com.taldaro.testing.AppTestRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import account.AccountManager;
import app.bookshelf.args.BookshelfArgs;
import app.bookshelf.args.SimpleArgs;
import app.core.BusProvider;

/** The main screen's action bar; on a tablet, where it shows the search button. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "sw720dp-w720dp-h1024dp")
public class ContainerActionBarTest {

    /** What the action bar posts for the shelf. */
    public static class Posted {
        final List<Object> events = new ArrayList<>();

        @Subscribe
        public void on(SimpleArgs.NameHolder query) {
            events.add(query);
        }

        @Subscribe
        public void on(BookshelfArgs.ClearSignal cleared) {
            events.add(cleared);
        }
    }

    private final Posted posted = new Posted();

    @After
    public void stopListening() {
        BusProvider.unregister(posted);
    }

    @Test
    public void theDrawerOpenerOpensAndClosesTheDrawer() {
        Activity activity = App.startPastFirstRun().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);

        activity.findViewById(R.id.menu_drawer_opener).performClick();
        App.run(Duration.ofSeconds(1));
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));

        activity.findViewById(R.id.menu_drawer_opener).performClick();
        App.run(Duration.ofSeconds(1));
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
    }

    /** The search button opens the field (drawer locked), the keyboard's search action sends the query, the exit closes it. */
    @Test
    public void searchOpensSendsTheQueryAndCloses() {
        Activity activity = App.startPastFirstRun().get();
        BusProvider.register(posted);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        EditText field = activity.findViewById(R.id.search_widget);

        activity.findViewById(R.id.menu_search).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_wrapper).getVisibility());
        assertTrue(field.hasFocus());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.LEFT));

        field.setText("Kite");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("Kite", ((SimpleArgs.NameHolder) posted.events.get(0)).name);

        activity.findViewById(R.id.menu_search_exit).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.search_wrapper).getVisibility());
        assertEquals("", field.getText().toString());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.LEFT));
        assertTrue(posted.events.get(1) instanceof BookshelfArgs.ClearSignal);
    }

    /** The search word device_id shows the device's id with a copy button; without an id it says so. */
    @Test
    public void theDeviceIdSearchWordShowsTheIdToCopy() {
        Activity activity = App.startPastFirstRun().get();
        EditText field = activity.findViewById(R.id.search_widget);

        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        activity.findViewById(R.id.menu_search).performClick();
        field.setText("device_id");
        assertEquals(activity.getString(R.string.device_id_error), ShadowToast.getTextOfLatestToast());

        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        activity.findViewById(R.id.menu_search).performClick();
        field.setText("device_id");
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("a1b2c3d4e5f60718", shadowOf(shown).getMessage().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.search_wrapper).getVisibility());

        shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.idle();
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals("a1b2c3d4e5f60718", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.device_id_copy_done), ShadowToast.getTextOfLatestToast());
    }

    /** Settings: the login screen for a guest, the account page for a member. */
    @Test
    public void theSettingsButtonOpensLoginOrTheAccountPage() {
        Activity activity = App.startPastFirstRun().get();
        activity.findViewById(R.id.menu_setting).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        AccountManager.setMemberSno(activity, "10001");
        activity.findViewById(R.id.menu_setting).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(50000, started.requestCode);
        Intent account = started.intent;
        assertEquals(EngagementActivity.class.getName(), account.getComponent().getClassName());
        assertEquals("", account.getStringExtra("url"));
    }
}
