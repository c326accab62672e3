/*
 * Loads the custom SKU label list from the server and merges it with the labels already chosen,
 * then gives the view one tag per label with its checked state. The chosen-label list is shared:
 * the constructor keeps the caller's ArrayList reference, modifyLabels edits it as tags are
 * toggled, and transformData reads it when results arrive. Each entry point first checks that the
 * view's activity still exists and is not finishing.
 */
package com.tortarel.JustErp.app.mobile.page.skulist.presenter

import android.app.Activity

import com.tortarel.JustErp.lib.logic.model.CommonTagFlowBean
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.tortarel.JustErp.lib.small.IView
import com.tortarel.JustErp.lib.small.MVPBasePresenter
import com.tortarel.JustErp.lib.utils.CommonUtil

/**
 *@description: 商品自定义标签presenter, 请求标签数据并与已选标签汇总
 */

class SkuLabelPresenter(view: SkuLabelView, mCurLabels: ArrayList<String>) : MVPBasePresenter<SkuLabelPresenter.SkuLabelView>(view) {
    /**
     * This is the same list object the caller passed in, so additions and removals made here are
     * visible to the caller.
     */
    private val mCurLabels: ArrayList<String> = mCurLabels


    /**
     * 获取标签信息，把所有标签和已选的下标
     */
    fun loadLabels() {
        if (isViewDisable()) return
        JustRequestUtil.post(mView.context, "/mobile/service/sku/sku.aspx", "GetEditLables", object : RequestCallBack<ArrayList<String>?>() {
            override fun onSuccess(list: ArrayList<String>?, msg: String?) {
                // Checked again because the activity may have finished while the request was in
                // flight. A null list leaves the view unchanged.
                if (isViewDisable()) return
                if (list != null)
                    mView!!.onLabelLoaded(transformData(list))
            }

            override fun onFailure(code: Int, msg: String) {
                if (isViewDisable()) return
                mView!!.showError(msg,3)
            }

        })
    }

    fun modifyLabels(changeTagBean: CommonTagFlowBean?) {
        if (isViewDisable()) return

        // A null tag is ignored. The contains check keeps duplicates out when a checked tag is
        // reported twice.
        changeTagBean?.let<CommonTagFlowBean, Unit> {
            if (it.isChecked) {
                if (!mCurLabels.contains(changeTagBean.mName))
                    mCurLabels.add(changeTagBean.mName)
            } else {
                mCurLabels.remove(changeTagBean.mName)
            }
        }
    }

    /**
     * Server labels come first in their own order, followed by any chosen labels the server did
     * not return. For example, server [A,B] with chosen [B,C] gives A unchecked, B checked and C
     * checked.
     */
    private fun transformData(allList: ArrayList<String>): ArrayList<CommonTagFlowBean> {
        val result = ArrayList<CommonTagFlowBean>()
        val list = ArrayList<String>()
        if (!CommonUtil.isEmptyList(allList))
            list.addAll(allList)
        for (data in mCurLabels) {
            if (!list.contains(data)) {
                list.add(data)
            }
        }
        for (data in list) {
            result.add(CommonTagFlowBean(data, mCurLabels.contains(data)))
        }
        return result
    }

    /**
     * True when there is no view, no activity, or the activity is finishing.
     */
    private fun isViewDisable(): Boolean {
        return mView?.getActivity() == null || mView.getActivity()!!.isFinishing
    }

    interface SkuLabelView : IView {
        fun onLabelLoaded(data: ArrayList<CommonTagFlowBean>)
        fun getActivity(): Activity?
    }
}
