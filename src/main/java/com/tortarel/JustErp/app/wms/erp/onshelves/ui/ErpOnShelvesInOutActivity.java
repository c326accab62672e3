/*
 * Runs a put-away flow on a handheld scanner: in box mode the user scans a box first, then scans a
 * goods code, enters a quantity and scans a bin, and each step posts to ToBin.aspx with the chosen
 * default pack type and an "init" flag in the URL. The GetSkuBinInfo or GetNumSkuBinInfo lookups
 * fill mBinList and mSkuId and show the bins the item sits in now. A bin scan, a confirmed
 * quantity, or a goods scan after a bin is already set then calls save, which posts "ToBin". On
 * success, save merges the returned bin quantities and resets the page for the next item. The
 * fields carry state between these asynchronous callbacks, and initPage must run after initData
 * because it reads isInit and mType to pick the title, the visible sections and the mode flags.
 */
package com.tortarel.JustErp.app.wms.erp.onshelves.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpResultListActivity;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.ContansConfig;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Put-away screen that moves scanned goods onto a bin. The mode comes from isInit, mType and
 * mToBinType; mToBinType is picked from the type list, and mType comes from the "type" extra.
 */
@Deprecated
public class ErpOnShelvesInOutActivity extends ErpBaseActivity {
    /**
     * Starts empty, so the default_pack_type URL parameter is blank until a type is chosen in
     * onActivityResult; reSetPage keeps it.
     */
    private String mToBinType = "";// 上架暂存位类型
    /**
     * Type list from ContansConfig; its JSON text is handed to the picker, and the index the
     * picker returns is read back against this same array.
     */
    private JSONArray mOnShelvesTypeArr;
    /**
     * Set only by the bin edit; once non-empty, the next goods scan saves at once instead of
     * asking for a bin, until reSetPage clears it.
     */
    private String mBinName = "";// 仓位号
    /**
     * Box number from the box edit; it is sent with GetSkuBinInfo and ToBin, and a goods scan
     * equal to it switches to whole-pack put-away.
     */
    private String mPackId = "";// 源箱号
    private List<Object> mPackItems = new ArrayList<Object>();;
    /**
     * Serial codes scanned on this page; a repeat scan is refused before any request, and a code
     * is removed again if its ToBin call fails.
     */
    private Set<Object> mSkuSNList = new HashSet<Object>();
    /**
     * Bins with quantities for the current item; each lookup replaces it, save updates it, and
     * showBinList renders it.
     */
    private JSONArray mBinList = new JSONArray();
    /**
     * Taken from the lookup response's sku_id, not from the raw scanned text.
     */
    private String mSkuId = "";// 商品编码
    /**
     * Holds the last scan only when the lookup judged it a serial code, otherwise empty; sent as
     * the fourth ToBin argument.
     */
    private String mSkuSN = "";// 商品唯一号

    /**
     * Compared with "1", "2", "3" and "4"; any other value, including empty, falls to the
     * serial-code layout in initPage.
     */
    private String mType = "";// 上架类型
    private boolean isByPack = false;// 是否是按箱上架
    private boolean isByEach = false;// 是否逐件上架
    /**
     * Set only by initPage; together with mType "3" or "4" it routes goods scans to
     * GetNumSkuBinInfo.
     */
    private boolean isBySkuSN = false;// 是否是唯一码上架
    /**
     * Set when the scanned goods code equals the box number; save then replaces mSkuId with
     * mBinName.
     */
    private boolean isPackToBin = false;// 是不是按箱上架
    /**
     * True whenever the launching extras contain the key "isInit", whatever its value.
     */
    private boolean isInit = false;// 是否是初始化

    // 控件 begin
    private View boxLayout;
    private View numLayout;
    private EditText moveBoxEdit;
    private EditText skuEdit;
    private EditText moveNumEdit;
    private EditText moveInEdit;
    private TextView titleTxt;
    private TextView goodsNoTxt;
    private TextView stagSelectTxt;
    private TextView moveInTxt;
    private Button resetBtn;
    private View setBtn;
    private TextView skuNoTxt;
    private TextView binListTxt;

