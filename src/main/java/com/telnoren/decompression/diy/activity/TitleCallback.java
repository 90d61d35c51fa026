/*
 * Shared ValueCallback passed with PrivacyActivity's textModify script, which sends the app name;
 * the result is discarded.
 */
package com.telnoren.decompression.diy.activity;

import android.webkit.ValueCallback;

final class TitleCallback<T> implements ValueCallback<String> {
    public static final TitleCallback instance = new TitleCallback();

    TitleCallback() {
    }

    @Override
    public final void onReceiveValue(String str) {
    }
}
