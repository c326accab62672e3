/*
 * Builds a pick-up sale bill on screen: the user picks a warehouse and a distributor, then scans
 * or types SKU codes that the server looks up, and each confirmed quantity is merged into skuList,
 * shown by SkuSaleAdapter and totalled by reCount. skuInfo holds the looked-up SKU until it is
 * added. In bin mode (packActivated) a bin is resolved by FindSkuBin or a picker, and
 * CheckOutBinQty must succeed on the server before the line is added. Warehouse, distributor,
 * pre-order id and lines are cached under key through SetCacheData and restored at start by
 * initCacheData; submit hands everything to the pay screen.
 */
package com.tortarel.JustErp.app.stalls;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.stalls.adapter.SkuSaleAdapter;
import com.tortarel.JustErp.app.stalls.popview.StallNaHuoView;
import com.tortarel.JustErp.common.util.DateUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.BillSkuInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.small.RouterUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shares one set of fields between the input callbacks, the server reply handlers and
 * onActivityResult, so the order in which they run decides what skuInfo, binName and binQty hold
 * when a line is added.
 */
public class ErpStoreFrontBillSaleActivity extends ErpBaseActivity
{

    private View         wmsBtn;      //选择分仓
    private View         drpBtn;      //选择分销商
    private View         scanBtn;     //扫描
    private View         submitBtn;    //提交
    private View         backBtn;     //返回
    private ImageView    rightImg;     //空闲位置
    private ImageView    clearImg;     //设置
    private TextView     titleTxt;
    private TextView     wmsTxt;
    private TextView     drpTxt;
    private TextView     setTxt;
    private TextView     totalPriceTxt; //总金额
    private TextView     totalQtyTxt;  //总数量

    private EditText     skuIdEdit;
    private EditText     qtyEdit;
    private EditText     remarkEdit;
    private StallNaHuoView stallView;
    private View         convert;
    private View         headView;
    private View         settingBtn;   //设置逐件扫描

    private LayoutInflater inflater;
    private ListView     mListView;
    //内容
    private SkuSaleAdapter mAdapter;
    /**
     * The bill lines the adapter shows. ClearData swaps in a new list instead of emptying this
     * one, so every replacement is handed to the adapter again; reCount writes the current list
     * into the cache.
     */
    private List<BillSkuInfo>      skuList   = new ArrayList<BillSkuInfo>();
    /**
     * The SKU found by the latest lookup, waiting for a quantity. ChangeListData replaces it with
     * an empty instance after adding it, so an empty SkuId means nothing is waiting.
     */
    private BillSkuInfo            skuInfo   = new BillSkuInfo();
    private JSONArray              wmsList;   //仓库
    private JSONArray              drpList;    //分销商
    /**
     * Holds wms_co_id, wms_co_name, check_qty and the bin-mode flag of the chosen warehouse. Null
     * means no warehouse is chosen, and CheckSkuId then refuses to look up codes.
     */
    private JSONObject             wmsValue;  //仓库当前值
    private JSONObject             drpValue;   //分销商当前值

    /**
     * Cache key, built in initValue from the company id plus ".bill"; every cache read and write
     * in this class uses it.
     */
    private String                 key        = "";
    private JSONObject             __cacheData = new JSONObject();
    /**
     * When true, adding a line goes through a bin lookup and a server checkout, and the local
     * stock check against stock_qty is skipped.
     */
    public  boolean                packActivated = false;
    /**
     * The string "true" turns on the local check that a line's quantity does not exceed its
     * stock_qty; a pre-order sets it to "false".
     */
    public  String                 check_qty; //检查库存
    /**
     * The check_qty value from the warehouse choice, kept so ClearData(true) can undo the "false"
     * a pre-order writes into check_qty.
     */
    private String                 mOriginalCheckQty;
    /**
     * The bin to pick from; empty means the bin still has to be resolved for the pending SKU.
     */
    public  String                 binName;   //仓位名称
    /**
     * Stock of the chosen bin, from the bin lookup or the bin picker; CheckOutBinQty zeroes it
     * when it sends the checkout.
     */
    public  int                    binQty;    //仓位库存
    /**
     * By-each mode: each scan adds quantity 1 and the quantity box is hidden. It follows the
     * stored setting in initValue and onResume and the settings screen's reply under request code
     * 101.
     */
    private boolean                _InByEach = false;
    private AlertDialog.Builder    adb;

    /**
     * Pre-order id from a scan containing "bill--"; it is passed to the pay screen and is empty
     * when there is no pre-order.
     */
    private String                 order_Id = "";

    //埋点
    private JSONObject             pointValue = new JSONObject();

    private String                 openPageTime = "";

    /**
     * Only set to true in mHandler below, and passed to the pay screen as hasFixPrice.
     */
    private boolean                hasFixPrice = false;
    /**
     * Given to SkuSaleAdapter; every message it sends recounts the totals, and a message with what
     * == 1 also marks hasFixPrice.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg)
        {
            if(msg.what==1){
                hasFixPrice = true;
            }
            reCount();
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        doControl=false;
        setContentView(R.layout.activity_storefront_bill_main);

        inflater = getLayoutInflater();
        // The header is inflated before initComponse because that method adds it to the list and
        // finds the inputs inside it.
        headView = inflater.inflate(R.layout.activity_storefront_bill_sale, null);
        initComponse();
        // Must follow initComponse: initValue writes to the title and list views and creates the
        // adapter those views need.
        initValue();
        // Subscribes onMessageEvent; onDestroy unregisters it.
        EventBus.getDefault().register(this);

        //埋点，打开页面
        openPageTime = DateUtil.getNowTime("yyyy-MM-dd HH:mm:ss");
        initPointValue();
    }

    /**
     * Overwrites the three keys, so the pick entries restart from an empty array each time.
     */
    private void initPointValue(){
        pointValue.put("启动时间", openPageTime);
        pointValue.put("商家信息",mSp.getUserCoName()+"-"+mSp.getUserName());
        pointValue.put("拣货信息", new JSONArray());
    }

