/*
 * Runs a scan-driven inbound screen in one of three modes, chosen by the "type" extra: "pack",
 * "sku" or "bin". Each SKU scan goes through loadSkuInfo, checkEnable, analysisSkuInfo,
 * checkIoSkuIfNeed, analysisSkuInfoInner and getSkuBinInfoJson, then through goQty and setQty,
 * which appends the item to mSkuScan and redraws the list. In bin mode a bin scan then goes
 * through doBinEditInputEnter and checkBin before submit. submit posts the whole list in one
 * request and reacts to the reply: a "Code" opens batch entry, a "Date" offers an existing batch
 * and resubmits with step 1, and anything else counts as success and resets the screen. Batch,
 * dates, supplier, the current SkuInfo and the scan list live in shared fields that both product
 * views, the result handlers and reSet read and clear. Views are bound in initComponse before
 * initValue reads the intent, the settings and the warehouses, and getBundleData must set type and
 * mSpStr before initSwitchShow builds settings keys from them.
 */
package com.tortarel.JustErp.app.wms.erp.otherinout.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.ErpOtherInListViewAdapter;
import com.tortarel.JustErp.app.wms.customview.LockWhView;
import com.tortarel.JustErp.app.wms.customview.OnBatchChangeListener;
import com.tortarel.JustErp.app.wms.customview.OnExpirationDateChangeListener;
import com.tortarel.JustErp.app.wms.customview.ProductView;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpBatchIdListActivity;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpResultListActivity;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuListActivity;
import com.tortarel.JustErp.app.wms.erp.onshelves.model.SkuBinInfoWhIdBean;
import com.tortarel.JustErp.app.wms.erp.onshelves.model.WhInfo;
import com.tortarel.JustErp.app.wms.erp.onshelves.model.WhInfoWarehouse;
import com.tortarel.JustErp.app.wms.erp.onshelves.model.request.LoadSkuBinBean;
import com.tortarel.JustErp.app.wms.erp.otherinout.model.IIdBean;
import com.tortarel.JustErp.app.wms.erp.otherinout.model.IoIdStatusInfoBean;
import com.tortarel.JustErp.app.wms.erp.otherinout.model.request.IoSkuCheckReq;
import com.tortarel.JustErp.app.wms.model.SkuScanBean;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.DataWrapperItem;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.model.WarehouseInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.BaseReqBean;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.QtyUtil;
import com.tortarel.JustErp.lib.logic.util.SkuUtil;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.logic.util.WarehouseHelper;
import com.tortarel.JustErp.lib.logic.util.skuloader.Scan;
import com.tortarel.JustErp.lib.small.PermissionsUtil;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.style.view.MPopWindow;
import com.tortarel.JustErp.lib.utils.CommonUtil;
import com.tortarel.JustErp.lib.utils.ListScrollView;
import com.tortarel.JustErp.lib.utils.speechiat.IatUtil;
import com.tortarel.common_http.listener.DataListener;
import com.tortarel.common_http.model.base.BaseResponse;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 其他入库
 * */
