package com.tortarel.JustErp.app.wms.erp.pick.ui.activity;

/**
 * 拣货: the wave pick screen as the older wave list (app.wms.erp.ErpWaveListActivity) opens it, with
 * waveId, isDesc, OrderPick or Lid/WaveType. It picks the wave online through pickwave.aspx, the same
 * way ErpOfflinePickActivity does for a wave that is not offline. The launch extras are set by
 * ErpPickActivity$$ARouter$$Autowired.
 */
public class ErpPickActivity extends ErpOfflinePickActivity {
}
