package com.telnoren.decompression.diy.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qmuiteam.qmui.arch.QMUIFragment;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

/**
 * Base of the app's pages: inflates getLayoutId(), runs initViews once the view exists, and shows
 * a loading tip on request.
 */
public abstract class PageFragment extends QMUIFragment {
    protected Context mContext;

    private QMUITipDialog loadingDialog;

    protected abstract int getLayoutId();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // mContext stays null until the page is attached.
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the superclass has handled the view, on every view creation, not only the
        // first.
        initViews();
    }

    /**
     * Runs once the page's view exists, so requireView() can be used.
     */
    protected void initViews() {
    }

    /**
     * Shows a loading tip with the message; while one is showing it stays and nothing new opens.
     */
    public void showLoading(String msg) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The open tip is kept as it is; its message is not replaced.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }
        loadingDialog = new QMUITipDialog.Builder(activity)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(msg)
                .create();
        loadingDialog.show();
    }

    /**
     * Ends the loading state by closing the tip; does nothing when none is showing.
     */
    public void refresh() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // The reference is cleared even when the tip was not showing, so the next showLoading
        // builds a fresh one.
        loadingDialog = null;
    }

    @Override
    public void onDestroyView() {
        // The tip is closed before the view goes, so it does not outlive the page's view.
        refresh();
        super.onDestroyView();
    }
}
