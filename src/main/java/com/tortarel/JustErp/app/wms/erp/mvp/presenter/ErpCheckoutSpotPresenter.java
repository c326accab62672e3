/*
 * Drives an outbound spot check of a picking wave in three steps: load a wave by id, then load a
 * waybill in that wave, then scan a product and enter a quantity. Server replies are held in the
 * wave and waybill fields. Each entered quantity raises localCheckedQty on the waybill's order
 * lines. Once every line is covered, the waybill is submitted; if the submit fails, this call's
 * counts are subtracted again. The steps must run in order: loadExpressInfo sends the mWaveId
 * stored by loadBatchInfo, loadSkuInfo returns early without a waybill, and loadQty only fills the
 * lines that loadSkuInfo selected.
 */
package com.tortarel.JustErp.app.wms.erp.mvp.presenter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.checkout.model.SpotCheckBean;
import com.tortarel.JustErp.app.wms.erp.checkout.model.SpotCheckLidInfoBean;
import com.tortarel.JustErp.app.wms.erp.mvp.view.ErpCheckoutSpotView;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.model.erp.CheckoutOrderItemModel;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.SoundUtil;
import com.tortarel.JustErp.lib.logic.util.skuloader.Scan;
import com.tortarel.JustErp.lib.small.MVPBasePresenter;
import com.tortarel.JustErp.lib.utils.CommonUtil;
import com.tortarel.common_http.listener.DataListener;
import com.tortarel.common_http.model.base.BaseResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 出库抽验
 */
public class ErpCheckoutSpotPresenter extends MVPBasePresenter<ErpCheckoutSpotView> {

    /**
     * 抽验进度：全部完成
     */
    public static final int WAVE_CHECK_STATUS_ALL = 0;
    /**
     * 抽验进度：部分完成
     */
    public static final int WAVE_CHECK_STATUS_PART = 1;
    /**
     * 抽验进度：未完成
     */
    public static final int WAVE_CHECK_STATUS_NONE = 2;
    /**
     * 抽验进度：完成
     * 场景：该批次无需抽验
     */
    public static final int WAVE_CHECK_STATUS_NOT_NEED = 3;

    /**
     * 当前波次号（即批次号）
     */
    private String mWaveId;
    /**
     * 当前波次信息
     */
    private SpotCheckBean mWaveInfo;
    /**
     * 当前物流单号
     */
    private String mCurrentLid;
    /**
     * 当前物流信息
     */
    private SpotCheckLidInfoBean mCurrentLidInfo;
    /**
     * 当前要验货的商品列表
     */
    private List<CheckoutOrderItemModel> mCurrentItemList = new ArrayList<>();
    /**
     * 当前商品sku_id
     */
    private String mCurrentSkuId = null;
    /**
     * 是否包含赠品等其他订单明细
     */
    private boolean isCheckGift;


    public ErpCheckoutSpotPresenter(ErpCheckoutSpotView view) {
        super(view);
    }

    /**
     * 获取当前物流单数据
     */
    public SpotCheckLidInfoBean.SpotCheckoutOrderModel getCheckoutOrderModel() {
        // Returns null until loadExpressInfo succeeds, and again after reset or resetCurrentLid
        // clears the waybill.
        return mCurrentLidInfo == null ? null : mCurrentLidInfo.io;
    }

    /**
     * When true, gift lines in io.gItems take part in matching and completion. Sku lookups fall
     * back to gifts once the regular lines have nothing left to check, and isCurrentLidChecked
     * also requires every gift line to be done.
     */
    public void setCheckGift(boolean checkGift) {
        isCheckGift = checkGift;
    }

    /**
     * 解绑周转箱
     *
     * @param carrayCode 周转箱码
     */
    public void unBindCarrayCode(String carrayCode) {
        // Unbinds by carrier code alone, with isAppendJbCc sent as false; the result reaches the
        // view only through carrayUnbind.
        JSONObject json = new JSONObject();
        json.put("carryId", carrayCode);
        json.put("isAppendJbCc", false);

        // Event id 10019 comes back as eventId in both callbacks, which do not read it.
        JustRequestUtil.postWebapi(mView.getContext(), 10019,
                "webapi/WmsApi/Wave/UnBindInoutByCarryId",
                json,
                new DataListener<Boolean>() {

                    @Override
                    public void onSuccess(int eventId, BaseResponse<Boolean> response) {
                        // A delivered reply with a nonzero code counts as a failed unbind, the
                        // same as a transport failure in onFailure.
                        if (response.code != 0) {
                            mView.carrayUnbind(false, response.msg);
                            return;
                        }

                        mView.carrayUnbind(true, response.msg);
                    }

                    @Override
                    public void onFailure(int eventId, BaseResponse<Boolean> failure) {
                        mView.carrayUnbind(false, failure.msg);
                    }
                });
    }