    //订阅者订阅
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NotifyEventMessage event){
        // Message type 2 resets tracking and empties the lines, the remark and the pending SKU,
        // but keeps the warehouse and distributor because ClearData gets false.
        if(event.msgType ==2){

            //埋点，设置新的时间，信息
            initPointValue();

            //事件通知清空数据
            ClearData(false);
        }
    }

    private void initComponse()
    {
        backBtn     = findViewById(R.id.top_back_btn);
        submitBtn   = findViewById(R.id.sale_submit_btn);
        titleTxt    = findViewById(R.id.top_title);
        convert     = findViewById(R.id.convert);
        totalPriceTxt = findViewById(R.id.sale_total_price_txt);
        totalQtyTxt   = findViewById(R.id.sale_total_qty_txt);
        mListView   = findViewById(R.id.phone_menu_list);
        rightImg    = findViewById(R.id.top_home_btn);
        clearImg    = findViewById(R.id.top_right_btn2);

        backBtn.setOnClickListener(btnClick);
        mListView.addHeaderView(headView);

        wmsTxt      = headView.findViewById(R.id.btn_wholesale_select_wms_info);
        drpTxt      = headView.findViewById(R.id.btn_wholesale_select_drp_info);
        setTxt      = headView.findViewById(R.id.kaidan_setting_txt);
        wmsBtn      = headView.findViewById(R.id.btn_wholesale_select_wms);
        drpBtn      = headView.findViewById(R.id.btn_wholesale_select_drp);
        scanBtn     = headView.findViewById(R.id.scan_value_btn);
        settingBtn  = headView.findViewById(R.id.kaidan_setting_btn);
        qtyEdit     = headView.findViewById(R.id.edit_wholesale_get_num);
        remarkEdit  = headView.findViewById(R.id.edit_wholesale_remark);
        skuIdEdit   = headView.findViewById(R.id.edit_wholesale_sku);

        // Enter in the quantity box adds the pending SKU; the action is consumed in all cases by
        // returning true.
        qtyEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if(isKeyEnter(actionId,event)){
                    dealQtyEnter();
                }
                return true;
            }
        });

        // The right-hand top button becomes a "more" menu button, while the hidden home image
        // stays in place as the anchor for that menu.
        clearImg.setImageDrawable(getResources().getDrawable(R.drawable.wholesale_more));
        clearImg.setVisibility(View.VISIBLE);
        rightImg.setVisibility(View.GONE);

        wmsBtn.setOnClickListener(btnClick);
        drpBtn.setOnClickListener(btnClick);
        scanBtn.setOnClickListener(btnClick);
        submitBtn.setOnClickListener(btnClick);
        clearImg.setOnClickListener(btnClick);
        settingBtn.setOnClickListener(btnClick);
        // Enter in the code box starts the same lookup that a camera scan result starts in
        // onActivityResult.
        skuIdEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(isKeyEnter(actionId,event)){
                    CheckSkuId();
                }
                return true;
            }
        });

    }

    View.OnClickListener btnClick = new View.OnClickListener()
    {

        @Override
        public void onClick(View view)
        {
            if (view == backBtn) {//返回
                ErpStoreFrontBillSaleActivity.this.finish();
                ErpStoreFrontBillSaleActivity.this.overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
            }  else if (view == wmsBtn) {//选择分仓

                // Switching warehouse with lines present asks first, because the confirm handler
                // runs ClearData(true), which drops the lines, the distributor and the cache
                // before the picker opens.
                if ((skuList != null) &
                        (skuList.size() <= 0 ? false : true
                        )) {//勾选过
                    DialogJst.sendConfrimMessage(mBaseActivity, "切换分仓会清空数据，请确认", new Handler()
                    {
                        @Override
                        public void handleMessage(android.os.Message msg) {
                            try
                            {
                                ClearData(true);
                                ChangeWms();
                            }
                            catch (Exception ex)
                            {
                                ex.printStackTrace();
                                DialogJst.showError(mBaseActivity, ex, 3);
                            }

                        }
                    });
                    return;
                }

                // With no lines there is nothing to lose, so the picker opens directly.
                ChangeWms();
            }else if(view==settingBtn){
                // Opens the scan settings under request code 101; the reply's isByEach extra is
                // applied in onActivityResult.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                intent.setClass(ErpStoreFrontBillSaleActivity.this,ErpStoreFrontBillSkuSettingActivity.class);
                bundle.putBoolean("closepickback",true);
                intent.putExtras(bundle);
                startActivityForResult(intent,101);
                ErpStoreFrontBillSaleActivity.this.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            } else if (view == drpBtn) {//选择分销商
                // drpList comes from GetDrpList, so the picker is only available once that request
                // has returned rows; its choice returns under request code 100 with method "drp".
                if (drpList != null && drpList.size() > 0) {
                    Intent intent = new Intent(ErpStoreFrontBillSaleActivity.this,JstSearchListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "选择分销商");
                    bundle.putString("method", "drp");
                    bundle.putString("jsonStr", drpList.toJSONString());
                    intent.putExtras(bundle);
                    startActivityForResult(intent,100);
                    ErpStoreFrontBillSaleActivity.this.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                } else {
                    DialogJst.showError(mBaseActivity,"没有供应商信息，请先绑定分销商",2);
                }
            } else if (view == scanBtn) {//扫描
                // The scanned text comes back to onActivityResult under request code 0 and is then
                // handled like typed input.
                RouterUtil.gotoZxing(mBaseActivity, 0);
            } else if (view == submitBtn) {//提交
                if(skuList==null||skuList.size()<=0){
                    showToast("没有任何商品信息");
                    return;
                }
                // Copies six fields of each line into plain JSON objects, which travel to the pay
                // screen as one JSON string.
                JSONArray newArray = new JSONArray();
                for(BillSkuInfo bill:skuList){
                    JSONObject one = new JSONObject();
                    one.put("sku_id",bill.SkuId);
                    one.put("text",bill.Name);
                    one.put("checked_qty",bill.checked_qty);
                    one.put("sale_price",bill.sale_price);
                    one.put("i_id",bill.IId);
                    one.put("sku_type",bill.sku_type);
                    newArray.add(one);
                }
                // A warehouse and a distributor must both be chosen; otherwise nothing is sent.
                if(drpValue!=null&&wmsValue!=null){
                    Intent intent = new Intent(ErpStoreFrontBillSaleActivity.this,ErpStoreFrontBillPayActivity.class);
                    intent.putExtra("wmsvalue",wmsValue.toJSONString());
                    intent.putExtra("drpvalue",drpValue.toJSONString());
                    intent.putExtra("skulist",newArray.toJSONString());
                    intent.putExtra("remark",remarkEdit.getText().toString());
                    intent.putExtra("order_id",order_Id);
                    intent.putExtra("hasFixPrice",hasFixPrice);
                    intent.putExtra("type",2);
                    intent.putExtra("key",key);
                    // The pay screen answers under request code 100; a reply with method
                    // "poscheckout" and an order_id empties the bill.
                    startActivityForResult(intent,100);
                    ErpStoreFrontBillSaleActivity.this.overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
                    hideInputSoft(skuIdEdit);

                    //埋点
                    initPointValue();

                }else{
                    showToast("请检查数据!");
                }
            } else if(view == clearImg){
                // The menu popup is created on first use and reused after that.
                if(stallView==null){
                    stallView = new StallNaHuoView(ErpStoreFrontBillSaleActivity.this, rightImg, "JstWholeOneSaleActivity");
                }
                stallView.showAsDropDown(rightImg, new PopupWindow.OnDismissListener()
                {
                    @Override
                    public void onDismiss()
                    {

                        convert.setVisibility(View.GONE);
                    }
                });
                // convert serves as a half-transparent overlay while the popup is shown; the
                // dismiss listener hides it again.
                convert.setVisibility(View.VISIBLE);
                convert.getBackground().setAlpha(100);//设置透明度
            } else if (view == clearImg) {
                DialogJst.sendConfrimMessage(mBaseActivity, "是否清空数据", new Handler() {
                    @Override
                    public void handleMessage(android.os.Message msg) {
                        ClearData(true);
                    }
                });
            }
        }
    };
    
    /**
     * 处理数量输入框回车
     */
    private boolean dealQtyEnter()
    {
    	try
        {
            String qtyStr = qtyEdit.getText().toString();

    		// Text of 7 or more characters is refused, so the largest accepted amount is 999999;
    		// for example "1234567" gets the wrong-quantity toast.
    		if (StringUtil.isEmpty(qtyStr) || qtyStr.length()>=7)
            {
    			showToast("请输入正确的拿货数量!");
    		}
            else if(StringUtil.isInteger(qtyStr)==false){
    			showToast("数字不合法");
            }
    		else
            {
                if(!StringUtil.isEmpty(skuInfo.SkuId))
                {
                    // Parsed as a long and narrowed to int; with at most six digits the value
                    // always fits.
                    int qty = (int)Long.parseLong(qtyStr);
                    // In bin mode the amount must not exceed the bin stock; for example binQty 3
                    // and qty 5 is refused and focus stays on the quantity box. Otherwise the
                    // server checkout runs and the line is added only when it succeeds.
                    if(packActivated)
                    {
                        if (binQty < qty)
                        {
                            setFocus(qtyEdit);
                            showToast("仓位库存不足");
                            return true;
                        }
                        else
                        {
                            CheckOutBinQty(qty);
                        }
                    }
                    else
                    {
                        // Without bins the line is added at once; ChangeListData may refuse it for
                        // low stock, but both boxes are cleared either way.
                        ChangeListData(qty);
                        skuIdEdit.setText("");
                        qtyEdit.setText("");
                        reCount();
                        setFocus(skuIdEdit);
                    }
                }
                else
                {
                    showToast("请先选择商品!");
                    skuIdEdit.setText("");
                    setFocus(skuIdEdit);
                }
            }
        }
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}

    	return true;
    }

    /**
     * Same flow as dealQtyEnter with a fixed quantity of 1, so in bin mode a bin stock of 0 or
     * less is refused.
     */
    private void ByEachSkuId()
    {
        if (!StringUtil.isEmpty(skuInfo.SkuId))
        {
            if (packActivated)
            {
                if (binQty <= 0)
                {
                    setFocus(qtyEdit);
                    showToast("仓位库存不足");
                    return;
                }
                else
                {
                    CheckOutBinQty(1);
                }
            }
            else
            {
                ChangeListData(1);
                skuIdEdit.setText("");
                qtyEdit.setText("");
                reCount();
                setFocus(skuIdEdit);
            }
        }
        else
        {
            showToast("请先选择商品!");
            skuIdEdit.setText("");
            setFocus(skuIdEdit);
        }
    }

    //点击回车搜索
    private boolean CheckSkuId() {
        String skuId = skuIdEdit.getText().toString();
        // Normalised with StringUtil.formatInput before it is checked.
        skuId = StringUtil.formatInput(skuId);

        if(!StringUtil.isEmpty(skuId)) {

            //判断是不是预开单号
            String orderId[] = skuId.split("bill--");
            // On an empty bill a pre-order is accepted before the warehouse and distributor
            // checks, since checkbill can fill in the distributor itself.
            if(orderId.length>1&&(skuList == null || skuList.size()==0)){
                order_Id = orderId[1];
                checkbill(orderId[1]);
                return false;
            }
            if(wmsValue==null){
                //清空扫描框数据
                skuIdEdit.setText("");
                showToast("请选择分仓");
                return true;
            }
            if(drpValue==null){
                skuIdEdit.setText("");
                showToast("请选择分销商");
                return true;
            }

            //判断是不是预开单号
            if(orderId.length>1){
                order_Id = orderId[1];
                checkbill(orderId[1]);
                return false;
            }else{

                //填写真实扫描值
                skuIdEdit.setText(orderId[0]);
            }

            // wms_co_id may be stored as a string (GetWmsList and the picker put the row's
            // "value"); fastjson's getIntValue converts it.
            final int wms_co_id = wmsValue.getIntValue("wms_co_id");
            int drp_id = drpValue.getIntValue("drp_id");
            skuId = skuIdEdit.getText().toString();
            // The raw text is used here so that a code such as "|A01|SKU9" selects bin A01
            // directly; a plain code leaves binName empty, and the bin then has to be chosen from
            // the lookup.
            if (packActivated)
            {
                // Taken from the raw scan so that a bin-prefixed code selects the bin directly. An
                // empty result means the bin has to be chosen from the lookup.
                binName = TakeBin(skuId);
            }
            // A code already on the bill is cloned into skuInfo, so later edits to skuInfo do not
            // touch the listed line.
            BillSkuInfo info = FindSku(skuList, skuId);
            if(info!=null)
            {
                skuInfo = info.clone();
                // In bin mode with no bin in the scan, the bin lookup uses the listed line's data
                // and the server SKU lookup is skipped.
                if(packActivated && StringUtil.isEmpty(binName))
                {
                    FindSkuBin(skuId,wms_co_id);
                    return true;
                }
                // Without bin mode the code still falls through to the server lookup below, whose
                // reply refreshes skuInfo.
                setFocus(qtyEdit);
            }

            // Arguments are the code, the distributor id and 0; the warehouse goes in the query
            // string as owner_co_id.
            List<Object> list = new ArrayList<Object>();
            list.add(skuId);
            list.add(drp_id);
            list.add(0);
            String api = "/app/storefront/bill/sale_new.aspx";
            api += "?isscan=1&owner_co_id="+wms_co_id;
            WMSHttpUtil.postObject(api,"LoadSkuInfo", list,this,new Handler(){
                @Override
                public void handleMessage(android.os.Message msg) {
                    try {
                        AjaxInfo info = (AjaxInfo) msg.obj;
                        if (info.IsSuccess) {
                            JSONObject json = (JSONObject) info.Obj;
                            if (json != null) {
                                // A "success" of "0" carries an error text; the code box is
                                // cleared so the next scan starts clean.
                                if(json.getString("success").equals("0")){
                                    skuIdEdit.setText("");
                                    DialogJst.showError(mBaseActivity,json.getString("error"),3);
                                }else{
                                    JSONObject map = json.getJSONObject("sku");
                                    if(map!=null)
                                    {
                                        // Overwrites the pending SKU with the server data,
                                        // including stock_qty and sale_price used by the stock
                                        // check and the totals.
                                        skuInfo.FillWithData(map);
                                        // The bin lookup also gives the stock of a bin taken from the scan.
                                        if(packActivated)
                                        {
                                            // The bin lookup uses the server's sku_id rather than
                                            // the scanned text, which may carry a bin prefix;
                                            // binName from TakeBin then narrows the rows.
                                            FindSkuBin(map.getString("sku_id"),wms_co_id);
                                            return;
                                        }
                                        // By-each mode adds one unit straight away; otherwise the
                                        // user types the amount and presses Enter.
                                        if (_InByEach)
                                        {
                                            ByEachSkuId();
                                        }
                                        else
                                        {
                                            setFocus(qtyEdit);
                                        }
                                    }else{
                                        skuIdEdit.setText("");
                                        showToast("没有找到商品信息");
                                    }
                                }
                            }
                        } else {
                            showToast(info.ErrorMsg);
                        }
                    }
                    catch (Exception ex)
                    {
                        DialogJst.showError(mBaseActivity, ex, 4);
                    }
                }
            });
        }
        else
        {
            showToast("商品编码不能为空！");
        }

    	return true;
    }

    /**
     * 初始化数据
     */
    private void initValue() {
        titleTxt.setText("拿货开单");
        try {
            // The stored login reply gives the company id; for example "42" makes the cache key
            // "42.bill".
            JSONObject reObject = JSONObject.parseObject(mSp.getString("ReturnValue"));
            String userId = reObject.getString("u_co_id");
            key += userId + ".bill";

            // Both lists load asynchronously and may arrive after the cache restore below;
            // GetWmsList then looks for the restored warehouse in its rows.
            GetWmsList();//加载仓库列表
            GetDrpList();//加载供应商列表
            // The adapter must exist before initCacheData, which hands it the restored list and
            // calls reCount.
            mAdapter = new SkuSaleAdapter(mBaseContext, skuList,mHandler);
            mListView.setAdapter(mAdapter);
            //获取缓存数据
            Object cacheData = AppConfig.getMapValObject(key);
            if (cacheData != null && !StringUtil.isEmpty(cacheData.toString())) {
                __cacheData = (JSONObject) cacheData;
                initCacheData();
            }

            if(mSp.isPdaDevice())//对移动设备专门优化
            {
                setFocus(skuIdEdit);
            }
            // By-each mode fixes the quantity at "1" and hides the row that holds the quantity
            // box.
            if(mSp.getString("SCAN_EACH_nanghuo_kaidan_each").equalsIgnoreCase("true"))
            {
                _InByEach = true;
                qtyEdit.setText("1");
                setTxt.setText("开启|逐件扫描");
                ((View)qtyEdit.getParent()).setVisibility(View.GONE);
                setFocus(skuIdEdit);
            }
            else
            {
                _InByEach = false;
                setTxt.setText("关闭|逐件扫描");
            }
        } catch (Exception ex) {
            DialogJst.showError(mBaseActivity, ex, 4);
        }
    }

    /**
     * 数据完成，清空页面
     */
    private void ClearData(boolean isClearDrp) {

        //清空缓存
        __cacheData.clear();
        // Writing an empty object under key means the next start restores nothing.
        addConfData(key,new JSONObject());

        // With true, the warehouse and distributor are forgotten too; false keeps them (used after
        // checkout and on the type-2 event).
        if(isClearDrp){
            // These become null, so later checks treat them as not chosen.
            wmsValue = null;
            drpValue = null;
            wmsTxt.setText("");
            drpTxt.setText("");
            packActivated = false;
            // Restores the warehouse's own check_qty, undoing the "false" a pre-order set.
            if (!StringUtil.isEmpty(mOriginalCheckQty))
            {
                check_qty = mOriginalCheckQty;
            }
        }
        order_Id = "";
        totalPriceTxt.setText("0");
        totalQtyTxt.setText("0");
        // A new list is created and passed to the adapter, which keeps showing whatever list it
        // was last given.
        skuList= new ArrayList<>();
        mAdapter.changeListData(skuList);
        remarkEdit.setText("");
        skuIdEdit.setText("");
        qtyEdit.setText("");
        skuInfo = new BillSkuInfo();
        // Cleared so the next scan resolves its bin afresh.
        binName = "";

    }

    /**
     * 设置页面列表信息
     *
     */
    private void CheckSkuList(List<BillSkuInfo> list,BillSkuInfo rebill)
    {
        // Merges by SkuId: a listed SKU gets the new quantity added, and any other SKU is inserted
        // at the top.
        if (list != null && list.size() > 0)
        {
            for (BillSkuInfo innersku : list)
            {
                //如果是已选的商品的SKU_ID
                if (innersku.SkuId.equals(rebill.SkuId))
                {
                    // The stock check uses the combined amount: 3 listed plus 2 new with stock_qty
                    // 4 gives 5 > 4, so the add is refused and the line stays at 3.
                    int qty = innersku.checked_qty + skuInfo.checked_qty;
                    if(!packActivated && check_qty.equals("true") && skuInfo.stock_qty < qty)
                    {
                        showToast("抱歉，该商品库存不足！");
                        return;
                    }
                    innersku.checked_qty = qty;
                    return;
                }
            }
            // Position 0 puts the newest SKU at the top of the list.
            list.add(0, rebill);
        }
        else
        {
            // On an empty bill only the new quantity is checked against stock.
            if (!packActivated && "true".equals(check_qty) && rebill.stock_qty < rebill.checked_qty)
            {
                showToast("抱歉，该商品库存不足！");
                return;
            }
            list.add(0, rebill);
        }
    }

    /**
     * Returns the first line whose SkuId equals the code, or null for no match or an empty or null
     * list.
     */
    private BillSkuInfo FindSku(List<BillSkuInfo> list, String skuId)
    {
        if (list != null && list.size() > 0) {
            BillSkuInfo result = null;
            for (BillSkuInfo innersku : list) {
                //如果是已选的商品的SKU_ID
                if (innersku.SkuId.equals(skuId)) {
                    result = innersku;
                    break;
                }
            }
           return result;
        } else {
            return null;
        }
    }

    /**
     * Reads a bin from a code shaped "|BIN|rest": "|A01|SKU9" becomes "A01|SKU9", where k1 = 3 <
     * 7, so "A01" is returned. "|A01|" gives "" because nothing follows the bar, "||X" gives ""
     * because k1 is 0, and a code not starting with "|" gives "".
     */
    private String TakeBin(String skuId)
    {
        String result = "";
        skuId = skuId.trim();
        if(StringUtil.isEmpty(skuId)) return result;
        if(skuId.substring(0,1).equals("|"))
        {
            skuId = skuId.substring(1);
            int k1 = skuId.indexOf("|");
            if(k1>0&&k1<skuId.length()-1)
            {
                result = skuId.substring(0,k1);
            }
        }
        return result;
    }

    /**
     * Asks the server which bins hold the SKU in the warehouse; each row has the bin in "value"
     * and its stock in "qty".
     */
    private void FindSkuBin(String skuId,int wmscoid)
    {
        List<Object> list = new ArrayList<Object>();
        list.add(skuId);
        list.add(wmscoid);
        WMSHttpUtil.postObject("/app/storefront/bill/sale_new.aspx",
                "FindSkuBin", list, this, new Handler() {
                    @Override
                    public void handleMessage(android.os.Message msg) {
                        try {
                            AjaxInfo info = (AjaxInfo) msg.obj;
                            if (info.IsSuccess) {
                                JSONObject json = (JSONObject) info.Obj;
                                if (json != null) {
                                    // This reply reports its outcome in a boolean "Success" field.
                                    if (!json.getBooleanValue("Success")) {
                                        skuIdEdit.setText("");
                                        DialogJst.showError(mBaseActivity,json.getString("error"),3);
                                    } else {
                                        JSONArray list = json.getJSONArray("data");
                                        // A bin taken from the scan keeps only its own row.
                                        if (list != null && !StringUtil.isEmpty(binName))
                                        {
                                            JSONArray own = new JSONArray();
                                            for (int i = 0; i < list.size(); i++)
                                            {
                                                if (binName.equals(list.getJSONObject(i).getString("value"))) own.add(list.get(i));
                                            }
                                            list = own;
                                        }
                                        if (list != null && list.size()>0)
                                        {
                                            int count = list.size();
                                            // A single bin is taken automatically and the add
                                            // continues as in by-each or quantity mode.
                                            if(count==1)
                                            {
                                               binName = list.getJSONObject(0).getString("value");
                                                binQty = list.getJSONObject(0).getIntValue("qty");
                                                if (_InByEach)
                                                {
                                                    ByEachSkuId();
                                                }
                                                else
                                                {
                                                    setFocus(qtyEdit);
                                                }
                                            }
                                            else if(count>1)
                                            {
                                                Intent intent = new Intent(ErpStoreFrontBillSaleActivity.this,JstSearchListActivity.class);
                                                Bundle bundle = new Bundle();
                                                bundle.putString("title", "选择仓位");
                                                bundle.putString("method", "bin");
                                                bundle.putString("jsonStr", list.toJSONString());
                                                intent.putExtras(bundle);
                                                startActivityForResult(intent,100);
                                                ErpStoreFrontBillSaleActivity.this.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                                            }
                                        }
                                        else
                                        {
                                            // No usable bin drops the pending SKU, so a quantity
                                            // entered next is refused until a new scan.
                                            skuInfo = new BillSkuInfo();
                                            setFocus(skuIdEdit);
                                            showToast("没有找到该商品的可用仓位");

                                        }
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            DialogJst.showError(mBaseActivity, ex, 4);
                        }
                    }
                });

    }

    /**
     * 初始化缓存数据
     */
    private void initCacheData() {
        // Restores the warehouse, distributor, pre-order id and lines saved by SetCacheData, then
        // recounts, which saves the list again.
        if (__cacheData != null) {
            wmsValue = __cacheData.getJSONObject("wmsValue");
            if (wmsValue != null) {
                wmsTxt.setText(wmsValue.getString("wms_co_name"));
                // Read under the lower-case "packactivated" key, which the picker branch of
                // onActivityResult writes.
                packActivated = wmsValue.getBooleanValue("packactivated");
                check_qty = wmsValue.getString("check_qty");
                mOriginalCheckQty = check_qty;
            }
            order_Id = __cacheData.getString("order_Id") ;
            drpValue = __cacheData.getJSONObject("drpValue");
            if (drpValue != null)
            {
                drpTxt.setText(drpValue.getString("drp_name"));
            }
            Object obj = __cacheData.get("skuList");//商品信息
            if(obj!=null)
            {
                // The cached list is used as the bill list itself and handed to the adapter.
                skuList = (List<BillSkuInfo>) obj;
                mAdapter.changeListData(skuList);
            }
            reCount();
        }
    }

    private void GetWmsList()
    {

        WMSHttpUtil.postObject("/app/storefront/bill/sale_new.aspx",
                "GetWmsList", null, this, new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                try {
                    AjaxInfo info = (AjaxInfo) msg.obj;
                    if (info.IsSuccess) {
                        JSONObject json = (JSONObject) info.Obj;
                        if (json != null) {
                            wmsList = json.getJSONArray("data");
                            // Defaults to the first row; when a warehouse was restored from the
                            // cache, the row with the same id replaces it.
                            JSONObject cloneObj = (JSONObject) wmsList.get(0);
                            if (wmsValue != null) {
                                for (int i = 0, L = wmsList.size(); i < L; i++) {
                                    JSONObject one = wmsList.getJSONObject(i);
                                    if (one.getIntValue("value") == wmsValue.getIntValue("wms_co_id")) {
                                        cloneObj = one;
                                        break;
                                    }
                                }
                            } else {
                                wmsValue = new JSONObject();
                            }
                            wmsTxt.setText(cloneObj.getString("text"));
                            check_qty = cloneObj.getString("check_qty");//是否验证库存数量
                            // This only turns bin mode on; a row without "packactivated" set to
                            // "true" leaves the current value.
                            if("true".equals(cloneObj.getString("packactivated"))){
                                ErpStoreFrontBillSaleActivity.this.packActivated = true;
                            }
                            wmsValue.put("wms_co_id", cloneObj.getString("value"));
                            wmsValue.put("wms_co_name", cloneObj.getString("text"));
                            wmsValue.put("check_qty", check_qty);
                            wmsValue.put("packActivated", packActivated);
                            mOriginalCheckQty = check_qty;
                            // Saves the chosen warehouse so the next start restores it.
                            SetCacheData(wmsValue, "wmsValue");
                        }
                    }
                } catch (Exception ex) {
                    DialogJst.showError(mBaseActivity, ex, 4);
                }

            }
        });
    }

    private void GetDrpList()
    {

        WMSHttpUtil.postObject("/app/storefront/bill/sale_new.aspx",
                "GetDrpList", null, this, new Handler() {
                    @Override
                    public void handleMessage(android.os.Message msg) {
                        try {
                            AjaxInfo info = (AjaxInfo) msg.obj;
                            if (info.IsSuccess) {
                                JSONObject json = (JSONObject) info.Obj;
                                if (json != null) {
                                    // Only stores the rows for the picker; no distributor is
                                    // chosen automatically.
                                    drpList = json.getJSONArray("data");
                                }

                            }
                        } catch (Exception ex) {
                            DialogJst.showError(mBaseActivity, ex, 4);
                        }

                    }
                });
    }

    /**
     * 选择分仓
     */
    private void ChangeWms()
    {
        // Does nothing while the warehouse list is not loaded or is empty.
        if (wmsList != null && wmsList.size() > 0) {//如果有仓库加载仓库列表
            Intent intent = new Intent(this,JstSearchListActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("title", "选择分仓");
            bundle.putString("method", "wms");
            bundle.putString("jsonStr", wmsList.toJSONString());
            intent.putExtras(bundle);
            startActivityForResult(intent,100);
            ErpStoreFrontBillSaleActivity.this.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
        }
    }
    /**
     * 处理页面返回结果
     */
    @Override
    protected  void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 100 is shared by the warehouse, distributor and bin pickers and the pay
        // screen; the "method" extra tells them apart, and "value" is a JSON row with text and
        // value.
        if(data!=null&&requestCode==100){//处理选择列表返回
            final String dataValue = data.getStringExtra("value");
            String method = data.getStringExtra("method");
            JSONObject dataOne = JSONObject.parseObject(dataValue);
            final String text = dataOne.getString("text");
            final String value = dataOne.getString("value");
            // The warehouse change does not clear the bill here; the confirm in btnClick already
            // cleared it when lines existed.
            if(method.equals("wms")){
                //选择仓库
                wmsTxt.setText(text);
                if(wmsValue==null){
                    wmsValue = new JSONObject();
                }
                check_qty = dataOne.getString("check_qty");
                mOriginalCheckQty = check_qty;
                packActivated = dataOne.getBooleanValue("packactivated");
                wmsValue.put("packactivated",packActivated);
                wmsValue.put("wms_co_id",value);
                wmsValue.put("wms_co_name",text);
                wmsValue.put("check_qty",check_qty);
                SetCacheData(wmsValue,"wmsValue");
            }else if(method.equals("drp")){
                //选择分销商
                drpTxt.setText(text);
                if(drpValue==null){
                    drpValue = new JSONObject();
                }
                drpValue.put("drp_id",value);
                drpValue.put("drp_name",text);
                SetCacheData(drpValue,"drpValue");
            }else if(method.equals("bin")){
                // A chosen bin continues the pending add in the same way as the single-row case of
                // FindSkuBin.
                binName = value;
                binQty = dataOne.getIntValue("qty");
                if (_InByEach)
                {
                    ByEachSkuId();
                }
                else
                {
                    setFocus(qtyEdit);
                }
            } else if (method.equals("poscheckout")) {
                // A finished checkout that returns an order id empties the bill but keeps the
                // warehouse and distributor for the next one.
                if (!StringUtil.isEmpty(dataOne.getString("order_id"))) {
                    ClearData(false);
                }
            }

        }else if(data!=null&&requestCode==0){//处理扫描返回
            // A camera result goes into the code box and runs the same lookup as Enter.
            String text = data.getStringExtra("text");
            skuIdEdit.setText(text);
            CheckSkuId();
        }
        else if (data!=null&&requestCode==101)
        {
            // Applies the by-each choice returned by the settings screen, showing or hiding the
            // quantity row to match.
            _InByEach = data.getBooleanExtra("isByEach",false);
            if(_InByEach){
                setTxt.setText("开启|逐件扫描");
                qtyEdit.setText("1");
                ((View)qtyEdit.getParent()).setVisibility(View.GONE);
            }else{
                setTxt.setText("关闭|逐件扫描");
                qtyEdit.setText("");
                ((View)qtyEdit.getParent()).setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
         // Re-reads the stored setting on every return to this screen and touches the views only
         // when it differs from the current mode.
         boolean byEach = mSp.getString("SCAN_EACH_nanghuo_kaidan_each").equalsIgnoreCase("true");
        if(byEach!=_InByEach) {
            _InByEach = byEach;
            if (_InByEach) {
                setTxt.setText("开启|逐件扫描");
                qtyEdit.setText("1");
                ((View)qtyEdit.getParent()).setVisibility(View.GONE);
            } else {
                setTxt.setText("关闭|逐件扫描");
                qtyEdit.setText("");
                ((View)qtyEdit.getParent()).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reads the whole cache object, sets one entry and writes it back, so the other entries
     * survive; with no cache yet, a new object holding just this entry is stored.
     */
    private void SetCacheData(Object obj,String objKey){
        JSONObject cacheData = new JSONObject();
        Object cacheTarget = AppConfig.getMapValObject(key);
        if (cacheTarget!=null&&!StringUtil.isEmpty(cacheTarget.toString())) {
            cacheData = (JSONObject)cacheTarget;
        }
        cacheData.put(objKey,obj);
        addConfData(key,cacheData);
    }

    /**
     * Sends the pick as "|BIN|SKU*qty", for example "|A01|SKU9*2", and adds the line only when the
     * server accepts it.
     */
    private void CheckOutBinQty(final int qty)
    {
        // Zeroed when the checkout is sent, so a further pick needs a new bin lookup to set the
        // stock again.
        binQty = 0;
        startLoading();
        String binData = "|" + binName + "|"+skuInfo.SkuId+"*"+qty;
        List<Object> list = new ArrayList<Object>();
        list.add(binData);

        String wms_co_id = wmsValue.getString("wms_co_id");
        String api = "/app/storefront/bill/sale_new.aspx";
        api += "?isscan=1&wms_co_id="+wms_co_id;
        WMSHttpUtil.postObject(api,
                "CheckOutBin", list,this,new Handler(){
                    @Override
                    public void handleMessage(android.os.Message msg)
                    {
                        //埋点，记录拣货信息
                        JSONArray arr = pointValue.getJSONArray("拣货信息");
                        // One tracking entry is appended for each reply, success or failure,
                        // before the result is read.
                        arr.add(binName + "|"+skuInfo.SkuId+"*"+qty+"  "+DateUtil.getNowTime("MM-dd HH:mm:ss"));
                        pointValue.put("拣货信息",arr);

                        stopLoading();
                        try{
                            AjaxInfo info = (AjaxInfo) msg.obj;
                            if (info.IsSuccess) {
                                JSONObject json = (JSONObject) info.Obj;
                                if (json != null) {
                                    if ("0".equals(json.getString("success"))) {
                                        skuIdEdit.setText("");
                                        DialogJst.showError(mBaseActivity,json.getString("error"),3);
                                    } else {
                                        // packActivated is true here, so ChangeListData skips the
                                        // local stock check; the server checkout stands in for it.
                                        ChangeListData(qty);
                                        playEnd();
                                        SetCacheData(skuList,"skuList");
                                        skuIdEdit.setText("");
                                        qtyEdit.setText("");
                                        reCount();
                                        setFocus(skuIdEdit);
                                    }
                                }
                            }
                        }
                        catch (Exception ex)
                        {
                            DialogJst.showError(mBaseActivity, ex, 4);
                        }

                    }
                });
    }

    private void ChangeListData(int qty)
    {
        
        // Example: stock_qty 5, qty 6 and check_qty "true" outside bin mode is refused, and
        // skuInfo stays pending.
        if(!packActivated && check_qty.equals("true") && skuInfo.stock_qty < qty)
        {
            showToast("抱歉，该商品库存不足！");
            return;
        }
        if(StringUtil.isEmpty(skuInfo.SkuId)) return;
        skuInfo.checked_qty = qty;
        //添加或者修改商品信息
        CheckSkuList(skuList,skuInfo);
        skuInfo = new BillSkuInfo();
        mAdapter.changeListData(skuList);
    }

    /**
     * 检查订单号
     */
    public void checkbill(String temp) {
        List<Object> list = new ArrayList<Object>();
        long orderId = 0;
        try {
            // A non-numeric id ends here with an error and no request.
            orderId = StringUtil.str2Long(temp);
        } catch (Exception ex) {
            DialogJst.showError(mBaseActivity, "输入的订单编号不合法", 2);
            return;
        }
        list.add(orderId);
        WMSHttpUtil.postObject("/app/storefront/bill/sale_new.aspx",
                "CheckPreOrder", list, this, new Handler() {
                    @Override
                    public void handleMessage(android.os.Message msg) {
                        try {
                            AjaxInfo info = (AjaxInfo) msg.obj;
                            // The code box is cleared on every reply, valid or not.
                            skuIdEdit.setText("");
                            if (info.IsSuccess) {
                                showToast("已获取到预开单号,请正常扫描商品");
                                JSONObject json = (JSONObject) info.Obj;
                                order_Id = json.getString("order_id");
                                String drp_name = json.getString("drp_name");
                                String drp_id = json.getString("drp_id");

                                //如果是一开始没有选择分销商以及，商品
                                if(skuList == null || skuList.size()==0){
                                    drpTxt.setText(drp_name);
                                    if(drpValue==null){
                                        drpValue = new JSONObject();
                                    }
                                    drpValue.put("drp_id",drp_id);
                                    drpValue.put("drp_name",drp_name);
                                    check_qty = "false";
                                    if(wmsValue!=null){
                                        wmsValue.put("check_qty",check_qty);
                                    }
                                    SetCacheData(drpValue, "drpValue");
                                    SetCacheData(order_Id, "order_Id");
                                }

                                //扫描预开单号所对应的的供应商和当前页面的分销商id
                                if (drpValue != null) {//分销商已绑定

                                    // A different distributor on a bill with lines asks whether to
                                    // discard them before switching.
                                    if (!drp_name.equals(drpValue.getString("drp_name"))) {//对比预开单号所对应的分销商是否一致

                                        if (skuList != null && skuList.size() > 0) {
                                            showBillDialog(json);//提示dialog
                                        }

                                    }
                                } else {
                                    SetCacheData(drpValue, "drpValue");
                                    SetCacheData(order_Id, "order_Id");
                                    check_qty = "false";
                                    wmsValue.put("check_qty",check_qty);
                                }

                            } else {
                                // A rejected pre-order leaves the bill without one.
                                order_Id = "";
                                DialogJst.showError(mBaseActivity, info.ErrorMsg, 2);
                            }
                        } catch (Exception ex) {
                            DialogJst.showError(mBaseActivity, ex, 4);
                        }

                    }
                });
    }

    /**
     * 增加数量
     */
    public void addQtyEvent(View v) {
        // Disabled in bin mode, where the server checked out an exact quantity from the bin.
        if (packActivated) {
            return;
        }
        // The row's position comes from the button's tag, and the current amount from the row's
        // own text field.
        int position = (int) v.getTag();
        BillSkuInfo billsku = skuList.get(position);
        TextView qtyEdit = ((View) v.getParent()).findViewById(R.id.item_sku_qty_edit);
        int qty = StringUtil.toInt(qtyEdit.getText().toString()) + 1;
        if(!packActivated && check_qty.equals("true") && billsku.stock_qty < qty)
        {
            showToast("抱歉，该商品库存不足！");
            return;
        }
        // The stock check runs first, then the 9999 limit: 9999 becomes 10000 and is refused.
        if (qty > 9999) {//最大数量为9999
            showToast("开单商品数量最大9999");
        } else {
            qtyEdit.setText(String.valueOf(qty));
            billsku.checked_qty = qty;
            reCount();
        }
    }

    /**
     * 减少数量
     */
    public  void substrQtyEvent(View v){
        int position = (int)v.getTag();
        BillSkuInfo billsku = skuList.get(position);
        TextView qtyEdit = ((View) v.getParent()).findViewById(R.id.item_sku_qty_edit);
        int qty = StringUtil.toInt(qtyEdit.getText().toString());
        if(qty<1){//最小数量为0
            showToast("开单商品数量不能为负数");
        } else {
            qty--;
            qtyEdit.setText(String.valueOf(qty));
            billsku.checked_qty = qty;
            reCount();
        }
    }

    /**
     * 删除某一项商品
     */
    public  void delectItem(final View v) {
        DialogJst.sendConfrimMessage(mBaseActivity, "确认删除此商品？", new Handler() {
            @Override
            public void handleMessage(android.os.Message msg)
            {
                // The tag is read when the user confirms, so the position is the one at that
                // moment.
                int position = (int) v.getTag();
                skuList.remove(position);
                mAdapter.changeListData(skuList);
                reCount();
                playEnd();
            }
        });
    }

    /**
     * 统计页面数量和价格
     */
    private  void reCount(){

        int totalQty = 0;
        double totalPrice = 0.0;
        // Sums quantity times price in double; for example 3 × 19.99 is about 59.97, which the
        // rounding below keeps to two decimals.
        for(BillSkuInfo bill:skuList){
            int qty = bill.checked_qty;
            float price = bill.sale_price;
            totalQty += qty;
            totalPrice += qty*price;
        }
        // Multiplying by 100, rounding and dividing by 100 keeps two decimal places.
        float roundedPrice = Math.round(totalPrice*100)/100.0F;
        totalPriceTxt.setText(String.valueOf(roundedPrice));
        totalQtyTxt.setText(String.valueOf(totalQty));
        // Every path that calls reCount saves the list to the cache.
        SetCacheData(skuList,"skuList");

    }

    /**
     * 点击打印订单按钮事件
     */
    public  void printOrder(){
        //弹出弹框输入订单号
        showDialog();
    }

    /**
     * 点击取消挂起订单按钮事件
     */
    public  void unSaveData(){
        showToast("取消挂起");
    }

    /**
     * 点击清空数据按钮事件
     */
    public  void cleanData(){
        ClearData(true);
    }

    @Override
    protected void onDestroy() {
        //取消订阅
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void showDialog() {
        // Asks for an order number to print again; an empty entry stops before PrintOrder and
        // before the sound.
        adb = new AlertDialog.Builder(this);
        adb.setTitle("补打订单");
        View view = inflater.inflate(R.layout.dialog_print_order,null);
        final EditText orderEdit = view.findViewById(R.id.item_dialog_print_order);
        adb.setView(view);
        adb.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                hideInputSoft(orderEdit);
                dialog.cancel();
                adb=null;
                try
                {
                    String value = orderEdit.getText().toString();
                    if(StringUtil.isEmpty(value))
                    {
                        showToast("订单号不能为空！");
                        return;
                    }
                    PrintOrder(value);
                }catch ( NumberFormatException ex){
                    ex.printStackTrace();
                }
                playEnd();
            }
        });
        adb.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                hideInputSoft(orderEdit);
                dialog.cancel();
            }
        });
        adb.setCancelable(false);
        adb.show();
    }

//点击带单弹出框
public  void  showBillDialog(final JSONObject s){
    // Shown when a pre-order's distributor differs from the current one while lines exist.
    adb = new AlertDialog.Builder(this);
    adb.setTitle("提示");
    View view = inflater.inflate(R.layout.dialog_billorder_check,null);
    final TextView orderEdit = view.findViewById(R.id.item_dialog_bill_order);
    adb.setView(view);
    //点击确定
        adb.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirm discards the lines, takes over the pre-order's distributor, turns the
                // stock check off and caches the result.
                dialog.cancel();
                adb=null;

                skuList.clear();
                mAdapter.changeListData(skuList);
                reCount();

                String drp_name = s.getString("drp_name");
                String drp_id = s.getString("drp_id");
                drpValue.put("drp_id",drp_id);
                drpValue.put("drp_name",drp_name);
                drpTxt.setText(drp_name);

                check_qty = "false";
                wmsValue.put("check_qty",check_qty);
                SetCacheData(drpValue, "drpValue");
                SetCacheData(order_Id, "order_Id");
            }
        });
    //点击取消
    adb.setNegativeButton("取消", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Cancel drops the pre-order id and keeps the current lines and distributor.
            dialog.cancel();
            order_Id = "";
            SetCacheData(order_Id, "order_Id");
        }
    });
    adb.setCancelable(false);
    adb.show();
    }
}
