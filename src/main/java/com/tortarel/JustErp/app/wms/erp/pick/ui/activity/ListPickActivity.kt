/*
 * Runs the list-pick screen for one wave: the user scans a container (carry) code to bind it, then
 * scans item codes that are matched against the loaded pick rows and passed to pick. Loading the
 * wave fills mData, and handlePickListData then picks the first unfinished row as the current one,
 * scrolls to it, announces it and loads its bin stock. The shared-preference flag
 * "key_list_pick_scan" lets only one item scan run at a time. It is set before the item lookup and
 * cleared here only on failure, on a null match or on closing the bin choice. Settings come back
 * through onActivityResult and re-apply the adapter's tiled mode.
 */
package com.tortarel.JustErp.app.wms.erp.pick.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.talnoto.view.NormalItemDecoration
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.pick.adapter.ListPickAdapter
import com.tortarel.JustErp.app.wms.erp.pick.model.ListPickSettingBean
import com.tortarel.JustErp.app.wms.erp.pick.model.response.PickListResp
import com.tortarel.JustErp.app.wms.erp.pick.presenter.ListPickPresenter
import com.tortarel.JustErp.app.wms.erp.scattered2bin.BinInfoDialog
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.config.WmsConfig
import com.tortarel.JustErp.lib.logic.model.SkuInfo
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.AbstractSP
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.util.CommonRequest
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.logic.util.Utility
import com.tortarel.JustErp.lib.logic.util.skuloader.Scan
import com.tortarel.JustErp.lib.small.RouterUtil
import com.tortarel.JustErp.lib.style.bintable.BinItem

class ListPickActivity : BaseListPickActivity() {

    lateinit var mEdit: EditText
    private lateinit var mIvSet: ImageView
    private lateinit var mLinearLayoutManager: LinearLayoutManager
    private lateinit var mAdapter: ListPickAdapter
    /**
     * Created with the activity, so it posts the delayed speech back onto the main thread.
     */
    private val mHandler = Handler()

