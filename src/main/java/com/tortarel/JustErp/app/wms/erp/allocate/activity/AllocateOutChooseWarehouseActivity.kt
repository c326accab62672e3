/*
 * Shows a list of destination warehouses for an allocation and returns the one the user picks to
 * the calling screen. loadWarehouseList fetches the list, pre-selects a sub-warehouse for each
 * partner warehouse, adds shop entries and fills the adapter. Tapping a row returns it at once
 * through doSelect. Tapping its description or arrow first opens a sub-warehouse chooser, and
 * onActivityResult stores the returned WhInfo on the remembered row before returning it. mWhBean
 * is the state that links the tap to the result.
 */
package com.tortarel.JustErp.app.wms.erp.allocate.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.talnoto.view.NormalItemDecoration
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.allocate.model.WarehouseBean
import com.tortarel.JustErp.app.wms.erp.allocate.model.response.WareHouseRespBean
import com.tortarel.JustErp.app.wms.erp.onshelves.model.WhInfo
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.tortarel.JustErp.lib.small.RouterUtil
import com.tortarel.JustErp.lib.style.BaseRecyclerAdapter
import com.tortarel.JustErp.lib.style.RecyclerViewHolder

class AllocateOutChooseWarehouseActivity: ErpBaseActivity() {

    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mAdapter: BaseRecyclerAdapter<WarehouseBean>

    /**
     * Row last tapped. Every exit path sets it, so doSelect and onActivityResult know which
     * warehouse to return.
     */
    var mWhBean: WarehouseBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_allocate_out_warehouse_layout)
        initView()
        loadWarehouseList()
    }

    private fun initView(){
        setTitle("选择调入仓库")
        mRecyclerView = findViewById(R.id.recycler_view)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.addItemDecoration(
                NormalItemDecoration(ContextCompat.getColor(this, R.color.gray)))
        mAdapter = object : BaseRecyclerAdapter<WarehouseBean>(this, R.layout.item_allocate_out_choose_warehouse){
            override fun bindData(holder: RecyclerViewHolder, position: Int, item: WarehouseBean) {
                holder.setText(R.id.tv_name, item.name)

                val desc = holder.getView(R.id.tv_desc) as TextView
                val more = holder.getView(R.id.tv_right_more) as ImageView

                // Cleared first because holders are reused. Without this, a row with no selected
                // sub-warehouse would show the previous row's text.
                desc.text = ""
                item.selectWhInfo?.let {
                    desc.text = it.name
                }

                holder.itemView.setOnClickListener {
                    mWhBean = item
                    doSelect()
                }

                // Rows whose whInfos is null hide the description and arrow, so they can only be
                // returned as they are by the whole-row tap.
                if(item.whInfos == null){
                    desc.visibility = View.GONE
                    more.visibility = View.GONE
                }else{
                    desc.visibility = View.VISIBLE
                    more.visibility = View.VISIBLE

                    // The description and arrow open the same chooser, passing the row's
                    // sub-warehouses as URL-encoded JSON in the dataJson parameter. The pick comes
                    // back in onActivityResult under request code 100.
                    desc.setOnClickListener {
                        mWhBean = item
                        RouterUtil.startActivityForResult(this@AllocateOutChooseWarehouseActivity,
                                "/wms/whidchoose?dataJson=" + Uri
                                        .encode(JSON.toJSONString(item.whInfos)), 100)
                    }

                    more.setOnClickListener {
                        mWhBean = item
                        RouterUtil.startActivityForResult(this@AllocateOutChooseWarehouseActivity,
                                "/wms/whidchoose?dataJson=" + Uri
                                        .encode(JSON.toJSONString(item.whInfos)), 100)
                    }
                }
            }

        }
        mRecyclerView.adapter = mAdapter
    }

    private fun loadWarehouseList(){
        // onFailure does nothing, and a null response returns early, so in both cases the adapter
        // keeps its previous rows.
        JustRequestUtil.post(this, "/app/wms/pack/Allocate.aspx", "GetAllocateInPartners", object : RequestCallBack<WareHouseRespBean>(){
            override fun onSuccess(data: WareHouseRespBean?, msg: String?) {

                if (data == null) {
                    return
                }

                val list = ArrayList<WarehouseBean>()

                data.PartnersWarehouseList?.run {
                    for (bean in this){
                        // Prefer warehouse "3", then "1", then the first one
                        var defaultWarehouse: WhInfo? = null
                        // Worked cases: wh_ids 1,2,3 pick 3 and stop; 2,1 pick 1; 2,4 fall back to
                        // 2, the first entry.
                        for(info in bean.whInfos){
                            if ("3" == info.wh_id) {
                                bean.selectWhInfo = info
                                break
                            }else if("1" == info.wh_id){
                                defaultWarehouse = info
                            }
                        }

                        if (bean.selectWhInfo == null) {
                            bean.selectWhInfo = defaultWarehouse
                        }

                        // With an empty whInfos and no earlier value, selectWhInfo stays null and
                        // the row shows an empty description.
                        if (bean.selectWhInfo == null && bean.whInfos.size > 0) {
                            bean.selectWhInfo = bean.whInfos[0]
                        }
                    }

                    // Partner warehouses are added first, so they are listed above the shop
                    // entries added below.
                    list.addAll(this)
                }

                data.PosShops?.run {

                    val set = this.keys
                    for(key in set){
                        // Each key/value pair becomes a row with the key as id and the value as
                        // name. No sub-warehouses are set here.
                        val value = this.getString(key)

                        val bean = WarehouseBean()
                        bean.id = key
                        bean.name = value
                        list.add(bean)
                    }
                }

                // Replaces any earlier rows with the combined list.
                mAdapter.clearAndAddList(list)
            }

            override fun onFailure(code: Int, msg: String?) {
            }

        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled chooser or missing data leaves this screen open with nothing changed.
        if(resultCode == RESULT_OK && null != data){

            mWhBean?.apply {
                // Overrides the default chosen in loadWarehouseList with the chooser's pick, read
                // from the wh_info extra.
                selectWhInfo = data.getSerializableExtra("wh_info") as WhInfo
            }

            doSelect()
        }
    }

    /**
     * Returns mWhBean under the warehouse extra with RESULT_OK and closes the screen, so callers
     * must set mWhBean first.
     */
    fun doSelect(){
        val intent = Intent()
        intent.putExtra("warehouse", mWhBean)
        setResult(RESULT_OK, intent)
        finish()
    }
}
