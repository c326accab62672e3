/*
 * Lists SKU ids fetched page by page from OssPicHelper, then on a button tap re-labels them on the
 * server in comma-joined batches, adding 已拍照 and removing 未拍照 and 不拍照. loadList keeps requesting
 * until a short page arrives, then splitePage cuts mSourceIds into chunks stored in mErrorIds.
 * Each tap copies mErrorIds into mIds, and batchChangeStatus sends one chunk per request, chaining
 * the next call from the callback. Successful chunks leave mErrorIds and failed ones stay for the
 * next tap; the button label shows how many ids remain, and cancelling the progress dialog sets
 * mStop so no further chunk is sent.
 */
package com.tortarel.JustErp.app.wms.erp.photosearch.ui.activity

import android.app.ProgressDialog
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.photosearch.helper.OssPicHelper
import com.tortarel.JustErp.app.wms.erp.photosearch.ui.adapter.PhotoStatusCorrectAdapter
import com.tortarel.JustErp.app.wms.model.TakePhotoStatusReqBean
import com.tortarel.JustErp.common.util.DebugLog
import com.tortarel.JustErp.common.util.ToastUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.tortarel.JustErp.lib.logic.util.DialogJst

import java.util.LinkedList

/**
 * 状态校准：在拍照任务中拍照过的sku，但状态不是“已拍照”的
 */
class PhotoStatusCorrectActivity : ErpBaseActivity(), View.OnClickListener {

    private lateinit var mRecyclerView: RecyclerView
    private var mAdapter: PhotoStatusCorrectAdapter? = null
    private lateinit var mCorrectBtn: TextView
    /**
     * Index into mIds of the next chunk to send; reset to 0 at the start of each run.
     */
    private var mIdx = 0
    /**
     * Checked before every request; set by cancelling the dialog or when a run ends, and cleared
     * when a run starts.
     */
    private var mStop = false
    /**
     * Most ids sent in one SaveItemLable request.
     */
    private var COMMIT_SIZE = 499
    /**
     * Page size passed to getSkuList; a page shorter than this ends paging.
     */
    private var PAGE_SIZE = 999

    private var marker = ""
    /**
     * Snapshot of mErrorIds taken at run start, so removing finished chunks from mErrorIds does
     * not shift the positions mIdx walks.
     */
    private val mIds = arrayListOf<ArrayList<String>>()

