package com.tortarel.JustErp.app.stalls.pandian;

import com.tortarel.JustErp.app.stalls.refactor.model.ProductModel;

import java.io.Serializable;

/**
 * 盘点商品类型
 */
public class GoodsModel extends ProductModel implements Serializable{
}
