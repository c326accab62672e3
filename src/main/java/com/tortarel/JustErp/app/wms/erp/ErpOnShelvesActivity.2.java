package com.tortarel.JustErp.app.wms.erp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.customview.OnBatchChangeListener;
import com.tortarel.JustErp.app.wms.customview.ProductView;
import com.tortarel.JustErp.app.wms.model.CheckPoId;
import com.tortarel.JustErp.app.wms.model.onshelves.BinInfoModel;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import net.jaltador.small.Small;

public class ErpOnShelvesActivity extends ErpBaseActivity {
	private LinearLayout incount_order_select_btn;
	private View selectSupplierBtn;
	private EditText backup_edit;
	private String mType = "";
	private boolean isInByPO;
	private TextView multipleText;
	private View onShelevesPositionLayout;
	private TextView titleTxt, goodsNoTxt, moveInTxt, binListTxt, msgTxt,
			packQtyTxt, skuNoTxt;
	private Button resetBtn, saveBtn;
	private ImageView lockTxt, btn_speech;
	private TextView poidText;
	private TextView setBtn;
	private EditText packEdit, skuEdit, qtyEdit, binEdit, pack2Edit, poidEdit;
	private View packLayout, qtyLayout, poidLayout;
	private String mToBinType = "";
	private String mBinName = "", mPackId = "";
	private String mSupplierCode = "";
	private JSONArray mBinList = new JSONArray();
	private String mSkuId = "", batchId = "", producedDate = "";
	private CheckPoId checkPoId;
	private int step = 0;
	private BinInfoModel mBinInfoModel;
	private String supplierName = "";
	private int supplierIdBin = 0;
	private String batchIdBin = "";

	private View gysLayout;
	private EditText gysEdit;

	private String mSn = "";
	private String mSnSub = "";
	private String mSnNumber = "";

	private EditText et_gys;
	private int mInputSupplierId;
	private View layout_gys;
	private EditText et_input_sn;

	private String defaultBin;
	private boolean isShelvesAll;
	private Button mBtnClear;
	private EditText mEtSnNumber;
	private EditText mEtSnSub;
	private ProductView mProductView;
	private int mSupplierId;
	int max;
	private View layout_input_sn;
	private View layout_sn_check;
	private View selectSkuBtn;
	private int supplierId;
	private TextView tv_batch_info;
	private TextView txt_on_sheleves_position;
	private JSONObject purchaseObject = null;
	private JSONArray mPOItems = new JSONArray();
	private boolean isPackToBin = false;
	private boolean isLockBin = false;
	private boolean isInit = false;
	private boolean isZu = false;
	private boolean isInputGys = false;
	private boolean isHaveBatch = false;
	private boolean isEndDate = false;
	private boolean isChecked = false;

