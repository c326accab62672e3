/*
 * Keeps the signed-in user's offline picking backup in JustSP as one JSON array of OfflinePickBean
 * waves, with the newest wave at the front. Each method reads and parses the whole array and looks
 * up a wave by waveId. The changing methods then edit that wave and write the whole array back, so
 * the stored string is the only state shared between calls. A new wave starts with one pick. Later
 * picks are appended through update and taken off one at a time through remove, and both adjust
 * the wave's skuQty and qtyTotal as they go.
 */
package com.tortarel.JustErp.app.wms.erp.pick.util

import com.alibaba.fastjson.JSON
import com.braletro.app.lib.utils.commons.MD5Utils
import com.tortarel.JustErp.app.wms.erp.pick.model.request.OfflinePickBean
import com.tortarel.JustErp.app.wms.erp.pick.model.request.OfflinePickReqBean
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.SpConstant
import java.math.BigDecimal

/**
 * Every method uses the key SWITCH_OFFLINE_PICK_BACKUP_DATA followed by the MD5 of JustSP's
 * userID, so each user id has its own list.
 */
object OfflinePickUtil {
    // 添加到离线拣货数据
    fun add(req: OfflinePickBean) {
        //获取备份数据，按index倒序，最新的在最上面
        val pickListStr = JustSP.get().getString(SpConstant.SWITCH_OFFLINE_PICK_BACKUP_DATA + MD5Utils.md5(JustSP.get().userID))
        // A null result and an empty list both count as no stored waves. In that case add starts a
        // new list and every other writer leaves storage untouched.
        val parseArray: MutableList<OfflinePickBean>? = JSON.parseArray(pickListStr, OfflinePickBean::class.java)
        if (parseArray != null && parseArray.isNotEmpty()) {

            //判断该波次id是否存在对象，不存在则新建存入，存在则更新对应的值
            var isArray = false
            for (bean in parseArray) {
                if (bean.waveId == req.waveId) {
                    isArray = true
                    // For a wave that already exists, update reads and saves storage by itself.
                    // add writes nothing more here, because isArray then skips the new-wave
                    // branch.
                    update(req)
                    break
                }
            }
            if (!isArray) {
                // A wave not yet stored takes req as its only entry, with one added to req's own
                // skuQty and req.qty added to its qtyTotal. For example, req with skuQty 0,
                // qtyTotal 0 and qty 3 is saved with skuQty 1, qtyTotal 3 and one pick.
                req.skuQty = req.skuQty.add(BigDecimal.ONE)
                req.qtyTotal = req.qtyTotal.add(req.qty)
                if (req.PickSkuList == null) {
                    req.PickSkuList = ArrayList()
                }
                req.PickSkuList.add(req.PickSku)
                parseArray.add(0, req)
                JustSP.get().putString(SpConstant.SWITCH_OFFLINE_PICK_BACKUP_DATA + MD5Utils.md5(JustSP.get().userID), JSON.toJSONString(parseArray))
            }
        } else {
            val list: ArrayList<OfflinePickBean> = ArrayList<OfflinePickBean>()
            // With nothing stored, the counts are set rather than added: skuQty becomes 1 and
            // qtyTotal becomes req.qty, whatever req carried before.
            req.skuQty = BigDecimal.ONE
            req.qtyTotal = req.qty
            if (req.PickSkuList == null) {
                req.PickSkuList = ArrayList<OfflinePickReqBean.PickSku>()
            }
            req.PickSkuList?.add(req.PickSku)
            list.add(0, req)
            JustSP.get().putString(SpConstant.SWITCH_OFFLINE_PICK_BACKUP_DATA + MD5Utils.md5(JustSP.get().userID), JSON.toJSONString(list))
        }
    }

