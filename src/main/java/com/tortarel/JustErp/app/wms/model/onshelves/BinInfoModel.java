/*
 * A bin and its packs.
 */
package com.tortarel.JustErp.app.wms.model.onshelves;

import java.util.List;

public class BinInfoModel {


    public String bin_id;
    public String wh_id;
    public String bin_type;
    public List<PackInfoModel> Packs;
    /**
     * Declared as Object, so the payload has no fixed type.
     */
    public Object items;
}
