/*
 * Builds a sort-option popup over a supplied layout in which the check boxes act as one radio
 * group. Each box carries a Tag with its position in CheckBoxs, its header label and a sort
 * direction. initRadioBtn wires every box once at construction. onClick moves the single checked
 * state and the highlighted header, then reports the label text, the label's sort key and the
 * direction to the OnSortSelectListener. lastIndex and lastTipText are the state that onClick and
 * reset both use to undo the previous choice.
 */
package com.tortarel.JustErp.app.mobile.page.stock;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.view.MPopWindow;

import java.util.ArrayList;

/**
 * 库存排序窗口
 *
 */
public class StockOrderWindow extends MPopWindow implements View.OnClickListener{
	/**
	 * Holds the sort boxes in the order they are added; a box's Tag.index must equal its position
	 * here, because onClick and reset look boxes up by that index.
	 */
	private ArrayList<CheckBox> CheckBoxs;
	private TextView usableText;
	private TextView actualText;
	private TextView amountText;
	private TextView purchaseOnLineText;
	private TextView orderOwnText;
	private TextView safeLimitText;
	private TextView tv_qty;
	private TextView tv_max_qty;
	private TextView tv_min_qty;
	private TextView mTvOrderAble;
	private TextView mTVInstoreNum;
	//标记当前选中项的标签
	private TextView lastTipText;
	private LinearLayout ll_stock;
	private LinearLayout ll_stock_wms;
	/**
	 * Assigned by the four-argument constructor before initRadioBtn runs, since instoreNumView
	 * reads it during that call.
	 */
	private boolean isInstoreNum=false;
	/**
	 * Receives each choice made in onClick; when null, clicks still update the boxes but nothing
	 * is reported.
	 */
	OnSortSelectListener onSortSelectListener;
	/**默认排序*/
	public final static int SORT_DEFAULT=0;
	/**升序*/
	public final static int SORT_UP=1;
	/**降序*/
	public final static int SORT_DOWN=2;
	//当前选中的CheckBox索引

	int lastIndex=0;

	/**
	 * Sort keys stored as tags on the header labels and passed to the listener. Entries 0 and 9, 1
	 * and 6, and 5 and 8 repeat, so different labels send the same key: both actualText and tv_qty
	 * send qty. Index 10 is used only when the in-store option is on.
	 */
	private static final String[] sortTagArray={
			"order_able",
			"qty",
			"amount",
			"purchase_qty",//在途
			"order_lock",
			"min_qty",
			"qty",//item 额外 实际库存
			"max_qty",
			"min_qty",
			"order_able",
			"in_qty"//在库数
	};
	/**
	 * Shows or hides the parent view of amountText; the amount boxes stay in CheckBoxs either way.
	 */
	public void setHasAmountSort(boolean hasAmountSort){
		View parent = (View) amountText.getParent();
		if(hasAmountSort){
			parent.setVisibility(View.VISIBLE);
		}else{
			parent.setVisibility(View.GONE);
		}
	}

	public StockOrderWindow(View customView, Activity context,boolean isWMSCoid) {
		this(customView,context,isWMSCoid,false);
	}

	public StockOrderWindow(View customView, Activity context,boolean isWMSCoid,boolean isInstoreNum) {
		super(customView, context);
		this.isInstoreNum=isInstoreNum;
		initRadioBtn(customView,isWMSCoid);
	}

