/*
 * Keeps a per-user offline backup of seed requests, grouped by wave, in the "offline_seed_data"
 * preferences file. The whole list is one JSON array string, stored under a key ending in the MD5
 * of the current user id. Each change (add, remove by request, remove by wave, update) reads and
 * parses the whole array with fastjson, edits it in memory, writes the whole array back, and
 * returns that edited list. query only reads. Waves are matched by waveId, and requests inside a
 * wave by localUuid.
 */
package com.tortarel.JustErp.app.wms.erp.seed.presenter

import com.alibaba.fastjson.JSON
import com.braletro.app.lib.utils.commons.MD5Utils
import com.tortarel.JustErp.app.wms.erp.seed.model.SeedReqBean
import com.tortarel.JustErp.app.wms.erp.seed.model.SeedReqWaveBean
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP

/**
 * 离线数据存储工具类
 * 使用sp进行存储
 */
object OfflineSeedUtil : ErpSeedInterface {

    private const val FILE_NAME = "offline_seed_data"
    /**
     * The user-id hash is appended to this prefix on every access, so each user's backup sits
     * under its own key.
     */
    private const val KEY_OFFLINE_SEED_BACKUP_DATA = "offline_seed_backup_data"

    /**
     * 添加离线数据到本地任务列表
     */
    override fun add(req: SeedReqBean): List<SeedReqWaveBean> {
        val jsonArray = JustSP.get(FILE_NAME)
            .getString(KEY_OFFLINE_SEED_BACKUP_DATA + MD5Utils.md5(JustSP.get().userID))
        // If parsing yields null, as when nothing is stored yet, work starts from an empty list.
        var list = JSON.parseArray(jsonArray, SeedReqWaveBean::class.java) ?: mutableListOf()
        var isExist = false
        // The loop does not stop at the first match: req is appended to every wave whose waveId
        // equals req.wave_id.
        list.forEach {
            if (it.waveId == req.wave_id) {
                isExist = true
                it.list.add(req)
            }
        }
        //新波次数据
        if (!isExist) {
            val waveBean = SeedReqWaveBean().apply {
                waveId = req.wave_id
                this.list.add(req)
            }
            // New waves go to the front, so the newest wave is listed first. Requests inside a
            // wave keep their arrival order, because they are appended at the end.
            list.add(0, waveBean)
        }

        JustSP.get(FILE_NAME)
            .putString(
                KEY_OFFLINE_SEED_BACKUP_DATA + MD5Utils.md5(JustSP.get().userID),
                JSON.toJSONString(list)
            )

        return list
    }

    /**
     * 从本地离线数据列表中删除一条记录
     */
    override fun remove(req: SeedReqBean): List<SeedReqWaveBean> {
        val jsonArray = JustSP.get(FILE_NAME)
            .getString(KEY_OFFLINE_SEED_BACKUP_DATA + MD5Utils.md5(JustSP.get().userID))
        val list = JSON.parseArray(jsonArray, SeedReqWaveBean::class.java) ?: mutableListOf()
        // The labeled break leaves both loops right after a removal, so iteration never goes on
        // over a list that was just changed. Only the first request with the matching localUuid is
        // removed.
        loop@ for (seedReqWaveBean in list) {
            for (seedReqBean in seedReqWaveBean.list) {
                if (seedReqBean.localUuid.equals(req.localUuid)) {
                    seedReqWaveBean.list.remove(seedReqBean)
                    // A wave left empty is dropped as well. Example: a wave holding one request
                    // disappears when that request is removed.
                    if (seedReqWaveBean.list.size == 0) {
                        list.remove(seedReqWaveBean)
                    }
                    break@loop
                }
            }
        }

        // The list is written back even when nothing matched. In that case the stored data is
        // re-serialized unchanged.
        JustSP.get(FILE_NAME)
            .putString(
                KEY_OFFLINE_SEED_BACKUP_DATA + MD5Utils.md5(JustSP.get().userID),
                JSON.toJSONString(list)
            )

        return list
    }

    /**
     * Drops the whole wave with this waveId, together with all its requests. Only the first
     * matching wave is removed, and when none matches the list is saved as it was.
     */
    override fun remove(waveId: Int): List<SeedReqWaveBean> {
        val jsonArray = JustSP.get(FILE_NAME)
            .getString(KEY_OFFLINE_SEED_BACKUP_DATA + MD5Utils.md5(JustSP.get().userID))
        val list = JSON.parseArray(jsonArray, SeedReqWaveBean::class.java) ?: mutableListOf()
        for (waveBean in list) {
            if (waveBean.waveId == waveId) {
                list.remove(waveBean)
                break
            }
        }
        JustSP.get(FILE_NAME)
            .putString(
                KEY_OFFLINE_SEED_BACKUP_DATA + MD5Utils.md5(JustSP.get().userID),
                JSON.toJSONString(list)
            )

        return list
    }

    /**
     * 更新这个离线数据的状态
     */
    override fun update(reqBean: SeedReqBean): List<SeedReqWaveBean> {
        val jsonArray = JustSP.get(FILE_NAME)
            .getString(KEY_OFFLINE_SEED_BACKUP_DATA + MD5Utils.md5(JustSP.get().userID))
        val list = JSON.parseArray(jsonArray, SeedReqWaveBean::class.java) ?: mutableListOf()

        // Only localStatus and localErrorMsg are copied from reqBean. Every other field of the
        // stored record keeps its saved value, and only the first record with that localUuid is
        // touched.
        loop@ for (seedReqWaveBean in list) {
            for (seedReqBean in seedReqWaveBean.list) {
                if (seedReqBean.localUuid == reqBean.localUuid) {
                    seedReqBean.localStatus = reqBean.localStatus
                    seedReqBean.localErrorMsg = reqBean.localErrorMsg
                    break@loop
                }
            }
        }

        JustSP.get(FILE_NAME)
            .putString(
                KEY_OFFLINE_SEED_BACKUP_DATA + MD5Utils.md5(JustSP.get().userID),
                JSON.toJSONString(list)
            )

        return list
    }

    /**
     * 查询离线数据
     */
    override fun query(): List<SeedReqWaveBean> {
        // Returns a freshly parsed list. Edits to it are not stored unless they go through add,
        // remove or update.
        val jsonArray = JustSP.get(FILE_NAME)
            .getString(KEY_OFFLINE_SEED_BACKUP_DATA + MD5Utils.md5(JustSP.get().userID))
        return JSON.parseArray(jsonArray, SeedReqWaveBean::class.java) ?: mutableListOf()
    }
}
