/*
 * Process-wide single holder of an OrderSearchModel, reached through get(), so every caller reads
 * and changes the same search parameters; release() drops the model and the next getSearchModel()
 * builds a new one.
 */
package com.tortarel.JustErp.app.mobile.page.order.util;

import com.tortarel.JustErp.app.mobile.page.order.model.OrderSearchModel;

/**
 * 订单搜索参数管理
 */
public class O2OSearchHelper {
    private OrderSearchModel searchModel = new OrderSearchModel();

    public OrderSearchModel getSearchModel() {
        // Rebuilds the model after release() has cleared it, so callers never receive null.
        if (searchModel == null) {
            searchModel = new OrderSearchModel();
        }
        return searchModel;
    }

    private O2OSearchHelper() {
    }

    private static O2OSearchHelper instance;

    public static O2OSearchHelper get() {
        if (instance == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // creating an instance.
            synchronized (O2OSearchHelper.class) {
                if (instance == null) {
                    instance = new O2OSearchHelper();
                }
            }
        }
        return instance;
    }

    public void release() {
        searchModel = null;
    }
}
