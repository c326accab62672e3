/*
 * Wraps a public list of SupBean entries; the getter and setter pass that same list reference
 * through unchanged.
 */
package com.tortarel.JustErp.app.wms.model;

import java.io.Serializable;
import java.util.List;

public class SupListModel implements Serializable {

    /**
     * supList : [{"id":"","name":""}]
     */


    public List<SupBean> supList;


    public List<SupBean> getSupList() {
        return supList;
    }

    public void setSupList(List<SupBean> supList) {
        this.supList = supList;
    }


}
