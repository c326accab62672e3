/*
 * Shows the current user's pick waves, loaded page by page from the server, and lets the user
 * narrow them by wave number and by a set of wave types. loadWaveInfo fills mWaveInfoList only
 * with waves whose picker_name matches the signed-in user name. Each view of that list passes
 * through two filters: a substring match of the search text on wave_id, then sortByType, which
 * keeps waves whose type id is in mWaveTypeList. The type selection is kept in shared preferences
 * as a JSON array; initData reads it, and it is rewritten when the type picker returns on request
 * 200. Tapping a wave opens ErpWaveInfoChangeActivity on request 100, and a successful return from
 * there closes this screen with RESULT_OK as well.
 */
package com.tortarel.JustErp.app.wms.erp.wave.ui

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONException
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.wave.adapter.WaveInfoAdapter
import com.tortarel.JustErp.app.wms.erp.wave.model.WaveInfoModel
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.model.WaveType
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.small.RouterUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import java.util.LinkedList

class ErpWaveInfoListActivity : ErpBaseActivity() {

    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var mEtSearch: EditText
    private lateinit var mListView: ListView
    /**
     * Zero-based page index sent to the server. 0 means a full refresh that replaces the list; any
     * higher value appends a page.
     */
    private var mPageNum = 0
    /**
     * Rows asked for per page. A page with fewer rows than this ends paging, and the value also
     * sets how far the list scrolls after a load.
     */
    private var mPageSize = 100
    private lateinit var mAdapter: WaveInfoAdapter
    private lateinit var mInflater: LayoutInflater
    /**
     * Ids of the chosen wave types, in the order of the stored JSON array. A lone "0" is the
     * all-types entry and lets every wave through sortByType.
     */
    private var mWaveTypeList = arrayListOf<String>()
    /**
     * Every wave loaded so far for the current user, across all pages. The search and type filters
     * build new lists from it and never remove from it.
     */
    private var mWaveInfoList = arrayListOf<WaveInfoModel>()
    private lateinit var mTvType: TextView
    private lateinit var mLayoutSelect: RelativeLayout
    /**
     * Raw JSON array text of the chosen types, as stored under key_local_wave_type_list or as
     * returned by the type picker.
     */
    private var waveType: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wave_info_list)
        initView()
        initData()
    }

    private fun initView() {
        title = "批次信息"
        mTvType = findViewById(R.id.tv_type)
        mEtSearch = findViewById(R.id.et_wave_search)
        mListView = findViewById(R.id.phone_menu_list)
        mLayoutSelect = findViewById(R.id.wave_select_btn)

        refreshLayout = findViewById(R.id.refreshLayout_wave_list)

        addEditChangTextListener(mEtSearch)
    }

    private fun initData() {
        var tempStr = StringBuilder()
        tempStr.append("当前：")

        waveType = JustSP.get().getString("key_local_wave_type_list")
        // A missing or empty stored selection falls back to one all-types entry with id "0", so
        // the label and mWaveTypeList always get at least one entry. Unlike the picker result,
        // this default is not written back to preferences.
        if (TextUtils.isEmpty(waveType) || TextUtils.equals(waveType, "[]")) {
            var json_array = JSONArray()
            var json_Obj = JSONObject()
            json_Obj["id"] = "0"
            json_Obj["text"] = "所有类型"
            json_Obj["index"] = "0"
            json_array.add(json_Obj)
            waveType = json_array.toString()
        }


        val jsonArray = JSONArray.parseArray(waveType)
        mWaveTypeList.clear()
        // Joins each entry's text with commas for the label and collects the ids. For example,
        // [{id:"2",text:A},{id:"5",text:B}] gives "当前：A,B" and ids ["2","5"].
        for (i in 0 until jsonArray.size) {
            tempStr.append(jsonArray.getJSONObject(i).getString("text"))
            if (i < jsonArray.size - 1) {
                tempStr.append(",")
            }
            mWaveTypeList.add(jsonArray.getJSONObject(i).getString("id"))
        }

        mTvType.text = tempStr.toString()

        mInflater = layoutInflater
        // This adapter is not attached to the list view. Each successful load creates a new one
        // and sets it, and later filtering goes to that one.
        mAdapter = WaveInfoAdapter(mBaseContext, mWaveInfoList)
        refreshEvent()
        // mPageNum is still 0 here, so the first response takes the refresh branch.
        loadWaveInfo()
        mEtSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Filters the full list on every change. With empty search text every wave is
                // kept; otherwise only waves whose wave_id text contains the search text are kept.
                // The result then goes through the type filter.
                val mWaveInfoTempList = arrayListOf<WaveInfoModel>()
                for (i in mWaveInfoList) {
                    if (!StringUtil.isEmpty(mEtSearch.text.toString())) {
                        if (!StringUtil.isEmpty(mEtSearch.text.toString()) &&
                            !StringUtil.isEmpty("${i.wave_id}") &&
                            "${i.wave_id}".contains(
                                mEtSearch.text.toString()
                            )
                        ) {
                            mWaveInfoTempList.add(i)
                        }
                    } else {
                        mWaveInfoTempList.add(i)
                    }
                }

                // An empty result is shown as is. sortByType, given an empty list, falls back to
                // filtering all of mWaveInfoList and would show every wave again.
                if (mWaveInfoTempList.size > 0) {
                    mAdapter.changeListData(sortByType(mWaveInfoTempList))
                } else {
                    mAdapter.changeListData(mWaveInfoTempList)
                }

            }

            override fun afterTextChanged(s: Editable) {

            }
        })
        mListView.setOnItemClickListener { _, _, position, _ ->
            try {
                // Rebuilds the same list the text watcher shows, so the tapped position maps to
                // the right wave. These search and type filters must stay in step with
                // onTextChanged.
                var mWaveInfoTempList = arrayListOf<WaveInfoModel>()
                for (i in mWaveInfoList) {
                    if (!StringUtil.isEmpty(mEtSearch.text.toString())) {
                        if (!StringUtil.isEmpty(mEtSearch.text.toString()) &&
                            !StringUtil.isEmpty("${i.wave_id}") &&
                            "${i.wave_id}".contains(
                                mEtSearch.text.toString()
                            )
                        ) {
                            mWaveInfoTempList.add(i)
                        }
                    } else {
                        mWaveInfoTempList.add(i)
                    }
                }
                val sortedList = sortByType(mWaveInfoTempList)

                if (sortedList.size > 0 && position < sortedList.size) {
                    // Reuses the Intent this activity was started with, so any extras it already
                    // carries go along with the four added here.
                    val intent = this@ErpWaveInfoListActivity.intent
                    intent.putExtra("waveId", sortedList[position].wave_id)
                    // isDoor is true only when wave_type equals "Door" exactly, including case.
                    intent.putExtra("isDoor", sortedList[position].wave_type.equals("Door"))
                    intent.putExtra("isDelete", sortedList[position].is_can_delete)
                    intent.putExtra("isSpilt", sortedList[position].is_can_split)
                    intent.setClass(this@ErpWaveInfoListActivity, ErpWaveInfoChangeActivity::class.java)
                    startActivityForResult(intent, 100)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                setEndInfo(e.toString())
            }
        }

        mLayoutSelect.setOnClickListener {
            // Opens the wave type picker by router path. Its answer comes back in onActivityResult
            // under request 200.
            var url = "/wms/pick/waveTypeList?waveOnly=true"
            RouterUtil.startActivityForResult(
                this,
                url,
                200
            )
        }

    }

    private fun loadWaveInfo() {
        // The server takes one parameter, a JSON string holding page_num and page_size. For
        // example, the first load sends {"page_num":0,"page_size":100}.
        val params = LinkedList<Any?>()
        val json = JSONObject()
        json["page_num"] = mPageNum
        json["page_size"] = mPageSize
        params.add(json.toString())
        JustRequestUtil.post(
            this, "/app/wms/wave/pickwave.aspx", "LoadWavePageInfo", params,
            false, object : RequestCallBack<Any>() {
                override fun onSuccess(data: Any?, desc: String?) {
                    try {
                        val obj = JSON.parseArray("$data")
                        // A non-zero page is a load-more and appends to mWaveInfoList. The
                        // end-of-data test uses the raw row count before the picker filter, so a
                        // full page of 100 rows keeps paging open even if none of those rows
                        // belong to this user.
                        if (mPageNum != 0) {
                            val isLoadMore = obj.size >= mPageSize
                            if (!isLoadMore) {
                                refreshLayout.finishLoadMoreWithNoMoreData()
                            } else {
                                refreshLayout.finishLoadMore()
                            }
                            refreshLayout.setEnableFooterFollowWhenLoadFinished(true)
                            for (i in 0 until obj.size) {
                                val tmp = obj[i] as JSONObject
                                val waveInfoModel = JSON.parseObject(tmp.toString(), WaveInfoModel::class.java)
                                // wave_type_name is filled from wave_type before the user check
                                // because sortByType compares on it.
                                waveInfoModel.wave_type_name = WaveType.getTypeName(waveInfoModel.wave_type)
                                // Only waves assigned to the signed-in user are kept.
                                if (TextUtils.equals(waveInfoModel.picker_name, mSp.getUserName())) {
                                    mWaveInfoList.add(waveInfoModel)
                                }
                            }

                        } else {
                            // Page 0 is a refresh: it ends the refresh animation, reopens paging
                            // and replaces the list.
                            refreshLayout.finishRefresh()
                            refreshLayout.setNoMoreData(false)
                            mWaveInfoList.clear()
                            for (i in 0 until obj.size) {
                                val tmp = obj[i] as JSONObject
                                val waveInfoModel = JSON.parseObject(tmp.toString(), WaveInfoModel::class.java)
                                waveInfoModel.wave_type_name = WaveType.getTypeName(waveInfoModel.wave_type)
                                if (TextUtils.equals(waveInfoModel.picker_name, mSp.getUserName())) {
                                    mWaveInfoList.add(waveInfoModel)
                                }

                            }
                        }
                        // A new adapter over the type-filtered full list replaces the old one. The
                        // refresh and load-more listeners clear the search text before each call,
                        // so only the type filter applies here.
                        mAdapter = WaveInfoAdapter(mBaseContext, sortByType(mWaveInfoList))
                        mListView.adapter = mAdapter
                        // Scrolls to where the newest page begins once more than one page is held.
                        // For example, 230 waves with a page size of 100 select index 130.
                        if (mWaveInfoList.size > mPageSize) {
                            mListView.setSelection(mWaveInfoList.size - mPageSize)
                        }
                    } catch (e: Exception) {
                        // A parse or cast failure clears the search box and shows the exception
                        // message.
                        setFocusAndSetText(mEtSearch, "")
                        setErrorInfo(e.message)
                    }

                }

                override fun onFailure(errorCode: Int, desc: String) {
                        // A failed load-more steps mPageNum back, so the next load-more asks for
                        // the same page again.
                        if (mPageNum != 0) {
                            mPageNum--
                            refreshLayout.finishLoadMore()
                        } else {
                            refreshLayout.finishRefresh()
                        }
                        DialogJst.showError(mBaseActivity, desc, 3)
                        setFocus(mEtSearch)
                }
            })
    }

    private fun refreshEvent() { //刷新和加载更多
        // Both listeners clear the search text first. That fires onTextChanged, which shows the
        // whole type-filtered list while the request runs.
        refreshLayout.setOnRefreshListener {
            mEtSearch.setText("")
            mPageNum = 0
            loadWaveInfo()
        }
        refreshLayout.setOnLoadMoreListener {
            mEtSearch.setText("")
            mPageNum++
            loadWaveInfo()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A successful return from the change screen on request 100 closes this list with
        // RESULT_OK, passing the result on to this activity's caller.
        if (resultCode == RESULT_OK && requestCode == 100) {
            setResult(RESULT_OK)
            finish()
        }

        // Request 200 is handled only when the picker returns data. It holds the chosen types as
        // a JSON string in "value".
        if (requestCode == 200 && data != null) {
            val value: String? = data.getStringExtra("value")
            waveType = value
            var tempStr = StringBuilder()
            tempStr.append("当前：")
            if (TextUtils.isEmpty(waveType) || TextUtils.equals(waveType, "[]")) {
                var json_array = JSONArray()
                var json_Obj = JSONObject()
                json_Obj["id"] = "0"
                json_Obj["text"] = "所有类型"
                json_Obj["index"] = "0"
                json_array.add(json_Obj)
                waveType = json_array.toString()
            }

            // The chosen set, or the all-types default, is stored so that initData restores it
            // next time.
            JustSP.get().putString("key_local_wave_type_list", waveType)
            val jsonArray = JSONArray.parseArray(waveType)
            mWaveTypeList.clear()
            for (i in 0 until jsonArray.size) {
                tempStr.append(jsonArray.getJSONObject(i).getString("text"))
                mWaveTypeList.add(jsonArray.getJSONObject(i).getString("id"))
                if (i < jsonArray.size - 1) {
                    tempStr.append(",")
                }
            }
            mTvType.text = tempStr.toString()
            var mWaveInfoTempList = arrayListOf<WaveInfoModel>()
            val searchText = mEtSearch.text.toString()
            for (i in mWaveInfoList) {
                if (StringUtil.isEmpty(searchText) ||
                    (!StringUtil.isEmpty("${i.wave_id}") && "${i.wave_id}".contains(searchText))
                ) {
                    mWaveInfoTempList.add(i)
                }
            }
            // The search text is applied first, then the new type filter, as in onTextChanged.
            // An empty search result is passed on as is.
            if (mWaveInfoTempList.size > 0) {
                mAdapter.changeListData(sortByType(mWaveInfoTempList))
            } else {
                mAdapter.changeListData(mWaveInfoTempList)
            }

        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Keeps input order and only filters. A lone id "0" in mWaveTypeList keeps every wave.
     * Otherwise a wave is kept when its wave_type_name is not 0 and its decimal text equals one of
     * the ids. For example, ids ["2","5"] keep a wave with wave_type_name 5 and drop waves with 0
     * or 3.
     */
    private fun sortByType(mWaveInfoTempList: List<WaveInfoModel>): List<WaveInfoModel> {
        var mWaveInfoTempList1 = arrayListOf<WaveInfoModel>()
        // An empty input falls back to all of mWaveInfoList, so callers that want an empty result
        // must not pass it here.
        if (mWaveInfoTempList.isEmpty()) {
            for (i in mWaveInfoList) {
                if (mWaveTypeList.isNotEmpty() && mWaveTypeList.size == 1 && mWaveTypeList[0] == "0") {
                    mWaveInfoTempList1.add(i)
                } else if (mWaveTypeList.isNotEmpty() && i.wave_type_name != 0) {
                    for (j in mWaveTypeList.indices) {
                        if (mWaveTypeList[j] == "${i.wave_type_name}") {
                            mWaveInfoTempList1.add(i)
                            break
                        }
                    }
                }
            }
        } else {
            for (i in mWaveInfoTempList) {
                if (mWaveTypeList.isNotEmpty() && mWaveTypeList.size == 1 && mWaveTypeList[0] == "0") {
                    mWaveInfoTempList1.add(i)
                } else if (mWaveTypeList.isNotEmpty() && i.wave_type_name != 0) {
                    for (j in mWaveTypeList.indices) {
                        if (mWaveTypeList[j] == "${i.wave_type_name}") {
                            mWaveInfoTempList1.add(i)
                            break
                        }
                    }
                }
            }
        }
        return mWaveInfoTempList1
    }
}
