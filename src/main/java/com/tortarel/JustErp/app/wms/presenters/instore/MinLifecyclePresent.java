/*
 * Checks whether a received item's remaining shelf life meets a minimum percentage. Callers enable
 * the check, set the shelf life in days and may set the server date. If no server date was set, it
 * is read from AppConfig on first use. calculateMinLifecycle turns a production or expiration date
 * into the elapsed share of the shelf life. It posts an EventBus message with one of the PRECENT
 * codes when the input percent is wrong, when the shelf life is missing or when the item is below
 * the minimum.
 */
package com.tortarel.JustErp.app.wms.presenters.instore;

import android.text.TextUtils;

import com.tortarel.JustErp.app.wms.model.EventBusMsgModel;
import com.tortarel.JustErp.common.util.DateUtil;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.utils.MyLog;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class MinLifecyclePresent {
    /**
     * All dates are handled at day precision through this pattern.
     */
    private final String FORMAT = "yyyyMMdd";
    private boolean isMinLifecycle = false;
    private Date serverDate;
    private int mShelfLife;

    public final boolean isMinLifecycle() {
        return isMinLifecycle;
    }

    public final void setMinLifecycle(boolean isMin) {
        this.isMinLifecycle = isMin;
    }

    /**
     * Formatting then parsing with yyyyMMdd drops the time of day, so the day differences are
     * counted between midnights.
     */
    public final void setServerDate(Date date) {
        serverDate = DateUtil.parse(DateUtil.format(date, FORMAT), FORMAT);
    }

    public final void setShelfLife(int shelfLife) {
        this.mShelfLife = shelfLife;
    }

    /**
     * Only values above 100 fail and post PRECENT_ERROR; an empty or unparsable string yields -1
     * from getPrecent and passes.
     */
    public final boolean checkPrecent(String precent) {
        if (getPrecent(precent) > 100f) {
            EventBus.getDefault().post(new EventBusMsgModel(PRECENT_ERROR, "最低生命周期百分比输入错误"));
            return false;
        }
        return true;
    }

    /**
     * Returns true when the remaining life is below the minimum. isEndData says whether time is an
     * expiration date rather than a production date.
     */
    public final boolean calculateMinLifecycle(boolean isEndData, String precent, String time) {
        boolean isOver = false;
        float f = getPrecent(precent);
        // Does nothing and returns false when the check is off or the percent is empty,
        // unparsable, zero or negative.
        if (isMinLifecycle && f > 0) {
            if (mShelfLife > 0) {
                try {
                    Date date;
                    // Accepts both yyyy-MM-dd and yyyyMMdd by removing the hyphens before parsing.
                    if (time.contains("-")) {
                        date = DateUtil.parse(time.replace("-", ""), FORMAT);
                    } else {
                        date = DateUtil.parse(time, FORMAT);
                    }

                    // An expiration date is turned back into the production date
                    if (isEndData) {
                        Calendar d = DateUtil.date2Calendar(FORMAT, date);
                        d.add(Calendar.DAY_OF_MONTH, -mShelfLife);
                        date = d.getTime();
                    }
                    // Fetches the server date only once, then reuses it on later calls.
                    if (serverDate == null) {
                        Date d = (Date) AppConfig.getMapValObject("c_serverdate");
                        setServerDate(d);
                    }
                    // Remaining shelf life in percent
                    float live = Math.round((1 - (days(serverDate, date) / Float.valueOf("" + mShelfLife))) * 100);
                    // The float conversion of mShelfLife keeps the division from truncating. With
                    // a shelf life of 100 days and 30 days elapsed, live is 70, and a minimum of
                    // 80 makes isOver true. A date after the server date gives a negative day
                    // count and a result above 100.
                    isOver = live < f;
                } catch (Exception e) {
                    e.printStackTrace();
                    MyLog.d(getClass().getSimpleName(), "生命周期异常 " + e.getLocalizedMessage());
                }
                if (isOver) {
                    EventBus.getDefault().post(new EventBusMsgModel(PRECENT_CHECK_ERROR, "该商品的生命周期小于设定的最低生命周期，是否继续入库？"));
                }
            } else {
                // A shelf life of zero or less cannot be checked, so the call posts
                // PRECENT_DONT_ERROR, saying the item has no shelf life set, and returns false.
                EventBus.getDefault().post(new EventBusMsgModel(PRECENT_DONT_ERROR, "商品没有维护保质期"));
            }
        }
        return isOver;
    }

    /**
     * Returns -1 for an empty or unparsable string, which both callers treat as no valid percent.
     */
    private float getPrecent(String precent) {
        if (!TextUtils.isEmpty(precent)) {
            try {
                return Float.parseFloat(precent);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return -1f;
    }

    /**
     * Message codes posted with the EventBus events above.
     */
    public static final int PRECENT_ERROR = 10;
    public static final int PRECENT_DONT_ERROR = 16;
    public static final int PRECENT_CHECK_ERROR = 15;

    /**
     * Returns date1 minus date2 in whole days, truncated toward zero by TimeUnit.toDays.
     */
    private long days(Date date1, Date date2) {
        long diff = date1.getTime() - date2.getTime();
        return TimeUnit.MILLISECONDS.toDays(diff);
    }
}