	private void initComponse() {
		multipleText = (TextView) findViewById(R.id.tv_multiple);
		// The tag starts as the Integer 0 so later reads of it get a number rather than null.
		multipleText.setTag(0);
		incount_order_select_btn = (LinearLayout) findViewById(R.id.incount_order_select_btn);
		selectSupplierBtn = findViewById(R.id.incount_supplier_select_btn);
		onShelevesPositionLayout = findViewById(R.id.rl_on_sheleves_position);
		packLayout = findViewById(R.id.on_shelves_layout);
		qtyLayout = findViewById(R.id.on_shelves_num_layout);
		poidLayout = findViewById(R.id.on_poid_layout);
		gysLayout = findViewById(R.id.incount_gyc_layout);
		titleTxt = (TextView) findViewById(R.id.top_title);
		goodsNoTxt = (TextView) findViewById(R.id.on_shelves_no_text);
		moveInTxt = (TextView) findViewById(R.id.on_shelves_out_stock_text);
		skuNoTxt = (TextView) findViewById(R.id.on_shelves_no_txt);
		binListTxt = (TextView) findViewById(R.id.on_shelves_bin_list_txt);
		msgTxt = (TextView) findViewById(R.id.send_result_text);
		packQtyTxt = (TextView) findViewById(R.id.on_shelves_pack_qty_text);
		resetBtn = (Button) findViewById(R.id.on_shelves_rest);
		saveBtn = (Button) findViewById(R.id.on_shelves_save);
		lockTxt = (ImageView) findViewById(R.id.lock_txt);
		poidText = (TextView) findViewById(R.id.poid_text);
		setBtn = (TextView) findViewById(R.id.shelve_stag_select_txt);
		packEdit = (EditText) findViewById(R.id.on_shelves_box_no_edit);
		skuEdit = (EditText) findViewById(R.id.on_shelves_no_edit);
		qtyEdit = (EditText) findViewById(R.id.on_shelves_num_edit);
		binEdit = (EditText) findViewById(R.id.on_shelves_in_edit);
		pack2Edit = (EditText) findViewById(R.id.on_shelves_packet_edit);
		poidEdit = (EditText) findViewById(R.id.on_poid_edit);
		backup_edit = (EditText) findViewById(R.id.backup_edit);
		btn_speech = (ImageView) findViewById(R.id.btn_speech);
		gysEdit = (EditText) findViewById(R.id.gys_edit);
		layout_gys = findViewById(R.id.layout_gys);
		et_gys = (EditText) findViewById(R.id.et_gys);
		et_input_sn = (EditText) findViewById(R.id.et_input_sn);
		txt_on_sheleves_position = (TextView) findViewById(R.id.txt_on_sheleves_position);
		mProductView = (ProductView) findViewById(R.id.ProductView);
		layout_input_sn = findViewById(R.id.layout_input_sn);
		layout_sn_check = findViewById(R.id.layout_sn_check);
		tv_batch_info = (TextView) findViewById(R.id.tv_batch_info);
		mEtSnSub = (EditText) findViewById(R.id.et_sn_sub);
		mEtSnNumber = (EditText) findViewById(R.id.et_sn_number);
		mBtnClear = (Button) findViewById(R.id.btn_clear);

		mProductView.setVisibility(View.GONE);
		gysLayout.setVisibility(View.GONE);
		addEditChangTextListener(poidEdit);
		addEditChangTextListener(packEdit);
		addEditChangTextListener(skuEdit);
		addEditChangTextListener(binEdit);
		// The quantity field gets the numeric listener; all other inputs use the text one.
		addEditChangNumTextListener(qtyEdit);
		addEditChangTextListener(pack2Edit);
		addEditChangTextListener(gysEdit);
		addEditChangTextListener(et_gys);

		addEditChangTextListener(mProductView.getBatchIdEditer());
		btn_speech.setOnClickListener(btnClick);
		selectSupplierBtn.setOnClickListener(btnClick);
		mProductView.setOnBatchChangeListener(new OnBatchChangeListener() {
			@Override
			public void onTextChanged(String text) {
				batchId = text;
			}

			@Override
			public void onShowMsg(String msg) {
				showToast(msg);
			}

			@Override
			public void onPatternDate() {
				if (gysLayout.getVisibility() == View.VISIBLE) {
					setFocus(gysEdit);
				}
			}

			@Override
			public void onDateChanged(String date) {
				mProductView.setBg(R.drawable.bg_edittext_white);
				// When the SKU already has a batch on the bin, the stored production date wins,
				// and the date the user picked is put back.
				if (!isHaveBatch) {
					producedDate = date;
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
					String newDate = sdf.format(new Date());
					String dateBin = date.replaceAll("-", "");
					// Both sides are yyyyMMdd digit strings turned into numbers. Fixed-width year,
					// month, day order makes numeric order match calendar order. A violation only
					// shows a toast and does not stop the flow.
					if (isEndDate && Long.valueOf(newDate) > Long.valueOf(dateBin)) {
						showToast("录入截止日期时不能小于当天");
					}
					if (!isEndDate && Long.valueOf(newDate) < Long.valueOf(dateBin)) {
						showToast("录入生产日期时不能大于当天");
					}
				} else {
					mProductView.setDate(producedDate);
				}
				// Focus moves batch id, then supplier (if shown), then bin. Without a supplier
				// field, toBin runs only once a production date exists.
				if (StringUtil.isEmpty(batchId)) {
					setFocus(mProductView.getBatchIdEditer());
				} else {
					if (gysLayout.getVisibility() == View.VISIBLE) {
						setFocus(gysEdit);
					} else {
						if (!StringUtil.isEmpty(producedDate)) {
							toBin();
						}
					}
				}
			}
		});
		mProductView.setGotoList(new ProductView.onBtnGo() {
			@Override
			public void gotoList() {
				Intent intent = new Intent();
				intent.setClass(ErpOnShelvesActivity.this, ErpBatchIdListActivity.class);
				intent.putExtra("skuInfo", mSkuInfo);
				// Request code 110 returns the chosen batch to onActivityResult.
				startActivityForResult(intent, 110);
			}
		});
		resetBtn.setOnClickListener(btnClick);
		resetBtn.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
				// Any key event on the reset button clears the SKU field and is consumed, so the
				// button never receives the key itself.
				setFocusAndSetText(skuEdit, "");
				return true;
			}
		});

		// 确认入库按钮

		saveBtn.setOnClickListener(btnClick);
		setFocus(poidEdit, false);
		zhuTxt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Field visibility follows the toggle state returned by switchByeach.
				if (switchByeach()) {
					qtyLayout.setVisibility(View.GONE);
				} else {
					qtyLayout.setVisibility(View.VISIBLE);
				}
				// Type 14 keeps the current page and locked bin when this mode changes; other
				// types reset both.
				if (mType.equals("14")) {
				} else {
					resetLockBin();
					reSetPage(false);
				}
			}
		});
		lockTxt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggling the lock flips the state, swaps the icon, and, outside type 14, resets
				// the page.
				isLockBin = !isLockBin;
				if (isLockBin) {
					lockTxt.setImageResource(R.drawable.lock_bin_on);
				} else {
					lockTxt.setImageResource(R.drawable.lock_bin_off);
				}
				lockTxt.setVisibility(View.VISIBLE);
				// The lock state is stored as "true"/"false" so it carries over to later sessions.
				mSp.addJustSetting("ErpOnShelvesLockBin", String.valueOf(isLockBin));
				if (mType.equals("14")) {
				} else {
					resetLockBin();
					reSetPage(false);
				}
			}
		});

		setNumEditView(qtyEdit, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				final String value = qtyEdit.getText().toString().trim();
				if (value.length() > 0) {
					// Quantities at or above max need explicit confirmation. Cancelling clears the
					// field, and confirming validates the same captured text again before
					// checkQty.
					if (StringUtil.isNumeric(value) && Integer.valueOf(value) >= max) {
						DialogJst.sendConfrimMessage(mBaseActivity, "数量超过预设值，是否确认输入准确？", new Handler() {
							@Override
							public void handleMessage(android.os.Message confirm) {
								if (!StringUtil.isNumeric(value)) {
									qtyEdit.setText("");
									showToast(R.string.err_number);
									return;
								}
								int qty = StringUtil.toInt(value, 0);
								checkQty(qty);
							}
						}, new Handler() {
							public void handleMessage(android.os.Message msg) {
								qtyEdit.setText("");
							}
						});

					} else if (!StringUtil.isNumeric(value)) {
						qtyEdit.setText("");
						showToast(R.string.err_number);
						return;
					} else {
						int qty = StringUtil.toInt(value, 0);
						checkQty(qty);
					}
				} else {
					// An empty quantity only warns; no check is run.
					showToast("数量信息不能为空！");
				}
			}
		});

		packEdit.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (isKeyEnter(actionId, event)) {
					String packid = packEdit.getText().toString();
					if (StringUtil.isEmpty(packid)) {
						showToast("请扫描箱号");
						setFocus(packEdit);
						return false;
					}
					packid = getPackId(packid);
					if (StringUtil.isEmpty(packid)) {
						showToast("扫描箱号错误");
						return false;
					}
					packEdit.setText(packid);
					mPackId = packid;
					List<Object> params = new ArrayList<Object>();
					params.add("");
					params.add(mPackId);
					// The pack id is the second parameter; the first is sent empty. The init type
					// is added only when isInit is set.
					JustRequestUtil.post(ErpOnShelvesActivity.this, "/app/wms/ToPack/ToBin.aspx?default_pack_type=" + mToBinType + "&type=" + (isInit ? "init" : ""), "GetSkuBinInfo", params, new RequestCallBack<JSONObject>() {
						@Override
						public void onSuccess(JSONObject result, String msg) {
							try {
								if (result == null) {
									DialogJst.showError(mBaseActivity, "返回信息解析失败，请重新扫描商品。[GetSkuBinInfo]", 4);
									packEdit.setText("");
									return;
								} else {
									showSkuInfo(result);
									// The empty bin, when returned, is appended after the SKU's
									// own bins, so it shows last in the bin list.
									mBinList = result.getJSONArray("sku_bin_items");
									if (result.containsKey("sku_empty_bin")) {
										mBinList.add(result.getJSONObject("sku_empty_bin"));
									}
									mSkuId = result.getString("sku_id");
									defaultBin = result.getString("bin");
									showBinList();
									setNextFocus("txtPackId");
								}
							} catch (Exception e) {
								packEdit.setText("");
								DialogJst.showError(mBaseActivity, e, 3);
							}

						}

						@Override
						public void onFailure(int errorCode, String msg) {
							packEdit.setText("");
							DialogJst.showError(mBaseActivity, msg, 3);
						}
					});
				}
				return true;
			}

		});

		skuEdit.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
				if (isKeyEnter(actionId, keyEvent)) {
					String skuId = skuEdit.getText().toString().trim();
					// In purchase-order mode only SKUs listed on the order are accepted, compared
					// case-insensitively. If the order has no items, Enter is consumed and nothing
					// happens.
					if (isInByPO) {
						boolean isPurchaseSku = false;
						if (mPOItems.size() > 0) {
							for (int i = 0; i < mPOItems.size(); i++) {
								JSONObject item = mPOItems.getJSONObject(i);
								String sku_id = StringUtil.getString(item, "sku_id", "");
								if (sku_id.equalsIgnoreCase(skuId)) {
									isPurchaseSku = true;
									break;
								}
							}
							if (isPurchaseSku) {
								doSkuEnter(skuId, "");
							} else {
								skuEdit.setText("");
								DialogJst.showError(mBaseActivity, "该单据不包含此商品。", 3);
							}
						}
						return true;
					}
					String supplierPerFixCode = "";
					if (_WMSSetting.PrefixCode && mType.equals("4")) {
						Map prefixSku = Utility.formatSkuExWithPerfix(skuEdit);
						if (((String) prefixSku.get("perFix")).length() > 0) {
							// A supplier prefix is accepted only when no supplier is set yet (id
							// below 1) or it matches the current supplier code. A different
							// supplier blocks the scan until the current order is finished.
							if (mSupplierId < 1 || mSupplierCode.equalsIgnoreCase((String) prefixSku.get("perFix"))) {
								skuEdit.setText("SU---" + (String) prefixSku.get("perFix"));
								supplierPerFixCode = (String) prefixSku.get("sku");
							} else {
								DialogJst.showError(mBaseActivity, "供应商不一致。该条商品信息无法扫入，需要这单完成入库后才能继续操作下一单。", 3);
								setFocusAndSetText(skuEdit, "");
								return false;
							}
						}
					}
					// With prefix codes on, skuId keeps the raw field text and only the supplier
					// part is taken from the formatted result; otherwise skuId is replaced by the
					// formatted code.
					if (_WMSSetting.PrefixCode) {
						supplierPerFixCode = (String) Utility.formatSkuExWithPerfix(skuEdit).get("sku");
					} else {
						skuId = Utility.formatSkuEx(skuEdit);
					}
					if (StringUtil.isEmpty(skuId)) {
						showToast("商品编码不能为空！");
						setFocus(skuEdit);
						return true;
					}
					// A scanned code that equals the current pack id means "shelve the whole pack"
					// rather than a SKU. If the bin is locked and already known, it saves at once
					// with quantity 0.
					if (!StringUtil.isEmpty(mPackId) && formatPackId(skuId).equals(String.valueOf(mPackId))) {
						if (_WMSSetting.WmsClosePackToBin) {
							showToast("整箱上架功能未开启");
							skuEdit.setText("");
							return true;
						}
						isPackToBin = true;
						if (isLockBin && !StringUtil.isEmpty(mBinName)) {
							save(0, 3);
						} else {
							setNextFocus("txtSkuId");
						}
						return true;
					}
					if (!checkSkuId(skuId))
						return true;
					// 校验商品是否是序列商品
					if (_WMSSetting.PurchaseInMustScanSN && !_WMSSetting.GetSeriesNumberSku) {
						if (!isSkuSN(skuId, "")) {
							showToast("请扫描唯一码");
							return true;
						}
					}
					doSkuEnter(skuId, supplierPerFixCode);
				}
				return true;
			}
		});
		binEdit.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
				if (isKeyEnter(actionId, keyEvent)) {
					final String binName = binEdit.getText().toString().trim();
					if (!StringUtil.isEmpty(binName)) {
						// Type 14 needs bin info before anything can be saved. The first Enter on
						// a bin only loads it, and a second Enter saves.
						if (mType.equalsIgnoreCase("14") && mBinInfoModel == null) {
							loadBinInfo(binName);
							return true;
						}
						final String qtyStr = qtyEdit.getText().toString();
						// Non-numeric quantity text is sent as 0 rather than rejected here.
						final int qty = StringUtil.isNumeric(qtyStr) ? StringUtil.toInt(qtyStr) : 0;
						mBinName = binName;
						hideInputSoft(binEdit);
						// Whole-pack shelving for type 4 needs a valid pack id in the second pack
						// field before the bin is used. It then saves the pack and bin together
						// instead of a single quantity.
						if (isShelvesAll && mType.equals("4")) {
							String packId = pack2Edit.getText().toString();
							if (StringUtil.isEmpty(packId)) {
								showToast("请扫描箱号");
								setFocus(pack2Edit);
								return false;
							}
							packId = getPackId(packId);
							if (StringUtil.isEmpty(packId)) {
								showToast("扫描箱号错误");
								return false;
							}
							pack2Edit.setText(packId);
							mPackId = packId;
							List<Object> params = new ArrayList<Object>();
							params.add(mPackId);
							params.add(mBinName);
							saveAll(params);
						} else {
							save(qty, 3);
						}
					} else {
						showToast("请扫描仓位");
					}
				}
				return true;
			}
		});
		pack2Edit.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
				if (isKeyEnter(actionId, keyEvent)) {
					String packId = pack2Edit.getText().toString();
					if (StringUtil.isEmpty(packId)) {
						showToast("请扫描箱号");
						setFocus(pack2Edit);
						return false;
					}
					packId = getPackId(packId);
					if (StringUtil.isEmpty(packId)) {
						showToast("扫描箱号错误");
						return false;
					}
					pack2Edit.setText(packId);
					mPackId = packId;
					List<Object> p = new ArrayList<Object>();
					p.add(packId);
					p.add("");
					JustRequestUtil.post(ErpOnShelvesActivity.this, "/app/wms/ToPack/ToBin.aspx", "PurchaseAutoInAndToBinPlus", p, new RequestCallBack() {
						@Override
						public void onSuccess(Object result, String msg) {
							try {
								List<Object> params = new ArrayList<Object>();
								params.add(mPackId);
								// After the server accepts the pack, saving waits for a bin. If
								// none has been scanned yet, focus moves on and the bin Enter
								// later completes the save.
								if (StringUtil.isEmpty(mBinName)) {
									setNextFocus("txtQty");
									return;
								} else {
									params.add(mBinName);
									saveAll(params);
								}
							} catch (Exception e) {
								DialogJst.showError(mBaseActivity, e, 4);
								return;
							}
						}

						@Override
						public void onFailure(int errorCode, String msg) {
							pack2Edit.setText("");
							setFocus(pack2Edit);
							DialogJst.showError(mBaseActivity, msg, 3);
						}
					});
				}
				return true;
			}
		});
		gysEdit.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (isKeyEnter(actionId, event)) {
					final String supplierCode = gysEdit.getText().toString();
					if (StringUtil.isEmpty(supplierCode)) {
						DialogJst.showError(mBaseActivity, "供应商不能为空", 3);
					} else {
						List<Object> params = new ArrayList<Object>();
						params.add(supplierCode);
						post("/app/wms/InCount/InCount.aspx", "CheckSupplierCode", params, new Handler() {

							@Override
							public void handleMessage(Message msg) {
								AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
								if (ajaxInfo.IsSuccess) {
									try {
										JSONObject obj = (JSONObject) ajaxInfo.Obj;
										supplierId = obj.getIntValue("id");
										if (obj.containsKey("name")) {
											gysEdit.setText(obj.getString("name"));
										}
										// Only in step 1 with an existing batch on the bin is the
										// scanned supplier compared with the supplier and batch
										// already there. Any difference needs confirmation before
										// overwriting; otherwise shelving continues directly.
										if (step == 1 && isHaveBatch && (supplierId != supplierIdBin || !batchIdBin.equalsIgnoreCase(batchId))) {
											String errMsg = "";
											if (supplierId != supplierIdBin && !batchIdBin.equalsIgnoreCase(batchId)) {
												errMsg = "输入的生产批次号和供应商与仓位上该商品已存在的生产批次号和供应商不同，是否确认覆盖?";
											} else if (supplierId == supplierIdBin && !batchIdBin.equalsIgnoreCase(batchId)) {
												errMsg = "输入的生产批次号与仓位上该商品已存在的生产批次号不同，是否确认覆盖?";
											} else if (supplierId != supplierIdBin && batchIdBin.equalsIgnoreCase(batchId)) {
												errMsg = "输入的供应商与仓位上该商品已存在的供应商不同，是否确认覆盖?";
											}
											showConfirmWindow(errMsg);
										} else {
											supplierName = gysEdit.getText().toString();
											toBin();
										}

									} catch (Exception e) {
										DialogJst.showError(mBaseActivity, e, 3);
										gysEdit.setText("");
									}
								} else {
									gysEdit.setText("");
								}
							}
						});
					}
				}
				return true;
			}
		});
		et_input_sn.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// This runs for every editor action, not only Enter, and returns false so the
				// default action still follows. An empty scan sends the operator back to the SKU
				// field.
				String snCode = v.getText().toString().trim();
				if (StringUtil.isEmpty(snCode)) {
					setFocusAndSetText(skuEdit, "");
				} else {
					if (isChecked) {
						mSnSub = mEtSnSub.getText().toString();
						mSnNumber = mEtSnNumber.getText().toString();
						if (StringUtil.isEmpty(mSnSub) && StringUtil.isEmpty(mSnNumber)) {
							mSn = snCode;
							if (!mBinName.equals("")) {
								save(1, 3);
							} else {
								setFocus(binEdit);
							}
						} else {
							if (!StringUtil.isEmpty(mSnSub) && !StringUtil.isEmpty(mSnNumber)) {
								// With both a prefix and a length set, the code must start with
								// the prefix and have exactly that many characters (a length of 12
								// accepts only 12-character codes). A match here only moves focus
								// to the bin field; it does not save.
								if (et_input_sn.getText().toString().startsWith(mSnSub) && et_input_sn.getText().toString().length() == Integer.parseInt(mSnNumber)) {
									mSn = snCode;
									setFocus(binEdit);
								} else {
									showToast("扫描的序列不符合校验规则");
									setFocus(et_input_sn);
								}
							} else if (!StringUtil.isEmpty(mSnSub)) {
								if (et_input_sn.getText().toString().startsWith(mSnSub)) {
									mSn = snCode;
									if (!mBinName.equals("")) {
										save(1, 3);
									} else {
										setFocus(binEdit);
									}
								} else {
									showToast("扫描的序列不符合校验规则");
									setFocus(et_input_sn);
								}
							} else if (!StringUtil.isEmpty(mSnNumber)) {
								if (et_input_sn.getText().toString().length() == Integer.parseInt(mSnNumber)) {
									mSn = snCode;
									if (!mBinName.equals("")) {
										save(1, 3);
									} else {
										setFocus(binEdit);
									}
								} else {
									showToast("扫描的序列不符合校验规则");
									setFocus(et_input_sn);
								}
							}
						}
					} else {
						mSn = snCode;
						if (!mBinName.equals("")) {
							save(1, 3);
						} else {
							setFocus(binEdit);
						}
					}
				}
				return false;
				
			}
		});
		mBtnClear.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mEtSnSub.setText("");
				mEtSnNumber.setText("");
				mSnSub = "";
				mSnNumber = "";
			}
		});
		et_gys.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (isKeyEnter(actionId, event)) {
					final String supplierCode = et_gys.getText().toString();
					if (StringUtil.isEmpty(supplierCode)) {
						DialogJst.showError(mBaseActivity, "请输入供应商", 3);
						setFocus(et_gys, true);
					} else {
						List<Object> params = new ArrayList<Object>();
						params.add(supplierCode);
						post("/app/wms/InCount/InCount.aspx", "CheckSupplierCode", params, new Handler() {
							@Override
							public void handleMessage(Message msg) {
								AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
								if (ajaxInfo.IsSuccess) {
									try {
										JSONObject obj = (JSONObject) ajaxInfo.Obj;
										supplierId = obj.getIntValue("id");
										// Kept apart from supplierId, which the other supplier
										// field also overwrites.
										mInputSupplierId = supplierId;
										if (obj.containsKey("name")) {
											et_gys.setText(obj.getString("name"));
										}
										// Whole-pack mode continues with the pack field; otherwise
										// with the SKU field.
										if (isShelvesAll) {
											setFocus(pack2Edit);
										} else {
											setFocus(skuEdit, true);
										}
									} catch (Exception e) {
										DialogJst.showError(mBaseActivity, e, 3);
										et_gys.setText("");
										setFocus(et_gys, true);
									}
								} else {
									et_gys.setText("");
									setFocus(et_gys, true);
								}
							}
						});
					}
				}
				return true;
			}
		});

		setBtn.setOnClickListener(btnClick);
		onShelevesPositionLayout.setOnClickListener(btnClick);

		// 点击选择商品按钮
		selectSkuBtn = findViewById(R.id.incount_goods_select_btn);
		selectSkuBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Purchase-order types pick from the order's own items. Other modes open the SKU
				// list with a warehouse id chosen by the to-bin type (in 3, return 2, default 1),
				// or fall back to the mobile SKU list.
				if (isInByPO && (mType.equals("4") || mType.equals("14"))) {
					if (mPOItems == null || mPOItems.size() == 0) {
						showToast("此采购单无商品");
					} else {
						Intent intent = new Intent(mBaseContext, PurchaseGoodsActivity.class);
						intent.putExtra("modelStr", mPOItems.toJSONString());
						startActivityForResultAni(intent, 105);
					}
				} else if (mToBinType.equals("in")) {
					Intent intent = new Intent();
					Bundle extras = new Bundle();
					extras.putString("wh_id", "3");
					extras.putBoolean("zu", isZu);
					intent.putExtras(extras);
					intent.setClass(ErpOnShelvesActivity.this, ErpSkuListActivity.class);
					startActivityForResult(intent, 105);
				} else if (mToBinType.equals("return")) {
					Intent intent = new Intent();
					Bundle extras = new Bundle();
					extras.putString("wh_id", "2");
					extras.putBoolean("zu", isZu);
					intent.putExtras(extras);
					intent.setClass(ErpOnShelvesActivity.this, ErpSkuListActivity.class);
					startActivityForResult(intent, 105);
				} else if (mToBinType.equals("default")) {
					Intent intent = new Intent();
					Bundle extras = new Bundle();
					extras.putString("wh_id", "1");
					extras.putBoolean("zu", isZu);
					intent.putExtras(extras);
					intent.setClass(ErpOnShelvesActivity.this, ErpSkuListActivity.class);
					startActivityForResult(intent, 105);
				} else {
					Small.openUri("mobile/skulist?from=incount&hidePrice=true", ErpOnShelvesActivity.this,
							105);
				}
			}
		});

		/**
		 * 采购单号
		 */
		poidEdit.setOnEditorActionListener(new OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
				if (isKeyEnter(actionId, keyEvent)) {
					final String po_id = v.getText().toString().trim();
					if (StringUtil.isEmpty(po_id)) {
						showToast("采购单号不能为空！");
						return true;
					} else if (po_id.length() >= 18) {
						showToast("采购单号长度最大为18位！");
						return true;
					}
					List<Object> params = new ArrayList<Object>();
					params.add(po_id);
					params.add("po");
					post("/app/wms/InCount/InCount.aspx", "LoadPurchaseByPoType", params, new Handler() {
						@Override
						public void handleMessage(Message msg) {
							AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
							if (ajaxInfo.IsSuccess) {
								try {
									purchaseObject = (JSONObject) ajaxInfo.Obj;
									checkPoId = new CheckPoId();
									// The order id must parse as an int. Non-numeric or
									// out-of-range text throws here and is reported through the
									// catch below, before parsePurchase runs.
									checkPoId.setPo_id(Integer.valueOf(po_id));
									checkPoId.setSupplier_id(purchaseObject.getInteger("SupplierId"));
									checkPoId.setSupplier_name(purchaseObject.getString("SupplierName"));
									parsePurchase();
									// With manual supplier entry enabled, the supplier is asked
									// for before the first SKU.
									if (isInputGys) {
										setFocus(et_gys);
									} else {
										setFocus(skuEdit);
									}
								} catch (Exception e) {
									DialogJst.showError(mBaseActivity, e, 3);
								}
							} else {
								poidEdit.setText("");
							}
						}
					});
				}
				return true;
			}
		});

		incount_order_select_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClassName(ErpOnShelvesActivity.this,
						"com.tortarel.JustErp.app.mobile.page.supply.activity.PurchaseSampleListActivity");
				intent.putExtra("TYPE", "po");
				intent.putExtras(new Bundle());
				// Request code 205 carries the chosen purchase order back to onActivityResult.
				startActivityForResult(intent, 205);
			}
		});

	}

}
