package com.telnoren.decompression.diy.ad;

import android.app.Activity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.telnoren.decompression.diy.config.ConfigStore;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Loads and shows the interstitial (a full-screen video ad) and the banner for the current
 * activity. One shared instance; init(Activity) is called before each use with the activity that
 * shows the ads.
 */
public final class AdManager {
    private static final String TAG = "AdManager";
    /**
     * Banner width to height, as in a 600 x 90 banner.
     */
    private static final float BANNER_RATIO = 600f / 90f;

    private static AdManager instance;

    private WeakReference<Activity> activityRef;
    private TTAdNative adNative;
    private TTFullScreenVideoAd interstitialAd;
    private TTNativeExpressAd bannerAd;
    private boolean interstitialLoading;
    private boolean showWhenLoaded;

    private AdManager() {
    }

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * Makes the activity the one ads are shown in. Without an initialised SDK there is no loader,
     * and nothing is loaded until one exists. A loaded interstitial is kept for the new activity.
     */
    public void init(Activity activity) {
        if (activity == null) {
            return;
        }
        if (adNative != null && activity == currentActivity()) {
            return;
        }
        activityRef = new WeakReference<>(activity);
        // A load started for the previous activity is dropped when it finishes.
        interstitialLoading = false;
        showWhenLoaded = false;
        if (!TTAdSdk.isInitSuccess()) {
            adNative = null;
            return;
        }
        adNative = AdSdk.getInstance().createAdNative(activity);
    }

    /**
     * Loads an interstitial unless one is loaded or loading. With showWhenLoaded a loaded ad shows
     * at once, or as soon as the load finishes; each ad shows once.
     */
    public void loadInterstitial(boolean showWhenLoaded) {
        if (interstitialAd != null) {
            if (showWhenLoaded) {
                showInterstitial();
            }
            return;
        }
        if (interstitialLoading) {
            this.showWhenLoaded |= showWhenLoaded;
            return;
        }
        final TTAdNative loader = adNative;
        String codeId = ConfigStore.getInstance().getInterstitialCodeId();
        if (loader == null || TextUtils.isEmpty(codeId)) {
            return;
        }
        interstitialLoading = true;
        this.showWhenLoaded = showWhenLoaded;
        float[] size = screenSizeDp();
        AdSlot slot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setExpressViewAcceptedSize(size[0], size[1])
                .setAdCount(1)
                .build();
        loader.loadFullScreenVideoAd(slot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d(TAG, "interstitial not loaded: " + code + " " + message);
                if (loader == adNative) {
                    interstitialLoading = false;
                    AdManager.this.showWhenLoaded = false;
                }
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                // A load finishing after destroy() or a change of activity is dropped.
                if (loader != adNative) {
                    return;
                }
                interstitialLoading = false;
                interstitialAd = ad;
                if (AdManager.this.showWhenLoaded) {
                    AdManager.this.showWhenLoaded = false;
                    showInterstitial();
                }
            }

            @Override
            public void onFullScreenVideoCached() {
            }
        });
    }

    /**
     * Loads a banner into the container. The container is hidden while there is no banner to
     * show.
     */
    public void showBanner(final FrameLayout container) {
        if (container == null) {
            return;
        }
        final TTAdNative loader = adNative;
        String codeId = ConfigStore.getInstance().getBannerCodeId();
        if (loader == null || TextUtils.isEmpty(codeId)) {
            hide(container);
            return;
        }
        float width = screenSizeDp()[0];
        AdSlot slot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setExpressViewAcceptedSize(width, width / BANNER_RATIO)
                .setAdCount(1)
                .build();
        loader.loadBannerExpressAd(slot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d(TAG, "banner not loaded: " + code + " " + message);
                hide(container);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (loader != adNative || ads == null || ads.isEmpty()) {
                    hide(container);
                    return;
                }
                releaseBanner();
                bannerAd = ads.get(0);
                View view = bannerAd.getExpressAdView();
                container.removeAllViews();
                if (view == null) {
                    hide(container);
                    return;
                }
                container.addView(view);
                container.setVisibility(View.VISIBLE);
                bannerAd.render();
            }
        });
    }

    /**
     * Releases the loaded ads and forgets the activity; loads still running are then ignored.
     */
    public void destroy() {
        releaseBanner();
        interstitialAd = null;
        interstitialLoading = false;
        showWhenLoaded = false;
        adNative = null;
        activityRef = null;
    }

    /**
     * Shows the loaded interstitial in the current activity, keeping it when that activity is gone
     * or closing.
     */
    private void showInterstitial() {
        Activity activity = currentActivity();
        if (interstitialAd == null || activity == null || activity.isFinishing()) {
            return;
        }
        TTFullScreenVideoAd ad = interstitialAd;
        interstitialAd = null;
        ad.showFullScreenVideoAd(activity);
    }

    private void releaseBanner() {
        if (bannerAd == null) {
            return;
        }
        View view = bannerAd.getExpressAdView();
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        bannerAd.destroy();
        bannerAd = null;
    }

    private static void hide(FrameLayout container) {
        container.removeAllViews();
        container.setVisibility(View.GONE);
    }

    private Activity currentActivity() {
        return activityRef == null ? null : activityRef.get();
    }

    /**
     * Width and height of the current activity's screen in dp; 360 x 640 when there is none.
     */
    private float[] screenSizeDp() {
        Activity activity = currentActivity();
        if (activity == null) {
            return new float[]{360f, 640f};
        }
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return new float[]{metrics.widthPixels / metrics.density, metrics.heightPixels / metrics.density};
    }
}
