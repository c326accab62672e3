package com.tortarel.JustErp.app.wms.erp.checkout.ui;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.model.base.WMSSettingModel;
import com.tortarel.JustErp.lib.logic.model.erp.CheckoutOrderItemModel;
import com.tortarel.JustErp.lib.logic.model.erp.CheckoutOrderModel;
import com.tortarel.JustErp.lib.logic.model.erp.SrcInfoModel;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 出库验货
 */
public class ErpCheckout2Activity extends ErpBaseActivity implements View.OnClickListener {

    private String isScanEmsStr;
    private EditText skuEdit;
    private EditText qtyEdit;
    private View qtyLayout;
    private EditText mEtSn;
    private RelativeLayout mLayoutSn;
    private TextView leftQtyText;
    private TextView checkedText;
    private TextView scanedCheckoutText;
    private TextView giftListText;
    private TextView multipleText;

    private CheckoutOrderModel mCheckOutOrder = null;
    private int SubPackQty = 0;//获取扫多件商品 的数量
    private String mSupplierCode = "";
    private String OnceSkuIdBySub = "";

    private SkuInfo mSkuInfo;
    private CheckoutOrderItemModel mItem = new CheckoutOrderItemModel();

    private long skuTs = 0;

    private List<String> mPackList = new ArrayList<>();

    private boolean isSplite = false;
    private boolean isLoadPackInfo = false;


    /**
     * Combination items are skipped entirely. Gifts and typed items stay out of the totals, but
     * their left_qty is still refreshed for the gift list.
     */
    protected void showQtyInfo(){
        if (mCheckOutOrder == null) {
            return;
		}
		int qty = 0;
		int checked_qty = 0;

        if (mCheckOutOrder.Items != null) {
            for (CheckoutOrderItemModel item : mCheckOutOrder.Items) {

                // 组合商品不参与统计
                if (item.srcInfoModels != null && item.srcInfoModels.size() > 0) {
                    continue;
                }

                if (item.is_gift == false && StringUtil.isEmpty(item.item_type)) {

                    qty += item.qty;
                    checked_qty += item.checked_qty;
                }

                item.left_qty = item.qty - item.checked_qty;
            }
        }
		
		if(checkedText != null){
			checkedText.setText(String.valueOf(checked_qty)+" / "+String.valueOf(qty));
		}
	}

	
	/**
	 * 显示赠品信息
	 */
	protected void showGift(){
		
		String giftInfo = getGiftInfo();

		giftListText.setText(giftInfo);
		
	}
	
	/**
	 * Builds a list such as "赠品：A*2 已验货,B*1" from the non-combination gifts. With no gifts it
	 * returns "赠品：（无）".
	 */
	private String getGiftInfo(){
		
		String giftInfo = "";
		
		if(mCheckOutOrder == null || mCheckOutOrder.Items == null) return giftInfo;

		for (CheckoutOrderItemModel itemModel : mCheckOutOrder.Items) {

			if ((itemModel.srcInfoModels != null && itemModel.srcInfoModels.size() > 0) || !itemModel.is_gift) {
				continue;
			}

			if (StringUtil.isEmpty(giftInfo))
			{
				giftInfo += "赠品：";
			} else {
				giftInfo += ",";
			}
			
			if(itemModel.left_qty == 0) {
				giftInfo += itemModel.sku_id + "*" + String.valueOf(itemModel.qty) +" 已验货";
			}else{
				giftInfo += itemModel.sku_id + "*" + String.valueOf(itemModel.qty);
			}
				
		}
		
		if(StringUtil.isEmpty(giftInfo)) giftInfo = "赠品：（无）";
		
		return giftInfo;
		
	}


    /**
     * 解析包装条码，记录包装内的商品数量
     */
	private void analysisSkuInfoBySmallPack() {
		if (mSkuInfo == null)
			return;

		WMSSettingModel config = _WMSSetting;
		if (mSkuInfo.SubPackQty > 0) {

			// The scanned pack code is read before skuEdit is overwritten with the contained SKU
			// id.
			OnceSkuIdBySub = Utility.formatSkuId(skuEdit);
			SubPackQty = mSkuInfo.SubPackQty;
			skuEdit.setText(mSkuInfo.SkuId);

			if(JustSP.get().getBoolean("CHECKOUT_SN",false)&&mSkuInfo.IsSerialNumber&&config.GetSeriesNumberSku&&config.ProducedBatchSkuPack){
				multipleText.setText("X "+mSkuInfo.SubPackQty);
				multipleText.setTag(mSkuInfo.SubPackQty);
			}

		} else {
			OnceSkuIdBySub = "";
			SubPackQty = 0;
		}
	}

