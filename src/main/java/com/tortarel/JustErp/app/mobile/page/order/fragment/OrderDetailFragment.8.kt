package com.tortarel.JustErp.app.mobile.page.order.fragment

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.mobile.R
import com.tortarel.JustErp.app.mobile.page.order.CancelReasonWindow
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.AllOrderInfoChildBean
import com.tortarel.JustErp.app.mobile.page.ordercenter.dialog.RemarkEditDialog
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.activity.ShowImageActivity
import com.tortarel.JustErp.lib.logic.model.NavInfo
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.small.RouterUtil
import com.tortarel.JustErp.lib.utils.CommonUtil
import com.tortarel.JustErp.lib.utils.PictureSelectorHelper

// This file shows part 8 of 9 of the class OrderDetailFragment. This part builds the
// parameters for saving an order and handles clicks on the detail page's controls.
// Members it uses that are declared in the other parts:
//   private fun showDeleteDialog(index: Int)
//   private fun getImageSize(): Int
//   private fun callUp()
//   private fun showSelectionItemPopwindow()
//   private fun post()
//   private fun getWarehouse()
//   private fun showWarehouse()
class OrderDetailFragment : HourupBaseFragment(), View.OnClickListener, CancelReasonWindow.OnCancelReasonSelectedListener {
    private lateinit var mReceiver_address: EditText
    private lateinit var mReceiver_name_en: EditText
    private lateinit var mReceiver_mobile_en: EditText
    private lateinit var mFreight_price: EditText
    private lateinit var mFreightModifyBtn: View

    private var mOrderInfo: AllOrderInfoChildBean = AllOrderInfoChildBean()
    private var mWareHouseList: List<NavInfo> = ArrayList()

    private lateinit var mRemark: TextView
    private var mRemarkDialog: RemarkEditDialog? = null

    private var province:String? = null
    private var city:String? = null
    private var district:String? = null

    private var mPicPickHelper: PictureSelectorHelper? = null
    private val EXPRESS_CHOOSE = 0x100
    private val OFFLINE_REMARK_LIST = 0x101

    /**
     * 提交参数
     */
    private fun getParameterData(): JSONObject {
        // Builds the save payload. Freight, receiver name, mobile and address go in only when they
        // differ from the loaded order, but region, remark, buyer fields, node and warehouse are
        // always sent, even when null.
        val map = JSONObject()
        map.put("o_id", mOrderInfo.o_id)
        // The comparison is on text, so an equal amount typed in another form, such as "10"
        // against a stored "10.0", still counts as a change and is sent.
        var freight = "${mOrderInfo.freight}"
        if (!TextUtils.equals(freight, mFreight_price.text.toString())) {
            val charSequence = mFreight_price.text.toString()
            // Strips leading and trailing characters with code at or below a space, as String.trim
            // does. For example "  12.5 " gives "12.5"; empty or all-blank input gives "".
            var start = 0
            var end = charSequence.length - 1
            var startFlag = false
            var endFlag = false
            // The front index moves first. Once a visible character is found, the loop walks back
            // from the end until both ends are fixed.
            while (start <= end) {
                var c = charSequence[if (!startFlag) start else end]
                if (!startFlag) {
                    if (c.code <= ' '.code) {
                        start++
                    } else {
                        startFlag = true
                    }
                } else {
                    if (c.code <= ' '.code) {
                        end--
                    } else {
                        endFlag = true
                    }
                }
                if (startFlag && endFlag) {
                    break
                }
            }
            var value = charSequence.subSequence(start, end + 1).toString()
            map.put("freight", value)
        }
        var oldName = mOrderInfo.receiver_name
        if (!TextUtils.equals(oldName, mReceiver_name_en.text.toString())) {
            val charSequence = mReceiver_name_en.text.toString()
            // Same trimming as for freight, so a name that differs only by outer spaces is still
            // sent, but trimmed.
            var start = 0
            var end = charSequence.length - 1
            var startFlag = false
            var endFlag = false
            while (start <= end) {
                var c = charSequence[if (!startFlag) start else end]
                if (!startFlag) {
                    if (c.code <= ' '.code) {
                        start++
                    } else {
                        startFlag = true
                    }
                } else {
                    if (c.code <= ' '.code) {
                        end--
                    } else {
                        endFlag = true
                    }
                }
                if (startFlag && endFlag) {
                    break
                }
            }
            var value = charSequence.subSequence(start, end + 1).toString()
            map.put("receiver_name", value)
        }
        var olgPhone = mOrderInfo.receiver_mobile
        if (!TextUtils.equals(olgPhone, mReceiver_mobile_en.text.toString())) {
            // Unlike freight and name, the mobile number is sent untrimmed.
            map.put("receiver_mobile", mReceiver_mobile_en.text.toString())
        }
        map.put("receiver_state", province)
        map.put("receiver_city", city)
        map.put("receiver_district", district)
        var olgAddress = mOrderInfo.receiver_address
        if (!TextUtils.equals(olgAddress, mReceiver_address.text.toString())) {
            map.put("receiver_address", mReceiver_address.text.toString())
        }
        map.put("remark", mRemark.text.toString())

        map.put("buyer_message", mOrderInfo.buyer_message)
        map.put("buyer_id", mOrderInfo.buyer_id)

        // A door pickup sends only the flag. The carrier id and name are left out of the payload.
        if (TextUtils.equals("OTHER.DOOR", mOrderInfo.lc_id)) {
            map.put("isOtherDoor", true)
        } else {
            map.put("lc_id", mOrderInfo.lc_id)
            map.put("logistics_company", mOrderInfo.logistics_company)
        }

        map.put("node", mOrderInfo.node)

        map.put("wms_co_id", mOrderInfo.wms_co_id)

        map.put("is_supplier_plus_modify_express", true)
        return map
    }

