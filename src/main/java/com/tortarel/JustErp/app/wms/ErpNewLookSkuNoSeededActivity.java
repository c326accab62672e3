/*
 * Shows a wave's items for sowing, grouped under headings from the "menuJson" extra, and drives
 * per-SKU seeding against the wave model passed in as the "seedWaveModel" extra. Once the list is
 * built, bin locations for every listed SKU are fetched and appended to each item's text. A seed
 * request from the adapter picks the first open "waitconfirm" order that still needs that SKU,
 * announces its bin and posts the quantity. On success the counts in the wave model are raised and
 * copied onto the matching list rows by ioi_id. When no "waitconfirm" order is left unfinished,
 * the wave is closed and the screen returns 102; if every order holding the SKU is already seeded,
 * the user may open a screen showing where it was sown.
 */
package com.tortarel.JustErp.app.wms;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.tortarel.JustErp.app.wms.adapter.LookSkuNoSeededExpandAdapter;
import com.tortarel.JustErp.app.wms.erp.ErpLookSkuSeededLastActivity;
import com.tortarel.JustErp.app.wms.erp.pick.manager.SeedApiManager;
import com.tortarel.JustErp.app.wms.model.ChildItem;
import com.tortarel.JustErp.app.wms.model.GroupItem;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.erp.InoutItemModel;
import com.tortarel.JustErp.lib.logic.model.erp.InoutModel;
import com.tortarel.JustErp.lib.logic.model.erp.SeedWaveModel;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.WaveSound;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Result codes returned: 108 from the back button, RESULT_OK with a "skuId" extra from a long
 * press on an item row, and 102 once the wave is finished on the server.
 */
public class ErpNewLookSkuNoSeededActivity extends ErpBaseActivity {

