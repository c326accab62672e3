/*
 * Drives a screen for returning picked goods to a bin. A scanned or chosen code goes through
 * loadSkuInfo, an optional serial-number bin check, analysisSkuInfo, getSkuBinInfoJson and
 * getPickSkuInfo; together these fill the bin table, the stock count and the quantity, then move
 * focus to quantity or bin. Enter on quantity or bin leads to pickGoodsToBin, which posts the
 * return. Its reply either asks for batch data, offers an existing batch, or confirms success,
 * after which local bin counts are updated. mQty, mSkuInfo, step, isLocked, isBySkuSN and the
 * scanned and submitted code lists are shared by these callbacks, so each request must finish
 * before the next step reads them.
 */
package com.tortarel.JustErp.app.wms.erp.onshelves.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.customview.ProductViewV2;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpBatchIdListActivity;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuListActivity;
import com.tortarel.JustErp.app.wms.erp.onshelves.model.SkuBinInfoWhIdBean;
import com.tortarel.JustErp.app.wms.erp.onshelves.model.request.LoadSkuBinBean;
import com.tortarel.JustErp.app.wms.erp.photosearch.helper.PhotoSearchHelper;
import com.tortarel.JustErp.app.wms.erp.photosearch.model.SimilarEntity;
import com.tortarel.JustErp.app.wms.model.BatchIdListModel;
import com.tortarel.JustErp.app.wms.model.ProductViewDataBean;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.SkuUtil;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.logic.util.skuloader.Scan;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.style.bintable.BinItem;
import com.tortarel.JustErp.lib.style.bintable.BinTableView;
import com.tortarel.JustErp.lib.utils.CommonUtil;
import com.tortarel.common_http.listener.DataListener;
import com.tortarel.common_http.model.base.BaseResponse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

