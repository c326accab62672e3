package com.tortarel.JustErp.app.mobile.page.nahuo.model.event;

import java.util.List;

public class PickupPrint {
    public static final int TODO = 0;
    public static final int UNABLE = 1;

    public int from = TODO;
    public List<String> skuSns;

    public PickupPrint(int from, List<String> skuSns) {
        this.from = from;
        this.skuSns = skuSns;
    }
}
