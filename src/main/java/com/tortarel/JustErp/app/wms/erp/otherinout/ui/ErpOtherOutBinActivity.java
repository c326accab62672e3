/*
 * Records an "other outbound" of stock taken from a scanned bin or pack. Scanning a bin runs
 * checkBin, which fills binItemsSet with per-sku stock and opens a bin group in submitOutBinItms.
 * Scanning a sku runs setSku, then the optional serial-number bin check, then analysisSkuInfo, the
 * batch lookup and goQty, and finally SetQty or creatData, which add or merge the line. Each line
 * is kept in two places: the bin-grouped submit payload, and binSkuItemsList, which notifyList
 * turns into per-sku or per-IId rows. removeList and reLoadScanInfo keep these lists, the serial
 * list mSkuSNList and the running total in step, and confirm posts the whole payload in one
 * request.
 */
package com.tortarel.JustErp.app.wms.erp.otherinout.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.customview.LockWhView;
import com.tortarel.JustErp.app.wms.customview.ProductViewV2;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpBatchIdListActivity;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpResultListActivity;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuInfoActivity;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuListActivity;
import com.tortarel.JustErp.app.wms.erp.incount.model.BinSkuInfo;
import com.tortarel.JustErp.app.wms.erp.otherinout.adapter.ErpOtherOutBinAdapter;
import com.tortarel.JustErp.app.wms.erp.otherinout.model.IIdBean;
import com.tortarel.JustErp.app.wms.model.BinSkuItem;
import com.tortarel.JustErp.app.wms.model.OtherOutBinSkuInfo;
import com.tortarel.JustErp.app.wms.model.ProductViewDataBean;
import com.tortarel.JustErp.app.wms.model.SubmitOutBinItms;
import com.tortarel.JustErp.app.wms.model.UnlockModel;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.DataWrapperItem;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.model.erp.DefaultPackBatchBean;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.SkuUtil;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.logic.util.skuloader.Scan;
import com.tortarel.JustErp.lib.small.PermissionsUtil;
import com.tortarel.JustErp.lib.utils.CommonUtil;
import com.tortarel.JustErp.lib.utils.ListScrollView;
import com.tortarel.JustErp.lib.utils.NeatKeyMap;
import com.tortarel.JustErp.lib.utils.speechiat.IatUtil;
import com.tortarel.common_http.listener.DataListener;
import com.tortarel.common_http.model.base.BaseResponse;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/*page说明
 * 按箱/仓位其他出库
 * */
public class ErpOtherOutBinActivity extends ErpBaseActivity {

	/**
	 * Request code for the ErpSkuInfoActivity goods picker. The other screens use literal codes:
	 * 101 for out type, 102 for out user, 105 for the multi-code sku list and 121 for settings.
	 */
	private static final int REQUEST_QUERY_CODE = 100;

	private TextView tv_bin;
	private SwipeMenuListView rvSku;
	private ImageView mIvSetting;
	private Button resetBtn;
	private Button submitBtn;
	private EditText binEdit;
	private TextView unLockQtyTxt;
	private TextView totalInfoTxt;
	private EditText skuEdit;
	private ListScrollView scrollView;
	private ImageView btn_speech;
	private EditText backup_edit;
	private EditText numEdit;
	private TextView subPackQtyText;

	private LinearLayout mIncountGoodsSelectBtn;

	private TextView binSumTxt;
	private ImageView lockTxt;
	private TextView outTypeTxt;
	private TextView outUserTxt;
	private View outTypeBtn;
	private View qtyLayout;
	private View outUserBtn;
	/**
	 * Out-type options from LoadConfig, each tagged with its index and an empty value; passed as
	 * menuJson to the picker. Stays null if the load fails, and the picker then opens without a
	 * menu.
	 */
	private JSONArray config;
	/**
	 * Operator names from LoadCreatorNames, passed to the user picker the same way as config.
	 */
	private JSONArray users;
	/**
	 * Text of the chosen out type. doSubmitBtn checks it when the setting makes the type
	 * mandatory.
	 */
	private String outType;

	private LockWhView mLockWhView;
	private ErpOtherOutBinAdapter otherOutBinAdapter;

	private TextView mTvBySku;
	private TextView mTvByIId;
	private boolean isByIId;

	/**
	 * Running total of all added quantities, shown in totalInfoTxt. SetQty adds to it, removeList
	 * subtracts from it and reLoadScanInfo sets it back to zero.
	 */
	private BigDecimal sumQty = BigDecimal.ZERO;
	/**
	 * Sku that is being added. analysisSkuInfo builds it and SetQty clears it after use, so null
	 * means no sku is waiting for a quantity.
	 */
	private BinSkuItem currentScan = null;
	/**
	 * Upper-cased serial numbers already added, used by checkSnDup. A submit reset keeps this
	 * list, so serials sent earlier in the session are still flagged; only the manual reset clears
	 * it.
	 */
	private final List<String> mSkuSNList = new ArrayList<>();
	/**
	 * Grouped by bin; each bin ItemsBean holds the SkuItemsBean lines sent to the server.
	 */
	private SubmitOutBinItms submitOutBinItms = new SubmitOutBinItms();//提交的数据
	/**
	 * Flat rows, newest first, each with a matching SkuItemsBean in submitOutBinItms; removeList
	 * deletes both.
	 */
	private List<OtherOutBinSkuInfo> binSkuItemsList = new ArrayList<>();//显示列表数据

	/**
	 * Keyed by sku_id and rebuilt on every bin scan. It is emptied after each add when the bin is
	 * not locked. Gives the per-sku cap in getMaxQty and the existence test in checkExist.
	 */
	private NeatKeyMap<String, BinSkuInfo> binItemsSet = new NeatKeyMap<>();//存放当前仓位的数据
	/**
	 * Bin group of the last scanned bin, into which SetQty adds lines.
	 */
	private SubmitOutBinItms.ItemsBean itemsBeans;
	/**
	 * Pack id from the bin scan. analysisSkuInfo may replace it with the sku's own pack_id from
	 * binItemsSet, and it is then passed to the batch lookups.
	 */
	private String mPackId = "";
	/**
	 * Warehouse of the scanned bin. While lines exist, a later bin from another warehouse is
	 * refused.
	 */
	private String mWhId;
	private boolean mIsBin;
	/**
	 * TotalQty of the scanned bin; binSumTxt shows it as "bin total / sku quantity".
	 */
	private BigDecimal mBinTotalQty = BigDecimal.ZERO;

	private boolean isLockBin = false;//是否锁定仓位
	private boolean isInputLock = false;//锁仓开关状态
	private boolean isInputType = false;//出库方式开关状态
	private boolean isInputUser = false;//出库人员开关状态
	private boolean isShowRemark = false;//显示备注
	private boolean isChooseSkuCode = false;//isChooseSkuCode 判断是否是从选择界面选---的sku

	private TextView mTvFreezeQty;//开启仓库改造的页面下产品上显示的冻结库存
	private LinearLayout mLlFreezeQty;
	private ProductViewV2 mProductViewDst;//生产批次号和生产日期
	private RelativeLayout mRlRemark;//备注

	private IatUtil mIatUtil;//讯飞语音录入

	private boolean isZhuDefaultNum;
	/**
	 * Read from other_out_bin_zhu_num (default 1). Used as the quantity per scan when isByEach and
	 * isZhuDefaultNum are both on.
	 */
	private int mEachUnit = 1;//主件数量

