/*
 * Page of ProductModel results, with isnext kept as a string flag.
 */
package com.tortarel.JustErp.app.stalls.refactor.model;

import java.util.List;

public class ProductRequestModel {
    public String isnext;
    public List<ProductModel> datas;
}
