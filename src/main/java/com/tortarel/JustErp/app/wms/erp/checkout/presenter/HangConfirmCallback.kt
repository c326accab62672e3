/*
 * Passes a hang request's result to the presenter's view: 0 and no message on success, -1 and the
 * message on failure. The failure code is dropped, and the cast fails if mView is another type.
 */
package com.tortarel.JustErp.app.wms.erp.checkout.presenter

import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack

class HangConfirmCallback(private val presenter: CheckoutMultiPresenter) :
        RequestCallBack<Any?>() {
    override fun onSuccess(data: Any?, msg: String?) {
        (presenter.mView as CheckoutMultiPresenter.CheckoutMultiView).onHangLoaded(0, null)
    }

    override fun onFailure(code: Int, msg: String?) {
        (presenter.mView as CheckoutMultiPresenter.CheckoutMultiView).onHangLoaded(-1, msg)
    }
}
