/*
 * Fetches bin groups and stock rows from the pickwave endpoint, narrows and sorts the rows
 * locally, and posts SKU quantities to create waves. The constructor starts the GetBinGroups
 * request, whose result is only stored and read later through getAreaList. loadAddStockList
 * delivers AddSearch rows to the view; filterData then filters any row list by a SortBean and may
 * sort it via getComparator; createWave sends CreateAddWave and reports the returned ids. Request
 * outcomes reach the caller through IAddStockView callbacks.
 */
package com.tortarel.JustErp.app.wms.erp.buhuo.presenter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.erp.buhuo.model.AddStockBean;
import com.tortarel.JustErp.app.wms.erp.buhuo.model.CreateWaveReqBean;
import com.tortarel.JustErp.app.wms.erp.buhuo.model.SortBean;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.small.BaseTaskPresenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AddStockPresenter extends BaseTaskPresenter {

    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_IMPORTANT = 1;
    public static final int TYPE_URGENT = 2;
    /**
     * Supplies the Context or Activity for each request and receives every callback; the
     * constructor already uses it, so it must be ready when passed in.
     */
    private IAddStockView mView;
    /**
     * Null until GetBinGroups succeeds and parses; stays null after a failure or parse error.
     */
    private List<String> mAreaList;
    /**
     * Replaced on each successful AddSearch parse; the same list is passed to the view.
     */
    private List<AddStockBean> mSourceData;

    public AddStockPresenter(IAddStockView view) {
        mView = view;

        loadAreaList();
    }


    /**
     * Does nothing for null or empty input. Each bean becomes {SkuId, Qty}, so two beans give a
     * two-element array, sent as one JSON string in bizParam.
     */
    public void createWave(List<CreateWaveReqBean> data) {
        if (null == data || data.isEmpty()) {
            return;
        }
        JSONArray array = new JSONArray();
        for (CreateWaveReqBean createWaveReqBean : data) {
            JSONObject json = new JSONObject();
            json.put("SkuId", createWaveReqBean.getSkuId());
            json.put("Qty", createWaveReqBean.getQty());
            array.add(json);
        }
        List<Object> bizParam = new ArrayList<>();
        bizParam.add(array.toJSONString());
        // This call takes getHostActivity, while the other requests use getContext.
        JustRequestUtil.post(mView.getHostActivity(), "/app/wms/wave/pickwave.aspx", "CreateAddWave",
                bizParam, new RequestCallBack() {
                    @Override
                    public void onSuccess(Object value, String message) {
                        try{
                            // The response is parsed as a list of strings; if parsing throws, the
                            // stack trace is printed and the view receives no callback.
                            List<String> ids = JSON.parseArray(value.toString(), String.class);
                            mView.onWaveCreated(true, null, ids);
                        }catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        mView.onWaveCreated(false, errorMessage, null);
                    }
                });
    }

    /**
     * May return null if called before the GetBinGroups response has been parsed.
     */
    public List<String > getAreaList() {
        return mAreaList;
    }

    private void loadAreaList() {
        // Posted without biz parameters; a failure is ignored and leaves mAreaList unchanged.
        JustRequestUtil.post(mView.getContext(), "/app/wms/wave/pickwave.aspx", "GetBinGroups", new RequestCallBack() {
            @Override
            public void onSuccess(Object value, String message) {
               try{
                   mAreaList = JSON.parseArray(value.toString(), String.class);
               }catch (Throwable t) {
                   t.printStackTrace();
               }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
            }
        });
    }

    /**
     * Each null argument becomes an empty list so all three keys always carry a JSON array.
     * Mapping: checkedLimitPack goes to StockGroupBin, checkedAreaList to PickGroupkBin and result
     * to IgnoreDefault.
     */
    public void loadAddStockList(List<String> checkedAreaList, List<String> checkedLimitPack, List<Integer> result) {
        List<Object> bizParam = new ArrayList<>();
        JSONObject json = new JSONObject();
        json.put("StockGroupBin", checkedLimitPack==null?new ArrayList():checkedLimitPack);
        json.put("PickGroupkBin", checkedAreaList == null ? new ArrayList() : checkedAreaList);
        json.put("IgnoreDefault", result == null?new ArrayList():result);
        bizParam.add(json.toJSONString());
        JustRequestUtil.post(mView.getContext(), "/app/wms/wave/pickwave.aspx", "AddSearch", bizParam,
                new RequestCallBack() {
                    @Override
                    public void onSuccess(Object value, String message) {
                        try{
                            // The value is parsed to a JSONArray, serialized again and parsed into
                            // AddStockBean rows; any exception is printed and no callback reaches
                            // the view.
                            JSONArray array = JSON.parseArray(value.toString());
                            mSourceData = JSON.parseArray(array.toString(), AddStockBean.class);
                            mView.onAddStockDataLoaded(true, null, mSourceData);
                        }catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        mView.onAddStockDataLoaded(false, errorMessage, null);
                    }
                });
    }

    /**
     * Applies five filters in sequence, each reading the previous stage's output, and returns a
     * new list; source itself is not modified. Both arguments must be non-null.
     */
    public List<AddStockBean> filterData(SortBean config, List<AddStockBean> source) {
        List<AddStockBean> filterBin = new ArrayList<>();

        // Ranges are inclusive and only active when min >= 0 and max > 0: binMin 2, binMax 5 keeps
        // bin_qty 2 through 5, while binMax 0 keeps every row whatever binMin is.
        if (config.binMin >= 0 && config.binMax > 0) {
            for (AddStockBean addStockBean : source) {
                if (addStockBean.bin_qty >= config.binMin && addStockBean.bin_qty <= config.binMax) {
                    filterBin.add(addStockBean);
                }
            }
        }else {
            filterBin.addAll(source);
        }

        List<AddStockBean> filterPack = new ArrayList<>();
        // Same rule for pack_sum_qty here, then qty and calc_qty in the stages below.
        if (config.packMin >= 0 && config.packMax > 0) {
            for (AddStockBean addStockBean : filterBin) {
                if (addStockBean.pack_sum_qty >= config.packMin && addStockBean.pack_sum_qty <= config.packMax) {
                    filterPack.add(addStockBean);
                }
            }
        }else {
            filterPack.addAll(filterBin);
        }


        List<AddStockBean> filterOrder = new ArrayList<>();
        if (config.orderMin >= 0 && config.orderMax > 0) {
            for (AddStockBean addStockBean : filterPack) {
                if (addStockBean.qty >= config.orderMin && addStockBean.qty <= config.orderMax) {
                    filterOrder.add(addStockBean);
                }
            }
        }else {
            filterOrder.addAll(filterPack);
        }

        List<AddStockBean> filterPlan = new ArrayList<>();
        if (config.planMin >= 0 && config.planMax > 0) {
            for (AddStockBean addStockBean : filterOrder) {
                if (addStockBean.calc_qty >= config.planMin && addStockBean.calc_qty <= config.planMax) {
                    filterPlan.add(addStockBean);
                }
            }
        }else {
            filterPlan.addAll(filterOrder);
        }

        List<AddStockBean> filterBinString = new ArrayList<>();
        // The text filter checks pack_bin, not bin, through StringUtil.constainsIgnoreCase; when
        // StringUtil.isEmpty(config.bin) holds, all rows pass.
        if (!StringUtil.isEmpty(config.bin)) {
            for (AddStockBean addStockBean : filterPlan) {
                if (StringUtil.constainsIgnoreCase(addStockBean.pack_bin, config.bin)) {
                    filterBinString.add(addStockBean);
                }
            }
        }else {
            filterBinString.addAll(filterPlan);
        }


        // The default type keeps the incoming order; Collections.sort is stable, so rows with
        // equal keys also keep their relative order.
        if (!TextUtils.equals(config.sortType, SortBean.TYPE_DEFAULT)) {
            Collections.sort(filterBinString, getComparator(config.sortType, config.sortMode));
        }

        return filterBinString;

    }

    /**
     * Compares by the int difference of the field chosen by sortType, then flips the sign unless
     * sortMode is SORT_UP. Example: bin_qty 3 against 7 gives -4, so 3 comes first ascending and 7
     * first otherwise. An unmatched sortType returns 0 for every pair, leaving order unchanged.
     */
    private Comparator<AddStockBean> getComparator(final String sortType, final int sortMode) {

        Comparator<AddStockBean> comparator = new Comparator<AddStockBean>() {
            @Override
            public int compare(AddStockBean s1, AddStockBean s2) {
                int flag = 0;// 0 相同
                if (TextUtils.equals(sortType, SortBean.TYPE_BIN)) {
                    flag = s1.bin_qty - s2.bin_qty;
                }else if (TextUtils.equals(sortType, SortBean.TYPE_ORDER)) {
                    flag = s1.qty - s2.qty;
                }else if (TextUtils.equals(sortType, SortBean.TYPE_PLAN)) {
                 flag =  s1.calc_qty - s2.calc_qty;
                }else if (TextUtils.equals(sortType, SortBean.TYPE_LACK)) {
                    flag = s1.bin_lack_qty - s2.bin_lack_qty;
                }

                // ascending for SORT_UP, descending otherwise
                return sortMode == SortBean.SORT_UP ? flag:-flag;
            }
        };
        return comparator;
    }


    /**
     * Callbacks get success true with data and a null message, or false with the failure message
     * and null data.
     */
    public interface IAddStockView {
        Context getContext();
        Activity getHostActivity();
        void onAddStockDataLoaded(boolean loadSuccess, String errorMessage, List<AddStockBean> data);
        void onWaveCreated(boolean success, String errorMessage, List<String> data);
    }
}
