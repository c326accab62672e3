/*
 * Derives production, end and expiry dates for batches from date strings and SKU shelf life, and
 * decides from WMS configuration whether a production date must be entered. Two shared preferences
 * steer it. WMS_BATCH_FORMAT turns date extraction from batch text on or off. ENDDATE_PRODUCTDATE
 * makes entered dates count as end dates, so getProductDate subtracts shelf life and getEndDate
 * adds it. Both route through the four-argument formatProductionBatch, which subtracts shelfLife
 * days; getEndDate passes a negated shelf life so the shift becomes an addition.
 */
package com.tortarel.JustErp.lib.logic.util;

import com.tortarel.JustErp.common.util.DateUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.datepicker.TextUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 描述：批次工具类
 */
public class ProductionBatchUtil {

    /**
     * Batch option types compared in isProInputProductionData: 1 for a bin batch, 2 for a staging
     * batch.
     */
    public static final int BATCH_OPTION_TYPE_STAGING = 2;
    public static final int BATCH_OPTION_TYPE_BIN = 1;

    /**
     * <p>
     * 描述：从字符串中提取yyyyMMdd格式的日期，返回yyyy-MM-dd，未找到返回空串
     */
    public static String checkProductDate(String productionBatch) {
        // Returns "" without looking at the text when WMS_BATCH_FORMAT is off; the preference
        // defaults to on.
        if (!JustSP.get().getBoolean("WMS_BATCH_FORMAT", true)) return "";

        // The lazy prefix makes this match the leftmost eight-digit run with year 19xx or 20xx,
        // month 01–12 and day 01–31; the day is not checked against the month. For example,
        // "LOT20230615A" gives "2023-06-15".
        Pattern p = Pattern.compile("^(?:.*?)((?:19|20)[0-9]{2}(?:0[1-9]|1[0-2])(?:0[1-9]|1[0-9]|2[0-9]|3[0-1]))(?:.*?)$");
        Matcher m = p.matcher(productionBatch);
        if (m.find() && !StringUtil.isEmpty(m.group(1))) {
            productionBatch = m.group(1);
            return productionBatch.substring(0, 4) + "-" + productionBatch.substring(4, 6) + "-" + productionBatch.substring(6, 8);
        }
        return "";
    }

    /**
     * <p>
     * 描述：获取生产批次
     */
    public static String formatProductionBatch(String productionBatch0, boolean isEnableProductionBatch, String productionBatchFormat) {
        // Truncates to the configured precision: 年 keeps 4 characters, 年月 keeps 7, and anything
        // else keeps 10. For example, "2023-06-15 08:00" with 年月 gives "2023-06". With batches
        // disabled or ENDDATE_PRODUCTDATE on, it always keeps 10.
        if (StringUtil.isEmpty(productionBatch0)) return "";
        if (isEnableProductionBatch && !JustSP.get().getBoolean("ENDDATE_PRODUCTDATE", false)) {
            //启用生产日期
            if (productionBatchFormat != null && productionBatchFormat.equalsIgnoreCase("年")) {
                productionBatch0 = productionBatch0.length() >= 4 ? productionBatch0.substring(0, 4) : productionBatch0;
            } else if (productionBatchFormat != null && productionBatchFormat.equalsIgnoreCase("年月")) {
                productionBatch0 = productionBatch0.length() >= 7 ? productionBatch0.substring(0, 7) : productionBatch0;
            } else {
                productionBatch0 = productionBatch0.length() >= 10 ? productionBatch0.substring(0, 10) : productionBatch0;
            }
        } else { //未启用生产日期
            productionBatch0 = productionBatch0.length() >= 10 ? productionBatch0.substring(0, 10) : productionBatch0;
        }

        return productionBatch0;
    }

