package com.taldaro.container.auth.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.taldaro.container.ContainerActivity;
import com.taldaro.container.engagement.EngagementActivity;
import com.taldaro.container.rest.request.RequestHelper;
import com.taldaro.eplis.R;
import com.taldaro.testing.App;
import com.taldaro.testing.AppTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Map;

import account.AccountManager;
import server.ReplacementServer;

@RunWith(AppTestRunner.class)
public class LoginActivityTest {

    @Before
    public void freshServer() throws IOException {
        ReplacementServer.reset();
    }

    /** Opens the login screen with the action bar's settings button and submits the form. */
    public static LoginActivity logIn(ContainerActivity main, String id, String password, boolean keepLogin) {
        main.findViewById(R.id.menu_setting).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        ((EditText) login.findViewById(R.id.login_id)).setText(id);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        ((CheckBox) login.findViewById(R.id.login_stay_check)).setChecked(keepLogin);
        login.findViewById(R.id.login_submit).performClick();
        return login;
    }

    @Test
    public void loginStoresTheAccountAndOpensTheAccountPage() {
        ContainerActivity main = App.<ContainerActivity>start().get();
        LoginActivity login = logIn(main, "monthly01", "study-pass-2", false);
        App.waitFor("the login", login::isFinishing);

        Intent page = shadowOf(login).getNextStartedActivity();
        assertEquals(EngagementActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("10002", page.getStringExtra("memSno"));
        assertEquals("", page.getStringExtra("url"));
        assertTrue(page.getBooleanExtra("monthlyAuth", false));
        assertEquals("monthly01", page.getStringExtra("loginid"));
        assertEquals("10002", AccountManager.getMemberNumber(main));
        assertEquals("N", RequestHelper.getLearningInfo(main));
        assertFalse(LoginPrefs.isKeepLogin(main));
        // The server took the password only after decrypting it with the shared key.
        Map<String, String> report = ReplacementServer.reports("login").get(0);
        assertEquals("monthly01", report.get("id"));
        assertEquals(RequestHelper.getDeviceId(main), report.get("device_id"));
    }

    @Test
    public void theLateAnswerToALoginWhoseScreenWasClosedStillLogsIn() {
        ContainerActivity main = App.<ContainerActivity>start().get();
        main.findViewById(R.id.menu_setting).performClick();
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        ((EditText) screen.get().findViewById(R.id.login_id)).setText("monthly01");
        ((EditText) screen.get().findViewById(R.id.login_password)).setText("study-pass-2");
        screen.get().findViewById(R.id.login_submit).performClick();
        screen.pause().stop().destroy();
        App.waitFor("the login", () -> "10002".equals(AccountManager.getMemberNumber(main)));
    }

    @Test
    public void wrongPasswordIsRefusedWithTheFailureMessage() {
        ContainerActivity main = App.<ContainerActivity>start().get();
        LoginActivity login = logIn(main, "learner01", "study-pass-2", true);
        String failure = main.getString(R.string.login_fail);
        App.waitFor("the refusal", () -> failure.equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("learner01", ReplacementServer.reports("login_refused").get(0).get("id"));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(AccountManager.getMemberNumber(main));
    }

    @Test
    public void emptyFieldOrNoNetworkIsToldWithoutAsking() {
        ContainerActivity main = App.<ContainerActivity>start().get();
        LoginActivity login = logIn(main, "learner01", "   ", true);
        assertEquals(main.getString(R.string.login_need_string), ShadowToast.getTextOfLatestToast());

        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ((EditText) login.findViewById(R.id.login_password)).setText("study-pass-1");
        login.findViewById(R.id.login_submit).performClick();
        assertEquals(main.getString(R.string.login_need_internet), ShadowToast.getTextOfLatestToast());

        App.idle();
        assertFalse(login.isFinishing());
        assertTrue(ReplacementServer.reports("login").isEmpty());
        assertTrue(ReplacementServer.reports("login_refused").isEmpty());
    }
}
