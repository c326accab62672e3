/*
 * Builds the list of candidate bins shown for a product. getBinList walks each warehouse entry's
 * regular bins and then its optional empty bin, turns each one into a BinItem through getBinItem,
 * and finally moves stock-out items to the front. getBinItem assembles an HTML description from
 * prefix labels and optional capacity, restock, stock-out, freeze and batch text, and
 * showBatchInfo supplies the batch part. Which optional parts appear is read from the shared
 * WmsConfig instance on every call.
 */
package com.tortarel.JustErp.app.wms.erp.common.util;

import com.tortarel.JustErp.app.wms.erp.onshelves.model.SkuBinInfoWhIdBean;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.util.ProductionBatchUtil;
import com.tortarel.JustErp.lib.style.bintable.BinItem;
import com.tortarel.JustErp.lib.utils.CommonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 推荐货位
 */
public class RecommendBinUtil {
    /**
     * @param binList   货位列表
     * @param binBarCdf 补货货位
     * @param modelId   商品编码
     */
    public static List<BinItem> getBinList(List<SkuBinInfoWhIdBean.SkuBinItem> binList, String binBarCdf, String modelId) {
        // A binList that CommonUtil.isEmptyList rejects returns a new empty mutable list, never
        // null.
        List<BinItem> binItemList = new ArrayList<>();
        if (CommonUtil.isEmptyList(binList)) {
            return binItemList;
        }
        for (int i = 0; i < binList.size(); i++) {
            SkuBinInfoWhIdBean.SkuBinItem item = binList.get(i);
            // Null sub-lists, null entries and entries with an empty bin code are skipped, so the
            // result can hold fewer items than the input rows.
            if (item.SkuBinItemsWhId != null) {
                for (int j = 0; j < item.SkuBinItemsWhId.size(); j++) {
                    SkuBinInfoWhIdBean.SkuItem subItem = item.SkuBinItemsWhId.get(j);
                    if (subItem != null && !StringUtil.isEmpty(subItem.bin)) {
                        binItemList.add(getBinItem(item.WhId, subItem, binBarCdf, modelId));
                    }
                }
            }
            // Each warehouse entry contributes at most one empty bin, and it always follows that
            // entry's regular bins.
            if (item.SkuEmptyBinWhId != null && !StringUtil.isEmpty(item.SkuEmptyBinWhId.bin)) {
                binItemList.add(getBinItem(item.WhId, item.SkuEmptyBinWhId, binBarCdf, modelId));
            }
        }
        // 缺货货位置顶
        List<BinItem> listInStockBin = new ArrayList<>();
        // This is a stable partition. Any item whose desc contains 缺 is taken out in encounter
        // order and then reinserted at index 0. For example, [A, B缺, C, D缺] becomes [B缺, D缺, A,
        // C]. Removal goes through the iterator so that the loop does not hit a
        // ConcurrentModificationException.
        Iterator<BinItem> iterator = binItemList.iterator();
        while (iterator.hasNext()) {
            BinItem binItem = iterator.next();
            if (binItem.desc.contains("缺")) {
                iterator.remove();
                listInStockBin.add(binItem);
            }
        }


        if (!listInStockBin.isEmpty()) {
            binItemList.addAll(0, listInStockBin);
        }

        return binItemList;
    }

