/*
 * Keeps the stock-take labels the user has chosen and loads all available labels from the server
 * for display as checkable tags. The constructor seeds mCurLabels from any labels passed in.
 * loadLabels posts a request and, on success, merges the server list with the current selection
 * before handing it to the view. modifyLabels adds or removes a label as its tag is checked or
 * unchecked. loadLabels, its callbacks and modifyLabels first check that the view's activity
 * exists and is not finishing, so responses arriving after the screen closes are ignored.
 */
package com.tortarel.JustErp.app.wms.erp.inventorycount.presenter

import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.lib.logic.model.CommonTagFlowBean
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.tortarel.JustErp.lib.small.IView
import com.tortarel.JustErp.lib.small.MVPBasePresenter
import com.tortarel.JustErp.lib.utils.CommonUtil

/**
 * 盘点标签逻辑处理
 */
class ErpInventoryLabelPresenter : MVPBasePresenter<ErpInventoryLabelPresenter.ErpInventoryLabelView> {
    /**
     * Current selection in insertion order; modifyLabels never adds a name that is already
     * present.
     */
    private val mCurLabels = ArrayList<String>()

    constructor(view: ErpInventoryLabelView) : super(view)
    constructor(view: ErpInventoryLabelView, oriLabels: ArrayList<String>?) : this(view) {
        if (oriLabels != null) {
            mCurLabels.addAll(oriLabels)
        }
    }

    /**
     * Returns the live list rather than a copy, so callers see later edits and can change it.
     */
    val curLabels: ArrayList<String> get() {
        return mCurLabels
    }

    /**
     * 加载标签
     */
    fun loadLabels() {
        if (isViewDisable)
            return
        JustRequestUtil.post(mView.context,
            "/app/wms/Pack/ItemCount.aspx#isAllowReturnValue=true", "LoadStockTakeLabels",
            object : RequestCallBack<ArrayList<String>>() {
                override fun onSuccess(all: ArrayList<String>?, data: String?) {
                    if (this@ErpInventoryLabelPresenter.isViewDisable)
                        return
                    // A null result produces no callback to the view.
                    if (all != null) {
                        this@ErpInventoryLabelPresenter.mView.onLabelLoaded(
                            transformData(all)
                        )
                    }
                }

                override fun onFailure(code: Int, msg: String) {
                    if (this@ErpInventoryLabelPresenter.isViewDisable)
                        return
                    this@ErpInventoryLabelPresenter.mView.showError(msg, 3)
                }
            })
    }

    /**
     * 修改标签
     */
    fun modifyLabels(changeTagBean: CommonTagFlowBean?) {
        if (!isViewDisable && changeTagBean != null) {
            if (changeTagBean.isChecked) {
                if (!mCurLabels.contains(changeTagBean.mName)) {
                    mCurLabels.add(changeTagBean.mName)
                }
            } else {
                // Removes only the first matching entry; an absent name is a no-op.
                mCurLabels.remove(changeTagBean.mName)
            }
        }
    }

    /**
     * Server labels come first in server order, then selected labels the server did not return are
     * appended, so a chosen label stays visible; each tag is checked when it is in mCurLabels.
     * Example: server [A, B] and selection [B, C] give A unchecked, B checked, C checked.
     */
    private fun transformData(allList: ArrayList<String>): ArrayList<CommonTagFlowBean> {
        val list = ArrayList<CommonTagFlowBean>()
        val tmpList = ArrayList<String>()
        if (!CommonUtil.isEmptyList(allList)) {
            tmpList.addAll(allList)
        }
        for (item in mCurLabels) {
            if (!tmpList.contains(item)) {
                tmpList.add(item)
            }
        }

        tmpList.forEach {
            list.add(CommonTagFlowBean(it, mCurLabels.contains(it)))
        }
        return list
    }

    private val isViewDisable: Boolean
        get() {
            // True when the view is null, its activity is null, or the activity is finishing.
            return mView?.activity == null || mView.activity.isFinishing
        }

    interface ErpInventoryLabelView : IView {
        fun onLabelLoaded(allList: ArrayList<CommonTagFlowBean>)
        val activity: ErpBaseActivity
    }

}
