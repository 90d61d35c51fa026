package com.telnoren.decompression.diy.config;

/**
 * QQ numbers shown on the information pages, copied from the shipped settings by init().
 */
public final class AppConstants {
    /**
     * The QQ number filled into the privacy, agreement and purchase pages.
     */
    public static String qq;
    /**
     * The customer-service QQ number shown on the about page.
     */
    public static String serviceQq;

    private AppConstants() {
    }

    /**
     * The values are copied once. A later ConfigStore.load() does not change qq or serviceQq until
     * init() runs again.
     */
    public static void init() {
        ConfigStore store = ConfigStore.getInstance();
        qq = store.getQq();
        serviceQq = store.getServiceQq();
    }
}
