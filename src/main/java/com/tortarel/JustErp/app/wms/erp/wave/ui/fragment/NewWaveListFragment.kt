/*
 * Shows the list of pick waves and routes the user into picking. Pages come from
 * LoadWavesForPageNew on the pickwave endpoint, and renderWaveList turns them into WaveItemInfo
 * rows in the shared menuList. On the way it filters rows by the selected type ids and shortens
 * type names in each row's content, then refills the adapter. Refresh, load-more (keyed by the
 * last wave id plus lastWaveContent), search, resume and unhide all funnel into loadWaveList. In
 * scan mode a code goes through scanPick and loadScanPick, which poll LoadWavesByCode about every
 * two seconds until a wave comes back, the request fails or 100 replies come back empty. loadWave,
 * loadPickRoutes and loadFirstPick store the pick data as temp data before starting the pick
 * screen.
 */
package com.tortarel.JustErp.app.wms.erp.wave.ui.fragment

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.refreshlayout.BGAStickinessRefreshViewHolder
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONException
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.ErpBaseFragment
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.p2d.ui.ErpQuickSalePickActivity
import com.tortarel.JustErp.app.wms.erp.pick.model.request.LoadFirstPickBean
import com.tortarel.JustErp.app.wms.erp.pick.model.response.LoadFirstPickResp
import com.tortarel.JustErp.app.wms.erp.wave.model.WaveHistoryModel
import com.tortarel.JustErp.app.wms.erp.wave.model.WaveItemInfo
import com.tortarel.JustErp.app.wms.erp.wave.model.WaveListModel
import com.tortarel.JustErp.app.wms.model.ScanPickModel
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.config.WmsConfig
import com.tortarel.JustErp.lib.logic.model.WaveType
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.BaseReqBean
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.small.RouterUtil
import com.tortarel.JustErp.lib.style.BaseRecyclerAdapter
import com.tortarel.common_http.listener.DataListener
import com.tortarel.common_http.model.base.BaseResponse
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import java.util.Locale

/**
 * Hosts the wave list and is the click listener for the type-selector button, the search title and
 * the get-wave button. newInstance supplies the isPaperPick argument that initData reads; without
 * arguments that flag stays false.
 */
class NewWaveListFragment : ErpBaseFragment(), View.OnClickListener {

    /**
     * 是否可以本地搜索
     * true:set2或set3 false:其他
     */
    private var isCanLocalSearch: Boolean = false

    /**
     * Read from the "isPaperPick" argument in initData. When true, the reverse-order button is
     * hidden and the pick-guide check in loadWaveList can skip the first-page load. The value is
     * sent as pager_pick and passed on as the skip query parameter.
     */
    var isPaperPick = false

    /**
     * Inflated root of the fragment; every findViewById in initView goes through it, so it must be
     * set before initView runs.
     */
    private lateinit var mRootView: View

    private lateinit var mListView: RecyclerView

    /**
     * Created in initData; both renderWaveList overloads dereference it with !!, so no render may
     * happen before initData has run.
     */
    private var menuAdapter: BaseRecyclerAdapter<WaveItemInfo>? = null

    private lateinit var refreshLayout: SmartRefreshLayout

    private lateinit var mBtnPickDesc: TextView

    private lateinit var mBtnGetWave: TextView

    /**
     * Reverse-order flag toggled by mBtnPickDesc. It is sent as IsReverse by loadPickRoutes and
     * loadWave and as IsPickInvert by loadFirstPick, and it goes into the isDesc query of the pick
     * screens opened here.
     */
    var isDesc = false

    /**
     * Raw array of the latest LoadWavesForPageNew reply; each successful reply replaces it,
     * load-more pages and server searches included, so the local search on Enter only scans the
     * rows of the most recent reply.
     */
    private var waveReturn: JSONArray? = null

    private lateinit var waveSearchEdit: EditText
    /**
     * Stop flag shared by the scan polling: a worker thread in scanPick that starts while it is
     * true does nothing, and loadScanPick's success handler drops a reply that arrives while it is
     * set.
     */
    private var isStopThread = false
    /**
     * Code of the current scan round as returned by getWaveSpecialCode; the next scan is compared
     * with it ignoring case, and loadWave sends it as ScanGroupCode whenever it is not empty.
     */
    private var scanCode = ""
    private var mThread: Thread? = null
    /**
     * Sent as pageSize on every LoadWavesForPageNew request, for first pages, searches and
     * load-more alike.
     */
    private val page_size = 100
    /**
     * Number of LoadWavesByCode replies handled in the current round; a new scan resets it to 0,
     * and so does reaching the limit. An empty first reply shows a waiting toast, and the 100th
     * empty reply ends the round.
     */
    private var scanTimes = 0
    /**
     * Milliseconds each polling thread sleeps before its request. A round that keeps getting empty
     * replies therefore lasts close to 100 × 2000 ms, about 200 s, plus request time.
     */
    private val postTime = 2000
    /**
     * Tip dialog built by showDialog. The scan paths dismiss it before sending a new request and
     * null adb alongside it. Whether it is showing decides if startLoading2 is called.
     */
    private var mScanTipDialog: AlertDialog? = null
    /**
     * Builder used by showDialog; set to null whenever the tip dialog is dismissed or confirmed.
     */
    private var adb: android.app.AlertDialog.Builder? = null

    private lateinit var classBtn: View
    private lateinit var classTxt: TextView

    /**
     * Comma-joined ids of the selected wave types, built in initData and onActivityResult, e.g.
     * "0" for all types or "1,3" for two choices. It is sent as wavetype and chooses which
     * renderWaveList overload runs. The success handlers use !!, so initData must have set it
     * first.
     */
    private var mWaveTypes: String? = null
    /**
     * Rows behind the adapter. A first-page load clears it, and a load-more appends only rows
     * whose wave_id is not already present. After each render the whole list is handed to
     * clearAndAddList.
     */
    var menuList: MutableList<WaveItemInfo> = ArrayList()
    /**
     * Tells renderWaveList whether to append (true) or replace (false). The load-more listener
     * sets it, and refresh, search, resume and failure paths clear it first. Random mode forces it
     * back to false at render time.
     */
    private var isLoadMore = false

    private lateinit var searchTitleText: TextView

    /**
     * Guard so one loader reply starts at most one pick screen; loadPickRoutes, loadWave and
     * loadFirstPick set it to false before their request and to true just before navigating.
     */
    private var isGoToPick = false

    /**
     * Copied from the WaveScanLoad config in onCreateView before initView and initData branch on
     * it. When true, Enter runs the scan-to-wave flow instead of a list search, and the search
     * title is hidden.
     */
    private var isScanPick: Boolean = false
    /**
     * Set true once a LoadWavesByCode reply gets past the stop check, and never cleared in this
     * class; the repeat-scan shortcut on Enter applies only while it is false.
     */
    private var isScanPickOnSuccess = false
    /**
     * Print selector passed to the pick screens. It starts as "0" and is replaced by getPrint when
     * a scanned code contains "---printer" or "---waveprinter", in any letter case.
     */
    private var scanPrint: String? = "0"
    private lateinit var iv_clear: ImageView

    /**
     * Assigned by casting the host activity in onCreateView, so the fragment must sit in an
     * ErpBaseActivity or that cast throws; it is still used as dialog context and for isFinishing,
     * speak and playAir.
     */
    @Deprecated(message = "暂不使用")
    private lateinit var mBaseActivity: ErpBaseActivity

    /**
     * Order matters: the scan flag is read before initView and initData branch on it, initView
     * binds the views initData writes to, and refreshEvent registers listeners on the layout
     * initView found.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        mRootView = inflater.inflate(R.layout.fragment_wavelist_layout, container, false)
        mBaseActivity = activity as ErpBaseActivity
        isScanPick = WmsConfig.getInstance().config.WaveScanLoad
        initView()
        initData()
        refreshEvent()
        return mRootView
    }

    /**
     * Content of the last row of the most recently rendered page; load-more appends it to the last
     * row's wave_id to form last_wave_key, so wave_id "1205" with content "abc" is sent as
     * "1205abc".
     */
    private var lastWaveContent = ""

