/*
 * Customer list result that returns its data field as the list required by BaseListResultModel.
 */
package com.tortarel.JustErp.app.mobile.crm.model;

import java.util.List;

public class ClientListModel extends BaseListResultModel<ClientModel> {
    public List<ClientModel> data;

    @Override
    public List<ClientModel> getDataList() {
        return data;
    }

    @Override
    public String toString() {
        return "ClientListModel{" +
                "data=" + data +
                '}';
    }
}
