/*
 * Keeps one SKU's labels while the user edits them: the original labels given at construction,
 * plus a working copy that tag clicks change. loadLabels fetches the label choices from the server
 * and gives the view a tag list with the current labels checked. modifyLabels adds or drops one
 * label per click, and submit sends only the difference between the original and current labels.
 * Every callback first checks that the view's activity still exists and is not finishing, so
 * results that arrive after the screen closes are dropped.
 */
package com.tortarel.JustErp.app.wms.erp.search.mvp.presenter

import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.wms.erp.search.mvp.view.ErpProductLabelView
import com.tortarel.JustErp.lib.logic.model.CommonTagFlowBean
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.tortarel.JustErp.lib.small.MVPBasePresenter
import com.tortarel.JustErp.lib.utils.CommonUtil

class ErpProductLabelPresenter : MVPBasePresenter<ErpProductLabelView> {

    /**
     * Counts failed save requests; submit compares it with 2 to decide its return value.
     */
    private var mErrorTime = 0
    /**
     * When oriLabels is non-empty, this is that same list object, not a copy; submit diffs against
     * it.
     */
    private var mOriLabels = ArrayList<String>()
    /**
     * Working set the user edits; it starts as a copy of the originals.
     */
    private val mCurLabels = ArrayList<String>()
    private lateinit var mSkuId: String

    constructor(view: ErpProductLabelView) : super(view)

    constructor(view: ErpProductLabelView, oriLabels: ArrayList<String>, skuId: String) : this(view) {

        if (!CommonUtil.isEmptyList(oriLabels)) {
            mOriLabels = oriLabels
            mCurLabels.addAll(oriLabels)
        }

        mSkuId = skuId
    }

    fun loadLabels() {

        if (isViewDisable()) {
            return
        }

        JustRequestUtil.post(mView.getContext(),
            "/mobile/service/sku/sku.aspx",
            "GetEditLables",
            object : RequestCallBack<ArrayList<String>>() {
                override fun onSuccess(list: ArrayList<String>?, msg: String?) {

                    if (isViewDisable()) {
                        return
                    }
                    if (list != null) {
                        mView.onLabelLoaded(transformData(list))
                    }
                }

                override fun onFailure(code: Int, msg: String) {
                    if (isViewDisable()) {
                        return
                    }
                    mView.showError(msg, 3)
                }
            })
    }

    /**
     * A null bean is ignored. Checking adds the name only if it is absent, so the working set
     * holds no duplicates; unchecking removes it.
     */
    fun modifyLabels(changeTagBean: CommonTagFlowBean?) {

        if (isViewDisable() || changeTagBean == null) {
            return
        }

        if (changeTagBean.isChecked) {
            if (!mCurLabels.contains(changeTagBean.mName)) {
                mCurLabels.add(changeTagBean.mName)
            }
        } else {
            mCurLabels.remove(changeTagBean.mName)
        }
    }

    /**
     * Returns false when the view is gone or nothing changed, which tells the caller it may close
     * right away.
     */
    fun submit(): Boolean {

        if (isViewDisable()) {
            return false
        }

        // Example: originals [A, B], current [B, C]. addLabels_sub becomes [C] and removeLabels
        // becomes [A, B, C]; addLabels is that minus the originals, [C], and removeLabels minus
        // current leaves [A].
        val addLabels = ArrayList<String>()
        val removeLabels = ArrayList<String>()
        val addLabels_sub = ArrayList<String>()

        addLabels_sub.addAll(mCurLabels)

        removeLabels.addAll(mOriLabels)

        // union of original and current labels
        addLabels_sub.removeAll(removeLabels)
        removeLabels.addAll(addLabels_sub)

        addLabels.addAll(removeLabels)
        addLabels.removeAll(mOriLabels)

        removeLabels.removeAll(mCurLabels)

        // With no change the view gets status -1 and the original labels, and no request is sent.
        if (CommonUtil.isEmptyList(addLabels) && CommonUtil.isEmptyList(removeLabels)) {
            mView.onSubmit(-1, mOriLabels)
            return false
        }

        val json = JSONObject()
        json["SkuId"] = mSkuId
        json["AddLabels"] = addLabels
        json["RemoveLabels"] = removeLabels

        // The server takes the payload as one JSON string inside the parameter list.
        val htParams = ArrayList<Any?>()
        htParams.add(json.toJSONString())

        JustRequestUtil.post(mView.getContext(),
            "/mobile/service/sku/sku.aspx",
            "SaveItemLable",
            htParams,
            object : RequestCallBack<Any?>() {
                override fun onSuccess(t: Any?, msg: String?) {

                    if (isViewDisable()) {
                        return
                    }
                    mView.onSubmit(0, mCurLabels)
                }

                override fun onFailure(code: Int, msg: String) {
                    if (isViewDisable()) {
                        return
                    }
                    mErrorTime++
                    mView.showError(msg, 3)
                }
            }
        )

        // Read as soon as post returns, so it counts the failures recorded up to that moment; once
        // mErrorTime reaches 2, submit returns false and the caller may close.
        return mErrorTime < 2
    }

    /**
     * Lists every server label in server order, then any current label the server did not send,
     * each checked if mCurLabels holds it. Example: server [X, Y] and current [Y, Z] give X
     * unchecked, Y and Z checked.
     */
    private fun transformData(allList: ArrayList<String>?): ArrayList<CommonTagFlowBean> {
        val result = ArrayList<CommonTagFlowBean>()
        val list = ArrayList<String>()

        if (!CommonUtil.isEmptyList(allList)) {
            list.addAll(allList!!)
        }

        for (item in mCurLabels) {
            if (!list.contains(item)) {
                list.add(item)
            }
        }

        for (item in list) {
            result.add(CommonTagFlowBean(item, mCurLabels.contains(item)))
        }

        return result
    }

    private fun isViewDisable(): Boolean {
        return mView?.activity == null || mView.activity.isFinishing
    }
}
