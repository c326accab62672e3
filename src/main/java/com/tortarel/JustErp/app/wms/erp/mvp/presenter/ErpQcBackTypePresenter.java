/*
 * Drives a scanning screen that returns quality-checked goods against a purchase order. Loading an
 * order number first fills skuReturnlist with the order's lines. Each scanned code is then
 * resolved through CommonRequest, matched to a line by sku id, given a quantity and merged into
 * submitSKUMap and the displayed row list. A scan passes through loadSkuInfo, SetSku, findSku,
 * SetQty and addSku in that order, sharing mSkuInfo and currentsKU as the item in progress, so
 * SetQty only works after SetSku has set currentsKU. Submit sends the merged lines with the
 * warehouse and order number, and resetQc clears all shared state for the next order.
 */
package com.tortarel.JustErp.app.wms.erp.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuListActivity;
import com.tortarel.JustErp.app.wms.erp.mvp.view.ErpQcBackTypeView;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.model.WarehouseInfo;
import com.tortarel.JustErp.lib.logic.model.base.WMSSettingModel;
import com.tortarel.JustErp.lib.logic.model.wms.SkuInfoForPurchaseBackModel;
import com.tortarel.JustErp.lib.logic.model.wms.SubPackModel;
import com.tortarel.JustErp.lib.logic.model.wms.SubmitSku;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.skuloader.Scan;
import com.tortarel.JustErp.lib.small.MVPBasePresenter;
import com.tortarel.JustErp.lib.utils.CommonUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ErpQcBackTypePresenter extends MVPBasePresenter<ErpQcBackTypeView> {
    /**
     * Last sku resolved by loadSkuInfo; findSku reads its unique-code and pack fields and SetSku
     * copies its IId.
     */
    protected SkuInfo mSkuInfo;
    /**
     * Lines of the loaded purchase order; SetSku refuses every scan while it is empty, and findSku
     * writes the current scan's data onto the matched line.
     */
    private List<SkuInfoForPurchaseBackModel> skuReturnlist = new ArrayList<>();
    /**
     * Merged lines to submit, one per sku id; repeat scans add to the same entry, and the entry is
     * dropped when its total reaches zero.
     */
    private Map<String, SubmitSku> submitSKUMap = new HashMap<>();
    private String mCurrentPurchaseOrder;
    /**
     * Raw scan texts of unique codes already added, checked by loadSkuInfo to refuse a second scan
     * of the same code; deleteSkuItem frees them again.
     */
    private Set<Object> mSkuSNList = new HashSet<>();
    /**
     * Stays -1 until the first accepted scan, then becomes 0 for ordinary barcodes or 1 for unique
     * codes, and keeps that value until resetQc when mixing is not allowed.
     */
    private int scanType = -1;//当前扫码类型
    /**
     * Copy of the matched order line for the scan in progress; SetQty and addSku both read it, and
     * the confirmation callback writes its Qty later.
     */
    private SkuInfoForPurchaseBackModel currentsKU = null;
    /**
     * True until the user confirms one over-limit quantity; after that SetQty adds over-limit
     * amounts without asking until resetQc.
     */
    private boolean hasHnow = true;
    private WarehouseInfo mActiveWh; // 当前仓库
    /**
     * Running total of all added quantities shown by the view; addSku moves it by signed amounts,
     * and deleteSkuItem and modifySkuCount lower it.
     */
    private BigDecimal Count = BigDecimal.ZERO;
    /**
     * Rows shown in the list, one per sku; each row is the currentsKU object that first added that
     * sku, and addSku keeps its Qty in step with the submit entry.
     */
    private List<SkuInfo> mSkuInfoList = new ArrayList<>();
    private WMSSettingModel _WMSSetting;

    /**
     * _WMSSetting supplies the unique-code switch that loadSkuInfo uses for its duplicate check.
     */
    public ErpQcBackTypePresenter(ErpQcBackTypeView view, WMSSettingModel _WMSSetting) {
        super(view);
        this._WMSSetting = _WMSSetting;
    }

    /**
     * 采购单号加载
     */
    public void doPurchaseOrderEnter(final String inCountOrder, WarehouseInfo activeWh) {
        if (isViewDisable()) {
            return;
        }
        if (StringUtil.isEmpty(inCountOrder)) {
            mView.showError("供应商不能为空", 3);
            return;
        }
        if (activeWh == null) {
            mView.showError("当前未获取仓库信息！", 3);
            return;
        }

        // Kept because Submit needs the warehouse id later and refuses to send without it.
        mActiveWh = activeWh;
        // The request arguments are positional: the order number first, then the warehouse id.
        List<Object> data = new ArrayList<>();
        data.add(inCountOrder);
        data.add(activeWh.Wh_id);

        // The reply arrives on the Handler as an AjaxInfo in msg.obj; its Obj is a JSON object
        // whose items array lists the order lines.
        WMSHttpUtil.postObject("/app/wms/OutCount/OutCount.aspx", "LoadQcPurchase", data, mView.getContext(),
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (isViewDisable()) {
                            return;
                        }
                        AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                        if (ajaxInfo.IsSuccess) {
                            // The order number is kept only after a successful load, and Submit
                            // sends it as poid.
                            mCurrentPurchaseOrder = inCountOrder;
                            JSONObject jsonObject = (JSONObject) ajaxInfo.Obj;
                            JSONArray arr = jsonObject.getJSONArray("items");
                            // Each item becomes one order line; in_qty becomes InQty, which
                            // findSku later uses as the line's limit for the returned quantity.
                            for (int i = 0; i < arr.size(); i++) {
                                JSONObject skuDataItem = (JSONObject) arr.get(i);
                                SkuInfoForPurchaseBackModel skuInfoModel = new SkuInfoForPurchaseBackModel();
                                skuInfoModel.SkuId = skuDataItem.getString("sku_id");
                                skuInfoModel.SkuCode = skuDataItem.getString("sku_code");
                                skuInfoModel.Qty = StringUtil.getBigDecimal(skuDataItem, "qty");
                                skuInfoModel.InQty = StringUtil.getBigDecimal(skuDataItem, "in_qty");
                                skuInfoModel.name = skuDataItem.getString("name");
                                skuInfoModel.NumSkuId = skuDataItem.getString("num_sku_id");
                                skuInfoModel.PropertiesValue = skuDataItem.getString("properties_value");
                                skuInfoModel.SubPackId = StringUtil.getString(skuDataItem, "sub_pack_id", "");
                                skuInfoModel.SubPackQty = StringUtil.getIntValue(skuDataItem, "sub_pack_qty", 0);
                                // sub_packs arrives as JSON text and is parsed only when it is
                                // present and non-empty; otherwise SubPacks is left unset.
                                if (skuDataItem.containsKey("sub_packs") && !StringUtil.isEmpty(skuDataItem.getString("sub_packs")))
                                    skuInfoModel.SubPacks = (ArrayList<SubPackModel>) JSONObject.parseArray(skuDataItem.getString("sub_packs"), SubPackModel.class);
                                skuReturnlist.add(skuInfoModel);
                            }
                            // An order with no lines is reported as a failure and the view is
                            // reset, so scanning cannot start.
                            if (skuReturnlist.size() == 0) {
                                mView.onQcOrderLoaded(1, "当前采购单无商品！", ajaxInfo.ErrorMsg);
                                mView.reSet();
                                return;
                            }
                            mView.onQcOrderLoaded(0, "", "");
                        } else {
                            mView.onQcOrderLoaded(1, ajaxInfo.ErrorMsg, "");
                        }
                    }
                });

    }

    /**
     * 调用common的接口获取扫描的商品信息
     */
    public void loadSkuInfo(String skuCode, final String scanSkuId) {
        if (isViewDisable()) {
            return;
        }

        // The lookup runs in outbound scan mode with both the code and the raw scan text, and its
        // result arrives in onSkuLoaded.
        CommonRequest.getSkuInfo(mView.getActivity(), Scan.Out, skuCode, scanSkuId,
                new CommonRequest.OnSkuLoadListener() {
                    @Override
                    public void onSkuLoaded(AjaxInfo ajaxInfo) {
                        if (isViewDisable()) {
                            return;
                        }
                        if (ajaxInfo.IsSuccess) {
                            SkuInfo skuInfo = (SkuInfo) ajaxInfo.Obj;
                            //扫描大货码，弹出选择条码列表
                            if (skuInfo.skuCodeItems != null && skuInfo.skuCodeItems.size() > 1) {
                                Intent intent = new Intent();
                                intent.setClass(mView.getActivity(), ErpSkuListActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("skuCodeItems", "1");
                                intent.putExtras(bundle);
                                JustSP.get().saveTempData(skuInfo.skuCodeItems.toJSONString());
                                mView.getActivity().startActivityForResult(intent, 105);
                                mView.onQcSkuLoaded(2, "", "", "", "");
                                return;
                            }

                            //通知界面已识别商品
                            mView.onQcSkuLoaded(1, skuInfo.SkuId, "", "", "");
                            // mSkuInfo must be set before SetSku, because findSku reads its
                            // unique-code and pack fields.
                            mSkuInfo = skuInfo;

                            //判断是否有禁止采购退货标签
                            if (!CommonUtil.isEmptyList(mSkuInfo.Labels)) {
                                String forbidPurchaseBack = mView.getActivity().getString(R.string.forbid_purchase_back);
                                if (mSkuInfo.Labels.contains(forbidPurchaseBack)) {
                                    mView.onQcSkuLoaded(2, "", forbidPurchaseBack, "", "");
                                    return;
                                }
                            }

                            //判断唯一码是否重复扫描
                            if (_WMSSetting.SkuSnActivated && mSkuSNList.contains(scanSkuId)) {
                                mView.onQcSkuLoaded(2, "", "唯一码重复扫描", "", "");
                                return;
                            }

                            SetSku(scanSkuId, mSkuInfo.SkuId);
                        } else {
                            mView.onQcSkuLoaded(2, "", ajaxInfo.ErrorMsg, "", "");
                        }

                    }
                });

    }

    /**
     * 根据扫描结果设置当前商品
     *
     * @param scansku_id 商品条码 或是商品唯一码
     * @param skuId      商品sku_id
     */

    private void SetSku(String scansku_id, String skuId) {
        if (isViewDisable()) {
            return;
        }

        //解析扫描的skuId
        BigDecimal qty = BigDecimal.ZERO;
        if (!StringUtil.isEmpty(scansku_id)) {
            qty = StringUtil.getBigDecimal(CommonRequest.skuScanInfoParse(scansku_id), "Qty");
        }

        //判断当前扫描列表
        if (null != skuReturnlist && skuReturnlist.size() > 0) {
            // findSku also copies this scan's unique code or pack size onto the matched order
            // line, so sku_sn below reflects the current scan.
            SkuInfoForPurchaseBackModel skuInfoModel = findSku(skuId);

            if (skuInfoModel != null) {
                //不允许唯一码和非唯一码混合扫描时，校验扫码类型
                if (!WmsConfig.getInstance().getConfig().IsHybridScanSkuIdAndSn) {
                    if (StringUtil.isEmpty(skuInfoModel.sku_sn)) {
                        if (scanType == 1) {
                            mView.onQcSkuLoaded(2, "", "", "唯一码和非唯一码不能混合扫，请确认!", "");
                            return;
                        } else {
                            scanType = 0;
                        }
                    } else {
                        if (scanType == 0) {
                            mView.onQcSkuLoaded(2, "", "", "唯一码和非唯一码不能混合扫，请确认!", "");
                            return;
                        } else {
                            scanType = 1;
                        }
                    }
                }

                //获取sku的数据
                currentsKU = new SkuInfoForPurchaseBackModel();
                currentsKU.SkuId = skuInfoModel.SkuId;
                currentsKU.maxQty = skuInfoModel.maxQty;
                currentsKU.sku_sn = skuInfoModel.sku_sn;
                currentsKU.Qty = skuInfoModel.Qty;
                currentsKU.IId = mSkuInfo.IId;
                currentsKU.PropertiesValue = skuInfoModel.PropertiesValue;
                currentsKU.Name = skuInfoModel.Name;
                currentsKU.name = skuInfoModel.name;
                currentsKU.SupplierName = skuInfoModel.SupplierName;
                currentsKU.pic = skuInfoModel.pic;
                mView.getActivity().playEnd();

                if (!StringUtil.isEmpty(skuInfoModel.sku_sn)) { //如果是唯一码，则默认数量为1
                    // Kept on currentsKU; addSku records the unique code only once the item is added.
                    currentsKU.srcScanTxt = scansku_id;
                    SetQty(BigDecimal.ONE);
                } else { //不是唯一码
                    if (mView.getActivity().isByEach) {//是否一扫一
                        //一扫一数量：启用自定义数量时取设置值，否则为1
                        BigDecimal endQty = DecimalUtil.toBigDecimal(JustSP.get().getBoolean("key_is_purchase_back_by_each_num")
                                ? StringUtil.toInt(JustSP.get().getString("key_purchase_back_by_each_num", "1"), 1) : 1);
                        //商品包码按包装数量
                        if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && skuInfoModel.sub_pack_qty > 0)
                            endQty = DecimalUtil.toBigDecimal(skuInfoModel.sub_pack_qty);
                        // Example: with the custom amount switched on and set to 5, endQty is 5,
                        // but a sku packed by 12 with pack batches enabled adds 12 instead.
                        SetQty(endQty);
                    } else {//非一扫一
                        // Without each-scan mode, a quantity carried in the scanned text is added
                        // directly; otherwise the view is asked to collect one, and for packed
                        // skus it receives the sku id and a hint such as "X 12".
                        if (DecimalUtil.greaterThanZero(qty)) {// 有扫描数量
                            SetQty(qty);
                        } else {
                            String skuID = "";
                            String num = "";
                            //如果skuID包装数不为0
                            if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && skuInfoModel.sub_pack_qty > 0) {
                                skuID = skuInfoModel.SkuId;
                                num = "X " + skuInfoModel.sub_pack_qty;
                            }
                            mView.onQcSkuLoaded(0, skuID, "", "", num);
                        }
                    }
                }//不是唯一码
            } else {
                // A scanned sku that is not on the loaded order is refused.
                mView.onQcSkuLoaded(2, "", "商品不在当前采购单，请检查!", "", "");
            }
        } else {
            mView.showError("请先扫描采购单号!", 2);
        }
    }

    /**
     * 查找当前商品
     */
    private SkuInfoForPurchaseBackModel findSku(String skuId) {
        if (isViewDisable()) {
            return null;
        }

        SkuInfoForPurchaseBackModel skuInfoModel = null;
        // Matching ignores case, and the loop stops at the first match, so when a sku is listed
        // twice only its first line is used and updated.
        for (SkuInfoForPurchaseBackModel component : skuReturnlist) {
            if (StringUtil.equalsIgnoreCase(component.SkuId, skuId)) {
                skuInfoModel = component;

                if (mSkuInfo != null) {
                    // sku_sn is cleared first so a unique code left on this line by an earlier
                    // scan is not reused; it is then set from the current scan when that scan was
                    // a unique code, and otherwise the pack size is taken.
                    skuInfoModel.sku_sn = null;
                    if (mSkuInfo.isSkuSn()) {
                        skuInfoModel.sku_sn = mSkuInfo.srcScanTxt;
                    } else if (mSkuInfo.SubPackQty > 0) {
                        skuInfoModel.sub_pack_qty = mSkuInfo.SubPackQty;
                    }
                }
            }
            if (skuInfoModel != null) {
                // The returnable limit is the line's in_qty from the order load.
                skuInfoModel.maxQty = component.InQty;//获取采购单的最大数量
                break;
            }
        }
        return skuInfoModel;
    }

    /**
     * 加载数量（对光标位置的数量进行加减）
     *
     * @param qty 传入数量有可能正数也有可能负数
     */
    public void SetQty(final BigDecimal qty) {
        if (isViewDisable()) {
            return;
        }

        // currentsKU is only set by SetSku, so a call before any matched scan resets the view
        // instead.
        if (currentsKU == null) {
            mView.reSet();
            mView.showError("数据异常请重试", 3);
            return;
        }
        BigDecimal maxQty = BigDecimal.ZERO;
        // With unique codes enabled, a unique-code item accepts only an amount of exactly 1.
        if (mView.getActivity()._SkuSnActivated && !StringUtil.isEmpty(currentsKU.sku_sn)) {
            if (!DecimalUtil.equalTo(qty, 1)) {
                mView.onQcQtyLoaded(1, "1", "", "", "唯一码数量必须是1");
                return;
            }
        }
        // Zero and anything above the input ceiling are refused before the limit checks, while
        // negative values go on to take quantity away.
        if (DecimalUtil.greaterThan(qty, DecimalUtil.MaxInputCount) || DecimalUtil.equalToZero(qty)) {//最大录入打单数量
            mView.onQcQtyLoaded(1, "1", "", "", mView.getActivity().getString(R.string.err_number_out));
            return;
        }
        // maxQty stays zero unless the new total would pass the line limit, and then holds that
        // total. Example: with 3 added and a limit of 5, qty 4 gives 7 and triggers the
        // confirmation; qty -4 would leave -1 and is refused, while qty -3 leaves exactly 0 and
        // passes.
        if (submitSKUMap.containsKey(currentsKU.SkuId) && submitSKUMap.get(currentsKU.SkuId) != null) {
            if (DecimalUtil.smallerThanZero(qty) && DecimalUtil.smallerThanZero(DecimalUtil.add(qty, submitSKUMap.get(currentsKU.SkuId).qty))) {
                mView.onQcQtyLoaded(1, "1", "", "", "录入数量超过可操作数量，可操作数量：" + submitSKUMap.get(currentsKU.SkuId).qty);
                return;
            } else if (DecimalUtil.greaterThanZero(qty) && DecimalUtil.greaterThan(DecimalUtil.add(qty, submitSKUMap.get(currentsKU.SkuId).qty), currentsKU.maxQty))
                maxQty = DecimalUtil.add(qty, submitSKUMap.get(currentsKU.SkuId).qty);
        } else {
            // For a sku not yet added, a negative amount is refused because there is nothing to
            // subtract from.
            if (DecimalUtil.greaterThan(qty, currentsKU.maxQty))
                maxQty = qty;
            else if (DecimalUtil.smallerThanZero(qty)) {
                mView.onQcQtyLoaded(1, "1", "", "", mView.getActivity().getString(R.string.err_number_out));
                return;
            }
        }
        // Only the dialog's handler stores the amount and adds it, and it clears hasHnow first so
        // later over-limit amounts are added without asking.
        if (hasHnow && DecimalUtil.greaterThan(maxQty, currentsKU.maxQty)) {
            DialogJst.sendConfrimMessage(mView.getActivity(),
                    "商品 " + currentsKU.SkuId + " 退货数量已经超出暂存位数量,可退 " + DecimalUtil.getShowBigDecimal(currentsKU.maxQty) + " 个，当前 " + maxQty + " 个,确认添加？",
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            hasHnow = false;
                            currentsKU.Qty = qty;
                            addSku();
                        }
                    }
            );
        } else {
            currentsKU.Qty = qty;
            addSku();
        }
    }

    /**
     * 将当前商品添加到提交列表
     */
    private void addSku() {
        if (isViewDisable()) {
            return;
        }
        // A repeat scan adds to the existing entry, and a negative amount takes quantity away.
        if (submitSKUMap.containsKey(currentsKU.SkuId)) {
            SubmitSku skuinfo = submitSKUMap.get(currentsKU.SkuId);
            skuinfo.qty = DecimalUtil.add(skuinfo.qty, currentsKU.Qty);
            // When the total reaches zero, the entry and its list row are removed.
            if (DecimalUtil.equalToZero(skuinfo.qty)) {
                submitSKUMap.remove(currentsKU.SkuId);
                for (int i = mSkuInfoList.size() - 1; i >= 0; i--) {
                    SkuInfo row = mSkuInfoList.get(i);
                    if (row != null && row.SkuId != null && row.SkuId.equalsIgnoreCase(currentsKU.SkuId)) {
                        mSkuInfoList.remove(i);
                    }
                }
                mView.setMsg("商品 " + currentsKU.SkuId + " 已移除", true);
            } else {
                // Unique codes accumulate in the entry's sku_sn list, so the submitted line
                // carries every code scanned for the sku.
                if (mView.getActivity()._SkuSnActivated && !StringUtil.isEmpty(currentsKU.sku_sn)) {
                    skuinfo.sku_sn.add(currentsKU.sku_sn);
                }
            }
            //同步列表中的数量
            for (final SkuInfo info : mSkuInfoList) {
                if (info != null && info.SkuId != null && info.SkuId.equalsIgnoreCase(currentsKU.SkuId)) {//如果是一个sku
                    info.Qty = DecimalUtil.add(info.Qty, currentsKU.Qty);
                }
            }
        } else {
            // A first scan creates the entry and adds currentsKU itself as the list row; the name
            // falls back to Name when name is empty.
            SubmitSku skuinfo = new SubmitSku();
            skuinfo.sku_id = currentsKU.SkuId;
            skuinfo.qty = currentsKU.Qty;
            skuinfo.IId = currentsKU.IId;
            skuinfo.PropertiesValue = currentsKU.PropertiesValue;
            skuinfo.name = TextUtils.isEmpty(currentsKU.name) ? currentsKU.Name : currentsKU.name;
            skuinfo.pic = currentsKU.pic;
            if (mView.getActivity()._SkuSnActivated && !StringUtil.isEmpty(currentsKU.sku_sn)) {
                skuinfo.sku_sn.add(currentsKU.sku_sn);
            }
            submitSKUMap.put(currentsKU.SkuId, skuinfo);
            mSkuInfoList.add(currentsKU);
        }
        // The raw scan text is recorded rather than sku_sn, matching what loadSkuInfo checks for
        // duplicates.
        if (!StringUtil.isEmpty(currentsKU.sku_sn)) {
            mSkuSNList.add(currentsKU.srcScanTxt);//将唯一码存入列表
        }
        // Count moves by the signed amount, so a removal lowers it as well.
        Count = DecimalUtil.add(Count, currentsKU.Qty);
        mView.notifyListViewAndCount(mSkuInfoList, DecimalUtil.getShowBigDecimal(Count));
        mView.onQcQtyLoaded(0, "0", DecimalUtil.getShowBigDecimal(Count), "", "");
    }

    /**
     * 提交质检退货
     */
    public void Submit(final String backText, final boolean ignorePoQty, final String lockWhId) {
        if (isViewDisable()) {
            return;
        }

        // Nothing is sent when no line has been added.
        if (submitSKUMap.size() == 0) {
            mView.setMsg("尚未添加数据!", false);
            return;
        }
        List<SubmitSku> skulist = new ArrayList<SubmitSku>();
        for (Map.Entry<String, SubmitSku> entry : submitSKUMap.entrySet()) {
            skulist.add(entry.getValue());
        }
        List<Object> datas = new ArrayList<Object>();
        // The warehouse comes from the last successful order load.
        if (mActiveWh == null) {
            mView.setMsg("请先选择仓库", false);
            return;
        }

        JSONObject page = new JSONObject();
        page.put("whId", mActiveWh.Wh_id);
        page.put("poid", mCurrentPurchaseOrder);
        page.put("remark", backText);
        // The lines are nested as a JSON string inside the JSON body, and the whole body is sent
        // as a single string argument.
        page.put("items", submitSKUMap == null ? null : JSONObject.toJSONString(skulist));
        page.put("ignorePoQty", ignorePoQty);
        if (StringUtil.isNotEmpty(lockWhId))
            page.put("lockWhId", lockWhId);

        datas.add(page.toJSONString());

        WMSHttpUtil.postString("/app/wms/OutCount/OutCount.aspx", "QcReturnJson", datas, mView.getActivity(), new CommonRequest.OnCommonLoadListener() {
            @Override
            public void onCommonLoaded(AjaxInfo ajaxInfo) {
                if (isViewDisable()) {
                    return;
                }

                if (ajaxInfo.IsSuccess) {
                    String code = null;
                    String msg = null;
                    try {
                        // A reply that cannot be parsed leaves code null and is handled as a
                        // success.
                        JSONObject jsonObject = JSONObject.parseObject(ajaxInfo.Obj.toString());
                        code = StringUtil.getString(jsonObject, "code");
                        msg = StringUtil.getString(jsonObject, "msg");
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    // When the server reports that the return exceeds the order quantity, the user
                    // may confirm, and the same data is then resubmitted with ignorePoQty set to
                    // true.
                    if ("over_purchaseout".equals(code) && !StringUtil.isEmpty(msg)) {
                        DialogJst.sendConfrimMessage(mView.getActivity(), msg, new DialogJst.OnActionListener() {
                            @Override
                            public void onConfirm() {
                                Submit(backText, true, lockWhId);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    } else {
                        mView.reSet();
                        mView.getActivity().playEnd(null, "操作成功");
                    }
                } else {
                    mView.setMsg(ajaxInfo.ErrorMsg, false);
                }
            }
        });
    }

    /**
     * 删除指定位置的商品
     *
     * @param position 删除编号
     */
    public void deleteSkuItem(int position) {
        if (isViewDisable()) {
            return;
        }

        // Positions at or beyond the end of the list are ignored.
        if (mSkuInfoList.size() > position) {
            SkuInfo removed = mSkuInfoList.remove(position);
            if (removed != null) {
                // The whole row is removed: its quantity comes off Count and its submit entry is
                // dropped with it.
                Count = DecimalUtil.subtract(Count, removed.Qty);
                SubmitSku removedSku = submitSKUMap.remove(removed.SkuId);
                if (removedSku != null) {
                    // The row's unique codes may be scanned again.
                    mSkuSNList.removeAll(removedSku.sku_sn);
                }
                mView.setMsg("商品 " + removed.SkuId + " 已移除", true);
            }
            mView.notifyListViewAndCount(mSkuInfoList, DecimalUtil.getShowBigDecimal(Count));
        }
    }

    /**
     * The view has already written the edited amount into item.Qty; this copies it into the submit
     * entry and lowers Count by preQty.
     */
    public void modifySkuCount(int position, SkuInfo item, BigDecimal preQty) {
        if (isViewDisable()) {
            return;
        }

        SubmitSku submitSku = submitSKUMap.get(item.SkuId);
        if (submitSku != null) {
            submitSku.qty = item.Qty;
        }
        Count = DecimalUtil.subtract(Count, preQty);
        mView.notifyCount(DecimalUtil.getShowBigDecimal(Count));
    }

    /**
     * Number of distinct skus ready to submit.
     */
    public int dataSize() {
        return submitSKUMap.size();
    }

    /**
     * Returns the presenter to its state before any order was loaded, which also frees scanType
     * and turns the over-limit confirmation back on.
     */
    public void resetQc() {
        currentsKU = null;
        mCurrentPurchaseOrder = "";
        submitSKUMap.clear();
        skuReturnlist.clear();
        scanType = -1;
        hasHnow = true;
        mSkuSNList.clear();
        Count = BigDecimal.ZERO;
        mSkuInfoList.clear();
    }

    /**
     * The view counts as gone when it or its activity is null or finishing; every entry point and
     * network callback checks this so that late replies do not touch a closed screen.
     */
    private boolean isViewDisable() {
        return mView == null || mView.getActivity() == null || mView.getActivity().isFinishing();
    }

}
