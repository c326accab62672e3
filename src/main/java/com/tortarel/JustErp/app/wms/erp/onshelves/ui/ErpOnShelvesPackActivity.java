/*
 * Drives a put-away screen where the operator scans a pack code, then an item or unique serial
 * code, then a quantity and a destination bin, and each entry is posted to the server. Scanning
 * the pack checks it with CheckPack and loads the bin table for its contents. Scanning an item
 * fetches item details, then the item's bin list, then branches on production-batch settings
 * before quantity and bin entry. save() posts each put-away; on success it refreshes local bin
 * quantities and totals and moves focus on, while replies carrying Code or Date first ask for
 * batch data. Fields such as mPackId, mSkuId, mBinName, mSkuSN, step and the lock flag carry state
 * between the asynchronous callbacks, and reSetPage() clears them.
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
import com.tortarel.JustErp.app.wms.customview.ProductViewV2;
import com.tortarel.JustErp.app.wms.customview.WeightInputView;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpBatchIdListActivity;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuInfoActivity;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuListActivity;
import com.tortarel.JustErp.app.wms.erp.onshelves.model.SkuBinInfoWhIdBean;
import com.tortarel.JustErp.app.wms.erp.onshelves.model.request.LoadSkuBinBean;
import com.tortarel.JustErp.app.wms.erp.photosearch.helper.PhotoSearchHelper;
import com.tortarel.JustErp.app.wms.erp.scattered2bin.BinInfoDialog;
import com.tortarel.JustErp.app.wms.erp.scattered2bin.model.SkuBinInfoEntity;
import com.tortarel.JustErp.app.wms.model.BatchIdListModel;
import com.tortarel.JustErp.app.wms.model.PackInfoBean;
import com.tortarel.JustErp.app.wms.model.ProductViewDataBean;
import com.tortarel.JustErp.app.wms.model.ScanModel;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.model.erp.DefaultPackBatchBean;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.SpConstant;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.SkuUtil;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.logic.util.WaveSound;
import com.tortarel.JustErp.lib.logic.util.skuloader.Scan;
import com.tortarel.JustErp.lib.small.PermissionsUtil;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.style.bintable.BinItem;
import com.tortarel.JustErp.lib.style.bintable.BinTableView;
import com.tortarel.JustErp.lib.utils.speechiat.IatUtil;
import com.tortarel.common_http.listener.DataListener;
import com.tortarel.common_http.model.base.BaseResponse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.jaltador.small.Small;

/**
 * 按箱上架页面
 */
public class ErpOnShelvesPackActivity extends ErpBaseActivity implements View.OnClickListener {

    private static final String TAG = "ErpOnShelvesPackActivity";


    /**
     * Partner id taken from the launching intent; "-1" means none, and each request adds
     * PartnerBId only when the value differs from "-1".
     */
    protected String mCoId = "-1";

    /**
     * 重置按钮
     */
    private View resetBtn;
    /**
     * 锁定仓位开关
     */
    private ImageView lockTxt;
    /**
     * 箱号布局 / 数量布局
     */
    private View packLayout, qtyLayout;
    /**
     * 仓位
     */
    private String mBinName = "";
    /**
     * 箱码
     */
    private String mPackId = "";
    /**
     * 标题
     */
    private TextView titleTxt;
    /**
     * 已扫描的唯一码列表（判断唯一码是否重复扫描）
     */
    private Set<Object> mSkuSNList = new HashSet<>();

    /**
     * 商品仓位列表
     */
    private List<SkuBinInfoWhIdBean.SkuBinItem> mBinList = new ArrayList<>();
    /**
     * 生产批次信息视图
     */
    private ProductViewV2 mProductView, mProductViewDst;
    /**
     * 箱号、数量、商品编码、备注输入框
     */
    private EditText packEdit, qtyEdit, skuEdit, backup_edit;
    /**
     * 仓位提示 / 仓位数量
     */
    private TextView goodsNoTxt, moveInTxt;
    /**
     * 箱码数量
     */
    private TextView packQtyTxt;
    /**
     * 扫码上架中的仓位输入框
     */
    private EditText binEdit;
    /**
     * 绑定仓位
     */
    private String defaultBin;
    /**
     * 商品编码
     */
    private String mSkuId = "";
    /**
     * 商品SN码
     */
    private String mSkuSN = "";
    /**
     * 上次操作商品信息
     */
    private String lastSkuid = "", lastBin = "";
    /**
     * Sent as the step field of save(). It becomes 1 once the server asked for batch data and the
     * batch panel was opened or confirmed, and drops back to 0 on every successful reply and in
     * reSetPage().
     */
    private int step = 0;
    /**
     * Sent in the header map of every save(). It is replaced only after a successful put-away, so
     * a request retried after a failure carries the same value again.
     */
    private String uuid = UUID.randomUUID().toString();
    /**
     * Filled from other_bin of the item bin query; getBinItem() tags a row "[补]" when this string
     * contains the row's bin name as a substring.
     */
    private String mOtherBin = "";//其它仓位
    /**
     * 上架总数
     */
    private BigDecimal skuSum = BigDecimal.ZERO;
    /**
     * 箱码包含总数
     */
    private BigDecimal mFromPackQty = BigDecimal.ZERO;
    /**
     * 所选批次在箱内的数量
     */
    private BigDecimal mBatchPackQty = BigDecimal.ZERO;

    /**
     * Shows batch id, produced date, optional expiry and supplier of the last successful put-away
     * whose batch panel held a batch id; hidden otherwise and on every reset.
     */
    private TextView tv_batch_info;

    /**
     * 商品上架总数标题
     */
    private TextView mTvOnShelvesSum;
    /**
     * 商品销售状态
     */
    private TextView mTvHotSale;
    /**
     * 推荐仓位
     */
    private String mRecommendBinInfo = "";
    /**
     * 是否为整箱上架
     */
    private boolean isPackToBin = false;

    /**
     * Set from mSkuInfo.isSkuSn() on each item scan and cleared by initPage(); while true the
     * quantity is forced to 1 and the scanned code is recorded in mSkuSNList for the duplicate
     * check.
     */
    private boolean isBySkuSN = false;

    /**
     * Persisted under the "ErpOnShelvesLockBin" preference as "true"/"false". While set,
     * checkLastSku() lets a new item reuse the previous bin, and scanning the pack code again with
     * a bin known saves at once.
     */
    private boolean isLockBin = false;//是否锁定仓位

    /**
     * Copied from the item only when _WMSSetting.EnableProducedBatch is on; otherwise it keeps its
     * earlier value. Together with isAllowMultipleBatchByBin() it decides whether mBatchPackQty
     * caps the quantity and whether step 1 is sent.
     */
    private boolean mIsEnableProductionBatch = false;//商品是否开启生产批次

    /**
     * Set when an item comes back from the code picker (request 105 or 33) so analysisSkuInfo()
     * does not reopen the picker for the same item; cleared right after that check.
     */
    private boolean isChooseSkuCode = false;//是否选择了SKU编码

    /**
     * Set from the ENDDATE_PRODUCTDATE preference. It drops the produced date from the batch
     * confirmation text and makes analysisSkuInfo() refuse batch items whose ShelfLife is 0.
     */
    private boolean isEndDate = false;//是否有效期至，前提是启用生产批次管理

    /**
     * Each item lookup copies the current scan text into the "last" view before writing the new
     * code, so two scans of history are shown; a full reset writes "------" into both.
     */
    private TextView mLastScanTextTV, mScanTextTV;

    /**
     * Copied from mSkuInfo.isSn in analysisSkuInfo(). Like isBySkuSN it forces quantity 1 and
     * records the code, and in doBinDone() it sends focus back to the item field instead of
     * resetting the page.
     */
    private boolean isSkuInputSn = false;//是否为SN管理的商品

    /**
     * 是否从批次列表选择了批次
     */
    private boolean isChooseBatch = false;

    /**
     * Returns mProductView while it is visible and otherwise mProductViewDst, even when that panel
     * is hidden too, so save() reads batch id, dates and supplier from mProductViewDst in that
     * case.
     */
    private ProductViewV2 currentProductView() {
        return mProductView.getVisibility() == View.VISIBLE ? mProductView : mProductViewDst;
    }

    /**
     * Opens the by-pack settings screen; when it returns RESULT_OK only the remark visibility is
     * refreshed.
     */
    private ImageView mIvSetting;
    private RelativeLayout mLayoutBin;
    /**
     * Double-tapping a row copies that bin into binEdit, but only while binEdit has focus.
     */
    private BinTableView mBinTableView;
    private TextView mTvOther1;

    //库存为0的仓位按钮
    private View mZeroBinBtn;
    /**
     * Blocks a second save() while a request is pending. It is cleared in both callbacks of that
     * request and in reSetPage(); a save() called meanwhile returns silently after its validation.
     */
    private boolean isLoading = false;
    /**
     * The tag holds the item's SubPackQty as an Integer, 0 meaning none. With ProducedBatchSkuPack
     * on, non-empty text and a positive tag, save() multiplies the quantity, e.g. qty 3 with tag
     * 12 posts 36.
     */
    private TextView multipleText;
    /**
     * Shows the pack total from CheckPack, only when the on_shelves_show_box_num preference is on.
     */
    private TextView mTvPackNum;
    /**
     * Weight entry turned into a quantity by dividing by the item's unit weight; visible only when
     * the weight-to-quantity preference is on and each-scan mode is off.
     */
    private WeightInputView mWeightInputView;

    private RelativeLayout mRlRemark;
    /**
     * Speech recognition whose text replaces the remark field.
     */
    private IatUtil mIatUtil;
    private ImageView btn_speech;
    /**
     * Opens an item picker; visibility follows IsPDANotAllowSelectSku, and the chosen code comes
     * back through onActivityResult() under request 105.
     */
    private View selectSkuBtn;

    /**
     * Warehouse ids sent as ToBinWhIds by both bin queries; rebuilt by initToBinWhIds() and read
     * from preferences only there.
     */
    private List<Integer> mToBinWhIds = new ArrayList<>();




    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initComponse() must run before initData() and initPage(), because those two read views
        // it looks up, such as lockTxt, qtyLayout, selectSkuBtn, mLayoutBin and mZeroBinBtn.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_on_shelves_pack);

