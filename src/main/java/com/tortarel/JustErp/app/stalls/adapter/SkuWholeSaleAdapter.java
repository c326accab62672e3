/*
 * Shows the SKU lines of a wholesale bill in a list and lets the user edit one line's price and
 * quantity in a dialog. getView builds each row from a BillSkuInfo and opens showDialog when the
 * quantity is tapped. The dialog's plus and minus buttons change only the dialog's text. The
 * confirm button checks that text and writes it into the shared list item. After an accepted edit
 * the list is redrawn and a Message goes to the constructor's handler, so the owning activity can
 * react.
 */
package com.tortarel.JustErp.app.stalls.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.JustErp.app.stalls.ErpStoreFrontBillWholeSaleActivity2;
import com.tortarel.JustErp.app.stalls.R;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.model.BillSkuInfo;

import java.math.BigDecimal;
import java.util.List;

public class SkuWholeSaleAdapter extends BaseAdapter {
	/**
	 * Cast from the constructor's Context, so passing any other kind of Context throws
	 * ClassCastException there.
	 */
	private ErpStoreFrontBillWholeSaleActivity2 mContext;
	/**
	 * Shared with the caller. The dialog edits items of this list in place rather than copying
	 * them.
	 */
	private List<BillSkuInfo> mMenuList;
	private LayoutInflater inflater;
	private Handler mHandle;
	private int mQty = 0;
	
	
	public SkuWholeSaleAdapter(Context context,List<BillSkuInfo> menuList, Handler handle) {
		this.mContext = (ErpStoreFrontBillWholeSaleActivity2)context;
		this.mMenuList = menuList;
		inflater = mContext.getLayoutInflater(); 
		this.mHandle = handle;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final BillSkuInfo info = mMenuList.get(position);
		HoldView view = new HoldView();
		// A new row is inflated on every call and convertView is ignored, so no row state carries
		// over between positions.
		View holdView = inflater.inflate(R.layout.layout_sku_sale_item, null);
		
		view.nameText = (TextView) holdView.findViewById(R.id.item_sku_name);
		view.infoText = (TextView) holdView.findViewById(R.id.item_sku_properties);
		view.skuText = (TextView) holdView.findViewById(R.id.item_sku_id);
		view.closeBtn = (Button) holdView.findViewById(R.id.close_btn);
		view.skuImg =  (ImageView)holdView.findViewById(R.id.item_sku_img);
		
		view.addBtn  = (ImageView)holdView.findViewById(R.id.sku_add_btn);
		view.subBtn =  (ImageView)holdView.findViewById(R.id.sku_substr_btn);
		view.priceEdit = (TextView)holdView.findViewById(R.id.item_sku_price);
		view.qtyEdit =  (TextView)holdView.findViewById(R.id.item_sku_qty_edit); 
		
		holdView.setTag(view);
		// Positions are stored as tags so listeners can find their item. Only the quantity view's
		// tag is read here, by showDialog.
		view.closeBtn.setTag(position);
		view.addBtn.setTag(position);
		view.subBtn.setTag(position);
		
		view.nameText.setText(info.Name);
		view.infoText.setText("颜色规格："+info.PropertiesValue);
		view.skuText.setText("商品款号："+info.SkuId);
		view.priceEdit.setText(""+info.sale_price);
		view.qtyEdit.setText(""+info.checked_qty);
		view.qtyEdit.setTag(position);
		//取出加载好的图片

		try {

			// Exceptions from this call are ignored. The placeholder below and the picture URL
			// request follow in every case.
			mContext.gotoShowImgAct(info.SkuId, view.skuImg,false);
		} catch (Exception e) {
		}
		view.skuImg.setImageDrawable(null);

	    view.skuImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.sku_no_img));

        mContext.gotoShowImgActUrl(info.pic, view.skuImg,false);

		view.qtyEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialog(v);
			}
		});
		return holdView;
	}
	
	private AlertDialog.Builder adb;
	/**
	 * alert 弹诧窗口
	 */
	private void showDialog(View view) {
		// The tag is the row position set in getView, used as an index into mMenuList at the
		// moment of the tap.
		final int pos = (Integer)view.getTag();
		final BillSkuInfo item = mMenuList.get(pos);
	
		adb = new AlertDialog.Builder(mContext);
		adb.setTitle("修改价格和数量");
		View priceView = inflater.inflate(R.layout.dialog_update_sku_pq_stall, null);
		ImageView addBtn  = (ImageView)priceView.findViewById(R.id.sku_add_btn);
		ImageView subBtn =  (ImageView)priceView.findViewById(R.id.sku_substr_btn);
		final EditText priceEdit = (EditText)priceView.findViewById(R.id.item_sku_price);
		final EditText qtyEdit = (EditText)priceView.findViewById(R.id.item_sku_qty_edit);
		String priceS = item.sale_price+"";
		priceEdit.setText(priceS);
		qtyEdit.setText(item.checked_qty+"");
		// Puts the cursor before the last character, for example at index 3 in "12.5". The text
		// comes from a float, so it is never empty.
		priceEdit.setSelection(priceS.length()-1);
		adb.setView(priceView);
		final float oldPrice = item.sale_price;

		// Return mode is fixed when the dialog opens, by whether the starting quantity is
		// negative. Later edits in the dialog do not switch it.
		final boolean isReturn = qtyEdit.getText().toString().contains("-");
		adb.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mContext.hideInputSoft(priceEdit);
				mContext.hideInputSoft(qtyEdit);
				// The dialog closes before the checks run, so a rejected entry only shows a toast
				// and leaves the item unchanged.
				dialog.cancel();
				adb = null;
				
				try {
					String price = priceEdit.getText().toString();
					// An empty price means 0. Otherwise the price is rounded half-up to 2 places,
					// so "12.345" becomes 12.35. The price is stored with the quantity, so a
					// rejected quantity leaves item as it was.
					float salePrice;
					if (StringUtil.isEmpty(price)) {
						salePrice = 0;
					}else {

							BigDecimal bd= new BigDecimal(price);
							salePrice = bd.setScale(2,BigDecimal.ROUND_HALF_UP).floatValue();

					}
					
					

					String p = qtyEdit.getText().toString();
					
					
					// Returning here, or on any rejected quantity below, also skips playEnd at the
					// end of the handler.
					if (StringUtil.isEmpty(p)) {
						mContext.showToast("请输入数量");
						return;
					}
					int qty = 0;
					try {
						qty = Integer.parseInt(p);
						// Stock is checked only when the activity's check_qty is the string "true"
						// and the line is not a return. For example, stock 5 with quantity 6 is
						// refused.
						if (mContext.check_qty.equals("true") && item.stock_qty < qty && !isReturn) {
							mContext.showToast("抱歉，该商品库存不足！");
							return;
						}
					} catch (Exception e) {
						mContext.showToast("请输入正确数量");
						e.printStackTrace();
						return;
					}

					// Returns need a negative quantity and have no lower bound here, while sales
					// need 1 to 9999.
					if (isReturn) {
						if(qty>=0){
							mContext.showToast("退货数量最少为-1");
							return;
						}
						
					} else if(qty<1){
						mContext.showToast("开单商品数量最少为1");
						return;
					} else if(qty>9999){
						mContext.showToast("开单商品数量最大9999");
						return;
					}
					
					String s = qtyEdit.getText().toString();
					item.sale_price = salePrice;
					item.checked_qty = Integer.parseInt(s);

					changeListData(mMenuList);
					// what stays 0 unless the price changed on a sale line. For example, 10.0
					// edited to 12.5 sends what 1.
					Message message = new Message();
					// 价格有改动（非退货）时标记 what = 1
					if (oldPrice != item.sale_price && !isReturn) {
						message.what = 1;
					}
					mHandle.sendMessage(message);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				mContext.playEnd();
			}
		});
		adb.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mContext.hideInputSoft(priceEdit);
				mContext.hideInputSoft(qtyEdit);
				dialog.cancel();
			}
		});
		// Only the two buttons can close the dialog. Back presses and outside taps do not.
		adb.setCancelable(false);
		adb.show();
		addBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int qty =1;
				final String s = qtyEdit.getText().toString();
			 // Adding 1 to -1 would give 0, which is neither a sale nor a return. Empty text gives
			 // 1, and text that is no whole number is refused.
				try {
					if (!StringUtil.isEmpty(s) && Integer.parseInt(s)==-1) {
						mContext.showToast("退货商品数量最少为1！");
						return;
					}
					if (!StringUtil.isEmpty(s)) {
						qty += Integer.parseInt(s);
					}
				} catch (NumberFormatException e) {
					mContext.showToast("请输入正确数量");
					return;
				}
				// Stock limits only positive results, so a return stepping from -3 to -2 is never
				// blocked. With stock 4, "4" cannot become 5.
				if (mContext.check_qty.equals("true") && item.stock_qty < qty && qty>0) {
					mContext.showToast("抱歉，该商品库存不足！");
					return;
				}else if (qty>9999) {
					mContext.showToast("开单商品数量最大9999");
					return;
				}
				qtyEdit.setText(String.valueOf(qty));
			}
		});
		
		subBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Empty text gives 1. "1" stays 1 with a toast. "5" gives 4. "0" and negatives go
				// down, so "0" gives -1. Text that is no whole number is refused.
				int qty =1;
				final String s = qtyEdit.getText().toString();
				if (!StringUtil.isEmpty(s)) {
					int newQty;
					try {
						newQty = Integer.parseInt(s) - 1;
					} catch (NumberFormatException e) {
						mContext.showToast("请输入正确数量");
						return;
					}
					if(newQty==0 && Integer.parseInt(s)>0){
						mContext.showToast("开单商品数量最少为1");
					}else {
						qty = newQty;
					}
				}
				qtyEdit.setText(String.valueOf(qty));
			}
		});
		
	}
	
	
	/**
	 * The dialog passes the same list it edited, so this only redraws the rows.
	 */
	public void changeListData(List<BillSkuInfo> menuList){
		this.mMenuList = menuList;
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return mMenuList.size();
	}
	@Override
	public Object getItem(int position) {
		// Always null. Items are reached through mMenuList, not through this method.
		return null;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	class HoldView {
		public TextView nameText;
		public TextView skuText;
		public TextView infoText;
		public Button closeBtn;
		public ImageView skuImg;
		public ImageView addBtn;
		public ImageView subBtn;
		public TextView priceEdit;
		public TextView qtyEdit;
		
	}
}
