package com.taldaro.viewer.view.menu;

import com.taldaro.viewer.ViewerResources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.taldaro.testing.App;
import com.taldaro.testing.AppTestRunner;
import com.taldaro.testing.Quizzes;
import com.taldaro.viewer.BookActivity;
import com.taldaro.viewer.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.junit.runner.RunWith;

/**
 * The toolbar's answer buttons follow the page shown: the answer sheet button only where the page
 * has a sheet (pages 4 to 6 of the sample book), the check button only where it has quizzes.
 */
@RunWith(AppTestRunner.class)
public class AnswerSheetStateTest {

    @Test
    public void theSheetAndCheckButtonsFollowThePageAndTheSheetOpens() {
        BookActivity book = Quizzes.openAt(2);
        View sheet = book.findViewById(R.id.answer_page_button);
        View check = book.findViewById(R.id.tool_button);
        assertFalse(sheet.isEnabled());
        assertFalse(check.isEnabled());

        Quizzes.show(book, 5);
        assertTrue(sheet.isEnabled());
        assertTrue(check.isEnabled());

        sheet.performClick();
        App.idle();
        View panel = book.findViewById(R.id.flyin_sheet_panel);
        assertNotNull(panel);
        ViewPager files = panel.findViewById(R.id.flyin_pager);
        assertEquals(1, files.getAdapter().getCount());

        // Quizzes not yet answered still let the check tool open.
        Quizzes.show(book, 6);
        check.performClick();
        App.idle();
        assertFalse(ShadowToast.showedToast(book.getString(ViewerResources.Strings.TOOL_NOT_ALLOWED)));

        Quizzes.show(book, 7);
        assertFalse(sheet.isEnabled());
        assertFalse(check.isEnabled());
    }
}
