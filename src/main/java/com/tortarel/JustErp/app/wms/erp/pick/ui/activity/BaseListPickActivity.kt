/*
 * Base screen for list-style wave picking: it keeps the wave's pick lines in mData and sends pick,
 * lack-report, bin-stock and finish-wave requests through ListPickPresenter. The presenter's
 * callbacks then update line quantities in place, reload the list, or offer to finish the wave.
 * Subclasses supply the layout views and redraw through updateData2UI and handlePickListData. A
 * timestamp taken just before each request becomes a UMeng duration event when its callback
 * arrives, and is then zeroed. After a wave finishes, a print dialog routes an entered print code
 * to one of three printer calls, or moves on to seeding or back to the wave list; carry codes can
 * also be bound to the wave, with a forced rebind on conflict.
 */
package com.tortarel.JustErp.app.wms.erp.pick.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.pick.model.request.PickingReqBean
import com.tortarel.JustErp.app.wms.erp.pick.model.response.BinStockListResp
import com.tortarel.JustErp.app.wms.erp.pick.model.response.BindCarryRespBean
import com.tortarel.JustErp.app.wms.erp.pick.model.response.FinishWaveResp
import com.tortarel.JustErp.app.wms.erp.pick.model.response.PickListResp
import com.tortarel.JustErp.app.wms.erp.pick.model.response.PickingRespBean
import com.tortarel.JustErp.app.wms.erp.pick.model.response.ReportLackResp
import com.tortarel.JustErp.app.wms.erp.pick.presenter.ListPickPresenter
import com.tortarel.JustErp.app.wms.erp.pick.ui.dialog.PickPrintDialog
import com.tortarel.JustErp.app.wms.erp.pick.ui.dialog.ReportLackDialog
import com.tortarel.JustErp.app.wms.erp.scattered2bin.BinInfoDialog
import com.tortarel.JustErp.app.wms.erp.seed.activity.ErpSeedActivity
import com.tortarel.JustErp.app.wms.erp.seed.activity.ErpSeedProActivity
import com.tortarel.JustErp.app.wms.erp.wave.model.WaveHistoryModel
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.common.util.ToastUtil
import com.tortarel.JustErp.lib.logic.config.WmsConfig
import com.tortarel.JustErp.lib.logic.model.WaveType
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.SpConstant
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.logic.util.SoundUtil
import com.tortarel.JustErp.lib.style.bintable.BinItem

abstract class BaseListPickActivity : ErpBaseActivity(), ListPickPresenter.IListPickView, View.OnClickListener {

    /**
     * Read from the "wave_id" intent extra (0 when absent) and used for carry binding and seeding;
     * the printer calls take the id from the presenter instead.
     */
    var mWaveId: Long = 0
    var mPrintDialog: PickPrintDialog? = null
    protected lateinit var mPresenter: ListPickPresenter
    /**
     * Set in onCreate; reset() reports the time elapsed since then as the whole wave's cost.
     */
    private var costTs: Long = 0
    /**
     * Last response passed to onWaveLoad, kept even when it is null; waveType reads it.
     */
    private var mWaveInfo: PickListResp? = null
    /**
     * A nonzero value in this or the next two timestamps means a request is awaiting its timing
     * event; each is zeroed once reported.
     */
    private var getListTs: Long = 0
    private var lackTs: Long = 0
    private var pickTs: Long = 0
    /**
     * These two flags are reported once per screen in showPrintCodeDialog, guarded by
     * hasCommitEvent.
     */
    private var hasReportLack: Boolean = false
    private var hasChangBin: Boolean = false
    private var hasCommitEvent: Boolean = false
    protected val LIST_PICK = "list_pick"
    protected val HOT_PICK = "hot_pick"
    /**
     * Defaults to empty, so showPrintCodeDialog then reports neither the list-pick nor the
     * hot-pick events.
     */
    open val pageTag:String
        get() { return ""}

    protected var mData = ArrayList<PickListResp.DataBean>()

    /**
     * Set only after a bind or forced bind succeeds.
     */
    protected var mBindCarryId: String? = null
    protected var isPickCarryCode: Boolean = false
    protected var mIsPickSeed: Boolean = false
    override fun getContext(): Context {
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        costTs = System.currentTimeMillis()
        // True when the config binds a pick car; otherwise true only when the AUTO_PICK_CARRY_CODE
        // preference equals "true", ignoring case.
        isPickCarryCode = WmsConfig.getInstance().config.isPickBindPickCar || (!WmsConfig.getInstance().config.isPickBindPickCar && "true".equals(JustSP.get().getString(SpConstant.AUTO_PICK_CARRY_CODE),true))
    }

