/*
 * Runs a replenishment registration screen: the operator scans a batch bin, then scans unique
 * codes one by one, and each code is posted to the server to be put on a replenishment wave. The
 * bin text is looked up in a bin-to-wave map that is fetched from LoadWaveBins once and then
 * cached in WaveBins. The wave found there is sent with every code as the original wave. Each
 * CreateReplenishWave reply feeds back the current wave id, order id and counts, which later
 * submissions reuse and setInfo displays. The view fields are bound in initComponse, which must
 * run after the layout is set.
 */
package com.tortarel.JustErp.app.wms.erp.p2d.ui;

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
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 功能说明: 补货登记
 */
public class ErpExceptionOrderToWave extends ErpBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_exception_order_to_wave);
        // The layout has to be inflated first, because initComponse reads each control by id and
        // initValue then uses those controls.
        initComponse();
        initValue();
    }

    private TextView titleText;

    /**
     * Set only after the server accepts a code; reset empties it.
     */
    private String _SN = "";// 最后提交的SN码
    /**
     * Every code accepted in this activity, whatever bin was scanned; reset does not clear it, so
     * a code is refused again even after a reset.
     */
    private List<String> SkuSNList = new ArrayList<String>();// 已扫描的SN码
    private EditText snEdit;
    private EditText waveBinEidt;
    private TextView waveIdText;
    private TextView ioIdText;
    private TextView binSkuQtyText;
    private TextView orderSkuQtyText;
    private TextView inStockTxt;
    private Button resetBtn;
    /**
     * Starts at 0 and is replaced only by a positive wave_id from the server that differs from it,
     * so later scans keep sending the wave the server returned.
     */
    private int WaveId = 0; // 当前波次号 重复只本波次不需要每次都创建新的波次
    /**
     * Refreshed only when the reply carries a new positive io_id.
     */
    private int OrderTotalQty = 0;// 需要出库的总数量
    /**
     * Filled from WaveBins when a bin is matched and sent as original_wave_id; it stays 0 if the
     * bin field is left empty.
     */
    private int CheckWaveId = 0; // 已经核对的波次,为0用户开始登记使用

    private long IOId = 0;
    /**
     * Per-order count shown as already out: either the server's in_stock_qty or a local tally of
     * accepted codes.
     */
    private Map<Long, Integer> OrderInStockQty = new HashMap<Long, Integer>(); // 已出库数量

    private Map<Long, JSONObject> submitInfo = new HashMap<Long, JSONObject>();

    /**
     * Maps bin text to a wave id; null until the first successful load and again after reset,
     * which forces a reload.
     */
    private JSONObject WaveBins = null; // 批次货位对应的波次ID

    /**
     * 绑定控件标识符
     */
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

    private void initValue() {
        titleText.setText("补货登记");
        setFocus(waveBinEidt);
    }

    View.OnClickListener btnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The reset runs only in the handler that the confirm dialog calls back.
            if (v == resetBtn) {
                DialogJst.sendConfrimMessage(mBaseActivity, "是否重置?", new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        reset();
                    }
                });
            }
        }
    };

    TextView.OnEditorActionListener mEditActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
            // Returns true on every action, including keys that are not Enter, so the fields never
            // pass an editor action on.
            if (isKeyEnter(keyCode, event)) {
                String scantext = StringUtil.formatInput(v.getText().toString());
                if (v.getId() == snEdit.getId()) {// 扫描唯一码
                    // checkSN only rejects empty input; any non-empty text counts as a unique
                    // code.
                    if (!checkSN(scantext)) {
                        showToast("请确认是否是唯一码");
                        snEdit.setText("");
                        setFocus(snEdit);
                        return true;
                    }
                    submitSn(scantext);
                } else if (v.getId() == waveBinEidt.getId()) {// 扫描批次货位
                    // An empty bin scan just moves on to the code field and keeps the previous
                    // CheckWaveId.
                    if (!StringUtil.isEmpty(scantext)) {
                        checkWaveBin(scantext);
                    } else {
                        setFocus(snEdit);
                    }
                }
            }
            return true; // 设置true，整个事件里不再对这个事件响应，
        }
    };

    /**
     * 重置
     */
    private void reset() {
        setFocusAndSetText(waveBinEidt, "");
        snEdit.setText("");
        ioIdText.setText("");
        inStockTxt.setText("");
        orderSkuQtyText.setText("");
        waveIdText.setText("");
        // Clears the bin state and the cached map, but keeps WaveId, IOId and SkuSNList, so the
        // next code still goes to the same wave.
        _SN = "";
        WaveBins = null;
        CheckWaveId = 0;
        submitInfo.clear();
        OrderInStockQty.clear();
        showToast("重置完成!");
    }

    /**
     * 判断是否是唯一码
     */
    private boolean checkSN(String scanid) {
        if (StringUtil.isEmpty(scanid)) {
            return false;
        }
        return true;
    }

    private void checkWaveBin(final String waveBin) {
        // The scanned bin is checked inside the callback once the map arrives. If the reply is
        // empty or has no WaveBins key, nothing is shown and the map stays null, so the next scan
        // requests it again.
        if (WaveBins == null) {
            JustRequestUtil.post(this, "/app/wms/wave/seedwave.aspx", "LoadWaveBins", new ArrayList(),
                    new RequestCallBack() {

                        @Override
                        public void onSuccess(Object result, String msg) {
                            String data = (String) result;
                            if (!StringUtil.isEmpty(data)) {
                                JSONObject resultObj = JSONObject.parseObject(data);
                                if (resultObj.containsKey("WaveBins")) {
                                    WaveBins = resultObj.getJSONObject("WaveBins");
                                    if (WaveBins == null) {
                                        setFocusAndSetText(waveBinEidt, "");
                                        DialogJst.showError(mBaseActivity, "批次货位加载失败", 1);
                                    } else {
                                        checkUsedWaveBin(waveBin);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(int errCode, String erroInfo) {
                            waveBinEidt.setText("");
                            DialogJst.showError(mBaseActivity, erroInfo, 3);
                        }
                    });
        } else {
            checkUsedWaveBin(waveBin);
        }
    }

    private void checkUsedWaveBin(String waveBin) {
        // Needs WaveBins to be non-null; both callers make sure of that.
        if (WaveBins.containsKey(waveBin)) {
            // A matched bin whose value cannot be read as an int gives 0.
            CheckWaveId = StringUtil.getIntValue(WaveBins, waveBin, 0);
            setFocus(snEdit);
        } else {
            setFocusAndSetText(waveBinEidt, "");
            DialogJst.showError(mBaseActivity, "批次货位【" + waveBin + "】没有要补货的订单", 1);
        }
    }

    /**
     * 提交串号
     */
    private void submitSn(final String scanskuid) {// 提交
        // Exact, case-sensitive match against all codes accepted so far; a repeat never reaches
        // the server.
        if (SkuSNList.contains(scanskuid)) {
            setFocusAndSetText(snEdit, "");
            DialogJst.showError(mBaseActivity, "【" + scanskuid + "】已扫描", 1);
            return;
        }

        JSONObject submit = new JSONObject();
        submit.put("wave_id", WaveId);
        submit.put("io_id", IOId);
        submit.put("sku_sn", scanskuid);
        submit.put("original_wave_id", CheckWaveId);

        List<Object> paraList = new ArrayList<Object>();
        // The whole payload goes to the server as one JSON string parameter.
        paraList.add(submit.toJSONString());

        JustRequestUtil.post(this, "/app/wms/wave/seedwave.aspx", "CreateReplenishWave", paraList, new RequestCallBack() {

            @Override
            public void onSuccess(Object result, String msg) {
                String data = result.toString();
                if (!StringUtil.isEmpty(data)) {
                    JSONObject json = JSON.parseObject(data);
                    int resultWaveId = StringUtil.getIntValue(json, "wave_id", 0);
                    // Example: WaveId 0 and the reply has wave_id 57, so WaveId becomes 57; a
                    // reply with wave_id 0 leaves 57 in place.
                    if (resultWaveId > 0 && resultWaveId != WaveId) {
                        WaveId = resultWaveId;
                    }

                    long resultIOId = StringUtil.getLongValue(json, "io_id", 0L);
                    if (resultIOId > 0 && resultIOId != IOId) {
                        IOId = resultIOId;
                        OrderTotalQty = StringUtil.getIntValue(json, "order_sku_qty", 0);
                    }

                    // Example: a reply with in_stock_qty 3 stores 3. Replies without a positive
                    // value count locally, 1 and then 2, under resultIOId, which is 0 if the reply
                    // omits io_id.
                    int inStockQty = StringUtil.getIntValue(json, "in_stock_qty", 0);
                    if (inStockQty > 0) {
                        OrderInStockQty.put(resultIOId, inStockQty);
                    } else {
                        if (!OrderInStockQty.containsKey(resultIOId)) {
                            OrderInStockQty.put(resultIOId, 1);
                        } else {
                            OrderInStockQty.put(resultIOId, OrderInStockQty.get(resultIOId) + 1);
                        }
                    }

                    // Cannot be null, since one of the branches above has just stored this key.
                    inStockQty = OrderInStockQty.get(resultIOId);
                    SkuSNList.add(scanskuid);

                    setInfo(String.valueOf(WaveId), String.valueOf(IOId), String.valueOf(inStockQty),
                            String.valueOf(OrderTotalQty));
                    setFocusAndSetText(snEdit, "");
                    _SN = scanskuid;
                    // A non-empty msg is shown as an error even though the code was already
                    // recorded as accepted and counted.
                    if (!StringUtil.isEmpty(msg)) {
                        setFocusAndSetText(snEdit, "");
                        DialogJst.showError(mBaseActivity, "【" + scanskuid + "】" + msg, 1);
                    }
                    // Runs only when the reply is non-empty; an empty reply changes no state at
                    // all.
                    playEnd();
                }
            }

            @Override
            public void onFailure(int errCode, String erroInfo) {
                // On failure the code is not added to SkuSNList, so the same code can be scanned
                // again.
                snEdit.setText("");
                DialogJst.showError(mBaseActivity, erroInfo, 3);
            }
        });
    }

    /**
     * 波次号,已出库数，订单总量设置到控件上
     * 
     * @param waveid
     * @param ioid
     * @param in_stock
     * @param order_total
     */
    private void setInfo(String waveid, String ioid, String in_stock, String order_total) {
        waveIdText.setText(waveid);
        inStockTxt.setText(in_stock);
        // 交替变色
        if (!ioIdText.getText().toString().equalsIgnoreCase(ioid)) {
            if (ioIdText.getCurrentTextColor() == getResources().getColor(R.color.blue)) {
                ioIdText.setTextColor(getResources().getColor(R.color.red));
            } else {
                ioIdText.setTextColor(getResources().getColor(R.color.blue));
            }
        }
        ioIdText.setText(ioid);
        orderSkuQtyText.setText(order_total);
    }

    /**
     * 判断是否重复扫描
     */
    private boolean checkSnDup(String scanskuid) {
        // Case-insensitive match against only the last submitted code, not against every scanned
        // code.
        if (_SN.equalsIgnoreCase(scanskuid)) {
            return true;
        }
        return false;
    }

    private boolean checkorderDup(Long orderid) {
        // Looks up by order id in submitInfo, which reset empties.
        if (submitInfo.containsKey(orderid)) {
            return true;
        }
        return false;
    }

}
