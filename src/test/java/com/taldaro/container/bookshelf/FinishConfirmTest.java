package com.taldaro.container.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.taldaro.eplis.R;
import com.taldaro.testing.App;
import com.taldaro.testing.AppTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The exit icon's confirmation: stay keeps the app, close ends it. */
@RunWith(AppTestRunner.class)
public class FinishConfirmTest {

    @Before
    public void fresh() {
        BookshelfSteps.fresh();
    }

    @After
    public void close() {
        BookshelfSteps.close();
    }

    @Test
    public void theExitIconAsksBeforeClosing() {
        Activity activity = BookshelfSteps.start();
        // The icon is shown in the partner build (its package name); this build keeps it hidden.
        BookshelfSteps.click(activity, R.id.iv_yoon_exit);
        AlertDialog dialog = BookshelfSteps.dialog(AlertDialog.class);
        assertEquals(BookshelfSteps.text(R.string.yoon_finish_title),
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        App.idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        BookshelfSteps.click(activity, R.id.iv_yoon_exit);
        BookshelfSteps.dialog(AlertDialog.class).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
        assertTrue(activity.isFinishing());
    }
}
