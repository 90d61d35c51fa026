/*
 * Main screen with two tab pages, a banner and interstitial ad, and a full-screen popup that opens
 * file screens after a storage permission request. initView builds the tab bar first, then links
 * the pager to it, then starts ads, then wires the popup button. Views are fetched through
 * findCachedView, which keeps each lookup in a map shared by all these steps. The popup's two
 * buttons each ask for MANAGE_EXTERNAL_STORAGE through XXPermissions and open their screen only on
 * grant. The shared AdManager singleton is released in onDestroy.
 */
package com.telnoren.decompression.diy.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.telnoren.decompression.diy.R;
import com.telnoren.decompression.diy.ViewIds;
import com.telnoren.decompression.diy.ad.AdManager;
import com.telnoren.decompression.diy.ad.AppFlags;
import com.telnoren.decompression.diy.base.BaseActivity;
import com.telnoren.decompression.diy.adapter.TabPagerAdapter;
import com.telnoren.decompression.diy.base.PageFragment;
import com.telnoren.decompression.diy.fragment.HomeFragment;
import com.telnoren.decompression.diy.fragment.MineFragment;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.qmuiteam.qmui.widget.tab.QMUITab;
import com.qmuiteam.qmui.widget.tab.QMUITabBuilder;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import kotlin.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class MainActivity extends BaseActivity {
    /**
     * Map from view id to view; created lazily by the first findCachedView call.
     */
    private HashMap viewCache;

    /**
     * Static entry point used by the popup button listener to reach the private showPopupWindow.
     */
    public static final void openPopup(MainActivity activity) {
        activity.showPopupWindow();
    }

    /**
     * The same builder is reused for every tab, so each call overwrites the icons and text; resId
     * is the normal icon and resId2 the selected one.
     */
    private final QMUITab buildTab(QMUITabBuilder tabBuilder, int resId, int resId2, String name) {
        tabBuilder.setNormalDrawable(ContextCompat.getDrawable(this, resId));
        tabBuilder.setSelectedDrawable(ContextCompat.getDrawable(this, resId2));
        tabBuilder.setText(name);
        return tabBuilder.build(this);
    }

    /**
     * Both fragments are created here, so the order of this list must match the order of the tabs
     * added in initTabSegment: index 0 home, index 1 mine.
     */
    private final void initPager() {
        ArrayList<PageFragment> arrayList = new ArrayList<>();
        arrayList.add(new HomeFragment());
        arrayList.add(new MineFragment());
        ViewPager pager = (QMUIViewPager) findCachedView(ViewIds.pager);
        pager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), arrayList));
        // A limit equal to the page count (2 here) keeps both fragments alive instead of
        // rebuilding them on tab switch.
        pager.setOffscreenPageLimit(arrayList.size());
        ((QMUITabSegment) findCachedView(ViewIds.tabSegment)).setupWithViewPager((QMUIViewPager) findCachedView(ViewIds.pager), false);
    }

    /**
     * Swiping is turned off, so pages change only by tapping a tab.
     */
    private final void initTabSegment() {
        ((QMUIViewPager) findCachedView(ViewIds.pager)).setSwipeable(false);
        int vIds = ViewIds.tabSegment;
        QMUITabBuilder tabBuilder = ((QMUITabSegment) findCachedView(vIds)).tabBuilder();
        // A scale of 1.0 keeps the selected icon the same size as the normal one.
        tabBuilder.setSelectedIconScale(1.0f);
        // Normal and selected text are both 10dp, converted to pixels for this screen's density.
        tabBuilder.setTextSize(com.qmuiteam.qmui.util.QMUIDisplayHelper.dp2px(this, 10), com.qmuiteam.qmui.util.QMUIDisplayHelper.dp2px(this, 10));
        // First color applies to unselected tabs, second to the selected tab.
        tabBuilder.setColor(Color.parseColor("#969696"), Color.parseColor("#1567FE"));
        tabBuilder.setDynamicChangeIconColor(false);
        tabBuilder.skinChangeWithTintColor(false);

        ((QMUITabSegment) findCachedView(vIds)).addTab(buildTab(tabBuilder, R.mipmap.home_u, R.mipmap.homes, "选择媒体"));
        ((QMUITabSegment) findCachedView(vIds)).addTab(buildTab(tabBuilder, R.mipmap.mine_u, R.mipmap.mine_s, "我的"));
        ((QMUITabSegment) findCachedView(vIds)).notifyDataChanged();
    }

    /**
     * The popup fills the window, and because it is focusable it takes key and touch input until
     * dismissed.
     */
    private final void showPopupWindow() {
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.home_ysjypopu, null);
        // True makes the popup focusable.
        PopupWindow popupWindow = new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setOutsideTouchable(true);
        // On older Android versions a background drawable is needed for outside touches and back
        // presses to dismiss a PopupWindow.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        ((QMUIAlphaImageButton) inflate.findViewById(ViewIds.ysblistButton)).
                setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The permission result arrives asynchronously; YsblistActivity opens only in
                // onGranted, and denial falls back to the library's default handling.
                XXPermissions permissions = XXPermissions.with(MainActivity.this);
                permissions.permission("android.permission.MANAGE_EXTERNAL_STORAGE");
                permissions.request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String> list, boolean z) {
                        org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(MainActivity.this, YsblistActivity.class, new Pair[0]);
                    }

                    @Override
                    public void onDenied(List<String> list, boolean z) {
                        OnPermissionCallback.super.onDenied(list, z);
                    }
                });

                // The popup closes as soon as the request is made, without waiting for the
                // permission result.
                popupWindow.dismiss();
            }
        });
        ((QMUIAlphaImageButton) inflate.findViewById(ViewIds.yswzlbButton))
                .setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                // Same flow as the other button, but a grant opens WenjActivity.
                XXPermissions permissions = XXPermissions.with(MainActivity.this);
                permissions.permission("android.permission.MANAGE_EXTERNAL_STORAGE");
                permissions.request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> list, boolean z) {
                        org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(MainActivity.this, WenjActivity.class, new Pair[0]);
                    }
                    @Override
                    public void onDenied(List<String> list, boolean z) {
                        OnPermissionCallback.super.onDenied(list, z);
                    }
                });
                popupWindow.dismiss();

            }
        });
        ((TextView) inflate.findViewById(ViewIds.cancelText)).setOnClickListener(new DismissClickListener(popupWindow));
        // Anchored to the root layout so the popup covers the whole window.
        popupWindow.showAtLocation(findCachedView(ViewIds.rootLayout), Gravity.CENTER, 0, 0);
    }

    /**
     * When AppFlags.skipAds is set, no interstitial, banner or showAd call happens at all.
     */
    private final void initAds() {
        if (AppFlags.skipAds) {
            return;
        }
        // The interstitial is loaded here with a false flag; showing it is left to AdManager and
        // showAd.
        AdManager manager = AdManager.getInstance();
        manager.init(this);
        manager.loadInterstitial(false);
        // The banner is placed into the adContainer view of this layout.
        AdManager bannerManager = AdManager.getInstance();
        bannerManager.init(this);
        bannerManager.showBanner((FrameLayout) findCachedView(ViewIds.adContainer));
        showAd();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        // Applies the fade animations to the transition into this screen.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        // Tabs must exist before initPager links the pager to the tab segment.
        initTabSegment();
        initPager();
        initAds();
        ((QMUIAlphaImageButton) findCachedView(ViewIds.popupButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                openPopup(MainActivity.this);
            }
        });
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    // Looks up each view once and keeps it by id
    public View findCachedView(int i) {
        // A null entry is stored when findViewById finds nothing, so a missing id is looked up
        // again on each call.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(i);
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(i, view);
        }
        return view;
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the shared ad manager after the base activity has been torn down.
        AdManager.getInstance().destroy();
    }
}
