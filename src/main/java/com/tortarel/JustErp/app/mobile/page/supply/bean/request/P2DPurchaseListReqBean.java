/*
 * Same end-time handling as P2DPurchaseListCheckReqBean, plus a print sort: initDefault sets
 * today's start, a default printSort key and its text, and requestData builds a copy with the
 * worked-out end time.
 */
package com.tortarel.JustErp.app.mobile.page.supply.bean.request;

import com.tortarel.JustErp.common.util.DateUtil;
import com.tortarel.JustErp.common.util.StringUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * P2D-查询待采购列表
 */
public class P2DPurchaseListReqBean implements Serializable {
    public String startTime;
    public String endTime;

    public List<Integer> supplierIds = new ArrayList<>();
    public List<String> localSupplierNames = new ArrayList<>();
    public String skuId;
    public String iId;

    public String printSort;
    public String localPrintSortName;

    public void initDefault() {
        startTime = DateUtil.getNowTime("yyyy-MM-dd 00:00");
        // The default key and the text in localPrintSortName are set as a pair, so a change to one
        // should be matched in the other.
        printSort = "SupplierAndSkuId";
        localPrintSortName = "供应商分类+供应商+商品编码+付款时间";
    }

    public String requestEndTime() {
        return DateUtil.transformFormatTime("yyyy-MM-dd HH:mm", "yyyy-MM-dd HH:mm:59", showEndTime());
    }

    /**
     * With no endTime, returns the earlier of startTime plus 7 days and now: a start two days ago
     * gives now, and a start nine days ago gives start plus 7 days. A set endTime is returned
     * uncapped.
     */
    public String showEndTime() {
        try {
            if (StringUtil.isEmpty(endTime)) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                Calendar calendar = Calendar.getInstance();
                Date curTime = calendar.getTime();
                calendar.setTime(format.parse(startTime));
                calendar.add(Calendar.DATE, 7);
                Date endTime = calendar.getTime();
                if (endTime.getTime() > curTime.getTime()) {
                    return format.format(curTime);
                } else {
                    return format.format(endTime);
                }
            } else {
                return endTime;
            }
        } catch (Throwable e) {
            // A null or unparseable startTime falls through to the current time.
            e.printStackTrace();
        }
        return DateUtil.getNowTime("yyyy-MM-dd HH:mm");
    }

    /**
     * supplierIds go into a fresh list, while localSupplierNames and localPrintSortName stay out
     * of the copy.
     */
    public P2DPurchaseListReqBean requestData() {
        P2DPurchaseListReqBean result = new P2DPurchaseListReqBean();
        result.startTime = startTime;
        result.endTime = requestEndTime();
        result.supplierIds.addAll(supplierIds);
        result.skuId = skuId;
        result.iId = iId;
        result.printSort = printSort;
        return result;
    }
}
