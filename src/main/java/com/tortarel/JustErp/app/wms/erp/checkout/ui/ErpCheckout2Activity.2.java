package com.tortarel.JustErp.app.wms.erp.checkout.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuListActivity;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.PackSearchModel;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.model.erp.CheckoutOrderItemModel;
import com.tortarel.JustErp.lib.logic.model.erp.CheckoutOrderModel;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.SkuUtil;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.logic.util.skuloader.Scan;
import com.tortarel.JustErp.lib.small.RouterUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 一单多货验货
 */
public class ErpCheckout2Activity extends ErpBaseActivity implements View.OnClickListener{
	private View mBtnGotosku, mBtnOperate, mBtnReset, mBtnHangon;
	private EditText skuEdit, qtyEdit;// 商品码和商品数量

	private View lidLayout, qtyLayout;
	private EditText lidEdit;
	private TextView waveRemarkText, binShowText, giftListText,
			orderInfoText, scanedCheckoutText, checkedText,multipleText,mTvTotalQty;
	private TextView statusText;
	private TextView numberText;
	private EditText et_package_sku;
	private View mExpressScanBtn, mSkuScanBtn;
	private ImageView mIvRightBtn2;
	private String isScanEmsStr;
	
	private CheckoutOrderModel mCheckOutOrder = null;
	private SkuInfo mSkuInfo;

	private String mSkuSn = null;
	private String mSkuOrderCode=null;
	
	private int mNumber = 0;

	private RelativeLayout mLayoutSn;
	private EditText mEtSn;
	private List<String> mSnList = new ArrayList<>();
	private List<PackSearchModel.PackItemsBean> mSkuList = new ArrayList<>();

	private long skuTs = 0;
	private List<String> mPackList =new ArrayList<>();

	private LinearLayout mLayoutPartner;
	private TextView mTvPartnerName;

	
	private boolean isCheckout2ScanLid = false;
	private boolean isScanEms = false;
	private boolean isMustCheckGift = true;
	private boolean isChooseSkuCode = false;
	private boolean isLoadPackInfo = false;

	private CheckoutOperatePop mMenuPop=null;
	
