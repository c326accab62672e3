/*
 * Collects up to three photos with per-photo remarks for one document number and document type,
 * uploads them, then registers them as attachments through a web API. The number comes from the
 * edit box, typed or filled by the scanner result (request 7); the type comes from a list screen
 * (request 101), from scanning a non-numeric code, or from the copy kept in JustSP. Picked photos
 * (request 188) go into mLocalMediaList and get one inflated item view each, while mPicCount and
 * the add button's visibility track the limit. Commit runs PicUploadPresenter, whose callbacks
 * drive the progress dialog and, once it completes, the attachment post that resets the page on
 * success.
 */
package com.tortarel.JustErp.app.mobile.page.supply.activity

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.tortarel.JustErp.app.mobile.R
import com.tortarel.JustErp.app.mobile.page.supply.bean.InvoiceTypeBean
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.common.util.ToastUtil
import com.tortarel.JustErp.lib.logic.MainBaseActivity
import com.tortarel.JustErp.lib.logic.model.ImageInfo
import com.tortarel.JustErp.lib.logic.presenters.PicUploadPresenter
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.logic.util.SoundUtil
import com.tortarel.JustErp.lib.small.RouterUtil
import com.tortarel.JustErp.lib.utils.PictureSelectorHelper
import com.tortarel.common_http.listener.DataListener
import com.tortarel.common_http.model.base.BaseResponse
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia

