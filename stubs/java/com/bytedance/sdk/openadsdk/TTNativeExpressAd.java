// Stand-in for the Pangle (bytedance) ad SDK: ad services are not rebuilt, so this SDK
// initialises and answers every ad load with its no-fill error.
package com.bytedance.sdk.openadsdk;

import android.view.View;

/**
 * A loaded express (banner) ad.
 */
public interface TTNativeExpressAd {
    View getExpressAdView();

    void render();

    void destroy();
}