    override fun obtinIntentData() {
        mWaveId = intent.getLongExtra("wave_id", 0)
    }

    /**
     * The timer starts after the call, and onWaveLoad reports and clears it.
     */
    open fun loadWaveInfo(isReLoad: Boolean) {
        mPresenter.loadPickList(isReLoad)
        getListTs = System.currentTimeMillis()
    }

    /**
     * Closes every pending timer. After a successful lack report lackTs is still set, so the lack
     * event measures the report plus this reload. Pick timers are already cleared in onPicked
     * before any reload.
     */
    override fun onWaveLoad(success: Boolean, msg: String?, resp: PickListResp?) {
        mWaveInfo = resp
        if (getListTs > 0) {
            UMengEvent.listPickGetList(waveType, System.currentTimeMillis() - getListTs)
            getListTs = 0
        }
        if (lackTs > 0) {
            UMengEvent.listPickLack(waveType, System.currentTimeMillis() - lackTs)
            lackTs = 0
        }
        if (pickTs > 0) {
            UMengEvent.listPickPick(waveType, System.currentTimeMillis() - pickTs)
            pickTs = 0
        }
        // A null response gives a null id, which updateWaveHistory ignores.
        updateWaveHistory(mWaveInfo?.wave_id?.toString())
    }

    /**
     * Reads the JSON history stored under "wave_id_history", or starts a new one when nothing is
     * stored. It marks this wave as current and writes the whole model back.
     */
    private fun updateWaveHistory(waveId: String?) {
        if (StringUtil.isEmpty(waveId)) {
            return
        }
        val content = JustSP.get().getString("wave_id_history")
        val history: WaveHistoryModel
        if (StringUtil.isEmpty(content)) {
            history = WaveHistoryModel()
        } else {
            history = JSON.parseObject(content, WaveHistoryModel::class.java)
        }
        history.updateCurrent(WaveHistoryModel.WaveHis(waveId))
        JustSP.get().putString("wave_id_history", JSON.toJSONString(history))
    }

    /**
     * Empty until a wave response has been stored; otherwise maps the response's wave_type through
     * WaveType.
     */
    private val waveType: String
        get() {
            if (mWaveInfo == null) {
                return ""
            }
            return WaveType.getTypeById(mWaveInfo!!.wave_type)
        }

    /**
     * Without qty, the amount sent is what remains on the line: qty 10, stockout 2, picked 3 gives
     * 5. For a bin-switched line the source is otherBin, and the amount is capped by that bin's
     * stock when it is known. For example, otherQty 4 turns 5 into 4.
     */
    protected fun pick(waveId: Long, sku: PickListResp.DataBean, qty: Int? = null) {
        val isChange = sku.isChangeBin
        var bin = sku.bin
        var preQty = if (qty != null) qty else (sku.qty - sku.stockout_qty - sku.picked_qty)
        if (isChange) {
            bin = sku.otherBin
            if (sku.otherQty > 0 && preQty > sku.otherQty) {
                preQty = sku.otherQty
            }
        }

        val ids = ArrayList<PickListResp.DataBean.BindInfoBean>()
        if (sku.bindInfo != null) {
            for (item in sku.bindInfo) {
                ids.add(PickListResp.DataBean.BindInfoBean(item.io_id, item.qty))
            }
        }
        // The request carries both the bin picked from and the line's original bin. Bind info is
        // sent only when non-empty, otherwise null.
        val reqBean = PickingReqBean(sku.wpp_id, sku.WppIds, waveId, bin, sku.bin, sku.sku_id, sku.combine_sku_id, preQty, sku.qty,
                isChange, sku.expiration_date, sku.produced_date, sku.batch_id, sku.supplier_id, if (sku.bindInfo.isNullOrEmpty()) {
            null
        } else {
            sku.bindInfo
        }, sku.pickRemark)
        mPresenter.pick(reqBean)
        pickTs = System.currentTimeMillis()
    }


