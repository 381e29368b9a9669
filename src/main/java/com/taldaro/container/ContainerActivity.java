/*
 * Hosts the main container screen: a toolbar with a navigation drawer, a first-run guide,
 * permission prompts, and a bus subscriber that turns posted events into actions such as opening
 * links, requesting permissions, starting book downloads and closing itself. onCreate builds the
 * views, chooses between the guide, the agreement dialog and the storage request, and registers a
 * connectivity receiver and the bus; onDestroy undoes both registrations. On a fresh start,
 * onPostCreate runs the version, encryption, time, ad, account and license checks. A storage grant
 * travels from onRequestPermissionsResult through the bus to onPermissionAllowed, which then runs
 * the version check.
 */
package com.taldaro.container;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import account.AccountChecker;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import app.bookshelf.args.BookshelfArgs;
import app.bookshelf.args.IntentArgs;
import args.FinishEvent;
import app.core.BusProvider;
import common.KLMInitializer;
import common.StateEvents;
import app.facade.BookRepository;
import app.facade.CryptoFacade;
import app.kiosk.KioskUtils;
import app.kiosk.PassCodeLauncher;
import app.links.LinkModels;
import network.NetworkInfo;

import com.taldaro.container.bookshelf.helper.StorageTypePreferences;
import com.taldaro.container.popup.PermissionAgreeDialog;
import com.taldaro.container.popup.UserGuideDialog;
import com.taldaro.container.rest.request.CheckAds;
import com.taldaro.container.rest.request.CheckTime;
import com.taldaro.container.util.BookHelper;
import com.taldaro.eplis.R;
import com.taldaro.knox.PassCodeActivity;
import com.taldaro.util.IntentUtils;
import com.taldaro.util.PermissionUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;

public class ContainerActivity extends AppCompatActivity {
    private DrawerLayout drawerLayout;
    private ContainerActionBar actionBar;
    /**
     * Posts a connected-state event only when a connectivity broadcast arrives while the device
     * reports a connection; losing the connection posts nothing.
     */
    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                if (NetworkInfo.isConnected(context)) {
                    BusProvider.post(new StateEvents.NetworkState(true));
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.container);

        // Set up navigation drawer.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Opening the drawer rebuilds the options menu and posts OpenSignal so bus subscribers can
        // react to it.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.nav_drawer_open, R.string.nav_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                invalidateOptionsMenu();

