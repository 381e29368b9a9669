package com.taldaro.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.taldaro.crypto.VideoDrmFiles;
import com.taldaro.testing.App;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(com.taldaro.testing.AppTestRunner.class)
public class ArchiveExtractorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static byte[] bytes(int size, int seed) {
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            data[i] = (byte) (i * 31 + seed);
        }
        return data;
    }

    private File zip(String name, Object... entries) throws IOException {
        File zip = new File(folder.getRoot(), name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry((String) entries[i]));
                out.write((byte[]) entries[i + 1]);
                out.closeEntry();
            }
        }
        return zip;
    }

    @Test
    public void aBookZipIsUnpackedUnderTheFormatsNamesWithMarkedPagesAndProtectedVideo() throws Exception {
        Context context = App.context();
        byte[] page = bytes(3000, 1);
        byte[] audio = bytes(500, 2);
        byte[] video = bytes(1200, 3);
        byte[] widget = bytes(100, 4);
        byte[] content = "<content/>".getBytes(StandardCharsets.UTF_8);
        File zip = zip("1005.zip", "info/content.xml", content, "img/0001.jpg", page, "resource/a.mp3", audio,
                "resource/clip.mp4", video, "resource/widget.zip", widget);
        File book = new File(folder.getRoot(), "1005");

        assertTrue(new ArchiveExtractor(context, zip.getPath(), book.getPath(), 1).extract());

        assertArrayEquals(content, Files.readAllBytes(new File(book, "info/content.ipf").toPath()));
        byte[] marked = Files.readAllBytes(new File(book, "img/0001.ipf").toPath());
        assertEquals("iportfolio", new String(marked, 0, 10, StandardCharsets.US_ASCII));
        assertArrayEquals(page, Arrays.copyOfRange(marked, 10, marked.length));
        assertArrayEquals(audio, Files.readAllBytes(new File(book, "resource/a.apf").toPath()));
        assertArrayEquals(widget, Files.readAllBytes(new File(book, "resource/widget.zip").toPath()));
        assertFalse(zip.exists());

        // The video is stored scrambled behind its marker, and restoring gives the original back.
        File clip = new File(book, "resource/clip.vpf");
        assertArrayEquals(new byte[] {0, 3, 1, 3, 4, 0, 8, 2, 8, 8}, Arrays.copyOf(Files.readAllBytes(clip.toPath()), 10));
        VideoDrmFiles.restore(context, clip.getAbsolutePath());
        assertArrayEquals(video, Files.readAllBytes(clip.toPath()));
    }

    @Test
    public void aNestedZipKeepsItsNamesAndAnEntryOutsideTheTargetStopsTheUnpacking() throws Exception {
        Context context = App.context();
        byte[] page = bytes(300, 5);
        File nested = zip("audio.zip", "img/0001.jpg", page);
        File target = new File(folder.getRoot(), "1005/audio");
        assertTrue(new ArchiveExtractor(context, nested.getPath(), target.getPath(), 2).extract());
        assertArrayEquals(page, Files.readAllBytes(new File(target, "img/0001.jpg").toPath()));

        File evil = zip("evil.zip", "info/content.xml", page, "../../escaped.txt", page);
        File book = new File(folder.getRoot(), "1006");
        assertFalse(new ArchiveExtractor(context, evil.getPath(), book.getPath(), 1).extract());
        assertFalse(new File(folder.getRoot(), "escaped.txt").exists());
        assertFalse(new File(folder.getRoot().getParentFile(), "escaped.txt").exists());
        assertTrue(evil.exists());
    }
}
