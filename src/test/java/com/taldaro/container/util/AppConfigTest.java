package com.taldaro.container.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.taldaro.testing.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class AppConfigTest {

    /** The clock-turned-back rule that BookOpener's gate rests on. */
    @Test
    public void clockBeforeLastVerifiedTimeCountsAsTurnedBack() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(AppConfig.isValidNow(context));

        long now = AppConfig.parseIsoDate(AppConfig.nowIsoUtc());
        AppConfig.setValidTime(context, now + 60_000);
        assertTrue(AppConfig.isValidNow(context));

        AppConfig.setValidTime(context, now - 60_000);
        assertFalse(AppConfig.isValidNow(context));
    }
}
