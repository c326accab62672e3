/*
 * Drives a list of product styles, each keyed by i_id, that expands on tap into SKU rows fetched
 * from a server, each row with its own quantity controls. getView builds each style row and its
 * open/close button. loadData fetches the SKU list, caches it by i_id and hands it to
 * handleSkuList, which renders the rows and wires the add, subtract, toggle and quantity-dialog
 * handlers. All handlers share the map of selected SKUs, the per-style sums, the selection flags
 * and the running total in total[0], which they report to the hosting activity through
 * setSelectedAmount. getSelectedData reads the result and clearCacheData resets the selection
 * state.
 */
package com.tortarel.JustErp.app.stalls.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.stalls.ErpStoreFrontBillSelectProductActivity2;
import com.tortarel.JustErp.app.stalls.R;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.BillSkuInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class ErpStoreFrontSelectProductAdapter2 extends BaseAdapter{
	private JSONArray mArry;
	/**
	 * Selected SKUs keyed by sku_id, each holding its chosen checked_qty; getSelectedData builds
	 * its result from this map.
	 */
	public HashMap<String,BillSkuInfo> mHashMap=new HashMap<String,BillSkuInfo>();
	/**
	 * Sum of chosen quantities per style i_id, shown as the "已选择N件" label; a missing key counts as
	 * 0.
	 */
	private HashMap<String,Integer> itemSum=new HashMap<String,Integer>();
	/**
	 * Expanded state per i_id; getView re-renders cached SKU rows only for styles marked true
	 * here.
	 */
	private HashMap<String,Boolean> itemIsOpen=new HashMap<String,Boolean>();
	/**
	 * Open/close arrow of each style keyed by i_id, so async callbacks can reset the arrow of the
	 * right row.
	 */
	private HashMap<String,ImageView> ImageViewMap=new HashMap<String,ImageView>();
	/**
	 * Whether each sku_id counts toward the totals; a row can show a nonzero quantity while this
	 * is false, and toggling it adds or removes that shown quantity.
	 */
	private HashMap<String,Boolean> skuStyleIsSelected = new HashMap<String,Boolean>();
	/**
	 * Last fetched SKU array per i_id, used by getView to redraw expanded styles without a
	 * request.
	 */
	private HashMap<String,JSONArray> cacheData=new HashMap<String,JSONArray>();
	private ErpStoreFrontBillSelectProductActivity2 mContext;
	private AlertDialog.Builder adb;
	private LayoutInflater inflater;
	private String Mwms_id;
	private String Mdrp_id;
	/**
	 * Overall chosen quantity across all styles, held in a one-element array so the anonymous
	 * listeners can change it in place.
	 */
	private final int[] total ={0};
	/**
	 * Overwritten on every getView call, so it only points at the latest row's button; handlers
	 * look the button up in ImageViewMap instead.
	 */
	private ImageView mItemClosedBtn;
	private int stockShowType = 0;//是否显示库存,0:不显示,1:可售罄,2:商品可售,3:显示实际规格库存
	private String mSource;
	/**
	 * Result list reused by getSelectedData; only clearCacheData empties it.
	 */
	private List<BillSkuInfo> skuList=new ArrayList<BillSkuInfo>();

	/**
	 * The context must be an ErpStoreFrontBillSelectProductActivity2, or the cast throws
	 * ClassCastException; the adapter calls its image loader, toasts, check_qty flag and
	 * setSelectedAmount.
	 */
	public ErpStoreFrontSelectProductAdapter2(String mwms_id, String mdrp_id,JSONArray mArry,String source,Context context){
		this.mArry = mArry;
		mContext = (ErpStoreFrontBillSelectProductActivity2)context;
		Mdrp_id =mdrp_id;
		Mwms_id = mwms_id;
		mSource = source;
		inflater = mContext.getLayoutInflater();
	}
	/**
	 * When 2, the checks below let quantities go negative: stock limits and the disabled overlay
	 * are skipped, and the add buttons refuse to go above -1.
	 */
	private int pfkdIndex=0;
	public void setPfkdIndex(int pfkdIndex){
		this.pfkdIndex=pfkdIndex;
	}
	@Override
	public int getCount() {
		return mArry.size();
	}

	@Override
	public Object getItem(int position) {
		return mArry.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		JSONObject jsonObject = mArry.getJSONObject(position);
		final String i_id = jsonObject.getString("i_id");
		final View view = inflater.inflate(R.layout.layout_sku_sale_item_select1, null);
        ImageView itemImg = (ImageView)view.findViewById(R.id.item_sku_img);                /**爆款Item图片*/
		TextView name = (TextView)view.findViewById(R.id.item_sku_name);                    /**爆款Item名称*/
		final LinearLayout lin = (LinearLayout) view.findViewById(R.id.sku_properties_list_layout);/**爆款Item展开后显示具体SKU属性view*/
		TextView mainPropTv = (TextView) view .findViewById(R.id.item_sku_main_properties); /**爆款SKU主要属性vi_d*/
		final TextView mItemSkuSelectTotalNumTv = (TextView) view.findViewById(R.id.item_sku_select_total_num);/**当前爆款选择SKU数量*/
		mItemClosedBtn = (ImageView)view.findViewById(R.id.close_btn);                   /**爆款Item点击打开SKU属性*/
		// Registered by i_id so the click handler and loadData callbacks can flip this row's arrow
		// later.
		ImageViewMap.put(i_id, mItemClosedBtn);
		mItemSkuSelectTotalNumTv.setTag(position);
		name.setText(jsonObject.getString("name"));
		mainPropTv.setText(i_id);
		String picUrl=jsonObject.getString("pic");
		if(!StringUtil.isEmpty(picUrl)){
			mContext.gotoShowImgActUrl(picUrl, itemImg, false);
		}
		int i=0;
		// Unboxing a missing itemSum entry throws NullPointerException, which is swallowed so the
		// count stays 0.
		try{
			i=itemSum.get(i_id);
		}catch(Exception e){
		}
	    mItemSkuSelectTotalNumTv.setText("已选择" + i +"件");
	    
	    // A style that was open when the list redrew is rebuilt from cacheData without a request;
	    // a style without a cache entry stays collapsed in view though still marked open.
	    if(itemIsOpen.containsKey(i_id)&&itemIsOpen.get(i_id)){
			List<Object> ls=new ArrayList<Object>();
			ls.add(i_id);
			ls.add(Mdrp_id);
			if(cacheData.containsKey(i_id)){
				handleSkuList(cacheData.get(ls.get(0)), lin, position, mItemSkuSelectTotalNumTv);
			}
		}else{
			// Seeds a false entry so the click handler's unboxing of itemIsOpen.get never meets
			// null.
			itemIsOpen.put(i_id, false);
		}
	    mItemClosedBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening always fetches again through loadData, even when cacheData already holds
				// the SKUs; closing only hides the container and keeps its rows.
				if(!itemIsOpen.get(i_id)){
					itemIsOpen.put(i_id, true);
					ImageViewMap.get(i_id).setImageResource(R.drawable.sku_select_up);
					List<Object> ls=new ArrayList<Object>();
					ls.add(i_id);
					ls.add(Mdrp_id);
					loadData(ls,lin,position,mItemSkuSelectTotalNumTv);
				}else{
					itemIsOpen.put(i_id, false);
					ImageViewMap.get(i_id).setImageResource(R.drawable.sku_select_down);
					lin.setVisibility(View.GONE);
				}
			}
		});
		return view;
	}
	/**
	 * ls carries [i_id, Mdrp_id] as the request arguments; the callback reads ls.get(0) to reset
	 * the right style on failure.
	 */
	private void loadData(final List<Object> ls,final LinearLayout linearlayout,final int position,final TextView tv) {
		String url="/app/storefront/bill/sale_new.aspx";
		String method="LoadSkuFavorite";
		String param="?isscan=1&owner_co_id="+Mwms_id;
		boolean isdrp=mContext.isShowCase;
		// The wholesale endpoint is also the default for any other source; "Distribution" switches
		// to the drp endpoint, the LoadSkus method and the wms_co_id parameter.
		if("wholesale".equals(mSource)){
			url="/app/storefront/bill/sale_new.aspx";
			method="LoadSkuFavorite";
			param="?isscan=1&owner_co_id="+Mwms_id;
		}else if("Distribution".equals(mSource)) {
			url="/app/storefront/drpbill/sale_new.aspx";
			method="LoadSkus";
			param="?isscan=0&wms_co_id="+Mdrp_id;
		}
		WMSHttpUtil.postObject(url + param,method, ls, mContext, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					AjaxInfo ajax = (AjaxInfo) msg.obj;
					if (ajax.IsSuccess) {
						JSONArray mJSONArray = (JSONArray) ajax.Obj;
						// An empty or missing array is treated like a failure: a toast is shown
						// and the style is collapsed again so the next tap retries.
						if (mJSONArray != null && mJSONArray.size()>0) {
							addToCache(mJSONArray);
							handleSkuList(mJSONArray,linearlayout,position,tv);
						} else {
							ToastUtil.getInstance().showToast("沒有找到相关SKU");
							itemIsOpen.put((String) ls.get(0), false);
							ImageViewMap.get(ls.get(0)).setImageResource(R.drawable.sku_select_down);
						}
					} else {
						ToastUtil.getInstance().showToast(ajax.ErrorMsg);
						itemIsOpen.put((String) ls.get(0), false);
						ImageViewMap.get(ls.get(0)).setImageResource(R.drawable.sku_select_down);
					}
				} catch (Exception e) {
					DialogJst.showError(mContext, e, 4);
				}
			}
		});
	}
	private void addToCache(JSONArray mJSONArray){
		// Keys the cache by the i_id of the first SKU, assuming every element belongs to the same
		// style.
		String iid = ((JSONObject)mJSONArray.get(0)).getString("i_id");
		if(iid != null){
			cacheData.put(iid,mJSONArray);
		}
	}
	/**
	 * Removes by units from both the style sum and the overall total and refreshes both displays;
	 * for example itemSum 8, total 12 and by 3 give 5 and 9.
	 */
	private void reduceSelected(String i_id,int by,TextView num_tv){
		int sum = (itemSum.get(i_id)==null?0:itemSum.get(i_id)) - by;
		itemSum.put(i_id, sum);
		total[0]-=by;
		mContext.setSelectedAmount(total[0]);
		num_tv.setText("已选择"+sum+"件");
	}
	@SuppressLint("ResourceAsColor")
	public void handleSkuList(final JSONArray jsonArray,LinearLayout linearlayout,final int pos,final TextView num_tv) {
        // Clears old rows first so reopening or redrawing a style does not append duplicate SKU
        // lines.
        if(linearlayout != null && linearlayout.getChildCount() > 0){//防止重复加载产品信息
		    linearlayout.removeAllViews();
        }
        linearlayout.setVisibility(View.VISIBLE);
	    for (int i = 0; i < jsonArray.size(); i++) {
	    	View itemLine = inflater.inflate(R.layout.layout_sku_sale_item_select_line1, null);
	    	final BillSkuInfo info=new BillSkuInfo();
	    	JSONObject obj=(JSONObject) jsonArray.get(i);
	    	final String skuName = obj.getString("properties_value");
	    	final String sku_id = obj.getString("sku_id");
	    	final String i_id=obj.getString("i_id");
	    	final String sku_stock_qty=((JSONObject)jsonArray.get(i)).getString("stock_qty"); //保存库存
	    	ImageView skuItemIsSelectedIv = (ImageView)itemLine.findViewById(R.id.item_sku_is_selected);
            TextView skuPropertiesTv = (TextView)itemLine.findViewById(R.id.item_sku_properties);
            ImageView skuAddBtn = (ImageView)itemLine.findViewById(R.id.sku_add_btn);
            final TextView skuNumTv = (TextView)itemLine.findViewById(R.id.item_sku_qty_edit);
            ImageView skuSubstrBtn = (ImageView)itemLine.findViewById(R.id.sku_substr_btn);
            final String inPos=String.valueOf(i);
            final View  mView = itemLine;
            // SKUs never chosen start at 0 and unselected, and get a false flag so later handlers
            // can unbox it.
            if(!mHashMap.containsKey(sku_id)){//没有选中过
            	skuNumTv.setText("0");
            	skuItemIsSelectedIv.setImageResource(R.drawable.ico_status_cancel);
            	skuStyleIsSelected.put(sku_id, false);
            }else{
            	int checked_qty = mHashMap.get(sku_id).checked_qty;
            	info.checked_qty = checked_qty;
            	int stockQty = StringUtil.str2int(sku_stock_qty);
            	//是否已经选择过,正常显示,显示为已选中，或者未选中
            	if(skuStyleIsSelected.containsKey(sku_id)&&skuStyleIsSelected.get(sku_id)){
            		if("true".equals(mContext.check_qty)){//判断是否要检查库存
            			if(checked_qty > stockQty){
            				if(stockQty <= 0&&pfkdIndex!=2){//库存为负数或者0,变成未选择
            					skuItemIsSelectedIv.setImageResource(R.drawable.ico_status_cancel);
            					mHashMap.remove(sku_id);
            					skuStyleIsSelected.put(sku_id, false);
            					reduceSelected(i_id, checked_qty, num_tv);
                				skuNumTv.setText("0");
            				}else{//把值置成库存值
            					info.checked_qty = stockQty;
            					mHashMap.get(sku_id).checked_qty = stockQty;
            					reduceSelected(i_id, checked_qty - stockQty, num_tv);
            					skuNumTv.setText(""+stockQty);
                				skuItemIsSelectedIv.setImageResource(R.drawable.ico_status_ok);
            				}
            			}else{
            				info.checked_qty = checked_qty;
                    		skuNumTv.setText(""+checked_qty);
                    		skuItemIsSelectedIv.setImageResource(R.drawable.ico_status_ok);
            			}
            		}else{
            			info.checked_qty = checked_qty;
                		skuNumTv.setText(""+checked_qty);
                		skuItemIsSelectedIv.setImageResource(R.drawable.ico_status_ok);
            		}
            	}else{
            		// In mHashMap but not flagged selected: the stale entry is dropped and the row
            		// shows 0; the totals are left unchanged.
            		skuItemIsSelectedIv.setImageResource(R.drawable.ico_status_cancel);
                    mHashMap.remove(sku_id);
            		skuNumTv.setText("0");
            	}
            }
            StringBuilder sb=new StringBuilder();
            sb.append(StringUtil.isEmpty(skuName)?"":skuName+";");
            sb.append("库存:");
            // Wholesale shows the properties and "库存:" with nothing after it; Distribution appends
            // text chosen by stockShowType, and type 0 also appends nothing.
            if("wholesale".equals(mSource)){
            	skuPropertiesTv.setText(sb);
            }else if("Distribution".equals(mSource)){
            	if(stockShowType == 1){//1:可售罄
	            	if(StringUtil.str2int(sku_stock_qty)>0){
	            		sb.append("可售");
	            	}else{
	            		sb.append("不可售");
	            	}
	            }else if(stockShowType == 2){//2:商品可售
	            	sb.append("可售");
	            }else if(stockShowType == 3){//3:显示实际规格库存
	            	sb.append(sku_stock_qty);
	            }
            	skuPropertiesTv.setText(sb);
            }
            // These tags let the click handlers locate this row's quantity view through
            // findViewWithTag on the row.
            skuNumTv.setTag(skuName+"num"+i_id+sku_id);
            skuAddBtn.setTag(skuName+"Add"+i_id+sku_id);
            skuSubstrBtn.setTag(skuName+"Sub"+i_id+sku_id);
            //判断商品的库存如果小于1变灰
			try {
				String check_qty =mContext.check_qty;
				int  stock_qty=StringUtil.str2int(sku_stock_qty);
				// With stock below 1 under stock checking, the overlay is shown and consumes every
				// touch, blocking all controls on this row.
				if(stock_qty<1&&"true".equals(check_qty)&&pfkdIndex!=2){
					View disabled_view = itemLine.findViewById(R.id.item_disabled_view);
					disabled_view.setVisibility(View.VISIBLE);
					disabled_view.setOnTouchListener(new View.OnTouchListener() {  
			            @Override  
			            public boolean onTouch(View v, MotionEvent event) { 
			                return true;  
			            }  
			        }); 
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			} 
            skuAddBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					View mLinearLayout = mView.findViewWithTag(skuName+"num"+i_id+sku_id);
					TextView numEdit = (TextView)mLinearLayout.findViewById(R.id.item_sku_qty_edit);
					String num_str = numEdit.getText().toString();//当前数量
					if(num_str != null && num_str.trim() != null){
						int num = StringUtil.str2int(num_str);
                        // With pfkdIndex 2, adding from -1 or 0 is refused, so quantities there
                        // stay at -1 or below.
                        if(num==-1||num==0){
                            if(pfkdIndex==2){
                                mContext.showToast("退货数量最少为-1");
                                return;
                            }
                        }
						int stock_qty=StringUtil.str2int(sku_stock_qty);
			    		// Stock is checked against the quantity after the increment, so with stock
			    		// 4 a row at 4 cannot go to 5.
			    		if("true".equals(mContext.check_qty)&&(num+1)>stock_qty){
			    			ToastUtil.getInstance().showToast("超出了库存数量");
			    			return;
			    		}
						//先加后判断是否有总数,1是否已经本地选择过,改变架子和itemsum，并且将总sum赋值
						int total_num = 0;
						try{
							// Unboxing a missing sum throws, so the catch seeds 0 and total_num
							// stays 0.
							total_num = itemSum.get(i_id);
						}catch(Exception e){
							itemSum.put(i_id, 0);
						}
						// An unselected row's shown quantity is not yet in the totals, so it is
						// added first; the following lines then swap num for num+1. Selected row:
						// sum 5 with this SKU at 2 gives 6. Unselected row at 3 with sum 5 gives
						// 9.
						if(!skuStyleIsSelected.get(sku_id)){//改变总数和改变状态
							skuItemIsSelectedIv.setImageResource(R.drawable.ico_status_ok);
							skuStyleIsSelected.put(sku_id, true);
							total_num += num;
							total[0]+=num;
						}
						total_num-=num;
						total[0]-=num;
						total_num+=(num+1);
						total[0]+=(num+1);
						itemSum.put(i_id, total_num);//number sum 改变
						num_tv.setText("已选择"+String.valueOf(itemSum.get(i_id))+"件");
						numEdit.setText(num+1+"");
						mContext.setSelectedAmount(total[0]);
						BillSkuInfo temp = null;
						if(mHashMap.containsKey(sku_id)){
							temp= mHashMap.get(sku_id);
						}else{
							temp=new BillSkuInfo();
						}
						// The entry is refreshed from this row's JSON each time, then given the
						// new quantity.
						temp.FillWithData(jsonArray.getJSONObject(Integer.valueOf(inPos)));
						temp.checked_qty=(num+1);
						mHashMap.put(sku_id, temp);
						skuStyleIsSelected.put(sku_id, true);
					}
				}
			});
            skuSubstrBtn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					View mLinearLayout = mView.findViewWithTag(skuName+"num"+i_id+sku_id);
					TextView numEdit = (TextView)mLinearLayout.findViewById(R.id.item_sku_qty_edit);
					String num_str=numEdit.getText().toString();//当前数量
					if(num_str != null && num_str.trim() != null){
						int num=StringUtil.str2int(num_str);
                        // Below 1 the subtract is ignored, unless pfkdIndex is 2, where it may go
                        // negative.
                        if(num<1&&pfkdIndex!=2){
                            return;
                        }
						int total_num = 0;
						//判断是否被选中
						try{
							total_num = itemSum.get(i_id);
						}catch(Exception e){
							itemSum.put(i_id, 0);
						}
						// Same fold-in as the add handler: an unselected row's shown quantity
						// enters the totals before the decrement.
						if(!skuStyleIsSelected.get(sku_id)){//改变总数和改变状态
							skuItemIsSelectedIv.setImageResource(R.drawable.ico_status_ok);
							skuStyleIsSelected.put(sku_id, true);
							total_num += num;
							total[0]+=num;
						}
						JSONObject obj=jsonArray.getJSONObject(Integer.valueOf(inPos));
						// Only reachable when pfkdIndex is 2; it drops the entry so a fresh
						// BillSkuInfo is built for the new negative quantity.
						if(num==0){
							mHashMap.remove(sku_id);
						}
						total_num--;
						total[0]--;
						num--;
						itemSum.put(i_id, total_num);//number sum 改变
						BillSkuInfo temp = null;
						if(mHashMap.containsKey(sku_id)){
							temp= mHashMap.get(sku_id);
						}else{
							temp=new BillSkuInfo();
						}
						// Reaching 0 deselects and removes the SKU; the totals were already
						// reduced, so this row now contributes nothing. For example 1 becomes 0
						// and is deselected.
						if(num<1&&pfkdIndex!=2){
							mHashMap.remove(sku_id);
							skuStyleIsSelected.put(sku_id, false);
							skuItemIsSelectedIv.setImageResource(R.drawable.ico_status_cancel);
						}else{
							temp.FillWithData(obj);
							temp.checked_qty=(num);
							mHashMap.put(sku_id, temp);
						}
						num_tv.setText("已选择"+String.valueOf(itemSum.get(i_id))+"件");
						numEdit.setText(num+"");
						mContext.setSelectedAmount(total[0]);
					}
				}
			});
    	    skuNumTv.setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View v) {
        			// An SKU not yet chosen gets a provisional entry with the shown quantity so
        			// the dialog has an object to edit; the dialog buttons remove it again if the
        			// row is still unselected.
        			BillSkuInfo temp = mHashMap.get(sku_id);
        			if(temp == null){
        				temp = new BillSkuInfo();
        				JSONObject obj=jsonArray.getJSONObject(Integer.valueOf(inPos));
        				temp.checked_qty=StringUtil.str2int(skuNumTv.getText().toString());
            			temp.FillWithData(obj);
            			mHashMap.put(sku_id, temp);
        			}
        			showDialog(pos,sku_id,obj,skuNumTv,skuItemIsSelectedIv,num_tv,temp);
        		}
        	});
    	    skuItemIsSelectedIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					View mLinearLayout = mView.findViewWithTag(skuName+"num"+i_id+sku_id);
					TextView numEdit = (TextView)mLinearLayout.findViewById(R.id.item_sku_qty_edit);
					// Seeds a missing sum so the unboxing below cannot fail.
					if(!itemSum.containsKey(i_id)){
						itemSum.put(i_id,0);
					}
					int itemTotal=itemSum.get(i_id);	//获取到爆款 i_id 记录大小
					int num=StringUtil.str2int(String.valueOf(numEdit.getText()));//获取到itemnum
					boolean isSelected = skuStyleIsSelected.get(sku_id);
					skuStyleIsSelected.put(sku_id,!isSelected);//和样式表的状态取反
					// Selecting adds the shown quantity to both totals, storing an entry only when
					// it is nonzero; deselecting subtracts it and drops the entry, while the shown
					// quantity stays on the row.
					if(skuStyleIsSelected.get(sku_id)){
						total[0]+=num;
						itemTotal+=num;
						itemSum.put(i_id, itemTotal);
						if(num!=0){
							BillSkuInfo temp = new BillSkuInfo();
							temp.FillWithData(jsonArray.getJSONObject(Integer.valueOf(inPos)));
							temp.checked_qty=num;
							mHashMap.put(sku_id, temp);
						}
						skuItemIsSelectedIv.setImageResource(R.drawable.ico_status_ok);
					}else{
						total[0]-=num;
						mHashMap.remove(sku_id);
						itemTotal-=num;
						itemSum.put(i_id, itemTotal);
						skuItemIsSelectedIv.setImageResource(R.drawable.ico_status_cancel);
					}
					mContext.setSelectedAmount(total[0]);
					num_tv.setText("已选择"+String.valueOf(itemSum.get(i_id))+"件");
				}
			});
    	    linearlayout.addView(itemLine);
	    }
	}
	/**
	 * A null list empties the current array in place rather than replacing it; either way the list
	 * is redrawn.
	 */
	public void changeData(JSONArray list){
		if(list==null){
			this.mArry.clear();
		} else {
			this.mArry=list;
		}
		notifyDataSetChanged();
	}
	/**
	 * Sets the stock display mode read by handleSkuList before the redraw, so new rows use it.
	 */
	public void changeData(JSONArray list,int isScan){
		this.stockShowType = isScan;
		changeData(list);
	}
	@SuppressLint({ "InflateParams", "DefaultLocale", "RtlHardcoded" })
	private void showDialog(final int pos,final String sku_id,final JSONObject obj,final TextView view,final ImageView iv,final  TextView tv2,final BillSkuInfo skuInfo) {
		final String i_id = obj.getString("i_id");
		adb = new AlertDialog.Builder(mContext);
		adb.setTitle("修改商品数量");
		View vPop = inflater.inflate(R.layout.dialog_update_wholesale_sku_pq, null);
		ImageView skuAddBtn = (ImageView) vPop.findViewById(R.id.sku_wholesale_add_btn);
		ImageView skuSubstrBtn = (ImageView) vPop.findViewById(R.id.sku_wholesale_substr_btn);
		final TextView priceEdit = (TextView) vPop.findViewById(R.id.item_wholesale_sku_price);
		final EditText qtyEdit = (EditText) vPop.findViewById(R.id.item_wholesale_sku_qty_edit);
		double sale_price =Double.parseDouble(String.valueOf(obj.getString("sale_price")));//售价
		// Shows sale_price rounded half-up to two decimals behind a "¥" sign, for example 12.5
		// becomes "¥12.50"; the confirm handler strips that sign to read it back.
		priceEdit.setText("¥"+new BigDecimal(sale_price).setScale(2, RoundingMode.HALF_UP).toString());
		qtyEdit.setText(StringUtil.str2int(view.getText().toString())+"");//选择数量
		// Captured when the dialog opens, so confirm can swap the old quantity for the new one in
		// the totals.
		final int beforeNum = skuInfo.checked_qty;//获取当前已经选择的值
		adb.setView(vPop);
		adb.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					mContext .hideInputSoft(qtyEdit);
					dialog.cancel();
					adb=null;
					// Drops the provisional entry made by the quantity view's click when the row
					// is not selected; a valid quantity below re-adds it.
					if(!Boolean.TRUE.equals(skuStyleIsSelected.get(sku_id))){
						mHashMap.remove(sku_id);
					}
					String priceStr = priceEdit.getText().toString();//返回出来是带"¥"字符串
					if(StringUtil.isEmpty(priceStr)){
						skuInfo.sale_price=0;
					}else{
						priceStr = priceStr.substring(1);//取掉"¥"
						BigDecimal temp = new BigDecimal(priceStr);
						float price = temp.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
						skuInfo.sale_price=price;
					}
					String qty_Str = qtyEdit.getText().toString();
					// An empty quantity only zeroes checked_qty and leaves the totals and the row
					// unchanged.
					if(StringUtil.isEmpty(qty_Str)){
						skuInfo.checked_qty=0;
					}else{
						int qty = Integer.parseInt(qty_Str);
						if(pfkdIndex==2&&qty >= 0){
							mContext.showToast("退货数量最少为-1");
							return;
						}else if("true".equals(mContext.check_qty)&&StringUtil.str2int(obj.getString("stock_qty")) < qty&&pfkdIndex!=2){
							mContext.showToast("抱歉，该商品库存不足！");
					    	if(mHashMap.containsKey(sku_id)){
								mHashMap.remove(sku_id);
							}
							if(skuStyleIsSelected.containsKey(sku_id)&&skuStyleIsSelected.get(sku_id)){
								skuStyleIsSelected.put(sku_id, false);
								iv.setImageResource(R.drawable.ico_status_cancel);
								view.setText("0");
								reduceSelected(i_id, beforeNum, tv2);
							}
							return;
						}else if(qty>9999){
							mContext.showToast("开单商品数量最大9999");
							return;
						}else{
							skuInfo.checked_qty=qty;
							if(itemSum.get(i_id) ==null){
								itemSum.put(i_id, 0);
							}
							int sum = 0;
							// A selected row replaces its old quantity, an unselected one adds the
							// new quantity in full; for example sum 10, before 3 and new 7 give
							// 14.
							if(skuStyleIsSelected.containsKey(sku_id)&&skuStyleIsSelected.get(sku_id)){
								sum = itemSum.get(i_id) - beforeNum +qty;
								total[0] = total[0] - beforeNum + qty;
							}else{
								sum = itemSum.get(i_id) + qty;
								total[0] += qty;
							}
							itemSum.put(i_id, sum);
							mContext.setSelectedAmount(total[0]);
							tv2.setText("已选择"+String.valueOf(itemSum.get(i_id))+"件");
							view.setText(qty+"");
							// A confirmed quantity below 1 deselects the SKU, its old quantity
							// having already left the totals above; pfkdIndex 2 keeps negative
							// quantities selected.
							if(skuInfo.checked_qty<1&&pfkdIndex!=2){
								mHashMap.remove(sku_id);
								skuStyleIsSelected.put(sku_id, false);
								iv.setImageResource(R.drawable.ico_status_cancel);
							}else{
								mHashMap.put(sku_id, skuInfo);
								skuStyleIsSelected.put(sku_id, true);
								iv.setImageResource(R.drawable.ico_status_ok);
							}
						}
					}
					
				} catch (NumberFormatException e) {
					e.printStackTrace();
					mContext.showToast("请输入正确格式");
				}
				// Reached only after a successful confirm or a format error; the early returns
				// skip it.
				mContext.playEnd();
			}
		});
		adb.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mContext.hideInputSoft(qtyEdit);
				dialog.cancel();
				if(!Boolean.TRUE.equals(skuStyleIsSelected.get(sku_id))){
					mHashMap.remove(sku_id);
				}
			}
		});
		// Not cancelable, so the dialog only closes through its buttons, both of which clean up
		// the provisional entry.
		adb.setCancelable(false);
		adb.show();
		
		
		skuAddBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String qty_Str = qtyEdit.getText().toString();
				if(StringUtil.isEmpty(qty_Str))qty_Str="0";
				int newValue = 0;
				// Same refusal as the row's add button: when pfkdIndex is 2 the field cannot rise
				// from -1 or 0.
				if(Integer.parseInt(qty_Str)==-1||Integer.parseInt(qty_Str)==0){
					 if(pfkdIndex==2){
						 mContext.showToast("退货最少数量为-1");
						 return ;
					 }
				}
			    newValue = (StringUtil.isEmpty(qty_Str)) ? 1:Integer.parseInt(qty_Str)+1;
				if("true".equals(mContext.check_qty)&&StringUtil.str2int(obj.getString("stock_qty")) < newValue&&pfkdIndex!=2){
					mContext.showToast("抱歉，该商品库存不足！");
					return;
				}else if(newValue>9999){
					mContext.showToast("开单商品数量最大9999");
					return;
				}
				qtyEdit.setText(String.valueOf(newValue));
			}
		});
		skuSubstrBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String qty_Str = qtyEdit.getText().toString();
				int newValue = 0;
				if(!StringUtil.isEmpty(qty_Str)) {
					// skuInfo.stock_qty of 0 or less disables decrementing, except when pfkdIndex
					// is 2; an empty field resets to 0.
					if(skuInfo.stock_qty <=0&&pfkdIndex!=2)return;//库存为0时候，点击无效
					newValue = Integer.parseInt(qty_Str)-1;
					// Outside pfkdIndex 2 the value is held at 0, with a toast, so 1 becomes 0 and
					// 0 stays 0.
					if(newValue == 0||newValue < 0){
						if(pfkdIndex!=2){
							mContext.showToast("开单商品数量不能小于0");
							newValue=0;
						}
					}
				}
				qtyEdit.setText(String.valueOf(newValue));
			}
		});
	}
	/**
	 * Appends every current selection to skuList and returns that same list instance each call.
	 */
	public List<BillSkuInfo> getSelectedData(){
		Set<String> sets=mHashMap.keySet();
		for(String key:sets){
			skuList.add(mHashMap.get(key));
		}
		return skuList;
	}
	public void clearItemState(){
		// Marks every style collapsed, so the next redraw rebuilds none of their SKU rows.
		itemIsOpen.clear();
	}
	/**
	 * Empties the selection, sums, flags, cache, arrows and result list; total[0] and the SKU
	 * array are not touched.
	 */
	public void clearCacheData(){
		mHashMap.clear();
		itemSum.clear();
		skuStyleIsSelected.clear();
		cacheData.clear();
		itemIsOpen.clear();
		ImageViewMap.clear();
		skuList.clear();
	}
}
