/*
 * Runs a replenishment put-away task for one wave: it loads the wave's lines from the server,
 * walks them one entry at a time, and checks each scan step before posting the put-away. The
 * shared state is mItems with mSkuIndex for the current entry, mPackId and mfromPackQty for the
 * source pack and its available amount, mSkuSn and mSnList for serials, mCurrentPatch for the
 * chosen batch and mBinInfo for bin suggestions. The expected order is loadTaskData, then for each
 * entry an optional pack scan, a sku scan, a quantity, a bin and submitGrid, and finally nextSku,
 * which either advances or closes the task. Each server callback returns early when the screen is
 * gone and reports its outcome to the view through callbacks that take a status code.
 */
package com.tortarel.JustErp.app.wms.erp.scattered2bin.presenter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.onshelves.model.SkuBinInfoWhIdBean;
import com.tortarel.JustErp.app.wms.erp.onshelves.model.request.LoadSkuBinBean;
import com.tortarel.JustErp.app.wms.erp.scattered2bin.BinInfoDialog;
import com.tortarel.JustErp.app.wms.erp.scattered2bin.model.SkuBinInfoEntity;
import com.tortarel.JustErp.app.wms.model.PackInfoBean;
import com.tortarel.JustErp.app.wms.model.ScanModel;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.QtyUtil;
import com.tortarel.JustErp.lib.logic.util.SkuUtil;
import com.tortarel.JustErp.lib.logic.util.skuloader.Scan;
import com.tortarel.JustErp.lib.small.IView;
import com.tortarel.JustErp.lib.small.MVPBasePresenter;
import com.tortarel.JustErp.lib.style.bintable.BinItem;
import com.tortarel.JustErp.lib.utils.CommonUtil;
import com.tortarel.common_http.listener.DataListener;
import com.tortarel.common_http.model.base.BaseResponse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Presenter for the replenish put-away screen. It holds the task state between scans and calls
 * back into the view interface declared at the bottom of the class.
 */
public class ErpToBinTaskReplenishPresenter extends MVPBasePresenter<ErpToBinTaskReplenishPresenter.ErpToBinTaskReplenishView> {

    /**
     * Wave id sent with CalcToBinPDA, ToBinJSON and CloseScatteredToBinTask, and handed back to
     * the view when the task closes.
     */
    private String wave_id = "";
    /**
     * Amount available at the source, used as the cap in loadQtyData. loadPackData sets it to -1
     * when the scan is the sku itself, and otherwise to the matching line's qty or zero. The bin
     * query response also overwrites it.
     */
    private BigDecimal mfromPackQty;
    /**
     * Last bin scanned. It is stored before the bin is checked, and submitGrid sends it as "bin".
     */
    private String mBin;
    /**
     * Position of the current entry in mItems. Only handleAssignSkuInfo and doNext change it.
     */
    private int mSkuIndex = 0;
    /**
     * Task entries: the server array, reshaped by reBuildList when produced batches are on. Each
     * element holds a "sku" object and an "items" array of wave lines.
     */
    private JSONArray mItems;
    /**
     * Latest bin-suggestion response. showBatch rewrites the localVisible flags of its items, and
     * loadBinData reads them.
     */
    private SkuBinInfoWhIdBean mBinInfo;
    /**
     * Serials accepted so far. This class only adds to it, so a serial is accepted once for the
     * life of the presenter.
     */
    private final List<String> mSnList = new ArrayList<>();
    /**
     * Serial of the current sku scan, or "" for a non-serial scan. It is sent as "skuSn" on
     * submit.
     */
    private String mSkuSn = "";
    /**
     * Units per sub-pack from the scanned sku. It is reset to 0 at the start of each sku load and
     * after each submit. loadQtyData multiplies the entered quantity by it.
     */
    private int SubPackQty = 0;
    /**
     * Bin shown as the suggestion. It starts as the entry's first line bin and may be replaced
     * when the bin query returns.
     */
    private String mRecommendBinInfo = "";
    /**
     * Chosen batch record with batch_id, produced_date, expiration_date, suppler_id and
     * supplier_name keys, or null when no batch applies.
     */
    private JSONObject mCurrentPatch;
    ///////////////////////////////////////////////////////////////////////////
    // 根据扫描选择批次功能
    ///////////////////////////////////////////////////////////////////////////
    private int index = 0;
    ///////////////////////////////////////////////////////////////////////////
    // 扫描的箱号
    ///////////////////////////////////////////////////////////////////////////
    private String mPackId = "";

    /**
     * Whether the last submit filled every line of the current entry. It is false for an entry
     * that was never submitted.
     */
    private boolean mGridDone = false;
    private final String mAssignSkuId;
    private final String mAssignPackId;
    /**
     * Starts true and turns false when nextSku leaves an unfinished entry. It is never set back to
     * true, so a single skipped entry makes closing ask for confirmation.
     */
    private boolean allDone = true;
    private final boolean isAssignSku;
    /**
     * Whether the last accepted sku scan was a serial. Cleared after a submit and when moving to
     * the next entry.
     */
    private boolean isSkuSn = false;

    /**
     * isAssignSku is derived once from mAssignSkuId, so an empty or null id means no sku focus.
     */
    public ErpToBinTaskReplenishPresenter(ErpToBinTaskReplenishView view, String wave_id, String mAssignSkuId, String mAssignPackId) {
        super(view);
        this.wave_id = wave_id;
        this.mAssignSkuId = mAssignSkuId;
        this.mAssignPackId = mAssignPackId;
        this.isAssignSku = !StringUtil.isEmpty(mAssignSkuId);
    }

    /**
     * Returns a new empty object before the task has loaded. mSkuIndex is not bounds-checked here;
     * callers rely on it staying inside mItems.
     */
    public JSONObject getCurrentItem() {
        return mItems == null ? new JSONObject() : mItems.getJSONObject(mSkuIndex);
    }

