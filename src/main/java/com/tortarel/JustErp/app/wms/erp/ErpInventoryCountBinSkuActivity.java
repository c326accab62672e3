package com.tortarel.JustErp.app.wms.erp;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.model.SubmitItem;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.model.wms.SkuLocationModel;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.utils.AlertHelper;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.speechiat.IatUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

// 库位单商品盘点
public class ErpInventoryCountBinSkuActivity extends ErpBaseActivity {

    private static final String CACHE_BIN_KEY = "ErpInventoryCountBinSku_Bin";
    private static final String CACHE_GOODS_KEY = "ErpInventoryCountBinSku_Goods";
    private static final String CACHE_SNS_KEY = "ErpInventoryCountBinSku_Sns";
    private int goodsCount = 0;
    private Set<String> _SkuSNList = new HashSet<>();
    private String binId = "";
    private Map<String, SubmitItem> submitInfo = new HashMap<>();
    private int _IsSN = -1;//-1:初始;0:一般商品;1:SN商品
    private String currentSku = "";
    private EditText binEdit, skuEdit, goodsCountEdit, backup_edit;
    private View qtyParentView;
    private View confirmBtn, resetBtn;
    private TextView packStockTxt, sanGoodsCountTxt, sanTxt, titleTxt;
    private TextView subPackQtyText;
    private ImageView btn_speech;
    private Map<String, Integer> binQtyMap = new HashMap<>();
    private int totalQty = 0;
    private int max = 0;
    private Map<String, String> skuPackMap = new HashMap<>();

    private IatUtil mIatUtil;

    private boolean mIsBin = false;

    private String mPackId = "";
    private String mPackType = "";
    private String mSkutId = "";
    private JSONArray mItems = null;

    private String mBatchId = "";
    private String mCreated = "";
    private String mEndDate = "";
    private int mSupplierId = 0;
    private String mSupplierName = "";
    private boolean mIsEnableProductionBatch = false;
    private String mProductionBatchFormat = "";

    private View mLayoutBatchInfo;
    private TextView mTvBatchInfo;
    private TextView mTvBatchInfoTitle;
    private ImageView mBtnBatchInfo;

    private JSONObject goodsList;
    private boolean isFromSearchPage = false;
    private boolean isChooseSkuCode = false;

