/*
 * Shows, creates and edits one purchase order and its item lines on a single screen. onCreate
 * builds the list header and reads the "poId" extra: an empty id means a new order, otherwise it
 * is an existing one. It fills the region wheels from a local database, then loads the
 * warehouse-partner list, and that request's success callback loads the order details. handleData
 * turns the order JSON into header fields and into dataList, a list of string maps that the
 * adapter, totals, selection, save, delete and print paths all read and change. Items arrive by
 * scan, picker results or SelectProductEvent and all pass through addSku and showAddSkuDialog.
 * Saving compares dataList with the items first loaded to mark each line add, update or del, and a
 * successful save or status change reopens the screen on the order id.
 */
package com.tortarel.JustErp.app.mobile.page.supply.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.mobile.JstSearchListActivity;
import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.base.ContansConfig;
import com.tortarel.JustErp.app.mobile.page.other.model.PrintSkuInfo;
import com.tortarel.JustErp.app.mobile.page.skulist.SkuListNewActivity;
import com.tortarel.JustErp.app.mobile.page.supplier.SupplierListActivity;
import com.tortarel.JustErp.app.mobile.page.supply.adapter.PurchaseItemReadAdapter;
import com.tortarel.JustErp.app.mobile.page.supply.bean.response.CheckPurchaseRespBean;
import com.tortarel.JustErp.app.mobile.page.supply.view.MPurchaseWindow;
import com.tortarel.JustErp.app.mobile.view.FloatTextWatcher;
import com.tortarel.JustErp.common.util.DateUtil;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.print.QrSettingBean;
import com.tortarel.JustErp.lib.logic.model.product.SelectProductEvent;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.storage.sqlitedb.CityDbOpter;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.RoleUtil;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.utils.com.pickervew.ArrayWheelAdapter;
import com.tortarel.JustErp.lib.utils.com.pickervew.OnWheelChangedListener;
import com.tortarel.JustErp.lib.utils.com.pickervew.WheelView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Uses mSp, showToast, hideInputSoft, setFocus, playEnd, print, printItems, bindPrintSearvice and
 * mBaseActivity without declaring them here, so they come from MobileBaseActivity.
 */
public class PurchaseInfoActivity extends MobileBaseActivity {

    /**
     * The supply, type, bin, address and add-item views get the shared click listener only when
     * the order is editable: a new order in initData, or the WaitConfirm and Creating statuses in
     * handleData. In other states tapping them does nothing.
     */
    private View      backBtn,supplyBtn, skutypeBtn, potypeBtn, binBtn, addrBtn,
            upBtn, downBtn, manuAddBtn, scanAddBtn, cancelBtn, okBtn;

    private ImageView rightBtn,selectAllBtn;
    private Button          opBtn;
    private LinearLayout    areaLayout;
    private TextView        titleTxt, addrTxt, skuTypeTxt, poTypeTxt, subTypeTxt,
            poidTxt, statusTxt, podateTxt, supplyTxt, binTxt,
            totalAmoutTxt,totalQtyTxt,confirmTxt;

    private ListView             mListView;
    private View                 updownView, hiddenLineView;
    private EditText             userEdit, backupEdit, addrInfoEdit, feebitEdit, outBitEdit, tvLogisticsNumber;

    /**
     * Decides whether prices are shown in the list, the totals bar and the edit dialog. initData
     * sets it from config and role, and loadBinData can only turn it off later, never back on.
     */
    private  boolean viewCostPrice;

    private MPurchaseWindow purchaseWindow;

    private View                          convert, headView;
    private WheelView provinceView, cityView, districtView;

    /**
     * Holds the item lines, each a map of server field names to strings plus "is_select" and,
     * during a save, "action". Every change is pushed to the adapter with changeListData. loadData
     * and loadDefaultAddressData replace the list with a new one before filling it.
     */
    private List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
    private AlertDialog.Builder       adb;
    private int                       editType = 0;
    /**
     * skuTypeIndex indexes this array, and the chosen text is sent unchanged as item_type.
     */
    private String[]                  itemTypes = {"成品", "半成品", "原材料", "包材"};
    /**
     * The order matters: ButtonOnClick maps index 0 to tag "po" and any other index to tag "plus".
     */
    private String[]                  poTypes = {"普通采购单", "协同采购单"};
    /**
     * Tells the shared ButtonOnClick which chooser is open: 1 for item type, 2 for order type.
     * Each button sets it just before showing its dialog.
     */
    private int                       btnTyep   = 1;
    /**
     * Choices sent as JSON to JstSearchListActivity, each with "key" and "text". loadBinData fills
     * it once, with key "0" for the main warehouse first, so it is empty if that request fails or
     * returns no partners.
     */
    private JSONArray                 binArr = new JSONArray();
    /**
     * An empty poId means a new order. An empty wmsId is sent as "0" by postData, the key of the
     * main warehouse entry.
     */
    private String                    poId, wmsId, wmsName;

    private String co_name;
    private String c_co_name;

    /**
     * Set in initData: false only when c_co_name equals both the stored "uconame" and co_name. In
     * every other case it is true and the more button is hidden.
     */
    private boolean                isFC;

    /**
     * Empty until handleData runs, and the more button refuses to open while it is empty. The
     * popup window is built once with the value held at that moment.
     */
    private String   poStatus;

    private PurchaseItemReadAdapter mAdapter;

    /**
     * Bundle key given to the product picker, always set to false here.
     */
    public final static String KEY_COMBINS = "isCombins";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // headView is inflated before initComponse because that method looks up most header fields
        // inside it and adds it to the list. initData must run before initArea because it creates
        // the db that the area wheels read. loadBinData starts the request chain that ends in
        // loadData.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_info);
        inflater = getLayoutInflater();
        headView = inflater.inflate(R.layout.activity_purchase_info_head, null);
        // Registered here so onSelectedGoods gets product events. onDestroy unregisters the
        // activity so the bus does not keep a finished one.
        EventBus.getDefault().register(this);
        initComponse();
        initData();
        initSize();
        initArea();
        loadBinData();
        bindPrintSearvice();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Looks up every view and attaches btnClick to the controls that work in all modes. The
     * order-editing rows are wired later, by initData for a new order or by handleData for an
     * editable one.
     */
    private void initComponse() {
        backBtn = findViewById(R.id.top_back_btn);
        convert = findViewById(R.id.convert);
        titleTxt = (TextView) findViewById(R.id.top_title);
        selectAllBtn=(ImageView) findViewById(R.id.item_sku_select_btn);
        // The tag false means "not all selected". The select-all branch of btnClick casts it to
        // Boolean to decide which way to toggle.
        selectAllBtn.setTag(false);
        selectAllBtn.setImageDrawable(getResources().getDrawable(
                R.drawable.ico_status_cancel));
        rightBtn = (ImageView) findViewById(R.id.top_home_btn);
        opBtn = (Button) findViewById(R.id.sale_submit_btn);

        totalAmoutTxt = (TextView) findViewById(R.id.sale_total_price_txt);
        totalQtyTxt = (TextView) findViewById(R.id.sale_total_qty_txt);

        mListView = (ListView) findViewById(R.id.purchase_sku_listview);
        // The header is added before initData calls setAdapter; older Android ListView versions
        // accept header views only before an adapter is set.
        mListView.addHeaderView(headView);

        poidTxt = (TextView)headView.findViewById(R.id.purchase_poid_txt);
        statusTxt = (TextView)headView.findViewById(R.id.purchase_status_txt);
        podateTxt = (TextView)headView.findViewById(R.id.purchase_date_txt);
        confirmTxt = (TextView)headView.findViewById(R.id.tv_date_confirm);

        tvLogisticsNumber = (EditText) headView.findViewById(R.id.tv_logistics_number);
        // The logistics number is shown only. handleData fills it and postData never reads it.
        tvLogisticsNumber.setEnabled(false);

        subTypeTxt = (TextView)headView.findViewById(R.id.tv_type_sub);
        
        addrTxt = (TextView)headView.findViewById(R.id.purchase_get_addr_txt);
        userEdit = (EditText)headView.findViewById(R.id.purchase_purchase_user_txt);
        supplyTxt = (TextView)headView.findViewById(R.id.purchase_supply_txt);
        skuTypeTxt = (TextView)headView.findViewById(R.id.purchase_sku_type_txt);
        poTypeTxt = (TextView)headView.findViewById(R.id.purchase_purchase_type_txt);
        binTxt = (TextView)headView.findViewById(R.id.purchase_bin_type_txt);
        hiddenLineView =  headView.findViewById(R.id.room);
        addrInfoEdit = (EditText)headView.findViewById(R.id.purchase_get_addrinfo_edit);
        backupEdit = (EditText)headView.findViewById(R.id.purchase_backup_edit);
        feebitEdit = (EditText)headView.findViewById(R.id.purchase_feebit_edit);
        outBitEdit = (EditText)headView.findViewById(R.id.purchase_outbit_edit);
        updownView = headView.findViewById(R.id.po_updown_layout);
        supplyBtn = headView.findViewById(R.id.po_supply_layout);
        skutypeBtn = headView.findViewById(R.id.po_skutype_layout);
        potypeBtn = headView.findViewById(R.id.po_type_layout);
        binBtn = headView.findViewById(R.id.po_bin_layout);
        addrBtn = headView.findViewById(R.id.po_addr_layout);
        manuAddBtn = headView.findViewById(R.id.po_add_manully_layout);
        scanAddBtn = headView.findViewById(R.id.po_add_out_layout);

        downBtn = headView.findViewById(R.id.po_pull_down_btn);
        upBtn = headView.findViewById(R.id.po_pull_up_btn);
        cancelBtn = findViewById(R.id.shan_address_select_cancel);
        okBtn = findViewById(R.id.shan_address_select_ok);
        areaLayout = (LinearLayout) findViewById(R.id.shan_select_area);

        provinceView = (WheelView) findViewById(R.id.picker_provice);
        cityView = (WheelView) findViewById(R.id.picker_city);
        districtView = (WheelView) findViewById(R.id.picker_area);

        poidTxt.setOnClickListener(btnClick);
        supplyTxt.setOnClickListener(btnClick);
        backBtn.setOnClickListener(btnClick);
        downBtn.setOnClickListener(btnClick);
        upBtn.setOnClickListener(btnClick);
        selectAllBtn.setOnClickListener(btnClick);
        opBtn.setOnClickListener(btnClick);
        cancelBtn.setOnClickListener(btnClick);
        okBtn.setOnClickListener(btnClick);

        rightBtn.setOnClickListener(btnClick);
        // Only the manual picker row is gated by the purchase-edit permission; the scan row has no
        // such check here.
        manuAddBtn.setEnabled(RoleUtil.isHasPurchaseAction("新增或编辑采购订单"));
    }

