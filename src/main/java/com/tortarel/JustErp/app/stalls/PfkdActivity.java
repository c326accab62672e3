/*
 * Runs a wholesale billing screen where the user picks a warehouse and a distributor, then adds
 * SKUs by scanning, typing a code or choosing from a product list. Lines collect in skuInfoModels
 * and are shown by the inherited adapter with a running count and amount. The sale/return switch
 * sets pfkdIndex, which makes new quantities positive for sales and negative for returns. The
 * each/quantity toggle decides whether a lookup adds one unit at once or waits for a typed
 * quantity. Changes are written through cacheData as JSON under "sp_pfkd" and restored by
 * initData, and submitting packs the lines for PayActivity, whose result returns through
 * onActivityResult.
 */
package com.tortarel.JustErp.app.stalls;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.stalls.model.DrpUpdateEvent;
import com.tortarel.JustErp.app.stalls.popview.StallWholeSaleView;
import com.tortarel.JustErp.app.stalls.refactor.model.BinModel;
import com.tortarel.JustErp.app.stalls.refactor.model.DrpModel;
import com.tortarel.JustErp.app.stalls.refactor.model.PaySkuParamsModel;
import com.tortarel.JustErp.app.stalls.refactor.model.SkuInfoModel;
import com.tortarel.JustErp.app.stalls.refactor.model.StallPayParamsRequestModel;
import com.tortarel.JustErp.app.stalls.refactor.model.WmsModel;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own click listener, so the header rows, the top-right buttons and the submit button
 * all go through the single onClick dispatcher below.
 */
public class PfkdActivity extends StallBaseActivity implements View.OnClickListener {
    private TextView tvFencang;
    private TextView tvDrp;
    private EditText skuSearchEdit;
    private View skuChooseLayout;
    private EditText qtyEdit;
    private TextView tvSwichContent;
    SlideSwitch switchBtn;

    private EditText remarkEdit;
    //切换售货
    private int pfkdIndex = 1;

    private TextView tvCount;
    private TextView tvAmmount;

    /**
     * SKU from the last successful lookup; in quantity mode it waits here until a quantity is
     * entered, and it is set back to null once added.
     */
    private SkuInfoModel curSkuInfoModel;
    /**
     * Current warehouse; lookups, scans and the product picker refuse to start while this or
     * curDrpModel is null.
     */
    private WmsModel curWmsModel;
    private DrpModel curDrpModel;

