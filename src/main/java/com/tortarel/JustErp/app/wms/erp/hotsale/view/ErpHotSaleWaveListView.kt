/*
 * Callbacks a presenter uses to deliver loaded or filtered waves and a created wave id, plus a
 * refresh hook that takes the pull-to-refresh layout.
 */
package com.tortarel.JustErp.app.wms.erp.hotsale.view

import com.tortarel.JustErp.app.wms.erp.hotsale.model.HotSaleWaveInfo
import com.tortarel.JustErp.lib.small.IView
import com.scwang.smartrefresh.layout.api.RefreshLayout

interface ErpHotSaleWaveListView : IView {
    fun onRefresh(refreshLayout: RefreshLayout?)
    fun updateList(success: Boolean, msg: String, data: ArrayList<HotSaleWaveInfo>)

    fun createWave(success: Boolean, msg: String?, waveId: String?)

}
