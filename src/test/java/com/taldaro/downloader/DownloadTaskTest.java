package com.taldaro.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.taldaro.database.DownloadEntry;
import com.taldaro.database.DownloadStore;
import com.taldaro.testing.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

import server.ReplacementServer;

@RunWith(com.taldaro.testing.AppTestRunner.class)
public class DownloadTaskTest {
    private HttpServer host;

    @After
    public void tearDown() {
        if (host != null) host.stop(0);
    }

    private static DownloadEntry entry(String bid, String xml, String... urls) {
        DownloadEntry entry = new DownloadEntry();
        entry.bid = bid;
        entry.bidHash = bid.hashCode();
        entry.title = bid;
        entry.author = "";
        entry.xml = xml;
        entry.isZip = xml.endsWith(".zip");
        entry.fileList = new LinkedList<>(Arrays.asList(urls));
        entry.status = 1;
        DownloadStore.getInstance(App.context()).insertIfAbsent(entry);
        return entry;
    }

    /** Starts a host that answers every request with the handler; returns the URL of book 2001 on it. */
    private String serve(HttpHandler handler) throws IOException {
        host = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        host.createContext("/", handler);
        host.start();
        return "http://127.0.0.1:" + host.getAddress().getPort() + "/books/2001";
    }

    private static void run(DownloadEntry entry) {
        DownloadTask task = new DownloadTask(App.context(), entry);
        task.onTaskStarted();
        task.run();
        task.onTaskFinished();
    }

    @Test
    public void aBookResumesFromThePartOnDiskAndLeavesOtherBooksAlone() throws Exception {
        Context context = App.context();
        Downloads.freshDevice(1L << 30, "1005");
        Downloads.serveSampleAs("1005");
        String url = ReplacementServer.baseUrl() + "books/1005.zip";
        byte[] zip = new URL(url).openStream().readAllBytes();
        File root = context.getExternalFilesDir(null);
        File other = new File(root, "1002/info/content.ipf");
        other.getParentFile().mkdirs();
        Files.write(other.toPath(), new byte[] {1, 2, 3});
        new File(root, "1005").mkdirs();
        Files.write(new File(root, "1005/1005.zip").toPath(), Arrays.copyOf(zip, 1000));

        run(entry("1005", url, url));

        assertEquals(4, Downloads.stored("1005").status);
        assertEquals(zip.length - 1000, Downloads.stored("1005").downloaded);
        assertArrayEquals(Files.readAllBytes(Downloads.SAMPLE.resolve("info/content.xml")),
                Files.readAllBytes(new File(root, "1005/info/content.ipf").toPath()));
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(other.toPath()));
    }

    @Test
    public void aFileIsFetchedAgainAfterAFailedAttemptAndStoredAsServed() throws Exception {
        Context context = App.context();
        Downloads.freshDevice(1L << 30, "2001");
        byte[] content = Files.readAllBytes(Downloads.SAMPLE.resolve("info/content.xml"));
        // A host that is busy at the first request and compresses what it sends when asked to.
        AtomicInteger requests = new AtomicInteger();
        String base = serve(exchange -> {
            if (requests.incrementAndGet() == 1) {
                exchange.sendResponseHeaders(503, -1);
            } else {
                byte[] body = content;
                String encoding = exchange.getRequestHeaders().getFirst("Accept-Encoding");
                if (encoding != null && encoding.contains("gzip")) {
                    ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                    try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
                        out.write(content);
                    }
                    body = zipped.toByteArray();
                    exchange.getResponseHeaders().set("Content-Encoding", "gzip");
                }
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });

        run(entry("2001", base + "/info/book.xml", base + "/info/content.xml"));

        assertEquals(4, Downloads.stored("2001").status);
        assertTrue(requests.get() >= 2);
        assertArrayEquals(content, Files.readAllBytes(
                new File(context.getExternalFilesDir(null), "2001/books/2001/info/content.ipf").toPath()));
    }

    @Test
    public void aReplyWithoutALengthOrRangeIsStoredWhole() throws Exception {
        Context context = App.context();
        Downloads.freshDevice(1L << 30, "2001");
        byte[] content = Files.readAllBytes(Downloads.SAMPLE.resolve("info/content.xml"));
        String base = serve(exchange -> {
            // Length 0: the body goes in chunks, with no Content-Length.
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(content);
            }
            exchange.close();
        });
        // Part of the file is on disk already; this host ignores the Range and sends it all.
        File stored = new File(context.getExternalFilesDir(null), "2001/books/2001/info/content.ipf");
        stored.getParentFile().mkdirs();
        Files.write(stored.toPath(), Arrays.copyOf(content, 100));

        run(entry("2001", base + "/info/book.xml", base + "/info/content.xml"));

        assertEquals(4, Downloads.stored("2001").status);
        assertArrayEquals(content, Files.readAllBytes(stored.toPath()));
    }
}
