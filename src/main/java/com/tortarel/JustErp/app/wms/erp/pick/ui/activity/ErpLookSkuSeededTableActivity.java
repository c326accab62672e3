/*
 * Shows, for one SKU in a wave, how many pieces go into each seeding bin and which sizes make them
 * up. The starting bundle supplies the wave id, SKU and title, an optional menuJson of bin entries
 * that sortPickSeed merges into PickSeeds, and the wave itself in the static waveObject. getData
 * posts the wave and SKU to FindInoutGroupPvSize, sorts the per-bin size quantities by bin number
 * and splits each bin's seed total across its sizes. When PickSeeds is empty, calcPickSeeds first
 * rebuilds it from waveObject. Scanning a code in the search box runs getData again for that code.
 */
package com.tortarel.JustErp.app.wms.erp.pick.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.customview.RecycleViewDivider;
import com.tortarel.JustErp.app.wms.erp.pick.adapter.ErpLookSkuSeedTableAdapter;
import com.tortarel.JustErp.app.wms.model.LookSeedTableModel;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.Utility;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ErpLookSkuSeededTableActivity extends ErpBaseActivity {
    private LinearLayout searchLayout;
    private EditText wave_sku_search_edit;
    private RecyclerView sku_seed_ry;
    private RecyclerView.LayoutManager mLayoutManager;
    private ErpLookSkuSeedTableAdapter mAdapter;
    /**
     * Rows shown by the adapter; replaced as a whole after each successful query.
     */
    private List<LookSeedTableModel> mData = new ArrayList<>();
    /**
     * Merged bin entries, one map per idx, with keys such as text, text2, seededQty and bgcolor.
     */
    private JSONArray PickSeeds = new JSONArray();
    private String _WaveId = "";
    private String _SkuId = "";
    /**
     * Static so the wave can be handed over outside the intent; finish clears it.
     */
    public static JSONObject waveObject;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_look_sku_seeded_table);
        initView();
        initValue();
    }

    private void initView() {
        wave_sku_search_edit = (EditText) findViewById(R.id.wave_sku_search_edit);
        searchLayout = (LinearLayout) findViewById(R.id.searchLayout);
        sku_seed_ry = (RecyclerView) findViewById(R.id.sku_seed_ry);
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mAdapter = new ErpLookSkuSeedTableAdapter(mData, this);

        sku_seed_ry.addItemDecoration(new RecycleViewDivider(getBaseContext(), LinearLayoutManager.VERTICAL, 8, R.color.gray));
        mAdapter.setOnRecyclerViewListener(new ErpLookSkuSeedTableAdapter.OnRecyclerViewListener() {
            @Override
            public void onItemClick(int position, View v) {
            }

            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }
        });
        addEditChangTextListener(wave_sku_search_edit);
        sku_seed_ry.setLayoutManager(mLayoutManager);
        sku_seed_ry.setAdapter(mAdapter);
        wave_sku_search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Only an enter key or IME action runs the search, but every editor action is
                // consumed by returning true.
                if (isKeyEnter(actionId, event)) {
                    StringUtil.formatInput(wave_sku_search_edit.getText().toString());
                    String barCode = Utility.formatSkuId(wave_sku_search_edit);
                    if (!StringUtil.isEmpty(barCode)) {
                        // 搜索条件
                        search(barCode);
                    }
                    // Keeps focus in the search box so the next scan lands there.
                    wave_sku_search_edit.requestFocus();
                    wave_sku_search_edit.setFocusable(true);
                    wave_sku_search_edit.setFocusableInTouchMode(true);
                }
                return true;
            }
        });
    }

    private void initValue() {
        Bundle _Bundle = this.getIntent().getExtras();
        // Without extras there is no wave or SKU, so only the default title is set.
        if (_Bundle == null) {
            setTitle("边拣边播");
            return;
        }
        // The wave id is read before getData so the request carries it.
        if (_Bundle.containsKey("waveId")) {
            _WaveId = _Bundle.getString("waveId");
        }
        if (_Bundle.containsKey("skuId")) {
            // The passed SKU becomes the search hint and is queried at once.
            wave_sku_search_edit.setHint(_Bundle.getString("skuId"));
            _SkuId = _Bundle.getString("skuId");
            // getData is started before menuJson and waveObject are read; its reply handler is
            // what uses PickSeeds and waveObject.
            getData(_SkuId);
        }

        if (_Bundle.containsKey("title")) {
            setTitle(_Bundle.getString("title"));
        } else {
            setTitle("边拣边播");
        }
        if (_Bundle.containsKey("menuJson")) {
            String json = _Bundle.getString("menuJson");
            if (!StringUtil.isEmpty(json)) {
                sortPickSeed(JSONArray.parseArray(json));
            }
        }
        if (_Bundle.containsKey("waveObject")) {
            String WaveObject1 = _Bundle.getString("waveObject");
            if (!StringUtil.isEmpty(WaveObject1)) {
                ErpLookSkuSeededTableActivity.waveObject = JSONObject.parseObject(WaveObject1);

            }
        } else if (StringUtil.isNotEmpty(JustSP.get().getTempData())) {
            // the pick-and-seed screen hands the wave over as the stored temp data
            waveObject = JSONObject.parseObject(JustSP.get().getTempData());
            // Clearing the temp data after reading means it is taken up by one screen only.
            JustSP.get().cleanTempData();
        }
    }


    /**
     * Merges bin entries into PickSeeds, one map per distinct idx in first-seen order, after
     * clearing any previous content. For a repeated idx, numeric text2 and seededQty values add up
     * (entries 2 and 5 for idx 3 give 7), and a numeric value replaces an earlier 作废 or empty one.
     * bgcolor keeps the first value unless a later one is #99FF99, while color, idx and
     * is_limit_producedbatch take the last value. cancel_qty counts entries marked 作废 or with
     * bgcolor #FC3E0B.
     */
    public void sortPickSeed(JSONArray menus) {
        HashMap<Integer, HashMap<String, String>> m = new HashMap<>();
        HashMap<String, String> map;
        if (PickSeeds == null) {
            PickSeeds = new JSONArray();
        } else {
            PickSeeds.clear();
        }
        // Counter behind cancel_qty; reset to zero whenever a new idx group is created.
        int activ_qty = 0;
        for (int i = 0; i < menus.size(); i++) {
            JSONObject obj = menus.getJSONObject(i);
            boolean has = true;
            // A missing idx counts as 0, so all such entries merge into one group.
            if (m.containsKey(StringUtil.getIntValue(obj, "idx", 0))) {
                map = m.get(StringUtil.getIntValue(obj, "idx", 0));
            } else {
                map = new HashMap<String, String>();
                m.put(StringUtil.getIntValue(obj, "idx", 0), map);
                PickSeeds.add(map);
                has = false;
                activ_qty = 0;
            }
            if (map != null) {
                if (obj.containsKey("text")) {
                    map.put("text", obj.getString("text"));
                }
                if ((obj.containsKey("text2") && obj.getString("text2").equals("作废")) || (obj.containsKey("bgcolor") && obj.getString("bgcolor").equals("#FC3E0B"))) {
                    map.put("cancel_qty", String.valueOf(++activ_qty));
                }
                if (obj.containsKey("text2")) {
                    String text2 = map.get("text2");
                    // For a new group the map is fresh, so this branch always stores the incoming
                    // text2 as is; the later branches apply only to a repeated idx.
                    if (!has && (!map.containsKey("text2") || !StringUtil.isNotEmpty(text2) || !StringUtil.isQty(text2) || !StringUtil.isQty(obj.getString("text2")))) {
                        map.put("text2", obj.getString("text2"));
                    } else if (obj.getString("text2") != null && StringUtil.isQty(obj.getString("text2")) && StringUtil.isNotEmpty(text2) && StringUtil.isQty(text2)) {
                        map.put("text2", DecimalUtil.add(DecimalUtil.toBigDecimal(obj.getString("text2")), DecimalUtil.toBigDecimal(map.get("text2"))) + "");
                    } else if (obj.getString("text2") != null && StringUtil.isQty(obj.getString("text2")) && StringUtil.isNotEmpty(text2) && text2.equalsIgnoreCase("作废")) {
                        map.put("text2", obj.getString("text2"));
                    } else if (obj.getString("text2") != null && StringUtil.isEmpty(text2)) {
                        map.put("text2", obj.getString("text2"));
                    }
                }
                if (obj.containsKey("seededQty")) {
                    String seededQty = map.get("seededQty");
                    if (!has && (!map.containsKey("seededQty") || !StringUtil.isNotEmpty(seededQty) || !StringUtil.isQty(seededQty) || !StringUtil.isQty(obj.getString("seededQty")))) {
                        map.put("seededQty", obj.getString("seededQty"));
                    } else if (obj.getString("seededQty") != null && StringUtil.isQty(obj.getString("seededQty")) && StringUtil.isNotEmpty(seededQty) && StringUtil.isQty(seededQty)) {
                        map.put("seededQty", DecimalUtil.add(DecimalUtil.toBigDecimal(obj.getString("seededQty")), DecimalUtil.toBigDecimal(map.get("seededQty"))) + "");
                    } else if (obj.getString("seededQty") != null && StringUtil.isQty(obj.getString("seededQty")) && StringUtil.isNotEmpty(seededQty) && seededQty.equalsIgnoreCase("作废")) {
                        map.put("seededQty", obj.getString("seededQty"));
                    } else if (obj.getString("seededQty") != null && StringUtil.isEmpty(seededQty)) {
                        map.put("seededQty", obj.getString("seededQty"));
                    }
                }
                if (obj.containsKey("bgcolor") && (!has || obj.getString("bgcolor").equals("#99FF99"))) {//第一次出现该格或背景为#99FF99
                    map.put("bgcolor", obj.getString("bgcolor"));
                }
                if (obj.containsKey("color")) {
                    map.put("color", obj.getString("color"));
                }
                if (obj.containsKey("idx")) {
                    map.put("idx", obj.getString("idx"));
                }
                if (obj.containsKey("is_limit_producedbatch")) {
                    map.put("is_limit_producedbatch", obj.getString("is_limit_producedbatch"));
                }
                // For an entry highlighted #99FF99 its text2 is also kept as seed_qty.
                if (obj.containsKey("bgcolor") && obj.getString("bgcolor").equals("#99FF99")) {
                    map.put("seed_qty", obj.getString("text2"));
                    String text2 = obj.getString("text2");
                    if (obj.getString("text2").contains("缺")) {
                        text2 = text2.substring(0, obj.getString("text2").indexOf(" "));
                    }
                }
            }
        }
    }


    /**
     * Returns a TreeMap ordered by each key's leading digits, or null for a null or empty map;
     * e.g. keys 10, 2 and 1a order as 1a, 2, 10. Keys with equal leading numbers compare equal, so
     * the TreeMap keeps only one entry for them.
     */
    public Map<String, String> sortMapByKey(Map<String, String> oriMap) {
        if (oriMap == null || oriMap.isEmpty()) {
            return null;
        }
        Map<String, String> sortedMap = new TreeMap<String, String>(new Comparator<String>() {
            @Override
            public int compare(String key1, String key2) {
                int into1 = 0;
                int into2 = 0;
                try {
                    int first = getInt(key1);
                    into2 = getInt(key2);
                    into1 = first;
                } catch (Exception e) {
                    // 解析失败时视为相等
                }

                // getInt yields only non-negative ints, so this difference cannot overflow.
                return into1 - into2;
            }
        });
        sortedMap.putAll(oriMap);
        return sortedMap;
    }

    /**
     * Parses the digits at the start of str; returns 0 when there are none or when they exceed int
     * range, e.g. 12b gives 12 and b12 gives 0.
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
     * Queries per-bin size quantities for the wave and skuid and turns them into one table row per
     * bin. The reply maps bin index keys to objects of size name to quantity. An empty reply
     * returns early and leaves the table unchanged.
     */
    private void getData(final String skuid) {

        List<Object> params = new ArrayList<>();
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("wave_id", _WaveId);
        jsonObject.put("sku_id", skuid);

        params.add(jsonObject.toJSONString());
        post("/app/wms/wave/pickwave.aspx", "FindInoutGroupPvSize", params, new CommonRequest.OnCommonLoadListener() {
            @Override
            public void onCommonLoaded(AjaxInfo rvData) {
                if (rvData.IsSuccess) {
                    List<LookSeedTableModel> data = new ArrayList<LookSeedTableModel>();
                    JSONObject obj = (JSONObject) rvData.Obj;
                    Map<String, String> d = new HashMap<>();
                    for (String key : obj.keySet()) {
                        String value = obj.getString(key);
                        d.put(key, value);
                    }
                    if (d.isEmpty()) {
                        return;
                    }
                    // Sorting by leading digits puts bins in numeric order instead of string
                    // order, so 10 comes after 2.
                    d = sortMapByKey(d);
                    // PickSeeds is null after any earlier successful query, so from then on it is
                    // rebuilt from waveObject for the searched SKU.
                    if (PickSeeds == null || PickSeeds.size() == 0) {
                        calcPickSeeds(skuid);
                    }
                    for (String jsonKey : d.keySet()) {
                        int fseed = 0;
                        // fseed comes from the bin's text2 and activ_QTY from its seededQty; their
                        // difference canActiv is taken from the sizes before any seed is assigned.
                        JSONObject picksed = findPickSeed(PickSeeds, jsonKey);
                        fseed = StringUtil.getIntValue(picksed, "text2", 0);
                        int activ_QTY = StringUtil.getIntValue(picksed, "seededQty", 0);
                        LookSeedTableModel item = new LookSeedTableModel();
                        int allocQty = 0;
                        // A non-numeric bin key shows an error, but the row is still added without
                        // an index.
                        if (StringUtil.isNumeric(jsonKey)) {
                            item.index = calcSeedBin(StringUtil.str2int(jsonKey));
                        } else {
                            DialogJst.showError(mBaseActivity, "返回数据异常，播种柜号错误", 3);
                        }
                        int canActiv = 0;
                        canActiv = activ_QTY - fseed;
                        JSONObject binObj = obj.getJSONObject(jsonKey);
                        // Walks sizes in the reply's key order, skipping non-positive quantities.
                        // E.g. fseed 5, canActiv 0 and sizes S=3, M=4 give S=3 and M=2 with count
                        // 5; with canActiv 2 the same sizes give S=1 and M=4, count 5.
                        for (String sizeKey : binObj.keySet()) {
                            int size_qty = binObj.getInteger(sizeKey);
                            if (size_qty <= 0) {
                                continue;
                            }
                            if (canActiv > 0) {
                                int curactiv = Math.min(canActiv, size_qty);
                                canActiv -= curactiv;
                                size_qty -= curactiv;
                            }
                            if (size_qty > 0) {

                                if (fseed > 0) {

                                    int curSeed = Math.min(fseed, size_qty);
                                    allocQty += curSeed;
                                    fseed -= curSeed;
                                    item.size.add(sizeKey + "=" + String.valueOf(curSeed));
                                }
                            }
                        }
                        item.count = allocQty;
                        data.add(item);
                    }

                    // Dropping PickSeeds makes the next query recompute it for whatever SKU is
                    // searched.
                    PickSeeds = null;

                    mData = data;
                    mAdapter.updateData(mData);
                } else {
                    DialogJst.showError(mBaseActivity, rvData.ErrorMsg, 3);
                }

            }
        });

    }

    /**
     * Builds one bin entry for each inout in waveObject that has items, with idx and a 1-based
     * text. When the SKU's summed seed_qty is above zero, that sum becomes both seededQty and
     * text2, with bgcolor #FFD700. The entries are then merged by sortPickSeed. waveObject must be
     * set first, and because seededQty equals text2 here, getData's canActiv is 0 for these bins.
     */
    private void calcPickSeeds(String skuId) {
        JSONArray pickSeeds = new JSONArray();
        JSONArray iniouts = waveObject.getJSONArray("Inouts");
        for (int i = 0, len = iniouts.size(); i < len; i++) {
            JSONObject inout = iniouts.getJSONObject(i);
            JSONObject pickSeed = new JSONObject();
            int idx = StringUtil.getIntValue(inout, "idx", 0);
            pickSeed.put("idx", idx);
            pickSeed.put("text", String.valueOf(idx + 1));
            JSONArray items = inout.getJSONArray("items");
            if (items != null) {
                BigDecimal seeds = findItem(items, skuId);
                if (DecimalUtil.greaterThanZero(seeds)) {
                    pickSeed.put("seededQty", seeds);
                    pickSeed.put("text2", seeds);
                    pickSeed.put("bgcolor", "#FFD700");
                }
                pickSeeds.add(pickSeed);
            }
        }
        sortPickSeed(pickSeeds);
    }

    /**
     * Sums seed_qty over items whose sku_id matches skuId ignoring case; returns ZERO when none
     * match.
     */
    private BigDecimal findItem(JSONArray items, String skuId) {
        BigDecimal seed = BigDecimal.ZERO;
        for (int i = 0; i < items.size(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (StringUtil.getString(item, "sku_id", "").equalsIgnoreCase(skuId)) {
                seed = DecimalUtil.add(seed, item.getBigDecimal("seed_qty"));
            }
        }
        return seed;
    }

    /**
     * Linear search comparing each entry's idx as a string, ignoring case; returns null when no
     * bin matches.
     */
    private JSONObject findPickSeed(JSONArray PickSeeds, String binIdx) {
        int lenSeed = PickSeeds.size();
        for (int iSeed = 0; iSeed < lenSeed; iSeed++) {
            JSONObject sobj = PickSeeds.getJSONObject(iSeed);
            if (sobj.getString("idx").equalsIgnoreCase(binIdx)) {
                return sobj;
            }
        }
        return null;
    }

    private void search(String barCode) {
        Log.d("ErpLookSkuSeededTableAc", "搜索");
        getData(barCode);
    }

    @Override
    public void finish() {
        super.finish();
        // Clearing the static wave means a later open of this screen without a wave does not see
        // this one.
        waveObject = null;
    }
}