    //移除离线拣货的单条sku数据，该波次只剩一条时移除整个波次
    fun remove(req: OfflinePickBean) {
        //获取备份数据，按index倒序，最新的在最上面
        val pickListStr = JustSP.get().getString(SpConstant.SWITCH_OFFLINE_PICK_BACKUP_DATA + MD5Utils.md5(JustSP.get().userID))
        val parseArray: MutableList<OfflinePickBean>? = JSON.parseArray(pickListStr, OfflinePickBean::class.java)
        if (parseArray != null && parseArray.isNotEmpty()) {
            //查找对应波次，移除其中第一条相同sku的记录
            for (bean in parseArray) {
                // Only the first wave with this id is handled. The break at the end of the block
                // means the loop does not go on over parseArray after remove has changed it.
                if (bean.waveId == req.waveId) {//波次id存在
                    if (bean.PickSkuList != null && bean.PickSkuList.size > 1) {
                        var ii = 0//相同sku的数量
                        var i = 0
                        var indexOfRemove = -1//移除的标志
                        // ii counts the entries with req.skuId, and indexOfRemove keeps the
                        // position of the first one. For skuIds [A, B, A], removing A with qty 2
                        // gives ii 2 and index 0, so skuQty stays, qtyTotal drops by 2 and the
                        // list becomes [B, A]. Removing A again gives ii 1, so skuQty also drops
                        // by one and the list becomes [B].
                        bean.PickSkuList.forEach {
                            if (it.skuId.equals(req.skuId)) {
                                ii++
                                if (indexOfRemove == -1) {//获取sku码的第一个对象集合下标
                                    indexOfRemove = i
                                }
                            }
                            i += 1
                        }
                        // skuQty falls only when the removed entry is the last of its sku. This
                        // mirrors update, which raises skuQty only for a sku's first entry.
                        if (ii == 1) {
                            bean.skuQty = bean.skuQty.subtract(BigDecimal.ONE)
                        }
                        bean.qtyTotal = bean.qtyTotal.subtract(req.qty)

                        if (indexOfRemove > -1) {
                            bean.PickSkuList.removeAt(indexOfRemove)
                        }
                    } else if (bean.PickSkuList != null && bean.PickSkuList.size == 1) {
                        // A wave down to its last entry is dropped as a whole, whatever skuId req
                        // carries. A wave with a null or empty PickSkuList is saved as it is.
                        parseArray.remove(bean)

                    }

                    break
                }
            }
            JustSP.get().putString(SpConstant.SWITCH_OFFLINE_PICK_BACKUP_DATA + MD5Utils.md5(JustSP.get().userID), JSON.toJSONString(parseArray))
        }
    }

    //移除整个对应的离线拣货波次数据
    fun removeWave(req: OfflinePickBean) {
        //获取备份数据，按index倒序，最新的在最上面
        val pickListStr = JustSP.get().getString(SpConstant.SWITCH_OFFLINE_PICK_BACKUP_DATA + MD5Utils.md5(JustSP.get().userID))
        val parseArray: MutableList<OfflinePickBean>? = JSON.parseArray(pickListStr, OfflinePickBean::class.java)
        if (parseArray != null && parseArray.isNotEmpty()) {
            //查找到移除整个对应的拣货波次数据
            for (bean in parseArray) {
                // Only the first matching wave is removed, and the loop ends right after the
                // removal.
                if (bean.waveId == req.waveId) {
                    parseArray.remove(bean)
                    break
                }
            }
            JustSP.get().putString(SpConstant.SWITCH_OFFLINE_PICK_BACKUP_DATA + MD5Utils.md5(JustSP.get().userID), JSON.toJSONString(parseArray))
        }
    }

