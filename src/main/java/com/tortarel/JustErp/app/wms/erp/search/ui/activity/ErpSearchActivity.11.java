package com.tortarel.JustErp.app.wms.erp.search.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.customview.ScanEditText;
import com.tortarel.JustErp.app.wms.erp.pick.ui.activity.ErpLookSkuSeededLastActivity;
import com.tortarel.JustErp.app.wms.erp.search.adapter.ErpSearchAdapter;
import com.tortarel.JustErp.app.wms.erp.search.model.P2DSpeedRespBean;
import com.tortarel.JustErp.app.wms.erp.search.model.StockDeleteReqBean;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.NavInfo;
import com.tortarel.JustErp.lib.logic.model.erp.InoutItemModel;
import com.tortarel.JustErp.lib.logic.model.erp.InoutModel;
import com.tortarel.JustErp.lib.logic.model.erp.MenuModel;
import com.tortarel.JustErp.lib.logic.model.erp.SeedWaveModel;
import com.tortarel.JustErp.lib.logic.model.wms.SkuLocationModel;
import com.tortarel.JustErp.lib.logic.model.wms.SkuMsgModel;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.FixedTextView;
import com.tortarel.JustErp.lib.utils.CommonUtil;
import com.tortarel.common_http.listener.DataListener;
import com.tortarel.common_http.model.base.BaseResponse;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 查询主界面
 */
public class ErpSearchActivity extends ErpBaseActivity implements View.OnClickListener, OnRefreshLoadMoreListener, ErpSearchAdapter.OnActionListener {
    protected ScanEditText searchEdit;
    private FixedTextView searchTitle, search_stock_text, searchInfoText;
    private ImageView skuImg;
    //默认类型
    protected int mType = 1;
    /**
     * Start time of the pending seed-wave request; 0 means no timing is pending.
     */
    private long cpSeedTs;
    private long cpP2DTs;
    private SeedWaveModel seedWaveModel;
    String recommendBin;
    protected ErpSearchAdapter mAdapter;
    private ListView mListView;
    private View mPickAreaLayout;
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRvNullBin;
    private int mIIdPageNo = 1;

    private boolean isSkuSoundOpen;//语音播报开关
    private boolean isSkuSoundBindBin;//语音播报商品绑定货位
    private boolean isSkuSoundIntroduceBin;//语音播报商品推荐货位
    private boolean isSkuSoundProperties;//语音播报商品颜色规格
    private TextView titleTxt;

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // An empty keyword must still finish the load-more, or the footer keeps spinning.
        if (StringUtil.isEmpty(searchEdit.getText().toString().trim())) {
            ToastUtil.getInstance().showToast("请输入关键字");
            mRefreshLayout.finishLoadMore();
            return;
        }

        // Only query type 9 pages. Other types leave the load-more unfinished here.
        if (mType == 9) {
            // The page number is raised before the request, so searchIId loads the next page.
            mIIdPageNo++;
            searchIId();
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        if (StringUtil.isEmpty(searchEdit.getText().toString().trim())) {
            ToastUtil.getInstance().showToast("请输入关键字");
            mRefreshLayout.finishRefresh();
            return;
        }

        if (mType == 9) {
            // A refresh always starts again from page 1.
            mIIdPageNo = 1;
            searchIId();
        }
    }



