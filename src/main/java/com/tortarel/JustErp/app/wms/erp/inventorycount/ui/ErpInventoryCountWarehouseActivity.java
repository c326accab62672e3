/*
 * Runs a stock-count screen where each scanned, typed, camera-read or picked product code is
 * looked up and its counted quantity is added to a removable list. A lookup sets mSkuInfo and
 * fetches its stock in the current warehouse. In by-each mode, or for a unique-code product, the
 * count is added at once; otherwise it waits for the quantity field's handler. Both paths end in
 * checkQty, which merges lines by SkuId into mSkuList, while mSkuSNList and mSkuSNMap track
 * scanned unique codes. Confirming posts all lines, codes and remark in one request. Reset clears
 * everything, and runs after a successful post, a warehouse change or a mode toggle.
 */
package com.tortarel.JustErp.app.wms.erp.inventorycount.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.ErpCommonRemoveSkuListAdapter;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpResultListActivity;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuListActivity;
import com.tortarel.JustErp.app.wms.erp.inventorycount.model.request.InventoryCountQtyBean;
import com.tortarel.JustErp.app.wms.erp.inventorycount.model.request.InventoryCountRequestBean;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.logic.util.skuloader.Scan;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.utils.CommonUtil;
import com.tortarel.JustErp.lib.utils.speechiat.IatUtil;
import com.tortarel.common_http.listener.DataListListener;
import com.tortarel.common_http.model.base.BaseListResponse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品盘点
 */
public class ErpInventoryCountWarehouseActivity extends ErpBaseActivity implements View.OnClickListener {

    /**
     * Request code for the settings screen; on return, even with no result data, initSwitchShow
     * reloads the remark and default-count preferences.
     */
    private static final int REQUEST_INVENTORY_SETTING = 2001;//设置

    private TextView titleTxt;
    private TextView sanTypeTxt;
    private TextView sanTxt;
    private EditText skuEdit;
    private EditText goodsQtyEdit;
    private View setBtn;
    private View selectSkuBtn;
    private View confirmBtn;
    private View resetBtn;
    private ImageView mScan;
    private EditText backup_edit;
    private ImageView btn_speech;
    private RecyclerView mRvSkuList;
    private RelativeLayout mRlRemark;
    private ImageView mIvSetting;

    /**
     * Warehouse choices cached after the first GetWarehouse call; request 100 reads the chosen row
     * back by its index, so the order must stay as built.
     */
    private final JSONArray waveList = new JSONArray();

    /**
     * Warehouse id sent with both the stock query and the commit; it starts as 1 while the label
     * shows the main warehouse.
     */
    private int whId = 1;

    /**
     * Counted lines, at most one per SkuId compared ignoring case, because checkQty adds to an
     * existing line instead of appending.
     */
    private final ArrayList<SkuInfo> mSkuList = new ArrayList<>();

    private ErpCommonRemoveSkuListAdapter mAdapter;

    /**
     * Unique code to SkuId, sent as sku_sns; the list below holds the same codes for the
     * duplicate-scan checks, and both are edited together.
     */
    private Map<String, String> mSkuSNMap = new HashMap<>();
    private List<String> mSkuSNList = new ArrayList<>();
    private View qtyParentView;
    /**
     * Set when the picker returns a sku, so the next lookup skips the multi-code picker; cleared
     * after each successful lookup.
     */
    private boolean isChooseSkuCode;//是否已经在sku选择页中选择过skuCode
    /**
     * Style number added to the sku-list route; cleared once the picker returns a sku.
     */
    private String mIId;
    private boolean isDst = false;
    private boolean isShowRemark = true;
    private boolean isZhuDefaultNum = false;
    private String mZhuDefaultNum = "1";

    private IatUtil mIatUtil;