    /**
     * Lists from the server; clearData reselects an entry automatically when a list holds exactly
     * one.
     */
    private ArrayList<WmsModel>  wmsModels ;
    private ArrayList<DrpModel>  drpModels ;
    /**
     * Order lines, newest first; cacheData and setData make the snapshot's list refer to this same
     * list.
     */
    private ArrayList<SkuInfoModel> skuInfoModels;
    /**
     * Snapshot persisted under "sp_pfkd"; clearData sets it to null, and cacheData creates a new
     * one on demand.
     */
    private StallModel cacheStallModel;
    private ImageView zhuTxt;
    private ImageView scanImg;
    private View mSettingBtn;
    /**
     * Id of a held order restored from the snapshot; sent to PayActivity and saveData, and cleared
     * by clearData and clearSkusData.
     */
    private String order_id;
    /**
     * Key of a held order loaded through result code 106; after payment returns (request 13),
     * deleteSaveData removes that order on the server.
     */
    private String upKey;
    private String mScanText;
    private View mRemarkLayout;
    StallWholeSaleView stallView;
    private ImageView menuImg;
    /**
     * True means every lookup adds one unit at once; initRecycleView reads the stored value from
     * "pfkd_each_switch".
     */
    private boolean isByEach = true;
    /**
     * Scan texts taken from mScanText as lines are added; emptied by clearData.
     */
    private ArrayList<String> skuSnArray = new ArrayList<>();
    /**
     * Handles the items of the drop-down menu; the popup is dismissed first, whichever item was
     * chosen.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            stallView.dismiss();
            int id = v.getId();
            if (id == R.id.wholesale_clean_data) {
                // The handler runs clearData only when the dialog posts its confirmation message.
                DialogJst.sendConfrimMessage(mBaseActivity, "是否清空数据", new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        clearData();
                    }
                });

            } else if (id == R.id.wholesale_print_argin) {
                showRePrintDialog();

            } else if (id == R.id.wholesale_save_data) {
                // An order can be held only if it has at least one line.
                if (skuInfoModels == null || skuInfoModels.isEmpty()) {
                    showToast("无商品数据");
                    return;
                }
                // Holds the current snapshot under order_id; on success the screen is cleared so
                // the next order can start.
                saveData(cacheStallModel, order_id, new RequestCallBack() {
                    @Override
                    public void onSuccess(Object o, String msg) {
                        showToast("挂起成功");
                        clearData();
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        DialogJst.showError(mBaseActivity, msg, 0);
                    }
                });
            } else if (id == R.id.wholesale_cancel_save) {
                // Tells unSaveData whether the current order already has lines.
                unSaveData(skuInfoModels != null && !skuInfoModels.isEmpty());
            } else if (id == R.id.wholesale_supplier) {
                showSupplierInfo();

            } else if (id == R.id.btn_return_print) {
                showRePrintReturnDialog();

            }
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads the warehouse and distributor lists; false marks the first load, so the
        // distributor result may choose a default.
        getWmsList();
        getDrpList(false);
        // Registered so that DrpUpdateEvent reaches handleDropUpdateEvent; onDestroy unregisters
        // it.
        EventBus.getDefault().register(this);
    }


    @Override
    protected void initView() {
        super.initView();
        initTitleLayout("批发开单");
        tvCount = (TextView) findViewById(R.id.tv_count);
        tvAmmount = (TextView) findViewById(R.id.tv_ammount);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        menuImg = (ImageView) findViewById(R.id.top_right_btn2);
        menuImg.setImageDrawable(getResources().getDrawable(R.drawable.wholesale_more));
        menuImg.setOnClickListener(this);
        menuImg.setVisibility(View.VISIBLE);
        menuImg.setFocusable(false);

        // The settings button is matched by reference in onClick, not by id.
        mSettingBtn =  findViewById(R.id.top_right_setting);
        mSettingBtn.setVisibility(View.VISIBLE);
        mSettingBtn.setOnClickListener(this);

    }

    @Override
    protected void initRecycleView() {
        super.initRecycleView();
        // Read before the header is built, because the visibility of the count row depends on it.
        isByEach = JustSP.get().getBoolean("pfkd_each_switch");
        // All input controls live in this header, which the adapter places above the order lines.
        headView = getLayoutInflater().inflate(R.layout.item_head_nhkd_ex,null);
        mRemarkLayout = headView.findViewById(R.id.remark_layout);
        mAdapter.addHeaderView(headView);
        headView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        skuChooseLayout = headView.findViewById(R.id.layout_sku_choose);
        skuChooseLayout.setOnClickListener(this);
        // The quantity row appears only in quantity mode, since in each mode every lookup adds one
        // unit.
        headView.findViewById(R.id.layout_count).setVisibility(isByEach ? View.GONE : View.VISIBLE);
        tvFencang = (TextView) headView.findViewById(R.id.tv_fencang);
        tvDrp = (TextView) headView.findViewById(R.id.tv_drp);
        remarkEdit = (EditText) headView.findViewById(R.id.ed_remark);
        headView.findViewById(R.id.layout_warehouse_choose).setOnClickListener(this);
        headView.findViewById(R.id.layout_drp_choose).setOnClickListener(this);
        zhuTxt = (ImageView) headView.findViewById(R.id.iv_by_each);
        zhuTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchByeach();
            }
        });
        if (isByEach)
            zhuTxt.setImageResource(R.drawable.icon_scan_zhu);
        else
            zhuTxt.setImageResource(R.drawable.icon_scan_zhu_off);

        skuSearchEdit = (EditText) headView.findViewById(R.id.ed_sku_search);
        addEditChangTextListener(skuSearchEdit);
        skuSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Enter in the search field starts a lookup; returning true consumes every editor
                // action, Enter or not.
                if (isKeyEnter(i, keyEvent)) {
                    loadSkuInfo(Utility.formatSkuId(skuSearchEdit));
                }
                return true;
            }
        });
        qtyEdit = (EditText) headView.findViewById(R.id.ed_count);
        addEditChangNumTextListener(qtyEdit);
        qtyEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // A quantity is accepted only when a SKU is pending, the text is numeric and the
                // value is non-zero; in return mode it is negated, so typing 3 gives checked_qty
                // -3.
                String input = qtyEdit.getText().toString();
                if (isKeyEnter(i,keyEvent) && !StringUtil.isEmpty(input)) {
                    if (curSkuInfoModel == null) {
                        showToast("请输入商品编码，并回车");
                        return true;
                    }
                    if (!StringUtil.isNumeric(input)) {
                        showToast("请扫描正确的数量");
                        qtyEdit.setText("");
                        return true;
                    }

                    int qty = StringUtil.toInt(input);
                    if (qty == 0) {
                        showToast("数量不能为0");
                        return true;
                    }
                    // Works on a copy, so the line added to the list is a separate object from the
                    // looked-up model.
                    curSkuInfoModel = curSkuInfoModel.clone();

                    if (pfkdIndex == 1) {
                        curSkuInfoModel.checked_qty = qty;
                    } else if (pfkdIndex == 2) {
                        curSkuInfoModel.checked_qty = -qty;
                    }

                    notifyListData(curSkuInfoModel);
                    // Clears the pending SKU and both fields so the next code can be scanned at
                    // once.
                    curSkuInfoModel = null;
                    qtyEdit.setText("");
                    setFocusAndSetText(skuSearchEdit, "");

                }
                return true;
            }
        });

        scanImg = (ImageView) headView.findViewById(R.id.iv_scan);
        scanImg.setOnClickListener(this);

        // The sale-type row is shown and the switch starts in the sale position, matching the
        // initial pfkdIndex of 1.
        headView.findViewById(R.id.layout_sale_type).setVisibility(View.VISIBLE);
        headView.findViewById(R.id.layout_swich).setVisibility(View.GONE);
        tvSwichContent = (TextView) headView.findViewById(R.id.tv_swich_content);
        tvSwichContent.setText("售货/退货");
        tvSwichContent.setTextColor(0xff535353);
        // Highlights the active word inside the fixed sale/return label; open and close below swap
        // that word and set pfkdIndex to 1 or 2.
        StringUtil.setSignedTxtSpan(tvSwichContent, 0, 0xff0c9af8, 0, "售货");
        switchBtn = (SlideSwitch) headView.findViewById(R.id.switch_sale_type);
        switchBtn.setState(true);
        switchBtn.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                StringUtil.setSignedTxtSpan(tvSwichContent, 0, 0xff0c9af8, 0, "售货");
                pfkdIndex = 1;
            }

            @Override
            public void close() {
                StringUtil.setSignedTxtSpan(tvSwichContent, 0, 0xff0c9af8, 0, "退货");
                pfkdIndex = 2;
            }
        });

        // Copies the remark into the snapshot on each edit without writing it to storage; the next
        // cacheData call persists it.
        remarkEdit.addTextChangedListener(new FloatTextWatcher(100, 0) {
            @Override
            public void afterTextChanged(Editable s)   {
                super.afterTextChanged(s);
                if (cacheStallModel != null) {
                    cacheStallModel.remark = remarkEdit.getText().toString();
                }
            }

        });

        // Focus starts in the search field so a scanner can type into it straight away.
        setFocusAndSetTextNoDelay(skuSearchEdit, "");

    }

    @Override
    public int getPageMode() {
        return 1;
    }

    /**
     * Flips between each and quantity mode, updates the icon and the count row, and stores the
     * choice for the next start.
     */
    public void switchByeach() {
        isByEach = !isByEach;
        if (isByEach)
            zhuTxt.setImageResource(R.drawable.icon_scan_zhu);
        else
            zhuTxt.setImageResource(R.drawable.icon_scan_zhu_off);

        headView.findViewById(R.id.layout_count).setVisibility(isByEach ? View.GONE : View.VISIBLE);
        JustSP.get().putBoolean("pfkd_each_switch",isByEach);
    }

