/*
 * Turns a list of purchase orders into list rows; each row shows the order header and, while the
 * order's isOpen flag is set, one child view per line item. The open/closed state is stored on the
 * PurchaseBean itself, not on the row view, so it survives view recycling. Tapping the arrow flips
 * that flag and calls notifyDataSetChanged, which makes the list call getView again to rebuild the
 * row's children. Item pictures are loaded through gotoShowImgActUrl, which rewrites the size part
 * of the URL first.
 */
package com.tortarel.JustErp.app.mobile.page.supply.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.model.supply.bean.PurchaseBean;
import com.tortarel.JustErp.lib.logic.model.supply.bean.PurchaseItemBean;
import com.tortarel.JustErp.lib.utils.ImageLoaderManager;

import java.util.List;

public class PurchaseSampleListAdapter extends BaseAdapter
{
	private MobileBaseActivity mContext;
	private List<PurchaseBean> mMenuList;
	private LayoutInflater inflater;

	public PurchaseSampleListAdapter(Activity context,List<PurchaseBean> menuList)
	{
		// The cast throws ClassCastException unless the caller passes a MobileBaseActivity.
		mContext = (MobileBaseActivity) context;
		mMenuList = menuList;
		// No observer is registered yet during construction, so this notify has no visible effect.
		notifyDataSetChanged();
		inflater=mContext.getLayoutInflater();
	}

	@Override
	public int getCount()
	{
		// A null or empty list reports zero rows, so getView is never asked for a row.
		if (mMenuList != null && mMenuList.size() > 0)
		{
			return mMenuList.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position)
	{
		if (mMenuList != null && mMenuList.size() > 0)
		{
			// Positions outside the list still throw from List.get; only the empty case is
			// guarded.
			return mMenuList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * Keeps the caller's list reference, so later changes to that list show after the next notify.
	 */
	public void changeListData(List<PurchaseBean> menuList)
	{
		mMenuList=menuList;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position,View convertView,ViewGroup parent)
	{
		// This fresh holder is thrown away when a recycled view supplies its own through the tag.
		HoldView hodler=new HoldView();

		// Assumes a non-null list; this holds because getCount returns 0 otherwise.
		final PurchaseBean bean=mMenuList.get(position);
		if (convertView != null)
		{
			hodler=(HoldView) convertView.getTag();
		}
		else
		{
			convertView=inflater.inflate(R.layout.item_purchase_sample_list,null);
			hodler.item_po_id=(TextView) convertView.findViewById(R.id.item_po_id);
			hodler.item_receive_status=(TextView) convertView.findViewById(R.id.item_receive_status);
			hodler.item_seller=(TextView) convertView.findViewById(R.id.item_seller);
			hodler.item_created=(TextView) convertView.findViewById(R.id.item_created);
			hodler.item_remark=(TextView) convertView.findViewById(R.id.item_remark);
			hodler.ll_skus=(LinearLayout) convertView.findViewById(R.id.ll_skus);
			hodler.item_open=(ImageView) convertView.findViewById(R.id.item_open);
			hodler.v_line=convertView.findViewById(R.id.v_line);
			
			convertView.setTag(hodler);
		}

		// Joins po_id and l_id with five spaces; an empty l_id leaves only the trailing spaces,
		// e.g. "1001     ".
		hodler.item_po_id.setText(bean.po_id+"     "+(TextUtils.isEmpty(bean.l_id)?"":bean.l_id));
		hodler.item_receive_status.setText(bean.receive_status);
		hodler.item_seller.setText(bean.seller);
		hodler.item_created.setText(bean.created);
		hodler.item_remark.setText(bean.remark);
		hodler.item_receive_status.setText(bean.receive_status);

		// A recycled row may still hold the previous order's item views, so they are cleared
		// before rebuilding.
		hodler.ll_skus.removeAllViews();
		// Child views are inflated only for open orders and are created again on every bind.
		if (bean.items != null && bean.isOpen)
		{
			for (PurchaseItemBean item:bean.items)
			{

				View skuItemView=inflater.inflate(R.layout.item_purchase_sample_sku_list,null);
				TextView item_sku_id=(TextView) skuItemView.findViewById(R.id.item_sku_id);
				TextView item_iid=(TextView) skuItemView.findViewById(R.id.item_iid);
				TextView item_properties_value=(TextView) skuItemView.findViewById(R.id.item_properties_value);
				TextView item_qty=(TextView) skuItemView.findViewById(R.id.item_qty);
				TextView item_io_qty=(TextView) skuItemView.findViewById(R.id.item_io_qty);
				final ImageView picImg=(ImageView) skuItemView.findViewById(R.id.item_pic);
				TextView tv_sku_code = (TextView) skuItemView.findViewById(R.id.tv_sku_code);
				item_sku_id.setText(item.sku_id);
				item_iid.setText(item.i_id);
				// The ordered quantity goes through DecimalUtil for display, but the received
				// quantity is concatenated as it is.
				item_qty.setText("采购数量:"+DecimalUtil.getShowBigDecimal(item.qty));
				item_io_qty.setText("已入库数:"+item.io_qty);
				item_properties_value.setText(item.properties_value);
				
				if(!StringUtil.isEmpty(item.sku_code)){
					tv_sku_code.setVisibility(View.VISIBLE);
					tv_sku_code.setText(item.sku_code);
				}else{
					tv_sku_code.setVisibility(View.GONE);
				}

				gotoShowImgActUrl(item.pic,picImg,true);

				// The item view's selected state is driven by comparing received quantity against
				// ordered quantity, so the layout's selector can style it.
				skuItemView.setSelected(DecimalUtil.greaterOrEqualThan(item.io_qty,item.qty));
				hodler.ll_skus.addView(skuItemView);
			}

		}

		// The listener is set again on every bind and captures this row's bean, so a recycled
		// arrow never toggles an earlier order.
		hodler.item_open.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				bean.isOpen=!bean.isOpen;
				notifyDataSetChanged();
			}
		});
		hodler.item_open.setImageResource(bean.isOpen?R.drawable.reportform_close_up:R.drawable.reportform_open_down);
		// The item container and divider follow the same flag as the arrow icon.
		hodler.ll_skus.setVisibility(bean.isOpen?View.VISIBLE:View.GONE);
		hodler.v_line.setVisibility(bean.isOpen? View.VISIBLE:View.GONE);
		return convertView;
	}

