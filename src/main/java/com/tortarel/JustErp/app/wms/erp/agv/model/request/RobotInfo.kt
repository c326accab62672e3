/*
 * Request body holding the robot id for the wave lookup.
 */
package com.tortarel.JustErp.app.wms.erp.agv.model.request

class RobotInfo(robotId: String) {
    var robotId: String = ""

    init {
        this.robotId = robotId
    }
}
