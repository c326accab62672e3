/*
 * Shows the seeding lines of one wave as a list grouped under seed-bin headings, and sends a seed
 * request when a row's seed callback fires. The intent picks one of two modes. Dynamic mode loads
 * its rows from the GetNotSeedData web API and seeds through BackendSeedSku. Local mode builds
 * rows from a menuJson extra and from the wave object left in JustSP temp data, then matches
 * orders itself through findSeedIo and findSeedIoItem before calling WaveSeedQtys. Both modes add
 * bin locations through getBins, post TcpMessageModel events over EventBus, and close the wave
 * through setFinishSeed.
 */
package com.tortarel.JustErp.app.wms.erp.seed.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.LookSkuNoSeededExpandAdapter;
import com.tortarel.JustErp.app.wms.erp.pick.ui.activity.ErpLookSkuSeededLastActivity;
import com.tortarel.JustErp.app.wms.erp.seed.model.BackendSeedSkuReqBean;
import com.tortarel.JustErp.app.wms.erp.seed.model.BackendSeedSkuResBean;
import com.tortarel.JustErp.app.wms.erp.seed.model.GetNotSeedDataResBean;
import com.tortarel.JustErp.app.wms.erp.seed.model.SeedReqBean;
import com.tortarel.JustErp.app.wms.erp.seed.model.SeedWaveRespBean;
import com.tortarel.JustErp.app.wms.model.ChildItem;
import com.tortarel.JustErp.app.wms.model.ErpTcpSendModel;
import com.tortarel.JustErp.app.wms.model.GroupItem;
import com.tortarel.JustErp.app.wms.socket.TcpMessageModel;
import com.tortarel.JustErp.common.util.AsyncUtil;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.model.erp.InoutItemModel;
import com.tortarel.JustErp.lib.logic.model.erp.InoutModel;
import com.tortarel.JustErp.lib.logic.model.erp.SeedWaveModel;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.BaseReqBean;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.AbstractSP;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.WaveSound;
import com.tortarel.common_http.listener.DataListener;
import com.tortarel.common_http.model.base.BaseResponse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ErpNewLookSkuNoSeededActivity extends ErpBaseActivity {

    /**
     * Wave whose lines are shown. It is read from the intent and sent with every request, so it
     * stays 0 when the extra is absent.
     */
    private int wave_id = 0;
    /**
     * Sku last looked up by showSeededIO. getSkuSeeded returns an empty array while it is empty.
     */
    private String _SkuId = "";

    /**
     * When equal to "seed", the stored wave is read and written as SeedWaveModel. Any other value,
     * including null, uses SeedWaveRespBean.
     */
    private String from = "";
    /**
     * Seed area from the intent, set in local mode only. It is sent with each WaveSeedQtys request
     * and added to FinishSeed when not empty.
     */
    private String mSeedArea = "";
    /**
     * Sku serial numbers of seed requests already sent by seedItem. A serial is removed only when
     * its request fails, so a repeat of the same serial, such as a second tap before the reply, is
     * dropped.
     */
    private List<String> mSkuList = new ArrayList<>();

    private RecyclerView mRecyclerView;
    private LookSkuNoSeededExpandAdapter mAdapter;

    /**
     * Set only from the intent. It picks the dynamic path in findSeedIOBySkuId and in
     * setFinishSeed.
     */
    private boolean isDynamicSeed;
    /**
     * Set after FinishSeed succeeds in dynamic mode, so that leaving by back reports the wave as
     * finished.
     */
    private boolean isFinish;

    /**
     * Raw cabinet rows from GetNotSeedData, kept so backEndSeedSku can rebuild the whole list.
     * That method stores each new bin and seeded quantity into these rows, so later rebuilds keep
     * them.
     */
    private List<GetNotSeedDataResBean.SkuSeedCabinetInfoBean> mDataList = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_new_look_sku_no_seeded);

        // init must run before initValue, because initValue fills and wires mAdapter, which init
        // creates.
        init();
        initValue();
    }

    private void init() {
        initTitleLayout("播种查看");

        mRecyclerView = findViewById(R.id.recyclerView);
        backBtn.setOnClickListener(view -> onBackPressed());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new LookSkuNoSeededExpandAdapter(this);
        mAdapter.bindToRecyclerView(mRecyclerView);
        // The row's decimal quantity is turned into an int through its display string before the
        // lookup. Dynamic rows pass a seedSkuSn, while local rows pass a batch id and ioi_id.
        mAdapter.setOnSeed((sku_id, qty, batchId, ioi_id, seedSkuSn) -> findSeedIOBySkuId(sku_id, StringUtil.toInt(DecimalUtil.getShowBigDecimal(qty)), batchId, ioi_id, seedSkuSn));
    }


    @Override
    public void onBackPressed() {
        // Returns 102 when the wave was finished here in dynamic mode and 108 otherwise. Local
        // mode sets 102 inside setFinishSeed before closing.
        if (isFinish) {
            setResult(102);
            finish();
        } else {
            setResult(108);
            finish();
        }
    }

    private void initValue() {
        // Dynamic mode needs the flag both present and true. Only wave_id and from are then read,
        // and the rows come from the server.
        if (getIntent() != null && getIntent().hasExtra("isDynamicSeed") && getIntent().getBooleanExtra("isDynamicSeed", false)) {
            isDynamicSeed = true;
            wave_id = getIntent().getIntExtra("wave_id", 0);
            from = getIntent().getStringExtra("from");
            getNotSeedData();
        } else {
            String menuJson = getIntent().getStringExtra("menuJson");
            wave_id = getIntent().getIntExtra("wave_id", 0);
            from = getIntent().getStringExtra("from");
            mSeedArea = getIntent().getStringExtra("seed_area");

            try {
                // The wave object is handed over through JustSP temp data, and from decides which
                // of the two wave types it is parsed into. When temp data is empty the rows are
                // still built, but getInouts returns an empty list, so every seed attempt reaches
                // showSeededIO, which returns at once.
                if (StringUtil.isNotEmpty(JustSP.get().getTempData())) {
                    if (TextUtils.equals(from, "seed")) {
                        seedWaveModel = JSONObject.toJavaObject(JSONObject.parseObject(JustSP.get().getTempData()), SeedWaveModel.class);
                    } else {
                        seedWaveRespBean = JSONObject.toJavaObject(JSONObject.parseObject(JustSP.get().getTempData()), SeedWaveRespBean.class);
                    }
                    // Cleared right after reading, so the handover is used once. setFinishSeed
                    // writes it back before this screen closes.
                    JustSP.get().cleanTempData();

                    // When parsing yields no wave object, a toast is shown and no rows are built.
                    if (seedWaveModel == null && seedWaveRespBean == null) {
                        showToast("播种数据异常，请退出播种页面重试");
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            // menuJson is an array of groups. Each group has a "text" heading and an "items" array
            // of InoutItemModel objects, and every item becomes a child row under its group.
            JSONArray array = JSONArray.parseArray(menuJson);

            List<MultiItemEntity> res = new ArrayList<>();

            String sksIds = "";

            for (int i = 0; i < array.size(); i++) {
                JSONObject menu = array.getJSONObject(i);

                String macName = menu.getString("text");
                final GroupItem gItem = new GroupItem();
                gItem.setData(macName);
                res.add(gItem);

                JSONArray iosData = menu.getJSONArray("items");
                for (int j = 0; j < iosData.size(); j++) {
                    InoutItemModel model = JSONObject.parseObject(iosData.getString(j), InoutItemModel.class);
                    final ChildItem cItem3 = new ChildItem();
                    cItem3.setData(model);
                    cItem3.setParent(gItem);
                    gItem.addSubItem(cItem3);

                    // Sku ids are joined with commas for getBins. For skus A, B and C the loop
                    // gives "A,B,C," and the trailing comma is trimmed next. Repeated ids are
                    // kept.
                    sksIds += model.sku_id+",";

                }

            }
            if (sksIds.endsWith(",")){
                sksIds = sksIds.substring(0, sksIds.length() - 1);
            }

            // setNewData replaces the rows, and expandAll opens every group so children show
            // without a tap.
            mAdapter.setNewData(res);
            mAdapter.expandAll();
            // A long press on a child row hands its sku id back to the caller with RESULT_OK and
            // closes the screen. Group headings are ignored.
            mAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                    MultiItemEntity entity = (MultiItemEntity) adapter.getItem(position);
                    if (entity instanceof ChildItem) {
                        ChildItem childItem = (ChildItem) entity;
                        InoutItemModel data = (InoutItemModel) childItem.getData();
                        Intent intent = new Intent();
                        intent.putExtra("skuId", data.sku_id);
                        ErpNewLookSkuNoSeededActivity.this.setResult(RESULT_OK, intent);
                        ErpNewLookSkuNoSeededActivity.this.finish();
                    }
                    return false;
                }
            });


            // Bin locations are fetched after the rows exist, because getBins edits the adapter's
            // current rows in place.
            getBins(sksIds);

        }
    }




    /**
     * Loads the unseeded lines of the wave for dynamic mode. Each cabinet info becomes its own
     * group holding one child, so a heading appears for every line even when bins repeat.
     */
    private void getNotSeedData() {
        JSONObject par = new JSONObject();
        par.put("waveId", wave_id);

        JustRequestUtil.postWebapi(this, "/webapi/WmsApi/SeedWave/GetNotSeedData",
                par, new DataListener<GetNotSeedDataResBean>() {
                    @Override
                    public void onSuccess(int what, BaseResponse<GetNotSeedDataResBean> response) {
                        stopLoading();
                        playEnd();


                        try {
                            String sksIds = "";
                            // A null response or null data shows a message and leaves the current
                            // rows as they are.
                            if (response == null) {
                                DialogJst.showError(mBaseActivity, "返回信息解析失败，请重新扫描商品", 3);
                                return;
                            }

                            if (response.data == null) {
                                DialogJst.showError(mBaseActivity, response.msg, 3);
                                return;
                            }

                            // mDataList is replaced whole so that it matches the server state used
                            // by later rebuilds.
                            mDataList.clear();
                            mDataList.addAll(response.data.skuSeedCabinetInfos);

                            List<MultiItemEntity> res = new ArrayList<>();

                            for (int i = 0; i < response.data.skuSeedCabinetInfos.size(); i++) {
                                GetNotSeedDataResBean.SkuSeedCabinetInfoBean skuSeedCabinetInfoBean = response.data.skuSeedCabinetInfos.get(i);

                                String macName = calcSeedBin(skuSeedCabinetInfoBean.binId);
                                // A binId of -1 replaces the calculated label with a
                                // pending-assignment heading.
                                if (skuSeedCabinetInfoBean.binId == -1) {
                                    macName = "播种柜：待分配";
                                }
                                final GroupItem gItem = new GroupItem();
                                gItem.setData(macName);
                                res.add(gItem);


                                InoutItemModel model = new InoutItemModel();
                                model.sku_id = skuSeedCabinetInfoBean.skuId;
                                model.expiration_date = "";
                                model.qty = skuSeedCabinetInfoBean.totalQty;
                                model.co_id = skuSeedCabinetInfoBean.coId;
                                model.i_id = skuSeedCabinetInfoBean.iId;
                                model.name = skuSeedCabinetInfoBean.name;
                                model.properties_value = skuSeedCabinetInfoBean.propertiesValue;
                                model.seed_qty = skuSeedCabinetInfoBean.seededQty;
                                // Server status 4 becomes "Delete"; any other code becomes
                                // "waitconfirm".
                                model.status = getStatus(skuSeedCabinetInfoBean.status);
                                model.seedSkuSn = skuSeedCabinetInfoBean.seedSkuSn;
                                final ChildItem cItem3 = new ChildItem();
                                cItem3.setData(model);
                                cItem3.setParent(gItem);
                                gItem.addSubItem(cItem3);

                                sksIds += model.sku_id + ",";
                            }
                            if (sksIds.endsWith(",")) {
                                sksIds = sksIds.substring(0, sksIds.length() - 1);
                            }

                            mAdapter.setNewData(res);
                            mAdapter.expandAll();

                            // Same long-press handover as in local mode.
                            mAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
                                @Override
                                public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                                    MultiItemEntity entity = (MultiItemEntity) adapter.getItem(position);
                                    if (entity instanceof ChildItem) {
                                        ChildItem childItem = (ChildItem) entity;
                                        InoutItemModel data = (InoutItemModel) childItem.getData();
                                        Intent intent = new Intent();
                                        intent.putExtra("skuId", data.sku_id);
                                        ErpNewLookSkuNoSeededActivity.this.setResult(RESULT_OK, intent);
                                        ErpNewLookSkuNoSeededActivity.this.finish();
                                    }
                                    return false;
                                }
                            });
                            getBins(sksIds);

                        } catch (Exception e) {
                            e.printStackTrace();
                            DialogJst.showError(mBaseActivity, e, 4);
                        }
                    }

                    @Override
                    public void onFailure(int what, BaseResponse<GetNotSeedDataResBean> response) {
                        stopLoading();
                        DialogJst.showError(mBaseActivity, response.msg, 3);
                    }
                });
    }

    /**
     * Asks GetBinBySkus for the bins of the given comma-joined sku ids. The reply is a JSON object
     * keyed by sku id. Each child row whose sku has a non-empty entry gets " (bin)" appended to
     * properties_value, so "Red L" with bin "A-01" becomes "Red L (A-01)". Rows are changed in
     * place, and the dynamic rebuilds start again from the raw propertiesValue held in mDataList.
     */
    private void getBins(String skuIds) {
        List<Object> par = new ArrayList<>();
        par.add(skuIds);
        JustRequestUtil.post(this, "/app/wms/Combine.aspx", "GetBinBySkus", par, new RequestCallBack<JSONObject>() {

            @Override
            public void onSuccess(JSONObject json, String tag) {
                // Only child rows are touched; group headings are passed over.
                for (MultiItemEntity entity : mAdapter.getData()) {
                    if (entity instanceof ChildItem) {
                        ChildItem childItem = (ChildItem) entity;
                        InoutItemModel data = (InoutItemModel) childItem.getData();
                        String bin = StringUtil.getString(json,data.sku_id,"");
                        if (!StringUtil.isEmpty(bin)){
                            data.properties_value = data.properties_value +" ("+bin+")";
                        }
                    }
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, String msg) {
                showToast(msg);
            }
        });
    }


    /**
     * Local-mode wave, parsed from temp data when from is "seed". initValue assigns at most one of
     * the two wave fields, and getInouts, getSeedBegin and checkWaveFinish read seedWaveModel
     * first.
     */
    private SeedWaveModel seedWaveModel;

    /**
     * Local-mode wave in the other shape, used when from holds any other value.
     */
    private SeedWaveRespBean seedWaveRespBean;

    /**
     * 播种
     *
     * @param sku_id 商品id
     * @param qty    数量
     * @param mSeedIo
     */
    protected void seedItem(final String sku_id, final int qty, InoutModel mSeedIo) {
        // mSeedIo comes from findSeedIo, which sets seeding_item to the line being seeded. A null
        // order does nothing.
        if (mSeedIo == null) {
            return;
        }
        final InoutItemModel item = mSeedIo.seeding_item;

        // The serial holds the line id, its seeded count so far and this quantity. It therefore
        // changes after each successful seed, and an identical request sent before the reply is
        // dropped.
        String skuSn = BuildSkuSn(mSeedIo, qty);

        if (!mSkuList.isEmpty() && mSkuList.contains(skuSn)) {
            return;
        }

        // Recorded before the request, so a second call during the wait already sees it.
        mSkuList.add(skuSn);


        SeedReqBean seedBean = new SeedReqBean();
        seedBean.wave_id = wave_id;
        seedBean.SeedArea = mSeedArea;
        seedBean.localSeedStyle = 0;


        List<SeedReqBean.SeedSku> skus = new ArrayList<>();
        SeedReqBean.SeedSku skusBean = new SeedReqBean.SeedSku();
        skusBean.io_id = mSeedIo.io_id;
        skusBean.ioi_id = item.ioi_id;
        skusBean.skuSn = skuSn;
        skusBean.sku_id = item.sku_id;
        skusBean.qty = qty;
        // Production batch details are sent only for lines that carry a batch id.
        if (StringUtil.isNotEmpty(item.batch_id)) {
            SeedReqBean.SeedSku.ProduceBatchInfoBean produceBatchInfoBean = new SeedReqBean.SeedSku.ProduceBatchInfoBean();
            produceBatchInfoBean.BatchId = item.batch_id;
            produceBatchInfoBean.ProducedDate = item.produced_date;
            produceBatchInfoBean.ExpirationDate = item.expiration_date;
            produceBatchInfoBean.IsLimitPickProduceBatch = item.isLimitProducedBatch;
            skusBean.ProduceBatchInfo = produceBatchInfoBean;
        }
        skus.add(skusBean);
        seedBean.seedSkus = skus;

        JustRequestUtil.postWebapi(this,
                "/webapi/WmsApi/SeedWave/WaveSeedQtys",
                new BaseReqBean(seedBean),
                new DataListener<String>() {
                    @Override
                    public void onSuccess(int what, BaseResponse<String> response) {
                        // On success the line and the order both grow by qty. The order's finished
                        // flag is then recomputed from the new totals.
                        item.seed_qty = DecimalUtil.add(item.seed_qty, qty);
                        mSeedIo.seeded_qty = DecimalUtil.add(mSeedIo.seeded_qty, qty);

                        calcIOSeedFinished(mSeedIo);
                        // Every adapter row with the same ioi_id takes the new seeded count, so
                        // the list matches the order model.
                        for (MultiItemEntity entity: mAdapter.getData()) {
                            if (entity instanceof ChildItem){
                                InoutItemModel data = (InoutItemModel)((ChildItem) entity).getData();
                                if (data.ioi_id==item.ioi_id){
                                    data.seed_qty = item.seed_qty;
                                }
                            }
                        }
                        mAdapter.notifyDataSetChanged();

                        // checkWaveFinish(true) already starts FinishSeed when the whole wave is
                        // done. Only when it is not done does a finished order get its own toast
                        // and, 100 ms later, the finish sound.
                        if (!checkWaveFinish(true)) {
                            if (mSeedIo.finished) {
                                showToastNoSound("该订单播种完成");
                                backBtn.postDelayed(() -> WaveSound.getInstance().playSeedFinish(mBaseContext), 100L);
                            }
                        }
                    }

                    @Override

                    public void onFailure(int what, BaseResponse<String> response) {
                        // Removing the serial lets the same request be sent again.
                        if (!mSkuList.isEmpty()) {
                            if (StringUtil.isNotEmpty(skuSn)) {
                                mSkuList.remove(skuSn);
                            }
                        }
                        String msg = response.msg;
                        // Setting status to "delete" takes this order out of findSeedIo, which
                        // only accepts waitconfirm. The search then runs again for another waiting
                        // order with this sku, passing the same quantity.
                        if (msg != null && msg.contains("已经被取消本次拣货任务")) {
                            mSeedIo.status = "delete";
                            findSeedIOBySkuId(sku_id, qty, item.batch_id, -1,"");
                        }

                        // When the reply has no message, the cancelled-task text is shown instead.
                        final String defaultMsg = "已经被取消本次拣货任务";
                        setErrorInfo(!StringUtil.isEmpty(response.msg) ? response.msg : defaultMsg);
                    }
                });
    }


    public String BuildSkuSn(InoutModel io, final int qty) {
        return 2 + "." + io.seeding_item.ioi_id + "." + io.seeding_item.seed_qty + "." + qty;
    }

    /**
     * Entry point for a seed started from a row. Dynamic mode sends the sku, its seedSkuSn and the
     * quantity straight to BackendSeedSku. Local mode finds an unfinished waiting order with an
     * unseeded line of this sku, using the batch-aware search when a batch id is given, then shows
     * its bin and seeds it. When no such order exists, it reports through showSeededIO.
     */
    protected void findSeedIOBySkuId(final String _SkuId, int seedqty, String batchId, long ioi_id,String seedSkuSn) {
        if (isDynamicSeed) {
            BackendSeedSkuReqBean backendSeedSkuReqBean = new BackendSeedSkuReqBean();
            backendSeedSkuReqBean.WaveId = wave_id;
            backendSeedSkuReqBean.SkuId = _SkuId;
            backendSeedSkuReqBean.SeedSkusn = seedSkuSn;
            backendSeedSkuReqBean.Qty = DecimalUtil.toBigDecimal(seedqty);

            backEndSeedSku(backendSeedSkuReqBean, seedSkuSn, backendSeedSkuReqBean.Qty);

        } else {


            InoutModel mSeedIo = new InoutModel();

            if (StringUtil.isNotEmpty(batchId)) {
                mSeedIo = findSeedIo(_SkuId, batchId, ioi_id);
            } else {
                mSeedIo = findSeedIo(_SkuId, ioi_id);
            }

            if (mSeedIo != null) {
                InoutItemModel item = mSeedIo.seeding_item;
                // Remaining quantity of the chosen line, converted to int through its display
                // string. For example, qty 5 with 3 seeded gives 2.
                BigDecimal noSeed = DecimalUtil.subtract(item.qty, item.seed_qty);
                final int skuQty = StringUtil.toInt(DecimalUtil.getShowBigDecimal(noSeed));

                if (skuQty <= 1 || _SkuSnActivated || !_SeedQty) {
                    // A quantity of zero or less is sent as 1.
                    if (seedqty <= 0) {
                        seedqty = 1;
                    }
                    showSeedBin(mSeedIo, skuQty, _SkuId);
                    seedItem(_SkuId, seedqty, mSeedIo);
                } else {
                    showSeedBin(mSeedIo, skuQty, _SkuId);
                    seedItem(_SkuId, seedqty, mSeedIo);
                }
            } else {
                // When nothing is left, showSeededIO tells apart a sku that no order needs from
                // one whose orders are all seeded.
                showSeededIO(_SkuId);
            }
        }
    }

    /**
     * Scans only orders that are unfinished and in waitconfirm status, compared ignoring case, so
     * orders in "delete" or "Delete" are passed over. The first order whose matched line is
     * batch-limited wins at once. Otherwise the first matching order is returned, or null.
     * findSeedIoItem sets seeding_item on every order it matches, not only on the one returned.
     */
    public InoutModel findSeedIo(String skuId, long ioi_id) {
        InoutModel rst = null;
        for (InoutModel io : getInouts()) {
            if (!io.finished && io.status.equalsIgnoreCase("waitconfirm")) {
                InoutItemModel item = findSeedIoItem(io, skuId, false, ioi_id);
                if (item != null) {
                    if (io.seeding_item.isLimitProducedBatch) {
                        return io;
                    }
                    if (rst == null) {
                        rst = io;
                    }
                }
            }
        }
        return rst;
    }

    /**
     * Returns the first unfinished waiting order with an unseeded line of this sku and batch. It
     * gives no preference to batch-limited lines.
     */
    public InoutModel findSeedIo(String skuId, String batchId, long ioi_id) {
        for (InoutModel io : getInouts()) {
            if (!io.finished && io.status.equalsIgnoreCase("waitconfirm")) {
                InoutItemModel item = findSeedIoItem(io, skuId, batchId, false, ioi_id);
                if (item != null) {
                    return io;
                }
            }
        }
        return null;
    }


    /**
     * Finds a line of io for skuId, compared ignoring case, whose ioi_id equals the given one, or
     * any line when -1 is given. With isAllQty the first match is returned whatever its seeded
     * count, and seeding_item is left untouched. Otherwise fully seeded lines are skipped. A
     * batch-limited batch line returns at once, a batch line without the limit replaces any
     * earlier pick, and a line without a batch is kept only if nothing was picked. For lines A (no
     * batch), B (batch) and C (no batch) the result is B.
     */
    public InoutItemModel findSeedIoItem(InoutModel io, String skuId, boolean isAllQty, long ioi_id) {
        InoutItemModel rst = null;
        for (InoutItemModel item : io.items) {

            if (item.sku_id.equalsIgnoreCase(skuId) && (item.ioi_id == ioi_id || ioi_id == -1)) {
                if (isAllQty) {
                    return item;
                }
                // A line counts only while qty exceeds seed_qty; 5 of 5 seeded is skipped.
                if (!DecimalUtil.greaterThan(item.qty, item.seed_qty)) {
                    continue;
                }

                if (StringUtil.isNotEmpty(item.batch_id) && item.isLimitProducedBatch) {
                    io.seeding_item = item;
                    return item;
                }
                if (StringUtil.isNotEmpty(item.batch_id) && !item.isLimitProducedBatch) {
                    rst = item;
                    io.seeding_item = item;
                } else {
                    if (rst == null) {
                        rst = item;
                        // Each time the pick changes, seeding_item is set with it, so a non-null
                        // result always equals io.seeding_item.
                        io.seeding_item = item;
                    }
                }
            }
        }
        return rst;
    }


    /**
     * Makes the same choice as the version without a batch, limited to lines whose batch_id equals
     * batchId ignoring case. batchId must not be null, and callers pass it only when it is not
     * empty.
     */
    public InoutItemModel findSeedIoItem(InoutModel io, String skuId, String batchId, boolean isAllQty, long ioi_id) {
        InoutItemModel rst = null;
        for (InoutItemModel item : io.items) {

            if (item.sku_id.equalsIgnoreCase(skuId) && batchId.equalsIgnoreCase(item.batch_id) && (item.ioi_id == ioi_id || ioi_id == -1)) {
                if (isAllQty) {
                    return item;
                }
                if (!DecimalUtil.greaterThan(item.qty, item.seed_qty)) {
                    continue;
                }

                if (StringUtil.isNotEmpty(item.batch_id) && item.isLimitProducedBatch) {
                    io.seeding_item = item;
                    return item;
                }
                if (StringUtil.isNotEmpty(item.batch_id) && !item.isLimitProducedBatch) {
                    rst = item;
                    io.seeding_item = item;
                } else {
                    if (rst == null) {
                        rst = item;
                        io.seeding_item = item;
                    }
                }
            }
        }
        return rst;
    }


    /****
     * 计算出仓单的播种状态
     *
     * @param inout
     */
    protected void calcIOSeedFinished(InoutModel inout) {
        // Sets finished from the totals each time, so the flag turns false again if seeded_qty
        // falls below qty. For example, 4 of 4 is finished and 3 of 4 is not.
        boolean finished = false;
        if (DecimalUtil.greaterOrEqualThan(inout.seeded_qty, inout.qty)) {
            finished = true;
        }
        inout.finished = finished;
    }

    /**
     * Reports whether the local wave has no unfinished order left in waitconfirm status; orders in
     * other statuses do not keep it open. It returns false while _OrderCode is set, or when
     * neither wave has an Inouts list. With showAlertMsg set, a finished wave is closed through
     * setFinishSeed.
     */
    protected boolean checkWaveFinish(boolean showAlertMsg) {
        if (_OrderCode) {
            return false;
        }
        if (seedWaveModel == null || seedWaveModel.Inouts == null) {
            if (seedWaveRespBean == null || seedWaveRespBean.Inouts == null) {
                return false;
            }
        }
        boolean finished = true;
        for (InoutModel item : getInouts()) {
            if (!item.finished && item.status.equalsIgnoreCase("waitconfirm")) {
                finished = false;
                break;
            }
        }
        if (finished && showAlertMsg) {
            setFinishSeed();
        }
        return finished;
    }


    private List<InoutModel> getInouts() {
        // Orders of the loaded wave, taken from seedWaveModel first and then from
        // seedWaveRespBean. An empty list is returned when neither has Inouts, never null. The
        // list returned is the wave's own, so changes to its orders reach the wave saved by
        // setFinishSeed.
        List<InoutModel> inouts = new ArrayList<>();
        if (seedWaveModel != null && seedWaveModel.Inouts != null) {
            inouts = seedWaveModel.Inouts;
        } else if (seedWaveRespBean != null && seedWaveRespBean.Inouts != null) {
            inouts = seedWaveRespBean.Inouts;
        }
        return inouts;
    }

    /****
     * 设置播种完成
     */
    protected void setFinishSeed() {
        // Closes the wave on the server. On success a "send_status_success" event carrying the
        // wave id is posted over EventBus. Dynamic mode only sets isFinish and stays open. Local
        // mode saves the updated wave into temp data in the same shape initValue read, sets result
        // 102 and closes. An unsuccessful reply or a failure is shown through setErrorInfo.
        JSONObject req = new JSONObject();

        //指定了播种区域时一并提交播种区域Id
        if (StringUtil.isNotEmpty(mSeedArea)) {
            req.put("SeedArea", mSeedArea);
        }
        req.put("waveId", wave_id);

        JustRequestUtil.postWebapi(this, "/webapi/WmsApi/SeedWave/FinishSeed",
                req, new DataListener<Object>() {
                    @Override
                    public void onSuccess(int what, BaseResponse<Object> response) {
                        if (response.isSuccess()) {
                            ErpTcpSendModel sendModel = new ErpTcpSendModel();
                            sendModel.setWaveid(wave_id);
                            TcpMessageModel<ErpTcpSendModel> messageModel = new TcpMessageModel<>();
                            messageModel.msg = "send_status_success";
                            messageModel.data = sendModel;
                            EventBus.getDefault().post(messageModel);

                            if (isDynamicSeed) {
                                isFinish = true;
                            } else {
                                if (TextUtils.equals(from, "seed")) {
                                    JustSP.get().saveTempData(JSON.toJSONString(seedWaveModel));
                                } else {
                                    JustSP.get().saveTempData(JSON.toJSONString(seedWaveRespBean));
                                }
                                setResult(102);
                                finish();
                            }

                        } else {
                            setErrorInfo(response.msg);
                        }
                    }

                    @Override
                    public void onFailure(int what, BaseResponse<Object> response) {
                        setErrorInfo(response.msg);
                    }
                }
        );
    }

    /**
     * Seeds one dynamic line on the server, then rebuilds the whole list from mDataList. The line
     * whose seedSkuSn matches, ignoring case, takes the binId from the reply, and its seeded
     * quantity is set to qty, replacing the old value. Both are written back into mDataList so
     * later rebuilds keep them. Other lines are rebuilt as in getNotSeedData. Bins are then
     * fetched again, and the reply decides between finishing the wave and announcing the current
     * area.
     */
    protected void backEndSeedSku(BackendSeedSkuReqBean backendSeedSkuReqBean, String seedSkuSn, final BigDecimal qty) {


        JustRequestUtil.postWebapi(this,
                "/webapi/WmsApi/SeedWave/BackendSeedSku",
                new BaseReqBean(backendSeedSkuReqBean),
                new DataListener<BackendSeedSkuResBean>() {
                    @Override
                    public void onSuccess(int what, BaseResponse<BackendSeedSkuResBean> respBean) {
                        List<MultiItemEntity> res = new ArrayList<>();
                        String sksIds = "";

                        // A null or unsuccessful reply shows an error and leaves the rows as they
                        // were.
                        if (respBean==null||!respBean.isSuccess()) {
                            DialogJst.showError(mBaseActivity, respBean == null ? "返回信息解析失败，请重新扫描商品。" : respBean.msg, 3);
                            return;
                        }

                        for (int i = 0; i < mDataList.size(); i++) {
                            GetNotSeedDataResBean.SkuSeedCabinetInfoBean skuSeedCabinetInfoBean = mDataList.get(i);

                            if (StringUtil.equalsIgnoreCase(seedSkuSn,skuSeedCabinetInfoBean.seedSkuSn)){
                                String macName = calcSeedBin(respBean.data.binId);
                                skuSeedCabinetInfoBean.binId = respBean.data.binId;
                                final GroupItem gItem = new GroupItem();
                                gItem.setData(macName);
                                res.add(gItem);

                                InoutItemModel model = new InoutItemModel();
                                model.sku_id = skuSeedCabinetInfoBean.skuId;
                                model.expiration_date = "";
                                model.qty = skuSeedCabinetInfoBean.totalQty;
                                model.co_id = skuSeedCabinetInfoBean.coId;
                                model.i_id = skuSeedCabinetInfoBean.iId;
                                model.name = skuSeedCabinetInfoBean.name;
                                model.properties_value = skuSeedCabinetInfoBean.propertiesValue;
                                skuSeedCabinetInfoBean.seededQty = qty;
                                model.seed_qty = qty;
                                model.status = getStatus(skuSeedCabinetInfoBean.status);
                                model.seedSkuSn = skuSeedCabinetInfoBean.seedSkuSn;
                                final ChildItem cItem3 = new ChildItem();
                                cItem3.setData(model);
                                cItem3.setParent(gItem);
                                gItem.addSubItem(cItem3);

                                sksIds += model.sku_id + ",";
                            }else {
                                String macName = calcSeedBin(skuSeedCabinetInfoBean.binId);
                                if (skuSeedCabinetInfoBean.binId == -1) {
                                    macName = "播种柜：待分配";
                                }
                                final GroupItem gItem = new GroupItem();
                                gItem.setData(macName);
                                res.add(gItem);

                                InoutItemModel model = new InoutItemModel();
                                model.sku_id = skuSeedCabinetInfoBean.skuId;
                                model.expiration_date = "";
                                model.qty = skuSeedCabinetInfoBean.totalQty;
                                model.co_id = skuSeedCabinetInfoBean.coId;
                                model.i_id = skuSeedCabinetInfoBean.iId;
                                model.name = skuSeedCabinetInfoBean.name;
                                model.properties_value = skuSeedCabinetInfoBean.propertiesValue;
                                model.seed_qty = skuSeedCabinetInfoBean.seededQty;
                                model.status = getStatus(skuSeedCabinetInfoBean.status);
                                model.seedSkuSn = skuSeedCabinetInfoBean.seedSkuSn;
                                final ChildItem cItem3 = new ChildItem();
                                cItem3.setData(model);
                                cItem3.setParent(gItem);
                                gItem.addSubItem(cItem3);

                                sksIds += model.sku_id + ",";
                            }
                        }
                        if (sksIds.endsWith(",")) {
                            sksIds = sksIds.substring(0, sksIds.length() - 1);
                        }
                        mAdapter.setNewData(res);
                        mAdapter.expandAll();
                        mAdapter.notifyDataSetChanged();
                        getBins(sksIds);

                        // isAllSeedFinish closes the whole wave. Otherwise isCurrentAreaSeedFinish
                        // only gives a toast and, after 100 ms, the finish sound.
                        if (respBean.data.isAllSeedFinish) {
                            setFinishSeed();
                        } else if (respBean.data.isCurrentAreaSeedFinish) {
                            showToastNoSound("该订单播种完成");
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    WaveSound.getInstance().playSeedFinish(mBaseContext);
                                }
                            }, 100);
                        }
                    }

                    @Override
                    public void onFailure(int what, BaseResponse<BackendSeedSkuResBean> response) {
                        setErrorInfo(response.msg);
                    }
                });
    }


    /***
     * 显示播种箱
     * @param mSeedIo
     * @param noSeedQty
     */
    protected void showSeedBin(InoutModel mSeedIo, int noSeedQty, String skuId) {
        // Works out the order's bin label and posts a "send_status_do" event carrying one green
        // index entry. The entry's amount is the line's total qty, not its remaining qty. The
        // label is then announced according to the KEY_SEED_NUM_SOUND_INDEX setting. "4" passes it
        // to speak with 1.5f, "5" plays it through loadAndPlay with 300, and any other value plays
        // it with the plain loadAndPlay call on a background thread.
        final int idx = calcSeedIndex(mSeedIo);
        String index = calcSeedBin(idx);
        String sound = mSp.getString(AbstractSP.KEY_SEED_NUM_SOUND_INDEX);

        ErpTcpSendModel sendModel = new ErpTcpSendModel();
        sendModel.setWaveid(wave_id);
        sendModel.setIndex(index);
        sendModel.setSkuid(skuId);
        ErpTcpSendModel.Index indexBean = new ErpTcpSendModel.Index();
        indexBean.amount = String.valueOf(mSeedIo.seeding_item.qty);
        indexBean.index = calcSeedBin(calcSeedIndex(mSeedIo));
        indexBean.isLedColour = "green";
        List<ErpTcpSendModel.Index> indexs = new ArrayList<>();
        indexs.add(indexBean);
        sendModel.indexs = indexs;
        TcpMessageModel<ErpTcpSendModel> messageModel = new TcpMessageModel<>();
        messageModel.msg = "send_status_do";
        messageModel.data = sendModel;
        EventBus.getDefault().post(messageModel);

        if (sound.equalsIgnoreCase("4")) {
            speak(index, 1.5f);
        } else if (sound.equalsIgnoreCase("5")) {
            AsyncUtil.runOnBackground(new Runnable() {
                @Override
                public void run() {
                    WaveSound.getInstance().loadAndPlay(index, 300);
                }
            });

        } else {
            AsyncUtil.runOnBackground(new Runnable() {
                @Override
                public void run() {
                    WaveSound.getInstance().loadAndPlay(index);
                }
            });
        }
    }

    /**
     * Counts orders holding any line of this sku, seeded or not. When there are none, the wall is
     * told "send_status_ndo" and an error is shown. Otherwise the user may open the seeded view,
     * which needs a loaded wave.
     */
    protected void showSeededIO(final String skuId) {
        if (seedWaveModel == null && seedWaveRespBean == null) {
            return;
        }
        int oid = 0;
        List<InoutModel> inouts = getInouts();
        if (inouts != null) {
            for (InoutModel io : inouts) {
                InoutItemModel item = findSeedIoItem(io, skuId, true, -1);
                if (item != null) {
                    oid++;
                }
            }
        }
        // Kept so that getSkuSeeded, run by lookSkuSeeded, knows which sku to show.
        _SkuId = skuId;
        if (oid == 0) {
            seedSkuFail(skuId);
            setErrorInfo("没有任何订单需要该商品");
        } else {
            DialogJst.sendConfrimMessage(mBaseActivity, "本商品所有订单已播种，是否要查看已播种情况?", new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // On confirm, the "send_status_ndo" event is posted before the seeded view
                    // opens.
                    seedSkuFail(skuId);
                    if (seedWaveModel != null || seedWaveRespBean != null) {
                        lookSkuSeeded();
                    }
                }
            });
        }
    }

    /**
     * Start bin number of the loaded wave, read from whichever wave has Inouts, seedWaveModel
     * first. Returns 0 when no wave is loaded.
     */
    private int getSeedBegin() {
        if (seedWaveModel != null && seedWaveModel.Inouts != null) {
            return seedWaveModel.seed_begin;
        }
        if (seedWaveRespBean != null && seedWaveRespBean.Inouts != null) {
            return seedWaveRespBean.seed_begin;
        }
        return 0;
    }

    /***
     * 计算播种箱号
     *
     * @param mSeedIo
     * @return
     */
    protected int calcSeedIndex(InoutModel mSeedIo) {
        // The bin number is seed_begin plus the order's idx, so seed_begin 10 and idx 3 give 13.
        // With idx 0 the bin_id is used alone, so bin_id 25 gives 25 whatever seed_begin is.
        int sbg = getSeedBegin();
        int idx = mSeedIo.idx;
        if (idx == 0) {//idx为0时改用bin_id，不加起始箱号
            idx = mSeedIo.bin_id;
            sbg = 0;
        }
        return sbg + idx;
    }

    /***
     * 查看播种情况
     */
    protected void lookSkuSeeded() {

        if (seedWaveModel == null && seedWaveRespBean == null) {
            showToast("必须先输入批次并扫描商品才能操作");
            return;
        }
        // The seeded view receives the wave id, the wave serialised by getWaveDetail or
        // getWaveDetailPro, a title and the per-order rows from getSkuSeeded. It is started with
        // request code 100.
        JSONArray menus = getSkuSeeded();

        Intent intent = new Intent();
        Bundle b = new Bundle();
        b.putString("waveId", String.valueOf(wave_id));
        b.putString("waveObject", (seedWaveModel != null ? getWaveDetail(seedWaveModel)
                : getWaveDetailPro(seedWaveRespBean)));
        b.putString("title", "批次种类");
        b.putString("menuJson", menus.toJSONString());
        intent.setClass(this, ErpLookSkuSeededLastActivity.class);
        intent.putExtras(b);
        startActivityForResult(intent, 100);
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    /**
     * Builds one row per order of the wave for the seeded view. "idx" holds the order's idx plus
     * one as text, so idx 0 shows "1", and "text" holds its bin label. Orders holding _SkuId also
     * get "text2" with that line's seed_qty and a #FFD700 bgcolor. The array is empty when no wave
     * is loaded or _SkuId is empty.
     */
    protected JSONArray getSkuSeeded() {
        JSONArray res = new JSONArray();

        if (seedWaveModel == null && seedWaveRespBean == null) {
            return res;
        }
        if (StringUtil.isEmpty(_SkuId)) {
            return res;
        }

        List<InoutModel> inouts = getInouts();
        if (inouts != null) {
            for (InoutModel io : inouts) {
                String bin = calcSeedBin(calcSeedIndex(io));

                InoutItemModel item = findSeedIoItem(io, _SkuId, true, -1);
                JSONObject obj = new JSONObject();
                obj.put("idx", String.valueOf(io.idx + 1));
                obj.put("text", bin);
                if (item != null) {
                    obj.put("text2", item.seed_qty);
                    obj.put("bgcolor", "#FFD700");
                }
                res.add(obj);
            }
        }
        return res;
    }

    /**
     * Serialises a SeedWaveRespBean into the same JSON shape as getWaveDetail, writing skuInfos
     * under "SkuMaps". Each order keeps bin_id, idx, status, io_id and lc_id, and each line keeps
     * ioi_id, properties_value, sku_id, seed_qty and qty. wave.Inouts must not be null.
     */
    protected String getWaveDetailPro(SeedWaveRespBean wave) {
        JSONObject obj = new JSONObject();
        obj.put("wave_id", wave.wave_id);
        obj.put("SkuMaps", wave.skuInfos);
        obj.put("seed_begin", wave.seed_begin);
        JSONArray ios = new JSONArray();
        for (InoutModel io : wave.Inouts) {
            JSONObject o = new JSONObject();
            o.put("bin_id", io.bin_id);
            o.put("idx", io.idx);
            o.put("status", io.status);
            o.put("io_id", io.io_id);
            o.put("lc_id", io.lc_id);
            JSONArray items = new JSONArray();
            for (InoutItemModel item : io.items) {
                JSONObject i = new JSONObject();
                i.put("ioi_id", item.ioi_id);
                i.put("properties_value", item.properties_value);
                i.put("sku_id", item.sku_id);
                i.put("seed_qty", item.seed_qty);
                i.put("qty", item.qty);
                items.add(i);
            }
            o.put("items", items);
            ios.add(o);
        }
        obj.put("Inouts", ios);
        return obj.toJSONString();
    }

    /**
     * Gives the same output for a SeedWaveModel, taking its SkuMaps as they are.
     */
    protected String getWaveDetail(SeedWaveModel wave) {
        JSONObject obj = new JSONObject();
        obj.put("wave_id", wave.wave_id);
        obj.put("SkuMaps", wave.SkuMaps);
        obj.put("seed_begin", wave.seed_begin);
        JSONArray ios = new JSONArray();
        for (InoutModel io : wave.Inouts) {
            JSONObject o = new JSONObject();
            o.put("bin_id", io.bin_id);
            o.put("idx", io.idx);
            o.put("status", io.status);
            o.put("io_id", io.io_id);
            o.put("lc_id", io.lc_id);
            JSONArray items = new JSONArray();
            for (InoutItemModel item : io.items) {
                JSONObject i = new JSONObject();
                i.put("ioi_id", item.ioi_id);
                i.put("properties_value", item.properties_value);
                i.put("sku_id", item.sku_id);
                i.put("seed_qty", item.seed_qty);
                i.put("qty", item.qty);
                items.add(i);
            }
            o.put("items", items);
            ios.add(o);
        }
        obj.put("Inouts", ios);
        return obj.toJSONString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing mSkuList drops the recorded serials along with the screen.
        mSkuList.clear();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Posts a "send_status_ndo" event with the wave and sku but no bin index. showSeededIO uses it
     * when a sku has nothing left to seed here.
     */
    private void seedSkuFail(String skuId) {
        ErpTcpSendModel sendModel = new ErpTcpSendModel();
        sendModel.setWaveid(wave_id);
        sendModel.setSkuid(skuId);
        TcpMessageModel<ErpTcpSendModel> messageModel = new TcpMessageModel<>();
        messageModel.msg = "send_status_ndo";
        messageModel.data = sendModel;
        EventBus.getDefault().post(messageModel);
    }

    /**
     * Maps a server status code to a row status: 4 becomes "Delete" and every other code becomes
     * "waitconfirm".
     */
    private String getStatus(int i) {
        String status = "waitconfirm";
        if (i == 4) {
            status = "Delete";
        }
        return status;
    }


}
