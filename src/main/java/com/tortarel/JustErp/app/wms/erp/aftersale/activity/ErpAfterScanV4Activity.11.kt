package com.tortarel.JustErp.app.wms.erp.aftersale.activity

import android.app.ProgressDialog
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.aftersale.presenter.AfterSalePicPresenter
import com.tortarel.JustErp.app.wms.erp.onshelves.model.WhInfoWarehouse
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.config.AppConfig
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent
import com.tortarel.JustErp.lib.utils.CommonUtil
import com.tortarel.JustErp.lib.utils.speechiat.IatUtil
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import java.util.ArrayList

class ErpAfterScanV4Activity : ErpBaseActivity(), View.OnClickListener, TextView.OnEditorActionListener, AfterSalePicPresenter.IUploadPicView {

    private lateinit var mIatUtil: IatUtil

    private var mPicCount: Int = 0

    private lateinit var mLayoutPic: ViewGroup

    private val PIC_LIMIT = 5

    private lateinit var mBtnAddPic: View

    private var mPicDeleteBtn: ArrayList<View> = ArrayList()

    private val CODE_L_ID = 3

    private val CODE_MOBILE = 4

    private val CODE_RECEIVER_NAME = 5

    private val CODE_SO_ID = 6

    private val CODE_BUYER_ID = 7
    private val CODE_L_INTERNATIONAL_ID = 8

    private val CODE_O_ID = 9

    private val CODE_AS_ID = 10

    private lateinit var mEtBackUp: EditText

    private var mPd: ProgressDialog? = null

    /**
     * 是否是自定义的仓
     */
    private var hasCustomWh: Boolean = false

    private var mLocalMediaList: ArrayList<LocalMedia> = ArrayList()

