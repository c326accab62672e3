/*
 * Holds two int selection counters: total pieces and selected products.
 */
package com.tortarel.JustErp.app.stalls.refactor.model;

import java.io.Serializable;

public class SelectSkuNumData implements Serializable {
    public int totalNum;//总的商品数量，不是商品款式的总数
    public int totalNumForProduct;//选择的商品
}
