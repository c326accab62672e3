package com.tortarel.JustErp.app.wms.erp.aftersale.activity

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.customview.WeightInputView
import com.tortarel.JustErp.app.wms.erp.aftersale.model.ExpressSearchRespBean
import com.tortarel.JustErp.app.wms.erp.aftersale.presenter.AfterSalePicPresenter
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.SpConstant
import com.tortarel.JustErp.lib.logic.view.CpButton
import com.tortarel.JustErp.lib.small.PermissionsUtil
import com.tortarel.JustErp.lib.small.RouterUtil
import com.tortarel.JustErp.lib.style.view.SettingSwitchItem
import com.tortarel.JustErp.lib.utils.PictureSelectorHelper
import com.tortarel.JustErp.lib.utils.speechiat.IatUtil

// 售后扫描页：处理各视图的点击与输入框回车
class ErpAfterScanV4Activity : ErpBaseActivity(), View.OnClickListener, TextView.OnEditorActionListener,
    AfterSalePicPresenter.IUploadPicView {

    var hasAsInfo: Boolean = false

    //已带店铺信息时不可再选择店铺
    private var hasShopInfoWithAs: Boolean = false
    private var isConfirming = false //防重

    lateinit var mEtExpressId: EditText
    private lateinit var mBtnModifyExp: View //修改
    private lateinit var mBtnSetting: View // 设置
    private lateinit var mLayoutAfterScanType: View

    private lateinit var mBtnSelectSku: View
    lateinit var mEtSku: EditText
    private lateinit var mBtnChooseKeyType: View
    private lateinit var mBtnConfirm: CpButton
    private lateinit var mTvNum: TextView
    private lateinit var mTvDetail: TextView
    private lateinit var mAsListContainer: View
    private lateinit var mIvClearGoods: ImageView
    private lateinit var mIvClearExp: ImageView
    private lateinit var mIvSpeech: ImageView

    /*************************************************
     *  逻辑代码
     *************************************************
     */
    private var mPackts: ArrayList<ExpressSearchRespBean> = ArrayList()

    override fun onClick(view: View) {
        if (view === zhuTxt) {
            // The quantity is cleared before switching between per-piece and manual quantity
            // entry.
            mEtQty.setText("")
            if (switchByeach()) {
                findViewById<View>(R.id.layout_after_goods_num_edit).visibility = if (isByEach) View.GONE else View.VISIBLE
                // The weight input is toggled only when the weight-changes-quantity setting is on.
                // It is hidden in per-piece mode and shown otherwise.
                if (JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false)) {
                    mViewWeightInput.visibility = View.GONE
                }
            } else {
                findViewById<View>(R.id.layout_after_goods_num_edit).visibility = if (isByEach) View.GONE else View.VISIBLE
                if (JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false)) {
                    mViewWeightInput.visibility = View.VISIBLE
                }
            }
        } else if (view === mBtnAddPic) {
            // Asks only for the remaining slots, e.g. with 1 of 3 pictures uploaded, at most 2
            // more can be picked. Nothing happens while the helper is null.
            mPicPickHelper?.choosePic(this, PIC_LIMIT - mPicCount)
        } else if (view === mBtnChooseKeyType) {
            showMenuPop(view)
        }
        //设置
        else if (view === mBtnSetting) {
            startActivityForResultAni(Intent(this, AfterSaleSettingActivity::class.java), 202)
        } else if (view === mIvClearGoods) {
            mEtSku.setText("")
            mIvClearGoods.visibility = View.INVISIBLE
        } else if (view === mIvClearExp) {
            mEtExpressId.setText("")
            mIvClearExp.visibility = View.INVISIBLE
        } else if (view === mBtnModifyExp) {
            setFocus(mEtExpressId)
            mEtExpressId.setSelection(mEtExpressId.text.toString().trim().length)
        } else if (view === findViewById<SettingSwitchItem>(R.id.mScanExp)) {
            RouterUtil.gotoZxing(mBaseActivity, 7)
        } else if (view === mBtnConfirm) {
            // Repeat taps are ignored while isConfirming is true.
            if (!isConfirming) {
                saveData()
            }
        } else if (view === mBtnScanExp) {
            doScanExp()
        } else if (view === mBtnSelectSku) {
            val bundle = Bundle()
            // Passes SKU ids only when after-sale info is loaded and packets exist. The ids are
            // flattened across all packets, and duplicates are kept.
            if (hasAsInfo && mPackts.size > 0) {
                val skulist = ArrayList<String>()
                for (pack in mPackts) {
                    for (item in pack.items) {
                        skulist.add(item.skuId)
                    }
                }
                bundle.putStringArrayList("skuids", skulist)
            }
            bundle.putString("from", "afterscan")
            RouterUtil.startActivityForResult(this, "/mobile/skulist", bundle, 105)
        } else if (view === mLayoutAfterScanType) {
            showQuestion()
        } else if (view === mIvSpeech) {
            // Speech starts only after the audio permission check passes and the helper exists.
            if (PermissionsUtil.checkAudioPermission(this)) {
                // 启动语音识别
                if (mIatUtil != null) {
                    mIatUtil!!.ofSpeechRecord()
                }
            }
        } else if (view === mBtnChange) {
            showOperatePop(mBtnChange)
        } else if (view === mTvDetail || view === mTvNum) {
            // Tapping either the count or the detail text toggles the after-sale list.
            mAsListContainer.visibility = if (mAsListContainer.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        } else if (view === mBtnSelectShop) {
            // A shop that came with the after-sale record cannot be replaced.
            if (hasShopInfoWithAs) {
                return
            }
            RouterUtil.startActivity(this, "/mobile/shopList?isChoice=true")
        }
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (isKeyEnter(actionId, event)) {
            val textValue: String = v?.text.toString().trim()
            if (v === mEtExpressId) {
                // The express field rejects any text containing a control code, case-sensitively,
                // so it is never looked up as a tracking number.
                if (textValue.contains("__CONFIRMRECEIVE__") || textValue.contains("__RESET__") ) {
                    showToast("请勿扫描特殊码")
                    setFocusAndSetTextNoDelay(mEtExpressId,"")
                    return true
                }
                doExpressIdEnter()
            } else if (v === mEtSku) {
                // The SKU field matches control codes exactly, ignoring case, so a SKU that only
                // contains one is still processed as a SKU.
                if (StringUtil.equalsIgnoreCase("__CONFIRMRECEIVE__", v.text.toString().trim())) { //确认领取
                    // Goes through the confirm button's click path, so the isConfirming guard
                    // still applies.
                    mBtnConfirm.performClick()
                    setFocusAndSetTextNoDelay(mEtSku,"")
                } else if (StringUtil.equalsIgnoreCase("__RESET__", v.text.toString().trim())) { //重置
                    resetValue()
                } else {
                    doSkuIdEnter()
                }
            }
        }
        // Every editor action is reported as handled, whichever view sent it and whether or not it
        // was Enter.
        return true
    }

    /*************************************************
     *  下面是图片相关代码
     *************************************************
     */

    private val PIC_LIMIT = 3

    // 已上传图片数量
    private var mPicCount = 0
    private var mPicPickHelper: PictureSelectorHelper? = null
    private lateinit var mBtnAddPic: View

    /*************************************************
     *  下面是语音相关代码
     *************************************************
     */
    //语音视图辅助类
    private var mIatUtil: IatUtil? = null

    private lateinit var mBtnScanExp: View

    private lateinit var mEtQty: EditText
    private lateinit var mViewWeightInput: WeightInputView
    private lateinit var mBtnChange: CpButton
    private lateinit var mBtnSelectShop: View
}
