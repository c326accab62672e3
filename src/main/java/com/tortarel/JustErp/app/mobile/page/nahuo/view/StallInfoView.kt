/*
 * A compound row view that inflates its own layout into itself and shows a stall's name, address,
 * phone and printer status. updateStallInfo fills the texts and keeps copies of the values, and
 * onClick acts on those kept copies. Tapping the phone text or the call button opens the dialer.
 * The copy button puts the address on the clipboard. Until updateStallInfo runs, the kept phone
 * and address are empty strings, so tapping call only shows the invalid-number toast.
 */
package com.tortarel.JustErp.app.mobile.page.nahuo.view

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.tortarel.JustErp.app.mobile.R
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.common.util.ToastUtil

/**
 *  icon 档口名称     拨打手机号  复制地址
 * @property mStallNameTv TextView
 * @property mAddressTv TextView
 * @property mCallBtn View
 * @property mCopyBtn View
 * @property mPhoneTv TextView
 * @property name String?
 * @property address String?
 * @property phone String?
 * @property hasPrinter Boolean?
 * @property mPrintStatus ImageView
 */
class StallInfoView : LinearLayout, View.OnClickListener {
    private lateinit var mStallNameTv : TextView
    private lateinit var mAddressTv : TextView
    private lateinit var mPrintStatus: ImageView
    private lateinit var mPhoneTv : TextView
    private lateinit var mCallBtn : View
    private lateinit var mCopyBtn : View
    private var name :String?= ""
    private var address :String?= ""
    private var phone :String?= ""
    private var hasPrinter :Boolean?= false
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    /**
     * Runs after the superclass constructor for whichever constructor is used, so all views are
     * bound and listeners attached before any caller can reach updateStallInfo.
     */
    init {
        LinearLayout.inflate(getContext(), R.layout.view_stallinfo_layout, this)
        mStallNameTv = findViewById(R.id.stall_name)
        mAddressTv = findViewById(R.id.address_tv)
        mPrintStatus = findViewById(R.id.printer_status)
        mPhoneTv = findViewById(R.id.phone_tv)
        mPhoneTv.setOnClickListener(this)
        mCallBtn = findViewById(R.id.btn_call)
        mCallBtn.setOnClickListener(this)
        mCopyBtn = findViewById(R.id.copy_btn)
        mCopyBtn.setOnClickListener(this)
    }
    fun updateStallInfo(name:String?, address:String?, phone:String?, hasPrinter:Boolean?){
        phone?.let { mPhoneTv.text = it }
        name?.let { mStallNameTv.text = it }
        address?.let { mAddressTv.text = it }
        hasPrinter?.let{ mPrintStatus.setImageResource(if(hasPrinter) R.drawable.ic_print_able else R.drawable.ic_printer_unable) }
        this.name=name
        this.phone=phone
        this.address=address
        this.hasPrinter=hasPrinter
        // The icon is made visible on every update; when hasPrinter is null it keeps whatever
        // image it had before.
        mPrintStatus.visibility=View.VISIBLE
    }
    override fun onClick(v: View?) {
        if(v ==mPhoneTv || v==mCallBtn){
            // Uses the stored phone, not the TextView text.
            phone?.let { callPhone(it) }
        }else if(v==mCopyBtn){
           address?.let { addressText ->
               context?.let {
                   StringUtil.copy2Clipboard(context,addressText)
               }
           }
            ToastUtil.getInstance().showToast("已复制到剪切板")
        }
    }
    /**
     * 调用打电话功能
     * @param phoneNum 电话号码
     */
    private fun callPhone(phoneNum: String) {
        // Catches the empty default phone as well as empty values passed in.
        if (TextUtils.isEmpty(phoneNum)) {
            ToastUtil.getInstance().showToast("无效的手机号")
            return
        }
        try {
            // 用intent启动拨打电话
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNum"))
            context.startActivity(intent)
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            ToastUtil.getInstance().showToast("拨号异常，请确认通话功能是否正常")
        }
    }
}
