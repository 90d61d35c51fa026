/*
 * Sets up process-wide services when the app starts. MultiDex is installed in attachBaseContext,
 * before onCreate runs. onCreate stores the instance that getContext returns, then initializes
 * permission checks, swipe-back, the app helpers and the LitePal database.
 */
package com.telnoren.decompression.diy;

import android.app.Application;
import android.content.Context;

import com.telnoren.decompression.diy.util.AppInitializer;
import com.qmuiteam.qmui.arch.QMUISwipeBackActivityManager;

import com.hjq.permissions.XXPermissions;

import org.litepal.LitePal;

public class App extends Application {
    private static App instance;

    public static App getContext() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        androidx.multidex.MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        XXPermissions.setCheckMode(true);
        QMUISwipeBackActivityManager.init(this);
        AppInitializer.init(this);
        LitePal.initialize(this);
    }
}
