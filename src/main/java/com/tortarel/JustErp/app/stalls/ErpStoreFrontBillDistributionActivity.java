/*
 * Drives a distribution ordering screen where the user picks a supplier, builds a list of goods by
 * typing or scanning SKU codes or by picking them on a product-selection screen, and then passes
 * the order on to a payment screen. Supplier choice and SKU lookups go through WMSHttpUtil posts
 * whose replies arrive on Handler callbacks, and each SKU that comes back is merged into skuList.
 * Every recount also writes skuList into a per-company cache entry, and onCreate restores
 * supplier, order id and list from that entry. Results from the supplier picker, the scanner and
 * the product picker return through onActivityResult, told apart by request code.
 */
package com.tortarel.JustErp.app.stalls;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.stalls.adapter.SkuDistrSaleAdapter;
import com.tortarel.JustErp.app.stalls.popview.StallWholeSaleView;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.BillSkuInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.small.RouterUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ErpStoreFrontBillDistributionActivity extends ErpBaseActivity{
    private View backBtn,drpBtn,submitBtn,wmsBtn,convert,scanBtn;
    private TextView totalPriceTxt,totalQtyTxt,drpTxt;
    private ListView mListView;
    private View headView;
    private LayoutInflater inflater;
    /**
     * Working order lines, newest first; rows are inserted at index 0, and a SKU already present
     * has its quantity raised instead of gaining a second row.
     */
    private List<BillSkuInfo> skuList = new LinkedList<BillSkuInfo>();
    private StallWholeSaleView stallView;
    /**
     * Supplier list from the GetSupplyer call, shown by ChangeWms; it stays null until that reply
     * arrives.
     */
    private JSONArray drpList;
    private EditText remarkEdit,skuIdEdit;
    private View select_product;
    private SkuDistrSaleAdapter mAdapter;
    private ImageView rightImg;
    private TextView supllierTitle;
    private ImageView clearImg;
    public AlertDialog.Builder adb;
    /**
     * Scratch record for the SKU being looked up; CheckSkuId fills it, and ChangeListData hands it
     * to the list and then replaces it with a fresh instance.
     */
    private BillSkuInfo skuInfo = new BillSkuInfo();
    /**
     * Selected supplier with drp_id, drp_name and check_qty keys; null means no supplier is
     * chosen, which blocks lookups, product selection and submit.
     */
    private JSONObject drpValue;
    /**
     * value holds the chosen supplier id and is sent as wms_co_id; check_qty switches stock checks
     * on only when it equals the string "true".
     */
    public String value,check_qty;
    /**
     * Cache key, built in initValue as the company id followed by "Distribution", so each company
     * keeps its own draft.
     */
    private String key="";
    /**
     * Snapshot of the cached draft read at start-up; initCacheData restores from it, and ClearData
     * empties it.
     */
    private JSONObject __cacheData = new JSONObject();
    private int totalQty=0;
    private String mKey = "";
    private String order_Id = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The header view is inflated before initComponse, because that method looks up the
        // supplier, remark and SKU widgets inside it.
        super.onCreate(savedInstanceState);
        doControl=false;
        setContentView(R.layout.activity_storefront_bill_main);
        inflater = getLayoutInflater();
        headView = inflater.inflate(R.layout.activity_storefront_bill_whole_sale1,null);
        initComponse();
        initValue();
        // Registered here and unregistered in onDestroy, so clear requests from other screens
        // reach onMessageEvent only while this screen exists.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NotifyEventMessage message) {
        // A message of type 3 clears the whole draft, the same as the clear button does.
        if(message.msgType==3){
            ClearData();
        }
    }

    private void initComponse() {
        backBtn = findViewById(R.id.top_back_btn);
        submitBtn = findViewById(R.id.sale_submit_btn);
        convert =  findViewById(R.id.convert);
        totalPriceTxt = (TextView) findViewById(R.id.sale_total_price_txt);
        totalQtyTxt = (TextView) findViewById(R.id.sale_total_qty_txt);
        mListView = (ListView) findViewById(R.id.phone_menu_list);
        rightImg = (ImageView) findViewById(R.id.top_home_btn);
        clearImg = (ImageView) findViewById(R.id.top_right_btn2);
        backBtn.setOnClickListener(btnClick);
        // The header goes on here, before initValue sets the adapter, so it shows as the list's
        // first row; ListView row positions therefore count the header as position 0.
        mListView.addHeaderView(headView);
        drpTxt = (TextView) headView.findViewById(R.id.btn_wholesale_select_drp_info);
        select_product =  headView.findViewById(R.id.btn_wholesale_select_add);
        supllierTitle = (TextView) headView.findViewById(R.id.btn_wholesale_select_drp_title);
        supllierTitle.setText("选择供销商");
        wmsBtn =  headView.findViewById(R.id.btn_wholesale_select_wms);
        wmsBtn.setVisibility(View.GONE);
        drpBtn = headView.findViewById(R.id.btn_wholesale_select_drp);
        scanBtn =  headView.findViewById(R.id.scan_value_btn);
        remarkEdit = (EditText) headView.findViewById(R.id.edit_wholesale_remark);
        skuIdEdit = (EditText) headView.findViewById(R.id.edit_wholesale_sku);
        clearImg.setImageDrawable(getResources().getDrawable(R.drawable.top_clear_img));
        clearImg.setVisibility(View.VISIBLE);
        rightImg.setVisibility(View.GONE);
        drpBtn.setOnClickListener(btnClick);
        scanBtn.setOnClickListener(btnClick);
        submitBtn.setOnClickListener(btnClick);
        clearImg.setOnClickListener(btnClick);
        select_product.setOnClickListener(btnClick);

        skuIdEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int intActionID, KeyEvent ev) {
                // Only an enter or done action starts a lookup, but returning true consumes every
                // editor action.
                if (isKeyEnter(intActionID, ev)) {
                    CheckSkuId();
                }
                return true;
            }
        });
    }

    /**
     * Looks up the typed SKU on the server for the chosen supplier and merges the reply into the
     * list. It always returns true, so callers cannot tell a failure from a success.
     */
    private boolean CheckSkuId(){
        Utility.formatSkuId(skuIdEdit);
        if (!StringUtil.isEmpty(StringUtil.formatInput(skuIdEdit.getText().toString()))) {
            // Without a supplier no lookup is made and the field is cleared.
            if(drpValue==null){
                skuIdEdit.setText("");
                showToast("请选择供应商");
                return true;
            }else{
                int drpId =  drpValue.getIntValue("drp_id");
                check_qty=drpValue.getString("check_qty");
                String sku_id = skuIdEdit.getText().toString();
                // If the SKU is already listed, a clone of that row is used, so the server data
                // fills a copy and the row itself changes only when CheckSkuList merges it. For
                // example, an existing row with quantity 3 becomes 4 after one more scan.
                BillSkuInfo od = FindSku(skuList,sku_id);
                if(od != null){
                    skuInfo = od.clone();
                }
                // Server arguments in order: SKU code, supplier id and a fixed 0.
                List<Object> args = new ArrayList<Object>();
                args.add(sku_id);
                args.add(drpId);
                args.add(0);
                WMSHttpUtil.postObject("/app/storefront/drpbill/sale_new.aspx?wms_co_id="+value, "LoadSkuInfo", args, this,new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        try {
                            AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                            if (ajaxInfo.IsSuccess) {
                                JSONObject jsonObj = (JSONObject) ajaxInfo.Obj;
                                if (jsonObj != null) {
                                    // The server signals failure with success equal to "0"
                                    // together with an error text; any other value is treated as
                                    // success.
                                    if (jsonObj.getString("success").equals("0")) {
                                        skuIdEdit.setText("");
                                        DialogJst.showError(mBaseActivity,jsonObj.getString("error"),3);
                                    } else {
                                        JSONObject skuJson = jsonObj.getJSONObject("sku");
                                        if (skuJson != null) {
                                           skuInfo.FillWithData(skuJson);
                                           // playEnd runs before addSku, which clears the field,
                                           // counts the SKU and moves focus back to the SKU field.
                                           playEnd();
                                           addSku();
                                        } else {
                                            skuIdEdit.setText("");
                                            if (ajaxInfo.ErrorMsg != null) {
                                                showToast(ajaxInfo.ErrorMsg);
                                            }
                                        }
                                    }
                                }
                            }else{
                                skuIdEdit.setText("");
                                showToast(ajaxInfo.ErrorMsg);
                            }
                        } catch (Exception e) {
                            DialogJst.showError(mBaseActivity,e,4);
                        }
                        return true;
                    }
                }));
            }
        } else {
            showToast("商品编码不能为空！");
        }
        return true;
    }

    /**
     * Builds the cache key from the stored login reply, starts the supplier load, binds the
     * adapter, and then restores any cached draft. The key must exist before initCacheData or
     * reCount touches the cache.
     */
    private void initValue() {
        setPageTitle("分销报货");
        try {
            String result = mSp.getString("ReturnValue");
            JSONObject obj = JSONObject.parseObject(result);
            String coid = obj.getString("u_co_id");
            key += coid+"Distribution";
            GetDrpList();
            mAdapter = new SkuDistrSaleAdapter(mBaseContext, skuList, mHandler);
            mListView.setAdapter(mAdapter);
            // Only a non-empty cached value is restored, and it is cast straight to a JSONObject.
            Object jsonobject = AppConfig.getMapValObject(key);
            if (jsonobject != null&&!StringUtil.isEmpty(jsonobject.toString())) {
                __cacheData = (JSONObject) jsonobject;
                initCacheData();
            }
            // On PDA devices the SKU field gets focus at once, ready for hardware scans.
            if(mSp.isPdaDevice()){
                setFocus(skuIdEdit);
            }
        } catch (Exception e) {
            DialogJst.showError(mBaseActivity,e,4);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 is shared by the supplier picker and the payment screen; the returned method
        // value tells them apart.
        if (data != null&&requestCode==100) {
            String valueJson = data.getStringExtra("value");
            String method = data.getStringExtra("method");
            JSONObject jsonValue =  JSONObject.parseObject(valueJson);
            String text = jsonValue.getString("text");
            // value and check_qty are taken from every request-100 result, before the method
            // branch.
            value = jsonValue.getString("value");
            check_qty = jsonValue.getString("check_qty");
            if(method.equals("drp")){
                //供应商
                drpTxt.setText(text);
                if (drpValue == null) {
                    drpValue = new JSONObject();
                }
                drpValue.put("drp_id",value);
                drpValue.put("drp_name",text);
                drpValue.put("check_qty",check_qty);
                // Only the supplier is written into the cache here; the item list is cached again
                // on the next recount.
                SetCacheData(drpValue,"drpValue");
            }else if(method.equals("poscheckout")){
                String order_Id = jsonValue.getString("order_id");
                // A non-empty order id from checkout means the order went through, so the draft is
                // cleared.
                if(!StringUtil.isEmpty(order_Id)){
                    ClearData();
                }
            }
        }else if (data != null&&requestCode==0) {
            String  bill= data.getStringExtra("text");
            String[] rest = bill.split("bill--");
            if(rest.length>1){
                showToast("商品扫描完成,请继续扫描");
                skuIdEdit.setText(rest[1]);
                order_Id = rest[1];
                SetCacheData(order_Id,"order_Id");
            }else{
                skuIdEdit.setText(rest[0]);
            }
            CheckSkuId();
        }else if (data != null&&requestCode==105) {
            JSONArray SkuList = JSON.parseArray(data.getStringExtra("SkuList"));
            if (SkuList == null)
                return;
            for (int i = 0; i < SkuList.size(); i++) {
                copySkuList(SkuList.getJSONObject(i));
            }
            mAdapter.changeListData(skuList);
            reCount();
        }
    }

    /**
     * Adds one unit of the SKU that was just looked up, then clears the input and refreshes the
     * totals.
     */
    private void addSku(){
        String sku_id = skuIdEdit.getText().toString();
        if (!StringUtil.isEmpty(sku_id )) {
            ChangeListData(1);
            skuIdEdit.setText("");
            reCount();
        } else {
            showToast("请先选择商品!");
            skuIdEdit.setText("");
        }
        setFocus(skuIdEdit);
    }

    /**
     * Rebuilds a BillSkuInfo from one picker row, keeping the quantity chosen there, and merges it
     * in with the same stock rules as a scan.
     */
    private void copySkuList(JSONObject jo) {
        if (jo == null)
            return;
        int qty = jo.getIntValue("checked_qty");
        String sku_id = jo.getString("SkuId");
        BillSkuInfo info = new BillSkuInfo();
        info.checked_qty = qty;
        info.IId = jo.getString("IId");
        info.Name = jo.getString("Name");
        info.Price = jo.getFloatValue("Price");
        info.PropertiesValue = jo.getString("PropertiesValue");
        info.SkuId = sku_id;
        info.SupplierId = jo.getIntValue("SupplierId");
        info.pic = jo.getString("pic");
        info.sale_price = jo.getFloatValue("sale_price");
        info.scanQty = StringUtil.getBigDecimal(jo,"scanQty");
        info.short_name = jo.getString("short_name");
        info.stock_qty = jo.getIntValue("stock_qty");
        info.weight = jo.getFloatValue("weight");
        CheckSkuList(skuList, info);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Reads the whole cached object, sets or replaces one field in it, and writes it back under
     * the same key, so other cached fields are kept.
     */
    private void SetCacheData(Object data,String _key){
        JSONObject jsonobject = new JSONObject();
        Object jsonobjectValue = AppConfig.getMapValObject(key);
        if (jsonobjectValue != null&&!StringUtil.isEmpty(jsonobjectValue.toString())) { jsonobject = (JSONObject) jsonobjectValue; }
        jsonobject.put(_key,data);
        addConfData(key, jsonobject);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Sets the pending SKU's quantity to qty and merges it. When stock checks are on, a SKU whose
     * stock is below qty is refused; a SKU with an empty id is skipped silently.
     */
    private void ChangeListData(int qty){
        if("true".equals(check_qty)){
            if(skuInfo.stock_qty<qty){
                showToast("抱歉，该商品库存不足！");
                return;
            }
        };
        if(StringUtil.isEmpty(skuInfo.SkuId)){return;}
        skuInfo.checked_qty = qty;
        CheckSkuList(skuList, skuInfo);
        // A fresh record is put in place after the merge, so later lookups never modify a row that
        // is already in the list.
        skuInfo = new BillSkuInfo();
        mAdapter.changeListData(skuList);
    }


    /**
     * Linear search by exact SkuId; returns the first match, or null for a null or empty list.
     */
    private BillSkuInfo FindSku(List<BillSkuInfo>  skuList,String sku_id){
        if(skuList!=null&&skuList.size()>0){
            for (BillSkuInfo info : skuList) {
                if (info.SkuId.equals(sku_id)) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * Merges cur into the list. A matching SkuId adds cur's quantity to the existing row and takes
     * cur's sale price. With stock checks on, the merge is refused when cur's stock is below the
     * combined total, for example stock 4 with 4 already listed plus 1 more. With no match, cur is
     * inserted at the top.
     */
    private void CheckSkuList(List<BillSkuInfo>  skuList,BillSkuInfo cur){
        if(skuList!=null&&skuList.size()>0){
            for (BillSkuInfo info : skuList) {
                if (info.SkuId.equals(cur.SkuId)) {
                    int onhandQty = info.checked_qty + cur.checked_qty;
                    try{
                        if("true".equals(check_qty) && cur.stock_qty<onhandQty){
                            showToast("抱歉，该商品库存不足！");
                            return;
                        };
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    info.sale_price = cur.sale_price;
                    info.checked_qty = onhandQty;
                    return;
                }
            }
            // The loop found no match, so this is a new SKU and no stock check runs on this path.
            skuList.add(0, cur);
        }else{
            if("true".equals(check_qty)){
                if(cur.stock_qty<cur.checked_qty){
                    showToast("抱歉，该商品库存不足！");
                    return;
                }
            };
            skuList.add(0, cur);
        }
    }

    /**
     * Restores order id, supplier and item list from the cache snapshot, then recounts, which also
     * writes the list back to the cache.
     */
    private void initCacheData(){
        if(__cacheData!=null){
            order_Id=__cacheData.getString("order_Id");
            JSONObject jsonObjectDrp = __cacheData.getJSONObject("drpValue");
            drpValue = jsonObjectDrp;
            if(drpValue!=null){
                value = drpValue.getString("drp_id");
                check_qty = drpValue.getString("check_qty");
                drpTxt.setText(drpValue.getString("drp_name"));
            }
            Object jsonObject = __cacheData.get("skuList");
            if(jsonObject!=null){
                // The cached list object is used directly as the working list.
                skuList = (List<BillSkuInfo>) jsonObject;
                mAdapter.changeListData(skuList);
            }
            reCount();
        }
    }

    /**
     * Empties the in-memory snapshot and the stored cache entry, then resets the supplier, the
     * totals, the list, the inputs and the order id.
     */
    private void ClearData() {
        __cacheData.clear();
        addConfData(key,null);
        drpValue = new JSONObject();
        drpValue = null;
        drpTxt.setText("");
        totalPriceTxt.setText("0");
        totalQtyTxt.setText("0");
        skuList = new ArrayList<BillSkuInfo>();
        mAdapter.changeListData(skuList);
        remarkEdit.setText("");
        skuIdEdit.setText("");
        skuInfo  = new BillSkuInfo();
        order_Id = "";
    }

    /**
     * Handler for a row's plus button. The button's tag is read as the row's index in skuList, and
     * the new quantity comes from the row's displayed text plus one. It is refused when above
     * stock, if stock checks are on, or when above 9999.
     */
    public void addQtyEvent(View view) {
        int index = (Integer) view.getTag();
        BillSkuInfo po = skuList.get(index);
        View pview = (View) view.getParent();
        TextView qtyEdit = (TextView) pview.findViewById(R.id.item_sku_qty_edit);
        int newQty = StringUtil.toInt(qtyEdit.getText().toString()) + 1;
        try{
            if("true".equals(check_qty)&&po.stock_qty<newQty){
                showToast("抱歉，该商品库存不足！");
                return;
            };
        }catch (Exception e){
            e.printStackTrace();
        }
        if (newQty > 9999) {
            showToast("开单商品数量最大9999");
            return;
        }
        qtyEdit.setText(String.valueOf(newQty));
        po.checked_qty = newQty;
        reCount();
    }

    /**
     * Handler for a row's minus button; a displayed quantity below 2 is not lowered, so each row
     * keeps at least one unit.
     */
    public void substrQtyEvent(View view) {
        int index = (Integer) view.getTag();
        BillSkuInfo po = skuList.get(index);
        View pview = (View) view.getParent();
        TextView qtyEdit = (TextView) pview.findViewById(R.id.item_sku_qty_edit);
        int newQty = StringUtil.toInt(qtyEdit.getText().toString());
        if (newQty < 2) {
            showToast("开单商品数量最少为1");
            return;
        }
        newQty = newQty - 1;
        qtyEdit.setText(String.valueOf(newQty));
        po.checked_qty = newQty;
        reCount();
    }

    /**
     * Asks for confirmation and removes the row only in the confirm callback, reading the index
     * from the tag at that moment.
     */
    public void delectItem(final View view) {
        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                int index = (Integer) view.getTag();
                    skuList.remove(index);
                    mAdapter.changeListData(skuList);
                    reCount();
                    playEnd();
                return true;
            }
        });
        DialogJst.sendConfrimMessage(mBaseActivity, "确认删除此商品？", handler);
    }

    /**
     * Given to the adapter, so any message from a row triggers a full recount.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            reCount();
            return true;
        }
    });

    /**
     * Sums quantity times sale price over every row and rounds the total to two decimals. For
     * example, 3 at 1.25 plus 2 at 2.50 gives 8.75, and the same quantities at 1.254 and 2.5 give
     * 8.762, which shows as 8.76.
     */
    private void reCount() {
        double priceTotal = 0;
        int _totalQty = 0;
        for (BillSkuInfo qo :skuList) {
            int qty = qo.checked_qty;
            float sale_price = qo.sale_price;
            _totalQty += qty;
            double price = (qty * sale_price );
            priceTotal += price;
        }
        float roundedTotal = Math.round(priceTotal * 100) / 100f;
        totalPriceTxt.setText(String.valueOf(roundedTotal));
        totalQtyTxt.setText(String.valueOf(_totalQty));
        // Every recount also saves the list to the cache, so list edits survive a restart without
        // an explicit save.
        SetCacheData(skuList,"skuList");
    }

    /**
     * Loads the supplier list. If a supplier is already selected when the reply arrives, its
     * check_qty is refreshed from the matching entry, matched on drp_id against the entry's value
     * field.
     */
    private void GetDrpList(){
        WMSHttpUtil.postObject("/app/storefront/drpbill/sale_new.aspx", "GetSupplyer", null, this, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                try {
                    AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                    if (ajaxInfo.IsSuccess) {
                        JSONObject jsonObj = (JSONObject) ajaxInfo.Obj;
                        if (jsonObj != null) {
                            drpList = jsonObj.getJSONArray("data");
                            if(drpValue!=null&&drpList!=null){
                                String drp_id = StringUtil.getString(drpValue,"drp_id");
                                if(!StringUtil.isEmpty(drp_id)) {
                                    for (int i = 0; i < drpList.size(); i++) {
                                        JSONObject str_jason = drpList.getJSONObject(i);
                                        String value = StringUtil.getString(str_jason, "value");
                                        if (drp_id.equals(value)) {
                                            check_qty = StringUtil.getString(str_jason, "check_qty");
                                            drpValue.put("check_qty", check_qty);
                                        }
                                    }
                                }
                            }
                        }
                    }else{
                        DialogJst.showError(ErpStoreFrontBillDistributionActivity.this,ajaxInfo.ErrorMsg,3);
                    }
                } catch (Exception e) {
                    DialogJst.showError(mBaseActivity,e,4);
                }
                return true;
            }
        }));
    }

     View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backBtn) {
                finish();
                overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
            }
            else if (v == drpBtn) {
                // Switching supplier with items in the list first asks for confirmation, because
                // the switch clears the draft before the picker opens.
                boolean clearData = skuList != null & skuList.size()>0;
                if(clearData){
                    Handler.Callback callback = new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            try {
                                ClearData();
                                ChangeWms();
                            } catch (Exception e) {
                                e.printStackTrace();
                                DialogJst.showError(mBaseActivity,e,3);
                            }
                            return true;
                        }
                    };
                    DialogJst.sendConfrimMessage(mBaseActivity, "切换供应商会清空数据，请确认", new Handler(callback));
                }else{
                    ChangeWms();
                }
            }  else if (v == scanBtn) {
                // Request code 0 ties the scan result to the scanner branch of onActivityResult.
                RouterUtil.gotoZxing(mBaseActivity, 0);
            } else if (v == select_product) {
                if(drpValue==null){showToast("请选择供应商");return;}
                Intent intent = new Intent();
                intent.setClass(ErpStoreFrontBillDistributionActivity.this, ErpStoreFrontBillSelectProductActivity2.class);
                Bundle bundle = new Bundle();
                bundle.putString("drp_id",drpValue.getString("drp_id"));
                bundle.putString("check_qty",check_qty);
                bundle.putString("source","Distribution");
                // The product picker gets the same lookup URL and supplier flags as scanning, so
                // its stock rules match.
                bundle.putString("baseurl","/app/storefront/drpbill/sale_new.aspx?wms_co_id="+value);
                intent.putExtras(bundle);
                ErpStoreFrontBillDistributionActivity.this.startActivityForResult(intent, 105);
                ErpStoreFrontBillDistributionActivity.this.overridePendingTransition(R.anim.anim_from_right,R.anim.anim_to_left);
            } else if (v == submitBtn) {
                if(drpValue==null){showToast("请选择供应商");return;}
                if (skuList == null || skuList.size() <= 0) {
                    showToast("没有任何商品信息");
                    return;
                }else{
                    // Sends only id, name, quantity and price for each row; the payment screen's
                    // result returns under request 100.
                    JSONArray skuIds = new JSONArray();
                    for (BillSkuInfo sku : skuList) {
                        JSONObject obj = new JSONObject();
                        obj.put("i_id",sku.IId);
                        obj.put("sku_id",sku.SkuId);
                        obj.put("text",sku.Name);
                        obj.put("checked_qty",sku.checked_qty);
                        obj.put("sale_price",sku.sale_price);
                        skuIds.add(obj);
                    }
                    Intent intent= new Intent(ErpStoreFrontBillDistributionActivity.this,ErpStoreFrontBillPayActivity.class);
                    intent.putExtra("drpvalue",drpValue.toJSONString());
                    intent.putExtra("skulist",skuIds.toJSONString());
                    intent.putExtra("remark",remarkEdit.getText().toString());
                    intent.putExtra("isScan","0");
                    intent.putExtra("key",mKey);
                    intent.putExtra("supplierID",value);
                    intent.putExtra("source","Distribution");
                    intent.putExtra("type",3);
                    ErpStoreFrontBillDistributionActivity.this.startActivityForResult(intent, 100);
                    ErpStoreFrontBillDistributionActivity.this.overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
                    hideInputSoft(skuIdEdit);
                }
            }else if (v == clearImg) {
                ClearData();
            }
        }
    };

    /**
     * Opens the search-list picker with the loaded suppliers under method "drp"; an empty or
     * unloaded list shows an error instead.
     */
    private void ChangeWms(){
        if (drpList != null&& drpList.size()>0) {
            Intent intent=new Intent(this,JstSearchListActivity.class);
            Bundle bundle=new Bundle();
            bundle.putString("title","选择供应商");
            bundle.putString("method","drp");
            bundle.putString("jsonStr",drpList.toJSONString());
            intent.putExtras(bundle);
            startActivityForResult(intent, 100);
            ErpStoreFrontBillDistributionActivity.this.overridePendingTransition(R.anim.anim_from_right,R.anim.anim_to_left);
        }else{
            DialogJst.showError(mBaseActivity,"没有供应商信息，请先绑定供应商",2);
        }
    }

    /**
     * Builds a fuller JSON row for each SKU than submit does, adding picture, short name,
     * properties and checked_amount, which is quantity times sale price.
     */
    public JSONArray handleSkuList(List<BillSkuInfo> skuList){
        JSONArray skuIds = new JSONArray();
        for (BillSkuInfo sku : skuList) {
            JSONObject obj = new JSONObject();
            obj.put("pic",sku.pic);
            obj.put("i_id",sku.IId);
            obj.put("sku_id",sku.SkuId);
            obj.put("text",sku.Name);
            obj.put("short_name",sku.short_name);
            obj.put("sale_price",sku.sale_price);
            obj.put("properties_value",sku.PropertiesValue);
            obj.put("checked_qty",sku.checked_qty);
            obj.put("checked_amount",sku.checked_qty * sku.sale_price);
            skuIds.add(obj);
        }
        return skuIds;
    }

    /**
     * Returns 0 for null, empty or the literal text "<null>"; any other text is parsed, so
     * non-numeric input throws NumberFormatException.
     */
    public float str2float(String str) {
        if (str == null || str.length() == 0 || "<null>".equals(str))
            return 0f;
        else
            return Float.parseFloat(str);
    }

    public int str2int(String str) {
        if (str == null || str.length() == 0 || "<null>".equals(str))
            return 0;
        else
            return Integer.parseInt(str);
    }

    public void saveData(){  }

    public void unSaveData(){  }

    /**
     * Same reset as the clear button, but behind a confirmation dialog.
     */
    public void cleanData(){
        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
               ClearData();
                return true;
            }
        });
        DialogJst.sendConfrimMessage(mBaseActivity, "是否清空数据", handler);
    }

    /**
     * Opens a fixed web page inside the in-app web route, with the URL encoded as a query
     * parameter.
     */
    public void showSupplierInfo(){
        String title="我是供应商";
        String url="https://portal.example/mobile/h5/pos/storefront/bill/bind.aspx";
        RouterUtil.startActivity(this,"/web/main?url="+URLEncoder.encode(url)+"&title="+title);
    }

    public void printOrder(){
            showDialog();
    }

    /**
     * Shows a dialog that reprints an order by its number. Confirming closes the dialog and clears
     * adb before the number is checked, so an empty number only shows a message and the dialog
     * does not come back.
     */
    public void showDialog() {
        adb = new AlertDialog.Builder(this);
        adb.setTitle("补打订单");
        View v = inflater.inflate(R.layout.dialog_print_order,null);
        final EditText orderEdit = (EditText) v.findViewById(R.id.item_dialog_print_order);
        adb.setView(v);
        adb.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                hideInputSoft(orderEdit);
                dialog.cancel();
                adb = null;
                try {
                    String orderNo = orderEdit.getText().toString();
                    if(StringUtil.isEmpty(orderNo)){
                        showToast("订单号不能为空！");
                        return;
                    }
                    PrintOrder(orderNo);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                playEnd();
            }
        });
        adb.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                hideInputSoft(orderEdit);
                dialog.cancel();
            }
        });
        // The dialog cannot be dismissed with back or an outside tap; only its two buttons close
        // it.
        adb.setCancelable(false);
        adb.show();
    }

}
