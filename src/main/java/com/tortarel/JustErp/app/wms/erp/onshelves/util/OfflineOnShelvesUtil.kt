/*
 * Keeps a per-user list of on-shelves requests as a JSON array in shared preferences. The key is a
 * fixed prefix plus the MD5 of the current user ID. Each method reads the whole list, changes it
 * in memory and writes the whole list back. Entries are matched by localUuid, and nothing guards
 * against two of these read-modify-write calls overlapping.
 */
package com.tortarel.JustErp.app.wms.erp.onshelves.util

import com.alibaba.fastjson.JSON
import com.braletro.app.lib.utils.commons.MD5Utils
import com.tortarel.JustErp.app.wms.erp.onshelves.model.request.OnShelvesReqBean
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP

object OfflineOnShelvesUtil {
    fun add(req: OnShelvesReqBean) {
        var boList =  JSON.parseArray(
            JustSP.get()
                .getString("switch_offline_on_shelves_backup_data_" + MD5Utils.md5(JustSP.get().userID)),
            OnShelvesReqBean::class.java
        )
        // When nothing is stored yet the parsed list comes back null, so an empty list is started.
        if (boList == null) {
            boList = ArrayList();
        }
        // Inserting at index 0 keeps the newest request first in the stored array.
        boList.add(0, req)
        JustSP.get().putString(
            "switch_offline_on_shelves_backup_data_" + MD5Utils.md5(
                JustSP.get().userID
            ), JSON.toJSONString(boList)
        )
    }

    fun remove(req: OnShelvesReqBean) {
        val boList =  JSON.parseArray(
            JustSP.get()
                .getString("switch_offline_on_shelves_backup_data_" + MD5Utils.md5(JustSP.get().userID)),
            OnShelvesReqBean::class.java
        )
        // If nothing was stored, nothing is written back.
        if (boList != null) {
            for (bo in boList) {
                if (bo.localUuid.equals(req.localUuid)) {
                    // Only the first entry with a matching localUuid is removed, and breaking at
                    // once stops the loop from going on over a list it has just changed.
                    boList.remove(bo)
                    break
                }
            }
            JustSP.get().putString(
                "switch_offline_on_shelves_backup_data_" + MD5Utils.md5(
                    JustSP.get().userID
                ), JSON.toJSONString(boList)
            )
        }
    }

    fun update(reqBean: OnShelvesReqBean) {
        val boList =  JSON.parseArray(
            JustSP.get()
                .getString("switch_offline_on_shelves_backup_data_" + MD5Utils.md5(JustSP.get().userID)),
            OnShelvesReqBean::class.java
        )
        if (boList != null) {
            for (bo in boList) {
                if (bo.localUuid == reqBean.localUuid) {
                    // Only the status and error message are copied, so every other stored field of
                    // the entry stays as it was.
                    bo.localStatus = reqBean.localStatus
                    bo.localErrorMsg = reqBean.localErrorMsg
                    break
                }
            }
            JustSP.get().putString(
                "switch_offline_on_shelves_backup_data_" + MD5Utils.md5(
                    JustSP.get().userID
                ), JSON.toJSONString(boList)
            )
        }
    }
}
