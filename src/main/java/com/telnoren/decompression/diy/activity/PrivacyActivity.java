/*
 * Web screen that shows one of three bundled HTML pages chosen by an int type extra, then fills
 * the page in with JavaScript. type 0 (also the default when the extra is absent) shows the
 * privacy policy, 2 shows purchase terms, and any other value shows the user agreement. After each
 * page load, script calls inject the company name, app name and contact number, plus extra content
 * on the type 2 page. Other code opens the screen through launch or the shared launcher.
 */
package com.telnoren.decompression.diy.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telnoren.decompression.diy.R;
import com.telnoren.decompression.diy.ViewIds;
import com.telnoren.decompression.diy.base.ToolbarActivity;
import com.telnoren.decompression.diy.config.AppConstants;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import kotlin.Pair;
import kotlin.TuplesKt;

import java.util.HashMap;

public final class PrivacyActivity extends ToolbarActivity {
    /**
     * Single shared launcher; launch delegates to it.
     */
    public static final PrivacyLauncher launcher = new PrivacyLauncher();

    private HashMap viewCache;

    /**
     * Starts this screen with the given type; a null context does nothing.
     */
    public static final void launch(Context context, int type) {
        launcher.start(context, type);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_privacy;
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    @Override
    protected void initView() {
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).addLeftBackImageButton()
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                finish();
            }
        });
        // Read once and captured by the WebViewClient below, so the page type is fixed for this
        // screen's lifetime.
        final int intExtra = getIntent().getIntExtra("type", 0);
        WebView webView = (WebView) findCachedView(ViewIds.webView);
        WebSettings settings = webView.getSettings();
        // evaluateJavascript only runs scripts when JavaScript is enabled on the WebView.
        settings.setJavaScriptEnabled(true);
        // Scripts run in onPageFinished so the page's functions exist before they are called; they
        // run after every finished load, not only the first.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                ((WebView) PrivacyActivity.this.findCachedView(ViewIds.webView))
                        .evaluateJavascript("setCompany('" + getString(R.string.companyname) + "')",
                        CompanyCallback.instance);
                ((WebView) PrivacyActivity.this.findCachedView(ViewIds.webView))
                        .evaluateJavascript("textModify('" + getString(R.string.app_name) + "')",
                        TitleCallback.instance);
                ((WebView) PrivacyActivity.this.findCachedView(ViewIds.webView))
                        .evaluateJavascript("setQQ('" + AppConstants.qq + "')",
                        QqCallback.instance);
                // Only the purchase terms page (type 2) gets the VIP text and the second contact
                // call.
                if (intExtra == 2) {
                    ((WebView) PrivacyActivity.this.findCachedView(ViewIds.webView))
                            .evaluateJavascript("setVipContent('文件解压缩，图片压缩，视频压缩，无广告打扰')",
                            VipContentCallback.instance);
                    ((WebView) PrivacyActivity.this.findCachedView(ViewIds.webView))
                            .evaluateJavascript("setqq('" + AppConstants.qq + "')",
                            VipQqCallback.instance);
                }
            }
        });
        // Example: type 1 skips this branch's inner check and loads the user agreement; type 2
        // loads vip.html; type 0 falls through to the privacy policy.
        if (intExtra != 0) {
            QMUITopBarLayout qMUITopBarLayout = (QMUITopBarLayout) findCachedView(ViewIds.topBar);
            if (intExtra != 2) {
                qMUITopBarLayout.setTitle("用户协议");
                ((WebView) findCachedView(ViewIds.webView)).loadUrl("file:///android_asset/user_agreement.html");
                return;
            }
            qMUITopBarLayout.setTitle("购买须知");
            ((WebView) findCachedView(ViewIds.webView)).loadUrl("file:///android_asset/vip.html");
            return;
        }
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).setTitle("隐私政策");
        ((WebView) findCachedView(ViewIds.webView)).loadUrl("file:///android_asset/privacy_policy.html");
    }

    /**
     * Lookup cache keyed by view id; stores null for missing views and retries them on later
     * calls.
     */
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    public static final class PrivacyLauncher {
        private PrivacyLauncher() {
        }

        /**
         * Passes type as the "type" extra that initView reads with getIntExtra.
         */
        public final void start(Context context, int type) {
            if (context == null) {
                return;
            }
            Class<PrivacyActivity> target = PrivacyActivity.class;
            org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(context, target, new Pair[]{TuplesKt.to("type", Integer.valueOf(type))});
        }
    }
}