        setUpIat();
        initComponse();
        // 初始化数据
        initData();
        initPage();
    }

    /**
     * Runs at creation and at the end of every reSetPage(). It clears isBySkuSN, puts focus back
     * in the pack field and syncs the each-scan icon, quantity row and zero-stock button with the
     * current settings.
     */
    private void initPage() {
        // 备注显示
        showRemarkIfNeed();
        // 设置标题
        titleTxt.setText("按箱上架");
        UMengEvent.onShelvesClick("按箱上架");
        // 设置扫码上架布局可见
        packLayout.setVisibility(View.VISIBLE);
        // Every reset starts the cycle again at pack entry.
        setFocus(packEdit);
        // 是否根据SkuSN扫码
        this.isBySkuSN = false;
        // 逐件扫描图标
        if (isByEach) {
            zhuTxt.setImageResource(R.drawable.icon_scan_zhu);
        } else {
            zhuTxt.setImageResource(R.drawable.icon_scan_zhu_off);
        }
        // In each-scan mode the quantity is fixed at 1, so the quantity row is hidden.
        qtyLayout.setVisibility(isByEach ? View.GONE : View.VISIBLE);

        // The zero-stock bin button needs both the server PackActivated setting and the local
        // on_shelves_show_zero_bin preference.
        if (_WMSSetting.PackActivated && JustSP.get().getBoolean("on_shelves_show_zero_bin", false)) {
            mZeroBinBtn.setVisibility(View.VISIBLE);
        } else {
            mZeroBinBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Recognised speech overwrites the remark text rather than appending to it; recognition errors
     * are ignored.
     */
    private void setUpIat() {

        mIatUtil = new IatUtil(this, new IatUtil.OnIatResult() {
            @Override
            public void onResult(String str) {
                backup_edit.setText(str);
                if (titleTxt != null) {
                    UMengEvent.xunfeiOcr(titleTxt.getText().toString());
                }
            }

            @Override
            public void onError(String str) {

            }
        });

    }

    private void initData() {

        // The partner id is read from the extras only when the intent lacks this extra key;
        // otherwise mCoId stays "-1".
        if (!getIntent().hasExtra("NTeRQWvye18AkPd6G")) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                if (bundle.containsKey("co_id")) {
                    mCoId = bundle.getString("co_id", "-1");
                }
            }
        }
        //启用生产批次保质期与生产日期共用
        if (mSp.getBoolean("ENDDATE_PRODUCTDATE", false)) {
            isEndDate = true;
        }

        //锁定仓位
        if (_WMSSetting.BinMultipleSku) {
            // The lock toggle is offered only when bins may hold several items and the lock
            // display preference is on. Otherwise the lock is forced off through
            // setLockBinTxt(false), which also persists that state and clears the remembered bin.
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
        //上架数量，用户可自选还是逐一上架
        if (isByEach) {
            zhuTxt.setImageResource(R.drawable.icon_scan_zhu);
        } else {
            zhuTxt.setImageResource(R.drawable.icon_scan_zhu_off);
        }
        qtyLayout.setVisibility(isByEach ? View.GONE : View.VISIBLE);

        // Hides the item picker button when the server forbids choosing items on the handheld.
        selectSkuBtn.setVisibility(_WMSSetting.IsPDANotAllowSelectSku ? View.GONE : View.VISIBLE);

        // The bin table area exists only when PackActivated is on; doQtyDone() skips the bin step
        // in the same case.
        mLayoutBin.setVisibility(_WMSSetting.PackActivated ? View.VISIBLE : View.GONE);

        initToBinWhIds();
    }

    /**
     * 上架目标仓库（主仓 / 其它仓）
     */
    private void initToBinWhIds() {
        // Example: main-stat on and other id 5 gives [1, 5]; main-stat off with the default -99
        // gives an empty list, since only ids above 0 are added.
        boolean mainStat;
        int otherWhId;
        mainStat = JustSP.get().getBoolean("key_on_shelves_main_stat", true);
        otherWhId = JustSP.get().getInt("key_on_shelves_other_whid", -99);
        // Cleared first so repeated calls do not duplicate ids.
        mToBinWhIds.clear();
        if (mainStat) mToBinWhIds.add(1);
        if (otherWhId > 0) mToBinWhIds.add(otherWhId);
    }

    /**
     * Handles reset, settings, speech and zero-stock clicks; the other controls get their own
     * listeners in initComponse().
     */
    @Override
    public void onClick(View v) {
       if (v == resetBtn) {
            DialogJst.sendConfrimMessage(mBaseActivity, "是否重置？", new DialogJst.OnActionListener() {
                @Override
                public void onConfirm() {
                    // resetLockBin() clears the remembered bin even in lock mode, then
                    // reSetPage(true, true) also clears the running total, remark and scan
                    // history.
                    resetLockBin();
                    reSetPage(true, true);
                }

                @Override
                public void onCancel() {
                }
            });
        } else if (v == mIvSetting) {
            RouterUtil.startActivityForResult(this, "/wms/onShelves/settingbypack", REQUEST_CODE_SETTING_BY_PACK);
        } else if (v == btn_speech) {
            // Recording starts only when the audio permission check returns true.
            boolean isOk = PermissionsUtil.checkAudioPermission(this);
            if (isOk) {
                mIatUtil.ofSpeechRecord();
            }
        } else if (v == mZeroBinBtn) {
            loadZeroBin();
        }
    }

    /**
     * 初始化控件
     */
    private void initComponse() {


        multipleText = findViewById(R.id.tv_multiple);
        // save() unboxes this tag with an (Integer) cast, so it has to start as 0 rather than
        // null.
        multipleText.setTag(0);
        mLastScanTextTV = findViewById(R.id.last_scan_result_text);
        mScanTextTV = findViewById(R.id.scan_result_text);
        mTvOnShelvesSum = findViewById(R.id.tv_on_shelves_sum);
        mTvHotSale = findViewById(R.id.tv_hot_sale);
        packLayout = findViewById(R.id.on_shelves_layout);
        qtyLayout = findViewById(R.id.on_shelves_num_layout);
        titleTxt = findViewById(R.id.top_title);
        goodsNoTxt = findViewById(R.id.on_shelves_no_text);
        moveInTxt = findViewById(R.id.on_shelves_out_stock_text);


        mBinTableView = (BinTableView) findViewById(R.id.bin_table_view);
        // Lets the operator pick a bin from the table instead of scanning it.
        mBinTableView.setOnDoubleClickListener(new BinTableView.OnDoubleClickListener() {
            @Override
            public void onDoubleClick(String item) {
                if (binEdit.isFocused()) {
                    binEdit.setText(item);
                    binEdit.setSelection(item.length());
                }
            }
        });

        packQtyTxt = findViewById(R.id.on_shelves_pack_qty_text);
        resetBtn = findViewById(R.id.on_shelves_rest);
        lockTxt = findViewById(R.id.lock_txt);
        packEdit = findViewById(R.id.on_shelves_box_no_edit);
        skuEdit = findViewById(R.id.on_shelves_no_edit);
        qtyEdit = findViewById(R.id.on_shelves_num_edit);
        binEdit = findViewById(R.id.on_shelves_in_edit);
        backup_edit = findViewById(R.id.backup_edit);
        btn_speech = findViewById(R.id.btn_speech);

        mProductView = findViewById(R.id.product_view);
        mProductViewDst = findViewById(R.id.product_view_dst);
        tv_batch_info = findViewById(R.id.tv_batch_info);

        mLayoutBin = findViewById(R.id.layout_bin);


        mWeightInputView = findViewById(R.id.weight_input_view);


        addEditChangTextListener(packEdit);
        addEditChangTextListener(skuEdit);

        addEditChangTextListener(binEdit);
        addEditChangTextListener(mWeightInputView.getEditor());

        addEditChangNumTextListener(qtyEdit);

        mRlRemark = findViewById(R.id.rl_remark);

        mTvOther1 = findViewById(R.id.tv_other_1);

        mZeroBinBtn = findViewById(R.id.zero_bin_btn);
        mZeroBinBtn.setOnClickListener(this);
        btn_speech.setOnClickListener(this);
        mTvPackNum = findViewById(R.id.tv_pack_num);

        mIvSetting = findViewById(R.id.top_right_setting);

        // Panel opened by save() when the server asks for batch data at the bin. Once its batch
        // data is loaded it calls toBin(), which saves again with the bin typed in binEdit.
        mProductView.setListener(new ProductViewV2.OnProductViewListener() {
            @Override
            public void onBatchDateLoaded() {
                toBin();
            }

            @Override
            public void onGoToBatchList() {
                Intent intent = new Intent();
                intent.putExtra("skuId", mSkuId);
                intent.putExtra("coId", mCoId);
                intent.putExtra("skuInfo", mSkuInfo);
                intent.setClass(ErpOnShelvesPackActivity.this, ErpBatchIdListActivity.class);
                startActivityForResult(intent, ProductViewV2.CODE_REQUEST_BATCH_LIST);
            }

            @Override
            public void onBatchListLoaded(Intent data) {
                isChooseBatch = true;
                Bundle bundle = data.getExtras();
                mBatchPackQty = DecimalUtil.toBigDecimal(bundle.getString("qty"));
                packQtyTxt.setText("(" + bundle.getString("qty") + ")");
            }

            @Override
            public ProductViewDataBean getDataBean() {

                // Batch id and date entry are disabled unless isProducedBatchByDefaultPack() is
                // true.
                return ProductViewDataBean.build(mSkuInfo).supportBatchIdUnable(!isProducedBatchByDefaultPack())
                        .supportDateUnable(!isProducedBatchByDefaultPack())
                        .supplierSearchCoId(mCoId);
            }
        });

        // Panel used right after an item scan. Once batch data is loaded it either waits for a
        // quantity (normal mode) or sets quantity 1 and checks it (serial or each-scan mode).
        mProductViewDst.setListener(new ProductViewV2.OnProductViewListener() {
            @Override
            public void onBatchDateLoaded() {
                if (!isBySkuSN && !isByEach) {
                    doSkuIdDone();
                } else {
                    qtyEdit.setText(String.valueOf(1));
                    checkQty(BigDecimal.ONE);
                }
            }

            @Override
            public void onGoToBatchList() {
                Intent intent = new Intent();
                intent.putExtra("skuInfo", mSkuInfo);
                intent.putExtra("coId", mCoId);
                // isGJ is true only when neither default-pack batches nor several batches per bin
                // apply.
                intent.putExtra("isGJ", !isProducedBatchByDefaultPack() && !isAllowMultipleBatchByBin());
                intent.putExtra("skuId", skuEdit.getText().toString());
                intent.putExtra("binType", "1");
                // wareHouseType is added, as an empty value, only for default-pack batches on a
                // batch-enabled item.
                if (isProducedBatchByDefaultPack() && mIsEnableProductionBatch) {
                    intent.putExtra("wareHouseType", "");
                }
                // The list is narrowed to the scanned pack through fromPackId.
                intent.putExtra("fromPackId", packEdit.getText().toString().trim());

                intent.setClass(ErpOnShelvesPackActivity.this, ErpBatchIdListActivity.class);
                startActivityForResult(intent, ProductViewV2.CODE_REQUEST_BATCH_LIST);
            }

            @Override
            public void onBatchListLoaded(Intent data) {
                isChooseBatch = true;
                Bundle bundle = data.getExtras();
                mBatchPackQty = DecimalUtil.toBigDecimal(bundle.getString("qty"));
                packQtyTxt.setText("(" + bundle.getString("qty") + ")");
            }

            @Override
            public ProductViewDataBean getDataBean() {
                return ProductViewDataBean.build(mSkuInfo).supportBatchIdUnable(!isProducedBatchByDefaultPack())
                        .supportDateUnable(!isProducedBatchByDefaultPack())
                        .supplierSearchCoId(mCoId)
                        .needRequestDefaultBatch(isProBatchOrPackBatch(), mPackId, "");
            }

            @Override
            public void onDefaultPackItemsBatchInfoLoaded(BatchIdListModel defaultPackItemsBatchInfo) {
                super.onDefaultPackItemsBatchInfoLoaded(defaultPackItemsBatchInfo);
                // The default batch's quantity becomes the cap that checkQty() applies in
                // multi-batch mode.
                mBatchPackQty = defaultPackItemsBatchInfo.qty;
            }
        });

        resetBtn.setOnClickListener(this);


        mIvSetting.setVisibility(View.VISIBLE);
        mIvSetting.setOnClickListener(this);

        // The weight input is shown only with the weight-to-quantity preference on and each-scan
        // mode off.
        mWeightInputView.setVisibility(!JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false) || isByEach ? View.GONE : View.VISIBLE);

        zhuTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // switchByeach() returns the new mode; in each-scan mode the quantity row and
                // weight input are hidden. Either way the bin lock and page are reset, keeping the
                // running total.
                if (switchByeach()) {
                    qtyLayout.setVisibility(View.GONE);
                    if (JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false)) {
                        mWeightInputView.setVisibility(View.GONE);
                    }
                } else {
                    qtyLayout.setVisibility(View.VISIBLE);
                    if (JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false)) {
                        mWeightInputView.setVisibility(View.VISIBLE);
                    }
                }
                resetLockBin();
                reSetPage(false, true);
            }
        });

        // Toggling the lock persists the new state, forgets the last bin and resets the page, so a
        // bin has to be scanned again under the new mode.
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




        // Example: weight 2.5 with unit weight 0.5 puts 5 in the quantity field and hint. A weight
        // below the unit weight, or an item without a positive unit weight, clears the field and
        // shows a toast.
        setNumEditView(mWeightInputView.getEditor(), new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message arg0) {
                try {
                    if (StringUtil.isEmpty(mWeightInputView.getEditor().getText().toString())) {
                        // An empty weight hands over to manual quantity entry.
                        setFocus(qtyEdit);
                    } else {
                        Float weight = StringUtil.toFloat(mWeightInputView.getEditor().getText().toString().trim());
                        if (mSkuInfo != null && mSkuInfo.Weight > 0 && weight >= mSkuInfo.Weight) {
                            qtyEdit.setText("" + StringUtil.FloatSaveOne(weight / mSkuInfo.Weight));
                            qtyEdit.setHint("" + StringUtil.FloatSaveOne(weight / mSkuInfo.Weight));
                            setFocus(qtyEdit);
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

        // Quantities of 0 or less are cleared. At or above the stored limit a confirmation
        // appears: confirm runs checkQty(), cancel clears the field. The limit is compared with
        // the integer parse of the text.
        setNumEditView(qtyEdit, new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message arg0) {
                String qty_str = qtyEdit.getText().toString().trim();
                final BigDecimal qty = DecimalUtil.toBigDecimal(qty_str);


                if (DecimalUtil.smallerAndEqualZero(qty)) {
                    showToast("请输入正确的数量！");

                    qtyEdit.setText("");
                } else {
                    if (DecimalUtil.greaterOrEqualThan(StringUtil.toInt(qty_str), mSp.getSkuQtyLimit())) {
                        DialogJst.sendConfrimMessage(mBaseActivity, "数量超过预设值，是否确认输入准确？",
                                new Handler(new Handler.Callback() {
                                    @Override
                                    public boolean handleMessage(Message arg0) {
                                        checkQty(qty);
                                        return true;
                                    }
                                }), new Handler(new Handler.Callback() {
                                    @Override
                                    public boolean handleMessage(Message arg0) {
                                        qtyEdit.setText("");
                                        return true;
                                    }
                                }));
                    } else {
                        checkQty(qty);
                    }
                }
                return true;
            }
        }));

        // Pack scan: only the enter key is handled and other key events are consumed. The code is
        // normalised by getPackId(), then checked with CheckPack before the bin table for the pack
        // loads.
        packEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int keycode,
                                          KeyEvent event) {
                if (!isKeyEnter(keycode, event)) {
                    return true;
                }

                String packStr = packEdit.getText().toString();
                String urlArg = "";

                if (!TextUtils.equals(mCoId, "-1")) {
                    urlArg = "&PartnerBId=" + mCoId;
                }

                if (StringUtil.isEmpty(packStr)) {
                    showToast("请扫描箱号");
                    setFocus(packEdit);
                    return false;
                }

                // Accepts either a JSON label with pack_id or plain text.
                String packId = getPackId(packStr);


                if (StringUtil.isEmpty(packId)) {
                    setFocus(packEdit);
                    showToast("扫描箱号错误");
                    return false;
                }
                // Focus leaves the pack field while the check is pending.
                setFocus(packEdit, false);

                // mPackId is assigned before the server answers; getSkuBinInfoJson(), save() and
                // the skuEdit listener read it from here on.
                mPackId = packId;
                List<Object> list = new ArrayList<>();
                list.add(mPackId);

                JustRequestUtil.post(ErpOnShelvesPackActivity.this, "/app/wms/Pack/ItemCount.aspx#isAllowReturnValue=true", "CheckPack", list, new RequestCallBack<PackInfoBean>() {

                    @Override
                    public void onSuccess(final PackInfoBean result, String msg) {
                        if (result == null) {
                            DialogJst.showError(ErpOnShelvesPackActivity.this, "返回信息解析失败，请重新扫描商品。", 4);
                            setFocusAndSetTextNoDelay(packEdit, "");
                            return;
                        }
                        // With the wave upgrade on, a pack sitting in the replenishment staging
                        // bin is refused and the field is cleared.
                        if (WmsConfig.getInstance().getConfig().IsEnableWmsAddwaveUpgrade &&
                                StringUtil.equalsIgnoreCase(result.wh_type, "bin.1.add")) {
                            DialogJst.showError(mBaseActivity, "禁止操作，当前箱号在补货暂存位，请使用补货上架操作对应箱号。", 3);
                            setFocusAndSetTextNoDelay(packEdit, "");
                            return;
                        }

                        // A valid pack moves the cycle on to item entry.
                        setFocusAndSetText(skuEdit, null);
                        if (JustSP.get().getBoolean("on_shelves_show_box_num", false)) {
                            mTvPackNum.setText(String.format("箱内数(%s)", DecimalUtil.getShowBigDecimal(result.TotalQty)));
                            mTvPackNum.setVisibility(View.VISIBLE);
                        } else {
                            mTvPackNum.setVisibility(View.GONE);
                        }

                        // Loads the bin table and item display for the whole pack.
                        loadPackBinList();
                    }

                    @Override
                    public void onFailure(int id, String msg) {

                        // A failed check only clears the text; mPackId keeps the value assigned
                        // above.
                        packEdit.setText("");
                        DialogJst.showError(ErpOnShelvesPackActivity.this, msg, 3);
                    }
                });


                return true;
            }
        });

        // Item scan: an empty code shows a toast; the pack code scanned again starts whole-pack
        // put-away; any other code that passes checkSkuId() goes on to the item lookup.
        skuEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int keycode,
                                          KeyEvent event) {
                if (!isKeyEnter(keycode, event)) {
                    return true;
                }

                String strScan = skuEdit.getText().toString().trim();
                String formatSkuId = skuEdit.getText().toString().trim();
                String formatSkuCode = "";
                // With PrefixCode on, formatSkuId stays the raw trimmed text and the prefix-parsed
                // "sku" part is passed on as the barcode; otherwise the code itself is normalised.
                if (_WMSSetting.PrefixCode) {
                    formatSkuCode = Utility.formatSkuIdWithPerfix(skuEdit).get("sku");
                } else {
                    formatSkuId = Utility.formatSkuId(skuEdit);
                }

                if (StringUtil.isEmpty(formatSkuId)) {
                    showToast("商品编码不能为空！");

                    setFocus(skuEdit);
                } else if (!StringUtil.isEmpty(mPackId) && formatPackId(formatSkuId).equals(String.valueOf(mPackId))) {
                    if (_WMSSetting.WmsClosePackToBin) {
                        showToast("整箱上架功能未开启");
                        skuEdit.setText("");
                    } else {
                        isPackToBin = true;
                        if (JustSP.get().getBoolean("SHOW_HOT_SALE", false)) {
                            doSkuShowHotSale(mSkuId, mSkuId);
                        }
                        // With the lock on and a bin already known, the pack is saved at once with
                        // quantity 0 as a bin-triggered save; otherwise focus moves to the bin
                        // field.
                        if (isLockBin && !StringUtil.isEmpty(mBinName)) {
                            save(BigDecimal.ZERO, 3);
                        } else {
                            doSkuIdDone();
                        }
                    }
                } else if (checkSkuId(formatSkuId)) {
                    doSkuEnter(strScan, formatSkuId, formatSkuCode);
                }
                return true;
            }
        });

        // Bin scan: the text must pass Utility.isBin(). The quantity comes from qtyEdit and
        // mBinName takes the scanned bin before either the bin check or a direct save.
        binEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int keycode, KeyEvent event) {
                if (!isKeyEnter(keycode, event)) {
                    return true;
                }
                String bin = binEdit.getText().toString().trim();
                if (StringUtil.isEmpty(bin)) {
                    showToast("请扫描仓位");
                } else if (!Utility.isBin(bin)) {
                    showToast("仓位扫描错误");
                } else {
                    final BigDecimal bigQty = DecimalUtil.toBigDecimal(qtyEdit.getText().toString());
                    mBinName = bin;
                    hideInputSoft(binEdit);
                    //验证仓位
                    if (SkuUtil.isNeedCheckBin(mSkuInfo)) {
                        checkBin(bigQty);
                        return false;
                    }
                    save(bigQty, 3);
                }
                return true;
            }
        });


        // Without a pack it opens the general item list; with a pack it opens the item info screen
        // with the pack id under "bin". Both return through request 105.
        selectSkuBtn = findViewById(R.id.incount_goods_select_btn);
        selectSkuBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (StringUtil.isEmpty(mPackId)) {
                    RouterUtil.startActivityForResult(ErpOnShelvesPackActivity.this,
                            "/mobile/skulist" + "?from=incount&hidePrice=true", 105);
                } else {
                    Intent intent = new Intent(ErpOnShelvesPackActivity.this, ErpSkuInfoActivity.class);


                      intent.putExtra("bin", mPackId);
                    startActivityForResult(intent, 105);
                }
            }
        });

    }

    public static final int REQUEST_CODE_SETTING_BY_PACK = 1003;


    /**
     * A scan that parses as scan info supplies SkuId and Qty; otherwise the raw code and quantity
     * 0 are used. Codes already in mSkuSNList are refused with a message worded by
     * GetSeriesNumberSku.
     */
    private void checkSkuEdit(String scanSkuId, String skuId) {
        BigDecimal bigQty = BigDecimal.ZERO;
        JSONObject skuScanObject = CommonRequest.skuScanInfoParse(scanSkuId);
        if (skuScanObject != null) {
            scanSkuId = skuScanObject.getString("SkuId");
            bigQty = skuScanObject.getBigDecimal("Qty");
        }
        if (mSkuSNList.contains(scanSkuId)) {
            if (_WMSSetting.GetSeriesNumberSku)
                showToast("唯一码(序列号)已扫描");
            else
                showToast("唯一码已扫描");
            skuEdit.setText("");
        } else {
            getSkuBinInfoJson(scanSkuId, bigQty, skuId);
        }
    }

    /**
     * Queries the item's bins within the current pack and target warehouses. SkuSn is sent only
     * when the loaded item matches skuId and is serial-managed, so the server resolves that
     * serial.
     */
    private void getSkuBinInfoJson(final String scanSkuId, final BigDecimal oqty, final String skuId) {
        LoadSkuBinBean param = new LoadSkuBinBean();
        param.IsInit = false;
        param.SkuId = skuId;
        param.PackId = mPackId;
        param.FromWarehouseType = "";
        param.IsPurchaseInAndToBin = false;

        if (!TextUtils.equals(mCoId, "-1")) {
            param.PartnerBId = mCoId;
        }
        if (mSkuInfo != null && StringUtil.equalsIgnoreCase(mSkuInfo.SkuId, skuId) && mSkuInfo.isSkuSn()) {
            param.SkuSn = scanSkuId;//扫描唯一码转换后的编码
        }

        param.IsCombine = false;
        param.ToBinWhIds = mToBinWhIds;

        // On success this fills the bin list, pack quantity and item code, chooses the bin to
        // reuse, fixes the quantity for serial or each-scan items, then branches on batch settings
        // to reach quantity or batch entry.
        JustRequestUtil.postWebapi(ErpOnShelvesPackActivity.this, 10005, "/webapi/WmsApi/SkuBinQuery/LoadAndCalcSkuBinInfos", param,
                new DataListener<SkuBinInfoWhIdBean>() {

                    @Override
                    public void onSuccess(int eventId, BaseResponse<SkuBinInfoWhIdBean> response) {
                        try {
                            // A non-zero code ends the flow: the item field and multiplier are
                            // cleared.
                            if (response.code != 0) {
                                skuEdit.setText("");
                                multipleText.setText("");
                                multipleText.setTag(0);
                                DialogJst.showError(ErpOnShelvesPackActivity.this.mBaseActivity, response.msg, 4);
                                return;
                            }

                            SkuBinInfoWhIdBean data = response.data;
                            if (data == null) {
                                DialogJst.showError(mBaseActivity, "返回信息解析失败，请重新扫描商品。", 4);
                                return;
                            }

                            mOtherBin = data.other_bin;

                            // Quantity of this item in the pack, shown beside the pack field and
                            // used again after each save.
                            mFromPackQty = data.fromPackQty;
                            packQtyTxt.setText("(" + DecimalUtil.getShowBigDecimal(mFromPackQty) + ")");

                            defaultBin = data.bin;
                            mBinList.clear();
                            mBinList.addAll(data.sku_bin_items);

                            mSkuId = data.sku_id;
                            // The field is rewritten with the item code the server resolved, e.g.
                            // a scanned serial becomes its item code.
                            skuEdit.setText(mSkuId);


                            // checkLastSku() decides whether the last bin is kept; otherwise both
                            // mBinName and lastBin are cleared so the bin must be scanned.
                            if (checkLastSku(mSkuId)) {
                                mBinName = lastBin;
                            } else {
                                if (!StringUtil.isEmpty(mBinName))
                                    mBinName = "";
                                if (!StringUtil.isEmpty(lastBin)) {
                                    lastBin = "";
                                }
                            }
                            // Orange marks bin hints that come from a fresh scan.
                            showScanInfo("#FFA500");

                            if (!isBySkuSN) {
                                mSkuSN = "";
                            }
                            BigDecimal ioqty = DecimalUtil.toBigDecimal(oqty);

                            // Serial, each-scan and serial-input items always post quantity 1;
                            // only serial kinds add the scanned code to mSkuSNList for the
                            // duplicate check.
                            if (isBySkuSN || isByEach || (isSkuInputSn)) {
                                ioqty = BigDecimal.ONE;

                                qtyEdit.setText("1");
                                if (isBySkuSN || isSkuInputSn) {
                                    mSkuSNList.add(scanSkuId);
                                    mSkuSN = scanSkuId;
                                }
                            } else {
                                if (!mSkuSN.equals("")) {
                                    mSkuSN = "";
                                }
                            }

                            // Without a known bin the table is redrawn so the operator can choose
                            // one.
                            if (StringUtil.isEmpty(mBinName)) {
                                showBinList(false);
                            }

                            // Three batch paths: production batch with a batch-enabled item opens
                            // batch entry; production batch otherwise loads pack data and
                            // continues; several batches per bin fetches the pack's default batch;
                            // anything else goes straight to quantity.
                            if (isProBatch()) {
                                if (mIsEnableProductionBatch) {
                                    mProductViewDst.init(true);
                                } else {
                                    // Replaces mPackId asynchronously with the pack of the first
                                    // GetSkuBin row.
                                    loadData(mSkuId, "1");
                                    // A positive quantity, from the scan or forced to 1, goes
                                    // straight to checkQty(); a zero quantity waits for manual
                                    // entry.
                                    if (DecimalUtil.greaterThanZero(ioqty)) {
                                        qtyEdit.setText(DecimalUtil.getShowBigDecimal(ioqty));
                                        checkQty(ioqty);
                                    } else {
                                        doSkuIdDone();
                                    }
                                }
                            } else if (isAllowMultipleBatchByBin() && mIsEnableProductionBatch) {
                                // Type 0 means the request worked: a default batch fills the panel
                                // and sets the quantity cap, no default opens manual batch entry,
                                // and any other type returns to item entry.
                                CommonRequest.getDefaultPackItemsBatchInfo(ErpOnShelvesPackActivity.this, "", mPackId, mSkuId, new CommonRequest.OnDefaultPackItemsBatchListener() {
                                    @Override
                                    public void onBatchLoaded(int type, DefaultPackBatchBean defaultPackBatch) {
                                        if (type == 0) {
                                            if (defaultPackBatch != null) {
                                                mProductViewDst.initWithValue(defaultPackBatch.batch_id,
                                                        defaultPackBatch.created, defaultPackBatch.expiration_date, defaultPackBatch.supplier_id, defaultPackBatch.supplier_name);

                                                mBatchPackQty = defaultPackBatch.qty;
                                                if (!isBySkuSN && !isByEach) {
                                                    //无需检查数量，直接提醒用户输入数量！
                                                    doSkuIdDone();
                                                } else {
                                                    qtyEdit.setText(String.valueOf(1));
                                                    checkQty(BigDecimal.ONE);
                                                }
                                            } else {
                                                //若无默认批号，弹出手动录入批次号对话框。
                                                mProductViewDst.init(true);
                                            }
                                        } else {
                                            //若请求出错，则结束本次流程。
                                            setFocusAndSetText(skuEdit, null);
                                        }
                                    }
                                });
                            } else {
                                // For items without batches the destination panel is shown closed
                                // before the quantity step.
                                if (!mIsEnableProductionBatch) {
                                    mProductViewDst.init(false);
                                }
                                if (DecimalUtil.greaterThanZero(ioqty)) {
                                    qtyEdit.setText(DecimalUtil.getShowBigDecimal(ioqty));
                                    checkQty(ioqty);
                                } else {
                                    doSkuIdDone();
                                }

                            }
                        } catch (Exception e) {

                            skuEdit.setText("");
                            DialogJst.showError(mBaseActivity, e, 4);
                        }
                    }

                    @Override
                    public void onFailure(int eventId, BaseResponse<SkuBinInfoWhIdBean> response) {
                        skuEdit.setText("");
                        multipleText.setText("");
                        multipleText.setTag(0);
                        DialogJst.showError(ErpOnShelvesPackActivity.this.mBaseActivity, response.msg, 4);
                    }
                });
    }

    /**
     * Fills binEdit with the recommended bin, selected so the next scan replaces it, only when
     * both the server and the local setting allow it and the value passes CommonRequest.isBin();
     * otherwise it clears the field.
     */
    private void fillRecommendBinInfo() {
        if (!WmsConfig.getInstance().getConfig().IsPDADisplayShelveDefaultBin) {
            return;
        }
        if (!JustSP.get().getBoolean("key_fill_recom_bin", false)) {
            return;
        }
        if (!TextUtils.isEmpty(mRecommendBinInfo) && CommonRequest.isBin(mRecommendBinInfo)) {
            binEdit.setText(mRecommendBinInfo);
            binEdit.selectAll();
        } else {
            binEdit.setText("");
        }
    }

    /**
     * Priority: first bin of the first warehouse group, then the bound bin, then a prompt to
     * choose. If that first entry's bin is empty, the label and mRecommendBinInfo keep their
     * earlier values.
     */
    private void showScanInfo(String color) {
        if (mBinList.size() > 0 && mBinList.get(0).SkuBinItemsWhId != null && mBinList.get(0).SkuBinItemsWhId.size() > 0) {
            String bin = mBinList.get(0).SkuBinItemsWhId.get(0).bin;
            if (!StringUtil.isEmpty(bin)) {
                goodsNoTxt.setText("所在仓位：" + bin);
                mRecommendBinInfo = bin;
            }
        } else if (!StringUtil.isEmpty(defaultBin)) {
            goodsNoTxt.setText("绑定仓位：" + defaultBin);
            mRecommendBinInfo = defaultBin;
        } else {
            mRecommendBinInfo = "";
            goodsNoTxt.setText("请自行选择仓位");
        }
        goodsNoTxt.setTextColor(Color.parseColor(color));
    }

    /**
     * 完成商品编码并执行后续流程
     * <p>
     * 判断是否整箱上架
     * <p>
     * 是否SN码或逐件上架
     * <p>
     * 判断是否已有仓位
     */
    private void doSkuIdDone() {
        // Whole-pack put-away goes to the bin field. Serial or each-scan items go to the bin field
        // only when no bin is known, since a known bin was already saved through checkQty(). Other
        // items go to quantity or weight entry.
        if (isPackToBin) {
            setFocusAndSetText(binEdit, "");
            fillRecommendBinInfo();
        } else if (isBySkuSN || isByEach || !mSkuSN.equals("")) {
            if (StringUtil.isEmpty(mBinName)) {
                setFocusAndSetText(binEdit, "");
                fillRecommendBinInfo();
            } else {
                setFocusAndSetText(skuEdit, "");
            }
        } else {
            setFocusAndSetTextNoDelay(JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false)
                    ? mWeightInputView.getEditor()
                    : qtyEdit, "");
        }
    }

    /**
     * Without PackActivated there is no bin step: each-scan returns to item entry and other modes
     * reset the page. Otherwise focus moves to the bin field after 100 ms with the recommendation
     * filled in.
     */
    private void doQtyDone() {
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
    }

    /**
     * Serial, each-scan, serial-input and packUp cases stay on the same pack and bin for the next
     * item. Otherwise reSetPage(false, false) clears the pack and returns to pack entry, keeping
     * the running total.
     */
    private void doBinDone(boolean isPackUp) {
        if (isBySkuSN || isByEach || isSkuInputSn || isPackUp) {
            mSkuSN = "";
            setFocusAndSetText(skuEdit, "");
            resetProduct();
        } else {
            reSetPage(false, false);
        }
    }

    /**
     * Builds one row per item bin and one per empty-bin entry across every warehouse group,
     * ignoring entries without a bin name. A warning row is appended when binding is required but
     * no "Bin" type row was found, and the count label includes that row.
     */
    private void showBinList(boolean isShow) {


        final List<BinItem> binItems = new ArrayList<>();
        boolean isFreeze = false;
        boolean isBind = false;
        if (mBinList.size() > 0) {
            for (int i = 0; i < mBinList.size(); i++) {
                SkuBinInfoWhIdBean.SkuBinItem skuBinItem = mBinList.get(i);
                for (int j = 0; skuBinItem.SkuBinItemsWhId != null && j < skuBinItem.SkuBinItemsWhId.size(); j++) {
                    SkuBinInfoWhIdBean.SkuItem skuitem = skuBinItem.SkuBinItemsWhId.get(j);
                    if (skuitem != null && !StringUtil.isEmpty(skuitem.bin)) {
                        if (_WMSSetting.IsOpenWmsPackFreeze && DecimalUtil.greaterThanZero(skuitem.freezeQty)) {
                            isFreeze = true;
                        }
                        if (WmsConfig.getInstance().getConfig().WmsSimplifyPack && "Bin".equals(skuitem.binType))
                            isBind = true;
                        BinItem item = getBinItem(skuBinItem.WhId, skuitem);
                        binItems.add(item);
                    }
                }
                if (skuBinItem.SkuEmptyBinWhId != null && !StringUtil.isEmpty(skuBinItem.SkuEmptyBinWhId.bin)) {
                    BinItem item = getBinItem(skuBinItem.WhId, skuBinItem.SkuEmptyBinWhId);
                    binItems.add(item);
                }
            }
        }
        if (!isShow && WmsConfig.getInstance().getConfig().IsCheckBindBin && WmsConfig.getInstance().getConfig().WmsSimplifyPack && !isBind) {
            BinItem item = new BinItem("", "[拣]仓位未绑定");
            binItems.add(item);
        }
        showTable(binItems, isFreeze);

        showScanInfo("#2F4F4F");

        int size = binItems.size();
        moveInTxt.setText("(" + size + ")");

    }

    /**
     * 获取BinItem
     */
    private BinItem getBinItem(int whId, SkuBinInfoWhIdBean.SkuItem item) {
        // Builds the row text from tags, the bold bin name, quantity, shortage, batch and frozen
        // stock. Example: warehouse 2, bin A-01, qty 5, type Pack under simplify mode gives
        // "[销][存]<strong>A-01</strong>(5) ".
        String tag = "";
        String tempTag = "";
        String tranTag = "";
        String packTag = "";
        String batchStr = "";
        String freezeStr = "";
        String qtyStr = "(" + item.qty + ") ";
        String binType = item.binType;

        if (item.isEmptyBin) {
            tag = "[空]";
        }
        // The "[补]" tag replaces "[空]" because it is assigned later.
        if (!StringUtil.isEmpty(mOtherBin) && mOtherBin.contains(item.bin)) {
            tag = "[补]";
        }
        // Warehouse ids other than 2, 3, 4, 6, 7 and 8, such as 1, get no warehouse tag.
        if (whId == 2) {
            tempTag = "[销]";
        } else if (whId == 3) {
            tempTag = "[进]";
        } else if (whId == 4) {
            tempTag = "[次]";
        } else if (whId == 6) {
            tempTag = "[自1]";
        } else if (whId == 7) {
            tempTag = "[自2]";
        } else if (whId == 8) {
            tempTag = "[自3]";
        }

        String binTag = "<strong>" + item.bin + "</strong>";

        // Batch text appears only when production batches are on, batches are kept per bin, and
        // the row has a batch id.
        if (_WMSSetting.EnableProducedBatch) {
            //是否根据库存显示生产批次，
            String tempBatchId = item.batchId;
            if (!WmsConfig.getInstance().getConfig().EnableProducedBatchByBin) {
                tempBatchId = "";
            }
            if (StringUtil.isNotEmpty(tempBatchId)) {
                batchStr = showBatchInfo(item);
            }
        }
        if (StringUtil.isNotEmpty(batchStr)) {
            batchStr += " ";
        }

        // The shortage text carries the marker that showTable() uses to list such rows first.
        if (_WMSSetting.IsWavePreReduceStock && DecimalUtil.greaterThanZero(item.stockOutQty)) {
            qtyStr += "<font size=\"3\" color=\"red\">缺:" + DecimalUtil.getShowBigDecimal(item.stockOutQty) + "</font> ";
        }

        // Under simplify mode "Tran" and "Pack" get their own tags and every other non-empty type
        // gets the picking tag.
        if (_WMSSetting.WmsSimplifyPack && !StringUtil.isEmpty(binType)) {
            if (binType.equals("Tran")) {
                tranTag = "[中转]";
            } else if (binType.equals("Pack")) {
                packTag = "[存]";
            } else {
                packTag = "[拣]";
            }
        }

        if (_WMSSetting.IsOpenWmsPackFreeze && DecimalUtil.greaterThanZero(item.freezeQty)) {
            freezeStr = "<font size=\"3\" color=\"red\">冻结库存:" + DecimalUtil.getShowBigDecimal(item.freezeQty) + "</font> ";
        }

        String info = tag + tempTag + tranTag + packTag + binTag + qtyStr
                + batchStr + freezeStr;

        BinItem binItem = new BinItem(item.bin, info);
        return binItem;
    }

    /**
     * Rows whose text contains the shortage marker come first, each group keeping its order.
     * Because && binds tighter, the second argument becomes 2 when (batch and batch-by-bin) or
     * isFreeze holds, otherwise 3.
     */
    private void showTable(List<BinItem> items, boolean isFreeze) {
        List<BinItem> dataList = new ArrayList<>();
        List<BinItem> dataList2 = new ArrayList<>();
        List<BinItem> temp = items;
        for (BinItem item : temp) {

            if (item.desc.contains("缺")) {
                dataList.add(item);
            } else {
                dataList2.add(item);
            }
        }
        int tag = 3;
        if (_WMSSetting.EnableProducedBatch && _WMSSetting.EnableProducedBatchByBin || isFreeze) {
            tag = 2;
        }
        dataList.addAll(dataList2);
        mBinTableView.setBinList(dataList, tag);
    }

    /**
     * 是否锁定仓位且仓位已填写
     */
    private boolean isLockBinEffective() {
        // Used by reSetPage() to keep item info while a locked bin is still filled in.
        if (binEdit == null)
            return false;
        return (isLockBin && (StringUtil.isNotEmpty(binEdit.getText().toString().trim())));
    }

    /**
     * isLoadPackInfo adds a full reset of scan history, remark and running total, and clears the
     * bin unless locked. isScanSkuDone clears the bin table, pack quantity and count, plus item
     * info unless the lock is in effect. Pack, item, serial list and flags are cleared in every
     * call.
     */
    private void reSetPage(boolean isLoadPackInfo, boolean isScanSkuDone) {
        this.isLoading = false;
        this.step = 0;
        mFromPackQty = BigDecimal.ZERO;
        mBatchPackQty = BigDecimal.ZERO;
        this.isPackToBin = false;
        isChooseBatch = false;
        multipleText.setText("");
        multipleText.setTag(0);
        mPackId = "";
        // A new set, so serial codes from the previous pack can be scanned again.
        mSkuSNList = new HashSet<>();

        mSkuId = "";
        mSkuSN = "";
        tv_batch_info.setText("");
        tv_batch_info.setVisibility(View.GONE);
        if (isLoadPackInfo) {
            mLastScanTextTV.setText("------");
            mScanTextTV.setText("------");
        }
        packEdit.setText("");
        skuEdit.setText("");
        qtyEdit.setText("");
        mWeightInputView.getEditor().setText("");
        qtyEdit.setHint("");

        mTvHotSale.setText("");
        mWeightInputView.getEditor().setText("");

        mTvPackNum.setText("");

        setFocus(packEdit, false);
        setFocus(binEdit, false);
        setFocus(qtyEdit, false);
        setFocus(skuEdit, false);

        if (WmsConfig.getInstance().getConfig().PackActivated) {
            goodsNoTxt.setText("------");
            goodsNoTxt.setTextColor(getResources().getColor(R.color.black_text));
        }
        if (WmsConfig.getInstance().getConfig().EnableProducedBatch) {
            resetProduct();
        }

        // Both batch panels are closed, then initPage() puts focus back on the pack field.
        mProductView.init(false);
        mProductViewDst.init(false);

        initPage();

        if (isLoadPackInfo) {
            backup_edit.setText("");
            skuSum = BigDecimal.ZERO;
            mTvOnShelvesSum.setText("(0)");
            if (!this.isLockBin)
                mBinName = "";
            ToastUtil.getInstance().showToast("重置成功！");
        }

        if (isScanSkuDone) {
            if (!isLockBinEffective())
                cleanSkuInfo();
            packQtyTxt.setText("(0)");
            moveInTxt.setText("(0)");
            mBinList.clear();
            mBinTableView.reset();
        }

    }

    /**
     * 数量检查
     *
     * @param bigQty
     */
    private void checkQty(final BigDecimal bigQty) {
        // Checks run in order: not positive, above MaxInputCount, then above the batch quantity in
        // multi-batch mode. Example: with mBatchPackQty 10, a quantity of 12 is refused and the
        // field cleared.
        if (DecimalUtil.smallerAndEqualZero(bigQty)) {
            qtyEdit.setText("");
            showToast("上架数量必须大于0");
        } else {
            if (DecimalUtil.greaterThan(bigQty, DecimalUtil.MaxInputCount)) {
                qtyEdit.setText("");
                showToast(R.string.err_number_out);
            } else if (DecimalUtil.greaterThan(bigQty, mBatchPackQty)
                    && isAllowMultipleBatchByBin() && mIsEnableProductionBatch) {
                setFocusAndSetTextNoDelay(qtyEdit, "");
                showToast("上架数量必须小于箱内商品数量:" + DecimalUtil.getShowBigDecimal(mBatchPackQty));
            } else {
                handleQty(bigQty);
            }
        }
    }

    /**
     * 上架
     *
     * @param bigQty 需要上架的商品数量
     */
    private void handleQty(BigDecimal bigQty) {
        // For default-pack batch items without multi-batch bins the bin is forgotten on every
        // quantity, so each put-away needs a fresh bin scan.
        if (!isAllowMultipleBatchByBin()
                && isProducedBatchByDefaultPack()
                && mSkuInfo != null && mSkuInfo.IsEnableProductionBatch) {

            mBinName = "";
            binEdit.setText("");
        }
        // A known bin saves at once as a quantity-triggered save; otherwise the bin step follows.
        if (StringUtil.isNotEmpty(mBinName)) {
            save(bigQty, 2);
        } else {
            doQtyDone();
        }
    }

    /**
     * 按仓位输入框中的仓位上架
     */
    private void toBin() {
        // Continuation after batch entry: saves with the bin currently in binEdit and the quantity
        // in qtyEdit.
        String bin2 = binEdit.getText().toString().trim();
        if (!StringUtil.isEmpty(bin2)) {
            mBinName = bin2;
            save(DecimalUtil.toBigDecimal(qtyEdit.getText().toString()), 3);
        } else {
            showToast("请扫描仓位");
        }
    }

    /**
     * 完成上架，提交数据
     *
     * @param bigQty 需要上架的商品数量
     * @param type   触发场景（1:商品 2:数量 3:仓位）
     */
    private void save(BigDecimal bigQty, final int type) {
        // Multiplies by the sub-pack count when set, checks batch fields while mProductView is
        // open, posts the put-away unless one is pending, and on success refreshes bin quantities
        // and totals and moves focus according to type.
        String multiple = multipleText.getText().toString();
        int multipleNum = (Integer) multipleText.getTag();
        if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack
                && !StringUtil.isEmpty(multiple) && multipleNum > 0) {
            bigQty = DecimalUtil.multiply(bigQty, multipleNum);
        }
        if (isPackToBin) {
            // In whole-pack mode the request's skuId field carries the value held in mBinName.
            mSkuId = mBinName;
        }
        List<Object> list = new ArrayList<Object>();
        // Batch id, expiry and produced date are required only while the bin-side batch panel is
        // visible.
        if (mProductView.getVisibility() == View.VISIBLE && StringUtil.isEmpty(currentProductView().getBatchId())) {

            DialogJst.showError(mBaseActivity, "操作提示:生产批次号必须填写！", 3);
            return;

        }
        // Both a missing expiry under key_expiration_date and a missing produced date under
        // ENDDATE_PRODUCTDATE report the valid-until message.
        if (mProductView.getVisibility() == View.VISIBLE &&
                ((JustSP.get().getBoolean("key_expiration_date", false) && StringUtil.isEmpty(currentProductView().getExpirationDate())) ||
                        (StringUtil.isEmpty(currentProductView().getProducedDate()) && JustSP.get().getBoolean("ENDDATE_PRODUCTDATE", false)))) {

            DialogJst.showError(mBaseActivity, "操作提示:有效期至必须填写！", 3);
            return;
        }
        if (mProductView.getVisibility() == View.VISIBLE &&
                StringUtil.isEmpty(currentProductView().getProducedDate())) {
            DialogJst.showError(mBaseActivity, "操作提示:生产日期必须填写！", 3);
            return;
        }
        JSONObject object = new JSONObject();
        object.put("bin", mBinName);
        object.put("fromPackId", mPackId);
        object.put("skuId", mSkuId);
        object.put("IsCheckProducedBatch", true);
        object.put("skuSn", mSkuSN);
        object.put("qty", bigQty);
        object.put("isLoadBinItem", true);
        object.put("isLoadSkuInfo", false);

        object.put("batchId", currentProductView().getBatchId());
        object.put("producedDate", currentProductView().getProducedDate());

        // Expiry is sent only when the expiry setting is on or a batch was picked from the list.
        if (JustSP.get().getBoolean("key_expiration_date", false) || isChooseBatch)
            object.put("expirationDate", currentProductView().getExpirationDate());

        // Multi-batch items on batch-enabled bins always send step 1; others send the current
        // step.
        object.put("step", isAllowMultipleBatchByBin() && mIsEnableProductionBatch ? 1 : step);
        object.put("supplierId", currentProductView().getSupplierId());

        object.put("remark", backup_edit.getText().toString());
        if (!TextUtils.equals(mCoId, "-1")) {
            object.put("PartnerBId", mCoId);
        }
        if (_WMSSetting.WmsSimplifyPack && _WMSSetting.EnableProducedBatch
                && (mProductView.getVisibility() == View.GONE || mProductView.getVisibility() == View.VISIBLE)
                || !_WMSSetting.WmsSimplifyPack && _WMSSetting.EnableProducedBatch && _WMSSetting.EnableProducedBatchByBin
                && (mProductView.getVisibility() == View.GONE || mProductView.getVisibility() == View.VISIBLE)) {
            object.put("hasProduce", currentProductView().getSupplierId());
        }
        // The request body is a one-element list holding the JSON as a string.
        list.add(object.toJSONString());

        final BigDecimal bigQtyFinal = bigQty;
        final String saveSn = mSkuSN;
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("uuid", uuid);

        // The duplicate-request guard sits after validation, so a blocked call still runs the
        // checks but posts nothing.
        if (isLoading)
            return;

        isLoading = true;


        JustRequestUtil.post(ErpOnShelvesPackActivity.this, "/app/wms/ToPack/ToBin.aspx?default_pack_type=&type=&isCombine=false", "SkuShelve", list, hashMap,
                new RequestCallBack<JSONObject>() {
                    @Override
                    public void onSuccess(final JSONObject skuBins, String msg) {
                        isLoading = false;
                        step = 0;

                        // A Code key means the bin needs batch data: code "2" asks first, any
                        // other code opens mProductView at once. step 1 is then sent when that
                        // panel triggers toBin().
                        if ((skuBins.containsKey("Code"))) {


                            String code = skuBins.getString("Code");

                            if (code.equalsIgnoreCase("2")) {
                                DialogJst.sendConfrimMessage(ErpOnShelvesPackActivity.this, "当前仓位商品没有批次信息，是否输入批次信息?", new DialogJst.OnActionListener() {
                                    @Override
                                    public void onConfirm() {
                                        mProductView.init(true);
                                        step = 1;
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                            } else {
                                mProductView.init(true);
                                step = 1;
                            }
                        } else {

                            // A Date key means the bin already holds a batch; the operator can
                            // adopt it, which fills mProductView and saves again with step 1, or
                            // cancel back to the bin field.
                            if (StringUtil.isNotEmpty(StringUtil.getString(skuBins, "Date"))) {
                                String pingStr = "";
                                if (isBatchIdUnable() || isDateUnable())
                                    pingStr = "已有";

                                String fin_batchid = StringUtil.getString(skuBins, "BatchId");

                                String date = StringUtil.getString(skuBins, "Date");
                                // Only the text before the first space is kept, dropping any time
                                // part.
                                String fin_date = date.contains(" ") ? date.substring(0, date.indexOf(" ")) : date;

                                String EndDate = StringUtil.getString(skuBins, "ExpirationDate");
                                String fin_EndDate = EndDate.contains(" ") ? EndDate.substring(0, EndDate.indexOf(" ")) : EndDate;

                                int fin_supplierid = StringUtil.getIntValue(skuBins, "SupplierId");
                                String supplierName = StringUtil.getString(skuBins, "SupplierName");

                                // The prefix "已有" is added when batch id or date entry is
                                // disabled.
                                String content = pingStr;
                                if (!StringUtil.isEmpty(fin_batchid) && !isBatchIdUnable()) {
                                    content += "生产批次号：" + fin_batchid + ", ";
                                }
                                if (!isDateUnable()) {
                                    if (!isEndDate) {
                                        content += "生产日期：" + fin_date + ", ";
                                    }
                                    if (StringUtil.isNotEmpty(fin_EndDate)) {
                                        content += "有效期至：" + fin_EndDate + ", ";
                                    }
                                }
                                if (!StringUtil.isEmpty(supplierName) && ErpOnShelvesPackActivity.this._WMSSetting.ProducedBatchWarehouseRules == 2) {
                                    content += "供应商名称：" + supplierName + ", ";
                                }

                                // With no detail text a generic question is asked instead.
                                content = StringUtil.isEmpty(content) ? "是否采用仓位上已有生产批次?" : content + "是否采用此生产批次?";

                                String finalContent = content;
                                String finalSupplierName = supplierName;
                                DialogJst.sendConfrimMessage(ErpOnShelvesPackActivity.this, finalContent, new DialogJst.OnActionListener() {
                                    @Override
                                    public void onConfirm() {
                                        mProductView.initWithValue(true, fin_batchid, fin_date, fin_EndDate, fin_supplierid, finalSupplierName);

                                        step = 1;
                                        toBin();
                                    }

                                    @Override
                                    public void onCancel() {
                                        fillRecommendBinInfo();
                                        setFocus(binEdit);
                                    }
                                });


                            } else {


                                // Success: shows the batch that was just saved, then clears the
                                // panels and multiplier for the next item.
                                if (StringUtil.isNotEmpty(currentProductView().getBatchId())) {
                                    if (!StringUtil.isEmpty(currentProductView().getExpirationDate())) {
                                        tv_batch_info.setText(String.format("批次号: %s  生产日期: %s  有效期至: %s  供应商: %s",
                                                currentProductView().getBatchId(), currentProductView().getProducedDate(),
                                                currentProductView().getExpirationDate(), currentProductView().getSupplierName()));
                                    } else {
                                        tv_batch_info.setText(String.format("批次号: %s  生产日期: %s  供应商: %s",
                                                currentProductView().getBatchId(), currentProductView().getProducedDate(), currentProductView().getSupplierName()));
                                    }
                                    tv_batch_info.setVisibility(View.VISIBLE);
                                } else {
                                    tv_batch_info.setText("");
                                    tv_batch_info.setVisibility(View.GONE);
                                }


                                resetProduct();
                                multipleText.setTag(0);
                                multipleText.setText("");

                                // Remembered for checkLastSku() on the next scan.
                                lastSkuid = mSkuId;
                                lastBin = mBinName;

                                try {
                                    // Without sku_items the serial code is released so it can be
                                    // scanned again.
                                    if (!skuBins.containsKey("sku_items")) {
                                        mSkuSNList.remove(saveSn);
                                        DialogJst.showError(mBaseActivity, "操作提示:返回数据异常！", 3);
                                        return;
                                    }
                                    // With the assemble switch on, the remaining quantity is read
                                    // from fromTotalPackQty instead; doBinDone() gets packUp true
                                    // only if it is above 0.
                                    int fromPackQty = StringUtil.getIntValue(skuBins, "fromPackQty");
                                    if (JustSP.get().getBoolean("assemble_platform_switch")) {
                                        fromPackQty = StringUtil.getIntValue(skuBins, "fromTotalPackQty");
                                    }
                                    // 用返回的仓位数量刷新本地仓位列表
                                    JSONArray skuBinItems = skuBins.getJSONArray("sku_items");
                                    // Updates quantities in mBinList by bin name in every group,
                                    // including the empty-bin entries, so the table redrawn below
                                    // shows the new stock without another query.
                                    for (int i = 0; i < skuBinItems.size(); i++) {
                                        JSONObject skuBinItem = skuBinItems.getJSONObject(i);
                                        String bin = skuBinItem.getString("bin");
                                        BigDecimal qty = skuBinItem.getBigDecimal("qty");
                                        if (!StringUtil.isEmpty(bin)) {
                                            for (int j = 0; j < mBinList.size(); j++) {
                                                SkuBinInfoWhIdBean.SkuBinItem skuBinItemWhId = mBinList.get(j);
                                                if (skuBinItemWhId != null) {
                                                    for (int k = 0; skuBinItemWhId.SkuBinItemsWhId != null && k < skuBinItemWhId.SkuBinItemsWhId.size(); k++) {
                                                        SkuBinInfoWhIdBean.SkuItem skuItem = skuBinItemWhId.SkuBinItemsWhId.get(k);
                                                        if (skuItem != null && bin.equals(skuItem.bin)) {
                                                            skuItem.qty = qty;
                                                        }
                                                    }
                                                    if (skuBinItemWhId.SkuEmptyBinWhId != null && bin.equals(skuBinItemWhId.SkuEmptyBinWhId.bin)) {
                                                        skuBinItemWhId.SkuEmptyBinWhId.qty = qty;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    playEnd();

                                    skuSum = DecimalUtil.add(skuSum, bigQtyFinal);
                                    mTvOnShelvesSum.setText("(" + DecimalUtil.getShowBigDecimal(skuSum) + ")");


                                    // Shown as mFromPackQty minus this save's quantity, e.g. 20 in
                                    // the pack and 5 saved shows (15).
                                    packQtyTxt.setText("(" + DecimalUtil.subtractToStr(mFromPackQty, bigQtyFinal) + ")");

                                    ToastUtil.getInstance().showToast("商品上架成功！");

                                    // type is where the save came from: 1 item, 2 quantity, 3 bin.
                                    // A quantity-triggered save with text in the bin field counts
                                    // as bin done.
                                    if (type == 1) {
                                        doSkuIdDone();
                                    } else if (type == 2) {
                                        if (!StringUtil.isEmpty(binEdit.getText().toString())) {
                                            doBinDone(fromPackQty > 0 && JustSP.get().getBoolean("assemble_platform_switch"));
                                        } else {
                                            doQtyDone();
                                        }
                                    } else if (type == 3) {
                                        doBinDone(fromPackQty > 0 && JustSP.get().getBoolean("assemble_platform_switch"));
                                    }

                                    //每次上架成功之后，重新生成一个UUID
                                    uuid = UUID.randomUUID().toString();
                                    // Redraws the table from the updated list.
                                    showBinList(false);
                                } catch (Exception e) {
                                    DialogJst.showError(mBaseActivity, e, 4);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        // The pending flag is cleared and the serial code released so the entry
                        // can be retried.
                        isLoading = false;
                        mSkuSNList.remove(saveSn);
                        DialogJst.showError(mBaseActivity, msg, 3);

                        // Non-bin failures drop the sub-pack multiplier unless the bin is locked.
                        if (type != 3) {
                            if (!isLockBin) {
                                //非锁定模式下清除倍数
                                multipleText.setTag(0);
                                multipleText.setText("");
                            }
                        }

                        if (type == 1) {
                            skuEdit.setText("");
                            setFocus(skuEdit);
                        } else if (type == 2) {
                            qtyEdit.setText("");
                            if (JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false)) {
                                setFocus(mWeightInputView.getEditor());
                            } else {
                                setFocus(qtyEdit);
                            }
                        } else if (type == 3) {
                            // A failed bin save forgets the bin. If the batch panel is open it
                            // reopens; otherwise focus goes to the bin field, or to the item field
                            // when locked.
                            mBinName = "";
                            if (mProductView.getVisibility() == View.VISIBLE) {
                                mProductView.init(true);
                            } else {
                                if (!isLockBin) {
                                    binEdit.setText("");
                                    fillRecommendBinInfo();
                                    setFocus(binEdit);
                                } else {
                                    skuEdit.setText("");
                                    setFocus(skuEdit);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Example: last item A in bin B1. Scanning A again reuses B1 unless onshelf_samesku_change_bin
     * is on, then only when locked; scanning item C reuses B1 only when locked. Any empty value
     * means no reuse.
     */
    private boolean checkLastSku(String sku) {
        if (StringUtil.isEmpty(lastSkuid))
            return false;
        if (StringUtil.isEmpty(lastBin))
            return false;
        if (StringUtil.isEmpty(sku))
            return false;
        if (sku.equalsIgnoreCase(lastSkuid)) {
            if (!JustSP.get().getBoolean("onshelf_samesku_change_bin", false)) {
                return true;
            }
            return isLockBin;
        } else {
            return isLockBin;
        }

    }

    /**
     * Updates the icon and flag, persists them, and clears every remembered bin through
     * resetLockBin().
     */
    private void setLockBinTxt(boolean isLock) {

        if (isLock) {
            lockTxt.setImageResource(R.drawable.ic_lock);
            lockTxt.setSelected(true);
        } else {
            lockTxt.setImageResource(R.drawable.ic_unlock);
            lockTxt.setSelected(false);
        }

        this.isLockBin = isLock;
        mSp.putString("ErpOnShelvesLockBin", String.valueOf(this.isLockBin));
        resetLockBin();
    }

    /**
     * Clears the last item and bin, the bin field, mBinName and the bound bin.
     */
    private void resetLockBin() {
        lastSkuid = "";
        lastBin = "";
        binEdit.setText("");
        mBinName = "";
        defaultBin = "";
    }

    /**
     * JSON labels give their pack_id; when parsing fails the raw text is used. Both pass through
     * formatPackId().
     */
    private String getPackId(String str) {
        try {

            ScanModel json = JSON.parseObject(str, ScanModel.class);
            String packId = json.pack_id;
            return formatPackId(packId);


        } catch (Exception e) {
            e.printStackTrace();
            return formatPackId(str);
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Batch panels get the result first; if either one handles it, no other handling runs.
        if (mProductView.onActivityResult_2(requestCode, resultCode, data)
                || mProductViewDst.onActivityResult_2(requestCode, resultCode, data)) {
            return;
        }

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Only the remark visibility depends on the settings screen here.
                case REQUEST_CODE_SETTING_BY_PACK:
                    showRemarkIfNeed();
                    break;
                case 33:
                // A picked item goes through the normal lookup, with isChooseSkuCode set so the
                // picker does not open again.
                case 105:
                    if (data != null) {
                        String skuid = data.getStringExtra("skuid");
                        if (StringUtil.isNotEmpty(skuid)) {
                            skuEdit.setText(skuid);
                            isChooseSkuCode = true;

                            doSkuEnter(skuid, skuid, "");
                        }
                    }

                    break;

                case 2:
                    PhotoSearchHelper.getInstance(this).onActivityResult(requestCode, resultCode, data);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the photo search helper and speech recogniser before the base class tears down.
        PhotoSearchHelper.getInstance(this).release();
        if (mIatUtil != null) {
            mIatUtil.ofDestroy();
        }
        super.onDestroy();
    }

    /**
     * 显示商品爆款状态
     *
     * @param skuid
     * @param scanSkuId
     */
    private void doSkuShowHotSale(final String skuid, String scanSkuId) {
        // Shifts the scan history, then reloads item info only to show its sales state; this
        // replaces mSkuInfo.
        mLastScanTextTV.setText(mScanTextTV.getText());
        mScanTextTV.setText(skuid);
        CommonRequest.getSkuInfo(ErpOnShelvesPackActivity.this, Scan.OnlyQuery, skuid, skuid, scanSkuId,
                new CommonRequest.OnSkuLoadListener() {
                    @Override
                    public void onSkuLoaded(AjaxInfo ajaxInfo) {
                        if (ajaxInfo.IsSuccess) {
                            mSkuInfo = (SkuInfo) ajaxInfo.Obj;
                            if (mSkuInfo == null) {
                                DialogJst.showError(mBaseActivity, "服务器返回数据异常，请退出重试", 3);
                                setFocusAndSetText(skuEdit, "");
                            } else {
                                if (StringUtil.isNotEmpty(mSkuInfo.sales) && JustSP.get().getBoolean("SHOW_HOT_SALE", false)) {
                                    mTvHotSale.setText(mSkuInfo.sales_state + "(" + mSkuInfo.sales + ")");
                                }
                            }
                        } else {
                            DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg == null ? "商品信息不存在" : ajaxInfo.ErrorMsg, 3);
                            skuEdit.setText("");
                        }
                    }
                });
    }


    /**
     * 判断唯一码(SN)是否在仓位上
     *
     * @param skuSn
     */
    private void loadSkuSnBins(final String skuSn) {
        // Asks which bin holds the serial code. An empty return value ends the flow here;
        // otherwise the result decides whether analysisSkuInfo() runs.
        List<String> mSkuSnList;
        mSkuSnList = new ArrayList<>();
        mSkuSnList.add(skuSn);
        CommonRequest.loadSkuSnBins(this, mSkuSnList, new CommonRequest.OnCommonLoadListener() {
            @Override
            public void onCommonLoaded(AjaxInfo ajaxInfo) {
                if (ajaxInfo.IsSuccess) {
                    if (StringUtil.isEmpty(ajaxInfo.SrcReturnValue)) {
                        return;
                    }


                    JSONObject data = JSONObject.parseObject(ajaxInfo.SrcReturnValue);
                    if (!(data == null || data.isEmpty())) {
                        String bin = StringUtil.getString(data, skuSn);
                        // The block needs forced serial scanning by pack, a serial item, control
                        // status 3 and a non-empty bin for the code.
                        if (WmsConfig.getInstance().getConfig().IsForceScanSkuSnByPack && mSkuInfo.isSkuSn()
                                && WmsConfig.getInstance().getConfig().GetSkuSnControlStatus == 3 && !StringUtil.isEmpty(bin)) {

                            DialogJst.showError(mBaseActivity,
                                    "唯一码/序列号 " + mSkuInfo.srcScanTxt + (StringUtil.isEmpty(bin) ? " 不在仓位上，不允许操作" : " 属于仓位" + bin + "，不允许操作"),
                                    3);
                            setFocusAndSetText(skuEdit, "");
                            return;
                        }
                    }
                    analysisSkuInfo();

                } else {
                    DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
                    setFocusAndSetText(skuEdit, "");
                }
            }
        });
    }

    /**
     * 获取SKU信息，商品编码输入完成后提交表单
     *
     * @param srcTxt
     * @param keyValue
     * @param barcode
     */
    private void doSkuEnter(String srcTxt, final String keyValue, String barcode) {
        // Item lookup for put-away: the scan is resolved to mSkuInfo, checked against the
        // serial-scan rules, then passed to analysisSkuInfo(), possibly after a serial bin check.
        mLastScanTextTV.setText(mScanTextTV.getText());
        mScanTextTV.setText(keyValue);
        CommonRequest.getSkuInfo(ErpOnShelvesPackActivity.this, Scan.Shelve, srcTxt, keyValue, barcode,
                new CommonRequest.OnSkuLoadListener() {
                    @Override
                    public void onSkuLoaded(AjaxInfo ajaxInfo) {
                        if (ajaxInfo.IsSuccess) {
                            mSkuInfo = (SkuInfo) ajaxInfo.Obj;
                            if (mSkuInfo == null) {
                                DialogJst.showError(mBaseActivity, "服务器返回数据异常，请退出重试", 3);
                                setFocusAndSetText(skuEdit, "");
                            } else {
                                // Items that must be handled by serial in bins are refused when
                                // scanned by plain code.
                                if (SkuUtil.isInvalidByBinMustScanSn(mSkuInfo)) {
                                    DialogJst.showError(mBaseActivity, "开启仓内操作强制扫描唯一码，请扫描唯一码/序列号", 3);
                                    setFocusAndSetText(skuEdit, "");
                                    return;
                                }

                                if (WmsConfig.getInstance().getConfig().IsForceScanSkuSnByPack
                                    && mSkuInfo.isSkuSn() && WmsConfig.getInstance().getConfig().GetSkuSnControlStatus == 3) {
                                    loadSkuSnBins(mSkuInfo.srcScanTxt);
                                } else {
                                    analysisSkuInfo();
                                }
                            }
                        } else {
                            DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg == null ? "商品信息不存在" : ajaxInfo.ErrorMsg, 3);
                            skuEdit.setText("");
                        }
                    }
                });
    }

    private void analysisSkuInfo() {
        // An item with several codes opens the code picker, passing the list through JustSP temp
        // data. The choice returns under request 105 and restarts doSkuEnter().
        if (mSkuInfo.skuCodeItems != null && mSkuInfo.skuCodeItems.size() > 1 && !isChooseSkuCode) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("skuCodeItems", "1");
            bundle.putString("co_id", mCoId);
            intent.putExtras(bundle);
            intent.setClass(this, ErpSkuListActivity.class);
            JustSP.get().saveTempData(mSkuInfo.skuCodeItems.toJSONString());
            startActivityForResult(intent, 105);
            setFocusAndSetText(skuEdit, "");
            return;
        }

        showSkuInfo(mSkuInfo);

        isChooseSkuCode = false;

        if (_WMSSetting.EnableProducedBatch) {
            mIsEnableProductionBatch = mSkuInfo.IsEnableProductionBatch;
        }


        // For a disabled item, confirming goes straight to doSkuScanSuccess() and skips the
        // shelf-life and weight checks below; isSkuInputSn keeps its earlier value.
        if (mSkuInfo.EnableString.equals("-1")) {
            WaveSound.getInstance().playSkuForbidNoMax(mBaseContext);

            DialogJst.sendConfrimMessage(mBaseActivity, "商品禁用,是否继续操作？", new DialogJst.OnActionListener() {
                @Override
                public void onConfirm() {
                    doSkuScanSuccess(mSkuInfo);
                }

                @Override
                public void onCancel() {
                    skuEdit.setText("");
                }
            });
        } else if (isEndDate && _WMSSetting.EnableProducedBatch
                && mSkuInfo.IsEnableProductionBatch && mSkuInfo.ShelfLife == 0) {
            DialogJst.showError(mBaseActivity, "请先设置保质期", 3);
            setFocusAndSetText(skuEdit, "");

        } else {
            // Weight-based entry needs a unit weight, except for serial items or each-scan mode.
            if (JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false)
                    && !mSkuInfo.isSkuSn() && !isByEach && mSkuInfo.Weight == 0) {
                DialogJst.showError(mBaseActivity, "商品编码：" + mSkuInfo.SkuId + "，无重量，请在商品资料中维护商品净重", 3);
                setFocusAndSetTextNoDelay(skuEdit, "");
                return;
            }

            isSkuInputSn = mSkuInfo.isSn;
            if (StringUtil.isNotEmpty(mSkuInfo.sales) && JustSP.get().getBoolean("SHOW_HOT_SALE", false)) {
                mTvHotSale.setText(mSkuInfo.sales_state + "(" + mSkuInfo.sales + ")");
            }

            doSkuScanSuccess(mSkuInfo);
        }
    }

    /**
     * Records the serial mode, applies the sub-pack multiplier, starts the bin query through
     * checkSkuEdit() and shows the item's other_1 attribute when enabled.
     */
    private void doSkuScanSuccess(SkuInfo skuInfo) {
        mSkuInfo = skuInfo;
        if (StringUtil.isNotEmpty(mSkuInfo.sales) && JustSP.get().getBoolean("SHOW_HOT_SALE", false)) {
            mTvHotSale.setText(mSkuInfo.sales_state + "(" + mSkuInfo.sales + ")");
        }

        WmsConfig.getInstance().getConfig();
        isBySkuSN = mSkuInfo.isSkuSn();
        // With a sub-pack count the scanned code is replaced by the item code, so the bin query
        // and the duplicate check use the plain item.
        if (_WMSSetting.ProducedBatchSkuPack && skuInfo.SubPackQty > 0) {
            multipleText.setText("X " + skuInfo.SubPackQty);
            multipleText.setTag(skuInfo.SubPackQty);
            skuInfo.ScanSkuId = skuInfo.SkuId;
            skuEdit.setText(skuInfo.ScanSkuId);
        }
        checkSkuEdit(skuInfo.ScanSkuId, skuInfo.SkuId);

        if (JustSP.get().getBoolean("show_product_other_1", false) &&
                !StringUtil.isEmpty(mSkuInfo.other_1)) {
            mTvOther1.setText("其他属性：" + mSkuInfo.other_1);
            mTvOther1.setVisibility(View.VISIBLE);
        } else {
            mTvOther1.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the item's pack rows and takes mPackId from the first one; errors only show a message.
     */
    private void loadData(String skuid, String type) {
        List<Object> list = new ArrayList<Object>();
        list.add(skuid);
        list.add(type);
        JustRequestUtil.post(ErpOnShelvesPackActivity.this,
                "/app/wms/Pack/ItemCount.aspx?isByProducedDate=true&&isAllowReturnValue=true", "GetSkuBin", list,
                new RequestCallBack<List<BatchIdListModel>>() {
                    @Override
                    public void onSuccess(List<BatchIdListModel> supplierListModelList, String msg) {
                        try {
                            if (supplierListModelList.size() > 0 && supplierListModelList.size() > 0) {
                                BatchIdListModel data = supplierListModelList.get(0);
                                mPackId = data.pack_id;
                            }
                        } catch (Exception e) {
                            DialogJst.showError(mBaseActivity, e, 3);
                        }

                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        DialogJst.showError(mBaseActivity, msg, 3);
                    }
                });
    }

    /**
     * Closes whichever batch panels are visible.
     */
    private void resetProduct() {
        if (mProductView.getVisibility() == View.VISIBLE) {
            mProductView.init(false);
        }
        if (mProductViewDst.getVisibility() == View.VISIBLE) {
            mProductViewDst.init(false);
        }
    }


    /**
     * 请求0库存的仓位信息
     */
    private void loadZeroBin() {
        // Runs only when an item is known and the bin field has focus. The dialog fills the bin
        // field with the chosen bin only if that field still has focus.
        try {
            if (StringUtil.isEmpty(mSkuId) || !binEdit.isFocused()) {
                return;
            }
            List<Object> params = new ArrayList<>();
            JSONObject param = new JSONObject();
            param.put("IsInit", "false");
            param.put("SkuId", mSkuId);
            param.put("FromWarehouseType", "default");
            params.add(param.toJSONString());
            JustRequestUtil.post(this, "/app/wms/ToPack/ToBin.aspx", "GetEmptyStockJson", params, new RequestCallBack<SkuBinInfoEntity>() {
                @Override
                public void onSuccess(SkuBinInfoEntity result, String msg) {
                    if (result == null || result.pack_item == null || result.pack_item.isEmpty()) {
                        ToastUtil.getInstance().showToast("[" + mSkuId + "]暂无库存为0的仓位");
                        return;
                    }
                    List<BinItem> binItems = new ArrayList<>();
                    for (SkuBinInfoEntity.PackItemBean item : result.pack_item) {
                        String desc = item.bin + "(" + item.qty + ")";
                        BinItem binItem = new BinItem(item.bin, desc);
                        binItems.add(binItem);
                    }
                    BinInfoDialog dialog = new BinInfoDialog(ErpOnShelvesPackActivity.this);
                    dialog.setOnBinSelectedListener(new BinInfoDialog.OnBinSelectedListener() {
                        @Override
                        public void onBinSelected(String bin) {
                            if (binEdit.isFocused()) {
                                binEdit.setText(bin);
                            }
                            dialog.dismiss();
                        }
                    });
                    dialog.show(binItems);
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    ToastUtil.getInstance().showToast(msg);
                }
            });
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    /**
     * Remark row visibility follows the preference, on by default.
     */
    private void showRemarkIfNeed() {
        if (JustSP.get().getBoolean("SWITCH_ON_SHELVES_SHOW_NOTE", true)) {
            mRlRemark.setVisibility(View.VISIBLE);
        } else {
            mRlRemark.setVisibility(View.GONE);
        }
    }

    /**
     * Compares the scanned bin only with the first warehouse group's bins. Example: bins [A1, B2],
     * scanning B2 saves, scanning C3 is refused; a group with no bins lets the save go ahead.
     */
    private void checkBin(BigDecimal bigQty) {
        String binStr = "";
        if (mBinList.size() > 0) {
            if (mBinList.get(0).SkuBinItemsWhId != null && mBinList.get(0).SkuBinItemsWhId.size() > 0) {
                // The loop stops at the bin of the first warehouse group matching the scanned bin,
                // or else keeps its last entry, and that bin is the one compared.
                for (int i = 0; i < mBinList.get(0).SkuBinItemsWhId.size(); i++) {
                    binStr = mBinList.get(0).SkuBinItemsWhId.get(i).bin;
                    if (StringUtil.equalsIgnoreCase(mBinName, binStr)) {
                        break;
                    }
                }
            }
        }
        if (StringUtil.isNotEmpty(binStr) && !StringUtil.equalsIgnoreCase(mBinName, binStr)) {
            showToast("当前仓位与绑定仓位不一致，不允许操作！");
            setFocusAndSetText(binEdit, "");
        } else {
            save(bigQty, 3);
        }
    }

    /**
     * Starts on a new line with the batch id and a comma, adds the date text from getEndDate(),
     * and puts the supplier name on another line; disabled batch or date fields are left out.
     */
    private String showBatchInfo(SkuBinInfoWhIdBean.SkuItem item) {
        String batchStr = "<br/>";
        String tempBatchId = item.batchId;
        if (isBatchIdUnable())
            tempBatchId = "";
        tempBatchId = !StringUtil.isEmpty(tempBatchId) ? tempBatchId : "";
        batchStr += tempBatchId + (StringUtil.isEmpty(tempBatchId) ? "" : " , ");
        String dateTxt = item.created;
        if (isDateUnable())
            dateTxt = "";
        dateTxt = !StringUtil.isEmpty(dateTxt) ? dateTxt : "";
        batchStr += getEndDate(mSkuId, dateTxt);
        batchStr += !StringUtil.isEmpty(item.supplierName) ? "<br/>" + item.supplierName : "";
        return batchStr;
    }

    /**
     * 扫描箱号后加载箱内商品的仓位信息
     */
    private void loadPackBinList() {
        // Pack-level query without SkuId; it fills the bound bin, bin list and item display.
        // Failures are ignored.
        LoadSkuBinBean bean = new LoadSkuBinBean();
        bean.PackId = mPackId;
        if (!TextUtils.equals(mCoId, "-1")) bean.PartnerBId = mCoId;
        bean.ToBinWhIds = mToBinWhIds;

        JustRequestUtil.postWebapi(Small.getContext(),
                10005,
                "/webapi/WmsApi/SkuBinQuery/LoadAndCalcSkuBinInfos",
                bean,
                new DataListener<SkuBinInfoWhIdBean>() {

                    @Override
                    public void onSuccess(int eventId, BaseResponse<SkuBinInfoWhIdBean> response) {
                        if (response.isSuccess() && response.hasData()) {
                            SkuBinInfoWhIdBean data = response.data;
                            defaultBin = data.bin;
                            mBinList.clear();
                            mBinList.addAll(data.sku_bin_items);
                            showBinList(false);

                            // Only sku_id and properties_value are passed to showSkuInfo().
                            JSONObject skuInfo = new JSONObject();
                            skuInfo.put("sku_id", data.sku_id);
                            skuInfo.put("properties_value", data.properties_value);
                            showSkuInfo(skuInfo);
                        }
                    }

                    @Override
                    public void onFailure(int eventId, BaseResponse<SkuBinInfoWhIdBean> response) {

                    }
                });
    }

    /**
     * Fixed value handed to the base class hook, so every instance of this screen uses the same
     * tag.
     */
    @Override
    public String getEachTag() {
        return "ON_SHELVES_EACH";
    }

}
