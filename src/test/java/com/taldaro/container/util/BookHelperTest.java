package com.taldaro.container.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.taldaro.eplis.R;
import com.taldaro.testing.App;
import com.taldaro.testing.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** The version check of a fresh start (BookHelper.checkVersion) and its update offer. */
@RunWith(AppTestRunner.class)
public class BookHelperTest {

    private static String serverVersion(String version) {
        return "{\"app_version\": {\"android\": \"" + version + "\"}, \"device_limit\": 2, \"time_tolerance_seconds\": 600}";
    }

    private static AlertDialog updateOffer(Activity activity) {
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        return latest != null && latest.isShowing()
                && activity.getString(R.string.update_dialog_title).equals(String.valueOf(shadowOf(latest).getMessage())) ? latest : null;
    }

    /** The server offers 1.1 to the app's 1.0: the offer shows, and accepting it opens the app's store page. */
    @Test
    public void aNewerVersionIsOfferedAndOpensTheStorePage() {
        App.serveData("server.json", serverVersion("1.1"));
        Activity activity = App.startPastFirstRun().get();
        App.waitFor("the update offer", () -> updateOffer(activity) != null);

        updateOffer(activity).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.idle();
        Intent store = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.taldaro.eplis"), store.getData());
    }

    /** The same or an older version on the server offers nothing. */
    @Test
    public void noOfferUnlessTheServerIsNewer() {
        for (String version : new String[] {"1.0", "0.9"}) {
            App.serveData("server.json", serverVersion(version));
            Activity activity = App.startPastFirstRun().get();
            App.run(Duration.ofSeconds(2));
            assertNull(version, updateOffer(activity));
        }
    }
}
