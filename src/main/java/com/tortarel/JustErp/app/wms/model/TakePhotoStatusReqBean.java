package com.tortarel.JustErp.app.wms.model;

import java.util.List;

/**
 * Either label list may be null; nothing here requires both to be set.
 */
public class TakePhotoStatusReqBean {
    //        SkuId  : ”商品id”,
//        AddLabels : [“A”, “B”],	商品需要添加的标记
//        RemoveLabels : [“C”, “D”],
    public String SkuId;
    public List<String> AddLabels;
    public List<String> RemoveLabels;
}
