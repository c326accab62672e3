/*
 * Carries the list of power names to check. The list is null until a caller assigns it.
 */
package com.tortarel.JustErp.app.mobile.crm.model.requestModel;

import java.io.Serializable;
import java.util.List;

public class CheckPowerRequestModel implements Serializable {

    /**
     * powers : []
     */

    public List<String> powers;
}
