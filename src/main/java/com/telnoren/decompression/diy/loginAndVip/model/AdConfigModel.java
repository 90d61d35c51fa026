package com.telnoren.decompression.diy.loginAndVip.model;

import java.util.Map;

/**
 * The config server's answer to api/queryConfigByKey, parsed by Gson: the result code, the
 * configuration entries (status, one version per channel, meizu, baidu, ...) and closeAd.
 */
public class AdConfigModel {
    /**
     * Stays 0 when the answer has no code.
     */
    private int code;
    /**
     * Null when the answer has no obj, so callers must check before reading keys.
     */
    private Map<String, String> obj;
    /**
     * Stays -1 when the answer has no closeAd; 1 turns ads off.
     */
    private int closeAd = -1;

    public int getCode() {
        return code;
    }

    public Map<String, String> getObj() {
        return obj;
    }

    public int getCloseAd() {
        return closeAd;
    }
}
