/*
 * Lists the purchase-order permission entries declared in RoleConstants.Sku as read-only rows
 * showing whether the current role holds each one, with a search box that filters them. onCreate
 * binds the views, then builds one WmsConfigFieldBean per declared field into mBeanList and hands
 * that list to the adapter, and only then attaches the listeners. mBeanList stays the full master
 * list. Each search replaces only the adapter's contents with a filtered copy.
 */
package com.tortarel.JustErp.app.wms.erp.eggs.ui.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.talnoto.view.NormalItemDecoration
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.eggs.model.WmsConfigFieldBean
import com.tortarel.JustErp.lib.logic.constant.RoleConstants
import com.tortarel.JustErp.lib.logic.util.RoleUtil
import com.tortarel.JustErp.lib.style.BaseRecyclerAdapter
import com.tortarel.JustErp.lib.style.RecyclerViewHolder
import com.tortarel.JustErp.lib.utils.PinYinCodeUtil

class ErpProductPermissionActivity :ErpBaseActivity(){

    private lateinit var mRvContext: RecyclerView
    /**
     * Full, unfiltered set of rows. Searching never modifies it, which is what lets an empty query
     * bring every entry back.
     */
    private val mBeanList = ArrayList<WmsConfigFieldBean>()
    private lateinit var mEtSearch: EditText
    private lateinit var mIvClear:ImageView
    private var mAdapter:BaseRecyclerAdapter<WmsConfigFieldBean> ?= null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_erp_wms_config)
        initView()
        initData()
        // Must run after initData because the text watcher dereferences mAdapter with !!, and
        // initData is what assigns it.
        initListener()
    }

    private fun initView(){
        mRvContext = findViewById(R.id.rv_context)
        mEtSearch = findViewById(R.id.et_search)
        mIvClear = findViewById(R.id.tv_clear)

        mRvContext.layoutManager = LinearLayoutManager(this)
        mRvContext.addItemDecoration(NormalItemDecoration(resources.getColor(R.color.gray)))
    }

    private fun initData(){
        setTitle("商品权限")

        // Anonymous instance that serves only as the receiver passed to the reflective field reads
        // below.
        val sku = object : RoleConstants.Sku {}
        // Row order is whatever getDeclaredFields returns, and the JVM does not specify that
        // order.
        for (field in RoleConstants.Sku::class.java.declaredFields) {
            val bean = WmsConfigFieldBean()
            // A field holding null becomes an empty description rather than the text "null".
            bean.description = field.get(sku)?.toString() ?: ""
            // The Boolean from the role check is stored as the string "true" or "false". The
            // binder turns it back with toBoolean.
            bean.value = RoleUtil.isHasSkuAction(bean.description).toString()
            // Joins three forms with semicolons so that one query can match the initials, the full
            // spelling or the original text.
            bean.searchKey =  PinYinCodeUtil.getPinYinHeadChar(bean.description) + ";" +
                    PinYinCodeUtil.getPinYin(bean.description) + ";" + bean.description
            mBeanList.add(bean)
        }

        mAdapter = object :BaseRecyclerAdapter<WmsConfigFieldBean>(this,R.layout.item_erp_wms_config){
            override fun bindData(
                holder: RecyclerViewHolder,
                position: Int,
                bean: WmsConfigFieldBean
            ) {
                holder.setText(R.id.tv_description,bean.description)
                // The shared config row layout is reused. Only the description and a text value
                // stay visible; the name fields and the switch are hidden, so rows cannot be
                // toggled.
                holder.getView<TextView>(R.id.tv_name).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_remote_name).visibility = View.GONE

                val tvValue = holder.getView<TextView>(R.id.tv_value)
                val scSwitch = holder.getView<SwitchCompat>(R.id.sc_switch)
                tvValue.visibility = View.VISIBLE
                scSwitch.visibility = View.GONE
                tvValue.text = if(bean.value.toBoolean()) "开" else "关"
            }
        }
        mRvContext.adapter = mAdapter
        mAdapter!!.clearAndAddList(mBeanList)
    }

    private fun initListener(){
        mEtSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Matching is a case-insensitive substring test over the whole key. An empty query
                // keeps every bean, a query may run across a ';' separator, and a bean with a null
                // searchKey never matches.
                mIvClear.visibility = if (s.toString().isEmpty()) View.GONE else View.VISIBLE
                val list = mutableListOf<WmsConfigFieldBean>()
                for (bean in mBeanList) {
                    if (bean.searchKey?.lowercase()
                            ?.contains(s.toString().lowercase()) == true
                    ) {
                        list.add(bean)
                    }
                }
                mAdapter!!.clearAndAddList(list)
            }
        })

        mIvClear.setOnClickListener {
            // Setting empty text fires afterTextChanged, which hides this button and refills the
            // adapter with the full list.
            mEtSearch.setText("")
        }
    }
}
