/*
 * Runs a receiving screen in which each scanned code is looked up on the server, priced and
 * grouped under its supplier, and then all codes are submitted together to confirm receipt. The
 * enter key or a camera scan calls loadSkuInfo, which records the code's price in mSnPriceMap and
 * merges the returned item into mSourceData through updateSourceData. refreshUI flattens
 * mSourceData into mUIList for the adapter and recomputes the count and the total from
 * mSnPriceMap. Every add or delete must update both collections and then call refreshUI, or the
 * list and the totals drift apart.
 */
package com.tortarel.JustErp.app.mobile.page.nahuo.ui

import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.mobile.MobileBaseActivity
import com.tortarel.JustErp.app.mobile.R
import com.tortarel.JustErp.app.mobile.page.nahuo.model.NhSkuInfo
import com.tortarel.JustErp.app.mobile.page.nahuo.model.NhSupplier
import com.tortarel.JustErp.app.mobile.page.nahuo.ui.dialog.SnModifyDialog
import com.tortarel.JustErp.common.util.DecimalUtil
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.model.AjaxInfo
import com.tortarel.JustErp.lib.logic.model.SkuInfo
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.util.CommonRequest
import com.tortarel.JustErp.lib.logic.util.CompanyUtil
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.logic.util.RoleUtil
import com.tortarel.JustErp.lib.logic.util.SkuUtil
import com.tortarel.JustErp.lib.small.RouterUtil
import com.tortarel.JustErp.lib.style.BaseRecyclerAdapter
import com.tortarel.JustErp.lib.style.RecyclerViewHolder
import com.tortarel.common_http.listener.DataListener
import com.tortarel.common_http.model.base.BaseResponse

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * 快销拿货
 */
class NahuoActivity : MobileBaseActivity(), View.OnClickListener {
    /**
     * Assigned only in the CommonRequest branch of loadSkuInfo.
     */
    private var mSkuInfo: SkuInfo? = null
    private lateinit var mTotalTv: TextView
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mPriceTotalTv: TextView
    private lateinit var mBtnCommit: View
    private lateinit var mBtnScan: View

    lateinit var skuEdit: EditText

    private lateinit var mAdapter: BaseRecyclerAdapter<NhSkuInfo>

    /**
     * Keys are scanned codes and values are their cost prices. Its size is the scanned-piece count
     * used for the scan limits, the count label and the grand total.
     */
    private var mSnPriceMap = hashMapOf<String, Float>()//保存价格
    /**
     * Suppliers ordered most recently scanned first, each holding its items, also most recent
     * first. Emptied after a successful commit.
     */
    private var mSourceData = arrayListOf<NhSupplier>()//原始数据源

    /**
     * Because this is always true, loadSkuInfo always uses the web API branch, and each row shows
     * its number of codes rather than qty.
     */
    val P2D = true
    /**
     * Rebuilt from scratch on every refreshUI; rows are the same objects held in mSourceData.
     */
    private var mUIList = arrayListOf<NhSkuInfo>()//UI展示列表

    companion object {
        /**
         * 规则：最多只能拿500件，如果超过500件不能继续拿
         * 提示是200件，超过200件，要有提示
         */
        val MAX_LIMIT = 500
        // Both limits are compared with mSnPriceMap.size before a scan is looked up. At 500 or
        // more the scan is refused. From 200 to 499 the code loads only from the dialog's cancel
        // path, for example with 250 scanned.
        val MAX_TIP = 200
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nahuo_layout)
        initTitleLayout("快销拿货")
        findViewById<View>(R.id.top_back_btn)?.setOnClickListener { onBackPressed() }

