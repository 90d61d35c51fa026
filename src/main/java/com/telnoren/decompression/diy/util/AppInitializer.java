package com.telnoren.decompression.diy.util;

import android.app.Application;

import com.telnoren.decompression.diy.config.AppConstants;
import com.telnoren.decompression.diy.config.ConfigStore;

import rxhttp.RxHttpPlugins;

/**
 * The app's own start-up set-up, run once from App.onCreate.
 */
public final class AppInitializer {
    private AppInitializer() {
    }

    /**
     * Reads the shipped settings, fills AppConstants from them and points RxHttp's relative
     * addresses at the configured server.
     */
    public static void init(Application application) {
        ConfigStore store = ConfigStore.getInstance();
        store.load();
        // Must come after load, since AppConstants is filled from what the store has just read.
        AppConstants.init();
        // RxHttp puts this in front of relative addresses, so set it before any request.
        RxHttpPlugins.setDefaultDomain(store.getServerUrl());
    }
}
