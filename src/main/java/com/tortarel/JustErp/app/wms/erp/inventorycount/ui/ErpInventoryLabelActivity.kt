/*
 * Shows a set of labels as tappable tags and hands the current selection back to the caller when
 * the screen is left. The caller starts it through launchActivity with a label list under
 * "extra_data". The presenter is built from that list, loads the tags, and receives each tap
 * through onTagClick. It pushes the loaded tags back through onLabelLoaded. On back, doBack
 * returns the presenter's curLabels under the same "extra_data" key with RESULT_OK.
 */
package com.tortarel.JustErp.app.wms.erp.inventorycount.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.inventorycount.presenter.ErpInventoryLabelPresenter
import com.tortarel.JustErp.common.ui.FlowLayout.TagFlowLayout
import com.tortarel.JustErp.lib.logic.adapter.CommonTagFlowAdapter
import com.tortarel.JustErp.lib.logic.model.CommonTagFlowBean
import com.tortarel.JustErp.lib.logic.util.DialogJst

class ErpInventoryLabelActivity : ErpBaseActivity(), ErpInventoryLabelPresenter.ErpInventoryLabelView, CommonTagFlowAdapter.OnCommonTagClickListener, View.OnClickListener {
    private lateinit var mTagAdapter: CommonTagFlowAdapter
    private lateinit var mLabelPresenter: ErpInventoryLabelPresenter
    private lateinit var mTflLabels: TagFlowLayout
    /**
     * The adapter holds this same list object, so onLabelLoaded refills it in place instead of
     * replacing it.
     */
    private val mTagList: ArrayList<CommonTagFlowBean> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_label_layout)
        initView()
        initData()
    }

    /**
     * Runs before initData because the adapter built there needs mTflLabels already found.
     */
    private fun initView() {
        setTitle("选择多标签")
        mTflLabels = findViewById(R.id.tfl_labels)
        backBtn.setOnClickListener(this)
    }

    private fun initData() {
        mTagAdapter = CommonTagFlowAdapter(this, mTflLabels, mTagList)
        mTflLabels.adapter = mTagAdapter
        mTagAdapter.setOnTagClickListener(this)
        // The adapter is attached before loadLabels runs, because onLabelLoaded calls
        // notifyDataChanged on it.
        mLabelPresenter = ErpInventoryLabelPresenter(this, intent.getStringArrayListExtra("extra_data"))
        mLabelPresenter.onCreate()
        mLabelPresenter.loadLabels()
    }

    override fun onDestroy() {
        super.onDestroy()
        mLabelPresenter.onDestroy()
    }

    override val activity: ErpBaseActivity
        get() = this

    override fun onBackPressed() {
        doBack()
    }

    override fun onClick(v: View?) {
        if (v == backBtn) {
            doBack()
        }
    }

    /**
     * System back and the back button both end here, so the result is RESULT_OK with the
     * presenter's current labels even when nothing was tapped.
     */
    private fun doBack() {
        val intent = Intent()
        intent.putStringArrayListExtra("extra_data", mLabelPresenter.curLabels)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun showError(message: Any, level: Int) {
        DialogJst.showError(mBaseActivity, message, level)
    }

    override fun onTagClick(position: Int, tagBean: CommonTagFlowBean) {
        mLabelPresenter.modifyLabels(tagBean)
    }

    override fun onLabelLoaded(labels: ArrayList<CommonTagFlowBean>) {
        // Clearing first means a reload replaces the tags rather than appending duplicates.
        mTagList.clear()
        mTagList.addAll(labels)
        mTagAdapter.notifyDataChanged()
    }

    override fun getContext(): Context {
        return this
    }

    companion object {
        /**
         * Callers match this code in onActivityResult to read the returned "extra_data" list.
         */
        const val REQUEST_LABEL_CODE = 20001

        @JvmStatic
        fun launchActivity(activity: Activity, labels: ArrayList<String?>?) {
            val intent = Intent()
            intent.setClass(activity, ErpInventoryLabelActivity::class.java)
            intent.putStringArrayListExtra("extra_data", labels)
            activity.startActivityForResult(intent, REQUEST_LABEL_CODE)
        }
    }
}
