/*
 * Shows the SKU lines of one allocation document and returns the SKU the user taps to the caller.
 * The document id arrives in the "alloc_id" extra. onCreate builds the list and adapter first,
 * then initData posts a "GetInoutItemSku" request with that id. The success callback parses the
 * response into AllocateBean and hands its Items to the adapter. Tapping a row puts that SkuId
 * under the "skuid" extra, sets RESULT_OK and finishes, so the caller receives it in its activity
 * result.
 */
package com.tortarel.JustErp.app.wms.erp.allocate.activity

import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONObject
import com.talnoto.view.NormalItemDecoration
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.allocate.adapter.AllocSubSkuAdapter
import com.tortarel.JustErp.app.wms.erp.allocate.model.AllocateBean
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack

/**
 * 调拨单 选择商品列表
 */
class AllocateSkuListActivity : ErpBaseActivity() {
    /**
     * Backing list for the adapter, replaced as a whole on each successful load.
     */
    private val mData: MutableList<AllocateBean.SkuInfo> = ArrayList()
    private lateinit var mRecycleView: RecyclerView
    private var mAdapter: AllocSubSkuAdapter? = null
    private var mAllocId: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_alloct_skulist_layout)
        // initView must run before initData so that mAdapter exists when the response callback
        // calls setData on it.
        initView()
        initData()
    }

    private fun initView() {
        setTitle("选择商品")
        mRecycleView = findViewById(R.id.recycler_view);
        mRecycleView.layoutManager = LinearLayoutManager(this);
        mAdapter = AllocSubSkuAdapter(applicationContext);
        mRecycleView.adapter = mAdapter;
        mRecycleView.addItemDecoration(NormalItemDecoration(ContextCompat.getColor(this, R.color.gray)))
        mAdapter?.setOnItemClickListener {
            backToParentPageWithSkuId(it.SkuId)
        }
    }

    private fun backToParentPageWithSkuId(skuid: String) {
        val data = Intent();
        data.putExtra("skuid", skuid);
        setResult(RESULT_OK, data);
        finish();
    }

    private fun initData() {
        // A missing extra becomes an empty string, and then no request is sent and the list stays
        // empty.
        mAllocId = intent.getStringExtra("alloc_id") ?: ""
        if (StringUtil.isNotEmpty(mAllocId)) {
            loadAlloctDetail(mAllocId)
        }
    }

    private fun loadAlloctDetail(mAllocId: String) {
        val reqParams: MutableList<Any> = ArrayList()
        val param = JSONObject()
        param.put("IoId", mAllocId)
        // The parameter list carries one JSON string, for example {"IoId":"123"} for alloc id
        // "123".
        reqParams.add(param.toString())
        JustRequestUtil.post(this, "/app/wms/allocate/allocate.aspx", "GetInoutItemSku", reqParams, object : RequestCallBack<Any>() {
            override fun onSuccess(t: Any?, msg: String?) {
                // A null or empty payload counts as a failure: the server message is shown, or a
                // default notice when that message is empty.
                if (t != null && !StringUtil.isEmpty(t.toString())) {
                    val alloctBean = JSONObject.parseObject(t.toString(), AllocateBean::class.java)
                    mData.clear()
                    mData.addAll(alloctBean.Items)
                    mAdapter?.setData(mData)
                } else {
                    if (StringUtil.isEmpty(msg)) {
                        showToast("数据异常，请稍候再试")
                    } else {
                        showToast(msg)
                    }
                }
            }

            override fun onFailure(code: Int, msg: String?) {
                showToast(msg)
            }

        })
    }
}
