/*
 * Startup screen that decides whether to show a splash ad and then opens MainActivity.
 * fetchAdConfig posts the config key with RxHttp, bound to this activity's lifecycle, and writes
 * the reply into static AppFlags fields. scheduleAdInit waits one second on the handler.
 * initAdSdkAndLoad then either opens MainActivity directly or starts analytics and the ad SDK and
 * loads a splash ad. The splash callbacks for error, timeout, skip and time-over all route to
 * startMainActivity, which also finishes this screen.
 */
package com.telnoren.decompression.diy.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.telnoren.decompression.diy.R;
import com.telnoren.decompression.diy.ad.AdSdk;
import com.telnoren.decompression.diy.ad.AppFlags;
import com.telnoren.decompression.diy.base.ToolbarActivity;
import com.telnoren.decompression.diy.config.AppConstants;
import com.telnoren.decompression.diy.config.ConfigStore;
import com.telnoren.decompression.diy.loginAndVip.model.AdConfigModel;
import com.rxjava.rxlife.RxLife;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.Map;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

/**
 * 启动页面
 */
public class LauncherActivity extends ToolbarActivity {
    private static final String TAG = "广告TAG";

    /**
     * Filled in by LauncherActivity_ViewBinding's constructor; onDestroy and the splash callback
     * both check it for null.
     */
    @BindView(R.id.splash_container)
    @SuppressLint("NonConstantResourceId")
    FrameLayout mSplashContainer;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_launcher;
    }



    @Override
    protected void initViews() {
// When the launch intent only brought an existing task to the front, this screen closes at once
// and the startup sequence does not run again.
if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        // Both counters restart at 0 on each startup that gets past the check above.
        AppFlags.meizuCounter = 0;
        AppFlags.baiduCounter = 0;
        AppConstants.init();
        ConfigStore.getInstance().load();

        fetchAdConfig();
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations removes the transition when this screen closes.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        if (mSplashContainer != null) {
            mSplashContainer.removeAllViews();
        }
        // A null token removes every pending callback, including the delayed initAdSdkAndLoad, so
        // it cannot run after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Only a code of 200 with a non-null obj map reads the per-channel values; any other reply
     * sets skipAds from closeAd alone. Every onNext ends in scheduleAdInit, so startup continues
     * whichever branch is taken.
     */
    private void fetchAdConfig() {
        RxHttpFormParam request = RxHttp.postForm("api/queryConfigByKey");
        request.add("key", AppFlags.getConfigKey());
        ((com.rxjava.rxlife.ObservableLife) request.asClass(AdConfigModel.class).to(RxLife.toMain(this)))
                .subscribe(new io.reactivex.rxjava3.observers.DisposableObserver<AdConfigModel>() {
            @Override
                    public void onNext(AdConfigModel model) {
                        int code = model.getCode();
                        if (code == 200) {
                            Map<String, String> data = model.getObj();
                            if (data != null) {
                                String childSwitch = data.get("status");
                                // A status other than 0, including a missing one, leads to the
                                // closeAd check below; a status of 0 uses only the channel lookup.
                                if (!"0".equals(childSwitch)) {
                    String channel = getString(R.string.channel);
// For two named channels, a closeAd other than -1 decides directly: 1 skips ads and any other
// value shows them. In every other case the channel's own entry decides.
if (model.getCloseAd() != -1 && ("huawei".equals(channel) || "vivo".equals(channel))) {
                                        AppFlags.skipAds = model.getCloseAd() == 1;
} else {
                                        // skipAds is true only when the entry keyed by this
                                        // build's channel string equals 1.2, ignoring case; a
                                        // missing entry gives false.
                                        AppFlags.skipAds = "1.2".equalsIgnoreCase(data.get(getString(R.string.channel)));
                                    }
                                } else {
                        AppFlags.skipAds = "1.2".equalsIgnoreCase(data.get(getString(R.string.channel)));
                                }
                                // Each position entry is parsed only when it is non-empty.
                                // Unparsable text is logged and leaves the earlier AppFlags value
                                // in place.
                                String meizu = data.get("meizu");
                                if (!TextUtils.isEmpty(meizu)) {
                                    try {
                                        AppFlags.meizuAdPosition = Integer.parseInt(meizu);
                                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                                    }
                                }


                                String baidu = data.get("baidu");
                                if (!TextUtils.isEmpty(baidu)) {
                                    try {
                                        AppFlags.baiduAdPosition = Integer.parseInt(baidu);
                                    } catch (NumberFormatException e) {
                e.printStackTrace();
                    }
                }
                            } else {
                                // fallback: data null, use closeAd directly
                                AppFlags.skipAds = model.getCloseAd() == 1;
                            }
                        } else {
    AppFlags.skipAds = model.getCloseAd() == 1;
                        }
                        scheduleAdInit();
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // retry_at starts at 1, so failures at 1 and 2 each send another request,
                        // and the third failure goes on to scheduleAdInit without a config: three
                        // attempts in all.
                        if (retry_at <= 2) {
                            retry_at++;
                            fetchAdConfig();
                        } else {
    scheduleAdInit();
                        }
                    }
                });
    }

    /**
     * Starts analytics with this build's channel string and automatic page tracking; it runs only
     * on the path where ads are not skipped.
     */
    private void initUmeng() {
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", getString(R.string.channel), UMConfigure.DEVICE_TYPE_PHONE, "");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    /**
     * With ads skipped, MainActivity opens directly. Otherwise the splash loads at once if the SDK
     * is already initialized. An init failure sets skipAds before moving on, so later code sees
     * ads as off.
     */
    private void initAdSdkAndLoad() {
        if (!AppFlags.skipAds) {
            initUmeng();
            Log.i("广告TAG","开始初始化");
            if (TTAdSdk.isInitSuccess()) {
                Log.i("广告TAG","初始化成功1");
                loadSplashAd();
            } else {
                AdSdk.init(new TTAdSdk.InitCallback() {
                    @Override
                    public void success() {
                        Log.i("广告TAG","初始化成功");
                        loadSplashAd();
                    }

                    @Override
                    public void fail(int code, String msg) {
                        Log.i("广告TAG","初始化失败");
                        AppFlags.skipAds = true;
                        startMainActivity();
                    }
                });
            }
        } else {
            startMainActivity();
        }
    }

    /**
     * Requests a splash ad with an accepted image size of 1080 by 1920 and a 3000 ms timeout; the
     * listener decides whether the ad is shown or startup moves on.
     */
    private void loadSplashAd() {
        TTAdNative mTTAdNative = AdSdk.getInstance().createAdNative(this);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AppFlags.getSplashCodeId())
                .setImageAcceptedSize(1080, 1920)
                .setDownloadType(1)
                .build();

        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d(TAG, String.valueOf(message));
                startMainActivity();
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                Log.d(TAG, "开屏广告请求成功");
                // A null ad has nothing to show, so startup goes on to the main screen.
                if (ad == null) {
                    startMainActivity();
                    return;
                }
//获取SplashView
                View view = ad.getSplashView();
                // The ad view is added only while the container is bound and this screen is not
                // finishing; otherwise startup moves on at once.
                if (view != null && mSplashContainer != null && !LauncherActivity.this.isFinishing()) {

                    mSplashContainer.removeAllViews();
                    //把SplashView 添加到ViewGroup中
                    mSplashContainer.addView(view);
                    mSplashContainer.setVisibility(View.VISIBLE);
                    // If skipAds is set at this point, the ad still appears, but the container and
                    // the view are made non-clickable and disabled.
                    if (AppFlags.skipAds) {
                        mSplashContainer.setClickable(false);
                        mSplashContainer.setEnabled(false);
                        view.setClickable(false);
                        view.setEnabled(false);
                    }
                } else {
                    startMainActivity();
                }
//设置SplashView的交互监听器
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.d(TAG, "onAdClicked");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Log.d(TAG, "onAdShow");
                    }

                    @Override
                    public void onAdSkip() {
                        Log.d(TAG, "onAdSkip");
                        startMainActivity();
                    }

                    @Override
                    public void onAdTimeOver() {
                        Log.d(TAG, "onAdTimeOver");
                        startMainActivity();
                    }
                });
                // For interaction type 4 a download listener is attached, which only records the
                // first active-download event in hasShow.
                if (ad.getInteractionType() == 4) {
                    ad.setDownloadListener(new TTAppDownloadListener() {
                        boolean hasShow = false;

                        @Override
                        public void onIdle() {

                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            if (!hasShow) {
                                hasShow = true;
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {

                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {

                        }
                    });
                }
            }

            @Override
            public void onTimeout() {
                startMainActivity();
            }
        }, 3000);
    }

/**
 * Opens MainActivity and closes this screen through the finish override, so no transition
 * animation is played.
 */
private void startMainActivity() {
        startActivity(new Intent(mContext, MainActivity.class));
        finish();
    }

private void scheduleAdInit() {
    // With no splash code id there is nothing to load, so ads are switched off before the delayed
    // init runs.
    if (TextUtils.isEmpty(AppFlags.getSplashCodeId())) {
            AppFlags.skipAds = true;
        }
    // Waits one second before starting ad initialization; onDestroy drops the wait.
    handler.postDelayed(() -> initAdSdkAndLoad(), 1000L);
    }

    /**
     * Attempt counter for fetchAdConfig; the first request counts as 1.
     */
    private int retry_at = 1;

    /**
     * Created by the thread that constructs the activity, which is the main thread, so the delayed
     * init runs there.
     */
    private final Handler handler = new Handler();

}
