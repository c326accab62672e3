/*
 * Records a bin-based stock receipt: a SKU scan is resolved on the server, checked, given a
 * quantity, added to an in-memory scan list, and the whole list is posted to OtherInCount.aspx
 * (NewOtherInJSON) together with a scanned or locked bin. The scan path runs loadSkuInfo,
 * checkEnable, analysisSkuInfo, analysisSkuInfoInner, getSkuBinInfoJson, goQty and setQty. From
 * there it either submits at once or waits for a bin scan, which runs doBinEditInputEnter and
 * checkBin before submit. The activity holds shared state in fields: mSkuInfo (the last resolved
 * SKU), mSkuScan (the pending list and the SKU awaiting a quantity), binId/mBinName, step and
 * isLockBin. A submit reply can ask for batch data or propose an existing batch; either way submit
 * runs again with step 1, and a plain success resets the page.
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
import com.tortarel.JustErp.app.wms.erp.onshelves.model.request.LoadSkuBinBean;
import com.tortarel.JustErp.app.wms.erp.otherinout.model.IIdBean;
import com.tortarel.JustErp.app.wms.model.ProductViewDataBean;
import com.tortarel.JustErp.app.wms.model.SkuScanBean;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.DataWrapperItem;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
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
import com.tortarel.JustErp.lib.utils.ListScrollView;
import com.tortarel.JustErp.lib.utils.speechiat.IatUtil;
import com.tortarel.common_http.listener.DataListener;
import com.tortarel.common_http.model.base.BaseResponse;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A single onClick serves every clickable view by comparing identities. Each
 * startActivityForResult request code used there (101, 102, 105, 121, and 7 through the router)
 * has a matching branch in onActivityResult.
 */
public class ErpOtherInBinActivity extends ErpBaseActivity implements View.OnClickListener {

    /**
     * With isByEach also set, the quantity field stays visible and prefilled with mEachUnit, and
     * each scan of a non-unique SKU adds mEachUnit instead of 1. Read from the "_zhu_num_switch"
     * preference in initSwitchShow.
     */
    private boolean isZhuDefaultNum;
    /**
     * List display mode: true groups rows by getIId() with summed quantities, false shows one row
     * per scanned line; notifyList reads it each time it rebuilds the adapter data.
     */
    private boolean isByIId;
    /**
     * Entry-type list from LoadConfig; it stays null until that response arrives, and the type
     * picker then receives an empty menu string.
     */
    private JSONArray config;
    /**
     * Operator list from LoadCreatorNames; it stays null until that response arrives, like config.
     */
    private JSONArray users;
    /**
     * Chosen entry-type text from request 101; submit refuses to send while it is empty and
     * OtherInoutTypeMust is on.
     */
    private String outType = "";
    private String outUser = "";
    /**
     * Id of the chosen operator from request 102; submit requires it to be non-empty whenever the
     * operator picker is enabled.
     */
    private String outUserId = "";

    private IatUtil mIatUtil;
    /**
     * Pending scan list plus activeSkuInfo, the SKU waiting for a quantity. reSet replaces the
     * whole object, so every reset discards all unsubmitted lines.
     */
    private SkuScanBean mSkuScan = new SkuScanBean(true);
    private ErpOtherInListViewAdapter mAdapter;

    private View mSkuScanBtn;
    private RelativeLayout outBin;
    private TextView goodsNoTxt;
    /**
     * Bin id returned by CheckBin. It is non-empty only after a successful bin scan, and
     * checkLastSku uses it to decide whether a new line can be submitted without another bin scan.
     */
    private String binId = "";
    private String mBinName = "";
    /**
     * Upper-cased unique codes added in goQty; the SKU Enter handler rejects a code already in
     * here. Only a full reset clears it, so repeats are refused across submits.
     */
    private final Set<Object> mSkuSNList = new HashSet<>();
    /**
     * Sent as the "uuid" header on every submit from this screen instance.
     */
    private final String uuid = UUID.randomUUID().toString();// 页面唯一表示

    /**
     * Copy of the last bin query's sku_bin_items; only element 0's SkuBinItemsWhId is ever read,
     * by checkBin.
     */
    private final List<SkuBinInfoWhIdBean.SkuBinItem> mBinList = new ArrayList<>();
    /**
     * Sent as "step" in each submit. It becomes 1 after the server asks for batch data or the user
     * accepts a proposed batch. It drops back to 0 in every submit success callback and in reSet.
     */
    private int step = 0;

    /**
     * When true the scanned bin is kept across lines and submits. Persisted as the string "true"
     * or "false" under ErpOtherInLockBin.
     */
    private boolean isLockBin = false;
    private boolean isInputLock = false;
    private boolean isInputType = false;
    private boolean isInputUser = false;
    private boolean isChooseSkuCode = false;
    private boolean isChooseBatch = false;
    private boolean isEndDate = false;
    private boolean isShowRemark = false;
    /**
     * Quantity added per scan in the default-count mode, read from "_zhu_num" with a default of 1.
     */
    private int mEachUnit = 1;

    /**
     * Set just before the submit request and cleared in both of its callbacks; while set, submit
     * returns early.
     */
    private final AtomicBoolean isLoading = new AtomicBoolean(false);
    /**
     * Time the last submit request was sent; submit compares it against a 3000 ms window.
     */
    private long mLastLoadTime = 0;

    /**
     * Prefix for every setting key this screen reads, for example "other_in_bin_type" and
     * "other_in_bin_remark".
     */
    private static final String M_SP_STR = "other_in_bin";
    private TextView scanText,
            totalTxt, msgTxt, outTypeTxt, outUserTxt, outTypeValue, subPackQtyText,
            outUserValue, mTvBySku, mTvByIId;
    private ImageView lockTxt, btn_speech, mIvSetting;
    private EditText skuEdit, qtyEdit, binEdit, backup_edit;
    private Button submitBtn, resetBtn;
    private View qtyLayout;
    private LinearLayout mLlSelectSku;
    private RelativeLayout outTypeBtn, outUserBtn;
    private ProductViewV2 mProductView, mProductViewDst;
    private TextView titleTxt;
    private SwipeMenuListView listLayout;
    private LockWhView mLockWhView;
    private RelativeLayout mRlRemark;
    /**
     * SKU id of the last successful submit. analysisSkuInfoInner keeps the bin text when the same
     * SKU is scanned again, and checkLastSku skips the bin scan for it.
     */
    private String mLastSkuId;

    /**
     * Set at the start of every submit call, so the reported time runs from the last attempt
     * rather than the first.
     */
    private long mOtherInStart = 0;//从PDA操作开始计时+从开始到完成 ，回调上传

