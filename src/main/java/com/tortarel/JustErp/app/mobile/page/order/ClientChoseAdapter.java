/*
 * Renders each buyer in the adapter's beanList as a client item row. Recycled row views are reused
 * through a Holder kept in the view tag. bindView fills in the name, masked phone, joined address,
 * buyer account and shop site.
 */
package com.tortarel.JustErp.app.mobile.page.order;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.order.model.ClientModel;
import com.tortarel.JustErp.app.mobile.page.report.MBaseAdapter;

public class ClientChoseAdapter extends MBaseAdapter<ClientModel> {
    
    public ClientChoseAdapter(Context context) {
        super(context);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ClientModel model = beanList.get(position);
        Holder holder;
        // A row is inflated only when nothing is recycled; the Holder in the tag means
        // findViewById runs once per row view.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_client_choose_item, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.bindView(model, position);
        return convertView;
    }
    
    /**
     * Always null; the choose screen reads beanList by position instead of calling this.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }
    
    @Override
    public long getItemId(int position) {
        return 0;
    }
    
    class Holder{
        public TextView nameText;
        public TextView mobileText;
        public TextView addressText;
        public TextView buyIdText;
        public TextView shopSiteText;
        public Holder(View view){
            nameText = (TextView) view.findViewById(R.id.tv_name);
            mobileText = (TextView) view.findViewById(R.id.tv_mobile);
            addressText = (TextView) view.findViewById(R.id.tv_address);
            buyIdText = (TextView) view.findViewById(R.id.tv_buyerid);
            shopSiteText = (TextView) view.findViewById(R.id.tv_site);
        }
        
        public void bindView(ClientModel model, int position){
            nameText.setText(model.name);
            String mobile = model.mobile;
            // Only numbers longer than 7 characters are masked. For example "13812345678" keeps
            // "138" and "5678" and masks the 4 middle characters, giving "138****5678". Shorter
            // numbers are shown as they are.
            if(mobile!=null && mobile.length()>7) {
                // mask everything between the first 3 and the last 4 digits
                String replace = mobile.substring(3, mobile.length() - 4);
                String starts="";
                for (int i=0; i< replace.length() ;i++){
                    starts+="*";
                }
                mobile = mobile.substring(0, 3) + starts + mobile.substring(mobile.length() - 4);
            }
            mobileText.setText("电话："+mobile);
            // Joined with no separators; by Java string concatenation, any null part appears as
            // the text "null".
            String address = model.state+model.city+model.district+model.address;
            addressText.setText(address);
            buyIdText.setText("买家账号："+model.shop_buyer_id);
            shopSiteText.setText(model.shop_site);
        }
    }
}