    private void initData() {

        // Both values are compared with the stored "uconame" below to decide whether the more menu
        // is offered.
        co_name = AppConfig.getMapVal("co_name");
        c_co_name = AppConfig.getMapVal("c_co_name");

        // The city database is created here because initArea, which runs next in onCreate, reads
        // provinces from it straight away.
        db = new CityDbOpter(this.getApplicationContext());
        poId = getIntent().getStringExtra("poId");
        titleTxt.setText("采购单详情");
        rightBtn.setImageDrawable(getResources().getDrawable(R.drawable.wholesale_more));
        mAdapter = new PurchaseItemReadAdapter(this, dataList);
        mListView.setAdapter(mAdapter);

        // New order: hides the confirm date, sub type, order id and the more button. It stamps the
        // current time as the order date, opens the expanded header, and makes the lines editable
        // with the op button set to save.
        if (StringUtil.isEmpty(poId)) {
            findViewById(R.id.layout_confirm).setVisibility(View.GONE);//新单时不显示确认时间
            findViewById(R.id.layout_type_sub).setVisibility(View.GONE);//新单时不显示子类型
            titleTxt.setText("新建采购单");
            rightBtn.setVisibility(View.GONE);
            ((View) poidTxt.getParent().getParent()).setVisibility(View.GONE);
            podateTxt.setText(DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
            downBtn.setVisibility(View.GONE);
            upBtn.setVisibility(View.GONE);
            updownView.setVisibility(View.VISIBLE);
            // postData reads this tag as the order type, so a new order defaults to "po" until the
            // type chooser changes it.
            poTypeTxt.setTag("po");

            mAdapter.setIsEdit(true);
            mAdapter.setStatus("NEW");
            opBtn.setText("保存");

            userEdit.setText(mSp.getUserName());

            selectAllBtn.setVisibility(View.GONE);
            supplyBtn.setOnClickListener(btnClick);
            skutypeBtn.setOnClickListener(btnClick);
            potypeBtn.setOnClickListener(btnClick);
            binBtn.setOnClickListener(btnClick);
            addrBtn.setOnClickListener(btnClick);
            manuAddBtn.setOnClickListener(btnClick);
            scanAddBtn.setOnClickListener(btnClick);
            setFocus(userEdit,true);
            hiddenLineView.setVisibility(View.GONE);
            // A new order gets the company's default receiving address prefilled; an existing
            // order gets its own address in handleData.
            loadDefaultAddressData();
        } else {
            // Existing order: the more button is shown only when the stored "uconame", c_co_name
            // and co_name all match. For example, if co_name differs from c_co_name, isFC is true
            // and the menu stays hidden.
            if(c_co_name.equals(mSp.getString("uconame",""))) {
                if (co_name.equals(c_co_name)) {
                    isFC = false;
                    rightBtn.setVisibility(View.VISIBLE);
                } else {
                    isFC = true;
                    rightBtn.setVisibility(View.GONE);
                }
            }else {
                isFC = true;
                rightBtn.setVisibility(View.GONE);
            }
            ((TextView)headView.findViewById(R.id.tv_title_items)).setText("采购商品");

        }
        // Prices stay visible only when the WmsCostPriceShow config flag is false and the user has
        // the sku action checked here. Otherwise doPriceHide hides the total amount and tells the
        // adapter to hide prices.
        boolean flag = !WmsConfig.getInstance().getConfig().WmsCostPriceShow && RoleUtil.isHasSkuAction("查看成本价");

        this.viewCostPrice = flag;
        if(!flag) {
            doPriceHide();
        }
    }

    //服务器请求数据部分
    private void loadData() {
        if (StringUtil.isEmpty(poId)) {
            return;
        }
        List<Object> param = new LinkedList<Object>();
        param.add(poId);
        WMSHttpUtil.postObject("/mobile/service/scm/purchase.aspx", "GetPurchaseDetail", param, this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    AjaxInfo json = (AjaxInfo) msg.obj;
                    if (json.IsSuccess) {
                        dataList = new ArrayList<Map<String, String>>();
                        JSONObject datas = (JSONObject) json.Obj;
                        handleData(datas);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DialogJst.showError(PurchaseInfoActivity.this, e, 4);
                }
            }
        });
    }

    //加载中心默认地址数据
    private void loadDefaultAddressData() {
        List<Object> param = new LinkedList<Object>();
        WMSHttpUtil.postObject("/mobile/service/base/common.aspx", "GetCompanyDefaultAddress", param, this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    AjaxInfo json = (AjaxInfo) msg.obj;
                    if (json.IsSuccess) {
                        dataList = new ArrayList<Map<String, String>>();
                        JSONObject datas = (JSONObject) json.Obj;

                        addrTxt.setText(
                                datas.getString("receiver_state") + "  " +
                                        datas.getString("receiver_city") + "  " +
                                        datas.getString("receiver_district"));

                        addrInfoEdit.setText(datas.getString("send_address"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DialogJst.showError(PurchaseInfoActivity.this, e, 4);
                }
            }
        });
    }

    /**
     * Runs the chained request from onCreate. It fills binArr and may hide prices, then calls
     * loadData only when the response succeeds, so order details never load if this request fails.
     */
    private void loadBinData() {
        List<Object> param = new LinkedList<Object>();
        WMSHttpUtil.postObject("/mobile/service/scm/purchase.aspx", "LoadPartners", param, this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    AjaxInfo json = (AjaxInfo) msg.obj;
                    if (json.IsSuccess) {
                        JSONArray list = (JSONArray) json.Obj;
                        if (list.size() > 0) {
                            // The main warehouse entry uses key "0", the same value postData sends
                            // when no warehouse was picked.
                            JSONObject mainobj = new JSONObject();
                            mainobj.put("key", "0");
                            mainobj.put("text", "主仓");
                            binArr.add(mainobj);

                            // Only the first partner's ViewCostPrice string is checked. The exact
                            // value "false" turns prices off for the whole screen.
                            if(list.getJSONObject(0).getString("ViewCostPrice").equals("false")){
                                viewCostPrice = false;
                                doPriceHide();
                            }

                            for (int index = 0; index < list.size(); index++) {
                                JSONObject listInfo = list.getJSONObject(index);

                                JSONObject obj = new JSONObject();
                                obj.put("key", listInfo.getString("co_id1"));
                                obj.put("text", listInfo.getString("PartnerAName"));
                                binArr.add(obj);
                            }
                        } else {
                            // With no partners, the whole warehouse row, two parents up from its
                            // text, is hidden and binArr stays empty.
                            View parent = (View) binTxt.getParent();
                            parent = (View) parent.getParent();
                            parent.setVisibility(View.GONE);
                        }
                        loadData();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DialogJst.showError(PurchaseInfoActivity.this, e, 4);
                }
            }
        });
    }

    /**
     * Applies one order's JSON to the screen: header texts, status colour, editability by status,
     * and the item lines. It stores the raw items in oldItmeArr as the baseline that
     * updateDataList later compares against.
     */
    private void handleData(JSONObject po) {
        poStatus = po.getString("status");


        // The more menu is hidden for cancelled orders and for a missing status.
        if (poStatus.equals("Cancelled") && rightBtn != null) {
            rightBtn.setVisibility(View.GONE);
        } else if (StringUtil.isEmpty(poStatus) && rightBtn != null){
            rightBtn.setVisibility(View.GONE);
        }

        String type = po.getString("type");
        podateTxt.setText(po.getString("po_date"));
        confirmTxt.setText(po.getString("confirm_date"));
        tvLogisticsNumber.setText(po.getString("l_id"));//物流单号
        poidTxt.setText(po.getString("po_id"));
        statusTxt.setText(ContansConfig.getStatus(poStatus));
        addrTxt.setText(
                po.getString("receiver_state") + " " +
                        po.getString("receiver_city") + " " +
                        po.getString("receiver_district"));

        addrInfoEdit.setText(po.getString("receiver_address"));
        backupEdit.setText(po.getString("remark"));

        String subTypeStr = po.getString("sub_type");
        if(!StringUtil.isEmpty(subTypeStr)){
            if(subTypeStr.equals("single")){
                subTypeTxt.setText("单件");
            }else if(subTypeStr.equals("multiple")){
                subTypeTxt.setText("多件");
            }
        }

        // An empty tax rate, a text containing "null" or "NULL", or "-1" shows as blank. For
        // example "-1" gives "", and "13" stays "13". postData sends blank back as "-1", so the
        // value round-trips.
        if(po.containsKey("tax_rate")){
            String taxx = po.getString("tax_rate");
            if(StringUtil.isEmpty(taxx) || taxx.contains("null") || taxx.contains("NULL") ||taxx.equals("-1")){
                taxx = "";
            }
            feebitEdit.setText(taxx);
        }
        // The value is parsed as a double and any negative shows as blank. For example "-1" parses
        // to -1.0 and gives "", while "5" shows as "5.0".
        if(po.containsKey("more_rate")){
            double mooe = Double.valueOf(po.getString("more_rate"));
            String rate;
            if(mooe < 0){
                rate = "";
            }else{
                rate = String.valueOf(mooe);
            }
            if(StringUtil.isEmpty(rate) || rate.contains("null") || rate.contains("NULL") || rate.equals("-1.00")){
                rate = "";
            }
            outBitEdit.setText(rate);
        }
        // A missing warehouse name is shown as the main warehouse, and wmsId keeps whatever id the
        // server sent.
        wmsId = po.getString("wms_co_id");
        wmsName = po.getString("wms_co_name");
        if (StringUtil.isEmpty(wmsName)) {
            binTxt.setText("主仓");
        } else {
            binTxt.setText(wmsName);
        }
        userEdit.setText(po.getString("purchaser_name"));
        // The supplier row stays visible unless IsSeeSeller says otherwise, with true passed as
        // the fallback.
        findViewById(R.id.rr_po_supply_layout).setVisibility(StringUtil.getBooleanValue(po,"IsSeeSeller",true)?View.VISIBLE:View.GONE);
        supplyTxt.setText(po.getString("seller"));
        supplyTxt.setTag(po.getString("seller_id"));
        skuTypeTxt.setText(po.getString("item_type"));
        // Any type other than "po" is shown and tagged as a collaborative order ("plus").
        if (type.equals("po")) {
            poTypeTxt.setText("普通采购单");
            poTypeTxt.setTag("po");
        } else {
            poTypeTxt.setText("协同采购单");
            poTypeTxt.setTag("plus");
        }
        if (poStatus.equals("Confirmed")) {//已确认
            statusTxt.setTextColor(getResources().getColor(R.color.status_yqr));
        } else if (poStatus.equals("Finished")) {//已完成
            statusTxt.setTextColor(getResources().getColor(R.color.status_ywc));
        } else if (poStatus.equals("WaitConfirm")) {//待审核
            statusTxt.setTextColor(getResources().getColor(R.color.status_dsh));
        } else if (poStatus.equals("Cancelled")) {//已作废
            statusTxt.setTextColor(getResources().getColor(R.color.status_yzf));
        } else {
            statusTxt.setTextColor(getResources().getColor(R.color.black_text));
        }
        mAdapter.setStatus(poStatus);
        // Only WaitConfirm and Creating orders are editable. Only in that branch do the header
        // rows get btnClick and the op button become save.
        if (poStatus.equals("WaitConfirm") || poStatus.equals("Creating")) {
            mAdapter.setIsEdit(true);
            opBtn.setText("保存");
            selectAllBtn.setVisibility(View.VISIBLE);
            supplyBtn.setOnClickListener(btnClick);
            skutypeBtn.setOnClickListener(btnClick);
            potypeBtn.setOnClickListener(btnClick);
            binBtn.setOnClickListener(btnClick);
            addrBtn.setOnClickListener(btnClick);
            manuAddBtn.setOnClickListener(btnClick);
            scanAddBtn.setOnClickListener(btnClick);
            setFocus(userEdit,true);
        } else {
            if(poStatus.equals("Cancelled")){
                opBtn.setVisibility(View.GONE);
                selectAllBtn.setVisibility(View.GONE);
            }else {
                opBtn.setText("打印商品");
                selectAllBtn.setVisibility(View.VISIBLE);
            }
            ((View) manuAddBtn.getParent()).setVisibility(View.GONE);
            setFocus(addrInfoEdit,false);
            setFocus(backupEdit,false);
            setFocus(feebitEdit,false);
            setFocus(outBitEdit,false);
            setFocus(userEdit,false);
            feebitEdit.setHint("");
            outBitEdit.setHint("");
            userEdit.setHint("");
            addrInfoEdit.setHint("");
            backupEdit.setHint("");
        }

        // Each item's fields are copied as strings into a new map that starts unselected. Each map
        // is appended to dataList, then the adapter and totals are refreshed once after the loop.
        if (po.containsKey("items")) {
            oldItmeArr = po.getJSONArray("items");
            for (int index = 0; index < oldItmeArr.size(); index++) {
                JSONObject item = oldItmeArr.getJSONObject(index);
                Map<String, String> map = new HashMap<String, String>();
                for (String key : item.keySet()) {
                    map.put(key, item.getString(key));
                }
                map.put(IsSelect, IsSelect_false);
                dataList.add(map);
            }
            mAdapter.changeListData(dataList);
            jsAmount();
        }
    }


    /**
     * 单项商品选中操作
     */
    private static final String IsSelect = "is_select";
    /**
     * The selection flag lives in each row map under "is_select" as the strings "true" or "false".
     * The row toggle, select-all, printSkuInfo and delSelectSku all read the same key.
     */
    private static final String IsSelect_true = "true";
    private static final String IsSelect_false = "false";
    /**
     * Expects the clicked view's tag to be its row map. On a new order, a click from a view whose
     * class name contains "Image" past its start (for example "android.widget.ImageView", found at
     * position 15) removes that row; other clicks do nothing. On an existing order the click
     * toggles the row's selection instead.
     */
    public void onItemSelectClick(View v) {
        try {
            String className = v.getClass().getName();
            Map<String, String> rowInfo = (Map<String, String>) v.getTag();
            if (StringUtil.isEmpty(poId)) {
                if (className.indexOf("Image") > 0) {
                    dataList.remove(rowInfo);
                    mAdapter.changeListData(dataList);
                    jsAmount();
                }
                return;
            }
            ImageView imageView;
            // The selection icon is either the clicked view itself or the view with id
            // item_sku_select_btn in the same parent row.
            if (className.indexOf("Image") >= 0) {
                imageView = (ImageView) v;
            } else {
                View parent = (View) v.getParent();
                imageView = (ImageView) parent.findViewById(R.id.item_sku_select_btn);
            }

            String IsSelectValue = IsSelect_false;

            // A row without the key counts as unselected, so its first click selects it.
            if (rowInfo.containsKey(IsSelect)) {
                IsSelectValue = rowInfo.get(IsSelect);
            }

            if (IsSelectValue.equals(IsSelect_true)) {
                rowInfo.put(IsSelect, IsSelect_false);
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ico_status_cancel));
            } else {
                rowInfo.put(IsSelect, IsSelect_true);

                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ico_statusok));

            }
            // Keeps the select-all icon and tag in step with the rows, because the select-all
            // handler decides its direction from that tag alone.
            if(isAllItemSelected()){
                selectAllBtn.setImageDrawable(getResources().getDrawable(R.drawable.ico_statusok));
                selectAllBtn.setTag(true);
            }else {
                selectAllBtn.setImageDrawable(getResources().getDrawable(R.drawable.ico_status_cancel));
                selectAllBtn.setTag(false);

            }
            jsAmount();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false at the first row explicitly marked "false". Rows without the key count as
     * selected, and an empty list returns true.
     */
    private boolean isAllItemSelected(){
        boolean Select = false;
        for (int index = 0;index<dataList.size();index++){
            Map<String,String> map = dataList.get(index);


            if (map.containsKey(IsSelect) && map.get(IsSelect).equals(IsSelect_false)) {
                return Select;
            }
        }
        Select = true;
        return Select;
    }

    /**
     * Opens the edit dialog for the tagged row with isAdd false. Confirming therefore changes that
     * map in place, and it stays where it is in dataList.
     */
    public void onItemEditClick(View v) {
            showAddSkuDialog((Map<String, String>) v.getTag(),false,false);
    }

    /**
     * Sums each row's price times qty, using the row's amount when price is empty, and sums qty
     * separately. For example, rows (price 2.5, qty 3) and (no price, amount 4, qty 2) give an
     * amount of 11.5 and a quantity of 5. Selection does not affect either total.
     */
    public void jsAmount() {
        String allAmout = "0";
        //当商品价格为空时，则用商品金额去计算
        String allQty = "0";
        for (Map<String, String> info : dataList) {
            String price = info.get("price");
            String qty = info.get("qty");
            if (StringUtil.isEmpty(price)) {
                String amount_get = info.get("amount");
                allAmout = DecimalUtil.addToStr(allAmout, amount_get);
            } else {
                String Amout_Sku = DecimalUtil.multiplyToStr(price, qty);
                allAmout = DecimalUtil.addToStr(allAmout, Amout_Sku);
            }
            allQty = DecimalUtil.addToStr(allQty, qty);
        }
        // Rounded half up, so the total shows four decimals: 12.34565
        // becomes 12.3457 and 3 becomes 3.0000. The qty total is not rounded.
        allAmout = new BigDecimal(allAmout).setScale(4, BigDecimal.ROUND_HALF_UP).toString();
        totalAmoutTxt.setText("¥ " + allAmout);
        totalQtyTxt.setText(String.valueOf(allQty));
    }

    //添加新商品
    private void addSku(final String mSkuId) {
        for (int index = 0; index < dataList.size(); index++) {
            Map<String, String> skuTempInfo = dataList.get(index);
            if (skuTempInfo.get("sku_id").equalsIgnoreCase(mSkuId)) {
                showAddSkuDialog(skuTempInfo,false,true);
                return;
            }
        }

        List<Object> param = new LinkedList<Object>();
        param.add(mSkuId);
        param.add(false);
        WMSHttpUtil.postObject("/mobile/service/sku/sku.aspx", "GetSku", param, this, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                try {
                    AjaxInfo json = (AjaxInfo) msg.obj;
                    if (json.IsSuccess) {
                        JSONObject item = (JSONObject) json.Obj;
                        Map<String, String> skuInfo = new HashMap<String, String>();
                        for (String key : item.keySet()) {
                            // The sku's own remark is left out, so a newly added line has no
                            // remark, and postData sends none for it.
                            if ("remark".equals(key) == true) {
                                // 跳过商品的remark字段
                                continue;
                            }
                            skuInfo.put(key, item.getString(key));
                        }
                        // The sku's cost price becomes the line price, or "1" when it has none.
                        // Qty starts at 1, and amount is only a placeholder that the confirm step
                        // recomputes.
                        String costPrice = skuInfo.get("cost_price");
                        if (!StringUtil.isEmpty(costPrice)) {
                            skuInfo.put("price", costPrice);
                        } else {
                            skuInfo.put("price", "1");
                        }
                        skuInfo.put("qty", "1");
                        skuInfo.put("amount", "1");
                        // Because both isAdd and isContinue are true, the confirm step runs
                        // straight away and the new line is inserted at the top without waiting
                        // for the user.
                        showAddSkuDialog(skuInfo,true,true);
                    } else {
                        showToast(json.ErrorMsg + ",skuId:" + mSkuId);
                    }
                } catch (Exception e) {
                    DialogJst.showError(PurchaseInfoActivity.this, e, 4);
                }
                // Returning false leaves the message to the Handler's own handleMessage, which is
                // not overridden here.
                return false;
            }
        }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && requestCode == 7) {
            String mSkuId = data.getStringExtra("text");
            addSku(mSkuId);
        } else if (data != null && 105 == requestCode) {
            String skuId = data.getStringExtra("skuid");
            addSku(skuId);
        } else if (data != null && 106 == requestCode) {
            String supplyId = data.getStringExtra("supplyId");
            String supplyName = data.getStringExtra("name");
            supplyTxt.setText(supplyName);
            supplyTxt.setTag(supplyId);
        } else if (data != null && 100 == requestCode) {
            // The warehouse list returns one of the binArr entries as JSON. Its "text" is shown
            // and its "key" becomes the wmsId that postData sends.
            String data1 = data.getStringExtra("value");
            JSONObject valuesObj = JSONObject.parseObject(data1);
            binTxt.setText(valuesObj.getString("text"));
            wmsId = valuesObj.getString("key");
        }
    }



    /**
     * 采购单修改数据控件 修改采购单中的商品数据操作
     */
    public void showAddSkuDialog(final Map<String, String> skuInfo,
                                 final boolean isAdd,boolean isContinue) {
        // Builds the price and quantity dialog for one row map and writes the results back into
        // that same map. With isContinue true, the confirm handler runs right after show, so the
        // dialog closes at once and the current values are applied as they are.
        final ImageView mOrderQtyADDButton;
        final ImageView mOrderQtySubButton;
        final EditText mOrderCarQTYText;// 数量
        final EditText mOrderPriceText;// 价格
        adb = new AlertDialog.Builder(this);
        adb.setTitle("修改价格和数量");
        View updatePq = inflater.inflate(R.layout.dialog_update_sku_pq, null);
        mOrderQtyADDButton = (ImageView) updatePq.findViewById(R.id.sku_add_btn);
        mOrderQtySubButton = (ImageView) updatePq.findViewById(R.id.sku_substr_btn);
        mOrderPriceText = (EditText) updatePq.findViewById(R.id.item_sku_price);
        mOrderPriceText.addTextChangedListener(new FloatTextWatcher(12, 4));

        mOrderCarQTYText = (EditText) updatePq.findViewById(R.id.item_sku_qty_edit);
        ViewUtil.addInventoryQtyEditConfig(mOrderCarQTYText);

        mOrderCarQTYText.setEnabled(true);

        String cost_price = skuInfo.get("price");

        mOrderPriceText.setText(cost_price);

        // Without price permission only the quantity is shown. The hidden price field still holds
        // the row's price, so confirming keeps it unchanged.
        if (!viewCostPrice) {
            adb.setTitle("修改数量");
            RelativeLayout price_line = (RelativeLayout) updatePq.findViewById(R.id.item_price_line);
            price_line.setVisibility(View.GONE);
        }

        try {
            mOrderPriceText.setSelection(cost_price.length());// 值和光标放在最后
        } catch (Exception e) {
            // 防止cost_price为空出现 subSequence(int, int)
        }

        String qty = skuInfo.get("qty");
        mOrderCarQTYText.setText(DecimalUtil.getShowBigDecimal(qty));

        adb.setView(updatePq);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                hideInputSoft(mOrderPriceText);
                hideInputSoft(mOrderCarQTYText);
                dialog.cancel();
                // Clears the shared builder so the next dialog starts from a fresh one.
                adb = null;
                try {
                    String price = mOrderPriceText.getText().toString();
                    if (StringUtil.isEmpty(price)) {
                        skuInfo.put("price", "0");
                    } else {
                        skuInfo.put("price", price);
                    }

                    String qty = mOrderCarQTYText.getText().toString();
                    if (StringUtil.isEmpty(qty)) {
                        skuInfo.put("qty", "1");
                    } else {
                    skuInfo.put("qty", qty);
                    }
                    // 修改金额 操作
                    String amount = DecimalUtil.multiplyToStr(skuInfo.get("price"), skuInfo.get("qty"));
                    skuInfo.put("amount", amount);

                    // Lines confirmed on a new order are marked selected, which is the state later
                    // checks treat as included.
                    if (StringUtil.isEmpty(poId)) {
                        skuInfo.put(IsSelect, IsSelect_true);
                    }

                    // Only new lines are inserted, at the top. An edited existing row is already
                    // in dataList and was changed in place above.
                    if (isAdd) {
                        dataList.add(0, skuInfo);
                    }
                    mAdapter.changeListData(dataList);
                    jsAmount();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                playEnd();
            }
        };
        adb.setPositiveButton("确认", listener);
        adb.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                hideInputSoft(mOrderPriceText);
                hideInputSoft(mOrderCarQTYText);
                dialog.cancel();
            }
        });
        adb.setCancelable(true);
        if(isContinue){
            listener.onClick(adb.show(),-1);
        }else {
            adb.show();
        }

        // Plus adds 1 to whatever the field holds, for example "2.5" becomes "3.5".
        mOrderQtyADDButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String qtyStr = mOrderCarQTYText.getText().toString();
                mOrderCarQTYText.setText(DecimalUtil
                        .addToStr(qtyStr, "1"));
            }
        });
        // Minus never goes below 1. For example "1" minus 1 is 0, which resets the field to "1"
        // with a toast. "2.50" minus 1 gives 1.50, shown as "1.5" after trailing zeros are
        // stripped.
        mOrderQtySubButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String qtyStr = mOrderCarQTYText.getText().toString();
                BigDecimal n = DecimalUtil.subtract(qtyStr, "1");
                if (DecimalUtil.smallerAndEqualZero(n)) {
                    showToast("开单商品数量最少为1");
                    mOrderCarQTYText.setText("1");
                } else {
                    mOrderCarQTYText.setText(n.stripTrailingZeros()
                            .toPlainString());
                }
            }
        });
    }
    // 用于处理省市区选择的数据
    private CityDbOpter db;
    /**
     * Region lists come from db.getList by parent id, with "1" giving provinces. Each map carries
     * "id" and "name", and the arrays hold the wheel labels built from them by getArray.
     */
    private List<Map<String, String>> provinceList, cityList, districtList;
    private String[] provinceArray, cityArray, districtArray;
    /**
     * The ids are the last confirmed picks, used to preselect the wheels. The receiver_* names are
     * the matching texts. Before any pick the ids are null, so every wheel starts at index 0.
     */
    private String provinceId, cityId, districtId, receiver_state, receiver_city, receiver_district;
    /**
     * 初始化省市区
     */
    private void initArea() {
        //初始化
        receiver_state = "";
        receiver_city = "";
        receiver_district = "";
        // Provinces are read first, and the city and district lists are created before the change
        // calls below so those methods never see null lists.
        provinceList = db.getList("1");
        provinceArray = getArray(provinceList);
        int pro = getCurrentIndex(provinceList, provinceId);
        provinceView.setAdapter(new ArrayWheelAdapter<String>(provinceArray));
        provinceView.setCurrentItem(pro);
        // Changing the province reloads the cities, and that in turn reloads the districts for the
        // chosen city.
        provinceView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // 省份变化时  更新市级数据
                changeCityView(newValue);
            }
        });
        cityList = new ArrayList<Map<String, String>>(1);
        changeCityView(pro);
        districtList = new ArrayList<Map<String, String>>(1);
        changedistrictView(0);
    }

    //市级变化
    private void changeCityView(int pro) {
        // Skips the reload when the index is past the end of the province list. For example, with
        // 34 provinces, index 34 leaves the city wheel unchanged.
        if (provinceList.size() >= pro + 1) {
            String proCode = provinceList.get(pro).get("id");
            cityList = db.getList(proCode);
            cityArray = getArray(cityList);
            int cit = getCurrentIndex(cityList, cityId);
            cityView.setAdapter(new ArrayWheelAdapter<String>(cityArray));
            cityView.setCurrentItem(cit);
            //调用下面刷新区级数据
            changedistrictView(cit);
            cityView.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    // 地级变化时，需要更新区级
                    changedistrictView(newValue);
                }
            });
        }
    }

    // 区级变化时刷新数据
    private void changedistrictView(int cit) {
        // Skips when the city index is out of range, which includes an empty city list. A city
        // without districts gives an empty district wheel.
        if (cityList.size() >= cit + 1) {
            String citCode = cityList.get(cit).get("id");
            districtList = db.getList(citCode);
            districtArray = getArray(districtList);
            int tmpDistrict = getCurrentIndex(districtList, districtId);
            districtView.setCurrentItem(tmpDistrict);
            districtView.setAdapter(new ArrayWheelAdapter<String>(districtArray));
        }
    }

    //点击了完成按钮，处理结果
    private void changAddrInfo() {
        // Called only from the confirm button inside a try, so an index error here is caught there
        // and the picker still closes. An empty district list gives an empty districtId and a
        // two-part text.
        int pro_index = provinceView.getCurrentItem();
        provinceId = provinceList.get(pro_index).get("id");
        // 取得城市的id
        int cit_index = cityView.getCurrentItem();
        cityId = cityList.get(cit_index).get("id");
        int dist_index = districtView.getCurrentItem();
        // 取得地址的id
        if (districtList == null || districtList.size() == 0) {
            districtId = "";
        } else {
            districtId = districtList.get(dist_index).get("id");
        }
        StringBuffer strBuf = new StringBuffer();
        // Indices are looked up again by id so that the names come from the lists. For example,
        // picks with all three levels produce "state city district", and a city without districts
        // produces "state city".
        int i = getCurrentIndex(provinceList, provinceId);
        receiver_state = provinceList.get(i).get("name");
        strBuf.append(receiver_state);
        i = getCurrentIndex(cityList, cityId);
        receiver_city = cityList.get(i).get("name");
        strBuf.append(" " + receiver_city);
        if (!TextUtils.isEmpty(districtId)) {
            i = getCurrentIndex(districtList, districtId);
            receiver_district = districtList.get(i).get("name");
            strBuf.append(" " + receiver_district);
        }
        addrTxt.setText(strBuf.toString());
    }

    //将省市区列表转化为名称数组
    private String[] getArray(List<Map<String, String>> list) {
        int length = list.size();
        String[] str = new String[length];
        for (int i = 0; i < length; i++) {
            str[i] = list.get(i).get("name");
            // Names of five or more characters are cut to four plus "...". These shortened names
            // are only shown on the wheels; changAddrInfo reads the full names from the lists.
            if (str[i].length() >= 5) {
                str[i] = str[i].substring(0, 4) + "...";
            }
        }
        return str;
    }

    //按照代码值，返回省市区在数组中的位置
    private int getCurrentIndex(List<Map<String, String>> list, String pro) {
        // Returns the position of the first map whose "id" equals pro, or 0 when none does. A null
        // pro therefore gives 0.
        int i = 0, index = 0;
        for (Map<String, String> m : list) {
            if (m.get("id").equals(pro)) {
                index = i;
                break;
            }
            i++;
        }
        return index;
    }

    /**
     * Checks run in this order: supplier, purchaser, region, address detail. Any missing value
     * shows a toast and stops before dataList is touched or anything is sent. A new order is sent
     * with po_id "-1".
     */
    private void postData() {
        final JSONObject json = new JSONObject();
        if (StringUtil.isEmpty(poId)) {
            json.put("po_id", "-1");
        } else {
            json.put("po_id", poId);
        }
        json.put("po_date", podateTxt.getText().toString());

        // The supplier id lives in the view's tag, set by the supplier picker result or by
        // handleData, and the displayed name is sent alongside it.
        String supply_id = (String) supplyTxt.getTag();
        if (StringUtil.isEmpty(supply_id)) {
            showToast("供应商没有选择！");
            return;
        } else if (StringUtil.isEmpty(wmsId)) {
            wmsId = "0";
        }
        json.put("seller_id", supplyTxt.getTag().toString());
        json.put("seller_name", supplyTxt.getText().toString());
        json.put("wms_co_id", wmsId);
        // The type tag is always set before saving: "po" by initData for new orders, or by
        // handleData and ButtonOnClick.
        json.put("type", poTypeTxt.getTag().toString());
        json.put("item_type", skuTypeTxt.getText().toString());
        String purchaser_name = userEdit.getText().toString();
        if (StringUtil.isEmpty(purchaser_name)) {
            showToast("采购员没有填写！");
            return;
        } else {
            json.put("purchaser_name", purchaser_name);
        }

        String receiver_state_city_district = addrTxt.getText().toString();
        if (StringUtil.isEmpty(receiver_state_city_district)) {
            showToast("收货地址没有填写！");
            return;
        }
        String receiver_address = addrInfoEdit.getText().toString();
        if (StringUtil.isEmpty(receiver_address)) {
            showToast("收货地址详情没有填写！");
            return;
        }
        // The region text and the detail are sent together as one send_address string, joined by a
        // space.
        json.put("send_address", receiver_state_city_district + " " + receiver_address);
        String tax_rate = feebitEdit.getText().toString();
        if (StringUtil.isEmpty(tax_rate)) {
            tax_rate = "-1";//为空时默认-1
        }
        json.put("tax_rate", tax_rate);

        String more_rate = outBitEdit.getText().toString();
        if (StringUtil.isEmpty(more_rate)) {
            more_rate = "-1";//为空时默认-1
        }
        json.put("more_rate", more_rate);
        json.put("remark", backupEdit.getText().toString());

        JSONArray items = new JSONArray();
        // Runs only after validation has passed, and adds "del" copies of removed original items
        // to dataList before serialising.
        updateDataList();
        for (Map<String, String> item : dataList) {
            JSONObject obj = new JSONObject();
            // Rows with a poi_id carry the action set by updateDataList ("update" or "del"). Rows
            // without one are sent as "add" with poi_id "0".
            if (item.containsKey("poi_id")) {
                obj.put("poi_id", item.get("poi_id"));
                obj.put("action", item.get("action"));
            } else {
                obj.put("poi_id", "0");
                obj.put("action", "add");
            }
            obj.put("sku_id", item.get("sku_id"));
            obj.put("qty", item.get("qty"));
            obj.put("price", item.get("price"));
            obj.put("remark", item.get("remark"));
            items.add(obj);
        }
        // Deleted rows are taken out of dataList once serialised, so the list never shows them.
        for (int i = dataList.size() - 1; i >= 0; i--) {
            if ("del".equals(dataList.get(i).get("action"))) {
                dataList.remove(i);
            }
        }
        // A request with no items at all is refused.
        if (items.size() < 1) {
            showToast("请选择保存商品！");
            return;
        }

        json.put("items", items);

        List<Object> param = new LinkedList<Object>();
        param.add(json.toJSONString());
        WMSHttpUtil.postObject("/mobile/service/scm/purchase.aspx", "SaveNewPurchase", param, this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    AjaxInfo json = (AjaxInfo) msg.obj;
                    // On success a new order reopens the screen on the returned id through
                    // refresh. An existing order reloads its details in place, which also resets
                    // oldItmeArr.
                    if (json.IsSuccess) {
                        JSONObject datas = (JSONObject) json.Obj;
                        playEnd();
                        setResult(RESULT_OK);
                        if (StringUtil.isEmpty(poId)) {
                            showToast("添加成功！");
                            String po_id = datas.getString("po_id");
                            refresh(po_id);
                        } else {
                            showToast("修改成功！");
                            loadData();
                        }
                    } else {
                        DialogJst.showError(PurchaseInfoActivity.this, json.ErrorMsg, 3);
                    }
                } catch (Exception e) {
                    DialogJst.showError(PurchaseInfoActivity.this, e, 4);
                }
            }
        });
    }

    /**
     * The items as last loaded by handleData. Empty for a new order, so updateDataList then
     * changes nothing.
     */
    private JSONArray oldItmeArr = new JSONArray();
    //修改采购单时对新旧商品列表数据进行处理
    private void updateDataList(){
        // Compares by sku_id. For example, original A and B with current lines A and C: A gets
        // action "update", B is appended as a selected "del" copy, and C has no action, so
        // postData sends it as "add".
        for (int i = 0;i<oldItmeArr.size();i++){
            JSONObject oldItem = oldItmeArr.getJSONObject(i);
            String oldSkuId = oldItem.getString("sku_id");
            boolean isDel = true;
            for (Map<String,String> itemNew : dataList){
                String newSkuId = itemNew.get("sku_id");
                if (oldSkuId.equals(newSkuId)){
                    // 原有商品仍在列表中，action标记为update
                    itemNew.put("action","update");
                    isDel = false;
                }
            }
            if (isDel){
                // 旧商品在新列表中找不到时，标记为删除
                Map<String, String> dleItem = new HashMap<String, String>();
                for (String key : oldItem.keySet()) {
                    dleItem.put(key, oldItem.getString(key));
                }
                dleItem.put(IsSelect, IsSelect_true);
                dleItem.put("action","del");
                dataList.add(dleItem);
            }
        }
    }

    /**
     * Asks the server before confirming an order. A warning leads to a confirm prompt before the
     * status change, a disabled result only shows a message, and any other answer confirms
     * directly. A null result does nothing.
     */
    private void checkConfirmWarning(){
        List<Object> param = new ArrayList<Object>();
        JSONObject jo = new JSONObject();
        // The order id is sent as an integer here, unlike the string poId used by the other
        // requests.
        jo.put("po_id",StringUtil.toInt(poId));
        param.add(jo.toJSONString());
        JustRequestUtil.post(this, "/mobile/service/scm/purchase.aspx", "CheckPurchasePriceWaring", param, new RequestCallBack<CheckPurchaseRespBean>() {
            @Override
            public void onSuccess(CheckPurchaseRespBean data, String msg) {
                 if(data != null){
                     if(data.isWaring()){
                         DialogJst.sendConfrimMessage(PurchaseInfoActivity.this, getString(R.string.confirm_check_purchase_warning), new DialogJst.OnActionListener() {
                             @Override
                             public void onConfirm() {
                                 changeStatusDataInner("Confirm");
                             }
                             @Override
                             public void onCancel() {

                             }
                         });
                     }else if(data.isDisable()){
                         DialogJst.sendConfrimMessage(PurchaseInfoActivity.this, getString(R.string.confirm_check_purchase_disable), "取消", true, new DialogJst.OnConfirmListener() {
                             @Override
                             public void onConfirm() {

                             }
                         });

                     }else {
                         changeStatusDataInner("Confirm");
                     }
                 }
            }

            @Override
            public void onFailure(int type, String msg) {
                DialogJst.showError(PurchaseInfoActivity.this, StringUtil.isNotEmpty(msg) ? msg : "数据异常，请稍后重试", 3);
            }
        });
    }

    //修改状态
    public void changeStatusData(final String method) {
        // "Confirm" goes through the price check first; any other method name goes straight to the
        // server.
        if("Confirm".equals(method)){
            checkConfirmWarning();
            return ;
        }
        changeStatusDataInner(method);
    }

    //修改状态
    public void changeStatusDataInner(final String method) {
        // The method name is used directly as the server action on the purchase endpoint, with the
        // order id as its only parameter.
        List<Object> param = new LinkedList<Object>();
        param.add(poId);
        WMSHttpUtil.postObject("/mobile/service/scm/purchase.aspx", method, param, this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    AjaxInfo json = (AjaxInfo) msg.obj;
                    if (json.IsSuccess) {
                        JSONObject datas = (JSONObject) json.Obj;
                        setResult(RESULT_OK);
                        // refresh finishes this screen and opens a fresh one on the same order.
                        // isEditStatus is set on the instance being finished.
                        refresh(poId);
                        isEditStatus = true;
                    } else {
                        DialogJst.showError(PurchaseInfoActivity.this, json.ErrorMsg, 3);
                    }
                } catch (Exception e) {
                    DialogJst.showError(PurchaseInfoActivity.this, e, 4);

                }
            }
        });
    }

    /**
     * With print type "2", a template, brand and model must all be configured for the
     * purchase-order label, falling back to the product-label settings. If any is still missing,
     * the user is sent to print settings. Every line is passed to PurchasePrintActivity with its
     * selection flag.
     */
    public void printSkuInfo(){

        if (TextUtils.equals(JustSP.get().getString("printType"), "2")) {
            String templeId = JustSP.get().getString(QrSettingBean.getKeyTemplateId("采购单条码"));
            String brandId = JustSP.get().getString(QrSettingBean.getKeyBrandId("采购单条码"));
            String modelId = JustSP.get().getString(QrSettingBean.getKeyModelId("采购单条码"));
            if (StringUtil.isEmpty(templeId) || StringUtil.isEmpty(brandId) || StringUtil.isEmpty(modelId)) {
                //降级处理
                templeId = JustSP.get().getString(QrSettingBean.getKeyTemplateId("商品条码"));
                brandId = JustSP.get().getString(QrSettingBean.getKeyBrandId("商品条码"));
                modelId = JustSP.get().getString(QrSettingBean.getKeyModelId("商品条码"));
            }
            if (StringUtil.isEmpty(templeId) || StringUtil.isEmpty(brandId) || StringUtil.isEmpty(modelId)) {
                //仍然没有配置 跳转设置界面
                ToastUtil.getInstance().showToast("请配置打印信息");
                RouterUtil.gotoPrintSetting(this);
                return;
            }
        }


        ArrayList<PrintSkuInfo> mDataList = new ArrayList<>();
        for (Map<String, String> items : dataList) {
            String isSelect = items.get(IsSelect);
            PrintSkuInfo info = new PrintSkuInfo();
            info.isSelected = IsSelect_true.equals(isSelect);
            info.sku_id = items.get("sku_id");
            info.skuId = items.get("sku_id");
            info.name = items.get("name");
            info.spec = items.get("properties_value");
            info.qty = items.get("qty");
            info.supplier_i_id = items.get("supplier_i_id");
            info.supplier_name = items.get("supplier_name");
            info.i_id = items.get("i_id");
            mDataList.add(info);
        }

        Intent intent = new Intent(this, PurchasePrintActivity.class);
        intent.putExtra("po_id", poId);
        intent.putParcelableArrayListExtra("data", mDataList);
        startActivity(intent);
    }

    /**
     * Sends one label request per line with qty fixed at "1" and co_id "0". With no lines it shows
     * an error instead of calling the server.
     */
    public void printSkuInfoOnlyOne() {
        final JSONObject json = new JSONObject();
        json.put("po_id", poId);
        json.put("co_id", "0");
        JSONArray items = new JSONArray();

        for (Map<String, String> list : dataList) {
            JSONObject item = new JSONObject();
            item.put("sku_id", list.get("sku_id"));
            item.put("name", list.get("name"));
            item.put("spec", list.get("properties_value"));
            item.put("qty", "1");
            item.put("supplier_i_id", list.get("supplier_i_id"));
            item.put("supplier_name", list.get("supplier_name"));
            item.put("i_id", list.get("i_id"));
            items.add(item);
        }
        if (items.size() < 1) {
            DialogJst.showError(this, "没有需要打印的商品！！！", 3);
            return;
        }
        json.put("JsonData", items);

        List<Object> param = new LinkedList<Object>();
        param.add(json.toJSONString());
        WMSHttpUtil.postObject("/mobile/service/scm/purchase.aspx", "GetPrintString", param, this, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                try {
                    AjaxInfo ajax = (AjaxInfo) msg.obj;
                    if (ajax.IsSuccess) {
                        JSONObject jobj = (JSONObject) ajax.Obj;
                        JSONArray data = jobj.getJSONArray("data");
                        // When the print type is neither "1" nor "2", the whole data array goes to
                        // printItems. Otherwise element 0 is skipped and the rest go to print. For
                        // example, a data array of 4 strings prints 3.
                        boolean printBT=JustSP.get().getPrintType().equals("1")||JustSP.get().getPrintType().equals("2");                       if(!printBT){
                            printItems(data);
                            return true;
                        }
                        if (data == null) {
                            return true;
                        }
                        ArrayList<String> list = new ArrayList<String>();
                        for (int i = 1; i < data.size(); i++) {
                            list.add(data.getString(i));
                        }
                        print(list);
                    } else {
                        DialogJst.showError(PurchaseInfoActivity.this, ajax.ErrorMsg, 3);
                    }
                } catch (Exception e) {
                    DialogJst.showError(PurchaseInfoActivity.this, e, 4);
                }
                return true;
            }
        }));
    }
    //跳转到打印设置页面
    public void gototPrintSet(){
        RouterUtil.gotoPrintSetting(this);
    }


    /**
     * 删除表单中选中的商品
     */
    public void delSelectSku(){
        // Collects rows whose flag is exactly "true" and removes them only from dataList. The
        // server delete happens on the next save, when updateDataList marks originals that are
        // gone as "del".
        List<Map<String, String>> delList = new ArrayList<Map<String, String>>();
        for (Map<String, String> items : dataList){
            String isSelect = items.get(IsSelect);
            if (isSelect != null&& isSelect.equals(IsSelect_true)) {
                delList.add(items);
            }
        }
        if (delList.isEmpty()){
            showToast("请先选择商品");
            return;
        }

        showToast("请点击保存，以完成删除操作");
        for (Map<String, String> items : delList){
            dataList.remove(items);
        }
        mAdapter.changeListData(dataList);
        jsAmount();
    }

    /**
     * One listener serves every button, told apart by comparing the view with the stored fields.
     */
    View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backBtn) {
                // Result code 100 is returned only after a status change set isEditStatus.
                if (isEditStatus == true) {
                    Intent intent = new Intent();
                    PurchaseInfoActivity.this.setResult(100, intent);
                }
                PurchaseInfoActivity.this.finish();
                PurchaseInfoActivity.this.overridePendingTransition(
                        R.anim.anim_from_left, R.anim.anim_to_right);
            } else if (v == supplyBtn) {
                Intent intent = new Intent();
                intent.setClass(PurchaseInfoActivity.this,
                        SupplierListActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putString("from", "js");
                intent.putExtras(mBundle);
                // Request code 106 is handled in onActivityResult as the supplier choice.
                startActivityForResult(intent,
                        106);
                PurchaseInfoActivity.this.overridePendingTransition(
                        R.anim.anim_from_right, R.anim.anim_to_left);
            } else if (v == skutypeBtn) {
                btnTyep = 1;
                // The item-type chooser opens on the last picked index. The order-type chooser
                // below always opens on the first option.
                buttonOnClick.index = skuTypeIndex;
                AlertDialog.Builder new_ad = new AlertDialog.Builder(
                        PurchaseInfoActivity.this);
                new_ad.setTitle("请选择商品类型");
                new_ad.setSingleChoiceItems(itemTypes, skuTypeIndex,
                        buttonOnClick);
                new_ad.setPositiveButton("确定", buttonOnClick);
                new_ad.show();
            } else if (v == potypeBtn) {
                btnTyep = 2;
                buttonOnClick.index = 0;
                AlertDialog.Builder new_ad = new AlertDialog.Builder(
                        PurchaseInfoActivity.this);
                new_ad.setTitle("请选择采购类型");
                new_ad.setSingleChoiceItems(poTypes, 0,
                        buttonOnClick);
                new_ad.setPositiveButton("确定", buttonOnClick);
                new_ad.show();
            } else if (v == binBtn) {
                Intent intent = new Intent();
                intent.setClass(PurchaseInfoActivity.this,
                        JstSearchListActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putString("title", "选择仓储方");
                // The warehouse picker gets binArr as JSON and returns the chosen entry under
                // request code 100.
                mBundle.putString("jsonStr", binArr.toString());
                mBundle.putString("method", "js");
                intent.putExtras(mBundle);
                startActivityForResult(intent,
                        100);
                PurchaseInfoActivity.this.overridePendingTransition(
                        R.anim.anim_from_right, R.anim.anim_to_left);
            } else if (v == addrBtn) {
                // Shows the region picker overlay. Its ok and cancel buttons hide it again.
                areaLayout.setVisibility(View.VISIBLE);
            } else if (v == scanAddBtn) {
                // The scanner result returns under request code 7 as the "text" extra.
                RouterUtil.gotoZxing(PurchaseInfoActivity.this, 7);
            } else if (v == manuAddBtn) {
                JustSP.get();
                Intent intent = new Intent();
                intent.setClass(PurchaseInfoActivity.this,
                        SkuListNewActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putInt("from_type", 1);
                mBundle.putString("from", "js");
                // The product picker is opened for multiple selection and returns under request
                // code 105.
                mBundle.putBoolean("multiple", true);
                mBundle.putBoolean(KEY_COMBINS, false);
                intent.putExtras(mBundle);
                startActivityForResult(intent,
                        105);
                PurchaseInfoActivity.this.overridePendingTransition(
                        R.anim.anim_from_right, R.anim.anim_to_left);
            } else if (v == downBtn) {
                // The down and up buttons expand and collapse the header's detail section by
                // swapping visibility of the updown layout and the room line.
                downBtn.setVisibility(View.GONE);
                updownView.setVisibility(View.VISIBLE);
                headView.findViewById(R.id.room).setVisibility(View.GONE);
            } else if (v == upBtn) {
                headView.findViewById(R.id.room).setVisibility(View.VISIBLE);
                downBtn.setVisibility(View.VISIBLE);
                updownView.setVisibility(View.GONE);
            } else if (v == selectAllBtn) {
                // A true tag clears every row and a false tag selects every row, then the tag
                // flips. A missing tag is treated as "select all".
                if (selectAllBtn.getTag() != null) {
                    boolean tag = (Boolean) selectAllBtn.getTag();
                    if (tag) {//全部取消
                        tag=false;
                        for (Map<String, String> info : dataList) {
                            info.put(IsSelect, IsSelect_false);
                        }
                        mAdapter.changeListData(dataList);
                        selectAllBtn.setImageDrawable(getResources()
                                .getDrawable(R.drawable.ico_status_cancel));
                    }else{
                        tag=true;
                        for (Map<String, String> info : dataList) {
                            info.put(IsSelect, IsSelect_true);
                        }
                        mAdapter.changeListData(dataList);
                        selectAllBtn.setImageDrawable(getResources()
                                .getDrawable(R.drawable.ico_statusok));
                    }
                    selectAllBtn.setTag(tag);
                }else{
                    selectAllBtn.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ico_statusok));
                    for (Map<String, String> info : dataList) {
                        info.put(IsSelect, IsSelect_true);
                    }
                    mAdapter.changeListData(dataList);
                    selectAllBtn.setTag(true);
                }

                jsAmount();
            } else if (v == opBtn) {
                // The button text decides the action: "保存" (save) posts the order, and any other
                // text prints the items.
                if (opBtn.getText().toString().equals("保存")) {
                    postData();
                } else {
                    printSkuInfo();
                }
            } else if (v == cancelBtn) {
                areaLayout.setVisibility(View.INVISIBLE);
            } else if (v == okBtn) {
                try {
                    changAddrInfo();//对地址进行处理
                } catch (Exception e) {
                    e.printStackTrace();
                }
                areaLayout.setVisibility(View.INVISIBLE);
            } else if (v == rightBtn) {
                // The popup is created on the first tap that has a status and reused after that.
                // It is built with the status known at that moment.
                if (purchaseWindow == null) {
                    if (StringUtil.isEmpty(poStatus)) {
                        DialogJst.showError(PurchaseInfoActivity.this.mBaseActivity, "status信息没有获取到！");
                    } else {
                        View view = PurchaseInfoActivity.this.getLayoutInflater().inflate(R.layout.popu_purchase, null);
                        purchaseWindow = new MPurchaseWindow(view, PurchaseInfoActivity.this, poStatus);
                        purchaseWindow.setContentLsitView(mListView);
                        purchaseWindow.setFileName("采购单-" + poidTxt.getText().toString());
                        purchaseWindow.showPop();
                    }
                } else
                    purchaseWindow.showPop();
            }else if(v == supplyTxt || v == poidTxt) {
                //复制文字至剪切板
                StringUtil.copy2Clipboard(getApplicationContext(), ((TextView)v).getText().toString());
                showToast("文本已复制到剪切板");
            }
        }
    };

    /**
     * Shared by both chooser dialogs, with btnTyep choosing which field the positive button writes
     * to.
     */
    private class ButtonOnClick implements DialogInterface.OnClickListener {
        private int index;

        public ButtonOnClick(int index) {
            this.index = index;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // A list tap (which >= 0) records the index, and for item type also saves skuTypeIndex
            // so the next chooser opens on it. -1 is the positive button, which writes the
            // recorded index into the text and tag.
            if (which >= 0) {// 选中列表项时记录索引，确定按钮在下面处理
                index = which;
                if (btnTyep == 1)
                    skuTypeIndex = which;
            } else if (which == -1) {
                if (btnTyep == 1)
                    skuTypeTxt.setText(itemTypes[index]);
                else {
                    if (index == 0) {
                        poTypeTxt.setText("普通采购单");
                        poTypeTxt.setTag("po");
                    } else {
                        poTypeTxt.setText("协同采购单");
                        poTypeTxt.setTag("plus");
                    }

                }
            }
        }
    }

    /**
     * One instance serves every chooser dialog, so its index carries over until btnClick resets it
     * before each one.
     */
    private ButtonOnClick buttonOnClick = new ButtonOnClick(0);
    /**
     * Defaults to 0, so the first item-type chooser opens on the first type.
     */
    public int skuTypeIndex;
    private LayoutInflater inflater;
    private boolean isEditStatus = false;// 是否修改标记，标记true则通知ListActivity刷新
    /**
     * 根据屏幕宽度设置属性
     */
    private void initSize() {
        // Sets sizes on WheelView's static fields, which apply to every wheel. Exact widths of 480
        // and 1080 get their own sizes, and every other width, such as 720, gets 20 and 30.
        @SuppressWarnings("deprecation")
        int width = getWindowManager().getDefaultDisplay().getWidth();
        System.out.println("width:" + width);
        if (width == 480) {
            WheelView.ADDITIONAL_ITEM_HEIGHT = 20;
            WheelView.TEXT_SIZE = 20;
        } else if (width == 1080) {
            WheelView.ADDITIONAL_ITEM_HEIGHT = 40;
            WheelView.TEXT_SIZE = 45;
        } else {
            WheelView.ADDITIONAL_ITEM_HEIGHT = 20;
            WheelView.TEXT_SIZE = 30;
        }
    }

    // 刷新页面
    private void refresh(String poId) {
        // Posts the refresh message for the list screen, then replaces this screen with a new
        // instance opened on the given order id.
        EventBus.getDefault().post("refreshPurchaseListActivity");
        PurchaseInfoActivity.this.finish();
        Intent i = new Intent();
        i.setClass(PurchaseInfoActivity.this, PurchaseInfoActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putString("poId", poId);
        i.putExtras(mBundle);
        startActivity(i);

    }

    /**
     * Runs on a background thread. Each sku is handed to the UI thread for addSku, with a 500 ms
     * pause between them, so four skus take about two seconds to queue. Sleeping here does not
     * block the UI.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onSelectedGoods(SelectProductEvent selectProductEvent) {
        for (final String skuId : selectProductEvent.skuIds) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    addSku(skuId);
                }
            });
            //逐个添加商品，每次间隔一段时间
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Hides the total-amount label and value and turns off prices in the adapter. Nothing here
     * shows them again.
     */
    private void doPriceHide(){
        TextView amount = (TextView) findViewById(R.id.sale_total_price_desc);
        amount.setVisibility(View.GONE);

        totalAmoutTxt.setVisibility(View.GONE);

        mAdapter.setShowPrice(false);
    }

}