    /**
     * Builds one red "delete" item per row; that item is menu index 0, which the click handler in
     * initComponse checks.
     */
    private SwipeMenuCreator creator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu) {
            // create "delete" item
            SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
            // set item background
            deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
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

    /**
     * First bin name from the last bin query, or returnValue.bin when the query listed no items.
     * reSet does not clear it; fillRecommendBinInfo copies it into the bin field.
     */
    private String mRecommendBinInfo = "";

    /**
     * Enter handler for the SKU field. It normalizes the text with Utility.formatSkuId, runs
     * checkSkuId and refuses a repeated unique code. Then it clears the message line and passes
     * both the raw and the normalized text to loadSkuInfo. It returns true for every key, so the
     * event is always consumed.
     */
    TextView.OnEditorActionListener mSkuEditActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
            if (isKeyEnter(keyCode, event)) {
                // Raw trimmed text is kept apart from the formatted id because loadSkuInfo sends
                // both to the server.
                String skuTxt = skuEdit.getText().toString().trim();
                String skuId = Utility.formatSkuId(skuEdit);
                if (!StringUtil.isEmpty(skuId)) {
                    if (!checkSkuId(skuId)) {
                        return true;
                    }
                    scanText.setText(skuId);
                    // 唯一码不允许重复扫描
                    if (_WMSSetting.SkuSnActivated && mSkuSNList.contains(skuId.toUpperCase())) {
                        DialogJst.showError(ErpOtherInBinActivity.this, "唯一码重复扫描", 3);
                        skuEdit.setText("");
                        return true;
                    }
                    msgTxt.setText("");
                    msgTxt.setVisibility(View.GONE);
                    loadSkuInfo(skuTxt, skuId);
                } else {
                    showToast("请输入商品编码");
                    setFocusAndSetText(skuEdit, "");
                }
            }
            return true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initComponse must run before initValue, because initValue and the reSet it calls use the
        // bound views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_other_in_bin);
        setUpIat();
        initComponse();

        initValue();
    }

    /**
     * Sets the quantity field for the current counting mode. If isByEach and isZhuDefaultNum are
     * both set, it shows mEachUnit (for example "6") and stays visible. If only isByEach is set it
     * is hidden, since each scan counts 1. If isByEach is off it is cleared and shown for typing.
     */
    private void updateZhuView() {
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


    /**
     * Destroys any earlier IatUtil before creating a new one; this runs from both onCreate and
     * initValue, so the second call releases the first instance. Recognized speech is written into
     * the remark field.
     */
    private void setUpIat() {
        if (mIatUtil != null) {
            mIatUtil.ofDestroy();
        }
        mIatUtil = new IatUtil(this, new IatUtil.OnIatResult() {
            @Override
            public void onResult(String result) {
                backup_edit.setText(result);
                if (titleTxt != null) {
                    UMengEvent.xunfeiOcr(titleTxt.getText().toString());
                }
            }

            @Override
            public void onError(String tip) {

            }
        });
    }

    /**
     * Startup order: the title and layout from extras, then the setting toggles, then the lock
     * state, then a partial reset. After that come the two asynchronous list loads and the
     * grouping tab state. The lock setup calls reSet(true) before reSet(false) runs.
     */
    private void initValue() {
        getBundleData();

        initSwitchShow();

        mIvSetting.setVisibility(View.VISIBLE);

        // The lock icon is shown only when BinMultipleSku and the JustSP bin-lock option are both
        // on; in every other case locking is forced off.
        if (_WMSSetting.BinMultipleSku) {
            if (JustSP.get().isBinLockShow()) {
                lockTxt.setVisibility(View.VISIBLE);
                // setLockBinTxt also clears the bin and the list, so restoring the saved lock
                // state starts from an empty page.
                setLockBinTxt(mSp.getString("ErpOtherInLockBin").equalsIgnoreCase("true"));
            } else {
                lockTxt.setVisibility(View.INVISIBLE);
                setLockBinTxt(false);
            }
        } else {
            lockTxt.setVisibility(View.INVISIBLE);
            setLockBinTxt(false);
        }
        // When set, analysisSkuInfo refuses production-batch SKUs whose ShelfLife is 0.
        isEndDate = mSp.getBoolean("ENDDATE_PRODUCTDATE", false);
        reSet(false);

        setUpIat();

        loadOutTypeConfig();

        loadUsersConfig();

        initByStatus();
    }

    /*开关显示*/
    private void initSwitchShow() {
        // Forces the type preference on before it is read, so the type picker is always shown when
        // the entry type is mandatory. The method runs again when the settings screen returns
        // (request 121).
        if (_WMSSetting.OtherInoutTypeMust) {
            JustSP.get().putBoolean(M_SP_STR + "_type", true);
        }
        isInputType = mSp.getBoolean(M_SP_STR + "_type", false);
        isInputUser = mSp.getBoolean(M_SP_STR + "_user", false);
        isInputLock = mSp.getBoolean(M_SP_STR + "_lock_wh", false);
        isShowRemark = mSp.getBoolean(M_SP_STR + "_remark", false);

        // These two values come from JustSP.get() while the other toggles come from mSp.
        isZhuDefaultNum = JustSP.get().getBoolean(M_SP_STR + "_zhu_num_switch");
        mEachUnit = JustSP.get().getInt(M_SP_STR + "_zhu_num", 1);

        outTypeBtn.setVisibility(isInputType ? View.VISIBLE : View.GONE);
        outUserBtn.setVisibility(isInputUser ? View.VISIBLE : View.GONE);
        mLockWhView.setVisibility(isInputLock ? View.VISIBLE : View.GONE);
        mRlRemark.setVisibility(isShowRemark ? View.VISIBLE : View.GONE);
        // The remark text is sent by submit whatever its visibility, so hiding the field also
        // empties it.
        if (!isShowRemark) {
            backup_edit.setText("");
        }
        updateZhuView();
    }

    /**
     * With no extras nothing changes; any extras at all show the bin row, set the title and hide
     * the ll_otherin_sub block.
     */
    private void getBundleData() {
        final Intent intent = getIntent();
        final Bundle bundle = intent.getExtras();
        if (bundle == null) return;
        //修改title信息
        titleTxt.setText("按仓位入库");
        outBin.setVisibility(View.VISIBLE);
        findViewById(R.id.ll_otherin_sub).setVisibility(View.GONE);
    }

    /**
     * Binds the views and wires the listeners: swipe-to-delete, the quantity handler, the bin
     * Enter handler and the two product views. Views must be bound here before reSet or
     * initSwitchShow touch them.
     */
    private void initComponse() {
        mSkuScanBtn = findViewById(R.id.sku_scan);
        mSkuScanBtn.setOnClickListener(this);
        // The camera scan button is hidden when PackActivated is on.
        mSkuScanBtn.setVisibility(WmsConfig.getInstance().getConfig().PackActivated ? View.GONE : View.VISIBLE);
        goodsNoTxt = (TextView) findViewById(R.id.on_shelves_no_text);
        lockTxt = (ImageView) findViewById(R.id.lock_txt);
        titleTxt = (TextView) findViewById(R.id.top_title);
        resetBtn = (Button) findViewById(R.id.reset_btn);
        btn_speech = (ImageView) findViewById(R.id.btn_speech);
        msgTxt = (TextView) findViewById(R.id.error_info_text);
        mLockWhView = (LockWhView) findViewById(R.id.LockWhView);
        outUserTxt = (TextView) findViewById(R.id.out_user_txt);
        backup_edit = (EditText) findViewById(R.id.backup_edit);

        outTypeTxt = (TextView) findViewById(R.id.out_type_txt);
        mProductView = (ProductViewV2) findViewById(R.id.product_view);
        totalTxt = (TextView) findViewById(R.id.scan_total_text);

        binEdit = (EditText) findViewById(R.id.otherin_bin_edit);
        skuEdit = (EditText) findViewById(R.id.otherin_sku_edit);
        qtyEdit = (EditText) findViewById(R.id.otherin_qty_edit);
        submitBtn = (Button) findViewById(R.id.otherin_sub_btn);
        outBin = (RelativeLayout) findViewById(R.id.otherin_bin_layout);

        outTypeValue = (TextView) findViewById(R.id.out_type_value);
        outUserValue = (TextView) findViewById(R.id.out_user_value);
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
        mRlRemark = (RelativeLayout) findViewById(R.id.rl_remark);

        resetBtn.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
        btn_speech.setOnClickListener(this);
        outTypeBtn.setOnClickListener(this);
        outUserBtn.setOnClickListener(this);
        mLlSelectSku.setOnClickListener(this);
        mTvBySku.setOnClickListener(this);
        mTvByIId.setOnClickListener(this);
        mIvSetting.setOnClickListener(this);
        zhuTxt.setOnClickListener(this);
        lockTxt.setOnClickListener(this);
        listLayout.setMenuCreator(creator);
        listLayout.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // Only menu index 0, the delete item, acts, and it removes the row only after the
                // user confirms.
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

                // false : close the menu; true : not close the menu
                return false;
            }
        });
        listLayout.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);

        // The list's scroll container is given the list view so the two can work together.
        ListScrollView scrollView = ((ListScrollView) findViewById(R.id.sv_other_in));
        scrollView.setListView(listLayout);

        // Change listeners go on the quantity, SKU and bin fields; the SKU field also gets the
        // Enter handler defined above.
        addEditChangNumTextListener(qtyEdit);
        addEditChangTextListener(skuEdit);
        addEditChangTextListener(binEdit);
        skuEdit.setOnEditorActionListener(mSkuEditActionListener);
        // Handler passed to setNumEditView for the quantity field. A value of zero or less is
        // cleared with a toast. Otherwise QtyUtil.checkQty runs, and on success checkQty applies
        // any sub-pack multiplier before setQty; on failure the field is cleared.
        setNumEditView(qtyEdit, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                final BigDecimal qty = DecimalUtil.toBigDecimal(qtyEdit.getText().toString().trim());
                if (DecimalUtil.smallerAndEqualZero(qty)) {
                    qtyEdit.setText("");
                    showToast("请填写正确的数量！");
                    return false;
                }
                QtyUtil.checkQty(ErpOtherInBinActivity.this, qty, new QtyUtil.OnQtyCheckListener() {
                    @Override
                    public void onSuccess() {
                        checkQty(qty);
                    }

                    @Override
                    public void onFail() {
                        qtyEdit.setText("");
                    }
                });
                return false;
            }
        }));


        // Enter in the bin field starts the bin check when the field has text; an empty field only
        // shows a toast.
        binEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView arg0, int keyCode, KeyEvent event) {
                if (isKeyEnter(keyCode, event)) {
                    if (!StringUtil.isEmpty(binEdit.getText().toString().trim())) {
                        doBinEditInputEnter();
                    } else {
                        showToast("请扫描仓位");
                    }
                }
                return true;
            }
        });
        initProductView();
        initProductViewDst();

        submitBtn.setOnClickListener(this);
        resetBtn.setOnClickListener(this);
        btn_speech.setOnClickListener(this);
        outTypeBtn.setOnClickListener(this);
        outUserBtn.setOnClickListener(this);
    }

    //生产日期初始化
    private void initProductView() {
        // mProductView is the batch form the server asks for after a submit. When its batch data
        // is complete, onBatchDateLoaded calls submit straight away, so the pending list is resent
        // with step 1.
        mProductView.setListener(new ProductViewV2.OnProductViewListener() {
            @Override
            public void onBatchDateLoaded() {
                submit();
            }

            @Override
            public void onGoToBatchList() {
                // The batch picker gets the resolved SKU and its SkuId; its result comes back
                // through onActivityResult, where the product views get the first look.
                final Intent intent = new Intent();
                intent.setClass(ErpOtherInBinActivity.this, ErpBatchIdListActivity.class);
                intent.putExtra("skuInfo", mSkuInfo);
                intent.putExtra("skuId", mSkuInfo.SkuId);
                startActivityForResult(intent, ProductViewV2.CODE_REQUEST_BATCH_LIST);
            }

            @Override
            public void onBatchListLoaded(Intent data) {
                // Makes submit include expirationDate even when the expiration-date setting is
                // off.
                isChooseBatch = true;
            }

            @Override
            public ProductViewDataBean getDataBean() {
                // Both forms are built from the current mSkuInfo with dates, batch ids and editing
                // allowed.
                return ProductViewDataBean.build(mSkuInfo).supportDateUnable(true).supportBatchIdUnable(true).forceCanEdit(true);
            }
        });
    }

    /**
     * mProductViewDst is the batch form opened before the quantity for production-batch SKUs,
     * which skip goQty. Once its data is complete, each-mode adds the quantity at once (mEachUnit
     * or 1); otherwise focus moves to the empty quantity field.
     */
    private void initProductViewDst() {
        mProductViewDst.setListener(new ProductViewV2.OnProductViewListener() {
            @Override
            public void onBatchDateLoaded() {
                if (isByEach) {
                    setQty(DecimalUtil.toBigDecimal(isZhuDefaultNum ? mEachUnit : 1));
                } else {
                    setFocus(qtyEdit);
                    qtyEdit.setText("");
                }
            }

            @Override
            public void onGoToBatchList() {
                final Intent intent = new Intent();
                intent.putExtra("skuInfo", mSkuInfo);
                intent.putExtra("isGJ", false);
                // The SKU id comes from the SKU field, which analysisSkuInfoInner set to
                // mSkuInfo.SkuId.
                intent.putExtra("skuId", skuEdit.getText().toString());

                intent.setClass(ErpOtherInBinActivity.this, ErpBatchIdListActivity.class);
                startActivityForResult(intent, ProductViewV2.CODE_REQUEST_BATCH_LIST);
            }

            @Override
            public void onBatchListLoaded(Intent data) {
                isChooseBatch = true;
            }

            @Override
            public ProductViewDataBean getDataBean() {
                return ProductViewDataBean.build(mSkuInfo).supportDateUnable(true).supportBatchIdUnable(true).forceCanEdit(true);
            }
        });
    }

    /**
     * Persists the lock state, clears the bin and fully resets the page, discarding any pending
     * lines and scanned unique codes. The lock icon branch in onClick only flips and persists the
     * flag, and leaves the list and bin alone.
     */
    private void setLockBinTxt(boolean open) {
        isLockBin = open;
        mSp.putString("ErpOtherInLockBin", String.valueOf(isLockBin));
        resetLockBin();
        reSet(true);//点击打开/关闭时清除掉上一个绑定仓位
        if (open) {
            lockTxt.setImageResource(R.drawable.lock_bin_on);
        } else {
            lockTxt.setImageResource(R.drawable.lock_bin_off);
        }
    }

    /**
     * Clearing mLastSkuId as well as the bin makes checkLastSku false until a new bin is scanned.
     */
    private void resetLockBin() {
        binEdit.setText("");
        binId = "";
        mBinName = "";

        mLastSkuId = null;
    }

    /**
     * Sends the typed bin name to the CheckBin method. On success it stores "bin_id" and the name,
     * then checks the bin against the SKU's bound bins when SkuUtil.isNeedCheckBin says so, or
     * submits directly. Error replies and parse exceptions clear the field and refocus it. The
     * method returns true whatever happens.
     */
    private boolean doBinEditInputEnter() {
        final String binName = binEdit.getText().toString().trim();

        if (!StringUtil.isEmpty(binName)) {
            final List<Object> objList = new ArrayList<>();
            objList.add(binName);
            CommonRequest.getCommonRequest("/app/wms/ToPack/ToPack.aspx", "CheckBin", objList, this, new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    final Bundle data = msg.getData();
                    if (!data.getBoolean("IsSuccess")) {
                        DialogJst.showError(mBaseActivity, data.getString("errorMsg"), 3);
                        if (binEdit != null) {
                            binEdit.setText("");
                            setFocus(binEdit);
                        }
                        return false;
                    }
                    try {
                        JSONObject bean = JSONObject.parseObject(data
                                .getString("returnValue"));
                        if (bean != null) {
                            // binId is stored before checkBin runs, so a rejected bin still leaves
                            // binId set, though checkBin clears the field.
                            binId = bean.getString("bin_id");
                            mBinName = binName;
                            if (SkuUtil.isNeedCheckBin(mSkuInfo)) {
                                checkBin();//有商品或者有默认仓位需要验证选择的仓位
                            } else {
                                submit();
                            }
                        } else {
                            // A null parse result shows the not-found error but leaves the bin
                            // text in place.
                            DialogJst.showError(mBaseActivity, "找不到仓位", 3);
                        }
                    } catch (Exception e) {
                        DialogJst.showError(mBaseActivity, e.getMessage(), 3);

                        if (binEdit != null) {
                            binEdit.setText("");
                            setFocus(binEdit);
                        }
                    }
                    return false;
                }
            }));

        } else {
            showToast("仓位不能为空！");
        }
        return true;
    }

    /**
     * 重置页面
     */
    private void reSet(boolean isAll) {
        // A new SkuScanBean and a new adapter drop every pending line and the active SKU. With
        // isAll the bin, the unique-code set, the bin list and mLastSkuId are cleared too; a
        // partial reset keeps the bin for the next line.
        mSkuScan = new SkuScanBean(true);
        mAdapter = new ErpOtherInListViewAdapter(mBaseContext);
        listLayout.setAdapter(mAdapter);

        setFocus(skuEdit);
        if (mLockWhView.mSpinnerWhName != null) {
            // Position 0 is the spinner entry that submit treats as no virtual warehouse chosen
            // when the warehouse lock is on.
            mLockWhView.mSpinnerWhName.setSelection(0);
        }
        setFocus(qtyEdit, false);
        msgTxt.setText("");
        msgTxt.setVisibility(View.GONE);
        skuEdit.setText("");
        updateZhuView();
        if (isAll) {
            resetLockBin();
            mSkuSNList.clear();
            mBinList.clear();
            mLastSkuId = null;
        }
        // step and both product forms go back to their start state, so a batch form that was open
        // is hidden and the next submit sends step 0.
        step = 0;
        scanText.setText("----");
        totalTxt.setText("入库清单");
        subPackQtyText.setText("");
        subPackQtyText.setVisibility(View.GONE);
        backup_edit.setText("");
        goodsNoTxt.setText("");
        isChooseBatch = false;
        mProductView.init(false);
        mProductViewDst.init(false);
    }

    /**
     * Queries the bins holding the SKU and shows them as HTML under the SKU. It also stores the
     * first bin as the recommendation and keeps the item list for checkBin. It then moves on to
     * the quantity unless the SKU needs production-batch entry first. SkuSn is sent only when the
     * loaded SKU matches skuId and is a unique-code SKU.
     */
    private void getSkuBinInfoJson(final String scanSkuId, final String skuId) {
        // 加载批量仓位
        final LoadSkuBinBean bean = new LoadSkuBinBean();
        bean.IsInit = true;
        bean.SkuId = skuId;
        bean.PackId = "";
        bean.FromWarehouseType = "";
        bean.IsPurchaseInAndToBin = false;
        if (mSkuInfo != null && StringUtil.equalsIgnoreCase(mSkuInfo.SkuId, skuId) && mSkuInfo.isSkuSn()) {
            bean.SkuSn = scanSkuId;
        }

        bean.ToBinWhIds = new ArrayList<>();
        // ToBinWhIds holds the single value 1, the same wh_id that submit sends.
        bean.ToBinWhIds.add(1);
        // 10005 is the request type passed back to the callbacks.
        JustRequestUtil.postWebapi(this, 10005, "/webapi/WmsApi/SkuBinQuery/LoadAndCalcSkuBinInfos", bean, new DataListener<SkuBinInfoWhIdBean>() {
            @Override
            public void onSuccess(int reqType, BaseResponse<SkuBinInfoWhIdBean> response) {
                try {
                    // A non-zero code is an error: the SKU field is cleared and the quantity step
                    // never runs.
                    if (response.code != 0) {
                        skuEdit.setText("");
                        DialogJst.showError(mBaseActivity, response.msg, 4);
                        return;
                    }
                    SkuBinInfoWhIdBean returnValue = response.data;
                    if (returnValue == null) {
                        DialogJst.showError(mBaseActivity, "返回信息解析失败，请重新扫描商品。", 4);
                        return;
                    }
                    final StringBuilder html = new StringBuilder("所在仓位：");
                    final StringBuilder freezeHtml = new StringBuilder();
                    // Only the first element's SkuBinItemsWhId is listed. When it is null or
                    // empty, mBinList and mRecommendBinInfo keep their old values and the label
                    // shows only the prefix.
                    if (returnValue.sku_bin_items != null && !returnValue.sku_bin_items.isEmpty()) {
                        if (returnValue.sku_bin_items.get(0).SkuBinItemsWhId != null && !returnValue.sku_bin_items.get(0).SkuBinItemsWhId.isEmpty()) {
                            mBinList.clear();
                            mBinList.addAll(returnValue.sku_bin_items);
                            for (int i = 0; i < mBinList.get(0).SkuBinItemsWhId.size(); i++) {
                                final SkuBinInfoWhIdBean.SkuItem bin = mBinList.get(0).SkuBinItemsWhId.get(i);
                                // A bound "Bin" entry shows its name alone when simplified packing
                                // and bound-bins-only are both on; every other entry uses
                                // R.string.bin_qty with its name and quantity.
                                if (_WMSSetting.WmsSimplifyPack && !StringUtil.isEmpty(bin.binType) && bin.binType.equals("Bin") && _WMSSetting.IsOnlyShowBindBin) {
                                    html.append(bin.bin);
                                } else {
                                    html.append(String.format(getString(R.string.bin_qty), bin.bin, bin.qty + ""));
                                }
                                // Separators go between entries only; two bins give first,
                                // separator, second with no trailing mark.
                                if (i < (mBinList.get(0).SkuBinItemsWhId.size() - 1)) {
                                    html.append("、");
                                }

                                // Bins with frozen stock above zero go into a second string that
                                // is labeled once; it is added after two spaces once the loop
                                // ends.
                                if (_WMSSetting.IsOpenWmsPackFreeze && DecimalUtil.greaterThanZero(bin.freezeQty)) {
                                    if (freezeHtml.length() > 0) {
                                        freezeHtml.append("、");
                                    } else {
                                        freezeHtml.append("冻结库存：");
                                    }
                                    freezeHtml.append(String.format(getString(R.string.bin_qty), bin.bin, DecimalUtil.getShowBigDecimal(bin.freezeQty)));
                                }
                                // Entry 0 becomes the recommended bin that fillRecommendBinInfo
                                // may put into the bin field.
                                if (i == 0) {
                                    mRecommendBinInfo = bin.bin;
                                }
                            }
                            if (freezeHtml.length() > 0) {
                                html.append("  ").append(freezeHtml);
                            }
                        }
                    } else {
                        mRecommendBinInfo = returnValue.bin;
                    }

                    goodsNoTxt.setText(Html.fromHtml(html.toString()));
                    // Production-batch SKUs skip goQty here; the quantity is added once
                    // mProductViewDst reports its batch data through onBatchDateLoaded.
                    if (!isProducedBatch()) {
                        goQty();
                    }
                } catch (Throwable throwable) {
                    // Any exception in the handler is only printed; the label and focus stay as
                    // they were.
                    throwable.printStackTrace();
                }
            }

            @Override
            public void onFailure(int reqType, BaseResponse<SkuBinInfoWhIdBean> response) {
                // A failed request clears the SKU field so the item can be rescanned.
                setFocusAndSetText(skuEdit, "");
                DialogJst.showError(mBaseActivity, response.msg, 4);
            }
        });
    }

    /*跳转ERP条码解析商品信息*/
    private void loadSkuInfo(String skuTxt, String skuId) {
        // Resolves the scan in Scan.Incount mode and routes the result. A unique code under
        // control status 3 goes to loadSkuSnBins. A result with several SKU codes opens a picker,
        // unless one was just chosen. Everything else goes to checkEnable. On failure the server
        // message is shown and the SKU field is cleared.
        try {
            CommonRequest.getSkuInfo(this, Scan.Incount, skuTxt, skuId,
                    new CommonRequest.OnSkuLoadListener() {
                        @Override
                        public void onSkuLoaded(AjaxInfo ajaxinfo) {
                            if (ajaxinfo.IsSuccess) {
                                mSkuInfo = (SkuInfo) ajaxinfo.Obj;
                                if (mSkuInfo == null) {
                                    DialogJst.showError(mBaseActivity, "服务器返回数据异常，请退出重试", 3);
                                    return;
                                }
                                //入库p2d速算  处理原逻辑为Sn的商品
                                if (WmsConfig.getInstance().getConfig().P2DSpeedFunction && JustSP.get().getBoolean(M_SP_STR + "_p2dsn")) {
                                    // All three unique-code flags are cleared and the field is set
                                    // to SkuId, so the scan continues as a plain SKU with no
                                    // unique-code checks or repeat tracking.
                                    mSkuInfo.isSn = false;
                                    mSkuInfo.IsSkuSN = false;
                                    mSkuInfo.IsSerialNumber = false;
                                    skuEdit.setText(mSkuInfo.SkuId); //直接填上商品编码解析
                                }

                                showSkuInfo(mSkuInfo);
                                // Both mandatory-unique-code checks run after showSkuInfo, so the
                                // item details are shown even when the scan is then refused.
                                if (SkuUtil.isInvalidByInMustScanSn(mSkuInfo)) {
                                    DialogJst.showError(mBaseActivity, "开启进仓入库强制扫描唯一码，请扫描唯一码/序列号", 3);
                                    setFocusAndSetText(skuEdit, "");
                                    return;
                                }
                                if (SkuUtil.isInvalidByBinMustScanSn(mSkuInfo)) {
                                    DialogJst.showError(mBaseActivity, "开启仓内操作强制扫描唯一码，请扫描唯一码/序列号", 3);
                                    setFocusAndSetText(skuEdit, "");
                                    return;
                                }
                                if (mSkuInfo.isSkuSn() && WmsConfig.getInstance().getConfig().GetSkuSnControlStatus == 3) {
                                    loadSkuSnBins(mSkuInfo.srcScanTxt);
                                } else if (mSkuInfo.skuCodeItems != null && !mSkuInfo.skuCodeItems.isEmpty() && !isChooseSkuCode) {//解析出多个商品编码时，增加一层界面选择，且只需选择一次  如加载过确认页面则跳过
                                    Intent intent = new Intent();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("skuCodeItems", "1");
                                    intent.putExtras(bundle);
                                    intent.setClass(ErpOtherInBinActivity.this, ErpSkuListActivity.class);
                                    final String skuItems = mSkuInfo.skuCodeItems.toJSONString();
                                    JustSP.get().saveTempData(skuItems);
                                    startActivityForResult(intent, 105);
                                    setFocusAndSetText(skuEdit, "");
                                } else {
                                    // Resetting the flag lets the picker appear again on the next
                                    // fresh scan.
                                    isChooseSkuCode = false;
                                    checkEnable();
                                }

                            } else {
                                if (!StringUtil.isEmpty(ajaxinfo.Message)) {
                                    setErrorInfo(ajaxinfo.Message);
                                    msgTxt.setText(ajaxinfo.Message);
                                }
                                // When both messages are present, ErrorMsg is set last and is the
                                // one left in msgTxt.
                                if (!StringUtil.isEmpty(ajaxinfo.ErrorMsg)) {
                                    setErrorInfo(ajaxinfo.ErrorMsg);
                                    msgTxt.setText(ajaxinfo.ErrorMsg);
                                }
                                msgTxt.setVisibility(View.VISIBLE);
                                skuEdit.setText("");
                                setFocus(skuEdit);
                                subPackQtyText.setText("");
                                subPackQtyText.setVisibility(View.GONE);
                            }
                        }
                    });
        } catch (Exception e) {
            DialogJst.showError(mBaseActivity, e, 4);
        }
    }

    /**
     * Asks the server which bin holds this unique code; the reply is a JSON object keyed by code.
     * An empty reply ends silently. A non-empty bin name blocks the scan under control status 3.
     * Otherwise the SKU goes on to checkEnable.
     */
    private void loadSkuSnBins(final String skuSn) {
        final List<String> skuSns = new ArrayList<>();
        skuSns.add(skuSn);
        CommonRequest.loadSkuSnBins(this, skuSns, new CommonRequest.OnCommonLoadListener() {
            @Override
            public void onCommonLoaded(AjaxInfo ajaxInfo) {
                if (ajaxInfo.IsSuccess) {
                    if (StringUtil.isEmpty(ajaxInfo.SrcReturnValue)) {
                        return; // 多加一道校验
                    }
                    String binName = "";
                    JSONObject binJobj = JSONObject.parseObject(ajaxInfo.SrcReturnValue);
                    if (!binJobj.isEmpty()) {
                        binName = StringUtil.getString(binJobj, skuSn);
                    }
                    if (mSkuInfo.isSkuSn() && WmsConfig.getInstance().getConfig().GetSkuSnControlStatus == 3 && !StringUtil.isEmpty(binName)) {
                        DialogJst.showError(mBaseActivity, "唯一码/序列号 " + mSkuInfo.srcScanTxt + " 属于仓位" + binName + "，不允许操作", 3);
                        setFocusAndSetText(skuEdit, "");
                        return;
                    }
                    checkEnable();
                } else {
                    DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
                    setFocusAndSetText(skuEdit, "");
                }
            }
        });
    }

    /**
     * When end-date mode, production batches and the SKU's batch flag are all on, a ShelfLife of 0
     * stops the scan with no message line change. After that, it refuses to mix unique-code and
     * plain SKUs in one pending list. The mixing check only applies once the list has at least one
     * line.
     */
    private void analysisSkuInfo() {
        if (isEndDate && _WMSSetting.EnableProducedBatch && mSkuInfo.IsEnableProductionBatch) {
            if (mSkuInfo.ShelfLife == 0) {
                DialogJst.showError(mBaseActivity, "请先设置保质期", 3);
                return;
            }
        }
        if (mSkuScan.getSkuList().size() > 0 && mSkuScan.isSkuSn() != mSkuInfo.isSkuSn()) {
            setErrorInfo("唯一码和非唯一码不能混合扫，请确认!");
            msgTxt.setText("唯一码和非唯一码不能混合扫，请确认!");
            msgTxt.setVisibility(View.VISIBLE);
            skuEdit.setText("");
            setFocus(skuEdit);
            subPackQtyText.setText("");
            subPackQtyText.setVisibility(View.GONE);
        } else {
            analysisSkuInfoInner();
        }
    }

    /**
     * Makes the resolved SKU the active line and writes its SkuId into the field. When not locked,
     * it clears the bin text if the SKU differs from the last submitted one. It opens or hides the
     * pre-quantity batch form, then starts the bin query.
     */
    private void analysisSkuInfoInner() {
        skuEdit.setText(mSkuInfo.SkuId);
        // Caching isSkuSn() in IsSkuSN keeps the stored flag in line with the check that
        // SkuScanBean and setQty use.
        mSkuInfo.IsSkuSN = mSkuInfo.isSkuSn();

        mSkuScan.activeSkuInfo = mSkuInfo;
        if (!StringUtil.equalsIgnoreCase(mSkuInfo.SkuId, mLastSkuId) && !isLockBin) {
            binEdit.setText("");
        }

        if (!isLockBin) {
            playEnd();
        }

        if (isProducedBatch()) { //需生产批次再次单独处理第二次生产日期录入，非生产批次直接显示
            mProductViewDst.init(true);
        } else if (!SkuUtil.isEnableProductionBatch(mSkuInfo)) {
            // A SKU that is not a production-batch SKU in this mode but passes
            // SkuUtil.isEnableProductionBatch leaves the form as it already was.
            mProductViewDst.init(false);
        }

        getSkuBinInfoJson(mSkuInfo.ScanSkuId, mSkuInfo.SkuId);
    }

    /**
     * Both the page-level check and the SKU's own flag must be true.
     */
    private boolean isProducedBatch() {
        return isProducedBatchByDefaultPack() && mSkuInfo.IsEnableProductionBatch;
    }

    //有仓位或者虚拟仓在跳转数量
    private void goQty() {
        // Unique codes and each-mode add a quantity at once. A unique code always counts 1, and
        // its upper-cased scan text is stored for the repeat check. A plain SKU counts mEachUnit
        // when isZhuDefaultNum is on, otherwise 1. With ProducedBatchSkuPack and SubPackQty 12,
        // each scan adds 12.
        if (mSkuInfo.isSkuSn() || isByEach) {
            BigDecimal qty = DecimalUtil.toBigDecimal(!mSkuInfo.isSkuSn() && isZhuDefaultNum ? mEachUnit : 1);
            // For non-unique SKUs the sub-pack size replaces the count computed above when
            // pack-batch mode is on and the size is positive.
            if (!mSkuInfo.isSkuSn() && WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && mSkuInfo.SubPackQty > 0) {
                qty = DecimalUtil.toBigDecimal(mSkuInfo.SubPackQty);
            }
            if (mSkuInfo.isSkuSn()) {
                mSkuSNList.add(mSkuInfo.srcScanTxt.toUpperCase());
            }
            setQty(qty);
        } else {
            // In typed mode, a quantity that came with the scan is used directly. Otherwise the
            // field is emptied and focused, and a positive sub-pack size is shown as "X n" for
            // checkQty to apply.
            if (DecimalUtil.greaterThanZero(mSkuInfo.scanQty)) {
                qtyEdit.setText(DecimalUtil.getShowBigDecimal(mSkuInfo.scanQty));
                setQty(mSkuInfo.scanQty);
            } else {
                setFocus(qtyEdit);
                qtyEdit.setText("");
                setFocus(skuEdit, false);

                if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && mSkuInfo.SubPackQty > 0) {
                    skuEdit.setText(mSkuInfo.SkuId);
                    subPackQtyText.setVisibility(View.VISIBLE);
                    // checkQty later reads this exact "X " prefix back off the label.
                    subPackQtyText.setText("X " + mSkuInfo.SubPackQty);
                } else {
                    subPackQtyText.setVisibility(View.GONE);
                    subPackQtyText.setText("");
                }
            }
        }
    }

    private void checkEnable() {
        // EnableString "-1" leads to the dialog asking whether to go on with a disabled item.
        // Confirming continues the scan and cancelling clears the SKU field.
        if (TextUtils.equals(mSkuInfo.EnableString, "-1")) {
            skuEnableTip(new DialogJst.OnActionListener() {
                @Override
                public void onConfirm() {
                    analysisSkuInfo();
                }

                @Override
                public void onCancel() {
                    setFocusAndSetText(skuEdit, "");
                }
            });
        } else {
            analysisSkuInfo();
        }
    }

    /**
     * Wraps the confirm dialog and forwards the user's choice to the given callback.
     */
    private void skuEnableTip(final DialogJst.OnActionListener callback) {
        DialogJst.sendConfrimMessage(ErpOtherInBinActivity.this, "商品禁用，是否继续操作？", new DialogJst.OnActionListener() {

            @Override
            public void onConfirm() {
                callback.onConfirm();
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        });
    }

    /**
     * With ProducedBatchSkuPack on and a non-empty label, it strips "X " and multiplies. A typed 3
     * with label "X 12" adds 36; without a label the typed value is used as is.
     */
    private void checkQty(final BigDecimal qty) {
        setQty(WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && subPackQtyText.getText().length() > 0
                ? DecimalUtil.multiply(qty, subPackQtyText.getText().toString().replace("X ", "")) : qty);
    }

    /**
     * Accepts quantities above zero and no higher than DecimalUtil.MaxInputCount. It copies batch
     * fields from the visible product form when batches apply, appends the line and refreshes the
     * list and total. It then submits at once if checkLastSku allows, or asks for a bin with the
     * recommendation filled in.
     */
    private void setQty(BigDecimal qty) {
        //判断扫码是否大于0
        if (!DecimalUtil.smallerAndEqualZero(qty)
                && !DecimalUtil.greaterThan(qty, DecimalUtil.MaxInputCount)) {
            // 判断是否是唯一码非1
            if (mSkuScan.isSkuSn()) {
                // A unique-code quantity other than 1 is reset to "1" and nothing is added; the
                // user has to confirm again.
                if (!DecimalUtil.equalTo(qty, 1)) {
                    msgTxt.setText("唯一码数量必须是1");
                    msgTxt.setVisibility(View.VISIBLE);
                    setFocus(qtyEdit);
                    qtyEdit.setText("1");
                    return;
                }
            }
            // Without an active SKU nothing is added; this happens after a locked-bin line has
            // cleared activeSkuInfo and no new scan has followed.
            if (mSkuScan.activeSkuInfo == null) {
                msgTxt.setText("尚未获取商品!");
                msgTxt.setVisibility(View.VISIBLE);
                setFocus(skuEdit);
                return;
            }
            msgTxt.setText("");
            msgTxt.setVisibility(View.GONE);

            mSkuScan.activeSkuInfo.Qty = qty;
            if (_WMSSetting.EnableProducedBatch && mSkuScan.activeSkuInfo.IsEnableProductionBatch) {
                mSkuScan.activeSkuInfo.BatchId = currentProductView().getBatchId();
                mSkuScan.activeSkuInfo.producedDate = currentProductView().getProducedDate();
                // Expiration is copied only when the setting is on or the pre-quantity form holds
                // a date; the value is read from whichever form is visible.
                if (JustSP.get().getBoolean("key_expiration_date", false) || StringUtil.isNotEmpty(mProductViewDst.getExpirationDate())) {
                    mSkuScan.activeSkuInfo.expirationDate = currentProductView().getExpirationDate();
                }
                mSkuScan.activeSkuInfo.SupplierId = currentProductView().getSupplierId();
                mSkuScan.activeSkuInfo.SupplierName = currentProductView().getSupplierName();
            }
            mSkuScan.appendSkuInfo(mSkuScan.activeSkuInfo);
            notifyList();
            // Clearing the active SKU in locked mode means another typed quantity needs a new scan
            // first.
            if (isLockBin && (!StringUtil.isEmpty(binId))) {
                mSkuScan.activeSkuInfo = null;
            }

            totalTxt.setText("入库清单（" + DecimalUtil.getShowBigDecimal(mSkuScan.getSumQty()) + "）");
            // When the bin is already known, the list is submitted without a bin scan; otherwise
            // the bin field is emptied and focused for scanning.
            if (checkLastSku()) {
                submit();
            } else {
                setFocusAndSetTextNoDelay(binEdit, "");
                fillRecommendBinInfo();
            }
        } else {

            // Out-of-range input shows err_number_out and clears the field for retyping.
            msgTxt.setText(R.string.err_number_out);
            msgTxt.setVisibility(View.VISIBLE);
            qtyEdit.setText("");
            setFocus(qtyEdit);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mSkuScanBtn) {
            // The scanned text comes back in onActivityResult's request-code 7 branch.
            RouterUtil.startActivityForResult(mBaseActivity, "/common/zxing", 1, 1, 7);
        } else if (v == submitBtn) {
            submit();
        } else if (v == resetBtn) {
            // Reset only runs after the user confirms, and it is a full reset that clears the bin.
            DialogJst.sendConfrimMessage(ErpOtherInBinActivity.this, "是否重置？", new DialogJst.OnActionListener() {

                @Override
                public void onConfirm() {
                    reSet(true);
                }

                @Override
                public void onCancel() {
                }
            });

        } else if (v == btn_speech) {
            // Voice input starts only after PermissionsUtil.checkAudioPermission allows it.
            if (PermissionsUtil.checkAudioPermission(this)) {
                mIatUtil.ofSpeechRecord();
            }

        } else if (v == outTypeBtn) {
            final Intent intent = new Intent();
            final Bundle bundle = new Bundle();
            bundle.putString("title", "选择入库类型");
            // The picker gets an empty menu string if the type list has not loaded.
            bundle.putString("menuJson", config != null ? config.toJSONString() : "");
            intent.setClass(this, ErpResultListActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 101);
        } else if (v == outUserBtn) {
            final Intent intent = new Intent();
            final Bundle bundle = new Bundle();
            bundle.putString("title", "选择出入库人员");
            bundle.putString("menuJson", users != null ? users.toJSONString() : "");
            intent.setClass(this, ErpResultListActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 102);
        } else if (v == mLlSelectSku) {
            // Uses request code 105, the same one as the multi-code picker, so both choices come
            // back through the same onActivityResult branch.
            RouterUtil.startActivityForResult(this, "/mobile/skulist" + "?from=incount&hidePrice=true", 105);
        } else if (v == mTvBySku) {
            // Tapping the tab that is already selected does nothing; otherwise the mode switches
            // and the rows are rebuilt from the same pending list.
            if (!isByIId) {
                return;
            }
            isByIId = false;
            initByStatus();
            notifyList();
        } else if (v == mTvByIId) {
            if (isByIId) {
                return;
            }
            isByIId = true;
            initByStatus();
            notifyList();
        } else if (v == mIvSetting) {
            Intent intent = new Intent();
            intent.putExtra("from", "按仓位入库");
            intent.setClass(this, ErpOtherInSettingActivity.class);
            // The settings result arrives with no data, which is the case onActivityResult checks
            // for request 121.
            startActivityForResult(intent, 121);
            overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
        } else if (v == zhuTxt) {
            // switchByeach changes the counting mode and updateZhuView then shows or hides the
            // quantity field to match.
            switchByeach();
            updateZhuView();
        } else if (v == lockTxt) {
            // Only flips and persists the lock; the scanned bin and pending lines stay as they
            // are.
            isLockBin = !isLockBin;
            mSp.putString("ErpOtherInLockBin", String.valueOf(isLockBin));
            if (isLockBin) {
                lockTxt.setImageResource(R.drawable.lock_bin_on);
            } else {
                lockTxt.setImageResource(R.drawable.lock_bin_off);
            }
        }
    }

    /**
     * Marks the tab that matches isByIId as selected and the other one as not selected.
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

    /*
     * 提交单据到服务器
     */
    private void submit() {
        mOtherInStart = System.currentTimeMillis();
        // A second call during a request is dropped. If the last send was 3000 ms or more ago, the
        // flag is cleared as the call is dropped, so the next call can go through.
        if (isLoading.get()) {
            isLoading.set(System.currentTimeMillis() - mLastLoadTime < 3000);
            return;
        }

        // Checks run in order: entry type, non-empty list, virtual warehouse, operator, then the
        // batch form fields. The first failure returns before anything is sent.
        if (_WMSSetting.OtherInoutTypeMust && TextUtils.isEmpty(outType)) {
            ToastUtil.getInstance().showToast("入库类型必须维护");
            return;
        }

        if (mSkuScan.getSkuList().size() == 0) {
            showToast("暂无填写数据");
            return;
        }

        int whPos = mLockWhView.mSpinnerWhName.getSelectedItemPosition();
        if (whPos == 0 && isInputLock) {
            showToast("请选择虚拟仓");
            return;
        }
        if (isInputUser && StringUtil.isEmpty(outUserId)) {
            showToast("请选择出入库人员");
            return;
        }
        // Both maps come from the pending list; a null map is sent as a null value, not as an
        // empty JSON object.
        final HashMap<String, String> snSkuMap = mSkuScan.getSnSku();
        final HashMap<String, BigDecimal> skuQtyMap = mSkuScan.getSkuQty();

        // 如果显示生产批次页，生产批次号、生产日期为必填
        if (mProductView.getVisibility() == View.VISIBLE && StringUtil.isEmpty(mProductView.getBatchId())) {
            DialogJst.showError(mBaseActivity, "操作提示:生产批次号必须填写！", 3);
            return;
        }

        if (mProductView.getVisibility() == View.VISIBLE && StringUtil.isEmpty(mProductView.getProducedDate())) {
            DialogJst.showError(mBaseActivity, "操作提示:生产日期必须填写！", 3);
            return;
        }

        if (mProductView.getVisibility() == View.VISIBLE && JustSP.get().getBoolean("key_expiration_date", false)
                && StringUtil.isEmpty(mProductView.getExpirationDate())) {
            DialogJst.showError(mBaseActivity, "操作提示:有效期至必须填写！", 3);
            return;
        }

        final JSONObject bean = new JSONObject();
        bean.put("pack_id", "");
        bean.put("bin_name", mBinName);
        bean.put("wh_id", 1);
        bean.put("item_arg", (skuQtyMap == null ? null : JSONObject.toJSONString(skuQtyMap)));
        // Per-line batch data is attached only when packing is off, production batches are on and
        // batches are not force-closed; every pending line contributes one entry.
        if (!_WMSSetting.PackActivated && _WMSSetting.EnableProducedBatch && !_WMSSetting.IsForcedClosureBatch) {
            JSONArray array = new JSONArray();
            for (SkuInfo skuInfo : mSkuScan.getSkuList()) {
                JSONObject tempJson = new JSONObject();
                tempJson.put("batch_id", skuInfo.BatchId);
                tempJson.put("produced_date", skuInfo.producedDate);
                tempJson.put("expirationDate", skuInfo.expirationDate);
                tempJson.put("supplier_id", skuInfo.SupplierId);
                tempJson.put("sku_id", skuInfo.SkuId);
                tempJson.put("qty", skuInfo.Qty);
                array.add(tempJson);
            }
            bean.put("itemBatchInfo", JSONObject.toJSONString(array));
        }
        bean.put("skusn_arg", (snSkuMap == null ? null : JSONObject.toJSONString(snSkuMap)));
        bean.put("to_pack", false);
        bean.put("to_bin", true);
        bean.put("remark", backup_edit.getText().toString());//填写备注

        if (isInputType) {
            bean.put("out_type", outTypeValue.getText().toString());
            //入库类型
        }

        if (isInputUser) {
            bean.put("out_user", outUserValue.getText().toString());
            bean.put("out_user_id", outUserId);
            // 出入库人员
        }

        // The visible form's batch fields are also sent at the top level of the request.
        bean.put("batchId", currentProductView().getBatchId());
        bean.put("producedDate", currentProductView().getProducedDate());
        // isChooseBatch adds the expiration date even when the expiration setting is off.
        if (JustSP.get().getBoolean("key_expiration_date", false) || isChooseBatch) {
            bean.put("expirationDate", currentProductView().getExpirationDate());
        }
        bean.put("supplierId", currentProductView().getSupplierId());
        bean.put("isBatch", true);
        // Production-batch SKUs in this mode always send the string "1"; everything else sends the
        // current integer step.
        if ((isProducedBatchByDefaultPack() && mSkuInfo != null && mSkuInfo.IsEnableProductionBatch)) {
            bean.put("step", "1");
        } else {
            bean.put("step", step);
        }
        if (isInputLock && mLockWhView.mLockWhIdList.size() > 0) {
            // The warehouse id is taken at the spinner's selected position in mLockWhIdList.
            bean.put("lockWhId", mLockWhView.mLockWhIdList.get(whPos)); //虚拟仓
        }

        final List<Object> objList = new ArrayList<>(); // 业务参数
        objList.add(bean.toJSONString());

        final HashMap<String, String> headMap = new HashMap<>();
        headMap.put("uuid", uuid);

        // The flag and timestamp are set just before posting; both callbacks clear the flag.
        isLoading.set(true);
        mLastLoadTime = System.currentTimeMillis();
        JustRequestUtil.post(this, "/app/wms/OtherInOut/OtherInCount.aspx", "NewOtherInJSON", objList, headMap,
                new RequestCallBack<JSONObject>() {
                    @Override
                    public void onSuccess(final JSONObject job, String message) {
                        isLoading.set(false);
                        step = 0;
                        // A "Code" reply means batch data is needed. Code "2" asks the user first;
                        // any other code opens mProductView at once. Either way step is 1, and
                        // finishing the form submits again through onBatchDateLoaded.
                        if (job.containsKey("Code")) {
                            if (job.getString("Code").equalsIgnoreCase("2")) { //当前仓位没有批次信息，输入一次生产日期
                                DialogJst.sendConfrimMessage(ErpOtherInBinActivity.this, "当前仓位商品没有批次信息，是否输入批次信息?", new DialogJst.OnActionListener() {
                                    @Override
                                    public void onConfirm() {
                                        step = 1;
                                        mProductView.init(true);
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                });
                            } else {
                                step = 1;
                                mProductView.init(true);
                            }
                        } else {
                            // A "Date" reply proposes an existing batch. Dates are cut at the
                            // first space, so only the text before it is shown. The supplier name
                            // appears only when ProducedBatchWarehouseRules is 2.
                            if (job.containsKey("Date")) {
                                String showMessage = "已有";
                                final String batchId = StringUtil.getString(job, "BatchId");
                                String produceDate = StringUtil.getString(job, "Date");
                                String expirationDate = StringUtil.getString(job, "ExpirationDate");
                                final int supplierId = StringUtil.getIntValue(job, "SupplierId");
                                final String supplierName = StringUtil.getString(job, "SupplierName");
                                if (!StringUtil.isEmpty(batchId)) {
                                    showMessage = showMessage + "生产批次号：" + batchId + ", ";
                                }
                                if (!StringUtil.isEmpty(produceDate)) {
                                    if (produceDate.contains(" ")) {
                                        produceDate = produceDate.substring(0, produceDate.indexOf(" "));
                                    }
                                    showMessage = showMessage + "生产日期：" + produceDate + ", ";
                                }
                                if (!StringUtil.isEmpty(expirationDate)) {
                                    if (expirationDate.contains(" ")) {
                                        expirationDate = expirationDate.substring(0, expirationDate.indexOf(" "));
                                    }
                                    showMessage = showMessage + "有效期至：" + expirationDate + ", ";
                                }
                                if (!StringUtil.isEmpty(supplierName) && _WMSSetting.ProducedBatchWarehouseRules == 2) {
                                    showMessage = showMessage + "供应商名称：" + supplierName + ", ";
                                }

                                showMessage += "是否采用此生产批次?";
                                final String finalShowMessage = showMessage;
                                final String finalProducedDate1 = produceDate;
                                final String finalExpirationDate1 = expirationDate;
                                DialogJst.sendConfrimMessage(ErpOtherInBinActivity.this, finalShowMessage, new DialogJst.OnActionListener() {
                                    @Override
                                    public void onConfirm() {
                                        // Accepting fills mProductView with the proposed values
                                        // and resubmits with step 1; declining focuses the bin
                                        // field and keeps the pending list.
                                        mProductView.initWithValue(true, batchId, finalProducedDate1, finalExpirationDate1, supplierId, supplierName);
                                        step = 1;
                                        submit();
                                    }

                                    @Override
                                    public void onCancel() {
                                        setFocus(binEdit);
                                        fillRecommendBinInfo();
                                    }
                                });
                            } else {
                                // 成功后清空，并初始化
                                if (mSkuInfo != null) {
                                    // Remembering the SKU lets checkLastSku skip the bin scan when
                                    // the same SKU comes next.
                                    mLastSkuId = mSkuInfo.SkuId;
                                }
                                //判断是否采用锁定仓位
                                mSkuScan.activeSkuInfo = null;
                                if (!isLockBin) {
                                    // When unlocked and the onshelf_samesku_change_bin setting is
                                    // on, the bin is cleared so each line needs a fresh bin scan.
                                    if (JustSP.get().getBoolean("onshelf_samesku_change_bin", false)) {
                                        resetLockBin();
                                    }
                                }
                                // The partial reset keeps the bin and the unique-code set, so
                                // repeat checks continue across submits.
                                reSet(false);
                                playEnd();
                                ToastUtil.getInstance().showToast("执行成功！");
                                // Reports the elapsed time through UMengEvent.otherInSku once,
                                // then zeroes the start time so it is not reported again.
                                if (mOtherInStart > 0) {
                                    UMengEvent.otherInSku(Math.abs(System.currentTimeMillis() - mOtherInStart));
                                    mOtherInStart = 0;
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int failure, String message) {
                        // On failure the pending list is kept so the same data can be resubmitted.
                        isLoading.set(false);
                        DialogJst.showError(mBaseActivity, message, 3);
                    }
                });
    }

    /*
     * 跳转ERP条码解析商品信息/补充生产日期
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The product forms get the first look at every result. If neither uses it, results with
        // data go by request code, and a result with no data is treated as the settings return.
        if (mProductView.onActivityResult_2(requestCode, resultCode, data)
                || mProductViewDst.onActivityResult_2(requestCode, resultCode, data)) {
        } else if (data != null) {
            if (requestCode == 101) {
                // Both pickers return a JSON string under "value"; "text" is the shown label, and
                // the operator picker also returns "id".
                final JSONObject json = JSONObject.parseObject(data.getStringExtra("value"));
                outType = json.getString("text");
                outTypeTxt.setText("当前：" + outType);
                outTypeValue.setText(outType);
            } else if (requestCode == 102) {
                final JSONObject json = JSONObject.parseObject(data.getStringExtra("value"));
                outUser = json.getString("text");
                outUserId = StringUtil.getString(json, "id");
                outUserTxt.setText("当前：" + outUser);
                outUserValue.setText(outUser);
            } else if (requestCode == 105) {
                String skuCode = data.getStringExtra("skuid");
                if (!StringUtil.isEmpty(skuCode)) {
                    // Setting the flag before loadSkuInfo makes the reload skip the multi-code
                    // picker.
                    isChooseSkuCode = true;
                    skuEdit.setText(skuCode);
                    loadSkuInfo(skuCode, skuCode);
                }
            } else if (requestCode == 7) {
                String sku = data.getStringExtra("text");
                skuEdit.setText(sku);
                // It runs the same path as pressing enter in the SKU field.
                skuEdit.onEditorAction(KeyEvent.KEYCODE_ENTER);
            }
        } else {
            //设置页返回刷新
            if (requestCode == 121) {
                // Settings may have changed any toggle, so the visibility and counting mode are
                // read again.
                initSwitchShow();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The speech helper is released before the activity is torn down.
        mIatUtil.ofDestroy();
        super.onDestroy();
    }

    /**
     * Loads the entry types and tags each entry with its "index" and an empty "value" for the
     * picker. A failed request is ignored, leaving config null.
     */
    private void loadOutTypeConfig() {
        JustRequestUtil.post(this, "/app/wms/otherOut/SetOutTypeAndUser.aspx", "LoadConfig",
                new ArrayList<>(), new RequestCallBack() {

                    @Override
                    public void onSuccess(Object Object, String message) {
                        config = JSONArray.parseArray(Object.toString());
                        for (int i = 0; i < config.size(); i++) {
                            config.getJSONObject(i).put("index", i);
                            config.getJSONObject(i).put("value", "");
                        }
                    }

                    @Override
                    public void onFailure(int failure, String message) {
                    }
                });

    }

    /**
     * Loads the operator names and tags each with its "index"; on failure users stays null and the
     * picker gets an empty menu.
     */
    private void loadUsersConfig() {
        JustRequestUtil.post(this, "/app/wms/otherOut/SetOutTypeAndUser.aspx", "LoadCreatorNames",
                new ArrayList<>(), new RequestCallBack() {

                    @Override
                    public void onSuccess(Object Object, String message) {
                        users = JSONArray.parseArray(Object.toString());
                        for (int i = 0; i < users.size(); i++) {
                            users.getJSONObject(i).put("index", i);
                        }
                    }

                    @Override
                    public void onFailure(int failure, String message) {
                    }
                });
    }

    private void fillRecommendBinInfo() {
        // Acts only when both the server option and the key_fill_recom_bin setting are on;
        // otherwise the bin field is left alone. A valid bin is filled and fully selected so the
        // next scan replaces it, and anything else empties the field.
        if (WmsConfig.getInstance().getConfig().IsPDADisplayShelveDefaultBin && JustSP.get().getBoolean("key_fill_recom_bin", false)) {
            if (!TextUtils.isEmpty(mRecommendBinInfo) && CommonRequest.isBin(mRecommendBinInfo)) {
                binEdit.setText(mRecommendBinInfo);
                binEdit.selectAll();
            } else {
                binEdit.setText("");
            }
        }
    }

    /**
     * Removes the row at an adapter position. A type-0 row maps one-to-one to the pending list,
     * because notifyList builds one row per line in order. A type-1 row is a grouped iid, and
     * every line with that iid (ignoring case) is removed. Matches are gathered in their own list
     * before removal.
     */
    private void removeList(int position) {
        DataWrapperItem data = mAdapter.getItemData(position);
        if (data == null) {
            return;
        }
        if (data.type == 0) {
            mSkuScan.removeSkuInfo(position);
        } else {
            IIdBean itemInfo = (IIdBean) data.data;
            List<SkuInfo> removeList = new ArrayList<>();
            for (SkuInfo skuInfo : mSkuScan.getSkuList()) {
                if (StringUtil.equalsIgnoreCase(skuInfo.getIId(), itemInfo.iid)) {
                    removeList.add(skuInfo);
                }
            }
            for (SkuInfo skuInfo : removeList) {
                mSkuScan.removeSkuInfo(skuInfo);
            }
        }
        notifyList();// 更新下list
        totalTxt.setText("入库清单（" + DecimalUtil.getShowBigDecimal(mSkuScan.getSumQty()) + "）");
    }

    /**
     * Rebuilds the adapter rows from the pending list. In iid mode, lines with the same iid
     * (ignoring case) merge into one row with summed Qty. For example, iid A qty 2, iid a qty 3
     * and iid B qty 1 become two rows: A 5 and B 1.
     */
    private void notifyList() {
        List<SkuInfo> skuItems = mSkuScan.getSkuList();
        if (isByIId) {
            List<DataWrapperItem> dataList = new ArrayList<>();
            for (SkuInfo skuItem : skuItems) {
                boolean hasFound = false;
                for (DataWrapperItem itemInfo : dataList) {
                    IIdBean iidBean = (IIdBean) itemInfo.data;
                    if (StringUtil.equalsIgnoreCase(iidBean.iid, skuItem.getIId())) {
                        iidBean.qty = DecimalUtil.add(iidBean.qty, skuItem.Qty);
                        hasFound = true;
                    }
                }
                if (!hasFound) {
                    IIdBean iidBean = new IIdBean();
                    iidBean.iid = skuItem.getIId();
                    iidBean.qty = skuItem.Qty;
                    dataList.add(new DataWrapperItem(1, iidBean));
                }
            }
            mAdapter.changeListData(dataList, isBatchIdUnable(), isDateUnable());
        } else {
            List<DataWrapperItem> dataList = new ArrayList<>();
            for (SkuInfo skuItem : skuItems) {
                dataList.add(new DataWrapperItem(0, skuItem));
            }
            mAdapter.changeListData(dataList, isBatchIdUnable(), isDateUnable());
        }
    }

    /**
     * Before submitting, checks the scanned bin against the SKU's bound bins from the last bin
     * query. If no bins were returned, or the compared name is empty, the submit goes ahead.
     */
    private void checkBin() {
        // 判断当前仓位是否是绑定仓位
        String bindBinName = "";
        if (mBinList.size() > 0 && mBinList.get(0).SkuBinItemsWhId != null && mBinList.get(0).SkuBinItemsWhId.size() > 0) {
            // The loop stops at the entry matching the scanned bin; with no match, the last entry
            // is compared. An empty list lets any bin through.
            for (int j = 0; j < mBinList.get(0).SkuBinItemsWhId.size(); j++) {
                bindBinName = mBinList.get(0).SkuBinItemsWhId.get(j).bin;
                if (StringUtil.equalsIgnoreCase(mBinName, bindBinName)) {
                    break;
                }
            }
        }

        // A mismatch shows a toast and clears the bin field, and the pending list stays.
        if (StringUtil.isNotEmpty(bindBinName) && !StringUtil.equalsIgnoreCase(mBinName, bindBinName)) {
            showToast("当前仓位与绑定仓位不一致，不允许操作！");
            setFocusAndSetText(binEdit, "");
        } else {
            submit();
        }
    }

    /**
     * True only when a bin id is known and either the lock is on, or the SKU matches the last
     * submitted one and the onshelf_samesku_change_bin setting is off. For example, if unlocked,
     * the same SKU and the setting off, it is true; if a different SKU, it is false.
     */
    private boolean checkLastSku() {
        return !StringUtil.isEmpty(binId)
                && (isLockBin || mSkuInfo != null && StringUtil.equalsIgnoreCase(mLastSkuId, mSkuInfo.SkuId)
                && !JustSP.get().getBoolean("onshelf_samesku_change_bin", false));
    }

    /**
     * mProductView is the form shown after a batch reply; whenever it is hidden, batch values come
     * from the pre-quantity form.
     */
    private ProductViewV2 currentProductView() {
        if (mProductView.getVisibility() == View.VISIBLE) {
            return mProductView;
        }
        return mProductViewDst;
    }

    @Override
    public String getEachTag() {
        return "IN_COUNT_EACH";
    }
}
