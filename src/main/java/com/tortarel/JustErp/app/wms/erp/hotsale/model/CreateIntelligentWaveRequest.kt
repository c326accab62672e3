/*
 * Its fields are serialized to JSON as the body for creating an intelligent wave.
 */
package com.tortarel.JustErp.app.wms.erp.hotsale.model

class CreateIntelligentWaveRequest {
    var waveType: String = ""
    var filterId: String = ""
    var skus: String = ""
}
