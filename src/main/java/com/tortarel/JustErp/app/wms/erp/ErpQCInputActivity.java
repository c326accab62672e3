/*
 * Runs a quality-check entry screen: the user scans an inspector code, which the server resolves
 * through CheckQC into an id, then scans product barcodes or serial numbers with quantities, and
 * finally submits the totals through SaveQcCount. Each scan passes through checkSkuEnter, then
 * checkSku, then a server lookup and checkEnable when the product is not cached, then checkSkuInfo
 * and checkQty. The JSON list mScanItems is the shared state from which the visible list mMenuList
 * and the total are rebuilt. A swipe delete removes one product's entries and frees its serial
 * numbers, and reset clears all state and returns focus to the inspector field.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.ErpIncountListViewAdapter;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.model.SkuItem;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.logic.util.WaveSound;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.jaltador.small.Small;

/**
 * 质检录入
 */
public class ErpQCInputActivity extends ErpBaseActivity {

    private EditText et_qc_input, et_sku, et_qty;
    private TextView tv_total;
    private SwipeMenuListView listLayout;
    private Button btn_confirm, btn_reset;
    /**
     * Display rows rebuilt from mScanItems by updateScanitemInfo; reset replaces this list with a
     * new instance and hands that instance to the adapter.
     */
    private List<SkuItem> mMenuList = new ArrayList<SkuItem>();
    private ErpIncountListViewAdapter mAdapter;
    private LinearLayout layout_choose_goods;
    private View parentNumView;
    /**
     * Cache that checkSku searches for non-serial codes; when an entry matches, no server request
     * is made.
     */
    private List<SkuInfo> mScanSkuInfoList = new ArrayList<SkuInfo>();
    /**
     * Together with mUnIoItems and bins, this is passed to the adapter in updateScanitemInfo and
     * reset; this screen only ever clears these three.
     */
    private JSONArray mPOItems = new JSONArray();
    private JSONObject mUnIoItems = new JSONObject();
    /**
     * Serial numbers already scanned; checkSku rejects a code found here, and the swipe delete
     * removes a product's serials so they can be scanned again.
     */
    private Set<Object> mSkuSNList = new HashSet<Object>();
    private HashMap<String, String> bins = new HashMap<String, String>();
    /**
     * Product of the last scan; checkQty adds the entered quantity to this product's entry, so
     * checkSkuInfo must set it before a quantity is accepted.
     */
    private String mSkuId = "";
    /**
     * Main scan state: one JSON object per product, holding sku_id, name, pic, property, qty,
     * sku_sns and sort, each created by findItem.
     */
    private JSONArray mScanItems = new JSONArray();
    private RelativeLayout layout_qty;
    /**
     * Inspector u_id returned by CheckQC; it is 0 until an inspector is checked and again after
     * reset, and it is sent as the first argument of SaveQcCount.
     */
    private long mQcId = 0;
    /**
     * max is the threshold at which a typed quantity needs confirmation; total is the sum of row
     * quantities shown in tv_total.
     */
    private int total = 0, max = 0;

