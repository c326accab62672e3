/*
 * Receives stock into a warehouse item by item. A typed or scanned code goes into mScanQueue, is
 * looked up on the server, passes a chain of checks, and is then added with a quantity to
 * mSkuScan, which onPause saves to the cache. The lookup chain runs doSkuEnter, doNextSkuEnter,
 * loadSkuInfo, optionally loadSkuSnBins, checkEnable, analysisSkuInfo, checkIoSkuIfNeed,
 * analysisSkuInfoInner, getSkuBinInfoJson, goQty and setQty; each rejection ends in
 * doScanSkuHandle, which pops the queue head and clears isSkuLoading so only one lookup runs at a
 * time. Preference flags decide which optional fields are shown and sent. submit packs the list
 * and the chosen warehouse, type, user, order number and virtual warehouse into one request.
 */
package com.tortarel.JustErp.app.wms.erp.otherinout.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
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
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.ErpOtherInListViewAdapter;
import com.tortarel.JustErp.app.wms.customview.LockWhView;
import com.tortarel.JustErp.app.wms.customview.ProductViewV2;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpBatchIdListActivity;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpResultListActivity;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuListActivity;
import com.tortarel.JustErp.app.wms.erp.onshelves.model.SkuBinInfoWhIdBean;
import com.tortarel.JustErp.app.wms.erp.onshelves.model.WhInfo;
import com.tortarel.JustErp.app.wms.erp.onshelves.model.WhInfoWarehouse;
import com.tortarel.JustErp.app.wms.erp.onshelves.model.request.LoadSkuBinBean;
import com.tortarel.JustErp.app.wms.erp.otherinout.model.IIdBean;
import com.tortarel.JustErp.app.wms.erp.otherinout.model.IoIdStatusInfoBean;
import com.tortarel.JustErp.app.wms.erp.otherinout.model.request.IoSkuCheckReq;
import com.tortarel.JustErp.app.wms.model.ProductViewDataBean;
import com.tortarel.JustErp.app.wms.model.SkuScanBean;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.DataWrapperItem;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.BaseReqBean;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.QtyUtil;
import com.tortarel.JustErp.lib.logic.util.SkuUtil;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.logic.util.skuloader.Scan;
import com.tortarel.JustErp.lib.small.PermissionsUtil;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.utils.CommonUtil;
import com.tortarel.JustErp.lib.utils.ListScrollView;
import com.tortarel.JustErp.lib.utils.speechiat.IatUtil;
import com.tortarel.common_http.listener.DataListener;
import com.tortarel.common_http.model.base.BaseResponse;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import net.jaltador.small.Small;

/**
 * 按商品入库
 */
public class ErpOtherInSkuActivity extends ErpBaseActivity implements View.OnClickListener {
    /**
     * Prefix for every preference key of this screen; the settings are this prefix plus a suffix
     * such as "_type", "_fast", "_io_id" or "_zhu_num".
     */
    private static final String M_SP_STR = "other_in_sku";
    /**
     * Cache key for the unsubmitted scan list, written in onPause and read back in initValue.
     */
    public static final String CACHE_OTHER_IN_SKU_KEY = "ErpOtherInSkuData";
    private TextView whTxt;//仓库名称
    private EditText skuEdit;//商品编码
    private TextView goodsNoTxt;//所在仓位
    private TextView scanText;//扫描的商品编码
    private TextView subPackQtyText;
    private TextView msgTxt;//错误信息提示
    private EditText qtyEdit;//数量
    private Button submitBtn;//提交
    private Button resetBtn;//重置
    private TextView totalTxt;//入库清单、合计数量
    private EditText backup_edit;//备注输入框
    private SwipeMenuListView listLayout;//列表
    private RelativeLayout outTypeBtn;
    private TextView outTypeTxt;
    private TextView outTypeValue;
    private RelativeLayout outUserBtn;
    private TextView outUserTxt;
    private TextView outUserValue;
    private RelativeLayout binSelectBtn;
    private ImageView btn_speech;//语音识别按钮
    private ImageView mIvSetting;
    private View qtyLayout;
    private LinearLayout mLlSelectSku;
    private TextView mTvBySku;
    private TextView mTvByIId;
    private ProductViewV2 mProductViewDst;
    private EditText mEtIoId;
    private ImageView mWhArrow;
    private RelativeLayout mRlRemark;
    private TextView mTvWaitCheck;
    private RelativeLayout mRlIoId;

    private View mSkuScanBtn;

    private JSONArray config;
    private JSONArray users;
    private String outType = "";
    private String outUser = "";
    private String outUserId = "";
    /**
     * Generated once per screen instance and sent as the "uuid" header of every submit, so
     * repeated submits from the same screen carry the same value.
     */
    private final String uuid = UUID.randomUUID().toString();
    private ErpOtherInListViewAdapter mAdapter;
    /**
     * When true the list shows one row per getIId value with summed quantity instead of one row
     * per entry; toggled by the two tabs.
     */
    private boolean isByIId;
    /**
     * Fast mode: scans are queued and processed one after another, the bin lookup is skipped and
     * by-each entry is forced.
     */
    private boolean isFastIn;

    /**
     * Filled from the bin query of the last item; cleared only by reSet(true).
     */
    private final List<SkuBinInfoWhIdBean.SkuBinItem> mBinList = new ArrayList<>();//货位信息

    /**
     * Target warehouse. Set from the first enabled warehouse, then replaced by an order lookup or
     * the warehouse picker; submit refuses while it is null.
     */
    private WhInfo mWhInfo;//仓库信息
    /**
     * Holds the entry list, totals, serial numbers and activeSkuInfo, the item between lookup and
     * setQty.
     */
    private SkuScanBean mSkuScan = new SkuScanBean(true);
    /**
     * These four flags mirror the screen settings and are refreshed in initSwitchShow.
     */
    private boolean isInputLock = false;
    private boolean isInputType = false;
    private boolean isInputUser = false;
    private boolean isInputIoId = false;

