/*
 * Lists the SKU lines of a picking wave, or of one order, lets the picker change the sort, scan to
 * find a line, and tap a line to hand it back to the caller. onCreate sets up views and listeners,
 * then initData reads the intent extras and restores the saved sort. It also takes a one-shot list
 * from JustSP temp data and chooses one of three loaders. Each loader posts to pickwave.aspx,
 * merges or rebuilds skuListModel, then builds a BatchCommodityAdapter. Scan search and item taps
 * index skuListModel by adapter position.
 */
package com.tortarel.JustErp.app.wms.erp.pick.ui.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.adapter.BatchCommodityAdapter
import com.tortarel.JustErp.app.wms.erp.pick.adapter.PickInfoSortPop
import com.tortarel.JustErp.app.wms.erp.pick.model.PickInfoSortConfig
import com.tortarel.JustErp.app.wms.erp.pick.model.response.OrderPickItem
import com.tortarel.JustErp.app.wms.model.RuquestParameten
import com.tortarel.JustErp.app.wms.model.picksku.PickInfoBean
import com.tortarel.JustErp.common.util.DecimalUtil
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.config.WmsConfig
import com.tortarel.JustErp.lib.logic.model.AjaxInfo
import com.tortarel.JustErp.lib.logic.model.SkuInfo
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.util.CommonRequest
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.logic.util.Utility
import com.tortarel.JustErp.lib.logic.util.skuloader.Scan
import java.util.Collections

class ErpPickInfoActivity : ErpBaseActivity() {
    /**
     * Wave whose SKUs are requested by loadWaveSkus and loadWaveNoPickBinInfo; empty when the
     * extra is absent or empty.
     */
    private var mWaveId: String? = ""
    /**
     * When non-empty, initData loads this order's pick items and skips every wave path.
     */
    private var mIoId: String = ""

    /**
     * Current sort choice. initData restores it from the "pick_info_sort" preference, the sort
     * popup replaces and saves it again, and loadWaveSkus sends its sortType.
     */
    internal var mFilterBean: PickInfoSortConfig? = null

    private lateinit var mTvSort: TextView
    private lateinit var mRvData: RecyclerView
    private var mAdapter: BatchCommodityAdapter? = null
    internal var isUnPick = false //是否是未拣仓位跳转过来的
    /**
     * Together with isDoublePickSeed, forces seed columns on in loadWaveSkus whatever the server's
     * IsPickSeed says.
     */
    private var isSinglePickSeed = false
    /**
     * Requests only unpicked SKUs (IsOnlyUnPicked), retitles the screen and hides the scan search
     * bar.
     */
    private var isOnlyPickSku = false
    /**
     * Makes loadWaveSkus rebuild the list from scratch with per-SKU seed entries, instead of
     * merging into the existing rows.
     */
    private var isDoublePickSeed = false
    private var isFromPickV2 = false //若为true，播种信息取自BinIdSeedInfos

    /**
     * Rows shown by the adapter. It may be pre-filled from temp data, then merged or rebuilt by
     * the loaders. Item taps and scan search index into it by adapter position, so its order must
     * match what the adapter shows.
     */
    private var skuListModel: ArrayList<PickInfoBean> = ArrayList()
    /**
     * Scanned code passed in. When it holds a line break, initData cuts it to the part before the
     * first space, and it decides which row to start at.
     */
    private var skuId: String? = ""
    /**
     * Quantity cut out of the skuId extra by initData; when set, loadWaveSkus needs both SKU and
     * quantity to match to choose the start row.
     */
    private var qtyStr: String = ""
    /**
     * Last picked SKU and quantity from the extras. When set, they take priority in choosing the
     * start row and make setAdapter scroll only after layout.
     */
    private var mLastSkuId: String? = ""
    private var mLastQty: String? = ""
    private lateinit var mEtSearch: EditText
    private lateinit var mLayoutManager: LinearLayoutManager

    /**
     * Created on the first tap of the sort button and reused afterwards.
     */
    private var mSortPop: PickInfoSortPop? = null
    private lateinit var mSortBtn: View
    private lateinit var mSearchLayout: View

