/*
 * Click listener that closes the PopupWindow given at construction; MainActivity attaches it to
 * the popup's cancel text.
 */
package com.telnoren.decompression.diy.activity;

import android.view.View;
import android.widget.PopupWindow;

final class DismissClickListener implements View.OnClickListener {
    final PopupWindow popupWindow;

    DismissClickListener(PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    @Override
    public final void onClick(View it) {
        popupWindow.dismiss();
    }
}
