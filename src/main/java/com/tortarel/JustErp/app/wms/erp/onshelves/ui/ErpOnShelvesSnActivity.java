/*
 * Runs a shelving screen where each scanned unit carries its own unique code (serial) and goes
 * onto a bin one piece at a time. A scan on the item field goes through doSkuEnter, then the
 * optional loadSkuSnBins check, then analysisSkuInfo and doSkuScanSuccess, and ends in
 * checkSkuEdit. checkSkuEdit asks the server for the unit's bin stock and calls save at once when
 * a bin is already known; otherwise focus moves to the bin field, whose Enter key goes through
 * checkBin or straight to save. The shared state is mSkuInfo, mBinName, mSkuSN, the set of codes
 * scanned so far, the last item and bin (reused for the next scan), the isLoading guard and the
 * uuid request header. reSetPage and resetLockBin clear this state.
 */
package com.tortarel.JustErp.app.wms.erp.onshelves.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuListActivity;
import com.tortarel.JustErp.app.wms.erp.onshelves.model.SkuBinInfoWhIdBean;
import com.tortarel.JustErp.app.wms.erp.photosearch.helper.PhotoSearchHelper;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.SkuUtil;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.logic.util.WaveSound;
import com.tortarel.JustErp.lib.logic.util.skuloader.Scan;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.style.bintable.BinItem;
import com.tortarel.JustErp.lib.style.bintable.BinTableView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * 唯一码上架
 **/
