/*
 * Runs a warehouse screen for checking out grouped order waves. The operator scans a wave or carry
 * code, picks a bin when the wave is split into bins, scans items or skips item scanning, and
 * enters a quantity; the screen then posts the check and prints express labels. The loaded wave is
 * held in mWaveBean. mCurrentBinId selects a bin, and currentOrder exposes the first order of that
 * bin or of the wave, whose items doSkuEnter matches and doCheck marks. doOrderQtyEnter stores the
 * returned orders in mIos for printing and reprinting, then either reloads the wave or runs the
 * invalid-order check. Each state change rebuilds the whole adapter list through
 * transformAdapterData.
 */
package com.tortarel.JustErp.app.wms.erp.checkout.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.view.View.OnClickListener
import android.view.View.OnLongClickListener
import android.widget.Button
import android.widget.CompoundButton
import android.widget.CompoundButton.OnCheckedChangeListener
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.TextView.OnEditorActionListener

import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.customview.PackageView
import com.tortarel.JustErp.app.wms.erp.checkout.adapter.CheckoutGroupSkuAdapter
import com.tortarel.JustErp.app.wms.erp.checkout.adapter.CheckoutGroupSkuAdapter.OnActionListener
import com.tortarel.JustErp.app.wms.erp.checkout.model.CheckoutGroupBean
import com.tortarel.JustErp.app.wms.erp.checkout.model.GroupWaveCheckReqBean
import com.tortarel.JustErp.app.wms.erp.checkout.model.GroupWaveCheckRespBean
import com.tortarel.JustErp.app.wms.erp.checkout.model.GroupWaveReqBean
import com.tortarel.JustErp.app.wms.erp.checkout.model.GroupWaveRespBean
import com.tortarel.JustErp.app.wms.erp.checkout.model.InoutPackageBean
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpResultListActivity
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuListActivity
import com.tortarel.JustErp.common.ui.LongClickButton
import com.tortarel.JustErp.common.util.DecimalUtil
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.config.AppConfig
import com.tortarel.JustErp.lib.logic.config.WmsConfig
import com.tortarel.JustErp.lib.logic.model.DataWrapperItem
import com.tortarel.JustErp.lib.logic.model.SkuInfo
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.BaseReqBean
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.util.CommonRequest
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.logic.util.Utility
import com.tortarel.JustErp.lib.logic.util.skuloader.Scan
import com.tortarel.JustErp.lib.small.RouterUtil
import com.tortarel.JustErp.lib.utils.CommonUtil
import com.tortarel.common_http.listener.DataListener
import com.tortarel.common_http.model.base.BaseResponse

import net.jaltador.small.Small

/**
 * The activity is its own click, editor-action and adapter listener. onClick and onEditorAction
 * therefore tell their sources apart by comparing view references with ===. The adapter reports
 * sku taps through onCheckOut and invalid-order taps through onInvalidOrderClick.
 */