    @Override
    protected void initData() {
        super.initData();
        // Nothing is restored when "sp_pfkd" is empty, for example after clearData wrote an empty
        // string.
        String data = mSp.getString("sp_pfkd");
        if(!StringUtil.isEmpty(data)){
            cacheStallModel = JSONObject.parseObject(data,StallModel.class);
            setData();
        }
    }

    /**
     * Copies the snapshot into the screen state; the warehouse is always taken, but the
     * distributor only when saved lines exist.
     */
    private void setData(){
        curWmsModel = cacheStallModel.wmsModel;
        skuInfoModels = cacheStallModel.skuInfoModels;
        if(null != skuInfoModels && !skuInfoModels.isEmpty()){
            curDrpModel = cacheStallModel.drpModel;
        }
        if (curWmsModel != null && !StringUtil.isEmpty(curWmsModel.text)) {
            tvFencang.setText(curWmsModel.text);
            mAdapter.setWmsId(curWmsModel.value);
            mAdapter.setHasCheckCurWmsNeedPwd(false);
            // The warehouse flag check_qty is text, and stock checking turns on only when it
            // equals "true" in any case.
            mAdapter.setCheckQty(curWmsModel.check_qty.equalsIgnoreCase("true"));
        }
        if (null != curDrpModel && !StringUtil.isEmpty(curDrpModel.text)) {
            tvDrp.setText(curDrpModel.text);
        }
        if((skuInfoModels != null && skuInfoModels.size()>0)){
            mAdapter.setNewData(skuInfoModels);
            calculateCountAndAmount(skuInfoModels, tvCount, tvAmmount);
        }

        if (!StringUtil.isEmpty(cacheStallModel.remark)) {
            remarkEdit.setText(cacheStallModel.remark);
        }
        if(!StringUtil.isEmpty(cacheStallModel.upKey)){
            upKey = cacheStallModel.upKey;
        }
        // Taken even when null, so a snapshot without an order id also clears the current one.
        order_id = cacheStallModel.order_id;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //如果是扫描吊牌商品条码回来
        if ((null != data) && (14 == requestCode)) {
            String gotString = data.getStringExtra("text");
            skuSearchEdit.setText(gotString);
            loadSkuInfo(skuSearchEdit.getText().toString());
            return;
        }
        // Result 106 returns a held order as JSON plus its key. clearData inside handleSaveData
        // resets upKey, and setData puts the key back from cacheStallModel.upKey. RESULT_OK is -1,
        // so a 106 result never reaches the switch.
        if ((null != data) && (106 == resultCode)) {
            handleSaveData(data.getStringExtra("SAVEDATA"), upKey = data.getStringExtra("key"));

        }

        if (resultCode == RESULT_OK) {
            // Stays empty when no intent came back.
            String value = "";
            if (null != data)
                value = data.getStringExtra("value");
            switch (requestCode) {
                // Request 10 returns a warehouse as JSON; choosing the same value does nothing,
                // while a different one clears the whole order before it is stored.
                case 10:

                    WmsModel chooseWmsModel = JSONObject.parseObject(value, WmsModel.class);
                    if (curWmsModel != null && curWmsModel.value.equals(chooseWmsModel.value)) {
                        return;
                    }
                    clearData();
                    curWmsModel = chooseWmsModel;
                    cacheData();
                    tvFencang.setText(chooseWmsModel.text);
                    mAdapter.setCheckQty(curWmsModel.check_qty.equalsIgnoreCase("true"));
                    mAdapter.setHasCheckCurWmsNeedPwd(false);
                    mAdapter.setWmsId(curWmsModel.value);

                    break;
                case 11:

                    // Request 11 returns a distributor; it must have an id, the same id is
                    // ignored, and a change clears only the lines before the new choice is saved.
                    DrpModel drpModel = JSONObject.parseObject(value, DrpModel.class);
                    if (drpModel.value == null) {
                        showToast("分销商id为空");
                        return;
                    }

                    if (curDrpModel != null && drpModel.value.equals(curDrpModel.value)) {
                        return;
                    }
                    clearSkusData();
                    curDrpModel = drpModel;
                    cacheData();
                    tvDrp.setText(drpModel.text);

                    break;
                // Request 13 is the payment screen: the fixed-price flag is reset, the switch goes
                // back to sale, and a held order that was loaded is deleted on the server before
                // the lines are cleared.
                case 13:
                    hasFixPrice = false;
                    switchBtn.setState(true);
                    if(!StringUtil.isEmpty(upKey)){
                        deleteSaveData(upKey);
                    }
                    clearSkusData();
                    break;
                case 15:

                    // Request 15 is the product picker, which returns its selection under
                    // "skuModels" to be merged in one batch.
                    ArrayList<SkuInfoModel> skuModels = (ArrayList<SkuInfoModel>) data.getSerializableExtra("skuModels");
                    notifyListData(skuModels);

                    break;
            }
        }

    }

