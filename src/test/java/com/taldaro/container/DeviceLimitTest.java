package com.taldaro.container;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.taldaro.container.auth.login.LoginActivity;
import com.taldaro.container.auth.login.LoginActivityTest;
import com.taldaro.container.engagement.EngagementActivity;
import com.taldaro.container.util.AppConfig;
import com.taldaro.eplis.R;
import com.taldaro.testing.App;
import com.taldaro.testing.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import server.ReplacementServer;

@RunWith(AppTestRunner.class)
public class DeviceLimitTest {

    @Test
    public void bookOnAFullAccountAsksThenOpensTheDevicePage() throws Exception {
        // monthly01 may use one device, and another one has taken it.
        ReplacementServer.reset();
        Request otherDevice = new Request.Builder().header("m_no", "10002")
                .url(AppConfig.DEVICE_INFO_URL + "?salestype=s&devid=other-tablet&devmn=Tablet").build();
        try (Response response = new OkHttpClient().newCall(otherDevice).execute()) {
            assertEquals(200, response.code());
        }
        ContainerActivity main = App.<ContainerActivity>start().get();
        LoginActivity login = LoginActivityTest.logIn(main, "monthly01", "study-pass-2", true);
        App.waitFor("the login", login::isFinishing);

        // Tapping a book that is not on the device asks the server whether this device may have it.
        RecyclerView shelf = main.findViewById(R.id.bookshelf);
        shelf.getChildAt(0).performClick();
        String question = main.getString(R.string.exceed_available_count);
        App.waitFor("the device-limit question", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && question.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();

        Intent devices = shadowOf(main).getNextStartedActivity();
        WebView page = Robolectric.buildActivity(EngagementActivity.class, devices).setup().get()
                .findViewById(R.id.library_view);
        assertEquals(AppConfig.APP_DEVICE_URL, shadowOf(page).getLastLoadedUrl());
        assertEquals("10002", shadowOf(page).getLastAdditionalHttpHeaders().get("m_no"));
    }
}
