/*
 * Runs one scattered put-away task on a handheld: it loads the wave's entries from the server,
 * walks them one at a time through mSkuIndex, checks each scanned sku or unique code, bin and
 * quantity, then posts the put-away and moves on. Control runs loadTaskData, then
 * updateCurrentSkuInfo (which fetches bin suggestions), then loadSkuData and checkSku, then
 * loadBinData, loadQtyData, submitGrid and submitSuccess, then nextSku and doNext, and finally
 * closeTask. The steps share mItems, mSkuIndex, mSkuSn, mSnList, mCurrentPatch, mBin, mBinInfo and
 * mfromPackQty. submitGrid relies on the bin saved by loadBinData and on the code and batch saved
 * by checkSku or showBatch. Every asynchronous callback checks isViewDisable before it touches the
 * view.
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

/**
 * Presenter for a single wave. The view calls the public methods in task order, and the presenter
 * answers through the status callbacks of ErpToBinTaskScatteredView, where 0 means success and -1
 * means rejected or reset.
 */
public class ErpToBinTaskInCountPresenter extends MVPBasePresenter<ErpToBinTaskInCountPresenter.ErpToBinTaskScatteredView> {
    /**
     * 波次，任务唯一id
     */
    private String wave_id = "";
    /**
     * 任务条目
     */
    private JSONArray mItems;
    /**
     * 当前上架条目
     */
    private int mSkuIndex = 0;
    /**
     * 扫描唯一码列表
     */
    private final List<String> mSnList = new ArrayList<>();
    /**
     * 当前SN
     */
    private String mSkuSn = "";
    /**
     * 每箱数量（扫码数量）
     */
    private int SubPackQty = 0;
    /**
     * 推荐库位
     */
    private String mRecommendBinInfo = "";
    /**
     * 上架库位
     */
    private String mBin;
    /**
     * Position chosen in the batch dialog. showBatch sets it back to 0 each time it builds a
     * dialog, so the preselected first row is taken if the user presses OK without clicking.
     */
    private int index = 0;
    /**
     * 当前条目上架完成
     */
    private boolean mGridDone = false;
    /**
     * 所有条目完成
     */
    private boolean allDone = true;
    /**
     * 是否扫描的sn
     */
    private boolean isSkuSn = false;
    /**
     * 当前正在上架的批次
     */
    private JSONObject mCurrentPatch;
    /**
     * 指定上架的商品编码
     */
    private final String mAssignSkuId;
    /**
     * Compared exactly with a row's pack_id, but only when EnableProducedBatch is on. It decides
     * which of several entries of the assigned sku becomes current.
     */
    private final String mAssignPackId;
    /**
     * 是否指定商品上架
     */
    private final boolean isAssignSku;

    /**
     * Bin suggestions for the current sku from LoadAndCalcSkuBinInfos. showBatch rewrites the
     * localVisible flags of its items, and loadBinData accepts any visible bin in it without
     * asking the server.
     */
    private SkuBinInfoWhIdBean mBinInfo;

    /**
     * Stock available to put away, taken from the bin-suggestion response. loadQtyData uses it as
     * the upper limit for the entered quantity.
     */
    private BigDecimal mfromPackQty;

    /**
     * isAssignSku is true whenever assignSkuId is non-empty, and then loadTaskData jumps straight
     * to that sku instead of starting at entry 0.
     */
    public ErpToBinTaskInCountPresenter(ErpToBinTaskScatteredView view, String waveId, String assignSkuId, String assignPackId) {
        super(view);
        wave_id = waveId;
        mAssignSkuId = assignSkuId;
        mAssignPackId = assignPackId;
        isAssignSku = !StringUtil.isEmpty(assignSkuId);
    }


    /**
     * Before the task has loaded this returns an empty object, so callers that read "items" or
     * "sku" from it get no data.
     */
    public JSONObject getCurrentItem() {
        if (mItems == null)
            return new JSONObject();
        return mItems.getJSONObject(mSkuIndex);
    }

    public String getRecommendBinInfo() {
        return mRecommendBinInfo;
    }

    /**
     * True while a scanned unique code is waiting to be submitted in mSkuSn, or while the last
     * checked scan was recognised as a unique code. submitSuccess and doNext clear isSkuSn, and a
     * later non-unique-code scan clears mSkuSn.
     */
    public boolean isSnInput() {
        return !StringUtil.isEmpty(mSkuSn) || isSkuSn;
    }

    /**
     * Items per box, taken from the last scanned sku. loadSkuData sets it back to 0 before each
     * lookup and submitSuccess does so after each put-away, so a stale box size is never reused.
     */
    public int getSubPackQty() {
        return SubPackQty;
    }

    public boolean isAssignSku() {
        return isAssignSku;
    }