class InvoicesPicUploadActivity : MainBaseActivity(), View.OnClickListener, PicUploadPresenter.IUploadPicView {
    /**
     * Upper bound on attached photos; it feeds the hint text, the number of photos still allowed
     * when picking, and the point at which the add button is hidden.
     */
    private val PIC_LIMIT = 3  /*图片上传个数限制*/
    private lateinit var mInvoiceTypeBtn: View  /*选择单据类型*/
    private lateinit var mInvoiceTypeTv: TextView   /*单据类型*/
    private lateinit var mNumTips: TextView   /*上传个数提示*/
    private lateinit var mInvoiceEdit: EditText   /*单据类型输入*/
    private lateinit var mLayoutPic: ViewGroup    /*图片父控件*/
    private lateinit var mBtnAddPic: View /*新增图片控件*/
    private lateinit var mBtnScan: View  /*扫码*/
    private lateinit var mBtnReset: View /*重置按钮*/
    private lateinit var mBtnCommit: View /*提交按钮*/
    private var mPicPickHeleper: PictureSelectorHelper? = null /*图片选择*/
    private var mPd: ProgressDialog? = null /*上传中dialog*/
    private var mPicPresenter: PicUploadPresenter? = null /*上传图片presenter*/
    /**
     * Photos waiting to upload, in the order they were picked; index in this list is also the
     * preview position.
     */
    private var mLocalMediaList = arrayListOf<LocalMedia>() /*上传图片数据集合*/
    /**
     * Keys are the nanoTime ids assigned when photos are picked, so a remark survives until the
     * upload result is matched back by id.
     */
    private val mRemarkMap = HashMap<Long, String>() /*每张图片的备注，按 LocalMedia.id*/
    /**
     * Buttons are appended on add and only cleared by removePicView, so after a single delete the
     * list can still hold a button whose item is gone.
     */
    private var mPicDeleteBtn = arrayListOf<View>()  /*图片上传控件的删除按钮集合*/
    /**
     * Counts item views, not list entries; it is raised in addPicItem, lowered by each delete
     * click and forced to 0 on reset.
     */
    private var mPicCount: Int = 0  /*当前所添加的图片数量*/
    private var mInvoiceTypeBean: InvoiceTypeBean? = null /*单据类型对应的bean*/


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invoice_pic_uplaod)
        initView()
        initData()
    }

    fun initView() {
        initTitleLayout("单据附件上传")
        mInvoiceTypeBtn = findViewById(R.id.invoice_type_btn)
        mInvoiceTypeBtn.setOnClickListener(this)
        mInvoiceTypeTv = findViewById(R.id.invoice_type_tv)
        mNumTips = findViewById(R.id.num_tips)
        mNumTips.text = "每个单据最多支持%s个附件".format(PIC_LIMIT)
        mInvoiceEdit = findViewById(R.id.invoice_edit)
        mLayoutPic = findViewById(R.id.layout_parent)
        mBtnAddPic = findViewById(R.id.layout_pic)
        mBtnAddPic.setOnClickListener(this)
        mBtnScan = findViewById(R.id.sku_scan)
        mBtnScan.setOnClickListener(this)
        mBtnReset = findViewById(R.id.reset_btn)
        mBtnCommit = findViewById(R.id.commit_btn)
        mBtnReset.setOnClickListener(this)
        mBtnCommit.setOnClickListener(this)
        addEditChangTextListener(mInvoiceEdit)
        setFocus(mInvoiceEdit)
        mInvoiceEdit.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // A numeric entry is taken as the document number and only confirmed with a sound;
                // anything else is treated as a document type code and resolved through
                // InvoiceTypeBean.
                if (isKeyEnter(actionId, event)) {
                    var text = mInvoiceEdit.text.toString().trim()
                    if (StringUtil.isNumber(text)) {
                        SoundUtil.getInstance().playEnd()
                    } else {
                        var invoiceId = InvoiceTypeBean.getInvoiceId(text)
                        var invoiceCode = InvoiceTypeBean.getInvoiceCode(text)
                        var invoiceName = InvoiceTypeBean.getInvoiceName(text)
                        // A non-empty code means the text was recognised; the type is stored as
                        // JSON under key_invoice_type so onResume restores it, and the box is then
                        // refilled with the id taken from the same text.
                        if (StringUtil.isNotEmpty(invoiceCode)) {
                            mInvoiceTypeTv.text = invoiceName
                            if (mInvoiceTypeBean == null) {
                                mInvoiceTypeBean = InvoiceTypeBean()
                            }
                            mInvoiceTypeBean?.code = invoiceCode
                            mInvoiceTypeBean?.name = invoiceName
                            JustSP.get()
                                .putString("key_invoice_type", JSON.toJSONString(mInvoiceTypeBean))
                            mInvoiceEdit.setText(invoiceId)
                            SoundUtil.getInstance().playEnd()
                        } else {
                            showToast("不支持的单据类型")
                            // Unrecognised text is cleared so the next scan or entry starts from
                            // an empty box.
                            setFocusAndSetTextNoDelay(mInvoiceEdit, "")
                        }
                    }
                }
                // Returning true consumes every editor action, not only enter.
                return true
            }

        })
    }

    fun initData() {
        mPicPickHeleper = PictureSelectorHelper.getInstance()
        mPicPickHeleper?.init(this)
    }

    override fun onResume() {
        super.onResume()
        // Reloads the last type saved in JustSP each time the page becomes visible, replacing any
        // type held in memory when the stored string is non-empty.
        var objectStr = JustSP.get().getString("key_invoice_type")
        if (StringUtil.isNotEmpty(objectStr)) {
            mInvoiceTypeBean = JSON.parseObject(objectStr, InvoiceTypeBean::class.java)
        }
        if (mInvoiceTypeBean != null) {
            mInvoiceTypeTv.text = mInvoiceTypeBean?.name
        }
    }

    /**
     * 处理点击事件
     */
    override fun onClick(view: View?) {
        when (view) {
            mBtnScan -> {
                /*扫码*/
                RouterUtil.gotoZxing(
                    mBaseActivity, 7
                )
            }
            mInvoiceTypeBtn -> {
                /*选择单据类型*/
                var intent = Intent(
                    this@InvoicesPicUploadActivity, InvoiceTypeListActivity::class.java
                )
                // The chosen type comes back in onActivityResult under request code 101.
                startActivityForResult(intent, 101)
            }
            mBtnAddPic -> {
                /*选择图片*/
                mPicPickHeleper?.choosePic(this, PIC_LIMIT - mPicCount)
            }
            mBtnReset -> {
                /*重置*/
                if (getPicPathList().isEmpty()) {
                    reset()
                } else {
                    DialogJst.sendConfrimMessage(this, "还有图片未提交，是否重置", object : DialogJst.OnActionListener {
                        override fun onConfirm() {
                            reset()
                        }

                        override fun onCancel() {

                        }

                    })
                }
            }
            mBtnCommit -> {
                /*提交*/
                if (StringUtil.isEmpty(mInvoiceEdit.text.toString().trim())) {
                    showToast("请输入单据号")
                    return
                }
                if (!StringUtil.isNumber(mInvoiceEdit.text.toString().trim())) {
                    showToast("请输入正确的单据号")
                    return
                }
                if (StringUtil.isEmpty(mInvoiceTypeBean?.code)) {
                    showToast("请选择单据类型")
                    return
                }
                commit(mInvoiceEdit.text.toString().trim())
            }
        }
    }


    /**
     * 提交
     */
    private fun commit(id: String) {
        uploadPics(id)
    }

    /**
     * 上传附件
     */
    private fun uploadPics(orderId: String) {
        // With no photos nothing is uploaded and no message is shown.
        if (StringUtil.isEmpty(orderId)) {
            return
        }
        if (!mLocalMediaList.isEmpty()) {
            // The presenter is built on first upload and reused; its callbacks arrive through the
            // IUploadPicView methods below.
            if (mPicPresenter == null) {
                mPicPresenter = PicUploadPresenter(this)
            }
            var list = getPicPathList()
            mPicPresenter?.startUploadPics(list)
        }
    }


    /**
     * Each photo becomes an image entry whose id is the string form of its LocalMedia id, which is
     * how dealWithImageInfo later finds the matching remark.
     */
    private fun getPicPathList(): ArrayList<ImageInfo.Image> {
        var list = arrayListOf<ImageInfo.Image>()
        mLocalMediaList.forEach {
            list.add(ImageInfo.Image(it.id.toString(), it.path))
        }
        return list
    }

    /**
     * 添加图片item
     */
    private fun addPicItem(picData: LocalMedia) {
        val layoutInflater = layoutInflater
        var picItemView = layoutInflater.inflate(
            R.layout.item_add_pic_app, null
        ) as ViewGroup
        val image = picItemView.findViewById<ImageView>(R.id.iv_goods)
        // The LocalMedia is stored on the view so the click handler previews the photo this item
        // was built for.
        image.setTag(R.layout.item_add_pic_app, picData)
        image.setOnClickListener({
            val localMedia = it.getTag(R.layout.item_add_pic_app) as LocalMedia
            // 图片预览
            PictureSelector.create(this@InvoicesPicUploadActivity).externalPicturePreview(
                mLocalMediaList.indexOf(localMedia), mLocalMediaList, 0
            )
        })
        /*加载图片*/
        Glide.with(this).load(picData.path).into(image)
        /*删除图片按钮*/
        val btnOut = picItemView.findViewById<View>(R.id.iv_delete)   /*删除*/
        btnOut.tag = picData
        // Removing the item view and its list entry lets the add button reappear, e.g. with 3
        // photos the add area is hidden, and one delete brings the count to 2 and shows it again.
        btnOut.setOnClickListener {
            try {
                val parent = it.parent as View
                mLayoutPic.removeView(parent)
                mPicCount--
                val viewGroup = mBtnAddPic.parent as View
                if (viewGroup.visibility == View.GONE) {
                    (mBtnAddPic.parent as View).visibility = View.VISIBLE
                }
                // The contains check makes a repeated click on an already deleted item skip the
                // list removal, which happens when reset clicks every stored button.
                var localMedia = it.tag as LocalMedia
                if (mLocalMediaList.contains(localMedia)) {
                    mLocalMediaList.remove(localMedia)
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
        /*备注控件*/
        val edit = picItemView.findViewById<EditText>(R.id.tv_remark)
        edit.tag = picData
        edit.addTextChangedListener(object : TextWatcher {
            // Each edit updates the remark for its own photo id, so the map always holds the
            // latest trimmed text.
            override fun afterTextChanged(p0: Editable?) {
                var data = edit.tag as LocalMedia
                mRemarkMap[data.id] = edit.text.toString().trim()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

        })
        mPicDeleteBtn.add(btnOut)
        picItemView.tag = "pic"
        mLayoutPic.addView(picItemView)
        // Reaching the limit hides the add button's parent, so no fourth photo can be requested.
        mPicCount++
        if (mPicCount == PIC_LIMIT) {
            (mBtnAddPic.parent as View).visibility = View.GONE
        }
    }


    override fun onBackPressed() {
        // Leaving with unsent photos needs a confirmation; super must be called through the outer
        // label because the dialog listener is an anonymous object.
        if (getPicPathList().isEmpty()) {
            super.onBackPressed()
        } else {
            DialogJst.sendConfrimMessage(this, "还有图片未提交，是否离开", object : DialogJst.OnActionListener {
                override fun onConfirm() {
                    super@InvoicesPicUploadActivity.onBackPressed()
                }

                override fun onCancel() {

                }

            })
        }
    }

    /**
     * 重置页面
     */
    private fun reset() {
        // Deleting through the item buttons first keeps views, count and add button in step, then
        // the list is emptied and the number box cleared for the next document.
        removePicView()
        mLocalMediaList.clear()
        setFocusAndSetTextNoDelay(mInvoiceEdit, "")
    }

    /**
     * 清除图片控件
     */
    private fun removePicView() {
        // Buttons whose item was already deleted are clicked again here; the extra count
        // decrements are overwritten just below.
        mPicDeleteBtn.forEach {
            it?.performClick()
        }
        mPicDeleteBtn.clear()
        mPicCount = 0
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results from any request are ignored.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            188 -> {
                // 图片选择结果回调
                var selectList = PictureSelector.obtainMultipleResult(data)
                selectList.forEach {
                    // A fresh id per photo keys mRemarkMap and the id matching after upload,
                    // whatever id the picker supplied.
                    it.id = System.nanoTime()
                    mLocalMediaList.add(it)
                    addPicItem(it)
                }
            }
            101 -> {
                // A missing extra keeps the current type unchanged.
                if (null == data?.getSerializableExtra("data")) {
                    return
                }
                mInvoiceTypeBean =
                    data?.getSerializableExtra("data") as InvoiceTypeBean
                mInvoiceTypeTv.text = mInvoiceTypeBean?.name
            }
            7 -> {
                if (data == null) {
                    return
                }
                var text = data.getStringExtra("text")
                mInvoiceEdit.setText(text)
                // Sends the scanned text through the same editor action listener as a manual
                // enter, so codes and numbers follow the same rules.
                mInvoiceEdit.onEditorAction(KeyEvent.KEYCODE_ENTER)
            }
        }
    }

    /**
     * The presenter gets this activity as its context.
     */
    override val context: Activity get() {
        return this
    }

    override fun onUploadLoopStart() {
        showLoading("开始上传")
    }

    override fun onShowTip(desc: String) {
        updateLoadingMsg(desc)
    }

    /**
     * 将备注值添加回去
     */
    private fun dealWithImageInfo(images: List<ImageInfo.Image>) {
        // Matches by id string, e.g. a photo with id 123456789 matches the uploaded image whose id
        // is "123456789", and copies its file name and remark onto that image.
        images.forEach { image ->
            mLocalMediaList.forEach {
                if (StringUtil.equals(image.id, it.id.toString())) {
                    image.name = it.fileName
                    image.remark = mRemarkMap[it.id]
                }
            }
        }
    }

    /**
     * A null image list ends here without posting anything; otherwise the uploaded images carry
     * domain and key, and names and remarks are filled in before the request is built.
     */
    override fun onUploadLoopComplete(success: Boolean, images: List<ImageInfo.Image>?) {
        if (images == null) {
            return
        }
        dealWithImageInfo(images)
        // The body has the form {id, type, attachments: [{domain, key, name, remark}]}, with id
        // read again from the edit box at this moment.
        var paramsJson = JSONObject()
        var attachmentArray = JSONArray()
        paramsJson.put("id", mInvoiceEdit.text.toString().trim())
        paramsJson.put("type", mInvoiceTypeBean?.code)
        images.forEach {
            var data = JSONObject()
            data.put("domain", it.domain)
            data.put("key", it.key)
            data.put("name", it.name)
            data.put("remark", it.remark)
            attachmentArray.add(data)
        }
        paramsJson.put("attachments", attachmentArray)
        JustRequestUtil.postWebapi(this,
            "/webapi/WmsApi/InoutAttachment/Add",
            paramsJson,
            object : DataListener<String>() {
                override fun onSuccess(eventId: Int, response: BaseResponse<String>?) {
                    // Only a successful response clears the page; any other response leaves photos
                    // and number in place so the user can commit again.
                    if (response?.isSuccess() == true) {
// 添加成功。
                        ToastUtil.getInstance().showToast("上传成功")
                        SoundUtil.getInstance().playEnd()
                        reset()
                    } else {
                        DialogJst.showError(
                            this@InvoicesPicUploadActivity, response?.msg,
                            2
                        )
                    }
                }

                override fun onFailure(eventId: Int, response: BaseResponse<String>?) {
                    DialogJst.showError(
                        this@InvoicesPicUploadActivity, response?.msg,
                        2
                    )
                    hideLoading()
                }

            })
        // The dialog is dismissed as soon as postWebapi returns, and onFailure dismisses it again.
        hideLoading()
    }

    /**
     * 显示Loadingg
     */
    private fun showLoading(msg: String) {
        // Posted to the UI thread because the dialog is touched from presenter callbacks; one
        // dialog is created lazily and reused, and is shown only when not already showing.
        runOnUiThread {
            if (mPd == null) {
                mPd = ProgressDialog(this@InvoicesPicUploadActivity)
                mPd?.setOnDismissListener {

                }
                mPd?.setCanceledOnTouchOutside(false)
            }
            mPd?.setMessage(msg)
            if (mPd?.isShowing == false) {
                mPd?.show()
            }
        }
    }

    /**
     * 更新loading dialog 的提示文字
     */
    private fun updateLoadingMsg(msg: String?) {
        // Does nothing until showLoading has created the dialog.
        runOnUiThread {
            mPd?.setMessage(msg)
        }
    }

    /**
     * 隐藏loading dialog
     */
    private fun hideLoading() {
        // Safe to call repeatedly, since dismiss is only reached when the dialog exists.
        runOnUiThread {
            mPd?.dismiss()
        }
    }
}
