/*
 * Runs the warehouse screen where outgoing single-item orders are checked against the scanner, in
 * one of three modes held in mWaveType: 1 checks one order at a time, 2 prints waybills in a batch
 * and can recheck the last one, and 15 first asks for a wave's fixed items. A wave or carry code
 * entered in waveIdEdit loads the wave from the server. Each SKU scan goes through skuIdKeyPress.
 * That method either ticks lines of mCurrentCheckoutOrder on the device or calls findOrder1, which
 * posts Checkout1, parses the first returned order and prints waybills for every returned order.
 * mOrders keeps the last response so that recheckExpress, lastLIdKeyPress and printNextOrders can
 * use it until reset clears it. finishWave asks the server whether the wave is done and can force
 * it closed.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.ErpAsItemListViewAdapter;
import com.tortarel.JustErp.lib.logic.config.ContansConfig;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.contans.ContansCommon;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.AsSkuItem;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.model.erp.CheckoutOrderItemModel;
import com.tortarel.JustErp.lib.logic.model.erp.CheckoutOrderModel;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.PrintUtil;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.logic.util.WaveSound;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.nightwhistler.htmlspanner.HtmlSpanner;

/**
 * (单品验货)验货录入
 */

public class ErpCheckout1Activity extends ErpBaseActivity {
	private TextView titleTxt;
	private View expressBtn;		//选择快递按钮
	private TextView selectExpressTxt;	//选择快递信息
	private TextView orderTotalTxt;		//验货订单总计
	private TextView scanedTxt;		//已扫信息
	private TextView lastLidTxt;	//最后快递号
	private TextView lastExpressTxt;
	private TextView currentCheckTypeTxt;	//当前复核方式
	private TextView lidText;	//物流信息
	private TextView oidText;	//订单号
	private TextView giftListText;		//赠品信息
	private View giftLayout;	//赠品信息view
	private View oidLayout;
	private LinearLayout checkGiftLayout;	//赠品验货开关view
	private SlideSwitch checkGiftSlide;

	private View qtyLayout;		//数量view
	private View type1Layout;	//验货（类型1）
	private View type2Layout;	//验货（类型2）
	private View checkLayout;	//复核（类型2）
	private View reprintLayout;	//补印验货（类型2）
	private View type2InfoLayout;	//订单信息(类型2)
	private View lidLayout;		//快递
	private View lastLidLayout; //最后快递信息

	private EditText skuEdit;			//商品录入框
	private EditText qtyEdit;			//数量输入框
	private EditText checkExpressEdit;	//复核快递录入框
	private EditText waveIdEdit;		//波次录入框
	private Button rePrintBtn;			//重新打印
	private Button stopBtn;				//结束波次
	private EditText lastLidEdit;		//最后快递录入框
	private Button unbindWaveBtn;           //自由匹配订单按钮
	private ListView listLayout;	// 小列表
	private ErpAsItemListViewAdapter mAdapter;
	private TextView tv_SkusTxt; // 搭配或赠品Sku
	private LinearLayout ll_product_info;
	private TextView product_info_txt;

	private EditText et_package_sku;// 包材
	private View rl_package_sku; //包材布局
	private JSONArray lcIdsArr;

	/**
	 * 1 checks one order at a time, 2 prints in a batch and 15 marks fixed items first. The value
	 * comes from the "Wave1_Type" extra in initValue, and LoadWaveInfo can switch it to 15 when
	 * the wave's wave_type is 15.
	 */
	private int mWaveType = 1;		// 波次类型
	/**
	 * After each successful Checkout1 this is set to the lc_id of the first returned order. The
	 * company actually sent to the server is mCheckLcid, which getmLcid returns.
	 */
	private String mLcid = "lc_AUTO";	//选择的快递公司id
	/**
	 * Set from the express picker (request 100) or by scanning a "_LC_" code, and sent as LcId
	 * with every Checkout1 that is not an "O---" order code.
	 */
	private String mCheckLcid = "";	//需要复核快递公司id
	/**
	 * The first key of SkuPickedQtys from LoadWaveInfo. When package-material entry is on, a
	 * scanned SKU must equal this value before focus moves to the package field.
	 */
	private String scanSkuId=""; // 当前批次的第一个商品id
	private JSONArray mLcs;		//快递集合
	/**
	 * Holds the "orders" array from the latest Checkout1 response. It is null at start, after
	 * reset and at the start of each Checkout1 response, and the recheck and reprint handlers test
	 * for that first.
	 */
	private JSONObject mOrders;		//订单集合
	/**
	 * Maps each recheck type id (check_print, only_check, disable_check) to the label shown as the
	 * hint and the current-type text.
	 */
	private JSONObject mCheckLidTypes;	//复核类型（不复核，仅复核，复核并打印）的集合
	/**
	 * While this is non-null, SKU scans in modes 1 and 15 tick its lines on the device instead of
	 * asking the server for a new order. It is set to null once every required line is done.
	 */
	private CheckoutOrderModel mCurrentCheckoutOrder = null;	//当前订单对象
	/**
	 * Keeps the last parsed order after the current one is cleared, so the reprint button can
	 * still send its io_id.
	 */
	private CheckoutOrderModel mLastCheckoutOrder = null;	//上一个订单对象
	private JSONArray mCheckTypeList = null;	//复核方式集合
	private JSONArray mCheckLidTypeTextInfo = null;	//复核方式文本集合
	/**
	 * The supplier prefix split off the scan when PrefixCode is on. It is sent as SupplierCode and
	 * cleared after a successful Checkout1.
	 */
	private String mSupplierCode="";  //控货方编码

	/**
	 * Its tag holds the pack multiplier as an Integer, with 0 meaning none. findOrder1 casts the
	 * tag to int, so every setTag call must store an Integer.
	 */
	private TextView multipleText;      //包数
	/**
	 * The fixed items of a type-15 wave, shared with mAdapter. Each item's isScan flag records
	 * whether it has been scanned.
	 */
	private List<AsSkuItem> mMenuList = new ArrayList<AsSkuItem>();
	/**
	 * SkusTxt from LoadWaveInfo, sent to Checkout1 under the key "A".
	 */
	private String mSkusTxt = "";

	/**
	 * The raw scan text, kept only when Utility.formatSkuEx changed it. It is sent with Checkout1
	 * and cleared on reset.
	 */
	private String OnceSkuIdBySub = "";// 子母件单品有效，记录下外箱sku

	HtmlSpanner htmlSpanner = new HtmlSpanner();