    /**
     * Clears the search box, resets the load-more and stop flags and reloads the first page with
     * the current type filter, the same steps onResume takes.
     */
    fun onCoChanged() {
        waveSearchEdit.setText("")
        isLoadMore = false
        isStopThread = false
        loadWaveList("0", "")
    }

    /**
     * Reloads the first page on every resume, including the return from a pick screen or from the
     * type selector.
     */
    override fun onResume() {
        super.onResume()
        waveSearchEdit.setText("")
        isLoadMore = false
        isStopThread = false
        loadWaveList("0", "")
    }

    /**
     * Reloads only when the fragment becomes visible; unlike onResume, the search text is kept.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            isLoadMore = false
            isStopThread = false
            loadWaveList("0", "")
        }
    }

    /**
     * 下拉加载刷新事件
     */
    private fun refreshEvent() {
        // Pull-to-refresh asks for the first page with no key, so the render replaces menuList.
        refreshLayout.setOnRefreshListener { refreshLayout: RefreshLayout ->
            isLoadMore = false
            loadWaveList("0", "")
        }

        // Builds the load-more key from the last row in menuList; the loop only keeps the value at
        // the last index. A non-numeric wave_id makes parseInt throw, which the catch logs, and no
        // request is sent.
        refreshLayout.setOnLoadMoreListener {
            isLoadMore = true
            try {
                val lastWaveId = if (menuList.isNotEmpty()) {
                    var lastWaveId = 0
                    for (i in menuList.indices) {
                        val waveId = menuList[i].wave_id
                        if (i == menuList.size - 1) {
                            lastWaveId = Integer.parseInt(waveId)
                        }
                    }
                    if (menuList.isNotEmpty()) {
                        "$lastWaveId$lastWaveContent"
                    } else {
                        ""
                    }
                } else {
                    ""
                }
                // isCanLoadMore is only set false in random mode by initData; the footer then
                // reports no more data instead of paging.
                if (!isCanLoadMore) {
                    it.finishLoadMoreWithNoMoreData()
                } else {
                    // Passes "0" as the wave id so the request is a page query, with the key
                    // telling the server where to continue.
                    loadWaveList("0", lastWaveId)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 初始化View
     */
    private fun initView() {
        classBtn = mRootView.findViewById(R.id.wave_select_btn)
        classBtn.setOnClickListener(this)
        classTxt = mRootView.findViewById(R.id.wave_select_class_txt)
        mListView = mRootView.findViewById(R.id.phone_menu_list)
        mListView.layoutManager = LinearLayoutManager(activity)
        mBtnPickDesc = mRootView.findViewById(R.id.btn_pick_desc)
        searchTitleText = mRootView.findViewById(R.id.search_title)
        waveSearchEdit = mRootView.findViewById(R.id.wave_search_edit)
        refreshLayout = mRootView.findViewById(R.id.refreshLayout_wave_list)
        mBtnGetWave = mRootView.findViewById(R.id.btn_get_wave)
        // Shown only when batch production is off and the show-reverse config is on; initData sets
        // this again for non-paper pick and hides the button for paper pick.
        mBtnPickDesc.visibility = if (isWmsPickDesc()) View.VISIBLE else View.GONE
        // Flips isDesc and restyles the button to show the state: white text on blue when reverse
        // order is on, gray otherwise. The background is set only on API 16 and later.
        mBtnPickDesc.setOnClickListener {
            if (isDesc) {
                isDesc = false
                mBtnPickDesc.setTextColor(resources.getColor(R.color.gray_line))
                if (Build.VERSION.SDK_INT >= 16) {
                    mBtnPickDesc.background = resources.getDrawable(R.drawable.btn_corner_gray_small)
                }
            } else {
                isDesc = true
                mBtnPickDesc.setTextColor(resources.getColor(R.color.white))
                if (Build.VERSION.SDK_INT >= 16) {
                    mBtnPickDesc.background = resources.getDrawable(R.drawable.btn_corner_blue)
                }
            }
        }
        //输入框清除自动搜索内容
        iv_clear = mRootView.findViewById(R.id.iv_clear)
        // Clears the search text and hides the clear icon; the list is not reloaded here.
        iv_clear.setOnClickListener {
            waveSearchEdit.setText("")
            iv_clear.visibility = View.INVISIBLE
        }

        mBtnGetWave.setOnClickListener(this)

        val refreshViewHolder = BGAStickinessRefreshViewHolder(activity, true)
        refreshViewHolder.setStickinessColor(R.color.top_bg)
        refreshViewHolder.setRotateImage(R.drawable.bga_refresh_stickiness)
        searchTitleText.setOnClickListener(this)
        // Keeps focus on the search box so typed or scanned input lands there without a tap first.
        waveSearchEdit.requestFocus()

        // Handles the editor action when isKeyEnter accepts it. The lambda always returns true, so
        // the action is consumed even when no branch below does anything.
        waveSearchEdit.setOnEditorActionListener { _, ts, event ->
            if (isKeyEnter(ts, event)) {
                // Every branch below uses this normalized value, never the raw text.
                var waveIdKey = StringUtil.formatInput(waveSearchEdit.text.toString())
                // When the selected type is exactly the order-pick type, the input is used as an
                // Lid and opens the offline pick screen directly; empty input does nothing in this
                // mode.
                if (mWaveTypes == WaveType.OrderPick.value.toString()) {
                    if (!StringUtil.isEmpty(waveIdKey)) {
                        val param = "?Lid=${waveIdKey}&WaveType=101&isDesc=${isDesc}"
                        RouterUtil.startActivity(activity, "/wms/pickOffline$param")
                    }
                } else {
                    if (isScanPick) {
                        //扫码获取批次
                        if (waveIdKey.lowercase(Locale.getDefault()).contains("---printer")) {
                            // Printer codes only change scanPrint; the same code still continues
                            // into the round logic below.
                            scanPrint = getPrint(waveIdKey)
                        }
                        if (waveIdKey.lowercase(Locale.getDefault()).contains("---waveprinter")) {
                            scanPrint = getPrint(waveIdKey)
                        }
                        // If the same code comes again (ignoring case) after the first request was
                        // sent (isFirst false) and before any reply passed the stop check, loading
                        // is shown again and the tip dialog closes. No new request is sent in that
                        // case.
                        if (!isScanPickOnSuccess && !isFirst && waveIdKey.equals(scanCode, true)) {
                            if (mScanTipDialog != null) {
                                if (!mScanTipDialog!!.isShowing) {
                                    startLoading2()
                                }
                            } else {
                                startLoading2()
                            }
                            if (mScanTipDialog != null) {
                                if (mScanTipDialog!!.isShowing) {
                                    mScanTipDialog!!.dismiss()
                                    adb = null
                                }
                            }
                        } else {
                            // Any other scan starts a new round: polling is allowed again, the
                            // first request goes out at once with isFirstRequest true, and the
                            // reply counter restarts from 0.
                            isStopThread = false
                            isFirst = true
                            scanTimes = 0
                            scanCode = getWaveSpecialCode(waveIdKey)
                            scanPick(scanCode)
                        }
                    } else {
                        // A search shows its own result, not rows appended to what load-more
                        // listed.
                        isLoadMore = false
                        // Non-empty input searches by wave id.
                        if (!StringUtil.isEmpty(waveIdKey)) {//按批次号或回车模式搜索
                            // Local search is on only when the first row of the last first-page
                            // reply had show_type set2 or set3. It needs an exact wave_id match in
                            // waveReturn and renders just that row, skipping the type filter.
                            if (isCanLocalSearch) {
                                //先本地查找，查不到再用网络获取更多
                                var isHave = false
                                if (waveReturn != null) {
                                    for (i in 0 until waveReturn!!.size) {
                                        if (TextUtils.equals(StringUtil.getString(waveReturn!!.getJSONObject(i), "wave_id"), waveIdKey)) {
                                            //遍历获取
                                            var array = JSONArray().apply {
                                                add(waveReturn!!.getJSONObject(i))
                                            }
                                            renderWaveList(array)
                                            isHave = true
                                            break
                                        }
                                    }
                                }
                                // No local match falls back to a server search by the same id.
                                if (!isHave) {
                                    loadWaveList(waveIdKey, "")
                                }
                                //回车后删除这次搜索的内容，方便下次扫码
                                waveSearchEdit.setText("")
                            } else {
                                // Without local search every lookup goes to the server, and the
                                // search text stays in the box, unlike the local path.
                                loadWaveList(waveIdKey, "")
                            }

                        } else {//批次为空，且非扫码模式，直接显示全部
                            // Pressing Enter on an empty box outside scan mode reloads the first
                            // page.
                            loadWaveList("0", "")
                        }
                    }
                }
            }
            true
        }

    }

    /**
     * 加载批次信息
     * @param waveId    批次号
     */
    private fun loadWaveList(waveId: String, lastWaveId: String) {
        // An empty or "0" id means a page query, and load-more also passes "0". If the user turned
        // the guide off, this is paper pick and PickGuide is non-zero, the request is skipped.
        // Only the refresh spinner is closed then.
        if (TextUtils.isEmpty(waveId) || TextUtils.equals("0", waveId)) {//初始加载批次信息
            val isHidePickGuide = JustSP.get().getBoolean("key_hide_pick_guide", false)
            //用户是否不再提示 && 按方案拣货打开 && 设置需要提示
            if (isHidePickGuide && isPaperPick && WmsConfig.getInstance().config.PickGuide != 0) {
                refreshLayout.finishRefresh()
                return
            }
        }
        val params = ArrayList<Any>()
        try {
            //isCarryCode 是否是扫的箱码
            if (IsCarryCode(waveId)) {
                // When IsCarryCode accepts the input, the characters from index 4 on are sent to
                // LoadPickByCarryCode, so "ABCD5678" sends "5678"; the reply's waveId then goes
                // straight to loadWave instead of the list.
                val carrycode = waveId.substring(4)
                params.add(carrycode)
                val url = "/app/wms/wave/pickwave.aspx"
                val postMethod = "LoadPickByCarryCode"
                JustRequestUtil.post(
                    activity, url, postMethod, params, object : RequestCallBack<Any>() {
                        // Closes both spinners, reads waveId from the reply and hands it to
                        // loadWave with a skip, isDesc and waveId query; a JSONException while
                        // building that is only logged.
                        public override fun onSuccess(data: Any?, message: String?) {
                            refreshLayout.finishRefresh()
                            refreshLayout.finishLoadMore()
                            var `object` = JSONObject.parseObject(data.toString())
                            try {
                                val param =
                                    "?skip=" + isPaperPick + "&isDesc=" + isDesc + "&waveId=" + `object`.getString(
                                        "waveId"
                                    )
                                val bundle = Bundle()
                                bundle.putInt("waveId", StringUtil.toInt(waveId.substring(4)))
                                val fromWaveId = `object`.getString("waveId")
                                loadWave(fromWaveId, param)
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                        }
                        // Shows the server message, or a generic retry message when it is empty.
                        public override fun onFailure(code: Int, errmsg: String?) {
                            refreshLayout.finishRefresh()
                            refreshLayout.finishLoadMore()
                            DialogJst.showError(
                                activity,
                                if (StringUtil.isEmpty(errmsg)) "请求失败，请稍候再试" else errmsg,
                                3
                            )
                        }
                    }
                )
            } else {
                // The page query carries the id or "0", the page size, the continuation key, the
                // selected type ids and the paper-pick flag, serialized as one JSON string
                // parameter.
                val model = WaveListModel()
                model.wave_id = waveId
                model.pageSize = page_size
                model.last_wave_key = lastWaveId
                model.wavetype = mWaveTypes
                model.pager_pick = isPaperPick
                val jsonObject = JSONObject.toJSONString(model)
                params.add(jsonObject)
                val url = "/app/wms/wave/pickwave.aspx"
                val postMethod = "LoadWavesForPageNew"
                JustRequestUtil.post(
                    activity, url, postMethod, params, object : RequestCallBack<Any>() {
                        public override fun onSuccess(data: Any?, message: String?) {//初始加载批次信息
                            // Every successful reply replaces waveReturn before the branch below
                            // picks between replace and append.
                            waveReturn = JSONArray.parseArray(data.toString())
                            //首次加载
                            if (StringUtil.isEmpty(lastWaveId) && !isLoadMore) {
                                // A reply counts as a first page only when no key was sent and no
                                // load-more is in progress. It then closes the refresh spinner,
                                // re-enables load-more and decides local search from the first
                                // row.
                                refreshLayout.finishRefresh()
                                refreshLayout.setNoMoreData(false)
                                isLoadMore = false

                                if (waveReturn != null) {
                                    //可以本地查询本地不够就从服务器拉取
                                    if (waveReturn!!.isNotEmpty()) {
                                        // An empty reply leaves isCanLocalSearch at whatever the
                                        // previous first page set.
                                        isCanLocalSearch =
                                            TextUtils.equals(
                                                StringUtil.getString(
                                                    waveReturn!!.getJSONObject(0),
                                                    "show_type"
                                                ), "set2"
                                            )
                                                    || TextUtils.equals(
                                                StringUtil.getString(
                                                    waveReturn!!.getJSONObject(0),
                                                    "show_type"
                                                ), "set3"
                                            )
                                    }
                                    // An empty id list or the single all-types id "0" renders
                                    // without filtering; any other selection goes through the
                                    // typed overload.
                                    if (mWaveTypes!!.isEmpty() || mWaveTypes == "0") {
                                        renderWaveList(waveReturn)
                                    } else {
                                        renderWaveList(waveReturn, mWaveTypes)
                                    }
                                } else {
                                    // A null array clears the search box and tells the user no
                                    // wave was found.
                                    waveSearchEdit.setText("")
                                    DialogJst.showError(activity, "未找到相应的批次信息，请重新输入", 3)
                                }
                            } else {//上拉加载
                                // Load-more reply: the renderer appends the rows to menuList and
                                // skips wave ids that are already listed.
                                refreshLayout.finishLoadMore()
                                isLoadMore = true
                                val jsonArray = JSONArray.parseArray(data.toString())
                                waveReturn = jsonArray
                                if (waveReturn != null) {
                                    if (mWaveTypes!!.isEmpty() || mWaveTypes == "0") {
                                        renderWaveList(waveReturn)
                                    } else {
                                        renderWaveList(waveReturn, mWaveTypes)
                                    }
                                }
                            }
                        }
                        // Any request failure closes both spinners and clears the search box
                        // before showing the error.
                        public override fun onFailure(code: Int, errmsg: String?) {
                            refreshLayout.finishRefresh()
                            refreshLayout.finishLoadMore()
                            waveSearchEdit.setText("")
                            DialogJst.showError(activity, if (StringUtil.isEmpty(errmsg)) "请求失败，请稍候再试" else errmsg, 3)
                        }
                    }
                )
            }
        } catch (e: Exception) {
            // Exceptions thrown while this method builds and posts a request go to setErrorInfo.
            setErrorInfo(e.message)
        }
    }

    /**
     * 初始化批次列表
     */
    private fun renderWaveList(waveArray: JSONArray?) {
        // Untyped renderer: converts each element to WaveItemInfo and shortens the type name
        // inside its content. It then replaces or extends menuList before refilling the adapter.
        try {
            // Random mode always replaces the list, even for a load-more reply.
            if (WmsConfig.getInstance().config.getWaveShowBean().isRandomMode) {
                isLoadMore = false
            }
            if (waveArray != null) {
                // Append path: rows whose wave_id already exists in menuList are dropped, so an
                // overlapping page adds nothing twice.
                if (isLoadMore) {
                    for (i in waveArray.indices) {
                        val jsonObject = waveArray.getJSONObject(i)
                        val model = JSONObject.parseObject(
                            jsonObject.toJSONString(),
                            WaveItemInfo::class.java
                        )
                        val waveId = StringUtil.getString(jsonObject, "wave_id")
                        var isExist = false
                        for (item in menuList) {
                            if (TextUtils.equals(waveId, item.wave_id)) {
                                isExist = true
                                break
                            }
                        }
                        if (!isExist) {
                            // lastWaveContent is taken only from the array's last element and only
                            // if that element was new.
                            if (i == waveArray.size - 1) {
                                lastWaveContent = model.content
                            }
                            // When the content contains the full type name that
                            // getWaveTypeNameWaveList returns for the row's type, that name is
                            // swapped for its short form from getWaveTypeSimpleNameWaveList.
                            if (StringUtil.isNotEmpty(model.content) && (model.content.contains(
                                    WaveType.getWaveTypeNameWaveList(
                                        StringUtil.toInt(model.type)
                                    )
                                ))
                            ) {
                                // A name without "+" is used as a regex, and only its first
                                // occurrence is replaced. In a regex "+" is a quantifier, so a
                                // name containing it goes through plain String.replace, which
                                // replaces every occurrence.
                                if (!WaveType.getWaveTypeNameWaveList(
                                        StringUtil.toInt(
                                            model.type
                                        )
                                    ).contains("+")
                                ) {
                                    model.content = model.content.replaceFirst(
                                        Regex(
                                            WaveType.getWaveTypeNameWaveList(
                                                StringUtil.toInt(
                                                    model.type
                                                )
                                            )
                                        ),
                                        WaveType.getWaveTypeSimpleNameWaveList(
                                            WaveType.getWaveTypeNameWaveList(
                                                StringUtil.toInt(
                                                    model.type
                                                )
                                            )
                                        )
                                    )
                                } else {
                                    model.content = model.content.replace(
                                        WaveType.getWaveTypeNameWaveList(
                                            StringUtil.toInt(
                                                model.type
                                            )
                                        ),
                                        WaveType.getWaveTypeSimpleNameWaveList(
                                            WaveType.getWaveTypeNameWaveList(
                                                StringUtil.toInt(
                                                    model.type
                                                )
                                            )
                                        )
                                    )
                                }
                            }
                            menuList.add(model)
                        }
                    }
                } else {
                    // Replace path: the list is rebuilt from this reply alone, with no duplicate
                    // check.
                    menuList.clear()
                    for (i in waveArray.indices) {
                        val jsonObject = waveArray.getJSONObject(i)
                        val model = JSONObject.parseObject(
                            jsonObject.toJSONString(),
                            WaveItemInfo::class.java
                        )
                        if (i == waveArray.size - 1) {
                            lastWaveContent = model.content
                        }
                        if (StringUtil.isNotEmpty(model.content) && (model.content.contains(
                                WaveType.getWaveTypeNameWaveList(
                                    StringUtil.toInt(model.type)
                                )
                            ))
                        ) {
                            if (!WaveType.getWaveTypeNameWaveList(
                                    StringUtil.toInt(
                                        model.type
                                    )
                                ).contains("+")
                            ) {
                                model.content = model.content.replaceFirst(
                                    Regex(
                                        WaveType.getWaveTypeNameWaveList(
                                            StringUtil.toInt(
                                                model.type
                                            )
                                        )
                                    ),
                                    WaveType.getWaveTypeSimpleNameWaveList(
                                        WaveType.getWaveTypeNameWaveList(
                                            StringUtil.toInt(
                                                model.type
                                            )
                                        )
                                    )
                                )
                            } else {
                                model.content = model.content.replace(
                                    WaveType.getWaveTypeNameWaveList(
                                        StringUtil.toInt(
                                            model.type
                                        )
                                    ),
                                    WaveType.getWaveTypeSimpleNameWaveList(
                                        WaveType.getWaveTypeNameWaveList(
                                            StringUtil.toInt(
                                                model.type
                                            )
                                        )
                                    )
                                )
                            }
                        }

                        menuList.add(model)
                    }
                }

                // The adapter is always refilled from the complete menuList, not just the new
                // rows.
                menuAdapter!!.clearAndAddList(menuList)
                stopLoading()
            }
        } catch (err: JSONException) {
            err.printStackTrace()
        } finally {
            // The finally block stops the loading indicator even when parsing throws
            // JSONException; other exceptions still propagate after it.
            stopLoading()
        }
    }

    /**
     * 初始化批次列表
     */
    private fun renderWaveList(waveArray: JSONArray?, typename: String?) {
        // Typed renderer: works like the untyped one but keeps only rows whose type string is
        // contained in typename. It closes the matching spinner itself and has no catch, so a
        // parse error reaches the caller.
        if (WmsConfig.getInstance().config.getWaveShowBean().isRandomMode) {
            isLoadMore = false
        }
        if (waveArray == null) {
            return
        }
        if (isLoadMore) {
            refreshLayout.finishLoadMore()
            for (i in waveArray.indices) {
                val jsonObject = waveArray.getJSONObject(i)
                // On load-more an empty typename drops every row; otherwise a row is kept only
                // when typename contains its type field.
                if (StringUtil.isEmpty(typename) || !typename!!.contains(jsonObject.getString("type"))) continue
                val model = JSONObject.parseObject(
                    jsonObject.toJSONString(),
                    WaveItemInfo::class.java
                )
                val waveId = StringUtil.getString(jsonObject, "wave_id")
                var isExist = false
                for (item in menuList) {
                    if (TextUtils.equals(waveId, item.wave_id)) {
                        isExist = true
                        break
                    }
                }
                if (!isExist) {
                    // As in the untyped renderer, only the array's last element, if new and kept,
                    // sets lastWaveContent.
                    if (i == waveArray.size - 1) {
                        lastWaveContent = model.content
                    }
                    if (StringUtil.isNotEmpty(model.content) && (model.content.contains(
                            WaveType.getWaveTypeNameWaveList(
                                StringUtil.toInt(model.type)
                            )
                        ))
                    ) {
                        if (!WaveType.getWaveTypeNameWaveList(StringUtil.toInt(model.type))
                                .contains("+")
                        ) {
                            model.content = model.content.replaceFirst(
                                Regex(
                                    WaveType.getWaveTypeNameWaveList(
                                        StringUtil.toInt(
                                            model.type
                                        )
                                    )
                                ),
                                WaveType.getWaveTypeSimpleNameWaveList(
                                    WaveType.getWaveTypeNameWaveList(
                                        StringUtil.toInt(
                                            model.type
                                        )
                                    )
                                )
                            )
                        } else {
                            model.content = model.content.replace(
                                WaveType.getWaveTypeNameWaveList(
                                    StringUtil.toInt(
                                        model.type
                                    )
                                ),
                                WaveType.getWaveTypeSimpleNameWaveList(
                                    WaveType.getWaveTypeNameWaveList(
                                        StringUtil.toInt(
                                            model.type
                                        )
                                    )
                                )
                            )
                        }
                    }
                    menuList.add(model)
                }
            }
        } else {
            // Replace path: closes the refresh spinner, re-enables load-more and rebuilds menuList
            // from scratch.
            refreshLayout.finishRefresh()
            refreshLayout.setNoMoreData(false)
            menuList.clear()
            for (i in waveArray.indices) {
                val jsonObject = waveArray.getJSONObject(i)
                // A null or empty typename, or the value "0", keeps every row here; otherwise rows
                // whose type is not contained in typename are skipped.
                if (typename != null && !StringUtil.isEmpty(typename)) {
                    if (typename != "0" && !typename.contains(jsonObject.getString("type"))) continue
                }
                val model = JSONObject.parseObject(
                    jsonObject.toJSONString(),
                    WaveItemInfo::class.java
                )
                // If the check above filtered out the last element, lastWaveContent keeps its
                // earlier value.
                if (i == waveArray.size - 1) {
                    lastWaveContent = model.content
                }
                if (StringUtil.isNotEmpty(model.content) && (model.content.contains(
                        WaveType.getWaveTypeNameWaveList(
                            StringUtil.toInt(model.type)
                        )
                    ))
                ) {
                    if (!WaveType.getWaveTypeNameWaveList(
                            StringUtil.toInt(
                                model.type
                            )
                        ).contains("+")
                    ) {
                        model.content = model.content.replaceFirst(
                            Regex(
                                WaveType.getWaveTypeNameWaveList(
                                    StringUtil.toInt(
                                        model.type
                                    )
                                )
                            ),
                            WaveType.getWaveTypeSimpleNameWaveList(
                                WaveType.getWaveTypeNameWaveList(
                                    StringUtil.toInt(
                                        model.type
                                    )
                                )
                            )
                        )
                    } else {
                        model.content = model.content.replace(
                            WaveType.getWaveTypeNameWaveList(
                                StringUtil.toInt(
                                    model.type
                                )
                            ),
                            WaveType.getWaveTypeSimpleNameWaveList(
                                WaveType.getWaveTypeNameWaveList(
                                    StringUtil.toInt(
                                        model.type
                                    )
                                )
                            )
                        )
                    }
                }

                menuList.add(model)
            }
        }

        // Refills the adapter from the whole list and hides the loading indicator; this runs for
        // both append and replace.
        menuAdapter!!.clearAndAddList(menuList)
        stopLoading()
    }

    /**
     * 初始化界面及数据
     */
    private fun initData() {
        // Starts from the cached type selection, or from an empty one when isUnShowWaveType hides
        // the type selector.
        var cacheWaveTypes =
            if (isUnShowWaveType()) "" else JustSP.get().getString("key_local_wave_type_list")
        // An empty or "[]" cache falls back to a single all-types entry with id "0".
        if (TextUtils.isEmpty(cacheWaveTypes) || TextUtils.equals(cacheWaveTypes, "[]")) {
            val jsonArray = JSONArray()
            val jsonObject = JSONObject()
            jsonObject["id"] = "0"
            jsonObject["text"] = "所有类型"
            jsonObject["index"] = "0"
            jsonArray.add(jsonObject)
            cacheWaveTypes = jsonArray.toJSONString()
            JustSP.get().putString("", cacheWaveTypes)
        }
        // Joins the entries' text and id fields with commas, so
        // [{id:"1",text:"A"},{id:"3",text:"B"}] gives the label "A,B" and mWaveTypes "1,3".
        val waveTypeNames = StringBuilder()
        val waveTypes = StringBuilder()
        val array = JSONArray.parseArray(cacheWaveTypes)
        for (i in array.indices) {
            waveTypeNames.append(array.getJSONObject(i).getString("text"))
            waveTypes.append(array.getJSONObject(i).getString("id"))
            if (i < array.size - 1) {
                waveTypeNames.append(",")
                waveTypes.append(",")
            }
        }
        classTxt.text = waveTypeNames.toString()
        mWaveTypes = waveTypes.toString()

        // The paper-pick flag must be read before the visibility logic below, which depends on it.
        if (arguments != null) {
            isPaperPick = requireArguments().getBoolean("isPaperPick")
        }
        // The adapter gets a reference to this fragment; the list stays empty until the first
        // render fills menuList.
        menuAdapter = WaveListAdapter(this, requireActivity(), R.layout.adapter_wave_list_layout)
        mListView.adapter = menuAdapter

        // Outside paper pick the get-wave button appears only in scan mode with the IsAppAI
        // config; in paper pick its visibility is left as the layout sets it.
        if (!isPaperPick) {
            mBtnPickDesc.visibility = if (isWmsPickDesc()) View.VISIBLE else View.GONE
            //物理 AI方案
            mBtnGetWave.visibility =
                if (isScanPick && WmsConfig.getInstance().config.IsAppAI) View.VISIBLE else View.GONE
        } else {
            mBtnPickDesc.visibility = View.GONE
        }
        // In scan mode the search title is hidden and the box prompts for a scan.
        searchTitleText.visibility = if (!isScanPick) View.VISIBLE else View.GONE
        waveSearchEdit.hint = if (isScanPick) "扫码获取批次" else ""
        // An empty show_type in the wave-show config is set to "set1" here.
        if (StringUtil.isEmpty(WmsConfig.getInstance().config.getWaveShowBean().show_type)) {
            WmsConfig.getInstance().config.getWaveShowBean().show_type =
                "set1"
        }
        // Random mode turns paging off for the life of this fragment.
        if (WmsConfig.getInstance().config.getWaveShowBean().isRandomMode) {
            isCanLoadMore = false
        }
    }

    /**
     * 拣选单列表页,查询指定批次拣货路径
     * @param waveId    批次号
     * @param bundle   拣货页面所需bundle对象
     * isDoubleSeed：双种上拆分出特定传参单据 不更新最近使用批次列表
     */
    internal fun loadPickRoutes(waveId: String, bundle: Bundle, isDoubleSeed: Boolean? = false) {

        // Asks PickRoutes for the wave's route with the reverse flag, isFirst true, PageNum 1 and
        // PageSize 2. Data.PreReduceList is required and is stored as temp data. The offline pick
        // screen then opens with the caller's bundle plus two flags.
        isGoToPick = false
        val params = ArrayList<Any>()
        val jObject = JSONObject()
        jObject["wave_id"] = waveId
        jObject["IsReverse"] = isDesc
        jObject["isFirst"] = true
        jObject["PageNum"] = 1
        jObject["PageSize"] = 2
        val jsonObject = jObject.toJSONString()

        params.add(jsonObject)
        val url = "/app/wms/wave/pickwave.aspx"
        val postMethod = "PickRoutes"
        JustRequestUtil.post(
            activity, url, postMethod, params, object : RequestCallBack<JSONObject>() {
                public override fun onSuccess(data: JSONObject, message: String?) {
                    val preReduceList = StringUtil.getJSONArray(
                        data.getJSONObject("Data"),
                        "PreReduceList",
                        null
                    )
                    // A missing PreReduceList shows an error and also skips the history update.
                    if (preReduceList == null) {
                        DialogJst.showError(activity, "服务器返回数据错误，请退出重试", 3)
                        return
                    } else {
                        if (!isGoToPick) {
                            isGoToPick = true
                            // The route reaches the pick screen through saveTempData rather than
                            // the bundle, so it must be stored before navigation.
                            JustSP.get().saveTempData(preReduceList.toJSONString())
                            bundle.apply {
                                putBoolean("is_offline_wave", true)
                                putBoolean(
                                    "is_all_sku_no_pick", StringUtil.getBooleanValue(
                                        data.getJSONObject("Data"),
                                        "is_all_sku_no_pick",
                                        false
                                    )
                                )
                            }
                            RouterUtil.startActivity(
                                this@NewWaveListFragment,
                                "/wms/pickOffline",
                                bundle
                            )
                        }
                    }
                    // The wave is recorded as recently used after navigation, unless isDoubleSeed
                    // is true; this also runs when isGoToPick was already set.
                    updateWaveHistory(waveId, isDoubleSeed)
                }
                // On failure the search and flags are reset and the first page is reloaded so the
                // user can choose again.
                public override fun onFailure(code: Int, errMsg: String?) {
                    DialogJst.showError(activity, errMsg, 3)
                    waveSearchEdit.setText("")
                    isLoadMore = false
                    isStopThread = false
                    loadWaveList("0", "")
                }
            })
    }

    /**
     * 跳转进入拣货列表页
     * isDoubleSeed：双种上拆分出特定传参单据 不更新最近使用批次列表
     */
    internal fun loadWave(waveId: String, url: String, isDoubleSeed: Boolean? = false) {
        // With PickSplit enabled the pick screen opens at once with the url query and no request,
        // and the history is not updated.
        if (WmsConfig.getInstance().config.PickSplit) {
            RouterUtil.startActivity(this, "/wms/pickOffline$url")
        } else {
            isGoToPick = false
            val params = ArrayList<Any>()
            val jObject = JSONObject()
            // LoadPickInvert gets the wave id, the reverse flag and, when a scan code is set, the
            // code of the current scan round.
            jObject["WaveId"] = waveId
            jObject["IsReverse"] = isDesc
            if (StringUtil.isNotEmpty(scanCode)) {
                jObject["ScanGroupCode"] = scanCode
            }
            val jsonObject = jObject.toJSONString()
            params.add(jsonObject)
            System.currentTimeMillis()
            JustRequestUtil.post(
                activity, "/app/wms/wave/pickwave.aspx", "LoadPickInvert", params,
                object : RequestCallBack<JSONObject>() {
                    // The whole reply is stored as temp data; IsPickSeedV2 in it chooses the V2
                    // pick screen, otherwise the offline one, and both get the same query string
                    // from url.
                    public override fun onSuccess(data: JSONObject?, message: String?) {
                        if (!isGoToPick) {
                            isGoToPick = true
                            JustSP.get().saveTempData(data?.toJSONString())
                            if (StringUtil.getBooleanValue(data, "IsPickSeedV2")) {
                                RouterUtil.startActivity(
                                    this@NewWaveListFragment,
                                    "/wms/pickV2$url"
                                )
                            } else {
                                RouterUtil.startActivity(
                                    this@NewWaveListFragment,
                                    "/wms/pickOffline$url"
                                )
                            }
                        }
                        // Runs even when isGoToPick was already true, so a late reply still
                        // updates the history.
                        updateWaveHistory(waveId, isDoubleSeed)
                    }

                    // Same recovery as loadPickRoutes: show the error, clear the box, reset the
                    // flags and reload page one.
                    public override fun onFailure(code: Int, errmsg: String?) {
                        DialogJst.showError(activity, errmsg, 3)
                        waveSearchEdit.setText("")
                        isLoadMore = false
                        isStopThread = false
                        loadWaveList("0", "")
                    }
                })
        }
    }

    /**
     * Loads the first pick step through the web API; PickType is "3" for an offline wave and "4"
     * otherwise, IsCalcNext is false and PartnerBId comes from getUcoid.
     */
    internal fun loadFirstPick(waveId: String, bundle: Bundle, isOfflineWave: Boolean) {
        isGoToPick = false
        val loadFirstPickBean = LoadFirstPickBean()
        loadFirstPickBean.waveId = waveId
        if (isOfflineWave) {
            loadFirstPickBean.PickType = "3"
        } else {
            loadFirstPickBean.PickType = "4"
        }
        loadFirstPickBean.IsPickInvert = isDesc
        loadFirstPickBean.IsCalcNext = false
        loadFirstPickBean.PartnerBId = JustSP.get().getUcoid()
        val reqBean = BaseReqBean(loadFirstPickBean)
        JustRequestUtil.postWebapi(activity,
            "/webapi/WmsApi/Pick/LoadFirstPick",
            reqBean,
            object : DataListener<LoadFirstPickResp>() {
                override fun onSuccess(
                    eventId: Int,
                    response: BaseResponse<LoadFirstPickResp>
                ) {
                    // A non-zero response code is treated as failure and its msg is shown.
                    if (response.code != 0) {
                        DialogJst.showError(mBaseActivity, response.msg, 3)
                        return
                    }
                    // An offline wave needs nextPickInfoList and any other wave needs
                    // nextPickInfo; if the needed field is missing, the handler stops here with an
                    // error.
                    if ((!isOfflineWave && response.data.nextPickInfo == null)
                        || (isOfflineWave && response.data.nextPickInfoList == null)
                    ) {
                        DialogJst.showError(mBaseActivity, "服务器返回数据错误，请退出重试", 3)
                        return
                    }
                    if (!isGoToPick) {
                        isGoToPick = true
                        // Offline waves store the list copied into a JSONArray, and others store
                        // the single item serialized. pickSkip then opens with is_offline_wave in
                        // the bundle, and this path makes no history update.
                        if (isOfflineWave) {
                            val array = JSONArray()
                            for (index in response.data.nextPickInfoList.indices) {
                                array.add(response.data.nextPickInfoList[index])
                            }
                            JustSP.get().saveTempData(array.toJSONString())
                        } else {
                            JustSP.get()
                                .saveTempData(JSON.toJSONString(response.data.nextPickInfo))
                        }
                        bundle.apply {
                            putBoolean("is_offline_wave", isOfflineWave)
                        }
                        RouterUtil.startActivity(
                            activity,
                            "/wms/pickSkip",
                            bundle
                        )
                    }
                }

                override fun onFailure(eventId: Int, response: BaseResponse<LoadFirstPickResp>) {
                    DialogJst.showError(mBaseActivity, response.msg, 3)
                }
            })
    }

    // region 更新最近使用批次列表
    /**
     * 手持更新最近使用批次列表
     *
     * @param wave_id 选择批次记录
     * isDoubleSeed：双种上拆分出特定传参单据 不更新最近使用批次列表
     */
    private fun updateWaveHistory(wave_id: String, isDoubleSeed: Boolean? = false) {
        // Records a wave as most recently used in the "wave_id_history" preference; double-seed
        // loads and empty ids are ignored.
        if (isDoubleSeed == true) return
        if (StringUtil.isEmpty(wave_id)) {
            return
        }
        val history = JustSP.get().getString("wave_id_history")
        // With no stored history a fresh WaveHistoryModel is used; otherwise the stored JSON is
        // parsed, updateCurrent records the wave, and the whole model is written back.
        val result: WaveHistoryModel = if (StringUtil.isEmpty(history)) {
            WaveHistoryModel()
        } else {
            JSON.parseObject(history, WaveHistoryModel::class.java)
        }
        // isDoubleSeed can only be false or null here because true returned above, so the flag
        // passed is always false.
        result.updateCurrent(WaveHistoryModel.WaveHis(wave_id, isDoubleSeed == true))
        JustSP.get().putString("wave_id_history", JSON.toJSONString(result))
    }
    // endregion

    /**
     * 隐藏批次选择筛选按钮
     */
    private fun isUnShowWaveType(): Boolean {
        // True when the wave-show content is empty or lacks "wave_type"; then initData ignores the
        // cached type selection and the selector opens with excludePickWave=true.
        if (StringUtil.isEmpty(WmsConfig.getInstance().config.getWaveShowBean().content)
            || !WmsConfig.getInstance().config.getWaveShowBean().content.contains("wave_type")
        ) {
            return true
        }
        return false
    }

    /**
     * 是否显示倒序拣货按钮
     */
    private fun isWmsPickDesc(): Boolean {
        // Shown only when EnableProducedBatch is off and IsShowWMSPickDesc is on.
        return !WmsConfig.getInstance().config.EnableProducedBatch && WmsConfig.getInstance().config.IsShowWMSPickDesc
    }

    /**
     * 点击事件回调
     * @param v     点击的view
     */
    override fun onClick(v: View?) {
        // Views are matched by identity against the fields bound in initView.
        when (v) {
            classBtn -> {
                //直接获取所有类型
                val param = if (isUnShowWaveType()) "?excludePickWave=true" else ""
                // Request code 100 is matched in onActivityResult: result 100 carries one chosen
                // type, and result 101 carries a new type list.
                RouterUtil.startActivityForResult(
                    this,
                    "/wms/pick/waveTypeList$param",
                    100
                )
            }
            searchTitleText -> {
                // Opens ErpQuickSalePickActivity directly instead of through the router.
                startActivity(Intent(activity, ErpQuickSalePickActivity::class.java))
            }
            mBtnGetWave -> {
                loadScanPick()
            }
        }
    }

    /**
     * 一键获取批次
     */
    private fun loadScanPick() {
        // One-key fetch: OneKeyPickWave is sent with an empty parameter list. When the reply has
        // waves, the first one is opened through loadWave with the current scanPrint. An empty or
        // null reply does nothing.
        val params = ArrayList<Any>()
        JustRequestUtil.post(
            activity,
            "/app/wms/wave/pickwave.aspx",
            "OneKeyPickWave",
            params,
            false,
            object : RequestCallBack<ArrayList<ScanPickModel?>?>() {
                public override fun onSuccess(resp: ArrayList<ScanPickModel?>?, message: String?) {
                    if (resp != null && resp.isNotEmpty()) {
                        val param =
                            "?skip=" + isPaperPick + "&isDesc=" + isDesc + "&waveId=" + resp[0]!!.wave_id + "&scanPrint=" + scanPrint
                        val bundle = Bundle()
                        bundle.putBoolean("isDesc", isDesc)
                        bundle.putString("scanPrint", scanPrint)
                        bundle.putInt("waveId", StringUtil.toInt(resp[0]!!.wave_id))
                        loadWave(resp[0]!!.wave_id, param)
                    }
                }
                // Clears the search box and shows the server message.
                public override fun onFailure(code: Int, errmsg: String) {
                    waveSearchEdit.setText("")
                    DialogJst.showError(mBaseActivity, errmsg, 3)
                }
            }
        )
    }

    /**
     * 扫码获取批次及 进入拣货单页面
     * @param scanCode      扫描码
     * @param isExhaustedBuild 是否尽量生成
     */
    internal fun loadScanPick(scanCode: String, isExhaustedBuild: Boolean) {
        val params = ArrayList<Any>()

        // The request carries paper_pick, the code mapped by getWaveTypeCode and whether this is
        // the round's first request. isExhaustedBuild is added only when set.
        val paper_pick = JSONObject()
        paper_pick["paper_pick"] = isPaperPick
        paper_pick["code"] = getWaveTypeCode(scanCode)
        paper_pick["isFirstRequest"] = isFirst
        if (isExhaustedBuild) paper_pick["isExhaustedBuild"] = true
        // Cleared right after the request is built, so every later poll in the round reports
        // isFirstRequest false and scanPick delays the next poll.
        isFirst = false
        val jsonObject = paper_pick.toJSONString()
        params.add(jsonObject!!)
        JustRequestUtil.post(
            activity,
            "/app/wms/wave/pickwave.aspx",
            "LoadWavesByCode",
            params,
            false,
            object : RequestCallBack<ArrayList<ScanPickModel?>?>() {
                public override fun onSuccess(resp: ArrayList<ScanPickModel?>?, message: String?) {
                    // The loading indicator stops for any reply; a null reply ends the handler.
                    stopLoading()
                    if (resp == null) return
                    // A reply that arrives after the round was stopped is dropped and the flag is
                    // cleared. A request with isExhaustedBuild set skips this check, so its reply
                    // is not dropped.
                    if (isStopThread && !isExhaustedBuild) {
                        isStopThread = false
                    } else {
                        // Counts every reply handled past the stop check, empty or not.
                        scanTimes++
                        if (mBaseActivity.isFinishing) return
                        try {
                            isScanPickOnSuccess = true
                            if (resp.isEmpty()) {
                                // Empty reply: the 100th one ends the round with a tip dialog and
                                // restarts the counter. Before that the code is polled again, and
                                // a waiting toast appears when the round's first reply is empty.
                                if (scanTimes >= 100 && !isStopThread) {
                                    if (mScanTipDialog != null) {
                                        if (mScanTipDialog!!.isShowing) {
                                            mScanTipDialog!!.dismiss()
                                            adb = null
                                        }
                                    }
                                    scanTimes = 0
                                    showDialog("已经试过很多次,可能没有任务啦,请等会再试~")
                                    isStopThread = true
                                } else {
                                    if (scanTimes == 1) {
                                        showToast("正在生成批次，请等候")
                                        isStopThread = false
                                    }
                                    // scanPick sees isFirst false and starts a delayed polling
                                    // thread.
                                    scanPick(scanCode)
                                }
                            } else {
                                if (mScanTipDialog != null) {
                                    if (mScanTipDialog!!.isShowing) {
                                        mScanTipDialog!!.dismiss()
                                        adb = null
                                    }
                                }
                                // isFirst goes back to true so the next scan's request is sent at
                                // once.
                                isFirst = true
                                // Only the first wave of the reply is used; its stockout flag
                                // shows an error and opens nothing.
                                if (resp[0]!!.IsStockout) {
                                    DialogJst.showError(
                                        activity,
                                        "该批次存在缺货商品，请补货后再拣货",
                                        2
                                    )
                                    return
                                } else {
                                    // The pick-list screen is used when the config enables it, the
                                    // "old_pick" preference is off and the wave allows it;
                                    // otherwise loadWave opens the regular pick flow with the scan
                                    // details in its query.
                                    if (WmsConfig.getInstance().config.IsOpenPickList
                                        && !JustSP.get().getBoolean("old_pick")
                                        && resp[0]!!.IsCanPickList
                                    )
                                    //拣货列表(对拣)
                                    {
                                        RouterUtil.startActivity(
                                            activity,
                                            "/wms/pick/listpick?wave_id=${resp[0]!!.wave_id}"
                                        )
                                    } else {
                                        val param =
                                            "?skip=" + isPaperPick + "&isDesc=" + isDesc + "&waveId=" + StringUtil.toInt(
                                                resp[0]!!.wave_id
                                            ) + "&scanCode=" + scanCode + "&scanPrint=" + scanPrint + "&carryCode=" + getCarryCode(
                                                scanCode
                                            )
                                        val bundle = Bundle()
                                        bundle.putBoolean("isDesc", isDesc)
                                        bundle.putString("scanCode", scanCode)
                                        bundle.putString("scanPrint", scanPrint)
                                        bundle.putString("carryCode", getCarryCode(scanCode))
                                        bundle.putInt("waveId", StringUtil.toInt(resp[0]!!.wave_id))
                                        loadWave(resp[0]!!.wave_id, param)
                                    }
                                }
                                // Ends polling for this round.
                                isStopThread = true
                            }
                        } catch (err: JSONException) {
                            err.printStackTrace()
                        }
                    }
                }
                public override fun onFailure(code: Int, errmsg: String) {
                    // isFirst is reset so the next scan, or a confirmed exhaustive build, goes out
                    // as a first request.
                    isFirst = true
                    //搜索框重新聚焦并填入扫描码
                    setFocusAndText(waveSearchEdit, scanCode, 0L)
                    stopLoading()
                    // A message containing the exhaustive-build prompt stops polling and asks
                    // whether to continue; confirming resends the same code with isExhaustedBuild
                    // true.
                    if (StringUtil.isNotEmpty(errmsg) && errmsg.contains("是否竭尽生成")) {
                        isStopThread = true
                        DialogJst.sendConfrimMessage(
                            activity as Activity?,
                            "订单较少，批次拣货分散，是否继续生成批次?",
                            DialogJst.OnConfirmListener { loadScanPick(scanCode, true) }
                        )
                    } else if (JustSP.get().getBoolean("SCAN_PICK_SOUND_TIP", false)) {
                        // With the SCAN_PICK_SOUND_TIP preference on, the message goes to a
                        // confirm dialog and speak is called; otherwise playAir is called before
                        // the same dialog.
                        DialogJst.sendConfrimMessage(
                            activity as Activity?,
                            errmsg,
                            "确认",
                            false
                        ) { //如果处于搜索框没焦点状态，再聚焦，扫码需要次焦点
                            if (!waveSearchEdit.isFocused) {
                                setFocusAndText(waveSearchEdit, scanCode, 0L)
                            }
                        }
                        mBaseActivity.speak("没有批次")
                    } else {
                        mBaseActivity.playAir()
                        DialogJst.sendConfrimMessage(
                            activity as Activity?,
                            errmsg,
                            "确认",
                            false
                        ) { //如果处于搜索框没焦点状态，再聚焦，扫码需要次焦点
                            if (!waveSearchEdit.isFocused) {
                                setFocusAndText(waveSearchEdit, scanCode, 0L)
                            }
                        }
                    }
                    // Runs setFocusAndText again right away when the box has lost focus, whichever
                    // dialog branch ran above.
                    if (!waveSearchEdit.isFocused) {
                        setFocusAndText(waveSearchEdit, scanCode, 0L)
                    }
                }
            }
        )
    }

    /**
     * 自动获取批次时，创建Dialog
     * @param information   Dialog 提示信息
     */
    private fun showDialog(information: String) {
        // Builds the non-cancelable tip dialog from the shared customer_dialog layout with an info
        // icon and calls playTip. Its single button closes it and drops the builder, and it is
        // kept in mScanTipDialog so the polling paths can dismiss it.
        adb = android.app.AlertDialog.Builder(activity)
        val inflater = activity?.layoutInflater
        val view = inflater?.inflate(com.tortarel.JustErp.lib.logic.R.layout.customer_dialog, null)
        //customer_dialog.xml
        val textView = view?.findViewById<TextView>(com.tortarel.JustErp.lib.logic.R.id.dialog_mesage_txt)
        val imageView = view?.findViewById<ImageView>(com.tortarel.JustErp.lib.logic.R.id.dialog_icon_img)
        textView?.text = information
        playTip()
        adb!!.setTitle("温馨提示")
        imageView?.setImageDrawable(activity?.resources?.getDrawable(com.tortarel.JustErp.lib.logic.R.drawable.dilog_icon_info))
        adb!!.setNegativeButton("确认"){ dialog: DialogInterface, _: Int ->
            dialog.cancel()
            adb = null
        }
        adb!!.setView(view)
        adb!!.setCancelable(false)
        mScanTipDialog = adb!!.create()
        mScanTipDialog!!.show()
    }

    /**
     * True when the next LoadWavesByCode should go out at once as the first of a round.
     * loadScanPick clears it when sending, and the reply handlers set it back when a wave arrives
     * or the request fails.
     */
    private var isFirst = true
    /**
     * Only random mode sets this to false, which makes load-more report no more data.
     */
    private var isCanLoadMore = true

    /**
     * 扫码获取批次或进入拣货列表
     * @param scanCode      扫描码
     */
    private fun scanPick(scanCode: String) {
        // Shows loading unless the tip dialog is up, then closes that dialog so polling continues
        // without it.
        if (mScanTipDialog != null) {
            if (!mScanTipDialog!!.isShowing) {
                startLoading2()
            }
        } else {
            startLoading2()
        }
        if (mScanTipDialog != null) {
            if (mScanTipDialog!!.isShowing) {
                mScanTipDialog!!.dismiss()
                adb = null
            }
        }
        // The first request of a round is sent on the calling thread with no delay; later polls go
        // through the worker below.
        if (isFirst) {
            if (mScanTipDialog != null) {
                if (mScanTipDialog!!.isShowing) {
                    mScanTipDialog!!.dismiss()
                    adb = null
                }
            }
            loadScanPick(scanCode, false)
        } else {
            // Each poll runs on its own thread, started again by each empty reply. It sleeps
            // postTime (2000 ms) and then closes any tip dialog and sends another LoadWavesByCode
            // request, unless isStopThread is set, which the response handlers do when a wave comes
            // back, after 100 empty replies, or when the exhaustive-build prompt appears.
            mThread = Thread(Runnable {
                if (!isStopThread) {
                    try {
                        Looper.prepare()
                        Thread.sleep(postTime.toLong())
                        // The request is skipped when the host activity is null or finishing.
                        if (activity != null && !activity!!.isFinishing) {
                            if (mScanTipDialog != null) {
                                if (mScanTipDialog!!.isShowing) {
                                    mScanTipDialog!!.dismiss()
                                    adb = null
                                }
                            }
                            loadScanPick(scanCode, false)
                        }
                        Looper.myLooper()?.quitSafely()
                        Looper.loop()
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                }
            })
            mThread!!.start()
        }
    }
    /**
     * 选择模式返回后回调
     *
     * 重写父类onActivityResult方法，接收新的Fragment回调时参数value的值
     * 根据 resultCode & requestCode 赋新的值为waveTypes集合赋新的值
     * @param requestCode   请求码
     * @param resultCode    结果码
     * @param data          回传
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result 100 carries one chosen type as JSON: id "99" opens free pick and "101" opens
        // order pick. Any other id reloads the first page without changing mWaveTypes.
        if (requestCode == 100 && resultCode == 100) {
            if (data != null) {
                val jsonObject =
                    JSONObject.parseObject(data.getStringExtra("value"))

                //选择某个类型
                val waveType = jsonObject.getString("id")
                if (TextUtils.equals(waveType, "99")) {
                    gotoFreePick()
                } else if (TextUtils.equals(waveType, "101")) {
                    gotoOrderPick()
                } else {
                    loadWaveList("0", "") //传“0”,载入批次数
                }
            }
        } //选择了类别
        else if (requestCode == 100 && resultCode == 101) {
            // Result 101 carries the new selection list; it is cached under
            // key_local_wave_type_list, with an empty one becoming the all-types entry, and is
            // joined as in initData. The reload happens in onResume, which runs after the result
            // is delivered.
            if (data != null) {
                val waveTypeNames = StringBuilder()
                val waveTypes = StringBuilder()
                var cache: String? = data.getStringExtra("value")
                if (TextUtils.isEmpty(cache) || TextUtils.equals(cache, "[]")) {
                    val jsonArray = JSONArray()
                    val jsonObject = JSONObject()
                    jsonObject["id"] = "0"
                    jsonObject["text"] = "所有类型"
                    jsonObject["index"] = "0"
                    jsonArray.add(jsonObject)
                    cache = jsonArray.toJSONString()
                }
                JustSP.get().putString("key_local_wave_type_list", cache)
                val array = JSONArray.parseArray(cache)
                for (i in array.indices) {
                    waveTypeNames.append(array.getJSONObject(i).getString("text"))
                    waveTypes.append(array.getJSONObject(i).getString("id"))
                    if (i < array.size - 1) {
                        waveTypeNames.append(",")
                        waveTypes.append(",")
                    }
                }
                classTxt.text = waveTypeNames.toString()
                mWaveTypes = waveTypes.toString()
            }
        } else if (requestCode == 200) {
            // Request 200 reloads the first page whatever the result code.
            loadWaveList("0", "") //传“0”,载入批次数
        }
    }

    companion object {
        /**
         * Stores the paper-pick flag under the key initData reads.
         */
        fun newInstance(isPaperPick: Boolean): NewWaveListFragment {
            val args = Bundle()
            args.putBoolean("isPaperPick", isPaperPick)
            val fragment = NewWaveListFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * 跳转至按单拣货页面
     */
    private fun gotoOrderPick() {
        // Opens the offline pick screen in order-pick mode, keeping the reverse flag.
        val param =
            "?OrderPick=true&isDesc=" + isDesc
        RouterUtil.startActivity(activity, "/wms/pickOffline$param")
    }

    /**
     * 跳转至自由拣货拣货单
     */
    private fun gotoFreePick() {
        // Opens free pick with no parameters.
        RouterUtil.startActivity(activity, "/wms/pick/freepick")
    }
}
