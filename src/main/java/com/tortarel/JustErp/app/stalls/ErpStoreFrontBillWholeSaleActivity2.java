/*
 * Runs a wholesale billing screen in which a warehouse and a distributor are chosen, goods are
 * added by typed or scanned codes or by a product picker, and the list is then handed to a payment
 * screen. Each scan is sent to the server as LoadSkuInfo, and the reply passes through addSku,
 * ChangeListData and CheckSkuList into skuList. Lines with the same SKU and the same sign are
 * merged. The mode switch makes new lines +1 (sale) or -1 (return). reCount recomputes the totals
 * and writes skuList into a per-company cache entry, beside wmsValue, drpValue and order_Id, so
 * that initCacheData can restore an unfinished bill. Picker, scanner, payment and held-order
 * screens report back through onActivityResult, keyed by request code, "method" extra or result
 * code.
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.stalls.adapter.SkuWholeSaleAdapter;
import com.tortarel.JustErp.app.stalls.popview.StallWholeSaleView;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.BillSkuInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.small.RouterUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 批发开单
 **/
@Deprecated
public class ErpStoreFrontBillWholeSaleActivity2 extends ErpBaseActivity {

    /**
     * Popup menu for the top-right button, created on first tap and then reused.
     */
    private StallWholeSaleView stallView;
    private LayoutInflater inflater;
    private ListView mListView;
    private ImageView rightImg;
    private TextView swichText;
    /**
     * Overlay shown behind that popup to dim the screen and hidden again when the popup is
     * dismissed.
     */
    private View convert;
    // 分仓
    private TextView wmsTxt;
    // 分销商
    private TextView drpTxt;
    // 结款金额
    private TextView totalPriceTxt;
    // 结款商品数量
    private TextView totalQtyTxt;
    // 扫描按钮
    private View scanBtn;
    // 商品列表
    private List<BillSkuInfo> skuList = new LinkedList<BillSkuInfo>();// 当前单据上的商品SKU

    /**
     * Nothing in this class reads or writes this map.
     */
    private HashMap<String, BillSkuInfo> skuMap = new HashMap<String, BillSkuInfo>();
    /**
     * Warehouse choices from GetWmsList, each an object with "text", "value" and "check_qty"; it
     * stays null until the reply arrives, and ChangeWms does nothing while it is null or empty.
     */
    private JSONArray wmsList;
    /**
     * Distributor choices from GetDrpList, passed as JSON to the picker screen.
     */
    private JSONArray drpList;
    private SkuWholeSaleAdapter mAdapter;
    private EditText skuIdEdit;
    /**
     * Working line for the scan in progress. It is filled by the LoadSkuInfo reply and replaced
     * with a fresh object after it is added, so the next scan cannot change a line already in
     * skuList.
     */
    private BillSkuInfo skuInfo = new BillSkuInfo();
    private View backBtn;
    private ImageView clearImg;
    private TextView titleTxt;
    private EditText remarkEdit;
    private View wmsBtn;
    private View drpBtn;

    /**
     * Selected warehouse as {wms_co_id, wms_co_name, check_qty}; null means no choice yet, which
     * blocks scanning and product selection.
     */
    private JSONObject wmsValue;
    /**
     * Selected distributor as {drp_id, drp_name}; null means none chosen.
     */
    private JSONObject drpValue;
    /**
     * Cache slot name built in initValue as company id + "wholebill", for example "123wholebill".
     * SetCacheData and ClearData read and write the whole bill under it.
     */
    private String key = "";
    private SwitchCompat mSwitch;
    private View headView;
    /**
     * Snapshot of the cache entry read at startup, used only to restore state in initCacheData.
     */
    private JSONObject __cacheData = new JSONObject();
    /**
     * Stock-check flag of the chosen warehouse. ClearData(boolean) copies it back into check_qty,
     * because a pre-order bill forces check_qty to "false".
     */
    private String mOriginalCheckQty;
    private int totalQty = 0;

    /**
     * Key of a held order loaded in handleSaveData, passed on to the payment screen.
     */
    private String mKey = "";
    /**
     * Pre-order number taken from a "bill--" code or from held data; empty means an ordinary bill.
     */
    private String order_Id = "";
    /**
     * True in sale mode (+1 per scan), false in return mode (-1), driven by the switch.
     */
    private boolean isKaidan = true;
    private View select_product;
    private View submitBtn;
    /**
     * Set once the adapter reports message 1, then sent to the payment screen. Nothing here sets
     * it back to false.
     */
    private boolean hasFixPrice = false;

    // 是否校验库存
    public String check_qty;

