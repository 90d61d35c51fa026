// Stand-in for the Pangle (bytedance) ad SDK: ad services are not rebuilt, so this SDK
// initialises and answers every ad load with its no-fill error.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * Creates ad loaders.
 */
public final class TTAdManager {
    TTAdManager() {
    }

    /** A loader for the given context. */
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }
}
