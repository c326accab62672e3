/*
 * Binds SkuInfoNewV2View to MVPBasePresenter. The view interface adds nothing to IView, so all
 * behaviour comes from the base class.
 */
package com.tortarel.JustErp.app.mobile.page.skulist.presenter

import com.tortarel.JustErp.lib.small.IView
import com.tortarel.JustErp.lib.small.MVPBasePresenter

class SkuInfoNewV2Presenter constructor(view: SkuInfoNewV2View) :
    MVPBasePresenter<SkuInfoNewV2Presenter.SkuInfoNewV2View>(view) {


    interface SkuInfoNewV2View : IView {

    }


}
