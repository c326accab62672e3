/*
 * Declares getSkuInfo as a Java-callable static entry point taking a context, a scan, three SKU
 * ids, supId, a conversion mode, a check flag and a load listener, with defaults for the optional
 * values.
 */
package com.tortarel.JustErp.lib.logic.util.skuloader

import android.content.Context
import com.tortarel.JustErp.lib.logic.util.CommonRequest

class SkuInfoLoader {

    companion object {

        @JvmStatic
        fun getSkuInfo(
            context: Context,
            scanCode: Scan,
            srcSkuId: String,
            scanSkuId: String,
            calSkuId: String = "",
            supId: Int? = 0,
            covertType: CommonRequest.Covert = CommonRequest.Covert.NORMAL,
            isCheck: Boolean? = false,
            onSkuLoadListener: CommonRequest.OnSkuLoadListener,
        ) {
        }
    }
}
