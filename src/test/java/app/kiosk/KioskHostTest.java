package app.kiosk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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

import app.core.BusProvider;
import common.KLMInitializer;

/** The kiosk calls on the device host, past each licence step. */
@RunWith(com.taldaro.testing.AppTestRunner.class)
public class KioskHostTest {

    @Test
    public void anAcceptedEnterpriseKeyGoesOnToTheKnoxKeyWhichIsRefused() {
        Activity shelf = App.start().get();
        ShadowToast.reset();

        // The host's answer for an accepted enterprise key: the app then activates its Knox key.
        shelf.sendBroadcast(new Intent(EnterpriseLicenseManager.ACTION_LICENSE_STATUS)
                .setPackage(shelf.getPackageName())
                .putExtra(EnterpriseLicenseManager.EXTRA_LICENSE_STATUS, "success"));
        App.idle();

        assertTrue(org.robolectric.Shadows.shadowOf(shelf.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> KnoxEnterpriseLicenseManager.ACTION_LICENSE_STATUS.equals(i.getAction())));
        assertEquals("Kiosk mode could not be set up.", ShadowToast.getTextOfLatestToast());
        assertFalse(KioskUtils.isProKioskEnabled());
    }

    @Test
    public void withBothKeysDoneKnoxStillGrantsNoKioskWithoutItsPermissions() {
        Activity shelf = App.start().get();

        BusProvider.post(new KLMInitializer.KeyDone());
        App.idle();

        assertFalse(KioskUtils.isProKioskEnabled());
        assertFalse(KioskUtils.hasPassCode(shelf));
        assertEquals(View.GONE, shelf.findViewById(R.id.iv_kiosk_exit).getVisibility());
    }
}
