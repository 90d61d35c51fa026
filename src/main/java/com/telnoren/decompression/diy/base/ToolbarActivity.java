package com.telnoren.decompression.diy.base;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of every screen: sets the layout from getLayoutId(), binds ButterKnife views, runs the
 * initView and initViews hooks, registers with QMUI's skin manager while shown (so QMUI's top bar
 * draws its back arrow) and shows a loading tip on request.
 */
public abstract class ToolbarActivity extends AppCompatActivity {
    protected Context mContext;
    protected ToolbarActivity mActivity;

    private Unbinder unbinder;
    private QMUITipDialog loadingDialog;

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These are set before setContentView, so initView and initViews can use them.
        mContext = this;
        mActivity = this;
        setContentView(getLayoutId());
        // Binding must follow setContentView, because the bound views exist only after the layout
        // is set.
        unbinder = ButterKnife.bind(this);
        initView();
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here is paired with unRegister in onStop. Moving one without the other
        // leaves the screen registered.
        QMUISkinManager.defaultInstance(this).register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        QMUISkinManager.defaultInstance(this).unRegister(this);
    }

    /**
     * Runs once the layout is set and its views are bound, before initViews.
     */
    protected void initView() {
    }

    /**
     * Runs once the layout is set and its views are bound, after initView.
     */
    protected void initViews() {
    }

    /**
     * Shows a loading tip with the message; while one is showing it stays and nothing new opens.
     */
    public void showLoading(String msg) {
        // No tip opens for a screen that is closing or already destroyed.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }
        loadingDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(msg)
                .create();
        loadingDialog.show();
    }

    /**
     * Closes the loading tip; does nothing when none is showing.
     */
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    @Override
    protected void onDestroy() {
        // The tip is dismissed before views are unbound and the activity is destroyed.
        hideLoading();
        if (unbinder != null) {
            unbinder.unbind();
            // Nulled, so a repeated onDestroy never unbinds twice.
            unbinder = null;
        }
        super.onDestroy();
    }
}
