/*
 * Custom label settings: a setting type, an exclude flag and label groups, each carrying its
 * labels, match type, row count and checked state.
 */
package com.tortarel.JustErp.app.wms.erp.incount.model;

import java.util.ArrayList;
import java.util.List;

public class CustomLabelResBean {

    public String settingType = "";
    public boolean IsExcludeLabels;
    public List<ItemBean> items = new ArrayList<>();


    public static class ItemBean {
        public String groupName = "";
        public String labels = "";
        public String matchType = "";
        public int rowCount = 0;
        public boolean isChecked;
    }


}