    /**
     * initView must run before initListener and initData, since both use the lateinit views it
     * assigns.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_erp_batch_commodity_info)
        initView()
        initListener()
        initData()
    }

    private fun initView() {
        title = "批次商品信息"
        mSearchLayout = findViewById(R.id.layout_search)
        mEtSearch = findViewById(R.id.et_sku)
        mSortBtn = findViewById(R.id.layout_sort)
        mTvSort = findViewById(R.id.tv_sort)
        addEditChangTextListener(mEtSearch)
        mRvData = findViewById(R.id.rv_data)
        // setAdapter reads this manager's visible positions and may set stackFromEnd on it, so the
        // same instance is kept in a field.
        mLayoutManager = LinearLayoutManager(mBaseContext, RecyclerView.VERTICAL, false)
        mRvData.layoutManager = mLayoutManager
    }

    private fun initListener() {
        // Enter on the search box starts a lookup; returning true consumes every editor action,
        // Enter or not.
        mEtSearch.setOnEditorActionListener { _: TextView?, actionId: Int, event: KeyEvent? ->
            if (isKeyEnter(actionId, event)) {
                //条码前后可能有空格出现问题,过滤一下
                val xm = mEtSearch.text.toString().trim { it <= ' ' }
                // Both the trimmed raw text and the formatted id are passed to the SKU lookup.
                val xx = Utility.formatSkuId(mEtSearch)
                getSkuInfo(xm, xx)
            }
            true
        }

        // 排序改变侦听
        mSortBtn.setOnClickListener {
            // The popup is reused so its showing state persists between taps; the listener is set
            // again on each tap, replacing the previous one.
            val sortPop = mSortPop ?: PickInfoSortPop(mBaseContext).also {
                mSortPop = it
            }
            sortPop.setOnSortChangedListener(object :
                PickInfoSortPop.OnSortChangedListener {
                override fun onSortChanged(sortBean: PickInfoSortConfig) {
                    mFilterBean = sortBean
                    // Saving the choice as JSON lets initData restore it later under the same key.
                    val jsonStr = JSONObject.toJSONString(mFilterBean)
                    JustSP.get().putString("pick_info_sort", jsonStr)
                    updateSortView()
                    // Reload along the path the screen was opened in; loadWaveNoPickBinInfo takes
                    // its sort type from WmsConfig, not from this choice.
                    if (isUnPick) {
                        loadWaveNoPickBinInfo()
                    } else {
                        loadWaveSkus()
                    }
                }

            })
            // The same button both opens and closes the popup.
            if (sortPop.isShowing) {
                sortPop.dismiss()
            } else {
                sortPop.showTop(mSortBtn, mFilterBean)
            }
        }
    }

    // 读取排序配置,解析传入的商品编码与数量后加载数据
    private fun initData() {
        // Bundle data must be read first, because it sets skuId, mIoId and the mode flags that
        // everything below depends on.
        getBundleData()
        // A failure while reading or parsing the saved sort is only printed. When parsing yields
        // null, a fresh config with BinPriority is used.
        try {
            val json = JustSP.get().getString("pick_info_sort")
            mFilterBean = JSONObject.parseObject(json, PickInfoSortConfig::class.java)
                ?: PickInfoSortConfig()
            if (StringUtil.isEmpty(mFilterBean!!.sortType)) {
                mFilterBean!!.sortType = "BinPriority"
            }
            updateSortView()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        // A scanned value such as "A1 * 5\n" carries a quantity. The text starts two characters
        // after '*' and ends at the first line break, so '*' at index 3 gives substring(5, 6) =
        // "5".
        if (!StringUtil.isEmpty(skuId)) {
            if (skuId!!.contains("\n")) {
                if (skuId!!.contains("*")) {
                    val subQty = skuId!!.indexOf("*") + 2
                    val indexE = skuId!!.indexOf("\n")
                    qtyStr = skuId!!.substring(subQty, indexE)
                }
            }
        }
        // For the same kind of value the SKU is cut at the first space, so "A1 * 5\n" becomes
        // "A1". This runs after the quantity parse, which needs the full text.
        if (!StringUtil.isEmpty(skuId)) {
            if (skuId!!.contains("\n")) {
                if (skuId!!.contains(" ")) {
                    skuId = skuId!!.substring(0, skuId!!.indexOf(" "))
                }
            }
        }
        // An order id takes precedence over every wave mode; the early return also leaves the
        // search bar at its layout default visibility.
        if (StringUtil.isNotEmpty(mIoId)) {
            loadOrderPickItem(mIoId)
            return
        } else {
            if (isOnlyPickSku) {
                title = "未拣商品信息"
                loadWaveSkus()
            } else {
                if (isUnPick) {
                    title = "批次未拣仓位信息"
                    loadWaveNoPickBinInfo()
                } else {
                    loadWaveSkus()
                }
            }
        }
        // Scan search is hidden only in the unpicked-only mode.
        mSearchLayout.visibility = if (isOnlyPickSku) View.GONE else View.VISIBLE
    }

    private fun getBundleData() {
        val bundle = this.intent.extras
        // Without extras nothing is read, and the temp data stays stored.
        if (bundle == null) {
            return
        }
        // A JSON array of PickInfoBean in JustSP temp data pre-fills skuListModel. It is cleared
        // once read, so it is used only once.
        val json = JustSP.get().tempData
        if (StringUtil.isNotEmpty(json)) {
            val auth = JSONArray.parseArray(json)
            val auth_size = auth.size
            for (i in 0 until auth_size) {
                val item = auth.getObject(i, PickInfoBean::class.java)
                skuListModel.add(item)
            }
            JustSP.get().cleanTempData()
        }
        mWaveId = if (!StringUtil.isEmpty(bundle.getString("waveId"))) bundle.getString("waveId") else ""
        mIoId = if (!StringUtil.isEmpty(bundle.getString("ioId"))) bundle.getString("ioId") ?: "" else ""
        skuId = if (!StringUtil.isEmpty(bundle.getString("skuId"))) bundle.getString("skuId") else ""
        mLastSkuId = if (!StringUtil.isEmpty(bundle.getString("lastSkuId"))) bundle.getString("lastSkuId") else ""
        mLastQty = if (!StringUtil.isEmpty(bundle.getString("lastQty"))) bundle.getString("lastQty") else ""
        // Each flag is true only when its key is present and set to true.
        isUnPick =
            bundle.containsKey("isUnPick") && bundle.getBoolean("isUnPick")
        isSinglePickSeed =
            bundle.containsKey("isSinglePickSeed") && bundle.getBoolean("isSinglePickSeed")
        isOnlyPickSku = bundle.containsKey("isOnlyPickSku") && bundle.getBoolean("isOnlyPickSku")
        isDoublePickSeed = bundle.containsKey("isDoublePickSeed") && bundle.getBoolean("isDoublePickSeed")
        isFromPickV2 = bundle.containsKey("isFromPickV2") && bundle.getBoolean("isFromPickV2")
    }

    /**
     * Posts LoadWaveSkus with the wave id and the current sort type, and turns WaveSkuInfos into
     * rows. mFilterBean must be set before the call, as it is dereferenced with !!.
     */
    internal fun loadWaveSkus() {
        val datas: ArrayList<Any> = ArrayList()
        val parameten = RuquestParameten()
        parameten.WaveId = mWaveId
        parameten.SortType = mFilterBean!!.sortType
        if (isOnlyPickSku) {
            parameten.IsOnlyUnPicked = true
        }
        val json = JSONObject.toJSONString(parameten)
        datas.add(json)

        JustRequestUtil.post(
            this,
            "/app/wms/wave/pickwave.aspx",
            "LoadWaveSkus",
            datas,
            object : RequestCallBack<JSONObject>() {
                override fun onSuccess(data: JSONObject, serializedData: String?) {
                    val array = data.getJSONArray("WaveSkuInfos")
                    var position = 0
                    if (skuListModel == null) {
                        skuListModel = ArrayList<PickInfoBean>()
                    }
                    // Double pick seed mode discards the existing rows and builds one row per SKU
                    // with its seed entries. position ends as the last index whose SkuId equals
                    // skuId, ignoring case.
                    if (isDoublePickSeed) {
                        skuListModel.clear()
                        for (i in 0 until array.size) {
                            val json = array[i] as JSONObject
                            val info = PickInfoBean()
                            info.sku_id = StringUtil.getString(json, "SkuId", "")
                            info.IId = StringUtil.getString(json, "IId", "")
                            info.skuCode = StringUtil.getString(json, "SkuCode", "")
                            info.bin = StringUtil.getString(json, "Bin", "")
                            info.qty = StringUtil.getBigDecimal(json, "Qty")
                            info.properties = StringUtil.getString(json, "Properties", "")
                            info.pickedQty = StringUtil.getBigDecimal(json, "PickedQty")
                            info.url = StringUtil.getString(json, "Url", "")
                            info.name = StringUtil.getString(json, "Name", "")
                            info.BindBin = StringUtil.getString(json, "BindBin", "")
                            info.itemInfos = ArrayList()
                            // Pick V2 seed entries come from BinIdSeedInfos, ordered by numeric
                            // BinId; when that array is absent, the row gets no seed entries.
                            if (isFromPickV2) {
                                val seedInfos = json.getJSONArray("BinIdSeedInfos")
                                if (seedInfos != null) {
                                    val sortedInfos = sortJsonArray(seedInfos, "BinId")
                                    for (j in 0 until sortedInfos.size) {
                                        val infos = sortedInfos.getJSONObject(j)
                                        val st_it = PickInfoBean.ItemInfo()
                                        st_it.qty = infos.getBigDecimal("SeededQty")
                                        // The shown bin number is BinId plus one, so BinId "0"
                                        // becomes "1".
                                        st_it.binId = (StringUtil.toInt(infos.getString("BinId")) + 1).toString()
                                        // The numeric seed status becomes the same kind of status
                                        // string that the SeedInfos path reads directly.
                                        st_it.status = getStatus(infos.getIntValue("BinIdSeedStatus"))
                                        info.itemInfos.add(st_it)
                                    }
                                }
                            } else {
                                // Seed entries are copied in server order, with BinId and Status
                                // taken as given.
                                for (j in 0 until json.getJSONArray("SeedInfos").size) {
                                    val infos = json.getJSONArray("SeedInfos").getJSONObject(j)
                                    val st_it = PickInfoBean.ItemInfo()
                                    st_it.qty = infos.getBigDecimal("SeedQty")
                                    st_it.binId = infos.getString("BinId")
                                    st_it.status = infos.getString("Status")
                                    info.itemInfos.add(st_it)
                                }
                            }
                            skuListModel.add(info)
                            if (StringUtil.equalsIgnoreCase(skuId, info.sku_id)) {
                                position = i
                            }
                        }
                    } else {
                        // Otherwise server rows are merged into the existing list. For the start
                        // row, three checks run in order and later ones win: an empty Bin with
                        // matching SkuId, then SkuId plus Qty when a quantity was parsed, then the
                        // last picked SKU and quantity. Across rows the last match wins.
                        for (i in 0 until array.size) {
                            val json = array[i] as JSONObject
                            if (TextUtils.isEmpty(json.getString("Bin")) && TextUtils.isEmpty(mLastSkuId)) {
                                if (json.getString("SkuId") == skuId) {
                                    position = i
                                }
                            }
                            if (!TextUtils.isEmpty(qtyStr) && TextUtils.isEmpty(mLastSkuId)) {
                                if (json.getString("SkuId") == skuId && json.getString("Qty") == qtyStr) {
                                    position = i
                                }
                            }
                            if (!TextUtils.isEmpty(mLastSkuId)) {
                                if (json.getString("SkuId") == mLastSkuId && json.getString("Qty") == mLastQty) {
                                    position = i
                                }
                            }

                            // A server row matches an existing row when SkuId (trimmed, ignoring
                            // case) and Qty are both equal; the first such row is reused.
                            var isContains = false
                            var replacePosition = 0
                            for (j in skuListModel.indices) {
                                val info = skuListModel[j]
                                if (StringUtil.equalsIgnoreCase(info.sku_id, json.getString("SkuId").trim { it <= ' ' })
                                    && DecimalUtil.equalTo(info.qty, StringUtil.getBigDecimal(json, "Qty"))
                                ) {
                                    isContains = true
                                    replacePosition = j
                                    break
                                }
                            }

                            // A matched row keeps its object and its seed entries; only its fields
                            // and seed quantities are refreshed.
                            if (isContains) {
                                val info = skuListModel[replacePosition]
                                info.IId = StringUtil.getString(json, "IId", "")
                                info.skuCode = StringUtil.getString(json, "SkuCode", "")
                                info.bin = StringUtil.getString(json, "Bin", "")
                                info.qty = StringUtil.getBigDecimal(json, "Qty")
                                info.properties = StringUtil.getString(json, "Properties", "")
                                info.pickedQty = StringUtil.getBigDecimal(json, "PickedQty")
                                info.url = StringUtil.getString(json, "Url", "")
                                info.name = StringUtil.getString(json, "Name", "")
                                info.BindBin = StringUtil.getString(json, "BindBin", "")
                                if (info.itemInfos != null) {
                                    for (j in info.itemInfos.indices) {
                                        val item = info.itemInfos[j]

                                        for (k in 0 until json.getJSONArray("SeedInfos").size) {
                                            val infos = json.getJSONArray("SeedInfos")
                                                .getJSONObject(k)
                                            // Seed entries pair with SeedInfos by IoId. A SeedQty
                                            // below the held quantity clears isSeed before the
                                            // quantity is overwritten, so held 3 and new 2 sets
                                            // isSeed to false.
                                            if (infos.getIntValue("IoId") == item.IoId) {
                                                if (DecimalUtil.smallerThan(
                                                        infos.getBigDecimal(
                                                            "SeedQty"
                                                        ), item.qty
                                                    )
                                                ) {
                                                    item.isSeed = false
                                                }
                                                item.qty = infos.getBigDecimal("SeedQty")
                                                break
                                            }
                                        }
                                    }
                                    // 按编号排序
                                    Collections.sort(info.itemInfos, mSeedInfoComparator)
                                }
                                // The matched row is swapped to index i, the server row's index,
                                // when that index exists, so rows follow server order as they are
                                // processed.
                                if (i < skuListModel.size) {
                                    Collections.swap(skuListModel, i, replacePosition)
                                }
                            } else {
                                val info = PickInfoBean()
                                info.sku_id = StringUtil.getString(json, "SkuId", "")
                                info.IId = StringUtil.getString(json, "IId", "")
                                info.skuCode = StringUtil.getString(json, "SkuCode", "")
                                info.bin = StringUtil.getString(json, "Bin", "")
                                info.qty = StringUtil.getBigDecimal(json, "Qty")
                                info.properties = StringUtil.getString(json, "Properties", "")
                                info.pickedQty = StringUtil.getBigDecimal(json, "PickedQty")
                                info.url = StringUtil.getString(json, "Url", "")
                                info.name = StringUtil.getString(json, "Name", "")
                                info.BindBin = StringUtil.getString(json, "BindBin", "")
                                // New rows go in at the server index, or at the end when the list
                                // is shorter; index 5 into a list of 3 lands at index 3.
                                skuListModel.add(Math.min(i, skuListModel.size), info)
                            }
                        }
                        // Merges seed entries that share a counter_id in every row; the double
                        // seed path skips this, so its BinId order stays.
                        sortSkuSeedList()
                    }
                    // Seed columns are forced on in either pick seed mode; otherwise the server's
                    // IsPickSeed decides.
                    val isPickSeed: Boolean = if (isSinglePickSeed || isDoublePickSeed) {
                        true
                    } else {
                        val value: Boolean = data.getBoolean("IsPickSeed")
                        if (value == true) {
                            true
                        } else {
                            false
                        }
                    }

                    // The adapter highlights the start row only when a quantity was parsed or a
                    // last picked SKU was passed. Otherwise it gets -1, though setAdapter still
                    // scrolls to position.
                    if (StringUtil.isNotEmpty(qtyStr) || StringUtil.isNotEmpty(mLastSkuId)) {
                        mAdapter = BatchCommodityAdapter(
                            this@ErpPickInfoActivity, skuListModel, isPickSeed,
                            isDoublePickSeed, skuId,
                            position
                        )
                    } else {
                        mAdapter = BatchCommodityAdapter(
                            this@ErpPickInfoActivity, skuListModel, isPickSeed, isDoublePickSeed, skuId, -1
                        )
                    }
                    setAdapter(position)
                }

                // On failure an error dialog is shown, and the current list and adapter stay as
                // they were.
                override fun onFailure(code: Int, msg: String) {
                    DialogJst.showError(mBaseActivity, msg, 3)
                }
            })
    }