    private fun addPicItem(media: LocalMedia) {
        val view = (layoutInflater.inflate(R.layout.item_add_pic, null) as ViewGroup).run {
            val ivPic = findViewById<ImageView>(R.id.iv_goods)

            // 点击查看大图
            ivPic.setTag(R.layout.item_add_pic, media)
            ivPic.setOnClickListener { view ->
                (view.getTag(R.layout.item_add_pic) as LocalMedia).run {
                    // The preview opens at this picture's position in mLocalMediaList.
                    PictureSelector.create(this@ErpAfterScanV4Activity).externalPicturePreview(
                            mLocalMediaList.indexOf(this), mLocalMediaList
                    )
                }
            }
            Glide.with(this@ErpAfterScanV4Activity)
                    .load(media.path) //相册中拿到的图片地址，拍照后的 获取 getCompressPath
                    .into(ivPic)

            findViewById<View>(R.id.iv_delete).run {
                tag = media
                setOnClickListener {
                    try {
                        // Removes the inflated item that holds this delete button, not just the
                        // button.
                        mLayoutPic.removeView(it.parent as View)
                        mPicCount--
                        // 再次显示添加图片按钮
                        if ((mBtnAddPic.parent as View).visibility == View.GONE) {
                            (mBtnAddPic.parent as View).visibility = View.VISIBLE
                        }
                        val tagMedia = it.tag as LocalMedia
                        //可能未处理过删除前加载的图片
                        if (mLocalMediaList.contains(tagMedia)) {
                            mLocalMediaList.remove(tagMedia)
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
                mPicDeleteBtn.add(this)
            }
            // Marks the inflated view as a picture item.
            tag = "pic"
            this
        }
        mLayoutPic.addView(view)
        mPicCount++
        // 图片达到最大值，隐藏添加图片按钮
        if (mPicCount == PIC_LIMIT) {
            (mBtnAddPic.parent as View).visibility = View.GONE
        }
    }

    override fun onUploadLoopStart() {
        showLoading("开始上传")
    }

    override fun onShowTip(desc: String?) {
        updateLoadingMsg(desc)
    }

    override fun onUploadLoopComplete(success: Boolean) {
        hideLoading()
        // Cleared whether or not the upload succeeded, while the picture views stay on screen.
        mLocalMediaList.clear()
    }

    /**
     * 清除控件
     */
    private fun removePicView() {
        mPicDeleteBtn?.forEach {
            // Each click runs the delete handler, which removes the item view, decrements
            // mPicCount and drops its media from mLocalMediaList.
            it?.performClick()
        }
        // The buttons belong to views that were just removed, so the list and count are reset for
        // the next batch.
        mPicDeleteBtn.clear()
        mPicCount = 0
    }

    private var mSearchType = 0

    override fun pageName(): String {
        return "售后扫描V4"
    }

    private fun isSearchLid(): Boolean {
        return mSearchType == CODE_L_ID
    }

    private val searchTypeEnum: String
        get() {
            // Any unlisted type, including the initial 0, searches by "l_id".
            return when (mSearchType) {
                CODE_L_ID -> "l_id"
                CODE_MOBILE -> "mobile"
                CODE_RECEIVER_NAME -> "receiver_name"
                CODE_BUYER_ID -> "buyer_id"
                CODE_SO_ID -> "so_id"
                CODE_O_ID -> "o_id"
                CODE_L_INTERNATIONAL_ID -> "l_international_id"
                CODE_AS_ID -> "as_id"
                else -> "l_id"
            }
        }

    private fun setUpIat() {
        mIatUtil = IatUtil(this, object : IatUtil.OnIatResult {
            override fun onResult(result: String) {
                mEtBackUp.setText(result)
                UMengEvent.xunfeiOcr("售后扫描")
            }

            override fun onError(tip: String) {

            }
        })
    }

    /**
     * 加载仓信息
     *
     * 类型以 customize 开头的仓为自定义仓
     */
    private fun loadWhList() {
        JustRequestUtil.post(
                applicationContext,
                "/app/wms/ToPack/ToBin.aspx",
                "GetEanbledWarehouses",
                object : RequestCallBack<ArrayList<WhInfoWarehouse>>() {
                    override fun onFailure(code: Int, msg: String?) {

                    }

                    override fun onSuccess(list: ArrayList<WhInfoWarehouse>?, msg: String?) {
                        // The explicit null check also lets list be used as non-null in the loop.
                        if (!CommonUtil.isEmptyList(list) && list != null) {
                            for (whInfo in list) {
                                if (StringUtil.isNotEmpty(whInfo.WhType) && whInfo.WhType.startsWith("customize")) {
                                    // Set true when any warehouse type starts with "customize"; it
                                    // is never reset to false here.
                                    hasCustomWh = true
                                }
                            }
                        }
                    }
                })
    }

    // ******************************* 显示提示窗 ************************************************

    private fun showLoading(msg: String) {
        // Upload callbacks may arrive off the main thread, so every dialog change is posted to the
        // UI thread.
        runOnUiThread {
            if (mPd == null) {
                // One dialog is created lazily and reused, and later calls only update its
                // message.
                mPd = ProgressDialog(this).apply {
                    setOnDismissListener {

                    }
                    setCanceledOnTouchOutside(false)
                }
            }
            mPd!!.setMessage(msg)
            if (!mPd!!.isShowing) {
                mPd!!.show()
            }
        }
    }

    private fun updateLoadingMsg(msg: String?) {
        runOnUiThread {
            if (mPd != null) {
                mPd!!.setMessage(msg)
            }
        }
    }

    private fun hideLoading() {
        runOnUiThread {
            if (mPd != null) {
                mPd!!.dismiss()
            }
        }
    }

    override fun getContext(): ErpBaseActivity = this@ErpAfterScanV4Activity

    private fun getRealCoId(): String {
        var coId = AppConfig.getMapVal("owner_co_id")
        if (coId.contains(",")) {
            // Takes the second comma-separated value, so "10,20" yields "20"; a value with no
            // comma is returned unchanged.
            coId = AppConfig.getMapVal("owner_co_id").split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1]
        } else {
            coId = AppConfig.getMapVal("owner_co_id")
        }
        return coId
    }

    override fun onNext() {
    }


}
