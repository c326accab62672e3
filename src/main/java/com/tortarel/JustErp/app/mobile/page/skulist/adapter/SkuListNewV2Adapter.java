/*
 * Fills a ListView of SKU rows from a list of SkuListResponsedBean, using one of two layouts
 * chosen by isCommonSku: a single-product row bound by HoldView or a combination-product row bound
 * by ZuheHolder. getView reuses convertView and its tagged holder, then the holder's bindView
 * writes the bean's fields into the row. Display flags set through the setters (price,
 * multi-select, purchase quantity, edit) are only read at bind time, so they take effect on the
 * next bind. Check boxes write their state back into bean.isCheck, and the edit, copy and print
 * buttons hand the row's bean to the OnActionListener given at construction.
 */
package com.tortarel.JustErp.app.mobile.page.skulist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.skulist.dialog.SkuPrintDialog;
import com.tortarel.JustErp.app.mobile.view.datepicker.ScreenUtil;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.product.SkuListResponsedBean;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.RoleUtil;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.logic.util.skuloader.SkuImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * sku列表ListView的adapter
 */
public class SkuListNewV2Adapter  extends BaseAdapter {

	private BaseActivity mContext;
	private LayoutInflater inflater;
	private ArrayList<SkuListResponsedBean> mMenuList;
	/**
	 * Two DecimalFormat patterns: index 0 drops trailing zeros and keeps up to four decimals,
	 * while index 1 always keeps at least two, e.g. 2.5 formats as "2.5" and as "2.50".
	 */
	private final String STYLE_SHOW[] = {"#0.####", "#0.00##"};
	/**
	 * Shared by every row; it starts with pattern 1, but HoldView.bindView switches it to pattern
	 * 0 before formatting the weight, and it stays on pattern 0 from then on.
	 */
	private final DecimalFormat format;
	private  OnActionListener mListener;
	/**
	 * Picks both the inflated layout and the holder class in getView.
	 */
	private boolean isCommonSku = true;//判断是否是组合商品的标识  true普通单品商品 false 组合商品

	private boolean showPrice = true;
	// sku列表展示多选框标识
	private boolean isMultiple = false;
	// 显示拍单数量
	private boolean isShowPurchaseQty = false;

	// sku列表编辑相关
	private boolean isCanEdit;

	public SkuListNewV2Adapter(Context context, ArrayList<SkuListResponsedBean> menuList, OnActionListener listener){

		// The context must be a BaseActivity or this cast throws; ZuheHolder also calls it to load
		// the child images.
		mContext = (BaseActivity) context;
		mMenuList = menuList;
		this.notifyDataSetChanged();
		inflater = mContext.getLayoutInflater();
		format = new DecimalFormat(STYLE_SHOW[1]);
		mListener=listener;
	}

	public void setCommonSku(boolean bIsCommonSku) {
		this.isCommonSku = bIsCommonSku;
	}
	public void setPrice(boolean showPrice) {
		this.showPrice = showPrice;
	}

	/**
	 * sku列表设置多选
	 *
	 * @param isMultiple
	 */
	public void setMultiple(boolean isMultiple) {
		this.isMultiple = isMultiple;
	}

	/**
	 * 设置是否显示拍单数量
	 *
	 * @param showPurchaseQty
	 */
	public void setShowPurchaseQty(boolean showPurchaseQty) {
		isShowPurchaseQty = showPurchaseQty;
	}