    /**
     * Lines switched to another bin are refused. The dialog starts from the remaining quantity
     * (qty minus picked minus stockout).
     */
    protected fun reportLackCount(sku: PickListResp.DataBean, bindInfo: PickListResp.DataBean.BindInfoBean? = null) {
        if (sku.isChangeBin) {
            DialogJst.showError(this, "切换仓位后不支持登记缺货", 2)
            return
        }
        ReportLackDialog(this, sku.qty - sku.picked_qty - sku.stockout_qty, object : ReportLackDialog.OnLackCountLinstener {
            override fun onLackCount(count: Int) {
                mPresenter.reportLack(sku, count)
                lackTs = System.currentTimeMillis()
                hasReportLack = true
            }
        }).show()
    }

    /**
     * On failure the lack timer is closed here. On success it stays open until the reload
     * triggered below reaches onWaveLoad.
     */
    override fun onReportLack(success: Boolean, msg: String?, resp: ReportLackResp?) {
        if (!success || resp == null || !resp.success) {
            showToast(if (StringUtil.isEmpty(msg)) "请求失败，请稍候再试" else msg)
            if (lackTs > 0) {
                UMengEvent.listPickLack(waveType, System.currentTimeMillis() - lackTs)
                lackTs = 0
            }
            return
        }
        SoundUtil.getInstance().playEnd()
        if (resp.success) {
            //缺货上传成功再刷新列表
            loadWaveInfo(true)
        }
    }

    /**
     * Status handling: "0" or a failed call shows an error; "3" shows an error and reloads; "2"
     * plays the success sound and reloads. Any other status updates the matching line locally,
     * redraws and checks for completion. Each early exit clears the "key_list_pick_scan" flag.
     */
    override fun onPicked(success: Boolean, msg: String?, remark: String, pickedQty: Int, resp: PickingRespBean?) {
        var message = msg
        if (pickTs > 0) {
            UMengEvent.listPickPick(waveType, System.currentTimeMillis() - pickTs)
            pickTs = 0
        }
        // The "0" check is case-sensitive, while "3" and "2" are compared ignoring case.
        if (!success || resp == null || resp.status.equals("0", false)) {
            JustSP.get().putBoolean("key_list_pick_scan", false)
            if (StringUtil.isEmpty(message)) {
                // A message from the callback wins over the response's own message, and a generic
                // text is used when both are empty.
                message = if (StringUtil.isEmpty(resp?.message)) "请求失败，请稍候再试" else resp?.message
            }


            DialogJst.showError(this, message, 3)
            return
        }
        if (resp.status.equals("3", true)) {
            message = if (StringUtil.isEmpty(message)) (if (StringUtil.isEmpty(resp.message)) "请求失败，请稍候再试" else resp.message) else message
            DialogJst.showError(this, message, 3)
            loadWaveInfo(true)
            JustSP.get().putBoolean("key_list_pick_scan", false)
            return
        }
        SoundUtil.getInstance().playEnd()
        if (resp.status.equals("2", true)) {
            loadWaveInfo(true)
            JustSP.get().putBoolean("key_list_pick_scan", false)
            return
        }


        // Lines are matched by pick remark alone, ignoring case, and only the first match is
        // updated.
        for (bean in mData) {
            if (remark.equals(bean.pickRemark, true)) {
                bean.picked_qty += pickedQty
                // In seed mode every bound order on the line is marked fully picked.
                if (mIsPickSeed && bean.bindInfo != null && !bean.bindInfo.isEmpty()) {
                    for (item in bean.bindInfo) {
                        item.picked_qty = item.qty
                    }
                }
                // Stock is taken from whichever bin was picked and floored at zero: bin_qty 3 with
                // 5 picked becomes 0, not -2.
                if (bean.isChangeBin) {
                    bean.otherQty -= pickedQty
                    if (bean.otherQty < 0) {
                        bean.otherQty = 0
                    }
                } else {
                    bean.bin_qty -= pickedQty
                    if (bean.bin_qty < 0) {
                        bean.bin_qty = 0
                    }
                }
                break
            }
        }
        handlePickListData()
        judgeFinish()
        return
    }

    open protected fun handlePickListData() {}

    /**
     * Shows ordered and picked totals; unlike the completion checks, stockout is not counted as
     * done here.
     */
    protected fun updatePickQty() {
        var orderQty = 0
        var pickedQty = 0
        for (it in mData) {
            orderQty += it.qty
            pickedQty += it.picked_qty
        }
        findViewById<TextView>(R.id.mTotalQtyTV).text = "$orderQty"
        findViewById<TextView>(R.id.mPickedTotalTV).text = "$pickedQty"
    }

