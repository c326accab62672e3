/*
 * Shows the SKU rows of a pick wave or of a single order so that a picker can review them, change
 * their order, find a scanned item and choose another row to work on. onCreate sets up the views
 * and listeners. initData then reads the launching Bundle and the saved sort choice and starts one
 * of three server loads: by order when an ioId is given, the unpicked-bin view when isUnPick is
 * set, or the wave SKU list otherwise. The wave and order loads merge the server rows into the
 * list passed in by the caller and rebuild the adapter each time. skuListModel is the state that
 * the loaders, the search and the click handlers all share. When configuration allows switching,
 * tapping a row returns that row's SKU, bin and quantities to the caller with RESULT_OK and
 * finishes.
 */
package com.tortarel.JustErp.app.wms.erp.pick.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.BatchCommodityAdapter;
import com.tortarel.JustErp.app.wms.erp.pick.adapter.PickInfoSortPop;
import com.tortarel.JustErp.app.wms.erp.pick.model.PickInfoSortConfig;
import com.tortarel.JustErp.app.wms.erp.pick.model.response.OrderPickItem;
import com.tortarel.JustErp.app.wms.model.RuquestParameten;
import com.tortarel.JustErp.app.wms.model.picksku.PickInfoBean;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.logic.util.skuloader.Scan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 批次商品信息
 *
 */
public class ErpBatchCommodityInfoActivity extends ErpBaseActivity {
    private RecyclerView mRvData;
    private EditText mEtSearch;
    /**
     * Rows shown in the list. It starts as the caller's bundled list, which may be null. The wave
     * and order loaders merge server rows into it in place, while the unpicked-bin loader replaces
     * it with a new list.
     */
    private List<PickInfoBean> skuListModel;
    private BatchCommodityAdapter mAdapter;
    /**
     * Order id. When it is non-empty, the screen loads by order instead of by wave. It defaults to
     * empty so that the check in initData works even without extras.
     */
    private String mIoId = "";
    private String mWaveId;
    /**
     * skuId is the scanned text passed in, which initData cuts down to the SKU. qtyStr is the
     * quantity parsed out of that text and stays null unless the text holds both a newline and an
     * asterisk.
     */
    private String skuId, qtyStr;
    /**
     * Together with mLastQty, this identifies the row last worked on. When it is set, it takes
     * priority over skuId for choosing which row to highlight and scroll to.
     */
    private String mLastSkuId;
    private String mLastQty;
    private LinearLayoutManager mLayoutManager;
    private View mSortBtn;
    private TextView mTvSort;
    private PickInfoSortPop mSortPop;
    /**
     * Current sort choice. It is null until initData runs, and both updateSortView and
     * loadWaveSkus dereference it.
     */
    private PickInfoSortConfig mFilterBean = null;
    private boolean isUnPick = false;//加载波次未拣仓位信息


