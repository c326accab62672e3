/*
 * Static helpers for user-facing messages: a family of AlertDialog prompts, error display passed
 * on to ErrorInfoUtil, and one shared loading dialog. Each prompt helper returns at once if the
 * Activity is finishing, builds the dialog, wires the buttons to a listener or Handler, and prints
 * rather than throws any exception. The loading dialog is held in the static prosDialog and
 * guarded by the static loadingSeq counter. startLoading posts a show to the UI thread, and
 * stopLoading bumps the counter so a pending show is dropped. When the loading dialog is
 * cancelled, the head call of OkNetCore's queue is cancelled; the back key first checks that call
 * against JustRequestUtil.BLOCK_LIST.
 */
package com.tortarel.JustErp.lib.logic.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnKeyListener;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.tortarel.JustErp.common.util.DebugLog;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.R;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.OkNetCore;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.net.URLEncoder;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

/**
 * Every member is static, so the loading state below is shared by all screens and threads in the
 * process.
 */
@SuppressWarnings("deprecation")
public class DialogJst {
    /**
     * The single loading dialog now on record, or null. showPrograssDialog replaces it.
     * stopLoading and the dialog's own cancel listener clear it.
     */
    private static Dialog prosDialog;

    /**
     * Bumped by startLoading and stopLoading; a posted show runs only if no later call came first.
     */
    private static int loadingSeq;

    /**
     * Each call builds a new ErrorInfoUtil for the given context; no instance is kept between
     * calls.
     */
    private static ErrorInfoUtil getError(Context mActivity) {
        return new ErrorInfoUtil(mActivity);
    }

    /**
     * Passes the message straight to ErrorInfoUtil; the overloads below differ only in the extra
     * arguments they hand on.
     */
    public static void showError(Context mActivity, Object message) {
        getError(mActivity).showError(message);
    }

    public static void showError(Context mActivity, Object message, int level) {
        getError(mActivity).showError(message, level);
    }

    /**
     * Passes a null Handler so no callback follows, and forwards the scroll flag for long
     * messages.
     */
    public static void showError(Context mActivity, Object message, int level, boolean isNeedScroll) {
        getError(mActivity).showError(message, level, null, isNeedScroll);
    }

    /**
     * Asks a fresh ErrorInfoUtil to dismiss its toast.
     */
    public static void dismissError(Context mActivity) {
        getError(mActivity).dismissToast();
    }

    public static void showError(Context mActivity, Object message, int level, EditText edit) {
        getError(mActivity).showError(message, level);
    }

    /**
     * The Handler is handed to ErrorInfoUtil as is, so its message contents and timing are set
     * there.
     */
    public static void showError(Context mActivity, Object message, int level, Handler hander) {
        getError(mActivity).showError(message, level, hander);
    }

