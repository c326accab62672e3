/*
 * Shows user-facing messages at a chosen level. Depending on the level it shows a toast, a
 * registration-style dialog, or an alert dialog whose title, icon and sound depend on the level.
 * Every public entry point posts its work to a Handler on the main looper, so callers may use it
 * from any thread, and the UI appears later rather than during the call. Alert dialogs are built
 * in showLevel234, which keeps the latest builder and shown dialog in the adb and shownDialog
 * fields so that dismissToast can close that dialog. When the user confirms, a dialog can hand
 * focus back to an EditText or send an empty Message to the caller's Handler.
 */
package com.tortarel.JustErp.lib.logic.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.R;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;

/**
 * 功能描述: 提示工具，按等级显示对话框或吐丝并播放对应提示音，需要mContext的支持
 */
public class ErrorInfoUtil {
    /**
     * 等级  0提示 1吐丝 2警告 3错误 4致命错误
     */
    public static final int LEVEL_INFO = 0;
    public static final int LEVEL_TOAST = 1;
    public static final int LEVEL_WARN = 2;
    public static final int LEVEL_ERROR = 3;
    public static final int LEVEL_FATAL = 4;
    /**
     * REG_PHONE is not a severity: only the two-argument showError treats it specially, opening
     * the alert_dialog_reg layout instead of an alert.
     */
    public final static int REG_PHONE = 5;

    /**
     * Shows the same 温馨提示 dialog as LEVEL_WARN but plays no sound.
     */
    public static final int LEVEL_WARN_NO_SOUND = 6;

    /**
     * Titled 错误 like LEVEL_ERROR, but with the info icon and no sound.
     */
    public static final int LEVEL_ERROR_NO_SOUND = 7;
    public static final int LEVEL_LONG_TOAST = 8;

    private Context mContext;

    /**
     * Every dialog level except the two NO_SOUND ones plays a sound from this player before the
     * dialog is shown, and both toast paths play the tip sound.
     */
    private final SoundUtil mSoundUtil;
    /**
     * Built once from mContext and reused to inflate the customer_dialog layout for each alert.
     */
    private final LayoutInflater inflater;

    public ErrorInfoUtil(Context context) {
        this.mContext = context;
        this.mSoundUtil = SoundUtil.getInstance();
        this.inflater = LayoutInflater.from(mContext);
    }

    /**
     * Bound to the main looper, so each posted Runnable below touches views on the UI thread
     * whatever thread called in.
     */
    private Handler UI_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * 显示出错信息
     */
    public void showError(Object showStr) {
        // With no level given, the message is shown as a LEVEL_WARN dialog with the tip sound.
        showError(showStr, LEVEL_WARN);
    }

    public void showError(Object showStr, final int errorLevel) {
        switch (errorLevel) {
            case LEVEL_TOAST:
                showToast(showStr);
                break;
            case LEVEL_LONG_TOAST:
                showLongToast(showStr);
                break;
            case REG_PHONE:
                show_reg(showStr, null);
                break;
            default:
                // Objects whose class name contains "ception" are cast to Exception and their
                // stack trace is printed; the dialog later shows only getMessage().
                if (showStr != null && showStr.getClass().getName().contains("ception")) {
                    Exception e = (Exception) showStr;
                    e.printStackTrace();
                }

                showLevel234(showStr, errorLevel, null, null);

                // Only this overload reports dialog-level messages to UMengEvent, and a null
                // message is sent as an empty string. The report is sent at once, before the
                // posted dialog reaches the screen.
                UMengEvent.postDialogInfo(errorLevel, showStr == null ? "" : showStr.toString());
                break;
        }
    }

    public void showError(Object showStr, final int errorLevel, final Handler mHandler) {
        // Only LEVEL_TOAST becomes a toast here. Every other value, including LEVEL_LONG_TOAST and
        // REG_PHONE, goes through showLevel234 as a dialog, without stack-trace printing or an
        // event report.
        if (errorLevel != LEVEL_TOAST) {
            showLevel234(showStr, errorLevel, null, mHandler);
        } else {
            showToast(showStr);
        }
    }

    /**
     * 显示错误的信息（可滚动的）
     */
    public void showError(Object showStr, final int errorLevel, final Handler mHandler, boolean isNeedScroll) {
        if (errorLevel != LEVEL_TOAST) {
            // With isNeedScroll set, the message TextView scrolls inside the dialog for text
            // longer than the layout shows.
            showLevel234(showStr, errorLevel, null, isNeedScroll, mHandler);
        } else {
            showToast(showStr);
        }
    }

    /**
     * 显示出错信息 带回调 在对话框上点击确定之后就会重新产生焦点
     */

    public void showError(Object showStr, final int errorLevel, final Handler mHandler,
                          final EditText mEditText) {
        if (errorLevel != LEVEL_TOAST) {
            // When mEditText is given, it gets focus back on confirm and mHandler is then not
            // messaged, even if both are set.
            showLevel234(showStr, errorLevel, mEditText, mHandler);
        } else {
            showToast(showStr);
        }
    }

    // 显示等级为234的信息
    private void showLevel234(Object showStr, final int errorLevel, final EditText mEditText,
                              final Handler mHandler) {
        // Delegates with scrolling turned off.
        showLevel234(showStr, errorLevel, mEditText, false, mHandler);
    }

