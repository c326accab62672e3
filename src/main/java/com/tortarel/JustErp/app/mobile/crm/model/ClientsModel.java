/*
 * Holder for a list of customer rows in its data field.
 */
package com.tortarel.JustErp.app.mobile.crm.model;

import java.util.ArrayList;

/**
 * 客户列表数据
 */

public class ClientsModel {
    public ArrayList<ClientModel> data;
}
