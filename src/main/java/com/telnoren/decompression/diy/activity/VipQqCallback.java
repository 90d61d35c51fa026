/*
 * Shared ValueCallback passed with PrivacyActivity's setqq script on the type 2 page; the result
 * it gets is discarded.
 */
package com.telnoren.decompression.diy.activity;

import android.webkit.ValueCallback;

final class VipQqCallback<T> implements ValueCallback<String> {
    public static final VipQqCallback instance = new VipQqCallback();

    VipQqCallback() {
    }

    @Override
    public final void onReceiveValue(String str) {
    }
}
