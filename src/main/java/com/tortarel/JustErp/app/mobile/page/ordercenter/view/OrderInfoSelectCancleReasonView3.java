/*
 * Shows a centered dialog where the user picks one reason from a checkbox list and may type a
 * remark, then hands control back to the hosting AllOrderInfoActivity. The constructor builds the
 * dialog and fills the shared mdata list from one of two sources. For the cancel-order title it
 * uses a fixed array. For the exception title it sends a server request, and the reply is appended
 * to that same list later. SimpleListAdapter draws mdata and uses changeData to keep at most one
 * row selected. getSelectedItem and getRemark are public, so the choice and the typed text can be
 * read once confirm is pressed.
 */
package com.tortarel.JustErp.app.mobile.page.ordercenter.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.ordercenter.activity.AllOrderInfoActivity;
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.AllOrderInfoSearchShopInfo;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class OrderInfoSelectCancleReasonView3 {
	private WindowManager.LayoutParams lp;
	private PopupWindow mPopupWindow;
	private LinearLayout mPopview;
	private LinearLayout menuPop;
	
	private TextView mPopview_title, mPopview_sure;
	private ListView mPopview_lv;
	private EditText mPopview_et;
	private SimpleListAdapter mAdapter;
	private List<String> mList = new ArrayList<String>();
	private List<AllOrderInfoSearchShopInfo> mdata = new ArrayList<AllOrderInfoSearchShopInfo>();
	/**
	 * Fixed reasons used for the cancel-order title; setData gets a null match string, so every
	 * row starts unselected.
	 */
	private String[] mReasonList = {"商品缺货","客户申请取消","测试订单","重复订单","逾期未支付","无效订单"};
	private AllOrderInfoActivity mActivity;
	private AlertDialog builder;
	@SuppressWarnings("deprecation")
	public OrderInfoSelectCancleReasonView3(final Context context,final String title, final String nowStatus) {
		mActivity = (AllOrderInfoActivity) context;
		builder=new AlertDialog.Builder(context).create();
        // The dialog is shown before its window content is replaced, because AlertDialog installs
        // its own layout when first shown; the findViewById calls below then resolve against the
        // custom layout.
        builder.show();
        builder.getWindow().setContentView(R.layout.view_popupwindow_orderinfo_selectreason);
        android.view.Window window = builder.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // AlertDialog windows can carry FLAG_ALT_FOCUSABLE_IM, which blocks the soft keyboard;
        // clearing it lets the remark EditText take input.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        
        mPopview_title = (TextView)builder.findViewById(R.id.orderinfo_selectreason_popview_title);
        mPopview_lv = (ListView)builder.findViewById(R.id.orderinfo_selectreason_popview_lv);
        mPopview_sure = (TextView)builder.findViewById(R.id.orderinfo_selectreason_popview_ok);
        mPopview_delete = (ImageView)builder.findViewById(R.id.orderinfo_selectreason_popview_delete);
        mPopview_et = (EditText) builder.findViewById(R.id.orderinfo_selectreason_popview_et);
        if("转异常原因".equals(title)){
        	// The request is asynchronous, so the adapter below starts on the still-empty mdata
        	// and rows appear when the callback appends to that list.
        	getQuestionReason(nowStatus);
        }else if("取消订单原因".equals(title)){
        	mdata = setData(mReasonList,null);
        }
		
		mPopview_title.setText(title);
		// The adapter keeps a reference to the same list object as mdata, which is why setData
		// adds to that list instead of building a new one.
		mAdapter = new SimpleListAdapter(context, mdata);
		mPopview_lv.setAdapter(mAdapter);
		
		mPopview_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if("转异常原因".equals(title)){
					// The exception title needs a selected reason or a non-empty remark; otherwise
					// a toast is shown and the early return keeps the dialog open. Titles matching
					// neither branch just dismiss.
					if(TextUtils.isEmpty(getSelectedItem()) && TextUtils.isEmpty(getRemark())){
						try {
				        	mActivity.showToast("请选择异常原因");
						} catch (Exception e) {
							e.printStackTrace();
						}
						return;
					}
					mActivity.switchException(false);
				}else if("取消订单原因".equals(title)){
					mActivity.cancleOrder(false);
				}
				builder.dismiss();
			}
		});
		mPopview_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.dismiss();
			}
		});
	}
	private ImageView mPopview_delete;
	/**
	 * Appends one row per string to mdata and returns mdata itself. A row is selected only when
	 * its text equals findStr, so a null or empty findStr selects none. Example: ["A","B"] with
	 * "B" gives A unselected and B selected.
	 */
	private List<AllOrderInfoSearchShopInfo> setData(String[] mList2,String findStr) {
		for(int a = 0; a < mList2.length; a++){
			AllOrderInfoSearchShopInfo bInfo = new AllOrderInfoSearchShopInfo();
			bInfo.shop_name = mList2[a];
			if(!StringUtil.isEmpty(findStr) && findStr.equals(bInfo.shop_name)){
				bInfo.isSelected = true;
			}else{
				bInfo.isSelected = false;
			}
			mdata.add(bInfo);
		}
		return mdata;
	}
	/**
	 * Clears every flag, then sets only the one at positon, giving single selection; an
	 * out-of-range positon leaves nothing selected.
	 */
	private void changeData(int positon) {
		for(int a = 0; a < mdata.size(); a ++){
			mdata.get(a).isSelected = false;
			if(positon == a){
				mdata.get(a).isSelected = true;
			}
		}
	}
	/**
	 * Returns the text of the first selected row, or "" when none is selected; the exception
	 * confirm check treats "" as no choice.
	 */
	public String getSelectedItem(){
		for(int a = 0; a < mdata.size(); a ++){
			if(mdata.get(a).isSelected){
				return mdata.get(a).shop_name;
			}
		}
		return "";
	}
	/**
	 * Returns the typed remark, or "" when the EditText has no text object.
	 */
	public String getRemark(){
		if(mPopview_et.getText() != null){
			return mPopview_et.getText().toString();
		}
		return "";
	}
	
	class SimpleListAdapter extends BaseAdapter {
		private List<AllOrderInfoSearchShopInfo> mData;
		private Context mContext;
		public SimpleListAdapter(Context context, List<AllOrderInfoSearchShopInfo> data) {
			this.mContext = context;
			this.mData = data;
		}
		class HoldView {
			public CheckBox chechBox;
			public ImageView icon;
			public DefinedCheckBox skuImg;
		}
		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Each call inflates a fresh row and holder instead of reusing convertView, so the
			// listener below always binds to this position's bean.
			final HoldView holdView = new HoldView();
			View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_layout_ordercenter_popwindow, null);
			final AllOrderInfoSearchShopInfo mBean = mData.get(position);
			holdView.chechBox = (CheckBox)itemView.findViewById(R.id.view_checkbox);
			holdView.icon = (ImageView)itemView.findViewById(R.id.view_image);
			holdView.chechBox.setText(""+mBean.shop_name);
			// The checked state is restored before the listener is attached, so redrawing a row
			// does not fire onCheckedChanged.
			holdView.chechBox.setChecked(mBean.isSelected);
			if(mBean.isSelected){
				holdView.icon.setImageResource(R.drawable.duihao);
			}else{
				holdView.icon.setImageDrawable(null);
			}
			holdView.chechBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					try {
						if(holdView.chechBox.isChecked()){
							holdView.icon.setImageResource(R.drawable.duihao);
							mBean.isSelected = true;
							mList.clear();
							// changeData clears the other rows and notifyDataSetChanged redraws
							// them, so at most one box stays checked. Unchecking clears only this
							// row and can leave nothing selected.
							changeData(position);
							notifyDataSetChanged();
						}else{
							holdView.icon.setImageDrawable(null);
							mBean.isSelected = false;
						}
					} catch (Exception e) {
						// If anything above throws, only the icon is cleared and the bean's
						// isSelected is left as it was.
						holdView.icon.setImageDrawable(null);
					}
				}
			});
			return itemView;
		}
	}
	/**
	 * findStr is the constructor's nowStatus and decides which returned reason is preselected.
	 */
	private void getQuestionReason(final String findStr){
		JustRequestUtil.post(mActivity, "/mobile/service/order/order.aspx", "LoadUserQuestionType", new RequestCallBack<ArrayList<String>>() {
			@Override
			public void onSuccess(ArrayList<String> data, String msg) {
				// Empty replies are ignored, and so are replies that arrive after the dialog was
				// dismissed.
				if(!CommonUtil.isEmptyList(data) && builder.isShowing()){
					try {
						String[] resultTemp = new String[data.size()];
						data.toArray(resultTemp);
						String shopName = "";
						
						// Preselection uses findStr when given, else the first entry. With
						// ["A","B"] and an empty findStr, A is selected; with findStr "C", which
						// is not in the list, nothing is selected.
						if(StringUtil.isEmpty(findStr)){
							if(resultTemp.length > 0){
								shopName = resultTemp[0];
							}
						}else{
							shopName = findStr;
						}
						mdata = setData(resultTemp, shopName);
						mAdapter.notifyDataSetChanged();
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int flag, String msg) {
				// On failure DialogJst shows the message and the dialog stays open with the rows
				// it already has.
				DialogJst.showError(mActivity, msg, 2);
			};
		});
	}
}
