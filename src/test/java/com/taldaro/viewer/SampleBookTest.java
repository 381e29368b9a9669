package com.taldaro.viewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.taldaro.StoragePaths;
import com.taldaro.container.util.AppConfig;
import com.taldaro.database.DownloadEntry;
import com.taldaro.database.DownloadStore;
import com.taldaro.downloader.DownloadTask;
import com.taldaro.testing.App;
import com.taldaro.testing.AppTestRunner;
import com.taldaro.viewer.util.BookInfo;
import com.taldaro.viewer.util.ContentInfo;
import com.taldaro.viewer.util.FileOpener;
import com.taldaro.viewer.util.ResourceLoader;
import com.taldaro.viewer.util.SearchIndex;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/** The sample book the replacement server serves (stubs/server/data/books/1001), read the way the viewer reads it. */
@RunWith(AppTestRunner.class)
public class SampleBookTest {

    /** Downloads book 1001's zip the way a shelf download does, unpacks it and opens it in the viewer's model. */
    @Test
    public void downloadedZipBookLoadsIntoTheViewer() throws IOException {
        Context context = App.context();
        DownloadEntry entry = new DownloadEntry();
        entry.bid = "1001";
        entry.bidHash = entry.bid.hashCode();
        entry.title = "Sam's First Day";
        entry.author = "R. Moss";
        entry.xml = AppConfig.BASE_URL + "books/1001.zip";
        entry.isZip = true;
        entry.fileList = new LinkedList<>(List.of(entry.xml));
        DownloadStore.getInstance(context).insertIfAbsent(entry);
        DownloadTask task = new DownloadTask(context, entry);
        task.onTaskStarted();
        task.run();
        task.onTaskFinished();
        assertEquals(4, entry.status);

        String dir = StoragePaths.getBookFilePathById(context, "1001");
        String[] renamed = {"info/content.ipf", "info/search.ipf", "img/0007.ipf", "thumbnail/t_0007.ipf",
                "resource/p1_read.apf", "resource/p1_group.apf", "resource/p1_star.apf", "resource/p2_clip.vpf",
                "resource/p2_photo3.ipf", "resource/p3_widget.zip", "subtitle/p2_clip_kor.ipf",
                "answer/p4_answers.ipf", "buttons/star_on.ipf"};
        for (String name : renamed) {
            assertTrue(name, new File(dir, name).isFile());
        }
        assertFalse(new File(dir, "README.ipf").exists());
        assertEquals("iportfolio", head(new File(dir, "img/0001.ipf"), 10));

        GlobalState.changeBook(context, dir, "1001");
        assertEquals("1001", GlobalState.mBookId);
        assertEquals("Sam's First Day", GlobalState.mBookTitle);
        assertEquals(7, GlobalState.getTotalPageCount());
        Bitmap page = ResourceLoader.decodeImage(3);
        assertEquals(600, page.getWidth());
        assertEquals(800, page.getHeight());
        assertNotNull(ResourceLoader.loadThumbnail("p4_answers.png"));
        assertNotNull(ResourceLoader.loadResource("p2_photo1.png"));
        assertTrue(new File(FileOpener.resolveFilePath("p1_group.m4a")).isFile());
        assertTrue(new File(FileOpener.resolvePath("p2_clip.mp4")).isFile());

        assertEquals(Arrays.asList("pagelink", "audio", "audio", "audio", "audio", "audio"), names(ContentInfo.getAudioElements(1)));
        assertEquals(Arrays.asList("p1_read.wav"), ContentInfo.getAudioPaths(true, 1));
        assertEquals(Arrays.asList("video", "video", "image"), names(ContentInfo.getAudioElements(2)));
        assertEquals(Arrays.asList("widget", "web", "web", "pen"), names(ContentInfo.getAudioElements(3)));
        assertEquals(Arrays.asList("mcq", "mcq", "mcq", "mcq", "saq", "woq"), names(ContentInfo.getQuizElements(4)));
        assertEquals(Arrays.asList("cbq", "cbq", "cbq", "cwq"), names(ContentInfo.getQuizElements(5)));
        assertEquals(Arrays.asList("cdq", "ddq"), names(ContentInfo.getQuizElements(6)));
        assertEquals(1, ContentInfo.getRecords(1).size());
        assertEquals(1, ContentInfo.getRecords(6).size());
        assertArrayEquals(new boolean[]{false, false, false, true, true, true, false},
                new boolean[]{ContentInfo.hasAnswerSheet(1), ContentInfo.hasAnswerSheet(2), ContentInfo.hasAnswerSheet(3),
                        ContentInfo.hasAnswerSheet(4), ContentInfo.hasAnswerSheet(5), ContentInfo.hasAnswerSheet(6),
                        ContentInfo.hasAnswerSheet(7)});
        assertEquals(7, SearchIndex.getResults().size());
        assertEquals(7, ContentInfo.getRootElement().getChild("spindlebook").getChild("toc").getChildren("item").size());
    }

    /** A descriptor URL (the store page's download) lists every file of the book, and each is served. */
    @Test
    public void descriptorListsEveryFileOfTheBook() throws IOException {
        BookInfo book = new BookInfo(App.context(), AppConfig.BASE_URL + "store/baab/info/book.xml");
        assertTrue(book.isValid());
        Queue<String> urls = book.getPageUrls();
        String host = AppConfig.BASE_URL + "store/baab";
        assertEquals(host + "/info/content.xml", urls.peek());
        assertTrue(urls.contains(host + "/img/0007.jpg"));
        assertTrue(urls.contains(host + "/subtitle/p2_clip_eng.srt"));
        assertTrue(urls.contains(host + "/answer/p5_answers.png"));
        assertTrue(urls.contains(host + "/buttons/star_off.png"));
        assertEquals(2 + 7 * 2 + 15, urls.size());
        for (String url : urls) {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            assertEquals(url, 200, connection.getResponseCode());
            connection.disconnect();
        }
    }

    private static List<String> names(List<content.model.ContentItem> items) {
        List<String> names = new ArrayList<>();
        for (content.model.ContentItem item : items) {
            names.add(item.name);
        }
        return names;
    }

    private static String head(File file, int length) throws IOException {
        try (FileInputStream in = new FileInputStream(file)) {
            return new String(in.readNBytes(length), StandardCharsets.US_ASCII);
        }
    }
}
