/*
 * Binds a barcode to a product in two steps. First the user types or scans a product code, and the
 * AutoLoadSkuInfo reply fills the product panel and stores skuId and the barcode already bound.
 * Then a barcode entered in the second field is sent with that skuId through BindSkuCode. An
 * already bound barcode, or an empty entry that clears the binding, goes through a confirmation
 * pop-up first. reset() returns every field and state value to the starting point, and camera
 * scans come back through onActivityResult with request code 7.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.lib.logic.activity.CaptureActivity;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.style.view.MPopWindow;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ErpSkuCodeBindActivity extends ErpBaseActivity{

	/**
	 * Set only when AutoLoadSkuInfo succeeds for a product that is not a combine; reset() empties
	 * it, and SetSkuCode sends whatever it holds at that moment.
	 */
	private String skuId = "";
	/**
	 * Barcode the server reports as already bound to the loaded product; when non-empty, a new
	 * barcode entry asks to overwrite instead of binding directly.
	 */
	private String skuCode = "";
	private EditText et_sku; //商品编码
	private Button clearBtn; // 清除绑定
	private Button btn_reset; //重置
	private TextView tv_skuCode; //商品条形码
	private TextView tv_last_sku; //上一个  
	private TextView titleTxt; // 顶部标题
	private TextView infoBinTxt; //相关信息
	private ImageView mScan; //扫描
	private EditText et_skuCode;
	/**
	 * Chosen before the confirm window or SetSkuCode runs, and read only to pick the success
	 * toast, "清除成功" versus "绑定成功".
	 */
	private boolean isClear = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_erp_sku_code_bind);
		initComponse();
		initValue();
	}
	protected MPopWindow mMPopWindow;
	protected View v;
	public ImageView iv_scan; // 扫描
	public ImageView clear_goods_no_btn; // 清除按钮；
	public ImageView skuImg; // 商品主图
	private TextView skuIdText; // 商品编码
	private TextView infoText; // 商品信息
	
	private void initValue(){
		titleTxt.setText("商品条形码绑定");
	}
	
	private void initComponse(){
		//初始化控件
		titleTxt = ((TextView) findViewById(R.id.top_title));
		
		et_sku = (EditText) findViewById(R.id.et_sku);
		et_skuCode = (EditText) findViewById(R.id.et_skuCode);
		skuIdText=(TextView)findViewById(R.id.menu_item_sku);
		infoText=(TextView)findViewById(R.id.menu_item_info);
		skuImg=(ImageView)findViewById(R.id.sku_item_img);
		titleTxt = (TextView) findViewById(R.id.top_title);
		infoBinTxt = (TextView) findViewById(R.id.info_bin_text);
		mScan = (ImageView) findViewById(R.id.skulist_scan);
		clearBtn = (Button) findViewById(R.id.clear_bin_bind_btn);
		btn_reset = (Button) findViewById(R.id.btn_reset);
		
		tv_skuCode = (TextView) findViewById(R.id.tv_skuCode);
		tv_last_sku = (TextView) findViewById(R.id.tv_last_sku);

		clear_goods_no_btn = (ImageView) findViewById(R.id.clear_goods_no_btn);// 清空货号
		iv_scan = (ImageView) findViewById(R.id.iv_scan);// 扫描
		// The workflow starts at the product code field, so it takes focus first.
		setFocus(et_sku);
		addEditChangTextListener(et_sku);
		addEditChangTextListener(et_skuCode);

		//输入完之后的回车事件
		et_sku.setOnEditorActionListener(mEditActionListener);
		et_skuCode.setOnEditorActionListener(mEditActionListener);
		//重置
		btn_reset.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				reset();
			}
		});
		//清空货号
		clear_goods_no_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				et_sku.setText("");
			}
		});
		//摄像头扫描
		iv_scan.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				//摄像头
				Intent intent = new Intent();
				intent.setClass(ErpSkuCodeBindActivity.this, CaptureActivity.class);
				intent.putExtra("from", "js");
				intent.putExtra("jsFun", "");
				// Request code 7 must match the check in onActivityResult, or the scan result is
				// ignored.
				startActivityForResult(intent,7);
				overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
			}
		});
	}
	//输入完之后的回车事件
	TextView.OnEditorActionListener mEditActionListener = new TextView.OnEditorActionListener(){
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Both input fields share this listener, so the view id picks the step; true is
			// returned in every branch, so the editor action is consumed even when nothing is
			// sent.
			if (isKeyEnter(actionId, event)) {
				String strSkuCode = v.getText().toString();
				if(v.getId()==et_sku.getId()){
					// An empty product code sends nothing, and a false checkSkuId result also
					// stops here.
					if (!StringUtil.isEmpty(strSkuCode)) {
						if(!checkSkuId(strSkuCode)) return true;
						final String newSkuId = Utility.formatSkuEx(et_sku);
						List<Object> list = new ArrayList<Object>();
						// AutoLoadSkuInfo takes calcScanSkuId(newSkuId) first and the formatted
						// newSkuId second; keep this order. skuId takes newSkuId only once the
						// product is accepted.
						list.add(calcScanSkuId(newSkuId));
						list.add(newSkuId);
						WMSHttpUtil.postObject("/app/wms/Combine.aspx", "AutoLoadSkuInfo", list, ErpSkuCodeBindActivity.this, new Handler() {
							@Override
							public void handleMessage(Message msg) {
								AjaxInfo ai = (AjaxInfo) msg.obj;
								if (ai.IsSuccess) {
									JSONObject  oc=JSONObject.parseObject(ai.SrcReturnValue);
									// A combine product is rejected before skuId is assigned, so
									// skuId keeps whatever value it had before this lookup.
									if(oc.containsKey("SkuType") && oc.getString("SkuType").equalsIgnoreCase("combine"))
									{
										showToast("商品条形码绑定不支持组合装");
										et_sku.setText("");
										setFocus(et_sku,true);
										setFocus(et_skuCode,false);
										return ;
									}
									// Assigned inside the reply handler, so until the reply
									// arrives skuId still holds the previous product or the empty
									// string.
									skuId = newSkuId;
									skuIdText.setText(oc.getString("SkuId")+"("+oc.getString("name")+")");
									infoText.setText(oc.getString("IId")+" "+oc.getString("PropertiesValue"));
									if(!StringUtil.isEmpty(oc.getString("pic"))){
										gotoShowImgActUrl( oc.getString("pic"), skuImg, false);
									}
									// Decides the next step: if SkuCode comes back as "B2", typing
									// a new barcode opens the "是否覆盖" confirmation; if it is empty,
									// the barcode is bound at once.
									skuCode = oc.getString("SkuCode");
									tv_skuCode.setText(skuCode);
									
									setFocus(et_sku,false);
									setFocus(et_skuCode,true);
									
								}else {
									// A failed lookup resets the whole screen, including skuId and
									// skuCode, before the error dialog appears.
									et_sku.setText("");
									reset();
									DialogJst.showError(mBaseActivity, ai.ErrorMsg, 3);
								}
							}
						});
					}

				}else if(v.getId()==et_skuCode.getId()){
					if(!StringUtil.isEmpty(strSkuCode)){
						if(!checkSkuId(strSkuCode)) return true;
						// A non-empty barcode is a bind, never a clear, so the flag is lowered
						// before either path.
						isClear = false;
						if(!StringUtil.isEmpty(skuCode)) {
							showConfirmWindow(strSkuCode);//提示
						}else {
							SetSkuCode(strSkuCode);
						}
							
					}else {
						// An empty barcode entry means clear the binding; the confirm window shows
						// the clear message, and committing sends BindSkuCode with an empty
						// skuCode.
						isClear = true;
						showConfirmWindow(strSkuCode);
					}

				}
			}
			return true;
		}
	};
	/**
	 * [绑定skuCode]
	 */
	private void SetSkuCode(String strSkuCode){

		// Captured before the request because reset() in the success handler empties skuId, while
		// the "last" label still needs it.
		final String upSkuId = skuId; // 上更新的编码
		JSONObject data = new JSONObject();
		data.put("skuId", skuId);
		data.put("skuCode", strSkuCode);

		List<Object> list = new ArrayList<Object>();
		// The whole payload is one JSON string, e.g. skuId "A1" and barcode "B2" give
		// {"skuId":"A1","skuCode":"B2"}.
		list.add(data.toJSONString());
		WMSHttpUtil.postObject("/app/wms/Combine.aspx", "BindSkuCode", list, ErpSkuCodeBindActivity.this, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				AjaxInfo ai = (AjaxInfo) msg.obj;
				try {
					if (ai.IsSuccess) {
						if(isClear){
							showToast("清除成功");
						}else{
							showToast("绑定成功");
						}
						// reset() runs before the label is set because reset() also blanks
						// tv_last_sku; in the other order the label would end up empty.
						reset();
						tv_last_sku.setText("上一个商品编码："+upSkuId);
						setFocus(et_sku,true);
						setFocus(et_skuCode,false);
					} else {
						DialogJst.showError(mBaseActivity, ai.ErrorMsg,3);
						// On failure only the barcode field is cleared, so the loaded product and
						// skuId stay for another try.
						et_skuCode.setText("");
						setFocus(et_skuCode);
					}
				} catch (Exception e) {
					// Errors thrown while handling the reply, such as a null ai, are shown in a
					// dialog instead of escaping the handler.
					DialogJst.showError(mBaseActivity, e, 4);
					e.printStackTrace();
				}
			}

		});
	
	}
	/** 重置 */
	private void reset() {
		
		// Clears every display, input and state field, then puts focus back on the product code
		// field.
		infoBinTxt.setText("");
		skuImg.setImageResource(R.drawable.sku_no_img);
		skuIdText.setText("");
		infoText.setText("");
		et_sku.setText("");
		et_skuCode.setText("");
		tv_skuCode.setText("");
		tv_last_sku.setText("");
		skuId = ""; 
		skuCode = "" ;
		isClear = false;
		setFocus(et_sku,true);
		setFocus(et_skuCode,false);
	}
	
	protected void showConfirmWindow(final String strSkuCode) {
		// Focus leaves the barcode field and the soft keyboard is hidden so the pop-up is not
		// covered.
		setFocus(et_skuCode,false);

		InputMethodManager imm = (InputMethodManager) mBaseContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_skuCode.getWindowToken(), 0);
		
		// Both branches inflate a new view and window, so the message text and all three listeners
		// capture the strSkuCode of this call, not that of an earlier one.
		if (mMPopWindow == null) {
			v = getLayoutInflater().inflate(R.layout.popu_confirm, null);
			mMPopWindow = new MPopWindow(v, this);
			TextView tv = (TextView) v.findViewById(R.id.text_content);
			if(StringUtil.isEmpty(strSkuCode)){
				tv.setText("确定清除商品条形码绑定?");
			}else {
				tv.setText("是否覆盖商品条形码?");
			}
			tv.setTextColor(Color.parseColor("#ff0000"));
			tv.setTextSize(16);
			v.findViewById(R.id.btn_commit).setOnClickListener(
					new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mMPopWindow.dismiss();
							SetSkuCode(strSkuCode);
						}
					});
			v.findViewById(R.id.btn_cancel).setOnClickListener(
					new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Cancelling a clear keeps the product loaded and returns to an empty
							// barcode field; cancelling an overwrite resets the whole screen
							// instead.
							if(StringUtil.isEmpty(strSkuCode)){//是否清除
								mMPopWindow.dismiss();
								et_skuCode.setText("");
								setFocus(et_skuCode);
							}else {

								mMPopWindow.dismiss();
								reset();
								et_skuCode.setText("");
								setFocus(et_sku);
							}
							
						}
					});
			// The close icon acts like cancelling a clear in both cases: the product stays and
			// only the barcode field is emptied.
			v.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mMPopWindow.dismiss();
					et_skuCode.setText("");
					setFocus(et_skuCode);
				}
			});
		} else {
			v = getLayoutInflater().inflate(R.layout.popu_confirm, null);
			mMPopWindow = new MPopWindow(v,this);
			TextView tv = (TextView) v.findViewById(R.id.text_content);
			if(StringUtil.isEmpty(strSkuCode)){
				tv.setText("确定清除商品条形码绑定?");
			}else {
				tv.setText("是否覆盖商品条形码?");
			}
			tv.setTextColor(Color.parseColor("#ff0000"));
			tv.setTextSize(16);
			v.findViewById(R.id.btn_commit).setOnClickListener(
					new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mMPopWindow.dismiss();
							SetSkuCode(strSkuCode);
						}
					});
			v.findViewById(R.id.btn_cancel).setOnClickListener(
					new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if(StringUtil.isEmpty(strSkuCode)){//是否清除
								mMPopWindow.dismiss();
								et_skuCode.setText("");
								setFocus(et_skuCode);
							}else {

								mMPopWindow.dismiss();
								reset();
								et_skuCode.setText("");
								setFocus(et_sku);
							}
							
						}
					});
			v.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mMPopWindow.dismiss();
					et_skuCode.setText("");
					setFocus(et_skuCode);
				}
			});
		}
		// The newly built pop-up is shown centred with no offset.
		mMPopWindow.showPop(v, Gravity.CENTER, 0, 0);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null data Intent means the scanner returned without a result, and nothing changes;
		// otherwise the scanned text fills only the product code field.
		if(requestCode == 7 && data != null){ //摄像头扫描返回结果
			String strText = data.getStringExtra("text");
			et_sku.setText(strText);
		}
	}
}
