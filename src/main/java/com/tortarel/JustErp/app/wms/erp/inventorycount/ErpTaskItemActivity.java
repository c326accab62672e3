/*
 * Drives the counting of one bin at a time within an inventory count task. Scanning a bin loads
 * its expected stock through getPlanDetailByBin. Scans in the pack-or-SKU field go through
 * checkSkuOrPack, which treats a server JSON object as a SKU and a JSON array as a pack, and SKUs
 * then flow through inputSku into appandSkuExInfo. Counts build up in mSkuQtys for loose goods, or
 * in the open pack mLastPackQtys, which is an entry of mPackQtys. Each change is copied into
 * aCache so initValue can resume an unfinished bin, and confirming posts everything through
 * saveJSON, after which reSet clears state and asks the server for the next bin.
 */
package com.tortarel.JustErp.app.wms.erp.inventorycount;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.TaskItemSkuAdapter;
import com.tortarel.JustErp.app.wms.erp.ErpBatchInfoActivity;
import com.tortarel.JustErp.app.wms.erp.ErpSkuListActivity;
import com.tortarel.JustErp.app.wms.model.BinSkuItem;
import com.tortarel.JustErp.app.wms.model.inventorycount.StockPlan;
import com.tortarel.JustErp.app.wms.model.inventorycount.StockPlanDetail;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.model.TblSku;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sqlitedb.SkuCache;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.utils.AlertHelper;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.utils.speechiat.IatUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ErpTaskItemActivity extends ErpBaseActivity {

    /**
     * Keys for the in-progress bin kept in aCache. initValue reads them back to resume a bin, and
     * reSet, a successful save and the end of the task remove them.
     */
    public static final String CACHE_TASK_KEY = "ErpTaskItem_Task";//当前任务id
    public static final String CACHE_BIN_KEY = "ErpTaskItem_Bin";//当前任务中用户处理中的库位
    public static final String CACHE_SKUQTYS_KEY = "ErpTaskItem_SkuQtys";//散货:当前库位商品以及转化后的效期商品信息。
    public static final String CACHE_LASTPACKSKUQTYS_KEY = "ErpTaskItem_LastPackSkuQtys";//当前拣货信息
    public static final String CACHE_PACKQYTS_KEY = "ErpTaskItem_PackQtys";//拣货明细
    /**
     * Key for the set of scanned serial codes. It is restored with the other bin keys, so a code
     * already counted before a restart is still refused.
     */
    public static final String CACHE_SNS_KEY = "ErpInventoryCountItem_Sns";

    /**
     * Intent extra compared to "true" without regard to case. When set, a scanned pack is opened
     * so its SKUs are scanned one by one; otherwise the pack's contents come from the server list.
     * It must be non-null, since initValue dereferences it.
     */
    private String mIsOpenPack;
    private String mTaskId;
    private StockPlan mStockPlan;
    private JSONObject goodsList;
    private JSONObject mLastPackQtys;//当前箱的商品数量信息
    /**
     * Every pack counted in this bin, each an object with a PackId and a SkuQtys map from SKU id
     * to quantity; mLastPackQtys points at one of these entries.
     */
    private JSONArray mPackQtys = new JSONArray();

    /**
     * Loose counts for this bin, keyed by SKU id. Values are plain integers, except when
     * EnableProducedBatch is on together with EnableProducedBatchByBin or WmsSimplifyPack; then
     * each value is an object holding sku_id, qty and the batch fields. showScanCount,
     * appandSkuExInfo and saveJSON switch on that same condition.
     */
    private  JSONObject mSkuQtys = new JSONObject();
    /**
     * Filled from the plan detail in batch mode; its items and pack_type become mItems and
     * mPackType.
     */
    private  JSONObject mBinInfo = new JSONObject();//效期商品，保存库位信息
    private EditText backup_edit, binEdit, packOrSkuEdit, skuEdit, skuQtyEdit;
    private TextView sanTxt;
    private TextView titleTxt, info_goods_count_stock_text, info_goods_count_san_text, info_pack_count_stock_text,
            info_pack_count_san_text, info_goods_type_stock_text, info_goods_type_san_text;
    private LinearLayout mLayoutStockQty,mLayoutPackQty;

    private TextView subPackQtyText,txt_batch_info,txt_batch_info_title;//生产批次

    /**
     * Expected contents of the scanned bin as returned by getPlanDetailByBin; mTempSkuIds lists
     * SKUs that come without a quantity.
     */
    private  JSONObject mTempSkuQtys = null;
    private  List<String> mTempSkuIds = null;
    /**
     * Expected quantity per SKU, summed over the loose stock and all packs and counting only
     * positive values. It is shown as stock when mIsShowStock is "true", and only reSet clears it.
     */
    private  Map<String,Integer> mTempSkuQty= new HashMap<>();
    private JSONArray mTempPackQtys = null;

    /**
     * Serial codes already counted in this bin, stored as scanned; a second scan of the same code
     * is refused.
     */
    private Set<Object> mSkuSNList =new HashSet<>();

    private TextView packOrSkuTxt;
    private RelativeLayout rl_sku;

    private View qtyParentView;
    /**
     * String flag, "true" when TaskShowSkuType is 2, that lets expected stock quantities appear
     * next to the counted ones.
     */
    private String mIsShowStock;
    private IatUtil mIatUtil;
    private String packId = "";
    /**
     * Warehouse number from the intent, 1 by default; inputSku uses it to pick which
     * BinMultipleSku setting applies.
     */
    private int mWhId = 1;

    private String mPackId = "";
    /**
     * pack_type of the bin. A value of "Pack" together with WmsSimplifyPack makes a batch
     * mandatory for batch-enabled SKUs.
     */
    private String mPackType = "";
    private String mSkutId = "";
    /**
     * Batch rows of the bin, matched by sku_id; each may carry pb_id, pb_date, pb_supplier and
     * pb_supplier_name.
     */
    private JSONArray mItems = null;
    /**
     * Rows of the SKU list. The adapter holds this same list, so it is cleared and refilled in
     * place and then followed by notifyDataSetChanged.
     */
    private List<BinSkuItem> mSkuList = new ArrayList<>();
    private RecyclerView mRvSku;
    private TaskItemSkuAdapter mSkuAdapter;
    /**
     * Batch chosen for the SKU being counted. inputSku fills it from mItems, or
     * ErpBatchInfoActivity supplies it, and appandSkuExInfo clears it once stored.
     */
    private String mBatchId = "";
    private String mCreated = "";
    private String mEndDate = "";
    private int mSupplierId = 0;
    /**
     * Threshold read from AUTO_MAX_NUMBER, 999999 when unset; any entered quantity at or above it
     * needs confirmation.
     */
    private int max = 0;
    private String mSupplierName = "";
    /**
     * True while the current SKU needs a production batch; it is cleared after a stored count and
     * on reset.
     */
    private boolean mIsEnableProductionBatch = false;
    private String mProductionBatchFormat = "";
    private View ll_batch_info;
    private ImageView btn_batch_info;
    private ImageView btn_speech;
    private View confirmBtn;
    private View nextPackBtn;
    private View resetBtn;
    /**
     * Set after the user picks one code in ErpSkuListActivity, so the repeated lookup does not
     * open the picker again; a completed lookup resets it.
     */
    private boolean isChooseSkuCode = false;
    /**
     * Quantity embedded in the last code scanned in the SKU field. When it is above zero and
     * counting is not by each, inputSku enters it without waiting for the user.
     */
    int skuQty = 0;

    @Override
    public String getEachTag() {
        return "INVENTORY_EACH";
    }

    /**
     * setUpIat and initComponse must run before initValue, because initValue reads the views and
     * may restore a cached bin straight away.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_stocktask_item);
        setUpIat();
        initComponse();
        initValue();
    }

    /**
     * Reads the intent extras and settings, lays out the fields for the pack mode, then either
     * resumes a cached bin or starts fresh.
     */
    private void initValue() {

        // Integer.valueOf throws if AUTO_MAX_NUMBER holds text that is not a number.
        max = TextUtils.isEmpty(mSp.getJustSetting("AUTO_MAX_NUMBER"))?999999:Integer.valueOf(mSp.getJustSetting("AUTO_MAX_NUMBER"));
        titleTxt.setText("商品盘点");
        mTaskId = getIntent().getStringExtra("taskId");
        mIsOpenPack = getIntent().getStringExtra("isOpenPack");

        mIsShowStock = _WMSSetting.TaskShowSkuType == 2 ? "true" : "false";
        mWhId = getIntent().getIntExtra("whId",1);

        // getNextPlan removes this key together with the bin keys once the server has no bin left.
        aCache.put(CACHE_TASK_KEY, mTaskId);

        // In the simplified flow the scan field takes SKU codes only and the separate SKU field is
        // hidden. Otherwise, pack counting shows the row that holds the next-pack button.
        if(_WMSSetting.WmsSimplifyPack){
            packOrSkuTxt.setText("商品编码");
            rl_sku.setVisibility(View.GONE);
        }else if(mIsOpenPack.equalsIgnoreCase("true")){
            ((LinearLayout)nextPackBtn.getParent()).setVisibility(View.VISIBLE);
        }
        // Without pack counting the SKU field is hidden, so every SKU is scanned in the
        // pack-or-SKU field and counted as loose.
        if(!mIsOpenPack.equalsIgnoreCase("true")){
            rl_sku.setVisibility(View.GONE);
        }

        setFocusAndSetText(binEdit,"");
        // In by-each mode every scan counts one unit, so the quantity row is hidden.
        qtyParentView = (View)skuQtyEdit.getParent();
        qtyParentView.setVisibility(isByEach?View.GONE:View.VISIBLE);

        // A cached bin means counting was under way. Counts, packs and serial codes are restored,
        // then the plan is reloaded so the expected stock and the open pack id reappear.
        if(!StringUtil.isEmpty(aCache.getAsString(CACHE_BIN_KEY))){
           binEdit.setText(aCache.getAsString(CACHE_BIN_KEY));
            mSkuQtys = aCache.getAsJSONObject(CACHE_SKUQTYS_KEY, new JSONObject());
            mPackQtys = aCache.getAsJSONArray(CACHE_PACKQYTS_KEY, new JSONArray());
            mSkuSNList = aCache.getAsSet(CACHE_SNS_KEY,new HashSet());
            mLastPackQtys = aCache.getAsJSONObject(CACHE_LASTPACKSKUQTYS_KEY);
            // The open pack is taken back as the list's entry with its PackId, so later scans
            // into it reach the list.
            for (int index = 0; mLastPackQtys != null && index < mPackQtys.size(); index++) {
                if (StringUtil.getString(mPackQtys.getJSONObject(index), "PackId", "").equalsIgnoreCase(StringUtil.getString(mLastPackQtys, "PackId", ""))) {
                    mLastPackQtys = mPackQtys.getJSONObject(index);
                    break;
                }
            }
            getPlanDetailByBin(binEdit.getText().toString());
        }else{
            // With no cached bin, reSet clears the screen and fetches the next bin to count.
            reSet();
        }
    }

    /**
     * Binds views and listeners. The same enterListener serves the bin, pack-or-SKU and SKU fields
     * and tells them apart by view id.
     */
    private void initComponse() {
        titleTxt = (TextView) findViewById(R.id.top_title);
        info_goods_count_stock_text = (TextView) findViewById(R.id.info_goods_count_stock_text);
        info_goods_count_san_text = (TextView) findViewById(R.id.info_goods_count_san_text);
        info_pack_count_stock_text = (TextView) findViewById(R.id.info_pack_count_stock_text);
        info_pack_count_san_text = (TextView) findViewById(R.id.info_pack_count_san_text);
        info_goods_type_stock_text = (TextView) findViewById(R.id.info_goods_type_stock_text);
        info_goods_type_san_text = (TextView) findViewById(R.id.info_goods_type_san_text);
        mLayoutStockQty = (LinearLayout) findViewById(R.id.layout_stock_qty);
        mLayoutPackQty = (LinearLayout) findViewById(R.id.layout_pack_qty);
        sanTxt = (TextView) findViewById(R.id.san_goods_no_text);
        subPackQtyText = (TextView) findViewById(R.id.txt_SubPackQty);
        backup_edit = (EditText) findViewById(R.id.backup_edit);
        binEdit = (EditText) findViewById(R.id.bin_edit);
        rl_sku = (RelativeLayout) findViewById(R.id.rl_sku);
        packOrSkuTxt = (TextView) findViewById(R.id.goods_position_flag);
        ll_batch_info = (View) findViewById(R.id.ll_batch_info);
        btn_batch_info = (ImageView) findViewById(R.id.btn_batch_info);
        txt_batch_info =(TextView) findViewById(R.id.txt_batch_info);
        txt_batch_info_title = (TextView) findViewById(R.id.txt_batch_info_title);

        // With ENDDATE_PRODUCTDATE on, the batch caption also names the production date, end date
        // and supplier.
        if (mSp.getJustSettingBoolean("ENDDATE_PRODUCTDATE", false)){
            txt_batch_info_title.setText("生产批次/生产日期/截止日期/供应商");
        }
        skuEdit = (EditText) findViewById(R.id.goods_no_edit);
        packOrSkuEdit = (EditText) findViewById(R.id.goods_position_edit);
        skuQtyEdit = (EditText) findViewById(R.id.goods_count_edit);
        addEditChangTextListener(binEdit);
        addEditChangTextListener(packOrSkuEdit);
        addEditChangTextListener(skuEdit);
        addEditChangNumTextListener(skuQtyEdit);
        nextPackBtn = findViewById(R.id.next_pack_btn);
        confirmBtn = findViewById(R.id.confirm_btn);
        resetBtn = findViewById(R.id.reset_btn);
        btn_speech = (ImageView) findViewById(R.id.btn_speech);
        packOrSkuEdit.setOnEditorActionListener(enterListener);
        binEdit.setOnEditorActionListener(enterListener);
        skuEdit.setOnEditorActionListener(enterListener);

        // Toggles by-each mode; the quantity row is shown only when switchByeach returns false.
        zhuTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(switchByeach()){
                    qtyParentView.setVisibility(View.GONE);
                }else{
                    qtyParentView.setVisibility(View.VISIBLE);
                }
            }
        });

        // 绑定数字类型回车事件
        setNumEditView(skuQtyEdit, new Handler() {
            // Enter in the quantity field refuses empty or non-integer input. A value at or above
            // max first asks for confirmation (for example 1000000 against the default 999999),
            // and declining clears the field.
            @Override
            public void handleMessage(Message msg) {
                // 输入数量回车事件

                String qty = skuQtyEdit.getText().toString().trim();
                if (StringUtil.isEmpty(qty)) {
                    showToast("请输入盘点数量");
                    return;
                }
                if (!StringUtil.isInteger(qty)) {
                    skuQtyEdit.setText("");
                    showToast("请输入正确的盘点数量");
                    return;
                }
                if(Integer.valueOf(qty) >= max){
                    DialogJst.sendConfrimMessage(mBaseActivity, "数量超过预设值，是否确认输入准确？", new Handler(){
                        @Override
                        public void handleMessage(Message msg) {
                            doCountEnter();
                        }
                    }, new Handler(){
                        @Override
                        public void handleMessage(Message msg) {
                            skuQtyEdit.setText("");
                        }
                    });
                }else{
                    doCountEnter();
                }

            }
        });

        mRvSku = (RecyclerView) findViewById(R.id.rv_sku);
        mRvSku.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mSkuAdapter = new TaskItemSkuAdapter(mSkuList, this);
        mRvSku.setAdapter(mSkuAdapter);
        // One listener serves every button and dispatches on the clicked view.
        confirmBtn.setOnClickListener(btnClick);
        resetBtn.setOnClickListener(btnClick);
        btn_speech.setOnClickListener(btnClick);
        nextPackBtn.setOnClickListener(btnClick);
        btn_batch_info.setOnClickListener(btnClick);
    }

    /**
     * Speech recognition fills the remark field, which saveJSON sends as remark; errors are
     * ignored.
     */
    private void setUpIat() {
        mIatUtil = new IatUtil(ErpTaskItemActivity.this, new IatUtil.OnIatResult() {

            @Override
            public void onResult(String value) {
                backup_edit.setText(value);
            }
            @Override
            public void onError(String value) {
            }
        });
    }

    /**
     * 数字类型回车事件
     */
    private void doCountEnter() {
        // These checks repeat those of the Enter handler because inputSku also calls this method
        // directly with an embedded quantity.
        String qty = skuQtyEdit.getText().toString().trim();
        if (StringUtil.isEmpty(qty)) {
            showToast("请输入盘点数量");
            return;
        }
        if (!StringUtil.isInteger(qty)) {
            skuQtyEdit.setText("");
            showToast("请输入正确的盘点数量");
            return;
        }
        // A second test through StringUtil.isInt shows err_number_out and clears the field when it
        // fails.
        if (!StringUtil.isInt(qty)) {
            showToast(R.string.err_number_out);
            skuQtyEdit.setText("");
            return;
        }
        // By operator precedence this reads: the SKU is batch-enabled, and either the bin is a
        // pack-type bin in the simplified flow or batches are kept by bin, and no batch has been
        // chosen.
        if (mIsEnableProductionBatch && (mPackType.equalsIgnoreCase("Pack") && _WMSSetting.WmsSimplifyPack || _WMSSetting.EnableProducedBatchByBin)
                && StringUtil.isEmpty(mBatchId)) {
            showToast("当前商品必须填入生产批次信息");
            return;
        }
        // The SKU field holds the SKU when counting inside a pack; otherwise the code sits in the
        // pack-or-SKU field.
        String skuId = skuEdit.getText().toString();
        if (StringUtil.isEmpty(skuId)) {
            skuId = packOrSkuEdit.getText().toString();
        }
        int qtyInt = StringUtil.toInt(qty);
        //开启生产批次且SKU拆包率开启
        if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && subPackQtyText.getText().length() > 0) {
            // With sub-pack quantity on, the entry counts packages. The label "X 12" gives 12, so
            // entering 3 stores 36.
            qtyInt *= Integer.parseInt(subPackQtyText.getText().toString().replace("X ",""));
        }


        // Zero is accepted, which records an explicit empty count for the SKU.
        if (qtyInt >= 0 && qtyInt <= StringUtil.MaxInputCount) {
            // appandSkuExInfo returns false only when a required batch is missing; the screen
            // refreshes either way.
            if (appandSkuExInfo(skuId, qtyInt)) {
                playEnd();
                mIsEnableProductionBatch = false;
            }
            showScanCount(skuId);

            // Marks the matching expected row as counted, comparing ids without regard to case.
            for (int i = 0;i < mSkuList.size();i++){
                if (mSkuList.get(i).sku_id.equalsIgnoreCase(skuId)){
                    mSkuList.get(i).isInventory = true;
                }
            }

            mSkuAdapter.notifyDataSetChanged();

            // Replaces the kind count just set by showScanCount with the number of loose SKU keys.
            info_goods_type_san_text.setText((mSkuQtys != null ? mSkuQtys.keySet().size() : 0) + "");
            // Clears the quantity, the sub-pack label and the batch display for the next scan.
            skuQtyEdit.setText("");
            subPackQtyText.setVisibility(View.GONE);
            subPackQtyText.setText("");
            ll_batch_info.setVisibility(View.GONE);
            txt_batch_info.setText("");
        } else {
            showToast(R.string.err_number_out);
        }

    }

    /**
     * Totals the counted quantity of skuId over loose goods and every pack, and counts distinct
     * SKUs across both. For example, loose A=3 plus a pack with A=2 and B=1 shows 5 for A and 2
     * kinds. An empty skuId blanks the quantity fields but still updates the kind count.
     */
    private void showScanCount(String skuId){
        int goodsSan_count_san = 0;
        Set<Object> goodsCode = new HashSet<>();
        if (!StringUtil.isEmpty(skuId) && mSkuQtys.containsKey(skuId)) {
            // Batch mode stores objects, so the quantity is read from their qty field.
            goodsSan_count_san += _WMSSetting.EnableProducedBatch && (_WMSSetting.EnableProducedBatchByBin || _WMSSetting.WmsSimplifyPack) ? mSkuQtys.getJSONObject(skuId).getInteger("qty") : mSkuQtys.getIntValue(skuId);
        }
        goodsCode.addAll(mSkuQtys.keySet());
        for (int i = 0; i < mPackQtys.size(); i++) {
            JSONObject packItem = mPackQtys.getJSONObject(i);
            JSONObject packSkuQtys = StringUtil.getJSONObject(packItem, "SkuQtys",new JSONObject());
            if (!StringUtil.isEmpty(skuId) && packSkuQtys.containsKey(skuId)) {
                goodsSan_count_san += _WMSSetting.EnableProducedBatch && (_WMSSetting.EnableProducedBatchByBin || _WMSSetting.WmsSimplifyPack) ? packSkuQtys.getJSONObject(skuId).getInteger("qty") : packSkuQtys.getIntValue(skuId);
            }
            goodsCode.addAll(packSkuQtys.keySet());
        }
        if (!StringUtil.isEmpty(skuId)) {
            info_goods_count_san_text.setText(String.valueOf(goodsSan_count_san));

        } else {
            info_goods_count_stock_text.setText("");
            info_goods_count_san_text.setText("");

        }
        info_goods_type_san_text.setText("" + goodsCode.size());


    }

    /**
     * 重置
     */
    private void reSet(){
        // Clears the inputs; in by-each mode the quantity starts at 1.
        binEdit.setText("");
        packOrSkuEdit.setText("");
        skuEdit.setText("");

        if(isByEach){
            skuQtyEdit.setText("1");
        }else{
            skuQtyEdit.setText("");
        }

        sanTxt.setText("-------");
        cleanSkuInfo();
        backup_edit.setText("");
        // Both branches hide the stock and pack rows and set every counter to zero.
        if (mIsShowStock.equalsIgnoreCase("false")) {
            mLayoutStockQty.setVisibility(View.GONE);
            mLayoutPackQty.setVisibility(View.GONE);
            info_goods_count_stock_text.setText("0");
            info_pack_count_stock_text.setText("0");
            info_goods_type_stock_text.setText("0");

            info_goods_count_san_text.setText("0");
            info_pack_count_san_text.setText("0");
            info_goods_type_san_text.setText("0");

        } else {
            mLayoutStockQty.setVisibility(View.GONE);
            mLayoutPackQty.setVisibility(View.GONE);
            info_goods_count_stock_text.setText("0");
            info_goods_count_san_text.setText("0");
            info_pack_count_stock_text.setText("0");
            info_pack_count_san_text.setText("0");
            info_goods_type_stock_text.setText("0");
            info_goods_type_san_text.setText("0");

        }
        // Drops all counted state, including serial codes and expected totals, and closes any open
        // pack.
        packId = "";
        mSkuQtys.clear();
        mPackQtys.clear();
        mSkuSNList.clear();
        mTempSkuQty.clear();
        mLastPackQtys = null;
        // The cached bin is checked here, before it is removed below. If a start was recorded and
        // a plan is known, clearStockPlan releases the bin and fetches the next one on success;
        // otherwise the next bin is fetched at once.
        if (StringUtil.isEmpty(aCache.getAsString(CACHE_BIN_KEY))) {
            getNextPlan();
        } else {
            if(mStockPlan != null){
               //取消占用
               clearStockPlan();
            }else{
               getNextPlan();
           }
        }
        setFocusAndSetText(binEdit,"");

        // In the simplified flow the SKU row stays hidden after a reset.
        if(_WMSSetting.WmsSimplifyPack){
            ((RelativeLayout)skuEdit.getParent()).setVisibility(View.GONE);
        }

        // CACHE_TASK_KEY is left in place, so the task itself is still remembered.
        aCache.remove(CACHE_BIN_KEY);
        aCache.remove(CACHE_SKUQTYS_KEY);
        aCache.remove(CACHE_LASTPACKSKUQTYS_KEY);
        aCache.remove(CACHE_PACKQYTS_KEY);
        aCache.remove(CACHE_SNS_KEY);
        mIsEnableProductionBatch = false;
        ll_batch_info.setVisibility(View.GONE);
        txt_batch_info.setText("");
    }

    /**
     * 扫描事件监听enterListener
     */
    TextView.OnEditorActionListener enterListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Acts only on Enter, and every path returns true so the editor action is consumed.
            if (isKeyEnter(actionId, event)) {
                if (v.getId() == binEdit.getId()) {
                    // formatInput normalises the scanned bin before the plan lookup.
                    String bin = StringUtil.formatInput(binEdit.getText().toString());
                    if (bin.isEmpty()) {
                        showToast("请扫描库位");
                        setFocusAndSetText(binEdit, "");
                        return true;
                    }
                    getPlanDetailByBin(bin);
                } else if (v.getId() == packOrSkuEdit.getId()) {
                    final String packOrSkuId = packOrSkuEdit.getText().toString();
                    if (packOrSkuId.isEmpty()) {
                        showToast("请扫描箱号或条码");
                        return true;
                    }
                    sanTxt.setText(packOrSkuId);
                    // A quantity carried by an earlier code in the SKU field does not apply here.
                    skuQty = 0;
                    // In the simplified flow, a code the SKU lookup rejects is passed on to
                    // checkSkuOrPack, which refuses a pack answer in this mode.
                    if (_WMSSetting.WmsSimplifyPack) {
                        CommonRequest.getSkuInfo(packOrSkuId, ErpTaskItemActivity.this, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                AjaxInfo a = (AjaxInfo) msg.obj;
                                if(!a.IsSuccess){
                                    //报错或不是商品条码时，需要当作箱码进行处理
                                    checkSkuOrPack(packOrSkuId);
                                }else{
                                    // Clearing the open pack makes inputSku count this SKU as
                                    // loose.
                                    mLastPackQtys = null;
                                    SkuInfo info = (SkuInfo) a.Obj;

                                    // A code shared by several SKUs opens ErpSkuListActivity with
                                    // request 106; the chosen SKU comes back through
                                    // onActivityResult and loadSkuInfo.
                                    if (info.skuCodeItems != null && info.skuCodeItems.size() > 1 && !isChooseSkuCode) {
                                        Intent intent = new Intent();
                                        intent.setClass(ErpTaskItemActivity.this, ErpSkuListActivity.class);
                                        //传递集合数据
                                        Bundle bundle = new Bundle();
                                        bundle.putString("skuCodeItems", info.skuCodeItems.toJSONString());
                                        intent.putExtras(bundle);
                                        startActivityForResult(intent, 106);
                                        setFocusAndSetText(packOrSkuEdit, "");
                                        return;
                                    }
                                    isChooseSkuCode = false;

                                    packOrSkuEdit.setText(info.SkuId);
                                    inputSku(a);
                                }

                            }
                        });
                    } else {
                        // With one SKU for many codes, the code is first resolved to a SKU id and
                        // checkSkuOrPack then receives that id. A failed lookup stops here with an
                        // error.
                        if (_WMSSetting.OneToMoreSkuPick) {//一物多码
                            CommonRequest.getSkuInfo(packOrSkuId, ErpTaskItemActivity.this, new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    AjaxInfo a = (AjaxInfo) msg.obj;
                                    if(!a.IsSuccess){
                                        DialogJst.showError(mBaseActivity, a.ErrorMsg, 3);
                                        setFocusAndSetText(skuEdit, "");
                                    }else{
                                        SkuInfo skuInfo = (SkuInfo)a.Obj;
                                        if (skuInfo.skuCodeItems != null && skuInfo.skuCodeItems.size() > 1 && !isChooseSkuCode) {
                                            Intent intent = new Intent();
                                            intent.setClass(ErpTaskItemActivity.this, ErpSkuListActivity.class);
                                            //传递集合数据
                                            Bundle bundle = new Bundle();
                                            bundle.putString("skuCodeItems", skuInfo.skuCodeItems.toJSONString());
                                            intent.putExtras(bundle);
                                            // Request 107 sends the picked SKU back through
                                            // checkSkuOrPack, just as this branch does.
                                            startActivityForResult(intent, 107);
                                            setFocusAndSetText(packOrSkuEdit, "");
                                            return;
                                        }
                                        isChooseSkuCode = false;

                                        packOrSkuEdit.setText(skuInfo.SkuId);
                                        checkSkuOrPack(skuInfo.SkuId);
                                    }

                                }

                            });
                        } else {
                            checkSkuOrPack(packOrSkuId);
                        }

                    }

                } else if (v.getId() == skuEdit.getId()) {
                    // formatSkuEx reads the SKU field text, and checkSkuId may refuse it, which
                    // ends the scan.
                    String skuId = Utility.formatSkuEx(skuEdit);
                    if (skuId.isEmpty()) {
                        showToast("请扫描商品编号");
                        return true;
                    }
                    if(!checkSkuId(skuId)){
                        return true;
                    }

                    // The same batch rule as in doCountEnter, applied before the SKU is looked up.
                    if(mIsEnableProductionBatch && (mPackType.equalsIgnoreCase("Pack") && _WMSSetting.WmsSimplifyPack
                            || _WMSSetting.EnableProducedBatchByBin) && StringUtil.isEmpty(mBatchId)){
                        showToast("当前商品必须填入生产批次信息");
                        return true;
                    }
                    sanTxt.setText(skuId);

                    // skuScanInfoParse splits the scan into a SKU id and an optional quantity. Qty
                    // defaults to 0, which leaves quantity entry to the user.
                    JSONObject skuResult = CommonRequest.skuScanInfoParse(skuId);
                    skuQty = StringUtil.getIntValue(skuResult, "Qty", 0);
                    skuId = StringUtil.getString(skuResult, "SkuId", "");
                    //重置生产批次信息
                    mBatchId = "";
                    // These resets drop the previous SKU's batch state so it cannot attach to this
                    // one.
                    mCreated = "";
                    mSupplierId = 0;
                    mSupplierName = "";
                    mIsEnableProductionBatch = false;
                    mProductionBatchFormat = "";
                    loadSkuInfo(skuId);
                }
            }
            return true;
        }
    };


    View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Confirm saves after a prompt. With nothing scanned, the prompt asks to record the
            // bin as empty, and saveJSON then sends empty maps.
            if (v == confirmBtn) {
                if (mSkuQtys.isEmpty() && mPackQtys.isEmpty()) {
                    DialogJst.sendConfrimMessage(mBaseActivity, "未扫描商品,确认盘空仓位", new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            saveJSON();
                        }
                    });
                } else {
                    DialogJst.sendConfrimMessage(mBaseActivity, "确认盘点?", new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            saveJSON();
                        }
                    });
                }
            } else if (v == resetBtn) {
                // Reset asks for confirmation first, then calls playEnd and reSet.
                DialogJst.sendConfrimMessage(mBaseActivity, "是否重置？", new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        playEnd();
                        reSet();
                    }
                });
            } else if (v == btn_speech) {
                // Without record-audio permission, a tip dialog offers to request it.
                // requestPermissions exists only from API 23, so on older devices the dialog is
                // simply dismissed.
                if (ContextCompat.checkSelfPermission(ErpTaskItemActivity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {// 没有权限，申请权限。
                    AlertHelper.showTipDialog(ErpTaskItemActivity.this, "请打开应用录音权限，使用语音输入", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},
                                        1246);// 申请权限
                            }
                            AlertHelper.dismissTipDialog();
                        }
                    });
                } else {
                    mIatUtil.ofSpeechRecord();
                }
            } else if (v == nextPackBtn) {
                // Next pack closes the open pack, so the next scan in the pack-or-SKU field counts
                // as loose or opens another pack; the closed pack stays in mPackQtys.
                if (mLastPackQtys != null) {
                    mLastPackQtys = null;
                    setFocusAndSetText(packOrSkuEdit, "");
                } else {
                    ToastUtil.getInstance().showToast("当前不是箱盘点");
                }
            }else if(v == btn_batch_info){
                // The batch screen receives the current bin, SKU and batch values and returns its
                // choice with request 1001.
                String bin = StringUtil.formatInput(binEdit.getText().toString());

                Intent intent = new Intent(ErpTaskItemActivity.this, ErpBatchInfoActivity.class);
                intent.putExtra("bin", bin);
                intent.putExtra("sku_id", mSkutId);
                intent.putExtra("batch_id",mBatchId);
                intent.putExtra("created",mCreated);
                intent.putExtra("enddate",mEndDate);
                intent.putExtra("supplier_id",mSupplierId);
                intent.putExtra("supplier_name",mSupplierName);
                intent.putExtra("IsEnableProductionBatch",mIsEnableProductionBatch);
                intent.putExtra("ProductionBatchFormat",mProductionBatchFormat);
                startActivityForResult(intent, 1001);
            }
        }
    };

    /**
     * 按箱号或商品条码加载盘点信息
     */
    private void checkSkuOrPack(final String packOrSkuId) {
        // Sends the scanned code and the current bin to LoadPackOrSkuInfo; the first character of
        // the reply decides the path.
        List<Object> paramList = new ArrayList<>();
        paramList.add(packOrSkuId);
        paramList.add(binEdit.getText().toString());

        JustRequestUtil.post(this, "/app/wms/stockTask/stockTaskList.aspx#isAllowReturnValue=true", "LoadPackOrSkuInfo", paramList, new RequestCallBack<Object>() {

            @Override
            public void onSuccess(Object result, String message) {
                // A JSON object is SKU info. It is stored in SkuCache with the upper-cased scanned
                // code as UnSkuId, then wrapped in an AjaxInfo so inputSku can treat it like any
                // lookup result.
                if (result.toString().startsWith("{")) {
                    SkuInfo skuInfo = CommonRequest.getSkuInfo(result.toString(), packOrSkuId, true, true);
                    skuInfo.srcScanTxt = packOrSkuId;
                    //更新SKU信息
                    SkuCache skuCache = new SkuCache(mBaseActivity);
                    TblSku tblSku = new TblSku();
                    tblSku.setIId(skuInfo.IId);
                    tblSku.setPic(skuInfo.pic);
                    tblSku.setNumSkuId(skuInfo.NumSkuId);
                    tblSku.setPropertiesValue(skuInfo.PropertiesValue);
                    tblSku.setSkuCode(skuInfo.SkuCode);
                    tblSku.setSkuId(skuInfo.SkuId);
                    tblSku.setUnSkuId(packOrSkuId.toUpperCase());
                    tblSku.setJsonStr(result.toString());
                    tblSku.setEnabled(skuInfo.enabled);
                    tblSku.setEnableString(skuInfo.EnableString);
                    skuCache.set(tblSku);
                    AjaxInfo a = new AjaxInfo();
                    a.IsSuccess = true;
                    a.SrcReturnValue = result.toString();
                    a.Obj = skuInfo;
                    // A SKU reached through this path is counted as loose, so no pack stays open.
                    mLastPackQtys = null;
                    inputSku(a);

                } else if (result.toString().startsWith("[")) {
                    if(_WMSSetting.WmsSimplifyPack){
                        DialogJst.showError(mBaseActivity, "开启简化流程，不允许输入箱号！", 3);
                        setFocusAndSetText(packOrSkuEdit, "");
                        return;
                    }
                    // recordStartTime reads mStockPlan, so a bin plan must have loaded before a
                    // pack is scanned.
                    recordStartTime();
                    mLastPackQtys = null;
                    // Rescanning a pack reopens its existing entry, matched by PackId without
                    // regard to case; otherwise a new empty entry is appended.
                    for (int index = 0;index<mPackQtys.size();index++){
                       JSONObject lastPack = mPackQtys.getJSONObject(index);
                       if(StringUtil.getString(lastPack,"PackId","").equalsIgnoreCase(packOrSkuId)){
                           mLastPackQtys = lastPack;
                           break;
                       }
                    }
                    if(mLastPackQtys == null){
                        mLastPackQtys = new JSONObject();
                        mLastPackQtys.put("PackId",packOrSkuId);
                        mLastPackQtys.put("SkuQtys",new JSONObject());
                        mPackQtys.add(mLastPackQtys);
                    }

                    playEnd();//box,每次扫描后，都要响起提示音

                    // With pack counting on, focus moves to the SKU field so the contents can be
                    // scanned one by one. Otherwise the server list becomes the pack contents.
                    if (mIsOpenPack.equalsIgnoreCase("true")) {
                        setFocusAndSetText(skuEdit,"");
                    } else {
                        setFocusAndSetText(packOrSkuEdit, "");
                        JSONArray list = JSONObject.parseArray(result.toString());

                        // Each line replaces the SKU's quantity rather than adding to it, so
                        // rescanning a pack gives the same totals: a list with A=4 sets A to 4
                        // however often it is scanned.
                        for (int i = 0; i < list.size(); i++) {
                            JSONObject item = list.getJSONObject(i);
                            if(_WMSSetting.EnableProducedBatch && (_WMSSetting.EnableProducedBatchByBin || _WMSSetting.WmsSimplifyPack)){
                                JSONObject info = new JSONObject();
                                info.put("qty",item.getIntValue("qty"));
                                mLastPackQtys.getJSONObject("SkuQtys").put(item.getString("sku_id"), info);
                            }else {
                                mLastPackQtys.getJSONObject("SkuQtys").put(item.getString("sku_id"), item.getIntValue("qty"));
                            }
                        }

                        showScanCount("");
                    }
                    info_pack_count_san_text.setText((mPackQtys != null ? mPackQtys.size() : 0)+ "");
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                // On failure the scan field is cleared for another attempt.
                DialogJst.showError(mBaseActivity, error_msg, 3);
                setFocusAndSetText(packOrSkuEdit,"");
            }
        });
    }

    /**
     * 商品信息
     */
    private void loadSkuInfo(final String sku){
        // Looks up the SKU typed in the SKU field. Several codes open the picker with request 105;
        // otherwise the result goes to inputSku.
        CommonRequest.getSkuInfo(sku, ErpTaskItemActivity.this,new Handler(){
            @Override
            public void handleMessage(Message msg) {
                try {
                    AjaxInfo a = (AjaxInfo) msg.obj;
                    if (a != null) {
                        if(!a.IsSuccess){
                            DialogJst.showError(mBaseActivity, a.ErrorMsg, 3);
                            setFocusAndSetText(skuEdit, "");
                            return;
                        } else {
                            SkuInfo skuInfo = (SkuInfo) a.Obj;
                            if (skuInfo.skuCodeItems != null && skuInfo.skuCodeItems.size() > 1 && !isChooseSkuCode) {
                                Intent intent = new Intent();
                                intent.setClass(ErpTaskItemActivity.this, ErpSkuListActivity.class);
                                //传递集合数据
                                Bundle bundle = new Bundle();
                                bundle.putString("skuCodeItems", skuInfo.skuCodeItems.toJSONString());
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 105);
                                setFocusAndSetText(skuEdit, "");
                                return;
                            }
                            skuEdit.setText(skuInfo.SkuId);
                            isChooseSkuCode = false;
                            // Stores the resolved SKU in the inherited mSkuInfo field.
                            mSkuInfo = skuInfo;
                            inputSku(a);
                        }
                    }
                } catch (Exception e) {
                    DialogJst.showError(mBaseActivity, e, 4);
                    setFocusAndSetText(skuEdit, "");
                }
            }
        });
    }


    /**
     * 加载商品信息并直接保存
     */
    private void inputSku(AjaxInfo a) {
        // The raw reply is parsed again to get SkuId and to feed showSkuInfo.
        JSONObject skuInfo = JSONObject.parseObject(a.SrcReturnValue);
        String skuId = skuInfo.getString("SkuId");

        if(mSkuQtys == null)
            mSkuQtys = new JSONObject();

        // Per-warehouse single-SKU rule, applied to warehouses 1 to 4 only: once loose counts
        // exist, a different SKU is refused. For example, in warehouse 2 with BinMultipleSku2 off
        // and A counted, scanning B shows an error and counts nothing. Pack contents are not
        // checked.
        if((!_WMSSetting.BinMultipleSku1 && mWhId == 1) //1号仓不放多商品
                || (!_WMSSetting.BinMultipleSku2 && mWhId == 2)  //2号仓不放多商品
                || (!_WMSSetting.BinMultipleSku3 && mWhId == 3)  //3号仓不放多商品
                || (!_WMSSetting.BinMultipleSku4 && mWhId == 4) //4号仓不放多商品
                ){
            if(mSkuQtys.size() > 0){
                if(!mSkuQtys.containsKey(skuId)){
                    DialogJst.showError(mBaseActivity, "开启一仓一货，不允许放多个商品。", 2);
                    return;
                }
            }
        }

        // Each accepted SKU scan calls recordStartTime. Its success caches the bin, which later
        // lets initValue resume it and reSet release it.
        recordStartTime();
        // Serial-coded SKUs are tracked by the scanned text. A repeat is refused and focus returns
        // to the field used in the current mode.
        if(((SkuInfo) a.Obj).IsSkuSN){
            if(mSkuSNList.contains(((SkuInfo) a.Obj).srcScanTxt)){

                DialogJst.showError(mBaseActivity,"唯一码已扫描",1);
                if(mLastPackQtys == null)
                    setFocusAndSetText(packOrSkuEdit, "");
                else
                    setFocusAndSetText(skuEdit, "");
                return;
            }
            // The code is recorded before counting; a failed by-each count removes it again below.
            mSkuSNList.add(((SkuInfo) a.Obj).srcScanTxt);
            aCache.put(CACHE_SNS_KEY, mSkuSNList);
        }

        //初始化批次信息
        if(_WMSSetting.EnableProducedBatch){
            // Batch values come first from the bin row that matches the SKU. Non-empty values
            // already counted loose for it then override them, and the end date is derived from
            // the production date.
            mBatchId = "";
            mCreated = "";
            mEndDate = "";
            mSupplierId = 0;
            mSupplierName = "";
            //赋值是否启用生产批次
            mIsEnableProductionBatch = ((SkuInfo) a.Obj).IsEnableProductionBatch;
            //赋值生产批次格式
            mProductionBatchFormat = ((SkuInfo) a.Obj).ProductionBatchFormat;
            ll_batch_info.setVisibility(mIsEnableProductionBatch ? View.VISIBLE : View.GONE);
            if (mIsEnableProductionBatch){
                if (mItems != null){
                    for (int i = 0; i < mItems.size(); i++){
                        JSONObject mJsObj = mItems.getJSONObject(i);
                        if (StringUtil.getString(mJsObj, "sku_id", "").equalsIgnoreCase(skuId)){
                            //获取生产批次id
                            mBatchId = StringUtil.getString(mJsObj, "pb_id", "");
                            //获取生产日期
                            mCreated = StringUtil.getString(mJsObj, "pb_date", "");
                            //获取供应商id
                            mSupplierId = StringUtil.getIntValue(mJsObj, "pb_supplier", 0);
                            //获取供应商名称
                            mSupplierName = StringUtil.getString(mJsObj, "pb_supplier_name", "");

                            if (mSkuQtys != null && mSkuQtys.containsKey(skuId)){
                                JSONObject item = mSkuQtys.getJSONObject(skuId);
                                if (item.containsKey("batch_id") && !StringUtil.isEmpty(item.getString("batch_id"))){
                                    mBatchId = item.getString("batch_id");
                                }

                                if (item.containsKey("created") && !StringUtil.isEmpty(item.getString("created"))){
                                    mCreated = item.getString("created");
                                }

                                if (item.containsKey("supplier_id") && item.getInteger("supplier_id") != 0){
                                    mSupplierId = item.getInteger("supplier_id");
                                }
                            }
                            //获取截止日期
                            mEndDate = getEndDate(skuId, mCreated);
                            break;
                        }
                    }
                }

                //生产批次显示规则
                if (StringUtil.isEmpty(mBatchId)){
                    txt_batch_info.setText("");
                }else {

                    // Rule 2 adds the supplier name, and ENDDATE_PRODUCTDATE adds the end date.
                    if (_WMSSetting.ProducedBatchWarehouseRules != 2){
                        if (mSp.getJustSettingBoolean("ENDDATE_PRODUCTDATE", false)){
                            txt_batch_info.setText(String.format("%s /%s / %s ", mBatchId, formatProductionBatch(mCreated, mIsEnableProductionBatch, mProductionBatchFormat), formatProductionBatch(mEndDate, mIsEnableProductionBatch, mProductionBatchFormat)));
                        }else {
                            txt_batch_info.setText(String.format("%s /%s", mBatchId, formatProductionBatch(mCreated, mIsEnableProductionBatch, mProductionBatchFormat)));
                        }

                    }else {
                        if (mSp.getJustSettingBoolean("ENDDATE_PRODUCTDATE", false)){
                            txt_batch_info.setText(String.format("%s /%s / %s / %s", mBatchId, formatProductionBatch(mCreated, mIsEnableProductionBatch, mProductionBatchFormat), formatProductionBatch(mEndDate, mIsEnableProductionBatch, mProductionBatchFormat), mSupplierName));
                        }else {
                            txt_batch_info.setText(String.format("%s /%s / %s", mBatchId, formatProductionBatch(mCreated, mIsEnableProductionBatch, mProductionBatchFormat), mSupplierName));
                        }
                    }

                }
            }

        }
        //保存子件数
        if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && ((SkuInfo) a.Obj).SubPackQty > 0){
            // Outside by-each mode the label "X n" is shown, and doCountEnter multiplies the
            // entered quantity by n.
            if (!isByEach) {//箱规
                subPackQtyText.setVisibility(View.VISIBLE);
                subPackQtyText.setText("X " + ((SkuInfo) a.Obj).SubPackQty);
            }
        }else {
            // Otherwise the label is cleared so a previous SKU's factor is not applied.
            subPackQtyText.setVisibility(View.GONE);
            subPackQtyText.setText("");
        }



        // The SKU id goes to the pack-or-SKU field for loose counts and to the SKU field inside an
        // open pack, matching where doCountEnter reads it.
        if(mLastPackQtys == null)
            packOrSkuEdit.setText(skuId);
        else
            skuEdit.setText(skuId);

        // Expected stock for the SKU is shown only when mIsShowStock is "true"; an unknown SKU
        // blanks it.
        if(mTempSkuQty.containsKey(skuId)){
            if(mIsShowStock.equalsIgnoreCase("true"))
                info_goods_count_stock_text.setText("" + String.valueOf(mTempSkuQty.get(skuId)));
        }else{
            info_goods_count_stock_text.setText("");
        }


        //显示商品信息

       showSkuInfo(skuInfo);

       // In by-each mode the scan itself adds one unit, or SubPackQty units when sub-pack counting
       // applies; a SKU with SubPackQty 6 adds 6.
       if(isByEach){
            //直接添加到拣货明细中
           //保存子件数
           int number = WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && ((SkuInfo) a.Obj).SubPackQty > 0 ? ((SkuInfo) a.Obj).SubPackQty : 1;

           if(appandSkuExInfo(skuId,number)){
               playEnd();
               mIsEnableProductionBatch = false;
           }else if(((SkuInfo) a.Obj).IsSkuSN){
               mSkuSNList.remove(((SkuInfo) a.Obj).srcScanTxt);
               aCache.put(CACHE_SNS_KEY, mSkuSNList);
           }

       }else{
           // Otherwise focus moves to quantity entry, and an embedded quantity from the scan is
           // entered automatically.
           setFocus(skuQtyEdit);
           if(skuQty > 0) {//如果配置了自带数量,则直接执行

               skuQtyEdit.setText("" + skuQty);

               doCountEnter();

           }
       }

        // Refreshes the totals for this SKU after the scan.
        showScanCount(skuId);

    }

    /**
     * 获取下一个库位
     */
    private void getNextPlan() {

        // Asks GetNextPlan for the next bin of the task. An empty answer ends the task: the
        // message or a default is shown, the screen finishes and every cache key is removed.
        // Otherwise the bin becomes the hint of the bin field.
        List<Object> paramList = new ArrayList<>();
        JSONObject param = new JSONObject();
        param.put("taskId", mTaskId);
        paramList.add(param.toJSONString());
        JustRequestUtil.post(this, "/app/wms/stockTask/stockTaskList.aspx#isAllowReturnValue=true", "GetNextPlan", paramList, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String nextBin, String message) {
                if (StringUtil.isEmpty(nextBin)) {
                    if (StringUtil.isEmpty(message))
                        ToastUtil.getInstance().showToast("盘点任务结束！");
                    else
                        ToastUtil.getInstance().showToast(message);
                    finish();
                    aCache.remove(CACHE_TASK_KEY);
                    aCache.remove(CACHE_BIN_KEY);
                    aCache.remove(CACHE_SKUQTYS_KEY);
                    aCache.remove(CACHE_LASTPACKSKUQTYS_KEY);
                    aCache.remove(CACHE_PACKQYTS_KEY);
                    aCache.remove(CACHE_SNS_KEY);
                } else {
                    binEdit.setHint(nextBin);
                    setFocusAndSetText(binEdit,"");
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                DialogJst.showError(mBaseActivity, error_msg, 3);
            }
        });
    }


    /**
     * 根据库位获取任务计划
     */
    private void getPlanByBin(String bin) {
        // Loads only the plan for a bin through GetPlanByBin. A null plan means the bin is outside
        // the task, and a failure moves on to the next bin.
        List<Object> paramList = new ArrayList<>();
        JSONObject param = new JSONObject();
        param.put("taskId", mTaskId);
        param.put("bin", bin);
        paramList.add(param.toJSONString());
        JustRequestUtil.post(this, "/app/wms/stockTask/stockTaskList.aspx#isAllowReturnValue=true", "GetPlanByBin", paramList, new RequestCallBack<StockPlan>() {
            @Override
            public void onSuccess(StockPlan stockPlan, String message) {
                if (stockPlan == null) {
                    DialogJst.showError(mBaseActivity, "当前仓位不在任务内，请按提示盘点！", 2);
                    setFocusAndSetText(binEdit,"");
                    return;
                }
                mStockPlan = stockPlan;
                setFocusAndSetText(packOrSkuEdit,"");
                // A pack left open before a restart is shown again in the scan field.
                if(mLastPackQtys != null){
                    packOrSkuEdit.setText(StringUtil.getString(mLastPackQtys,"PackId",""));
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                DialogJst.showError(mBaseActivity, error_msg,3);
                setFocusAndSetText(binEdit,"");
                getNextPlan();
            }
        });
    }

    /**
     * 根据库位获取任务内容
     */
    private void getPlanDetailByBin(String bin) {
        // Loads the expected contents for the bin through GetPlanDetailByBin. A null reply shows
        // the server message or a default and asks for the bin again.
        List<Object> paramList = new ArrayList<>();
        JSONObject param = new JSONObject();
        param.put("taskId", mTaskId);
        param.put("bin", bin);
        paramList.add(param.toJSONString());
        JustRequestUtil.post(this, "/app/wms/stockTask/stockTaskList.aspx#isAllowReturnValue=true", "GetPlanDetailByBin", paramList, new RequestCallBack<StockPlanDetail>() {
            @Override
            public void onSuccess(StockPlanDetail stockPlanDetail, String message) {
                if (stockPlanDetail == null) {
                    DialogJst.showError(mBaseActivity, StringUtil.isEmpty(message) ? "当前仓位不在任务内，请按提示盘点！" : message, 2);
                    setFocusAndSetText(binEdit,"");
                    return;
                }
                mTempSkuQtys = stockPlanDetail.skuQtys;

                mTempPackQtys = stockPlanDetail.packQtys;
                mStockPlan = stockPlanDetail.StockPlan;
                mTempSkuIds = stockPlanDetail.Skuids;
                // Bin batch info is taken only in batch mode; without it, mItems and mPackType
                // keep their previous values.
                if (_WMSSetting.EnableProducedBatch && (_WMSSetting.EnableProducedBatchByBin || _WMSSetting.WmsSimplifyPack)){
                     if (stockPlanDetail.binInfo != null){
                         mBinInfo = stockPlanDetail.binInfo;
                         mItems = mBinInfo.getJSONArray("items");
                         mPackType = mBinInfo.getString("pack_type");
                     }
                }

                // The list is rebuilt from scratch, while mTempSkuQty is added to rather than
                // replaced.
                mSkuList.clear();
                if(mTempSkuQtys != null ){

                    // Positive expected loose quantities are added per SKU, and the casts need
                    // integer values. For example, loose A=5 and B=0 plus a pack holding A=2 give
                    // A=7 and no entry for B.
                    for (Map.Entry<String, Object> stringIntegerEntry : mTempSkuQtys.entrySet()) {
                        if ((Integer) stringIntegerEntry.getValue() > 0) {
                            mTempSkuQty.put(stringIntegerEntry.getKey(), (mTempSkuQty.containsKey(stringIntegerEntry.getKey()) ? mTempSkuQty.get(stringIntegerEntry.getKey()) : 0) + (Integer) stringIntegerEntry.getValue());
                        }
                    }
                    // Every loose SKU gets a list row with its expected quantity, zero included.
                    for (Map.Entry<String, Object> stringIntegerEntry : mTempSkuQtys.entrySet()) {
                        BinSkuItem item = new BinSkuItem();
                        item.sku_id = stringIntegerEntry.getKey().toString();
                        item.qty = Integer.parseInt(stringIntegerEntry.getValue().toString());
                        item.isInventory = false;
                        mSkuList.add(item);
                    }
                    info_goods_type_stock_text.setText(String.valueOf(mSkuList.size()));
                }

                if(mTempPackQtys != null){
                    for (int i = 0; i < mTempPackQtys.size(); i++) {
                        JSONObject packItem = mTempPackQtys.getJSONObject(i);
                        JSONObject packSkuQtys = StringUtil.getJSONObject(packItem, "SkuQtys",new JSONObject());
                        for (Map.Entry<String, Object> stringIntegerEntry : packSkuQtys.entrySet()) {
                            if ((Integer) stringIntegerEntry.getValue() > 0) {
                                mTempSkuQty.put(stringIntegerEntry.getKey(), (mTempSkuQty.containsKey(stringIntegerEntry.getKey()) ? mTempSkuQty.get(stringIntegerEntry.getKey()) : 0) + (Integer) stringIntegerEntry.getValue());
                            }
                        }
                    }
                }

                // SKU ids without quantities are appended after the loose rows, and the kind count
                // then covers the whole list.
                if (mTempSkuIds != null && mTempSkuIds.size() > 0) {
                    for (int i = 0; i < mTempSkuIds.size(); i++) {
                        BinSkuItem item = new BinSkuItem();
                        item.sku_id = mTempSkuIds.get(i);
                        item.isInventory = false;
                        mSkuList.add(item);
                    }
                    info_goods_type_stock_text.setText(String.valueOf(mSkuList.size()));
                }

                mSkuAdapter.notifyDataSetChanged();
                setFocusAndSetText(packOrSkuEdit,"");
                if(mLastPackQtys != null){
                    packOrSkuEdit.setText(StringUtil.getString(mLastPackQtys,"PackId",""));
                }

                if(mIsShowStock.equalsIgnoreCase("true")){
                    info_pack_count_stock_text.setText((mTempPackQtys != null ? mTempPackQtys.size() : 0)+ "");
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                DialogJst.showError(mBaseActivity, error_msg, 3);
                setFocusAndSetText(binEdit,"");
                // On failure the user is offered the next bin.
                getNextPlan();
            }
        });
    }

    /**
     * 记录开始时间
     */
    private void recordStartTime() {
       // Tells the server that counting of the plan has begun. On a "true" reply the bin is
       // cached, which marks it as in progress for resume and release; mStockPlan must be set.
       List<Object> paramList = new ArrayList<>();
       JSONObject param = new JSONObject();
       param.put("spId", mStockPlan.sp_id);
       paramList.add(param.toJSONString());
        JustRequestUtil.post(this, "/app/wms/stockTask/stockTaskList.aspx#isAllowReturnValue=true", "RecordStartTime", paramList, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String result, String message) {
                if(result.equalsIgnoreCase("true"))
                    aCache.put(CACHE_BIN_KEY,binEdit.getText().toString());
            }
            @Override
            public void onFailure(int statusCode, String error_msg) {
                DialogJst.showError(mBaseActivity, error_msg, 3);
            }
        });
    }

    /**
     * 取消仓位占用
     */
    private void clearStockPlan(){
        // Releases the plan's hold on the bin; only a "true" reply moves on to the next bin.
        List<Object> paramList = new ArrayList<>();
        JSONObject param = new JSONObject();
        param.put("spId",mStockPlan.sp_id);
        paramList.add(param.toJSONString());
        JustRequestUtil.post(this, "/app/wms/stockTask/stockTaskList.aspx#isAllowReturnValue=true", "ClearStockPlan", paramList, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String result, String message) {
                if(result.equalsIgnoreCase("true")){
                    getNextPlan();
                }
            }
            @Override
            public void onFailure(int statusCode, String error_msg) {
                DialogJst.showError(mBaseActivity, error_msg, 3);
            }
        });
    }


    /**
     * 提交盘点信息
     */
    private void saveJSON() {

        // Without pack counting only pack ids are sent: each entry's SkuQtys is emptied in place
        // in mPackQtys.
        if(!mIsOpenPack.equalsIgnoreCase("true")) {//未开启箱盘点时不保存箱内商品信息
            for (int i = 0; i < mPackQtys.size(); i++) {
                JSONObject packItem = mPackQtys.getJSONObject(i);
                packItem.put("SkuQtys", new JSONObject());
            }
        }

        List<Object> paramList = new ArrayList<>();
        JSONObject param = new JSONObject();
        // spId falls back to 0 when no plan has loaded, as when confirming before any bin.
        param.put("spId", mStockPlan != null ? mStockPlan.sp_id : 0);
        param.put("remark", backup_edit.getText().toString().trim());

        // Batch mode sends the full objects as batchItems and a plain SKU-to-qty map as skuQtys.
        // For example, {A:{qty:3,batch_id:X}} gives skuQtys {A:3}.
        if (_WMSSetting.EnableProducedBatch && (_WMSSetting.EnableProducedBatchByBin || _WMSSetting.WmsSimplifyPack)){//批次

            param.put("batchItems", mSkuQtys);

            JSONObject skuQtys = new JSONObject();
            for (String key : mSkuQtys.keySet()) {
                skuQtys.put(key, mSkuQtys.getJSONObject(key).getIntValue("qty"));
            }
            param.put("skuQtys", skuQtys);

            JSONArray packQtys = new JSONArray();
            for (int i = 0;i < mPackQtys.size();i++){
                JSONObject packval = (JSONObject) mPackQtys.getJSONObject(i).clone();
                // Each sent pack keeps its batch objects under BatchItems, and its SkuQtys is
                // replaced with plain numbers. mPackQtys itself keeps the objects, so a failed or
                // repeated save and further scans still read them.
                packval.put("BatchItems", packval.getJSONObject("SkuQtys"));
                JSONObject _skuQtys = new JSONObject();
                for (String k : packval.getJSONObject("SkuQtys").keySet()) {
                    _skuQtys.put(k, packval.getJSONObject("SkuQtys").getJSONObject(k).getIntValue("qty"));
                }
                packval.put("SkuQtys", _skuQtys);
                packQtys.add(packval);
            }
            param.put("packQtys", packQtys);

        } else {
            // Otherwise both collections are sent as held.
            param.put("skuQtys", mSkuQtys);
            param.put("packQtys", mPackQtys);
        }
        paramList.add(param.toJSONString());
        JustRequestUtil.post(this, "/app/wms/stockTask/stockTaskList.aspx#isAllowReturnValue=true", "SaveJSON", paramList, new RequestCallBack() {
            @Override
            public void onSuccess(Object result, String message) {
                // The bin cache is cleared once the server replies, whatever the reply says, so
                // after a false result the counts remain only on screen.
                aCache.remove(CACHE_BIN_KEY);
                aCache.remove(CACHE_SKUQTYS_KEY);
                aCache.remove(CACHE_LASTPACKSKUQTYS_KEY);
                aCache.remove(CACHE_PACKQYTS_KEY);
                aCache.remove(CACHE_SNS_KEY);
                // The reply text is read as a boolean. On true the toast totals every counted unit
                // (loose A=3 plus a pack with B=2 gives 5), and reSet starts the next bin.
                boolean suc = Boolean.parseBoolean(result.toString());
                playEnd();
                if (suc) {

                    int dialogQty = 0;

                    for (Map.Entry<String, Object> stringIntegerEntry : mSkuQtys.entrySet()) {
                        // Loose and pack totals read "qty" from objects in batch mode.
                        dialogQty += _WMSSetting.EnableProducedBatch && (_WMSSetting.EnableProducedBatchByBin || _WMSSetting.WmsSimplifyPack) ? ((JSONObject) stringIntegerEntry.getValue()).getInteger("qty") : (int) stringIntegerEntry.getValue();
                    }

                    for (int i = 0; i < mPackQtys.size(); i++) {
                        JSONObject packItem = mPackQtys.getJSONObject(i);
                        JSONObject packSkuQtys = StringUtil.getJSONObject(packItem, "SkuQtys",new JSONObject());
                        for (Map.Entry<String, Object> stringIntegerEntry : packSkuQtys.entrySet()) {
                            dialogQty += _WMSSetting.EnableProducedBatch && (_WMSSetting.EnableProducedBatchByBin || _WMSSetting.WmsSimplifyPack) ? ((JSONObject) stringIntegerEntry.getValue()).getInteger("qty") : (int) stringIntegerEntry.getValue();
                        }
                    }
                    showToast("已更新，盘点数量：["+dialogQty+"]");
                    reSet();
                } else {
                    showToast("操作失败");
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                DialogJst.showError(mBaseActivity, error_msg, 3);
            }
        });

    }

    /**
     * 校验库位信息
     */
    private void searchPositionInfo() {
        // Checks the bin through CheckBin, caches it and takes pack_id, pack_type (default "bin")
        // and items from the reply. The bin field then stops taking focus and the SKU field
        // receives it.
        String bin = StringUtil.formatInput(binEdit.getText().toString());
        List<Object> list = new ArrayList<>();
        list.add(bin);
        JustRequestUtil.post(this, "/app/wms/Pack/ItemCount.aspx#isAllowReturnValue=true", "CheckBin", list,new RequestCallBack() {
            @Override
            public void onSuccess(Object result, String message) {
                try {
                    aCache.put(CACHE_BIN_KEY,binEdit.getText().toString());
                    JSONObject info = JSONObject.parseObject(result.toString());
                    if (info != null) {
                        mPackId = StringUtil.getString(info, "pack_id", "");
                        mPackType = StringUtil.getString(info, "pack_type", "bin");
                        mItems = info.getJSONArray("items");
                        binEdit.setFocusable(false);
                        skuEdit.setFocusable(true);
                        setFocus(skuEdit);
                    } else {
                        DialogJst.showError(mBaseActivity, "返回信息错误");
                    }
                } catch (Exception e) {
                    DialogJst.showError(mBaseActivity, e, 3);
                }
            }
            @Override
            public void onFailure(int statusCode, String error_msg) {
                DialogJst.showError(mBaseActivity, error_msg, 3);
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the speech helper created in setUpIat.
        mIatUtil.ofDestroy();
    }

    /**
     * 更新盘点信息
     */
    private boolean appandSkuExInfo(String skuId, int qty) {

        // Adds qty for skuId to the open pack or, when none is open, to the loose counts, and
        // caches the result. It returns false only when batch mode needs a batch that is missing.
        if(_WMSSetting.EnableProducedBatch && (_WMSSetting.EnableProducedBatchByBin || _WMSSetting.WmsSimplifyPack)){
            if(mSkuQtys == null){
              mSkuQtys = new JSONObject();
            }
            if(mIsEnableProductionBatch && (mPackType.equalsIgnoreCase("Pack") && _WMSSetting.WmsSimplifyPack
                    || _WMSSetting.EnableProducedBatchByBin) && StringUtil.isEmpty(mBatchId)){
                showToast("当前商品必须填入生产批次信息");
                return false;
            }

            // The stored object takes the current batch values whichever way the item search below
            // ends, so the latest scan's batch replaces any earlier one while quantities add. For
            // example, A holding qty 4 with batch X, plus 2 with batch Y, stores qty 6 and
            // batch_id Y.
            JSONObject skuItem = new JSONObject();
            skuItem.put("sku_id",skuId);
            if (mItems != null){
               boolean hasBatch = false;
                for (int i = 0; i < mItems.size(); i++){
                    JSONObject item = mItems.getJSONObject(i);
                    if (StringUtil.getString(item, "sku_id", "").equalsIgnoreCase(skuId)){
                        skuItem.put("batch_id", mBatchId);
                        skuItem.put("created", mCreated);
                        skuItem.put("supplier_id", mSupplierId);
                        hasBatch = true;
                        break;
                    }
                }
               if (!hasBatch){
                   skuItem.put("batch_id", mBatchId);
                   skuItem.put("created", mCreated);
                   skuItem.put("supplier_id", mSupplierId);
               }
            }else {
                skuItem.put("batch_id", mBatchId);
                skuItem.put("created", mCreated);
                skuItem.put("supplier_id", mSupplierId);
            }


            // With no open pack the count is loose, and focus returns to the pack-or-SKU field.
            if(mLastPackQtys == null){
                if(mSkuQtys.containsKey(skuId)){
                    skuItem.put("qty",mSkuQtys.getJSONObject(skuId).getIntValue("qty")+qty);
                }else{
                    skuItem.put("qty",qty);
                }
                mSkuQtys.put(skuId,skuItem);
                aCache.put(CACHE_SKUQTYS_KEY, mSkuQtys);
                setFocusAndSetText(packOrSkuEdit, "");
            }else{
                if(mLastPackQtys.getJSONObject("SkuQtys").containsKey(skuId)){
                    skuItem.put("qty",mLastPackQtys.getJSONObject("SkuQtys").getJSONObject(skuId).getIntValue("qty")+qty);

                }else{
                    skuItem.put("qty",qty);
                }
                mLastPackQtys.getJSONObject("SkuQtys").put(skuId, skuItem);
                aCache.put(CACHE_LASTPACKSKUQTYS_KEY, mLastPackQtys);
                // The open pack is written under its own key, and the pack list that holds it
                // under the pack list key.
                aCache.put(CACHE_PACKQYTS_KEY, mPackQtys);
                setFocusAndSetText(skuEdit, "");
            }
        }else {
            // Plain mode keeps integers: A=4 plus 2 stores A=6.
            if(mLastPackQtys == null){
                //非装箱模式
                if(mSkuQtys == null){
                    mSkuQtys = new JSONObject();
                }
                if(mSkuQtys.containsKey(skuId)){
                     int c = mSkuQtys.getIntValue(skuId) + qty;
                     mSkuQtys.put(skuId,c);
                }else{
                    mSkuQtys.put(skuId,qty);
                }
                aCache.put(CACHE_SKUQTYS_KEY, mSkuQtys);
                setFocusAndSetText(packOrSkuEdit, "");
            }else{
                if(mLastPackQtys.getJSONObject("SkuQtys").containsKey(skuId)){
                    int c = mLastPackQtys.getJSONObject("SkuQtys").getIntValue(skuId) + qty;
                    mLastPackQtys.getJSONObject("SkuQtys").put(skuId, c);
                }else{
                    mLastPackQtys.getJSONObject("SkuQtys").put(skuId, qty);
                }
                aCache.put(CACHE_LASTPACKSKUQTYS_KEY, mLastPackQtys);
                aCache.put(CACHE_PACKQYTS_KEY, mPackQtys);
                setFocusAndSetText(skuEdit, "");
            }
        }
        // This count uses up the batch values; mSupplierName and mIsEnableProductionBatch are left
        // for the callers to handle.
        mBatchId = "";
        mCreated = "";
        mEndDate = "";
        mSupplierId = 0;
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled.
        if(resultCode == Activity.RESULT_OK){
            switch (requestCode){
                // Request 105 came from the SKU field. The picked SKU is reloaded with
                // isChooseSkuCode set so the picker is skipped.
                case 105:
                    if (data != null) {
                        String skuId = data.getStringExtra("skuid");
                        if (!StringUtil.isEmpty(skuId)) {
                            isChooseSkuCode = true;
                            skuEdit.setText(skuId);
                            loadSkuInfo(skuId);
                        }
                    }
                    break;
                // Request 106 came from the simplified scan field, and the pick goes to
                // loadSkuInfo rather than through checkSkuOrPack.
                case 106:
                    if (data != null) {
                        String skuId = data.getStringExtra("skuid");
                        if (!StringUtil.isEmpty(skuId)) {
                            isChooseSkuCode = true;
                            packOrSkuEdit.setText(skuId);
                            loadSkuInfo(skuId);
                        }
                    }
                    break;
                // Request 107 came from the one-SKU-many-codes path and goes back through
                // checkSkuOrPack with the picked SKU id.
                case 107:
                    if (data != null) {
                        String skuId = data.getStringExtra("skuid");
                        if (!StringUtil.isEmpty(skuId)) {
                            isChooseSkuCode = true;
                            packOrSkuEdit.setText(skuId);
                          checkSkuOrPack(skuId);
                        }
                    }
                    break;
                    // Request 1001 returns the batch chosen in ErpBatchInfoActivity.
                    // appandSkuExInfo stores it with the next count, and the display follows the
                    // same rules as in inputSku.
                    case 1001:
                        if(data != null){
                            mBatchId = data.getStringExtra("batch_id");
                            mCreated = data.getStringExtra("created");
                            mEndDate = data.getStringExtra("enddate");
                            mSupplierId = data.getIntExtra("supplier_id", 0);
                            mSupplierName = data.getStringExtra("supplier_name");

                            if(StringUtil.isEmpty(mBatchId)){
                                txt_batch_info.setText("");
                            }else {
                                if (_WMSSetting.ProducedBatchWarehouseRules != 2){
                                    if (mSp.getJustSettingBoolean("ENDDATE_PRODUCTDATE", false)){
                                        txt_batch_info.setText(String.format("%s /%s / %s ", mBatchId, formatProductionBatch(mCreated, mIsEnableProductionBatch, mProductionBatchFormat), formatProductionBatch(mEndDate, mIsEnableProductionBatch, mProductionBatchFormat)));
                                    }else {
                                        txt_batch_info.setText(String.format("%s /%s", mBatchId, formatProductionBatch(mCreated, mIsEnableProductionBatch, mProductionBatchFormat)));
                                    }
                                }else {
                                    if (mSp.getJustSettingBoolean("ENDDATE_PRODUCTDATE", false)){
                                        txt_batch_info.setText(String.format("%s /%s / %s / %s", mBatchId, formatProductionBatch(mCreated, mIsEnableProductionBatch, mProductionBatchFormat), formatProductionBatch(mEndDate, mIsEnableProductionBatch, mProductionBatchFormat), mSupplierName));
                                    }else {
                                        txt_batch_info.setText(String.format("%s /%s / %s", mBatchId, formatProductionBatch(mCreated, mIsEnableProductionBatch, mProductionBatchFormat), mSupplierName));
                                    }
                                }
                            }
                        }
                    break;
                default:break;
            }
        }
    }


}