	private void initRadioBtn(View customView,boolean isWMSCoid){
		ll_stock = (LinearLayout)customView.findViewById(R.id.ll_stock);
		ll_stock_wms = (LinearLayout)customView.findViewById(R.id.ll_stock_wms);
		// Exactly one of the two containers is visible: the WMS one when isWMSCoid is true, the
		// other one otherwise.
		ll_stock.setVisibility(isWMSCoid?View.GONE:View.VISIBLE);
		ll_stock_wms.setVisibility(isWMSCoid?View.VISIBLE:View.GONE);
		usableText = (TextView)customView.findViewById(R.id.tv_stock_uasble);
		actualText = (TextView)customView.findViewById(R.id.tv_stock_actual);
		amountText = (TextView)customView.findViewById(R.id.tv_stock_amount);
		purchaseOnLineText = (TextView)customView.findViewById(R.id.tv_purchase_online);
		orderOwnText = (TextView)customView.findViewById(R.id.tv_order_own);
		safeLimitText = (TextView)customView.findViewById(R.id.tv_limit_safe);
		mTvOrderAble = (TextView)customView.findViewById(R.id.tv_order_able);
		tv_qty = (TextView)customView.findViewById(R.id.tv_qty);
		tv_max_qty = (TextView)customView.findViewById(R.id.tv_max_qty);
		tv_min_qty = (TextView)customView.findViewById(R.id.tv_min_qty);
		
		// Each label's tag is its sort key; onClick reads it back with a String cast, so these
		// tags must stay strings.
		usableText.setTag(sortTagArray[0]);
		actualText.setTag(sortTagArray[1]);
		amountText.setTag(sortTagArray[2]);
		purchaseOnLineText.setTag(sortTagArray[3]);
		orderOwnText.setTag(sortTagArray[4]);
		safeLimitText.setTag(sortTagArray[5]);
		tv_qty.setTag(sortTagArray[6]);
		tv_max_qty.setTag(sortTagArray[7]);
		tv_min_qty.setTag(sortTagArray[8]);
		mTvOrderAble.setTag(sortTagArray[9]);
		CheckBoxs = new ArrayList<CheckBox>();

		// Box 0 is the default option; its Tag has no label, which onClick treats as the default
		// sort.
		CheckBox box=(CheckBox)customView.findViewById(R.id.box_default);
		box.setTag(new Tag(0, null, SORT_DEFAULT));
		CheckBoxs.add(box);
		
		box=(CheckBox)customView.findViewById(R.id.box_up_usablestock);
		box.setTag(new Tag(1, usableText, SORT_UP));
		CheckBoxs.add(box);
		box=(CheckBox)customView.findViewById(R.id.box_down_usablestock);
		box.setTag(new Tag(2, usableText, SORT_DOWN));
		CheckBoxs.add(box);

		box=(CheckBox)customView.findViewById(R.id.box_up_shijistock);
		box.setTag(new Tag(3, actualText, SORT_UP));
		CheckBoxs.add(box);
		box=(CheckBox)customView.findViewById(R.id.box_down_shijistock);
		box.setTag(new Tag(4, actualText, SORT_DOWN));
		CheckBoxs.add(box);


		box=(CheckBox)customView.findViewById(R.id.box_up_onwaystock);
		box.setTag(new Tag(5, purchaseOnLineText, SORT_UP));
		CheckBoxs.add(box);
		box=(CheckBox)customView.findViewById(R.id.box_down_onwaystock);
		box.setTag(new Tag(6, purchaseOnLineText, SORT_DOWN));
		CheckBoxs.add(box);

		box=(CheckBox)customView.findViewById(R.id.box_up_orderownstock);
		box.setTag(new Tag(7, orderOwnText, SORT_UP));
		CheckBoxs.add(box);
		box=(CheckBox)customView.findViewById(R.id.box_down_orderownstock);
		box.setTag(new Tag(8, orderOwnText, SORT_DOWN));
		CheckBoxs.add(box);


		box=(CheckBox)customView.findViewById(R.id.box_up_limitstock);
		box.setTag(new Tag(9, safeLimitText, SORT_UP));
		CheckBoxs.add(box);
		box=(CheckBox)customView.findViewById(R.id.box_down_limitownstock);
		box.setTag(new Tag(10, safeLimitText, SORT_DOWN));
		CheckBoxs.add(box);


		box=(CheckBox)customView.findViewById(R.id.box_up_amount);
		box.setTag(new Tag(11, amountText, SORT_UP));
		CheckBoxs.add(box);
		box=(CheckBox)customView.findViewById(R.id.box_down_amount);
		box.setTag(new Tag(12, amountText, SORT_DOWN));
		CheckBoxs.add(box);

		//tv_qty && tv_max_qty && tv_min_qty
		box=(CheckBox)customView.findViewById(R.id.box_up_qty);
		box.setTag(new Tag(13, tv_qty, SORT_UP));
		CheckBoxs.add(box);
		box=(CheckBox)customView.findViewById(R.id.box_down_qty);
		box.setTag(new Tag(14, tv_qty, SORT_DOWN));
		CheckBoxs.add(box);
		box=(CheckBox)customView.findViewById(R.id.box_up_max_qty);
		box.setTag(new Tag(15, tv_max_qty, SORT_UP));
		CheckBoxs.add(box);
		box=(CheckBox)customView.findViewById(R.id.box_down_max_qty);
		box.setTag(new Tag(16, tv_max_qty, SORT_DOWN));
		CheckBoxs.add(box);
		box=(CheckBox)customView.findViewById(R.id.box_up_min_qty);
		box.setTag(new Tag(17, tv_min_qty, SORT_UP));
		CheckBoxs.add(box);
		box=(CheckBox)customView.findViewById(R.id.box_down_min_qty);
		box.setTag(new Tag(18, tv_min_qty, SORT_DOWN));
		CheckBoxs.add(box);
		//订货可用
		box=(CheckBox)customView.findViewById(R.id.box_up_order_able);
		box.setTag(new Tag(19, mTvOrderAble, SORT_UP));
		CheckBoxs.add(box);
		box=(CheckBox)customView.findViewById(R.id.box_down_order_able);
		box.setTag(new Tag(20, mTvOrderAble, SORT_DOWN));
		CheckBoxs.add(box);
		// Runs before the loop below so that the optional in-store boxes also get the button image
		// and the click handler.
		instoreNumView();
		//启动一些初始值，方便显示
		CheckBoxs.get(0).setChecked(true);
		for(int i=0;i<CheckBoxs.size();i++){
			CheckBox checkBox = CheckBoxs.get(i);
			ViewUtil.setRightBtnImg(checkBox,5,0,10,14);
			checkBox.setOnClickListener(this);
		}
	}