    /**
     * Batch picked for the current entry, either automatically by afterCheckSku or by hand in
     * showBatch. It is null when no batch applies, and checkSku clears it on every scan.
     */
    public JSONObject getCurrentPatch() {
        return mCurrentPatch;
    }

    /**
     * 加载任务
     */
    public void loadTaskData() {
        // Posts the wave id to CalcToBinPDA. The reply is parsed as an array and reshaped by
        // reBuildList. An empty task is closed at once; otherwise the view is either moved to the
        // assigned sku or shown entry 0.
        List<Object> params = new ArrayList<>();
        params.add(wave_id);
        final String url = "/app/wms/ToBin/ScatteredToBin.aspx#isAllowReturnValue=true";
        final String method = "CalcToBinPDA";
        JustRequestUtil.post(mView.getContext(), url, method, params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(Object o, String msg) {
                if (isViewDisable())
                    return;
                // A successful call with no body is still an error. mItems is left as it was, so
                // the view keeps any entries it already shows.
                if (o == null) {
                    mView.showError(mView.getContext().getString(R.string.error_msg), 3);
                    return;
                }
                mItems = reBuildList(JSON.parseArray(o.toString()));
                if (mItems.size() > 0) {
                    if (isAssignSku) {
                        handleAssignSkuInfo();
                    } else {
                        updateCurrentSkuInfo();
                    }
                } else {
                    closeTask(); // 关闭任务界面
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (isViewDisable())
                    return;
                mView.showError(msg, 3);
            }
        });
    }

    /**
     * Shows the first row's bin as the recommendation straight away, then starts the
     * bin-suggestion request. When batch management is off, that request may later replace the
     * recommendation with the first suggested bin. The view is refreshed before that reply
     * arrives.
     */
    public void updateCurrentSkuInfo() {
        mRecommendBinInfo = StringUtil.getString(getCurrentItem().getJSONArray("items").getJSONObject(0),
                "bin", "");
        getSkuBinInfoJson(StringUtil.getString(getCurrentItem().getJSONObject("sku"), "Skuid"));
        mView.updateCurrentSkuInfoUi(mSkuIndex);
    }

    /**
     * Walks every row of every entry and stops at the first row whose sku_id equals the assigned
     * sku, ignoring case. With batch management on, the row's pack_id must also match
     * mAssignPackId. The labelled break leaves both loops at once. If no row matches, mSkuIndex
     * keeps its old value, which is 0 on the first load. Afterwards the assigned id is fed to
     * loadSkuData as both input and sku id, as if it had been scanned.
     */
    private void handleAssignSkuInfo() {
        patchBreak:
        for (int i = 0; i < mItems.size(); i++) {
            JSONObject item = mItems.getJSONObject(i);
            if (item == null) continue;
            JSONArray items = item.getJSONArray("items");
            if (items == null) continue;
            for (int j = 0; j < items.size(); j++) {
                JSONObject jsonObject = items.getJSONObject(j);
                if (jsonObject != null
                        && StringUtil.getString(jsonObject, "sku_id", "").equalsIgnoreCase(mAssignSkuId)) {
                    if (!WmsConfig.getInstance().getConfig().EnableProducedBatch) {
                        mSkuIndex = i;
                        break patchBreak;
                    } else {
                        if (TextUtils.equals(StringUtil.getString(jsonObject, "pack_id", ""), mAssignPackId)) {
                            mSkuIndex = i;
                            break patchBreak;
                        }
                    }
                }
            }
        }

        updateCurrentSkuInfo();
        mView.onSkuLoaded(-1, mAssignSkuId, null, false);
        loadSkuData(mAssignSkuId, mAssignSkuId);
    }

