/*
 * Reads two batch ids. includeSkuBatch needs only jitBatchId to be non-empty, whatever batchId
 * holds, while isAllPrinted needs both to be empty, so either id alone keeps it false.
 */
package com.tortarel.JustErp.app.mobile.page.supply.bean.response;

import com.tortarel.JustErp.common.util.StringUtil;

import java.io.Serializable;

public class PrintWaveResp implements Serializable {
    public String jitBatchId;//即时批次号
    public String batchId;//批次号

    /**
     * 即时批次号
     *
     * @return true 即时批次不为空
     */
    public boolean includeSkuBatch() {
        return StringUtil.isNotEmpty(jitBatchId);
    }

    /**
     * 批次号均为空时表示已全部打印
     */
    public boolean isAllPrinted() {
        return StringUtil.isEmpty(batchId) && StringUtil.isEmpty(jitBatchId);
    }
}
