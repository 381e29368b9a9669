package com.taldaro.container.rest.request;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.taldaro.container.popup.AdsDialog;
import com.taldaro.eplis.R;
import com.taldaro.testing.App;
import com.taldaro.testing.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The notice of a fresh start (CheckAds.requestAds, AdsDialog). */
@RunWith(AppTestRunner.class)
public class CheckAdsTest {

    private static Dialog notice() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AdsDialog && d.isShowing()).findFirst().orElse(null);
    }

    /** The Android notice shows at each start until "Do not show again" is tapped; closing it only closes it. */
    @Test
    public void theNoticeShowsAtEachStartUntilDoNotShowAgain() {
        App.start();
        App.clickInDialog(R.id.guide_close);
        App.clickInDialog(R.id.permission_agree);
        App.waitFor("the notice", () -> notice() != null);
        String shown = App.describe(notice().getWindow().getDecorView());
        assertTrue(shown, shown.contains("New books for Level 1 are on the shelf."));
        assertFalse(shown, shown.contains("another platform"));
        App.clickInDialog(R.id.iv_ads_close);
        assertTrue(notice() == null);

        App.start();
        App.waitFor("the notice again", () -> notice() != null);
        App.clickInDialog(R.id.tv_do_not_see);
        assertTrue(notice() == null);

        App.start();
        App.run(Duration.ofSeconds(2));
        assertTrue(notice() == null);
    }
}
