/*
 * Keeps one shared list of strings that start with a marker prefix. It can later hand the text
 * after the marker to a callback, or delete entries, once getFliterParams has stored them.
 */
package com.tortarel.JustErp.lib.logic.storage.internet.okhttp

/**
 * 过滤接口参数
 */
object FliterReqParams {
    const val KEY_RM = "app_rm:"
    private val fliterParams = ArrayList<String>()

    /**
     * Stores data only when it starts with key, duplicates included, and reports whether it was
     * stored.
     */
    @JvmStatic
    fun getFliterParams(data: String = "", key: String = KEY_RM): Boolean {
        var result = false
        if (data.startsWith(key)) {
            fliterParams.add(data)
            result = true
        }
        return result
    }

    @JvmStatic
    fun dealFliter(key: String = KEY_RM, dealFun: ((String) -> Unit)?) {
        fliterParams.forEach {
            // "app_rm:token" splits into ["", "token"], so dealFun receives "token".
            var rm = it.split(key)
            if (rm.size > 1)
                dealFun?.invoke(rm[1])
        }
    }

    /**
     * Any non-empty key removes only the first entry starting with it, so the default key deletes
     * one entry per call.
     */
    @JvmStatic
    //删除过滤信息（key为空表示删除全部,不为空则根据key删除）
    fun delete(key: String = KEY_RM) {
        if (key == "") {
            fliterParams.clear()
        } else {
            findKey(key)
        }
    }

    private fun findKey(key: String): Boolean {
        fliterParams.forEach {
            if (it.startsWith(key)) {//开始字符串包含
                fliterParams.remove(it)//从集合中移除
                return true
            }
        }
        return false
    }

}