	/**
	 * 获取箱信息
	 */
	private void loadPackInfo(final String packId) {
		CommonRequest.getPackInfo(packId,this, new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				AjaxInfo ajaxinfo = (AjaxInfo) msg.obj;
				if (ajaxinfo == null) {
					DialogJst.showError(mBaseActivity, "加载数据异常，请重试", 3);
					setFocusAndSetText(skuEdit, "");
					return false;
				}
				// Set as soon as any response arrives, even one that fails and falls through to
				// the sku lookup.
				isLoadPackInfo =true;
				if (!ajaxinfo.IsSuccess) {
					// When the code is not found as a pack, it is looked up as a sku, with the
					// same text passed as both scan code and pack id.
					loadSkuInfo(packId,packId);
				} else {
					skuEdit.setText(packId);
					PackSearchModel model = JSON.parseObject(ajaxinfo.SrcReturnValue, PackSearchModel.class);
					if (model == null) {
						DialogJst.showError(mBaseActivity, "请勿扫描空箱", 3);
						setFocusAndSetText(skuEdit, "");
						return false;
					}
					analysisPackInfo(model);
				}
				return false;
			}
		}));
	}


	private void analysisPackInfo(PackSearchModel packModel) {
		/**
		 * 按箱验货
		 * 1.箱中商品在订单内且数量不大于订单剩余数量 ---> 记录箱号并验货
		 * 2.箱中商品在订单内不存在  ---> 提示箱内不存在需要验货的商品
		 * 3.箱中商品数量大于订单数量  ---> 提示验货失败，箱中商品数量大于订单数量
		 */

		mSkuList =packModel.pack_items;
		// err1
		boolean qty_flag = true;
		// err2
		boolean contain_flag = false;

		// Each pack item is checked out against the first order line with the same sku_id
		// (case-insensitive) whose left_qty covers the pack quantity. A shortfall on one line
		// moves on to the next line with that sku. The pack id is added to mPackList once per item
		// checked out, so a pack with two matching skus is listed twice.
		for (int i = 0; i < mSkuList.size(); i++) {
			for (CheckoutOrderItemModel item : mCheckOutOrder.Items) {
				if (!item.sku_id.equalsIgnoreCase(mSkuList.get(i).sku_id)) {
					continue;
				}
				// 订单明细剩余商品数量 < 箱中商品数量
				else if(item.left_qty < mSkuList.get(i).qty.intValue()){
					qty_flag =false;
					continue;
				}
				// 验货
				else {
					mPackList.add(packModel.pack_id);
					checkout(mSkuList.get(i).sku_id, mSkuList.get(i).qty.intValue());
					// qty_flag is set back to true by any later successful checkout. The quantity
					// error therefore shows only when no item was checked out after the last
					// shortfall.
					qty_flag =true;
					contain_flag =true;
					break;
				}
			}
		}

		// The quantity error takes priority over the "no matching item" error. Both clear the
		// input for a rescan.
		if(!qty_flag){
			DialogJst.showError(mBaseActivity,"验货失败，箱中商品数量大于订单数量",3);
			setFocusAndSetText(skuEdit,"");
		}
		else if(!contain_flag){
			DialogJst.showError(mBaseActivity, "箱号["+packModel.pack_id+"]内不存在需要验货的商品，请重新扫描",3);
			setFocusAndSetText(skuEdit,"");
		}

	}



	/**
	 * 获取商品信息
	 */
	private void loadSkuInfo(String scanCode,String pack_id) {

		// skuTs marks a lookup in progress. The failure paths set it back to 0.
		skuTs = System.currentTimeMillis();
		CommonRequest.getSkuInfo(this,Scan.Checkout, scanCode, pack_id, true, new CommonRequest.OnSkuLoadListener(){
			@Override
			public void onSkuLoaded(AjaxInfo ajaxinfo){

				if (ajaxinfo == null) {
					skuEdit.setText("");
					DialogJst.showError(mBaseActivity, "加载商品信息失败，请重试", 3);
					skuTs = 0;
				} else {
					if (!ajaxinfo.IsSuccess) {
						skuEdit.setText("");
						DialogJst.showError(mBaseActivity, ajaxinfo.ErrorMsg, 3);
						skuTs = 0;
					} else {
						try {
							mSkuInfo = (SkuInfo) ajaxinfo.Obj;
							if (mSkuInfo == null) {
								setFocusAndSetText(skuEdit, "");
								return;
							}

							if (SkuUtil.isInvalidByCheckoutMustScanSn(mSkuInfo)) {
								DialogJst.showError(mBaseActivity, "开启验货出库强制扫描唯一码，请扫描唯一码/序列号", 3);
								setFocusAndSetText(skuEdit, "");
								skuTs = 0;
								return;
							}

							// The bin lookup runs only with forced serial scanning on, control
							// status 3 and a serial-number sku. Otherwise the result is analysed
							// directly.
							if (WmsConfig.getInstance().getConfig().IsForceScanSkuSnByCheckOut
									&& WmsConfig.getInstance().getConfig().GetSkuSnControlStatus == 3
									&& mSkuInfo.isSkuSn()) {
								loadSkuSnBins(mSkuInfo.srcScanTxt);
							} else {
								analysisSkuInfo();
							}
						} catch (Exception e) {
							DialogJst.showError(mBaseActivity, e, 4);
						}
					}
				}
			}
		});
	}

	private void analysisSkuInfo() {
		// One scanned code can resolve to several sku codes. The picker is skipped once
		// isChooseSkuCode is set by a choice.
		if (mSkuInfo != null && mSkuInfo.skuCodeItems != null && mSkuInfo.skuCodeItems.size() > 1 && !isChooseSkuCode) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("skuCodeItems", "1");
			intent.putExtras(bundle);
			intent.setClass(this, ErpSkuListActivity.class);
			if (mCheckOutOrder != null && mCheckOutOrder.Items != null) {
				JSONArray skuCodeItems = new JSONArray();
				for (int i = 0; i < mSkuInfo.skuCodeItems.size(); i++) {
					String sku_id = StringUtil.getString(mSkuInfo.skuCodeItems.getJSONObject(i), "sku_id");
					// A candidate is added once per matching order line, so an order with two
					// lines of one sku yields two entries and opens the picker.
					for (CheckoutOrderItemModel item : mCheckOutOrder.Items) {
						if (StringUtil.equalsIgnoreCase(item.sku_id, sku_id)) {
							skuCodeItems.add(mSkuInfo.skuCodeItems.getJSONObject(i));
						}
					}
				}
				if (skuCodeItems.isEmpty()) {
					DialogJst.showError(mBaseActivity, "没有任何订单需要该国标码" + mSkuInfo.SkuCode, 3);
					setFocusAndSetTextNoDelay(skuEdit, "");
					return;
				} else {
					JustSP.get().saveTempData(skuCodeItems.toJSONString());
				}
				// A single remaining candidate is entered directly and checked without opening
				// ErpSkuListActivity.
				if (skuCodeItems.size() == 1) {

					isChooseSkuCode = false;
					skuEdit.setText(StringUtil.getString(skuCodeItems.getJSONObject(0), "sku_id"));
					skuIdKeyPress();
					return;
				}
			} else {
				// With no order loaded, every candidate is offered unfiltered.
				JustSP.get().saveTempData(mSkuInfo.skuCodeItems.toJSONString());
			}
			// The picker reads the candidates saved with saveTempData just above. Its result comes
			// back with request code 105.
			startActivityForResult(intent, 105);
			setFocusAndSetText(skuEdit, "");
			skuTs = 0;
		} else {
			isChooseSkuCode = false;
			analysisSkuInfoBySmallPack();
			if (mSkuInfo != null && (mSkuInfo.IsSkuSN() || (mSkuInfo.isFromPackSn() && mSkuInfo.getSinglePackItem() != null))) {
				if (mSkuInfo != null && mSkuInfo.isFromPackSn() && mSkuInfo.getSinglePackItem() != null) {

					if (mSkuInfo != null && mSkuInfo.isFromPackSn()) {
						// A box serial already in mSnList is refused, so one box cannot be counted
						// twice in an order.
						if (mSnList != null && !mSnList.isEmpty() && mSnList.contains(mSkuInfo.srcScanTxt)) {
							setErrorInfo("箱唯一码重复扫描");
							setFocusAndSetTextNoDelay(skuEdit, "");
							return;
						}
					}
					// For a box serial, the resolved SkuId replaces the scanned text before
					// checking.
					skuEdit.setText(mSkuInfo.SkuId);
				}
				skuIdKeyPress(true);
			} else {
				skuIdKeyPress();
			}
		}
	}

	/**
	 * 获取唯一码/序列号所在仓位
	 *
	 * @param skuSn
	 */
	private void loadSkuSnBins(final String skuSn) {
		List<String> skuSns = new ArrayList<>();
		skuSns.add(skuSn);

		CommonRequest.loadSkuSnBins(this, skuSns, new CommonRequest.OnCommonLoadListener() {
			@Override
			public void onCommonLoaded(AjaxInfo ajaxInfo) {
				if (ajaxInfo.IsSuccess) {

					// An empty reply ends the scan without analysis. An empty JSON object means no
					// bin is known, and the scan continues.
					if (StringUtil.isEmpty(ajaxInfo.SrcReturnValue)) {
						skuTs = 0;
						return;
					}

					JSONObject jsonObject = JSONObject.parseObject(ajaxInfo.SrcReturnValue);
					if (jsonObject == null || jsonObject.isEmpty()) {
						analysisSkuInfo();
						return;
					}

					String binName = StringUtil.getString(jsonObject, skuSn);

					if (mSkuInfo != null && WmsConfig.getInstance().getConfig().IsForceScanSkuSnByPack
							&& mSkuInfo.isSkuSn() && WmsConfig.getInstance().getConfig().GetSkuSnControlStatus == 3) {
						// A serial number that the reply maps to a bin is rejected. With a
						// non-empty binName the message always takes the "属于仓位" branch.
						if (!StringUtil.isEmpty(binName)) {
							DialogJst.showError(mBaseActivity, "唯一码/序列号 " + mSkuInfo.srcScanTxt + (StringUtil.isEmpty(binName) ? " 不在仓位上，不允许操作" : " 属于仓位" + binName + "，不允许操作"), 3);
							setFocusAndSetText(skuEdit, "");
							skuTs = 0;
							return;
						}
					}
					analysisSkuInfo();
				} else {
					DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
					setFocusAndSetText(skuEdit, "");
					skuTs = 0;
				}
			}
		});
	}

	@Override
	protected void initErpComponse() {
		super.initErpComponse();

		findViewById(R.id.top_back_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(canBack()){
					finish();
					overridePendingTransition(R.anim.anim_from_left,R.anim.anim_to_right);
				}else{
					DialogJst.sendConfrimMessage(ErpCheckout2Activity.this, "有未完成订单，是否确认退出?", new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							finish();
							overridePendingTransition(R.anim.anim_from_left,R.anim.anim_to_right);
						}
					}, null);
				}
			}
		});
	}
	/**
	 * Leaving needs confirmation only while a line with no recorded source info still has left_qty
	 * above 0. No order, or no items, allows leaving at once.
	 */
	private boolean canBack(){
		if(mCheckOutOrder==null){
			return true;
		}
		else if(mCheckOutOrder.Items!=null){
			for (CheckoutOrderItemModel item:mCheckOutOrder.Items){
				if(item.srcInfoModels==null||item.srcInfoModels.size()<=0){
					if(item.left_qty>0){
						return false;
					}
				}
			}
		}
		return true;
	}

	private void numEnter() {
		String skuid = Utility.formatSkuId(skuEdit);
		String qty = StringUtil.formatInput(qtyEdit.getText().toString());
		// isQty gates the quantity. Its rule, as the message says, is greater than 0 and less than
		// 100000000.
		if (StringUtil.isQty(qty)) {
			checkout(skuid, StringUtil.toInt(qty));
		} else {
			setEndInfo("商品数量必须大于0小于1亿");
			setFocus(skuEdit);

		}
	}

	protected void initCheckout() {
		
		if (!_WMSSetting.CheckQty) {
			qtyLayout.setVisibility(View.GONE);

		}
		
		if (isCheckout2ScanLid) {
			setFocusAndSetTextNoDelay(lidEdit, "");
			statusText.setText("");
			if (skuEdit != null)
				skuEdit.setText("");
			if (qtyEdit != null)
				qtyEdit.setText("");
			mLayoutPartner.setVisibility(View.GONE);
			mTvPartnerName.setText("");
		} else {
			if (_SkuSnActivated && isScanEms) {
				lidLayout.setVisibility(View.VISIBLE);
				setFocusAndSetTextNoDelay(lidEdit, "");
				mLayoutPartner.setVisibility(View.GONE);
				mTvPartnerName.setText("");
				statusText.setText("");
				skuEdit.setText("");
			} else {
				lidLayout.setVisibility(View.GONE);
				if (mSp.getString("INPUT_PACKAGE_SKUID").equals("true")) {
					setFocusAndSetTextNoDelay(et_package_sku, "");
				} else {
					setFocusAndSetTextNoDelay(skuEdit, "");
				}
			}
			if (qtyEdit != null)
				qtyEdit.setText("");
		}

		if (waveRemarkText != null)
			waveRemarkText.setText("");
		if (binShowText != null)
			binShowText.setText("");
		if (giftListText != null)
			giftListText.setText("");
		if (orderInfoText != null)
			orderInfoText.setText("");
		if (scanedCheckoutText != null)
			scanedCheckoutText.setText("");
		if (checkedText != null)
			checkedText.setText("");
		if(multipleText!=null)
			multipleText.setText("");
		if(mTvTotalQty!=null)
			mTvTotalQty.setText("");
		// Resets all per-order state, including scanned serials, so the next scan starts a new
		// order. mNumber is kept and shown again.
		mCheckOutOrder = null;
		mSkuSn=null;
		mSkuOrderCode=null;
		numberText.setText(mNumber + "");
		mLayoutSn.setVisibility(View.GONE);
		mEtSn.getText().clear();
		mSnList.clear();
		updateProductUi();
	}

	private void initValue() {
		numberText.setText(mNumber + "");
		setTitle("一单多货验货" + "(" + mSp.getUserName() + ")");
		isMustCheckGift = JustSP.get().isTrueFromString(ErpCheckout2Activity.class.getSimpleName() + "checkGiftSlide");
		isScanEmsStr = mSp.getString("scanEms");
		// Scanning the express number applies only when serial numbers are enabled and the
		// "scanEms" setting is "true".
		isScanEms = _SkuSnActivated && isScanEmsStr.equals("true");
		// Parsed as (!_SkuSnActivated && !_OrderCode) || _ScanLid. For example, with serials on,
		// order code off and scan-lid on, the result is true. It must be set before initCheckout,
		// which reads it.
		isCheckout2ScanLid = !_SkuSnActivated && !_OrderCode || _ScanLid;
		initCheckout();
		if (_SkuSnActivated) {
			if (isScanEmsStr.equals("true")) {
				lidLayout.setVisibility(View.VISIBLE);
				mLayoutPartner.setVisibility(View.GONE);
				mTvPartnerName.setText("");
				statusText.setText("");
				setScanLid(isScanEms);
			} else {
				lidLayout.setVisibility(View.GONE);
				if (mSp.getString("INPUT_PACKAGE_SKUID").equals("true")) {
					setFocusAndSetText(et_package_sku, "", 100L);
				} else {
					setFocusAndSetText(skuEdit, "", 100L);
				}
			}
		}

		initMerchantByThird();
	}


	@Override
	public void onClick(View v) {
		if(v == mBtnOperate){
			if(mMenuPop ==null){
				mMenuPop =new CheckoutOperatePop(this);
			}
			// The listener is set again on each open, so the one shared popup always calls into
			// this activity. Type 1 abandons the order, 2 hangs it up, and 3 forces completion
			// after a confirmation.
			mMenuPop.setOnPopItemClickedListener(new CheckoutOperatePop.onPopItemClickListener() {
				@Override
				public void onPopItemClick(int position, int typeId) {
					switch (typeId){
						case 1:
							giveUpCheckout();
							break;
						case 2:
							hangCheckout();
							break;
						case 3:
							DialogJst.sendConfrimMessage(ErpCheckout2Activity.this, "是否强制验货完成？", new DialogJst.OnActionListener() {
								@Override
								public void onConfirm() {
									checkOut(true);
								}

								@Override
								public void onCancel() {

								}
							});
							break;
					}
				}
			});
			mMenuPop.showTop(mBtnOperate);
		}
		else if (v == mBtnReset) {
			giveUpCheckout();
		}
		else if (v == mBtnHangon){
			hangCheckout();
		}
		else if (v == mBtnGotosku) {
			showItems();
		}
		else if (v == mExpressScanBtn) {
			// Request code 107 returns an express number. Request code 6 below returns a sku code.
			RouterUtil.gotoZxing(this, 107);
		}
		else if (v == mSkuScanBtn) {
			RouterUtil.gotoZxing(this, 6);
		}
		else if (v == mIvRightBtn2){
			// Request code 202 returns from the settings screen.
			startActivityForResultAni(new Intent(this,ErpCheckout2SettingActivity.class), 202);
		}
	}
}
