/*
 * Static about screen: initViews titles the top bar, wires its back button to onBackPressed, and
 * fills the version, customer-service contact and service-hours labels. Each view is found through
 * findViewCached, which memoizes findViewById per id in a map created on first use.
 */
package com.telnoren.decompression.diy.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import com.telnoren.decompression.diy.R;
import com.telnoren.decompression.diy.ViewIds;
import com.telnoren.decompression.diy.base.ToolbarActivity;
import com.telnoren.decompression.diy.config.AppConstants;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.HashMap;

public final class AboutUsActivity extends ToolbarActivity {
    private HashMap viewCache;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_us;
    }

    @Override
    @SuppressLint({"SetTextI18n"})
    protected void initViews() {
        ((QMUITopBarLayout) this.findViewCached(ViewIds.topbar)).setTitle("关于我们");
        ((QMUITopBarLayout) this.findViewCached(ViewIds.topbar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                AboutUsActivity.this.onBackPressed();
            }
        });
        TextView textView = (TextView) this.findViewCached(ViewIds.tv_app_version);
        // Produces the literal label V1.2.
        textView.setText("V" + "1.2");
        textView = (TextView) this.findViewCached(ViewIds.tv_customer_service);
        textView.setText("客服QQ: " + AppConstants.serviceQq);
        textView = (TextView) this.findViewCached(ViewIds.tv_service_des);
        textView.setText("客服工作时间：工作日9:00-12:00,14:00-18:00。\n非工作日或者节假日时间可以qq留言，客服小姐姐看到消息后会第一时间为您解决处理哦！");
    }

    /**
     * Calls findViewById only on a miss. A null result is stored but still reads as a miss, so an
     * id that cannot be resolved is searched again on every call.
     */
    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }
}
