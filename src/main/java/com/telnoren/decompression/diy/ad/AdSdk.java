package com.telnoren.decompression.diy.ad;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.telnoren.decompression.diy.App;
import com.telnoren.decompression.diy.R;
import com.telnoren.decompression.diy.config.ConfigStore;

/**
 * Starts the ad SDK with the app's id and name and hands out ad loaders.
 */
public final class AdSdk {
    /**
     * Created eagerly; this class holds no state.
     */
    private static final AdSdk INSTANCE = new AdSdk();

    private AdSdk() {
    }

    /**
     * Initialises the SDK; the callback reports success or failure.
     */
    public static void init(TTAdSdk.InitCallback callback) {
        // The app id comes from the shipped settings and the name from the app_name string
        // resource.
        App app = App.getContext();
        TTAdConfig config = new TTAdConfig.Builder()
                .appId(ConfigStore.getInstance().getAdAppId())
                .appName(app.getString(R.string.app_name))
                .build();
        TTAdSdk.init(app, config, callback);
    }

    public static AdSdk getInstance() {
        return INSTANCE;
    }

    /**
     * A loader for ads shown in the given context; the SDK must be initialised first.
     */
    public TTAdNative createAdNative(Context context) {
        // There is no check here. AdManager calls this only after TTAdSdk.isInitSuccess() is true.
        return TTAdSdk.getAdManager().createAdNative(context);
    }
}
