/*
 * Shows a three-column grid of menu entries taken from the shared ErpBaseActivity.newMenuArr list,
 * keeping only those whose team is "jianhuo". onCreate sets the layout, then initView sets the
 * grid layout manager before initData builds the adapter, fills mData, sorts it by numeric tag and
 * hands it to the adapter. Tapping a cell reaches gotoInfo, which reads the MenuModel stored as
 * the cell's tag and routes by its code.
 */
package com.tortarel.JustErp.app.wms.erp.pick.ui.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.model.erp.MenuModel
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent
import com.tortarel.JustErp.lib.small.RouterUtil
import com.tortarel.JustErp.lib.style.BaseRecyclerAdapter
import com.tortarel.JustErp.lib.style.RecyclerViewHolder
import com.tortarel.JustErp.lib.utils.AssetsUtil
import com.tortarel.JustErp.lib.utils.ResourceUtils

@Deprecated("")
class PickHomeActivity : ErpBaseActivity() {
    /**
     * Filtered, sorted menu items; filled once in initData and appended to the adapter in one
     * call.
     */
    private val mData = ArrayList<MenuModel>()
    private var mAdapter: BaseRecyclerAdapter<MenuModel>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pickhome_layout)
        initView()
        initData()
    }

    private fun initView() {
        setTitle("拣货")
        findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = GridLayoutManager(applicationContext, 3)
    }

    private fun initData() {
        mAdapter =
            object : BaseRecyclerAdapter<MenuModel>(this, R.layout.adapter_jstwda_menu_layout) {
                override fun bindData(
                    holder: RecyclerViewHolder,
                    position: Int,
                    item: MenuModel
                ) {
                    holder.setText(R.id.menu_item_name, item.name)
                    val imgView = holder.getView(R.id.menu_item_img) as ImageView
                    // The image resource name is built from the code, so code jianhuo_free looks
                    // up menu_jianhuo_free; the launcher icon is passed to AssetsUtil.loadResource
                    // along with the looked-up resource.
                    val model = "menu_" + item.code
                    AssetsUtil.loadResource(
                        applicationContext,
                        ResourceUtils.getResource(
                            applicationContext,
                            model
                        ),
                        R.mipmap.ic_launcher,
                        imgView
                    )
                    // gotoInfo casts the clicked view's tag to MenuModel, so the item stored here
                    // is what it reads back.
                    holder.setTag(R.id.menu_item_layout, item)
                }
            }
        findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter

        // Any throw inside the loop ends the scan; items already added are kept and are still
        // sorted and shown below.
        try {
            if (null != ErpBaseActivity.newMenuArr) {
                val count = ErpBaseActivity.newMenuArr.size
                for (i in 0 until count) {
                    val o = ErpBaseActivity.newMenuArr.getJSONObject(i)
                    val team = o.getString("team")
                    if (TextUtils.equals(team, "jianhuo")) {
                        val model = MenuModel()
                        var name = o.getString("name")
                        model.code = o.getString("code")
                        // Only one leading @ is removed, so "@@A" becomes "@A".
                        if (name.startsWith("@")) {
                            name = name.substring(1)
                        }
                        model.name = name
                        model.team = team
                        model.tag = o.getString("tag")
                        mData.add(model)
                    }
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        // Sorts ascending by tag read as an integer with 0 as fallback, so tags 3, 1 and 2 give
        // the order 1, 2, 3; the sort is stable, so equal tags keep their array order.
        mData.sortWith { leftMenu: MenuModel, rightMenu: MenuModel ->
            val leftV = StringUtil.toInt(leftMenu.tag, 0)
            val rightV = StringUtil.toInt(rightMenu.tag, 0)
            when {
                leftV < rightV -> -1
                leftV == rightV -> 0
                else -> 1
            }
        }
        mAdapter?.appendList(mData)
    }

    /**
     * The tapped name is logged through UMengEvent before the code is checked, so a tap is
     * recorded even when the code is null or matches no route, and then nothing opens;
     * jianhuo_order opens the offline pick route with OrderPick=true and isDesc=false.
     */
    fun gotoInfo(v: View) {
        val model = v.tag as MenuModel
        UMengEvent.pickMenuClick(model.name)
        val code = model.code ?: return
        when {
            "jianhuo_pick" == code -> RouterUtil.gotoWaveListTab(this, false)
            "jianhuo_order" == code -> RouterUtil.startActivity(this, "/wms/pickOffline" + "?OrderPick=true&isDesc=false")
            "jianhuo_free" == code -> RouterUtil.startActivity(this, "/wms/pick/freepick")
            "jianhuo_hot" == code -> RouterUtil.startActivity(this, "/wms/pick/hotsale/pickwave")
        }

    }
}
