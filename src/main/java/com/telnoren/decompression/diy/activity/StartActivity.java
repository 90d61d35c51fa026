/*
 * Entry screen that routes to LauncherActivity, putting the privacy dialog first when
 * PrivacyDialog decides to show it.
 */
package com.telnoren.decompression.diy.activity;

import com.telnoren.decompression.diy.R;
import com.telnoren.decompression.diy.base.ToolbarActivity;
import com.telnoren.decompression.diy.view.PrivacyDialog;

import kotlin.Pair;

public final class StartActivity extends ToolbarActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_start;
    }

    @Override
    protected void initView() {
        // True leaves the decision to the dialog: declining finishes this screen, accepting opens
        // LauncherActivity; false opens LauncherActivity here at once.
        if (!PrivacyDialog
                .showPrivacy(this, new PrivacyDialog.OnClickBottomListener() {

                    @Override
                    public void onNegtiveClick() {
                        finish();
                    }


                    @Override
                    public void onPositiveClick() {
                        org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(StartActivity.this, LauncherActivity.class, new Pair[0]);
                        // Finishing keeps this screen out of the back stack once the launcher is
                        // open.
                        finish();
                    }
                })) {

            org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(this, LauncherActivity.class, new Pair[0]);
            finish();
        }
    }

}
