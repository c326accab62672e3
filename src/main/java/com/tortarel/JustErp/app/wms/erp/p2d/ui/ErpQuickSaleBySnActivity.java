/*
 * Registers unique codes scanned into one input field. Each code submitted with Enter is checked
 * for being non-empty and for not repeating the last code the server answered. It is then posted
 * together with the chosen registration type, and the server's reply is shown. The registration
 * type is picked in a list screen and returned through onActivityResult. Picking a type also
 * clears the remembered code, so the same code can be registered again under the new type.
 */
package com.tortarel.JustErp.app.wms.erp.p2d.ui;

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
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpResultListActivity;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.ContansConfig;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;

import java.util.ArrayList;
import java.util.List;

/**
 * 唯一码扫描登记
 */
public class ErpQuickSaleBySnActivity extends ErpBaseActivity {
    EditText snEdit;
    TextView titleText,arrival_txt,tv_info;
    private RelativeLayout arrival_select_btn;
    /**
     * The last code the server answered for, whether or not the reply contained success. It is
     * used only by checkSnDup and is reset to "" when the type changes.
     */
    private String _SN = "";
    /**
     * Sent as the second request parameter. It starts as true and is replaced by the boolean "key"
     * of the option picked.
     */
    private boolean isArrival = true;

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
        arrival_select_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("title", "登记类型");
                bundle.putString("menuJson", ContansConfig.getSnScanRangeArr().toJSONString());
                intent.setClass(ErpQuickSaleBySnActivity.this, ErpResultListActivity.class);
                intent.putExtras(bundle);
                // The picker answers under code 100 with an "index" into
                // ContansConfig.getSnScanRangeArr().
                startActivityForResult(intent, 100);
            }
        });
        addEditChangTextListener(snEdit);
        snEdit.setOnEditorActionListener(mEditActionListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            if (data != null) {
                int index = StringUtil.toInt(data.getStringExtra("index"));
                JSONObject obj =  ContansConfig.getSnScanRangeArr().getJSONObject(index);
                arrival_txt.setText("当前：" + obj.getString("text"));
                isArrival = obj.getBoolean("key");
                _SN = "";
            }
        }
    }

    // 唯一码框
    TextView.OnEditorActionListener mEditActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int keycode, KeyEvent event) {
            // Only an Enter action triggers a scan. Every action is reported as handled (true), so
            // the editor never applies its own default action.
            if(isKeyEnter(keycode,event)){
                String scancontent = v.getText().toString();
                if (v.getId() == snEdit.getId()) {
                    // Empty scans and repeats of the previous code clear the field, refocus it,
                    // and send no request. Only the immediately previous code counts, so scanning
                    // A, B, A submits all three. After "ab12" was answered, "AB12" is rejected
                    // because the match ignores case.
                    if (!checkSN(scancontent)) {
                        showToast("请确认是否是唯一码");
                        snEdit.setText("");
                        setFocus(snEdit);
                        return true;
                    }else if(checkSnDup(scancontent))  {
                        showToast("唯一码[" + scancontent+ "] 已扫描！");
                        snEdit.setText("");
                        setFocus(snEdit);
                        return true;
                    }
                        submitSn(scancontent);
                }
            }
            return true;
        }
    };
    /**
     * Rejects only empty input as judged by StringUtil.isEmpty; it does not check the code's
     * format.
     */
    private boolean checkSN(String scanskuid) {
        if (StringUtil.isEmpty(scanskuid))
            return false;
        return true;
    }

    /**
     * Parameter order is code first, then isArrival. On a reply, the text is shown and the field
     * is cleared. The code is remembered even if the reply is not a success. A reply containing
     * "成功" goes to playEnd; any other reply is shown as an error dialog.
     */
    private void submitSn(final String sn){
        List<Object> params = new ArrayList<>();
        params.add(sn);
        params.add(isArrival);
        JustRequestUtil.post(this, "/app/scm/PurchaseWave/CancelSkuSn.aspx",
                "RegisterSkusn", params,
                new RequestCallBack() {
                    @Override
                    public void onSuccess(Object result, String desc) {
                        String info = result.toString();
                        tv_info.setText(info);
                        setFocusAndSetText(snEdit, "");
                        _SN = sn;
                        if (info.contains("成功")) {
                            playEnd(null, info);
                        }else {
                            DialogJst.showError(mBaseActivity,info,1);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String desc) {
                        // On failure the code is not remembered, so the same code can be scanned
                        // again at once.
                        snEdit.setText("");
                        DialogJst.showError(mBaseActivity,desc,3);
                    }
                });
    }

    private boolean checkSnDup(final String scanskuid) {
        if (!_SN.equalsIgnoreCase(scanskuid)) {
            return false;
        }
        return true;
    }
}
