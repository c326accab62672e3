/*
 * Shows a paged list of pickup tasks grouped by area, each card holding a nested list of stalls,
 * loaded from a web API for the currently selected search type. onResume, pull-to-refresh,
 * load-more, a SwitchTabEvent and a menu pick all set mPageNo and call loadData. A successful
 * response clears mData on page 1, gives every stall a pinyin search key, appends the items and
 * refills the adapter; a failure steps the page number back. Typing in the search box does not
 * filter: it scrolls to the first area with a matching stall and flashes its card. mSearchType is
 * shared by the request, the type menu and the detail route.
 */
package com.tortarel.JustErp.app.mobile.page.nahuo.ui.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.MobileBaseFragment
import com.tortarel.JustErp.app.mobile.R
import com.tortarel.JustErp.app.mobile.page.nahuo.model.QuestionTypes
import com.tortarel.JustErp.app.mobile.page.nahuo.model.TaskItem
import com.tortarel.JustErp.app.mobile.page.nahuo.model.TaskListResp
import com.tortarel.JustErp.app.mobile.page.nahuo.model.TaskReqParam
import com.tortarel.JustErp.app.mobile.page.nahuo.model.event.SwitchTabEvent
import com.tortarel.JustErp.app.mobile.page.nahuo.ui.dialog.PickupReportDialog
import com.tortarel.JustErp.common.ui.commonpop.CommonMenuPop
import com.tortarel.JustErp.common.ui.commonpop.CommonPopItemBean
import com.tortarel.JustErp.common.ui.refreshview.SmartRefreshLayout
import com.tortarel.JustErp.common.util.DecimalUtil
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.common.util.ToastUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.BaseReqBean
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.small.RouterUtil
import com.tortarel.JustErp.lib.style.BaseRecyclerAdapter
import com.tortarel.JustErp.lib.style.RecyclerViewHolder
import com.tortarel.JustErp.lib.utils.DisplayUtil
import com.tortarel.JustErp.lib.utils.PinYinCodeUtil
import com.tortarel.common_http.listener.DataListener
import com.tortarel.common_http.model.base.BaseResponse
import com.luck.picture.lib.decoration.RecycleViewDivider
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The fragment is its own click and refresh/load-more listener, so one onClick dispatches by view
 * identity and the refresh layout calls onRefresh and onLoadMore directly.
 */
