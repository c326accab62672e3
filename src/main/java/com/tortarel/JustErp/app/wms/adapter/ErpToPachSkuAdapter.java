/*
 * Shows the SKUs of a to-pack list in a ListView: id, count, a slash-joined style/color/size line,
 * name and picture. The list is given once in the constructor and used as is. getView keeps child
 * views in a ViewHolder stored as the view tag and loads each picture with Glide.
 */
package com.tortarel.JustErp.app.wms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.model.ErpToPackItem;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.List;

/**
 * adapter商品信息
 */
public class ErpToPachSkuAdapter extends BaseAdapter {
    private List<ErpToPackItem> list;
    private Context context;
    private LayoutInflater mInflater;

    public ErpToPachSkuAdapter(List<ErpToPackItem> list, Context context) {
        this.list = list;
        this.context = context;
        mInflater=LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row gets id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        ErpToPackItem item=list.get(position);
        holder=new ViewHolder();
        // A recycled view brings its holder back from its tag and the new holder is dropped. Only
        // a fresh inflation looks up the children.
        if(convertView!=null){
            holder=(ViewHolder) convertView.getTag();
        }else{
            convertView=mInflater.inflate(R.layout.erp_to_pach_sku_item, null );
            holder.skuId=(TextView) convertView.findViewById(R.id.sku_id);
            holder.skuNum=(TextView) convertView.findViewById(R.id.sku_num);
            holder.skuInfo=(TextView) convertView.findViewById(R.id.sku_info);
            holder.skuName=(TextView) convertView.findViewById(R.id.sku_name);
            holder.skuImg=(ImageView) convertView.findViewById(R.id.sku_img);
            convertView.setTag(holder);
        }
        holder.skuId.setText(item.getSkuId());
        // Prefixing an empty string makes the count a String, so setText shows it as text.
        holder.skuNum.setText(""+item.getSkuCount());
        // Style, color and standard number each pass through getDefaultString with an empty
        // fallback and are joined with "/", so the line always has two slashes. For example,
        // "A//M" results when only the color yields an empty string.
        holder.skuInfo.setText(StringUtil.getDefaultString(item.getSkuStyle(),"")+"/"+StringUtil.getDefaultString(item.getSkuColor(),"")+"/"+StringUtil.getDefaultString(item.getSkuStandardNum(),""));
        holder.skuName.setText(StringUtil.getDefaultString(item.getSkuName(),""));
        // If the load fails, the sku_no_img drawable is shown; a successful load cross-fades in.
        Glide.with(context).load(item.getSkuPicture()).apply(new RequestOptions().error(R.drawable.sku_no_img)).transition(new DrawableTransitionOptions().crossFade()).into(holder.skuImg);
        return convertView;
    }



    class ViewHolder{
        public TextView skuId;
        public TextView skuNum;
        public TextView skuInfo;
        public TextView skuName;
        public ImageView skuImg;
    }
}
