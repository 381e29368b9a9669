/*
 * Application-wide download coordinator: MultiDex is installed in attachBaseContext before
 * anything else runs, and onCreate resets the app configuration and subscribes to the bus. Bus
 * events then start, stop or finish book downloads through the inherited download methods.
 */
package com.taldaro.container;

import android.content.Context;

import androidx.multidex.MultiDex;

import app.core.BusProvider;
import app.core.ModelHolders;
import app.facade.BookRepository;

import com.taldaro.BaseApplication;
import com.taldaro.container.rest.request.content.DownloadDone;
import com.taldaro.container.util.AppConfig;
import com.taldaro.database.DownloadEntry;
import com.squareup.otto.Subscribe;

public class ContainerApplication extends BaseApplication {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AppConfig.resetState(this);
        BusProvider.register(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        BusProvider.unregister(this);
    }

    @Override
    @Subscribe
    public void onStartDownload(ModelHolders.ModelWrappers.DatabaseRecordWrapper wrapper) {
        enqueueDownload(wrapper.record);
    }

    @Override
    @Subscribe
    public void onCancelDownload(ModelHolders.ModelWrappers.NameWrapper wrapper) {
        stopBookDownload(wrapper.name);
    }

    @Override
    @Subscribe
    public void onRemoveDownload(ModelHolders.ModelWrappers.TitleWrapper wrapper) {
        // Cancel-by-name and remove-by-title both end in stopBookDownload.
        stopBookDownload(wrapper.title);
    }

    @Subscribe
    public void onCompleteDownload(ModelHolders.RecordHolders.CountedLabel countedLabel) {
        // Only a label whose count equals 4 is handled; the entry is looked up by key, and
        // DownloadDone runs only if the entry exists, otherwise the event is dropped.
        if (countedLabel.count == 4) {
            DownloadEntry entry = BookRepository.getBook(getApplicationContext(), countedLabel.key);
            if (entry != null) {
                new DownloadDone(getApplicationContext(), entry).execute();
            }
        }
    }
}
