/*
 * Returns null only when the given name equals the c_co_name config value and that value also
 * equals co_name; any other case yields the 请选择主仓 message.
 */
package com.tortarel.JustErp.app.mobile.page.report.presenters

import com.tortarel.JustErp.lib.logic.config.AppConfig

/**
 * 报表展示界面的业务逻辑处理类
 */
class ReportFormsPresent {

    /**
     * 是否分店登录
     * @return 验证成功返回 null 否则返回验证失败信息
     */
    fun isSubStore(uconame: String = ""): String? {
        val coName = AppConfig.getMapVal("co_name")
        val cCoName = AppConfig.getMapVal("c_co_name")
        return when {
            cCoName == uconame && coName == cCoName -> null
            else -> "请选择主仓"
        }
    }
}