class PickupStallListFragment : MobileBaseFragment(), View.OnClickListener, OnRefreshLoadMoreListener {
    companion object {
        fun newInstance(): PickupStallListFragment {
            val args = Bundle()
            val fragment = PickupStallListFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Built in init; refreshUI uses a safe call on it.
     */
    private var mAdapter: BaseRecyclerAdapter<TaskItem>? = null
    private lateinit var mEdit: EditText
    private lateinit var mTaskRv: RecyclerView
    private lateinit var mCleanBtn: View
    private lateinit var mLinearLayoutManager: LinearLayoutManager
    private lateinit var mRootView: View
    private lateinit var mRefreshLayout: SmartRefreshLayout
    /**
     * 1-based page number. onResume, onRefresh and a menu pick reset it to 1, onLoadMore
     * increments it before loading, and onFailure steps it back.
     */
    private var mPageNo: Int = 1

    /**
     * Sent as the page size and also used as the threshold: a page with fewer items than this
     * turns load-more off.
     */
    val PAGE_SIZE: Int = 20
    /**
     * Holds the items of every page loaded so far. getTargetPosition searches it, bindData
     * compares positions with its size, and refreshUI refills the adapter from it.
     */
    val mData: MutableList<TaskItem> = mutableListOf()
    private lateinit var mSpType: TextView
    private var mMenuPop: CommonMenuPop? = null
    private lateinit var mGotoPickupBtn: View
    private lateinit var mReportBtn: View
    /**
     * Sent in TaskReqParam and replaced by the code of the menu item picked; when it equals
     * "Question", the detail route gets an extra from=Question parameter.
     */
    var mSearchType: String = "Pending"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mRootView = inflater.inflate(R.layout.fragment_nh_tasklist_layout, container, false)
        // Registered here and unregistered in onDestroyView, so each new view registers again
        // after the previous one unregistered.
        EventBus.getDefault().register(this)
        init()
        return mRootView
    }

    private fun init() {
        mSpType = mRootView.findViewById(R.id.sp_search_type)
        mSpType.setOnClickListener(this)
        mReportBtn = mRootView.findViewById(R.id.report_tv)
        mReportBtn.setOnClickListener(this)
        mRefreshLayout = mRootView.findViewById(R.id.refresh_layout)
        mRefreshLayout.setOnRefreshLoadMoreListener(this)
        mEdit = mRootView.findViewById(R.id.ed_input)
        mTaskRv = mRootView.findViewById(R.id.task_list)
        mCleanBtn = mRootView.findViewById(R.id.clear_btn)
        mCleanBtn.setOnClickListener(this)
        mGotoPickupBtn = mRootView.findViewById(R.id.goto_pickup)
        mGotoPickupBtn.setOnClickListener(this)
        mLinearLayoutManager = LinearLayoutManager(context)
        mTaskRv.layoutManager = mLinearLayoutManager
        // Adds 10dp of transparent spacing between the area cards.
        val div = RecycleViewDivider(activity, DividerItemDecoration.VERTICAL, DisplayUtil.dip2px(activity, 10f), R.color.transparent)
        mTaskRv.addItemDecoration(div)

        mAdapter = object : BaseRecyclerAdapter<TaskItem>(activity, R.layout.adapter_task_item_layout) {

            override fun bindData(holder: RecyclerViewHolder, position: Int, item: TaskItem) {
                // Only the card at the last index of mData gets an extra 10dp bottom margin, so
                // the list ends with spacing.
                if (position == mData.size - 1) {
                    holder.setMarginBottom(R.id.card_layout, DisplayUtil.dip2px(activity, 10f))
                }

                holder.setText(R.id.region_name, item.areaName)
                // Stall count and SKU count both show 0 when stalls is null or empty. For example,
                // an area with no stalls and totalCount 5 shows "0" for both.
                val stallCount = if (item.stalls.isNullOrEmpty()) {
                    0
                } else {
                    item.stalls?.size
                }
                holder.setText(R.id.shop_count, stallCount.toString())
                val totalCount = if (item.stalls.isNullOrEmpty()) {
                    0
                } else {
                    item.totalCount
                }
                holder.setText(R.id.sku_count, totalCount.toString())

                // A new layout manager and stall adapter are set on the nested RecyclerView on
                // every bind, then filled with this area's stalls.
                item.stalls?.let {
                    val shopRv = holder.getView(R.id.shop_layout) as RecyclerView
                    shopRv.layoutManager = LinearLayoutManager(activity)
                    val shopAdapter = object : BaseRecyclerAdapter<TaskItem.Stall>(activity, R.layout.adapter_stall_item_layout) {
                        override fun bindData(shopHolder: RecyclerViewHolder, shopPosition: Int, shopItem: TaskItem.Stall) {
                            // The urgency dot is shown, with the tag as its text, only when the
                            // tag is non-empty.
                            val showUrgencyDot = StringUtil.isNotEmpty(shopItem.urgencyTag)
                            if (showUrgencyDot) {
                                shopHolder.setVisibility(R.id.urgency_dot, View.VISIBLE)
                                shopHolder.setText(R.id.urgency_dot, shopItem.urgencyTag)
                            } else {
                                shopHolder.setVisibility(R.id.urgency_dot, View.GONE)
                            }
                            shopHolder.setVisibility(R.id.already_dot, if (shopItem.isAlready) View.VISIBLE else View.GONE)
                            shopHolder.setText(R.id.tv_name, shopItem.stallName)
                            shopHolder.setText(R.id.tv_sub_name, "[" + DecimalUtil.getShowBigDecimal(shopItem.qty) + "]")
                            shopHolder.setImageResource(R.id.icon_suffix, if (shopItem.hasPrinter) R.drawable.ic_print_able else R.drawable.ic_printer_unable)

                            shopHolder.setText(R.id.phone_tv, StringUtil.getSafeString(shopItem.phone))
                            shopHolder.setVisibility(R.id.phone_ic, if (StringUtil.isNotEmpty(shopItem.phone)) View.VISIBLE else View.GONE)
                            // Both the phone text and the phone icon dial the stall's number.
                            shopHolder.setViewsOnClickListener(View.OnClickListener { callPhone(shopItem.phone) }, R.id.phone_tv, R.id.phone_ic)
                            shopHolder.itemView.setOnClickListener {
                                // The stall name and payment fields are URI-encoded so spaces or
                                // '&' cannot break the query string; the ids are inserted as they
                                // are.
                                RouterUtil.startActivity(activity, "/mobile/jht/pickupDetail?stallId=${shopItem.stallId}&stallName=${Uri.encode(shopItem.stallName)}&supplierCoId=${shopItem.supplierCoId}&supplierId=${shopItem.supplierId}&paymentMethod=${Uri.encode(shopItem.paymentMethod)}&paymentMethodText=${Uri.encode(shopItem.paymentMethodText)}" + (if (StringUtil.equals(mSearchType, "Question")) "&from=Question" else ""))
                            }
                        }
                    }
                    shopRv.adapter = shopAdapter
                    shopAdapter.clearAndAddList(it)
                }
            }
        }
        mTaskRv.adapter = mAdapter

        // Enter searches at once with the trimmed text and ignores empty input. The listener
        // returns true in every case, so the editor action is always consumed.
        mEdit.setOnEditorActionListener { v, actionId, event ->
            val keyCause = isKeyEnter(actionId, event)
            if (keyCause) {
                val keyWords = mEdit.text.toString().trim()
                if (StringUtil.isEmpty(keyWords)) {
                    return@setOnEditorActionListener true
                }
                search(keyWords)
            }
            true
        }
        mEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                UI_HANDLER.removeCallbacks(mSearchRunnable)
                // Debounce: each edit cancels any pending search and reposts it 500ms later, or
                // immediately when the box becomes empty. For empty text, search returns at once,
                // so clearing only hides the clear button.
                UI_HANDLER.postDelayed(mSearchRunnable, if (s?.length == 0) 0L else 500)
                mCleanBtn.visibility = if (s?.length == 0) View.GONE else View.VISIBLE
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }

    /**
     * Reads the box when it runs, not when it was posted, so a debounced search uses the latest
     * text.
     */
    val mSearchRunnable = Runnable { search(mEdit.text.toString().trim()) }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in. Any throwable from starting it,
     * such as no app handling the intent, is caught and shown as a toast.
     */
    fun callPhone(phone: String?) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.getInstance().showToast("无效的手机号")
            return
        }
        try {
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
            startActivity(intent)
        } catch (t: Throwable) {
            t.printStackTrace()
            ToastUtil.getInstance().showToast("拨号异常，请确认通话功能是否正常")
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads page 1 with the loading bar on every resume, so returning from the detail page
        // shows current data.
        mPageNo = 1
        loadData()
    }

