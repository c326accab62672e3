/*
 * Shows inbound documents whose rows can be expanded into a list of SKUs, each with its received
 * quantity and its quantity waiting for QC. The expanded state is kept on each QcInoutBean as
 * isLocalOpen, and the toggle icon flips it and redraws the whole list. SKU sub-rows are rebuilt
 * on every bind, and their images go through gotoShowImgActUrl, which rewrites size tokens in the
 * URL before loading.
 */
package com.tortarel.JustErp.app.wms.erp.incount.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.incount.model.QcInoutBean;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.utils.CommonUtil;
import com.tortarel.JustErp.lib.utils.ImageLoaderManager;

import java.util.List;

public class InoutListAdapter extends BaseAdapter {
    private Activity mContext;
    private List<QcInoutBean> mMenuList;
    private LayoutInflater inflater;

    public InoutListAdapter(Activity context, List<QcInoutBean> menuList){
        this.mContext = context;
        this.mMenuList = menuList;
        notifyDataSetChanged();
        inflater = mContext.getLayoutInflater();
    }

    @Override
    public int getCount() {
        // A null or empty list reports zero rows.
        return mMenuList != null && mMenuList.size() > 0? mMenuList.size():0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null instead of throwing when the list is null or empty.
        return mMenuList != null && mMenuList.size() > 0? mMenuList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void changeListData(List<QcInoutBean> menuList) {
        this.mMenuList = menuList;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HoldView holdView = new HoldView();
        final QcInoutBean data = mMenuList.get(position);
        if (convertView != null) {
            holdView = (HoldView) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.item_inout_list, null);
            holdView.item_po_id = convertView.findViewById(R.id.item_po_id);
            holdView.item_receive_status = convertView.findViewById(R.id.item_receive_status);
            holdView.item_seller = convertView.findViewById(R.id.item_seller);
            holdView.item_created = convertView.findViewById(R.id.item_created);
            holdView.ll_skus = convertView.findViewById(R.id.ll_skus);
            holdView.item_open = convertView.findViewById(R.id.item_open);
            holdView.v_line = convertView.findViewById(R.id.v_line);
            convertView.setTag(holdView);
        }

        holdView.item_po_id.setText(data.io_id);
        holdView.item_seller.setText(data.receiver_name_en);
        holdView.item_receive_status.setText(data.isHaveQc?"质检中":"未质检");
        // The SKU container is cleared first because a recycled row still holds the sub-rows of
        // the document it showed before.
        holdView.ll_skus.removeAllViews();

        // Sub-rows are inflated only when the document has items and is expanded; a collapsed row
        // adds none.
        if(!CommonUtil.isEmptyList(data.item)&&data.isLocalOpen){
            for(QcInoutBean.InoutSku sku:data.item){
                View view = inflater.inflate(R.layout.item_inout_sku_list, null);
                TextView item_sku_id = view.findViewById(R.id.item_sku_id);
                TextView item_properties_value = view.findViewById(R.id.item_properties_value);
                TextView item_qty = view.findViewById(R.id.item_qty);
                TextView item_io_qty = view.findViewById(R.id.item_io_qty);
                ImageView item_pic = view.findViewById(R.id.item_pic);

                item_sku_id.setText(sku.sku_id);
                item_qty.setText("已入库数:"+sku.qty);
                // A missing wait-for-QC quantity is shown as 0.
                item_io_qty.setText("待质检数:"+(sku.waitQcQty != null? sku.waitQcQty :"0"));
                item_properties_value.setText(sku.properties_value);
                gotoShowImgActUrl(sku.pic, item_pic, true/*isShowBigImg*/);
                holdView.ll_skus.addView(view);
            }
        }

        holdView.item_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag lives on the data bean, not the view, so the expanded state survives
                // recycling and redraws.
                data.isLocalOpen= !data.isLocalOpen;
                notifyDataSetChanged();
            }
        });
        // The icon, the SKU list and the divider all follow the same flag.
        holdView.item_open.setImageResource(data.isLocalOpen?R.drawable.reportform_close_up:R.drawable.reportform_open_down);
        holdView.ll_skus.setVisibility(data.isLocalOpen?View.VISIBLE:View.GONE);
        holdView.v_line.setVisibility(data.isLocalOpen?View.VISIBLE:View.GONE);

        return convertView;
    }

    class HoldView {
        private TextView item_po_id;
        private TextView item_receive_status;
        private TextView item_seller;
        private TextView item_created;
        private LinearLayout ll_skus;
        private ImageView item_open;
        private View v_line;
    }

    /**
     * @param isShowBigImg 是否显示大图
     */
    public void gotoShowImgActUrl(String url, final ImageView skuImg, boolean isShowBigImg) {
        // An empty URL shows the placeholder logo and stops there.
        if (StringUtil.isEmpty(url)) {
            skuImg.setImageResource(R.drawable.erp_msg_logo);
            return;
        }
        // Only URLs beginning with "http" are loaded; any other non-empty URL leaves the image
        // view as it was.
        if (url.startsWith("http")) {
            skuImg.setVisibility(View.VISIBLE);
            if (isShowBigImg) {
                // Every 30x30 token is replaced. For example, "pic_30x30.jpg" becomes
                // "pic_120x120.jpg" for the big image and "pic_64x64.jpg" otherwise.
                url = url.replace("30x30", "120x120").replace("30X30", "120x120");
            } else {
                url = url.replace("30x30", "64x64").replace("30X30", "64x64");
            }
            String skuPic = url;
            // A URL ending in _120x120.jpg has that whole suffix removed, so "pic_120x120.jpg" is
            // loaded as "pic". This also applies when isShowBigImg is false and the URL already
            // had that ending.
            if (url.endsWith("_120x120.jpg") || url.endsWith("_120X120.jpg")) {
                skuPic = url.replace("_120x120.jpg", "").replace("_120X120.jpg", "");
            }
            ImageLoaderManager.loadImage(mContext, skuPic, skuImg);
        }
    }
}