    /**
     * Builds a new snapshot from the held-order JSON, setting each field only when its key is
     * present, then shows it and persists it.
     */
    private void handleSaveData(String json, String key) {

        clearData();
        JSONObject jsonObject = JSONObject.parseObject(json);
        cacheStallModel = new StallModel();

        if (jsonObject.containsKey("drp_id")) {
            cacheStallModel.drpModel = new DrpModel();
            cacheStallModel.drpModel.text = jsonObject.getString("drp_name");
            cacheStallModel.drpModel.value = jsonObject.getString("drp_id");
        }

        if (jsonObject.containsKey("wms_id")) {
            cacheStallModel.wmsModel = new WmsModel();
            cacheStallModel.wmsModel.text = jsonObject.getString("wms_name");
            cacheStallModel.wmsModel.value = jsonObject.getString("wms_id");
        }

        if (jsonObject.containsKey("remark")) {
            cacheStallModel.remark = jsonObject.getString("remark");
        }
        if (jsonObject.containsKey("order_id")) {
            cacheStallModel.order_id = jsonObject.getString("order_id");
        }
        if (jsonObject.containsKey("skus")) {
            // Held lines carry their title in text, so it is copied into name, the field that
            // submit later sends as text.
            cacheStallModel.skuInfoModels = (ArrayList<SkuInfoModel>) JSONObject.parseArray(jsonObject.getString("skus"),SkuInfoModel.class);

            if (cacheStallModel.skuInfoModels != null) {
                for (SkuInfoModel ci : cacheStallModel.skuInfoModels) {
                    if(!StringUtil.isEmpty(ci.text))
                        ci.name = ci.text;
                }
            }
        }
        cacheStallModel.upKey = key;

        setData();
        cacheData();

    }