	/**
	 * 是否编辑sku
	 *
	 * @param canEdit
	 */
	public void setCanEdit(boolean canEdit) {
		this.isCanEdit = canEdit;
	}
	@Override
	public int getCount() {
		// A null or empty list gives 0 rows, so getView is never asked for a row in that case.
		if(mMenuList != null && mMenuList.size() > 0){
			return mMenuList.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list; other out-of-range positions go straight to
		// ArrayList.get.
		if(mMenuList != null && mMenuList.size() > 0){
			return mMenuList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Keeps the caller's list reference, so later changes to that list show after the next
	 * notifyDataSetChanged.
	 */
	public void changeListData(ArrayList<SkuListResponsedBean> menuList){
		mMenuList = menuList;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final SkuListResponsedBean bean = mMenuList.get(position);
		// Rewrites the label "未启用" to "备用" on the bean itself, so the change stays in the shared
		// list.
		if(bean.enabled_name!=null){
			if(bean.enabled_name.equals("未启用")){
				bean.enabled_name="备用";
			}
		}

		// The cast on getTag assumes a recycled row was inflated in the same mode that isCommonSku
		// selects now.
		if (isCommonSku) {
			HoldView hv;
			if (null == convertView) {
				convertView = inflater.inflate(R.layout.item_sku_list_new, null);
				hv = new HoldView(convertView);
				convertView.setTag(hv);
			} else {
				hv = (HoldView) convertView.getTag();
			}
			hv.bindView(bean);
		} else {
			ZuheHolder hv;
			if (null == convertView) {
				convertView = inflater.inflate(R.layout.item_zuhe_skulist, null);
				hv = new ZuheHolder(convertView);
				convertView.setTag(hv);
			} else {
				hv = (ZuheHolder) convertView.getTag();
			}
			hv.bindView(bean);
		}
		return convertView;
	}



	class HoldView {
		CheckBox cbSkuCheck;
		TextView tvSkuId;
		TextView tvHotSale;
		TextView tvStatus;
		ImageView ivIcon;
		TextView tvName;
		TextView tvPrice;
		TextView tvIid;
		TextView tvPropertiesValue;
		TextView tvStock;
		TextView tvAbleQty;
		TextView tvWeight;
		LinearLayout llPurchaseQty;
		TextView tvPurchaseQty;

		LinearLayout llEdit;
		LinearLayout llCopy;
		LinearLayout llPrint;

		public HoldView(View v) {
			cbSkuCheck = v.findViewById(R.id.cb_check_sku);
			tvSkuId = v.findViewById(R.id.tv_sku_id);
			tvHotSale = v.findViewById(R.id.tv_hot_sale);
			tvStatus = v.findViewById(R.id.tv_status);
			ivIcon = v.findViewById(R.id.iv_sku);
			tvName = v.findViewById(R.id.tv_sku_name);
			tvPrice = v.findViewById(R.id.tv_price);
			tvIid = v.findViewById(R.id.tv_iid);
			tvPropertiesValue = v.findViewById(R.id.tv_properties_value);
			tvStock = v.findViewById(R.id.tv_stock_qty);
			tvAbleQty = v.findViewById(R.id.tv_able_qty);
			tvWeight = v.findViewById(R.id.tv_weight);
			llPurchaseQty = v.findViewById(R.id.ll_purchase_qty);
			tvPurchaseQty = v.findViewById(R.id.tv_purchase_qty);

			llEdit = v.findViewById(R.id.ll_edit);
			llCopy = v.findViewById(R.id.ll_copy);
			llPrint = v.findViewById(R.id.ll_print);
		}

		public void bindView(final SkuListResponsedBean bean) {
			tvSkuId.setText(bean.sku_id);

			// An enabled value of 0 uses color_FF9500 and -1 uses color_FF3B30; any other value
			// uses color_34C759.
			if (bean.enabled==0) {
				tvStatus.setTextColor(mContext.getResources().getColor(R.color.color_FF9500));
			}else if (bean.enabled == -1) {
				tvStatus.setTextColor(mContext.getResources().getColor(R.color.color_FF3B30));
			}else {
				tvStatus.setTextColor(mContext.getResources().getColor(R.color.color_34C759));
			}
			tvStatus.setText(bean.enabled_name);
			tvName.setText(bean.name);

			// 查看基本售价
			if (showPrice && RoleUtil.isHasSkuAction("查看基本售价")) {
				tvPrice.setText(StringUtil.isEmpty(bean.sale_priceNew) ? null : CurrencyUtil.getCurrencySymbol(bean.sale_priceNew));
				tvPrice.setVisibility(View.VISIBLE);
			} else {
				tvPrice.setVisibility(View.GONE);
			}

			tvIid.setText(bean.i_id);

			tvPropertiesValue.setText(bean.properties_value);
			tvStock.setText(DecimalUtil.getShowBigDecimal(bean.sku_qty));
            tvAbleQty.setText(DecimalUtil.getShowBigDecimal(bean.order_able));
			// With pattern 0, a weight of 3 prints as "3" and 1.25 as "1.25", followed by the
			// configured weight unit name.
			format.applyPattern(STYLE_SHOW[0]);
			String strWeight = WmsConfig.getInstance().getConfig().getWeightName();
			tvWeight.setText(format.format(bean.weight) + strWeight);
			// The hot-sale tag needs a non-empty sales value and the SHOW_HOT_SALE preference
			// turned on; a sales_state of X with sales of 120 reads "X(120)".
			if (StringUtil.isNotEmpty(bean.sales) && JustSP.get().getBoolean("SHOW_HOT_SALE", false)) {
				tvHotSale.setVisibility(View.VISIBLE);
				tvHotSale.setText( bean.sales_state+ "("+bean.sales +")");
				} else {
				tvHotSale.setVisibility(View.GONE);
				tvHotSale.setText("");
			}

			if (isShowPurchaseQty) {
				llPurchaseQty.setVisibility(View.VISIBLE);
				tvPurchaseQty.setText(String.valueOf(DecimalUtil.getShowBigDecimal(bean.purchase_qty)));
			} else {
				llPurchaseQty.setVisibility(View.GONE);
			}

			cbSkuCheck.setVisibility(isMultiple ? View.VISIBLE : View.GONE);
			// The listener is replaced before setChecked, so a recycled box writes into this row's
			// bean and not the previous one; setChecked then fires the new listener with the
			// bean's own value.
			cbSkuCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					bean.isCheck = isChecked;
				}
			});
			cbSkuCheck.setChecked(bean.isCheck);

			SkuImageLoader.gotoShowImgActUrl(mContext, bean.pic, ivIcon, false);

			// Edit and copy show only in edit mode, while the print button stays visible either
			// way.
			if (isCanEdit) {
				llEdit.setVisibility(View.VISIBLE);
				llCopy.setVisibility(View.VISIBLE);
			} else {
				llEdit.setVisibility(View.GONE);
				llCopy.setVisibility(View.GONE);
			}

			llEdit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.doEdit(bean);
					}
				}
			});

			llCopy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.doCopy(bean);
					}
				}
			});

			llPrint.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Printing opens a SkuPrintDialog; doPrint is called only on confirm, with
					// this row's bean and the chosen quantity and template id.
					new SkuPrintDialog(mContext, new SkuPrintDialog.OnConfirmListener() {
						@Override
						public void onConfirm(int qty, String tpId) {
							if (mListener != null) {
								mListener.doPrint(bean, qty, tpId);
							}
						}
					}).show();
				}
			});
		}
	}

	class ZuheHolder {
		TextView skuText;
		TextView statuText;
		TextView nameText;
		TextView countText;
		LinearLayout imgsLayout;
		CheckBox mCircleView;
		TextView priceText;
		TextView itemsSkuText;

		public ZuheHolder(View v) {
			skuText = v.findViewById(R.id.tv_sku);
			statuText = v.findViewById(R.id.tv_statu);
			nameText = v.findViewById(R.id.tv_name);
			priceText = v.findViewById(R.id.tv_price);
			itemsSkuText = v.findViewById(R.id.tv_sku_items);
			countText = v.findViewById(R.id.tv_count);
			imgsLayout = v.findViewById(R.id.layout_imgs);
			mCircleView = v.findViewById(R.id.layout_item_circle);
		}

		public void bindView(final SkuListResponsedBean bean) {
			skuText.setText("组合商品编码：" + bean.sku_id);
			statuText.setText(bean.enabled_name);
			nameText.setText(bean.name);
			priceText.setText(CurrencyUtil.getCurrencySymbol(bean.sale_price));
			// Child images are rebuilt on every bind, so those left by a recycled row are cleared
			// first.
			imgsLayout.removeAllViews();
			String skuString = "子商品SKU：";
			if (bean.items != null) {
				// For each child, its sku_id and "；" are appended to the text, and a square image
				// one fifth of ScreenUtil.width wide, with a 10px right margin, is added and
				// loaded from the child's pic.
				for (int i = 0; i < bean.items.size(); i++) {
					skuString += bean.items.get(i).sku_id + "；";
					ImageView iv = (ImageView) inflater.inflate(R.layout.imageview, null);
					imgsLayout.addView(iv);
					ScreenUtil.getInstance(mContext);
					int fiveWidth = ScreenUtil.width / 5;
					ScreenUtil.getInstance(mContext);
					int five = ScreenUtil.width / 5;
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(fiveWidth, five);

					lp.setMargins(0, 0, 10, 0);
					iv.setLayoutParams(lp);
					mContext.gotoShowImgActUrl(bean.items.get(i).pic, iv, false);
				}
				// Drops the last separator, so children A and B give "子商品SKU：A；B"; with null items
				// the text stays "子商品SKU：".
				if (skuString.endsWith("；")) {
					skuString = skuString.substring(0, skuString.length() - 1);
				}
			}
			countText.setText("x " + DecimalUtil.getShowBigDecimal(bean.sku_qty));

			ViewUtil.setLeftBtnImg(mCircleView, 20);
			mCircleView.setVisibility(isMultiple ? View.VISIBLE : View.GONE);
			// As in HoldView, the listener is replaced before setChecked so a recycled box updates
			// only this row's bean.
			mCircleView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					bean.isCheck = isChecked;
				}
			});
			mCircleView.setChecked(bean.isCheck);
			itemsSkuText.setText(skuString);
		}
	}

	/**
	 * Callbacks for the row buttons; each one receives the tapped row's bean, and doPrint also
	 * gets the quantity and template id from the print dialog.
	 */
	public interface OnActionListener {
		void doEdit(SkuListResponsedBean bean);

		void doCopy(SkuListResponsedBean bean);

		void doPrint(SkuListResponsedBean bean, int qty, String tpId);
	}
}
