package com.tortarel.JustErp.app.wms.erp.inventorycount.ui;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.braletro.app.lib.utils.commons.MD5Utils;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.customview.LockWhView;
import com.tortarel.JustErp.app.wms.customview.ProductViewV2;
import com.tortarel.JustErp.app.wms.customview.WeightInputView;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpBatchIdListActivity;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuInfoActivity;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuListActivity;
import com.tortarel.JustErp.app.wms.erp.common.util.WhIdTypeUtil;
import com.tortarel.JustErp.app.wms.erp.inventorycount.adapter.ErpInventorySkuListAdapter;
import com.tortarel.JustErp.app.wms.erp.inventorycount.model.InventoryCountItemCacheBean;
import com.tortarel.JustErp.app.wms.erp.inventorycount.model.SkuSnEntity;
import com.tortarel.JustErp.app.wms.erp.inventorycount.model.response.InventoryCountItemRespBean;
import com.tortarel.JustErp.app.wms.erp.onshelves.model.WhInfo;
import com.tortarel.JustErp.app.wms.model.ProductViewDataBean;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.model.erp.DefaultPackBatchBean;
import com.tortarel.JustErp.lib.logic.model.wms.SkuLocationModel;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.SpConstant;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.CompanyUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.QtyUtil;
import com.tortarel.JustErp.lib.logic.util.SkuUtil;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.logic.util.skuloader.Scan;
import com.tortarel.JustErp.lib.small.PermissionsUtil;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.utils.CommonUtil;
import com.tortarel.JustErp.lib.utils.speechiat.IatUtil;
import com.tortarel.common_http.listener.DataListener;
import com.tortarel.common_http.model.base.BaseResponse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 商品单品盘点
 */
public class ErpInventoryCountBinSkuActivity extends ErpBaseActivity implements View.OnClickListener {
    public static final int REQUEST_CODE_GET_WAREHOUSE = 1010;


    private static final String CACHE_INVENTORY_COUNT_BIN_SKU_KEY = "ErpInventoryCountBinSkuData";
    private final HashMap<String, Integer> skuSnState = new HashMap<String, Integer>();
    private EditText skuEdit;
    private EditText binEdit;
    private View confirmBtn;
    private View resetBtn;
    /**
     * 箱扫码完成后的库存数量
     */
    private TextView mTvSkuQty;
    /**
     * 箱扫码完成后的商品扫码数量
     */
    private TextView mTvSkuQtyChecked;
    private ImageView btn_speech;
    private TextView sanTxt;
    private EditText backup_edit;
    private EditText goodsCountEdit;
    private TextView subPackQtyText;
    private boolean mIsBin = false;
    private View qtyParentView;

    private LockWhView mLockWhView;
    private WeightInputView mWeightInputView;
    private TextView mPreLockQtyTV;
    private ProductViewV2 mProductViewDst;

    private View mSkuScanBtn;

    /**
     * 库位批次信息
     */
    private View mLayoutBatchInfo;
    private TextView mTvBatchInfo;
    private TextView mTvBatchInfoTitle;
    private ImageView mBtnBatchInfo;


    /**
     * 是否启用生产批次
     */
    private boolean mIsEnableProductionBatch = false;

    private String mProductionBatchFormat = "";

    private final String mWarehouseDataKey = "key_inventory_sku_warehouse_data" + MD5Utils.md5(JustSP.get().getUserID() + "_" + CompanyUtil.getOwnerCoId());

    private IatUtil mIatUtil;

    private boolean isFromSearchPage = false;

    private boolean isFromSearchPageAndBatch = false;

    private boolean isChooseSkuCode = false;

    /**
     * 是否是更新
     */
    private boolean isUpdate = false;
    /**
     * 是否启用虚拟仓盘点
     */
    private boolean isInputLock = false;

    /**
     * 是否启用标签
     */
    private boolean isMarkLabel = false;

    private boolean isShowRemark = true;

    /**
     * 逐件扫码是否默认数量
     */
    private boolean isZhuDefaultNum = false;
    /**
     * 默认数量
     */
    private String mZhuDefaultNum = "1";

    /**
     * 来源
     */
    private String mFrom = "";


    private RelativeLayout mRlMarkLabel;
    private TextView mTvMarkLabel;

    private ArrayList<String> mLabelList;

    private RelativeLayout mRlRemark;

    /**
     * 启用保质期
     */
    private boolean isEndDate = false;
    /**
     * 仓库盘点
     */
    private boolean isWarehouseCount = false;

    /**
     * 增量盘点
     */
    private boolean isIncrementTake = false;

    /**
     * 启用有效期
     */
    private boolean isInputEndDate = false;

    private ImageView mIvSetting;

    private LinearLayout mSelectSkuBtn;


    private RecyclerView mRvSku;

    private ErpInventorySkuListAdapter mAdapter;

    /**
     * 盘点缓存对象
     */
    private InventoryCountItemCacheBean mItemCacheBean;
    /**
     * 箱扫码完成后的返回对象
     */
    private InventoryCountItemRespBean mItemRespBean;

    private RelativeLayout mRlBinOrPack;