    override fun onClick(v: View?) {
        // Throws if called with a null view.
        val id = v!!.id
        when {
            id == R.id.top_right_btn2 -> showSelectionItemPopwindow();
            //拨号
            id == R.id.erp_ordercenter_info_receiver_mobile_en -> {
                val tel = mReceiver_mobile_en.text.toString() //拨号
                try {
                    // An empty number does nothing. A malformed one shows an error and never
                    // reaches the dialer.
                    if (!StringUtil.isEmpty(tel)) {
                        if (StringUtil.isMobile(tel)) {
                            DialogJst.sendConfrimMessage(
                                getActivity() as Activity?,
                                "拨打手机号：$tel ?",
                                DialogJst.OnActionListener {
                                    //确认后打开拨号界面
                                    startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$tel")))
                                }
                            )
                        } else {
                            DialogJst.sendShowMessage(getActivity() as Activity?, "手机格式错误")
                        }
                    }
                } catch (e: java.lang.Exception) {
                    // Any failure while building the prompt or starting the dialer lands here.
                    DialogJst.sendShowMessage(getActivity() as Activity?, "拨打电话失败，请检查拨打电话权限")
                }
            }

            //修改备注
            id == R.id.iv_edit -> {
                UMengEvent.postAppCommonEvent(
                    "order_detail_biz",
                    "订单",
                    "修改备注"
                )

                // The dialog and its callback are created once and reused on later clicks.
                if (mRemarkDialog == null) {
                    mRemarkDialog = RemarkEditDialog(requireActivity())
                    mRemarkDialog!!.setCallBack(object : RemarkEditDialog.CallBack {
                        override fun onCommit(text: String) {
                            // getParameterData reads the remark from this view, so it is updated
                            // before post() runs.
                            mRemark.text = text
                            post()
                        }
                    })
                }

                // Refilled on every show so the dialog starts from the current remark, not the
                // last text typed.
                mRemarkDialog!!.setText(mRemark.text.toString())
                mRemarkDialog!!.show()
            }
            //修改运费
            v == mFreightModifyBtn -> {
                UMengEvent.postAppCommonEvent(
                    "order_detail_biz",
                    "订单",
                    "修改运费"
                )

                // Makes the field editable on demand, focuses it and puts the cursor at the end.
                // An error from setSelection is ignored so the keyboard still toggles.
                mFreight_price.isFocusable = true
                mFreight_price.isFocusableInTouchMode = true
                mFreight_price.requestFocus()
                try {
                    mFreight_price.setSelection(mFreight_price.text.toString().length)
                } catch (e: Exception) {
                }
                showOrHideIme()
            }
            //编辑收件人
            id == R.id.erp_ordercenter_info_receiver_name_image -> {
                UMengEvent.postAppCommonEvent(
                    "order_detail_biz",
                    "订单",
                    "修改收件人"
                )
                mReceiver_name_en.isFocusable = true
                mReceiver_name_en.isFocusableInTouchMode = true
                mReceiver_name_en.requestFocus()
                try {
                    mReceiver_name_en.setSelection(mReceiver_name_en.text.toString().length)
                } catch (e: Exception) {
                }
                showOrHideIme()
            }
            //编辑手机号
            id == R.id.erp_ordercenter_info_receiver_mobile_image -> {
                UMengEvent.postAppCommonEvent(
                    "order_detail_biz",
                    "订单",
                    "修改手机号"
                )
                mReceiver_mobile_en.isFocusable = true
                mReceiver_mobile_en.isFocusableInTouchMode = true
                mReceiver_mobile_en.requestFocus()
                try {
                    mReceiver_mobile_en.setSelection(mReceiver_mobile_en.text.toString().length)
                } catch (e: Exception) {

                }
                showOrHideIme()
            }
            //编辑收件人地址
            id == R.id.erp_ordercenter_info_receiver_edit -> {
                UMengEvent.postAppCommonEvent(
                    "order_detail_biz",
                    "订单",
                    "修改详细地址"
                )
                mReceiver_address.isFocusable = true
                mReceiver_address.isFocusableInTouchMode = true
                mReceiver_address.requestFocus()
                try {
                    mReceiver_address.setSelection(mReceiver_address.text.toString().length)
                } catch (e: Exception) {

                }
                showOrHideIme()
            }
            //拨号
            id == R.id.img_call_up -> {
                callUp()
            }
            id == R.id.iv_l_id_edit -> {
                UMengEvent.postAppCommonEvent(
                    "order_detail_biz",
                    "订单",
                    "修改快递"
                )

                // The chooser offers an empty entry so the set carrier can be cleared. The result
                // comes back under EXPRESS_CHOOSE.
                RouterUtil.startActivityForResult(
                    this,
                    "/wms/expresschoose?includeEmpty=true&emptyText=清空已设快递",
                    EXPRESS_CHOOSE
                )
            }
            //修改线下备注
            id == R.id.iv_offline_remark -> {
                UMengEvent.postAppCommonEvent(
                    "order_detail_biz",
                    "订单",
                    "修改线下备注"
                )
                // The node is passed as a query parameter only when the order has one.
                var node =
                    if (!StringUtil.isEmpty(mOrderInfo.node)) "?node=" + mOrderInfo.node else ""
                RouterUtil.startActivityForResult(
                    this,
                    "/mobile/offlineremark" + node,
                    OFFLINE_REMARK_LIST
                )
            }
            //上传图片
            id == R.id.iv_image_upload_add -> {
                // Up to three images per order. For example, with one image already attached the
                // picker allows two more, and with no image list it allows three.
                val num = if (mOrderInfo.image_info?.images != null) 3 - mOrderInfo.image_info?.images!!.size else 3
                mPicPickHelper!!.choosePic(getActivity() as Activity?, num)
            }
            id == R.id.iv_image_upload_1 -> {
                val size = getImageSize()
                // Each thumbnail opens a preview only if an image exists at its slot index (0, 1
                // or 2).
                if (size > 0) {
                    val imageInfo = mOrderInfo.image_info.images[0]
                    val intent = Intent()
                    val bundle = Bundle()
                    bundle.putString("imgurl", imageInfo.url)
                    intent.setClass(getActivity(), ShowImageActivity::class.java)
                    intent.putExtras(bundle)
                    startActivity(intent)
                }
            }
            id == R.id.iv_image_upload_2 -> {
                val size = getImageSize()
                if (size > 1) {
                    val imageInfo = mOrderInfo.image_info.images[1]
                    val intent = Intent()
                    val bundle = Bundle()
                    bundle.putString("imgurl", imageInfo.url)
                    intent.setClass(getActivity(), ShowImageActivity::class.java)
                    intent.putExtras(bundle)
                    startActivity(intent)
                }
            }
            id == R.id.iv_image_upload_3 -> {
                val size = getImageSize()
                if (size > 2) {
                    val imageInfo = mOrderInfo.image_info.images[2]
                    val intent = Intent()
                    val bundle = Bundle()
                    bundle.putString("imgurl", imageInfo.url)
                    intent.setClass(getActivity(), ShowImageActivity::class.java)
                    intent.putExtras(bundle)
                    startActivity(intent)
                }
            }
            id == R.id.fl_image_close_1 -> {
                showDeleteDialog(0)
            }
            id == R.id.fl_image_close_2 -> {
                showDeleteDialog(1)

            }
            id == R.id.fl_image_close_3 -> {
                showDeleteDialog(2)
            }
            id == R.id.iv_warehouse_edit -> {
                // The warehouse list is fetched on the first click. Later clicks reuse the loaded
                // list.
                if (CommonUtil.isEmptyList(mWareHouseList)) {
                    getWarehouse()
                } else {
                    showWarehouse()
                }
            }
            else -> {
            }
        }
    }


}