    /**
     * <p>
     * 描述：获取生产日期
     */
    public static String formatProductionBatch(String productionBatch0, int shelfLife, boolean isEnableProductionBatch, String productionBatchFormat) {
        if (StringUtil.isEmpty(productionBatch0)) return "";
        //初始生产批次
        Date date0 = StringUtil.str2Date(productionBatch0, productionBatch0.indexOf("/") > 0 ? "yyyy/MM/dd" : "yyyy-MM-dd");
        // Subtracts shelfLife days of a fixed 86,400,000 ms each. The day product is computed as
        // an int before 1000L widens it, so it stays exact while the absolute shelfLife is below
        // 24855. For example, "2024-06-30" with 30 gives 2024-05-31, and with -30 gives
        // 2024-07-30.
        Date date1 = new Date(date0.getTime() - shelfLife * 24 * 60 * 60 * 1000L);
        String productionBatch1 = StringUtil.date2Str(date1, "yyyy-MM-dd");

        if (isEnableProductionBatch && !JustSP.get().getBoolean("ENDDATE_PRODUCTDATE", false)) {
            //启用生产日期
            if (productionBatchFormat != null && productionBatchFormat.equalsIgnoreCase("年")) {
                // Rounds down to the first day of the year or month: 2024-05-31 becomes 2024-01-01
                // for 年 and 2024-05-01 for 年月.
                productionBatch1 = productionBatch1.length() >= 4 ? productionBatch1.substring(0, 4) + "-01-01" : productionBatch1;
            } else if (productionBatchFormat != null && productionBatchFormat.equalsIgnoreCase("年月")) {
                productionBatch1 = productionBatch1.length() >= 7 ? productionBatch1.substring(0, 7) + "-01" : productionBatch1;
            } else {
                productionBatch1 = productionBatch1.length() >= 10 ? productionBatch1.substring(0, 10) : productionBatch1;
            }
        } else { //未启用生产日期
            productionBatch1 = productionBatch1.length() >= 10 ? productionBatch1.substring(0, 10) : productionBatch1;
        }
        return productionBatch1;
    }

    public static String getProductDate(String skuId, String productDate) {
        // Acts only when ENDDATE_PRODUCTDATE is on; the entered date is then an end date, and
        // shelf life is subtracted from it.
        if (!JustSP.get().getBoolean("ENDDATE_PRODUCTDATE", false) || StringUtil.isEmpty(productDate))
            return productDate;

        if (productDate.length() < 4) return productDate;

        SkuInfo skuInfo = CommonRequest.getSkuInfoCache(skuId);
        if (skuInfo == null) return productDate;

        // Because ENDDATE_PRODUCTDATE is on at this point, formatProductionBatch takes its else
        // branch and returns the full yyyy-MM-dd without year or month rounding.
        return formatProductionBatch(productDate, skuInfo.ShelfLife, skuInfo.IsEnableProductionBatch, skuInfo.ProductionBatchFormat);
    }

    public static String getEndDate(String skuId, String productDate) {
        if (!JustSP.get().getBoolean("ENDDATE_PRODUCTDATE", false) || StringUtil.isEmpty(productDate))
            return productDate;

        if (productDate.length() < 4) return productDate;

        SkuInfo skuInfo = CommonRequest.getSkuInfoCache(skuId);
        if (skuInfo == null) return productDate;
        // Negating the shelf life turns the subtraction into an addition, giving the end date from
        // a production date.
        return formatProductionBatch(productDate, -skuInfo.ShelfLife, skuInfo.IsEnableProductionBatch, skuInfo.ProductionBatchFormat);
    }

    /**
     * Applies the same shift as the SKU-based getEndDate, but with a known shelf life and without
     * SKU lookup or format handling.
     */
    public static String getEndDate(int shelfLife, String productDate) {
        if (!JustSP.get().getBoolean("ENDDATE_PRODUCTDATE", false) || StringUtil.isEmpty(productDate))
            return productDate;

        if (productDate.length() < 4) return productDate;
        Date date0 = StringUtil.str2Date(productDate, productDate.indexOf("/") > 0 ? "yyyy/MM/dd" : "yyyy-MM-dd");
        Date date1 = new Date(date0.getTime() + shelfLife * 24 * 60 * 60 * 1000L);
        String endDate = StringUtil.date2Str(date1, "yyyy-MM-dd");
        return endDate.length() >= 10 ? endDate.substring(0, 10) : endDate;
    }

