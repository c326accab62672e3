/*
 * Shows each purchase-order permission constant from RoleConstants.Purchase as a read-only row
 * marked on or off for the current role, with a search box that narrows the rows. onCreate sets
 * the layout, binds the views, then fills mBeanList and the adapter, and only after that wires the
 * listeners. mBeanList is the fixed master list. The adapter holds whichever subset the current
 * query selects.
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

class ErpPurchasePermissionActivity :ErpBaseActivity(){

    private lateinit var mRvContext: RecyclerView
    /**
     * Master list built once in initData. Filtering copies matching beans out of it and never
     * removes any.
     */
    private val mBeanList = ArrayList<WmsConfigFieldBean>()
    private lateinit var mEtSearch:EditText
    private lateinit var mIvClear: ImageView
    private var mAdapter:BaseRecyclerAdapter<WmsConfigFieldBean> ?= null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_erp_wms_config)
        initView()
        initData()
        // Comes last since afterTextChanged uses mAdapter!!, which would throw if the watcher
        // fired before initData.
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
        setTitle("采购单权限")

        // Empty anonymous implementation passed as the receiver to Field.get below.
        val purchase = object : RoleConstants.Purchase {}
        // One row per declared field, in the order the runtime's getDeclaredFields gives, which is
        // not guaranteed to match source order.
        for (field in RoleConstants.Purchase::class.java.declaredFields) {
            val bean = WmsConfigFieldBean()
            // The field's value is the permission text. It doubles as the row label and as the key
            // checked by RoleUtil.isHasPurchaseAction.
            bean.description = field.get(purchase)?.toString() ?: ""
            bean.value = RoleUtil.isHasPurchaseAction(bean.description).toString()
            // Search key is "initials;full spelling;original", so a query matches any one of the
            // three forms.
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
                // Name columns and the switch from the shared row layout are hidden, leaving a
                // label plus an on/off text.
                holder.getView<TextView>(R.id.tv_name).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_remote_name).visibility = View.GONE
                val tvValue = holder.getView<TextView>(R.id.tv_value)
                val scSwitch = holder.getView<SwitchCompat>(R.id.sc_switch)
                tvValue.visibility = View.VISIBLE
                scSwitch.visibility = View.GONE
                //这里的值代表是否开关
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
                // Lowercases both sides and keeps beans whose key contains the query. For an empty
                // query every bean passes, so clearing the box shows the whole list again.
                mIvClear.visibility = if (s.toString().isEmpty()) View.GONE else View.VISIBLE
                val list = mutableListOf<WmsConfigFieldBean>()
                for (bean in mBeanList) {
                    if (bean.searchKey?.lowercase()
                            ?.contains(s.toString().lowercase()) == true
                    ) {
                        list.add(bean)
                    }
                }
                // Replaces the adapter's rows with the filtered copy while mBeanList keeps every
                // entry.
                mAdapter!!.clearAndAddList(list)
            }
        })

        mIvClear.setOnClickListener {
            // The resulting text change runs afterTextChanged, which hides this icon and restores
            // all rows.
            mEtSearch.setText("")
        }
    }
}
