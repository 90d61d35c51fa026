/*
 * Stateless dialog action that only dismisses its dialog. The single INSTANCE is shared and serves
 * as the cancel action of JywjActivity's password dialog.
 */
package com.telnoren.decompression.diy.activity;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

final class CancelListener implements QMUIDialogAction.ActionListener {
    public static final CancelListener INSTANCE;

    static {
        INSTANCE = new CancelListener();
    }

    @Override
    public final void onClick(QMUIDialog dialog, int index) {
        dialog.dismiss();
    }
}
