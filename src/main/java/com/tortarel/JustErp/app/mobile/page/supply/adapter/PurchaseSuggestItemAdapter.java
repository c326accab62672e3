/*
 * Binds purchase suggestion entries to rows that show name, sku, style, spec, filled and backup
 * quantities, supplier, proposed purchase quantity and a selection icon. No listeners are set
 * here. Instead, the bean is stored as the tag of the select icon, the row area and the add and
 * subtract buttons, and the position is stored on the quantity text. Any listener attached to
 * those views can then read back which entry it belongs to. The picture is loaded through the host
 * activity's gotoShowImgActUrl.
 */
package com.tortarel.JustErp.app.mobile.page.supply.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.supply.bean.response.LoadPlanPurchaseSuggestRespBean;

import java.util.List;

/**
 * 采购单sku明细适配器
 */
public class PurchaseSuggestItemAdapter extends BaseAdapter
{
	private MobileBaseActivity mContext;
	private List<LoadPlanPurchaseSuggestRespBean> mMenuList;
	private LayoutInflater inflater;

	private boolean isEdit=false;
	private String statusStr= "";

	public PurchaseSuggestItemAdapter(Activity context,List<LoadPlanPurchaseSuggestRespBean> menuList)
	{
		// The cast requires the caller to be a MobileBaseActivity, and that activity also loads
		// the pictures.
		mContext = (MobileBaseActivity) context;
		mMenuList = menuList;
		notifyDataSetChanged();
		inflater=mContext.getLayoutInflater();
	}
	
	@Override
    public int getCount() {  
		// A null or empty list counts as zero rows, so getView is not reached with a null list.
		if(mMenuList!=null && mMenuList.size()>0){
			return mMenuList.size();			
		}
        return 0;  
    }  

    @Override  
    public Object getItem(int position) {  
		if(mMenuList!=null && mMenuList.size()>0){
			// Positions outside the list still throw from List.get.
			return mMenuList.get(position);		
		}
        return null;  
    }  
    
    @Override  
    public long getItemId(int position) {  
        return position;  
    } 
	
    public void setIsEdit(boolean isEdit){
    	this.isEdit = isEdit;
    }

    public void setStatus(String status){
    	this.statusStr = status;
    }
    
    /**
     * Stores the given list itself, not a copy, and asks the view to redraw.
     */
    public void changeListData(List<LoadPlanPurchaseSuggestRespBean> menuList)
	{
		mMenuList=menuList;
		notifyDataSetChanged();
	}

    @Override  
    public View getView(final int position, View convertView, ViewGroup parent) {  
    	
    	// Discarded when convertView is reused, because the cached holder comes from the tag.
    	HoldView hodler  = new HoldView();
    	LoadPlanPurchaseSuggestRespBean bean = mMenuList.get(position);
		if(convertView!=null){
			hodler = (HoldView) convertView.getTag();
		}
		else{
			convertView = inflater.inflate(R.layout.item_purchase_suggest, null);
			hodler.addBtn = (ImageView) convertView.findViewById(R.id.sku_add_btn);
			hodler.subBtn = (ImageView) convertView.findViewById(R.id.sku_substr_btn);
			hodler.qtyEdit = (TextView) convertView.findViewById(R.id.item_sku_qty_edit);
			hodler.selectImg = (ImageView) convertView.findViewById(R.id.item_sku_select_btn);
			hodler.itemView = convertView.findViewById(R.id.item_purchase_sku_select);
			hodler.nameTxt = (TextView) convertView.findViewById(R.id.item_purchase_sku_name);
			hodler.skunoTxt = (TextView) convertView.findViewById(R.id.item_sku_no);
			hodler.specsTxt = (TextView) convertView.findViewById(R.id.item_sku_spec);
			hodler.styleTxt = (TextView) convertView.findViewById(R.id.item_sku_style_id);
			hodler.buqueTxt = (TextView) convertView.findViewById(R.id.item_sku_buque);
			hodler.beihuoTxt = (TextView) convertView.findViewById(R.id.item_sku_beihuo);
			hodler.supplyTxt = (TextView) convertView.findViewById(R.id.item_sku_supply_id);;
			hodler.skuImg = (ImageView) convertView.findViewById(R.id.item_sku_imgview);
			convertView.setTag(hodler);
		}

		hodler.nameTxt.setText(bean.name);
		hodler.skunoTxt.setText(bean.sku_id);
		hodler.specsTxt.setText(bean.properties_value);
		hodler.buqueTxt.setText(String.valueOf(bean.filled_qty));
		hodler.styleTxt.setText(bean.i_id);
		// The proposed purchase quantity is shown as text through String.valueOf.
		hodler.qtyEdit.setText(String.valueOf(bean.purchase_qty));
		hodler.beihuoTxt.setText(String.valueOf(bean.bak_stock_s));
		hodler.supplyTxt.setText(bean.supplier_i_id);
		
		// Tags are reset on every bind because recycled views would otherwise still point at the
		// previous row's bean.
		hodler.selectImg.setTag(bean);
		hodler.itemView.setTag(bean);
		// The position is stored as a String, so any code reading this tag must parse it back to a
		// number.
		hodler.qtyEdit.setTag(String.valueOf(position));
		hodler.addBtn.setTag(bean);
		hodler.subBtn.setTag(bean);
		
		// The icon reflects the bean's localIsSelect flag; the adapter itself never changes that
		// flag.
		hodler.selectImg.setImageResource(bean.localIsSelect ?  R.drawable.ico_statusok : R.drawable.ico_status_cancel);
		
        // Passes false as the size flag, asking the activity for the smaller picture.
        mContext.gotoShowImgActUrl(bean.pic,hodler.skuImg,false);
		return convertView;
    }  
    
    /**
     * Caches the row's child views so a recycled row skips the findViewById lookups.
     */
    class  HoldView{

		private TextView nameTxt;
		private TextView skunoTxt;
		private TextView specsTxt;
		private TextView buqueTxt;
		private TextView beihuoTxt;
		private TextView supplyTxt;
		private TextView styleTxt;
		private ImageView selectImg;
		private TextView qtyEdit;
		private ImageView skuImg;
		private ImageView addBtn;
		private ImageView subBtn;
		private View itemView;
	}


}
