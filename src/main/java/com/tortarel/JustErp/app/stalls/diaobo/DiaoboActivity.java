/*
 * Runs a stall stock transfer between two warehouses. The user picks a source and a target
 * warehouse, scans SKUs and submits the list through StallHelper.createDiaonoOrder. All of this
 * lives in diaoBoCacheModel, which is saved as JSON in mSp under "sp_diaobo" whenever calQty runs,
 * so an unfinished transfer survives a restart. When PackActivated is set and the source warehouse
 * id is "1", each added quantity goes through getSkuBins, a bin choice, getBindId and offShelves
 * before the row is added; otherwise rows are added directly. Row quantity edits come back through
 * the same path, and the async callbacks share curSearchSkuModel, curBinModel and plusQty between
 * them.
 */
package com.tortarel.JustErp.app.stalls.diaobo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.stalls.ErpBaseActivity;
import com.tortarel.JustErp.app.stalls.ErpStoreFrontBillSkuSettingActivity;
import com.tortarel.JustErp.app.stalls.R;
import com.tortarel.JustErp.app.stalls.SkusAdapter;
import com.tortarel.JustErp.app.stalls.StallHelper;
import com.tortarel.JustErp.app.stalls.refactor.model.BinModel;
import com.tortarel.JustErp.app.stalls.refactor.model.SkuInfoModel;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class DiaoboActivity extends ErpBaseActivity implements View.OnClickListener {

    private RecyclerView mRecycleView;

    private TextView fromWmsText, toWmsText, qtyText;

    private EditText qtyEdit, remarkEdit, skuSearchEdit;

    private TextView settingText;

    /**
     * Read from preferences in onResume; when true, each scan adds one unit and the count row is
     * hidden.
     */
    private boolean isByEach;

    private StallHelper stallHelper;

    protected SkusAdapter mAdapter;

    /**
     * Read in onResume; when true, lowering a row's quantity sends the removed units back to their
     * bins through ToBin.
     */
    private boolean isPickBack;

    /**
     * Read once in init, so a config change only applies when the activity is created again.
     */
    private boolean packActivated;

    /**
     * The bin chosen for the current SKU; its bin_id is filled by getBindId before offShelves and
     * addSkuToModelList use it.
     */
    private BinModel curBinModel;

    /**
     * The SKU being added or changed; set by a scan or an adapter edit, and set back to null by
     * addSkuToModelList once merged.
     */
    private SkuInfoModel curSearchSkuModel;

    /**
     * Positive delta from an adapter quantity edit, or 0 for a fresh scan; reset to 0 after a
     * successful add or a rejected one.
     */
    private int plusQty = 0;

    /**
     * Holds the source and target warehouses, the remark and the SKU rows; its row list is what
     * setNewData hands to the adapter.
     */
    private DiaoBoCacheModel diaoBoCacheModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diaobo);
        // init must come first because bindCacheData, reached from initDiaoboCacheModel, writes
        // into header views that getHeaderView creates.
        init();
        initDiaoboCacheModel();
    }

    private void init() {
        initTitleLayout("档口调拨");
        packActivated = WmsConfig.getInstance().getConfig().PackActivated;
        stallHelper = new StallHelper(this);
        mRecycleView = findViewById(R.id.recycler);
        mRecycleView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new SkusAdapter(this);
        mAdapter.bindToRecyclerView(mRecycleView);

        // getHeaderView assigns qtyEdit and skuSearchEdit, so it must run before setSkuFocus and
        // the listener setup below use them.
        mAdapter.addHeaderView(getHeaderView());
        mAdapter.setGonePrice(true);

        findViewById(R.id.btn_submit).setOnClickListener(this);
        setSkuFocus();

        // The amount and currency views are hidden, since a transfer carries no price.
        findViewById(R.id.tv_ammount).setVisibility(View.GONE);
        findViewById(R.id.tv_yuan).setVisibility(View.GONE);
        findViewById(R.id.tv_rmb).setVisibility(View.GONE);
        qtyText = findViewById(R.id.tv_count);
        mAdapter.setOnAdapterDataChanged(new SkusAdapter.OnAdapterDataChanged() {
            @Override
            public void onAdapterDataChanged() {
                // Every adapter data change recomputes the total, which also saves the cache.
                calQty();
            }

            @Override
            public void onPriceFixed() {

            }
        });
        mAdapter.setOnSkuQtyChangeListener(new SkusAdapter.OnSkuQtyChangeListener() {
            @Override
            public void onSkuQtyChangeListener(SkuInfoModel model) {
                // The delta against the last accepted quantity decides the path: a row at 5 edited
                // to 8 gives plusQty 3, which is taken out like a new scan; edited to 2, it gives
                // -3, so 3 units are returned or simply dropped.
                plusQty = model.checked_qty - model.oldCheckedQty;
                curSearchSkuModel = model;
                if (plusQty > 0) {
                    doAfterGetSkuInfo();
                } else {
                    if (isPickBack) {
                        // The negated delta is passed, so offShelvesBack receives a positive unit
                        // count.
                        offShelvesBack(model, -plusQty);
                    } else {
                        // Without pick-back, the lower quantity is just accepted as the new
                        // baseline, and a row at zero is removed.
                        curSearchSkuModel.oldCheckedQty = curSearchSkuModel.checked_qty;
                        if (curSearchSkuModel.checked_qty == 0) {
                            mAdapter.getData().remove(curSearchSkuModel);
                        }
                        mAdapter.notifyDataSetChanged();
                        calQty();
                    }
                }
            }
        });

        addEditChangTextListener(skuSearchEdit);
        addEditChangNumTextListener(qtyEdit);
    }

    private View getHeaderView() {
        View headView = getLayoutInflater().inflate(R.layout.item_head_nhkd, null);
        headView.findViewById(R.id.layout_setting).setVisibility(View.VISIBLE);
        headView.findViewById(R.id.layout_setting).setOnClickListener(this);
        headView.findViewById(R.id.layout_warehouse_choose).setOnClickListener(this);
        headView.findViewById(R.id.layout_drp_choose).setOnClickListener(this);
        settingText = headView.findViewById(R.id.tv_setting);
        fromWmsText = headView.findViewById(R.id.tv_fencang);
        toWmsText = headView.findViewById(R.id.tv_drp);

        ((TextView) headView.findViewById(R.id.tv_wms_title)).setText("选择调出仓");
        ((TextView) headView.findViewById(R.id.tv_drp_title)).setText("选择调入仓");
        ((TextView) headView.findViewById(R.id.tv_count_title)).setText("调拨数量");
        remarkEdit = headView.findViewById(R.id.ed_remark);

        qtyEdit = headView.findViewById(R.id.ed_count);
        addEditChangNumTextListener(qtyEdit);
        skuSearchEdit = headView.findViewById(R.id.ed_sku_search);
        // Enter on the search field starts the SKU lookup; returning true consumes the action
        // either way.
        skuSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnterNew(actionId, event)) {
                    loadSkuInfo(skuSearchEdit.getText().toString());
                }
                return true;
            }
        });
        addEditChangTextListener(skuSearchEdit);
        qtyEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnterNew(actionId, event)) {
                    String qty = qtyEdit.getText().toString();
                    if (curSearchSkuModel == null) {
                        showToast("请选择商品");
                        return true;
                    }
                    // In pack mode with source id "1", only a positive parsed quantity goes on to
                    // bin removal; otherwise the quantity is added straight to the list.
                    if (packActivated && diaoBoCacheModel.fromWHModel != null && diaoBoCacheModel.fromWHModel.wh_id.equals("1")) {
                        if (qty.length() > 0 && StringUtil.toInt(qty) > 0) {
                            offShelves(StringUtil.toInt(qty));
                        }
                    } else {
                        notiftList(StringUtil.toInt(qty), null);
                        setSkuFocus();
                    }
                }
                return true;
            }
        });
        return headView;
    }

    /**
     * Makes the quantity field unfocusable so that the next scanner input goes into the SKU search
     * field.
     */
    private void setSkuFocus() {
        qtyEdit.clearFocus();
        qtyEdit.setFocusableInTouchMode(false);
        qtyEdit.setFocusable(false);
        setFocus(skuSearchEdit);
    }


    private void loadSkuInfo(String skuInfo) {
        // A target warehouse is required before any SKU can be looked up.
        if (diaoBoCacheModel.toWHModel == null) {
            showToast("请选择调入仓");
            return;
        }
        if (!StringUtil.isEmpty(StringUtil.formatInput(skuInfo))) {
            // The search text is reformatted in place, because getSkuInfo reads the SKU from the
            // edit itself rather than from the skuInfo argument.
            Utility.formatSkuId(skuSearchEdit);
            stallHelper.getSkuInfo(skuSearchEdit, new StallHelper.OnSuccessListener() {
                @Override
                public void onSuccess(Object result) {
                    if (!isByEach) {
                        // In by-each mode the sound plays later, from notiftList, once the unit
                        // has been added.
                        playEnd();
                    }
                    curSearchSkuModel = (SkuInfoModel) result;
                    doAfterGetSkuInfo();
                }
            });

        }
    }

    /**
     * Chooses the next step after a lookup or an increase: pack mode goes to bin lookup; otherwise
     * a positive plusQty adds that delta, by-each mode adds 1, and the remaining case moves focus
     * to the quantity field for manual entry.
     */
    private void doAfterGetSkuInfo() {
        if (packActivated && diaoBoCacheModel.fromWHModel != null && diaoBoCacheModel.fromWHModel.wh_id.equals("1")) {
            getSkuBins(curSearchSkuModel.sku_id);
        } else {
            if (plusQty > 0) {
                notiftList(plusQty, null);
            } else if (isByEach) {
                notiftList(1, null);
            } else {
                setFocus(qtyEdit);
            }
        }
    }

    private void getSkuBins(String skuId) {
        stallHelper.findSkuBin(skuId, mSp.getString("ucoid"), new StallHelper.OnSuccessListener() {
            @Override
            public void onSuccess(Object result) {
                ArrayList<BinModel> binModels = (ArrayList<BinModel>) result;

                // With no bins, the request is abandoned; one bin is used at once; several bins
                // open a chooser under request code 12, whose result re-enters through
                // doAfterChooseBin.
                if (binModels == null || binModels.size() == 0) {
                    showToast("没有找到该商品的可用仓位");
                    plusQty = 0;
                } else if (binModels.size() == 1) {
                    curBinModel = binModels.get(0);
                    doAfterChooseBin();
                } else if (binModels.size() > 1) {
                    stallHelper.chooseListValue("选择仓位", JSONObject.toJSON(binModels).toString(), 12);
                }
            }
        });
    }

    private void doAfterChooseBin() {
        // Only an increase is checked against bin stock here: with bin qty 2 and plusQty 3, the
        // row goes back to oldCheckedQty and the increase is dropped.
        if (plusQty > 0 && curBinModel.qty < plusQty) {
            curSearchSkuModel.checked_qty = curSearchSkuModel.oldCheckedQty;
            showToast("抱歉，该商品仓位库存不足！");
            mAdapter.notifyDataSetChanged();
            plusQty = 0;
            return;
        }
        // Resolves the bin's display value to its id; the next step is chosen the same way as in
        // doAfterGetSkuInfo, but now through offShelves.
        stallHelper.getBindId(curBinModel.value, new StallHelper.OnSuccessListener() {
            @Override
            public void onSuccess(Object result) {
                curBinModel.bin_id = (String) result;
                if (plusQty > 0) {
                    offShelves(plusQty);
                } else if (isByEach) {
                    offShelves(1);
                } else {
                    setFocus(qtyEdit);
                }
            }
        });
    }

    private void offShelves(final int qty) {
        // Without a resolved bin id, nothing happens and no message is shown.
        if (StringUtil.isEmpty(curBinModel.bin_id))
            return;
        boolean hasRow = false;
        // The stock check below applies only when the SKU already has a row in the list; a first
        // add goes straight to the server call.
        for (SkuInfoModel model : diaoBoCacheModel.skuInfoModels) {
            if (curSearchSkuModel.sku_id.equals(model.sku_id)) {
                hasRow = true;
                break;
            }
        }
        if (hasRow && curBinModel.qty < qty) {
            if (plusQty > 0) {
                curSearchSkuModel.checked_qty = curSearchSkuModel.oldCheckedQty;
                mAdapter.notifyDataSetChanged();
            }
            showToast("抱歉，该商品仓位库存不足！");
            plusQty = 0;
            return;
        }
        stallHelper.offShelves(curBinModel.bin_id, curSearchSkuModel.sku_id, qty, new StallHelper.OnSuccessListener() {
            @Override
            public void onSuccess(Object result) {
                // After the server removes the stock, the row is added with the bin value, so each
                // unit remembers which bin it came from.
                notiftList(qty, curBinModel.value);
                setSkuFocus();
            }
        });
    }


    private void notiftList(int qty, String posi) {
        // The inputs are cleared and the list refreshed only when the add was accepted.
        if (addSkuToModelList(qty, posi)) {
            skuSearchEdit.requestFocus();
            skuSearchEdit.setText("");
            qtyEdit.setText("");
            playEnd();
            mAdapter.setNewData(diaoBoCacheModel.skuInfoModels);
            calQty();
        }
    }

    /**
     * @param qty  数量
     * @param posi 仓位，为空时不记录仓位
     */
    private boolean addSkuToModelList(int qty, String posi) {
        // For a fresh scan, qty becomes the row quantity; for an adapter edit, checked_qty already
        // holds the new total and qty is just the delta.
        if (plusQty <= 0)
            curSearchSkuModel.checked_qty = qty;
        SkuInfoModel skuInfoModel = null;
        for (SkuInfoModel model : diaoBoCacheModel.skuInfoModels) {
            if (curSearchSkuModel.sku_id.equals(model.sku_id)) {
                skuInfoModel = model;
                break;
            }
        }

        // Merging keeps one row per sku_id: an existing row of 4 plus a scan of 2 gives 6, while
        // an adapter edit keeps its total; bins are carried over and the old row is removed.
        if (skuInfoModel != null) {
            // In bin mode, the bin stock must also cover qty when merging; otherwise an increase
            // is rolled back and nothing is added.
            if (packActivated && diaoBoCacheModel.fromWHModel != null
                    && diaoBoCacheModel.fromWHModel.wh_id.equals("1") && curBinModel.qty < qty) {
                if (plusQty > 0) {
                    curSearchSkuModel.checked_qty = curSearchSkuModel.oldCheckedQty;
                }
                showToast("抱歉，该商品仓位库存不足！");
                return false;
            }
            if (plusQty <= 0) {
                curSearchSkuModel.checked_qty = skuInfoModel.checked_qty + curSearchSkuModel.checked_qty;
            }
            curSearchSkuModel.bins = skuInfoModel.bins;
            diaoBoCacheModel.skuInfoModels.remove(skuInfoModel);
        }

        // A clone goes into the list because curSearchSkuModel is cleared just below.
        skuInfoModel = curSearchSkuModel.clone();

        if (!StringUtil.isEmpty(posi)) {
            if (skuInfoModel.bins == null)
                skuInfoModel.bins = new ArrayList<>();
            // One entry per unit: taking 3 from bin A appends A three times, and offShelvesBack
            // later reads these entries from the end.
            for (int i = 0; i < qty; i++) {
                skuInfoModel.bins.add(curBinModel.value);
            }
        }

        // The baseline for the next adapter edit's delta.
        skuInfoModel.oldCheckedQty = skuInfoModel.checked_qty;
        // New or merged rows go to the top of the list.
        diaoBoCacheModel.skuInfoModels.add(0, skuInfoModel);

        curSearchSkuModel = null;
        plusQty = 0;
        return true;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.layout_warehouse_choose) {
            Intent intent = new Intent(this, WareHouseListActivity.class);
            intent.putExtra("ifFrom", true);
            // When the list has rows, opening the source picker needs confirmation first; the rows
            // are only cleared in onActivityResult, if the chosen warehouse differs.
            if (diaoBoCacheModel != null && diaoBoCacheModel.skuInfoModels != null && diaoBoCacheModel.skuInfoModels.size() > 0) {
                DialogJst.sendShowMessage(this, "切换调出仓，会清空商品数据，请确认！", new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        startActivityForResultAni(intent, 16);
                    }
                });
            } else {
                startActivityForResultAni(intent, 16);
            }
        } else if (id == R.id.layout_drp_choose) {
            // The target warehouse picker uses request code 17; changing the target never clears
            // rows.
            Intent intent1 = new Intent(this, WareHouseListActivity.class);
            startActivityForResultAni(intent1, 17);
        } else if (id == R.id.btn_submit) {
            diaobo();
        } else if (id == R.id.layout_setting) {
            Intent intent2 = new Intent(this, ErpStoreFrontBillSkuSettingActivity.class);
            intent2.putExtra("fromDiaobo", true);
            // The settings screen is opened for a result, but code 18 is not handled; onResume
            // re-reads the settings when it closes.
            startActivityForResult(intent2, 18);
            overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
        }
    }


    private void diaobo() {
        if (diaoBoCacheModel.fromWHModel == null) {
            showToast("请选择调出仓");
            return;
        }
        if (diaoBoCacheModel.toWHModel == null) {
            showToast("请选择调入仓");
            return;
        }
        if (diaoBoCacheModel.skuInfoModels.isEmpty()) {
            showToast("没有添加可调拨的商品");
            return;
        }
        // Submits every row with the remark and both warehouses; on success the form and the saved
        // cache are reset.
        stallHelper.createDiaonoOrder(diaoBoCacheModel.skuInfoModels, remarkEdit.getText().toString(), diaoBoCacheModel.fromWHModel.wh_id, diaoBoCacheModel.fromWHModel.warehouse,
                diaoBoCacheModel.toWHModel.warehouse, diaoBoCacheModel.toWHModel.wh_id, new StallHelper.OnSuccessListener() {
                    @Override
                    public void onSuccess(Object result) {
                        doReset();
                    }
                });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 12:
                    // The bin chooser returns the selected BinModel as a JSON string under
                    // "value".
                    String resultValue = data != null ? data.getStringExtra("value") : "";
                    curBinModel = JSONObject.parseObject(resultValue, BinModel.class);
                    doAfterChooseBin();
                    break;
                case 16:
                    WareHouseModel wareHouseModel = (WareHouseModel) data.getSerializableExtra("wmsModel");
                    // Rows are cleared only when a source was already set, its id differs from the
                    // new one and the list is not empty.
                    if (diaoBoCacheModel != null && diaoBoCacheModel.fromWHModel != null && !diaoBoCacheModel.fromWHModel.wh_id.equals(wareHouseModel.wh_id)
                            && diaoBoCacheModel.skuInfoModels.size() > 0) {
                        diaoBoCacheModel.skuInfoModels.clear();
                        mAdapter.notifyDataSetChanged();
                    }
                    fromWmsText.setText(wareHouseModel.warehouse);
                    diaoBoCacheModel.fromWHModel = wareHouseModel;
                    // The new source is saved at once, so it persists even before any row changes.
                    cacheDateToSP();
                    break;
                case 17:
                    wareHouseModel = (WareHouseModel) data.getSerializableExtra("wmsModel");
                    toWmsText.setText(wareHouseModel.warehouse);
                    diaoBoCacheModel.toWHModel = wareHouseModel;
                    cacheDateToSP();
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume, so changes made on the settings screen apply on return.
        isByEach = mSp.getString("SCAN_EACH_diaobo_kaidan_each").equalsIgnoreCase("true");
        isPickBack = mSp.getString("DIAOBO_PICK_BACK").equalsIgnoreCase("true");
        String setting = "";
        // Builds the settings label: with neither flag it is the none label; with only by-each,
        // the trailing separator is stripped; with both, the separator stays between the two
        // parts.
        if (!isByEach && !isPickBack) {
            setting = "无";
        }
        if (isByEach) {
            setting += "逐渐扫描|";
        }
        if (isPickBack) {
            setting += "拣货归还";
        }
        if (setting.endsWith("|")) {
            setting = setting.replace("|", "");
        }
        settingText.setText(setting);
        // Grey when no setting is on, blue otherwise.
        settingText.setTextColor(Color.parseColor(setting.equals("无") ? "#535353" : "#0c9af8"));
        // In by-each mode every scan is one unit, so the count input row is hidden.
        mAdapter.getHeaderLayout().findViewById(R.id.layout_count).setVisibility(isByEach ? View.GONE : View.VISIBLE);
    }


    /**
     * Sums checked_qty over all rows for the footer and saves the cache, so every path that
     * refreshes the total also saves state.
     */
    private void calQty() {
        int qty = 0;
        for (SkuInfoModel model : diaoBoCacheModel.skuInfoModels) {
            qty += model.checked_qty;
        }
        qtyText.setText(qty + "");
        cacheDateToSP();
    }

    private void doReset() {
        fromWmsText.setText("");
        fromWmsText.setTag("");
        toWmsText.setText("");
        toWmsText.setTag("");
        // The rows are cleared before clearAllData swaps in a fresh model, so the adapter is
        // notified about the list it currently shows.
        diaoBoCacheModel.skuInfoModels.clear();
        mAdapter.notifyDataSetChanged();
        calQty();
        remarkEdit.setText("");
        // Runs after calQty, so the cache that calQty just wrote is emptied again.
        clearAllData();
    }


    /**
     * Maps each bin to the units still waiting to go back to it; each successful ToBin removes its
     * entry, and an empty map means all returns have finished.
     */
    Map<String, Integer> backSkuBinMap;
    private String backMsg = "";

    /**
     * 归还条码到货位
     */
    private void offShelvesBack(SkuInfoModel model, final int qty) {
        if (model.bins != null && model.bins.size() > 0) {
            // The returned units are capped at the recorded bins: asking to return 5 with 3 bins
            // recorded returns 3.
            int backQty = model.bins.size();
            if (backQty > qty) {
                backQty = qty;
            }
            backSkuBinMap = new HashMap<>();
            // Takes the last backQty bin entries: bins [A, A, B] with qty 2 gives B once and A
            // once, so {A:1, B:1}.
            for (int i = model.bins.size() - 1; i >= model.bins.size() - backQty; i--) {
                String bin = model.bins.get(i);
                if (!backSkuBinMap.containsKey(bin)) {
                    backSkuBinMap.put(bin, 1);
                } else {
                    backSkuBinMap.put(bin, backSkuBinMap.get(bin) + 1);
                }

            }
            // The summary is built first and shown only once every ToBin call has succeeded.
            backMsg = "已归还：\n";
            for (String binStr : backSkuBinMap.keySet()) {
                backMsg += binStr + "(" + String.valueOf(backSkuBinMap.get(binStr)) + ")\n";
                // One ToBin request is sent per distinct bin, carrying that bin's unit count.
                toBin(binStr, model.sku_id, backSkuBinMap.get(binStr));
            }
        } else {
            // Rows with no recorded bins were added without bin removal, so the lower quantity is
            // just accepted.
            if (model.checked_qty == 0) {
                mAdapter.getData().remove(curSearchSkuModel);
            }
            mAdapter.notifyDataSetChanged();
            calQty();
        }
    }

    private void toBin(final String mBinName, String mSkuId, int qty) {
        // The current model is captured now, since curSearchSkuModel may change before the
        // response arrives.
        final SkuInfoModel backModel = curSearchSkuModel;
        List<Object> requestList = new ArrayList<>();
        requestList.add(mBinName);
        requestList.add("");
        requestList.add(mSkuId);
        requestList.add("");
        requestList.add(qty);
        requestList.add(true);
        requestList.add(false);
        HashMap<String, String> requestHead = new HashMap<>();
        // Each request carries a fresh random uuid header.
        requestHead.put("uuid", UUID.randomUUID() + "");
        JustRequestUtil.post(this, "/app/wms/ToPack/ToBin.aspx?default_pack_type=default&type=", "ToBin", requestList, requestHead, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(final JSONObject skuBindModels, String msg) {
                // The baseline drops by the returned units, so after every bin succeeds it matches
                // checked_qty: old 5, new 2, 3 returned gives 2.
                backModel.oldCheckedQty = backModel.oldCheckedQty - qty;
                int q = qty;
                // Removes qty entries equal to this bin's name, searching from the end of the list
                // each time.
                while (q > 0) {
                    for (int i = backModel.bins.size() - 1; i > -1; i--) {
                        if (backModel.bins.get(i).equals(mBinName)) {
                            backModel.bins.remove(i);
                            q--;
                            break;
                        }
                    }
                }
                backSkuBinMap.remove(mBinName);
                if (backSkuBinMap.isEmpty()) {
                    // Only after the last pending bin finishes is a zero row removed and the
                    // summary dialog shown.
                    if (backModel.checked_qty == 0) {
                        diaoBoCacheModel.skuInfoModels.remove(backModel);
                    }
                    DialogJst.sendShowMessage(mBaseActivity, backMsg);
                    mAdapter.notifyDataSetChanged();
                }
                calQty();
                playEnd();

            }

            @Override
            public void onFailure(int code, String msg) {
                // On failure, the shown quantity goes back to oldCheckedQty, which already
                // reflects any returns that succeeded earlier.
                backModel.checked_qty = backModel.oldCheckedQty;
                mAdapter.notifyDataSetChanged();
                DialogJst.showError(mBaseActivity, msg, 3);
                calQty();
            }
        });
    }

    private void cacheDateToSP() {
        // The remark is read from its field here because it has no listener of its own; it is
        // saved only along with other changes.
        diaoBoCacheModel.remark = remarkEdit.getText().toString();
        mSp.putString("sp_diaobo", JSONObject.toJSONString(diaoBoCacheModel));
    }

    private void clearAllData() {
        // A fresh model with an empty row list, so later loops and adds never meet a null list.
        diaoBoCacheModel = new DiaoBoCacheModel();
        diaoBoCacheModel.skuInfoModels = new ArrayList<>();
        mSp.putString("sp_diaobo", "");
    }

    private void initDiaoboCacheModel() {
        String rsvString = mSp.getString("sp_diaobo");
        // Restores a saved transfer when one exists; an empty stored string, written by
        // clearAllData, starts a new one.
        if (!StringUtil.isEmpty(rsvString)) {
            diaoBoCacheModel = JSONObject.parseObject(rsvString, DiaoBoCacheModel.class);
            bindCacheData();
        } else {
            diaoBoCacheModel = new DiaoBoCacheModel();
            diaoBoCacheModel.skuInfoModels = new ArrayList<>();
        }
    }

    private void bindCacheData() {
        if (diaoBoCacheModel != null) {
            if (diaoBoCacheModel.fromWHModel != null) {
                fromWmsText.setText(diaoBoCacheModel.fromWHModel.warehouse);
            }
            if (diaoBoCacheModel.toWHModel != null) {
                toWmsText.setText(diaoBoCacheModel.toWHModel.warehouse);
            }
            if (diaoBoCacheModel.remark != null) {
                remarkEdit.setText(diaoBoCacheModel.remark);
            }
            // Rows are pushed to the adapter only when the restored list is not empty.
            if (diaoBoCacheModel.skuInfoModels != null && diaoBoCacheModel.skuInfoModels.size() > 0) {
                mAdapter.setNewData(diaoBoCacheModel.skuInfoModels);
            }
        }
    }
}
