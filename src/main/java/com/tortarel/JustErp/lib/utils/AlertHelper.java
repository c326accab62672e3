package com.tortarel.JustErp.lib.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * One tip dialog at a time: a message with a confirm button (and a cancel button when a second
 * listener is given). The buttons' listeners close it with {@link #dismissTipDialog()}.
 */
public class AlertHelper {

    private static AlertDialog sTipDialog;

    public static void showTipDialog(Context context, String msg, DialogInterface.OnClickListener okListener) {
        showTipDialog(context, msg, okListener, null);
    }

    public static void showTipDialog(Context context, String msg, DialogInterface.OnClickListener okListener,
                                     DialogInterface.OnClickListener cancelListener) {
        dismissTipDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("确定", okListener);
        if (cancelListener != null) {
            builder.setNegativeButton("取消", cancelListener);
        }
        sTipDialog = builder.create();
        sTipDialog.show();
    }

    public static void dismissTipDialog() {
        if (sTipDialog != null) {
            if (sTipDialog.isShowing()) {
                try {
                    sTipDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            sTipDialog = null;
        }
    }
}
