/*
 * Drives a scanning screen with two modes picked from a menu: receiving (index 0) and cancelling
 * (any other index). In receive mode each scanned label goes to the InReceive web API, optionally
 * with a bin. The bin comes from an earlier scan that was matched locally against an area list
 * loaded once. In cancel mode a confirmation dialog comes before the label is posted to the cancel
 * endpoint. Both paths show the server's text, play a result sound and may speak a summary after a
 * delay. Shared state is mIndex for the mode, mSnSet for the count of distinct accepted labels,
 * and mCheckBindId for the current bin.
 */
package com.tortarel.JustErp.app.wms.erp.topspeedsale.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpResultListActivity;
import com.tortarel.JustErp.app.wms.erp.topspeedsale.model.P2DBindIdBean;
import com.tortarel.JustErp.app.wms.erp.topspeedsale.model.SpeedInReceiveRespBean;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.ContansConfig;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.SoundUtil;
import com.tortarel.common_http.listener.DataListListener;
import com.tortarel.common_http.listener.DataListener;
import com.tortarel.common_http.model.base.BaseListResponse;
import com.tortarel.common_http.model.base.BaseResponse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Implements the editor-action listener so that pressing enter on mSnEdit, through onEditorAction,
 * starts every scan.
 */
public class ErpTopSpeedSaleLabelScanActivity extends ErpBaseActivity implements TextView.OnEditorActionListener {
    /**
     * Index into mDataArray; isArrival compares mIndex only against this value.
     */
    public static final int KEY_INDEX_ARRIVAL = 0;
    public static final int KEY_INDEX_CANCEL = 1;
    /**
     * Menu entries, sent as JSON to the picker screen; reset reads the "text" field of the entry
     * at mIndex for the mode caption.
     */
    private final JSONArray mDataArray = ContansConfig.getSnScanTopSpeedArr();
    private TextView mTitleText;
    private EditText mSnEdit;
    private TextView mTvInfo;
    /**
     * Defaults to 0, so the screen opens in receive mode until the picker returns another index.
     */
    private int mIndex;
    private TextView mTvArrival;
    /**
     * A set, so scanning the same label twice does not raise the count; cleared by every reset.
     */
    private final Set<String> mSnSet = new HashSet<>();
    private TextView mTvCheckedQty;
    private TextView mTvSnInfo;
    private LinearLayout mLlInfo;
    private TextView mTvSnName;
    private SwitchCompat mScCheckBindId;
    /**
     * Bin scanned most recently, stored exactly as typed; set only in checkInputSn and set to null
     * when bin checking is switched off.
     */
    private String mCheckBindId;
    /**
     * Read from the same preference key the switch listener writes, so the choice carries over
     * between launches.
     */
    private boolean isCheckBindId = JustSP.get().getBoolean("key_p2d_scan_check_bind_id", false);
    /**
     * Stays null until loadBindId succeeds; while it is null, isBindId returns false for
     * everything.
     */
    private List<P2DBindIdBean> mBindIdList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_top_speed_sale_by_sn);
        // Views must be bound before initValue, because reset writes into them.
        initComponse();
        initValue();
    }

    private void initValue() {
        mTitleText.setText("快销标签扫描");
        // First reset, with mIndex still 0, so the screen is set up for receive mode.
        reset();
    }

    private void initComponse() {
        // Makes the settings button visible and opens the sound settings screen from it.
        findViewById(R.id.top_right_setting).setVisibility(View.VISIBLE);
        findViewById(R.id.top_right_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ErpTopSpeedSaleLabelScanActivity.this, ErpSpeedSaleSoundActivity.class);
                startActivity(intent);
            }
        });
        mTitleText = findViewById(R.id.top_title);
        mSnEdit = findViewById(R.id.sn_edit);
        mTvInfo = findViewById(R.id.tv_info);
        RelativeLayout layout = findViewById(R.id.arrival_select_btn);
        mTvArrival = findViewById(R.id.arrival_txt);
        mTvCheckedQty = findViewById(R.id.tv_check_sku_qty);
        mTvSnInfo = findViewById(R.id.tv_sn_info);
        mLlInfo = findViewById(R.id.ll_info);
        mTvSnName = findViewById(R.id.tv_sn_name);
        mScCheckBindId = findViewById(R.id.sc_check_bind_id);
        mScCheckBindId.setChecked(isCheckBindId);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle mBundle = new Bundle();
                mBundle.putString("title", "扫描类型");
                mBundle.putString("menuJson", mDataArray.toJSONString());

                intent.setClass(ErpTopSpeedSaleLabelScanActivity.this, ErpResultListActivity.class);
                intent.putExtras(mBundle);
                // Request code 100 is the only one onActivityResult acts on.
                startActivityForResult(intent, 100);
            }
        });

        addEditChangTextListener(mSnEdit);
        mSnEdit.setOnEditorActionListener(this);

        // Saves the switch state, updates the field, then reapplies it. Turning the switch on may
        // start loadBindId; turning it off clears the stored bin.
        mScCheckBindId.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                JustSP.get().putBoolean("key_p2d_scan_check_bind_id", isChecked);
                isCheckBindId = isChecked;
                updateCheckBindId();
            }
        });
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Every action returns true below, so the editor consumes even keys that are not enter.
        if (isKeyEnter(actionId, event)) {
            final String scanSkuId = v.getText().toString();
            if (v.getId() == mSnEdit.getId()) {
                // On empty input the message depends on whether a bin is still expected. In
                // receive mode with checking on and no bin yet, the prompt asks for a bin;
                // otherwise it asks for a label.
                if (StringUtil.isEmpty(scanSkuId)) {
                    if (isArrival() && isCheckBindId && StringUtil.isEmpty(mCheckBindId)) {
                        showToast("校验播种柜不能为空！");
                    } else {
                        showToast("采购标签不能为空！");
                    }

                    mSnEdit.setText("");
                    setFocus(mSnEdit);
                    return true;
                }

                if (isArrival()) {
                    checkInputSn(scanSkuId);
                } else {
                    // In cancel mode nothing is sent until the user confirms; choosing cancel only
                    // clears the input.
                    DialogJst.sendConfrimMessage(this, getString(R.string.canel_speed_label_tips), new DialogJst.OnActionListener() {
                        @Override
                        public void onConfirm() {
                            submitCancel(scanSkuId);
                        }

                        @Override
                        public void onCancel() {
                            mSnEdit.setText("");
                        }
                    });
                }
            }
        }
        return true;
    }

    /**
     * Brings the screen back to its starting state for the current mIndex: caption, empty count
     * and message, and visibility by mode.
     */
    private void reset() {
        JSONObject jsonObject = mDataArray.getJSONObject(mIndex);
        mTvArrival.setText("当前：" + StringUtil.getString(jsonObject, "text"));
        mSnSet.clear();
        mTvCheckedQty.setText(getString(R.string.has_scan_qty, 0));
        mTvInfo.setText("");
        if (isArrival()) {
            // Both the list and the info row are shown only in receive mode.
            lvSku.setVisibility(View.VISIBLE);
            mLlInfo.setVisibility(View.VISIBLE);
            // Reapplies the bin-check setting, which may trigger the one-time bin list load.
            updateCheckBindId();
        } else {
            lvSku.setVisibility(View.GONE);
            mLlInfo.setVisibility(View.GONE);
            mTvSnName.setText("快销标签");
        }
    }

    /**
     * With checking on, the label caption mentions bins and the bin list is loaded if missing.
     * With it off, the stored bin and its display are cleared, so later labels are sent without
     * areaBin.
     */
    private void updateCheckBindId() {
        if (isCheckBindId) {
            mTvSnName.setText("播种柜/快销标签");
            loadBindId();
        } else {
            mTvSnName.setText("快销标签");
            mCheckBindId = null;
            mTvSnInfo.setText("");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked; any result with data sets a new mode index, read from the
        // "index" string extra, and resets the screen.
        if (requestCode == 100 && null != data) {
            mIndex = StringUtil.toInt(data.getStringExtra("index"));
            reset();
        }
    }

    private boolean isArrival() {
        return mIndex == KEY_INDEX_ARRIVAL;
    }

    /**
     * Posts a one-element list holding the label to the cancel method. The reply is parsed as JSON
     * for status, textMessage and voiceMessage; only a status equal to "success" plays the end
     * sound.
     */
    private void submitCancel(final String sn) {
        List<Object> data = new ArrayList<>();
        data.add(sn);
        JustRequestUtil.post(this, "/app/wms/P2D/P2DPda.aspx", "CancedData", data, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(Object response, String msg) {
                JSONObject retStruct = null;
                // If parsing fails, the stack trace is printed and retStruct stays null before the
                // fields are read.
                try {
                    retStruct = JSONObject.parseObject(response.toString());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                String status = StringUtil.getString(retStruct, "status");
                String textMessage = StringUtil.getString(retStruct, "textMessage");
                final String voiceMessage = StringUtil.getString(retStruct, "voiceMessage");

                mTvInfo.setText(textMessage);

                setFocusAndSetText(mSnEdit, "");

                if ("success".equals(status)) {
                    playEnd();
                } else {
                    SoundUtil.getInstance().playTip();
                }
                if (!StringUtil.isEmpty(voiceMessage)) {
                    // Speech waits 500 ms so it starts after the result sound.
                    mTvInfo.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            speak(voiceMessage, 1.5F);
                        }

                    }, 500L);
                }
            }

            @Override
            public void onFailure(int errCode, String msg) {
                // A transport failure clears the input and shows the message in an error dialog.
                mSnEdit.setText("");
                DialogJst.showError(mBaseActivity, msg, 3);
            }
        });
    }

    /**
     * Sorts a receive-mode scan into bin or label. For example, with checking on and a bin entry
     * of area "A" with binNum 20, scanning "a05" stores "a05" as the bin. Scanning "SN1" next
     * calls submitReceive("SN1", "a05"). With checking on but no bin yet, a label scan is refused
     * and the user is prompted to scan a bin first.
     */
    private void checkInputSn(String label) {
        if (isCheckBindId) {
            if (isBindId(label)) {
                mCheckBindId = label;
                SpannableString ss = new SpannableString(mCheckBindId);
                // Colours the whole bin text with the blue_text resource.
                ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue_text)), 0, mCheckBindId.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置播种柜文字颜色
                mTvSnInfo.setText(ss);
                setFocusAndSetText(mSnEdit, "");
                // The scanned bin is read back through the same speak call used elsewhere.
                speak(label, 1.5F);
            } else {
                if (StringUtil.isEmpty(mCheckBindId)) {
                    setFocusAndSetText(mSnEdit, "");
                    showToast("请先扫描播种柜！");
                    speak("请先扫描播种柜", 1.5F);
                } else {
                    submitReceive(label, mCheckBindId);
                }
            }
        } else {
            submitReceive(label, null);
        }
    }

    /**
     * Case-insensitive match: the label must start with some entry's area and be followed by a
     * number from 1 to binNum. For area "B" with binNum 12, "b12" matches, while "B13" and "B0"
     * fail. A failed range check moves on to the next entry rather than stopping.
     */
    private boolean isBindId(String label) {
        if (mBindIdList == null) {
            return false;
        }

        for (P2DBindIdBean bean : mBindIdList) {
            if (label.toUpperCase().startsWith(bean.area.toUpperCase())) {
                int count = StringUtil.toInt(label.toUpperCase().substring(bean.area.toUpperCase().length()));
                if (count > 0 && count <= bean.binNum) {
                    return true;
                }
            }
        }

        return false;
    }

    private void loadBindId() {
        // Loads only once per activity; later toggles reuse the cached list.
        if (mBindIdList != null) {
            return;
        }
        JustRequestUtil.postWebapiList(this, "/webapi/WmsApi/PDAP2DSkuSn/LoadAreaBinList", new JSONObject(), new DataListListener<P2DBindIdBean>() {
            @Override
            public void onSuccess(int requestID, BaseListResponse<P2DBindIdBean> response) {
                // A successful call with no data counts as an error and leaves the list null, so
                // the next toggle or reset retries.
                if (response.isSuccess() && response.hasData()) {
                    mBindIdList = response.data;
                } else {
                    String message = StringUtil.isEmpty(response.msg) ? getString(R.string.error_msg) : response.msg;
                    DialogJst.showError(ErpTopSpeedSaleLabelScanActivity.this, message, 3);
                }
            }

            @Override
            public void onFailure(int requestID, BaseListResponse<P2DBindIdBean> response) {
                String message = StringUtil.isEmpty(response.msg) ? getString(R.string.error_msg) : response.msg;
                DialogJst.showError(ErpTopSpeedSaleLabelScanActivity.this, message, 3);
            }
        });
    }

    /**
     * Sends skuSn, adding areaBin only when a bin is given, under request id 10017.
     */
    private void submitReceive(final String sn, String binId) {
        JSONObject data = new JSONObject();
        data.put("skuSn", sn);
        if (StringUtil.isNotEmpty(binId)) {
            data.put("areaBin", binId);
        }

        JustRequestUtil.postWebapi(this, 10017, "/webapi/WmsApi/PDAP2DSkuSn/InReceive", data, new DataListener<SpeedInReceiveRespBean>() {
            @Override
            public void onSuccess(int requestID, BaseResponse<SpeedInReceiveRespBean> response) {
                if (response.isSuccess() && response.hasData()) {
                    SpeedInReceiveRespBean retData = response.data;
                    // The labels start empty, so a reply without skuInfo leaves the count, flags
                    // and location empty for the speech built below.
                    String checkNum = "";
                    String isSingleStr = "";
                    String isStockStr = "";
                    String binId = "";
                    String area = "";
                    String shopName = "";
                    String bindNum = "";
                    if (retData.skuInfo != null) {
                        showSkuInfo(retData.skuInfo);
                        // The label is counted only when the reply carries skuInfo.
                        mSnSet.add(sn);

                        mTvCheckedQty.setText(getString(R.string.has_scan_qty, mSnSet.size()));

                        checkNum = mSnSet.size() + "件";
                        if (retData.isSingle) {
                            isSingleStr = "单件";
                        }
                        if (retData.isStock) {
                            isStockStr = "备货";
                        }

                        binId = retData.skuInfo.bindId;
                        area = retData.skuInfo.area;
                        shopName = retData.skuInfo.shopName;

                        // Builds the location summary from the single and stock flags, then area
                        // and bin joined without a separator. For example, isSingle true, isStock
                        // false, area "A" and bindId "03" give "单件/A03".
                        StringBuilder builder = new StringBuilder();
                        if (StringUtil.isNotEmpty(isSingleStr)) {
                            builder.append(isSingleStr);
                        }

                        if (StringUtil.isNotEmpty(isStockStr)) {
                            if (builder.length() > 0) {
                                builder.append("/");
                            }
                            builder.append(isStockStr);
                        }

                        if (StringUtil.isNotEmpty(area) || StringUtil.isNotEmpty(binId)) {
                            if (builder.length() > 0) {
                                builder.append("/");
                            }

                            if (StringUtil.isNotEmpty(area)) {
                                builder.append(area);
                            }

                            if (StringUtil.isNotEmpty(binId)) {
                                builder.append(binId);
                            }
                        }

                        bindNum = builder.toString();
                    } else {
                        cleanSkuInfo();
                    }

                    // With bin checking on, this view keeps showing the scanned bin rather than
                    // the summary.
                    if (!isCheckBindId) {
                        mTvSnInfo.setText(bindNum);
                    }
                    mTvInfo.setText(retData.textMessage);
                    setFocusAndSetText(mSnEdit, "");

                    // When the stall-pick config is on and the voice message contains the
                    // repeat-scan phrase, only the repeat sound plays and no speech follows.
                    if (WmsConfig.getInstance().getConfig().P2dStallPick && StringUtil.constainsIgnoreCase(retData.voiceMessage, "重复扫描")) {
                        SoundUtil.getInstance().playScanRepeat();
                    } else {
                        // A server warning plays the tip sound; any other reply plays the end
                        // sound.
                        if (retData.isWarning) {
                            playTip();
                        } else {
                            playEnd();
                        }

                        final StringBuilder speakInfo = new StringBuilder();
                        // Shop name is spoken only when both the master report flag and the
                        // shop-name flag are set.
                        if (JustSP.get().getBoolean("key_speed_sale_report")
                                && JustSP.get().getBoolean("key_speed_sale_report_shop_name")) {
                            if (speakInfo.length() > 0) {
                                speakInfo.append("[p100]");
                            }

                            if (StringUtil.isNotEmpty(shopName)) {
                                speakInfo.append(shopName);
                            }
                        }

                        // "[p100]" is placed between each spoken part that follows another part.
                        if (StringUtil.isNotEmpty(retData.voiceMessage)) {
                            if (speakInfo.length() > 0) {
                                speakInfo.append("[p100]");
                            }
                            speakInfo.append(retData.voiceMessage);
                        }
                        // Count and location are spoken only under the master report flag, each
                        // behind its own flag. With both flags, voice "ok", a count of 3, single
                        // and area A bin 03, the text becomes "ok[p100]3件[p100]，单件，A03".
                        if (JustSP.get().getBoolean("key_speed_sale_report")) {
                            if (JustSP.get().getBoolean("key_speed_sale_report_num")) {
                                if (speakInfo.length() > 0) {
                                    speakInfo.append("[p100]");
                                }
                                speakInfo.append(checkNum);
                            }
                            if (JustSP.get().getBoolean("key_speed_sale_report_bin_id")) {
                                if (speakInfo.length() > 0) {
                                    speakInfo.append("[p100]");
                                }

                                if (StringUtil.isNotEmpty(isSingleStr)) {
                                    speakInfo.append("，");
                                    speakInfo.append(isSingleStr);
                                }
                                if (StringUtil.isNotEmpty(isStockStr)) {
                                    speakInfo.append("，");
                                    speakInfo.append(isStockStr);
                                }

                                if (StringUtil.isNotEmpty(area) || StringUtil.isNotEmpty(binId)) {
                                    speakInfo.append("，");

                                    if (StringUtil.isNotEmpty(area)) {
                                        speakInfo.append(area);
                                    }

                                    if (StringUtil.isNotEmpty(binId)) {
                                        speakInfo.append(binId);
                                    }
                                }
                            }
                        }
                        // Speaks only when some part was added, again 500 ms after the sound.
                        if (!StringUtil.isEmpty(speakInfo.toString())) {
                            mTvInfo.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    speak(speakInfo.toString(), 1.5F);
                                }
                            }, 500L);
                        }
                    }
                } else {
                    // An unsuccessful reply shows the server message but leaves the input text in
                    // place, unlike onFailure.
                    DialogJst.showError(mBaseActivity, response.msg, 3);
                }
            }

            @Override
            public void onFailure(int requestID, BaseResponse<SpeedInReceiveRespBean> response) {
                // A failed request clears the input before showing the error.
                mSnEdit.setText("");
                DialogJst.showError(mBaseActivity, response.msg, 3);
            }
        });
    }
}
