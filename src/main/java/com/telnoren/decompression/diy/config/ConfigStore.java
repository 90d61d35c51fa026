package com.telnoren.decompression.diy.config;

import android.content.Context;
import android.util.Log;

import com.telnoren.decompression.diy.App;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The settings shipped with the app in assets/app_config.properties: the config server's address,
 * the key the launcher asks it for, the ad ids and the QQ numbers shown on the information pages.
 */
public final class ConfigStore {
    private static final String TAG = "ConfigStore";
    private static final String FILE_NAME = "app_config.properties";

    private static final String KEY_SERVER_URL = "server_url";
    private static final String KEY_CONFIG_KEY = "config_key";
    private static final String KEY_SPLASH_CODE_ID = "splash_code_id";
    private static final String KEY_QQ = "qq";
    private static final String KEY_SERVICE_QQ = "service_qq";
    private static final String KEY_AD_APP_ID = "ad_app_id";
    private static final String KEY_INTERSTITIAL_CODE_ID = "interstitial_code_id";
    private static final String KEY_BANNER_CODE_ID = "banner_code_id";

    private static ConfigStore instance;

    /**
     * This is replaced as a whole by a successful read, never merged. Keys missing from a new file
     * disappear.
     */
    private Properties values = new Properties();
    private boolean loaded;

    private ConfigStore() {
    }

    public static synchronized ConfigStore getInstance() {
        if (instance == null) {
            instance = new ConfigStore();
        }
        return instance;
    }

    /**
     * Reads the settings file again. When it cannot be read the values from the last good read
     * stay, and a missing key reads as an empty string.
     */
    public synchronized void load() {
        // Set first, so get() does not retry on each call when there is no context. Values then
        // stay empty until load() is called again.
        loaded = true;
        Context context = App.getContext();
        if (context == null) {
            Log.w(TAG, "no application context yet, settings not read");
            return;
        }
        // The file is read into a fresh set and swapped in only after a complete read. A failed
        // read never leaves half the keys.
        Properties read = new Properties();
        try (InputStream in = context.getAssets().open(FILE_NAME);
             Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            read.load(reader);
            values = read;
        } catch (IOException e) {
            Log.w(TAG, "cannot read " + FILE_NAME, e);
        }
    }

    public String getServerUrl() {
        return get(KEY_SERVER_URL);
    }

    public String getConfigKey() {
        return get(KEY_CONFIG_KEY);
    }

    public String getSplashCodeId() {
        return get(KEY_SPLASH_CODE_ID);
    }

    public String getQq() {
        return get(KEY_QQ);
    }

    public String getServiceQq() {
        return get(KEY_SERVICE_QQ);
    }

    /**
     * The app id the ad SDK is initialised with.
     */
    public String getAdAppId() {
        return get(KEY_AD_APP_ID);
    }

    public String getInterstitialCodeId() {
        return get(KEY_INTERSTITIAL_CODE_ID);
    }

    public String getBannerCodeId() {
        return get(KEY_BANNER_CODE_ID);
    }

    /**
     * Loads the file on first use when load() has not been called yet.
     */
    private synchronized String get(String key) {
        if (!loaded) {
            load();
        }
        // Surrounding spaces are trimmed. A missing key gives "", never null.
        return values.getProperty(key, "").trim();
    }
}
