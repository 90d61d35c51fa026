/*
 * Feedback screen whose top-bar back button and submit label both close the activity. Submit first
 * shows a thank-you toast; it does not read or send any entered text. Views come from
 * findViewCached, a per-id memo over findViewById.
 */
package com.telnoren.decompression.diy.activity;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telnoren.decompression.diy.R;
import com.telnoren.decompression.diy.ViewIds;
import com.telnoren.decompression.diy.base.ToolbarActivity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.HashMap;

public final class FeedbackActivity extends ToolbarActivity {
    private HashMap viewCache;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initViews() {
        ((QMUITopBarLayout) this.findViewCached(ViewIds.topbar)).setTitle("给点意见");
        ((QMUITopBarLayout) this.findViewCached(ViewIds.topbar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                FeedbackActivity.this.finish();
            }
        });
        ((TextView) this.findViewCached(ViewIds.tv_submit)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                Toast.makeText(FeedbackActivity.this, "谢谢您的宝贵意见~", Toast.LENGTH_LONG).show();
                FeedbackActivity.this.finish();
            }
        });
    }

    /**
     * Creates the cache map on first use. A view found once is returned from the map after that,
     * while an id that findViewById cannot resolve is looked up again each time.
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
