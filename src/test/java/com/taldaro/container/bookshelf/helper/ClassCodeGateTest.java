package com.taldaro.container.bookshelf.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.squareup.otto.Subscribe;
import com.taldaro.container.bookshelf.BookshelfSteps;
import com.taldaro.container.data.Book;
import com.taldaro.eplis.R;
import com.taldaro.testing.App;
import com.taldaro.testing.AppTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.bookshelf.args.BookshelfArgs;
import app.core.BusProvider;

/** The class-code gate before a download: a class-code book goes on only for a member with a class code. */
@RunWith(AppTestRunner.class)
public class ClassCodeGateTest {
    private final List<BookshelfArgs.BookListBox> passed = new ArrayList<>();

    @Subscribe
    public void onPassed(BookshelfArgs.BookListBox box) {
        passed.add(box);
    }

    @Before
    public void listen() {
        BookshelfSteps.fresh();
        BusProvider.register(this);
    }

    @After
    public void stop() {
        BusProvider.unregister(this);
    }

    @Test
    public void aClassCodeBookNeedsTheMembersClassCode() {
        Book classBook = new Book();
        classBook.bid = "1007";
        classBook.sale_type = "c";

        BookshelfSteps.login("monthly01", "study-pass-2");
        ClassCodeGate.checkClassCodeForBooks(App.context(), Collections.singletonList(classBook));
        String refused = App.context().getString(R.string.guide_code_message);
        App.waitFor("the refusal", () -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(passed.isEmpty());

        BookshelfSteps.login("learner01", "study-pass-1");
        ClassCodeGate.checkClassCodeForBooks(App.context(), Collections.singletonList(classBook));
        App.waitFor("the book passed on", () -> !passed.isEmpty());
        assertEquals("1007", passed.get(0).books.get(0).bid);
    }
}