	class HoldView
	{
		private TextView item_po_id;
		private TextView item_receive_status;
		private TextView item_seller;
		private TextView item_created;
		private TextView item_remark;
		private LinearLayout ll_skus;
		private ImageView item_open;
		private View v_line;
	}
	
	/**
	 * An empty pic shows the placeholder. A pic that does not start with "http" leaves the
	 * ImageView unchanged.
	 */
	public void gotoShowImgActUrl(String pic,final ImageView skuImg,boolean isShowBig) {
		if (StringUtil.isEmpty(pic)) {
			skuImg.setImageResource(R.drawable.erp_msg_logo);
		} else {
			if(pic.startsWith("http")){						
				skuImg.setVisibility(View.VISIBLE);
				// With isShowBig, "x.jpg_30x30.jpg" becomes "x.jpg_120x120.jpg"; otherwise it
				// becomes "x.jpg_64x64.jpg". Uppercase 30X30 is rewritten in lowercase.
				String picUrl = isShowBig ? pic.replace("30x30","120x120").replace("30X30","120x120") : pic.replace("30x30", "64x64").replace("30X30","64x64");
				// Only the big variant can end this way, and then every "_120x120.jpg" is removed:
				// "x.jpg_120x120.jpg" becomes "x.jpg".
				if (picUrl.endsWith("_120x120.jpg") || picUrl.endsWith("_120X120.jpg")) {
					picUrl = picUrl.replace("_120x120.jpg", "").replace("_120X120.jpg","");
				}
				ImageLoaderManager.loadImage(mContext, picUrl, skuImg);
			}
		}
	}
}
