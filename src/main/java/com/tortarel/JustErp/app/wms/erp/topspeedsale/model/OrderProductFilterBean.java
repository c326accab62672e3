/*
 * Builds a four-level tree of filter options: status, then first category, then second category,
 * then area. Each node carries a label and a qty count. Its child list starts empty, so children
 * can be appended straight away. The constructors set only the label, so qty starts at 0.
 */
package com.tortarel.JustErp.app.wms.erp.topspeedsale.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderProductFilterBean implements Serializable {

    /**
     * Top of the tree: one StatusBean per status, and the list starts empty.
     */
    public List<StatusBean> statusList = new ArrayList<>();

    public static class StatusBean implements Serializable {
        public String status;
        public int qty;
        public List<FirstCategoryBean> firstCategories = new ArrayList<>();

        public StatusBean(String status) {
            this.status = status;
        }
    }

    public static class FirstCategoryBean implements Serializable {
        public String category;
        public int qty;
        public List<SecondCategoryBean> secondCategories = new ArrayList<>();

        public FirstCategoryBean(String category) {
            this.category = category;
        }
    }

    public static class SecondCategoryBean implements Serializable {
        public String category;
        public int qty;
        public List<AreaBean> areas = new ArrayList<>();

        public SecondCategoryBean(String category) {
            this.category = category;
        }
    }

    public static class AreaBean implements Serializable {
        public String area;
        public int qty;

        public AreaBean(String area) {
            this.area = area;
        }
    }
}
