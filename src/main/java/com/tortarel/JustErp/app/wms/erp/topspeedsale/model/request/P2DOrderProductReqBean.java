/*
 * Holds the drill-down filter for an order-product query as display values and turns it into wire
 * values. Each init method sets one level and resets every level below it to the "※全※部※" sentinel.
 * So choosing a status resets both categories and the areas, and choosing a first category resets
 * the second category and the areas. Areas is a multi-select list in which the sentinel and
 * specific areas exclude each other. copy snapshots the state, and buildRequest maps it into a
 * fresh bean for sending.
 */
package com.tortarel.JustErp.app.wms.erp.topspeedsale.model.request;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class P2DOrderProductReqBean implements Serializable {
    public List<String> areas = new ArrayList<>();

    //状态
    public String seedSataus;
    //一级分类
    public String mainCategory;
    //二级分类
    public String secondCategory;

    /**
     * Resets every level to the sentinel, which buildRequest reads as no filter.
     */
    public void init() {
        seedSataus = "※全※部※";
        mainCategory = "※全※部※";
        secondCategory = "※全※部※";
        areas.clear();
        areas.add("※全※部※");
    }

    public void initStatus(String status) {
        seedSataus = status;
        mainCategory = "※全※部※";
        secondCategory = "※全※部※";
        areas.clear();
        areas.add("※全※部※");
    }

    public void initFirst(String first) {
        mainCategory = first;
        secondCategory = "※全※部※";
        areas.clear();
        areas.add("※全※部※");
    }

    public void initSecond(String second) {
        secondCategory = second;
        areas.clear();
        areas.add("※全※部※");
    }

    /**
     * Selecting the sentinel replaces all picks with it alone. Selecting a specific area drops the
     * sentinel and appends the area once, so ["※全※部※"] plus "A" gives ["A"]. Removing the last
     * area leaves an empty list, which buildRequest sends the same way as the sentinel.
     */
    public void initArea(String area, boolean isAdd) {
        if (isAdd) {
            if ("※全※部※".equals(area)) {
                areas.clear();
                areas.add("※全※部※");
            } else if (!areas.contains(area)) {
                areas.remove("※全※部※");
                areas.add(area);
            }
        } else {
            areas.remove(area);
        }
    }

    /**
     * The copy gets its own areas list, so a later initArea on this bean leaves the copy's list
     * unchanged.
     */
    public P2DOrderProductReqBean copy() {
        P2DOrderProductReqBean copy = new P2DOrderProductReqBean();
        copy.seedSataus = seedSataus;
        copy.mainCategory = mainCategory;
        copy.secondCategory = secondCategory;
        copy.areas.addAll(areas);
        return copy;
    }

    /**
     * Seed status "待播种" becomes "false" and "已播种" becomes "true". Any other value, including the
     * sentinel, becomes null.
     */
    public P2DOrderProductReqBean buildRequest() {
        P2DOrderProductReqBean p2DOrderProductReqBean = new P2DOrderProductReqBean();

        if ("待播种".equals(seedSataus)) {
            p2DOrderProductReqBean.seedSataus = "false";
        } else if ("已播种".equals(seedSataus)) {
            p2DOrderProductReqBean.seedSataus = "true";
        } else {
            p2DOrderProductReqBean.seedSataus = null;
        }

        // The sentinel maps to null. "※未※设※置※" maps to an empty string. Any other category is
        // passed through unchanged. The same rule applies to the second category.
        if ("※全※部※".equals(mainCategory)) {
            p2DOrderProductReqBean.mainCategory = null;
        } else if ("※未※设※置※".equals(mainCategory)) {
            p2DOrderProductReqBean.mainCategory = "";
        } else {
            p2DOrderProductReqBean.mainCategory = mainCategory;
        }

        if ("※全※部※".equals(secondCategory)) {
            p2DOrderProductReqBean.secondCategory = null;
        } else if ("※未※设※置※".equals(secondCategory)) {
            p2DOrderProductReqBean.secondCategory = "";
        } else {
            p2DOrderProductReqBean.secondCategory = secondCategory;
        }

        // If the sentinel is anywhere in the list, an empty list is sent, so ["※全※部※"] becomes [].
        if (areas.contains("※全※部※")) {
            p2DOrderProductReqBean.areas.clear();
        } else {
            p2DOrderProductReqBean.areas.addAll(areas);
        }

        return p2DOrderProductReqBean;
    }
}
