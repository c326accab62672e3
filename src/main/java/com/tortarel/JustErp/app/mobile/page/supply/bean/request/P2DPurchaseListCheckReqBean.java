/*
 * Filter bean whose end time is filled in on demand: initDefault sets startTime, showEndTime
 * supplies an end when endTime is empty, and requestData builds a copy carrying that end time.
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
 * P2D-初始化查询全部订单
 */
public class P2DPurchaseListCheckReqBean implements Serializable {
    public String startTime;
    public String endTime;

    public List<Integer> supplierIds = new ArrayList<>();
    public List<String> localSupplierNames = new ArrayList<>();
    public String skuId;
    public String iId;

    public void initDefault() {
        startTime = DateUtil.getNowTime("yyyy-MM-dd 00:00");
    }

    /**
     * The target pattern ends in a literal 59 for the seconds, while the source pattern has
     * minutes only.
     */
    public String requestEndTime() {
        return DateUtil.transformFormatTime("yyyy-MM-dd HH:mm", "yyyy-MM-dd HH:mm:59", showEndTime());
    }

    /**
     * With endTime empty, returns the earlier of startTime plus 7 days and now: a start three days
     * ago yields now, and one ten days ago yields start plus 7 days. A set endTime is returned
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
            e.printStackTrace();
        }
        return DateUtil.getNowTime("yyyy-MM-dd HH:mm");
    }

    /**
     * supplierIds are copied into the new bean's own list, and localSupplierNames is left empty
     * there.
     */
    public P2DPurchaseListCheckReqBean requestData() {
        P2DPurchaseListCheckReqBean result = new P2DPurchaseListCheckReqBean();
        result.startTime = startTime;
        result.endTime = requestEndTime();
        result.supplierIds.addAll(supplierIds);
        result.skuId = skuId;
        result.iId = iId;
        return result;
    }
}
