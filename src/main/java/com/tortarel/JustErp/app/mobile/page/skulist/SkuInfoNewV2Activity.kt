/*
 * Drives one product (SKU) form screen that shows, edits, creates or copies a product and can
 * print its barcode label. The field layout (groups of configurable items) comes from JustSP
 * temporary data. Server responses are written into each item's local fields: localValue, localId,
 * localHintValue and localSubItems. SkuInfoContainerView draws those items and sends clicks back
 * through the item-option callbacks. Pickers and the scanner return through onActivityResult,
 * using each item's localUniqueId as the request code. Saving builds a request from the items; in
 * edit mode it sends only the fields that differ from a JSON snapshot taken when editing began.
 */
package com.tortarel.JustErp.app.mobile.page.skulist

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.mobile.MobileBaseActivity
import com.tortarel.JustErp.app.mobile.R
import com.tortarel.JustErp.app.mobile.page.other.model.SkuHistoryPriceBean
import com.tortarel.JustErp.app.mobile.page.skulist.adapter.SkuPicAdapter
import com.tortarel.JustErp.app.mobile.page.skulist.dialog.ActualInventoryModifyDialog
import com.tortarel.JustErp.app.mobile.page.skulist.dialog.ActualInventorySelectDialog
import com.tortarel.JustErp.app.mobile.page.skulist.dialog.AddPictureDialog
import com.tortarel.JustErp.app.mobile.page.skulist.dialog.HistoryPriceDialog
import com.tortarel.JustErp.app.mobile.page.skulist.dialog.SkuItemMoreDialog
import com.tortarel.JustErp.app.mobile.page.skulist.dialog.SkuPrintDialog
import com.tortarel.JustErp.app.mobile.page.skulist.model.HistoryPriceReqBean
import com.tortarel.JustErp.app.mobile.page.skulist.model.req.SkuDetailUpdateReqBean
import com.tortarel.JustErp.app.mobile.page.skulist.model.resp.SkuAutoRespBean
import com.tortarel.JustErp.app.mobile.page.skulist.model.resp.SkuConfigRespBean
import com.tortarel.JustErp.app.mobile.page.skulist.model.resp.SkuDetailRespBean
import com.tortarel.JustErp.app.mobile.view.SkuInfoContainerView
import com.tortarel.JustErp.app.mobile.view.SkuInfoItemView
import com.tortarel.JustErp.app.mobile.view.dialog.ListDialog
import com.tortarel.JustErp.common.permission.JustPermissionConstants
import com.tortarel.JustErp.common.ui.sortrecyclerview.ItemTouchHelperCallback
import com.tortarel.JustErp.common.util.DecimalUtil
import com.tortarel.JustErp.common.util.FileUtil
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.common.util.ToastUtil
import com.tortarel.JustErp.lib.logic.model.AjaxInfo
import com.tortarel.JustErp.lib.logic.model.CommonTagFlowBean
import com.tortarel.JustErp.lib.logic.model.ImageInfo
import com.tortarel.JustErp.lib.logic.model.OssConfigBean
import com.tortarel.JustErp.lib.logic.model.print.QrSettingBean
import com.tortarel.JustErp.lib.logic.presenters.PicUploadPresenter
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.BaseReqBean
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent
import com.tortarel.JustErp.lib.logic.util.CompanyUtil
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.logic.util.RoleUtil
import com.tortarel.JustErp.lib.logic.util.SkuUtil
import com.tortarel.JustErp.lib.small.PermissionsUtil
import com.tortarel.JustErp.lib.small.RouterUtil
import com.tortarel.JustErp.lib.utils.CommonUtil
import com.tortarel.JustErp.lib.utils.PictureSelectorHelper
import com.tortarel.common_http.listener.DataListener
import com.tortarel.common_http.model.base.BaseResponse
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.tools.PictureFileUtils
import net.jaltador.small.Small
import java.io.File
import java.io.Serializable
import java.math.BigDecimal
import java.net.URLEncoder
import java.util.LinkedList

/**
 * 商品新增编辑
 */
class SkuInfoNewV2Activity : MobileBaseActivity(), View.OnClickListener, SkuPicAdapter.PicListener, PicUploadPresenter.IUploadPicView, SkuInfoItemView.SkuInfoItemOptionListener, AddPictureDialog.OnActionListener, ActualInventorySelectDialog.OnActionListener, ActualInventoryModifyDialog.OnConfirmListener {
    private lateinit var mNsvContent: NestedScrollView
    private lateinit var mTvSaveContinue: TextView
    private lateinit var mTvSave: TextView
    private lateinit var mTvPrint: TextView
    private lateinit var mTvEdit: TextView
    /**
     * Renders the groups in mDataList. After the activity changes an item it must call
     * updateDateWithItem, initDataWithGroup or updateData, or the screen keeps showing the old
     * values.
     */
    lateinit var mSiContainer: SkuInfoContainerView
    private lateinit var mRvSkuPic: RecyclerView

    /**
     * Field configuration groups that act as the single source of form state. Every lookup,
     * validation and request build walks these groups and their localItems in order.
     */
    private var mDataList = ArrayList<SkuConfigRespBean.Group>()
    /**
     * Picture URLs in display order. The list may also hold the SkuPicAdapter.PIC_ADD_URL entry,
     * which is removed before sending and is used as the insertion point for new uploads.
     */
    private var mPics = ArrayList<String>()

    /**
     * 作为编辑模式的缓存数据
     */
    private var mDataListTemp = ArrayList<SkuConfigRespBean.Group>()

    /**
     * Copy of mPics taken by tempDataList. In edit mode it is compared by toString with mPics to
     * decide whether pictures changed.
     */
    private var mPicsTemp = ArrayList<String>()

    /**
     * Built with mPics. Every change to mPics is followed by refreshData(mPics) so the grid
     * redraws.
     */
    private var mPicAdapter = SkuPicAdapter(this, mPics)

    /**
     * Drag-reorder support for the picture grid. Dragging is turned on in setType for every mode
     * except TYPE_VIEW.
     */
    private val mTouchCallback = ItemTouchHelperCallback(mPicAdapter)
    private val mPicPickHelper = PictureSelectorHelper.getInstance()
    /**
     * Choices for the status picker, with tags "1", "0" and "-1". doSkuLoadUiUpdate updates their
     * isChecked flags to match the loaded status, so the reused dialog opens on the current value.
     */
    private val mStatusList = arrayListOf<CommonTagFlowBean>()

    /**
     * Created on the first status selection and reused afterwards.
     */
    private var mStatusDialog: ListDialog? = null
    /**
     * Choices for the product attribute picker. They are matched by name (mName), not by tag, when
     * a loaded SKU is applied.
     */
    private val mAttributeList = arrayListOf<CommonTagFlowBean>()

    private var mAttributeDialog: ListDialog? = null

    /**
     * Progress dialog shared by all upload loops. It is created once and shown again for later
     * uploads.
     */
    private var mPd: ProgressDialog? = null
    private var mAddPictureDialog: AddPictureDialog? = null

    /**
     * SKU id from the intent. When it is null or empty the screen starts from server defaults;
     * otherwise the SKU is loaded. With TYPE_NEW it is the SKU being copied. The analytics label
     * in doSaveSkuInfo also reads it.
     */
    var mAssignSkuId: String? = null

    /**
     * @see TYPE_VIEW
     * @see TYPE_EDIT
     * @see TYPE_NEW
     */
    var mType = TYPE_VIEW
    /**
     * Absolute path of the file the camera app was told to write. It is set before the capture
     * starts and checked for existence when the result comes back.
     */
    var mCameraUrl: String? = null
    private var mPicUploadPresenter: PicUploadPresenter? = null

    /**
     * Set after any successful save and returned by finish() as "extra_data", so the caller knows
     * whether to refresh.
     */
    private var isModify = false

    /**
     * Company setting fetched by getHistoryPriceRight. It is passed to HistoryPriceDialog only
     * when that dialog is first created.
     */
    private var isHistoryPriceOpen = false

