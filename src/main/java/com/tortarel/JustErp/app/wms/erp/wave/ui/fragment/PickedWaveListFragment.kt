/*
 * Shows a pageable, searchable list of waves, keeping only those whose picker name matches the
 * stored user name, and filters them by a set of wave types the user picks on another screen. The
 * selected types are kept in shared preferences as a JSON array string, and their ids go into
 * mWaveTypeList, which sortByType checks against each wave's wave_type_name. loadWaveInfo posts
 * page_num and page_size to the server. On success it rebuilds the adapter from the filtered
 * mWaveInfoList: page 0 replaces the list and later pages append to it. The search box narrows the
 * rows by wave id substring, and a tap rebuilds that same filtered list to find the wave to open.
 */
package com.tortarel.JustErp.app.wms.erp.wave.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONException
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.wms.ErpBaseFragment
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.wave.adapter.WaveInfoAdapter
import com.tortarel.JustErp.app.wms.erp.wave.model.WaveInfoModel
import com.tortarel.JustErp.app.wms.erp.wave.ui.ErpWaveInfoChangeActivity
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.model.WaveType
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.small.RouterUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import java.util.LinkedList

open class PickedWaveListFragment : ErpBaseFragment() {
  private lateinit var mInflater: LayoutInflater
  private lateinit var mRootView: View
  private lateinit var mAdapter: WaveInfoAdapter
  /**
   * JSON array string of the selected wave types, each object carrying id, text and index; an
   * empty value or "[]" is replaced by a single all-types entry with id "0".
   */
  private var waveType = ""
  private lateinit var refreshLayout: SmartRefreshLayout
  private lateinit var mEtSearch: EditText
  private lateinit var mListView: ListView
  private lateinit var mTvType: TextView
  private lateinit var mLayoutSelect: RelativeLayout
  /**
   * Zero-based page index sent to the server: 0 means a full reload, load-more raises it, and a
   * failed load-more lowers it again.
   */
  private var mPageNum = 0
  private var mPageSize = 100
  /**
   * Ids of the selected wave types; exactly one entry equal to "0" turns off type filtering in
   * sortByType.
   */
  private val mWaveTypeList = ArrayList<String>()
  /**
   * All waves loaded so far across pages, already limited to the stored user name; search and type
   * filters always work on copies of it.
   */
  private val mWaveInfoList: ArrayList<WaveInfoModel> =
    java.util.ArrayList<WaveInfoModel>()

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View {
    // initView has to run before initData, because initData writes to mTvType and wires listeners
    // onto the views found there.
    mRootView = inflater.inflate(R.layout.fragment_wavelist_picked_layout, container, false)
    initView()
    initData()
    return mRootView
  }

  private fun initView() {
    mTvType = mRootView.findViewById(R.id.tv_type)
    mEtSearch = mRootView.findViewById(R.id.et_wave_search)
    mListView = mRootView.findViewById(R.id.phone_menu_list)
    mLayoutSelect = mRootView.findViewById(R.id.wave_select_btn)
    refreshLayout = mRootView.findViewById(R.id.refreshLayout_wave_list)
    mEtSearch.requestFocus()
  }