    /**
     * Empty input does nothing. Otherwise a warehouse and then a distributor are required, and the
     * formatted code is written back to the field before it is read again for the lookup.
     */
    private void loadSkuInfo(String scanText) {
        String sku = StringUtil.formatInput(scanText);

        if (!StringUtil.isEmpty(sku)) {
            if (curWmsModel == null) {
                skuSearchEdit.setText("");
                showToast("请选择分仓");
                return;
            }

            if (curDrpModel == null) {
                skuSearchEdit.setText("");
                showToast("请选择分销商");
                return;
            }

            skuSearchEdit.setText(sku);
            Utility.formatSkuId(skuSearchEdit);

            loadSkuInfo(skuSearchEdit.getText().toString(), curDrpModel.value, curWmsModel.value);
        }
    }

    /**
     * With exactly one warehouse the choice is locked: the row's parent stops taking clicks and
     * the arrow is hidden. With several, the first is picked only if none is set.
     */
    @Override
    protected void onGetWmsListSuccess(ArrayList<WmsModel> wmsList) {
        if (null != wmsList && wmsList.size() == 1) {
            curWmsModel = wmsList.get(0);
            tvFencang.setText(curWmsModel.text);
            ((View) tvFencang.getParent()).setClickable(false);
            headView.findViewById(R.id.iv_arrow_wms).setVisibility(View.GONE);
            mAdapter.setWmsId(curWmsModel.value);
            mAdapter.setHasCheckCurWmsNeedPwd(false);
        }
        if (wmsList != null && wmsList.size() > 0) {
            wmsModels = wmsList;
            if (curWmsModel == null) {
                curWmsModel = wmsList.get(0);
                tvFencang.setText(curWmsModel.text);
            }
        }
    }
    @Override
    protected void onGetWsmListFali(String error) {
        DialogJst.showError(this, error, 3);
    }
    /**
     * Keeps the list and stores it as JSON under "key_fenxiaoshang_list". An update call stops
     * there, keeping the current choice. On the first load the first distributor becomes the
     * default only when none is chosen and "key_billing_default" is "true". An empty result
     * removes the stored list.
     */
    @Override
    protected void onGetDrpListSuccess(ArrayList<DrpModel> drpModelArrayList, boolean isUpdate) {
        if (drpModelArrayList != null && drpModelArrayList.size() > 0) {
            drpModels = drpModelArrayList;
            JustSP.get().putString("key_fenxiaoshang_list", JSONObject.toJSON(drpModelArrayList).toString());
            if (isUpdate)
                return;
            if (curDrpModel != null)
                return;
            String keyDefault = mSp.getString("key_billing_default");
            if (keyDefault.equalsIgnoreCase("true")) {
                curDrpModel = drpModelArrayList.get(0);
                cacheData();
                tvDrp.setText(curDrpModel.text);
            }
        }
        else {
            JustSP.get().removeJustSetting("key_fenxiaoshang_list");
        }
    }

