package com.tortarel.JustErp.lib.logic.model.wms;

import java.io.Serializable;

/**
 * A sub-pack (split unit) of a SKU, from "sub_packs": its id, which can be scanned instead of the
 * SKU, and how many pieces it holds.
 */
public class SubPackModel implements Serializable {

    public String SubPackId;
    public int SubPackQty;
}
