/*
 * Shared ValueCallback passed with PrivacyActivity's setVipContent script on the type 2 page; the
 * JavaScript result is discarded.
 */
package com.telnoren.decompression.diy.activity;

import android.webkit.ValueCallback;

final class VipContentCallback<T> implements ValueCallback<String> {
    public static final VipContentCallback instance = new VipContentCallback();

    VipContentCallback() {
    }

    @Override
    public final void onReceiveValue(String str) {
    }
}