    /**
     * Posts LoadWaveNoPickBinInfo and shows one row per skipped bin. The sort type is BinPriority
     * when packing or PDA bin change is on, otherwise Skuid.
     */
    internal fun loadWaveNoPickBinInfo() {
        val datas: ArrayList<Any> = ArrayList()
        val parameten = RuquestParameten()
        parameten.WaveId = mWaveId
        parameten.SortType =
            if (WmsConfig.getInstance().config.PackActivated || WmsConfig.getInstance().config.IsOpenPdaChangeBin)
                "BinPriority" else "Skuid"
        val json = JSONObject.toJSONString(parameten)
        datas.add(json)
        JustRequestUtil.post(
            this,
            "/app/wms/wave/pickwave.aspx",
            "LoadWaveNoPickBinInfo",
            datas,
            object : RequestCallBack<Any>() {
                override fun onSuccess(response: Any, data: String?) {
                    val arrayJson = JSONArray.parseArray(response.toString())
                    // An empty or null reply only shows a toast and keeps the current list; any
                    // other reply replaces the list, temp data rows included.
                    if (arrayJson != null && !arrayJson.isEmpty()) {
                        skuListModel = ArrayList()
                        for (i in 0 until arrayJson.size) {
                            val json = arrayJson[i] as JSONObject?
                            if (json!!.containsKey("BinSkipQtys") && !json.getJSONArray("BinSkipQtys").isEmpty()) {
                                for (j in 0 until json.getJSONArray("BinSkipQtys").size) {
                                    val info = PickInfoBean()
                                    info.sku_id = StringUtil.getString(json, "SkuId", "")
                                    info.IId = StringUtil.getString(json, "IId", "")
                                    info.skuCode = StringUtil.getString(json, "SkuCode", "")
                                    info.bin = StringUtil.getString(
                                        json.getJSONArray("BinSkipQtys").getJSONObject(j), "Bin", ""
                                    )
                                    info.qty = StringUtil.getBigDecimal(
                                        json.getJSONArray("BinSkipQtys").getJSONObject(j),
                                        "SkipQty"
                                    )
                                    info.properties = StringUtil.getString(json, "Properties", "")
                                    info.pickedQty = StringUtil.getBigDecimal(json, "PickedQty")
                                    info.url = StringUtil.getString(json, "Url", "")
                                    info.name = StringUtil.getString(json, "Name", "")
                                    info.BindBin = StringUtil.getString(json, "BindBin", "")
                                    skuListModel.add(info)
                                }
                            }
                        }
                        sortSkuSeedList()
                        mAdapter =
                            BatchCommodityAdapter(this@ErpPickInfoActivity, skuListModel, true, "", -1)
                        mRvData.adapter = mAdapter
                        mRvData.scrollToPosition(0)
                    } else {
                        this@ErpPickInfoActivity.showToast("未加载到批次未拣仓位信息")
                    }
                }

                override fun onFailure(code: Int, msg: String) {
                    DialogJst.showError(mBaseActivity, msg, 3)
                }
            })
    }


