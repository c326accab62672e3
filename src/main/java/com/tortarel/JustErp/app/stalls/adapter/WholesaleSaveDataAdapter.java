/*
 * Lists saved wholesale entries and lets the user delete one after a confirmation. getView reuses
 * recycled rows through the HoldView stored as each row's tag. bindView fills the row and tags the
 * delete icon with the entry it shows. A confirmed delete posts the entry's key to the server, and
 * only a successful reply removes the entry from dataList and redraws the list. The context must
 * be an ErpWholeSaleSaveDataActivity, or the constructor's cast fails.
 */
package com.tortarel.JustErp.app.stalls.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.JustErp.app.stalls.ErpWholeSaleSaveDataActivity;
import com.tortarel.JustErp.app.stalls.R;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.erp.WholesaleSaveDataModel;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;

import java.util.ArrayList;
import java.util.List;

public class WholesaleSaveDataAdapter extends BaseAdapter {
    /**
     * Overwritten by the constructor with the caller's list. The adapter then shares that list and
     * removes entries from it on delete.
     */
    List<WholesaleSaveDataModel> dataList = new ArrayList<WholesaleSaveDataModel>();
    private ErpWholeSaleSaveDataActivity mContext;


    public WholesaleSaveDataAdapter(Context context, List<WholesaleSaveDataModel> menuList) {
        this.mContext = (ErpWholeSaleSaveDataActivity) context;
        this.dataList = menuList;
    }

    public void changeListData(List<WholesaleSaveDataModel> menuList) {
        this.dataList = menuList;
        this.notifyDataSetChanged();
    }

    /**
     * Returns the live list, which reflects any deletes already made.
     */
    public List<WholesaleSaveDataModel> getDataList() {
        return dataList;
    }



    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final WholesaleSaveDataModel mItemInfo = dataList.get(position);
        HoldView holdView;

        // A recycled row already holds its HoldView as tag, so only new rows are inflated and have
        // their views looked up.
        if (convertView != null) {
            holdView = (HoldView) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_wholesale_savedata_item, null);
            holdView = new HoldView(convertView);
            convertView.setTag(holdView);
        }
        holdView.bindView(mItemInfo);
        return convertView;
    }

    class HoldView {
        public TextView mDate;
        public TextView mInfo;
        public TextView mRemark;
        public TextView mDrp;
        ImageView mDelete;
        public TextView mSkUCountText;
        public TextView userText;

        public HoldView(View convertView) {
            mDate = (TextView) convertView.findViewById(R.id.wholesale_savedata_date);
            mInfo = (TextView) convertView.findViewById(R.id.wholesale_savedata_shopinfo);
            mRemark = (TextView) convertView.findViewById(R.id.wholesale_savedata_remark);
            mDrp = (TextView) convertView.findViewById(R.id.wholesale_savedata_drp);
            mSkUCountText = (TextView)convertView.findViewById(R.id.tv_sku_count);
            userText = (TextView)convertView.findViewById(R.id.tv_user);

            mDelete = (ImageView) convertView.findViewById(R.id.wholesale_savedata_delete);
            // Attached once per row view. It reads the entry from the icon's tag at click time, so
            // a recycled row deletes the entry it currently shows, not the one it was built for.
            mDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   final WholesaleSaveDataModel info = (WholesaleSaveDataModel) v.getTag();
                   // Deletion runs when DialogJst delivers a message to this handler. The message
                   // content is not checked.
                   DialogJst.sendConfrimMessage(mContext, "确认删除？", new Handler() {


                       @Override
                       public void handleMessage(Message msg) {
                           super.handleMessage(msg);
                               deleteSaveData(info.mKey,info);
                           }
					}, null);


                }
            });
        }

        public void bindView(WholesaleSaveDataModel info) {
            // String concatenation turns numbers into text and turns null fields into the word
            // null instead of failing.
            mDate.setText("" + info.mDate);
            mDrp.setText("" + info.mDrp_name);
            mRemark.setText("" + info.mRemark);
            mInfo.setText("" + info.mSkuSmg);

            mSkUCountText.setText(""+info.skucount);
            userText.setText(""+info.user_name);
            mDelete.setTag(info);
        }
    }

    private void deleteSaveData(String mKey, final WholesaleSaveDataModel info) {
        // The key is sent as the only argument of the DeleteHang call.
        List<Object> list = new ArrayList<Object>();
        list.add(mKey);
        WMSHttpUtil.postObject("/app/storefront/bill/sale_new.aspx", "DeleteHang", list, mContext, new Handler() {
            @Override
            public void handleMessage(Message msg) {

                try {
                    AjaxInfo ajaxReturn = (AjaxInfo) msg.obj;
                    // A reply that is not successful leaves the list unchanged and shows nothing
                    // to the user.
                    if (ajaxReturn.IsSuccess) {
                        // List.remove matches by equals, taking out the entry bound to the clicked
                        // row, and the refresh below drops its row.
                        dataList.remove(info);
                        changeListData(dataList);
                    }
                } catch (Exception e) {
                    // Catches failures such as a missing reply object or one that is not an
                    // AjaxInfo, and shows them as an error.
                    DialogJst.showError(mContext, e, 4);
                }
            }
        });
    }


    @Override
    public Object getItem(int i) {
        return dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }
}
