/*
 * Serializable request body for opening a box by SN, carrying the box number and the item SNs in
 * it.
 */
package com.tortarel.JustErp.app.wms.erp.openbox;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 箱sn开箱
 */
public class PackSnOpenReqBean implements Serializable {
    /**
     * 箱号
     */
    public String packSkuSn;
    /**
     * Starts empty rather than null.
     */
    public List<String> skuSns = new ArrayList<>();
}
