package com.taldaro.knox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.taldaro.R;
import com.taldaro.testing.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import app.kiosk.PassCodeLauncher;

/** Leaving the shelf through the kiosk-exit icon and the pass-code keypad. */
@RunWith(com.taldaro.testing.AppTestRunner.class)
public class PassCodeExitTest {

    /** The shelf's kiosk-exit icon opens the keypad for request 3440 and returns the keypad screen. */
    private static Activity openKeypad(Activity shelf) {
        View exit = shelf.findViewById(R.id.iv_kiosk_exit);
        // Shown only once Knox has the kiosk on; on this host the licence is refused, so it stays
        // hidden and the click reaches its handler directly.
        assertEquals(View.GONE, exit.getVisibility());
        exit.performClick();
        IntentForResult started = shadowOf(shelf).getNextStartedActivityForResult();
        assertEquals(PassCodeActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(PassCodeActivity.REQUEST_CODE_PASSCODE, started.requestCode);
        return Robolectric.buildActivity(PassCodeActivity.class, started.intent).setup().get();
    }

    private static void type(Activity keypad, String digits) {
        int[] keys = {R.id.passcode_key_0, R.id.passcode_key_1, R.id.passcode_key_2, R.id.passcode_key_3,
                R.id.passcode_key_4, R.id.passcode_key_5, R.id.passcode_key_6, R.id.passcode_key_7,
                R.id.passcode_key_8, R.id.passcode_key_9};
        for (char digit : digits.toCharArray()) {
            keypad.findViewById(keys[digit - '0']).performClick();
        }
        App.idle();
    }

    private static String subtitle(Activity keypad) {
        return ((TextView) keypad.findViewById(R.id.passcode_subtitle)).getText().toString();
    }

    @Test
    public void theSameCodeTwiceLeavesTheShelf() {
        Activity shelf = App.start().get();
        Activity keypad = openKeypad(shelf);
        assertEquals("Enter four new digits", subtitle(keypad));

        type(keypad, "2580");
        assertEquals("Enter the new four digits again", subtitle(keypad));
        type(keypad, "2581");
        assertEquals("The pass codes do not match. Try again.", ShadowToast.getTextOfLatestToast());
        assertFalse(keypad.isFinishing());

        type(keypad, "2580");
        assertTrue(keypad.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(keypad).getResultCode());

        shadowOf(shelf).receiveResult(keypad.getIntent(), Activity.RESULT_OK, null);
        assertTrue(shelf.isFinishing());
    }

    @Test
    public void backspaceResetAndCloseKeepTheShelf() {
        Activity shelf = App.start().get();
        Activity keypad = openKeypad(shelf);

        // Backspace takes back the last digit: 1, 2, back, 3, 4, 5 is the code 1345.
        type(keypad, "12");
        keypad.findViewById(R.id.passcode_backspace).performClick();
        assertTrue(keypad.findViewById(R.id.passcode_dot_1).isSelected());
        assertFalse(keypad.findViewById(R.id.passcode_dot_2).isSelected());
        type(keypad, "345");
        assertEquals("Enter the new four digits again", subtitle(keypad));

        // Reset hides itself and starts over: four digits are a new code, to be entered again.
        keypad.findViewById(R.id.passcode_reset).performClick();
        App.idle();
        assertEquals(View.INVISIBLE, keypad.findViewById(R.id.passcode_reset).getVisibility());
        assertEquals("Reset the pass code",
                ((TextView) keypad.findViewById(R.id.passcode_title)).getText().toString());
        type(keypad, "1345");
        assertEquals("Enter the same four digits again", subtitle(keypad));
        assertFalse(keypad.isFinishing());
        assertFalse(keypad.findViewById(R.id.passcode_dot_1).isSelected());

        keypad.findViewById(R.id.passcode_close).performClick();
        assertTrue(keypad.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(keypad).getResultCode());
        shadowOf(shelf).receiveResult(keypad.getIntent(), Activity.RESULT_CANCELED, null);
        assertFalse(shelf.isFinishing());
    }

    @Test
    public void aLinkHandedOverByTheLauncherOpensOnceTheCodeMatches() {
        Activity shelf = App.start().get();
        // While the kiosk is on, the shelf hands its web links to the keypad this way.
        PassCodeLauncher.openWebUrlWithPassCode(shelf, "http://127.0.0.1/guide");
        Activity keypad = Robolectric.buildActivity(PassCodeActivity.class,
                shadowOf(shelf).getNextStartedActivity()).setup().get();

        type(keypad, "2580");
        type(keypad, "2580");
        Intent opened = shadowOf(keypad).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://127.0.0.1/guide", opened.getDataString());
        assertTrue(keypad.isFinishing());
    }
}
