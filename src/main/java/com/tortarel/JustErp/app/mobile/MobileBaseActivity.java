/*
 * Base activity for the mobile screens. It adds a shared title bar, message dialogs, focus helpers
 * for EditText fields, and a printItems routine that sends printable strings to either a Bluetooth
 * printer or a network printer. setContentView must run before the message helpers, because it
 * stores the activity in mBaseActivity, which they pass to DialogJst. Printing picks its route
 * from the stored print type. The network route first asks the server for the printer address and
 * finishes in a Handler callback on the thread that called printItems.
 */
package com.tortarel.JustErp.app.mobile;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.mobile.base.MobileConfig;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.TaskPrint;
import com.tortarel.JustErp.lib.logic.service.ServicesBlueThPrint;
import com.tortarel.JustErp.lib.logic.service.ServicesPrint;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.utils.HideUtil;
import com.tortarel.JustErp.lib.utils.MyLog;

import java.util.LinkedList;

public class MobileBaseActivity extends BaseActivity {
    /**
     * Assigned in setContentView and read by the showToast and showLongToast overloads as the
     * dialog owner; it stays null until a layout is set.
     */
    public MobileBaseActivity mBaseActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        mBaseActivity = this;
        setStatusBar();
        HideUtil.init(this);
    }

    @Override
    public void initTitleLayout(String title) {
        // Both views are optional, so a layout without a back button or title is handled by the
        // null checks.
        View topBackBtn = findViewById(R.id.top_back_btn);
        if (topBackBtn != null) {
            topBackBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                    // Runs right after finish so the closing screen uses the left/right slide
                    // animation pair.
                    overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
                }
            });
        }
        TextView topTitle = (TextView) findViewById(R.id.top_title);
        if (topTitle != null) {
            topTitle.setText(title);
        }
    }

    public void showToastNoSound(String msg) {
        ToastUtil.getInstance().showToast(msg);
    }

    public void showToast(String msg) {
        DialogJst.showError(mBaseActivity, msg, 1);
    }

    public void showToast(int stringId) {
        // Negative ids are ignored silently; zero and positive ids are resolved with getString.
        if (stringId >= 0) {
            DialogJst.showError(mBaseActivity, getString(stringId), 1);
        }
    }

    public void showLongToast(String msg) {
        DialogJst.showError(mBaseActivity, msg, 8);
    }

    public void showLongToast(int stringId) {
        DialogJst.showError(mBaseActivity, getString(stringId), 8);
    }

    public void setFocus(EditText currentEditText, boolean isFocus) {
        if (currentEditText != null) {
            currentEditText.setFocusable(isFocus);
            currentEditText.setFocusableInTouchMode(isFocus);
        }
    }

    public void setFocusAndSetText(final EditText currentEditText, final String txt) {
        setFocusAndSetText(currentEditText, txt, true);
    }

    public void setFocusAndSetTextNoDelay(final EditText currentEditText, final String txt) {
        setFocusAndSetText(currentEditText, txt, false);
    }

    /**
     * Sets the text first, then makes the field focusable either at once or 500 ms later on a
     * Handler bound to the calling thread's Looper; a failure in the delayed step is only logged.
     */
    private void setFocusAndSetText(final EditText currentEditText, final String txt, boolean isDelay) {
        if (currentEditText != null) {
            try {
                currentEditText.setText(txt);
                if (isDelay) {
                    (new Handler()).postDelayed(new Runnable() {
                        public void run() {
                            try {
                                setFocus(currentEditText, true);
                            } catch (Exception e) {
                                MyLog.d("e", e);
                            }

                        }
                    }, 500L);
                } else {
                    setFocus(currentEditText, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public void printItems(final JSONArray items) {
        // Print type "1" selects Bluetooth, which needs a saved printer MAC address; any other
        // value goes through the server to get a network printer address.
        if (mSp.getPrintType().equals("1")) {
            if (!StringUtil.isEmpty(mSp.getString("BLUETH_PRINTER_MAC_ADDRESS"))) {
                // Each array element is sent as its own Bluetooth print job.
                for (int i = 0; i < items.size(); i++) {
                    String html = items.getString(i);
                    ServicesBlueThPrint.startPrint(mBaseContext, html);
                }
                showToast("发送成功！");
                playEnd();
            } else {
                showToast("使用蓝牙打印请先选择蓝牙打印地址");
                // Without a saved address the user is sent to the print settings screen and
                // nothing is printed.
                RouterUtil.gotoPrintSetting(MobileBaseActivity.this);
            }
        } else {
            // Asks the common service for the print IP with an empty parameter list; the reply
            // arrives in the callback below.
            WMSHttpUtil.postObject(MobileConfig.URL_BASE_COMMON, MobileConfig.METHOD_GETPRINTIP,
                    new LinkedList<>(), this, new Handler(new Handler.Callback() {
                        public boolean handleMessage(Message msg) {
                            try {
                                AjaxInfo info = (AjaxInfo) msg.obj;
                                if (info.IsSuccess) {
                                    JSONObject obj = (JSONObject) info.Obj;
                                    // The server value must be host and port joined by a colon,
                                    // e.g. "host:9100" gives ips[0] = "host" and port 9100; a
                                    // value without a colon yields one part and sends the user to
                                    // settings.
                                    String[] ips = obj.getString("ip").split(":");
                                    if (ips.length < 2) {
                                        RouterUtil.gotoPrintSetting(MobileBaseActivity.this);
                                        showToast("打印ip缺少端口号，请设置后进行打印。");
                                        return true;
                                    }

                                    TaskPrint task = new TaskPrint();
                                    task.ip = ips[0];
                                    task.printCode = "";
                                    task.port = StringUtil.toInt(ips[1]);
                                    // Unlike the Bluetooth path, all items go into one TaskPrint
                                    // and are sent as a single job.
                                    for (int i = 0; i < items.size(); i++) {
                                        String html = items.getString(i);
                                        task.dataList.add(html);

                                    }
                                    ServicesPrint.startPrint(mBaseContext, task);
                                    showToast("发送成功！");
                                    playEnd();
                                } else {
                                    DialogJst.showError(MobileBaseActivity.this, info.ErrorMsg, 3);
                                }
                            } catch (Exception e) {
                                // Any exception in the callback, such as an unexpected type in
                                // msg.obj or info.Obj, is shown as an error dialog instead of
                                // propagating.
                                DialogJst.showError(MobileBaseActivity.this, e, 4);
                            }

                            return true;
                        }
                    }));
        }

    }


}