                BusProvider.post(new BookshelfArgs.OpenSignal());
            }
        };
        drawerLayout.addDrawerListener(toggle);

        actionBar = (ContainerActionBar) findViewById(R.id.container_action_bar);
        actionBar.setDrawerLayout(drawerLayout);
        actionBar.setActivity(this);

        // The first launch shows the guide and leaves the agreement check to its dismissal; later
        // launches show the agreement dialog until the user agrees, and only after agreement
        // request storage.
        if (isNewbie()) {
            Dialog dialog = new UserGuideDialog(this);
            dialog.show();
            dialog.setOnDismissListener(this::onNewbieDismissed);
        } else {
            if(!PermissionAgreeDialog.isAgreed(this)){    // 동의한적이 없으면 팝업을 띄운다.
                new PermissionAgreeDialog(this).show();
            } else {
                requestStoragePermission();
            }
        }

        // Both registrations are paired with the unregister calls in onDestroy.
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        BusProvider.register(this);
    }

    /**
     * Acts only under the second package name compared in this class, and only on Android M or
     * later while write access is missing; request code 4000 is the one onRequestPermissionsResult
     * and onPermissionAllowed recognize.
     */
    public void requestStoragePermission() {
        if ("com.yoons.spindle.eplis".equals(getPackageName())) {
            if (!PermissionUtils.hasPermission(ContainerActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4000);
            }
        }
    }

    @Override
    public void onDestroy() {
        CheckAds.dismiss();

        super.onDestroy();

        unregisterReceiver(connectivityReceiver);
        BusProvider.unregister(this);
    }

    private void onInitialized() {

    }

    @Override
    public void onBackPressed() {
        // While the action bar's search is active, Back ends the search instead of leaving the
        // screen.
        if (actionBar != null && actionBar.isSearchActive()) {
            actionBar.stopSearch();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The flag lives in this activity's private preferences and defaults to true, so a fresh
     * install counts as a first run until setNewbie(false).
     */
    private boolean isNewbie() {
        return getPreferences(Context.MODE_PRIVATE).getBoolean("newbie", true);
    }

    /**
     * Runs when the guide closes: it clears the first-run flag so the guide is not shown again,
     * then shows the agreement dialog if needed; unlike the later-launch path, it does not request
     * storage here.
     */
    private void onNewbieDismissed(DialogInterface dialog) {
        setNewbie(false);

        if(!PermissionAgreeDialog.isAgreed(this)){    // 동의한적이 없으면 팝업을 띄운다.
            new PermissionAgreeDialog(this).show();
        }
    }

    private void setNewbie(boolean value) {
        SharedPreferences.Editor preferences = getPreferences(Context.MODE_PRIVATE).edit();
        preferences.putBoolean("newbie", value);
        preferences.apply();
    }

    /**
     * Both licence keys are active: the kiosk is switched on with the saved pass code (Knox still
     * refuses without its enterprise permissions), the home key and power dialog are locked, and
     * the shelf shows its kiosk-exit icon.
     */
    @Subscribe
    public void onActivatedKLM(KLMInitializer.KeyDone done) {
        // Short-circuit: if the kiosk is already on, enabling is skipped; otherwise enabling is
        // tried with the saved pass code, and the lock steps run only when that returns true.
        if (KioskUtils.isProKioskEnabled()
                || KioskUtils.setProKioskEnabled(this, true, KioskUtils.loadPassCode(this))) {
            KioskUtils.disableHomeKeyIfProKiosk(this);
            KioskUtils.disablePowerDialog();
            BusProvider.post(new LinkModels.LinkTarget());
        }
    }

    @Subscribe
    public void onFinish(FinishEvent finishSign) {
        finish();
    }

    @Subscribe
    public void onPermissionAllowed(BookshelfArgs.IndexValue indexValue) {
        // Receives the IndexValue posted by onRequestPermissionsResult and checks the permission
        // again before the version check; other index values and the main package name do nothing
        // here.
        if (indexValue.index == 4000 && "com.yoons.spindle.eplis".equals(getPackageName())) {
            if (PermissionUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                BookHelper.checkVersion(this);
            }
        }
    }

    /**
     * Non-empty labels open by target type, and with kiosk mode on, PDF and web targets go through
     * the pass-code launcher. The activity finishes in every case, including a null record or
     * empty label, where nothing opens.
     */
    @Subscribe
    public void onMoveToLink(LinkModels.LinkRecord linkSign) {
        String link;
        if ((linkSign != null) && (linkSign.label != null) && (!TextUtils.isEmpty(linkSign.label))) {
            link = linkSign.label;
            switch (linkSign.target) {
                case TEL:
                    IntentUtils.dialPhone(this, link);
                    break;

                case PDF_DOWNLOAD:
                    if (KioskUtils.isProKioskEnabled()) {
                        PassCodeLauncher.openPdfWithPassCode(this, link);
                    } else {
                        IntentUtils.openPdf(this, link);
                    }
                    break;

                case WEB_LINK:
                    if (KioskUtils.isProKioskEnabled()) {
                        PassCodeLauncher.openWebUrlWithPassCode(this, link);
                    } else {
                        IntentUtils.openWebPage(this, link);
                    }
                    break;

                default:
                    break;
            }
        }

        finish();
    }

    @Subscribe
    public void onPassCodeForFinish(LinkModels.LinkPlaceholder passcode) {
        // Starts the pass-code screen with request code 3440; onActivityResult finishes this
        // activity only when that screen returns RESULT_OK.
        if (passcode != null) {
            Intent intent = new Intent(this, PassCodeActivity.class);
            startActivityForResult(intent, 3440);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 3440:
                finish();
                break;
        }
    }

    @Subscribe
    @TargetApi(23)
    public void onRequestPermissions(BookshelfArgs.StringIntPair pair) {
        // The pair's name is the permission and its count is the request code;
        // onRequestPermissionsResult acts only on code 4000.
        requestPermissions(new String[] { pair.name }, pair.count);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result of request 4000 is read, and an empty array is ignored. A grant
        // goes to onPermissionAllowed through the bus, a denial shows a toast, and any other value
        // asks the user to check settings.
        if ((grantResults.length > 0) && (requestCode == 4000)) {
            switch (grantResults[0]) {
                case PackageManager.PERMISSION_GRANTED:
                    BusProvider.post(new BookshelfArgs.IndexValue(requestCode));
                    break;
                case PackageManager.PERMISSION_DENIED:
                    Toast.makeText(this, R.string.runtime_permission_has_been_denied, Toast.LENGTH_LONG).show();
                    break;
                default:
                    Toast.makeText(this, R.string.runtime_permission_check_settings, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }

    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Runs only on a fresh start, so recreation from saved state does not repeat the startup
        // checks.
        if (savedInstanceState == null) {
            // The main package always runs the version check; the second one runs it only if
            // storage is already granted, and otherwise waits for the grant path through
            // onPermissionAllowed.
            if ("com.taldaro.eplis".equals(getPackageName())) {
                BookHelper.checkVersion(this);
            }
            if ("com.yoons.spindle.eplis".equals(getPackageName())) {
                if (PermissionUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    BookHelper.checkVersion(this);
                }
            }
            CryptoFacade.runEncryption(this);
            CheckTime.validTime(this);
            CheckAds.requestAds(this);
            AccountChecker.check(this);
            KioskUtils.activateEnterpriseLicense(this);
        }
    }

    @Subscribe
    public void onRequestDownload(IntentArgs.IntentHolder holder) {
        // Prefers the urls array extra and falls back to the single url extra, so an intent
        // carrying neither yields a list with one null entry.
        ArrayList<String> urls = new ArrayList<>();
        if (holder.intent.getStringArrayExtra("urls") != null) {
            urls.addAll(Arrays.asList(holder.intent.getStringArrayExtra("urls")));
        } else {
            urls.add(holder.intent.getStringExtra("url"));
        }
        BookRepository.startBookDownloads(this, urls, StorageTypePreferences.getStorageType(this));
    }
}
