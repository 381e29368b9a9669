package com.taldaro.viewer.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.taldaro.crypto.FileCrypto;
import com.taldaro.testing.AppTestRunner;
import com.taldaro.testing.BookCopy;
import com.taldaro.testing.Shelf;
import com.taldaro.viewer.GlobalState;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import content.model.ContentItem;

/** The book's info files as the viewer reads them: plain, or marked and encrypted with the book's key. */
@RunWith(AppTestRunner.class)
public class BookFilesTest {

    @Test
    public void markedInfoFilesAreDecryptedWithTheBooksKeyAndReadAsThePlainOnes() throws Exception {
        Activity shelf = Shelf.loggedIn("learner01", "study-pass-1");
        Shelf.download(shelf, "1001");
        File marked = BookCopy.of(shelf, "1001", "marked", content -> content);
        for (String name : new String[]{"info/content.ipf", "info/search.ipf"}) {
            File file = new File(marked, name);
            file.setWritable(true);
            Files.write(file.toPath(), mark(Files.readAllBytes(file.toPath()), "1001"));
            assertTrue(FileCrypto.isMarked(file.getPath()));
        }

        GlobalState.changeBook(shelf, marked.getPath(), "1001");
        assertEquals("1001", GlobalState.mBookId);
        assertEquals("Sam's First Day", GlobalState.mBookTitle);
        assertEquals(7, GlobalState.getTotalPageCount());
        assertEquals(List.of("cbq", "cbq", "cbq", "cwq"), names(ContentInfo.getQuizElements(5)));
        assertEquals(List.of("widget", "web", "web", "pen"), names(ContentInfo.getAudioElements(3)));
        assertArrayEquals(new boolean[]{false, true, true, true, false}, new boolean[]{ContentInfo.hasAnswerSheet(3),
                ContentInfo.hasAnswerSheet(4), ContentInfo.hasAnswerSheet(5), ContentInfo.hasAnswerSheet(6), ContentInfo.hasAnswerSheet(7)});
        assertEquals(7, SearchIndex.getResults().size());
        assertTrue(SearchIndex.getResults().get(3).text.contains("Which animal says meow?"));
        byte[] otherKey = FileCrypto.decryptAes("1002", new File(marked, "info/content.ipf").getPath());
        assertFalse(otherKey != null && new String(otherKey, StandardCharsets.UTF_8).contains("<spindlebook"));
    }

    /** The format's rule: the marker, then the file in AES/ECB with zero-byte padding, keyed by SHA-256 of the bid. */
    private static byte[] mark(byte[] plain, String bid) throws Exception {
        byte[] key = MessageDigest.getInstance("SHA-256").digest(bid.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/ZeroBytePadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(FileCrypto.marker());
        out.write(cipher.doFinal(plain));
        return out.toByteArray();
    }

    private static List<String> names(List<ContentItem> items) {
        List<String> names = new ArrayList<>();
        for (ContentItem item : items) {
            names.add(item.name);
        }
        return names;
    }
}
