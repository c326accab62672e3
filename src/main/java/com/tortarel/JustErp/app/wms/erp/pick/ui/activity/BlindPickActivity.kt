/*
 * Runs a blind-pick screen in which a cart is scanned to load a wave, then goods are scanned and
 * picked from a temporary stock location into that wave. Input flows through two edit fields. The
 * product field first takes a code starting with "c---" to call loadWaveInfo, and after that takes
 * product codes that start the chain loadSkuInfo, onSkuCheck, loadSkuStockAndOrderCount,
 * onSkuStockLoad, loadOrderCount and onSkuOrderLoad. The quantity field's listener then calls
 * pick, and onPicked updates the counters and the picked list. Shared state (wave id, location id,
 * stock, matched quantity, sub-pack size) is cleared by reset once a wave ends or is reset.
 */
package com.tortarel.JustErp.app.wms.erp.pick.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.talnoto.view.NormalItemDecoration
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuListActivity
import com.tortarel.JustErp.app.wms.erp.onshelves.model.SkuBinInfoWhIdBean
import com.tortarel.JustErp.app.wms.erp.onshelves.model.WhInfo
import com.tortarel.JustErp.app.wms.erp.pick.model.response.BlindListResp
import com.tortarel.JustErp.app.wms.erp.pick.model.response.BlindOrderResp
import com.tortarel.JustErp.app.wms.erp.pick.model.response.BlindPickRespBean
import com.tortarel.JustErp.app.wms.erp.pick.model.response.FinishWaveResp
import com.tortarel.JustErp.app.wms.erp.pick.model.response.SkuStockBean
import com.tortarel.JustErp.app.wms.erp.pick.model.response.StatusResp
import com.tortarel.JustErp.app.wms.erp.pick.presenter.BlindPickPresenter
import com.tortarel.JustErp.common.util.DebugLog
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.config.WmsConfig
import com.tortarel.JustErp.lib.logic.model.SkuInfo
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.logic.util.QtyUtil
import com.tortarel.JustErp.lib.logic.util.SoundUtil
import com.tortarel.JustErp.lib.logic.util.Utility
import com.tortarel.JustErp.lib.logic.util.skuloader.SkuImageLoader
import com.tortarel.JustErp.lib.small.RouterUtil
import com.tortarel.JustErp.lib.style.BaseRecyclerAdapter
import com.tortarel.JustErp.lib.style.RecyclerViewHolder

class BlindPickActivity : ErpBaseActivity(), View.OnClickListener, BlindPickPresenter.IBlindPickView {

    private val TAG: String = "BlindPickActivity"
    /**
     * Request codes for the location chooser and the multi-code product list; onActivityResult
     * tells the two results apart by them.
     */
    private val CODE_WHID = 100
    private val CODE_SKU = 201

    internal lateinit var mPresenter: BlindPickPresenter
    /**
     * Filled by onWhIdLoad; nothing else in this class reads it.
     */
    private val mWhInfoList = ArrayList<WhInfo>()
    /**
     * Picked lines of the current wave; the header total and the adapter are both rebuilt from
     * this list by refreshPickList.
     */
    private val mData = ArrayList<BlindListResp.DataBean>()
    private var mAdapter: BaseRecyclerAdapter<BlindListResp.DataBean>? = null
    private var mWaveId = 0L //波次号
    private var mWhId = 2 //默认暂存仓
    /**
     * Cart code taken from the "c---" scan and sent again with resetRecordData.
     */
    private var mCarrayCode = ""

    /**
     * Smallest of the location's stock and the order demand for the scanned product; a pick may
     * not exceed it.
     */
    private var mSuitableQty = 0  //适合数量
    private var mCurSkuStock = 0  //当前商品暂存库存
    internal var mSubPackQty = 0  //子箱规


    //umeng
    internal var pickTs: Long = 0 //拣货
    private var byEachTs: Long = 0 //单个商品
    private var withQtyTs: Long = 0 //商品有数量
    private var loadWaveTs: Long = 0 //加载批次

