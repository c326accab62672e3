/*
 * Drives a scan-driven screen that sends scanned item codes against a wave and shows where each
 * one goes. When the P2dSeedAutoMatchOrder setting is on, a wave code is scanned first and checked
 * through QuickSeedPresenter; onWaveIdChecked then stores mWaveId for later requests. Each item
 * scan goes to the presenter with mWaveId, and onSkuSeeded fills the bin, quantity and item views
 * from the result. It also speaks a message and, depending on seed_finish_type, clears the order,
 * prints or finishes the wave. Printer codes scanned into either field are kept in mPrintCodeTV,
 * and print() later reads that text to choose the printer call.
 */
package com.tortarel.JustErp.app.wms.erp.p2d.ui

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.p2d.prsenter.QuickSeedPresenter
import com.tortarel.JustErp.app.wms.erp.seed.manager.SeedApiManager
import com.tortarel.JustErp.app.wms.model.QuickSeedResult
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.config.WmsConfig
import com.tortarel.JustErp.lib.logic.model.erp.SeedWaveModel
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.logic.util.Utility
import com.tortarel.JustErp.lib.small.RouterUtil
import com.tortarel.JustErp.lib.utils.ImageLoaderManager
import java.math.BigDecimal

class ErpQuickSeedActivity : ErpBaseActivity(), View.OnClickListener, TextView.OnEditorActionListener,
    QuickSeedPresenter.IQuickSeedView {
    private lateinit var  mPresenter: QuickSeedPresenter
    private lateinit var mSkuPicIV:ImageView
    private lateinit var mSkuIdTV:TextView
    private lateinit var mSkuPropertiesValueTV:TextView
    private lateinit var mSkuBinTV:TextView
    private lateinit var mUnSeedQtyTV:TextView
    private lateinit  var mSeededTipTV:TextView
    private lateinit var mWaveLayout:View
    private lateinit  var mWaveIdEdit:EditText
    /**
     * Empty until a wave check or seed result sets it. It is passed with every seed request and
     * printer call, so with no wave scanned those requests carry an empty wave id.
     */
    private var mWaveId:String =""
    private lateinit  var mSkuEdit: EditText
    private lateinit var mPrintCodeTV:TextView
    private lateinit  var mFinishPrintBtn:Button
    private lateinit  var mGotoCheckBtn:Button
    private lateinit  var mAddPrintBtn:Button
    private lateinit  var mRestBtn:TextView
    private lateinit  var mPrintAutoSwitch: SwitchCompat
    private val mCallPath = "/app/wms/wave/seedwave.aspx"
    private var mSeedWaveModel:SeedWaveModel?=null
    private var mSeedResult: QuickSeedResult?=null
    private var mSkuSn:String ="" //当前播种sn号
    /**
     * Re-read from the setting on every resetData, so a changed setting only takes effect after a
     * reset.
     */
    private var mWaveSwitch=true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView (R.layout.activity_erp_quick_seed)
        mPresenter =  QuickSeedPresenter(this)
        initComponse()
        resetData()
        registerPrintBroadcast()

    }

    /**
     * Clears only the item display and item field, keeping mWaveId and the wave field, unlike
     * resetData.
     */
    private fun orderFinish() {
        setFocusAndSetTextNoDelay(mSkuEdit,"")
        mSkuIdTV.text =""
        mSkuPropertiesValueTV.text =""
        mSkuBinTV.text = "0-0"
        mUnSeedQtyTV.text = "0"
        mSeededTipTV.text =""
        mSkuPicIV.setImageResource(R.drawable.sku_no_img)
    }

    /**
     * Focus goes to the wave field when wave matching is on, otherwise straight to the item field.
     */
    private fun resetData(){
        mWaveSwitch = _WMSSetting.P2dSeedAutoMatchOrder
        if(mWaveSwitch){
            mWaveLayout.visibility =View.VISIBLE
            setFocusAndSetTextNoDelay(mWaveIdEdit,"")
            mSkuEdit.setText("")
        }else{
            mWaveLayout.visibility =View.GONE
            mWaveIdEdit.setText("")
            setFocusAndSetTextNoDelay(mSkuEdit,"")
        }
        mSkuIdTV.text =""
        mSkuPropertiesValueTV.text =""
        // "0-0" is the empty bin placeholder; orderFinish uses the same value.
        mSkuBinTV.text = "0-0"
        mUnSeedQtyTV.text = "0"
        mSeededTipTV.text =""
        mSkuPicIV.setImageResource(R.drawable.sku_no_img)
    }

    private fun initComponse(){
        title ="播种(${mSp.userName})"
        mPrintCodeTV = findViewById(R.id.print_code_tv)
        mSkuPicIV = findViewById<ImageView>(R.id.sku_img)
        mSkuIdTV = findViewById<TextView>(R.id.seed_sku_id_text)
        mSeededTipTV = findViewById<TextView>(R.id.show_is_seed_num)
        mWaveLayout = findViewById<View>(R.id.wave_id_layout)
        mWaveIdEdit = findViewById(R.id.wave_id_edit)
        mSkuPropertiesValueTV = findViewById<TextView>(R.id.seed_sku_propties_value_text)
        mSkuBinTV = findViewById(R.id.seed_sku_bin_txt)
        mUnSeedQtyTV = findViewById(R.id.seed_sku_unseed_qty_txt)
        mSkuEdit = findViewById<EditText>(R.id.seed_sku_edit)
        mFinishPrintBtn = findViewById<Button>(R.id.seed_finish_print_btn)
        mAddPrintBtn = findViewById<Button>(R.id.seed_add_print_btn)
        mGotoCheckBtn = findViewById<Button>(R.id.seed_goto_check_btn)
        mPrintAutoSwitch = findViewById(R.id.swtich_print_btn)
        mRestBtn = findViewById(R.id.reset_btn)
        mFinishPrintBtn.setOnClickListener(this)
        mAddPrintBtn.setOnClickListener(this)
        mGotoCheckBtn.setOnClickListener (this)
        mRestBtn.setOnClickListener (this)
        addEditChangTextListener(mWaveIdEdit)
        addEditChangTextListener(mSkuEdit)
        addEditChangTextListener(mSkuEdit)
        // The auto-print switch state is restored from preferences here and written back on every
        // toggle.
        mPrintAutoSwitch.isChecked = JustSP.get().getBoolean("key_quick_seed_print_auto",false)
        mPrintAutoSwitch.setOnCheckedChangeListener {buttonView, isChecked ->
            JustSP.get().putBoolean("key_quick_seed_print_auto",isChecked)
        }
        mWaveIdEdit.setOnEditorActionListener(this)
        mSkuEdit.setOnEditorActionListener(this)
    }

    /**
     * Both edit fields share this handler. The check-printer key is tested before the plain
     * printer key, so a code matching both sets a check printer. Printer scans never reach the
     * wave or item logic. Returning true consumes every editor action, including non-Enter ones.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (isKeyEnter(actionId, event)) {
            if(v==mWaveIdEdit){
                val waveId: String = mWaveIdEdit.text.toString().trim()
                if (isCheckPrinterKey(waveId)) {
                    mPrintCodeTV.text = waveId
                    setFocusAndSetTextNoDelay(mWaveIdEdit,"")
                } else if (isPrinterKey(waveId)) {
                    mPrintCodeTV.text = waveId
                    setFocusAndSetTextNoDelay(mWaveIdEdit,"")
                } else if (!TextUtils.isEmpty(waveId)) {
                    handleWaveInput(waveId);
                }
            }else if(v==mSkuEdit){
                // Reads and formats the text straight from the item field rather than from a
                // trimmed copy.
                val sku: String = Utility.formatSkuId(mSkuEdit)
                if (isCheckPrinterKey(sku)) {
                    mPrintCodeTV.text = sku
                    setFocusAndSetTextNoDelay(mSkuEdit,"")
                } else if (isPrinterKey(sku)) {
                    mPrintCodeTV.text = sku
                    setFocusAndSetTextNoDelay(mSkuEdit,"")
                } else if (!TextUtils.isEmpty(sku)) {
                   // Each scan submits a quantity of one.
                   seedSkuItem(sku, 1);
                }
            }
        }
        return true
    }


    /**
     * Sends the printer code together with the current wave id. The handler only shows a waiting
     * message once the post calls back.
     */
    private fun setPrinter(printer :String) {
        val param = ArrayList<Any>()
        param.add(printer)
        param.add(mWaveId)
        postString("/app/wms/wave/pickwave.aspx", "SetPrinter", param, Handler(Handler.Callback {
            DialogJst.showError(mBaseActivity, "请等待打印", 1)
            return@Callback true
        }));
    }

    /**
     * Same as setPrinter but calls SetCheckPrinter, whose message says the system will check the
     * goods and then print.
     */
    private fun setCheckPrinter(printer :String ) {
        val param = ArrayList<Any>()
        param.add(printer)
        param.add(mWaveId)
        postString("/app/wms/wave/pickwave.aspx", "SetCheckPrinter", param, Handler(Handler.Callback  {
            DialogJst.showError(mBaseActivity, "请等待系统将自动验货并打印", 1)
            return@Callback true
        }));
    }


    /**
     * Input that becomes empty after formatting is dropped with no feedback.
     */
    private fun handleWaveInput(waveId:String){
        val code = StringUtil.formatInput(waveId)
        if(StringUtil.isEmpty(code)){
            return
        }
        mPresenter.checkWaveId(code)
    }

    override fun onClick(v: View?) {
        if(v==mFinishPrintBtn){
            print()
        }else if(v==mAddPrintBtn){
            // A reprint asks for confirmation first, while the finish button prints at once.
            DialogJst.sendConfrimMessage(mBaseActivity, "确定补打快递单？",  Handler(Handler.Callback {
                print()
                return@Callback true
            }))
        }else if(v==mGotoCheckBtn){
            gotoCheck()
        }else if (v==mRestBtn){
            resetData()
        }
    }

    /**
     * The checkout route is chosen by the IsOldCheckoutMulti config flag.
     */
    private fun gotoCheck(){
        if(WmsConfig.getInstance().config.IsOldCheckoutMulti){
            RouterUtil.startActivity(this,"/wms/checkout/checkout2")
        }else{
            RouterUtil.startActivity(this,"/wms/checkout/checkoutMulti")
        }
    }

    private fun seedSkuItem(sn:String,count:Int){
        // The scanned code is stored before the request is sent.
        mSkuSn = sn
        mPresenter.seedSkuItem(mWaveId,sn,count)
    }

    override fun getContext(): Context {
        return this
    }

    /**
     * On failure the wave field is cleared but any earlier mWaveId and mSeedWaveModel stay in
     * place.
     */
    override fun onWaveIdChecked(success: Boolean, msg: String?, data: SeedWaveModel?) {
        if (!success || data == null) {
            setErrorInfo(msg);
            setFocusAndSetTextNoDelay(mWaveIdEdit,"")
            return
        }
        mSeedWaveModel = data;
        mWaveId = data.wave_id.toString()
        // 总数量、已播种数量
        var total = BigDecimal.ZERO
        var seeded = BigDecimal.ZERO
        // Sums ordered and already-seeded quantities over all Inouts. For example, qty 5 and 3
        // with seeded 2 and 0 gives total 8 and remaining 6, shown as "8/6". When Inouts is null,
        // the tip keeps its old text.
        if (data.Inouts != null) {
            for (inout in data.Inouts) {
                total = total.add((inout.qty))
                seeded = seeded.add((inout.seeded_qty))
            }
            mSeededTipTV.text =
                "订单商品数/可播种：" + total.toString() + "/"+total.subtract(seeded)
        }
        setFocusAndSetTextNoDelay(mSkuEdit,"")
    }

    /**
     * A failed or empty result only clears the item field and toasts the message; earlier item
     * details stay on screen.
     */
    override fun onSkuSeeded(success: Boolean, msg: String?, skuSn: String, data: QuickSeedResult?) {
        if(!success || data==null){
            setFocusAndSetTextNoDelay(mSkuEdit,"")
            showToast(msg)
            return
        }
        mSeedResult = data;
        // The wave id from the result replaces mWaveId, so later scans and prints use the wave the
        // server reported.
        mWaveId = data.wave_id
        // Type 4 runs finishSeed, which resets the screen and may call the finish API. Types 3 and
        // 5 clear only the item display. The lines below then refill bin, quantity and item views
        // from this result in every case.
        if (mSeedResult?.seed_finish_type == 4) {
            finishSeed()
        }else if(mSeedResult?.seed_finish_type == 3) {
            orderFinish()
        }else if(mSeedResult?.seed_finish_type == 5) {
            orderFinish()
        }
        setFocusAndSetTextNoDelay(mSkuEdit,"")
        mSkuBinTV.text = mSeedResult!!.bin
        mUnSeedQtyTV.text = mSeedResult!!.waitseed_qty
        mSeededTipTV.text ="订单商品数/可播种："+mSeedResult?.total_qty+" / "+mSeedResult?.waitseed_qty
        updateSkuInfoUI(mSeedResult);
        // Speech text depends on the type: 3 and 5 announce the order is done, 7 a repeated scan,
        // and other types the bin plus the message passed through StringUtil.replaceNum.
        val str = when(mSeedResult?.seed_finish_type){
            3->"${mSeedResult?.bin}，订单已播种完成"
            5->"订单已播种完成"
            7->"${mSeedResult?.bin}，唯一码重复扫描"
            else->"${mSeedResult?.bin}，${StringUtil.replaceNum(mSeedResult!!.message)}"
        }
        if(str.isNotEmpty())speak(str,1.5f)
        // Types 3 and 5 show the message as a toast; any other type shows it in a dialog.
        if(mSeedResult!!.seed_finish_type== 3||
            mSeedResult!!.seed_finish_type== 5){
            if (!TextUtils.isEmpty(mSeedResult!!.message)) {
                showToast(mSeedResult!!.message)
            }
        }else{
            if(!TextUtils.isEmpty(mSeedResult!!.message)){
                DialogJst.sendShowMessage(this, mSeedResult!!.message)
            }
        }
        // Types 3 and 4 print right away. print() reads the stored printer code, which no reset
        // clears.
        if(mSeedResult!!.seed_finish_type== 3||
            mSeedResult!!.seed_finish_type== 4){
            print()
        }
        // For type 4 the screen is reset a second time, after printing, so focus returns to the
        // first input.
        if(mSeedResult!!.seed_finish_type== 4){
            showToast(mSeedResult!!.message)
            resetData()
        }
    }
    /**
     * If the stored text matches neither printer key type, for example when nothing has been
     * scanned yet, nothing is sent.
     */
    private fun print() {
        val printer = mPrintCodeTV.text.toString().trim()
        if (isCheckPrinterKey(printer)) {
            setCheckPrinter(printer)
        } else if (isPrinterKey(printer)) {
            setPrinter(printer)
        }
    }
    private fun updateSkuInfoUI(skuInfo: QuickSeedResult?){
        // Shows the id and quantity joined by "*", e.g. sku_id "A1" and sku_qty "2" give "A1*2".
        mSkuIdTV.text = skuInfo!!.sku_id+"*"+skuInfo!!.sku_qty
        mSkuPropertiesValueTV.text = "("+skuInfo!!.sku_info+")"
        // The properties line is hidden when sku_info is empty, so no bare "()" is shown.
        if(TextUtils.isEmpty(skuInfo!!.sku_info)){
            mSkuPropertiesValueTV.visibility = View.GONE
        }else{
            mSkuPropertiesValueTV.visibility = View.VISIBLE
            mSkuPropertiesValueTV.text = "("+skuInfo!!.sku_info+")"
        }
        ImageLoaderManager.loadImage(this, skuInfo!!.pic, mSkuPicIV)
    }

    /**
     * Needs a prior seed result. The reset runs before setFinishSeed, which still reads wave_id
     * from mSeedResult.
     */
    private fun finishSeed() {
        if(mSeedResult==null) {
            setErrorInfo("不存在正在播种的批次")
            return
        }
        resetData();
        setFinishSeed();
    }

    private fun setFinishSeed() {
        // The finish request is sent only when wave matching is on. Success is ignored and failure
        // shows the server message.
        if(!_WMSSetting.P2dSeedAutoMatchOrder)return
        SeedApiManager.finishSeed(this,mSeedResult!!.wave_id.toString(),object : RequestCallBack<Any>() {
            override fun onSuccess(o: Any, msg: String?) {

            }
            override fun onFailure(code: Int, msg: String?) {
               setErrorInfo(msg)
            }
        });
    }

    override fun onDestroy() {
        // Unregisters the print broadcast registered in onCreate before the base class tears down.
        unRegisterPrintBroadcast()
        super.onDestroy()
    }

}
