/*
 * Shared ValueCallback passed with PrivacyActivity's setQQ script; the JavaScript result is
 * discarded.
 */
package com.telnoren.decompression.diy.activity;

import android.webkit.ValueCallback;

final class QqCallback<T> implements ValueCallback<String> {
    public static final QqCallback instance = new QqCallback();

    QqCallback() {
    }

    @Override
    public final void onReceiveValue(String str) {
    }
}