	protected void skuIdKeyPress() {
		skuIdKeyPress(false);
	}

	protected void skuIdKeyPress(final boolean justSkuId) {

		String skuid = "";

		if (!_WMSSetting.checkoutonetomoreskupick) {
			skuid = Utility.formatSkuId(skuEdit);
		}

		// Splitting the supplier prefix puts the bare SKU back into skuEdit. isSplite then stops a
		// second call from stripping it again until a matched item takes the prefix.
		if (_WMSSetting.PrefixCode && !isSplite) {
			Map<String, String> other = Utility.formatSkuIdWithPerfix(skuEdit);
			if (other != null && other.get("perFix").length() > 0) {
				mSupplierCode = other.get("perFix");
			}
			skuid = other.get("sku");
			skuEdit.setText(other.get("sku"));
			isSplite = true;
		}else if(_WMSSetting.checkoutonetomoreskupick){

			skuid = Utility.formatSkuId(skuEdit);
			isSplite = false;
		}else{
			isSplite = false;
		}

		if (!StringUtil.isEmpty(skuid)) {

			if (!checkSkuId(skuid)){
				return;
			}

			scanedCheckoutText.setText(skuid);

			// These command codes are compared case-sensitively, unlike isSpecialCheckCode. If
			// __PRINT__ or __CHECK_OUT__ fails its extra condition, the code falls through to the
			// last branch and is looked up like an ordinary SKU.
			if (skuid.equals("__PRINT__") && !isScanEmsStr.equals("true")){
				List<String> ids =new ArrayList<String>();
				ids.add(String.valueOf(mCheckOutOrder.io_id));
				printExpress(ids);
			} else if (skuid.equals("__LOAD__")){
				loadHang();

			} else if (skuid.equals("__GIVEUP__")) {

				giveUpCheckout();

			} else if (skuid.equals("__HANG__")) {

				hangCheckout();

			} else if (skuid.equals("__CHECK_OUT__") && _IsPos) {

				// 该指令在此不做处理

			} else if (skuid.equals("__X_CONFIRM__")) {

				checkOut(true);

			} else if (skuid.equals("__CHECK_COMPLETE__")) {

				finishCheckOut();

			} else {

				// Before any order is loaded, a scan loads the order by SKU serial number or by
				// order code instead of checking an item.
				if (_SkuSnActivated && !StringUtil.isEmpty(skuid) && mCheckOutOrder == null) {
					loadOrderBySkusn(skuid);
					return;
				}

				if (_OrderCode && !StringUtil.isEmpty(skuid) && mCheckOutOrder == null) {
					loadOrderByOrderCode(skuid);
					return;
				}

				// In multiple-pack mode, every scan is taken as a box number until pack info is
				// loaded. A box number already in mPackList is refused.
				if (WmsConfig.getInstance().getConfig().IsMultiplePack && !isLoadPackInfo) {
					if (mPackList.contains(skuid)) {
						DialogJst.showError(mBaseActivity, "已扫描箱号：" + skuid, 3);
						setFocusAndSetText(skuEdit, "");
						return;
					}
					loadPackInfo(skuid);
					return;
				}

				if(StringUtil.isEmpty(skuid) || skuid.equals("--验货完成--")){
					return;
				}

				// The callback needs an effectively final value, and skuid is reassigned above, so
				// the lambda uses this copy.
				String tempSkuid = skuid;

				findItem(justSkuId, skuid, item -> {
					if (item == null) {
						if (justSkuId) {
							setErrorInfo("订单不需要该商品[" + tempSkuid + "]或者已经完成验货");
							setFocusAndSetText(skuEdit, "");
							return;
						}
						WMSSettingModel config = _WMSSetting;

						// Label items listed on the order are refused as needing no check.
						if(WmsConfig.getInstance().getConfig().IsNeedCheckItemLabels&&mCheckOutOrder!=null&&mCheckOutOrder.labelItems!=null
                                &&!mCheckOutOrder.labelItems.isEmpty()){
                            for(int i=0;i<mCheckOutOrder.labelItems.size();i++){
                                if(tempSkuid.equalsIgnoreCase(mCheckOutOrder.labelItems.get(i).sku_id)
                                        ||tempSkuid.equalsIgnoreCase(mCheckOutOrder.labelItems.get(i).sku_code)){
                                    setErrorInfo("商品"+tempSkuid+"不需要验货");
                                    setFocusAndSetText(skuEdit, "");
                                    return;
                                }
                            }
                        }
						// If findSeedSkuId returns the scan unchanged, it was a plain SKU and a
						// serial number is requested. Otherwise the scan was a serial number and
						// the item is resolved through the mapped SKU.
						if (config.GetSeriesNumberSku) {
							String tSkuId = findSeedSkuId(tempSkuid);
							if (tempSkuid.equals(tSkuId)) {
								getSn(tempSkuid);
								return;
							} else {
								item = findItemSn(tSkuId);
							}
						} else if (config.CheckQty && !isByEach) {
							setFocusAndSetText(qtyEdit, "");
							// The scan-to-quantity time is reported once, then the timer is reset.
							if (skuTs > 0) {
								UMengEvent.checkout2SkuCost(System.currentTimeMillis() - skuTs);
								skuTs = 0;
							}
						}else if(noOrderCheck()){
                            findAndBuildNoOrderItem(tempSkuid, 1);
                            return;
                        }
					}

					if (item == null) {
						WMSSettingModel _setting = WmsConfig.getInstance().getConfig();

						if (_WMSSetting.IsForceScanSkuSnByCheckOut && !JustSP.get().getBoolean("CHECKOUT_SN", false)
								&& _WMSSetting.GetSeriesNumberSku) {
							setErrorInfo("必须扫描唯一码（序列号）");
							setFocusAndSetText(skuEdit, "");
						} else if (!_setting.WmsCheckoutByPack) {
							setErrorInfo("订单不需要该商品[" + tempSkuid + "]或者已经完成验货");
							setFocusAndSetText(skuEdit, "");
						} else {
							checkOutByPackSingle();
						}
						return;
					}

					// The supplier prefix is attached to the first matched item only. Clearing it
					// and isSplite lets the next scan be split afresh.
					if (mSupplierCode.length() > 0) {
						if (item.perCodes == null)
							item.perCodes = new ArrayList<String>();
						item.perCodes.add(mSupplierCode);
						mSupplierCode = "";
						isSplite = false;
					}

					if (_WMSSetting.SkuSnActivated) {

						// A repeated serial number is refused, unless the scanned code is known
						// not to be a SKU serial.
						if (!verifySkuSn(tempSkuid)) {
							if (mSkuInfo != null && !mSkuInfo.isSkuSn()) {

							} else {
								setErrorInfo("该唯一码已扫描");
								setFocusAndSetText(skuEdit, "");
								return;
							}
						}

						// other_skuids is searched with the upper-cased scan, so only upper-case
						// entries can match.
						boolean isSkuMatch = tempSkuid.equalsIgnoreCase(item.sku_id) || tempSkuid.equalsIgnoreCase(item.sku_code)
								|| (item.other_skuids != null && item.other_skuids.contains(tempSkuid.toUpperCase()));

						// A scan that matches none of the item's own codes is recorded as one of
						// its serial numbers.
						if (!isSkuMatch && (mSkuInfo == null || mSkuInfo.isSkuSn())) {
							// 扫描的是唯一码，记录下来
							if (item.sku_sn == null)
								item.sku_sn = new ArrayList<String>();
							item.sku_sn.add(tempSkuid);
						} else if (JustSP.get().getBoolean("CHECKOUT_SN", false)
								&& WmsConfig.getInstance().getConfig().GetSeriesNumberSku
								&& mSkuInfo != null && mSkuInfo.IsSerialNumber) {
							mLayoutSn.setVisibility(View.VISIBLE);
							setFocusAndSetText(mEtSn, "");
							mItem = item;
							return;
						}

						// A pack serial number checks the whole pack at once. For example, a
						// single-pack item of qty 6 gives scanQty 6.
						int scanQty = 1;
						if (mSkuInfo != null && mSkuInfo.isFromPackSn() && mSkuInfo.getSinglePackItem() != null) {
							scanQty = DecimalUtil.getIntValue(mSkuInfo.getSinglePackItem().qty);
						}

						// With CheckQty and a known non-serial code, a pack larger than the
						// remaining quantity is refused. Every other case is checked immediately.
						if (_WMSSetting.CheckQty && (mSkuInfo != null && !mSkuInfo.isSkuSn())) {
							if (mSkuInfo != null && mSkuInfo.isFromPackSn() && mSkuInfo.getSinglePackItem() != null
									&& DecimalUtil.greaterThan(mSkuInfo.getSinglePackItem().qty, item.left_qty)) {
								setErrorInfo("该商品验货数量大于订单的商品数");
								setFocusAndSetText(skuEdit, "");
								return;
							}
						} else {
							checkout(item, scanQty);
							return;
						}

						// With one unit left, no quantity needs to be entered.
						if (item.left_qty == 1) {
							checkout(item, scanQty);
							return;
						} else {
							if (leftQtyText != null)
								leftQtyText.setText(String.valueOf(item.left_qty));
							if (isByEach) {
								checkout(item, scanQty);
							} else {
								if(mSkuInfo!=null&&mSkuInfo.isFromPackSn()&&mSkuInfo.getSinglePackItem()!=null){
									checkout(item, scanQty);
									return;
								}
								// The remaining quantity is prefilled and selected, so typing
								// replaces it.
								if (JustSP.get().getBoolean("key_check_fill_num", false)) {
									setFocusAndSetTextNoDelay(qtyEdit, String.valueOf(item.left_qty));
									qtyEdit.setSelection(0, qtyEdit.getText().toString().length());
								} else {
									qtyLayout.setVisibility(View.VISIBLE);
									setFocusAndSetText(qtyEdit, "");
								}
							}
							if (skuTs > 0) {
								UMengEvent.checkout2SkuCost(System.currentTimeMillis() - skuTs);
								skuTs = 0;
							}
						}

					} else {

						if (_WMSSetting.CheckQty){

							if (item.left_qty == 1) {

								checkout(item, 1);

							} else {

								if (leftQtyText != null) leftQtyText.setText(String.valueOf(item.left_qty));
								if (isByEach) {

									checkout(item, 1);

								} else {

									if (JustSP.get().getBoolean("key_check_fill_num", false)) {

										setFocusAndSetTextNoDelay(qtyEdit, String.valueOf(item.left_qty));

										qtyEdit.setSelection(0, qtyEdit.getText().toString().length());

									} else {

										setFocusAndSetText(qtyEdit, "");
									}
								}

								if (skuTs > 0) {
									UMengEvent.checkout2SkuCost(System.currentTimeMillis() - skuTs);
									skuTs = 0;
								}
							}

						} else {

							checkout(item, 1);
						}

					}
				});
			}

		} else {

			showToast("请扫描商品");
		}
	}

