// Stand-in for the Pangle (bytedance) ad SDK: ad services are not rebuilt, so this SDK
// initialises and answers every ad load with its no-fill error.
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Loads ads. Every load is answered with onError(NO_FILL, ...) on the main thread.
 */
public final class TTAdNative {
    private static final int NO_FILL = 20001;

    TTAdNative() {
    }

    /** Loads a splash ad within timeout ms. */
    public void loadSplashAd(AdSlot adSlot, SplashAdListener listener, int timeout) {
        noFill(adSlot, listener::onError);
    }

    /** Loads a full-screen video ad. */
    public void loadFullScreenVideoAd(AdSlot adSlot, FullScreenVideoAdListener listener) {
        noFill(adSlot, listener::onError);
    }

    /** Loads express banner ads. */
    public void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        noFill(adSlot, listener::onError);
    }

    private interface ErrorCallback {
        void onError(int code, String message);
    }

    private static void noFill(AdSlot adSlot, ErrorCallback callback) {
        String codeId = adSlot == null ? null : adSlot.codeId;
        new Handler(Looper.getMainLooper()).post(
                () -> callback.onError(NO_FILL, "no ad for code id " + codeId));
    }

    /** Result of {@link #loadSplashAd}. */
    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    /** Result of {@link #loadFullScreenVideoAd}. */
    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();
    }

    /** Result of {@link #loadBannerExpressAd}. */
    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }
}
