/*
 * Groups the sowing requests of one wave; the list starts empty rather than null.
 */
package com.tortarel.JustErp.app.wms.erp.seed.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SeedReqWaveBean implements Serializable {
    public int waveId;
    public boolean localIsOpen;
    public List<SeedReqBean> list = new ArrayList<>();
}
