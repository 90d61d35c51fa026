// Stand-in for the Umeng analytics SDK set-up (an analytics service, not rebuilt): it records
// that the app initialised it and sends nothing.
package com.umeng.commonsdk;

import android.content.Context;

/**
 * Analytics initialisation.
 */
public final class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private static volatile boolean initialized;

    private UMConfigure() {
    }

    /** Records the initialisation; nothing is sent anywhere. */
    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        // appKey, channel and pushSecret are ignored here, unlike in the Umeng SDK, which needs
        // appKey.
        initialized = context != null;
    }
}
