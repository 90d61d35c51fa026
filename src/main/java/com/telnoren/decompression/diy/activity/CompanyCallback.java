/*
 * Shared ValueCallback that PrivacyActivity passes with its setCompany script; the JavaScript
 * result it gets is discarded.
 */
package com.telnoren.decompression.diy.activity;

import android.webkit.ValueCallback;

final class CompanyCallback<T> implements ValueCallback<String> {
    public static final CompanyCallback instance = new CompanyCallback();

    CompanyCallback() {
    }

    @Override
    public final void onReceiveValue(String str) {
    }
}