    /**
     * Matches the command codes without regard to case.
     */
    private boolean isSpecialCheckCode(String code){

	    if (code.equalsIgnoreCase("__PRINT__") || code.equalsIgnoreCase("__LOAD__") || code.equalsIgnoreCase("__GIVEUP__")
                || code.equalsIgnoreCase("__HANG__") || code.equalsIgnoreCase("__CHECK_OUT__") || code.equalsIgnoreCase("__X_CONFIRM__")||code.equalsIgnoreCase("__CHECK_COMPLETE__"))
                return true;

	    return false;
    }
	
	/**
	 * Resolves the SKU to an order item first. If none is found and order-less checking applies,
	 * the item is fetched from the server instead.
	 */
	private void checkout(final String skuid,final int qty){
        findItem(false, skuid, item -> {
            if (item == null) {
                if(noOrderCheck()){
                    findAndBuildNoOrderItem(skuid,qty);
                    return;
                }
                setErrorInfo("订单不需要该商品[" + skuid + "]或者已经完成验货");
                setFocusAndSetText(skuEdit, "");
                return;
            }
            checkout(item, qty);
        });
	}
	
	/**
	 * The scanned quantity is scaled by the pack size set in analysisSkuInfoBySmallPack. For
	 * example, qty 2 with SubPackQty 12 checks 24 units. SubPackQty is cleared only when the scan
	 * is rejected.
	 */
	private void checkout(CheckoutOrderItemModel item,int qty){

		if(SubPackQty > 0){
			qty = qty*SubPackQty;
		}

		if(item.srcInfoModels!=null&&item.srcInfoModels.size()>0){
			for(CheckoutOrderItemModel itemModel :  mCheckOutOrder.Items){
				if(item.sku_id.equalsIgnoreCase(itemModel.combine_sku_id)){
					for(SrcInfoModel srcInfo:item.srcInfoModels){
						if(srcInfo.src_sku_id .equals(itemModel.sku_id)) {
							// Each component of a combination item must cover its share. For
							// example, 2 per combo times qty 3 needs 6, so a component with
							// left_qty 5 rejects the whole scan.
							if(srcInfo.qty*qty> itemModel.left_qty){
								setErrorInfo("子商品【"+itemModel.name+"】验货数量大于订单的商品数");
                                if (_SkuSnActivated&&mSkuInfo!=null&&mSkuInfo.isSkuSn()) {
                                    setFocusAndSetText(skuEdit,  "");
                                }else if (_WMSSetting.CheckQty) {
                                    setFocusAndSetText(isByEach ? skuEdit : qtyEdit, "");
                                } else {
                                    setFocusAndSetText(skuEdit, "");
                                }
								SubPackQty = 0;
								return;
							}
						}
					}
				}
			}
		}

		// Only quantities above 1 are compared with left_qty; a single unit goes straight to
		// renderItem.
		if (qty > 1&&qty>item.left_qty) {
            setErrorInfo("该商品验货数量大于订单的商品数");
            if (_SkuSnActivated&&mSkuInfo!=null&&(mSkuInfo.isSkuSn()||mSkuInfo.isFromPackSn())) {
                setFocusAndSetText(skuEdit,  "");
            }else if (_WMSSetting.CheckQty) {
                setFocusAndSetText(isByEach ? skuEdit : qtyEdit, "");
            } else {
                setFocusAndSetText(skuEdit, "");
            }
            SubPackQty = 0;
            return;
        }

		renderItem(item, qty);
	}

