package com.tortarel.JustErp.app.wms.erp.checkout.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.checkout.CheckoutHelper;
import com.tortarel.JustErp.app.wms.erp.checkout.adapter.Checkout2SkuAdapter;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.erp.CheckoutOrderItemModel;
import com.tortarel.JustErp.lib.logic.model.erp.CheckoutOrderModel;
import com.tortarel.JustErp.lib.logic.model.erp.PackSnModel;
import com.tortarel.JustErp.lib.logic.model.erp.SrcInfoModel;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.utils.NeatKeyMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class ErpCheckout2Activity extends ErpBaseActivity implements
		View.OnClickListener {
	private EditText skuEdit;
	private EditText lidEdit;
	private View mBtnReset;
	private View mBtnGotosku;
	private View mBtnOperate;
	private View mBtnHangon;
	private RelativeLayout rl_package_sku;
	private EditText et_package_sku;
	private TextView numberText;
	private TextView statusText;
	private TextView orderInfoText;
	private TextView waveRemarkText;
	private RelativeLayout mLayoutSn;
	private EditText mEtSn;
	private TextView mRemarkTV;
	private Checkout2SkuAdapter mCheckInfoAdapter;

	private CheckoutOrderModel mCheckOutOrder = null;
	private int mNumber = 0;
	private List<String> mSnList = new ArrayList<String>();
	private boolean isScanEms = false;
	private boolean isMustCheckGift = true;
	private boolean isChooseSkuCode = false;
	private boolean hasGift = false;
	private boolean isCodeQ = false;
	private boolean isOpenProductStyle = false;

	private TextView leftQtyText;
	private TextView binShowText;
	private String isScanEmsStr;


	private void updateBottomBar() {
		// In product style Hangon replaces Gotosku, and IsEnableXCheckout picks Operate or Reset.
		// Otherwise Operate is always shown and Reset hidden.
		if (JustSP.get().getBoolean("checkout2_product_style")) {
			mBtnHangon.setVisibility(View.VISIBLE);
			mBtnGotosku.setVisibility(View.GONE);
			if (WmsConfig.getInstance().getConfig().IsEnableXCheckout){
				mBtnOperate.setVisibility(View.VISIBLE);
				mBtnReset.setVisibility(View.GONE);
			}else {
				mBtnOperate.setVisibility(View.GONE);
				mBtnReset.setVisibility(View.VISIBLE);
			}

		} else {
			mBtnGotosku.setVisibility(View.VISIBLE);
			mBtnHangon.setVisibility(View.GONE);
			mBtnOperate.setVisibility(View.VISIBLE);
			mBtnReset.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null result is ignored for every request code, including settings changes.
		if (data == null)
			return;
		if (requestCode == 202) {
			if (data.getBooleanExtra("scan_exp_change", false)) {
				doCheckoutOption(JustSP.get().isTrueFromString("scanEms") ? "open_scan_lid"
						: "close_scan_lid");
			}
			if (data.getBooleanExtra("sku_list_change", false)) {
				doCheckoutOption(JustSP.get().getBoolean("checkout2_product_style")
						? "open_product_style" : "close_product_style");
			}
			if (data.getBooleanExtra("supplier_show_change", false)) {
				if (mCheckInfoAdapter != null) {
					mCheckInfoAdapter.setShowSkuCode(JustSP.get().getBoolean("checkout2_product_show_supplier"));
					mCheckInfoAdapter.notifyDataSetChanged();
				}
			}

			// The bar is refreshed after any settings return, since the product-style flag may
			// have changed.
			updateBottomBar();
			// The flag key is the class's simple name plus a suffix:
			// "ErpCheckout2ActivitycheckGiftSlide".
			isMustCheckGift = JustSP.get().isTrueFromString(
					ErpCheckout2Activity.class.getSimpleName() + "checkGiftSlide");

		} else if (requestCode == 101) {
			if (resultCode == Activity.RESULT_OK) {
				// The order is reloaded from the shared helper, because the child screen may have
				// changed it. preCheckout runs only when the child reports has_operated true.
				mCheckOutOrder = CheckoutHelper.getInstance().getCheckOutOrder();
				if (data.hasExtra("has_operated")) {
					boolean hasOperated = data.getBooleanExtra("has_operated",
							false);
					if (hasOperated) {
						preCheckout(true);
					}
				}
				if (data.hasExtra("skuId")) {
					String sku = data.getStringExtra("skuId");
					if (!StringUtil.isEmpty(sku)) {
						skuEdit.setText(sku);
					}
				}
			}
		} else if (requestCode == 105) {
			String barCode = data.getStringExtra("skuid");
			// A plain pick clears isChooseSkuCode; request 120 sets it, so later lookups know a
			// supplier choice was made.
			isChooseSkuCode = false;
			if (!StringUtil.isEmpty(barCode)) {
				skuEdit.setText(barCode);
				skuIdKeyPress(true);
			}
		} else if (requestCode == 107) { // 快递单号扫描返回
			String snNO = data.getStringExtra("text");
			if (!StringUtil.isEmpty(snNO)) {
				lidEdit.setText(snNO);
				lidKeyPress();
			}
		} else if (requestCode == 6) {
			String barCode = data.getStringExtra("text");
			// Unlike the other scan returns, this sets the text even when the result is empty.
			skuEdit.setText(barCode);
			skuEdit.onEditorAction(66);
		} else if (requestCode == 120) {
			String barCode = data.getStringExtra("skuid");
			if (!StringUtil.isEmpty(barCode)) {
				isChooseSkuCode = true;
				skuEdit.setText(barCode);
				Utility.formatSkuId(skuEdit);
				String partner_id = data.getStringExtra("partner_id");
				String partner_name = data.getStringExtra("partner_name");
				searchSkuScanByAll(partner_id, partner_name);
			}
		}
	}

	/**
	 * Unknown item strings do nothing.
	 */
	private void doCheckoutOption(String item) {
		switch (item) {
			case "ConfirmCheckOut":
				checkOut(true);
				break;
			case "HangCheckout":
				hangCheckout();
				break;
			case "LoadHang":
				loadHang();
				break;
			case "GiveUpCheckout":
				giveUpCheckout();
				break;
			case "open_product_style":
				isOpenProductStyle = true;
				// Product style is stored as a real boolean, unlike scanEms.
				JustSP.get().putBoolean("checkout2_product_style", true);
				updateProductUi();
				break;
			case "close_product_style":
				isOpenProductStyle = false;
				JustSP.get().putBoolean("checkout2_product_style", false);
				updateProductUi();
				break;
			case "close_scan_lid":

				setScanLid(false);
				isScanEms = false;
				// 更新sp
				mSp.putString("scanEms", "false");
				isScanEmsStr = mSp.getString("scanEms");
				break;
			case "open_scan_lid":
				setScanLid(true);
				isScanEms = true;
				// 更新sp
				mSp.putString("scanEms", "true");
				isScanEmsStr = mSp.getString("scanEms");
				break;

		}
	}

	protected void lidKeyPress() {
		String lid = lidEdit.getText().toString();
		lid = StringUtil.formatInput(lid);
		if (StringUtil.isEmpty(lid)) {
			showToast("请扫描快递单号");
			return;
		}
		lid=StringUtil.replaceAllExceptMathLetter(lid);
		// The prefix test is case-insensitive and runs after cleanup, so "Q---123" also sets
		// isCodeQ.
		isCodeQ = lid.toLowerCase().startsWith("q---");
		List<Object> params = new ArrayList<Object>();
		JSONObject obj = new JSONObject();
		obj.put("lid", lid.replaceAll(" ", ""));
		obj.put("showDisplayPicker", _WMSSetting.ShowDisplayPicker);

		params.add(obj.toJSONString());

		setFocus(lidEdit, false);

		try {
			post("/app/wms/outcheck/CheckoutWave.aspx#isAllowReturnValue=true", "LoadOrderByLidNew", params, new Handler() {
				public void handleMessage(Message msg) {
					try {
						AjaxInfo rspInfo = (AjaxInfo) msg.obj;

						if (rspInfo.IsSuccess) {
							playEnd();
							JSONObject object = (JSONObject) rspInfo.Obj;

							parseCheckoutOrder(object);

							renderOrder();
							setPartnerName();
						} else {
							// On any failure the tracking-number field and status are cleared, so
							// the next scan starts from an empty field.
							DialogJst.showError(mBaseActivity, rspInfo.ErrorMsg, 3);
							setFocusAndSetText(lidEdit, "");
							statusText.setText("");
						}
					} catch (Exception ex) {
						setFocusAndSetText(lidEdit, "");
						statusText.setText("");
						setErrorInfo(ex.getMessage());
					}
				}
			});
		} catch (Exception ex) {
			setErrorInfo(ex.getMessage());

			setFocusAndSetText(lidEdit, "");
			statusText.setText("");
		}
	}



	protected void renderOrder() {
		hasGift = false;
		// Items built from SrcSkuItems are skipped: their left_qty was already set from the
		// CombineItems qty, and they never count toward hasGift.
		for (CheckoutOrderItemModel item : mCheckOutOrder.Items) {
			if (item.srcInfoModels != null && item.srcInfoModels.size() > 0)
				continue;
			item.left_qty = item.qty - item.checked_qty;
			// hasGift only ever goes from false to true here, so one gift line anywhere in the
			// order is enough.
			if (item.is_gift && !hasGift) {
				hasGift = item.is_gift;
			}
		}


		boolean isShowRemark = StringUtil
				.isNotEmpty(mCheckOutOrder.Remark);
		if (isShowRemark) {
			mRemarkTV.setText("备注: " + mCheckOutOrder.Remark);
			mRemarkTV.setVisibility(View.VISIBLE);
		} else {
			mRemarkTV.setText("");
			mRemarkTV.setVisibility(View.GONE);
		}

		binShowText.setText(getSeedBin(mCheckOutOrder.bin_id));
		StringBuilder orderBuffer = new StringBuilder();
		orderBuffer.append(mCheckOutOrder.lc_name + " : " + mCheckOutOrder.l_id);
		orderBuffer.append("\r\n");
		orderBuffer.append("内部订单号 : " + mCheckOutOrder.o_id);
		if (!StringUtil.isEmpty(mCheckOutOrder.Picker)) {
			orderBuffer.append("\n\n拣货人 : " + mCheckOutOrder.Picker);
		}
		orderInfoText.setText(orderBuffer.toString());
		if (mCheckOutOrder.status.equalsIgnoreCase("Creatting")) {
			statusText.setText("草拟");
		} else if (mCheckOutOrder.status.equalsIgnoreCase("Modifing")) {
			statusText.setText("变更");
		} else if (mCheckOutOrder.status.equalsIgnoreCase("WaitConfirm")) {
			statusText.setText("待出库");
		} else if (mCheckOutOrder.status.equalsIgnoreCase("OuterConfirming")) {
			statusText.setText("外部发货中");
		} else if (mCheckOutOrder.status.equalsIgnoreCase("intransit")) {
			statusText.setText("已确认");
		}  else if (mCheckOutOrder.status.equalsIgnoreCase("Confirmed")) {
			statusText.setText("已出库");
		} else if (mCheckOutOrder.status.equalsIgnoreCase("Archive")) {
			statusText.setText("归档");
		} else if (mCheckOutOrder.status.equalsIgnoreCase("Cancelled")) {
			statusText.setText("取消");
		} else if (mCheckOutOrder.status.equalsIgnoreCase("Delete")) {
			statusText.setText("作废");
		} else {
			statusText.setText("");
		}
		// The SN entry is hidden and emptied for each new order, so serials from the previous
		// order are not carried over.
		mLayoutSn.setVisibility(View.GONE);
		mEtSn.getText().clear();
		mSnList.clear();

		showQtyInfo();
		showGift();

		waveRemarkText.setText(mCheckOutOrder.WaveRemark);
		long delay=500;
		if (mCheckOutOrder.is_checkout) {
			if (rl_package_sku.getVisibility() == View.VISIBLE) {
				setFocusAndSetTextNoDelay(et_package_sku, "");
			} else {
				onlyScanExpress();
			}
			// The counter goes up only for orders that arrive already checked out.
			mNumber++;
			numberText.setText(mNumber + "");
		} else {
			if (mSp.getString("INPUT_PACKAGE_SKUID").equals("true")) {
				setFocusAndSetTextNoDelay(et_package_sku, "");

			} else {
				setFocusAndSetTextNoDelay(skuEdit, "");
				playGift(500);
				// When there is a gift the remark speech waits 1000 ms instead of 500; playGift is
				// called with 500 just above.
				if (hasGift){
					delay=1000;
				}
			}
		}
		if (isShowRemark) {
			numberText.postDelayed(new Runnable() {
				@Override
				public void run() {
					speak("有备注");
				}
			},delay);
		}

		if (WmsConfig.getInstance().getConfig().IsNeedCheckItemLabels) {
			if (mCheckOutOrder != null && !mCheckOutOrder.is_checkout) {
				// 设置改行的状态
				if (mCheckOutOrder.labelItems != null
						&& !mCheckOutOrder.labelItems.isEmpty()) {
					if (!mSp.getString("INPUT_PACKAGE_SKUID").equals("true")) {
						// Label items count as fully checked with their whole qty, which is why
						// this runs only for an unchecked order and not in package-barcode input
						// mode.
						for (int i = 0; i < mCheckOutOrder.labelItems.size(); i++) {
							renderItem(mCheckOutOrder.labelItems.get(i),
									mCheckOutOrder.labelItems.get(i).qty, true);
						}
						// 重新设置剩余数量
						leftQtyText.setText(mCheckOutOrder.labelItems
								.get(mCheckOutOrder.labelItems.size() - 1).left_qty
								+ "");
						preCheckout(true);
					}
				}
			}
		}
		//排序
		Collections.sort(mCheckOutOrder.Items, checkInfoComparator);
		updateProductUi();
	}


	protected void parseCheckoutOrder(JSONObject order) {

		// The model object is reused across scans; every field is overwritten, and Items and
		// labelItems are replaced at the end.
		if (mCheckOutOrder == null) {
			mCheckOutOrder = new CheckoutOrderModel();
		}
		mCheckOutOrder.co_id = StringUtil.getString(order, "co_id", "");
		mCheckOutOrder.io_id = StringUtil.getLongValue(order, "io_id", 0L);
		mCheckOutOrder.o_id = StringUtil.getLongValue(order, "o_id", 0L);
		mCheckOutOrder.lc_id = StringUtil.getString(order, "lc_id", "");
		mCheckOutOrder.l_id = StringUtil.getString(order, "l_id", "");
		mCheckOutOrder.lc_name = StringUtil.getString(order, "lc_name", "");
		mCheckOutOrder.bin_id = StringUtil.getIntValue(order, "bin_id", 0);

		mCheckOutOrder.WaveRemark = StringUtil.getString(order, "WaveRemark",
				"");
		mCheckOutOrder.PrintExpress = StringUtil.getBooleanValue(order,
				"PrintExpress", false);
		mCheckOutOrder.is_checkout = StringUtil.getBooleanValue(order,
				"is_checkout", false);
		// A missing status becomes "None", which matches no case in renderOrder and leaves the
		// status text blank.
		mCheckOutOrder.status = StringUtil.getString(order, "status", "None");
		mCheckOutOrder.Picker = StringUtil.getString(order, "Picker", "");
		mCheckOutOrder.qty = StringUtil.getIntValue(order, "qty", 0);

		mCheckOutOrder.Skusns = StringUtil.getJSONObject(order, "Skusns", null);
		// Remark defaults to null, not ""; renderOrder treats both as no remark.
		mCheckOutOrder.Remark = StringUtil.getString(order, "Remark", null);

		List<CheckoutOrderItemModel> Items = new ArrayList<CheckoutOrderItemModel>();

		List<CheckoutOrderItemModel> labelItems = new ArrayList<CheckoutOrderItemModel>();

		// Each SrcSkuItems key becomes a hidden line (isShow false). Its sku_code and qty are
		// looked up by sku_id in CombineItems, and left_qty starts equal to qty. These lines go
		// into Items ahead of the regular Items entries.
		if (order != null && order.containsKey("SrcSkuItems") && !StringUtil.isEmpty(order.getString("SrcSkuItems"))) {
			Map<String, List<SrcInfoModel>> srcSkuItems = JSON.parseObject(order.getString("SrcSkuItems"), new TypeReference<Map<String, List<SrcInfoModel>>>() {
			});
			JSONArray combineItems = StringUtil.getJSONArray(order, "CombineItems", new JSONArray());
			// combineItems may still be null if the key holds null, so the count falls back to 0.
			int combineItemsCount = (combineItems == null ? 0
					: combineItems.size());

			NeatKeyMap<String> maps = new NeatKeyMap<String>();
			NeatKeyMap<String> quantity = new NeatKeyMap<String>();
			for (int i = 0; i < combineItemsCount; i++) {
				JSONObject item = (JSONObject) combineItems.get(i);
				if (item != null) {
					maps.put(StringUtil.getString(item, "sku_id"),
							StringUtil.getString(item, "sku_code"));
					quantity.put(StringUtil.getString(item, "sku_id"),
							StringUtil.getString(item, "qty"));
				}
			}

			Iterator<Entry<String, List<SrcInfoModel>>> entries = srcSkuItems.entrySet().iterator();
			while (entries.hasNext()) {
				Entry<String, List<SrcInfoModel>> entry = entries.next();
				CheckoutOrderItemModel newItem = new CheckoutOrderItemModel();

				newItem.sku_id = entry.getKey();
				newItem.srcInfoModels = entry.getValue();
				newItem.sku_code = maps.get(newItem.sku_id);
				// other_skuids is never left null on lines built here; both branches put in an
				// empty array.
				if (newItem.other_skuids == null) {
					newItem.other_skuids = new JSONArray();
				}
				newItem.qty = StringUtil.toInt(quantity.get(newItem.sku_id));
				newItem.left_qty = StringUtil.toInt(quantity.get(newItem.sku_id));
				newItem.isShow=false;
				Items.add(newItem);
			}

		}

		if (order != null && order.containsKey("Items")) {
			JSONArray items = order.getJSONArray("Items");
			if (items != null) {
				for (int i = 0; i < items.size(); i++) {
					JSONObject item = items.getJSONObject(i);
					CheckoutOrderItemModel newItem = new CheckoutOrderItemModel();
					newItem.is_gift = StringUtil.getBooleanValue(item,
							"is_gift", false);
					newItem.sku_id = StringUtil.getString(item, "sku_id", "");
					newItem.qty = StringUtil.getIntValue(item, "qty", 0);
					newItem.checked_qty = StringUtil.getIntValue(item,
							"checked_qty", 0);
					newItem.num_sku_id = StringUtil.getString(item,
							"num_sku_id", "");
					newItem.sku_code = StringUtil.getString(item, "sku_code",
							"");
					newItem.name = StringUtil.getString(item, "name", "");
					newItem.properties_value = StringUtil.getString(item,
							"properties_value", "");
					newItem.combine_sku_id = StringUtil.getString(item,
							"combine_sku_id", "");
					newItem.combine_sku_qty = StringUtil.getIntValue(item,
							"combine_sku_qty", 0);
					newItem.producedDates = StringUtil.getString(item,
							"producedDates", "");
					newItem.batchIds = StringUtil.getString(item, "batchIds",
							"");
					newItem.batchIdAndProducedDates = StringUtil.getString(
							item, "batchIdAndProducedDates", "");
					newItem.limitBatchProduced = StringUtil.getBooleanValue(
							item, "limitBatchProduced", false);
					newItem.IsSeriesNumber = StringUtil.getBooleanValue(item,
							"IsSeriesNumber", false);
					newItem.sku_labels = StringUtil.getString(item,
							"sku_labels", "");
					newItem.pic = StringUtil.getString(item, "pic", "");
					newItem.isShow=true;
					newItem.other_skuids = item.getJSONArray("other_skuids");
					if (newItem.other_skuids == null) {
						newItem.other_skuids = new JSONArray();
					}
					if (item.containsKey("sku_sn") && item.getJSONArray("sku_sn") != null && item.getJSONArray("sku_sn").size() > 0) {
						// Empty strings are stripped from the serial list. sku_sn stays null when
						// the key is absent or the array is empty.
						List<String> list = JSON.parseArray(String.valueOf(item.getJSONArray("sku_sn")), String.class);
						List<String> listRemove = new ArrayList<>();
						listRemove.add("");
						list.removeAll(listRemove);
						newItem.sku_sn = new ArrayList<>();
						newItem.sku_sn.addAll(list);
					}

					if (item.containsKey("packsnlist") && item.getJSONArray("packsnlist") != null && item.getJSONArray("packsnlist").size() > 0) {
						List<PackSnModel> list = JSON.parseArray(String.valueOf(item.getJSONArray("packsnlist")), PackSnModel.class);
						newItem.packSnList = new ArrayList<>();
						newItem.packSnList.addAll(list);
					}
					Items.add(newItem);
					// 设置改行的状态
					if (WmsConfig.getInstance().getConfig().IsNeedCheckItemLabels) {
						// Lines with the no-inspection label are collected for auto-checking,
						// unless they need serial numbers and serial scanning is forced at
						// checkout.
						if (newItem.sku_labels.contains("不需要验货")) {
							if (!newItem.IsSeriesNumber || !WmsConfig.getInstance().getConfig().IsForceScanSkuSnByCheckOut) {
								labelItems.add(newItem);
							}
						}
					}
					// These fields are set after the line was added, which still works because the
					// list holds the same object.
					newItem.IsOrderUseQty = StringUtil.getBooleanValue(item, "IsOrderUseQty");
					newItem.UseQty = StringUtil.getBigDecimal(item, "UseQty");
					newItem.TotalUseQty = StringUtil.getBigDecimal(item, "TotalUseQty");
				}
			}
		}


		mCheckOutOrder.Items = Items;
		mCheckOutOrder.labelItems = labelItems;
		// The parsed order is shared through CheckoutHelper; request 101 reads it back from there.
		CheckoutHelper.getInstance().setCheckOutOrder(mCheckOutOrder);
	}

	private String getSeedBin(int bin) {
		// Bins outside 0..9999, or no loaded order, show nothing. Example: 0 and 9999 are
		// formatted, -1 and 10000 give "". renderOrder passes mCheckOutOrder.bin_id, so the
		// checked and the formatted value agree there.
		if (bin < 0 || bin >= 10000 || null == mCheckOutOrder) {
			return "";
		}
		return getString(R.string.seed_bin_id, calcSeedBin(mCheckOutOrder.bin_id));
	}
}
