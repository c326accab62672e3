/*
 * Runs a scan screen that registers receipt of goods by their unique code (SN). Pressing enter in
 * the SN field rejects empty input and a repeat of the last accepted SN. Depending on the
 * p2d_receive_sn_cancel_tip preference, it then either posts the SN to ReceiveSkuSN directly or
 * first asks CheckSkuSN whether to stop, confirm or continue. The ReceiveSkuSN reply, a JSON
 * string, fills the product lines and a status message chosen by the single/multi-piece flag and
 * the item status, with a call to speak, playEnd or playAir. The last accepted SN is the only
 * state kept between scans.
 */
package com.tortarel.JustErp.app.wms.erp.p2d.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.model.BaseReponse;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DialogJst;

import java.util.ArrayList;
import java.util.List;

public class ErpTakeDeliveryBySnActivity extends ErpBaseActivity {
    private TextView titleText;         //标题头
    private TextView statusText;        //情况描述
    private TextView pkeyTxt;           //单件／多件
    private TextView waveIdText;
    private TextView iIdText;
    private TextView skuIdText;         //颜色分类(规格)
    private TextView propertiesValueText;
    private ImageView mSkuImageView;    // 商品图片
    /**
     * Set only after a ReceiveSkuSN reply is parsed, so a rejected or failed SN can be scanned
     * again at once.
     */
    private String nSkuSN = "";         // 上一次扫描的商品的sn
    private EditText snEdit;
    /**
     * Handles only the enter action and always returns true, so the key event is consumed even
     * when nothing is submitted.
     */
    TextView.OnEditorActionListener mEditActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            if (isKeyEnter(actionId, keyEvent)) {
                String scanText = textView.getText().toString();
                // Only the SN field is handled; enter in any other view that shares this listener
                // is ignored.
                if (textView.getId() == snEdit.getId()) {
                    // 扫描 SN 收货登记
                    //判断扫描的字符串是否为空
                    if (!checkSN(scanText)) {
                        // 不合法，弹起提示
                        showToast("请确认是否是唯一码");
                        snEdit.setText("");
                        setFocus(snEdit);
                        return true;
                    }
                    // 判断重复
                    if (checkSnDup(scanText)) {
                        // 不合法，弹起提示
                        showToast("唯一码[" + scanText + "] 已扫描！");
                        snEdit.setText("");
                        setFocus(snEdit);
                        return true;
                    }
                    // When the flag is on, the SN goes through CheckSkuSN before receipt;
                    // otherwise it is received straight away.
                    boolean p2d_receive_sn_cancel_tip = JustSP.get().getBoolean("p2d_receive_sn_cancel_tip");
                    if (p2d_receive_sn_cancel_tip){
                        checkSnStatus(scanText);
                    }else{
                        // 上传收货登记
                        submitSn(scanText);
                    }

                }
            }
            return true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_take_delivery_by_sn);
        initComponse();
        initValue();
    }

    private void initValue() {
        titleText.setText("收货登记");
        setInfo("", "", "", "");
    }

    private void initComponse() {
        titleText = (TextView) findViewById(R.id.top_title);

        snEdit = (EditText) findViewById(R.id.sn_edit);
        waveIdText = (TextView) findViewById(R.id.wave_id);
        iIdText = (TextView) findViewById(R.id.i_id);
        skuIdText = (TextView) findViewById(R.id.sku_id);
        statusText = (TextView) findViewById(R.id.status);
        pkeyTxt = (TextView) findViewById(R.id.p_key);
        propertiesValueText = (TextView) findViewById(R.id.properties_value);
        mSkuImageView = (ImageView) findViewById(R.id.sku_img);
        addEditChangTextListener(snEdit);
        snEdit.setOnEditorActionListener(mEditActionListener);
    }

    private boolean checkSN(String scanText) {
        if (StringUtil.isEmpty(scanText)) {
            return false;
        }
        return true;
    }

    /**
     * Receipt is blocked only by an "error" code or by cancelling a "confirm" dialog. A null body,
     * a request failure or any other code falls through to submitSn, so a failed check never stops
     * registration.
     */
    private void checkSnStatus(final String sn){
        List<Object> params = new ArrayList<Object>();
        JSONObject pama = new JSONObject();
        pama.put("skusn", sn);
        // The request carries one parameter, the JSON text {"skusn": sn}, rather than the object
        // itself.
        params.add(pama.toJSONString());
        JustRequestUtil.post(this, "/app/wms/wave/pickwave.aspx", "CheckSkuSN", params, new RequestCallBack<BaseReponse>() {
            @Override
            public void onSuccess(BaseReponse checkResp, String msg) {
                if (checkResp == null) {
                    submitSn(sn);
                    return;
                }
                String code = checkResp.code;

                if(TextUtils.equals(code,"error")){
                    DialogJst.showError(ErpTakeDeliveryBySnActivity.this, checkResp.message);
                }else if(TextUtils.equals(code,"confirm")){
                    DialogJst.sendConfrimMessage(ErpTakeDeliveryBySnActivity.this, checkResp.message, new DialogJst.OnActionListener() {
                        @Override
                        public void onConfirm() {
                            submitSn(sn);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }else{
                    submitSn(sn);
                }

            }

            @Override
            public void onFailure(int errorCode, String msg) {
                submitSn(sn);
            }
        });
    }

    private void submitSn(final String sn) {
        List<Object> parames = new ArrayList<Object>();
        // Positional parameters for ReceiveSkuSN: the SN, then the literal true.
        parames.add(sn);
        parames.add(true);
        JustRequestUtil.post(this, "/app/wms/wave/pickwave.aspx", "ReceiveSkuSN", parames, new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String tipinfo) {
                String info = data.toString();
                // An error is signalled inside a successful reply by text starting with "e:" in
                // any case, for example "E:not found". The field is cleared and the dialog shown,
                // but nSkuSN is not set.
                if (info.toLowerCase().indexOf("e:") == 0) {
                    setFocusAndSetText(snEdit, "");
                    DialogJst.showError(mBaseActivity, info, 3);
                    return;
                }

                if (StringUtil.isEmpty(info)) {
                    // An empty reply ends here without clearing the field or updating the screen.
                    return;
                }

                JSONObject json = JSON.parseObject(info);
                //wave_id
                String wave_id = json.getString("wave_id");
                //i_id
                String i_id = json.getString("i_id");
                //sku_id
                String sku_id = json.getString("sku_id");
                //status
                String status = json.getString("status");
                //per_status
                String per_status = StringUtil.getString(json,"per_status","");
                //pkey
                String pKey = json.getString("p_key");
                //propertiesValue
                String propertiesValue = json.getString("properties_value");

                String bin = StringUtil.getString(json,"bin","");
                // A missing last_count reads as 0, which in the multi-piece branch means the order
                // counts as complete.
                int last_count  = StringUtil.getIntValue(json,"last_count",0);
                setInfo(wave_id, i_id, sku_id, propertiesValue);
                setFocusAndSetText(snEdit, "");
                // Recorded only at this point, after the reply has been parsed successfully.
                nSkuSN = sn;
                showInfo(per_status, pKey, tipinfo, sn, last_count, bin);
                gotoShowImgAct(sku_id, mSkuImageView, true);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // The field is cleared without refocusing, and nSkuSN keeps the previous SN.
                snEdit.setText("");
                DialogJst.showError(mBaseActivity, msg, 3);
            }
        });
    }
    /**
     * 显示信息
     */
    private void showInfo(String status, String p_key, String msg, String sn, int lastCount, String bin) {
        // The success suffix is built only when the server sends no tip, so a non-empty tip
        // replaces it and is never shown. Example: msg "", sn "X1", bin "A-01" gives ",【X1】收货成功！
        // \n\r所在仓位【A-01】".
        String tip = "";
        if (StringUtil.isEmpty(msg)) {
            tip = ",【" + sn + "】收货成功！";
        }
        if(!StringUtil.isEmpty(bin)){
            tip+=" \n\r所在仓位【"+bin+"】";
        }

        // p_key must be "单" or "多", ignoring case; any other value leaves the status and piece
        // texts from the previous scan.
        if (p_key.equalsIgnoreCase("单")) {
            // 单件
            if (status.equalsIgnoreCase("Cancelled")) {
                statusText.setText("订单取消" + tip);
                pkeyTxt.setText("单件");
                speak("订单取消");
            } else if (status.equalsIgnoreCase("Purchase")
                    || status.equalsIgnoreCase("Purchase2")
                    || status.equalsIgnoreCase("InStock")) {
                // 采购 需登记
                statusText.setText("登记成功" + tip);
                pkeyTxt.setText("单件");
                if(StringUtil.isEmpty(bin)){
                    playEnd();
                }else{
                    speak(bin);
                }

            } else if (status.equalsIgnoreCase("Checkout")) {
                // The Checkout messages leave out tip, so neither the SN nor the bin is shown.
                statusText.setText("已出库，请检查");
                pkeyTxt.setText("单件");
                speak("已出库，请检查");
            } else {
                statusText.setText("重复扫描" + tip);
                pkeyTxt.setText("单件");
                playAir();
            }
        } else if (p_key.equalsIgnoreCase("多")) {
            //多件
            if (status.equalsIgnoreCase("Cancelled")) {
                statusText.setText("订单取消" + tip);
                pkeyTxt.setText("多件");
                speak("订单取消");
            } else if (status.equalsIgnoreCase("Purchase")
                    || status.equalsIgnoreCase("Purchase2")
                    || status.equalsIgnoreCase("InStock")) {
                // A remaining count above zero means other pieces are still expected. Zero or less
                // reports the whole order as arrived, with the bin appended to the spoken text
                // when present.
                if (lastCount > 0) {
                    statusText.setText("登记成功" + tip);
                    if(StringUtil.isEmpty(bin)){
                        playEnd();
                    }else{
                        speak(bin);
                    }
                } else {
                    statusText.setText("订单已到齐" + tip);
                    if(StringUtil.isEmpty(bin)){
                        speak("订单已到齐");
                    }else{
                        speak("订单已到齐 "+bin);
                    }

                }
                pkeyTxt.setText("多件");
            } else if (status.equalsIgnoreCase("Checkout")) {
                statusText.setText("该唯一码已验货出库，请确认商品是否漏发，漏发的请补打快递单，否则需要入库请重打唯一码");
                pkeyTxt.setText("多件");
                speak("已出库 请检查");
            } else {
                statusText.setText("重复扫描" + tip);
                pkeyTxt.setText("多件");
                speak("重复扫描");
            }
        }
    }

    /**
     * wave_id is accepted but not shown. Passing empty strings, as initValue does, leaves only the
     * label prefixes.
     */
    private void setInfo(String wave_id, String i_id, String sku_id,
                         String propertiesValue) {
        iIdText.setText("商品编码：" + sku_id);
        skuIdText.setText("颜色规格：" + propertiesValue);
        propertiesValueText.setText("商品款号：" + i_id);
    }

    /**
     * nSkuSN starts as "", and empty input is rejected by checkSN first, so the first real scan
     * never matches.
     */
    private boolean checkSnDup(String scanskuid) {
        if (nSkuSN.equalsIgnoreCase(scanskuid)) {
            return true;
        }
        return false;
    }
    
}