    private RelativeLayout mRlCountBinSkuPosition;
    private TextView mTvDecIncrement;
    private TextView mTvCountBinSkuPosition;
    private LinearLayout mLlFreezeQty;
    private TextView mTvFreezeQty;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_inventory_count_bin_sku);
        setUpIat();
        initComponse();
        initSwitchShow();
        initValue();
        initDataFromSearchPage();
        initWarehouseCount(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mItemCacheBean.validCheck()) {
            aCache.put(CACHE_INVENTORY_COUNT_BIN_SKU_KEY, JSON.toJSONString(mItemCacheBean));
        } else {
            aCache.remove(CACHE_INVENTORY_COUNT_BIN_SKU_KEY);
        }
    }

    private void initValue() {
        setPageTitle("商品单品盘点");
        try {
            mItemCacheBean = JSON.parseObject(aCache.getAsString(CACHE_INVENTORY_COUNT_BIN_SKU_KEY), InventoryCountItemCacheBean.class);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (mItemCacheBean == null) {
            mItemCacheBean = new InventoryCountItemCacheBean();
            mItemCacheBean.initCheck();
        }
        if (WhIdTypeUtil.isSpecialCode(mItemCacheBean.bin) && !isWarehouseCount) {
            mItemCacheBean.clear();
        }

        if (mItemCacheBean.validCheck()) {
            DialogJst.sendConfrimMessage(this, "发现有未提交的盘点记录，是否继续上一次盘点？(取消后不再提示)", new DialogJst.OnActionListener() {
                @Override
                public void onConfirm() {
                    binEdit.setText(mItemCacheBean.bin);
                    if (isWarehouseCount) {
                        WhInfo whInfo = JSON.parseObject(JustSP.get().getString(mWarehouseDataKey), WhInfo.class);
                        if (whInfo != null) {
                            mTvCountBinSkuPosition.setText("当前：" + whInfo.name);
                        }
                    }
                    doBinEditEnter(mItemCacheBean.bin);
                    mAdapter.refreshData(mItemCacheBean.skuScanList.getSkuList());
                }

                @Override
                public void onCancel() {
                    mItemCacheBean.clear();
                    aCache.remove(CACHE_INVENTORY_COUNT_BIN_SKU_KEY);
                    doWarehouseCountEnter();
                }
            });
        }

        mSelectSkuBtn.setVisibility(_WMSSetting.IsPDANotAllowSelectSku ? View.GONE : View.VISIBLE);
        isEndDate = mSp.getBoolean("ENDDATE_PRODUCTDATE", false);
        isInputEndDate = JustSP.get().getBoolean("key_expiration_date", false);
        mRvSku.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ErpInventorySkuListAdapter(this, 2);
        mRvSku.setAdapter(mAdapter);
        mAdapter.setSkuRemoveListener(new ErpInventorySkuListAdapter.SkuEditListener() {
            @Override
            public void onSkuRemove(int position, SkuInfo bean) {
                DialogJst.sendConfrimMessage(mBaseActivity, "确认删除？", new DialogJst.OnActionListener() {
                    @Override
                    public void onConfirm() {
                        ErpInventoryCountBinSkuActivity.this.removeSkuListAndSource(bean);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }

            @Override
            public void onSkuQtyEdit(int position, SkuInfo bean) {
                ErpInventoryCountBinSkuActivity.this.updateSkuListAndSource(bean);
            }
        });
    }

    private void initComponse() {
        mTvSkuQty = findViewById(R.id.info_sku_count_stock_text);
        mTvSkuQtyChecked = findViewById(R.id.info_sku_count_san_text);
        sanTxt = findViewById(R.id.san_goods_no_text);
        backup_edit = findViewById(R.id.backup_edit);
        mLayoutBatchInfo = findViewById(R.id.ll_batch_info);
        skuEdit = findViewById(R.id.goods_no_edit);
        binEdit = findViewById(R.id.goods_position_edit);
        goodsCountEdit = findViewById(R.id.goods_count_edit);
        qtyParentView = (View) goodsCountEdit.getParent();
        subPackQtyText = (TextView) findViewById(R.id.txt_SubPackQty);
        confirmBtn = findViewById(R.id.confirm_btn);
        resetBtn = findViewById(R.id.reset_btn);
        btn_speech = findViewById(R.id.btn_speech);
        mTvBatchInfo = findViewById(R.id.txt_batch_info);
        mTvBatchInfoTitle = findViewById(R.id.txt_batch_info_title);
        mLockWhView = findViewById(R.id.LockWhView);
        if (JustSP.get().getBoolean("key_expiration_date", false)) {
            mTvBatchInfoTitle.setText("生产批次/生产日期/有效期至/供应商");
        }
        boolean isShowLockStock = WmsConfig.getInstance().getConfig().IsWavePreReduceStock;
        findViewById(R.id.pre_lock_layout).setVisibility(isShowLockStock ? View.VISIBLE : View.GONE);
        mPreLockQtyTV = findViewById(R.id.prelock_qty);
        mProductViewDst = findViewById(R.id.ProductView_dst);
        mSkuScanBtn = findViewById(R.id.sku_scan);
        mSkuScanBtn.setOnClickListener(this);
        mLlFreezeQty = findViewById(R.id.ll_freeze_qty);
        mTvFreezeQty = findViewById(R.id.tv_freeze_qty);
        mWeightInputView = findViewById(R.id.weight_input_view);
        mBtnBatchInfo = findViewById(R.id.btn_batch_info);
        binEdit.setOnEditorActionListener(enterListener);
        skuEdit.setOnEditorActionListener(enterListener);
        goodsCountEdit.setOnEditorActionListener(enterListener);
        mIvSetting = findViewById(R.id.top_right_setting);
        mRlMarkLabel = findViewById(R.id.rl_mark_label);
        mTvMarkLabel = findViewById(R.id.tv_mark_label);
        mRlRemark = findViewById(R.id.rl_remark);
        mSelectSkuBtn = findViewById(R.id.incount_goods_select_btn);
        mRvSku = findViewById(R.id.rv_sku);
        mRlBinOrPack = findViewById(R.id.rl_bin_or_pack);
        mRlCountBinSkuPosition = findViewById(R.id.rl_count_bin_sku_position);
        mTvDecIncrement = findViewById(R.id.tv_dec_increment);
        mTvCountBinSkuPosition = findViewById(R.id.tv_count_bin_sku_position);
        mIvSetting.setVisibility(View.VISIBLE);
        mIvSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("from", 1);
                intent.setClass(ErpInventoryCountBinSkuActivity.this, ErpInventorySettingActivity.class);
                startActivityForResult(intent, 100);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });
        addEditChangTextListener(binEdit);
        addEditChangTextListener(skuEdit);
        addEditChangNumTextListener(goodsCountEdit);
        addEditChangTextListener(mWeightInputView.getEditor());
        confirmBtn.setOnClickListener(this);
        resetBtn.setOnClickListener(this);
        btn_speech.setOnClickListener(this);
        mBtnBatchInfo.setOnClickListener(this);
        mRlMarkLabel.setOnClickListener(this);
        mSelectSkuBtn.setOnClickListener(this);
        zhuTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ErpInventoryCountBinSkuActivity.this.switchByeach();
                updateZhuView();
                if (isFromSearchPage) {
                    setFocus(skuEdit);
                }

            }
        });

        setNumEditView(goodsCountEdit, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                BigDecimal qty = DecimalUtil.toBigDecimal(goodsCountEdit.getText().toString().trim());
                QtyUtil.checkQty(ErpInventoryCountBinSkuActivity.this, qty, new QtyUtil.OnQtyCheckListener() {
                    @Override
                    public void onSuccess() {
                        doCountEnter();
                    }

                    @Override
                    public void onFail() {
                        setFocusAndSetText(goodsCountEdit, "");
                    }
                });
                return true;
            }
        }));
        setNumEditView(mWeightInputView.getEditor(), new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                try {
                    String weightTxt = mWeightInputView.getEditor().getText().toString();
                    if (StringUtil.isEmpty(weightTxt)) {
                        setFocusAndSetText(goodsCountEdit, "");
                    } else {
                        float Weight1 = StringUtil.toFloat(mWeightInputView.getEditor().getText().toString().trim());
                        if (mSkuInfo != null && mSkuInfo.Weight > 0 && Weight1 >= mSkuInfo.Weight) {
                            goodsCountEdit.setText(StringUtil.FloatSaveOne(Weight1 / mSkuInfo.Weight) + "");
                            goodsCountEdit.setHint(StringUtil.FloatSaveOne(Weight1 / mSkuInfo.Weight) + "");
                            setFocus(goodsCountEdit);
                        } else {
                            mWeightInputView.getEditor().setText("");
                            showToast("请输入正确的商品重量");
                        }
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    DialogJst.showError(mBaseActivity, e, 4);
                }
                return true;
            }
        }), "numberDecimal");

        mProductViewDst.setListener(new ProductViewV2.OnProductViewListener() {
            @Override
            public void onGoToBatchList() {
                Intent intent = new Intent();
                intent.putExtra("skuInfo", mSkuInfo);
                intent.putExtra("isGJ", false);
                intent.putExtra("skuId", skuEdit.getText().toString());
                intent.putExtra("binType", "1");
                intent.putExtra("fromPackId", "");

                intent.setClass(ErpInventoryCountBinSkuActivity.this, ErpBatchIdListActivity.class);
                startActivityForResult(intent, ProductViewV2.CODE_REQUEST_BATCH_LIST);
            }

            @Override
            public void onBatchListLoaded(Intent data) {
                showBatchInfo();
                String skuId = data.getStringExtra("sku_id");
                if (isUpdate && isProductBatchOpen()) {
                    SkuInfo skuInfo = mItemCacheBean.skuScanList.getSkuInfo(skuId);
                    if (skuInfo != null) {
                        skuInfo.BatchId = mProductViewDst.getBatchId();
                        skuInfo.producedDate = mProductViewDst.getProducedDate();
                        if (isInputEndDate) {
                            skuInfo.expirationDate = mProductViewDst.getExpirationDate();
                        }
                        skuInfo.SupplierId = mProductViewDst.getSupplierId();
                        skuInfo.SupplierName = mProductViewDst.getSupplierName();
                    }
                }
            }

            @Override
            public void onBatchDateLoaded() {
                goQty();
            }

            @Override
            public ProductViewDataBean getDataBean() {
                return ProductViewDataBean.build(mSkuInfo).supportEditConfig(true);
            }
        });

        mRlCountBinSkuPosition.setOnClickListener(this);
    }

    private void initSwitchShow() {
        isInputLock = mSp.getBoolean("inventory_input_lock", false);
        mLockWhView.setVisibility(isInputLock ? View.VISIBLE : View.GONE);
        isMarkLabel = mSp.getBoolean("inventory_count_mark_label", false);
        mRlMarkLabel.setVisibility(isMarkLabel ? View.VISIBLE : View.GONE);
        if (!isMarkLabel && mLabelList != null) {
            mLabelList.clear();
        }
        updateLabelText();
        isShowRemark = mSp.getBoolean("inventory_count_input_remark", true);
        if (isShowRemark) {
            mRlRemark.setVisibility(View.VISIBLE);
        } else {
            mRlRemark.setVisibility(View.GONE);
            backup_edit.setText("");
        }
        isZhuDefaultNum = JustSP.get().getBoolean("key_is_inventory_count_by_each_num");
        mZhuDefaultNum = JustSP.get().getString("key_inventory_count_by_each_num", "1");

        isWarehouseCount = JustSP.get().getBoolean("key_inventory_sku_warehouse") && !WmsConfig.getInstance().getConfig().EnableProducedBatch;
        isIncrementTake = JustSP.get().getBoolean("key_inventory_sku_increment") && !WmsConfig.getInstance().getConfig().EnableProducedBatch;
        mTvDecIncrement.setVisibility(isIncrementTake ? View.VISIBLE : View.GONE);
        updateZhuView();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void initWarehouseCount(boolean isFromCreate) {
        setFocus(isWarehouseCount ? skuEdit : binEdit);
        if (isWarehouseCount) {
            mRlCountBinSkuPosition.setVisibility(View.VISIBLE);
            mRlBinOrPack.setVisibility(View.GONE);
        } else {
            mRlCountBinSkuPosition.setVisibility(View.GONE);
            mRlBinOrPack.setVisibility(View.VISIBLE);
        }
        if (isFromCreate) {
            if (!mItemCacheBean.validCheck()) {
                doWarehouseCountEnter();
            }
        } else {
            if (isWarehouseCount) {
                WhInfo whInfo = JSON.parseObject(JustSP.get().getString(mWarehouseDataKey), WhInfo.class);
                if (whInfo == null) {
                    return;
                }
                String pId = WhIdTypeUtil.getSpecialCode(StringUtil.toInt(whInfo.wh_id));
                if (StringUtil.equalsIgnoreCase(mItemCacheBean.bin, pId)) {
                    return;
                }
                reset();
                mTvCountBinSkuPosition.setText("当前：" + whInfo.name);
                doBinEditEnter(pId);
            } else {
                if (WhIdTypeUtil.isSpecialCode(mItemCacheBean.bin)) {
                    reset();
                }
            }
        }
    }

    private void doWarehouseCountEnter() {
        if (isWarehouseCount) {
            WhInfo whInfo = JSON.parseObject(JustSP.get().getString(mWarehouseDataKey), WhInfo.class);
            if (whInfo == null) {
                return;
            }
            String pId = WhIdTypeUtil.getSpecialCode(StringUtil.toInt(whInfo.wh_id));
            mTvCountBinSkuPosition.setText("当前：" + whInfo.name);
            doBinEditEnter(pId);
        }
    }

    private void updateZhuView() {
        if (isByEach) {
            qtyParentView.setVisibility(isZhuDefaultNum ? View.VISIBLE : View.GONE);
            goodsCountEdit.setText(isZhuDefaultNum ? mZhuDefaultNum : "1");
            mWeightInputView.setVisibility(View.GONE);
        } else {
            qtyParentView.setVisibility(View.VISIBLE);
            goodsCountEdit.setText("");
            mWeightInputView.setVisibility(JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 来自于库存查询页面
     */
    private void initDataFromSearchPage() {
        if (!_WMSSetting.PackActivated) {
            return;
        }
        SkuLocationModel model = (SkuLocationModel) getIntent().getSerializableExtra("model");
        if (model != null) {
            isFromSearchPage = true;
            if (StringUtil.isNotEmpty(getIntent().getStringExtra("batch_id")) || StringUtil.isNotEmpty(getIntent().getStringExtra("produced_date"))) {
                isFromSearchPageAndBatch = true;
            }
            isWarehouseCount = false;
            String skuId = getIntent().getStringExtra("skuId");
            String pId = model.name;
            binEdit.setText(pId);
            skuEdit.setText(skuId);
            goodsCountEdit.setText(model.qty);
            goodsCountEdit.setSelection(goodsCountEdit.getText().toString().length());
            if (StringUtil.isNotEmpty(binEdit.getText().toString().trim())) {
                doBinEditEnter(binEdit.getText().toString().trim().replaceAll("[\\u0000-\\u001f\\u0008]", ""));
            }
            mFrom = getIntent().getStringExtra("from");
        }
    }

    TextView.OnEditorActionListener enterListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (isKeyEnter(actionId, event)) {
                if (v.getId() == binEdit.getId()) {
                    doBinEditEnter(binEdit.getText().toString().trim().replaceAll("[\\u0000-\\u001f\\u0008]", ""));
                } else if (v.getId() == skuEdit.getId()) {
                    doSkuEditEnter();
                }
            }
            return true;
        }
    };

    private void setUpIat() {
        mIatUtil = new IatUtil(this, new IatUtil.OnIatResult() {
            @Override
            public void onResult(String resultTxt) {
                backup_edit.setText(resultTxt);
                UMengEvent.xunfeiOcr("商品单品盘点");
            }

            @Override
            public void onError(String errorTxt) {

            }
        });
    }

    private void doCountEnter() {
        String skuCount = goodsCountEdit.getText().toString().trim();
        BigDecimal mSkuQty = DecimalUtil.toBigDecimal(skuCount);
        boolean b = StringUtil.isEmpty(skuCount) || !isIncrementTake && DecimalUtil.smallerThanZero(mSkuQty);
        if (b) {
            showToast("请输入正确的数量！");
            setFocusAndSetText(goodsCountEdit, "");
            return;
        }
        if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && subPackQtyText.getText().length() > 0) {
            mSkuQty = DecimalUtil.multiply(mSkuQty, subPackQtyText.getText().toString().replace("X ", ""));
        }
        mWeightInputView.getEditor().setText("");
        mSkuInfo.Qty = mSkuQty;
        appendSku();
    }

    private void reset() {
        isFromSearchPageAndBatch = false;
        isFromSearchPage = false;
        binEdit.setText("");
        skuEdit.setText("");
        goodsCountEdit.setHint("");
        if (isByEach) {
            goodsCountEdit.setText(isZhuDefaultNum ? mZhuDefaultNum : "1");
        } else {
            goodsCountEdit.setText("");
        }
        isUpdate = false;
        sanTxt.setText("-------");
        cleanSkuInfo();
        if (mLockWhView.mSpinnerWhName != null) {
            mLockWhView.mSpinnerWhName.setSelection(0);
        }
        backup_edit.setText("");
        mWeightInputView.getEditor().setText("");

        mTvSkuQty.setText("0");
        mTvSkuQtyChecked.setText("0");
        mTvSkuQtyChecked.setTextColor(getResources().getColor(R.color.black_text));
        mPreLockQtyTV.setText("0");
        mTvFreezeQty.setText("0");
        mLlFreezeQty.setVisibility(View.GONE);
        binEdit.setFocusable(true);
        skuEdit.setFocusable(false);
        goodsCountEdit.setFocusable(false);
        mLayoutBatchInfo.setVisibility(View.GONE);
        mTvBatchInfo.setText("");
        skuSnState.clear();
        mItemCacheBean.clear();
        if (isWarehouseCount && mItemRespBean != null) {
            mItemCacheBean.bin = mItemRespBean.pack_id;
        }
        mProductViewDst.init(false);
        setFocus(isWarehouseCount ? skuEdit : binEdit);
        mAdapter.refreshData(mItemCacheBean.skuScanList.getSkuList());
        if (mLabelList != null) {
            mLabelList.clear();
            updateLabelText();
        }
    }

    private void doBinEditEnter(String pId) {
        if (pId.isEmpty()) {
            showToast("请扫箱或者库位");
            return;
        }
        if (WhIdTypeUtil.isSpecialCode(pId) && WmsConfig.getInstance().getConfig().EnableProducedBatch) {
            DialogJst.showError(mBaseActivity, "开启生产批次暂不支持盘点暂存位库存", 3);
            return;
        }
        sanTxt.setText(pId);
        String url;
        if (mIsBin = CommonRequest.isBin(pId)) {
            url = "CheckBin";
        } else {
            pId = formatPackId(pId);
            if (StringUtil.isEmpty(pId)) {
                setErrorInfo("扫描箱号错误");
                return;
            }
            url = "CheckPack";
        }
        List<Object> params = new ArrayList<>();
        params.add(pId);
        String finalPId = pId;
        JustRequestUtil.post(this, "/app/wms/Pack/ItemCount.aspx#isAllowReturnValue=true", url, params, new RequestCallBack<InventoryCountItemRespBean>() {
            @Override
            public void onSuccess(InventoryCountItemRespBean obj, String msg) {
                mItemCacheBean.bin = finalPId;
                if (obj == null) {
                    DialogJst.showError(mBaseActivity, "返回信息错误");
                    setFocusAndSetText(binEdit, null);
                    return;
                }
                mItemRespBean = obj;
                mItemCacheBean.packId = mItemRespBean.pack_id;
                if (CommonUtil.isEmptyList(mItemRespBean.items) && DecimalUtil.greaterThanZero(mItemRespBean.TotalQty)) {
                    mTvSkuQty.setText("仓位商品过多，不加载库存数据");
                }
                binEdit.setFocusable(false);
                skuEdit.setFocusable(true);
                setFocus(skuEdit);
                if (isFromSearchPage && (!skuEdit.getText().toString().equals("") && !isByEach)) {
                    doSkuEditEnter();
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                mTvSkuQty.setText("");
                DialogJst.showError(mBaseActivity, errorMsg, 3);
                if (!isWarehouseCount) {
                    setFocusAndSetText(binEdit, "");
                }
            }

        });
    }

    private void doSkuEditEnter() {
        String skuTxt = skuEdit.getText().toString().trim();
        String skuId = Utility.formatSkuId(skuEdit);
        sanTxt.setText(skuId);
        if (skuId.isEmpty()) {
            showToast("请扫描商品编号");
            return;
        }
        if (!checkSkuId(skuId)) {
            return;
        }
        CommonRequest.getSkuInfo(this, Scan.Stock, skuTxt, skuId, new CommonRequest.OnSkuLoadListener() {
            @Override
            public void onSkuLoaded(AjaxInfo msg) {
                try {
                    if (msg != null) {
                        if (!msg.IsSuccess) {
                            DialogJst.showError(mBaseActivity, msg.ErrorMsg, 3);
                            setFocusAndSetText(skuEdit, "");
                        } else {
                            mSkuInfo = (SkuInfo) msg.Obj;
                            if (mSkuInfo == null) {
                                DialogJst.showError(mBaseActivity, "服务器请求数据异常", 3);
                                setFocusAndSetText(skuEdit, "");
                                return;
                            }
                            if (isIncrementTake && mSkuInfo.isSkuSn()) {
                                DialogJst.showError(mBaseActivity, "增量盘点模式不允许扫描唯一码盘点", 3);
                                setFocusAndSetText(skuEdit, "");
                                return;
                            }
                            if (SkuUtil.isInvalidByBinMustScanSn(mSkuInfo)) {
                                DialogJst.showError(mBaseActivity, "开启仓内操作强制扫描唯一码，请扫描唯一码/序列号", 3);
                                setFocusAndSetText(skuEdit, "");
                                return;
                            }
                            skuEnableTip(mSkuInfo, new DialogJst.OnActionListener() {
                                @Override
                                public void onConfirm() {
                                    analysisSkuInfo();
                                }

                                @Override
                                public void onCancel() {
                                    setFocusAndSetText(skuEdit, "");
                                }
                            });
                        }

                    }
                } catch (Exception e) {
                    DialogJst.showError(mBaseActivity, e, 4);
                }
            }
        });
    }

    private void skuEnableTip(SkuInfo skuInfo, final DialogJst.OnActionListener callback) {
        if (skuInfo != null && TextUtils.equals(skuInfo.EnableString, "-1")) {
            DialogJst.sendConfrimMessage(this, "商品禁用，确认要盘点吗？", new DialogJst.OnActionListener() {
                @Override
                public void onConfirm() {
                    callback.onConfirm();
                }

                @Override
                public void onCancel() {
                    callback.onCancel();
                }
            });
            return;
        }
        callback.onConfirm();
    }

    private void analysisSkuInfo() {
        final String skuId;
        if (mItemRespBean == null) {
            showToast(isWarehouseCount ? "请选择暂存位" : "请扫描箱或仓位");
            setFocusAndSetText(skuEdit, "");
            return;
        }
        // 检测商品是否有重复编码
        if (mSkuInfo.skuCodeItems != null && mSkuInfo.skuCodeItems.size() > 1 && !isChooseSkuCode) {
            //跳转到商品编码选择页面
            Intent mIntent = new Intent();
            mIntent.setClass(ErpInventoryCountBinSkuActivity.this, ErpSkuListActivity.class);
            Bundle mBundle = new Bundle();
            mBundle.putString("skuCodeItems", "1");
            mIntent.putExtras(mBundle);
            JustSP.get().saveTempData(mSkuInfo.skuCodeItems.toJSONString());
            startActivityForResult(mIntent, 105);
            setFocusAndSetText(skuEdit, "");
            return;
        } else {
            isChooseSkuCode = false;
            skuId = mSkuInfo.SkuId;
        }
        skuEdit.setText(skuId);
        if (WmsConfig.getInstance().getConfig().IsSkuSnSimple) {
            skuSnState.put(mSkuInfo.SkuId, 1);
        } else {
            Integer skuSnState = ErpInventoryCountBinSkuActivity.this.skuSnState.get(mSkuInfo.SkuId);
            if (skuSnState != null) {
                if (mSkuInfo.isSkuSn() && skuSnState == 1 || (!mSkuInfo.isSkuSn()) && skuSnState == -1) {
                    DialogJst.showError(mBaseActivity, "唯一码和商品编码不支持混扫！", 1);
                    setFocusAndSetText(skuEdit, "");
                    return;
                }
            } else {
                ErpInventoryCountBinSkuActivity.this.skuSnState.put(mSkuInfo.SkuId, !mSkuInfo.isSkuSn() ? 1 : -1);
            }
        }
        skuEdit.setText(mSkuInfo.SkuId);
        if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && mSkuInfo.SubPackQty > 0) {
            if (!isByEach) {
                subPackQtyText.setVisibility(View.VISIBLE);
                subPackQtyText.setText("X " + mSkuInfo.SubPackQty);
            }
        } else {
            subPackQtyText.setVisibility(View.GONE);
            subPackQtyText.setText("");
        }
        if (mSkuInfo.isSkuSn() && mItemCacheBean.skuSnSet.contains(mSkuInfo.srcScanTxt)) {
            DialogJst.showError(mBaseActivity, "唯一码已扫描", 1);
            setFocusAndSetText(skuEdit, "");
            return;
        }
        if (mSkuInfo.isFromPackSn() && mSkuInfo.getSinglePackItem() != null && mItemCacheBean.packSnSet.contains(mSkuInfo.srcScanTxt)) {
            DialogJst.showError(mBaseActivity, "箱唯一码已扫描", 1);
            setFocusAndSetText(skuEdit, "");
            return;
        }
        BigDecimal skuQty = getSkuBinQty();
        if (CommonUtil.isEmptyList(mItemRespBean.items) && DecimalUtil.greaterThanZero(mItemRespBean.TotalQty)) {
            mTvSkuQty.setText("仓位商品过多，不加载库存数据");
        } else {
            mTvSkuQty.setText(DecimalUtil.getShowBigDecimal(skuQty));
        }
        showCheckedQty(mTvSkuQtyChecked, skuQty, mItemCacheBean.skuScanList.getQty(mSkuInfo.SkuId));
        if (mSkuInfo.isFromPackSn()) {
            skuEdit.setText(mSkuInfo.SkuId);
        }
        if (_WMSSetting.EnableProducedBatch && ((StringUtil.equalsIgnoreCase(mItemRespBean.pack_type, "Pack") && _WMSSetting.WmsSimplifyPack) || _WMSSetting.EnableProducedBatchByBin)) {
            mIsEnableProductionBatch = mSkuInfo.IsEnableProductionBatch;
            mProductionBatchFormat = mSkuInfo.ProductionBatchFormat;
            mLayoutBatchInfo.setVisibility(mIsEnableProductionBatch && !isAllowMultipleBatchByBin() ? View.VISIBLE : View.GONE);
            if (mIsEnableProductionBatch) {
                SkuInfo skuInfo = mItemCacheBean.skuScanList.getSkuInfo(mSkuInfo.SkuId);
                String batchId = null;
                String producedDate = null;
                String expirationDate = null;
                int supplierId = 0;
                boolean hasBatch = false;
                String supplierName = null;
                if (isFromSearchPageAndBatch) {
                    batchId = getIntent().getStringExtra("batch_id");
                    producedDate = getIntent().getStringExtra("produced_date");
                    expirationDate = getIntent().getStringExtra("expiration_date");
                    supplierId = getIntent().getIntExtra("supplier_id", 0);
                    supplierName = null;
                    hasBatch = true;
                }
                if (!hasBatch && skuInfo != null) {
                    batchId = skuInfo.BatchId;
                    producedDate = skuInfo.producedDate;
                    expirationDate = skuInfo.expirationDate;
                    supplierId = skuInfo.SupplierId;
                    supplierName = skuInfo.SupplierName;
                    hasBatch = true;
                }
                if (!hasBatch && mItemRespBean.items != null) {
                    for (InventoryCountItemRespBean.Item item : mItemRespBean.items) {
                        if (StringUtil.equalsIgnoreCase(item.sku_id, mSkuInfo.SkuId)) {
                            batchId = item.pb_id;
                            producedDate = item.pb_date;
                            expirationDate = isInputEndDate ? item.expiration_date : expirationDate;
                            supplierId = item.pb_supplier;
                            supplierName = item.pb_supplier_name;
                            hasBatch = true;
                            break;
                        }
                    }
                }
                if (hasBatch) {
                    mProductViewDst.initWithValue(!isFromSearchPageAndBatch, batchId, producedDate, expirationDate, supplierId, supplierName);
                }
                showBatchInfo();
                if (isFromSearchPageAndBatch && StringUtil.isEmpty(batchId)) {
                    mProductViewDst.checkBatch();
                    return;
                }
            }

        }
        if (CommonUtil.isNotEmptyList(mItemRespBean.items)) {
            for (InventoryCountItemRespBean.Item item : mItemRespBean.items) {
                if (StringUtil.equalsIgnoreCase(item.sku_id, mSkuInfo.SkuId)) {
                    BigDecimal preLockStock = item.pre_reduce_stock;
                    mPreLockQtyTV.setText(DecimalUtil.getShowBigDecimal(preLockStock));
                    if (_WMSSetting.IsOpenWmsPackFreeze) {
                        BigDecimal freezeQty = item.freeze_qty;
                        mTvFreezeQty.setText(DecimalUtil.getShowBigDecimal(freezeQty));
                        mLlFreezeQty.setVisibility(DecimalUtil.greaterThanZero(freezeQty) ? View.VISIBLE : View.GONE);
                    }
                    break;
                }
            }
        }
        showSkuInfo(mSkuInfo);
        if (isAllowMultipleBatchByBinAndEnable() && !isFromSearchPageAndBatch) {
            CommonRequest.getDefaultPackItemsBatchInfo(this, "default", mItemRespBean.pack_id, skuEdit.getText().toString().trim(), false, new CommonRequest.OnDefaultPackItemsBatchListener() {
                @Override
                public void onBatchLoaded(int noDefaultPack, DefaultPackBatchBean batchInfo) {
                    if (noDefaultPack == 0) {
                        mBtnBatchInfo.setVisibility(View.GONE);
                        mProductViewDst.init(true);
                    } else {
                        setFocusAndSetText(skuEdit, "");
                    }
                }
            });
        } else {
            if (!SkuUtil.isEnableProductionBatch(mSkuInfo)) {
                mProductViewDst.init(false);
            }
            goQty();
        }
    }

    private void goQty() {
        BigDecimal packQty = DecimalUtil.toBigDecimal(1);
        if (isByEach || (mSkuInfo.isSkuSn() && !_WMSSetting.IsSkuSnSimple)) {
            if (!mSkuInfo.isSkuSn() && isZhuDefaultNum) {
                packQty = DecimalUtil.toBigDecimal(StringUtil.toInt(mZhuDefaultNum, 1));
            }
            if (mSkuInfo.isFromPackSn() && mSkuInfo.getSinglePackItem() != null) {
                packQty = mSkuInfo.getSinglePackItem().qty;
            } else if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && mSkuInfo.SubPackQty > 0) {
                packQty = DecimalUtil.toBigDecimal(mSkuInfo.SubPackQty);
            }
            mSkuInfo.Qty = packQty;
            appendSku();
        } else {
            goodsCountEdit.setFocusable(true);

            JSONObject easyParse = CommonRequest.skuScanInfoParse(mSkuInfo.ScanSkuId);

            BigDecimal qtyByScanCode = StringUtil.getBigDecimal(easyParse, "Qty");

            if (mSkuInfo.isFromPackSn() && mSkuInfo.getSinglePackItem() != null) {
                packQty = mSkuInfo.getSinglePackItem().qty;
                qtyByScanCode = packQty;
            }
            if (DecimalUtil.greaterThanZero(qtyByScanCode)) {
                goodsCountEdit.setText(DecimalUtil.getShowBigDecimal(qtyByScanCode));
                doCountEnter();
            } else {
                setFocus(JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false) ? mWeightInputView.getEditor() : goodsCountEdit);
            }
        }
    }


    private BigDecimal getSystemPreLockStock(String skuId) {
        if (mItemRespBean == null || CommonUtil.isEmptyList(mItemRespBean.items)) {
            return BigDecimal.ZERO;
        }
        for (InventoryCountItemRespBean.Item item : mItemRespBean.items) {
            if (StringUtil.equalsIgnoreCase(item.sku_id, skuId)) {
                return item.pre_reduce_stock;
            }
        }
        return BigDecimal.ZERO;
    }

    private void hasPreLockTip(final DialogJst.OnActionListener callback) {
        if (!WmsConfig.getInstance().getConfig().IsWavePreReduceStock) {
            callback.onConfirm();
            return;
        }
        boolean isTip = false;
        String binTxt = binEdit.getText().toString().trim();
        StringBuilder contentBuilder = new StringBuilder();
        contentBuilder.append("仓位：").append(binTxt).append("\n");
        if (CommonUtil.isNotEmptyList(mItemCacheBean.skuScanList.getSkuList())) {
            for (SkuInfo inventoryInfo : mItemCacheBean.skuScanList.getSkuList()) {
                BigDecimal myQty = inventoryInfo.Qty;
                BigDecimal systemQty = getSystemPreLockStock(inventoryInfo.SkuId);
                if (DecimalUtil.greaterThanZero(systemQty) && DecimalUtil.smallerThan(myQty, systemQty)) {
                    isTip = true;
                    contentBuilder.append("商品编码：").append(inventoryInfo.SkuId).append("盘点后库存").append(DecimalUtil.getShowBigDecimal(myQty)).append("少于库存预占数量").append(DecimalUtil.getShowBigDecimal(systemQty)).append(";\n");
                }
            }
            contentBuilder.append("确认要盘点吗？");
        }
        if (isTip) {
            DialogJst.sendConfrimMessage(this, contentBuilder.toString(), callback);
        } else {
            DialogJst.sendConfrimMessage(this, "确认盘点？", new DialogJst.OnActionListener() {
                @Override
                public void onConfirm() {
                    callback.onConfirm();
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    private void saveJson() {
        int lockWhSelectItemPosition = mLockWhView.mSpinnerWhName.getSelectedItemPosition();
        if (lockWhSelectItemPosition == 0 && isInputLock) {
            showToast("请选择虚拟仓");
            return;
        }
        if (WmsConfig.getInstance().getConfig().IsSkuSnSimple) {
            mItemCacheBean.mPackSnList.clear();

        }
        JSONObject json = new JSONObject();
        json.put("packId", mItemRespBean != null ? mItemRespBean.pack_id : mItemCacheBean.packId);
        JSONArray skuBatchItems = new JSONArray();
        JSONObject jitm = new JSONObject();
        for (SkuInfo info : mItemCacheBean.skuScanList.getSkuList()) {
            if (isProductBatchOpen()) {
                JSONObject skuBatchItem = new JSONObject();
                skuBatchItem.put("sku_id", info.SkuId);
                skuBatchItem.put("batch_id", info.BatchId);
                skuBatchItem.put("created", info.producedDate);
                if (isInputEndDate) {
                    skuBatchItem.put("expiration_date", info.expirationDate);
                }
                skuBatchItem.put("supplier_id", info.SupplierId);
                skuBatchItem.put("qty", info.Qty);
                skuBatchItems.add(skuBatchItem);
            } else {
                jitm.put(info.SkuId, info.Qty);
            }
        }
        if (isProductBatchOpen()) {
            json.put("skuBatchItems", JSONObject.toJSONString(skuBatchItems));
        } else {
            json.put("items", jitm);
        }

        if (isInputLock && mLockWhView.mLockWhIdList.size() > 0) {
            json.put("lockWhId", mLockWhView.mLockWhIdList.get(lockWhSelectItemPosition));
        }
        json.put("remark", backup_edit.getText().toString().trim());
        json.put("isNewBatch", true);
        json.put("snList", mItemCacheBean.mSnList);
        json.put("packSnList", mItemCacheBean.mPackSnList);
        if (isMarkLabel && !CommonUtil.isEmptyList(mLabelList)) {
            json.put("labels", mLabelList);
        }
        json.put("isIncrementTake", isIncrementTake);
        JustRequestUtil.postWebapi(this, "/webapi/WmsApi/StockTake/StockTakeSkusBin", json, new DataListener<Object>() {
            @Override
            public void onSuccess(int i, BaseResponse<Object> response) {
                if (response.code != 0) {
                    DialogJst.showError(mBaseActivity, response.msg, 3);
                    return;
                }
                boolean isSuccess = Boolean.parseBoolean(response.data.toString());
                playEnd();
                if (isSuccess) {
                    showToast("已更新，盘点数量：[" + DecimalUtil.getShowBigDecimal(mItemCacheBean.skuScanList.getSumQty()) + "]");
                    reset();
                    setResult(RESULT_OK);
                    if (TextUtils.equals(mFrom, "buhuo")) {
                        finish();
                    }
                } else {
                    showToast("操作失败");
                }
            }

            @Override
            public void onFailure(int i, BaseResponse<Object> response) {
                DialogJst.showError(mBaseActivity, response.msg, 3);
            }
        });
    }


    @Override
    public void onClick(final View v) {
        if (v == confirmBtn) {
            if (isEndDate && _WMSSetting.EnableProducedBatch && mSkuInfo != null && mSkuInfo.IsEnableProductionBatch && mSkuInfo.ShelfLife == 0) {
                DialogJst.showError(mBaseActivity, "请先设置保质期", 3);
                return;
            }
            if (mItemCacheBean.validCheck()) {
                hasPreLockTip(new DialogJst.OnActionListener() {
                    @Override
                    public void onConfirm() {
                        saveJson();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            } else {
                showToast("没有盘点数据");
            }
        } else if (v == resetBtn) {
            DialogJst.sendConfrimMessage(mBaseActivity, "是否重置？", new DialogJst.OnActionListener() {
                @Override
                public void onConfirm() {
                    playEnd();
                    reset();
                }

                @Override
                public void onCancel() {

                }
            });
        } else if (v == btn_speech) {
            if (PermissionsUtil.checkAudioPermission(this)) {
                mIatUtil.ofSpeechRecord();
            }
        } else if (v == mBtnBatchInfo) {
            String sku = StringUtil.formatInput(skuEdit.getText().toString());
            Intent intent = new Intent(this, ErpBatchInfoActivity.class);
            intent.putExtra("bin", sku);
            intent.putExtra("sku_id", mSkuInfo.SkuId);
            intent.putExtra("batch_id", mProductViewDst.getBatchId());
            intent.putExtra("created", mProductViewDst.getProducedDate());
            intent.putExtra("expiration_date", mProductViewDst.getExpirationDate());
            if (isEndDate) {
                String endDate = getEndDate(mSkuInfo.SkuId, mProductViewDst.getProducedDate());
                intent.putExtra("end_date", endDate);
            }
            intent.putExtra("supplier_id", mProductViewDst.getSupplierId());
            intent.putExtra("supplier_name", mProductViewDst.getSupplierName());
            intent.putExtra("ShelfLife", mSkuInfo.ShelfLife);
            intent.putExtra("IsEnableProductionBatch", mIsEnableProductionBatch);
            intent.putExtra("ProductionBatchFormat", mProductionBatchFormat);
            intent.putExtra("isCheckEnableEdit", true);
            startActivityForResult(intent, 1001);
        } else if (v == mSkuScanBtn) {
            RouterUtil.gotoZxing(this, 6);
        } else if (v == mRlMarkLabel) {
            ErpInventoryLabelActivity.launchActivity(this, mLabelList);
        } else if (v == mSelectSkuBtn) {
            if (TextUtils.isEmpty(mItemCacheBean.bin)) {
                showToast(isWarehouseCount ? "请选择暂存位" : "请扫描箱或仓位");
                return;
            }
            Intent selectSkuIntent = new Intent(this, ErpSkuInfoActivity.class);
            selectSkuIntent.putExtra("bin", mItemCacheBean.bin);
            startActivityForResult(selectSkuIntent, 108);
        } else if (v == mRlCountBinSkuPosition) {
            RouterUtil.startActivityForResult(this, "/wms/whidchoose", REQUEST_CODE_GET_WAREHOUSE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mProductViewDst.onActivityResult_2(requestCode, resultCode, data)) {
            return;
        }
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_CODE_GET_WAREHOUSE:
                    if (data != null) {
                        WhInfo whInfo = (WhInfo) data.getSerializableExtra("wh_info");
                        if (whInfo != null) {
                            JustSP.get().putString(mWarehouseDataKey, JSONObject.toJSONString(whInfo));
                            initWarehouseCount(false);
                        }
                    }
                    break;
                case 1001:
                    if (data != null) {
                        doProductBatchResult(data);
                        if (isByEach) {
                            doCountEnter();
                        }
                    }
                    break;
                case 100:
                    initSwitchShow();
                    if (isInputLock) {
                        mLockWhView.mSpinnerWhName.performClick();
                    }
                    initWarehouseCount(false);
                    break;
                case 20001:
                    if (data != null) {
                        mLabelList = data.getStringArrayListExtra("extra_data");
                        updateLabelText();
                    }
                    break;
                case 105://选择商品编码返回码
                    if (data != null) {
                        String skuid1 = data.getStringExtra("skuid");
                        if (!StringUtil.isEmpty(skuid1)) {
                            isChooseSkuCode = true;
                            skuEdit.setText(skuid1);
                            doSkuEditEnter();
                        }
                    }
                    break;
                case 108://商品选择获取到商品编码返回码
                    if (data != null) {
                        String skuId = data.getStringExtra("skuId");
                        if (!StringUtil.isEmpty(skuId)) {
                            isChooseSkuCode = true;
                            skuEdit.setText(skuId);
                            doSkuEditEnter();
                        }
                    }
                    break;
                case 6://扫一扫
                    if (data == null) {
                        return;
                    }
                    String resultTxt = data.getStringExtra("text");
                    skuEdit.setText(resultTxt);
                    skuEdit.onEditorAction(KeyEvent.KEYCODE_ENTER);
                    break;
                default:
                    break;
            }
        }
    }

    private void doProductBatchResult(Intent data) {
        String batchId = data.getStringExtra("batch_id");
        String producedDate = data.getStringExtra("created");
        if (StringUtil.isEmpty(producedDate)) {
            producedDate = data.getStringExtra("produced_date");
        }
        String expirationDate = "";
        if (!StringUtil.isEmpty(data.getStringExtra("expiration_date"))) {
            expirationDate = data.getStringExtra("expiration_date");
        }


        int supplierId = data.getIntExtra("supplier_id", 0);
        String supplierName = data.getStringExtra("supplier_name");
        mProductViewDst.initWithValue(true, batchId, producedDate, expirationDate, supplierId, supplierName);

        showBatchInfo();
        String skuId = data.getStringExtra("sku_id");
        if (isUpdate && isProductBatchOpen()) {
            SkuInfo skuInfo = mItemCacheBean.skuScanList.getSkuInfo(skuId);
            if (skuInfo != null) {
                skuInfo.BatchId = batchId;
                skuInfo.producedDate = producedDate;
                if (isInputEndDate) {
                    skuInfo.expirationDate = expirationDate;
                }
                skuInfo.SupplierId = supplierId;
                skuInfo.SupplierName = supplierName;
            }
        }

    }

    private void showBatchInfo() {
        if (mProductViewDst.getVisibility() == View.GONE) {
            mTvBatchInfo.setText(null);
            return;
        }
        if (StringUtil.isEmpty(mProductViewDst.getBatchId())) {
            mTvBatchInfo.setText(null);
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(mProductViewDst.getBatchId());
        sb.append(" /").append(mProductViewDst.getProducedDate());
        if (isEndDate) {
            sb.append("(").append(mProductViewDst.getExpirationDate()).append(")");
        }
        if (!isEndDate && isInputEndDate) {
            sb.append(" /").append(mProductViewDst.getExpirationDate());
        }
        if (WmsConfig.getInstance().getConfig().ProducedBatchWarehouseRules == 2 && StringUtil.isNotEmpty(mProductViewDst.getSupplierName())) {
            sb.append(" /").append(mProductViewDst.getSupplierName());
        }

        mTvBatchInfo.setText(sb.toString());
    }

    private void appendSku() {
        if (isProductBatchOpen()) {
            if (mIsEnableProductionBatch && StringUtil.isEmpty(mProductViewDst.getBatchId())) {
                if ((StringUtil.equalsIgnoreCase(mItemRespBean.pack_type, "Pack") && _WMSSetting.WmsSimplifyPack) || _WMSSetting.EnableProducedBatchByBin) {
                    showToast("当前商品必须填入生产批次信息");
                    return;
                }
            }
            mSkuInfo.BatchId = mProductViewDst.getBatchId();
            mSkuInfo.producedDate = mProductViewDst.getProducedDate();
            if (isInputEndDate) {
                mSkuInfo.expirationDate = mProductViewDst.getExpirationDate();
            }
            mSkuInfo.SupplierId = mProductViewDst.getSupplierId();
            mSkuInfo.SupplierName = mProductViewDst.getSupplierName();
        }

        if (mSkuInfo.isSkuSn()) {
            mItemCacheBean.skuSnSet.add(mSkuInfo.srcScanTxt);
            if (!WmsConfig.getInstance().getConfig().IsSkuSnSimple) {
                SkuSnEntity skuSnEntity = null;
                for (SkuSnEntity snEntity : mItemCacheBean.mSnList) {
                    if (StringUtil.equalsIgnoreCase(snEntity.sku_id, mSkuInfo.SkuId)) {
                        skuSnEntity = snEntity;
                        break;
                    }
                }
                if (skuSnEntity == null) {
                    skuSnEntity = new SkuSnEntity();
                    skuSnEntity.sku_id = mSkuInfo.SkuId;
                    mItemCacheBean.mSnList.add(skuSnEntity);
                }
                skuSnEntity.sns.add(mSkuInfo.srcScanTxt);
            }
        }
        if (SkuUtil.isFromPackSn(mSkuInfo)) {
            mItemCacheBean.packSnSet.add(mSkuInfo.srcScanTxt);
            SkuSnEntity skuSnEntity = null;
            for (SkuSnEntity snEntity : mItemCacheBean.mPackSnList) {
                if (StringUtil.equalsIgnoreCase(snEntity.sku_id, mSkuInfo.SkuId)) {
                    skuSnEntity = snEntity;
                    break;
                }
            }
            if (skuSnEntity == null) {
                skuSnEntity = new SkuSnEntity();
                skuSnEntity.sku_id = mSkuInfo.SkuId;
                mItemCacheBean.mPackSnList.add(skuSnEntity);
            }
            skuSnEntity.sns.add(mSkuInfo.srcScanTxt);
            mItemCacheBean.packSnSet.add(mSkuInfo.srcScanTxt);
        }
        mSkuInfo.InQty = getSkuBinQty();
        SkuInfo info = mItemCacheBean.skuScanList.appendSkuInfo(mSkuInfo);
        showCheckedQty(mTvSkuQtyChecked, mSkuInfo.InQty, DecimalUtil.toBigDecimal(info == null ? 0 : info.Qty));
        mAdapter.refreshData(mItemCacheBean.skuScanList.getSkuList());
        goodsCountEdit.setText("");
        goodsCountEdit.setHint("");
        isUpdate = true;
        mProductViewDst.init(false);
        subPackQtyText.setVisibility(View.GONE);
        subPackQtyText.setText("");
        skuEdit.setText("");
        setFocus(skuEdit);
        playEnd();
    }

    private void updateSkuListAndSource(SkuInfo bean) {
        mItemCacheBean.skuScanList.updateSkuInfo(bean, false);
        mAdapter.refreshData(mItemCacheBean.skuScanList.getSkuList());
        if (mSkuInfo != null && StringUtil.equalsIgnoreCase(mSkuInfo.SkuId, bean.SkuId)) {
            showCheckedQty(mTvSkuQtyChecked, bean.InQty, DecimalUtil.toBigDecimal(bean == null ? 0 : bean.Qty));
        }
    }

    private void removeSkuListAndSource(SkuInfo bean) {
        mItemCacheBean.skuScanList.removeSkuInfo(bean);
        mItemCacheBean.removeSnInfo(bean);
        mAdapter.refreshData(mItemCacheBean.skuScanList.getSkuList());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mIatUtil.ofDestroy();
    }

    @Override
    public String getEachTag() {
        return "INVENTORY_EACH";
    }


    /**
     * 是否启用多生产批次
     */
    private boolean isAllowMultipleBatchByBinAndEnable() {
        return isAllowMultipleBatchByBin() && mSkuInfo != null && mSkuInfo.IsEnableProductionBatch
                && ((StringUtil.equalsIgnoreCase(mItemRespBean.pack_type, "Pack") && _WMSSetting.WmsSimplifyPack)
                || _WMSSetting.EnableProducedBatchByBin);
    }

    /**
     * 更新标签文本
     */
    private void updateLabelText() {
        StringBuilder sb = new StringBuilder();
        sb.append("当前：");
        if (isMarkLabel) {
            for (int i = 0; mLabelList != null && i < mLabelList.size(); i++) {
                sb.append(mLabelList.get(i));
                if (i != mLabelList.size() - 1) {
                    sb.append("，");
                }
            }
        }
        mTvMarkLabel.setText(sb);
    }


    private void showCheckedQty(TextView view, BigDecimal systemQty, BigDecimal checkedQty) {
        if (DecimalUtil.greaterThan(checkedQty, systemQty)) {
            view.setTextColor(getResources().getColor(R.color.color_rate_100));
        } else if (DecimalUtil.smallerThan(checkedQty, systemQty)) {
            view.setTextColor(Color.RED);
        } else {
            view.setTextColor(getResources().getColor(R.color.black_text));
        }
        view.setText(DecimalUtil.getShowBigDecimal(checkedQty));
    }

    /**
     * 生产批次是否开启
     */
    private boolean isProductBatchOpen() {
        return _WMSSetting.EnableProducedBatch && (_WMSSetting.EnableProducedBatchByBin || _WMSSetting.WmsSimplifyPack);
    }

    /**
     * 获取当前商品在当前仓位中的数量
     */
    private BigDecimal getSkuBinQty() {
        if (mItemRespBean != null && mItemRespBean.items != null && mSkuInfo != null) {
            for (InventoryCountItemRespBean.Item item : mItemRespBean.items) {
                if (StringUtil.equalsIgnoreCase(item.sku_id, mSkuInfo.SkuId)) {
                    if (isAllowMultipleBatchByBin()) {
                        if (StringUtil.equalsIgnoreCase(item.pb_id, mProductViewDst.getBatchId())
                            && StringUtil.equalsIgnoreCase(item.pb_date, mProductViewDst.getProducedDate())) {
                            return item.qty;
                        }
                    } else {
                        return item.qty;
                    }
                }
            }
        }
        return BigDecimal.ZERO;
    }
}
