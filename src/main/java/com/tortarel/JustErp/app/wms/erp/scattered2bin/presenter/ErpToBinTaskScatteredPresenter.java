/*
 * Runs a handheld putaway task for one wave. It loads the wave's items from the server, then walks
 * the operator through an optional source pack scan, a product scan, a quantity and a target bin
 * for the current item, and submits each putaway. State is held in the presenter: mItems holds
 * every item with its grids and mSkuIndex picks the current one. Fields such as mPackId, mSkuSn,
 * mBin and mfromPackQty carry what earlier scans found into later checks and the submit. After a
 * successful submit, local picked quantities are updated using the same split sent to the server,
 * and nextSku either advances or closes the task.
 */
package com.tortarel.JustErp.app.wms.erp.scattered2bin.presenter;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.onshelves.model.SkuBinInfoWhIdBean;
import com.tortarel.JustErp.app.wms.erp.onshelves.model.request.LoadSkuBinBean;
import com.tortarel.JustErp.app.wms.model.PackInfoBean;
import com.tortarel.JustErp.app.wms.model.ScanModel;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.QtyUtil;
import com.tortarel.JustErp.lib.logic.util.SkuUtil;
import com.tortarel.JustErp.lib.logic.util.skuloader.Scan;
import com.tortarel.JustErp.lib.small.IView;
import com.tortarel.JustErp.lib.small.MVPBasePresenter;
import com.tortarel.JustErp.lib.utils.CommonUtil;
import com.tortarel.common_http.listener.DataListener;
import com.tortarel.common_http.model.base.BaseResponse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ErpToBinTaskScatteredPresenter extends MVPBasePresenter<ErpToBinTaskScatteredPresenter.ErpToBinTaskScatteredView> {
    /**
     * Grid rows of the current item as handed to the view; rebuilt from scratch each time the
     * current item changes.
     */
    private final List<JSONObject> mData = new ArrayList<>();
    /**
     * Upper bound for the entered quantity. A pack lookup sets it to the current SKU's quantity in
     * that pack, or zero if the pack lacks it. Scanning the SKU itself sets it to -1. The bin-info
     * response overwrites it with its own fromPackQty, so whichever of these arrives last decides
     * the limit.
     */
    private BigDecimal mfromPackQty;

    /**
     * Returns an empty object until loadTaskData has filled mItems; afterwards it indexes mItems
     * directly, so mSkuIndex must stay within the array.
     */
    public JSONObject getCurrentItem() {
        return mItems == null ? new JSONObject() : mItems.getJSONObject(mSkuIndex);
    }

    private String mBin;
    /**
     * Bin information last loaded for a SKU; afterCheckSku reuses it when its sku_id matches, and
     * loadBinData accepts any visible bin listed in it.
     */
    private SkuBinInfoWhIdBean mBinInfo;
    private String wave_id = "";
    private String mPackId = "";
    /**
     * Task items parsed from the CalcToBinPDA response; each holds a "sku" object and an "items"
     * array of grids carrying bin, qty, picked_qty, pack_id, type and wave_item_id.
     */
    private JSONArray mItems;
    private int mSkuIndex = 0;
    /**
     * Serial numbers already submitted in this session; a serial found here is rejected as already
     * scanned.
     */
    private final List<String> mSnList = new ArrayList<>();
    private String mSkuSn = "";
    /**
     * Item indexes recorded by submitSuccess once any of their grids becomes fully picked; with
     * free picking, nextSku and doNext compare against it to find items still open.
     */
    private final List<Integer> mSubmitList = new ArrayList<>();
    /**
     * Per-pack unit count from the last scanned SKU when positive; loadQtyData multiplies the
     * entered quantity by it to check against the pack quantity, and it is cleared before each SKU
     * lookup and after each submit.
     */
    private int SubPackQty = 0;
    private String mRecommendBinInfo = "";
    private boolean mGridDone = false;
    /**
     * Becomes false for the rest of the task as soon as nextSku leaves an item unfinished, which
     * makes the final step ask before closing.
     */
    private boolean allDone = true;
    private boolean isSkuSn = false;
    private boolean isAllowFreePick = false;
    private boolean isPurchase = false;

    public String getRecommendBinInfo() {
        return mRecommendBinInfo;
    }

    public ErpToBinTaskScatteredPresenter(ErpToBinTaskScatteredView view, String wave_id) {
        super(view);
        this.wave_id = wave_id;
    }

    /**
     * True when a serial was accepted for the current item or the last scanned code was a serial.
     */
    public boolean isSnInput() {
        return !StringUtil.isEmpty(mSkuSn) || isSkuSn;
    }
    public boolean currentIsPack() {
        return !TextUtils.isEmpty(mPackId);
    }

    public int getSubPackQty() {
        return SubPackQty;
    }

    /**
     * Fetches the task for wave_id. A null result is shown as an error, an empty array closes the
     * task at once, and otherwise the item at mSkuIndex is shown.
     */
    public void loadTaskData() {
        List<Object> paras = new ArrayList<>();
        paras.add(wave_id);

        JustRequestUtil.post(mView.getContext(), "/app/wms/ToBin/ScatteredToBin.aspx#isAllowReturnValue=true", "CalcToBinPDA", paras, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(Object result, String msg) {
                if (isViewDisable()) {
                    return;
                }

                if (result == null) {
                    mView.showError(mView.getContext().getString(R.string.error_msg), 3);
                } else {
                    mItems = JSON.parseArray(result.toString());
                    if (mItems.size() > 0) {
                        updateCurrentSkuInfo();
                    } else {
                        closeTask();
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (isViewDisable()) {
                    return;
                }
                mView.showError(msg, 3);
            }
        });
    }

    /**
     * isAllowFreePick changes only when the item carries that key, so an item without it keeps the
     * previous item's setting. The first grid's bin is the initial recommendation. The bin-info
     * request started here may replace that recommendation after the view has already been
     * updated.
     */
    public void updateCurrentSkuInfo() {
        if (getCurrentItem().containsKey("isAllowFreePick")) {
            isAllowFreePick = getCurrentItem().getBoolean("isAllowFreePick") != null && getCurrentItem().getBoolean("isAllowFreePick");
        }
        isPurchase = getCurrentItem().getBooleanValue("isPurchase");
        mData.clear();
        JSONArray items = getCurrentItem().getJSONArray("items");
        for (Object item : items) {
            mData.add((JSONObject) item);
        }
        mRecommendBinInfo = StringUtil.getString(items.getJSONObject(0), "bin", "");
        //重新获取仓内信息
        getSkuBinInfoJson(StringUtil.getString(getCurrentItem().getJSONObject("sku"), "Skuid"), true);
        mView.updateCurrentSkuInfoUi(mData);
    }


    /**
     * Result code -2 means no pack is in use. It is sent both when the operator scans the current
     * SKU's code instead of a pack and when the input is empty. Code -1 means the pack is rejected
     * or still loading, and 0 means the pack was accepted.
     */
    public void loadPackData(String packId) {
        JSONObject skuJson = new JSONObject();
        if (mItems != null && mSkuIndex >= 0 && mSkuIndex < mItems.size()) {
            skuJson = getCurrentItem().getJSONObject("sku");
        }
        final String currentSkuId = StringUtil.getString(skuJson, "Skuid");
        //扫描了商品
        if (packId.equalsIgnoreCase(currentSkuId)) {
            mPackId = "";
            mfromPackQty = DecimalUtil.toBigDecimal(-1);
            mView.onPackLoaded(-2, packId, null, BigDecimal.ZERO);
            return;
        }

        if (StringUtil.isEmpty(packId)) {
            mView.onPackLoaded(-2, null, null, BigDecimal.ZERO);
            return;
        }

        // getPackId yields an empty value when the scan cannot be turned into a pack id, which is
        // reported as a bad pack.
        if (StringUtil.isEmpty(getPackId(packId))) {
            mView.showError("扫描箱号错误", 1);
            mView.onPackLoaded(-1, null, null, BigDecimal.ZERO);
            return;
        }

        mPackId = getPackId(packId);
        // The pack id is reported with code -1 before the server confirms it, so the view can show
        // it while CheckPack runs.
        mView.onPackLoaded(-1, mPackId, null, BigDecimal.ZERO);

        List<Object> paras = new ArrayList<Object>();
        paras.add(mPackId);

        JustRequestUtil.post(mView.getContext(), "/app/wms/Pack/ItemCount.aspx#isAllowReturnValue=true", "CheckPack", paras, new RequestCallBack<PackInfoBean>() {
            @Override
            public void onSuccess(PackInfoBean result, String msg) {
                if (isViewDisable()) {
                    return;
                }

                if (result == null) {
                    mView.showError("返回信息解析失败，请重新扫描商品。", 3);
                    mPackId = "";
                    mView.onPackLoaded(-1, null, null, BigDecimal.ZERO);
                } else {
                    //只能扫补货暂存位的箱
                    if (!StringUtil.equalsIgnoreCase(result.wh_type, "bin.1.add")) {
                        mView.showError("箱[" + packId + "]不在补货暂存位上。", 3);
                        mView.onPackLoaded(-1, null, null, BigDecimal.ZERO);
                        mPackId = "";
                    } else {

                        // If the pack holds no line for the current SKU, the limit stays zero.
                        // loadQtyData then skips the pack checks, because both need a quantity
                        // above zero.
                        mfromPackQty = BigDecimal.ZERO;
                        for (PackInfoBean.Item item : result.items) {
                            if (StringUtil.equalsIgnoreCase(item.sku_id, currentSkuId)) {
                                mfromPackQty = item.qty;
                                break;
                            }
                        }
                        mView.onPackLoaded(0, null, currentSkuId, mfromPackQty);
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (isViewDisable()) {
                    return;
                }

                mPackId = "";
                mView.showError(msg, 3);
                mView.onPackLoaded(-1, null, null, BigDecimal.ZERO);
            }
        });

    }

    /**
     * scanSkuId is the raw scan and skuId the code to look up; a code already in mSnList is
     * refused before any request is made.
     */
    public void loadSkuData(final String scanSkuId, final String skuId) {
        if (StringUtil.isEmpty(skuId)) {
            mView.showError("商品编码不能为空！", 1);
            return;
        }

        if (mSnList.contains(skuId)) {
            mView.showError("该唯一码已扫描", 2);
            mView.onSkuLoaded(-1, null, null);
            return;
        }
        SubPackQty = 0;
        CommonRequest.getSkuInfo(mView.getActivity(), Scan.Shelve, scanSkuId, skuId, new CommonRequest.OnSkuLoadListener() {
            @Override
            public void onSkuLoaded(AjaxInfo ajaxInfo) {
                if (isViewDisable()) {
                    return;
                }

                if (ajaxInfo == null) {
                    mView.onSkuLoaded(-1, null, null);
                    mView.showError(mView.getContext().getString(R.string.error_msg), 3);
                    return;
                }
                if (ajaxInfo.IsSuccess) {
                    SkuInfo skuInfo = (SkuInfo) ajaxInfo.Obj;
                    // A SKU that must be scanned by serial inside the warehouse is refused when
                    // the scan was not a serial.
                    if (SkuUtil.isInvalidByBinMustScanSn(skuInfo)) {
                        mView.showError("开启仓内操作强制扫描唯一码，请扫描唯一码/序列号", 2);
                        mView.onSkuLoaded(-1, null, null);
                        return;
                    }
                    // When the view decides to send the operator to a SKU list, this flow stops
                    // and checkSku is not run.
                    if (mView.needJumpSkuList(skuInfo)) {
                        return;
                    }
                    checkSku(skuInfo);
                } else {
                    mView.onSkuLoaded(-1, null, null);
                    mView.showError(ajaxInfo.ErrorMsg, 3);
                }
            }
        });
    }

    //判断扫描的商品是否为任务中的商品
    private void checkSku(SkuInfo skuInfo) {
        //箱规数
        if (skuInfo.SubPackQty > 0) {
            SubPackQty = skuInfo.SubPackQty;
        }
        // The scan counts as a serial if it is one for either the NumSkuId or the SkuId of the
        // looked-up product.
        this.isSkuSn = CommonRequest.isSkuSN(skuInfo.ScanSkuId, skuInfo.NumSkuId) || CommonRequest.isSkuSN(skuInfo.ScanSkuId, skuInfo.SkuId);
        String skuId = skuInfo.SkuId;
        JSONObject skuJson = getCurrentItem().getJSONObject("sku");
        if (skuJson != null && skuId.equalsIgnoreCase(skuJson.getString("Skuid"))) {
            if (!isSkuSn) {
                mSkuSn = "";
                afterCheckSku(skuId, skuInfo);
                return;
            }
            //判断是唯一码是否是该商品的
            if (CommonRequest.isSkuSN(skuInfo.ScanSkuId, skuJson.getString("NumSkuId"))) {
                if (!mSnList.contains(skuInfo.ScanSkuId)) {
                    mSkuSn = skuInfo.ScanSkuId;
                    afterCheckSku(mView.getActivity().calcScanSkuId(skuId), skuInfo);
                } else {
                    mView.showError("该唯一码已扫描", 2);
                    mView.onSkuLoaded(-1, null, null);
                }
                return;
            }
        } else if (isAllowFreePick && (mItems != null && !mItems.isEmpty())) {
            String currentPackId = getCurrentItem().getJSONArray("items").getJSONObject(0).getString("pack_id");
            for (int i = 0; i < mItems.size(); i++) {
                JSONObject itemSkuJSON = mItems.getJSONObject(i).getJSONObject("sku");
                String packId = mItems.getJSONObject(i).getJSONArray("items").getJSONObject(0).getString("pack_id");
                if (currentPackId.equalsIgnoreCase(packId) && skuId.equalsIgnoreCase(itemSkuJSON.getString("Skuid"))) {
                    if (!isSkuSn) {
                        mSkuSn = "";
                        mSkuIndex = i;
                        afterCheckSku(skuId, skuInfo);
                        updateCurrentSkuInfo();
                        return;
                    }
                    //判断是唯一码是否是该商品的
                    if (CommonRequest.isSkuSN(skuInfo.ScanSkuId, itemSkuJSON.getString("NumSkuId"))) {
                        if (!mSnList.contains(skuInfo.ScanSkuId)) {
                            mSkuSn = skuInfo.ScanSkuId;
                            mSkuIndex = i;
                            afterCheckSku(skuId, skuInfo);
                            updateCurrentSkuInfo();
                        } else {
                            mView.showError("该唯一码已扫描", 2);
                            mView.onSkuLoaded(-1, null, null);
                        }
                        return;
                    }
                }
            }
        }
        mView.showError("该商品不是提示商品！", 2);
        mView.onSkuLoaded(-1, null, null);
    }

    /**
     * Reloads bin information only when none is cached or it was loaded for another SKU code, then
     * reports the SKU as accepted.
     */
    private void afterCheckSku(String skuCode, SkuInfo skuInfo) {
        if (mBinInfo == null || !StringUtil.equalsIgnoreCase(mBinInfo.sku_id, skuCode)) {
            getSkuBinInfoJson(skuCode, false);
        }
        mView.onSkuLoaded(0, skuCode, skuInfo);
    }

    /**
     * On success the view is told the task closed; on failure only the error is shown and the task
     * stays open.
     */
    public void closeTask() {
        List<Object> params = new ArrayList<Object>();
        params.add(wave_id);

        JustRequestUtil.post(mView.getContext(), "/app/wms/ToBin/ScatteredToBin.aspx#isAllowReturnValue=true", "CloseScatteredToBinTask", params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(Object result, String msg) {
                if (isViewDisable()) {
                    return;
                }

                mView.onTaskClosed(true, wave_id);
            }

            @Override
            public void onFailure(int code, String msg) {
                if (isViewDisable()) {
                    return;
                }
                mView.showError(msg, 3);
            }
        });
    }

    /**
     * Checks run in order: range, pack limit, remaining task quantity, then the soft local
     * maximum, which asks for confirmation. A cancel returns -1 with zero.
     */
    public void loadQtyData(String qtyStr) {
        final BigDecimal qty = DecimalUtil.toBigDecimal(qtyStr);
        if (DecimalUtil.smallerAndEqualZero(qty) || DecimalUtil.greaterOrEqualThan(qty, DecimalUtil.MaxInputCount)) {
            mView.showError(mView.getContext().getString(R.string.err_number_out), 2);
            return;
        }

        // && binds tighter than ||, so this is two tests, each needing a positive pack limit: the
        // quantity itself above it, or quantity times SubPackQty above it. Example: SubPackQty 12,
        // qty 3 and pack limit 30 give 36 > 30, so the entry is refused.
        if (DecimalUtil.greaterThanZero(mfromPackQty) && DecimalUtil.greaterThan(qty, mfromPackQty) || SubPackQty > 0 && DecimalUtil.greaterThanZero(mfromPackQty) && DecimalUtil.greaterThan(DecimalUtil.multiply(SubPackQty, qty), mfromPackQty)) {
            mView.showError("箱及暂存位数量为" + mfromPackQty + ", 输入的数量大于箱及暂存位数量", 2);
            return;
        }

        // The remaining quantity is summed over every item's grids with the same sku_id, not only
        // the current item.
        if (DecimalUtil.greaterThan(qty, getCurrentSkuLeftQty())) {
            mView.showError("数量大于上架任务中商品数量", 2);
            return;
        }

        if (DecimalUtil.greaterOrEqualThan(qty, QtyUtil.getLocalQtyMax())) {
            DialogJst.sendConfrimMessage(mView.getActivity(), "数量超过预设值，是否确认输入准确？", new DialogJst.OnActionListener() {
                @Override
                public void onConfirm() {
                    mView.onQtyLoaded(0, qty);
                }

                @Override
                public void onCancel() {
                    mView.onQtyLoaded(-1, BigDecimal.ZERO);
                }
            });
            return;
        }

        mView.onQtyLoaded(0, qty);
    }

    /**
     * mBin is stored before validation, so a bin refused by CheckBin stays in mBin until the next
     * scan.
     */
    public void loadBinData(final String bin) {
        if (StringUtil.isEmpty(bin)) {
            mView.showError("请扫描仓位！", 1);
            mView.onBinLoaded(-1);
            return;
        }

        mBin = bin;
        // A bin that already appears on one of the current item's grids is accepted without a
        // request.
        JSONArray items = getCurrentItem().getJSONArray("items");
        for (int i = 0; i < items.size(); i++) {
            if (bin.equalsIgnoreCase(StringUtil.getString(items.getJSONObject(i), "bin", ""))) {
                mView.onBinLoaded(0);
                return;
            }
        }

        // Next, any bin marked localVisible in the cached bin information, either a stocked bin or
        // the empty-bin suggestion of each group, is accepted locally.
        if (mBinInfo != null && !CommonUtil.isEmptyList(mBinInfo.sku_bin_items)) {

            for (int j = 0; j < mBinInfo.sku_bin_items.size(); j++) {
                List<SkuBinInfoWhIdBean.SkuItem> pickItems = mBinInfo.sku_bin_items.get(j).SkuBinItemsWhId;
                for (int i = 0; i < pickItems.size(); i++) {
                    SkuBinInfoWhIdBean.SkuItem item = pickItems.get(i);
                    if (item.localVisible) {
                        if (StringUtil.equalsIgnoreCase(item.bin, bin)) {
                            mView.onBinLoaded(0);
                            return;
                        }
                    }
                }
                SkuBinInfoWhIdBean.SkuItem emptyItem = mBinInfo.sku_bin_items.get(j).SkuEmptyBinWhId;
                if (emptyItem != null) {
                    if (emptyItem.localVisible && StringUtil.equalsIgnoreCase(emptyItem.bin, bin)) {
                        mView.onBinLoaded(0);
                        return;
                    }
                }
            }

        }
        //输入的是库位后
        List<Object> paras = new ArrayList<Object>();
        paras.add(bin);

        // Any other bin is accepted only if the server's CheckBin call succeeds.
        JustRequestUtil.post(mView.getActivity(), "/app/wms/Pack/ItemCount.aspx#isAllowReturnValue=true", "CheckBin", paras, new RequestCallBack() {
            @Override
            public void onSuccess(Object result, String msg) {
                if (isViewDisable()) {
                    return;
                }

                mView.onBinLoaded(0);
            }

            @Override
            public void onFailure(int code, String msg) {
                if (isViewDisable()) {
                    return;
                }
                mView.showError(msg, 1);
                mView.onBinLoaded(-1);
            }
        });
    }

    /**
     * Splits qty across the current item's grids in order, filling each grid's open amount (qty
     * minus picked_qty) before moving to the next. Example: grids open 3 (qty 5, picked 2) and 4
     * (qty 4, picked 0) with qty 5 send 3 for the first wave_item_id and 2 for the second.
     */
    public void submitGrid(final BigDecimal qty) {
        Map<Integer, BigDecimal> itemsMap = new HashMap<>();

        BigDecimal tempQty = qty;

        JSONArray items = getCurrentItem().getJSONArray("items");
        for (int i = 0; i < items.size(); i++) {
            JSONObject detail = items.getJSONObject(i);
            BigDecimal detailQty = StringUtil.getBigDecimal(detail, "qty");
            BigDecimal pickedQty = StringUtil.getBigDecimal(detail, "picked_qty");

            // A grid already fully picked passes this test with an open amount of zero, so it is
            // sent with zero; when the remainder hits exactly zero before a grid, nothing is added
            // for it.
            if (DecimalUtil.greaterOrEqualThan(DecimalUtil.add(tempQty, pickedQty), detailQty)) {
                tempQty = DecimalUtil.subtract(tempQty, DecimalUtil.subtract(detailQty, pickedQty));
                itemsMap.put(detail.getIntValue("wave_item_id"), DecimalUtil.subtract(detailQty, pickedQty));
            } else {
                if (DecimalUtil.greaterThanZero(tempQty)) {
                    itemsMap.put(detail.getIntValue("wave_item_id"), tempQty);
                }
                break;
            }
        }

        List<Object> paras = new ArrayList<Object>();
        JSONObject json = new JSONObject();
        // Without a pack, the source type is taken from the first grid; with a pack, it is the
        // replenishment staging type required by loadPackData.
        if (TextUtils.isEmpty(mPackId)) {
            json.put("fromWarehouseType", getCurrentItem().getJSONArray("items").getJSONObject(0).getString("type"));
        } else {
            json.put("fromWarehouseType", "bin.1.add");
        }
        json.put("bin", mBin);
        json.put("fromPackId", mPackId);

        json.put("skuId", StringUtil.getString(getCurrentItem().getJSONObject("sku"), "Skuid"));
        json.put("skuSn", mSkuSn);
        json.put("qty", qty);
        json.put("wave_id", wave_id);
        // The per-grid split goes out as a JSON string nested inside the request JSON, keyed by
        // wave_item_id.
        json.put("waves", JSON.toJSONString(itemsMap));
        //强制校验生产日期批号
        json.put("IsCheckProducedBatch", true);
        // The whole request is serialized to one string and passed as the single parameter of
        // ToBinJSON.
        paras.add(json.toJSONString());

        JustRequestUtil.post(mView.getContext(), "/app/wms/ToBin/ScatteredToBin.aspx#isAllowReturnValue=true", "ToBinJSON", paras, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject skuBins, String msg) {
                if (isViewDisable()) {
                    return;
                }

                // Local quantities change only after the server accepts the submit; a failure
                // leaves them as they were.
                submitSuccess(qty);
            }

            @Override
            public void onFailure(int code, String msg) {
                if (isViewDisable()) {
                    return;
                }
                mView.showError(msg, 3);
                mView.onSubmitLoaded(-1, false);
            }
        });
    }

    //单品提交上架成功
    private void submitSuccess(BigDecimal qty) {
        BigDecimal tempQty = qty;
        JSONArray items = getCurrentItem().getJSONArray("items");
        for (int i = 0; i < items.size(); i++) {
            JSONObject detail = items.getJSONObject(i);
            BigDecimal detailQty = StringUtil.getBigDecimal(detail, "qty");
            BigDecimal pickedQty = StringUtil.getBigDecimal(detail, "picked_qty");

            if (DecimalUtil.greaterOrEqualThan(DecimalUtil.add(tempQty, pickedQty), detailQty)) {
                tempQty = DecimalUtil.subtract(tempQty, DecimalUtil.subtract(detailQty, pickedQty));
                detail.put("picked_qty", detailQty);
                mGridDone = true;
                // The index is recorded as soon as any grid fills, even if a later grid is left
                // partial in the same submit.
                if (!mSubmitList.contains(mSkuIndex)) {
                    mSubmitList.add(mSkuIndex);
                }
            } else {
                detail.put("picked_qty", DecimalUtil.add(pickedQty, tempQty));
                mGridDone = false;
                break;
            }
        }
        if (!StringUtil.isEmpty(mSkuSn) && !mSnList.contains(mSkuSn)) {
            mSnList.add(mSkuSn);
        }
        // Scan state for the next putaway is reset here: pack, per-pack count and serial flag. The
        // serial is first stored in mSnList so it cannot be submitted twice.
        SubPackQty = 0;
        isSkuSn = false;
        mPackId = "";
        mView.onSubmitLoaded(0, mGridDone);
    }

    /**
     * Decides whether items remain. Without free picking, that means an index after the current
     * one. With free picking, it means fewer recorded submissions than items. Leaving an
     * unfinished item asks for confirmation first.
     */
    public void nextSku() {
        if (!mGridDone) allDone = false;
        if ((!isAllowFreePick && (mSkuIndex + 1) < (mItems == null ? 0 : mItems.size())) || (isAllowFreePick && mSubmitList.size() < (mItems != null ? mItems.size() : 0))) {
            if (!mGridDone) {
                DialogJst.sendConfrimMessage(mView.getActivity(), "当前商品未完成，确定进入下一商品？", new DialogJst.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        doNext();
                    }
                });
            } else {
                doNext();
            }
        } else {
            // At the end, a task with every item finished closes directly; otherwise the operator
            // confirms, and a cancel reports the task as not closed.
            if (allDone) {
                closeTask();
            } else {
                DialogJst.sendConfrimMessage(mView.getActivity(), "结束任务", "部分商品未上架，确定结束？", new DialogJst.OnActionListener() {
                    @Override
                    public void onConfirm() {
                        closeTask();
                    }

                    @Override
                    public void onCancel() {
                        mView.onTaskClosed(false, wave_id);
                    }
                });
            }
        }
    }

    /**
     * Clears the view, picks the next index, and resets the per-item flags before reloading, so
     * updateCurrentSkuInfo sees a fresh item.
     */
    private void doNext() {
        mView.resetUi();
        if (isAllowFreePick) {
            // Reachable only when mSubmitList is smaller than mItems and holds no duplicates, so
            // an unsubmitted index always exists. The search starts after the current item and
            // wraps around, so the current item comes back only when no other is left.
            for (int n = 1; n <= mItems.size(); n++) {
                int i = (mSkuIndex + n) % mItems.size();
                if (!mSubmitList.contains(i)) {
                    mSkuIndex = i;
                    break;
                }
            }
        } else {
            mSkuIndex++;
        }

        mGridDone = false;
        isSkuSn =false;
        updateCurrentSkuInfo();
    }

    /*获取仓内商品库位信息*/
    private void getSkuBinInfoJson(String skuId, final boolean isInitSku) {
        LoadSkuBinBean bean = new LoadSkuBinBean();
        bean.IsInit = false;
        bean.SkuId = skuId;
        bean.PackId = "";
        // The source type comes from the current item's first grid, and the query asks about
        // warehouse id 1 only.
        bean.FromWarehouseType = getCurrentItem().getJSONArray("items").getJSONObject(0).getString("type");

        bean.IsPurchaseInAndToBin = false;
        bean.IsCombine = false;
        bean.ToBinWhIds = new ArrayList<>();
        bean.ToBinWhIds.add(Integer.parseInt("1"));
        JustRequestUtil.postWebapi(mView.getActivity(), 10005, "/webapi/WmsApi/SkuBinQuery/LoadAndCalcSkuBinInfos", bean, new DataListener<SkuBinInfoWhIdBean>() {
            @Override
            public void onSuccess(int i, BaseResponse<SkuBinInfoWhIdBean> response) {
                if (isViewDisable()) return;

                if (response.isSuccess() && response.hasData()) {
                    mBinInfo = response.data;
                    //未开启生产批次时推荐第一个仓位
                    if(!WmsConfig.getInstance().getConfig().EnableProducedBatch
                            &&!CommonUtil.isEmptyList(mBinInfo.sku_bin_items)
                            &&!CommonUtil.isEmptyList(mBinInfo.sku_bin_items.get(0).SkuBinItemsWhId)){
                        mRecommendBinInfo = mBinInfo.sku_bin_items.get(0).SkuBinItemsWhId.get(0).bin;
                    }
                    mfromPackQty = response.data.fromPackQty;
                    mView.showBinList(mBinInfo);
                } else {
                    mView.showError(response.msg, 3);
                }
            }

            @Override
            public void onFailure(int i, BaseResponse<SkuBinInfoWhIdBean> response) {
                if (isViewDisable()) return;
                // The error is hidden only for the initial load of an item in a task that is both
                // a purchase and free-pick; the view is told of the failure in every case.
                if (!isInitSku || !(isPurchase&&isAllowFreePick)) {
                    mView.showError(response.msg, 3);
                }

                mView.onSkuBinInfoJsonFail();
            }
        });
    }

    /**
     * Accepts either a JSON scan carrying pack_id or plain text; if JSON parsing throws, the raw
     * text is formatted as the pack id instead.
     */
    private String getPackId(String json) {
        try {
            ScanModel model = JSON.parseObject(json, ScanModel.class);
            return mView.getActivity().formatPackId(model.pack_id);
        } catch (Exception e) {
            e.printStackTrace();
            return mView.getActivity().formatPackId(json);
        }
    }

    /**
     * Sums what is left for the current SKU over all items, from each matching grid's qty,
     * incount_qty and picked_qty; loadQtyData uses it as the ceiling.
     */
    private BigDecimal getCurrentSkuLeftQty() {
        if (getCurrentItem() == null) {
            return DecimalUtil.toBigDecimal(QtyUtil.getLocalQtyMax());
        }

        String currentSkuId = StringUtil.getString(getCurrentItem().getJSONObject("sku"), "Skuid");
        JSONObject task;
        JSONArray items;
        JSONObject grid;
        BigDecimal leftQty = BigDecimal.ZERO;

        for (int i = 0; i < mItems.size(); i++) {
            task = mItems.getJSONObject(i);
            if (task == null) continue;

            items = task.getJSONArray("items");
            if (items == null) continue;

            for (int j = 0; j < items.size(); j++) {
                grid = items.getJSONObject(j);
                if (grid == null || !StringUtil.getString(grid, "sku_id").equalsIgnoreCase(currentSkuId))
                    continue;

                leftQty = DecimalUtil.add(leftQty, DecimalUtil.subtract(StringUtil.getBigDecimal(grid, "qty"), StringUtil.getBigDecimal(grid, "incount_qty"), StringUtil.getBigDecimal(grid, "picked_qty")));
            }
        }

        return leftQty;
    }

    /**
     * Every callback checks this first, so responses that arrive after the activity is finishing
     * or gone are dropped.
     */
    private boolean isViewDisable() {
        return mView == null || mView.getActivity() == null || mView.getActivity().isFinishing();
    }

    /**
     * Callbacks the presenter drives; result codes use 0 for success and -1 for failure, and
     * onPackLoaded also uses -2 for no pack in use.
     */
    public interface ErpToBinTaskScatteredView extends IView {

        void resetUi();

        ErpBaseActivity getActivity();

        void showBinList(SkuBinInfoWhIdBean data);

        void onSubmitLoaded(int resultCode, boolean isDone);

        void onBinLoaded(int resultCode);

        void onQtyLoaded(int resultCode, BigDecimal qty);

        void onSkuLoaded(int resultCode, String skuId, SkuInfo skuInfo);

        void onTaskClosed(boolean isSuccess, String taskId);

        void onPackLoaded(int resultCode, String packId, final String skuId, BigDecimal qty);

        boolean needJumpSkuList(SkuInfo skuInfo);

        void updateCurrentSkuInfoUi(List<JSONObject> data);

        void onSkuBinInfoJsonFail();
    }
}