    public String getRecommendBinInfo() {
        return mRecommendBinInfo;
    }

    /**
     * True once a serial has been recorded for the current scan, or when the last sku scan was
     * serial-type.
     */
    public boolean isSnInput() {
        return !StringUtil.isEmpty(mSkuSn) || isSkuSn;
    }

    public int getSubPackQty() {
        return SubPackQty;
    }

    public boolean isAssignSku() {
        return isAssignSku;
    }

    public JSONObject getCurrentPatch() {
        return mCurrentPatch;
    }

    public boolean currentIsPack() {
        return !TextUtils.isEmpty(mPackId);
    }

    /**
     * Posts the wave id to CalcToBinPDA. On success it stores the reshaped list, then focuses
     * either the assigned sku or the current index. An empty list closes the task at once.
     */
    public void loadTaskData() {
        List<Object> list = new ArrayList<>();
        list.add(wave_id);
        RequestCallBack<Object> callBack = new RequestCallBack<Object>() {
            @Override
            public void onSuccess(Object obj, String dalMsg) {

                if (isViewDisable()) {
                    return;
                }

                if (obj == null) {
                    mView.showError(mView.getContext().getString(R.string.error_msg), 3);
                } else {
                    // reBuildList must run before anything reads mItems, because the batch index
                    // logic in afterCheckSku depends on the split entries it creates.
                    mItems = reBuildList(JSON.parseArray(obj.toString()));
                    if(mItems.size()>0){
                        if(isAssignSku){
                            handleAssignSkuInfo();
                        }else{
                            updateCurrentSkuInfo();
                        }
                    }else{
                        closeTask();
                    }
                }
            }

            @Override
            public void onFailure(int status, String strMsg) {

                if (isViewDisable()) {
                    return;
                }

                mView.showError(strMsg, 3);
            }
        };


        JustRequestUtil.post(mView.getContext(), "/app/wms/ToBin/ScatteredToBin.aspx#isAllowReturnValue=true", "CalcToBinPDA", list, callBack);
    }

    /**
     * Sets the suggestion from the first line's bin and updates the UI right away. The bin query
     * it starts runs asynchronously and may later replace the suggestion and mfromPackQty.
     */
    public void updateCurrentSkuInfo() {
        mRecommendBinInfo = StringUtil.getString(getCurrentItem().getJSONArray("items").getJSONObject(0), "bin", "");
        // 获取仓库主信息
        getSkuBinInfoJson(StringUtil.getString(getCurrentItem().getJSONObject("sku"), "Skuid"));
        mView.updateCurrentSkuInfoUi(mSkuIndex);
    }

    /**
     * Searches every entry's lines for a sku_id equal to mAssignSkuId, ignoring case. The first
     * match wins. For example, with entries A/P1 and A/P2, batches on and P2 assigned, mSkuIndex
     * becomes 1. If nothing matches, the current index (0 after loading) is shown, and the view is
     * told the assigned sku loaded either way.
     */
    private void handleAssignSkuInfo() {

        // 定位聚焦到指定的商品上
        for (int i = 0; i < mItems.size(); i++) {
            JSONObject temp = mItems.getJSONObject(i);
            if (temp == null) {
                continue;
            }
            JSONArray items = temp.getJSONArray("items");
            if (items == null) {
                continue;
            }
            for (int j = 0; j < items.size(); j++) {
                JSONObject item = items.getJSONObject(j);
                if (item != null && StringUtil.getString(item, "sku_id", "").equalsIgnoreCase(mAssignSkuId)) {
                    // With batches off, a sku match is enough. With batches on, the line's pack_id
                    // must also equal mAssignPackId exactly, with case counted.
                    if (!WmsConfig.getInstance().getConfig().EnableProducedBatch) {
                        mSkuIndex = i;
                        updateCurrentSkuInfo();
                        mView.onAssignSkuLoaded(mAssignSkuId);
                        return;
                    } else if (TextUtils.equals(StringUtil.getString(item, "pack_id", ""), mAssignPackId)) { //商品编码和箱号都匹配才行
                        mSkuIndex = i;
                        updateCurrentSkuInfo();
                        mView.onAssignSkuLoaded(mAssignSkuId);
                        return;
                    }
                }
            }
        }

        // 没找到指定的商品就用当前的展示吧
        updateCurrentSkuInfo();
        mView.onAssignSkuLoaded(mAssignSkuId);
    }