    private void showLevel234(Object showStr, final int errorLevel, final EditText mEditText, boolean isNeedScroll,
                              final Handler mHandler) {
        final Object showString = showStr;
        // All view work happens later on the UI thread, and any exception while building or
        // showing the dialog is caught and only printed.
        UI_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each call replaces adb and then shownDialog, so when several dialogs are
                    // pending dismissToast closes only the newest.
                    adb = new AlertDialog.Builder(mContext);

                    View v = inflater.inflate(R.layout.customer_dialog, null);
                    TextView mDialog_Mesage_Txt = v.findViewById(R.id.dialog_mesage_txt);
                    if (isNeedScroll) {
                        mDialog_Mesage_Txt.setMovementMethod(new ScrollingMovementMethod());
                    }

                    ImageView mDialog_Icon_Img = v.findViewById(R.id.dialog_icon_img);

                    // A null message shows "系统错误", exception-like objects show getMessage(), and
                    // anything else shows its toString().
                    if (showString == null) {
                        mDialog_Mesage_Txt.setText("系统错误");
                    } else if (showString.getClass().getName().indexOf("ception") >= 0) {
                        Exception e = (Exception) showString;
                        mDialog_Mesage_Txt.setText(e.getMessage());
                    } else {
                        mDialog_Mesage_Txt.setText(showString.toString());
                    }

                    // Each level picks a sound, a title and an icon; the two NO_SOUND levels are
                    // the only cases that play nothing.
                    switch (errorLevel) {
                        case LEVEL_INFO:
                            mSoundUtil.playEnd();
                            adb.setTitle("操作提示");
                            mDialog_Icon_Img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.dilog_icon_succes));
                            break;
                        case LEVEL_WARN:
                            mSoundUtil.playTip();
                            adb.setTitle("温馨提示");
                            mDialog_Icon_Img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.dilog_icon_info));
                            break;
                        case LEVEL_ERROR_NO_SOUND:
                            adb.setTitle("错误");
                            mDialog_Icon_Img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.dilog_icon_info));
                            break;
                        case LEVEL_WARN_NO_SOUND:
                            adb.setTitle("温馨提示");
                            mDialog_Icon_Img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.dilog_icon_info));
                            break;
                        // LEVEL_ERROR and LEVEL_FATAL both play playAir. LEVEL_ERROR gets the
                        // title 错误 with the careful icon. LEVEL_FATAL, and any value without its
                        // own case (such as LEVEL_TOAST or REG_PHONE arriving from the three- and
                        // four-argument overloads), gets 严重错误 with the danger icon.
                        default:
                            mSoundUtil.playAir();
                            if (errorLevel == LEVEL_ERROR) {
                                adb.setTitle("错误");
                                mDialog_Icon_Img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.dilog_icon_careful));
                            } else {
                                adb.setTitle("严重错误");
                                mDialog_Icon_Img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.dilog_icon_danger));
                            }
                            break;
                    }
                    adb.setView(v);
                    // This button is the user's only way to close the dialog, because it is made
                    // non-cancelable below.
                    adb.setNegativeButton("确认", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel(); // 会自动关闭
                            // Once adb is cleared, dismissToast does nothing until the next dialog
                            // is built.
                            adb = null;
                            // Returning focus takes precedence over the Handler callback, and the
                            // Message sent carries no data.
                            if (mEditText != null) {
                                mEditText.requestFocus();
                            } else if (mHandler != null) {
                                mHandler.sendMessage(new Message());
                            }
                        }
                    });
                    // The back key and outside touches do not close the dialog, so the user has to
                    // press 确认.
                    adb.setCancelable(false);
                    shownDialog = adb.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builder of the most recent alert. It doubles as the flag that dismissToast checks, and
     * confirming sets it back to null.
     */
    private AlertDialog.Builder adb;

    /**
     * The dialog that showLevel234 last put on screen.
     */
    private AlertDialog shownDialog;

    /**
     * Shows a two-button dialog with the alert_dialog_reg layout; both buttons only cancel it.
     */
    private void show_reg(Object showStr, final Handler mHandler) {
        final Object showString = showStr;
        UI_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                try {
                    final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
                    // show() comes before setContentView so that the custom layout replaces the
                    // content AlertDialog installs when it is first shown.
                    dialog.show();
                    Window window = dialog.getWindow();
                    // 设置布局文件
                    window.setContentView(R.layout.alert_dialog_reg);
                    // 设置内容
                    TextView tv_message = window.findViewById(R.id.tv_message_1);
                    tv_message.setText(showString.toString());
                    // 按钮
                    Button btn_cancel = window.findViewById(R.id.btn_cancel);
                    Button btn_confirm = window.findViewById(R.id.btn_confirm);
                    btn_cancel.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                        }
                    });
                    btn_confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                        }
                    });
                    // 让对话框可以弹出输入法
                    window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    // Together with the cleared not-focusable and alt-focusable-IM flags above,
                    // this mode lets an input field in the layout bring up the soft keyboard as
                    // soon as the dialog opens.
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Plays the tip sound even for a null message, but shows a toast only when the message is
     * non-null.
     */
    private void showToast(Object showStr) {
        final Object showString = showStr;

        UI_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mSoundUtil.playTip();
                    if (showString != null) {
                        ToastUtil.getInstance().showToast(showString.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same as showToast, but uses ToastUtil's long toast.
     */
    private void showLongToast(Object showStr) {
        final Object showString = showStr;

        UI_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mSoundUtil.playTip();
                    if (showString != null) {
                        ToastUtil.getInstance().showToastLong(showString.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Closes the latest alert dialog, not a toast. It does nothing when no alert has been built
     * yet or the last one was confirmed, and it does not run the confirm callback.
     */
    public void dismissToast() {
        if (adb != null && shownDialog != null) {
            shownDialog.dismiss();
        }
    }

}