	/**
	 * Builds one red 90dp delete item per row; the menu click listener handles it as index 0.
	 */
	private SwipeMenuCreator creator = new SwipeMenuCreator() {

		@Override
		public void create(SwipeMenu menu) {
			SwipeMenuItem openItem = new SwipeMenuItem(
					getApplicationContext());
			openItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
					0x3F, 0x25)));
			openItem.setWidth(DensityUtil.dp2px(90));
			openItem.setTitle("删 除");
			openItem.setTitleSize(18);
			openItem.setTitleColor(Color.WHITE);
			menu.addMenuItem(openItem);
		}
	};

	/**
	 * initComponse must run before initValue, because initValue and its reLoadScanInfo call use
	 * the views it looks up.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_erp_other_out_bin);
		setUpIat();
		initComponse();
		initValue();
	}

	/**
	 * With isByEach and the default-number switch on, numEdit is filled with mEachUnit and shown.
	 * With isByEach alone, the input is hidden because goQty then uses 1. Otherwise the input is
	 * cleared and shown.
	 */
	private void updateZhujianView() {
		if (isByEach) {
			if (isZhuDefaultNum) {
				numEdit.setText(String.valueOf(mEachUnit));
				qtyLayout.setVisibility(View.VISIBLE);
			} else {
				qtyLayout.setVisibility(View.GONE);
			}
		} else {
			numEdit.setText("");
			qtyLayout.setVisibility(View.VISIBLE);
		}
	}

	private void initValue() {
		setPageTitle("按仓位出库");
		reLoadScanInfo(true);
		loadOutTypeConfig();
		loadUsersConfig();
		initSwitchShow();
		mIvSetting.setVisibility(View.VISIBLE);
		mIvSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("from", "按仓位出库");
				intent.setClass(ErpOtherOutBinActivity.this, ErpOtherInSettingActivity.class);
				// On return, onActivityResult calls initSwitchShow for code 121 even when no data
				// comes back, so setting changes take effect.
				startActivityForResult(intent, 121);
				overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
			}
		});
		// The lock state is stored as the string "true"/"false" and defaults to locked. When the
		// lock icon is hidden, the state is forced off, and setLockBinTxt(false) also clears the
		// inputs.
		if (JustSP.get().isBinLockShow()) {
			lockTxt.setVisibility(View.VISIBLE);
			setLockBinTxt(mSp.getString("ErpOtherOutBinActivityLockBin", "true").equalsIgnoreCase("true"));
		} else {
			lockTxt.setVisibility(View.GONE);
			setLockBinTxt(false);
		}
		if (_WMSSetting.WmsSimplifyPack) {
			tv_bin.setText("仓位");
		} else {
			tv_bin.setText("箱|仓位");
		}
		otherOutBinAdapter = new ErpOtherOutBinAdapter(mBaseActivity);
		scrollView.setListView(rvSku);
		rvSku.setAdapter(otherOutBinAdapter);
		// 创建菜单
		rvSku.setMenuCreator(creator);
		// 左侧菜单
		rvSku.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
		rvSku.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
				// Deletion needs a confirmation; the handler then removes the row at the swiped
				// position.
				if (index == 0) {
					DialogJst.sendConfrimMessage(mBaseActivity, "确认删除？", new Handler() {
						@Override
						public void handleMessage(Message msg) {
							removeList(position);
						}
					});
				}
				return false;
			}
		});
		initByStatus();
	}

	private void initSwitchShow() {
		isInputLock = mSp.getBoolean("other_out_bin_lock_wh", false);
		// When the out type is mandatory, the type switch is written as on before it is read, so
		// the type selector is always shown.
		if (_WMSSetting.OtherInoutTypeMust) {
			JustSP.get().putBoolean("other_out_bin_type", true);
		}
		isInputType = mSp.getBoolean("other_out_bin_type", false);
		isInputUser = mSp.getBoolean("other_out_bin_user", false);
		isShowRemark = mSp.getBoolean("other_out_bin_remark", false);
		isZhuDefaultNum = JustSP.get().getBoolean("other_out_bin_zhu_num_switch");
		mEachUnit = JustSP.get().getInt("other_out_bin_zhu_num", 1);
		outTypeBtn.setVisibility(isInputType ? View.VISIBLE : View.GONE);
		outUserBtn.setVisibility(isInputUser ? View.VISIBLE : View.GONE);
		mLockWhView.setVisibility(isInputLock ? View.VISIBLE : View.GONE);
		mRlRemark.setVisibility(isShowRemark ? View.VISIBLE : View.GONE);
		// A hidden remark is cleared so that confirm does not send old text.
		if (!isShowRemark) {
			backup_edit.setText("");
		}
		updateZhujianView();
	}

	private void initComponse() {
		tv_bin = (TextView) findViewById(R.id.tv_bin);
		rvSku = (SwipeMenuListView) findViewById(R.id.rv_sku);
		lockTxt = (ImageView) findViewById(R.id.lock_txt);
		resetBtn = (Button) findViewById(R.id.reset_btn);
		scrollView = (ListScrollView) findViewById(R.id.scrollView);
		btn_speech = (ImageView) findViewById(R.id.btn_speech);
		mLockWhView = (LockWhView) findViewById(R.id.LockWhView);
		backup_edit = (EditText) findViewById(R.id.backup_edit);
		outTypeTxt = (TextView) findViewById(R.id.out_type_txt);
		outUserTxt = (TextView) findViewById(R.id.out_user_txt);
		binEdit = (EditText) findViewById(R.id.otherout_bin_edit);
		binSumTxt = (TextView) findViewById(R.id.otherout_bin_num);
		outUserValue = (TextView) findViewById(R.id.out_user_value);
		outTypeValue = (TextView) findViewById(R.id.out_type_value);
		skuEdit = (EditText) findViewById(R.id.otherout_bin_no_edit);
		mIvSetting = (ImageView) findViewById(R.id.top_right_setting);
		numEdit = (EditText) findViewById(R.id.otherout_bin_num_edit);
		subPackQtyText = (TextView) findViewById(R.id.txt_SubPackQty);
		submitBtn = (Button) findViewById(R.id.otherout_submit_btn);
		outTypeBtn = findViewById(R.id.out_type_select_btn);
		outUserBtn = findViewById(R.id.out_user_select_btn);
		mProductViewDst = (ProductViewV2) findViewById(R.id.product_view_dst);
		qtyLayout = findViewById(R.id.otherout_bin_num_layout);

		totalInfoTxt = (TextView) findViewById(R.id.otherout_bin_info_txt);
		unLockQtyTxt = (TextView) findViewById(R.id.otherout_bin_share_txt);
		mIncountGoodsSelectBtn = (LinearLayout) findViewById(R.id.incount_goods_select_btn);

		mLlFreezeQty = (LinearLayout) findViewById(R.id.ll_freeze_qty);
		mTvFreezeQty = (TextView) findViewById(R.id.tv_freeze_qty);
		mTvBySku = (TextView) findViewById(R.id.tv_by_sku);
		mTvByIId = (TextView) findViewById(R.id.tv_by_iid);
		mRlRemark = (RelativeLayout) findViewById(R.id.rl_remark);

		submitBtn.setOnClickListener(btnClick);
		resetBtn.setOnClickListener(btnClick);
		btn_speech.setOnClickListener(btnClick);
		outTypeBtn.setOnClickListener(btnClick);
		outUserBtn.setOnClickListener(btnClick);
		lockTxt.setOnClickListener(btnClick);
		mIncountGoodsSelectBtn.setOnClickListener(btnClick);
		mTvBySku.setOnClickListener(btnClick);
		mTvByIId.setOnClickListener(btnClick);

		addEditChangTextListener(binEdit);
		addEditChangTextListener(skuEdit);
		addEditChangNumTextListener(numEdit);
		skuEdit.setOnEditorActionListener(mEditActionListener);
		binEdit.setOnEditorActionListener(mEditActionListener);

		// Toggles each mode, then refreshes the quantity input for the new mode.
		zhuTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				switchByeach();
				updateZhujianView();
			}
		});

		// Runs when a quantity is entered. Zero or negative is rejected. A value at or above the
		// stored sku limit needs confirmation, and cancelling clears the input. Accepted values go
		// through checkQty.
		setNumEditView(numEdit, new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				final BigDecimal qty = DecimalUtil.toBigDecimal(numEdit.getText().toString().trim());
				if (DecimalUtil.smallerAndEqualZero(qty)) {
					showToast(R.string.err_number);
					return false;
				}
				if (DecimalUtil.greaterOrEqualThan(qty, mSp.getSkuQtyLimit())) {
					DialogJst.sendConfrimMessage(mBaseActivity, "数量超过预设值，是否确认输入准确？", new DialogJst.OnActionListener() {

						@Override
						public void onConfirm() {
							checkQty(qty);
						}

						@Override
						public void onCancel() {
							numEdit.setText("");
						}
					});
					return false;
				} else {
					checkQty(qty);
				}
				return false;
			}
		}));
		// Links the batch/production-date view to the add flow. A batch filled in by the user
		// resumes at goQty. The list screen gets the sku, pack id and binType "4". A returned
		// batch quantity replaces the right side of binSumTxt.
		mProductViewDst.setListener(new ProductViewV2.OnProductViewListener() {
			@Override
			public void onBatchDateLoaded() {
				goQty();
			}

			@Override
			public void onGoToBatchList() {
				Intent intent = new Intent();
				intent.putExtra("skuId", currentScan != null && StringUtil.isNotEmpty(currentScan.sku_id) ? currentScan.sku_id : "");
				intent.setClass(ErpOtherOutBinActivity.this, ErpBatchIdListActivity.class);
				intent.putExtra("skuInfo", mSkuInfo);
				intent.putExtra("fromPackId", mPackId);
				intent.putExtra("binType", "4");
				startActivityForResult(intent, ProductViewV2.CODE_REQUEST_BATCH_LIST);
			}

			@Override
			public void onBatchListLoaded(Intent data) {
				if (isAllowMultipleBatchByBin()) {
					binSumTxt.setText(String.valueOf(mBinTotalQty) + "/" + data.getStringExtra("qty"));
				}
			}

			@Override
			public ProductViewDataBean getDataBean() {
				// Asks the view to request a default batch for mPackId only when
				// batch-by-default-pack or multiple-batch-by-bin is enabled.
				return ProductViewDataBean.build(mSkuInfo).needRequestDefaultBatch((isProducedBatchByDefaultPack() || isAllowMultipleBatchByBin()), mPackId, "");
			}
		});
	}

	/**
	 * Failures are ignored, so config may stay null and the type picker opens with no menu.
	 */
	private void loadOutTypeConfig() {
		List<Object> params = new ArrayList<>();
		String api = "/app/wms/otherOut/SetOutTypeAndUser.aspx";
		JustRequestUtil.post(this, api, "LoadConfig", params, new RequestCallBack() {
			@Override
			public void onSuccess(Object obj, String msg) {
				config = JSONArray.parseArray(obj.toString());
				for (int i = 0; i < config.size(); i++) {
					config.getJSONObject(i).put("index", i);
					config.getJSONObject(i).put("value", "");
				}
			}

			@Override
			public void onFailure(int errorCode, String errorMsg) {
			}
		});
	}

	private void loadUsersConfig() {
		List<Object> params = new ArrayList<>();
		String api = "/app/wms/otherOut/SetOutTypeAndUser.aspx";
		JustRequestUtil.post(this, api, "LoadCreatorNames", params, new RequestCallBack<Object>() {
			@Override
			public void onSuccess(Object obj, String msg) {
				users = JSONArray.parseArray(obj.toString());
			}

			@Override
			public void onFailure(int errorCode, String errorMsg) {
			}
		});
	}

	/**
	 * Voice result replaces the remark text rather than appending to it.
	 */
	private void setUpIat() {
		mIatUtil = new IatUtil(this, new IatUtil.OnIatResult() {
			@Override
			public void onResult(String result) {
				backup_edit.setText(result);
				UMengEvent.xunfeiOcr("按仓位出库");
			}

			@Override
			public void onError(String error) {
			}
		});
	}

	/**
	 * isReset is false only after a successful submit, which keeps mSkuSNList so already-shipped
	 * serials stay blocked. The payload, rows, bin data, warehouse and pack id are always
	 * discarded.
	 */
	private void reLoadScanInfo(boolean isReset) {
		cleanSkuInfo();
		binEdit.setText("");
		skuEdit.setText("");
		resetQtyEdit();

		totalInfoTxt.setText("");
		backup_edit.setText("");
		mTvFreezeQty.setText("0");
		mLlFreezeQty.setVisibility(View.GONE);
		binSumTxt.setText("0/0");
		unLockQtyTxt.setText("0");

		submitOutBinItms = new SubmitOutBinItms();
		binSkuItemsList.clear();
		if (isReset) {
			mSkuSNList.clear();
		}
		binItemsSet = new NeatKeyMap<>();
		currentScan = null;
		sumQty = BigDecimal.ZERO;

		mPackId = "";
		mWhId = null;
		mProductViewDst.init(false);
		// Spinner position 0 is the "no virtual warehouse" choice that confirm rejects when the
		// lock switch is on.
		if (mLockWhView.mSpinnerWhName != null) {
			mLockWhView.mSpinnerWhName.setSelection(0);
		}
		notifyList();
		setFocus(binEdit);
	}

	private void initByStatus() {
		if (isByIId) {
			mTvByIId.setSelected(true);
			mTvBySku.setSelected(false);
		} else {
			mTvByIId.setSelected(false);
			mTvBySku.setSelected(true);
		}
	}

	/**
	 * Persists the choice. Turning the lock off also drops the current sku and the quantity and
	 * clears the bin, so the next line starts with a fresh bin scan.
	 */
	private void setLockBinTxt(boolean isLockBin) {
		this.isLockBin = isLockBin;
		mSp.putString("ErpOtherOutBinActivityLockBin", String.valueOf(this.isLockBin));
		if (isLockBin) {
			lockTxt.setImageResource(R.drawable.lock_bin_on);
		} else {
			lockTxt.setImageResource(R.drawable.lock_bin_off);

			currentScan = null;
			skuEdit.setText("");
			resetQtyEdit();

			binEdit.setText("");
			binSumTxt.setText("0/0");
			setFocus(binEdit);//解锁后，切换至输入仓位的输入框
		}
	}

	/**
	 * Classifies the input as a bin (CheckBin) or a pack (CheckPack). A pack code must give a
	 * non-empty formatPackId, otherwise it is refused before any request.
	 */
	private void checkBin(String ScanBin) {
		String trimBin = StringUtil.formatInput(ScanBin);
		if (trimBin.isEmpty()) {
			showToast("请扫描箱或者库位");
			setFocusAndSetText(binEdit, "");
		} else {
			String url;
			if (mIsBin = CommonRequest.isBin(trimBin)) {
				url = "CheckBin";
			} else {
				if (StringUtil.isEmpty(formatPackId(trimBin))) {
					setFocusAndSetText(binEdit, "");
					setErrorInfo("扫描箱号错误");
					return;
				} else {
					url = "CheckPack";
				}
			}
			List<Object> params = new ArrayList<>();
			params.add(ScanBin);
			JustRequestUtil.post(this, "/app/wms/Pack/ItemCount.aspx#isAllowReturnValue=true", url, params, new RequestCallBack() {
				@Override
				public void onSuccess(Object obj, String msg) {
					JSONObject obj_item = JSONObject.parseObject(obj.toString());
					if (obj_item != null) {
						// Takes the canonical bin or pack id from the response; it becomes the
						// text of binEdit and the key of the bin group.
						String oldScanBin = mIsBin ? StringUtil.getString(obj_item, "bin", "") : StringUtil.getString(obj_item, "pack_id", "");
						String oldWhId = StringUtil.getString(obj_item, "whId");
						// Only checked once lines exist. For example, lines from warehouse A
						// followed by a bin scan in warehouse B are refused and binEdit is
						// cleared.
						if (!CommonUtil.isEmptyList(submitOutBinItms.getItems()) && !StringUtil.equalsIgnoreCase(mWhId, oldWhId)) {
							DialogJst.showError(ErpOtherOutBinActivity.this, "扫描仓位所在仓库不同，不允许出库", 2);
							setFocusAndSetTextNoDelay(binEdit, "");
						} else {
							mWhId = StringUtil.getString(obj_item, "whId");
							mPackId = StringUtil.getString(obj_item, "pack_id", "");
							binEdit.setText(oldScanBin);
							JSONArray items = obj_item.getJSONArray("items");
							// The bin data is rebuilt for this scan. Repeated entries for a sku
							// in the response get their quantities added.
							binItemsSet = new NeatKeyMap<>();
							for (Object obj1 : items) {
								BinSkuInfo binSkuInfo = JSONObject.parseObject(obj1.toString(), BinSkuInfo.class);
								if (binItemsSet.containsKey(binSkuInfo.sku_id)) {
									binSkuInfo.qty = DecimalUtil.add(binSkuInfo.qty, binItemsSet.get(binSkuInfo.sku_id).qty);
								}
								binItemsSet.put(binSkuInfo.sku_id, binSkuInfo);
							}

							// A rescanned bin (matched case-insensitively) reuses its existing
							// group, so new lines accumulate under the same bin.
							itemsBeans = getItemsBean(oldScanBin);
							if (itemsBeans == null) {
								itemsBeans = new SubmitOutBinItms.ItemsBean();
								itemsBeans.setBin(oldScanBin);
								if (submitOutBinItms.getItems() == null) {
									submitOutBinItms.setItems(new ArrayList<SubmitOutBinItms.ItemsBean>());
								}
								submitOutBinItms.getItems().add(itemsBeans);
							}
							// Shows "total/0" until a sku is scanned and fills in its quantity.
							mBinTotalQty = StringUtil.getBigDecimal(obj_item, "TotalQty");
							binSumTxt.setText(DecimalUtil.getShowBigDecimal(mBinTotalQty) + "/0");
							setFocus(skuEdit);
							subPackQtyText.setText("");
							subPackQtyText.setVisibility(View.GONE);
						}
					} else {
						DialogJst.showError(ErpOtherOutBinActivity.this.mBaseActivity, "返回信息错误");
					}
				}

				@Override
				public void onFailure(int errorCode, String errorMsg) {
					binEdit.setText("");
					DialogJst.showError(ErpOtherOutBinActivity.this.mBaseActivity, errorMsg, 3);
				}
			});
		}
	}

	/**
	 * 提交点击事件
	 */
	private void doSubmitBtn(boolean isNeedCheckDialog) {
		// Checks run in order: mandatory type, a sku still waiting for a quantity, no groups at
		// all, and then groups that are left empty.
		if (_WMSSetting.OtherInoutTypeMust && TextUtils.isEmpty(outType)) {
			showToast("出库类型必须维护");
			return;
		}

		if (!StringUtil.isEmpty(skuEdit.getText().toString())) {
			showToast("有未保存数据!");
			setFocus(skuEdit);
			subPackQtyText.setText("");
			subPackQtyText.setVisibility(View.GONE);
			return;
		}
		if (submitOutBinItms.getItems() == null || submitOutBinItms.getItems().size() == 0) {
			showToast("尚未添加商品!");
			setFocusAndSetTextNoDelay(skuEdit, "");
			subPackQtyText.setText("");
			subPackQtyText.setVisibility(View.GONE);
			return;
		}
		// Drops bin groups with no lines, such as bins scanned without adding goods or emptied by
		// deletion. If nothing is left, the submit stops.
		Iterator<SubmitOutBinItms.ItemsBean> iterator = submitOutBinItms.getItems().iterator();
		while (iterator.hasNext()) {
			SubmitOutBinItms.ItemsBean next = iterator.next();
			if (next.getSkuItems() == null || next.getSkuItems().size() == 0) {
				iterator.remove();
			}
		}
		if (submitOutBinItms.getItems().size() == 0) {
			showToast("尚未添加商品!");
			setFocusAndSetTextNoDelay(skuEdit, "");
			subPackQtyText.setText("");
			subPackQtyText.setVisibility(View.GONE);
			return;
		}

		// The 1000-line dialog calls this with false, because the user has already agreed there.
		if (isNeedCheckDialog) {
			DialogJst.sendConfrimMessage(mBaseActivity, "确认出库？", new DialogJst.OnConfirmListener() {
				@Override
				public void onConfirm() {
					confirm();
				}
			});
		} else {
			confirm();
		}
	}

	private TextView outTypeValue;
	private TextView outUserValue;

	//出库提交
	private void confirm() {
		// When the virtual-warehouse switch is on, position 0 is refused. Otherwise the lock
		// warehouse id is taken from mLockWhIdList at the same index.
		int selectPosition = mLockWhView.mSpinnerWhName.getSelectedItemPosition();
		if (selectPosition == 0 && isInputLock) {
			showToast("请选择虚拟仓");
			return;
		}

		if (isInputLock && mLockWhView.mLockWhIdList.size() > 0) {
			submitOutBinItms.lockWhId = mLockWhView.mLockWhIdList.get(selectPosition);
		}
		submitOutBinItms.setRemark(backup_edit.getText().toString());
		if (isInputType) {
			submitOutBinItms.setOut_type(outTypeValue.getText().toString());
		}
		if (isInputUser) {
			submitOutBinItms.setOut_user(outUserValue.getText().toString());
		}

		// The payload is serialised and parsed back into a JSONObject for the web API body.
		JustRequestUtil.postWebapi(this, 10009, "/webapi/WmsApi/OtherOut/BatchOtherOut", JSONObject.parseObject(JSON.toJSONString(submitOutBinItms)), new DataListener<Object>() {

			@Override
			public void onSuccess(int apiSource, BaseResponse<Object> baseResponse) {
				// A non-zero code is an error, and so is a data string starting with "e:" in any
				// case. On success the screen resets but keeps the serial list.
				if (baseResponse.code != 0) {
					DialogJst.showError(mBaseActivity, baseResponse.msg, 3);
					return;
				}
				String ret = baseResponse.data.toString();
				if (ret.toLowerCase().indexOf("e:") == 0) {
					DialogJst.showError(mBaseActivity, ret, 3);
					return;
				}
				reLoadScanInfo(false);
				playEnd(null, "出库成功！");
			}

			@Override
			public void onFailure(int apiSource, BaseResponse<Object> baseResponse) {
				DialogJst.showError(mBaseActivity, baseResponse.msg, 3);
			}
		});
	}

	//根据SKU查询商品信息
	private void setSku(String skuId, final String scanskuid) {
		// Looks up the scanned text for an outbound scan. A success with no SkuInfo is treated as
		// a server error.
		CommonRequest.getSkuInfo(this, Scan.Out, skuId, scanskuid, new CommonRequest.OnSkuLoadListener() {
			@Override
			public void onSkuLoaded(AjaxInfo ajaxinfo) {
				if (ajaxinfo.IsSuccess) {
					mSkuInfo = (SkuInfo) ajaxinfo.Obj;
					if (mSkuInfo == null) {
						DialogJst.showError(mBaseActivity, "服务器返回数据异常，请退出重试", 3);
						return;
					}
					//判断是否开启仓内操作强制扫描唯一码-popWindow弹框提示
					if (SkuUtil.isInvalidByBinMustScanSn(mSkuInfo)) {
						DialogJst.showError(mBaseActivity, "开启仓内操作强制扫描唯一码，请扫描唯一码/序列号", 3);
						setFocusAndSetText(skuEdit, "");
						return;
					}
					// When serials are forced by pack, the sku has serials and the control status
					// is 3, the serial's bin is checked before the line is analysed.
					if (WmsConfig.getInstance().getConfig().IsForceScanSkuSnByPack && mSkuInfo.isSkuSn() && WmsConfig.getInstance().getConfig().GetSkuSnControlStatus == 3) {
						loadSkuSnBins(mSkuInfo.srcScanTxt);
					} else {
						analysisSkuInfo();
					}
				} else {
					DialogJst.showError(mBaseActivity, ajaxinfo.ErrorMsg, 3);
					setFocusAndSetTextNoDelay(skuEdit, "");
					subPackQtyText.setText("");
					subPackQtyText.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * The server returns a serial → bin map. An empty raw reply ends the flow silently, and an
	 * empty object means the serial is on no bin. For example, a serial mapped to B1 while binEdit
	 * holds B2 is refused with a message naming B1.
	 */
	private void loadSkuSnBins(final String scanskuid) {
		List<String> scanSkuSn = new ArrayList<>();
		scanSkuSn.add(scanskuid);
		CommonRequest.loadSkuSnBins(this, scanSkuSn, new CommonRequest.OnCommonLoadListener() {
			@Override
			public void onCommonLoaded(AjaxInfo ajaxInfo) {
				if (ajaxInfo.IsSuccess) {
					if (StringUtil.isEmpty(ajaxInfo.SrcReturnValue)) {
						return;
					}
					JSONObject object = JSONObject.parseObject(ajaxInfo.SrcReturnValue);
					if (object == null || object.isEmpty()) {
						DialogJst.showError(mBaseActivity, "唯一码/序列号 " + mSkuInfo.srcScanTxt + " 不在仓位上，不允许操作", 3);
						setFocusAndSetText(skuEdit, "");
						return;
					}

					//object 为 sn-bin的对应关系
					String skusnBin = StringUtil.getString(object, scanskuid);
					if (WmsConfig.getInstance().getConfig().IsForceScanSkuSnByPack && mSkuInfo.isSkuSn() && WmsConfig.getInstance().getConfig().GetSkuSnControlStatus == 3) {
						// The bin match ignores case and surrounding spaces in binEdit.
						if (StringUtil.isEmpty(skusnBin) || !binEdit.getText().toString().trim().equalsIgnoreCase(skusnBin)) {
							DialogJst.showError(mBaseActivity
									, "唯一码/序列号 " + mSkuInfo.srcScanTxt + (StringUtil.isEmpty(skusnBin) ? " 不在仓位上，不允许操作" : " 属于仓位" + skusnBin + "，不允许操作")
									, 3);
							setFocusAndSetText(skuEdit, "");
							return;
						}
					}
					analysisSkuInfo();
				} else {
					DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
					setFocusAndSetText(skuEdit, "");
				}
			}
		});
	}

	/***
	 * 根据skuinfo_id 进行逻辑分析 加载sku等信息获取包装 填充界面数据
	 */

	private void analysisSkuInfo() {
		//sku出现多编码
		if (mSkuInfo.skuCodeItems != null && mSkuInfo.skuCodeItems.size() > 1 && !isChooseSkuCode) {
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
		skuEdit.setText(mSkuInfo.SkuId);

		// The sku must be in the scanned bin's data with a quantity above zero.
		if (!checkExist(mSkuInfo.SkuId)) {
			showToast("当前仓位不存在该商品!");
			setFocusAndSetText(skuEdit, "");
			subPackQtyText.setText("");
			subPackQtyText.setVisibility(View.GONE);
			return;
		}
		//判断是否有sn
		boolean hasSn = mSkuInfo.isSkuSn();
		// The first sku fixes the batch as serial (1) or non-serial (0); -1 is treated as not yet
		// fixed. Mixing the two types is refused afterwards.
		if (submitOutBinItms.getIs_sku_sn() == -1) {
			submitOutBinItms.setIs_sku_sn(hasSn ? 1 : 0);
		} else {
			if (submitOutBinItms.getIs_sku_sn() != (hasSn ? 1 : 0)) {
				showToast("唯一码和非唯一码不能混合扫，请确认!");
				setFocusAndSetTextNoDelay(skuEdit, "");
				subPackQtyText.setText("");
				subPackQtyText.setVisibility(View.GONE);
				return;
			}
		}

		currentScan = new BinSkuItem();
		// sku_id must be set before getMaxQty, which reads it. A result of zero or less means the
		// bin quantity is already fully listed.
		currentScan.sku_id = mSkuInfo.SkuId;
		//校验出库上限
		if (DecimalUtil.smallerAndEqualZero(getMaxQty())) {
			showToast("当前商品本次出库数量达到上限！");
			setFocusAndSetTextNoDelay(skuEdit, "");
			subPackQtyText.setText("");
			subPackQtyText.setVisibility(View.GONE);
			return;
		}

		if (hasSn) {
			currentScan.skusns.add(mSkuInfo.srcScanTxt);
		}
		// Asynchronous; it only updates the label and does not block the add.
		getUnlockQty(mSkuInfo.SkuId);//加载产品未锁定数量
		currentScan.iId = StringUtil.getDefaultString(mSkuInfo.IId, "");
		currentScan.name = TextUtils.isEmpty(mSkuInfo.name) ? StringUtil.getDefaultString(mSkuInfo.Name, "") : mSkuInfo.name;
		currentScan.propertiesValue = StringUtil.getDefaultString(mSkuInfo.PropertiesValue, "");
		currentScan.pic = mSkuInfo.pic;

		// Copies the bin entry's pack, batch, supplier and freeze data into currentScan, and shows
		// that sku's bin quantity after the slash.
		if (null != binItemsSet.get(mSkuInfo.SkuId)) {
			if (StringUtil.isNotEmpty(binItemsSet.get(mSkuInfo.SkuId).pack_id)) {
				mPackId = binItemsSet.get(mSkuInfo.SkuId).pack_id;
			}
			currentScan.pb_id = binItemsSet.get(mSkuInfo.SkuId).pb_id;
			currentScan.pb_date = binItemsSet.get(mSkuInfo.SkuId).pb_date;
			if (JustSP.get().getBoolean("key_expiration_date", false)) {
				currentScan.pb_expiration_date = binItemsSet.get(mSkuInfo.SkuId).expiration_date;
			}
			currentScan.pb_supplier = binItemsSet.get(mSkuInfo.SkuId).pb_supplier + "";
			currentScan.pb_supplier_name = binItemsSet.get(mSkuInfo.SkuId).pb_supplier_name;
			currentScan.freeze_qty = binItemsSet.get(mSkuInfo.SkuId).freeze_qty;
			binSumTxt.setText(mBinTotalQty + "/" + binItemsSet.get(mSkuInfo.SkuId).qty);
		}
		if (_WMSSetting.IsOpenWmsPackFreeze) {
			mTvFreezeQty.setText(String.valueOf(currentScan.freeze_qty));
			mLlFreezeQty.setVisibility(DecimalUtil.greaterThanZero(currentScan.freeze_qty) ? View.VISIBLE : View.GONE);
		}
		/*根据建单时的包装去查询对应生产日期和生产批次，
		查到批次则填入界面，否则弹出 输入/选择 批次的界面*/
		if (((isProducedBatchByDefaultPack() || isAllowMultipleBatchByBin()) && mSkuInfo != null && mSkuInfo.IsEnableProductionBatch)) {
			CommonRequest.getDefaultPackItemsBatchInfo(this, "", mPackId, currentScan.sku_id, new CommonRequest.OnDefaultPackItemsBatchListener() {
				@Override
				public void onBatchLoaded(int code, DefaultPackBatchBean batchBean) {
					if (code == 0) {
						if (batchBean != null) {
							mProductViewDst.initWithValue(batchBean.batch_id, batchBean.created, batchBean.expiration_date, batchBean.supplier_id, batchBean.supplier_name);
							goQty();
						} else {
							mProductViewDst.init(true);
						}
					} else {
						setFocusAndSetText(skuEdit, null);
					}
				}
			});
		} else {
			// Without a batch lookup, the line goes straight to quantity entry, after clearing the
			// batch view for skus that are not batch-enabled.
			if (!SkuUtil.isEnableProductionBatch(mSkuInfo)) {
				mProductViewDst.init(false);
			}
			goQty();
		}
	}

	/**
	 * 跳转到数量，根据当前加载的商品信息和商品是否是子sku入库
	 * 含sn、主件模式，则直接调用SetQty方法，将输入框定位到skuEdit，进行下一轮扫描
	 * 非含sn、主件模式，若扫描信息中带数量，则调用SetQty，直接将输入框定位到skuEdit
	 * 若无扫描数量，则将输入框定位到numEdit
	 */
	private void goQty() {
		// For example, in each mode with the default number 3, a non-serial sku gets 3 and a
		// serial sku gets 1. When the batch-pack setting is on and SubPackQty is 6, the quantity
		// is 6 instead.
		if (mSkuInfo.isSkuSn() || isByEach) {
			BigDecimal qty = DecimalUtil.toBigDecimal(!mSkuInfo.isSkuSn() && isZhuDefaultNum ? mEachUnit : 1);
			SetQty(WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && mSkuInfo.SubPackQty > 0 ? DecimalUtil.toBigDecimal(mSkuInfo.SubPackQty) : qty);
		} else {
			// A quantity carried in the scan is used directly. Otherwise focus moves to numEdit,
			// and for pack skus an "X n" multiplier label is shown that checkQty reads back.
			if (DecimalUtil.greaterThanZero(mSkuInfo.scanQty)) {
				SetQty(mSkuInfo.scanQty);
			} else {
				setFocus(numEdit);
				numEdit.setText("");
				if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && mSkuInfo.SubPackQty > 0) {
					skuEdit.setText(mSkuInfo.SkuId);
					subPackQtyText.setVisibility(View.VISIBLE);
					subPackQtyText.setText("X " + mSkuInfo.SubPackQty);
				} else {
					subPackQtyText.setVisibility(View.GONE);
					subPackQtyText.setText("");
				}
			}
		}
	}

	/***
	 * 获取产品的未锁定数量
	 * @param sku_id  根据产品sku_id查询
	 */
	private void getUnlockQty(final String sku_id) {
		List<Object> params = new ArrayList<>();
		params.add(sku_id);
		JustRequestUtil.post(this, "/app/wms/Combine.aspx", "GetUnLockQty", params, new RequestCallBack() {
			@Override
			public void onSuccess(Object obj, String msg) {
				try {
					JSONArray arr = JSONArray.parseArray(obj.toString());
					if (arr != null && arr.size() > 0) {
						UnlockModel data = JSON.parseObject(arr.get(0).toString(), UnlockModel.class);
						if (data != null) {
							unLockQtyTxt.setText(String.valueOf(data.getUnlock_qty()));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int errorCode, String errorMsg) {
			}
		});
	}

	/**
	 * For example, an entered 2 with the label "X 6" gives 12. Without the label, or with the
	 * setting off, the entered value is used.
	 */
	private void checkQty(BigDecimal qty) {
		SetQty(WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && subPackQtyText.getText().length() > 0 ? DecimalUtil.multiply(qty, subPackQtyText.getText().toString().replace("X ", "")) : qty);
	}


	/***
	 * 设置数量
	 */
	private void SetQty(BigDecimal qty) {
		// With pack freeze on, the stock left after this quantity must not fall below the frozen
		// stock. For example, max 10, qty 8 and freeze 3 leave 2 < 3, so the quantity is refused.
		final BigDecimal maxQty = getMaxQty();
		if (_WMSSetting.IsOpenWmsPackFreeze && currentScan != null && DecimalUtil.smallerThan(DecimalUtil.subtract(maxQty, qty), currentScan.freeze_qty)) {
			resetQtyEdit();
			setFocus(numEdit);
			DialogJst.showError(this, "出库数量必须小于等于仓位库存-冻结库存");
			return;
		}
		// For example, 6 remaining and an entry of 7 is refused, and the remaining 6 is shown.
		if (DecimalUtil.greaterThan(qty, maxQty)) {
			resetQtyEdit();
			setFocus(numEdit);
			showToast("请填写正确的数量，该商品剩余可出库" + maxQty + "件");
			return;
		}
		if (currentScan == null) {
			showToast("尚未获取商品");
			setFocusAndSetText(skuEdit, "");
			subPackQtyText.setText("");
			subPackQtyText.setVisibility(View.GONE);
			return;
		}

		// No bin has been scanned yet in this session.
		if (itemsBeans == null) {
			showToast("请输入仓位!");
			return;
		}
		// Re-attaches the bin group if doSubmitBtn pruned it while it was empty.
		if (getItemsBean(itemsBeans.getBin()) == null) {
			if (submitOutBinItms.getItems() == null) {
				submitOutBinItms.setItems(new ArrayList<SubmitOutBinItms.ItemsBean>());
			}
			submitOutBinItms.getItems().add(itemsBeans);
		}

		boolean hasUpdate = false;
		if (itemsBeans.getSkuItems() != null && itemsBeans.getSkuItems().size() > 0) {
			for (SubmitOutBinItms.ItemsBean.SkuItemsBean temp : itemsBeans.getSkuItems()) {
				// In batch mode with a batch-enabled sku, a line merges only with one of the same
				// sku, batch and produced date. Otherwise the same sku in this bin is enough.
				// Serials are appended to the merged line.
				if ((((isProducedBatchByDefaultPack() || isAllowMultipleBatchByBin()) && mSkuInfo != null && mSkuInfo.IsEnableProductionBatch)
						&& (temp.getSku_id().equalsIgnoreCase(currentScan.sku_id)
						&& TextUtils.equals(temp.getBatch_id(), mProductViewDst.getBatchId())
						&& TextUtils.equals(temp.getProduced_date(), mProductViewDst.getProducedDate())))
						|| ((!isProducedBatchByDefaultPack() && !isAllowMultipleBatchByBin()) && temp.getSku_id().equalsIgnoreCase(currentScan.sku_id))) {
					temp.setQty(DecimalUtil.add(temp.getQty(), qty));
					List<String> s = new ArrayList<>();
					s.addAll(temp.getSkusns());
					for (String str : currentScan.skusns) {
						s.add(str);
					}
					temp.setSkusns(s);

					// Updates the first display row with this bin and sku, and moves it to the top
					// by swapping it with index 0.
					for (int i = 0; i < binSkuItemsList.size(); i++) {
						if (binSkuItemsList.get(i).getBin().equals(itemsBeans.getBin())
								&& binSkuItemsList.get(i).getSku_id().equalsIgnoreCase(currentScan.sku_id)) {

							binSkuItemsList.get(i).setQty(temp.getQty());
							binSkuItemsList.get(i).setSkusns(temp.getSkusns());
							Collections.swap(binSkuItemsList, 0, i);
							notifyList();
							break;
						}
					}

					hasUpdate = true;
					break;
				}
			}
		}
		if (!hasUpdate) {
			creatData(qty);
		}
		// Stored upper-cased so checkSnDup matches regardless of case.
		for (String sn : currentScan.skusns) {
			mSkuSNList.add(sn.toUpperCase());
		}

		currentScan = null;
		skuEdit.setText("");
		resetQtyEdit();
		mProductViewDst.init(false);

		// When locked, the bin and its data stay for the next sku. When unlocked, the bin data is
		// dropped and a new bin scan is required.
		if (isLockBin) {
			setFocusAndSetText(skuEdit, "", 200L);
		} else {
			setFocusAndSetText(binEdit, "", 200L);
			binItemsSet = new NeatKeyMap<>();
		}
		subPackQtyText.setText("");
		subPackQtyText.setVisibility(View.GONE);
		sumQty = DecimalUtil.add(sumQty, qty);

		totalInfoTxt.setText("（" + DecimalUtil.getShowBigDecimal(sumQty) + "）");
		ToastUtil.getInstance().showToast("添加成功!");
		playEnd();
		// Each add may trigger the line-count prompt.
		checkLimitNumDialog();
	}

	/***
	 * // 新增箱或者商品时 类型转换  itemsBeans 出库库位  itemsBeans集合
	 */
	private void creatData(BigDecimal qty) {
		// Both branches add one submit line to the current bin group and one display row at index
		// 0. Batch mode takes the batch, date, expiry and supplier from the product view,
		// otherwise from the bin entry copied into currentScan. The expiry is set when the expiry
		// preference is on or the value is non-empty.
		if (itemsBeans.getSkuItems() == null) {
			itemsBeans.setSkuItems(new ArrayList<SubmitOutBinItms.ItemsBean.SkuItemsBean>());
		}
		SubmitOutBinItms.ItemsBean.SkuItemsBean temp2 = new SubmitOutBinItms.ItemsBean.SkuItemsBean();
		if ((isProducedBatchByDefaultPack() || isAllowMultipleBatchByBin()) && mSkuInfo != null && mSkuInfo.IsEnableProductionBatch) {
			temp2.setQty(qty);
			temp2.setSku_id(currentScan.sku_id);
			temp2.setSkusns(currentScan.skusns);
			temp2.setBatch_id(mProductViewDst.getBatchId());
			temp2.setProduced_date(mProductViewDst.getProducedDate());
			if (JustSP.get().getBoolean("key_expiration_date", false) || StringUtil.isNotEmpty(mProductViewDst.getExpirationDate())) {
				temp2.setExpiration_date(mProductViewDst.getExpirationDate());
			}
			temp2.setSupplier(String.valueOf(mProductViewDst.getSupplierId()));
			temp2.setSupplier_name(mProductViewDst.getSupplierName());
			itemsBeans.getSkuItems().add(temp2);

			OtherOutBinSkuInfo temp = new OtherOutBinSkuInfo();
			temp.setName(currentScan.name);
			temp.setiId(currentScan.iId);
			temp.setPropertiesValue(currentScan.propertiesValue);
			temp.setQty(qty);
			temp.setSku_id(currentScan.sku_id);
			temp.setSkusns(currentScan.skusns);
			temp.setBin(itemsBeans.getBin());
			temp.setBatch_id(mProductViewDst.getBatchId());
			temp.setProduced_date(mProductViewDst.getProducedDate());
			temp.setPic(currentScan.pic);
			if (JustSP.get().getBoolean("key_expiration_date", false) || StringUtil.isNotEmpty(mProductViewDst.getExpirationDate())) {
				temp.setExpiration_date(mProductViewDst.getExpirationDate());
			}
			binSkuItemsList.add(0, temp);
		} else {
			temp2.setQty(qty);
			temp2.setSku_id(currentScan.sku_id);
			temp2.setSkusns(currentScan.skusns);
			temp2.setBatch_id(currentScan.pb_id);
			temp2.setProduced_date(currentScan.pb_date);
			if (JustSP.get().getBoolean("key_expiration_date", false) || StringUtil.isNotEmpty(currentScan.pb_expiration_date)) {
				temp2.setExpiration_date(currentScan.pb_expiration_date);
			}
			temp2.setSupplier(currentScan.pb_supplier);
			temp2.setSupplier_name(currentScan.pb_supplier_name);
			itemsBeans.getSkuItems().add(temp2);

			OtherOutBinSkuInfo temp = new OtherOutBinSkuInfo();
			temp.setName(currentScan.name);
			temp.setiId(currentScan.iId);
			temp.setPropertiesValue(currentScan.propertiesValue);
			temp.setQty(qty);
			temp.setSku_id(currentScan.sku_id);
			temp.setSkusns(currentScan.skusns);
			temp.setBin(itemsBeans.getBin());
			temp.setBatch_id(currentScan.pb_id);
			temp.setProduced_date(currentScan.pb_date);
			temp.setPic(currentScan.pic);
			if (JustSP.get().getBoolean("key_expiration_date", false) || StringUtil.isNotEmpty(currentScan.pb_expiration_date)) {
				temp.setExpiration_date(currentScan.pb_expiration_date);
			}
			binSkuItemsList.add(0, temp);
		}
		notifyList();
	}

	/**
	 * Compares upper-cased text, so any scanned text that matches an added serial counts as a
	 * duplicate.
	 */
	private boolean checkSnDup(String scanskuid) {
		return mSkuSNList != null && mSkuSNList.contains(scanskuid.toUpperCase());
	}

	/**
	 * True only with bin data loaded, an entry for the sku and a quantity above zero.
	 */
	private boolean checkExist(String scanskuid) {
		return binItemsSet.size() > 0 && binItemsSet.get(scanskuid) != null && DecimalUtil.greaterThanZero(binItemsSet.get(scanskuid).qty);
	}

	/**
	 * Bin quantity of the current sku minus what is already listed for it in this bin. For
	 * example, 10 in the bin with 4 listed gives 6. Without a current sku, or without a bin entry
	 * for it, the start value is 10000.
	 */
	private BigDecimal getMaxQty() {
		BigDecimal sumQty = DecimalUtil.toBigDecimal(10000);
		if (currentScan != null && !StringUtil.isEmpty(currentScan.sku_id)) {
			if (binItemsSet.get(currentScan.sku_id) != null) {
				sumQty = binItemsSet.get(currentScan.sku_id).qty;
			}
		}

		if (currentScan != null && !StringUtil.isEmpty(currentScan.sku_id)) {
			sumQty = DecimalUtil.subtract(sumQty, getLocalQty(currentScan.sku_id));
		}
		return sumQty;
	}

	/**
	 * Sums the quantities of all listed rows whose sku and bin both match the current bin
	 * (case-insensitive). Returns zero when no bin has been scanned yet.
	 */
	private BigDecimal getLocalQty(String sku_id) {
		BigDecimal sumQty = BigDecimal.ZERO;
		for (OtherOutBinSkuInfo temp : binSkuItemsList) {
			if (StringUtil.equalsIgnoreCase(sku_id, temp.getSku_id())) {
				if (itemsBeans != null && StringUtil.equalsIgnoreCase(itemsBeans.getBin(), (temp.getBin()))) {
					sumQty = DecimalUtil.add(sumQty, temp.getQty());
				}
			}
		}
		return sumQty;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the voice input when the screen closes.
		mIatUtil.ofDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The product view handles its own request codes first.
		if(mProductViewDst.onActivityResult_2(requestCode, resultCode, data)){
			return;
		}

		// Without data, only the settings screen (121) needs handling, by re-reading the switches.
		if (null == data) {
			if (requestCode == 121) {
				initSwitchShow();
			}
			return;
		}
		switch (requestCode) {
			case REQUEST_QUERY_CODE:
				// A goods pick from the bin. It passes the same duplicate check as a scan, and
				// marks the sku as chosen so the multi-code list is skipped.
				String newSkuId = data.getStringExtra("skuId");
				skuEdit.setText(newSkuId);
				final String scanskuid2 = Utility.formatSkuId(skuEdit);
				if (checkSnDup(newSkuId)) {
					showToast("该唯一码[" + newSkuId + "]已扫描!");
					setFocusAndSetTextNoDelay(skuEdit, "");
					subPackQtyText.setText("");
					subPackQtyText.setVisibility(View.GONE);
				} else {
					isChooseSkuCode = true;
					setSku(newSkuId, scanskuid2);
				}
				break;
			case 105:
				String skuid = data.getStringExtra("skuid");
				if (!StringUtil.isEmpty(skuid)) {
					isChooseSkuCode = true;
					skuEdit.setText(skuid);
					setSku(skuid, skuid);
				}
				break;
			case 101:
				// The picker returns JSON whose "text" becomes both the displayed and the
				// submitted out type.
				JSONObject data2 = JSONObject.parseObject(data.getStringExtra("value"));
				outType = data2.getString("text");
				outTypeTxt.setText("当前：" + outType);
				outTypeValue.setText(outType);
				break;
			case 102:
				JSONObject data3 = JSONObject.parseObject(data.getStringExtra("value"));
				if (data3 != null) {
					outUserTxt.setText("当前：" + data3.getString("text"));
					outUserValue.setText(data3.getString("text"));
				}
				break;
		}
	}

	/**
	 * Wrapper type 0 is a sku row and type 1 an IId group, as built by notifyList. Deleting a sku
	 * row removes the first line with the same sku in the same bin group, its serials from
	 * mSkuSNList and its quantity from the total. Deleting a group does the same for every row of
	 * that IId in all bins.
	 */
	private void removeList(int position) {
		DataWrapperItem wrapperItem = otherOutBinAdapter.getItemData(position);
		if (wrapperItem == null) {
			return;
		}
		if (wrapperItem.type == 0) {
			// The position can index binSkuItemsList directly because in sku mode notifyList
			// mirrors that list one to one and in the same order.
			binSkuItemsList.remove(position);
			OtherOutBinSkuInfo temp = (OtherOutBinSkuInfo) wrapperItem.data;
			for (SubmitOutBinItms.ItemsBean temp2 : submitOutBinItms.getItems()) {
				if (temp2.getBin().equals(temp.getBin())) {
					Iterator<SubmitOutBinItms.ItemsBean.SkuItemsBean> sku_iterator = temp2.getSkuItems().iterator();
					while (sku_iterator.hasNext()) {
						if (sku_iterator.next().getSku_id().equals(temp.getSku_id())) {
							sku_iterator.remove();
							break;
						}
					}
					break;
				}
			}
			List<String> skusns = temp.getSkusns();
			if (skusns != null && skusns.size() > 0) {
				Iterator<String> sn_iterator = mSkuSNList.iterator();
				for (String s : skusns) {
					while (sn_iterator.hasNext()) {
						if (StringUtil.equalsIgnoreCase(sn_iterator.next(), s)) {
							sn_iterator.remove();
							break;
						}
					}
				}
			}
			sumQty = DecimalUtil.subtract(sumQty, temp.getQty());
		} else {
			IIdBean temp = (IIdBean) wrapperItem.data;
			List<OtherOutBinSkuInfo> deleteList = new ArrayList<>();
			Iterator<OtherOutBinSkuInfo> item_iterator = binSkuItemsList.iterator();
			while (item_iterator.hasNext()) {
				OtherOutBinSkuInfo item = item_iterator.next();
				if (StringUtil.equalsIgnoreCase(temp.iid, item.getiId())) {
					item_iterator.remove();
					deleteList.add(item);
				}
			}
			for (OtherOutBinSkuInfo item : deleteList) {
				for (SubmitOutBinItms.ItemsBean temp2 : submitOutBinItms.getItems()) {
					if (StringUtil.equalsIgnoreCase(item.getBin(), (temp2.getBin()))) {
						Iterator<SubmitOutBinItms.ItemsBean.SkuItemsBean> sku_iterator = temp2.getSkuItems().iterator();
						while (sku_iterator.hasNext()) {
							if (StringUtil.equalsIgnoreCase(sku_iterator.next().getSku_id(), item.getSku_id())) {
								sku_iterator.remove();
								break;
							}
						}
						break;
					}
				}
				List<String> skusns = item.getSkusns();
				if (skusns != null && skusns.size() > 0) {
					Iterator<String> sn_iterator = mSkuSNList.iterator();
					for (String s : skusns) {
						while (sn_iterator.hasNext()) {
							if (StringUtil.equalsIgnoreCase(sn_iterator.next(), s)) {
								sn_iterator.remove();
								break;
							}
						}
					}
				}
				sumQty = DecimalUtil.subtract(sumQty, item.getQty());
			}
		}
		totalInfoTxt.setText("（" + DecimalUtil.getShowBigDecimal(sumQty) + "）");
		notifyList();
	}

	/**
	 * In IId mode, rows are grouped by iid with their quantities summed, in first-seen order. For
	 * example, (I1,2), (I2,1), (I1,3) give I1:5 and I2:1. In sku mode each row is shown as it is.
	 */
	private void notifyList() {
		if (otherOutBinAdapter == null) {
			return;
		}
		if (isByIId) {
			//按IID合并展示
			List<DataWrapperItem> showList = new ArrayList<>();
			for (OtherOutBinSkuInfo item : binSkuItemsList) {
				boolean isHandle = false;
				for (DataWrapperItem dwi : showList) {
					IIdBean iIdBean = (IIdBean) dwi.data;
					if (StringUtil.equalsIgnoreCase(iIdBean.iid, item.getiId())) {
						iIdBean.qty = DecimalUtil.add(iIdBean.qty, item.getQty());
						isHandle = true;
					}
				}
				if (!isHandle) {
					IIdBean iIdBean = new IIdBean();
					iIdBean.iid = item.getiId();
					iIdBean.qty = item.getQty();
					showList.add(new DataWrapperItem(1, iIdBean));
				}
			}
			otherOutBinAdapter.changeListData(showList);
		} else {
			//按sku合并展示
			List<DataWrapperItem> showList = new ArrayList<>();
			for (OtherOutBinSkuInfo item : binSkuItemsList) {
				showList.add(new DataWrapperItem(0, item));
			}
			otherOutBinAdapter.changeListData(showList);
		}
	}

	/**
	 * Keeps the prefilled default quantity when each mode and the default number are both on.
	 */
	private void resetQtyEdit() {
		if (!isByEach || !isZhuDefaultNum) {
			numEdit.setText("");
		}
	}

	/**
	 * Matches the bin case-insensitively; returns null when there are no groups or none match.
	 */
	private SubmitOutBinItms.ItemsBean getItemsBean(String bin) {
		if (CommonUtil.isNotEmptyList(submitOutBinItms.getItems())) {
			for (SubmitOutBinItms.ItemsBean item : submitOutBinItms.getItems()) {
				if (StringUtil.equalsIgnoreCase(item.getBin(), bin)) {
					return item;
				}
			}
		}
		return null;
	}

	/**
	 * Counts submit lines across all bins. At 1000 or more, and when the limit setting is on, it
	 * offers an immediate submit without the second confirmation.
	 */
	private void checkLimitNumDialog() {
		if (WmsConfig.getInstance().getConfig().IsInoutItemLimitCount) {
			int totalNum = 0;
			for (SubmitOutBinItms.ItemsBean item : submitOutBinItms.getItems()) {
				if (item != null && item.getSkuItems() != null) {
					totalNum += item.getSkuItems().size();
				}
			}
			if (totalNum >= 1000) {
				DialogJst.sendConfrimMessage(this, getString(R.string.data_list_limit_num_and_bill), "提交", false, new DialogJst.OnConfirmListener() {
					@Override
					public void onConfirm() {
						doSubmitBtn(false);
					}
				});
			}
		}
	}

	@Override
	public String getEachTag() {
		return "OUT_COUNT_EACH";
	}

	/**
	 * Enter on the sku input runs the duplicate check and then setSku; Enter on the bin input runs
	 * checkBin. The action is always consumed.
	 */
	TextView.OnEditorActionListener mEditActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
			if (isKeyEnter(keyCode, event)) {
				if (v == skuEdit) {
					final String skuId = skuEdit.getText().toString().trim();
					final String scanskuid = Utility.formatSkuId(skuEdit);
					if (checkSnDup(scanskuid)) {
						showToast("该唯一码[" + scanskuid + "]已扫描!");
						setFocusAndSetTextNoDelay(skuEdit, "");
						subPackQtyText.setText("");
						subPackQtyText.setVisibility(View.GONE);
					} else {
						setSku(skuId, scanskuid);
					}
				} else if (v == binEdit) {
					String trimBin = v.getText().toString();
					checkBin(trimBin);
				}
			}
			return true;
		}
	};

	View.OnClickListener btnClick = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			if (arg0 == submitBtn) {
				doSubmitBtn(true);
			} else if (arg0 == resetBtn) {
				DialogJst.sendConfrimMessage(mBaseActivity, "是否重置？", new Handler() {
					@Override
					public void handleMessage(Message msg) {
						reLoadScanInfo(true);
					}
				});
			} else if (arg0 == btn_speech) {
				if (PermissionsUtil.checkAudioPermission(ErpOtherOutBinActivity.this)) {
					mIatUtil.ofSpeechRecord();
				}
			} else if (arg0 == outTypeBtn) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("title", "选择出库类型");
				if (config != null && config.size() > 0) {
					bundle.putString("menuJson", config.toJSONString());
				}
				intent.setClass(ErpOtherOutBinActivity.this, ErpResultListActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 101);
			} else if (arg0 == outUserBtn) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("title", "选择出入库人员");
				if (users != null && users.size() > 0) {
					bundle.putString("menuJson", users.toJSONString());
				}
				intent.setClass(ErpOtherOutBinActivity.this, ErpResultListActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 102);
			} else if (arg0 == lockTxt) {
				setLockBinTxt(!isLockBin);
			} else if (arg0 == mIncountGoodsSelectBtn) {
				// The goods picker lists a bin's goods, so it needs bin text first.
				String bin = binEdit.getText().toString().trim();
				if (TextUtils.isEmpty(bin)) {
					showToast("请先输入仓位");
					return;
				}
				Intent intent = new Intent(ErpOtherOutBinActivity.this, ErpSkuInfoActivity.class);
				intent.putExtra("bin", bin);
				ErpOtherOutBinActivity.this.startActivityForResult(intent, REQUEST_QUERY_CODE);
			} else if (arg0 == mTvBySku) {
				// Switching the display mode only rebuilds the rows; the payload and totals do not
				// change.
				if (!isByIId) {
					return;
				}
				isByIId = false;
				initByStatus();
				notifyList();
			} else if (arg0 == mTvByIId) {
				if (isByIId) {
					return;
				}
				isByIId = true;
				initByStatus();
				notifyList();
			}
		}
	};
}
