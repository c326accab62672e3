/*
 * Runs a store or sub-warehouse stock count. The user first enters a store code, which is checked
 * against the list that getParters loads into posShops. Each SKU scan is resolved by loadSkuInfo,
 * which adds to the per-SKU totals in itemCount, the running total in goodsCount and, for
 * serial-numbered items, the serial-to-SKU map in scanSkuSns; it also shows store stock through a
 * per-SKU cache. In per-piece mode each scan counts one; otherwise a quantity typed in
 * goodsCountEdit is added by doCountEnter. Confirm posts all of this to TakePosShopStock and then
 * calls reSet, keeping the returned io_id for the next submit.
 */
package com.tortarel.JustErp.app.wms.erp.inventorycount.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuListActivity;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.model.wms.SkuLocationModel;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.QtyUtil;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.logic.util.skuloader.Scan;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ErpShopItemCountActivity extends ErpBaseActivity {
	/**
	 * Maps command names to fixed scan strings; only the "new" entry is read here, in
	 * doSkuEditEnter, where scanning it resets the session instead of looking up a SKU.
	 */
	private static final Map<String, String> scanCode = new HashMap<String, String>() {
		{
			put("default", "0100");
			put("auto", "0333"); //自动单据
			put("all", "0111"); //单据完成
			put("confirm", "0011"); //确定
			put("cancel", "0022"); //取消
			put("break", "0088"); //终止
			put("new", "0200"); //重置
			put("next", "0211"); //下一个
			put("pre", "0222"); //上一个
			put("print", "0233");
		}
	};
	/**
	 * Keys for cached entries in aCache; in this class they are only read by reSet, which removes
	 * all three.
	 */
	private static final String CACHE_BIN_KEY = "ErpShopItemCountActivity_Bin";
	private static final String CACHE_GOODS_KEY = "ErpShopItemCountActivity_Goods";
	private static final String CACHE_SNS_KEY = "ErpShopItemCountActivity_Sns";
	/*
	 * Controls
	 */
	private TextView titleTxt;
	private TextView stockQtyTxt;
	private TextView scanQtyTxt;
	private TextView scanTotalTxt;
	private TextView sanTxt;
	private EditText skuEdit;
	private EditText binEdit;
	private TextView zhipandianTxt;
	private View resetBtn;
	private View confirmBtn;
	private EditText goodsCountEdit;
	private TextView subPackQtyText;
	private View qtyParentView;

	/**
	 * Running total across all SKUs in the session, increased by both doCountEnter and
	 * loadSkuInfo, shown in scanTotalTxt and zeroed by reSet.
	 */
	private BigDecimal goodsCount = BigDecimal.ZERO;
	/**
	 * Quantity parsed from the last scan; zero means the scan carried no quantity, so in
	 * non-per-piece mode the user must type one.
	 */
	private BigDecimal skuQty = BigDecimal.ZERO;
	/**
	 * SKU id that doCountEnter credits the typed quantity to; set by loadSkuInfo after a
	 * successful lookup.
	 */
	private String currentSku = "";
	/**
	 * Keyed by "-" plus the store code, with the value used as the display text; replaced by
	 * getParters when the list arrives.
	 */
	private Map<String, Object> posShops = new HashMap<String, Object>();
	/**
	 * Either "ALL" or "ONE", toggled by zhipandianTxt and sent as the fourth submit parameter.
	 */
	private String takeType = "ALL";
	/**
	 * The "-"-prefixed key chosen in doBinEditEnter; null until a store is accepted, and sent with
	 * every stock lookup and submit.
	 */
	private String posShopId;
	/**
	 * Starts at 0 and is replaced by io_id from a successful submit; reSet leaves it alone, so
	 * later submits from the same screen carry it.
	 */
	private int ioId = 0; //盘点单id
	//保存商品序列号列表（用于重复扫描验证）
	private Set<Object> mSkuSNList = new HashSet<Object>();
	// 记录扫描的商品序列号和skuid 对应关系 <snNo,skuId>
	private Map<String, String> scanSkuSns = new HashMap<String, String>();
	//保存扫描的商品sku和数量 <skuid,qty>
	private Map<String, BigDecimal> itemCount = new HashMap<>();
	//保存门店的商品各自库存
	private Map<String, BigDecimal> posShopInventorys = new HashMap<String, BigDecimal>();
	/**
	 * Set when the intent carried a model; it makes getParters validate the prefilled store
	 * automatically and stops the per-piece toggle from resetting the screen.
	 */
	private boolean isFromSearchPage = false;
	/**
	 * True from the chooser result until the following loadSkuInfo finishes; that load then skips
	 * reopening the chooser and uses chooseSkuSn as the serial.
	 */
	private boolean isChooseSkuCode = false;
	// 选择商品编码前扫描的唯一码
	private String chooseSkuSn = null;


	@Override
	public String getEachTag() {
		return "INVENTORY_EACH";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order matters: initValue reads the parent of goodsCountEdit, so initComponse must
		// run first, and initDataFromSerachPage sets isFromSearchPage before getParters' callback
		// checks it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_erp_shop_item_count);
		initComponse();
		initValue();
		initDataFromSerachPage();
		getParters();
	}

	private void initValue() {
		titleTxt.setText("门店盘点");
		// The quantity row is hidden in per-piece mode because each scan counts as one piece
		// there.
		qtyParentView = (View) goodsCountEdit.getParent();
		qtyParentView.setVisibility(isByEach ? View.GONE : View.VISIBLE);
		setFocus(binEdit);

	}

	/**
	 * Routes Enter to the store or SKU handler; goodsCountEdit shares this listener but has no
	 * branch, since its Enter is handled by the setNumEditView handler. Returning true consumes
	 * every editor action.
	 */
	TextView.OnEditorActionListener enterListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView arg0, int actionId, KeyEvent event) {
			if (isKeyEnter(actionId, event)) {
				if (arg0.getId() == binEdit.getId()) {
					doBinEditEnter();
				} else if (arg0.getId() == skuEdit.getId()) {
					doSkuEditEnter();
				}
			}
			return true;
		}
	};

	View.OnClickListener btnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == confirmBtn.getId()) {
				// Refuses to submit when no SKU has been counted.
				if (itemCount.size() == 0) {
					showToast("没有盘点数据");
					return;
				}
				DialogJst.sendConfrimMessage(mBaseActivity, "确认盘点?", new DialogJst.OnActionListener() {
					@Override
					public void onConfirm() {
						// Parameters are added in a fixed order: store key, serial-to-SKU map as
						// JSON, per-SKU counts as JSON, takeType, then ioId.
						List<Object> para = new ArrayList<Object>();
						para.add(posShopId);
						para.add(JSONObject.toJSONString(scanSkuSns));
						para.add(JSONObject.toJSONString(itemCount));
						para.add(takeType);
						para.add(ioId);
						WMSHttpUtil.postString("/app/wms/Pack/ItemCount.aspx#isAllowReturnValue=true", "TakePosShopStock",
								para, ErpShopItemCountActivity.this, new CommonRequest.OnCommonLoadListener() {

									@Override
									public void onCommonLoaded(AjaxInfo info) {
										try {
											if (info.IsSuccess) {
												playEnd();
												// reSet runs before io_id is parsed, and because it
												// does not touch ioId the parsed value survives;
												// when the response lacks io_id the previous ioId is
												// kept.
												reSet();
												JSONObject json = JSONObject.parseObject(info.Obj.toString());
												if (json.containsKey("io_id")) {
													ioId = json.getIntValue("io_id");
												}
												showToast("操作成功！");
												// Tells the launching activity that at least one
												// count was saved.
												setResult(RESULT_OK);
											} else {
												DialogJst.showError(mBaseActivity, info.ErrorMsg, 3);
											}
										} catch (Exception e) {
											DialogJst.showError(mBaseActivity, e, 4);
										}
									}
								});
					}

					@Override
					public void onCancel() {

					}
				});

			} else if (v == resetBtn) {
				DialogJst.sendConfrimMessage(mBaseActivity, "是否重置？", new DialogJst.OnActionListener() {
					@Override
					public void onConfirm() {
						playEnd();
						reSet();
					}

					@Override
					public void onCancel() {

					}
				});

			}
		}
	};

	private void initComponse() {
		titleTxt = (TextView) findViewById(R.id.top_title);
		stockQtyTxt = (TextView) findViewById(R.id.info_goods_stock_qty_text);
		scanQtyTxt = (TextView) findViewById(R.id.info_goods_scan_qty_text);
		scanTotalTxt = (TextView) findViewById(R.id.info_goods_scan_total_text);
		sanTxt = (TextView) findViewById(R.id.san_goods_no_text);

		zhipandianTxt = (TextView) findViewById(R.id.zhipandian_txt);
		skuEdit = (EditText) findViewById(R.id.goods_no_edit);
		binEdit = (EditText) findViewById(R.id.goods_position_edit);
		goodsCountEdit = (EditText) findViewById(R.id.goods_count_edit);
		subPackQtyText = (TextView) findViewById(R.id.txt_SubPackQty);
		confirmBtn = findViewById(R.id.confirm_btn);
		resetBtn = findViewById(R.id.reset_btn);

		binEdit.setOnEditorActionListener(enterListener);
		skuEdit.setOnEditorActionListener(enterListener);
		goodsCountEdit.setOnEditorActionListener(enterListener);
		addEditChangTextListener(binEdit);
		addEditChangTextListener(skuEdit);
		addEditChangNumTextListener(goodsCountEdit);

		confirmBtn.setOnClickListener(btnClick);
		resetBtn.setOnClickListener(btnClick);
		// Toggles per-piece mode through switchByeach, whose result drives the quantity row.
		// Outside the search-page flow the session is reset; inside it only focus moves, so the
		// prefilled values stay.
		zhuTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (switchByeach()) {
					qtyParentView.setVisibility(View.GONE);
				} else {
					qtyParentView.setVisibility(View.VISIBLE);
				}
				if (!isFromSearchPage) {
					reSet();
				} else {
					setFocus(skuEdit);
				}
			}
		});
		//只盘点按钮事件
		zhipandianTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips takeType between "ALL" and "ONE" and updates the label text and colour to
				// match.
				if (takeType.equalsIgnoreCase("ALL")) {
					takeType = "ONE";
					zhipandianTxt.setText("只盘点|是");
					zhipandianTxt.setTextColor(getResources().getColor(R.color.blue_text));
				} else {
					takeType = "ALL";
					zhipandianTxt.setText("只盘点|否");
					zhipandianTxt.setTextColor(getResources().getColor(R.color.black_text));
				}
			}
		});
		//输入数量后按键盘 enter确认键事件
		setNumEditView(goodsCountEdit, new Handler(new Handler.Callback() {
			@Override public boolean handleMessage(Message msg) {
				String qty = goodsCountEdit.getText().toString().trim();
				if (!StringUtil.isQty(qty)) {
					goodsCountEdit.setText("");
					showToast("请输入正确的数量！");
					return true;
				}
				QtyUtil.checkQty(ErpShopItemCountActivity.this, qty, new QtyUtil.OnQtyCheckListener() {
					@Override
					public void onSuccess() {
						doCountEnter();
					}

					@Override
					public void onFail() {
						goodsCountEdit.setText("");
					}
				});
				return true;
			}
		}));
	}

	/**
	 * 从搜索页面传过来的门店/分仓(model)和商品(skuId)
	 */
	private void initDataFromSerachPage() {
		// Prefills store, SKU and quantity from the search page; the store is only validated once
		// getParters has loaded the store list.
		SkuLocationModel model = (SkuLocationModel) getIntent().getSerializableExtra("model");
		if (model != null) {
			isFromSearchPage = true;
			String skuId = getIntent().getStringExtra("skuId");
			binEdit.setText(model.name);
			skuEdit.setText(skuId);
			goodsCountEdit.setText(model.qty);
		}
	}

	/**
	 * 扫描数量确定：
	 * 盘点数量题交
	 * 数量放入到goodsCount,  itemCount<skuId,itemCount>
	 * 累计商品  scanTotalTxt
	 * 商品i的累计 ScanQtyTxt
	 */
	private void doCountEnter() {
		//扫描的盘点数量
		BigDecimal qty = DecimalUtil.toBigDecimal(goodsCountEdit.getText().toString().trim());

		//有配置的显示配套：
		//且数量有子配套数；
		if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && subPackQtyText.getText().length() > 0) {
			// Converts packs to pieces by reading the sub-pack label: "X 6" becomes 6, so a typed
			// 2 counts as 12.
			qty = DecimalUtil.multiply(qty, Integer.parseInt(subPackQtyText.getText().toString().replace("X ", "")));
		}

		// cQty is what this SKU's total would become, e.g. 5 already counted plus 3 typed gives 8;
		// a negative result or one above StringUtil.MaxInputCount is rejected with nothing
		// changed.
		BigDecimal cQty = qty;
		if (itemCount != null) {
			if (itemCount.containsKey(currentSku)) {
				cQty = DecimalUtil.add(itemCount.get(currentSku), qty); //累计扫描数量
			}
		}
		if (DecimalUtil.smallerThanZero(cQty) || DecimalUtil.greaterThan(cQty, StringUtil.MaxInputCount)) {
			showToast(R.string.err_number_out);
			return;
		}
		//按照求和结果放入对所选库存量
		if (!itemCount.containsKey(currentSku)) {
			itemCount.put(currentSku, qty);
		} else {
			itemCount.put(currentSku, DecimalUtil.add(itemCount.get(currentSku), qty));
		}
		goodsCount = DecimalUtil.add(goodsCount, qty); // 商品总数中添加本次
		scanTotalTxt.setText(DecimalUtil.getShowBigDecimal(goodsCount));
		scanQtyTxt.setText(DecimalUtil.getShowBigDecimal(itemCount.get(currentSku)));
		// Returns focus to the SKU field for the next scan.
		setNextFocus(goodsCountEdit, skuEdit); //设置下个焦点为编号
	}

	private void reSet() {
		binEdit.setText("");
		skuEdit.setText("");
		// Per-piece mode prefills 1 because every scan counts one piece.
		if (isByEach) {
			goodsCountEdit.setText("1");
		} else {
			goodsCountEdit.setText("");
		}
		sanTxt.setText("-------");
		stockQtyTxt.setText("0");
		scanQtyTxt.setText("0");
		scanTotalTxt.setText("0");
		// After a reset only the store field can take focus, so a store must be chosen again
		// before scanning.
		binEdit.setFocusable(true);
		skuEdit.setFocusable(false);
		goodsCountEdit.setFocusable(false);
		setFocus(binEdit);
		goodsCount = BigDecimal.ZERO;
		currentSku = "";
		// Clearing the serial list lets previously scanned serials be scanned again in the new
		// session.
		mSkuSNList.clear();
		// The stock cache, the serial-to-SKU map, the counts, serial list and cached input are cleared.
		scanSkuSns.clear();
		posShopInventorys.clear();
		itemCount = new HashMap<String, BigDecimal>();
		aCache.remove(CACHE_BIN_KEY);
		aCache.remove(CACHE_GOODS_KEY);
		aCache.remove(CACHE_SNS_KEY);
	}

	/**
	 * 门店/分仓处输入enter事件
	 */
	private void doBinEditEnter() {
		//门店号
		String posShop = binEdit.getText().toString().trim();
		if (posShop.isEmpty()) {
			showToast("请输入门店或分仓号");
			return;
		}
		// Codes are looked up with a "-" prefix: typing 12 matches key "-12", posShopId becomes
		// "-12" and the field shows the mapped value.
		if (posShops != null && posShops.containsKey("-" + posShop)) {
			posShopId = "-" + posShop;
			binEdit.setText(posShops.get(posShopId).toString());
			setNextFocus(binEdit, skuEdit);
		} else {
			showToast("未找到门店或分仓号");
			setFocusAndSetText(binEdit, "");
		}
	}

	/**
	 * 输入sku敲击回车
	 */
	private void doSkuEditEnter() {
		//原串
		String source = skuEdit.getText().toString().trim();
		//格式化后sku
		String sku = Utility.formatSkuId(skuEdit);
		if (StringUtil.isEmpty(sku)) {
			showToast("请扫描商品编号");
			return;
		}
		if (!checkSkuId(sku)) {
			return;
		}
		setFocus(skuEdit, false);
		// The reset code is matched case-insensitively before any parsing, so it never reaches the
		// SKU lookup.
		if (sku.equalsIgnoreCase(scanCode.get("new"))) {
			//重置效果
			reSet();
			return;
		}
		//解析数据 ：sku,qty
		JSONObject json = CommonRequest.skuScanInfoParse(sku);
		sku = json.getString("SkuId");
		skuQty = StringUtil.getBigDecimal(json, "Qty");
		// In per-piece mode a scan without a quantity (0) counts as 1, and any other quantity,
		// such as 3, is rejected.
		if (isByEach) {
			if (DecimalUtil.equalToZero(skuQty)) {
				skuQty = BigDecimal.ONE;
			}
			if (!DecimalUtil.equalTo(skuQty, BigDecimal.ONE)) {
				showToast("盘点不允许数量大于1");
				return;
			}
		}
		// Duplicate serial checking applies only when _WMSSetting.SkuSnActivated is set;
		// mSkuSNList holds the formatted scans of serial-numbered items that loadSkuInfo has
		// already looked up.
		if (_WMSSetting.SkuSnActivated && mSkuSNList.contains(sku)) {
			DialogJst.showError(ErpShopItemCountActivity.this, "唯一码重复扫描", 3);
			skuEdit.setText("");
			setFocus(skuEdit);
		} else {
			loadSkuInfo(source, sku);
		}
	}

	/**
	 * 获取商品信息
	 *
	 * @param str    原串
	 * @param skuStr 格式串
	 */
	private void loadSkuInfo(String str, final String skuStr) {
		CommonRequest.getSkuInfo(this, Scan.Stock, str, skuStr, new CommonRequest.OnSkuLoadListener() {
			@Override
			public void onSkuLoaded(AjaxInfo info) {
				try {
					if (info != null) {
						if (!info.IsSuccess) {
							setFocusAndSetText(skuEdit, "");
							DialogJst.showError(mBaseActivity, info.ErrorMsg, 3);
						} else {
							//更新界面商品信息一览
							SkuInfo skuInfo = (SkuInfo) info.Obj;
							showSkuInfo(skuInfo);
							// The serial is recorded before the chooser may open, so it counts as
							// scanned even if no code is then picked.
							if (skuInfo.IsSkuSN)
								mSkuSNList.add(skuStr);

							// When the SKU has several codes and this is not the reload after a
							// choice, ErpSkuListActivity opens with the candidates passed through
							// JustSP temp data. The serial is held in chooseSkuSn, and request
							// code 105 brings the choice back to onActivityResult.
							if (skuInfo.skuCodeItems != null && skuInfo.skuCodeItems.size() > 1 && !isChooseSkuCode) {
								Intent intent = new Intent();
								intent.setClass(ErpShopItemCountActivity.this, ErpSkuListActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("skuCodeItems", "1");
								intent.putExtras(bundle);
								JustSP.get().saveTempData(skuInfo.skuCodeItems.toJSONString());
								chooseSkuSn = skuInfo.IsSkuSN ? skuStr : null;
								startActivityForResult(intent, 105);
								setFocusAndSetText(skuEdit, "");
							} else {
								skuEdit.setText(skuInfo.SkuId);
								// After a choice the serial saved before the chooser is used;
								// otherwise it is the formatted scan of a serial item. Each serial
								// maps to one SKU and forces quantity 1.
								String snNo = isChooseSkuCode ? chooseSkuSn : (skuInfo.IsSkuSN ? skuStr : null);
								isChooseSkuCode = false;
								if (snNo != null) {
									//获取扫描唯一码集合
									scanSkuSns.put(snNo, skuInfo.SkuId);
									skuQty = BigDecimal.ONE;
								}
								// The stock lookup runs asynchronously, so the stock label may
								// update after the counts below.
								loadPosShopInventory(skuInfo.SkuId);
								currentSku = skuInfo.SkuId;
								//商品总数中添加本次
								goodsCount = DecimalUtil.add(goodsCount, skuQty);
								// A positive quantity is counted at once, e.g. a scan carrying 2
								// for a SKU already at 3 makes 5. A zero quantity sends focus to
								// the quantity field so doCountEnter adds the typed amount.
								if (DecimalUtil.greaterThanZero(skuQty)) {
									//为0则按照原有盘点数量填入，否则按照skuid对应qty放入
									if (!itemCount.containsKey(skuInfo.SkuId)) {
										itemCount.put(skuInfo.SkuId, skuQty);
									} else {
										itemCount.put(skuInfo.SkuId, DecimalUtil.add(itemCount.get(skuInfo.SkuId), skuQty));
									}
									setFocusAndSetText(skuEdit, "");
								} else {
									setFocusAndSetText(goodsCountEdit, "");
								}

								if (itemCount.containsKey(skuInfo.SkuId)) {
									scanQtyTxt.setText(String.valueOf(itemCount.get(skuInfo.SkuId)));
								}

								scanTotalTxt.setText(String.valueOf(goodsCount));

								playEnd();
							}
						}
					} else {
						// When no result comes back, focus moves to the quantity field.
						goodsCountEdit.setFocusable(true);
						setFocus(goodsCountEdit);
					}
				} catch (Exception e) {
					DialogJst.showError(mBaseActivity, e, 4);
				}
			}
		});
	}

	//刷新门店库存
	private void loadPosShopInventory(String skid) {
		//门店没有此商品尝试获取，有的话直接取
		if (!posShopInventorys.containsKey(skid)) {
			// Only the first lookup of a SKU in a session reaches the server; later ones read
			// posShopInventorys, which reSet clears. The cache is keyed by SKU only, while the
			// request also carries the current posShopId.
			final String skuId = skid;
			List<Object> para = new ArrayList<Object>();
			para.add(posShopId);
			para.add(skid); //skuid

			JustRequestUtil.post(this, "/app/wms/Pack/ItemCount.aspx#isAllowReturnValue=true", "GetPosShopInventory",
					para, new RequestCallBack<JSONObject>() {
						@Override
						public void onSuccess(JSONObject response, String msg) {
							// A missing Qty counts as zero stock. A failed request shows 0 and
							// stores nothing, so the next scan of that SKU asks again.
							BigDecimal inventory = BigDecimal.ZERO;
							if (response.containsKey("Qty")) {
								inventory = StringUtil.getBigDecimal(response, "Qty");
							}

							posShopInventorys.put(skuId, inventory);

							stockQtyTxt.setText(DecimalUtil.getShowBigDecimal(inventory));
						}

						@Override
						public void onFailure(int errorCode, String errorMessage) {
							stockQtyTxt.setText("0");
							showToast(errorMessage);
						}
					});
		}
		//门店有历史库存数据
		else {
			stockQtyTxt.setText(DecimalUtil.getShowBigDecimal(posShopInventorys.get(skid)));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	/**
	 * 检索门店和分仓
	 */
	private void getParters() {
		// Loads the store list without parameters. When the screen came from the search page, the
		// prefilled store is validated here, because the list only becomes available in this
		// callback.
		JustRequestUtil.post(this, "/app/wms/Pack/ItemCount.aspx#isAllowReturnValue=true", "GetPosShops",
				new ArrayList<Object>(), new RequestCallBack<JSONObject>() {
					@Override
					public void onSuccess(JSONObject response, String msg) {
						if (response.containsKey("PosShops"))
							posShops = JSONObject.toJavaObject(response.getJSONObject("PosShops"), Map.class);
						if (isFromSearchPage)
							doBinEditEnter();
					}

					@Override
					public void onFailure(int errorCode, String errorMessage) {
						showToast(errorMessage);
					}
				});
	}

	//扫描sku后商品编码选择界面回调
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 105 matches the chooser started in loadSkuInfo.
		if (resultCode == RESULT_OK && requestCode == 105 && data != null) {
			// The chosen id is passed as both the raw and the formatted value, and isChooseSkuCode
			// is set first so the reload skips the chooser and uses the serial saved earlier.
			String skuid = data.getStringExtra("skuid");
			if (!StringUtil.isEmpty(skuid)) {
				skuEdit.setText(skuid);
				isChooseSkuCode = true;
				loadSkuInfo(skuid, skuid);
			}
		}
	}

}
