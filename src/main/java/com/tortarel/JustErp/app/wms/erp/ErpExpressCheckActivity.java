/*
 * Checks an express tracking number, typed in or scanned with CaptureActivity, by posting it with
 * the "CHECK" flag to the Send3 method and showing the reply in a result line and in error
 * dialogs. The Enter key and a scan result both lead to searchPost, which reads the number from
 * the input field. The activity keeps a list of the numbers whose replies it has already handled
 * during its lifetime. A repeat number goes through the same display logic, with a repeat-scan
 * prefix and a dialog added. The scan button is shown only when the launching intent carries isDst
 * equal to "true".
 */
package com.tortarel.JustErp.app.wms.erp;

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
import com.tortarel.JustErp.lib.logic.activity.CaptureActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.WaveSound;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ErpExpressCheckActivity extends ErpBaseActivity {
    private EditText ed_express_order;
    private ImageView mScan;
    private TextView titleTxt, tv_check_result;
    /**
     * Set only in initValue, when the launching intent's string extra isDst equals "true" exactly
     * (case-sensitive); it decides whether the scan button is shown and clickable.
     */
    private boolean isDst = false;
    /**
     * Numbers checked while this screen lives. A number is appended only after a reply with no
     * errorMsg and a non-null body, and only if it is not already present, so the list holds no
     * duplicates and is never cleared.
     */
    private List<String> list = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_express_check);
        initComponse();
        initValue();
    }

    private void initComponse() {
        titleTxt = (TextView) findViewById(R.id.top_title);
        ed_express_order = (EditText) findViewById(R.id.ed_express_order);
        tv_check_result = (TextView) findViewById(R.id.tv_check_result);
        mScan = (ImageView) findViewById(R.id.skulist_scan);
        addEditChangTextListener(ed_express_order);

        ed_express_order.setImeOptions(EditorInfo.IME_ACTION_DONE);
        ed_express_order.setOnEditorActionListener(new EditText.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnter(actionId, event)) {
                    searchPost();
                }
                // Returns true for every editor action, so non-Enter actions are consumed as well,
                // and only Enter triggers searchPost.
                return true;
            }
        });
    }

    private void initValue() {
        titleTxt.setText("快递校验");
        if (!StringUtil.isEmpty(getIntent().getStringExtra("isDst")) && getIntent().getStringExtra("isDst").equals("true"))
            isDst = true;

        try {
            if (isDst) {
                mScan.setVisibility(View.VISIBLE);
                mScan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(ErpExpressCheckActivity.this, CaptureActivity.class);
                        intent.putExtra("from", "js");
                        intent.putExtra("jsFun", "");
                        // Request code 7 is not compared in onActivityResult, which accepts any
                        // RESULT_OK result that has data and a non-empty text extra.
                        startActivityForResult(intent, 7);
                        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                    }
                });
            } else
                mScan.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void searchPost() {
        // The number is captured before the request, so the callback compares and records this
        // value even if the field is edited while the request is pending.
        String searchKey = ed_express_order.getText().toString();
        hideInputSoft(ed_express_order);
        // An empty field only shows a toast and sends nothing; the keyboard has already been
        // hidden by this point.
        if (StringUtil.isEmpty(searchKey)) {
            showToast("快递单号不能为空！");
            return;
        }

        List<Object> plist = new ArrayList<Object>();
        plist.add(searchKey);
        plist.add("CHECK");
        JustRequestUtil.post(mBaseActivity, "/app/wms/send/send.aspx#isAllowReturnValue=true", "Send3", plist, new RequestCallBack() {

            @Override
            public void onSuccess(Object obj, String errorMsg) {
                try {
                    // A non-empty errorMsg takes precedence over any body: the error sound plays,
                    // the message is shown, the field is cleared, and the number is not recorded,
                    // so a retry counts as a first check.
                    if (!StringUtil.isEmpty(errorMsg)) {
                        playAir();
                        tv_check_result.setText(errorMsg);
                        ed_express_order.setText("");
                    } else {
                        // With no errorMsg and a null body, nothing is displayed or recorded, but
                        // loading still stops below.
                        if (obj != null) {
                            boolean isScan = false;
                            if (list != null && list.size() > 0) {
                                for (int i = 0; i < list.size(); i++) {
                                    // Duplicate detection and the value added to list both use
                                    // searchKey, captured when the request was sent.
                                    if (list.get(i).equals(searchKey)) {
                                        isScan = true;

                                        // The body is parsed only after a match. A body that is
                                        // not JSON raises JSONException and is handled by the
                                        // first catch block.
                                        JSONObject orderObject = JSONObject.parseObject(obj.toString());
                                        // A reply with code 1 and a non-empty errorMessage shows
                                        // only a dialog, clears both the result line and the
                                        // field, and plays no end sound.
                                        if (orderObject != null && orderObject.containsKey("code") && orderObject.getInteger("code") == 1
                                                && orderObject.containsKey("errorMessage") && orderObject.getString("errorMessage").length() > 0) {
                                            // When errorMessage contains the fixed marker text,
                                            // the dialog shows its own message naming the tracking
                                            // number instead of the server text.
                                            if (orderObject.getString("errorMessage").contains("有退款")) {
                                                DialogJst.showError(mBaseActivity, "重复扫描,该快递[" + searchKey + "]有退款", 3);
                                            } else {
                                                DialogJst.showError(mBaseActivity, "重复扫描," + orderObject.getString("errorMessage"), 3);
                                            }
                                            tv_check_result.setText("");
                                            ed_express_order.setText("");
                                        } else {
                                            if (orderObject != null && orderObject.containsKey("errorMessage") && orderObject.getString("errorMessage").length() > 0) {
                                                if (orderObject.getString("errorMessage").contains("有退款")) {
                                                    DialogJst.showError(mBaseActivity, "重复扫描,该快递[" + searchKey + "]有退款", 3);
                                                } else {
                                                    DialogJst.showError(mBaseActivity, "重复扫描," + orderObject.getString("errorMessage"), 3);
                                                }
                                                tv_check_result.setText(orderObject.getString("errorMessage"));
                                            } else if (orderObject != null && orderObject.containsKey("lc_name") && orderObject.getString("lc_name").length() > 0) {
                                                DialogJst.showError(mBaseActivity, "重复扫描快递单号", 3);
                                                tv_check_result.setText(orderObject.getString("lc_name") + "[" + searchKey + "]无退款");
                                            } else {
                                                DialogJst.showError(mBaseActivity, "重复扫描快递单号", 3);
                                                tv_check_result.setText("[" + searchKey + "]无退款");
                                            }

                                            ed_express_order.setText("");

                                            playEnd();
                                        }
                                        break;
                                    }
                                }
                            }
                            if (!isScan) {
                                // The number is recorded before the body is parsed, so a number
                                // whose reply fails to parse still counts as seen on the next
                                // attempt.
                                list.add(searchKey);

                                JSONObject orderObject = JSONObject.parseObject(obj.toString());
                                if (orderObject != null && orderObject.containsKey("code") && orderObject.getInteger("code") == 1
                                        && orderObject.containsKey("errorMessage") && orderObject.getString("errorMessage").length() > 0) {
                                    if (orderObject.getString("errorMessage").contains("有退款")) {
                                        DialogJst.showError(mBaseActivity, "该快递[" + searchKey + "]有退款", 3);
                                    } else {
                                        DialogJst.showError(mBaseActivity, orderObject.getString("errorMessage"), 3);
                                    }
                                    tv_check_result.setText("");
                                    ed_express_order.setText("");
                                } else {
                                    // For first-time replies these branches show no dialog, only
                                    // the result line, and then clear the field and play the end
                                    // sound.
                                    if (orderObject != null && orderObject.containsKey("errorMessage") && orderObject.getString("errorMessage").length() > 0) {
                                        tv_check_result.setText(orderObject.getString("errorMessage"));
                                    } else if (orderObject != null && orderObject.containsKey("lc_name") && orderObject.getString("lc_name").length() > 0) {
                                        tv_check_result.setText(orderObject.getString("lc_name") + "[" + searchKey + "]无退款");
                                    } else {
                                        tv_check_result.setText("[" + searchKey + "]无退款");
                                    }

                                    ed_express_order.setText("");

                                    playEnd();
                                }
                            }
                        }
                    }

                    // Reached only when no exception was thrown; the catch blocks clear the field
                    // without calling stopLoading.
                    stopLoading();
                } catch (JSONException e) {
                    // A non-JSON body equal, ignoring case, to the fixed text plays a raw sound
                    // clip; any other non-JSON body is shown in an error dialog.
                    if (obj.toString().equalsIgnoreCase("追加单号"))
                        WaveSound.getInstance().playString(mBaseContext, R.raw.zjdh);
                    else
                        DialogJst.showError(mBaseActivity, obj.toString(), 4);
                    ed_express_order.setText("");
                } catch (Exception e) {
                    DialogJst.showError(mBaseActivity, e, 4);
                    ed_express_order.setText("");
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // On transport failure the number is not recorded, so sending it again is treated
                // as a first check.
                DialogJst.showError(mBaseActivity, msg, 3);
                stopLoading();
                ed_express_order.getText().clear();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {// 接受二维码的扫描信息
        if (data != null && resultCode == RESULT_OK) {
            String code = data.getStringExtra("text");
            if (!StringUtil.isEmpty(code)) {
                // The scanned text is written into the field first, because searchPost reads the
                // number from the field rather than taking it as an argument.
                ed_express_order.setText(code);
                searchPost();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        titleTxt = null;
        tv_check_result = null;
        // Replacing the content view with an empty View detaches the inflated layout after
        // teardown.
        setContentView(new View(getBaseContext()));
    }
}
