package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageButton;

import com.taldaro.container.auth.login.LoginPrefs;
import com.taldaro.eplis.R;
import com.taldaro.testing.App;
import com.taldaro.testing.AppTestRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Duration;
import java.util.Map;

import server.ReplacementServer;

/** The account check of a fresh start (AccountChecker.check) and the profile icon it leads to. */
@RunWith(AppTestRunner.class)
public class AccountCheckerTest {

    /** LoginPrefs keeps its preferences in a static field, which outlives the test. */
    @After
    public void keepLoginAsDefault() {
        LoginPrefs.setKeepLogin(App.context(), true);
    }

    /** A member who logged in without "keep login" is logged out at the next start. */
    @Test
    public void aLoginNotKeptEndsAtTheNextStart() {
        AccountManager.setMemberSno(App.context(), "10001");
        LoginPrefs.setKeepLogin(App.context(), false);

        Activity activity = App.startPastFirstRun().get();
        App.waitFor("the logout", () -> !ReplacementServer.reports("logout").isEmpty());
        Map<String, String> logout = ReplacementServer.reports("logout").get(0);
        assertEquals("10001", logout.get("memSno"));
        assertNull(AccountManager.getMemberNumber(activity));
        ImageButton icon = activity.findViewById(R.id.menu_setting);
        assertEquals(R.drawable.ac_menu_lock, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    /** A kept login stays, and the member's picture from the server becomes the settings icon. */
    @Test
    public void aKeptLoginShowsTheMembersPicture() {
        AccountManager.setMemberSno(App.context(), "10001");

        Activity activity = App.startPastFirstRun().get();
        String picture = ReplacementServer.baseUrl() + "img/user/10001.png";
        App.waitFor("the stored picture", () -> picture.equals(AccountManager.getStoredValue(activity, "profile")));
        App.run(Duration.ofSeconds(1));
        ImageButton icon = activity.findViewById(R.id.menu_setting);
        assertTrue(icon.getDrawable() instanceof BitmapDrawable);
        // The server's member picture is a 48 x 64 tile; the placeholder icons are square.
        assertEquals(64, ((BitmapDrawable) icon.getDrawable()).getBitmap().getHeight());
        assertEquals("10001", AccountManager.getMemberNumber(activity));
        assertTrue(ReplacementServer.reports("logout").isEmpty());
    }
}