        skuEdit = findViewById<EditText>(R.id.sn_edit)
        mRecyclerView = findViewById(R.id.m_recyclerview)
        mTotalTv = findViewById(R.id.total_tv)
        mPriceTotalTv = findViewById(R.id.total_price_tv)
        mBtnCommit = findViewById(R.id.btn_commit)
        mBtnCommit.setOnClickListener(this)
        mBtnScan = findViewById(R.id.scan_btn)
        mBtnScan.setOnClickListener(this)
        // The text is read only when the dialogs act, so it is whatever the field holds at that
        // moment.
        skuEdit.setOnEditorActionListener { v, actionId, event ->
            if (isKeyEnter(actionId, event)) {
                //切换编辑之前先判断商品数量
                if (mSnPriceMap.size >= MAX_LIMIT) {
                    DialogJst.sendConfrimMessage(
                        this@NahuoActivity,
                        "扫描失败，您已扫描500件，请先确认收货",
                        object : DialogJst.OnConfirmListener {
                            override fun onConfirm() {
                            }
                        })
                } else if (mSnPriceMap.size >= MAX_TIP) {
                    DialogJst.sendConfrimMessage(
                        this@NahuoActivity,
                        "扫描成功，您已扫描" + mSnPriceMap.size + "件，建议先确认收货",
                        object : DialogJst.OnActionListener {
                            override fun onConfirm() {
                            }

                            override fun onCancel() {
                                loadSkuInfo(skuEdit.text.toString().trim())
                            }
                        })
                } else {
                    loadSkuInfo(skuEdit.text.toString().trim())
                }
            }
            // Every editor action is consumed, including ones that isKeyEnter does not accept.
            return@setOnEditorActionListener true
        }

