/*
 * Decides SKU rules by combining the fields of a SkuInfo with switches from WmsConfig's current
 * config. It answers whether two SKUs count as the same item, whether production batches, bin
 * checks, pack serial numbers or P2D apply, and whether a serial-number scan requirement is met at
 * the in, pick, pack and checkout steps. Each public isInvalidBy* negates a private isValidBy*,
 * which returns true when its switch is off and otherwise defers to innerJudgeSkuSnValid. A null
 * SkuInfo therefore counts as invalid only when that step's switch is on.
 */
package com.tortarel.JustErp.lib.logic.util;

import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;

public class SkuUtil {

    /**
     * [判断sku，是否一致]
     * 开启了生产批次时，还需比较批次、日期和供应商
     *
     * @param source
     * @param target
     * @return
     */
    public static boolean equals(SkuInfo source, SkuInfo target) {
        // Returns false if either side is null, even when both are null.
        if (source == null || target == null) {
            return false;
        } else {
            // SkuId is compared ignoring case. This alone decides equality unless the batch rule
            // below applies.
            boolean skuEqual = StringUtil.equalsIgnoreCase(source.SkuId,
                    target.SkuId);
            // 开启生产批次时针对批次判断
            if (skuEqual
                    && WmsConfig.getInstance().getConfig().EnableProducedBatch
                    && source.IsEnableProductionBatch == true
                    && target.IsEnableProductionBatch == true) {
                // The global batch switch and both items' flags are all on, so four more fields
                // must match as well. Example: the same SkuId with BatchId "B1" and "B2" gives
                // false here, but true when batches are off.
                boolean isSameCompanyId = source.SupplierId == target.SupplierId;
                boolean isSameBatchId = StringUtil.equalsIgnoreCase(
                        source.BatchId, target.BatchId);
                boolean isSameProBatDate = StringUtil.equalsIgnoreCase(
                        source.producedDate, target.producedDate);
                boolean isSameBatExpireDate = StringUtil.equalsIgnoreCase(
                        source.expirationDate, target.expirationDate);
                return isSameCompanyId && isSameBatchId && isSameProBatDate
                        && isSameBatExpireDate;
            }
            return skuEqual;
        }
    }

    /**
     * 是否启用生产批次
     *
     * @param skuInfo 有可能为null
     * @return
     */
    public static boolean isEnableProductionBatch(SkuInfo skuInfo) {
        // All three must hold: a non-null item, the item's own flag, and the global
        // EnableProducedBatch switch.
        return skuInfo != null && skuInfo.IsEnableProductionBatch == true
                && WmsConfig.getInstance().getConfig().EnableProducedBatch;
    }

    /**
     * 判断商品，是否需要验证绑定仓位
     * @param skuInfo
     * @return
     */
    public static boolean isNeedCheckBin(SkuInfo skuInfo) {
        WmsConfig wmsConfig = WmsConfig.getInstance();
        // The bin check applies only when IsCheckBindBin is on and simplified pack mode is off.
        // Items whose sku_type is "combine" (any case) are always excluded.
        return skuInfo != null
                && wmsConfig.getConfig().IsCheckBindBin
                && !wmsConfig.getConfig().WmsSimplifyPack
                && !"combine".equalsIgnoreCase(skuInfo.sku_type);
    }

    /**
     * 判断，是否来自箱序列号
     *
     * @param skuInfo
     * @return
     */
    public static boolean isFromPackSn(SkuInfo skuInfo) {
        // Requires the global PackSkuSnActivated switch and a fromType equal to "packsn", ignoring
        // case.
        return skuInfo != null && WmsConfig.getInstance().getConfig().PackSkuSnActivated && StringUtil.equalsIgnoreCase("packsn", skuInfo.fromType);
    }

    /**
     * 判断序列号类型是否为 P2D
     *
     * @param skuInfo 有可能为null
     * @return
     */
    public static boolean isP2D(SkuInfo skuInfo) {
        return skuInfo != null && StringUtil.equalsIgnoreCase("P2D", skuInfo.snType);
    }

