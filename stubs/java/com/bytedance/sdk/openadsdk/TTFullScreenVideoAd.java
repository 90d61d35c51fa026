// Stand-in for the Pangle (bytedance) ad SDK: ad services are not rebuilt, so this SDK
// initialises and answers every ad load with its no-fill error.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

/**
 * A loaded full-screen video ad.
 */
public interface TTFullScreenVideoAd {
    void showFullScreenVideoAd(Activity activity);
}