    /**
     * A wave counts as done when ordered equals picked plus stockout. For example, lines of 5 and
     * 3 with 4+3 picked and 1 stockout give 8 = 8, so the finish prompt appears. An empty mData
     * gives 0 = 0 and also prompts. The scan flag is cleared whether or not the prompt appears.
     */
    private fun judgeFinish() {
        //判断是否完成
        var orderQty = 0
        var pickedQty = 0
        for (it in mData) {
            orderQty += it.qty
            pickedQty += (it.picked_qty + it.stockout_qty)
        }
        if (orderQty == pickedQty) {
            DialogJst.sendConfrimMessageWithCancel(this, "注意:系统检测到已拣货完成，是否完成此批次拣货", false, object : DialogJst.OnActionListener {
                override fun onConfirm() {
                    mPresenter.finishWave()
                    JustSP.get().putBoolean("key_list_pick_scan", false)
                }

                override fun onCancel() {}
            })
        }
        JustSP.get().putBoolean("key_list_pick_scan", false)
    }


    /**
     * Failed loads only toast. The line is then looked up by bin, sku and remark, and nothing
     * happens if it is gone.
     */
    override fun onLoadBinStock(success: Boolean, msg: String?, action: Int, bin: String, skuId: String, remark: String, resp: BinStockListResp?) {
        if (!success || resp == null || !resp.success) {
            ToastUtil.getInstance().showToast(if (StringUtil.isEmpty(msg)) "加载仓位库存失败" else msg)
            return
        }
        val sku = getSkuItem(bin, skuId, remark) ?: return
        //把当前bin插入列表头
        var index = -1
        for (i in 0 until resp.data.size) {
            // This bin match is case-sensitive, unlike the lookups elsewhere in the class.
            if (resp.data[i].bin.equals(sku.bin)) {
                index = i
                break
            }
        }
        // A missing current bin is inserted at index 0. A present one stays where it is and has
        // its quantity overwritten with the line's bin_qty.
        if (index == -1) {
            resp.data.add(0, PickListResp.DataBean.PackinfoBean(sku.bin, sku.bin_qty))
        } else {
            resp.data[index].bin = sku.bin
            resp.data[index].qty = sku.bin_qty
        }
        sku.packinfo = resp.data

        updateData2UI()

        // Only a click-triggered load opens the bin picker; other loads just refresh the stored
        // stock list.
        if (action == ListPickPresenter.ACT_CLICK) {
            showBinListDialog(bin, skuId, remark, resp.data)
        }
    }

    /**
     * First line whose bin, sku id and remark all match ignoring case; null when none does.
     */
    protected fun getSkuItem(bin: String, skuId: String, remark: String? = ""): PickListResp.DataBean? {
        for (bean in mData) {
            if (bin.equals(bean.bin, true) && skuId.equals(bean.sku_id, true) && remark.equals(bean.pickRemark, true)) {
                return bean
            }
        }
        return null
    }

    /**
     * Failure or no response only toasts. Success, or an unsuccessful response whose status is 0,
     * is treated as finished: it plays the sound, opens the print dialog and reports the cost.
     */
    override fun onFinishWave(success: Boolean, msg: String?, resp: FinishWaveResp?) {
        if (!success || resp == null) {
            showToast(if (StringUtil.isEmpty(msg)) "操作失败，请稍候再试" else msg)
            return
        }
        if (resp.success) {
            SoundUtil.getInstance().playPiciEnd()
            showPrintCodeDialog()
            reset()
        } else {
            // Lists each short item, then asks whether to force the end; confirming calls
            // finishWave(true).
            if (resp.status != 0) {//确认是否强制结束
                val err = StringBuilder()
                resp.data?.takeIf { it.isNotEmpty() }?.let {
                    for (item in it) {
                        // A bin_id is shown as a one-based cabinet number: bin_id "2" is printed
                        // as 3号柜.
                        err.append(item.sku_id).append("  ").append(if (StringUtil.isNotEmpty(item.bin_id)) "${StringUtil.toInt(item.bin_id) + 1}号柜" + "  缺  " else "缺  ").append(item.stockout_qty).append('件')
                        if (StringUtil.isNotEmpty(item.produceInfo)) {
                            err.append("\n").append(item.produceInfo.toString())
                        }
                        err.append("\n\n")
                    }
                    err.append("\n")
                }
                err.append(if (StringUtil.isEmpty(msg)) "批次未拣完" else msg).append("\n是否强制结束该拣货批次")
                DialogJst.sendConfrimMessageWithCancel(this, err, false, object : DialogJst.OnActionListener {
                    override fun onConfirm() {
                        mPresenter.finishWave(true)
                    }

                    override fun onCancel() {

                    }
                })
            } else {
                SoundUtil.getInstance().playPiciEnd()
                showPrintCodeDialog()
                reset()
            }
        }
    }