    /**
     * --入库必须扫码序列号
     *
     * @return true - 无效
     */
    public static boolean isInvalidByInMustScanSn(SkuInfo skuInfo) {
        // Example: with PurchaseInMustScanSN off this is always false. With it on, a null item
        // gives true.
        return !isValidByInMustScanSn(skuInfo);
    }

    /**
     * --拣货必须扫码序列号
     *
     * @return true - 无效
     */
    public static boolean isInvalidByPickMustScanSn(SkuInfo skuInfo) {
        return !isValidByPickMustScanSn(skuInfo);
    }

    /**
     * --拆箱必须扫码序列号
     *
     * @return true - 无效
     */
    public static boolean isInvalidByBinMustScanSn(SkuInfo skuInfo) {
        return !isValidByBinMustScanSn(skuInfo);
    }

    /**
     * --出库必须扫码序列号
     *
     * @return true - 无效
     */
    public static boolean isInvalidByCheckoutMustScanSn(SkuInfo skuInfo) {
        return !isValidByCheckoutMustScanSn(skuInfo);
    }


    /**
     * --入库必须扫码序列号
     *
     * @return true - 有效
     */
    private static boolean isValidByInMustScanSn(SkuInfo skuInfo) {
        if (!WmsConfig.getInstance().getConfig().PurchaseInMustScanSN) {
            return true;
        }
        return innerJudgeSkuSnValid(skuInfo);
    }

    /**
     * --拣货必须扫码序列号
     *
     * @return true - 有效
     */
    private static boolean isValidByPickMustScanSn(SkuInfo skuInfo) {
        if (!WmsConfig.getInstance().getConfig().PickMustScanSN) {
            return true;
        }
        return innerJudgeSkuSnValid(skuInfo);
    }

    /**
     * --拆箱必须扫码序列号
     *
     * @return true - 有效
     */
    private static boolean isValidByBinMustScanSn(SkuInfo skuInfo) {
        if (!WmsConfig.getInstance().getConfig().IsForceScanSkuSnByPack) {
            return true;
        }
        return innerJudgeSkuSnValid(skuInfo);
    }

    /**
     * --出库必须扫码序列号
     *
     * @return true - 有效
     */
    private static boolean isValidByCheckoutMustScanSn(SkuInfo skuInfo) {
        if (!WmsConfig.getInstance().getConfig().IsForceScanSkuSnByCheckOut) {
            return true;
        }
        return innerJudgeSkuSnValid(skuInfo);
    }

    /**
     * --检测序列号
     *
     * @return true - 有效
     */
    private static boolean innerJudgeSkuSnValid(SkuInfo skuInfo) {
        if (skuInfo == null) {
            return false;
        }
        // Passes when the item's own isSkuSn() is true, or when it is not flagged IsSerialNumber.
        // An item without serial numbers therefore never blocks a step.
        return skuInfo.isSkuSn() || (!skuInfo.IsSerialNumber);

    }

    /**
     * 判断商品，是否为启用序列号
     *
     * @return
     */
    public static boolean isSkuSn(SkuInfo skuInfo) {
        if (skuInfo == null)
            return false;
        // Unlike innerJudgeSkuSnValid, this also requires the global SkuSnActivated switch, and
        // either of the two per-item serial flags is enough.
        return WmsConfig.getInstance().getConfig().SkuSnActivated && skuInfo.IsSerialNumber && (skuInfo.IsSkuSN || skuInfo.isSn);
    }

    /**
     * 商品状态转换为文本
     *
     * @param skuStatus
     */
    public static String skuStatusToName(int skuStatus) {
        // Any value other than 0 and -1, including unexpected ones, maps to this default text.
        String status = "启用";
        if (skuStatus == 0) {
            status = "备用";
        } else if (skuStatus == -1) {
            status = "禁用";
        }
        return status;
    }

}
