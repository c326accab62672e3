/*
 * Registers replenishment for exception orders: first a wave bin barcode is scanned, then unique
 * SKU codes. checkWaveBin loads the bin-to-wave map from LoadWaveBins once and caches it in
 * WaveBins. checkUsedWaveBin then records the matched wave as CheckWaveId and moves focus to the
 * SN field. Each SN is posted with WaveId, IOId and CheckWaveId to CreateReplenishWave, and the
 * reply updates those ids and the per-order in-stock count shown on screen. Reset clears the
 * cached bins, CheckWaveId and the counters, but keeps WaveId, IOId, OrderTotalQty and the list of
 * scanned SNs.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 异常订单补货登记
 * @className: com.tortarel.JustErp.app.wms.erp.ErpExceptionOrderToWave
 */
public class ErpExceptionOrderToWave extends ErpBaseActivity {
    private TextView titleText;// 标题
    private EditText snEdit;// 条码
    private EditText waveBinEidt;// 批次货位条码
    private TextView waveIdText, ioIdText, inStockTxt, orderSkuQtyText;// 批次号、订单号、已入库数量、订单商品数量
    private Button resetBtn;

    private String _SN = "";//上次扫描条形码
    /**
     * Grows with every accepted SN and is not cleared anywhere in this class, not even by reset. A
     * code accepted once is therefore rejected as already scanned for as long as the activity
     * lives.
     */
    private List<String> SkuSNList = new ArrayList<String>();// 已经扫描的SN码
    /**
     * Starts at 0, so the first submit sends 0. After that it takes any positive wave_id from a
     * CreateReplenishWave reply.
     */
    private int WaveId = 0;// 波次号
    private int OrderTotalQty = 0; //当前订单商品数量
    /**
     * Set from the matched bin's value in checkUsedWaveBin and sent as original_wave_id. It stays
     * 0 when no bin has been matched, for example after a reset or when the bin field is left
     * empty.
     */
    private int CheckWaveId = 0;//被检波次
    private long IOId = 0;  // 订单号
    /**
     * Keyed by the io_id in each reply, with 0 used when the reply has none; the value is the
     * in-stock count shown for that order.
     */
    private Map<Long, Integer> OrderInStockQty = new HashMap<>();//订单的已入库数量
    private Map<Long, JSONObject> submitInfo = new HashMap<>(); //提交的订单
    /**
     * Maps each bin barcode to a wave id; null means the map has not been loaded yet, and
     * checkWaveBin then requests it.
     */
    private JSONObject WaveBins = null;//批次货位列表

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_exception_order_to_wave);
        initComponse();
        initValue();
    }

    private void initValue() {
        titleText.setText("补货登记");
        // Focus starts on the bin field because the SN submit sends the wave chosen by the bin
        // scan.
        setFocus(waveBinEidt);
    }

    private void initComponse() {
        titleText = (TextView) findViewById(R.id.top_title);

        snEdit = (EditText) findViewById(R.id.sn_edit);
        waveBinEidt = (EditText) findViewById(R.id.wave_bin_edit);

        waveIdText = (TextView) findViewById(R.id.wave_id_txt);
        ioIdText = (TextView) findViewById(R.id.io_id_txt);
        inStockTxt = (TextView) findViewById(R.id.order_instock_qty_txt);
        orderSkuQtyText = (TextView) findViewById(R.id.order_total_qty_txt);

        resetBtn = (Button) findViewById(R.id.reset_btn);
        resetBtn.setOnClickListener(btnClick);

        addEditChangTextListener(waveBinEidt);
        addEditChangTextListener(snEdit);

        waveBinEidt.setOnEditorActionListener(mEditActionListener);
        snEdit.setOnEditorActionListener(mEditActionListener);
    }

    /**
     * @Description: 重置
     */
    private void reset() {
        setFocusAndSetText(waveBinEidt, "");
        snEdit.setText("");
        ioIdText.setText("");
        inStockTxt.setText("");
        orderSkuQtyText.setText("");
        waveIdText.setText("");

        _SN = "";
        // Drops the loaded bins, so checkWaveBin requests LoadWaveBins again after a reset.
        WaveBins = null;
        CheckWaveId = 0;
        submitInfo.clear();
        OrderInStockQty.clear();
        showToast("重置完成!");
    }

    /**
     * @param strCode
     * @return boolean
     * @Title: checkSN
     * @Description: 验证输入是否非空
     */
    private boolean checkSN(String strCode) {
        // Rejects only empty input; repeated codes are caught later in submitSn.
        return !StringUtil.isEmpty(strCode);
    }

    /**
     * @Title: checkWaveBin
     * @Description:验证批次货位
     */
    private void checkWaveBin(final String binCode) {
        // Once a load succeeds, later bin scans check the cached map without another request.
        if (WaveBins == null) {
            JustRequestUtil.post(this, "/app/wms/wave/seedwave.aspx", "LoadWaveBins",
                    new ArrayList<Object>(), new RequestCallBack() {

                        @Override
                        public void onSuccess(Object result, String msg) {
                            // The reply is cast to String. An empty reply, or one with no
                            // "WaveBins" key, does nothing and shows nothing, and WaveBins stays
                            // null so the next bin scan tries again.
                            String rs = (String) result;
                            if (!StringUtil.isEmpty(rs)) {
                                JSONObject jsonResult = JSONObject.parseObject(rs);
                                if (jsonResult.containsKey("WaveBins")) {
                                    WaveBins = jsonResult.getJSONObject("WaveBins");
                                    // The key was present but gave no object, so WaveBins stays
                                    // null and the next scan reloads it.
                                    if (WaveBins == null) {
                                        setFocusAndSetText(waveBinEidt, "");
                                        DialogJst.showError(mBaseActivity, "批次货位加载失败", 1);
                                    } else {
                                        checkUsedWaveBin(binCode);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            waveBinEidt.setText("");
                            DialogJst.showError(mBaseActivity, msg, 3);
                        }
                    });
        } else {
            checkUsedWaveBin(binCode);
        }
    }

    /**
     * @Title: checkUsedWaveBin
     * @Description: 查找本次需要补货的批次货位。
     */
    private void checkUsedWaveBin(String binCode) {
        // Example: with WaveBins {"A01":123}, scanning A01 sets CheckWaveId to 123 and moves to SN
        // entry; an unknown code clears the field and reports that the bin has no orders to
        // replenish.
        if (WaveBins.containsKey(binCode)) {
            CheckWaveId = StringUtil.getIntValue(WaveBins, binCode, 0);
            setFocus(snEdit);
        } else {
            setFocusAndSetText(waveBinEidt, "");
            DialogJst.showError(mBaseActivity, "批次货位【" + binCode + "】没有要补货的订单", 1);
        }
    }

    /**
     * @param strCode
     * @Description: 提交SN。
     */
    private void submitSn(final String strCode) {
        // Checked against every SN accepted in this session using List.contains, so the match is
        // case-sensitive.
        if (SkuSNList.contains(strCode)) {
            setFocusAndSetText(snEdit, "");
            DialogJst.showError(mBaseActivity, "【" + strCode + "】已扫描", 1);
            return;
        }

        JSONObject submitJson = new JSONObject();

        // WaveId and IOId are 0 until a successful reply supplies positive values.
        submitJson.put("wave_id", WaveId);
        submitJson.put("io_id", IOId);
        submitJson.put("sku_sn", strCode);
        submitJson.put("original_wave_id", CheckWaveId);//被检波次

        List<Object> paramList = new ArrayList<Object>();
        paramList.add(submitJson.toJSONString());
        JustRequestUtil.post(ErpExceptionOrderToWave.this, "/app/wms/wave/seedwave.aspx", "CreateReplenishWave", paramList, new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String msg) {
                String rs = data.toString();
                if (!StringUtil.isEmpty(rs)) {
                    JSONObject jsonResult = JSON.parseObject(rs);

                    // A zero or missing id in the reply leaves the current id unchanged, and
                    // OrderTotalQty is refreshed only when the order id changes.
                    int new_wave_id = StringUtil.getIntValue(jsonResult, "wave_id", 0);
                    if (new_wave_id > 0 && new_wave_id != WaveId) {
                        WaveId = new_wave_id;
                    }
                    long new_io_id = StringUtil.getLongValue(jsonResult, "io_id", 0L);
                    if (new_io_id > 0 && new_io_id != IOId) {
                        IOId = new_io_id;
                        OrderTotalQty = StringUtil.getIntValue(jsonResult, "order_sku_qty", 0);
                    }

                    // A positive in_stock_qty from the server overwrites the count; otherwise the
                    // count is kept locally. Example: three replies for order 5001 without
                    // in_stock_qty give counts 1, 2 and 3.
                    int in_stock_qty = StringUtil.getIntValue(jsonResult, "in_stock_qty", 0);
                    if (in_stock_qty > 0) {
                        OrderInStockQty.put(new_io_id, in_stock_qty);
                    } else {
                        if (!OrderInStockQty.containsKey(new_io_id)) {
                            OrderInStockQty.put(new_io_id, 1);
                        } else {
                            OrderInStockQty.put(new_io_id, OrderInStockQty.get(new_io_id) + 1);
                        }
                    }

                    // The key is present here because one of the branches above has just stored
                    // it.
                    int new_in_stock_qty = OrderInStockQty.get(new_io_id);

                    //设置信息
                    SkuSNList.add(strCode);
                    setInfo(String.valueOf(WaveId), String.valueOf(IOId),
                            String.valueOf(new_in_stock_qty), String.valueOf(OrderTotalQty));
                    setFocusAndSetText(snEdit, "");
                    _SN = strCode;

                    // A non-empty msg on success is still shown as an error dialog, but the SN
                    // stays counted and displayed.
                    if (!StringUtil.isEmpty(msg)) {
                        setFocusAndSetText(snEdit, "");
                        DialogJst.showError(mBaseActivity, "【" + strCode + "】" + msg, 1);
                    }
                    playEnd();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                snEdit.setText("");
                DialogJst.showError(mBaseActivity, msg, 3);
            }
        });
    }

    /**
     * @return void
     * @Description:设置信息, 填充视图信息
     */
    private void setInfo(String waveId, String ioId, String orderInStock,
                         String orderTotalQty) {
        waveIdText.setText(waveId);
        inStockTxt.setText(orderInStock);
        // 设置文字颜色交替出现。
        if (!ioIdText.getText().toString().equalsIgnoreCase(ioId)) {
            if (ioIdText.getCurrentTextColor() == getResources().getColor(
                    R.color.blue)) {
                ioIdText.setTextColor(getResources().getColor(R.color.red));
            } else {
                ioIdText.setTextColor(getResources().getColor(R.color.blue));
            }
        }

        ioIdText.setText(ioId);
        orderSkuQtyText.setText(orderTotalQty);
    }

    /**
     * @return boolean
     * @Description: 判断SN是否重复。
     */
    private boolean checkSnDup(String strCode) {
        return _SN.equalsIgnoreCase(strCode);
    }

    private boolean checkorderDup(Long orderCode) {
        return submitInfo.containsKey(orderCode);
    }

    //点击事件
    View.OnClickListener btnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == resetBtn) {
                // The Handler resets on any message the confirm dialog delivers; it does not read
                // the message's content.
                DialogJst.sendConfrimMessage(mBaseActivity, "是否重置?", new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        reset();
                    }
                });
            }
        }
    };

    //键盘回车事件监听
    TextView.OnEditorActionListener mEditActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (isKeyEnter(actionId, event)) {
                String strInput = StringUtil.formatInput(v.getText().toString());
                // Both input fields share this listener and are told apart by view id.
                if (v.getId() == snEdit.getId()) {
                    if (!checkSN(strInput)) {
                        showToast("请确认是否是唯一码");
                        snEdit.setText("");
                        setFocus(snEdit);
                        return true;
                    }

                    submitSn(strInput);
                } else if (v.getId() == waveBinEidt.getId()) {
                    // An empty bin code skips the bin lookup and goes to SN entry, so SNs can be
                    // submitted with CheckWaveId still 0 or left over from an earlier bin.
                    if (!StringUtil.isEmpty(strInput)) {
                        checkWaveBin(strInput);
                    } else {
                        setFocus(snEdit);
                    }
                }
            }
            // Returning true marks every editor action as handled, including ones that are not
            // Enter, so the system does not apply its default action.
            return true;
        }
    };

}
