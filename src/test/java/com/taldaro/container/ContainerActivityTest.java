package com.taldaro.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.squareup.otto.Subscribe;
import com.taldaro.container.popup.PermissionAgreeDialog;
import com.taldaro.container.popup.UserGuideDialog;
import com.taldaro.database.DownloadStore;
import com.taldaro.eplis.R;
import com.taldaro.testing.App;
import com.taldaro.testing.AppTestRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.bookshelf.args.BookshelfArgs;
import app.bookshelf.args.IntentArgs;
import app.core.BusProvider;
import app.links.LinkModels;
import app.links.LinkType;
import args.FinishEvent;
import common.StateEvents;
import server.ReplacementServer;

@RunWith(AppTestRunner.class)
public class ContainerActivityTest {

    /** What the main screen posts on the app's bus for others. */
    public static class Posted {
        final List<Object> events = new ArrayList<>();

        @Subscribe
        public void on(BookshelfArgs.IndexValue granted) {
            events.add(granted);
        }

        @Subscribe
        public void on(StateEvents.NetworkState state) {
            events.add(state);
        }
    }

    private final Posted posted = new Posted();

    @After
    public void stopListening() {
        BusProvider.unregister(posted);
    }

    /** A fresh install: the toolbar with the action bar, the closed drawer, the shelf, and the guide on top. */
    @Test
    public void aFreshInstallShowsTheShelfUnderTheGuide() {
        Activity activity = App.start().get();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertTrue(toolbar.findViewById(R.id.container_action_bar) instanceof ContainerActionBar);
        assertFalse(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.LEFT));
        RecyclerView shelf = activity.findViewById(R.id.bookshelf);
        App.waitFor("the server's sample book on the shelf", () -> shelf.getAdapter() != null && shelf.getAdapter().getItemCount() == 1);

        Dialog guide = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof UserGuideDialog).findFirst().get();
        assertTrue(guide.isShowing());
        ViewPager pages = guide.findViewById(R.id.user_guide);
        assertEquals(11, pages.getAdapter().getCount());
        assertEquals(View.GONE, guide.findViewById(R.id.guide_indicator_12).getVisibility());
        assertTrue(((RadioButton) guide.findViewById(R.id.guide_indicator_1)).isChecked());
        pages.setCurrentItem(10);
        assertTrue(((RadioButton) guide.findViewById(R.id.guide_indicator_11)).isChecked());
        assertFalse(((RadioButton) guide.findViewById(R.id.guide_indicator_1)).isChecked());
    }

    /** Closing the guide brings the permission notice, which only its button closes; neither comes again. */
    @Test
    public void theGuideAndThePermissionNoticeShowOnlyOnTheFirstRun() {
        App.start();
        assertTrue(App.clickInDialog(R.id.guide_close));
        Dialog notice = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof PermissionAgreeDialog && d.isShowing()).findFirst().get();
        notice.onBackPressed();
        assertTrue(notice.isShowing());
        assertTrue(App.clickInDialog(R.id.permission_agree));
        assertFalse(notice.isShowing());

        App.start();
        assertTrue(ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing())
                .noneMatch(d -> d instanceof UserGuideDialog || d instanceof PermissionAgreeDialog));
    }

    /** The storage request the agreement notice posts (code 4000), and what each answer brings. */
    @Test
    public void theStoragePermissionAnswerIsHandedOn() {
        Activity activity = App.startPastFirstRun().get();
        BusProvider.register(posted);
        ShadowActivity screen = shadowOf(activity);

        BusProvider.post(new BookshelfArgs.StringIntPair(Manifest.permission.WRITE_EXTERNAL_STORAGE, 4000));
        ShadowActivity.PermissionsRequest request = screen.getLastRequestedPermission();
        assertEquals(4000, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        activity.onRequestPermissionsResult(4000, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.runtime_permission_has_been_denied), ShadowToast.getTextOfLatestToast());
        assertTrue(posted.events.isEmpty());

        activity.onRequestPermissionsResult(4000, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(4000, ((BookshelfArgs.IndexValue) posted.events.get(0)).index);
    }

    /** A link handed over on the bus opens in its app (dialler, PDF viewer, browser) and the main screen closes. */
    @Test
    public void aLinkOnTheBusOpensInItsAppAndTheMainScreenCloses() {
        Activity activity = App.startPastFirstRun().get();
        ShadowActivity screen = shadowOf(activity);
        File pdf = new File(activity.getExternalFilesDir(null), "certificate/c.pdf");

        BusProvider.post(new LinkModels.LinkRecord("0101234567", LinkType.TEL));
        BusProvider.post(new LinkModels.LinkRecord(pdf.getPath(), LinkType.PDF_DOWNLOAD));
        BusProvider.post(new LinkModels.LinkRecord("https://example.org/page", LinkType.WEB_LINK));

        // The latest started comes first.
        Intent web = screen.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("https://example.org/page"), web.getData());
        Intent view = screen.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", view.getType());
        assertEquals("content://com.taldaro.eplis.provider/external_files/certificate/c.pdf", view.getData().toString());
        Intent dial = screen.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:0101234567"), dial.getData());
        assertTrue(activity.isFinishing());
    }

    /** The leave-the-app confirmation posts FinishEvent. */
    @Test
    public void aFinishEventClosesTheMainScreen() {
        Activity activity = App.startPastFirstRun().get();
        BusProvider.post(new FinishEvent());
        assertTrue(activity.isFinishing());
    }

    /** The store page hands over a book's descriptor link, which goes to the downloader (here one the server lacks). */
    @Test
    public void aDownloadIntentFromTheStoreReachesTheDownloader() {
        Activity activity = App.startPastFirstRun().get();
        Intent fromStore = new Intent().putExtra("url", ReplacementServer.baseUrl() + "books/9999.xml");
        BusProvider.post(new IntentArgs.IntentHolder(fromStore));
        String failed = activity.getString(R.string.download_prepare_failed);
        App.waitFor("the download's failure notice", () -> ShadowDialog.getLatestDialog().isShowing()
                && App.describe(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(failed));
    }

    /** The connectivity broadcast: the network coming back is posted, losing it is not. */
    @Test
    public void theNetworkComingBackIsPosted() {
        Activity activity = App.startPastFirstRun().get();
        BusProvider.register(posted);
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);

        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        App.idle();
        assertTrue(((StateEvents.NetworkState) posted.events.get(0)).connected);

        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        App.idle();
        assertEquals(1, posted.events.size());
    }

    /** Back closes an open search first; the next Back leaves. */
    @Test
    public void backClosesTheSearchFirst() {
        Activity activity = App.startPastFirstRun().get();
        ContainerActionBar bar = activity.findViewById(R.id.container_action_bar);
        bar.startSearch();

        activity.onBackPressed();
        assertFalse(bar.isSearchActive());
        assertEquals(View.GONE, activity.findViewById(R.id.search_wrapper).getVisibility());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