    /**
     * Speaks the search result only when voice is on and the query type is 1. The bound bin, the
     * recommended bin (only with _PackActivated) and the colour and spec are joined by commas.
     * Example: bin "A-01" and spec "Red" give "A-01,Red". Nothing is spoken when every part is
     * empty.
     */
    private void doSkuSearchSpeak(final SkuMsgModel model) {
        if (isSkuSoundOpen && mType == 1) {
            final StringBuilder speakStr = new StringBuilder();
            if (isSkuSoundBindBin && model != null && !StringUtil.isEmpty(model.bin)) {
                speakStr.append(model.bin);
            }
            if (isSkuSoundIntroduceBin && _PackActivated && !StringUtil.isEmpty(recommendBin)) {
                // A comma is added only when something is already in the text, so there is never a
                // leading comma.
                speakStr.append(StringUtil.isEmpty(speakStr.toString()) ? "" : ",").append(recommendBin);
            }
            if (isSkuSoundProperties && model != null && model.sku != null && !StringUtil.isEmpty(model.sku.PropertiesValue)) {
                speakStr.append(StringUtil.isEmpty(speakStr.toString()) ? "" : ",").append(model.sku.PropertiesValue);
            }
            final String speak = speakStr.toString();
            if (!StringUtil.isEmpty(speak)) {
                // Speech is posted through a view with a 500 ms delay, so it runs on the UI thread
                // after the result is shown.
                titleTxt.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        speak(speak);
                    }
                }, 500);
            }
        }
    }

    //查询批次播种信息
    private void searchSeedInfo(String waveId) {
        cpSeedTs = System.currentTimeMillis();


        List<Object> list = new ArrayList<>();
        list.add(waveId);
        try {
            post("/app/wms/wave/seedwave.aspx", "LoadAnyWave", list, new Handler() {
                public void handleMessage(Message msg) {
                    try {
                        AjaxInfo result = (AjaxInfo) msg.obj;
                        if (result.IsSuccess) {
                            // 取出数据
                            parseSeedWave((JSONObject) result.Obj);

                        } else {
                            // On a server error, focus goes back to the search box so the next
                            // scan lands there.
                            setFocus(searchEdit);
                            DialogJst.showError(mBaseActivity, result.ErrorMsg, 4);

                        }
                    } catch (Exception e) {
                        setErrorInfo(e.getMessage());
                    }
                    // The cost is reported once per request: the stamp is reset to 0 so a second
                    // pass through here reports nothing.
                    if (cpSeedTs > 0) {
                        UMengEvent.searchSeedInfoCost(System.currentTimeMillis() - cpSeedTs);
                        cpSeedTs = 0;
                    }
                }
            });
        } catch (Exception e) {
            setErrorInfo(e.getMessage());
        }
    }

    //p2d 查询快销信息
    private void searchP2DSpeed() {
        // Start time of the P2D request, reported through the same cost event as the seed-wave
        // search.
        cpP2DTs = System.currentTimeMillis();

        String skuSn = searchEdit.getText().toString().trim();
        JSONObject object = new JSONObject();
        object.put("skuSn", skuSn);
        JustRequestUtil.postWebapi(this, 10023, "/webapi/WmsApi/PDAP2DSkuSn/LoadP2DSkusnWithOrder", object, new DataListener<P2DSpeedRespBean>() {
            @Override
            public void onSuccess(int reqId, BaseResponse<P2DSpeedRespBean> resp) {
                if (resp.isSuccess() && resp.hasData()) {
                    P2DSpeedRespBean data = resp.data;
                    // The快销 result replaces the normal layout: the empty-bin and pick-area views
                    // are hidden and the list is shown.
                    mRvNullBin.setVisibility(View.GONE);
                    mPickAreaLayout.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    mRefreshLayout.setVisibility(View.VISIBLE);

                    // Text and image left from an earlier search are cleared before the new header
                    // is written.
                    searchInfoText.setText("");
                    searchTitle.setText("");
                    search_stock_text.setText("");
                    skuImg.setVisibility(View.GONE);

                    StringBuilder sb = new StringBuilder();
                    // Empty fields are shown as "-" so each header line keeps its label. The count
                    // is appended as it is.
                    sb.append("查询快销标签【").append(searchEdit.getText().toString()).append("】信息").append("\n")
                            .append("\n").append("标签类型：").append(StringUtil.isEmpty(data.pKey) ? "-" : data.pKey).append("\n")
                            .append(getResources().getString(R.string.inner_order_id, StringUtil.isEmpty(data.fromOId) ? "-" : data.fromOId)).append("\n")
                            .append("快递单号：").append(StringUtil.isEmpty(data.lId) ? "-" : data.lId).append("\n")
                            .append("买家留言：").append(StringUtil.isEmpty(data.buyerMessage) ? "-" : data.buyerMessage).append("\n")
                            .append("备注：").append(StringUtil.isEmpty(data.remark) ? "-" : data.remark).append("\n")
                            .append("分拣柜号：").append(StringUtil.isEmpty(data.binId) ? "-" : data.binId).append("\n")
                            .append("商品数量：").append(data.count);
                    searchTitle.setText(sb);
                    ArrayList<SkuLocationModel> skuList = new ArrayList<>();
                    if (!CommonUtil.isEmptyList(data.item)) {
                        for (P2DSpeedRespBean.SnInfo item : data.item) {
                            SkuLocationModel model = new SkuLocationModel();
                            model.skuId = item.skuId;
                            model.pic = item.pic;
                            model.name = item.name;
                            model.isArrival = item.isArrival;
                            model.isCancelled = item.isCancelled;
                            model.skuSnStatus = item.skuSnStatus;
                            model.skuSnStatusColor = item.skuSnStatusColor;
                            // The item summary goes into created, with lines joined by "<br>" HTML
                            // breaks. Missing values become empty strings.
                            model.created = "快销标签：" + StringUtil.getDefaultString(item.skuSn, "") + "<br>" +
                                    "商品名称：" + StringUtil.getDefaultString(item.name, "") + "<br>" +
                                    "商品编号：" + StringUtil.getDefaultString(item.skuId, "") + "<br>" +
                                    "商品款号：" + StringUtil.getDefaultString(item.iid, "") + "<br>" +
                                    "颜色规格：" + StringUtil.getDefaultString(item.propertiesValue, "");
                            skuList.add(model);
                        }
                    }
                    mAdapter.changeData(null, 0, skuList);
                    // After a successful lookup, the input and the adapter selection are cleared
                    // so the next scan starts fresh.
                    searchEdit.setText("");
                    mAdapter.selectedModel = null;
                    if (cpP2DTs > 0) {
                        UMengEvent.searchSeedInfoCost(System.currentTimeMillis() - cpP2DTs);
                        cpP2DTs = 0;
                    }
                } else {
                    DialogJst.showError(mBaseActivity, getResources().getString(R.string.error_msg), 3);

                }
            }

            @Override
            public void onFailure(int reqId, BaseResponse<P2DSpeedRespBean> resp) {
                // The failure path reports the elapsed time too, so every started request is timed
                // once.
                if (cpP2DTs > 0) {
                    UMengEvent.searchSeedInfoCost(System.currentTimeMillis() - cpP2DTs);
                    cpP2DTs = 0;
                }
                DialogJst.showError(mBaseActivity, resp.msg, 3);

            }
        });
    }

    /**
     * Fills seedWaveModel from a LoadAnyWave result and then opens the seeding detail. A null
     * result does nothing, with no message.
     */
    private void parseSeedWave(JSONObject result) {
        if (result == null) {
            return;
        }


        // The model is created once and reused for every later wave search, so each field below
        // overwrites the previous wave's value.
        if (seedWaveModel == null) {
            seedWaveModel = new SeedWaveModel();
        }

        seedWaveModel.remark = StringUtil.getString(result, "remark", "-------");

        seedWaveModel.wave_id = StringUtil.getIntValue(result, "wave_id", 0);

        // SkuMaps and Pick2SkuSns are assigned only when present and non-empty; otherwise the
        // values from the previously parsed wave stay in the model.
        if (!StringUtil.isEmpty(StringUtil.getString(result, "SkuMaps", ""))) {
            seedWaveModel.SkuMaps = result.getJSONObject("SkuMaps");
        }

        if (!StringUtil.isEmpty(StringUtil.getString(result, "Pick2SkuSns", ""))) {
            seedWaveModel.Pick2SkuSns = result.getJSONArray("Pick2SkuSns");
        }

        seedWaveModel.seed_begin = StringUtil.getIntValue(result, "seed_begin", 0);

        JSONArray inoutArray = null;

        if (!StringUtil.isEmpty(StringUtil.getString(result, "Inouts", ""))) {
            inoutArray = result.getJSONArray("Inouts");
        }

        List<InoutModel> inouts = new ArrayList<>();

        if (inoutArray != null) {
            int count = inoutArray.size();
            for (int i = 0; i < count; i++) {
                JSONObject obj = inoutArray.getJSONObject(i);
                InoutModel inout = new InoutModel();
                inout.bin_id = StringUtil.getIntValue(obj, "bin_id", 0);
                inout.idx = StringUtil.getIntValue(obj, "idx", 0);
                inout.status = StringUtil.getString(obj, "status", "");
                inout.items = new ArrayList<>();
                inout.io_id = StringUtil.getLongValue(obj, "io_id", 0L);
                inout.lc_id = StringUtil.getString(obj, "lc_id", "");
                inout.co_id = StringUtil.getString(obj, "co_id", "");
                inouts.add(inout);

                JSONArray items = obj.getJSONArray("items");
                int itemCount = items.size();

                for (int j = 0; j < itemCount; j++) {
                    JSONObject item = items.getJSONObject(j);
                    InoutItemModel itemModel = new InoutItemModel();
                    itemModel.ioi_id = StringUtil.getLongValue(item, "ioi_id", 0L);
                    itemModel.properties_value = StringUtil.getString(item, "properties_value", "");
                    itemModel.name = StringUtil.getString(item, "name", "");
                    itemModel.sku_id = StringUtil.getString(item, "sku_id", "");
                    itemModel.seed_qty = StringUtil.getBigDecimal(item, "seed_qty");
                    itemModel.qty = StringUtil.getBigDecimal(item, "qty");
                    // Each item takes co_id from its parent inout object, not from the item
                    // itself.
                    itemModel.co_id = StringUtil.getString(obj,"co_id","");
                    inout.items.add(itemModel);
                }
            }
        }

        seedWaveModel.Inouts = inouts;


        // A wave with no inouts cannot be shown, so the search box is cleared and the detail
        // screen is not opened.
        if (seedWaveModel.Inouts.isEmpty()) {
            DialogJst.showError(mBaseActivity, "该批次不支持查询播种信息", 3);
            setFocusAndSetText(searchEdit, "");
            return;
        }

        searchSeedInfo();
    }

    /**
     * Builds one menu entry per inout for the detail screen. Returns an empty array when no wave
     * has been parsed or it has no inouts.
     */
    protected JSONArray getSkuSeeded() {
        JSONArray menu = new JSONArray();

        if (seedWaveModel == null) return menu;

        if (seedWaveModel.Inouts != null) {
            for (InoutModel item : seedWaveModel.Inouts) {
                int index = calcSeedIndex(item);
                String bin = calcSeedBin(index);
                JSONObject object = new JSONObject();
                // The "idx" entry is the raw idx plus one, not the value from calcSeedIndex, so an
                // idx of 0 shows as "1". The "text" entry uses the computed position.
                object.put("idx", String.valueOf(item.idx + 1));
                object.put("text", bin);
                menu.add(object);
            }
        }
        return menu;
    }

    /**
     * Turns an inout into its seed position. A nonzero idx is an offset from the wave's
     * seed_begin; an idx of 0 falls back to bin_id taken as is, without seed_begin. Example:
     * seed_begin 100 and idx 5 give 105; idx 0 and bin_id 7 give 7.
     */
    protected int calcSeedIndex(InoutModel inout) {
        int begin = seedWaveModel.seed_begin;
        int idx = 0;
        idx = inout.idx;
        if (idx == 0) {
            idx = inout.bin_id;
            begin = 0;
        }

        return begin + idx;
    }

    /**
     * Opens the seeding detail screen, passing the wave id, the wave as JSON and the menu built
     * from its inouts.
     */
    private void searchSeedInfo() {

        JSONArray menu = getSkuSeeded();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("waveId", String.valueOf(seedWaveModel.wave_id));
        bundle.putString("title", "批次种类");

        if (seedWaveModel != null) {
            bundle.putString("waveObject", getWaveDetail(seedWaveModel));
        }
        bundle.putString("menuJson", menu.toJSONString());
        intent.setClass(ErpSearchActivity.this, ErpLookSkuSeededLastActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    /**
     * Serializes the wave for the next screen. Only the fields put here travel; remark,
     * Pick2SkuSns and item names are not included.
     */
    protected String getWaveDetail(SeedWaveModel item) {
        JSONObject obj = new JSONObject();

        obj.put("wave_id", item.wave_id);
        obj.put("SkuMaps", item.SkuMaps);
        obj.put("seed_begin", item.seed_begin);

        JSONArray inouts = new JSONArray();

        for (InoutModel inout : item.Inouts) {
            JSONObject inoutObj = new JSONObject();
            inoutObj.put("bin_id", inout.bin_id);
            inoutObj.put("idx", inout.idx);
            inoutObj.put("status", inout.status);
            inoutObj.put("io_id", inout.io_id);
            inoutObj.put("lc_id", inout.lc_id);
            inoutObj.put("co_id",inout.co_id);

            JSONArray items = new JSONArray();

            for (InoutItemModel itemModel : inout.items) {
                JSONObject itemObj = new JSONObject();
                itemObj.put("ioi_id", itemModel.ioi_id);
                itemObj.put("properties_value", itemModel.properties_value);
                itemObj.put("sku_id", itemModel.sku_id);
                itemObj.put("seed_qty", itemModel.seed_qty);
                itemObj.put("qty", itemModel.qty);
                items.add(itemObj);
            }

            inoutObj.put("items", items);
            inouts.add(inoutObj);
        }
        obj.put("Inouts", inouts);
        return obj.toJSONString();
    }

    /**
     * Without PackActivated, having the "pandian" menu is enough. With it, counting is allowed
     * only when "kuncundanpinpandian" is in the new menu list and also among the pandian item
     * codes, compared ignoring case.
     */
    private boolean hasPanDian() {
        if (mWMSMenus.containsKey("pandian")) {
            if (!WmsConfig.getInstance().getConfig().PackActivated) {
                return true;
            } else {//要支持快销单品盘点
                NavInfo nav = mWMSMenus.get("pandian");
                Map<String, MenuModel> newMenus = getNewMenuList();
                if (nav != null && newMenus.containsKey("kuncundanpinpandian")) {
                    JSONArray jArry = StringUtil.getJSONArray(nav.getJsonObj(), "items", new JSONArray());

                    for (int i = 0; i < jArry.size(); i++) {
                        JSONObject item = jArry.getJSONObject(i);
                        if (StringUtil.equalsIgnoreCase("kuncundanpinpandian", StringUtil.getString(item, "code")))
                            return true;
                    }

                }
            }
        }

        return false;
    }

    @Override
    public void onDelete(SkuLocationModel model) {
        DialogJst.sendConfrimMessage(this, "确定删除0库存商品：" + model.skuId, new DialogJst.OnActionListener() {
            @Override
            public void onConfirm() {
                // The three lists each get exactly one entry, so the sku, bin and pack item line
                // up at the same position.
                StockDeleteReqBean req = new StockDeleteReqBean();
                req.skuIds.add(model.skuId);
                req.binNames.add(model.bin);
                req.packItemIds.add(model.packItemId);
                JustRequestUtil.postWebapi(ErpSearchActivity.this, 10018, "/webapi/WmsApi/Stock/delete", req, new DataListener<Object>() {

                    @Override
                    public void onSuccess(int reqId, BaseResponse<Object> resp) {
                        if (resp.isSuccess()) {
                            DialogJst.showError(ErpSearchActivity.this, "删除成功", 1);
                            // The row is removed only after the server confirms the delete. A
                            // failure leaves the list unchanged and shows the message.
                            mAdapter.remove(model);
                        } else {
                            DialogJst.showError(ErpSearchActivity.this, resp.msg, 1);
                        }
                    }

                    @Override
                    public void onFailure(int reqId, BaseResponse<Object> resp) {
                        DialogJst.showError(ErpSearchActivity.this, resp.msg, 1);
                    }
                });

            }

            @Override
            public void onCancel() {

            }
        });
    }
}