    /**
     * 列表左滑删除菜单
     */
    private SwipeMenuCreator creator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu) {
            // The menu holds a single red delete item, whose position 0 is the index the menu
            // click listener switches on.
            SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
            deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
            deleteItem.setWidth(DensityUtil.dp2px(90.0f));
            deleteItem.setTitle("删 除");
            deleteItem.setTitleSize(18);
            deleteItem.setTitleColor(Color.WHITE);
            menu.addMenuItem(deleteItem);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_qc_input);
        // Views and the adapter must exist before initValue runs, because its reset calls
        // mAdapter.changeListData and its quantity handler reads et_qty.
        initComponse();
        initValue();

    }


    /**
     * 实例组件
     */
    private void initComponse() {
        setTitle("质检录入");
        et_qc_input = (EditText) findViewById(R.id.et_qc_input);
        et_sku = (EditText) findViewById(R.id.et_sku);
        et_qty = (EditText) findViewById(R.id.et_qty);
        layout_qty = (RelativeLayout) findViewById(R.id.layout_qty);
        tv_total = (TextView) findViewById(R.id.tv_total);
        listLayout = (SwipeMenuListView) findViewById(R.id.layout_sku_list);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        btn_reset = (Button) findViewById(R.id.btn_reset);
        layout_choose_goods = (LinearLayout) findViewById(R.id.layout_choose_goods);

        addEditChangTextListener(et_qc_input);
        addEditChangTextListener(et_sku);
        addEditChangTextListener(et_qty);

        // Enter on the inspector and SKU fields goes through mEditEnterListener; the quantity
        // field is handled by setNumEditView in initValue.
        et_qc_input.setOnEditorActionListener(mEditEnterListener);
        et_sku.setOnEditorActionListener(mEditEnterListener);

        mAdapter = new ErpIncountListViewAdapter(mBaseContext, mMenuList);

        listLayout.setAdapter(mAdapter);

        // set creator
        listLayout.setMenuCreator(creator);

        // listener item click event
        listLayout.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // Rows are removed only after the user confirms the dialog.
                        DialogJst.sendConfrimMessage(mBaseActivity, "确认删除？", new Handler() {
                            public void handleMessage(Message msg) {
                                // Matching objects are gathered first and removed afterwards,
                                // because removing from mScanItems inside the indexed loop would
                                // shift later elements past the index.
                                List<JSONObject> mdeleteItems = new ArrayList<JSONObject>();
                                for (int i = 0; i < mScanItems.size(); i++) {
                                    JSONObject sku = mScanItems.getJSONObject(i);
                                    // Matches the swiped row's skuId ignoring case, so every scan
                                    // entry for that product is removed.
                                    if (sku.getString("sku_id").equalsIgnoreCase(mMenuList.get(position).skuId)) {
                                        mdeleteItems.add(sku);
                                    }
                                }

                                for (JSONObject row : mdeleteItems) {
                                    mScanItems.remove(row);
                                    // Frees the product's serial numbers so that checkSku accepts
                                    // them again.
                                    mSkuSNList.removeAll(row.getJSONArray("sku_sns"));
                                }
                                mMenuList.remove(position);
                                mAdapter.notifyDataSetChanged();
                                // The total is recomputed from the remaining display rows;
                                // mScanItems is not re-read.
                                reflashTotal();
                            }


                        });
                        break;
                }

                // Returning false lets the swipe list close the menu after the click.
                return false;
            }
        });

        listLayout.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);

        btn_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                commit();
            }
        });

        // 重置
        btn_reset.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                reset();

            }
        });

        // 选择产品按钮
        layout_choose_goods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens only while the SKU field is focusable; its result returns to
                // onActivityResult under request code 105.
                if (et_sku.isFocusable()) {
                    Small.openUri("mobile/skulist?from=incount&hidePrice=true", ErpQCInputActivity.this, 105);
                    overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                }

            }
        });
        zhuTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles per-piece mode; in that mode the quantity row is hidden because
                // checkSkuInfo sets the quantity itself.
                if (switchByeach()) {
                    parentNumView.setVisibility(View.GONE);
                } else {
                    parentNumView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 初始化参数
     */
    private void initValue() {
        // Takes the AUTO_MAX_NUMBER setting when it is set, otherwise 999999.
        max = TextUtils.isEmpty(mSp.getJustSetting("AUTO_MAX_NUMBER")) ? 999999 : Integer.valueOf(mSp.getJustSetting("AUTO_MAX_NUMBER"));
        //设置数量输入框
        setNumEditView(et_qty, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    final String value = et_qty.getText().toString();
                    if (!StringUtil.isEmpty(value) & StringUtil.isNumeric(value)) {
                        // A value at or above max needs confirmation: with max 1000, typing 1000
                        // opens the dialog while 999 goes straight to checkQty; cancelling clears
                        // the field.
                        if (Integer.valueOf(value) >= max) {
                            DialogJst.sendConfrimMessage(mBaseActivity, "数量超过预设值，是否确认输入准确？", new Handler() {
                                //确认
                                public void handleMessage(Message msg) {
                                    int mQty = Integer.parseInt(value);
                                    checkQty(mQty);
                                }
                            }, new Handler() {
                                //取消
                                public void handleMessage(Message msg) {
                                    et_qty.setText("");
                                }
                            });
                        } else {
                            int mQty = Integer.parseInt(value);
                            checkQty(mQty);
                        }
                    } else {
                        // Empty or non-numeric input is discarded with a toast.
                        et_qty.setText("");
                        showToast("请输入正确的商品数量！");
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    DialogJst.showError(mBaseActivity, e, 4);
                }

            }
        });

        // reset puts the screen in its starting state and focuses the inspector field.
        reset();
        // The quantity field's parent row is what the per-piece toggle hides; it starts hidden
        // when isByEach is already on.
        parentNumView = (View) et_qty.getParent();
        parentNumView.setVisibility(isByEach ? View.GONE : View.VISIBLE);

    }

    /**
     * 监听键盘
     */
    TextView.OnEditorActionListener mEditEnterListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the Enter key or editor action triggers a check; the listener returns true in
            // every case, consuming the event.
            if (isKeyEnter(actionId, event)) {
                String value = v.getText().toString().trim();
                if (v.getId() == et_qc_input.getId()) {
                    if (StringUtil.isEmpty(value)) {
                        showToast("请扫描质检员编号");
                        return true;
                    }
                    //检查质检员
                    List<Object> args = new ArrayList<>();
                    args.add(value);
                    post("/app/wms/InCount/InCount.aspx",
                            "CheckQC", args,
                            new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                                    // On failure the inspector field is cleared and refocused, and
                                    // mQcId keeps its previous value.
                                    if (!ajaxInfo.IsSuccess) {
                                        setFocusAndSetText(et_qc_input, "");
                                        return;
                                    }
                                    JSONObject qc = (JSONObject) ajaxInfo.Obj;
                                    // Stores u_id, or 0 if absent, and replaces the scanned code
                                    // with the inspector's name before focus moves to the SKU
                                    // field.
                                    mQcId = StringUtil.getLongValue(qc, "u_id", 0L);
                                    et_qc_input.setText(StringUtil.getString(qc, "name", ""));
                                    setFocus(et_sku);
                                }
                            });

                } else if (v.getId() == et_sku.getId()) {

                    if (StringUtil.isEmpty(value)) {
                        showToast("请扫描商品编号");
                        return true;
                    }
                    // When the warehouse setting demands serial scans, only codes that isSkuSN
                    // accepts go on; if no settings are loaded, this check is skipped.
                    if (_WMSSetting == null ? false : _WMSSetting.PurchaseInMustScanSN) {//扫描精确到sn编号
                        if (isSkuSN(value, "")) {
                            checkSkuEnter(value);
                        } else {
                            showToast("请扫描唯一码");
                        }
                    } else {
                        checkSkuEnter(value);
                    }
                }
            }
            return true;
        }
    };


    /**
     * 检查是否 扫sn还是条码
     */
    private void checkSkuEnter(String s) {
        // checkSkuId can stop the scan before any parsing takes place.
        if (!checkSkuId(s))
            return;

        checkSku(s);
    }


    /**
     * 检查sn（唯一码）或者sku的条形码
     */
    private void checkSku(final String s) {
        et_sku.setText(s);
        // Parses the scanned code; a null result shows an error and clears the field.
        JSONObject snInfo = CommonRequest.parsePurchaseInSkuScanInfo(s);
        if (snInfo == null) {
            setErrorInfo("条码解析失败");
            et_sku.setText("");
            return;
        }

        // A SkuId key in the parse result replaces the raw code, and an optional Qty key presets
        // the quantity, where 0 means none.
        String skuId = snInfo.containsKey("SkuId") ? snInfo.getString("SkuId") : s;
        // Rejects a code already in mSkuSNList, so the same serial cannot be counted twice.
        if (mSkuSNList.contains(skuId)) {
            showToast("唯一码已扫描");
            et_sku.setText("");
            return;
        }
        int Qty = snInfo.containsKey("Qty") ? snInfo.getIntValue("Qty") : 0;
        //获取商品信息
        SkuInfo mSkuInfo = null;
        // Plain codes are looked up in the cache, which also records the scanned id and quantity
        // on the cached entry; serial codes are normalised with Utility.formatSkuSn before the
        // server lookup.
        if (!isSkuSN(skuId, "")) {
            //不是sn
            for (int i = 0; i < mScanSkuInfoList.size(); i++) {
                SkuInfo temp = mScanSkuInfoList.get(i);
                if (temp.SkuId.equalsIgnoreCase(skuId)) {
                    temp.ScanSkuId = skuId;
                    temp.scanQty = Qty;
                    mSkuInfo = temp;
                    break;
                }
            }

        } else {
            //是sn
            skuId = Utility.formatSkuSn(skuId);
        }

        // Copied into a final local so the anonymous handler can read it.
        final int qtyNum = Qty;
        //如果没有查到扫描的商品，再请求后台
        if (mSkuInfo == null) {
            // A successful server result goes through checkEnable; on failure the error is shown
            // and the SKU field is cleared.
            CommonRequest.getSkuInfoFromInCount(skuId, this, new Handler() {
                public void handleMessage(Message msg) {
                    AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                    if (ajaxInfo.IsSuccess) {
                        SkuInfo skuInfo = (SkuInfo) ajaxInfo.Obj;
                        checkEnable(s, qtyNum, skuInfo);
                    } else {
                        DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
                        et_sku.setText("");
                    }
                }

            });
        } else {
            checkSkuInfo(mSkuInfo, s, Qty);
        }

    }

    /**
     * 检查商品是否禁用
     */
    private void checkEnable(final String s, int qtyNum, SkuInfo mSkuInfo) {
        // EnableString 为 -1 表示禁用
        if (mSkuInfo.EnableString.equals("-1")) {
            // The warning dialog and sound are extra: both branches continue to checkSkuInfo, so a
            // disabled product is still recorded.
            DialogJst.showError(mBaseActivity, "商品禁用", 2);
            WaveSound.getInstance().playSkuForbidNoMax(mBaseContext);
            checkSkuInfo(mSkuInfo, s, qtyNum);
        } else {
            checkSkuInfo(mSkuInfo, s, qtyNum);
        }
    }

    /**
     * 检查商品
     */
    private void checkSkuInfo(SkuInfo mSkuInfo, String s, int Qty) {
        // The SKU remembered here is the one to which checkQty later adds the quantity.
        mSkuId = mSkuInfo.SkuId;
        String sn = "";
        // Serial items and per-piece mode fix the quantity. It becomes the sub-pack size when
        // ProducedBatchSkuPack is on and SubPackQty is positive (for example 6), and 1 otherwise.
        // Other items take the cached scanQty if it is positive, else the parsed quantity.
        if (mSkuInfo.IsSkuSN || isByEach) {
            Qty = WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && mSkuInfo.SubPackQty > 0 ? mSkuInfo.SubPackQty : 1;//扫描精确到sn编号的时候
            if (mSkuInfo.IsSkuSN) {
                sn = s;
                // The raw scanned code is recorded as the serial number.
                mSkuSNList.add(sn);
            }

        } else if (mSkuInfo.scanQty > 0) {
            Qty = mSkuInfo.scanQty;
        }

        //增加或修改至扫描列表
        addScanItem(mSkuId, mSkuInfo.PropertiesValue, 0, sn, mSkuInfo.pic);

        // The entry was just created or updated with qty 0 to store properties, picture and
        // serial. A positive quantity is now added at once through checkQty, while 0 leaves the
        // entry at zero and waits for the quantity field.
        if (Qty > 0) {
            //如果数量已经大于0
            et_qty.setText(String.valueOf(Qty));
            checkQty(Qty);
        } else {
            //如果数量为0，等待输入数量
            setFocus(et_qty);
        }
    }

    /**
     * 增加或修改至扫描列表
     */
    private JSONObject addScanItem(String sku_id, String properties, int qty, String sn, String pic) {

        // Gets the existing entry for sku_id or appends a new one, so for a non-null mScanItems
        // this never returns null.
        JSONObject scanItem = findItem(mScanItems, sku_id, true);

        if (!StringUtil.isEmpty(properties)) {
            scanItem.put("property", properties);
        }

        // qty is a delta added to the stored amount: a stored 4 plus qty 2 gives 6.
        if (qty != 0) {
            scanItem.put("qty", scanItem.getIntValue("qty") + qty);
        }

        if (!StringUtil.isEmpty(pic)) {
            scanItem.put("pic", pic);
        }
        if (!StringUtil.isEmpty(sn)) {
            // A serial is appended only once per entry.
            if (!scanItem.getJSONArray("sku_sns").contains(sn)) {
                scanItem.getJSONArray("sku_sns").add(sn);

            }
        }
        return scanItem;
    }

    /**
     * 依次遍历扫描项，判断当前扫描项是否在添加的信息集合中
     */
    private JSONObject findItem(JSONArray array, String sku_id, boolean created) {
        // Matching ignores case and refreshes the matched entry's sort timestamp. With created
        // false, an unknown id yields null; otherwise a zeroed entry is appended and returned.
        if (array == null) {
            return null;
        }
        if (array.size() > 0) {
            for (int i = 0; i < array.size(); i++) {
                JSONObject item = array.getJSONObject(i);
                if (!item.getString("sku_id").toUpperCase().equals(sku_id.toUpperCase())) {
                    continue;
                }
                // The timestamp marks the latest touch; updateScanitemInfo copies it into the
                // display rows before sorting.
                item.put("sort", System.currentTimeMillis());
                return item;
            }
        }

        if (!created) {
            return null;
        }
        JSONObject p = new JSONObject();
        p.put("sku_id", sku_id);
        p.put("name", "");
        p.put("pic", "");
        p.put("property", "");
        p.put("qty", 0);
        p.put("sku_sns", new JSONArray());
        p.put("sort", System.currentTimeMillis());
        array.add(p);

        return p;

    }

    /**
     * 刷新列表
     */
    private void reflashTotal() {
        // Sums the display rows: quantities 3 and 5 show 入库清单（8）.
        total = 0;
        for (SkuItem row : mMenuList) {
            total += row.qty;
        }
        tv_total.setText("入库清单（" + total + "）");


    }

    /**
     * 检查输入的数量
     */
    private void checkQty(int qtyNum) {
        //如果数量超过最大输入值，重新输入数量
        if (qtyNum > StringUtil.MaxInputCount) {
            setFocus(et_qty);
            return;
        }

        //累加数量至扫描列表
        addScanItem(mSkuId, "", qtyNum, "", "");

        // After the addition, the whole display list is rebuilt from mScanItems.
        updateScanitemInfo();

        // Clearing both fields and focusing the SKU field readies the screen for the next scan.
        et_qty.setText("");
        et_sku.setText("");
        setFocus(et_qty, false);
        setFocus(et_sku, true);
        playEnd();

    }

    /**
     * 更新扫描列表
     */
    private void updateScanitemInfo() {
        // Rebuilds mMenuList in place, so the instance the adapter holds stays the same.
        total = 0;
        mMenuList.clear();
        Long start = System.currentTimeMillis();
        Log.i("开始时间:", start + "");
        for (int i = 0; i < mScanItems.size(); i++) {
            SkuItem row = new SkuItem();
            JSONObject temp = mScanItems.getJSONObject(i);
            row.properties = temp.getString("property");
            row.skuId = temp.getString("sku_id");
            row.qty = temp.getIntValue("qty");
            row.pic = temp.getString("pic");
            row.sort = temp.getLongValue("sort");

            total += row.qty;
            mMenuList.add(row);
        }
        tv_total.setText("入库清单（" + total + "）");

        // Order comes from SkuItem's own comparison, applied to rows that carry each entry's sort
        // timestamp.
        Collections.sort(mMenuList);
        mAdapter.changeListData(mMenuList, bins, mPOItems, mUnIoItems, false, 0);
        Long ends = System.currentTimeMillis();
        Log.i("结束时间:", ends + "");
        Log.i("时间差:", (ends - start) + "");
        tv_total.setText("入库清单（" + total + "）");
    }


    /**
     * 质检录入
     */
    private void commit() {
        // Nothing is sent when no product was scanned or when every entry still has quantity 0.
        if (mScanItems.size() < 1) {
            showToast("当前没有扫描商品");
            return;
        }

        JSONArray mSkus = new JSONArray();
        JSONObject sn2skuMap = new JSONObject();

        for (int i = 0; i < mScanItems.size(); i++) {
            JSONObject temp = new JSONObject();
            JSONObject scanItems = mScanItems.getJSONObject(i);

            String SkuId = StringUtil.getString(scanItems, "sku_id", "");
            int Qty = StringUtil.getIntValue(scanItems, "qty", 0);

            // Entries left at quantity 0, such as a scan whose quantity was never entered, are
            // left out of the request.
            if (Qty == 0) {
                continue;
            }
            temp.put("SkuId", SkuId);
            temp.put("Qty", Qty);

            // Each serial maps to its product id, so a product A01 with serials S1 and S2 adds
            // S1→A01 and S2→A01.
            if (scanItems.containsKey("sku_sns") && scanItems.getJSONArray("sku_sns").size() > 0) {
                JSONArray sns = scanItems.getJSONArray("sku_sns");
                for (int j = 0; j < sns.size(); j++) {
                    sn2skuMap.put(sns.getString(j), SkuId);
                }
            }
            mSkus.add(temp);
        }

        if (mSkus.size() < 1) {
            showToast("当前没有扫描商品");
            return;
        }

        // Arguments go in this order: the inspector id as text, the SkuId/Qty array, and the
        // serial-to-product map, the last two as JSON strings.
        List<Object> args = new ArrayList<Object>();
        args.add(String.valueOf(mQcId));
        args.add(mSkus.toJSONString());
        args.add(sn2skuMap.toJSONString());

        post("/app/wms/InCount/InCount.aspx",
                "SaveQcCount", args,
                new Handler() {
                    public void handleMessage(Message msg) {
                        AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                        // On failure the scanned state is kept, so the user can submit again.
                        if (!ajaxInfo.IsSuccess) {
                            return;
                        }
                        try {
                            Log.e("----2", ajaxInfo.SrcReturnValue);
                            showToast("质检录入成功");
                            playEnd();
                            // A successful save clears the screen for the next inspector.
                            reset();
                        } catch (Exception e) {
                            DialogJst.showError(mBaseActivity, e, 4);
                        }
                    }
                });

    }

    /**
     * 重置
     */
    private void reset() {
        // Clears the inputs, totals and every scan collection; mScanItems and mMenuList get new
        // instances, and the new list is handed to the adapter so the view drops the old rows.
        et_qc_input.setText("");
        et_sku.setText("");
        et_qty.setText("");
        tv_total.setText("入库清单（0）");
        mQcId = 0;
        total = 0;
        mMenuList = new ArrayList<SkuItem>();
        mScanSkuInfoList = new ArrayList<SkuInfo>();
        mPOItems = new JSONArray();
        mUnIoItems = new JSONObject();
        mSkuSNList.clear();
        bins.clear();
        mSkuId = "";
        mScanItems = new JSONArray();
        mAdapter.changeListData(mMenuList, bins, mPOItems, mUnIoItems, false, 0);
        // Focus goes to the inspector field and the other two fields are passed false, since an
        // inspector must be scanned first.
        setFocus(et_qc_input, true);
        setFocus(et_sku, false);
        setFocus(et_qty, false);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 105 is the product picker started from layout_choose_goods; a returned skuid runs
        // the same check as a scan.
        if (requestCode == 105 && data != null) {
            String skuid = data.getStringExtra("skuid");
            if (!StringUtil.isEmpty(skuid)) {
                et_sku.setText(skuid);
                checkSkuEnter(skuid);
            }
        }

    }

    @Override
    public String getEachTag() {
        return "IN_COUNT_EACH";
    }

}
