/*
 * Empty class with no fields, methods or behavior yet.
 */
package com.tortarel.JustErp.app.wms.erp.mvp.presenter;

public class BinCheckPresenter {
}
