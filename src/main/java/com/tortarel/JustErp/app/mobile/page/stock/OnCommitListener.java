/*
 * Callback that receives one StockRequestModel.SearchCound value when a commit happens.
 */
package com.tortarel.JustErp.app.mobile.page.stock;

public interface OnCommitListener {
    void onCommit(StockRequestModel.SearchCound searchCound);
}
