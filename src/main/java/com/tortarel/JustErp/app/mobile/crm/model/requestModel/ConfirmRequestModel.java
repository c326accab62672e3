/*
 * Carries three string ids and a time used to confirm a presale entry.
 */
package com.tortarel.JustErp.app.mobile.crm.model.requestModel;

import java.io.Serializable;

public class ConfirmRequestModel implements Serializable {
    public String ps_id;
    public String presaler_id;
    public String comfirm_time;
}
