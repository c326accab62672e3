/*
 * Runs a cross-warehouse transfer-out screen that works in one of two modes, chosen in settings
 * and stored in shared preferences. In pack mode, each scanned box code is posted to the server,
 * which binds it to a transfer order; the order id is kept in mIoId, and the order is then
 * confirmed or cancelled. In bin mode, the user scans a bin (or picks an out warehouse, whose
 * special bin code stands in for it), which loads that bin's stock into binSkuCache. Each sku scan
 * then runs loadSkuInfo, analysisSkuInfo, getSku, the batch handling and goQty, and setQty adds
 * the amount to the local mBinList rows, which are submitted in one request. The chosen in and out
 * warehouses are saved per user and company under keys ending in KEY_MD5, and reset clears the
 * scan state between uses.
 */
package com.tortarel.JustErp.app.wms.erp.allocate.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.braletro.app.lib.utils.commons.MD5Utils;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.customview.LockWhView;
import com.tortarel.JustErp.app.wms.customview.ProductViewV2;
import com.tortarel.JustErp.app.wms.customview.ScanEditText;
import com.tortarel.JustErp.app.wms.erp.allocate.adapter.ErpAllocateOutAdapter;
import com.tortarel.JustErp.app.wms.erp.allocate.model.CheckBinSkuItem;
import com.tortarel.JustErp.app.wms.erp.allocate.model.WarehouseBean;
import com.tortarel.JustErp.app.wms.erp.allocate.model.request.CreateAllocateByPackReqBean;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpBatchIdListActivity;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuInfoActivity;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuListActivity;
import com.tortarel.JustErp.app.wms.erp.common.util.WhIdTypeUtil;
import com.tortarel.JustErp.app.wms.erp.onshelves.model.WhInfo;
import com.tortarel.JustErp.app.wms.erp.otherinout.model.IIdBean;
import com.tortarel.JustErp.app.wms.model.BatchIdListModel;
import com.tortarel.JustErp.app.wms.model.Bins;
import com.tortarel.JustErp.app.wms.model.ProductViewDataBean;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.DataWrapperItem;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.model.erp.DefaultPackBatchBean;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.BaseReqBean;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.CompanyUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.QtyUtil;
import com.tortarel.JustErp.lib.logic.util.SkuUtil;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.logic.util.skuloader.Scan;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.utils.NeatKeyMap;
import com.tortarel.common_http.listener.DataListener;
import com.tortarel.common_http.model.base.BaseResponse;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 调拨出库---按箱
 */
public class ErpAllocateOutActivity extends ErpBaseActivity implements View.OnClickListener {
    /**
     * Request codes for the screens started from this activity; the sku-code chooser, sku list and
     * barcode scanner results are matched by literal codes in onActivityResult instead.
     */
    private final static int REQUEST_CODE_SETTING = 100;
    private final static int REQUEST_CODE_CHOOSE_IN_WAREHOUSE = 101;
    private final static int REQUEST_CODE_CHOOSE_OUT_WAREHOUSE = 102;
    private final static int REQUEST_QUERY_CODE = 201;

    private TextView titleTxt;                    //界面title
    private TextView scanType;                    //扫描类型
    private TextView ioIdTxt;                    //调拨单号
    private Button allocateSubmitAndConfirm;    //提交并确认
    private TextView sanPackTxt;                //扫描的箱号
    private Button allocateSubmitBtn;            //按箱提交
    private Button allocateCancelBtn;            //取消调拨
    private Button resetBtn;
    private ImageView mIvSetting;                //设置按钮
    private TextView totalPackTxt;                //总箱数
    private TextView totalQtyTxt;                //总数量
    private ScanEditText skuEdit;                //商品编码输入框
    private ScanEditText packEdit;                //箱码输入框
    private EditText qtyEdit;                    //数量输入框
    private TextView mSubpackQtyUnitTV;                //数量单位
    private ImageView mIvScan;                    //扫条码
    private ProductViewV2 mProductViewDst;        //生产信息
    private TextView mTvPackTitle;                //箱码title

    /**
     * Pack-mode running totals shown on screen; setSanStatus adds to them and reset(true) sets
     * them back to zero.
     */
    private BigDecimal totalPack;                //总箱数
    private BigDecimal totalQty;                //总数量
    /**
     * 0 means no transfer order yet; the first successful pack scan stores the server's id here,
     * and every later pack scan sends it back so the packs join the same order.
     */
    private long mIoId;                            //调拨单号
    /**
     * Keyed by the bin string from getRealBinStr; the first sku scanned on a bin stores 1 if it is
     * a unique-code item and -1 if not, and analysisSkuInfo rejects later scans of the other kind.
     */
    private HashMap<String, Integer> mBinSnStatus = new HashMap<>();//存放仓位是否为唯一码
    private RelativeLayout mRlSku; //sku行
    private RelativeLayout mRlBinOrPack;//箱或者仓位行
    private RelativeLayout mRlQty; //数量行

    /**
     * Used as the row's Bin value in setQty when isProBatch() is true; filled from the batch list
     * result or from the first entry loadData receives.
     */
    private String packId;//批次扫箱返回的packId
    //扫描箱后，绑定的sku缓存
    private NeatKeyMap<String, CheckBinSkuItem> binSkuCache = new NeatKeyMap<>();
    /**
     * Set when the user picks one code from the chooser, so analysisSkuInfo does not open the
     * chooser again for the same scan; analysisSkuInfo clears it once it goes past that check.
     */
    private boolean isChooseSkuCode = false;

    /**
     * Only true in bin mode with the matching preference on; then each scan adds mEachUnit instead
     * of asking for a quantity.
     */
    private boolean isZhuDefaultNum;//注:先输数量 默认1
    /**
     * Read from preferences with 1 as the default; goQty uses it as the per-scan amount when
     * isZhuDefaultNum is on.
     */
    private int mEachUnit = 1;
    /**
     * Read from the "isAllocateOut" preference and also requires PackActivated, so with packs off
     * this is always false.
     */
    private boolean isAllocateOutByPack; //true-按箱，false-按仓位
    private WarehouseBean mInWh;//当前调入分仓
    /**
     * Holds the scanned unique code for the sku being added, or "" for ordinary items; setQty
     * attaches it to the row it fills.
     */
    private String mCurrentSkusn;//正在扫描的sn码
    private LinearLayout mIncountGoodsSelectBtn;//查看商品库存

    private RelativeLayout binSelectBtn;// 扫描分仓

    /**
     * Holds the upper-cased unique codes already in the list, so the sku callback can refuse a
     * second scan of the same code; row deletion removes their codes and reset(true) empties it.
     */
    private Set<Object> mSkuSNList = new HashSet<>();//出库唯一码集合,每次出库都需要加缓存
    private RelativeLayout mRlAllocateOutBin;//按仓位的 仓库选择
    private TextView mTvAllocateOutText;//按仓位 仓库类别

    /**
     * Switched by the two view tabs; getAdapterData groups rows by IId when true and lists each
     * row when false.
     */
    private boolean isByIId;//是否是iid的形式，默认是SkuId的形式
    private TextView mTvBySku;//按商品查看
    private TextView mTvByIId;//按款式查看

