package com.taldaro.viewer.view.readtome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;
import android.widget.TextView;

import com.taldaro.testing.App;
import com.taldaro.testing.AppTestRunner;
import com.taldaro.testing.BookLinks;
import com.taldaro.testing.Speaker;
import com.taldaro.viewer.BookActivity;
import com.taldaro.viewer.R;
import com.taldaro.viewer.player.AudioPlayer.PlayerState;
import com.taldaro.viewer.view.audio.AudioFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** Read to me: the book reads its pages aloud, turning them itself in continuous mode. */
@RunWith(AppTestRunner.class)
@Config(shadows = Speaker.class)
public class ReadToMeTest {

    private static String page(BookActivity book) {
        return ((TextView) book.findViewById(R.id.page_label)).getText().toString();
    }

    private static BookActivity openReadToMe(int page) {
        BookActivity book = BookLinks.open(page).get();
        book.findViewById(R.id.read_to_me_button).performClick();
        App.idleFor(500);
        return book;
    }

    @Test
    public void continuousReadingTurnsThePagesItselfAndStopsAtTheLastPage() {
        BookActivity book = openReadToMe(1);
        book.findViewById(R.id.read_to_me_continuous).performClick();
        App.waitWithClock("page 1's audio", () -> AudioFragment.getInstance().getPlayerState() == PlayerState.PLAYING);
        assertTrue(AudioFragment.getInstance().getPath().endsWith("/resource/p1_read.apf"));
        App.waitWithClock("page 2", () -> "2".equals(page(book)));
        App.idleFor(4000);
        assertEquals("3", page(book));
        App.idleFor(4 * 4000);
        assertEquals("7", page(book));
        App.idleFor(4000);
        assertEquals("7", page(book));
        assertTrue(((RadioButton) book.findViewById(R.id.read_to_me_off)).isChecked());
    }

    @Test
    public void pageReadingReadsThePageWithoutTurningItAndOffStopsTheReading() {
        BookActivity book = openReadToMe(1);
        AudioFragment audio = AudioFragment.getInstance();
        book.findViewById(R.id.read_to_me_page).performClick();
        App.waitWithClock("page 1's audio", () -> audio.getPlayerState() == PlayerState.PLAYING);
        App.waitWithClock("its end", () -> audio.getPlayerState() == PlayerState.STOP);
        App.idleFor(5000);
        assertEquals("1", page(book));

        book.findViewById(R.id.read_to_me_page).performClick();
        App.waitWithClock("page 1's audio again", () -> audio.getPlayerState() == PlayerState.PLAYING);
        book.findViewById(R.id.read_to_me_off).performClick();
        assertEquals(PlayerState.PAUSE, audio.getPlayerState());
        assertTrue(((RadioButton) book.findViewById(R.id.read_to_me_off)).isChecked());
    }
}
