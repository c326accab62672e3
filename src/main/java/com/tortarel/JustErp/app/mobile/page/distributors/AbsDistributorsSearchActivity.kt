/*
 * Base for search pages. It binds the keyword field whenever a layout is set, sends the full text
 * to a SearchPresent after each edit, and keeps the page registered with EventBus only between
 * onStart and onStop. Subclasses must call initPresenters before the first text change, because
 * afterTextChanged reads the lateinit searchPresent and would throw otherwise.
 */
package com.tortarel.JustErp.app.mobile.page.distributors

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.tortarel.JustErp.app.mobile.MobileBaseActivity
import com.tortarel.JustErp.app.mobile.R
import com.tortarel.JustErp.app.mobile.page.distributors.presenters.IPresentFilterBean
import com.tortarel.JustErp.app.mobile.page.distributors.presenters.SearchPresent
import com.tortarel.JustErp.lib.utils.model.EventBusMsgModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 *    desc   :搜索页的公共父类
 */
abstract class AbsDistributorsSearchActivity<O : IPresentFilterBean> : MobileBaseActivity(), TextWatcher {

    protected lateinit var searchMsg: EditText
    protected lateinit var searchPresent: SearchPresent<O>

    /**
     * Every layout given to a subclass must contain search_keywords_text, or findViewById returns
     * null and the lateinit assignment fails.
     */
    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        searchMsg = findViewById(R.id.search_keywords_text)
        searchMsg.addTextChangedListener(this)
    }

    override fun onStart() {
        super.onStart()
        // Register and unregister are paired with onStart and onStop, so events reach the page
        // only while it is started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }


    /**
     * 注入search逻辑的呈现类
     */
    protected fun initPresenters() {
        searchPresent = SearchPresent()
    }

    final override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        //Nothing
    }

    final override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        //Nothing
    }

    override fun afterTextChanged(s: Editable?) {
        // A null Editable becomes "", so clearing the field still filters, with an empty key.
        val searchKey = s?.toString() ?: ""
        searchPresent.filterData(searchKey)
    }

    /**
     * Runs on the main thread for every EventBusMsgModel posted while the page is registered;
     * subclasses override it to react.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun eventResult(data: EventBusMsgModel) {
    }
}
