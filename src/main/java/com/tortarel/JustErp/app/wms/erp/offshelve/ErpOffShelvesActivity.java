/*
 * Drives a scan-based off-shelf screen: the operator enters a bin, then a product code, then a
 * quantity, and the result is posted to the server either as a removal from that bin or, when
 * dynamic-bin input is on, as a move to a typed bin. Each step is asynchronous. The bin check
 * stores the bin's item rows in binItems. The product lookup fills mSkuInfo and the product's
 * stock, prelock and freeze figures. goQty then either supplies the quantity itself or waits for
 * numEnterFun, and checkQty routes to commit or doDynamicBinCommit. A success adds to a running
 * off-shelf total and calls reSet, which keeps the bin when it is locked, while scanning the bin
 * code itself as the product starts a whole-bin removal tracked by isAllOff.
 */
package com.tortarel.JustErp.app.wms.erp.offshelve;

import android.content.Intent;
import android.net.Uri;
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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.customview.ProductViewV2;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpBatchIdListActivity;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuInfoActivity;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuListActivity;
import com.tortarel.JustErp.app.wms.erp.movegood.model.MoveSkuBean;
import com.tortarel.JustErp.app.wms.erp.onshelves.model.WhInfo;
import com.tortarel.JustErp.app.wms.model.ProductViewDataBean;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.model.erp.DefaultPackBatchBean;
import com.tortarel.JustErp.lib.logic.model.wms.SkuLocationModel;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.SkuUtil;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.logic.util.skuloader.Scan;
import com.tortarel.JustErp.lib.logic.view.CpButton;
import com.tortarel.JustErp.lib.small.PermissionsUtil;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.utils.speechiat.IatUtil;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 功能: 下架
 */
public class ErpOffShelvesActivity extends ErpBaseActivity {
    private TextView mTvWh, mTvWhValue;
    private ImageView lockTxt, btn_speech;
    private EditText backup_edit;
    private CpButton resetBtn;
    /**
     * mBinId holds the id the server returns for the bin (pack_id or bin_id, later overwritten by
     * packid from the product check), nBinName is the bin text captured when that check succeeded
     * and is what the product check and dynamic move send, and mPackId is sent as the pack slot of
     * every save request.
     */
    private String mBinId = "", nBinName = "", mPackId = "";
    /**
     * Server-confirmed product id from the product check; it selects the binItems rows used for
     * stock figures and is the id sent on commit.
     */
    private String mSkuId = "";
    /**
     * Serial number sent with the commit; it is set only when the scanned product is serial-coded,
     * and a non-empty value makes goQty take a quantity of one without asking.
     */
    private String mSkuSN = "";
    private EditText skuEdit, binEdit, qtyEdit;
    private TextView goodsNoTxt, moveInTxt, offNumTxt, mSubpackQtyUnitTV, mPreLockQtyTV;
    private ProductViewV2 mProductViewDst;
    /**
     * Item rows of the checked bin, each read here for sku_id, qty, pre_reduce_stock and
     * freeze_qty; kept until the next bin check and consulted by doOff, commit and
     * getCurrentStock.
     */
    private JSONArray binItems;
    /**
     * Warehouse id picked in the warehouse chooser; when non-empty it is appended to the save URL
     * and added to the batch JSON payload.
     */
    private String mWhId = "";
    private LinearLayout mIncountGoodsSelectBtn;
    private RelativeLayout mLayoutSelectWh;
    private ImageView mIvSetting;

    /*************************************** 即时库存自定义仓位变量 ==start==************************************************/
    private RelativeLayout mRlDynamicBin;
    /**
     * Target bin field for dynamic-bin moves; whether its text survives a reset depends on the
     * lock icon next to it.
     */
    private EditText mEtDynamicBin;
    private ImageView mIvDynamicBinLock;

    /**
     * When true, the typed target bin survives the reset that follows a successful commit, and
     * checkQty commits straight away if that field already has text; persisted under its own
     * preference key.
     */
    private boolean isLockDynamicBin;
    /*************************************** 即时库存自定义仓位变量 ==end==************************************************/

    private LinearLayout mLlFreezeQty;
    /**
     * The freeze row is shown only with pack freezing enabled and only when the scanned product
     * has frozen stock above zero.
     */
    private TextView mTvFreezeQty;

    /**
     * Request code for the bin contents picker, whose result fills the product field and reruns
     * the product step.
     */
    private static final int REQUEST_QUERY_CODE = 100;
    /**
     * Bin type from the hyphenated bin check; the batch-mode tests compare it with Pack, so it
     * stays empty for bins checked through the other endpoint.
     */
    private String mPackType = "";
    /**
     * Cleared only by a user reset, so a serial taken off once is refused for the rest of the
     * session even after the bin changes.
     */
    private Set<Object> _SkuSNList = new HashSet<Object>();// 存放已经在库存中扫描过的sn码，剔除重复sn码

    /**
     * mBinQty is the bin total from the hyphenated bin check and is what a whole-bin removal adds
     * to the session total; mSumQty is that running total; mPrelockNum is the scanned product's
     * pre-reduced stock; mBatchPackQty is the batch quantity used as current stock in multi-batch
     * mode; mQty holds the checked quantity while the dynamic target bin is still to be typed.
     */
    private BigDecimal mBinQty = BigDecimal.ZERO,
            mSumQty = BigDecimal.ZERO,
            mPrelockNum = BigDecimal.ZERO,
            mBatchPackQty = BigDecimal.ZERO,
            mQty = BigDecimal.ZERO;