    /**
     * Handles Enter on the code field only; a code already in mSkuSNList (exact text match) is
     * rejected and the field cleared before any lookup.
     */
    TextView.OnEditorActionListener enterListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (isKeyEnter(actionId, event)) {
                if (v.getId() == skuEdit.getId()) {
                    if (!mSkuSNList.isEmpty() && StringUtil.isNotEmpty(skuEdit.getText().toString()) && mSkuSNList.contains(skuEdit.getText().toString())) {
                        showToast("唯一码重复扫描");
                        setFocusAndSetTextNoDelay(skuEdit, "");
                        // Returns false just for the rejected duplicate; every other action is
                        // reported as handled.
                        return false;
                    }
                    loadSkuInfo();
                }
            }
            return true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initComponse must run before initValue, which reads goodsQtyEdit's parent, mScan and the
        // list view found there.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_inventory_count_warehouse);
        setUpIat();
        initComponse();
        initValue();
    }

    /**
     * Speech results are written into the remark field; recognition errors are ignored.
     */
    private void setUpIat() {
        mIatUtil = new IatUtil(this, new IatUtil.OnIatResult() {
            @Override
            public void onResult(String iatString) {
                backup_edit.setText(iatString);
                UMengEvent.xunfeiOcr("商品盘点");
            }

            @Override
            public void onError(String errorTip) {

            }
        });
    }

    /**
     * Reads the intent extras, sets the labels and the optional camera button, applies the saved
     * preferences and builds the list adapter.
     */
    private void initValue() {
        mIId = getIntent().getStringExtra("i_id");
        titleTxt.setText("商品盘点");
        sanTypeTxt.setText("当前:主仓");
        // isDst turns on only when the extra is exactly "true"; any other value leaves the camera
        // button hidden.
        if (!StringUtil.isEmpty(getIntent().getStringExtra("isDst")) && getIntent().getStringExtra("isDst").equals("true")) {
            isDst = true;
        }
        // Must be set before initSwitchShow, which shows or hides this row.
        qtyParentView = (View) goodsQtyEdit.getParent();
        try {
            if (isDst) {
                mScan.setVisibility(View.VISIBLE);
                mScan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The camera result comes back to onActivityResult under request code 7.
                        RouterUtil.gotoZxing(mBaseActivity, 7);
                    }
                });
            } else {
                mScan.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        initSwitchShow();
        mAdapter = new ErpCommonRemoveSkuListAdapter(this);
        mAdapter.setShowNum(true);
        mRvSkuList.setLayoutManager(new LinearLayoutManager(this));
        mRvSkuList.setAdapter(mAdapter);
        // Deletion asks for confirmation first; quantity edits from the list are ignored.
        mAdapter.setSkuRemoveListener(new ErpCommonRemoveSkuListAdapter.DateUpdateListener() {
            @Override
            public void onSkuRemove(final int position, final SkuInfo bean) {
                DialogJst.sendConfrimMessage(mBaseActivity, "确认删除？", new DialogJst.OnActionListener() {
                    @Override
                    public void onConfirm() {
                        removeSkuList(position, bean);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }

            @Override
            public void onQtyModify(int position, SkuInfo bean, BigDecimal qty) {

            }
        });
        selectSkuBtn.setVisibility(_WMSSetting.IsPDANotAllowSelectSku ? View.GONE : View.VISIBLE);
        // A preset code fires the editor action on skuEdit so enterListener treats it like a typed
        // code.
        String tempValue = getIntent().getStringExtra("skuId");
        if (!TextUtils.isEmpty(tempValue)) {
            skuEdit.setText(tempValue);
            skuEdit.onEditorAction(66);
        }
    }

    /**
     * Finds the views and wires the listeners; the code field takes focus first.
     */
    private void initComponse() {
        setBtn = findViewById(R.id.bin_select_btn);
        sanTypeTxt = findViewById(R.id.scan_type);
        mScan = findViewById(R.id.skulist_scan);
        titleTxt = findViewById(R.id.top_title);
        sanTxt = findViewById(R.id.san_text);
        skuEdit = findViewById(R.id.goods_no_edit);
        goodsQtyEdit = findViewById(R.id.qty_edit);
        selectSkuBtn = findViewById(R.id.incount_goods_select_btn);
        confirmBtn = findViewById(R.id.submit_btn);
        resetBtn = findViewById(R.id.reset_btn);
        backup_edit = findViewById(R.id.backup_edit);
        btn_speech = findViewById(R.id.btn_speech);
        mRvSkuList = findViewById(R.id.rv_sku_list);
        mRlRemark = findViewById(R.id.rl_remark);

        mIvSetting = findViewById(R.id.top_right_setting);
        mIvSetting.setVisibility(View.VISIBLE);
        mIvSetting.setOnClickListener(this);

        addEditChangTextListener(skuEdit);
        addEditChangNumTextListener(goodsQtyEdit);
        skuEdit.setOnEditorActionListener(enterListener);
        // Toggling by-each mode also runs Reset, so lines counted in the other mode are discarded.
        zhuTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchByeach();
                updateZhuView();
                Reset();
            }
        });
        setNumEditView(goodsQtyEdit, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String qtyText = goodsQtyEdit.getText().toString();
                BigDecimal qty = DecimalUtil.toBigDecimal(qtyText);
                if (StringUtil.isEmpty(qtyText)) {
                    showToast("请输入盘点数量");
                    return true;
                } else if (DecimalUtil.smallerThanZero(qty)) {
                    goodsQtyEdit.setText("");
                    showToast("请输入正确的盘点数量");
                    return true;
                } else if (DecimalUtil.greaterThan(qty, DecimalUtil.MaxInputCount)) {
                    showToast(R.string.err_number_out);
                    return true;
                } else {
                    checkQty(qty);
                    return true;
                }
            }
        }));

        setBtn.setOnClickListener(this);
        selectSkuBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        resetBtn.setOnClickListener(this);
        setFocus(skuEdit);
    }

    /**
     * With the remark row hidden, its text is also cleared, so commit sends no hidden remark.
     */
    private void initSwitchShow() {
        isShowRemark = mSp.getBoolean("inventory_count_input_remark", true);
        if (isShowRemark) {
            mRlRemark.setVisibility(View.VISIBLE);
        } else {
            mRlRemark.setVisibility(View.GONE);
            backup_edit.setText("");
        }
        isZhuDefaultNum = JustSP.get().getBoolean("key_is_inventory_count_by_each_num");
        mZhuDefaultNum = JustSP.get().getString("key_inventory_count_by_each_num", "1");
        // In by-each mode the quantity row shows only when a default count is enabled, prefilled
        // with that default or "1"; otherwise it shows empty.
        if (isByEach) {
            qtyParentView.setVisibility(isZhuDefaultNum ? View.VISIBLE : View.GONE);
            goodsQtyEdit.setText(isZhuDefaultNum ? mZhuDefaultNum : "1");
        } else {
            qtyParentView.setVisibility(View.VISIBLE);
            goodsQtyEdit.setText("");
        }
    }

    /**
     * Repeats the mode-dependent part of initSwitchShow after a mode toggle.
     */
    private void updateZhuView() {
        if (isByEach) {
            qtyParentView.setVisibility(isZhuDefaultNum ? View.VISIBLE : View.GONE);
            goodsQtyEdit.setText(isZhuDefaultNum ? mZhuDefaultNum : "1");
        } else {
            qtyParentView.setVisibility(View.VISIBLE);
            goodsQtyEdit.setText("");
        }
    }

    /**
     * Clears inputs, the current sku and all collected lines and codes, then refills the quantity
     * for the current mode.
     */
    private void Reset() {
        skuEdit.setText("");
        goodsQtyEdit.setText("");
        goodsQtyEdit.setText(isByEach ? (isZhuDefaultNum ? mZhuDefaultNum : "1") : "");
        backup_edit.setText("");
        sanTxt.setText("-------");
        cleanSkuInfo();
        setFocus(skuEdit);
        // With mSkuInfo null, checkQty does nothing until the next successful lookup.
        mSkuInfo = null;
        mSkuList.clear();
        mSkuSNList.clear();
        mSkuSNMap.clear();
        mAdapter.refreshData(mSkuList);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == setBtn.getId()) {
            // Warehouses are fetched once; later taps reuse the cached list.
            if (waveList != null && waveList.size() > 0) {
                SetWareType(waveList);
            } else {
                WMSHttpUtil.postObject("/app/wms/Pack/ItemCount.aspx#isAllowReturnValue=true", "GetWarehouse", null, this, new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        try {
                            AjaxInfo aInfo = (AjaxInfo) msg.obj;
                            // An unsuccessful reply leaves the list empty and shows nothing; only
                            // exceptions while parsing open an error dialog.
                            if (aInfo.IsSuccess) {
                                // The reply maps warehouse name to id; each key becomes one row
                                // with its position as index, in key iteration order.
                                JSONObject obj = (JSONObject) aInfo.Obj;
                                int index = 0;
                                for (String item : obj.keySet()) {
                                    String id = obj.getString(item);
                                    JSONObject tempObj = new JSONObject();
                                    tempObj.put("text", item);
                                    tempObj.put("id", id);
                                    tempObj.put("index", index);// 索引
                                    waveList.add(tempObj);
                                    index++;
                                }
                                SetWareType(waveList);
                            }
                        } catch (Exception ex) {
                            DialogJst.showError(mBaseActivity, ex, 4);
                        }
                        return true;
                    }
                }));
            }
        } else if (v.getId() == confirmBtn.getId()) {
            // A confirm with no lines is refused before any dialog.
            if (mSkuList.size() == 0) {
                showToast("没有盘点数据");
                return;
            }

            DialogJst.sendConfrimMessage(mBaseActivity, "确认盘点?", new DialogJst.OnActionListener() {
                @Override
                public void onConfirm() {
                    commit();
                }

                @Override
                public void onCancel() {

                }
            });
        } else if (v.getId() == resetBtn.getId()) {//重置
            DialogJst.sendConfrimMessage(mBaseActivity, "是否重置？", new DialogJst.OnActionListener() {
                @Override
                public void onConfirm() {
                    Reset();
                }

                @Override
                public void onCancel() {

                }
            });
        } else if (v.getId() == selectSkuBtn.getId()) {
            // The picker result comes back under request 105; styleNumber is appended only when
            // mIId is non-empty.
            RouterUtil.startActivityForResult(this, "/mobile/skulist"
                    + (!TextUtils.isEmpty(mIId) ? "?from=incount&hidePrice=true&keepCondition2UI=true&styleNumber=" + mIId : "?from=incount&hidePrice=true&keepCondition2UI=true"), 105);
        } else if (v.getId() == mIvSetting.getId()) {
            RouterUtil.startActivityForResult(this, "/wms/inventory/warehousesetting", REQUEST_INVENTORY_SETTING);
        }

    }

    /**
     * Builds one request holding the warehouse, the remark, one item per line and the unique-code
     * map, and sums the quantities for the success toast.
     */
    private void commit() {
        if (CommonUtil.isEmptyList(mSkuList)) {
            return;
        }
        BigDecimal allQty = BigDecimal.ZERO;
        InventoryCountRequestBean countRequestBean = new InventoryCountRequestBean();
        countRequestBean.wh_id = whId;
        // With no unique codes scanned, sku_sns is sent as null instead of an empty map.
        countRequestBean.sku_sns = mSkuSNList.isEmpty() ? null : mSkuSNMap;//如果不包含唯一码则置为空
        countRequestBean.remark = backup_edit.getText().toString();
        countRequestBean.skuItems = new ArrayList<>();
        for (SkuInfo skuInfo : mSkuList) {
            InventoryCountRequestBean.SkuItem skuItem = new InventoryCountRequestBean.SkuItem();
            skuItem.sku_id = skuInfo.SkuId;
            skuItem.qty = skuInfo.Qty;
            countRequestBean.skuItems.add(skuItem);
            // Example: lines of 3 and 2 give a toast total of 5.
            allQty = DecimalUtil.add(allQty, skuItem.qty);//总共的数量
        }
        List<Object> paramterList = new ArrayList<>();
        paramterList.add(JSON.toJSONString(countRequestBean));
        // Copied into a final local so the anonymous callback can use it.
        BigDecimal finalAllQty = allQty;
        JustRequestUtil.post(this, "/app/wms/Pack/ItemCount.aspx#isAllowReturnValue=true", "TakeStockNoPackMultSkus", paramterList, new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String message) {
                ToastUtil.getInstance().showToast("已更新，盘点数量：[" + DecimalUtil.getShowBigDecimal(finalAllQty) + "]");
                playEnd();
                Reset();
            }

            // On failure the list is kept, so the user can confirm again.
            @Override
            public void onFailure(int failureType, String message) {
                DialogJst.showError(ErpInventoryCountWarehouseActivity.this, message, 3);
            }
        });
    }

    /**
     * Opens the list screen with the warehouses as JSON; the chosen index returns under request
     * code 100.
     */
    private void SetWareType(JSONArray wareArray) {
        Intent intent = new Intent();
        Bundle b = new Bundle();
        b.putString("title", "盘点仓库");
        b.putString("menuJson", wareArray.toJSONString());
        intent.setClass(this, ErpResultListActivity.class);
        intent.putExtras(b);
        startActivityForResult(intent, 100);
    }

    /**
     * The raw trimmed text goes as the style number and the formatted code as the sku number; only
     * an empty formatted code is refused.
     */
    private void loadSkuInfo() {
        String styleNumber = skuEdit.getText().toString().trim();
        String skuNumber = Utility.formatSkuId(skuEdit);
        if (StringUtil.isEmpty(skuNumber)) {
            DialogJst.showError(this, "商品编码不能为空！", 1);
            return;
        }
        CommonRequest.getSkuInfo(this, Scan.Stock, styleNumber, skuNumber, new CommonRequest.OnSkuLoadListener() {
            @Override
            public void onSkuLoaded(AjaxInfo data) {
                if (data.IsSuccess) {
                    SkuInfo skuInfo = (SkuInfo) data.Obj;
                    // A code matching several skus, unless one was just picked, stores the choices
                    // in temp data, opens the picker and stops; the picked sku re-enters here
                    // through request 105.
                    if (skuInfo.skuCodeItems != null && skuInfo.skuCodeItems.size() > 1 && !isChooseSkuCode) {//正常模式下的选择商品编号
                        Intent intent = new Intent();
                        intent.setClass(ErpInventoryCountWarehouseActivity.this, ErpSkuListActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("skuCodeItems", "1");
                        intent.putExtras(bundle);
                        JustSP.get().saveTempData(skuInfo.skuCodeItems.toJSONString());
                        startActivityForResult(intent, 105);
                        setFocusAndSetTextNoDelay(skuEdit, "");
                        return;
                    }
                    // After a hit, the field shows the resolved SkuId and the stock query starts;
                    // its reply arrives asynchronously.
                    skuEdit.setText(skuInfo.SkuId);
                    isChooseSkuCode = false;//置为false
                    mSkuInfo = skuInfo;
                    showSkuInfo(skuInfo);
                    loadSkuQty();//加载库存数量
                    if (isByEach || mSkuInfo.isSkuSn()) {
                        // Unique-code items always count 1; other by-each items count the saved
                        // default (fallback 1) when enabled, else 1. For example, with default
                        // "3", a plain item adds 3 and a unique-code item adds 1.
                        BigDecimal item_count = DecimalUtil.toBigDecimal(!mSkuInfo.isSkuSn() && isZhuDefaultNum ? StringUtil.toInt(mZhuDefaultNum, 1) : 1);
                        if (mSkuInfo.isSkuSn()) {
                            // The code is recorded before checkQty so later scans of it are
                            // rejected.
                            mSkuSNList.add(mSkuInfo.srcScanTxt);
                            mSkuSNMap.put(mSkuInfo.srcScanTxt, mSkuInfo.SkuId);
                        }
                        checkQty(item_count);
                    } else {
                        // Otherwise the count waits for the quantity field's handler.
                        setFocus(goodsQtyEdit);
                    }
                } else {
                    DialogJst.showError(mBaseActivity, data.ErrorMsg, 3);
                    setFocusAndSetText(skuEdit, "");
                }
            }
        });
    }

    /**
     * Asks for the stock of the current sku in whId and applies only the first row; failures are
     * ignored.
     */
    private void loadSkuQty() {
        JSONObject params = new JSONObject();
        params.put("whId", whId);
        JSONArray skuIds = new JSONArray();
        skuIds.add(mSkuInfo.SkuId);
        params.put("SkuIds", skuIds);
        JustRequestUtil.postWebapiList(this, 10030,
                "/webapi/WmsApi/Inventory/Getlist", params, new DataListListener<InventoryCountQtyBean>() {
                    @Override
                    public void onSuccess(int eventId, BaseListResponse<InventoryCountQtyBean> response) {
                        if (response.isSuccess() && response.hasData()) {
                            List<InventoryCountQtyBean> list = response.data;
                            if (!CommonUtil.isEmptyList(list)) {
                                InventoryCountQtyBean qtyBean = list.get(0);
                                modifySkuQty(qtyBean);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int eventId, BaseListResponse<InventoryCountQtyBean> response) {

                    }
                });
    }

    /**
     * Stores the stock on mSkuInfo only when the reply's skuId still matches it, so a late reply
     * for an earlier sku does not overwrite the current one.
     */
    private void modifySkuQty(InventoryCountQtyBean qtyBean) {
        if (mSkuInfo == null || qtyBean == null) {
            return;
        }
        if (StringUtil.equalsIgnoreCase(mSkuInfo.SkuId, qtyBean.skuId)) {
            mSkuInfo.InQty = DecimalUtil.toBigDecimal(qtyBean.qty);
        }
        // The list is redrawn only when the current sku already has a line.
        boolean needRefresh = false;
        for (SkuInfo skuInfo : mSkuList) {
            if (skuInfo != null && StringUtil.equalsIgnoreCase(mSkuInfo.SkuId, skuInfo.SkuId)) {
                needRefresh = true;
                break;
            }
        }
        if (needRefresh) {
            mAdapter.refreshData(mSkuList);
        }
    }

    /**
     * Adds qty to the line with the same SkuId, ignoring case, or appends mSkuInfo itself with Qty
     * set to qty. For example, a line at 2 plus a scan of 1 becomes 3. Then it clears both fields,
     * refocuses the code field and plays the end sound.
     */
    private void checkQty(BigDecimal qty) {
        if (mSkuInfo == null) {
            return;
        }
        boolean isFindInList = false;
        for (SkuInfo skuInfo : mSkuList) {
            if (skuInfo != null && StringUtil.equalsIgnoreCase(mSkuInfo.SkuId, skuInfo.SkuId)) {
                isFindInList = true;
                skuInfo.Qty = DecimalUtil.add(skuInfo.Qty, qty);
                break;
            }
        }
        if (!isFindInList) {
            mSkuInfo.Qty = qty;
            mSkuList.add(mSkuInfo);
        }
        mAdapter.refreshData(mSkuList);
        skuEdit.setText("");
        // The quantity field is left empty here even in by-each mode.
        goodsQtyEdit.setText("");
        setFocus(skuEdit);
        playEnd();
    }

    /**
     * Removes the line and every unique code mapped to its SkuId from both the map and the list.
     */
    private void removeSkuList(int position, SkuInfo bean) {
        mSkuList.remove(bean);
        // Iterates over a copy of the keys because entries are removed from the map inside the
        // loop.
        for (String sn : new ArrayList<>(mSkuSNMap.keySet())) {
            if (bean != null && StringUtil.equalsIgnoreCase(bean.SkuId, mSkuSNMap.get(sn))) {
                mSkuSNMap.remove(sn);
                mSkuSNList.remove(sn);
            }
        }
        mAdapter.refreshData(mSkuList);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data matters only for the settings screen, which may change preferences
        // without returning anything.
        if (data == null) {
            if (requestCode == REQUEST_INVENTORY_SETTING) {
                initSwitchShow();
            }
            return;
        }

        if (requestCode == 100) {
            // The index picks the row in waveList; picking the current warehouse keeps the lines,
            // while a different one resets them because counts belong to one warehouse.
            int index = StringUtil.toInt(data.getStringExtra("index"));
            JSONObject wareObj = waveList.getJSONObject(index);
            int wareId = wareObj.getIntValue("id");
            if (whId != wareId) {
                String text = wareObj.getString("text");
                sanTypeTxt.setText("当前：" + text);
                whId = wareId;
                Reset();
            }
        } else if (requestCode == 7) {
            // A camera code gets the same duplicate unique-code check as a typed one.
            String barcode = data.getStringExtra("text");
            skuEdit.setText(barcode);
            if (mSkuSNList.contains(skuEdit.getText().toString())) {
                showToast("唯一码重复扫描");
                setFocusAndSetTextNoDelay(skuEdit, "");
                return;
            }
            loadSkuInfo();
        } else if (requestCode == 105) {
            // A picked sku sets isChooseSkuCode so the lookup will not reopen the picker, and
            // clears the style filter.
            String skuid = data.getStringExtra("skuid");
            if (!StringUtil.isEmpty(skuid)) {
                isChooseSkuCode = true;
                mIId = "";
                skuEdit.setText(skuid);
                loadSkuInfo();
            }
        }
    }

    @Override
    public void finish() {
        // Uncounted lines trigger a confirmation before leaving; only a confirm actually closes
        // the screen.
        if (mSkuList.size() > 0) {
            DialogJst.sendConfrimMessage(this, "发现有未提交的盘点记录，是否确认退出？", new DialogJst.OnActionListener() {
                @Override
                public void onConfirm() {
                    ErpInventoryCountWarehouseActivity.super.finish();
                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            super.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the speech recognizer created in setUpIat.
        mIatUtil.ofDestroy();
    }
}
