/*
 * Runs a stall stock count: the user picks a stall, scans SKUs, enters quantities and submits the
 * collected lines as one count sheet. onCreate calls chooseShop, which loads the stall list
 * through getShops the first time. A scan goes through doSkuEditEnter, which resolves the SKU from
 * the session list or a server search. setSkuInfo then either waits for a typed quantity or, in
 * one-per-scan mode, adds one unit through doCountEnter. The shared state is pandianWHModel
 * (selected stall), curSkuModel (SKU on screen), skuModels (counted lines) and wmsModels (stall
 * list); confirm sends skuModels via createPandianOrder and reSet clears everything.
 */
package com.tortarel.JustErp.app.stalls.pandian;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.stalls.ErpBaseActivity;
import com.tortarel.JustErp.app.stalls.R;
import com.tortarel.JustErp.app.stalls.diaobo.ShopsModel;
import com.tortarel.JustErp.app.stalls.diaobo.WareHouseModel;
import com.tortarel.JustErp.app.stalls.refactor.model.SkuModel;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 档口盘点
 */
public class ErpStallCountActivity extends ErpBaseActivity {
    private EditText skuEdit;
    private EditText goodsCountEdit;
    private View qtyParentView;
    private TextView stallText;
    private TextView goodsNoTxt,scanQtyTxt,stockQtyTxt,scanTotalTxt,sanTxt,goodsPropertyTxt;
    private TextView subPackQtyText;
    private View confirmBtn, resetBtn;
    private Map<String, Object> posShops = new HashMap<>();
    private String posShopId;

    private int ioId = 0;
    /**
     * reSet removes the cached entries under these three keys from aCache.
     */
    private static final String CACHE_SNS_KEY = "ErpShopItemCountActivity_Sns";
    private static final String CACHE_BIN_KEY = "ErpShopItemCountActivity_Bin";
    private static final String CACHE_GOODS_KEY = "ErpShopItemCountActivity_Goods";

    /**
     * Counted lines for the current session, one entry per SKU, matched by sku_id or scanSkuId;
     * sent on confirm and cleared by reSet.
     */
    ArrayList<SkuModel> skuModels = new ArrayList<>();

    public ImageView zhuTxt;
    /**
     * When true, each scan counts exactly one unit and the quantity row is hidden; switchByeach
     * flips it.
     */
    public boolean isByEach;