    /**
     * @param input     扫码输入
     * @param inputSkuId 商品编码
     */
    public void loadSkuData(String input, final String inputSkuId) {
        // An id already in mSnList is a unique code whose put-away has already been submitted, so
        // scanning it again is refused before any request is made.
        if (StringUtil.isEmpty(inputSkuId)) {
            mView.showError("商品编码不能为空！", 1);
            return;
        } else if (mSnList.contains(inputSkuId)) {
            mView.showError("该唯一码已扫描", 2);
            mView.onSkuLoaded(-1, null, null, false);
            return;
        }

        // Cleared before the lookup so that a failed or rejected scan cannot leave the previous
        // sku's box size in place. checkSku only sets it when the loaded sku has a positive box
        // size.
        this.SubPackQty = 0;
        CommonRequest.getSkuInfo(mView.getActivity(), Scan.Shelve, input, inputSkuId, new CommonRequest.OnSkuLoadListener() {
            @Override
            public void onSkuLoaded(AjaxInfo msg) {
                if (isViewDisable())
                    return;
                if (msg == null) {
                    mView.onSkuLoaded(-1, null, null, false);
                    mView.showError(mView.getContext().getString(R.string.error_msg), 3);
                } else if (msg.IsSuccess) {
                    //检查商品是否开启仓内操作必须扫描唯一码的限制
                    SkuInfo skuInfo = (SkuInfo) msg.Obj;
                    // A sku that requires unique-code scanning inside the warehouse is refused
                    // when it was scanned by a plain code. The view is reset with -1.
                    if (SkuUtil.isInvalidByBinMustScanSn(skuInfo)) {
                        DialogJst.showError(mView.getActivity(), "开启仓内操作强制扫描唯一码，请扫描唯一码/序列号", 3);
                        mView.onSkuLoaded(-1, null, null, false);
                        return;
                    }
                    // For the assigned sku, when the loaded SkuId matches, the view's
                    // needJumpSkuList hook is skipped. In every other case checkSku runs only when
                    // that hook returns false; if it returns true, nothing further happens here.
                    if (isAssignSku && inputSkuId.equalsIgnoreCase(skuInfo.SkuId)) {
                        checkSku(skuInfo);
                    } else if (!mView.needJumpSkuList(skuInfo)) {
                        checkSku(skuInfo);
                    }
                } else {
                    mView.onSkuLoaded(-1, null, null, false);
                    mView.showError(msg.ErrorMsg, 3);
                }
            }
        });
    }

    /**
     * Accepts a scan only for the current entry. The loaded SkuId must equal the entry's Skuid or
     * SkuCode, ignoring case. A plain sku code clears any pending unique code and continues. A
     * unique code must also belong to the entry's NumSkuId and must not be in mSnList yet. Every
     * other outcome shows an error and resets the view with -1.
     */
    private void checkSku(SkuInfo info) {
        mCurrentPatch = null;

        if (info.SubPackQty > 0) {
            this.SubPackQty = info.SubPackQty;
        }
        // The scan counts as a unique code when the scanned text is a unique code of either the
        // sku's NumSkuId or its SkuId.
        isSkuSn = CommonRequest.isSkuSN(info.ScanSkuId, info.NumSkuId) || CommonRequest.isSkuSN(info.ScanSkuId,
                info.SkuId);
        String sn = info.SkuId;
        JSONObject currentConsignForOrderBatch = getCurrentItem().getJSONObject("sku");
        if (currentConsignForOrderBatch != null
                && (sn.equalsIgnoreCase(currentConsignForOrderBatch.getString("Skuid"))
                || sn.equalsIgnoreCase(currentConsignForOrderBatch.getString("SkuCode")))) {
            if (!isSkuSn) {
                mSkuSn = "";
                afterCheckSku(currentConsignForOrderBatch, sn, info);
            } else if (CommonRequest.isSkuSN(info.ScanSkuId, currentConsignForOrderBatch.getString("NumSkuId"))) {
                if (!mSnList.contains(info.ScanSkuId)) {
                    // The scanned code is kept in mSkuSn and sent as skuSn with the next submit,
                    // and recorded in mSnList once that submit succeeds.
                    mSkuSn = info.ScanSkuId;
                    // For a unique code, the id passed on to the view is worked out by the
                    // activity from the sku id, not taken from the raw scan.
                    afterCheckSku(currentConsignForOrderBatch, mView.getActivity().calcScanSkuId(sn), info);
                } else {
                    mView.showError("该唯一码已扫描", 2);
                    mView.onSkuLoaded(-1, null, null, false);
                }
            } else {
                mView.showError("该商品不是提示商品！", 2);
                mView.onSkuLoaded(-1, null, null, false);
            }
        } else {
            mView.showError("该商品不是提示商品！", 2);
            mView.onSkuLoaded(-1, null, null, false);
        }
    }

    /**
     * 检查是否有效期批次商品
     */
    private void afterCheckSku(JSONObject currentConsignForOrderBatch, String sn, SkuInfo info) {
        // A batch is only picked when produced-batch management is on and reBuildList has attached
        // a non-empty batch array to the sku.
        boolean isProductBatch = WmsConfig.getInstance().getConfig().EnableProducedBatch
                && currentConsignForOrderBatch.containsKey("batch")
                && currentConsignForOrderBatch.getJSONArray("batch").size() > 0;
        if (isProductBatch) {
            // Uses the batch at the entry's position among this sku's entries when the sku's batch
            // array is that long, otherwise its first batch.
            int batchIndex = 0;
            // reBuildList places the same sku object in every entry split from one server element,
            // so this reference comparison counts the earlier entries of that element. Example:
            // sku A split into entries 0, 1 and 2 with mSkuIndex 2 gives batchIndex 2, which is
            // the batch built from A's third row.
            for (int i = 0; i < mSkuIndex; i++) {
                if (mItems.getJSONObject(i).getJSONObject("sku") == currentConsignForOrderBatch) batchIndex++;
            }
            mCurrentPatch = batchIndex < currentConsignForOrderBatch.getJSONArray("batch").size()
                    ? currentConsignForOrderBatch.getJSONArray("batch").getJSONObject(batchIndex)
                    : currentConsignForOrderBatch.getJSONArray("batch").getJSONObject(0);
        }
        // The last argument tells the view whether the entry is batch-managed, in which case
        // mCurrentPatch now holds its batch.
        mView.onSkuLoaded(0, sn, info, isProductBatch);
    }