    private boolean isUpdate = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_inventory_count_bin_sku);
        setUpIat();
        initComponse();
        initValue();
        initDataFromSerachPage();
    }


    private void initValue() {
        max = TextUtils.isEmpty(mSp.getJustSetting("AUTO_MAX_NUMBER")) ? 999999 : Integer.valueOf(mSp.getJustSetting("AUTO_MAX_NUMBER"));
        titleTxt.setText("库位单品盘点");
        qtyParentView = (View) goodsCountEdit.getParent();
        qtyParentView.setVisibility(isByEach ? View.GONE : View.VISIBLE);
        if (aCache.getAsString(CACHE_BIN_KEY) != null && aCache.getAsString(CACHE_GOODS_KEY) != null) {
            DialogJst.sendConfrimMessage(this, "发现有未提交的盘点记录，是否继续上一次盘点？(取消后不再提示)", new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    //不清空,继续商品
                    binEdit.setText(aCache.getAsString(CACHE_BIN_KEY));
                    doBinEditEnter();
                    Map<String, JSONObject> goodsMap = JSONObject.parseObject(aCache.getAsString(CACHE_GOODS_KEY), Map.class);
                    if (goodsMap != null) {
                        Collection<JSONObject> goodsInfo = goodsMap.values();
                        for (JSONObject info : goodsInfo) {
                            SubmitItem item = info.toJavaObject(SubmitItem.class);
                            goodsCount += item.qty;
                            submitInfo.put(item.sku_id, item);
                        }
                    }
                    sanGoodsCountTxt.setText(String.valueOf(goodsCount));
                    _SkuSNList = aCache.getAsSet(CACHE_SNS_KEY);
                    if (_SkuSNList == null) {
                        _SkuSNList = new HashSet<>();
                    }
                }
            }, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    //清空
                    aCache.remove(CACHE_BIN_KEY);
                    aCache.remove(CACHE_GOODS_KEY);
                    aCache.remove(CACHE_SNS_KEY);
                }
            });
        }
    }

    private void initComponse() {
        titleTxt = (TextView) findViewById(R.id.top_title);
        packStockTxt = (TextView) findViewById(R.id.info_goods_count_stock_text);
        sanGoodsCountTxt = (TextView) findViewById(R.id.info_goods_count_san_text);
        sanTxt = (TextView) findViewById(R.id.san_goods_no_text);
        backup_edit = (EditText) findViewById(R.id.backup_edit);
        mLayoutBatchInfo = findViewById(R.id.ll_batch_info);
        skuEdit = (EditText) findViewById(R.id.goods_no_edit);
        binEdit = (EditText) findViewById(R.id.goods_position_edit);
        goodsCountEdit = (EditText) findViewById(R.id.goods_count_edit);
        subPackQtyText = (TextView) findViewById(R.id.txt_SubPackQty);
        confirmBtn = findViewById(R.id.confirm_btn);
        resetBtn = findViewById(R.id.reset_btn);
        btn_speech = (ImageView) findViewById(R.id.btn_speech);
        mTvBatchInfo = (TextView) findViewById(R.id.txt_batch_info);
        mTvBatchInfoTitle = (TextView) findViewById(R.id.txt_batch_info_title);
        if (mSp.getJustSettingBoolean("ENDDATE_PRODUCTDATE", false)) {
            mTvBatchInfoTitle.setText("生产批次/生产日期/供应商");
        }
        mBtnBatchInfo = (ImageView) findViewById(R.id.btn_batch_info);

        //keyEnter listener
        binEdit.setOnEditorActionListener(enterListener);
        skuEdit.setOnEditorActionListener(enterListener);
        goodsCountEdit.setOnEditorActionListener(enterListener);
        //change listener
        addEditChangTextListener(binEdit);
        addEditChangTextListener(skuEdit);
        addEditChangNumTextListener(goodsCountEdit);
        //add button click listener
        confirmBtn.setOnClickListener(btnClick);
        resetBtn.setOnClickListener(btnClick);
        btn_speech.setOnClickListener(btnClick);
        mBtnBatchInfo.setOnClickListener(btnClick);
        zhuTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (switchByeach()) {
                    qtyParentView.setVisibility(View.GONE);
                } else {
                    qtyParentView.setVisibility(View.VISIBLE);
                }
                if (isFromSearchPage) {
                    setFocus(skuEdit);
                }
            }
        });

        setNumEditView(goodsCountEdit, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String text = goodsCountEdit.getText().toString().trim();
                if (!StringUtil.isInteger(text)) {
                    goodsCountEdit.setText("");
                    showToast("请输入正确的数量！");
                    return;
                } else {
                    if (Integer.valueOf(text) >= max) {
                        DialogJst.sendConfrimMessage(mBaseActivity, "数量超过预设值，是否确认输入准确？", new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                doCountEnter();
                            }
                        }, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                goodsCountEdit.setText("");
                            }
                        });
                    } else {
                        doCountEnter();
                    }
                }
            }
        });
    }

    private void initDataFromSerachPage() {
        SkuLocationModel model = (SkuLocationModel) getIntent().getSerializableExtra("model");
        if (model != null) {
            isFromSearchPage = true;
            String skuId = getIntent().getStringExtra("skuId");
            if (model.binType != null && model.binType.equals("Bin")) {
                binEdit.setText(model.name);
            }else {
                binEdit.setText(model.bin);
            }
            skuEdit.setText(skuId);
            goodsCountEdit.setText(model.qty);
            doBinEditEnter();
        }
    }

    private void setUpIat() {
        mIatUtil = new IatUtil(this, new IatUtil.OnIatResult() {
            @Override
            public void onResult(String msg) {
                backup_edit.setText(msg);
            }

            @Override
            public void onError(String msg) {

            }
        });
    }

    private void doCountEnter() {
        if (!StringUtil.isInteger(goodsCountEdit.getText().toString().trim())) {
            goodsCountEdit.setText("");
            showToast("请输入正确的数量！");
            return;
        }
        int count = StringUtil.toInt(goodsCountEdit.getText().toString().trim());
        if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && subPackQtyText.getText().length() > 0) {
            count = count * Integer.parseInt(subPackQtyText.getText().toString().replace("X ", ""));
        }
        if (count < 0 || count > StringUtil.MaxInputCount) {
            showToast(R.string.err_number_out);
        } else {
            if (appandSkuExInfo(currentSku, count)) {
                if (submitInfo.containsKey(currentSku)) {
                    submitInfo.get(currentSku).qty = submitInfo.get(currentSku).qty + count;
                } else {
                    SubmitItem item = new SubmitItem();
                    item.bin = binEdit.getText().toString().trim().replaceAll("[\\u0000-\\u001f\b]", "");
                    item.pack_id = skuPackMap.containsKey(currentSku) ? skuPackMap.get(currentSku) : binId;
                    item.sku_id = currentSku;
                    item.qty = count;
                    if (_WMSSetting.EnableProducedBatch && (_WMSSetting.EnableProducedBatchByBin || _WMSSetting.WmsSimplifyPack)) {
                        item.batchItems = goodsList;
                    }
                    submitInfo.put(item.sku_id, item);
                }
                goodsCount = goodsCount + count;
                sanGoodsCountTxt.setText(String.valueOf(goodsCount));
                aCache.put(CACHE_GOODS_KEY, JSON.toJSONString(submitInfo));
                goodsCountEdit.setText("");
                isUpdate = true;
                if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack) {
                    subPackQtyText.setVisibility(View.GONE);
                    subPackQtyText.setText("");
                    skuEdit.setText("");
                    setFocus(skuEdit);
                }
            }
        }
    }

    TextView.OnEditorActionListener enterListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (isKeyEnter(actionId, event)) {
                if (v.getId() == binEdit.getId()) {
                    doBinEditEnter();
                } else if (v.getId() == skuEdit.getId()) {
                    doSkuEditEnter();
                }
            }
            return true;
        }
    };

    private void Reset() {
        binQtyMap.clear();
        binEdit.setText("");
        skuEdit.setText("");
        if (isByEach)
            goodsCountEdit.setText("1");
        else
            goodsCountEdit.setText("");
        isUpdate = false;
        sanTxt.setText("-------");
        cleanSkuInfo();
        backup_edit.setText("");
        packStockTxt.setText("0");
        sanGoodsCountTxt.setText("0");
        binEdit.setFocusable(true);
        skuEdit.setFocusable(false);
        goodsCountEdit.setFocusable(false);
        mLayoutBatchInfo.setVisibility(View.GONE);
        mTvBatchInfo.setText("");

        if (goodsList != null && !goodsList.isEmpty()) {
            goodsList.clear();
        }

        goodsCount = 0;
        currentSku = "";
        submitInfo = new HashMap<>();
        _SkuSNList = new HashSet<>();
        skuPackMap = new HashMap<>();
        _IsSN = -1;
        binId = "";
        totalQty = 0;
        setFocus(binEdit);

        aCache.remove(CACHE_BIN_KEY);
        aCache.remove(CACHE_GOODS_KEY);
        aCache.remove(CACHE_SNS_KEY);
    }

    private void doBinEditEnter() {
        final String pId = binEdit.getText().toString().trim().replaceAll("[\\u0000-\\u001f\b]", "");

        if (pId.isEmpty()) {
            showToast("请扫描箱或者库位");
            return;
        }

        sanTxt.setText(pId);

        if (!CommonRequest.isBin(pId)) {
            showToast("仓位不存在");
            setFocusAndSetText(binEdit, "");
            return;
        }

        List<Object> list = new ArrayList<>();
        list.add(pId);
        JustRequestUtil.post(this, "/app/wms/Pack/ItemCount.aspx#isAllowReturnValue=true", "CheckBin", list, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject value, String msg) {
                aCache.put(CACHE_BIN_KEY, pId + "");
                binQtyMap.clear();
                totalQty = 0;
                mItems = null;
                mPackType = StringUtil.getString(value, "pack_type", "bin");
                try {
                    binId = value.getString("pack_id");

                    if (value.containsKey("items")) {
                        JSONArray arr = value.getJSONArray("items");
                        mItems = value.getJSONArray("items");
                        for (Object obj : arr) {
                            JSONObject ai = (JSONObject) obj;
                            String aiSKuid = ai.getString("sku_id");
                            int aiQty = ai.getIntValue("qty");
                            binQtyMap.put(aiSKuid, aiQty);
                            skuPackMap.put(aiSKuid, value.getString("pack_id"));
                        }
                    }

                    if (value.containsKey("TotalQty")) {
                        totalQty += value.getIntValue("TotalQty");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (binQtyMap.size() == 0) {
                    if (totalQty > 0) {
                        packStockTxt.setText("仓位商品过多，不加载库存数据");
                    }
                }

                binEdit.setFocusable(false);
                skuEdit.setFocusable(true);
                setFocus(skuEdit);
                if (isFromSearchPage && !skuEdit.getText().toString().equals("") && !isByEach)
                    doSkuEditEnter();
            }

            @Override
            public void onFailure(int errCode, String msg) {
                packStockTxt.setText("");
                DialogJst.showError(mBaseActivity, msg, 3);
                setFocusAndSetText(binEdit, "");
            }
        });
    }

    private void doSkuEditEnter() {
        String skuid = Utility.formatSkuEx(skuEdit);
        sanTxt.setText(skuid);
        if (skuid.isEmpty()) {
            showToast("请扫描商品编号");
            return;
        }

        if (!checkSkuId(skuid)) {
            return;
        }

        // 解析出来的数量>0时，默认为输入了数量
        JSONObject skuJson = CommonRequest.skuScanInfoParse(skuid);
        final int skuQty = skuJson.getIntValue("Qty");

        CommonRequest.getSkuInfo(skuid, this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    final AjaxInfo ajax = (AjaxInfo) msg.obj;
                    if (ajax != null) {
                        if (ajax.IsSuccess) {
                            final SkuInfo skuInfo = (SkuInfo) ajax.Obj;
                            // 如果一物多码的个数大于1
                            if (skuInfo.skuCodeItems != null && skuInfo.skuCodeItems.size() > 1 && !isChooseSkuCode) {
                                Intent it = new Intent();
                                it.setClass(ErpInventoryCountBinSkuActivity.this, ErpSkuListActivity.class);
                                Bundle bundel = new Bundle();
                                bundel.putString("skuCodeItems", skuInfo.skuCodeItems.toJSONString());
                                it.putExtras(bundel);
                                startActivityForResult(it, 105);
                                setFocusAndSetText(skuEdit, "");
                                return;
                            }

                            isChooseSkuCode = false;
                            skuEdit.setText(skuInfo.SkuId);
                            mSkuInfo = skuInfo;
                            currentSku = skuInfo.SkuId;

                            if (_IsSN < 0) {
                                _IsSN = skuInfo.IsSkuSN ? 1 : 0;
                            } else {
                                if ((skuInfo.IsSkuSN ? 1 : 0) + _IsSN == 1) {
                                    DialogJst.showError(mBaseActivity, "唯一码和商品编码不支持混扫！", 3);
                                    setFocusAndSetText(skuEdit, "");
                                    return;
                                }
                            }

                            skuEdit.setText(currentSku);
                            if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && skuInfo.SubPackQty > 0) {
                                if (!isByEach) {
                                    subPackQtyText.setVisibility(View.VISIBLE);
                                    subPackQtyText.setText("X " + ((SkuInfo) ajax.Obj).SubPackQty);
                                }
                            } else {
                                subPackQtyText.setVisibility(View.GONE);
                                subPackQtyText.setText("");
                            }

                            if (skuInfo.IsSkuSN) {
                                if (_SkuSNList.contains(skuInfo.srcScanTxt)) {
                                    DialogJst.showError(mBaseActivity, "唯一码已扫描", 1);
                                    setFocusAndSetText(skuEdit, "");
                                    return;
                                }
                                if (!submitInfo.containsKey(skuInfo.SkuId) && submitInfo.size() > 0) {
                                    showToast("单品盘点一次只能盘点一个商品");
                                    setFocusAndSetText(skuEdit, "");
                                    return;
                                }
                                _SkuSNList.add(skuInfo.srcScanTxt);
                                aCache.put(CACHE_SNS_KEY, _SkuSNList);
                            } else {
                                if (!submitInfo.containsKey(skuInfo.SkuId) && submitInfo.size() > 0) {
                                    showToast("单品盘点一次只能盘点一个商品");
                                    setFocusAndSetText(skuEdit, "");
                                    return;
                                }
                            }

                            if (binQtyMap.containsKey(skuInfo.SkuId)) {
                                packStockTxt.setText(binQtyMap.get(skuInfo.SkuId) + "");
                            } else if (binQtyMap.size() == 0 && totalQty > 0) {
                                packStockTxt.setText("仓位商品过多，不加载库存数据");
                            } else {
                                packStockTxt.setText("0");
                            }

                            if (_WMSSetting.EnableProducedBatch && ((mPackType.equalsIgnoreCase("Pack") && _WMSSetting.WmsSimplifyPack) || _WMSSetting.EnableProducedBatchByBin)) {
                                mBatchId = "";
                                mCreated = "";
                                mEndDate = "";
                                mSupplierId = 0;
                                mSupplierName = "";
                                mIsEnableProductionBatch = skuInfo.IsEnableProductionBatch;
                                mProductionBatchFormat = skuInfo.ProductionBatchFormat;
                                mLayoutBatchInfo.setVisibility(mIsEnableProductionBatch ? View.VISIBLE : View.GONE);
                                if (mIsEnableProductionBatch) {
                                    if (mItems != null) {
                                        for (int i = 0; i < mItems.size(); i++) {
                                            JSONObject jsonObject = mItems.getJSONObject(i);
                                            String sku_id = StringUtil.getString(jsonObject, "sku_id", "");
                                            if (sku_id.equalsIgnoreCase(skuInfo.SkuId)) {
                                                mBatchId = StringUtil.getString(jsonObject, "pb_id", "");
                                                mCreated = StringUtil.getString(jsonObject, "pb_date", "");
                                                mSupplierId = StringUtil.getIntValue(jsonObject, "pb_supplier", 0);
                                                mSupplierName = StringUtil.getString(jsonObject, "pb_supplier_name", "");

                                                if (goodsList != null && goodsList.containsKey(skuInfo.SkuId)) {
                                                    JSONObject item = goodsList.getJSONObject(skuInfo.SkuId);
                                                    if (item.containsKey("batch_id") && !StringUtil.isEmpty(item.getString("batch_id"))) {
                                                        mBatchId = item.getString("batch_id");
                                                    }
                                                    if (item.containsKey("created") && !StringUtil.isEmpty(item.getString("created"))) {
                                                        mCreated = item.getString("created");
                                                    }
                                                    if (item.containsKey("supplier_id") && item.getInteger("supplier_id").intValue() != 0) {
                                                        mSupplierId = item.getInteger("supplier_id");
                                                    }
                                                }
                                                mEndDate = getEndDate(skuInfo.SkuId, mCreated);
                                                break;
                                            }
                                        }

                                        if (mItems.size() == 0) {
                                            if (goodsList != null && goodsList.containsKey(skuInfo.SkuId)) {
                                                JSONObject item = goodsList.getJSONObject(skuInfo.SkuId);
                                                if (item.containsKey("batch_id") && !StringUtil.isEmpty(item.getString("batch_id"))) {
                                                    mBatchId = item.getString("batch_id");
                                                }
                                                if (item.containsKey("created") && !StringUtil.isEmpty(item.getString("created"))) {
                                                    mCreated = item.getString("created");
                                                }
                                                if (item.containsKey("supplier_id") && item.getInteger("supplier_id").intValue() != 0) {
                                                    mSupplierId = item.getInteger("supplier_id");
                                                }
                                                mEndDate = getEndDate(skuInfo.SkuId, mCreated);
                                            }
                                        }
                                    }
                                    if (StringUtil.isEmpty(mBatchId)) {
                                        mTvBatchInfo.setText("");
                                    } else {
                                        if (mSp.getJustSettingBoolean("ENDDATE_PRODUCTDATE", false)) {
                                            mTvBatchInfo.setText(String.format("%s /%s / %s", mBatchId, formatProductionBatch(mCreated, mIsEnableProductionBatch, mProductionBatchFormat) + "("
                                                            + formatProductionBatch(mEndDate, mIsEnableProductionBatch, mProductionBatchFormat) + ")"
                                                    , mSupplierName));
                                        } else {
                                            mTvBatchInfo.setText(String.format("%s /%s / %s", mBatchId,
                                                    formatProductionBatch(mCreated, mIsEnableProductionBatch, mProductionBatchFormat), mSupplierName));
                                        }
                                    }
                                }
                            }

                            showSkuInfo(skuInfo);

                            // 逐件模式下每次扫描直接累加数量
                            if (isByEach) {
                                int count = 1;
                                if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && ((SkuInfo) ajax.Obj).SubPackQty > 0) count = ((SkuInfo) ajax.Obj).SubPackQty;
                                if (submitInfo.containsKey(skuInfo.SkuId)) {
                                    submitInfo.get(skuInfo.SkuId).qty += count;
                                    if (_IsSN == 1) submitInfo.get(skuInfo.SkuId).sku_sns.add(skuInfo.srcScanTxt);
                                } else {
                                    SubmitItem item = new SubmitItem();
                                    item.pack_id = skuPackMap.containsKey(skuInfo.SkuId) ? skuPackMap.get(skuInfo.SkuId) : binId;
                                    item.sku_id = skuInfo.SkuId;
                                    item.qty = count;
                                    if (_IsSN == 1) item.sku_sns.add(skuInfo.srcScanTxt);
                                    if (_WMSSetting.EnableProducedBatch && (_WMSSetting.EnableProducedBatchByBin || _WMSSetting.WmsSimplifyPack)) {
                                        item.batchItems = goodsList;
                                    }
                                    submitInfo.put(item.sku_id, item);
                                }
                                goodsCount = goodsCount + count;
                                aCache.put(CACHE_GOODS_KEY, JSON.toJSONString(submitInfo));
                                skuEdit.setText("");
                                sanGoodsCountTxt.setText(String.valueOf(goodsCount));
                                playEnd();
                                setFocus(binEdit, false); // 保存上次扫描的库位
                                setFocus(skuEdit);

                            } else {
                                goodsCountEdit.setFocusable(true);
                                setFocus(goodsCountEdit);
                                if (skuQty > 0) {
                                    goodsCountEdit.setText(skuQty + "");
                                    doCountEnter();
                                }
                            }

                        } else {
                            DialogJst.showError(mBaseActivity, ajax.ErrorMsg, 3);
                        }
                    }
                } catch (Exception e) {
                    DialogJst.showError(mBaseActivity, e, 4);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 105:
                    if (data != null) {
                        String skuid = data.getStringExtra("skuid");
                        if (!StringUtil.isEmpty(skuid)) {
                            isChooseSkuCode = true;
                            skuEdit.setText(skuid);
                            doSkuEditEnter();
                        }
                    }
                    break;
                case 1001:
                    if (data != null) {
                        String skuId = data.getStringExtra("sku_id");
                        mBatchId = data.getStringExtra("batch_id");
                        mCreated = data.getStringExtra("created");
                        mEndDate = data.getStringExtra("end_date");
                        mSupplierId = data.getIntExtra("supplier_id", 0);
                        mSupplierName = data.getStringExtra("supplier_name");
                        if (StringUtil.isEmpty(mBatchId)) {
                            mTvBatchInfo.setText("");
                        } else {
                            if (mSp.getJustSettingBoolean("ENDDATE_PRODUCTDATE", false)) {
                                mTvBatchInfo.setText(String.format("%s /%s / %s", mBatchId, formatProductionBatch(mCreated, mIsEnableProductionBatch, mProductionBatchFormat) + "("
                                        + formatProductionBatch(mEndDate, mIsEnableProductionBatch, mProductionBatchFormat) + ")"
                                        , mSupplierName));
                            } else {
                                mTvBatchInfo.setText(String.format("%s /%s / %s", mBatchId, formatProductionBatch(mCreated, mIsEnableProductionBatch, mProductionBatchFormat), mSupplierName));
                            }
                        }
                        if (isUpdate && _WMSSetting.EnableProducedBatch && (_WMSSetting.EnableProducedBatchByBin || _WMSSetting.WmsSimplifyPack)) {
                            if (goodsList.containsKey(skuId)) {
                                JSONObject item = goodsList.getJSONObject(skuId);
                                item.put("batch_id", mBatchId);
                                item.put("created", mCreated);
                                item.put("supplier_id", mSupplierId);
                            }
                        }
                        // 逐件模式下扫描时已计数, 这里只给已计的数量记上批次
                        if (isByEach && submitInfo.containsKey(currentSku) && appandSkuExInfo(currentSku, 0)) {
                            goodsList.getJSONObject(currentSku).put("qty", submitInfo.get(currentSku).qty);
                            submitInfo.get(currentSku).batchItems = goodsList;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    View.OnClickListener btnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == confirmBtn.getId()) {
                if (mSp.getJustSettingBoolean("ENDDATE_PRODUCTDATE", false) && _WMSSetting.EnableProducedBatch
                        && mSkuInfo != null && mSkuInfo.IsEnableProductionBatch && mSkuInfo.ShelfLife == 0) {
                    DialogJst.showError(mBaseActivity, "请先设置保质期", 3);
                    return;
                }
                if (submitInfo.size() == 0) {
                    showToast("没有盘点数据");
                    return;
                }
                for (SubmitItem submitItem : submitInfo.values()) {
                    submitItem.remark = backup_edit.getText().toString();
                }
                Log.d("盘点数据", "onClick: " + JSON.toJSONString(submitInfo.values().toArray()[0]));
                DialogJst.sendConfrimMessage(mBaseActivity, "确认盘点?", new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        List<Object> objects = new ArrayList<>();
                        objects.add(JSON.toJSONString(submitInfo.values().toArray()[0]));
                        WMSHttpUtil.postString("/app/wms/Pack/ItemCount.aspx#isAllowReturnValue=true", "SingleSkuTakeStock", objects, ErpInventoryCountBinSkuActivity.this, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                try {
                                    AjaxInfo ajax = (AjaxInfo) msg.obj;
                                    if (ajax.IsSuccess) {
                                        playEnd();
                                        Reset();
                                        showToast("操作成功！");
                                        setResult(RESULT_OK);
                                    } else {
                                        DialogJst.showError(mBaseActivity, ajax.ErrorMsg, 3);
                                    }
                                } catch (Exception e) {
                                    DialogJst.showError(mBaseActivity, e, 4);
                                }
                            }
                        });
                    }
                });
            } else if (v == resetBtn) {
                DialogJst.sendConfrimMessage(mBaseActivity, "是否重置？", new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        playEnd();
                        Reset();
                    }
                });
            } else if (v == btn_speech) {
                if (ContextCompat.checkSelfPermission(ErpInventoryCountBinSkuActivity.this, "android.permission.RECORD_AUDIO") == 0) {
                    mIatUtil.ofSpeechRecord();
                } else {
                    AlertHelper.showTipDialog(ErpInventoryCountBinSkuActivity.this, "请打开应用录音权限，使用语音输入",
                            (dialog, which) -> {
                                if (Build.VERSION.SDK_INT >= 23) {
                                    requestPermissions(new String[]{"android.permission.RECORD_AUDIO"}, 1246);
                                }
                                AlertHelper.dismissTipDialog();
                            });
                }
            } else if (v == mBtnBatchInfo) {
                String bin = StringUtil.formatInput(skuEdit.getText().toString());
                Intent intent = new Intent(ErpInventoryCountBinSkuActivity.this, ErpBatchInfoActivity.class);
                intent.putExtra("bin", bin);
                intent.putExtra("sku_id", mSkuInfo.SkuId);
                intent.putExtra("batch_id", mBatchId);
                intent.putExtra("created", mCreated);
                intent.putExtra("end_date", mEndDate);
                intent.putExtra("supplier_id", mSupplierId);
                intent.putExtra("supplier_name", mSupplierName);
                intent.putExtra("ShelfLife", mSkuInfo.ShelfLife);
                intent.putExtra("IsEnableProductionBatch", mIsEnableProductionBatch);
                intent.putExtra("ProductionBatchFormat", mProductionBatchFormat);
                startActivityForResult(intent, 1001);
            }
        }
    };

    private boolean appandSkuExInfo(String skuid, int count) {
        if (_WMSSetting.EnableProducedBatch && (_WMSSetting.EnableProducedBatchByBin || _WMSSetting.WmsSimplifyPack)) {
            if (goodsList == null) {
                goodsList = new JSONObject();
            }
            if (mIsEnableProductionBatch && StringUtil.isEmpty(mBatchId) && !goodsList.containsKey(skuid) && ((mPackType.equalsIgnoreCase("Pack") && _WMSSetting.WmsSimplifyPack) || _WMSSetting.EnableProducedBatchByBin)) {
                showToast("当前商品必须填入生产批次信息");
                return false;
            }
            JSONObject item = new JSONObject();
            item.put("sku_id", skuid);
            if (mItems != null) {
                item.put("batch_id", mBatchId);
                item.put("created", mCreated);
                item.put("supplier_id", mSupplierId);
            }
            if (goodsList.containsKey(skuid)) {
                item.put("qty", goodsList.getJSONObject(skuid).getIntValue("qty") + count);
            } else {
                item.put("qty", count);
            }
            goodsList.put(skuid, item);
        } else {
            if (goodsList == null) {
                goodsList = new JSONObject();
            }
            if (goodsList.containsKey(skuid)) {
                int qty = goodsList.getIntValue(skuid) + count;
                goodsList.put(skuid, qty);
            } else {
                goodsList.put(skuid, count);
            }
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mIatUtil.ofDestroy();//解除绑定
    }

    @Override
    public String getEachTag() {
        return "INVENTORY_EACH";
    }
}
