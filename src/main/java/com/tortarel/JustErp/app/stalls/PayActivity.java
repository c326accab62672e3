/*
 * Drives the checkout screen for a stall sale. It reads the selected SKUs from the launching
 * intent and totals them, then asks the server for the default discount and customer balance, and
 * after that for the payment list. The user picks payment and shipment in child screens. On submit
 * it posts the whole PayRequestModel to a checkout endpoint, and on success runs Bluetooth
 * printing whose callbacks post codes 0 to 3 to the handler, ending in a result dialog that
 * finishes the activity. requestModel, totalSkuAmount, free_amount and payAmount are shared across
 * these steps, and the calls run in the chain getDiscount, getPayType, initPayment because
 * initPayment reads the balance loaded first.
 */
package com.tortarel.JustErp.app.stalls;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.stalls.refactor.model.PayInfoModel;
import com.tortarel.JustErp.app.stalls.refactor.model.PayOrderModel;
import com.tortarel.JustErp.app.stalls.refactor.model.PayOtherDataModel;
import com.tortarel.JustErp.app.stalls.refactor.model.PayRequestModel;
import com.tortarel.JustErp.app.stalls.refactor.model.PaySkuParamsModel;
import com.tortarel.JustErp.app.stalls.refactor.model.StallPayParamsRequestModel;
import com.tortarel.JustErp.common.util.DateUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.service.ServicesBlueThPrint;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Activity that is also the click listener for the payment row, shipment row and submit button,
 * dispatched by view id in onClick.
 */
public class PayActivity extends ErpBaseActivity implements View.OnClickListener{

	private TextView printCountText;
	private RelativeLayout editAmountView;
	private RelativeLayout textReturnAmountView;
	
	/**
	 * Running sum of sale_price times checked_qty; it starts at "0" because
	 * calculateCountAndAmount adds onto it, and it is later the base for payAmount and pamount.
	 */
	private String totalSkuAmount = "0";
	
	/**
	 * Payment choices as objects with value and text, filled by initPayment and handed to the
	 * chooser screen as a JSON string.
	 */
	private JSONArray paymentList = new JSONArray();
	
	/**
	 * Endpoint for the LoadRule and Payments calls only; initData switches it to the drpbill path
	 * when TYPE is 3, before getDiscount uses it, while PosCheckout posts to its own fixed path.
	 */
	private String BASE_RRL = "/app/storefront/bill/Pay.aspx";
	
	/**
	 * Customer balance from LoadRule's drp_amount; a value above zero makes initPayment preselect
	 * balance payment.
	 */
	private String drpBalance;
	/**
	 * Discount from LoadRule, shown in tvDisCount and subtracted from the goods total.
	 */
	private String free_amount;
	/**
	 * Amount due before freight, goods total minus discount; shipment changes rebuild the due
	 * field from it so freight is never added twice. Example: payAmount 90 with freight 8 sets the
	 * due field to 98, and switching back to pickup sets it to 90 again.
	 */
	private String payAmount = "0";
	private String order_id;
	/**
	 * Copy of the first _noRepeat token; payOrder compares the current token against it to tell
	 * whether a failed attempt renewed the token before this success.
	 */
	private String firstTimeStampe;
	/**
	 * Taken from the print switch at the moment checkout succeeds, so toggling it earlier has no
	 * effect until then.
	 */
	private boolean printeOrder = true;
	
	private RelativeLayout layoutPaymentChoose;
	private RelativeLayout layoutShipmentChoose;
	
	private EditText editPaidAmount;
	private EditText editNeedPayAmount;//应付
	private EditText editPayNo;
	SlideSwitch priteSwitch;
	private Button btnSubmit;
	
	private TextView tvCount;
	private TextView tvAmount;
	private TextView tvDisCount;
	private TextView tvExchange;
	private TextView tvPayment;
	private TextView tvShipment;
	
	private PayRequestModel requestModel;//所有数据放在此model中请求
	
	private ImageView ivShipmentMoreArrow;
	