    /**
     * 扫描商品无订单查找商品信息
     */
    private void findAndBuildNoOrderItem(String skuid, final int defaultQty){

        List<Object> parameters = new ArrayList<>();
        parameters.add(skuid);
        // The order id is sent negated. For example, io_id 123 is sent as -123.
        parameters.add(0L - mCheckOutOrder.io_id);

        try {
            post("/app/wms/outcheck/CheckoutWave.aspx#isAllowReturnValue=true", "LoadNoOrderSkuInfo", parameters,
                    new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            try {
                                AjaxInfo info = (AjaxInfo) msg.obj;
                                if (info.IsSuccess) {
                                    JSONObject json = (JSONObject) info.Obj;

                                    CheckoutOrderItemModel item = new CheckoutOrderItemModel();
                                    item.qty = StringUtil.getIntValue(json, "qty");
                                    item.checked_qty = StringUtil.getIntValue(json, "checked_qty");
                                    item.left_qty = StringUtil.getIntValue(json, "left_qty");
                                    item.is_gift = StringUtil.getBooleanValue(json, "is_gift");

                                    // The built item is appended to the order, so later totals and
                                    // lookups include it. It carries only quantities and the gift
                                    // flag.
                                    mCheckOutOrder.Items.add(item);

                                    renderItem(item, defaultQty);
                                } else {
                                    DialogJst.showError(mBaseActivity, info.ErrorMsg, 3);
                                }
                                // Focus returns to the SKU field whether the server accepted or
                                // refused the SKU.
                                setFocus(skuEdit);
                            } catch (Exception ex) {
                                setErrorInfo(ex.getMessage());
                            }
                            // The message is always reported as handled.
                            return true;
                        }
                    }));
        } catch (Exception ex) {
            setErrorInfo(ex.getMessage());
            setFocusAndSetText(skuEdit, "");
        }
    }

    protected void renderItem(CheckoutOrderItemModel item, int qty){
        renderItem(item,qty,false);
    }
}
