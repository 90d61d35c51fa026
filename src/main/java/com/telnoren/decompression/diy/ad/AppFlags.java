package com.telnoren.decompression.diy.ad;

import com.telnoren.decompression.diy.config.ConfigStore;

/**
 * Ad switches for the running session, set by the launcher from the config server's answer.
 */
public final class AppFlags {
    /**
     * True turns every ad off; the launcher sets it from the server's answer.
     */
    public static boolean skipAds;
    /**
     * Like the other fields, these are plain statics. They start at 0 in each process and are read
     * and written without locking.
     */
    public static int meizuCounter;
    public static int baiduCounter;
    /**
     * Ad positions sent by the server for the meizu and baidu channels.
     */
    public static int meizuAdPosition;
    public static int baiduAdPosition;

    private AppFlags() {
    }

    /**
     * The key the launcher asks the config server for.
     */
    public static String getConfigKey() {
        // Reads the shipped settings, so a missing config_key gives an empty string.
        return ConfigStore.getInstance().getConfigKey();
    }

    /**
     * The splash ad's code id; empty when none is configured.
     */
    public static String getSplashCodeId() {
        return ConfigStore.getInstance().getSplashCodeId();
    }
}