    /**
     * Starts with defaults and is replaced only when the stored settings JSON parses to a non-null
     * bean.
     */
    private var mSettingBean = ListPickSettingBean()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_listpick_layout)
        initView()
        initData()
    }

    override fun pageExt(): MutableMap<String, Any> {
        val ext = super.pageExt()
        // Adds the wave id to the page's base extra fields.
        ext["wave_id"] = mWaveId
        return ext
    }

    override val pageTag: String get() {
        return LIST_PICK
    }

    private fun initView() {
        val userName = JustSP.get().getUserName()
        title = "拣货$mWaveId($userName)"
        findViewById<TextView>(R.id.top_title).setOnClickListener { showPrintCodeDialog() }
        mEdit = findViewById(R.id.mEdit)
        mIvSet = findViewById(R.id.top_right_setting)
        // The by-each toggle icon shows the current isByEach state. onWaveLoad may hide the toggle
        // and turn the mode off.
        zhuTxt.setImageResource(if (isByEach) R.drawable.icon_scan_zhu else R.drawable.icon_scan_zhu_off)
        zhuTxt.setOnClickListener(this)
        mLinearLayoutManager = LinearLayoutManager(applicationContext)
        findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = mLinearLayoutManager
        // Adds a gray divider between pick rows.
        findViewById<RecyclerView>(R.id.mRecyclerView).addItemDecoration(
                NormalItemDecoration(
                        resources.getColor(
                                R.color.gray
                        )
                )
        )
        findViewById<TextView>(R.id.mFinishBtn).setOnClickListener(this)
        mEdit.setOnEditorActionListener { _, actionId, event ->
            if (isKeyEnterNew(actionId, event)) {
                // Container codes are checked first, then the container-required rule, then the
                // item scan. The listener returns true on every path, so the editor never handles
                // the action itself.
                val code = Utility.formatSkuId(mEdit)
                // 1 判断是不是托
                if (isCarryCode(code)) {
                    val carryCode = getCarryCode(code)
                    // Scanning the container that is already bound only shows a message and clears
                    // the field, without calling bindCarryCode.
                    if (StringUtil.equals(mBindCarryId, carryCode)) {
                        setEndInfo("已绑定容器 " + mBindCarryId)
                        setFocusAndSetTextNoDelay(mEdit, "")
                        return@setOnEditorActionListener true
                    }
                    if (StringUtil.isNotEmpty(mBindCarryId)) {
                        // 已绑定其他拣货车时，确认后再换绑
                        DialogJst.sendConfrimMessage(
                                this,
                                "当前批次已绑定拣货车[" + mBindCarryId + "]，是否继续绑定拣货车[" + carryCode + "]",
                                object : DialogJst.OnActionListener {
                                    override fun onConfirm() {
                                        bindCarryCode(carryCode)
                                    }

                                    override fun onCancel() {
                                        setFocusAndSetTextNoDelay(mEdit, "")
                                    }
                                }
                        )
                    } else {
                        bindCarryCode(carryCode)
                    }
                    return@setOnEditorActionListener true
                }

                //2 需要拣货车但尚未绑定时，提示先扫描拣货车
                if (isPickCarryCode && StringUtil.isEmpty(mBindCarryId)) {
                    DialogJst.showError(mBaseActivity, "请先扫描拣货车", 3)
                    setFocusAndSetText(mEdit, "")
                    return@setOnEditorActionListener true
                }
                //3 拣货
                if (JustSP.get().getBoolean("key_list_pick_scan", false)) return@setOnEditorActionListener true
                JustSP.get().putBoolean("key_list_pick_scan", true)
                onSkuScaned()
            }
            true
        }
        addEditChangTextListener(mEdit)
        // The copy button is shown only when default-pick-SKU is on and sorted list picking is in
        // use, because it copies the current row's SKU.
        findViewById<ImageView>(R.id.mCopyBtn).visibility =
                if (WmsConfig.getInstance().config.WmsDefaultPickSku && !WmsConfig.getInstance().config.IsListPickNoneSort
                ) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.mCopyBtn).setOnClickListener(this)
        mIvSet.visibility = View.VISIBLE
        mIvSet.setOnClickListener(this)
    }

    override fun getSkuEdit(): EditText {
        return mEdit
    }

    private fun initData() {
        initSwitchData()
        mPresenter = ListPickPresenter(mWaveId, this)
        mAdapter = ListPickAdapter(applicationContext)

        // Applies the stored tiled setting before the adapter is attached.
        mAdapter.setIsShowTiled(mSettingBean.isShowTiled)

        mAdapter.setActivity(this)
        mAdapter.setOnItemActionListener(object : ListPickAdapter.OnItemActionListener {
            // A tap on a bin's "more" asks the presenter for that bin's stock with ACT_CLICK.
            // handlePickListData uses ACT_SHOW for the current row instead.
            override fun onBinMore(bin: String, skuId: String, sku: PickListResp.DataBean) {
                mPresenter.loadBinStock(ListPickPresenter.ACT_CLICK, bin, skuId, sku.pickRemark)

            }

            override fun onSeedBinLongClick(
                sku: PickListResp.DataBean,
                bindInfo: PickListResp.DataBean.BindInfoBean
            ) {
                reportLackCount(sku, bindInfo)
            }

            override fun onItemLongClick(sku: PickListResp.DataBean) {
                reportLackCount(sku)
            }

        })
        findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter
        // Starts loading the wave. The flag is then reset so that a value left in storage from an
        // earlier session cannot block scanning.
        loadWaveInfo(false)
        JustSP.get().putBoolean("key_list_pick_scan", false)
    }

    private fun initSwitchData() {
        // When parsing yields null, the previous mSettingBean is kept.
        JSON.parseObject(
                JustSP.get().getString("key_list_pick_setting"),
                ListPickSettingBean::class.java
        )?.let { mSettingBean = it }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        if (v == findViewById<ImageView>(R.id.mCopyBtn)) {
            // Puts the current row's SKU into the field, or clears it when there is no current
            // row. It then fires the editor action so the scan listener above handles it like a
            // typed scan.
            mEdit.setText(if (getCurrentPickSku() == null) "" else getCurrentPickSku()?.sku_id)
            mEdit.onEditorAction(KeyEvent.KEYCODE_ENTER)
        } else if (v == zhuTxt) {
            switchByeach()
        } else if (v == mIvSet) {
            // Opens the settings page. onActivityResult matches the result by
            // REQUEST_CODE_SETTING.
            RouterUtil.startActivityForResult(this, "/wms/pick/listpicksetting", REQUEST_CODE_SETTING)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Settings are re-read only when the settings page returns RESULT_OK. The full notify
        // redraws every row in the new layout.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_SETTING) {
            initSwitchData()
            mAdapter.setIsShowTiled(mSettingBean.isShowTiled)
            mAdapter.notifyDataSetChanged()
        }
    }

    private fun onSkuScaned() {
        // The trimmed field text is passed as both code arguments. Every response clears the field
        // before it is checked.
        CommonRequest.getSkuInfo(
                this, Scan.Pick, mEdit.text.toString().trim(), mEdit.text.toString().trim()
        ) { ajaxInfo ->
            setFocusAndSetText(mEdit, "")
            // Both the null and the failed response clear the scan flag, so the next scan is
            // accepted.
            if (null == ajaxInfo) {
                JustSP.get().putBoolean("key_list_pick_scan", false)
                DialogJst.showError(mBaseActivity, "数据异常，请重试", 3)
                return@getSkuInfo
            } else if (!ajaxInfo.IsSuccess) {
                JustSP.get().putBoolean("key_list_pick_scan", false)
                DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3)
                return@getSkuInfo
            }
            // In by-each mode each scan picks quantity 1. Otherwise pick is called without a
            // quantity.
            mSkuInfo = ajaxInfo.Obj as SkuInfo?
            getCurrentPickingSkuV2(
                    mSkuInfo?.SkuId,
                    object : InnerCallback {
                        override fun callback(sku: PickListResp.DataBean?) {
                            if (null == sku) {
                                JustSP.get().putBoolean("key_list_pick_scan", false)
                                showToast("请扫描正确的商品")
                                return
                            }
                            if (isByEach)
                                pick(mWaveId, sku, 1)
                            else
                                pick(mWaveId, sku)
                        }
                    }
            )
        }
    }

    /**
     * Collects the rows that the scanned SKU may pick and reports one of them, or null, through
     * the callback.
     */
    private fun getCurrentPickingSkuV2(skuId: String?, callback: InnerCallback?) {
        var temp: PickListResp.DataBean? = null
        var datas = ArrayList<PickListResp.DataBean>()
        // In sorted mode only the current row can match: the SKU must match ignoring case and the
        // pickRemark must equal the adapter's picking remark. At most one candidate results.
        if (!WmsConfig.getInstance().config.IsListPickNoneSort) {
            for (sku in mData) {
                if (skuId.equals(sku.sku_id, true) && sku.pickRemark.equals(
                        mAdapter.getPickingRemark(), true
                    )
                ) {
                    temp = sku
                    break
                }
            }
            if (null != temp) {
                datas.add(temp)
            }
        } else {
            // In unsorted mode every row of the SKU with quantity left is a candidate. For
            // example, qty 5 with picked 3 and stockout 2 gives 5 > 5, which is false, so that row
            // is excluded.
            for (sku in mData) {
                if (skuId.equals(sku.sku_id, true))
                    if (sku.qty > sku.picked_qty + sku.stockout_qty) {
                        datas.add(sku)
                    }
            }
        }
        // No candidate reports null, which the caller shows as a wrong-item toast. One candidate
        // is picked directly. Several make the user choose a bin by double-click, which picks the
        // first candidate on that bin; closing the choice without a bin clears the scan flag.
        if (datas.isEmpty()) callback?.callback(null)
        else if (datas.size == 1) callback?.callback(datas[0])
        else {
            // One dialog entry is built per candidate with the bin as both id and label. Two
            // candidates on the same bin give two entries.
            val list = ArrayList<BinItem>()
            for (sku in datas) {
                list.add(BinItem(sku.bin, sku.bin))
            }
            val binDialog = BinInfoDialog(this)
            binDialog.setCanDoubleClick(true)
            binDialog.setOnBinSelectedListener { binId ->
                for (sku in datas) {
                    if (skuId.equals(sku.sku_id, true) && StringUtil.equals(binId, sku.bin)) {
                        // The dismiss listener is removed before the pick callback so that closing
                        // the dialog after a real choice does not clear the scan flag.
                        binDialog.setOnDismissListener(null)
                        callback?.callback(sku)
                        binDialog.dismiss()
                        break
                    }
                }
            }
            // Closing the dialog without choosing a bin ends this scan, so the next scan is taken.
            binDialog.setOnDismissListener { JustSP.get().putBoolean("key_list_pick_scan", false) }
            binDialog.show("双击选择仓位", list)
        }
    }

    override fun onWaveLoad(success: Boolean, msg: String?, resp: PickListResp?) {
        super.onWaveLoad(success, msg, resp)
        // Any failure leaves mData and the adapter unchanged and shows msg, or a generic text when
        // msg is empty.
        if (success && null != resp && resp.success) {
            mBindCarryId = resp.CarryCode
            mIsPickSeed = resp.pick_seed
            // The by-each toggle is hidden, and by-each mode forced off, for pick-seed waves or
            // when produced batches are enabled.
            zhuTxt.visibility = if (!mIsPickSeed && !WmsConfig.getInstance().config.EnableProducedBatch) View.VISIBLE else View.GONE
            if (mIsPickSeed || WmsConfig.getInstance().config.EnableProducedBatch) isByEach = false
            mPresenter.setPickseed(resp.pick_seed)
            // Rows are replaced in place, not appended, so a reload never duplicates lines.
            mData.clear()
            mData.addAll(resp.data)
            mAdapter.setPickSeed(resp.pick_seed)
            updateWaveInfo(resp)
            handlePickListData()
        } else showToast(if (StringUtil.isEmpty(msg)) "请求失败，请稍候再试" else msg)
    }

    /**
     * First makes each row's packinfo include its main bin, then selects the first unfinished row
     * as the current one.
     */
    override fun handlePickListData() {
        var isSet = false //是否有在拣货行
        var cur: PickListResp.DataBean? = null
        for (i in 0 until mData.size) {
            if (mData[i].packinfo == null) mData[i].packinfo = ArrayList()
            var isFind = -1
            for (j in 0 until mData[i].packinfo.size) {
                // Bins are compared case-sensitively. If no entry has the row's bin, one is
                // inserted at index 0. For example, bin A-1 with bin_qty 8 and packinfo [B-2]
                // becomes [A-1 (8), B-2]. An existing entry only gets its qty overwritten with
                // bin_qty.
                if (mData[i].packinfo[j].bin.equals(mData[i].bin)) {
                    isFind = j
                    break
                }
            }
            if (isFind == -1) mData[i].packinfo.add(
                    0,
                    PickListResp.DataBean.PackinfoBean(mData[i].bin, mData[i].bin_qty)
            )
            else {
                mData[i].packinfo[isFind].bin = mData[i].bin
                mData[i].packinfo[isFind].qty = mData[i].bin_qty
            }
        }
        for (i in 0 until mData.size) {
            // A row is unfinished while picked plus stockout is below qty. Rows are scanned in
            // list order, so the earliest unfinished row becomes current.
            if (mData[i].picked_qty + mData[i].stockout_qty < mData[i].qty) {
                // 找到拣货记录的索引
                mAdapter.setCurrentRowId(mData[i].area_row_id)
                mAdapter.setPickingRemark(mData[i].pickRemark)
                // Scrolls the current row to 20 px below the top of the list.
                mLinearLayoutManager.scrollToPositionWithOffset(i, 20)
                isSet = true
                cur = mData[i]
                speakPickInfo(cur)
                break
            }
        }
        if (!isSet) {
            // With every row finished, the current row and remark are cleared, so
            // getCurrentPickSku then returns null and sorted-mode scans match nothing.
            mAdapter.setCurrentRowId("")
            mAdapter.setPickingRemark("")
        } else if (null != cur) {
            loadBinStock(cur.bin, cur.sku_id, cur.pickRemark)
        }
        updateData2UI()
        updatePickQty()
    }

    /**
     * Returns the first row whose pickRemark equals the adapter's picking remark. TextUtils.equals
     * also treats two nulls as equal.
     */
    private fun getCurrentPickSku(): PickListResp.DataBean? {
        for (i in 0 until mData.size) {
            if (TextUtils.equals(mData[i].pickRemark, mAdapter.getPickingRemark())) return mData[i]
        }
        return null
    }

    private fun loadBinStock(bin: String, skuId: String, remark: String) {
        mPresenter.loadBinStock(ListPickPresenter.ACT_SHOW, bin, skuId, remark)
    }

    override fun reset() {
        super.reset()
        // Shows an end marker in the scan field and takes focus away from it.
        mEdit.setText("--已经结束--")
        setFocus(mEdit, false)
    }

    override fun updateData2UI() {
        mAdapter.clearAndAddList(mData)
    }

    /**
     * Builds the spoken text from whichever parts are switched on in mSp, each followed by a
     * separator.
     */
    private fun speakPickInfo(sku: PickListResp.DataBean?) {
        if (sku == null) return
        val openSound = mSp.getString("isOpenSound")
        // Speech is skipped unless isOpenSound is "true", ignoring case.
        if (!openSound.equals("true", ignoreCase = true)) return
        val speed = this.getSharedPreferences("com.iflytek.setting", 0)
            .getString("speak_content_speed_preference", "0.2")
        val s: String
        val isSpaceSound = mSp.getString(AbstractSP.KEY_END_SYSTEM_SOUND_INDEX).equals("1", true)
        // 停顿时长（毫秒），不大于 0 时用逗号分隔
        val pause = if (isSpaceSound && StringUtil.isFloat(speed))
            (StringUtil.toFloat(speed) * 1000).toInt()
        else
            0
        s = if (pause > 0)
            "[p" + pause + "]"
        else
            "，"
        val announcements = StringBuilder()
        if (mSp.getString("isPlayBin").equals("true", true)) {
            // Hyphens in the bin are replaced with the spoken word for a dash before the bin is
            // read out.
            announcements.append(sku.bin.replace("-".toRegex(), "杠")).append(s)
        }
        if (mSp.getString("isPlaySku").equals("true")) {
            announcements.append(StringUtil.replaceNum(sku.sku_id)).append(s)
        }
        if (mSp.getString("isPlaySkuName").equals("true", ignoreCase = true)) {
            announcements.append(sku.sku_name).append(s)
        }
        if (mSp.getString("isPlayColor").equals("true", ignoreCase = true)) {
            announcements.append(sku.properties_value).append(s)
        }
        if (mSp.getString("isPlayQty").equals("true", ignoreCase = true)) {
            // Any "+" in the quantity text is replaced with the spoken word for plus.
            announcements.append(sku.qty.toString().replace("\\+".toRegex(), "加")).append(s)
        }
        // Nothing is spoken when no part is enabled. Otherwise speech starts after a 50 ms delay.
        if (announcements.isNotEmpty()) {
            mHandler.postDelayed({ speak(announcements.toString()) }, 50)
        }
    }

    override fun getEachTag(): String {
        return "PICK_EACH"
    }

    override fun pageName(): String {
        return "列表拣"
    }

    /**
     * Receives the row chosen for a scanned SKU, or null when no row fits.
     */
    interface InnerCallback {
        fun callback(sku: PickListResp.DataBean?)
    }

    companion object {
        /**
         * Request code for the settings page, checked in onActivityResult.
         */
        private const val REQUEST_CODE_SETTING = 1000
    }
}