    // 控件 end

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initComponse must run before initValue and initPage because both write to views found
        // there, and initData must run before initPage because initPage reads isInit and mType.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_on_shelves);
        initComponse();
        initValue();
        initData();
        initPage();
    }

    /**
     * The launching intent must carry extras, since getExtras() is used without a null check.
     */
    private void initData() {
        ContansConfig config = new ContansConfig();
        mOnShelvesTypeArr = config.getOnShelvesTypeArr();

        if (this.getIntent().getExtras().containsKey("isInit")) {
            this.isInit = true;
        } else {
            this.isInit = false;
        }
        mType = this.getIntent().getExtras().getString("type", "");
        // Hidden here; initPage shows it again only in mode "1".
        this.setBtn.setVisibility(View.GONE);
    }

    /**
     * Finds the views and attaches the scan, quantity and button handlers, which together drive
     * the box → goods → quantity → bin sequence.
     */
    private void initComponse() {
        setBtn = this.findViewById(R.id.off_sheleves_btn);
        boxLayout = this.findViewById(R.id.on_shelves_layout);
        numLayout = this.findViewById(R.id.on_shelves_num_layout);
        titleTxt = (TextView) findViewById(R.id.top_title);
        goodsNoTxt = (TextView) findViewById(R.id.on_shelves_no_text);
        moveInTxt = (TextView) findViewById(R.id.on_shelves_out_stock_text);
        stagSelectTxt = (TextView) findViewById(R.id.shelve_stag_select_txt);
        skuNoTxt = (TextView) findViewById(R.id.on_shelves_no_txt);
        binListTxt = (TextView) findViewById(R.id.on_shelves_bin_list_txt);

        resetBtn = (Button) findViewById(R.id.on_shelves_rest);
        moveBoxEdit = (EditText) findViewById(R.id.on_shelves_box_no_edit);
        skuEdit = (EditText) findViewById(R.id.on_shelves_no_edit);
        moveNumEdit = (EditText) findViewById(R.id.on_shelves_num_edit);
        moveInEdit = (EditText) findViewById(R.id.on_shelves_in_edit);

        addEditChangTextListener(moveBoxEdit);
        addEditChangTextListener(skuEdit);
        addEditChangNumTextListener(moveNumEdit);
        addEditChangTextListener(moveInEdit);

        resetBtn.setOnClickListener(btnClick);
        setBtn.setOnClickListener(btnClick);

        // Runs when the quantity is confirmed. Empty or non-integer input only shows a toast, and
        // a valid integer goes to checkQty for its range check.
        setNumEditView(moveNumEdit, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String inputStr = moveNumEdit.getText().toString().trim();
                if (inputStr.length() > 0) {
                    if (keyView != null)
                        keyView.hideKeyboard();
                    if (!StringUtil.isInteger(inputStr)) {
                        showToast(R.string.err_number);
                        return;
                    }
                    checkQty(StringUtil.toInt(inputStr));
                } else {
                    showToast("数量信息不能为空！");
                }
            }
        });

        // Handles only Enter or the scanner's confirm action. Empty input returns false, so the
        // event is not consumed, and a purely numeric value is ignored with no request.
        moveBoxEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnter(actionId, event)) {
                    String boxNo = moveBoxEdit.getText().toString();
                    if (StringUtil.isEmpty(boxNo)) {
                        showToast("请扫描箱号");
                        return false;
                    }
                    if (!StringUtil.isInteger(boxNo)) {
                        mPackId = boxNo;
                        String url = "/app/wms/ToPack/ToBin.aspx?default_pack_type=" + mToBinType + "&type="
                                + (isInit ? "init" : "");
                        // Positional arguments: an empty goods code, then the box number.
                        List<Object> items = new ArrayList<Object>();
                        items.add("");
                        items.add(mPackId);
                        JustRequestUtil.post(ErpOnShelvesInOutActivity.this, url, "GetSkuBinInfo", items,
                                new RequestCallBack<JSONObject>() {
                                    @Override
                                    public void onSuccess(JSONObject jsonObject, String statusCode) {
                                        try {
                                            // Shows the box's goods info, stores its bins, and
                                            // moves the cursor to the goods field for the next
                                            // scan.
                                            showSkuInfo(jsonObject);
                                            mBinList = jsonObject.getJSONArray("sku_bin_items");
                                            mSkuId = jsonObject.getString("sku_id");
                                            showBinList();
                                            setFocus(skuEdit);
                                        } catch (Exception e) {
                                            DialogJst.showError(mBaseActivity, e, 4);
                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode, String msg) {
                                        DialogJst.showError(mBaseActivity, msg, 3);
                                    }
                                });
                    }
                }
                return true;
            }
        });
        skuEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnter(actionId, event)) {
                    String skuId = skuEdit.getText().toString();
                    if (StringUtil.isEmpty(skuId)) {
                        showToast("商品编码不能为空！");
                        return true;
                    }
                    // When checkSkuId rejects the code the handler stops, but it still returns
                    // true so the key event is consumed.
                    if (!checkSkuId(skuId)) {
                        return true;
                    }
                    // Scanning the box number again in the goods field selects whole-pack put-away
                    // and jumps to the quantity, with no lookup.
                    if (skuId.equals(String.valueOf(mPackId))) {
                        isPackToBin = true;
                        setFocus(moveNumEdit);
                    } else {
                        int qty = 0;
                        // The parser can split a scan into code and quantity; when it returns null
                        // the raw text is kept and qty stays 0.
                        JSONObject skuScanInfo = CommonRequest.skuScanInfoParse(skuId);
                        if (skuScanInfo != null) {
                            skuId = skuScanInfo.getString("SkuId");
                            qty = skuScanInfo.getIntValue("Qty");
                        }
                        // Checked after parsing, so a serial embedded in a longer scan is still
                        // matched.
                        if (mSkuSNList.contains(skuId)) {
                            showToast("唯一码已扫描");
                            skuEdit.setText("");
                            return true;
                        }
                        String url = "/app/wms/ToPack/ToBin.aspx?default_pack_type=" + mToBinType + "&type="
                                + (isInit ? "init" : "");
                        List<Object> skuIdRequest = new ArrayList<Object>();
                        skuIdRequest.add(skuId);
                        // Serial-code mode for types "3" and "4": only the goods code is sent to
                        // GetNumSkuBinInfo, and the result comes back through a Bundle with
                        // IsSuccess, returnValue and errorMsg.
                        if (isBySkuSN && (mType.equals("4") || mType.equals("3"))) {
                            // Final copies so the asynchronous handler sees the values from this
                            // scan.
                            final int oqty = qty;
                            final String skuId2 = skuId;
                            CommonRequest.getCommonRequest(url, "GetNumSkuBinInfo", skuIdRequest, ErpOnShelvesInOutActivity.this, new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    Bundle msgBundle = msg.getData();
                                    if (msgBundle.getBoolean("IsSuccess")) {
                                        try {
                                            JSONObject jsonObject = JSONObject.parseObject((msgBundle.getString("returnValue")));
                                            showSkuInfo(jsonObject);
                                            mBinList = jsonObject.getJSONArray("sku_bin_items");
                                            mSkuId = jsonObject.getString("sku_id");
                                            // Joins the bin names with "、"; for example, bins A1
                                            // and B2 give "A1、B2" after the label.
                                            StringBuffer bins = new StringBuffer();
                                            for (int i = 0; i < mBinList.size(); i++) {
                                                JSONObject bin = mBinList.getJSONObject(i);
                                                if (bins.length() > 0) {
                                                    bins.append("、");
                                                }
                                                bins.append(bin.getString("bin"));
                                            }
                                            goodsNoTxt.setText("所在仓位：" + bins);
                                            // 判断是否是唯一码
                                            boolean isSkuSN = CommonRequest.isSkuSN(skuId2, jsonObject.getString("num_sku_id"));
                                            int qty = oqty;
                                            // Serial codes and per-piece mode always put away
                                            // exactly 1; a serial is also recorded so it cannot be
                                            // scanned twice.
                                            if (isSkuSN || isByEach) {
                                                if (isSkuSN) {
                                                    mSkuSNList.add(skuId2);
                                                    mSkuSN = skuId2;
                                                }
                                                qty = 1;
                                            } else {
                                                // A non-serial scan clears mSkuSN so an earlier
                                                // serial is not sent with this item.
                                                if (mSkuSN != "") {
                                                    mSkuSN = "";
                                                }
                                            }
                                            // When a bin is already set, the item is saved at
                                            // once. Otherwise the quantity is filled in and the
                                            // cursor goes to the bin, because the quantity row is
                                            // hidden in this mode.
                                            if (mBinName != "") {
                                                save(qty);
                                            } else {
                                                showBinList();
                                                moveNumEdit.setText(String.valueOf(qty));
                                                setFocus(moveInEdit);
                                            }
                                        } catch (Exception e) {
                                            DialogJst.showError(mBaseActivity, e, 4);
                                        }
                                    } else {
                                        DialogJst.showError(mBaseActivity, msgBundle.getString("errorMsg"), 3);
                                    }
                                }
                            });
                        } else {
                            // The non-serial lookup sends the goods code followed by the box
                            // number, which stays empty outside box mode.
                            skuIdRequest.add(mPackId);
                            final String skuId2 = skuId;
                            final int oqty = qty;
                            JustRequestUtil.post(ErpOnShelvesInOutActivity.this, url, "GetSkuBinInfo", skuIdRequest,
                                    new RequestCallBack<JSONObject>() {
                                        @Override
                                        public void onSuccess(JSONObject jsonObject, String statusCode) {
                                            try {
                                                showSkuInfo(jsonObject);
                                                mBinList = jsonObject.getJSONArray("sku_bin_items");
                                                mSkuId = jsonObject.getString("sku_id");
                                                StringBuffer bins = new StringBuffer();
                                                for (int i = 0; i < mBinList.size(); i++) {
                                                    JSONObject bin = mBinList.getJSONObject(i);
                                                    if (bins.length() > 0) {
                                                        bins.append("、");
                                                    }
                                                    bins.append(bin.getString("bin"));
                                                }
                                                goodsNoTxt.setText("所在仓位：" + bins);
                                                // 判断是否是唯一码
                                                boolean isSkuSN = CommonRequest.isSkuSN(skuId2,
                                                        jsonObject.getString("num_sku_id"));
                                                int qty = oqty;
                                                if (isSkuSN || isByEach) {
                                                    if (isSkuSN) {
                                                        mSkuSNList.add(skuId2);
                                                        mSkuSN = skuId2;
                                                    }
                                                    qty = 1;
                                                } else {
                                                    if (mSkuSN != "") {
                                                        mSkuSN = "";
                                                    }
                                                }
                                                if (mBinName != "") {
                                                    save(qty);
                                                } else {
                                                    showBinList();
                                                    // Only a positive quantity is prefilled, and the
                                                    // cursor goes to the quantity field so the user can
                                                    // confirm or change it.
                                                    if (qty > 0)
                                                        moveNumEdit.setText(String.valueOf(qty));
                                                    setFocus(moveNumEdit);
                                                }
                                            } catch (NumberFormatException e) {
                                                DialogJst.showError(mBaseActivity, e, 4);
                                            }
                                        }

                                        @Override
                                        public void onFailure(int statusCode, String msg) {
                                            DialogJst.showError(mBaseActivity, msg, 4);
                                        }
                                    });
                        }
                    }
                }
                return true;
            }
        });
        // Bin scan: this stores the bin and saves. Quantity text that is not an integer, such as
        // an empty field, falls back to 1.
        moveInEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnter(actionId, event)) {
                    String inputBinName = moveInEdit.getText().toString().trim();
                    if (!StringUtil.isEmpty(inputBinName)) {
                        String numStr = moveNumEdit.getText().toString();
                        int qty = 1;
                        if (StringUtil.isInteger(numStr)) {
                            qty = StringUtil.toInt(numStr);
                        }
                        mBinName = inputBinName;
                        hideInputSoft(moveInEdit);
                        save(qty);
                    } else {
                        showToast("请扫描仓位");
                    }
                }
                return true;
            }

        });
    }

    /**
     * Sets a default title, which initPage then replaces for each mode.
     */
    private void initValue() {
        titleTxt.setText("默认上架");
    }

    /**
     * Reset asks for confirmation first. The type button opens the picker with request code 100,
     * and onActivityResult matches on that code.
     */
    View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == resetBtn) {
                DialogJst.sendConfrimMessage(mBaseActivity, "是否重置？", new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        reSetPage();
                    }
                });
            } else if (v == setBtn) {
                Intent stagIntent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("title", "上架类型");
                bundle.putString("menuJson", mOnShelvesTypeArr.toJSONString());
                stagIntent.setClass(ErpOnShelvesInOutActivity.this, ErpResultListActivity.class);
                stagIntent.putExtras(bundle);
                startActivityForResult(stagIntent, 100);
                overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
            }
        }
    };

    /**
     * 重置当前页面
     */
    private void reSetPage() {
        // Clears all per-item state, including the chosen bin and the scanned serial set. The
        // mode, mToBinType and the type label stay, and initPage then restores the layout and the
        // starting focus.
        this.mBinName = "";
        mPackId = "";
        isPackToBin = false;
        mPackItems = new ArrayList<Object>();
        mSkuSNList = new HashSet<Object>();
        mBinList = new JSONArray();
        mSkuId = "";
        mSkuSN = "";
        skuEdit.setText("");
        moveNumEdit.setText("");
        moveInEdit.setText("");
        // Focus is cleared from every input before initPage sets it on the first field of the
        // current mode.
        setFocus(moveBoxEdit, false);
        setFocus(moveInEdit, false);
        setFocus(moveNumEdit, false);
        setFocus(skuEdit, false);
        this.goodsNoTxt.setText("---------");
        cleanSkuInfo();
        this.moveInTxt.setText("0");
        this.binListTxt.setText("");
        this.initPage();
    }

    // 显示绑定的仓位和数量
    private void showBinList() {
        // Writes one line per bin as an optional empty-bin marker, then the name and quantity; for
        // example, {bin:A1, qty:5, isEmptyBin:true} gives "[空]A1(5)".
        binListTxt.setText("");
        StringBuffer infoTxt = new StringBuffer();
        for (int i = 0; i < this.mBinList.size(); i++) {
            JSONObject binInfo = mBinList.getJSONObject(i);
            infoTxt.append((StringUtil.getBooleanValue(binInfo, "isEmptyBin", false) ? "[空]" : "") + binInfo.getString("bin")
                    + "(" + binInfo.getString("qty") + ")");
            infoTxt.append("\r\n");
        }
        binListTxt.setText(infoTxt);
        // Shows the bin count, e.g. "(2)" for two bins.
        moveInTxt.setText("(" + mBinList.size() + ")");
    }

    private void initPage() {
        // The first chain picks only the title. Init mode wins over mType, and type "4" sets no
        // title here.
        if (this.isInit) {
            this.titleTxt.setText("初始化上架");
        } else if (mType.equals("1")) {
            // In mode "1" the title depends on the picked type key: "in", "return" and "defective"
            // each have their own, and any other key uses the staging title.
            if (mToBinType.equals("in")) {
                titleTxt.setText("进仓上架");
            } else if (mToBinType.equals("return")) {
                titleTxt.setText("销退上架");

            } else if (mToBinType.equals("defective")) {
                titleTxt.setText("次品上架");

            } else {
                titleTxt.setText("暂存位上架");
            }
        } else if (mType.equals("2")) {
            titleTxt.setText("按箱上架");
        } else if (mType.equals("3")) {
            titleTxt.setText("唯一码上架");
        }

        // The second chain sets visibility, first focus and mode flags; only mode "1" shows the
        // type button, and only mode "2" shows the box row.
        if (this.isInit) {
            this.setBtn.setVisibility(View.GONE);
            this.boxLayout.setVisibility(View.GONE);
            setFocus(this.skuEdit);
            this.isByPack = false;
            this.isBySkuSN = false;
        } else if (mType.equals("1")) {
            this.setBtn.setVisibility(View.VISIBLE);
            this.boxLayout.setVisibility(View.GONE);
            setFocus(this.skuEdit);
            this.isByPack = false;
            this.isBySkuSN = false;
        } else if (mType.equals("2")) {
            this.setBtn.setVisibility(View.GONE);
            this.boxLayout.setVisibility(View.VISIBLE);
            setFocus(this.moveBoxEdit);
            this.isByPack = true;
            this.isBySkuSN = false;
        } else {
            this.setBtn.setVisibility(View.GONE);
            this.boxLayout.setVisibility(View.GONE);
            this.numLayout.setVisibility(View.GONE);
            setFocus(this.skuEdit);
            this.isByPack = false;
            this.isBySkuSN = true;
            this.skuNoTxt.setText("唯一码");
        }
    }

    /*----------------------------各种回调---------------------------*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100 && data != null) {
            // A result without data is ignored, and resultCode is not checked. The returned index
            // is parsed and used directly as a position in mOnShelvesTypeArr.
            String selectIndex = data.getStringExtra("index");
            int index = StringUtil.toInt(selectIndex);
            // The parsed index must lie within mOnShelvesTypeArr.
            JSONObject jsonObject = mOnShelvesTypeArr.getJSONObject(index);
            this.stagSelectTxt.setText("当前：" + jsonObject.getString("text"));
            this.mToBinType = jsonObject.getString("key");
            // initPage is called again so the mode "1" title follows the newly picked key.
            this.initPage();
        }
    }

    /**
     * Accepts 0 through StringUtil.MaxInputCount. Without a bin it only moves the cursor to the
     * bin field, and with a bin it saves and then returns the cursor to the bin field.
     */
    private void checkQty(int qty) {
        if (qty < 0 || qty > StringUtil.MaxInputCount) {
            showToast(R.string.err_number_out);
        } else {
            if (StringUtil.isEmpty(mBinName)) {
                setFocus(moveInEdit);
            } else {
                save(qty);
                setFocus(moveInEdit);
            }
        }
    }

    // 上架操作
    private void save(int qty) {
        // In whole-pack mode the goods argument is replaced by the bin name before sending.
        if (isPackToBin) {
            mSkuId = mBinName;
        }
        String url = "/app/wms/ToPack/ToBin.aspx?default_pack_type=" + mToBinType + "&type=" + (isInit ? "init" : "");
        List<Object> items = new ArrayList<Object>();
        // Seven positional arguments in this order: bin, box, goods id, serial, quantity, then the
        // flags true and false; the server's ToBin method reads them by position.
        items.add(mBinName);
        items.add(mPackId);
        items.add(mSkuId);
        items.add(mSkuSN);
        items.add(qty);
        items.add(true);
        items.add(false);
        // Captured now so a failed call removes the serial that was actually sent, and that code
        // can be scanned again.
        final String skuSN = mSkuSN;
        JustRequestUtil.post(this, url, "ToBin", items, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject, String statusCode) {
                try {
                    // 将上架详情返回的仓位数量更新到库存集合中
                    JSONArray skuItemsJsonArray = jsonObject.getJSONArray("sku_items");
                    for (int s = 0; s < skuItemsJsonArray.size(); s++) {
                        JSONObject skuItemJsonObject = skuItemsJsonArray.getJSONObject(s);
                        String jsonObjectBin = skuItemJsonObject.getString("bin");
                        int jsonObjectQty = skuItemJsonObject.getIntValue("qty");//上架数量

                        // Merge step: a bin already in mBinList gets the returned quantity, and an
                        // unknown bin is appended; for example, a returned {bin:B2, qty:3} with no
                        // B2 listed adds B2(3).
                        JSONObject tmpBinItem = null;
                        for (int i = 0; i < mBinList.size(); i++) {
                            JSONObject binItem = mBinList.getJSONObject(i);
                            String tmpBin = binItem.getString("bin");
                            if (tmpBin.equals(jsonObjectBin)) {
                                binItem.put("qty", jsonObjectQty);//库存
                                tmpBinItem = binItem;
                            }
                        }
                        if (tmpBinItem == null) {
                            JSONObject binItemJson = new JSONObject();
                            binItemJson.put("bin", jsonObjectBin);
                            binItemJson.put("qty", jsonObjectQty);
                            mBinList.add(binItemJson);
                        }
                    }
                    showBinList();
                    reSetPage();
                    playEnd();
                } catch (NumberFormatException e) {
                    DialogJst.showError(mBaseActivity, e, 4);
                }
            }

            @Override
            public void onFailure(int statusCode, String msg) {
                // The serial is dropped from the scanned set, so the user can retry it after the
                // error dialog.
                mSkuSNList.remove(skuSN);
                DialogJst.showError(mBaseActivity, msg, 3);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releases view references and swaps in an empty content view before the base class
        // finishes destroying the activity.
        backBtn = null;
        titleTxt = null;
        goodsNoTxt = null;
        stagSelectTxt = null;
        moveInTxt = null;
        resetBtn = null;
        setContentView(new View(this.getBaseContext()));
        super.onDestroy();
    }

}
