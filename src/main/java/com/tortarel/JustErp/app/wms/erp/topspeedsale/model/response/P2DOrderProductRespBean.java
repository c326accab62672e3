/*
 * Holds a response tree: first categories hold second categories, and second categories hold areas
 * with unseeded and seeded counts. The lists have no initializer, so each stays null unless it is
 * set.
 */
package com.tortarel.JustErp.app.wms.erp.topspeedsale.model.response;

import java.io.Serializable;
import java.util.List;

public class P2DOrderProductRespBean implements Serializable {
    public List<FirstCategoryBean> data;

    public static class FirstCategoryBean  implements Serializable  {
        public String categoryName;
        public List<SecondCategoryBean> secondCategory;
    }

    public static class SecondCategoryBean  implements Serializable  {
        public String categoryName;
        public List<Area> areas;
    }

    public static class Area  implements Serializable  {
        public String area;
        public int noSeedCount;
        public int seedCount;
    }
}