	// 是否复核标志
	private boolean isCheckLid = true;
	/**
	 * Toggled by unbindWaveBtn: it is true after the wave field is hidden and false after it is
	 * shown. onActivityResult reads it when deciding where to move focus.
	 */
	private boolean isOpenBindWaveId = false;
	//设置是否开启验货赠品
	private boolean isMustCheckGift = true;
	/**
	 * True only for a type-15 wave. While isAllScan is still false, SKU scans mark fixed items
	 * instead of matching orders.
	 */
	private boolean isANPick = false; //是否固定项
	/**
	 * Recomputed on each fixed-item scan as the AND of every item's isScan flag.
	 */
	private boolean isAllScan = false; //是否已扫描完固定项
	private boolean isInputPackageSkuId = false; //是否录入包材
	private boolean isChooseSkuCode = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_erp_check_out1);

		// parseCheckType and the request-200 result look up their text here using _CheckLidType as
		// the key.
		mCheckLidTypes = new JSONObject();
		mCheckLidTypes.put("check_print", "复核并打印余单");
		mCheckLidTypes.put("only_check", "仅复核提示");
		mCheckLidTypes.put("disable_check", "不复核");

		// Built before the views because the express picker and onActivityResult index into this
		// array.
		mLcs = getLogisicsCompany();
		mCheckTypeList = ContansConfig.getCheckTypeArr();
		mCheckLidTypeTextInfo = ContansConfig.getCheckLidTypeArr();

		// Views must be bound first, because initValue toggles their visibility and may call
		// waveIdKeyPress at once when a waveId extra is present.
		initComponse();
		initView();
		initValue();
		registerPrintBroadcast();
	}

	// 初始化控件
	private void initComponse() {
		multipleText = (TextView) findViewById(R.id.tv_multiple);
		// Starts the tag at 0 so the (int) cast in findOrder1 works before any multiplier has been
		// applied.
		multipleText.setTag(0);
		unbindWaveBtn = (Button) findViewById(R.id.checkout_unbind_wave_btn);
		waveIdLayout = findViewById(R.id.checkout_wave_id_layout);
		giftLayout = findViewById(R.id.checkout_order_gift_layout);
		giftListText = (TextView) findViewById(R.id.checkout_order_gift_txt);
		qtyLayout = findViewById(R.id.checkout_qty_layout);
		type1Layout = findViewById(R.id.checkout_type1_layout);
		type2Layout = findViewById(R.id.checkout_type2_layout);

		checkLayout = findViewById(R.id.checkout_check_layout);
		reprintLayout = findViewById(R.id.checkout_reprint_layout);
		type2InfoLayout = findViewById(R.id.checkout_check_type2_info_txt);

		lidLayout = findViewById(R.id.checkout_lid_layout);
		lidText = (TextView) findViewById(R.id.checkout_lid_txt);

		oidLayout = findViewById(R.id.checkout_order_info_layout);
		oidText = (TextView) findViewById(R.id.checkout_oid_txt);

		lastLidLayout = findViewById(R.id.checkout_last_lid_layout);

		expressBtn = findViewById(R.id.check_select_btn);
		selectExpressTxt = (TextView) findViewById(R.id.checkout_select_express_txt);
		orderTotalTxt = (TextView) findViewById(R.id.checkout_order_total_txt);
		waveRemarkTxt = (TextView) findViewById(R.id.check_wave_remark);
		scanedTxt = (TextView) findViewById(R.id.checkout_scaned_txt);
		lastLidTxt = (TextView) findViewById(R.id.checkout_last_express_txt);
		currentCheckTypeTxt = (TextView) findViewById(R.id.check_current_checktype_txt);

		anLayout = findViewById(R.id.ll_an);

		// The list view shows mMenuList directly, so clearing or filling that list and then
		// calling notifyDataSetChanged refreshes the fixed-item list.
		mAdapter = new ErpAsItemListViewAdapter(this, mMenuList);
		listLayout = (ListView) findViewById(R.id.lv_as);
		tv_SkusTxt = (TextView) findViewById(R.id.tv_SkusTxt);
		ll_product_info = (LinearLayout) findViewById(R.id.ll_product_info);
		product_info_txt = (TextView) findViewById(R.id.product_info_txt);
		listLayout.setAdapter(mAdapter);

		rePrintBtn = (Button) findViewById(R.id.checkout_reprint_btn);
		stopBtn = (Button) findViewById(R.id.checkout_stop_btn);

		skuEdit = (EditText) findViewById(R.id.checkout_sku_id_edit);
		qtyEdit = (EditText) findViewById(R.id.checkout_qty_edit);
		checkExpressEdit = (EditText) findViewById(R.id.checkout_check_express_edit);
		waveIdEdit = (EditText) findViewById(R.id.checkout_wave_id_edit);
		lastLidEdit = (EditText) findViewById(R.id.checkout_reprint_last_lid_edit);

		rl_package_sku = (View) findViewById(R.id.rl_package_sku);
		et_package_sku = (EditText) findViewById(R.id.et_package_sku);

		rePrintBtn.setOnClickListener(btnClick);
		expressBtn.setOnClickListener(btnClick);
		type2Layout.setOnClickListener(btnClick);
		stopBtn.setOnClickListener(btnClick);
		unbindWaveBtn.setOnClickListener(btnClick);

		addEditChangTextListener(waveIdEdit);
		addEditChangTextListener(skuEdit);
		addEditChangTextListener(checkExpressEdit);
		addEditChangNumTextListener(qtyEdit);
		addEditChangTextListener(lastLidEdit);



		// Enter in the quantity field runs the same quantity path that mode 2 uses when a code
		// carries its own quantity.
		setNumEditView(qtyEdit, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				doCountEditEnter();
			}
		});
		// Enter in the wave field loads the wave only when the formatted text is not empty.
		setNumEditView(waveIdEdit, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!StringUtil
						.isEmpty(StringUtil.formatInput(waveIdEdit.getText()
								.toString()))) {
					waveIdKeyPress();
				}
			}
		});

		// Handles Enter on the SKU field. Control and express codes are handled here; the others
		// are checked against the package rule or a one-to-many lookup before reaching
		// skuIdKeyPress.
		this.skuEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (isKeyEnter(actionId, event)) {
                            if (StringUtil.isEmpty(skuEdit.getText().toString())) {
								showToast("请扫描商品编码");
							} else {
								// The raw text is kept only when formatting changed it. For
								// example, if formatting returns exactly the raw text,
								// OnceSkuIdBySub becomes empty again.
								OnceSkuIdBySub = skuEdit.getText().toString();
								String skuId = Utility.formatSkuEx(skuEdit);
								if (OnceSkuIdBySub.equalsIgnoreCase(skuId)) {
									OnceSkuIdBySub = "";
								}
								if (skuId.length() > 0) {
									// If the base-class check rejects the code, the Enter event is
									// consumed and nothing else happens.
									if (!checkSkuId(skuId)) {
										return true;
									}
									stopLoading();
									// An express-company code selects the company to check. For
									// example, "_LC_abc" sets mCheckLcid to "ABC" and shows its
									// name from _LogisticsCompanys.
									if (skuId.startsWith("_LC_")) {
										mCheckLcid = skuId.substring(4).toUpperCase();
										selectExpressTxt.setText(_LogisticsCompanys
												.get(mCheckLcid));
										setFocusAndSetText(skuEdit, "");
									}else if (!StringUtil.isEmpty(mLcid)
											&& (skuId.equals("__CLOSE_CHECK__") && skuId.equals("__OPEN_CHECK__"))) {
										showToast("请先选择快递公司");
									}
									else if (mSp.getJustSetting("INPUT_PACKAGE_SKUID").equals("true")) {
										if (scanSkuId.equalsIgnoreCase(skuId)) {
											setFocusAndSetText(et_package_sku, "");
										} else {
											setErrorInfo("该商品已扫描或订单不需要该商品");
											setFocusAndSetText(skuEdit, "");
										}
									} else {
										// 平台有多个对应此商家编码的商品时显示选择商品的界面
										if (_WMSSetting.OneToMoreSkuPick) {
											CommonRequest.getSkuInfo(skuId, ErpCheckout1Activity.this, new Handler() {
												public void handleMessage(Message msg) {
													AjaxInfo ajaxInfo = (AjaxInfo) msg
															.obj;
													if (ajaxInfo == null) {
														skuEdit.setText("");
														DialogJst.showError(mBaseActivity, "获取商品信息失败", 3);
													} else {
														if (ajaxInfo.IsSuccess) {
															try {
																SkuInfo item = (SkuInfo) ajaxInfo.Obj;
																if(item.skuCodeItems != null && item.skuCodeItems.size()>1 && !isChooseSkuCode){
																	Intent intent = new Intent();
																	Bundle bundle = new Bundle();
																	bundle.putString("skuCodeItems",item.skuCodeItems.toJSONString());
																	intent.putExtras(bundle);
																	intent.setClass(ErpCheckout1Activity.this,ErpSkuListActivity.class);
																	startActivityForResult(intent,105);
																	setFocusAndSetText(skuEdit, "");
																}else{
																	isChooseSkuCode = false;
																	skuIdKeyPress();
																}
															} catch (Exception e) {
																DialogJst.showError(mBaseActivity, e, 4);
															}
														} else {
															skuEdit.setText("");
															DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
														}
													}
												}
											});
										}
										else {
											skuIdKeyPress();
										}
									}
								}
							}
				}
				// Returning true every time keeps the soft keyboard from acting on Enter as well.
				return true;
			}
		});

		// The recheck compares the scanned waybill number with l_id of the last order in mOrders,
		// which in mode 2 is the last waybill printed.
		this.checkExpressEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (isKeyEnter(actionId, event)) {
					String lid = StringUtil.formatInput(checkExpressEdit.getText()
							.toString());
					if (lid.length() > 0) {
						// mOrders may be null after reset or while a Checkout1 response is being
						// handled, so that case is treated the same as having no orders.
						JSONArray orders = mOrders == null ? null : mOrders.getJSONArray("orders");
						if (orders == null || orders.isEmpty()) {
							showToast("还没检验任何订单");
							return false;
						} else {
							if (!StringUtil.isEmpty(lid)) {
								// The scan is normalized with
								// StringUtil.replaceAllExceptMathLetter before the
								// case-insensitive comparison.
								lid = StringUtil.replaceAllExceptMathLetter(lid);
								String expectlid = orders.getJSONObject(
										orders.size() - 1)
										.getString("l_id");
								if (lid.equalsIgnoreCase(expectlid)) {
									hideInputSoft(skuEdit);
									hideInputSoft(qtyEdit);
									hideInputSoft(waveIdEdit);
									setEndInfoPlay("验货完成");
									Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
									vibrator.vibrate(200);
									// A match ends the batch: reset clears the whole wave screen,
									// including the wave id, and focus returns to the wave field.
									reset();
								} else {
									String lastlidmsg = "扫描的快递单号【" + lid
											+ "】不是预期的单号【" + expectlid
											+ "】，请查看打印的快递单是否全部正确，如果错误，"
											+ "请选择【重新打印】。"
											+ "`请注意不管最后单号是否检验成功，所有提交打印的订单均已出库！";
									DialogJst.showError(mBaseActivity, lastlidmsg, 3);
									// In check_print mode a mismatch reprints every order after
									// the scanned number; in the other modes it only shows the
									// message.
									if(_CheckLidType.equalsIgnoreCase("check_print")) {
										printNextOrders(lid);
									}
									setFocus(lastLidEdit);

								}
							}
						}
					}
				}
				return true;
			}
		});

		this.lastLidEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (isKeyEnter(actionId, event)) {
					lastLIdKeyPress();
				}
				return true;
			}
		});

		// The package code is resolved by getSkuInfo, which writes the server SkuId back into this
		// field and then runs skuIdKeyPress on the SKU field. The package text itself is sent as
		// PackageSku by findOrder1.
		this.et_package_sku.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (isKeyEnter(actionId, event)) {
					if (StringUtil.isEmpty(et_package_sku.getText().toString())) {
						showToast("请扫描包材");
						return true;
					}
					else {
						getSkuInfo(et_package_sku.getText().toString());
                    }
				}
				return true;
			}
		});

		//未开启自动选择包材时关闭包材录入
		if (!_WMSSetting.AutoChoosePackingMaterial)
		{
			// Forces package entry off when automatic packing material is disabled, so the package
			// field stays hidden and the package branch of the SKU handler is skipped.
			mSp.addJustSetting("INPUT_PACKAGE_SKUID", "false");
		}
		rl_package_sku.setVisibility(mSp.getJustSetting("INPUT_PACKAGE_SKUID").equals("true") ? View.VISIBLE : View.GONE);
	}

	//数量框回车事件
	private void doCountEditEnter()
	{
		// Text that is empty or not an integer is ignored without a message.
		String qtyStr = StringUtil.formatInput(qtyEdit.getText().toString());
		String skuId = Utility.formatSkuEx(skuEdit);
		try {
			if (!StringUtil.isEmpty(qtyStr) && StringUtil.isInteger(qtyStr)) {
				int qty = StringUtil.toInt(qtyStr);
				// Accepts 1 to 499. For example, "500" or "0" shows the error and clears the
				// field.
				if (qty > 0 && qty < 500) {
					// Mode 1 ticks the current order on the device. If the line is missing or has
					// fewer left than entered, focus goes back to the quantity field.
					if (mWaveType == 1) {
						boolean success = checkout(skuId, qty);
						if (success) {
							setFocusAndSetText(skuEdit, "");
						} else {
							setFocusAndSetText(qtyEdit, "");
						}
					} else {
						//固定项扫描
						if (isANPick && !isAllScan) {
							String scanedtxt = "";
							isAllScan = true;
							for (AsSkuItem item : mMenuList) {
								if (item.sku_id.equalsIgnoreCase(skuId)) {
									item.isScan = true;
									scanedtxt = String.format("固定商品 %s 数量 %d 个.", item.sku_id, item.as_qty);
								}
								// For example, with two fixed items of which only one is scanned,
								// isAllScan ends false and the prompt asks for fixed items again.
								isAllScan = isAllScan & item.isScan;
							}
							scanedtxt += (isAllScan ? "请扫描搭配商品" : "请扫描固定项商品");
							scanedTxt.setText(scanedtxt);
							return;
						}
						findOrder1(skuId, qty);
					}
				} else {
					setErrorInfo("请输入正确的数量，并且数量不能大于500");
					setFocusAndSetText(qtyEdit, "");
				}
			}
		} catch (Exception e) {
			setErrorInfo(e.getMessage());
			setFocusAndSetText(qtyEdit, "");
		}
	}

	// 初始化数据
	private void initValue() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// A missing or non-integer "Wave1_Type" leaves mWaveType at 1.
		String handler = bundle.getString("Wave1_Type");
		if (!StringUtil.isEmpty(handler) && StringUtil.isInteger(handler)) {
			mWaveType = StringUtil.toInt(handler);
		}

		// Mode 1 hides the quantity, recheck and reprint controls and shows the order and waybill
		// lines.
		if (mWaveType == 1) {
			qtyLayout.setVisibility(View.GONE);
			checkLayout.setVisibility(View.GONE);
			reprintLayout.setVisibility(View.GONE);
			type2Layout.setVisibility(View.GONE);
			type2InfoLayout.setVisibility(View.GONE);
			lastLidLayout.setVisibility(View.GONE);

			oidLayout.setVisibility(View.VISIBLE);

			lvSku.setVisibility(View.VISIBLE);

			lidLayout.setVisibility(View.VISIBLE);
			if(mSp.getJustSetting("INPUT_PACKAGE_SKUID").equals("true")){
				isInputPackageSkuId = true;
			}
			else{
				isInputPackageSkuId = false;
			}
			setTitle("一单一货验货(" + mSp.getUserName() + ")");
		} else {
			// Continuous-print mode hides the single-order controls; the recheck controls are set
			// up afterwards by parseCheckType.
			rePrintBtn.setVisibility(View.GONE);
			oidLayout.setVisibility(View.GONE);
			lidLayout.setVisibility(View.GONE);
			setTitle("一单一货连打验货(" + mSp.getUserName() + ")");

		}

		// With serial numbers enabled the wave field is hidden, and the free-match button is shown
		// only when waves are bound to orders.
		if (_WMSSetting.SkuSnActivated) {
			waveIdLayout.setVisibility(View.GONE);
			if(_SingleWaveBindOrder){
				unbindWaveBtn.setVisibility(View.VISIBLE);
			}else{
				unbindWaveBtn.setVisibility(View.GONE);
			}
		}

		if(_WMSSetting.SkuSnActivated && _WMSSetting.SingleWaveBindOrder){
			waveIdEdit.setHint("0不绑定批次;-1根据唯一码获取批次");
		}else {
			waveIdEdit.setHint("输入0不绑定批次");
		}
		//启用唯一码时不需要输入批次号
		if (_WMSSetting.SkuSnActivated) {
			setFocus(waveIdEdit, false);
			setFocus(skuEdit);
		} else {
			// A waveId extra is loaded at once; without one, focus waits on the wave field.
			String id = bundle.getString("waveId");
			if (StringUtil.isEmpty(id)) {
				setFocus(waveIdEdit);
			} else {
				waveIdEdit.setText(id);
				waveIdKeyPress();
			}
		}
		// When waves are not bound to orders the wave field is always hidden and scanning starts
		// on the SKU field, overriding the choices above.
		if(!_WMSSetting.SingleWaveBindOrder)
		{
			waveIdLayout.setVisibility(View.GONE);
			setFocus(skuEdit);
		}

		// 连打验货时解析复核类型
		if (mWaveType == 2) {

			parseCheckType();
		}
	}

	private View waveIdLayout;
	private View anLayout;
	private TextView waveRemarkTxt;

	@Override
	protected void onDestroy() {
		// Drops view references and swaps in an empty content view before the base teardown.
		expressBtn = null;
		titleTxt = null;
		selectExpressTxt = null;
		orderTotalTxt = null;
		lastExpressTxt = null;
		rePrintBtn = null;
		stopBtn = null;
		skuEdit = null;
		checkExpressEdit = null;
		waveIdEdit = null;

		setContentView(new View(getBaseContext()));

		super.onDestroy();
	}

	// 重置波次录入界面
	private void reset() {
		// Clearing mOrders makes recheck and reprint report that no orders exist until the next
		// Checkout1. mCurrentCheckoutOrder and mLastCheckoutOrder are left unchanged.
		mOrders = null;
		skuEdit.setText("");
		qtyEdit.setText("");
		checkExpressEdit.setText("");
		lastLidEdit.setText("");
		waveIdEdit.setText("");
		orderTotalTxt.setText("");
		waveRemarkTxt.setText("");
		scanedTxt.setText("-----");
		lastLidTxt.setText("");
		currentCheckTypeTxt.setText("");
		giftListText.setText("");
		oidText.setText("0");
		OnceSkuIdBySub = "";
		setFocus(waveIdEdit);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 选择快递返回
		if (requestCode == 100) {
			if (data != null) {
				// The returned index is a position in mLcs, where position 0 is the "lc_AUTO"
				// entry added by getLogisicsCompany.
				String index = data.getStringExtra("index");
				if (!StringUtil.isEmpty(index)) {
					int indexValue = StringUtil.toInt(index);
					if (null != mLcs && mLcs.size() > 0) {
						JSONObject obj = mLcs.getJSONObject(indexValue);
						mCheckLcid = StringUtil.getString(obj, "id", "");
						selectExpressTxt.setText("当前："
								+ StringUtil.getString(obj, "text", ""));
						// Focus goes to the wave field only when it is empty and wave entry
						// applies; otherwise it goes to the SKU field.
						if(StringUtil.isEmpty(StringUtil.formatInput(waveIdEdit.getText().toString())) && (!_SkuSnActivated || isOpenBindWaveId)){
							setFocusAndSetText(waveIdEdit,"");
						}else{
							setFocusAndSetText(skuEdit, "");
						}
					}
				}
			}
		} else if (requestCode == 200) { // 复核方式选择
			if (data != null) {
				String index = data.getStringExtra("index");
				if (!StringUtil.isEmpty(index)) {
					int indexValue = StringUtil.toInt(index);
					// The index is a position in mCheckLidTypeTextInfo, whose id must be a key of
					// mCheckLidTypes for the hint and label to be found.
					_CheckLidType = StringUtil.getString(
							mCheckLidTypeTextInfo.getJSONObject(indexValue),
							"id", "");
					checkExpressEdit.setHint(mCheckLidTypes.getString(_CheckLidType));
					currentCheckTypeTxt.setText(mCheckLidTypes.getString(_CheckLidType));
				}
			}
		} else if (requestCode == 105) { // 选择商家编码
			if(data != null) {
				String skuId = data.getStringExtra("skuid");
				// The chosen code re-enters skuIdKeyPress through the SKU field.
				isChooseSkuCode = false;
				if (!StringUtil.isEmpty(skuId)) {
					skuEdit.setText(skuId);
					skuIdKeyPress();
				}
			}
		}
	}

	// 提交波次
	protected void waveIdKeyPress() {
		final String waveId = StringUtil.formatInput(waveIdEdit.getText().toString());
		
		if (!StringUtil.isEmpty(waveId)) {
			// A carry code loads its wave by the part after the prefix. For example, "C---123"
			// sends "123" to LoadWaveByCarryCode.
			if (waveId.startsWith("c---") || waveId.startsWith("C---")) {
				// 按 c--- 编码加载批次
				List<Object> param = new ArrayList<Object>();
				param.add(waveId.substring(4));

				try {
					post("/app/wms/outcheck/CheckoutWave.aspx#isAllowReturnValue=true",
							"LoadWaveByCarryCode", param, new Handler() {
								@Override
								public void handleMessage(Message msg) {
									try {
										AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
										if (ajaxInfo.IsSuccess) {
											playEnd();
											WaveSound.getInstance().playCheckoutFinish(mBaseContext);
											JSONObject resultObj = (JSONObject) ajaxInfo.Obj;
											if (!StringUtil.isEmpty(resultObj
													.getString("lcids"))) {
												setFocus(skuEdit);
											}

											// lcids is read as an array only when the stored
											// value's class name contains "Array", so a plain
											// string value is skipped.
											if (resultObj.containsKey("lcids")
													&& resultObj.get("lcids")
													.getClass().getName()
													.indexOf("Array") > 0) {
												lcIdsArr = resultObj
														.getJSONArray("lcids");
												checkLcSetting(lcIdsArr);
											}
											waveIdEdit.setText(resultObj.getString("wave_id"));
											waveRemarkTxt.setText(resultObj.getString("remark"));

										} else {
											setFocusAndSetText(waveIdEdit, "");
										}
									} catch (Exception e) {
										setErrorInfo(e.getMessage());
									}
								}
							});

				} catch (Exception e) {
					setErrorInfo(e.getMessage());
				}
			}
			else if (!waveId.equals("0") && waveIdLayout.getVisibility() != View.GONE && !waveId.equals("-1") && !_OrderCode) {
				if (!StringUtil.isInteger(waveId)) {
					showToast("请输入正确的批次号");
					return;
				}
				List<Object> param = new ArrayList<Object>();
				param.add(waveId);
				try {
					post("/app/wms/outcheck/CheckoutWave.aspx#isAllowReturnValue=true",
							"LoadWaveInfo", param, new Handler() {
								@Override
								public void handleMessage(Message msg) {
									try {
										AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
										if (ajaxInfo.IsSuccess) {
											playEnd();
											JSONObject resultObj = (JSONObject) ajaxInfo.Obj;
											if (resultObj.containsKey("lcids")
													&& resultObj.get("lcids")
													.getClass().getName()
													.indexOf("Array") > 0) {
												lcIdsArr = resultObj.getJSONArray("lcids");
												checkLcSetting(lcIdsArr);
											}
											waveIdEdit.setText(resultObj.getString("wave_id"));
											waveRemarkTxt.setText(resultObj.getString("remark"));

											mSkusTxt = StringUtil.getString(resultObj, "SkusTxt", "");

											//获取单个批次的sku_id
											if (resultObj.containsKey("SkuPickedQtys"))
											{
												JSONObject skuPickedQtysObj = resultObj.getJSONObject("SkuPickedQtys");
												if (skuPickedQtysObj.keySet().size() > 0)
												{
													// Only the first key is kept, which is enough for a
													// wave that holds a single SKU.
													scanSkuId = skuPickedQtysObj.keySet().iterator().next();
												}
											}
												
											setFocus(skuEdit);
											// A type-15 wave switches into fixed-item mode. The
											// fixed items are rebuilt from the "As" JSON, and
											// isAllScan is cleared so every fixed item must be
											// scanned again.
											int type = StringUtil.getIntValue(resultObj, "wave_type", 1);
											if (type == 15) {
												mWaveType = 15;
												isANPick = true;
												isAllScan = false;
												anLayout.setVisibility(View.VISIBLE);
												scanedTxt.setText("请扫描固定项商品");
												tv_SkusTxt.setText(StringUtil.getString(resultObj, "SkusTxt", ""));
												mMenuList.clear();
												mMenuList.addAll(JSON.parseArray(StringUtil.getString(resultObj, "As", "[]"), AsSkuItem.class));
												mAdapter.notifyDataSetChanged();
											} else {
												anLayout.setVisibility(View.GONE);
												isANPick = false;
											}

										} else {
											setFocus(waveIdEdit);
										}
									} catch (Exception e) {
										setErrorInfo(e.getMessage());
									}
								}
							});

				} catch (Exception e) {
					setErrorInfo(e.getMessage());
				}

			} else {
				setFocus(skuEdit);
			}
		} else {
			setFocus(waveIdEdit);
		}
	}

	// skuId敲击回车
	protected void skuIdKeyPress() {
		String skuId = null;
		//开启了[验货解析带入供应商编码]
		if(_WMSSetting.PrefixCode) {
			Map<String, String> map = Utility.formatSkuExWithPerfix(skuEdit);
			if(map.get("perFix").length() > 0) {
				mSupplierCode = map.get("perFix");
			}
			skuId = map.get("sku");
			skuEdit.setText(map.get("sku"));

		}else
		{
			skuId = Utility.formatSkuEx(skuEdit);
		}

		if(!StringUtil.isEmpty(skuId)) {
			// The parsed result supplies SkuId and Qty, which are taken from the scanned code.
			final JSONObject sku1 = CommonRequest.skuScanInfoParse(skuId);

			// 一单一货连打验货
			if (sku1.getIntValue("Qty") > 0 && mWaveType == 2 && !skuId.toUpperCase().startsWith("O---")) {
				skuEdit.setText(sku1.getString("SkuId"));
				qtyEdit.setText(sku1.getString("Qty"));
				doCountEditEnter();
			} else if (skuId.equals("__FINISH__")) {
				finishWave(true); // 完成
			} else if (skuId.equals("__CLOSE_CHECK__")) //关闭复核
			{
				setCheckLid(false);
			}
			else if (skuId.equals("__OPEN_CHECK__"))//开启复核
			{
				setCheckLid(true);
			}
			else if (mWaveType == 1 || mWaveType == 15 || skuId.toUpperCase().startsWith("O---")) {
				// 一单一货验货
				if(mCurrentCheckoutOrder == null)
				{
					if (skuId.toUpperCase().startsWith("O---")) {
						this.findOrder1(skuId, 1);
					} else {
						//固定项扫描
						if (isANPick && !isAllScan) {
							String scanedtxt = "";
							isAllScan = true;
							for (AsSkuItem item : mMenuList) {
								// A fixed item matches by sku_id, sku_code or other_sku_ids.
								// Scanning an item that is already marked is rejected.
								if ((item.sku_id.equalsIgnoreCase(sku1.getString("SkuId")) || item.sku_code.equalsIgnoreCase(sku1.getString("SkuId")) || item.other_sku_ids.contains(sku1.getString("SkuId"))) && item.isScan) {
									setErrorInfo("该商品已扫描");
									scanedTxt.setText("请扫描固定项商品");
									setFocusAndSetText(skuEdit, "");
									return;
								}

								if (item.sku_id.equalsIgnoreCase(sku1.getString("SkuId")) || item.sku_code.equalsIgnoreCase(sku1.getString("SkuId")) || item.other_sku_ids.contains(sku1.getString("SkuId"))) {
									item.isScan = true;
									scanedtxt = String.format("固定商品 %s 数量 %d 个.\n", item.sku_id, item.as_qty);
								}
								isAllScan = isAllScan & item.isScan;
							}
							scanedtxt += (isAllScan ? "请扫描搭配商品" : "请扫描固定项商品");
							scanedTxt.setText(scanedtxt);
							setFocusAndSetText(skuEdit, "");
							return;
						}

						String sku = sku1.getString("SkuId");
						findOrder1(sku, 1);
					}
				}else {
					// Lines are matched through findItem, so serial-number codes and alternate
					// codes are accepted as well.
					CheckoutOrderItemModel saveItem = findItem(sku1.getString("SkuId"));
					if (saveItem != null) {
						// With gift checking on, a SKU that is a gift with a total quantity above
						// 1 asks for a count in the quantity field; any other match ticks one
						// unit. With gift checking off, nothing is decremented here.
						if (isMustCheckGift) {
							if (getGiftQty(sku1.getString("SkuId")) > 1 && saveItem.sku_id.equalsIgnoreCase(sku1.getString("SkuId"))) {
								setFocusAndSetText(qtyEdit, "");
							} else {
								checkout(skuId, 1);
								setFocusAndSetText(skuEdit, "");
							}
						}
						// Once all required lines are done the order is closed, so the next scan
						// asks the server for a new order.
						if (checkoutFinish()) {
							mCurrentCheckoutOrder = null;
							oidText.setText("");
							giftListText.setText("");
							giftLayout.setVisibility(View.GONE);
							oidLayout.setVisibility(View.GONE);
							rePrintBtn.setVisibility(View.VISIBLE);
							
							if(isMustCheckGift) {
								showToast("赠品已全部扫描");
							}
						}

						WaveSound.getInstance().playCheckoutFinish(mBaseContext);
					} else {
						setErrorInfo("该商品已扫描或订单不需要该商品");
						setFocusAndSetText(skuEdit, "");
					}
				}
			} else {
				//根据商品编码获取商品信息
				CommonRequest.getSkuInfo(skuId, this, new Handler(){
					public void handleMessage(Message msg) {
						AjaxInfo ajaxInfo = (AjaxInfo)msg.obj;
						if(ajaxInfo.IsSuccess){
							SkuInfo item = (SkuInfo)ajaxInfo.Obj;
							showSkuInfo(item);
							if (item.SubPackQty > 0)
							{
								multipleText.setText("X " + item.SubPackQty);
								multipleText.setTag(item.SubPackQty);
								item.ScanSkuId = item.SkuId;
								skuEdit.setText(item.ScanSkuId);
							}
							setFocus(qtyEdit);
						}
						else if(!_WMSSetting.GetSeriesNumberSku)
						{
							DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
							skuEdit.setText("");
						}
					}
				});
			}
		}
	}

	// 验货是否完成
	protected boolean checkoutFinish() {
		// Returns true only when every line is fully checked or is a gift while gift checking is
		// off. For example, lines [A left 0, gift G left 1] with gift checking off return true.
		if (mCurrentCheckoutOrder == null || mCurrentCheckoutOrder.Items == null) return false;
		for (CheckoutOrderItemModel item : mCurrentCheckoutOrder.Items) {
			if ((!isMustCheckGift && item.is_gift) || item.left_qty <= 0) {
				continue;
			}
			return false;
		}
		return true;
	}

	/**
	 * 结束波次
	 */
	protected void finishWave(boolean isAsk) {
		final String waveId = StringUtil.formatInput(waveIdEdit.getText()
				.toString());
		// Nothing is sent for an empty id, "0" or the done marker. The toast about a missing wave
		// id appears only when the id is empty and the wave field is visible.
		if (StringUtil.isEmpty(waveId) || waveId.equals("0") || waveId.equals("--验货完成--"))
		{
			if (!waveId.equals("--验货完成--") && !waveId.equals("0") && waveIdLayout.getVisibility() != View.GONE) {
				showToast("请输入批次号");
			}
			return;
		}
		List<Object> param = new ArrayList<Object>();
		param.add(waveId);
		try {
			// CheckFinishWave returns the number of orders still open as text; empty text means
			// the wave is complete.
			postString("/app/wms/outcheck/CheckoutWave.aspx#isAllowReturnValue=true",
					"CheckFinishWave", param, new Handler() {
						@Override
						public void handleMessage(Message msg) {
							try {
								AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
								if (ajaxInfo.IsSuccess) {
									if (ajaxInfo.Obj != null
											&& !ajaxInfo.Obj.toString().equals("")
											) {
										// A __FINISH__ scan (isAsk true) with orders still open
										// ends here without any prompt. The stop button instead
										// offers to force the wave closed.
										if(isAsk){
											return;
										}
										DialogJst
												.sendConfrimMessage(
														mBaseActivity,
														"该批次还余"
																+ ajaxInfo.Obj.toString()
																+ "单没有检验出库，请确认是否需要强制结束批次",
														new Handler() {
															@Override
															public void handleMessage(
																	Message msg) {
																finishWave(StringUtil.toInt(waveId));
															}

														});
									} else {
										// With no open orders, a __FINISH__ scan shows the done
										// marker, while the stop button plays the wave-end sound
										// and resets the screen.
										if(isAsk){
											showFinish();
										}else {
											playPiciEnd();
											reset();
										}

									}
								}
							} catch (Exception e) {
								setErrorInfo(e.getMessage());
							}
						}
					});
		} catch (Exception e) {
			setErrorInfo(e.getMessage());
		}
	}

	protected void showFinish() {
		// finishWave and the stop button both recognize this marker text as meaning the wave is
		// finished.
		skuEdit.setText("--验货完成--");
		waveIdEdit.setText("--验货完成--");
		setFocus(qtyEdit,false);
		setFocus(waveIdEdit,false);
		setFocus(skuEdit,false);

		playPiciEnd();

		// 延迟后再次取消商品框焦点
		getWindow().getDecorView().postDelayed(new Runnable(){

			@Override
			public void run()
			{
				setFocus(skuEdit,false);
			}

		}, 1000);
	}

	/**
	 * 结束波次
	 */
	protected void finishWave(int waveId) {
		// Forces the wave closed on the server. On success only the wave field is cleared; reset
		// is not called.
		List<Object> param = new ArrayList<Object>();
		param.add(waveId);
		try {
			postString("/app/wms/outcheck/CheckoutWave.aspx#isAllowReturnValue=true",
					"FinishWave", param, new Handler() {
						@Override
						public void handleMessage(Message msg) {
							try {
								AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
								if (ajaxInfo.IsSuccess) {
									setFocusAndSetText(waveIdEdit, "");
								}
							} catch (Exception e) {
								setErrorInfo(e.getMessage());
							}
						}
					});
		} catch (Exception e) {
			setErrorInfo(e.getMessage());
		}
	}

	//设置是否复核
	protected void setCheckLid(boolean isCheckLid) {
		// Only the server flag is changed. On success mode 1 also sets the quantity field to "1"
		// through Wave1Set.
		List<Object> param = new ArrayList<Object>();
		param.add(isCheckLid);
		try {
			postString("/app/wms/outcheck/CheckoutWave.aspx#isAllowReturnValue=true",
					"SetCheckLid", param, new Handler() {
						@Override
						public void handleMessage(Message msg) {
							try {
								AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
								if (ajaxInfo.IsSuccess) {

									Wave1Set(mWaveType);
									setFocus(skuEdit);
								}
							} catch (Exception e) {
								setErrorInfo(e.getMessage());
							}
						}
					});
		} catch (Exception e) {
			setErrorInfo(e.getMessage());
		}
	}

	// 波次校验
	public void Wave1Set(int waveType) {
		// Values other than 1 and 2, such as 15, leave mWaveType unchanged.
		if (waveType == 1) {
			mWaveType = 1;
			qtyEdit.setText("1");
		} else if (waveType == 2) {
			mWaveType = 2;
		}
	}
	/**
	 * The effective quantity of the last Checkout1 request, read back by its response handler for
	 * the scanned text.
	 */
	int qty = 0;

	protected void findOrder1(final String skuId, int qty1) {

		if (StringUtil.isEmpty(skuId)) {
			showToast("必须输入商品编码");
			return;
		}
		this.qty = qty1;
		String da =  multipleText.getText().toString();
		// For example, qty1 2 with multiplier 6 sends 12, but only when ProducedBatchSkuPack is on
		// and the multiplier text is not empty.
		int db = (int)multipleText.getTag();
		if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && !StringUtil.isEmpty(da) && db > 0)
		{
			this.qty = qty * db;
		}

		// The quantity is checked after the multiplier is applied, so 100 × 6 can exceed
		// MaxInputCount even though 100 alone would pass.
		if (this.qty <= 0 || this.qty > StringUtil.MaxInputCount) {
			showToast(R.string.err_number_out);
			return;
		}
		String waveId = StringUtil.formatInput(waveIdEdit.getText().toString());
		if (!_SingleWaveBindOrder && waveId.equals("-1")) {
			showToast("一单一货不绑定批次");
			return;
		}
		// An empty wave id defaults to "-1" (find the wave from the serial number) when binding
		// and serial numbers are both on, and to "0" otherwise.
		if (StringUtil.isEmpty(waveId)) {
			if(_SingleWaveBindOrder && _SkuSnActivated){
				waveId = "-1";
			}else {
				waveId = "0";
			}
		};

		String lcId = null;
		// Order codes identify the order themselves, so no express company is sent with them.
		if(skuId.toUpperCase().startsWith("O---"))
		{
			lcId = "";
		}
		else
		{
			lcId = getmLcid();
		}
		
		JSONObject obj = new JSONObject();
		obj.put("LcId", lcId);
		obj.put("A", mSkusTxt);
		obj.put("WaveType",mWaveType);
		obj.put("WaveId",waveId);
		obj.put("SkuId",skuId);
		obj.put("Qty",this.qty);
		obj.put("OnceSkuIdBySub", OnceSkuIdBySub);//子母件理货时有效
		obj.put("Checkout1Type", 0);
		obj.put("SupplierCode", mSupplierCode);
		obj.put("PackageSku", et_package_sku.getText());
		
		List<Object> param = new ArrayList<Object>();
		param.add(obj.toJSONString());
		
		try {
			post("/app/wms/outcheck/CheckoutWave.aspx#isAllowReturnValue=true",
					"Checkout1", param, new Handler() {
						@Override
						public void handleMessage(Message msg) {
							// The multiplier, product info and mOrders are cleared before the
							// result is read, so they never carry over to the next request,
							// whether it succeeds or fails.
							try {
								//一个验货完成或者异常 分别清空控件信息
								multipleText.setText("");
								multipleText.setTag(0);
								product_info_txt.setText("");
								ll_product_info.setVisibility(View.GONE);

								mOrders = null;
								setFocus(skuEdit,false);
								setFocus(qtyEdit,false);

								AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
								if (ajaxInfo.IsSuccess) {
									mSupplierCode = "";
									if (ajaxInfo.Obj == null) {
										setFocusAndSetText(skuEdit, "");
										setErrorInfo("商品编码:" + skuId+ ",未找到验货的订单");
									} else {
										scanedTxt.setText(skuId + "*"
												+ String.valueOf(qty));
										JSONArray os1 = null;

										// 把所有的订单集合都放到orders中
										JSONObject orders = renderOrders((JSONArray) ajaxInfo.Obj, mWaveType == 2);
										if (orders.containsKey("orders")
												&& !StringUtil.isEmpty(StringUtil
												.getString(orders, "orders",
														""))) {
											os1 = orders.getJSONArray("orders");
											// In mode 2 the last returned order's l_id is shown as
											// the number the operator should recheck.
											if (mWaveType == 2 && os1.size() > 0) {
												lastLidTxt.setText(os1
														.getJSONObject(
																os1.size() - 1)
														.getString("l_id"));
											}
										}

										if (os1 != null && os1.size() != 0) {
											//验货成功
											WaveSound.getInstance().playCheckoutFinish(mBaseContext);
											
											mLcid = os1.getJSONObject(0).getString("lc_id");
											List<String> ids = new ArrayList<String>();
											for (int i = 0; i < os1.size(); i++) {
												ids.add(os1.getJSONObject(i).getString("io_id"));
											}

											// Waybills are printed for every returned order, not
											// only the first one.
											if (ids.size() > 0) {
												// 如果不是一单一货验货，则提示打印几张快递
												if(mWaveType != 1 && mWaveType != 15) {
													StringBuffer sb = new StringBuffer();
													sb.append("当前打印快递("
															+ ids.size() + ")份");
													showToast(sb.toString());
												}
												printExpress(ids);
											}

											//验货数量 快递信息
											if (mWaveType == 2) {
												orderTotalTxt.setText(String
														.valueOf(os1.size()));
												// Focus goes to the recheck field only when recheck
												// is on and _OrderCode is off; otherwise the SKU
												// field is cleared for the next scan.
												if (!_OrderCode && isCheckLid && mWaveType == 2) {
													setFocus(checkExpressEdit);
												} else {
													showWaitPrint();
												}

												// 解析检验订单，并记录上一条检验订单，方便重新打印
												parseCheckoutOrder(os1.getJSONObject(0));
												if (mCurrentCheckoutOrder != null) {
													mLastCheckoutOrder = mCurrentCheckoutOrder;
													showOrderSkuInfo(skuId);
													showOrderInfo(mCurrentCheckoutOrder);
													if (!StringUtil.isEmpty(mCurrentCheckoutOrder.batchIds)) {
														ll_product_info.setVisibility(View.VISIBLE);
														if (!mCurrentCheckoutOrder.notLimitBatchProduced) {
															product_info_txt.setText(htmlSpanner.fromHtml(String.format("<font color='red'>%s / %s</font>", mCurrentCheckoutOrder.batchIds, formatProductionBatch(mCurrentCheckoutOrder.producedDates, true, ""))));
														} else {
															product_info_txt.setText(String.format("%s / %s", mCurrentCheckoutOrder.batchIds, formatProductionBatch(mCurrentCheckoutOrder.producedDates, true, "")));
														}
													} else {
														ll_product_info.setVisibility(View.GONE);
													}
												} else {
													setErrorInfo("商品编码:" + skuId+ ",验货订单解析错误");
												}
											} else if (mWaveType == 1 || mWaveType == 15) {
												oidLayout.setVisibility(View.VISIBLE);
												giftLayout.setVisibility(View.VISIBLE);

												parseCheckoutOrder(os1.getJSONObject(0));
												if (mCurrentCheckoutOrder != null) {
													mLastCheckoutOrder = mCurrentCheckoutOrder;
													showOrderSkuInfo(skuId);
													showOrderInfo(mCurrentCheckoutOrder);
													showGift();
													if (!StringUtil.isEmpty(mCurrentCheckoutOrder.batchIds)) {
														ll_product_info.setVisibility(View.VISIBLE);
														if (!mCurrentCheckoutOrder.notLimitBatchProduced) {
															product_info_txt.setText(htmlSpanner.fromHtml(String.format("<font color='red'>%s / %s</font>", mCurrentCheckoutOrder.batchIds, formatProductionBatch(mCurrentCheckoutOrder.producedDates, true, ""))));
														} else {
															product_info_txt.setText(String.format("%s / %s", mCurrentCheckoutOrder.batchIds, formatProductionBatch(mCurrentCheckoutOrder.producedDates, true, "")));
														}
													} else {
														ll_product_info.setVisibility(View.GONE);
													}

													// If the order has gifts and gift checking is on,
													// the order stays open: the scanned item is ticked,
													// the gift sound plays 500 ms later, and the
													// quantity field appears when there is more than one
													// gift. Otherwise the order is closed at once.
													final int qty = getTotalGiftQty();
													if (qty > 0 && isMustCheckGift) {
														if (qty > 1) {
															qtyLayout.setVisibility(View.VISIBLE);
														}
														new Handler().postDelayed(new Runnable() {
															@Override
															public void run() {
																WaveSound.getInstance().playHasGift(mBaseContext);
															}
														}, 500);
														
														checkout(skuId, 1);
														showToast("已检验出库，请继续扫描赠品");
														
														setFocusAndSetText(skuEdit, "");
													} else {
														mCurrentCheckoutOrder = null;
														setFocusAndSetText(skuEdit, "");
													}
												} else {
													setErrorInfo("商品编码:" + skuId + ",验货订单解析错误");
												}
											}
										} else {
											setErrorInfo("商品编码:" + skuId + ",没有找到符合条件的订单");
										}

										setFocusAndSetText(skuEdit, "");
									}
								} else {
									setFocusAndSetText(skuEdit, "");
								}
							} catch (Exception e) {
								setErrorInfo(e.getMessage());
							}
						}
					});

		} catch (Exception e) {
			setErrorInfo(e.getMessage());
		}
	}

	// 显示订单信息
	protected void showOrderInfo(CheckoutOrderModel currentCheckoutOrder) {
		oidText.setText(String.valueOf(currentCheckoutOrder.o_id));
		lidText.setText(currentCheckoutOrder.lc_name + " " + currentCheckoutOrder.l_id);
	}

	/**
	 * 得到需要验货的商品信息
	 */
	protected void showOrderSkuInfo(String skuId) {
		showSkuInfo(findItem(skuId));
	}

	// 显示赠品信息
	protected void showGift() {
		// For example, a gift G with properties "red", qty 2 and left 0 shows as "G | red * 2
		// (已全部验货)". Several gifts are joined with " , ".
		if (mCurrentCheckoutOrder == null || mCurrentCheckoutOrder.Items == null) return;
		String giftList = "";
		for (CheckoutOrderItemModel item : mCurrentCheckoutOrder.Items) {
			if (item.is_gift) {
				if (!StringUtil.isEmpty(giftList)) {
					giftList += " , ";
				}
				if (item.left_qty == 0) {
					giftList += item.sku_id +" | " +  item.properties_value + " * " + String.valueOf(item.qty) + " (已全部验货)";
				} else {
					giftList += item.sku_id +" | " +  item.properties_value + " * " + String.valueOf(item.qty);
				}
			}
		}
		if (StringUtil.isEmpty(giftList)) {
			giftList = "（无）";
		}
		giftListText.setText(giftList);
	}

	// 检验商品
	protected boolean checkout(String skuId1, int qty1) {
		// For example, a line with 2 left and a count of 3 reports an error and changes nothing.
		CheckoutOrderItemModel item = this.findItem(skuId1);
		if (item != null) {
			if (item.left_qty >= qty1) {
				item.left_qty -= qty1;
				item.checked_qty += qty1;
			} else {
				setErrorInfo("扫描数量已大于未检验商品数量");
				return false;
			}
		} else {
			setErrorInfo("该商品已扫描或订单不需要该商品");
			return false;
		}
		return true;
	}

	/**
	 * <p>
	 * 检查skuId是否在当前订单中，唯一码先按换算出的商品编码匹配，再按原编码匹配
	 * <p/>
	 */
	protected CheckoutOrderItemModel findItem(String skuId1) {
		String skuId = null;
		String skuCode = null;
		// In order-code mode, or when the code is not a serial number, it is matched as given.
		// Otherwise the SKU worked out by calcScanSkuId is tried first and then the raw code.
		if(_OrderCode == true || !isSkuSN(skuId1, null))
			skuId = skuId1;
		else
		{
			skuId = calcScanSkuId(skuId1);
			skuCode = skuId1;
		}
			
		if (mCurrentCheckoutOrder == null) return null;

		if (mCurrentCheckoutOrder.Items == null) return null;
		for (CheckoutOrderItemModel item : mCurrentCheckoutOrder.Items) {
			// Matches sku_id, sku_code or num_sku_id without regard to case, and only lines that
			// still have units left unless _IsPos. The first match in item order wins.
			if ((item.left_qty > 0 || _IsPos) && (skuId.equalsIgnoreCase(item.sku_id) || skuId.equalsIgnoreCase(item.sku_code) || skuId.equalsIgnoreCase(item.num_sku_id))) {
				return item;
			}
		}
		if(StringUtil.isEmpty(skuCode) == false)
		{
			for (CheckoutOrderItemModel item : mCurrentCheckoutOrder.Items) {
				if ((item.left_qty > 0 || _IsPos) && (skuCode.equalsIgnoreCase(item.sku_id) || skuCode.equalsIgnoreCase(item.sku_code) || skuCode.equalsIgnoreCase(item.num_sku_id))) {
					return item;
				}
			}	
		}
		return null;
	}

	/**
	 * <p>
	 * 检查当前订单是否有赠品
	 * <p/>
	 */
	protected boolean hasGift() {
		if (mCurrentCheckoutOrder == null || mCurrentCheckoutOrder.Items == null) return false;
		for (CheckoutOrderItemModel item : mCurrentCheckoutOrder.Items) {
			if (item.is_gift) return true;
		}
		return false;
	}

	/**
	 * <p>
	 * 检查skuId是否为当前订单中的赠品，赠品重复时 返回大于1的数字
	 * <p/>
	 */
	protected int getGiftQty(String skuId) {
		// Adds up the full qty of every unfinished gift line matching the SKU. For example, two
		// gift lines of the same SKU with qty 1 each give 2, which triggers quantity entry.
		if (mCurrentCheckoutOrder == null || mCurrentCheckoutOrder.Items == null) return 0;
		int qty = 0;
		for(CheckoutOrderItemModel item : mCurrentCheckoutOrder.Items)	{
			if (item.is_gift && (item.left_qty > 0 || _IsPos) && (skuId.equalsIgnoreCase(item.sku_id) || skuId.equalsIgnoreCase(item.sku_code) || skuId.equalsIgnoreCase(item.num_sku_id))) {
				qty += item.qty;
			}
		}
		return qty;
	}

	/**
	 * <p>
	 * 获取当前订单中的赠品总数
	 * <p/>
	 */
	protected int getTotalGiftQty(){
		// Counts every gift line, whether or not it has been checked yet.
		if (mCurrentCheckoutOrder == null || mCurrentCheckoutOrder.Items == null) return 0;
		int qty = 0;
		for(CheckoutOrderItemModel item : mCurrentCheckoutOrder.Items)	{
			if (item.is_gift) {
				qty += item.qty;
			}
		}
		return qty;
	}

	protected String getmLcid() {
		return mCheckLcid;
	}

	/**
	 * <p>
	 * 解析接受的检验订单
	 * <p/>
	 */
	protected void parseCheckoutOrder(JSONObject order) {
		// The existing object is reused. Items are replaced only when the order has an "items"
		// key; otherwise the earlier lines stay.
		if (mCurrentCheckoutOrder == null) {
			mCurrentCheckoutOrder = new CheckoutOrderModel();
		}
		mCurrentCheckoutOrder.io_id = StringUtil.getLongValue(order, "io_id", 0);
		mCurrentCheckoutOrder.o_id = StringUtil.getLongValue(order, "o_id", 0);
		mCurrentCheckoutOrder.lc_id = StringUtil.getString(order, "lc_id", "");
		mCurrentCheckoutOrder.l_id = StringUtil.getString(order, "l_id", "");

		// 批次
		mCurrentCheckoutOrder.batchIds = StringUtil.getString(order, "batch_id", "");
		// 生产日期
		mCurrentCheckoutOrder.producedDates = StringUtil.getString(order, "produced_date", "");
		// 快递公司名称
		mCurrentCheckoutOrder.lc_name = StringUtil.getString(order, "logistics_company", "");
		mCurrentCheckoutOrder.notLimitBatchProduced = StringUtil.getBooleanValue(order, "notLimitBatchProduced", false);

		if (order.containsKey("items")) {
			List<CheckoutOrderItemModel> items = new ArrayList<CheckoutOrderItemModel>();
			JSONArray array = order.getJSONArray("items");
			if (array != null) {
				for (int i = 0; i < array.size(); i++) {
					JSONObject orderItem = array.getJSONObject(i);
					CheckoutOrderItemModel item = new CheckoutOrderItemModel();
					item.is_gift = StringUtil.getBooleanValue(orderItem,
							"is_gift", false);
					item.sku_id = StringUtil.getString(orderItem, "sku_id", "");
					item.qty = StringUtil.getIntValue(orderItem, "qty", 0);
					item.checked_qty = StringUtil.getIntValue(orderItem, "checked_qty", 0);
					// For example, qty 3 with checked_qty 1 leaves 2 to scan.
					item.left_qty = item.qty - item.checked_qty;
					item.num_sku_id = StringUtil.getString(orderItem,
							"num_sku_id", "");
					item.sku_code = StringUtil.getString(orderItem, "sku_code", "");
					item.properties_value = StringUtil.getString(orderItem, "properties_value", "");
					item.name = StringUtil.getString(orderItem, "name", "");
					item.i_id = StringUtil.getString(orderItem, "i_id", "");
					items.add(item);
				}
			}
			mCurrentCheckoutOrder.Items = items;
		}

	}

	/**
	 * 保存从服务器返回的订单信息
	 */
	protected JSONObject renderOrders(JSONArray orderAry, boolean isPrintAll) {
		// Each call replaces the stored "orders" array with the new response.
		if (mOrders == null) {
			mOrders = new JSONObject();
		}
		mOrders.put("orders", orderAry);
		return mOrders;
	}

	// 显示等待打印
	protected void showWaitPrint() {
		setFocusAndSetText(skuEdit, "");
	}

	// 打印指定快递单号之后的订单，未指定时打印全部订单
	protected void printNextOrders(String prevLid) {
		// Expects mOrders to be non-null; both callers check this first. An empty prevLid prints
		// every order.
		boolean isLast = StringUtil.isEmpty(prevLid);
		List<String> ids = new ArrayList<String>();
		if (mOrders.containsKey("orders")
				&& !StringUtil.isEmpty(mOrders.getString("orders"))) {
			JSONArray array = mOrders.getJSONArray("orders");

			for (int i = 0; i < array.size(); i++) {
				JSONObject item = array.getJSONObject(i);
				// Orders after the one whose l_id matches are collected. For example, l_ids [A, B,
				// C] with prevLid "b" print only C, and a number that is not found prints nothing.
				if (isLast) {
					ids.add(item.getString("io_id"));
				} else if (!StringUtil.isEmpty(prevLid)
						&& prevLid.equalsIgnoreCase(item.getString("l_id"))) {
					isLast = true;
				}
			}
		}
		if (ids.size() == 0) {
			setErrorInfo("未找到任何需要打印的订单");
		} else
			printExpress(ids);
	}

	// 解析复核类型
	protected void parseCheckType() {
		// disable_check hides the recheck-type picker and turns recheck off, so Checkout1 success
		// in mode 2 skips the recheck field.
		currentCheckTypeTxt.setText(mCheckLidTypes.getString(_CheckLidType));
		checkExpressEdit.setHint(mCheckLidTypes.getString(_CheckLidType));
		if ("disable_check".equals(_CheckLidType)) {
			type2Layout.setVisibility(View.GONE);
			isCheckLid = false;
		} else {
			type2Layout.setVisibility(View.VISIBLE);
			isCheckLid = true;
		}
	}

	// 获取物流公司的id，text.
	protected JSONArray getLogisicsCompany() {
		// Position 0 is automatic matching. The rest follow the key-set order of
		// _LogisticsCompanys, and each index equals its position, which onActivityResult relies
		// on.
		JSONArray arrs = new JSONArray();
		if (_LogisticsCompanys == null
				|| _LogisticsCompanys.keySet() == null
				|| _LogisticsCompanys.keySet().size() == 0) {
			// With no companies configured the list stays empty, and the picker result is ignored
			// by the size check in onActivityResult.
			setErrorInfo("未绑定快递公司.请先到ERP->设置->物流(快递)公司及打印模版 绑定快递,然后退出APP");
			return arrs;
		}
		Set<String> keys = _LogisticsCompanys.keySet();
		JSONObject obj;

		obj = new JSONObject();
		obj.put("text", "- 自动匹配 -");
		obj.put("id", "lc_AUTO");
		obj.put("index", 0);
		arrs.add(obj);


		int i = 1;
		for (String k : keys) {
			obj = new JSONObject();
			obj.put("text", _LogisticsCompanys.get(k));
			obj.put("id", k);
			obj.put("index", i++);
			arrs.add(obj);
		}

		return arrs;
	}

	// 重新打印规定的订单
	protected void lastLIdKeyPress() {

		if (mOrders == null || !mOrders.containsKey("orders")) {
			setErrorInfo("还没检验任何订单");
			return;
		}
		// "__PRINT_ALL__" prints every order. Empty input asks for confirmation and then prints
		// every order; any other text prints the orders after that waybill number.
		String prevLid = StringUtil.formatInput(lastLidEdit.getText().toString());
		
		if(!StringUtil.isEmpty(prevLid)){
			if("__PRINT_ALL__".equals(prevLid)){
				printNextOrders(null);
			}else 				 
				printNextOrders(prevLid);
		}else{
			DialogJst.sendConfrimMessage(mBaseActivity, "没有输入已打印的最后一个快递单号，请确认需要重新打印全部订单", new Handler() {
				@Override
				public void handleMessage(Message msg) {
					printNextOrders(null);
				}
			});
		}
		
	}

	private void initView() {
		// initView runs before initValue, so the mode check here sees the mode held in mWaveType
		// at that moment.
		checkGiftSlide = (SlideSwitch) findViewById(R.id.checkGiftSlide);
		checkGiftLayout = (LinearLayout) findViewById(R.id.check_gift_layout);
		if (mWaveType != 1 && mWaveType != 15) {
			checkGiftLayout.setVisibility(View.GONE);
		}
		checkGiftSlide.setSlideListener(new SlideSwitch.SlideListener() {
			@Override
			public void open() {
				isMustCheckGift = true;
				// The gift-check choice is stored under the class's simple name followed by
				// "checkGiftSlide", so it survives restarts.
				mSp.addJustSetting(ErpCheckout1Activity.class.getSimpleName() + "checkGiftSlide", String.valueOf(isMustCheckGift));
			}

			@Override
			public void close() {
				isMustCheckGift = false;
				mSp.addJustSetting(ErpCheckout1Activity.class.getSimpleName() + "checkGiftSlide", String.valueOf(isMustCheckGift));
			}
		});

		String gift = mSp.getJustSetting(ErpCheckout1Activity.class.getSimpleName() + "checkGiftSlide");
		// A missing or unreadable stored value turns gift checking off.
		if (!gift.equalsIgnoreCase("true") && !gift.equalsIgnoreCase("false")) {
			isMustCheckGift = false;
		}else {
			isMustCheckGift = Boolean.valueOf(gift);
		}
		checkGiftSlide.setState(isMustCheckGift, false);
	}

	View.OnClickListener btnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reprints only the last parsed order, after confirmation.
			if (v == rePrintBtn) {
				DialogJst.sendConfrimMessage(mBaseActivity, "确定重新打印？",
						new Handler() {
							@Override
							public void handleMessage(Message msg) {
								if (mLastCheckoutOrder != null) {
									List<String> list = new ArrayList<String>();
									list.add(String.valueOf(mLastCheckoutOrder.io_id));

									rePrintExpress(list);
								} else {
									setErrorInfo("没有检测到刚验货的订单，不能补打印");
								}
							}
						});
			} else if (v == expressBtn) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("title", "选择快递");
				bundle.putString("menuJson", mLcs.toJSONString());
				intent.setClass(ErpCheckout1Activity.this,
						ErpResultListActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 100);
				overridePendingTransition(R.anim.zoom_enter,
						R.anim.zoom_exit);
			} else if (v == type2Layout) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("title", "选择复核方式");
				bundle.putString("menuJson", mCheckTypeList.toJSONString());
				intent.setClass(ErpCheckout1Activity.this,
						ErpResultListActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 200);
				overridePendingTransition(R.anim.zoom_enter,
						R.anim.zoom_exit);
			} else if (v == stopBtn) {
				final String waveId = StringUtil.formatInput(waveIdEdit
						.getText().toString());
				// A finished or unbound wave only offers to close the screen; otherwise the wave
				// is checked and can be forced closed.
				if (waveId.equals("--验货完成--") || waveId.equals("0")) {
					DialogJst.sendConfrimMessage(mBaseActivity, "验货已完成，是否关闭此页面？",
							new Handler() {
								@Override
								public void handleMessage(Message msg) {
									finish();
									overridePendingTransition(
											R.anim.anim_from_left,
											R.anim.anim_to_right);
								}
							});
				} else {
					DialogJst.sendConfrimMessage(mBaseActivity, "确定结束批次？", new Handler() {
						@Override
						public void handleMessage(Message msg) {
							finishWave(false); // 结束波次
						}
					});
				}
			} else if (v == unbindWaveBtn) {
				// The button text holds the toggle state: opening shows the wave field and moves
				// focus there, and closing hides it and goes back to the SKU field.
				if (unbindWaveBtn.getText().toString().equals("开启自由匹配订单")) {
					waveIdLayout.setVisibility(View.VISIBLE);
					setFocus(waveIdEdit);
					setFocus(skuEdit, false);
					unbindWaveBtn.setText("关闭自由匹配订单");
					isOpenBindWaveId = false;
				} else {
					waveIdLayout.setVisibility(View.GONE);
					setFocus(skuEdit);
					unbindWaveBtn.setText("开启自由匹配订单");
					isOpenBindWaveId = true;
				}
			}
		}
	};

	// 重新打印快递
	protected void rePrintExpress(List<String> printIds) {
		if (printIds == null || printIds.size() == 0) {
			setErrorInfo("没有需要打印的快递单");
			return;
		}

		HashMap<String, Integer> printerSet = getPrinterSet();

		// 未设置打印机时先设置
		if (printerSet.size() == 0) {
			setExpressPrinter();
			return;
		}

		// The server receives the comma-joined io_ids, the printer settings as JSON and a job
		// title: "PDA" plus the screen title and the reprint suffix, or just "PDA" when no title
		// view is found.
		String printerSetString = JSONObject.toJSON(printerSet).toString();
		List<Object> param = new ArrayList<Object>();
		param.add(StringUtil.listToString(printIds, ","));
		param.add(printerSetString);

		TextView titleTxt = (TextView)findViewById(R.id.top_title);
		String title = "PDA";
		if (titleTxt != null) {
			title = title + titleTxt.getText().toString();
			title += "（补打）";
		}

		param.add(title);
		WMSHttpUtil.postObject("/app/wms/print/ExpressPrint.aspx",
				"GetExpressPrintCmd5WithRemarkByAndroid", param, this, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
						if (!ajaxInfo.IsSuccess) {
							DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg,
									3);
						} else {
							try {
								PrintUtil print = WMSHttpUtil.getPrintUtil();
								JSONArray expressArray = (JSONArray) ajaxInfo.Obj;
								for (int i = 0; i < expressArray.size(); i++) {
									JSONObject tmp = (JSONObject) expressArray
											.get(i);
									String lcId = tmp.getString("lc_id");
									// Each returned waybill's lc_id is mapped to a printer id. If
									// any waybill has no printer info, the sound plays, printer
									// setup opens and the whole batch is dropped.
									int id = ContansCommon.getExpressId(lcId);
									Object pring = print
											.GetPrintInfo(id);
									if (pring == null) {
										playAir();
										setExpressPrinter();
										return;
									}
								}
								sendToPrint(expressArray, print);
							} catch (Exception e) {
								showToast(e.getMessage());
							}
						}

					}
				});

	}

	// 获取商品信息 并且进行包材填充
	private void getSkuInfo(String skuId)
	{
		CommonRequest.getSkuInfo(skuId, ErpCheckout1Activity.this, new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
				if (ajaxInfo.IsSuccess)
				{
					SkuInfo item = null;
					try
					{
						item = (SkuInfo) ajaxInfo.Obj;

					} catch (Exception e)
					{
						DialogJst.showError(mBaseActivity, e, 4);
					}

					// The server's SkuId replaces the scanned package text, then skuIdKeyPress
					// continues with whatever is in the SKU field.
					String sku = item.SkuId;
					et_package_sku.setText(sku);
					skuIdKeyPress();
				}
				else
				{
					DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
					setFocusAndSetText(et_package_sku, "");
				}
			}
		});
	}
}