    /**
     * Setup runs in a fixed order: views must exist before listeners are attached, and both must
     * exist before initData fills them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sku_info_new)
        initView()
        initListener()
        initData()
    }

    /**
     * Binds the views and sets up the five-column picture grid. Nested scrolling is off so the
     * grid scrolls with the outer NestedScrollView. Swiping is off, so pictures can only be
     * reordered by drag.
     */
    private fun initView() {
        mSiContainer = findViewById(R.id.ll_container)
        mRvSkuPic = findViewById(R.id.rv_sku_pic)
        mTvSaveContinue = findViewById(R.id.tv_save_continue)
        mTvSave = findViewById(R.id.tv_save)
        mTvPrint = findViewById(R.id.tv_print)
        mTvEdit = findViewById(R.id.tv_edit)
        mNsvContent = findViewById(R.id.nsv_content)
        mRvSkuPic.layoutManager = GridLayoutManager(this, 5)
        mRvSkuPic.isNestedScrollingEnabled = false
        mRvSkuPic.adapter = mPicAdapter
        val helper = ItemTouchHelper(mTouchCallback)
        mTouchCallback.setSwipeEnable(false)
        mTouchCallback.setLimitLast(true)
        helper.attachToRecyclerView(mRvSkuPic)
    }

    private fun initListener() {
        mTvSaveContinue.setOnClickListener(this)
        mTvSave.setOnClickListener(this)
        mTvPrint.setOnClickListener(this)
        mTvEdit.setOnClickListener(this)
    }

    /**
     * handleIntent must run first, because it fills mDataList and mType before the container is
     * built and setType applies the mode. Every network call started here is asynchronous, so
     * their responses may arrive in any order.
     */
    private fun initData() {
        handleIntent()
        mSiContainer.initData(mDataList, this)
        setType(mType)
        mPicPickHelper.init(this)
        mPicAdapter.setListener(this)
        // 初始化基础数据
        initBaseData()
        // 检查绑定打印服务
        bindPrintSearvice()
        // With no SKU id the form is a fresh new product filled with server defaults. Otherwise
        // the SKU is fetched and shown in view, edit or copy form according to mType.
        if (StringUtil.isEmpty(mAssignSkuId)) {
            // 智能填入信息
            doSkuInfoAutoLoad()
        } else {
            // 加载商品信息
            doSkuInfoLoad()
        }
        // 历史成本价权限
        getHistoryPriceRight()

        // 初始化上传配置
        val extra = JSONObject()
        // The company id is sent with the temporary OSS signature request that the presenter uses
        // for picture uploads.
        extra.put("coId", JustSP.get().getCoid())
        mPicUploadPresenter =
            PicUploadPresenter(this, OssConfigBean("/gyl/api/goods/inneropen/oss/getTmpDirSignature", extra))
    }

    /**
     * 配置按钮
     */
    private fun initTitleAndBtn() {
        val strTitle: String
        when (mType) {
            TYPE_NEW -> {
                strTitle = "新增商品"
                mTvSaveContinue.visibility = View.VISIBLE
                mTvSave.visibility = View.VISIBLE
                mTvPrint.visibility = View.GONE
                mTvEdit.visibility = View.GONE
            }
            TYPE_EDIT -> {
                strTitle = "编辑商品"
                mTvSaveContinue.visibility = View.GONE
                mTvSave.visibility = View.VISIBLE
                mTvPrint.visibility = View.GONE
                mTvEdit.visibility = View.GONE
            }
            else -> {
                strTitle = "商品详情"
                mTvSaveContinue.visibility = View.GONE
                mTvSave.visibility = View.GONE
                mTvPrint.visibility = View.VISIBLE
                // In view mode the edit button needs both the "编辑商品" SKU action role and an owner
                // company. Otherwise the detail page is read-only apart from printing.
                mTvEdit.visibility =
                    if (RoleUtil.isHasSkuAction("编辑商品") && CompanyUtil.isOwnerCompany()) View.VISIBLE else View.GONE
            }
        }
        initTitleLayout(strTitle)
    }

