/*
 * Runs a stock count for one bin or pack. The user scans a position code, which the server checks
 * through CheckBin or CheckPack; the reply gives the pack id, the pack type, the current item rows
 * and the total quantity. The user then scans goods codes. Each code is resolved through
 * CommonRequest.getSkuInfo and its count is added to goodsList, keyed by SKU id. goodsList holds
 * either plain integer totals or, when produced batches apply to bins or simplified packs, one
 * JSON object per SKU with qty and batch fields; doCountEnter, appandSkuExInfo and saveJSON each
 * repeat the same setting test to pick the shape. The position, goodsList and the set of scanned
 * serial codes are written to aCache after changes, so an unsent count can be resumed on the next
 * start, and confirm posts everything in one SaveJSON call.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.customview.ScanEditText;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.utils.AlertHelper;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.speechiat.IatUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * ERP商品盘点
 */
public class ErpInventoryCountItemActivity extends ErpBaseActivity {

    /**
     * Cache keys for the scanned position string, the pending goodsList and the set of scanned
     * serial codes. initValue offers to restore them, and reset removes all three.
     */
    private static final String CACHE_BIN_KEY = "ErpInventoryCountItem_Bin";
    private static final String CACHE_GOODS_KEY = "ErpInventoryCountItem_Goods";
    private static final String CACHE_SNS_KEY = "ErpInventoryCountItem_Sns";

    private TextView titleTxt, sanTxt;
    private TextView packStockTxt,  subPackQtyText;
    private EditText skuEdit, skuQtyEdit, backup_edit;
    private ScanEditText goodsPositionEdit;

    private TextView sanGoodsCountTxt;
    /**
     * Running total of every quantity added this session, shown in sanGoodsCountTxt. It is rebuilt
     * from the cached goodsList on resume and set back to zero by reset.
     */
    private int goodsCount = 0;
    //本次需要提交的商品信息
    private JSONObject goodsList;
    /**
     * Parent of skuQtyEdit. It is kept so the per-unit toggle can hide or show the whole quantity
     * row, not just the field.
     */
    private View qtyParentView;
    private View confirmBtn, resetBtn;
    private View ll_batch_info;
    private TextView txt_batch_info;
    private TextView txt_batch_info_title;

    private TextView mInfoSkuCountStockText, mInfoSkuCountSanText;
    // 是否为货位
    private boolean mIsBin = false;
    /**
     * Filled from the CheckBin/CheckPack reply, with mPackType defaulting to bin. A type equal to
     * Pack (case ignored) lets batch handling apply under the simplified-pack setting.
     */
    private String mPackId = "", mPackType = "";
    private String mSkutId = "";
    /**
     * Items array from the position reply. It is searched by sku_id for stock quantity and batch
     * defaults, and appandSkuExInfo writes batch fields only while it is non-null.
     */
    private JSONArray mItems = null;
    // 生产批次，生产日期，过期日期
    private String mBatchId = "", mCreated = "",mEndDate="";
    private  int mSupplierId = 0;
    private String mSupplierName = "";
    // 是否启用批次
    private boolean mIsEnableProductionBatch = false;
    // 生产日期显示格式
    private String mProductionBatchFormat = "";
    //语音输入、批次信息按钮
    private ImageView btn_speech,btn_batch_info;
    /**
     * Serial codes (srcScanTxt) already counted, so the same code cannot be counted twice. The set
     * is saved under CACHE_SNS_KEY after each new code.
     */
    private Set<Object> mSkuSNList = new HashSet<>();