    /**
     * Lists the current sku's batches that have a non-empty batch_id. Each label shows batch id,
     * produced date and supplier, plus the expiration date when the stored key_expiration_date
     * preference is on. On OK the chosen batch becomes mCurrentPatch and the suggested bins are
     * filtered to that batch. Android dismisses an AlertDialog after a button click, so after OK
     * the view receives status 0 and then status 1; cancelling gives only 1. Any exception is
     * printed and the dialog is not shown.
     */
    public void showBatch() {
        try {
            JSONObject sku = mItems.getJSONObject(mSkuIndex).getJSONObject("sku");
            final JSONArray jsonArray = new JSONArray();
            if (sku.containsKey("batch") && sku.getJSONArray("batch") != null) {
                for (int i = 0; i < sku.getJSONArray("batch").size(); i++) {
                    if (!StringUtil.isEmpty(StringUtil.getString(sku.getJSONArray("batch").getJSONObject(i),
                            "batch_id", ""))) {
                        jsonArray.add(sku.getJSONArray("batch").getJSONObject(i));
                    }
                }
            } else {
                // With no batch key at all the dialog is not shown. A batch array holding only
                // empty ids still opens a dialog with no rows.
                mView.showError("没有可选生产批次", 1);
                return;
            }

            String[] batchs = new String[jsonArray.size()];
            for (int i = 0; i < jsonArray.size(); i++) {
                if (JustSP.get().getBoolean("key_expiration_date", false)) {
                    batchs[i] = String.format("%s / %s / %s / %s",
                            StringUtil.getString(jsonArray.getJSONObject(i), "batch_id", ""),
                            mView.getActivity().formatProductionBatch(StringUtil.getString(jsonArray.getJSONObject(i),
                                    "produced_date", ""), true, ""),
                            mView.getActivity().formatProductionBatch(StringUtil.getString(jsonArray.getJSONObject(i),
                                    "expiration_date", ""), false, ""),
                            StringUtil.getString(jsonArray.getJSONObject(i), "supplier_name", ""));
                } else {
                    batchs[i] = String.format("%s / %s / %s",
                            StringUtil.getString(jsonArray.getJSONObject(i), "batch_id", ""),
                            mView.getActivity().formatProductionBatch(StringUtil.getString(jsonArray.getJSONObject(i),
                                    "produced_date", ""), true, ""),
                            StringUtil.getString(jsonArray.getJSONObject(i), "supplier_name", ""));
                }
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(mView.getActivity());
            builder.setTitle("请选择批次");
            index = 0;
            builder.setSingleChoiceItems(batchs, 0, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    index = which;
                }
            });
            builder.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            JSONObject batch = null;
                            if (mItems != null && mSkuIndex < mItems.size()) {
                                JSONArray batchArray = jsonArray;
                                if (batchArray != null && index < batchArray.size())
                                    batch = batchArray.getJSONObject(index);
                            }
                            mCurrentPatch = batch;
                            //更改商品箱内列表
                            if (mBinInfo != null && !CommonUtil.isEmptyList(mBinInfo.sku_bin_items)) {
                                for (int i = 0; i < mBinInfo.sku_bin_items.size(); i++) {
                                    List<SkuBinInfoWhIdBean.SkuItem> items = mBinInfo.sku_bin_items.get(i).SkuBinItemsWhId;
                                    for (int i1 = 0; i1 < items.size(); i1++) {
                                        SkuBinInfoWhIdBean.SkuItem item = items.get(i1);
                                        JSONObject newJO = new JSONObject();
                                        newJO.put("batch_id", item.batchId);
                                        newJO.put("produced_date", item.created);
                                        newJO.put("suppler_id", item.supplierId);
                                        item.localVisible = isSameBatch(mCurrentPatch, newJO);
                                    }
                                }
                                // The list is only redrawn when suggestions exist; the batch
                                // choice itself is still reported below.
                                mView.showBinList(mBinInfo);
                            }
                            mView.onProductBatchLoaded(0, batch);
                        }
                    });
            Dialog dlg = builder.create();
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mView.onProductBatchLoaded(1, null);
                }
            });
            dlg.show();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 判断是否同一批次
     */
    private boolean isSameBatch(JSONObject prevBatch, JSONObject nowBatch) {
        // With rule 0 or 1, two batches match when their batch_id values are equal and their
        // produced dates are equal after the activity formats them. Rule 2 also requires equal
        // suppler_id values read as ints, where a missing id counts as 0. Any other rule value
        // returns false, which hides every suggested bin in showBatch.
        if (WmsConfig.getInstance().getConfig().ProducedBatchWarehouseRules == 0
                || WmsConfig.getInstance().getConfig().ProducedBatchWarehouseRules == 1) {
            return TextUtils.equals(StringUtil.getString(prevBatch, "batch_id", ""), StringUtil.getString(nowBatch
                    , "batch_id", ""))
                    && TextUtils.equals(mView.getActivity().formatProductionBatch(StringUtil.getString(
                    prevBatch, "produced_date", ""), true, ""), mView.getActivity().formatProductionBatch(
                    StringUtil.getString(nowBatch, "produced_date", ""), true, ""));

        } else if (WmsConfig.getInstance().getConfig().ProducedBatchWarehouseRules == 2) {
            return TextUtils.equals(StringUtil.getString(prevBatch, "batch_id", ""), StringUtil.getString(nowBatch
                    , "batch_id", ""))
                    && TextUtils.equals(mView.getActivity().formatProductionBatch(StringUtil.getString(
                    prevBatch, "produced_date", ""), true, ""), mView.getActivity().formatProductionBatch(
                    StringUtil.getString(nowBatch, "produced_date", ""), true, ""))
                    && StringUtil.getIntValue(prevBatch, "suppler_id", 0) == StringUtil.getIntValue(nowBatch
                , "suppler_id", 0);
        }
        return false;
    }

    /**
     * 关闭任务
     */
    public void closeTask() {
        // Posts the wave id to CloseScatteredToBinTask. On success the view is told the task
        // closed; on failure the task stays open and the message is shown.
        List<Object> params = new ArrayList<>();
        params.add(wave_id);
        JustRequestUtil.post(mView.getContext(), "/app/wms/ToBin/ScatteredToBin.aspx#isAllowReturnValue=true",
                "CloseScatteredToBinTask", params, new RequestCallBack<Object>() {
                    @Override
                    public void onSuccess(Object o, String msg) {
                        if (isViewDisable())
                            return;
                        mView.onTaskClosed(true, wave_id); // 关闭任务界面
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        if (isViewDisable())
                            return;
                        mView.showError(msg, 3);
                    }
                });
    }

    /**
     * Refuses amounts that are zero or less, or at or above DecimalUtil.MaxInputCount. It then
     * checks the amount against mfromPackQty. Because && binds tighter than ||, the plain
     * comparison applies only when mfromPackQty is positive. A box comparison applies separately
     * when SubPackQty is positive: for example, with SubPackQty 12 and input 5 the total is 60,
     * which is refused when mfromPackQty is 50. Amounts at or above the locally set maximum need
     * confirmation, and cancelling reports -1 with zero.
     */
    public void loadQtyData(final String qty) {
        final BigDecimal qtyDec = DecimalUtil.toBigDecimal(qty);
        if (DecimalUtil.smallerAndEqualZero(qtyDec)
                || DecimalUtil.greaterOrEqualThan(qtyDec, DecimalUtil.MaxInputCount)) {
            mView.showError(mView.getContext().getString(R.string.err_number_out), 2);
            return;
        }
        //此次上架数量不能大于总数量
        if (DecimalUtil.greaterThanZero(mfromPackQty) &&
                DecimalUtil.greaterThan(qtyDec, mfromPackQty) || (SubPackQty > 0 && DecimalUtil.greaterThan(
                        DecimalUtil.multiply(SubPackQty, qtyDec), mfromPackQty))) {
            mView.showError("箱及暂存位数量为" + mfromPackQty + ", 输入的数量大于箱及暂存位数量", 2);
            return;
        }
        if (DecimalUtil.greaterOrEqualThan(qtyDec, QtyUtil.getLocalQtyMax())) {
            DialogJst.sendConfrimMessage(mView.getActivity(), "数量超过预设值，是否确认输入准确？", new DialogJst.OnActionListener() {
                @Override
                public void onConfirm() {
                    // The view receives the entered number itself, not the number multiplied by
                    // the box size.
                    mView.onQtyLoaded(0, qtyDec);
                }

                @Override
                public void onCancel() {
                    mView.onQtyLoaded(-1, BigDecimal.ZERO);
                }
            });
            return;
        }
        mView.onQtyLoaded(0, qtyDec);
    }

    /**
     * Saves the bin before checking it, so submitGrid sends the last scanned bin even when the
     * server check fails. A bin is accepted locally when it matches any row of the current entry,
     * ignoring case, or any visible suggested bin or visible empty bin. Only an unknown bin is
     * sent to CheckBin.
     */
    public void loadBinData(String bin) {
        if (StringUtil.isEmpty(bin)) {
            mView.showError("请扫描仓位！", 1);
            mView.onBinLoaded(-1);
            return;
        }
        this.mBin = bin;

        // 当前条目里的仓位则直接成功
        JSONArray array = getCurrentItem().getJSONArray("items");
        for (int i = 0; i < array.size(); i++) {
            if (bin.equalsIgnoreCase(StringUtil.getString(array.getJSONObject(i), "bin", ""))) {
                mView.onBinLoaded(0);
                return;
            }
        }
        //列表里的仓位则直接成功
        if (mBinInfo != null && !CommonUtil.isEmptyList(mBinInfo.sku_bin_items)) {
            for (int i = 0; i < mBinInfo.sku_bin_items.size(); i++) {
                List<SkuBinInfoWhIdBean.SkuItem> items = mBinInfo.sku_bin_items.get(i).SkuBinItemsWhId;
                for (int i1 = 0; i1 < items.size(); i1++) {
                    SkuBinInfoWhIdBean.SkuItem item = items.get(i1);
                    if (item.localVisible) {
                        if (StringUtil.equalsIgnoreCase(item.bin, bin)) {
                            mView.onBinLoaded(0);
                            return;
                        }
                    }
                }
                // Each suggestion group may also offer one empty bin, and it follows the same
                // visibility rule as the stocked bins.
                SkuBinInfoWhIdBean.SkuItem emptyItem = mBinInfo.sku_bin_items.get(i).SkuEmptyBinWhId;
                if (emptyItem != null && emptyItem.localVisible) {
                    if (StringUtil.equalsIgnoreCase(emptyItem.bin, bin)) {
                        mView.onBinLoaded(0);
                        return;
                    }
                }
            }
        }

        List<Object> params = new ArrayList<>();
        params.add(bin);
        JustRequestUtil.post(mView.getActivity(),
                "/app/wms/Pack/ItemCount.aspx#isAllowReturnValue=true", "CheckBin", params, new RequestCallBack() {
                    @Override
                    public void onSuccess(Object o, String msg) {
                        if (isViewDisable())
                            return;
                        mView.onBinLoaded(0);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        if (isViewDisable())
                            return;
                        mView.showError(msg, 1);
                        mView.onBinLoaded(-1);
                    }
                });
    }

    /**
     * Spreads the amount over the entry's rows in order, filling each row's remaining qty minus
     * picked_qty before moving on. Example: rows (qty 10, picked 4) and (qty 5, picked 0) with
     * input 8 give the first row 6, leaving 2. The second row needs 5, so it gets 2 and the loop
     * stops, producing waves {first: 6, second: 2}. A row that is already full is listed with 0.
     * Any amount beyond what all rows still need is in no row, while qty still carries the full
     * input.
     */
    public void submitGrid(final BigDecimal qty) {
        BigDecimal tempQty = qty;
        Map<Integer, BigDecimal> apsMap = new HashMap<>();
        JSONArray array = getCurrentItem().getJSONArray("items");
        for (int i = 0; i < array.size(); i++) {
            JSONObject object = array.getJSONObject(i);
            BigDecimal single_qty = StringUtil.getBigDecimal(object, "qty");
            BigDecimal picked_qty = StringUtil.getBigDecimal(object, "picked_qty");
            if (DecimalUtil.greaterOrEqualThan(DecimalUtil.add(tempQty, picked_qty), single_qty)) {
                tempQty = DecimalUtil.subtract(tempQty, DecimalUtil.subtract(single_qty, picked_qty));
                apsMap.put(object.getIntValue("wave_item_id"), DecimalUtil.subtract(single_qty, picked_qty));
            } else {
                if (DecimalUtil.greaterThanZero(tempQty)) {
                    apsMap.put(object.getIntValue("wave_item_id"), tempQty);
                }
                break;
            }
        }
        List<Object> params = new ArrayList<>();
        JSONObject json = new JSONObject();
        // The source warehouse type is always read from the entry's first row.
        json.put("fromWarehouseType", mItems.getJSONObject(mSkuIndex).getJSONArray("items").getJSONObject(0).getString("type"));
        json.put("bin", mBin);
        json.put("fromPackId", "");
        json.put("skuId", StringUtil.getString(getCurrentItem().getJSONObject("sku"), "Skuid"));
        json.put("skuSn", mSkuSn);
        json.put("qty", qty);
        json.put("wave_id", wave_id);
        json.put("waves", JSON.toJSONString(apsMap));
        // Batch fields are sent only when a batch has been picked. The supplier id is read from
        // the suppler_id key that reBuildList and showBatch write.
        json.put("IsCheckProducedBatch", true);
        if (mCurrentPatch != null) {
            json.put("batch_id", StringUtil.getString(mCurrentPatch, "batch_id", ""));
            json.put("produced_date", StringUtil.getString(mCurrentPatch, "produced_date", ""));
            json.put("expiration_date", StringUtil.getString(mCurrentPatch, "expiration_date", ""));
            json.put("supplier_id", StringUtil.getString(mCurrentPatch, "suppler_id", ""));
        }
        // The whole request goes as one JSON string in a single positional parameter.
        params.add(json.toJSONString());
        JustRequestUtil.post(mView.getContext(), "/app/wms/ToBin/ScatteredToBin.aspx#isAllowReturnValue=true",
                "ToBinJSON", params, new RequestCallBack<JSONObject>() {
                            @Override
                            public void onSuccess(JSONObject o, String msg) {
                                if (isViewDisable())
                                    return;
                                submitSuccess(qty);
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                if (isViewDisable())
                                    return;
                                mView.showError(msg, 3);
                                mView.onSubmitLoaded(-1, false);
                            }
                        }
        );
    }

    /**
     * Repeats the split from submitGrid on the local rows so that picked_qty matches what the
     * server recorded. mGridDone ends true only when the loop runs to the end with every row
     * filled. In the submitGrid example the rows become picked 10 and 2, so mGridDone is false.
     * The submitted unique code is added to mSnList, and the box size and the unique-code flag are
     * cleared for the next scan.
     */
    private void submitSuccess(BigDecimal qty) {
        BigDecimal tempQty = qty;
        JSONArray array = getCurrentItem().getJSONArray("items");
        for (int i = 0; i < array.size(); i++) {
            JSONObject object = array.getJSONObject(i);
            BigDecimal single_qty = StringUtil.getBigDecimal(object, "qty");
            BigDecimal picked_qty = StringUtil.getBigDecimal(object, "picked_qty");
            if (DecimalUtil.greaterOrEqualThan(DecimalUtil.add(tempQty, picked_qty), single_qty)) {
                tempQty = DecimalUtil.subtract(tempQty, DecimalUtil.subtract(single_qty, picked_qty));
                object.put("picked_qty", single_qty);
                mGridDone = true;
            } else {
                object.put("picked_qty", DecimalUtil.add(picked_qty, tempQty));
                mGridDone = false;
                break;
            }
        }
        if (!StringUtil.isEmpty(mSkuSn) && !mSnList.contains(mSkuSn)) {
            mSnList.add(mSkuSn);
        }
        SubPackQty=0;
        isSkuSn=false;
        mView.onSubmitLoaded(0, mGridDone);
    }

    /**
     * allDone stays false for good once any entry is left unfinished. Before the last entry,
     * moving on from an unfinished entry needs confirmation. On the last entry the task closes at
     * once if everything was finished; otherwise the user confirms, and cancelling reports
     * onTaskClosed(false).
     */
    public void nextSku() {
        allDone = mGridDone ? allDone : false;
        if ((mSkuIndex + 1 < (mItems != null ? mItems.size() : 0))) {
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
            if (allDone) {
                closeTask();
            } else {
                DialogJst.sendConfrimMessage(mView.getActivity(), "结束任务",
                        "部分商品未上架，确定结束？",
                        new DialogJst.OnActionListener() {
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
     * The view is reset before the index moves. mSkuSn and mCurrentPatch are kept here and are
     * cleared by the next checkSku.
     */
    private void doNext() {
        mView.resetUi();
        mSkuIndex++;
        mGridDone = false;
        isSkuSn = false;
        updateCurrentSkuInfo();
    }

    /**
     * Requests bin suggestions with fixed settings: warehouse type "in", one target warehouse id
     * of 1, and no pack or combine. On success it stores the suggestions and mfromPackQty and
     * shows the list. With batch management off, the first bin of the first group becomes the
     * recommendation.
     */
    private void getSkuBinInfoJson(String skuId) {
        LoadSkuBinBean bean = new LoadSkuBinBean();
        bean.IsInit = false;
        bean.SkuId = skuId;
        bean.PackId = "";
        bean.FromWarehouseType = "in";
        bean.IsPurchaseInAndToBin = false;
        bean.IsCombine = false;
        bean.ToBinWhIds = new ArrayList<>();
        bean.ToBinWhIds.add(Integer.parseInt("1"));

        JustRequestUtil.postWebapi(mView.getActivity(), 10005,
                "/webapi/WmsApi/SkuBinQuery/LoadAndCalcSkuBinInfos", bean,
                new DataListener<SkuBinInfoWhIdBean>() {
                    @Override
                    public void onSuccess(int eventId, BaseResponse<SkuBinInfoWhIdBean> response) {
                        if (isViewDisable())
                            return;
                        if (response.isSuccess() && response.hasData()) {
                            mBinInfo = response.data;
                            //非批次管理，显示第一个仓位为默认仓位
                            if (!WmsConfig.getInstance().getConfig().EnableProducedBatch
                                    && !CommonUtil.isEmptyList(mBinInfo.sku_bin_items)
                                    && !CommonUtil.isEmptyList(mBinInfo.sku_bin_items.get(0).SkuBinItemsWhId)) {
                                mRecommendBinInfo = mBinInfo.sku_bin_items.get(0).SkuBinItemsWhId.get(0).bin;
                            }
                            mfromPackQty = response.data.fromPackQty;
                            mView.showBinList(mBinInfo);
                        } else {
                            mView.showError(response.msg, 3);
                        }
                    }

                    @Override
                    public void onFailure(int eventId, BaseResponse<SkuBinInfoWhIdBean> response) {
                        if (isViewDisable())
                            return;
                        mView.showError(response.msg, 3);
                    }
                }
        );
    }

    /**
     * With batch management on, splits each server element into one entry per row. The entries
     * share the element's sku object and subPackList, and isAllowFreePick defaults to false. It
     * also attaches a batch array to the sku with one descriptor per row, in row order, so
     * batch[j] belongs to the sku's j-th entry. Example: sku A with 3 rows becomes 3 entries and
     * A.batch gets 3 items. With batch management off the array is returned unchanged.
     */
    private JSONArray reBuildList(JSONArray array) {
        if (WmsConfig.getInstance().getConfig().EnableProducedBatch) {
            JSONArray newArray = new JSONArray();
            for (int i = 0; i < array.size(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                JSONObject item = jsonObject.getJSONObject("sku");
                JSONArray jsArray = jsonObject.getJSONArray("items");
                JSONArray subPackArray = jsonObject.getJSONArray("subPackList");
                JSONArray batchs = new JSONArray();
                for (int j = 0; j < jsArray.size(); j++) {
                    JSONObject jsonObj = new JSONObject();
                    JSONArray jsonArr = new JSONArray();
                    JSONObject optAry = new JSONObject();
                    jsonArr.add(jsArray.get(j));
                    jsonObj.put("sku", item);
                    jsonObj.put("items", jsonArr);
                    jsonObj.put("isAllowFreePick", jsonObject.getBoolean("isAllowFreePick") != null ? jsonObject.getBoolean("isAllowFreePick") : false);
                    jsonObj.put("subPackList", subPackArray);
                    optAry.put("batch_id", StringUtil.getString(jsArray.getJSONObject(j), "batch_id", ""));
                    optAry.put("produced_date", StringUtil.getString(jsArray.getJSONObject(j), "produced_date", ""));
                    optAry.put("expiration_date", StringUtil.getString(jsArray.getJSONObject(j), "expiration_date", ""));
                    optAry.put("suppler_id", StringUtil.getString(jsArray.getJSONObject(j), "suppler_id", ""));
                    optAry.put("supplier_name", StringUtil.getString(jsArray.getJSONObject(j), "supplier_name", ""));
                    batchs.add(optAry);
                    newArray.add(jsonObj);
                }
                item.put("batch", batchs);
            }
            return newArray;
        }
        return array;
    }

    /**
     * Callbacks can arrive after the screen has closed, so every callback stops when there is no
     * view, no activity, or the activity is finishing.
     */
    private boolean isViewDisable() {
        return mView == null || mView.getActivity() == null || mView.getActivity().isFinishing();
    }

    public interface ErpToBinTaskScatteredView extends IView {

        void showBinList(SkuBinInfoWhIdBean mBinInfo);

        /**
         * Status 0 carries the chosen batch, which may be null; status 1 comes whenever the batch
         * dialog is dismissed.
         */
        void onProductBatchLoaded(int status, JSONObject jsonObject);

        void onBinLoaded(int status);

        void onQtyLoaded(int status, BigDecimal count);

        void onTaskClosed(boolean success, String wave_id);

        /**
         * The second argument receives mGridDone, which is true when every row of the current
         * entry has been filled.
         */
        void onSubmitLoaded(int status, boolean allDone);

        /**
         * Returning true stops the presenter from checking the scanned sku.
         */
        boolean needJumpSkuList(SkuInfo msg);

        /**
         * Status 0 carries the accepted id and the sku information. -1 with nulls resets the scan
         * field, except on the assigned-sku path, which passes the assigned id before its lookup.
         */
        void onSkuLoaded(int status, String sn, SkuInfo msg, boolean isNeedPd);

        void resetUi();

        void updateCurrentSkuInfoUi(int index);

        /**
         * Used as the host for dialogs and requests, and by isViewDisable to tell whether the
         * screen is still open.
         */
        ErpBaseActivity getActivity();
    }
}