    /**
     * Every id loaded across all pages, in load order.
     */
    private val mSourceIds = arrayListOf<String>()
    /**
     * Chunks of at most COMMIT_SIZE ids still waiting to be corrected; only the last chunk can be
     * shorter.
     */
    private val mErrorIds = arrayListOf<ArrayList<String>>()
    private var mPd: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photostatus_correct_layout)
        initView()
        initData()
    }

    private fun initView() {
        setTitle("状态校准")
        mRecyclerView = findViewById(R.id.recycler_view)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        mCorrectBtn = findViewById(R.id.correct_btn)
        mCorrectBtn.setOnClickListener(this)
    }

    private fun initData() {
        mAdapter = PhotoStatusCorrectAdapter()
        mRecyclerView.adapter = mAdapter

        loadList("")
        mSourceIds.clear()
    }

    /**
     * skuId is the paging cursor: "" for the first page, then the last id already loaded. On
     * failure the loading indicator stops and paging ends without splitting.
     */
    private fun loadList(skuId: String) {
        DialogJst.startLoading(this)
        OssPicHelper.getInstance().getSkuList(skuId, PAGE_SIZE, object : OssPicHelper.OssCallback{
            override fun onCallback(success: Boolean, msg: String?, data: Any?) {
                DialogJst.stopLoading()
                if (success) {
                    val json = data as MutableList<String>
                    mSourceIds.addAll(json)
                    mAdapter?.setData(mSourceIds)
                    mAdapter?.notifyDataSetChanged()

                    // A page of exactly 999 ids triggers one more request; if the total is a
                    // multiple of 999, the last request returns an empty page, which also ends
                    // paging.
                    if (json.size < PAGE_SIZE) {
                        mCorrectBtn.text = "校准(${mSourceIds.size})"
                        splitePage()
                    } else {
                        loadList(mSourceIds[mSourceIds.size - 1])
                    }
                }
            }
        })

    }

    /**
     * Example: 1000 ids give count 3, with chunks covering indexes 0..498, 499..997 and 998..999;
     * no ids give no chunks.
     */
    private fun splitePage() {
        mErrorIds.clear()
        val size = mSourceIds.size
        var count = if ((size % COMMIT_SIZE) == 0) (size / COMMIT_SIZE) else (size / COMMIT_SIZE + 1)
        for (i in 0 until count) {
            val list = arrayListOf<String>()
            if (i == count - 1) list.addAll(mSourceIds.subList(COMMIT_SIZE * i, mSourceIds.size))
            else list.addAll(mSourceIds.subList(i * COMMIT_SIZE, i * COMMIT_SIZE + COMMIT_SIZE))

            mErrorIds.add(list)
        }
    }

    /**
     * Joins ids with commas and no trailing comma, so [a, b, c] gives "a,b,c"; an empty list gives
     * "".
     */
    private fun pieceIds(list: ArrayList<String>): String {
        var result = ""
        for (i in 0 until list.size) {
            result += list[i]
            if (i < list.size-1) {
                result += ","
            }
        }
        return result
    }

    /**
     * Counts the remaining ids assuming every chunk except the last holds COMMIT_SIZE, which holds
     * because only the final chunk from splitePage is short. Example: 1000 ids with the first
     * chunk done gives 1 * 499 + 2 = 501.
     */
    private fun getErrorIdsSize(): Int {
        var totalSize = 0
        val size = mErrorIds.size
        totalSize = if (size > 1) {  // 有多页
            (size - 1) * COMMIT_SIZE + mErrorIds[size - 1].size
        } else if(size == 1) {
            0 + mErrorIds[0].size
        } else {
            0
        }
        return totalSize
    }

    /**
     * Sends one request at a time; each callback advances mIdx and calls back in, so chunks go in
     * order until mIdx passes the end or mStop is set. A request already sent still completes
     * after a stop.
     */
    private fun batchChangeStatus() {
        if (mStop) {
            DebugLog.d("-photosearch- stop manually -")
            hideLoading()
            return
        }
        if (mIdx >= mIds.size) {
            hideLoading()
            ToastUtil.getInstance().showToast("校验结束")
            DebugLog.d("-photosearch- correct over -")
            return
        }

        var ids = mIds[mIdx]
        var reqBean = TakePhotoStatusReqBean()
        reqBean.SkuId = pieceIds(ids)
        reqBean.AddLabels = arrayListOf<String>("已拍照")
        reqBean.RemoveLabels = arrayListOf<String>("未拍照", "不拍照")
        var json = JSONObject.toJSONString(reqBean)
        var jsonStr = json.toString()

        var params0 = LinkedList<Any>()
        params0.add(jsonStr)

        JustRequestUtil.post(applicationContext, "/mobile/service/sku/sku.aspx", "SaveItemLable", params0, object : RequestCallBack<Any>() {
            override fun onSuccess(o: Any?, status: String?) {
                // Only success removes the chunk; a failed chunk stays in mErrorIds and is retried
                // on the next tap.
                mErrorIds.remove(ids)
                mCorrectBtn.text = "校准(${getErrorIdsSize()})"

                mIdx++
                batchChangeStatus()
            }

            override fun onFailure(lErrorCode: Int, status: String?) {
                mIdx++
                batchChangeStatus()
            }
        })
    }

    override fun onClick(v: View?) {
        if (v == mCorrectBtn) {
            if (mErrorIds.isEmpty()) {
                ToastUtil.getInstance().showToast("暂无需要校验的数据")
                return
            }
            enterBatchModify()
        }
    }

    /**
     * Resets the index and stop flag before each run; copying into mIds fixes which chunks this
     * run sends.
     */
    private fun enterBatchModify() {
        if (mErrorIds.isEmpty()) {
            return
        }
        DebugLog.d("-photosearch- correct start - ")
        showLoading("状态校验中，可能花费时间较长，请耐心等待")
        mIdx = 0
        mStop = false
        mIds.clear()
        mIds.addAll(mErrorIds)
        batchChangeStatus()
    }

    /**
     * The dialog is built once, cancelable, with a cancel listener that stops the run; later calls
     * only show it again.
     */
    private fun showLoading(msg: String) {
        if (mPd == null) {
            mPd = ProgressDialog.show(this@PhotoStatusCorrectActivity, "", msg, true, true) {
                stopCheck()
            }
        }
        mPd?.show()
    }

    private fun stopCheck() {
        mCorrectBtn.text = "校准(${getErrorIdsSize()})"
        mStop = true
    }

    /**
     * Also sets mStop so a late callback sends nothing more; enterBatchModify clears it again.
     */
    private fun hideLoading() {
        mPd?.hide()
        mStop = true
    }

    /**
     * Asks for confirmation while uncorrected chunks remain.
     */
    override fun onBackPressed() {
        if (mErrorIds.isEmpty()) {
            super.onBackPressed()
        } else {
            DialogJst.sendConfrimMessage(this, "是否退出状态校验?" , { super.onBackPressed() })
        }
    }

    /**
     * Dismissed before destroy so the dialog window does not outlive the activity.
     */
    override fun onDestroy() {
        mPd?.dismiss()
        super.onDestroy()
    }

}