    /**
     * Repeats the default-distributor rule on resume, covering a distributor that was cleared
     * while the list was already loaded.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (null != drpModels && drpModels.size() > 0 && curDrpModel == null) {
            String keyDefault = mSp.getString("key_billing_default");
            if (keyDefault.equalsIgnoreCase("true")) {
                curDrpModel = drpModels.get(0);
                cacheData();
                tvDrp.setText(curDrpModel.text);
            }
        }

        // The remark row follows the "pfkd_set_remark_confirm" setting, and a hidden row also has
        // its text emptied so no remark is sent.
        mRemarkLayout.setVisibility(JustSP.get().getBoolean("pfkd_set_remark_confirm") ? View.VISIBLE : View.GONE);
        if(!JustSP.get().getBoolean("pfkd_set_remark_confirm")){
            remarkEdit.setText("");
        }
    }

    @Override
    protected void onGetDrpListFali(String error) {
        DialogJst.showError(this, error, 3);
    }
    /**
     * In each mode the SKU is added at once with quantity 1, or -1 in return mode. In quantity
     * mode it is only placed at the top if its sku_id is not yet listed, and focus moves to the
     * quantity field.
     */
    @Override
    protected void onLoadSkuInfoSuccess(SkuInfoModel skuInfoModel) {
        if(null == skuInfoModel){
            return;
        }
        curSkuInfoModel = skuInfoModel;
        if(isByEach){
            if (pfkdIndex == 1) {
                skuInfoModel.checked_qty = 1;
            } else if (pfkdIndex == 2) {
                skuInfoModel.checked_qty = -1;
            }
            notifyListData(skuInfoModel);
            setFocusAndSetText(skuSearchEdit, "");
        }else{
            if(null == skuInfoModels){
                skuInfoModels = new ArrayList<SkuInfoModel>();
            }
            boolean isExistSkuId = false;
            for(SkuInfoModel info : skuInfoModels){
                if(TextUtils.equals(info.sku_id,curSkuInfoModel.sku_id)){
                    isExistSkuId = true;
                }
            }
            if(!isExistSkuId){
                skuInfoModels.add(0,curSkuInfoModel);
            }
            mAdapter.setNewData(skuInfoModels);
            setFocusAndSetTextNoDelay(qtyEdit, "");
        }
    }
    @Override
    protected void onLoadSkuInfoFail(String errorMsg) {
        skuSearchEdit.setText("");
    }
    //更新列表方法
    private void notifyListData(SkuInfoModel skuInfoModel  ){
        if(StringUtil.isEmpty(skuInfoModel.drp_price)){
            skuInfoModel.drp_price = skuInfoModel.sale_price;
        }
        if(null == skuInfoModels){
            skuInfoModels  = new ArrayList<SkuInfoModel>();
        }
        for(SkuInfoModel item : skuInfoModels){
            if(item.sku_id.equalsIgnoreCase(skuInfoModel.sku_id)){
                if (item.checked_qty >= 0 && skuInfoModel.checked_qty > 0) {
                    int allQty = item.checked_qty+skuInfoModel.checked_qty;
                    // Stock is checked only when the warehouse checks quantities and sale mode is
                    // on. With stock 5, an existing 4 plus 2 gives 6, which is above 5, so an
                    // error is shown and nothing is added.
                    if(curWmsModel.check_qty.equalsIgnoreCase("true") && pfkdIndex==1 && allQty > skuInfoModel.stock_qty){
                        DialogJst.showError(this, "[" + skuInfoModel.sku_id + "]" + "商品库存不足！", 3);
                        skuInfoModel = null;
                        break;
                    }
                    item.checked_qty += skuInfoModel.checked_qty;
                    skuInfoModel = item;
                    break;
                } else if (item.checked_qty <= 0 && skuInfoModel.checked_qty < 0) {
                    item.checked_qty += skuInfoModel.checked_qty;
                    skuInfoModel = item;
                    break;
                }
            }
        }
        // Removing and re-adding at index 0 moves a merged entry to the top; for a new line the
        // remove finds nothing.
        skuInfoModels.remove(skuInfoModel);
        if (skuInfoModel != null)
            skuInfoModels.add(0, skuInfoModel);
        mAdapter.setNewData(skuInfoModels);
        calculateCountAndAmount(skuInfoModels, tvCount, tvAmmount);
        cacheData();
        // playEnd is called only in quantity mode.
        if (!isByEach)
            playEnd();
        // A pending scan text is recorded once and then reset.
        if(!StringUtil.isEmpty(mScanText)) {
            skuSnArray.add(mScanText);
            mScanText = "";
        }
    }

