/*
 * Screen for checking express waybill numbers, typed or scanned, against the server. A number
 * arrives from the keyboard's enter or done action or from the scanner's result, and searchPost
 * sends it as a CHECK request to Send3. The callback shows the outcome in the result text and
 * plays a sound or opens an error dialog. The in-memory list of numbers checked in this screen
 * makes a repeat of a number prefix its messages with 重复扫描 ("scanned again").
 */
package com.tortarel.JustErp.app.wms.erp.fahuo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.WaveSound;
import com.tortarel.JustErp.lib.small.RouterUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * ERP快递校验
 */
public class ErpExpressCheckActivity extends ErpBaseActivity {
    private TextView titleTxt;
    private EditText ed_express_order;
    private TextView tv_check_result;
    /**
     * History of the numbers checked in this screen, kept only in memory and lost when the
     * activity is destroyed. Numbers are added only when the server answers with a JSON payload,
     * and an entry is never removed, so it can only grow.
     */
    private List<String> list = new ArrayList<>();
    private ImageView mScan;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_express_check);
        // Views must be bound before initValue runs, because initValue writes the title and wires
        // the scan button through these fields.
        initComponse();
        initValue();
    }

    private void initComponse() {
        titleTxt = (TextView) findViewById(R.id.top_title);
        ed_express_order = (EditText) findViewById(R.id.ed_express_order);
        tv_check_result = (TextView) findViewById(R.id.tv_check_result);
        mScan = (ImageView) findViewById(R.id.skulist_scan);

        addEditChangTextListener(ed_express_order);
        // 设置EDITTEXT监听事件，键盘响应
        ed_express_order.setImeOptions(EditorInfo.IME_ACTION_DONE);
        ed_express_order.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView arg0, int keycode, KeyEvent event) {
                // The listener returns true whether or not isKeyEnter matches, so the editor
                // action is always consumed.
                if (isKeyEnter(keycode, event)) {
                    searchPost();
                }
                return true;
            }
        });

    }

    private void initValue() {
        titleTxt.setText("快递校验");

        try {
            mScan.setVisibility(View.VISIBLE);
            mScan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the barcode scanner with request code 7. Its result comes back through
                    // onActivityResult, which does not check that code.
                    RouterUtil.gotoZxing(mBaseActivity, 7);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 扫描提交
     */
    private void searchPost() {
        String searchKey = ed_express_order.getText().toString().trim();
        hideInputSoft(ed_express_order);
        if (StringUtil.isEmpty(searchKey)) {
            showToast("快递单号不能为空！");
            return;
        }

        // This local list shadows the history field of the same name, so the callback reaches the
        // history through ErpExpressCheckActivity.this.list.
        List<Object> list = new ArrayList<>();
        // All inner spaces are removed from the number sent to the server, but the history is
        // keyed on the trimmed searchKey. For example, " SF 12 " is sent as "SF12" and recorded as
        // "SF 12".
        list.add(searchKey.replaceAll(" ", ""));
        list.add("CHECK");
        JustRequestUtil.post(mBaseActivity, "/app/wms/send/send.aspx#isAllowReturnValue=true", "Send3", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object o, String msg) {
                try {
                    // A non-empty msg takes priority over the payload. It is shown as plain text
                    // with the air sound, and the number is not added to the history.
                    if (!StringUtil.isEmpty(msg)) {//返回提示，直接显示提示
                        playAir();
                        tv_check_result.setText(msg);
                        ed_express_order.setText("");
                    } else if (o != null) { //返回提示，取Result
                        List<String> scannedList = ErpExpressCheckActivity.this.list;
                        boolean hasScan = false;
                        if (scannedList != null && scannedList.size() > 0) {
                            for (int i = 0; i < scannedList.size(); i++) {
                                // The match is against searchKey, captured when the request was
                                // sent, and only numbers that reach the JSON branch ever enter the
                                // history.
                                if (scannedList.get(i).equals(searchKey)) {
                                    JSONObject orderObj = JSONObject.parseObject(o.toString());
                                    // code equal to 1 together with a non-empty errorMessage is
                                    // treated as a hard error. The dialog names the problem, and
                                    // the result line is cleared.
                                    if (orderObj != null && orderObj.containsKey("code") && orderObj.getInteger("code") == 1 &&
                                            orderObj.containsKey("errorMessage") && orderObj.getString("errorMessage").length() > 0) {
                                        String msgerror = "";
                                        // When the server message mentions a refund (有退款), the
                                        // dialog names the scanned number instead of repeating the
                                        // server's wording.
                                        if (orderObj.getString("errorMessage").contains("有退款")) {
                                            msgerror = "重复扫描,该快递[" + searchKey + "]有退款";
                                        } else {
                                            msgerror = "重复扫描," + orderObj.getString("errorMessage");
                                        }
                                        DialogJst.showError(mBaseActivity, msgerror, 3);
                                        tv_check_result.setText("");
                                        ed_express_order.setText("");
                                    } else {
                                        // Otherwise the most specific text wins. errorMessage is
                                        // used first, then the carrier name in lc_name, then a
                                        // bare "no refund" line built from the number.
                                        if (orderObj != null && orderObj.containsKey("errorMessage") && orderObj.getString("errorMessage").length() > 0) {
                                            DialogJst.showError(mBaseActivity, "重复扫描," + orderObj.getString("errorMessage"), 3);
                                            tv_check_result.setText(orderObj.getString("errorMessage"));
                                        } else if (orderObj != null && orderObj.containsKey("lc_name") && orderObj.getString("lc_name").length() > 0) {
                                            DialogJst.showError(mBaseActivity, "重复扫描快递单号", 3);
                                            tv_check_result.setText(orderObj.getString("lc_name") + "[" + searchKey + "]无退款");
                                        } else {
                                            DialogJst.showError(mBaseActivity, "重复扫描快递单号", 3);
                                            tv_check_result.setText("[" + searchKey + "]无退款");
                                        }
                                        ed_express_order.setText("");
                                        playEnd();
                                    }
                                    hasScan = true;
                                    break;
                                }
                            }
                        }
                        if (!hasScan) {
                            // The number is recorded before the payload is parsed. A reply that
                            // fails to parse as JSON still counts toward later repeat detection.
                            ErpExpressCheckActivity.this.list.add(searchKey);
                            JSONObject orderObj = JSONObject.parseObject(o.toString());
                            if (orderObj != null && orderObj.containsKey("code") && orderObj.getInteger("code") == 1 &&
                                    orderObj.containsKey("errorMessage") && orderObj.getString("errorMessage").length() > 0) {
                                DialogJst.showError(mBaseActivity, orderObj.getString("errorMessage"), 3);
                                tv_check_result.setText("");
                                ed_express_order.setText("");
                            } else {
                                if (orderObj != null && orderObj.containsKey("errorMessage") && orderObj.getString("errorMessage").length() > 0) {
                                    tv_check_result.setText(orderObj.getString("errorMessage"));
                                } else if (orderObj != null && orderObj.containsKey("lc_name") && orderObj.getString("lc_name").length() > 0) {
                                    tv_check_result.setText(orderObj.getString("lc_name") + "[" + searchKey + "]无退款");
                                } else {
                                    tv_check_result.setText("[" + searchKey + "]无退款");
                                }
                                ed_express_order.setText("");
                                playEnd();
                            }
                        }
                    }
                    // stopLoading runs only on this normal path. Neither catch branch below calls
                    // it.
                    stopLoading();
                } catch (JSONException e) {
                    // A payload that is not JSON is treated as plain text. The exact text 追加单号,
                    // compared ignoring case, plays a voice prompt; any other text is shown in an
                    // error dialog.
                    if (o.toString().equalsIgnoreCase("追加单号")) {
                        WaveSound.getInstance().playString(mBaseContext, R.raw.zjdh);
                    } else {
                        DialogJst.showError(mBaseActivity, o.toString(), 4);
                    }
                    ed_express_order.setText("");
                } catch (Exception e) {
                    DialogJst.showError(mBaseActivity, e, 4);
                    ed_express_order.setText("");
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // On a transport or server failure, the message goes to an error dialog and the
                // input is cleared so the next number can be scanned.
                DialogJst.showError(mBaseActivity, msg, 3);
                stopLoading();
                ed_express_order.getText().clear();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any successful result that carries a non-empty "text" extra is put into the field and
        // submitted at once, just as if enter had been pressed.
        if (data != null && resultCode == RESULT_OK) {
            String code = data.getStringExtra("text");
            if (!StringUtil.isEmpty(code)) {
                ed_express_order.setText(code);
                searchPost();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view references are dropped, and the content is replaced with a bare View, after the
        // base class has finished its own teardown.
        titleTxt = null;
        tv_check_result = null;
        setContentView(new View(getBaseContext()));
    }
}