    /**
     * 请求批次号信息
     */
    public void loadBatchInfo(final String batchId) {
        if (isViewDisable()) {
            return;
        }

        // An empty batch id is rejected locally: no request is sent and mWaveId keeps its previous
        // value.
        if (StringUtil.isEmpty(batchId)) {
            mView.showError("批次号不能为空！", 1);
            return;
        }

        JSONObject json = new JSONObject();
        json.put("waveId", batchId);

        // The endpoint takes a list whose single element is the JSON string; LoadSpotCheckLidInfo
        // and SpotCheck below use the same shape.
        List<Object> list = new ArrayList<>();
        list.add(json.toJSONString());
        JustRequestUtil.post(mView.getContext(), "/app/wms/wave/pickwave.aspx", "LoadSpotCheckWaveInfo",
                list, new RequestCallBack<SpotCheckBean>() {

                    @Override
                    public void onSuccess(SpotCheckBean bean, String message) {
                        if (isViewDisable()) {
                            return;
                        }

                        if (bean == null) {
                            mView.showError(mView.getContext().getString(R.string.error_msg), 3);
                            mView.onBatchIdLoad(-1);
                        } else {
                            // Wave state is stored only on a non-null reply, so a failed load
                            // leaves the previous wave in place.
                            mWaveId = batchId;
                            mWaveInfo = bean;
                            // The confirmed total is compared first. Example with confirmedIosQty
                            // 100 and spotCheckQty 10: already 100 gives ALL, already 12 gives
                            // PART, already 3 opens waybill entry. With spotCheckQty 0, confirmed
                            // 5 and already 0, the result is NOT_NEED.
                            if (mWaveInfo.AlreadySpotCheckQty >= mWaveInfo.confirmedIosQty) {
                                // 验货完成，返回批次号
                                mView.onExpressChecked(WAVE_CHECK_STATUS_ALL);
                            } else if (mWaveInfo.AlreadySpotCheckQty >= mWaveInfo.spotCheckQty) {
                                // 验货完成或无需验货，返回批次号
                                if (mWaveInfo.spotCheckQty == 0) {
                                    // 无需验货
                                    mView.onExpressChecked(WAVE_CHECK_STATUS_NOT_NEED);
                                } else {
                                    // 验货完成
                                    mView.onExpressChecked(WAVE_CHECK_STATUS_PART);
                                }
                            } else {
                                // 准备验货，切换到输入物流单号界面
                                mView.onBatchIdLoad(0);
                            }

                            // Refreshes the wave counters; a waybill loaded earlier is not cleared
                            // here, so its figures still show.
                            updateUI();
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        if (isViewDisable()) {
                            return;
                        }

                        mView.showError(message, 3);
                        // -1 tells the view the batch step failed, on a null reply as well as on a
                        // request failure.
                        mView.onBatchIdLoad(-1);
                    }
                });
    }

    /**
     * 请求快递单号信息
     * onSuccess 需要同步调用 onExpressIdLoad
     * onFailure 需要同步调用 onExpressIdLoad
     */
    public void loadExpressInfo(final String expressId) {
        if (isViewDisable()) {
            return;
        }

        if (StringUtil.isEmpty(expressId)) {
            mView.showError("快递单号不能为空！", 1);
            return;
        }

        JSONObject json = new JSONObject();
        // mWaveId comes from the last successful loadBatchInfo. It is null if none has succeeded
        // and empty after reset.
        json.put("waveId", mWaveId);
        json.put("lId", expressId);

        List<Object> list = new ArrayList<>();
        list.add(json.toJSONString());
        JustRequestUtil.post(mView.getContext(), "/app/wms/wave/pickwave.aspx", "LoadSpotCheckLidInfo",
                list, new RequestCallBack<SpotCheckLidInfoBean>() {

                    @Override
                    public void onSuccess(SpotCheckLidInfoBean bean, String message) {
                        if (isViewDisable()) {
                            return;
                        }

                        // A reply is accepted only with non-null io and Items; the lookups and
                        // loadSkuInfo depend on that list being present.
                        if (bean == null || bean.io == null || bean.io.Items == null) {
                            mView.showError(mView.getContext().getString(R.string.error_msg), 3);
                            mView.onExpressIdLoad(-1);
                        } else {
                            // The waybill is stored and the UI refreshed before
                            // onExpressIdLoad(0), so the view already has the new counters when it
                            // moves to the sku step.
                            mCurrentLid = expressId;
                            mCurrentLidInfo = bean;
                            updateUI();
                            mView.onExpressIdLoad(0);
                            SoundUtil.getInstance().playEnd();
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        if (isViewDisable()) {
                            return;
                        }

                        mView.showError(message, 3);
                        mView.onExpressIdLoad(-1);
                    }
                });
    }

    /**
     * 说明：这里要考虑到原有订单中sku_id和sku_code混洗的情况，根据输入的需要查询sku_id/sku_code一同查询
     * 先根据sku_code查询，如果没有查找到数据，就以sku_id为准。
     * 只匹配到一条明细时直接使用，否则请求服务器查询商品信息。
     * 如果找不到则提示“订单中未包含该商品”
     */
    public void loadSkuInfo(final String scanBrCode, String skuIdEt) {
        // Without a loaded waybill this returns silently, with no onSkuIdLoad call and no error
        // shown.
        if (mCurrentLidInfo == null || mCurrentLidInfo.io == null || mCurrentLidInfo.io.Items == null) {
            return;
        }

        if (isViewDisable()) {
            return;
        }

        if (StringUtil.isEmpty(skuIdEt)) {
            mView.showError("商品编码不能为空！", 1);
            return;
        }

        // When the activity's checkSkuId returns false, nothing more happens here.
        if (!mView.getActivity().checkSkuId(skuIdEt)) {
            return;
        }

        // The sku code is tried first and matches only lines with quantity still open; the sku id
        // fallback also matches lines that are already done. Either lookup may switch to gift
        // lines when isCheckGift is set.
        List<CheckoutOrderItemModel> list = getOrderItemBySkuCode(skuIdEt);
        if (list.isEmpty()) {
            list = getOrderItemBySkuId(skuIdEt);
        }

        // Exactly one local match is used without asking the server. Zero or several matches go to
        // the server lookup, including several lines that share one code.
        if (list.size() == 1) {
            if (getCurrentMatchNeedCheckQty(list) <= 0) {
                //报错，该商品已验完
                mView.onSkuIdLoad("");
                mView.showError("该商品已验完", 1);
                return;
            }

            // Selecting a product replaces mCurrentItemList, which checkQty later fills, and
            // passes the sku id so the view can move to quantity entry.
            mCurrentSkuId = list.get(0).sku_id;
            mCurrentItemList.clear();
            mCurrentItemList.addAll(list);
            mView.onSkuIdLoad(mCurrentSkuId);
            return;
        }

        // Handles the server lookup. Every branch that rejects the scan first calls onSkuIdLoad
        // with an empty string, then shows the error.
        CommonRequest.OnSkuLoadListener onSkuLoadListener = new CommonRequest.OnSkuLoadListener() {
            @Override
            public void onSkuLoaded(AjaxInfo ajaxInfo) {
                if (isViewDisable()) {
                    return;
                }

                if (ajaxInfo == null) {
                    mView.onSkuIdLoad("");
                    mView.showError(mView.getContext().getString(R.string.error_msg), 3);
                    return;
                }

                if (ajaxInfo.IsSuccess) {
                    SkuInfo skuInfo = (SkuInfo) ajaxInfo.Obj;
                    // When one code maps to several skus, only candidates whose sku_id appears
                    // among the waybill's regular Items are kept. Example: the code maps to X, Y
                    // and Z, and the waybill holds X and Z, so two candidates remain and the
                    // sub-sku list is offered.
                    if (skuInfo.skuCodeItems != null && skuInfo.skuCodeItems.size() > 1) {
                        // 有多个可能性
                        JSONArray subSkuList = new JSONArray();
                        for (int i = 0; i < skuInfo.skuCodeItems.size(); i++) {
                            String subSkuId = StringUtil.getString(skuInfo.skuCodeItems.getJSONObject(i), "sku_id");
                            // The inner loop stops at the first matching line, so each candidate
                            // is added at most once even when several lines share its id.
                            for (CheckoutOrderItemModel item : mCurrentLidInfo.io.Items) {
                                if (item != null && StringUtil.equalsIgnoreCase(item.sku_id, subSkuId)) {
                                    subSkuList.add(skuInfo.skuCodeItems.getJSONObject(i));
                                    break;
                                }
                            }
                        }

                        if (subSkuList.isEmpty()) {
                            mView.onSkuIdLoad("");
                            mView.showError("订单中未包含该商品", 3);
                            return;
                        } else if (subSkuList.size() == 1) {
                            // 订单中只有一个子商品
                            String skuId = StringUtil.getString(subSkuList.getJSONObject(0), "sku_id");
                            // With isCheckGift on and the regular lines done, this may return gift
                            // lines.
                            List<CheckoutOrderItemModel> list = getOrderItemBySkuId(skuId);
                            if (getCurrentMatchNeedCheckQty(list) <= 0) {
                                //报错，该商品已验完
                                mView.onSkuIdLoad("");
                                mView.showError("该商品已验完", 1);
                                return;
                            }

                            mCurrentSkuId = skuId;
                            mCurrentItemList.clear();
                            mCurrentItemList.addAll(list);
                            mView.onSkuIdLoad(mCurrentSkuId);
                            return;
                        } else {
                            // 订单中有多个子商品则跳转子商品列表
                            skuInfo.skuCodeItems = subSkuList;
                            if (mView.needJumpSkuList(skuInfo)) {
                                return;
                            }
                        }
                    } else {
                        // Also reached when skuCodeItems is null or holds a single entry; matching
                        // then uses SkuId only.
                        List<CheckoutOrderItemModel> list = getOrderItemBySkuId(skuInfo.SkuId);
                        if (list.isEmpty()) {
                            mView.onSkuIdLoad("");
                            mView.showError("订单中未包含该商品", 3);
                            return;
                        }

                        if (getCurrentMatchNeedCheckQty(list) <= 0) {
                            //报错，该商品已验完
                            mView.onSkuIdLoad("");
                            mView.showError("该商品已验完", 1);
                            return;
                        }
                        mCurrentSkuId = skuInfo.SkuId;
                        mCurrentItemList.clear();
                        mCurrentItemList.addAll(list);
                        mView.onSkuIdLoad(mCurrentSkuId);
                    }
                } else {
                    // A failed lookup shows the server's ErrorMsg as given.
                    mView.onSkuIdLoad("");
                    mView.showError(ajaxInfo.ErrorMsg, 3);
                }
            }
        };

        // When the owner company id equals the configured AllCoId, getSkuInfoJson is used with the
        // owner's id and name. Otherwise getSkuInfo also receives the raw scanned barcode.
        if (AppConfig.getMapVal("owner_co_id").equalsIgnoreCase(WmsConfig.getInstance().getConfig().AllCoId)) {
            CommonRequest.getSkuInfoJson(mView.getActivity(), Scan.Checkout, skuIdEt,
                    AppConfig.getMapVal("owner_co_id"), AppConfig.getMapVal("owner_co_name"), true, onSkuLoadListener);
        } else {
            CommonRequest.getSkuInfo(mView.getActivity(), Scan.Checkout, scanBrCode, skuIdEt, true,
                    onSkuLoadListener);
        }
    }

    /**
     * 校验输入的数量，数量超过预设值时需先确认，再进行验货
     */
    public void loadQty(final String qty) {
        if (isViewDisable()) {
            return;
        }

        // 校验数量输入
        final int intQty = StringUtil.toInt(qty);
        // A parsed value of 0 or below is rejected here. An excess over the waybill is caught later in
        // checkQty.
        if (intQty <= 0) {
            mView.onQtyLoad(false);
            mView.showError("请输入正确的数量！", 1);
            return;
        }

        // At or above the stored limit, the user must confirm first; on cancel, onQtyLoad(false)
        // is sent and nothing is allocated. Example: with limit 50, entering 50 asks, while 49
        // goes straight to checkQty.
        if (intQty >= mView.getActivity().mSp.getSkuQtyLimit()) {
            DialogJst.sendConfrimMessage(mView.getActivity(), "数量超过预设值，是否确认输入准确？", new DialogJst.OnActionListener() {
                @Override
                public void onConfirm() {
                    checkQty(intQty);
                }

                @Override
                public void onCancel() {
                    mView.onQtyLoad(false);
                }
            });
        } else {
            checkQty(intQty);
        }
    }

    /**
     * 验证输入的商品数量是否正确，并按明细分摊数量；当前物流单全部验完则请求服务器
     */
    private void checkQty(int qty) {
        // 检验是否可以传递相应条数
        if (mCurrentItemList.isEmpty()) {
            // With no product selected this returns without notifying the view, so onQtyLoad is
            // not called.
            return;
        }

        // The entry is bounded by the open total across the selected lines. Example: two lines of
        // one sku, qty 3 with 1 checked and qty 2 with 0 checked, leave 4 open; 5 is refused and 4
        // is accepted.
        if (getCurrentMatchNeedCheckQty(mCurrentItemList) < qty) {
            mView.onQtyLoad(false);
            mView.showError("数量超过物流单中该商品数", 1);
            return;
        }

        SoundUtil.getInstance().playEnd();
        // These parallel lists record what each line received, so a failed submit can subtract
        // exactly this call's amounts.
        final List<CheckoutOrderItemModel> allocatedItems = new ArrayList<>();
        final List<Integer> allocatedQtys = new ArrayList<>();
        // 通过检验则自行分摊数量
        for (CheckoutOrderItemModel item : mCurrentItemList) {
            if (qty <= 0) {
                break;
            }

            int canCheckQty = item.qty - item.localCheckedQty;
            if (canCheckQty <= 0) {
                continue;
            }

            int taken = Math.min(qty, canCheckQty);
            allocatedItems.add(item);
            allocatedQtys.add(taken);
            // Local counts rise before any request, so the completion test below already includes
            // this entry.
            item.localCheckedQty += taken;
            qty -= taken;
        }

        // The server is called only when every regular line, plus every gift line when isCheckGift
        // is set, is done. It receives only the wave and waybill ids, not per-sku counts.
        if (isCurrentLidChecked()) {
            JSONObject json = new JSONObject();
            json.put("waveId", mWaveId);
            json.put("lId", mCurrentLid);

            List<Object> list = new ArrayList<>();
            list.add(json.toJSONString());
            JustRequestUtil.post(mView.getContext(), "/app/wms/wave/pickwave.aspx", "SpotCheck",
                    list, new RequestCallBack<SpotCheckBean>() {

                        @Override
                        public void onSuccess(SpotCheckBean bean, String message) {
                            if (isViewDisable()) {
                                return;
                            }

                            if (bean == null) {
                                mView.showError(mView.getContext().getString(R.string.error_msg), 3);
                                // Only this call's allocation is undone; entries from earlier
                                // calls on the same waybill stay counted.
                                rollbackQty(allocatedItems, allocatedQtys);
                            } else {
                                // Uses the same comparison order as loadBatchInfo but has no
                                // NOT_NEED case. For PART and NONE the waybill is cleared so the
                                // next scan starts fresh; for ALL the waybill state is kept.
                                mWaveInfo = bean;
                                if (mWaveInfo.AlreadySpotCheckQty >= mWaveInfo.confirmedIosQty) {
                                    // 验货完成，返回批次号
                                    mView.onExpressChecked(WAVE_CHECK_STATUS_ALL);
                                } else if (mWaveInfo.AlreadySpotCheckQty >= mWaveInfo.spotCheckQty) {
                                    // 抽验数量已满足，返回批次号
                                    resetCurrentLid();
                                    mView.onExpressChecked(WAVE_CHECK_STATUS_PART);
                                } else {
                                    // 当前物流单验货完成，准备下一个物流单验货，返回物流单号
                                    resetCurrentLid();
                                    mView.onExpressChecked(WAVE_CHECK_STATUS_NONE);
                                }

                                updateUI();
                            }
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            if (isViewDisable()) {
                                return;
                            }

                            mView.showError(message, 3);
                            rollbackQty(allocatedItems, allocatedQtys);
                        }
                    });
        } else {
            // Partial progress stays local: the counters refresh, and onQtyLoad(true) lets the
            // view ask for the next product.
            updateUI();
            mView.onQtyLoad(true);
        }
    }

    /**
     * 重置
     */
    public void reset() {
        // After this, loadExpressInfo sends an empty waveId until another batch loads.
        mWaveId = "";
        mWaveInfo = null;
        resetCurrentLid();
    }

    /**
     * Also clears the selected product, so checkQty returns at once until loadSkuInfo selects
     * another.
     */
    private void resetCurrentLid() {
        mCurrentLid = "";
        mCurrentLidInfo = null;
        mCurrentSkuId = "";
        mCurrentItemList.clear();
    }

    private void rollbackQty(List<CheckoutOrderItemModel> items, List<Integer> qtys) {
        // items and qtys are built together in checkQty, so index i pairs a line with the amount
        // taken from it.
        for (int i = 0; i < items.size(); i++) {
            items.get(i).localCheckedQty -= qtys.get(i);
        }
        updateUI();
        mView.onQtyLoad(false);
    }

    private boolean isViewDisable() {
        // Every server callback checks this first, so replies that arrive after the activity
        // closes are dropped.
        return mView == null || mView.getActivity() == null || mView.getActivity().isFinishing();
    }

    private List<CheckoutOrderItemModel> getOrderItemBySkuId(String skuId) {
        List<CheckoutOrderItemModel> list = new ArrayList<>();
        if (mCurrentLidInfo == null || mCurrentLidInfo.io == null || mCurrentLidInfo.io.Items == null) {
            return list;
        }

        // Unlike the code lookup, regular lines match by id even when fully checked. The
        // open-quantity test below then decides whether to use gift lines.
        for (CheckoutOrderItemModel item : mCurrentLidInfo.io.Items) {
            if (item == null) {
                continue;
            }
            if (StringUtil.equalsIgnoreCase(skuId, item.sku_id)) {
                list.add(item);
            }
        }
        //普通商品仍有待验数量或不验赠品则直接返回
        if(getCurrentMatchNeedCheckQty(list)>0 ||!isCheckGift){
            return list;
        }

        //下面为赠品处理
        if (CommonUtil.isEmptyList(mCurrentLidInfo.io.gItems)) {
            return list;
        }

        // The regular matches are discarded, so the result holds gift lines only, fully checked
        // ones included.
        list.clear();
        for(CheckoutOrderItemModel gItem:mCurrentLidInfo.io.gItems){
            if (gItem == null) {
                continue;
            }
            if (StringUtil.equalsIgnoreCase(skuId, gItem.sku_id)) {
                list.add(gItem);
            }
        }
        return list;
    }

    private List<CheckoutOrderItemModel> getOrderItemBySkuCode(String skuCode) {
        List<CheckoutOrderItemModel> list = new ArrayList<>();
        if (mCurrentLidInfo == null || mCurrentLidInfo.io == null || mCurrentLidInfo.io.Items == null) {
            return list;
        }

        for (CheckoutOrderItemModel item : mCurrentLidInfo.io.Items) {
            if (item == null) {
                continue;
            }
            // Only lines with open quantity match by code, so a finished line is not picked again
            // by code, and an empty result sends loadSkuInfo to the id lookup.
            if (StringUtil.equalsIgnoreCase(skuCode, item.sku_code) && item.qty - item.localCheckedQty > 0) {
                list.add(item);
            }
        }

        //普通商品仍有待验数量或不验赠品则直接返回
        if(getCurrentMatchNeedCheckQty(list)>0 ||!isCheckGift){
            return list;
        }

        //下面为赠品处理
        if (CommonUtil.isEmptyList(mCurrentLidInfo.io.gItems)) {
            return list;
        }

        list.clear();
        for(CheckoutOrderItemModel gItem:mCurrentLidInfo.io.gItems){
            if (gItem == null) {
                continue;
            }
            // Gift lines match by code without the open-quantity test applied to regular lines.
            if (StringUtil.equalsIgnoreCase(skuCode, gItem.sku_code)) {
                list.add(gItem);
            }
        }
        return list;
    }

    /**
     * 获取当前匹配sku_id需要验货的数量
     */
    private int getCurrentMatchNeedCheckQty(List<CheckoutOrderItemModel> list) {
        if (list == null) {
            return 0;
        }
        int needCheckQty = 0;
        for (CheckoutOrderItemModel item : list) {
            // Sums qty minus localCheckedQty over the lines; an empty list gives 0, which callers
            // read as already done. Entries are not null-checked here; the lookups that build
            // these lists skip nulls.
            needCheckQty += item.qty - item.localCheckedQty;
        }
        return needCheckQty;
    }

    /**
     * 当前物流单是否全部验货完成
     */
    private boolean isCurrentLidChecked() {
        // With no waybill the result is false, so checkQty does not submit.
        if (mCurrentLidInfo == null || mCurrentLidInfo.io == null || mCurrentLidInfo.io.Items == null) {
            return false;
        }

        boolean isAllChecked = true;
        for (CheckoutOrderItemModel item : mCurrentLidInfo.io.Items) {
            if (item == null) {
                continue;
            }
            if (item.qty > item.localCheckedQty) {
                isAllChecked = false;
            }
        }

        // Gift lines count toward completion only when isCheckGift is set.
        if(!isCheckGift){
            //不验赠品则直接返回
            return isAllChecked;
        }

        //下面为赠品处理
        if (CommonUtil.isEmptyList(mCurrentLidInfo.io.gItems)) {
            return isAllChecked;
        }

        for (CheckoutOrderItemModel gItem : mCurrentLidInfo.io.gItems) {
            if(gItem == null){
                continue;
            }
            if(gItem.qty > gItem.localCheckedQty){
                isAllChecked = false;
            }
        }
        return isAllChecked;
    }

    private void updateUI() {
        if (isViewDisable()) {
            return;
        }

        int qty = 0;
        int checkedQty = 0;
        if (mCurrentLidInfo != null && mCurrentLidInfo.io != null && mCurrentLidInfo.io.Items != null) {
            for (CheckoutOrderItemModel item : mCurrentLidInfo.io.Items) {
                if (item == null) {
                    continue;
                }
                qty += item.qty;
                checkedQty += item.localCheckedQty;
            }
        }
        String proportion = mView.getContext().getString(R.string.proportion, checkedQty, qty);
        String expressLId = "";
        String innerOrderNum = "";
        if (mCurrentLidInfo != null && mCurrentLidInfo.io != null) {
            if (!StringUtil.isEmpty(mCurrentLidInfo.io.logistics_company) && !StringUtil.isEmpty(mCurrentLidInfo.io.logistics_company)) {
                expressLId = mCurrentLidInfo.io.logistics_company + "：" + mCurrentLidInfo.io.l_id;
            }
            innerOrderNum = mView.getContext().getString(R.string.inner_order_num, String.valueOf(mCurrentLidInfo.io.o_id));
        }

        // The wave counters show 0 until a wave has been loaded.
        String shouldCheckQty = mView.getContext().getString(R.string.should_check_qty, 0);
        String hasCheckQty = mView.getContext().getString(R.string.has_check_qty, 0);
        if (mWaveInfo != null) {
            shouldCheckQty = mView.getContext().getString(R.string.should_check_qty, mWaveInfo.spotCheckQty);
            hasCheckQty = mView.getContext().getString(R.string.has_check_qty, mWaveInfo.AlreadySpotCheckQty);
        }

        String giftInfo = getGiftInfo();
        mView.updateUI(proportion, expressLId, innerOrderNum, shouldCheckQty, hasCheckQty, giftInfo);
    }

    /**
     * 获取赠品字符串
     */
    private String getGiftInfo() {
        String giftInfo = "";
        if (mCurrentLidInfo == null || mCurrentLidInfo.io == null || CommonUtil.isEmptyList(mCurrentLidInfo.io.gItems)){
            return giftInfo;
        }

        // Each gift is written as sku_id*qty after a leading label, joined by commas, and marked
        // once its local count reaches qty. Example: G1 qty 1 checked and G2 qty 2 unchecked give
        // 赠品：G1*1 已验货,G2*2.
        for(CheckoutOrderItemModel gItem: mCurrentLidInfo.io.gItems){
            if(StringUtil.isEmpty(giftInfo)){
                giftInfo += "赠品：";
            }else{
                giftInfo += ",";
            }
            if(gItem.localCheckedQty >= gItem.qty){
                giftInfo += gItem.sku_id + "*" + gItem.qty + " 已验货";
            }else{
                giftInfo += gItem.sku_id + "*" + gItem.qty;
            }
        }
        if(StringUtil.isEmpty(giftInfo)){
            giftInfo = "赠品：（无）";
        }
        return giftInfo;
    }

}
