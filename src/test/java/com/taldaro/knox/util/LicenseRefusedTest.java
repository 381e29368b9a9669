package com.taldaro.knox.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.enterprise.license.EnterpriseLicenseManager;
import android.content.Intent;
import android.view.View;

import com.sec.enterprise.knox.license.KnoxEnterpriseLicenseManager;
import com.taldaro.R;
import com.taldaro.testing.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

import app.kiosk.KioskUtils;

/** The start asks the device host to activate the licence key; the host refuses it. */
@RunWith(com.taldaro.testing.AppTestRunner.class)
public class LicenseRefusedTest {

    @Test
    public void refusedLicenceLeavesTheKioskOffWithItsError() {
        Activity shelf = App.start().get();

        List<String> answers = shadowOf(shelf.getApplication()).getBroadcastIntents().stream()
                .map(Intent::getAction).collect(Collectors.toList());
        assertTrue(answers.contains(EnterpriseLicenseManager.ACTION_LICENSE_STATUS));
        // A refused enterprise key stops the chain before the Knox key.
        assertFalse(answers.contains(KnoxEnterpriseLicenseManager.ACTION_LICENSE_STATUS));

        assertTrue(ShadowToast.showedToast("Kiosk mode could not be set up."));
        assertFalse(KioskUtils.isProKioskEnabled());
        assertEquals(View.GONE, shelf.findViewById(R.id.iv_kiosk_exit).getVisibility());
    }
}