    //更新列表方法
    private void notifyListData(ArrayList<SkuInfoModel> skuList ) {
        addSkus(skuList);
        mAdapter.setNewData(skuInfoModels);
        calculateCountAndAmount(skuInfoModels, tvCount, tvAmmount);
        cacheData();
    }


    /**
     * For each incoming line a matching entry is found with getSameSkuId. If combining would
     * exceed stock in sale mode with stock checking on, that line is skipped and the existing
     * entry is left as it was. Otherwise the quantities are summed into the incoming line and the
     * old entry is removed, so an existing 3 plus an incoming 2 becomes one line of 5. All new and
     * merged lines go to the top in incoming order.
     */
    private void addSkus(ArrayList<SkuInfoModel> skuList ){

        ArrayList<SkuInfoModel> newSkuLists = new ArrayList<>();

        if (skuInfoModels == null)
            skuInfoModels = new ArrayList<SkuInfoModel>();

        for (SkuInfoModel allItem : skuList) {

            if(StringUtil.isEmpty(allItem.drp_price)){
                allItem.drp_price = allItem.sale_price;
            }
            SkuInfoModel item = getSameSkuId(skuInfoModels,allItem.sku_id,allItem.checked_qty);

            if (item != null) {

                int allQty = allItem.checked_qty  + item.checked_qty;
                if (allItem.checked_qty >= 0 && item.checked_qty > 0) {

                    if(curWmsModel.check_qty.equalsIgnoreCase("true") && pfkdIndex==1 && allQty > item.stock_qty){
                        DialogJst.showError(this, "[" + item.sku_id + "]" + "库存不足！", 3);
                        continue;
                    }
                }

                allItem.checked_qty += item.checked_qty;
                skuInfoModels.remove(item);
            }
            newSkuLists.add(allItem);
        }

        if (!newSkuLists.isEmpty()) {
            skuInfoModels.addAll(0, newSkuLists);
        }

    }

