package com.taldaro.container.rest.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.taldaro.container.util.AppConfig;
import com.taldaro.eplis.R;
import com.taldaro.testing.App;
import com.taldaro.testing.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** The clock check of a fresh start (CheckTime.validTime) against the server's clock. */
@RunWith(AppTestRunner.class)
public class CheckTimeTest {

    /** The device clock three days behind the server's: the start says so and records no valid time. */
    @Test
    public void aClockTurnedBackIsToldAtStart() {
        App.serveData("server.json", "{\"app_version\": {\"android\": \"1.0\"}, \"device_limit\": 2,"
                + " \"time_tolerance_seconds\": 600, \"clock_offset_seconds\": 259200}");
        Activity activity = App.start().get();
        String told = activity.getString(R.string.manipulate_time);
        App.waitFor("the clock message", () -> ShadowToast.showedToast(told));
        assertEquals(-1L, AppConfig.getValidTime(activity));
    }

    /** A right clock is kept as the last valid time, which later book opening compares the clock with. */
    @Test
    public void aRightClockIsKeptAsTheLastValidTime() {
        Activity activity = App.start().get();
        App.waitFor("the valid time", () -> AppConfig.getValidTime(activity) != -1L);
        long now = AppConfig.parseIsoDate(AppConfig.nowIsoUtc());
        assertTrue(Math.abs(now - AppConfig.getValidTime(activity)) < 60_000);
        assertFalse(ShadowToast.showedToast(activity.getString(R.string.manipulate_time)));
    }
}