	/**
	 * Order type from the intent: 2 marks a scan sale (isScan "1"), 3 selects the drpbill
	 * endpoint, and 1 to 3 each pick which stored entry clearCachedData empties.
	 */
	private int TYPE;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
	
		
		// initData must run before getDiscount, which reads the requestModel and BASE_RRL that
		// initData sets.
		initView();
		initData();
		getDiscount();//获取默认优惠及折后金额。
	}
	
	private SlideSwitch printReturnSkuSwitch;
	private ImageView bthPrintIcon;
	/**
	 * Set when any SKU has a negative checked_qty; it enables the return print switch and the
	 * extra print after the order slip.
	 */
	private boolean hasReturnSku;
	private String macAddress;
	/**
	 * One entry per returned SKU with name, positive qty and sku_id, sent as JsonData by
	 * printReturnSkuInfo.
	 */
	private JSONArray returnSkuJsonArray=new JSONArray();
	
	private void initView(){
		initTitleLayout("结算");
		
//		payment
		editNeedPayAmount = (EditText) findViewById(R.id.edit_need_pay_amount);
		tvPayment = (TextView) findViewById(R.id.tv_payment);
		layoutPaymentChoose = (RelativeLayout) findViewById(R.id.layout_payment_choose);
		layoutPaymentChoose.setOnClickListener(this);
		editPayNo = (EditText) findViewById(R.id.edit_pay_no);
//		shipment
		tvShipment = (TextView) findViewById(R.id.tv_shipment);
		ivShipmentMoreArrow = (ImageView) findViewById(R.id.iv_arrow_shipment_more);
		layoutShipmentChoose = (RelativeLayout) findViewById(R.id.layout_shipment_choose);
		layoutShipmentChoose.setOnClickListener(this);
//		pay
		
		editPaidAmount = (EditText) findViewById(R.id.edit_amount);
		editAmountView = (RelativeLayout) findViewById(R.id.edit_amount_view);
		tvExchange = (TextView) findViewById(R.id.tv_exchange);
		textReturnAmountView = (RelativeLayout) findViewById(R.id.text_return_amount_view);
		
		tvCount = (TextView) findViewById(R.id.tv_count);
		tvDisCount = (TextView) findViewById(R.id.tv_youhui);
		tvAmount = (TextView) findViewById(R.id.tv_amount);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(this);
		// Typing a due amount copies it into the paid field, whose own watcher runs first and sets
		// the change; the change is then forced to 0.00. Each watcher acts only while its field is
		// focusable.
		editNeedPayAmount.addTextChangedListener(new FloatTextWatcher(8,4){
			@Override
			public void afterTextChanged(Editable s) {
				super.afterTextChanged(s);
				if(editNeedPayAmount.isFocusable()){
					editPaidAmount.setText(editNeedPayAmount.getText().toString());
					tvExchange.setText("0.00");
				}
			}
		});
		editPaidAmount.addTextChangedListener(new FloatTextWatcher(8,4){
			@Override
			public void afterTextChanged(Editable s) {
				super.afterTextChanged(s);
				if(editPaidAmount.isFocusable()){
					
					// Change is paid minus due, e.g. paid 100 and due 85 give 15; a paid amount
					// below the due amount gives a negative change.
					tvExchange.setText((CurrencyUtil.subtractBigDecimal(editPaidAmount.getText().toString(), editNeedPayAmount.getText().toString())));
				}
			}
		});
		
		
		printCountText = (TextView) findViewById(R.id.ed_print_count);
		priteSwitch = (SlideSwitch) findViewById(R.id.swich_printe);
		
		
	}
	
	private void initData(){
		
		// Any stored value other than "false" starts the switch on; open and close store the
		// choice for the next checkout.
		priteSwitch.setState(!mSp.getString("key_stall_print").equals("false"));
		priteSwitch.setSlideListener(new SlideSwitch.SlideListener() {
			@Override
			public void open() {
				if(findViewById(R.id.layout_print_count) != null ){
					findViewById(R.id.layout_print_count).setVisibility(View.VISIBLE);
				}
				mSp.putString("key_stall_print","true");
			}
			@Override
			public void close() {
				if(findViewById(R.id.layout_print_count) != null ){
					findViewById(R.id.layout_print_count).setVisibility(View.GONE);
				}
				mSp.putString("key_stall_print","false");
			}
		});
		// Each edit of the print count is saved at once, so the next checkout reuses it.
		printCountText.addTextChangedListener(new FloatTextWatcher(2,0){
			@Override
			public void afterTextChanged(Editable s) {
				super.afterTextChanged(s);
				mSp.putString("key_stall_print_count",s.toString());
			}
		});
		String tPrintCount = mSp.getString("key_stall_print_count");
		// Runs after the watcher is attached, so the shown value, "1" when nothing is saved, is
		// also written back to preferences.
		printCountText.setText(StringUtil.isEmpty(tPrintCount)?"1":tPrintCount);
		
		Intent intent = getIntent();
		StallPayParamsRequestModel paramsModel = (StallPayParamsRequestModel) intent.getSerializableExtra("paramsModel");
		
		//获取退货数量
		returnSkuJsonArray.clear();
		// A negative checked_qty marks a returned item; its quantity is stored positive, so -2
		// becomes qty 2.
		for(PaySkuParamsModel skuModel:paramsModel.skuModels){
			if(skuModel.checked_qty<0){
				hasReturnSku=true;
				JSONObject j=new JSONObject();
				j.put("name",skuModel.text);
				j.put("qty", -skuModel.checked_qty);
				j.put("sku_id", skuModel.sku_id);
				returnSkuJsonArray.add(j);
			}
		}
		if(hasReturnSku){
			findViewById(R.id.layout_return_skuqty_print).setVisibility(View.VISIBLE);
			printReturnSkuSwitch = (SlideSwitch) findViewById(R.id.swich_printe_return_print);
			// The stored flag is inverted: open writes "false" and close writes "true", so the
			// switch starts on only when the stored value is "false".
			printReturnSkuSwitch.setState(mSp.getString("key_stall_print_jianma").equals("false"));
			printReturnSkuSwitch.setSlideListener(new SlideSwitch.SlideListener() {
				@Override
				public void open() {
					if(findViewById(R.id.layout_print_count) != null ){
						findViewById(R.id.layout_print_count).setVisibility(View.VISIBLE);
					}
					mSp.putString("key_stall_print_jianma","false");
				}
				@Override
				public void close() {
					// The print count row is hidden only when order printing is also off, since it
					// serves both switches.
					if(findViewById(R.id.layout_print_count) != null && !priteSwitch.getState()){
						findViewById(R.id.layout_print_count).setVisibility(View.GONE);
					}
					mSp.putString("key_stall_print_jianma","true");
				}
			});
			//添加打印按钮
			bthPrintIcon = (ImageView) findViewById(R.id.top_right_btn2);
			bthPrintIcon.setImageResource(R.drawable.icon_print);
			bthPrintIcon.setVisibility(View.VISIBLE);
			bthPrintIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(PayActivity.this, SkuBlueThPrinterActivity.class);
					startActivity(intent);
				}
			});
		}
		
		//初始化请求数据模型。
		TYPE = paramsModel.type;
		requestModel = new PayRequestModel();
		requestModel.skuModelList = paramsModel.skuModels;
		requestModel.payInfoModel = new PayInfoModel();
		requestModel.otherDataModel =  new PayOtherDataModel();
		// Token for this checkout attempt; payOrder keeps it after network-type failures and
		// renews it after other failures.
		requestModel.otherDataModel._noRepeat =  DateUtil.timeStamp();
		firstTimeStampe = requestModel.otherDataModel._noRepeat;
		requestModel.otherDataModel.drp_id = paramsModel.drp_id;
		requestModel.otherDataModel.drp_name = paramsModel.drp_name;
		requestModel.otherDataModel.isautosaverule = paramsModel.isautosaverule;
		requestModel.otherDataModel.order_id = paramsModel.order_id;
		requestModel.otherDataModel.wms_co_id = paramsModel.wms_co_id;
		requestModel.remark = paramsModel.remark;
		if(TYPE == 2){
			requestModel.isScan = "1";
		}else{
			requestModel.isScan = "0";
		}
		
		calculateCountAndAmount();//数量和价格的计算
		
		if(TYPE == 3){
			BASE_RRL = "/app/storefront/drpbill/sale_new.aspx";
		}else{
			BASE_RRL = "/app/storefront/bill/Pay.aspx";
		}
	}
	
	/**
	 * Adds every line's quantity and price times quantity; returned lines count negative, so 3 at
	 * 10 and -1 at 5 give a count of 2 and an amount of 25. It is called once, from initData,
	 * because totalSkuAmount is not reset here.
	 */
	private void calculateCountAndAmount(){
		ArrayList<PaySkuParamsModel> skuModels = requestModel.skuModelList;
		int count = 0;
		for (int i = 0; i < skuModels.size(); i++) {
			PaySkuParamsModel model = skuModels.get(i);
			count += model.checked_qty;
			String itemPayPrice = CurrencyUtil.multiplyBigDecimal(model.sale_price, (model.checked_qty+""));
			totalSkuAmount = (CurrencyUtil.addBigDecimal(totalSkuAmount, itemPayPrice));
		}
		tvCount.setText(count+"");
		tvAmount.setText(totalSkuAmount);
	}
	
	/**
	 * 提交请求数据前填充下数据
	 */
	private void fillRequestData(){
		// pamount is goods total plus discount minus due, with freight added back for non-pickup
		// shipment. Example: total 100, discount 10, express freight 8 and due 98 give 110 - 98 =
		// 12, plus 8 = 20, the same as pickup with due 90.
		requestModel.payInfoModel.amount = editNeedPayAmount.getText().toString();
		requestModel.payInfoModel.pay_amount = editPaidAmount.getText().toString();
		requestModel.payInfoModel.pamount = CurrencyUtil.subtractBigDecimal((CurrencyUtil.addBigDecimal(totalSkuAmount, free_amount)),requestModel.payInfoModel.amount);
		if(!StringUtil.isEmpty(requestModel.payInfoModel.freight) && !requestModel.payInfoModel.shipment.equals("现场取货")){
			requestModel.payInfoModel.pamount = CurrencyUtil.addBigDecimal(requestModel.payInfoModel.pamount, requestModel.payInfoModel.freight);
		}
	}
	
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if(viewId == R.id.layout_payment_choose){

			Intent intent = new Intent(this, JstSearchListNewActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("title", "选择支付方式");
			bundle.putString("method", "payment");
			// The chooser gets the list built by initPayment and answers under request code 110.
			bundle.putString("jsonStr", paymentList.toJSONString());
			intent.putExtras(bundle);//发送数据 
			startActivityForResult(intent, 110);
			overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
			
		}else if(viewId == R.id.layout_shipment_choose){
			JSONObject data = new JSONObject();
			data.put("shipment", requestModel.payInfoModel.shipment);
			Intent intent = new Intent(this, ShipmentChooseActivity.class);
			intent.putExtra("title", "选择货运方式");
			// ShipmentChooseActivity receives the whole request model and answers under request
			// code 111 with an edited PayInfoModel.
			intent.putExtra("model", requestModel);
			startActivityForResult(intent, 111);
			overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
		}else if(viewId == R.id.btn_submit){
			// After a successful checkout the button only reopens the result dialog, so the same
			// sale is not posted twice.
			if(isOrderPaySuccess){
				showPaySuccessDialog();
				return;
			}
			fillRequestData();
			// For walk-in customers ("散客") the auto-save price rule flag is cleared, so no
			// confirmation is asked.
			if(requestModel.otherDataModel.isautosaverule && requestModel.otherDataModel.drp_name.equals("散客")){
				requestModel.otherDataModel.isautosaverule = false;
			}
			if(requestModel.otherDataModel.isautosaverule && !requestModel.otherDataModel.drp_name.equals("散客")){
				showHasFixPriceDialog();
			}else{
				
				payOrder();
			}
		}
	}
	
	
	private void showHasFixPriceDialog(){
		
		// Both answers submit the order; confirming keeps isautosaverule, declining clears it
		// first.
		DialogJst.sendConfrimMessage(PayActivity.this, "商品价格已修改，请确认是否自动生成特殊价格策略？", new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				payOrder();
			}
		}, new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				requestModel.otherDataModel.isautosaverule = false;
				payOrder();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled child screen changes nothing; data is read only on RESULT_OK.
		if(resultCode == RESULT_OK){
			
			String json = data.getStringExtra("value");
			if(requestCode == 110){
				JSONObject jsonObject = JSONObject.parseObject(json);
				String tPayment = jsonObject.getString("value");
				tvPayment.setText(tPayment);
				requestModel.payInfoModel.payment = tPayment;
				// Any payment pick re-enables shipment and shows the paid and change rows that
				// setYZF hid; picking prepayment with no order_id hides them again.
				layoutShipmentChoose.setClickable(true);
				ivShipmentMoreArrow.setVisibility(View.VISIBLE);
				textReturnAmountView.setVisibility(View.VISIBLE);
				editAmountView.setVisibility(View.VISIBLE);
				if("预支付".equals(tPayment) && StringUtil.isEmpty(order_id)){
					setYZF();
				}
				
				// Saved so initPayment can preselect this payment next time.
				mSp.putString("payType",tPayment);
			}else if(requestCode == 111){
				
				// The whole payInfoModel is replaced by the one edited in the shipment screen.
				requestModel.payInfoModel = (PayInfoModel) data.getSerializableExtra("model");
				if(requestModel.payInfoModel.shipment.equals("快递")){
					try {
						String a =requestModel.payInfoModel.receiver_state + " " +requestModel.payInfoModel.receiver_city +" "+  requestModel.payInfoModel.receiver_district;
						tvShipment.setText(a);
						String freight = requestModel.payInfoModel.freight;
						btnSubmit.requestFocus();
						if(!StringUtil.isEmpty(freight)){
							// The due amount becomes payAmount plus freight, rebuilt from
							// payAmount each time so a second express pick does not stack freight.
							editNeedPayAmount.setText(CurrencyUtil.addBigDecimal(payAmount, freight));
						}
					} catch (Exception e) {
					DialogJst.showError(mBaseActivity, e, 3);
					}
				}else{
					
					editNeedPayAmount.requestFocus();
					// Pickup drops freight: the due amount goes back to payAmount and freight is
					// cleared so fillRequestData does not add it.
					if(!StringUtil.isEmpty(requestModel.payInfoModel.freight))
					{
						editNeedPayAmount.setText(payAmount);
						requestModel.payInfoModel.freight = "";
					}
					tvShipment.setText("现场取货");
				}
			}
		}
	}
	
	private void initPayment(ArrayList<String> payList){
		//整理选择数据
		//有余额，则直接余额支付显示，否则为用户上一次使用实际支付方式。
		if(StringUtil.toFloat(drpBalance) > 0){//余额大于0直接选择余额支付
			tvPayment.setText("余额支付");
			requestModel.payInfoModel.payment = "余额支付";
		}else{
		
			String tPayType = mSp.getString("payType");
			if(!StringUtil.isEmpty(tPayType) && !tPayType.equals("余额支付")){
				if(payList.contains(tPayType)){
					requestModel.payInfoModel.payment = tPayType;
					tvPayment.setText(tPayType);
					if("预支付".equals(tPayType) && StringUtil.isEmpty(order_id)){
						setYZF();
					}
				}
			}else{
				requestModel.payInfoModel.payment = payList.get(0);
				tvPayment.setText(payList.get(0));
			}
		}

		for (String item:payList) {//赋值paylist（选择支付方式，包含余额支付）
			JSONObject simpleJO = new JSONObject();
			simpleJO.put("value", item);
			simpleJO.put("text", item);
			// The balance entry's text shows the formatted balance, while its value stays the
			// plain label that onActivityResult stores as the payment.
			if(item.equals("余额支付")){
				simpleJO.put("text","余额支付" + "(" + CurrencyUtil.getCurrencyFormat(drpBalance) + ")");
			}
			paymentList.add(simpleJO);
		}
	}
	
	
	/**
	 * 获取默认优惠金额及余额，计算应付金额后获取支付方式。
	 */
	private void getDiscount(){
		List<Object> loadRuleArr = new ArrayList<>();
		// LoadRule takes the SKU list as JSON and the customer id, in that order.
		loadRuleArr.add(JSONObject.toJSONString(requestModel.skuModelList));
		loadRuleArr.add(requestModel.otherDataModel.drp_id);
		JustRequestUtil.post(PayActivity.this, BASE_RRL, "LoadRule", loadRuleArr, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(String data, String msg) {
				if(!StringUtil.isEmpty(data)){
					 JSONObject jo = JSONObject.parseObject(data);
					 if(jo != null){
						 if(jo.containsKey("free_amount")){
							 free_amount = jo.getString("free_amount");
							 
							 tvDisCount.setText(free_amount);
						 }
						 if(jo.containsKey("drp_amount")){
								 drpBalance = jo.getString("drp_amount");
						 }
					}
				}
			
				// Runs even when the response lacks the fields, with whatever free_amount holds;
				// total 100 and free_amount 10 give due and paid amounts of 90. Payment types are
				// fetched only after this, so initPayment sees drpBalance.
				payAmount = CurrencyUtil.subtractBigDecimal(totalSkuAmount,free_amount);
				editNeedPayAmount.setText(payAmount);
				editPaidAmount.setText(payAmount);
				getPayType();
			}
			
			@Override
			public void onFailure(int statusCode, String msg) {
				// A failed LoadRule closes the activity once the error dialog is answered.
				DialogJst.showError(mBaseActivity, msg, 2,new Handler(){
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						finish();
					}
				});
			}
		});
	}
	
	/**
	 * 获取支付方式(回调到initPayment，实现联网请求完，显示键盘)
	 */ 
	private void getPayType(){
		
		ArrayList<Object> paymentParams = new ArrayList<>();
		// Payments is posted with no parameters to the same endpoint as LoadRule.
		JustRequestUtil.post(PayActivity.this, BASE_RRL, "Payments", paymentParams, new RequestCallBack<ArrayList<String>>() {

			@Override
			public void onSuccess(ArrayList<String> data, String msg) {
				initPayment(data);
				showOrHideIme();
			}

			@Override
			public void onFailure(int statusCode, String msg) {
				DialogJst.sendShowMessage(mBaseActivity, msg);
			}
		});
	}
	
	
	public void payOrder(){

		// PosCheckout takes these in positional order: SKU JSON, payment JSON, other data JSON
		// carrying the _noRepeat token, remark, isScan.
		List<Object> offerStrategyParams = new ArrayList<Object>();
		
		offerStrategyParams.add(JSONObject.toJSONString(requestModel.skuModelList));
		offerStrategyParams.add(JSONObject.toJSONString(requestModel.payInfoModel));
		offerStrategyParams.add(JSONObject.toJSONString(requestModel.otherDataModel));
		offerStrategyParams.add(requestModel.remark);
    	offerStrategyParams.add(requestModel.isScan);
    	
		// Always posts to this sale_new path, whatever BASE_RRL holds.
		JustRequestUtil.post(PayActivity.this, "/app/storefront/bill/sale_new.aspx", "PosCheckout", offerStrategyParams, new RequestCallBack<PayOrderModel>() {

			@Override
			public void onSuccess(PayOrderModel data, String msg) {
    			// Out-of-stock items block success: the list is shown and nothing is marked paid,
    			// so the user can submit again.
    			if(data.outstock != null && data.outstock.size() > 0){
    				DialogJst.showError(mBaseActivity, "包含库存不足的商品：\n" + JSON.toJSONString(data.outstock).replace("\\", ""), 2);
    			}else{
    				boolean isRepeat = !firstTimeStampe.equals(requestModel.otherDataModel._noRepeat);
    				printeOrder = priteSwitch.getState();
        			// Success needs an order id or an io_id; isOrderPaySuccess set here makes
        			// later submit taps only reopen the result dialog.
        			if(!StringUtil.isEmpty(data.order_id) || !StringUtil.isEmpty(data.io_id)){
        				setResult(RESULT_OK);
        				isOrderPaySuccess = true;
        				clearCachedData();
    					try{
    		
    						 // msgStr is a field because showPaySuccessDialog, reached later
    						 // through handler code 3, shows this text.
    						 msgStr = "";
    						// The token differs from the first only after onFailure renewed it, so
    						// the user is told to check for a duplicate order.
    						if(isRepeat){
    							msgStr += "有网络异常，请到PC界面查看是否重复开单\n";
    						}
    						if(!StringUtil.isEmpty(data.order_id)){
    							msgStr += "已生成订单：" + data.order_id + "\n";
    						}
    						if(!StringUtil.isEmpty(data.as_id)){
    							msgStr += "已生成售后单：" + data.as_id;
    						}
    						if(printeOrder){
    							String count = printCountText.getText().toString();
    							if(StringUtil.isEmpty(count)){
    								count = "1";
    							}
    							// The listener is a static on ServicesBlueThPrint, set before
    							// printing starts; each callback only posts a code to handler,
    							// which runs on the thread that created the activity: 0 shows
    							// progress, 1 offers a retry, 2 closes progress, 3 shows the
    							// result.
    							ServicesBlueThPrint.onPrintEndListener = new ServicesBlueThPrint.OnPrintEndListener() {
									@Override
									public void onStartConect() {
										handler.sendEmptyMessage(0);
									}
									@Override
									public void onPrintEnd() {
										handler.sendEmptyMessage(2);
										// After the order slip the return items print once when
										// the switch is on; isSkuPrint is true during that print,
										// so its own end goes to code 3 instead of repeating.
										if(hasReturnSku && printReturnSkuSwitch.getState() && !ServicesBlueThPrint.isSkuPrint){
											//打印退货入库单
											printReturnSkuInfo();
										}else{
											handler.sendEmptyMessage(3);
										}
									}
									@Override
									public void onConnectFail(String macAddress) {
										Message msg = new Message();
										msg.what = 1;
										msg.obj = macAddress;
										handler.sendMessage(msg);
									}
									@Override
									public void onBluethClosedOrNoMacAddress(int status) {
										handler.sendEmptyMessage(3);
									}
								};
    							// The order id takes priority over the after-sales id; both use
    							// the saved print count.
    							if(!StringUtil.isEmpty(data.order_id)){
    								PrintOrders(data.order_id,StringUtil.toInt(count));
    							}else if(!StringUtil.isEmpty(data.as_id)){
    								PrintReturnOrders(data.as_id,StringUtil.toInt(count));
    							}
    						}else{
    							// Without printing the flow goes straight to the result dialog.
    							handler.sendEmptyMessage(3);
    						}
    					}catch(Exception e){
    						DialogJst.showError(mBaseActivity, e, 4);
    					}
    				}
    			}	
			}

			@Override
			public void onFailure(int statusCode, String errorMsg) {
				// Failures whose message mentions a request exception or failure keep the same
				// _noRepeat token for the next submit; any other failure gets a fresh one, which
				// makes a later success add the duplicate warning.
				if(!errorMsg.contains("请求异常") && !errorMsg.contains("请求失败")){
					requestModel.otherDataModel._noRepeat = DateUtil.timeStamp();
				}
				DialogJst.sendShowMessage(mBaseActivity, errorMsg);
			}
		});
	
    }
	
	private void clearCachedData(){
		// Empties the stored entry kept for the paid order type; other types leave preferences
		// untouched.
		switch (TYPE) {
		case 1:
			mSp.putString("sp_pfkd", "");
			break;
		case 2:
			mSp.putString("sp_nhkd", "");
			break;
		case 3:
			mSp.putString("sp_fxbh", "");
			break;
		default:
			break;
		}
	}
	
	public void printReturnSkuInfo(){
		JSONObject params=new JSONObject();
		params.put("po_id", "0");
		params.put("co_id", "0");
		params.put("JsonData", returnSkuJsonArray);
		List<Object> printReturnSkuParams = new LinkedList<>();
		printReturnSkuParams.add(params.toJSONString());
		JustRequestUtil.post(this,"/mobile/service/scm/purchase.aspx","GetPrintString" ,printReturnSkuParams, new RequestCallBack<JSONObject>() {
			
			@Override
			public void onSuccess(JSONObject t, String msg) {
				// Each string in the response's data array is sent to the printer in turn.
				JSONArray ja = t.getJSONArray("data");
				String printInfo = mSp.getString("BLUETH_PRINTER_MAC_ADDRESS");
				// Without a saved printer address nothing prints and playEnd is not reached.
				if(StringUtil.isEmpty(printInfo)){
					showToast("使用蓝牙打印请先选择蓝牙打印地址");
					return;
				}else{
					for (int i = 0; i < ja.size(); i++) {
						// Set before each print so the progress and retry texts and onPrintEnd
						// treat this as the return print.
						ServicesBlueThPrint.isSkuPrint = true;
						String toPrint = ja.getString(i);
						ServicesBlueThPrint.startPrint(mBaseContext,toPrint);
					}
					showToast("发送成功！");
				}
				playEnd();
			}
			@Override
			public void onFailure(int statusCode, String msg) {
				 DialogJst.showError(PayActivity.this, msg, 4);
			}
		});
	}
	
	
	ProgressDialog pd2;
	private void showProDialog() {
		// No dialog is shown on an activity that is closing.
		if (isFinishing()) {
			return;
		}
		// The dialog is built once; its message is set on every connect, so it names the print
		// type of that connect.
		if (pd2 == null) {
			pd2 = new ProgressDialog(this);
			pd2.setCancelable(true);
			pd2.setCanceledOnTouchOutside(true);
			pd2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		String printTypeMsg = ServicesBlueThPrint.isSkuPrint?"正在连接打印机,准备打印件码...":"正在连接打印机,准备打印订单...";
		pd2.setMessage(printTypeMsg);
		pd2.show();
	}
	
	/**
	 * Guards code 3 so the result dialog opens only once even when several print callbacks post
	 * it.
	 */
	private boolean isShowDialog = false;
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				//开始进行连接
				if(!isFinishing()){
					showProDialog();
				}
				break;
			case 1:
				if(msg.obj != null){
					
					// Kept in a field so the retry handler reconnects to the same printer.
					macAddress = (String) msg.obj;
					String printTypeMsg =  ServicesBlueThPrint.isSkuPrint?"蓝牙连接失败，是否重新连接打印件码":"蓝牙连接失败，是否重新连接打印订单";
					DialogJst.sendConfrimMessage(PayActivity.this, printTypeMsg, new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							ServicesBlueThPrint.connectAndPrint(macAddress);
						}
					}, new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							// Declining a retry treats order printing as finished: the return
							// print follows if due, otherwise the result dialog.
							if(pd2 != null){
								pd2.dismiss();
							}
							
							if(hasReturnSku && printReturnSkuSwitch.getState() && !ServicesBlueThPrint.isSkuPrint){
								//打印退货入库单
								printReturnSkuInfo();
							}else{
								handler.sendEmptyMessage(3);
							}
						}
					});
				}
				// 继续执行，关闭进度对话框
			case 2:
				//关闭对话框
				try{
					if(pd2 != null && pd2.isShowing() && !isFinishing()){
						pd2.dismiss();
					}
				}catch(Throwable e){
					e.printStackTrace();
				}
				
				break;
			case 3:
				if(isShowDialog){return;}
				isShowDialog = true;
				showPaySuccessDialog();
				break;
			default:
				break;
			}
		}
	};
	
	String msgStr = "";
	/**
	 * Set once checkout succeeds and not cleared, since the activity closes after the result
	 * dialog.
	 */
	private boolean isOrderPaySuccess = false;
	private void showPaySuccessDialog(){
		// Ends the print service before the result dialog; answering it closes the activity with
		// RESULT_OK and the reverse slide animation.
		ServicesBlueThPrint.setFinish();
		DialogJst.showError(mBaseActivity, msgStr, 0, new Handler(){
			@Override
			public void handleMessage(Message msg) {
				setResult(RESULT_OK);
				finish();
				overridePendingTransition(R.anim.anim_from_left,R.anim.anim_to_right);
			}
		});
	
	}
	/**
	 * Prepayment preset: shipment is locked to pickup with its row disabled, and the paid and
	 * change rows are hidden until another payment is picked.
	 */
	private void setYZF(){

		layoutShipmentChoose.setClickable(false);
		ivShipmentMoreArrow.setVisibility(View.GONE);
		textReturnAmountView.setVisibility(View.GONE);
		editAmountView.setVisibility(View.GONE);
		tvPayment.setText("预支付");
		tvShipment.setText("现场取货");
		requestModel.payInfoModel.shipment = ("现场取货");
		requestModel.payInfoModel.payment = "预支付";
		
	}
}
