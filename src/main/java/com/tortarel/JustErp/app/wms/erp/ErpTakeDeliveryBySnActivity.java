/*
 * Registers goods receipt by unique code. A code entered or scanned into snEdit is checked on
 * Enter and posted to ReceiveSkuSN. The reply fills the SKU labels and a status line and triggers
 * a spoken or tone cue that depends on the order's status and piece type. nSkuSN keeps the last
 * code the server accepted, so the same code entered again straight away is refused without a
 * request.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ErpTakeDeliveryBySnActivity extends ErpBaseActivity {

    private EditText snEdit;
    private TextView titleText, waveIdText, iIdText, skuIdText, statusText,
            pkeyTxt, propertiesValueText;
    /**
     * Last code accepted by the server, compared case-insensitively by checkSnDup. Only this one
     * code is kept, so scanning A, then B, then A submits A again.
     */
    private String nSkuSN = "";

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

        addEditChangTextListener(snEdit);
        snEdit.setOnEditorActionListener(mEditActionListener);
    }

    /**
     * Returns true on every path, so each editor action is consumed here. Order of checks: empty
     * code, then a repeat of the last code, then submit.
     */
    TextView.OnEditorActionListener mEditActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            if (isKeyEnter(actionId, event)) {
                String sn = v.getText().toString();
                if (v.getId() == snEdit.getId()) {
                    if (!checkSN(sn)) {
                        showToast("请确认是否是唯一码");
                        snEdit.setText("");
                        setFocus(snEdit);
                        return true;
                    } else {
                        if (checkSnDup(sn)) {
                            showToast("唯一码[" + sn + "] 已扫描！");
                            snEdit.setText("");
                            setFocus(snEdit);
                            return true;
                        } else {
                            submitSn(sn);
                        }
                    }
                }
            }
            return true;
        }
    };

    /**
     * Checks only for emptiness through StringUtil.isEmpty; any other text counts as a code.
     */
    private boolean checkSN(String sn) {
        if (StringUtil.isEmpty(sn)) {
            return false;
        }
        return true;
    }

    /**
     * Sends [sn, true]. An empty reply string changes nothing, so the code stays in the field.
     */
    private void submitSn(final String sn) {

        List<Object> params = new ArrayList<Object>();
        params.add(sn);
        params.add(true);
        JustRequestUtil.post(this, "/app/wms/wave/pickwave.aspx",
                "ReceiveSkuSN", params, new RequestCallBack() {

                    @Override
                    public void onSuccess(Object obj, String msg) {
                        String re = obj.toString();
                        // Prefix test: a reply such as "E: not found" shows as an error and clears
                        // the field.
                        if (re.toLowerCase().indexOf("e:") == 0) {
                            setFocusAndSetText(snEdit, "");
                            DialogJst.showError(mBaseActivity, re, 3);
                        } else {
                            if (!StringUtil.isEmpty(re)) {
                                JSONObject reObj = JSON.parseObject(re);
                                String waveId = reObj.getString("wave_id");
                                String iId = reObj.getString("i_id");
                                String skuId = reObj.getString("sku_id");
                                String status = reObj.getString("status");
                                String pStatus = StringUtil.getString(reObj,
                                        "per_status", "");
                                String pKey = reObj.getString("p_key");
                                String propertiesValue = reObj
                                        .getString("properties_value");
                                String bin = StringUtil.getString(reObj, "bin",
                                        "");
                                int last_count = StringUtil.getIntValue(reObj,
                                        "last_count", 0);

                                setInfo(waveId, iId, skuId, propertiesValue);

                                setFocusAndSetText(snEdit, "");

                                // Set only after a parsed success reply, so a code that failed or
                                // came back with "e:" can be scanned again at once.
                                nSkuSN = sn;

                                showInfo(pStatus, pKey, msg, sn, last_count,
                                        bin);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int error, String msg) {
                        snEdit.setText("");
                        DialogJst.showError(mBaseActivity, msg, 3);
                    }

                });

    }

    /**
     * tips gets the success suffix only when msg is empty, and the bin when there is one. Example:
     * msg "", sn "123", bin "A-01" gives ",【123】收货成功！ \n\r所在仓位【A-01】". A pKey other than 单 or 多
     * leaves the status views unchanged.
     */
    private void showInfo(String pStatus, String pKey, String msg, String sn,
                          int last_count, String bin) {

        String tips = "";
        if (StringUtil.isEmpty(msg)) {
            tips = ",【" + sn + "】收货成功！";
        }
        if (!StringUtil.isEmpty(bin)) {
            tips += " \n\r所在仓位【" + bin + "】";
        }
        if (pKey.equalsIgnoreCase("单")) {
            if (pStatus.equalsIgnoreCase("Cancelled")) {
                statusText.setText("订单取消" + tips);
                pkeyTxt.setText("单件");
                speak("订单取消");
            } else if (pStatus.equalsIgnoreCase("Purchase")
                    || pStatus.equalsIgnoreCase("Purchase2")
                    || pStatus.equalsIgnoreCase("InStock")) {
                statusText.setText("登记成功" + tips);
                pkeyTxt.setText("单件");
                // With a bin known, the bin itself is spoken; without one, the end tone plays.
                if (StringUtil.isEmpty(bin)) {
                    playEnd();
                } else {
                    speak(bin);
                }
            } else if (pStatus.equalsIgnoreCase("Checkout")) {
                statusText.setText("已出库，请检查");
                pkeyTxt.setText("单件");
                speak("已出库，请检查");
            } else {
                statusText.setText("重复扫描" + tips);
                pkeyTxt.setText("单件");
                playAir();
            }
        } else if (pKey.equalsIgnoreCase("多")) {
            if (pStatus.equalsIgnoreCase("Cancelled")) {
                statusText.setText("订单取消" + tips);
                pkeyTxt.setText("多件");
                speak("订单取消");
            } else if (pStatus.equalsIgnoreCase("Purchase")
                    || pStatus.equalsIgnoreCase("Purchase2")
                    || pStatus.equalsIgnoreCase("InStock")) {

                // last_count above 0 gives the registered message. 0 or less, including a missing
                // field read as 0, gives the order-complete message, spoken with the bin when
                // present.
                if (last_count > 0) {
                    statusText.setText("登记成功" + tips);
                    if (StringUtil.isEmpty(bin)) {
                        playEnd();
                    } else {
                        speak(bin);
                    }
                } else {
                    statusText.setText("订单已到齐" + tips);
                    if (StringUtil.isEmpty(bin)) {
                        speak("订单已到齐");
                    } else {
                        speak("订单已到齐 " + bin);
                    }
                }
                pkeyTxt.setText("多件");
            } else if (pStatus.equalsIgnoreCase("Checkout")) {
                statusText
                        .setText("该唯一码已验货出库，请确认商品是否漏发，漏发的请补打快递单，否则需要入库请重打唯一码");
                pkeyTxt.setText("多件");
                speak("已出库 请检查");
            } else {
                statusText.setText("重复扫描" + tips);
                pkeyTxt.setText("多件");
                speak("重复扫描");
            }
        }

    }

    /**
     * Puts labelled values into three text views; initValue calls it with empty strings so only
     * the labels show.
     */
    private void setInfo(String waveId, String iId, String skuId,
                         String propertiesValue) {
        iIdText.setText("商品编码：" + skuId);
        skuIdText.setText("颜色规格：" + propertiesValue);
        propertiesValueText.setText("商品款号：" + iId);
    }

    private boolean checkSnDup(String id) {

        return nSkuSN.equalsIgnoreCase(id);
    }

}