    private LinearLayout mLlResult;//结果哪一行（按箱调拨查看记录）
    private LinearLayout mLlBinResult;//结果哪一行（按仓位调拨查看记录）
    private TextView mTvResultNum;//调拨清单
    private SwipeMenuListView mLvResultList;//结果哪一行（按箱调拨查看记录的列表）
    private ImageView lockTxt; //锁定仓位按钮
    /**
     * Mirrored into the "ErpAllocateOutBin" preference by setLockBinTxt; when the lock is shown
     * and on, reset(false) keeps the scanned bin.
     */
    private boolean isLockBin = false; //锁定仓位按钮
    //按仓位调拨明细
    private String mWhId;
    /**
     * Bin id from the last CheckBin response; it is passed to the batch list and default-batch
     * lookups.
     */
    private String mBinId = "";
    /**
     * Pack type from the last CheckBin response; it stays "" until then, so the "Pack" comparison
     * in the batch predicates is false.
     */
    private String mPackType = "";
    /**
     * Sum of all row quantities in mBinList; it is null until initValue's reset(true) sets it to
     * zero, and setQty and removeListItem keep it in step with the rows.
     */
    private BigDecimal count;
    /**
     * A batch quantity above zero replaces the cached bin stock as the limit in the quantity
     * check, setQty and getLocalQty; analysisSkuInfo sets it back to zero for each new sku.
     */
    private BigDecimal mBatchQty = BigDecimal.ZERO;
    private ErpAllocateOutAdapter erpAllocateOutAdapter;//调拨adapter
    /**
     * Rows of the bin-mode transfer, sent as "Bins" by searchPackInfoByBin; several scans of the
     * same key add to one row instead of making a new one.
     */
    private List<Bins> mBinList = new ArrayList<>();
    /**
     * Style, property and name of the last sku looked up in getSku; setQty copies them into a
     * newly created row.
     */
    public String IId = "";
    public String PropertiesValue = "";
    public String Name = "";
    private boolean isChooseOutBin;//选择调出的方式（按仓位）
    /**
     * Id of the chosen out warehouse; 0 means none, and the scan callbacks refuse input in
     * out-warehouse mode until one is chosen.
     */
    private int mOutWhId; //调出的仓库，仓库类别id
    private LockWhView mLockWhView;//虚拟仓
    /**
     * Suffix for the saved warehouse preferences, built from the user id and owner company id, so
     * each user and company keeps its own choices.
     */
    private final String KEY_MD5 = MD5Utils.md5(JustSP.get().getUserID() + "_" + CompanyUtil.getOwnerCoId());


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initComponse must run before initValue, because initValue uses the views and listeners
        // it sets up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_allocate_out_pack);
        initComponse();
        initValue();
    }

    private boolean isInputLock;
    /**
     * Adds one delete item to every list row; it has index 0, which the menu listener in initValue
     * handles.
     */
    private SwipeMenuCreator creator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu) {
            SwipeMenuItem openItem = new SwipeMenuItem(
                    getApplicationContext());
            openItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
                    0x25)));
            openItem.setWidth(DensityUtil.dp2px(90));
            openItem.setTitle("删 除");
            openItem.setTitleSize(18);
            openItem.setTitleColor(Color.WHITE);
            menu.addMenuItem(openItem);
        }
    };


    /**
     * Only touches bin mode. With each-scan on, the quantity row is shown prefilled with mEachUnit
     * if a default number is set and hidden otherwise; without each-scan it is shown empty for
     * manual entry.
     */
    private void updateZhuView() {
        if (!isAllocateOutByPack) {
            if (isByEach) {
                if (isZhuDefaultNum) {
                    qtyEdit.setText(String.valueOf(mEachUnit));
                    mRlQty.setVisibility(View.VISIBLE);
                } else {
                    mRlQty.setVisibility(View.GONE);
                }
            } else {
                qtyEdit.setText("");
                mRlQty.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Order matters here: the adapter is created before reset(true), which calls changeListData on
     * it and also sets count to zero for the first time, and the mode flags are read before the
     * views are laid out for that mode.
     */
    private void initValue() {
        titleTxt.setText("跨仓调拨出");
        setFocus(packEdit);
        initSwitchValue();
        erpAllocateOutAdapter = new ErpAllocateOutAdapter(this, getAdapterData());
        // The bin column is hidden in out-warehouse mode and for production batches, because rows
        // then carry the warehouse's special code or a pack id instead of a scanned bin.
        erpAllocateOutAdapter.setIsNotShowBin(isChooseOutBin || isProBatch()); //false 才显示bin。
        // The stock-view button is hidden only when packs are off and an out warehouse is chosen;
        // onClick handles every other combination.
        mIncountGoodsSelectBtn.setVisibility(!WmsConfig.getInstance().getConfig().PackActivated && isChooseOutBin ? View.GONE : View.VISIBLE);
        mLvResultList.setAdapter(erpAllocateOutAdapter);
        mLvResultList.setMenuCreator(creator);
        mLvResultList.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        mLvResultList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // The row position is captured now and removed only after the user
                        // confirms; cancelling leaves the list unchanged.
                        DialogJst.sendConfrimMessage(mBaseActivity, "确认删除？", new Handler() {
                            public void handleMessage(Message msg) {
                                removeListItem(position);
                            }
                        });
                        break;
                }
                return false;
            }
        });

        // When switchByeach() reports each-scan on, the quantity row follows isZhuDefaultNum as in
        // updateZhuView; otherwise it is shown empty for manual input.
        zhuTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (switchByeach()) {
                    if (isZhuDefaultNum) {
                        qtyEdit.setText(String.valueOf(mEachUnit));
                        mRlQty.setVisibility(View.VISIBLE);
                    } else {
                        mRlQty.setVisibility(View.GONE);
                    }
                } else {
                    mRlQty.setVisibility(View.VISIBLE);
                    qtyEdit.setText("");
                }
            }
        });
        //锁定仓位
        lockTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                setLockBinTxt(!isLockBin);
            }
        });
        // Lays out the views for the current mode, then runs a full reset so all totals, lists and
        // caches start empty.
        isBinOrBox();
        reset(true);
        //调入的分仓
        WarehouseBean mInWh = JSON.parseObject(JustSP.get().getString("allocate_out_in_wh_" + KEY_MD5), WarehouseBean.class);
        if (mInWh != null) {
            this.mInWh = mInWh;
            scanType.setText(mInWh.name + (mInWh.selectWhInfo == null ? "" : (":" + mInWh.selectWhInfo.name)));
        }
        //调出的仓库
        if (isChooseOutBin) {
            WhInfo outWhInfo = JSON.parseObject(JustSP.get().getString("allocate_out_out_wh_" + KEY_MD5), WhInfo.class);
            if (outWhInfo != null && StringUtil.isNotEmpty(outWhInfo.wh_id) && StringUtil.isNotEmpty(outWhInfo.name)) {
                mOutWhId = StringUtil.toInt(outWhInfo.wh_id);
                mTvAllocateOutText.setText(outWhInfo.name);
                if (mOutWhId > 0 && WmsConfig.getInstance().getConfig().PackActivated) {
                    doSpecialEnter(mOutWhId, outWhInfo.name);
                }
            }
        }
        initByStatus();
        mLockWhView.setVisibility(isInputLock ? View.VISIBLE : View.GONE);
    }

    /**
     * Reads the mode flags from preferences. With PackActivated off, "isAllocateOut" is written as
     * "false" first, so bin mode is forced; isZhuDefaultNum and isInputLock can only be true in
     * bin mode.
     */
    private void initSwitchValue() {
        if (!WmsConfig.getInstance().getConfig().PackActivated) {
            mSp.putString("isAllocateOut", "false");
        }
        isAllocateOutByPack = mSp.getString("isAllocateOut", "true").equalsIgnoreCase("true") && WmsConfig.getInstance().getConfig().PackActivated;
        isChooseOutBin = mSp.getBoolean("key_choose_allocate_out_bin");//true 调拨按仓位扫描，false 调拨按箱扫描
        isZhuDefaultNum = !isAllocateOutByPack && JustSP.get().getBoolean("key_otherinout_out_zhu_num_switch");
        mEachUnit = JustSP.get().getInt("key_otherinout_out_zhu_num", 1);
        isInputLock = mSp.getBoolean("key_allocate_out_lock_wh") && !isAllocateOutByPack;
    }

    /**
     * 是否按箱调拨
     */
    private void isBinOrBox() {
        //调出的分仓
        if (isChooseOutBin) {
            mRlAllocateOutBin.setVisibility(View.VISIBLE);
        } else {
            mRlAllocateOutBin.setVisibility(View.GONE);
        }
        if (isAllocateOutByPack) {
            //按箱调拨
            mRlBinOrPack.setVisibility(View.VISIBLE);
            mTvPackTitle.setText("箱号");
            mRlSku.setVisibility(View.GONE);
            mRlQty.setVisibility(View.GONE);
            mLlResult.setVisibility(View.VISIBLE);
            allocateCancelBtn.setVisibility(View.VISIBLE);
            resetBtn.setVisibility(View.GONE);
            mLlBinResult.setVisibility(View.GONE);
            lockTxt.setVisibility(View.GONE);
            mIvScan.setVisibility(View.VISIBLE);
        } else {
            //按仓位调拨
            mRlBinOrPack.setVisibility((WmsConfig.getInstance().getConfig().PackActivated && !isChooseOutBin) ? View.VISIBLE : View.GONE);
            mTvPackTitle.setText("仓位");
            mRlSku.setVisibility(View.VISIBLE);
            //注:先输数量 默认1
            updateZhuView();
            mLlResult.setVisibility(View.GONE);
            allocateCancelBtn.setVisibility(View.GONE);
            resetBtn.setVisibility(View.VISIBLE);
            mLlBinResult.setVisibility(View.VISIBLE);
            // The lock button needs both BinMultipleSku and the bin-lock display preference; when
            // shown, its last saved state is restored.
            if (_WMSSetting.BinMultipleSku) {
                if (JustSP.get().isBinLockShow()) {
                    lockTxt.setVisibility(View.VISIBLE);
                    setLockBinTxt(mSp.getString("ErpAllocateOutBin").equalsIgnoreCase("true"));
                } else {
                    lockTxt.setVisibility(View.GONE);
                }
            } else {
                lockTxt.setVisibility(View.GONE);
            }
            mIvScan.setVisibility(View.GONE);
        }
    }

    /**
     * Saves the new state to preferences so that isBinOrBox can restore it on the next visit.
     */
    private void setLockBinTxt(boolean isChecked) {
        isLockBin = isChecked;
        mSp.putString("ErpAllocateOutBin", String.valueOf(isLockBin));
        if (isLockBin) {
            lockTxt.setImageResource(R.drawable.lock_bin_on);
        } else {
            lockTxt.setImageResource(R.drawable.lock_bin_off);
        }

    }

    private void initComponse() {

        mIncountGoodsSelectBtn = (LinearLayout) findViewById(R.id.incount_goods_select_btn);
        lockTxt = (ImageView) findViewById(R.id.lock_txt);
        mRlBinOrPack = (RelativeLayout) findViewById(R.id.rl_bin_or_pack);
        mLlBinResult = (LinearLayout) findViewById(R.id.ll_bin_result);//按仓调拨的清单哪一行
        mTvResultNum = (TextView) findViewById(R.id.tv_result_num);//按仓调拨的清单文字
        mLvResultList = (SwipeMenuListView) findViewById(R.id.lv_result_list);//按仓调拨的清单调拨列表
        mLlResult = (LinearLayout) findViewById(R.id.ll_result);//按箱调拨的哪一行
        mRlSku = (RelativeLayout) findViewById(R.id.rl_sku); //sku行
        mRlQty = (RelativeLayout) findViewById(R.id.rl_qty); //qty行
        binSelectBtn = (RelativeLayout) findViewById(R.id.bin_select_btn);//扫描分仓
        packEdit = (ScanEditText) findViewById(R.id.pack_edit);
        // The box/bin field starts unfocusable; focus is given later through setFocus in reset and
        // the scan handlers.
        packEdit.setFocusable(false);
        titleTxt = (TextView) findViewById(R.id.top_title);
        scanType = (TextView) findViewById(R.id.scan_type);
        ioIdTxt = (TextView) findViewById(R.id.ioid_text);
        sanPackTxt = (TextView) findViewById(R.id.san_pack_text);
        totalPackTxt = (TextView) findViewById(R.id.total_pack_text);
        totalQtyTxt = (TextView) findViewById(R.id.total_qty);
        allocateSubmitBtn = (Button) findViewById(R.id.allocate_submit_btn);
        allocateCancelBtn = (Button) findViewById(R.id.allocate_cancel_btn);
        resetBtn = (Button) findViewById(R.id.reset_btn);
        skuEdit = (ScanEditText) findViewById(R.id.et_sku_id);

        qtyEdit = (EditText) findViewById(R.id.et_scan_qty);
        mSubpackQtyUnitTV = (TextView) findViewById(R.id.txt_SubPackQty);
        mIvScan = (ImageView) findViewById(R.id.iv_scan);
        mProductViewDst = (ProductViewV2) findViewById(R.id.product_view_dst);
        mTvPackTitle = (TextView) findViewById(R.id.tv_pack_title);
        allocateSubmitAndConfirm = (Button) findViewById(R.id.allocate_submit_and_confirm);
        mIvSetting = (ImageView) findViewById(R.id.top_right_setting);
        mRlAllocateOutBin = (RelativeLayout) findViewById(R.id.rl_allocate_out_bin); //是否是分仓
        mTvAllocateOutText = (TextView) findViewById(R.id.tv_allocate_out_text); //是否是分仓tv
        mLockWhView = (LockWhView) findViewById(R.id.v_lock_wh);
        mTvBySku = (TextView) findViewById(R.id.tv_by_sku);
        mTvByIId = (TextView) findViewById(R.id.tv_by_iid);
        mIvSetting.setVisibility(View.VISIBLE);
        allocateSubmitAndConfirm.setOnClickListener(this);
        // Submit-and-confirm is only offered when the AllocateSyncConfirm setting is on.
        allocateSubmitAndConfirm.setVisibility(_WMSSetting.AllocateSyncConfirm ? View.VISIBLE : View.GONE);
        addEditChangTextListener(packEdit);
        addEditChangTextListener(skuEdit);
        addEditChangNumTextListener(qtyEdit);

        // Both modes scan into this one field. An in warehouse is required first, and in
        // out-warehouse mode an out warehouse as well; the trimmed text then goes to the bin check
        // or the pack lookup, depending on the mode.
        packEdit.setOnScanHandleCallBack(new ScanEditText.OnScanHandleCallBack() {
            @Override
            public void callBack() {

                if (mInWh == null) {
                    DialogJst.showError(mBaseActivity, "请选择调入的分仓");
                    return;
                }
                if (isChooseOutBin && mOutWhId == 0) {
                    DialogJst.showError(mBaseActivity, "请选择调出的仓库");
                    return;
                }
                String text = packEdit.getText().toString().trim();
                if (!isAllocateOutByPack) {
                    doBinEditInputEnter(text);
                } else {
                    searchPackInfo(text);
                }
            }
        });
        // Handles a sku scan. The raw text and the formatted id are both kept, because loadSkuInfo
        // needs the original scan text as well as the id.
        skuEdit.setOnScanHandleCallBack(new ScanEditText.OnScanHandleCallBack() {

            @Override
            public void callBack() {
                if (isChooseOutBin && mOutWhId == 0) {
                    DialogJst.showError(mBaseActivity, "请选择调出的仓库");
                    return;
                }
                if (!StringUtil.isEmpty(skuEdit.getText().toString())) {

                    String originSkuID = skuEdit.getText().toString().trim();
                    String skuId = Utility.formatSkuId(skuEdit);

                    if (StringUtil.isEmpty(skuId)) {
                        return;
                    }

                    // With unique codes active, a code already in the list is refused here before
                    // any request is made; the check compares upper case because mSkuSNList stores
                    // upper case.
                    if (_WMSSetting.SkuSnActivated) {
                        if (mSkuSNList.contains(skuId.toUpperCase())) {
                            DialogJst.showError(ErpAllocateOutActivity.this, "唯一码重复扫描", 3);
                            skuEdit.setText("");
                            return;
                        }
                    }
                    if (checkSkuId(skuId)) {
                        loadSkuInfo(originSkuID, skuId);
                    }
                } else {

                    DialogJst.showError(mBaseActivity, "请输入商品编码");
                }
            }
        });
        // Validates a typed quantity before it is added. The limit is the cached stock for the
        // sku, replaced by the batch quantity when one was picked. Example: cache 10 and input 12
        // gives 10 − 12 < 0, so the input is refused. setQty then also subtracts what the list
        // already holds.
        setNumEditView(qtyEdit, new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                if (!StringUtil.isQty(qtyEdit.getText().toString().trim())) {
                    qtyEdit.setText("");
                    showToast("请输入正确的数量！");
                    return true;
                }
                QtyUtil.checkQty(ErpAllocateOutActivity.this, qtyEdit.getText().toString().trim(), new QtyUtil.OnQtyCheckListener() {
                    @Override
                    public void onSuccess() {
                        BigDecimal skuQty = BigDecimal.ZERO;
                        if (binSkuCache.get(skuEdit.getText().toString()) != null) {
                            skuQty = binSkuCache.get(skuEdit.getText().toString()).Qty;
                        }
                        if (DecimalUtil.greaterThanZero(mBatchQty)) {
                            skuQty = mBatchQty;
                        }
                        if (DecimalUtil.smallerThanZero(DecimalUtil.subtract(skuQty, qtyEdit.getText().toString()))) {
                            showToast("请填写正确的数量，该商品剩余可出库" + skuQty + "件");
                            qtyEdit.setText("");
                            return;
                        }
                        BigDecimal inputQty = DecimalUtil.toBigDecimal(qtyEdit.getText().toString());
                        BigDecimal qty = inputQty;
                        // With sub-pack units shown, the typed amount counts packs; the label "X
                        // 6" is stripped to 6, so an input of 2 adds 12.
                        if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && mSubpackQtyUnitTV.getText().length() > 0) {
                            qty = DecimalUtil.multiply(qty, mSubpackQtyUnitTV.getText().toString().replace("X ", ""));
                        }
                        setQty(qty);
                    }

                    @Override
                    public void onFail() {
                        qtyEdit.setText("");
                    }
                });

                return false;
            }
        }));

        mProductViewDst.setListener(new ProductViewV2.OnProductViewListener() {

            @Override
            public void onGoToBatchList() {

                // Opens the batch list for the current sku and bin; the result returns through
                // onActivityResult_2, which calls onBatchListLoaded.
                Intent intent = new Intent();
                intent.putExtra("skuInfo", mSkuInfo);
                intent.putExtra("isGJ", !isProducedBatchByDefaultPack());
                intent.putExtra("skuId", skuEdit.getText().toString());
                intent.putExtra("binType", "1");
                intent.putExtra("fromPackId", mBinId);
                intent.setClass(ErpAllocateOutActivity.this, ErpBatchIdListActivity.class);
                startActivityForResult(intent, ProductViewV2.CODE_REQUEST_BATCH_LIST);
            }

            @Override
            public void onBatchListLoaded(Intent data) {

                // Stores the picked batch's quantity and pack id; from then on the batch quantity,
                // not the bin cache, limits the amount.
                mBatchQty = DecimalUtil.toBigDecimal(data.getStringExtra("qty"));
                packId = data.getStringExtra("pack_id");

            }

            @Override
            public void onBatchDateLoaded() {
                goQty();
            }

            @Override
            public ProductViewDataBean getDataBean() {
                String pack = "";
                // A default batch is requested only outside production-batch mode, using the
                // out-warehouse predicate or the bin predicate depending on the mode.
                return ProductViewDataBean.build(mSkuInfo).needRequestDefaultBatch(!isProBatch() && (isChooseOutBin ? (isProducedBatchByDefaultPackAndEnable()) : isAllowMultipleBatchByBinAndEnable()), mBinId, pack);
            }
        });

        binSelectBtn.setOnClickListener(this);
        allocateSubmitBtn.setOnClickListener(this);
        allocateCancelBtn.setOnClickListener(this);
        resetBtn.setOnClickListener(this);
        mIncountGoodsSelectBtn.setOnClickListener(this);
        mIvScan.setOnClickListener(this);
        mIvSetting.setOnClickListener(this);
        mRlAllocateOutBin.setOnClickListener(this);
        mTvBySku.setOnClickListener(this);
        mTvByIId.setOnClickListener(this);

    }

    /**
     * Returns the cached stock of the sku, or zero when it is not cached, which makes setQty
     * refuse any positive amount.
     */
    private BigDecimal getMaxQty(String skuId) {
        if (binSkuCache != null && binSkuCache.containsKey(skuId)) {
            return binSkuCache.get(skuId).Qty;
        }

        return BigDecimal.ZERO;
    }

    /**
     * Returns the quantity of all list rows for this sku on this bin, so several batch rows of one
     * sku are added together. With a picked batch quantity as the limit, only that batch's rows
     * count.
     */
    private BigDecimal getLocalQty(String bin, String skuId) {
        BigDecimal qty = BigDecimal.ZERO;
        for (Bins bins : mBinList) {
            if (TextUtils.equals(bins.Skuid, skuId) && StringUtil.equals(bins.Bin, bin)
                    && (!DecimalUtil.greaterThanZero(mBatchQty) || StringUtil.equals(bins.BatchId, mProductViewDst.getBatchId()))) {
                qty = DecimalUtil.add(qty, bins.Qty);
            }
        }
        return qty;
    }

    /**
     * Without each-scan, and for items that are not unique-code items, focus moves to the quantity
     * field and the user types the amount. Otherwise the amount is added at once: 1 for unique
     * codes or when no default number is set, else mEachUnit; a sub-pack label such as "X 12"
     * overrides this with 12.
     */
    private void goQty() {
        if (!isByEach && !mSkuInfo.isSkuSn()) {
            setFocusAndSetText(qtyEdit, "");
            return;
        }
        BigDecimal qty = DecimalUtil.toBigDecimal((mSkuInfo.isSkuSn() || !isZhuDefaultNum) ? BigDecimal.ONE : mEachUnit);
        if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && mSubpackQtyUnitTV.getText().length() > 0) {
            qty = DecimalUtil.toBigDecimal(mSubpackQtyUnitTV.getText().toString().replace("X ", ""));
        }
        setQty(qty);
    }

    private void setQty(BigDecimal qty) {
        boolean isFind = false;
        // In production-batch mode rows are keyed by the batch's pack id instead of the bin text.
        String pack = isProBatch() ? packId : getRealBinStr();
        String skuId = skuEdit.getText().toString().trim();
        // Rejects the amount when it exceeds what is still available: the batch quantity if one
        // was picked, otherwise the cached bin quantity, minus what the list already holds for
        // this sku on this bin. Example: cache 10, listed 7, new 4 gives 4 > 3, so the row is
        // refused. A sku missing from the cache counts as 0 available, so any positive amount is
        // refused.
        if (DecimalUtil.greaterThan(qty, DecimalUtil.subtract(DecimalUtil.greaterThanZero(mBatchQty) ? mBatchQty : getMaxQty(skuId), getLocalQty(pack, skuId)))) {
            qtyEdit.setText("");
            setFocusAndSetTextNoDelay(skuEdit, "");
            showToast("仓库中指定商品[" + skuId + "]数量不够");
            return;
        }
        // With multiple batches allowed, a row matches only on the same bin, sku, batch id,
        // production date and supplier, so one sku on one bin in two batches gets two rows;
        // otherwise bin and sku alone decide, and the quantities are added to one row.
        for (int i = 0; i < mBinList.size(); i++) {
            if (isAllowMultipleBatchByBinAndEnable() || isProducedBatchByDefaultPackAndEnable()) {//允许同一个箱或仓位，同一商品存在多个箱或仓位
                if (StringUtil.equals(mBinList.get(i).Bin, pack)
                        && StringUtil.equals(mBinList.get(i).Skuid, skuId)
                        && StringUtil.equals(mBinList.get(i).BatchId, mProductViewDst.getBatchId())
                        && StringUtil.equals(mBinList.get(i).ProducedDate, mProductViewDst.getProducedDate())
                        && mBinList.get(i).SupplierId == mProductViewDst.getSupplierId()) {

                    mBinList.get(i).Qty = DecimalUtil.add(mBinList.get(i).Qty, qty);
                    if (!StringUtil.isEmpty(mCurrentSkusn)) {
                        mBinList.get(i).addSkusn(mCurrentSkusn);
                    }
                    isFind = true;
                    break;
                }
            } else {
                if (StringUtil.equals(mBinList.get(i).Bin, pack)
                        && StringUtil.equals(mBinList.get(i).Skuid, skuId)) {
                    mBinList.get(i).Qty = DecimalUtil.add(mBinList.get(i).Qty, qty);
                    if (!StringUtil.isEmpty(mCurrentSkusn)) {
                        mBinList.get(i).addSkusn(mCurrentSkusn);
                    }
                    isFind = true;
                    break;
                }
            }
        }
        // A new row takes the sku details saved by getSku and the batch, date, expiry and supplier
        // currently shown in the product view.
        if (!isFind) {
            Bins bins = new Bins();
            bins.Bin = pack;
            bins.Skuid = skuId;
            bins.Qty = qty;
            bins.IId = IId;
            bins.PropertiesValue = PropertiesValue;
            bins.Name = Name;
            if (!StringUtil.isEmpty(mCurrentSkusn)) {
                bins.addSkusn(mCurrentSkusn);
            }
            bins.BatchId = mProductViewDst.getBatchId();
            bins.ProducedDate = mProductViewDst.getProducedDate();
            bins.ExpirationDate = mProductViewDst.getExpirationDate();
            bins.SupplierName = mProductViewDst.getSupplierName();
            bins.SupplierId = mProductViewDst.getSupplierId();
            mBinList.add(bins);
        }
        // The unique code is recorded only here, after its row has been added, so a refused amount
        // does not block a rescan of the same code.
        if (!StringUtil.isEmpty(mCurrentSkusn)) {
            mSkuSNList.add(mCurrentSkusn.toUpperCase());
        }
        erpAllocateOutAdapter.changeListData(getAdapterData());
        count = DecimalUtil.add(count, qty);

        mTvResultNum.setText("调拨清单(" + DecimalUtil.getShowBigDecimal(count) + ")");
        sanPackTxt.setText("-------");
        // A partial reset keeps the list and totals and readies the fields for the next sku, then
        // offers to submit if the row limit is reached.
        reset(false);
        checkLimitNumDialog();
    }

    /**
     * Picks where focus goes next: the sku field when packs are off or in out-warehouse bin mode,
     * otherwise the box/bin field. isAll also clears every list, total, order id and cache, and
     * each scan calls it with false.
     */
    private void reset(boolean isAll) {
        ScanEditText currFocusEdit = skuEdit;
        if (!WmsConfig.getInstance().getConfig().PackActivated) {
            currFocusEdit = skuEdit;
        } else if (isChooseOutBin) {
            if (isAllocateOutByPack) {
                currFocusEdit = packEdit;
            } else {
                setFocus(packEdit, false);
                currFocusEdit = skuEdit;
            }
        } else {
            currFocusEdit = packEdit;
        }
        setFocus(qtyEdit, false);
        mSubpackQtyUnitTV.setText("");
        mProductViewDst.init(false);
        // With each-scan and a default number, the prefilled quantity is kept so that the next
        // scan reuses it.
        if (!isByEach || !isZhuDefaultNum) {
            qtyEdit.setText("");
        }
        skuEdit.setText("");
        if (isAll) {
            packEdit.setText("");
            sanPackTxt.setText("");
            ioIdTxt.setText("");
            totalPackTxt.setText("0");
            totalQtyTxt.setText("0");
            mBinList.clear();
            count = BigDecimal.ZERO;
            mIoId = 0;
            totalPack = BigDecimal.ZERO;
            mBinSnStatus.clear();
            mSkuSNList.clear();
            totalQty = BigDecimal.ZERO;
            // In out-warehouse mode the cache and mWhId describe the chosen warehouse's special
            // bin, which is only reloaded when a warehouse is chosen, so they are kept.
            if (!isChooseOutBin) {
                binSkuCache.clear();
                mWhId = null;
            }

            mTvResultNum.setText("调拨清单(" + DecimalUtil.getShowBigDecimal(count) + ")");
            mBinList.clear();
            erpAllocateOutAdapter.changeListData(getAdapterData());

            mBatchQty = BigDecimal.ZERO;
            packId = "";
            // Position 0 of the spinner is treated as no virtual warehouse chosen in
            // searchPackInfoByBin.
            mLockWhView.mSpinnerWhName.setSelection(0);

        } else {
            // With the bin lock shown and on, the scanned bin stays and the next scan goes to the
            // sku field; otherwise the bin is cleared and must be scanned again.
            if (lockTxt.getVisibility() == View.VISIBLE && isLockBin) {
                currFocusEdit = skuEdit;
            } else {
                packEdit.setText("");
            }
        }
        setFocusDelay(currFocusEdit, true);
    }

    /**
     * 根据箱号进行一通校验，符合条件则查询箱号详情
     */
    private void searchPackInfo(String packId) {
        packId = StringUtil.formatInput(packId);
        if (packId.isEmpty()) {
            showToast("请扫描箱号");
            return;
        }

        //校验箱号格式
        String formatPackId = formatPackId(packId);

        if (formatPackId.isEmpty() || WhIdTypeUtil.isSpecialCode(packId)) {
            showToast("箱号扫描错误");
            return;
        }

        sanPackTxt.setText(formatPackId);
        //箱号格式校验通过
        JustRequestUtil.postWebapi(this, "/webapi/WmsApi/Allocate/CreateAllocateByPack", new BaseReqBean(new CreateAllocateByPackReqBean(formatPackId, String.valueOf(mIoId), mInWh.id,
                mInWh.selectWhInfo == null ? "" : mInWh.selectWhInfo.wh_id)), new DataListener<JSONObject>() {

            @Override
            public void onSuccess(int eventId, BaseResponse<JSONObject> resp) {
                if (resp.isSuccess() && resp.hasData()) {
                    playEnd();
                    JSONObject jo = resp.data;

                    long ioId = StringUtil.getLongValue(jo, "ioId", 0);
                    BigDecimal packQty = StringUtil.getBigDecimal(jo, "bindedPackQty");
                    BigDecimal skuQty = StringUtil.getBigDecimal(jo, "qty");
                    boolean isBind = StringUtil.getBooleanValue(jo, "bind");

                    // A bound box with an order id is added to the totals. An unbound box that
                    // belongs to another order is refused when this screen already has an order;
                    // with no order yet, the user can confirm joining that order. A response with
                    // id 0 changes nothing.
                    if (isBind && ioId > 0) {
                        //箱号已调拨
                        setSanStatus(packQty, skuQty, ioId, BigDecimal.ZERO);
                    } else if (!isBind && ioId > 0) {
                        //箱号已在其他调拨中
                        if (mIoId > 0) {
                            //有调拨单号，说明是箱号冲突，强制中断
                            DialogJst.showError(mBaseActivity, ("此箱已指定调拨单" + ioId), 3);
                            packEdit.setText("");
                            setFocus(packEdit);
                        } else {
                            //无调拨单号
                            DialogJst.sendConfrimMessage(mBaseActivity, "此箱已调拨，是否继续调拨?",
                                    new Handler() {
                                        @Override
                                        public void handleMessage(Message msg) {
                                            // Passing the other order's id makes mIoId adopt it,
                                            // so later boxes go to that order.
                                            setSanStatus(packQty, skuQty, ioId, BigDecimal.ZERO);
                                        }
                                    });
                        }
                    }
                } else {
                    DialogJst.showError(mBaseActivity, resp.msg, 3);
                }
            }

            @Override
            public void onFailure(int eventId, BaseResponse<JSONObject> resp) {
                DialogJst.showError(mBaseActivity, resp.msg, 3);
            }
        });
    }

    //按仓位点击确认和仅确认
    private void searchPackInfoByBin(boolean isConfirm) {
        try {
            if (mInWh == null) {
                DialogJst.showError(mBaseActivity, "请选择调入的分仓");
                return;
            }
            int position = mLockWhView.mSpinnerWhName.getSelectedItemPosition();
            if (isInputLock && position == 0) {
                showToast("请选择虚拟仓");
                return;
            }
            JSONObject jo = new JSONObject();
            jo.put("InCoid", mInWh.id);
            jo.put("IsConfirm", isConfirm);
            jo.put("Bins", mBinList);
            if (StringUtil.isNotEmpty(mWhId) || (!WmsConfig.getInstance().getConfig().PackActivated && mOutWhId > 0)) {
                jo.put("WhId", StringUtil.isNotEmpty(mWhId) ? mWhId : mOutWhId);
            }
            if (mInWh.selectWhInfo != null) {
                jo.put("InWhId", mInWh.selectWhInfo.wh_id);
            }
            if (isInputLock && mLockWhView.mLockWhIdList.size() > 0) {
                jo.put("lockWhId", mLockWhView.mLockWhIdList.get(position));
            }
            JustRequestUtil.postWebapi(this, 10007, "/webapi/WmsApi/Allocate/ConfirmBinAllocateOut", jo, new DataListener<Object>() {
                        @Override
                        public void onSuccess(int eventId, BaseResponse<Object> resp) {
                            if (resp.code == 0) {
                                showToast("调拨已确认");
                                playEnd();
                                reset(true);
                            } else {
                                DialogJst.showError(mBaseActivity, resp.msg, 3);
                            }
                        }

                        @Override
                        public void onFailure(int eventId, BaseResponse<Object> resp) {
                            DialogJst.showError(mBaseActivity, resp.msg, 2);
                        }
                    }
            );

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A qty of zero counts the call as one more box, otherwise qty is added to the amount; both
     * callers pass zero. Example: totals of 2 boxes and 30 units plus a box of 15 give 3 and 45.
     */
    private void setSanStatus(BigDecimal packQty, BigDecimal skuQty, long ioId, BigDecimal qty) {
        mIoId = ioId;
        if (DecimalUtil.equalToZero(qty)) {
            totalPack = DecimalUtil.add(totalPack, 1);
        } else {
            totalQty = DecimalUtil.add(totalQty, qty);
        }
        totalQty = DecimalUtil.add(totalQty, skuQty);
        ioIdTxt.setText(String.valueOf(ioId));
        sanPackTxt.setText("-------");
        if (!WhIdTypeUtil.isSpecialCode(getRealBinStr())) {
            totalPackTxt.setText(String.valueOf(totalPack)); //暂存位不显示箱数
        }
        totalQtyTxt.setText(String.valueOf(totalQty));
        skuEdit.setText("");
        qtyEdit.setText("");
        packEdit.setText("");
        setFocus(packEdit);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The product view handles its own batch-list result first; when it consumes the result,
        // nothing else runs.
        if (mProductViewDst.onActivityResult_2(requestCode, resultCode, data)) {
            return;
        }
        if (requestCode == REQUEST_CODE_SETTING) {
            // Settings changed: a change of pack/bin mode or out-warehouse mode marks a
            // difference, which re-lays out the screen and resets everything after the flags are
            // re-read.
            boolean newIsAllocateOutByPack = mSp.getString("isAllocateOut", "true").equalsIgnoreCase("true");
            boolean diff = (newIsAllocateOutByPack != isAllocateOutByPack);
            boolean isOut = mSp.getBoolean("key_choose_allocate_out_bin");
            if (isOut != isChooseOutBin) {//是否按仓或者按箱来调拨
                diff = true;
                erpAllocateOutAdapter.setIsNotShowBin(isOut || isProBatch());
                //按箱  false 不显示sku查看按钮 或者 不是暂存仓  都不是，显示sku查看按钮
                mIncountGoodsSelectBtn.setVisibility(!WmsConfig.getInstance().getConfig().PackActivated && isOut ? View.GONE : View.VISIBLE);
            }
            // Outside out-warehouse bin mode, an in warehouse equal to the own company is dropped,
            // matching the rule that refuses such a choice in that mode.
            if (!isOut || newIsAllocateOutByPack) {
                if (mInWh != null && StringUtil.equalsIgnoreCase(mInWh.id, getRealCoId())) { //调入的是本仓时，清空调入分仓
                    mInWh = null;
                    scanType.setText("");
                }
            }

            initSwitchValue();

            updateZhuView();

            mLockWhView.setVisibility(isInputLock ? View.VISIBLE : View.GONE);

            if (diff) {
                isBinOrBox();
                reset(true);
            }
        } else if (requestCode == REQUEST_CODE_CHOOSE_OUT_WAREHOUSE) {
            // An out warehouse equal to the in sub-warehouse of the own company is refused.
            // Changing to another warehouse while the list holds quantities is refused, so one
            // transfer never mixes warehouses. A new choice is saved to preferences; picking the
            // same one again only refreshes the label.
            if (resultCode == RESULT_OK && data != null) {
                WhInfo whInfo = (WhInfo) data.getSerializableExtra("wh_info");
                if (whInfo == null) {
                    return;
                }
                int whid = StringUtil.toInt(whInfo.wh_id);
                // 选择的同暂存仓是否相同
                if (mInWh != null && StringUtil.equalsIgnoreCase(mInWh.id, getRealCoId()) && mInWh.selectWhInfo != null
                        && StringUtil.equalsIgnoreCase(mInWh.selectWhInfo.wh_id, String.valueOf(whid))) {
                    DialogJst.showError(ErpAllocateOutActivity.this, "不能同暂存位调拨", 3);
                    return;
                }
                if (whid != mOutWhId) //过滤掉同一次
                {
                    if (mOutWhId > 0 && DecimalUtil.greaterThanZero(count)) {
                        DialogJst.showError(mBaseActivity, "不同仓库不允许同时调拨", 3);
                        return;
                    }
                    if (WmsConfig.getInstance().getConfig().PackActivated) {
                        doSpecialEnter(whid, whInfo.name);
                    }

                    mOutWhId = whid;
                    mTvAllocateOutText.setText(whInfo.name);
                    JustSP.get().putString("allocate_out_out_wh_" + KEY_MD5, JSON.toJSONString(whInfo));
                } else {
                    mTvAllocateOutText.setText(whInfo.name);
                }

            }
        } else if (requestCode == REQUEST_CODE_CHOOSE_IN_WAREHOUSE) {
            // With packs active and no out-warehouse mode, the own company cannot be the in
            // warehouse, and a sub-warehouse equal to the out warehouse is refused. Only a
            // different company or sub-warehouse replaces the choice, resets the screen and is
            // saved; picking the same pair keeps the current list.
            if (resultCode == RESULT_OK && data != null) {

                WarehouseBean warehouse = (WarehouseBean) data.getSerializableExtra("warehouse");
                if (warehouse == null) {
                    return;
                }
                if (WmsConfig.getInstance().getConfig().PackActivated && !isChooseOutBin && (StringUtil.equalsIgnoreCase(warehouse.id, getRealCoId()))) {
                    DialogJst.showError(ErpAllocateOutActivity.this, "暂不支持按仓位或按箱同仓调拨", 3);
                    return;
                }

                // 选择的同暂存仓是否相同
                if ((StringUtil.equalsIgnoreCase(warehouse.id, getRealCoId())) && warehouse.selectWhInfo != null
                        && StringUtil.equalsIgnoreCase(warehouse.selectWhInfo.wh_id, String.valueOf(mOutWhId))) {
                    DialogJst.showError(ErpAllocateOutActivity.this, "不能同暂存位调拨", 3);
                    return;
                }

                if (mInWh == null || !StringUtil.equalsIgnoreCase(mInWh.id, warehouse.id) || mInWh.selectWhInfo == null || warehouse.selectWhInfo == null
                        || !StringUtil.equalsIgnoreCase(mInWh.selectWhInfo.wh_id, warehouse.selectWhInfo.wh_id)) {
                    scanType.setText(warehouse.name + (warehouse.selectWhInfo == null ? "" : (":" + warehouse.selectWhInfo.name)));
                    mInWh = warehouse;
                    reset(true);
                    JustSP.get().putString("allocate_out_in_wh_" + KEY_MD5, JSON.toJSONString(warehouse));
                }
            }
        } else if (data != null) {
            // A code picked from the chooser is put back in the sku field and the editor action is
            // fired again, with isChooseSkuCode set so the chooser is not reopened.
            if (requestCode == 105) {
                String queryContent = data.getStringExtra("skuid");
                if (!StringUtil.isEmpty(queryContent)) {
                    isChooseSkuCode = true;
                    skuEdit.setText(queryContent);
                    skuEdit.onEditorAction(66);
                }
            }
            if (requestCode == REQUEST_QUERY_CODE) {
                String skuid = data.getStringExtra("skuId");
                if (!StringUtil.isEmpty(skuid)) {
                    if (checkSkuId(skuid)) {
                        loadSkuInfo(skuid, skuid);
                    }
                }
            }

            if (requestCode == 202) {
                String skuid = data.getStringExtra("skuid");
                if (!StringUtil.isEmpty(skuid)) {
                    if (checkSkuId(skuid)) {
                        loadSkuInfo(skuid, skuid);
                    }
                }
            }

            // Puts the barcode scanner result into the box/bin field and fires its editor action,
            // as for a typed code.
            if (requestCode == 6 && resultCode == RESULT_OK) {
                String result = data.getStringExtra("text");

                if (!StringUtil.isEmpty(result)) {

                    packEdit.setText(result);
                    packEdit.setSelection(result.length());
                    packEdit.onEditorAction(66);

                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Replaces the layout with an empty View before the activity is destroyed, so the inflated
        // views are detached from the window.
        setContentView(new View(getBaseContext()));
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Both submit buttons use the bin endpoint while the bin list has rows and the pack order
        // endpoint otherwise; plain submit without an order asks for a box scan first.
        if (view == allocateSubmitAndConfirm) {
            if (mBinList.size() > 0) {
                searchPackInfoByBin(true);
            } else {
                oneKeyAllot(true);
            }
        } else if (view == binSelectBtn) {
            RouterUtil.startActivityForResult(this, "/wms/allocate/choosewarehouse", REQUEST_CODE_CHOOSE_IN_WAREHOUSE);
        } else if (view == allocateSubmitBtn) {
            if (mBinList.size() > 0) {
                searchPackInfoByBin(false);
            } else {
                if (mIoId == 0) {
                    showToast("请扫描箱号");
                } else {
                    oneKeyAllot(false);
                }
            }
        } else if (view == allocateCancelBtn) {
            List<Object> args = new ArrayList<Object>();
            args.add(mIoId);
            // Cancels the current pack transfer order by its id; only success resets the screen,
            // and failures show the server's message.
            WMSHttpUtil.postString("/app/wms/pack/Allocate.aspx", "CanncelQuterAllocateOut", args, this, new CommonRequest.OnCommonLoadListener() {

                @Override
                public void onCommonLoaded(AjaxInfo ajaxInfo) {
                    try {
                        if (ajaxInfo.IsSuccess) {
                            showToast("调拨已取消");
                            reset(true);
                        } else {
                            DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 2);
                        }
                    } catch (Exception ex) {
                        DialogJst.showError(mBaseActivity, ex, 4);
                    }
                }
            });
        } else if (view == resetBtn) {
            DialogJst.sendConfrimMessage(mBaseActivity, "是否重置？", new DialogJst.OnActionListener() {

                @Override
                public void onConfirm() {
                    reset(true);
                }

                @Override
                public void onCancel() {
                }
            });
        } else if (view == mIncountGoodsSelectBtn) { //查看商品
            // With packs active or an out warehouse chosen, opens the sku stock view for the
            // current bin string. That requires a chosen out warehouse or a typed bin, and the
            // result returns as REQUEST_QUERY_CODE; otherwise it opens the general sku list, whose
            // result comes back as 202.
            if (isChooseOutBin || WmsConfig.getInstance().getConfig().PackActivated) {
                String binStr = getRealBinStr();
                if (isChooseOutBin) {
                    if (mOutWhId == 0) {
                        ToastUtil.getInstance().showToast("请选择调出的仓库");
                        return;
                    }
                } else {
                    if (TextUtils.isEmpty(binStr)) {
                        ToastUtil.getInstance().showToast("请先输入仓位");
                        return;
                    }
                }
                Intent intent = new Intent(this, ErpSkuInfoActivity.class);
                intent.putExtra("bin", binStr);
                startActivityForResult(intent, REQUEST_QUERY_CODE);
            } else {
                RouterUtil.startActivityForResult(this, "/mobile/skulist" + "?from=incount&hidePrice=true",
                        202);
            }
        } else if (view == mIvScan) {
            RouterUtil.gotoZxing(this, 6);
        } else if (view == mIvSetting) { //设置
            RouterUtil.startActivityForResult(this, "/wms/allocate/outsetting", REQUEST_CODE_SETTING);
        } else if (view == mRlAllocateOutBin) { //选择调出仓库
            RouterUtil.startActivityForResult(this, "/wms/whidchoose?type=1", REQUEST_CODE_CHOOSE_OUT_WAREHOUSE);
        } else if (view == mTvBySku) {
            // Switching views regroups the same mBinList rows without changing them; tapping the
            // active view does nothing.
            if (!isByIId) {
                return;
            }
            isByIId = false;
            initByStatus();
            erpAllocateOutAdapter.changeListData(getAdapterData());
        } else if (view == mTvByIId) {
            if (isByIId) {
                return;
            }
            isByIId = true;
            initByStatus();
            erpAllocateOutAdapter.changeListData(getAdapterData());
        }
    }

    /**
     * Marks the tab that matches isByIId as selected.
     */
    private void initByStatus() {
        if (isByIId) {
            mTvByIId.setSelected(true);
            mTvBySku.setSelected(false);
        } else {
            mTvByIId.setSelected(false);
            mTvBySku.setSelected(true);
        }
    }

    /**
     * 一键调拨
     */
    private void oneKeyAllot(boolean isConfirm) {
        if (mIoId == 0) {
            showToast("请扫描箱号");
            return;
        }
        JSONObject jo = new JSONObject();
        jo.put("IoId", mIoId);
        jo.put("IsConfirmAllocateIn", isConfirm);
        JustRequestUtil.postWebapi(this, 10013, "/webapi/WmsApi/Allocate/ConfirmAllocationOut", jo, new DataListener<Object>() {
            @Override
            public void onSuccess(int eventId, BaseResponse<Object> resp) {
                if (resp.code == 0) {
                    showToast(isConfirm ? "调拨已确认并完成" : "调拨已确认");
                    reset(true);
                } else {
                    DialogJst.showError(mBaseActivity, resp.msg, 3);
                    setFocus(packEdit);
                }
            }

            @Override
            public void onFailure(int eventId, BaseResponse<Object> resp) {
                DialogJst.showError(mBaseActivity, resp.msg, 3);
                setFocus(packEdit);
            }
        });

    }

    /**
     * 检查与匹配sku
     */
    private boolean getSku(final String skuID) {
        String src1 = skuID;
        // When the scan parses as structured scan info, its SkuId is used instead of the raw text.
        JSONObject skuscaninfo = CommonRequest.skuScanInfoParse(src1);
        String scansku = skuID;
        if (skuscaninfo != null) {
            scansku = skuscaninfo.getString("SkuId");
        }

        final String scan = calcScanSkuId(scansku);
        String binstr = "";
        if (WmsConfig.getInstance().getConfig().PackActivated) {
            List<Object> args = new ArrayList<Object>();
            binstr = getRealBinStr();
            args.add(binstr);
            args.add(scan);
            args.add(scansku);
            CommonRequest.getCommonRequest("/app/wms/ToPack/ToPack.aspx", "CheckBinSku", args, this,
                    new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            try {
                                boolean exists = false;
                                Bundle bundle = msg.getData();
                                if (bundle.getBoolean("IsSuccess")) {
                                    //商品是否存在于仓位上
                                    final CheckBinSkuItem skuItem = JSONObject.parseObject(bundle.getString("returnValue"), CheckBinSkuItem.class);
                                    // An empty SkuId in the reply means the sku was not found, so
                                    // the field is cleared for a new scan.
                                    if (StringUtil.isEmpty(skuItem.SkuId)) {
                                        skuEdit.setText("");
                                        DialogJst.showError(mBaseActivity, "找不到商品编码！", 3);
                                        setFocus(skuEdit);
                                    } else {
                                        // Stock is cached and checked here only in bin mode with
                                        // packs off; zero or negative stock stops the scan.
                                        if (!isAllocateOutByPack && !WmsConfig.getInstance().getConfig().PackActivated) {  //按仓位调拨才有
                                            final BigDecimal Qty = skuItem.Qty;
                                            if (!binSkuCache.containsKey(skuItem.SkuId)) {
                                                binSkuCache.put(skuItem.SkuId, skuItem);
                                            }
                                            exists = true;
                                            if (DecimalUtil.smallerAndEqualZero(Qty)) {
                                                DialogJst.showError(mBaseActivity, "该商品" + scan + "库存为" + DecimalUtil.getShowBigDecimal(Qty) + "，不支持调拨出！", 1);
                                                setFocusAndSetTextNoDelay(skuEdit, "");
                                                return false;
                                            }
                                        } else {
                                            exists = true;
                                        }
                                        if (exists) {
                                            IId = skuItem.IId;
                                            PropertiesValue = skuItem.PropertiesValue;
                                            Name = skuItem.Name;
                                            // Production-batch mode shows the batch picker for
                                            // batch-managed skus and otherwise looks up the sku's
                                            // first pack through loadData. With default-pack
                                            // batches enabled, the default batch is fetched. Other
                                            // skus go straight to goQty.
                                            if (isProBatch()) {
                                                //商品详情是支持批次的(开启商品资料【使用生产批次】)
                                                if (mSkuInfo.IsEnableProductionBatch) {
                                                    mProductViewDst.init(true);
                                                } else {
                                                    // 不支持批次的商品(未开启商品资料【使用生产批次】)
                                                    loadData(mSkuInfo.SkuId, "1");
                                                }
                                            } else if (isChooseOutBin ? isProducedBatchByDefaultPackAndEnable() : isAllowMultipleBatchByBinAndEnable()) {
                                                CommonRequest.getDefaultPackItemsBatchInfo(ErpAllocateOutActivity.this, null, mBinId, mSkuInfo.SkuId, new CommonRequest.OnDefaultPackItemsBatchListener() {
                                                    @Override
                                                    public void onBatchLoaded(int totalCount, DefaultPackBatchBean data) {
                                                        // A count of 0 with data fills the product view with
                                                        // the default batch and adds the amount; 0 without
                                                        // data leaves the batch to be picked; any other
                                                        // count clears the sku field.
                                                        if (totalCount == 0) {
                                                            if (data != null) {
                                                                mProductViewDst.initWithValue(data.batch_id, data.created, data.expiration_date, data.supplier_id, data.supplier_name);
                                                                goQty();
                                                            } else {
                                                                mProductViewDst.init(true);
                                                            }
                                                        } else {
                                                            //显示失败状态
                                                            setFocusAndSetText(skuEdit, null);
                                                        }
                                                    }
                                                });
                                            } else {  //按仓位和非批次的处理
                                                if (!SkuUtil.isEnableProductionBatch(mSkuInfo)) {
                                                    mProductViewDst.init(false);
                                                }
                                                goQty();
                                            }
                                        }
                                    }
                                } else {
                                    DialogJst.showError(mBaseActivity, bundle.getString("errorMsg"), 3);
                                    skuEdit.setText("");
                                    setFocus(skuEdit);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            return false;
                        }
                    }));
        } else {
            // With packs off, stock comes from the out warehouse's inventory instead of a bin
            // check.
            List<Object> args = new ArrayList<Object>();
            args.add(mOutWhId);
            args.add(scansku);
            CommonRequest.getCommonRequest("/app/wms/Pack/ItemCount.aspx#isAllowReturnValue=true", "GetInventory", args, this,
                    new Handler(new Handler.Callback() {

                        @Override
                        public boolean handleMessage(Message msg) {
                            try {
                                boolean exists = false;
                                Bundle bundle = msg.getData();
                                if (bundle.getBoolean("IsSuccess")) {
                                    // 商品是否存在于仓位上
                                    final CheckBinSkuItem skuItem = JSONObject.parseObject(bundle.getString("returnValue"), CheckBinSkuItem.class);
                                    if (StringUtil.isEmpty(skuItem.SkuId)) {
                                        skuEdit.setText("");
                                        DialogJst.showError(mBaseActivity, "找不到商品编码！", 3);
                                        setFocus(skuEdit);
                                    } else {
                                        if (!isAllocateOutByPack && !WmsConfig.getInstance().getConfig().PackActivated) {
                                            final BigDecimal Qty = skuItem.Qty;
                                            // Unlike the bin branch, this replaces any cached
                                            // entry, so the latest inventory reply sets the limit.
                                            binSkuCache.put(skuItem.SkuId, skuItem);
                                            exists = true;
                                            if (DecimalUtil.smallerAndEqualZero(Qty)) {
                                                DialogJst.showError(mBaseActivity, "该商品" + scan + "库存为" + DecimalUtil.getShowBigDecimal(Qty) + "，不支持调拨出！", 1);
                                                setFocusAndSetTextNoDelay(skuEdit, "");
                                                return false;
                                            }
                                        } else {
                                            exists = true;
                                        }
                                        if (exists) {
                                            IId = skuItem.IId;
                                            PropertiesValue = skuItem.PropertiesValue;
                                            Name = skuItem.Name;
                                            if (isProBatch()) {
                                                //商品详情是支持批次的(开启商品资料【使用生产批次】)
                                                if (mSkuInfo.IsEnableProductionBatch) {
                                                    mProductViewDst.init(true);
                                                } else {
                                                    // 不支持批次的商品(未开启商品资料【使用生产批次】)
                                                    loadData(mSkuInfo.SkuId, "1");
                                                }
                                            } else if (isChooseOutBin ? isProducedBatchByDefaultPackAndEnable() : isAllowMultipleBatchByBinAndEnable()) {
                                                CommonRequest.getDefaultPackItemsBatchInfo(ErpAllocateOutActivity.this, null, mBinId, mSkuInfo.SkuId, new CommonRequest.OnDefaultPackItemsBatchListener() {
                                                    @Override
                                                    public void onBatchLoaded(int totalCount, DefaultPackBatchBean data) {
                                                        if (totalCount == 0) {
                                                            if (data != null) {
                                                                mProductViewDst.initWithValue(data.batch_id, data.created, data.expiration_date, data.supplier_id, data.supplier_name);
                                                                goQty();
                                                            } else {
                                                                mProductViewDst.init(true);
                                                            }
                                                        } else {
                                                            //显示失败状态
                                                            setFocusAndSetText(skuEdit, null);
                                                        }
                                                    }
                                                });
                                            } else {  //按仓位和非批次的处理
                                                if (!SkuUtil.isEnableProductionBatch(mSkuInfo)) {
                                                    mProductViewDst.init(false);
                                                }
                                                goQty();
                                            }
                                        }
                                    }
                                } else {
                                    DialogJst.showError(mBaseActivity, bundle.getString("errorMsg"), 3);
                                    skuEdit.setText("");
                                    setFocus(skuEdit);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            return false;
                        }
                    }));
        }
        return true;
    }

    /**
     * 检查仓位
     */
    private boolean doBinEditInputEnter(String binBarcode) {
        if (binBarcode.isEmpty()) {
            showToast("请扫描仓位");
            return false;
        }
        if (binBarcode.contains("-") || WhIdTypeUtil.isSpecialCode(binBarcode)) {
            if (WhIdTypeUtil.isSpecialCode(binBarcode) && WmsConfig.getInstance().getConfig().EnableProducedBatch) {
                DialogJst.showError(mBaseActivity, "开启生产批次暂不支持调拨暂存位库存", 3);
                setFocusAndSetText(packEdit, "");
                return false;
            }
            List<Object> args = new ArrayList<Object>();
            args.add(binBarcode);
            CommonRequest.getCommonRequest("/app/wms/ToPack/ToPack.aspx", "CheckBin", args, this, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Bundle bundle = msg.getData();
                    if (bundle.getBoolean("IsSuccess")) {
                        try {
                            JSONObject ret = JSONObject.parseObject(bundle.getString("returnValue"));
                            if (null != ret) {
                                String whId = StringUtil.getString(ret, "wh_id");
                                if (!StringUtil.isEmpty(mWhId) && !TextUtils.equals(mWhId, whId)) {
                                    DialogJst.showError(mBaseActivity, "该仓位所在仓库不同，不允许同时调拨", 3);
                                    if (null != packEdit) {
                                        packEdit.setText("");
                                        setFocus(packEdit);
                                    }
                                } else {
                                    mWhId = whId;
                                    setFocus(packEdit, false);
                                    setFocus(skuEdit, true);
                                    binSkuCache.clear();
                                    mPackType = ret.getString("pack_type");
                                    mBinId = ret.getString("bin_id");
                                    JSONArray j = ret.getJSONArray("items");
                                    for (int i = 0; i < j.size(); i++) {
                                        JSONObject jo = (JSONObject) j.get(i);
                                        binSkuCache.put(jo.getString("sku_id"), new CheckBinSkuItem(jo.getString("sku_id"), jo.getBigDecimal("qty")));
                                    }
                                }
                            } else {
                                DialogJst.showError(mBaseActivity, "找不到仓位", 3);
                            }
                        } catch (Exception ex) {
                            DialogJst.showError(mBaseActivity, ex.getMessage(), 3);
                            if (null != packEdit) {
                                packEdit.setText("");
                                setFocus(packEdit);
                            }
                        }

                    } else {
                        DialogJst.showError(mBaseActivity, bundle.getString("errorMsg"), 3);
                        if (null != packEdit) {
                            packEdit.setText("");
                            setFocus(packEdit);
                        }
                    }
                }
            });
        } else {
            showToast("仓位扫描错误");
            setFocusAndSetText(packEdit, "");
            return false;
        }
        return true;
    }

    /**
     * 检查调出仓库的暂存位
     */
    private void doSpecialEnter(final int whid, final String whName) {
        if (WmsConfig.getInstance().getConfig().EnableProducedBatch) {
            DialogJst.showError(mBaseActivity, "开启生产批次暂不支持调拨暂存位库存", 3);
            return;
        }
        String binBarcode = WhIdTypeUtil.getSpecialCode(whid);
        List<Object> args = new ArrayList<Object>();
        args.add(binBarcode);
        CommonRequest.getCommonRequest("/app/wms/ToPack/ToPack.aspx", "CheckBin", args, this, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                if (bundle.getBoolean("IsSuccess")) {
                    try {
                        JSONObject ret = JSONObject.parseObject(bundle.getString("returnValue"));
                        if (null != ret) {
                            String whId = StringUtil.getString(ret, "wh_id");
                            mOutWhId = whid;
                            mTvAllocateOutText.setText(whName);
                            mWhId = whId;
                            binSkuCache.clear();
                            mPackType = ret.getString("pack_type");
                            mBinId = ret.getString("bin_id");
                            JSONArray j = ret.getJSONArray("items");
                            for (int i = 0; i < j.size(); i++) {
                                JSONObject jo = (JSONObject) j.get(i);
                                binSkuCache.put(jo.getString("sku_id"), new CheckBinSkuItem(jo.getString("sku_id"), jo.getBigDecimal("qty")));
                            }
                            setFocusAndSetText(skuEdit, "");
                        } else {
                            DialogJst.showError(mBaseActivity, "找不到仓库", 3);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        DialogJst.showError(mBaseActivity, ex.getMessage(), 3);
                    }
                } else {
                    DialogJst.showError(mBaseActivity, bundle.getString("errorMsg"), 3);
                }
                return true;
            }
        }));
    }

    /**
     * Fetches sku details for an outbound scan. Unique-code items that must be scanned by code are
     * refused, and forced by-pack unique-code control with status 3 first checks the code's bin
     * outside out-warehouse mode; every other sku goes straight to analysisSkuInfo.
     */
    private void loadSkuInfo(String srcScanSkuId, final String skuId) {
        CommonRequest.getSkuInfo(this, Scan.Out, srcScanSkuId, skuId, new CommonRequest.OnSkuLoadListener() {
            @Override
            public void onSkuLoaded(final AjaxInfo ajaxInfo) {
                if (ajaxInfo.IsSuccess) {
                    mSkuInfo = (SkuInfo) ajaxInfo.Obj;
                    if (null == mSkuInfo)
                        return;
                    if (SkuUtil.isInvalidByBinMustScanSn(mSkuInfo)) {
                        DialogJst.showError(mBaseActivity, "开启仓内操作强制扫描唯一码，请扫描唯一码/序列号", 3);
                        setFocusAndSetText(skuEdit, "");
                        return;
                    }
                    if (WmsConfig.getInstance().getConfig().IsForceScanSkuSnByPack && mSkuInfo.isSkuSn() && WmsConfig.getInstance().getConfig().GetSkuSnControlStatus == 3 && !isChooseOutBin) { // 强制按箱出库唯一码校验
                        loadSkuSnBins(mSkuInfo.srcScanTxt);
                    } else {
                        analysisSkuInfo();
                    }
                } else {
                    DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
                    skuEdit.setText("");
                }
            }
        });
    }

    /**
     * Asks the server which bin holds the scanned unique code. An empty reply means it is on no
     * bin, and a bin that differs (ignoring case) from the current bin string is refused; only a
     * matching bin continues to analysisSkuInfo.
     */
    private void loadSkuSnBins(final String skuSn) {
        List<String> skuSnList = new ArrayList<String>();
        skuSnList.add(skuSn);
        CommonRequest.loadSkuSnBins(this, skuSnList, new CommonRequest.OnCommonLoadListener() {
            @Override
            public void onCommonLoaded(AjaxInfo ajaxInfo) {
                if (ajaxInfo.IsSuccess) {
                    if (StringUtil.isEmpty(ajaxInfo.SrcReturnValue)) {
                        return;
                    }
                    JSONObject jo = JSONObject.parseObject(ajaxInfo.SrcReturnValue);
                    if (null == jo || jo.isEmpty()) {
                        DialogJst.showError(mBaseActivity, "唯一码/序列号 " + mSkuInfo.srcScanTxt + " 不在仓位上，不允许操作", 3);
                        setFocusAndSetText(skuEdit, "");
                        return;
                    }
                    String binOfSn = StringUtil.getString(jo, skuSn);
                    if (WmsConfig.getInstance().getConfig().IsForceScanSkuSnByPack && mSkuInfo.isSkuSn() && WmsConfig.getInstance().getConfig().GetSkuSnControlStatus == 3 && (StringUtil.isEmpty(binOfSn) || !getRealBinStr().equalsIgnoreCase(binOfSn))) {
                        DialogJst.showError(mBaseActivity, "唯一码/序列号 " + mSkuInfo.srcScanTxt + (!StringUtil.isEmpty(binOfSn) ? (" 属于仓位" + binOfSn + "，不允许操作") : " 不在仓位上，不允许操作"), 3);
                        setFocusAndSetText(skuEdit, "");
                        return;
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
     * 处理扫描到的商品信息
     */
    private void analysisSkuInfo() {
        if (null != mSkuInfo.skuCodeItems && mSkuInfo.skuCodeItems.size() > 1 && !isChooseSkuCode) {
            Intent intent2 = new Intent();
            intent2.setClass(this, ErpSkuListActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("skuCodeItems", "1");
            intent2.putExtras(bundle);
            JustSP.get().saveTempData(mSkuInfo.skuCodeItems.toJSONString());
            startActivityForResult(intent2, 105);
            setFocusAndSetText(skuEdit, "");
            return;
        }
        int subPackQty = mSkuInfo.SubPackQty;
        if (subPackQty > 0) {
            mSubpackQtyUnitTV.setText("X " + subPackQty);
            mSubpackQtyUnitTV.setVisibility(View.VISIBLE);
        } else {
            mSubpackQtyUnitTV.setText("");
            mSubpackQtyUnitTV.setVisibility(View.GONE);
        }
        skuEdit.setText(mSkuInfo.SkuId);

        String realBinStr = getRealBinStr();
        //判断这个仓位是不是唯一码
        if (!mBinSnStatus.containsKey(realBinStr)) {
            mBinSnStatus.put(realBinStr, mSkuInfo.isSkuSn() ? 1 : -1);
        }
        if ((mBinSnStatus.get(realBinStr) == 1) != mSkuInfo.isSkuSn()) {
            showToast("唯一码和非唯一码不能混合扫，请确认!");
            skuEdit.setText("");
            setFocus(skuEdit);
            return;
        }
        // The code is stored in upper case so the duplicate check in the sku callback matches
        // regardless of scan case. It is recorded once its row is added in setQty.
        if (mSkuInfo.isSkuSn()) {
            mCurrentSkusn = mSkuInfo.srcScanTxt;
        } else {
            mCurrentSkusn = "";
        }
        isChooseSkuCode = false;
        mBatchQty = BigDecimal.ZERO;
        getSku(mSkuInfo.SkuId);
    }

    /**
     * 获取商品批次信息
     */
    private void loadData(String skuId, String binType) {
        List<Object> args = new ArrayList<Object>();
        args.add(skuId);
        args.add(binType);
        JustRequestUtil.post(this, "/app/wms/Pack/ItemCount.aspx?isByProducedDate=true&&isAllowReturnValue=true", "GetSkuBin", args, new RequestCallBack<List<BatchIdListModel>>() {

            @Override
            public void onSuccess(List<BatchIdListModel> objectList, String msg) {
                try {
                    if (objectList.size() <= 0 || objectList.get(0) == null) {
                        return;
                    }
                    packId = objectList.get(0).pack_id;
                    goQty();
                } catch (Exception ex) {
                    DialogJst.showError(mBaseActivity, ex, 3);
                }
            }

            @Override
            public void onFailure(int status, String msg) {
                DialogJst.showError(mBaseActivity, msg, 3);
            }
        });
    }

    /**
     * 是否按仓位：可以同一商品存在多个批次的
     */
    private boolean isAllowMultipleBatchByBinAndEnable() {
        return isAllowMultipleBatchByBin() && mSkuInfo != null && mSkuInfo.IsEnableProductionBatch && (mPackType.equalsIgnoreCase("Pack") && _WMSSetting.WmsSimplifyPack || _WMSSetting.EnableProducedBatchByBin);
    }

    /**
     * 是否按仓或按箱：可以同一商品存在多个批次的
     */
    private boolean isProducedBatchByDefaultPackAndEnable() {
        return isProducedBatchByDefaultPack() && mSkuInfo != null && mSkuInfo.IsEnableProductionBatch && (mPackType.equalsIgnoreCase("Pack") && _WMSSetting.WmsSimplifyPack || _WMSSetting.EnableProducedBatchByBin);
    }

    /**
     * In out-warehouse mode the warehouse's special code stands in for a scanned bin, so rows,
     * unique-code state and stock views all use it.
     */
    private String getRealBinStr() {
        String realBinStr = isChooseOutBin ? WhIdTypeUtil.getSpecialCode(mOutWhId) : packEdit.getText().toString().trim();
        return realBinStr;
    }

    @Override
    public String getEachTag() {
        return "OUT_COUNT_EACH";
    }

    private void getSkuRes() {
    }


    /**
     * In sku view, each row becomes a type 0 item. In style view, rows are summed per IId,
     * ignoring case, into type 1 items. Example: rows (A,3), (a,2), (B,1) give two items, A with 5
     * and B with 1.
     */
    private List<DataWrapperItem> getAdapterData() {
        List<DataWrapperItem> adapterData = new ArrayList<>();
        if (isByIId) {
            for (Bins bins : mBinList) {
                boolean isAdd = false;
                for (DataWrapperItem item : adapterData) {
                    IIdBean iIdBean = (IIdBean) item.data;
                    if (StringUtil.equalsIgnoreCase(iIdBean.iid, bins.IId)) {
                        iIdBean.qty = DecimalUtil.add(iIdBean.qty, bins.Qty);
                        isAdd = true;
                    }
                }
                if (!isAdd) {
                    IIdBean iIdBean = new IIdBean();
                    iIdBean.iid = bins.IId;
                    iIdBean.qty = bins.Qty;
                    DataWrapperItem data = new DataWrapperItem(1, iIdBean);
                    adapterData.add(data);
                }
            }
        } else {
            for (Bins bins : mBinList) {
                DataWrapperItem data = new DataWrapperItem(0, bins);
                adapterData.add(data);
            }
        }

        return adapterData;
    }

    /**
     * 删除条目
     *
     * @param position
     */
    private void removeListItem(int position) {
        if (isByIId) {
            DataWrapperItem dataWrapperItem = erpAllocateOutAdapter.getItem(position);
            if (dataWrapperItem.type != 1) {
                return;
            }
            IIdBean iIdBean = (IIdBean) dataWrapperItem.data;
            Iterator<Bins> iterator = mBinList.iterator();
            while (iterator.hasNext()) {
                Bins bins = iterator.next();
                if (StringUtil.equalsIgnoreCase(iIdBean.iid, bins.IId)) {
                    iterator.remove();
                    count = DecimalUtil.subtract(count, bins.Qty);
                    for (String sn : bins.skusns) {
                        mSkuSNList.remove(sn.toUpperCase());
                    }
                }
            }
        } else {
            count = DecimalUtil.subtract(count, mBinList.get(position).Qty);
            for (String sn : mBinList.remove(position).skusns) {
                mSkuSNList.remove(sn.toUpperCase());
            }
        }
        erpAllocateOutAdapter.getData().remove(position);
        erpAllocateOutAdapter.notifyDataSetChanged();

        mTvResultNum.setText("调拨清单(" + count + ")");

        // Once the list is empty in bin mode, the warehouse restriction is lifted so that a bin
        // from another warehouse can be scanned.
        if (DecimalUtil.equalToZero(count) && !isChooseOutBin) {
            mWhId = null;
        }
    }

    /**
     * Uses the authorised company id when CompanyUtil.isPenetrate() is true, else the user's
     * company id; this is compared with the in warehouse's id.
     */
    private String getRealCoId() {
        return CompanyUtil.isPenetrate() ? CompanyUtil.getAuthorizeCoId() : CompanyUtil.getUcoid();
    }

    /**
     * Only in bin mode with the item-limit setting on, and once the list reaches 1000 rows, offers
     * to submit; confirming presses the submit button, which posts the bin list without
     * confirmation.
     */
    private void checkLimitNumDialog() {
        if (isAllocateOutByPack) {
            return;
        }
        if (!WmsConfig.getInstance().getConfig().IsInoutItemLimitCount) {
            return;
        }
        if (mBinList.size() < 1000) {
            return;
        }

        DialogJst.sendConfrimMessage(this, getString(R.string.data_list_limit_num_and_bill), "提交", false, new DialogJst.OnConfirmListener() {
            @Override
            public void onConfirm() {
                allocateSubmitBtn.performClick();
            }
        });
    }
}