    //更新离线拣货数据
    fun update(req: OfflinePickBean) {
        //获取备份数据，按index倒序，最新的在最上面
        val pickListStr = JustSP.get().getString(SpConstant.SWITCH_OFFLINE_PICK_BACKUP_DATA + MD5Utils.md5(JustSP.get().userID))
        val parseArray: MutableList<OfflinePickBean>? = JSON.parseArray(pickListStr, OfflinePickBean::class.java)
        if (parseArray != null && parseArray.isNotEmpty()) {
            //查找对应波次，更新对应的值并追加sku记录
            parseArray.forEach {
                // This loop has no break, so every stored wave with this waveId gets the pick
                // appended at the end of its PickSkuList. add calls this when the wave already
                // exists.
                if (it.waveId == req.waveId) {//波次id存在
                    // skuQty counts a sku once, when no entry of it is listed yet, and qtyTotal
                    // adds every pick's qty, as remove() takes them off again. The entry is
                    // appended either way.
                    if (it.PickSkuList?.none { sku -> sku.skuId == req.skuId } != false) {
                        it.skuQty = it.skuQty.add(BigDecimal.ONE)
                    }
                    it.qtyTotal = it.qtyTotal.add(req.qty)

                    if (it.PickSkuList == null) {
                        it.PickSkuList = ArrayList()
                    }
                    it.PickSkuList.add(req.PickSku)
                }
            }
            JustSP.get().putString(SpConstant.SWITCH_OFFLINE_PICK_BACKUP_DATA + MD5Utils.md5(JustSP.get().userID), JSON.toJSONString(parseArray))
        }
    }

    //更新离线拣货数据isOpen字段
    fun updateIsOpen(req: OfflinePickBean) {
        //获取备份数据，按index倒序，最新的在最上面
        val pickListStr = JustSP.get().getString(SpConstant.SWITCH_OFFLINE_PICK_BACKUP_DATA + MD5Utils.md5(JustSP.get().userID))
        val parseArray: MutableList<OfflinePickBean>? = JSON.parseArray(pickListStr, OfflinePickBean::class.java)
        if (parseArray != null && parseArray.isNotEmpty()) {
            //判断该波次id是否存在对象，存在则更新波次isOpen值
            for (bean in parseArray) {
                if (bean.waveId == req.waveId) {//波次id存在
                    // Only isOpen is taken from req, and only the first matching wave is changed.
                    bean.isOpen = req.isOpen
                    break
                }
            }
            JustSP.get().putString(SpConstant.SWITCH_OFFLINE_PICK_BACKUP_DATA + MD5Utils.md5(JustSP.get().userID), JSON.toJSONString(parseArray))
        }
    }

    //更新单个离线拣货数据
    fun updateStatus(req: OfflinePickBean, status: Int) {
        //获取备份数据，按index倒序，最新的在最上面
        val pickListStr = JustSP.get().getString(SpConstant.SWITCH_OFFLINE_PICK_BACKUP_DATA + MD5Utils.md5(JustSP.get().userID))
        val parseArray: MutableList<OfflinePickBean>? = JSON.parseArray(pickListStr, OfflinePickBean::class.java)
        if (parseArray != null && parseArray.isNotEmpty()) {
            //查找对应波次，更新第一条sku记录的本地状态
            for (bean in parseArray) {
                if (bean.waveId == req.waveId) {//波次id存在
                    if (bean.PickSkuList != null && bean.PickSkuList.size > 0) {
                        // The status goes to the entry at index 0, which is the earliest one still
                        // listed, since add and update append to the end. A wave with no entries
                        // is saved unchanged.
                        bean.PickSkuList[0].localStatus = status
                    }
                    break
                }
            }
            JustSP.get().putString(SpConstant.SWITCH_OFFLINE_PICK_BACKUP_DATA + MD5Utils.md5(JustSP.get().userID), JSON.toJSONString(parseArray))
        }
    }

    //判断当前波次id是否存在本地拣货数据中
    fun checkWaveId(waveId: Int): Boolean {
        //获取备份数据，按index倒序，最新的在最上面
        val pickListStr = JustSP.get().getString(SpConstant.SWITCH_OFFLINE_PICK_BACKUP_DATA + MD5Utils.md5(JustSP.get().userID))
        val parseArray: MutableList<OfflinePickBean>? = JSON.parseArray(pickListStr, OfflinePickBean::class.java)
        var isWaveId = false
        if (parseArray != null && parseArray.isNotEmpty()) {
            // The scan covers every wave without stopping and gives true if any wave has this
            // waveId. A missing or empty list gives false.
            parseArray.forEach {
                if (it.waveId == waveId) {
                    isWaveId = true
                }
            }
            return isWaveId
        } else {
            return isWaveId
        }
    }

}