    /**
     * Handles the source-pack scan. A scan equal to the current sku id means no pack was used. An
     * empty scan skips the pack step. Anything else is normalised into a pack id and checked with
     * CheckPack before the sku step continues.
     */
    public void loadPackData(final String pack_id) {
        JSONObject skuInfo = new JSONObject();
        if (mItems != null && mSkuIndex >= 0 && mSkuIndex < mItems.size()) {
            skuInfo = getCurrentItem().getJSONObject("sku");
        }

        final String skuId = StringUtil.getString(skuInfo, "Skuid");

        // The sku code was scanned at the pack prompt. The pack is cleared and the cap is set to
        // -1, so loadQtyData's greaterThanZero check skips the pack cap.
        if (pack_id.equalsIgnoreCase(skuId)) {
            mPackId = "";
            mfromPackQty = DecimalUtil.toBigDecimal(-1);
            mView.onPackLoaded(-2, pack_id, null);
            return;
        }

        if (StringUtil.isEmpty(pack_id)) {
            // An assigned sku needs no sku scan, so an empty pack scan goes straight to loading
            // that sku.
            if (isAssignSku) {
                loadSkuData(mAssignSkuId, mAssignSkuId);
            } else {
                mView.onPackLoaded(-2, null, null);
            }
            return;
        } else {
            String packId = getPackId(pack_id);
            if (StringUtil.isEmpty(packId)) {
                mView.showError("扫描箱号错误", 1);
                mView.onPackLoaded(-1, null, null);
                return;
            }

            // The pack id is stored and shown before the server confirms it. Each failure path
            // below clears it again.
            mPackId = packId;
            mView.onPackLoaded(-1, mPackId, null);
        }

        List<Object> list = new ArrayList<>();
        list.add(mPackId);

        JustRequestUtil.post(mView.getContext(), "/app/wms/Pack/ItemCount.aspx#isAllowReturnValue=true", "CheckPack", list, new RequestCallBack<PackInfoBean>() {

            @Override
            public void onSuccess(PackInfoBean bean, String msg) {

                if (isViewDisable()) {
                    return;
                }

                if (bean == null) {
                    mView.showError("返回信息解析失败，请重新扫描商品。", 3);
                    mPackId = "";
                    mView.onPackLoaded(-1, null, null);
                    return;
                }

                // Only packs whose wh_type is "bin.1.add", ignoring case, are accepted as the
                // replenish source.
                if (!StringUtil.equalsIgnoreCase(bean.wh_type, "bin.1.add")) {
                    mView.showError("箱[" + pack_id + "]不在补货暂存位上。", 3);
                    mView.onPackLoaded(-1, null, null);
                    mPackId = "";
                    return;
                }

                // The cap becomes the qty of the pack line for the current sku. It stays zero when
                // the pack holds no such line.
                mfromPackQty = BigDecimal.ZERO;
                for (PackInfoBean.Item item : bean.items) {
                    if (StringUtil.equalsIgnoreCase(item.sku_id, skuId)) {
                        mfromPackQty = item.qty;
                        break;
                    }
                }

                if (isAssignSku) {
                    loadSkuData(mAssignSkuId, mAssignSkuId);
                } else {
                    mView.onPackLoaded(0, null, null);
                }
            }

            @Override
            public void onFailure(int code, String msg) {

                if (isViewDisable()) {
                    return;
                }

                mPackId = "";
                mView.showError(msg, 3);
                mView.onPackLoaded(-1, null, null);
            }
        });
    }

    /**
     * Loads sku details for a scanned code and hands the result to checkSku. skuSnOrCode is the
     * raw scan and skuId the id to look up.
     */
    public void loadSkuData(String skuSnOrCode, final String skuId) {
        if (StringUtil.isEmpty(skuId)) {
            mView.showError("商品编码不能为空！", 1);
            return;
        }

        // Rejects an id already used as a serial before any request is made.
        if (mSnList.contains(skuId)) {
            mView.showError("该唯一码已扫描", 2);
            mView.onSkuLoaded(-1, null, null, false);
            return;
        }

        // Reset before the lookup so a sub-pack size from an earlier sku cannot leak into this
        // one.
        SubPackQty = 0;

        CommonRequest.getSkuInfo(mView.getActivity(), Scan.Shelve, skuSnOrCode, skuId, new CommonRequest.OnSkuLoadListener() {
            @Override
            public void onSkuLoaded(AjaxInfo ajaxInfo) {

                if (isViewDisable()) {
                    return;
                }

                if (ajaxInfo == null) {
                    mView.onSkuLoaded(-1, null, null, false);
                    mView.showError(mView.getContext().getString(R.string.error_msg), 3);
                } else if (ajaxInfo.IsSuccess) {
                    SkuInfo sku = (SkuInfo) ajaxInfo.Obj;
                    if (SkuUtil.isInvalidByBinMustScanSn(sku)) {
                        DialogJst.showError(mView.getActivity(), "开启仓内操作强制扫描唯一码，请扫描唯一码/序列号", 3);
                        mView.onSkuLoaded(-1, null, null, false);
                        return;
                    }
                    // The view may divert to a sku list unless this is the assigned sku scanned
                    // directly. A true result ends the flow here, and the view takes over.
                    if (!isAssignSku || !skuId.equalsIgnoreCase(sku.SkuId)) {
                        if (mView.needJumpSkuList(sku)) {
                            return;
                        }
                    }
                    checkSku(sku);
                } else {
                    mView.onSkuLoaded(-1, null, null, false);
                    mView.showError(ajaxInfo.ErrorMsg, 3);
                }
            }

        });
    }

    /**
     * Matches the loaded sku against the current entry's Skuid or SkuCode, ignoring case. Serial
     * scans must also belong to the entry's NumSkuId and must not have been used before. Accepted
     * scans go on to afterCheckSku, and every rejection reports -1 to the view.
     */
    private void checkSku(SkuInfo sku) {
        // Clears any earlier batch choice so a rejected or new scan never submits a stale batch.
        mCurrentPatch = null;

        if (sku.SubPackQty > 0) {
            SubPackQty = sku.SubPackQty;
        }

        // A scan counts as a serial when CommonRequest sees it as a serial of either the numeric
        // sku id or the sku id.
        isSkuSn = CommonRequest.isSkuSN(sku.ScanSkuId, sku.NumSkuId) || CommonRequest.isSkuSN(sku.ScanSkuId, sku.SkuId);
        String tempId = sku.SkuId;
        JSONObject skuTemp = getCurrentItem().getJSONObject("sku");
        if (skuTemp == null || (!tempId.equalsIgnoreCase(skuTemp.getString("Skuid")) && !tempId.equalsIgnoreCase(skuTemp.getString("SkuCode")))) {
            mView.showError("该商品不是提示商品！", 2);
            mView.onSkuLoaded(-1, null, null, false);
        } else {
            if (!isSkuSn) {
                mSkuSn = "";
                afterCheckSku(skuTemp, tempId, sku);
            } else {
                if (CommonRequest.isSkuSN(sku.ScanSkuId, skuTemp.getString("NumSkuId"))) {
                    if (!mSnList.contains(sku.ScanSkuId)) {
                        mSkuSn = sku.ScanSkuId;
                        // The serial is recorded before afterCheckSku runs, so scanning it again
                        // is refused even if the put-away is not submitted.
                        mSnList.add(sku.ScanSkuId);
                        afterCheckSku(skuTemp, mView.getActivity().calcScanSkuId(tempId), sku);
                    } else {
                        mView.showError("该唯一码已扫描", 2);
                        mView.onSkuLoaded(-1, null, null, false);
                    }
                } else {
                    mView.showError("该商品不是提示商品！", 2);
                    mView.onSkuLoaded(-1, null, null, false);
                }

            }
        }
    }