    /**
     * Does nothing for an empty key or when no stall matches; otherwise it scrolls the matching
     * area card to 20px below the top.
     */
    private fun search(key: String) {
        if (StringUtil.isEmpty(key)) {
            return
        }

        val targetPosition = getTargetPosition(key)
        if (targetPosition < 0) {
            return
        }
        // 直接滚动到顶部
        mLinearLayoutManager.scrollToPositionWithOffset(targetPosition, 20)

        // 触发背景闪动动画
        mTaskRv.post {
            // Posted so it runs after the layout pass caused by the scroll. Before that pass,
            // findViewByPosition can return null for a card that was off screen.
            val view = mLinearLayoutManager.findViewByPosition(targetPosition)
            view?.findViewById<View>(R.id.card_layout)?.let { container ->
                startBackgroundFlashAnimation(container, R.drawable.shape_white_corner_8)
            }
        }
    }

    /**
     * Returns the index of the first area with a stall whose name or search key contains the key,
     * ignoring case, or -1 when nothing matches or mData is empty. Example: areas [A: stall "Li"],
     * [B: stall "Wang"] with key "wang" give no match at 0 and a match at 1, so the result is 1.
     */
    private fun getTargetPosition(key: String): Int {
        var targetPosition = -1

        // 遍历查找匹配项
        for (i in 0 until mData.size) {
            val item = mData[i]
            // 检查店铺
            item.stalls?.forEach { shop ->
                if (StringUtil.containsIgnoreCase(shop.stallName, key) ||
                    StringUtil.containsIgnoreCase(shop.searchKey, key)
                ) {
                    // Later stalls of the same area may match again, but they set the same index;
                    // the break after the loop over stalls stops at the first matching area.
                    targetPosition = i
                }
            }

            // 找到匹配项后提前退出
            if (targetPosition >= 0) break
        }
        return targetPosition
    }

