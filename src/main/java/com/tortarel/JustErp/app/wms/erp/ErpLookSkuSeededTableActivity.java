/*
 * Shows, for one SKU of a wave, how many units still go into each seeding bin. An SKU from the
 * launching intent or from the scan box is posted to the server, whose reply maps each seed index
 * to per-SKU quantities. That reply is sorted by the leading number of each index and matched
 * against the PickSeeds array, which comes from the intent's menuJson or is rebuilt from the
 * static waveObject. It is then reduced by what is already seeded and turned into
 * LookSeedTableModel rows for the adapter. PickSeeds is cleared after every non-empty reply, so
 * later searches rebuild it from waveObject, which calcPickSeeds dereferences.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.ErpLookSkuSeedTableAdapter;
import com.tortarel.JustErp.app.wms.customview.RecycleViewDivider;
import com.tortarel.JustErp.app.wms.model.LookSeedTableModel;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 播种表
 * 按商品查看各播种位的数量
 */

public class ErpLookSkuSeededTableActivity extends ErpBaseActivity {
    private ErpLookSkuSeedTableAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Row list handed to the adapter; each non-empty reply replaces it with a freshly built list
     * rather than changing it in place.
     */
    private List<LookSeedTableModel> mData = new ArrayList<>();

    private   RecyclerView sku_seed_ry;
    private EditText wave_sku_search_edit;
    private LinearLayout searchLayout;

    /**
     * Wave id sent with every lookup; it stays empty when the intent carries no waveId extra.
     */
    private String _WaveId = "";
    private String _SkuId = "";

