/*
 * Runs a handheld screen that allocates stock out to another warehouse, in one of two modes chosen
 * by the stored isAllocateOut setting. In box mode, each scanned pack code is bound to a server
 * allocation order through PackBindIO, and mIoId plus the pack and quantity totals track that
 * order. In bin mode, a bin scan loads that bin's stock into binItemsSet, and each SKU and
 * quantity scan then adds a row to mBinList, checked against that stock. A destination warehouse
 * (whId) must be picked first, from a partner list that is fetched once and shown in
 * ErpResultListActivity. Submitting sends the bin rows when there are any, and otherwise confirms
 * the box order; Reset(true) clears the shared state after a success, a cancel, a manual reset or
 * a warehouse change.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import com.tortarel.JustErp.app.wms.adapter.ErpAllocateOutAdapter;
import com.tortarel.JustErp.app.wms.customview.ScanEditText;
import com.tortarel.JustErp.app.wms.model.Bins;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.NeatKeyMap;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The activity itself is the click listener only for the submit-and-confirm button; every other
 * button goes through btnClick.
 */
public class ErpAllocateOutActivity extends ErpBaseActivity implements View.OnClickListener {


    private RelativeLayout binSelectBtn;
    /**
     * Holds either a box code or a bin code, depending on the mode, and setQty uses its text as
     * the Bin of each new row; it stays unfocusable until a warehouse with a non-zero id is
     * picked.
     */
    private ScanEditText packEdit;

    private TextView titleTxt;
    private TextView ioIdTxt;
    /**
     * Shows the pack code last sent to PackBindIO, and is replaced by dashes once a pack is bound
     * or a row is added.
     */
    private TextView sanPackTxt;
    private TextView totalPackTxt;
    private TextView totalQtyTxt;