    /**
     * Loads one order's pick items and merges them into skuListModel. Rows match on sku_id alone
     * (trimmed, ignoring case), unlike loadWaveSkus, which also compares Qty.
     */
    private fun loadOrderPickItem(ioId: String) {
        val datas: ArrayList<Any> = ArrayList()
        val obj = JSONObject()
        obj["ioid"] = ioId
        val json = obj.toJSONString()
        datas.add(json)
        JustRequestUtil.post(
            this,
            "/app/wms/wave/pickwave.aspx",
            "LoadOrderPickItem",
            datas,
            object : RequestCallBack<ArrayList<OrderPickItem>>() {
                override fun onSuccess(data: ArrayList<OrderPickItem>, serializedData: String?) {
                    var position = 0
                    if (skuListModel == null) {
                        skuListModel = ArrayList()
                    }
                    for (i in data.indices) {
                        val item: OrderPickItem = data[i]
                        // The start row follows skuId unless a last picked SKU was passed, in
                        // which case only that SKU counts; the last matching index wins.
                        if (TextUtils.isEmpty(mLastSkuId)) {
                            if (StringUtil.isNotEmpty(skuId)) {
                                if (StringUtil.equalsIgnoreCase(skuId, item.sku_id)) {
                                    position = i
                                }
                            }
                        } else {
                            if (StringUtil.isNotEmpty(mLastSkuId) && StringUtil.equalsIgnoreCase(mLastSkuId, item.sku_id)) {
                                position = i
                            }
                        }
                        var isContains = false
                        var replacePosition = 0
                        for (j in skuListModel.indices) {
                            val info = skuListModel[j]
                            if (StringUtil.equalsIgnoreCase(info.sku_id, item.sku_id.trim { it <= ' ' })) {
                                isContains = true
                                replacePosition = j
                                break
                            }
                        }
                        if (isContains) {
                            val info = skuListModel[replacePosition]
                            info.IId = item.i_id
                            // Bin, SKU code and bound bin are cleared, since none of them is read
                            // from the order item.
                            info.skuCode = ""
                            info.bin = ""
                            info.qty = DecimalUtil.toBigDecimal(item.qty)
                            info.properties = item.properties_value
                            info.pickedQty = DecimalUtil.toBigDecimal(item.picked_qty)
                            info.url = item.pic
                            info.name = item.name
                            info.BindBin = ""

                            // Same move-to-server-index step as in loadWaveSkus.
                            if (i < skuListModel.size) {
                                Collections.swap(skuListModel, i, replacePosition)
                            }
                        } else {
                            val info = PickInfoBean()
                            info.sku_id = item.sku_id
                            info.IId = item.i_id
                            info.skuCode = ""
                            info.bin = ""
                            info.qty = DecimalUtil.toBigDecimal(item.qty)
                            info.properties = item.properties_value
                            info.pickedQty = DecimalUtil.toBigDecimal(item.picked_qty)
                            info.url = item.pic
                            info.name = item.name
                            info.BindBin = ""
                            skuListModel.add(Math.min(i, skuListModel.size), info)
                        }
                    }
                    sortSkuSeedList()
                    // Seed columns are off for order items.
                    mAdapter = BatchCommodityAdapter(
                        this@ErpPickInfoActivity, skuListModel, false, skuId, -1
                    )
                    setAdapter(position)
                }

                override fun onFailure(code: Int, msg: String) {
                    DialogJst.showError(mBaseActivity, msg, 3)
                }
            })
    }