    /**
     * Returns a BinItem holding the bin code and its display text. The first line carries the
     * labels, the bolded bin, the quantity and the capacity. A second line after <br/> carries the
     * freeze, restock, stock-out and batch text whenever any of them is present.
     */
    private static BinItem getBinItem(int whId, SkuBinInfoWhIdBean.SkuItem scanItem, String binBarCdf, String modelId) {
        boolean isEmptyBin = scanItem.isEmptyBin;
        // 空标记
        String emptyLbl = "";
        // [补] replaces [空] when binBarCdf equals the bin code.
        if (isEmptyBin)
            emptyLbl = "[空]";
        // 补货货位，替换空标记
        if (!StringUtil.isEmpty(binBarCdf) && binBarCdf.equals(scanItem.bin))
            emptyLbl = "[补]";

        String typeLbl = "";
        // Warehouse ids 2, 3, 4 and 6 to 15 get a label, and any other id, such as 0, 1 or 5, gets
        // none. For example, whId 8 gives [自3].
        if (whId == StringUtil.toInt("2")) {
            typeLbl = "[销]";
        } else if (whId == StringUtil.toInt("3")) {
            typeLbl = "[进]";
        } else if (whId == StringUtil.toInt("4")) {
            typeLbl = "[次]";
        } else if (whId == StringUtil.toInt("6")) {
            typeLbl = "[自1]";
        } else if (whId == StringUtil.toInt("7")) {
            typeLbl = "[自2]";
        } else if (whId == StringUtil.toInt("8")) {
            typeLbl = "[自3]";
        } else if (whId == StringUtil.toInt("9")) {
            typeLbl = "[自4]";
        } else if (whId == StringUtil.toInt("10")) {
            typeLbl = "[自5]";
        } else if (whId == StringUtil.toInt("11")) {
            typeLbl = "[自6]";
        } else if (whId == StringUtil.toInt("12")) {
            typeLbl = "[自7]";
        } else if (whId == StringUtil.toInt("13")) {
            typeLbl = "[自8]";
        } else if (whId == StringUtil.toInt("14")) {
            typeLbl = "[自9]";
        } else if (whId == StringUtil.toInt("15")) {
            typeLbl = "[自10]";
        } else {
            typeLbl = "";
        }
        String binType = scanItem.binType;
        String packLbl = "";
        //WmsSimplifyPack 精简拣货
        if (WmsConfig.getInstance().getConfig().WmsSimplifyPack && !StringUtil.isEmpty(binType)) {
            if (binType.equals("Tran"))
                packLbl = "[中转]";
            else if (binType.equals("Pack"))
                packLbl = "[存]";
            else
                packLbl = "[拣]";
        }
        String binStr = "<strong>" + scanItem.bin + "</strong>";
        String qtylstr = "(" + scanItem.qty + ") ";

        //生产批次
        String batchIdLstr = "";
        if (WmsConfig.getInstance().getConfig().EnableProducedBatch) {
            //按货位启用批次且有批次时显示，否则精简拣货下的存储位显示批次信息
            if (StringUtil.isNotEmpty(WmsConfig.getInstance().getConfig().EnableProducedBatchByBin ? scanItem.batchId : "")) {
                batchIdLstr = showBatchInfo(scanItem, modelId);
            } else if (WmsConfig.getInstance().getConfig().WmsSimplifyPack && StringUtil.isNotEmpty(binType) && binType.equals("Pack")) {
                batchIdLstr = showBatchInfo(scanItem, modelId);
            }
        }
        // The showBatchInfo output starts with <br/>, so batch details always begin on a new line
        // below the other second-line labels.
        if (StringUtil.isNotEmpty(batchIdLstr)) {
            batchIdLstr = batchIdLstr + " ";
        }

        //货位库容
        String binStrFix = "";
        // Capacity figures print only when positive. For example, available 10 and max 0 give only
        // "可用库容:10 ".
        if (scanItem.availableCapacityQty > 0) {
            binStrFix = binStrFix + "可用库容:" + scanItem.availableCapacityQty + " ";
        }
        if (scanItem.maxCapacityQty > 0) {
            binStrFix = binStrFix + "上限:" + scanItem.maxCapacityQty + " ";
        }
        // 补货单升级显示补货数量
        String addLstr = "";
        if (WmsConfig.getInstance().getConfig().IsEnableWmsAddwaveUpgrade && scanItem.addQty > 0) {
            addLstr = "补货:" + scanItem.addQty + " ";
        }
        // 显示缺货标签，缺货货位置顶
        String stockOutLstr = "";
        // getBinList matches this text on 缺 to move the bin to the top, so changing the wording
        // also changes the ordering.
        if (WmsConfig.getInstance().getConfig().IsWavePreReduceStock && DecimalUtil.greaterThanZero(scanItem.stockOutQty)) {
            stockOutLstr = "<font size=\"3\" color=\"red\">缺:" + DecimalUtil.getShowBigDecimal(scanItem.stockOutQty) + "</font> ";
        }
        // 显示冻结标签
        String freezeLstr = "";
        if (WmsConfig.getInstance().getConfig().IsOpenWmsPackFreeze && DecimalUtil.greaterThanZero(scanItem.freezeQty)) {
            freezeLstr = "<font size=\"3\" color=\"red\">冻结:" + DecimalUtil.getShowBigDecimal(scanItem.freezeQty) + "</font> ";
        }
        // For example, an empty bin A01 in warehouse 3 with qty 5 and no options enabled gives
        // "[空][进]<strong>A01</strong>(5) " and no second line.
        String desc = emptyLbl + typeLbl + packLbl + binStr + qtylstr + binStrFix;
        //换行显示
        String secondLine = freezeLstr + addLstr + stockOutLstr + batchIdLstr;
        // The <br/> and second line are added only when at least one of the four parts is
        // non-empty.
        if (StringUtil.isNotEmpty(secondLine)) {
            desc = desc + "<br/>" + secondLine;
        }
        return new BinItem(scanItem.bin, desc);
    }

    /**
     * Builds "<br/>batch , date<br/>supplier". A dash replaces batchId when BatchIdUnabled is set,
     * replaces created when it is empty or DateUnabled is set, and replaces an empty supplier
     * name. The date part is whatever ProductionBatchUtil.getEndDate returns for the model id and
     * that value.
     */
    private static String showBatchInfo(SkuBinInfoWhIdBean.SkuItem scanItem, String modelId) {
        String batchIdLstr = "";
        //生产批次
        batchIdLstr = batchIdLstr + "<br/>";
        batchIdLstr = batchIdLstr + ((WmsConfig.getInstance().getConfig().getProducedBatchVisiableSetting().BatchIdUnabled) ? "-" : scanItem.batchId) + " , ";
        //生产日期/有效期
        batchIdLstr = batchIdLstr + ProductionBatchUtil.getEndDate(modelId, (!StringUtil.isEmpty(scanItem.created) && !WmsConfig.getInstance().getConfig().getProducedBatchVisiableSetting().DateUnabled) ? scanItem.created : "-");
        //供应商
        batchIdLstr = batchIdLstr + "<br/>";
        batchIdLstr = batchIdLstr + (!StringUtil.isEmpty(scanItem.supplierName) ? scanItem.supplierName : "-");
        return batchIdLstr;
    }
}