public class ErpOnShelvesSnActivity extends ErpBaseActivity implements
        View.OnClickListener {

    private static final String TAG = "ErpOnShelvesSnActivity";

    private TextView mLastScanTextTV;
    private TextView mScanTextTV;

    private View resetBtn;

    private EditText skuEdit;//商品
    private EditText qtyEdit;//数量
    private EditText binEdit;//仓位

    private TextView moveInTxt;
    private TextView goodsNoTxt;

    private RelativeLayout mLayoutBin;

    /**
     * Company id passed on to the item list screen; it stays "-1" unless initData reads a "co_id"
     * extra.
     */
    protected String mCoId = "-1";

    /**
     * Target bin sent by save. It is set from the bin field, copied from lastBin when the same
     * item is scanned again, or cleared when a new item arrives unlocked.
     */
    private String mBinName = "";

    // 已唯一码扫描商品列表
    private Set<Object> mSkuSNList = new HashSet<Object>();

    /**
     * 库存list
     */
    private List<SkuBinInfoWhIdBean.SkuBinItem> mBinList = new ArrayList<SkuBinInfoWhIdBean.SkuBinItem>();

    /**
     * Set while a NumSkuToBin request is in flight, so that save drops any second submit until the
     * callback clears it.
     */
    private boolean isLoading;

    /**
     * Item id returned by GetNumSkuBinInfo; save's success copies it into lastSkuid.
     */
    private String mSkuId = ""; // 当前商品ID
    private String mSkuSN = ""; // 当前商品唯一码

    /**
     * Last item and bin saved successfully; checkLastSku uses them to decide whether the next scan
     * can reuse the bin.
     */
    private String lastSkuid = ""; //记录上一次操作的商品id
    private String lastBin = "";
    private TextView titleTxt;

    /**
     * Sent as the "uuid" header on each save and replaced only after a successful save, so a retry
     * after a failure carries the same value.
     */
    private String uuid = UUID.randomUUID().toString();
    private String mOtherBin = "";
    /**
     * Running total of quantity shelved since the last full reset, shown in mTvOnShelvesSum.
     */
    private BigDecimal skuSum = BigDecimal.ZERO;
    private TextView mTvOnShelvesSum;
    private TextView mTvHotSale;
    private View qtyLayout;
    /**
     * Bin offered by fillRecommendBinInfo; showScanInfo sets it from the first stock bin, else
     * from defaultBin, else to empty.
     */
    private String mRecommendBinInfo = "";
    private ImageView lockTxt;
    /**
     * When true, the bin typed in the bin field stays in place across scans instead of following
     * the previous item.
     */
    private boolean isLockBin = false;//默认不锁仓位
    private TextView packQtyTxt;//待摆放的数量
    /**
     * initPage forces this to true; doSkuScanSuccess then overwrites it with the item's own
     * unique-code flag, and checkSkuEdit refuses the scan when it is false.
     */
    private boolean isBySkuSN = false;
    /**
     * Set after the user picks one of several item codes, so analysisSkuInfo does not open the
     * chooser a second time; cleared once the item is shown.
     */
    private boolean isChooseSkuCode = false;//是否选择了商品编码
    /**
     * Copied from the item's isSn flag; it lets checkSkuEdit accept a scan even when the scanned
     * text is not recognised as a unique code.
     */
    private boolean isSkuInputSn = false;//商品是否录入条码
    private TextView mTvOther1;//其他属性1
    private BinTableView mBinTableView;
    private String defaultBin;//绑定仓位
    private ImageView mIvSetting;

    /**
     * Request code used when opening the settings route from the top-right button.
     */
    public static final int REQUEST_CODE_SETTING_SN = 1004;

    /**
     * The views must be bound first because initData and initPage change lockTxt, qtyLayout and
     * focus; initPage runs last so its focus and visibility settings win.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_erp_on_shelves_sn);

        initComponse();
        initData();
        initPage();
    }

    /**
     * Returns the fixed tag this screen hands to the base activity.
     */
    @Override
    public String getEachTag() {
        return "ON_SHELVES_EACH";
    }

    /**
     * Runs on create and again on every reSetPage, so each reset restores isBySkuSN to true,
     * returns focus to the item field and shows the quantity row again only when not in by-each
     * mode.
     */
    private void initPage() {
        titleTxt.setText("唯一码上架");
        UMengEvent.onShelvesClick("唯一码上架");
        qtyLayout.setVisibility(View.GONE);

        zhuTxt.setVisibility(View.INVISIBLE);
        setFocus(skuEdit);

        isBySkuSN = true;
        if (isByEach) {
            zhuTxt.setImageResource(R.drawable.icon_scan_zhu);
        } else {
            zhuTxt.setImageResource(R.drawable.icon_scan_zhu_off);
        }
        qtyLayout.setVisibility(isByEach ? View.GONE : View.VISIBLE);
    }

    /**
     * Reads "co_id" only when the intent lacks that one specific extra. The lock button is shown
     * only when BinMultipleSku and the bin-lock display preference are both on, and the saved lock
     * state is restored from the "ErpOnShelvesLockBin" string, compared to "true" ignoring case.
     * In every other case the lock is forced off, and setLockBinTxt writes that choice back.
     */
    private void initData() {
        if (!getIntent().hasExtra("NTeRQWvye18AkPd6G")) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                if (bundle.containsKey("co_id")) {
                    mCoId = bundle.getString("co_id", "-1");
                }
            }
        }

        if (_WMSSetting.BinMultipleSku) {
            if (JustSP.get().isBinLockShow()) {
                lockTxt.setVisibility(View.VISIBLE);
                setLockBinTxt(mSp.getString("ErpOnShelvesLockBin").equalsIgnoreCase("true"));
            } else {
                lockTxt.setVisibility(View.INVISIBLE);
                setLockBinTxt(false);
            }
        } else {
            lockTxt.setVisibility(View.INVISIBLE);
            setLockBinTxt(false);
        }

        qtyLayout.setVisibility(isByEach ? View.GONE : View.VISIBLE);
        // The bin input row is hidden entirely when PackActivated is off.
        mLayoutBin.setVisibility(!_WMSSetting.PackActivated ? View.GONE : View.VISIBLE);
    }

    /**
     * Reset asks for confirmation first, then clears the locked bin and runs a full reset that
     * also zeroes the shelved total and the scan labels.
     */
    @Override
    public void onClick(View v) {
        if (v == resetBtn) {
            DialogJst.sendConfrimMessage(mBaseActivity, "是否重置？",
                    new DialogJst.OnActionListener() {
                        @Override
                        public void onConfirm() {
                            resetLockBin();
                            reSetPage(true, true);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
        } else if (v == mIvSetting) {
            RouterUtil.startActivityForResult(this, "/wms/onShelves/sn", REQUEST_CODE_SETTING_SN);
        }
    }

    /**
     * Binds the views and installs every listener; the item, quantity and bin fields each get
     * their own Enter handling below.
     */
    private void initComponse() {
        mLastScanTextTV = (TextView) findViewById(R.id.last_scan_result_text);
        mScanTextTV = (TextView) findViewById(R.id.scan_result_text);
        mTvOnShelvesSum = (TextView) findViewById(R.id.tv_on_shelves_sum);
        mTvHotSale = findViewById(R.id.tv_hot_sale);
        qtyLayout = findViewById(R.id.on_shelves_num_layout);

        titleTxt = (TextView) findViewById(R.id.top_title);
        goodsNoTxt = (TextView) findViewById(R.id.on_shelves_no_text);
        moveInTxt = (TextView) findViewById(R.id.on_shelves_out_stock_text);
        mBinTableView = findViewById(R.id.bin_table_view);
        // A double tap on a table entry copies that bin into the bin field, but only when the bin
        // field has focus.
        mBinTableView.setOnDoubleClickListener(new BinTableView.OnDoubleClickListener() {
            @Override
            public void onDoubleClick(String bin) {
                if (binEdit.isFocused()) {
                    binEdit.setText(bin);
                    binEdit.setSelection(bin.length());
                }
            }
        });
        packQtyTxt = (TextView) findViewById(R.id.on_shelves_pack_qty_text);

        resetBtn = findViewById(R.id.on_shelves_rest);
        lockTxt = findViewById(R.id.lock_txt);

        skuEdit = (EditText) findViewById(R.id.on_shelves_no_edit);
        qtyEdit = (EditText) findViewById(R.id.on_shelves_num_edit);
        binEdit = (EditText) findViewById(R.id.on_shelves_in_edit);

        mLayoutBin = (RelativeLayout) this
                .findViewById(R.id.layout_bin);

        mTvOther1 = findViewById(R.id.tv_other_1);
        mIvSetting = findViewById(R.id.top_right_setting);

        addEditChangTextListener(skuEdit);
        addEditChangTextListener(binEdit);
        addEditChangNumTextListener(qtyEdit);

        resetBtn.setOnClickListener(this);
        mIvSetting.setVisibility(View.VISIBLE);
        mIvSetting.setOnClickListener(this);

        // switchByeach toggles the base class's by-each mode and reports the new state; the
        // quantity row is shown only when not by-each. Bin state and the page are then cleared, so
        // nothing from the old mode survives.
        zhuTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (switchByeach()) {
                    qtyLayout.setVisibility(View.GONE);
                } else {
                    qtyLayout.setVisibility(View.VISIBLE);
                }
                resetLockBin();
                reSetPage(false, true);
            }
        });

        // The new lock state is saved to preferences, and the bin field is emptied, so turning the
        // lock on starts with no bin.
        lockTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isLockBin = !isLockBin;
                if (isLockBin) {
                    lockTxt.setImageResource(R.drawable.ic_lock);
                    lockTxt.setSelected(true);
                } else {
                    lockTxt.setImageResource(R.drawable.ic_unlock);
                    lockTxt.setSelected(false);
                }
                mSp.putString("ErpOnShelvesLockBin", String.valueOf(isLockBin));
                resetLockBin();
                reSetPage(false, true);
            }
        });

        setNumEditView(qtyEdit, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // Quantity check on Enter: a value of zero or less is rejected outright. A value
                // at or above the stored item limit asks for confirmation first; for example, with
                // a limit of 100 and input 150 the dialog appears, and confirming calls
                // checkQty(150).
                final String qtyText = qtyEdit.getText().toString().trim();
                final BigDecimal qty = DecimalUtil.toBigDecimal(qtyText);
                if (DecimalUtil.smallerAndEqualZero(qty)) {
                    showToast("请输入正确的数量！");
                    qtyEdit.setText("");
                    return true;
                }
                if (DecimalUtil.greaterOrEqualThan(qtyText, mSp.getSkuQtyLimit())) {// 商品数量 >= 设置的数量
                    DialogJst.sendConfrimMessage(mBaseActivity, "数量超过预设值，是否确认输入准确？", new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            checkQty(qty);
                            return true;
                        }
                    }), new Handler(new Handler.Callback() {

                        @Override
                        public boolean handleMessage(Message msg) {
                            qtyEdit.setText("");
                            return true;
                        }
                    }));
                } else {
                    checkQty(qty);
                }
                return true;

            }
        }));

        // 商品编码回车事件处理
        skuEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // strScanMsg keeps the raw text for the lookup. With PrefixCode on, strSkuid stays
                // raw and the numeric code comes from the "sku" entry of the prefix parse;
                // otherwise strSkuid is reformatted and the numeric code stays empty.
                if (isKeyEnter(actionId, event)) {
                    String strScanMsg = skuEdit.getText().toString().trim();//扫描文本
                    String strSkuid = skuEdit.getText().toString().trim();// 商品编码
                    String strNumSkuid = "";//数字商品编码

                    if (_WMSSetting.PrefixCode) {
                        strNumSkuid = Utility.formatSkuIdWithPerfix(skuEdit).get("sku");
                    } else {
                        strSkuid = Utility.formatSkuId(skuEdit);
                    }

                    if (StringUtil.isEmpty(strSkuid)) {
                        showToast("商品编码不能为空！");
                        setFocus(skuEdit);
                        return true;
                    }

                    // checkSkuId, from the base activity, may reject the code; the handler then
                    // stops without a lookup.
                    if (!checkSkuId(strSkuid)) {
                        return true;
                    }

                    doSkuEnter(strScanMsg, strSkuid, strNumSkuid);
                }
                return true;
            }
        });

        binEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The bin must be non-empty and pass Utility.isBin. The quantity is read from the
                // quantity field. When the item needs a bin check, checkBin decides; otherwise
                // save is called with source 3, meaning the bin field.
                if (isKeyEnter(actionId, event)) {
                    String scanStr = binEdit.getText().toString().trim();
                    if (StringUtil.isEmpty(scanStr)) {
                        showToast("请扫描仓位");
                        return true;
                    }

                    if (!Utility.isBin(scanStr)) {
                        showToast("仓位扫描错误");
                        return true;
                    }
                    BigDecimal qty = DecimalUtil.toBigDecimal(qtyEdit.getText().toString());
                    mBinName = scanStr;

                    hideInputSoft(binEdit);
                    if (SkuUtil.isNeedCheckBin(mSkuInfo)) {
                        checkBin(qty);
                        return false;
                    } else {
                        save(qty, 3);
                    }
                }
                return true;
            }

        });
    }

    //检查商品编码
    private void checkSkuEdit(final String scanSkuId, final String skuId) {
        // calSkuId is the scanned code, or the "SkuId" inside it when the scan parses as a
        // document-line payload. Every later step (duplicate check, request, adding to the scanned
        // set) uses that resolved value.
        String calSkuId = scanSkuId;
        //若扫描内容为单据行内容，设置SkuId
        JSONObject skuScanInfo = CommonRequest.skuScanInfoParse(scanSkuId);
        if (skuScanInfo != null) {
            calSkuId = skuScanInfo.getString("SkuId");
        }
        // 已扫描条码检测 //
        if (mSkuSNList.contains(calSkuId)) {
            if (_WMSSetting.GetSeriesNumberSku) {
                showToast("唯一码(序列号)已扫描");
            } else {
                showToast("唯一码已扫描");
            }
            skuEdit.setText("");
            return;
        }

        // Rejects the scan when the current item is not a unique-code item; the message differs
        // only by whether the unique-code feature is on.
        if (!isBySkuSN) {
            String snTip = (_SkuSnActivated ? "请扫描唯一码！" : "当前未开启唯一码！");
            DialogJst.showError(mBaseActivity, snTip);
            reSetPage(false, true);
            return;
        }

        // 提交获取是否存在该唯一码
        List<Object> ps = new ArrayList<Object>();
        ps.add(calSkuId);
        final String checkNumSkuId = calSkuId;
        String url = "/app/wms/ToPack/ToBin.aspx?default_pack_type=&type=";
        // GetNumSkuBinInfo returns the pending quantity, the bin stock and the item id for this
        // single code; every step below runs in the reply.
        post(url, "GetNumSkuBinInfo", ps, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                try {
                    AjaxInfo info = (AjaxInfo) message.obj;
                    // 扫描唯一码不成功！反馈信息
                    if (!info.IsSuccess) {
                        skuEdit.setText("");
                        DialogJst.showError(mBaseActivity, info.ErrorMsg, 3);
                        return true;
                    }

                    JSONObject result = null;
                    try {
                        result = (JSONObject) info.Obj;
                    } catch (Exception e1) {
                        DialogJst.showError(mBaseActivity, e1, 4);
                    }

                    try {
                        //显示可待上架的数量
                        if (result.containsKey("fromPackQty")) {
                            String fromPackQty = result.getString("fromPackQty");
                            packQtyTxt.setText("(" + fromPackQty + ")");
                        }

                        //显示推荐仓位库存
                        try {
                            // Rebuilds the stock list as a single entry with WhId 1, holding the
                            // returned bins plus an optional empty bin. A parse failure is only
                            // printed, which leaves the list empty.
                            mBinList.clear();
                            SkuBinInfoWhIdBean.SkuBinItem binItem = new SkuBinInfoWhIdBean.SkuBinItem();
                            binItem.WhId = 1;
                            binItem.SkuBinItemsWhId = JSON.parseArray(result.getString("sku_bin_items"), SkuBinInfoWhIdBean.SkuItem.class);
                            if (result.containsKey("sku_empty_bin")) {
                                binItem.SkuEmptyBinWhId = JSON.parseObject(result.getString("sku_empty_bin"), SkuBinInfoWhIdBean.SkuItem.class);
                            }
                            mBinList.add(binItem);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        mSkuId = result.getString("sku_id");
                        skuEdit.setText(mSkuId);

                        // Bin choice: the same item while unlocked reuses lastBin; while locked,
                        // whatever is in the bin field is used; a different item while unlocked
                        // clears both the bin and lastBin.
                        if (checkLastSku(mSkuId) && !isLockBin) {
                            mBinName = lastBin;
                            binEdit.setText(mBinName);
                        } else if (checkLastSku(mSkuId) && isLockBin || !checkLastSku(mSkuId) && isLockBin) {
                            mBinName = binEdit.getText().toString().trim();
                        } else if (!checkLastSku(mSkuId) && !isLockBin) {
                            mBinName = "";
                            lastBin = "";
                            binEdit.setText(mBinName);
                        }
                        showSkuInfo(result);
                        showScanInfo("#2F4F4F");

                        // CommonRequest.isSkuSN compares the scanned text with the returned
                        // num_sku_id to decide whether a unique code was scanned.
                        boolean isCodeActivited = CommonRequest.isSkuSN(checkNumSkuId, result.getString("num_sku_id"));
                        if (!isCodeActivited) {
                            mSkuSN = "";
                        }
                        // 既不是唯一码，商品也不录入条码时不允许上架
                        if (!isCodeActivited && !isSkuInputSn) {
                            DialogJst.showError(mBaseActivity, "当前未扫描唯一码！");
                            reSetPage(false, true);
                            return true;
                        }

                        // Each unique code is one piece, so the quantity is fixed at 1.
                        BigDecimal qty = new BigDecimal(1);
                        qtyEdit.setText("1");

                        // The code is remembered only here, after it has been accepted; save
                        // removes it again if the submit is dropped or fails, so it can be
                        // rescanned.
                        if (isCodeActivited
                                || isSkuInputSn) {
                            mSkuSNList.add(checkNumSkuId);
                            mSkuSN = checkNumSkuId;
                        }

                        // With a bin already known, the unit is submitted at once as source 1 (the
                        // item scan); otherwise focus moves to the bin field and the stock table
                        // is drawn.
                        if (StringUtil.isNotEmpty(mBinName)) {
                            save(qty, 1);
                            return true;
                        }
                        setNextFocus("txtSkuId");
                        qtyEdit.setText(DecimalUtil.getShowBigDecimal(qty));

                        showBinList(false);
                    } catch (Exception e) {
                        skuEdit.setText("");
                        DialogJst.showError(mBaseActivity, e, 4);
                    }
                } catch (Exception e) {
                    skuEdit.setText("");
                    DialogJst.showError(mBaseActivity, e, 4);
                }
                return true;
            }
        }));
    }

    //填充推荐仓位信息
    private void fillRecommendBinInfo() {
        // Fills the bin field only when both the config switch and the "key_fill_recom_bin"
        // preference are on. A recommendation that is empty or fails CommonRequest.isBin clears
        // the field instead; selectAll lets the next scan overwrite the suggestion.
        if (WmsConfig.getInstance().getConfig().IsPDADisplayShelveDefaultBin) {
            if (JustSP.get().getBoolean("key_fill_recom_bin", false)) {
                if (TextUtils.isEmpty(mRecommendBinInfo) || !CommonRequest.isBin(mRecommendBinInfo)) {
                    binEdit.setText("");
                } else {
                    binEdit.setText(mRecommendBinInfo);
                    binEdit.selectAll();
                }
            }
        }
    }

    //设置上架仓位（初始化商品信息）
    private void showScanInfo(String txtColor) {
        // Only the first bin of the first stock entry counts. If that bin text is empty, the label
        // and the recommendation keep their previous values.
        if (mBinList.size() > 0
                && mBinList.get(0).SkuBinItemsWhId != null
                && mBinList.get(0).SkuBinItemsWhId.size() > 0) {
            String bin = mBinList.get(0).SkuBinItemsWhId.get(0).bin;
            if (!StringUtil.isEmpty(bin)) {
                goodsNoTxt.setText("所在仓位：" + bin);
                mRecommendBinInfo = bin;
            }
        } else {
            if (!StringUtil.isEmpty(defaultBin)) {
                goodsNoTxt.setText("绑定仓位：" + defaultBin);
                mRecommendBinInfo = defaultBin;
            } else {
                mRecommendBinInfo = "";
                goodsNoTxt.setText("请自行选择仓位");
            }
        }
        goodsNoTxt.setTextColor(Color.parseColor(txtColor));
    }

    /**
     * Shorthand that never forces the return to the item field.
     */
    private void setNextFocus(String item) {
        setNextFocus(item, false);
    }

    //设置合适的输入框到焦点
    private void setNextFocus(String item, boolean needSku) {
        // The item names the field just finished: "txtPackId", "txtSkuId", "txtQty" or "txtBin".
        // After an item in unique-code or by-each mode, focus goes to the bin when none is set,
        // otherwise back to the item field for the next unit.
        if (item.equals("txtPackId")) {
            skuEdit.setText("");
            setFocus(skuEdit);
        } else if (item.equals("txtSkuId")) {
            if (isBySkuSN || isByEach || !mSkuSN.equals("")) {
                if (StringUtil.isEmpty(mBinName)) {
                    setFocusAndSetText(binEdit, "");
                    fillRecommendBinInfo();
                } else {
                    setFocusAndSetText(skuEdit, "");
                }
            } else {
                setFocusAndSetTextNoDelay(qtyEdit, "");
            }
        } else if (item.equals("txtQty")) {
            // Without pack activation there is no bin step, so by-each goes straight to the next
            // item and the other mode resets the page.
            if (!_WMSSetting.PackActivated) {
                if (isByEach) {
                    setFocusAndSetText(skuEdit, "");
                } else {
                    reSetPage(false, false);
                }
            } else {
                setFocusAndSetText(binEdit, "", 100L);
                fillRecommendBinInfo();
            }
        } else if (item.equals("txtBin")) {
            if (isBySkuSN || isByEach || isSkuInputSn || needSku) {
                mSkuSN = "";
                setFocusAndSetText(skuEdit, "");
                // After a unit is shelved, the pending count in brackets drops by one without a
                // new request; for example "(5)" becomes "(4)", while "(0)" stays "(0)".
                String packQtyTxtStr = packQtyTxt.getText().toString();
                if (packQtyTxtStr.contains("(")) {
                    int packQty = StringUtil.toInt(packQtyTxtStr.replace("(", "").replace(")", ""));
                    if (packQty > 0) {
                        packQty = packQty - 1;
                    }
                    packQtyTxt.setText("(" + packQty + ")");
                }
            } else {
                reSetPage(false, false);
            }
        }
    }

    //设置待上架仓位
    private void showBinList(boolean isRefresh) {
        // Flattens every stock entry into table rows, with the empty bin after the regular bins.
        // isFreeze turns on when any bin has frozen stock and freezing is enabled; hasPack turns
        // on when any bin has type "Bin".
        List<BinItem> binList = new ArrayList<BinItem>();
        boolean isFreeze = false;
        boolean hasPack = false;
        if (mBinList.size() > 0) {
            for (int i = 0; i < mBinList.size(); i++) {
                SkuBinInfoWhIdBean.SkuBinItem item = mBinList.get(i);
                for (int j = 0; item.SkuBinItemsWhId != null
                        && j < item.SkuBinItemsWhId.size(); j++) {
                    SkuBinInfoWhIdBean.SkuItem skuItem = item.SkuBinItemsWhId.get(j);
                    if (skuItem != null && !StringUtil.isEmpty(skuItem.bin)) {
                        if (_WMSSetting.IsOpenWmsPackFreeze
                                && DecimalUtil.greaterThanZero(skuItem.freezeQty)) {
                            isFreeze = true;
                        }
                        if (WmsConfig.getInstance().getConfig().WmsSimplifyPack) {
                            if ("Bin".equals(skuItem.binType)) {
                                hasPack = true;
                            }
                        }

                        binList.add(getBinItem(item.WhId, skuItem));
                    }
                }
                if (item.SkuEmptyBinWhId != null && !StringUtil.isEmpty(item.SkuEmptyBinWhId.bin)) {
                    binList.add(getBinItem(item.WhId, item.SkuEmptyBinWhId));
                }
            }
        }
        // Only on a first draw, not on a refresh after saving: when bind checking and the
        // simplified pack mode are on and no "Bin"-type entry exists, a placeholder row with an
        // empty bin is added. The count label includes that row.
        if (!isRefresh) {
            if (WmsConfig.getInstance().getConfig().IsCheckBindBin) {
                if (WmsConfig.getInstance().getConfig().WmsSimplifyPack
                        && !hasPack) {
                    binList.add(new BinItem("", "[拣]仓位未绑定"));
                }
            }
        }
        showTable(binList, isFreeze);
        showScanInfo("#2F4F4F");

        int binSize = binList.size();
        moveInTxt.setText("(" + binSize + ")");
    }

    /*
     * 获取仓位数据
     */
    private BinItem getBinItem(int whId, SkuBinInfoWhIdBean.SkuItem skuItem) {
        // Builds the row text as tags, bin, quantity, shortage, batch and freeze. For example,
        // WhId 2 with type "Pack", bin A-01 and qty 3 under the simplified mode gives
        // "[销][存]A-01(3)". WhId 1 gets no warehouse tag. The "[补]" tag uses a substring test
        // against mOtherBin, so bin A-1 also matches inside A-10.
        String empty = skuItem.isEmptyBin ? "[空]" : "";
        String other = "";
        if (!StringUtil.isEmpty(mOtherBin) && mOtherBin.contains(skuItem.bin)) {
            other = "[补]";
        } else {
            other = empty;
        }
        String binStock = "";
        if (whId == 2) {
            binStock = "[销]";
        } else if (whId == 3) {
            binStock = "[进]";
        } else if (whId == 4) {
            binStock = "[次]";
        } else if (whId == 6) {
            binStock = "[自1]";
        } else if (whId == 7) {
            binStock = "[自2]";
        } else if (whId == 8) {
            binStock = "[自3]";
        }

        String bin = skuItem.bin;
        String qty = "(" + skuItem.qty + ")";
        String batch = _WMSSetting.EnableProducedBatch
                ? (WmsConfig.getInstance().getConfig().EnableProducedBatchByBin
                ? (StringUtil.isNotEmpty(skuItem.batchId)
                ? showBatchInfo(skuItem) : "") : "") : "";
        String stockout = _WMSSetting.IsWavePreReduceStock
                && DecimalUtil.greaterThanZero(skuItem.stockOutQty)
                ? "缺:" + DecimalUtil.getShowBigDecimal(skuItem.stockOutQty) : "";

        String binType = skuItem.binType;
        // An empty type gets no tag, "Tran" and "Pack" get their own tags, and any other type
        // falls back to "[拣]".
        String binString = (_WMSSetting.WmsSimplifyPack
                ? (StringUtil.isEmpty(binType) ? ""
                : (binType.equals("Tran") ? "[中转]"
                : (binType.equals("Pack") ? "[存]" : "[拣]"))) : "");
        // The freeze part is HTML font markup, so the table is expected to render row text as
        // HTML.
        String freeze = _WMSSetting.IsOpenWmsPackFreeze
                && DecimalUtil.greaterThanZero(skuItem.freezeQty)
                ? "<font size=\"3\" color=\"red\">"
                + " 冻结库存(" + DecimalUtil.getShowBigDecimal(skuItem.freezeQty) + ")"
                + "</font>" : "";
        String binName = other + binStock + binString + bin
                + qty
                + stockout + batch + freeze;
        return new BinItem(bin, binName);
    }

    //设置仓位表格
    private void showTable(List<BinItem> binList, boolean isFreeze) {
        // Rows whose text contains the shortage marker "缺" are listed first, and the rest keep
        // their order. The table drops to 2 columns when batch-by-bin is on or any bin is frozen,
        // to make room for the longer text; otherwise it uses 3.
        List<BinItem> binListStockOut = new ArrayList<BinItem>();
        List<BinItem> binListNormal = new ArrayList<BinItem>();
        for (BinItem item : binList) {
            if (item.desc.contains("缺")) {
                binListStockOut.add(item);
            } else {
                binListNormal.add(item);
            }
        }
        int columns = 3;
        if (_WMSSetting.EnableProducedBatch
                && _WMSSetting.EnableProducedBatchByBin
                || isFreeze) {
            columns = 2;
        }
        binListStockOut.addAll(binListNormal);
        mBinTableView.setBinList(binListStockOut, columns);
    }

    /**
     * 仓位锁定有效
     */
    private boolean isLockBinEffective() {
        // The lock only counts when it is on and the bin field actually holds text.
        if (binEdit == null) {
            return false;
        }
        if (isLockBin) {
            String bin = binEdit.getText().toString().trim();
            return StringUtil.isNotEmpty(bin);
        }
        return false;
    }

    //页面重置
    private void reSetPage(boolean isSfreeze, boolean isClearSku) {
        // isSfreeze means a full reset: it also clears the scan labels and the total, and clears
        // the bin unless locked. isClearSku clears the stock table and counts, and clears item
        // info unless an effective lock holds. The scanned-code set is replaced on every call, so
        // a code can be scanned again after any reset.
        isLoading = false;
        mSkuSNList = new HashSet<Object>();
        mSkuId = "";
        mSkuSN = "";
        if (isSfreeze) {
            mLastScanTextTV.setText("------");
            mScanTextTV.setText("------");
        }
        skuEdit.setText("");
        qtyEdit.setText("");
        qtyEdit.setHint("");
        mTvHotSale.setText("");
        setFocus(binEdit, false);
        setFocus(qtyEdit, false);
        setFocus(skuEdit, false);

        //修改页面
        if (WmsConfig.getInstance().getConfig().PackActivated) {
            goodsNoTxt.setText("------");
            goodsNoTxt.setTextColor(this.getResources().getColor(R.color.black_text));
        }
        initPage();
        if (isSfreeze) {
            skuSum = BigDecimal.ZERO;
            mTvOnShelvesSum.setText("(" + this.skuSum + ")");
            if (!isLockBin) {
                mBinName = "";
            }
            ToastUtil.getInstance().showToast("重置成功！");
        }

        //是否清空原来的仓位库存
        if (isClearSku) {
            if (!isLockBinEffective()) {
                cleanSkuInfo();
            }
            packQtyTxt.setText("(0)");
            moveInTxt.setText("(0)");
            mBinList.clear();
            mBinTableView.reset();
        }
    }

    /**
     * Rejects quantities of zero or less and quantities above DecimalUtil.MaxInputCount, clearing
     * the field in both cases.
     */
    private void checkQty(BigDecimal qty) {
        if (DecimalUtil.smallerAndEqualZero(qty)) {
            qtyEdit.setText("");
            showToast("上架数量必须大于0");
            return;
        }

        // 数量大于最大值
        if (DecimalUtil.greaterThan(qty, DecimalUtil.MaxInputCount)) {
            qtyEdit.setText("");
            showToast(R.string.err_number_out);
            return;
        }

        handleQty(qty);
    }

    // 数量验证
    private void handleQty(BigDecimal qty) {
        // Batch rule: when a bin may not hold several batches, default packing goes by batch and
        // the item tracks production batches, the bin is cleared so the user must scan a fresh
        // one.
        if (!isAllowMultipleBatchByBin()) {// 是否允许一个仓位多个批次
            if (isProducedBatchByDefaultPack()) {// 是否按批次存放的方式默认生成
                if (mSkuInfo != null && mSkuInfo.IsEnableProductionBatch) {// 是否启用生产批次管理
                    mBinName = "";
                    binEdit.setText("");
                }
            }
        }

        // With a bin known, the quantity is submitted as source 2 (the quantity field); otherwise
        // the bin field gets focus.
        if (!StringUtil.isEmpty(mBinName)) {
            save(qty, 2);
        } else {
            setNextFocus("txtQty");
        }
    }

    // 上传数据至服务器 //
    private void save(BigDecimal qty, final int fromFlag) {
        // fromFlag records which step called: 1 is the item scan, 2 the quantity field, 3 the bin
        // field. It chooses the next focus on success and which field is cleared on failure. The
        // request sends only the bin and the unique code; qty is used only to add to the running
        // total.
        List<Object> ps = new ArrayList<Object>();
        ps.add(mBinName);
        ps.add(mSkuSN);
        final String saveSn = mSkuSN;
        HashMap<String, String> header = new HashMap<String, String>();
        header.put("uuid", uuid);
        // A submit while another is pending is dropped. For an item-scan submit, the code is also
        // taken out of the scanned set so it can be scanned again.
        if(isLoading){
            if (fromFlag == 1) {
                mSkuSNList.remove(saveSn);
            }
            return;
        }

        isLoading = true;
        String uri = "/app/wms/ToPack/ToBin.aspx?default_pack_type=&type=&isCombine=false";
        JustRequestUtil.post(this, uri, "NumSkuToBin", ps, header, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result, String srcReturnValue) {
                isLoading = false;
                lastSkuid = mSkuId;
                lastBin = mBinName;
                try {
                    // lastSkuid and lastBin are already updated at this point, even if the reply
                    // lacks "sku_items" and the code is then released.
                    if (!result.containsKey("sku_items")) {
                        mSkuSNList.remove(saveSn);
                        DialogJst.showError(mBaseActivity, "操作提示:返回数据异常！", 3);
                        return;
                    }

                    // Each returned bin quantity overwrites the matching bin, and the matching
                    // empty bin, in every stock entry, so the table refresh below shows server
                    // figures without another lookup.
                    JSONArray itemsAry = result.getJSONArray("sku_items");
                    for (int i = 0; i < itemsAry.size(); i++) {
                        JSONObject binItem = itemsAry.getJSONObject(i);
                        String bin = binItem.getString("bin");
                        BigDecimal binQty = binItem.getBigDecimal("qty");

                        if (!StringUtil.isEmpty(bin)) {
                            for (int j = 0; j < mBinList.size(); j++) {
                                SkuBinInfoWhIdBean.SkuBinItem item = mBinList.get(j);
                                if (item == null) {
                                    continue;
                                }

                                // 每一个仓位的商品列表
                                for (int k = 0; item.SkuBinItemsWhId != null
                                        && k < item.SkuBinItemsWhId.size(); k++) {
                                    SkuBinInfoWhIdBean.SkuItem skuItem = item.SkuBinItemsWhId.get(k);
                                    if (skuItem == null) {
                                        continue;
                                    }

                                    if (bin.equals(skuItem.bin)) {
                                        skuItem.qty = binQty;
                                    }
                                }

                                if (item.SkuEmptyBinWhId != null
                                        && bin.equals(item.SkuEmptyBinWhId.bin)) {
                                    item.SkuEmptyBinWhId.qty = binQty;
                                }
                            }
                        }
                    }

                    playEnd(); // 播放提示音
                    skuSum = DecimalUtil.add(skuSum, qty);
                    mTvOnShelvesSum.setText("(" + String.valueOf(skuSum) + ")");
                    ToastUtil.getInstance().showToast("商品上架成功！");
                    if (fromFlag == 1) {
                        setNextFocus("txtSkuId");
                    } else if (fromFlag == 2) {
                        if (!StringUtil.isEmpty(binEdit.getText().toString())) {
                            setNextFocus("txtBin");
                        } else {
                            setNextFocus("txtQty");
                        }
                    } else if (fromFlag == 3) {
                        setNextFocus("txtBin");
                    }

                    // A new uuid is made only after success, and the table is redrawn as a
                    // refresh, so no placeholder row is added.
                    uuid = UUID.randomUUID().toString();
                    showBinList(true);
                } catch (Exception e) {
                    DialogJst.showError(mBaseActivity, e, 4);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                // On failure the code is released from the scanned set, and the field of the
                // calling step is cleared: the item field for 1, the quantity field for 2, or the
                // bin name for 3.
                isLoading = false;
                mSkuSNList.remove(saveSn);
                DialogJst.showError(mBaseActivity, message, 3);
                if (fromFlag == 1) {
                    skuEdit.setText("");
                    setFocus(skuEdit);
                } else if (fromFlag == 2) {
                    qtyEdit.setText("");
                    setFocus(qtyEdit);
                } else if(fromFlag == 3){
                    mBinName ="";
                }
            }
        });
    }

    /**
     * Needs lastSkuid, lastBin and skuid all non-empty. It returns true for the same item,
     * compared ignoring case, unless the "onshelf_samesku_change_bin" preference is on, and true
     * for any item while locked. For example, last "ABC" on bin A1, then scanning "abc" with the
     * preference off, gives true.
     */
    private boolean checkLastSku(String skuid) {
        if (StringUtil.isEmpty(lastSkuid)) {
            return false;
        }
        if (StringUtil.isEmpty(lastBin)) {
            return false;
        }
        if (StringUtil.isEmpty(skuid)) {
            return false;
        }
        if (skuid.equalsIgnoreCase(lastSkuid)) {
            if (!JustSP.get().getBoolean("onshelf_samesku_change_bin", false)) {
                return true;
            }
        }

        if (isLockBin) {
            return true;
        }
        return false;
    }

    /**
     * Sets the icon, the flag and the saved preference together, then clears the last item and bin
     * so no earlier bin carries over.
     */
    private void setLockBinTxt(boolean b) {
        if (b) {
            lockTxt.setImageResource(R.drawable.ic_lock);
            lockTxt.setSelected(true);
        } else {
            lockTxt.setImageResource(R.drawable.ic_unlock);
            lockTxt.setSelected(false);
        }
        isLockBin = b;
        mSp.putString("ErpOnShelvesLockBin", String.valueOf(isLockBin));
        resetLockBin();
    }

    // 重置锁定仓位信息
    private void resetLockBin() {
        // Clears defaultBin as well, so showScanInfo falls back to "请自行选择仓位" until stock bins
        // arrive.
        lastSkuid = "";// 上次扫描的商品
        lastBin = ""; // 上次扫描的仓位
        binEdit.setText("");
        mBinName = "";
        defaultBin = "";
    }

    /**
     * Only successful results are handled. Code 2 goes to the photo search helper; codes 33 and
     * 105 carry a chosen item id, which is re-entered with isChooseSkuCode set so the chooser does
     * not open again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled results are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2:
                    PhotoSearchHelper.getInstance(this).onActivityResult(requestCode, resultCode, intent);
                    break;
                case 33:
                case 105:
                    if (intent != null) {
                        String strSkuId = intent.getStringExtra("skuid");
                        if (!StringUtil.isEmpty(strSkuId)) {
                            skuEdit.setText(strSkuId);
                            this.isChooseSkuCode = true;
                            doSkuEnter(strSkuId, strSkuId, "");
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    //加载待上架仓位信息
    private void loadSkuSnBins(final String snTxt) {
        // Asks for the bin of this one code. An empty reply body ends the flow silently, and an
        // empty JSON object means the code is in no bin, so processing continues.
        List<String> snNoList = new ArrayList<String>();
        snNoList.add(snTxt);

        CommonRequest.loadSkuSnBins(this, snNoList, new CommonRequest.OnCommonLoadListener() {
            @Override
            public void onCommonLoaded(AjaxInfo info) {
                if (info.IsSuccess) {
                    if (StringUtil.isEmpty(info.SrcReturnValue)) {
                        return;//直接返回
                    }
                    JSONObject snJsonObject = JSONObject.parseObject(info.SrcReturnValue);
                    if (snJsonObject == null || snJsonObject.isEmpty()) {
                        analysisSkuInfo();
                    } else {
                        String strBin = StringUtil.getString(snJsonObject, snTxt);

                        // Blocks the scan when forced unique-code scanning applies to this item
                        // and the code already sits in a bin; otherwise analysisSkuInfo continues.
                        if (WmsConfig.getInstance().getConfig().IsForceScanSkuSnByPack//是否开启上架强制扫描管理条码
                                && mSkuInfo.isSkuSn()//商品启用唯一码
                                && WmsConfig.getInstance().getConfig().GetSkuSnControlStatus == 3//管理条码仓内操作已开启
                                && !StringUtil.isEmpty(strBin)) {//唯一码存在在仓位中
                            DialogJst.showError(mBaseActivity, "唯一码/序列号 " + mSkuInfo.srcScanTxt + (StringUtil.isEmpty(strBin)
                                    ? " 不在仓位上，不允许操作" : " 属于仓位" + strBin + "，不允许操作"), 3);
                            setFocusAndSetText(skuEdit, "");
                        } else {
                            analysisSkuInfo();
                        }
                    }
                } else {
                    DialogJst.showError(mBaseActivity, info.ErrorMsg, 3);
                    setFocusAndSetText(skuEdit, "");
                }
            }
        });
    }

    //商品查询
    private void doSkuEnter(String scanSkuId, String skuId, String numSkuId) {
        // The previous scan moves to the "last" label before the new one is shown.
        mLastScanTextTV.setText(mScanTextTV.getText());
        mScanTextTV.setText(skuId);
        CommonRequest.getSkuInfo(this, Scan.Shelve, scanSkuId, skuId, numSkuId, new CommonRequest.OnSkuLoadListener() {
            @Override
            public void onSkuLoaded(AjaxInfo info) {
                if (info.IsSuccess) {
                    mSkuInfo = (SkuInfo) info.Obj;
                    if (mSkuInfo == null) {
                        DialogJst.showError(mBaseActivity, "服务器返回数据异常，请退出重试", 3);
                        setFocusAndSetText(skuEdit, "");
                        return;
                    }

                    //开启仓内操作强制扫描唯一码，请扫描唯一码/序列号
                    if (SkuUtil.isInvalidByBinMustScanSn(mSkuInfo)) {
                        DialogJst.showError(mBaseActivity, "开启仓内操作强制扫描唯一码，请扫描唯一码/序列号", 3);
                        setFocusAndSetText(skuEdit, "");
                        return;
                    }

                    // The bin-occupancy check runs only under the same three conditions that
                    // loadSkuSnBins tests again before blocking.
                    if (WmsConfig.getInstance().getConfig().IsForceScanSkuSnByPack//是否开启上架强制扫描管理条码
                            && mSkuInfo.isSkuSn()//商品启用唯一码
                            && WmsConfig.getInstance().getConfig().GetSkuSnControlStatus == 3) {//管理条码仓内操作已开启
                        loadSkuSnBins(mSkuInfo.srcScanTxt);
                    } else {
                        analysisSkuInfo();
                    }
                } else {
                    DialogJst.showError(mBaseActivity,
                            info.ErrorMsg == null ? "商品信息不存在" : info.ErrorMsg, 3);
                    skuEdit.setText("");
                }
            }
        });
    }

    //分析对象
    private void analysisSkuInfo() {
        // More than one code under the item opens the item chooser (request 105). The code list
        // goes through temporary storage, and the scan field is cleared while waiting.
        if (mSkuInfo.skuCodeItems != null && mSkuInfo.skuCodeItems.size() > 1 && !isChooseSkuCode) {
            Intent skuIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("skuCodeItems", "1");
            bundle.putString("co_id", mCoId);
            skuIntent.putExtras(bundle);
            skuIntent.setClass(this, (Class<?>) ErpSkuListActivity.class);
            JustSP.get().saveTempData(mSkuInfo.skuCodeItems.toJSONString());

            startActivityForResult(skuIntent, 105);
            setFocusAndSetText(skuEdit, "");
        } else {
            showSkuInfo(mSkuInfo);//显示商品详情
            isChooseSkuCode = false;
            // An EnableString of "-1" marks a disabled item: a sound plays and the user may still
            // continue, and that path goes straight to doSkuScanSuccess without the unique-code
            // test below.
            if (mSkuInfo.EnableString.equals("-1")) {
                WaveSound.getInstance().playSkuForbidNoMax(mBaseContext);
                DialogJst.sendConfrimMessage(mBaseActivity, "商品禁用,是否继续操作？", new DialogJst.OnActionListener() {
                    @Override
                    public void onConfirm() {
                        doSkuScanSuccess(mSkuInfo);//扫描成功
                    }

                    @Override
                    public void onCancel() {
                        skuEdit.setText("");
                    }
                });
            } else {
                isSkuInputSn = mSkuInfo.isSn;

                // 显示热销流速
                if (StringUtil.isNotEmpty(mSkuInfo.sales)
                        && JustSP.get().getBoolean("SHOW_HOT_SALE", false)) {
                    mTvHotSale.setText(mSkuInfo.sales_state + "(" + mSkuInfo.sales + ")");
                }

                // Continues only when the scanned text is a unique code or the item records its
                // serial on entry; a plain item code is refused.
                if (!isSkuSN(mSkuInfo.srcScanTxt, "") && !mSkuInfo.isSn) {//不是唯一码
                    showToast("请扫描唯一码");
                    skuEdit.setText("");
                } else {
                    doSkuScanSuccess(mSkuInfo);//扫描成功
                }
            }

        }
    }

    /**
     * 商品扫描成功
     */
    private void doSkuScanSuccess(SkuInfo sku) {
        // Sets isBySkuSN from the item before checkSkuEdit reads it. checkSkuEdit replies
        // asynchronously, so the "other attribute" label below is updated before the server
        // answers.
        mSkuInfo = sku;
        // 显示热销流速
        if (StringUtil.isNotEmpty(mSkuInfo.sales)
                && JustSP.get().getBoolean("SHOW_HOT_SALE", false)) {
            mTvHotSale.setText(mSkuInfo.sales_state + "(" + mSkuInfo.sales + ")");
        }

        isBySkuSN = mSkuInfo.isSkuSn();
        checkSkuEdit(sku.ScanSkuId, sku.SkuId);

        //显示其他属性(开关打开且字段非空)
        if (JustSP.get().getBoolean("show_product_other_1", false)
                && !StringUtil.isEmpty(mSkuInfo.other_1)) {
            mTvOther1.setText("其他属性：" + mSkuInfo.other_1);
            mTvOther1.setVisibility(View.VISIBLE);
        } else {
            mTvOther1.setVisibility(View.GONE);
        }
    }

    //检查仓位
    private void checkBin(BigDecimal qty) {
        // bindBin ends up as the bin of the first warehouse list matching the scanned bin, or else
        // its last entry's bin. Only that bin is compared, ignoring case.
        String bindBin = "";
        // For example, with stock bins A1 and B2, scanning "b2" leaves B2 and matches, so save
        // runs. Scanning C3 leaves B2 and is refused. When no stock bins exist, bindBin stays
        // empty and the save goes ahead.
        if (mBinList.size() > 0) {
            if (mBinList.get(0).SkuBinItemsWhId != null
                    && mBinList.get(0).SkuBinItemsWhId.size() > 0) {
                for (int i = 0; i < mBinList.get(0).SkuBinItemsWhId.size(); i++) {
                    SkuBinInfoWhIdBean.SkuItem skuItem = mBinList.get(0).SkuBinItemsWhId.get(i);
                    bindBin = skuItem.bin;
                    if (StringUtil.equalsIgnoreCase(mBinName, bindBin)) {
                        break;
                    }
                }
            }
        }

        if (StringUtil.isNotEmpty(bindBin)
                && !StringUtil.equalsIgnoreCase(mBinName, bindBin)) {
            showToast("当前仓位与绑定仓位不一致，不允许操作！");
            // On a mismatch, only the bin field is cleared; the unit stays in the scanned set and
            // can be submitted after a correct bin is scanned.
            setFocusAndSetText(binEdit, "");
        } else {
            save(qty, 3);
        }
    }


    /*
     * 显示批次信息
     */
    private String showBatchInfo(SkuBinInfoWhIdBean.SkuItem skuItem) {
        // Returns HTML-style text that starts with a line break. It adds the batch id unless batch
        // display is off, then the end date that getEndDate derives from the created date (passing
        // an empty date when dates are off), then the supplier on its own line when one is given.
        StringBuilder sb = new StringBuilder();
        sb.append("<br/>").append(
                isBatchIdUnable() || StringUtil.isEmpty(skuItem.batchId)
                        ? "" : skuItem.batchId + " , ");

        sb.append(getEndDate(
                mSkuId,
                StringUtil.isEmpty(skuItem.created) || isDateUnable() ? ""
                        : skuItem.created));

        sb.append(StringUtil.isEmpty(skuItem.supplierName) ? "" : "<br/>" + skuItem.supplierName);
        return sb.toString();
    }
}
