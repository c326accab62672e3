/*
 * Binds each AddressModel into an item_address row with a labelled name and mobile, the address
 * parts joined with no separator, and a checkbox checked for the default address. The check and
 * delete views are registered as child click targets and tagged with the item's key, so the click
 * handler can read which address was hit from the view itself.
 */
package com.tortarel.JustErp.app.stalls.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.app.stalls.R;
import com.tortarel.JustErp.app.stalls.model.AddressModel;

public class AddressListAdapter extends BaseQuickAdapter<AddressModel, BaseViewHolder> {

    public AddressListAdapter() {
        super(R.layout.item_address);
    }

    @Override
    protected void convert(BaseViewHolder helper, AddressModel item) {
        helper.setText(R.id.tv_name, "收件人：" + item.receiver_name);
        helper.setText(R.id.tv_mobile, "手机号：" + item.receiver_mobile);
        helper.setText(R.id.tv_address, "地址：" + item.receiver_state + item.receiver_city + item.receiver_district + item.receiver_address);
        helper.addOnClickListener(R.id.check);
        helper.addOnClickListener(R.id.btn_del);
        helper.setTag(R.id.check, item.key);
        helper.setTag(R.id.btn_del, item.key);
        helper.setChecked(R.id.check, item.is_default);
    }
}
