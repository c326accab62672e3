/*
 * Runs a scan-driven screen for moving stock from a source bin or box to a target bin. The
 * operator scans the source, then a product code, a quantity and the target. Each step posts to
 * the move-pack service. Scanning the source code again as the product starts a whole-bin move.
 * changePackInfoPost picks the service method from the step and the whole-bin flag, builds the
 * request and applies the freeze and pre-reserved stock checks, then hands off to doCommit.
 * doCommit swaps in a batch-aware method when per-bin production batches apply, and it handles the
 * reply. Fields such as _FromPackId, _SkuId, _SkuSn, fromPackItems, mBinId and sub_qty carry state
 * from step to step, so the source bin must be loaded before a product can be matched against it.
 * Batch-mismatch failures are retried through moveSkuWithBatch, and reset clears the form while
 * respecting the two bin locks.
 */
package com.tortarel.JustErp.app.wms.erp.movegood;

import android.content.DialogInterface;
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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.customview.ProductViewV2;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpBatchIdListActivity;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpResultListActivity;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuInfoActivity;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuListActivity;
import com.tortarel.JustErp.app.wms.erp.common.util.WhIdTypeUtil;
import com.tortarel.JustErp.app.wms.erp.movegood.model.MoveGoodsSettingBean;
import com.tortarel.JustErp.app.wms.erp.movegood.model.MoveSkuBean;
import com.tortarel.JustErp.app.wms.erp.onshelves.model.SkuBinInfoWhIdBean;
import com.tortarel.JustErp.app.wms.erp.onshelves.model.request.LoadSkuBinBean;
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
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.CompanyUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.QtyUtil;
import com.tortarel.JustErp.lib.logic.util.SkuUtil;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.logic.util.skuloader.Scan;
import com.tortarel.JustErp.lib.logic.view.CpButton;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.style.bintable.BinItem;
import com.tortarel.JustErp.lib.style.bintable.BinTableView;
import com.tortarel.JustErp.lib.utils.AlertHelper;
import com.tortarel.common_http.listener.DataListener;
import com.tortarel.common_http.model.base.BaseResponse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.jaltador.small.Small;

/*
 * 移货
 */