    private RecyclerView            mRecyclerView;
    private LookSkuNoSeededExpandAdapter mAdapter;
    private ImageView               iv_back;
    private SeedWaveModel           seedWaveModel;
    /**
     * Order currently being seeded. findSeedIOBySkuId sets it and seedItem reads it; seedItem's
     * success handler updates its counts. It stays null until the first seed request finds an
     * order.
     */
    private InoutModel              _SeedIo     = null;
    /**
     * Wave id from the intent, sent with each SeedQty request; finishing the wave uses
     * seedWaveModel.wave_id instead.
     */
    private int                     wave_id     = 0;
    private boolean                 _AutoFinish = true;
    private boolean                 _ShowSeededIO = true;
    /**
     * SKU last passed to showSeededIO; getSkuSeeded builds its per-order list from it.
     */
    private String			_SkuId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_new_look_sku_no_seeded);
        // init must run first because initValue fills and configures the adapter that init
        // creates.
        init();
        initValue();
    }

    private void init() {
        initTitleLayout("播种查看");
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Backing out returns 108, distinct from the RESULT_OK of a long press and the 102
                // of a finished wave.
                setResult(108);
                finish();
            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(manager);
        mAdapter = new LookSkuNoSeededExpandAdapter(this);
        mAdapter.bindToRecyclerView(mRecyclerView);
        // The adapter reports a seed action with its SKU and quantity; all further seeding goes
        // through findSeedIOBySkuId.
        mAdapter.setOnSeed(new LookSkuNoSeededExpandAdapter.OnSeed() {
            @Override
            public void seed(String skuId, int qty) {
                findSeedIOBySkuId(skuId, qty);
            }
        });
    }

    private void initValue() {
        String menuJson = getIntent().getStringExtra("menuJson");
        wave_id = getIntent().getIntExtra("wave_id", 0);
        // The wave model comes as a JSON string extra and is kept for the whole screen; every
        // order lookup and completion check reads it.
        seedWaveModel = JSONObject.toJavaObject(JSONObject.parseObject(getIntent().getStringExtra("seedWaveModel")), SeedWaveModel.class);
        // menuJson is an array of groups, each with a "text" heading and an "items" array of
        // InoutItemModel objects; groups become headers and their items become children.
        JSONArray parseArray = JSONArray.parseArray(menuJson);
        String skuIds = "";
        List<MultiItemEntity> mData = new ArrayList<>();
        for (int i = 0; i < parseArray.size(); i++) {
            JSONObject obj = parseArray.getJSONObject(i);
            String text = obj.getString("text");
            GroupItem groupItem = new GroupItem();
            groupItem.setData(text);
            mData.add(groupItem);
            JSONArray subArr = obj.getJSONArray("items");
            for (int j = 0; j < subArr.size(); j++) {
                // These row models are parsed separately from seedWaveModel's items, so seeding
                // progress must later be copied across to them by ioi_id.
                InoutItemModel inoutItemModel = JSONObject.parseObject(subArr.getString(j), InoutItemModel.class);
                ChildItem childItem = new ChildItem();
                childItem.setData(inoutItemModel);
                childItem.setParent(groupItem);
                groupItem.addSubItem(childItem);
                // Every child's sku_id is collected, duplicates included, for the single bin
                // lookup below.
                skuIds += inoutItemModel.sku_id + ",";
            }
        }
        // Drops the trailing separator, e.g. "A1,B2," becomes "A1,B2"; with no items the string
        // stays empty.
        if (skuIds.endsWith(",")) {
            skuIds = skuIds.substring(0, skuIds.length() - 1);
        }
        mAdapter.setNewData(mData);
        mAdapter.expandAll();
        mAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                MultiItemEntity data = (MultiItemEntity) adapter.getItem(position);
                // Only item rows react to a long press; a press on a group header does nothing.
                if (data instanceof ChildItem) {
                    InoutItemModel inoutItemModel = (InoutItemModel) ((ChildItem) data).getData();
                    Intent intent = new Intent();
                    intent.putExtra("skuId", inoutItemModel.sku_id);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                return false;
            }
        });
        // Bins are requested after setNewData so that the callback finds rows to annotate.
        getBins(skuIds);
    }

    private void getBins(String skuIds) {
        List<Object> parameters = new ArrayList<>();
        parameters.add(skuIds);
        JustRequestUtil.post(this, "/app/wms/Combine.aspx", "GetBinBySkus", parameters, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data, String originStr) {
                List<MultiItemEntity> data1 = mAdapter.getData();
                for (MultiItemEntity entity : data1) {
                    if (entity instanceof ChildItem) {
                        InoutItemModel inoutItemModel = (InoutItemModel) ((ChildItem) entity).getData();
                        // The response maps each sku_id to its bin text; rows whose SKU has no
                        // entry or an empty one are left unchanged. E.g. properties_value "Red"
                        // with bin "A-03" becomes "Red (A-03)".
                        String binStr = StringUtil.getString(data, inoutItemModel.sku_id, "");
                        if (!StringUtil.isEmpty(binStr)) {
                            inoutItemModel.properties_value += " (" + binStr + ")";
                        }
                    }
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statuCode, String error_msg) {
                showToast(error_msg);
            }
        });
    }

    protected void seedItem(final String sku_id, final int qty) {
        // Needs a target order chosen by findSeedIOBySkuId; without one the request is skipped
        // with no message.
        if (_SeedIo == null) return;

	final InoutItemModel item = _SeedIo.seeding_item;

	// The serial is built before the request raises the counts, so it carries the seeded count
	// from before this seeding.
	final String  skuSn = BuildSkuSn(_SeedIo, qty);
		
        List<Object> parameters = new ArrayList<Object>();
        parameters.add(this.wave_id);
        parameters.add(this._SeedIo.io_id);
        parameters.add(skuSn);
        parameters.add(sku_id);
	parameters.add(qty);
        try {
            this.postString("/app/wms/wave/seedwave.aspx", "SeedQty", parameters, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        AjaxInfo ajaxObj = (AjaxInfo) msg.obj;
                        if (ajaxObj.IsSuccess) {
                            // Counts are raised only after the server accepts, on both the item
                            // and its order, and the order's finished flag is then recomputed.
                            item.seed_qty += qty;
                            _SeedIo.seeded_qty += qty;
                            calcIOSeedFinished(_SeedIo);
                            List<MultiItemEntity> data = mAdapter.getData();
                            // Copies the new seed_qty onto each list row with the same ioi_id so
                            // the list reflects the wave model.
                            for (MultiItemEntity datum : data) {
                                if (datum instanceof ChildItem) {
                                    InoutItemModel inoutItemModel =  (InoutItemModel) ((ChildItem) datum).getData();
                                    if (inoutItemModel.ioi_id == item.ioi_id) {
                                        inoutItemModel.seed_qty = item.seed_qty;
                                    }
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                            // If the wave is now complete, checkWaveFinish starts closing it and
                            // the per-order notice is skipped. Otherwise a finished order gets a
                            // toast without sound and, 100 ms later, the seed-finish sound.
                            if (!checkWaveFinish(false)) {
                                if (_SeedIo.finished) {
                                   showToastNoSound("该订单播种完成");
                                    ErpNewLookSkuNoSeededActivity.this.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            WaveSound.getInstance().playSeedFinish(ErpNewLookSkuNoSeededActivity.this.mBaseContext);
                                        }
                                    }, 100);
                                }
                            }
                        } else {
                            // When the error text reports the order was cancelled from the pick
                            // task, it is marked "delete" so findSeedIo skips it. The same SKU and
                            // quantity are then retried against the next eligible order.
                            if (ajaxObj.ErrorMsg.contains("已经被取消本次拣货任务")) {
                                _SeedIo.status = "delete";
                                findSeedIOBySkuId(sku_id, qty);
                            }
                            // The server's error is shown whether or not a retry was started.
                            setErrorInfo(ajaxObj.ErrorMsg);
                        }
                    } catch (Exception ex) {
                        setErrorInfo(ex.getMessage());
                    }
                }
            });
        } catch (Exception ex) {
            this.setErrorInfo(ex.getMessage());
        }
    }

    // Serial format: "2.<ioi_id>.<seed_qty>.<qty>"
    public String BuildSkuSn(InoutModel io, int qty) {
        return new StringBuilder().append(2).append(".").append(io.seeding_item.ioi_id)
	    .append(".").append(io.seeding_item.seed_qty)
	    .append(".")
	    .append(qty).toString();
    }

    protected void findSeedIOBySkuId(String skuId, int qty) {
        // A non-null result also means findSeedIoItem has set io.seeding_item, which seedItem and
        // BuildSkuSn read.
        InoutModel io = findSeedIo(skuId);
        if (io != null) {
            _SeedIo = io;
	    InoutItemModel item = _SeedIo.seeding_item;
	    int residue_qty = item.qty - item.seed_qty;
	    // Both branches announce the bin and then seed; only the second raises a zero or negative
	    // quantity to 1. The first is taken when more than one unit remains, _SkuSnActivated is
	    // false and _SeedQty is true.
	    if (residue_qty > 1 && !_SkuSnActivated && _SeedQty) {
		showSeedBin(io, residue_qty);
		seedItem(skuId, qty);
	    } else {
		if (qty <= 0) qty = 1;
		showSeedBin(io, residue_qty);
		seedItem(skuId, qty);
            }
        } else {
            // No open order still needs this SKU, so the user is told whether any order holds it
            // at all.
            showSeededIO(skuId);
        }
    }

    public InoutModel findSeedIo(String skuId) {
        if (seedWaveModel == null || seedWaveModel.Inouts == null) {
            return null;
        }
        if (seedWaveModel.Inouts != null) {
            for (InoutModel io : seedWaveModel.Inouts) {
                // Returns the first order in list order that is unfinished, still "waitconfirm"
                // and holds this SKU with units left; orders marked "delete" fail the status test.
                if (io.finished) continue;
                if (!io.status.equalsIgnoreCase("waitconfirm")) continue;
                InoutItemModel item = findSeedIoItem(io, skuId, false);
                if (item != null) {
                    return io;
                }
            }
        }
	return null;
    }

    public InoutItemModel findSeedIoItem(InoutModel io, String skuId, boolean ignoreSeed) {
        // Scans for items with this SKU, ignoring case. With ignoreSeed the first match is
        // returned even if fully seeded, and seeding_item is left alone. Otherwise only a match
        // with qty above seed_qty counts, and it is recorded as io.seeding_item.
        for(InoutItemModel child : io.items) {
            if (child.sku_id.equalsIgnoreCase(skuId)) {
		if (ignoreSeed) return child;

                if (child.qty > child.seed_qty) {
                    io.seeding_item = child;
                    return child;
                }
            }
        }
        return null;
    }

    protected void calcIOSeedFinished(InoutModel io) {
        // The flag is set both ways so it follows seeded_qty; a seeded_qty above qty also counts
        // as finished.
        if (io.seeded_qty >= io.qty) {
            io.finished = true;
        } else {
            io.finished = false;
        }
    }

    protected boolean checkWaveFinish(boolean checkonly) {
        // With _OrderCode set, the wave is never treated as finished here.
        if (_OrderCode) {
            return false;
        }
        if (seedWaveModel == null || seedWaveModel.Inouts == null) {
            return false;
        }
        for (InoutModel io : this.seedWaveModel.Inouts) {
            // Orders whose status is not "waitconfirm" never block completion, so cancelled orders
            // are ignored; an empty Inouts list counts as finished.
            if (!io.finished && io.status.equalsIgnoreCase("waitconfirm")) {
                return false;
            }
        }
        // With checkonly true this only reports; with false it also asks the server to close the
        // wave.
        if (!checkonly) setFinishSeed();
        return true;
    }

    protected void setFinishSeed() {
        SeedApiManager.finishSeed(this, String.valueOf(this.seedWaveModel.wave_id), new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String originStr) {
                // 102 tells the caller the wave was closed.
                setResult(102);
                finish();
            }

            @Override
            public void onFailure(int statuCode, String error_msg) {
                setErrorInfo(error_msg);
            }
        });
    }

    protected void showSeedBin(InoutModel io, int residue_qty) {
        // The announced label comes from the order's absolute index, converted to a bin label.
        String tips = calcSeedBin(calcSeedIndex(io));

        // Setting value "4" selects speech; any other value plays the bin label through WaveSound.
        if (mSp.getJustSetting(JustSP.KEY_SEED_NUM_SOUND_INDEX).equalsIgnoreCase("4")) {
            speak(tips);
        } else {
	    WaveSound.getInstance().loadAndPlay(tips);
        }
    }


    protected void showSeededIO(String skuId) {
        if (seedWaveModel == null) {
            return;
        }
        // Counts every order holding the SKU, whatever its seeding progress or status.
        int found = 0;
        if (seedWaveModel.Inouts != null) {
            for (InoutModel io : seedWaveModel.Inouts) {
                InoutItemModel item = findSeedIoItem(io, skuId, true);
                if (item != null) {
                    found++;
                }
            }
        }
        _ShowSeededIO = true;
        _SkuId = skuId;
        // Zero means no order in the wave has this SKU. Otherwise every such order is already
        // fully seeded or not open, and the user may confirm to open the seeded view.
        if (found == 0) {
            setErrorInfo("没有任何订单需要该商品");
        } else {
            DialogJst.sendConfrimMessage(mBaseActivity, "本商品所有订单已播种，是否要查看已播种情况?",new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    lookSkuSeeded();
                }
            });
        }
    }

    protected int calcSeedIndex(InoutModel io) {
	int seed_begin = seedWaveModel.seed_begin;
	int _idx = io.idx;
	// An idx of 0 makes bin_id the absolute index and ignores seed_begin. E.g. seed_begin 10 with
	// idx 3 gives 13; idx 0 with bin_id 7 gives 7.
	if (io.idx == 0) {
	    _idx = io.bin_id;
	    seed_begin = 0;
	}

        return seed_begin + _idx;
    }

    protected String calcSeedBin(int index) {	
	int layerCount = this._LayerCount;

	// A zero layer count is treated as one, which also keeps the division below from dividing by
	// zero.
	if (layerCount == 0) {
	    layerCount = 1;
	}

	// One layer gives a 1-based number, e.g. index 13 gives "14". With more layers, quotient and
	// remainder, each plus one, are joined by a dash: index 13 with 4 layers gives "4-2".
	if (layerCount == 1) {
	    return String.valueOf(index + 1);
	} else {
	    return new StringBuilder().append(index / layerCount + 1).toString() + "-" + String.valueOf(index % layerCount + 1);
	}
    }

    protected void lookSkuSeeded() {
        if (seedWaveModel == null) {
	    showToast("必须先输入批次并扫描商品才能操作");
            return;
	}

        // Builds one entry per order for the SKU stored in _SkuId; the next screen receives it as
        // "menuJson".
        JSONArray arrs = this.getSkuSeeded();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("waveId", String.valueOf(seedWaveModel.wave_id));
        if(seedWaveModel!=null){
            bundle.putString("waveObject",getWaveDetail(seedWaveModel));
        }
        bundle.putString("title", "批次种类");
        bundle.putString("menuJson", arrs.toJSONString());
        intent.setClass(this, ErpLookSkuSeededLastActivity.class);
        intent.putExtras(bundle);
        // Opened with request code 100 and a right-to-left slide.
        startActivityForResult(intent, 100);
        this.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    protected JSONArray getSkuSeeded() {	
        JSONArray arrs = new JSONArray();
        if (this.seedWaveModel == null) {
            return arrs;
        }
        String skuId = _SkuId;

        if (StringUtil.isEmpty(skuId)) {
            return arrs;
        }
        if (seedWaveModel.Inouts != null) {
            for (InoutModel io : this.seedWaveModel.Inouts) {
                // Adds one entry per order in the wave, not only those holding the SKU. Orders
                // holding it also carry its seed_qty in "text2" and a gold "bgcolor".
                String text = calcSeedBin(calcSeedIndex(io));
                InoutItemModel item = findSeedIoItem(io, skuId, true);

                JSONObject json = new JSONObject();
                // idx is sent 1-based as a string, e.g. idx 0 becomes "1".
                json.put("idx",String.valueOf(io.idx + 1));
                json.put("text", text);
                if (item != null) {
                    json.put("text2",item.seed_qty);
                    json.put("bgcolor","#FFD700");
                }
                arrs.add(json);
            }
        }
        return arrs;
    }

    /**
     * Serializes only what the next screen is given: wave id, SkuMaps and seed_begin. For each
     * order it adds bin, index, status, ids and its items with their quantities.
     */
    protected String getWaveDetail(SeedWaveModel obj) {
        JSONObject json = new JSONObject();
        json.put("wave_id",obj.wave_id);
        json.put("SkuMaps",obj.SkuMaps);
        json.put("seed_begin", obj.seed_begin);

        JSONArray arrs = new JSONArray();
        for (InoutModel io : obj.Inouts) {
            JSONObject order = new JSONObject();
            order.put("bin_id",io.bin_id);
            order.put("idx", io.idx);
            order.put("status", io.status);
            order.put("io_id", io.io_id);
            order.put("lc_id", io.lc_id);

            JSONArray items = new JSONArray();
            for (InoutItemModel itemObj : io.items) {
                JSONObject item = new JSONObject();
                item.put("ioi_id",itemObj.ioi_id);
                item.put("properties_value", itemObj.properties_value);
                item.put("sku_id", itemObj.sku_id);
                item.put("seed_qty", itemObj.seed_qty);
                item.put("qty", itemObj.qty);
                items.add(item);
            }
            order.put("items", items);
            arrs.add(order);
        }
        json.put("Inouts", arrs);
        return json.toJSONString();
    }
}
