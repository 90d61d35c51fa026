// Stand-in for Umeng's MobclickAgent (an analytics service, not rebuilt): it keeps the page
// collection mode and sends nothing.
package com.umeng.analytics;

/**
 * Analytics page collection settings.
 */
public final class MobclickAgent {
    private static volatile PageMode pageMode = PageMode.AUTO;

    private MobclickAgent() {
    }

    /** Sets how pages are collected; nothing is sent anywhere. */
    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
    }

    /** How page views are collected. */
    public enum PageMode {
        AUTO, MANUAL, LEGACY_AUTO, LEGACY_MANUAL
    }
}
