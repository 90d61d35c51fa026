package com.telnoren.decompression.diy.activity;

import com.qmuiteam.qmui.widget.dialog.b;
import com.qmuiteam.qmui.widget.dialog.c;

/**
 * Shared stateless listener for the dialog's cancel button; it only dismisses the dialog.
 */
final class CancelListener implements c.b {
    public static final CancelListener INSTANCE;

    static {
        INSTANCE = new CancelListener();
    }

    @Override
    public final void a(b dialog, int index) {
        dialog.dismiss();
    }
}