    /**
     * Reports the time since onCreate with the wave type text shown on screen. Any error, such as
     * a missing view, is swallowed so finishing is never interrupted.
     */
    protected open fun reset() {
        try {
            var diff = System.currentTimeMillis() - costTs
            if (diff > 0) {
                UMengEvent.listPickWaveCost(mWaveId.toString(), findViewById<TextView>(R.id.mWaveTypeTV).text.toString(), pageTag, Math.abs(diff))
            }
        } catch (e: Throwable) {
        }
    }

    //修改仓位
    private fun showBinListDialog(bin: String, skuId: String, remark: String, data: List<PickListResp.DataBean.PackinfoBean>) {
        // Each stocked bin is labelled "bin(qty)". If the line's current bin is not among them, it
        // is prepended with its bare name.
        val bins = ArrayList<BinItem>()
        var needInsert = true
        for (item in data) {
            bins.add(BinItem(item.bin, "${item.bin}(${item.qty})"))
            if (item.bin.equals(bin, true)) {
                needInsert = false
            }
        }
        if (needInsert) {
            bins.add(0, BinItem(bin, bin))
        }
        val dialog = BinInfoDialog(this)
        // The line is looked up again at selection time, so if it has gone the dialog stays open
        // and nothing changes.
        dialog.setOnBinSelectedListener { targetBin ->
            val sku = getSkuItem(bin, skuId, remark)
            if (sku != null) {
                // Choosing another bin records it as otherBin with its stock. Choosing the
                // original bin clears the switch and refreshes bin_qty from the stock list.
                if (!bin.equals(targetBin, true)) {
                    sku.otherBin = targetBin
                    sku.otherQty = getTarginBinQty(targetBin, sku.packinfo)
                } else {
                    sku.otherBin = ""
                    sku.otherQty = 0
                    sku.bin_qty = getTarginBinQty(targetBin, sku.packinfo)
                }
                dialog.dismiss()
                updateData2UI()
                hasChangBin = true
            }
        }
        dialog.show(bins)
    }

    open protected fun updateData2UI() {
    }


    /**
     * A null response clears both the remark and the type text.
     */
    protected fun updateWaveInfo(resp: PickListResp?) {
        if (resp == null) {
            findViewById<TextView>(R.id.mWaveRemarkTV).text = ""
            findViewById<TextView>(R.id.mWaveTypeTV).text = ""
        } else {
            findViewById<TextView>(R.id.mWaveRemarkTV).text = resp.remark
            findViewById<TextView>(R.id.mWaveTypeTV).text = resp.wave_type_text
        }
    }

    //获取新仓位的库存
    private fun getTarginBinQty(bin: String, data: List<PickListResp.DataBean.PackinfoBean>): Int {
        for (item in data) {
            if (bin.equals(item.bin, true)) {
                return item.qty
            }
        }
        return 0
    }

    /**
     * Only the finish button is handled, compared against a fresh view lookup on every click.
     */
    override fun onClick(v: View?) {
        when (v) {
            findViewById<TextView>(R.id.mFinishBtn) -> {    //完成拣货
                //判断是否完成
                var orderQty = 0
                var pickedQty = 0
                for (it in mData) {
                    orderQty += it.qty
                    pickedQty += (it.picked_qty + it.stockout_qty)
                }
                // Uses the same picked-plus-stockout total as judgeFinish. An unfinished wave
                // needs confirmation first, but the request is never forced here; onFinishWave
                // offers forcing when the server refuses.
                if (orderQty != pickedQty) {
                    DialogJst.sendConfrimMessageWithCancel(this, "注意:系统检测到批次还未拣完，是否完成此批次拣货", false, object : DialogJst.OnActionListener {
                        override fun onConfirm() {
                            mPresenter.finishWave()
                        }

                        override fun onCancel() {}
                    })
                } else {
                    mPresenter.finishWave()
                }
            }
        }
    }