        initData()
    }

    private fun initData() {
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        // Each row is one item for one supplier, and all of its scanned codes are shown together.
        mAdapter = object :
            BaseRecyclerAdapter<NhSkuInfo>(this@NahuoActivity, R.layout.adapter_p2d_bahuo_sku_layout) {
            override fun bindData(holder: RecyclerViewHolder, position: Int, item: NhSkuInfo) {
                holder.setImageByUrl(R.id.iv_sku_icon, item.pic)
                holder.setText(
                    R.id.supplier_name_tv,
                    if (StringUtil.isEmpty(item.supplierName)) "未知" else item.supplierName
                )
                holder.setText(R.id.name_tv, item.name)
                holder.setText(R.id.tv_sku_id, item.skuId)
                holder.setText(R.id.tv_properties_value, item.propertiesValue)
                // With P2D true, the quantity is the number of codes attached to the item.
                val i = if (P2D) item.skusns.size else item.qty
                // Recomputed from the price map on every bind, so removing a code changes the row
                // price after the next refresh.
                val decimal = getSkuTotalPrice(item)
                holder.setText(R.id.price_tv, "￥$decimal")

                val s = "x$i"
                val string = SpannableString(s)
                val span = UnderlineSpan()
                val length = s.length
                // The underline marks the count as tappable; tapping it opens the code editor in
                // onItemClick.
                string.setSpan(span, 0, length, 0)

                holder.setText(R.id.num_tv, string)
                holder.setOnClickListener(R.id.num_tv) { onItemClick(item) }

                //标签
                holder.setText(
                    R.id.kx_labels, if (item.skusns == null || item.skusns.isEmpty()) {
                        ""
                    } else {
                        // Lists every scanned code of the item, comma separated.
                        item.skusns.joinToString()
                    }
                )

                //价格是否可见
                holder.setVisibility(
                    R.id.price_tv,
                    if (RoleUtil.isHasSkuAction("查看成本价")) View.VISIBLE else View.GONE
                )
                // Set by refreshUI, so the supplier header appears only above a supplier's first
                // item.
                val b = item.showSupplier
                holder.setVisibility(R.id.supplier_layout, if (b) View.VISIBLE else View.GONE)
                holder.setOnClickListener(R.id.delete_btn) {
                    onItemDeleteClick(item)
                }
            }
        }
        mRecyclerView.adapter = mAdapter
    }

    /**
     * Finds the item in mSourceData by supplier and skuId, not by object identity, and sums the
     * stored price of each of its codes. For example, codes priced 12.5 and 3.333 sum to 15.833,
     * which is rounded half-up to 15.83.
     */
    private fun getSkuTotalPrice(item: NhSkuInfo): BigDecimal {
        var decimal = BigDecimal.ZERO
        mSourceData.forEach {
            if (StringUtil.equals(it.supplierId, item.supplierId)) {
                it.skus?.forEach {
                    if (StringUtil.equals(it.skuId, item.skuId)) {
                        it.skusns?.forEach {
                            decimal = DecimalUtil.add(decimal, mSnPriceMap[it])
                        }
                    }
                }
            }
        }
        val decimal1 = decimal.setScale(2, RoundingMode.HALF_UP)
        return decimal1
    }

    /**
     * Confirming drops the whole item with all of its codes and their prices; cancel does nothing.
     */
    private fun onItemDeleteClick(sku: NhSkuInfo) {
        DialogJst.sendConfrimMessage(this, "是否删除全部标签", object : DialogJst.OnActionListener {
            override fun onConfirm() {
                onSkuDelete(sku)
                refreshUI()
            }

            override fun onCancel() {
            }
        })

    }

    /**
     * The dialog is given the item's own code list. onDismiss checks that same list to decide
     * whether the whole item should go.
     */
    private fun onItemClick(sku: NhSkuInfo) {
        val dialog = SnModifyDialog(this, sku.skusns)
        dialog.show()
        dialog.setOnActionListener(object : SnModifyDialog.OnActionListener {
            override fun onSnDelete(sn: String?) {
                //删除sn
                mSnPriceMap.remove(sn)
            }

            override fun onDismiss() {
                //如果标签都删除掉了，需要删除整个商品
                if (sku.skusns.isNullOrEmpty()) {
                    // An item whose codes are all gone is removed, together with its supplier if
                    // that supplier has no items left.
                    onSkuDelete(sku)
                }
                // The refresh runs on every dismiss, because the count and prices may have changed
                // even when the item stays.
                refreshUI()
            }
        })
    }

    /**
     * Iterators are used so that items and suppliers can be removed during traversal without a
     * ConcurrentModificationException. Every matching item under a matching supplier is removed,
     * and its codes are cleared from the price map first.
     */
    private fun onSkuDelete(sku: NhSkuInfo) {
        val iterator = mSourceData.iterator()
        while (iterator.hasNext()) {
            val supplier = iterator.next()
            if (supplier.supplierId == sku.supplierId) {
                val iterator1 = supplier.skus.iterator()
                while (iterator1.hasNext()) {
                    val info = iterator1.next()
                    if (StringUtil.equals(info.skuId, sku.skuId)) {
                        //移除sn码
                        if (info.skusns != null) {
                            info.skusns.forEach { mSnPriceMap.remove(it) }
                        }
                        iterator1.remove()
                    }
                }
                // A supplier left with no items is removed so that no empty header group remains.
                if (supplier.skus.isEmpty()) {
                    iterator.remove()
                }
            }
        }

    }

    private fun onSupplierDelete(sku: NhSkuInfo) {
        val iterator = mSourceData.iterator()
        while (iterator.hasNext()) {
            val supplier = iterator.next()
            if (supplier.supplierId == sku.supplierId) {
                iterator.remove()
            }
        }
    }

    fun loadSkuInfo(skuId: String) {
        // A code already in the price map is rejected before any request, so each code is counted
        // and priced once.
        if (mSnPriceMap.containsKey(skuId)) {
            showToast("唯一码已扫描")
            setFocusAndSetText(skuEdit, "")
            return
        }

        if (P2D) {
            val obj = JSONObject()
            // The request body is a single field holding the scanned code.
            obj["skuSn"] = skuId

            JustRequestUtil.postWebapi(
                this,
                "/webapi/WmsApi/PDAP2DSkuSn/LoadSkuSnForInReceive",
                obj,
                object : DataListener<NhSkuInfo>() {
                    override fun onSuccess(eventId: Int, response: BaseResponse<NhSkuInfo>?) {
                        if (response != null && response.isSuccess) {
                            val data = response.data
                            // The returned item is tagged with the scanned code and gets it in its
                            // code list before merging. updateSourceData then either adds it as a
                            // new row or merges it into an existing row's list.
                            data.srcScan = skuId
                            data.addSkuSns(skuId)
                            // The price is keyed by code, so the total counts every scanned piece
                            // separately, even when several codes belong to one item.
                            mSnPriceMap[skuId] = data.costPrice
                            updateSourceData(data)
                            refreshUI()
                            setFocusAndSetText(skuEdit, "")
                            return
                        }
                        // A response that is missing or unsuccessful shows the server message and
                        // clears the input; no state is changed.
                        DialogJst.showError(this@NahuoActivity, response?.msg, 2)
                        setFocusAndSetTextNoDelay(skuEdit, "")
                    }

                    override fun onFailure(eventId: Int, response: BaseResponse<NhSkuInfo>?) {
                        DialogJst.showError(this@NahuoActivity, response?.msg, 2)
                        setFocusAndSetTextNoDelay(skuEdit, "")
                    }
                })
        } else {
            CommonRequest.getSkuInfo(this, skuId,
                object : CommonRequest.OnSkuLoadListener {
                    override fun onSkuLoaded(ajaxInfo: AjaxInfo?) {
                        if (ajaxInfo == null) {
                            DialogJst.showError(mBaseActivity, "数据异常，请重试", 3)
                            setFocusAndSetTextNoDelay(skuEdit, "")
                            return
                        }
                        if (!ajaxInfo.IsSuccess) {
                            DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3)
                            setFocusAndSetTextNoDelay(skuEdit, "")
                            return
                        }
                        mSkuInfo = ajaxInfo.Obj as SkuInfo?
                        if (mSkuInfo == null) {
                            setFocusAndSetTextNoDelay(skuEdit, "")
                            return
                        }
                        //商品数据转化
                        val info = NhSkuInfo()
                        info.srcScan = skuId
                        info.name = mSkuInfo?.name
                        info.skuId = mSkuInfo?.SkuId
                        info.pic = mSkuInfo?.pic
                        info.propertiesValue = mSkuInfo?.PropertiesValue
                        info.costPrice = mSkuInfo?.Price ?: 0f
                        info.supplierId = mSkuInfo?.SupplierId ?: 0
                        info.supplierName = mSkuInfo?.SupplierName ?: "无"
                        info.qty = 1
                        if (SkuUtil.isSkuSn(mSkuInfo) || SkuUtil.isP2D(mSkuInfo)) {
                            info.addSkuSns(skuId)
                        }

                        //拿货
                        if (SkuUtil.isSkuSn(mSkuInfo) || SkuUtil.isP2D(mSkuInfo)) {
                            mSnPriceMap[skuId] = info.costPrice
                        }

                        //合并数据
                        updateSourceData(info)
                        refreshUI()
                        setFocusAndSetText(skuEdit, "")
                    }
                })
        }
    }

    override fun onBackPressed() {
        // Leaving is confirmed only while there are items not yet committed. Confirming calls the
        // default Activity back handling directly, which skips this check.
        if (mSourceData.isNotEmpty()) {
            DialogJst.sendConfrimMessage(this, "商品还未确认到货，是否退出？",
                object : DialogJst.OnActionListener {
                    override fun onConfirm() {
                        super@NahuoActivity.onBackPressed()
                    }

                    override fun onCancel() {

                    }
                })
        } else {
            return super.onBackPressed()

        }
    }

    /**
     * 处理原始数据集
     */
    fun updateSourceData(sku: NhSkuInfo) {
        // Moves the scanned item's supplier to the front, then moves a matching item to the front
        // of that supplier and merges the new codes and qty into it. Otherwise the item is
        // inserted first. For example, with [S1, S2] a scan for S2 gives [S2, S1]. A new supplier
        // is created at index 0 when none matches.
        if (mSourceData == null) {
            mSourceData = arrayListOf()
        }
        var index = -1
        ///检查供应商
        var i = 0
        // The size is read once; this is valid because the loop only searches and does not change
        // the list.
        val size = mSourceData.size
        while (i < size) {
            if (StringUtil.equals(sku.supplierId, mSourceData[i].supplierId)) {
                index = i
                break
            }
            i++
        }
        if (index >= 0) {
            // Moved to the front so that the newest activity shows first and the code below can
            // use index 0.
            val supplier = mSourceData.removeAt(index)
            mSourceData.add(0, supplier)
            //移动完成后再次校验sku数量
            if (mSourceData[0].skus != null && mSourceData[0].skus.isNotEmpty()) {
                //移除sku，重新添加，放第一位
                var skuIndex = -1
                var index1 = 0
                val size1 = mSourceData[0].skus.size
                while (index1 < size1) {
                    if (StringUtil.equals(sku.skuId, mSourceData[0].skus[index1].skuId)) {
                        skuIndex = index1
                        break
                    }
                    index1++
                }
                if (skuIndex >= 0) {
                    val info = mSourceData[0].skus.removeAt(skuIndex)
                    mSourceData[0].skus.add(0, info)
                    //数量叠加
                    mSourceData[0].skus[0].addSkuSnsAll(sku.skusns)
                    mSourceData[0].skus[0].qty += sku.qty
                } else {
                    //到这里，说明没有这个sku ，需要添加
                    mSourceData[0].skus.add(0, sku)
                }
            } else {
                // A supplier with a null or empty item list gets a fresh list that holds only this
                // item.
                mSourceData[0].skus = ArrayList()
                mSourceData[0].skus.add(0, sku)
            }
        } else {
            //创建新的供应商
            val supplier = NhSupplier()
            supplier.supplierId = sku.supplierId
            supplier.supplierName = sku.supplierName
            supplier.skus.add(sku)
            mSourceData.add(0, supplier)
        }

    }

    /**
     * 刷新UI
     */
    private fun refreshUI() {
        if (mSourceData == null) {
            mSourceData = arrayListOf()
        }
        mUIList.clear()

        mSourceData.forEach {
            for (i in 0 until it.skus.size) {
                // Only index 0 of each supplier shows the supplier header, and this depends on the
                // front-insert order from updateSourceData.
                it.skus[i].showSupplier = i == 0
            }
        }

        mSourceData.forEach { sup ->
            sup.skus.forEach { sku ->
                mUIList.add(sku)
            }
        }

        // Rows appear in supplier order, then in item order within each supplier.
        mAdapter.clearAndAddList(mUIList)

        //总金额
        var decimal = BigDecimal(0)
        // The grand total sums every price in the map, independent of mSourceData. For example,
        // 10, 10 and 5.555 give 25.555, which is shown as 25.56.
        mSnPriceMap.entries.forEach {
            decimal = DecimalUtil.add(decimal, mSnPriceMap[it.key])
        }

        // The count is the number of distinct scanned codes, not the sum of item qty.
        mTotalTv.setText("已扫总件数：" + mSnPriceMap.size)
        mPriceTotalTv.text = "总金额：" +
                DecimalUtil.getShowBigDecimal(decimal.setScale(2, RoundingMode.HALF_UP))
        mPriceTotalTv.visibility =
            if (RoleUtil.isHasSkuAction("查看成本价")) View.VISIBLE else View.GONE
    }

    override fun onClick(v: View?) {
        if (v == mBtnScan) {
            // Request code 7 is the one onActivityResult reads the scan result for.
            RouterUtil.gotoZxing(this, 7)
        } else if (v == mBtnCommit) {
            //提交数据
            if (mSourceData.isNotEmpty()) {
                DialogJst.sendConfrimMessage(this, "确认到货？", object : DialogJst.OnActionListener {
                    override fun onConfirm() {
                        commit()
                    }

                    override fun onCancel() {

                    }
                })
            } else {
                showToast("请先扫描商品")
            }
        }
    }

    /**
     * Collects every code from every item of every supplier in display order, skipping any code
     * already collected.
     */
    private fun getCommitSn(): ArrayList<String> {
        val list = arrayListOf<String>()
        mSourceData.forEach {
            it.skus?.forEach {
                it.skusns?.forEach {
                    if (!list.contains(it)) {
                        list.add(it)
                    }
                }
            }
        }
        return list
    }

    private fun commit() {
        getCommitSn()

        val map = JSONObject()
        map["skuSns"] = getCommitSn()
        // Company ids are added only when non-empty, so the request omits them otherwise.
        if (StringUtil.isNotEmpty(CompanyUtil.getOwnerCoId())) {
            map["owner_co_id"] = CompanyUtil.getOwnerCoId()
        }
        if (StringUtil.isNotEmpty(CompanyUtil.getAuthorizeCoId())) {
            map["authorize_co_id"] = CompanyUtil.getAuthorizeCoId()
        }

        JustRequestUtil.postWebapi(
            this,
            "/webapi/jht/api/purchaseorder/confirmreceivepurchase",
            map,
            object : DataListener<String>() {
                override fun onSuccess(eventId: Int, response: BaseResponse<String>?) {
                    if (response != null && response.isSuccess) {
                        // Both collections are cleared only on server success, which resets the
                        // list, the count and the total together. On failure the scans stay so
                        // that the user can retry.
                        mSourceData.clear()
                        mSnPriceMap.clear()
                        refreshUI()
                        // Shows the server message when it has one, and a default success text
                        // otherwise.
                        showToast(if (response.msg == null) "入库成功" else response.msg!!)
                    } else {
                        DialogJst.showError(this@NahuoActivity, response?.msg, 2)
                    }
                }

                override fun onFailure(eventId: Int, response: BaseResponse<String>?) {
                    DialogJst.showError(this@NahuoActivity, response?.msg, 2)
                    setFocusAndSetTextNoDelay(skuEdit, "")
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only results for the scan request started in onClick are handled; a missing Intent, for
        // example from a cancelled scan, is ignored.
        if (requestCode == 7) {
            if (data == null) {
                return
            }
            val stringExtra = data.getStringExtra("text")
            skuEdit.setText(stringExtra)
            // The scanned text is sent through the same editor-action listener as typed input, so
            // the limits and the duplicate check apply to it too.
            skuEdit.onEditorAction(66)
        }
    }
}
