package com.telnoren.decompression.diy.ad;

import android.app.Activity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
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
 * Loads and shows the interstitial (a full-screen video ad) and the banner in the activity last
 * given to init(Activity), which callers repeat before each use.
 */
public final class AdManager {
    /**
     * Created lazily under the class lock in getInstance(). After that it lives as long as the
     * process.
     */
    private static AdManager instance;

    /**
     * Weak, so the singleton does not keep a closed activity in memory. Once the activity is
     * collected, currentActivity() yields null and showInterstitial keeps the ad.
     */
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
     * Makes the activity the one ads show in; a load started for the previous one is dropped, a
     * loaded interstitial is kept. Nothing loads while the SDK is not initialised.
     */
    public void init(Activity activity) {
        // An early return here keeps a load that is running and its pending show. Any other
        // activity resets both flags, and the callbacks then drop the old load.
        if (adNative != null && activity == currentActivity()) {
            return;
        }
        activityRef = new WeakReference<>(activity);
        interstitialLoading = false;
        showWhenLoaded = false;
        // A null loader makes every later load a no-op until init is called again after the SDK
        // has initialised.
        adNative = TTAdSdk.isInitSuccess() ? AdSdk.getInstance().createAdNative(activity) : null;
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
            // The flags are OR-ed, so a load-only call never cancels a show that is already
            // waiting.
            this.showWhenLoaded |= showWhenLoaded;
            return;
        }
        // The loader is captured so the callbacks can tell whether init() or destroy() replaced it
        // while the request ran.
        TTAdNative loader = adNative;
        String codeId = ConfigStore.getInstance().getInterstitialCodeId();
        if (loader == null || TextUtils.isEmpty(codeId)) {
            return;
        }
        interstitialLoading = true;
        this.showWhenLoaded = showWhenLoaded;
        loader.loadFullScreenVideoAd(slot(codeId, false), new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // A load finishing after destroy() or a change of activity is dropped.
                if (loader == adNative) {
                    interstitialLoading = false;
                    AdManager.this.showWhenLoaded = false;
                }
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                if (loader != adNative) {
                    return;
                }
                interstitialLoading = false;
                // The ad is kept even when no show is waiting. The next loadInterstitial(true)
                // shows it without loading again.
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

    /** Loads a banner into the container, which is hidden while there is no banner to show. */
    public void showBanner(FrameLayout container) {
        if (container == null) {
            return;
        }
        TTAdNative loader = adNative;
        String codeId = ConfigStore.getInstance().getBannerCodeId();
        if (loader == null || TextUtils.isEmpty(codeId)) {
            hide(container);
            return;
        }
        loader.loadBannerExpressAd(slot(codeId, true), new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                hide(container);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // The container is cleared on every result, stale ones included. It becomes
                // visible again only when a new view is added.
                hide(container);
                if (loader != adNative || ads == null || ads.isEmpty()) {
                    return;
                }
                // The previous banner is detached and destroyed before the new one takes its
                // place.
                releaseBanner();
                bannerAd = ads.get(0);
                View view = bannerAd.getExpressAdView();
                if (view != null) {
                    container.addView(view);
                    container.setVisibility(View.VISIBLE);
                    bannerAd.render();
                }
            }
        });
    }

    /** Releases the loaded ads and forgets the activity; loads still running are then ignored. */
    public void destroy() {
        releaseBanner();
        interstitialAd = null;
        interstitialLoading = false;
        showWhenLoaded = false;
        adNative = null;
        activityRef = null;
    }

    /** Shows the loaded interstitial, keeping it while the current activity is gone or closing. */
    private void showInterstitial() {
        Activity activity = currentActivity();
        // When the activity is gone or closing, the ad stays loaded, so a later showAd can still
        // use it.
        if (interstitialAd == null || activity == null || activity.isFinishing()) {
            return;
        }
        TTFullScreenVideoAd ad = interstitialAd;
        // The ad is cleared before it is shown, so it is shown only once, even if showing starts
        // another request.
        interstitialAd = null;
        ad.showFullScreenVideoAd(activity);
    }

    private void releaseBanner() {
        if (bannerAd == null) {
            return;
        }
        View view = bannerAd.getExpressAdView();
        // The view is detached from its parent before destroy, so no container keeps a destroyed
        // ad view.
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
     * A slot for one ad as wide as the screen (in dp; 360 x 640 without an activity): a 600 x 90
     * banner, or the full screen.
     */
    private AdSlot slot(String codeId, boolean banner) {
        Activity activity = currentActivity();
        DisplayMetrics metrics = activity == null ? null : activity.getResources().getDisplayMetrics();
        // A 1080-pixel-wide screen at density 3.0 gives 360 dp. The banner is then 360 * 90 / 600
        // = 54 dp tall.
        float width = metrics == null ? 360f : metrics.widthPixels / metrics.density;
        float height = banner ? width * 90f / 600f
                : metrics == null ? 640f : metrics.heightPixels / metrics.density;
        return new AdSlot.Builder().setCodeId(codeId).setExpressViewAcceptedSize(width, height).setAdCount(1)
                .build();
    }
}