    private IatUtil mIatUtil;
    private boolean isZhuDefaultNum;
    /**
     * Set when a code returns from the code picker (request 105) so the next lookup does not open
     * the picker again; cleared by that lookup.
     */
    private boolean isChooseSkuCode = false;
    private boolean isEndDate = false;
    private boolean isShowRemark = false;
    /**
     * Quantity added per scan in by-each mode when the default-number switch is on; read from
     * preferences with 1 as default.
     */
    private int mEachUnit = 1;
    private LockWhView mLockWhView;
    /**
     * Start time and code of the lookup running in fast mode; doNextSkuEnter uses them to release
     * a lookup stuck for more than two minutes. Both are cleared when the lookup answers.
     */
    private long mFastInRequestTime;
    private String mFastInSkuText;
    /**
     * The head is the code being processed; it is removed only by doScanSkuHandle, the rest wait
     * their turn.
     */
    private final Queue<String> mScanQueue = new LinkedList<>();
    /**
     * True while a code lookup chain is running; doNextSkuEnter starts nothing while it is set.
     */
    private final AtomicBoolean isSkuLoading = new AtomicBoolean(false);
    /**
     * True while a submit request is pending; with mLastLoadTime it blocks double submission.
     */
    private final AtomicBoolean isLoading = new AtomicBoolean(false);
    private long mLastLoadTime = 0;
    /**
     * Start time of the submit in progress, used for the duration event after success.
     */
    private long mOtherInStart = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_other_in_sku);
        setUpIat();
        // Views must be bound before initValue, which reads settings into them and resets the
        // form.
        initComponse();
        initValue();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // An empty list removes the cache entry, so the resume prompt in initValue only appears
        // when there is something to resume.
        if (mSkuScan.getSkuList().size() > 0) {
            aCache.put(CACHE_OTHER_IN_SKU_KEY, JSON.toJSONString(mSkuScan));
        } else {
            aCache.remove(CACHE_OTHER_IN_SKU_KEY);
        }
    }

    private void updateZhuView() {
        // In by-each mode the quantity field is shown, filled with mEachUnit, only when the
        // default-number switch is on; otherwise it is hidden because each scan adds on its own.
        // Outside by-each it is cleared and shown for manual entry.
        if (isByEach) {
            if (isZhuDefaultNum) {
                qtyEdit.setText(String.valueOf(mEachUnit));
                qtyLayout.setVisibility(View.VISIBLE);
            } else {
                qtyLayout.setVisibility(View.GONE);
            }
        } else {
            qtyEdit.setText("");
            qtyLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setUpIat() {
        // A speech result replaces the remark text rather than appending to it; errors are
        // ignored.
        mIatUtil = new IatUtil(this, new IatUtil.OnIatResult() {
            @Override
            public void onResult(String text) {
                backup_edit.setText(text);
                UMengEvent.xunfeiOcr("按商品入库");
            }

            @Override
            public void onError(String msg) {

            }
        });
    }

    private void initValue() {
        setPageTitle("按商品入库");
        initSwitchShow();
        mIvSetting.setVisibility(View.VISIBLE);
        isEndDate = mSp.getBoolean("ENDDATE_PRODUCTDATE", false);
        // Resetting first clears the form; the cached list then replaces mSkuScan.
        reSet(false);
        try {
            mSkuScan = JSON.parseObject(aCache.getAsString(CACHE_OTHER_IN_SKU_KEY), SkuScanBean.class);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // A missing or invalid cache leaves no usable bean here, so a fresh one is made.
        if (mSkuScan == null) {
            mSkuScan = new SkuScanBean(true);
        }
        // Confirm shows the restored list and its total; cancel empties it and drops the cache so
        // the prompt does not come back.
        if (mSkuScan.getSkuList().size() > 0) {
            DialogJst.sendConfrimMessage(this, "发现有未提交的入库数据，是否继续上一次入库？(取消后不再提示)", new DialogJst.OnActionListener() {
                @Override
                public void onConfirm() {
                    notifyList();
                    totalTxt.setText("入库清单（" + DecimalUtil.getShowBigDecimal(mSkuScan.getSumQty()) + "）");
                }

                @Override
                public void onCancel() {
                    mSkuScan.reset(true);
                    aCache.remove(CACHE_OTHER_IN_SKU_KEY);
                }
            });
        }
        // The three loads run independently; each fills config, users or mWhInfo when it answers.
        loadOutTypeConfig();
        loadUsersConfig();
        GetWarehouse();
        initByStatus();
    }

    private void initSwitchShow() {
        // A mandatory type forces the type field on and the order-number field off in preferences.
        if (_WMSSetting.OtherInoutTypeMust) {
            JustSP.get().putBoolean(M_SP_STR + "_type", true);
            JustSP.get().putBoolean(M_SP_STR + "_io_id", false);
        }
        // Order numbers are switched off whenever produced batches are enabled.
        if (WmsConfig.getInstance().getConfig().EnableProducedBatch) {//启用生产批次不支持出入库单
            mSp.putBoolean(M_SP_STR + "_io_id", false);
        }
        // Read after the forced writes above, so a mandatory type or produced batch overrides the
        // saved choices.
        isInputType = mSp.getBoolean(M_SP_STR + "_type", false);
        isInputUser = mSp.getBoolean(M_SP_STR + "_user", false);
        isInputLock = mSp.getBoolean(M_SP_STR + "_lock_wh", false);
        isInputIoId = mSp.getBoolean(M_SP_STR + "_io_id", false);
        isShowRemark = mSp.getBoolean(M_SP_STR + "_remark", false);
        isFastIn = mSp.getBoolean(M_SP_STR + "_fast", false);
        isZhuDefaultNum = JustSP.get().getBoolean(M_SP_STR + "_zhu_num_switch");
        mEachUnit = JustSP.get().getInt(M_SP_STR + "_zhu_num", 1);
        outTypeBtn.setVisibility(isInputType ? View.VISIBLE : View.GONE);
        outUserBtn.setVisibility(isInputUser ? View.VISIBLE : View.GONE);
        mLockWhView.setVisibility(isInputLock ? View.VISIBLE : View.GONE);
        mRlIoId.setVisibility(isInputIoId ? View.VISIBLE : View.GONE);
        // With an order number the warehouse comes from the order, so the picker is disabled and
        // its arrow hidden; INVISIBLE keeps the layout space.
        binSelectBtn.setClickable(!isInputIoId);
        mWhArrow.setVisibility(isInputIoId ? View.INVISIBLE : View.VISIBLE);
        mRlRemark.setVisibility(isShowRemark ? View.VISIBLE : View.GONE);
        if (!isShowRemark) {
            backup_edit.setText("");
        }
        // Fast mode forces by-each entry and shows the count of codes waiting in the queue.
        if (isFastIn) {
            isByEach = true;
            zhuTxt.setImageResource(R.drawable.icon_scan_zhu);
            mTvWaitCheck.setVisibility(View.VISIBLE);
        } else {
            mTvWaitCheck.setVisibility(View.GONE);
        }
        updateZhuView();
    }

    private void initComponse() {
        mSkuScanBtn = findViewById(R.id.sku_scan);
        mSkuScanBtn.setOnClickListener(this);
        // The camera scan button is hidden when PackActivated is set.
        mSkuScanBtn.setVisibility(WmsConfig.getInstance().getConfig().PackActivated ? View.GONE : View.VISIBLE);
        goodsNoTxt = (TextView) findViewById(R.id.on_shelves_no_text);
        whTxt = (TextView) findViewById(R.id.wh_type);
        resetBtn = (Button) findViewById(R.id.reset_btn);
        btn_speech = (ImageView) findViewById(R.id.btn_speech);
        msgTxt = (TextView) findViewById(R.id.error_info_text);
        mLockWhView = (LockWhView) findViewById(R.id.LockWhView);
        outUserTxt = (TextView) findViewById(R.id.out_user_txt);
        backup_edit = (EditText) findViewById(R.id.backup_edit);
        outTypeTxt = (TextView) findViewById(R.id.out_type_txt);
        totalTxt = (TextView) findViewById(R.id.scan_total_text);
        skuEdit = (EditText) findViewById(R.id.otherin_sku_edit);
        qtyEdit = (EditText) findViewById(R.id.otherin_qty_edit);
        submitBtn = (Button) findViewById(R.id.otherin_sub_btn);
        outTypeValue = (TextView) findViewById(R.id.out_type_value);
        outUserValue = (TextView) findViewById(R.id.out_user_value);
        binSelectBtn = (RelativeLayout) findViewById(R.id.bin_select_btn);
        scanText = (TextView) findViewById(R.id.search_result_text);
        mIvSetting = (ImageView) findViewById(R.id.top_right_setting);
        qtyLayout = findViewById(R.id.otherin_qty_layout);
        goodsNoTxt = (TextView) findViewById(R.id.on_shelves_no_text);
        subPackQtyText = (TextView) findViewById(R.id.txt_SubPackQty);
        outTypeBtn = (RelativeLayout) findViewById(R.id.out_type_select_btn);
        outUserBtn = (RelativeLayout) findViewById(R.id.out_user_select_btn);
        mProductViewDst = (ProductViewV2) findViewById(R.id.product_view_dst);
        listLayout = (SwipeMenuListView) findViewById(R.id.incount_inlist_layout);
        mLlSelectSku = (LinearLayout) findViewById(R.id.ll_select_sku);
        mTvBySku = (TextView) findViewById(R.id.tv_by_sku);
        mTvByIId = (TextView) findViewById(R.id.tv_by_iid);
        mRlIoId = (RelativeLayout) findViewById(R.id.rl_io_id);
        mEtIoId = (EditText) findViewById(R.id.et_io_id);
        mWhArrow = (ImageView) findViewById(R.id.floor_right_more);
        mRlRemark = (RelativeLayout) findViewById(R.id.rl_remark);
        mTvWaitCheck = (TextView) findViewById(R.id.tv_wait_check);
        resetBtn.setOnClickListener(this);//重置
        submitBtn.setOnClickListener(this);//提交
        btn_speech.setOnClickListener(this);//语音
        outTypeBtn.setOnClickListener(this);//入库类型
        outUserBtn.setOnClickListener(this);//出入库人
        binSelectBtn.setOnClickListener(this);//选择仓库
        mLlSelectSku.setOnClickListener(this);
        mTvBySku.setOnClickListener(this);
        mTvByIId.setOnClickListener(this);
        zhuTxt.setOnClickListener(this);
        mIvSetting.setOnClickListener(this);
        listLayout.setMenuCreator(creator);
        listLayout.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // The menu has a single delete item at index 0; removal happens only after
                // confirmation.
                if (index == 0) {
                    DialogJst.sendConfrimMessage(mBaseActivity, "确认删除？", new DialogJst.OnActionListener() {
                        @Override
                        public void onConfirm() {
                            removeList(position);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                }
                return false;
            }
        });
        // 设置滑动方向为从右侧向左侧滑动
        listLayout.setSwipeDirection(1);
        final ListScrollView sv = (ListScrollView) findViewById(R.id.sv_other_in);
        sv.setListView(listLayout);

        mAdapter = new ErpOtherInListViewAdapter(this);
        listLayout.setAdapter(mAdapter);
        addEditChangNumTextListener(qtyEdit);
        addEditChangTextListener(skuEdit);
        addEditChangNumTextListener(mEtIoId);
        skuEdit.setOnEditorActionListener(mSkuEditActionListener);
        // Runs for a typed quantity: zero or negative is cleared with a toast, otherwise
        // QtyUtil.checkQty must pass before checkQty applies the sub-pack multiplier and adds the
        // item.
        setNumEditView(qtyEdit, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                final BigDecimal qty = DecimalUtil.toBigDecimal(qtyEdit.getText().toString().trim());
                if (DecimalUtil.smallerAndEqualZero(qty)) {
                    qtyEdit.setText("");
                    showToast("请填写正确的数量！");
                } else {
                    QtyUtil.checkQty(ErpOtherInSkuActivity.this, qty, new QtyUtil.OnQtyCheckListener() {
                        @Override
                        public void onSuccess() {
                            checkQty(qty);
                        }

                        @Override
                        public void onFail() {
                            qtyEdit.setText("");
                        }
                    });
                }
                return false;
            }
        }));
        initProductViewDst();
        mEtIoId.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Enter on an empty order number shows an error; otherwise the order is loaded.
                // The event is consumed either way.
                if (isKeyEnter(actionId, keyEvent)) {
                    String ioId = mEtIoId.getText().toString().trim();
                    if (StringUtil.isEmpty(ioId)) {
                        DialogJst.showError(ErpOtherInSkuActivity.this, "出库单号不能为空", 1);
                        return true;
                    }
                    loadIoIdInfo(ioId);
                }
                return true;
            }
        });
        submitBtn.setOnClickListener(this);
        resetBtn.setOnClickListener(this);
        btn_speech.setOnClickListener(this);
        outTypeBtn.setOnClickListener(this);
        outUserBtn.setOnClickListener(this);
    }

    private void initProductViewDst() {
        mProductViewDst.setListener(new ProductViewV2.OnProductViewListener() {
            @Override
            public void onBatchListLoaded(Intent data) {
            }

            @Override
            public void onBatchDateLoaded() {
                // Continuation for batch items, whose flow skips goQty: once batch and date data
                // are loaded, by-each adds at once with mEachUnit or 1, otherwise the quantity
                // field takes focus.
                if (isByEach) {
                    setQty(DecimalUtil.toBigDecimal(isZhuDefaultNum ? mEachUnit : 1));
                } else {
                    setFocus(qtyEdit);
                    qtyEdit.setText("");
                }
            }

            @Override
            public void onGoToBatchList() {
                Intent intent = new Intent();
                intent.putExtra("skuInfo", mSkuInfo);
                intent.putExtra("isGJ", false);
                intent.putExtra("skuId", skuEdit.getText().toString());
                // The warehouse id is passed as binType only in default-pack produced-batch mode
                // and when a warehouse is known; otherwise it is empty.
                intent.putExtra("binType", isProducedBatchByDefaultPack() && mWhInfo != null ? mWhInfo.wh_id : "");
                intent.setClass(ErpOtherInSkuActivity.this, ErpBatchIdListActivity.class);
                intent.putExtra("skuInfo", mSkuInfo);
                startActivityForResult(intent, ProductViewV2.CODE_REQUEST_BATCH_LIST);
            }

            @Override
            public ProductViewDataBean getDataBean() {
                // The product view edits date and batch of the current mSkuInfo, with empty values
                // allowed and editing forced on.
                return ProductViewDataBean.build(mSkuInfo)
                        .supportDateUnable(true)
                        .supportBatchIdUnable(true)
                        .forceCanEdit(true);
            }
        });
    }

    private void reSet(boolean b) {
        // With b true the bin list is cleared as well; b is also passed to the bean's reset.
        mSkuScan.reset(b);
        notifyList();
        // The first input is the order number when that field is on, else the code field.
        if (isInputIoId) {
            setFocus(mEtIoId);
        } else {
            setFocus(skuEdit);
        }
        if (mLockWhView.mSpinnerWhName != null) {
            // Position 0 counts as no virtual warehouse chosen, which submit rejects when the lock
            // setting is on.
            mLockWhView.mSpinnerWhName.setSelection(0);
        }
        setFocus(qtyEdit, false);
        msgTxt.setText("");
        msgTxt.setVisibility(View.GONE);
        skuEdit.setText("");
        mEtIoId.setText("");
        updateZhuView();
        if (b) {
            mBinList.clear();
        }
        scanText.setText("----");
        totalTxt.setText("入库清单");
        subPackQtyText.setText("");
        subPackQtyText.setVisibility(View.GONE);
        backup_edit.setText("");
        goodsNoTxt.setText("");
        mProductViewDst.init(false);

        // Clearing the flag and the queue abandons any running lookup; its late callback then
        // polls an empty queue, and poll on an empty LinkedList returns null.
        isSkuLoading.set(false);
        mScanQueue.clear();
        mTvWaitCheck.setText(getString(R.string.wait_check_qty, 0));
        cleanSkuInfo();
        mFastInSkuText = null;
    }

    private void doSkuEnter(String sku, String value) {
        // Normal mode keeps only the newest code: any pending one is dropped and the flag cleared
        // so this code starts at once. Fast mode appends, clears the field for the next scan and
        // updates the waiting count.
        if (!isFastIn) {
            isSkuLoading.set(false);
            mScanQueue.clear();
            mScanQueue.offer(value);
        } else {
            mScanQueue.offer(value);
            skuEdit.setText(null);
            if (!skuEdit.isFocused()) {
                setFocus(skuEdit);
            }
            mTvWaitCheck.setText(getString(R.string.wait_check_qty, mScanQueue.size()));
        }
        // sku is the trimmed raw input, value the formatted code that is queued.
        doNextSkuEnter(sku);
    }

    private void doNextSkuEnter(String skuContent) {
        // Fast-mode release: if the queue head is still the code of a request sent more than
        // 120000 ms ago, the flag is cleared so it is retried. Example: sent at 0, next scan at
        // 130000, and 130000 - 0 > 120000 releases it. onSkuLoaded resets the time to 0, so an
        // answered request never triggers this.
        if (isFastIn
                && isSkuLoading.get()
                && !mScanQueue.isEmpty()
                && StringUtil.isNotEmpty(mFastInSkuText)
                && StringUtil.equals(mFastInSkuText, mScanQueue.peek())
                && mFastInRequestTime > 0
                && System.currentTimeMillis() - mFastInRequestTime > 120000) {
            isSkuLoading.set(false);
        }
        if (isSkuLoading.get()) {
            return;
        }
        if (mScanQueue.isEmpty()) {
            return;
        }
        // The head is only peeked; it stays queued until doScanSkuHandle removes it.
        isSkuLoading.set(true);
        String skuId = mScanQueue.peek();
        // A rejected code has already gone through doScanSkuHandle inside checkSkuId, which
        // removed it and cleared the flag.
        if (!checkSkuId(skuId)) {
            return;
        }
        scanText.setText(skuId);
        // Without the serial or P2D features the duplicate check below is skipped.
        if (!_WMSSetting.SkuSnActivated && !_WMSSetting.P2DSpeedFunction) {
            msgTxt.setText("");
            msgTxt.setVisibility(View.GONE);
            // The raw input is preferred as lookup text and the queued code is passed as serial;
            // from doScanSkuHandle the input is "" so the queued code is used for both.
            loadSkuInfo(StringUtil.isEmpty(skuContent) ? skuId : skuContent, skuId);
            return;
        }
        // A serial already in the list is rejected; comparing in upper case makes the check
        // case-insensitive against the stored upper-case serials.
        if (mSkuScan.containSn(skuId.toUpperCase())) {
            doScanSkuHandle(false, "唯一码重复扫描");
            return;
        }
        msgTxt.setText("");
        msgTxt.setVisibility(View.GONE);
        loadSkuInfo(StringUtil.isEmpty(skuContent) ? skuId : skuContent, skuId);
    }

    TextView.OnEditorActionListener mSkuEditActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // An empty formatted code only shows a toast; the action is consumed in every case.
            if (isKeyEnter(actionId, event)) {
                String input = skuEdit.getText().toString().trim();
                String skuId = Utility.formatSkuId(skuEdit);
                if (!StringUtil.isEmpty(skuId)) {
                    doSkuEnter(input, skuId);
                } else {
                    showToast("请输入商品编码");
                }
            }
            return true;
        }
    };

    /**
     * 获取货位信息
     */
    private interface SkuBinCallBack {
        /**
         * Called when the bin lookup is done, or skipped in fast mode, to continue with the
         * quantity step.
         */
        void onCallBack();
    }

    private void getSkuBinInfoJson(final String skuSN, final String sku_id, final SkuBinCallBack skuBinCallBack) {
        // Fast mode shows no bin information and continues at once.
        if (isFastIn) {
            skuBinCallBack.onCallBack();//极速模式下不展示货位信息
            return;
        }
        LoadSkuBinBean req = new LoadSkuBinBean();
        req.IsInit = true;
        req.SkuId = sku_id;
        req.PackId = "";
        req.FromWarehouseType = "";
        req.IsPurchaseInAndToBin = false;
        // The scanned serial is sent only when the current item matches this code and is serial.
        if (mSkuInfo != null && StringUtil.equalsIgnoreCase(mSkuInfo.SkuId, sku_id) && mSkuInfo.isSkuSn()) {
            req.SkuSn = skuSN;
        }
        req.ToBinWhIds = new ArrayList<>();
        req.ToBinWhIds.add(1);
        JustRequestUtil.postWebapi(isFastIn ? Small.getContext() : this, 10005,
                "/webapi/WmsApi/SkuBinQuery/LoadAndCalcSkuBinInfos", req, new DataListener<SkuBinInfoWhIdBean>() {
                    @Override
                    public void onSuccess(int code, BaseResponse<SkuBinInfoWhIdBean> rep) {
                        try {
                            if (rep.code == 0) {
                                SkuBinInfoWhIdBean binInfo = rep.data;
                                if (binInfo == null) {
                                    doScanSkuHandle(false, "返回信息解析失败，请重新扫描商品。");
                                    return;
                                }
                                StringBuilder sb = new StringBuilder();
                                sb.append("所在仓位：");
                                StringBuilder bindBinName = new StringBuilder();
                                // Only the first result entry's SkuBinItemsWhId list is shown,
                                // bins joined by "、"; with no entries the label keeps just its
                                // prefix and the flow still continues.
                                if (CommonUtil.isNotEmptyList(binInfo.sku_bin_items)
                                        && binInfo.sku_bin_items.get(0).SkuBinItemsWhId != null && !binInfo.sku_bin_items.get(0).SkuBinItemsWhId.isEmpty()) {
                                    mBinList.clear();
                                    mBinList.addAll(binInfo.sku_bin_items);
                                    for (int i = 0; mBinList.get(0).SkuBinItemsWhId.size() > i; i++) {
                                        SkuBinInfoWhIdBean.SkuItem item = mBinList.get(0).SkuBinItemsWhId.get(i);
                                        // With simplified pack and bind-only display, a bound bin
                                        // shows its name without quantity.
                                        if (_WMSSetting.WmsSimplifyPack && !StringUtil.isEmpty(item.binType) && item.binType.equals("Bin") && _WMSSetting.IsOnlyShowBindBin) {
                                            sb.append(item.bin);
                                        } else {
                                            sb.append(String.format(getString(R.string.bin_qty), item.bin, item.qty + ""));
                                        }
                                        if (i < mBinList.get(0).SkuBinItemsWhId.size() - 1) {
                                            sb.append("、");
                                        }
                                        if (bindBinName.length() > 0) {
                                            sb.append("  ");
                                            sb.append(bindBinName);
                                        }
                                    }
                                }
                                // The text is rendered as HTML, so markup in the bin_qty string
                                // takes effect.
                                goodsNoTxt.setText(Html.fromHtml(sb.toString()));
                                if (!isFastIn) {
                                    skuBinCallBack.onCallBack();
                                }
                            } else {
                                // Non-zero codes, parse failures and request failures all end the
                                // scan with the server message or a generic one.
                                doScanSkuHandle(false, rep.msg);
                            }
                        } catch (Throwable ex) {
                            doScanSkuHandle(false, "数据异常");
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int code, BaseResponse<SkuBinInfoWhIdBean> rep) {
                        doScanSkuHandle(false, rep.msg);
                    }
                });
    }

    private void GetWarehouse() {
        JustRequestUtil.post(this, "/app/wms/ToPack/ToBin.aspx", "GetEanbledWarehouses", new RequestCallBack<List<WhInfoWarehouse>>() {
            @Override
            public void onSuccess(List<WhInfoWarehouse> infoes, String obj) {
                // With no enabled warehouse mWhInfo stays null, so submit cannot proceed.
                if (CommonUtil.isEmptyList(infoes)) {
                    DialogJst.showError(mBaseActivity, "请先设置仓库后再进行操作!", 2);
                    return;
                }
                // The first warehouse in the reply becomes the default.
                mWhInfo = new WhInfo();
                mWhInfo.name = infoes.get(0).Name;
                mWhInfo.wh_id = infoes.get(0).WhId;
                mWhInfo.wh_type = infoes.get(0).WhType;
                whTxt.setText("当前：" + mWhInfo.name);
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(mBaseActivity, msg, 3);
            }
        });
    }

    private void loadIoIdInfo(final String ioId) {
        // The request carries one JSON string holding the order number under "io_id".
        List<Object> list = new ArrayList<>();
        JSONObject obj = new JSONObject();
        obj.put("io_id", ioId);
        list.add(obj.toJSONString());
        JustRequestUtil.post(this, "/app/wms/otherOut/OtherOut.aspx", "LoadOtherInList", list, new RequestCallBack<List<IoIdStatusInfoBean>>() {
            @Override
            public void onSuccess(List<IoIdStatusInfoBean> ioIdStatusInfoBeans, String obj) {
                if (!CommonUtil.isEmptyList(ioIdStatusInfoBeans) && ioIdStatusInfoBeans.get(0) != null) {
                    // Only an order in status WaitConfirm, compared ignoring case, is accepted;
                    // anything else clears the field.
                    if (!StringUtil.equalsIgnoreCase("WaitConfirm", ioIdStatusInfoBeans.get(0).status)) {
                        DialogJst.showError(mBaseActivity, "非待审核出库单", 3);
                        mEtIoId.setText("");
                        return;
                    }
                    WhInfoWarehouse warehouse = ioIdStatusInfoBeans.get(0).whInfo;
                    // The order's warehouse, when present, replaces the current one.
                    if (warehouse != null) {
                        mWhInfo = new WhInfo();
                        mWhInfo.name = warehouse.Name;
                        mWhInfo.wh_id = warehouse.WhId;
                        mWhInfo.wh_type = warehouse.WhType;
                        whTxt.setText("当前：" + mWhInfo.name);
                    }
                    setFocus(skuEdit);
                } else {
                    DialogJst.showError(mBaseActivity, getResources().getString(R.string.error_msg), 3);
                    mEtIoId.setText("");
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(mBaseActivity, msg, 3);
                mEtIoId.setText("");
            }
        });
    }

    private void loadSkuInfo(String sku, final String skuSN) {
        CommonRequest.OnSkuLoadListener listener = new CommonRequest.OnSkuLoadListener() {
            @Override
            public void onSkuLoaded(AjaxInfo info) {
                // Cleared first so the two-minute release in doNextSkuEnter cannot fire for an
                // answered request.
                mFastInRequestTime = 0;
                mFastInSkuText = null;
                if (info.IsSuccess) {
                    mSkuInfo = (SkuInfo) info.Obj;
                    if (mSkuInfo == null) {
                        doScanSkuHandle(false, "服务器返回数据异常，请退出重试");
                        return;
                    }
                    // With P2D speed and the "_p2dsn" switch on, the item is handled as non-serial
                    // by clearing all three serial flags.
                    if (WmsConfig.getInstance().getConfig().P2DSpeedFunction && JustSP.get().getBoolean(M_SP_STR + "_p2dsn")) {
                        mSkuInfo.isSn = false;
                        mSkuInfo.IsSkuSN = false;
                        mSkuInfo.IsSerialNumber = false;
                        if (!isFastIn) {
                            skuEdit.setText(mSkuInfo.SkuId);
                        }
                    }
                    showSkuInfo(mSkuInfo);
                } else {
                    doScanSkuHandle(false, info.ErrorMsg);
                    subPackQtyText.setText("");
                    subPackQtyText.setVisibility(View.GONE);
                    return;
                }
                // Enforces the must-scan-serial rule for inbound items.
                if (SkuUtil.isInvalidByInMustScanSn(mSkuInfo)) {
                    doScanSkuHandle(false, "开启进仓入库强制扫描唯一码，请扫描唯一码/序列号");
                    return;
                }
                // Serial items under control status 3 go through the bin check first;
                // loadSkuSnBins continues with checkEnable.
                if (mSkuInfo.isSkuSn() && WmsConfig.getInstance().getConfig().GetSkuSnControlStatus == 3) {
                    loadSkuSnBins(mSkuInfo.srcScanTxt);
                    return;
                }
                // An item with several codes opens the code picker under request 105 unless a code
                // was just picked; the scan is ended silently and the picked code re-enters
                // through the editor action in onActivityResult.
                if (mSkuInfo.skuCodeItems != null && !mSkuInfo.skuCodeItems.isEmpty() && !isChooseSkuCode) {
                    Intent intent6 = new Intent();
                    Bundle bundle5 = new Bundle();
                    bundle5.putString("skuCodeItems", "1");
                    intent6.putExtras(bundle5);
                    intent6.setClass(ErpOtherInSkuActivity.this, ErpSkuListActivity.class);
                    JustSP.get().saveTempData(mSkuInfo.skuCodeItems.toJSONString());
                    startActivityForResult(intent6, 105);
                    doScanSkuHandle(false, null);
                    return;
                } else {
                    isChooseSkuCode = false;
                }
                checkEnable();
            }
        };
        // Fast mode records time and code of this request for the stall release in doNextSkuEnter.
        if (isFastIn) {
            mFastInRequestTime = System.currentTimeMillis();
            mFastInSkuText = skuSN;
            CommonRequest.getSkuInfo(getApplicationContext(), Scan.Incount, sku, skuSN, listener);
        } else {
            CommonRequest.getSkuInfo(this, Scan.Incount, sku, skuSN, listener);
        }
    }

    private void loadSkuSnBins(final String snsku) {
        List<String> skuSns = new ArrayList<>();
        skuSns.add(snsku);
        CommonRequest.loadSkuSnBins(isFastIn ? Small.getContext() : this, skuSns, new CommonRequest.OnCommonLoadListener() {
            @Override
            public void onCommonLoaded(AjaxInfo info) {
                try {
                    if (info.IsSuccess) {
                        // An empty reply ends the scan with no message and nothing added.
                        if (StringUtil.isEmpty(info.SrcReturnValue)) {
                            doScanSkuHandle(false, null);//容许为空
                            return;
                        }
                        JSONObject ojb = JSONObject.parseObject(info.SrcReturnValue);
                        String binName = "";
                        if (!ojb.isEmpty()) {
                            // The reply maps each serial to a bin name; an empty object leaves the
                            // name empty.
                            binName = StringUtil.getString(ojb, snsku);
                        }
                        // A serial already placed in a bin is rejected; otherwise the flow
                        // continues with checkEnable.
                        if (mSkuInfo.isSkuSn() && WmsConfig.getInstance().getConfig().GetSkuSnControlStatus == 3 && !StringUtil.isEmpty(binName)) {
                            doScanSkuHandle(false, "唯一码/序列号 " + mSkuInfo.srcScanTxt + " 属于仓位" + binName + "，不允许操作");
                            return;
                        }
                        checkEnable();
                    } else {
                        doScanSkuHandle(false, info.ErrorMsg);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    doScanSkuHandle(false, "数据异常");
                }
            }
        });
    }

    private void analysisSkuInfo() {
        // Checks in order: combined items are rejected; with the end-date setting, a
        // production-batch item with ShelfLife 0 is rejected; a non-empty list refuses an item
        // whose serial kind differs from the list; anything else continues.
        if ("combine".equalsIgnoreCase(mSkuInfo.sku_type)) {
            doScanSkuHandle(false, "不支持组合装编码!");
        } else if (isEndDate && _WMSSetting.EnableProducedBatch && mSkuInfo.IsEnableProductionBatch && mSkuInfo.ShelfLife == 0) {//保质期为0时，强制要求录入保质期
            doScanSkuHandle(false, "请先设置保质期");
        } else if (mSkuScan.getSkuList().size() > 0 && mSkuScan.isSkuSn() != mSkuInfo.isSkuSn()) {
            doScanSkuHandle(false, "唯一码和非唯一码不能混合扫，请确认!");
            subPackQtyText.setText("");
            subPackQtyText.setVisibility(View.GONE);
        } else {
            checkIoSkuIfNeed();
        }
    }

    private void analysisSkuInfoInner() {
        // The field shows the resolved item code in place of the scanned text, except in fast mode
        // where it waits for the next scan.
        if (!isFastIn) {
            skuEdit.setText(mSkuInfo.SkuId);
        }
        mSkuInfo.IsSkuSN = mSkuInfo.isSkuSn();
        // setQty adds activeSkuInfo, so it must be set before any quantity is applied.
        mSkuScan.activeSkuInfo = mSkuInfo;
        if (!isFastIn) {
            playEnd();
        }
        // Batch items show the batch view and skip goQty; onBatchDateLoaded continues their flow.
        if (isProducedBatch()) {
            mProductViewDst.init(true);
        }
        getSkuBinInfoJson(mSkuInfo.ScanSkuId, mSkuInfo.SkuId, new SkuBinCallBack() {
            @Override
            public void onCallBack() {
                if (!isProducedBatch()) {
                    goQty();
                }
            }
        });
    }

    private boolean isProducedBatch() {
        // True only for items with production batch, when batches are on without pack and not
        // force-closed, or in default-pack produced-batch mode; submit uses the same setting
        // condition for itemBatchInfo.
        return (((!_WMSSetting.PackActivated && _WMSSetting.EnableProducedBatch && !_WMSSetting.IsForcedClosureBatch) || isProducedBatchByDefaultPack()) && mSkuInfo.IsEnableProductionBatch);
    }

    private void checkIoSkuIfNeed() {
        // With the order-number field on, the server must confirm the item belongs to that order;
        // false or an error rejects it with the server message.
        if (!isInputIoId) {
            analysisSkuInfoInner();
            return;
        }
        JustRequestUtil.postWebapi(this, "webapi/WmsApi/OtherOut/CheckInoutSkuId",
                new BaseReqBean(new IoSkuCheckReq(mSkuInfo.SkuId, mEtIoId.getText().toString().trim())),
                new DataListener<Boolean>() {
                    @Override
                    public void onSuccess(int eventId, BaseResponse<Boolean> rep) {
                        try {
                            if (rep.isSuccess() && rep.hasData()) {
                                if (rep.data) {
                                    analysisSkuInfoInner();
                                } else {
                                    doScanSkuHandle(false, rep.msg);
                                }
                            } else {
                                doScanSkuHandle(false, rep.msg);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                            doScanSkuHandle(false, "数据异常");
                        }
                    }

                    @Override
                    public void onFailure(int eventId, BaseResponse<Boolean> rep) {
                        doScanSkuHandle(false, rep.msg);
                    }
                });
    }

    /**
     * Serial items and by-each mode add at once. The quantity is 1 for serials, otherwise
     * mEachUnit when the default-number switch is on (for example 5 gives 5), otherwise 1. For
     * non-serial items a positive SubPackQty with sub-pack enabled overrides this; for example 12
     * adds 12.
     */
    private void goQty() {
        if (mSkuInfo.isSkuSn() || isByEach) {
            BigDecimal qty = DecimalUtil.toBigDecimal(mSkuInfo.isSkuSn() || !isZhuDefaultNum ? 1 : mEachUnit);
            if (!mSkuInfo.isSkuSn() && WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && mSkuInfo.SubPackQty > 0) {
                qty = DecimalUtil.toBigDecimal(Integer.valueOf(mSkuInfo.SubPackQty));
            }
            setQty(qty);
        } else {
            // A quantity carried by the scanned code, when above zero, is shown and added at once.
            if (DecimalUtil.greaterThanZero(mSkuInfo.scanQty)) {
                qtyEdit.setText(DecimalUtil.getShowBigDecimal(mSkuInfo.scanQty));
                setQty(mSkuInfo.scanQty);
            } else {
                // Otherwise the flow pauses for a typed quantity; the flag is released here
                // without removing the queue head.
                setFocus(qtyEdit);
                qtyEdit.setText("");
                setFocus(skuEdit, false);
                // The sub-pack label "X n" is later read by checkQty as a multiplier.
                if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && mSkuInfo.SubPackQty > 0) {//副条码
                    if (!isFastIn) {
                        skuEdit.setText(mSkuInfo.SkuId);
                    }
                    subPackQtyText.setVisibility(View.VISIBLE);
                    subPackQtyText.setText("X " + mSkuInfo.SubPackQty);
                } else {
                    subPackQtyText.setVisibility(View.GONE);
                    subPackQtyText.setText("");
                }
                isSkuLoading.set(false);
            }
        }
    }

    private void checkEnable() {
        // EnableString "-1" marks a disabled item; the user may continue, and cancel ends the scan
        // silently.
        if (TextUtils.equals(mSkuInfo.EnableString, "-1")) {
            DialogJst.sendConfrimMessage(this, "商品禁用，是否继续操作？", new DialogJst.OnActionListener() {
                @Override
                public void onConfirm() {
                    analysisSkuInfo();
                }

                @Override
                public void onCancel() {
                    doScanSkuHandle(false, null);
                }
            });
        } else {
            analysisSkuInfo();
        }
    }

    private void checkQty(BigDecimal qty) {
        // The typed quantity is multiplied by the number in the sub-pack label. Example: label "X
        // 6" and typed 3 give 18.
        if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && subPackQtyText.getText().length() > 0) {//副条码
            qty = DecimalUtil.multiply(qty, subPackQtyText.getText().toString().replace("X ", ""));
        }
        setQty(qty);
    }

    private void setQty(BigDecimal qty) {
        //验证数量
        if (DecimalUtil.smallerAndEqualZero(qty) || DecimalUtil.greaterThan(qty, DecimalUtil.MaxInputCount)) {
            msgTxt.setText(R.string.err_number_out);
            msgTxt.setVisibility(View.VISIBLE);
            qtyEdit.setText("");
            setFocus(qtyEdit);
            isSkuLoading.set(false);
            return;
        }
        // A serial list takes only quantity 1, so the field is reset to 1.
        if (mSkuScan.isSkuSn() && !DecimalUtil.equalTo(qty, 1)) {//唯一码数量为1
            msgTxt.setText("唯一码数量必须是1");
            msgTxt.setVisibility(View.VISIBLE);
            setFocus(qtyEdit);
            qtyEdit.setText("1");
            isSkuLoading.set(false);
            return;
        }
        // A quantity entered with no item pending ends the scan and says no item has been fetched.
        if (mSkuScan.activeSkuInfo == null) {
            doScanSkuHandle(false, null);
            msgTxt.setText("尚未获取商品!");
            msgTxt.setVisibility(View.VISIBLE);
            return;
        }
        msgTxt.setText("");
        msgTxt.setVisibility(View.GONE);
        mSkuScan.activeSkuInfo.Qty = qty;
        // Batch, dates and supplier are copied from the product view only when produced batches
        // apply to this item.
        if (_WMSSetting.EnableProducedBatch && mSkuScan.activeSkuInfo.IsEnableProductionBatch) {
            mSkuScan.activeSkuInfo.BatchId = mProductViewDst.getBatchId();
            mSkuScan.activeSkuInfo.producedDate = mProductViewDst.getProducedDate();
            // The expiration date is copied when its setting is on or the view has one.
            if (JustSP.get().getBoolean("key_expiration_date", false) || StringUtil.isNotEmpty(mProductViewDst.getExpirationDate())) {
                mSkuScan.activeSkuInfo.expirationDate = mProductViewDst.getExpirationDate();
            }
            mSkuScan.activeSkuInfo.SupplierId = mProductViewDst.getSupplierId();
            mSkuScan.activeSkuInfo.SupplierName = mProductViewDst.getSupplierName();
        }
        mSkuScan.appendSkuInfo(mSkuScan.activeSkuInfo);
        // Non-serial P2D items record the scanned code in upper case in the serial list, so
        // containSn catches a repeat.
        if (!mSkuInfo.isSkuSn() && SkuUtil.isP2D(mSkuInfo)) {
            mSkuScan.getSkuSNList().add(mSkuInfo.ScanSkuId.toUpperCase());
        }
        notifyList();

        // 添加完成，重置参数
        mSkuScan.activeSkuInfo = null;

        // 添加入库合计
        totalTxt.setText("入库清单（" + DecimalUtil.getShowBigDecimal(mSkuScan.getSumQty()) + "）");
        updateZhuView();
        mProductViewDst.init(false);
        if (!isFastIn) {
            skuEdit.setText("");
            // Focus is set again after 200 ms in addition to the immediate clear.
            setFocusAndSetText(skuEdit, "", 200L);
        }
        subPackQtyText.setText("");
        subPackQtyText.setVisibility(View.GONE);
        // May prompt to submit once the list reaches the item limit.
        checkLimitNumDialog();
        // The success path removes the queue head and, in fast mode, starts the next code.
        doScanSkuHandle(true, null);
    }

    @Override
    public void onClick(View view) {
        if (view == binSelectBtn) {
            // Request codes used here, 100, 7, 101, 102, 105 and 121, are handled in
            // onActivityResult.
            RouterUtil.startActivityForResult(this, "/wms/whidchoose?type=1", 100);
        } else if (view == mSkuScanBtn) {
            RouterUtil.gotoZxing(mBaseActivity, 7);
        } else if (view == submitBtn) {
            String sumMsg = "确认提交？";
            // Codes still queued in fast mode are not in mSkuScan and so are not part of this
            // submission.
            if (isFastIn && mScanQueue.size() > 0) {
                sumMsg = "极速模式还有处理中的缓存数据，确认直接提交？";
            }
            DialogJst.sendConfrimMessage(this, sumMsg, new DialogJst.OnActionListener() {
                @Override
                public void onConfirm() {
                    submit();
                }

                @Override
                public void onCancel() {
                }
            });
        } else if (view == resetBtn) {
            DialogJst.sendConfrimMessage(this, "是否重置？", new DialogJst.OnActionListener() {
                @Override
                public void onConfirm() {
                    reSet(true);
                }

                @Override
                public void onCancel() {
                }
            });
        } else if (view == btn_speech) {
            if (PermissionsUtil.checkAudioPermission(this)) {
                mIatUtil.ofSpeechRecord();
            }
        } else if (view == outTypeBtn) {
            Intent intent1 = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("title", "选择入库类型");
            // A failed config load leaves config null and the picker gets an empty string.
            bundle.putString("menuJson", config != null ? config.toJSONString() : "");
            intent1.setClass(ErpOtherInSkuActivity.this, ErpResultListActivity.class);
            intent1.putExtras(bundle);
            startActivityForResult(intent1, 101);

        } else if (view == outUserBtn) {
            Intent intent2 = new Intent();
            Bundle bundle1 = new Bundle();
            bundle1.putString("title", "选择出入库人员");
            bundle1.putString("menuJson", users != null ? users.toJSONString() : "");
            intent2.setClass(ErpOtherInSkuActivity.this, ErpResultListActivity.class);
            intent2.putExtras(bundle1);
            startActivityForResult(intent2, 102);
        } else if (view == mLlSelectSku) {
            RouterUtil.startActivityForResult(this, "/mobile/skulist" + "?from=incount&hidePrice=true", 105);
        } else if (view == mTvBySku) {
            // A tap on the tab already selected does nothing; otherwise the mode switches and the
            // list is rebuilt.
            if (!isByIId) {
                return;
            }
            isByIId = false;
            initByStatus();
            notifyList();
        } else if (view == mTvByIId) {
            if (isByIId) {
                return;
            }
            isByIId = true;
            initByStatus();
            notifyList();
        } else if (view == zhuTxt) {
            // Fast mode only allows by-each entry, so switching is refused.
            if (isFastIn) {
                DialogJst.showError(this, "极速模式只支持逐件扫", 1);
                return;
            }
            switchByeach();
            updateZhuView();
        } else if (view == mIvSetting) {
            Intent intent = new Intent();
            intent.putExtra("from", "按商品入库");
            intent.setClass(ErpOtherInSkuActivity.this, ErpOtherInSettingActivity.class);
            startActivityForResult(intent, 121);
            overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
        }
    }

    private void initByStatus() {
        // The two tabs' selected state mirrors isByIId.
        if (isByIId) {
            mTvByIId.setSelected(true);
            mTvBySku.setSelected(false);
        } else {
            mTvByIId.setSelected(false);
            mTvBySku.setSelected(true);
        }
    }

    private void submit() {
        mOtherInStart = System.currentTimeMillis();
        // Double-submit guard: while pending, taps are ignored; once 3000 ms have passed since
        // sending, the flag is cleared so the next tap sends again. Example: sent at 0, tap at
        // 1000 keeps it set, tap at 4000 clears it and that following tap proceeds.
        if (isLoading.get()) {
            isLoading.set(System.currentTimeMillis() - mLastLoadTime < 3000);
            return;
        }
        if (_WMSSetting.OtherInoutTypeMust && TextUtils.isEmpty(outType)) {
            ToastUtil.getInstance().showToast("入库类型必须维护");
            return;
        }
        if (mSkuScan.getSkuList().size() == 0) {
            this.showToast("暂无填写数据");
            return;
        }

        // Position 0 means no virtual warehouse; it is refused only when the lock setting is on.
        int position = mLockWhView.mSpinnerWhName.getSelectedItemPosition();
        if (position == 0 && isInputLock) {
            this.showToast("请选择虚拟仓");
            return;
        }

        HashMap<String, String> snMap = mSkuScan.getSnSku();
        HashMap<String, BigDecimal> skuMap = mSkuScan.getSkuQty();
        if (mWhInfo == null) {
            showToast("仓库信息为空，不能提交");
            return;
        }
        if (isInputUser && StringUtil.isEmpty(outUserId)) {
            showToast("请选择出入库人员");
            return;
        }
        // 构造提交数据
        JSONObject object = new JSONObject();
        object.put("pack_id", "");
        object.put("bin_name", "");
        object.put("wh_id", mWhInfo.wh_id);
        // item_arg and skusn_arg are the bean's maps serialized to JSON strings, or null when
        // absent.
        object.put("item_arg", skuMap == null ? null : JSONObject.toJSONString(skuMap));
        // One batch line per entry with batch, dates, supplier, code and quantity.
        if ((!_WMSSetting.PackActivated && _WMSSetting.EnableProducedBatch && !_WMSSetting.IsForcedClosureBatch) || isProducedBatchByDefaultPack()) {
            JSONArray itemBatchInfo = new JSONArray();
            for (SkuInfo skuInfo : mSkuScan.getSkuList()) {
                JSONObject ibi = new JSONObject();
                ibi.put("batch_id", skuInfo.BatchId);
                ibi.put("produced_date", skuInfo.producedDate);
                ibi.put("expirationDate", skuInfo.expirationDate);
                ibi.put("supplier_id", skuInfo.SupplierId);
                ibi.put("sku_id", skuInfo.SkuId);
                ibi.put("qty", skuInfo.Qty);
                itemBatchInfo.add(ibi);
            }
            object.put("itemBatchInfo", JSONObject.toJSONString(itemBatchInfo));
        }
        object.put("skusn_arg", snMap != null ? JSONObject.toJSONString(snMap) : null);
        object.put("to_pack", false);
        object.put("to_bin", false);
        object.put("remark", backup_edit.getText().toString());
        // Type, user and order number are sent only when their fields are enabled.
        if (isInputType) {
            object.put("out_type", outTypeValue.getText().toString());
        }
        if (isInputUser) {
            object.put("out_user", outUserValue.getText().toString());
            object.put("out_user_id", outUserId);
        }
        if (isInputIoId) {
            object.put("io_id", mEtIoId.getText().toString().trim());
        }
        object.put("isBatch", true);
        isProducedBatchByDefaultPack();
        object.put("step", 0);
        // 虚拟仓信息
        if (isInputLock && mLockWhView.mLockWhIdList.size() > 0) {
            // The virtual warehouse id is taken from mLockWhIdList at the spinner position, so
            // both must list entries in the same order.
            object.put("lockWhId", mLockWhView.mLockWhIdList.get(position));
        }

        List<Object> params = new ArrayList<>();
        params.add(object.toJSONString());
        final HashMap<String, String> header = new HashMap<>();
        header.put("uuid", uuid);
        // Set just before sending, with the send time for the 3000 ms release.
        isLoading.set(true);
        mLastLoadTime = System.currentTimeMillis();
        JustRequestUtil.post(this, "/app/wms/OtherInOut/OtherInCount.aspx", "NewOtherInJSON", params, header, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result, String msg) {
                isLoading.set(false);
                // A reply holding a "Code" or "Date" key is treated as a batch-info error and the
                // list is kept for retry.
                if (result.containsKey("Code") || result.containsKey("Date")) {
                    DialogJst.showError(ErpOtherInSkuActivity.this, "生产批次信息异常，请重试", 3);
                    return;
                }
                mSkuScan.activeSkuInfo = null;
                // Success empties the form but keeps the bin list; the event records the time
                // since the tap.
                reSet(false);
                playEnd();
                ToastUtil.getInstance().showToast("执行成功！");
                if (mOtherInStart > 0) {
                    UMengEvent.otherInSku(Math.abs(System.currentTimeMillis() - mOtherInStart));
                    mOtherInStart = 0;
                }
            }

            @Override
            public void onFailure(int statusCode, String foot) {
                // A failure keeps the list so it can be submitted again.
                isLoading.set(false);
                DialogJst.showError(mBaseActivity, foot, 3);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The product view takes its own results first, such as the batch list; when it handles
        // one nothing else runs.
        if (mProductViewDst.onActivityResult_2(requestCode, resultCode, data)) {
            return;
        }
        if (data != null) {
            switch (requestCode) {
                case 7://扫描编码
                    String result = data.getStringExtra("text");
                    skuEdit.setText(result);
                    // Firing the editor action runs mSkuEditActionListener, so the scanned text
                    // goes through the normal scan path.
                    skuEdit.onEditorAction(66);
                    break;
                case 100:// 选择仓库信息
                    WhInfo info = (WhInfo) data.getSerializableExtra("wh_info");
                    // A picker result without a warehouse is ignored.
                    if (info == null) {
                        return;
                    }
                    mWhInfo = info;
                    whTxt.setText("当前：" + mWhInfo.name);
                    break;
                case 101://出入库类型
                    // The picker returns a JSON string whose "text" is the chosen entry.
                    JSONObject json3 = JSONObject.parseObject(data.getStringExtra("value"));
                    outType = json3.getString("text");
                    outTypeTxt.setText("当前：" + outType);
                    outTypeValue.setText(outType);
                    break;
                case 102://出入库人员
                    JSONObject json4 = JSONObject.parseObject(data.getStringExtra("value"));
                    outUser = json4.getString("text");
                    outUserId = StringUtil.getString(json4, "id");
                    outUserTxt.setText("当前：" + outUser);
                    outUserValue.setText(outUser);
                    break;
                case 105:
                    String skuId = data.getStringExtra("skuid");
                    if (!StringUtil.isEmpty(skuId)) {
                        // Marks the code as picked so loadSkuInfo does not open the picker again
                        // for it.
                        isChooseSkuCode = true;
                        skuEdit.setText(skuId);
                        skuEdit.onEditorAction(66);
                    }
                    break;
            }
        } else if (requestCode == 121) {
            boolean isIoId = mSp.getBoolean(M_SP_STR + "_io_id", false);
            boolean iFast = mSp.getBoolean(M_SP_STR + "_fast", false);
            // Leaving fast mode restores the base by-each view; initSwitchShow then refreshes
            // isFastIn.
            if (iFast != isFastIn) {
                if (!iFast) {
                    initByEachView();
                }
            }
            // A change of the order-number setting also resets the form, since the warehouse and
            // checks depend on it.
            if (isIoId != isInputIoId) {
                initSwitchShow();
                reSet(false);
            } else {
                initSwitchShow();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the speech helper and drops any queued codes.
        mIatUtil.ofDestroy();
        mScanQueue.clear();
        super.onDestroy();
    }

    private void loadOutTypeConfig() {
        List<Object> params = new ArrayList<>();
        JustRequestUtil.post(this, "/app/wms/otherOut/SetOutTypeAndUser.aspx", "LoadConfig", params, new RequestCallBack() {
            @Override
            public void onSuccess(Object result, String msg) {
                config = JSONArray.parseArray(result.toString());
                // Each entry gets its position as "index" and an empty "value" for the picker; a
                // failed load is ignored and config stays null.
                for (int i = 0; i < config.size(); i++) {
                    config.getJSONObject(i).put("index", i);
                    config.getJSONObject(i).put("value", "");
                }
            }

            @Override
            public void onFailure(int statusCode, String foot) {

            }
        });
    }

    private void loadUsersConfig() {
        List<Object> params = new ArrayList<>();
        JustRequestUtil.post(this, "/app/wms/otherOut/SetOutTypeAndUser.aspx", "LoadCreatorNames", params, new RequestCallBack() {
            @Override
            public void onSuccess(Object result, String msg) {
                users = JSONArray.parseArray(result.toString());
                // Each user gets its position as "index"; a failed load leaves users null.
                for (int i = 0; i < users.size(); i++) {
                    users.getJSONObject(i).put("index", i);
                }
            }

            @Override
            public void onFailure(int statusCode, String foot) {

            }
        });
    }

    private void removeList(int position) {
        DataWrapperItem item = mAdapter.getItemData(position);
        if (item == null) {
            return;
        }
        // Row type 0 is a single entry whose position equals its list index, since notifyList
        // builds those rows in list order; type 1 is a group, and every entry with the same iid is
        // removed.
        if (item.type == 0) {
            mSkuScan.removeSkuInfo(position);
        } else {
            IIdBean iIdBean = (IIdBean) item.data;
            // Entries are collected first so the list is not changed while it is being iterated.
            List<SkuInfo> removeList = new ArrayList<>();
            for (SkuInfo skuInfo : mSkuScan.getSkuList()) {
                if (StringUtil.equalsIgnoreCase(skuInfo.getIId(), iIdBean.iid)) {
                    removeList.add(skuInfo);
                }
            }
            for (SkuInfo skuInfo : removeList) {
                mSkuScan.removeSkuInfo(skuInfo);
            }
        }
        notifyList();
        totalTxt.setText("入库清单（" + DecimalUtil.getShowBigDecimal(mSkuScan.getSumQty()) + "）");
    }

    private void notifyList() {
        List<SkuInfo> list = mSkuScan.getSkuList();
        // Groups entries by iid ignoring case, in order of first appearance. Example: A(X, 2),
        // B(X, 3), C(Y, 1) give rows X with 5 and Y with 1, tagged type 1 for removeList.
        if (isByIId) {
            List<DataWrapperItem> iIdList = new ArrayList<>();
            for (SkuInfo info : list) {
                boolean isHave = false;
                for (DataWrapperItem item : iIdList) {
                    IIdBean iIdBean = (IIdBean) item.data;
                    if (StringUtil.equalsIgnoreCase(iIdBean.iid, info.getIId())) {
                        iIdBean.qty = DecimalUtil.add(iIdBean.qty, info.Qty);
                        isHave = true;
                    }
                }
                if (!isHave) {
                    IIdBean iIdBean = new IIdBean();
                    iIdBean.iid = info.getIId();
                    iIdBean.qty = info.Qty;
                    iIdList.add(new DataWrapperItem(1, iIdBean));
                }
            }
            mAdapter.changeListData(iIdList, isBatchIdUnable(), isDateUnable());
        } else {
            // One row per entry, tagged type 0, in list order.
            List<DataWrapperItem> list1 = new ArrayList<>();
            for (SkuInfo info : list) {
                list1.add(new DataWrapperItem(0, info));
            }
            mAdapter.changeListData(list1, isBatchIdUnable(), isDateUnable());
        }
    }

    /**
     * Builds the single delete item, red and 90 dp wide, that onMenuItemClick sees as index 0.
     */
    private SwipeMenuCreator creator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu) {
            // create "delete" item
            SwipeMenuItem deleteItem = new SwipeMenuItem(
                    getApplicationContext());
            // set item background
            deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                    0x3F, 0x25)));
            // set item width
            deleteItem.setWidth(DensityUtil.dp2px(90));
            // set item title
            deleteItem.setTitle("删 除");
            // set item title fontsize
            deleteItem.setTitleSize(18);
            // set item title font color
            deleteItem.setTitleColor(Color.WHITE);
            // add to menu
            menu.addMenuItem(deleteItem);
        }
    };

    private void checkLimitNumDialog() {
        // With the item-limit setting on and 1000 or more entries, the user is asked to submit
        // now.
        if (WmsConfig.getInstance().getConfig().IsInoutItemLimitCount
                && mSkuScan.getSkuList().size() >= 1000) {
            String msg = getString(R.string.data_list_limit_num_and_bill);
            DialogJst.sendConfrimMessage(this, msg, "提交", false, new DialogJst.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    submit();
                }
            });
        }
    }

    @Override
    public String getEachTag() {
        return "IN_COUNT_EACH";
    }

    @Override
    public boolean checkSkuId(String sku) {
        // Only when sub-pack is off and the empty check is on: codes with a leading or trailing
        // space are rejected, for example " 123" and "123 ".
        if (!_WMSSetting.ProducedBatchSkuPack && isCheckSkuidEmpty()) {
            if (!StringUtil.isEmpty(sku) && sku.length() >= 1) {
                String firstSku = sku.substring(0, 1).trim();
                if (StringUtil.isEmpty(firstSku)) {
                    doScanSkuHandle(false, "商品条码首位不允许是空格");
                    return false;
                } else if (sku.endsWith(" ")) {
                    doScanSkuHandle(false, "商品条码尾部不允许是空格");
                    return false;
                }
            }
        }
        return true;
    }

    private void doScanSkuHandle(boolean success, String msg) {
        // Failure clears the code field in normal mode; a message shows as a dialog (style 1 in
        // fast mode, 3 otherwise) and inline, and no message hides the inline text.
        if (!success) {
            if (!isFastIn) {
                setFocusAndSetText(skuEdit, "");
            }
            if (StringUtil.isNotEmpty(msg)) {
                DialogJst.showError(mBaseActivity, msg, isFastIn ? 1 : 3);
                msgTxt.setText(msg);
                msgTxt.setVisibility(View.VISIBLE);
            } else {
                msgTxt.setText(null);
                msgTxt.setVisibility(View.GONE);
            }
        }
        // Every path, success or failure, removes the queue head and frees the lookup; fast mode
        // then starts the next queued code and updates the waiting count.
        mScanQueue.poll();
        isSkuLoading.set(false);
        if (isFastIn) {
            doNextSkuEnter("");
            mTvWaitCheck.setText(getString(R.string.wait_check_qty, mScanQueue.size()));
        }
    }
}