    /**
     * Reads skuId and type only when the intent lacks the "NTeRQWvye18AkPd6G" extra. When that
     * extra is present, mAssignSkuId stays null and mType keeps TYPE_VIEW.
     */
    private fun handleIntent() {
        if (!intent.hasExtra("NTeRQWvye18AkPd6G")) {
            mAssignSkuId = intent.getStringExtra("skuId")
            mType = intent.getIntExtra("type", TYPE_VIEW)
        }

        // Any failure while parsing the stored field configuration, including an absent value, is
        // caught and logged. mDataList then stays empty and the form shows no fields.
        try {
            mDataList.addAll(
                JSON.parseArray(
                    JustSP.get().tempData,
                    SkuConfigRespBean.Group::class.java
                )
            )
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        // Runs whether or not parsing succeeded, so the stored configuration is consumed only
        // once.
        JustSP.get().cleanTempData()
    }

    /**
     * Called once from initData. Calling it again would append duplicate choices. The first entry
     * of each list starts checked, which matches the defaults written by doSkuInfoAutoLoad ("启用"
     * with id "1", and "成品").
     */
    private fun initBaseData() {
        mStatusList.add(CommonTagFlowBean("启用", "1", true))
        mStatusList.add(CommonTagFlowBean("备用", "0", false))
        mStatusList.add(CommonTagFlowBean("禁用", "-1", false))

        mAttributeList.add(CommonTagFlowBean("成品", true))
        mAttributeList.add(CommonTagFlowBean("半成品", false))
        mAttributeList.add(CommonTagFlowBean("原材料", false))
        mAttributeList.add(CommonTagFlowBean("包材", false))
    }

    /**
     * The buttons shown depend on mode (see initTitleAndBtn). Save-and-continue exists only in new
     * mode, edit only in view mode.
     */
    override fun onClick(v: View) {
        if (v === mTvSaveContinue) {
            // 保存并继续
            doSaveSkuInfo(true)
        } else if (v === mTvSave) {
            // 保存
            doSaveSkuInfo(false)
        } else if (v === mTvPrint) {
            // 打印
            SkuPrintDialog(this, object : SkuPrintDialog.OnConfirmListener {
                override fun onConfirm(qty: Int, tpId: String?) {
                    printSkuInfo(qty, tpId)
                }
            }).show()
        } else if (v === mTvEdit) {
            // 编辑
            setType(TYPE_EDIT)
            // Snapshots the current pictures and items right after entering edit mode.
            // checkInvalid and buildUpdateReqSku compare against this snapshot to detect changes.
            tempDataList()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded to the history price dialog first, whatever the request or
        // result code.
        mHistoryPriceDialog?.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            // Picker and scanner launches use the item's localUniqueId as the request code. Any OK
            // result at or above REQUEST_CODE_START is therefore looked up as a form item, and an
            // unknown id is ignored.
            if (requestCode >= REQUEST_CODE_START) {
                // 来自带取的回调
                val item = findSkuItemWithUniqueId(requestCode) ?: return
                if (item.inputType == "selector") {
                    // 列表选择类 分类 供应商等
                    if (item.id == CODE_LWH_VOLUME) {
                        handleLWHVolume(
                            data?.getStringExtra("length"), data?.getStringExtra("width"),
                            data?.getStringExtra("height"), data?.getStringExtra("volume")
                        )
                    } else {
                        item.localId = data?.getStringExtra("id")
                        item.localValue = data?.getStringExtra("name")
                    }
                } else if (item.scanAble) {
                    // 带扫码的output
                    item.localValue = data?.getStringExtra("text")
                }
                // Redraws only the changed item. For a scannable item the scanned "text" replaces
                // localValue.
                mSiContainer.updateDateWithItem(item)
            } else if (requestCode == 188) {
                // 从相册中选择照片的回调
                val images = PictureSelector.obtainMultipleResult(data)
                if (CommonUtil.isEmptyList(images)) {
                    return
                }
                // Request code 188 is handled as the album result. Each picked picture becomes an
                // ImageInfo.Image with its id and local path and is handed to the upload
                // presenter; the URLs come back in onUploadLoopComplete.
                val imageList = ArrayList<ImageInfo.Image>()
                for (image in images) {
                    imageList.add(ImageInfo.Image(image.id.toString(), image.path))
                }
                mPicUploadPresenter?.startUploadPics(imageList)
            } else if (requestCode == REQUEST_CODE_TAKE_PHOTO) {
                // 拍照的回调
                if (FileUtil.isFileExist(mCameraUrl)) {
                    // The camera returns no data here, so the file path saved in takePhoto is
                    // uploaded, but only if the file was actually written.
                    val pics = ArrayList<ImageInfo.Image>()
                    pics.add(ImageInfo.Image(null, mCameraUrl))
                    mPicUploadPresenter?.startUploadPics(pics)
                }
            }
        }
    }

    /**
     * Always reports RESULT_OK, including on a back press. The caller must read the "extra_data"
     * boolean to learn whether anything was saved.
     */
    override fun finish() {
        val data = Intent()
        data.putExtra("extra_data", isModify)
        setResult(RESULT_OK, data)
        super.finish()
    }

    /**
     * Adds the company type to the page's tracking extras under the key "msg".
     */
    override fun pageExt(): MutableMap<String, Any> {
        val pageExt = super.pageExt()
        pageExt["msg"] = CompanyUtil.getCompanyType()
        return pageExt
    }

    /**
     * The CODE_ values are item ids in the field configuration and also codes in server item
     * lists. Supplier and category each appear as one form item but travel as two codes:
     * supplier_id/supplier_name and c_id/category.
     */
    companion object {
        const val CODE_I_ID = "i_id"
        const val CODE_SKU_ID = "sku_id"
        const val CODE_ATTRIBUTE = "item_type"
        const val CODE_SKU_LABEL = "labels"
        const val CODE_PROPERTIES_VALUE = "properties_value"
        const val CODE_CLASSIFY = "classify"
        const val CODE_VIRTUAL_CLASSIFY = "vc_name"//虚拟分类
        const val CODE_QTY = "qty"
        const val CODE_COST_PRICE = "cost_price"
        const val CODE_STATUS = "enabled"
        const val CODE_SUPPLIER = "supplier"
        const val CODE_SUPPLIER_NAME = "supplier_name"
        const val CODE_SUPPLIER_ID = "supplier_id"
        const val CODE_NAME = "name"
        const val CODE_SHORT_NAME = "short_name"
        const val CODE_CLASSIFY_NAME = "category"
        const val CODE_CLASSIFY_ID = "c_id"
        const val CODE_SUPPLIER_I_ID = "supplier_i_id"

        /**
         * 长宽高 长度 l 宽度 w 高度 h 体积 volume
         */
        const val CODE_LWH_VOLUME = "lwh_volume"
        const val CODE_L = "l"
        const val CODE_W = "w"
        const val CODE_H = "h"
        const val CODE_VOLUME = "volume"
        const val CODE_BRAND = "brand"
        const val CODE_REMARK = "remark"

        /**
         * Lower bound for request codes treated as item pickers in onActivityResult. Item
         * localUniqueId values are used as those request codes.
         */
        const val REQUEST_CODE_START = 100000

        /**
         * Form modes. View is read-only with print; edit saves only changed fields; new creates,
         * and also copies when a SKU id was given.
         */
        const val TYPE_VIEW = 0
        const val TYPE_EDIT = 1
        const val TYPE_NEW = 2

        const val REQUEST_CODE_TAKE_PHOTO = 1001
    }

    /**
     * 智能填入商品信息
     */
    private fun doSkuInfoAutoLoad() {
        // Fills a blank form. Status and attribute get fixed defaults. Every code returned by the
        // server goes into localHintValue rather than localValue, and save and validation both
        // fall back to that hint when the value is empty.
        JustRequestUtil.postWebapi(
            this,
            "/webapi/ItemApi/Mobile/GetSkuDefault",
            object : DataListener<SkuAutoRespBean>() {
                override fun onSuccess(eventId: Int, response: BaseResponse<SkuAutoRespBean>) {
                    if (!response.isSuccess || !response.hasData()) {
                        onFailure(eventId, response)
                        return
                    }
                    // 填充默认属性 启用
                    var item = findSkuItemWithCode(CODE_STATUS)
                    // The server reports "enabled" with id "1". The display name and the id are
                    // both set so appendReqItem, which sends only localId for status, has
                    // something to send.
                    if (item != null) {
                        item.localValue = "启用"
                    }
                    item?.localId = "1"
                    mSiContainer.updateDateWithItem(item)
                    // 填充默认属性 成品
                    item = findSkuItemWithCode(CODE_ATTRIBUTE)
                    if (item != null) {
                        item.localValue = "成品"
                    }
                    mSiContainer.updateDateWithItem(item)
                    // A returned code that matches no item is skipped, because findSkuItemWithCode
                    // then returns null.
                    for (codeMap in response.data) {
                        val code = codeMap.code
                        item = findSkuItemWithCode(code)
                        if (item != null) {
                            item.localHintValue = codeMap.value
                        }
                        mSiContainer.updateDateWithItem(item)
                    }
                    // 清除商品ID
                    mAssignSkuId = null
                    // mAssignSkuId is cleared just before this, so a later save reports "create".
                    // After save-and-continue the next product is also treated as new.
                    mSiContainer.initExpend(mType)
                }

                override fun onFailure(eventId: Int, response: BaseResponse<SkuAutoRespBean>) {
                    DialogJst.showError(this@SkuInfoNewV2Activity, response.msg, 3)
                }
            })
    }

    /**
     * 获取商品详情
     */
    private fun doSkuInfoLoad() {
        // Fetches the SKU by mAssignSkuId and then shapes the form by mode. View shows it as is.
        // Edit snapshots it for change detection. New turns it into a copy.
        val extra = JSONObject()
        extra["skuId"] = mAssignSkuId
        JustRequestUtil.postWebapi(
            this,
            "/webapi/ItemApi/Mobile/GetItemSku",
            BaseReqBean(extra),
            object : DataListener<SkuDetailRespBean>() {
                override fun onSuccess(
                    eventId: Int,
                    response: BaseResponse<SkuDetailRespBean>
                ) {
                    if (!response.isSuccess || !response.hasData()) {
                        onFailure(eventId, response)
                        return
                    }
                    // Copy preparation: the sku_id value gets a "复制-" prefix (for example "A01"
                    // becomes "复制-A01"). extra is dropped, so the multi-spec and shop groups come
                    // up empty in doSkuLoadUiUpdate.
                    if (mType == TYPE_NEW) {
                        for (item in response.data.items) {
                            if (CODE_SKU_ID == item.code) {
                                item.value = "复制-" + item.value
                                break
                            }
                        }
                        // 扩展参数置空
                        response.data.extra = null
                    }
                    doSkuLoadUiUpdate(response.data)
                    // After the copy is drawn, every item not marked inheritable is wiped. Only
                    // inheritable fields carry over into the new product.
                    if (mType == TYPE_NEW) {
                        for (group in mDataList) {
                            for (item in group.localItems) {
                                if (!item.inheritable) {
                                    resetItem(item)
                                    mSiContainer.updateDateWithItem(item)
                                }
                            }
                        }
                    } else if (mType == TYPE_EDIT) {
                        tempDataList()
                    }
                    mSiContainer.initExpend(mType)
                }

                override fun onFailure(
                    eventId: Int,
                    response: BaseResponse<SkuDetailRespBean>
                ) {
                    DialogJst.showError(this@SkuInfoNewV2Activity, response.msg, 3)
                }
            })
    }

    /**
     * SKU加载后的界面重绘
     */
    private fun doSkuLoadUiUpdate(data: SkuDetailRespBean) {
        // Server pictures go in at index 0, ahead of anything already in mPics such as the add
        // entry. The l, w, h and volume codes are only collected in this loop and are combined
        // once at the end.
        if (CommonUtil.isNotEmptyList(data.pics)) {
            mPics.addAll(0, data.pics)
        }
        var l: String? = null
        var w: String? = null
        var h: String? = null
        var v: String? = null
        for (item in data.items) {
            when (item.code) {
                // Supplier and category arrive as separate id and name codes. Both are merged into
                // the single CODE_SUPPLIER or CODE_CLASSIFY item, with the id in localId and the
                // name in localValue.
                CODE_SUPPLIER_ID -> {
                    findSkuItemWithCode(CODE_SUPPLIER)?.also {
                        it.localId = item.value
                    }
                }

                CODE_SUPPLIER_NAME -> {
                    findSkuItemWithCode(CODE_SUPPLIER)?.also {
                        it.localValue = item.value
                    }
                }

                CODE_CLASSIFY_ID -> {
                    findSkuItemWithCode(CODE_CLASSIFY)?.also {
                        it.localId = item.value
                    }
                }

                CODE_CLASSIFY_NAME -> {
                    findSkuItemWithCode(CODE_CLASSIFY)?.also {
                        it.localValue = item.value
                    }
                }

                // An empty status is ignored. Otherwise the numeric code is kept as localId, the
                // display name comes from SkuUtil, and the status dialog choices are re-checked so
                // the matching tag is selected.
                CODE_STATUS -> {
                    findSkuItemWithCode(CODE_STATUS).also {
                        if (StringUtil.isNotEmpty(item.value)) {
                            it?.localId = item.value
                            it?.localValue = SkuUtil.skuStatusToName(StringUtil.toInt(item.value))
                            for (bean in mStatusList) {
                                bean.isChecked = StringUtil.equals(item.value, bean.tag)
                            }
                        }
                    }

                }

                CODE_ATTRIBUTE -> {
                    findSkuItemWithCode(CODE_ATTRIBUTE).also {
                        if (StringUtil.isNotEmpty(item.value)) {
                            it?.localValue = item.value
                            for (bean in mAttributeList) {
                                bean.isChecked = StringUtil.equals(item.value, bean.mName)
                            }
                        }
                    }
                }

                CODE_L -> {
                    l = item.value
                }

                CODE_W -> {
                    w = item.value
                }

                CODE_H -> {
                    h = item.value
                }

                CODE_VOLUME -> {
                    v = item.value
                }

                // Stock quantity is formatted for display and also kept in localTemp, alongside
                // the value the inventory dialogs later overwrite.
                CODE_QTY -> {
                    findSkuItemWithCode(item.code).also {
                        val showBigDecimal = if (StringUtil.isNotEmpty(item.value)) {
                            DecimalUtil.getShowBigDecimal(item.value)
                        } else {
                            item.value
                        }
                        it?.localValue = showBigDecimal
                        it?.localTemp = showBigDecimal
                    }
                }

                else -> {
                    // Codes with no special case are copied straight into the matching item. Items
                    // whose inputType is "decimal" and that have a value are formatted through
                    // DecimalUtil first.
                    findSkuItemWithCode(item.code).also {
                        if (it != null && it.inputType == "decimal" && StringUtil.isNotEmpty(item.value)) {
                            it.localValue = DecimalUtil.getShowBigDecimal(item.value)
                        } else {
                            it?.localValue = item.value
                        }
                    }
                }
            }
        }
        // 特殊处理 多规格 以及 销售商店
        for (groupItem in mDataList) {
            // Groups whose template item has dataSource "extra" are not filled from the item list.
            // Their rows are rebuilt from data.extra: one deep clone of the template per entry,
            // carrying name, value and url. A null list leaves the group empty, and the container
            // redraws that group.
            if (groupItem.localGroupItem != null
                && StringUtil.equalsIgnoreCase(groupItem.localGroupItem.dataSource, "extra")
            ) {
                if (StringUtil.equalsIgnoreCase(groupItem.localGroupItem.id, "itemProperty")) {
                    // 多规格
                    if (data.extra?.itemProperty != null) {
                        groupItem.localItems.clear()
                        for (itemProperty in data.extra.itemProperty) {
                            val newSubTemp = groupItem.localGroupItem.deepClone()
                            newSubTemp.name = itemProperty.name
                            newSubTemp.localValue = itemProperty.value
                            newSubTemp.localUrl = itemProperty.url
                            groupItem.localItems.add(newSubTemp)
                        }
                    } else {
                        groupItem.localItems.clear()
                    }
                    mSiContainer.initDataWithGroup(groupItem, this)
                } else if (StringUtil.equalsIgnoreCase(groupItem.localGroupItem.id, "shopSkus")) {
                    // 销售商城
                    if (data.extra?.shopSkus != null) {
                        groupItem.localItems.clear()
                        for (shopSku in data.extra.shopSkus) {
                            val newSubTemp = groupItem.localGroupItem.deepClone()
                            newSubTemp.name = shopSku.name
                            newSubTemp.localValue = shopSku.value
                            newSubTemp.localUrl = shopSku.url
                            groupItem.localItems.add(newSubTemp)
                        }
                    } else {
                        groupItem.localItems.clear()
                    }
                    mSiContainer.initDataWithGroup(groupItem, this)
                }
            }
        }

        // 长宽高v
        handleLWHVolume(l, w, h, v)
        // The pictures and the whole container are refreshed at the end, because the loop above
        // changed items without redrawing them.
        mPicAdapter.refreshData(mPics)
        mSiContainer.updateData()
    }

    /**
     * Fills the four sub-items of the combined dimensions item and builds its display text as
     * "l*w*h/volume", using "无" for any empty part. For example, with l "10", w empty, h "5" and
     * no volume, non-decimal sub-items produce "10*无*5/无". Decimal sub-items are formatted only
     * when the incoming value is non-empty.
     */
    private fun handleLWHVolume(l: String?, w: String?, h: String?, v: String?) {
        val lwhItem = findSkuItemWithCode(CODE_LWH_VOLUME) ?: return
        var lTemp = l
        var wTemp = w
        var hTemp = h
        var vTemp = v
        for (subItem in lwhItem.localSubItems) {
            when (subItem.id) {
                CODE_L -> {
                    if (subItem.inputType == "decimal" && StringUtil.isNotEmpty(l)) {
                        lTemp = DecimalUtil.getShowBigDecimal(l)
                    }
                    subItem.localValue = lTemp
                }

                CODE_W -> {
                    if (subItem.inputType == "decimal" && StringUtil.isNotEmpty(w)) {
                        wTemp = DecimalUtil.getShowBigDecimal(w)
                    }
                    subItem.localValue = wTemp
                }

                CODE_H -> {
                    if (subItem.inputType == "decimal" && StringUtil.isNotEmpty(h)) {
                        hTemp = DecimalUtil.getShowBigDecimal(h)
                    }
                    subItem.localValue = hTemp
                }

                CODE_VOLUME -> {
                    if (subItem.inputType == "decimal" && StringUtil.isNotEmpty(v)) {
                        vTemp = DecimalUtil.getShowBigDecimal(v)
                    }
                    subItem.localValue = vTemp
                }
            }
        }
        // checkInvalid treats any "无" in this text as a missing dimension when the item is
        // required.
        lwhItem.localValue =
            "${if (StringUtil.isEmpty(lTemp)) "无" else lTemp}*${if (StringUtil.isEmpty(wTemp)) "无" else wTemp}*${if (StringUtil.isEmpty(
                hTemp
            )) "无" else hTemp}/${if (StringUtil.isEmpty(vTemp)) "无" else vTemp}"
    }

    /**
     * Reads the company flag IsHistoryPriceOpen through the application context. On failure or an
     * empty response the flag keeps its previous value and no error is shown.
     */
    private fun getHistoryPriceRight() {
        JustRequestUtil.postWebapi(
            Small.getContext(),
            "/webapi/ItemApi/CompanyInfo/GetConfig",
            object : DataListener<JSONObject>() {
                override fun onSuccess(
                    eventId: Int,
                    response: BaseResponse<JSONObject?>
                ) {
                    if (!response.isSuccess || !response.hasData()) {
                        return
                    }
                    // Only takes effect if this arrives before the history price dialog is first
                    // created, because the dialog reads it once at construction.
                    isHistoryPriceOpen =
                        StringUtil.getBooleanValue(response.data, "IsHistoryPriceOpen")
                }

                override fun onFailure(
                    eventId: Int,
                    response: BaseResponse<JSONObject?>
                ) {
                }
            })
    }


    /**
     * 加载历史成本价信息
     */
    private fun loadHistoryPrice() {
        // Needs a sku_id value, otherwise nothing is requested. The request sends that single id
        // and reads the map keyed under skuHistoryCostPriceMaps.
        val localValue = findSkuItemWithCode(CODE_SKU_ID)?.localValue
        if (StringUtil.isEmpty(localValue)) {
            return
        }
        val reqBean = HistoryPriceReqBean()
        val skuIds: MutableList<String> = ArrayList()
        skuIds.add(localValue!!)
        reqBean.skuIds = skuIds
        JustRequestUtil.postWebapi(
            this,
            10031,
            "/webapi/ItemApi/ItemSku/GetHistoryCostPriceV2",
            reqBean,
            object : DataListener<JSONObject>() {
                override fun onSuccess(
                    eventId: Int,
                    response: BaseResponse<JSONObject?>
                ) {
                    if (!response.isSuccess || !response.hasData()) {
                        return
                    }
                    val jsListObj = StringUtil.getJSONObject(response.data, "skuHistoryCostPriceMaps", null)
                        ?: return
                    // 只取第一个商品的历史成本价
                    for (key in jsListObj.keys) {
                        // Only the first key of the map is used. An empty list shows "暂无历史成本价数据"
                        // and leaves the cache empty, so the next tip tap requests again. A
                        // non-empty list is cached and shown.
                        mHistoryPriceList.clear()
                        mHistoryPriceList.addAll(
                            JSON.parseArray(jsListObj.getString(key), SkuHistoryPriceBean::class.java)
                        )
                        if (CommonUtil.isEmptyList(mHistoryPriceList)) {
                            DialogJst.showError(this@SkuInfoNewV2Activity, "暂无历史成本价数据", 4)
                            return
                        }
                        showHistoryPriceDialog(mHistoryPriceList)
                        break
                    }
                }

                override fun onFailure(
                    eventId: Int,
                    response: BaseResponse<JSONObject?>
                ) {
                    DialogJst.showError(this@SkuInfoNewV2Activity, response.msg, 3)
                }
            })
    }

    /**
     * Shares the sku_id requirement with loadHistoryPrice. The dialog is created once and reused,
     * with fresh data set on every show.
     */
    private fun showHistoryPriceDialog(data: List<SkuHistoryPriceBean>) {
        val itemId = findSkuItemWithCode(CODE_SKU_ID)?.localValue
        if (StringUtil.isEmpty(itemId)) {
            return
        }
        if (mHistoryPriceDialog == null) {
            mHistoryPriceDialog = HistoryPriceDialog(this, isHistoryPriceOpen)
        }
        mHistoryPriceDialog!!.setData(data, itemId)
        mHistoryPriceDialog!!.show()
    }

    /**
     * Also receives every onActivityResult call once it exists.
     */
    private var mHistoryPriceDialog: HistoryPriceDialog? = null

    /**
     * Cache filled by loadHistoryPrice. doTipsClick shows it directly when it is non-empty, so
     * there is no second request.
     */
    private var mHistoryPriceList = ArrayList<SkuHistoryPriceBean>()

    /**
     * 检查后保存商品信息
     * @param keepAdd 是否保持继续在新增界面
     */
    private fun doSaveSkuInfo(keepAdd: Boolean) {
        // Validation failures show their own toast and stop the save here.
        if (checkInvalid()) {
            return
        }
        // Analytics label: edit mode is "modify"; otherwise no SKU id means "create" and an
        // assigned id means "copy".
        UMengEvent.skuDetailsOption(
            when (mType) {
                TYPE_EDIT -> "modify"
                else -> if (StringUtil.isEmpty(mAssignSkuId)) {
                    "create"
                } else {
                    "copy"
                }
            }
        )
        JustRequestUtil.postWebapi(
            this,
            "/webapi/ItemApi/Mobile/CreateOrEditMobileItemSkuInfo",
            BaseReqBean(buildUpdateReqSku()),
            object : DataListener<SkuDetailRespBean>() {
                override fun onSuccess(
                    eventId: Int,
                    response: BaseResponse<SkuDetailRespBean>
                ) {
                    if (!response.isSuccess || !response.hasData()) {
                        onFailure(eventId, response)
                        return
                    }
                    showToast("保存成功")
                    // resetData then empties pictures and every item value. Both branches below
                    // redraw from that cleared state.
                    isModify = true
                    resetData()
                    // Save-and-continue keeps new mode: it shows the blank form, scrolls to the
                    // top and reloads server defaults. A plain save shows the saved SKU from the
                    // response and switches to view mode.
                    if (keepAdd) {
                        mPicAdapter.refreshData(mPics)
                        mSiContainer.updateData()
                        mNsvContent.smoothScrollTo(0, 0)
                        doSkuInfoAutoLoad()
                    } else {
                        doSkuLoadUiUpdate(response.data)
                        setType(TYPE_VIEW)
                    }
                }

                override fun onFailure(
                    eventId: Int,
                    response: BaseResponse<SkuDetailRespBean>
                ) {
                    DialogJst.showError(this@SkuInfoNewV2Activity, response.msg, 3)
                }
            })
    }

    /**
     * Returns true to block saving. In edit mode, identical toString forms of the snapshot and the
     * current data count as no change. Otherwise the first required item that fails is reported
     * and checking stops there.
     */
    private fun checkInvalid(): Boolean {
        if (mType == TYPE_EDIT) {
            if (StringUtil.equals(mPicsTemp.toString(), mPics.toString())
                && StringUtil.equals(mDataListTemp.toString(), mDataList.toString())
            ) {
                showToast("无数据修改")
                return true
            }
        }
        for (group in mDataList) {
            for (item in group.localItems) {
                // The required dimensions item needs all four parts. An empty text, or "无" for any
                // missing part, fails.
                if (StringUtil.equals(item.id, "lwh_volume")
                    && item.isRequired
                ) {
                    if (StringUtil.isEmpty(item.localValue) || item.localValue.contains('无')) {
                        showToast("${item.name}不能为空")
                        return true
                    }
                }
                // A required item passes if any one of value, id or server hint is set, because
                // the save falls back to the hint.
                if (item.isRequired
                    && StringUtil.isEmpty(item.localValue)
                    && StringUtil.isEmpty(item.localId)
                    && StringUtil.isEmpty(item.localHintValue)
                ) {
                    showToast("${item.name}不能为空")
                    return true
                }
            }
        }
        return false
    }

    /**
     * New mode sends every editable non-empty field. Edit mode sends isEdit with the SKU id and
     * only the fields whose localId or localValue differ from the snapshot.
     */
    private fun buildUpdateReqSku(): SkuDetailUpdateReqBean {
        val reqSku = SkuDetailUpdateReqBean()
        if (mType == TYPE_NEW) {
            val skuId =
                findSkuItemWithCode(CODE_SKU_ID)
            if (skuId != null) {
                reqSku.skuId = if (StringUtil.isEmpty(skuId.localValue)) skuId.localHintValue else skuId.localValue
            }
            // More than one entry means at least one real picture when the add entry is present.
            // For example [a, add] sends [a], while [add] alone sends no pics.
            if (mPics.size - 1 > 0) {
                reqSku.pics = ArrayList()
                reqSku.pics.addAll(mPics)
                reqSku.pics.remove(SkuPicAdapter.PIC_ADD_URL)
            }
            reqSku.items = ArrayList()
            for (group in mDataList) {
                // Groups marked as not editable are never sent.
                if (!group.editAble) {
                    continue
                }

                for (item in group.localItems) {
                    // An empty value falls back to the server hint, so unchanged defaults are
                    // still submitted.
                    val valueTemp = if (StringUtil.isEmpty(item.localValue)) item.localHintValue else item.localValue
                    if (StringUtil.isNotEmpty(item.localId)
                        || StringUtil.isNotEmpty(valueTemp)
                    ) {
                        appendReqItem(item, reqSku.items)
                    }
                }
            }
        } else {
            val skuId = findSkuItemWithCode(CODE_SKU_ID)
            reqSku.skuId = skuId?.localValue
            reqSku.isEdit = true
            // Pictures are sent as the whole reordered list, and only when they differ from the
            // snapshot.
            if (!StringUtil.equals(mPicsTemp.toString(), mPics.toString())) {
                reqSku.pics = ArrayList()
                reqSku.pics.addAll(mPics)
                reqSku.pics.remove(SkuPicAdapter.PIC_ADD_URL)
            }
            reqSku.items = ArrayList()
            // The snapshot is walked by index against mDataList, so both must keep the same group
            // and item layout. An item is sent when its id or display value changed. Changes only
            // to its sub-items are caught through the combined display text.
            if (!StringUtil.equals(mDataListTemp.toString(), mDataList.toString())) {
                for (i in 0 until mDataListTemp.size) {
                    val groupTemp = mDataListTemp[i]
                    if (!groupTemp.editAble) {
                        continue
                    }

                    for (j in 0 until groupTemp.localItems.size) {
                        val itemTemp = groupTemp.localItems[j]
                        val itemRaw = mDataList[i].localItems[j]
                        if (!StringUtil.equals(itemTemp.localId, itemRaw.localId)
                            || !StringUtil.equals(itemTemp.localValue, itemRaw.localValue)
                        ) {
                            appendReqItem(itemRaw, reqSku.items)
                        }
                    }
                }
            }
        }
        return reqSku
    }

    /**
     * Maps one form item to the server codes it stands for. The value falls back to the server
     * hint when empty.
     */
    private fun appendReqItem(item: SkuConfigRespBean.Item, reqItems: MutableList<SkuDetailRespBean.Item>) {
        val valueTemp = if (StringUtil.isEmpty(item.localValue)) item.localHintValue else item.localValue
        when (item.id) {
            // 供应商
            CODE_SUPPLIER -> {
                // One supplier item becomes two entries: supplier_id and supplier_name.
                reqItems.add(SkuDetailRespBean.Item(CODE_SUPPLIER_ID, item.localId))
                reqItems.add(SkuDetailRespBean.Item(CODE_SUPPLIER_NAME, valueTemp))
            }
            // 长宽高
            CODE_LWH_VOLUME -> {
                // The combined dimensions item sends each sub-item under its own id (l, w, h,
                // volume) and sends no combined text.
                if (CommonUtil.isNotEmptyList(item.localSubItems)) {
                    for (subItem in item.localSubItems) {
                        reqItems.add(SkuDetailRespBean.Item(subItem.id, subItem.localValue))
                    }
                }
            }
            CODE_STATUS -> {
                // Status is sent only as its numeric tag. Without an id nothing is sent.
                if (StringUtil.isNotEmpty(item.localId)) {
                    reqItems.add(SkuDetailRespBean.Item(CODE_STATUS, item.localId))
                }
            }
            CODE_QTY -> {
                // Quantity is sent as an InventoryItem carrying localExt, the adjustment type
                // chosen in the inventory dialogs.
                reqItems.add(
                    SkuDetailRespBean.InventoryItem(
                        item.id, valueTemp, item.localExt
                    )
                )
            }
            CODE_CLASSIFY -> {
                // A category is sent only when both its id and name are present, as c_id and
                // category.
                if (StringUtil.isNotEmpty(item.localId) && StringUtil.isNotEmpty(valueTemp)) {
                    reqItems.add(SkuDetailRespBean.Item(CODE_CLASSIFY_ID, item.localId))
                    reqItems.add(SkuDetailRespBean.Item(CODE_CLASSIFY_NAME, valueTemp))
                }
            }
            else -> {
                reqItems.add(SkuDetailRespBean.Item(item.id, valueTemp))
            }
        }
    }

    /**
     * Clears the pictures, including any add entry, and every item's local state. The field layout
     * itself is kept.
     */
    private fun resetData() {
        mPics.clear()
        for (group in mDataList) {
            for (item in group.localItems) {
                resetItem(item)
            }
        }
    }


    /**
     * Clears every local field and the sub-item values. A null item is ignored.
     */
    private fun resetItem(item: SkuConfigRespBean.Item?) {
        item?.localValue = null
        item?.localUrl = null
        item?.localExt = null
        item?.localTemp = null
        item?.localId = null
        item?.localHintValue = null
        if (item?.localSubItems != null) {
            for (subItem in item.localSubItems) {
                subItem.localValue = null
            }
        }
    }

    /**
     * 根据code找对应的item
     */
    private fun findSkuItemWithCode(code: String?): SkuConfigRespBean.Item? {
        // Returns the first top-level item whose id equals the code, searching groups in order.
        // Sub-items are not searched, and null means no match.
        for (group in mDataList) {
            for (item in group.localItems) {
                if (StringUtil.equals(code, item.id)) {
                    return item
                }
            }
        }
        return null
    }

    /**
     * 根据uniqueId找 item
     */
    private fun findSkuItemWithUniqueId(uniqueId: Int): SkuConfigRespBean.Item? {
        // Resolves an activity request code back to the item that launched the picker or scanner.
        for (group in mDataList) {
            for (item in group.localItems) {
                if (uniqueId == item.localUniqueId) {
                    return item
                }
            }
        }
        return null
    }

    /**
     * 编辑模式下 存在更新和脏数据校验 两份缓存
     */
    private fun tempDataList() {
        // Deep copies through a JSON round trip, so later edits to mDataList or mPics do not reach
        // the snapshot.
        mPicsTemp.clear()
        mPicsTemp.addAll(JSON.parseArray(JSON.toJSONString(mPics), String::class.java))
        mDataListTemp.clear()
        mDataListTemp.addAll(
            JSON.parseArray(
                JSON.toJSONString(mDataList),
                SkuConfigRespBean.Group::class.java
            )
        )
    }

    /**
     * Applies a mode: title and buttons, drag-reorder, container edit state and picture editing.
     * Outside new mode the sku_id item is made read-only.
     */
    private fun setType(type: Int) {
        mType = type
        initTitleAndBtn()
        mTouchCallback.setDragEnable(mType != TYPE_VIEW)
        if (mType != TYPE_NEW) {
            val item = findSkuItemWithCode(CODE_SKU_ID)
            if (item != null) {
                item.editAble = false
            }
        }
        mSiContainer.setEdit(mType)
        mPicAdapter.setCanEdit(mType != TYPE_VIEW)
    }

    /**
     * The item's localUniqueId is the request code, so the scan result returns to this item in
     * onActivityResult.
     */
    override fun doScanClick(item: SkuConfigRespBean.Item?) {
        if (item != null) {
            RouterUtil.gotoZxing(this, item.localUniqueId)// 扫一扫 hardcode 逻辑
        }
    }

    /**
     * Opens the picker for a selector item. List choices are applied in place; activity-based
     * pickers return through onActivityResult keyed by localUniqueId.
     */
    override fun doSelectClick(item: SkuConfigRespBean.Item) {
        when (item.id) {
            // 供应商
            CODE_SUPPLIER -> {
                RouterUtil.startActivityForResult(
                    this,
                    "/mobile/supplierList?from=js&extra_show_clear=true",
                    item.localUniqueId
                )
            }
            // 商品属性
            CODE_ATTRIBUTE -> {
                // Created on first use and bound to the item passed then; later taps only reopen
                // it. Selecting sets just the display name.
                if (mAttributeDialog == null) {
                    mAttributeDialog = ListDialog(this, mAttributeList, "选择商品属性", true)
                        .needSearch(false)
                    mAttributeDialog?.setOnItemSelectedListener(object : ListDialog.OnItemSelectedListener {
                        // Takes the first selected entry. If nothing is selected the item is left
                        // as it was.
                        override fun onItemSelected(labels: ArrayList<CommonTagFlowBean>) { val bean = labels.firstOrNull() ?: return
                            item.localValue = bean.mName
                            mSiContainer.updateDateWithItem(item)
                        }
                    })
                }
                mAttributeDialog?.show()
            }
            // 商品状态
            CODE_STATUS -> {
                // Status selection stores both the tag (sent to the server) and the display name.
                if (mStatusDialog == null) {
                    mStatusDialog = ListDialog(this, mStatusList, "选择商品状态", true)
                        .needSearch(false)
                    mStatusDialog?.setOnItemSelectedListener(object : ListDialog.OnItemSelectedListener {
                        override fun onItemSelected(labels: ArrayList<CommonTagFlowBean>) { val bean = labels.firstOrNull() ?: return
                            item.localId = bean.tag
                            item.localValue = bean.mName
                            mSiContainer.updateDateWithItem(item)
                        }
                    })
                }
                mStatusDialog?.show()
            }
            // 商品标签
            CODE_SKU_LABEL -> {
                // The current comma-separated labels are split so the label page opens with them
                // preselected. For example "a,b" becomes ["a", "b"].
                val bundle = Bundle()
                val labelList = ArrayList<String>()
                if (StringUtil.isNotEmpty(item.localValue)) {
                    labelList.addAll(item.localValue.split(','))
                }
                bundle.putStringArrayList("extra_list", labelList)
                bundle.putBoolean("extra_show_clear", true)
                RouterUtil.startActivityForResult(
                    this,
                    "/mobile/sku/label",
                    bundle,
                    item.localUniqueId
                )
            }
            // 实际库存
            CODE_QTY -> {
                // The quantity can be changed only through stocktake or inbound flows. Under
                // isDstVer both are allowed; otherwise they depend on the "pandian" and "jincang"
                // menu keys, read only when mWMSMenus is set.
                var isPandianRight = false
                var isRuKuRight = false
                if (isDstVer) {
                    isPandianRight = true
                    isRuKuRight = true
                } else {
                    val menuList = newMenuList
                    if (mWMSMenus != null) {
                        // 盘点
                        isPandianRight = menuList.containsKey("pandian")
                        // 进仓
                        isRuKuRight = menuList.containsKey("jincang")
                    }
                }
                // With neither right the user only sees an error and no dialog opens.
                if (!isPandianRight && !isRuKuRight) {
                    DialogJst.showError(
                        this,
                        "您没有盘点、进仓的权限，请联系管理员开启相关权限",
                        2
                    )
                    return
                }
                // The chosen type comes back in onSelect, which opens the modify dialog. Its
                // onConfirm then writes the new quantity.
                ActualInventorySelectDialog(
                    this,
                    isPandianRight,
                    isRuKuRight,
                    this
                ).show()
            }
            // 品牌
            CODE_BRAND -> {
                // The brand and virtual category pickers reuse SkuPropertyActivity and differ only
                // in title, hint, service path and method. The result comes back as id and name.
                val intent = Intent(this, SkuPropertyActivity::class.java)
                    .putExtra("title", "选择品牌")
                    .putExtra("searchHint", "输入品牌")
                    .putExtra("path", "/mobile/service/scm/brand.aspx")
                    .putExtra("method", "GetBrands")
                    .putExtra("extra_show_clear", true)
                startActivityForResult(intent, item.localUniqueId)
            }
            // 虚拟分类
            CODE_VIRTUAL_CLASSIFY -> {
                val intent = Intent(this, SkuPropertyActivity::class.java)
                    .putExtra("title", "选择虚拟分类")
                    .putExtra("searchHint", "输入虚拟分类")
                    .putExtra(
                        "path",
                        "/mobile/service/scm/virtualcategory.aspx"
                    )
                    .putExtra(
                        "method",
                        "GetVirtualCategories"
                    )
                    .putExtra("extra_show_clear", true)
                startActivityForResult(intent, item.localUniqueId)
            }
            // 商品分类
            CODE_CLASSIFY -> {
                RouterUtil.startActivityForResult(
                    this,
                    "/mobile/sku/category",
                    item.localUniqueId
                )
            }
            // 长宽高
            CODE_LWH_VOLUME -> {
                // The current sub-items are passed in, and the picker returns length, width,
                // height and volume extras.
                val bundle = Bundle()
                bundle.putSerializable("extra_list", item.localSubItems as Serializable)
                RouterUtil.startActivityForResult(
                    this,
                    "/mobile/sku/lwhVolume",
                    bundle,
                    item.localUniqueId
                )
            }
        }
    }

    /**
     * Only the cost price tip reacts. It shows the cached history or fetches it when the cache is
     * empty.
     */
    override fun doTipsClick(item: SkuConfigRespBean.Item?) {
        if (item?.id == CODE_COST_PRICE) {
            if (CommonUtil.isEmptyList(mHistoryPriceList)) {
                // 请求列表数据
                loadHistoryPrice()
            } else {
                showHistoryPriceDialog(mHistoryPriceList)
            }
        }
    }

    /**
     * Only "link" items with a URL open the in-app web page. The URL is encoded as the url query
     * parameter.
     */
    override fun doValueClick(item: SkuConfigRespBean.Item?) {
        if (item != null && item.inputType == "link" && StringUtil.isNotEmpty(item.localUrl)) {
            RouterUtil.startActivity(
                this@SkuInfoNewV2Activity,
                "/web/main" + "?url=" + URLEncoder.encode(item.localUrl)
            )
        }
    }

    /**
     * A null item does nothing.
     */
    override fun doMoreShow(item: SkuConfigRespBean.Item?) {
        if (item == null) {
            return
        }
        SkuItemMoreDialog(this, item).show()
    }

    /**
     * Callback from the inventory type dialog. The type is passed on to the modify dialog for the
     * quantity item.
     */
    override fun onSelect(type: String) {
        val item = findSkuItemWithCode(CODE_QTY)
        if (item != null) {
            ActualInventoryModifyDialog(this, type, item, this).show()
        }
    }

    /**
     * Stores the confirmed quantity for display and the adjustment type in localExt, which
     * appendReqItem sends with the quantity.
     */
    override fun onConfirm(qty: BigDecimal, type: String) {
        val item = findSkuItemWithCode(CODE_QTY)
        if (item != null) {
            item.localValue = DecimalUtil.getShowBigDecimal(qty)
            item.localExt = type
            mSiContainer.updateDateWithItem(item)
        }
    }

    /**
     * The dialog is created once and reports camera or album choices through onFormShoot and
     * onFromPhoto.
     */
    override fun onAddPic() {
        if (mAddPictureDialog == null) {
            mAddPictureDialog = AddPictureDialog(this, this)
        }
        mAddPictureDialog?.show()
    }

    /**
     * The capture starts only after the camera permission is held or every requested permission is
     * granted. Any other result does nothing.
     */
    override fun onFormShoot() {
        if (PermissionsUtil.checkCameraPermission(this)) {
            takePhoto()
        } else {
            PermissionsUtil.requestCameraPermission(
                this
            ) { _, result, _, _ ->
                if (result == JustPermissionConstants.JustResult.RESULT_OK_ALL) {
                    takePhoto()
                }
            }
        }
    }

    private fun takePhoto() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Nothing happens when no app can handle the capture intent.
        if (intent.resolveActivity(packageManager) != null) { // 创建一个file，用来存储拍照后的图片
            val cameraFile = PictureFileUtils.createCameraFile(this, 1, "", ".JPEG", "")
            // The path is saved before launch, because the capture result carries no file
            // reference for onActivityResult.
            mCameraUrl = cameraFile.absolutePath
            intent.putExtra(MediaStore.EXTRA_OUTPUT, parUri(cameraFile))
            startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO)
        }
    }

    /**
     * Limits how many pictures can be picked. The add entry does not count as a picture, so with
     * three entries including it, PIC_MAX_NUM minus two can be chosen.
     */
    override fun onFromPhoto() {
        var selectableNumber = SkuPicAdapter.PIC_MAX_NUM - mPics.size
        if (mPics.contains(SkuPicAdapter.PIC_ADD_URL)) {
            selectableNumber++
        }
        mPicPickHelper.choosePic(this, selectableNumber)
    }


    private fun parUri(cameraFile: File): Uri {
        val authority = packageName + ".provider"
        return if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {// 7.0
            FileProvider.getUriForFile(
                this,
                authority,
                cameraFile
            )
        } else {
            Uri.fromFile(cameraFile)
        }
    }

    /**
     * The activity that the upload presenter uses for its UI work.
     */
    override val context: Activity get() {
        return this
    }

    /**
     * The same dialog is reused across upload loops and is shown only if it is not already
     * visible.
     */
    override fun onUploadLoopStart() {
        if (mPd == null) {
            mPd = ProgressDialog(this)
            mPd?.setCanceledOnTouchOutside(false)
        }
        mPd?.setMessage("开始上传")
        if (mPd?.isShowing != true) {
            mPd?.show()
        }
    }

    /**
     * Progress text reported by the presenter during an upload.
     */
    override fun onShowTip(desc: String) {
        mPd?.setMessage(desc)
    }

    /**
     * The dialog is dismissed whatever the outcome. Only a successful upload with images changes
     * the picture list.
     */
    override fun onUploadLoopComplete(
        isUploadSuccess: Boolean,
        model: List<ImageInfo.Image>?
    ) {
        mPd?.dismiss()
        if (isUploadSuccess && CommonUtil.isNotEmptyList(model)) {
            var temp: String
            var index: Int
            for (image in model!!) {
                // The full URL is domain plus key. Each image goes just before the add entry, so
                // uploads keep their order and the add entry stays after them.
                temp = image.domain + image.key
                index = mPics.indexOf(SkuPicAdapter.PIC_ADD_URL)
                mPics.add(index, temp)
            }
            mPicAdapter.refreshData(mPics)
        }
    }

    /**
     * 打印商品条码
     */
    private fun printSkuInfo(qty: Int, assignTpId: String?) {
        // Builds one label record from the form: sku_id is sent under both "sku_id" and "skuId",
        // quantity as text, supplier data and i_id. Short name is preferred over name, but only a
        // null short name falls back; an empty one does not.
        val skuIdItem = findSkuItemWithCode(CODE_SKU_ID)
        val sendData = JSONArray()
        val obj = JSONObject()
        obj[CODE_SKU_ID] = skuIdItem?.localValue
        obj["skuId"] = skuIdItem?.localValue
        var itemTemp: SkuConfigRespBean.Item? = findSkuItemWithCode(CODE_SHORT_NAME)
        var name: String? = itemTemp?.localValue
        if (name == null) {
            itemTemp = findSkuItemWithCode(CODE_NAME)
            name = itemTemp?.localValue
        }
        obj["name"] = name
        val spec = findSkuItemWithCode(CODE_PROPERTIES_VALUE)
        obj["spec"] = spec?.localValue
        obj[CODE_QTY] = qty.toString() + ""
        val supID = findSkuItemWithCode(CODE_SUPPLIER_I_ID)
        obj[CODE_SUPPLIER_I_ID] = supID?.localValue
        val sup = findSkuItemWithCode(CODE_SUPPLIER)
        obj["supplier_name"] = sup?.localValue
        obj[CODE_I_ID] = findSkuItemWithCode(CODE_I_ID)?.localValue
        sendData.add(obj)
        val list: MutableList<Any> = LinkedList()
        // Print type "2" asks the print service for device commands using the template, brand and
        // model saved for "商品条码". Other types use the WMS print-string service.
        if (TextUtils.equals("2", JustSP.get().getPrintType())) {
            val mTemplateId =
                JustSP.get().getString(QrSettingBean.getKeyTemplateId("商品条码"))
            val mBrandId =
                JustSP.get().getString(QrSettingBean.getKeyBrandId("商品条码"))
            val mModelId = JustSP.get().getString(
                QrSettingBean.getKeyModelId(
                    "商品条码"
                )
            )
            val query = JSONObject()
            // All three saved settings are required; otherwise the user is sent to print settings.
            // A template id chosen in the print dialog overrides the saved one.
            if (!StringUtil.isEmpty(mTemplateId) && !StringUtil.isEmpty(
                    mBrandId
                ) && !StringUtil.isEmpty(mModelId)
            ) {
                query["ptId"] = if (StringUtil.isNotEmpty(assignTpId)) {
                    StringUtil.toInt(assignTpId)
                } else {
                    StringUtil.toInt(
                        mTemplateId
                    )
                }
                query["factoryId"] = StringUtil.toInt(mBrandId)
                query["deviceId"] = mModelId
                query["copies"] = qty
                query["stype"] = "商品条码"
                query["skuIds"] = sendData
                val sData = query.toJSONString()
                list.add(sData)
                JustRequestUtil.post(
                    this,
                    "/app/wms/print/ExpressPrint.aspx" + "#isAllowReturnValue=true",
                    "GetPdaPrintCmd",
                    list,
                    object : RequestCallBack<Any?>() {
                        override fun onSuccess(data: Any?, msg: String) {
                            if (data == null || StringUtil.isEmpty(data.toString())) {
                                showToast(msg)
                                return
                            }
                            // Each returned element holds a PrintCmd, which is Base64-decoded when
                            // IsBase64Data is true. The commands go to print in response order.
                            val array = JSON.parseArray(data.toString())
                            val cmdList: MutableList<String> = ArrayList()
                            for (i in 0 until array.size) {
                                val objTemp =
                                    array.getJSONObject(i)
                                var cmd = objTemp.getString("PrintCmd")
                                if (StringUtil.getBooleanValue(objTemp, "IsBase64Data")) {
                                    cmd = StringUtil.decodeBase64(cmd)
                                }
                                cmdList.add(cmd)
                            }
                            print(cmdList)
                        }

                        override fun onFailure(code: Int, msg: String) {
                            DialogJst.showError(this@SkuInfoNewV2Activity, msg, 3)
                        }
                    })
            } else {
                ToastUtil.getInstance().showToast("请配置打印信息")
                RouterUtil.gotoPrintSetting(this@SkuInfoNewV2Activity)
            }
        } else {
            // The WMS request sends "0" for po_id and co_id and the label records as JsonData.
            val sendData1 = JSONObject()
            sendData1["po_id"] = "0"
            sendData1["co_id"] = "0"
            sendData1["JsonData"] = sendData
            val sData = sendData1.toJSONString()
            list.add(sData)
            WMSHttpUtil.postObject(
                "/mobile/service/scm/purchase.aspx",
                "GetPrintString",
                list,
                this,
                Handler { msg: Message ->
                    try {
                        val result = msg.obj as AjaxInfo
                        if (result.IsSuccess) {
                            val list1 = (result.Obj as JSONObject)
                                .getJSONArray("data")
                            // Print types "1" and "2" get the returned strings as raw commands.
                            // Any other type hands the array to printItems.
                            val printType = mSp.getPrintType()
                            if ("1" == printType || "2" == printType) {
                                if (list1 != null) {
                                    val cmdList: MutableList<String> = ArrayList()
                                    for (i in 0 until list1.size) {
                                        cmdList.add(list1.getString(i))
                                    }
                                    print(cmdList)
                                }
                            } else {
                                printItems(list1)
                            }
                        } else {
                            DialogJst.showError(this, result.ErrorMsg, 3)
                        }
                    } catch (e: Exception) {
                        DialogJst.showError(this, e, 4)
                    }
                    // Returning true marks the message as handled. Errors and exceptions are shown
                    // as dialogs instead of being thrown.
                    true
                })
        }
    }
}