    /**
     * Attaches mAdapter, which the caller must already have built, scrolls to the start row and
     * wires item taps.
     */
    private fun setAdapter(position: Int) {
        mRvData.adapter = mAdapter
        if (!TextUtils.isEmpty(mLastSkuId)) {
            // The check is posted so it runs after the new adapter's first layout. It scrolls only
            // when the target lies below the last fully visible row and some row is fully visible
            // (-1 means none yet), and stackFromEnd then anchors the list at the bottom.
            val handler = Handler()
            handler.post {
                if (mLayoutManager.findLastCompletelyVisibleItemPosition() < position) {
                    if (mLayoutManager.findLastCompletelyVisibleItemPosition() != -1) {
                        mLayoutManager.stackFromEnd = true
                        mRvData.scrollToPosition(position)
                    }
                }
            }
        } else {
            mRvData.scrollToPosition(position)
        }
        // Taps switch the picked SKU only when packing is off and the pick_change_bin preference
        // is on; otherwise they do nothing.
        mAdapter!!.setOnItemClickListener { position ->
            if (!WmsConfig.getInstance().config.PackActivated && JustSP.get().getBoolean("pick_change_bin", false)) {
                if (WmsConfig.getInstance().config.EnableProducedBatch) {
                    this@ErpPickInfoActivity.showToast("开启生产批次，不支持切换商品拣货")
                } else {
                    // The tapped position indexes skuListModel directly. A skipped row, or a fully
                    // picked one (qty equal to pickedQty), is refused with a toast.
                    if (position < skuListModel.size) {
                        if (skuListModel[position].IsSkip) {
                            this@ErpPickInfoActivity.showToast("该商品已跳过，不支持切换商品拣货")
                        } else if (DecimalUtil.equalTo(skuListModel[position].qty, skuListModel[position].pickedQty)) {
                            this@ErpPickInfoActivity.showToast("该商品已拣货完成，不支持切换商品拣货")
                        } else {
                            val intent = Intent()
                            intent.putExtra("skuId", skuListModel[position].sku_id)
                            intent.putExtra("bin", skuListModel[position].BindBin)
                            // qty is what is still due of the goods' line
                            intent.putExtra("qty", DecimalUtil.subtract(skuListModel[position].qty, skuListModel[position].pickedQty))
                            intent.putExtra("binQty", skuListModel[position].BindBinQty)
                            intent.putExtra("iid", skuListModel[position].IId)
                            intent.putExtra("name", skuListModel[position].name)
                            intent.putExtra("properties", skuListModel[position].properties)
                            // The caller reads skuId, bin, qty, binQty,
                            // iid, name and properties from the result.
                            setResult(RESULT_OK, intent)
                            // Finishing hands the chosen row back to the caller.
                            finish()
                        }
                    }
                }
            }
        }
    }