    private IatUtil mIatUtil;
    /**
     * Threshold at or above which a typed quantity needs confirmation. It is read from the
     * AUTO_MAX_NUMBER setting and is 999999 when that setting is empty.
     */
    private int max=0;
    /**
     * 是否已从商品列表中选择编码
     */
    private boolean isChooseSkuCode = false;
    /** 是否已添加盘点数据 */
    private boolean isUpdate = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: the speech helper comes first, then view lookup and listeners, then
        // initValue, which needs the views and may start a position search.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_inventory_count_item);
        setUpIat();
        initComponse();
        initValue();
    }

    private void initValue() {

        // An empty setting falls back to 999999; a non-integer value makes Integer.valueOf throw.
        max =  TextUtils.isEmpty(mSp.getJustSetting("AUTO_MAX_NUMBER"))?999999:Integer.valueOf(mSp.getJustSetting("AUTO_MAX_NUMBER"));


        titleTxt.setText("商品盘点");
        setFocus(goodsPositionEdit);

        qtyParentView = (View)skuQtyEdit.getParent();

        //是否每次增量一个单品
        qtyParentView.setVisibility(isByEach ?  View.GONE: View.VISIBLE);

        //如果有未提交数据
        if(aCache.getAsString(CACHE_BIN_KEY)!=null&&aCache.getAsJSONObject(CACHE_GOODS_KEY)!=null){
            // Resume is offered only when both the position and the goods cache exist. Confirming
            // restores the position, re-queries it, then restores goods and serial codes;
            // cancelling removes all three cache entries.
            DialogJst.sendConfrimMessage(this,"发现有未提交的盘点记录，是否继续上一次盘点？(取消后不再提示)", new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    goodsPositionEdit.setText(aCache.getAsString(CACHE_BIN_KEY));
                    // searchPositionInfo is an async request, and goodsList is restored
                    // immediately without waiting for its reply.
                    searchPositionInfo();

                    goodsList  = aCache.getAsJSONObject(CACHE_GOODS_KEY);

                    // Cached values are either Integer totals or objects with a qty field, the two
                    // shapes appandSkuExInfo writes. For example, {A:3, B:{qty:2}} adds 5 to
                    // goodsCount.
                    for(Object goodsstr:goodsList.values()){
                        if(goodsstr instanceof JSONObject){
                            goodsCount += StringUtil.getIntValue((JSONObject)goodsstr,"qty",0);
                        }else {
                            goodsCount+= ((Integer)goodsstr).intValue();
                        }

                    }
                    sanGoodsCountTxt.setText(String.valueOf(goodsCount));


                    // getAsSet can give null when no serial set was cached, hence the empty-set
                    // fallback.
                    mSkuSNList =  aCache.getAsSet(CACHE_SNS_KEY);
                    if(mSkuSNList == null) mSkuSNList = new HashSet<>();
                }
            }, new Handler() {
                @Override
                public void handleMessage(Message msg) {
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
        subPackQtyText = (TextView) findViewById(R.id.txt_SubPackQty);
        backup_edit = (EditText)findViewById(R.id.backup_edit);

        mInfoSkuCountStockText = (TextView) findViewById(R.id.info_sku_count_stock_text);
        mInfoSkuCountSanText = (TextView) findViewById(R.id.info_sku_count_san_text);
        skuEdit = (EditText) findViewById(R.id.goods_no_edit);
        goodsPositionEdit = (ScanEditText) findViewById(R.id.goods_position_edit);
        skuQtyEdit = (EditText) findViewById(R.id.goods_count_edit);

        addEditChangTextListener(goodsPositionEdit); // 为货位编号添加TextWatcher
        addEditChangTextListener(skuEdit); //为的商品条码添加TextWatcher
        addEditChangNumTextListener(skuQtyEdit); // 为盘点数量添加TextWatcher，验证输入数据的合法性
        confirmBtn = findViewById(R.id.confirm_btn);
        resetBtn = findViewById(R.id.reset_btn);

        btn_speech = (ImageView)findViewById(R.id.btn_speech);

        ll_batch_info = findViewById(R.id.ll_batch_info);
        btn_batch_info = (ImageView)findViewById(R.id.btn_batch_info);
        txt_batch_info = (TextView) findViewById(R.id.txt_batch_info);
        txt_batch_info_title = (TextView) findViewById(R.id.txt_batch_info_title);
        // With ENDDATE_PRODUCTDATE on, the batch title gets a fixed label naming batch, production
        // date and supplier. This matches the longer batch text built when that setting is on.
        if (mSp.getJustSettingBoolean("ENDDATE_PRODUCTDATE",false)) {
            txt_batch_info_title.setText("生产批次/生产日期/供应商");

        }


        // A scan in the position field triggers searchPositionInfo through the scan callback, not
        // through an Enter listener.
        goodsPositionEdit.setInputType(ScanEditText.InputType.PICK_ID);
        goodsPositionEdit.setOnScanHandleCallBack(new ScanEditText.OnScanHandleCallBack() {
            @Override
            public void callBack() {
                searchPositionInfo();
            }
        });

        skuEdit.setOnEditorActionListener(enterListener);
        // When switchByeach returns true the quantity row is hidden, otherwise it is shown.
        // resetValues then discards the half-entered SKU so no count straddles the mode change.
        zhuTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(switchByeach()){
                    qtyParentView.setVisibility(View.GONE);
                }else {
                    qtyParentView.setVisibility(View.VISIBLE);
                }
                resetValues();
            }
        });

        // Runs when a quantity is submitted. An integer at or above max (for example 999999 with
        // the default) must be confirmed before doCountEnter runs; declining clears the field.
        setNumEditView(skuQtyEdit, new Handler(){
            @Override
            public void handleMessage(Message msg) {
                String countStr = skuQtyEdit.getText().toString().trim();
                if (StringUtil.isEmpty(countStr)) {
                    showToast("请输入盘点数量");
                    return;
                }
                if (!StringUtil.isNumeric(countStr)) {
                    skuQtyEdit.setText("");
                    showToast("请输入正确的盘点数量");
                    return;
                }

                //数量超过预设值时需确认
                if(StringUtil.isInt(countStr) && Integer.valueOf(countStr)>=max){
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
                }else {
                    doCountEnter();
                }
            }
        });



        confirmBtn.setOnClickListener(btnClick);
        resetBtn.setOnClickListener(btnClick);
        btn_speech.setOnClickListener(btnClick);
        btn_batch_info.setOnClickListener(btnClick);
        // In per-unit mode the quantity field starts at 1.
        if(isByEach){
            skuQtyEdit.setText("1");
        }
    }

    private void setUpIat() {
        // Recognised speech goes into backup_edit, which saveJSON sends as the remark. Errors are
        // ignored.
        mIatUtil  =  new IatUtil(this, new IatUtil.OnIatResult() {
            @Override
            public void onResult(String result) {
                backup_edit.setText(result);
            }

            @Override
            public void onError(String errmsg) {

            }
        });
    }

    /**
     * 处理盘点数量输入，累加到提交列表
     */
    private void doCountEnter() {
        // The checks are repeated because loadSkuInfo and onActivityResult call doCountEnter
        // directly, bypassing the quantity handler.
        String countStr = skuQtyEdit.getText().toString().trim();
        if (StringUtil.isEmpty(countStr)) {
            showToast("请输入盘点数量");
            return;
        }
        if (!StringUtil.isNumeric(countStr)) {
            skuQtyEdit.setText("");
            showToast("请输入正确的盘点数量");
            return;
        }

        // Text that is numeric but not an int, such as a decimal or a value past int range, is
        // rejected here.
        if (!StringUtil.isInt(countStr)) {
            showToast(R.string.err_number_out);
            skuQtyEdit.setText("");
            return;
        }

        // The key is whatever skuEdit holds; loadSkuInfo sets it to the resolved SkuId before a
        // count is entered.
        final String skuExId = skuEdit.getText().toString();
        int needCount = StringUtil.toInt(countStr);
        // With ProducedBatchSkuPack on, the entry counts outer packs. The label "X 12" written by
        // loadSkuInfo becomes 12, so entering 3 adds 36 units.
        if(WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && subPackQtyText.getText().length() > 0){
            //外包装单位 = 包装数量 * 内包装单位
            needCount *=  Integer.parseInt( subPackQtyText.getText().toString().replace("X ","") );
        }
        // realCount is the total the SKU would reach. It is only range-checked here;
        // appandSkuExInfo performs the real add with needCount.
        int realCount = 0;
        //商品没数据
        if (goodsList==null||!goodsList.containsKey(skuExId)) {
            realCount = needCount;
        } else {
            // Same test as appandSkuExInfo: in object mode the existing total is read from the
            // entry's qty field; otherwise the value itself is the total.
            if (_WMSSetting.EnableProducedBatch && (_WMSSetting.EnableProducedBatchByBin || _WMSSetting.WmsSimplifyPack)){
                realCount = goodsList.getJSONObject(skuExId).getIntValue("qty") + needCount;
            }else{
                realCount = goodsList.getIntValue(skuExId) + needCount; //累加商品数量
            }
        }
        // A total below 0 or above StringUtil.MaxInputCount is refused and goodsList is left
        // unchanged. For example, 5 already stored plus an entry of -10 gives -5 and is rejected.
        if (realCount<0 || realCount>StringUtil.MaxInputCount) {
            showToast(R.string.err_number_out);
            return ;
        }
        //每次提交都加到列表里面
        if(appandSkuExInfo(skuExId, needCount)){
            goodsCount+=needCount;
            // isUpdate lets onActivityResult push a newly picked batch onto an entry already in
            // goodsList.
            isUpdate = true;
            // Cached after every add so an interrupted session can be resumed.
            aCache.put(CACHE_GOODS_KEY, goodsList);
            //重置界面
            skuEdit.setText("");
            sanGoodsCountTxt.setText(String.valueOf(goodsCount));
            skuQtyEdit.setText(isByEach ? "1" : "");

            subPackQtyText.setVisibility(View.GONE);
            subPackQtyText.setText("");
            setFocus(skuEdit);
            // Cleared so the next SKU's batch requirement comes only from its own loadSkuInfo.
            mIsEnableProductionBatch = false;
        }
    }


    /**
     * Clears only the current SKU entry and the batch display; position, goodsList and totals
     * stay. Focus goes to the position field if it is empty, otherwise to the SKU field.
     */
    private void resetValues(){
        if (StringUtil.isEmpty(goodsPositionEdit.getText().toString())) {
            setFocusAndSetText(goodsPositionEdit,"");
        } else {
            setFocusAndSetText(skuEdit,"");
        }

        skuEdit.setText("");

        if(isByEach){
            skuQtyEdit.setText("1");
        }else {
            skuQtyEdit.setText("");
        }

        mIsEnableProductionBatch = false;
        ll_batch_info.setVisibility(View.GONE);
        txt_batch_info.setText("");
    }

    /**
     * 重置界面
     */
    private void reset() {
        // Full reset, used after a successful save or on request. It clears the position, the
        // list, the totals, the serial set and all three cache entries, then refocuses the
        // position field.
        isUpdate = false;
        goodsPositionEdit.setText("");
        skuEdit.setText("");
        if(isByEach){
            skuQtyEdit.setText("1");
        }else {
            skuQtyEdit.setText("");
        }
        sanTxt.setText("-------");
        cleanSkuInfo();
        backup_edit.setText("");
        packStockTxt.setText("0");
        sanGoodsCountTxt.setText("0");

        mInfoSkuCountSanText.setText("0");
        mInfoSkuCountStockText.setText("0");

        // Focusability enforces the order of entry: position first, then SKU and quantity only
        // after a successful position search.
        goodsPositionEdit.setFocusable(true);
        skuEdit.setFocusable(false);
        skuQtyEdit.setFocusable(false);

        goodsCount = 0;
        mSkuSNList.clear();

        mPackId = "";
        // goodsList is emptied in place rather than set to null.
        if(goodsList !=null&&!goodsList.isEmpty()){
            goodsList.clear();
        }
        setFocus(goodsPositionEdit);
        aCache.remove(CACHE_BIN_KEY);
        aCache.remove(CACHE_GOODS_KEY);
        aCache.remove(CACHE_SNS_KEY);
        mIsEnableProductionBatch = false;
        ll_batch_info.setVisibility(View.GONE);
        txt_batch_info.setText("");
    }

    private void searchPositionInfo() {
        String code = goodsPositionEdit.getText().toString();
        // 格式化输入
        code = StringUtil.formatInput(code);
        // A code that is empty after formatting prompts for a rescan.
        if (code.isEmpty()) {
            showToast("请扫描箱或者库位");
            setFocusAndSetText(goodsPositionEdit,"");
            return;
        }

        this.sanTxt.setText(code);
        // CommonRequest.isBin decides whether the code is a bin or a pack, and that choice picks
        // CheckBin or CheckPack.
        mIsBin = CommonRequest.isBin(code);

        String name;
        List<Object> parames = new ArrayList<>();
        if(mIsBin){
            name = "CheckBin";
        }else {
            // Pack codes go through formatPackId. Packs are refused when the simplified pack flow
            // is on, and an empty formatted code is reported as an error.
            code = formatPackId(code);
            if (_WMSSetting.WmsSimplifyPack) {
                setErrorInfo("简化流程开启后不支持扫箱！");
                return;
            }
            if (StringUtil.isEmpty(code)) {
                setErrorInfo("扫描箱号错误");
                return;
            }
            // The normalised pack code is written back, so the cached position and the batch
            // screen both use it.
            goodsPositionEdit.setText(code);
            name = "CheckPack";
        }
        parames.add(code);
        // Both methods post to the same page with the code as the only parameter. The reply is
        // parsed as a JSON object.
        JustRequestUtil.post(this, "/app/wms/Pack/ItemCount.aspx#isAllowReturnValue=true",name, parames, new RequestCallBack() {
            @Override
            public void onSuccess(Object o,String msgId) {
                try {
                    // The position is cached on any success reply, before the reply is parsed.
                    aCache.put(CACHE_BIN_KEY, goodsPositionEdit.getText().toString());
                    JSONObject retJson = JSONObject.parseObject(o.toString());
                    if (retJson != null) {
                        mPackId = StringUtil.getString(retJson,"pack_id","");
                        mPackType =  StringUtil.getString(retJson,"pack_type","bin");
                        mItems = retJson.getJSONArray("items");
                        packStockTxt.setText(retJson.getString("TotalQty"));
                        // Locks the position field and moves entry on to goods codes.
                        goodsPositionEdit.setFocusable(false);
                        skuEdit.setFocusable(true);
                        setFocus(skuEdit);
                    } else {
                        DialogJst.showError(mBaseActivity,"返回信息错误");
                    }
                } catch (Exception e) {
                    DialogJst.showError(mBaseActivity, e,4);
                }
            }

            @Override
            public void onFailure(int statusCode,String msgId) {
                // On failure the stock figure and the position field are cleared so the user can
                // rescan.
                packStockTxt.setText("");
                setFocusAndSetText(goodsPositionEdit,"");
                DialogJst.showError(mBaseActivity, msgId, 3);
            }

        });
    }

    @Override
    protected void onActivityResult(int rqCode, int rsCode, Intent data) {
        super.onActivityResult(rqCode, rsCode, data);

        // Cancelled pickers change nothing.
        if (rsCode == RESULT_OK) {
            // 105 is the request code loadSkuInfo uses for the SKU chooser, and 1001 the one
            // btnClick uses for ErpBatchInfoActivity. Results other than RESULT_OK change nothing.
            switch (rqCode) {
                case 105:
                    if (data != null) {
                        String skuId = data.getStringExtra("skuid");
                        if (StringUtil.isEmpty(skuId))
                            return;
                        skuEdit.setText(skuId);
                        // isChooseSkuCode stops loadSkuInfo from opening the chooser again for the
                        // id just picked.
                        isChooseSkuCode = true;
                        loadSkuInfo(skuId);
                    }
                    break;

                case 1001:
                    if (data != null) {

                        String sku_id = data.getStringExtra("sku_id");
                        // Picked batch fields replace the current ones. They feed the batch text,
                        // later adds through appandSkuExInfo, and an entry already counted.
                        mBatchId = data.getStringExtra("batch_id");
                        mCreated = data.getStringExtra( "created");
                        mEndDate = data.getStringExtra("end_date");
                        mSupplierId = data.getIntExtra("supplier_id",0);
                        mSupplierName = data.getStringExtra("supplier_name");

                        // 修改填充批次信息
                        if (StringUtil.isEmpty(mBatchId)) {
                            txt_batch_info.setText("");
                        } else {
                            if (mSp.getJustSettingBoolean("ENDDATE_PRODUCTDATE",false)) {
                                // 显示到文本框
                                txt_batch_info.setText(String.format("%s /%s / %s", mBatchId,
                                        formatProductionBatch(mCreated, mIsEnableProductionBatch, mProductionBatchFormat) +"("+formatProductionBatch(mEndDate, mIsEnableProductionBatch, mProductionBatchFormat)+")",  mSupplierName));
                            }else {
                                // 显示到文本框
                                txt_batch_info.setText(String.format("%s /%s / %s", mBatchId,
                                        formatProductionBatch(mCreated, mIsEnableProductionBatch, mProductionBatchFormat),  mSupplierName));
                            }
                        }

                        /**
                         * 已添加的商品更新批次信息
                         */
                        if(isUpdate
                                &&_WMSSetting.EnableProducedBatch
                                &&(_WMSSetting.EnableProducedBatchByBin||_WMSSetting.WmsSimplifyPack)
                                    && goodsList.containsKey(sku_id)){
                            // Applies only after doCountEnter has added data and object mode is
                            // on. The existing entry for sku_id then takes the picked batch id,
                            // production date and supplier id; its qty is kept.
                            JSONObject jsonObject = goodsList.getJSONObject(sku_id);
                            jsonObject.put("batch_id",mBatchId);
                            jsonObject.put("created", mCreated);
                            jsonObject.put("supplier_id", mSupplierId);
                        }

                        // In per-unit mode, with a SKU still in the field, picking a batch
                        // completes the pending add with quantity 1.
                        if(isByEach && !StringUtil.isEmpty(skuEdit.getText().toString())){
                            doCountEnter();
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    }


    /**
     * 提交服务器
     */
    private void saveJSON() {

        // With nothing scanned an empty object is sent; the confirm dialog describes this as
        // counting the position empty.
        if (goodsList==null) {
            goodsList = new JSONObject();
        }

        if(mSp.getJustSettingBoolean("ENDDATE_PRODUCTDATE",false))
        {
            // With ENDDATE_PRODUCTDATE on, a batch-enabled SKU whose ShelfLife is 0 blocks the
            // save. The check uses mSkuInfo, the SKU loaded last.
            if ( _WMSSetting.EnableProducedBatch&&mSkuInfo!=null&&mSkuInfo.IsEnableProductionBatch&&mSkuInfo.ShelfLife==0) {
                DialogJst.showError(mBaseActivity, "请先设置保质期",3);
                return;
            }
        }
        JSONObject obj = new JSONObject();
        obj.put("packId", mPackId);
        // goodsList is sent as batchItems in object mode and as items in plain-integer mode,
        // matching the shape stored in it.
        if (_WMSSetting.EnableProducedBatch && (_WMSSetting.EnableProducedBatchByBin || _WMSSetting.WmsSimplifyPack))
            obj.put("batchItems", goodsList);//商品信息
        else
            obj.put("items", goodsList);
        obj.put("remark", backup_edit.getText().toString());
        obj.put("isNewBatch", true);
        List<Object> parames = new ArrayList<>();
        String paramsJson = JSONObject.toJSONString(obj);

        parames.add(paramsJson);
        JustRequestUtil.post(this, "/app/wms/Pack/ItemCount.aspx#isAllowReturnValue=true","SaveJSON", parames, new RequestCallBack() {
            @Override
            public void onSuccess(Object o,String msgId) {
                // Position and goods cache are dropped on any success reply, even a false one.
                // reset, which runs only on true, also removes the serial cache.
                aCache.remove(CACHE_BIN_KEY);
                aCache.remove(CACHE_GOODS_KEY);
                // The body is parsed as a boolean, so anything other than "true" (case ignored) is
                // treated as failure.
                boolean ret = Boolean.parseBoolean(o.toString());
                playEnd();
                if (ret) {
                    showToast("已更新，盘点数量：[" + goodsCount + "]");
                    reset();
                } else {
                    showToast("操作失败");
                }
            }

            @Override
            public void onFailure(int statusCode,String msgId) {
                DialogJst.showError(mBaseActivity, msgId, 3);

            }
        });

    }

    View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Confirm always asks first. Both branches call saveJSON; only the dialog text
            // differs, warning about an empty goodsList in the second case.
            if (v.getId() == confirmBtn.getId()) {
                if (goodsList!=null&&!goodsList.isEmpty()) {
                    DialogJst.sendConfrimMessage(mBaseActivity, "确认盘点?", new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            saveJSON();
                        }
                    });
                } else {

                    DialogJst.sendConfrimMessage(mBaseActivity, "未扫描商品,确认盘空仓位", new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            saveJSON();
                        }
                    });
                }

            } else if (v == resetBtn) {
                DialogJst.sendConfrimMessage(mBaseActivity, "是否重置？", new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        playEnd();
                        reset();
                    }
                });
            } else if(v == btn_speech){
                //语音识别

                if (ContextCompat.checkSelfPermission(ErpInventoryCountItemActivity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED){
                    // Without RECORD_AUDIO a tip dialog is shown. Its button requests the
                    // permission only on API 23 and above, where runtime permissions exist,
                    // passing 1246 as the request code. Speech starts only when the permission is
                    // already granted.
                    AlertHelper.showTipDialog(ErpInventoryCountItemActivity.this, "请打开应用录音权限，使用语音输入", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if( Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},1246);
                            }
                            AlertHelper.dismissTipDialog();
                        }
                    });
                }else {
                    mIatUtil.ofSpeechRecord();
                }
            }else if(v == btn_batch_info){
                // Opens the batch picker with the position, the current SKU and the batch state.
                // mSkuInfo must already be loaded, because its SkuId and ShelfLife are read here.
                String code = StringUtil.formatInput(goodsPositionEdit.getText().toString());
                Intent intent = new Intent(ErpInventoryCountItemActivity.this, ErpBatchInfoActivity.class);
                intent.putExtra("bin", code); // 库位号
                intent.putExtra("sku_id", mSkuInfo.SkuId); //  商品编号
                intent.putExtra("batch_id", mBatchId); // 批次Id
                intent.putExtra("created", mCreated);//生产日期
                intent.putExtra("end_date", mEndDate);//过期日期
                intent.putExtra("supplier_id", mSupplierId);//选中的供应商ID
                intent.putExtra("supplier_name", mSupplierName);//选中的供应商名称
                intent.putExtra("ShelfLife", mSkuInfo.ShelfLife);//保质期
                intent.putExtra("IsEnableProductionBatch", mIsEnableProductionBatch);// 是否启用批次
                intent.putExtra("ProductionBatchFormat", mProductionBatchFormat);//生产日期显示格式
                // The result returns to onActivityResult under 1001.
                startActivityForResult(intent,1001);
            }
        }
    };

    /**
     * 设置商品编号回车键监听
     */
    TextView.OnEditorActionListener enterListener = new TextView.OnEditorActionListener() {
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Non-Enter events fall through. The method returns true on every path, so the key
            // event is always consumed.
            if (isKeyEnter(actionId, event)) {
                if (v.getId() == skuEdit.getId()) {
                    String code = Utility.formatSkuEx(skuEdit);
                    if (code.isEmpty()) {
                        showToast("请扫描商品编号");
                        return true;
                    } else if(!checkSkuId(code)){
                        return true;
                    }

                    // Uses the batch flag left from the previous load: a batch-required SKU with
                    // no batch that is not yet in goodsList is blocked.
                    if (mIsEnableProductionBatch && StringUtil.isEmpty(mBatchId) && (goodsList == null || !goodsList.containsKey(code))) {
                        showToast("当前商品必须填入生产批次信息");
                        return true;
                    }

                    sanTxt.setText(code);
                    // skuScanInfoParse splits the scan into SkuId and an embedded Qty. A Qty above
                    // 0 later fills the quantity and submits it directly outside per-unit mode.
                    JSONObject scanInfo = CommonRequest.skuScanInfoParse(code);
                    skuQty = StringUtil.getIntValue(scanInfo,"Qty",0);
                    String skuId = StringUtil.getString(scanInfo,"SkuId","");
                    // Batch state and the per-SKU counters are cleared before loading so nothing
                    // carries over from the previous SKU.
                    mBatchId = "";
                    mCreated = "";
                    mEndDate="";
                    mSupplierId = 0;
                    mSupplierName = "";
                    mIsEnableProductionBatch = false;
                    mProductionBatchFormat = "";
                    mInfoSkuCountStockText.setText("0");
                    mInfoSkuCountSanText.setText("0");
                    loadSkuInfo(skuId);

                }
            }
            return true;
        }
    };
    /**
     * Quantity embedded in the last scanned goods code, 0 when the code carries none.
     */
    int skuQty=0;
    /**
     * 请求服务器，获取商品信息
     *
     * @param skuId 商品编号
     */
    private void loadSkuInfo(String skuId) {
        // getSkuInfo answers through a Handler with an AjaxInfo in msg.obj. An unsuccessful reply
        // shows its error and clears the SKU field.
        CommonRequest.getSkuInfo(skuId, this, new Handler(){
            @Override
            public void handleMessage(Message msg) {
                try {
                    // 请求服务器，获取该商品编号对应的商品信息，已完成
                    AjaxInfo resultAjax = (AjaxInfo) msg.obj;
                    if (resultAjax != null) {

                        if (!resultAjax.IsSuccess) {
                            DialogJst.showError(mBaseActivity, resultAjax.ErrorMsg, 3);
                            setFocusAndSetText(skuEdit,"");
                            return ;
                        }


                        SkuInfo skuInfo = (SkuInfo) resultAjax.Obj;
                        // When the scan matches more than one SKU code and none has been chosen
                        // yet, ErpSkuListActivity opens with the candidates. Its choice returns
                        // under 105 and reloads through this method.
                        if(skuInfo.skuCodeItems!=null&&skuInfo.skuCodeItems.size()>1&&!isChooseSkuCode){
                            Intent intent =  new Intent();
                            intent.setClass(ErpInventoryCountItemActivity.this,ErpSkuListActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("skuCodeItems",skuInfo.skuCodeItems.toJSONString());
                            intent.putExtras(bundle);
                            startActivityForResult(intent,105);
                            setFocusAndSetText(skuEdit,"");
                            return ;
                        }else {
                            skuEdit.setText(skuInfo.SkuId);
                        }
                        // Cleared after use so the next scan can open the chooser again.
                        isChooseSkuCode = false;
                        mSkuInfo = skuInfo;

                        // 如果商品类型为'唯一码'商品
                        if (skuInfo.IsSkuSN) {
                            // A serial code already in mSkuSNList is rejected before any count. A
                            // new one is added and cached immediately.
                            if (mSkuSNList.contains(skuInfo.srcScanTxt)) {
                                DialogJst.showError(mBaseActivity, "唯一码已扫描", 1);
                                setFocusAndSetText(skuEdit,"");
                                return;
                            } else
                                mSkuSNList.add(skuInfo.srcScanTxt);
                            aCache.put(CACHE_SNS_KEY,mSkuSNList);

                        }
                        // 是否启用批次
                        if (_WMSSetting.EnableProducedBatch && (mPackType.equalsIgnoreCase("Pack") && _WMSSetting.WmsSimplifyPack || _WMSSetting.EnableProducedBatchByBin)) {
                            mBatchId = "";
                            mCreated = "";
                            mEndDate="";
                            mSupplierId = 0;
                            mSupplierName = "";
                            mIsEnableProductionBatch = skuInfo.IsEnableProductionBatch;
                            mProductionBatchFormat = skuInfo.ProductionBatchFormat;
                            ll_batch_info.setVisibility(mIsEnableProductionBatch ? View.VISIBLE : View.GONE);
                            if (mIsEnableProductionBatch) {
                                // Batch defaults come from the first mItems row for this SKU.
                                // Values already stored in goodsList for the SKU override them,
                                // and its stored qty is shown as the scanned count.
                                if (mItems != null) {
                                    for (int i = 0; i < mItems.size(); i++) {
                                        JSONObject batchInfo = mItems.getJSONObject(i);
                                        String item_sku_id = StringUtil.getString(batchInfo,"sku_id","");
                                        if (item_sku_id.equalsIgnoreCase(skuInfo.SkuId)) {
                                            mBatchId = StringUtil.getString(batchInfo,"pb_id","");
                                            mCreated = StringUtil.getString(batchInfo,"pb_date","");
                                            mSupplierId =  StringUtil.getIntValue(batchInfo,"pb_supplier",0);
                                            mSupplierName = StringUtil.getString(batchInfo,"pb_supplier_name","");
                                            if (goodsList!= null && goodsList.containsKey(skuInfo.SkuId)) {
                                                JSONObject goodsInfo = goodsList.getJSONObject(skuInfo.SkuId);
                                                if (goodsInfo.containsKey("batch_id") && !StringUtil.isEmpty(goodsInfo.getString("batch_id")))
                                                    mBatchId = goodsInfo.getString("batch_id");
                                                if (goodsInfo.containsKey("created") && !StringUtil.isEmpty(goodsInfo.getString("created")))
                                                    mCreated = goodsInfo.getString("created");
                                                if (goodsInfo.containsKey("supplier_id") && goodsInfo.getInteger("supplier_id") != 0)
                                                    mSupplierId = goodsInfo.getInteger("supplier_id");
                                                if (goodsInfo.containsKey("qty") && goodsInfo.getInteger("qty") != 0)
                                                    mInfoSkuCountSanText.setText(String.valueOf(goodsInfo.getInteger("qty")));
                                            }
                                            // The end date is derived by getEndDate from the SKU
                                            // and whichever production date was chosen.
                                            mEndDate = getEndDate(skuInfo.SkuId, mCreated);
                                            break;
                                        }
                                    }
                                    // With an empty items list only values already stored in
                                    // goodsList can supply the batch.
                                    if (mItems.size() == 0) {
                                        if (goodsList!= null && goodsList.containsKey(skuInfo.SkuId)) {
                                            JSONObject goodsInfo = goodsList.getJSONObject(skuInfo.SkuId);
                                            if (goodsInfo.containsKey("batch_id") && !StringUtil.isEmpty(goodsInfo.getString("batch_id")))
                                                mBatchId = goodsInfo.getString("batch_id");
                                            if (goodsInfo.containsKey("created") && !StringUtil.isEmpty(goodsInfo.getString("created")))
                                                mCreated = goodsInfo.getString("created");
                                            if (goodsInfo.containsKey("supplier_id") && goodsInfo.getInteger("supplier_id") != 0)
                                                mSupplierId = goodsInfo.getInteger("supplier_id");
                                            if (goodsInfo.containsKey("qty") && goodsInfo.getInteger("qty") != 0)
                                                mInfoSkuCountSanText.setText(String.valueOf(goodsInfo.getInteger("qty")));
                                            mEndDate = getEndDate(skuInfo.SkuId, mCreated);
                                        }
                                    }
                                }
                                // The batch text is "batch / date / supplier". When
                                // ENDDATE_PRODUCTDATE is on, the formatted end date is added in
                                // parentheses after the production date.
                                if (StringUtil.isEmpty(mBatchId)) {
                                    txt_batch_info.setText("");
                                } else{
                                    if (mSp.getJustSettingBoolean("ENDDATE_PRODUCTDATE",false)) {
                                        // 显示到文本框
                                        txt_batch_info.setText(String.format("%s /%s / %s", mBatchId,
                                                formatProductionBatch(mCreated, mIsEnableProductionBatch, mProductionBatchFormat) +"("+formatProductionBatch(mEndDate, mIsEnableProductionBatch, mProductionBatchFormat)+")",  mSupplierName));
                                    }else {
                                        // 显示到文本框
                                        txt_batch_info.setText(String.format("%s /%s / %s", mBatchId,
                                                formatProductionBatch(mCreated, mIsEnableProductionBatch, mProductionBatchFormat),  mSupplierName));
                                    }
                                }

                            }
                        }
                        // A positive SubPackQty under ProducedBatchSkuPack shows "X n", which
                        // doCountEnter reads as a multiplier. In per-unit mode the label stays
                        // hidden and the pack size is added directly below.
                        if (_WMSSetting.ProducedBatchSkuPack && skuInfo.SubPackQty > 0) {
                            if(!isByEach) {
                                subPackQtyText.setVisibility(View.VISIBLE);
                                subPackQtyText.setText("X " + skuInfo.SubPackQty);
                            }
                        } else {
                            subPackQtyText.setVisibility(View.GONE);
                            subPackQtyText.setText("");
                        }

                        skuEdit.setText(skuInfo.SkuId);

                        // This SKU's current stock at the position is taken from the first
                        // matching mItems row.
                        if (mItems != null) {
                            for (int i = 0; i < mItems.size(); i++) {
                                JSONObject skuInfoExtra = mItems.getJSONObject(i);
                                String sku_id = StringUtil.getString(skuInfoExtra,"sku_id","");
                                if (sku_id.equalsIgnoreCase(skuInfo.SkuId)) {
                                    mInfoSkuCountStockText.setText(StringUtil.getString(skuInfoExtra,"qty",""));
                                    break;
                                }
                            }
                        }
                        showSkuInfo(skuInfo);




                        // Per-unit mode adds immediately: 1 per scan, or SubPackQty when the pack
                        // setting is on, so a SubPackQty of 6 adds 6 per scan.
                        if(isByEach){
                            int plusCount =   1;  // 每次默认增量为单个
                            if( WmsConfig.getInstance().getConfig().ProducedBatchSkuPack &&skuInfo.SubPackQty>0){
                                plusCount = skuInfo.SubPackQty;
                            }
                            if(appandSkuExInfo(skuInfo.SkuId, plusCount)) {
                                goodsCount += plusCount;
                                aCache.put(CACHE_GOODS_KEY, goodsList);
                                //重置界面
                                skuEdit.setText("");
                                sanGoodsCountTxt.setText(String.valueOf(goodsCount));
                                // Focus moves through the position field to the SKU field, ready
                                // for the next scan.
                                setFocus(goodsPositionEdit,false);
                                setFocus(skuEdit);
                                playEnd();
                            }
                        }else {
                            // Outside per-unit mode focus goes to the quantity field. A quantity
                            // embedded in the scan is filled in and submitted at once.
                            setFocus(skuQtyEdit);
                            if(skuQty>0){
                                skuQtyEdit.setText(""+skuQty);
                                doCountEnter();
                            }
                        }
                    }

                } catch (Exception e) {
                    // Any exception while handling the reply, such as a failed cast, shows an
                    // error and clears the SKU field.
                    DialogJst.showError(mBaseActivity, e, 4);
                    setFocusAndSetText(skuEdit,"");
                }
            }
        });
    }

    /**
     * 添加商品到提交列表
     * @param skuId 商品编号
     * @param needCount 增加的数量
     */
    private boolean  appandSkuExInfo(String skuId,int needCount){
        // In object mode each SKU maps to {sku_id, qty} plus batch fields when mItems is set. The
        // entry is rebuilt on every add, so the latest batch wins while qty accumulates: 5 then +3
        // gives 8.
        if (_WMSSetting.EnableProducedBatch && (_WMSSetting.EnableProducedBatchByBin || _WMSSetting.WmsSimplifyPack)) {
            if (goodsList==null) {
                goodsList = new JSONObject();
            }
            // Same batch requirement as the Enter listener: a batch-required SKU not yet in the
            // list cannot be added without a batch id.
            if (mIsEnableProductionBatch && StringUtil.isEmpty(mBatchId) && !goodsList.containsKey(skuId) && (mPackType.equalsIgnoreCase("Pack") && _WMSSetting.WmsSimplifyPack || _WMSSetting.EnableProducedBatchByBin)) {
                showToast("当前商品必须填入生产批次信息");
                return false;
            }
            JSONObject goodsJson = new JSONObject();
            goodsJson.put("sku_id", skuId);
            if (mItems != null) {
                goodsJson.put("batch_id", mBatchId);
                goodsJson.put("created", mCreated);
                goodsJson.put("supplier_id", mSupplierId);
            }

            if (goodsList.containsKey(skuId)) {
                int qty = goodsList.getJSONObject(skuId).getIntValue("qty") + needCount;
                goodsJson.put("qty", qty);
            } else {
                goodsJson.put("qty", needCount);
            }
            goodsList.put(skuId, goodsJson);

            mInfoSkuCountSanText.setText(goodsJson.getString("qty"));
        } else {
            // In plain mode the SKU id maps to an integer total: 2 then +4 gives 6.
            if (goodsList==null) {
                goodsList = new JSONObject();
            }
            if (goodsList.containsKey(skuId)) {
                int qty =  goodsList.getIntValue(skuId) + needCount;
                goodsList.put(skuId, qty);
            } else {
                goodsList.put(skuId, needCount);
            }

            mInfoSkuCountSanText.setText(goodsList.getString(skuId));
        }
        // false is returned only in the missing-batch case above.
        return true;
    }


    @Override
    public String getEachTag() {
        return "INVENTORY_EACH";
    }

 

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the speech helper created in setUpIat.
        mIatUtil.ofDestroy();
    }
}