    /**
     * Adapts the listener to the Handler-based API: any message that reaches this Handler runs
     * onConfirm. new Handler(Callback) binds to the calling thread's Looper, so this must be
     * called on a thread that has one, such as the main thread.
     */
    public static void showError(Context mActivity, Object message, int level,
            final OnConfirmListener listener) {
        getError(mActivity).showError(message, level, new Handler(new Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (listener != null) {
                    listener.onConfirm();
                }
                // Returning true marks the message as handled, so Handler.handleMessage is not
                // also called. With a null listener the message is consumed and nothing happens.
                return true;
            }
        }));
    }

    /**
     * Same adaptation as above, plus the scroll flag for long messages.
     */
    public static void showError(Context mActivity, Object message, int level,
            final OnConfirmListener listener, boolean isNeedScroll) {
        getError(mActivity).showError(message, level, new Handler(new Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (listener != null) {
                    listener.onConfirm();
                }
                return true;
            }
        }), isNeedScroll);
    }

    /**
     * Fixed title and a single button with a null listener; the AlertDialog still closes itself
     * when the button is tapped. The isFinishing guard keeps a window from being attached to an
     * Activity that is going away.
     */
    public static void sendShowMessage(Activity mActivity, CharSequence message) {
        if (mActivity.isFinishing()) {
            return;
        }
        try {
            new AlertDialog.Builder(mActivity)
                    .setTitle("提示")
                    .setMessage(message)
                    .setPositiveButton("确认", null)
                    .create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handler form: on confirm an empty Message (what is 0) is sent to exHandle, and the dialog
     * closes on its own.
     */
    @Deprecated
    public static void sendShowMessage(Activity mActivity, CharSequence message,
            final Handler exHandle) {
        if (mActivity.isFinishing()) {
            return;
        }
        try {
            new AlertDialog.Builder(mActivity)
                    .setTitle("提示")
                    .setMessage(message)
                    .setPositiveButton("确认", new OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (exHandle != null) {
                                Message m = new Message();
                                exHandle.sendMessage(m);
                            }

                        }
                    }).create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Listener form of the plain prompt. Back or touch outside closes it without calling
     * onConfirm.
     */
    public static void sendShowMessage(Activity mActivity, CharSequence message,
            final OnConfirmListener exHandle) {
        if (mActivity.isFinishing()) {
            return;
        }
        try {
            new AlertDialog.Builder(mActivity)
                    .setTitle("提示")
                    .setMessage(message)
                    .setPositiveButton("确认", new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (exHandle != null) {
                                exHandle.onConfirm();
                            }
                        }
                    }).create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A prompt only the button can close. Touch-outside is switched off, and the key listener
     * consumes every key, back included.
     */
    public static void sendShowMsgFixed(Activity mActivity, CharSequence message,
            final OnConfirmListener exHandle) {
        if (mActivity.isFinishing()) {
            return;
        }
        try {
            Dialog show = new AlertDialog.Builder(mActivity).setTitle("提示")
                    .setMessage(message)
                    .setPositiveButton("确认", new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (exHandle != null) {
                                exHandle.onConfirm();
                            }
                        }
                    }).create();
            show.show();
            show.setCanceledOnTouchOutside(false);// 设置点击屏幕外侧界面不消失
            show.setOnKeyListener(new OnKeyListener() {// 返回键不消失
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Returning true for every key code, not only back, means no key press reaches
                    // the dialog's default handling.
                    return true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 用于登出的提示。
     */
    public static void showLogoutTips(Activity mActivity, CharSequence message,
            final OnConfirmListener exHandle) {
        if (mActivity.isFinishing()) {
            return;
        }
        try {
            // The button calls cancel() rather than dismiss(), so the cancel listener below is the
            // single place where onConfirm runs.
            Dialog show = new AlertDialog.Builder(mActivity).setTitle("提示")
                    .setMessage(message)
                    .setPositiveButton("确认", new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).create();
            show.show();
            // Set after show(), but before any input can arrive. The dialog is left cancelable, so
            // back or touch-outside also calls onConfirm, just like the button.
            show.setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (null != exHandle) {
                        exHandle.onConfirm();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A single-button prompt that ignores taps outside. It is still cancelable, so the back key
     * closes it.
     */
    public static void sendConfrimMessage(Activity mActivity, CharSequence message) {
        if (mActivity.isFinishing()) {
            return;
        }
        try {
            Dialog dialog = new AlertDialog.Builder(mActivity).setTitle("提示")
                    .setMessage(message)
                    .setPositiveButton("确认", new OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);// 设置点击屏幕外侧界面不消失

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as above with a caller-supplied title, and the default touch-outside behaviour.
     */
    public static void sendConfrimMessage(Activity mActivity, CharSequence title,
            CharSequence message) {
        if (mActivity.isFinishing()) {
            return;
        }
        try {
            new AlertDialog.Builder(mActivity)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton("确认", new OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create()
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Single-button prompt; onConfirm runs only from the button, not when the dialog is closed by
     * back or touch-outside.
     */
    public static void sendConfrimMessage(Activity mActivity, CharSequence message,
            final OnConfirmListener callback) {
        if (mActivity.isFinishing()) {
            return;
        }
        try {
            new AlertDialog.Builder(mActivity).setTitle("提示")
                    .setMessage(message)
                    .setPositiveButton("确认", new OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (null != callback) {
                                callback.onConfirm();
                            }
                        }
                    }).create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delegates with cancelable false, so taps outside are ignored by default.
     */
    public static void sendConfrimMessage(Activity mActivity, CharSequence message, String btnTxt,
            final OnConfirmListener callback) {
        sendConfrimMessage(mActivity, message, btnTxt, false, callback);
    }

    /**
     * cancelable here only sets setCanceledOnTouchOutside. The back key can still close the
     * dialog, without calling the callback.
     */
    public static void sendConfrimMessage(Activity mActivity, CharSequence message, String btnTxt,
            final boolean cancelable, final OnConfirmListener callback) {
        if (mActivity.isFinishing()) {
            return;
        }
        try {
            Dialog dialog = new AlertDialog.Builder(mActivity).setTitle("提示")
                    .setMessage(message)
                    .setPositiveButton(btnTxt, new OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (null != callback) {
                                callback.onConfirm();
                            }
                        }
                    }).create();
            dialog.show();
            // Applied after show(); it takes effect for later touches.
            dialog.setCanceledOnTouchOutside(cancelable);// 设置点击屏幕外侧界面是否消失
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Two-button Handler form: the negative button only dismisses, and the positive button sends
     * an empty Message. Closing by back or touch-outside sends nothing.
     */
    @Deprecated
    public static void sendConfrimMessage(Activity mActivity, CharSequence message,
            final Handler exHandle) {
        if (mActivity.isFinishing()) {
            return;
        }
        try {
            new AlertDialog.Builder(mActivity)
                    .setTitle("提示")
                    .setMessage(message)
                    .setNegativeButton("取消", new OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }

                    }).setPositiveButton("确认", new OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (exHandle != null) {
                                Message m = new Message();

                                exHandle.sendMessage(m);
                            }

                        }
                    }).create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same shape as the Handler form above, with a different negative label and a String message.
     */
    public static void sendConfrimPickSeedMessage(Activity mActivity, String message,
            final Handler exHandle) {
        if (mActivity.isFinishing()) {
            return;
        }
        try {
            new AlertDialog.Builder(mActivity)
                    .setTitle("提示")
                    .setMessage(message)
                    .setNegativeButton("取消重拣", new OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }

                    }).setPositiveButton("确认", new OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (exHandle != null) {
                                Message m = new Message();

                                exHandle.sendMessage(m);
                            }

                        }
                    }).create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Negative dismisses first, then sends an empty Message to cancelHandle. Positive sends one to
     * commitHandle. Either Handler may be null. Back or touch-outside signals neither.
     */
    @Deprecated
    public static void sendConfrimMessage(Activity mActivity, CharSequence message,
            final Handler commitHandle, final Handler cancelHandle) {
        if (mActivity.isFinishing()) {
            return;
        }
        try {
            new AlertDialog.Builder(mActivity)
                    .setTitle("提示")
                    .setMessage(message)
                    .setNegativeButton("取消", new OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            if (cancelHandle != null) {
                                Message m = new Message();
                                cancelHandle.sendMessage(m);
                            }
                        }

                    }).setPositiveButton("确认", new OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (commitHandle != null) {
                                Message m = new Message();
                                commitHandle.sendMessage(m);
                            }
                        }
                    }).create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onCancel runs only from the negative button. Closing by back or touch-outside calls neither
     * listener method, because no cancel listener is set.
     */
    public static void sendConfrimMessage(Activity mActivity, CharSequence message,
            final OnActionListener listener) {
        if (mActivity.isFinishing()) {
            return;
        }
        try {
            new AlertDialog.Builder(mActivity)
                    .setTitle("提示")
                    .setMessage(message)
                    .setNegativeButton("取消", new OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            if (listener != null) {
                                listener.onCancel();
                            }
                        }
                    }).setPositiveButton("确认", new OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (listener != null) {
                                listener.onConfirm();
                            }
                        }
                    }).create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With isCanCancel false, three guards are set before show(): no touch-outside, the back key
     * consumed, and not cancelable, so only the two buttons close it. With true, it closes by back
     * or touch-outside too, but silently.
     */
    public static void sendConfirmMessage(Activity mActivity, CharSequence message, boolean isCanCancel, final OnActionListener listener) {
        if (mActivity.isFinishing()) {
            return;
        }
        try {
            Dialog show = new AlertDialog.Builder(mActivity)
                    .setTitle("提示")
                    .setMessage(message)
                    .setNegativeButton("取消", new OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            if (null != listener) {
                                listener.onCancel();
                            }
                        }
                    }).setPositiveButton("确认", new OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (null != listener) {
                                listener.onConfirm();
                            }
                        }
                    }).create();
            if (!isCanCancel) {
                show.setCanceledOnTouchOutside(false);
                show.setOnKeyListener(new OnKeyListener() {// 返回键不消失

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Only the back key is swallowed; returning false lets other keys through
                        // to normal handling.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            return true;
                        } else {
                            return false;
                        }

                    }
                });
                show.setCancelable(false);
            }
            show.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Caller-supplied labels: negativeMsg maps to onCancel and PositiveMsg to onConfirm. Back or
     * touch-outside calls neither.
     */
    public static void sendConfrimMessage(Activity mActivity, String message, String negativeMsg,
            String PositiveMsg, final OnActionListener listener) {
        if (mActivity.isFinishing()) {
            return;
        }
        try {
            new AlertDialog.Builder(mActivity)
                    .setTitle("提示")
                    .setMessage(message)
                    .setNegativeButton(negativeMsg, new OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            if (listener != null) {
                                listener.onCancel();
                            }
                        }
                    }).setPositiveButton(PositiveMsg, new OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (listener != null) {
                                listener.onConfirm();
                            }
                        }
                    }).create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 只有确认按钮的弹窗
     */
    public static void sendOnlyConfirmMessage(Activity mActivity, CharSequence title,CharSequence message, final OnActionListener listener) {
        // Only onConfirm can fire here; the listener's onCancel is never called by this dialog.
        if (mActivity.isFinishing()) {
            return;
        }
        try {
            new AlertDialog.Builder(mActivity)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton("确认", new OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (listener != null) {
                                listener.onConfirm();
                            }
                        }
                    }).create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Two-button callback. onConfirm is tied to the positive button and onCancel to the negative
     * one. In the WithCancel and OfflineError helpers, onCancel also runs when the dialog is
     * cancelled.
     */
    public interface OnActionListener {
        void onConfirm();

        void onCancel();
    }

    /**
     * Same as the two-button listener form, with a caller-supplied title.
     */
    public static void sendConfrimMessage(Activity mActivity, CharSequence title, CharSequence message, final OnActionListener listener) {
        if (mActivity.isFinishing()) {
            return;
        }
        try {
            new AlertDialog.Builder(mActivity)
                    .setTitle(title)
                    .setMessage(message)
                    .setNegativeButton("取消", new OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            if (listener != null) {
                                listener.onCancel();
                            }
                        }
                    }).setPositiveButton("确认", new OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (listener != null) {
                                listener.onConfirm();
                            }
                        }
                    }).create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the plain two-button form, cancelling also reports onCancel. The negative button uses
     * dismiss(), which does not fire the cancel listener, so one tap gives exactly one onCancel.
     * cancelAble sets both touch-outside and back; when false, only the buttons close it.
     */
    public static void sendConfrimMessageWithCancel(Activity mActivity, CharSequence message,
            boolean cancelAble, final OnActionListener listener) {
        if (mActivity.isFinishing()) {
            return;
        }
        try {
            Dialog dialog = new AlertDialog.Builder(mActivity)
                    .setTitle("提示")
                    .setMessage(message)
                    .setNegativeButton("取消", new OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            if (listener != null) {
                                listener.onCancel();
                            }
                        }
                    }).setPositiveButton("确认", new OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (listener != null) {
                                listener.onConfirm();
                            }
                        }
                    }).create();
            // Example: with cancelAble true, pressing back cancels the dialog and onCancel runs
            // once. With cancelAble false, back does nothing and the listener is not called.
            dialog.setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
            });
            dialog.setCanceledOnTouchOutside(cancelAble);
            dialog.setCancelable(cancelAble);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the WithCancel helper above, with caller-supplied button labels.
     */
    public static void sendConfrimMessageWithCancel(Activity mActivity, CharSequence message, String negativeMsg,
                                                      String PositiveMsg, boolean cancelAble, final OnActionListener listener) {
        if (mActivity.isFinishing()) {
            return;
        }
        try {
            Dialog dialog = new AlertDialog.Builder(mActivity)
                    .setTitle("提示")
                    .setMessage(message)
                    .setNegativeButton(negativeMsg, new OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            if (listener != null) {
                                listener.onCancel();
                            }
                        }
                    }).setPositiveButton(PositiveMsg, new OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (listener != null) {
                                listener.onConfirm();
                            }
                        }
                    }).create();
            dialog.setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
            });
            dialog.setCanceledOnTouchOutside(cancelAble);
            dialog.setCancelable(cancelAble);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fixed labels: the negative button and any cancel both map to onCancel, and the positive
     * button to onConfirm. A caller therefore cannot tell a negative tap from a back press or a
     * tap outside.
     */
    public static void sendConfrimMessageOfflineError(Activity mActivity, CharSequence message,
            boolean cancelAble, final OnActionListener listener) {
        if (mActivity.isFinishing()) {
            return;
        }
        try {
            Dialog dialog = new AlertDialog.Builder(mActivity).setTitle("提示")
                    .setMessage(message)
                    .setNegativeButton("重新提交", new OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            if (listener != null) {
                                listener.onCancel();
                            }
                        }
                    }).setPositiveButton("后台提交", new OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (listener != null) {
                                listener.onConfirm();
                            }
                        }
                    }).create();
            dialog.setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
            });
            dialog.setCanceledOnTouchOutside(cancelAble);
            dialog.setCancelable(cancelAble);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 提示信息框，只能点击确认键,不能取消的
     */
    public static void sendMessageCannotBack(Activity mActivity, CharSequence title,
            CharSequence message, final OnConfirmListener listener) {
        if (mActivity.isFinishing()) {
            return;
        }
        try {
            // Three settings together make the button the only way out: no touch-outside, the back
            // key consumed, and setCancelable(false). The button dismisses, then calls onConfirm.
            Dialog scanerDialog = new AlertDialog.Builder(mActivity)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton("确认", new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (listener != null) {
                                listener.onConfirm();
                            }
                        }
                    })
                    .create();
            scanerDialog.setCanceledOnTouchOutside(false);// 设置点击屏幕外侧界面不消失
            scanerDialog.setOnKeyListener(new OnKeyListener() {// 返回键不消失

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    } else {
                        return false;
                    }

                }
            });
            scanerDialog.setCancelable(false);
            scanerDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The key listener consumes back whatever cancelAble is, so in practice cancelAble governs
     * only taps outside. The button dismisses, then confirms.
     */
    public static void sendMessageWithKeycode(Activity mActivity, CharSequence message,
            final boolean cancelAble, final OnConfirmListener listener) {
        if (mActivity.isFinishing()) {
            return;
        }
        try {
            Dialog dialog = new AlertDialog.Builder(mActivity)
                    .setTitle("提示")
                    .setMessage(message)
                    .setPositiveButton("确认", new OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            if (listener != null) {
                                listener.onConfirm();
                            }
                        }
                    }).create();
            dialog.setCanceledOnTouchOutside(cancelAble);// 设置点击屏幕外侧界面是否消失
            // OnKeyListener runs before the dialog's own key handling, so returning true for back
            // stops it from cancelling even when cancelable.
            dialog.setOnKeyListener(new OnKeyListener() {// 返回键不消失
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            dialog.setCancelable(cancelAble);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 弹框确认开启/关闭
     */
    public static void sendConfrimOpenMessage(Activity mActivity, CharSequence message,
            final Handler yesHandle, final Handler noHandle) {
        if (mActivity.isFinishing()) {
            return;
        }
        try {
            new AlertDialog.Builder(mActivity)
                    .setTitle("选择确认")
                    .setMessage(message)
                    .setPositiveButton("开启", new OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (yesHandle != null) {
                                Message m = new Message();
                                yesHandle.sendMessage(m);
                            }
                        }
                    })
                    .setNegativeButton("关闭", new OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (noHandle != null) {
                                Message m = new Message();
                                noHandle.sendMessage(m);
                            }
                        }

                    })
                    .create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 弹框确认/取消
     */
    public static void sendConfrimOpenMessageWithAction(Activity mActivity, CharSequence message,
            DialogInterface.OnClickListener postive, DialogInterface.OnClickListener negative) {
        // The caller's listeners are used directly. Either may be null, in which case that button
        // just closes the dialog.
        if (mActivity.isFinishing()) {
            return;
        }
        try {
            new AlertDialog.Builder(mActivity)
                    .setTitle("提示")
                    .setMessage(message)
                    .setNegativeButton("取消", negative)
                    .setPositiveButton("确认", postive)
                    .create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 弹框确认，按钮文字自定义
     */
    public static void sendConfrimOpenMessage(Activity mActivity, CharSequence message,
            final Handler yesHandle, final Handler noHandle, CharSequence title1,
            CharSequence title2) {
        // title1 labels the positive button (yesHandle) and title2 the negative one (noHandle).
        // Neither is sent on back or touch-outside.
        if (mActivity.isFinishing()) {
            return;
        }
        try {
            new AlertDialog.Builder(mActivity)
                    .setTitle("选择确认")
                    .setMessage(message)
                    .setPositiveButton(title1, new OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (yesHandle != null) {
                                Message m = new Message();
                                yesHandle.sendMessage(m);
                            }
                        }
                    })
                    .setNegativeButton(title2, new OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (noHandle != null) {
                                Message m = new Message();
                                noHandle.sendMessage(m);
                            }
                        }

                    })
                    .create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 自定义确认/取消按钮文字的弹窗
     */
    public static void sendConfirmMessage(Activity mActivity,
            CharSequence message, final OnActionListener listener ,  CharSequence confirmTxt,CharSequence cancelTxt) {
        // Custom labels: confirmTxt maps to onConfirm and cancelTxt to onCancel. The negative
        // button relies on AlertDialog's own auto-dismiss. Back or touch-outside calls neither.
        if (mActivity.isFinishing()) {
            return;
        }
        try {
            new AlertDialog.Builder(mActivity)
                    .setTitle("选择确认")
                    .setMessage(message)
                    .setPositiveButton(confirmTxt, new OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (listener != null) {
                                listener.onConfirm();
                            }
                        }
                    })
                    .setNegativeButton(cancelTxt, new OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (listener != null) {
                                listener.onCancel();
                            }
                        }
                    })
                    .create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds but does not show the spinner dialog. The animation is started on the image before
     * the dialog exists, so it is already running when the dialog appears. context must be able to
     * host a dialog window.
     */
    public static Dialog createLoadingDialog(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.loading_dialog_new, null);// 得到加载view
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
        ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
        // 加载动画
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context,
                R.anim.loading_animation);
        // 使用ImageView显示动画
        spaceshipImage.startAnimation(hyperspaceJumpAnimation);

        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
        // showPrograssDialog later sets this back to cancelable, so the existing comment holds
        // only for callers that use this dialog directly.
        loadingDialog.setCancelable(false);// 不可以用“返回键”取消
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));// 设置布局

        return loadingDialog;

    }

    /**
     * show progress dialog
     **/
    public static synchronized void startLoading(final Activity mActivity) {
        if (mActivity == null) {
            return;
        }
        final int seq = ++loadingSeq;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Locks the same monitor as the static synchronized methods, so the sequence check
                // and the show cannot interleave with the counter bump in startLoading or
                // stopLoading.
                synchronized (DialogJst.class) {
                    if (seq == loadingSeq) {
                        showPrograssDialog(mActivity);
                    }
                }
            }
        });
    }

    /**
     * show progress dialog
     **/
    private static synchronized void showPrograssDialog(final Activity mActivity) {
        try {
            // The old dialog is closed with dismiss(), which does not fire its cancel listener, so
            // no network call is cancelled by the replacement.
            if (prosDialog != null) {
                prosDialog.dismiss();
                prosDialog = null;
            }

            // get() is read while mActivity is still strongly held, so it returns the Activity
            // here.
            WeakReference<Activity> weakMActivity = new WeakReference<Activity>(mActivity);
            prosDialog = createLoadingDialog(weakMActivity.get());

            prosDialog.setCanceledOnTouchOutside(false);// 设置点击屏幕外侧界面不消失
            // Turns cancelability back on after createLoadingDialog set it off, so a back press
            // not consumed below cancels the dialog and reaches the cancel listener.
            prosDialog.setCancelable(true);
            prosDialog.setOnKeyListener(new OnKeyListener() {// 设置返回键监听
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Only the down event of back is checked. If the head request is not on the
                    // block list, false lets the dialog cancel as usual.
                    if (keyCode == KeyEvent.KEYCODE_BACK
                            && event.getAction() == KeyEvent.ACTION_DOWN) {// 监听按键
                        // For a listed request, the down event is consumed and the user is asked
                        // to confirm. The loading dialog stays until they choose confirm.
                        if (isHitBlockList()) {
                            sendConfrimMessage(
                                    mActivity,
                                    "请注意，取消后再次提交有可能导致数据重复，是否要取消？",
                                    new OnActionListener() {

                                        @Override
                                        public void onConfirm() {
                                            // cancel() rather than dismiss(), so the cancel
                                            // listener below runs and cancels the queued call.
                                            if (prosDialog != null) {
                                                prosDialog.cancel();// 触发取消监听，释放连接
                                            }
                                        }

                                        @Override
                                        public void onCancel() {
                                        }
                                    });
                            // Shown alongside the prompt; true stops this back press from
                            // cancelling the loading dialog.
                            ToastUtil.getInstance().showToast("正在提交中，请耐心等待");
                            return true;
                        }
                    }
                    return false;
                }
            });
            // Runs on every cancel of this dialog, whether from a plain back press or from the
            // confirm prompt above. A dismiss() from stopLoading does not reach it.
            prosDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    try {
                        // poll removes the head call from the queue, unlike the peek in
                        // isHitBlockList. Only that one call is cancelled; later calls stay
                        // queued.
                        if (!OkNetCore.newInstance().getCalls().isEmpty()) {
                            Call call = OkNetCore.newInstance().getCalls().poll();// 按返回键，移出链接
                            if (call != null) {
                                call.cancel();
                                DebugLog.e("okCallqueue-remove—dialogCancel",
                                        call.toString());
                            }
                        }
                        // Clears the record so isShowing reports false and stopLoading has nothing
                        // to close.
                        prosDialog = null;
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });// 设置点击dialog的返回键则取消
            // Shown last, after all listeners are in place, so no key or cancel event finds it
            // half set up.
            prosDialog.show();

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * 判断当前请求（路径及回调方法）是否在拦截列表中
     */
    private static boolean isHitBlockList() {
        // Builds a key from the head queued request: its path without a leading /erp or /jht, plus
        // the Method named in the __CALLBACKPARAM form field, in brackets. The key must exactly
        // match an entry of BLOCK_LIST. Example: path /erp/a/b with Method Save gives /a/b[Save];
        // without that field it gives /a/b. Any failure gives false.
        boolean retval = false;
        try {
            Request request = null;
            if (!OkNetCore.newInstance().getCalls().isEmpty()
                    && OkNetCore.newInstance().getCalls().peek() != null) {
                // peek leaves the call in the queue; only the cancel listener removes it.
                Call call = OkNetCore.newInstance().getCalls().peek();
                request = call.request();
            }

            if (request == null) {
                return false;
            }

            String url = "";
            String method = "";
            url = request.url().url().getPath();
            // 去掉 /erp 或 /jht 路径前缀
            if (url.startsWith("/erp") || url.startsWith("/jht")) {
                // Both prefixes are four characters long, so a fixed cut of four removes either
                // one.
                url = url.substring(4);
            }
            if (request.body() instanceof FormBody) {
                for (int i = 0; i < ((FormBody) request.body()).size(); i++) {
                    // FormBody keeps names encoded, so the plain field name is encoded before
                    // comparing. The value is then decoded before it is parsed as JSON.
                    if (TextUtils.equals(URLEncoder.encode("__CALLBACKPARAM"),
                            ((FormBody) request.body()).encodedName(i))) {
                        String callBackParams = URLDecoder.decode(((FormBody) request.body()).encodedValue(i));
                        // A value that is not a JSON object throws; the catch below turns that
                        // into false.
                        method = JSON.parseObject(callBackParams).getString("Method");
                        break;
                    }
                }
            }
            // Brackets are added only when a Method was found, so a request without one is matched
            // by path alone.
            method = StringUtil.isNotEmpty(method) ? ("[" + method + "]") : method;
            retval = isInBlockList(url + method);

        } catch (Throwable e) {
        }

        return retval;
    }

    /**
     * Exact, case-sensitive comparison against each entry in turn, stopping at the first match;
     * TextUtils.equals also handles null.
     */
    private static boolean isInBlockList(String url) {
        boolean retval = false;
        for (String block_item : JustRequestUtil.BLOCK_LIST) {
            if (TextUtils.equals(block_item, url)) {
                retval = true;
                break;
            }
        }
        return retval;
    }


    /**
     * Cuts everything from the first question mark. For example, a/b?x=1 gives a/b, and null or
     * empty input gives an empty string.
     */
    private static String getUrl(String url) {
        if (StringUtil.isEmpty(url)) {
            return "";
        }

        int i = url.indexOf("?");
        if (url.contains("?")) {
            return url.substring(0, i);
        } else {
            return url;
        }
    }


    /**
     * Bumps the sequence first, even when no dialog is recorded, so a show still waiting on the UI
     * thread from startLoading is dropped.
     */
    public static void stopLoading() {
        synchronized (DialogJst.class) {
            loadingSeq++;
        }
        if (prosDialog == null) {
            return;
        }
        // 如果关联的Activity 已经销毁了，就不再释放了
        if (prosDialog.getOwnerActivity() != null && prosDialog.getOwnerActivity().isFinishing()) {
            return;
        }

        try {
            // dismiss() does not fire the cancel listener, so a normal stop leaves the network
            // queue alone. A recorded dialog that is not showing keeps its reference.
            if (prosDialog != null && prosDialog.isShowing()) {
                prosDialog.dismiss();
                prosDialog = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * True only while a loading dialog is recorded and on screen.
     */
    public static boolean isShowing() {
        return prosDialog != null && prosDialog.isShowing();
    }

    /**
     * Shows the message as a long toast through the shared ToastUtil instance.
     */
    public static void showToast(Activity mActivity, String message, int level) {

        ToastUtil.getInstance().showToastLong(message);
    }

    /**
     * Single-callback listener, used by the one-button prompts and by the Handler-wrapped
     * showError overloads.
     */
    public interface OnConfirmListener {
        void onConfirm();
    }
}
