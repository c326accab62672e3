package com.tortarel.JustErp.app.wms.erp.aftersale.activity

import android.os.Message
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.customview.WeightInputView
import com.tortarel.JustErp.app.wms.erp.aftersale.model.ExpressSearchRespBean
import com.tortarel.JustErp.app.wms.erp.aftersale.presenter.AfterSalePicPresenter
import com.tortarel.JustErp.app.wms.erp.photosearch.helper.PhotoSearchHelper
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.model.StoreModel
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.SpConstant
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.utils.speechiat.IatUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ErpAfterScanV4Activity : ErpBaseActivity(), View.OnClickListener, TextView.OnEditorActionListener, AfterSalePicPresenter.IUploadPicView {

    /**
     * 根据称重结果换算数量
     */
    private fun handleWeightScan(msg: Message): Boolean {
        try {
            if (!StringUtil.isEmpty(mViewWeightInput.getEditor().text.toString())) {
                val s = mViewWeightInput.getEditor().text.toString().trim { it <= ' ' }
                val weight = StringUtil.toFloat(s)
                // The active express SKU takes priority. If it is set but the weight is below its
                // unit weight, mSkuItem is checked next. Quantity is weight divided by unit
                // weight, e.g. 2.5 / 0.5 gives 5.
                if (mActiveExpressSku != null && weight >= mActiveExpressSku!!.weight) {
                    mEtQty.setText("" + StringUtil.FloatSaveOne(weight / mActiveExpressSku!!.weight))
                    mEtQty.setHint("" + StringUtil.FloatSaveOne(weight / mActiveExpressSku!!.weight))
                    setFocus(mEtQty)
                    return true
                } else if (mSkuItem != null) {
                    if (weight >= mSkuItem!!.weight) {
                        mEtQty.setText("" + StringUtil.FloatSaveOne(weight / mSkuItem!!.weight))
                        mEtQty.setHint("" + StringUtil.FloatSaveOne(weight / mSkuItem!!.weight))
                        setFocus(mEtQty)
                        return true
                    }
                }
                // Reached when no SKU is set or the weight is below one unit. The bad entry is
                // cleared so it can be typed again.
                mViewWeightInput.getEditor().setText("")
                showToast("请输入正确的商品重量")
                return true
            } else {
                // With no weight entered, focus just moves on to manual quantity entry.
                setFocus(mEtQty)
            }
        } catch (e: NumberFormatException) {
            e.printStackTrace()
            DialogJst.showError(mBaseActivity, e, 4)
        }
        return true
    }

    lateinit var mEtExpressId: EditText
    private lateinit var mTvQuestionType: TextView
    private lateinit var mEtQty: EditText
    lateinit var mEtSku: EditText
    private lateinit var mLayoutRemark: View
    private lateinit var mLayoutShop: View
    private lateinit var mTvShopName: TextView
    private var curShopId: String? = null
    private var curShopName: String? = null
    private var mIatUtil: IatUtil? = null
    private lateinit var mViewWeightInput: WeightInputView
    private var mPackts: ArrayList<ExpressSearchRespBean> = ArrayList()
    private var mActiveExpressPackage: ExpressSearchRespBean? = null
    private var mActiveExpressSku: ExpressSearchRespBean.SkuItemBean? = null
    private var mSkuItem: ExpressSearchRespBean.SkuItemBean? = null

    private fun initData() {
        setPageTitle("售后扫描")
        setFocus(mEtSku, false)
        setFocus(mTvQuestionType, false)
        setFocus(mEtExpressId, true)

        // The weight input shows only when the weight-to-quantity setting is on and isByEach is
        // false.
        mViewWeightInput.setVisibility(if (!JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false) || isByEach) View.GONE else View.VISIBLE)

        getDefaultSetting()
        setUpIat()
        loadWhList()
        getConfig()
    }

    /**
     * 点击拍照
     */
    private fun takePhoto2(): Unit {
        PhotoSearchHelper.getInstance(this).gotoTakePhoto()
    }

    override fun onResume() {
        super.onResume()
        // These settings are read on every resume, so changes made on another screen apply when
        // the user comes back.
        if (JustSP.get().getBoolean("as_set_remark_confirm")) {
            mLayoutRemark.visibility = View.VISIBLE
        } else {
            mLayoutRemark.visibility = View.GONE
        }

        if (JustSP.get().getBoolean(SpConstant.AFTERSALE_SHOP_SWITCH)) {
            mLayoutShop.visibility = View.VISIBLE
        } else {
            mLayoutShop.visibility = View.GONE
        }

        if (mLayoutShop.visibility == View.VISIBLE) {
            mTvShopName.text = curShopName
        }

        // 取当前激活的包裹
        mActiveExpressPackage = null
        for (pkt in mPackts) {
            if (pkt.isActive) {
                mActiveExpressPackage = pkt
                break
            }
        }
    }

    override fun onDestroy() {
        mIatUtil?.ofDestroy()
        // Unregistering here stops store-switch events from reaching a destroyed activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * 门店切换
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handeMenuEvent(event: StoreModel?) {
        if (event == null) {
            return
        }
        // Shop id and name are stored even while the shop row is hidden. onResume shows the name
        // once the row becomes visible.
        curShopId = event.shop_id
        curShopName = event.shop_name
        mTvShopName.text = curShopName

    }
}
