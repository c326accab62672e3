/*
 * Drives the photo-entry home screen. It shows counts of photographed, unphotographed,
 * never-photographed and trained SKUs, plus the current training status. The user picks a SKU or a
 * bin to work on. A SKU code, typed or scanned, is checked through CommonRequest.getSkuInfo and
 * goes on to the image manager only when the returned SkuId matches it. A bin code must pass
 * Utility.isBin before PhotoTaskTabActivity opens. Photo counts come from a direct POST on every
 * onResume, while training state goes through ImageRetrievalPresenter, which reports back via
 * updateTrainingStatus and onTrainingCommit.
 */
package com.tortarel.JustErp.app.wms.erp.photosearch.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.photosearch.JumpUtils
import com.tortarel.JustErp.app.wms.erp.photosearch.model.PhotoNumBean
import com.tortarel.JustErp.app.wms.erp.photosearch.model.SkuItemBean
import com.tortarel.JustErp.app.wms.erp.photosearch.model.TrainStatusResponse
import com.tortarel.JustErp.app.wms.erp.photosearch.presenter.ImageRetrievalPresenter
import com.tortarel.JustErp.common.util.ToastUtil
import com.tortarel.JustErp.common.zxing.CaptureActivity
import com.tortarel.JustErp.lib.logic.model.AjaxInfo
import com.tortarel.JustErp.lib.logic.model.SkuInfo
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.tortarel.JustErp.lib.logic.util.CommonRequest
import com.tortarel.JustErp.lib.logic.util.Utility
import com.tortarel.JustErp.lib.small.RouterUtil

/**
 * 图片录入 (拍照搜索) 首页.
 */
class PhotoCollectMainActivity : ErpBaseActivity(), View.OnClickListener, ImageRetrievalPresenter.IImageTrainView {

    companion object {
        private val TAG = PhotoCollectMainActivity::class.java.simpleName
    }

    private var mSkuIdEt: EditText? = null
    private var mScanBtn: View? = null
    private var mClearSnBtn: View? = null
    private var mBinScanBtn: View? = null
    // 已拍照
    private var mPhotoHaveNumTV: TextView? = null
    // 已训练
    private var mTrainedNumTV: TextView? = null
    // 未拍照
    private var mPhotoWillNumTV: TextView? = null
    // 不拍照
    private var mPhotoNeverNumTV: TextView? = null
    private var mTrainStatusTV: TextView? = null
    private var mCommitTrainBtn: TextView? = null
    private var mClearBinBtn: View? = null
    private var mBinEt: EditText? = null
    private var mTrainDoneTimeTV: TextView? = null
    private var mStatusCheckBtn: TextView? = null

    private var mPresenter: ImageRetrievalPresenter? = null
    /**
     * Status string from the last successful status reply. It stays null until one arrives, and
     * while null the commit button submits training rather than refreshing.
     */
    private var mTrainingStatus: String? = null

