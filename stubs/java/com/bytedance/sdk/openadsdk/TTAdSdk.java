// Stand-in for the Pangle (bytedance) ad SDK: ad services are not rebuilt, so this SDK
// initialises and answers every ad load with its no-fill error.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * SDK entry point: initialisation and the ad manager.
 */
public final class TTAdSdk {
    private static volatile boolean initSuccess;
    private static final TTAdManager AD_MANAGER = new TTAdManager();

    private TTAdSdk() {
    }

    /** Whether {@link #init} has succeeded. */
    public static boolean isInitSuccess() {
        return initSuccess;
    }

    /** Marks the SDK initialised; the callback's success() runs on the main thread. */
    public static void init(Context context, TTAdConfig config, InitCallback callback) {
        // This always succeeds and ignores the config; the real SDK can report fail().
        initSuccess = true;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(callback::success);
        }
    }

    /** The ad manager that creates {@link TTAdNative} loaders. */
    public static TTAdManager getAdManager() {
        return AD_MANAGER;
    }

    /** Result of {@link #init}. */
    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }
}
