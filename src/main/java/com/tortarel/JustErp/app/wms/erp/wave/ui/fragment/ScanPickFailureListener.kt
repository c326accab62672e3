/*
 * When the dialog is confirmed, this reruns the fragment's scan-pick load for the same value with
 * the flag set to true; cancelling does nothing.
 */
package com.tortarel.JustErp.app.wms.erp.wave.ui.fragment

import com.tortarel.JustErp.lib.logic.util.DialogJst

class ScanPickFailureListener(
    private val fragment: NewWaveListFragment,
    private val value: String,
) : DialogJst.OnActionListener {
    override fun onConfirm() {
        fragment.loadScanPick(value, true)
    }

    override fun onCancel() {}
}