public class ErpMoveGoodsActivity extends ErpBaseActivity implements
		View.OnClickListener {
    /* 提示消息 */
    private TextView msgTxt;


    /* 扫描商品编码或整仓输入框 */
    private EditText skuEdit;

    /* 扫描移位数量 */
    private EditText moveNumEdit;

    /**
     * Parent row of the quantity field; initValue and the by-each toggle hide it because the
     * quantity is forced to 1 in that mode.
     */
    private View parentNumView;

    /* 扫描移出位或唯一码 */
    private EditText moveOutEdit;

    /* 扫描移入位 */
    private EditText moveInEdit;

    /* 重置按钮 */
    private CpButton resetBtn;

    /* 商品编码显示 */
    private TextView goodsNoTxt;

    /* 操作类型 */
    public static final int MOVE_OUT = 1;
    /**
     * Passed as the sign argument of changePackInfoPost and doCommit; any sign other than MOVE_IN
     * takes the source-bin (GetPackInfo) path.
     */
    public static final int MOVE_IN = 2;

    private TextView moveOutTxt;    // 移出位上余量

    /**
     * showBinList overwrites this with the number of bin rows, as "(n)", and moveSkuWithBatch
     * writes the server's totalQty here.
     */
    private TextView moveInTxt;    // 移入位上的总量

    private TextView moveInTxt2;    // 移入位上的总量

    private TextView binListTxt;    // 仓位列表

    /**
     * Freeze quantity of the matched row; its row is shown only when pack freezing is enabled and
     * the value is above zero.
     */
    private TextView mTvFreezeQty;

    private LinearLayout mIncountGoodsSelectBtn;    // 整仓商品选择

    private TextView subPackQtyText;   // 条装量
    /**
     * Pre-reserved stock row, visible only when IsWavePreReduceStock is on in the config.
     */
    private View mStockQtyLayout;

    /**
     * Items array from the last GetPackInfo reply. analysisSkuInfo scans it for rows of the
     * scanned product. After a successful move it is set to null unless the source bin is locked.
     */
    private JSONArray fromPackItems = new JSONArray();    // 移出位上商品
    /**
     * Sub-box array from the same reply; it is only read by the empty-bin test in doCommit.
     */
    private JSONArray packsItems = new JSONArray();    // 移出位上的子箱
    /**
     * Codes scanned in the current round. A second scan of the same code is rejected before any
     * lookup; reset and a successful move empty it.
     */
    private Set<String> skuSNList = new HashSet<String>();    //商品唯一码列表
    /**
     * Bin groups returned by the bin query for the current product. The first item of the first
     * group drives the location label in showScanInfo and the bound-bin check in checkBin.
     */
    private List<SkuBinInfoWhIdBean.SkuBinItem> mBinList = new ArrayList<>();
    /**
     * pack_type from the latest server reply; "Pack" together with WmsSimplifyPack turns on batch
     * mode in isAllowMultipleBatchByBinAndEnable.
     */
    private String mPackType = "";
    /**
     * pack_id from the latest server reply, sent as the bin for batch list and default batch
     * lookups.
     */
    private String mBinId = "";
    /**
     * When above zero, it replaces the typed quantity in every move request. For example, 3 packs
     * with a sub-pack label "X 12" give 36. It goes back to zero after any parsed reply and on
     * reset.
     */
    private BigDecimal sub_qty = BigDecimal.ZERO;    // 条装数量
    private LinearLayout mLlFreezeQty;
    /**
     * Freeze quantity taken from the last row of the source bin that matches the product; the
     * per-product freeze check compares stock remaining after the move against it.
     */
    private BigDecimal mFreezeQty;
    /**
     * Pre-reserved quantity from the same row; a move that would leave less than this asks for
     * confirmation or is refused.
     */
    private BigDecimal mPreLockQty;
    private TextView mPreLockQtyTV;
    private ProductViewV2 mProductViewDst;
    /**
     * Set by the batch-mismatch dialogs in doCommit just before moveSkuWithBatch sends it as the
     * last positional argument; both the source-batch and the mismatch case choose 1.
     */
    private int step = 1;    // 批次信息采用方式，1 以移出位为主，2 以移入位为主

    /**
     * Normalised source bin code: the formatPackId result when that is non-empty, otherwise the
     * raw scan. It is compared with the product entry to detect a whole-bin move.
     */
    private String _FromPackId;
    /**
     * SkuId of the product that was matched, sent in every single-product move and cleared after a
     * successful move.
     */
    private String _SkuId;
    private String _SkuSn;    // 商品唯一码

    private View mSkuScanBtn;
    private View mOutBinScanBtn;
    private View mInBinScanBtn;
    private RelativeLayout mRlMoveGoodSetting;
    private TextView mTvMoveGoodSetting;

    private RelativeLayout mRlChooseWarehouse;
    private TextView mTvChooseWarehouse;
    /**
     * Warehouse key picked from the GetWMSPartners list; it is sent as fromCoId only while
     * isAcrossWarehouse() holds.
     */
    private String mWarehouseId;

	/**
	 * Field that last received focus through setFocus; a bin-table double-click fills the target
	 * only when this is the target field.
	 */
	private EditText mCurrentEditText;
    /**
     * Result code for the in-bin product picker; its result re-enters the product step.
     */
    private static final int REQUEST_QUERY_CODE    = 100;

    private static final int REQUEST_SETTING_CODE    = 1001;
    private static final int REQUEST_CHOOSE_WAREHOUSE        = 1002;
    /**
     * Scanner request codes for the source and target bin fields; onActivityResult writes the
     * scanned text into the field and replays its Enter handling.
     */
    private static final int OUT_BIN_REQ    = 103;
    private static final int IN_BIN_REQ    = 104;

    /**
     * List of {text, warehouseId} entries built from the partner reply and passed as menuJson to
     * the list screen for choosing a warehouse.
     */
    private final JSONArray warehouseJson =  new JSONArray();

    /**
     * True once the operator confirms moving the whole bin or box. changePackInfoPost then posts
     * MoveAllSkuInBinNew with a JSON body instead of a per-product request.
     */
    private boolean isMoveIncount = false;
    /**
     * Settings switch read in initSwitchShow; it is sent as beNew, or as isMoveInSwitch for
     * whole-bin moves.
     */
    private boolean isMoveInSwitch = false;
    /**
     * Raw setting flag; the isAcrossWarehouse() method also requires a chosen warehouse that
     * differs from the current company.
     */
    private boolean isAcrossWarehouse = false;

    /**
     * Set when the screen opens with a location model, so that the first successful source-bin
     * reply continues straight into the product lookup.
     */
    private boolean isFromSearchPage = false;

    /**
     * Shown by showScanInfo as the bound bin when the bin query gives no first bin; reset empties
     * it.
     */
    private String defaultBin;
    private ImageView lockOutTxt;
    private ImageView lockInTxt;
    private boolean isLockOut = false;
    private boolean isLockIn = false;
    /**
     * Set when the operator picks one of several code rules, so that the re-entered lookup skips
     * the chooser; analysisSkuInfo clears it right after that check.
     */
    private boolean isChooseSkuCode = false;
    /**
     * Computed in initSwitchShow from four conditions and sent as isBindSkuBin in single-product
     * moves.
     */
    private boolean isBindBin = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here. initComponse must find the views before initValue reads the quantity
        // field's parent. initSwitchShow sets the warehouse flags before the search-page prefill
        // posts the source bin.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_move_goods);
        initComponse();
        initValue();
        initSwitchShow();
        initDataFromSerachPage();

        if (isAcrossWarehouse) {
            getWarehouseData();
        }

    }

    /**
     * Runs only when a SkuLocationModel extra is present. It fills product, quantity and source
     * bin from it and posts the source bin. Because isFromSearchPage is now set, the reply goes on
     * to doSkuEditInputEnter without further input.
     */
    private void initDataFromSerachPage() {
        SkuLocationModel skuLocationModel = (SkuLocationModel)getIntent().getSerializableExtra("model");
        if(skuLocationModel != null){
            isFromSearchPage = true;
            String skuid = getIntent().getStringExtra("skuId");
            skuEdit.setText(skuid);
            moveNumEdit.setText(skuLocationModel.qty);
            // Places the cursor after the prefilled quantity so further typing appends.
            moveNumEdit.setSelection(moveNumEdit.getText().toString().length());
            // Prefers the formatPackId form of the location name and falls back to the name itself
            // when formatting yields nothing.
            if(!StringUtil.isEmpty(formatPackId(skuLocationModel.name))){
                _FromPackId = formatPackId(skuLocationModel.name);
            }else{
                _FromPackId = skuLocationModel.name;
            }
            moveOutEdit.setText(_FromPackId);
            if (StringUtil.isNotEmpty(_FromPackId)) {
                changePackInfoPost(_FromPackId, MOVE_OUT);
            }
        }
    }

    private void initValue() {
        setPageTitle("移货");
        parentNumView = (View) moveNumEdit.getParent();
		// In by-each mode every move is one unit, so the quantity row is hidden.
		if (isByEach) {
			parentNumView.setVisibility(View.GONE);
		} else {
			parentNumView.setVisibility(View.VISIBLE);
		}
    }

    private void initSwitchShow() {

        // Settings are stored as JSON under key_move_good_setting. When nothing parses, all
        // switches keep their current values.
        MoveGoodsSettingBean moveGoodsSetting = JSON.parseObject(JustSP.get().getString("key_move_good_setting"),
                MoveGoodsSettingBean.class);
        if (moveGoodsSetting != null) {
            isMoveInSwitch = moveGoodsSetting.isInputOuterPackId;
            // Cross-warehouse moves are allowed only when the setting is on and neither
            // EnableProducedBatch nor IsTPWMergeDelivery is enabled.
            boolean acrossWarehouse = (moveGoodsSetting.isAcrossWarehouse && !WmsConfig.getInstance().getConfig().EnableProducedBatch && !WmsConfig
                    .getInstance().getConfig().IsTPWMergeDelivery);
            // Warehouses are fetched only when the flag changes from off to on, so reopening
            // settings with the switch already on does not request them again.
            if (!isAcrossWarehouse && acrossWarehouse) {
                isAcrossWarehouse = true;
                getWarehouseData();
            } else {
                isAcrossWarehouse = acrossWarehouse;
            }
            if (!isAcrossWarehouse) {
                mRlChooseWarehouse.setVisibility(View.GONE);
            }
            // Bound-bin mode needs PackActivated, IsOnlyShowBindBin, the saved switch and the
            // bin-binding menu entry all to be true.
            isBindBin = WmsConfig.getInstance().getConfig().PackActivated && WmsConfig
                    .getInstance().getConfig().IsOnlyShowBindBin && moveGoodsSetting.isBindBin && mWMSMenus
                    .containsKey("chushihua-cwspbd");
        }

        StringBuilder stringBuilder = new StringBuilder("当前：");
        if (isMoveInSwitch) {
            stringBuilder.append("允许移入位录入系统外部箱号,");
        }
        if (isAcrossWarehouse) {
            stringBuilder.append("跨仓移货,");
        }
        String switchStr = stringBuilder.toString();
        // Drops the trailing separator. For example, with both switches on the text ends in
        // "跨仓移货," and loses its last comma; with neither on it stays as "当前：".
        if (switchStr.endsWith(",")) {
            switchStr = switchStr.substring(0, stringBuilder.length() - 1);
        }
        mTvMoveGoodSetting.setText(switchStr);

    }

    /**
     * 初始化组件
     */
    private void initComponse() {
        // Finds every view and wires the click, text-change, Enter and lock listeners; onCreate
        // calls it before anything reads these fields.
        mIncountGoodsSelectBtn = (LinearLayout) findViewById(R.id.incount_goods_select_btn);
        goodsNoTxt = (TextView) findViewById(R.id.move_goods_no_text);
        moveOutTxt = (TextView) findViewById(R.id.move_goods_out_stock_text);
        moveInTxt = (TextView) findViewById(R.id.move_goods_in_stock_text);

        msgTxt = (TextView) findViewById(R.id.send_result_text);

        resetBtn = (CpButton) findViewById(R.id.move_goods_rest);
        moveOutEdit = (EditText) findViewById(R.id.move_goods_out_edit);

        skuEdit = (EditText) findViewById(R.id.move_goods_no_edit);

        moveNumEdit = (EditText) findViewById(R.id.move_goods_num_edit);
        moveInEdit = (EditText) findViewById(R.id.move_goods_in_edit);

        binListTxt = (TextView) findViewById(R.id.on_shelves_bin_list_txt);

        moveInTxt2 = (TextView) findViewById(R.id.on_shelves_out_stock_text);
        subPackQtyText = (TextView) findViewById(R.id.txt_SubPackQty);
        mStockQtyLayout = findViewById(R.id.pre_lock_layout);
        mPreLockQtyTV = (TextView) findViewById(R.id.prelock_qty);

        mSkuScanBtn = findViewById(R.id.sku_scan);
        mProductViewDst = (ProductViewV2) findViewById(R.id.product_view_dst);
        mLlFreezeQty = (LinearLayout) findViewById(R.id.ll_freeze_qty);
        mTvFreezeQty = (TextView) findViewById(R.id.tv_freeze_qty);
        mRlMoveGoodSetting = (RelativeLayout) findViewById(R.id.rl_move_good_setting);
        mTvMoveGoodSetting = (TextView) findViewById(R.id.tv_move_good_setting);
        mRlChooseWarehouse = (RelativeLayout) findViewById(R.id.rl_choose_warehouse);
        mTvChooseWarehouse = (TextView) findViewById(R.id.tv_warehouse_text);
        mRlMoveGoodSetting.setOnClickListener(this);
        mRlChooseWarehouse.setOnClickListener(this);
        mOutBinScanBtn = findViewById(R.id.out_bin_scan);
        mInBinScanBtn = findViewById(R.id.in_bin_scan);
        mOutBinScanBtn.setOnClickListener(this);
        mInBinScanBtn.setOnClickListener(this);
        mSkuScanBtn.setOnClickListener(this);
        // The three camera-scan buttons appear only when the saved switch_wms_qrscan flag is true.
        mOutBinScanBtn.setVisibility(JustSP.get().getBoolean("switch_wms_qrscan") ? View.VISIBLE : View.GONE);
        mInBinScanBtn.setVisibility(JustSP.get().getBoolean("switch_wms_qrscan") ? View.VISIBLE : View.GONE);
        mSkuScanBtn.setVisibility(JustSP.get().getBoolean("switch_wms_qrscan") ? View.VISIBLE : View.GONE);
        mStockQtyLayout.setVisibility(WmsConfig.getInstance().getConfig().IsWavePreReduceStock ? View.VISIBLE : View.GONE);
        resetBtn.setOnClickListener(this);

        mIncountGoodsSelectBtn.setOnClickListener(this);

        addEditChangTextListener(moveOutEdit);
        addEditChangTextListener(skuEdit);
        addEditChangNumTextListener(moveNumEdit);
        addEditChangTextListener(moveInEdit);

        // The flow starts at the source bin, so it takes focus first.
        setFocusAndSetTextNoDelay(moveOutEdit, "");

        zhuTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // switchByeach flips the mode and reports the new state; the form is then reset
                // because a half-entered move would mix the two modes.
                if (switchByeach()) {
                    parentNumView.setVisibility(View.GONE);
                } else {
                    parentNumView.setVisibility(View.VISIBLE);
                }
                reset();
            }
        });


        // Handles a confirmed quantity. It first rejects text that isQty refuses, then asks
        // QtyUtil.checkQty, which answers through a callback. On success it normalises the number,
        // works out sub_qty for sub-pack products and moves on to the target bin.
        setNumEditView(moveNumEdit, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String tmp = moveNumEdit.getText().toString().trim();
                if (!StringUtil.isQty(tmp)) {
                    moveNumEdit.setText("");
                    showToast("请输入正确的数量！");
                    return true;
                }
                QtyUtil.checkQty(ErpMoveGoodsActivity.this, tmp, new QtyUtil.OnQtyCheckListener() {
                    @Override
                    public void onSuccess() {
                        String mNumber = moveNumEdit.getText().toString();
                        if (keyView != null) {
                            keyView.hideKeyboard();
                        }
                        // Scanners may append CR or LF, so both are removed before parsing.
                        String numStr = mNumber.replace("\r", "")
                                .replace("\n", "").trim();
                        moveNumEdit.setText(numStr);
                        BigDecimal incount = DecimalUtil.toBigDecimal(numStr);
                        // Writes back the parsed BigDecimal so the field shows the value that is
                        // actually sent.
                        moveNumEdit.setText(String.valueOf(incount));
                        if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && subPackQtyText.getText().length() > 0) {
                            // The sub-pack factor is read back from the "X n" label that setQty
                            // writes. For example, "X 12" with 3 typed gives sub_qty 36.
                            String str = subPackQtyText.getText().toString().replace("X ", "");
                            sub_qty = DecimalUtil.multiply(incount, Integer.parseInt(str));
                        }

                        hideInputSoft(moveNumEdit);
                        // By-each forces quantity 1, and for sub-pack products sub_qty becomes one
                        // pack's worth, the factor itself.
                        if (isByEach) {
                            moveNumEdit.setText("1");
                            if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && subPackQtyText.getText().length() > 0) {
                                String str = subPackQtyText.getText().toString().replace("X ", "");
                                sub_qty = DecimalUtil.toBigDecimal(str);
                            }
                        }
                        String moveInBinName = moveInEdit.getText().toString();
                        // With the target bin locked and filled there is no need to scan it again,
                        // so the move is posted at once; otherwise focus goes to the target field.
                        if (!StringUtil.isEmpty(moveInBinName) && isLockIn) {
                            changePackInfoPost(moveInBinName, MOVE_IN);
                        } else {
                            setFocusAndSetText(moveInEdit, "", 100);
                        }
                    }

                    @Override
                    public void onFail() {
                        moveNumEdit.setText("");
                    }
                });
                return true;
            }
        }));

        moveOutEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int arg1, KeyEvent arg2) {
                // formatInput tidies the scan, and formatPackId replaces it when it yields a
                // value. Special codes are refused while production batches are on. The event is
                // consumed in every case.
                if (isKeyEnter(arg1, arg2)) {
                    String moveOutNoStr = StringUtil.formatInput(moveOutEdit
                            .getText().toString());
                    if (!StringUtil.isEmpty(moveOutNoStr)) {
                        _FromPackId = moveOutNoStr;
                        if (!StringUtil.isEmpty(formatPackId(moveOutNoStr))) {
                            _FromPackId = formatPackId(moveOutNoStr);
                        }

                        if (WhIdTypeUtil.isSpecialCode(_FromPackId) && WmsConfig.getInstance().getConfig().EnableProducedBatch) {
                            DialogJst.showError(mBaseActivity, "开启生产批次暂不支持暂存位移货", 3);
                            return true;
                        }
                        changePackInfoPost(_FromPackId, MOVE_OUT);
                    } else {
                        showToast("移出位不能为空！");
                    }
                }
                return true;
            }
        });

        skuEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
                // Empty input only shows a toast; otherwise the shared product-entry routine runs,
                // the same one that picker and scanner results use.
                if (isKeyEnter(arg1, arg2)) {
                    String s = skuEdit.getText().toString().trim();
                    if (!StringUtil.isEmpty(s)) {
                        doSkuEditInputEnter();
                    } else {
                        showToast("商品编码不能为空！");
                    }
                }
                return true;
            }
        });

        moveInEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int arg1, KeyEvent arg2) {
                // An empty target means moving into the temporary bin, which needs confirmation. A
                // non-empty target goes through the bound-bin check when SkuUtil requires it, and
                // is posted directly otherwise.
                if (isKeyEnter(arg1, arg2)) {
                    String moveNoStr = moveInEdit.getText().toString();
                    if (!StringUtil.isEmpty(formatPackId(moveNoStr))) {
                        moveNoStr = formatPackId(moveNoStr);
                    }
                    if (WhIdTypeUtil.isSpecialCode(moveNoStr) && WmsConfig.getInstance().getConfig().EnableProducedBatch) {
                        DialogJst.showError(mBaseActivity, "开启生产批次暂不支持暂存位移货", 3);
                        return true;
                    }
                    if (StringUtil.isEmpty(moveNoStr)) {
                        String finalMoveNoStr = moveNoStr;
                        // Confirming posts an empty target code; cancelling clears the field and
                        // refocuses it.
                        AlertHelper.showTipDialog(ErpMoveGoodsActivity.this,
                                "商品将移入暂存位，是否确认?",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        changePackInfoPost(finalMoveNoStr, MOVE_IN);
                                        AlertHelper.dismissTipDialog();
                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        setFocusAndSetText(moveInEdit, "");
                                        AlertHelper.dismissTipDialog();
                                    }
                                });
                    } else {
                        if (SkuUtil.isNeedCheckBin(mSkuInfo)) {
                            checkBin(moveNoStr);
                            // Returns false after starting checkBin, so the Enter event is not
                            // reported as consumed on this path.
                            return false;
                        } else {
                            changePackInfoPost(moveNoStr, MOVE_IN);
                        }

                    }
                }
                return true;
            }
        });
        // Ties the batch picker view to this screen. A loaded batch date re-runs setQty. The batch
        // list opens for the current bin (mBinId) with binType "1". A returned list quantity
        // replaces the source stock figure in batch mode.
        mProductViewDst.setListener(new ProductViewV2.OnProductViewListener() {
            @Override
            public void onBatchDateLoaded() {
                setQty();
            }

            @Override
            public void onGoToBatchList() {
                Intent intent = new Intent();
                intent.putExtra("skuInfo", mSkuInfo);
                intent.putExtra("isGJ", false);
                intent.putExtra("skuId", skuEdit.getText().toString());
                intent.putExtra("binType", "1");
                intent.putExtra("fromPackId", mBinId);
                intent.setClass(ErpMoveGoodsActivity.this, ErpBatchIdListActivity.class);
                startActivityForResult(intent, ProductViewV2.CODE_REQUEST_BATCH_LIST);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }

            @Override
            public void onBatchListLoaded(Intent data) {

                if (isAllowMultipleBatchByBinAndEnable()) {
                    String qty = data.getStringExtra("qty");
                    moveOutTxt.setText(qty);
                }
            }

            @Override
            public ProductViewDataBean getDataBean() {
                // The view asks for a default batch only in batch mode, keyed by mBinId.
                return ProductViewDataBean
                        .build(mSkuInfo)
                        .needRequestDefaultBatch(isAllowMultipleBatchByBinAndEnable(), mBinId, "");
            }
        });
        lockOutTxt = (ImageView) findViewById(R.id.lock_txt_out);
        lockInTxt = (ImageView) findViewById(R.id.lock_txt_in);

        // Lock states persist as "true"/"false" strings. When lock display is turned off, both
        // icons hide and both locks are forced off and saved that way.
        boolean lockOut = mSp.getString("ErpMoveGoodsLockOut").equalsIgnoreCase("true");
        boolean lockIn = mSp.getString("ErpMoveGoodsLockIn").equalsIgnoreCase("true");
        if (!JustSP.get().isBinLockShow()) {
            lockOutTxt.setVisibility(View.INVISIBLE);
            lockInTxt.setVisibility(View.INVISIBLE);
            lockOut = false;
            lockIn = false;
        }
        setLockOutBinTxt(lockOut);
        setLockInBinTxt(lockIn);
        lockOutTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlocking the source bin resets the whole form, since the kept bin contents no
                // longer apply.
                setLockOutBinTxt(!isLockOut);
                if (!isLockOut) {
                    reset();
                }
            }
        });

        lockInTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlocking the target only clears the target text; the other fields stay.
                setLockInBinTxt(!isLockIn);
                if (!isLockIn) {
                    moveInEdit.setText("");
                }

            }
        });
        mBinTableView = (BinTableView) findViewById(R.id.bin_table_view);
        // Double-clicking a bin row fills the target only while the target field has focus, and
        // puts the cursor after the name.
        mBinTableView.setOnDoubleClickListener(new BinTableView.OnDoubleClickListener() {
            @Override
            public void onDoubleClick(String name) {
                if (mCurrentEditText == moveInEdit) {
                    moveInEdit.setText(name);
                    moveInEdit.setSelection(name.length());
                }
            }
        });
    }

    @Override
    public void setFocus(EditText edit) {
        // Records the focused field so the bin table knows whether the target is being edited.
        super.setFocus(edit);
        mCurrentEditText = edit;
    }

    /**
     * Two paths share the product field. If the trimmed entry equals _FromPackId, it is treated as
     * a whole-bin move. Anything else is looked up as a product and matched against the loaded
     * source contents. The method returns true on every path.
     */
    private boolean doSkuEditInputEnter() {
        if (!StringUtil.isEmpty(skuEdit.getText().toString().trim())) {
            if (skuEdit.getText().toString().trim().equals(_FromPackId)) {
                // A whole-bin move is refused if WmsClosePackToBin is set, if per-bin production
                // batches are allowed, or for a cross-warehouse move; otherwise the operator must
                // confirm.
                if (_WMSSetting.WmsClosePackToBin) {
                    showToast("整仓或整箱移位功能未开启");
                    skuEdit.setText("");
                } else {
                    if (isAllowMultipleBatchByBin()) {
                        showToast("开启生产批次商品同仓位不同生产批次信息，整仓或整箱移位功能暂不支持");
                        setFocusAndSetText(skuEdit, "");
                    } else {
                        if (isAcrossWarehouse()) {
                            showToast("整仓或整箱暂不支持跨仓移货");
                            setFocusAndSetText(skuEdit, "");
                        } else {
                            DialogJst.sendConfrimMessage(ErpMoveGoodsActivity.this,
                                    "确认是否整个仓位/箱移位？",
                                    new DialogJst.OnActionListener() {
                                        @Override
                                        public void onConfirm() {
                                            // After confirmation the quantity is fixed at 1 and
                                            // focus skips to the target, since the server moves
                                            // everything in the bin.
                                            isMoveIncount = true;
                                            goodsNoTxt.setText("仓位编码："
                                                    + skuEdit.getText().toString().trim());
                                            moveNumEdit.setText("1");
                                            setFocus(moveInEdit);
                                        }

                                        @Override
                                        public void onCancel() {
                                            skuEdit.setText("");
                                        }
                                    });
                        }
                    }
                }
                return true;
            }
            String sourceScanTxt = skuEdit.getText().toString().trim();
            // formatSkuId gives the normalised code used for the duplicate check and the label,
            // while the raw scan text goes to the lookup.
            String skuCode = Utility.formatSkuId(skuEdit);
            isMoveIncount = false;
            goodsNoTxt.setText("商品编码：" + skuCode);
            // Rejects a code already scanned in this round before any request is made.
            if (skuSNList.contains(skuCode)) {
                skuEdit.setText("");
                showToast("该商品编码|唯一码已扫描，请重新扫描！");
                return true;
            }

            if (!checkSkuId(skuCode)) {
                skuEdit.setText("");
                return true;
            }
            CommonRequest.getSkuInfo(ErpMoveGoodsActivity.this, Scan.MoveSku, sourceScanTxt, skuCode, new CommonRequest.OnSkuLoadListener() {
                @Override
                public void onSkuLoaded(AjaxInfo aj) {
                    if (aj == null) {
                        skuEdit.setText("");
                        DialogJst.showError(mBaseActivity, "请求异常，请稍候再试", 3);
                        return;
                    }

                    if (!aj.IsSuccess) {
                        skuEdit.setText("");
                        DialogJst.showError(mBaseActivity, aj.ErrorMsg, 3);
                        return;
                    }
                    try {
                        mSkuInfo = (SkuInfo) aj.Obj;
                        if (mSkuInfo == null) {
                            DialogJst.showError(mBaseActivity, "服务器返回数据异常，请退出重试", 3);
                            return;
                        }
                        // Products whose settings demand a serial scan inside the warehouse are
                        // refused when a plain code was scanned.
                        if (SkuUtil.isInvalidByBinMustScanSn(mSkuInfo)) {
                            DialogJst.showError(mBaseActivity, "开启仓内操作强制扫描唯一码，请扫描唯一码/序列号", 3);
                            setFocusAndSetText(skuEdit, "");
                            return;
                        }

                        // With forced per-bin serial scanning and control status 3, the serial's
                        // current bin is checked against the source first; otherwise the scan is
                        // matched straight away.
                        if (WmsConfig.getInstance().getConfig().IsForceScanSkuSnByPack
                                && mSkuInfo.isSkuSn() && WmsConfig.getInstance().getConfig().GetSkuSnControlStatus == 3) {
                            loadSkuSnBins(mSkuInfo.srcScanTxt);
                        } else {
                            analysisSkuInfo();
                        }
                    } catch (Exception e) {
                        DialogJst
                                .showError(mBaseActivity, e, 4);
                    }
                }
            });
        } else {
            showToast("商品编码不能为空！");
        }

        return true;
    }

    /**
     * Asks which bin holds the scanned serial; the reply maps each serial to a bin name. An empty
     * map means the serial is on no bin. A different bin, compared ignoring case, is refused. For
     * example, {"SN1":"A-01"} while the source is A-02 names A-01 in the error.
     */
    private void loadSkuSnBins(final String scanTxt) {
        List<String> skuSnList = new ArrayList<>();
        skuSnList.add(scanTxt);
        CommonRequest.loadSkuSnBins(ErpMoveGoodsActivity.this, skuSnList, new CommonRequest.OnCommonLoadListener() {
            @Override
            public void onCommonLoaded(AjaxInfo ajaxInfo) {
                if (ajaxInfo.IsSuccess) {
                    // A successful reply with no body ends silently, leaving the product field as
                    // scanned.
                    if (StringUtil.isEmpty(ajaxInfo.SrcReturnValue)) {
                        return;
                    }

                    JSONObject returnObj = JSONObject.parseObject(ajaxInfo.SrcReturnValue);

                    if (returnObj == null || returnObj.isEmpty()) {
                        DialogJst.showError(mBaseActivity, "唯一码/序列号 " + mSkuInfo.srcScanTxt + " 不在仓位上，不允许操作", 3);
                        setFocusAndSetText(skuEdit, "");
                        return;
                    }

                    String currentBinName = StringUtil.getString(returnObj, scanTxt);

                    if (WmsConfig.getInstance().getConfig().IsForceScanSkuSnByPack
                            && mSkuInfo.isSkuSn()
                            && WmsConfig.getInstance().getConfig().GetSkuSnControlStatus == 3
                            && (StringUtil.isEmpty(currentBinName) || !_FromPackId.equalsIgnoreCase(currentBinName))) {
                        DialogJst.showError(mBaseActivity, "唯一码/序列号 " + mSkuInfo.srcScanTxt + (!StringUtil.isEmpty(currentBinName) ? " 属于仓位" + currentBinName + "，不允许操作" : " 不在仓位上，不允许操作"), 3);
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
     * Matches the looked-up product against the source bin. Several code rules first send the
     * operator to a chooser, using request 105 and a temp-data handoff. The chosen code re-enters
     * through doSkuEditInputEnter. Then it totals stock, sets quantity and batch, and starts the
     * bin query.
     */
    private void analysisSkuInfo() {

        //有多个刷码规则时
        if (mSkuInfo.skuCodeItems != null && mSkuInfo.skuCodeItems.size() > 1 && !isChooseSkuCode) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("skuCodeItems", "1");
            intent.putExtras(bundle);
            intent.setClass(ErpMoveGoodsActivity.this, ErpSkuListActivity.class);
            // The code list goes through saved temp data rather than the intent; the chooser reads
            // it from there.
            JustSP.get().saveTempData(mSkuInfo.skuCodeItems.toJSONString());
            startActivityForResult(intent, 105);
            setFocusAndSetText(skuEdit, "");
            return;
        }
        isChooseSkuCode = false;

        JSONObject obj = new JSONObject();
        BigDecimal stock = BigDecimal.ZERO;
        _SkuId = mSkuInfo.SkuId;
        JSONObject itemJson;
        // Rows of the same product are summed, compared ignoring case, and the last match supplies
        // the freeze and pre-reserved figures. For example, rows with qty 5 and 3 give a stock of
        // 8.
        for (int i = 0; i < fromPackItems.size(); i++) {
            itemJson = fromPackItems.getJSONObject(i);
            String skuIdStr = itemJson.getString("sku_id");
            if (!StringUtil.isEmpty(skuIdStr) && !StringUtil.isEmpty(_SkuId)
                    && skuIdStr.equalsIgnoreCase(_SkuId)) {// 当商品有重复时，数量累加
                stock = DecimalUtil.add(stock, StringUtil.getString(itemJson, "qty"));
                obj = itemJson;
            }
        }
        // No matching row means the product is not in the source bin, so the scan is rejected.
        if (obj.size() < 1) {
            skuEdit.setText("");
            String out = moveOutEdit.getText().toString();
            DialogJst.showError(mBaseActivity, "移出位[" + out + "]中不存在商品[" + _SkuId + "]", 3);
            skuEdit.setText("");
            return;
        }

        BigDecimal skuQty = BigDecimal.ZERO;
        String sourceScanTxt = mSkuInfo.srcScanTxt;
        _SkuSn = "";
        // Serial scans and by-each mode fix the quantity at 1, and the serial is remembered as
        // _SkuSn. A box serial takes the quantity of its single pack item instead.
        if (isByEach || mSkuInfo.isSkuSn()) {
            skuQty = BigDecimal.ONE;
            moveNumEdit.setText(String.valueOf(skuQty));
            if (mSkuInfo.isSkuSn()) {
                _SkuSn = sourceScanTxt;
                skuSNList.add(sourceScanTxt);
            }
        } else if (mSkuInfo.isFromPackSn()) {
            if (mSkuInfo.getSinglePackItem() != null) {
                skuQty = mSkuInfo.getSinglePackItem().qty;
                moveNumEdit.setText(String.valueOf(skuQty));
                skuSNList.add(sourceScanTxt);
            }
        }
        skuEdit.setText(_SkuId);
        showSkuInfo(mSkuInfo);
        moveOutTxt.setText(String.valueOf(stock));

        mPreLockQty = StringUtil.getBigDecimal(obj, "pre_reduce_stock");
        mPreLockQtyTV.setText(String.valueOf(mPreLockQty));
        mFreezeQty = StringUtil.getBigDecimal(obj, "freeze_qty");
        // The freeze row is only filled when pack freezing is enabled, and it shows only for a
        // positive freeze quantity.
        if (_WMSSetting.IsOpenWmsPackFreeze) {
            mTvFreezeQty.setText(String.valueOf(mFreezeQty));
            mLlFreezeQty.setVisibility(DecimalUtil.greaterThanZero(mFreezeQty) ? View.VISIBLE : View.GONE);
        }
        setFocus(skuEdit, false);
        // In batch mode the default batch of this bin is fetched. When one exists it prefills the
        // batch view and setQty runs; otherwise the view is left for manual entry. A failed fetch
        // clears the product field.
        if (isAllowMultipleBatchByBinAndEnable()) {
            CommonRequest.getDefaultPackItemsBatchInfo(ErpMoveGoodsActivity.this, null, mBinId, mSkuInfo.SkuId, new CommonRequest.OnDefaultPackItemsBatchListener() {
                @Override
                public void onBatchLoaded(int resultCode, DefaultPackBatchBean syncBatchIdPostParam) {
                    if (resultCode == 0) {
                        if (syncBatchIdPostParam != null) {
                            mProductViewDst.initWithValue(syncBatchIdPostParam.batch_id, syncBatchIdPostParam.created,
                                    syncBatchIdPostParam.expiration_date,
                                    syncBatchIdPostParam.supplier_id, syncBatchIdPostParam.supplier_name);
                            setQty();
                        } else {
                            mProductViewDst.init(true);
                        }
                    } else {
                        setFocusAndSetText(skuEdit, null);
                    }

                }
            });
        } else {
            // Without batch mode, the batch view is reset for products without production batches,
            // and quantity handling continues immediately; the bin query follows in both modes.
            if (!SkuUtil.isEnableProductionBatch(mSkuInfo)) {
                mProductViewDst.init(false);
            }
            setQty();
        }

        // 获得关于sku在仓库里面的信息
        getSkuBinInfoJson(mSkuInfo.ScanSkuId, mSkuInfo.SkuId);
    }

    private void setQty() {
        // Fixed-quantity scans (by-each, serial or box serial) skip the quantity field. Focus goes
        // to the target, or the move is posted at once when a target is already entered. Other
        // scans focus the quantity field and show an "X n" sub-pack label when one applies.
        if (isByEach || StringUtil.isNotEmpty(_SkuSn)
                || (mSkuInfo != null && mSkuInfo.isFromPackSn())) {
            if (mSkuInfo != null && mSkuInfo.isFromPackSn() && mSkuInfo.getSinglePackItem() != null) {
                moveNumEdit.setText(String.valueOf(mSkuInfo.getSinglePackItem().qty));
            } else {
                moveNumEdit.setText("1");
            }
            String moveIn = moveInEdit.getText().toString();
            // A fixed-quantity scan of a sub-pack product sends one pack's worth, the SubPackQty,
            // as sub_qty.
            if (_WMSSetting.ProducedBatchSkuPack && mSkuInfo.SubPackQty > 0) {
                sub_qty = DecimalUtil.toBigDecimal(mSkuInfo.SubPackQty);
            }
            if (StringUtil.isEmpty(moveIn)) {
                setFocus(moveInEdit);
            } else {
                changePackInfoPost(moveIn, MOVE_IN);
            }
        } else if (isByEach || StringUtil.isNotEmpty(_SkuSn)) {
            hideInputSoft(skuEdit);
            if (1 > StringUtil.MaxInputCount) {
                skuEdit.setText("");
                showToast(R.string.err_number_out);
                setFocus(moveNumEdit);
                return;
            }
            moveNumEdit.setText(String.valueOf(1));
            setFocus(moveNumEdit);
        } else {
            setFocus(moveNumEdit);
            // The "X n" label written here is parsed back by the quantity handler to compute
            // sub_qty.
            if (_WMSSetting.ProducedBatchSkuPack && mSkuInfo.SubPackQty > 0) {
                skuEdit.setText(mSkuInfo.SkuId);
                String str = String.valueOf(mSkuInfo.SubPackQty);
                subPackQtyText.setVisibility(View.VISIBLE);
				subPackQtyText.setText("X " + str);
            } else {
                subPackQtyText.setVisibility(View.GONE);
                subPackQtyText.setText("");
            }

        }
    }

    private void setLockOutBinTxt(boolean isLock) {
        // Persisted immediately so the lock survives leaving and reopening the screen.
        isLockOut = isLock; // 锁定状态记录起来
        mSp.putString("ErpMoveGoodsLockOut", String.valueOf(isLockOut));
        swichLockTxt(lockOutTxt, isLock);
    }

    private void setLockInBinTxt(boolean isLock) {
        isLockIn = isLock; // 锁定状态记录起来
        mSp.putString("ErpMoveGoodsLockIn", String.valueOf(isLockIn));
        swichLockTxt(lockInTxt, isLockIn);
    }

    /**
     * The icon alone shows the state; the boolean is held in isLockOut and isLockIn.
     */
    private void swichLockTxt(ImageView lock, boolean isLock) {
        if (isLock) {
            lock.setImageResource(R.drawable.lock_bin_on);
        } else {
            lock.setImageResource(R.drawable.lock_bin_off);
        }
    }

    /**
     * MOVE_OUT posts GetPackInfo with the bin code. MOVE_IN posts MoveSkuAction for one product,
     * or MoveAllSkuInBinNew for a whole bin. The stock checks may stop or confirm a MOVE_IN before
     * doCommit runs.
     */
    private void changePackInfoPost(final String num, final int sign) {
        msgTxt.setText("");
        String method;
        if (sign == MOVE_IN) {// 移入位
            if (isMoveIncount) {
                method = "MoveAllSkuInBinNew";
            } else {
                method = "MoveSkuAction";
            }

        } else {// 移出
            method = "GetPackInfo";
        }
        // Hides the keyboard before any dialog or request.
        hideInputSoft(moveOutEdit);
        final List<Object> value = new ArrayList<Object>();
        if (sign == MOVE_OUT) {
            value.add(num);
            doCommit(method, value, sign);
        } else {
            String inputPackId = StringUtil.formatInput(moveInEdit.getText().toString());
            // The target code is re-read from the field rather than the num argument and
            // normalised the same way as the source.
            final String toPackId = !StringUtil.isEmpty(formatPackId(inputPackId)) ? formatPackId(inputPackId) : inputPackId;
            BigDecimal qty = DecimalUtil.toBigDecimal(StringUtil.formatInput(moveNumEdit.getText().toString()));
            if(!isMoveIncount){
                MoveSkuBean moveSkuBean = new MoveSkuBean();
                moveSkuBean.fromPackId = _FromPackId;
                moveSkuBean.toPackId = toPackId;
                moveSkuBean.skuId = _SkuId;
                // For a box serial, skuSn is sent empty; the box code goes in the pack_sku_sn
                // query parameter that doCommit adds.
                moveSkuBean.skuSn = (mSkuInfo != null && mSkuInfo.isFromPackSn()) ? "" : _SkuSn;
                moveSkuBean.skuQty = DecimalUtil.greaterThanZero(sub_qty) ? sub_qty : qty;
                moveSkuBean.beNew = isMoveInSwitch;
                moveSkuBean.isBindSkuBin = isBindBin;
                if (isAcrossWarehouse()) {
                    moveSkuBean.fromCoId = mWarehouseId;
                }
                value.add(JSON.toJSONString(moveSkuBean));

                // Remaining stock is the displayed source stock minus the typed quantity. For
                // example, stock 10, freeze 3 and move 8 leave 2, which is below 3, so the move is
                // refused.
                BigDecimal postStockBigDecimal = DecimalUtil.subtract(DecimalUtil.toBigDecimal(moveOutTxt.getText().toString().trim())
                        , qty);
                if (_WMSSetting.IsOpenWmsPackFreeze &&
                        DecimalUtil.smallerThan(postStockBigDecimal, mFreezeQty)) {
                    DialogJst.showError(this, "移出数量必须小于等于仓位库存-冻结库存");
                } else {
                    // When wave pre-reduction is on and the remaining stock falls below the
                    // pre-reserved quantity, IsCheckBinPreReduceStock decides between a plain
                    // refusal and a confirmation that commits on OK.
                    if (DecimalUtil.smallerThan(postStockBigDecimal, mPreLockQty)
                            && WmsConfig.getInstance().getConfig().IsWavePreReduceStock){
                        String msg = "仓位："+ _FromPackId+ "，商品编码："+_SkuId +"移货后库存 "+ DecimalUtil.getShowBigDecimal(postStockBigDecimal)
                                + " 少于库存预占数量 " + mPreLockQty + (WmsConfig.getInstance().getConfig().IsCheckBinPreReduceStock ? "，禁止移货。" : "，确认要移货吗？)");
                        if (WmsConfig.getInstance().getConfig().IsCheckBinPreReduceStock) {
                            DialogJst.sendConfrimMessage(this, msg);
                        } else {
                            String finalMethod = method;
                            DialogJst.sendConfrimMessage(this, msg, new DialogJst.OnActionListener() {
                                @Override
                                public void onConfirm() {
                                    doCommit(finalMethod, value, sign);
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                        }
                    } else {
                        doCommit(method, value, sign);
                    }
                }
            } else {
                // A whole-bin move sends only source, target and the outer-box switch as one JSON
                // string.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("fromPackId",_FromPackId);
                jsonObject.put("toPackId", toPackId);
                jsonObject.put("isMoveInSwitch", isMoveInSwitch);
                value.add(jsonObject.toJSONString());
                // With pack freezing on, any row in the source with a positive freeze quantity
                // blocks the whole-bin move.
                if (_WMSSetting.IsOpenWmsPackFreeze) {
                    boolean hasFreezeSku = false;
                    if (fromPackItems != null) {
                        for (int i = 0; i < fromPackItems.size(); i++) {
                            if (DecimalUtil.greaterThanZero(StringUtil.getBigDecimal(fromPackItems.getJSONObject(i), "freeze_qty"))) {
                                hasFreezeSku = true;
                                break;
                            }
                        }
                    }
                    if (hasFreezeSku) {
                        DialogJst.showError(this, "移出数量必须小于等于仓位库存-冻结库存");
                    } else {
                        doCommit(method, value, sign);
                    }
                } else {
                    // A whole-bin move empties the bin, so every row with pre-reserved stock is
                    // listed as ending at 0. The move is refused or confirmed only when at least
                    // one such row exists.
                    if (WmsConfig.getInstance().getConfig().IsWavePreReduceStock) {
                        String txt;
                        boolean isPreLock = false;
                        final StringBuilder stringBuilder = new StringBuilder();
                        if (fromPackItems != null) {
                            stringBuilder.append("仓位：");
                            stringBuilder.append(moveOutEdit.getText().toString().trim());
                            stringBuilder.append("\n");

                            JSONObject object;
                            int quantity;
                            String postSkuIdStr;

                            for (int index=0; index<fromPackItems.size(); index++) {
                                object = fromPackItems.getJSONObject(index);
                                quantity = StringUtil.getIntValue(object, "pre_reduce_stock");
                                if (quantity > 0){
                                    postSkuIdStr = StringUtil.getString(object, "sku_id");
                                    stringBuilder.append("商品编码：");
                                    stringBuilder.append(postSkuIdStr);
                                    stringBuilder.append("移货后库存");
                                    stringBuilder.append("0");
                                    stringBuilder.append("少于库存预占数量");
                                    stringBuilder.append(quantity);
                                    stringBuilder.append(";\n");
                                    isPreLock = true;
                                }
                            }
                            if (WmsConfig.getInstance().getConfig().IsCheckBinPreReduceStock) {
                                txt = "禁止移货。";
                            } else {
                                txt = "确认要移货吗？";
                            }
                            stringBuilder.append(txt);
                            if (isPreLock) {
                                if (WmsConfig.getInstance().getConfig().IsCheckBinPreReduceStock) {
                                    DialogJst.sendConfrimMessage(this, stringBuilder);
                                } else {
                                    String finalMethod = method;
                                    DialogJst.sendConfrimMessage(this, stringBuilder.toString(), new DialogJst.OnActionListener() {
                                        @Override
                                        public void onConfirm() {
                                            doCommit(finalMethod, value, sign);
                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    });
                                }
                            } else {
                                doCommit(method, value, sign);
                            }
                        }
                    } else {
                        doCommit(method, value, sign);
                    }
                }

            }
        }
    }

    private void doCommit(String method, List<Object> value, final int sign) {
        // All calls go to one endpoint; the method name selects the action and the query string
        // carries extra keys.
        String api = "/app/wms/Pack/MovePack.aspx";
        String query = "";
        // In batch mode a product move becomes MoveSkuBatch. The prepared arguments are replaced
        // by a JSON body with the chosen batch, and sub_qty is used when positive. batchInfo is an
        // empty string when no batch id is set.
        if (sign == MOVE_IN && isAllowMultipleBatchByBinAndEnable()) {
            method = "MoveSkuBatch";
            value.clear();
            String inputPackId = StringUtil.formatInput(moveInEdit.getText().toString());
            String toPackId = !StringUtil.isEmpty(formatPackId(inputPackId)) ? formatPackId(inputPackId) : inputPackId;
            BigDecimal qty = DecimalUtil.toBigDecimal(StringUtil.formatInput(moveNumEdit.getText().toString()));
            BigDecimal finalQty;
            if (DecimalUtil.greaterThanZero(sub_qty)) {
                finalQty = sub_qty;
            } else {
                finalQty = qty;
            }

            JSONObject itemJo = new JSONObject();
            itemJo.put("batchId", mProductViewDst.getBatchId());
            itemJo.put("producedDate", mProductViewDst.getProducedDate());
            itemJo.put("expirationDate", mProductViewDst.getExpirationDate());
            itemJo.put("supplierId", mProductViewDst.getSupplierId());
            itemJo.put("skuId", _SkuId);

            JSONObject clientParams = new JSONObject();
            clientParams.put("fromPackId", _FromPackId);
            clientParams.put("toPackId", toPackId);
            clientParams.put("skuId", _SkuId);
            clientParams.put("skuSn", _SkuSn);
            clientParams.put("skuQty", finalQty);
            clientParams.put("beNew", isMoveInSwitch);
            clientParams.put("step", "0");
            clientParams.put("isEnableBatch", mSkuInfo.IsEnableProductionBatch);
            clientParams.put("batchInfo", StringUtil.isNotEmpty(mProductViewDst.getBatchId()) ? itemJo : "");

            value.add(JSON.toJSONString(clientParams));
        }
        // A box serial adds pack_sku_sn to MoveSkuAction. A cross-warehouse source-bin lookup adds
        // fromCoId so the bin is read in the chosen warehouse.
        if (TextUtils.equals("MoveSkuAction", method)) {
            if (mSkuInfo != null && mSkuInfo.isFromPackSn()) {
                query = "?pack_sku_sn=" + mSkuInfo.ScanSkuId;
            }
        } else if (TextUtils.equals("GetPackInfo", method)){
            if (isAcrossWarehouse()) {
                query = "?fromCoId=" + mWarehouseId;
            }
        }
        JustRequestUtil.post(
                ErpMoveGoodsActivity.this,
                api + query,
                method,
                value,
                new RequestCallBack() {

                    @Override
                    public void onSuccess(Object json, String msg) {
                        try {
                            JSONObject data = JSONObject
                                    .parseObject(json.toString());
                            if (data == null) {
                                DialogJst.showError(mBaseActivity, "返回信息解析失败，请重新扫描商品", 4);
                                return;
                            }
                            // Any parsed reply clears sub_qty so it cannot leak into the next
                            // move.
                            sub_qty = BigDecimal.ZERO;
                            // Both source and target replies may update mBinId and mPackType, so
                            // later batch decisions follow the latest bin.
                            if (data.containsKey("pack_id")) {
                                mBinId = data.getString("pack_id");
                            }
                            if (data.containsKey("pack_type")) {
                                mPackType = data.getString("pack_type");
                            }
                            if (sign == MOVE_OUT) {// 扫描移出位
                                fromPackItems = data.getJSONArray("items");
                                packsItems = data.getJSONArray("packs");

                                // An empty bin or box (no items and no sub-boxes) is refused,
                                // except when production batches are on.
                                if ((fromPackItems == null || (fromPackItems != null && fromPackItems
                                        .size() < 1))
                                        && (packsItems == null || (packsItems != null && packsItems
                                        .size() < 1)) && ! _WMSSetting.EnableProducedBatch
                                        ) {
                                    DialogJst.showError(mBaseActivity, "该仓位|箱库存为空！", 3);
                                    return;
                                }
                                moveOutTxt.setText(StringUtil.getString(data,
                                        "totalQty", ""));
                                // A prefilled search-page entry goes straight to the product
                                // lookup once, then the flag drops.
                                if (isFromSearchPage) {
                                    doSkuEditInputEnter();
                                    isFromSearchPage = false;
                                } else {
                                    setFocusAndSetText(skuEdit, "", 100);
                                }

                            } else {// 扫描移入位
                                // A move into the target marks the screen result as OK for the
                                // caller and shows the moved this_qty.
                                setResult(RESULT_OK);
                                BigDecimal qty = StringUtil.getBigDecimal(data, "this_qty");
                                playEnd(msgTxt, "移入成功！移入" + qty);
                                // By-each keeps the source for the next unit. A bin with several
                                // products goes through a full reset, otherwise only the product
                                // and target are cleared.
                                if (isByEach) {
                                    if (_BinMultipleSku) {
                                        reset();
                                    } else {
                                        skuEdit.setText("");
                                        moveInEdit.setText("");
                                        setFocus(skuEdit);
                                    }
                                    _SkuSn = "";
                                    _SkuId = "";
                                    moveNumEdit.setText("1");
                                } else {
                                    // Without a source lock the loaded contents are dropped; with
                                    // it they are kept so the next product can be matched without
                                    // rescanning the bin.
                                    if (!isLockOut) {
                                        fromPackItems = null;
                                    }
                                    skuSNList = new HashSet<String>();
                                    _SkuSn = "";
                                    _SkuId = "";
                                    reset();

                                }

                                // The bin list is emptied and redrawn with isReset true, which
                                // suppresses the unbound-bin row.
                                mBinList.clear();
                                showBinList(true);

                            }
                        } catch (Exception e) {
                            DialogJst.showError(mBaseActivity, e, 4);
                        }

                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {

                        // Three batch conflicts are recognised by substrings of the server
                        // message. Each offers a retry through moveSkuWithBatch with step 1 or 2.
                        // Cancelling leaves the form as it is.
                        if (msg.contains("移出位有批次信息移入位没有批次信息")) {
                            DialogJst.sendConfrimMessage(ErpMoveGoodsActivity.this,
                                    "移出位有批次信息移入位没有批次信息, 是否确认采用移出位批次信息?",
                                    new DialogJst.OnActionListener() {
                                        @Override
                                        public void onConfirm() {
                                            step = 1;
                                            moveSkuWithBatch();
                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    });
                            return;

                        } else if (msg.contains("移入位有批次信息移出位没有批次信息")) {
                            DialogJst.sendConfrimMessage(ErpMoveGoodsActivity.this,
                                    "移入位有批次信息移出位没有批次信息, 是否确认采用移入位批次信息?",
                                    new DialogJst.OnActionListener() {
                                        @Override
                                        public void onConfirm() {
                                            step = 2;
                                            moveSkuWithBatch();
                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    });
                            return;
                        } else if (msg.contains("批次号或者供应商不一致")) {
                            DialogJst.sendConfrimMessage(ErpMoveGoodsActivity.this,
                                    "批次号或者供应商不一致，是否继续移货?",
                                    new DialogJst.OnActionListener() {
                                        @Override
                                        public void onConfirm() {
                                            step = 1;
                                            moveSkuWithBatch();
                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    });
                            return;
                        }
                        // Any sign other than MOVE_IN is treated as an out-bin failure.
                        if (sign == MOVE_IN) {
                            // A whole-bin failure clears only the target. Batch mode keeps the
                            // product and refocuses the target. Other product moves clear product
                            // and target and return focus to the product field.
                            if (isMoveIncount) {
                                moveInEdit.setText("");
                            } else {
                                if (isAllowMultipleBatchByBinAndEnable()) {
                                    setFocusAndSetTextNoDelay(moveInEdit, "");
                                } else {
                                    skuEdit.setText("");
                                    moveInEdit.setText("");
                                    setFocus(skuEdit);
                                    setFocus(moveInEdit, false);
                                }
                            }
                        } else {
                            moveOutEdit.setText("");
                        }
                        DialogJst.showError(mBaseActivity, msg, 3);
                    }
                });
    }

    /**
     * Retries a product move with an explicit batch choice. It sends positional arguments in this
     * order: source, target, product, serial, quantity, outer-box switch, step.
     */
    private void moveSkuWithBatch() {
        hideInputSoft(moveOutEdit);
        final List<Object> value = new ArrayList<>();
        String inputPackId = StringUtil.formatInput(moveInEdit.getText().toString());
        String toPackId = !StringUtil.isEmpty(formatPackId(inputPackId)) ? formatPackId(inputPackId) : inputPackId;
        BigDecimal qty = DecimalUtil.toBigDecimal(StringUtil.formatInput(moveNumEdit.getText().toString()));
        // A whole-bin move sends an empty argument list here.
        if (!isMoveIncount) {
            value.add(_FromPackId);
            value.add(toPackId);
            value.add(_SkuId);
            value.add(_SkuSn);
            if (DecimalUtil.greaterThanZero(sub_qty)) {
                value.add(sub_qty + "");
            } else {
                value.add(qty);
            }
            value.add(isMoveInSwitch);
            value.add(step);
        }

        JustRequestUtil.post(
                ErpMoveGoodsActivity.this,
                "/app/wms/Pack/MovePack.aspx",
                "MoveSkuWithBatch",
                value,
                new RequestCallBack() {

                    @Override
                    public void onSuccess(Object json, String msg) {
                        try {

                            JSONObject j = JSONObject
                                    .parseObject(json.toString());
                            if (j == null) {
                                DialogJst.showError(mBaseActivity, "返回信息解析失败，请重新扫描商品。[" + "MoveSkuWithBatch" + "]", 4);
                                return;
                            }
                            sub_qty = BigDecimal.ZERO;
                            setResult(RESULT_OK);
                            // Unlike doCommit, the retry writes the returned totalQty into
                            // moveInTxt.
                            moveInTxt.setText(StringUtil.getString(j, "totalQty", ""));
                            playEnd(msgTxt, "移入成功！");
                            if (isByEach) {
                                if (_BinMultipleSku) {
                                    reset();
                                } else {
                                    skuEdit.setText("");
                                    setFocus(skuEdit);
                                }
                                _SkuSn = "";
                                _SkuId = "";
                                moveNumEdit.setText("1");
                            } else {
                                if (!isLockOut) {
                                    fromPackItems = null;
                                }
                                skuSNList = new HashSet<>();
                                _SkuSn = "";
                                _SkuId = "";
                                reset();
                            }
                        } catch (Exception e) {
                            DialogJst.showError(mBaseActivity, e, 4);
                        }

                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {

                        if (isMoveIncount) {
                            moveInEdit.setText("");
                        } else {

                            skuEdit.setText("");
                            moveInEdit.setText("");
                            setFocus(skuEdit);
                            setFocus(moveInEdit, false);

                        }

                        DialogJst.showError(mBaseActivity, msg, 3);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Confirming the reset sets doReset, so the fields are cleared even when the bins are
        // locked.
        if (v == resetBtn) {
            DialogJst.sendConfrimMessage(mBaseActivity, "是否重置？", new Handler(
                    new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            doReset = true;
                            reset();
                            return false;
                        }
                    }));

        } else if (v == mIncountGoodsSelectBtn) {
            // The in-bin product picker needs a source bin first, and it gets the chosen warehouse
            // for cross-warehouse moves.
            String out = moveOutEdit.getText().toString().trim();
            if(TextUtils.isEmpty(out)) {
                ToastUtil.getInstance().showToast("请先输入仓位");
                return;
            }
            Intent intent = new Intent(ErpMoveGoodsActivity.this,
                    ErpSkuInfoActivity.class);
            intent.putExtra("bin", out);
            if (isAcrossWarehouse()) {
                intent.putExtra("fromCoId", mWarehouseId);
            }
            startActivityForResult(intent,REQUEST_QUERY_CODE);

        } else if(v == mOutBinScanBtn) {
            RouterUtil.gotoZxing(this, OUT_BIN_REQ);
        }  else if(v == mInBinScanBtn) {
            RouterUtil.gotoZxing(this, IN_BIN_REQ);
        } else if (v == mSkuScanBtn) {
            // Product scans use request code 6, which onActivityResult routes into the product
            // step.
            RouterUtil.gotoZxing(this, 6);
        } else if(v == mRlMoveGoodSetting) {
            RouterUtil.startActivityForResult(this, "/wms/moveGood/setting", REQUEST_SETTING_CODE);
        } else if (v == mRlChooseWarehouse) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("title", "选择仓库");
            bundle.putString("menuJson", warehouseJson.toJSONString());
            intent.setClass(ErpMoveGoodsActivity.this,
                    ErpResultListActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_CHOOSE_WAREHOUSE);
            overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
        }
    }

    private boolean doReset = false;

    /**
     * Clears every field and figure for a new move. Locked bins keep their text unless doReset is
     * set; doReset is turned off again at the end.
     */
    private void reset() {
        if (!isLockOut || doReset) {
            moveOutEdit.setText("");
        }
        skuSNList.clear();
        mBinId = "";
        mPreLockQty = BigDecimal.ZERO;
        mPreLockQtyTV.setText("0");
        mFreezeQty = BigDecimal.ZERO;
        mTvFreezeQty.setText("0");
        mLlFreezeQty.setVisibility(View.GONE);
        skuEdit.setText("");
        moveNumEdit.setText("");
        if (!isLockIn || doReset) {
            moveInEdit.setText("");
        }


        // A locked source that still has text sends focus to the product field; otherwise the
        // operator starts again at the source.
        if (isLockOut && !StringUtil.isEmpty(moveOutEdit.getText().toString())) {
            setFocus(moveOutEdit, false);
            setFocus(skuEdit);
        } else {
            setFocus(moveOutEdit);
            setFocus(skuEdit, false);
        }

        mProductViewDst.init(false);
        setFocus(moveNumEdit, false);
        setFocus(moveInEdit, false);
        goodsNoTxt.setText("---------");
        cleanSkuInfo();
        moveOutTxt.setText("0");
        moveInTxt.setText("0");
        moveInTxt2.setText("0");
        mPackType = "";
        binListTxt.setText("");
        mBinTableView.reset();
        subPackQtyText.setText("");
        subPackQtyText.setVisibility(View.GONE);
        sub_qty = BigDecimal.ZERO;
        if (doReset) {
            doReset = false;
        }
        isFromSearchPage = false;
        defaultBin = "";
    }

    /**
     * Flattens every group's bin items and empty-bin entry into table rows, noting whether any row
     * is frozen and whether a picking bin exists. Unless resetting, a missing picking bin adds an
     * "unbound" row when both IsCheckBindBin and WmsSimplifyPack are on.
     */
    private void showBinList(boolean isReset) {
        List<BinItem> mItems = new ArrayList<>();
        boolean mHasFreeze = false;
        boolean isSimplify = false;
        if (mBinList.size() > 0) {
          for (int i = 0; i < mBinList.size(); i++) {
              SkuBinInfoWhIdBean.SkuBinItem mBinItem = mBinList.get(i);
              for (int j=0; mBinItem.SkuBinItemsWhId != null && j<mBinItem.SkuBinItemsWhId.size(); j++) {
                  SkuBinInfoWhIdBean.SkuItem mSkuItem = mBinItem.SkuBinItemsWhId.get(j);
                  if (mSkuItem != null && !StringUtil.isEmpty(mSkuItem.bin)) {
                      if (_WMSSetting.IsOpenWmsPackFreeze && DecimalUtil.greaterThanZero(mSkuItem.freezeQty)) {
                          mHasFreeze = true;
                      }
                      if (WmsConfig.getInstance().getConfig().WmsSimplifyPack && "Bin".equals(mSkuItem.binType)) {
                          isSimplify = true;
                      }
                      mItems.add(getBinItem(mBinItem.WhId, mSkuItem));
                  }
              }
              if (mBinItem.SkuEmptyBinWhId != null && !StringUtil.isEmpty(mBinItem.SkuEmptyBinWhId.bin)) {
                  mItems.add(getBinItem(mBinItem.WhId, mBinItem.SkuEmptyBinWhId));
              }
          }
        }
        if (!isReset && WmsConfig.getInstance().getConfig().IsCheckBindBin && WmsConfig.getInstance().getConfig().WmsSimplifyPack && !isSimplify) {
            mItems.add(new BinItem("", "[拣]仓位未绑定"));
        }

        showTable(mItems, mHasFreeze);
        showScanInfo("#2F4F4F");
        // The row count, including the unbound row, is shown in moveInTxt as "(n)".
        int size = mItems.size();
        moveInTxt.setText("(" + size + ")");

    }

    private BinTableView mBinTableView;

    /**
     * Rows whose label contains "缺" (shortage) move to the front, and each part keeps its order.
     * For example, [A, B缺, C] becomes [B缺, A, C].
     */
    private void showTable(List<BinItem> list, boolean mHasFreeze) {
        List<BinItem> temp = new ArrayList<>();
        List<BinItem> items = new ArrayList<>();
        for (BinItem item: list) {
            if (item.desc.contains("缺")) {
                temp.add(item);
            } else {
                items.add(item);
            }
        }
        int i;

        // The table uses 2 columns when batch-by-bin or a frozen row adds longer labels, and 3
        // otherwise.
        if ((_WMSSetting.EnableProducedBatch && _WMSSetting.EnableProducedBatchByBin) || mHasFreeze) {
            i = 2;
        } else {
            i = 3;
        }

        temp.addAll(items);

        mBinTableView.setBinList(temp, i);
    }

    private void showScanInfo(String color) {

        // Only the first item of the first group counts as the product's location. Without one,
        // the label shows defaultBin or asks the operator to choose.
        String bin = null;
        if (mBinList.size() > 0) {
            if (mBinList.get(0).SkuBinItemsWhId != null && mBinList.get(0).SkuBinItemsWhId.size() > 0) {
                SkuBinInfoWhIdBean.SkuItem mSkuItem = mBinList.get(0).SkuBinItemsWhId.get(0);
                bin = mSkuItem.bin;
            }
        }

        if (StringUtil.isNotEmpty(bin)) {
            if (!StringUtil.isEmpty(bin)) {
                goodsNoTxt.setText("所在仓位：" + bin);
            }
        } else {
            if (StringUtil.isEmpty(defaultBin)) {
                goodsNoTxt.setText("请自行选择仓位");
            } else {
                goodsNoTxt.setText("绑定仓位：" + defaultBin);
            }
        }
        goodsNoTxt.setTextColor(Color.parseColor(color));
    }

    /**
     * Builds a row label in a fixed order: empty mark, warehouse-type tag, simple-pack tag, bin,
     * quantity, shortage, batch and freeze. For example, an empty bin with whId 2, type Pack, bin
     * A-01 and qty 5 starts "[空][销][存]A-01(5)". The row key is the bare bin name.
     */
    private BinItem getBinItem(int whId, SkuBinInfoWhIdBean.SkuItem item) {

        String mBinStr = "";
         String empty = (item.isEmptyBin) ? "[空]" : "";
         String whIdStr = "";
         // Only whId values 2, 3, 4, 6, 7 and 8 get a tag; any other value gets none.
         if (whId == 2) {
             whIdStr = "[销]";
         } else if (whId == 3) {
             whIdStr = "[进]";
         } else if (whId == 4) {
             whIdStr = "[次]";
         }  else if (whId == 6){
             whIdStr = "[自1]";
         } else if (whId == 7) {
             whIdStr = "[自2]";
         } else if (whId == 8) {
             whIdStr = "[自3]";
         }
         mBinStr = item.bin;

         String qtyStr = "(" + DecimalUtil.getShowBigDecimal(item.qty) + ")";

         String batchIdOrDateStr = "";


         if (_WMSSetting.EnableProducedBatch) {
             // Batch details appear only when batch-by-bin is on and the item has a batch id.
             batchIdOrDateStr = StringUtil.isNotEmpty(WmsConfig.getInstance().getConfig().EnableProducedBatchByBin? item.batchId: "") ? showBatchInfo(item) : "";
         }

         String preInfo = "";
         if (_WMSSetting.IsWavePreReduceStock && DecimalUtil.greaterThanZero(item.stockOutQty)) preInfo = "缺:" + DecimalUtil.getShowBigDecimal(item.stockOutQty);

         String simple = "";
         String binType = item.binType;
         // With simplified packs, any non-empty type other than Tran or Pack is labelled as a
         // picking bin.
         if (_WMSSetting.WmsSimplifyPack && !StringUtil.isEmpty(binType)) {
             if (binType.equals("Tran")) {
                 simple = "[中转]";
             } else if (binType.equals("Pack")) {
                 simple = "[存]";
             } else {
                 simple = "[拣]";
             }
         }

         // The freeze part is HTML in red, so the table must render the label as markup.
         String freezeStr = _WMSSetting.IsOpenWmsPackFreeze && DecimalUtil.greaterThanZero(item.freezeQty) ? "<font size=\"3\" color=\"red\"> 冻结库存(" + DecimalUtil.getShowBigDecimal(item.freezeQty) + ")</font>" : "";

         mBinStr = empty+whIdStr  + simple + mBinStr + qtyStr + preInfo +
                 batchIdOrDateStr + freezeStr;
        return new BinItem(item.bin, mBinStr);
    }

    /**
     * Requests bin information for the product. The serial is added only when the current product
     * is a serial scan of this same SKU. The target warehouse list holds the single value 1.
     */
    private void getSkuBinInfoJson(final String scanSku, final String sku) {

        LoadSkuBinBean bean = new LoadSkuBinBean();
        bean.IsInit = true;
        bean.SkuId = sku;
        bean.PackId = "";
        bean.FromWarehouseType = "";
        bean.IsPurchaseInAndToBin = false;
        if (mSkuInfo != null && StringUtil.equalsIgnoreCase(mSkuInfo.SkuId, sku) && mSkuInfo.isSkuSn()) {
            bean.SkuSn = scanSku;
        }

        bean.ToBinWhIds = new ArrayList<>();
        bean.ToBinWhIds.add(Integer.parseInt("1"));

        JustRequestUtil.postWebapi(Small.getContext(), 10005, "/webapi/WmsApi/SkuBinQuery/LoadAndCalcSkuBinInfos", bean,new DataListener<SkuBinInfoWhIdBean>() {
            @Override
            public void onSuccess(int event, BaseResponse<SkuBinInfoWhIdBean> data) {
                try {
                    if (data.code != 0) {
                        DialogJst.showError(mBaseActivity, data.msg, 1);
                        return;
                    }
                    SkuBinInfoWhIdBean j = data.data;
                    if (j == null) {
                        DialogJst.showError(mBaseActivity, "返回信息解析失败，请重新扫描商品。",
                                                1);
                        return;
                        }
					// Replies for a different SKU than requested are ignored, so a slow reply
					// cannot overwrite the bins of a newer scan.
					if (!StringUtil.equalsIgnoreCase(j.sku_id, sku)) {
						return;
					}

                    // An empty result clears the previous SKU's bins, so none of them are shown
                    // or checked against.
                    mBinList.clear();
                    if (j.sku_bin_items != null && !j.sku_bin_items.isEmpty()) {
                        mBinList.addAll(j.sku_bin_items);
                    }

                    showBinList(false);

                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int event, BaseResponse<SkuBinInfoWhIdBean> data) {
                DialogJst.showError(mBaseActivity, data.msg, 1);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The batch view gets the first chance at each result; when it handles one, nothing else
        // runs.
        super.onActivityResult(requestCode, resultCode, data);
        if (mProductViewDst.onActivityResult_2(requestCode, resultCode, data)) {
            return;
        }
        switch (requestCode) {
            case REQUEST_QUERY_CODE:
                if (data == null) {
                    return;
                }
                skuEdit.setText(data.getStringExtra("skuId"));
                doSkuEditInputEnter();
                break;
            // Result of the code-rule chooser. isChooseSkuCode makes the re-entered lookup skip
            // the chooser.
            case 105:
                if (data == null) return;
                if (!StringUtil.isEmpty(data.getStringExtra("skuid"))) {
                    isChooseSkuCode = true;
                    skuEdit.setText(data.getStringExtra("skuid"));
                    doSkuEditInputEnter();
                }
                break;
            case 6:
                if (data == null) return;
                String t = data.getStringExtra("text");
                skuEdit.setText(t);
                doSkuEditInputEnter();
                break;
            case REQUEST_SETTING_CODE:
                if (resultCode == RESULT_OK) {//设置成功后刷新移货设置
                    initSwitchShow();
                }
                break;
            case REQUEST_CHOOSE_WAREHOUSE:
                if (data == null) {
                    return;
                }

                // A change of warehouse resets the form because loaded bins belong to the previous
                // warehouse. Choosing the same id again changes nothing.
                JSONObject item = JSONObject.parseObject(data.getStringExtra("value"));

                String warehousID = StringUtil.getString(item, "warehouseId");
                if (!StringUtil.equalsIgnoreCase(warehousID, mWarehouseId)) {
                    mWarehouseId = warehousID;
                    mTvChooseWarehouse.setText("当前：" +StringUtil.getString(item, "text"));
                    reset();
                }
                break;
            case OUT_BIN_REQ:
                if (data == null) return;
                String outBin = data.getStringExtra("text");
                if (moveOutEdit != null) {
                    moveOutEdit.setText(outBin);
                    // Sends code 66 to the field's editor-action listener, so the scan goes
                    // through the same handling as a typed Enter whenever isKeyEnter accepts that
                    // code.
                    moveOutEdit.onEditorAction(66);
                }
                break;
            case IN_BIN_REQ:
                if (data == null) return;
                String inBin = data.getStringExtra("text");
                if (moveInEdit != null) {
                    moveInEdit.setText(inBin);
                    moveInEdit.onEditorAction(66);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Batch mode needs multiple batches per bin allowed, a product with production batches, and
     * either batch-by-bin or a simplified-pack "Pack" bin.
     */
    private boolean isAllowMultipleBatchByBinAndEnable(){
        return isAllowMultipleBatchByBin() && mSkuInfo != null && mSkuInfo.IsEnableProductionBatch
                && ((mPackType.equalsIgnoreCase("Pack") && _WMSSetting.WmsSimplifyPack)
                || _WMSSetting.EnableProducedBatchByBin);
    }

    private void checkBin(String binName) {
        String currentBinName = "";
        // The loop stops at the row of the first group matching the target; with no match the
        // last row is compared. An empty bound bin lets any target through. The comparison
        // ignores case.
        if (mBinList.size() > 0 && mBinList.get(0).SkuBinItemsWhId != null && mBinList.get(0).SkuBinItemsWhId.size()>0) {
            SkuBinInfoWhIdBean.SkuItem mSkuItem = null;
            for (int i = 0; i < mBinList.get(0).SkuBinItemsWhId.size(); i++) {
                mSkuItem = mBinList.get(0).SkuBinItemsWhId.get(i);
                currentBinName = mSkuItem.bin;
                if (StringUtil.equalsIgnoreCase(binName, currentBinName)) {
                    break;
                }
            }
        }
        // For example, with bound bins [A, B], target "b" matches B and is posted, while "C" is
        // compared with B and refused.
        if (StringUtil.isNotEmpty(currentBinName) && !StringUtil.equalsIgnoreCase(binName, currentBinName)) {
            showToast("当前仓位与绑定仓位不一致，不允许操作！");
            setFocusAndSetText(moveInEdit, "");
            return;
        }
        changePackInfoPost(binName, MOVE_IN);
    }

    private void getWarehouseData() {
        // The reply is a map of warehouse id to name. The chooser appears only when there is more
        // than one entry, and the label resets to the current warehouse.
        JustRequestUtil.post(mBaseActivity, "/app/wms/ToPack/ToBin.aspx", "GetWMSPartners", new RequestCallBack() {
                    @Override
                    public void onSuccess(Object json, String msg) {
                        JSONObject data = JSONObject.parseObject(json.toString());
                        if (data == null) {
                            DialogJst.showError(mBaseActivity, "ReturnValue为空，数据非法。", 4);
                            return;
                        }
                        mTvChooseWarehouse.setText("当前：本仓");
                        if (data.size() > 1) {
                            mRlChooseWarehouse.setVisibility(View.VISIBLE);
                            warehouseJson.clear();
                            JSONObject item;
                            for (String key : data.keySet()) {
                                item = new JSONObject();
                                item.put("text", data.getString(key));
                                item.put("warehouseId", key);
                                warehouseJson.add(item);
                            }
                        } else {
                            mRlChooseWarehouse.setVisibility(View.GONE);
                        }
                    }
                    @Override
                    public void onFailure(int errorCode, String msg) {
                        DialogJst.showError(mBaseActivity, msg, 4);
                    }
                });
    }

    private boolean isAcrossWarehouse() {
        // True only with the setting on, a warehouse chosen, and that warehouse differing from the
        // current company id; the authorised id is used instead in penetrate mode. Choosing one's
        // own warehouse therefore counts as a local move.
        return isAcrossWarehouse && StringUtil.isNotEmpty(mWarehouseId) && !TextUtils.equals((CompanyUtil.isPenetrate() ? CompanyUtil.getAuthorizeCoId() : CompanyUtil.getUcoid()), mWarehouseId);
    }

    private String showBatchInfo(SkuBinInfoWhIdBean.SkuItem skuItem) {
        // Returns an HTML fragment starting on a new line. It holds the batch id unless batch ids
        // are disabled, then the getEndDate text, then the supplier on its own line.
        String batchInfo = "<br/>";
        batchInfo += (isBatchIdUnable() || StringUtil.isEmpty(skuItem.batchId)) ? "" : skuItem.batchId + " , ";
        batchInfo += getEndDate(_SkuId, StringUtil.isEmpty(skuItem.created) || isDateUnable() ? "" : skuItem.created);
        batchInfo += StringUtil.isEmpty(skuItem.supplierName) ? "" : "<br/>" + skuItem.supplierName;
        return batchInfo;

    }

    @Override
    public String getEachTag() {
        // Fixed tag this screen passes back through the base class's getEachTag hook.
        return "MOVE_GOODS_EACH";
    }
}
