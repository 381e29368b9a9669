package com.taldaro.container;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.taldaro.StoragePaths;
import com.taldaro.database.DownloadEntry;
import com.taldaro.database.DownloadStore;
import com.taldaro.downloader.DownloadService;
import com.taldaro.testing.App;
import com.taldaro.testing.AppTestRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import app.core.BusProvider;
import app.core.ModelHolders;

/** What the application does when the process starts, and the download requests it takes from the bus. */
@RunWith(AppTestRunner.class)
public class ContainerApplicationTest {

    private static final String[] BIDS = {"2001", "2002", "2003"};

    @After
    public void forgetTheBooks() {
        for (String bid : BIDS) {
            DownloadStore.getInstance(App.context()).deleteBook(bid);
        }
    }

    private static DownloadEntry book(String bid, int status) {
        DownloadEntry book = new DownloadEntry();
        book.bid = bid;
        book.title = "Book " + bid;
        book.author = "";
        book.status = status;
        book.xml = "books/" + bid + ".zip";
        return book;
    }

    /** The next process start (onCreate as the system calls it): waiting downloads pause, warned ones wait to retry. */
    @Test
    public void aProcessStartPausesUnfinishedDownloadsAndSetsTheStoragePaths() {
        ContainerApplication application = (ContainerApplication) App.context();
        DownloadStore store = DownloadStore.getInstance(application);
        store.insertIfAbsent(book("2001", 3));
        store.insertIfAbsent(book("2002", 9));
        store.insertIfAbsent(book("2003", 4));

        application.onCreate();

        assertEquals(5, store.findDownload("2001").status);
        assertEquals(10, store.findDownload("2002").status);
        assertEquals(4, store.findDownload("2003").status);
        assertEquals(application.getExternalFilesDir(null) + "/", StoragePaths.getRootDir(StoragePaths.STORAGE_FILES));
    }

    /** A download asked for on the bus starts the download service. */
    @Test
    public void aDownloadAskedForOnTheBusStartsTheDownloadService() {
        BusProvider.post(new ModelHolders.ModelWrappers.DatabaseRecordWrapper(book("2001", 0)));
        assertEquals(DownloadService.class.getName(),
                shadowOf((Application) App.context()).getNextStartedService().getComponent().getClassName());
    }
}
