/*
 * Base screen for picking one value from a searchable list. onCreate reads the title, search hint,
 * clear-button flag, path and method from the intent, and builds a SkuPropertyPresent from them.
 * Pull-to-refresh and the Enter key pass the trimmed search text to the presenter. Results come
 * back as EventBus messages, which showData handles only while the screen is started. Subclasses
 * must attach an adapter to the list, call load, and return the chosen value with setResult.
 */
package com.tortarel.JustErp.app.mobile.page.skulist

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.TextView

import com.tortarel.JustErp.app.mobile.R
import com.tortarel.JustErp.app.mobile.page.skulist.presenters.SkuPropertyPresent
import com.tortarel.JustErp.lib.logic.BaseActivity
import com.tortarel.JustErp.lib.style.view.pulltoRefleshView.PullToRefreshLayout
import com.tortarel.JustErp.lib.style.view.pulltoRefleshView.PullableListView
import com.tortarel.JustErp.lib.utils.adapter.AbsBaseAdapter
import com.tortarel.JustErp.lib.utils.model.EventBusMsgModel

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 主要负责品类选择
 * 1. 配置展示信息
 * 2. 事件绑定
 * 3. presenter配置
 * 4. adapter配置
 */
abstract class AbsSkuPropertyActivity<T> : BaseActivity(),
    PullToRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    /**
     * Built in onCreate from the intent extras. It is null before that, so every call goes through
     * ?.
     */
    internal var skuPropertyPresent: SkuPropertyPresent<T>? = null
    /**
     * Starts as a plain SkuPropertyAdapter, and subclasses may replace it after super.onCreate.
     * showData only fills it when it is a SkuPropertyAdapter.
     */
    protected var adapter: AbsBaseAdapter<T>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_supplier_list)
        setStatusBar()

        findViewById<PullToRefreshLayout>(R.id.refresh_view).setOnRefreshListener(this)
        // Load-more is switched off, so the layout offers only the pull-down refresh.
        findViewById<PullToRefreshLayout>(R.id.refresh_view).setCanLoadMore(false)

        findViewById<View>(R.id.top_back_btn)?.setOnClickListener {
            finish()
            overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right)
        }
        findViewById<TextView>(R.id.top_title)?.text = intent.getStringExtra("title")
        // When extra_show_clear is absent, the clear button stays hidden.
        val isShowClear = intent.getBooleanExtra("extra_show_clear", false)
        val tvClear = findViewById<TextView>(R.id.right_title_text_view)
        if (isShowClear) {
            tvClear.visibility = View.VISIBLE
            tvClear.text = "清空"
        } else {
            tvClear.visibility = View.GONE
        }
        // Clear returns RESULT_OK with an empty Intent. That result carries no where or name
        // extras, unlike one from a picked item.
        tvClear.setOnClickListener {
            setResult(Activity.RESULT_OK, Intent())
            finish()
            overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right)
        }

        findViewById<EditText>(R.id.ed_search).hint = intent.getStringExtra("searchHint")

        findViewById<PullableListView>(R.id.sku_list_listview)
            .setOnItemClickListener(this)

        findViewById<EditText>(R.id.ed_search)
            .setOnKeyListener { _: View?, keyCode: Int, event: KeyEvent ->
                didKeyDown(keyCode, event)
            }

        val isLocalFilter = intent.getBooleanExtra("isLocalFilter", false)
        // Falls back to the report service path when no path extra is given.
        val path = intent.getStringExtra("path") ?: "/mobile/service/report/report.aspx"
        val method: String = intent.getStringExtra("method")
        // Gets this activity, the local-filter flag, the path and the method. load, doData and
        // setDataCallback are all called on this instance.
        skuPropertyPresent = SkuPropertyPresent(this, isLocalFilter, path, method)

        // Default adapter with an empty list. It is not attached to the list view here, so
        // subclasses attach it or their own.
        adapter = SkuPropertyAdapter(this, ArrayList())
    }

    override fun onStart() {
        super.onStart()
        // Registered only between onStart and onStop, so messages posted while the screen is
        // stopped never reach showData.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onRefresh(pullToRefreshLayout: PullToRefreshLayout?) {
        // Refresh passes false to load and load-more passes true; both send the trimmed search
        // text.
        skuPropertyPresent?.load(false, findViewById<EditText>(R.id.ed_search).text.toString().trim())
    }

    override fun onLoadMore(pullToRefreshLayout: PullToRefreshLayout?) {
        skuPropertyPresent?.load(true, findViewById<EditText>(R.id.ed_search).text.toString().trim())
    }

    /**
     * Searches only on the ACTION_DOWN of Enter, so the key-up of the same press does not search a
     * second time.
     */
    private fun didKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
            val keyword = findViewById<EditText>(R.id.ed_search).text.toString().trim()
            skuPropertyPresent?.doData(keyword)
        }
        // Returning false leaves the key event unconsumed, so the EditText still handles it.
        return false
    }

    //接收通知
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun showData(obj: EventBusMsgModel) {
        // Type 1 replaces the list with the message's items (addData with clear set to true).
        // Types 2 and 3 end the refresh or load-more animation with state 0. Other types are
        // ignored.
        when (obj.type) {
            // If msg is not a MutableList, or the adapter is not a SkuPropertyAdapter, the message
            // is skipped without error.
            1 -> (obj.msg as? MutableList<T>)?.let {
                (adapter as? SkuPropertyAdapter<T>)?.addData(it, true)
            }
            2 -> findViewById<PullToRefreshLayout>(R.id.refresh_view).refreshFinish(0)
            3 -> findViewById<PullToRefreshLayout>(R.id.refresh_view).loadmoreFinish(0)
        }
    }

}
