/*
 * Shows a hidden assistant menu as a vertical list, where each row opens another screen chosen by
 * its numeric id. onCreate fills data, sets up the RecyclerView with a gray divider, and builds an
 * adapter whose bindData sets each row's text and click handler. It then hands data to the
 * adapter. The click handler's when maps each id to a router path.
 */
package com.tortarel.JustErp.app.about

import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.talnoto.view.NormalItemDecoration
import com.tortarel.JustErp.lib.small.RouterUtil
import com.tortarel.JustErp.lib.style.BaseRecyclerAdapter
import com.tortarel.JustErp.lib.style.RecyclerViewHolder

class EasterEggsActivity : AboutBaseActivity() {

    /**
     * Row ids matched by the click handler's when; each ItemData added in onCreate carries one of
     * these.
     */
    private val SWITCH = 1
    private val DEV_APK = 2
    private val PRODUCT_PERMISSION = 3
    private val PURCHASE_PERMISSION = 4

    private lateinit var mAdapter: BaseRecyclerAdapter<ItemData>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_easteregg_layout)
        setTitle("Assistant")
        data.add(ItemData(SWITCH, "WMS开关配置信息"))
        data.add(ItemData(PRODUCT_PERMISSION, "商品权限"))
        data.add(ItemData(PURCHASE_PERMISSION, "采购单权限"))
        findViewById<RecyclerView>(R.id.menu_rv).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.menu_rv).addItemDecoration(NormalItemDecoration(ContextCompat.getColor(this, R.color.gray)));
        // bindData runs for every row as it is bound, so each rebind replaces the click listener
        // with one for the item now at that position.
        mAdapter = object :BaseRecyclerAdapter<ItemData>(this,R.layout.egg_home_item){
            override fun bindData(holder: RecyclerViewHolder, position: Int, item: ItemData) {
                holder.setText(R.id.desc_tv, item.content)
                holder.itemView.setOnClickListener {
                    when (item.id) {
                        SWITCH -> {
                            RouterUtil.startActivity(this@EasterEggsActivity, "/wms/configInfo")
                        }
                        DEV_APK -> {
                            val uri = Uri.parse("https://downloads.example/sdrms/home/download/182")
                            val intent = Intent(Intent.ACTION_VIEW, uri)
                            if (intent.resolveActivity(packageManager) != null) {
                                startActivity(intent)
                            }
                        }
                        PRODUCT_PERMISSION->{
                            RouterUtil.startActivity(this@EasterEggsActivity, "/wms/productPermission") }
                        PURCHASE_PERMISSION->{
                            RouterUtil.startActivity(this@EasterEggsActivity, "/wms/purchasePermission") }
                    }
                }
            }
        }
        findViewById<RecyclerView>(R.id.menu_rv).adapter = mAdapter
        // Runs after the adapter is attached and data is filled, so the list shows the three rows
        // in the order they were added.
        mAdapter.clearAndAddList(data)
    }

    /**
     * Initialized when the activity is constructed, before onCreate runs, so the adds in onCreate
     * see a ready list even though it is declared below.
     */
    private var data = ArrayList<ItemData>()

    /**
     * id selects the route when the row is clicked; content is the row's displayed text.
     */
    class ItemData(var id: Int, var content: String)
}