    /**
     * Bin lock: while true a non-user reset keeps the bin text and ids, so several products can be
     * taken from one bin in a row; persisted as a string preference.
     */
    private boolean isLock = false;
    /**
     * Set only by the reset confirmation so that reSet clears the bin even when it is locked;
     * reSet puts it back to false.
     */
    private boolean doReset = false;
    /**
     * Set when the product code came from the multi-code chooser so analysisSkuInfo does not open
     * the chooser again for the same code; analysisSkuInfo clears it once the code is used.
     */
    private boolean isChooseSkuCode = false;
    private BigDecimal mFreezeQty = BigDecimal.ZERO;
    /**
     * Marks data handed over from the bin search page; it makes the bin check run the product step
     * on its own, and any reset or success clears it.
     */
    boolean isFromSearchPage = false;
    /**
     * True during a whole-bin removal; it switches commit to SaveAllQty, the dynamic move to an
     * all-pack move and the success total to mBinQty, and it is cleared after success or when a
     * normal product is scanned.
     */
    boolean isAllOff = false;
    private IatUtil mIatUtil;
    /**
     * Quantity input row, hidden in by-each mode because the quantity is then supplied
     * automatically.
     */
    private View qtyLayout;
    /**
     * Shared click handler that branches by comparing the clicked view with each field, so a view
     * reaches its branch only if initComponse registers it with this listener.
     */
    View.OnClickListener btnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == resetBtn) {
                // A confirmed reset is a user reset: doReset forces a locked bin to clear, and
                // reSet(true) also zeroes the session total and forgets scanned serials.
                DialogJst.sendConfrimMessage(mBaseActivity, "是否要重置所有数据？",
                        new DialogJst.OnActionListener() {

                            @Override
                            public void onConfirm() {
                                doReset = true;
                                reSet(true);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
            } else if (v == btn_speech) {
                // Speech input starts only once audio permission is granted; the recognised text
                // lands in the remark field through the callback built in initValue.
                if (PermissionsUtil.checkAudioPermission(ErpOffShelvesActivity.this)) {
                    if (mIatUtil != null) {
                        mIatUtil.ofSpeechRecord();
                    }
                }
            } else if (v == mIncountGoodsSelectBtn) {
                // The contents picker lists the goods of a bin, so it is refused while the bin
                // field is empty.
                String bin = binEdit.getText().toString().trim();
                if (TextUtils.isEmpty(bin)) {
                    ToastUtil.getInstance().showToast("请先输入仓位");
                    return;
                }
                Intent intent = new Intent(ErpOffShelvesActivity.this, ErpSkuInfoActivity.class);
                intent.putExtra("bin", bin);
                startActivityForResult(intent, REQUEST_QUERY_CODE);
            } else if (v == mLayoutSelectWh) {
                // 拼装数据
                List<WhInfo> infos = new ArrayList<>();
                // The warehouse chooser is given a one-entry list, serialised to JSON and
                // URI-encoded into the route query; the pick comes back under request code 120.
                WhInfo info = new WhInfo();
                info.wh_id = "88";
                info.name = "对应仓库";
                info.wh_type = "";
                infos.add(info);
                String temp = JSON.toJSONString(infos);
                String data = "/wms/whidchoose?type=1&dataType=1&dataJson=" + Uri.encode(temp);
                RouterUtil.startActivityForResult(ErpOffShelvesActivity.this, data, 120);
            } else if (v == mIvSetting) {
                RouterUtil.startActivityForResult(ErpOffShelvesActivity.this, "/wms/offShelvesSetting", 1000);
            } else if(v == mIvDynamicBinLock){
                // Flips the stored dynamic-bin lock and then rereads it, so the icon's selected
                // state and isLockDynamicBin follow the preference.
                JustSP.get().putBoolean("key_off_shelves_lock_dynamic_bin", !isLockDynamicBin);
                initLockDynamicBin();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: views must be bound before initValue and the listeners use them, initPage
        // runs initSwitchShow and with it a reset, and the search-page hand-over comes last so
        // that reset does not wipe the fields it fills.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_off_shelves);
        initComponse();
        initValue();
        initPage();
        initDataFromSerachPage();
    }

    // 如果是从搜索仓位里过来的数据，则加载
    private void initDataFromSerachPage() {
        // Only the model's presence selects this path; the bin name and quantity come from it, the
        // product id from a separate extra, and the bin check starts at once when the bin name is
        // non-empty.
        SkuLocationModel model = (SkuLocationModel) getIntent().getSerializableExtra("model");
        if (model != null) {
            isFromSearchPage = true;
            String skuId = getIntent().getStringExtra("skuId");
            binEdit.setText(model.name);
            skuEdit.setText(skuId);
            qtyEdit.setText(model.qty);
            if (StringUtil.isNotEmpty(binEdit.getText().toString().trim()))
                doBinEditInputEnter();
        }
    }

    private void initValue() {
        setPageTitle("下架");
        mTvWh.setText("当前：对应仓库");
        // In by-each mode the quantity row is hidden because goQty passes a quantity of one for
        // every scan.
        qtyLayout.setVisibility(isByEach ? View.GONE : View.VISIBLE);
        mIatUtil = new IatUtil(this, new IatUtil.OnIatResult() {
            @Override
            public void onResult(String result) {
                // Recognised speech replaces the remark text, which the save URL or the dynamic
                // move later carries.
                if (backup_edit != null) {
                    backup_edit.setText(result);
                }
                UMengEvent.xunfeiOcr("下架");
            }

            @Override
            public void onError(String error) {

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the speech recogniser created in initValue.
        if (mIatUtil != null) {
            mIatUtil.ofDestroy();
        }
    }

    private void initComponse() {
        mTvWh = (TextView) findViewById(R.id.tv_wh);
        mTvWhValue = (TextView) findViewById(R.id.tv_wh_value);
        lockTxt = (ImageView) findViewById(R.id.lock_txt_in);
        btn_speech = (ImageView) findViewById(R.id.btn_speech);
        backup_edit = (EditText) findViewById(R.id.backup_edit);
        resetBtn = (CpButton) findViewById(R.id.move_goods_rest);
        skuEdit = (EditText) findViewById(R.id.move_goods_no_edit);
        binEdit = (EditText) findViewById(R.id.move_goods_in_edit);
        qtyEdit = (EditText) findViewById(R.id.move_goods_num_edit);

        goodsNoTxt = (TextView) findViewById(R.id.move_goods_no_text);
        mSubpackQtyUnitTV = (TextView) findViewById(R.id.tv_multiple);
        mProductViewDst = (ProductViewV2) findViewById(R.id.product_view_dst);

        qtyLayout = findViewById(R.id.off_shelves_qty_layout);
        moveInTxt = (TextView) findViewById(R.id.move_goods_in_stock_text);
        offNumTxt = (TextView) findViewById(R.id.move_goods_off_shelves_text);

        mLayoutSelectWh = (RelativeLayout) findViewById(R.id.layout_select_wh);
        mIncountGoodsSelectBtn = (LinearLayout) findViewById(R.id.incount_goods_select_btn);

        mIvSetting = (ImageView) findViewById(R.id.top_right_setting);

        // 新增即时库存自定义仓位变量
        mRlDynamicBin = (RelativeLayout) findViewById(R.id.rl_dynamic_bin);
        mEtDynamicBin = (EditText) findViewById(R.id.et_dynamic_bin);
        mIvDynamicBinLock = (ImageView) findViewById(R.id.iv_dynamic_bin_lock);

        // The prelock row is shown only when wave pre-reduced stock is on, which is also the only
        // case in which commit compares stock with the prelock figure.
        findViewById(R.id.pre_lock_layout).setVisibility(WmsConfig.getInstance().getConfig().IsWavePreReduceStock ? View.VISIBLE : View.GONE);
        mPreLockQtyTV = (TextView) findViewById(R.id.prelock_qty);

        mLlFreezeQty = (LinearLayout) findViewById(R.id.ll_freeze_qty);
        mTvFreezeQty = (TextView) findViewById(R.id.tv_freeze_qty);
        // checkQty casts this tag straight to int, so every path that clears the multiplier resets
        // the tag to 0 as well as the text.
        mSubpackQtyUnitTV.setTag(0);//初始化赋值0，减少之后判断是否为空，空指针异常的情况
        resetBtn.setOnClickListener(btnClick);
        mIncountGoodsSelectBtn.setOnClickListener(btnClick);
        mLayoutSelectWh.setOnClickListener(btnClick);
        mIvSetting.setOnClickListener(btnClick);
        mIvDynamicBinLock.setOnClickListener(btnClick);
        // 设置文本框
        addEditChangNumTextListener(qtyEdit);
        addEditChangTextListener(binEdit);
        addEditChangTextListener(skuEdit);
        addEditChangTextListener(mEtDynamicBin);

        btn_speech.setOnClickListener(btnClick);
        // Toggles by-each mode; switchByeach returns the new state, the quantity row follows it,
        // and a non-user reset restarts the scan.
        zhuTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (switchByeach()) {
                    qtyLayout.setVisibility(View.GONE);
                } else {
                    qtyLayout.setVisibility(View.VISIBLE);
                }
                reSet();
            }
        });

        // Returning true consumes every editor action, while only an enter key starts the bin
        // check.
        binEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
                if (isKeyEnter(keyCode, event)) {
                    doBinEditInputEnter();
                }
                return true;
            }
        });
        skuEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
                if (isKeyEnter(keyCode, event)) {
                    doSkuEditInputEner();
                }
                return true;
            }
        });
        mEtDynamicBin.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
                if (isKeyEnter(keyCode, event)) {
                    doDynamicBinEnter();
                }
                return true;
            }
        });

        // Enter on the quantity keypad arrives through this handler and validates the typed
        // quantity.
        setNumEditView(qtyEdit, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                numEnterFun();
            }
        });
        lockTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlocking also resets, so the bin that the lock was holding is cleared at once.
                setLockInBinTxt(!isLock);
                if (!isLock) {
                    reSet();
                }
            }
        });

        mProductViewDst.setListener(new ProductViewV2.OnProductViewListener() {
            @Override
            public void onBatchDateLoaded() {
                // Fires once ProductViewV2 has batch dates, which is when the flow can move on to
                // the quantity.
                goQty();
            }

            @Override
            public void onGoToBatchList() {
                // Opens the batch list for this product in the current bin; onActivityResult first
                // offers the result to ProductViewV2, which reports back through
                // onBatchListLoaded.
                Intent batchlist_intent = new Intent();
                batchlist_intent.putExtra("skuInfo", mSkuInfo);
                // 是否管家传入
                batchlist_intent.putExtra("isGJ", false);
                batchlist_intent.putExtra("skuId", skuEdit.getText().toString());
                batchlist_intent.putExtra("binType", "1");
                batchlist_intent.putExtra("fromPackId", mBinId);
                batchlist_intent.setClass(ErpOffShelvesActivity.this,
                        ErpBatchIdListActivity.class);
                startActivityForResult(batchlist_intent, ProductViewV2.CODE_REQUEST_BATCH_LIST);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }

            @Override
            public void onBatchListLoaded(Intent data) {
                // The chosen batch quantity becomes the stock that getCurrentStock returns in
                // multi-batch mode, and it replaces the shown bin stock only in that mode.
                mBatchPackQty = DecimalUtil.toBigDecimal(data.getStringExtra("qty"));
                if (isAllowMultipleBatchByBinAndEnable()) {
                    moveInTxt.setText(data.getStringExtra("qty"));
                }
            }

            @Override
            public ProductViewDataBean getDataBean() {
                // Asks ProductViewV2 to request the default batch only when multi-batch by bin
                // applies, using the current bin id.
                return ProductViewDataBean.build(mSkuInfo).needRequestDefaultBatch(isAllowMultipleBatchByBinAndEnable(), mBinId, "");
            }
        });

        // The lock is restored from preferences, but it is forced off and its icon hidden when the
        // bin-lock option is not shown, and setLockInBinTxt writes the effective value back.
        isLock = mSp.getString("ErpOffShelvesLock").equalsIgnoreCase("true");
        if (JustSP.get().isBinLockShow()) {
            lockTxt.setVisibility(View.VISIBLE);
        } else {
            isLock = false;
            lockTxt.setVisibility(View.GONE);
        }
        setLockInBinTxt(isLock);
    }

    private void initSwitchShow() {
        // Dynamic-bin entry needs both server support and the user setting; it swaps the warehouse
        // selector for the target bin field, and the settings icon appears only with server
        // support. Runs at start and after returning from settings, each time followed by a reset.
        isInputDynamicBin = WmsConfig.getInstance().getConfig().isDynamicBinSupport() && JustSP.get().getBoolean("key_off_shelves_input_dynamic_bin");
        mIvSetting.setVisibility(WmsConfig.getInstance().getConfig().isDynamicBinSupport() ? View.VISIBLE : View.GONE);
        if (isInputDynamicBin) {
            mLayoutSelectWh.setVisibility(View.GONE);
            mRlDynamicBin.setVisibility(View.VISIBLE);
        } else {
            mLayoutSelectWh.setVisibility(View.VISIBLE);
            mRlDynamicBin.setVisibility(View.GONE);
        }
        reSet();
    }

    private void initLockDynamicBin() {
        // Reads the persisted dynamic-bin lock; called at start and after each toggle so the field
        // state and icon agree.
        isLockDynamicBin = JustSP.get().getBoolean("key_off_shelves_lock_dynamic_bin");
        mIvDynamicBinLock.setSelected(isLockDynamicBin);
    }

    private void setLockInBinTxt(boolean _isLock) {
        // Stores the lock as a string, which initComponse reads back with a case-insensitive
        // compare against true.
        isLock = _isLock;
        mSp.putString("ErpOffShelvesLock", String.valueOf(isLock));
        swichLockTxt(lockTxt, isLock);
    }

    private void swichLockTxt(ImageView lockTxt, boolean isLock) {
        if (isLock) {
            lockTxt.setImageResource(R.drawable.lock_bin_on);
        } else {
            lockTxt.setImageResource(R.drawable.lock_bin_off);
        }
    }

    private boolean doBinEditInputEnter() {
        // A blank bin only shows a toast. Names containing a hyphen are checked at the pack
        // endpoint, which also returns pack_type and TotalQty; others go to the bin endpoint. Both
        // store the item rows and ids and move focus to the product field, while a rejected check
        // clears the bin field and refocuses it.
        String BinName = binEdit.getText().toString().trim();
        if (!StringUtil.isEmpty(BinName)) {
            List<Object> ps = new ArrayList<Object>();
            ps.add(BinName);
            if (BinName.contains("-")) {
                CommonRequest.getCommonRequest(this,
                        "/app/wms/Pack/ItemCount.aspx", "CheckBin", ps,
                        new CommonRequest.OnCommonLoadListener() {

                            @Override
                            public void onCommonLoaded(AjaxInfo info) {
                                if (info.IsSuccess) {
                                    try {
                                        JSONObject json = JSONObject
                                                .parseObject(info.SrcReturnValue);
                                        if (json != null) {
                                            binItems = json.getJSONArray("items");
                                            mBinId = json.getString("pack_id");
                                            mPackType = json.getString("pack_type");
                                            nBinName = binEdit.getText().toString().trim();
                                            // TotalQty is kept both as mBinQty, which a whole-bin
                                            // removal adds to the session total, and as the shown
                                            // bin stock; this path is the only one that sets
                                            // mBinQty.
                                            mBinQty = StringUtil.getBigDecimal(json, "TotalQty");
                                            moveInTxt.setText(json.getString("TotalQty"));
                                            setFocus(skuEdit);
                                            // 从仓位查询选中跳转的操作，扫描下架sku后跳过焦点选择步骤，无需用户输入数量
                                            if (isFromSearchPage) {
                                                doSkuEditInputEner();
                                            }
                                        } else {
                                            DialogJst.showError(mBaseActivity, "找不到仓位", 3);
                                        }
                                    } catch (Exception e) {
                                        // A parse or field error is handled like a rejected bin:
                                        // the message is shown and the bin is cleared for a
                                        // rescan.
                                        DialogJst.showError(mBaseActivity, e.getMessage(), 3);
                                        if (binEdit != null) {
                                            binEdit.setText("");
                                            setFocus(binEdit);
                                        }
                                    }
                                } else {
                                    DialogJst.showError(mBaseActivity, info.ErrorMsg, 3);
                                    if (binEdit != null) {
                                        binEdit.setText("");
                                        setFocus(binEdit);
                                    }
                                }
                            }
                        });
            } else {
                CommonRequest.getCommonRequest(this,
                        "/app/wms/ToPack/ToPack.aspx", "CheckBin", ps,
                        new CommonRequest.OnCommonLoadListener() {
                            @Override
                            public void onCommonLoaded(AjaxInfo info) {
                                if (info.IsSuccess) {
                                    try {
                                        JSONObject json = JSONObject.parseObject(info.SrcReturnValue);
                                        if (json != null) {
                                            binItems = json.getJSONArray("items");
                                            mBinId = json.getString("bin_id");
                                            nBinName = binEdit.getText().toString().trim();
                                            // The shown stock comes from totalQty when produced
                                            // batches are enabled and from bin_total_qty
                                            // otherwise.
                                            if (_WMSSetting.EnableProducedBatch) {
                                                moveInTxt.setText(json.getString("totalQty"));
                                            } else {
                                                moveInTxt.setText(json.getString("bin_total_qty"));
                                            }
                                            setFocus(skuEdit);
                                            // 从仓位查询选中跳转的操作，扫描下架sku后跳过焦点选择步骤，无需用户输入数量
                                            if (isFromSearchPage) {
                                                doSkuEditInputEner();
                                            }
                                        } else {
                                            DialogJst.showError(mBaseActivity, "找不到仓位", 3);
                                        }
                                    } catch (Exception e) {
                                        DialogJst.showError(mBaseActivity, e.getMessage(), 3);
                                        if (binEdit != null) {
                                            binEdit.setText("");
                                            setFocus(binEdit);
                                        }
                                    }
                                } else {
                                    DialogJst.showError(mBaseActivity, info.ErrorMsg, 3);
                                    if (binEdit != null) {
                                        binEdit.setText("");
                                        setFocus(binEdit);
                                    }
                                }
                            }
                        });
            }

        } else {
            showToast("仓位不能为空！");
        }
        return true;
    }

    private void doSkuEditInputEner() {
        // sku is the raw field text and skuScanTxt the formatted code. When the formatted code
        // equals the bin text and is recognised as a bin, the operator scanned the bin itself:
        // that is refused when whole-bin operations are closed, and otherwise confirmed as a
        // whole-bin removal. Any other code is looked up as a product.
        final String sku = skuEdit.getText().toString().trim();
        String skuScanTxt = Utility.formatSkuId(skuEdit);
        goodsNoTxt.setText(skuScanTxt);
        if (skuScanTxt.equalsIgnoreCase(binEdit.getText().toString())
                && CommonRequest.isBin(skuScanTxt)) {

            if (_WmsClosePackToBin) {
                showToast("不支持整仓或者整箱操作！");
                skuEdit.setText("");
            } else {
                DialogJst.sendConfrimMessage(ErpOffShelvesActivity.this, "确认是否整个仓位商品下架？", new DialogJst.OnActionListener() {

                    @Override
                    public void onConfirm() {
                        isAllOff = true;
                        // A quantity of one is passed so checkQty's range test passes; the success
                        // total for this case uses mBinQty instead.
                        checkQty(BigDecimal.ONE);
                    }

                    @Override
                    public void onCancel() {
                        skuEdit.setText("");
                    }
                });
            }
        } else {
            isAllOff = false;
            loadSkuInfo(sku, skuScanTxt);
        }
    }

    private void doDynamicBinEnter() {
        // The dynamic move needs a target bin; the quantity is the one checkQty stored in mQty.
        if (StringUtil.isEmpty(mEtDynamicBin.getText().toString().trim())) {
            showToast("移动仓位不能为空！");
            return;
        }
        doDynamicBinCommit(mQty);
    }


    private boolean doOff(String sku) {
        // Validates the code, resolves a packed scan to its SkuId, refuses a serial already taken
        // off, and asks the server to check the product against the bin name. A pack serial with a
        // single item sends that item's id in both product slots; otherwise the computed bin
        // product id and the scanned code are sent.
        if (!StringUtil.isEmpty(sku)) {
            // 检测是否合法商品码
            if (!checkSkuId(sku)) {
                return true;
            }
            JSONObject iteminfo = null;
            iteminfo = CommonRequest.skuScanInfoParse(sku);
            if (iteminfo != null) {
                sku = iteminfo.getString("SkuId");
                iteminfo.getIntValue("Qty");
            }

            // Duplicate serial guard; the set is filled further down once the server accepts the
            // scan.
            if (_SkuSNList.contains(sku)) {
                showToast("唯一码已扫描");
                skuEdit.setText("");
                return true;
            }
            String binSkuId = calcScanSkuId(sku);
            List<Object> list = new ArrayList<Object>();
            // 第一个参数：仓位名
            list.add(nBinName);
            if (mSkuInfo != null
                    && mSkuInfo.getSinglePackItem() != null) {
                list.add(mSkuInfo.getSinglePackItem().skuId);// skuId
                list.add(mSkuInfo.getSinglePackItem().skuId);
            }
            else {
                list.add(binSkuId);// skuId
                list.add(sku);
            }
            CommonRequest.getCommonRequest(this,
                    "/app/wms/ToPack/ToPack.aspx", "CheckBinSku", list,
                    new CommonRequest.OnCommonLoadListener() {
                        @Override
                        public void onCommonLoaded(AjaxInfo info) {
                            try {
                                if (info.IsSuccess) {
                                    JSONObject json = JSONObject.parseObject(info.SrcReturnValue);
                                    // A reply without SkuId means the product was not found for
                                    // this bin.
                                    if (json.containsKey("SkuId")) {
                                        if (json.containsKey("packid")) {
                                            mBinId = json.getString("packid");
                                        }
                                        // With produced-batch packs enabled, a positive SubPackQty
                                        // from the server sets the pack multiplier that checkQty
                                        // applies, and the field shows the resolved product id.
                                        if (json.containsKey("SubPackQty")
                                                && json.getInteger("SubPackQty") > 0
                                                && WmsConfig.getInstance().getConfig().ProducedBatchSkuPack) {
                                            mSubpackQtyUnitTV.setText("X " + json.getInteger("SubPackQty"));
                                            mSubpackQtyUnitTV.setTag(json.getInteger("SubPackQty"));
                                            skuEdit.setText(json.getString("SkuId"));
                                        }
                                        mSkuSN = "";
                                        mSkuId = json.getString("SkuId");
                                        // Sums qty over every row of this product, so rows of 3
                                        // and 5 show 8; the prelock and freeze figures are taken
                                        // from the matching rows in turn, so the last match wins.
                                        // With produced batches on, the sum also becomes the batch
                                        // stock.
                                        if (binItems != null) {
                                            BigDecimal count = BigDecimal.ZERO;
                                            for (int j = 0; j < binItems.size(); j++) {
                                                JSONObject item = binItems.getJSONObject(j);
                                                if ((item.getString("sku_id")).trim()
                                                        .equals(mSkuId)) {
                                                    count = DecimalUtil.add(count, StringUtil.getBigDecimal(item, "qty"));
                                                    moveInTxt.setText(String.valueOf(count));
                                                    mPrelockNum = StringUtil.getBigDecimal(item, "pre_reduce_stock");
                                                    mPreLockQtyTV.setText(String.valueOf(mPrelockNum));
                                                    if (_WMSSetting.IsOpenWmsPackFreeze) {
                                                        mFreezeQty = StringUtil.getBigDecimal(item, "freeze_qty");
                                                        mTvFreezeQty.setText(String.valueOf(mFreezeQty));
                                                        mLlFreezeQty.setVisibility(DecimalUtil.greaterThanZero(mFreezeQty) ? View.VISIBLE : View.GONE);
                                                    }
                                                    if (WmsConfig.getInstance().getConfig().EnableProducedBatch) {
                                                        mBatchPackQty = count;
                                                    }
                                                }
                                            }
                                        }

                                        // Serial and pack-serial scans are recorded for the
                                        // duplicate guard; only a product serial is sent as
                                        // mSkuSN, which also makes goQty take a quantity of one.
                                        if (mSkuInfo.isSkuSn() || mSkuInfo.isFromPackSn()) {
                                            _SkuSNList.add(mSkuInfo.ScanSkuId);
                                            if (mSkuInfo.isSkuSn()) {
                                                mSkuSN = mSkuInfo.ScanSkuId;
                                            }
                                        }
                                        // In batch mode the bin's default batch is fetched first.
                                        // Action 0 with a batch prefills the batch view and goes
                                        // on to the quantity; action 0 without one re-initialises
                                        // the batch view with true and waits for
                                        // onBatchDateLoaded; any other action clears the product
                                        // field.
                                        if (isAllowMultipleBatchByBinAndEnable() || isProducedBatchByDefaultPackAndEnable()) {
                                            // 已经开启批次
                                            // 获取批次信息
                                            CommonRequest.getDefaultPackItemsBatchInfo(ErpOffShelvesActivity.this,
                                                    null, mBinId, mSkuInfo.SkuId,
                                                    new CommonRequest.OnDefaultPackItemsBatchListener() {
                                                        @Override
                                                        public void onBatchLoaded(int action, DefaultPackBatchBean bean) {
                                                            if (action == 0) {
                                                                if (bean != null) {
                                                                    mProductViewDst.initWithValue(bean.batch_id, bean.created, bean.expiration_date, bean.supplier_id, bean.supplier_name);
                                                                    goQty();
                                                                }else{
                                                                    mProductViewDst.init(true);
                                                                }
                                                            } else {
                                                                setFocusAndSetText(skuEdit, null);
                                                            }
                                                        }

                                                    });
                                        } else {
                                            if (!SkuUtil.isEnableProductionBatch(mSkuInfo)) {
                                                // 不是批次码的商品、不使用批次管理的设置
                                                mProductViewDst.init(false);
                                            }
                                            goQty();
                                        }
                                    } else {
                                        skuEdit.setText("");
                                        DialogJst.showError(mBaseActivity, "找不到商品编码！", 3);
                                        setFocus(skuEdit);
                                    }

                                } else {
                                    DialogJst.showError(mBaseActivity, info.ErrorMsg, 3);
                                    skuEdit.setText("");
                                    setFocus(skuEdit);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                DialogJst.showError(mBaseActivity, e.getMessage(), 3);
                                skuEdit.setText("");
                                setFocus(skuEdit);
                            }
                        }
                    });
            return true;
        } else {
            showToast("商品编码不能为空！");
        }

        return true;
    }

    private void goQty() {
        // Serial scans and by-each mode need no typed quantity: a pack serial with a single item
        // uses that item's quantity, anything else uses one, and checkQty runs at once. A pack
        // serial outside those modes also takes the item's quantity; every other case clears the
        // quantity field and focuses it for typing.
        if (StringUtil.isNotEmpty(mSkuSN) || isByEach) {// 直接进入逐品操作（唯一码和逐品整箱整仓不同流程）
            if (mSkuInfo != null && mSkuInfo.isFromPackSn() && mSkuInfo.getSinglePackItem() != null) {
                qtyEdit.setText(String.valueOf(this.mSkuInfo.getSinglePackItem().qty));
                checkQty(this.mSkuInfo.getSinglePackItem().qty);
            } else {
                qtyEdit.setText(String.valueOf(1));
                checkQty(BigDecimal.ONE);
            }
            return;
        } else if (mSkuInfo != null && mSkuInfo.isFromPackSn() && mSkuInfo.getSinglePackItem() != null) {
            qtyEdit.setText(String.valueOf(this.mSkuInfo.getSinglePackItem().qty));
            checkQty(this.mSkuInfo.getSinglePackItem().qty);
            return;
        } else {
            setFocusAndSetTextNoDelay(qtyEdit, "");
        }
    }

    private void numEnterFun() {
        final String value = qtyEdit.getText().toString().trim();
        // Text that is not a quantity is cleared with a toast. A quantity at or above the user's
        // preset limit needs confirmation, so with a limit of 100 an input of 100 asks first and
        // cancelling clears the field; either way the keypad is hidden before checkQty.
        if (!StringUtil.isQty(value)) {
            qtyEdit.setText("");
            showToast("请输入正确的数量");
            return;
        }
        if(DecimalUtil.greaterOrEqualThan(value, JustSP.get().getSkuQtyLimit())) {
            DialogJst.sendConfrimMessage(mBaseActivity, "数量超过预设值，是否确认输入准确？", new DialogJst.OnActionListener() {

                @Override
                public void onConfirm() {
                    if (keyView != null) {
                        keyView.hideKeyboard();
                    }
                    checkQty(DecimalUtil.toBigDecimal(value));
                }

                @Override
                public void onCancel() {
                    qtyEdit.setText("");
                }
            });
        }else {
            if (keyView != null) {
                keyView.hideKeyboard();
            }
            checkQty(DecimalUtil.toBigDecimal(value));
        }
    }

    private void initPage() {
        // The dynamic-bin lock is loaded before initSwitchShow so that the reset it triggers keeps
        // or clears the target bin according to the stored lock.
        setFocus(binEdit);
        initLockDynamicBin();
        initSwitchShow();
    }

    private void reSet() {
        // A non-user reset keeps the session total and the scanned serials.
        reSet(false);
    }

    private void reSet(boolean fromUser) {
        // Product state is cleared on every call; the session total and serial set only on a user
        // reset; the bin only when unlocked or doReset is set; the target bin only on a user reset
        // or when its lock is off. Focus ends on the product field when a locked bin still has
        // text, else on the bin field.
        mSubpackQtyUnitTV.setText("");
        mSubpackQtyUnitTV.setTag(0);
        this.mPackId = "";
        mSkuId = "";
        mSkuSN = "";
        if (fromUser) {
            offNumTxt.setText("0");
            mSumQty = BigDecimal.ZERO;
            if (_SkuSNList != null) {
                _SkuSNList.clear();
            }
        }

        if (!isLock || doReset) {
            binEdit.setText("");
            mBinId = "";
            nBinName = "";
            mPackType = "";
            mBinQty = BigDecimal.ZERO;
        }

        mProductViewDst.init(false);

        skuEdit.setText("");
        qtyEdit.setText("");
        backup_edit.setText("");

        // Focus is taken from all three fields before the final focus is chosen below.
        setFocus(qtyEdit, false);
        setFocus(binEdit, false);
        setFocus(skuEdit, false);
        goodsNoTxt.setText("---------");
        cleanSkuInfo();
        moveInTxt.setText("0");
        mBatchPackQty = BigDecimal.ZERO;
        mPrelockNum = BigDecimal.ZERO;
        mPreLockQtyTV.setText("0");

        // 清空页面还原到默认状态
        isFromSearchPage = false;

        setFocus(binEdit);
        if (isLock && !StringUtil.isEmpty(binEdit.getText().toString())) {
            setFocus(skuEdit, true);
        } else {
            setFocus(binEdit, true);
        }

        // doReset lasts for a single reset.
        if (doReset) {
            doReset = false;
        }

        mFreezeQty = BigDecimal.ZERO;
        mTvFreezeQty.setText("0");
        mLlFreezeQty.setVisibility(View.GONE);

        // 重置
        if (fromUser || !isLockDynamicBin) {// 用户手动重置置空
            mEtDynamicBin.setText(null);
        }
        // Drops any quantity held for a dynamic move.
        mQty = BigDecimal.ZERO;
    }

    private String getRemark() {
        String remark = "";
        try {
            // The remark travels in the save URL query, so it is URL-encoded as UTF-8; if encoding
            // throws, an empty remark is sent.
            remark = URLEncoder.encode(backup_edit.getText().toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return remark;
    }

    private void checkQty(BigDecimal qty) {
        // Scales by the pack multiplier when produced-batch packs are on and a multiplier is
        // shown, so 2 packs of 6 become 12. Values below zero or above StringUtil.MaxInputCount
        // are refused. With dynamic-bin entry the quantity is stored in mQty and committed at once
        // only if the target bin is locked and filled, otherwise focus moves to the target field;
        // without it the quantity goes to commit.
        String subPkgSkuName = mSubpackQtyUnitTV.getText().toString();
        int subPkgSkUQty = (int) mSubpackQtyUnitTV.getTag();
        if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && !StringUtil.isEmpty(subPkgSkuName) && subPkgSkUQty > 0) {
            qty = DecimalUtil.multiply(qty, new BigDecimal(subPkgSkUQty));
        }
        if (DecimalUtil.smallerThanZero(qty) || DecimalUtil.greaterThan(qty, new BigDecimal(StringUtil.MaxInputCount))) {
            showToast(R.string.err_number_out);
        } else {
            if (isInputDynamicBin) {
                mQty = qty;
                if (isLockDynamicBin && !StringUtil.isEmpty(mEtDynamicBin.getText().toString())) {
                    doDynamicBinCommit(mQty);
                } else {
                    setFocus(mEtDynamicBin);
                }
            } else {
                commit(qty);
            }

        }
    }

    // 是否开启批量条件判断
    private boolean isAllowMultipleBatchByBinAndEnable() {
        // Java binds && tighter than ||, so the tail reads as (pack type Pack and simplified
        // packs) or batch by bin; mSkuInfo must be set and the product must use production
        // batches.
        return isAllowMultipleBatchByBin() && mSkuInfo != null && mSkuInfo.IsEnableProductionBatch && (mPackType.equalsIgnoreCase("Pack") && _WMSSetting.WmsSimplifyPack || _WMSSetting.EnableProducedBatchByBin);
    }

    /**
     * Same test keyed on the default-pack batch setting; either test being true switches commit to
     * SaveQtyJson and doCommit to the JSON payload.
     */
    private boolean isProducedBatchByDefaultPackAndEnable() {
        return isProducedBatchByDefaultPack() && mSkuInfo != null && mSkuInfo.IsEnableProductionBatch && (mPackType.equalsIgnoreCase("Pack") && _WMSSetting.WmsSimplifyPack || _WMSSetting.EnableProducedBatchByBin);
    }

    private void commit(final BigDecimal finalQty) {
        // Batch modes save with SaveQtyJson, others with SaveQty. A whole-bin removal sends the
        // scanned bin code and pack id with SaveAllQty: it is blocked if any row has frozen stock,
        // and with wave pre-reduction every row holding prelock is listed, after which the list
        // either only informs or asks for confirmation depending on IsCheckBinPreReduceStock.
        List<Object> list = new ArrayList<Object>();
        final String method;
        if (isAllowMultipleBatchByBinAndEnable() || isProducedBatchByDefaultPackAndEnable()) {
            method = ("SaveQtyJson");
        } else {
            method = ("SaveQty");
        }
        if (isAllOff) {
            String sku = Utility.formatSkuId(skuEdit);
            list.add(sku);
            list.add(mPackId);
            if (_WMSSetting.IsOpenWmsPackFreeze) {//开启"下架按照库存-冻结"控制，单位包变成的整仓操作，只需要判断冻结库存即可
                if (binItems != null) {
                    for (int i = 0; i < binItems.size(); i++) {
                        JSONObject item = binItems.getJSONObject(i);
                        BigDecimal skuFreezeQty = StringUtil.getBigDecimal(item, "freeze_qty");
                        if (DecimalUtil.greaterThanZero(skuFreezeQty)) {
                            DialogJst.showError(this, "下架数量必须小于等于仓位库存-冻结库存");
                            return;
                        }
                    }
                }
                doCommit("SaveAllQty", list, finalQty);
            } else if (WmsConfig.getInstance().getConfig().IsWavePreReduceStock) { //波次预减库存
                if (binItems != null) {
                    boolean flag = false;
                    StringBuilder msg = new StringBuilder("仓位：");
                    msg.append(binEdit.getText().toString().trim()).append("\n");
                    for (int i = 0; i < binItems.size(); i++) {
                        JSONObject item = binItems.getJSONObject(i);
                        int skuQty = StringUtil.getIntValue(item, "pre_reduce_stock");
                        String skuId = StringUtil.getString(item, "sku_id");
                        if (skuQty > 0) {
                            // The whole bin is emptied, so each listed row reports stock 0 after
                            // removal against its prelock quantity.
                            msg.append("商品编码：").append(skuId).append("下架后库存").append("0").append("少于库存预占数量").append(skuQty).append(";\n");
                            flag = true;
                        }
                    }
                    msg.append(WmsConfig.getInstance().getConfig().IsCheckBinPreReduceStock ? "禁止下架。" : "确认要下架吗？");
                    if (flag) {
                        if (WmsConfig.getInstance().getConfig().IsCheckBinPreReduceStock) {//是否禁止校验仓位预减库存
                            DialogJst.sendConfrimMessage(this, msg.toString());
                        } else {
                            DialogJst.sendConfrimMessage(this, msg.toString(), new DialogJst.OnActionListener() {
                                @Override
                                public void onConfirm() {
                                    doCommit("SaveAllQty", list, finalQty);
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                        }
                    } else {
                        doCommit("SaveAllQty", list, finalQty);
                    }
                }
            } else {
                doCommit("SaveAllQty", list, finalQty);
            }
        } else {
            // A single-product save sends bin id, pack id, product id, serial and quantity as
            // positional parameters.
            list.add(mBinId);
            list.add(mPackId);
            list.add(mSkuId);
            list.add(mSkuSN);
            list.add(finalQty);
            // remain is the stock left after removal, so stock 10 and quantity 4 leave 6. With
            // freezing on, 6 below a frozen 7 is refused. With wave pre-reduction, 6 below a
            // prelock of 8 shows a warning that only informs when IsCheckBinPreReduceStock is on
            // and otherwise commits on confirmation.
            BigDecimal remain = DecimalUtil.subtract(getCurrentStock(mSkuId), finalQty);
            if (_WMSSetting.IsOpenWmsPackFreeze) {//判断冻结库存
                if (DecimalUtil.smallerThan(remain, mFreezeQty)) {
                    DialogJst.showError(this, "下架数量必须小于等于仓位库存-冻结库存");
                    return;
                }
            }
            if (WmsConfig.getInstance().getConfig().IsWavePreReduceStock) { //波次预减库存
                if (DecimalUtil.smallerThan(remain, mPrelockNum)) {
                    String msg = "仓位：" + binEdit.getText().toString().trim() + "，商品编码：" + mSkuId + "下架后库存 " + remain + " 少于库存预占数量 " + mPrelockNum + (WmsConfig.getInstance().getConfig().IsCheckBinPreReduceStock ? "，禁止下架。" : "，确认要下架吗？");
                    if (WmsConfig.getInstance().getConfig().IsCheckBinPreReduceStock) {//是否禁止校验仓位预减库存
                        DialogJst.sendConfrimMessage(this, msg.toString());

                    } else {
                        DialogJst.sendConfrimMessage(this, msg.toString(), new DialogJst.OnActionListener() {
                            @Override
                            public void onConfirm() {
                                doCommit(method, list, finalQty);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    }
                    return;
                }
            }
            doCommit(method, list, finalQty);
        }
    }

    private BigDecimal getCurrentStock(String skuId) {
        // Returns the first bin row for the product: the batch quantity in multi-batch mode, else
        // that row's qty; zero when no bin rows are held or none matches.
        if (binItems != null) {
            for (int j = 0; j < binItems.size(); j++) {
                JSONObject item = binItems.getJSONObject(j);
                if (TextUtils.equals(skuId, (item.getString("sku_id")).trim())) {
                    if (isAllowMultipleBatchByBinAndEnable()) {
                        return mBatchPackQty;
                    } else {
                        return DecimalUtil.toBigDecimal(StringUtil.getString(item, "qty"));
                    }
                }
            }
        }
        return BigDecimal.ZERO;
    }

    private void doCommit(String method, List<Object> list, final BigDecimal finalQty) {
        // The remark and an optional warehouse travel in the URL. In batch modes the positional
        // parameters are replaced by one JSON string whose batchInfo is itself a JSON string with
        // the product, serial, quantity and the batch, dates and supplier read from the batch
        // view.
        String url = "/app/wms/ToPack/ToPack.aspx?remark=" + getRemark();
        if (!"".equalsIgnoreCase(mWhId)) {
            url += "&whId=" + mWhId;
        }
        if (isAllowMultipleBatchByBinAndEnable() || isProducedBatchByDefaultPackAndEnable()) {
            list.clear();
            JSONObject batchInfoJson = new JSONObject();
            batchInfoJson.put("SkuId", mSkuId);
            batchInfoJson.put("SkuSn", mSkuSN);
            batchInfoJson.put("Qty", finalQty);
            batchInfoJson.put("BatchId", mProductViewDst.getBatchId());
            batchInfoJson.put("ProducedDate", mProductViewDst.getProducedDate());
            batchInfoJson.put("ExpirationDate", mProductViewDst.getExpirationDate());
            batchInfoJson.put("SupplierId", mProductViewDst.getSupplierId());
            JSONObject json = new JSONObject();
            json.put("fromPackId", mBinId);
            json.put("packId", mPackId);
            if (!"".equalsIgnoreCase(mWhId)) {
                json.put("whId", mWhId);
            }
            json.put("batchInfo", JSON.toJSONString(batchInfoJson));

            list.add(JSON.toJSONString(json));
        }
        CommonRequest.getCommonRequest(url, method, list, this,
                new android.os.Handler(new android.os.Handler.Callback() {

                    @Override
                    public boolean handleMessage(Message msg) {
                        // Success books the quantity; failure drops the pack multiplier, clears
                        // the quantity and refocuses it so the operator can retry with the same
                        // bin and product.
                        Bundle bundle = msg.getData();
                        if (bundle.getBoolean("IsSuccess")) {
                            doCommitSuccess(finalQty);
                        } else {
                            mSubpackQtyUnitTV.setText("");
                            mSubpackQtyUnitTV.setTag(0);
                            DialogJst.showError(mBaseActivity, bundle.getString("errorMsg"), 3);
                            qtyEdit.setText("");
                            setFocus(qtyEdit);
                        }
                        return true;
                    }
                }));
    }
    /*************************************** 新增即时库存自定义仓位 ==start==************************************************/
    private boolean isInputDynamicBin;

    /**
     * Moves stock from the checked bin name to the typed bin through MoveSkuAction: the whole bin
     * when isAllOff is set, else the product and quantity. The remark goes as plain text inside
     * the JSON. Success runs the same bookkeeping as a normal save; failure drops the multiplier
     * and clears the target bin for retyping.
     */
    private void doDynamicBinCommit(final BigDecimal finalQty) {
        List<Object> list = new ArrayList<Object>();
        MoveSkuBean bean = new MoveSkuBean();
        // The source is the bin name as checked, not its id, while the target is whatever was
        // typed.
        bean.fromPackId = nBinName;
        bean.toPackId = mEtDynamicBin.getText().toString().trim();
        bean.MobileBinType = 2;
        if (isAllOff) {
            bean.isAllPack = true;
        } else {
            bean.skuId = mSkuId;
            bean.skuQty = finalQty;
        }
        bean.remark = backup_edit.getText().toString().trim();
        list.add(JSON.toJSONString(bean));
        JustRequestUtil.post(this, "/app/wms/Pack/MovePack.aspx", "MoveSkuAction", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object object, String result) {
                doCommitSuccess(finalQty);
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                mSubpackQtyUnitTV.setText("");
                mSubpackQtyUnitTV.setTag(0);
                DialogJst.showError(mBaseActivity, strMsg, 3);
                setFocusAndSetText(mEtDynamicBin, null);
            }
        });
    }

    /*************************************** 新增即时库存自定义仓位 ==end==************************************************/

    private void doCommitSuccess(BigDecimal finalQty) {
        // Adds the committed amount to the session total, so 5 so far plus 3 shows 8, or adds the
        // bin total for a whole-bin removal. It then calls playEnd, ends whole-bin mode and runs a
        // non-user reset, so the total and serial set survive; setResult reports RESULT_OK to the
        // caller.
        mSubpackQtyUnitTV.setText("");
        mSubpackQtyUnitTV.setTag(0);
        if (!isAllOff) {
            mSumQty = DecimalUtil.add(mSumQty, finalQty);
        } else {
            mSumQty = DecimalUtil.add(mSumQty, mBinQty);
        }
        offNumTxt.setText(DecimalUtil.getShowBigDecimal(mSumQty));
        qtyEdit.setText("");
        playEnd();
        if (isAllOff) {
            isAllOff = false;
        }
        reSet();
        showToast("操作成功");
        setResult(RESULT_OK);
        // 清空页面还原到默认状态
        isFromSearchPage = false;
    }

    private void loadSkuInfo(String sku, String skuScanTxt) {
        // Looks the scan up as an off-shelf scan. A missing product object, or a product that bin
        // rules say must be scanned by serial, stops here. With forced serial scanning by pack, a
        // serial product and GetSkuSnControlStatus equal to 3, the serial's bin is checked first;
        // otherwise analysis goes on directly.
        CommonRequest.getSkuInfo(this, Scan.OffShelve, sku, skuScanTxt,
                new CommonRequest.OnSkuLoadListener() {
                    @Override
                    public void onSkuLoaded(AjaxInfo info) {
                        if (info.IsSuccess) {
                            mSkuInfo = (SkuInfo) info.Obj;

                            if (mSkuInfo == null) {
                                DialogJst.showError(mBaseActivity, "服务器返回数据异常，请退出重试", 3);
                                return;
                            }
                            if (SkuUtil.isInvalidByBinMustScanSn(mSkuInfo)) {
                                DialogJst.showError(mBaseActivity, "开启仓内操作强制扫描唯一码，请扫描唯一码/序列号", 3);
                                setFocusAndSetText(skuEdit, "");
                                return;
                            }

                            if (WmsConfig.getInstance().getConfig().IsForceScanSkuSnByPack && mSkuInfo.isSkuSn() && WmsConfig.getInstance().getConfig().GetSkuSnControlStatus == 3) {
                                loadSkuSnBins(mSkuInfo.srcScanTxt);
                            } else {
                                analysisSkuInfo();
                            }
                        } else {
                            DialogJst.showError(mBaseActivity, info.ErrorMsg, 3);
                            skuEdit.setText("");
                        }
                    }
                });
    }

    private void loadSkuSnBins(final String skuSn) {
        // Asks which bin holds the serial and reads the reply as an object keyed by serial. An
        // empty reply ends the flow silently, an empty object means the serial is on no bin, and
        // under the forced-serial condition the serial's bin must equal the bin field, compared
        // case-insensitively, before analysis goes on.
        List<String> snList = new ArrayList<>();
        snList.add(skuSn);
        CommonRequest.loadSkuSnBins(this, snList, new CommonRequest.OnCommonLoadListener() {
            @Override
            public void onCommonLoaded(AjaxInfo info) {
                if (info.IsSuccess) {
                    if (StringUtil.isEmpty(info.SrcReturnValue)) {
                        return;
                    }
                    JSONObject jsonObject = JSONObject.parseObject(info.SrcReturnValue);
                    if (jsonObject == null || jsonObject.isEmpty()) {
                        DialogJst.showError(mBaseActivity, "唯一码/序列号 " + mSkuInfo.srcScanTxt + " 不在仓位上，不允许操作", 3);
                        setFocusAndSetText(skuEdit, "");
                        return;
                    }
                    String sn = StringUtil.getString(jsonObject, skuSn);
                    if (WmsConfig.getInstance().getConfig().IsForceScanSkuSnByPack && mSkuInfo.isSkuSn() && WmsConfig.getInstance().getConfig().GetSkuSnControlStatus == 3) {
                        // A serial on bin A-01 while A-02 is in the bin field is refused with a
                        // message naming A-01.
                        if (StringUtil.isEmpty(sn) || !StringUtil.equalsIgnoreCase(binEdit.getText().toString(), sn)) {
                            DialogJst.showError(mBaseActivity, "唯一码/序列号 " + mSkuInfo.srcScanTxt + (!StringUtil.isEmpty(sn) ? " 属于仓位" + sn + "，不允许操作" : " 不在仓位上，不允许操作"), 3);
                            setFocusAndSetText(skuEdit, "");
                            return;
                        }
                    }
                    analysisSkuInfo();
                } else {
                    DialogJst.showError(mBaseActivity, info.ErrorMsg, 3);
                    setFocusAndSetText(skuEdit, "");
                }
            }
        });
    }

    // 物品扫描返回后分析识别的内容
    private void analysisSkuInfo() {
        // 判断是否多条商品编码
        if (mSkuInfo.skuCodeItems != null && mSkuInfo.skuCodeItems.size() > 1 && !isChooseSkuCode) {
            // Several codes for one scan open the chooser under request code 105, with the list
            // handed over as temporary preference data; the product field is cleared until a
            // choice returns.
            Intent intent = new Intent();
            intent.setClass(this, ErpSkuListActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("skuCodeItems", "1");
            intent.putExtras(bundle);
            JustSP.get().saveTempData(mSkuInfo.skuCodeItems.toJSONString());
            startActivityForResult(intent, 105);
            setFocusAndSetText(skuEdit, "");
        } else {
            // The product's SubPackQty sets or clears the pack multiplier that checkQty applies,
            // the field shows the resolved id, and doOff checks it against the bin: the raw scan
            // for a serial, the scanned pack code for a pack serial, else the product id.
            int singleSubPackQty = mSkuInfo.SubPackQty;
            if (singleSubPackQty > 0) {
                mSubpackQtyUnitTV.setText("X " + singleSubPackQty);
                mSubpackQtyUnitTV.setTag(singleSubPackQty);
                mSubpackQtyUnitTV.setVisibility(View.VISIBLE);
            } else {
                mSubpackQtyUnitTV.setText("");
                mSubpackQtyUnitTV.setTag(0);
                mSubpackQtyUnitTV.setVisibility(View.GONE);
            }
            skuEdit.setText(mSkuInfo.SkuId);
            // 显示商品信息
            showSkuInfo(mSkuInfo);
            isChooseSkuCode = false;
            if (mSkuInfo.IsSkuSN) {
                doOff(mSkuInfo.srcScanTxt);
            } else if (mSkuInfo.isFromPackSn()) {
                doOff(mSkuInfo.ScanSkuId);
            } else {
                doOff(mSkuInfo.SkuId);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Batch-view requests are handled by ProductViewV2 first; every other result is used only
        // with RESULT_OK.
        if (mProductViewDst.onActivityResult_2(requestCode, resultCode,
                data)) {
            return;
        }
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case REQUEST_QUERY_CODE:
                // A product picked from the bin contents runs the product step as if typed.
                String skuId = data.getStringExtra("skuId");
                skuEdit.setText(skuId);
                doSkuEditInputEner();
                break;
            case 105:
                if (data != null) {
                    String selectSku = data.getStringExtra("skuid");
                    if (!StringUtil.isEmpty(selectSku)) {
                        // Marks the code as chosen so analysisSkuInfo does not reopen the chooser.
                        isChooseSkuCode = true;
                        skuEdit.setText(selectSku);
                        doSkuEditInputEner();
                    }
                }
                break;
            case 120: // 仓库回调
                // mWhId takes any returned warehouse, but the label and reset happen only when its
                // id differs as an integer from the one shown, so picking the shown warehouse
                // again leaves the scan untouched.
                WhInfo whinfo = (WhInfo) data.getSerializableExtra("wh_info");
                if (whinfo != null) {
                    mWhId = whinfo.wh_id;
                    String newWhId = whinfo.wh_id;
                    String oldWhId = mTvWhValue.getText().toString();
                    if (StringUtil.toInt(newWhId) != StringUtil.toInt(oldWhId)) {
                        int whId = StringUtil.toInt(whinfo.wh_id);
                        String name = whinfo.name;
                        mTvWh.setText("当前：" + name);
                        mTvWhValue.setText(String.valueOf(whId));
                        reSet();
                    }
                }
                break;
            case 1000:
                // Returning from settings rereads the dynamic-bin option, which also resets the
                // scan.
                initSwitchShow();
                break;
        }
    }

    @Override
    public String getEachTag() {
        return "OFF_SHELVES_EACH";
    }
}
