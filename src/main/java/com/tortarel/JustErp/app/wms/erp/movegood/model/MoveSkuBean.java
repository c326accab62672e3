/*
 * Serializable holder for one SKU move between packs: the SKU and quantity, source outer and inner
 * pack codes, the destination pack, and flags for whole-pack moves, bin binding and new packs.
 * Fields are public and carry no logic.
 */
package com.tortarel.JustErp.app.wms.erp.movegood.model;

import java.io.Serializable;
import java.math.BigDecimal;

public class MoveSkuBean implements Serializable {
    /**
     * 商品SKUID(48320034)
     */
    public String skuId;
    /**
     * 商品编码(B00F108+0A0A00/G)
     */
    public String skuSn;
    /**
     * 商品SKU数量(1)
     */
    public BigDecimal skuQty;
    /**
     * 从哪个绑定包码移动
     */
    public String FromBindPackId;
    /**
     * 来源外包码(1417456187)
     */
    public String fromCoId;
    /**
     * 来源内包码(1417456187)
     */
    public String fromPackId;
    /**
     * 目的内包码(1417)
     */
    public String toPackId;
    /**
     * 是否整包移动    0不整包  1整包
     */
    public boolean isAllPack;


    /**
     * 是否绑定商品储位
     */
    public boolean isBindSkuBin;

    /**
     * 是否新建包码
     */
    public boolean beNew;

    /**
     * As primitive ints, this and step read 0 until set.
     */
    public int MobileBinType;

    public int step;

    /**
     * 备注
     */
    public String remark;
}