    private void afterCheckSku(JSONObject skuTemp, String skuId, SkuInfo sku) {
        boolean hasBatch = false;
        // A batch applies only when produced batches are enabled and reBuildList gave this sku a
        // non-empty "batch" array.
        if (WmsConfig.getInstance().getConfig().EnableProducedBatch && skuTemp.containsKey("batch")
                && skuTemp.getJSONArray("batch").size() > 0) {
            hasBatch = true;
        }

        // Takes the batch entry at the entry's position among this sku's entries when that index is
        // inside the batch array, and the first entry otherwise.
        if (hasBatch) {
            int batchIndex = 0;
            for (int i = 0; i < mSkuIndex; i++) {
                // The identity test works because reBuildList puts the same sku object into every
                // entry split from one server row, with the batch array in the same order. For
                // example, a row with three lines gives entries 0 to 2; at mSkuIndex 2 two earlier
                // entries share the object, so batch[2] is used.
                if (mItems.getJSONObject(i).getJSONObject("sku") == skuTemp) batchIndex++;
            }
            mCurrentPatch = (batchIndex < skuTemp.getJSONArray("batch").size()) ? skuTemp.getJSONArray("batch").getJSONObject(batchIndex) :
                    skuTemp.getJSONArray("batch").getJSONObject(0);
        }
        mView.onSkuLoaded(0, skuId, sku, hasBatch);

    }