    /**
     * Time of the previous title tap, or 0 before the first tap. Together with count it detects
     * the hidden rapid-tap gesture.
     */
    private var timeStamp: Long = 0L
    /**
     * Number of consecutive title-tap gaps that were each shorter than 300 ms.
     */
    private var count: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_collect_main_layout)
        initView()
        initData()

    }

    private fun initView() {
        // 连续快速点击标题 7 次进入状态校正页面
        findViewById<View>(R.id.top_title).setOnClickListener {
            val timesOfClick = System.currentTimeMillis()
            // The first tap only records timeStamp. Each later tap within 300 ms of the previous
            // one adds 1, and a gap of 300 ms or more resets count to 0. So count reaches 7 on the
            // eighth quick tap, since that tap closes seven short gaps.
            if (timeStamp > 0) {
                if (Math.abs(timeStamp - timesOfClick) < 300) {
                    count += 1
                } else {
                    count = 0
                }
            }
            timeStamp = timesOfClick
            if (count >= 7) {
                startActivity(Intent(this, PhotoStatusCorrectActivity::class.java))
                // Resets so the next gesture has to start over from zero.
                count = 0
            }
        }
        mSkuIdEt = findViewById<EditText>(R.id.search_keywords_text)
        mScanBtn = findViewById(R.id.skulist_scan)
        mClearSnBtn = findViewById(R.id.clear_sn_btn)
        mBinScanBtn = findViewById(R.id.bin_scan)
        mPhotoHaveNumTV = findViewById(R.id.have_photo_num_tv)
        mTrainedNumTV = findViewById(R.id.have_training_num_tv)
        mPhotoWillNumTV = findViewById(R.id.have_no_photo_num_tv)
        mPhotoNeverNumTV = findViewById(R.id.naver_photo_num_tv)
        mTrainStatusTV = findViewById(R.id.training_status_tv)
        mCommitTrainBtn = findViewById(R.id.commit_practice_btn)
        mClearBinBtn = findViewById(R.id.clear_out_btn)
        mBinEt = findViewById(R.id.bin_text)
        mTrainDoneTimeTV = findViewById(R.id.train_finish_tv)
        mStatusCheckBtn = findViewById(R.id.status_check_btn)

        // All six buttons share onClick, which tells them apart by comparing the clicked view with
        // these fields.
        mStatusCheckBtn?.setOnClickListener(this)
        mCommitTrainBtn?.setOnClickListener(this)
        mClearBinBtn?.setOnClickListener(this)
        mClearSnBtn?.setOnClickListener(this)
        mScanBtn?.setOnClickListener(this)
        mBinScanBtn?.setOnClickListener(this)

    }

    private fun initData() {

        title = "图片录入"
        // Created after the views exist, because its callbacks write into the status text views.
        mPresenter = ImageRetrievalPresenter(this)

        // Fires for any editor action, since actionId and event are ignored. Returning true
        // consumes the action.
        mSkuIdEt?.setOnEditorActionListener { v, actionId, event ->
            handleScanEditorAction(mSkuIdEt?.text.toString().trim())
            return@setOnEditorActionListener true
        }
        mSkuIdEt?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // INVISIBLE hides the clear button while keeping its layout space, so the field
                // does not shift as text appears.
                if (TextUtils.isEmpty(mSkuIdEt?.text.toString())) {
                    mClearSnBtn?.visibility = View.INVISIBLE
                } else {
                    mClearSnBtn?.visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        // The bin field's editor action runs the same validation and navigation as a scanned bin.
        mBinEt?.setOnEditorActionListener { v, actionId, event ->
            gotoPhotoTabActivity()
            return@setOnEditorActionListener true
        }
        mBinEt?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(edit: Editable) {
                if (TextUtils.isEmpty(mBinEt?.text.toString())) {
                    mClearBinBtn?.visibility = View.INVISIBLE
                } else {
                    mClearBinBtn?.visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

        })
    }

    private fun handleScanEditorAction(skuId: String) {
        // An empty code after trimming shows a toast and sends no request.
        if (!TextUtils.isEmpty(skuId)) {
            // 加载 sku 数据
            loadSkuInfo(skuId)
        } else {
            showToast("请输入商品编码")
        }
    }

    /**
     * 加载sku数据信息, 进行商品编码的校验
     */
    private fun loadSkuInfo(skuId: String) {
        CommonRequest.getSkuInfo(this, skuId, object: CommonRequest.OnSkuLoadListener {
            override fun onSkuLoaded(ajaxInfo: AjaxInfo?) {
                val errMsg = "商品不存在或商品编码不正确!"
                // If the reply is null, errMsg is shown; if the reply failed, the server's
                // ErrorMsg is shown instead.
                if (ajaxInfo != null && ajaxInfo.IsSuccess) {
                    // 跳转 进入 图片录入 页面, 传入 sku 信息
                    val skuInfo = ajaxInfo.Obj as SkuInfo

                    val skuItemBean = SkuItemBean()
                    skuItemBean.sku_id = skuInfo.SkuId
                    skuItemBean.name = skuInfo.name
                    skuItemBean.properties_value = skuInfo.PropertiesValue
                    skuItemBean.pic = skuInfo.pic
                    // Navigates only when the returned SkuId equals the entered code exactly.
                    // TextUtils.equals is case-sensitive, so entering "a1" when the server returns
                    // "A1" shows errMsg.
                    if (!TextUtils.isEmpty(skuId) && TextUtils.equals(skuId, skuItemBean.sku_id)) {
                        JumpUtils.jump2SkuImageManager(this@PhotoCollectMainActivity, skuItemBean)
                    } else {
                        showToast(errMsg)
                    }
                } else {
                    showToast(if (ajaxInfo != null) ajaxInfo.ErrorMsg else errMsg)
                }
            }
        })
    }

    override fun onResume() {
        // Runs on every return to this screen, so counts and status reflect changes made in the
        // pages opened from here.
        super.onResume()
        // 初始化四个值
        loadPhotoNum()
        loadTrainStatus()
    }

    private fun loadPhotoNum() {
        JustRequestUtil.post(applicationContext, "/mobile/service/sku/sku.aspx",
        "GetLabelQty", object : RequestCallBack<Any>() {
            override fun onSuccess(t: Any?, msg: String) {
                // The payload is parsed as a JSON array, turned back into a string, and then
                // mapped onto PhotoNumBean. Labels other than the three below are skipped; the
                // trained count comes from the status reply instead.
                val photoNumBeans: List<PhotoNumBean> = JSON.parseArray(JSON.parseArray(t.toString()).toString(), PhotoNumBean::class.java)
                for (photoNumBean in photoNumBeans) {
                    if (TextUtils.equals(photoNumBean.label, "已拍照")) {
                        mPhotoHaveNumTV?.setText(photoNumBean.qty)
                    } else if (TextUtils.equals(photoNumBean.label, "未拍照")) {
                        mPhotoWillNumTV?.setText(photoNumBean.qty)
                    } else if (TextUtils.equals(photoNumBean.label, "不拍照")) {
                        mPhotoNeverNumTV?.setText(photoNumBean.qty)
                    }
                }
            }

            // Failures are ignored, so the count views keep whatever they last showed.
            override fun onFailure(statusCode: Int, msg: String?) {
            }
        })
    }

    private fun loadTrainStatus() {
        mPresenter?.getTrainingStatus()
    }

    override fun updateTrainingStatus(
        isSuccess: Boolean,
        statusBean: TrainStatusResponse.ResponseBean?
    ) {
        // A failed call or a missing bean leaves every status view and mTrainingStatus unchanged.
        if (!isSuccess) {
            return
        }
        if (null == statusBean) {
            return
        }
        mTrainingStatus = statusBean.status
        mTrainedNumTV?.setText(if (TextUtils.isEmpty(statusBean.total)) "" else statusBean.total)
        // An unrecognized status still updates mTrainingStatus, but leaves the status label
        // showing its previous text.
        if (TextUtils.equals(mTrainingStatus, "fitting")) {
            mTrainStatusTV?.setText("训练中")
        } else if (TextUtils.equals(mTrainingStatus, "queuing")) {
            mTrainStatusTV?.setText("排队中")
        } else if (TextUtils.equals(mTrainingStatus, "finished")) {
            mTrainStatusTV?.setText("训练成功")
        } else if (TextUtils.equals(mTrainingStatus, "failed")) {
            mTrainStatusTV?.setText("训练失败")
        }
        // When etime is empty the label still shows the prefix followed by an empty value.
        mTrainDoneTimeTV?.let { it.setText(String.format("完成时间 %s",
            if (!TextUtils.isEmpty(statusBean.etime)) statusBean.etime else "")) }
    }

    override fun onTrainingCommit(isSuccess: Boolean) {
        // Status is re-read after a commit whether or not it succeeded, so the label and
        // mTrainingStatus follow the server.
        loadTrainStatus()
    }

    private fun gotoPhotoTabActivity() {
        val bin = mBinEt?.text.toString().trim()
        // An invalid bin shows a toast and stays on this screen.
        if (!Utility.isBin(bin)) {
            ToastUtil.getInstance().showToast("请输入有效仓位号")
        } else {
            val intent = Intent(this, PhotoTaskTabActivity::class.java)
            intent.putExtra("bin", bin)
            startActivity(intent)
        }
    }

    override fun onClick(v: View) {
        if (v == mBinScanBtn) {
            // Request code 6 is handled by the bin branch of onActivityResult.
            RouterUtil.gotoZxing(this, 6)
        } else if (v == mClearSnBtn) {
            mSkuIdEt?.setText("")
        } else if (v == mClearBinBtn) {
            mBinEt?.setText("")
        } else if (v == mCommitTrainBtn) {
            // While a job is fitting or queuing, the button only refreshes the status. A new
            // training commit is sent only in any other state, including before any status is
            // known.
            if (TextUtils.equals(mTrainingStatus, "fitting") || TextUtils.equals(mTrainingStatus, "queuing")) {
                // update status
                mPresenter?.getTrainingStatus()
            } else {
                // commit training
                mPresenter?.commitTraining()
            }
        } else if (v == mScanBtn) {
            val intent = Intent()
            intent.setClass(this, CaptureActivity::class.java)
            intent.putExtra("from", "js")
            intent.putExtra("jsFun", "")
            // Request code 7 is handled by the SKU branch of onActivityResult.
            startActivityForResult(intent, 7)
            overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left)
        } else if (v == mStatusCheckBtn) {
            startActivity(Intent(this, PhotoStatusCorrectActivity::class.java))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK is handled; a cancelled scan changes nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == 7) {
            val intent = data
            if (null != intent) {
                val sn = intent.getStringExtra("text")
                // The scanned text fills the SKU field and then goes through the same check as a
                // typed code.
                mSkuIdEt?.setText(sn)
                handleScanEditorAction(sn!!)
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 6) {
            val intent = data
            if (null != intent) {
                val sn = intent.getStringExtra("text")
                // The scanned bin fills the field and is validated exactly as if it had been typed
                // and submitted.
                mBinEt?.setText(sn)
                gotoPhotoTabActivity()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the presenter so its pending work stops reporting back to this activity after
        // destruction.
        mPresenter?.onRelease()
    }

}