public class ErpPickReturnActivity extends ErpBaseActivity implements
        View.OnClickListener {

	/**
	 * Quantity to return in the entered unit. It comes from the quantity field or a parsed scan,
	 * is forced to one for by-each and serial codes, and clear resets it to zero. pickGoodsToBin
	 * multiplies it by the sub-pack count when that applies.
	 */
	private BigDecimal mQty = BigDecimal.ZERO;
	private TextView goodsNoTxt;
	private TextView infoBinDefaultTxt;
	private TextView msgTxt;
	private Button resetBtn;
	private ImageView lockTxt;
	private EditText skuEdit;
	private EditText qtyEdit;
	private EditText binEdit;
	private View mSkuScanBtn;
	private TextView moveInTxt;
	private View qtyLayout;
	private TextView mSubpackQtyUnitTV;
	private TextView info_scan;
	private LinearLayout selectSkuBtn;
	private ProductViewV2 mProductView;
	private ProductViewV2 mProductViewDst;
	/**
	 * Set only after a successful submit in pickGoodsToBin; goQty, gotoQty and the quantity
	 * handler compare it with the current SKU to decide whether the bin field can be kept.
	 */
	private String PreSkuId = "";// 上一个SkuId
	private String mSkuId;
	private String defaultBin;// 商品默认仓位

	/**
	 * Neither list is emptied by clear or reset, so repeat detection lasts for the life of the
	 * activity.
	 */
	private List<String> SkuSNList = new ArrayList<String>();// 临时存储已经扫描过的SKuSN
	private List<String> SkuSNOverList = new ArrayList<String>();// 临时存储已经提交过的SKuSN
	/**
	 * Assigned at the start of every pickGoodsToBin call and copied into SkuSNOverList only when
	 * the server reports plain success.
	 */
	private String SkuSNSub = "";;// 最近一次提交的SKuSN

	private TextView binQtyText;
	/**
	 * Replaced wholesale on each bin query in getSkuBinInfoJson, then adjusted in place after a
	 * successful submit so the table can be redrawn without a new query.
	 */
	private List<SkuBinInfoWhIdBean.SkuBinItem> mBinList = new ArrayList<>();
	/**
	 * initValue adds the single value 1; the list is sent as ToBinWhIds in the bin query.
	 */
	private List<Integer> mToBinWhIds = new ArrayList<>();

	private String mRecommendBinInfo = "";// 推荐仓位信息,只显示默认仓位或商品所在仓位

	/**
	 * Sent as the step field on submit. It becomes 1 once the server asks for batch data or the
	 * user accepts an offered batch, and it returns to 0 on every successful response and in
	 * clear.
	 */
	private int step = 0;// 0-查询商品信息；1-确认生产批次号
	/**
	 * Upper bound enforced by checkQty for SKUs produced by default pack; it is filled from the
	 * batch list result or the default pack batch callback.
	 */
	private BigDecimal mBatchPackQty = BigDecimal.ZERO;

	/**
	 * Stamped when a submit starts; on success the elapsed time goes to UMengEvent.pickReturn and
	 * the value is reset to 0 so it is reported once.
	 */
	private long mPickReturnStart = 0;// 拣货开始时间，用于统计时间
	/**
	 * Generated once per activity instance and sent as the uuid header on every submit from this
	 * screen.
	 */
	private String uuid = UUID.randomUUID().toString();// 请求唯一标识
	private String mScanSkuId = "";// 上一次扫描的商品SKU码，用于商品为唯一码情况下二次请求
	private BinTableView mBinTableView;

	/**
	 * initComponse must run before initValue, because initValue reads views that initComponse
	 * looks up.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_erp_pick_return);
		initComponse();
		initValue();
	}

	/**
	 * Looks up the views and wires every listener; the enter handlers on SKU, quantity and bin are
	 * the entry points of the whole scan-to-submit chain.
	 */
	private void initComponse() {
		mSubpackQtyUnitTV = (TextView) findViewById(R.id.tv_multiple);
		qtyLayout = findViewById(R.id.pick_return_qty_layout);
		goodsNoTxt = (TextView) findViewById(R.id.move_goods_no_text);
		infoBinDefaultTxt = (TextView) findViewById(R.id.info_bin_default_text);
		msgTxt = (TextView) findViewById(R.id.send_result_text);
		resetBtn = (Button) findViewById(R.id.move_goods_rest);
		binQtyText = (TextView) findViewById(R.id.tv_qty_bin);
		info_scan = (TextView) findViewById(R.id.info_scan);
		skuEdit = (EditText) findViewById(R.id.move_goods_no_edit);
		qtyEdit = (EditText) findViewById(R.id.move_goods_num_edit);
		binEdit = (EditText) findViewById(R.id.move_goods_in_edit);
		mProductViewDst = (ProductViewV2) findViewById(R.id.product_view_dst);
		moveInTxt = (TextView) findViewById(R.id.on_shelves_out_stock_text);
		mProductView = (ProductViewV2) findViewById(R.id.product_view);

		mBinTableView = (BinTableView) findViewById(R.id.bin_table_view); // 仓位号列表控件
		// A double-clicked bin is copied only while the bin field has focus, so a tap cannot
		// overwrite the SKU or quantity field.
		mBinTableView.setOnDoubleClickListener(new BinTableView.OnDoubleClickListener() {
			@Override
			public void onDoubleClick(String binName) {
				if (binEdit.isFocused()) {
					binEdit.setText(binName);
					binEdit.setSelection(binName.length());
				}
			}
		});
		
		// pickGoodsToBin casts this tag to Integer; starting at 0 means the sub-pack
		// multiplication is skipped until a SKU with SubPackQty is loaded.
		mSubpackQtyUnitTV.setTag(0);// 默认赋值（解决tag为空时报错）

		resetBtn.setOnClickListener(this);
		mSkuScanBtn = findViewById(R.id.sku_scan);
		mSkuScanBtn.setOnClickListener(this);
		// 输入值改变
		addEditChangTextListener(skuEdit);
		addEditChangNumTextListener(qtyEdit);
		addEditChangTextListener(binEdit);

		ImageView camera = (ImageView) findViewById(R.id.top_home_btn);
		camera.setVisibility(_WMSSetting.AppImageRecognition ? View.VISIBLE
				: View.GONE);
		camera.setImageDrawable(getResources().getDrawable(
				R.drawable.ic_camera_white_path));
		camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePhoto2();
			}
		});
		// A long press opens the similar-SKU list only when an earlier photo search left results;
		// otherwise it asks for a photo first.
		camera.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				LinkedHashMap<String, SimilarEntity> map = PhotoSearchHelper
						.getInstance(ErpPickReturnActivity.this)
						.getSimilarEntityMap();
				if (map == null || map.isEmpty()) {
					ToastUtil.getInstance().showToast("无图片数据，请先拍照");
				} else {
					PhotoSearchHelper.getInstance(ErpPickReturnActivity.this)
							.gotoSimilarSkuListActivity();
				}
				return true;
			}
		});

		// 单选和批次 切换
		zhuTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// switchByeach toggles by-each mode; in by-each mode the quantity row is hidden
				// because the quantity is fixed at one, and the full reset drops any half-entered
				// SKU.
				if (switchByeach()) {
					qtyLayout.setVisibility(View.GONE);
				} else {
					qtyLayout.setVisibility(View.VISIBLE);
				}

				reset();
			}
		});

		// 商品数量 回车事件
		setNumEditView(qtyEdit, new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// 数量确认后自动跳到仓位
				clearMsg();
				// Runs when the quantity is confirmed. A non-positive value is rejected; a value
				// above mSp.getSkuQtyLimit needs confirmation first, and otherwise goQty decides
				// the next step.
				String text = StringUtil.formatInput(qtyEdit.getText()
						.toString());
				BigDecimal qty = DecimalUtil.toBigDecimal(text);
				if (DecimalUtil.smallerAndEqualZero(qty)) {
					qtyEdit.setText("");
					showToast("请输入正确的数量");
					return true;
				}

				mQty = qty;

				if (DecimalUtil.greaterThan(mQty, mSp.getSkuQtyLimit())) {
					DialogJst.sendConfrimMessage(mBaseActivity,
							"数量超过预设值，是否确认输入准确？",
							new DialogJst.OnActionListener() {
								@Override
								public void onConfirm() {
									// This confirm path mirrors goQty but does not read the
									// onshelf_samesku_change_bin preference and does not clear the
									// bin field before filling the recommendation.
									if (!checkQty(mQty)) {
										return;
									}
									String skuId = Utility.formatSkuId(skuEdit);
									String bin = StringUtil
											.obtinText(binEdit);
									if (isLocked
											&& !StringUtil.isEmpty(bin)) {
										pickGoodsToBin();
									} else {
										if (PreSkuId.equalsIgnoreCase(skuId)
												&& !StringUtil
														.isEmpty(bin)) {
											pickGoodsToBin();
										} else {
											fillRecommendBinInfo();
											setFocus(binEdit); // 跳到仓位号
										}
									}
								}

								@Override
								public void onCancel() {
									// mQty already holds the rejected value from above; only the
									// field text is cleared here.
									qtyEdit.setText("");
								}
							});
				} else {
					goQty();
				}
				return true;
			}
		}));

		// 商品编码回车事件
		skuEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionID,
										  KeyEvent event) {
				if (isKeyEnter(actionID, event)) {

					String skuId = StringUtil.obtinText(skuEdit
							);
					// Either photograph token typed or scanned into the SKU field opens the camera
					// instead of looking up a SKU, but only when image recognition is enabled.
					if (!StringUtil.isEmpty(skuId)
							&& (skuId.equalsIgnoreCase("-photograph2-")
							|| skuId.equalsIgnoreCase("-photograph-"))
							&& _WMSSetting.AppImageRecognition) {
						// 启动摄像头
						takePhoto2();

						// 相机开启后清除输入框
						setFocusAndSetText(skuEdit, "");
					} else {
						clearMsg();
						String formattedSkuId = Utility.formatSkuId(skuEdit);
						if (formattedSkuId.length() > 0) {
							// A code already submitted is refused outright; a code scanned but not
							// yet submitted only raises a warning and is loaded again.
							if (skuSNScanOver(formattedSkuId)) {
								if (skuSNSubOver(formattedSkuId)) {
									showToast("唯一码已扫描过,并已提交！");
									skuEdit.setText("");
									setFocus(skuEdit);
									return true;
								}
								showToast("注：唯一码已扫描过,但未提交归还！");

							}

							mScanSkuId = formattedSkuId;// 赋值上一次扫描的SKU码，供后续为唯一码情况下二次请求使用
							// The raw text is passed as the barcode and the formatted text as the
							// SKU id.
							loadSkuInfo(skuId, formattedSkuId);
						}
					}
				}
				return true;
			}
		});

		// 商品仓位回车事件
		binEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionID,
										  KeyEvent event) {
				if (isKeyEnter(actionID, event)) {
					clearMsg();

					String bin = StringUtil.obtinText(binEdit
							);
					// 检测数量
					if (!checkQty(mQty)) {
						setFocus(qtyEdit); // 跳到数量
						return true;
					}
					// Submission needs SKU text, a bin and a positive quantity. SKUs that require
					// a bin check go through checkBin, which submits only when the bin matches;
					// that path returns false instead of true.
					if (skuEdit.getText().toString().length() > 0
							&& bin.length() > 0 && DecimalUtil.greaterThanZero(mQty)) {
						if(SkuUtil.isNeedCheckBin(mSkuInfo)){
							checkBin(bin);
							return false;
						}
						pickGoodsToBin();
					}
				}

				return true;
			}
		});
		// 锁仓
		lockTxt = (ImageView) findViewById(R.id.lock_txt);
		lockTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The lock state is stored under the key ErpPickReturnActivity as the text true or
				// false. Unlocking offers to clear the SKU state and the bin field.
				isLocked = !isLocked;
				mSp.putString("ErpPickReturnActivity", String.valueOf(isLocked));
				if (isLocked) {
					lockTxt.setImageResource(R.drawable.lock_bin_on);
				} else {
					lockTxt.setImageResource(R.drawable.lock_bin_off);
					DialogJst.sendConfrimMessage(mBaseActivity, "是否清空？",
							new Handler() {
								@Override
								public void handleMessage(Message msg) {
									clear(true);
									resetBinEdit();
								}
							});
				}
			}
		});
		// 锁仓按钮显示及状态恢复
		if (_BinMultipleSku) {
			// The lock button is usable only when _BinMultipleSku and the bin-lock preference are
			// both on; every other case forces the lock off. setLockBinTxt also clears the screen,
			// so the page always starts empty.
			if(JustSP.get().isBinLockShow()){
				lockTxt.setVisibility(View.VISIBLE);
				setLockBinTxt(JustSP.get().getString("ErpPickReturnActivity")
						.equalsIgnoreCase("true"));
			} else {
				lockTxt.setVisibility(View.INVISIBLE);
				setLockBinTxt(false);
			}
		} else {
			lockTxt.setVisibility(View.INVISIBLE);
			setLockBinTxt(false);
		}

		// 商品选择
		selectSkuBtn = (LinearLayout) findViewById(R.id.incount_goods_select_btn);
		// Opens the SKU list with wh_id set to 0; the chosen code comes back under request code
		// 105 in onActivityResult.
		selectSkuBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("wh_id", "0");
				intent.putExtras(bundle);
				intent.setClass(ErpPickReturnActivity.this,
						ErpSkuListActivity.class);
				startActivityForResult(intent, 105);
			}
		});
		// mProductView collects batch data when the server reply asks for it. Once that data is
		// loaded, the return is submitted again with step already set.
		mProductView.setListener(new ProductViewV2.OnProductViewListener() {

			@Override
			public void onBatchDateLoaded() {
				pickGoodsToBin();
			}

			@Override
			public void onGoToBatchList() {
				Intent intent = new Intent();
				intent.setClass(ErpPickReturnActivity.this,
						ErpBatchIdListActivity.class);
				intent.putExtra("skuInfo", mSkuInfo);
				intent.putExtra("skuId", mSkuInfo.SkuId);
				startActivityForResult(intent,
						ProductViewV2.CODE_REQUEST_BATCH_LIST);
			}

			@Override
			public void onBatchListLoaded(Intent intent) {
				// The qty extra from the batch list becomes mBatchPackQty, the ceiling checkQty
				// enforces.
				mBatchPackQty = DecimalUtil.toBigDecimal(intent
						.getStringExtra("qty"));
			}

			@Override
			public ProductViewDataBean getDataBean() {
				return ProductViewDataBean.build(mSkuInfo)
						.supportBatchIdUnable(!isProducedBatchByDefaultPack())
						.supportDateUnable(!isProducedBatchByDefaultPack())
						.supportEditConfig(true);
			}
		});

		// mProductViewDst serves SKUs produced by default pack. Its loaded batch continues into
		// gotoQty instead of submitting directly.
		mProductViewDst.setListener(new ProductViewV2.OnProductViewListener() {

			@Override
			public void onBatchDateLoaded() {
				gotoQty();
			}

			@Override
			public void onGoToBatchList() {
				Intent intent = new Intent();
				intent.putExtra("skuInfo", mSkuInfo);
				intent.putExtra("isGJ", !isProducedBatchByDefaultPack());
				intent.putExtra("skuId", skuEdit.getText().toString());
				intent.putExtra("binType", "1");
				// The pick warehouse type is added only for SKUs that are produced by default pack
				// and have production batches enabled.
				if (isProducedBatchByDefaultPack()
						&& mSkuInfo.IsEnableProductionBatch) {
					intent.putExtra("wareHouseType", "pick");
				}
				intent.setClass(ErpPickReturnActivity.this,
						ErpBatchIdListActivity.class);
				intent.putExtra("skuInfo", mSkuInfo);
				startActivityForResult(intent,
						ProductViewV2.CODE_REQUEST_BATCH_LIST);
			}

			@Override
			public void onBatchListLoaded(Intent intent) {
				mBatchPackQty = DecimalUtil.toBigDecimal(intent
						.getStringExtra("qty"));
			}

			@Override
			public ProductViewDataBean getDataBean() {
				// needRequestDefaultBatch makes the view fetch a default batch when
				// isProBatchOrPackBatch holds; the result arrives in
				// onDefaultPackItemsBatchInfoLoaded.
				return ProductViewDataBean.build(mSkuInfo)
						.supportBatchIdUnable(!isProducedBatchByDefaultPack())
						.supportDateUnable(!isProducedBatchByDefaultPack())
						.supportEditConfig(true)
						.needRequestDefaultBatch(isProBatchOrPackBatch(),
								null, "pick");
			}

			@Override
			public void onDefaultPackItemsBatchInfoLoaded(
					BatchIdListModel batchIdListModel) {
				super.onDefaultPackItemsBatchInfoLoaded(batchIdListModel);
				// The default pack batch quantity replaces the bound used by checkQty.
				mBatchPackQty = batchIdListModel.qty;
			}
		});
	}

	/**
	 * Chooses the next step once the SKU is known. Unlocked, a SKU different from the last
	 * submitted one clears the bin. The bin is read only while locked, so only a locked bin with a
	 * positive quantity submits at once; otherwise a zero quantity focuses the quantity field, and
	 * a positive one is shown before focus moves to the bin.
	 */
	private void gotoQty() {
		String bin = "";
		if (!isLocked) {
			if (!StringUtil.isEmpty(PreSkuId)
					&& !PreSkuId.equalsIgnoreCase(mSkuId)) {
				resetBinEdit();
			}
		} else {
			bin = StringUtil.obtinText(binEdit);
			bin = StringUtil.formatInput(bin);
		}
		if (DecimalUtil.greaterThanZero(mQty) && !StringUtil.isEmpty(bin)) {
			pickGoodsToBin();
		} else {
			if (DecimalUtil.equalToZero(mQty)) {
				setFocus(qtyEdit);
			} else {
				qtyEdit.setText(String.valueOf(mQty));
				fillRecommendBinInfo();
				// 跳到仓位号
				setFocus(binEdit);
			}
		}
	}

	/**
	 * Example: PreSkuId equals the SKU text, the bin field holds a value and the
	 * same-SKU-change-bin preference is off, so the return is posted right away. A new SKU instead
	 * clears the bin, fills the recommendation and waits for a bin scan.
	 */
	private void goQty() {
		if (checkQty(mQty)) {
			String bin = StringUtil.obtinText(binEdit
					);
			if (isLocked && !StringUtil.isEmpty(bin)) {
				// 锁仓情况
				pickGoodsToBin();
			} else {

				if (PreSkuId.equalsIgnoreCase(skuEdit.getText().toString())
						&& !StringUtil.isEmpty(bin)
						&& (!JustSP.get().getBoolean("onshelf_samesku_change_bin", false))) {
					// 相同商品、有仓位，数量确认后立即上架
					pickGoodsToBin();
				} else {
					setFocusAndSetText(binEdit, "");
					fillRecommendBinInfo();
				}
			}

		}
	}

	/**
	 * Persists the lock and fully clears the SKU state; the bin field is cleared only when
	 * unlocking, so a locked bin survives.
	 */
	private void setLockBinTxt(boolean isLock) {
		isLocked = isLock;
		mSp.putString("ErpPickReturnActivity", String.valueOf(isLocked));
		clear(true);
		if (isLocked) {
			lockTxt.setImageResource(R.drawable.lock_bin_on);
		} else {
			lockTxt.setImageResource(R.drawable.lock_bin_off);
			resetBinEdit();
		}
	}

	private void initValue() {
		setPageTitle("拣货归还");

		// 设置默认焦点
		setFocus(skuEdit);
		// initValue runs once per onCreate, so this list holds exactly one entry.
		mToBinWhIds.add(1);
		qtyLayout.setVisibility(isByEach ? View.GONE : View.VISIBLE);
		info_scan.setVisibility(isByEach ? View.VISIBLE : View.GONE);

		// isEndDate makes analysisSkuInfo refuse batch-enabled SKUs whose ShelfLife is 0.
		isEndDate = mSp.getBoolean("ENDDATE_PRODUCTDATE", false);
	}

	/**
	 * 获取商品信息
	 */
	private void getPickSkuInfo(final String skuId) {
		// CommonRequest.skuScanInfoParse may split the scan into a SKU id and a quantity; a parsed
		// quantity overwrites mQty and is shown, and a differing SKU id replaces the field text.
		String scanSkuId = skuId;
		JSONObject obj = CommonRequest.skuScanInfoParse(scanSkuId);
		if (obj != null) {
			scanSkuId = obj.getString("SkuId");
			mQty = obj.getBigDecimal("Qty");
		}
		if (DecimalUtil.greaterThanZero(mQty)) {
			qtyEdit.setText(DecimalUtil.getShowBigDecimal(mQty));
		}

		if (!skuId.equals(scanSkuId)) {
			skuEdit.setText(scanSkuId);// 扫描的是单品码
		}

		// The request sends the caller's skuId as given, not the id parsed above.
		List<Object> params = new ArrayList<Object>();
		params.add(skuId);

		post("/app/wms/wave/pickReturn.aspx", "GetPickSkuInfo", params,
				new Handler(new Handler.Callback() {

					@Override public boolean handleMessage(Message msg) {
						try {
							AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
							if (!ajaxInfo.IsSuccess) {
								skuEdit.setText("");// 清空当前值
								DialogJst.showError(mBaseActivity,
										ajaxInfo.ErrorMsg, 3);
								return false;

							} else {
								JSONObject data = (JSONObject) ajaxInfo.Obj;
								if (data == null) {
									DialogJst.showError(
											mBaseActivity,
											"返回信息解析失败，请重新扫描商品。[GetPickSkuInfo]",
											3);
									skuEdit.setText("");// 清空当前值
									return false;
								}
								// This local shadows the field of the same name; it only feeds the
								// default-bin label, so the field set by getSkuBinInfoJson is left
								// as is.
								String defaultBin = StringUtil.getString(data,
										"Bin", "");
								mSkuId = StringUtil.getString(data, "SkuId", "");

								infoBinDefaultTxt.setText(defaultBin);// 显示商品默认仓位
								// Serial and unique codes fix the quantity at one and set
								// isBySkuSN, so a later success keeps the SKU on screen. Pack
								// serial codes take the quantity from the first pack entry; other
								// SKUs get one only in by-each mode.
								if((WmsConfig.getInstance().getConfig().P2DSpeedFunction && mSkuInfo.isSn)
										|| mSkuInfo.isSkuSn()){
									// 序列号/唯一码，用来判断是否重复扫描
									SkuSNList.add(mSkuInfo.srcScanTxt);
									isBySkuSN = true;
									mQty = BigDecimal.ONE;
								}else if(mSkuInfo.isFromPackSn()){
									SkuSNList.add(mSkuInfo.ScanSkuId);
									if (!CommonUtil.isEmptyList(mSkuInfo.packInfo)) {
										mQty = mSkuInfo.packInfo.get(0).qty;
									}
								}else {
									if(isByEach){
										mQty = BigDecimal.ONE;// 单选模式默认数量为1
									}
									isBySkuSN = false;
								}

								// For SKUs produced by default pack, the bin field is cleared when
								// the SKU changed and the lock is off, and mProductViewDst is
								// started. gotoQty is then reached through that view's
								// onBatchDateLoaded, not called here.
								if (isProducedBatchByDefaultPack()
										&& mSkuInfo.IsEnableProductionBatch) {
									if (!isLocked && !StringUtil.isEmpty(PreSkuId) && !PreSkuId.equalsIgnoreCase(mSkuId)) {
										resetBinEdit();
									}
									mProductViewDst.init(true);
								} else {
									if (!SkuUtil
											.isEnableProductionBatch(mSkuInfo)) {
										mProductViewDst.init(false);
									}

									gotoQty();
								}

							}
						} catch (Exception e) {
							skuEdit.setText("");// 清空当前值
							DialogJst.showError(mBaseActivity, e, 4);

						}

						return false;
					}
				}));
	}

	/**
	 * 根据sku查询包含仓位数量信息json
	 */
	private void getSkuBinInfoJson(final String scanSkuId, final String skuId) {
		// Queries bin stock for the SKU in the pick warehouse. The serial is sent only when the
		// loaded SKU matches skuId and is a unique-code SKU.
		LoadSkuBinBean bean = new LoadSkuBinBean();
		bean.IsInit = false;
		bean.SkuId = skuId;
		bean.PackId = "";
		bean.FromWarehouseType = "pick";
		bean.IsPurchaseInAndToBin = false;
		if(mSkuInfo != null && StringUtil.equalsIgnoreCase(mSkuInfo.SkuId,skuId)) {
			if(mSkuInfo.isSkuSn()){
				bean.SkuSn = scanSkuId;
			}
		}
		bean.ToBinWhIds = mToBinWhIds;

		JustRequestUtil.postWebapi(this,10005, "/webapi/WmsApi/SkuBinQuery/LoadAndCalcSkuBinInfos", bean,
				new DataListener<SkuBinInfoWhIdBean>() {
			@Override
			public void onSuccess(int eventId,
								  BaseResponse<SkuBinInfoWhIdBean> responseBean) {
				try {
					if (responseBean.code == 0) {
						SkuBinInfoWhIdBean data = responseBean.data;
						if (data != null) {
							//清空原先的数据
							mBinList.clear();
							// The whole bin list is replaced, so the table and checkBin reflect
							// only this SKU.
							mBinList.addAll(data.sku_bin_items);

							String binNun = data.fromPackQty + "";// 在分仓QTY数
							String sellerSkuId = data.bin;// 商品默认仓位

							// 执行显示赋值
							defaultBin = sellerSkuId;// 保持默认仓位值
							showBinList(false);

							// Stock shown here is what pickGoodsToBin later reduces by each
							// returned quantity.
							binQtyText.setText(binNun);

							String skuId_string = data.sku_id;// 接口返回的skuId
							// The field is overwritten with the SKU id the server returned, so
							// later reads of the field use the canonical id.
							skuEdit.setText(skuId_string);// 用接口返回的商品编码
							// 获取大包装数量数量
							if (mSkuInfo != null && mSkuInfo.SubPackQty > 0
									&& WmsConfig.getInstance().getConfig().ProducedBatchSkuPack) {
								int subPackQty = mSkuInfo.SubPackQty;
								mSubpackQtyUnitTV.setText("X " + subPackQty);
								mSubpackQtyUnitTV.setTag(mSkuInfo.SubPackQty);// 把大包装数量存到tag中
								// 单选模式时
								if (isByEach) {
									info_scan.setVisibility(View.VISIBLE);
									// The label is the text 每, then the sub-pack unit, then the
									// count; for a count of 12 it ends in 12. It is shown only in
									// by-each mode.
									String subPackContent = (mSkuInfo != null && subPackQty > 0) ? "每" + mSkuInfo.subPackUnit : "";

									String contentAll = subPackContent+subPackQty;
									info_scan.setText(contentAll);
								}else {
									info_scan.setVisibility(View.GONE);
								}
								// 如果获取到了大包装数量，则用接口返回的商品编码调用配货信息获取接口
								getPickSkuInfo(skuId_string);
							} else {
								getPickSkuInfo(scanSkuId);
							}


						} else {
							DialogJst.showError(mBaseActivity,
									"返回信息解析失败，请重新扫描商品。", 4);
						}
					} else {
						// A non-zero code clears the SKU field so the next scan starts fresh.
						skuEdit.setText("");// 清空当前值
						DialogJst.showError(mBaseActivity,
								responseBean.msg, 4);
					}
				} catch (Throwable e) {
					e.printStackTrace();
					setFocusAndSetText(skuEdit, "");
					DialogJst.showError(mBaseActivity,
							"返回信息解析失败，请重新扫描商品。", 4);
				}
			}

			@Override
			public void onFailure(int eventId,
								  BaseResponse<SkuBinInfoWhIdBean> responseBean) {
				setFocusAndSetText(skuEdit, "");
				DialogJst.showError(mBaseActivity, responseBean.msg, 4);
			}

		});

	}

	/**
	 * 上传商品到仓位
	 */
	private void pickGoodsToBin() {
		// Chooses the SKU id to send: pack serial scans send ScanSkuId, serial-mode scans send the
		// last scanned code, and the rest send the field text.
		mPickReturnStart = System.currentTimeMillis();
		String skuId = "";
		if(mSkuInfo != null  && mSkuInfo.isFromPackSn()){
			skuId =   mSkuInfo.ScanSkuId;
		}else {
			skuId =  isBySkuSN ? Utility.formatSkuId(mScanSkuId):StringUtil.obtinText(skuEdit);
		}
		final String binName = StringUtil.obtinText(binEdit);
		BigDecimal quantity = mQty;
		String subpackQtyStr = mSubpackQtyUnitTV.getText().toString();
		int subPackQty = 0;
		try {
			subPackQty = (Integer) mSubpackQtyUnitTV.getTag();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// Quantity becomes base units when sub-packs apply; for example mQty 3 with a tag of 12
		// posts 36.
		if (_WMSSetting.ProducedBatchSkuPack
				&& !StringUtil.isEmpty(subpackQtyStr) && subPackQty > 0) {
			// 把数量换算成小单位 = 大包装数量 * 每大包装数量
			quantity = DecimalUtil.multiply(mQty, subPackQty);
		}
		// When the source batch view is showing, batch id and produced date are required, and the
		// expiration date too when key_expiration_date is on.
		if(mProductView.getVisibility() == View.VISIBLE){
			if(StringUtil.isEmpty(mProductView.getBatchId())) {
				DialogJst.showError(mBaseActivity, "操作提示:生产批次号必须填写！", 3);
				return;
			}
			if(StringUtil.isEmpty(mProductView.getProducedDate())) {
				DialogJst.showError(mBaseActivity, "操作提示:生产日期必须填写！", 3);
				return;
			}
			if (mProductView.getVisibility() == View.VISIBLE  && JustSP.get().getBoolean("key_expiration_date", false) && StringUtil.isEmpty(mProductView.getExpirationDate())){
				DialogJst.showError(mBaseActivity, "操作提示:有效期至必须填写！", 3);
				return;
			}
		}

		List<Object> params = new ArrayList<Object>();
		SkuSNSub = skuId;

		JSONObject json = new JSONObject();
		json.put("binName", binName);
		json.put("skuId", skuId);
		json.put("qty", quantity);
		// Step 1 is forced for SKUs produced by default pack with batches enabled; otherwise the
		// current step is sent.
		json.put("step", isProducedBatchByDefaultPack()
				&& SkuUtil.isEnableProductionBatch(mSkuInfo) ? 1 : step);
		// Batch fields come from the destination view when it is visible, otherwise from the
		// source view.
		json.put("batchId", (mProductViewDst.getVisibility() == View.VISIBLE ? mProductViewDst
				: mProductView).getBatchId());
		json.put("producedDate", (mProductViewDst.getVisibility() == View.VISIBLE ? mProductViewDst
				: mProductView).getProducedDate());
		String expirationDate = (mProductViewDst.getVisibility() == View.VISIBLE ? mProductViewDst
				: mProductView).getExpirationDate();
		// The expiration date is sent when the preference requires it, or on a batch step that has
		// a value.
		if(JustSP.get().getBoolean("key_expiration_date", false) || (step == 1 && StringUtil.isNotEmpty(expirationDate)) ){
			json.put("expirationDate", expirationDate);
		}
		json.put("supplierId", (mProductViewDst.getVisibility() == View.VISIBLE ? mProductViewDst
				: mProductView).getSupplierId());
		params.add(json.toJSONString());

		HashMap<String, String> header = new HashMap<>();
		header.put("uuid", uuid);

		// The guard sits after the payload is built, so a second call while one is pending returns
		// without posting.
		if (isLoading) {
			return;
		}
		isLoading = true;
		final String finalSkuId = skuId;
		final BigDecimal finalQty = quantity;
		JustRequestUtil.post(this, "/app/wms/wave/pickReturn.aspx",
				"PickReturnJson", params, header,
				new RequestCallBack<JSONObject>() {
					@Override
					public void onSuccess(JSONObject date, String message) {
						isLoading = false;
						stopLoading();
						step = 0;
						// A reply carrying Code means batch data is needed. Code 2 asks the user
						// first; any other code opens batch entry at once. Either way step becomes
						// 1 and the next submit comes from onBatchDateLoaded.
						if (date.containsKey("Code")) {
							if (date.getString("Code").equalsIgnoreCase("2")) {
								DialogJst.sendConfrimMessage(
										ErpPickReturnActivity.this,
										"当前仓位商品没有批次信息，是否输入批次信息",
										new DialogJst.OnActionListener() {

											@Override
											public void onConfirm() {
												step = 1;
												mProductView.init(true);
											}

											@Override
											public void onCancel() {
											}
										});
							} else {
								step = 1;
								mProductView.init(true);
							}
							return;
						}
						// A reply carrying Date offers an existing batch. Dates keep only the text
						// before the first space, and supplier data is read only when
						// ProducedBatchWarehouseRules is 2.
						if (date.containsKey("Date")) {
							String bachId = date.getString("BatchId");
							String day = StringUtil.getString(date, "Date");
							day = StringUtil.isNotEmpty(day)
									&& day.contains(" ") ? day.substring(0,
									day.indexOf(" ")) : day;
							String expirationDate = StringUtil.getString(date,
									"ExpirationDate");
							expirationDate = StringUtil
									.isNotEmpty(expirationDate)
									&& expirationDate.contains(" ") ? expirationDate
									.substring(0, expirationDate.indexOf(" "))
									: expirationDate;
							int supplierId = 0;
							String supplierName = null;
							if (_WMSSetting.ProducedBatchWarehouseRules == 2) {
								supplierId = date.getInteger("SupplierId");
								supplierName = StringUtil.getString(date,
										"SupplierName");
							}
							String msg = "已有";
							if (StringUtil.isNotEmpty(bachId)) {
								msg += "生产批次号：" + bachId + ", ";
							}
							if (StringUtil.isNotEmpty(day)) {
								msg += "生产日期：" + day + ", ";
							}
							if (StringUtil.isNotEmpty(expirationDate)) {
								msg += "有效期至：" + expirationDate + ", ";
							}
							if (StringUtil.isNotEmpty(supplierName)
									&& _WMSSetting.ProducedBatchWarehouseRules == 2) {
								msg += "供应商名称：" + supplierName + ", ";
							}
							msg += "是否采用此生产批次?";
							final int finalSupplierId = supplierId;
							final String finalSupplierName = supplierName;
							final String finalDay = day;
							final String finalBachId = bachId;
							final String finalExpirationDate = expirationDate;
							DialogJst.sendConfrimMessage(
									ErpPickReturnActivity.this, msg,
									new DialogJst.OnActionListener() {

										@Override
										public void onConfirm() {
											mProductView.initWithValue(true,
													finalBachId, finalDay,
													finalExpirationDate,
													finalSupplierId,
													finalSupplierName);
											// Accepting fills the source view with the offered
											// values and resubmits at once with step 1.
											step = 1;
											pickGoodsToBin();
										}

										@Override
										public void onCancel() {
											setFocus(binEdit);
										}
									});
							return;
						}
						// Plain success: the sub-pack tag returns to 0, this SKU becomes PreSkuId
						// and the code is recorded as submitted.
						mProductView.init(false);
						mSubpackQtyUnitTV.setText("");
						mSubpackQtyUnitTV.setTag(0);
						PreSkuId = finalSkuId;
						playEnd(msgTxt, "提交成功！");

						SkuSNOverList.add(SkuSNSub);// 提交成功后，加入到已提交列表，防止重复提交


						// Example: 50 shown, 36 returned, 14 remains. finalQty is in base units
						// after sub-pack multiplication.
						binQtyText.setText(DecimalUtil.getShowBigDecimal(DecimalUtil.subtract(binQtyText.getText(), finalQty)));

						// By-each and serial modes keep the loaded SKU and reset only the
						// quantity; other modes clear input but keep the bin table.
						if(isByEach || isBySkuSN) {
							mQty = BigDecimal.ZERO;
							mProductViewDst.init(false);
						}else {
							clear(false);
						}
						setFocusAndSetText(skuEdit, "");

						if (mPickReturnStart > 0) {
							long t = Math.abs(System.currentTimeMillis()
									- mPickReturnStart);
							UMengEvent.pickReturn(t);
							mPickReturnStart = 0;
						}

						// 更新当前仓位列表的数据
						for (int i = 0; i < mBinList.size(); i++) {
							SkuBinInfoWhIdBean.SkuBinItem skuBins = mBinList.get(i);
							if (skuBins != null) {
								// 合并后的普通仓位更新
								for (int j = 0; skuBins.SkuBinItemsWhId != null && j < skuBins.SkuBinItemsWhId.size(); j++) {
									SkuBinInfoWhIdBean.SkuItem item = skuBins.SkuBinItemsWhId.get(j);
									if(item != null && binName.equalsIgnoreCase(item.bin)){
										item.qty = DecimalUtil.add(item.qty, finalQty);
									}
								}
								// 空仓位更新
								if (skuBins.SkuEmptyBinWhId != null
										&& binName.equalsIgnoreCase(skuBins.SkuEmptyBinWhId.bin)) {
									skuBins.SkuEmptyBinWhId.qty = DecimalUtil.add(skuBins.SkuEmptyBinWhId.qty, finalQty);
								}
							}

						}
						// Passing true leaves out the unbound-bin placeholder row on this redraw.
						showBinList(true);
					}

					@Override
					public void onFailure(int code, String errorMsg) {
						isLoading = false;
						DialogJst.showError(mBaseActivity, errorMsg, 3);
						setFocus(binEdit);
					}
				});
	}

	/**
	 * 是否序列号已提交
	 */
	private boolean skuSNSubOver(String scansku) {
		// Exact, case-sensitive match against codes that reached plain success.
		for (int i = 0; i < SkuSNOverList.size(); i++) {
			if (SkuSNOverList.get(i).equals(scansku)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 是否序列号已扫
	 */
	private boolean skuSNScanOver(String scansku) {
		// Exact, case-sensitive match against codes recorded by getPickSkuInfo.
		for (int i = 0; i < SkuSNList.size(); i++) {
			if (SkuSNList.get(i).equals(scansku)) {
				return true;
			}
		}
		return false;
	}

	/*
	 * 检查商品上架数量
	 */
	private boolean checkQty(BigDecimal qty) {
		// Example: with mBatchPackQty 5, a quantity of 6 fails here for batch-by-pack SKUs. If no
		// batch quantity was loaded, the bound is zero and any positive quantity fails. The
		// quantity must then lie above zero and at most MaxInputCount.
		if (DecimalUtil.greaterThan(qty, mBatchPackQty)
				&& isProducedBatchByDefaultPack()
				&& mSkuInfo.IsEnableProductionBatch) {
			setFocusAndSetTextNoDelay(qtyEdit, "");
			showToast("上架数量必须小于商品批次暂存位数量");
			return false;
		}
		// 检测数量是否合法
		if (DecimalUtil.smallerAndEqualZero(qty)
				|| DecimalUtil.greaterThan(qty, DecimalUtil.MaxInputCount)) {
			showToast(R.string.err_number_out);
			setFocusAndSetTextNoDelay(qtyEdit, "");
			return false;
		}

		return true;
	}

	/**
	 * Full reset of SKU state plus the bin field, which clear leaves untouched.
	 */
	private void reset() {
		clear(true);
		resetBinEdit();
	}

	private void resetBinEdit() {
		binEdit.setText("");
	}

	/**
	 * 重置控件
	 */
	private void clear(boolean isAllClear) {
		// Resets request and input state. With isAllClear it also wipes the SKU display, stock
		// count, bin table and loaded SkuInfo. The bin field, PreSkuId and both code lists are
		// left as they are.
		isLoading = false;
		step = 0;
		mQty = BigDecimal.ZERO;
		mScanSkuId = "";
		mSkuId = "";

		mSubpackQtyUnitTV.setText("");
		mSubpackQtyUnitTV.setTag(0);
		skuEdit.setText("");
		qtyEdit.setText("");
		setFocus(binEdit,false);
		setFocus(qtyEdit,false);
		setFocus(skuEdit,true);
		infoBinDefaultTxt.setText("");
		info_scan.setVisibility(View.GONE);
		isBySkuSN = false;

		defaultBin = ""; // 清空默认仓位
		mProductView.init(false);
		mProductViewDst.init(false);
		mRecommendBinInfo = "";
		if(isAllClear) {
			goodsNoTxt.setText("---------");
			cleanSkuInfo();
			binQtyText.setText("");
			msgTxt.setText("");
			moveInTxt.setText("(0)");
			mBinTableView.reset();
		}

	}

	/**
	 * 清空提示信息
	 */
	private void clearMsg() {
		msgTxt.setText("");
	}

	// 按钮监听
	@Override
	public void onClick(View v) {
		// Reset needs confirmation. The scan button opens the scanner with request code 6, whose
		// result replays the SKU enter handler.
		if (v == resetBtn) {
			DialogJst.sendConfrimMessage(mBaseActivity, "是否重置？",
					new DialogJst.OnActionListener() {
						@Override
						public void  onConfirm() {
							reset();
						}

						@Override
						public void onCancel() {

						}
					});
		} else if (v == mSkuScanBtn) {
			RouterUtil.gotoZxing(this, 6);
		}
	}

	/**
	 * Acts only when both the server setting and the key_fill_recom_bin preference are on. A
	 * recommendation that fails CommonRequest.isBin empties the bin field instead.
	 */
	private void fillRecommendBinInfo() {
		// 填充推荐仓位
		if (WmsConfig.getInstance().getConfig().IsPDADisplayShelveDefaultBin
				&& JustSP.get().getBoolean("key_fill_recom_bin", false)) {
			if (!TextUtils.isEmpty(mRecommendBinInfo) && CommonRequest.isBin(mRecommendBinInfo)) {
				binEdit.setText(mRecommendBinInfo);
				binEdit.selectAll();
			} else {
				binEdit.setText("");
			}
		}
	}

	/**
	 * 仓位表格加载
	 */
	private void showBinList(boolean isReset) {
		// Rows come from every item in every group, or else from the default bin alone. The
		// unbound placeholder is added only on a fresh load with bind checking and simplify-pack
		// on and no item of type Bin, and it counts toward the shown total.
		List<BinItem> binItems = new ArrayList<>();
		boolean hasBinItem = false;

		if (mBinList != null && mBinList.size() > 0) {
			for (int i = 0; i < mBinList.size(); i++) {
				SkuBinInfoWhIdBean.SkuBinItem skuBins = mBinList.get(i);
				// 合并后的普通仓位显示
				for (int j = 0; skuBins.SkuBinItemsWhId != null && j < skuBins.SkuBinItemsWhId.size(); j++) {
					SkuBinInfoWhIdBean.SkuItem item = skuBins.SkuBinItemsWhId.get(j);
						if (WmsConfig.getInstance().getConfig().WmsSimplifyPack
								&& "Bin".equals(item.binType)) {
							hasBinItem = true;
						}
						binItems.add(getBinItem(skuBins.WhId, item));
				}


			}

		} else if (!StringUtil.isEmpty(defaultBin)) {
			BinItem bi = new BinItem(defaultBin, defaultBin);
			binItems.add(bi);
		}

		if (!isReset && WmsConfig.getInstance().getConfig().IsCheckBindBin
				&& WmsConfig.getInstance().getConfig().WmsSimplifyPack
				&& !hasBinItem) {
			binItems.add(new BinItem("", "[拣]仓位未绑定"));
		}

		moveInTxt.setText("(" + binItems.size() + ")");
		mBinTableView.setBinList(binItems, 3);

		// The first item of the first group wins over the default bin for the header label and
		// mRecommendBinInfo.
		if (mBinList != null && mBinList.size() > 0
				&& mBinList.get(0).SkuBinItemsWhId != null
				&& !mBinList.get(0).SkuBinItemsWhId.isEmpty()) {
			String bin = mBinList.get(0).SkuBinItemsWhId.get(0).bin;
			if (!StringUtil.isEmpty(bin)) {
				goodsNoTxt.setText("所在仓位：" + bin);
				mRecommendBinInfo = bin;
			}
		} else if (!StringUtil.isEmpty(defaultBin)){
			goodsNoTxt.setText("绑定仓位：" + defaultBin);
			mRecommendBinInfo = defaultBin;
		} else { // 没有仓位显示
			goodsNoTxt.setText("请自行选择仓位");
		}
		goodsNoTxt.setTextColor(Color.parseColor("#FFA500"));


	}

	/**
	 * Builds a table row label from an empty-bin mark, a tag for whId 2, 3, 4, 6, 7 or 8 (other
	 * ids get none), a bin type tag, the bin, its quantity in parentheses, then stock-out, batch
	 * and freeze parts. For example whId 2, bin A1, qty 5 with no flags gives [销]A1(5).
	 */
	private BinItem getBinItem(int whId,
							   SkuBinInfoWhIdBean.SkuItem item) {
		String isEmptyBinStr = item.isEmptyBin ? "[空]" : "";
		String whIdStr = "";
		if (whId == 2) {
			whIdStr = "[销]";
		} else if (whId == 3) {
			whIdStr = "[进]";
		} else if (whId == 4) {
			whIdStr = "[次]";
		} else if (whId == 6) {
			whIdStr = "[自1]";
		} else if (whId == 7) {
			whIdStr = "[自2]";
		} else if (whId == 8) {
			whIdStr = "[自3]";
		}
		String bin = item.bin;// 仓位编码
		String stockInQty = "(" + item.qty + ")";// 合并后仓位已有数量
		String stockOutQtyStr = "";
		String batchStr = "";
		// Batch text appears only when production batches are on and batch-by-bin supplies a batch
		// id.
		if (_WMSSetting.EnableProducedBatch) {
			String batchId = WmsConfig.getInstance()
					.getConfig().EnableProducedBatchByBin ? item.batchId : "";
			if (StringUtil.isNotEmpty(batchId)) {
				String showBatchInfo = showBatchInfo( item);
				batchStr = showBatchInfo;
			}
		}
		batchStr = StringUtil.isNotEmpty(batchStr) ? batchStr + " " : batchStr;
		// 预占超库存开关
		if (_WMSSetting.IsWavePreReduceStock) {
			// 缺货数量
			if (DecimalUtil.greaterThanZero(item.stockOutQty)) {
				// 缺货数量
				stockOutQtyStr = "<font size=\"3\" color=\"red\">缺:"
						+ DecimalUtil.getShowBigDecimal(item.stockOutQty)
						+ "</font> ";
			}
		}

		String binType = item.binType;
		String typeStr = "";
		// With simplify-pack on, Tran and Pack get their own tags and any other non-empty type
		// gets the pick tag.
		if(_WMSSetting.WmsSimplifyPack && !StringUtil.isEmpty(binType)){
			if(binType.equals("Tran")){
				typeStr = "[中转]";
			} else if(binType.equals("Pack")){
				typeStr = "[存]";
			} else {
				typeStr = "[拣]";
			}
		}
		String otherStr = isEmptyBinStr + whIdStr + typeStr;

		String qtyStr = otherStr
				+ bin
				+ stockInQty
				+ stockOutQtyStr
				+ batchStr
				+ (_WMSSetting.IsOpenWmsPackFreeze
				&& DecimalUtil.greaterThanZero(item.freezeQty) ? "<font size=\"3\" color=\"red\">冻结库存:"
				+ DecimalUtil.getShowBigDecimal(item.freezeQty)
				+ "</font> "
				: "");
		// The bin code is the row key, so double-clicking a row copies only the code into the bin
		// field.
		return new BinItem(bin, qtyStr);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both product views get first claim on a result; a null data intent is then ignored.
		if (mProductView.onActivityResult_2(requestCode, resultCode, data)) {
			// 由 ProductView 处理
		} else if (mProductViewDst.onActivityResult_2(requestCode, resultCode,
				data)) {
			// 由 ProductView 处理
		}else if (data == null) {
		} else if (requestCode == 105 || requestCode == 33) {
			String code = data.getStringExtra("skuid");
			if (StringUtil.isEmpty(code)) {
				return;
			}

			boolean getSkuSuccess = true;

			// isChooseSkuCode stops analysisSkuInfo from opening the code picker again for the
			// code just chosen.
			isChooseSkuCode = true;
			skuEdit.setText(code);
			if (code.length() > 0) {
				if (skuSNScanOver(code)) {
					if (skuSNSubOver(code)) {
						showToast("唯一码已扫描过,并已提交！");
						skuEdit.setText("");
						setFocus(skuEdit);
						return;
					}
					showToast("注：唯一码已扫描过,但未提交归还！");

				}

				// Any non-empty code that passes the duplicate checks reaches this line and
				// triggers the load below.
				getSkuSuccess = false;
			}

			if (!getSkuSuccess) {
				mScanSkuId = code;// 赋值上一次扫描的SKU码，供后续为唯一码情况下二次请求使用
				loadSkuInfo(code, code);
			}
		} else if (requestCode == 2) {
			PhotoSearchHelper.getInstance(this).onActivityResult(requestCode,
					resultCode, data);
		} else if (requestCode == 6) {
			// Scanner text is fed through the SKU enter handler so it follows the same path as a
			// typed scan.
			String skuId = data.getStringExtra("text");
			skuEdit.setText(skuId);
			skuEdit.onEditorAction(KeyEvent.KEYCODE_ENTER);
		}
	}

	/**
	 * 加载数据信息
	 */
	private void loadSkuInfo(final String barCode, final String skuId) {
		// Sets mSkuInfo for the whole chain. It rejects SKUs that must be scanned by serial, and
		// sends forced-serial scans under control status 3 through loadSkuSnBins before
		// analysisSkuInfo.
		CommonRequest.getSkuInfo(this, Scan.Incount, barCode, skuId,
				new CommonRequest.OnSkuLoadListener() {
					@Override
					public void onSkuLoaded(final AjaxInfo ajaxinfo) {
						if (!ajaxinfo.IsSuccess) {
							skuEdit.setText("");// 清空当前值
							DialogJst.showError(mBaseActivity, ajaxinfo.ErrorMsg,
									3);
							return;
						}

						try {
							mSkuInfo = (SkuInfo) ajaxinfo.Obj;
							if (mSkuInfo == null) {
								DialogJst.showError(mBaseActivity,
										"服务器返回数据异常，请退出重试", 3);
								return;
							}
							if(mSkuInfo.isFromPackSn()){
								// 箱码扫描结果，需反填入skuId
								skuEdit.setText(mSkuInfo.SkuId);
							}

							if (SkuUtil.isInvalidByBinMustScanSn(mSkuInfo)) {
								DialogJst.showError(mBaseActivity,
										"开启仓内操作强制扫描唯一码，请扫描唯一码/序列号", 3);
								setFocusAndSetText(skuEdit,"");
								return;
							}
							if(WmsConfig.getInstance().getConfig().IsForceScanSkuSnByPack && mSkuInfo.isSkuSn() && WmsConfig.getInstance().getConfig().GetSkuSnControlStatus == 3) {
								loadSkuSnBins(mSkuInfo.srcScanTxt);
							}else {
								analysisSkuInfo();
							}
						} catch (Exception e) {
							DialogJst.showError(mBaseActivity, e, 4);
							return;
						}
					}

				});
	}

	/**
	 * Asks which bin the serial belongs to. An empty reply continues to analysisSkuInfo; a serial
	 * already mapped to a bin is refused and the SKU field is cleared.
	 */
	private void loadSkuSnBins(final String skuSn){
		List<String> skuSns = new ArrayList<>();
		skuSns.add(skuSn);
		CommonRequest.loadSkuSnBins(this,
				skuSns,
				new CommonRequest.OnCommonLoadListener() {
					@Override
					public void onCommonLoaded(AjaxInfo ajaxInfo) {
						if (ajaxInfo.IsSuccess) {
							if (StringUtil
									.isEmpty(ajaxInfo.SrcReturnValue)) {
								analysisSkuInfo();
								return;
							}

							JSONObject jsonObject = JSONObject
									.parseObject(ajaxInfo.SrcReturnValue);
							if (jsonObject == null
									|| jsonObject.isEmpty()) {
								analysisSkuInfo();
								return;
							}
							String binName = StringUtil
									.getString(
											jsonObject,
											skuSn);
							if(WmsConfig.getInstance().getConfig().IsForceScanSkuSnByPack && mSkuInfo.isSkuSn() && WmsConfig.getInstance().getConfig().GetSkuSnControlStatus == 3 && !StringUtil.isEmpty(binName)) {
								DialogJst.showError(
										mBaseActivity,
										"唯一码/序列号 "
												+ mSkuInfo.srcScanTxt
												+ (StringUtil
												.isEmpty(binName) ? " 不在仓位上，不允许操作"
												: " 属于仓位" + binName + "，不允许操作"),
										3);
								setFocusAndSetText(
										skuEdit,
										"");
								return;
							} else {
								analysisSkuInfo();
							}
						} else {
							DialogJst.showError(
									mBaseActivity,
									ajaxInfo.ErrorMsg, 3);
							setFocusAndSetText(skuEdit, "");
						}
					}
				});
	}

	/**
	 * A SKU with more than one code opens the picker, with the codes stored through saveTempData,
	 * and waits for the 105 result. Otherwise the SKU is shown, duplicates and missing shelf life
	 * are checked, the sub-pack label is set, and the bin query follows.
	 */
	private void analysisSkuInfo() {
		/*
			弹出商品编码，显示sku库存及仓位数据
		 */
		if(mSkuInfo.skuCodeItems != null && mSkuInfo.skuCodeItems.size() > 1 && !isChooseSkuCode){
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("skuCodeItems", "1");
			intent.putExtras(bundle);
			intent.setClass(this, ErpSkuListActivity.class);
			JustSP.get().saveTempData(mSkuInfo.skuCodeItems.toJSONString());

			startActivityForResult(intent, 105);

			setFocusAndSetText(skuEdit, "");
			return;
		}
		isChooseSkuCode = false;
		showSkuInfo(mSkuInfo);

		boolean getSkuSuccess = true;

		// A SkuId already submitted stops here without any bin query.
		if (mSkuInfo.SkuId.length() > 0) {
			if (skuSNScanOver(mSkuInfo.SkuId)) {
				if (skuSNSubOver(mSkuInfo.SkuId)) {
					showToast("唯一码已扫描过,并已提交！");
					skuEdit.setText("");
					setFocus(skuEdit);
				} else {
					showToast("注：唯一码已扫描过,但未提交归还！");
					getSkuSuccess = false;
				}
			} else {
				getSkuSuccess = false;
			}
			if (isEndDate && _WMSSetting.EnableProducedBatch && mSkuInfo.IsEnableProductionBatch
					&& mSkuInfo.ShelfLife == 0){
				setFocusAndSetText(skuEdit, "");
				DialogJst.showError(mBaseActivity,
						"请先设置保质期", 3);
				return ;
			}

			if(getSkuSuccess==false){
				// 获取大包装数量数量
				int subPackQty = mSkuInfo.SubPackQty;
				if (subPackQty > 0) {
					mSubpackQtyUnitTV.setText("X " + subPackQty);
					mSubpackQtyUnitTV.setTag(mSkuInfo.SubPackQty);// 把大包装数量存到tag中
					mSubpackQtyUnitTV.setVisibility(View.VISIBLE);// 显示：商品未维护大包装数量时不显示
				} else {
					mSubpackQtyUnitTV.setText("");
					mSubpackQtyUnitTV.setTag(0);// 大包装数量为0
					mSubpackQtyUnitTV.setVisibility(View.GONE);// 无大包装数量时不显示
				}
				getSkuBinInfoJson(mSkuInfo.ScanSkuId, mSkuInfo.SkuId);
			}
		}
	}

	/**
	 * 拍照
	 */
	private void takePhoto2() {
		PhotoSearchHelper.getInstance(this).gotoTakePhoto();
	}

	@Override
	protected void onDestroy() {
		// The photo helper is released before the base class tears down.
		PhotoSearchHelper.getInstance(this).release();
		super.onDestroy();
	}

	// 检查是否有仓位配置，有的话检查仓位是否ok
	private void checkBin(String bin) {
		// Only the first group of mBinList is consulted. Example: with bound bins A1 and B2, a
		// scanned b2 matches ignoring case and is submitted, while C3 is compared with B2 and
		// refused.
		String mBinName = "";
		// The loop stops at the bin of the first group matching the scanned bin, or else leaves its
		// last bin, and that bin is the one compared. With no bound bin, any bin passes.
		if (mBinList.size() > 0 && mBinList.get(0).SkuBinItemsWhId != null && mBinList.get(0).SkuBinItemsWhId.size() > 0) {
			for (int i = 0; i < mBinList.get(0).SkuBinItemsWhId.size(); i++) {
				mBinName = mBinList.get(0).SkuBinItemsWhId.get(i).bin;
				if (StringUtil.equalsIgnoreCase(bin, mBinName)) {
					break;
				}
			}
		}
		if (StringUtil.isNotEmpty(mBinName) && !StringUtil.equalsIgnoreCase(bin, mBinName)) {
			showToast("当前仓位与绑定仓位不一致，不允许操作！");
			setFocusAndSetText(binEdit, "");
			return;
		}
		pickGoodsToBin();
	}

	/**
	 * Adds a line break, then the batch id unless batch ids are hidden, then the end date from
	 * getEndDate when the created date is shown, then the supplier on its own line.
	 */
	private String showBatchInfo(SkuBinInfoWhIdBean.SkuItem item) {
		String str = "";
		str += "<br/>";
		str += !isBatchIdUnable() && !StringUtil.isEmpty(item.batchId)?item.batchId + " , ":"";
		str +=  getEndDate(mSkuId, !StringUtil.isEmpty(item.created)&&!isDateUnable()?item.created:"");
		str += !StringUtil.isEmpty(item.supplierName) ? ("<br/>" + item.supplierName) : "";
		return str;
	}

	/**
	 * Persisted through mSp under the key ErpPickReturnActivity and restored in initComponse when
	 * the lock button is shown.
	 */
	private boolean isLocked = false;// 锁仓
	/**
	 * Set in getPickSkuInfo for serial and unique codes; it makes pickGoodsToBin send the last
	 * scanned code and keeps the SKU on screen after success.
	 */
	private boolean isBySkuSN=false;//是否是单个序列号，单个序列号时，扫描一次就提交
	/**
	 * Set when a code comes back from the SKU list and cleared once analysisSkuInfo passes the
	 * picker check.
	 */
	private boolean isChooseSkuCode = false;

	/**
	 * Loaded from the ENDDATE_PRODUCTDATE preference in initValue.
	 */
	private boolean isEndDate = false;

	@Override
	public String getEachTag() {
		return "PICK_RETURN_EACH";
	}
	/**
	 * Set just before the submit is posted and cleared by both callbacks and by clear, so
	 * overlapping submits are dropped.
	 */
	private boolean isLoading = false;
}