    private boolean isSinglePickSeed = false;//是否单品拣货播种

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_batch_commodity_info);
        // Order matters here: initView must find the views before initListener attaches to them,
        // and initData runs last because its loaders and updateSortView use those views.
        initView();
        initListener();
        initData();
    }

    private void initView() {
        setTitle("批次商品信息");
        mEtSearch = findViewById(R.id.et_sku);
        mSortBtn = findViewById(R.id.layout_sort);
        mTvSort = findViewById(R.id.tv_sort);
        addEditChangTextListener(mEtSearch);
        mRvData = findViewById(R.id.rv_data);
        // Kept as a field because the loaders query its last completely visible position and
        // switch stackFromEnd on it when scrolling to a target row.
        mLayoutManager = new LinearLayoutManager(mBaseContext, LinearLayoutManager.VERTICAL, false);
        mRvData.setLayoutManager(mLayoutManager);
    }

    private void initListener() {
        // Only the Enter action starts a lookup, but the listener returns true for every action,
        // so the editor never handles an action itself.
        mEtSearch.setOnEditorActionListener((v, keycode, event) -> {
            if (isKeyEnter(keycode, event)) {
                //通过库存id和扫描的标签码获取数据
                getSkuInfo(mEtSearch.getText().toString().trim(), Utility.formatSkuId(mEtSearch));
            }

            return true;
        });
        mSortBtn.setOnClickListener(v -> {
            // The popup is created once and reused. The sort listener is set again on every tap,
            // replacing the previous one.
            if (mSortPop == null) {
                mSortPop = new PickInfoSortPop(mBaseContext);
            }
            mSortPop.setOnSortChangedListener(sortBean -> {
                // A chosen sort is saved under pick_info_sort, which initData reads on the next
                // launch. The label is then refreshed and the wave list is reloaded with the new
                // SortType.
                mFilterBean = sortBean;
                String json = JSONObject.toJSONString(sortBean);
                JustSP.get().putString("pick_info_sort", json);
                updateSortView();
                loadWaveSkus();
            });

            if (mSortPop.isShowing()) {
                mSortPop.dismiss();
            } else {
                mSortPop.showTop(mSortBtn, mFilterBean);
            }
        });
    }

    /**
     * Maps the three known sortType values to their labels. Any other value leaves the previous
     * label text in place.
     */
    private void updateSortView() {
        if (TextUtils.equals(mFilterBean.sortType, "Skuid")) {
            mTvSort.setText("按商品排序");
        } else if (TextUtils.equals(mFilterBean.sortType, "BinPriority")) {
            mTvSort.setText("按拣货优先级正序");
        } else if (TextUtils.equals(mFilterBean.sortType, "PickedDescThenBinSort")) {
            mTvSort.setText("按实际拣货倒序");
        }
    }

    /**
     * 获取bundle
     */
    private void getBundleData() {
        // Without extras, every field keeps its default: mIoId stays empty, while mWaveId, skuId
        // and the last-item fields stay null.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return;
        }

        // Unchecked cast of the serialized list. The list may be absent, which leaves skuListModel
        // null until a loader creates one.
        skuListModel = (List<PickInfoBean>) extras.getSerializable("skuListModel");
        mWaveId = StringUtil.isEmpty(extras.getString("waveId")) ? "" : extras.getString("waveId");
        mIoId = StringUtil.isEmpty(extras.getString("ioId")) ? "" : extras.getString("ioId");
        skuId = StringUtil.isEmpty(extras.getString("skuId")) ? "" : extras.getString("skuId");
        mLastSkuId = StringUtil.isEmpty(extras.getString("lastSkuId")) ? "" : extras.getString("lastSkuId");
        mLastQty = StringUtil.isEmpty(extras.getString("lastQty")) ? "" : extras.getString("lastQty");
        // Both flags are false when their key is absent.
        isUnPick = extras.containsKey("isUnPick") && extras.getBoolean("isUnPick");
        isSinglePickSeed = extras.containsKey("isSinglePickSeed") && extras.getBoolean("isSinglePickSeed");
    }


    /**
     * 初始化数据
     */
    private void initData() {
        // Must run first, because the skuId parsing and the branch below depend on the fields it
        // fills.
        getBundleData();
        try {
            // Restores the sort choice saved by the popup. A missing value yields a fresh config,
            // and an empty sortType falls back to BinPriority.
            mFilterBean = JSONObject.parseObject(JustSP.get().getString("pick_info_sort"), PickInfoSortConfig.class);
            if (mFilterBean == null) {
                mFilterBean = new PickInfoSortConfig();
            }
            if (StringUtil.isEmpty(mFilterBean.sortType)) {
                mFilterBean.sortType = "BinPriority";
            }
            updateSortView();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Parses a quantity from scanned text shaped like SKU, space, asterisk, space, quantity,
        // newline. For "ABC * 3\nX" the asterisk is at 4, so the substring runs from 6 up to the
        // newline at 7 and qtyStr becomes "3".
        if (!StringUtil.isEmpty(skuId) && skuId.contains("\n") && skuId.contains("*")) {
            qtyStr = skuId.substring(skuId.indexOf("*") + 2, skuId.indexOf("\n"));
        }
        // Runs after the quantity parse because it cuts skuId at the first space, so the same text
        // becomes "ABC". Text without a newline is left whole.
        if (!StringUtil.isEmpty(skuId) && skuId.contains("\n") && skuId.contains(" ")) {
            skuId = skuId.substring(0, skuId.indexOf(" "));
        }
        if (StringUtil.isNotEmpty(mIoId)) {
            loadOrderPickItem(mIoId);
        } else {
            if (isUnPick) {
                setTitle("批次未拣仓位信息");
                loadWaveNoPickBinInfo();
            } else {
                loadWaveSkus();
            }

            // Only on the wave paths are the bundled rows' itemInfos merged per counter; the order
            // path does not merge them.
            if (skuListModel != null) {
                sortSkuSeedList();
            }
        }
    }


    //根据波次获取商品信息列表

    private void loadWaveSkus() {

        // The request body is a one-element list holding the JSON of WaveId and SortType, so the
        // server returns the rows already in the chosen order.
        List<Object> ajaxData = new ArrayList<>();
        RuquestParameten parameten = new RuquestParameten();
        parameten.WaveId = mWaveId;
        parameten.SortType = mFilterBean.sortType;
        ajaxData.add(JSONObject.toJSONString(parameten));
        post("/app/wms/wave/pickwave.aspx", "LoadWaveSkus", ajaxData, new Handler(msg -> {
            AjaxInfo ajax = (AjaxInfo) msg.obj;
            // On failure, ErrorMsg is shown in an error dialog. A null payload returns without
            // touching the list or the adapter.
            if (ajax.IsSuccess) {
                JSONObject data = (JSONObject) ajax.Obj;
                if (data == null) {
                    return false;
                }
                JSONArray jsonArray = data.getJSONArray("WaveSkuInfos");
                if (skuListModel == null) {
                    skuListModel = new ArrayList<>();
                }
                // 找到扫描的SkuId
                int index2 = 0;
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                    boolean isContains = false;
                    // bin为空且SkuId等于扫描出的SkuId时记录位置
                    if (TextUtils.isEmpty(StringUtil.getString(jsonObject, "Bin", ""))
                            && TextUtils.isEmpty(mLastSkuId)) {
                        if (StringUtil.getString(jsonObject, "SkuId", "").equals(skuId)) {
                            index2 = i;
                        }
                    }
                    //扫描内容带数量时按SkuId和数量匹配
                    if (!TextUtils.isEmpty(qtyStr) && TextUtils.isEmpty(mLastSkuId)) {
                        if (StringUtil.getString(jsonObject, "SkuId", "").equals(skuId)
                                && StringUtil.getString(jsonObject, "Qty", "").equals(qtyStr)) {
                            index2 = i;
                        }
                    }
                    // A previously worked row overrides both scan rules, since they are turned off
                    // whenever mLastSkuId is set. SkuId and Qty are compared here as strings.
                    if (!TextUtils.isEmpty(mLastSkuId)) {
                        if (StringUtil.getString(jsonObject, "SkuId", "").equals(mLastSkuId)
                                && StringUtil.getString(jsonObject, "Qty", "").equals(mLastQty)) {
                            index2 = i;
                        }
                    }
                    // Finds the bundled row with the same SkuId and a numerically equal quantity,
                    // refreshes it from the server, then swaps it to position i so the list
                    // follows the server's order. For example, with bundled [B, A] and server [A,
                    // B], i=0 finds A at 1 and swaps to [A, B], then i=1 finds B already in place.
                    for (int index = 0; index < skuListModel.size(); index++) {
                        PickInfoBean pickInfoDetailBean = skuListModel.get(index);
                        // 包含该SkuId
                        if (pickInfoDetailBean.sku_id.equals(StringUtil.getString(jsonObject, "SkuId"))
                                && DecimalUtil.equalTo(pickInfoDetailBean.qty, StringUtil.getBigDecimal(jsonObject, "Qty"))
                        ) {
                            pickInfoDetailBean.IId = StringUtil.getString(jsonObject, "IId", "");
                            pickInfoDetailBean.skuCode = StringUtil.getString(jsonObject, "SkuCode", "");
                            pickInfoDetailBean.bin = StringUtil.getString(jsonObject, "Bin", "");
                            pickInfoDetailBean.qty = StringUtil.getBigDecimal(jsonObject, "Qty");
                            pickInfoDetailBean.properties = StringUtil.getString(jsonObject, "Properties", "");
                            pickInfoDetailBean.pickedQty = StringUtil.getBigDecimal(jsonObject, "PickedQty");
                            pickInfoDetailBean.url = StringUtil.getString(jsonObject, "Url", "");
                            pickInfoDetailBean.name = StringUtil.getString(jsonObject, "Name", "");
                            pickInfoDetailBean.BindBin = StringUtil.getString(jsonObject, "BindBin", "");
                            //更新播种数量
                            if (pickInfoDetailBean.itemInfos != null) {
                                for (int i1 = 0; i1 < pickInfoDetailBean.itemInfos.size(); i1++) {
                                    PickInfoBean.ItemInfo itemInfo = pickInfoDetailBean.itemInfos.get(i1);
                                    // Each item is matched by IoId against SeedInfos. A seed
                                    // quantity below the item's current quantity clears isSeed,
                                    // and the item's quantity is then replaced with the seed
                                    // quantity: an item with qty 5 and SeedQty 3 ends with qty 3
                                    // and isSeed false.
                                    for (int i2 = 0; i2 < jsonObject.getJSONArray("SeedInfos").size(); i2++) {
                                        if (jsonObject.getJSONArray("SeedInfos").getJSONObject(i2).getIntValue("IoId") == itemInfo.IoId) {
                                            if (DecimalUtil.smallerThan(jsonObject.getJSONArray("SeedInfos").getJSONObject(i2).getBigDecimal("SeedQty"), itemInfo.qty)) {
                                                itemInfo.isSeed = false;
                                            }
                                            itemInfo.qty = jsonObject.getJSONArray("SeedInfos").getJSONObject(i2).getBigDecimal("SeedQty");
                                            break;
                                        }
                                    }
                                }
                            }
                            isContains = true;
                            // The guard keeps the swap in range when the server returns more rows
                            // than the list holds.
                            if (i < skuListModel.size()) {
                                Collections.swap(skuListModel, i, index);
                            }

                            break;
                        } else {
                            isContains = false;
                        }
                    }
                    // Server rows with no bundled counterpart are inserted at the server's index,
                    // without itemInfos.
                    if (!isContains) {
                        PickInfoBean model = new PickInfoBean();
                        model.sku_id = StringUtil.getString(jsonObject, "SkuId", "");
                        model.IId = StringUtil.getString(jsonObject, "IId", "");
                        model.skuCode = StringUtil.getString(jsonObject, "SkuCode", "");
                        model.bin = StringUtil.getString(jsonObject, "Bin", "");
                        model.qty = StringUtil.getBigDecimal(jsonObject, "Qty");
                        model.properties = StringUtil.getString(jsonObject, "Properties", "");
                        model.pickedQty = StringUtil.getBigDecimal(jsonObject, "PickedQty");
                        model.url = StringUtil.getString(jsonObject, "Url", "");
                        model.name = StringUtil.getString(jsonObject, "Name", "");
                        model.BindBin = StringUtil.getString(jsonObject, "BindBin", "");
                        // Math.min clamps the insert position to the end of the list, so add never
                        // goes out of range.
                        skuListModel.add(Math.min(i, skuListModel.size()), model);
                    }

                }
                // Seed mode is forced on for single-item pick-seed launches; otherwise it comes
                // from the server flag.
                boolean isPickSeed = isSinglePickSeed || data.getBoolean("IsPickSeed");//是否拣货播种模式
                // The adapter is told to select index2 only when a quantity was scanned or a last
                // row was given. A plain SKU scan still scrolls to index2 but passes -1.
                int selectIndex = StringUtil.isNotEmpty(qtyStr) || StringUtil.isNotEmpty(mLastSkuId) ? index2 : -1;
                mAdapter = new BatchCommodityAdapter(this, skuListModel, isPickSeed, skuId, selectIndex);
                mRvData.setAdapter(mAdapter);
                if (!TextUtils.isEmpty(mLastSkuId)) {
                    // Copied into a final local for the lambda. The scroll is posted so that it
                    // runs after the new adapter is laid out. It scrolls only when the target lies
                    // below the last fully visible row and a layout exists (-1 means none), and
                    // stackFromEnd then pins the target near the bottom.
                    int pos = index2;
                    new Handler().post(() -> {
                        if (mLayoutManager.findLastCompletelyVisibleItemPosition() < pos
                                && mLayoutManager.findLastCompletelyVisibleItemPosition() != -1) {
                            mLayoutManager.setStackFromEnd(true);
                            mRvData.scrollToPosition(pos);
                        }
                    });
                } else {
                    // Without a last row, the list scrolls straight to index2, which is 0 when
                    // nothing matched.
                    mRvData.scrollToPosition(index2);
                }

                // Switching rows is allowed only when packing is off and PDA bin changing is on.
                // Produced-batch mode, skipped rows and fully picked rows (qty equal to pickedQty)
                // are refused with a toast.
                mAdapter.setOnItemClickListener(postion -> {
                    if (!WmsConfig.getInstance().getConfig().PackActivated
                            && WmsConfig.getInstance().getConfig().IsOpenPdaChangeBin) {
                        if (WmsConfig.getInstance().getConfig().EnableProducedBatch) {
                            showToast("开启生产批次，不支持切换商品拣货");
                            return;
                        }

                        // Positions past the end of the list are ignored without any message.
                        if (postion < skuListModel.size()) {
                            if (skuListModel.get(postion).IsSkip) {
                                showToast("该商品已跳过，不支持切换商品拣货");
                                return;
                            }
                            if (DecimalUtil.equalTo(skuListModel.get(postion).qty, skuListModel.get(postion).pickedQty)) {
                                showToast("该商品已拣货完成，不支持切换商品拣货");
                                return;
                            }
                            // The chosen row goes back to the caller with its bound bin, not the
                            // display bin, and the activity closes.
                            Intent intent = new Intent();
                            intent.putExtra("skuId", skuListModel.get(postion).sku_id);
                            intent.putExtra("bin", skuListModel.get(postion).BindBin);
                            intent.putExtra("qty", skuListModel.get(postion).qty);
                            intent.putExtra("binQty", skuListModel.get(postion).BindBinQty);
                            intent.putExtra("iid", skuListModel.get(postion).IId);
                            intent.putExtra("properties", skuListModel.get(postion).properties);
                            setResult(RESULT_OK, intent);
                            finish();
                        }

                    }
                });
            } else {
                DialogJst.showError(mBaseActivity, ajax.ErrorMsg, 3);
            }
            return false;
        }));
    }

    //根据波次获取商品跳过信息列表（未拣仓位信息）

    private void loadWaveNoPickBinInfo() {

        List<Object> ajaxData = new ArrayList<>();
        RuquestParameten parameten = new RuquestParameten();
        parameten.WaveId = mWaveId;
        // This view ignores the user's sort. It asks for Skuid order when packing and PDA bin
        // changing are both off, and BinPriority otherwise.
        parameten.SortType = !WmsConfig.getInstance().getConfig().PackActivated
                && !WmsConfig.getInstance().getConfig().IsOpenPdaChangeBin ? "Skuid" : "BinPriority";
        ajaxData.add(JSONObject.toJSONString(parameten));
        post("/app/wms/wave/pickwave.aspx", "LoadWaveNoPickBinInfo", ajaxData, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                AjaxInfo ajax = (AjaxInfo) msg.obj;
                // Only success is handled; a failed response shows nothing and leaves the list as
                // it was.
                if (ajax.IsSuccess) {
                    JSONArray array = (JSONArray) ajax.Obj;
                    // An empty result shows a toast and keeps the current list and adapter.
                    if (array == null || array.isEmpty()) {
                        showToast("未加载到批次未拣仓位信息");
                    } else {
                        // Replaces rather than merges, so the bundled list and its seed details
                        // are discarded here.
                        skuListModel = new ArrayList<>();
                        //数据数组的拆分
                        for (int i = 0; i < array.size(); i++) {
                            JSONObject data = (JSONObject) array.get(i);
                            // Flattens each SKU into one row per bin in BinSkipQtys, with the
                            // skipped quantity as qty, and drops SKUs with no such entries. A SKU
                            // skipped at two bins yields two rows that share SkuId, name and
                            // pickedQty.
                            if (!data.containsKey("BinSkipQtys") || data.getJSONArray("BinSkipQtys").isEmpty()) {
                                continue;
                            }
                            for (int k2 = 0; k2 < data.getJSONArray("BinSkipQtys").size(); k2++) {
                                PickInfoBean model = new PickInfoBean();
                                model.sku_id = StringUtil.getString(data, "SkuId", "");
                                model.IId = StringUtil.getString(data, "IId", "");
                                model.skuCode = StringUtil.getString(data, "SkuCode", "");
                                model.bin = StringUtil.getString(data.getJSONArray("BinSkipQtys").getJSONObject(k2), "Bin", "");
                                model.qty = StringUtil.getBigDecimal(data.getJSONArray("BinSkipQtys").getJSONObject(k2), "SkipQty");
                                model.properties = StringUtil.getString(data, "Properties", "");
                                model.pickedQty = StringUtil.getBigDecimal(data, "PickedQty");
                                model.url = StringUtil.getString(data, "Url", "");
                                model.name = StringUtil.getString(data, "Name", "");
                                model.BindBin = StringUtil.getString(data, "BindBin", "");
                                skuListModel.add(model);
                            }
                        }
                        // Always shown in seed mode with no highlight, and no click listener is
                        // set, so rows in this view cannot be chosen.
                        mAdapter = new BatchCommodityAdapter(ErpBatchCommodityInfoActivity.this, skuListModel, true, "", -1);
                        mRvData.setAdapter(mAdapter);
                        mRvData.scrollToPosition(0);
                    }
                }
                return false;
            }

        }));
    }

    /**
     * 按订单加载拣货商品
     *
     * @param ioId
     */
    private void loadOrderPickItem(String ioId) {
        // The body is the JSON {"ioid": ioId}, and the typed callback delivers OrderPickItem
        // objects rather than raw JSON.
        List<Object> ajaxData = new ArrayList<>();
        JSONObject object = new JSONObject();
        object.put("ioid", ioId);
        ajaxData.add(object.toJSONString());
        JustRequestUtil.post(this, "/app/wms/wave/pickwave.aspx", "LoadOrderPickItem", ajaxData, new RequestCallBack<List<OrderPickItem>>() {
            @Override
            public void onSuccess(List<OrderPickItem> array, String msg) {
                // A null result returns early, leaving the list and adapter unchanged.
                if (array == null) {
                    return;
                }
                try {
                    if (skuListModel == null) {
                        skuListModel = new ArrayList<>();
                    }
                    // 找到扫描的SkuId
                    int index2 = 0;
                    for (int i = 0; i < array.size(); i++) {
                        OrderPickItem jsonObject = array.get(i);
                        // With no last row and a non-empty skuId, the row whose sku_id equals
                        // skuId is chosen; when a last row is given, only mLastSkuId counts. The
                        // last match wins, and no match leaves 0.
                        if (TextUtils.isEmpty(mLastSkuId) && StringUtil.isNotEmpty(skuId)
                                ? skuId.equals(jsonObject.sku_id)
                                : StringUtil.isNotEmpty(mLastSkuId) && mLastSkuId.equals(jsonObject.sku_id)) {
                            index2 = i;
                        }

                        boolean isContains = false;
                        // Unlike the wave merge, rows match on SKU alone, using the trimmed server
                        // id. The bin and code fields are cleared because the order response
                        // carries none.
                        for (int index = 0; index < skuListModel.size(); index++) {
                            PickInfoBean pickInfoDetailBean = skuListModel.get(index);
                            // 包含该SkuId
                            if (pickInfoDetailBean.sku_id.equals(jsonObject.sku_id.trim())) {
                                pickInfoDetailBean.IId = jsonObject.i_id;
                                pickInfoDetailBean.skuCode = "";
                                pickInfoDetailBean.bin = "";
                                pickInfoDetailBean.qty = DecimalUtil.toBigDecimal(jsonObject.qty);
                                pickInfoDetailBean.properties = jsonObject.properties_value;
                                pickInfoDetailBean.pickedQty = DecimalUtil.toBigDecimal(jsonObject.picked_qty);
                                pickInfoDetailBean.url = jsonObject.pic;
                                pickInfoDetailBean.name = jsonObject.name;
                                pickInfoDetailBean.BindBin = "";
                                isContains = true;
                                if (i < skuListModel.size()) {
                                    // Same swap as in the wave merge: it moves the matched row to
                                    // the server's position when that position is in range.
                                    Collections.swap(skuListModel, i, index);
                                }
                                break;
                            } else {
                                isContains = false;
                            }
                        }
                        if (!isContains) {
                            PickInfoBean model = new PickInfoBean();
                            model.sku_id = jsonObject.sku_id;
                            model.IId = jsonObject.i_id;
                            model.skuCode = "";
                            model.bin = "";
                            model.qty = DecimalUtil.toBigDecimal(jsonObject.qty);
                            model.properties = jsonObject.properties_value;
                            model.pickedQty = DecimalUtil.toBigDecimal(jsonObject.picked_qty);
                            model.url = jsonObject.pic;
                            model.name = jsonObject.name;
                            model.BindBin = "";
                            skuListModel.add(Math.min(i, skuListModel.size()), model);
                        }

                    }
                    // The order view never uses seed mode or a preselected row, but the scanned
                    // skuId is still passed to the adapter.
                    mAdapter = new BatchCommodityAdapter(ErpBatchCommodityInfoActivity.this, skuListModel, false, skuId, -1);
                    mRvData.setAdapter(mAdapter);
                    // Same posted scroll as in the wave list: it scrolls only when the target is
                    // below the last fully visible row.
                    if (!TextUtils.isEmpty(mLastSkuId)) {
                        int pos = index2;
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (mLayoutManager.findLastCompletelyVisibleItemPosition() < pos
                                        && mLayoutManager.findLastCompletelyVisibleItemPosition() != -1) {
                                    mLayoutManager.setStackFromEnd(true);
                                    mRvData.scrollToPosition(pos);
                                }
                            }
                        });
                    } else {
                        mRvData.scrollToPosition(index2);
                    }
                    mAdapter.setOnItemClickListener(new BatchCommodityAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(int postion) {
                            // Same checks as in the wave list, except that bin switching is gated
                            // by the locally stored pick_change_bin flag instead of the server
                            // config.
                            if (!WmsConfig.getInstance().getConfig().PackActivated
                                    && JustSP.get().getBoolean("pick_change_bin", false)) {
                                if (WmsConfig.getInstance().getConfig().EnableProducedBatch) {
                                    showToast("开启生产批次，不支持切换商品拣货");
                                    return;
                                }

                                if (postion < skuListModel.size()) {
                                    if (skuListModel.get(postion).IsSkip) {
                                        showToast("该商品已跳过，不支持切换商品拣货");
                                        return;
                                    }
                                    if (DecimalUtil.equalTo(skuListModel.get(postion).qty, skuListModel.get(postion).pickedQty)) {
                                        showToast("该商品已拣货完成，不支持切换商品拣货");
                                        return;
                                    }
                                    Intent intent = new Intent();
                                    intent.putExtra("skuId", skuListModel.get(postion).sku_id);
                                    intent.putExtra("bin", skuListModel.get(postion).BindBin);
                                    intent.putExtra("qty", skuListModel.get(postion).qty);
                                    intent.putExtra("binQty", skuListModel.get(postion).BindBinQty);
                                    intent.putExtra("iid", skuListModel.get(postion).IId);
                                    intent.putExtra("properties", skuListModel.get(postion).properties);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }

                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }

            @Override
            public void onFailure(int statusCode, String content) {
                // A failed request shows the response content in an error dialog.
                DialogJst.showError(mBaseActivity, content, 3);
            }


        });
    }

    /**
     * 查询扫描的商品并在列表中定位
     */
    private void getSkuInfo(String srcScanSkuId, final String skuId) {
        // Resolves the scanned text to a SKU with a query-only scan, then marks and scrolls to the
        // first row whose sku_id matches it, ignoring case.
        CommonRequest.getSkuInfo(this, Scan.OnlyQuery, srcScanSkuId, skuId, ajaxInfo -> {
            if (ajaxInfo.IsSuccess) {
                mSkuInfo = (SkuInfo) ajaxInfo.Obj;
                // A success with no SkuInfo is reported as a data error, and the field is cleared
                // for the next scan.
                if (mSkuInfo == null) {
                    DialogJst.showError(mBaseActivity, "服务器请求数据异常", 3);
                    setFocusAndSetText(mEtSearch, "");
                    return;
                }
                // An empty SkuId falls through to the focus reset below only, leaving the text in
                // place.
                if (!StringUtil.isEmpty(mSkuInfo.SkuId)) {
                    boolean isContains = false;
                    int index2 = -1;
                    // Tolerates a null list, in which case nothing is found.
                    for (int i = 0; skuListModel != null && i < skuListModel.size(); i++) {
                        if (skuListModel.get(i).sku_id.equalsIgnoreCase(mSkuInfo.SkuId)) {
                            skuListModel.get(i).isSearch = true;
                            isContains = true;
                            index2 = i;
                            break;
                        }
                    }
                    if (mAdapter != null) {
                        // searchIndex is set even when nothing is found, so the adapter receives
                        // -1. isSearch flags set by earlier matches stay set.
                        mAdapter.searchIndex = index2;
                        mAdapter.notifyDataSetChanged();
                    }
                    if (isContains) {
                        mRvData.scrollToPosition(index2);
                    } else {
                        showToast("未查询到商品" + mSkuInfo.SkuId);
                    }
                    mEtSearch.setText("");
                }
            } else {
                // The failure toast shows the formatted id rather than the raw scanned text.
                showToast("未查询到商品" + skuId);
                mEtSearch.setText("");
            }
            // Focus returns to the search field on every outcome so that the next scan lands
            // there.
            mEtSearch.requestFocus();
            mEtSearch.setFocusable(true);
            mEtSearch.setFocusableInTouchMode(true);
        });
    }

    /**
     * Replaces each row's itemInfos with a merged, sorted list; a null itemInfos becomes an empty
     * list.
     */
    private void sortSkuSeedList() {
        if (skuListModel == null) {
            return ;
        }
        for (int i=0;i<skuListModel.size();i++){
            PickInfoBean data = skuListModel.get(i);
            data.itemInfos = mergeItem(data.itemInfos);
        }
    }

    /**
     * Merges items that share a counter_id by adding each qty to the first such item, which is
     * changed in place, then sorts by the text of counter_id. Counters 2, 10, 2 with qty 1, 4, 3
     * give two items, 10 with 4 and 2 with 4, and "10" comes first because the comparison is on
     * strings.
     */
    private List<PickInfoBean.ItemInfo> mergeItem(List<PickInfoBean.ItemInfo> list) {
        if (list==null){
            return  new ArrayList<>();
        }
        Map<Object, PickInfoBean.ItemInfo> map = new HashMap<>();
        for (PickInfoBean.ItemInfo i : list) {
            if (map.containsKey(i.counter_id)) {
                PickInfoBean.ItemInfo item = map.get(i.counter_id);
                if (item != null) {
                    item.qty = DecimalUtil.add(item.qty, i.qty);
                }
            } else {
                map.put(i.counter_id, i);
            }
        }
        List<PickInfoBean.ItemInfo> rs = new ArrayList<>(map.values());
        Collections.sort(rs, (o1, o2) -> String.valueOf(o1.counter_id).compareTo(String.valueOf(o2.counter_id)));
        return rs;
    }

}