    /**
     * Resolves the scan with an OnlyQuery lookup, then highlights the first row whose sku_id
     * equals the SkuId, ignoring case. A miss sets searchIndex to -1 and shows a toast. The box is
     * emptied in the found, not-found and failed branches.
     */
    private fun getSkuInfo(srcScanSkuId: String, skuId: String) {
        CommonRequest.getSkuInfo(this, Scan.OnlyQuery, srcScanSkuId, skuId) { info: AjaxInfo ->
            if (info.IsSuccess) {
                mSkuInfo = info.Obj as SkuInfo

                if (mSkuInfo == null) {
                    DialogJst.showError(
                        mBaseActivity, "服务器请求数据异常",
                        3
                    )
                    setFocusAndSetText(mEtSearch, "")
                    return@getSkuInfo
                } else {
                    if (!StringUtil.isEmpty(mSkuInfo!!.SkuId)) {
                        var isSearch = false
                        var i = 0
                        val icount = skuListModel.size
                        while (i < icount) {
                            if (StringUtil.equalsIgnoreCase(skuListModel[i].sku_id, mSkuInfo!!.SkuId)) {
                                skuListModel[i].isSearch = true
                                isSearch = true
                                break
                            }
                            i++
                        }
                        if (!isSearch) {
                            i = -1
                        }
                        // searchIndex is set only when the index lies within the adapter's item
                        // count.
                        if (mAdapter != null && i >= 0) {
                            if (i < mAdapter!!.itemCount) {
                                mAdapter!!.searchIndex = i
                                mAdapter!!.notifyDataSetChanged()
                            }
                        }
                        if (isSearch) {
                            mRvData.scrollToPosition(i)
                        } else {
                            this@ErpPickInfoActivity.showToast("未查询到商品" + mSkuInfo!!.SkuId)
                            if (mAdapter != null) {
                                mAdapter!!.searchIndex = -1
                                mAdapter!!.notifyDataSetChanged()
                            }
                        }
                        mEtSearch.setText("")
                    }
                }
            } else {
                this@ErpPickInfoActivity.showToast("未查询到商品$skuId")
                if (mAdapter != null) {
                    mAdapter!!.searchIndex = -1
                    mAdapter!!.notifyDataSetChanged()
                }
                mEtSearch.setText("")
            }

            // Focus is requested again so the next scan lands in the box; the null-object branch
            // returns before reaching this.
            mEtSearch.requestFocus()
            mEtSearch.isFocusable = true
            mEtSearch.isFocusableInTouchMode = true
        }
    }

