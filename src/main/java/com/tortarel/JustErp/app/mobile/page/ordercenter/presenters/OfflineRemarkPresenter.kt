/*
 * Loads the available note labels from the server, keeps them in a list headed by a clear entry,
 * and tracks which one is selected. loadLabel must succeed first, since updateSelectedDate and
 * filterLabel only work on the list it fills. Each call and each network result is dropped when
 * the view or its activity is gone or finishing.
 */
package com.tortarel.JustErp.app.mobile.page.ordercenter.presenters

import com.tortarel.JustErp.app.mobile.MobileBaseActivity
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.OfflineRemarkBean
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.tortarel.JustErp.lib.small.IView
import com.tortarel.JustErp.lib.small.MVPBasePresenter

class OfflineRemarkPresenter(view: OfflineRemarkView, var selectedLabel: String) :
    MVPBasePresenter<OfflineRemarkPresenter.OfflineRemarkView>(view) {

    /**
     * Rebuilt on every successful load; the clear entry is always at index 0.
     */
    private val mList = arrayListOf<OfflineRemarkBean>()
    var selectBean: OfflineRemarkBean? = null
        private set

    fun loadLabel() {
        if (isViewDisable) {
            return
        }
        JustRequestUtil.post(
            mView.context,
            "/mobile/service/order/order.aspx#isAllowReturnValue=true",
            "LoadNodeTypes",
            object : RequestCallBack<ArrayList<String>>() {
                override fun onSuccess(strings: ArrayList<String>?, msg: String?) {
                    if (isViewDisable) {
                        return
                    }

                    // A null result leaves the previous list and selection unchanged and notifies
                    // the view of nothing.
                    if (strings != null) {
                        mList.clear()
                        // First entry clears the current label
                        val bean = OfflineRemarkBean()
                        bean.setLabel("清空已设便签|线下备注")
                        bean.setEmpty(true)
                        mList.add(bean)
                        for (string in strings) {
                            val bean = OfflineRemarkBean()
                            bean.setLabel(string)
                            // A label equal to selectedLabel, the one passed at construction,
                            // starts selected; with duplicates the last match becomes selectBean.
                            bean.setSelected(selectedLabel == string)
                            if (bean.isSelected()) {
                                selectBean = bean
                            }
                            mList.add(bean)
                        }
                        mView.onLabelLoaded(mList)
                    }
                }

                override fun onFailure(code: Int, msg: String) {
                    if (isViewDisable) {
                        return
                    }
                    mView.showError(msg, 3)
                }
            })
    }

    fun updateSelectedDate(selectBean: OfflineRemarkBean) {
        for (bean in mList) {
            // Every bean is re-marked, so only entries equal to the chosen one stay selected; if
            // none matches, selectBean keeps its old value.
            bean.setSelected(selectBean == bean)
            if (bean.isSelected()) {
                this.selectBean = bean
            }
        }
    }

    fun filterLabel(tag: String) {
        if (isViewDisable) {
            return
        }
        val filterList = arrayListOf<OfflineRemarkBean>()
        for (model in mList) {
            // Substring match: tag "a" keeps a label such as "abc", beans with a null label are
            // skipped, and the stored list itself is not changed.
            if (model.getLabel()?.contains(tag) == true) {
                filterList.add(model)
            }
        }
        mView.onLabelLoaded(filterList)
    }

    private val isViewDisable: Boolean
        get() = mView == null || mView.activity == null || mView.activity.isFinishing

    interface OfflineRemarkView : IView {
        fun onLabelLoaded(lstLabel: ArrayList<OfflineRemarkBean>)
        val activity: MobileBaseActivity
    }
}
