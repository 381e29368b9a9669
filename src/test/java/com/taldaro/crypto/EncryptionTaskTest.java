package com.taldaro.crypto;

import static org.junit.Assert.assertArrayEquals;

import android.content.Context;

import com.taldaro.StoragePaths;
import com.taldaro.database.DownloadEntry;
import com.taldaro.database.DownloadStore;
import com.taldaro.testing.App;
import com.taldaro.testing.AppTestRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import server.ReplacementServer;

/** The start's CryptoFacade.runEncryption: the videos of downloaded books get their header protected. */
@RunWith(AppTestRunner.class)
public class EncryptionTaskTest {

    @After
    public void forgetTheBook() {
        DownloadStore.getInstance(App.context()).deleteBook("1003");
    }

    @Test
    public void theStartProtectsTheVideosOfDownloadedBooks() throws Exception {
        Context context = App.context();
        DownloadEntry book = new DownloadEntry();
        book.bid = "1003";
        book.title = "Animals at Night";
        book.author = "";
        book.status = 4;
        book.xml = ReplacementServer.baseUrl() + "books/1003.zip";
        DownloadStore.getInstance(context).insertIfAbsent(book);
        File video = new File(StoragePaths.getBookFilePath(book), "resource/clip.vpf");
        video.getParentFile().mkdirs();
        byte[] original = new byte[400];
        Arrays.fill(original, (byte) 7);
        Files.write(video.toPath(), original);

        App.start();

        byte[] protectedHead = Arrays.copyOf(Files.readAllBytes(video.toPath()), 10);
        assertArrayEquals(new byte[] {0, 3, 1, 3, 4, 0, 8, 2, 8, 8}, protectedHead);
        VideoDrmFiles.restore(context, video.getAbsolutePath());
        assertArrayEquals(original, Files.readAllBytes(video.toPath()));
    }
}