	/**
	 * Unchecks the box at lastIndex and then checks the clicked one, so clicking the box that is
	 * already checked leaves it checked. For example, a click on the box tagged (4, actualText,
	 * SORT_DOWN) highlights actualText and reports its text, the key qty and 2. A click on box 0
	 * reports the fixed default label, an empty key and 0.
	 */
	@Override
	public void onClick(View arg0) {
		Tag tag=(Tag)arg0.getTag();
		if(tag!=null){
			int index=tag.index;
			CheckBoxs.get(lastIndex).setChecked(false);
			CheckBoxs.get(index).setChecked(true);
			lastIndex=index;
			// Clears the previous header highlight first; after the default box is chosen,
			// lastTipText still points to the old label, but that label is no longer selected.
			if(lastTipText!=null){
				lastTipText.setSelected(false);
			}
			String tipText="";
			String sortTag="";
			if(tag.orderTipText!=null){
				tag.orderTipText.setSelected(true);
				lastTipText= tag.orderTipText;
				tipText=tag.orderTipText.getText().toString();
				sortTag=(String) tag.orderTipText.getTag();
			}else{
				tipText="默认排序";
			}
			if(onSortSelectListener!=null){
				onSortSelectListener.onSortSelect(tipText,sortTag,tag.sortIndex);
			}
		}
	}


	public void setOnSortSelectListener(OnSortSelectListener sortSelectListener){
		onSortSelectListener=sortSelectListener;
	}

	/**
	 * Returns the boxes to the default option without calling the listener.
	 */
	public void reset(){
		CheckBoxs.get(lastIndex).setChecked(false);
		if(lastTipText!=null){
			lastTipText.setSelected(false);
		}
		CheckBoxs.get(0).setChecked(true);
		lastIndex=0;
	}
	public interface OnSortSelectListener{
		/**
		 * 排序选择
		 * @param orderTip 提示文字
		 * @param order 排序标签
		 * @param sortType 排序类型
		 */
		void onSortSelect(String orderTip,String order,int sortType);


	}
	/**在库数排序选项**/
	private void instoreNumView() {
		// Looks views up through the inherited view field rather than customView. It appends boxes
		// with indexes 21 and 22, which match their list positions only because the 21 base boxes
		// were added first.
		if(isInstoreNum){
			mTVInstoreNum = (TextView) view.findViewById(R.id.tvInstoreNum);
		mTVInstoreNum.setTag(sortTagArray[10]);
		CheckBox box=(CheckBox)view.findViewById(R.id.box_up_instorenum);
		box.setTag(new Tag(21, mTVInstoreNum, SORT_UP));
		CheckBoxs.add(box);
		box=(CheckBox)view.findViewById(R.id.box_down_instorenum);
		box.setTag(new Tag(22, mTVInstoreNum, SORT_DOWN));
		CheckBoxs.add(box);
		}
		if(mTVInstoreNum!=null){
			((View)mTVInstoreNum.getParent()).setVisibility(isInstoreNum?View.VISIBLE:View.GONE);
		}
	}
	/**
	 * Data attached to each sort box: index is its position in CheckBoxs, sortIndex is one of
	 * SORT_DEFAULT, SORT_UP or SORT_DOWN, and orderTipText is the header to highlight, which is
	 * null for the default box.
	 */
	public class Tag{
		public Tag(int _index, TextView tipText, int sortindex) {
			index=_index;
			sortIndex=sortindex;
			orderTipText=tipText;
		}
		/**选择项索引*/
		public int index=0;
		/**排序属性，标志正序或者逆序*/
		public int sortIndex=0;
		public TextView orderTipText;
	}
}