    /**
     * Lack and bin-change usage events are sent at most once, even if the dialog is shown again.
     * Each call builds a new dialog and replaces mPrintDialog.
     */
    fun showPrintCodeDialog() {
        if (!hasCommitEvent) {
            if (pageTag == LIST_PICK) {
                UMengEvent.listPickDoLack(hasReportLack)
                UMengEvent.listPickDoChangeBin(hasChangBin)
            } else if (pageTag == HOT_PICK) {
                UMengEvent.hotPickDoLack(hasReportLack)
                UMengEvent.hotPickDoChangeBin(hasChangBin)
            }
            hasCommitEvent = true;
        }
        mPrintDialog = PickPrintDialog(this, waveType, mIsPickSeed, object : PickPrintDialog.OnCodeInputListener {
            override fun onCodeInput(code: String?) {
                // An empty code only prompts and clears the input; nothing is sent.
                if (code == null || StringUtil.isEmpty(code)) {
                    showToast("请输入打印码")
                    mPrintDialog?.cleanInput()
                    return
                }
                handlePrint(code)
            }

            override fun gotoSeed() {
                gotoSeedByWave()
            }

            override fun gotoWaveList() {
                finish()
            }

        })
        mPrintDialog?.show()
    }

    /**
     * The wave id goes through its string form into an Int extra named "waveId". The config
     * chooses between the two seed screens, and this screen is closed.
     */
    fun gotoSeedByWave() {
        val intent = Intent()
        val bundle = Bundle()
        bundle.putInt("waveId", StringUtil.toInt("$mWaveId"))
        intent.setClass(this, if (WmsConfig.getInstance().config.IsOpenWmsSeedWebApiNew) ErpSeedProActivity::class.java else ErpSeedActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
        finish()
    }

    /**
     * The keys are tested in a fixed order: check-printer, then printer, then wave printer. A code
     * matching more than one is handled by the first.
     */
    protected fun handlePrint(code: String) {
        val printCode = StringUtil.formatInput(code)
        if (isCheckPrinterKey(printCode)) {
            setCheckPrinter(printCode, "print")
        } else if (isPrinterKey(printCode)) {
            setPrinter(printCode)
        } else if (isWavePrinterKey(printCode)) {
            setWavePrinter(printCode)
        } else {
            showToast("请输入正确的打印码")
            mPrintDialog?.cleanInput()
        }
    }

    /**
     * Sends the print code and the presenter's wave id. The handler runs on the response, shows a
     * wait notice and clears the dialog input. An exception thrown while posting is shown as an
     * error and also clears the input.
     */
    open fun setCheckPrinter(printer: String, edittext: String) {
        val params: MutableList<Any> = ArrayList()
        params.add(printer)
        params.add(mPresenter.getWaveId())
        try {
            postString("/app/wms/wave/pickwave.aspx", "SetCheckPrinter", params, Handler {
                DialogJst.showError(mBaseActivity, "请等待系统将自动验货并打印", 1)
                mPrintDialog?.cleanInput()
                true
            })
        } catch (e: Exception) {
            DialogJst.showError(mBaseActivity, e, 3)
            mPrintDialog?.cleanInput()
        }
    }

    /**
     * Same flow as setCheckPrinter, but calls SetPrinter with a plain wait notice.
     */
    protected fun setPrinter(printer: String) {
        val params: MutableList<Any> = ArrayList()
        params.add(printer)
        params.add(mPresenter.getWaveId())
        try {
            postString("/app/wms/wave/pickwave.aspx", "SetPrinter", params, Handler {
                DialogJst.showError(mBaseActivity, "请等待打印", 1)
                mPrintDialog?.cleanInput()
                true
            })
        } catch (e: Exception) {
            DialogJst.showError(mBaseActivity, e, 3)
            mPrintDialog?.cleanInput()
        }
    }

    /**
     * Same flow as setPrinter, but calls SetWavePrinter.
     */
    protected fun setWavePrinter(printer: String) {
        val params: MutableList<Any> = ArrayList()
        params.add(printer)
        params.add(mPresenter.getWaveId())
        try {
            postString("/app/wms/wave/pickwave.aspx", "SetWavePrinter", params, Handler {
                DialogJst.showError(mBaseActivity, "请等待打印", 1)
                mPrintDialog?.cleanInput()
                true
            })
        } catch (e: Exception) {
            DialogJst.showError(mBaseActivity, e, 3)
            mPrintDialog?.cleanInput()
        }
    }

    /**
     * Returns null by default, in which case the carry-binding callbacks skip refocusing the sku
     * input.
     */
    protected open fun getSkuEdit(): EditText? {
        return null
    }

    /**
     * Drops the first four characters, so "abcdXYZ" gives "XYZ". Input shorter than four
     * characters throws StringIndexOutOfBoundsException.
     */
    protected fun getCarryCode(code: String): String {
        return code.substring(4)
    }

    //绑定扫描的托框码
    protected fun bindCarryCode(carryCode: String) {
        // The only parameter is a JSON string holding the wave id and the carry code.
        val params = ArrayList<Any>()
        val data = JSONObject()
        data["wave_id"] = mWaveId
        data["carry_id"] = carryCode
        params.add(data.toJSONString())
        JustRequestUtil.post(this, "/app/wms/wave/pickwave.aspx", "SetCarryId", params, object : RequestCallBack<BindCarryRespBean>() {
            override fun onSuccess(resp: BindCarryRespBean?, msg: String?) {
                if (resp == null) {
                    DialogJst.showError(mBaseActivity, if (StringUtil.isEmpty(msg)) "绑定失败，请稍后再试" else msg, 3)
                    if (getSkuEdit() != null) {
                        setFocusAndSetTextNoDelay(getSkuEdit()!!, "")
                    }
                    return
                }
                if (resp.is_success) {
                    showToast("已绑定容器 $carryCode")
                    if (getSkuEdit() != null) {
                        setFocusAndSetTextNoDelay(getSkuEdit()!!, "")
                    }
                    mBindCarryId = carryCode
                } else {
                    val tips = resources.getString(R.string.force_bind_carry_code, resp.carry_id, resp.wave_id, resp.status, mWaveId.toString())
                    DialogJst.sendConfrimMessage(this@BaseListPickActivity, tips, object : DialogJst.OnActionListener {
                        override fun onConfirm() {
                            forceBindCarryCode(carryCode)
                        }

                        override fun onCancel() {}
                    })
                }
            }

            override fun onFailure(code: Int, msg: String?) {
                DialogJst.showError(mBaseActivity, if (StringUtil.isEmpty(msg)) "绑定失败，请稍后再试" else msg, 3)
                if (getSkuEdit() != null) {
                    setFocusAndSetTextNoDelay(getSkuEdit()!!, "")
                }
            }
        })
    }

    /**
     * Same request body as bindCarryCode.
     */
    protected fun forceBindCarryCode(carryCode: String) {
        val params = ArrayList<Any>()
        val data = JSONObject()
        data["wave_id"] = mWaveId
        data["carry_id"] = carryCode
        params.add(data.toJSONString())
        JustRequestUtil.post(this, "/app/wms/wave/pickwave.aspx", "ForceBindCarryId", params, object : RequestCallBack<Any>() {
            override fun onSuccess(resp: Any?, msg: String?) {
                if (resp == null) {
                    DialogJst.showError(mBaseActivity, if (StringUtil.isEmpty(msg)) "绑定失败，请稍后再试" else msg, 3)
                    if (getSkuEdit() != null) {
                        setFocusAndSetTextNoDelay(getSkuEdit()!!, "")
                    }
                    return
                }

                // Only a response whose text is exactly "true" counts as bound. Every outcome then
                // clears and refocuses the sku input.
                if ("true" == resp.toString()) {
                    showToast("已绑定容器 $carryCode")
                    mBindCarryId = carryCode
                } else {
                    DialogJst.showError(mBaseActivity, if (StringUtil.isEmpty(msg)) "绑定失败，请稍后再试" else msg, 3)
                }

                if (getSkuEdit() != null) {
                    setFocusAndSetTextNoDelay(getSkuEdit()!!, "")
                }
            }

            override fun onFailure(code: Int, msg: String?) {
                DialogJst.showError(mBaseActivity, if (StringUtil.isEmpty(msg)) "绑定失败，请稍后再试" else msg, 3)
                if (getSkuEdit() != null) {
                    setFocusAndSetTextNoDelay(getSkuEdit()!!, "")
                }
            }
        })
    }
}
