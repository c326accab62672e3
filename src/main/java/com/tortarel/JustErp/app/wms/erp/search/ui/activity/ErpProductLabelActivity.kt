/*
 * Screen where the user checks and unchecks labels for one SKU, which arrive as the "extra_data"
 * label list and the "extra_sku_id" extra. It owns the tag layout and adapter and passes each tag
 * click to ErpProductLabelPresenter, which holds the label state. Leaving by the back key or the
 * back button goes through doBack, which asks the presenter to submit. The screen then closes at
 * once, or when onSubmit arrives with the result.
 */
package com.tortarel.JustErp.app.wms.erp.search.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.search.mvp.presenter.ErpProductLabelPresenter
import com.tortarel.JustErp.app.wms.erp.search.mvp.view.ErpProductLabelView
import com.tortarel.JustErp.common.ui.FlowLayout.TagFlowLayout
import com.tortarel.JustErp.lib.logic.adapter.CommonTagFlowAdapter
import com.tortarel.JustErp.lib.logic.model.CommonTagFlowBean
import com.tortarel.JustErp.lib.logic.util.DialogJst

class ErpProductLabelActivity : ErpBaseActivity(), ErpProductLabelView, CommonTagFlowAdapter.OnCommonTagClickListener, View.OnClickListener {

    private lateinit var mLabelPresenter: ErpProductLabelPresenter

    private lateinit var mTagAdapter: CommonTagFlowAdapter
    /**
     * The tag adapter is given this list; onLabelLoaded refills this same object.
     */
    private val mTagList: ArrayList<CommonTagFlowBean> = ArrayList()

    private lateinit var mTflLabels: TagFlowLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_label_layout)

        initView()
        initData()
    }

    private fun initView() {

        title = "商品标签"
        mTflLabels = findViewById(R.id.tfl_labels)

        backBtn.setOnClickListener(this)
    }

    private fun initData() {

        // The adapter must exist before loadLabels, since that callback updates mTagAdapter.
        mTagAdapter = CommonTagFlowAdapter(this, mTflLabels, mTagList)
        mTflLabels.setAdapter(mTagAdapter)
        mTagAdapter.setOnTagClickListener(this)

        val list = intent.getStringArrayListExtra("extra_data") ?: ArrayList()
        val skuId = intent.getStringExtra("extra_sku_id")
        mLabelPresenter = ErpProductLabelPresenter(this, list, skuId)
        mLabelPresenter.onCreate()
        mLabelPresenter.loadLabels()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is torn down after the activity's own cleanup; its callbacks already
        // ignore a finishing activity.
        mLabelPresenter.onDestroy()
    }

    override fun onBackPressed() {
        doBack()
    }

    override fun onClick(v: View?) {
        if (v == backBtn) {
            doBack()
        }
    }

    private fun doBack() {
        // If submit returns true, a save request is pending, so the screen stays open until
        // onSubmit finishes it.
        if (!mLabelPresenter.submit()) {
            super.onBackPressed()
        }
    }

    override fun onTagClick(position: Int, tagBean: CommonTagFlowBean?) {
        mLabelPresenter.modifyLabels(tagBean)
    }

    override fun onLabelLoaded(labels: ArrayList<CommonTagFlowBean>) {
        mTagList.clear()
        mTagList.addAll(labels)
        mTagAdapter.notifyDataChanged()
    }

    override fun onSubmit(status: Int, labels: ArrayList<String>) {

        val intent = Intent()
        intent.putStringArrayListExtra("extra_data", labels)
        // Status 0 means saved; -1 (no change) and any other value give RESULT_CANCELED, still
        // carrying the labels under the same extra_data key.
        if (status == 0) {
            setResult(Activity.RESULT_OK, intent)
        } else {
            setResult(Activity.RESULT_CANCELED, intent)
        }

        finish()
    }

    override val activity: ErpBaseActivity
        get() = this

    override fun getContext(): Context {
        return this
    }

    override fun showError(message: Any?, level: Int) {
        DialogJst.showError(mBaseActivity, message, level)
    }

    companion object {

        /**
         * Passed to startActivityForResult so the returned labels can be matched to this screen.
         */
        const val REQUEST_LABEL_CODE = 20001

        @JvmStatic
        fun launchActivity(
            activity: Activity,
            labels: ArrayList<String>?,
            skuId: String
        ) {
            val intent = Intent()
            intent.setClass(activity, ErpProductLabelActivity::class.java)
            // A null list is read back as an empty list in initData.
            intent.putStringArrayListExtra("extra_data", labels)
            intent.putExtra("extra_sku_id", skuId)
            activity.startActivityForResult(intent, REQUEST_LABEL_CODE)
        }
    }
}
