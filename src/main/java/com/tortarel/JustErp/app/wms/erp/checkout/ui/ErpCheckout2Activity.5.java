package com.tortarel.JustErp.app.wms.erp.checkout.ui;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.model.erp.CheckoutOrderItemModel;
import com.tortarel.JustErp.lib.logic.model.erp.CheckoutOrderModel;
import com.tortarel.JustErp.lib.logic.model.erp.OnceSkusModel;
import com.tortarel.JustErp.lib.logic.model.erp.PackSnModel;
import com.tortarel.JustErp.lib.logic.model.erp.SrcInfoModel;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.WaveSound;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ErpCheckout2Activity extends ErpBaseActivity  implements View.OnClickListener{

	//订单
	private CheckoutOrderModel mCheckOutOrder = null;
	//已扫描数量
	private int mNumber = 0;
	private TextView multipleText;
	private TextView numberText;
	private TextView leftQtyText;
	private TextView statusText;
	private EditText skuEdit;
	private EditText lidEdit;
	private EditText qtyEdit;
	private boolean isScanEms = false;

	private LinearLayout mLayoutPartner;	//组合商品
	private TextView mTvPartnerName;		//组合商品名称

	private RelativeLayout mLayoutSn;
	private TextView mTvTotalQty;		//总用量
	private EditText mEtSn;
	private int SubPackQty =0;
	private String OnceSkuIdBySub = "";
	private List<OnceSkusModel> mOnceSkusList = new ArrayList<OnceSkusModel>();

	private CheckoutOrderItemModel mItem = new CheckoutOrderItemModel();
	private List<String> mSnList = new ArrayList<String>();
	private List<String> mPackList = new ArrayList<String>();
	private boolean isCheckout2ScanLid = false;

	private boolean isMustCheckGift = true;
	private SkuInfo mSkuInfo;
	private boolean isScanSn = false;		//商品是否序列号扫描过
	private EditText et_package_sku;

    private String isScanEmsStr;

	private boolean isCodeQ = false;
	private boolean isInputPackSn = false;
	private boolean isLockBin = false;

	protected void renderItem(CheckoutOrderItemModel model,
							  int qty, boolean isPartner) {
		if (model.srcInfoModels != null && model.srcInfoModels.size() > 0) {

			for (CheckoutOrderItemModel  item : mCheckOutOrder.Items) {
				if (model.sku_id.equalsIgnoreCase(item.combine_sku_id)) {
					for (SrcInfoModel srcInfo : model.srcInfoModels) {
						if (srcInfo.src_sku_id.equals(item.sku_id)) {
							// A combined SKU is counted through its components: every order line
							// whose combine_sku_id matches gets the component quantity times the
							// scanned quantity, so srcInfo.qty 2 scanned 3 times moves 6 from
							// left_qty to checked_qty.
							item.checked_qty += srcInfo.qty * qty;
							item.left_qty -= srcInfo.qty * qty;
						}
					}
				}
			}
		}
		model.checked_qty += qty;
		model.left_qty = model.left_qty - qty;
		if (!StringUtil.isEmpty(OnceSkuIdBySub) && qty>0){
			List<OnceSkusModel> list =new ArrayList<>();
			if (mOnceSkusList.size() > 0){
				boolean isSame = false;
				for (int i = 0; i < mOnceSkusList.size(); i++) {
					// A repeat scan of the same once-SKU appends a new entry holding the running
					// total rather than updating the old one, so 2 then 3 leaves entries 2 and 5.
					if (mOnceSkusList.get(i).onceSkuId.equalsIgnoreCase(OnceSkuIdBySub)){
						OnceSkusModel onceSkusModel = new OnceSkusModel();
						onceSkusModel.onceSkuId = OnceSkuIdBySub;
						onceSkusModel.qty = mOnceSkusList.get(i).qty+qty;
						onceSkusModel.skuId = model.sku_id;
						mOnceSkusList.add(onceSkusModel);
						isSame = true;
						break;
					}
				}
				if (!isSame){
					OnceSkusModel onceSkusModel = new OnceSkusModel();
					onceSkusModel.onceSkuId = OnceSkuIdBySub;
					onceSkusModel.qty = qty;
					onceSkusModel.skuId = model.sku_id;
					mOnceSkusList.add(onceSkusModel);
				}
				for (int i = 0; i < mOnceSkusList.size(); i++) {
					if (mOnceSkusList.get(i).skuId.equalsIgnoreCase(model.sku_id)){
						list.add(mOnceSkusList.get(i));
					}
				}
				JSONObject j = new JSONObject();
				// Entries with the same onceSkuId overwrite each other in the JSON object, and the
				// running total was added last, so it wins: entries 2 and 5 give {id: 5}.
				for (int i = 0; i < list.size(); i++) {
					j.put(list.get(i).onceSkuId,list.get(i).qty);
				}
				model.OnceSkus=j;

			}else {
				OnceSkusModel onceSkusModel = new OnceSkusModel();
				onceSkusModel.onceSkuId = OnceSkuIdBySub;
				onceSkusModel.qty = qty;
				onceSkusModel.skuId = model.sku_id;
				mOnceSkusList.add(onceSkusModel);
				list.add(onceSkusModel);
				JSONObject j = new JSONObject();
				for (int i = 0; i < list.size(); i++) {
					j.put(list.get(i).onceSkuId,list.get(i).qty);
				}
				model.OnceSkus=j;
			}
		}
		// A SKU resolved from a pack serial records the scanned text both in mSnList and on the
		// line's sku_sn.
		if (mSkuInfo != null && mSkuInfo.isFromPackSn()) {
			if (mSnList == null) {
				mSnList = new ArrayList<String>();
			}
			if (StringUtil.isNotEmpty(mSkuInfo.srcScanTxt)) {
				mSnList.add(mSkuInfo.srcScanTxt);
				if (model.sku_sn == null) {
					model.sku_sn = new ArrayList<>();
				}
				model.sku_sn.add(mSkuInfo.srcScanTxt);
			}
		}


		// The typed serial goes to sku_sn for a unit serial, or to packSnList together with this
		// scan's quantity when pack-serial input is on.
		if(JustSP.get().getBoolean("CHECKOUT_SN",false) && !StringUtil.isEmpty(mEtSn.getText().toString().trim())){
			if (!isInputPackSn){
				if (model.sku_sn == null) {
					model.sku_sn = new ArrayList<>();
				}
				model.sku_sn.add(mEtSn.getText().toString().trim());
			}else{
				if (model.packSnList == null) {
					model.packSnList = new ArrayList<>();
				}
				PackSnModel packSnModel = new PackSnModel();
				packSnModel.sku_id = model.sku_id;
				packSnModel.qty = qty;
				packSnModel.pack_sn = mEtSn.getText().toString().trim();
				model.packSnList.add(packSnModel);
			}
		}

		mTvTotalQty.setText(model.IsOrderUseQty ? "总用量：" + DecimalUtil.getShowBigDecimal(model.TotalUseQty) : "");
		mTvTotalQty.setVisibility(model.IsOrderUseQty ? View.VISIBLE : View.GONE);
		sortSkuItems(model);

		// Partner (combined) submissions skip the per-scan UI refresh and the finish check.
		if (!isPartner) {
			leftQtyText.setText(String.valueOf(model.left_qty));
			updateProductUi();
			preCheckout(false);
		}
	}

	private void sortSkuItems(CheckoutOrderItemModel model) {
		if (mCheckOutOrder != null && mCheckOutOrder.Items != null) {
			// Moving a finished line to the end keeps lines that still need scanning at the front
			// of Items.
			if (model.left_qty == 0) {
				mCheckOutOrder.Items.remove(model);
				mCheckOutOrder.Items.add(model);
			}
		}
	}

	private void preCheckout(boolean isPartner) {
		if (checkFinish()) {
			checkOut(false);
		} else {
			// 合并商品提交会进来，这里屏蔽音效
			if (!isPartner) {
				playEnd();
				showToast("请继续扫描下一件!");
			}
			showQtyInfo();
			showGift();
			//如果开启了序列号 并且当前商品还有数量，且需要扫描商品才锁库位
			if(JustSP.get().getBoolean("CHECKOUT_SN",false) && mItem.left_qty > 0 && isLockBin){
				if(qtyEdit != null){
					qtyEdit.setText("");
				}
				setFocusAndSetTextNoDelay(mEtSn,"");
			} else {
				mLayoutSn.setVisibility(View.GONE);
				mEtSn.getText().clear();
				setFocusAndSetText(skuEdit, "");
				isScanSn = false;
				SubPackQty = 0;
			}
		}
	}

	private void checkOut(final boolean isConfirm) {
		if (mCheckOutOrder == null) {
			showToast("请先扫描验货信息");
			return;
		}

		setFocus(skuEdit, false);

		// With multiple-pack mode and at least one scanned pack, the order is submitted per pack
		// instead, and the Checkout request below is not sent.
		if (WmsConfig.getInstance().getConfig().IsMultiplePack && !mPackList.isEmpty()) {
			checkOutByPack();
			return;
		}

		String url = "/app/wms/outcheck/CheckoutWave.aspx#isAllowReturnValue=true";

		List<Object> postParams = new ArrayList<Object>();
		String methodName = "Checkout";
		// Other-out orders send one JSON string holding ioid and ItemInfo; normal orders send
		// three positional values: order id, SKU/SN array and the confirm flag.
		if (isCodeQ) {
			JSONObject obj = new JSONObject();
			obj.put("ioid", mCheckOutOrder.io_id);
			obj.put("ItemInfo", buildItemInfo().toJSONString());
			postParams.add(obj.toJSONString());
			methodName = "OtherOutCheckOut";
		} else {
			postParams.add(mCheckOutOrder.io_id);
			postParams.add(buildSkusnData().toJSONString());
			postParams.add(isConfirm);
		}

		try {
			postString(url, methodName, postParams, new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message message) {
					try {
						// Cleared on every response, success or failure, so the next scan starts
						// with no sub-pack quantity.
						SubPackQty = 0;
						AjaxInfo info = (AjaxInfo) message.obj;
						if (info.IsSuccess) {
							//订单祝贺音效
							playEnd();
							// Express printing is skipped when scan-lid mode is on and the order
							// prints express, or when EMS scanning is on.
							if((isCheckout2ScanLid && mCheckOutOrder.PrintExpress) || isScanEmsStr.equals("true")){
                            } else{
							    long ordId = mCheckOutOrder.io_id;
								List<String> idList = new ArrayList<>();
								idList.add(String.valueOf(ordId));
								printExpress(idList);
                            }
							showQtyInfo();
							showGift();
							mNumber++;
							showFinish();
							asyncInitCheckout();
						} else {
							DialogJst.showError(ErpCheckout2Activity.this, info!=null && !TextUtils.isEmpty(info.ErrorMsg) ? info.ErrorMsg : "数据异常，请稍候再试");
							// On failure the order is kept and the lid handling runs again.
							lidKeyPress();
						}
					} catch (Exception e) {
						setErrorInfo(e.getMessage());
					}
					return true;
				}
			}));
		} catch (Exception e) {
			setErrorInfo(e.getMessage());
		}
	}

	private void checkOutByPackSingle() {
		List<Object> postParams = new ArrayList<>();
		JSONObject object = new JSONObject();
		object.put("IOId", mCheckOutOrder.io_id);
		object.put("PackId", skuEdit.getText().toString());
		object.put("PackageMaterials", "");
		object.put("XConfirm", false);
		postParams.add(object.toJSONString());

		JustRequestUtil.post(this, "/app/wms/outcheck/CheckoutWave.aspx#isAllowReturnValue=true",
				"CheckoutByPack", postParams, new RequestCallBack() {
					@Override
					public void onSuccess(Object data, String msg) {
						playEnd();

						// Unlike the Checkout branch, this skips printing when scan-lid mode is on
						// and the order does not print express.
						if((isCheckout2ScanLid && !mCheckOutOrder.PrintExpress) || isScanEmsStr.equals("true")) {

                        } else{
							long ordId = mCheckOutOrder.io_id;
							List<String> idList = new ArrayList<>();
							idList.add(String.valueOf(ordId));
							printExpress(idList);
						}
						showQtyInfo();
						showGift();
						mNumber++;
						showFinish();
						asyncInitCheckout();
					}

					@Override
					public void onFailure(int code, String msg) {

						setErrorInfo(msg);
						setFocusAndSetText(skuEdit, "");
					}
				});
	}

	private void checkOutByPack() {
		List<Object> params = new ArrayList<>();
		params.add(JSONObject.toJSONString(checkOutByPackBean()));

		JustRequestUtil.post(this, "/app/wms/outcheck/CheckoutWave.aspx#isAllowReturnValue=true",
				"CheckoutByPack", params, new RequestCallBack() {

					@Override
					public void onSuccess(Object data, String msg) {
						SubPackQty = 0;
						playEnd();

						// Same printing rule as the single-pack request: skipped when scan-lid
						// mode is on without express printing, or when EMS scanning is on.
						if((isCheckout2ScanLid && !mCheckOutOrder.PrintExpress) || isScanEmsStr.equals("true")){

                        } else{
							long ordId = mCheckOutOrder.io_id;
							List<String> idList = new ArrayList<>();
							idList.add(String.valueOf(ordId));
							printExpress(idList);
                        }
						showQtyInfo();
						showGift();
						mNumber++;
						showFinish();
						asyncInitCheckout();
					}

					@Override
					public void onFailure(int code, String msg) {
						DialogJst.showError(ErpCheckout2Activity.this,
								TextUtils.isEmpty(msg) ? "数据异常，请稍候再试" : msg);
						setFocusAndSetText(skuEdit, "");
					}
				});
	}

	/**
	 * 检查是否完成
	 */
	private boolean checkFinish() {
		if(mCheckOutOrder == null || mCheckOutOrder.Items == null) return false;

		for(CheckoutOrderItemModel item : mCheckOutOrder.Items){
			// Combined parent lines are skipped because their quantity is tracked on the component
			// lines.
			if(item.srcInfoModels != null && item.srcInfoModels.size() > 0){
				continue;
			}
			// Gift lines are ignored only when gift checkout is on, gifts are not mandatory and
			// the line is a gift; otherwise any positive left_qty keeps the order open.
			if(!_WMSSetting.GifeCheckout || isMustCheckGift || !item.is_gift){//不开启显示赠品就正常判断
				if(item.left_qty > 0) return false;
			}

		}
		return true;
	}

	/**
	 * 显示单据完成信息
	 */
	protected void showFinish() {
		skuEdit.setText("--验货完成--");
		lidEdit.setText("--验货完成--");
		leftQtyText.setText("");
		multipleText.setText("");

		numberText.setText(mNumber+"");
		setFocus(qtyEdit, false);
		setFocus(skuEdit, false);
		mLayoutPartner.setVisibility(View.GONE);
		mTvPartnerName.setText("");
		mOnceSkusList.clear();
		mPackList.clear();
		//指定输入光标
		if(!isScanEms && mSp.getString("INPUT_PACKAGE_SKUID").equals("true")){
			setFocusAndSetTextNoDelay(et_package_sku, "");
		} else if(isScanEms){
			setFocusAndSetTextNoDelay(lidEdit, "");
		} else{
			setFocusAndSetTextNoDelay(skuEdit, "");
		}
		statusText.setText("");
		if (mSp.getString("INPUT_PACKAGE_SKUID").equals("true")){
			et_package_sku.setText("");
		}
		WaveSound.getInstance().playCheckoutFinish(mBaseContext);

		// Resets other-out mode so the next order is submitted through Checkout unless set again.
		isCodeQ = false;
	}

	/**
	 * 异步加载执行初始化订单
	 */
	private void asyncInitCheckout(){
		// The handler is bound to the calling thread's looper; initialisation runs 100 ms later,
		// after the keyboards are hidden.
		Handler handler = new Handler();
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				hideInputSoft(qtyEdit);
				hideInputSoft(skuEdit);
				initCheckout();
			}
		};
		handler.postDelayed(runnable,100);
	}
	/**
	 * 构造已扫描数据
	 */
	protected JSONArray buildCheckedData() {
		JSONArray array = new JSONArray();
		for (CheckoutOrderItemModel item : mCheckOutOrder.Items) {
			if(item.srcInfoModels != null && item.srcInfoModels.size() > 0){
				continue;
			}
			JSONObject object = new JSONObject();
			object.put("sku_id", item.sku_id);
			object.put("qty", item.qty);
			object.put("checked_qty", item.checked_qty);
			object.put("name", item.name);
			object.put("properties_value", item.properties_value);
			StringBuilder sb = new StringBuilder();
			if(item.sku_sn != null && item.sku_sn.size() > 0){
				for(String sn : item.sku_sn){
					sb.append(sn + ",");
				}
				 // Drops the trailing comma, so serials A and B give "A,B".
				 sb.deleteCharAt(sb.length()-1);
			}
			if(item.packSnList != null && item.packSnList.size() > 0){
				object.put("packSnList",item.packSnList);
			}
			object.put("sku_sn",sb);
			object.put("price",item.price);
			array.add(object);
		}
		return array;
	}

	//强制发货
	private void finishCheckOut(){
		// Forced shipping marks every non-combined line fully checked before submitting, so
		// checkFinish-style rules are bypassed.
		if (mCheckOutOrder != null && !mCheckOutOrder.Items.isEmpty()) {
			for (CheckoutOrderItemModel item : mCheckOutOrder.Items) {
				if(item.srcInfoModels != null && item.srcInfoModels.size() > 0){
					continue;
				}
				item.checked_qty = item.qty;
				item.left_qty = 0;
			}
		}
		checkOut(false);
	}

	/**
	 * 构造已扫描序列号数据
	 */
	protected JSONArray buildSkusnData() {
		JSONArray array = new JSONArray();

		if (mCheckOutOrder != null && !mCheckOutOrder.Items.isEmpty()) {
			for (CheckoutOrderItemModel item : mCheckOutOrder.Items) {
				if(item.srcInfoModels != null && item.srcInfoModels.size() > 0){
					continue;
				}
				JSONObject object = new JSONObject();
				object.put("sku_id", item.sku_id);
				if(item.sku_sn != null && item.sku_sn.size() > 0){
					object.put("sku_sn", StringUtil.listToString(item.sku_sn, ","));
				}else{
					object.put("sku_sn", "");
				}
				if(item.packSnList != null && item.packSnList.size() > 0){
					object.put("packSnList", item.packSnList);
				}
				object.put("checked_qty", item.checked_qty);
				object.put("qty", item.qty);
				object.put("price",item.price+"");

				object.put("OnceSkus", item.OnceSkus);
				// Any non-empty item_type is sent as "包材".
				if (!StringUtil.isEmpty(item.item_type)){
					object.put("item_type", "包材");
				}

				//按批次效期编码统计数量
				if(item.perCodes != null && item.perCodes.size() > 0) {
					// Counts occurrences of each batch/expiry code, e.g. P1, P1, P2 gives
					// {"P1":2,"P2":1}.
					Map<String, Integer> perCodeMap = new HashMap<>();
					for (String code : item.perCodes) {
						if (perCodeMap.containsKey(code)) {
							int qty = perCodeMap.get(code) + 1;
							perCodeMap.put(code, qty);
							continue;
						}
						perCodeMap.put(code, 1);
					}
					String json = JSON.toJSONString(perCodeMap);
					JSONObject prejson = JSONObject.parseObject(json);
					object.put("PreCodes", prejson);
				}
				array.add(object);
			}
		}
		return array;
	}

	/**
	 * 构造条码数据
	 */
	protected JSONArray buildItemInfo() {
		JSONArray array = new JSONArray();

		if (mCheckOutOrder != null && !mCheckOutOrder.Items.isEmpty()) {
			for (CheckoutOrderItemModel item : mCheckOutOrder.Items) {
				if(item.srcInfoModels != null && item.srcInfoModels.size() > 0){
					continue;
				}
				JSONObject object = new JSONObject();

				// Only lines carrying serials or pack serials produce an entry; a line with
				// neither is left out of the array.
				if(item.sku_sn != null && item.sku_sn.size() > 0){
					object.put("sku_id", item.sku_id);
					object.put("sku_sn", StringUtil.listToString(item.sku_sn, ","));
				}
				if(item.packSnList != null && item.packSnList.size() > 0){
					object.put("packSnList",item.packSnList);
				}
				if (!object.isEmpty()){
					array.add(object);
				}
			}
		}

		return array;
	}
}