    /**
     * Posts DeleteHang with the held key; upKey is cleared only when the response reports success.
     */
    private void deleteSaveData(String key){
        List<Object> params = new ArrayList<Object>() ;
        params.add(key);
        WMSHttpUtil.postObject("/app/storefront/bill/sale_new.aspx", "DeleteHang", params, this, new Handler() {

            @Override
            public void handleMessage(Message msg) {
                try {
                    AjaxInfo response = (AjaxInfo) msg.obj;
                    if (response.IsSuccess) {
                        upKey = "";
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (v == mSettingBtn) {
            startActivity(new Intent(PfkdActivity.this,PfkdSettingActivity.class));

        } else if ( id == R.id.top_right_btn2) {

            // The menu popup is created once and reused on later taps.
            if (stallView == null) {
                stallView = new StallWholeSaleView(this,menuImg);
                stallView.setClickListener(menuClickListener);
            }
            stallView.showAsDropDown(menuImg,null);

        } else if (id == R.id.layout_warehouse_choose) {
            swichWms(curDrpModel, wmsModels);

        } else if (id == R.id.layout_drp_choose) {
            swichDrp(skuInfoModels,drpModels);

        } else if (id == R.id.layout_sku_choose) {
            // The product picker needs both a warehouse and a distributor, and it receives the
            // stock-check flag and the sale/return mode so that it can apply the same rules.
            if (curWmsModel == null) {
                showToast("请选择分仓");
                return;
            }
            if (null == curDrpModel) {
                showToast("请选择分销商");
                return;
            }
            Intent intent = new Intent(this, PfkdProductsActivity.class);
            intent.putExtra("wms_id", curWmsModel.value);
            intent.putExtra("checkQty", curWmsModel.check_qty.equalsIgnoreCase("true"));
            intent.putExtra("drp_id", curDrpModel.value);
            intent.putExtra("pfkdIndex", pfkdIndex);
            startActivityForResult(intent, 15);
            overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);

        } else if (id == R.id.iv_scan) {
            if (curWmsModel == null) {
                skuSearchEdit.setText("");
                showToast("请选择分仓");
                return;
            }
            if (null == curDrpModel) {
                skuSearchEdit.setText("");
                showToast("请选择分销商");
                return;
            }
            // Opens the scanner with request code 14, which onActivityResult handles.
            RouterUtil.gotoZxing(mBaseActivity, 14);

        } else if (id == R.id.btn_submit) {
            // Submit requires at least one line and a distributor. Each line is copied into a
            // PaySkuParamsModel, with name sent as text, and request 13 brings back the payment
            // result.
            if (skuInfoModels == null || skuInfoModels.isEmpty()) {
                showToast("没有选择任何商品");
                return;
            }
            if(curDrpModel == null){
                skuSearchEdit.setText("");
                showToast("请选择分销商");
                return;
            }
            Intent intent = new Intent(this, PayActivity.class);
            StallPayParamsRequestModel paramsRequestModel = new StallPayParamsRequestModel();
            paramsRequestModel.drp_id = curDrpModel.value;
            paramsRequestModel.drp_name = curDrpModel.text;
            paramsRequestModel.wms_co_id = curWmsModel.value;
            paramsRequestModel.isautosaverule = hasFixPrice;
            paramsRequestModel.remark = remarkEdit.getText().toString();
            paramsRequestModel.order_id = order_id;
            paramsRequestModel.skuModels = new ArrayList<>();
            paramsRequestModel.type = 1;

            for(SkuInfoModel skuInfoModel : skuInfoModels){
                PaySkuParamsModel paySkuParamsModel = new PaySkuParamsModel();
                paySkuParamsModel.sku_id = skuInfoModel.sku_id;
                paySkuParamsModel.checked_qty = skuInfoModel.checked_qty;
                paySkuParamsModel.i_id = skuInfoModel.i_id;
                paySkuParamsModel.sale_price = skuInfoModel.sale_price;
                paySkuParamsModel.drp_price = skuInfoModel.drp_price;
                paySkuParamsModel.text = skuInfoModel.name;
                paySkuParamsModel.sku_type = skuInfoModel.sku_type;
                paramsRequestModel.skuModels.add(paySkuParamsModel);
            }
            intent.putExtra("paramsModel", paramsRequestModel);
            startActivityForResult(intent, 13);
            overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
        }

    }

    /**
     * Recomputes the totals and writes the current warehouse, distributor, lines and remark into
     * the snapshot. order_id and upKey keep whatever the snapshot already holds.
     */
    @Override
    protected void cacheData(){
        calculateCountAndAmount(skuInfoModels, tvCount, tvAmmount);
        if(cacheStallModel == null){
            cacheStallModel = new StallModel();
        }
        cacheStallModel.wmsModel = curWmsModel;
        cacheStallModel.drpModel = curDrpModel;
        cacheStallModel.skuInfoModels = skuInfoModels;
        cacheStallModel.remark = remarkEdit.getText().toString();
        mSp.putString("sp_pfkd", JSONObject.toJSONString(cacheStallModel));
    }

    @Override
    protected void clearData() {
        cacheStallModel = null;
        curWmsModel = null;
        curDrpModel = null;
        upKey = "";
        order_id = null;
        skuSnArray.clear();
        clearSkusData();

        if(null != wmsModels && wmsModels.size()==1){
            curWmsModel = wmsModels.get(0);
        }else{
            tvFencang.setText("");
        }
        if(null != drpModels && drpModels.size()==1){
            curDrpModel = drpModels.get(0);
        }else{
            tvDrp.setText("");
        }
    }

    /**
     * Totals and the remark are reset every time. With no lines it returns early, so the
     * distributor and storage stay untouched. Otherwise it clears the lines, the distributor and
     * the order id, and stores the snapshot, or an empty string when there is none.
     */
    public void clearSkusData() {
        tvAmmount.setText("0");
        tvCount.setText("0");
        remarkEdit.setText("");
        if (skuInfoModels == null || skuInfoModels.isEmpty()) {
            return;
        }
        mAdapter.setNewData(null);
         skuInfoModels.clear();

        if (cacheStallModel != null) {
            cacheStallModel.drpModel = null;
            cacheStallModel.order_id = null;
            tvDrp.setText("");
            if(cacheStallModel.skuInfoModels != null)
                cacheStallModel.skuInfoModels.clear();
        }
        curDrpModel = null;
        order_id = null;
        mSp.putString("sp_pfkd", cacheStallModel == null ? "" : JSONObject.toJSONString(cacheStallModel));
    }

    /**
     * Bin lookup results are not used on this screen.
     */
    @Override
    protected void onFindSkuBinSuccess(ArrayList<BinModel> binModels) {

    }

    @Override
    protected void onFindSkuBinFail() {

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the PricePwdCheckHelper singleton and stops event delivery before the activity
        // goes away.
        PricePwdCheckHelper.getInstance().destory();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread; it refreshes the distributor list as an update, so the current
     * choice is kept.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDropUpdateEvent(DrpUpdateEvent event) {
        getDrpList(true);
    }
}