    //比较器
    private val mSeedInfoComparator = Comparator<PickInfoBean.ItemInfo> { o1, o2 -> o1.counter_id.compareTo(o2.counter_id) }


    /**
     * Shows the label for the three known sort types; any other value leaves the text unchanged.
     */
    internal fun updateSortView() {
        if (TextUtils.equals(mFilterBean!!.sortType, "Skuid")) {
            mTvSort.text = "按商品排序"
        } else if (TextUtils.equals(mFilterBean!!.sortType, "BinPriority")) {
            mTvSort.text = "按拣货优先级正序"
        } else if (TextUtils.equals(mFilterBean!!.sortType, "PickedDescThenBinSort")) {
            mTvSort.text = "按实际拣货倒序"
        }
    }

    /**
     * Replaces each row's seed entries with their merged form; a row with null entries gets an
     * empty list.
     */
    private fun sortSkuSeedList() {
        if (skuListModel == null) return
        for (pickInfoBean in skuListModel) {
            pickInfoBean.itemInfos = mergeItem(pickInfoBean.itemInfos)
        }
    }

    /**
     * Groups seed entries by counter_id. The first entry of each id is kept and mutated, with
     * later entries' qty and seed_qty added into it, and the result is sorted by counter_id
     * ascending. For example, ids 2(qty 1), 1(qty 3), 2(qty 4) give 1(qty 3), 2(qty 5).
     */
    private fun mergeItem(items: List<PickInfoBean.ItemInfo>?): List<PickInfoBean.ItemInfo> {
        if (items == null) return ArrayList()
        val map = HashMap<Int, PickInfoBean.ItemInfo>()
        for (item in items) {
            if (map.containsKey(item.counter_id)) {
                //已存在相同counter_id,数量进行相加
                val mergeItem = map[item.counter_id] ?: continue
                mergeItem.qty = DecimalUtil.add(mergeItem.qty, item.qty)
                mergeItem.seed_qty = DecimalUtil.add(mergeItem.seed_qty, item.seed_qty)
                continue
            }
            map[item.counter_id] = item
        }

        val list = ArrayList(map.values)
        Collections.sort(list) { p0, p1 ->
            return@sort p0.counter_id.compareTo(p1.counter_id)
        }
        return list
    }

    /**
     * 将JSONArray按指定key排序
     * @param array JSONArray对象
     * @param sortField 排序字段
     * @return 排序后的JSONArray
     */
    private fun sortJsonArray(array: JSONArray, sortField: String): JSONArray {
        // sortBy is stable, so entries with equal keys keep their order, and getIntValue gives 0
        // for a missing key.
        val list = mutableListOf<JSONObject>()
        for (i in 0 until array.size) {
            list.add(array.getJSONObject(i))
        }
        list.sortBy { it.getIntValue(sortField) }
        // A new array is returned; the input array is not reordered.
        return JSONArray().apply { addAll(list) }
    }

    /**
     * Maps the numeric seed status to the text stored in ItemInfo.status; codes other than 4, 3
     * and 1 give an empty string.
     */
    private fun getStatus(BinSeedStatus: Int): String {
        return when(BinSeedStatus) {
            4 -> "Delete"
            3 -> "Normal"
            1 -> "Stock"
            else -> ""
        }
    }
}