  private fun initData() {
    val typeNames = StringBuilder()
    waveType = JustSP.get().getString("key_local_wave_type_list")
    // The fallback means mWaveTypeList is never empty after this block, so by default sortByType
    // shows every wave.
    if (TextUtils.isEmpty(waveType) || TextUtils.equals(waveType, "[]")) {
      val mJsonArray = JSONArray()
      val mJsonOb = JSONObject()
      mJsonOb["id"] = "0"
      mJsonOb["text"] = "所有类型"
      mJsonOb["index"] = "0"
      mJsonArray.add(mJsonOb)
      waveType = mJsonArray.toJSONString()
    }
    val mWaveTypeArray = JSONArray.parseArray(waveType)
    mWaveTypeList.clear()
    // Builds the label and the id list in one pass; for two types with texts A and B the label
    // reads "A,B" with no trailing comma.
    for (i in 0 until mWaveTypeArray.size) {
      typeNames.append(mWaveTypeArray.getJSONObject(i).getString("text"))
      if (i < mWaveTypeArray.size - 1) {
        typeNames.append(",")
      }
      val id = mWaveTypeArray.getJSONObject(i).getString("id")
      mWaveTypeList.add(id)
    }
    mTvType.text = typeNames.toString()
    mInflater = layoutInflater
    mAdapter = WaveInfoAdapter(activity, mWaveInfoList)
    // Registers the refresh and load-more handlers, then fetches page mPageNum, which is still 0
    // here.
    refreshEvent()
    loadWaveInfo()
    /**
     * 遍历全部波次编号，筛选出相匹配的波次
     */
    mEtSearch.addTextChangedListener(
      object : TextWatcher {
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) { // 动态搜索
          // Filters the full loaded list on every keystroke rather than the rows already shown, so
          // deleting characters widens the results again.
          val mWaveInfoTempList = ArrayList<WaveInfoModel>()
          for (i in mWaveInfoList.indices) {
            val model = mWaveInfoList[i]
            /**
             * 当搜索框搜索为空时，所有数据显示
             * 当搜索框搜索不为空时，返回波次编号相匹配的数据
             */
            if (!StringUtil.isEmpty(mEtSearch.text.toString())) {
              if (!StringUtil.isEmpty(mEtSearch.text.toString()) &&
                !StringUtil.isEmpty(model.wave_id.toString())
              ) {
                if (model.wave_id.toString().contains(mEtSearch.text.toString())) {
                  mWaveInfoTempList.add(model)
                }
              }
            } else {
              mWaveInfoTempList.add(model)
            }
          }
          // A non-empty match set still goes through sortByType to apply the type filter; an empty
          // one is handed over as is, because sortByType treats empty input as a request to filter
          // the whole list.
          if (mWaveInfoTempList.size > 0) {
            mAdapter.changeListData(sortByType(mWaveInfoTempList))
          } else {
            /**
             * 模糊匹配为空时，无数据显示.
             */
            mAdapter.changeListData(mWaveInfoTempList)
          }
        }

        override fun beforeTextChanged(
          s: CharSequence,
          start: Int,
          count: Int,
          after: Int,
        ) {
        }

        override fun afterTextChanged(s: Editable) {}
      }
    )
    /**
     * 按当前搜索条件找到点击的波次，进入波次详情
     */
    mListView.setOnItemClickListener { _: AdapterView<*>?, _: View?, position: Int, _: Long ->
      try {
        // Repeats the search filter so that position maps onto the same ordering the adapter
        // shows; while a search term is present, a wave with an empty id is skipped.
        val mWaveInfoTempList = ArrayList<WaveInfoModel>()
        for (i in mWaveInfoList.indices) {
          val model = mWaveInfoList[i]
          /**
           * 当搜索框搜索为空时，所有数据显示
           * 当搜索框搜索不为空时，返回波次编号相匹配的数据
           */
          if (!StringUtil.isEmpty(mEtSearch.text.toString())) {
            if (!StringUtil.isEmpty(mEtSearch.text.toString()) &&
              !StringUtil.isEmpty(model.wave_id.toString())
            ) {
              if (!model.wave_id.toString().contains(mEtSearch.text.toString())) {
                continue
              }
            } else {
              continue
            }
          }
          mWaveInfoTempList.add(model)
        }
        val mWaveInfoTempList2 = sortByType(mWaveInfoTempList)
        // The tap is ignored when position falls outside the rebuilt list.
        if (mWaveInfoTempList2.size > 0 && position < mWaveInfoTempList2.size) {
          val intent = Intent()
          intent.putExtra("waveId", mWaveInfoTempList2[position].wave_id)
          // isDoor is true only when wave_type equals "Door".
          intent.putExtra("isDoor", mWaveInfoTempList2[position].wave_type == "Door")
          intent.putExtra("isDelete", mWaveInfoTempList2[position].is_can_delete)
          intent.putExtra("isSpilt", mWaveInfoTempList2[position].is_can_split)
          intent.setClass(activity, ErpWaveInfoChangeActivity::class.java)
          startActivityForResult(intent, 100)
        }
      } catch (e: JSONException) {
        e.printStackTrace()
      }
    }
    mLayoutSelect.setOnClickListener {
      // Opens the type picker; its reply comes back in onActivityResult with request code 200 and
      // result code 101.
      RouterUtil.startActivityForResult(this, "/wms/pick/waveTypeList?waveOnly=true", 200)
    }
  }

  override fun onHiddenChanged(hidden: Boolean) {
    super.onHiddenChanged(hidden)
    if (!hidden) {
      // Clearing the text fires onTextChanged, which shows all loaded rows; then page 0 is
      // requested again and replaces the list.
      mEtSearch.setText("")
      mPageNum = 0
      loadWaveInfo()
    }
  }

  override fun onResume() {
    // Reloads from page 0 on every resume, which includes coming back from the detail and type
    // screens.
    super.onResume()
    mEtSearch.setText("")
    mPageNum = 0
    loadWaveInfo()
  }

  private fun loadWaveInfo() {
    val postParams = LinkedList<Any>()
    val jsonOb = JSONObject()
    jsonOb["page_num"] = mPageNum
    jsonOb["page_size"] = mPageSize
    // The paging object is serialized to a JSON string and sent as the single positional parameter
    // of the LoadWavePageInfo call.
    postParams.add(jsonOb.toJSONString())
    JustRequestUtil.post(
      activity,
      "/app/wms/wave/pickwave.aspx",
      "LoadWavePageInfo",
      postParams,
      false,
      object : RequestCallBack<Any?>() {
        override fun onSuccess(`object`: Any?, msg: String?) {
          try {
            // A parse failure here lands in the catch below, which clears the search box and shows
            // the error message.
            val jsonArr = JSON.parseArray(`object`.toString())
            if (mPageNum == 0) {
              refreshLayout.finishRefresh()
              refreshLayout.setNoMoreData(false)
              mWaveInfoList.clear()
              for (i in 0 until jsonArr.size) {
                val jsonOb = jsonArr[i] as JSONObject
                val model: WaveInfoModel = JSON.parseObject(jsonOb.toJSONString(), WaveInfoModel::class.java)
                model.wave_type_name = WaveType.getTypeName(model.wave_type)
                // Waves picked by anyone else are dropped, but they still count toward the raw
                // page size used for the end-of-data check.
                if (TextUtils.equals(model.picker_name,
                    JustSP.get().getUserName()
                ))
                {
                  mWaveInfoList.add(model)
                }
              }
            } else {
              // A short raw page ends paging: with page size 100, a page of 40 rows turns off
              // further load-more, while a full 100-row page leaves it on.
              if (jsonArr.size < mPageSize) {
                refreshLayout.finishLoadMoreWithNoMoreData()
              } else {
                refreshLayout.finishLoadMore()
              }
              refreshLayout.setEnableFooterFollowWhenLoadFinished(true)
              for (i in 0 until jsonArr.size) {
                val jsonOb = jsonArr[i] as JSONObject
                val model = JSON.parseObject(
                  jsonOb.toJSONString(),
                  WaveInfoModel::class.java
                )
                model.wave_type_name = WaveType.getTypeName(model.wave_type)
                if (TextUtils.equals(model.picker_name, JustSP.get().getUserName())) {
                  mWaveInfoList.add(model)
                }
              }
            }
            // A new adapter is built from the type-filtered list and replaces the one the search
            // and type handlers update; any search term is not applied again here.
            mAdapter = WaveInfoAdapter(activity, sortByType(mWaveInfoList))
            mListView.adapter = mAdapter
            // After appending, scrolls to index size minus page size; with 180 waves loaded, that
            // selects row 80.
            if (mWaveInfoList.size > mPageSize) {
              mListView.setSelection(mWaveInfoList.size - mPageSize)
            }
          } catch (e: java.lang.Exception) {
            setFocusAndSetText(mEtSearch, "")
            setErrorInfo(e.message)
          }
        }

        override fun onFailure(code: Int, msg: String) {
          // A failed load-more rolls the page index back, so the next attempt asks for the same
          // page; a failed refresh only stops the spinner.
          if (mPageNum != 0) {
            mPageNum--
            refreshLayout.finishLoadMore()
          } else {
            refreshLayout.finishRefresh()
          }
          DialogJst.showError(activity, msg, 3)
          setFocus(mEtSearch)
        }
      }
    )
  }

  /**
   * 刷新事件
   */
  private fun refreshEvent() {
    refreshLayout.setOnRefreshListener { refreshlayout: RefreshLayout ->
      mEtSearch.setText("")
      mPageNum = 0
      loadWaveInfo()
    }
    refreshLayout.setOnLoadMoreListener { refreshlayout: RefreshLayout ->
      mEtSearch.setText("")
      // The index is raised before the request; onFailure lowers it again if the request fails.
      mPageNum++
      loadWaveInfo()
    }
  }

  override fun onActivityResult(
    requestCode: Int,
    resultCode: Int,
    data: Intent?,
  ) {
    super.onActivityResult(requestCode, resultCode, data)
    // Only the type picker's reply is handled here; the detail screen's request code 100 falls
    // through with no action.
    if (requestCode == 200 && resultCode == 101) {
      if (data == null) {
        return
      }
      // A missing value becomes an empty string, which then falls through to the all-types default
      // below.
      waveType = data.getStringExtra("value") ?: ""
      val typeNames = java.lang.StringBuilder()
      if (TextUtils.isEmpty(waveType) || TextUtils.equals(waveType, "[]")) {
        val mJsonArray = JSONArray()
        val mJsonOb = JSONObject()
        mJsonOb["id"] = "0"
        mJsonOb["text"] = "所有类型"
        mJsonOb["index"] = "0"
        mJsonArray.add(mJsonOb)
        waveType = mJsonArray.toJSONString()
      }
      // The normalized selection is stored so that initData restores it the next time the view is
      // created.
      JustSP.get().putString("key_local_wave_type_list", waveType)
      val mWaveTypeArray = JSONArray.parseArray(waveType)
      mWaveTypeList.clear()
      for (i in 0 until mWaveTypeArray.size) {
        typeNames.append(mWaveTypeArray.getJSONObject(i).getString("text"))
        val id = mWaveTypeArray.getJSONObject(i).getString("id")
        mWaveTypeList.add(id)
        if (i < mWaveTypeArray.size - 1) {
          typeNames.append(",")
        }
      }
      mTvType.text = typeNames.toString()
      val mWaveInfoTempList = ArrayList<WaveInfoModel>()
      /**
       * 按新选的类型重新筛选全部数据.
       */
      mAdapter.changeListData(sortByType(mWaveInfoTempList))
    }
  }

  /**
   * Keeps, in their original order, the waves whose wave_type_name as a string equals one of the
   * selected ids, or every wave when the only id is "0". Empty input means the whole of
   * mWaveInfoList is filtered instead. Example: with ids ["2","5"], a wave with wave_type_name 5
   * is kept, one with 3 is dropped, and one with 0 is dropped no matter what ids are selected.
   */
  private fun sortByType(mWaveInfoTempList: List<WaveInfoModel>): List<WaveInfoModel> {
    val mWaveInfoTempList2 = ArrayList<WaveInfoModel>()
    if (mWaveInfoTempList.isEmpty())
    {
      for (i in mWaveInfoList.indices) {
        val model = mWaveInfoList[i]
        if (mWaveTypeList.isNotEmpty() && mWaveTypeList.size == 1 && mWaveTypeList[0] == "0")
        {
          mWaveInfoTempList2.add(model)
        } else if (mWaveTypeList.isNotEmpty() && model.wave_type_name != 0
        ) {
          for (j in mWaveTypeList.indices)
          {
            if (mWaveTypeList[j] == model.wave_type_name.toString()) {
              mWaveInfoTempList2.add(model)
              // Stops at the first matching id, so a repeated id in the selection cannot add the
              // same wave twice.
              break
            }
          }
        }
      }
    }
    else
    {
      for (i in mWaveInfoTempList.indices)
      {
        val model = mWaveInfoTempList[i]
        if (mWaveTypeList.isNotEmpty() && mWaveTypeList.size == 1 && mWaveTypeList[0] == "0") {
          mWaveInfoTempList2.add(model)
        } else if (mWaveTypeList.isNotEmpty() && model.wave_type_name != 0
        ) {
          for (j in mWaveTypeList.indices) {
            if (mWaveTypeList[j] == model.wave_type_name.toString()) {
              mWaveInfoTempList2.add(model)
              break
            }
          }
        }
      }
    }
    return mWaveInfoTempList2
  }

  companion object {
    /**
     * Creates the fragment with an empty arguments bundle; nothing in this class reads the
     * arguments.
     */
    fun newInstance(): PickedWaveListFragment {
      val args = Bundle()
      val fragment = PickedWaveListFragment()
      fragment.arguments = args
      return fragment
    }
  }
}
