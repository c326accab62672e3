/*
 * Serializable record of wms_co_id and wms_co_name, plus local pinyin strings and a local
 * selection flag.
 */
package com.tortarel.JustErp.app.mobile.page.skulist.model;

import java.io.Serializable;

public class WmsCoBean implements Serializable {
    public int wms_co_id;
    public String wms_co_name;
    public String localPingYin;
    public String localPingYinFirst;
    public boolean isLocalSelect;
}
