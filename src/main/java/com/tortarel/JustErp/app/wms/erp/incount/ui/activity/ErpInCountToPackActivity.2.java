package com.tortarel.JustErp.app.wms.erp.incount.ui.activity;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.customview.ProductViewV2;
import com.tortarel.JustErp.app.wms.presenters.instore.MinLifecyclePresent;
import com.tortarel.JustErp.common.util.DebugLog;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.Utility;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ErpInCountToPackActivity extends ErpBaseActivity implements
		View.OnClickListener {
	private EditText deliverynoEdit; // 到货单号
	private EditText gycEdit; // 供应商编码
	private EditText qcEdit; // 质检员
	private EditText packEdit; // 箱码
	private EditText skuEdit; // SKU码
	private View gyclayout;
	private EditText poEdit; // 采购单号
	private ProductViewV2 mProductView;
	private EditText et_input_sn, mEtSnSub, mEtSnNumber;
	private TextView skuTxt;
	private EditText mPriceEdit;
	private EditText mEtPrint;
	private EditText mEtDynamicBin;
	private String OnceSkuIdBySub = "";// 一次录入记录
	private String mSn = "";
	private boolean isInputQc = false;// 录入质检员
	private boolean isInByMuch = false; // 是否单品多件
	private boolean isInByPO = false; // 是否直接录入采购单
	private boolean isInSupplier = false;// 录入供应商
	private boolean isInByOldPack = false;// 录入原箱码
	private boolean isInProduct = false;// 是否录入商品资料
	private boolean isDeliveryNo = false;// 是否录入到货单
	private boolean isLid = false;// 是否可以扫采购单
	private boolean isOuterPoId = false;
	private String mPackId = "";
	private boolean isSplite = false;// 是否含前缀编码
	private boolean isChecked = false;// 是否启用sn校验
	private long mQcId = 0; //质检ID
	private int mSupplierId = 0;// 供应商ID
	private String mSupplierCode = "";// 供应商编码
	private MinLifecyclePresent minLifecyclePresent;//寿命验证
	private JSONArray mPOItems = new JSONArray();
	private JSONArray mScanItems = new JSONArray();
	private JSONArray mPackItems = new JSONArray();
	TextView.OnEditorActionListener mEditEnterListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(final TextView v, final int keyCode,
									  KeyEvent event) {
			// Every key event other than Enter is consumed here, so non-Enter actions never reach
			// the fields' default handling.
			if (!isKeyEnter(keyCode, event)) {
				return true;
			}
			String value = StringUtil.obtinText(v);
			if (v.getId() == R.id.et_minlifecycle) {
				if (!minLifecyclePresent.checkPrecent(v.getText().toString().trim())) {
					return true;
				}
				if(!isDeliveryNo){//判断是否配置到货单号
					// With no delivery-number field configured, this re-enters the listener as if
					// Enter were pressed on that field, so focus follows the same chain that field
					// would choose.
					onEditorAction(deliverynoEdit, keyCode, event);
				}else{
					setFocus(deliverynoEdit);//寿命码验证成功后跳转下个输入框，到货单
				}
			}else if (v.getId() == deliverynoEdit.getId()) {
				// Focus order after the delivery number: PO, then supplier, then QC, then SKU
				// (multi-piece or product-data mode), otherwise the pack field.
				if (isInByPO) {
					setFocus(poEdit);
				} else if (isInSupplier) {
					setFocus(gycEdit);
				} else if (isInputQc) {
					setFocus(qcEdit);
				} else if (isInByMuch || isInProduct) {
					setFocus(skuEdit);
				} else {
					setFocus(packEdit);
				}
			} else if (v.getId() == poEdit.getId()) {
				if (StringUtil.isEmpty(value)) {
					showToast("采购单号不能为空！");
					return true;
				} else if (value.length() >= 18) {
					showToast("采购单号长度最大为18位！");
					return true;
				} else if (isLid) {
					checkLid(value);
				} else {
					// In PO mode without outer PO ids, only numeric values are accepted; anything
					// else clears the field and stops.
					if (isInByPO && !isOuterPoId && !isLid && !StringUtil.isNumber(value)) {
						setFocusAndSetTextNoDelay(poEdit, "");
						showToast("请扫描正确的单据号");
						return true;
					}
					checkPo(value);
				}
			} else if (v.getId() == gycEdit.getId()) {
				if (StringUtil.isEmpty(value)) {
					showToast("供应商编码不能为空！");
					return true;
				} else if (checkQRCodeFormat(value)) {
					inputMoreInfo(value);
				} else {
					List<Object> p = new ArrayList<Object>();
					p.add(value);
					post("/app/wms/InCount/InCount.aspx", "CheckSupplierCode",
							p, new Handler(new Handler.Callback() {
								@Override
								public boolean handleMessage(Message msg) {
									AjaxInfo ah = (AjaxInfo) msg.obj;
									// On a failed check in prefix-code mode with a SKU already
									// waiting, the SKU is dropped and supplier visibility is reset
									// from the stored setting; the supplier field is cleared in
									// every failure case.
									if (!ah.IsSuccess) {
										if (_WMSSetting.PrefixCode && skuEdit.getText().toString().trim().length() > 0 && gycEdit.getText().toString().trim().length() > 0) {
											setFocusAndSetText(skuEdit, "");
											isInSupplier = mSp.getString("isSupplier").equalsIgnoreCase("true");
											if (isInSupplier && !isInByPO) {
												setFocus(gycEdit);
												gyclayout.setVisibility(View.VISIBLE);
											} else {
												gyclayout.setVisibility(View.GONE);
											}
										}
										gycEdit.setText("");
										DialogJst.showError(mBaseActivity, ah.ErrorMsg, 3);
										return true;
									}
									try {
										minLifecyclePresent.setServerDate(ah.serverDate);
										JSONObject supplier = (JSONObject) ah.Obj;
										mSupplierId = supplier.getIntValue("id");
										// The scanned code, not the displayed name, is kept
										// because the field text is replaced by the name below and
										// the SKU prefix is compared against this code.
										mSupplierCode = value;
										if (supplier.containsKey("name")) {
											gycEdit.setText(supplier.getString("name"));
										}
										if (isInputQc) {
											setFocus(qcEdit);
										} else if (isInByMuch || isInProduct || (_WMSSetting.PrefixCode && skuEdit.getText().toString().trim().length() > 0 && gycEdit.getText().toString().trim().length() > 0)) {
											if (isInProduct) {
												setFocus(skuEdit);
											} else {
												setFocusAndSetText(skuEdit, skuEdit.getText().toString());
												// In prefix-code mode the split SKU is still waiting
												// in the field, so Enter is fired again to process
												// it now that the supplier is known.
												if (_WMSSetting.PrefixCode && skuEdit.getText().toString().trim().length() > 0 && gycEdit.getText().toString().trim().length() > 0) {
													triggerEnter();
												}
											}
										} else {
											setFocus(packEdit);
										}
									} catch (Exception e) {
										DialogJst.showError(mBaseActivity, e, 4);
										if (_WMSSetting.PrefixCode && skuEdit.getText().toString().trim().length() > 0 && gycEdit.getText().toString().trim().length() > 0) {
											setFocusAndSetText(skuEdit, "");
											isInSupplier = mSp.getString("isSupplier").equalsIgnoreCase("true");
											if (isInSupplier && !isInByPO) {
												setFocus(gycEdit);
												gyclayout.setVisibility(View.VISIBLE);
											} else {
												gyclayout.setVisibility(View.GONE);
											}
										}
									}
									return true;
								}
							}));
				}
			} else if (v.getId() == packEdit.getId()) {
				if (checkJsonInput(value.trim())) {
					packEdit.setText("");
					return true;
				}
				DebugLog.d("ErpInCountActivity", value.trim());
				// An empty Enter means a new pack, unless an existing pack code is required.
				if (StringUtil.isEmpty(value) && !isInByOldPack) {// 回车跳过
					packEdit.setHint("新建箱则直接按回车");
					setFocus(skuEdit, true);
					return true;
				}
				final String packId = formatPackId(value);
				List<Object> pl = new ArrayList<Object>();
				pl.add(packId);
				post("/app/wms/InCount/InCount.aspx", "CheckPack", pl,
						new Handler(new Handler.Callback() {
							@Override
							public boolean handleMessage(Message msg) {
								AjaxInfo ah = (AjaxInfo) msg.obj;
								if (ah.IsSuccess) {
									try {
										// The pack id is stored only after the server accepts it;
										// pack items are replaced only when a payload comes back,
										// so earlier items stay otherwise.
										mPackId = packId;
										if (ah.Obj != null) {
											mPackItems = JSONArray.parseArray(ah.Obj.toString());
										}
										setFocus(skuEdit);
									} catch (Exception ex) {
										DialogJst.showError(mBaseActivity, ex,
												3);
										setFocusAndSetText(packEdit, "");
									}
								} else {
									DialogJst.showError(mBaseActivity, ah.ErrorMsg, 3);
									setFocusAndSetText(packEdit, "");
								}
								return true;
							}
						}));
			} else if (v.getId()==skuEdit.getId()) {
				if (isInByPO && mPOItems != null && mPOItems.isEmpty()) {

				}
				// The photo keywords only take effect with image recognition on; otherwise they
				// fall through to the checks below like any other code.
				if (!StringUtil.isEmpty(value) && (value.equalsIgnoreCase("-photograph2-") || value.equalsIgnoreCase("-photograph-")) && _WMSSetting.AppImageRecognition) {//录入图片
					takePhoto2();
					setFocusAndSetText(skuEdit,"");
				}else if(checkQRCodeFormat(value)){
					inputMoreInfo(value);
				}else if(checkJHTCode(value)){
					getSkuInfoByDeliveryQRCode(value);
				} else {
					// The raw field text is captured before any formatting rewrites the field.
					String key = skuEdit.getText().toString().trim();
					String sku = "";
					// The first pass splits the prefix into the supplier field, puts the remainder
					// back in the SKU field and sets isSplite so the following pass skips
					// splitting.
					if (_WMSSetting.PrefixCode && !isSplite) {
						Map<String, String> tmpMap = Utility.formatSkuIdWithPerfix(skuEdit);
						if (tmpMap.get("perFix").length() > 0) {
							if (mSupplierId > 0
									&& !mSupplierCode
											.equalsIgnoreCase(tmpMap
													.get("perFix"))) {
								DialogJst.showError(
										mBaseActivity,
										"供应商不一致。该条商品信息无法扫入，需要这单完成入库后才能继续操作下一单。",
										3);
								setFocusAndSetText(skuEdit, "");
							}
							isInSupplier = true;
							if (!isInByPO) {
								setFocus(gycEdit);
								gyclayout.setVisibility(View.VISIBLE);
							}
							setFocusAndSetText(gycEdit, tmpMap.get("perFix"));
							skuEdit.setText(tmpMap.get("sku"));
							isSplite = true;
							triggerEnter();
							return true;
						} else {
							sku = tmpMap.get("sku");
						}
					} else if (!isSplite) {
						sku = Utility.formatSkuId(skuEdit);
						// OnceSkuIdBySub keeps the raw scan only when formatting changed it, and
						// is emptied otherwise.
						OnceSkuIdBySub = skuEdit.getText().toString().trim();
						if (OnceSkuIdBySub.equalsIgnoreCase(sku)) {
							OnceSkuIdBySub = "";
						}
					} else {
						sku = Utility.formatSkuId(skuEdit);
					}
					// isSplite lasts for a single pass and is cleared here whichever branch ran.
					isSplite = false;
					if (!checkJsonInput(sku)) {
						checkSkuEnter(key, sku);
					} else {
						skuEdit.setText("");
					}
				}
			} else if (v.getId() == qcEdit.getId()) {
				if (StringUtil.isEmpty(value)) {
					showToast("请扫描质检员编号");
					return true;
				} else {
					List<Object> p = new ArrayList<Object>();
					p.add(value);
					post("/app/wms/InCount/InCount.aspx", "CheckQC", p,
							new Handler(new Handler.Callback() {
								@Override
								public boolean handleMessage(Message msg) {
									AjaxInfo ah = (AjaxInfo) msg.obj;
									if (!ah.IsSuccess) {
										setFocusAndSetText(qcEdit, "");
										DialogJst.showError(mBaseActivity, ah.ErrorMsg,
												3);
										return true;
									}
									JSONObject qc = (JSONObject) ah.Obj;
									// mQcId falls back to 0 when the response has no u_id.
									mQcId = StringUtil.getLongValue(qc, "u_id", 0L);
									qcEdit.setText(StringUtil.getString(qc, "name", ""));
									if (isInByMuch || isInProduct) {
										setFocus(skuEdit);
									} else {
										setFocus(packEdit);
									}
									return true;
								}
							}));
				}
			} else if (v.getId() == et_input_sn.getId()) {
				if (StringUtil.isEmpty(value)) {
					mProductView.init(false);
					setFocusAndSetText(skuEdit, "");
				} else {
					boolean isSnChongfu = false;
						// A serial may not equal the shown SKU text, the SKU field or the SKU
						// code; this check runs only when the SKU text is not empty.
						if (!StringUtil.isEmpty(skuTxt.getText().toString()) && (value.equalsIgnoreCase(skuTxt.getText().toString()) || value.equalsIgnoreCase(skuEdit.getText().toString()) || mSkuInfo != null && !StringUtil.isEmpty(mSkuInfo.SkuCode) && value.equalsIgnoreCase(mSkuInfo.SkuCode))) {//扫描的序列号不能是SKU码
							isSnChongfu = true;
							showToast("扫描的序列号与商品编码或国标码不能重复");
							setFocusAndSetText(et_input_sn, "");
						}
						// Serials must be unique across every scanned item; break leaves only the
						// inner loop, but the flag still blocks counting.
						for (int i = 0; i < mScanItems.size(); i++) {
							JSONArray snlist = mScanItems.getJSONObject(i).getJSONArray("snCode");
							for (int j = 0; j < snlist.size(); j++) {
								if (value.equalsIgnoreCase(snlist.get(j).toString())) {
									isSnChongfu = true;
									showToast("扫描的序列存在重复扫描");
									setFocusAndSetText(et_input_sn, "");
									break;
								}
							}
						}
						if (!isSnChongfu) {
							// With validation on, a prefix and an exact length apply together,
							// either one applies alone, and with neither set any serial passes.
							// Example: prefix "AB" and length 6 accept "AB1234" but reject
							// "AB123".
							if (isChecked) {//启用sn校验
								if (!StringUtil.isEmpty(mEtSnSub.getText().toString()) && !StringUtil.isEmpty(mEtSnNumber.getText().toString())) {
									if (et_input_sn.getText().toString().startsWith(mEtSnSub.getText().toString()) && et_input_sn.getText().toString().length() == Integer.parseInt(mEtSnNumber.getText().toString())) {
										mSn = value;
										// Each accepted serial counts as a quantity of one.
										goQty(BigDecimal.ONE);
									} else {
										showToast("扫描的序列不符合校验规则");
									}
								} else {
									if (!StringUtil.isEmpty(mEtSnSub.getText().toString())) {
										if (et_input_sn.getText().toString().startsWith(mEtSnSub.getText().toString())) {
											mSn = value;
											goQty(BigDecimal.ONE);
										} else {
											showToast("扫描的序列不符合校验规则");
										}
									} else if (!StringUtil.isEmpty(mEtSnNumber.getText().toString())) {
										if (et_input_sn.getText().toString().length() == Integer.parseInt(mEtSnNumber.getText().toString())) {
											mSn = value;
											goQty(BigDecimal.ONE);
										} else {
											showToast("扫描的序列不符合校验规则");
										}
									} else {
										mSn = value;
										goQty(BigDecimal.ONE);
									}
								}
							} else {
								mSn = value;
								goQty(BigDecimal.ONE);
							}
						}
						}
				}else if(v == mPriceEdit) {
				String price = mPriceEdit.getText().toString().trim();
				if (StringUtil.isEmpty(price)) {
					showToast("请输入价格");
					return true;
				}
				priceEnter(price);
			}
			else if(v == mEtPrint) {//打印码
				String printCode = mEtPrint.getText().toString().trim();
				if (StringUtil.isEmpty(printCode)) {
					showToast("请扫描打印码");
					return true;
				}
				getToPackPrinter(printCode);
			}else if(v == mEtDynamicBin) {
				String bin = mEtDynamicBin.getText().toString().trim();
				if (StringUtil.isEmpty(bin)) {
					showToast("请输入移动仓位");
					return true;
				}
				doLoadDynamicBin(bin);
			}
			// The action is always reported as handled.
			return true;
		}
	};

}