    /**
     * Static, so the parsed wave is shared by every instance of this activity and outlives it;
     * calcPickSeeds reads its Inouts array.
     */
    public static JSONObject waveObject;
    /**
     * Seed entries holding idx, the quantity still to seed in text2, and seededQty. They come from
     * menuJson or from calcPickSeeds and are set to null after each non-empty reply.
     */
    private JSONArray PickSeeds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_look_sku_seeded_table);
        // Views must exist before initValue, which sets the search hint and may start a lookup.
        initView();
        initValue();
    }

    private void initView() {
            wave_sku_search_edit = (EditText) findViewById(R.id.wave_sku_search_edit);
            searchLayout = (LinearLayout) findViewById(R.id.searchLayout);
            sku_seed_ry = (RecyclerView) findViewById(R.id.sku_seed_ry);
            this.mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
           
            mAdapter = new ErpLookSkuSeedTableAdapter(mData, this);
            //增加分割线
            sku_seed_ry.addItemDecoration(new RecycleViewDivider(getBaseContext(), LinearLayoutManager.VERTICAL, 8, R.color.gray));
            //添加item监听
            mAdapter.setOnRecyclerViewListener(new ErpLookSkuSeedTableAdapter.OnRecyclerViewListener() {
                @Override
                public void onItemClick(int position, View v) {
                }

                @Override
                public boolean onItemLongClick(int position) {
                    return false;
                }
            });
        
            //输入事件
            addEditChangTextListener(wave_sku_search_edit);
    
            sku_seed_ry.setLayoutManager(mLayoutManager);
            //设置适配器
            sku_seed_ry.setAdapter(mAdapter);
       
            //软件盘回车监听
            wave_sku_search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textview, int actionId, KeyEvent keyEvent) {
                    // Only the Enter or action key triggers a search; returning true consumes
                    // every editor action either way.
                    if (isKeyEnter(actionId, keyEvent)) {
                        StringUtil.formatInput(wave_sku_search_edit.getText().toString());
                        // The barcode is read back from the edit box through Utility.formatSkuEx,
                        // and an empty result skips the request.
                        String barcode = Utility.formatSkuEx(wave_sku_search_edit);
                        if (! StringUtil.isEmpty(barcode))
                            search(barcode);
                        // Focus is kept on the box so the next scan lands in it.
                        wave_sku_search_edit.requestFocus();
                        wave_sku_search_edit.setFocusable(true);
                        wave_sku_search_edit.setFocusableInTouchMode(true);
                    }
                    return true;
                }
            });
    }
    
    private void initValue() {
        Bundle b = getIntent().getExtras();
        // With no extras there is no wave id or SKU, so only the default title is set and no
        // lookup runs.
        if (b == null) {
            setTitle("边拣边播");
            return ;
        }
    
        if (b.containsKey("waveId")) {
            _WaveId = b.getString("waveId");
        }
    
        if (b.containsKey("skuId")) {
            wave_sku_search_edit.setHint(b.getString("skuId"));
            _SkuId = b.getString("skuId");
            // Starts a lookup at once; its reply handler reads PickSeeds and waveObject, which are
            // filled in further down this method.
            getData(_SkuId);
        }
        if (b.containsKey("title")) {
            setTitle(b.getString("title"));
        } else {
            setTitle("边拣边播");
        }
        if (b.containsKey("menuJson")) {
            String  menuJson = b.getString("menuJson");
            if (! StringUtil.isEmpty(menuJson)) {
                // A seed array passed in here is used instead of one computed from waveObject, but
                // only until the first non-empty reply clears it.
                PickSeeds = JSONArray.parseArray(menuJson);
            }
        }
    
        if (b.containsKey("waveObject")) {
            String  objStr = b.getString("waveObject");
            if (! StringUtil.isEmpty(objStr)) {
                waveObject = JSONObject.parseObject(objStr);
            }
        }
    }
    
    
    /**
     * Orders the server's seed indexes by their leading number rather than as text, so "2" sorts
     * before "10"; returns null for a null or empty map.
     */
    public Map<String, String> sortMapByKey(Map<String, String> map) {
        if (map == null || map.isEmpty()) {
            return null;
        }
        
        Map<String, String> sortMap = new TreeMap<String, String>(
        new Comparator<String>() {
            public int compare(String key1, String key2) {
                int k1 = 0;
                int k2 = 0;
                try {
                    k1 = getInt(key1);
                    k2 = getInt(key2);
                }catch (Exception e) {
                    k1 = 0;
                }
                return k1 - k2;
            }
        });
        sortMap.putAll(map);
        return sortMap;
    }
    
    /**
     * Parses the digits at the start of str, so "12-3" gives 12. No leading digit gives 0, and a
     * digit run too large for an int is logged and also gives 0.
     */
    private int getInt(String str) {
        int i = 0;
        try {
            Pattern p = Pattern.compile("^\\d+");
            Matcher m = p.matcher(str);
            if (m.find()) {
                i = Integer.valueOf(m.group());
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return i;
    }
    
    /**
     * Sends wave_id and sku_id to FindInoutGroupPvSize. The handler builds one row per seed index,
     * holding the quantities of the reply's SKU keys still to be seeded there.
     */
    private void getData(String skuid) {
        final List<Object> params = new ArrayList<>();
        JSONObject o = new JSONObject();
        o.put("wave_id", _WaveId);
        o.put("sku_id", skuid);
        params.add(o.toJSONString());
        post("/app/wms/Wave/PickWave.aspx", "FindInoutGroupPvSize", params, new Handler() {
            @SuppressWarnings("unchecked")
            @Override
            public void handleMessage(Message msg) {
                AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                if (ajaxInfo.IsSuccess) {
                    List<LookSeedTableModel> modelList = new ArrayList<LookSeedTableModel>();
                    JSONObject result = (JSONObject) ajaxInfo.Obj;  //下标,{sku:pv_size}
                    Map<String, String> inouts = new HashMap<String, String>();
                    for (String str : result.keySet()) {
                        inouts.put(str, result.getString(str));
                    }
                    // An empty reply leaves the current rows and PickSeeds untouched.
                    if (inouts.isEmpty()) {
                        return;
                    }
                    Map<String, String> descMap = sortMapByKey(inouts);    //按照下标排序
    
                    // Seeds are rebuilt from waveObject when none were passed in, or when a
                    // previous reply cleared them.
                    if (PickSeeds == null) {
                        calcPickSeeds(skuid);
                    }
                    
                    for (String seedIdx : descMap.keySet()) {
                        JSONObject jsonObject =findPickSeed(PickSeeds, seedIdx);
                        
                        int count = 0;
                        // text2 is what is still to seed in this bin and seededQty the total, so
                        // their difference is what is already done.
                        int remainedQty = StringUtil.getIntValue(jsonObject, "text2", 0);
                        int seededQty = StringUtil.getIntValue(jsonObject, "seededQty", 0);
    
                        LookSeedTableModel model = new LookSeedTableModel();
                        if (StringUtil.isNumeric(seedIdx)) {
                    
                            // Numeric indexes become a bin label through calcSeedBin; otherwise an
                            // error is shown, and the row is still added without a label.
                            model.index = calcSeedBin(StringUtil.str2int(seedIdx));
                        } else {
                            DialogJst.showError(mBaseActivity, "返回数据异常，播种柜号错误", 3);
                        }
    
                        int doneQty = seededQty - remainedQty;
            
                        // The inner object maps SKU keys to quantities for this seed index.
                        JSONObject skus = result.getJSONObject(seedIdx);
                        for(String skuId: skus.keySet()) {
                            int qty = skus.getInteger(skuId);
                            if (qty <= 0)
                                continue;
                           
                            // Already seeded units are charged against the SKUs in reply order
                            // before any remaining quantity is counted.
                            if (doneQty > 0 && qty > 0) {
                                int tmpq = doneQty > qty ? qty : doneQty;
                                doneQty -= tmpq;
                                qty -= tmpq;
                            }
                            if (qty <= 0 || remainedQty <= 0) {
                                continue;
                            }
                            // Each SKU gets at most what the bin still needs. For example,
                            // seededQty 5 and text2 3 give doneQty 2. With A:1 and B:3, A is used
                            // up by doneQty and B drops to 2, so min(3,2)=2 yields the entry "B=2"
                            // and a count of 2.
                            int seedQty = remainedQty > qty ? qty : remainedQty;
                            
                            count += seedQty;
                            remainedQty -= seedQty;
                            model.size.add(skuId + "=" + seedQty);
                        }
    
                        model.count = count;
                        modelList.add(model);
                    }
    
                    // Clearing forces the next lookup to rebuild seeds from waveObject, so
                    // menuJson only feeds the first reply.
                    PickSeeds = null;
                    
                    mData = modelList;
                    mAdapter.updateData(mData);
                }
            }
        });
    }
    
    /**
     * Builds one seed entry per wave order that has an items array, with idx and the display text
     * idx+1. When the order holds skuId, both seededQty and text2 get its seed_qty, making doneQty
     * 0 for these entries, and the entry gets a highlight colour.
     */
    private void calcPickSeeds(String skuId) {
        PickSeeds = new JSONArray();
        JSONArray inouts = waveObject.getJSONArray("Inouts");
        int iLen = inouts.size();
        for (int y = 0; y < iLen; y++) {
            JSONObject order = inouts.getJSONObject(y);
            String ioId = StringUtil.getString(order, "io_id", "");
            
            JSONObject pickSeed = new JSONObject();
            int idx = StringUtil.getIntValue(order, "idx", 0);
            pickSeed.put("idx", idx);
            
            pickSeed.put("text", String.valueOf(idx+1));
            JSONArray items = order.getJSONArray("items");
            if (items != null) {
               JSONObject one = findItem(items, skuId);
               if (one != null) {
                   int seedQty = StringUtil.getIntValue(one, "seed_qty", 0);
                   pickSeed.put("seededQty", seedQty);
                   pickSeed.put("text2", seedQty);
                   pickSeed.put("bgcolor", "#FFD700");
               }
               
               PickSeeds.add(pickSeed);
            }
        }
    }   
    
    /**
     * Returns the first item whose sku_id equals skuId ignoring case, or null.
     */
    private JSONObject findItem(JSONArray datas, String skuId) {
        String tmp;
        int iLen = datas.size();
        for (int y = 0; y < iLen; y++) {
            JSONObject oneData = datas.getJSONObject(y);
            tmp = StringUtil.getString(oneData, "sku_id", "");
            if (tmp.equalsIgnoreCase(skuId)) {
                return oneData;
            }
        }
        return null;
    }
    
    /**
     * Same lookup as findItem, matched on io_id across the wave's orders.
     */
    private JSONObject findInout(JSONArray inouts, String ioId) {
        String tmp;
        int iLen = inouts.size();
        for (int y = 0; y < iLen; y++) {
            JSONObject inout = inouts.getJSONObject(y);
            tmp = StringUtil.getString(inout, "io_id", "");
            if (tmp.equalsIgnoreCase(ioId)) {
                return inout;
            }
        }
        return null;
    }
    
    /**
     * Compares each entry's idx, read as text, with the reply's seed index ignoring case; returns
     * null when no entry matches.
     */
    private JSONObject findPickSeed(JSONArray PickSeeds, String seedIdx) {
        String tmpstr;
        int iLen = PickSeeds.size();
        for (int y = 0; y < iLen; y++) {
            JSONObject seeded = PickSeeds.getJSONObject(y);
            tmpstr = seeded.getString("idx");
            if (tmpstr.equalsIgnoreCase(seedIdx)) {
                return seeded;
            }
        }
        return null;
    }
    
    //搜索
    private void search(String barcode) {
        Log.d("ErpLookSkuSeededTableAc", "搜索");
        getData(barcode);
    }
    
    
    /**
     * Turns a zero-based seed index into a bin label using _LayerCount from the base activity.
     * With one layer the label is idx+1; otherwise it is layer-position. For example, _LayerCount
     * 4 and idx 9 give 9/4+1=3 and 9%4+1=2, so "3-2".
     */
    protected String calcSeedBin(int idx) {
        String binSeedBin;
        if(_LayerCount == 1) //单层的位置 定位
            binSeedBin = String.valueOf(idx + 1);
        else {
            int layers = idx / _LayerCount + 1;
            binSeedBin = String.valueOf(layers);
            int rel = idx % _LayerCount;
            binSeedBin = binSeedBin + "-" + String.valueOf(rel + 1);
        }
        return binSeedBin;
    }
    
}
