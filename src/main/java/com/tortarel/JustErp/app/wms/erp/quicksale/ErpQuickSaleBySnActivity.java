/*
 * Lets an operator scan a unique code and register it on the server, posting the code together
 * with a registration-type flag. The flag isArrival starts true and changes when the operator
 * picks an entry from a list screen opened with request code 100. That pick comes back in
 * onActivityResult, which reads the same ContansConfig array by the returned index. Pressing enter
 * in the code field runs the checks: empty input is rejected, a code equal (ignoring case) to the
 * last answered one is rejected as already scanned, and any other code is posted by submitSn.
 */
package com.tortarel.JustErp.app.wms.erp.quicksale;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.ErpResultListActivity;
import com.tortarel.JustErp.lib.logic.config.ContansConfig;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 唯一码登记功能
 */
public class ErpQuickSaleBySnActivity extends ErpBaseActivity {

    EditText snEdit;
    TextView titleText;

    /**
     * Last code the server answered for. Because checkSN rejects empty text first, the empty start
     * value never counts as a duplicate.
     */
    private String _SN = "";
    private RelativeLayout arrival_select_btn;
    TextView arrival_txt;
    /**
     * Sent as the second request argument; it is replaced by the "key" field of whichever menu
     * entry is chosen.
     */
    private boolean isArrival = true;
    TextView tv_info;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_quicksale_by_sn);
        initComponse();
        initValue();
    }

    private void initValue() {
        titleText.setText("唯一码扫描");
    }

    private void initComponse() {
        titleText = (TextView) findViewById(R.id.top_title);
        snEdit = (EditText) findViewById(R.id.sn_edit);
        tv_info = (TextView) findViewById(R.id.tv_info);

        arrival_select_btn = (RelativeLayout) findViewById(R.id.arrival_select_btn);
        arrival_txt = (TextView) findViewById(R.id.arrival_txt);
        // Opens the list screen with the scan range menu serialized as JSON; the request code 100
        // must match the check in onActivityResult.
        arrival_select_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                Bundle b = new Bundle();
                b.putString("title", "登记类型");
                b.putString("menuJson", ContansConfig.getSnScanRangeArr().toJSONString());
                i.setClass(ErpQuickSaleBySnActivity.this, ErpResultListActivity.class);
                i.putExtras(b);
                startActivityForResult(i, 100);
            }
        });

        addEditChangTextListener(snEdit);
        snEdit.setOnEditorActionListener(mEditActionListener);
    }

    TextView.OnEditorActionListener mEditActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Every editor action is reported as handled by returning true, including actions that
            // are not enter.
            if (isKeyEnter(actionId, event)) {
                String dataText = v.getText().toString();

                if (v.getId() == snEdit.getId()) {
                    if (checkSN(dataText)) {
                        // Case-insensitive match against the last answered code: with _SN "ABC",
                        // scanning "abc" is refused and the field is cleared without sending a
                        // request.
                        if (checkSnDup(dataText)) {
                            showToast("唯一码[" + dataText + "] 已扫描！");
                            snEdit.setText("");
                            setFocus(snEdit);
                            return true;
                        }
                        submitSn(dataText);
                    } else {
                        showToast("请确认是否是唯一码");
                        snEdit.setText("");
                        setFocus(snEdit);
                        return true;
                    }
                }
            }
            return true;
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100 && data != null) {
            // The list screen returns the chosen position as a string extra. It indexes the same
            // array that built the menu, so both must come from getSnScanRangeArr.
            int index = StringUtil.toInt(data.getStringExtra("index"));
            JSONObject obj = ContansConfig.getSnScanRangeArr().getJSONObject(index);
            arrival_txt.setText("当前：" + obj.getString("text"));
            isArrival = obj.getBoolean("key");
            // Clearing the last code lets the same code be submitted again under the newly chosen
            // type.
            _SN = "";
        }
    }

    private boolean checkSN(String text) {
        return !StringUtil.isEmpty(text);
    }

    /**
     * Posts the list [sn, isArrival] to the RegisterSkusn method; the list order is the argument
     * order of the server call.
     */
    private void submitSn(final String sn) {
        List<Object> list = new ArrayList<Object>();
        list.add(sn);
        list.add(isArrival);
        JustRequestUtil.post(this, "/app/scm/PurchaseWave/CancelSkuSn.aspx", "RegisterSkusn", list,
                new RequestCallBack() {
                    @Override
                    public void onSuccess(Object state, String message) {
                        // The reply text is shown as it is, and _SN is set whether or not it
                        // reports success, so an immediate rescan of that code is refused either
                        // way. A reply containing "成功" plays the end signal, and any other text
                        // opens an error dialog.
                        String msg = state.toString();
                        tv_info.setText(msg);
                        setFocusAndSetText(snEdit, "");
                        _SN = sn;
                        if (msg.contains("成功")) {
                            playEnd(null, msg);
                        } else {
                            DialogJst.showError(mBaseActivity, msg, 1);
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        // On failure the field is cleared but _SN is left unchanged, so the same
                        // code can be scanned again and retried.
                        snEdit.setText("");
                        DialogJst.showError(mBaseActivity, strMsg, 3);
                    }
                });
    }

    /**
     * Only the single most recent answered code is remembered; a code scanned before it passes
     * this check again.
     */
    private boolean checkSnDup(String dataText) {
        if (_SN.equalsIgnoreCase(dataText)) {
            return true;
        }
        return false;
    }

}