    override fun pageName() = "盲拣批次"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_blindpick_layout)
        initView()
        initData()
    }

    override fun getEachTag() = TAG

    private fun initView() {
        initErpComponse()
        findViewById<RelativeLayout>(R.id.mWhChooseBtn).setOnClickListener(this)
        findViewById<TextView>(R.id.mResetBtn).setOnClickListener(this)
        findViewById<TextView>(R.id.mCommitBtn).setOnClickListener(this)

        addEditChangTextListener(findViewById<EditText>(R.id.mSkuEdit))
        addEditChangNumTextListener(findViewById<EditText>(R.id.mQtyEdit))

        // Runs before initData creates mAdapter, which is why refreshPickList calls the adapter
        // through a null-safe call.
        reset()

        // Tapping this label toggles by-each mode; in that mode the quantity row is hidden because
        // onSkuOrderLoad then submits a quantity of 1 on its own.
        zhuTxt.setOnClickListener {
            if (switchByeach()) {
                findViewById<RelativeLayout>(R.id.mQtyLayout).visibility = View.GONE
            } else {
                findViewById<RelativeLayout>(R.id.mQtyLayout).visibility = View.VISIBLE
            }
        }

        findViewById<EditText>(R.id.mSkuEdit).setOnEditorActionListener { v, actionId, event ->
            if (isKeyEnter(actionId, event)) {
                // A location id of -99 blocks every scan until a temporary location has been
                // chosen.
                if (mWhId == -99) {
                    showToast("请选择暂存位")
                    return@setOnEditorActionListener true
                }
                val barcode = findViewById<EditText>(R.id.mSkuEdit).text.toString().trim()
                // With no wave loaded, only a cart code is accepted. For example, "C---A12" loads
                // the wave for cart code "A12" at the current location.
                if (mWaveId <= 0L) { //车号流程
                    if (barcode.startsWith("c---") || barcode.startsWith("C---")) {
                        val code = barcode.substring(4)
                        mCarrayCode = code
                        loadWaveTs = System.currentTimeMillis()
                        mPresenter.loadWaveInfo(mCarrayCode, mWhId)
                    } else {
                        showToast("请先扫描车号")
                        setFocusAndSetTextNoDelay(findViewById<EditText>(R.id.mSkuEdit), "")
                    }
                } else { //商品编码流程
                    // Clears the previous product's figures so that a failed lookup cannot leave
                    // old limits in place for the quantity check.
                    mCurSkuStock = 0
                    mSuitableQty = 0
                    mSubPackQty = 0
                    withQtyTs = System.currentTimeMillis()
                    byEachTs = System.currentTimeMillis()
                    val skuCode = Utility.formatSkuId(findViewById<EditText>(R.id.mSkuEdit))
                    mPresenter.loadSkuInfo(barcode, skuCode)
                }
            }
            true
        }

        findViewById<EditText>(R.id.mQtyEdit).setOnEditorActionListener { v, actionId, event ->
            if (isKeyEnter(actionId, event)) {
                // A quantity makes sense only after a product lookup has succeeded and set
                // mSkuInfo.
                if (mSkuInfo == null) {
                    showToast("先扫描商品编码")
                    setFocusAndSetTextNoDelay(findViewById<EditText>(R.id.mSkuEdit), "")
                    return@setOnEditorActionListener true
                }
                val qty = StringUtil.toInt(findViewById<EditText>(R.id.mQtyEdit).text.toString())
                if (qty <= 0) {
                    showToast("请输入正确的数量！")
                    setFocusAndSetTextNoDelay(findViewById<EditText>(R.id.mQtyEdit), "")
                    return@setOnEditorActionListener true
                }

                // QtyUtil decides whether the number is acceptable; the pick is only sent from its
                // success callback.
                QtyUtil.checkQty(this@BlindPickActivity, qty, object : QtyUtil.OnQtyCheckListener {
                    override fun onSuccess() {
                        // This compares the entered number after the sub-pack multiplication used
                        // at the pick call, against the matched quantity from onSkuOrderLoad.
                        if (qty * (if (mSubPackQty > 0) mSubPackQty else 1) > mSuitableQty) {
                            showToast("数量超出匹配数")
                            setFocusAndSetTextNoDelay(findViewById<EditText>(R.id.mQtyEdit), "")
                            return
                        }
                        pickTs = System.currentTimeMillis()
                        // The server receives the quantity in units. For example, 3 boxes with a
                        // sub-pack of 12 sends 36, and it is rejected beforehand if the matched
                        // quantity is 30.
                        mPresenter.pick(mWaveId, mSkuInfo.SkuId, qty * if (mSubPackQty > 0) mSubPackQty else 1)
                    }

                    override fun onFail() {
                        setFocusAndSetTextNoDelay(findViewById<EditText>(R.id.mQtyEdit), "")
                    }
                })
            }
            true
        }

        findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = LinearLayoutManager(applicationContext)
        findViewById<RecyclerView>(R.id.mRecyclerView).addItemDecoration(NormalItemDecoration(resources.getColor(R.color.gray)))
    }

    private fun initData() {
        title = "盲拣批次"
        mPresenter = BlindPickPresenter(this)
        mPresenter.loadWhId()

        // The saved location is stored per user under the same key that onActivityResult writes;
        // without a saved value, location 2 is used by default.
        val json = JustSP.get().getString(TAG + "_whinfo_" + JustSP.get().userID)
        if (StringUtil.isNotEmpty(json)) {
            val info = JSON.parseObject(json, WhInfo::class.java)
            if (info != null) {
                mWhId = StringUtil.toInt(info.wh_id)
                findViewById<TextView>(R.id.mWhNameTV).text = info.name
            }
        } else {
            mWhId = Integer.parseInt("2")
            findViewById<TextView>(R.id.mWhNameTV).text = "销退暂存位"
        }

        // Binds one picked product per row; the image is loaded only when a picture URL exists.
        mAdapter = object : BaseRecyclerAdapter<BlindListResp.DataBean>(this, R.layout.adapter_blindlist_layout) {
            override fun bindData(holder: RecyclerViewHolder, position: Int, item: BlindListResp.DataBean) {
                holder.setText(R.id.sku_id, item.sku_id)
                holder.setText(R.id.sku_name, item.name)
                holder.setText(R.id.sku_style, item.properties_value)
                holder.setText(R.id.tv_qty, item.qty.toString())
                if (!StringUtil.isEmpty(item.pic)) {
                    SkuImageLoader.gotoShowImgActUrl(mContext, item.pic, holder.getView<View>(R.id.sku_img) as ImageView, false)
                }
            }
        }
        findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter
    }

    /**
     * Adds the current wave id to the page's analytics extras.
     */
    override fun pageExt(): MutableMap<String, Any> {
        val ext = super.pageExt()
        ext["wave_id"] = mWaveId
        return ext
    }

    override val context: Activity get() = this

    override fun onWhIdLoad(success: Boolean, msg: String?, list: List<WhInfo>?) {
        if (success && list != null) {
            mWhInfoList.clear()
            mWhInfoList.addAll(list)
        }
    }

    /**
     * On success the wave, its location and its already-picked lines replace the local state, so
     * that picking on a cart resumes where it stopped.
     */
    override fun onWaveLoad(success: Boolean, msg: String?, resp: BlindListResp?) {
        if (success && resp != null) {
            mWaveId = resp.wave_id
            title = "盲拣批次($mWaveId)"
            // The location comes from the server response and overrides the one chosen on this
            // device.
            mWhId = resp.wh_id
            findViewById<TextView>(R.id.mWhNameTV).text = resp.wh_name

            setFocusAndSetTextNoDelay(findViewById<EditText>(R.id.mSkuEdit), "")
            mData.clear()
            if (resp.data != null) {
                mData.addAll(resp.data!!)
            }
            refreshPickList()
            SoundUtil.getInstance().playEnd()
            if (loadWaveTs > 0L) {
                UMengEvent.pickBlindLoadwave(System.currentTimeMillis() - loadWaveTs)
                loadWaveTs = 0L
            }
        } else {
            DialogJst.showError(this, if (StringUtil.isEmpty(msg)) "请求失败，请稍候再试" else msg, 3)
        }
    }

    /**
     * Moves the line of the product currently scanned to the top of the list and then redraws it.
     * If several lines match case-insensitively, the last one found is moved.
     */
    @Synchronized
    private fun refreshPickList() {
        var curItem: BlindListResp.DataBean? = null
        for (item in mData) {
            if (mSkuInfo != null && item.sku_id.equals(mSkuInfo.SkuId, true)) {
                curItem = item
            }
        }
        if (curItem != null) {
            mData.remove(curItem)
            mData.add(0, curItem!!)
        }
        findViewById<TextView>(R.id.mListCountTV).text = totalCount.toString()
        mAdapter?.clearAndAddList(mData)
    }

    /**
     * Sum of qty over all picked lines; for example, lines of 2 and 5 show 7.
     */
    private val totalCount: Int
        get() {
            var count = 0
            for (bean in mData) {
                count += bean.qty
            }
            return count
        }

    /**
     * A successful lookup leads to the stock query; a failed one clears the product field and
     * shows the error at the given level.
     */
    override fun onSkuCheck(success: Boolean, msg: String?, level: Int, skuInfo: SkuInfo?) {
        if (success && skuInfo != null) {
            //一物多码
            if (WmsConfig.getInstance().config.OneToMoreSkuPick && skuInfo.skuCodeItems != null && !skuInfo.skuCodeItems.isEmpty()) {
                val intent = Intent()
                val bundle = Bundle()
                bundle.putString("skuCodeItems", "1")
                intent.putExtras(bundle)
                intent.setClass(this@BlindPickActivity, ErpSkuListActivity::class.java)
                JustSP.get().saveTempData(skuInfo.skuCodeItems.toJSONString())
                startActivityForResult(intent, CODE_SKU)
                setFocusAndSetTextNoDelay(findViewById<EditText>(R.id.mSkuEdit), "")
                return
            }

            mSkuInfo = skuInfo
            showSkuInfo(mSkuInfo)
            mPresenter.loadSkuStockAndOrderCount(mWhId, skuInfo.SkuId)
        } else {
            setFocusAndSetTextNoDelay(findViewById<EditText>(R.id.mSkuEdit), "")
            DialogJst.showError(this, msg, level)
        }
    }

    /**
     * The stock at the temporary location is checked first; the order count is requested only when
     * that stock is positive, so mSuitableQty is never computed against empty stock.
     */
    override fun onSkuStockLoad(success: Boolean, msg: String?, level: Int, resp: SkuStockBean?) {
        if (success && resp != null) {
            getCurSkuPickCount()
            mCurSkuStock = resp.fromPackQty.toInt()
            if (mCurSkuStock <= 0) {
                DialogJst.showError(this, "暂存位数量不足", 2)
                findViewById<TextView>(R.id.mSkuStockTV).text = "0"
                setFocusAndSetTextNoDelay(findViewById<EditText>(R.id.mSkuEdit), "")
            } else {
                findViewById<TextView>(R.id.mSkuStockTV).text = mCurSkuStock.toString()
                mPresenter.loadOrderCount(mSkuInfo.SkuId)
            }
        } else {
            DialogJst.showError(this, if (StringUtil.isEmpty(msg)) "请求失败，请稍候再试" else msg, level)
            setFocusAndSetTextNoDelay(findViewById<EditText>(R.id.mSkuEdit), "")
         }
    }

    /**
     * Returns the quantity already picked in this wave for the current product (case-insensitive
     * match), or 0 if it is not yet in the list.
     */
    private fun getCurSkuPickCount(): Int {
        for (bean in mData) {
            if (StringUtil.equalsIgnoreCase(bean.sku_id, mSkuInfo.SkuId)) {
                return bean.qty
            }
        }
        return 0
    }

    /**
     * The matched quantity is capped by both stock and orders. For example, stock 5 against an
     * order demand of 8 gives 5, and stock 5 against a demand of 0 gives 0 and asks for a
     * recommended location.
     */
    override fun onSkuOrderLoad(success: Boolean, msg: String?, resp: BlindOrderResp?) {
        if (success && resp != null) {
            mSuitableQty = Math.min(mCurSkuStock, resp.qty)
            findViewById<TextView>(R.id.mOrderCountTV).text = mSuitableQty.toString()
            if (mSuitableQty <= 0) {
                showToast("暂无匹配订单")
                setFocusAndSetTextNoDelay(findViewById<EditText>(R.id.mSkuEdit), "")
                //加载推荐库位
                mPresenter.loadRecomBin(mSkuInfo.SkuId, mWhId)
            } else {
                //清空推荐库位
                findViewById<TextView>(R.id.mRecomBinTV).text = "-"

                // The sub-pack size applies only when ProducedBatchSkuPack is enabled. In that
                // case the entered quantity counts packs, and the pack size is shown as "x 12".
                mSubPackQty = if (WmsConfig.getInstance().config.ProducedBatchSkuPack) mSkuInfo.SubPackQty else 0
                findViewById<TextView>(R.id.mSubPackQtyTV).text = if (WmsConfig.getInstance().config.ProducedBatchSkuPack && mSubPackQty > 0) "x $mSubPackQty" else ""

                // In by-each mode, and for products tracked by serial number, the quantity field
                // is filled with 1 and its Enter action is triggered, so the quantity listener
                // submits the pick without further input.
                if (isByEach || mSkuInfo.IsSkuSN || (mSkuInfo.IsSerialNumber && mSkuInfo.isSn)) {
                    DebugLog.d(TAG, "开启逐渐了----")
                    findViewById<EditText>(R.id.mQtyEdit).setText("1")
                    findViewById<EditText>(R.id.mQtyEdit).onEditorAction(KeyEvent.KEYCODE_ENTER)
                } else {
                    setFocusAndSetTextNoDelay(findViewById<EditText>(R.id.mQtyEdit), "")
                    if (withQtyTs > 0L) {
                        UMengEvent.pickBlindSkuWithQty(System.currentTimeMillis() - withQtyTs)
                        withQtyTs = 0L
                    }
                }
            }
        } else {
            DialogJst.showError(this, if (StringUtil.isEmpty(msg)) "请求失败，请稍候再试" else msg, 2)
            setFocusAndSetTextNoDelay(findViewById<EditText>(R.id.mSkuEdit), "")
        }
    }

    /**
     * planQty is the quantity that was requested and success_qty is what the server accepted. Both
     * local counters are reduced by the accepted amount only.
     */
    override fun onPicked(success: Boolean, msg: String?, planQty: Int, resp: BlindPickRespBean?) {
        if (success && resp != null) {
            val pickQty = resp.success_qty
            mCurSkuStock -= pickQty
            mSuitableQty -= pickQty

            findViewById<TextView>(R.id.mSkuStockTV).text = mCurSkuStock.toString()
            findViewById<TextView>(R.id.mOrderCountTV).text = mSuitableQty.toString()

            //追加列表
            setFocusAndSetTextNoDelay(findViewById<EditText>(R.id.mSkuEdit), "")
            findViewById<EditText>(R.id.mQtyEdit).setText("")
            appendSku(pickQty)

            // If the server accepted fewer than were requested, the rest must be put back. For
            // example, 10 requested and 7 accepted asks the operator to return 3.
            if (planQty != pickQty) {
                val failQty = planQty - pickQty
                if (failQty > 0) {
                    DialogJst.sendConfrimMessage(this, "订单发生变化，请归还 " + failQty + " 件")
                }
            }
            SoundUtil.getInstance().playEnd()

            if (pickTs > 0L) {
                UMengEvent.pickBlindPick(System.currentTimeMillis() - pickTs)
                pickTs = 0L
            }
            if (byEachTs > 0L) {
                UMengEvent.pickBlindSkuByEach(System.currentTimeMillis() - byEachTs)
                byEachTs = 0L
            }
        } else {
            DialogJst.showError(this, if (StringUtil.isEmpty(msg)) "请求失败，请稍候再试" else msg, 2)
            setFocusAndSetTextNoDelay(findViewById<EditText>(R.id.mQtyEdit), "")

            // A failure response with status 1 clears the whole wave state through reset.
            if (resp != null && resp.status == 1) {
                reset()
            }
        }
    }

    /**
     * Whether a line exists is decided by DataBean's equality. If one exists, every line whose
     * sku_id matches case-insensitively has pickQty added; otherwise a new line is added built
     * from mSkuInfo.
     */
    fun appendSku(pickQty: Int) {
        val dataBean = BlindListResp.DataBean()
        dataBean.qty = pickQty
        dataBean.sku_id = mSkuInfo.SkuId
        dataBean.name = mSkuInfo.getName()
        dataBean.properties_value = mSkuInfo.PropertiesValue
        dataBean.pic = mSkuInfo.pic

        if (mData.contains(dataBean)) {
            for (item in mData) {
                if (item.sku_id.equals(mSkuInfo.SkuId, true)) {
                    item.qty += pickQty
                }
            }
        } else {
            mData.add(dataBean)
        }
        refreshPickList()
    }

    /**
     * After the wave is finished, any products that orders no longer need are listed, one line
     * each with a code and a count to return, before the page is reset.
     */
    override fun onFinishWave(success: Boolean, msg: String?, resp: FinishWaveResp?) {
        if (success && resp != null) {
            if (StringUtil.isNotEmpty(resp.message)) {
                showToast(resp.message)
            }
            SoundUtil.getInstance().playPiciEnd()
            //订单发生变化
            if (resp.data != null && !resp.data!!.isEmpty()) {
                val sb = StringBuilder("批次结束，订单发生变化，以下商品请归还: \n")
                for (bean in resp.data!!) {
                    sb.append(bean.sku_id + "  " + "归还" + "  " + bean.qty + "件")
                    sb.append("\n")
                }
                sb.append("\n")
                DialogJst.sendConfrimMessage(this, sb)
            }
            reset()
        } else {
            DialogJst.showError(this, if (StringUtil.isEmpty(msg)) "请求失败，请稍候再试" else msg, 2)
            setFocusAndSetTextNoDelay(findViewById<EditText>(R.id.mQtyEdit), "")
        }
    }

    //重置暂存信息
    override fun onResetRecord(success: Boolean, msg: String?, resp: StatusResp?) {
        if (success && resp != null) {
            if (StringUtil.isNotEmpty(resp.message)) {
                showToast(resp.message)
            }
            SoundUtil.getInstance().playEnd()
            reset()
        } else {
            DialogJst.showError(this, if (StringUtil.isEmpty(msg)) "请求失败，请稍候再试" else msg, 2)
            setFocusAndSetTextNoDelay(findViewById<EditText>(R.id.mQtyEdit), "")
        }
    }

    /** 获取推荐库位*/
    override fun onRecomBinLoad(success: Boolean, msg: String?, resp: SkuBinInfoWhIdBean?) {
        // The top-level bin is preferred, then the first bin of the first item. Any failure while
        // reading the nested lists shows "-" rather than stopping the screen.
        try {
            if (success && resp != null) {
                if (StringUtil.isNotEmpty(resp.bin)) {
                    findViewById<TextView>(R.id.mRecomBinTV).text = resp.bin
                } else if (resp.sku_bin_items != null && !resp.sku_bin_items.isEmpty()) {
                    findViewById<TextView>(R.id.mRecomBinTV).text = resp.sku_bin_items[0].SkuBinItemsWhId[0].bin
                } else {
                    findViewById<TextView>(R.id.mRecomBinTV).text = "-"
                }
            } else {
                findViewById<TextView>(R.id.mRecomBinTV).text = "-"
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            findViewById<TextView>(R.id.mRecomBinTV).text = "-"
        }
    }

    /**
     * Leaving during an active wave asks for confirmation first; with no wave loaded the screen
     * closes at once.
     */
    override fun finish() {
        if (mWaveId == 0L) {
            super.finish()
        } else {
            DialogJst.sendConfrimMessage(this, "批次未完成，是否离开", object : DialogJst.OnActionListener {
                override fun onConfirm() {
                    doBackPress()
                }

                override fun onCancel() {}
            })
        }
    }

    /**
     * Calls the parent finish directly, so that confirming the dialog does not reach the
     * overridden finish and open the dialog again.
     */
    private fun doBackPress() {
        super.finish()
    }

    override fun onClick(v: View) {
        // The location can only be changed while no wave is loaded, because the wave's picks are
        // tied to its location.
        if (v == findViewById<RelativeLayout>(R.id.mWhChooseBtn)) {
            if (mWaveId == 0L) {
                RouterUtil.startActivityForResult(this, "/wms/whidchoose", CODE_WHID)
            } else {
                showToast("拣货中不支持切换暂存位")
            }
        } else if (v == findViewById<TextView>(R.id.mResetBtn)) {
            if (mWaveId == 0L) {
                showToast("无批次信息")
                return
            }
            DialogJst.sendConfrimMessage(this, "是否结束批次并归还库存", object : DialogJst.OnActionListener {
                override fun onConfirm() {
                    // Sends both the wave id and the cart code so that the wave is ended and its
                    // stock returned.
                    mPresenter.resetRecordData(mWaveId, mCarrayCode)
                }

                override fun onCancel() {}
            })
        } else if (v == findViewById<TextView>(R.id.mCommitBtn)) {
            if (mWaveId == 0L) {
                showToast("无批次信息")
                return
            }
            mPresenter.finishWave(mWaveId)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == CODE_WHID) {
            if (data == null) {
                return
            }
            // The chosen location is shown, used for the next scans and saved per user for
            // initData to restore.
            val info = data.getSerializableExtra("wh_info") as WhInfo
            findViewById<TextView>(R.id.mWhNameTV).text = info.name
            mWhId = StringUtil.toInt(info.wh_id)
            JustSP.get().putString(TAG + "_whinfo_" + JustSP.get().userID, JSONObject.toJSONString(info))
        } else if (requestCode == CODE_SKU) {
            if (data == null) {
                return
            }
            // The chosen code is put back into the product field and Enter is triggered, so that
            // the normal scan path runs the lookup again.
            val barcode = data.getStringExtra("skuid")
            if (StringUtil.isNotEmpty(barcode)) {
                findViewById<EditText>(R.id.mSkuEdit).setText(barcode)
                findViewById<EditText>(R.id.mSkuEdit).onEditorAction(KeyEvent.KEYCODE_ENTER)
            } else {
                showToast("商品编码为空")
                setFocusAndSetTextNoDelay(findViewById<EditText>(R.id.mSkuEdit), "")
            }
        }
    }

    private fun checkOrderAndStock() {

    }

    /**
     * Returns the screen to its waiting-for-cart state: wave, cart code, product, counters, list,
     * displays and quantity field are all cleared. The quantity row's visibility is set again to
     * match the current by-each mode.
     */
    private fun reset() {
        mCarrayCode = ""
        mWaveId = 0L
        mCurSkuStock = 0
        mSuitableQty = 0
        mSkuInfo = null

        cleanSkuInfo()

        mData.clear()
        refreshPickList()

        findViewById<TextView>(R.id.mOrderCountTV).text = "-"
        findViewById<TextView>(R.id.mSkuStockTV).text = "-"

        mSubPackQty = 0
        findViewById<TextView>(R.id.mSubPackQtyTV).text = ""
        findViewById<EditText>(R.id.mQtyEdit).setText("")
        setFocusAndSetTextNoDelay(findViewById<EditText>(R.id.mSkuEdit), "")

        findViewById<RelativeLayout>(R.id.mQtyLayout).visibility = if (isByEach) View.GONE else View.VISIBLE
    }
}
