/*
 * Builds a scattered-goods put-away task: the user fills numbered grids with SKUs and quantities,
 * then sends them to the server as one task. Settings saved under "scattered_config" choose the
 * source (SKU scan, order, express, purchase or in-warehouse document), the temporary location and
 * the operation mode. In bin mode one grid is open at a time in currentMap, and gridNext files it
 * into submitMap. In SKU mode each new SKU is placed in the next grid in turn and kept in
 * scatteredSkuList, which submit turns into submitMap. Scans pass through checkSku or loadPackInfo
 * to checkQty, and document numbers pass through getData; both paths fill mData, the rows in the
 * swipe-to-delete list.
 */
package com.tortarel.JustErp.app.wms.erp.scattered2bin;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.ErpScatteredToBinCreateAdapter;
import com.tortarel.JustErp.app.wms.model.ScatteredSkuListModel;
import com.tortarel.JustErp.app.wms.model.ScatteredSkuModel;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.PackSearchModel;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.logic.view.CpButton;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.utils.CommonUtil;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Handles clicks for the save, next, reset, settings and back views registered in initComponse;
 * list rows are deleted through the swipe menu instead.
 */
public class ErpScatteredToBinCreateActivity extends ErpBaseActivity implements View.OnClickListener {
    private EditText dyNoEdit, skuEdit, goodsCountEdit, et_scattered_box_total, et_inCount;
    private RelativeLayout dyLayout, goodNoLayout, qtyLayout, layout_scattered_box_total, layout_scattered_box, layout_scattered_box_by_sku, layout_inCount;
    /**
     * et_scattered_box_by_sku shows the grid number in SKU mode, and checkQty, clearCurrentGrid
     * and removeListSku read it back as the grid being viewed.
     */
    private TextView et_scattered_box_by_sku, whType, fromType, dyLabel;
    private LinearLayout settingLayout, mLayoutWareHouseQty;
    private CpButton saveBtn, nextBtn;
    private LinearLayout resetBtn;
    private SwipeMenuListView goodItemsLv;
    private ErpScatteredToBinCreateAdapter mAdapter;
    private TextView currentGridCount, mSkuLabelTV, mTvWareHouseQty;
    /**
     * Shows the current grid number in bin mode.
     */
    private TextView scatteredBoxEdit;
    private View selectSkuBtn;
    /**
     * Rows of the visible list, each a JSON object with sku_id, count, sku_name and properties. In
     * bin mode it holds the open grid; in SKU mode it holds the grid last touched, rebuilt from
     * scatteredSkuList.
     */
    private List<JSONObject> mData = new ArrayList<>();
    /**
     * Grids keyed by grid number, each mapping SKU id to quantity; its JSON form is the skuList
     * field that submit sends.
     */
    private Map<Integer, Map<String, BigDecimal>> submitMap = new HashMap<>();
    /**
     * SKU id to quantity for the open grid, filled by checkQty in bin mode and by getData;
     * gridNext replaces it with a new map once it is stored in submitMap.
     */
    private Map<String, BigDecimal> currentMap = new HashMap<>();
    /**
     * SKU last validated by checkSku or read from a pack; checkQty swaps it for an empty SkuInfo
     * once its quantity is recorded.
     */
    private SkuInfo currentSku = null;
    /**
     * Quantity the server reported for currentSku at the temporary location; checkQty refuses any
     * entry that would push that SKU's total across all grids above it.
     */
    private BigDecimal currentQty = BigDecimal.ZERO;
    /**
     * SKU-mode store holding one entry per SKU id with its grid and accumulated count; submit
     * derives submitMap from it.
     */
    private ScatteredSkuListModel mScatteredSkuListModel = new ScatteredSkuListModel();
    /**
     * In bin mode, the grid being filled; in SKU mode, the grid the next new SKU gets, cycling
     * from 1 to gridTotal.
     */
    private int gridNo = 1;
    /**
     * Grid count typed by the user in SKU mode; it stays zero until entered.
     */
    private int gridTotal = 0;
    /**
     * Sent with getData and submit, and lets purchase items skip the from_qty test in checkBinQty.
     */
    private boolean isAllowFreePick = false;//是否允许自由拣货
    /**
     * Defaults used when no config is saved, which getConfig overwrites. mRecordWhType is the
     * configured location type, mWhType the one sent to the server, and mCurrentNo the last
     * document number queried.
     */
    private String mFromType = "sku", mRecordWhType = "default", mWhType = "default", mOperationType = "bin", mCurrentNo;
    /**
     * Unique codes already accepted; onSkuIdEnter refuses a repeat. Nothing in this class removes
     * entries, so a code stays refused for the rest of the screen.
     */
    private List<String> snList = new ArrayList<>();
    /**
     * In SKU mode checkQty recomputes it as the total of the grid just shown, not of every grid.
     */
    private BigDecimal allCount = BigDecimal.ZERO;  //用于存储所有格子的商品总数
    private BigDecimal currentCount = BigDecimal.ZERO;  //用于存储当前格子的商品总数

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_scattered_to_bin_create);
        // Views must be bound before initValue, because getConfig and initFromType set text and
        // visibility on them, qtyLayout included.
        initComponse();
        initValue();
    }

    @Override
    protected String pageName() {
        return "创建散货上架任务";
    }

    private void initValue() {
        setTitle("任务录入");
        getConfig();
        // The list must exist before any SKU-mode scan, submit, hasData or removeListSku walks it.
        mScatteredSkuListModel.scatteredSkuList = new ArrayList<>();
    }

    private void initComponse() {
        mSkuLabelTV = (TextView) findViewById(R.id.input_label);
        dyNoEdit = (EditText) findViewById(R.id.dy_no_edit);
        dyLayout = (RelativeLayout) findViewById(R.id.dyLayout);
        goodNoLayout = (RelativeLayout) findViewById(R.id.good_no_layout);
        settingLayout = (LinearLayout) findViewById(R.id.settingLayout);
        scatteredBoxEdit = (TextView) findViewById(R.id.scattered_box_edit);
        skuEdit = (EditText) findViewById(R.id.goods_no_edit);
        goodsCountEdit = (EditText) findViewById(R.id.goods_count_edit);
        goodItemsLv = (SwipeMenuListView) findViewById(R.id.good_items_lv);
        saveBtn = (CpButton) findViewById(R.id.save_btn);
        nextBtn = (CpButton) findViewById(R.id.next_btn);
        resetBtn = (LinearLayout) findViewById(R.id.reset_btn);
        et_scattered_box_total = (EditText) findViewById(R.id.et_scattered_box_total);
        whType = (TextView) findViewById(R.id.wh_type);
        fromType = (TextView) findViewById(R.id.from_type);
        dyLabel = (TextView) findViewById(R.id.dyLabel);
        mTvWareHouseQty = (TextView) findViewById(R.id.tv_warehouse_qty);
        mLayoutWareHouseQty = (LinearLayout) findViewById(R.id.layout_warehouse_qty);

        layout_scattered_box_total = (RelativeLayout) findViewById(R.id.layout_scattered_box_total);
        layout_scattered_box = (RelativeLayout) findViewById(R.id.layout_scattered_box);
        layout_scattered_box_by_sku = (RelativeLayout) findViewById(R.id.layout_scattered_box_by_sku);
        et_scattered_box_by_sku = (TextView) findViewById(R.id.et_scattered_box_by_sku);
        layout_inCount = (RelativeLayout) findViewById(R.id.layout_inCount);
        et_inCount = (EditText) findViewById(R.id.et_inCount);
        selectSkuBtn = findViewById(R.id.incount_goods_select_btn);

        // Registers the base activity's text-change listeners; goodsCountEdit gets the numeric
        // variant.
        addEditChangTextListener(et_scattered_box_total);
        addEditChangTextListener(skuEdit);
        addEditChangTextListener(dyNoEdit);
        addEditChangTextListener(et_inCount);
        addEditChangNumTextListener(goodsCountEdit);

        saveBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        resetBtn.setOnClickListener(this);
        // backBtn is a base activity field; its clicks go to onClick below.
        backBtn.setOnClickListener(this);
        mAdapter = new ErpScatteredToBinCreateAdapter(mData, this);
        goodItemsLv.setAdapter(mAdapter);
        goodItemsLv.setMenuCreator(creator);
        goodItemsLv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // Index 0 is the only item the creator adds, the delete button; the row is removed
                // only after the user confirms.
                switch (index) {
                    case 0:
                        DialogJst.sendConfrimMessage(mBaseActivity, "确认删除？", new DialogJst.OnActionListener() {
                            @Override
                            public void onConfirm() {
                                removeListSku(position);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        break;
                }
                // false : close the menu; true : not close the menu
                return false;
            }
        });
        goodItemsLv.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        // Tapping the title scrolls the list back to its first row.
        findViewById(R.id.top_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goodItemsLv.smoothScrollToPosition(0);
            }
        });

        settingLayout.setOnClickListener(this);

        currentGridCount = (TextView) findViewById(R.id.currentGridCount);

        // 商品输入完成
        setNumEditView(goodsCountEdit, new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message arg0) {
                // Runs when quantity entry finishes. Blank input only refocuses and a non-quantity
                // is refused. A value at or above the configured SKU limit needs confirmation
                // before the range check and checkQty(qty, true).
                String numCount = goodsCountEdit.getText().toString().trim();

                numCount = StringUtil.formatInput(numCount);

                if (StringUtil.isEmpty(numCount)) {
                    goodsCountEdit.setText("");
                    setFocusAndSetTextNoDelay(goodsCountEdit, "");
                    return true;
                }

                if (!StringUtil.isQty(numCount)) {
                    DialogJst.showError(mBaseActivity, getString(R.string.err_number_out));
                    goodsCountEdit.setText("");
                    setFocusAndSetTextNoDelay(goodsCountEdit, "");
                    return true;
                }

                final BigDecimal qty = DecimalUtil.toBigDecimal(numCount);
                // Example: with a limit of 100, typing 100 asks for confirmation, while 99 goes
                // straight to the range check.
                if (DecimalUtil.greaterOrEqualThan(qty, mSp.getSkuQtyLimit())) {
                    DialogJst.sendConfrimMessage(mBaseActivity, "数量超过预设值，是否确认输入准确？", new DialogJst.OnActionListener() {
                        @Override
                        public void onConfirm() {
                            // The range check is repeated here because the confirm path does not
                            // reach the else branch. Accepted values are above zero and below
                            // MaxInputCount, so MaxInputCount itself is refused.
                            if (DecimalUtil.smallerAndEqualZero(qty) || DecimalUtil.greaterOrEqualThan(qty, DecimalUtil.MaxInputCount)) {
                                DialogJst.showError(mBaseActivity, getString(R.string.err_number_out));
                                setFocusAndSetTextNoDelay(goodsCountEdit, "");
                                return;
                            }
                            checkQty(qty, true);
                        }

                        @Override
                        public void onCancel() {
                            goodsCountEdit.setText("");
                        }
                    });
                } else {
                    if (DecimalUtil.smallerAndEqualZero(qty) || DecimalUtil.greaterOrEqualThan(qty, DecimalUtil.MaxInputCount)) {
                        DialogJst.showError(mBaseActivity, getString(R.string.err_number_out));
                        setFocusAndSetTextNoDelay(goodsCountEdit, "");
                        return true;
                    }
                    checkQty(qty, true);
                }
                return true;
            }
        }));


        // Opens the SKU list for the current location type; the chosen SKU comes back through
        // onActivityResult with request code 105.
        selectSkuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("from", "incount");
                bundle.putString("whType", mWhType);
                RouterUtil.startActivityForResult(ErpScatteredToBinCreateActivity.this, "/mobile/skulist", bundle, 105);
            }
        });
        zhuTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The quantity row is hidden when switchByeach returns true. qtyLayout is assigned
                // just below, but this body only runs on a click after setup has finished.
                qtyLayout.setVisibility(switchByeach() ? View.GONE : View.VISIBLE);
                setFocusAndSetTextNoDelay(skuEdit, "");
            }
        });

        qtyLayout = (RelativeLayout) findViewById(R.id.qty_layout);
        qtyLayout.setOnClickListener(this);

        //格子总数输入完成
        setNumEditView(et_scattered_box_total, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {

                // Only a positive whole number is accepted as the SKU-mode grid count. The single
                // `|` evaluates both tests, and either failure shows the same message.
                String countStr = et_scattered_box_total.getText().toString().trim();
                if (StringUtil.isEmpty(countStr) | !StringUtil.isNumeric(countStr)) {
                    DialogJst.showError(mBaseActivity, "格子总数必须大于0");
                    return true;
                }
                int count = Integer.parseInt(countStr);
                if (count <= 0) {
                    DialogJst.showError(mBaseActivity, "格子总数必须大于0");
                    return true;
                }

                gridTotal = count;
                // Focus moves to the in-warehouse document field if it is showing, otherwise to
                // the SKU field.
                if (layout_inCount.getVisibility() == View.VISIBLE)
                    setFocusAndSetTextNoDelay(et_inCount, "");
                else if (goodNoLayout.getVisibility() == View.VISIBLE)
                    setFocusAndSetTextNoDelay(skuEdit, "");
                return true;
            }
        }));

        // 商品编码输入完成
        skuEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (isKeyEnterNew(actionId, event)) {

                    // For location type bin.1.add the scan is tried as a pack number first,
                    // falling back to an SKU code; for any other type it is treated as an SKU
                    // code.
                    String skuId = Utility.formatSkuId(skuEdit);
                    if (TextUtils.equals(mRecordWhType, "bin.1.add")) {
                        mSkuLabelTV.setText("箱号|条码");
                        loadPackInfo(skuId);
                    } else {
                        mSkuLabelTV.setText("商品编码");
                        onSkuIdEnter(skuId);
                    }

                }
                return true;
            }
        });

        //单号
        dyNoEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (isKeyEnterNew(actionId, event)) {
                    String dyNo = view.getText().toString().trim();
                    // Spaces are removed anywhere in the number, not only at the ends.
                    dyNo = dyNo.replaceAll(" ", "");
                    String no = dyNo;

                    if (StringUtil.isEmpty(no)) {
                        DialogJst.showError(mBaseActivity, "请输入单据号");
                        return true;
                    }

                    // Only the express, order and purchase sources query from this field; any
                    // other source ignores the enter key here.
                    if (mFromType.equalsIgnoreCase("express")) {
                        getData("express", no);//快递单号
                    } else if (mFromType.equalsIgnoreCase("order")) {
                        getData("order", no);//订单号
                    } else if (mFromType.equalsIgnoreCase("purchase")) {
                        // A purchase task takes one purchase number, so a second number is refused
                        // once one is loaded and the open grid has items.
                        if (!StringUtil.isEmpty(mCurrentNo) && currentMap.size() > 0) {
                            ToastUtil.getInstance().showToast("采购单号不支持多选");
                            return true;
                        }
                        getData("purchase", no);//采购单
                    }

                }
                return true;
            }
        });

        et_inCount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnterNew(actionId, event)) {
                    String inCount = v.getText().toString().trim();
                    // A non-empty in-warehouse document number is looked up with type inout.
                    if (StringUtil.isEmpty(inCount)) {
                        DialogJst.showError(mBaseActivity, "请输入单据号");
                    } else
                        getData("inout", inCount);//仓内单据
                }
                return true;
            }
        });
    }

    /**
     * Normalises the code, writes it back to the field and passes it to checkSku, unless it is a
     * unique code already in snList.
     */
    private void onSkuIdEnter(String sku) {
        sku = Utility.formatSkuId(sku);
        skuEdit.setText(sku);
        if (snList.contains(sku)) {
            DialogJst.showError(mBaseActivity, "该唯一码已扫描");
            skuEdit.setText("");
            setFocusAndSetTextNoDelay(skuEdit, "");
        } else
            checkSku(sku);
    }

    /**
     * Looks the scan up as a pack. A missing, empty or failed reply, or an exception, falls back
     * to onSkuIdEnter with the raw scan, so the same field accepts both pack numbers and SKU
     * codes.
     */
    private void loadPackInfo(final String skuId) {
        CommonRequest.getPackInfo(this, formatPackId(skuId), new CommonRequest.OnPackLoadListener() {

            @Override
            public void onPackLoaded(AjaxInfo obj) {
                try {
                    if (obj == null || StringUtil.isEmpty(obj.SrcReturnValue)) {
                        onSkuIdEnter(skuId);
                        return;
                    }
                    if (!obj.IsSuccess) {
                        onSkuIdEnter(skuId);
                        return;
                    }

                    if (obj.SrcReturnValue != null && !StringUtil.isEmpty(obj.SrcReturnValue)) {

                        PackSearchModel packSearchModel = JSON.parseObject(obj.SrcReturnValue, PackSearchModel.class);

                        // A pack is accepted only if the server reports it on the one named
                        // temporary location. Any other location refuses the scan without trying
                        // an SKU lookup.
                        if (!TextUtils.equals(packSearchModel.bin, "补货暂存位")) {
                            DialogJst.showError(mBaseActivity, "箱[" + skuEdit.getText().toString() + "]不在补货暂存位上。", 4);
                            setFocusAndSetTextNoDelay(skuEdit, "");
                            return;
                        }

                        List<PackSearchModel.PackItemsBean> packItems = packSearchModel.pack_items;
                        if (packItems != null && !packItems.isEmpty()) {
                            // Each pack line becomes currentSku in turn and is added with
                            // checkQty(..., false), which skips the location stock check. In bin
                            // mode, repeats of one SKU merge into one row.
                            for (PackSearchModel.PackItemsBean item : packItems) {
                                SkuInfo sku = new SkuInfo();
                                sku.SkuId = item.sku_id;
                                sku.Qty = item.qty;
                                sku.PropertiesValue = item.properties_value;
                                sku.name = item.name;

                                currentSku = sku;

                                checkQty(sku.Qty, false);

                            }
                        } else {
                            DialogJst.showError(ErpScatteredToBinCreateActivity.this, "箱为空", 2);
                            setFocusAndSetTextNoDelay(skuEdit, "");
                        }
                    }
                } catch (Exception e) {
                    DialogJst.showError(mBaseActivity, e, 1);
                    onSkuIdEnter(skuId);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Save needs at least one stored grid, open-grid entry or SKU-mode entry. Settings open
        // only when hasData is false; the result, request code 100, reruns getConfig, which can
        // change the source and mode.
        int i = v.getId();
        if (i == R.id.save_btn) {
            if (!hasData()) {
                DialogJst.showError(mBaseActivity, "请先添加商品");
                return;
            }
            submit();

        } else if (i == R.id.reset_btn) {
            clearCurrentGrid();

        } else if (i == R.id.next_btn) {
            gridNext();

        } else if (i == R.id.settingLayout) {
            if (hasData()) {
                ToastUtil.getInstance().showToast("当前数据未提交，不能修改设置！");
                return;
            }
            Intent it = new Intent();
            it.setClass(this, ErpScatteredToBinSettingActivity.class);
            startActivityForResult(it, 100);
            this.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);

        } else if (i == R.id.top_back_btn) {
            onBackPressed();

        }
    }

    /**
     * Discards the open grid: inputs, currentMap, the visible rows and the last document number
     * are cleared, and currentCount is taken off allCount. Grids already stored in submitMap are
     * left as they are.
     */
    private void clearCurrentGrid() {
        //清除当前录入数据
        dyNoEdit.setText("");
        skuEdit.setText("");
        goodsCountEdit.setText("");


        allCount = DecimalUtil.subtract(allCount,currentCount);//删除已录入商品时，将原商品总数减去当前格子商品总数
        currentCount = BigDecimal.ZERO;

        currentMap.clear();
        currentGridCount.setText(DecimalUtil.getShowBigDecimal(currentCount));
        mData.clear();
        mAdapter.updateData(mData); //清除当前格子的展示数据
        // Focus returns to the field that the source type reads from.
        if (mFromType.equalsIgnoreCase("sku")) {
            setFocusAndSetTextNoDelay(skuEdit, "");
        } else if (mFromType.equalsIgnoreCase("inCount")) {
            setFocusAndSetTextNoDelay(et_inCount, "");
        } else {
            setFocusAndSetTextNoDelay(dyNoEdit, "");
        }
        mCurrentNo = "";
        currentQty = BigDecimal.ZERO;
        mTvWareHouseQty.setText("");
        mLayoutWareHouseQty.setVisibility(View.GONE);

        // In SKU mode the rows came from scatteredSkuList, so every list entry in the grid shown
        // in the label is removed as well. If any were removed, gridNo returns to that grid and
        // the next new SKU refills it. Example: label 2 with two SKUs in grid 2 removes both and
        // sets gridNo to 2.
        if (mFromType.equalsIgnoreCase("sku") && mOperationType.equals("sku")) {
            int labelNo = StringUtil.toInt(et_scattered_box_by_sku.getText().toString());
            boolean isChange = false;
            if (labelNo > 0) {
                if (!CommonUtil.isEmptyList(mScatteredSkuListModel.scatteredSkuList)) {
                    Iterator<ScatteredSkuModel> iterator = mScatteredSkuListModel.scatteredSkuList.iterator();
                    while (iterator.hasNext()) {
                        ScatteredSkuModel s = iterator.next();
                        if (s.grid == labelNo) {
                            iterator.remove();
                            isChange = true;
                        }
                    }
                }
                if (isChange)
                    gridNo = labelNo;
            }
        }
    }


    private void gridNext() {  //下一格

        // An empty grid cannot be filed.
        if (currentMap.size() == 0) {
            ToastUtil.getInstance().showToast("当前格子无数据");
            return;
        }

        // Grids are stored under their number in scan order. An existing entry for the same number
        // is replaced, since the open grid's map holds that grid's full totals.
        submitMap.put(gridNo, currentMap);//背筐按格号顺序存入
        // A new map is needed because submitMap holds the old one by reference; clearing it
        // instead would empty the stored grid.
        currentMap = new HashMap<String, BigDecimal>();
        currentCount = BigDecimal.ZERO;
        // Example: filing grid 3 opens grid 4 and shows 4 in whichever grid field the mode uses.
        gridNo = gridNo + 1;

        if (mOperationType.equals("bin")) {
            scatteredBoxEdit.setText("" + gridNo);
        } else if (mOperationType.equals("sku")) {
            et_scattered_box_by_sku.setText("" + gridNo);
        }
        currentGridCount.setText("0");
        mData.clear();
        mAdapter.updateData(mData);
        // initFromType refocuses the input field for the source type.
        initFromType();

    }

    private void getConfig() {
        // Reads the saved settings. With none saved, the field defaults stand: SKU source, default
        // location, bin mode and no free pick.
        String mConfig = mSp.getString("scattered_config");

        if (!StringUtil.isEmpty(mConfig)) {
            JSONObject jo = JSON.parseObject(mConfig);
            mFromType = jo.getString("fromType");
            mRecordWhType = jo.getString("whType");
            // A changed location type makes any shown temporary-location quantity stale, so it is
            // hidden.
            if (!TextUtils.equals(mRecordWhType, mWhType)) {
                mTvWareHouseQty.setText("");
                mLayoutWareHouseQty.setVisibility(View.GONE);
            }
            // bin.1.add is used only inside this class, to turn on pack scanning and set labels;
            // server calls get default instead.
            mWhType = mRecordWhType.equals("bin.1.add") ? "default" : mRecordWhType;
            // The saved operation type applies only to the SKU source and only when it is
            // non-empty; every other case uses bin mode.
            mOperationType = (!StringUtil.isEmpty(jo.getString("operationType"))) && mFromType.equalsIgnoreCase("sku") ? jo.getString("operationType") : "bin";
            // isAllowFreePick is false when the key is absent.
            isAllowFreePick = jo.containsKey("isAllowFreePick") ? jo.getBoolean("isAllowFreePick") : false;
        }
        if (TextUtils.equals(mRecordWhType, "bin.1.add")) {
            mSkuLabelTV.setText("箱号|条码");
        } else {
            mSkuLabelTV.setText("商品编码");
        }

        if (mOperationType.equals("bin")) {
            scatteredBoxEdit.setText("" + gridNo);
        } else if (mOperationType.equals("sku")) {
            et_scattered_box_by_sku.setText("" + gridNo);
        }

        initFromType();

        switch (mRecordWhType) {
            case "in":
                whType.setText("区域：进货暂存位");
                break;
            case "pick":
                whType.setText("区域：拣货暂存位");
                break;
            case "return":
                whType.setText("区域：销退暂存位");
                break;
            case "bin.1.add":
                whType.setText("区域：通用补货暂存位");
                break;
            default:
                whType.setText("区域：通用暂存位");

        }

        // Bin mode shows the single grid number; for a purchase source, save becomes the main
        // button and next is hidden, so a purchase task fills one grid. SKU mode shows the
        // grid-total and per-SKU grid fields, hides next and asks for the grid total first.
        switch (mOperationType) {
            case "bin":
                layout_scattered_box.setVisibility(View.VISIBLE);
                layout_scattered_box_by_sku.setVisibility(View.GONE);
                layout_scattered_box_total.setVisibility(View.GONE);
                scatteredBoxEdit.setText("" + gridNo);
                if (mFromType.equalsIgnoreCase("purchase")) {
                    saveBtn.setBackgroundColor(getResources().getColor(R.color.blue_bg));
                    saveBtn.setTextColor(getResources().getColor(R.color.white));
                    nextBtn.setVisibility(View.GONE);
                } else {
                    nextBtn.setVisibility(View.VISIBLE);
                    saveBtn.setBackgroundColor(getResources().getColor(R.color.white));
                    saveBtn.setTextColor(getResources().getColor(R.color.blue_bg));
                }
                break;
            case "sku":
                if (!mFromType.equalsIgnoreCase("order") && !mFromType.equalsIgnoreCase("express") && !mFromType.equalsIgnoreCase("purchase")) {
                    layout_scattered_box.setVisibility(View.GONE);
                    layout_scattered_box_by_sku.setVisibility(View.VISIBLE);
                    layout_scattered_box_total.setVisibility(View.VISIBLE);
                    et_scattered_box_by_sku.setText("" + gridNo);
                    nextBtn.setVisibility(View.GONE);
                    saveBtn.setBackgroundColor(getResources().getColor(R.color.blue_bg));
                    saveBtn.setTextColor(getResources().getColor(R.color.white));
                    setFocusAndSetTextNoDelay(et_scattered_box_total,"");
                }
                break;
            default:
                layout_scattered_box.setVisibility(View.VISIBLE);
                layout_scattered_box_by_sku.setVisibility(View.GONE);
                layout_scattered_box_total.setVisibility(View.GONE);

                // Any other operation type keeps the bin layout and shows the quantity row only
                // when not scanning per each.
                if (!isByEach) {
                    qtyLayout.setVisibility(View.VISIBLE);
                } else {
                    qtyLayout.setVisibility(View.INVISIBLE);
                }
                break;

        }

    }


    private void initFromType() {
        // Shows the source label and only the input row that source uses, then focuses it.
        // Document sources hide the quantity row because their quantities come from the server.
        switch (mFromType) {
            case "order":
                fromType.setText("来源：订单");
                dyLabel.setText("订单号");
                layout_inCount.setVisibility(View.GONE);
                goodNoLayout.setVisibility(View.GONE);
                dyLayout.setVisibility(View.VISIBLE);
                qtyLayout.setVisibility(View.GONE);
                setFocusAndSetTextNoDelay(dyNoEdit, "");
                break;
            case "express":
                fromType.setText("来源：快递单");
                dyLabel.setText("快递单号");
                layout_inCount.setVisibility(View.GONE);
                goodNoLayout.setVisibility(View.GONE);
                dyLayout.setVisibility(View.VISIBLE);
                qtyLayout.setVisibility(View.GONE);
                setFocusAndSetTextNoDelay(dyNoEdit, "");
                break;
            case "sku":
                fromType.setText("来源：商品编码");
                dyLayout.setVisibility(View.GONE);
                layout_inCount.setVisibility(View.GONE);
                goodNoLayout.setVisibility(View.VISIBLE);
                if (!isByEach) {
                    qtyLayout.setVisibility(View.VISIBLE);
                } else {
                    qtyLayout.setVisibility(View.GONE);
                }
                setFocusAndSetTextNoDelay(skuEdit, "");
                break;
            case "purchase":
                fromType.setText("来源：采购单");
                dyLabel.setText("采购单号");
                layout_inCount.setVisibility(View.GONE);
                goodNoLayout.setVisibility(View.GONE);
                dyLayout.setVisibility(View.VISIBLE);
                qtyLayout.setVisibility(View.GONE);
                setFocusAndSetTextNoDelay(dyNoEdit, "");
                break;
            case "inCount":
                fromType.setText("来源：仓内单据");
                layout_inCount.setVisibility(View.VISIBLE);
                goodNoLayout.setVisibility(View.GONE);
                dyLayout.setVisibility(View.GONE);
                qtyLayout.setVisibility(View.GONE);
                setFocusAndSetTextNoDelay(et_inCount, "");
                break;
            default:
                // Unknown source types are treated like the SKU source, except that layout_inCount
                // visibility is left as it was.
                fromType.setText("来源：商品编码");
                dyLayout.setVisibility(View.GONE);
                goodNoLayout.setVisibility(View.VISIBLE);
                if (!isByEach) {
                    qtyLayout.setVisibility(View.VISIBLE);
                } else {
                    qtyLayout.setVisibility(View.GONE);
                }
                setFocusAndSetTextNoDelay(skuEdit, "");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            // Request 100 is the settings screen, and its saved values are reloaded.
            if (requestCode == 100) {//设置页面返回
                getConfig();
            } else if (requestCode == 105) {//在仓单据选择商品返回
                if (data != null) {
                    // A non-empty SKU id from the list screen is shown in the SKU field and
                    // validated with checkSku.
                    String skuId = data.getStringExtra("skuid");
                    if (!StringUtil.isEmpty(skuId)) {
                        skuEdit.setText(skuId);
                        checkSku(skuId);
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving with entered data asks for confirmation. On confirm, the base back behaviour is
        // called through the outer class, because inside the listener `this` is the listener.
        if (hasData()) {
            DialogJst.sendConfrimMessage(this, "商品列表有商品扫码数据是否确认退出？", new DialogJst.OnActionListener() {
                @Override
                public void onConfirm() {
                    ErpScatteredToBinCreateActivity.super.onBackPressed();
                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Builds the one-item swipe menu whose item is index 0 in the click listener; its width is 90
     * dp converted to pixels.
     */
    private SwipeMenuCreator creator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu) {
            // create "open" item
            SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
            // set item background
            openItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
            // set item width
            openItem.setWidth(DensityUtil.dp2px(90.0F));
            // set item title
            openItem.setTitle("删 除");
            // set item title fontsize
            openItem.setTitleSize(18);
            // set item title font color
            openItem.setTitleColor(Color.WHITE);
            // add to menu
            menu.addMenuItem(openItem);

        }
    };

    /**
     * 校验商品编码，并判断是否是唯一码
     *
     * @param skuId
     */
    private void checkSku(final String skuId) {

        // The server checks the code against mWhType and returns the SKU and its quantity at that
        // location.
        List<Object> params = new ArrayList<>();
        params.add(skuId);
        params.add(mWhType);
        postString("/app/wms/ToBin/ScatteredToBin.aspx", "CheckSkuIdPDA", params, new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                try {
                    AjaxInfo obj = (AjaxInfo) msg.obj;
                    if (obj.IsSuccess) {
                        JSONObject json = JSON.parseObject(obj.SrcReturnValue);
                        String skuJsonStr = json.getString("sku");
                        currentSku = JSON.parseObject(skuJsonStr, SkuInfo.class);
                        currentQty = StringUtil.getBigDecimal(json, "qty");
                        // Unless batches are produced by default pack, the remaining room is
                        // shown: the location quantity minus everything entered for this SKU.
                        // Example: 10 at the location with 3 already entered shows 7.
                        if(!isProducedBatchByDefaultPack()){
                            mTvWareHouseQty.setText("暂存位数量(" + DecimalUtil.subtractToStr(currentQty,getSkuAllQty(currentSku.SkuId) )+ ")");
                            mLayoutWareHouseQty.setVisibility(View.VISIBLE);
                        }
                        // Unique codes are recorded so that a rescan is refused, and they always
                        // count as one piece.
                        boolean isSN = CommonRequest.isSkuSN(skuId, currentSku.NumSkuId);
                        if (isSN)
                            snList.add(skuId);
                        // With per-each scanning off and a normal SKU, the user types a quantity
                        // next; otherwise one piece is added at once.
                        if (!isByEach && !isSN)
                            setFocusAndSetTextNoDelay(goodsCountEdit, "");
                        else
                            checkQty(BigDecimal.ONE, true);
                    } else {
                        DialogJst.showError(mBaseActivity, TextUtils.isEmpty(obj.ErrorMsg) ? "数据异常，请稍候重试" : obj.ErrorMsg);
                        setFocusAndSetTextNoDelay(skuEdit, "");
                    }
                } catch (Exception e) {
                    DialogJst.showError(mBaseActivity, "数据解析异常，请重试");
                    setFocusAndSetTextNoDelay(skuEdit, "");
                }
                return true;
            }
        }));
    }

    /**
     * 判断数量是否正确
     *
     * @param qty
     * @param checkInv 是否检查库存
     */
    private void checkQty(BigDecimal qty, boolean checkInv) {

        // The stock check runs first: it refuses when the SKU's entered total plus qty exceeds
        // currentQty. Example: 10 at the location, 8 already entered across grids and qty 3 gives
        // 11, which is over 10, so nothing changes.
        if (checkInv && currentSku != null&& DecimalUtil.greaterThan(DecimalUtil.add(getSkuAllQty(currentSku.SkuId), qty), currentQty)) {
            goodsCountEdit.setText("");
            DialogJst.showError(this, "商品编码 " + currentSku.SkuId + " 暂存位库存不足，不允许创建上架任务。");
            return;
        }
        if (mOperationType.equals("bin")) {
            if (currentSku == null || !DecimalUtil.greaterThanZero(qty) || !DecimalUtil.smallerOrEqualThan(qty, DecimalUtil.MaxInputCount)) {
                DialogJst.showError(mBaseActivity, "输入的数值或商品异常，请重新输入");
                goodsCountEdit.setText("");
                mTvWareHouseQty.setText("");
                mLayoutWareHouseQty.setVisibility(View.GONE);
                setFocusAndSetTextNoDelay(skuEdit, "");
                return;
            }

            JSONObject json = new JSONObject();
            json.put("sku_id", currentSku.SkuId);
            json.put("count", qty);
            json.put("sku_name", currentSku.getName());
            json.put("properties", currentSku.PropertiesValue);

            // Rows merge by SKU id: the row count becomes the old count plus qty, and the same
            // running total goes into currentMap. Example: a row with 4 and qty 2 gives 6 in both.
            BigDecimal skuCount = qty;  //当前格子中该商品的总数
            boolean isExist = false;
            for (JSONObject skuJson : mData) {
                if (TextUtils.equals(skuJson.getString("sku_id"), currentSku.SkuId)) {
                    skuCount = DecimalUtil.add(skuCount, StringUtil.getBigDecimal(skuJson, "count"));
                    skuJson.put("count", skuCount);
                    isExist = true;
                }
            }
            if (!isExist) {
                mData.add(json);
            }

            mAdapter.updateData(mData);
            currentMap.put(currentSku.SkuId, skuCount);
            currentSku = new SkuInfo();
            allCount = DecimalUtil.add(allCount, qty);
            currentCount = DecimalUtil.add(currentCount, qty);
            skuEdit.setText("");
            goodsCountEdit.setText("");
            currentGridCount.setText(DecimalUtil.getShowBigDecimal(currentCount));
            // In per-each mode the location quantity stays on screen between scans.
            if (!isByEach) {
                mTvWareHouseQty.setText("");
                mLayoutWareHouseQty.setVisibility(View.GONE);
            }
            setFocusAndSetTextNoDelay(skuEdit, "");

        } else {
            // In SKU mode each SKU lives in one grid. The list is searched case-insensitively and
            // the search stops at the first match.
            if (currentSku != null && DecimalUtil.greaterThanZero(qty) && DecimalUtil.smallerOrEqualThan(qty, DecimalUtil.MaxInputCount)) {

                int gridNopre = 0;
                boolean isSameLabelAdd = false; //同一商品已在其他格子中
                int gridNoindex = 0;
                boolean isSkuExist = false;
                BigDecimal countPre = BigDecimal.ZERO;

                if (mScatteredSkuListModel != null) {
                    for (int i = 0; i < mScatteredSkuListModel.scatteredSkuList.size(); i++) {
                        if (StringUtil.equalsIgnoreCase(mScatteredSkuListModel.scatteredSkuList.get(i).sku_id, currentSku.SkuId)) {
                            // A match whose grid differs from the grid in the label means the SKU
                            // sits in another grid.
                            if (!String.valueOf(mScatteredSkuListModel.scatteredSkuList.get(i).grid).equalsIgnoreCase(et_scattered_box_by_sku.getText().toString())) {//不同格子
                                gridNopre = mScatteredSkuListModel.scatteredSkuList.get(i).grid;
                                isSameLabelAdd = true;
                            }
                            isSkuExist = true;
                            gridNoindex = i;
                            countPre = mScatteredSkuListModel.scatteredSkuList.get(i).count;
                            break;
                        }
                    }
                }

                if (!isSkuExist) {
                    // gridNo wraps to 1 past gridTotal. Example with 3 grids: new SKUs A, B and C
                    // go to grids 1, 2 and 3, and a fourth new SKU D goes to grid 1 again. With
                    // gridTotal 0 every new SKU lands in grid 1.
                    if (gridNo > gridTotal) {
                        gridNo = 1;
                    }
                    ScatteredSkuModel sku = new ScatteredSkuModel();
                    sku.sku_id = currentSku.SkuId;
                    sku.count = qty;
                    sku.sku_name = currentSku.Name;
                    sku.properties = currentSku.PropertiesValue;
                    sku.grid = gridNo;
                    mScatteredSkuListModel.scatteredSkuList.add(sku);//所有商品

                    // mData and allCount are rebuilt from the list for the grid just used, so the
                    // view lists everything in that grid, not only this SKU.
                    mData.clear();
                    allCount = BigDecimal.ZERO;
                    for (int i = 0; i < mScatteredSkuListModel.scatteredSkuList.size(); i++) {
                        ScatteredSkuModel mSku = mScatteredSkuListModel.scatteredSkuList.get(i);
                        if (mSku.grid == gridNo) {
                            JSONObject json = JSONObject.parseObject(JSON.toJSONString(mSku));
                            allCount = DecimalUtil.add(allCount, mSku.count);
                            mData.add(json);
                        }
                    }
                    mAdapter.updateData(mData);
                    currentSku = new SkuInfo();
                    currentCount = qty;
                    skuEdit.setText("");
                    goodsCountEdit.setText("");
                    currentGridCount.setText(DecimalUtil.getShowBigDecimal(allCount));
                    // The label shows the grid just used while gridNo moves on to the next one;
                    // the label text is then passed to speak.
                    if (gridNo <= gridTotal)
                        et_scattered_box_by_sku.setText(String.valueOf(gridNo++));
                    else {
                        gridNo = 1;
                        et_scattered_box_by_sku.setText(String.valueOf(gridNo));
                    }
                    speak(et_scattered_box_by_sku.getText().toString());

                    // currentMap is reset because SKU mode keeps its data in the list, and submit
                    // rebuilds the grid maps from it.
                    currentMap = new HashMap<>();
                    mTvWareHouseQty.setText("");
                    mLayoutWareHouseQty.setVisibility(View.GONE);
                    setFocusAndSetTextNoDelay(skuEdit, "");
                } else {
                    //添加重复商品
                    mData.clear();
                    allCount = BigDecimal.ZERO;
                    ScatteredSkuModel sku = new ScatteredSkuModel();
                    sku.sku_id = currentSku.SkuId;

                    // The stored count grows by qty, and the view switches to the SKU's own grid,
                    // which is shown and passed to speak; gridNo does not move. Example: A holds 2
                    // in grid 1 while grid 3 is shown; adding 5 makes it 7 and shows grid 1.
                    if (isSameLabelAdd) { //相同id不同格子
                        sku.count = DecimalUtil.add(mScatteredSkuListModel.scatteredSkuList.get(gridNoindex).count, qty);
                        sku.sku_name = currentSku.Name;
                        sku.properties = currentSku.PropertiesValue;
                        sku.grid = gridNo;
                        mScatteredSkuListModel.scatteredSkuList.get(gridNoindex).count = sku.count;
                        for (int i = 0; i < mScatteredSkuListModel.scatteredSkuList.size(); i++) {
                            ScatteredSkuModel mSku = mScatteredSkuListModel.scatteredSkuList.get(i);
                            if (mSku.grid == gridNopre) {
                                JSONObject json = JSONObject.parseObject(JSON.toJSONString(mSku));
                                allCount = DecimalUtil.add(allCount, mSku.count);
                                mData.add(json);
                            }
                        }
                        mAdapter.updateData(mData);
                        currentMap.put(currentSku.SkuId, sku.count);
                        currentSku = new SkuInfo();
                        currentCount = sku.count;
                        et_scattered_box_by_sku.setText(String.valueOf(gridNopre));//显示原格号
                        speak(et_scattered_box_by_sku.getText().toString());
                        skuEdit.setText("");
                        goodsCountEdit.setText("");
                        currentGridCount.setText(DecimalUtil.getShowBigDecimal(allCount));
                    } else { //相同id，同格子
                        // Same grid: the stored count grows by qty and the grid is redrawn from
                        // the list.
                        sku.count = DecimalUtil.add(countPre, qty);
                        sku.sku_name = currentSku.Name;
                        sku.properties = currentSku.PropertiesValue;
                        sku.grid = gridNo;
                        mScatteredSkuListModel.scatteredSkuList.get(gridNoindex).count = sku.count;

                        for (int i = 0; i < mScatteredSkuListModel.scatteredSkuList.size(); i++) {
                            ScatteredSkuModel mSku = mScatteredSkuListModel.scatteredSkuList.get(i);
                            if (mSku.grid == mScatteredSkuListModel.scatteredSkuList.get(gridNoindex).grid) {
                                JSONObject json = JSONObject.parseObject(JSON.toJSONString(mSku));
                                allCount = DecimalUtil.add(allCount, mSku.count);
                                mData.add(json);
                            }
                        }
                        mAdapter.updateData(mData);
                        currentMap.put(currentSku.SkuId, qty);//格子提交
                        currentSku = new SkuInfo();
                        currentGridCount.setText(DecimalUtil.getShowBigDecimal(allCount));  //当前格的商品总数
                        speak(et_scattered_box_by_sku.getText().toString());

                        currentCount = DecimalUtil.add(currentCount, qty);   //当前格新添加的商品总数
                        skuEdit.setText("");
                        goodsCountEdit.setText("");
                    }
                    mTvWareHouseQty.setText("");
                    mLayoutWareHouseQty.setVisibility(View.GONE);
                    setFocusAndSetTextNoDelay(skuEdit, "");
                }

            } else {
                // A missing SKU or an out-of-range quantity clears the quantity and stock display
                // and returns focus to the SKU field.
                DialogJst.showError(mBaseActivity, "输入的数值或商品异常，请重新输入");
                goodsCountEdit.setText("");
                mTvWareHouseQty.setText("");
                mLayoutWareHouseQty.setVisibility(View.GONE);
                setFocusAndSetTextNoDelay(skuEdit, "");
            }
        }
    }

    private void submit() {

        // SKU mode keeps its data in scatteredSkuList rather than in the grid maps, so submitMap
        // is rebuilt here. Keys run from 1 to gridTotal, or to the highest grid in use if that is
        // larger, and a grid with no SKU gets an empty map.
        if (mOperationType.equalsIgnoreCase("sku")) {

            // currentMap serves as a scratch map here and is swapped for a new one after each grid
            // is filed.
            currentMap.clear();

            submitMap.clear();
            // Example: gridTotal 3 with A in grid 1 and B in grid 3 gives {1:{A}, 2:{}, 3:{B}}.
            int lastGrid = gridTotal;
            for (ScatteredSkuModel s : mScatteredSkuListModel.scatteredSkuList)
                lastGrid = Math.max(lastGrid, s.grid);
            for (int i = 1; i <= lastGrid; i++) {
                for (int j = 0; j < mScatteredSkuListModel.scatteredSkuList.size(); j++) {
                    if (i == mScatteredSkuListModel.scatteredSkuList.get(j).grid)
                        currentMap.put(mScatteredSkuListModel.scatteredSkuList.get(j).sku_id, mScatteredSkuListModel.scatteredSkuList.get(j).count);
                }
                submitMap.put(i, currentMap);
                currentMap = new HashMap<>();
            }
        } else {//背筐按格号顺序存入
            // In bin mode the open grid is stored on save under its number. It stays open as a
            // copy holding the grid's full totals, which replace the stored entry on a later save.
            if (currentMap.size() > 0) {
                submitMap.put(gridNo, currentMap);
                currentMap = new HashMap<>(currentMap);
            }
        }

        // The request carries the server location type, the fixed type 88 and a remark, the grid
        // maps as one JSON string and the free-pick flag; a purchase source also adds the loaded
        // purchase number as PoId.
        JSONObject jo = new JSONObject();
        jo.put("fromWarehouseType", this.mWhType);
        jo.put("type", 88);
        jo.put("remark", "散货上架");
        jo.put("skuList", JSON.toJSONString(submitMap));
        jo.put("isAllowFreePick", isAllowFreePick);
        if ("purchase".equals(mFromType) && !StringUtil.isEmpty(mCurrentNo)) {//采购单号
            jo.put("PoId", mCurrentNo);
        }
        List<Object> params = new ArrayList<>();
        params.add(jo.toJSONString());
        postString("/app/wms/ToBin/ScatteredToBin.aspx", "SaveJSON", params, new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                try {
                    AjaxInfo obj = (AjaxInfo) msg.obj;
                    // On success the returned task number is announced and the screen closes. On
                    // failure every entry stays, so the user can try again.
                    if (obj.IsSuccess) {
                        String replyStr = obj.SrcReturnValue;
                        playEnd(null, "拣货任务：" + replyStr + " 已生成");
                        finish();
                        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                    } else {
                        DialogJst.showError(mBaseActivity, obj.ErrorMsg);
                        skuEdit.setText("");
                    }
                } catch (Exception e) {
                    DialogJst.showError(mBaseActivity, "接口数据异常，请重试");
                    skuEdit.setText("");
                }
                return true;
            }
        }));

    }

    private void getData(final String type, String no) {
        // Loads a document's items into the open grid. mCurrentNo is set before the request, so it
        // holds the number even if the lookup fails.
        mCurrentNo = no;
        List<Object> params = new ArrayList<>();
        JSONObject jo = new JSONObject();
        jo.put("type", type);
        jo.put("fromWarehouseType", this.mWhType);
        jo.put("no", no);
        jo.put("isAllowFreePick", isAllowFreePick);
        params.add(jo.toJSONString());
        postString("/app/wms/ToBin/ScatteredToBin.aspx", "GetGridItemsByJson", params, new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                try {
                    AjaxInfo obj = (AjaxInfo) msg.obj;
                    if (obj.IsSuccess) {
                        JSONObject jo = JSON.parseObject(obj.SrcReturnValue);
                        if (jo == null) {
                            DialogJst.showError(mBaseActivity, "查询数据异常");
                            return true;
                        }
                        if (jo.containsKey("IOItems")) {
                            JSONArray modelJson = jo.getJSONArray("IOItems");
                            if (modelJson != null && modelJson.size() > 0) {
                                for (int i = 0; i < modelJson.size(); i++) {
                                    final JSONObject skuObj = modelJson.getJSONObject(i);
                                    // Items whose qty exceeds from_qty are skipped, unless
                                    // checkBinQty lets a free-pick purchase item through.
                                    if (skuObj != null && checkBinQty(skuObj)) {
                                        String skuId = StringUtil.getString(skuObj, "SkuId");
                                        BigDecimal skuQty = StringUtil.getBigDecimal(skuObj, "qty");
                                        boolean exits = false;
                                        // A quantity merges into the existing row for the same
                                        // SKU, or else a new row is added with IId as its name;
                                        // currentCount and currentMap grow by the item quantity.
                                        // Example: a row with 2 and an item of 3 gives 5.
                                        for (JSONObject skuJsonObject : mData) {
                                            if (skuJsonObject != null) {
                                                String mSkuId = StringUtil.getString(skuJsonObject, "sku_id");
                                                if (!StringUtil.isEmpty(mSkuId) && mSkuId.equals(skuId)) {
                                                    skuJsonObject.put("count", DecimalUtil.add(StringUtil.getBigDecimal(skuJsonObject, "count"), skuQty));
                                                    exits = true;
                                                    break;
                                                }
                                            }
                                        }
                                        if (!exits) {
                                            JSONObject json = new JSONObject();
                                            json.put("sku_id", skuObj.getString("SkuId"));
                                            json.put("count", skuObj.getString("qty"));
                                            json.put("sku_name", skuObj.getString("IId"));
                                            json.put("properties", skuObj.getString("PropertiesValue"));
                                            mData.add(json);
                                        }
                                        currentCount = DecimalUtil.add(currentCount, StringUtil.getBigDecimal(skuObj, "qty"));
                                        currentMap.put(skuId, DecimalUtil.add(getCurrentSkuQty(skuId), skuQty));
                                    }
                                }
                                mAdapter.updateData(mData);
                            }
                        }
                        currentGridCount.setText(DecimalUtil.getShowBigDecimal(currentCount));
                        boolean error = false, notExist = false;
                        // Leak or NotExist from the server means some items were left out, and the
                        // user is told so instead of hearing the success prompt.
                        if (jo.containsKey("Leak"))
                            error = jo.getBoolean("Leak");
                        if (jo.containsKey("NotExist") && !error)
                            notExist = jo.getBoolean("NotExist");

                        if (error || notExist) {
                            DialogJst.showError(mBaseActivity, "部分商品不存在或暂存位数量不足，未添加");
                        } else {
                            playEnd(null, "添加商品成功");
                        }
                        // Focus returns to the in-warehouse field when it is shown. A purchase
                        // number gets no refocus, which matches the one-number rule in the
                        // document field handler.
                        if (layout_inCount.getVisibility() == View.VISIBLE)
                            setFocusAndSetTextNoDelay(et_inCount, "");
                         else if(!"purchase".equals(type)){
                            setFocusAndSetTextNoDelay(dyNoEdit, ""); //不支持采购连续录入
                        }
                    } else {
                        DialogJst.showError(mBaseActivity, obj.ErrorMsg);
                        skuEdit.setText("");
                    }
                } catch (Exception e) {
                    DialogJst.showError(mBaseActivity, "接口数据异常，请重试");
                    skuEdit.setText("");
                }
                return true;
            }
        }));

    }

    private boolean hasData() {
        // True when any grid is stored, the open grid has entries, or SKU mode with the SKU source
        // has list entries.
        return submitMap.size() != 0 || currentMap.size() != 0 || (mFromType.equalsIgnoreCase("sku") && mOperationType.equals("sku") && !CommonUtil.isEmptyList(mScatteredSkuListModel.scatteredSkuList));
    }

    /**
     * 检查暂存位商品数据
     *
     * @param modelJson
     * @return
     */
    private boolean checkBinQty(JSONObject modelJson) {
        // A free-pick purchase accepts every item; otherwise the requested qty must not exceed the
        // from_qty at the location.
        return (mFromType.equalsIgnoreCase("purchase") && isAllowFreePick) || DecimalUtil.smallerOrEqualThan(StringUtil.getBigDecimal(modelJson, "qty"), StringUtil.getBigDecimal(modelJson, "from_qty"));
    }

    /**
     * 获取提交数据中已录入的商品数量
     *
     * @param skuId
     * @return
     */
    private BigDecimal getCurrentSkuQty(String skuId) {
        // Returns zero for a null id or for an SKU not in the open grid.
        if (skuId == null) {
            return BigDecimal.ZERO;
        }

        BigDecimal currentQty = currentMap.get(skuId);
        if (currentQty != null) {
            return currentQty;
        }
        return BigDecimal.ZERO;
    }

    private BigDecimal getSkuAllQty(String skuId) {
        if (skuId == null) {
            return BigDecimal.ZERO;
        }
        // Bin mode adds the open grid to every stored grid except the map stored under gridNo.
        // After a save, currentMap is a copy of that map with the same quantities, so counting
        // both would double them.
        if(mOperationType.equalsIgnoreCase("bin")) {
            BigDecimal currentQty = getCurrentSkuQty(skuId);
            BigDecimal cacheQty = BigDecimal.ZERO;
            for (Map<String, BigDecimal> skuMap : submitMap.values()) {
                if (skuMap == null || skuMap == submitMap.get(gridNo))
                    continue;
                cacheQty = DecimalUtil.add(cacheQty, skuMap.get(skuId));
            }
            return DecimalUtil.add(currentQty, cacheQty);
        }else{
            // SKU mode: a new SKU is added to the list only when no entry matches, so the first
            // match holds its whole count.
            if(mScatteredSkuListModel.scatteredSkuList != null) {
                for(ScatteredSkuModel sku : mScatteredSkuListModel.scatteredSkuList){
                    if(sku == null)
                        continue;
                    if(skuId.equals(sku.sku_id))
                        return sku.count;
                }
            }
        }
        return BigDecimal.ZERO;
    }

    /**
     * 删除已录入到列表中的商品
     *
     * @param position
     */
    private void removeListSku(int position) {

        // Out-of-range positions are ignored.
        if (position >= mData.size())
            return;
        BigDecimal currentSkuQty = StringUtil.getBigDecimal(mData.get(position), "count");
        String skuId = StringUtil.getString(mData.get(position),"sku_id");

        // The row count is taken off both running totals, and the SKU leaves the open grid map.
        allCount = DecimalUtil.subtract(allCount, currentSkuQty);
        currentCount = DecimalUtil.subtract(currentCount, currentSkuQty);

        currentMap.remove(skuId);
        currentGridCount.setText(DecimalUtil.getShowBigDecimal(currentCount));   //当前格子的商品总数

        // In SKU mode the counter shows allCount, the total of the shown grid, and the SKU's
        // entries in that grid are removed from the list. isChange stays true only if nothing else
        // is left in that grid, and then gridNo returns to it for reuse. Example: grid 2 held only
        // A, so deleting A sets gridNo to 2.
        if (mFromType.equalsIgnoreCase("sku") && mOperationType.equals("sku")) {

            currentGridCount.setText(DecimalUtil.getShowBigDecimal(allCount));

            int labelNo = StringUtil.toInt(et_scattered_box_by_sku.getText().toString());
            boolean isChange = true;
            if (labelNo > 0 && !CommonUtil.isEmptyList(mScatteredSkuListModel.scatteredSkuList)) {
                Iterator<ScatteredSkuModel> iterator = mScatteredSkuListModel.scatteredSkuList.iterator();
                while (iterator.hasNext()) {
                    ScatteredSkuModel s = iterator.next();
                    if (s.grid == labelNo) {
                        if(TextUtils.equals(skuId,s.sku_id))
                            iterator.remove();
                        else
                            isChange = false;
                    }
                }
                if (isChange) {
                    gridNo = labelNo;
                }
            }
        }
        // The row is removed last because the steps above read it by position.
        mData.remove(position);
        mAdapter.updateData(mData);
    }

}