class ErpCheckoutGroupActivity : ErpBaseActivity(), OnClickListener, OnEditorActionListener,
    OnActionListener {
    /**
     * These are public rather than private, like mEtBindId, mRlBindId and mEtPrint, so code
     * outside the class can reach them. The field takes a wave number or a carry code.
     */
    lateinit var mEtWaveId: EditText
    lateinit var mEtBindId: EditText
    private lateinit var mEtSkuId: EditText
    private lateinit var mEtOrderQty: EditText
    lateinit var mEtPrint: EditText

    private lateinit var mRvCheckInfo: RecyclerView
    private lateinit var mLlCheckSku: LinearLayout
    private lateinit var mSsCheckSku: SwitchCompat
    private lateinit var mBtnFinish: LongClickButton
    private lateinit var mIvSetting: ImageView
    private lateinit var mRlExpressChoose: RelativeLayout
    private lateinit var mTvExpressName: TextView
    private lateinit var mRlWaveId: RelativeLayout
    lateinit var mRlBindId: RelativeLayout
    private lateinit var mRlSkuId: RelativeLayout
    private lateinit var mRlOrderQty: RelativeLayout
    private lateinit var mRlPrint: RelativeLayout

    private lateinit var mBtnReprint: Button
    @JvmField
    var mWaveId = 0
    /**
     * Holds the sku_id of the sku most recently marked by doCheck. reset() clears it.
     */
    private var mLastSkuId: String? = null
    private lateinit var mBtnNewWave: Button

    /**
     * Request codes for startActivityForResult. onActivityResult dispatches on them to handle the
     * express picker, the multi-attribute sku picker and the settings screen.
     */
    private val KEY_CHOOSE_LC = 100
    private val KEY_CHOOSE_SKU = 105
    private val KEY_SETTING = 106

    /**
     * Id of the express chosen in the picker. It stays null until a choice is made and is sent as
     * is with both the wave request and the check request.
     */
    private var mLcId: String? = null
    /**
     * Picker menu built by initLcInfo. Entry 0 is the auto-match item and companies follow at
     * 1..n, so the index the picker returns reads straight into this array.
     */
    private var mLcArray = JSONArray()
    /**
     * Zero-based key into mWaveBean.localBinMap: the bin number the user typed minus one, or -1
     * while no bin is chosen.
     */
    private var mCurrentBinId = -1 //当前扫描到的第几个bin
    /**
     * reset() swaps in a fresh bean to drop the wave. transformAdapterData and the buttons consult
     * isValid on it before acting.
     */
    internal var mWaveBean = GroupWaveRespBean()
    /**
     * Orders returned by the last successful CheckOutGroupWave call. doRePrint and printNextOrders
     * print from this list, and doPrintEnter refuses to run while it is empty.
     */
    private val mIos: MutableList<GroupWaveRespBean.OrderBean> = ArrayList()

    private lateinit var mTvMultiPackageInfo: TextView
    private lateinit var mPackageView: PackageView
    private lateinit var mLlMultiPackageInfo: LinearLayout
    private lateinit var mTvPackageSuggest: TextView

    /**
     * Its content is always replaced whole through refreshData(transformAdapterData(...)), never
     * patched item by item.
     */
    internal val mAdapter = CheckoutGroupSkuAdapter(this)

    /**
     * Whether sku scanning is on. It is read once from shared preferences and written back by the
     * switch listener.
     */
    private var isCheckSku = JustSP.get().getBoolean("checkout_tuan_sku_switch")

    /**
     * Whether sku codes are shown after sku ids. It is re-read from preferences when the settings
     * screen returns.
     */
    private var isShowSkuCode = JustSP.get().getBoolean("key_checkout_group_show_sku_code")
    /**
     * initView must run before initListener and initData, since both touch the lateinit views it
     * assigns.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_erp_checkout_group)

        initView()
        initListener()
        initData()
    }

    /**
     * Undoes the registerPrintBroadcast call made in initData.
     */
    override fun onDestroy() {
        super.onDestroy()
        unRegisterPrintBroadcast()
    }

    private fun initView() {
        mRlExpressChoose = findViewById(R.id.rl_express_choose)
        mTvExpressName = findViewById(R.id.tv_express_name)
        mSsCheckSku = findViewById(R.id.ss_switch_check_sku)
        mRlWaveId = findViewById(R.id.rl_wave_id)
        mEtWaveId = findViewById(R.id.et_wave_id)
        mRlBindId = findViewById(R.id.rl_bind_id)
        mEtBindId = findViewById(R.id.et_bind_id)
        mRlSkuId = findViewById(R.id.rl_sku_id)
        mEtSkuId = findViewById(R.id.et_sku_id)
        mRlOrderQty = findViewById(R.id.rl_order_qty)
        mEtOrderQty = findViewById(R.id.et_order_qty)
        mBtnReprint = findViewById(R.id.btn_reprint)
        mBtnFinish = findViewById(R.id.btn_checkout_finish)
        mBtnNewWave = findViewById(R.id.btn_new_wave)
        mRlPrint = findViewById(R.id.rl_print)
        mEtPrint = findViewById(R.id.et_print)
        mLlCheckSku = findViewById(R.id.ll_switch_check_sku)
        mIvSetting = findViewById(R.id.top_right_setting)
        mRvCheckInfo = findViewById(R.id.rv_check_info)
        mPackageView = findViewById(R.id.package_view)
        mLlMultiPackageInfo = findViewById(R.id.ll_input_multi_package_group)
        mTvMultiPackageInfo = findViewById(R.id.tv_multi_package_group)
        mTvPackageSuggest = findViewById(R.id.tv_package_suggest)
        // The settings icon is made visible here so onClick can open the settings screen from it.
        mIvSetting.visibility = View.VISIBLE
    }

    private fun initListener() {
        addEditChangTextListener(mEtWaveId)
        addEditChangTextListener(mEtBindId)
        addEditChangTextListener(mEtSkuId)
        addEditChangNumTextListener(mEtOrderQty)


        mEtWaveId.setOnEditorActionListener(this)
        mEtBindId.setOnEditorActionListener(this)
        mEtSkuId.setOnEditorActionListener(this)
        mEtPrint.setOnEditorActionListener(this)
        mRlExpressChoose.setOnClickListener(this)
        mBtnReprint.setOnClickListener(this)
        mBtnNewWave.setOnClickListener(this)
        mIvSetting.setOnClickListener(this)
        // When AUTO_PICK_SKIP equals "true" (case ignored), the finish button reacts only to a
        // long press set up with setLongClickTime(1000). Otherwise a plain click goes through
        // onClick. Both paths reach finishGroup, which still asks for confirmation.
        if (StringUtil.equalsIgnoreCase(JustSP.get().getString("AUTO_PICK_SKIP"), "true")) {
            mBtnFinish.setLongClickTime(1000)
            mBtnFinish.setOnLongClickListener(OnLongClickListener {
                finishGroup()
                true
            })
        } else {
            mBtnFinish.setOnClickListener(this)
        }
        // The Handler's callback runs doOrderQtyEnter and returns true to mark the message
        // handled. setNumEditView decides when the message is sent.
        setNumEditView(mEtOrderQty, Handler(Handler.Callback { doOrderQtyEnter();true }))

        mSsCheckSku.isChecked = isCheckSku
        // Toggling sku scanning persists the choice, shows or hides the sku field and recomputes
        // whether the sku list is shown. It then calls reset(), so any wave in progress is
        // dropped.
        mSsCheckSku.setOnCheckedChangeListener(object : OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                isCheckSku = isChecked
                JustSP.get().putBoolean("checkout_tuan_sku_switch", isCheckSku)
                mRlSkuId.visibility = if (isCheckSku) View.VISIBLE else View.GONE
                mAdapter.setShowSkuList(isShowSkuList())
                reset()
            }
        })

        // When package input finishes, focus moves to the quantity field. The info box is shown
        // only when the builder has text and is emptied and hidden otherwise.
        mPackageView.setListener(object : PackageView.OnPackageViewListener {
            override fun onPackageFinish() {
                setFocusAndSetTextNoDelay(mEtOrderQty, null)
            }

            override fun onShowInfo(packageInfoSb: StringBuilder) {
                if (StringUtil.isNotEmpty(packageInfoSb)) {
                    mTvMultiPackageInfo.text = packageInfoSb
                    mLlMultiPackageInfo.visibility = View.VISIBLE
                } else {
                    mTvMultiPackageInfo.text = ""
                    mLlMultiPackageInfo.visibility = View.GONE
                }
            }
        })
        // The package view starts in init(false). doCheck and setFocus() re-init it with true when
        // package input is needed, and a successful check returns it to false.
        mPackageView.init(false)
        mTvMultiPackageInfo.text = null
        mLlMultiPackageInfo.visibility = View.GONE
    }

    private fun initData() {
        title = "组团验货(" + JustSP.get().getUserName() + ")"
        initLcInfo()
        zhuTxt.setImageResource(if (isByEach) R.drawable.icon_scan_zhu else R.drawable.icon_scan_zhu_off)
        mBtnFinish.visibility =
            if (WmsConfig.getInstance().config.NotAllowFinishWave) View.GONE else View.VISIBLE
        setFocus(mEtWaveId)

        mRlSkuId.visibility = if (isCheckSku) View.VISIBLE else View.GONE

        // Unless the intent carries an extra under that fixed key, a non-empty "waveId" extra is
        // written into the wave field. An editor action is then fired on the field so the normal
        // wave lookup path runs.
        if (!intent.hasExtra("NTeRQWvye18AkPd6G")) {
            intent.extras?.let { extra ->
                if (extra.containsKey("waveId")) {
                    val waveId = extra.getString("waveId")
                    if (!StringUtil.isEmpty(waveId)) {
                        mEtWaveId.setText(waveId)
                        mEtWaveId.onEditorAction(KeyEvent.KEYCODE_ENTER)
                    }
                }
            }
        }

        // The adapter flags are set before the first refreshData so the initial list already
        // reflects them. With no wave loaded, that list is a single summary row with zero counts.
        mAdapter.setShowSkuCode(isShowSkuCode)
        mAdapter.setShowSkuList(isShowSkuList())
        mAdapter.setOnActionListener(this)
        mRvCheckInfo.layoutManager = LinearLayoutManager(this)
        mRvCheckInfo.adapter = mAdapter
        mAdapter.refreshData(transformAdapterData())

        registerPrintBroadcast()
        //设置按键
        zhuTxt.setOnClickListener(View.OnClickListener { switchByeach() })
    }

    /**
     * Enter on the wave, bin, sku or print field routes to its handler. The method returns true
     * for every call, so all editor actions, even non-Enter ones, are consumed.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (isKeyEnter(actionId, event)) {
            if (v === mEtWaveId) {
                doWaveEnter(false)
            } else if (v === mEtBindId) {
                doBindEnter()
            } else if (v === mEtSkuId) {
                doSkuEnter(false)
            } else if (v === mEtPrint) {
                doPrintEnter()
            }
        }
        return true
    }

    /**
     * Posts the wave key, its type and mLcId to GetGroupWaveInfo. isReCheck is passed to
     * GroupWaveInfoListener; it is true only when doOrderQtyEnter reloads the wave after a partial
     * check.
     */
    private fun doWaveEnter(isReCheck: Boolean) {
        var waveKey: String = StringUtil.formatInput(mEtWaveId.text.toString())
        if (StringUtil.isEmpty(waveKey)) {
            showToast("组团批次号不能为空！")
            return
        }
        var type = TYPE_WAVE_ID
        // When isCarryCode accepts the input, the type becomes TYPE_CARRY_CODE and the first four
        // characters are dropped before sending; a 10-character code is sent as its last six.
        if (isCarryCode(waveKey)) {
            type = TYPE_CARRY_CODE
            waveKey = waveKey.substring(4)
        }
        JustRequestUtil.postWebapi(
            this,
            "/webapi/WmsApi/CheckOut/GetGroupWaveInfo",
            BaseReqBean(
                GroupWaveReqBean(
                    waveKey, type, mLcId
                )
            ),
            GroupWaveInfoListener(isReCheck, this)
        )
    }

    /**
     * Picks the next input after a wave is loaded. With sku scanning on, that is the sku field.
     * Otherwise, if package input is needed, the package view is re-initialised with true and its
     * info box hidden; if not, the quantity field is cleared and focused.
     */
    internal fun setFocus() {
        if (isCheckSku) {
            //sku开启聚焦到sku那里
            setFocus(mEtSkuId)
        } else {
            if (mPackageView.isInputPackage) {
                setFocus(mEtSkuId, false)
                mPackageView.init(true)
                mTvMultiPackageInfo.text = null
                mLlMultiPackageInfo.visibility = View.GONE
            } else {
                setFocusAndSetTextNoDelay(mEtOrderQty, null)
            }
        }
    }

    /**
     * Bins are typed one-based but localBinMap is keyed zero-based, so typing "3" looks up key 2.
     * An unknown bin clears the field. A known bin becomes mCurrentBinId, and the list is redrawn
     * for that bin's first order.
     */
    private fun doBindEnter() {
        val bid: String = StringUtil.formatInput(mEtBindId.text.toString())
        if (StringUtil.isEmpty(bid)) {
            showToast("柜号不能为空")
            return
        }
        val binId = StringUtil.toInt(bid)

        // The wave must carry a bin map with at least one bin before any bin number is accepted.
        if (mWaveBean.localBinMap == null || mWaveBean.localBinMap.size == 0) {
            showToast("批次柜号信息异常")
            return
        }
        if (!mWaveBean.localBinMap.containsKey(binId - 1)) {
            mEtBindId.setText("")
            showToast("请输入正确柜号")
            return
        }
        mCurrentBinId = binId - 1
        //更新sku
        mAdapter.refreshData(transformAdapterData())
        if (isCheckSku) {//如果开启sku扫描
            setFocus(mEtSkuId)
        } else {
            setFocus(mEtOrderQty)
        }
    }

    /**
     * With isSkuId true, only an exact sku_id match in the current order is accepted. This is the
     * re-entry path after a server lookup or the picker. With isSkuId false, the scan is tried in
     * turn as sku_id, sku_code, an entry of otherSkuIds and, when enabled, a sub-pack id. If all
     * fail, the server is asked.
     */
    private fun doSkuEnter(isSkuId: Boolean) {
        val skuId = Utility.formatSkuId(mEtSkuId)
        if (StringUtil.isEmpty(skuId)) {
            showToast("商品编码不能为空")
            return
        }
        // In a bin-split wave a bin must be chosen first, since currentOrder reads the bin's list
        // with !! and would throw for a missing key.
        if (mWaveBean.isLitterGroup() && mWaveBean.localBinMap[mCurrentBinId] == null) {
            setFocusAndSetText(mEtSkuId, null)
            showToast("请先输入柜号")
            setFocus(mEtBindId)
            return
        }
        // All matching below searches only the items of currentOrder, the first order of the
        // chosen bin or of the wave.
        val order = currentOrder
        var sku: GroupWaveRespBean.SkuBean? = null

        //通过skuId匹配sku
        for (tmp in order.items) {
            if (StringUtil.equalsIgnoreCase(skuId, tmp.sku_id)) {
                sku = tmp
                break
            }
        }
        if (isSkuId && sku == null) {
            setFocusAndSetText(mEtSkuId, null)
            showToast("不包含该商品")
            return
        }

        if (!isSkuId) {
            //通过skuCode匹配sku(可能多个,取没有验货的那个)
            if (sku == null) {
                // Among items sharing the scanned sku_code, the last unchecked one wins. If all of
                // them are checked, the first match is used and later reported as already checked.
                // For example, items A (checked), B and C with the same code resolve to C.
                var matchSku: GroupWaveRespBean.SkuBean? = null
                for (obt in order.items) {
                    if (StringUtil.equalsIgnoreCase(skuId, obt.sku_code)) {
                        if (matchSku == null) {
                            matchSku = obt
                        }
                        if (!obt.isChecked) {
                            sku = obt
                        }
                    }
                }
                if (sku == null) {
                    sku = matchSku
                }
            }
            if (sku == null) {
                out@ for (obt in order.items) {
                    //判断条码
                    if (!CommonUtil.isEmptyList(obt.otherSkuIds)) {
                        for (itemSkuId in obt.otherSkuIds) {
                            if (StringUtil.equalsIgnoreCase(skuId, itemSkuId)) {
                                sku = obt
                                break@out
                            }
                        }
                    }
                }
            }
            // Sub-pack ids are only tried when ProducedBatchSkuPack is on in the WMS config.
            if (sku == null && WmsConfig.getInstance().getConfig().ProducedBatchSkuPack) {
                out@ for (obt in order.items) {
                    //判断子包装
                    if (!CommonUtil.isEmptyList(obt.skuPacks)) {
                        for (pack in obt.skuPacks) {
                            if (StringUtil.equalsIgnoreCase(skuId, pack.subPackId)) {
                                sku = obt
                                break@out
                            }
                        }
                    }
                }
            }
        }

        // An item that is already checked only triggers a toast and clears the field. Otherwise
        // the field is cleared before doCheck so the next scan starts empty.
        if (sku != null) {
            if (sku.isChecked) {
                showToast("该商品已验")
                setFocusAndSetTextNoDelay(mEtSkuId, null)
            } else {
                //验货
                setFocusAndSetTextNoDelay(mEtSkuId, null)
                doCheck(sku)
            }
        } else if (!isSkuId) {
            //本地未匹配到，查询商品信息
            CommonRequest.getSkuInfoJson(
                this,
                Scan.Checkout,
                skuId,
                AppConfig.getMapVal("owner_co_id"),
                AppConfig.getMapVal("owner_co_name"),
                true
            ) { info ->
                if (info == null) {
                    // A null result or a failed lookup clears the sku field and shows an error
                    // dialog. In both cases nothing is marked.
                    setFocusAndSetText(mEtSkuId, null)
                    DialogJst.showError(mBaseActivity, "数据异常", 3)
                    return@getSkuInfoJson
                }
                if (!info.IsSuccess) {
                    setFocusAndSetText(mEtSkuId, null)
                    DialogJst.showError(this@ErpCheckoutGroupActivity, info.ErrorMsg, 3)
                    return@getSkuInfoJson
                }
                // On success, Obj is cast to SkuInfo. When one-to-many picking is on and more than
                // one sku code item comes back, the items are saved as temp data and
                // ErpSkuListActivity opens. Its pick returns through onActivityResult under
                // KEY_CHOOSE_SKU.
                val skuInfo = info.Obj as SkuInfo
                //多属性选择
                if (WmsConfig.getInstance().config.checkoutonetomoreskupick && skuInfo.skuCodeItems != null
                    && skuInfo.skuCodeItems.size > 1
                ) {
                    val intent = Intent()
                    val bundle = Bundle()
                    bundle.putString("skuCodeItems", "1")
                    intent.putExtras(bundle)
                    intent.setClass(this@ErpCheckoutGroupActivity, ErpSkuListActivity::class.java)
                    JustSP.get().saveTempData(skuInfo.skuCodeItems.toJSONString())
                    startActivityForResult(intent, KEY_CHOOSE_SKU)
                    setFocusAndSetText(mEtSkuId, "")
                    return@getSkuInfoJson
                }
                // The resolved SkuId is written back and matched with isSkuId true, which never
                // calls the server, so this path cannot recurse.
                mEtSkuId.setText(skuInfo.SkuId)
                doSkuEnter(true)
            }
        }
    }

    /**
     * Marks the sku with setCheckedByEach in per-piece mode or with setChecked otherwise, then
     * redraws the list. Once every item of the current order reports isChecked, focus moves to
     * package scanning when package input is needed, or to the quantity field. Otherwise focus
     * stays put for the next scan.
     */
    private fun doCheck(sku: GroupWaveRespBean.SkuBean) {
        playEnd()
        if (isByEach) {
            sku.setCheckedByEach()
        } else {
            sku.setChecked()
        }

        // Passing sku_id makes getSkuInfoText colour that line as the current scan.
        mAdapter.refreshData(transformAdapterData("", sku.sku_id))
        mLastSkuId = sku.sku_id
        var done = true
        for (item in currentOrder.items) {
            if (!item.isChecked) {
                done = false
                break
            }
        }
        //全部验完
        if (done) {
            if (mPackageView.isInputPackage) {
                setFocus(mEtSkuId, false)
                mPackageView.init(true)
                mTvMultiPackageInfo.text = null
                mLlMultiPackageInfo.visibility = View.GONE
                setFocusAndSetTextNoDelay(mPackageView.etPackage, null)
            } else {
                setFocusAndSetTextNoDelay(mEtOrderQty, null)
            }
        }
    }

    /**
     * Validates the quantity and posts the check to CheckOutGroupWave. The quantity is compared
     * against the number of orders in the chosen bin for a bin-split wave, or in ios otherwise. A
     * bin holding 4 orders rejects 5.
     */
    private fun doOrderQtyEnter() {
        val qty = StringUtil.formatInput(mEtOrderQty.text.toString())
        if (StringUtil.isEmpty(qty)) {
            setFocusAndSetTextNoDelay(mEtOrderQty, null)
            showToast("数量不能为空！")
            return
        }
        if (!StringUtil.isPositiveIntegerNoZero(qty)) {
            setFocusAndSetTextNoDelay(mEtOrderQty, null)
            showToast("数量必须大于0小于1亿！")
            return
        }
        val qtyNum = StringUtil.toInt(qty)
        var packageMaterialJsonStr = ""
        if (mWaveBean.isLitterGroup()) {
            val items = mWaveBean.localBinMap[mCurrentBinId]
            // When no bin is chosen, items is null and the bin bound is not applied.
            if (items != null && qtyNum > items.size) {
                setFocusAndSetTextNoDelay(mEtOrderQty, null)
                showToast("数量超过该柜中订单数")
                return
            }
        } else {
            if (qtyNum > mWaveBean.ios.size) {
                showToast("数量超过该批次订单数")
                setFocusAndSetTextNoDelay(mEtOrderQty, null)
                return
            }
        }
        // When package input is on, at least one scanned package material is required, and it is
        // sent as a JSON string. Otherwise an empty string is sent.
        if (mPackageView.isInputPackage) {//最后拿到json传到后台就行
            if (mPackageView.packageMaterial.isEmpty()) {
                showToast("请先扫描包装材料")
                mPackageView.init(true)
                mTvMultiPackageInfo.text = null
                mLlMultiPackageInfo.visibility = View.GONE
                return
            }

            packageMaterialJsonStr = JSON.toJSONString(mPackageView.packageMaterial)
        }
        // The bin index is sent only for bin-split waves and is 0 otherwise. mLcId goes out as is,
        // even when null.
        JustRequestUtil.postWebapi(
            this,
            "/webapi/WmsApi/CheckOut/CheckOutGroupWave",
            BaseReqBean(
                GroupWaveCheckReqBean(
                    mWaveBean.wave_id,
                    mWaveBean.isLitterGroup(),
                    if (mWaveBean.isLitterGroup()) mCurrentBinId else 0,
                    qtyNum,
                    mLcId,
                    packageMaterialJsonStr
                )
            ),
            object : DataListener<GroupWaveCheckRespBean>() {
                override fun onSuccess(
                    eventId: Int,
                    response: BaseResponse<GroupWaveCheckRespBean>
                ) {
                    // A success needs both the success flag and data. The package view is reset to
                    // false, and the reprint button and print field appear.
                    if (response.isSuccess && response.hasData()) {
                        playEnd()
                        mPackageView.init(false)
                        mTvMultiPackageInfo.text = null
                        mLlMultiPackageInfo.visibility = View.GONE
                        mBtnReprint.visibility = View.VISIBLE
                        mRlPrint.visibility = View.VISIBLE
                        mIos.clear()
                        var doIoId = ""
                        // mIos is refilled from the response, and express labels are printed for
                        // each returned order. The first io id is then used to fetch a package
                        // material suggestion.
                        if (CommonUtil.isNotEmptyList(response.data.ios)) {
                            mIos.addAll(response.data.ios)
                            //打印ioid用的
                            val ioIds: MutableList<String> = ArrayList()
                            for (io in mIos) {
                                ioIds.add(io.io_id.toString())
                            }
                            //查询包装结果
                            if (ioIds.isEmpty()) {
                                doIoId = ""
                            } else {
                                doIoId = ioIds[0]
                            }
                            printExpress(ioIds)
                            // When the returned order count equals the wave's ios count, the wave
                            // is complete: focus goes to the print field and invalid orders are
                            // checked. Otherwise the bin and input fields are cleared, and the
                            // same wave is fetched again with isReCheck true.
                            if (mWaveBean.ios.size == mIos.size) {
                                //整个批次完结
                                setFocusAndSetText(mEtPrint, null)
                                doInvalidIosCheck(mWaveBean.wave_id)
                            } else {
                                //拉取新批次
                                resetLitterGroup()
                                doWaveEnter(true)
                            }
                        }
                        if (StringUtil.isNotEmpty(doIoId)) {
                            getPackageMaterialInfoByIoid(doIoId)
                        }

                        // Batch info from the response fills the summary row. When
                        // qtyAndEffectQtyDiff is set, the list is rebuilt without batch info, with
                        // invalid orders shown, and the server message is displayed.
                        mAdapter.refreshData(transformAdapterData(response.data.producedBatchInfo))
                        //如果返回了无效订单信息
                        if (response.data.qtyAndEffectQtyDiff) {
                            mAdapter.setShowInvalidOrder(true)
                            mAdapter.refreshData(transformAdapterData()) //刷新列表内容
                            DialogJst.showError(this@ErpCheckoutGroupActivity, response.msg, 3)
                        }
                    } else {
                        DialogJst.showError(this@ErpCheckoutGroupActivity, response.msg, 3)
                    }
                }

                override fun onFailure(
                    eventId: Int,
                    response: BaseResponse<GroupWaveCheckRespBean>
                ) {
                    DialogJst.showError(this@ErpCheckoutGroupActivity, response.msg, 3)
                }

            }
        )
    }

    //解析存货批次信息
    private fun getProductInfo(batchStr: String?): String? {
        // Expects a JSON object whose values are objects. Each inner pair becomes "key:value"
        // followed by "\n\r", and each outer entry ends with an extra "\n\r\n\n"; {"b1":{"x":1}}
        // gives "x:1\n\r\n\r\n\n". Null, empty or unparsable input returns null. A value that is
        // not an object stops parsing, and whatever was built so far is returned.
        var str: String? = null
        try {
            if (StringUtil.isNotEmpty(batchStr)) {
                val jo = JSONObject.parseObject(batchStr)
                if (jo != null) {
                    val keys: Iterator<String> = jo.keys.iterator()
                    while (keys.hasNext()) {
                        val key = keys.next()
                        val tmpObj = jo[key] as JSONObject
                        for ((key1, value) in tmpObj) {
                            str = (str ?: "") + key1 + ":" + value
                            str += "\n\r"
                        }
                        str += "\n\r\n\n"
                    }
                }
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        return str
    }

    /**
     * When the user tapped (isClick), this activity is the request context. After an automatic
     * check it is Small.getContext() instead. InvalidIosCheckListener receives the wave id, this
     * activity and the flag.
     */
    private fun doInvalidIosCheck(waveId: Long, isClick: Boolean = false) {
        JustRequestUtil.postWebapiList(
            if (isClick) this else Small.getContext(),
            "/webapi/WmsApi/CheckOut/CheckInoutErrInfoByWaveId",
            BaseReqBean(
                waveId
            ),
            InvalidIosCheckListener(waveId, this, isClick)
        )
    }

    /**
     * Shows a package material suggestion for one io id. Type 1 shows name and properties, and any
     * other type shows the SkuId. An empty SkuId or a failed request shows the no-suggestion text,
     * while a null response leaves the text unchanged.
     */
    private fun getPackageMaterialInfoByIoid(ioId: String) {
        val reqParams: MutableList<Any> = ArrayList()
        reqParams.add(ioId)
        JustRequestUtil.post(
            this, "/app/wms/outcheck/WaveCheckout_Checkout.aspx",
            "GetPackageMaterialInfoByIoid", reqParams,
            object : RequestCallBack<InoutPackageBean>() {
                override fun onSuccess(response: InoutPackageBean?, msg: String?) {
                    if (response == null) {
                        return
                    }
                    if (StringUtil.isNotEmpty(response.SkuId)) {
                        if (response.Type == 1) {
                            mTvPackageSuggest.text =
                                "包材信息：" + response.Name + ";" + response.Properties
                        } else {
                            mTvPackageSuggest.text = "包材信息：" + response.SkuId
                        }
                    } else {
                        mTvPackageSuggest.text = "包材信息：无推荐包材"
                    }
                }

                override fun onFailure(code: Int, msg: String?) {
                    mTvPackageSuggest.text = "包材信息：无推荐包材"
                }

            }
        )
    }

    /**
     * An empty input asks for confirmation before printing every order. The literal
     * "__PRINT_ALL__" prints every order without asking. Any other input is taken as the last
     * express number already printed, and printing resumes after it.
     */
    private fun doPrintEnter() {
        if (mIos.isEmpty()) {
            showToast("打印信息异常")
            return
        }
        val io = StringUtil.formatInput(mEtPrint.text.toString())
        if (StringUtil.isEmpty(io)) {
            DialogJst.sendConfrimMessage(
                this,
                "没有输入已打印的最后一个快递单号，请确认需要重新打印全部订单",
                object : DialogJst.OnActionListener {
                    override fun onConfirm() {
                        printNextOrders(null)
                    }

                    override fun onCancel() {}
                }
            )
            return
        }
        if (StringUtil.equalsIgnoreCase(io, "__PRINT_ALL__")) {
            printNextOrders(null)
            return
        }
        printNextOrders(io)
    }

    /**
     * Without lid, every order in mIos is printed. With lid, printing starts after the order whose
     * l_id matches. If that order has an lc_id, only later orders with the same lc_id are kept. If
     * lid matches no order, nothing is printed and an error is shown.
     */
    private fun printNextOrders(lid: String?) {
        var ignore = StringUtil.isEmpty(lid)
        var lcId = ""
        if (!ignore) {
            for (item in mIos) {
                if (lid == item.l_id) {
                    lcId = item.lc_id
                    break
                }
            }
        }
        // Trace with l_ids L1, L2, L3 and empty lc_ids, given L1: L1 flips ignore to true without
        // being added, then L2 and L3 are added. Given L1 with lc_ids X, Y, X: only L3 is added.
        val printList: MutableList<String> = ArrayList()
        for (item in mIos) {
            if (ignore && !StringUtil.isEmpty(lcId)) { //有指定id且转单了的
                if (lcId == item.lc_id) {
                    printList.add(item.io_id.toString())
                    continue
                }
            }else if (ignore && StringUtil.isEmpty(lcId)) { //有指定id但是没有转单的
                printList.add(item.io_id.toString())
                continue
            }
            else if (!StringUtil.isEmpty(lid)) {
                if (lid == item.l_id) {
                    ignore = true
                }
            }
        }

        if (printList.size == 0) {
            setErrorInfo("未找到任何需要打印的订单")
        } else {
            printExpress(printList)
        }
    }

    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK is handled. A cancelled picker or settings screen changes nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == KEY_CHOOSE_LC) {
                if (data == null) {
                    return
                }
                if (CommonUtil.isEmptyList(mLcArray)) {
                    return
                }
                // The "index" extra is parsed to an int and read directly from mLcArray, so 0
                // selects the lc_AUTO entry.
                val index = StringUtil.toInt(data.getStringExtra("index"))
                val item = mLcArray.getJSONObject(index)
                mLcId = item.getString("id")
                mTvExpressName.text = "当前：" + item.getString("text")
            } else if (requestCode == KEY_CHOOSE_SKU) {
                //选择sku
                if(data == null){
                    return
                }
                val skuId = data.getStringExtra("skuid")
                // doSkuEnter(true) matches the picked sku_id locally and never asks the server,
                // so the picker cannot open again for it.
                if (!StringUtil.isEmpty(skuId)) {
                    mEtSkuId.setText(skuId)
                    doSkuEnter(true)
                }
            }else if(requestCode == KEY_SETTING){
                // The settings screen writes the preference. Only a changed value updates the
                // adapter flag and forces a full rebind.
                val temp = JustSP.get().getBoolean("key_checkout_group_show_sku_code")
                if (temp != isShowSkuCode) {
                    isShowSkuCode = temp
                    mAdapter.setShowSkuCode(isShowSkuCode)
                    mAdapter.notifyDataSetChanged()//不调用这个方法sku不会消失
                }

            }
        }
    }

    override fun onClick(v: View?) {
        if (v === mRlExpressChoose) {
            val intent = Intent()
            val bundle = Bundle()
            bundle.putString("title", "选择快递")
            bundle.putString("menuJson", mLcArray.toJSONString())
            intent.setClass(this, ErpResultListActivity::class.java)
            intent.putExtras(bundle)
            startActivityForResult(intent, KEY_CHOOSE_LC)
            overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left)
        } else if (v === mBtnReprint) {
            doRePrint()
        } else if (v === mBtnFinish) {
            finishGroup()
        } else if (v === mBtnNewWave) {
            //重新开始
            if (mWaveBean.isValid) {
                DialogJst.sendConfrimMessage(
                    this,
                    "请确认需要重新开始新的批次",
                    object : DialogJst.OnActionListener{
                        override fun onConfirm() {
                            reset()
                        }

                        override fun onCancel() {
                        }

                    }
                )
            } else {
                reset()
            }
        } else if(v === mIvSetting){
            RouterUtil.startActivityForResult(this, "/wms/checkout/checkoutGroupSetting", KEY_SETTING)
        }
    }

    /**
     * Returns the screen to the wave-scan state. It drops the wave, the bin, the sku highlight,
     * the print input and the invalid-order display, then empties the list back to the zero
     * summary row.
     */
    internal fun reset() {
        mWaveBean = GroupWaveRespBean()
        mWaveId = 0
        mEtWaveId.setText(null)
        mRlBindId.visibility = View.GONE
        mEtPrint.setText(null)
        mLastSkuId = null
        resetLitterGroup()
        setFocus(mEtWaveId)
        mAdapter.setShowInvalidOrder(false)
        mAdapter.refreshData(transformAdapterData())//清空列表内容
    }

    /**
     * Clears the bin choice and the bin, sku and quantity fields but keeps mWaveBean and mIos. It
     * is used between partial checks within the same wave as well as by reset().
     */
    private fun resetLitterGroup() {
        mCurrentBinId = -1
        mEtBindId.setText(null)
        mEtSkuId.setText(null)
        mEtOrderQty.setText(null)
        mAdapter.refreshData(transformAdapterData())
    }

    /**
     * After confirmation, posts the current wave_id to FinishGroup, and FinishGroupCallBack
     * handles the reply. Without a valid wave, only an error message is shown.
     */
    private fun finishGroup() {
        if (mWaveBean.isValid) {
            DialogJst.sendConfrimMessage(
                this,
                "请确认需要当前验货的批次",
                object : DialogJst.OnActionListener {
                    override fun onConfirm() {
                        val reqPamas: MutableList<Any> = java.util.ArrayList()
                        reqPamas.add(mWaveBean.wave_id)
                        JustRequestUtil.post(
                            this@ErpCheckoutGroupActivity,
                            "/app/wms/outcheck/CheckoutGroup.aspx",
                            "FinishGroup",
                            reqPamas,
                            FinishGroupCallBack(this@ErpCheckoutGroupActivity)
                        )
                    }

                    override fun onCancel() {}
                }
            )
        } else {
            setErrorInfo("没有正在验货的组团批次")
        }
    }

    /**
     * After confirmation, sends every io id in mIos to printExpress. mIos is checked at confirm
     * time, and exceptions thrown by printExpress are shown as error text.
     */
    private fun doRePrint() {
        if (!mWaveBean.isValid) {
            setErrorInfo("批次信息为空，请稍候重试")
            return
        }
        DialogJst.sendConfrimMessage(this, "请确认需要补打快递单？", object : DialogJst.OnActionListener {
            override fun onConfirm() {
                if (mIos.isEmpty()) {
                    setErrorInfo("批次信息为空，请稍候重试")
                    return
                }
                val ioIds: MutableList<String> = java.util.ArrayList()
                val size = mIos.size
                for (i in 0..< size) {
                    ioIds.add(mIos.get(i).io_id.toString())
                }
                if (ioIds.size > 0) {
                    try {
                        printExpress(ioIds)
                    } catch (e: Exception) {
                        setErrorInfo(e.message)
                    }
                } else {
                    setErrorInfo("没有任何订单需要打印")
                }
            }

            override fun onCancel() {}
        })
    }

    /**
     * Builds mLcArray from _LogisticsCompanys, using keys as ids and values as text. With two
     * companies the indices are 0 (auto), 1 and 2. With none bound, an error is shown and the
     * array stays empty, so picker results are ignored.
     */
    private fun initLcInfo() {
        if (_LogisticsCompanys == null || _LogisticsCompanys.isEmpty()) {
            setErrorInfo("未绑定快递公司.请先到ERP->设置->物流(快递)公司及打印模版 绑定快递,然后退出APP")
            return
        }

        val keys: Set<String> = _LogisticsCompanys.keys
        var obj: JSONObject = JSONObject()
        obj.put("text", "- 自动匹配 -")
        obj.put("id", "lc_AUTO")
        obj.put("index", 0)
        mLcArray.add(obj)
        var index = 1
        for (key in keys) {
            obj = JSONObject()
            obj.put("text", _LogisticsCompanys[key])
            obj.put("id", key)
            obj.put("index", index++)
            mLcArray.add(obj)
        }
    }

    /**
     * The precondition is that, for a bin-split wave, mCurrentBinId is a key in localBinMap, and
     * that the bin's list or ios holds at least one order. Otherwise !! or get(0) throws.
     */
    private val currentOrder: GroupWaveRespBean.OrderBean
        //获取当前订单
        get() {
            return if (mWaveBean.isLitterGroup()) {
                mWaveBean.localBinMap[mCurrentBinId]!!.get(0)
            } else {
                mWaveBean.ios.get(0)
            }
        }

    /**
     * The per-sku rows appear only when sku scanning is on and GroupCheckoutBySku is enabled in
     * the WMS config.
     */
    private fun isShowSkuList(): Boolean {//是否显示sku列表
        return isCheckSku && WmsConfig.getInstance().getConfig().GroupCheckoutBySku
    }

    /**
     * 转换适配器数据
     * @param batchStr 存货批次信息
     * @param cruSkuId 当前扫描到的sku
     */
    internal fun transformAdapterData(batchStr: String? = null, cruSkuId: String? = null): ArrayList<DataWrapperItem> {
        var list: ArrayList<DataWrapperItem> = ArrayList()
        if (!mWaveBean.isValid()) {
            //没有批次，显示一个空界面
            val bean = CheckoutGroupBean()
            bean.waitCheckQty = "0"
            bean.totalQty = "0"
            list.add(DataWrapperItem(1, bean))
        }else {
            val bean = CheckoutGroupBean()
            //批次信息
            bean.waitCheckQty = "${mWaveBean.ios.size}"
            bean.totalQty = "${mWaveBean.total_order_count}"
            //商品信息
            bean.skuInfo = getSkuInfoText(cruSkuId)
            //存货批次信息
            bean.batchInfo = getProductInfo(batchStr)
            //备注信息
            bean.remarkText = mWaveBean.remark

            list.add(DataWrapperItem(1, bean))

            if (isShowSkuList()) {
                //获取当前需要验货的订单
                var curOrder: GroupWaveRespBean.OrderBean? = null
                if (mWaveBean.isLitterGroup()) {
                    if (mCurrentBinId >= 0 && !CommonUtil.isEmptyList(mWaveBean.localBinMap[mCurrentBinId]) ) {
                        curOrder = mWaveBean.localBinMap[mCurrentBinId]!!.get(0);
                    }
                }else {
                    if (!CommonUtil.isEmptyList(mWaveBean.ios) ) {
                        curOrder = mWaveBean.ios.get(0);
                    }
                }
                if (curOrder != null) {
                    for (sku in curOrder.items) {
                        list.add(DataWrapperItem(2, sku))
                    }
                }

            }
        }
        return list
    }

    /**
     * Builds an HTML string of the current order's items, separated by "<br>". In per-piece mode
     * each line reads "id x checked/total", for example "A x 1/3". In other mode it is "id x qty".
     * The sku code is added in full-width brackets when enabled.
     */
    private fun getSkuInfoText(curSkuId: String? = ""): String {
        if (!mWaveBean.isValid) return ""
        //获取当前需要验货的订单
        var curOrder: GroupWaveRespBean.OrderBean? = null
        if (mWaveBean.isLitterGroup()) {
            if (mCurrentBinId >= 0 && !CommonUtil.isEmptyList(mWaveBean.localBinMap[mCurrentBinId]) ) {
                curOrder = mWaveBean.localBinMap[mCurrentBinId]!!.get(0);
            }
        }else {
            if (!CommonUtil.isEmptyList(mWaveBean.ios) ) {
                curOrder = mWaveBean.ios.get(0);
            }
        }
        val builder: StringBuilder = StringBuilder()
        if (curOrder != null) {
            for (sku in curOrder.items) {
                if (builder.length > 0) builder.append("<br>")
                var checked = sku.isChecked
                // Outside per-piece mode, the just-scanned sku is red. Checked items, and the
                // just-scanned sku in per-piece mode, are blue.
                if (StringUtil.equals(curSkuId, sku.sku_id) && !isByEach) {
                    builder.append("<font color='#FF3600'>")// 红色
                    checked = true
                }else if (checked || (StringUtil.equals(curSkuId, sku.sku_id) && isByEach)) { //验完后或者逐个验货时进行高亮显示
                    builder.append("<font color='#0c9af8'>") //蓝色
                    checked = true
                }
                if (isByEach) { //逐个验货
                    builder.append(sku.sku_id)
                    builder.append(" x ")
                    builder.append(DecimalUtil.getShowBigDecimal(sku.localCheckQty).toString() + "/" + DecimalUtil.getShowBigDecimal(sku.qty).toString())
                } else {
                    builder.append(sku.sku_id)
                    builder.append(" x ")
                    builder.append(DecimalUtil.getShowBigDecimal(sku.qty)) //sku数量
                }
                //显示商品编码
                if (isShowSkuCode && !StringUtil.isEmpty(sku.sku_code)) {
                    builder.append("（")
                    builder.append(sku.sku_code)
                    builder.append("）")
                }
                // Both colour branches set checked to true, and an already checked item always
                // takes the blue branch. The closing tag therefore appears exactly when an opening
                // tag was written.
                if (checked) {
                    builder.append("</font>") //颜色结束
                }
            }
        }
        return builder.toString()
    }

    /**
     * A tap on the invalid-order entry reruns the invalid-order check with this activity as
     * context.
     */
    override fun onInvalidOrderClick() {
        doInvalidIosCheck(mWaveBean.wave_id, true)
    }

    /**
     * Tapping a sku row marks it directly, skipping the scan matching in doSkuEnter.
     */
    override fun onCheckOut(position: Int, sku: GroupWaveRespBean.SkuBean) {
        //验货
        doCheck(sku)
    }

    protected override fun pageName(): String {
        return "组团验货"
    }

    companion object {
        /**
         * TYPE_WAVE_ID and TYPE_CARRY_CODE are the type strings doWaveEnter sends with the wave
         * key.
         */
        const val TYPE_WAVE_ID: String = "WaveId"
        const val TYPE_CARRY_CODE: String = "CarryCode"
        const val TYPE_SN: String = "SkuSn"
    }
}
