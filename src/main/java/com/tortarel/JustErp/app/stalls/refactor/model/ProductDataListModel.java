/*
 * Wraps a list of ProductInfoModel entries under the datas field.
 */
package com.tortarel.JustErp.app.stalls.refactor.model;

import java.util.List;

public class ProductDataListModel {
    public List<ProductInfoModel> datas;
}