    /**
     * Lists the current sku's batches that have a non-empty batch_id in a single-choice dialog.
     * Confirming stores the choice in mCurrentPatch and shows only the suggested bins of that
     * batch. Any exception is printed and no dialog appears.
     */
    public void showBatch() {
        try {
            JSONObject skuTemp = getCurrentItem().getJSONObject("sku");
            JSONArray batchArr = new JSONArray();
            if (skuTemp.containsKey("batch") && skuTemp.getJSONArray("batch") != null) {
                for (int i = 0; i < skuTemp.getJSONArray("batch").size(); i++) {
                    if (!StringUtil.isEmpty(StringUtil.getString(skuTemp.getJSONArray("batch").getJSONObject(i), "batch_id", ""))) {
                        batchArr.add(skuTemp.getJSONArray("batch").getJSONObject(i));
                    }
                }
                String[] batchStr = new String[batchArr.size()];
                for (int i = 0; i < batchArr.size(); i++) {
                    // The "key_expiration_date" preference decides the label. With it on, a row
                    // reads "batch / produced / expiration / supplier"; with it off, the
                    // expiration date is left out.
                    batchStr[i] = JustSP.get().getBoolean("key_expiration_date", false) ?
                            String.format("%s / %s / %s / %s",
                                    StringUtil.getString(batchArr.getJSONObject(i), "batch_id", ""),
                                    mView.getActivity().formatProductionBatch(StringUtil.getString(batchArr.getJSONObject(i), "produced_date", ""), true, ""),
                                    mView.getActivity().formatProductionBatch(StringUtil.getString(batchArr.getJSONObject(i), "expiration_date", ""), false, ""),
                                    StringUtil.getString(batchArr.getJSONObject(i), "supplier_name", "")) :
                            String.format("%s / %s / %s",
                                    StringUtil.getString(batchArr.getJSONObject(i), "batch_id", ""),
                                    mView.getActivity().formatProductionBatch(StringUtil.getString(batchArr.getJSONObject(i), "produced_date", ""), true, ""),
                                    StringUtil.getString(batchArr.getJSONObject(i), "supplier_name", ""));
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(mView.getActivity());
                builder.setTitle("请选择批次");
                index = 0;
                builder.setSingleChoiceItems(batchStr, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        index = which;
                    }
                });
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        JSONObject patchObj = null;
                        if (mItems != null && mSkuIndex < mItems.size()) {
                            // When every batch lacked a batch_id, the dialog has no rows, index 0
                            // is not below size 0, and the patch stays null.
                            if (index < batchArr.size()) {
                                patchObj = batchArr.getJSONObject(index);
                            }
                        }

                        mCurrentPatch = patchObj;

                        // 同步更新仓库界面可选仓位的显示和隐藏
                        if (mBinInfo != null && !CommonUtil.isEmptyList(mBinInfo.sku_bin_items)) {
                            for (int i = 0; i < mBinInfo.sku_bin_items.size(); i++) {
                                List<SkuBinInfoWhIdBean.SkuItem> skuItems = mBinInfo.sku_bin_items.get(i).SkuBinItemsWhId;
                                for (int j = 0; j < skuItems.size(); j++) {
                                    SkuBinInfoWhIdBean.SkuItem skuItem = skuItems.get(j);
                                    JSONObject patch = new JSONObject();
                                    patch.put("batch_id", skuItem.batchId);
                                    patch.put("produced_date", skuItem.created);
                                    patch.put("suppler_id", skuItem.supplierId);
                                    // Each bin line is turned into a batch record from its
                                    // batchId, created and supplierId, so isSameBatch can compare
                                    // it with the chosen batch; loadBinData only accepts bins left
                                    // visible.
                                    skuItem.localVisible = isSameBatch(mCurrentPatch, patch);
                                }
                            }
                            mView.showBinList(mBinInfo);
                        }

                        mView.onProductBatchLoaded(0, patchObj);
                    }
                });

                Dialog batchDialog = builder.create();
                // Runs on every dismissal, including after the positive button, since that also
                // closes the dialog, so a confirmed choice reaches the view as 0 and then 1.
                batchDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mView.onProductBatchLoaded(1, null);
                    }
                });

                batchDialog.show();
            } else {
                mView.showError("没有可选生产批次", 1);
            }

        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 比较两个批次是不是同一批次，如果是，其对应的可选仓位需要显示。
     *
     * @param patch1 批次1
     * @param patch2 批次2
     * @return 是否同一批次
     */
    private boolean isSameBatch(JSONObject patch1, JSONObject patch2) {
        // ProducedBatchWarehouseRules 0 and 1 compare batch id and formatted produced date. Rule 2
        // also requires equal supplier ids. Any other value returns false, which hides every bin.
        if (WmsConfig.getInstance().getConfig().ProducedBatchWarehouseRules == 0
                || WmsConfig.getInstance().getConfig().ProducedBatchWarehouseRules == 1) {
            return TextUtils.equals(StringUtil.getString(patch1, "batch_id", ""), StringUtil.getString(patch2, "batch_id", "")) &&
                    TextUtils.equals(mView.getActivity().formatProductionBatch(StringUtil.getString(patch1, "produced_date", ""), true, ""),
                            mView.getActivity().formatProductionBatch(StringUtil.getString(patch2, "produced_date", ""), true, ""));
        } else if (WmsConfig.getInstance().getConfig().ProducedBatchWarehouseRules == 2) {
            return TextUtils.equals(StringUtil.getString(patch1, "batch_id", ""), StringUtil.getString(patch2, "batch_id", ""))
                    && TextUtils.equals(mView.getActivity().formatProductionBatch(StringUtil.getString(patch1, "produced_date", ""), true, ""),
                    mView.getActivity().formatProductionBatch(StringUtil.getString(patch2, "produced_date", ""), true, ""))
                    && StringUtil.getIntValue(patch1, "suppler_id", 0) == StringUtil.getIntValue(patch2, "suppler_id", 0);
        }

        return false;
    }

    /**
     * Posts CloseScatteredToBinTask. Only success tells the view the task closed; a failure just
     * shows the message.
     */
    public void closeTask() {
        List<Object> list = new ArrayList<>();
        list.add(wave_id);
        RequestCallBack<Object> callBack = new RequestCallBack<Object>() {
            @Override
            public void onSuccess(Object obj, String dalMsg) {

                if (isViewDisable()) {
                    return;
                }

                mView.onTaskClosed(true, wave_id);
            }

            @Override
            public void onFailure(int status, String strMsg) {

                if (isViewDisable()) {
                    return;
                }

                mView.showError(strMsg, 3);
            }
        };

        JustRequestUtil.post(mView.getContext(), "/app/wms/ToBin/ScatteredToBin.aspx#isAllowReturnValue=true", "CloseScatteredToBinTask", list, callBack);
    }

    /**
     * Checks an entered quantity in this order: range, pack cap, sub-pack cap, then a local soft
     * limit that asks for confirmation. The view gets 0 with the amount when accepted, and -1 with
     * zero when the user cancels the prompt.
     */
    public void loadQtyData(String qty) {

        final BigDecimal num = DecimalUtil.toBigDecimal(qty);
        // Amounts at or below zero, or at or above DecimalUtil.MaxInputCount, are rejected
        // outright.
        if (DecimalUtil.smallerAndEqualZero(num) || DecimalUtil.greaterOrEqualThan(num, DecimalUtil.MaxInputCount)) { // 关键字段输入的数量不能小于等于0
            mView.showError(mView.getContext().getString(R.string.err_number_out), 2);
        } else {
            // The direct cap applies only when the source amount is positive, so the -1 and zero
            // values from loadPackData skip it.
            if (DecimalUtil.greaterThanZero(mfromPackQty)) {
                if (DecimalUtil.greaterThan(num, mfromPackQty)) {
                    mView.showError("箱及暂存位数量为" + DecimalUtil.getShowBigDecimal(mfromPackQty) + ", 输入的数量大于箱及暂存位数量", 2);
                    return;
                }
            }

            // The quantity counts sub-packs, so it is multiplied out. For example, SubPackQty 12
            // with input 3 needs 36 units; a source holding 30 is rejected.
            if (SubPackQty > 0 && DecimalUtil.greaterThan(DecimalUtil.multiply(SubPackQty, num), mfromPackQty)) {
                mView.showError("箱及暂存位数量为" + DecimalUtil.getShowBigDecimal(mfromPackQty) + ", 输入的数量大于箱及暂存位数量", 2);
                return;
            }

            // Amounts at or above the locally set maximum need a confirmation rather than being
            // refused.
            if (DecimalUtil.greaterOrEqualThan(num, QtyUtil.getLocalQtyMax())) {
                DialogJst.sendConfrimMessage(mView.getActivity(), "数量超过预设值，是否确认输入准确？", new DialogJst.OnActionListener() {
                    @Override
                    public void onConfirm() {
                        mView.onQtyLoaded(0, num);
                    }

                    @Override
                    public void onCancel() {
                        mView.onQtyLoaded(-1, BigDecimal.ZERO);
                    }
                });
            } else {
                mView.onQtyLoaded(0, num);
            }
        }
    }

    /**
     * Asks GetEmptyStockJson for bins of the current sku and source type, and offers them in
     * BinInfoDialog labelled "bin(qty)", for example "A-01(0)". The picked bin goes to the view
     * and closes the dialog. Any exception while building the request is printed and dropped.
     */
    public void loadZeroBin() {
        try {
            List<Object> postParams = new ArrayList<>();
            JSONObject params = new JSONObject();
            params.put("IsInit", "false");
            final String skuid = StringUtil.getString(getCurrentItem().getJSONObject("sku"), "Skuid", "");
            params.put("SkuId", skuid);
            params.put("FromWarehouseType", getCurrentItem().getJSONArray("items").getJSONObject(0).getString("type"));
            postParams.add(params.toJSONString());

            RequestCallBack<SkuBinInfoEntity> callBack = new RequestCallBack<SkuBinInfoEntity>() {
                @Override
                public void onSuccess(SkuBinInfoEntity skuBinInfoEntity, String dalMsg) {
                    if (isViewDisable()) {
                        return;
                    }

                    if (skuBinInfoEntity != null && skuBinInfoEntity.pack_item != null && !skuBinInfoEntity.pack_item.isEmpty()) {
                        List<BinItem> items = new ArrayList<>();
                        for (SkuBinInfoEntity.PackItemBean packItemBean : skuBinInfoEntity.pack_item) {
                            String itemStr = packItemBean.bin + "(" + packItemBean.qty + ")";
                            BinItem binItem = new BinItem(packItemBean.bin, itemStr);
                            items.add(binItem);
                        }
                        final BinInfoDialog binInfoDialog = new BinInfoDialog(mView.getActivity());
                        binInfoDialog.setOnBinSelectedListener(new BinInfoDialog.OnBinSelectedListener() {
                            @Override
                            public void onBinSelected(String bin) {
                                mView.onZeroBinLoaded(bin);
                                binInfoDialog.dismiss();
                            }
                        });
                        binInfoDialog.show(items);
                    } else {
                        ToastUtil.getInstance().showToast("[" + skuid + "]暂无库存为0的仓位");
                    }
                }

                @Override
                public void onFailure(int errCode, String errMsg) {
                    if (isViewDisable()) {
                        return;
                    }
                    ToastUtil.getInstance().showToast(errMsg);
                }
            };
            JustRequestUtil.post(mView.getActivity(), "/app/wms/ToPack/ToBin.aspx", "GetEmptyStockJson", postParams, callBack);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Accepts a bin in three tiers: a bin on one of the current entry's lines, then a visible
     * suggested or empty bin from mBinInfo, then any bin the server's CheckBin confirms. Only the
     * last tier makes a request.
     */
    public void loadBinData(String bin) {
        if (StringUtil.isEmpty(bin)) {
            mView.showError("请扫描仓位！", 1);
            mView.onBinLoaded(-1);
        } else {
            mBin = bin;
            JSONArray items = getCurrentItem().getJSONArray("items");
            for (int i = 0; i < items.size(); i++) {
                String tempBin = StringUtil.getString(items.getJSONObject(i), "bin", "");
                if (bin.equalsIgnoreCase(tempBin)) {
                    mView.onBinLoaded(0);
                    return;
                }
            }

            // 在当前可见的可选仓位及空仓位中查找
            if (mBinInfo != null && !CommonUtil.isEmptyList(mBinInfo.sku_bin_items)) {
                for (int i = 0; i < mBinInfo.sku_bin_items.size(); i++) {
                    List<SkuBinInfoWhIdBean.SkuItem> skuItems = mBinInfo.sku_bin_items.get(i).SkuBinItemsWhId;
                    for (int j = 0; j < skuItems.size(); j++) {
                        SkuBinInfoWhIdBean.SkuItem skuItem = skuItems.get(j);
                        if (skuItem.localVisible && StringUtil.equalsIgnoreCase(skuItem.bin, bin)) {
                            mView.onBinLoaded(0);
                            return;
                        }
                    }

                    // Each group also has one empty-bin suggestion, and it is accepted on the same
                    // visibility rule.
                    SkuBinInfoWhIdBean.SkuItem emptyBinItem = mBinInfo.sku_bin_items.get(i).SkuEmptyBinWhId;
                    if (emptyBinItem != null && emptyBinItem.localVisible && StringUtil.equalsIgnoreCase(emptyBinItem.bin, bin)) {
                        mView.onBinLoaded(0);
                        return;
                    }
                }
            }

            List<Object> list = new ArrayList<>();
            list.add(bin);

            RequestCallBack callBack = new RequestCallBack() {
                @Override
                public void onSuccess(Object obj, String dalMsg) {
                    if (isViewDisable()) {
                        return;
                    }

                    mView.onBinLoaded(0);
                }

                @Override
                public void onFailure(int status, String strMsg) {
                    if (isViewDisable()) {
                        return;
                    }

                    mView.showError(strMsg, 1);
                    mView.onBinLoaded(-1);
                }
            };

            JustRequestUtil.post(mView.getActivity(), "/app/wms/Pack/ItemCount.aspx#isAllowReturnValue=true", "CheckBin", list, callBack);
        }
    }

    /**
     * Splits qty across the current entry's lines in order, filling each up to qty minus
     * picked_qty, and posts a map from wave_item_id to amount. For example, lines (qty 5, picked
     * 2) and (qty 4, picked 0) with qty 6 give 3 to the first line and the remaining 3 to the
     * second.
     */
    public void submitGrid(final BigDecimal qty) {
        //wave_item_id   , qty
        Map<Integer, BigDecimal> wavesMap = new HashMap<>();

        final JSONArray items = getCurrentItem().getJSONArray("items");
        BigDecimal allQty = qty;
        for (int i = 0; i < items.size(); i++) {
            JSONObject item = items.getJSONObject(i);
            BigDecimal itemQty = StringUtil.getBigDecimal(item, "qty");// 商品总数量
            BigDecimal pickedQty = StringUtil.getBigDecimal(item, "picked_qty");// 已上架数量
            // A line already full, where picked equals qty, still passes this test and is mapped
            // to 0. Once the amount runs out, the next unfilled line adds nothing and the loop
            // stops.
            if (DecimalUtil.greaterOrEqualThan(DecimalUtil.add(allQty, pickedQty), itemQty)) {
                allQty = DecimalUtil.subtract(allQty, DecimalUtil.subtract(itemQty, pickedQty));
                wavesMap.put(item.getIntValue("wave_item_id"), DecimalUtil.subtract(itemQty, pickedQty));
            } else {
                if (DecimalUtil.greaterThanZero(allQty))
                    wavesMap.put(item.getIntValue("wave_item_id"), allQty);
                break;
            }
        }

        List<Object> list = new ArrayList<>();
        JSONObject json = new JSONObject();
        // Without a pack, the source type is the entry's first line type. With a pack, it is the
        // replenish location type that loadPackData required.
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
        // The waves map is serialised as a JSON string nested inside the request object, not as a
        // nested object.
        json.put("waves", JSON.toJSONString(wavesMap));
        json.put("IsCheckProducedBatch", true);

        // Batch fields are sent only when a batch was chosen. supplier_id is read from the
        // "suppler_id" key that reBuildList writes.
        if (mCurrentPatch != null) {
            json.put("batch_id", StringUtil.getString(mCurrentPatch, "batch_id", ""));
            json.put("produced_date", StringUtil.getString(mCurrentPatch, "produced_date", ""));
            json.put("expiration_date", StringUtil.getString(mCurrentPatch, "expiration_date", ""));
            json.put("supplier_id", StringUtil.getString(mCurrentPatch, "suppler_id", ""));
        }

        list.add(json.toJSONString());
        RequestCallBack<JSONObject> callBack = new RequestCallBack<JSONObject>() {

            @Override
            public void onSuccess(JSONObject skuBins, String dalMsg) {
                if (isViewDisable()) {
                    return;
                }

                submitSuccess(qty);
            }

            @Override
            public void onFailure(int status, String strMsg) {

                if (isViewDisable()) {
                    return;
                }

                mView.showError(strMsg, 3);
                mView.onSubmitLoaded(-1, false);
            }
        };

        JustRequestUtil.post(mView.getContext(), "/app/wms/ToBin/ScatteredToBin.aspx#isAllowReturnValue=true", "ToBinJSON", list, callBack);
    }

    /**
     * Runs the same split as submitGrid again to update picked_qty locally, so the entry matches
     * what was sent. Both loops must keep the same arithmetic. mGridDone ends true only if no line
     * was left partly filled.
     */
    private void submitSuccess(BigDecimal qty) {
        final JSONArray items = getCurrentItem().getJSONArray("items");
        BigDecimal allQty = qty;
        for (int i = 0; i < items.size(); i++) {
            JSONObject item = items.getJSONObject(i);
            BigDecimal itemQty = StringUtil.getBigDecimal(item, "qty");// 商品总数量
            BigDecimal pickedQty = StringUtil.getBigDecimal(item, "picked_qty");// 已上架数量
            if (DecimalUtil.greaterOrEqualThan(DecimalUtil.add(allQty, pickedQty), itemQty)) {
                allQty = DecimalUtil.subtract(allQty, DecimalUtil.subtract(itemQty, pickedQty));
                item.put("picked_qty", itemQty);
                mGridDone = true;
            } else {
                item.put("picked_qty", DecimalUtil.add(pickedQty, allQty));
                mGridDone = false;
                break;
            }
        }

        // Clears the pack, sub-pack size and serial flag so the next scan on this entry starts
        // fresh.
        mPackId = "";
        SubPackQty = 0;
        isSkuSn = false;
        mView.onSubmitLoaded(0, mGridDone);
    }

    /**
     * Moves on from the current entry. Leaving it unfinished needs confirmation and marks the task
     * as not all done. On the last entry, the task closes directly if all were done, and otherwise
     * only after confirmation; a cancel reports false to the view.
     */
    public void nextSku() {
        if (!mGridDone) {
            allDone = false;
        }

        // An entry that was never submitted still has mGridDone false, so skipping it also asks
        // for confirmation.
        if (mSkuIndex + 1 < (mItems == null ? 0 : mItems.size())) {
            if (!mGridDone) {
                DialogJst.sendConfrimMessage(mView.getActivity(), "当前商品未完成，确定进入下一商品？",
                        new DialogJst.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                doNext();
                            }
                        });
            } else {
                doNext();
            }
        } else {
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
     * Bounds are checked again because this also runs from a confirmation callback. The UI is
     * reset before the index moves, so resetUi still sees the old entry.
     */
    private void doNext() {
        if (mSkuIndex + 1 >= (mItems == null ? 0 : mItems.size())) {
            return;
        }
        mView.resetUi();
        mSkuIndex++;
        mGridDone = false;
        isSkuSn = false;
        updateCurrentSkuInfo();
    }

    /**
     * Requests bin suggestions for the sku at the replenish source type for target warehouse id 1,
     * with no pack. The response is stored in mBinInfo, shown, and also sets mfromPackQty. A
     * failure only notifies the view.
     */
    private void getSkuBinInfoJson(String skuId) {
        LoadSkuBinBean loadSkuBinBean = new LoadSkuBinBean();
        loadSkuBinBean.IsInit = false;
        loadSkuBinBean.SkuId = skuId;
        loadSkuBinBean.PackId = "";
        loadSkuBinBean.FromWarehouseType = "bin.1.add";
        loadSkuBinBean.IsPurchaseInAndToBin = false;
        loadSkuBinBean.IsCombine = false;
        loadSkuBinBean.ToBinWhIds = new ArrayList<>();
        loadSkuBinBean.ToBinWhIds.add(Integer.parseInt("1"));

        JustRequestUtil.postWebapi(mView.getActivity(), 10005, "/webapi/WmsApi/SkuBinQuery/LoadAndCalcSkuBinInfos",
                loadSkuBinBean, new DataListener<SkuBinInfoWhIdBean>() {
                    @Override
                    public void onSuccess(int eventNo, BaseResponse<SkuBinInfoWhIdBean> baseResponse) {

                        if (isViewDisable()) {
                            return;
                        }

                        if (baseResponse.isSuccess() && baseResponse.hasData()) {
                            mBinInfo = baseResponse.data;
                            // With batches off, the first suggested bin replaces the line-based
                            // suggestion. With batches on, the suggestion stays the entry line's
                            // bin.
                            if (!WmsConfig.getInstance().getConfig().EnableProducedBatch && !CommonUtil.isEmptyList(mBinInfo.sku_bin_items)
                                    && !CommonUtil.isEmptyList(mBinInfo.sku_bin_items.get(0).SkuBinItemsWhId)) {
                                mRecommendBinInfo = mBinInfo.sku_bin_items.get(0).SkuBinItemsWhId.get(0).bin;
                            }
                            mfromPackQty = baseResponse.data.fromPackQty;
                            mView.showBinList(mBinInfo);
                        } else {
                            mView.showError(baseResponse.msg, 3);
                        }
                    }

                    @Override
                    public void onFailure(int errorFrom, BaseResponse<SkuBinInfoWhIdBean> baseResponse) {

                        if (isViewDisable()) {
                            return;
                        }

                        mView.onSkuBinInfoJsonFail();
                    }
                });
    }

    /**
     * A scan may be a JSON object with a pack_id field or plain text. Both are normalised with
     * formatPackId, and the parse exception is the signal to use the raw text.
     */
    private String getPackId(String pack_id) {
        String packId;
        try {
            ScanModel model = JSON.parseObject(pack_id, ScanModel.class);
            packId = mView.getActivity().formatPackId(model.pack_id);
        } catch (Exception e) {
            e.printStackTrace();
            packId = mView.getActivity().formatPackId(pack_id);
        }
        return packId;
    }

    /**
     * 生产批次情况下按明细拆分返回的数据，每条明细对应一个批次
     */
    private JSONArray reBuildList(JSONArray oldList) {
        // A server row with N lines becomes N entries, each with one line and sharing the row's
        // sku object and subPackList. The sku gets a "batch" array of N records in line order, so
        // row [l0, l1] gives two entries and batch [b0, b1]. isAllowFreePick defaults to false
        // when absent.
        if (WmsConfig.getInstance().getConfig().EnableProducedBatch) {
            JSONArray ret = new JSONArray();
            for (int i = 0; i < oldList.size(); i++) {
                JSONObject tempObj = oldList.getJSONObject(i);
                JSONObject tempSkuObj = tempObj.getJSONObject("sku");
                JSONArray tempItemsArr = tempObj.getJSONArray("items");
                JSONArray tempSubPackArr = tempObj.getJSONArray("subPackList");
                JSONArray skuBatchArr = new JSONArray();
                for (int j = 0; j < tempItemsArr.size(); j++) {
                    JSONObject tempObj1 = new JSONObject();
                    JSONArray tempArr = new JSONArray();
                    JSONObject tempSkuObj1 = new JSONObject();

                    tempArr.add(tempItemsArr.get(j));
                    tempObj1.put("sku", tempSkuObj);
                    tempObj1.put("items", tempArr);
                    tempObj1.put("isAllowFreePick", tempObj.getBoolean("isAllowFreePick") != null ? tempObj.getBoolean("isAllowFreePick") : false);
                    tempObj1.put("subPackList", tempSubPackArr);
                    tempSkuObj1.put("batch_id", StringUtil.getString(tempItemsArr.getJSONObject(j), "batch_id", ""));
                    tempSkuObj1.put("produced_date", StringUtil.getString(tempItemsArr.getJSONObject(j), "produced_date", ""));
                    tempSkuObj1.put("expiration_date", StringUtil.getString(tempItemsArr.getJSONObject(j), "expiration_date", ""));
                    tempSkuObj1.put("suppler_id", StringUtil.getString(tempItemsArr.getJSONObject(j), "suppler_id", ""));
                    tempSkuObj1.put("supplier_name", StringUtil.getString(tempItemsArr.getJSONObject(j), "supplier_name", ""));
                    skuBatchArr.add(tempSkuObj1);
                    ret.add(tempObj1);
                }
                tempSkuObj.put("batch", skuBatchArr);
            }
            return ret;
        } else {
            return oldList;
        }
    }

    /**
     * Callbacks the presenter uses to drive the screen. The int arguments carry the status codes
     * passed above; for example, onSkuLoaded gets 0 after a sku passes every check and -1 on any
     * rejection.
     */
    public interface ErpToBinTaskReplenishView extends IView {

        boolean needJumpSkuList(SkuInfo skuInfo);

        ErpBaseActivity getActivity();

        void onPackLoaded(int i, String pack_id, JSONObject tempPack);

        void onSkuLoaded(int i, String tempId, SkuInfo sku, boolean hasBatch);

        void onSubmitLoaded(int i, boolean mGridDone);

        void updateCurrentSkuInfoUi(int mSkuIndex);

        void onTaskClosed(boolean b, String wave_id);

        void onAssignSkuLoaded(String skuId);

        void onQtyLoaded(int i, BigDecimal bigDecimal);

        void onBinLoaded(int i);

        void onZeroBinLoaded(String bin);

        void showBinList(SkuBinInfoWhIdBean binInfo);

        void onProductBatchLoaded(int i, JSONObject obj);

        void resetUi();

        void onSkuBinInfoJsonFail();
    }

    /**
     * Every network callback calls this first, so no UI work runs once the view is detached or its
     * activity is finishing.
     */
    private boolean isViewDisable(){
        return mView == null || mView.getActivity() == null || mView.getActivity().isFinishing();
    }

}