    private Button allocateSubmitBtn;
    private Button allocateCancelBtn;
    private Button allocateSubmitAndConfirm;
    private Button resetBtn;
    private ScanEditText skuEdit;
    private ScanEditText qtyEdit;
    /**
     * Allocation order id taken from the last bound pack; 0 means none yet, and both the box-mode
     * submit and the one-key allot refuse to run while it is 0.
     */
    private long mIoId;
    /**
     * Destination warehouse id picked from parnterList; 0 means none, and pack scans, bin scans
     * and the bin submit all stop with an error until it is set.
     */
    private int whId;
    /**
     * Box-mode running totals: totalPack counts bound packs and totalQty sums the qty the server
     * reports for each of them.
     */
    private int totalPack;
    private int totalQty;
    /**
     * Sum of Qty over all rows in mBinList, shown in the list header; setQty raises it and the
     * swipe delete lowers it, so the two must stay in step with the list.
     */
    private int count;
    /**
     * Cached partner entries, each holding text, id and index; the list is fetched only while it
     * is empty, and its positions match the index the picker returns.
     */
    private JSONArray parnterList;
    /**
     * Quantity at or above which the quantity field asks for an extra confirmation.
     */
    private int max;
    private TextView scanType;
    private LinearLayout mLlBinResult;
    private TextView mTvResultNum;
    private SwipeMenuListView mLvResultList;
    private List<Bins> mBinList = new ArrayList<>();
    /**
     * True selects box mode and false selects bin mode, as applied by isBinOrBox.
     */
    private boolean isAllocateOut;
    private LinearLayout mLlResult;
    private ErpAllocateOutAdapter erpAllocateOutAdapter;
    private RelativeLayout mRlSku;
    private RelativeLayout mRlQty;
    /**
     * While false, loadSkuInfo opens the code chooser whenever a SKU has more than one code.
     */
    private boolean isChooseSkuCode = false;
    /**
     * Details of the last SKU accepted by CheckBinSku; setQty copies them only into a newly
     * created row, so a merged row keeps the values it was created with.
     */
    public String IId = "";
    public String PropertiesValue = "";
    public String Name = "";
    /**
     * When true and the lock icon is visible, a partial reset keeps the bin text so that several
     * SKUs can be taken from one bin.
     */
    private boolean isLockBin = false;
    private TextView mTvPackTitle;
    private ImageView lockTxt;
    /**
     * Stock of the current bin, mapping sku_id to qty, filled by CheckBin and used as the upper
     * limit for each quantity entry.
     */
    private NeatKeyMap<String, Integer> binItemsSet = new NeatKeyMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_allocate_out_pack);
        // initView and initComponse must both run before initValue, because isBinOrBox reads
        // mTvPackTitle from the first and the list and row views from the second.
        initView();
        initComponse();
        initValue();
    }

    private void initValue() {
        // With no AUTO_MAX_NUMBER setting the threshold is 999999, so an entry of 999999 or more
        // asks for confirmation.
        max = TextUtils.isEmpty(mSp.getJustSetting("AUTO_MAX_NUMBER")) ? 999999 : Integer.valueOf(mSp.getJustSetting("AUTO_MAX_NUMBER"));
        titleTxt.setText("跨仓调拨出");

        parnterList = new JSONArray();
        setFocus(packEdit);
        // On the first run the setting is stored as "true", so box mode is the default.
        if (TextUtils.isEmpty(mSp.getJustSetting("isAllocateOut"))) {
            mSp.addJustSetting("isAllocateOut", "true");
            isAllocateOut = true;
        } else {
            isAllocateOut = mSp.getJustSetting("isAllocateOut").equalsIgnoreCase("true");
        }
        isBinOrBox(isAllocateOut);


        erpAllocateOutAdapter = new ErpAllocateOutAdapter(this, mBinList);
        mLvResultList.setAdapter(erpAllocateOutAdapter);
        mLvResultList.setMenuCreator(creator);
        mLvResultList.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        mLvResultList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // Index 0 is the only item the creator adds, the delete entry.
                if (index == 0)
                    DialogJst.sendConfrimMessage(mBaseActivity, "确认删除？", new Handler() {
                        @Override
                        public void handleMessage(Message _msg) {
                            // The row's Qty is subtracted before the row is removed, while
                            // position still points at it; for example, a count of 10 minus a
                            // 3-piece row leaves 7.
                            count -= mBinList.get(position).Qty;
                            mTvResultNum.setText("调拨清单(" + count + ")");
                            mBinList.remove(position);
                            erpAllocateOutAdapter.notifyDataSetChanged();
                        }
                    });
                return false;
            }
        });

        zhuTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // switchByeach comes from the base class; when by-each mode is on, the quantity
                // row is hidden because each SKU scan then adds 1.
                if (switchByeach()){
                    mRlQty.setVisibility(View.GONE);
                }else {
                    mRlQty.setVisibility(View.VISIBLE);
                }
            }
        });

        lockTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new state is saved through setLockBinTxt, so it is kept across visits.
                setLockBinTxt(!isLockBin);
            }
        });

    }

    private void initComponse() {
        // These lookups fill fields that initValue and isBinOrBox use right after, so they must
        // stay ahead of that call.
        lockTxt= (ImageView) findViewById(R.id.lock_txt);
        mLlBinResult = (LinearLayout) findViewById(R.id.ll_bin_result);
        mTvResultNum = (TextView) findViewById(R.id.tv_result_num);
        mLvResultList = (SwipeMenuListView) findViewById(R.id.lv_result_list);
        mLlResult = (LinearLayout) findViewById(R.id.ll_result);
        mRlSku = (RelativeLayout) findViewById(R.id.rl_sku);
        mRlQty = (RelativeLayout) findViewById(R.id.rl_qty);
        binSelectBtn = (RelativeLayout) findViewById(R.id.bin_select_btn);

        packEdit = (ScanEditText) findViewById(R.id.pack_edit);
        // The pack field becomes focusable only in onActivityResult, once a warehouse with a
        // non-zero id is picked.
        packEdit.setFocusable(false);

        titleTxt = (TextView) findViewById(R.id.top_title);
        scanType = (TextView) findViewById(R.id.scan_type);
        ioIdTxt = (TextView) findViewById(R.id.ioid_text);
        sanPackTxt = (TextView) findViewById(R.id.san_pack_text);
        totalPackTxt = (TextView) findViewById(R.id.total_pack_text);
        totalQtyTxt = (TextView) findViewById(R.id.total_qty);

        allocateSubmitBtn = (Button) findViewById(R.id.allocate_submit_btn);
        allocateCancelBtn = (Button) findViewById(R.id.allocate_cancel_btn);
        resetBtn = (Button) findViewById(R.id.reset_btn);
        skuEdit = (ScanEditText) findViewById(R.id.et_sku_id);
        qtyEdit = (ScanEditText) findViewById(R.id.et_scan_qty);

        addEditChangTextListener(packEdit);
        // 单号输入框回调
        packEdit.setOnScanHandleCallBack(new ScanEditText.OnScanHandleCallBack() {
            @Override
            public void callBack() {
                // Routing: text that has no "-" and is not a special code goes to the box lookup;
                // text with a "-", or a special code, goes to the bin check. For example,
                // "A-01-02" is treated as a bin, and empty text reaches searchPackInfo, which
                // shows a toast.
                if (StringUtil.isEmpty(packEdit.getText().toString()) || !packEdit.getText().toString().contains("-")) {
                    if (!isSpecialCode(packEdit.getText().toString())) {
                        searchPackInfo();
                    } else {
                        doBinEditInputEnter();
                    }
                } else {
                    doBinEditInputEnter();
                }
            }
        });
        skuEdit.setOnScanHandleCallBack(new ScanEditText.OnScanHandleCallBack() {
            @Override
            public void callBack() {
                if (StringUtil.isEmpty(skuEdit.getText().toString())) {
                    DialogJst.showError(mBaseActivity, "请输入商品编码");
                    return;
                } else {
                    String skuId = skuEdit.getText().toString();
                    if (!StringUtil.isEmpty(skuId)) {
                        // checkSkuId is a base-class check; when it fails, no lookup is made.
                        if (!checkSkuId(skuId)) {
                            return;
                        }
                        // With OneToMoreSkuPick on, loadSkuInfo may first open a chooser for
                        // multi-code SKUs before it calls getSku; otherwise getSku runs directly.
                        if (_WMSSetting.OneToMoreSkuPick) {
                            loadSkuInfo(skuId);
                        }else {
                            getSku(skuId);
                        }
                    }
                }
            }
        });
        qtyEdit.setOnScanHandleCallBack(new ScanEditText.OnScanHandleCallBack() {
            @Override
            public void callBack() {
                if (StringUtil.isEmpty(qtyEdit.getText().toString())) {
                    DialogJst.showError(mBaseActivity, "请输入数量");
                } else {
                    int tempQ = 0;
                    // Quantities at or above max need an extra confirmation before the stock check
                    // runs.
                    if (StringUtil.toInt(qtyEdit.getText().toString()) >= max) {
                        DialogJst.sendConfrimMessage(mBaseActivity, "数量超过预设值，是否确认输入准确？", new Handler() {
                            @Override
                            public void handleMessage(Message _msgs) {
                                final int tempQ;
                                if (binItemsSet.get(skuEdit.getText().toString()) != null) {
                                    tempQ = binItemsSet.get(skuEdit.getText().toString());
                                } else {
                                    tempQ = 0;
                                }
                                // The entered quantity must not exceed the bin stock loaded
                                // by CheckBin: with 5 in stock, 5 is accepted and 6 is rejected. A
                                // SKU missing from the bin counts as 0.
                                if ((tempQ - StringUtil.toInt(qtyEdit.getText().toString())) >= 0) {//判断数量是否超出
                                    setQty(StringUtil.toInt(qtyEdit.getText().toString()));
                                } else {
                                    showToast("请填写正确的数量，该商品剩余可出库" + tempQ + "件");
                                    qtyEdit.setText("");
                                }
                            }
                        }, new Handler() {
                            @Override
                            public void handleMessage(Message _msgc) {
                                // Declining the confirmation only clears the quantity, so the SKU
                                // stays entered for a new quantity.
                                qtyEdit.setText("");
                            }
                        });
                    } else {
                        // tempQ is the stock CheckBin reported for this SKU; the quantities
                        // already in mBinList are not subtracted from it.
                        if (binItemsSet.get(skuEdit.getText().toString()) != null) {
                            tempQ = binItemsSet.get(skuEdit.getText().toString());
                        } else {
                            tempQ = 0;
                        }
                        if ((tempQ - StringUtil.toInt(qtyEdit.getText().toString())) >= 0) {//判断数量是否超出
                            setQty(StringUtil.toInt(qtyEdit.getText().toString()));
                        } else {
                            showToast("请填写正确的数量，该商品剩余可出库" + tempQ + "件");
                            qtyEdit.setText("");
                        }
                    }

                }

            }
        });

        // The three buttons and the warehouse picker share btnClick, which tells them apart by
        // comparing view references.
        binSelectBtn.setOnClickListener(btnClick);
        allocateSubmitBtn.setOnClickListener(btnClick);
        allocateCancelBtn.setOnClickListener(btnClick);
        resetBtn.setOnClickListener(btnClick);

    }

    /**
     * Rows are merged by Skuid and Bin, and the first match wins. A SKU scanned again from another
     * bin gets its own row. count always grows by qty, so
     * the header shows the total pieces, not the number of rows.
     */
    private void setQty(int qty) {
        boolean isExistCode = false;
        for (int i = 0; i < mBinList.size(); i++) {
            // The match uses the current SKU and bin field texts, so setQty must run before Reset
            // clears those fields; that is why Reset comes last here.
            if (mBinList.get(i).Skuid.equals(skuEdit.getText().toString())
                    && packEdit.getText().toString().equals(mBinList.get(i).Bin)) {
                mBinList.get(i).Qty = mBinList.get(i).Qty + qty;
                isExistCode = true;
                break;
            }
        }
        if (!isExistCode) {
            Bins bins = new Bins();
            bins.Bin = packEdit.getText().toString();
            bins.Skuid = skuEdit.getText().toString();
            bins.Qty = qty;

            // These values come from the last successful CheckBinSku response handled in getSku.
            bins.IId = IId;
            bins.PropertiesValue = PropertiesValue;
            bins.Name = Name;

            mBinList.add(bins);
        }
        erpAllocateOutAdapter.notifyDataSetChanged();
        count += qty;
        mTvResultNum.setText("调拨清单(" + count + ")");

        sanPackTxt.setText("-------");
        // A partial reset keeps the list, the count and the bin stock, and clears only the scan
        // fields.
        Reset(false);
    }

    //重置
    private void Reset(boolean isAll) {
        // Focus is moved back to the pack field first; the locked-bin branch below then moves it
        // on to the SKU field.
        setFocus(skuEdit, false);
        setFocus(qtyEdit, false);
        setFocus(packEdit, true);
        if (isAll) {
            packEdit.setText("");
            qtyEdit.setText("");
            skuEdit.setText("");

            sanPackTxt.setText("");
            ioIdTxt.setText("");
            totalPackTxt.setText("0");
            totalQtyTxt.setText("0");
            // whId and parnterList are kept, so a full reset leaves the chosen warehouse in place.
            mBinList.clear();

            count = 0;
            mIoId = 0;
            totalPack = 0;
            totalQty = 0;
            count = 0;
            binItemsSet.clear();

            mTvResultNum.setText("调拨清单(" + count + ")");
            mBinList.clear();
            erpAllocateOutAdapter.notifyDataSetChanged();
        } else {
            qtyEdit.setText("");
            skuEdit.setText("");
            // The lock icon is visible only in bin mode with BinMultipleSku on, so outside that
            // case the bin text is always cleared.
            if (lockTxt.getVisibility() == View.VISIBLE && isLockBin) {
                setFocus(skuEdit, true);
                setFocus(qtyEdit, false);
                setFocus(packEdit, false);
            } else {
                packEdit.setText("");
            }

        }
    }

    private void searchPackInfo() {
        // The input is normalised, then formatPackId must return a non-empty code, or the scan is
        // rejected before any request is made.
        String pieceNo = StringUtil.formatInput(packEdit.getText().toString());
        if (pieceNo.isEmpty()) {
            showToast("请扫描箱号");
            return;
        }
        String temp = formatPackId(pieceNo);
        if (temp.isEmpty()) {
            showToast("箱号扫描错误");
            return;
        } else {
            pieceNo = temp;
        }

        // The warehouse check comes after the format checks, so a badly scanned code is reported
        // first.
        if (whId == 0) {
            DialogJst.showError(mBaseActivity, "请选择调入的分仓");
            return;
        }

        sanPackTxt.setText(pieceNo);

        List<Object> objList = new ArrayList<>();
        // Arguments are sent in the order pack code, current order id, warehouse; the first pack
        // sends 0 as the order id.
        objList.add(pieceNo);
        objList.add(mIoId);
        objList.add(whId);

        WMSHttpUtil.postObject("/app/wms/pack/Allocate.aspx", "PackBindIO", objList, this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                AjaxInfo aInfo = (AjaxInfo) msg.obj;
                JSONObject relist = null;
                try {
                    if (aInfo != null) {
                        if (aInfo.IsSuccess) {
                            playEnd();
                            relist = (JSONObject) aInfo.Obj;
                            // IOId, BindedPackQty, qty and Bind are read from the response; when
                            // IOId is 0 or less, neither branch below runs and nothing changes on
                            // screen.
                            final long ioId = relist.getLongValue("IOId");
                            final int packQty = relist.getIntValue("BindedPackQty");
                            final int skuQty = relist.getIntValue("qty");
                            boolean isBind = relist.getBooleanValue("Bind");

                            // Bind true means the pack is now on an order and the totals are
                            // updated. Bind false with an order id means the pack already belongs
                            // to that order: this is refused while an order is in progress, and
                            // needs confirmation when none is.
                            if (isBind == true && ioId > 0) {
                                setSanStatus(packQty, skuQty, ioId, 0);
                            } else if (isBind == false && ioId > 0) {
                                if (mIoId > 0) {
                                    DialogJst.showError(mBaseActivity, "此箱已指定调拨单" + ioId, 3);
                                    packEdit.setText("");
                                    setFocus(packEdit);
                                } else {
                                    DialogJst.sendConfrimMessage(mBaseActivity, "此箱已调拨，是否继续调拨?", new Handler() {
                                        @Override
                                        public void handleMessage(Message msgs) {
                                            setSanStatus(packQty, skuQty, ioId, 0);
                                        }
                                    });
                                }
                            }
                        } else {
                            DialogJst.showError(mBaseActivity, aInfo.ErrorMsg, 3);
                        }
                    }
                } catch (Exception ex) {
                    // Errors while reading the response, such as a missing Obj, are shown as a
                    // dialog.
                    DialogJst.showError(mBaseActivity, ex, 4);
                }
            }
        });

    }

    /**
     * Sends all bin-mode rows to ConfirmBinAllocateOut; isConfirm is false from the submit button
     * and true from the submit-and-confirm button, and success clears everything through
     * Reset(true).
     */
    private void searchPackInfoByBin(boolean isConfirm) {
        try {
            //判断仓储是否选择
            if (whId == 0) {
                DialogJst.showError(mBaseActivity, "请选择调入的分仓");
                return;
            }
            JSONObject confirmInfo = new JSONObject();
            confirmInfo.put("InCoid", whId);
            confirmInfo.put("IsConfirm", isConfirm);

            // fastjson serialises the Bins objects in mBinList when the JSON string is built
            // below.
            confirmInfo.put("Bins", mBinList);

            List<Object> objList = new ArrayList<>();
            objList.add(confirmInfo.toJSONString());
            WMSHttpUtil.postObject("/app/wms/pack/Allocate.aspx", "ConfirmBinAllocateOut", objList, this, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    AjaxInfo aInfo = (AjaxInfo) msg.obj;

                    try {
                        if (aInfo != null) {
                            if (aInfo.IsSuccess) {
                                showToast("调拨已确认");
                                playEnd();
                                Reset(true);
                            } else {
                                DialogJst.showError(mBaseActivity, aInfo.ErrorMsg, 2);
                            }
                        }
                    } catch (Exception ex) {
                        DialogJst.showError(mBaseActivity, ex, 4);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * skuScanQty is 0 in every call shown, so each call adds one pack and the reported qty; for
     * example, binding boxes of 12 and then 8 gives 2 packs and 20 pieces.
     */
    private void setSanStatus(int packQty, int skuQty, long ioId, int skuScanQty) {
        mIoId = ioId;
        if (skuScanQty == 0) {
            totalPack += 1;
        } else {
            totalQty += skuScanQty;
        }
        totalQty += skuQty;
        ioIdTxt.setText(String.valueOf(ioId));
        sanPackTxt.setText("-------");
        // For special codes, totalPack is still increased but the pack-count text is not updated.
        if (!isSpecialCode(packEdit.getText().toString())) {
            totalPackTxt.setText(String.valueOf(totalPack));
        }
        totalQtyTxt.setText(String.valueOf(totalQty));
        skuEdit.setText("");
        qtyEdit.setText("");
        packEdit.setText("");
        setFocus(packEdit);
    }

    /**
     * Opens the partner list under request code 100, which onActivityResult handles.
     */
    private void SetWareType(JSONArray para) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("title", "调拨设置");
        bundle.putString("menuJson", para.toJSONString());
        intent.setClass(this, ErpResultListActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, 100);
        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            if (requestCode == 100) {
                // The mode setting is read again on return, since it may have changed while the
                // list screen was open.
                isAllocateOut = mSp.getJustSetting("isAllocateOut").equalsIgnoreCase("true");
                isBinOrBox(isAllocateOut);
                String result = data.getStringExtra("index");
                // The returned index is used as a position in parnterList, which matches the index
                // field stored when the list was built.
                int index = StringUtil.toInt(result);

                JSONObject obj = parnterList.getJSONObject(index);
                int id = obj.getIntValue("id");
                if (id != 0) {
                    packEdit.setFocusable(true);
                    setFocus(packEdit);
                }
                // Only a change of warehouse clears the screen; picking the same warehouse again
                // keeps the current list and totals.
                if (whId != id) {
                    final String text = obj.getString("text");
                    scanType.setText("当前：" + text);
                    whId = id;
                    Reset(true);
                }
            }
            // Request 105 returns the SKU code picked in ErpSkuListActivity and moves focus on to
            // the quantity field.
            if (requestCode == 105) {
                String skuId = data.getStringExtra("skuid");
                if (!StringUtil.isEmpty(skuId)) {
                    isChooseSkuCode = false;
                    skuEdit.setText(skuId);
                    if (skuId.length() > 0) {
                        setFocus(skuEdit, false);
                        setFocus(qtyEdit, true);
                    }
                }
            }
        } else {
            // When the picker closes without data, the mode is still re-applied and the whole
            // screen is reset.
            if (requestCode == 100) {
                isAllocateOut = mSp.getJustSetting("isAllocateOut").equalsIgnoreCase("true");
                isBinOrBox(isAllocateOut);
                Reset(true);
            }
        }
    }

    @Override
    protected void onDestroy() {
        binSelectBtn = null;
        packEdit = null;
        titleTxt = null;
        ioIdTxt = null;
        sanPackTxt = null;
        totalPackTxt = null;
        allocateSubmitBtn = null;
        allocateCancelBtn = null;
        resetBtn = null;
        // Swapping in an empty view detaches the layout before the base class tears down the
        // activity.
        setContentView(new View(getBaseContext()));
        super.onDestroy();
    }

    View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == binSelectBtn) {
                // Partners are fetched only while the cache is empty; after that the cached list
                // is shown directly.
                if (parnterList != null && parnterList.size() > 0) {
                    SetWareType(parnterList);
                } else {
                    WMSHttpUtil.postObject("/app/wms/pack/Allocate.aspx", "GetAllocateInPartners", null, ErpAllocateOutActivity.this, new Handler() {
                        @Override
                        public void handleMessage(Message _msg) {
                            AjaxInfo ageinfo = (AjaxInfo) _msg.obj;
                            try {
                                if (ageinfo.IsSuccess) {
                                    playEnd();
                                    JSONObject jsobj = (JSONObject) ageinfo.Obj;
                                    if (jsobj != null) {
                                        JSONObject json = jsobj.getJSONObject("Partners");
                                        // Each key of Partners becomes an id and its value the
                                        // display text, with indices given in the order the key
                                        // set is iterated.
                                        Set<String> keySet = json.keySet();
                                        int index = 0;
                                        for (String inKey : keySet) {
                                            String value = json.getString(inKey);
                                            JSONObject objJson = new JSONObject();
                                            objJson.put("text", value);
                                            objJson.put("id", inKey);
                                            objJson.put("index", index);
                                            parnterList.add(objJson);
                                            index++;
                                        }
                                        SetWareType(parnterList);
                                    }

                                } else {
                                    DialogJst.showError(mBaseActivity, ageinfo.ErrorMsg, 3);
                                }
                            } catch (Exception e) {
                                DialogJst.showError(mBaseActivity, e, 4);
                            }
                        }
                    });
                }
            } else if (v == allocateSubmitBtn) {//确认
                // Any bin rows mean a bin-mode submit without final confirmation; otherwise the
                // current box order is confirmed.
                if (mBinList.size() > 0) {
                    searchPackInfoByBin(false);
                } else {
                    if (mIoId == 0) {
                        showToast("请扫描箱号");
                        return;
                    }
                    List<Object> objList = new ArrayList<>();
                    objList.add(mIoId);
                    // The false flag here and the true flag in oneKeyAllot are the only difference
                    // between the two ConfirmAllocateOutV2 calls.
                    objList.add(false);
                    WMSHttpUtil.postString("/app/wms/pack/Allocate.aspx", "ConfirmAllocateOutV2", objList, ErpAllocateOutActivity.this, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            AjaxInfo aInfo = (AjaxInfo) msg.obj;
                            try {
                                if (aInfo.IsSuccess) {
                                    showToast("调拨已确认");
                                    Reset(true);
                                } else {
                                    DialogJst.showError(mBaseActivity, aInfo.ErrorMsg, 2);
                                }
                            } catch (Exception ex) {
                                DialogJst.showError(mBaseActivity, ex, 4);
                            }
                        }
                    });
                }
            } else if (v == allocateCancelBtn) {//取消
                // The cancel request is sent with the current mIoId even when it is 0.
                List<Object> objLists = new ArrayList<>();
                objLists.add(mIoId);
                WMSHttpUtil.postString("/app/wms/pack/Allocate.aspx", "CanncelQuterAllocateOut", objLists, ErpAllocateOutActivity.this, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        AjaxInfo aInfo = (AjaxInfo) msg.obj;
                        try {
                            if (aInfo.IsSuccess) {
                                showToast("调拨已取消");
                                Reset(true);
                            } else {
                                DialogJst.showError(mBaseActivity, aInfo.ErrorMsg, 2);
                            }
                        } catch (Exception ex) {
                            DialogJst.showError(mBaseActivity, ex, 4);
                        }
                    }
                });
            } else if (v == resetBtn) {//重置
                // A reset asks for confirmation first, because Reset(true) discards the list and
                // the totals.
                DialogJst.sendConfrimMessage(mBaseActivity, "是否重置？", new Handler() {
                    @Override
                    public void handleMessage(Message _msg) {
                        Reset(true);
                    }
                });

            }
        }
    };


    /**
     * 初始化控件
     */
    private void initView() {
        mTvPackTitle = (TextView) findViewById(R.id.tv_pack_title);

        allocateSubmitAndConfirm = (Button) findViewById(R.id.allocate_submit_and_confirm);
        allocateSubmitAndConfirm.setOnClickListener(this);

        // The submit-and-confirm button is shown only when the AllocateSyncConfirm setting is on.
        allocateSubmitAndConfirm.setVisibility(_WMSSetting.AllocateSyncConfirm ? View.VISIBLE : View.GONE);
    }

    /**
     * 同步确认执行
     */
    @Override
    public void onClick(View v) {
        // Only the submit-and-confirm button is registered with this listener.
        switch (v.getId()) {
            case R.id.allocate_submit_and_confirm:
                if (mBinList.size() > 0) {
                    searchPackInfoByBin(true);
                } else {
                    oneKeyAllot();
                }
                break;
        }
    }

    //箱码执行一键调拨
    private void oneKeyAllot() {
        // Box mode needs a bound order first; without one the user is asked to scan a pack.
        if (mIoId == 0) {
            showToast("请扫描箱号");
            return;
        }
        List<Object> objList = new ArrayList<>();
        objList.add(mIoId);
        objList.add(true);
        WMSHttpUtil.postString("/app/wms/pack/Allocate.aspx",
                "ConfirmAllocateOutV2",
                objList, ErpAllocateOutActivity.this, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        AjaxInfo aInfo = (AjaxInfo) msg.obj;
                        try {
                            if (aInfo.IsSuccess) {
                                showToast("调拨已确认并完成");
                                Reset(true);
                            } else {
                                DialogJst.showError(mBaseActivity, aInfo.ErrorMsg, 2);
                            }
                        } catch (Exception ex) {
                            DialogJst.showError(mBaseActivity, ex, 4);
                        }
                    }
                });
    }

    private SwipeMenuCreator creator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu) {
            SwipeMenuItem removeItem = new SwipeMenuItem(getApplicationContext());
            // A red delete item, 90 dp wide, with white 18-size text.
            removeItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                    0x3F, 0x25)));
            // set item width
            removeItem.setWidth(DensityUtil.dp2px(90));
            // set item title
            removeItem.setTitle("删 除");
            // set item title fontsize
            removeItem.setTitleSize(18);
            // set item title font color
            removeItem.setTitleColor(Color.WHITE);
            // add to menu
            menu.addMenuItem(removeItem);
        }
    };


    /**
     * Resolves the scanned code to a SKU id, then asks CheckBinSku whether that SKU is in the bin
     * currently entered. It always returns true, and the result arrives later in the handler.
     */
    private boolean getSku(String goodsNo) {
        JSONObject json = CommonRequest.skuScanInfoParse(goodsNo);
        // When skuScanInfoParse finds a SkuId in the scanned text, that id replaces the raw input
        // before calcScanSkuId runs.
        if (json != null) goodsNo = json.getString("SkuId");

        final String skuId = calcScanSkuId(goodsNo);
        List<Object> objList = new ArrayList<Object>();
        objList.add(packEdit.getText());
        objList.add(skuId);
        objList.add(goodsNo);

        CommonRequest.getCommonRequest("/app/wms/ToPack/ToPack.aspx", "CheckBinSku", objList, ErpAllocateOutActivity.this, new Handler() {
            @Override
            public void handleMessage(Message _msg) {
                try {
                    Bundle data = _msg.getData();
                    boolean isSuccess = data.getBoolean("IsSuccess");

                    if (isSuccess) {
                        JSONObject json = JSONObject.parseObject(data.getString("returnValue"));

                        // A success reply without SkuId still counts as not found; the SKU field
                        // is cleared and focus returns to it.
                        if (json.containsKey("SkuId") == false) {
                            skuEdit.setText("");
                            DialogJst.showError(mBaseActivity, "找不到商品编码！", 3);
                            setFocus(skuEdit);
                            return;
                        }
                        IId = json.getString("IId");
                        PropertiesValue = json.getString("PropertiesValue");
                        Name = json.getString("Name");

                        // In by-each mode one piece is added straight away, without the
                        // binItemsSet stock check that the quantity field applies.
                        if (isByEach) setQty(1);
                        else setFocus(qtyEdit);
                    } else {
                        DialogJst.showError(mBaseActivity, data.getString("errorMsg"), 3);
                        skuEdit.setText("");
                        setFocus(skuEdit);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        return true;
    }

    /**
     * Loads the stock of the scanned bin through CheckBin. It returns false only when no warehouse
     * is chosen; empty text makes no request but still returns true.
     */
    private boolean doBinEditInputEnter() {
        //判断仓储是否选择
        if (whId == 0) {
            DialogJst.showError(mBaseActivity, "请选择调入的分仓");
            return false;
        }
        final String binStr = packEdit.getText().toString().trim();
        if (!StringUtil.isEmpty(binStr)) {
            List<Object> objParamList = new ArrayList<Object>();
            objParamList.add(binStr);
            CommonRequest.getCommonRequest("/app/wms/ToPack/ToPack.aspx",
                    "CheckBin", objParamList, ErpAllocateOutActivity.this,
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            Bundle data = msg.getData();
                            boolean isSuccess = data.getBoolean("IsSuccess");
                            if (isSuccess) {
                                try {
                                    String str = data.getString("returnValue");
                                    JSONObject json = JSONObject.parseObject(str);
                                    if (json != null) {
                                        setFocus(packEdit, false);
                                        setFocus(skuEdit, true);
                                        // The map is cleared before it is refilled, so it only
                                        // ever holds the latest bin's items.
                                        binItemsSet.clear();
                                        JSONArray unitsArray = json.getJSONArray("items");
                                        for (int i = 0; i < unitsArray.size(); i++) {
                                            JSONObject obj = (JSONObject) unitsArray.get(i);
                                            binItemsSet.put(obj.getString("sku_id"), obj.getInteger("qty"));
                                        }

                                    } else {
                                        DialogJst.showError(mBaseActivity, "找不到仓位", 3);
                                    }

                                } catch (Exception ex) {
                                    DialogJst.showError(mBaseActivity, ex.getMessage(), 3);
                                    // packEdit is checked for null because onDestroy clears it and
                                    // this reply may arrive afterwards.
                                    if (packEdit != null) {
                                        packEdit.setText("");
                                        setFocus(packEdit);
                                    }
                                }
                            }
                            // 提示扫描失败
                            else {
                                DialogJst.showError(mBaseActivity, data.getString("errorMsg"), 3);
                                if (packEdit != null) {
                                    packEdit.setText("");
                                    setFocus(packEdit);
                                }
                            }
                        }
                    });
        }
        return true;
    }

    @Override
    public String getEachTag() {
        // Supplies the tag OUT_COUNT_EACH to the base class through this override.
        return "OUT_COUNT_EACH";
    }

    private boolean isSpecialCode(String code) {
        // Because && binds tighter than ||, the "9" prefix and empty-text checks apply only to the
        // first substring test; a code containing any of the other three substrings matches
        // whatever its prefix.
        return !StringUtil.isEmpty(code) && code.startsWith("9") && code.contains("000004000")
                || code.contains("000003000") || code.contains("000002000") || code.contains("000001000");
    }

    /**
     * Fetches SKU details; more than one code, while no choice has yet been made, opens the
     * chooser (request 105), otherwise the single SKU id goes on to getSku.
     */
    private void loadSkuInfo(String skuId) {
        CommonRequest.getSkuInfo(skuId, this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                AjaxInfo aInfo = (AjaxInfo) msg.obj;
                if (aInfo.IsSuccess) {
                    final SkuInfo skuInfo = (SkuInfo) aInfo.Obj;
                    if (skuInfo.skuCodeItems != null && skuInfo.skuCodeItems.size() > 1 && !isChooseSkuCode) {
                        Intent intent = new Intent();
                        intent.setClass(ErpAllocateOutActivity.this, ErpSkuListActivity.class);
                        Bundle data = new Bundle();
                        data.putString("skuCodeItems", skuInfo.skuCodeItems.toJSONString());
                        intent.putExtras(data);
                        startActivityForResult(intent, 105);
                        setFocusAndSetText(skuEdit, "");
                    } else {
                        // mSkuInfo keeps the fetched details on the base class before the bin
                        // check runs.
                        skuEdit.setText(skuInfo.SkuId);
                        isChooseSkuCode = false;
                        mSkuInfo = skuInfo;
                        getSku(skuInfo.SkuId);
                    }
                } else {
                    DialogJst.showError(mBaseActivity, aInfo.ErrorMsg, 3);
                    skuEdit.setText("");
                }
            }
        });
    }

    /**
     * Switches the visible rows and buttons between box mode (true) and bin mode (false); in bin
     * mode the quantity row also follows the by-each state.
     */
    private void isBinOrBox(boolean isBinOrBox) {
        if (isBinOrBox) {
            mTvPackTitle.setText("箱号");
            mRlSku.setVisibility(View.GONE);
            mRlQty.setVisibility(View.GONE);
            mLlResult.setVisibility(View.VISIBLE);
            allocateCancelBtn.setVisibility(View.VISIBLE);
            resetBtn.setVisibility(View.GONE);
            mLlBinResult.setVisibility(View.GONE);
            lockTxt.setVisibility(View.GONE);
        } else {
            mTvPackTitle.setText("仓位");
            mRlSku.setVisibility(View.VISIBLE);
            mRlQty.setVisibility(View.VISIBLE);
            mLlResult.setVisibility(View.GONE);
            allocateCancelBtn.setVisibility(View.GONE);
            resetBtn.setVisibility(View.VISIBLE);
            mLlBinResult.setVisibility(View.VISIBLE);
            if (isByEach) {
                mRlQty.setVisibility(View.GONE);
            } else {
                mRlQty.setVisibility(View.VISIBLE);
            }
            // The bin lock is offered only when BinMultipleSku is on, and its saved state is
            // restored from the ErpAllocateOutBin setting.
            if (_WMSSetting.BinMultipleSku) {
                lockTxt.setVisibility(View.VISIBLE);
                setLockBinTxt(mSp.getJustSetting("ErpAllocateOutBin").equalsIgnoreCase("true"));
            } else {
                lockTxt.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets the lock flag, stores it as ErpAllocateOutBin, and swaps the icon to match.
     */
    private void setLockBinTxt(boolean isLock) {
        isLockBin = isLock;
        mSp.addJustSetting("ErpAllocateOutBin", String.valueOf(isLockBin));
        if (isLock) {
            lockTxt.setImageResource(R.drawable.lock_bin_on);
        } else {
            lockTxt.setImageResource(R.drawable.lock_bin_off);
        }
    }
}