@Deprecated
public class ErpOtherInActivity extends ErpBaseActivity implements
        View.OnClickListener {

	/**
	 * Text of the inbound type picked in the list opened with request 101. When OtherInoutTypeMust
	 * is set, submit refuses to run while this is still empty.
	 */
	private String outType = "";
	private String outUser = "";
	private String type = "";
	/**
	 * Bin id returned by the CheckBin call. checkLastSku only allows an automatic submit in bin
	 * mode while this is non-empty, and resetLockBin clears it.
	 */
	private String binId = "";
	/**
	 * The bin code as the user scanned it, stored only after CheckBin succeeds. It is sent as
	 * bin_name and compared against the bound bins in checkBin.
	 */
	private String mBinName = "";
	/**
	 * batchId, producedDate and expirationDate are shared by both product views, the batch-list
	 * results (110 and 120) and the server's batch offer. setQty copies them onto the active SKU,
	 * and reSet clears them, as does setQty after each item outside bin mode.
	 */
	private String batchId = "";
	private String producedDate = "";
	private String expirationDate = "";
	private String supplierName = "";
	/**
	 * Supplier id from the code lookups or the supplier lists, with 0 meaning none. It goes onto
	 * batch-enabled items and into the submit payload.
	 */
	private int supplierId;
	/**
	 * Upper-cased serial codes already added in this session. A scan matching one is rejected when
	 * SkuSnActivated is set. Only reSet(true) empties the set, so a successful submit with
	 * reSet(false) keeps old serials blocked.
	 */
	private Set<Object> mSkuSNList = new HashSet<Object>();
	/**
	 * Inbound type options loaded from LoadConfig, each with an added "index" and an empty
	 * "value". If loading fails the field stays null and the picker receives an empty menuJson.
	 */
	private JSONArray config;
	private JSONArray users;
	/**
	 * Prefix for the per-mode setting keys, set in getBundleData. For example, "other_in_sku" plus
	 * "_type" gives the key that decides whether the type picker is shown.
	 */
	private String mSpStr = "";
	/**
	 * Generated once per activity instance and sent as "uuid" with every submit, so all submits
	 * from this screen share the same value.
	 */
	private String uuid = UUID.randomUUID().toString();
	/**
	 * Bin groups from the last SKU bin query. Only the first group's SkuBinItemsWhId entries are
	 * read, both for display and by checkBin.
	 */
	private List<SkuBinInfoWhIdBean.SkuBinItem> mBinList = new ArrayList();
	/**
	 * Warehouse ids sent as ToBinWhIds in the bin query. initValue adds 1 to the list, and nothing
	 * else in the code adds to it.
	 */
	private List<Integer> mToBinWhIds = new ArrayList();
	/**
	 * Sent with each submit. It is 0 normally and 1 after the user accepts a server-offered batch
	 * or opens batch entry. Every submit reply sets it back to 0 before the reply is handled.
	 */
	private int step = 0;
	/**
	 * Collects the scanned SKUs and the active SKU. reSet replaces it with a new instance, so the
	 * list is emptied whether or not clearAll is set.
	 */
	private SkuScanBean mSkuScan = new SkuScanBean(true);
	private WarehouseHelper whUtil = new WarehouseHelper();
	private TextView titleTxt;
	private Button submitBtn;
	private Button resetBtn;
	private TextView msgTxt;
	private TextView scanText;
	private EditText skuEdit;
	private EditText qtyEdit;
	private TextView packnoTxt;
	private TextView goodsNoTxt;
	private TextView whTxt;
	private TextView outTypeTxt;
	private EditText packEdit;
	private EditText backup_edit;
	private EditText binEdit;
    private ListScrollView mSvOtherIn;
	private EditText gysEdit;
	private TextView outTypeValue;
	private TextView outUserValue;
	private TextView totalTxt;
	private TextView outUserTxt;
	private RelativeLayout outPack;
	private RelativeLayout outBin;
	private RelativeLayout binSelectBtn;
	private RelativeLayout outTypeBtn;
	private RelativeLayout outUserBtn;
	private LinearLayout packLinear;
	private ImageView lockTxt;
	private ImageView btn_speech;
	/**
	 * When true in bin mode, a new SKU keeps the scanned bin and goes straight to submit. The
	 * state is persisted under "ErpOtherInLockBin" as "true" or "false".
	 */
	private boolean isLockBin = false;
	private LockWhView mLockWhView;
	private ProductView mProductView;
	private TextView subPackQtyText;
	private View qtyLayout;
	private View gysLayout;
	/**
	 * The isInput… and isShowRemark flags mirror the per-mode settings read in initSwitchShow.
	 * They decide which optional fields are shown and which keys submit adds.
	 */
	private boolean isInputLock = false;
	private boolean isInputType = false;
	private boolean isInputUser = false;
    private boolean isInputIoId = false;
    /**
     * Set when the SKU came from the code chooser (result 105), so that loadSkuInfo does not open
     * the chooser again. It is cleared once the SKU moves on to checkEnable.
     */
    private boolean isChooseSkuCode = false;
    /**
     * Set when a batch was picked from a list. submit then sends expirationDate even if the
     * expiration setting is off.
     */
    private boolean isChooseBatch = false;
	private boolean isEndDate = false;
	private boolean isShowRemark = false;
	/**
	 * In by-each mode, tells whether the quantity row shows a preset count (mEachUnit) instead of
	 * using 1. It is read per mode through getZhuNumSwitchKey.
	 */
	private boolean isZhuDefaultNum;
	/**
	 * Preset per-scan count read from getZhuNumKey, defaulting to 1 when none is stored.
	 */
	private int mEachUnit = 1;
	private RelativeLayout mLayoutGysDst;
	private ProductView mProductViewDst;
	private EditText mEtGys;
	private ImageView mIvSetting;
	/**
	 * Chooses how notifyList shows the list: one row per SKU entry, or one row per iid with summed
	 * quantities.
	 */
	private boolean isByIId;
	private SwipeMenuListView listLayout;
	private ErpOtherInListViewAdapter mAdapter;
	private TextView mTvBySku;
	private TextView mTvByIId;
    private LinearLayout mLayoutSelectSupplier;
    private LinearLayout mLlSelectSku;
    private RelativeLayout mRlIoId;
    private EditText mEtIoId;
    private ImageView mWhArrow;

    private LinearLayout mLayoutSupplierSelect;

    private RelativeLayout mRlRemark;

	protected View view;
    protected MPopWindow mMPopWindow;

    /**
     * Stops overlapping submits. It is set just before the request and cleared in both callbacks.
     */
    private AtomicBoolean isLoading = new AtomicBoolean(false);

    /**
     * Time of the last submit request. A submit call that finds isLoading set keeps it set only
     * while less than 3000 ms have passed since then.
     */
    private long mLastLoadTime = 0;

    /**
     * Bin suggested by the last bin query: the first listed bin, or data.bin when there are no
     * items. fillRecommendBinInfo may prefill it.
     */
    private String mRecommendBinInfo = "";

    @Override
    public String getEachTag() {
    	return "IN_COUNT_EACH";
    }

	/**
	 * Syncs the quantity row with the by-each toggle. In by-each mode the row shows only when a
	 * preset count is on, with that count filled in. Otherwise the row shows empty for manual
	 * input.
	 */
	private void updateZhuView() {
		if (isByEach) {
			if (isZhuDefaultNum) {
				qtyEdit.setText(String.valueOf(mEachUnit));
				qtyLayout.setVisibility(View.VISIBLE);
			}else {
				qtyLayout.setVisibility(View.GONE);
			}
		}else {
			qtyEdit.setText("");
			qtyLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds the settings key from the title that getBundleData set, so it must run after that.
	 * Any other title, for example when no type extra was passed, gives "".
	 */
	private String getZhuNumSwitchKey() {
		String title = titleTxt.getText().toString();
		switch (title) {
			case "按商品入库":
				return "other_in_sku_zhu_num_switch";
			case "按箱入库":
				return "other_in_pack_zhu_num_switch";
			case "按仓位入库":
				return "other_in_bin_zhu_num_switch";
			default:
                return "";
		}
	}

	private String getZhuNumKey() {
		String title = titleTxt.getText().toString();
		switch (title) {
			case "按商品入库":
				return "other_in_sku_zhu_num";
			case "按箱入库":
				return "other_in_pack_zhu_num";
			case "按仓位入库":
				return "other_in_bin_zhu_num";
			default:
                return "";
		}
	}

	/**
	 * initComponse must run before initValue, because initValue and the methods it calls use the
	 * bound views.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_erp_other_in);
		setUpIat();
		initComponse();
		initValue();
	}

	/**
	 * Opens the settings screen with request 121 and tells it which mode is open. On return,
	 * onActivityResult re-reads the switches.
	 */
	private class OnSettingButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			Intent intent = new Intent();
			switch (titleTxt.getText().toString()) {
			case "按箱入库":
				intent.putExtra("from", "按箱入库");
				break;
			case "按商品入库":
				intent.putExtra("from", "按商品入库");
				break;
			case "按仓位入库":
				intent.putExtra("from", "按仓位入库");
				break;
			default:
				break;
			}
			intent.setClass(ErpOtherInActivity.this,
					ErpOtherInSettingActivity.class);
			startActivityForResult(intent, 121);
			overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
		}
	}

	private IatUtil mIatUtil;

	/**
	 * Runs from onCreate and again from initValue. The second call destroys the first recognizer
	 * before creating a new one, so only one is kept.
	 */
	private void setUpIat() {
		if (mIatUtil != null) {
			mIatUtil.ofDestroy();
		}
		mIatUtil = new IatUtil(this, new IatUtil.OnIatResult() {

			@Override
			public void onResult(String s) {
				// Recognized speech replaces the whole remark text rather than adding to it.
				backup_edit.setText(s);
	           if(titleTxt!=null){
	        	   UMengEvent.xunfeiOcr(titleTxt.getText().toString());
	            }
			}

			@Override
			public void onError(String string) {

			}
		});
	}

	/**
	 * getBundleData runs first because initSwitchShow and reSet branch on type and mSpStr.
	 * GetWarehouse's success handler calls reSet(false) again after the warehouse arrives.
	 */
	private void initValue() {
		getBundleData();
		initSwitchShow();
        // This is the only value ever put in mToBinWhIds, and it is sent with every bin query.
        mToBinWhIds.add(1);
		mIvSetting.setVisibility(View.VISIBLE);
		mIvSetting.setOnClickListener(new OnSettingButtonClickListener());
		// The lock icon and a stored lock state apply only when BinMultipleSku and the lock-show
		// preference are both on. Otherwise the lock is forced off. setLockBinTxt also runs
		// reSet(true).
		if (_WMSSetting.BinMultipleSku) {
			if (JustSP.get().isBinLockShow()) {
				lockTxt.setVisibility(View.VISIBLE);
				setLockBinTxt(mSp.getString("ErpOtherInLockBin")
						.equalsIgnoreCase("true") ? true : false);
			} else {
				lockTxt.setVisibility(View.INVISIBLE);
				setLockBinTxt(false);
			}
		} else {
			lockTxt.setVisibility(View.INVISIBLE);
			setLockBinTxt(false);
		}

		// When on, the date picked in a product view is taken as the end date and the produced
		// date is derived from it. analysisSkuInfo also then requires a shelf life.
		isEndDate = mSp.getBoolean("ENDDATE_PRODUCTDATE", false);
		// reSet here builds the empty list before any warehouse is known. The two config loads and
		// the warehouse load run in the background and fill fields later.
		reSet(false);
		setUpIat();
		loadOutTypeConfig();
		loadUsersConfig();
		GetWarehouse();
		initByStatus();
	}

	/**
	 * Settings override: when the inbound type is mandatory, the type switch is forced on. In sku
	 * mode the io id switch is forced off whenever the type is mandatory or produced batches are
	 * enabled. The io id input only exists in sku mode, whatever is stored.
	 */
	private void initSwitchShow() {
		if (_WMSSetting.OtherInoutTypeMust) {
			JustSP.get().putBoolean(mSpStr + "_type", true);
			if (this.type.equals("sku")) {
				JustSP.get().putBoolean(mSpStr + "_io_id", false);
			}
		}
		if (this.type.equals("sku") && WmsConfig.getInstance().getConfig().EnableProducedBatch) {
			mSp.putBoolean(mSpStr + "_io_id", false);
		}
		isInputType = mSp.getBoolean(mSpStr + "_type", false);
		isInputUser = mSp.getBoolean(mSpStr + "_user", false);
		isInputLock = mSp.getBoolean(mSpStr + "_lock_wh", false);
		isInputIoId = this.type.equals("sku") && mSp.getBoolean(mSpStr + "_io_id", false);
		isShowRemark = mSp.getBoolean(mSpStr + "_remark", false);
		// Both keys depend on the title. An unknown mode reads the "" key, which gives the stored
		// default or 1 for the count.
		isZhuDefaultNum = JustSP.get().getBoolean(getZhuNumSwitchKey());
		mEachUnit = JustSP.get().getInt(getZhuNumKey(), 1);
		outTypeBtn.setVisibility(isInputType ? View.VISIBLE : View.GONE);
		outUserBtn.setVisibility(isInputUser ? View.VISIBLE : View.GONE);
		mLockWhView.setVisibility(isInputLock ? View.VISIBLE : View.GONE);
		mRlIoId.setVisibility(isInputIoId ? View.VISIBLE : View.GONE);
		// With io id input on, the warehouse picker cannot be clicked and its arrow is hidden,
		// because loadIoIdInfo sets the warehouse from the outbound order.
		binSelectBtn.setClickable(!isInputIoId);
		mWhArrow.setVisibility(isInputIoId ? View.INVISIBLE : View.VISIBLE);
		mRlRemark.setVisibility(isShowRemark ? View.VISIBLE : View.GONE);
		// Hiding the remark also clears it, because submit always sends backup_edit's text.
		if (!isShowRemark)
			backup_edit.setText("");
		// Runs last so the quantity row reflects the switch and count read above.
		updateZhuView();
	}

	/**
	 * With no extras, type keeps its initial "". With extras, it takes whatever "type" holds. The
	 * title set here is what getZhuNumSwitchKey, getZhuNumKey and the settings listener later
	 * switch on.
	 */
	private void getBundleData() {
		Bundle b = getIntent().getExtras();

		if (b == null) {
			return;
		}
		type = b.getString("type");

		if (StringUtil.isEmpty(type)) {
			return;
		}

		// Pack mode shows the pack-number input and pack row. reSet then focuses packEdit first.
		if (type.equals("pack")) {
			titleTxt.setText("按箱入库");
			mSpStr = "other_in_pack";
			packLinear.setVisibility(View.VISIBLE);
			outPack.setVisibility(View.VISIBLE);
        } else if (type.equals("sku")){
            titleTxt.setText("按商品入库");
			mSpStr = "other_in_sku";
        } else if (type.equals("bin")) {
            titleTxt.setText("按仓位入库");
            mSpStr = "other_in_bin";
        	binSelectBtn.setVisibility(View.GONE);
        	outBin.setVisibility(View.VISIBLE);
            findViewById(R.id.ll_otherin_sub).setVisibility(View.GONE);
        }
	}

    private View mSkuScanBtn;

    /**
     * Binds every view and wires the listeners. onCreate runs it before initValue, since
     * getBundleData and initSwitchShow write to these views.
     */
    private void initComponse() {
        mSkuScanBtn = findViewById(R.id.sku_scan);
        mSkuScanBtn.setOnClickListener(this);
        // The camera scan button (result 7) is hidden when PackActivated is set.
        mSkuScanBtn.setVisibility(WmsConfig.getInstance().getConfig().PackActivated ? View.GONE : View.VISIBLE);
        goodsNoTxt = findViewById(R.id.on_shelves_no_text);
        gysLayout = findViewById(R.id.incount_gyc_layout);
        mLayoutSelectSupplier = findViewById(R.id.layout_select_supplier);
        whTxt = (TextView) findViewById(R.id.wh_type);
        gysEdit = (EditText) findViewById(R.id.gys_edit);
        lockTxt = (ImageView) findViewById(R.id.lock_txt);
        mEtGys = (EditText) findViewById(R.id.et_gys_dst);
        titleTxt = (TextView) findViewById(R.id.top_title);
        resetBtn = (Button) findViewById(R.id.reset_btn);
        btn_speech = (ImageView) findViewById(R.id.btn_speech);
        mSvOtherIn = (ListScrollView) findViewById(R.id.sv_other_in);
        msgTxt = (TextView) findViewById(R.id.error_info_text);
        mLockWhView = (LockWhView) findViewById(R.id.LockWhView);
        outUserTxt = (TextView) findViewById(R.id.out_user_txt);
        backup_edit = (EditText) findViewById(R.id.backup_edit);
        outTypeTxt = (TextView) findViewById(R.id.out_type_txt);
        mProductView = (ProductView) findViewById(R.id.product_view);
        totalTxt = (TextView) findViewById(R.id.scan_total_text);
        binEdit = (EditText) findViewById(R.id.otherin_bin_edit);
        skuEdit = (EditText) findViewById(R.id.otherin_sku_edit);
        qtyEdit = (EditText) findViewById(R.id.otherin_qty_edit);
        submitBtn = (Button) findViewById(R.id.otherin_sub_btn);
        outBin = (RelativeLayout) findViewById(R.id.otherin_bin_layout);
        packEdit = (EditText) findViewById(R.id.otherin_pack_edit);
        outTypeValue = (TextView) findViewById(R.id.out_type_value);
        outUserValue = (TextView) findViewById(R.id.out_user_value);
        outPack = (RelativeLayout) findViewById(R.id.otherin_pack_layout);
        binSelectBtn = (RelativeLayout) findViewById(R.id.bin_select_btn);
        scanText = (TextView) findViewById(R.id.search_result_text);
        mLayoutGysDst = (RelativeLayout) findViewById(R.id.layout_gys_dst);
        mIvSetting = (ImageView) findViewById(R.id.top_right_setting);
        gysLayout = findViewById(R.id.incount_gyc_layout);
        qtyLayout = findViewById(R.id.otherin_qty_layout);
        packnoTxt = (TextView) findViewById(R.id.otherin_packno_txt);
        goodsNoTxt = (TextView) findViewById(R.id.on_shelves_no_text);
        subPackQtyText = (TextView) findViewById(R.id.txt_SubPackQty);
        outTypeBtn = (RelativeLayout) findViewById(R.id.out_type_select_btn);
        outUserBtn = (RelativeLayout) findViewById(R.id.out_user_select_btn);
        packLinear = (LinearLayout) findViewById(R.id.otherin_pack_linear);
        mProductViewDst = (ProductView) findViewById(R.id.product_view_dst);
        listLayout = (SwipeMenuListView) findViewById(R.id.incount_inlist_layout);
        mLayoutSupplierSelect = findViewById(R.id.layout_supplier_select);
        mLlSelectSku = findViewById(R.id.ll_select_sku);
        mTvBySku = (TextView)findViewById(R.id.tv_by_sku);
        mTvByIId = (TextView)findViewById(R.id.tv_by_iid);
        mRlIoId = (RelativeLayout)findViewById(R.id.rl_io_id);
        mEtIoId = (EditText)findViewById(R.id.et_io_id);
        mWhArrow = findViewById(R.id.floor_right_more);
        mRlRemark = findViewById(R.id.rl_remark);

        // 初始化视图显示状态
        mProductView.setVisibility(View.GONE);
        // Both product views and the destination supplier row start hidden. analysisSkuInfoInner
        // and goProductView open them only for batch-enabled SKUs.
        mLayoutGysDst.setVisibility(View.GONE);
        mProductViewDst.setVisibility(View.GONE);

        // 设置事件监听器
        resetBtn.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
        btn_speech.setOnClickListener(this);
        outTypeBtn.setOnClickListener(this);
        outUserBtn.setOnClickListener(this);
        binSelectBtn.setOnClickListener(this);
        mLayoutSelectSupplier.setOnClickListener(this);
        mLlSelectSku.setOnClickListener(this);
        mTvBySku.setOnClickListener(this);
        mTvByIId.setOnClickListener(this);
        // The swipe menu from creator has a single item, so index 0 is delete. It asks for
        // confirmation and then calls removeList with the swiped row position.
        listLayout.setMenuCreator(creator);
        listLayout.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
				if (index == 0) {
					DialogJst.sendConfrimMessage(mBaseActivity, "确认删除？",
                            new Handler(new Handler.Callback() {
                                @Override
                                public boolean handleMessage(Message msg) {
                                    removeList(position);
                                    return false;
                                }
                            }));
                }
				return false;
			}
		});
        listLayout.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        mSvOtherIn.setListView(listLayout);
        // 设置数字编辑视图
        addEditChangNumTextListener(qtyEdit);
        // 设置文本编辑视图
        addEditChangTextListener(skuEdit);
        addEditChangNumTextListener(mEtIoId);
        addEditChangTextListener(mProductView.getBatchIdEditer());
        addEditChangTextListener(mProductViewDst.getBatchIdEditer());

		// Toggles by-each mode and redraws the quantity row at once, so the preset count or an
		// empty field shows straight away.
		zhuTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchByeach();
				updateZhuView();
			}
		});

        // Unlike setLockBinTxt, tapping the icon only flips and persists the flag. It keeps the
        // scan list and the scanned bin as they are.
        lockTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isLockBin = !isLockBin;
                mSp.putString("ErpOtherInLockBin",
                        String.valueOf(isLockBin));
                if (isLockBin) {
                	lockTxt.setImageResource(R.drawable.lock_bin_on);
                } else {
                	lockTxt.setImageResource(R.drawable.lock_bin_off);
                }
            }

        });

        skuEdit.setOnEditorActionListener(mSkuEditActionListener);
        // This replaces the click listener set on mLayoutSelectSupplier above. It opens the
        // supplier list with request 303, whose result fills the first product view's supplier
        // field.
        mLayoutSelectSupplier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                Intent intent = new Intent();
                intent.setClassName(ErpOtherInActivity.this,
                        "com.tortarel.JustErp.app.mobile.page.supplier.SupplierListActivity");
                Bundle bl = new Bundle();
                bl.putString("from", "js");
                intent.putExtras(bl);
                ErpOtherInActivity.this.startActivityForResult(intent, 303);
                ErpOtherInActivity.this.overridePendingTransition(
                        R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });

        // Runs when a quantity is entered. A value of zero or less, or text that parses to that,
        // is cleared with a toast. Otherwise QtyUtil checks the value, and on success checkQty
        // applies any sub-pack multiplier before setQty.
        setNumEditView(qtyEdit, new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {

                BigDecimal qty = DecimalUtil.toBigDecimal(qtyEdit.getText()
                        .toString().trim());

                if (DecimalUtil.smallerAndEqualZero(qty)) {
                    qtyEdit.setText("");
                    showToast("请填写正确的数量！");
                    return false;
                } else {
                    QtyUtil.checkQty(ErpOtherInActivity.this, qty,
                            new QtyUtil.OnQtyCheckListener() {

                                @Override
                                public void onSuccess() {
                                    checkQty(qty);
                                }

                                @Override
                                public void onFail() {
                                    qtyEdit.setText("");
                                }
                            });
                }
                return false;
            }
        }));


        // A leading "." is removed from the pack number, for example ".P001" becomes "P001". Focus
        // then moves to the SKU field either way, and only a non-empty number plays the end sound.
        packEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
                if (!isKeyEnter(actionId, event)) {
                    return true;
                }
                String packNo = packEdit.getText().toString().trim();

                if (packNo.startsWith(".")) {
                    packNo = packNo.substring(1);
                    packEdit.setText(packNo);
                }

                if (!StringUtil.isEmpty(packNo)) {
                    setFocusAndSetText(skuEdit, "");
                    playEnd();
                } else {
                    setFocusAndSetText(skuEdit, "");
                }
                return true;
            }
        });

        // Only a non-empty bin starts doBinEditInputEnter. An empty field shows a toast and keeps
        // focus.
        binEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
                if (!isKeyEnter(actionId, event)) {
                    return true;
                }
                String binNo = binEdit.getText().toString().trim();
                if (!StringUtil.isEmpty(binNo)) {
                	doBinEditInputEnter();
                } else {
                    showToast("请扫描仓位");
                }
                return true;
            }
        });


        // Checks the typed supplier code on the server, stores the returned id and shows the
        // returned name. It then runs the same batch-number, produced-date and expiration checks
        // that submit runs, and submits only when all pass. A parse error clears the field.
        gysEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
                if (!isKeyEnter(actionId, event)) {
                    return true;
                }
                String code = gysEdit.getText().toString();

                if (StringUtil.isEmpty(code)) {
                    DialogJst.showError(mBaseActivity, "供应商不能为空",
                            3);
                } else {
                    List<Object> args = new ArrayList<>();
                    args.add(code);

                    post("/app/wms/InCount/InCount.aspx", "CheckSupplierCode",
                            args, new Handler(new Handler.Callback() {
                                @Override
                                public boolean handleMessage(Message msg) {

                                    AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                                    if (ajaxInfo.IsSuccess) {
                                        try {

                                            JSONObject json = (JSONObject) ajaxInfo.Obj;
                                            // getIntValue gives 0 when "id" is missing, so
                                            // supplierId then counts as none.
                                            supplierId = json.getIntValue("id");
                                            if (json.containsKey("name")) {
                                                gysEdit.setText(json
                                                        .getString("name"));
                                            }
                                            if (mProductView.getVisibility() == View.VISIBLE
                                                    && StringUtil.isEmpty(batchId)) {
                                                DialogJst
                                                        .showError(
                                                                mBaseActivity,
                                                                "操作提示:生产批次号必须填写！",
                                                                3);
                                            } else if (mProductView
                                                    .getVisibility() == View.VISIBLE
                                                    && producedDate.length() == 0) {
                                                DialogJst
                                                        .showError(
                                                                mBaseActivity,
                                                                "操作提示:生产日期必须填写！",
                                                                3);
                                            } else if (mProductView
                                                    .getVisibility() == View.VISIBLE
                                                    && JustSP.get().getBoolean(
                                                    "key_expiration_date", false)
                                                    && expirationDate.length() == 0) {
                                                DialogJst
                                                        .showError(
                                                                mBaseActivity,
                                                                "操作提示:有效期至必须填写！",
                                                                3);
                                            } else {
                                                submit();
                                            }
                                        } catch (Exception e) {
                                            DialogJst.showError(mBaseActivity,
                                                    e, 4);
                                            gysEdit.setText("");
                                        }

                                    } else {
                                        gysEdit.setText("");
                                        DialogJst.showError(mBaseActivity,
                                                ajaxInfo.ErrorMsg, 3);
                                    }
                                    return false;
                                }
                            }));
                }
                return true;
            }
        });

		// Supplier lookup for the destination batch view. Unlike gysEdit, it also stores
		// supplierName and goes on to quantity entry instead of submitting. In by-each mode setQty
		// adds the item at once, using the preset count or 1.
		mEtGys.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (!isKeyEnter(actionId, event)) {
					return true;
				}
				String code = mEtGys.getText().toString();
				if (StringUtil.isEmpty(code)) {
					DialogJst.showError(mBaseActivity, "供应商不能为空",
                            3);
				} else {
					List<Object> args = new ArrayList<>();
					args.add(code);

					post("/app/wms/InCount/InCount.aspx", "CheckSupplierCode",
							args, new Handler(new Handler.Callback() {

                                @Override
                                public boolean handleMessage(Message msg) {

                                    AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                                    if (ajaxInfo.IsSuccess) {
                                        try {
                                            JSONObject json = (JSONObject) ajaxInfo.Obj;
                                            supplierId = json.getIntValue("id");
                                            if (json.containsKey("name")) {
                                                supplierName = json.getString("name");
                                                mEtGys.setText(json
                                                        .getString("name"));
                                            }
                                            if (isByEach) {
                                                setQty(DecimalUtil.toBigDecimal(isZhuDefaultNum ? mEachUnit : 1));
                                            } else {
                                                setFocus(qtyEdit);
                                                qtyEdit.setText("");
                                            }
                                            setFocus(skuEdit, false);
                                        } catch (Exception e) {
                                            DialogJst.showError(mBaseActivity,
                                                    e, 4);
                                            mEtGys.setText("");
                                        }
                                    } else {
                                        mEtGys.setText("");
                                        DialogJst.showError(mBaseActivity,
                                                ajaxInfo.ErrorMsg, 3);
                                    }
                                    return false;
                                }
                            }));
                }
                return true;
            }
        });

        initProductView();
        initProductViewDst();

        // Opens the supplier list with request 302. Its result goes to searchGysDst, which fills
        // mEtGys and calls goQty.
        mLayoutSupplierSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClassName(ErpOtherInActivity.this,
                        "com.tortarel.JustErp.app.mobile.page.supplier.SupplierListActivity");
                Bundle bl = new Bundle();
                bl.putString("from", "js");
                intent.putExtras(bl);
                ErpOtherInActivity.this.startActivityForResult(intent, 302);
                ErpOtherInActivity.this.overridePendingTransition(
                        R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });

        // An empty outbound number shows an error. Otherwise loadIoIdInfo checks the order and
        // moves focus to the SKU field once it is accepted.
        mEtIoId.setOnEditorActionListener(new TextView.OnEditorActionListener(){
        	@Override
            public boolean onEditorAction(TextView v, int keycode, KeyEvent event) {
        		if (!isKeyEnter(keycode, event))
                    return true;
        		String text = mEtIoId.getText().toString().trim();
        		if (StringUtil.isEmpty(text)) {
					DialogJst.showError(ErpOtherInActivity.this, "出库单号不能为空", 1);
					return true;
				}
        		loadIoIdInfo(text);
        		return true;
        	}
        });

        submitBtn.setOnClickListener(this);
        resetBtn.setOnClickListener(this);
        btn_speech.setOnClickListener(this);
        outTypeBtn.setOnClickListener(this);
        outUserBtn.setOnClickListener(this);
    }

	/**
	 * Wires the first product view, which goQty never reaches and which only goProductView opens
	 * after a submit reply. Its date flow ends in judgeSetFocus, which moves to the supplier field
	 * or submits.
	 */
	private void initProductView() {
        mProductView.setOnBatchChangeListener(new OnBatchChangeListener() {

            @Override
            public void onTextChanged(String strBatchId) {
                batchId = strBatchId;
            }

            @Override
            public void onShowMsg(String info) {
                showToast(info);
            }

            @Override
            public void onPatternDate() {
                if (gysLayout.getVisibility() == View.VISIBLE) {
                    setFocus(gysEdit);
                }
            }

            @Override
            public void onDateChanged(String date) {
                // A produced date only counts once checkBatchId accepts the current batch id.
                // Otherwise focus goes back to the batch field and the date is dropped.
                if (!mProductView.checkBatchId(batchId)) {
                    setFocus(mProductView.getBatchIdEditer());
                    return;
                }

                // With ENDDATE_PRODUCTDATE on, the picked date is used as the expiration and the
                // produced date is derived through getProductDate. Otherwise the picked date is
                // the produced date and the expiration starts empty.
                if (mProductView.checkProducedDate(date)) {
                    producedDate = mSp.getBoolean("ENDDATE_PRODUCTDATE", false) ? getProductDate(
                            mSkuInfo.SkuId, date) : date;
                    expirationDate = mSp.getBoolean("ENDDATE_PRODUCTDATE", false) ? date : "";
                    // When an expiration is required and was not given, it is computed from the
                    // produced date and the SKU's ShelfLife, and the view is refreshed with all
                    // three values.
                    if (JustSP.get().getBoolean(
                            "key_expiration_date", false) && StringUtil.isEmpty(expirationDate)) {
                        expirationDate = mProductView.calcExpirationDate(
                                producedDate, mSkuInfo.ShelfLife);
                        mProductView.setValue(batchId, producedDate,
                                expirationDate);
                        mProductView.judgeProducedDateUnable(isDateUnable(),
                                getExpirationDate(mSkuInfo.ShelfLife, date));
                    } else {
                        // 如果先选择有效期，就提示错误
                        if (mProductView.checkExpirationDateAndProducedDate(
                                expirationDate, producedDate, ProductView.TYPE_PRODUCED_DATE)) {
                            expirationDate = "";
                            setFocus(mProductView.getBatchIdEditer());
                            mProductView.setValue(batchId, producedDate,
                                    expirationDate);
                            mProductView.showTimeSelector(ProductView.TYPE_EXPIRATION_DATE);
                        } else {
                            judgeSetFocus(ProductView.TYPE_PRODUCED_DATE, date);
                        }
                    }
                } else {
                    setFocus(mProductView.getBatchIdEditer());
                }
            }
        });

        mProductView
                .setOnExpirationDateChangeListener(new OnExpirationDateChangeListener() {
                    @Override
                    public void onTextChanged(String strBatchId) {
                        batchId = strBatchId;
                    }

                    @Override
                    public void onShowMsg(String info) {
                        showToast(info);
                    }

                    @Override
                    public void onPatternDate() {
                    }

                    // If no produced date is stored yet, the one shown in the view is taken first.
                    // On a clash, or when checkExpirationDate fails, the expiration is set equal
                    // to the produced date and focus returns to the batch field.
                    @Override
                    public void onDateChanged(String date) {
                        if (StringUtil.isEmpty(producedDate)
                                && StringUtil.isNotEmpty(mProductView.getDate())) {
                            producedDate = mProductView.getDate();
                        }
                        if (mProductView.checkExpirationDateAndProducedDate(date,
                                producedDate, ProductView.TYPE_EXPIRATION_DATE)) {
                            expirationDate = producedDate;
                            mProductView.setValue(batchId, producedDate,
                                    expirationDate);
                            setFocus(mProductView.getBatchIdEditer());
                        } else if (mProductView.checkExpirationDate(date)) {
                            expirationDate = date;
                            // A missing batch id is filled from the formatted expiration date when
                            // isBatchIdUnable is true.
                            if (StringUtil.isEmpty(batchId)
                                    && isBatchIdUnable()) {
                                batchId = mProductView
                                        .formatDate(expirationDate);
                            }
                            mProductView.setValue(batchId, producedDate,
                                    expirationDate);
                            if (StringUtil.isEmpty(batchId)) {
                                setFocus(mProductView.getBatchIdEditer());
                            } else {
                                judgeSetFocus(ProductView.TYPE_EXPIRATION_DATE,
                                        date);
                            }
                        } else {
                            expirationDate = producedDate;
                            mProductView.setValue(batchId, producedDate,
                                    expirationDate);
                            setFocus(mProductView.getBatchIdEditer());
                        }
                    }
                });
        // Opens the batch list with request 110. The chosen batch is loaded into this view and
        // then submitted.
        mProductView.setGotoList(new ProductView.onBtnGo() {

            @Override
            public void gotoList() {
                Intent intent = new Intent();
                intent.setClass(ErpOtherInActivity.this,
                        ErpBatchIdListActivity.class);
                intent.putExtra("skuInfo", mSkuInfo);
                intent.putExtra("skuId", mSkuInfo.SkuId);
                startActivityForResult(intent, 110);
            }
        });
	}

	/**
	 * Same flow as initProductView but for the destination view that analysisSkuInfoInner opens.
	 * It ends in judgeSetFocusDst, which leads to quantity entry instead of submitting.
	 */
	private void initProductViewDst() {
		mProductViewDst.setOnBatchChangeListener(new OnBatchChangeListener() {

			public void onTextChanged(String strBatchId) {
				batchId = strBatchId;
			}

			public void onShowMsg(String info) {
				showToast(info);
			}

			@Override
			public void onPatternDate() {
				if (mLayoutGysDst.getVisibility() == View.VISIBLE) {
					setFocus(mEtGys);
				}
			}

			public void onDateChanged(String date) {
				if (!mProductViewDst.checkBatchId(batchId)){
					setFocus(mProductViewDst.getBatchIdEditer());
					return;
				}

				if (mProductViewDst.checkProducedDate(date)) {
					producedDate = mSp.getBoolean("ENDDATE_PRODUCTDATE", false) ? getProductDate(
							mSkuInfo.SkuId, date) : date;
					expirationDate = mSp.getBoolean("ENDDATE_PRODUCTDATE", false) ? date : "";
					if (JustSP.get().getBoolean(
							"key_expiration_date", false) && StringUtil.isEmpty(expirationDate)) {
						expirationDate = mProductViewDst.calcExpirationDate(
								producedDate, mSkuInfo.ShelfLife);
						mProductViewDst.setValue(batchId, producedDate,
								expirationDate);
						mProductViewDst.judgeProducedDateUnable(isDateUnable(),
								getExpirationDate(mSkuInfo.ShelfLife, date));
					} else {
						// 如果先选择有效期，就提示错误
						if (mProductView.checkExpirationDateAndProducedDate(
								expirationDate, producedDate, ProductView.TYPE_PRODUCED_DATE)) {
							expirationDate = "";
							setFocus(mProductViewDst.getBatchIdEditer());
							mProductViewDst.setValue(batchId, producedDate,
									expirationDate);
                            mProductViewDst.showTimeSelector(ProductView.TYPE_EXPIRATION_DATE);
						} else {
							judgeSetFocusDst(ProductView.TYPE_PRODUCED_DATE, date);
						}
					}
				} else {
					setFocus(mProductViewDst.getBatchIdEditer());
				}
			}
		});

		mProductViewDst
				.setOnExpirationDateChangeListener(new OnExpirationDateChangeListener() {

					public void onTextChanged(String strBatchId) {
						batchId = strBatchId;
					}

					public void onShowMsg(String info) {
						showToast(info);
					}

					@Override
					public void onPatternDate() {
						if (mLayoutGysDst.getVisibility() == View.VISIBLE) {
							setFocus(mEtGys);
						}
					}

					@Override
					public void onDateChanged(String date) {
						if (StringUtil.isEmpty(producedDate)
								&& StringUtil.isNotEmpty(mProductViewDst
										.getDate())) {
							producedDate = mProductViewDst.getDate();
						}
						if (mProductViewDst.checkExpirationDateAndProducedDate(date,
								producedDate, ProductView.TYPE_EXPIRATION_DATE)) {
							expirationDate = producedDate;
							mProductViewDst.setValue(batchId, producedDate,
									expirationDate);
							setFocus(mProductViewDst.getBatchIdEditer());
						} else if (mProductViewDst.checkExpirationDate(date)) {
							expirationDate = date;
							if (StringUtil.isEmpty(batchId)
									&& isBatchIdUnable()) {
								batchId = mProductViewDst
										.formatDate(expirationDate);
							}
							mProductViewDst.setValue(batchId, producedDate,
									expirationDate);
							if (StringUtil.isEmpty(batchId)) {
								setFocus(mProductViewDst.getBatchIdEditer());
							} else {
								judgeSetFocusDst(ProductView.TYPE_EXPIRATION_DATE,
										date);
							}
						} else {
							expirationDate = producedDate;
							mProductViewDst.setValue(batchId, producedDate,
									expirationDate);
						    setFocus(mProductViewDst.getBatchIdEditer());
						}
					}
				});

		// Opens the batch list with request 120. The bin type comes from characters in the
		// warehouse label, and later checks override earlier ones: "进" gives 3, "销" gives 2, "次"
		// gives 4, and none gives 1. A label containing both "进" and "次" gives 4. The bin type is
		// sent empty unless isProducedBatchByDefaultPack.
		mProductViewDst.setGotoList(new ProductView.onBtnGo() {

			@Override
			public void gotoList() {
				Intent intent = new Intent();
				String binType = "1";
				if (whTxt.getText().toString().contains("进")) {
					binType = "3";
				}
				if (whTxt.getText().toString().contains("销")) {
					binType = "2";
				}
				if (whTxt.getText().toString().contains("次")) {
					binType = "4";
				}
				intent.putExtra("skuInfo", mSkuInfo);
				intent.putExtra("isGJ", false);
				// skuEdit holds the SkuId here, because analysisSkuInfoInner wrote mSkuInfo.SkuId
				// into it before opening this view.
				intent.putExtra("skuId", skuEdit.getText().toString());
				intent.putExtra("binType",
						!isProducedBatchByDefaultPack() ? "" : binType);
				intent.setClass(ErpOtherInActivity.this,
						ErpBatchIdListActivity.class);
				intent.putExtra("skuInfo", mSkuInfo);
				startActivityForResult(intent, 120);
			}
		});
	}

	/**
	 * Only for a produced-date change with no batch id and isBatchIdUnable true: the batch id
	 * becomes the current time when isDateUnable is true, or else the formatted expiration date,
	 * or the end date from getEndDate when there is no expiration. Focus then moves to the
	 * supplier field if it is shown, or else submit runs.
	 */
	private void judgeSetFocus(String type, String date) {
		if (StringUtil.isEmpty(batchId) && isBatchIdUnable() && type.equalsIgnoreCase(ProductView.TYPE_PRODUCED_DATE)) {
			batchId = isDateUnable() ? mProductView.getNowTime() :
					mProductView.formatDate(StringUtil.isNotEmpty(expirationDate) ? expirationDate : getEndDate(mSkuInfo.SkuId, date));
		}
		if (gysLayout.getVisibility() == View.VISIBLE) {
			setFocus(gysEdit);
		}
        else
        {
            submit();
        }
	}

	/**
	 * Fills the batch id by the same rule as judgeSetFocus, then moves to the supplier field if it
	 * is shown. Otherwise it goes to quantity: by-each mode adds the item at once with the preset
	 * count or 1, and other modes wait for input.
	 */
	private void judgeSetFocusDst(String type, String date) {
		if (StringUtil.isEmpty(batchId) && isBatchIdUnable() && type.equalsIgnoreCase(ProductView.TYPE_PRODUCED_DATE)) {
			batchId = isDateUnable() ? mProductViewDst.getNowTime() :
					mProductViewDst.formatDate(StringUtil.isNotEmpty(expirationDate) ? expirationDate : getEndDate(mSkuInfo.SkuId, date));
		}
		if (mLayoutGysDst.getVisibility() == View.VISIBLE) {
			setFocus(mEtGys);
		}
		else
		{
			setFocus(skuEdit, false);
			if (isByEach) {
				setQty(DecimalUtil.toBigDecimal(isZhuDefaultNum ? mEachUnit : 1));
			}else {
				setFocus(qtyEdit);
				qtyEdit.setText("");
			}
		}
	}

	/**
	 * Saves the lock state and clears the scanned bin. reSet(true) also empties the scan list, the
	 * serial set and the bin groups, so unsent items are dropped.
	 */
	private void setLockBinTxt(boolean isLock) {
		isLockBin = isLock;
		mSp.putString("ErpOtherInLockBin", String.valueOf(isLockBin));
		resetLockBin();
		reSet(true);
		if (isLockBin) {
			lockTxt.setImageResource(R.drawable.lock_bin_on);
		} else {
			lockTxt.setImageResource(R.drawable.lock_bin_off);
		}
	}

	private void resetLockBin() {
		binEdit.setText("");
		binId = "";
		mBinName = "";
		// Clearing the last SKU id means checkLastSku cannot match until a later success sets it
		// again.
		mLastSkuId = null;
	}

	/**
	 * Checks the scanned bin on the server. On success it stores binId and mBinName, then either
	 * checks the bin against the SKU's bound bins or submits directly. A failure, a parse error or
	 * a missing result keeps the user on the bin field.
	 */
	private boolean doBinEditInputEnter() {
		final String binNo = binEdit.getText().toString().trim();
		if (!StringUtil.isEmpty(binNo)) {
			List<Object> args = new ArrayList<Object>();
			args.add(binNo);
			CommonRequest.getCommonRequest("/app/wms/ToPack/ToPack.aspx",
					"CheckBin", args, this, new Handler(new Handler.Callback() {
						@Override
						public boolean handleMessage(Message msg) {
							Bundle da = msg.getData();
							boolean isSuccess = da.getBoolean("IsSuccess");
							if (!isSuccess) {
								DialogJst.showError(mBaseActivity,
										da.getString("errorMsg"),
										3);
								if (binEdit != null) {
									binEdit.setText("");
									setFocus(binEdit);
								}
								return false;
							}
							try {
								JSONObject json = JSONObject.parseObject(da
										.getString("returnValue"));
								if (json != null) {
									binId = json.getString("bin_id");
									// binNo comes from the field at the time of the call. The
									// response only supplies bin_id.
									mBinName = binNo;
									if (SkuUtil.isNeedCheckBin(mSkuInfo)) {
										checkBin();
									} else {
										submit();
									}
								} else {
									DialogJst.showError(mBaseActivity,
											"找不到仓位",
                                            3);
								}
							} catch (Exception e) {
								DialogJst.showError(mBaseActivity,
										e.getMessage(),
                                        3);
								if (binEdit != null) {
									binEdit.setText("");
									setFocus(binEdit);
								}
							}
							return false;
						}
					}));
		} else {
			showToast("仓位不能为空！");
		}
		return true;
	}

	/**
	 * Builds the single delete item, 90 dp wide, which the menu-item listener reaches as index 0.
	 */
	private SwipeMenuCreator creator = new SwipeMenuCreator() {

		@Override
		public void create(SwipeMenu menu) {
			SwipeMenuItem item5 = new SwipeMenuItem(getApplicationContext());
	        item5.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
	        item5.setWidth(DensityUtil.dp2px(90));
	        item5.setTitle("删 除");
	        item5.setTitleSize(18);
	        item5.setTitleColor(Color.WHITE);
	        menu.addMenuItem(item5);
		}
	};

	/**
	 * The raw text is passed on alongside the value formatted by Utility.formatSkuId, and
	 * checkSkuId must accept the formatted value. A serial code already in mSkuSNList, compared
	 * upper-cased, is rejected before any request is made.
	 */
	TextView.OnEditorActionListener mSkuEditActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (!isKeyEnter(actionId, event)) {
				return true;
			}

			String src = skuEdit.getText().toString().trim();

			String scanText = Utility.formatSkuId(skuEdit);
			if(!StringUtil.isEmpty(scanText)){
                if(checkSkuId(scanText)){
                    ErpOtherInActivity.this.scanText.setText(scanText);
                    if (_WMSSetting.SkuSnActivated
                            && mSkuSNList.contains(scanText.toUpperCase())) {
                        DialogJst.showError(ErpOtherInActivity.this,
                                "唯一码重复扫描", 3);
                        skuEdit.setText("");
                        return true;
                    }
                    msgTxt.setText("");
                    msgTxt.setVisibility(View.GONE);
                    loadSkuInfo(src, scanText);
                }
			}else{
                showToast("请输入商品编码");
                setFocusAndSetText(skuEdit, "");
            }

			return true;
		}
	};
    private String mLastSkuId;

	/**
	 * With no data, only request 121 (settings) is handled. The switches are always re-read, and
	 * the list is also reset when the io id switch changed, because reSet picks the first focus
	 * from isInputIoId.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(data == null){
            if(requestCode == 121){
                boolean isSkuAllowInputIoId = type.equals("sku") && mSp.getBoolean(mSpStr + "_io_id", false);
                if(isSkuAllowInputIoId != isInputIoId){
                    initSwitchShow();
                    reSet(false);
                }else{
                    initSwitchShow();
                }
            }
            return;
        }
		switch (requestCode) {
		case 100:

			// A warehouse chosen from the picker. Index and Wh_id both take the parsed id, and
			// only an id above 0 updates the label and empties the scan list through reSet(false).
			WhInfo info = (WhInfo) data.getSerializableExtra("wh_info");
			if (info == null) {
				return;
			}

			whUtil.activeWh = new WarehouseInfo();
			whUtil.activeWh.Index = whUtil.activeWh.Wh_id = StringUtil
					.str2int(info.wh_id);
			whUtil.activeWh.Name = info.name;
			whUtil.activeWh.Wh_type = info.wh_type;

			if (whUtil.activeWh.Index > 0) {
				whTxt.setText("当前：" + whUtil.activeWh.Name);
				reSet(false);
			}

			break;
		case 101:
			JSONObject outTypeObject = JSONObject.parseObject(data
					.getStringExtra("value"));
			outType = outTypeObject.getString("text");
			outTypeTxt.setText("当前：" + outType);
			outTypeValue.setText(outType);
			break;
		case 102:
			JSONObject outUserObject = JSONObject.parseObject(data
					.getStringExtra("value"));
			outUser = outUserObject.getString("text");
			outUserTxt.setText("当前：" + outUser);
			outUserValue.setText(outUser);
			break;
            // The scanned code is put in the SKU field, and onEditorAction(66) fires
            // mSkuEditActionListener with code 66 so the normal scan path runs.
            case 7:
                String id = data.getStringExtra("text");
                skuEdit.setText(id);
                skuEdit.onEditorAction(66);
                break;
            // A batch chosen for the first product view. Nothing happens unless produced_date is
            // non-empty. The batch id is formatted, the supplier is copied, the view shows the end
            // date, all three dates or two values depending on the settings, and then submit runs.
            case 110:
                Bundle extras = data.getExtras();
                if (extras != null) {
                    if (!StringUtil.isEmpty(extras.getString("produced_date"))) {
                        isChooseBatch = true;
                        this.batchId = extras.getString("batch_id");
                        this.producedDate = extras.getString("produced_date");
                        if (extras.containsKey("expiration_date")) {
                            this.expirationDate = extras
                                    .getString("expiration_date");
                        }
                        this.supplierId = extras.getInt("supplier_id");
                        this.supplierName = extras.getString("supplier_name");
                        this.batchId = Utility.formatSkuId(this.batchId);
                        this.gysEdit.setText(supplierName);
                        if (mSp.getBoolean("ENDDATE_PRODUCTDATE", false)) {
                            this.mProductView.setValue(this.batchId,
                                    extras.getString("end_date"));
                        } else if (JustSP.get().getBoolean(
                                "key_expiration_date", false)) {
                            this.mProductView.setValue(this.batchId,
                                    this.producedDate, this.expirationDate);
                        } else {
                            this.mProductView.setValue(this.batchId,
                                    this.producedDate);
                        }
                        submit();
                    } else {
                        break;
                    }
                }
                break;
            // A batch chosen for the destination view, accepted only with a non-empty
            // produced_date. After the values are stored and shown, by-each mode adds the item
            // with the preset count or 1, and other modes wait for a quantity.
            case 120:
                if (data.getExtras() != null) {
                    if (!StringUtil.isEmpty(data.getExtras().getString("produced_date"))) {
                        this.batchId = data.getExtras().getString("batch_id");
                        this.producedDate = data.getExtras().getString("produced_date");
                        if (data.getExtras().containsKey("expiration_date")) {
                            this.expirationDate = data.getExtras().getString("expiration_date");
                        }
                        this.supplierId = data.getExtras().getInt("supplier_id");
                        this.supplierName = data.getExtras().getString("supplier_name");
                        this.batchId = Utility.formatSkuId(this.batchId);
                        this.mEtGys.setText(supplierName);
                        isChooseBatch = true;
                        if (mSp.getBoolean("ENDDATE_PRODUCTDATE", false)) {
                            this.mProductViewDst.setValue(this.batchId,
                                    data.getExtras().getString("end_date"));
                        } else if (JustSP.get()
                                .getBoolean(
                                        "key_expiration_date",
                                        false)) {
                            this.mProductViewDst.setValue(this.batchId,
                                    this.producedDate, this.expirationDate);
                        } else {
                            this.mProductViewDst.setValue(this.batchId,
                                    this.producedDate);
                        }
                        if (isByEach) {
                            setQty(DecimalUtil.toBigDecimal(isZhuDefaultNum ? mEachUnit : 1));
                            setFocus(skuEdit, false);
                        }else {
                            setFocus(qtyEdit);
                            qtyEdit.setText("");
                            setFocus(skuEdit, false);
                        }
                    }
                    break;
                }
                break;
            // A SKU picked from the list. isChooseSkuCode makes loadSkuInfo skip the code chooser
            // for this load, and the raw-text argument is empty.
            case 105:

                String skuId = data.getStringExtra("skuid");
                if(!StringUtil.isEmpty(skuId))
                {
                	isChooseSkuCode = true;
                	skuEdit.setText(skuId);
                	loadSkuInfo("",skuId);
                }
                break;
            // The supplyId extra must pass isQty, with null treated as "". A bad id clears mEtGys
            // with an error.
            case 302:
                if(!StringUtil.isQty(StringUtil.getDefaultString(data.getStringExtra("supplyId"), ""))){
                    DialogJst.showError(mBaseActivity, "供应商编码异常，请重新选择供应商", 3);
                    setFocusAndSetTextNoDelay(mEtGys, "");
                } else {
                    searchGysDst(StringUtil.isQty(data.getStringExtra("supplyId")) ? Integer.valueOf(data.getStringExtra("supplyId")) : 0,
                            data.getStringExtra("name"), data.getStringExtra("supplyCode"));
                }
                break;
            // The same supplyId check, then searchGysProduct fills the first view's supplier.
            // Integer.valueOf runs only after isQty accepted the text.
            case 303:
                if(!StringUtil.isQty(StringUtil.getDefaultString(data.getStringExtra("supplyId"), ""))){
                    DialogJst.showError(mBaseActivity, "供应商编码异常，请重新选择供应商", 3);
                    setFocusAndSetTextNoDelay(gysEdit, "");
                } else {
                    searchGysProduct(Integer.valueOf(data.getStringExtra("supplyId")),
                            data.getStringExtra("name"), data.getStringExtra("supplyCode"));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sets the supplier from a list pick, then runs the same three checks as submit: batch number,
     * produced date, and expiration when that setting is on. It submits only when all pass. Any
     * exception clears the supplier field and puts focus back on it.
     */
    private void searchGysProduct(int supplyId, String name, String supplyCode) {
        try {
            supplierId = supplyId;
            gysEdit.setText(name);
            supplierName = gysEdit.getText().toString();
            if (mProductView.getVisibility() == View.VISIBLE && StringUtil.isEmpty(batchId)) {
                DialogJst.showError(mBaseActivity, "操作提示:生产批次号必须填写！", 3);
            } else if (mProductView.getVisibility() == View.VISIBLE
                    && producedDate.length() == 0) {
                DialogJst.showError(mBaseActivity, "操作提示:生产日期必须填写！", 3);
            } else if (mProductView.getVisibility() == View.VISIBLE
                    && JustSP.get().getBoolean("key_expiration_date", false)
                    && expirationDate.length() == 0) {
                DialogJst.showError(mBaseActivity, "操作提示:有效期至必须填写！", 3);
            } else {
                submit();
            }
        } catch (Exception e) {
            DialogJst.showError(mBaseActivity, e, 3);
            gysEdit.setText("");
            setFocus(gysEdit, true);
        }
    }

    /**
     * Destroys the recognizer and clears the destination view before the base teardown runs.
     */
    @Override
	protected void onDestroy() {
		mIatUtil.ofDestroy();
		mProductViewDst.reset();
		mLayoutGysDst.setVisibility(View.GONE);

		super.onDestroy();
	}

	/**
	 * Fetches the type options into config and tags each with its index and an empty value before
	 * they are passed as menuJson for request 101. A failure leaves config unchanged.
	 */
	private void loadOutTypeConfig() {
		JustRequestUtil.post(this, "/app/wms/otherOut/SetOutTypeAndUser.aspx", "LoadConfig",
				new ArrayList(), new RequestCallBack() {

					@Override
					public void onSuccess(Object result, String serException) {

						config = JSONArray.parseArray(result.toString());
						for (int i = 0; i < config.size(); i++) {
							config.getJSONObject(i).put("index", i);
							config.getJSONObject(i).put("value", "");
						}
					}

					@Override
					public void onFailure(int code, String msg) {

					}
				});
	}

	/**
	 * Fetches the user list into users and adds an index to each entry, for request 102.
	 */
	private void loadUsersConfig() {
		JustRequestUtil.post(this, "/app/wms/otherOut/SetOutTypeAndUser.aspx", "LoadCreatorNames",
				new ArrayList(), new RequestCallBack() {
					@Override
					public void onSuccess(Object result, String serException) {
						users = JSONArray.parseArray(result.toString());
						for (int i = 0; i < users.size(); i++) {
							users.getJSONObject(i).put("index", i);
						}
					}

					@Override
					public void onFailure(int code, String msg) {
					}
				});
	}

	/**
	 * Shows a confirm popup with the given text. Confirm runs submit and then closes the popup;
	 * cancel and the close icon only close it. The layout is inflated again on each call.
	 */
	protected void showConfirmWindow(String msg) {
		hideInputSoft(gysEdit);

		if (mMPopWindow == null) {
			mMPopWindow = new MPopWindow(view, this);
		}
		view = getLayoutInflater().inflate(R.layout.popu_confirm_weight, null);
		((TextView) view.findViewById(R.id.text_content)).setText(msg);
		view.findViewById(R.id.btn_commit).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						submit();
						mMPopWindow.dismiss();
					}
				});
		view.findViewById(R.id.btn_cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mMPopWindow.dismiss();
					}
				});
		view.findViewById(R.id.iv_cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mMPopWindow.dismiss();
					}
				});
		mMPopWindow.showPop(view, Gravity.CENTER, 0, 0);
	}

	/**
	 * Sets the destination supplier id and name from a list pick, then runs goQty. An exception
	 * clears the field and puts focus back on it.
	 */
	private void searchGysDst(int supplyId, String name, String supplyCode) {
		try {
			supplierId = supplyId;
			supplierName = name;
			mEtGys.setText(name);
			goQty();
		} catch (Exception e) {
			DialogJst.showError(mBaseActivity, e, 3);
			mEtGys.setText("");
			setFocus(mEtGys, true);
		}
	}

    /**
     * Rebuilds the scan list and adapter, clears the inputs, dates, supplier, step and both
     * product views, and picks the first focus by mode: pack number, outbound number in sku mode
     * with io id on, or else the SKU field. With clearAll false it keeps the scanned bin, the
     * serial set, the bin groups and the last SKU id.
     */
    private void reSet(boolean clearAll) {
        mSkuScan = new SkuScanBean(true);
        mAdapter = new ErpOtherInListViewAdapter(mBaseContext);
        listLayout.setAdapter(mAdapter);
        if (type.equals("pack")) {
            setFocus(packEdit);
        } else if (type.equals("sku")) {
        	if(isInputIoId) {
                setFocus(mEtIoId);
			} else {
                setFocus(skuEdit);
			}
        } else {
            setFocus(skuEdit);
        }
        // mSpinnerWhName may be null, so it is checked before the virtual warehouse is reset to
        // position 0. submit reads position 0 as "nothing selected".
        if (mLockWhView.mSpinnerWhName != null)
            mLockWhView.mSpinnerWhName.setSelection(0);
        setFocus(qtyEdit, false);
        msgTxt.setText("");
        msgTxt.setVisibility(View.GONE);
        skuEdit.setText("");
        mEtIoId.setText("");
        updateZhuView();
        if (clearAll) {
            resetLockBin();
            mSkuSNList.clear();
            mBinList.clear();
            mLastSkuId = null;
        }
        step = 0;
        supplierId = 0;
        batchId = "";
        producedDate = "";
        expirationDate = "";

        packEdit.setText("");
        scanText.setText("----");
        totalTxt.setText("入库清单");
        subPackQtyText.setText("");
        subPackQtyText.setVisibility(View.GONE);
        backup_edit.setText("");
        gysEdit.setText("");
        goodsNoTxt.setText("");
        isChooseBatch = false;
        mProductView.reset();
        mProductView.setVisibility(View.GONE);
        gysLayout.setVisibility(View.GONE);

        mLayoutGysDst.setVisibility(View.GONE);
        mProductViewDst.reset();
        mProductViewDst.setVisibility(View.GONE);
    }

	/**
	 * Queries where the SKU is stored. The scan text goes as SkuSn only when mSkuInfo is this same
	 * SKU and is serial-tracked. On success it shows the bins, sets mRecommendBinInfo, and calls
	 * goQty unless the SKU is batch-enabled, in which case the destination view asks for batch
	 * data first.
	 */
	private void getSkuBinInfoJson(final String skuScanText, final String skuId) {

		LoadSkuBinBean loadSkuBinBean = new LoadSkuBinBean();
		loadSkuBinBean.IsInit = true;
		loadSkuBinBean.SkuId = skuId;
		loadSkuBinBean.PackId = "";
		loadSkuBinBean.FromWarehouseType = "";
		loadSkuBinBean.IsPurchaseInAndToBin = false;
		if (mSkuInfo != null
				&& StringUtil.equalsIgnoreCase(
				mSkuInfo.SkuId, skuId)
				&& mSkuInfo.isSkuSn()) {
			loadSkuBinBean.SkuSn = skuScanText;
		}
		loadSkuBinBean.ToBinWhIds = mToBinWhIds;
		JustRequestUtil.postWebapi(this, 10005,
				"/webapi/WmsApi/SkuBinQuery/LoadAndCalcSkuBinInfos", loadSkuBinBean,
				new DataListener<SkuBinInfoWhIdBean>() {
					@Override
					public void onSuccess(int eventId,
										  BaseResponse<SkuBinInfoWhIdBean> baseResponse) {
						try {
							// A non-zero code clears the SKU field and shows the message. A null
							// data object stops the flow with a parse error.
							if (baseResponse.code != 0) {
								skuEdit.setText("");
								DialogJst.showError(mBaseActivity,
										baseResponse.msg,
                                        4);
							} else {
								SkuBinInfoWhIdBean data = baseResponse.data;

								if(data == null){
									DialogJst.showError(mBaseActivity, "返回信息解析失败，请重新扫描商品。", 4);
									return;
								}

								StringBuilder binText = new StringBuilder("所在仓位：");
								StringBuilder freezeText = new StringBuilder(); //冻结库存展示
								if (data.sku_bin_items == null || data.sku_bin_items.isEmpty()) {
									mRecommendBinInfo = data.bin;
								}else {
                                    if (data.sku_bin_items.get(0).SkuBinItemsWhId != null
                                            && !data.sku_bin_items.get(0).SkuBinItemsWhId.isEmpty()) {

                                        // mBinList is replaced only when the first group has
                                        // entries. With an empty result the earlier groups stay,
                                        // and checkBin still reads them.
                                        mBinList.clear();

                                        mBinList.addAll(data
                                                .sku_bin_items);
                                        // Each first-group entry is shown as bin and quantity
                                        // through bin_qty, joined by "、". For example, A1 with 3
                                        // and B2 with 5 give "所在仓位：" followed by the formatted A1,
                                        // "、" and the formatted B2. When the simplified-pack
                                        // settings apply to a bound "Bin" entry, only the bin name
                                        // is shown.
                                        for (int i = 0; mBinList
                                                .get(0).SkuBinItemsWhId.size() > i; i++) {
                                            SkuBinInfoWhIdBean.SkuItem item = mBinList
                                                    .get(0).SkuBinItemsWhId
                                                    .get(i);
                                            if (_WMSSetting.WmsSimplifyPack && !StringUtil.isEmpty(item.binType) && item.binType.equals("Bin") && _WMSSetting.IsOnlyShowBindBin) {
                                                binText.append(item.bin);
                                            }else{
                                                binText.append(String.format(
                                                        getString(R.string.bin_qty), item.bin, "" + item.qty));
                                            }

                                            if (i < mBinList.get(0).SkuBinItemsWhId.size() - 1) {
                                                binText.append("、");
                                            }

                                            // In bin mode with pack freeze on, entries with frozen
                                            // quantity above 0 are collected into a second text
                                            // after a two-space gap.
                                            if (_WMSSetting.IsOpenWmsPackFreeze && type.equals("bin") && DecimalUtil.greaterThanZero(item.freezeQty)) {
                                            	if (freezeText.length()>0) {
													freezeText.append("、");
												} else {
													freezeText.append("冻结库存：");
												}
                                                freezeText.append(String.format(getString(R.string.bin_qty), item.bin,
                                                        DecimalUtil.getShowBigDecimal(item.freezeQty)));
                                            }
                                            if (i == 0) {
                                                mRecommendBinInfo =  item.bin;
                                            }
                                        }
                                        if (freezeText.length()>0) {
                                            binText.append("  ");
                                            binText.append(freezeText);
                                        }
                                    }
                                }
								// The label is built as HTML, so bin_qty can carry markup.
								goodsNoTxt.setText(Html.fromHtml(binText.toString()));
								if (!isProducedBatch()) {
									goQty();
								}
							}
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int eventId,
										  BaseResponse<SkuBinInfoWhIdBean> baseResponse) {
						setFocusAndSetText(skuEdit, "");
						DialogJst.showError(mBaseActivity, baseResponse.msg,
                                4);
					}
				});
	}

	/**
	 * Loads the enabled warehouses into a new WarehouseHelper, skipping null entries, and makes
	 * GetFirstWh the active one. An empty list only shows an error, so the earlier helper stays.
	 * reSet(false) then empties the scan list.
	 */
	private void GetWarehouse() {

	    JustRequestUtil.post(this, "/app/wms/ToPack/ToBin.aspx", "GetEanbledWarehouses", new RequestCallBack<List<WhInfoWarehouse>>() {
            @Override
            public void onSuccess(List<WhInfoWarehouse> list, String extraMsg) {

                if(CommonUtil.isEmptyList(list)){
                    DialogJst.showError(mBaseActivity, "请先设置仓库后再进行操作!"
					, 2);
					return;
                }

                whUtil = new WarehouseHelper();
                for (WhInfoWarehouse warehouse:list) {
                    if(warehouse == null){
                        continue;
                    }
                    WarehouseInfo whInfo = new WarehouseInfo();

                    whInfo.Index =
                            whInfo.Wh_id =
                                    StringUtil.str2int(warehouse.WhId);
                    whInfo.Wh_type = warehouse.WhType;
                    whInfo.Name = warehouse.Name;

                    whUtil.WhList.add(whInfo);
                }

                WarehouseInfo activeWh = whUtil.GetFirstWh();

                // A first warehouse with an empty name leaves the label as just the prefix.
                if (!StringUtil.isEmpty(activeWh.Name)) {
                    whTxt.setText("当前：" + activeWh.Name);
                } else {
					whTxt.setText("当前：");
                }
                whUtil.activeWh = activeWh;
                reSet(false);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                DialogJst.showError(mBaseActivity, errMsg, 3);
            }
        });
	}

	/**
	 * Checks an outbound order number. Only a first result with status "WaitConfirm" (any case) is
	 * accepted. Its warehouse, when given, becomes the active one, which is why initSwitchShow
	 * disables the picker in this mode. Any rejection clears the number.
	 */
	private void loadIoIdInfo(String ioId) {
		List<Object> args = new ArrayList<>();
		JSONObject reqObj = new JSONObject();
		reqObj.put("io_id", ioId);
		args.add(reqObj.toJSONString());
		JustRequestUtil.post(this, "/app/wms/otherOut/OtherOut.aspx",
                "LoadOtherInList", args, new RequestCallBack<List<IoIdStatusInfoBean>>() {
					@Override
					public void onSuccess(List<IoIdStatusInfoBean> infoBeans, String s) {
						if (CommonUtil.isEmptyList(infoBeans) || infoBeans.get(0) == null) {
							DialogJst.showError(mBaseActivity, getResources().getString(R.string.error_msg), 3);
							mEtIoId.setText("");
							return;
						}
						if (!StringUtil.equalsIgnoreCase("WaitConfirm", infoBeans.get(0).status)) {
                            DialogJst.showError(mBaseActivity, "非待审核出库单", 3);
							mEtIoId.setText("");
                            return;
						}
                        WhInfoWarehouse whInfo = infoBeans.get(0).whInfo;
						if (whInfo != null) {
                            whUtil.activeWh = new WarehouseInfo();
                            whUtil.activeWh.Index =
                                    whUtil.activeWh.Wh_id =
                                            StringUtil.str2int(whInfo.WhId);
                            whUtil.activeWh.Name = whInfo.Name;
                            whUtil.activeWh.Wh_type = whInfo.WhType;
                            whTxt.setText("当前：" + whInfo.Name);
						}
						setFocus(skuEdit);
					}

					@Override
					public void onFailure(int errCode, String errMsg) {
						DialogJst.showError(mBaseActivity, errMsg, 3);
                        mEtIoId.setText("");
					}
				});
	}

    /**
     * Loads the SKU for the scan. A result with a null SkuInfo stops the flow. On failure both
     * Message and ErrorMsg are shown, with ErrorMsg taking the label when both are set. Exceptions
     * thrown while starting the request are shown as errors.
     */
    private void loadSkuInfo(final String skuScanTextBak, final String skuScanText) {
        try {
            CommonRequest.getSkuInfo(this, Scan.Incount, skuScanTextBak,
                    skuScanText, new CommonRequest.OnSkuLoadListener() {

                        @Override
                        public void onSkuLoaded(AjaxInfo skuInfo) {
                            if (skuInfo.IsSuccess) {
                                mSkuInfo = (SkuInfo) skuInfo.Obj;

                                if (mSkuInfo == null) {
                                    DialogJst.showError(mBaseActivity,
                                            "服务器返回数据异常，请退出重试",
                                            3);
                                    return;
                                }
                                // In sku and bin modes, with P2DSpeedFunction on and the mode's
                                // "_p2dsn" setting on, the SKU is stripped of every serial flag
                                // and the field shows the plain SkuId. It is then handled like any
                                // non-serial SKU.
                                if ((ErpOtherInActivity.this.type
                                        .equals("sku") || ErpOtherInActivity.this.type
                                        .equals("bin"))
                                        && WmsConfig.getInstance().getConfig().P2DSpeedFunction
                                        && JustSP.get().getBoolean(mSpStr + "_p2dsn")) {
                                    mSkuInfo.isSn = false;
                                    mSkuInfo.IsSkuSN = false;
                                    mSkuInfo.IsSerialNumber = false;
                                    skuEdit.setText(mSkuInfo.SkuId);
                                }
                                // 提示商品信息
                                showSkuInfo(mSkuInfo);
                                // Order of checks: an item that must be scanned by serial is
                                // rejected first. Then serial SKUs under control status 3 go
                                // through loadSkuSnBins. Then SKUs with several codes open the
                                // chooser (request 105), unless one was just chosen. Everything
                                // else goes on to checkEnable.
                                if (isNeedJudgeMustScanSN() && SkuUtil.isInvalidByInMustScanSn(mSkuInfo)) {
                                    DialogJst.showError(mBaseActivity,
                                            "开启进仓操作强制扫描唯一码，请扫描唯一码/序列号", 3);
                                    setFocusAndSetText(skuEdit, "");
                                } else if (mSkuInfo.isSkuSn() &&  WmsConfig.getInstance().getConfig().GetSkuSnControlStatus == 3) {
                                    loadSkuSnBins(mSkuInfo.srcScanTxt);
                                } else if (mSkuInfo.skuCodeItems != null &&  !mSkuInfo.skuCodeItems.isEmpty() && !isChooseSkuCode) {
                                    Intent intent = new Intent();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("skuCodeItems", "1");
                                    intent.putExtras(bundle);
                                    intent.setClass(ErpOtherInActivity.this, ErpSkuListActivity.class);
                                    // The code list is handed to the chooser through saveTempData,
                                    // not the intent. Only the flag "skuCodeItems" = "1" goes in
                                    // the bundle.
                                    JustSP.get()
                                            .saveTempData(
                                                    mSkuInfo.skuCodeItems
                                                            .toJSONString());
                                    startActivityForResult(intent, 105);
                                    setFocusAndSetText(skuEdit, "");
                                } else {
                                    isChooseSkuCode = false;
                                    checkEnable();
                                }

                            } else {
                            	if (!StringUtil.isEmpty(skuInfo.Message)) {
                                    setErrorInfo(skuInfo.Message);
                                    msgTxt.setText(skuInfo.Message);
                            	}
                            	if (!StringUtil.isEmpty(skuInfo.ErrorMsg)) {
                                    setErrorInfo(skuInfo.ErrorMsg);
                                    msgTxt.setText(skuInfo.ErrorMsg);
                            	}
                                msgTxt.setVisibility(View.VISIBLE);

                                skuEdit.setText("");
                                setFocus(skuEdit);
                                subPackQtyText.setText("");
                                subPackQtyText.setVisibility(View.GONE);
                            }
                        }
                    });
        } catch (Exception e) {
            DialogJst.showError(mBaseActivity, e, 4);
        }
    }

    /**
     * Asks which bins hold this serial. The reply maps scan text to bin, so a non-empty bin under
     * control status 3 blocks the inbound. An empty reply body ends the flow with no message.
     * Otherwise the flow goes on as in loadSkuInfo: the code chooser or checkEnable.
     */
    private void loadSkuSnBins(final String skuScanText) {
        List<String> args = new ArrayList<>();
        args.add(skuScanText);
        CommonRequest.loadSkuSnBins(this, args, new CommonRequest.OnCommonLoadListener() {
            @Override
            public void onCommonLoaded(AjaxInfo ajaxinfo) {
                if (ajaxinfo.IsSuccess) {
                    if (StringUtil.isEmpty(ajaxinfo.SrcReturnValue)) {
                        return;
                    }
                    JSONObject bins = JSONObject.parseObject(ajaxinfo.SrcReturnValue);
                    String bin = "";
                    if (!bins.isEmpty()) {
                        bin = StringUtil.getString(bins, skuScanText);
                    }
                    if (mSkuInfo.isSkuSn() && WmsConfig.getInstance().getConfig().GetSkuSnControlStatus == 3 && !StringUtil.isEmpty(bin)) {
                        DialogJst.showError(mBaseActivity, "唯一码/序列号 " + mSkuInfo.srcScanTxt + " 属于仓位" + bin + "，不允许操作",
                                3);
                        setFocusAndSetText(skuEdit, "");
                    } else if (mSkuInfo.skuCodeItems != null &&  !mSkuInfo.skuCodeItems.isEmpty() && !isChooseSkuCode) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("skuCodeItems", "1");
                        intent.putExtras(bundle);
                        intent.setClass(ErpOtherInActivity.this, ErpSkuListActivity.class);
                        JustSP.get()
                                .saveTempData(
                                        mSkuInfo.skuCodeItems
                                                .toJSONString());
                        startActivityForResult(intent, 105);
                        setFocusAndSetText(skuEdit, "");
                    } else {
                        isChooseSkuCode = false;
                        checkEnable();
                    }
                } else {
                    DialogJst.showError(mBaseActivity, ajaxinfo.ErrorMsg, 3);
                    setFocusAndSetText(skuEdit, "");
                }
            }
        });
    }



    /**
     * Stops on combo SKUs in sku mode, and on batch-enabled SKUs with a ShelfLife of 0 when the
     * end-date setting is on. It also refuses to mix serial and non-serial items in one list. Only
     * then does the io id check run.
     */
    private void analysisSkuInfo() {
		if ("sku".equalsIgnoreCase(type) && "combine".equalsIgnoreCase(mSkuInfo.sku_type)) {
            setFocusAndSetText(skuEdit, "");
			setErrorInfo("不支持组合装编码!");
			return;
		}

		if (isEndDate && _WMSSetting.EnableProducedBatch
				&& mSkuInfo.IsEnableProductionBatch
				&& mSkuInfo.ShelfLife == 0) {
			DialogJst.showError(mBaseActivity, "请先设置保质期",
                    3);
			mProductView.setDate("");
			return;
		}
		if (mSkuScan.getSkuList().size() > 0 && mSkuScan.isSkuSn() != mSkuInfo.isSkuSn()) {
			setErrorInfo("唯一码和非唯一码不能混合扫，请确认!");
			msgTxt.setText("唯一码和非唯一码不能混合扫，请确认!");
			msgTxt.setVisibility(View.VISIBLE);

			skuEdit.setText("");
			setFocus(skuEdit);
			subPackQtyText.setText("");
			subPackQtyText.setVisibility(View.GONE);
			return;
		}

        checkIoSkuIfNeed();
	}

	/**
	 * Writes the SkuId into the field and makes it the active SKU. A different SKU clears the bin
	 * input unless the bin is locked. Batch-enabled SKUs open the destination view, with a
	 * supplier row when ProducedBatchWarehouseRules is 2, before the bin query runs.
	 */
	private void analysisSkuInfoInner() {
		skuEdit.setText(mSkuInfo.SkuId);
        mSkuInfo.IsSkuSN = mSkuInfo.isSkuSn();
		mSkuScan.activeSkuInfo = mSkuInfo;
		if (!StringUtil.equalsIgnoreCase(mSkuInfo.SkuId, mLastSkuId)
				&& !isLockBin) {
			binEdit.setText("");
		}

		mProductView.setBatchEnableAndFormat(mSkuInfo.IsEnableProductionBatch,
				mSkuInfo.ProductionBatchFormat,
				mSkuInfo.ExpirationDateFormat);
		packnoTxt.setText("");
		if (!isLockBin) {
			playEnd();
		}

		// For batch SKUs the bin query still runs, but getSkuBinInfoJson skips goQty. The quantity
		// comes after the batch, through judgeSetFocusDst or request 120.
		if (isProducedBatch()) {
			mProductViewDst.initOpen();
			if (_WMSSetting.ProducedBatchWarehouseRules == 2) {
				mEtGys.setText("");
				mEtGys.setVisibility(View.VISIBLE);
				mLayoutGysDst.setVisibility(View.VISIBLE);
			}

			mProductViewDst.setIsChoose(true);
			setFocus(skuEdit, false);
			mProductViewDst.setVisible();
			if (isBatchIdUnable()) {
				mProductViewDst.hideBatchEdit();
			} else {
				setFocus(mProductViewDst.getBatchIdEditer());
			}

			mProductViewDst.setEnable(true);
		}
		getSkuBinInfoJson(mSkuInfo.ScanSkuId, mSkuInfo.SkuId);
	}
    // 是否是生产批次商品
    private boolean isProducedBatch() {
        return ((!_WMSSetting.PackActivated && _WMSSetting.EnableProducedBatch && !_WMSSetting.IsForcedClosureBatch && type
                .equals("sku"))
                || (isProducedBatchByDefaultPack() && (type
                .equals("sku") || type.equals("bin"))))
                && mSkuInfo.IsEnableProductionBatch;
    }

    /**
     * Without io id input the SKU goes on at once. With it, the server must confirm the SKU is on
     * the entered order. A successful reply with data false stops the flow and shows no message.
     */
    private void checkIoSkuIfNeed() {
    	if(!isInputIoId) {
            analysisSkuInfoInner();
            return;
		}
        BaseReqBean reqBean = new BaseReqBean(new IoSkuCheckReq(mSkuInfo.SkuId, mEtIoId.getText().toString().trim()));
        JustRequestUtil.postWebapi(this, "webapi/WmsApi/OtherOut/CheckInoutSkuId", reqBean,
                new DataListener<Boolean>() {
					@Override
					public void onSuccess(int eventId, BaseResponse<Boolean> baseResponse) {
						if (baseResponse.isSuccess() && baseResponse.hasData()) {
                            if (baseResponse.data) {
                                analysisSkuInfoInner();
                            }
                        } else {
                            DialogJst.showError(mBaseActivity, baseResponse.msg, 3);
                            setFocusAndSetText(skuEdit, "");
                        }
					}

					@Override
					public void onFailure(int eventId, BaseResponse<Boolean> baseResponse) {
						DialogJst.showError(mBaseActivity, baseResponse.msg, 3);
                        setFocusAndSetText(skuEdit, "");
					}
				});
    }

    /**
     * Serial SKUs always count 1 and are added to mSkuSNList. In by-each mode a non-serial SKU
     * counts mEachUnit when the preset is on, or 1. With ProducedBatchSkuPack, a SubPackQty above
     * 0 replaces that count, so SubPackQty 12 adds 12 whatever the preset is.
     */
    private void goQty() {
        // 唯一码商品或逐件扫描 直接加数量
        if (mSkuInfo.isSkuSn() || isByEach) {
        	BigDecimal qty = DecimalUtil.toBigDecimal(!mSkuInfo.isSkuSn() && isZhuDefaultNum ? mEachUnit : 1);

            // With ProducedBatchSkuPack, a positive SubPackQty replaces a non-SN count.
            if (!mSkuInfo.isSkuSn() && WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && mSkuInfo.SubPackQty > 0) {
                qty = DecimalUtil.toBigDecimal(mSkuInfo.SubPackQty);
            }
            if(mSkuInfo.isSkuSn()){
                mSkuSNList.add(mSkuInfo.srcScanTxt.toUpperCase());
            }
            setQty(qty);
            // 需要填写数量
        } else {
            // A positive scanQty from the scan is used directly. Otherwise the quantity is left
            // for the user, and for sub-pack SKUs the "X n" label is shown for checkQty to read.
            if (DecimalUtil.greaterThanZero(mSkuInfo.scanQty)) {
                qtyEdit.setText(DecimalUtil.getShowBigDecimal(mSkuInfo.scanQty));
                setQty(mSkuInfo.scanQty);
            } else {
                setFocus(qtyEdit);
                qtyEdit.setText("");
                setFocus(skuEdit, false);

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

	/**
	 * EnableString "-1" marks the SKU as disabled. The user must confirm before analysisSkuInfo
	 * runs, and cancelling clears the field.
	 */
	private void checkEnable() {
		if (TextUtils.equals(mSkuInfo.EnableString, "-1")) {
			skuEnableTip(new DialogJst.OnActionListener() {

				@Override
				public void onConfirm() {
					analysisSkuInfo();
				}

				@Override
				public void onCancel() {
                    setFocusAndSetText(skuEdit, "");
				}
			});
		} else {
			analysisSkuInfo();
		}
	}

	private void skuEnableTip(final DialogJst.OnActionListener callback) {

		DialogJst.sendConfrimMessage(this, "商品禁用，是否继续操作？",
				new DialogJst.OnActionListener() {

					@Override
					public void onConfirm() {
						callback.onConfirm();
					}

					@Override
					public void onCancel() {
						callback.onCancel();
					}
				});
	}

    /**
     * Multiplies the typed quantity by the number in the "X n" label when that label is set. For
     * example, 3 with "X 12" gives 36.
     */
    private void checkQty(BigDecimal qty) {
        if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && subPackQtyText.getText().length() > 0) {
            qty = DecimalUtil.multiply(qty,
                    subPackQtyText.getText().toString().replace("X ", ""));
        }
        setQty(qty);
    }
    // 设置数量
    private void setQty(BigDecimal qty) {
        if (DecimalUtil.smallerAndEqualZero(qty)
                || DecimalUtil.greaterThan(qty, DecimalUtil.MaxInputCount)) {
            msgTxt.setText(R.string.err_number_out);
            msgTxt.setVisibility(View.VISIBLE);
            qtyEdit.setText("");

            setFocus(qtyEdit);
            return;
        }

        // 如果扫商品列表为唯一码列表 数量只支持填一
        if (mSkuScan.isSkuSn() && !DecimalUtil.equalTo(qty, 1)) {
            msgTxt.setText("唯一码数量必须是1");
            msgTxt.setVisibility(View.VISIBLE);
            setFocus(qtyEdit);
            qtyEdit.setText("1");
            return;
        }

        if (mSkuScan.activeSkuInfo == null) {
            msgTxt.setText("尚未获取商品!");
            msgTxt.setVisibility(View.VISIBLE);
            setFocus(skuEdit);
            return;
        } else {
            msgTxt.setText("");
            msgTxt.setVisibility(View.GONE);
        }
        mSkuScan.activeSkuInfo.Qty = qty;
        // 设置商品 批次/生产日期/供应商
        if (_WMSSetting.EnableProducedBatch
                && mSkuScan.activeSkuInfo.IsEnableProductionBatch) {
            mSkuScan.activeSkuInfo.BatchId = batchId;
            mSkuScan.activeSkuInfo.producedDate = producedDate;
            if (JustSP.get().getBoolean(
                    "key_expiration_date", false)) {
                mSkuScan.activeSkuInfo.expirationDate = expirationDate;
            }
            mSkuScan.activeSkuInfo.SupplierId = supplierId;
            mSkuScan.activeSkuInfo.SupplierName = supplierName;
        }

        // 追加商品到扫描商品集合
        mSkuScan.appendSkuInfo(mSkuScan.activeSkuInfo);
        // 刷新商品列表
        notifyList();
        // 按仓位 锁定按钮选中的情况下
        if (type.equalsIgnoreCase("bin")) {
            if (isLockBin && !StringUtil.isEmpty(binId)) {
                mSkuScan.activeSkuInfo = null;
            }
        } else {
            mSkuScan.activeSkuInfo = null;
        }
        totalTxt.setText("入库清单（"
                + DecimalUtil.getShowBigDecimal(mSkuScan
                .getSumQty()) + "）");
        if (type.equalsIgnoreCase("bin")) {
            if (checkLastSku()) {
                submit();
            } else {
                setFocusAndSetText(binEdit, "");
                fillRecommendBinInfo();
            }
        } else {
            // Outside bin mode, each item clears the batch state and the destination view, then
            // returns focus to the SKU field after a 200 delay.
            updateZhuView();
            skuEdit.setText("");
            batchId = "";
            producedDate = "";
            expirationDate = "";
            supplierId = 0;
            supplierName = "";
            mProductViewDst.reset();
            mProductViewDst.setVisibility(View.GONE);
            mLayoutGysDst.setVisibility(View.GONE);

            setFocusAndSetText(skuEdit, "", 200);
            subPackQtyText.setText("");
            subPackQtyText.setVisibility(View.GONE);
        }
        // Offers to submit once the list reaches 1000 entries.
        checkLimitNumDialog();
    }

    @Override
    public void onClick(View v) {
        // 按仓位按钮
        if (v == binSelectBtn) {
            // The warehouse picker needs a loaded list. The result comes back as request 100.
            if (whUtil == null || whUtil.WhList == null
                    || whUtil.WhList.size() == 0) {
                showToast("请先设置仓库后再进行操作!");
                return;
            }
            RouterUtil.startActivityForResult(this, "/wms/whidchoose?type=1",
                    100);
        } else if (v == mSkuScanBtn) {
            // Opens the camera scanner. The result comes back as request 7.
            RouterUtil.gotoZxing(mBaseActivity, 7);
        } else if (v == submitBtn) {
            submit();
        } else if (v == resetBtn) {
            // Confirmation leads to reSet(true), which drops the list, the bin and the serial set.
            DialogJst.sendConfrimMessage(mBaseActivity, "是否重置？",
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            reSet(true);
                        }
                    });
        } else if (v == btn_speech) {
        	if (PermissionsUtil.checkAudioPermission(this)) {
        		mIatUtil.ofSpeechRecord();
			}
        } else if (v == outTypeBtn) {
			Intent intent = new Intent();
			Bundle bl = new Bundle();
			bl.putString("title", "选择入库类型");
			// Opens the option picker with the loaded lists, or "" if they are not loaded yet. The
			// result is 101 for the type and 102 for the user.
			bl.putString("menuJson",
					config != null ? config.toJSONString() : "");
			intent.setClass(this, ErpResultListActivity.class);
			intent.putExtras(bl);
			startActivityForResult(intent, 101);

		} else if (v == outUserBtn) {
			Intent intent = new Intent();
			Bundle bl = new Bundle();
			bl.putString("title", "选择出入库人员");
			bl.putString("menuJson", users != null ? users.toJSONString() : "");
			intent.setClass(this, ErpResultListActivity.class);
			intent.putExtras(bl);
			startActivityForResult(intent, 102);
        } else if (v == mLlSelectSku) {
            // Bin mode uses the routed SKU list. Other modes pass the active warehouse id, or ""
            // when none is set. Both return as request 105.
            if (type.equals("bin")) {
				RouterUtil.startActivityForResult(this, "/mobile/skulist" + "?from=incount&hidePrice=true", 105);
			}else{
				Intent intent = new Intent();
				Bundle bl = new Bundle();
				bl.putString("wh_id", whUtil.activeWh != null ? String.valueOf(whUtil.activeWh.Wh_id) : "");
				intent.putExtras(bl);
				intent.setClass(this, ErpSkuListActivity.class);
				startActivityForResult(intent, 105);
			}

        } else if (v == mTvBySku) {
        	if (!isByIId) return;
        	isByIId = false;
        	initByStatus();
        	notifyList();
        } else if (v == mTvByIId) {
        	if (isByIId) return;
        	isByIId = true;
        	initByStatus();
        	notifyList();
        }
	}

    /**
     * Highlights whichever of the two grouping tabs matches isByIId.
     */
    private void initByStatus() {
    	if (isByIId) {
    		mTvByIId.setSelected(true);
    		mTvBySku.setSelected(false);
    	}else {
    		mTvByIId.setSelected(false);
    		mTvBySku.setSelected(true);
    	}
    }

	private long mOtherInStart = 0;

	/**
	 * Posts the whole scan list in one request. A call made while a request is pending returns and
	 * keeps the flag set only while less than 3000 ms have passed since the last request, so a
	 * later call can get through. Before posting it checks, in order: inbound type, an empty list,
	 * a virtual warehouse when locking is on, an active warehouse, and the first product view's
	 * batch, produced date and expiration.
	 */
	private void submit() {
		mOtherInStart = System.currentTimeMillis();
		if (isLoading.get()) {
			// 请求中：3秒内保持加载状态，超时后解除
			isLoading.set(System.currentTimeMillis() - mLastLoadTime < 3000);
			return;
		}

		if(_WMSSetting.OtherInoutTypeMust && TextUtils.isEmpty(outType)){
			ToastUtil.getInstance().showToast("入库类型必须维护");
			return;
		}
		if (mSkuScan.getSkuList().size() == 0) {
			showToast("暂无填写数据");
			return;
		}

        int position = mLockWhView.mSpinnerWhName.getSelectedItemPosition();
        if(position == 0 && isInputLock){
			showToast("请选择虚拟仓");
			return;
		}

		HashMap<String, String> skuScanTxt = mSkuScan.getSnSku();

		HashMap<String, BigDecimal> othersAndSkuQty = mSkuScan.getSkuQty();

		if (whUtil.activeWh == null) {
			showToast("仓库信息为空，不能提交");
			return;
		}
		if (mProductView.getVisibility() == View.VISIBLE && StringUtil.isEmpty(batchId)) {
			DialogJst.showError(mBaseActivity, "操作提示:生产批次号必须填写！", 3);
		} else if (mProductView.getVisibility() == View.VISIBLE && producedDate.length() == 0) {
			DialogJst.showError(mBaseActivity, "操作提示:生产日期必须填写！", 3);
		} else if (mProductView.getVisibility() == View.VISIBLE
				&& JustSP.get().getBoolean("key_expiration_date", false)
				&& expirationDate.length() == 0) {
			DialogJst.showError(mBaseActivity, "操作提示:有效期至必须填写！", 3);
		} else {

			JSONObject inArg = new JSONObject();
			inArg.put("pack_id", packEdit.getText().toString());
			inArg.put("bin_name", mBinName);
			inArg.put("wh_id", whUtil.activeWh.Wh_id);

			// Item quantities and serials go as JSON strings inside the JSON argument, with null
			// when the map is null.
			inArg.put("item_arg", othersAndSkuQty == null ? null : JSONObject.toJSONString(othersAndSkuQty));

			// Because && binds tighter than ||, per-item batch info is sent when (pack is off,
			// produced batch is on and not force-closed) or (default-pack batches are on and the
			// mode is sku).
			if ((!_WMSSetting.PackActivated
					&& _WMSSetting.EnableProducedBatch
					&& !_WMSSetting.IsForcedClosureBatch || isProducedBatchByDefaultPack()
					&& TextUtils.equals(type, "sku"))) {
				JSONArray itemBatchInfoArr = new JSONArray();
				for (SkuInfo skuInfo : mSkuScan.getSkuList()) {
					JSONObject itemBatchInfo = new JSONObject();
					itemBatchInfo.put("batch_id", skuInfo.BatchId);
					itemBatchInfo.put("produced_date",
							skuInfo.producedDate);
					itemBatchInfo.put("expirationDate",
							skuInfo.expirationDate);
					itemBatchInfo.put("supplier_id", skuInfo.SupplierId);
					itemBatchInfo.put("sku_id", skuInfo.SkuId);
					itemBatchInfo.put("qty", skuInfo.Qty);
					itemBatchInfoArr.add(itemBatchInfo);
				}
				inArg.put("itemBatchInfo", JSONObject.toJSONString(itemBatchInfoArr));
			}
			inArg.put("skusn_arg", skuScanTxt == null ? null : JSONObject.toJSONString(skuScanTxt));
			inArg.put("to_pack", TextUtils.equals(type, "pack"));
			inArg.put("to_bin", TextUtils.equals(type, "bin"));
			inArg.put("remark", backup_edit.getText().toString());
			if (isInputType)
				inArg.put("out_type", outTypeValue.getText().toString());
			if (isInputUser)
				inArg.put("out_user", outUserValue.getText().toString());
            if (isInputIoId)
                inArg.put("io_id", mEtIoId.getText().toString().trim());

			// The screen-level batch, produced date and supplier are always sent. The expiration
			// is sent only when its setting is on or a batch was picked from a list.
			inArg.put("batchId", batchId);
			inArg.put("producedDate", producedDate);
			if (JustSP.get().getBoolean("key_expiration_date", false) || isChooseBatch) {
				inArg.put("expirationDate", expirationDate);
			}
			inArg.put("supplierId", supplierId);
            inArg.put("isBatch", true);
            // In bin mode, a default-pack batch SKU always sends step "1". Otherwise the current
            // step is sent.
            inArg.put("step", (isProducedBatchByDefaultPack() && mSkuInfo != null && mSkuInfo.IsEnableProductionBatch)
					&& TextUtils.equals(type, "bin") ? "1" : step);
            // The virtual warehouse is looked up by the spinner position read above, and only when
            // the id list is not empty.
            if (isInputLock) {
				if (mLockWhView.mLockWhIdList.size() > 0) {
					inArg.put("lockWhId", mLockWhView.mLockWhIdList.get(position));
				}
			}

			List<Object> args2 = new ArrayList<>();
			args2.add(inArg.toJSONString());

            HashMap<String, String> mapParams = new HashMap<>();
            mapParams.put("uuid", uuid);

            isLoading.set(true);
            mLastLoadTime = System.currentTimeMillis();
            JustRequestUtil.post(this, "/app/wms/OtherInOut/OtherInCount.aspx", "NewOtherInJSON",
                    args2, mapParams, new RequestCallBack<JSONObject>() {
                        @Override
                        public void onSuccess(final JSONObject result, String serException) {
                            // The reply is handled in three ways: a "Code" means batch data is
                            // needed, a "Date" means an existing batch is offered, and anything
                            // else is success.
                            isLoading.set(false);
                            step = 0;
                            if (result.containsKey("Code")) {
                                String errorCode = result.getString("Code");
                                // Code "2" first asks whether to enter batch data. Declining does
                                // nothing more. Any other code opens batch entry at once.
                                if (errorCode.equalsIgnoreCase("2")) {
                                    DialogJst.sendConfrimMessage(ErpOtherInActivity.this, "当前仓位商品没有批次信息，是否输入批次信息?",
                                            new Handler() {
                                                @Override
                                                public void handleMessage(Message msg) {

                                                    super.handleMessage(msg);
                                                    goProductView();
                                                }
                                            },
                                            new Handler() {
                                                @Override
                                                public void handleMessage(Message msg) {

                                                    super.handleMessage(msg);
                                                }
                                            });
                                } else {
                                    goProductView();
                                }
                            } else if (result.containsKey("Date")) {
                                // 商品成功 提示生产日期信息
                                String msg = "已有";
                                if (!StringUtil.isEmpty(result.getString("BatchId"))) {
                                    msg += "生产批次号：" + result.getString("BatchId") + ", ";
                                }
                                if (!StringUtil.isEmpty(result.getString("Date"))) {
                                    if (result.getString("Date").contains(
                                            " ")) {
                                        msg += "生产日期："
                                                + result.getString("Date").substring(
                                                0,
                                                result.getString("Date").indexOf(
                                                        " ")) + ", ";
                                    } else {
                                        msg += "生产日期：" + result.getString("Date");
                                    }
                                }
                                if (!StringUtil.isEmpty(result.getString("ExpirationDate"))) {
                                    if (result.getString("ExpirationDate").contains(
                                            " ")) {
                                        msg += "有效期至："
                                                + result.getString("ExpirationDate").substring(
                                                0,
                                                result.getString("ExpirationDate").indexOf(
                                                        " ")) + ", ";
                                    } else {
                                        msg += "有效期至：" + result.getString("ExpirationDate") + ", ";
                                    }
                                }
                                if (!StringUtil.isEmpty(result.getString("SupplierName")) &&
                                        _WMSSetting.ProducedBatchWarehouseRules == 2) {
                                    msg += "供应商名称：" + result.getString("SupplierName") + ", ";
                                }
                                msg += "是否采用此生产批次?";
                                DialogJst.sendConfrimMessage(ErpOtherInActivity.this, msg,
                                        new Handler() {
                                            @Override
                                            public void handleMessage(Message msg) {
                                                super.handleMessage(msg);
                                                // Accepting takes the offered dates and batch (and
                                                // the supplier under rule 2) and sets step to 1,
                                                // then resubmits. This branch reads "Date" without a
                                                // null check.
                                                if (result.getString("Date").contains(" ")) {
                                                    producedDate = result.getString("Date").substring(
                                                            0,
                                                            result.getString("Date").indexOf(" "));

                                                } else {
                                                    producedDate = result.getString("Date");
                                                }
                                                if (_WMSSetting.ProducedBatchWarehouseRules == 2) {
                                                    supplierId = result.getInteger("SupplierId");
                                                }

                                                if (result.containsKey("ExpirationDate")
                                                        && !StringUtil.isEmpty(result.getString("ExpirationDate"))) {
                                                    expirationDate = result.getString("ExpirationDate").contains(" ") ?
                                                            result.getString("ExpirationDate").substring(
                                                                    0,
                                                                    result.getString("ExpirationDate").indexOf(" ")) :
                                                            result.getString("ExpirationDate");
                                                }

                                                batchId = result.getString("BatchId");
                                                step = 1;
                                                submit();
                                            }
                                        },
                                        new Handler() {
                                            @Override
                                            public void handleMessage(Message msg) {
                                                super.handleMessage(msg);
                                                // Declining returns to the bin field and may prefill
                                                // the recommended bin.
                                                setFocus(binEdit);
                                                fillRecommendBinInfo();
                                            }
                                        });
                            } else {
                                mProductView.setVisibility(View.GONE);
                                gysLayout.setVisibility(View.GONE);
                                mProductView.reset(false);
                                batchId = "";
                                producedDate = "";
                                expirationDate = "";
                                // Remembering this SKU lets checkLastSku auto-submit the next scan
                                // of the same SKU in bin mode. In bin mode without the lock, the
                                // "onshelf_samesku_change_bin" setting clears the bin first.
                                if (mSkuInfo != null) {
                                    mLastSkuId = mSkuInfo.SkuId;
                                }
                                mSkuScan.activeSkuInfo = null;
                                if (type.equalsIgnoreCase("bin") && !isLockBin) {
                                    if (JustSP.get().getBoolean(
                                            "onshelf_samesku_change_bin", false)) {
                                        resetLockBin();
                                    }
                                }
                                // reSet(false) after success keeps the bin, the serial set and the
                                // last SKU. It empties the list that was just sent.
                                reSet(false);
                                if (result.containsKey("pack_id")) {
                                    packnoTxt.setText(result.getString("pack_id"));
                                }
                                playEnd();
                                ToastUtil.getInstance().showToast("执行成功！");
                                if (mOtherInStart > 0) {
                                    UMengEvent.otherInSku(
                                    		Math.abs(System.currentTimeMillis() - mOtherInStart));
                        			mOtherInStart = 0;
                                }
                            }
                        }

                        @Override
                        public void onFailure(int errCode, String errMsg) {
                            isLoading.set(false);
                            DialogJst.showError(mBaseActivity, errMsg, 3);
                        }
                    });
		}
	}

    /**
     * In SKU grouping the row position is the list index, since each entry has one row. In iid
     * grouping every entry whose iid matches, ignoring case, is removed. Matches are collected
     * first, so the list is not changed while it is being iterated.
     */
    private void removeList(final int position) {

        DataWrapperItem dataWrapperItem = mAdapter.getItemData(position);

        if (dataWrapperItem == null) {
            return;
        }

        // 0为商品 下标对应集合中的数据，否则为iid
        if (dataWrapperItem.type == 0) {

            mSkuScan.removeSkuInfo(position);
        } else {
            IIdBean iIdBean = (IIdBean) dataWrapperItem.data;

            List<SkuInfo> skuInfos = new ArrayList<>();
            for (SkuInfo skuInfo : mSkuScan.getSkuList()) {
                if (StringUtil.equalsIgnoreCase(skuInfo.getIId(), iIdBean.iid)) {
                    skuInfos.add(skuInfo);
                }
            }

            for (SkuInfo skuInfo : skuInfos) {
                mSkuScan.removeSkuInfo(skuInfo);
            }
        }

        notifyList();
        totalTxt.setText("入库清单（"
                + DecimalUtil.getShowBigDecimal(mSkuScan
                .getSumQty()) + "）");

    }

    /**
     * iid rows are built by summing quantities of entries whose iid matches, ignoring case. For
     * example, iids "X" with 2 and "x" with 3 give one row "X" with 5. The first spelling met is
     * kept.
     */
    private void notifyList() {
        List<SkuInfo> skuList = mSkuScan.getSkuList();
        if (isByIId) {
            List<DataWrapperItem> dataWrapperItems = new ArrayList<>();
            for (SkuInfo skuInfo : skuList) {
                boolean hasFind = false;
                for (DataWrapperItem dataWrapperItem : dataWrapperItems) {
                    IIdBean iIdBean = (IIdBean) dataWrapperItem.data;
                    if (StringUtil.equalsIgnoreCase(iIdBean.iid, skuInfo.getIId())) {
                        iIdBean.qty = DecimalUtil.add(iIdBean.qty, skuInfo.Qty);
                        hasFind = true;
                    }
                }

                if (!hasFind) {
                    IIdBean iidBean = new IIdBean();
                    iidBean.iid = skuInfo.getIId();
                    iidBean.qty = skuInfo.Qty;
                    dataWrapperItems.add(new DataWrapperItem(1, iidBean));
                }
            }
            mAdapter.changeListData(dataWrapperItems, isBatchIdUnable(), isDateUnable());
        } else {
            List<DataWrapperItem> dataWrapperItems = new ArrayList<>();
            for (SkuInfo skuInfo : skuList) {
                dataWrapperItems.add(new DataWrapperItem(0, skuInfo));
            }
            mAdapter.changeListData(dataWrapperItems, isBatchIdUnable(), isDateUnable());
        }
    }

    /**
     * Leaving asks for confirmation only in pack and sku modes while unsent items exist. Bin mode
     * and other modes close at once.
     */
    @Override
	public void finish() {
		if ((type.equals("pack") || type.equals("sku"))
				&& mSkuScan.getSkuList().size() > 0) {
			DialogJst.sendConfrimMessage(this, "发现有未提交的入库记录，是否确认退出？",
					new DialogJst.OnActionListener() {

						@Override
						public void onConfirm() {
							ErpOtherInActivity.super.finish();
						}

						@Override
						public void onCancel() {
						}
					});
		} else {
			super.finish();
		}
	}

	/**
	 * Applies only in bin mode, with the default-bin display config and the "key_fill_recom_bin"
	 * preference both on. A suggested value that CommonRequest.isBin rejects clears the field
	 * instead.
	 */
	private void fillRecommendBinInfo() {
        if("bin".equals(type) && WmsConfig.getInstance().getConfig().IsPDADisplayShelveDefaultBin &&
                JustSP.get().getBoolean("key_fill_recom_bin", false)){
            if(!TextUtils.isEmpty(mRecommendBinInfo) && CommonRequest.isBin(mRecommendBinInfo)){
                binEdit.setText(mRecommendBinInfo);
                binEdit.selectAll();
            } else {
                binEdit.setText("");
            }
        }
	}

	/**
	 * The scanned bin must match a bin bound to the SKU. Only the first group of mBinList is
	 * read; the loop stops at the entry matching the scanned bin, and with no match binNo holds
	 * that group's last entry. An empty binNo lets any bin through.
	 */
	private void checkBin() {
		String binNo = "";
		if (mBinList.size() > 0
				&& mBinList.get(0).SkuBinItemsWhId != null
				&& mBinList.get(0).SkuBinItemsWhId.size() > 0) {
			for (int i = 0; i < mBinList.get(0).SkuBinItemsWhId.size(); i++) {
				binNo = mBinList.get(0).SkuBinItemsWhId.get(i).bin;
				if (StringUtil.equalsIgnoreCase(mBinName, binNo)) {
					break;
				}
			}
		}
		// For example, with bound bins A1 and B2, scanning B2 stops the loop on B2 and submits.
		// Scanning C3 leaves binNo as B2 and is refused.
		if (StringUtil.isNotEmpty(binNo)
				&& !StringUtil.equalsIgnoreCase(mBinName, binNo)) {
			showToast("当前仓位与绑定仓位不一致，不允许操作！");
			setFocusAndSetText(binEdit, "");
		} else {
			submit();
		}
	}

    /**
     * Allows an automatic submit after setQty in bin mode. A bin must be set, and either the lock
     * is on, or the SKU matches the last one submitted and the same-SKU-change-bin setting is off.
     */
    private boolean checkLastSku() {
        return !StringUtil.isEmpty(binId)
        		&& (isLockBin || (mSkuInfo != null && StringUtil.equalsIgnoreCase(mLastSkuId, mSkuInfo.SkuId)
        		&& !JustSP.get().getBoolean("onshelf_samesku_change_bin", false)));
    }

    /**
     * Opens the first product view for batch entry. step becomes 1 and the supplier row shows only
     * under rule 2. When the batch id cannot be entered, the batch field is hidden; otherwise it
     * gets focus.
     */
    private void goProductView() {
        step = 1;
		gysLayout.setVisibility(View.GONE);
		mProductView.initOpenAndReset();
		if (_WMSSetting.ProducedBatchWarehouseRules == 2) {
			gysLayout.setVisibility(View.VISIBLE);
		}
		mProductView.setIsChoose(true);
		mProductView.setVisible();
		if (isBatchIdUnable()) {
			mProductView.hideBatchEdit();
		} else {
			setFocus(mProductView.getBatchIdEditer());
		}
	}

    /**
     * Only with the item limit config on and outside bin mode. From 1000 entries on, each added
     * item shows the prompt again. Confirming submits, and the prompt has no cancel handler.
     */
    private void checkLimitNumDialog() {
        if (WmsConfig.getInstance().getConfig().IsInoutItemLimitCount &&
                !"bin".equals(type) && mSkuScan.getSkuList().size() >= 1000) {
            String msg = getString(R.string.data_list_limit_num_and_bill);
            DialogJst.sendConfrimMessage(this, msg, "提交",
                    false, new DialogJst.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            submit();
                        }
                    });
        }
    }

    /**
     * Bin mode forces serial scans when either of two configs is on. Sku mode forces them only
     * under PurchaseInMustScanSN. Pack mode never does.
     */
    private boolean isNeedJudgeMustScanSN() {
        return (type.equals("bin") && (WmsConfig.getInstance().getConfig().PurchaseInMustScanSN || WmsConfig.getInstance().getConfig().IsForceScanSkuSnByPack)) ||
                (type.equals("sku") && (WmsConfig.getInstance().getConfig().PurchaseInMustScanSN));
    }
}