    /**
     * Quantity embedded in the last scanned code, as parsed by skuScanInfoParse; only
     * doSkuEditEnter's one-per-scan check uses it.
     */
    private int skuQty = 0;
    /**
     * Only the SKU field reacts to Enter; the listener returns true for every action, so the
     * default editor handling is always consumed.
     */
    TextView.OnEditorActionListener enterListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId,
                                      KeyEvent event) {
            if (isKeyEnter(actionId, event)) {
                if (v.getId() == skuEdit.getId()) {
                    doSkuEditEnter();
                }
            }
            return true;
        }
    };
    
    /**
     * SKU currently shown; doCountEnter adds the typed quantity to it, and it becomes the list
     * entry once added.
     */
    private SkuModel curSkuModel;
    /**
     * Selected stall; scanning is refused while it is null, and its wh_id goes into both the item
     * search and the saved count.
     */
    WareHouseModel pandianWHModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_shop_item_count_stall);
        // initComponse must run before initValue, because initValue reads the parent of
        // goodsCountEdit.
        initComponse();
        initValue();
        // On first run wmsModels is null, so this triggers the stall list request instead of a
        // picker.
        chooseShop();
    }

    private void initValue() {
        setPageTitle("档口盘点");

        // The quantity row is the count field's parent view; hiding it leaves scanning as the only
        // input in one-per-scan mode.
        qtyParentView = (View) goodsCountEdit.getParent();
        qtyParentView.setVisibility(isByEach ?View.GONE : View.VISIBLE);
    }

    private void initComponse() {
        stockQtyTxt=findViewById(R.id.info_goods_stock_qty_text);
        scanQtyTxt=findViewById(R.id.info_goods_scan_qty_text);
        scanTotalTxt=findViewById(R.id.info_goods_scan_total_text);
        sanTxt=findViewById(R.id.san_goods_no_text);
        goodsNoTxt=findViewById(R.id.info_goods_no_text);
        goodsPropertyTxt=findViewById(R.id.info_goods_property_text);
        skuEdit = (EditText) findViewById(R.id.goods_no_edit);
        setFocus(skuEdit, true);
        stallText = (TextView) findViewById(R.id.goods_position_edit);
        goodsCountEdit = (EditText) findViewById(R.id.goods_count_edit);
        subPackQtyText=(TextView)findViewById(R.id.txt_SubPackQty);

        confirmBtn = findViewById(R.id.confirm_btn);
        resetBtn = findViewById(R.id.reset_btn);
        skuEdit.setOnEditorActionListener(enterListener);
        addEditChangTextListener(skuEdit);
        addEditChangNumTextListener(goodsCountEdit);

        confirmBtn.setOnClickListener(btnClick);
        resetBtn.setOnClickListener(btnClick);
        zhuTxt = (ImageView)findViewById(R.id.zhujian_txt);
        // Toggles one-per-scan mode, shows or hides the quantity row to match, and returns focus
        // to the SKU field.
        zhuTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (switchByeach()) {
                    qtyParentView.setVisibility(View.GONE);
                } else {
                    qtyParentView.setVisibility(View.VISIBLE);
                }
                setFocus(skuEdit, true);
            }
        });

        // The handler given here runs doCountEnter, which adds the typed quantity to the current
        // SKU.
        setNumEditView(goodsCountEdit, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                doCountEnter();
            }
        });

        // The picker only opens when more than one stall is loaded; with one or none, tapping does
        // nothing. With counted data present it asks first, because picking a different stall runs
        // reSet.
        stallText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(wmsModels!=null&&wmsModels.size()>1){
                    if(skuModels!=null&&skuModels.size()>0){
                        DialogJst.sendConfrimMessage(ErpStallCountActivity.this, "切换档口会清空已选择的数据，请确认", new Handler(){
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                chooseShop();
                            }
                        },null);
                    }else{
                        chooseShop();
                    }
                }
            }
        });
    }

    @Override
    public void initErpComponse() {
        super.initErpComponse();
        findViewById(R.id.top_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });
    }

    /**
     * Leaves at once when nothing is counted; otherwise the exit waits for the user to confirm,
     * and cancelling (null handler) keeps the page open.
     */
    private void back() {
        if (skuModels == null || skuModels.size() <= 0) {
            finish();
            return;
        }
        DialogJst.sendConfrimMessage(mBaseActivity, "有盘点数据，确认退出", new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                finish();
            }
        }, null);
    }

    /**
     * 返回键
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Routes the hardware back key through the same confirmation as the top back button and
        // consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Flips the mode, swaps the icon, stores "true" or "false" under "stallcount" in mSp, and
     * returns the new mode.
     */
    public boolean switchByeach(){
        if(isByEach){
            isByEach=false;
            zhuTxt.setImageResource(R.drawable.icon_scan_zhu_off);
        }else{
            isByEach=true;
            zhuTxt.setImageResource(R.drawable.icon_scan_zhu);
        }

        mSp.putString("stallcount", String.valueOf(isByEach));
        return isByEach;
    }

    /**
     * Adds the typed quantity, which may be negative, to the current SKU's counted total and
     * refreshes both totals.
     */
    private void doCountEnter() {
        String qty_str = goodsCountEdit.getText().toString().trim();
        if (StringUtil.isEmpty(qty_str)) {
            showToast("请输入数量！");
            return;
        }
        // A minus sign is accepted only as the first character: "-3" passes as a correction, while
        // "5-2" is cleared and rejected.
        if (qty_str.contains("-") && qty_str.lastIndexOf("-") != 0) {
            goodsCountEdit.setText("");
            showToast("请输入正确的数量！");
            return;
        }
        int qty1 = StringUtil.toInt(goodsCountEdit.getText().toString().trim());
        //判断是否是套装
        if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack
                && subPackQtyText.getText().length() > 0) {
            int packQty = Integer.parseInt(subPackQtyText.getText().toString()
                    .replace("X ", ""));
            qty1 *= packQty;
        }
        if (curSkuModel == null) {
            showToast("请扫描商品编号");
            return;
        }
        // Switches to the entry already in the list, so repeated counts of one SKU accumulate on a
        // single line instead of a duplicate.
        SkuModel sku = getSameSkuModel(curSkuModel.sku_id);
        if (sku != null) {
            curSkuModel = sku;
        }
        // The new total is the old checked_qty plus the entry: 5 plus -2 gives 3, while 5 plus -5
        // gives 0 and is rejected, leaving the line unchanged.
        int qty = StringUtil.toInt(curSkuModel.checked_qty);
        qty = qty + qty1;
        if (qty <= 0) {
            showToast("数量不能小于0");
            return;
        }
        curSkuModel.checked_qty = "" + qty;
        // A SKU is appended only on its first successful count; later counts just update
        // checked_qty on the same object.
        if (sku == null) {
            skuModels.add(curSkuModel);
        }

        // The first label shows this SKU's total; the second shows the sum over all lines from
        // getAllSkuCheckQty.
        scanTotalTxt.setText(curSkuModel.checked_qty);
        scanQtyTxt.setText(""+getAllSkuCheckQty());

        setFocus(skuEdit, true);
        goodsCountEdit.setText("");
        skuEdit.setText("");

        playEnd();
    }

    /**
     * Clears the session, stall choice, labels and cached entries; in one-per-scan mode the count
     * field is preset to 1.
     */
    private void reSet() {
        skuModels.clear();
        pandianWHModel=null;
        curSkuModel=null;
        stallText.setText("");
        skuEdit.setText("");
        if (isByEach) {
            goodsCountEdit.setText("1");
        } else {
            goodsCountEdit.setText("");
        }
        sanTxt.setText("-------");
        goodsNoTxt.setText("");
        goodsPropertyTxt.setText("");
        stockQtyTxt.setText("0");
        scanQtyTxt.setText("0");
        scanTotalTxt.setText("0");
        setFocus(skuEdit, true);

        aCache.remove(CACHE_BIN_KEY);
        aCache.remove(CACHE_GOODS_KEY);
        aCache.remove(CACHE_SNS_KEY);
        // With exactly one stall, reSet selects it again, so single-stall users never need to
        // choose.
        if(wmsModels!=null&&wmsModels.size()==1){
            pandianWHModel=wmsModels.get(0);
            stallText.setText(pandianWHModel.warehouse);
        }
    }

    View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            // Confirm is matched by view id and reset by instance; confirm is refused when no line
            // has been counted.
            if (arg0.getId() == confirmBtn.getId()) {
                if(skuModels.size()==0){
                    showToast("没有盘点数据");
                    return;
                }
                DialogJst.sendConfrimMessage(mBaseActivity, "确认盘点单?", new Handler() {
                    @Override
                    public void handleMessage(android.os.Message msg) {
                        createPandianOrder(skuModels);
                    }
                });
            } else if (arg0 == resetBtn) {
                DialogJst.sendConfrimMessage(mBaseActivity, "是否重置？", new Handler() {
                    @Override
                    public void handleMessage(android.os.Message msg) {
                        playEnd();
                        reSet();
                    }
                });
            }
        }
    };

    /**
     * Requires a selected stall and a non-empty code, and stops silently when the base class
     * checkSkuId rejects the code.
     */
    private void doSkuEditEnter() {
        if(pandianWHModel==null){
            showToast("请点击选择档口");
            return;
        }
        String skuId_str = skuEdit.getText().toString().trim();

        if (skuId_str.isEmpty()) {
            showToast("请扫描商品编号");
            return;
        }
        if (!checkSkuId(skuId_str)) {
            return;
        }
        // Focus leaves the SKU field while the lookup runs; setSkuInfo or the failure paths
        // restore it.
        setFocus(skuEdit, false);

            //查询商品详细信息
                JSONObject jo = CommonRequest.skuScanInfoParse(skuId_str);
                final String skuId = jo.getString("SkuId");
                skuQty = jo.getIntValue("Qty");

                // In one-per-scan mode a missing quantity (0) counts as 1, and a code carrying any
                // other quantity, such as 3, is refused.
                if (isByEach) {
                    if (skuQty == 0) {
                        skuQty = 1;
                    }
                    if (skuQty != 1) {
                        showToast("盘点不允许数量大于1");
                        return;
                    }
                }

                // A SKU already in the session is reused without a request; in one-per-scan mode
                // setSkuInfo then adds one more unit.
                SkuModel sku = getSameSkuModel(skuId);
                if (sku != null) {
                    curSkuModel = sku;
                    setSkuInfo(sku);
                    return;
                }
                // The call takes positional parameters: the values 1 and 10, the JSON search
                // filter, then an empty string.
                List<Object> params = new ArrayList<>();
                params.add(1);
                params.add(10);

                JSONObject param = new JSONObject();
                param.put("c_id","");
                // Fuzzy search on the id from CalcScanSkuId, scoped to the selected stall's wh_id
                // (which getShops may have prefixed with "-").
                param.put("sku_id", CommonRequest.CalcScanSkuId(skuId));
                param.put("sku_fuzzy", true);
                param.put("wms_co_id", pandianWHModel.wh_id);

                params.add(param.toJSONString());
                params.add("");
                JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx", "SearchItemPageAppNoDrp", params, new RequestCallBack<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject jsonObject, String message) {
                        boolean isSuccess=false;
                        if (jsonObject != null) {
                            if (jsonObject.containsKey("datas")) {
                                String skuJosn=jsonObject.getString("datas");
                                if(!StringUtil.isEmpty(skuJosn)){
                                    // Only the first returned row is used. Recording the scanned
                                    // code in scanSkuId lets getSameSkuModel match later scans of
                                    // the same code even when sku_id differs.
                                    List<SkuModel> datas = JSONObject.parseArray(skuJosn,SkuModel.class);
                                    if (datas!=null&&datas.size()>0) {
                                        curSkuModel= datas.get(0);
                                        curSkuModel.scanSkuId=skuId;
                                        setSkuInfo(curSkuModel);
                                        isSuccess=true;
                                    }
                                }
                            }
                        }
                        // No result, a missing "datas" key, empty text or an empty array all end
                        // here with a message and focus back on the scan field.
                        if(!isSuccess){
                            showToast("未查询到相关商品");
                            setFocus(skuEdit, true);
                        }

                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        // On request failure the scan field is cleared and refocused before the
                        // error dialog.
                        setFocusAndSetText(skuEdit, "");
                        DialogJst.showError(mBaseActivity, errMsg, 3);
                    }
                });

    }

    /**
     * Shows the SKU's id, properties and stock, then either moves focus to the count field or, in
     * one-per-scan mode, fills in 1 and counts it at once.
     */
    private void setSkuInfo(SkuModel goods_model) {
        goodsNoTxt.setText(goods_model.sku_id);
        goodsPropertyTxt.setText(goods_model.properties_value);
        stockQtyTxt.setText(goods_model.qty);
        playEnd();
        if (!isByEach) {
            setFocus(goodsCountEdit, true);
        } else {
            setFocusAndSetText(skuEdit, "");
            goodsCountEdit.setText("1");
            doCountEnter();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


    /**
     * Stall list from AllocateShops, with the id "1" entry removed; null until the first
     * successful load.
     */
    ArrayList<WareHouseModel> wmsModels;
    /**
     * Loads the stalls, adjusts their ids, and then auto-selects, prompts for binding, or opens
     * the picker depending on how many remain.
     */
    private void getShops() {
        
        JustRequestUtil.post(this, "/app/storefront/wms/Inout.aspx", "AllocateShops", new RequestCallBack<ShopsModel>() {
            @Override
            public void onSuccess(ShopsModel data, String message) {
                ArrayList<WareHouseModel> modes = data.out_shops;
                if (modes == null) {
                    modes = new ArrayList<>();
                }

                // wmsModels is the same list as modes, so the removal below also applies to it.
                wmsModels=modes;
                WareHouseModel oldWm = null;
                // Every id other than "1" gets a "-" prefix and the "1" entry is dropped: ids "1",
                // "25", "30" leave "-25" and "-30".
                for (WareHouseModel wm : modes) {
                    if (!wm.wh_id.equals("1")) {
                        wm.wh_id = "-" + wm.wh_id;
                    }else{
                        oldWm=wm;
                    }
                }
                if(oldWm!=null){
                    modes.remove(oldWm);
                }

                // With no stalls the user is asked to bind one; with several, chooseShop now finds
                // a non-empty list and shows the picker.
                if (modes == null || modes.isEmpty()) {
                    DialogJst.sendConfrimMessage(ErpStallCountActivity.this, "请绑定一家档口店铺");
                } else if (modes.size() == 1) {
                    pandianWHModel=modes.get(0);
                    stallText.setText(pandianWHModel.warehouse);
                } else {
                    chooseShop();
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                DialogJst.showError(ErpStallCountActivity.this, errMsg, 2);
            }
        });
    }

    /**
     * Loads the list on first use; otherwise shows the stall names in list order, so the tapped
     * index maps straight back to wmsModels.
     */
    private void chooseShop() {

        if (wmsModels == null || wmsModels.isEmpty()) {
            getShops();
            return;
        }
        int len = wmsModels.size();
        final String[] strs = new String[len];
        for (int i = 0; i < len; i++) {
            strs[i] = wmsModels.get(i).warehouse;
        }
        AlertDialog.Builder build = new AlertDialog.Builder(this,R.style.AlertDialog);
        build.setTitle("选择档口");
        build.setItems(strs, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                WareHouseModel wms=wmsModels.get(which);
                // Picking the stall already selected (wh_id compared ignoring case) keeps the
                // counted data; any other stall runs reSet first.
                if(pandianWHModel!=null&&pandianWHModel.wh_id.equalsIgnoreCase(wms.wh_id)){
                    return;
                }
                reSet();
                pandianWHModel = wms;
                stallText.setText(pandianWHModel.warehouse);
            }
        });
        build.show();
    }

    public void setNextFocus(EditText old, EditText next) {
        setFocus(old, false);
        next.setText("");
        setFocus(next);
    }

    /**
     * Builds the header from the selected stall and one line per counted SKU, with r_qty holding
     * the counted total and qty the model's stock value, then sends both as JSON strings in that
     * order.
     */
    private void createPandianOrder(ArrayList<SkuModel> skuModels) {

        List<Object> params = new ArrayList<>();

            SaveOtherInRequestModel mo = new SaveOtherInRequestModel();
            mo.param1 = new SaveOtherInRequestModel.Param1();
            mo.param1.wh_id = pandianWHModel.wh_id;
            mo.param1.warehouse = pandianWHModel.warehouse;
            mo.param2s = new ArrayList<>();
            SaveOtherInRequestModel.Param2 temp;
            for (SkuModel m : skuModels) {
                temp = new SaveOtherInRequestModel.Param2();
                temp.sku_id = m.sku_id;
                temp.r_qty = m.checked_qty;
                temp.qty = m.qty;
                temp.cost_price = m.cost_price;
                temp.sale_price = m.sale_price;
                temp.isdelete = m.delete;
                temp.ioi_id = m.ioi_id;
                mo.param2s.add(temp);
            }
            params.add(JSONObject.toJSONString(mo.param1)); // 0              
            params.add(JSONObject.toJSONString(mo.param2s)); // 1

        JustRequestUtil.post(this, "/app/storefront/wms/Inout.aspx", "SaveInventoryCount", params,
                new RequestCallBack() {
                    @Override
                    public void onSuccess(Object data, String message) {
                        // After a successful save the session is cleared, and the user may open
                        // PandianListActivity to review the new sheet.
                        reSet();
                        showToast("操作成功");
                        DialogJst.sendConfrimMessage(mBaseActivity, "盘点单创建成功，去校验审核盘点单？", new Handler() {
                            @Override
                            public void handleMessage(android.os.Message msg) {
                                super.handleMessage(msg);
                                Intent intent = new Intent(ErpStallCountActivity.this, PandianListActivity.class);
                                ErpStallCountActivity.this.startActivityAni(intent);
                            }
                        }, null);
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        DialogJst.showError(ErpStallCountActivity.this, errMsg, 2);
                    }
                });
    }

    /**
     * Returns the first line whose sku_id or scanSkuId equals the given id, ignoring case, or null
     * when none does.
     */
    private SkuModel getSameSkuModel(String skuId) {
        for (SkuModel gm : skuModels) {
            if (gm.sku_id.equalsIgnoreCase(skuId) || gm.scanSkuId.equalsIgnoreCase(skuId)) {
                return gm;
            }
        }
        return null;
    }
    /**
     * Sums checked_qty over all lines, each parsed with StringUtil.toInt.
     */
    private int getAllSkuCheckQty() {
        int tempQty=0;
        for (SkuModel gm : skuModels) {
            tempQty+=StringUtil.toInt(gm.checked_qty);
        }
        return tempQty;
    }
}
