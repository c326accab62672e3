/*
 * Binds wave rows and sends a tapped wave to the right picking flow. bindData sets each row's text
 * and its stock-out look, then sets a click handler that picks one route. Stock-out waves are
 * refused. Type "16" waves open the shelves-move screen. Otherwise the handler chooses between an
 * offline branch and an online branch, using the global config, per-wave capability flags and two
 * local preference switches. Loading is handed back to the fragment (loadFirstPick,
 * loadPickRoutes, loadWave), or the handler goes straight to a router path. The fragment supplies
 * the row list and the isPaperPick and isDesc flags read at click time.
 */
package com.tortarel.JustErp.app.wms.erp.wave.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.alibaba.fastjson.JSONException
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.pick.ui.activity.ErpOnShelvesMoveCommodityActivity
import com.tortarel.JustErp.app.wms.erp.pick.util.OfflinePickUtil
import com.tortarel.JustErp.app.wms.erp.wave.model.WaveItemInfo
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.config.WmsConfig
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.small.RouterUtil
import com.tortarel.JustErp.lib.style.BaseRecyclerAdapter
import com.tortarel.JustErp.lib.style.RecyclerViewHolder

internal class WaveListAdapter(
    //波次列表
    private val fragment: NewWaveListFragment,
    activity: FragmentActivity,
    layoutId: Int,
) : BaseRecyclerAdapter<WaveItemInfo>(activity, layoutId) {
    override fun bindData(holder: RecyclerViewHolder, position: Int, item: WaveItemInfo) {
        holder.setText(R.id.menu_item_name, item.content)
        // A stock-out row shows the stock-out label, hides the arrow and turns gray. The else
        // branch restores all three views, because recycled holders may keep the other state.
        if (item.IsStockout) {
            val stockOutTv = holder.getView(R.id.tv_stock_out) as TextView
            stockOutTv.visibility = View.VISIBLE
            (holder.getView(R.id.floor_right_info) as ImageView).visibility = View.GONE
            (holder.getView(R.id.menu_item_txt) as RelativeLayout).setBackgroundColor(fragment.resources.getColor(R.color.gray_line))
        } else {
            val stockOutTv = holder.getView(R.id.tv_stock_out) as TextView
            stockOutTv.visibility = View.GONE
            (holder.getView(R.id.floor_right_info) as ImageView).visibility = View.VISIBLE
            (holder.getView(R.id.menu_item_txt) as RelativeLayout).setBackgroundColor(fragment.resources.getColor(R.color.white))
        }
        // The handler looks up the row again in fragment.menuList by the bound position instead of
        // using the bound item. If the list is null or too short, the tap is ignored.
        holder.itemView.setOnClickListener(
            View.OnClickListener {
                if (fragment.menuList != null && fragment.menuList.size > position) {
                    val item: WaveItemInfo = fragment.menuList[position]
                    // Stock-out waves stop here with an error dialog, matching the gray styling
                    // set above.
                    if (item.IsStockout) {
                        DialogJst.showError(fragment.activity, "该批次存在缺货商品，请补货后再拣货", 2);
                        return@OnClickListener
                    }
                    try {
                        val intent: Intent = Intent()
                        val bundle: Bundle = Bundle()
                        // waveId goes into the bundle first because every bundle-based path below
                        // uses it.
                        bundle.putInt("waveId", StringUtil.toInt(item.wave_id))
                        // Type "16" skips all pick-type handling and passes only waveId and
                        // isDesc.
                        if (item.type == "16") {
                            intent.setClass(fragment.activity, ErpOnShelvesMoveCommodityActivity::class.java)
                            bundle.putBoolean("isDesc", fragment.isDesc)
                            intent.putExtras(bundle)
                            fragment.startActivity(intent)
                            return@OnClickListener
                        }

                        // Each flag is true when PickType matches that name under
                        // StringUtil.equalsIgnoreCase. The bundle and the URL built later both
                        // carry these flags.
                        val isDoublePickSeed: Boolean = StringUtil.equalsIgnoreCase(item.PickType, "DoublePickSeed")
                        val isYunCangPick: Boolean = StringUtil.equalsIgnoreCase(item.PickType, "YunCangPick")
                        val isSplitPick: Boolean = StringUtil.equalsIgnoreCase(item.PickType, "SplitPick")

                        // The bundle is filled before the offline/online split, but only the
                        // offline branch uses it.
                        bundle.putBoolean("skip", fragment.isPaperPick)
                        bundle.putBoolean("isSupportDecimal", item.IsSupportDecimal)
                        bundle.putBoolean("isYunCangPick", isYunCangPick)
                        bundle.putBoolean("isSplitPick", isSplitPick)

                        // 离线拣选
                        if (WmsConfig.getInstance().config.IsOpenPickWaveOffline && item.IsCanPickWaveOffLine && !JustSP.get().getBoolean("switch_offline_pick")) {
                            // The offline branch needs three things: offline picking on in config,
                            // the wave allowing it, and the "switch_offline_pick" preference
                            // unset. If OfflinePickUtil reports saved offline data for this wave,
                            // the user is sent to the offline list and loading is skipped.
                            if (OfflinePickUtil.checkWaveId(StringUtil.toInt(item.wave_id))) {
                                DialogJst.sendConfrimMessage(fragment.activity, "该批次存在未提交的拣货信息，请先重新提交", object : DialogJst.OnActionListener {
                                    override fun onConfirm() {
                                        RouterUtil.startActivity(fragment.activity, "/wms/pickOfflineList")
                                    }

                                    override fun onCancel() {
                                    }
                                })
                                return@OnClickListener
                            }
                            // Paper picking loads through loadFirstPick with true. Otherwise
                            // loadPickRoutes gets the DoublePickSeed flag.
                            if (fragment.isPaperPick) {
                                //纸质拣货
                                fragment.loadFirstPick(item.wave_id, bundle, true)
                            } else {
                                fragment.loadPickRoutes(item.wave_id, bundle, isDoublePickSeed)
                            }
                        } else {
                            //高级拣选线上模式
                            if (WmsConfig.getInstance().config.IsOpenPickList && !JustSP.get().getBoolean("old_pick") && item.IsCanPickList) {
                                //跳转列表高级拣选(线上)
                                val url: String = "/wms/pick/listpick?wave_id=" + item.wave_id
                                // The online list pick needs three things: it is on in config,
                                // "old_pick" is unset, and the wave supports it. Only wave_id is
                                // passed, as a query parameter.
                                RouterUtil.startActivity(fragment.activity, url)
                                return@OnClickListener
                            }
                            // Example: skip=false, isDesc=true, PickType "SplitPick",
                            // IsSupportDecimal false, wave_id "123" gives
                            // "?skip=false&isDesc=true&wavePickType=SplitPick&isYunCangPick=false&isSplitPick=true&isSupportDecimal=false&waveId=123".
                            var url: String = "?skip=" + fragment.isPaperPick + "&isDesc=" + fragment.isDesc + "&wavePickType=" + item.PickType +
                                    "&isYunCangPick=" + isYunCangPick + "&isSplitPick=" + isSplitPick + "&isSupportDecimal=" + item.IsSupportDecimal + "&waveId=" + item.wave_id

                            //拆分拣选开启线下模式
                            if (isSplitPick) {
                                // Split pick always routes to the offline pick path here, even
                                // though this is the online branch, with the query string above
                                // appended.
                                url = "/wms/pickOffline" + url
                                RouterUtil.startActivity(fragment, url)
                                return@OnClickListener
                            }
                            //拣选波次线上模式
                            fragment.loadWave(item.wave_id, url, isDoublePickSeed)
                        }
                    } catch (e: JSONException) {
                        // A JSONException in any step ends the click. It is logged and
                        // fragment.playEnd is called.
                        e.printStackTrace()
                        fragment.playEnd()
                    }
                }
            }
        )
    }
}
