/*
 * Android screen that records goods arriving at the warehouse from pickup. A scanned code is
 * posted to the StallInReceive web API. When the server identifies a SKU that needs a quantity,
 * focus moves to the quantity field, and that entry is committed again with the SKU id held in
 * mSkuInfo. Each successful response raises a running arrived count, which is shown on screen and
 * optionally spoken according to the sound preferences. mSkuInfo is shared between the response
 * handler and the quantity callback, so a quantity commit relies on an earlier response having set
 * it.
 */
package com.tortarel.JustErp.app.wms.erp.topspeedsale.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.topspeedsale.model.request.StallInReceiveRequest
import com.tortarel.JustErp.app.wms.erp.topspeedsale.model.response.StallInReceviceResp
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.model.SkuInfo
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.BaseReqBean
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.logic.util.SoundUtil
import com.tortarel.common_http.listener.DataListener
import com.tortarel.common_http.model.base.BaseResponse

class PickupArrivedActivity : ErpBaseActivity() {
    lateinit var mEdit: EditText
    private lateinit var mQtyEt: EditText
    private lateinit var mZhuBtn: View
    private lateinit var mResetBtn: View
    lateinit var mTipTv: TextView
    private lateinit var mReceiverCountTv: TextView
    /**
     * Running total of arrived pieces, kept only in memory for this activity instance; the reset
     * button clears the inputs and the tip but leaves this total unchanged.
     */
    private var mTotalCount = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pickup_arrived)
        setTitle("拿货到仓扫描")
        init()
    }

    override fun getEachTag(): String = this::class.simpleName ?: "PickupArrivedActivity"

    private fun init() {
        findViewById<View>(R.id.top_right_setting).visibility = View.VISIBLE
        findViewById<View>(R.id.top_right_setting).setOnClickListener {
            val intent = Intent(this, ErpSpeedSaleSoundActivity::class.java)
            startActivity(intent)
        }
        mZhuBtn = findViewById(R.id.zhu_iv)
        // Toggle state is stored under the activity tag and sent as immediateMatch on each commit
        mZhuBtn.isSelected = JustSP.get().getBoolean(eachTag)
        mZhuBtn.setOnClickListener(View.OnClickListener {
            mZhuBtn.setSelected(!mZhuBtn.isSelected())
            JustSP.get().putBoolean(eachTag, mZhuBtn.isSelected())
        })
        mEdit = findViewById(R.id.sn_edit)
        mQtyEt = findViewById(R.id.arrive_num_edit)
        mTipTv = findViewById(R.id.tv_info)
        mReceiverCountTv = findViewById(R.id.tv_check_sku_qty)
        mReceiverCountTv.text = "已到货数量：" + mTotalCount
        mResetBtn = findViewById(R.id.reset_btn)
        mResetBtn.setOnClickListener(View.OnClickListener {
            // Only after the user confirms are both input fields cleared, focus returned to the
            // scan field and the tip text emptied.
            DialogJst.sendConfrimMessage(this@PickupArrivedActivity, "是否重置？") {
                resetFocus(mEdit)
                mTipTv.setText("")
            }
        })
        addEditChangTextListener(mEdit)
        addEditChangNumTextListener(mQtyEt)
        setFocus(mEdit)
        // On Enter, empty input shows a toast and refocuses the scan field. Otherwise the tip is
        // cleared and commit is called with the scan only, so skuId stays null and no skuPointList
        // is sent. The listener returns true in every case, consuming the editor action.
        mEdit.setOnEditorActionListener { textView, i, keyEvent ->
            if (isKeyEnter(i, keyEvent)) {
                val s: String = mEdit.text.toString().trim()
                if (StringUtil.isEmpty(s)) {
                    showToast("请扫描")
                    setFocusAndSetText(mEdit, "")
                    return@setOnEditorActionListener true
                }
                mTipTv.setText("")
                commit(s)
            }
            true
        }
        // The callback rejects empty or non-integer quantities by refocusing an emptied quantity
        // field. Otherwise it commits the SKU id from the last loaded mSkuInfo with the entered
        // quantity; scan keeps its default empty string, so skuSn is sent as empty.
        setNumEditView(mQtyEt, Handler(Handler.Callback {
            val s: String = mQtyEt.getText().toString().trim()
            if (StringUtil.isEmpty(s) || !StringUtil.isInteger(s)) {
                showToast("请输入正确的数量")
                setFocusAndSetText(mQtyEt, "")
                return@Callback true
            }
            commit(skuId = mSkuInfo!!.SkuId, qty = StringUtil.toInt(s))
            true
        }))
    }

    /**
     * skuPointList is attached only when skuId is non-empty and qty is above zero. For example,
     * skuId "A" with qty 3 sends one SkuQty("A", 3), while qty 0 sends none. A null scan leaves
     * skuSn unset.
     */
    private fun commit(scan: String? = "", skuId: String? = null, qty: Int? = 0) {
        val request = StallInReceiveRequest()
        request.immediateMatch = JustSP.get().getBoolean(eachTag)
        if (scan != null) {
            request.skuSn = scan
        }
        if (StringUtil.isNotEmpty(skuId) && qty != null && qty > 0) {
            val skuPointList: MutableList<StallInReceiveRequest.SkuQty> = ArrayList()
            skuPointList.add(StallInReceiveRequest.SkuQty(skuId, qty))
            request.skuPointList = skuPointList
        }
        JustRequestUtil.postWebapi(this, "/webapi/WmsApi/PDAP2DSkuSn/StallInReceive", BaseReqBean(request), object : DataListener<StallInReceviceResp>() {
            override fun onSuccess(eventId: Int, response: BaseResponse<StallInReceviceResp>) {
                if (response.isSuccess && response.hasData()) {
                    try {
                        // mSkuInfo is replaced only when the response carries a skuId. Any
                        // exception while filling or showing it is printed and does not stop the
                        // rest of the handling.
                        if (StringUtil.isNotEmpty(response.data.skuId)) {
                            mSkuInfo = SkuInfo()
                            mSkuInfo!!.SkuId = response.data.skuId
                            mSkuInfo!!.Name = response.data.name
                            mSkuInfo!!.IId = response.data.iId
                            mSkuInfo!!.PropertiesValue = response.data.propertiesValue
                            mSkuInfo!!.pic = response.data.pic
                            showSkuInfo(mSkuInfo)
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                    mTipTv.text = (if (StringUtil.isNotEmpty(response.data.textMessage)) response.data.textMessage else "")
                    // On success, a searchType of "P2D" (case-insensitive) adds one to the count;
                    // any other type adds the requested qty. A quantity commit of 5 with a non-P2D
                    // type adds 5, while a scan-only commit adds its default 0.
                    if (response.data.success) {
                        if (StringUtil.equalsIgnoreCase(response.data.searchType, "P2D")) {
                            mTotalCount++
                        } else {
                            mTotalCount += if (qty == null) 0 else qty
                        }
                        resetFocus(mEdit)
                        mReceiverCountTv.text = "已到货数量：" + mTotalCount
                        // The spoken text is assembled from the preference switches. Shop name
                        // "S", count 7, a single-piece item, area "A" and bin "01" give
                        // "S,7件,单件,A01". The bin part always begins with a comma, even when
                        // nothing precedes it. With reporting off, playEnd sounds instead.
                        if (JustSP.get().getBoolean("key_speed_sale_report")) {
                            val builder = StringBuilder()
                            if (JustSP.get().getBoolean("key_speed_sale_report_shop_name") && StringUtil.isNotEmpty(response.data.shopName)) {
                                builder.append(response.data.shopName)
                            }
                            if (JustSP.get().getBoolean("key_speed_sale_report_num")) {
                                if (builder.length > 0) {
                                    builder.append(",")
                                }
                                builder.append(mTotalCount.toString() + "件")
                            }
                            if (JustSP.get().getBoolean("key_speed_sale_report_bin_id")) {
                                if (response.data.isSingle) {
                                    builder.append(",单件")
                                }
                                if (response.data.isStock) {
                                    builder.append(",备货")
                                }
                                if ((StringUtil.isNotEmpty(response.data.area) || StringUtil.isNotEmpty(response.data.areaBin))) {
                                    builder.append(",")
                                    if (StringUtil.isNotEmpty(response.data.area)) {
                                        builder.append(response.data.area)
                                    }
                                    if (StringUtil.isNotEmpty(response.data.areaBin)) {
                                        builder.append(response.data.areaBin)
                                    }
                                }
                            }
                            speak(builder.toString(), 1.5f)
                        } else {
                            playEnd()
                        }
                        return
                    }
                    // On an unsuccessful Sku result for a quantity commit, a returned qty of 0 or
                    // less clears the fields and plays the no-need sound; otherwise the quantity
                    // field is cleared for re-entry. A scan-only commit moves straight to the
                    // quantity field.
                    if (StringUtil.equalsIgnoreCase(response.data.searchType, "Sku")) {
                        if (StringUtil.isNotEmpty(skuId)) {
                            if (response.data.qty <= 0) {
                                resetFocus(mEdit)
                                SoundUtil.getInstance().playNoneedSku()
                            } else {
                                setFocusAndSetText(mQtyEt, "")
                                playTip()
                            }
                        } else {
                            setFocusAndSetText(mQtyEt, "")
                            playEnd()
                        }
                        return
                    }
                    // Any other unsuccessful result resets to the scan field. A message containing
                    // "重复扫描" plays the repeat-scan sound, and everything else plays playAir.
                    resetFocus(mEdit)
                    if (StringUtil.isNotEmpty(response.data.textMessage)) {
                        val message: String = response.data.textMessage
                        if (message.contains("重复扫描")) {
                            SoundUtil.getInstance().playScanRepeat()
                        } else {
                            playAir()
                        }
                    } else {
                        playAir()
                    }
                    return
                } else {
                    // When the response fails or carries no data, only an error dialog is shown;
                    // unlike onFailure, the fields and focus are left as they are.
                    val message = if (StringUtil.isEmpty(response.msg)) "操作失败，请稍候再试" else response.msg
                    DialogJst.showError(this@PickupArrivedActivity, message, 2)
                }
            }

            // A request failure puts the message both in the tip text and in an error dialog, then
            // clears both fields for a fresh scan.
            override fun onFailure(eventId: Int, response: BaseResponse<StallInReceviceResp>) {
                val message = if (StringUtil.isEmpty(response.msg)) "操作失败，请稍候再试" else response.msg
                mTipTv.text =message
                DialogJst.showError(this@PickupArrivedActivity, message, 1)
                resetFocus(mEdit)
            }
        })
    }

    /**
     * Both inputs are cleared whichever view receives focus, so a stale scan or quantity is never
     * left behind.
     */
    internal fun resetFocus(focusView: EditText) {
        mEdit.setText("")
        mQtyEt.setText("")
        setFocus(focusView)
    }
}