    /**
     * Adds shelf life like getEndDate(int, String) but ignores ENDDATE_PRODUCTDATE, so it always
     * computes a date.
     */
    public static String getExpirationDate(int shelfLife, String productDate) {
        if (productDate.length() < 4) return productDate;
        Date date0 = StringUtil.str2Date(productDate, productDate.indexOf("/") > 0 ? "yyyy/MM/dd" : "yyyy-MM-dd");
        Date date1 = new Date(date0.getTime() + shelfLife * 24 * 60 * 60 * 1000L);
        String endDate = StringUtil.date2Str(date1, "yyyy-MM-dd");
        return endDate.length() >= 10 ? endDate.substring(0, 10) : endDate;
    }

    /**
     * Uses Calendar day arithmetic rather than fixed milliseconds. An empty date means today, and
     * any parse failure returns "". For example, "2024-01-30" plus 2 gives "2024-02-01".
     */
    public static String calcExpirationDate(String date, int shelfLife) {
        Calendar ca = Calendar.getInstance();
        try {
            if (!TextUtil.isEmpty(date)) {
                ca.setTime(DateUtil.parse(date, "yyyy-MM-dd"));//////解析字符串形式的时间到指定格式的时间
            } else {
                ca.setTime(DateUtil.parse(DateUtil.getNowTime("yyyy-MM-dd"), "yyyy-MM-dd"));//////解析字符串形式的时间到指定格式的时间
            }
            ca.add(Calendar.DATE, shelfLife);//对时间进行指定天的时间加减
            return DateUtil.format(ca.getTime(), "yyyy-MM-dd");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * 参数为2017-01-01格式的字符串，返回字符串 20170101
     */
    public static String formatDate(String productionDate) {
        // replaceAll takes a regex, but "-" has no special meaning there, so every dash is simply
        // removed.
        return productionDate.replaceAll("-", "");
    }

    /**
     * 获取当前日期
     */
    public static String getNowTime() {
        // Same yyyyMMdd shape as formatDate's output and as the dates checkProductDate searches
        // for.
        return DateUtil.getNowTime("yyyyMMdd");
    }

    /**
     * 描述：是否需要录入生产日期
     */
    public static boolean isProInputProductionData(int BatchType, String packOutType) {
        // With produced batches off, no input is needed. With pack mode off, input is needed
        // unless batch closure is forced. With pack mode on, bin batches that allow multiple
        // batches per bin need input for a simplified "Pack" out-type or when
        // EnableProducedBatchByBin is set. Staging batches follow ProducedBatchByDefaultPack, and
        // every other case returns false.
        if (WmsConfig.getInstance().getConfig().EnableProducedBatch) {
            //启用生产日期
            if (!WmsConfig.getInstance().getConfig().PackActivated) {
                if (WmsConfig.getInstance().getConfig().IsForcedClosureBatch) {
                    return false;
                } else {
                    return true;
                }
            } else {
                //库位批次
                if (BatchType == BATCH_OPTION_TYPE_BIN && WmsConfig.getInstance().getConfig().IsAllowMultipleBatchByBin) {
                    // The literal is the receiver, so a null packOutType simply fails the
                    // comparison, which ignores case.
                    if ("Pack".equalsIgnoreCase(packOutType) && WmsConfig.getInstance().getConfig().WmsSimplifyPack) {
                        return true;
                    }
                    //根据是否允许库位录入批号
                    return WmsConfig.getInstance().getConfig().EnableProducedBatchByBin;
                }
                //暂存位批次
                if (BatchType == BATCH_OPTION_TYPE_STAGING) {
                    return WmsConfig.getInstance().getConfig().ProducedBatchByDefaultPack;
                }
            }
        }
        return false;
    }


}