    private fun loadData(needLoadingBar: Boolean? = true) {
        // Skips the request when the fragment has no activity.
        activity ?: return
        val params = TaskReqParam(mSearchType)
        val page = BaseReqBean.PageBean()
        page.currentPage = mPageNo
        page.pageSize = PAGE_SIZE
        val req = BaseReqBean(params, page)

        // The flag only chooses the context: the activity when it is true, the application context
        // otherwise. onRefresh passes false.
        JustRequestUtil.postWebapi(if (needLoadingBar == true) activity else requireActivity().applicationContext, "/webapi/WmsApi/PDAP2DSkuSn/LoadPendingList", req, object : DataListener<TaskListResp>() {
            override fun onSuccess(eventId: Int, response: BaseResponse<TaskListResp>?) {
                // Both indicators are finished whichever one started the load.
                mRefreshLayout.finishRefresh()
                mRefreshLayout.finishLoadMore()
                // Clearing the box fires the text watcher, which posts an immediate search that
                // returns at once on empty text.
                setFocusAndSetText(mEdit, "")
                if (response?.isSuccess == true) {
                    // Page 1 replaces the list; later pages append to it.
                    if (mPageNo == 1) {
                        mData.clear()
                    }
                    response.data?.forEach { item ->
                        item.stalls?.forEach { shop ->
                            // 生成拼音搜索关键字
                            shop.searchKey = PinYinCodeUtil.getPinYinHeadChar(shop.stallName) + ";" +
                                    PinYinCodeUtil.getPinYin(shop.stallName) + ";" + shop.stallName
                        }
                    }
                    mData.addAll(response.data)
                    refreshUI()
                    // Load-more stays on only after a full page: 20 items keep it on, 13 turn it
                    // off.
                    mRefreshLayout.setEnableLoadMore(response.data.size >= PAGE_SIZE)
                } else {
                    DialogJst.showError(activity, response?.msg, 2)
                }
            }

            override fun onFailure(eventId: Int, response: BaseResponse<TaskListResp>?) {
                mRefreshLayout.finishRefresh()
                mRefreshLayout.finishLoadMore()
                // Steps back so the next load-more asks for the same page again; page 1 stays at
                // 1.
                if (mPageNo > 1) mPageNo -= 1
                DialogJst.showError(activity, response?.msg, 2)
                setFocusAndSetText(mEdit, "")
            }
        })
    }

    private fun refreshUI() {
        // Refills the whole outer list from mData on every successful load.
        mAdapter?.clearAndAddList(mData)
    }


    /**
     * On the main thread, a SwitchTabEvent reloads page 1 without the loading bar.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun handeMenuEvent(event: SwitchTabEvent) {
        onRefresh(mRefreshLayout)
    }

    override fun onClick(v: View?) {
        if (v == mCleanBtn) {
            // Setting empty text hides the clear button through the text watcher before the editor
            // action is fired.
            mEdit.setText("")
            mEdit.onEditorAction(KeyEvent.KEYCODE_ENTER)
        } else if (v == mGotoPickupBtn) {
            RouterUtil.startActivity(activity, "/mobile/jht/pickup")
        } else if (v == mSpType) {
            showCommonPop(v)
        } else if (v == mReportBtn) {
            showReportDialog()
        }
    }

    private fun showReportDialog() {
        if (activity != null) {
            val popup = PickupReportDialog(requireContext())
            popup.show()
        }
    }

    private fun showCommonPop(v: View) {
        // Tapping the type label while the menu is open closes it instead of reopening it.
        if (mMenuPop != null && mMenuPop?.isShowing == true) {
            mMenuPop?.dismiss()
            return
        }

        // Created once on first use and reused afterwards.
        if (mMenuPop == null) mMenuPop = CommonMenuPop(requireActivity(), 1, 0)

        // Tab types come from a JSON string in shared preferences; when taskTabs is null, no menu
        // is shown.
        val questionTypes = JSONObject.parseObject(JustSP.get().getString("pickup_question_types"), QuestionTypes::class.java)

        questionTypes.taskTabs?.let { typeList ->
            val tabList: MutableList<CommonPopItemBean> = mutableListOf()
            for (i in 0 until typeList.size) {
                typeList[i].let {
                    // Each menu item uses its list index as id, along with the type's code and
                    // description.
                    val bean = CommonPopItemBean(i, it.code, it.desc)
                    tabList.add(bean)
                }
            }
            mMenuPop?.setData(tabList)
            mMenuPop?.setOnPopItemClickedListener(object : CommonMenuPop.onPopItemClickListener { override fun onPopItemClick(position: Int, id: Int, item: CommonPopItemBean) {
                // A pick updates the label with a ▾ suffix, switches mSearchType and reloads from
                // page 1 with the loading bar.
                mSpType.text = item.getTitle() + " ▾"
                mSearchType = item.code
                mPageNo = 1
                loadData()
            } })
            mMenuPop?.showAsDropDown(v)
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Pull-to-refresh restarts at page 1 without the loading bar, since the refresh header
        // already shows progress.
        mPageNo = 1
        loadData(false)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Increments first; if the request fails, onFailure undoes the increment.
        mPageNo += 1
        loadData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the registration in onCreateView, so this fragment gets no SwitchTabEvent
        // while it has no view.
        EventBus.getDefault().unregister(this)
    }
}
