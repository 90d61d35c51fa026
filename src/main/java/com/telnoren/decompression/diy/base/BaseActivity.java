package com.telnoren.decompression.diy.base;

import android.Manifest;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.telnoren.decompression.diy.ad.AdManager;
import com.telnoren.decompression.diy.ad.AppFlags;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Base of the app's working screens: adds the initData hook, ads through AdManager (none when
 * AppFlags.skipAds), the permission-and-ad gate before an action, resume hooks and EventBus
 * registration for screens that declare @Subscribe methods.
 */
public abstract class BaseActivity extends ToolbarActivity {
    /**
     * 1.5 seconds.
     */
    private static final long ERROR_TIP_MILLIS = 1500L;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus.register throws for a class with no @Subscribe methods, so registration happens
        // only when the screen's own class declares one.
        if (hasSubscribers() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Runs after super.onCreate, so initView and initViews have already run.
        initData();
    }

    /**
     * Runs at creation after initViews, and again after a granted requestPermission.
     */
    protected void initData() {
    }

    /**
     * Whether the screen may be closed by swiping from its edge.
     */
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    /**
     * Loads an interstitial for this screen without showing it.
     */
    protected void loadAd() {
        if (AppFlags.skipAds) {
            return;
        }
        AdManager manager = AdManager.getInstance();
        // init comes before each use, so the ad binds to this screen, not to the last one that
        // asked.
        manager.init(this);
        manager.loadInterstitial(false);
    }

    /**
     * Shows the interstitial: a loaded one at once, otherwise as soon as it has loaded.
     */
    protected void showAd() {
        if (AppFlags.skipAds) {
            return;
        }
        AdManager manager = AdManager.getInstance();
        manager.init(this);
        manager.loadInterstitial(true);
    }

    /**
     * Loads a banner into the container.
     */
    protected void showBanner(FrameLayout container) {
        if (AppFlags.skipAds) {
            return;
        }
        AdManager manager = AdManager.getInstance();
        manager.init(this);
        manager.showBanner(container);
    }

    /**
     * Draws the layout under a translucent status bar with dark status-bar icons.
     */
    protected void initStatusBar() {
        QMUIStatusBarHelper.translucent(this);
        QMUIStatusBarHelper.setStatusBarLightMode(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPageShow always runs before onPermissionCheck.
        onPageShow();
        onPermissionCheck();
    }

    /**
     * Runs on every resume.
     */
    protected void onPageShow() {
    }

    /**
     * Runs on every resume after onPageShow, where a screen can reload once access was granted in
     * the system settings.
     */
    protected void onPermissionCheck() {
    }

    /**
     * The gate before initData: all-files access when askStorage (nothing more happens unless it
     * is granted), then the interstitial when withAd and ads are on.
     */
    protected void requestPermission(boolean askStorage, boolean withAd) {
        runGate(askStorage, withAd, this::initData);
    }

    /**
     * The same gate as requestPermission, ending in onActionReady.
     */
    protected void requestAction(boolean askStorage, boolean withAd) {
        runGate(askStorage, withAd, this::onActionReady);
    }

    /**
     * Runs when requestAction's gate has passed.
     */
    protected void onActionReady() {
    }

    /**
     * Shows a failure tip with the message and closes it after a short time.
     */
    protected void showErrorTip(View anchor, String msg) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        final QMUITipDialog tip = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
                .setTipWord(msg)
                .create();
        tip.show();
        // Without an anchor, the delayed close is posted on the window's decor view.
        View host = anchor != null ? anchor : getWindow().getDecorView();
        host.postDelayed(() -> {
            // The screen may be destroyed within the 1.5 seconds. In that case the tip is left
            // alone.
            if (tip.isShowing() && !isDestroyed()) {
                tip.dismiss();
            }
        }, ERROR_TIP_MILLIS);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, so no event reaches a screen being torn down.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    private void runGate(boolean askStorage, final boolean withAd, final Runnable action) {
        if (!askStorage) {
            passGate(withAd, action);
            return;
        }
        // Only the granted path is handled. When access is refused, the action never runs.
        XXPermissions.with(this)
                .permission(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        passGate(withAd, action);
                    }
                });
    }

    private void passGate(boolean withAd, Runnable action) {
        // showAd only starts or queues the interstitial, so the action runs at once without
        // waiting for the ad.
        if (withAd && !AppFlags.skipAds) {
            showAd();
        }
        action.run();
    }

    /**
     * Whether this screen's own class declares an EventBus @Subscribe method.
     */
    private boolean hasSubscribers() {
        // getDeclaredMethods skips inherited methods. A @Subscribe method declared only in a
        // superclass does not count.
        for (Method method : getClass().getDeclaredMethods()) {
            if (method.isAnnotationPresent(Subscribe.class)) {
                return true;
            }
        }
        return false;
    }
}