    /**
     * The adapter must exist before initValue restores cached lines into it, and the EventBus
     * registration here is removed in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // doControl is a base-class field; it is switched off before any view is built.
        doControl = false;
        setContentView(R.layout.activity_storefront_bill_main);
        inflater = this.getLayoutInflater();
        // The header holds the warehouse, distributor, remark and SKU input controls, and it is
        // inflated with no parent so it can be added as a ListView header in initComponse.
        headView = inflater.inflate(R.layout.activity_storefront_bill_whole_sale1, null);
        initComponse();
        initValue();
        EventBus.getDefault().register(this);
    }

    /**
     * Runs on the main thread because it touches views. Event type 1 empties the goods but keeps
     * the warehouse and distributor.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NotifyEventMessage event) {
        if (event.msgType == 1) {
           this.ClearData(false);
        }
    }

    /**
     * 绑定控件
     */
    private void initComponse() {

        // The footer views are found in the activity layout, and the input controls in the header
        // inflated in onCreate.
        backBtn = findViewById(R.id.top_back_btn);
        submitBtn = findViewById(R.id.sale_submit_btn);
        titleTxt = (TextView) findViewById(R.id.top_title);
        convert = findViewById(R.id.convert);
        totalPriceTxt = (TextView) findViewById(R.id.sale_total_price_txt);
        totalQtyTxt = (TextView) findViewById(R.id.sale_total_qty_txt);
        mListView = (ListView) findViewById(R.id.phone_menu_list);
        rightImg = (ImageView) findViewById(R.id.top_home_btn);
        clearImg = (ImageView) findViewById(R.id.top_right_btn2);

        backBtn.setOnClickListener(btnClick);

        // The header must be added before setAdapter in initValue; older ListView versions reject
        // addHeaderView once an adapter is set.
        mListView.addHeaderView(headView);
        wmsTxt = (TextView) headView.findViewById(R.id.btn_wholesale_select_wms_info);
        drpTxt = (TextView) headView.findViewById(R.id.btn_wholesale_select_drp_info);
        select_product = headView.findViewById(R.id.btn_wholesale_select_add);
        headView.findViewById(R.id.layout_swich).setVisibility(View.VISIBLE);
        wmsBtn = headView.findViewById(R.id.btn_wholesale_select_wms);
        drpBtn = headView.findViewById(R.id.btn_wholesale_select_drp);
        scanBtn = headView.findViewById(R.id.scan_value_btn);
        remarkEdit = (EditText) headView.findViewById(R.id.edit_wholesale_remark);
        skuIdEdit = (EditText) headView.findViewById(R.id.edit_wholesale_sku);
        clearImg.setImageDrawable(getResources().getDrawable(R.drawable.wholesale_more));
        clearImg.setVisibility(View.VISIBLE);
        rightImg.setVisibility(View.GONE);

        wmsBtn.setOnClickListener(btnClick);
        drpBtn.setOnClickListener(btnClick);
        scanBtn.setOnClickListener(btnClick);
        submitBtn.setOnClickListener(btnClick);
        clearImg.setOnClickListener(btnClick);
        select_product.setOnClickListener(btnClick);

        // The Enter or IME action on the SKU field starts a lookup. The listener always returns
        // true, so the key is consumed whatever CheckSkuId returns.
        skuIdEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView arg0, int keycode, KeyEvent event) {
                if (isKeyEnter(keycode, event))
                    CheckSkuId();
                return true;
            }
        });

        // The switch and its label sit in the activity layout, not in the header, even though the
        // header makes layout_swich visible.
        mSwitch = (SwitchCompat) findViewById(R.id.swich);
        swichText = (TextView) findViewById(R.id.tv_swich);
        StringUtil.setSignedTxtSpan(swichText, 0, 0xFF0C9AF8, 0, "售货");
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked means return mode, so every later scan adds -1 instead of +1 until the
                // switch is turned back.
                isKaidan = !isChecked;

                if (isChecked) {
                    StringUtil.setSignedTxtSpan(swichText, 0, 0xFF0C9AF8, 0, "退货");
                } else {
                    StringUtil.setSignedTxtSpan(swichText, 0, 0xFF0C9AF8, 0, "售货");
                }
            }
        });
    }

    /**
     * Returns false when the input was a pre-order code handed to checkbill, and true in every
     * other case, including validation failures. Server results arrive later on the Handler, so
     * the line is added after this method has returned.
     */
    private boolean CheckSkuId() {

        String input = StringUtil.formatInput(skuIdEdit.getText().toString());

        if (!StringUtil.isEmpty(input)) {

            // A pre-order code looks like "bill--12345". Splitting gives ["", "12345"], so strs[1]
            // is the order number. A plain code such as "ABC" gives ["ABC"].
            String strs[] = input.split("bill--");

            // With an empty bill a pre-order code is accepted before any warehouse or distributor
            // is chosen, because checkbill can fill in the distributor itself.
            if (skuList == null || skuList.size() == 0) {
                if (strs.length > 1) {
                    order_Id = strs[1];
                    checkbill(order_Id);
                    return false;
                }
            }

            if (wmsValue == null) {
                skuIdEdit.setText("");
                showToast("请选择分仓");
                return true;
            }

            if (drpValue == null) {
                skuIdEdit.setText("");
                showToast("请选择分销商");
                return true;
            }

            // Once goods exist, a pre-order code is honoured only after both selections are set.
            if (strs.length > 1) {
                order_Id = strs[1];
                checkbill(order_Id);
                return false;
            }

            // The field is rewritten with the part before any "bill--", and skuId is then read
            // back from it.
            skuIdEdit.setText(strs[0]);

            int owner_co_id = wmsValue.getIntValue("wms_co_id");
            int drp_id = drpValue.getIntValue("drp_id");
            String skuId = skuIdEdit.getText().toString();
            // If this SKU is already on the bill, the working line starts from info.clone(), so
            // the reply fills a copy and not the listed line; CheckSkuList then merges the
            // quantities.
            BillSkuInfo info = FindSku(skuList, skuId);

            if (info != null) {
                skuInfo = info.clone();
            }

            // LoadSkuInfo arguments in order: SKU code, distributor id, 0. The warehouse goes in
            // the URL as owner_co_id.
            List<Object> data = new ArrayList<Object>();
            data.add(skuId);
            data.add(drp_id);
            data.add(0);

            String url = "/app/storefront/bill/sale_new.aspx?owner_co_id=" + owner_co_id;
            WMSHttpUtil.postObject(url, "LoadSkuInfo", data, ErpStoreFrontBillWholeSaleActivity2.this, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        AjaxInfo _AjaxInfo = (AjaxInfo) msg.obj;
                        if (_AjaxInfo.IsSuccess) {
                            JSONObject itemObj = (JSONObject) _AjaxInfo.Obj;
                            if (itemObj != null) {

                                // The payload carries its own "success" flag. "0" means the server
                                // refused the SKU, and the text of "error" is shown.
                                if (itemObj.getString("success").equals("0")) {
                                    skuIdEdit.setText("");
                                    DialogJst.showError(mBaseActivity, itemObj.getString("error"), 3);
                                } else {

                                    JSONObject sku = itemObj.getJSONObject("sku");
                                    if (sku != null) {
                                        skuInfo.FillWithData(sku);
                                        // The sign set here is checked again in ChangeListData,
                                        // which sets the same ±1 before merging.
                                        if (isKaidan == true) {
                                            skuInfo.checked_qty = 1;
                                        } else {
                                            skuInfo.checked_qty = -1;
                                        }
                                        addSku();
                                    } else {
                                        skuIdEdit.setText("");
                                        if (_AjaxInfo.ErrorMsg != null) {
                                            showToast(_AjaxInfo.ErrorMsg);
                                        }
                                    }
                                }
                            }
                        } else {
                            skuIdEdit.setText("");
                            showToast(_AjaxInfo.ErrorMsg);
                        }
                    } catch (Exception e) {
                        DialogJst.showError(mBaseActivity, e, 4);
                    }
                }
            });

        } else {
            showToast("商品编码不能为空！");
        }
        return true;
    }

    /**
     * Builds the cache slot key from the logged-in company id, restores any cached bill, and then
     * loads the warehouse and distributor lists. The restore must run before GetWmsList, whose
     * reply picks a default warehouse only while wmsValue is still null.
     */
    private void initValue() {
        titleTxt.setText("批发开单");
        try {
            mAdapter = new SkuWholeSaleAdapter(mBaseContext, skuList, mHandler);
            mListView.setAdapter(mAdapter);

            // ReturnValue is a stored JSON login record; u_co_id from it makes the cache per
            // company.
            JSONObject result = JSONObject.parseObject(mSp.getString("ReturnValue"));
            String co_id = result.getString("u_co_id");
            this.key = this.key + co_id + "wholebill";

            Object cacheData = AppConfig.getMapValObject(key);
            if (cacheData != null && !StringUtil.isEmpty(cacheData.toString())) {
                this.__cacheData = (JSONObject) cacheData;
                initCacheData();
            }
            GetWmsList();
            GetDrpList();

            // On PDA devices focus goes straight to the SKU field, so the hardware scanner types
            // into it.
            if (mSp.isPdaDevice())
                setFocus(skuIdEdit);

        } catch (Exception e) {
            DialogJst.showError(mBaseActivity, e, 4);
        }

    }

    /**
     * Full reset: drops the whole cache entry and both selections, so scanning is blocked until a
     * warehouse and distributor are chosen again. Used after hanging a bill, before loading held
     * data, and by the clear menu item.
     */
    private void ClearData() {
        this.__cacheData.clear();
        // Writing null under the slot discards every cached field at once, including order_Id and
        // remark.
        addConfData(key, null);
        wmsValue = new JSONObject();
        drpValue = new JSONObject();
        drpValue = null;
        wmsValue = null;
        order_Id = "";
        wmsTxt.setText("");
        drpTxt.setText("");
        totalPriceTxt.setText("0");
        totalQtyTxt.setText("0");
        skuList = new ArrayList<BillSkuInfo>();
        mAdapter.changeListData(skuList);
        remarkEdit.setText("");
        skuIdEdit.setText("");
        skuInfo = new BillSkuInfo();
    }

    /**
     * Partial reset after checkout or an EventBus clear. Warehouse, distributor and their labels
     * stay; the pre-order number is dropped and the stock check returns to the warehouse's own
     * setting. The argument is not read.
     */
    private void ClearData(boolean isclear) {
        order_Id = "";

        totalPriceTxt.setText("0");
        totalQtyTxt.setText("0");
        skuList = new ArrayList<BillSkuInfo>();

        // 恢复默认库存校验状态
        if (!StringUtil.isEmpty(mOriginalCheckQty)) {
            this.check_qty = mOriginalCheckQty;
        }

        skuList.clear();
        // The empty list is cached as well, so a restart does not bring back the finished goods.
        SetCacheData(skuList, "skuList");
        mAdapter.changeListData(skuList);
        remarkEdit.setText("");
        skuIdEdit.setText("");
        skuInfo = new BillSkuInfo();
    }

    /**
     * 将商品添加到集合中，同一SKU且同方向的数量合并
     *
     * @param skuList
     * @param skuInfo
     */
    private void CheckSkuList(List<BillSkuInfo> skuList, BillSkuInfo skuInfo) {

        // On an empty list the stock check applies only to a positive (sale) line. With check_qty
        // "true", a stock of 0 and a quantity of 1, the line is refused.
        if (skuList == null || skuList.size() <= 0) {

            if ("true".equals(check_qty) && skuInfo.stock_qty < skuInfo.checked_qty && skuInfo.checked_qty > 0) {
                showToast("抱歉，该商品库存不足！");
                return;
            }
            skuList.add(0, skuInfo);
        } else {
            boolean ischeck = false;
            for (BillSkuInfo _skuinfo : skuList) {
                // A match needs the same SkuId and the same sign. A sale of 2 and a return of -1
                // of one SKU therefore stay as two separate lines.
                if (_skuinfo.SkuId.equals(skuInfo.SkuId) && (_skuinfo.checked_qty > 0 && skuInfo.checked_qty > 0 || _skuinfo.checked_qty < 0 && skuInfo.checked_qty < 0)) {
                    // Merged quantity, for example an existing 3 plus a new 1 gives 4; with
                    // stock_qty 3 and check_qty "true" the merge is refused and the list is left
                    // as it was.
                    int qty = _skuinfo.checked_qty + skuInfo.checked_qty;

                    try {
                        // The stock figure is taken from the incoming line, which holds the latest
                        // server value, and the check applies only when the existing line is a
                        // sale.
                        if ("true".equals(check_qty) && skuInfo.stock_qty < qty && _skuinfo.checked_qty > 0) {
                            showToast("抱歉，该商品库存不足！");
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The price from the latest data replaces the listed one before the quantity
                    // is updated.
                    _skuinfo.sale_price = skuInfo.sale_price;
                    _skuinfo.checked_qty = qty;
                    ischeck = true;
                    break;
                }
            }

            if (!ischeck) {
                // New lines go to the top, so the latest scan shows first.
                skuList.add(0, skuInfo);
            }
        }
    }

    /**
     * 根据商品编码查询商品
     *
     * @param skuList
     * @param skuId
     * @return
     */
    private BillSkuInfo FindSku(List<BillSkuInfo> skuList, String skuId) {
        // Returns the first line with this SkuId whatever its sign; null for a null or empty list.
        if (skuList != null && skuList.size() > 0) {
            for (BillSkuInfo info : skuList) {
                if (info.SkuId.equals(skuId)) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * 获取扫描内容中的仓位
     *
     * @param code 扫描内容
     * @return
     */
    private String TakeBin(String code) {
        // Reads a bin between two bars at the start of a scan: "|A01|XYZ" gives "A01". "|A01|"
        // gives "" because the closing bar is the last character, and any text without a leading
        // bar gives "". A blank input also gives "", before substring can fail on it.
        String temp = code.trim();
        if (StringUtil.isEmpty(temp)) {
            return "";
        }

        String sub = temp.substring(0, 1);

        if (sub.equals("|")) {
            String newstr = temp.substring(1);
            int index = newstr.indexOf("|");

            if (index > 0 && index < newstr.length() - 1) {

                return newstr.substring(0, index);
            }
            return "";
        } else {
            return "";
        }
    }

    /**
     * Shared click handler for the header and toolbar buttons, told apart by view identity.
     */
    View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backBtn) {
                finish();
                overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
            } else if (v == wmsBtn) {
                // Changing the warehouse with goods listed asks for confirmation, clears
                // everything through ClearData, and then opens the picker.
                if (skuList != null & skuList.size() > 0) {
                    DialogJst.sendConfrimMessage(mBaseActivity, "切换分仓会清空数据，请确认", new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            try {
                                ClearData();
                                ChangeWms();
                            } catch (Exception e) {
                                e.printStackTrace();
                                DialogJst.showError(mBaseActivity, e, 3);
                            }
                        }
                    });
                } else {
                    ChangeWms();
                }
            } else if (v == drpBtn) {
                // With goods listed, confirming opens the distributor picker; the list is emptied
                // later in onActivityResult when a distributor comes back.
                if (skuList != null & skuList.size() > 0) {
                    DialogJst.sendConfrimMessage(mBaseActivity, "切换分销商会清空数据，请确认", new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            try {
                                ChangeDrp();
                            } catch (Exception e) {
                                e.printStackTrace();
                                DialogJst.showError(mBaseActivity, e, 3);
                            }
                        }
                    });
                } else {
                    ChangeDrp();
                }
            } else if (v == scanBtn) {
                // Scanner results return with request code 0 and go through CheckSkuId.
                RouterUtil.gotoZxing(mBaseActivity, 0);
            } else if (v == select_product) {

                // The picker needs both ids, so the same checks as scanning run first.
                if (wmsValue == null) {
                    showToast("请选择分仓");
                    return;
                }

                if (drpValue == null) {
                    showToast("请选择分销商");
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(ErpStoreFrontBillWholeSaleActivity2.this, ErpStoreFrontBillSelectProductActivity2.class);
                Bundle bundle = new Bundle();

                bundle.putString("drp_id", drpValue.getString("drp_id"));
                bundle.putString("wms_id", wmsValue.getString("wms_co_id"));
                bundle.putString("check_qty", check_qty);
                bundle.putString("check_qty", check_qty);

                // pfkdIndex tells the picker the mode: 1 for sale, 2 for return.
                if (isKaidan) {
                    bundle.putInt("pfkdIndex", 1);
                } else {
                    bundle.putInt("pfkdIndex", 2);
                }

                intent.putExtras(bundle);
                // Picked goods return under request code 105 and are merged line by line.
                startActivityForResult(intent, 105);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);

            } else if (v == submitBtn) {
                if (skuList == null || skuList.size() <= 0) {
                    showToast("没有任何商品信息");
                    return;
                }

                // Only the fields the payment screen needs are sent. The payment screen shares
                // request code 100 with the pickers, and its result is recognised by method
                // "poscheckout".
                JSONArray skuArr = new JSONArray();
                for (BillSkuInfo skuInfo : skuList) {
                    JSONObject skuData = new JSONObject();
                    skuData.put("sku_id", skuInfo.SkuId);
                    skuData.put("i_id", skuInfo.IId);
                    skuData.put("text", skuInfo.Name);
                    skuData.put("checked_qty", skuInfo.checked_qty);
                    skuData.put("sale_price", skuInfo.sale_price);
                    skuData.put("sku_type", skuInfo.sku_type);
                    skuArr.add(skuData);
                }
                Intent intent = new Intent(ErpStoreFrontBillWholeSaleActivity2.this, ErpStoreFrontBillPayActivity.class);
                intent.putExtra("wmsvalue", wmsValue.toJSONString());
                intent.putExtra("drpvalue", drpValue.toJSONString());
                intent.putExtra("skulist", skuArr.toJSONString());
                intent.putExtra("remark", remarkEdit.getText().toString());
                intent.putExtra("isScan", "0");
                intent.putExtra("key", mKey);
                String id = order_Id;
                intent.putExtra("order_id", order_Id);
                intent.putExtra("hasFixPrice", hasFixPrice);
                intent.putExtra("type", 1);
                startActivityForResult(intent, 100);
                overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);

                hideInputSoft(skuIdEdit);
            } else if (v == clearImg) {

                // The popup is built on first use and kept for later taps.
                if (stallView == null) {
                    stallView = new StallWholeSaleView(ErpStoreFrontBillWholeSaleActivity2.this, clearImg);
                }

                stallView.showAsDropDown(clearImg, new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        convert.setVisibility(View.GONE);
                    }
                });

                // The overlay is shown at alpha 100 of 255, and the dismiss listener hides it
                // again.
                convert.setVisibility(View.VISIBLE);
                convert.getBackground().setAlpha(100);
            }
        }
    };


    /**
     * Request code 100 is shared by the warehouse picker, the distributor picker and the payment
     * screen, and the "method" extra tells them apart. Code 0 is the scanner and 105 the product
     * picker. Held data is matched on result code 106, not on the request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && requestCode == 100) {
            String value = data.getStringExtra("value");
            String method = data.getStringExtra("method");
            JSONObject valueJson = JSONObject.parseObject(value);
            String text = valueJson.getString("text");
            String id = valueJson.getString("value");
            if (method.equals("wms")) {
                wmsTxt.setText(text);
                if (wmsValue == null) {
                    wmsValue = new JSONObject();
                }
                // A new warehouse sets both the active and the saved stock-check flag.
                mOriginalCheckQty = this.check_qty = valueJson.getString("check_qty");
                wmsValue.put("wms_co_id", id);
                wmsValue.put("wms_co_name", text);
                wmsValue.put("check_qty", check_qty);
                SetCacheData(wmsValue, "wmsValue");
            } else if (method.equals("drp")) {
                // Prices depend on the distributor, so any listed goods are dropped when it
                // changes.
                if (skuList != null && skuList.size() != 0) {
                    skuList.clear();
                    mAdapter.changeListData(skuList);
                    reCount();
                }
                drpTxt.setText(text);
                if (drpValue == null) {
                    drpValue = new JSONObject();
                }
                drpValue.put("drp_id", id);
                drpValue.put("drp_name", text);
                SetCacheData(drpValue, "drpValue");
            } else if (method.equals("poscheckout")) {
                String orderid = valueJson.getString("order_id");
                String io_id = valueJson.getString("io_id");
                // Either id being present means checkout went through, so the goods are cleared
                // but the selections stay for the next bill.
                if (!StringUtil.isEmpty(orderid) || !StringUtil.isEmpty(io_id)) {
                    ClearData(false);
                }
            }
        } else if (data != null && requestCode == 0) {// 扫描返回码
            String value = data.getStringExtra("text");
            // The scanned text is put into the field first, because CheckSkuId reads it from
            // there.
            skuIdEdit.setText(value);
            CheckSkuId();
        } else if (data != null && requestCode == 105) {
            String text = data.getStringExtra("SkuList");
            JSONArray skulist = JSON.parseArray(text);
            if (skulist == null) {
                return;
            }
            // Each picked line goes through CheckSkuList, so a SKU already on the bill with the
            // same sign adds to the existing quantity.
            for (int i = 0; i < skulist.size(); i++) {
                copySkuList(skulist.getJSONObject(i));
            }

            mAdapter.changeListData(skuList);
            reCount();
        } else if (data != null && resultCode == 106) {
            String zdata = data.getStringExtra("SAVEDATA");
            handleSaveData(zdata);
        }
    }

    /**
     * Runs inside the LoadSkuInfo reply. The field still holds the code here, because it is
     * cleared only after the line is added.
     */
    private void addSku() {
        if (!StringUtil.isEmpty(skuIdEdit.getText().toString())) {
            if (isKaidan == true) {
                ChangeListData(1);
            } else {
                ChangeListData(-1);
            }
            skuIdEdit.setText("");
            reCount();
            setFocus(skuIdEdit);
        } else {
            showToast("请先选择商品!");
            skuIdEdit.setText("");
            setFocus(skuIdEdit);
        }
    }

    /**
     * Maps the product picker's field names (SkuId, IId, sale_price and so on) onto a new
     * BillSkuInfo. A missing checked_qty becomes 0 through getIntValue.
     */
    private void copySkuList(JSONObject item) {
        if (item == null) {
            return;
        }
        String sku_id = item.getString("SkuId");
        int checked_qty = item.getIntValue("checked_qty");

        BillSkuInfo skuInfo = new BillSkuInfo();
        skuInfo.checked_qty = checked_qty;
        skuInfo.IId = item.getString("IId");
        skuInfo.Name = item.getString("Name");
        skuInfo.Price = item.getFloatValue("Price");
        skuInfo.PropertiesValue = item.getString("PropertiesValue");
        skuInfo.SkuId = sku_id;
        skuInfo.SupplierId = item.getIntValue("SupplierId");
        skuInfo.pic = item.getString("pic");
        skuInfo.sale_price = item.getFloatValue("sale_price");
        skuInfo.scanQty = StringUtil.getBigDecimal(item, "scanQty");
        skuInfo.short_name = item.getString("short_name");
        skuInfo.stock_qty = item.getIntValue("stock_qty");
        skuInfo.weight = item.getFloatValue("weight");

        CheckSkuList(skuList, skuInfo);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Read-modify-write on the whole cache entry under the slot this.key; the parameter key names
     * only the field inside it, such as "wmsValue", "drpValue", "skuList", "order_Id" or "remark".
     * If nothing is cached yet, a new object is started.
     */
    private void SetCacheData(Object obj, String key) {
        JSONObject _data = new JSONObject();

        Object cacheData = AppConfig.getMapValObject(this.key);
        if (cacheData != null && !StringUtil.isEmpty(cacheData.toString())) {
            _data = (JSONObject) cacheData;
        }

        _data.put(key, obj);

        addConfData(this.key, _data);
    }

    /**
     * 初始化缓存数据：恢复上次未完成单据的分仓、分销商和商品
     */
    @SuppressWarnings("unchecked")
    private void initCacheData() {
        // The cast below expects the object stored by SetCacheData(skuList, "skuList"), which is
        // the List<BillSkuInfo> itself.
        if (__cacheData != null) {
            wmsValue = __cacheData.getJSONObject("wmsValue");
            if (wmsValue != null) {
                wmsTxt.setText(wmsValue.getString("wms_co_name"));
                check_qty = wmsValue.getString("check_qty");
                mOriginalCheckQty = check_qty;
            }
            drpValue = __cacheData.getJSONObject("drpValue");
            if (drpValue != null) {
                drpTxt.setText(drpValue.getString("drp_name"));
            }
            Object obj = __cacheData.get("skuList");//商品信息
            if (obj != null) {
                skuList = (List<BillSkuInfo>) obj;
                mAdapter.changeListData(skuList);
            }
            reCount();
        }
    }

    /**
     * qty is the signed starting amount, +1 or -1. The stock check uses the checked_qty set in the
     * LoadSkuInfo reply and applies only to sales; CheckSkuList then checks again against any
     * merged total.
     */
    private void ChangeListData(int qty) {
        // 判断库存是否足够
        if ("true".equals(check_qty) && skuInfo.stock_qty < qty && skuInfo.checked_qty > 0) {
            showToast("抱歉，该商品库存不足！");
            return;
        }

        // A reply with no SkuId adds nothing.
        if (StringUtil.isEmpty(skuInfo.SkuId)) {
            return;
        }

        skuInfo.checked_qty = qty;
        CheckSkuList(skuList, skuInfo);
        // A new working object keeps the next scan from changing the line just added.
        skuInfo = new BillSkuInfo();

        playEnd();
        mAdapter.changeListData(skuList);
    }


    /**
     * 根据预开单号预填分销商
     *
     * @param billid
     */
    public void checkbill(String billid) {
        // The number must parse as a long; anything else shows an error and no request is sent.
        List<Object> data = new ArrayList<Object>();
        long orderId = 0;
        try {
            orderId = StringUtil.str2Long(billid);
        } catch (Exception e) {
            DialogJst.showError(mBaseActivity, "输入的订单编号不合法", 2);
            return;
        }
        data.add(orderId);
        WMSHttpUtil.postObject("/app/storefront/bill/sale_new.aspx", "CheckPreOrder", data, ErpStoreFrontBillWholeSaleActivity2.this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    AjaxInfo _AjaxInfo = (AjaxInfo) msg.obj;
                    // Whatever the outcome, the input is cleared, and every success path sets
                    // check_qty to "false", so a pre-order bill is not limited by stock.
                    skuIdEdit.setText("");
                    if (_AjaxInfo.IsSuccess) {

                        showToast("已获取到预开单号,请正常扫描商品");
                        JSONObject item = (JSONObject) _AjaxInfo.Obj;
                        order_Id = item.getString("order_id");
                        String drp_name = item.getString("drp_name");
                        String drp_id = item.getString("drp_id");

                        // With an empty bill the pre-order's distributor is taken over at once.
                        if (skuList == null || skuList.size() == 0) {
                            drpTxt.setText(drp_name);

                            if (drpValue == null) {
                                drpValue = new JSONObject();
                            }
                            if (wmsValue == null) {
                                wmsValue = new JSONObject();
                            }
                            check_qty = "false";
                            wmsValue.put("check_qty", check_qty);

                            drpValue.put("drp_id", drp_id);
                            drpValue.put("drp_name", drp_name);
                            SetCacheData(drpValue, "drpValue");
                            SetCacheData(order_Id, "order_Id");
                        } else {
                            // With goods but no distributor, the pre-order's distributor is taken
                            // over without asking.
                            if (drpValue == null) {
                                drpTxt.setText(drp_name);
                                drpValue = new JSONObject();
                                drpValue.put("drp_id", drp_id);
                                drpValue.put("drp_name", drp_name);

                                if (wmsValue == null) {
                                    wmsValue = new JSONObject();
                                }

                                check_qty = "false";
                                wmsValue.put("check_qty", check_qty);

                                SetCacheData(drpValue, "drpValue");
                                SetCacheData(order_Id, "order_Id");
                            } else {
                                // With goods and a different distributor, the user must confirm
                                // through showBillDialog, which clears the goods. With the same
                                // distributor, only the order number is recorded.
                                if (!drp_name.equals(drpValue.getString("drp_name")) && skuList != null && skuList.size() > 0) {
                                    showBillDialog(item);
                                } else {

                                    if (wmsValue == null) {
                                        wmsValue = new JSONObject();
                                    }
                                    check_qty = "false";
                                    wmsValue.put("check_qty", check_qty);

                                    SetCacheData(drpValue, "drpValue");
                                    SetCacheData(order_Id, "order_Id");
                                }
                            }
                        }
                    } else {
                        order_Id = "";
                        DialogJst.showError(mBaseActivity, _AjaxInfo.ErrorMsg, 2);
                    }

                } catch (Exception e) {
                    DialogJst.showError(mBaseActivity, e, 4);
                }
            }
        });
    }

    /**
     * v's tag holds the row index in skuList. The count shown in the row is the source, and a step
     * that reaches 0 is refused: a return line at -1 cannot go to 0, while -3 goes to -2.
     */
    public void addQtyEvent(View v) {
        int position = (Integer) v.getTag();
        BillSkuInfo skuInfo = skuList.get(position);
        View parent = (View) v.getParent();
        TextView qtyText = (TextView) parent.findViewById(R.id.item_sku_qty_edit);
        String text = qtyText.getText().toString();
        int number = StringUtil.toInt(text);
        number = number + 1;

        if (number == 0) {
            showToast("退货商品数量最少为1！");
            return;
        }

        try {
            // Stock is checked only when the new count is positive and the line is a sale; for
            // example stock 5 and a count going to 6 is refused.
            if ("true".equals(check_qty) && skuInfo.stock_qty < number && number > 0 && skuInfo.checked_qty > 0) {
                showToast("抱歉，该商品库存不足！");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 9999 is the largest count allowed for a line.
        if (number > 9999) {
            showToast("开单商品数量最大9999");
            return;
        }

        qtyText.setText(String.valueOf(number));
        skuInfo.checked_qty = number;
        reCount();
    }

    /**
     * For a sale line at 1 the step is refused. Any other count goes down by one, so a return line
     * goes from -1 to -2, growing the return, and it has no lower limit here.
     */
    public void substrQtyEvent(View v) {
        int position = (Integer) v.getTag();
        BillSkuInfo skuInfo = skuList.get(position);
        View parent = (View) v.getParent();
        TextView qtyText = (TextView) parent.findViewById(R.id.item_sku_qty_edit);
        String text = qtyText.getText().toString();
        int number = StringUtil.toInt(text);

        if (number < 2 && number > 0) {
            showToast("开单商品数量最少为1");
            return;
        }

        number = number - 1;

        qtyText.setText(String.valueOf(number));
        skuInfo.checked_qty = number;
        reCount();
    }

    /**
     * The row index is read from the tag only after the user confirms.
     */
    public void delectItem(final View v) {
        DialogJst.sendConfrimMessage(mBaseActivity, "确认删除此商品？", new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int position = (Integer) v.getTag();
                BillSkuInfo skuInfo = skuList.get(position);
                String skuId = skuInfo.SkuId;
                skuList.remove(position);
                mAdapter.changeListData(skuList);
                reCount();
                playEnd();
            }
        });
    }

    /**
     * Given to the adapter, which signals here after editing a line. Message 1 also marks that a
     * price was changed by hand.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                hasFixPrice = true;
            }
            reCount();
        }
    };

    /**
     * Sums signed quantity times sale price, so return lines reduce both totals. The sum is
     * rounded to cents: 12.345 becomes round(1234.5) = 1235, shown as 12.35. Every recount also
     * writes skuList into the cache.
     */
    private void reCount() {
        double priceSum = 0;
        int showSum = 0;
        for (BillSkuInfo skuinfo : skuList) {
            int qty = skuinfo.checked_qty;
            float price = skuinfo.sale_price;
            priceSum += qty * price;
            showSum += qty; //总的商品开单数量
        }
        float totalPrice = Math.round(priceSum * 100) / 100f;

        totalPriceTxt.setText(String.valueOf(totalPrice));
        totalQtyTxt.setText(String.valueOf(showSum));

        SetCacheData(skuList, "skuList");
    }

    /**
     * Loads the warehouse list. If nothing was restored or chosen, the first entry becomes the
     * default and its check_qty becomes both the active and the saved flag.
     */
    private void GetWmsList() {
        WMSHttpUtil.postObject("/app/storefront/bill/sale_new.aspx", "GetWmsList", null, ErpStoreFrontBillWholeSaleActivity2.this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    AjaxInfo _AjaxInfo = (AjaxInfo) msg.obj;
                    if (_AjaxInfo.IsSuccess) {
                        JSONObject itemObj = (JSONObject) _AjaxInfo.Obj;
                        if (itemObj != null) {
                            wmsList = itemObj.getJSONArray("data");
                            if (wmsValue == null) {
                                wmsTxt.setText(wmsList.getJSONObject(0).getString("text"));
                                String wms_co_name = wmsList.getJSONObject(0).getString("text");
                                String wms_co_id = wmsList.getJSONObject(0).getString("value");
                                check_qty = wmsList.getJSONObject(0).getString("check_qty");

                                wmsValue = new JSONObject();
                                wmsValue.put("wms_co_id", wms_co_id);
                                wmsValue.put("wms_co_name", wms_co_name);
                                wmsValue.put("check_qty", check_qty);
                                mOriginalCheckQty = check_qty;
                                SetCacheData(wmsValue, "wmsValue");
                            }
                        }
                    }
                } catch (Exception e) {
                    DialogJst.showError(mBaseActivity, e, 4);
                }
            }
        });
    }

    /**
     * Only stores the distributor list; the user still has to choose one, or take it from a
     * pre-order.
     */
    private void GetDrpList() {
        WMSHttpUtil.postObject("/app/storefront/bill/sale_new.aspx", "GetDrpList", null, ErpStoreFrontBillWholeSaleActivity2.this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    AjaxInfo _AjaxInfo = (AjaxInfo) msg.obj;
                    if (_AjaxInfo.IsSuccess) {
                        JSONObject itemObj = (JSONObject) _AjaxInfo.Obj;
                        if (itemObj != null) {
                            drpList = itemObj.getJSONArray("data");
                        }
                    }
                } catch (Exception e) {
                    DialogJst.showError(mBaseActivity, e, 4);
                }
            }
        });
    }

    /**
     * Results come back under request code 100 with method "drp".
     */
    private void ChangeDrp() {
        if (drpList != null && drpList.size() > 0) {
            Intent intent = new Intent(this, JstSearchListActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("title", "选择分销商");
            bundle.putString("method", "drp");
            bundle.putString("jsonStr", drpList.toJSONString());
            intent.putExtras(bundle);
            startActivityForResult(intent, 100);
            overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
        } else {
            DialogJst.showError(mBaseActivity, "没有供应商信息，请先绑定分销商", 2);
        }
    }

    /**
     * With no list loaded yet, tapping does nothing.
     */
    private void ChangeWms() {
        if (wmsList != null && wmsList.size() > 0) {
            Intent intent = new Intent(this, JstSearchListActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("title", "选择分仓");
            bundle.putString("method", "wms");
            bundle.putString("jsonStr", wmsList.toJSONString());
            intent.putExtras(bundle);
            startActivityForResult(intent, 100);
            overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
        }
    }

    // 挂起单据
    public void saveData() {
        // After confirmation, posts the bill as HangCheckout with two JSON strings: the lines from
        // handleSkuList and a header with distributor, remark and order number.
        DialogJst.sendConfrimMessage(mBaseActivity, "是否挂起", new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int drp_id;
                String drp_name;
                int wms_co_id;
                String remark;
                List<Object> data = new ArrayList<Object>();
                try {
                    // If either selection is missing, the null access throws and is reported as a
                    // toast, and nothing is sent.
                    drp_name = (String) drpTxt.getText();
                    drp_id = drpValue.getIntValue("drp_id");
                    remark = remarkEdit.getText().toString();
                    wms_co_id = wmsValue.getIntValue("wms_co_id");
                } catch (Exception e) {
                    showToast("分仓和分销商不可以为空");
                    return;
                }

                String listSkuString = handleSkuList(skuList).toJSONString();
                JSONObject _Datas = new JSONObject();
                _Datas.put("drp_name", drp_name);
                _Datas.put("drp_id", drp_id);
                _Datas.put("remark", remark);
                _Datas.put("order_id", order_Id);

                String blackData = _Datas.toJSONString();

                data.add(listSkuString);
                data.add(blackData);
                String url = "/app/storefront/bill/sale_new.aspx?owner_co_id=" + wms_co_id;
                WMSHttpUtil.postObject(url, "HangCheckout", data, ErpStoreFrontBillWholeSaleActivity2.this, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        try {
                            AjaxInfo _AjaxInfo = (AjaxInfo) msg.obj;
                            if (_AjaxInfo.IsSuccess) {
                                // After a successful hang the whole bill and cache are cleared.
                                ClearData();
                            } else {
                                showToast(_AjaxInfo.ErrorMsg);
                            }
                        } catch (Exception e) {
                            DialogJst.showError(mBaseActivity, e, 4);
                        }
                    }
                });
            }
        });
    }

    /**
     * The held-order list returns its choice with result code 106, which onActivityResult passes
     * to handleSaveData. If the bill has goods, the user confirms first, because loading replaces
     * them.
     */
    public void unSaveData() {
        if (skuList != null && skuList.size() > 0) {
            DialogJst.sendConfrimMessage(mBaseActivity, "有收银数据，确认现在加载挂起数据吗", new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Intent intent = new Intent();
                    intent.setClass(ErpStoreFrontBillWholeSaleActivity2.this, ErpWholeSaleSaveDataActivity.class);
                    startActivityForResult(intent, 106);
                }
            });
        } else {
            Intent intent = new Intent();
            intent.setClass(ErpStoreFrontBillWholeSaleActivity2.this, ErpWholeSaleSaveDataActivity.class);
            startActivityForResult(intent, 106);
        }
    }

    public void printOrder() {
        // showDialog asks for an order number and passes it to PrintOrder.
        showDialog();

    }

    public void cleanData() {
        DialogJst.sendConfrimMessage(mBaseActivity, "是否清空数据", new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ClearData();
            }
        });
    }

    public void showSupplierInfo() {
        String url = "/web/main?url=" + URLEncoder.encode("https://shop.example/mobile/h5/pos/storefront/bill/bind.aspx") + "&title=我是供应商";
        RouterUtil.startActivity(this, url);
    }


    /**
     * Serialises lines for a held bill. checked_amount is quantity times price, for example -2 ×
     * 15.5 = -31.0 for a return.
     */
    public JSONArray handleSkuList(List<BillSkuInfo> skuList) {
        JSONArray skusData = new JSONArray();
        for (BillSkuInfo innerSkuInfo : skuList) {
            JSONObject skudata = new JSONObject();
            skudata.put("pic", innerSkuInfo.pic);
            skudata.put("i_id", innerSkuInfo.IId);
            skudata.put("sku_id", innerSkuInfo.SkuId);
            skudata.put("text", innerSkuInfo.Name);
            skudata.put("short_name", innerSkuInfo.short_name);
            skudata.put("sale_price", innerSkuInfo.sale_price);
            skudata.put("properties_value", innerSkuInfo.PropertiesValue);
            skudata.put("checked_qty", innerSkuInfo.checked_qty);
            skudata.put("checked_amount", innerSkuInfo.checked_qty * innerSkuInfo.sale_price);
            skusData.add(skudata);
        }
        return skusData;
    }

    /**
     * Replaces the whole bill with a held one. The cache is reset first, then the warehouse,
     * distributor, remark, key, order number and lines are taken from the data.
     */
    private void handleSaveData(String zdata) {
        ClearData();
        JSONObject datas = (JSONObject) JSONObject.parse(zdata);
        String wms_co_id_str = datas.getString("wms_id");
        String wms_co_name = datas.getString("wms_name");
        order_Id = datas.getString("order_id");

        if (wms_co_name != null) {
            wmsTxt.setText(wms_co_name);
        }

        if (wmsValue == null) {
            wmsValue = new JSONObject();
        }

        List<String> wmsArr = new ArrayList<String>();
        for (int i = 0; wmsList != null && i < wmsList.size(); i++) {
            wmsArr.add(wmsList.getJSONObject(i).getString("value"));
        }
        // A warehouse id missing from the loaded list only shows a notice; the held warehouse is
        // still applied.
        if (!wmsArr.contains(wms_co_id_str)) {
            DialogJst.sendConfrimMessage(mBaseActivity, "未找到对应的仓位", new Handler() {
                @Override
                public void handleMessage(Message msg) {
                }
            });
        }

        wmsValue.put("wms_co_id", wms_co_id_str);
        wmsValue.put("wms_co_name", wms_co_name);
        // check_qty is not part of the held data, so the current flag is stored again.
        wmsValue.put("check_qty", check_qty);

        if (datas.containsKey("remark")) {
            String remark = datas.getString("remark");
            if (!StringUtil.isEmpty(remark)) {
                remarkEdit.setText(remark);
                SetCacheData(remark, "remark");
            }
        }
        SetCacheData(wmsValue, "wmsValue");

        String drp_name = datas.getString("drp_name");
        drpTxt.setText(drp_name);
        String drp_id = datas.getString("drp_id");
        if (drpValue == null) {
            drpValue = new JSONObject();
        }
        drpValue.put("drp_id", drp_id);
        drpValue.put("drp_name", drp_name);
        SetCacheData(drpValue, "drpValue");

        String remark = datas.getString("remark");
        remarkEdit.setText(remark);
        mKey = datas.getString("key");
        // Held quantities, prices, stock and weight may come as strings or "<null>", so they go
        // through str2int and str2float.
        JSONArray skuArr = JSONArray.parseArray(datas.getString("skus"));
        skuList.clear();
        for (int i = 0; i < skuArr.size(); i++) {
            JSONObject item = skuArr.getJSONObject(i);
            BillSkuInfo skuInfo = new BillSkuInfo();
            skuInfo.checked_qty = str2int(item.getString("checked_qty"));
            skuInfo.IId = item.getString("i_id");
            skuInfo.Name = item.getString("text");
            skuInfo.pic = item.getString("pic");
            skuInfo.PropertiesValue = item.getString("properties_value");
            skuInfo.sale_price = str2float(item.getString("sale_price"));
            skuInfo.short_name = item.getString("short_name");
            skuInfo.SkuId = item.getString("sku_id");
            skuInfo.stock_qty = str2int(item.getString("stock_qty"));
            skuInfo.weight = str2float(item.getString("weight"));
            skuList.add(skuInfo);
        }
        reCount();
        mAdapter.changeListData(skuList);
    }

    /**
     * Empty, null or "<null>" gives 0; any other text must be an integer, or Integer.valueOf
     * throws NumberFormatException.
     */
    public int str2int(String str) {
        if (str == null || str.length() == 0 || "<null>".equals(str)) {
            return 0;
        }
        return Integer.valueOf(str);
    }

    /**
     * Same rules as str2int, but for floats.
     */
    public float str2float(String str) {
        if (str == null || str.length() == 0 || "<null>".equals(str)) {
            return 0;
        }
        return Float.parseFloat(str);
    }

    /**
     * Unregisters from EventBus before the views go away, and swaps in a blank content view so the
     * old hierarchy is dropped before the base class tears down.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        backBtn = null;
        titleTxt = null;
        setContentView(new View(getApplication()));
        super.onDestroy();
    }

    public AlertDialog.Builder adb;

    /**
     * Reprint dialog. An empty number is rejected, and anything else is passed to PrintOrder. It
     * cannot be dismissed by tapping outside.
     */
    public void showDialog() {
        adb = new AlertDialog.Builder(this);
        adb.setTitle("补打订单");
        View mView = inflater.inflate(R.layout.dialog_print_order, null);
        final EditText orderEdit = (EditText) mView.findViewById(R.id.item_dialog_print_order);
        adb.setView(mView);
        adb.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                hideInputSoft(orderEdit);
                dialog.cancel();
                adb = null;
                try {
                    String temp = orderEdit.getText().toString();
                    if (StringUtil.isEmpty(temp)) {
                        showToast("订单号不能为空！");
                        return;
                    }
                    PrintOrder(temp);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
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

    /**
     * Asked when a pre-order names a different distributor while goods are listed. Confirming
     * clears the goods and takes over the pre-order's distributor and number, with the stock check
     * off. Cancelling drops the number and keeps the current bill. It is reached only while
     * drpValue is non-null.
     */
    public void showBillDialog(final JSONObject obj) {
        adb = new AlertDialog.Builder(this);
        adb.setTitle("提示");
        View mView = inflater.inflate(R.layout.dialog_billorder_check, null);
        final TextView orderEdit = (TextView) mView.findViewById(R.id.item_dialog_bill_order);
        adb.setView(mView);
        adb.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                adb = null;

                skuList.clear();
                mAdapter.changeListData(skuList);
                reCount();
                String drp_name = obj.getString("drp_name");
                String drp_id = obj.getString("drp_id");
                order_Id = obj.getString("order_id");
                String orderid = order_Id;
                drpValue.put("drp_id", drp_id);
                drpValue.put("drp_name", drp_name);

                if (wmsValue == null) {
                    wmsValue = new JSONObject();
                }
                check_qty = "false";
                wmsValue.put("check_qty", check_qty);

                drpTxt.setText(drp_name);
                SetCacheData(drpValue, "drpValue");
                SetCacheData(order_Id, "order_Id");
            }
        });
        adb.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                order_Id = "";
                SetCacheData(order_Id, "order_Id");
            }
        });
        adb.setCancelable(false);
        adb.show();

    }
}
