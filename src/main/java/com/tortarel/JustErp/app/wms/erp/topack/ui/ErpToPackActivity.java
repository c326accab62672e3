/*
 * Drives a warehouse box-packing screen. The operator scans an optional source bin, a box id, a
 * SKU and a quantity. In single mode each entry is either posted at once through the presenter's
 * toPack, or, when affirm-box or auto-print is on, collected in mSkuItems and sent together
 * through submitAffirmBin. In batch (PL) mode scanned SKUs collect in skuInfoList, and entering a
 * box count posts batchToPack. The presenter answers through the ErpToPackView callbacks, and
 * resetPage rebuilds the layout and focus from the switches that initSwitchValue reads. Batch
 * fields come from two ProductViewV2 widgets: the getters use the destination view whenever it is
 * visible.
 */
package com.tortarel.JustErp.app.wms.erp.topack.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.tortarel.JustErp.app.wms.adapter.ErpToPackSkuAdapter;
import com.tortarel.JustErp.app.wms.customview.ProductViewV2;
import com.tortarel.JustErp.app.wms.customview.ScanEditText;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpBatchIdListActivity;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuListActivity;
import com.tortarel.JustErp.app.wms.erp.topack.presenter.ErpToPackPresenter;
import com.tortarel.JustErp.app.wms.erp.topack.view.ErpToPackView;
import com.tortarel.JustErp.app.wms.model.BatchIdInfoModel;
import com.tortarel.JustErp.app.wms.model.BatchIdListModel;
import com.tortarel.JustErp.app.wms.model.ErpToPackCheckPackResponseModel;
import com.tortarel.JustErp.app.wms.model.ErpToPackItem;
import com.tortarel.JustErp.app.wms.model.ErpToPackRequestModel;
import com.tortarel.JustErp.app.wms.model.PrintBinListModel;
import com.tortarel.JustErp.app.wms.model.ProductViewDataBean;
import com.tortarel.JustErp.app.wms.view.SVSwipeMenuListView;
import com.tortarel.JustErp.common.util.DateUtil;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.model.TaskPrint;
import com.tortarel.JustErp.lib.logic.model.erp.DefaultPackBatchBean;
import com.tortarel.JustErp.lib.logic.service.ServicesBlueThPrint;
import com.tortarel.JustErp.lib.logic.service.ServicesPrint;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.PrintUtil;
import com.tortarel.JustErp.lib.logic.util.SkuUtil;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.logic.util.skuloader.Scan;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.style.view.AutofitTextView;
import com.tortarel.JustErp.lib.utils.CommonUtil;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ErpToPackActivity extends ErpBaseActivity implements ErpToPackView, View.OnClickListener {

	protected String mTitle = "";
	protected String mPackType = "";
	protected String mToBinType = "";
	private String mBinId = "";

	/**
	 * Unique code of the SKU being entered. It is null when the scan was an ordinary SKU code, and
	 * it is copied into each merged or new mSkuItems row.
	 */
	private String activeSkuSn = null;
	private String activePackId;
	private String activeSkuid = "";
	/**
	 * SKU that the current box is locked to when mixing is off. It is empty at the start of a box,
	 * so the first SKU scanned sets the lock.
	 */
	private String lastSku = "";
	private int mSupplierId = -1;
	/**
	 * Supplier that the same-supplier check compares against; -1 means no supplier has been fixed
	 * yet.
	 */
	private int lastSupplierId = -1;


	/**
	 * Sum of the quantities in skuInfoList, recomputed by updateScanitemInfo and passed to the box
	 * list screen as "count".
	 */
	private BigDecimal total = BigDecimal.ZERO;
	/**
	 * Quantity currently in the active box. It is seeded from the box check response and grows
	 * with each accepted entry, and goodsQtyEnter uses it to refuse entries that would make the
	 * box negative.
	 */
	private BigDecimal packQty = BigDecimal.ZERO;
	/**
	 * Running quantity packed since the screen opened, shown in packInStockView. It is reset to
	 * zero whenever a new batch quantity is loaded.
	 */
	private BigDecimal scanQty = BigDecimal.ZERO;
	/**
	 * Quantity already multiplied by the small-pack factor. getToPackJson sends it instead of the
	 * raw field when the "X n" label is showing.
	 */
	private BigDecimal sub_qty = BigDecimal.ZERO;

	/**
	 * Stock of the chosen batch at the source location. goodsQtyEnter rejects a larger entry
	 * unless the box is in init mode.
	 */
	private BigDecimal mBatchPackQty = BigDecimal.ZERO;

	/**
	 * Inspector id returned by onCheckQc. It is sent as qcId only while QC entry is on, and 0
	 * otherwise.
	 */
	private long mQcId = 0;
	/**
	 * Start time of a pack request in milliseconds. The success callbacks report the elapsed time
	 * once and then reset it to 0, so a later callback without a new start reports nothing.
	 */
	private long mPackStart = 0;

	/**
	 * SKU last accepted into the box. It is used to restore mSkuInfo when a scan is rejected, and
	 * it carries the quantity in batch mode.
	 */
	private SkuInfo curSkuInfo = null;

	private AutofitTextView settingTxt;
	private TextView totalTxt;
	private TextView packInStockView;
	private TextView binStockView;
	private TextView packStockView;
	private TextView subPackQtyText;

	private EditText binEdit;
	private ScanEditText packEdit;
	private EditText skuEdit;
	private EditText qcEdit;
	private EditText qtyEdit;
	private EditText packCountEdit;

	private LinearLayout singleMsgLayout;
	private LinearLayout piliangMsgLayout;
	private TextView piliangResultText;
	private LinearLayout listLayout;
	private LinearLayout mIncountGoodsSelectBtn;

	private View mSkuScanBtn;
	private View mPackScanBtn;

	private View toPackBinRegion;

	private RelativeLayout packageLayout;
	private RelativeLayout packageCountLayout;
	private RelativeLayout qcLayout;

	private View resetBtn;
	private View qtyParentView;
	private Button printPackBtn;

	private ProductViewV2 mProductView;
	private ProductViewV2 mProductViewDst;

	private RelativeLayout mLayoutPlusOrder;
	private EditText mEtPlusOrder;
	private EditText mEtPackQty;
	private EditText mEtPurchase;
	private RelativeLayout mLayoutPurchase;
	private EditText mEtPackSkuQty;

	private View printCodeScanLayout;
	private EditText printCodeEt;

	private RelativeLayout mLayoutSupplier;
	private EditText mEtSupplier;
	private LinearLayout mLayoutSelectSupplier;
	private TextView mTvWarehouseType;

	private ErpToPackPresenter mPresenter = null;

	/**
	 * Box ids returned by the last batch or affirm submit, opened by the box list screen in batch
	 * mode.
	 */
	private ArrayList<String> mPackList = new ArrayList<String>();
	/**
	 * Unique codes already scanned on this screen, used to refuse the same code twice.
	 */
	private final List<String> skuSnList = new ArrayList<String>();
	/**
	 * Rows shown in the swipe list: either the current box contents or the entries waiting for
	 * affirm submit.
	 */
	private final List<ErpToPackItem> mSkuItems = new ArrayList<ErpToPackItem>();
	/**
	 * SKUs collected for a batch pack, one entry per SkuId with summed quantity and scan codes.
	 */
	private final ArrayList<SkuInfo> skuInfoList = new ArrayList<SkuInfo>();
	private ErpToPackSkuAdapter skuAdapter;
	private boolean isInit = false;
	private boolean isPL = false;
	private boolean isQC = false;
	private boolean isPrint = false;
	private boolean isMixed = false;
	private boolean isOutside = false;
	private boolean isBluePrint = false;
	private boolean isNegative = false;
	private boolean isSkuSN = false;
	private boolean needClearPiliangData = false;
	private boolean isHaveBatch = false;
	private boolean isChooseSkuCode = false;
	private boolean isAffirmBox = false;
	private boolean isAutoPrintBoxMark = false;
	/**
	 * Returned from the list's touch handler. While true the list consumes touches itself; it is
	 * false only in affirm mode.
	 */
	private boolean isForbidRoll = true;
	private boolean isChooseBatch = false;
	private boolean isSameSupplier = false;
	private boolean isInputSupplier = false;

	/**
	 * Box ids from the last submit joined with a trailing comma, for example "B1,B2,". doPrintCode
	 * strips the final comma before sending.
	 */
	private String mPrintPackIds = "";

	/**
	 * Request codes for the two barcode-scanner launches and the query return. Other results use
	 * literal codes (100, 105, 106, 108, 301) directly.
	 */
	private static final int PACK_SCAN_REQ_CODE = 103;
	private static final int SKU_SCAN_REQ_CODE = 104;
	private static final int REQUEST_QUERY_CODE = 107;

	private final SwipeMenuCreator creator = new SwipeMenuCreator() {
		// Builds the single red delete item. Its index 0 is what the menu click handler below
		// switches on.
		@Override
		public void create(SwipeMenu menu) {
			SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
			deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
			deleteItem.setWidth(DensityUtil.dp2px(90));
			deleteItem.setTitle("删 除");
			deleteItem.setTitleSize(18);
			deleteItem.setTitleColor(Color.WHITE);
			menu.addMenuItem(deleteItem);
		}
	};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: the presenter must exist before view listeners can call it, views must be
        // bound before initValue reads and resets them, and the print service is bound last.
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_erp_to_pack);
		mPresenter = new ErpToPackPresenter(this);

		initComponse();
		initValue();
		bindPrintSearvice();
    }

    private void setByEach() {
    	// Caches the quantity row's parent. The by-each toggle listener in initComponse reuses
    	// this reference, so this must run before that toggle is first clicked.
    	qtyParentView = (View) qtyEdit.getParent();
    	qtyParentView.setVisibility(isByEach ? View.GONE : View.VISIBLE);
	}

    private void initComponse() {
		mIncountGoodsSelectBtn = (LinearLayout)findViewById(R.id.incount_goods_select_btn);

		resetBtn = findViewById(R.id.reset_btn);
		binStockView = (TextView)findViewById(R.id.info_bin_stock_text);
		packStockView = (TextView)findViewById(R.id.info_pack_stock_text);
		packInStockView = (TextView)findViewById(R.id.info_pack_count_text);

		toPackBinRegion = findViewById(R.id.to_pack_bin_region);

		printPackBtn = (Button)findViewById(R.id.print_pack_btn);
		settingTxt = (AutofitTextView)findViewById(R.id.tv_setting);

		RelativeLayout settingLayout = (RelativeLayout)findViewById(R.id.layout_setting);
		packageLayout = (RelativeLayout)findViewById(R.id.layout_package);
		packageCountLayout = (RelativeLayout)findViewById(R.id.layout_count_package);
		qcLayout = (RelativeLayout)findViewById(R.id.layout_qc);
		subPackQtyText = findViewById(R.id.txt_SubPackQty);
		mTvWarehouseType = findViewById(R.id.tv_warehouseType);

		binEdit = (EditText)findViewById(R.id.bin_edit);
		packEdit = (ScanEditText)findViewById(R.id.pack_edit);
		skuEdit = (EditText)findViewById(R.id.goods_no_edit);
		mPackScanBtn = findViewById(R.id.pack_scan);
		mPackScanBtn.setOnClickListener(this);
		// The camera scan buttons appear only when the "switch_wms_qrscan" preference is on;
		// hardware scanning through the fields works either way.
		mPackScanBtn.setVisibility(JustSP.get().getBoolean("switch_wms_qrscan") ? View.VISIBLE : View.GONE);
		mSkuScanBtn = findViewById(R.id.sku_scan);
		mSkuScanBtn.setOnClickListener(this);
		mSkuScanBtn.setVisibility(JustSP.get().getBoolean("switch_wms_qrscan") ? View.VISIBLE : View.GONE);

		qtyEdit = (EditText)findViewById(R.id.goods_count_edit);
		packCountEdit = (EditText)findViewById(R.id.package_count_edit);
		qcEdit = (EditText)findViewById(R.id.ed_qc);
		singleMsgLayout = (LinearLayout)findViewById(R.id.layout_msg_single);
		piliangMsgLayout = (LinearLayout)findViewById(R.id.layout_msg_piliang);
		listLayout = (LinearLayout)findViewById(R.id.incount_inlist_layout);
		totalTxt = (TextView)findViewById(R.id.scan_total_text);
		piliangResultText = (TextView)findViewById(R.id.send_result_text);
		mProductView = (ProductViewV2)findViewById(R.id.product_view);
		mProductViewDst = (ProductViewV2)findViewById(R.id.product_view_dst);

		mLayoutPlusOrder = (RelativeLayout) findViewById(R.id.layout_plus_order);
		SVSwipeMenuListView sListview = (SVSwipeMenuListView) findViewById(R.id.rv_sku);
		ScrollView scrollView = (ScrollView) findViewById(R.id.scrollview);
		mEtPlusOrder = (EditText) findViewById(R.id.et_plus_order);
		mEtPackQty = (EditText) findViewById(R.id.et_pack_qty);
		mEtPackSkuQty = (EditText) findViewById(R.id.et_pack_sku_qty);
		mEtPurchase = (EditText) findViewById(R.id.et_purchase);
		mLayoutPurchase = (RelativeLayout) findViewById(R.id.layout_purchase);
		printCodeScanLayout = findViewById(R.id.rl_print_code);
		// At this point isAffirmBox and isPL still hold their defaults, because initSwitchValue
		// runs later in initValue. resetPage recomputes this visibility once the switches are
		// loaded.
		printCodeScanLayout.setVisibility(JustSP.get().getBoolean("key_topack_scanprintcode") &&
				(isAffirmBox || isPL) ? View.VISIBLE : View.GONE);
		printCodeEt = findViewById(R.id.et_print_code);
		printCodeEt.setOnEditorActionListener(enterListener);
		mLayoutSupplier = (RelativeLayout)findViewById(R.id.layout_supplier);
        mEtSupplier = (EditText)findViewById(R.id.et_input_supplier);
        mEtSupplier.setOnEditorActionListener(enterListener);
        mLayoutSelectSupplier = findViewById(R.id.layout_select_supplier);
        mLayoutSelectSupplier.setFocusable(false);
        mLayoutSelectSupplier.setOnClickListener(this);

		sListview.setScrollView(scrollView);
		skuAdapter = new ErpToPackSkuAdapter(mSkuItems, this);
		sListview.setAdapter(skuAdapter);
		sListview.setMenuCreator(creator);
		sListview.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
		// Swipe-to-delete removes a row only after confirmation. The size check protects against
		// the list having shrunk while the dialog was open.
		sListview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
				switch (index) {
					case 0:
						DialogJst.sendConfrimMessage(mBaseActivity, "确认删除？", new DialogJst.OnActionListener() {
							@Override
							public void onConfirm() {
								if (mSkuItems.size() > position) {
									mSkuItems.remove(position);
									skuAdapter.notifyDataSetChanged();
								}
							}

							@Override
							public void onCancel() {
							}
						});
						break;
				}
				return false;
			}
		});
		sListview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Returning true consumes the touch, so the list neither scrolls nor swipes.
				// showSettingInfo clears the flag only in affirm mode, which is when rows can be
				// deleted.
				return isForbidRoll;
			}
		});

        addEditChangTextListener(binEdit);
        addEditChangTextListener(packEdit);
        addEditChangTextListener(skuEdit);
        addEditChangTextListener(qcEdit);
        addEditChangTextListener(printCodeEt);
        addEditChangTextListener(mEtPurchase);
        addEditChangTextListener(mEtSupplier);

        addEditChangNumTextListener(qtyEdit);
        addEditChangNumTextListener(packCountEdit);

        binEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        packEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        skuEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        qtyEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        packCountEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);

        settingLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToPackSetting();
			}
		});
		// Toggles by-each mode through the inherited switchByeach. The quantity row is hidden
		// while by-each is on, because each scan then counts as one unit, and the page is fully
		// reset so no half-entered item survives the switch.
		zhuTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (switchByeach()) {
					skuEdit.setHint("");
					qtyParentView.setVisibility(View.GONE);
				}else {
					skuEdit.setHint("");
					qtyParentView.setVisibility(View.VISIBLE);
				}
				resetPage();
				mEtPackQty.setText("");
				mEtPackSkuQty.setText("");
				mEtPlusOrder.setText("");
			}
		});
        binEdit.setOnEditorActionListener(enterListener);
        packEdit.setInputType(ScanEditText.InputType.PICK_ID);
        packEdit.setOnScanHandleCallBack(new ScanEditText.OnScanHandleCallBack() {
			@Override
			public void callBack() {
				packEnter();
			}
		});
        qcEdit.setOnEditorActionListener(enterListener);
        skuEdit.setOnEditorActionListener(enterListener);
        setNumEditView(qtyEdit, new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message paramMessage) {
		    	// Runs when the quantity field is confirmed. It validates the number, which may be
		    	// negative, and asks for confirmation when the value reaches the preset limit. For
		    	// example, with a limit of 100, entering 100 prompts, while 99 goes straight to
		    	// goodsQtyEnter.
		    	String number = qtyEdit.getText().toString().trim();
		    	if(!StringUtil.isQtyIncludeMinus(number)){
		    		showToast("请输入正确的数量！");
		    		qtyEdit.setText("");
		    		return false;
		    	}
		    	if (DecimalUtil.greaterOrEqualThan(number,JustSP.get().getSkuQtyLimit())) {
		    		DialogJst.sendConfrimMessage(mBaseActivity, "数量超过预设值，是否确认输入准确？", new DialogJst.OnActionListener() {

						@Override
						public void onConfirm() {
							goodsQtyEnter();
						}

						@Override
						public void onCancel() {
							qtyEdit.setText("");
						}
					});
		    		return false;
				}
				goodsQtyEnter();
				return false;
			}
		}));
        setNumEditView(packCountEdit, new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message paramMessage) {

		    	// Box count for batch mode. A non-number or zero gives toInt <= 0 and is rejected.
		    	// When the SKUs are unique codes, only the text "1" is accepted, because one code
		    	// can fill only one box.
		    	String number = packCountEdit.getText().toString().trim();
		    	if(StringUtil.toInt(number)<=0){
		    		showToast("请输入正确的数量！");
		    		packCountEdit.setText("");
		    		return false;
		    	}
		    	if (isSkuSN) {
		    		if (!packCountEdit.getText().toString().equals("1")) {
		    			showToast("唯一码装箱只能装1箱");
		    			return false;
					}
				}
		    	final BigDecimal qty = DecimalUtil.toBigDecimal(number);
				// The URL carries the pack type and the init flag as query parameters; the SKU
				// list and box count go in the JSON body built by getJson.
				String url = "/app/wms/ToPack/ToPack.aspx" + "?pack_type=" + getSubmitPackType() + "&type=" + isInit;
				mPackStart = System.currentTimeMillis();
		    	if (isInputSupplier && mSupplierId <= 0) {
					showToast("供应商未填写");
				}
		    	// The box count is passed separately so that onBatchToPack can add it to scanQty
		    	// when the call succeeds.
		    	mPresenter.batchToPack(mBaseActivity, getJson(), url, qty);
				return false;
			}
		}));

        resetBtn.setOnClickListener(this);
        printPackBtn.setOnClickListener(this);
        mIncountGoodsSelectBtn.setOnClickListener(this);
        // Source-side batch widget. When its batch data arrives, the flow continues: in batch mode
        // focus moves to the box count, otherwise the single entry is submitted.
        mProductView.setListener(new ProductViewV2.OnProductViewListener() {
            @Override
            public void onBatchDateLoaded() {
                if (isPL) {
                    doProductPlEnter();
                } else {
                    submit();
                }
            }

            @Override
            public void onGoToBatchList() {
                Intent intent = new Intent();
                intent.setClass(ErpToPackActivity.this, ErpBatchIdListActivity.class);
				intent.putExtra("skuInfo", mSkuInfo);
                intent.putExtra("skuId", mSkuInfo.SkuId);
                startActivityForResult(intent, ProductViewV2.CODE_REQUEST_BATCH_LIST);
            }

			@Override
			public void onBatchListLoaded(Intent intent) {
				// The batch list screen returns that batch's available quantity as a string extra.
				mBatchPackQty = DecimalUtil.toBigDecimal(intent.getStringExtra("qty"));
			}

			@Override
			public ProductViewDataBean getDataBean() {
				return ProductViewDataBean.build(mSkuInfo)
						.supportBatchIdUnable(!isProducedBatchByDefaultPack())
						.supportDateUnable(!isProducedBatchByDefaultPack())
						.supportEditConfig(true);
			}
		});

        // Destination-side batch widget. After a batch is picked it copies the batch fields onto
        // mSkuInfo, then adds the SKU row and moves on to the quantity.
        mProductViewDst.setListener(new ProductViewV2.OnProductViewListener() {
            @Override
            public void onBatchDateLoaded() {
                if (mSkuInfo != null) {
                    mSkuInfo.BatchId = mProductViewDst.getBatchId();
                    mSkuInfo.producedDate = mProductViewDst.getProducedDate();
                    mSkuInfo.expirationDate = mProductViewDst.getExpirationDate();
                    mSkuInfo.SupplierId = mProductViewDst.getSupplierId();
                    mSkuInfo.SupplierName = mProductViewDst.getSupplierName();
                }
                // When produced batches are on but multiple batches per bin are not, a SKU already
                // in the list may not appear again with a different batch id, produced date,
                // expiration date or supplier. Any difference clears the widget and shows an error
                // instead of adding the row.
                if (mSkuInfo != null && mSkuInfo.IsEnableProductionBatch &&
                        WmsConfig.getInstance().getConfig().EnableProducedBatch &&
                        !WmsConfig.getInstance().getConfig().IsAllowMultipleBatchByBin) {
                    for (int i = 0; i < mSkuItems.size(); i++) {
                        if (StringUtil.equalsIgnoreCase(mSkuItems.get(i).skuId, mSkuInfo.SkuId) &&
								(!StringUtil.equalsIgnoreCase(mSkuInfo.BatchId, mSkuItems.get(i).batchId) ||
										!StringUtil.equalsIgnoreCase(mSkuInfo.producedDate, mSkuItems.get(i).producedDate) ||
										!StringUtil.equalsIgnoreCase(mSkuInfo.expirationDate, mSkuItems.get(i).expirationDate) ||
										mSkuInfo.SupplierId != mSkuItems.get(i).supplierId)) {
							mProductViewDst.init(true);
                            DialogJst.showError(ErpToPackActivity.this, "未开启不同生产批次信息功能，不允许存在不同生产批次的相同商品。", 2);
                            return;
                        }
                    }
                }
                addSkuInfo();
                goQty();
            }

            @Override
            public void onGoToBatchList() {
                Intent intent = new Intent();
                intent.putExtra("skuInfo", mSkuInfo);
                // The batch list gets the flags it needs to decide which batches to offer; the
                // pack type is passed only when default-pack batches apply to this SKU.
                intent.putExtra("isGJ", !isProducedBatchByDefaultPackOrAllowMultiple());
                intent.putExtra("skuId", skuEdit.getText().toString());
                intent.putExtra("binType", "1");
                if (isProducedBatchByDefaultPack() && mSkuInfo.IsEnableProductionBatch) {
                    intent.putExtra("wareHouseType", mPackType);
                }
                intent.putExtra("fromPackId", mBinId);
                intent.setClass(ErpToPackActivity.this, ErpBatchIdListActivity.class);
                startActivityForResult(intent, ProductViewV2.CODE_REQUEST_BATCH_LIST);
            }

			@Override
			public void onBatchListLoaded(Intent intent) {
				mBatchPackQty = DecimalUtil.toBigDecimal(intent.getStringExtra("qty"));
				scanQty = BigDecimal.ZERO;
				binStockView.setText(DecimalUtil.getShowBigDecimal(mBatchPackQty));
			}

			@Override
			public ProductViewDataBean getDataBean() {
				return ProductViewDataBean.build(mSkuInfo)
						.supportBatchIdUnable(!isProducedBatchByDefaultPack())
						.supportDateUnable(!isProducedBatchByDefaultPack())
						.supportEditConfig(true)
						.needRequestDefaultBatch(isProBatchOrPackBatch() && !isInit, null, mPackType);
			}

			@Override
			public void onDefaultPackItemsBatchInfoLoaded(BatchIdListModel supplierListModel) {
				super.onDefaultPackItemsBatchInfoLoaded(supplierListModel);
				// The default batch's quantity becomes the limit that goodsQtyEnter checks entries
				// against.
				mBatchPackQty = supplierListModel.qty;
			}
		});
	}

    private String getJson() {
		// Builds the batch-pack request body: the box count, one entry per collected SKU with its
		// quantity and scanned codes, and the supplier. Batch fields are added only when a batch
		// id is present, and in that case supplierId is overwritten by the batch view's supplier.
		JSONObject jobj = new JSONObject();
		jobj.put("fromPackId","");
		jobj.put("packQty", packCountEdit.getText().toString());
		JSONArray jArray = new JSONArray();
    	for (int i = 0; i < skuInfoList.size(); i++) {
    		SkuInfo skuInfo = skuInfoList.get(i);
    		JSONObject jobj2 = new JSONObject();
    		jobj2.put("skuId", skuInfo.SkuId);
    		jobj2.put("qty", skuInfo.Qty);
    		JSONArray skuSnArr = new JSONArray();
    		skuSnArr.addAll(skuInfo.skuSnsList);
    		jobj2.put("skuSns", skuSnArr);
    		jArray.add(jobj2);
		}
		jobj.put("skuList", jArray);
		jobj.put("supplierId", mSupplierId);
    	if (StringUtil.isNotEmpty(getBatchId())){
			jobj.put("batchId", getBatchId());
			if (!_WMSSetting.EnableProducedBatch){
				// Without produced batches and without an explicit batch choice, the produced date
				// sent is today's date formatted as yyyy-MM-dd.
				jobj.put("producedDate", isChooseBatch ? getProducedDate() : DateUtil.getNowTime("yyyy-MM-dd"));
			}else{
				jobj.put("producedDate", getProducedDate());
			}
			if (JustSP.get().getBoolean("key_expiration_date",false) || isChooseBatch){
				jobj.put("expirationDate", getExpirationDate());
			}
			jobj.put("supplierId", getSupplierId());
    	}
        // A qcId of 0 is sent while QC entry is off, even if an inspector was scanned earlier.
        jobj.put("qcId", isQC ? mQcId : 0);
    	return jobj.toJSONString();
    }

    private void goToPackSetting() {
    	// Opens the settings screen with request code 100. onActivityResult then reloads the
    	// switches and resets the page.
    	Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("type", mPackType);
    	bundle.putString("title", "装箱设置");
    	bundle.putBoolean("isHaveScanItems",false);
        intent.setClass(this, ErpToPackSettingActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent,100);
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
	}

	@Override
	public void onClick(View v) {
		// Single click handler for the scan buttons, reset, print or confirm, supplier picker, and
		// SKU picker.
		if(v == mSkuScanBtn){
    		RouterUtil.gotoZxing(this, SKU_SCAN_REQ_CODE);
		}else if (v == mPackScanBtn) {
    		RouterUtil.gotoZxing(this, PACK_SCAN_REQ_CODE);
		}else if (v == resetBtn) {
			DialogJst.sendConfrimMessage(mBaseActivity, "是否重置", new DialogJst.OnActionListener() {
				@Override
				public void onConfirm() {
					resetPage();
					mEtPackQty.setText("");
					mEtPackSkuQty.setText("");
					mEtPlusOrder.setText("");
					mSkuItems.clear();
				}

				@Override
				public void onCancel() {
				}
			});
		}else if(v == printPackBtn){
			// In batch mode this button opens the list of boxes just packed. The single SKU is
			// passed along only when exactly one SKU was packed.
			if(isPL){
				if(mPackList==null||mPackList.isEmpty()){
					showToast("请先装箱");
				}else{
					Intent intent = new Intent(this, PackListActivity.class);
					if (skuInfoList.size() == 1) {
						intent.putExtra("skuInfo", skuInfoList.get(0));
					}
					intent.putExtra("count", total);
					intent.putExtra("packList", mPackList);
					intent.putExtra("isPrint", isPrint);
					startActivity(intent);
				}
			}else{
				//打印箱唛的处理
				if(StringUtil.isEmpty(activePackId)){
					// In single mode there must be an active box before its mark can be printed or
					// the affirm list submitted.
					showToast("箱号不存在，不能打印!");
				} else {
					if (isAffirmBox) {
                        // Affirm mode sends every pending row at once; onSubmitAffirmBin handles
                        // the result.
                        if (mSkuItems.isEmpty()) {
                            showToast("请先录入装箱信息");
                            return;
                        }
                        mPackStart = System.currentTimeMillis();
                        if (isInputSupplier && mSupplierId <= 0) {
                            showToast("供应商未填写");
                        }
                        mPresenter.submitAffirmBin(mBaseActivity, getToPackList());
                    } else {
                        // Prints the box mark. When item-list printing is on, it also prints the
                        // box contents, which printItemInfo skips while packQty is not above 0.
                        mPresenter.printBin(this, isBluePrint, activePackId);
                        if (isPrint) {
                            printItemInfo(activePackId);
                        }
                    }
				}
			}
		}else if(v == mLayoutSelectSupplier) {
			// The supplier list lives in another module and is opened by class name; request code
			// 301 handles its result.
			Intent intentSupplier = new Intent();
			intentSupplier.setClassName(this, "com.tortarel.JustErp.app.mobile.page.supplier.SupplierListActivity");
			Bundle bundle = new Bundle();
			bundle.putString("from", "js");
			intentSupplier.putExtras(bundle);
			startActivityForResult(intentSupplier, 301);
			overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
		}else if(v == mIncountGoodsSelectBtn){
			//判断焦点是否在商品输入框
			if (!skuEdit.hasFocus()) {
				// The picker opens only while the SKU field has focus and is empty. Each known
				// pack type sends its own wh_id to the same picker, any other type falls back to
				// the routed SKU list, and all of them return on code 105.
				return;
			}
			String binId = binEdit.getText().toString().trim();
			String skuId = skuEdit.getText().toString().trim();
			if (StringUtil.isEmpty(skuId)) {
				switch (mPackType) {
					case "pick": {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("wh_id", "0");
						intent.putExtras(bundle);
						intent.setClass(ErpToPackActivity.this, ErpSkuListActivity.class);
						startActivityForResult(intent, 105);
					}
					break;
					case "default": {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("wh_id", "1");
						intent.putExtras(bundle);
						intent.setClass(ErpToPackActivity.this, ErpSkuListActivity.class);
						startActivityForResult(intent, 105);
					}
					break;
					case "in": {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("wh_id", "3");
						intent.putExtras(bundle);
						intent.setClass(ErpToPackActivity.this, ErpSkuListActivity.class);
						startActivityForResult(intent, 105);
					}
					break;
					case "defective": {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("wh_id", "4");
						intent.putExtras(bundle);
						intent.setClass(ErpToPackActivity.this, ErpSkuListActivity.class);
						startActivityForResult(intent, 105);
					}
					break;
					case "return": {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("wh_id", "2");
						intent.putExtras(bundle);
						intent.setClass(ErpToPackActivity.this, ErpSkuListActivity.class);
						startActivityForResult(intent, 105);
					}
					break;
					default: {
						RouterUtil.startActivityForResult(this, "/mobile/skulist" + "?from=incount&hidePrice=true", 105);
					}
					break;
				}
			}
		}
	}

	private String getToPackList(){
		// Builds the affirm-box body. Every pending row carries its own SKU, quantity, codes and
		// batch fields, and the box-level batch fields come from the visible batch view.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("isInit", isInit);
		jsonObject.put("packType", mPackType);
		jsonObject.put("fromPackId", StringUtil.isEmpty(String.valueOf(mBinId))?"":String.valueOf(mBinId));
		jsonObject.put("toPackId", StringUtil.formatInput(formatPackId(packEdit.getText().toString())));
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < mSkuItems.size(); i++) {
			JSONObject jsonObject1 = new JSONObject();
			jsonObject1.put("skuId", mSkuItems.get(i).skuId);
			jsonObject1.put("qty",mSkuItems.get(i).skuCount);
			jsonObject1.put("skuSn",mSkuItems.get(i).skuSn);
			jsonObject1.put("skuSnList", mSkuItems.get(i).getSkuSnList());
			jsonObject1.put("batchId", mSkuItems.get(i).batchId);
			jsonObject1.put("producedDate", mSkuItems.get(i).producedDate);
			jsonObject1.put("expirationDate", mSkuItems.get(i).expirationDate);
			jsonObject1.put("supplierId", mSkuItems.get(i).supplierId);
			jsonArray.add(jsonObject1);
		}
		jsonObject.put("skuinfo", jsonArray);
		jsonObject.put("supplierId", mSupplierId);
        if (StringUtil.isNotEmpty(getBatchId())) {
            jsonObject.put("batchId", getBatchId());
            if (!_WMSSetting.EnableProducedBatch){
				jsonObject.put("producedDate", isChooseBatch ? getProducedDate() : DateUtil.getNowTime("yyyy-MM-dd"));
			}else{
				// With produced batches on and no explicit batch choice, the produced date comes
				// from the inherited getProductDate, keyed by the first row's SKU, with the view's
				// date as the fallback. An empty list uses the view's date directly.
				jsonObject.put("producedDate", isChooseBatch ? getProducedDate() : (mSkuItems.isEmpty() ? getProducedDate() : getProductDate(mSkuItems.get(0).skuId, getProducedDate())));
			}
            if (JustSP.get().getBoolean("key_expiration_date",false) || isChooseBatch){
				jsonObject.put("expirationDate", getExpirationDate());
			}
			jsonObject.put("supplierId", getSupplierId());
        }
		jsonObject.put("qcId", isQC? mQcId : 0);
		jsonObject.put("isSysPackId", isOutside);

		return jsonObject.toJSONString();
	}

	/**
	 * Returns the page to the state for starting a new box. Inputs, batch widgets and the
	 * mix-check state are cleared, and then focus goes to the first field the current mode needs:
	 * supplier, then QC inspector, then SKU in batch mode, otherwise box.
	 */
	private void resetPage(){
		mSkuInfo = null;
		binEdit.setText("");
		packEdit.setText("");
		skuEdit.setText("");
		qtyEdit.setText("");
		binStockView.setText("");
		packStockView.setText("");
		mEtPlusOrder.setText("");
		mEtPurchase.setText("");
		isHaveBatch = false;
		qcEdit.setText("");
		mProductViewDst.init(false);
		mProductView.init(false);
		lastSku = "";
		lastSupplierId = -1;
		// setGyc(-1, null) resets both the entered supplier and lastSupplierId, so the next box
		// starts with no supplier lock.
		setGyc(-1,null);
		isChooseBatch = false;

        cleanSkuInfo();

		packQty = BigDecimal.ZERO;
        mQcId = 0;

		sub_qty = BigDecimal.ZERO;
		if (isInputSupplier) {
			setFocus(mEtSupplier);
		} else {
			if (isQC) {
				activePackId = "";
				qcLayout.setVisibility(View.VISIBLE);
				setFocus(qcEdit);
			} else {
				qcLayout.setVisibility(View.GONE);
				if (isPL) {
					setFocus(skuEdit);
					subPackQtyText.setText("");
					subPackQtyText.setVisibility(View.GONE);
				} else {
					setFocus(packEdit);
				}
			}
		}

		// Batch mode hides the box field and shows the box-count field and the batch summary.
		// Single mode shows the box field, and the button text reflects affirm or auto-print.
		if(isPL){
			packageLayout.setVisibility(View.GONE);
			packageCountLayout.setVisibility(View.VISIBLE);
			skuEdit.setHint("直接回车则到箱数");
			singleMsgLayout.setVisibility(View.GONE);
			piliangMsgLayout.setVisibility(View.VISIBLE);
			printPackBtn.setText("查看箱唛");
		} else {
			packageLayout.setVisibility(View.VISIBLE);
			packageCountLayout.setVisibility(View.GONE);
			skuEdit.setHint("");
			singleMsgLayout.setVisibility(View.VISIBLE);
			piliangMsgLayout.setVisibility(View.GONE);
			if (isAffirmBox) {
				printPackBtn.setText(isAutoPrintBoxMark ? "确认装箱并打印" : "确认装箱");
			} else {
				printPackBtn.setText("打印箱唛");
			}
		}

		subPackQtyText.setText("");
		subPackQtyText.setVisibility(View.GONE);
		mLayoutPlusOrder.setVisibility(View.GONE);
		mLayoutPurchase.setVisibility(View.GONE);
		mLayoutSupplier.setVisibility(isInputSupplier ? View.VISIBLE : View.GONE);

		// After a successful batch pack needClearPiliangData is true, so the summary of what was
		// just packed stays visible. addSkuToList clears it when the next SKU is added.
		if (!needClearPiliangData){
			resetPlLayout();
		}

		if (mSkuItems.size()!=0){
			mSkuItems.clear();
			skuAdapter.notifyDataSetChanged();
		}
		printCodeScanLayout.setVisibility(JustSP.get().getBoolean("key_topack_scanprintcode") &&
				(isAffirmBox || isPL) ? View.VISIBLE : View.GONE);
		printCodeEt.setText("");
	}

	private void initValue(){

		if(!getIntent().hasExtra("NTeRQWvye18AkPd6G")){
			Bundle bundle = getIntent().getExtras();
	    	if(bundle != null){
	    		if(bundle.getString("type")!=null)
	    			mToBinType = bundle.getString("type");
	    		if(bundle.getString("pack_type")!=null)
	    			mPackType = bundle.getString("pack_type");
	    		if(bundle.getString("title")!=null)
	    			setTitle(bundle.getString("title"));
	    		isInit = TextUtils.equals(bundle.getString("type"), "init");
	    	}
		}

    	setTitle(mTitle);
    	toPackBinRegion.setVisibility(View.GONE);

    	setFocus(binEdit, false);
		setFocus(packEdit, true);

		setByEach();

		// Labels the source stock line by pack type; an unknown type leaves the label unchanged.
		switch (mPackType) {
			case "default":
				mTvWarehouseType.setText("通用暂存位库存");
				break;
			case "return":
				mTvWarehouseType.setText("销退暂存位库存");
				break;
			case "in":
				mTvWarehouseType.setText("进货暂存位库存");
				break;
			case "pick":
				mTvWarehouseType.setText("拣货暂存位库存");
				break;
			case "defective":
				mTvWarehouseType.setText("次品暂存位库存");
				break;
			default:
				break;
		}

		// Switches must be loaded before showSettingInfo and resetPage, because both branch on
		// them.
		initSwitchValue();
		showSettingInfo();
		resetPage();
    }

	/**
	 * 输入供应商二维码
	 * @param code 供应商二维码
	 */
    private void inputMoreInfo(final String code) {
    	// Resolves a supplier QR code on the server. On success the response's nested "supplier"
    	// object sets the supplier and focus moves on; on failure the field is cleared and the
    	// error is shown.
    	List<Object> param = new ArrayList<Object>();
    	param.add(code);
		post("/app/wms/InCount/InCount.aspx", "CheckQRCode", param, new Handler(msg -> {
			AjaxInfo ajaxInfo = (AjaxInfo)msg.obj;
			playEnd();
			if(!ajaxInfo.IsSuccess){
				setFocusAndSetText(mEtSupplier, "");
                DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
				return false;
			}
			try {
				JSONObject jsonObject = ((JSONObject) ajaxInfo.Obj).getJSONObject("supplier");
				setGyc(StringUtil.getIntValue(jsonObject, "id"), StringUtil.getString(jsonObject, "name"));
				setFocus(isPL ? skuEdit : packEdit);
			} catch (Throwable e) {
                DialogJst.showError(mBaseActivity, e, 4);
			}
			return false;
		}));
	}

	/**
	 * 设置打印机
	 */
	private void doPrintCode(final String printCode) {
    	// Binds a scanned printer code to the boxes just packed. The trailing comma is removed
    	// first, for example "B1,B2," becomes "B1,B2". On success the page resets; on failure the
    	// user may retry with the same code or clear the field.
    	if (StringUtil.isEmpty(printCode)) return;
    	if (StringUtil.isEmpty(mPrintPackIds)) {
			showToast("暂无箱号，请先装箱");
			return;
		}
		if (mPrintPackIds.endsWith(",")) {
			mPrintPackIds = mPrintPackIds.substring(0, mPrintPackIds.length() - 1);
		}
		List<Object> params = new ArrayList<>();
		JSONObject object = new JSONObject();
		object.put("printer", printCode);
		object.put("packIds", mPrintPackIds);
		params.add(object.toJSONString());
		JustRequestUtil.post(this, "/app/wms/InCount/ToPack.aspx", "SetToPackPrinter", params, new RequestCallBack() {
			@Override
			public void onSuccess(Object obj, String msg) {
				resetPage();
				if (isPL) {
					setFocusAndSetTextNoDelay(skuEdit, "");
				}
				ToastUtil.getInstance().showToast("打印成功");
			}

			@Override
			public void onFailure(int code, String msg) {
				DialogJst.sendConfrimMessage(ErpToPackActivity.this, "打印码打印失败，是否重试？", new DialogJst.OnActionListener() {
					@Override
					public void onConfirm() {
						doPrintCode(printCode);
					}

					@Override
					public void onCancel() {
						printCodeEt.setText("");
					}
				});
			}
		});
	}

	private void goodsQtyEnter() {
    	// Validates the entered quantity and routes it onward. In batch mode it is added to the
    	// collected list; in single mode it is submitted, or batch entry is opened first.
    	String number = qtyEdit.getText().toString().trim();
    	if(!StringUtil.isQtyIncludeMinus(number)){
    		showToast("请输入正确的数量！");
    		qtyEdit.setText("");
    		return;
    	}
    	BigDecimal qty = DecimalUtil.toBigDecimal(number);

		// When small-pack counting is on and the "X n" label is showing, the entered quantity is
		// multiplied by n. For example, "X 6" with an entry of 2 gives 12, which is also kept in
		// sub_qty.
		if(WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && subPackQtyText.getText().length()>0){
			qty = DecimalUtil.multiply(qty,subPackQtyText.getText().toString().replace("X ",""));
			sub_qty = qty;
		}

		if(!isNegative){
			// Unless negatives are allowed, the box may not drop below zero. For example, packQty
			// 5 with an entry of -7 gives -2 and is refused. A negative entry that keeps the box
			// non-negative is still refused outside init mode.
			if(DecimalUtil.smallerThanZero(DecimalUtil.add(qty,packQty))){
				showToast("当前可操作数量不足！");
				qtyEdit.setText("");
				return;
			}else if(DecimalUtil.smallerThanZero(qty) && !isInit){
				showToast("装箱数量必须大于0");
				qtyEdit.setText("");
				return;
			}
		}

		// For batch SKUs using default-pack batches, the entry may not exceed the batch's source
		// stock. For example, a stock of 10 with an entry of 12 is refused.
		if(mSkuInfo!=null && mSkuInfo.IsEnableProductionBatch && isProducedBatchByDefaultPackOrAllowMultiple()
                && DecimalUtil.greaterThan(qty,mBatchPackQty) && !isInit){
			qtyEdit.setText("");
			showToast("装箱数量必须小于暂存位商品批次数量");
			return;
		}
		if (DecimalUtil.greaterThan(qty,StringUtil.MaxInputCount)) {
	    	showToast(R.string.err_number_out);
	    	qtyEdit.setText("");
	    	return;
	    }

		if (isPL) {
			if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && subPackQtyText.getText().length() > 0){
				// curSkuInfo is set by addSkuInfo, so this branch relies on that SKU having been
				// accepted first.
				curSkuInfo.Qty = sub_qty;
			}else {
				curSkuInfo.Qty = qty;
			}
			addSkuToList(curSkuInfo);
			if (_WMSSetting.EnableProducedBatch
					&& mSkuInfo != null && mSkuInfo.IsEnableProductionBatch && !isProducedBatchByDefaultPackOrAllowMultiple()) {
				// When produced batches require a choice, the source batch widget is reopened; its
				// onBatchDateLoaded then moves focus to the box count.
				mProductView.init(true);
			} else {
				if (!SkuUtil.isEnableProductionBatch(mSkuInfo)) {
					mProductViewDst.init(false);
				}
				qtyEdit.setText("");
				setFocus(qtyEdit, false);
                setFocusAndSetText(skuEdit, "");
			}
			updateScanitemInfo();
		} else {
			// A batch SKU going into a box that has no batch yet opens batch entry; the source
			// widget's listener then calls submit.
			if(_WMSSetting.EnableProducedBatch
					&& !isHaveBatch
					&& mSkuInfo != null && mSkuInfo.IsEnableProductionBatch && !isProducedBatchByDefaultPackOrAllowMultiple()){
				mProductView.init(true);
				return;
			}
			submit();
		}
    }

	private void doProductPlEnter() {
		// Locks the batch widget once the batch is chosen, so every SKU in this batch pack shares
		// it.
		mProductView.setEnabled(false);
		setFocus(packCountEdit, true);
	}

	private void submit() {
		// With affirm-box or auto-print on, the entry is only recorded locally in mSkuItems for a
		// later submit; otherwise it is posted now through the presenter.
		mPackStart = System.currentTimeMillis();
		if (this.isAffirmBox || this.isAutoPrintBoxMark) {
			sub_qty = BigDecimal.ZERO;
			BigDecimal qty = DecimalUtil.toBigDecimal(qtyEdit.getText().toString().trim());
			if(WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && subPackQtyText.getText().length()>0){
				qty = DecimalUtil.multiply(qty,subPackQtyText.getText().toString().replace("X ",""));
			}
			packQty = DecimalUtil.add(packQty, qty);
			scanQty = DecimalUtil.add(scanQty, qty);
			packStockView.setText(String.valueOf(packQty));
			ErpToPackItem newItem = new ErpToPackItem();
			boolean existSku = false;
			for(ErpToPackItem item : mSkuItems){
				// The merge rule for an existing row depends on the batch mode; the loop stops at
				// the first row it touches.
				if(isAllowMultipleBatchByBinAndEnable()) {
					// In multiple-batch mode, a sole row without a batch is always merged and
					// takes on the current batch. Otherwise the SKU, batch id and produced date
					// must all match.
					if ((mSkuItems.size() == 1 && StringUtil.isEmpty(item.batchId)) ||
							(activeSkuid.equals(item.skuId)
							&& TextUtils.equals(item.batchId, getBatchId())
							&& TextUtils.equals(item.producedDate, getProducedDate()))) {
						existSku = true;
						item.skuCount = DecimalUtil.add(item.skuCount, qty);
						item.skuSn = activeSkuSn;
						item.batchId = getBatchId();
						item.producedDate = getProducedDate();
						item.expirationDate = getExpirationDate();
						item.supplierId = getSupplierId();
						skuAdapter.notifyDataSetChanged();
						break;
					}
				}else if (isProducedBatchByDefaultPackOrAllowMultiple() && mSkuInfo != null && mSkuInfo.IsEnableProductionBatch){
					// A row is merged only on the same SKU, batch id and produced date. A row
					// without a batch adopts the current batch fields; a row that already has a
					// batch only adds to its count.
					if ((activeSkuid.equals(item.skuId)
							&& TextUtils.equals(item.batchId, getBatchId())
							&& TextUtils.equals(item.producedDate, getProducedDate()))){
						if (StringUtil.isEmpty(item.batchId)) {
							existSku = true;
							item.skuCount = DecimalUtil.add(item.skuCount, qty);
							item.skuSn = activeSkuSn;
							item.batchId = getBatchId();
							item.producedDate = getProducedDate();
							item.expirationDate = getExpirationDate();
							item.supplierId = getSupplierId();
							skuAdapter.notifyDataSetChanged();
							break;
						}else {
							existSku = true;
							item.skuCount = DecimalUtil.add(item.skuCount, qty);//已有批次，值累加
							item.skuSn = activeSkuSn;
							skuAdapter.notifyDataSetChanged();
							break;
						}
					} else if (activeSkuid.equals(item.skuId)) {
						newItem.skuColor = item.skuColor;
						newItem.skuName = item.skuName;
						newItem.skuPicture = item.skuPicture;
						newItem.skuStyle = item.skuStyle;
						newItem.skuStandardNum = item.skuStandardNum;
						skuAdapter.notifyDataSetChanged();
						break;
					}
				} else {
					// Without batches, rows merge by SKU alone, and each unique code is appended
					// to the row's list.
					if (activeSkuid.equals(item.skuId)) {
						existSku = true;
						item.skuCount = DecimalUtil.add(item.skuCount, qty);
						item.skuSn = activeSkuSn;
						item.appendSkusn(activeSkuSn);
						skuAdapter.notifyDataSetChanged();
						break;
					}
				}
			}
			if (!existSku) {
				// The new row takes its batch fields from the visible batch view and its display
				// fields from mSkuInfo, so mSkuInfo must be set here.
				newItem.skuId = skuEdit.getText().toString().trim();
				newItem.skuSn = activeSkuSn;
				newItem.skuCount = qty;
				newItem.batchId = getBatchId();
				newItem.producedDate = getProducedDate();
				newItem.expirationDate = getExpirationDate();
				newItem.supplierId = getSupplierId();
				newItem.skuName = mSkuInfo.Name;
				newItem.skuColor = mSkuInfo.PropertiesValue;
				newItem.skuStyle = mSkuInfo.IId;
				newItem.bin = mSkuInfo.bin;
				mSkuItems.add(newItem);
				skuAdapter.notifyDataSetChanged();
			}

            mProductViewDst.init(false);

			qtyEdit.setText("");
			skuEdit.setText("");
			setFocus(skuEdit);
			subPackQtyText.setText("");
			subPackQtyText.setVisibility(View.GONE);
		} else {
			if (isInputSupplier && mSupplierId <= 0) {
				showToast("供应商未填写");
			}
			// Immediate mode: onToPack receives the result.
			mPresenter.toPack(getToPackJson(), getApplicationContext());
		}
    }

    private String getToPackJson() {
	    // Builds the single-entry toPack body. The quantity is the already multiplied sub_qty when
	    // small-pack counting applies, otherwise the raw field text. An expiration date is
	    // included only when it is non-empty and either the preference or an explicit batch choice
	    // allows it.
	    JSONObject jsonObject = new JSONObject();
	    jsonObject.put("isInit", isInit);
	    jsonObject.put("packType", mPackType);
	    jsonObject.put("fromPackId", StringUtil.isEmpty(String.valueOf(mBinId))?"":String.valueOf(mBinId));
		jsonObject.put("toPackId", StringUtil.formatInput(formatPackId(packEdit.getText().toString())));
		jsonObject.put("skuId", activeSkuid);
		jsonObject.put("skuSn", !StringUtil.isEmpty(activeSkuSn) ? activeSkuSn : "");
		jsonObject.put("qty", WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && subPackQtyText.getText().length()>0 ? sub_qty : qtyEdit.getText().toString().trim());
		jsonObject.put("supplierId", mSupplierId);
        if (StringUtil.isNotEmpty(getBatchId())) {
        	jsonObject.put("batchId", getBatchId());
			if (!_WMSSetting.EnableProducedBatch){
				jsonObject.put("producedDate", isChooseBatch ? getProducedDate() : DateUtil.getNowTime("yyyy-MM-dd"));
			}else{
				jsonObject.put("producedDate", isChooseBatch ? getProducedDate() : getProductDate(activeSkuid,getProducedDate()));
			}
			if (StringUtil.isNotEmpty(getExpirationDate()) && (JustSP.get().getBoolean("key_expiration_date",false) || isChooseBatch)){
				jsonObject.put("expirationDate", getExpirationDate());
			}
			jsonObject.put("supplierId", getSupplierId());
        }
		jsonObject.put("qcId", isQC ? mQcId : 0);
		jsonObject.put("isSysPackId", isOutside);

		return jsonObject.toJSONString();
    }

	private void goodsIdEnter(final String scanSkuId) {
		// Entry point for a typed or scanned SKU. Empty input and a unique code already scanned
		// are both refused. When checkSkuId passes, the active ids are cleared before the
		// asynchronous lookup, so a failed lookup leaves no stale SKU behind.
		String skuId = Utility.formatSkuId(skuEdit);
		boolean isSkuSN = CommonRequest.isSkuSN(Utility.formatSkuId(skuEdit),null);
		if (StringUtil.isEmpty(skuId)) {
			DialogJst.showError(mBaseActivity,"请先输入商品编码",3);
			return;
		}
		if (isSkuSN && skuSnList.contains(skuId)){
			skuEdit.setText("");
			subPackQtyText.setVisibility(View.GONE);
			subPackQtyText.setText("");
			DialogJst.showError(mBaseActivity,"唯一码["+skuId+"]已扫描",3);
			return;
		}
		if (!StringUtil.isEmpty(skuId)) {
			if(checkSkuId(skuId)){
				activeSkuSn = null;
				activeSkuid = "";
				loadSkuInfo(scanSkuId, skuId);
			}else{
				skuEdit.setText("");
				subPackQtyText.setVisibility(View.GONE);
				subPackQtyText.setText("");
			}
		}
	}

	private void checkSkuEnableAndParse() {
		// An EnableString of "-1" marks a disabled SKU; the user may still confirm and pack it.
		if (TextUtils.equals(mSkuInfo.EnableString, "-1")){
			skuEnableTip(new DialogJst.OnActionListener() {
				@Override
				public void onConfirm() {
					analysisSkuInfo();
				}

				@Override
				public void onCancel() {
					setFocusAndSetTextNoDelay(skuEdit, "");
				}
			});
		}else{
			analysisSkuInfo();
		}
	}

	private void skuEnableTip(final DialogJst.OnActionListener callback){
		// Wraps the caller's listener so both answers are forwarded unchanged.
		DialogJst.sendConfrimMessage(this, "商品禁用，确认要装箱吗？", new DialogJst.OnActionListener() {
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

	private void analysisSkuInfo() {
		// Applies all checks that decide whether the looked-up SKU can go into the box. A SKU with
		// several codes first sends the user to a picker, unless that pick was just made
		// (isChooseSkuCode). The pick is handed over through temporary storage and returns on code
		// 105.
		if (mSkuInfo.skuCodeItems != null && mSkuInfo.skuCodeItems.size() > 1 && !isChooseSkuCode) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("skuCodeItems", "1");
			intent.putExtras(bundle);
			intent.setClass(ErpToPackActivity.this, ErpSkuListActivity.class);
			JustSP.get().saveTempData(mSkuInfo.skuCodeItems.toJSONString());
			startActivityForResult(intent, 105);
			setFocusAndSetTextNoDelay(skuEdit, "");
			return;
		}
		isChooseSkuCode = false;
		skuEdit.setText(mSkuInfo.SkuId);
		// With mixing off, a SKU different from the box's SKU is refused, and mSkuInfo and
		// activeSkuid are put back to the previous SKU.
		if (!isMixed && !StringUtil.isEmpty(lastSku) && !mSkuInfo.SkuId.equalsIgnoreCase(lastSku)) {
            DialogJst.showError(mBaseActivity, "不允许混装", 2);
            setFocusAndSetTextNoDelay(skuEdit, "");
			mSkuInfo = curSkuInfo;
			activeSkuid = lastSku;
			return;
		}
		// With same-supplier packing on, a supplier different from the fixed one is refused; -1
		// means no supplier has been fixed yet.
		if (isSameSupplier && mSkuInfo != null && lastSupplierId != -1 && mSkuInfo.SupplierId != lastSupplierId) {
			DialogJst.showError(mBaseActivity, "不同供应商不允许混装", 2);
			setFocusAndSetTextNoDelay(skuEdit, "");
			mSkuInfo = curSkuInfo;
			return;
		}
		// The scanned code is recorded on the SKU; getJson sends this list as skuSns.
		mSkuInfo.skuSnsList.add(mSkuInfo.ScanSkuId);
		if (mSkuInfo.isSkuSn()) {
			if (skuSnList.contains(mSkuInfo.ScanSkuId)) {
				skuEdit.setText("");
				subPackQtyText.setVisibility(View.GONE);
				subPackQtyText.setText("");
				DialogJst.showError(mBaseActivity, "唯一码[" + mSkuInfo.ScanSkuId + "]已扫描", 3);
				return;
			}
			// The first item in a batch pack decides whether the pack holds unique codes or plain
			// SKU codes; in batch mode later items must be of the same kind.
			if (skuInfoList.isEmpty()) {
				isSkuSN = true;
			} else {
				if (!isSkuSN && isPL) {
					showToast("唯一码与商品编码不能混装，请扫唯一码");
					skuEdit.setText("");
					subPackQtyText.setVisibility(View.GONE);
					subPackQtyText.setText("");
					return;
				}
			}
			skuSnList.add(mSkuInfo.ScanSkuId);
			activeSkuSn = mSkuInfo.ScanSkuId;
		} else {
			if (skuInfoList.isEmpty()) {
				isSkuSN = false;
			} else {
				if (isSkuSN && isPL) {
					showToast("唯一码与商品编码不能混装，请扫商品编码");
					skuEdit.setText("");
					subPackQtyText.setVisibility(View.GONE);
					subPackQtyText.setText("");
					return;
				}
			}
		}
		// If the box already holds this single SKU with a batch, that batch is reused and batch
		// entry is skipped.
		if (StringUtil.isNotEmpty(lastSku) && !isMixed) {
			if (!mSkuItems.isEmpty() && StringUtil.isNotEmpty(mSkuItems.get(0).batchId)
					&& isProducedBatchByDefaultPackOrAllowMultiple()) {
                mProductViewDst.initWithValue(mSkuItems.get(0).batchId, mSkuItems.get(0).producedDate, mSkuItems.get(0).expirationDate, mSkuItems.get(0).supplierId, mSkuItems.get(0).supplierName);
				goQty();
				return;
			}
		}
		if (isProducedBatchByDefaultPackOrAllowMultiple()
				&& mSkuInfo.IsEnableProductionBatch) {
			// Looks up the default-pack batch for this SKU. Result code 0 shows its stock and
			// opens the destination batch widget, whose listener then adds the row and goes to the
			// quantity; any other code clears the SKU field.
			if (StringUtil.isNotEmpty(mPackType) || StringUtil.isNotEmpty(mBinId)) {
				CommonRequest.getDefaultPackItemsBatchInfo(this, mPackType, mBinId,
						mSkuInfo.SkuId, new CommonRequest.OnDefaultPackItemsBatchListener() {
							@Override
							public void onBatchLoaded(int code, DefaultPackBatchBean bean) {
								if (code == 0) {
									if (bean != null) {
										mBatchPackQty = bean.qty;
										scanQty = BigDecimal.ZERO;
										binStockView.setText(DecimalUtil.getShowBigDecimal(mBatchPackQty));
									}
                                    mProductViewDst.init(true);
									return;
								}
								setFocusAndSetText(skuEdit, null);
							}
						});
			} else {
				if (isInit) {
                    mProductViewDst.init(true);
				} else {
					goQty();
				}
			}
		} else {
			// In multiple-batch mode the row is added later by the destination widget, once a
			// batch has been picked.
			if (!isAllowMultipleBatchByBinAndEnable()) {
				addSkuInfo();
			}
			goQty();
		}
	}

	private void addSkuInfo() {
		// Records the accepted SKU at the top of the list. Rows are searched from the end; a match
		// is swapped with index 0, and a new item is inserted at index 0. For example, with
		// [A,B,C] and C scanned again, index 2 matches and the swap gives [C,B,A].
		ErpToPackItem item = getErpToPackItem(mSkuInfo);
		if (mSkuInfo.IsSkuSN) {
			item.skuSn = Utility.formatSkuId(skuEdit);
		}
		boolean found = false;
		int idx = 0;
		for (int i = 0; i < mSkuItems.size(); ++i) {
			if (isAllowMultipleBatchByBinAndEnable()) {
				if (!item.skuId.equalsIgnoreCase(mSkuItems.get(mSkuItems.size() - i - 1).skuId) ||
						!StringUtil.isNotEmpty(item.batchId) || !StringUtil.isNotEmpty(mSkuItems.get(mSkuItems.size() - i - 1).batchId) ||
						!item.batchId.equalsIgnoreCase(mSkuItems.get(mSkuItems.size() - i - 1).batchId) ||
						!StringUtil.isNotEmpty(item.producedDate) || !StringUtil.isNotEmpty(mSkuItems.get(mSkuItems.size() - i - 1).producedDate) ||
						!item.producedDate.equalsIgnoreCase(mSkuItems.get(mSkuItems.size() - i - 1).producedDate)) {
					continue;
				}
			} else {
				if (!item.skuId.equalsIgnoreCase(mSkuItems.get(mSkuItems.size() - i - 1).skuId)) {
					continue;
				}
			}
			found = true;
			idx = mSkuItems.size() - i - 1;
			break;
		}
		if (found) {
			Collections.swap(mSkuItems, idx, 0);
		} else {
			mSkuItems.add(0, item);
		}
		skuAdapter.notifyDataSetChanged();

		lastSku = mSkuInfo.SkuId;
		// An entered supplier takes priority over the SKU's own supplier for the mix check; the
		// SKU's supplier also fills the field when none was entered.
		lastSupplierId = mSupplierId > 0 ? mSupplierId : mSkuInfo.SupplierId;
		if (isInputSupplier && mSupplierId == -1) {
			setGyc(mSkuInfo.SupplierId, mSkuInfo.SupplierName);
		}
		activeSkuid = mSkuInfo.SkuId;
		curSkuInfo = mSkuInfo;
		showSkuInfo(mSkuInfo);
	}

	private void goQty() {
		// Decides whether the quantity is entered automatically. By-each and unique-code scans use
		// 1, or the small-pack size when small-pack counting applies, and they post at once. A
		// quantity parsed from the scan code posts at once too. Otherwise focus moves to the
		// quantity field, or to the pack quantity field when the SKU_QTY_PACK_QTY preference is
		// on.
		JSONObject data = CommonRequest.skuScanInfoParse(mSkuInfo.ScanSkuId);
		BigDecimal qty = StringUtil.getBigDecimal(data, "Qty");
		if (isByEach || mSkuInfo.IsSkuSN) {
			curSkuInfo.Qty = DecimalUtil.toBigDecimal(WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && mSkuInfo.SubPackQty>0 ?mSkuInfo.SubPackQty:1);
			if(WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && mSkuInfo.SubPackQty>0){
				skuEdit.setText(mSkuInfo.SkuId);
				subPackQtyText.setVisibility(View.VISIBLE);
				String sub_qty = "X "+mSkuInfo.SubPackQty;
				subPackQtyText.setText(sub_qty);
			}else{
				subPackQtyText.setVisibility(View.GONE);
				subPackQtyText.setText("");
			}
			// The field holds 1 even with a small pack, because goodsQtyEnter multiplies it by the
			// "X n" label.
			qtyEdit.setText("1");
			goodsQtyEnter();
		} else {
			if (DecimalUtil.greaterThanZero(qty)) {
				curSkuInfo.Qty = qty;
				qtyEdit.setText(DecimalUtil.getShowBigDecimal(qty));
				goodsQtyEnter();
			} else {
				if (JustSP.get().getBoolean("SKU_QTY_PACK_QTY", false)) {
	                hideInputSoft(skuEdit);
	                setFocusAndSetTextNoDelay(mEtPackQty, "");
				} else {
	                hideInputSoft(skuEdit);
	                setFocusAndSetTextNoDelay(qtyEdit, "");
				}
				if(WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && mSkuInfo.SubPackQty>0){
					skuEdit.setText(mSkuInfo.SkuId);
					subPackQtyText.setVisibility(View.VISIBLE);
					String sub_qty = "X "+mSkuInfo.SubPackQty;
					subPackQtyText.setText(sub_qty);
				}else{
					subPackQtyText.setVisibility(View.GONE);
					subPackQtyText.setText("");
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both batch widgets get the first chance at a result and stop dispatch when they handle
		// it. Only results carrying data reach the codes below.
		super.onActivityResult(requestCode, resultCode, data);

		if(data!=null){
			if (mProductView.onActivityResult_2(requestCode, resultCode, data)){
				return;
			}
            if (mProductViewDst.onActivityResult_2(requestCode, resultCode, data)){
				return;
			}

			if(requestCode == SKU_SCAN_REQ_CODE){
				if(data == null){
					return;
				}
				String qrCode = data.getStringExtra("text");
				if(skuEdit != null){
					skuEdit.setText(qrCode);
					skuEdit.onEditorAction(KeyEvent.KEYCODE_ENTER);
				}
			} else if(requestCode == PACK_SCAN_REQ_CODE){
				if(data == null){
					return;
				}
				String qrCode = data.getStringExtra("text");
				if(packEdit != null){
					packEdit.setText(qrCode);
					packEdit.onEditorAction(KeyEvent.KEYCODE_ENTER);
				}
			}else if(requestCode == 100){
				// Returning from settings stores the by-each state, reloads every switch and
				// resets the page, because any switch can change the layout.
				AppConfig.setMapVal("is_to_pack_by_each_defautpack", isByEach);
            	initSwitchValue();
            	showSettingInfo();
            	resetPage();
            }else if (requestCode == 105) {
    			//选规格弹框
    			String skuId = data.getStringExtra("skuid");
    			// A SKU picked from a list skips the multiple-code picker on this pass.
    			if(!StringUtil.isEmpty(skuId)){
    				isChooseSkuCode = true;
    				skuEdit.setText(skuId);
    				goodsIdEnter(skuId);
    			}
    		}else if (requestCode == 106) {
    			String skuId = data.getStringExtra("skuid");
    			if(!StringUtil.isEmpty(skuId)){
    				isChooseSkuCode = true;
    				skuEdit.setText(skuId);
    				goodsIdEnter(skuId);
    			}
    		}else if (requestCode == REQUEST_QUERY_CODE) {
    			//查询跳转
    			String skuId = data.getStringExtra("skuId");
    			// A query result fills the SKU field and runs the same Enter handling as a typed
    			// SKU.
    			skuEdit.setText(skuId);
    			qtyEdit.setText("");
    			setFocus(skuEdit);
                handleSkuInput();
    		}else if (requestCode == 108){
				String skuId = data.getStringExtra("sku_id");
				skuEdit.setText(skuId);
				goodsIdEnter(skuId);
        	}else if (requestCode == 301) {
        	    String name = data.getStringExtra("name");
				// The supplier picker returns its id as a string; once the supplier is set, focus
				// moves to the next field for the mode.
				setGyc(StringUtil.toInt(data.getStringExtra("supplyId")), name);
				setFocus(isPL ? skuEdit : packEdit);
			}
		}
    }

	private void setGyc(int supplier, String name) {
		// Setting both fields makes an entered supplier the reference for the same-supplier check.
		mSupplierId = supplier;
		lastSupplierId = supplier;
		mEtSupplier.setText(name);
	}

	/**
     * 回车事件处理
     */
	TextView.OnEditorActionListener enterListener = new TextView.OnEditorActionListener() {
		// Shared Enter handler that dispatches by field. It returns true in every case, so the
		// action is always consumed.
		public boolean onEditorAction(TextView v, int keycode, KeyEvent event) {
			if (isKeyEnter(keycode, event)) {
				String text = v.getText().toString().trim();

				int id = v.getId();
				if(id == qcEdit.getId()){
					if(StringUtil.isEmpty(text)){
						showToast("请扫描质检员编号");
					}else{
						mPresenter.checkQc(mBaseActivity, text);
					}
				}	else if(id == binEdit.getId()){
					String binIdStr = binEdit.getText().toString().trim();
					if (StringUtil.isEmpty(binIdStr)) {
						showToast("请扫描仓位");
						return false;
					} else {
						mPresenter.checkBin(mBaseActivity,binIdStr);
					}
				}else if (id == packEdit.getId()) {
					//检测箱码
	            	packEnter();
				}else if(id == skuEdit.getId()){
					//检测商品
					handleSkuInput();
				}else if (v == printCodeEt) {
					if (StringUtil.isEmpty(text)) {
						// 清空数据，重置页面
						if (isPL || isAffirmBox) {
							resetPage();
						} else {
							setFocusAndSetTextNoDelay(skuEdit, "");
						}
					} else {
						// 箱码打印
						doPrintCode(text);
					}
				}else if (v.getId() == mEtSupplier.getId()) {
					if (StringUtil.isEmpty(text)) {
						setFocus(packEdit);
					} else {
						// QR-format codes use CheckQRCode, whose response nests the supplier;
						// other codes use CheckSupplierCode, whose response is the supplier object
						// itself.
						if (checkQRCodeFormat(text)) {
							inputMoreInfo(text);
						} else {
							List<Object> param = new ArrayList<Object>();
							param.add(text);
							post("/app/wms/InCount/InCount.aspx", "CheckSupplierCode", param, new Handler(new Handler.Callback() {
								@Override
								public boolean handleMessage(Message msg) {
									AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
									playEnd();
									if (!ajaxInfo.IsSuccess) {
										DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
										setFocusAndSetText(mEtSupplier, "");
										return true;
									}
									try {
										JSONObject jsonObject = (JSONObject) ajaxInfo.Obj;
										setGyc(StringUtil.getIntValue(jsonObject, "id"), StringUtil.getString(jsonObject, "name"));
										setFocus(isPL ? skuEdit : packEdit);
									} catch (Throwable e) {
										DialogJst.showError(mBaseActivity, e, 4);
									}
									return true;
								}
							}));
						}
					}
				}
			}
			return true;
		}
	};

	private void packEnter(){
		// A new box restarts the mixing check; the supplier lock survives only when suppliers are
		// entered by hand.
		lastSku = "";
		if (!isInputSupplier) {
			lastSupplierId = -1;
		}
    	final String packId = packEdit.getText().toString().trim();
		// A typed box id is checked on the server, while an empty field asks the server for a new
		// box.
		if(!StringUtil.isEmpty(packId)){
			final String newPackId = formatPackId(packId);
			if (StringUtil.isEmpty(newPackId)) {
		    	showToast("箱号扫描错误");
		    	setFocusAndSetTextNoDelay(packEdit, "");
		    	return;
		    }

			ErpToPackRequestModel requestModel = new ErpToPackRequestModel();
			requestModel.pack_id = newPackId;
			requestModel.pack_type = mPackType;
			// The server is told whether the id is system-issued, which is the opposite of the
			// outside-box switch.
			requestModel.isSysPackId = !isOutside;

			List<Object> paramList = new ArrayList<>();
			paramList.add(JSONObject.toJSONString(requestModel));
			packEnterCheck(paramList);
		}else{
			CommonRequest.getCommonRequest("/app/wms/ToPack/ToPack.aspx" + "?pack_type=" + mPackType, "NewPack", null,
					this, new Handler(new Handler.Callback() {
						@Override
						public boolean handleMessage(Message msg) {
							Bundle b = msg.getData();
		        			boolean isSuccess = b.getBoolean("IsSuccess");
		        			if (!isSuccess) {
		                        DialogJst.showError(mBaseActivity, b.getString("errorMsg"),3);
		                        return false;
		                    }
		                    packEdit.setText(packId);
		        			isHaveBatch = false;
		        			String results = b.getString("returnValue");
		        			if(!StringUtil.isEmpty(results)){
		        				// A result starting with "E" is an error message. Otherwise an
		        				// empty field takes the result as the new box id, and a filled
		        				// field treats it as a JSON array whose qty values are summed into
		        				// packQty.
		        				if(results.startsWith("E")){
									DialogJst.showError(mBaseActivity, results,3);
		        					return false;
		        				}
		        				if(StringUtil.isEmpty(packEdit.getText().toString().trim())){
		        					activePackId = results;
		        					packEdit.setText(results);
		        				} else {
		        					activePackId = packEdit.getText().toString().trim();
		        					packQty = BigDecimal.ZERO;
		        					JSONArray jsonArray = JSONObject.parseArray(results);
		        					for (Object element : jsonArray) {
		        						JSONObject jsonObject = (JSONObject) element;
		        						packQty = DecimalUtil.add(packQty,jsonObject.getBigDecimal("qty"));
		        					}
		        					packStockView.setText(String.valueOf(packQty));
		        				}
		    					setFocus(packEdit, false);
		        				setFocus(skuEdit, true);
		        			}
							return false;
						}
		            }));
    	}
    }

	private void packEnterCheck(List<Object> paramList) {
		// Handles the box check. It sets the active box and its quantity, then enforces the
		// mixing, supplier and batch rules against what is already in the box. Outside affirm mode
		// it also loads the box contents into the list.
		JustRequestUtil.post(this, "/app/wms/ToPack/ToPack.aspx", "CheckPackJson", paramList, new RequestCallBack<ErpToPackCheckPackResponseModel>(){
			@Override
			public void onSuccess(ErpToPackCheckPackResponseModel result, String body) {
				if (StringUtil.isEmpty(packEdit.getText().toString().trim())){
					activePackId = result.getPack_id();
					packEdit.setText(activePackId);
				} else {
					// 更新箱库存数据
					activePackId = packEdit.getText().toString().trim();
					packQty = BigDecimal.ZERO;
					for (int i = 0, len = result.getItems().size(); i<len; i++){
						packQty = DecimalUtil.add(packQty, result.getItems().get(i).getQty());
					}
					packStockView.setText(DecimalUtil.getShowBigDecimal(packQty));
				}

				// If the box already holds a batch, the source batch widget is filled with it and
				// locked so new entries match it. With outside boxes the batch is not inherited.
				if(!result.getItems().isEmpty() && StringUtil.isNotEmpty(result.getItems().get(0).getPb_id())){
					ErpToPackCheckPackResponseModel.ItemsBean itemsBean = result.getItems().get(0);

					if(isOutside){
						isHaveBatch = false;
					}else{
						if(!isProducedBatchByDefaultPack() && StringUtil.isNotEmpty(itemsBean.getPb_id())){
                            mProductView.initWithValue(itemsBean.getPb_id(),
									StringUtil.getBatchDate(itemsBean.getPb_date()),
									StringUtil.getBatchDate(itemsBean.getExpiration_date()),
									result.getSupplier_id(),
									"");
						}
						isHaveBatch = true;
                        mProductView.setEnabled(false);
                        mProductView.setCanSelectBatchId(false);
					}
				}

				if(!CommonUtil.isEmptyList(result.getItems())){
					String firstSkuId = null;
					int firstSupplierId = -1;
					HashMap<String, ErpToPackCheckPackResponseModel.ItemsBean> checkMaps = new HashMap<>();
					for (ErpToPackCheckPackResponseModel.ItemsBean itemsBean : result.getItems()) {
						if (!isMixed) {
							if (firstSkuId == null) {
								firstSkuId = itemsBean.getSku_id();
							}

							if (!StringUtil.equalsIgnoreCase(firstSkuId, itemsBean.getSku_id())) {
                                setFocusAndSetText(packEdit, "");
                                DialogJst.showError(mBaseActivity, "该箱内存在混装商品，不允许混装", 2);
								return;
							}
						}

						if (isSameSupplier) {
							if (firstSupplierId == -1) {
								// The reference supplier is the one already fixed, if any,
								// otherwise the first item's supplier.
								firstSupplierId = lastSupplierId > -1 ? lastSupplierId : itemsBean.getSupplier_id();
							}

							if (firstSupplierId != itemsBean.getSupplier_id()) {
								setFocusAndSetText(packEdit, "");
								DialogJst.showError(mBaseActivity, "该箱内存在不同供应商商品，不同供应商不允许混装", 2);
								return;
							}
						}

						if (WmsConfig.getInstance().getConfig().EnableProducedBatch && !WmsConfig.getInstance().getConfig().IsAllowMultipleBatchByBin) {
							// Tracks the first item seen for each SKU. For example, two rows of
							// SKU A with batch ids P1 and P2 fail this check when multiple batches
							// per bin are not allowed.
							ErpToPackCheckPackResponseModel.ItemsBean oldItemBean = checkMaps.get(itemsBean.getSku_id());
							if (oldItemBean != null) {
								if (!StringUtil.equalsIgnoreCase(oldItemBean.getPb_id(), itemsBean.getPb_id())
										|| !StringUtil.equalsIgnoreCase(oldItemBean.getPb_date(), itemsBean.getPb_date())
										|| !StringUtil.equalsIgnoreCase(oldItemBean.getExpiration_date(), itemsBean.getExpiration_date())
										|| oldItemBean.getSupplier_id() != itemsBean.getSupplier_id()) {
                                    setFocusAndSetText(packEdit, "");
                                    DialogJst.showError(mBaseActivity, "该箱内存在不同生产批次同商品，未开启不同生产批次信息功能，不允许存在不同生产批次的相同商品", 2);
									return;
								}
							} else {
								checkMaps.put(itemsBean.getSku_id(), itemsBean);
							}
						}
					}

					// The box's first item sets the mix and supplier locks for the scans that
					// follow.
					lastSku = result.getItems().get(0).getSku_id();
					lastSupplierId = result.getItems().get(0).getSupplier_id();
					if (isInputSupplier && mSupplierId == -1) {
						setGyc(result.getItems().get(0).getSupplier_id(), result.getItems().get(0).getSupplier_name());
					}
				}

				setFocus(packEdit, false);
				setFocus(skuEdit, true);

				// Affirm mode keeps only the new entries in the list, so the existing contents are
				// not loaded.
				if(isAffirmBox){
					return;
				}

				if(!CommonUtil.isEmptyList(result.getItems())){
					mSkuItems.clear();
					for (final ErpToPackCheckPackResponseModel.ItemsBean itemsBean : result.getItems()) {
						final ErpToPackItem item = new ErpToPackItem();
						item.skuId = itemsBean.getSku_id();
						item.skuName = TextUtils.isEmpty(itemsBean.getShort_name()) ? StringUtil.getDefaultString(itemsBean.getName(), "") : itemsBean.getShort_name();
						item.skuColor = itemsBean.getProperties_value();
						item.skuCount = itemsBean.getQty();
						item.skuStyle = itemsBean.getI_id();
						item.skuStandardNum = DecimalUtil.getShowBigDecimal(itemsBean.getPack_qty());

						if (WmsConfig.getInstance().getConfig().EnableProducedBatch) {
							item.batchId = itemsBean.getPb_id();
							item.producedDate = StringUtil.getBatchDate(itemsBean.getPb_date());
							item.expirationDate = StringUtil.getBatchDate(itemsBean.getExpiration_date());
						}

						// Images load asynchronously after the row is added, and each arrival
						// refreshes the list.
						CommonRequest.getSkuImg(mBaseActivity.getApplicationContext(), itemsBean.getSku_id(), "", new CommonRequest.OnSkuLoadListener() {
							@Override
							public void onSkuLoaded(AjaxInfo ajaxInfo) {
								if(ajaxInfo.IsSuccess){
									String imgUrl = ((SkuInfo)ajaxInfo.Obj).pic;
									if (!StringUtil.isEmpty(imgUrl)) {
										item.skuPicture = imgUrl;
										skuAdapter.notifyDataSetChanged();
									}
								}
							}
						});

						mSkuItems.add(item);
					}
					skuAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(int code, String msg) {
				// With outside box ids a failed check still accepts the typed id as the active
				// box.
				if (isOutside) {
					activePackId = packEdit.getText().toString().trim();
					setFocus(packEdit, false);
					setFocus(skuEdit, true);
				} else {
					DialogJst.showError(ErpToPackActivity.this, msg, 3);
				}
			}
		});

    }

	private boolean isProducedBatchByDefaultPackOrAllowMultiple() {
		// Currently the same as isProducedBatchByDefaultPack.
		return isProducedBatchByDefaultPack();
	}

	private void addSkuToList(SkuInfo skuInfo) {
        // Adds or merges a SKU into the batch-pack list. Leftovers from the previous successful
        // pack are cleared first. A SKU already present adds its quantity and scan code to the
        // existing entry; otherwise the entry itself is stored.
        if(needClearPiliangData){
    		resetPlLayout();
    		needClearPiliangData = false;
        }
        boolean isAdd = true;
        for(int i=0;i<skuInfoList.size();i++){
        	SkuInfo scanSkuInfo = skuInfoList.get(i);
        	if(scanSkuInfo.SkuId.equals(skuInfo.SkuId)){
        		isAdd = false;
        		scanSkuInfo.Qty = DecimalUtil.add(scanSkuInfo.Qty, skuInfo.Qty);
				scanSkuInfo.skuSnsList.add(skuInfo.ScanSkuId);
        	}
        }
        if(isAdd){
        	skuInfoList.add(skuInfo);
        }
	}

	private void updateScanitemInfo(){
		// Rebuilds the batch-pack summary from scratch. Every row shows the currently visible
		// batch, and total becomes the sum of the quantities. For example, 3 and 2 give "入库清单（5）".
		listLayout.removeAllViews();
		total = BigDecimal.ZERO;
		for(int i=0;i<skuInfoList.size();i++){
			SkuInfo skuInfo = skuInfoList.get(i);
			View v = getLayoutInflater().inflate(R.layout.layout_erp_incount_item, null);
			TextView sku = (TextView)v.findViewById(R.id.menu_item_sku);
			TextView info = (TextView)v.findViewById(R.id.menu_item_info);
			TextView num = (TextView)v.findViewById(R.id.menu_item_num);
			ImageView skuImg = (ImageView) v.findViewById(R.id.sku_item_img);
			LinearLayout layout_batch_info = (LinearLayout) v.findViewById(R.id.layout_batch_info);
			TextView tv_batch_info = (TextView) v.findViewById(R.id.tv_batch_info);
			gotoShowImgAct(skuInfo.SkuId, skuImg, false);
			sku.setText(skuInfo.SkuId);
			info.setText(skuInfo.PropertiesValue);
			num.setText(DecimalUtil.getShowBigDecimal(skuInfo.Qty));
			tv_batch_info.setText(getBatchId() + "/" + getProducedDate());
			layout_batch_info.setVisibility(View.VISIBLE);
			total = DecimalUtil.add(total, skuInfo.Qty);
			listLayout.addView(v);
		}
		String totalInfo = "入库清单（"+DecimalUtil.getShowBigDecimal(total)+"）";
		totalTxt.setText(totalInfo);
	}

	private void resetPlLayout(){
		// Clears the batch-pack list, curSkuInfo and the summary display.
		skuInfoList.clear();
		curSkuInfo = null;
		listLayout.removeAllViews();
		totalTxt.setText("入库清单（0）");
		packCountEdit.setText("");
		piliangResultText.setText("");
	}

	private void handleSkuInput() {
		// In batch mode, Enter on an empty SKU field moves to the box count, provided skuIdText is
		// not empty; unique-code packs prefill 1 box. Any other input is treated as a SKU.
		if (isPL && skuEdit.getText().toString().equals("")) {
			if (skuIdText.getText().equals("")) {
				showToast("请先商品装箱，才能输入箱数");
			} else {
				if (isSkuSN) {
					packCountEdit.setText("1");
				}

				setFocus(packCountEdit);
			}
		} else {
			goodsIdEnter(skuEdit.getText().toString().trim());
		}
	}

	private void initSwitchValue()
	{
		this.isAffirmBox = JustSP.get().getBoolean("isAffirmBox", false);
		this.isAutoPrintBoxMark = JustSP.get().getBoolean("AUTO_PRINT_PACK_TO_PACK", false);
		this.isPL = JustSP.get().getBoolean("isPL", false) && !_WMSSetting.EnableProducedBatch;
		this.isQC = JustSP.get().getBoolean("isQC",false);
		this.isPrint = JustSP.get().getBoolean("isPrint",false);
		if(WmsConfig.getInstance().getConfig().AllowMixed){
			this.isMixed = JustSP.get().getBoolean("isMixed",false) && (!_WMSSetting.EnableProducedBatch || isAllowMultipleBatchByBin());
		}else {
			this.isMixed = false;
		}
		this.isBluePrint = JustSP.get().getBoolean("USE_BLUETOOTH_PRINT",false);
		this.isOutside = JustSP.get().getBoolean("isOutside",false);
		this.isNegative = JustSP.get().getBoolean("isNegative",false);
		this.isSameSupplier = JustSP.get().getBoolean("key_to_pack_same_supplier", false);
		this.isInputSupplier = JustSP.get().getBoolean("key_to_pack_input_supplier", false);
	}

	private void showSettingInfo() {
		// Builds the "当前:" summary of active switches. Each name is added with a leading comma,
		// and the first comma is dropped. For example, ",混装,蓝牙打印" becomes "混装,蓝牙打印". Affirm mode
		// also unlocks list touch.
		StringBuffer info = new StringBuffer();
		info.append("当前:");
		StringBuilder s = new StringBuilder();
		if (this.isAffirmBox) {
			s.append(",确认装箱");
			this.isForbidRoll = false;
		} else {
			this.isForbidRoll = true;
		}
		if (this.isAutoPrintBoxMark) {
			s.append(",自动打印装箱");
		}
		if (this.isPL) {
            s.append(",批量装箱");
        }
        if (this.isQC) {
            s.append(",录入质检员");
        }
        if (this.isPrint) {
			s.append(",打印装箱清单");
		}
		if (this.isMixed) {
            s.append(",混装");
        }
        if (this.isOutside) {
            s.append(",使用系统外部箱号");
        }
        if (this.isBluePrint) {
            s.append(",蓝牙打印");
        }
        if (this.isNegative) {
        	s.append(",调整，数量允许负数");
        }
		if (this.isSameSupplier) {
            s.append(",同供应商装箱");
        }
		if (this.isInputSupplier) {
			s.append(",录入供应商");
		}

		String showText = s.toString();
		if(StringUtil.isNotEmpty(showText)){
			info.append(showText.substring(1));
		}
		settingTxt.setText(info);
	}

	private void printItemInfo(String packId) {
		//该箱商品没有装进去
		if (DecimalUtil.smallerAndEqualZero(packQty)) {
			// Nothing is printed when the box holds no quantity. packIds is sent as a JSON array
			// string holding the one id.
			return;
		}
		JSONArray jsonArray = new JSONArray();
		jsonArray.add(packId);
		PrintBinListModel printBinListModel = new PrintBinListModel();
		printBinListModel.packIds = jsonArray.toString();
		mPresenter.printItemInfo(mBaseActivity, JSON.toJSONString(printBinListModel));
	}

	private void loadSkuInfo(String scanSkuId, final String skuId) {
		// Looks up the SKU, then has the presenter fetch its source stock. The third argument is
		// true outside init mode. onLoadSkuBins continues the flow with checkSkuEnableAndParse.
		CommonRequest.getSkuInfo(this, Scan.OnlyQuery, scanSkuId, skuId,
				new CommonRequest.OnSkuLoadListener() {
			@Override
			public void onSkuLoaded(AjaxInfo ajaxInfo) {
				if (ajaxInfo.IsSuccess) {
					SkuInfo skuInfo = (SkuInfo) ajaxInfo.Obj;
					if (skuInfo == null) {
						return;
					}

					mSkuInfo = skuInfo;
					activeSkuid = mSkuInfo.SkuId;
					mPresenter.loadAndCalcOneSkuBinInfo(mSkuInfo.SkuId,mPackType,isInit?false:true);
				}else{
					setFocusAndSetTextNoDelay(skuEdit, "");
					subPackQtyText.setVisibility(View.GONE);
					subPackQtyText.setText("");
					DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
				}
			}
		});
	}

	private String getSubmitPackType() {
		return this.mPackType;
	}

	/**
	 * 确认装箱成功返回
	 */
	@Override
	public void onSubmitAffirmBin(ArrayList<String> rvData) {
		// Success of an affirm-box submit: the returned box ids are stored for the list screen and
		// printer binding, and timing is reported once.
		packInStockView.setText(DecimalUtil.getShowBigDecimal(scanQty));
		setEndInfo("操作成功");
		mPackList = rvData;
		mPrintPackIds = "";
		if (rvData != null) {
			for (String str : rvData) {
				mPrintPackIds += str + ",";
			}
		}
		if (mPackStart > 0) {
			UMengEvent.toPack(Math.abs(System.currentTimeMillis() - mPackStart));
			mPackStart = 0;
		}
		//自动打印箱唛
		if (this.isAutoPrintBoxMark) {
			mPresenter.printBin(this, this.isBluePrint, activePackId);
			if (this.isPrint) {
				printItemInfo(activePackId);
			}
		}

		// While the printer-code row is showing, the page waits for a printer code instead of
		// resetting; doPrintCode resets after binding.
		if (printCodeScanLayout.getVisibility() == View.VISIBLE) {
			setFocusAndSetTextNoDelay(printCodeEt, "");
		} else {
			resetPage();
		}
	}

	/**
	 * 获取到质检员信息成功返回
	 */
	@Override
	public void onCheckQc(JSONObject obj) {
		// The inspector's name replaces the scanned text, and the id is kept for requests.
		mQcId = StringUtil.getLongValue(obj, "u_id", 0);
		qcEdit.setText(StringUtil.getString(obj, "name", ""));
		if (isPL) {
			setFocus(skuEdit);
			subPackQtyText.setText("");
			subPackQtyText.setVisibility(View.GONE);
		} else {
			setFocus(packEdit);
		}
	}

	/**
	 * 验证仓位成功返回
	 */
	@Override
	public void onCheckBin(String jsonStr) {
		// A reply starting with "E" is an error. Otherwise the bin's stock is shown and its bin_id
		// is kept as fromPackId for later requests.
		if(!StringUtil.isEmpty(jsonStr)){
			if(jsonStr.startsWith("E")){
				DialogJst.showError(mBaseActivity, jsonStr, 3);
			}else{
				JSONObject obj = JSONObject.parseObject(jsonStr);
				binStockView.setText(StringUtil.getString(obj, "bin_total_qty", "0"));
				mBinId = obj.getString("bin_id");
				setFocus((isPL && !_WMSSetting.EnableProducedBatch) ? skuEdit : packEdit, true);
			}
		}
	}

	/**
	 * 批量装箱返回
	 */
	@Override
	public void onBatchToPack(ArrayList<String> rvData, BigDecimal mFinalPackQty) {
		// Success of a batch pack: the box count is added to the running total, and the collected
		// list is kept on screen until the next SKU is added.
		scanQty = DecimalUtil.add(scanQty, mFinalPackQty);

		packInStockView.setText(DecimalUtil.getShowBigDecimal(scanQty));
		mPackList = rvData;
		mPrintPackIds = "";
		if (rvData != null) {
			for (String str : rvData) {
				mPrintPackIds += str + ",";
			}
		}
		showToast("装箱成功");
        needClearPiliangData = true;

		if (printCodeScanLayout.getVisibility() == View.VISIBLE) {
			setFocusAndSetTextNoDelay(printCodeEt, "");
		} else {
			resetPage();
			setFocus(skuEdit,true);
		}
		if (mPackStart > 0) {
			UMengEvent.toPackPl(Math.abs(System.currentTimeMillis() - mPackStart));
			mPackStart = 0;
		}
	}

	@Override
	public void onLoadSkuBins(JSONObject rvData) {
		if(rvData != null){
			mSkuInfo.bin = StringUtil.getString(rvData, "bin");
			binStockView.setText(StringUtil.getString(rvData, "fromPackQty"));
			checkSkuEnableAndParse();
		}
	}

	/**
	 * 箱唛打印
	 */
	@Override
	public void onPrintBin(PrintUtil info, ArrayList<String> jsonStr) {
		// Bluetooth printing with print type "2" uses the returned strings; other Bluetooth types
		// use the try-print code. Network printing groups the codes by printer IP into one job per
		// IP. For example, two codes for one IP and one for another give two jobs.
		if (info == null && jsonStr == null) {
			return;
		}
		if (isBluePrint){
			if (TextUtils.equals("2", JustSP.get().getPrintType())) {
				print(jsonStr);
			} else {
				ServicesBlueThPrint.startPrint(
						mBaseActivity,
						info.GetTryPrintCode());
			}
		} else {
			TaskPrint taskPrint = info.GetTaskPrint();
			if (taskPrint == null) {
				DialogJst.showError(mBaseActivity, "箱["+activePackId+"]未找到打印机!", 3);
				return;
			}

			List<TaskPrint> list = info.GetTaskPrintList(taskPrint, 1, 1);
			Map<String, TaskPrint> map = new HashMap<String, TaskPrint>();

			for (TaskPrint entry : list) {
				String key = entry.ip;
				TaskPrint taskItem = new TaskPrint();
				if (map.containsKey(key)) {
					taskItem = map.get(key);
					if (taskItem != null) {
						taskItem.dataList.add(entry.printCode);
					}
				} else {
					taskItem.ip = entry.ip;
					taskItem.port = entry.port;
					taskItem.printCode = "";
					taskItem.dataList.add(entry.printCode);
					map.put(key, taskItem);
				}
			}

			for (String key : map.keySet()) {
				TaskPrint print = map.get(key);
				if (print != null) {
					ServicesPrint.startPrint(mBaseContext,print);
				}
			}

			playEnd();
			showToast("箱[" + activePackId + "]已发送打印!");
			// When the item list is also printed, onPrintItemInfo resets the page instead.
			if (!isPrint){
				resetPage();
			}
		}
	}

	/**
	 * 装箱清单打印
	 */
	@Override
	public void onPrintItemInfo(PrintUtil info) {
		// Prints the box contents list, grouped by printer IP the same way as box marks, and then
		// resets the page.
		if (info == null) {
			return;
		}

		TaskPrint taskPrint = info.GetTaskPrint();
		if (taskPrint == null) {
            DialogJst.showError(mBaseActivity,"未找到打印机!",3);
            return;
		}

		List<TaskPrint> list = info.GetTaskPrintList(taskPrint, 1, 5);
		Map<String, TaskPrint> map = new HashMap<String, TaskPrint>();

		for (TaskPrint entry : list) {
			String key = entry.ip;
			TaskPrint taskItem = new TaskPrint();
			if (map.containsKey(key)) {
				taskItem = map.get(key);
				if (taskItem != null) {
					taskItem.dataList.add(entry.printCode);
				}
			} else {
				taskItem.ip = entry.ip;
				taskItem.port = entry.port;
				taskItem.printCode = "";
				taskItem.dataList.add(entry.printCode);
				map.put(key, taskItem);
			}
		}

		for (String key : map.keySet()) {
			TaskPrint print = map.get(key);
			if (print != null) {
				ServicesPrint.startPrint(mBaseContext,print);
			}
		}

		showToast("已发送装箱清单打印!");
		resetPage();
	}

	@Override
	public void showError(Object msg, int mediaId) {

	}

	@Override
	public ErpBaseActivity getActivity() {
		return this;
	}

	@Override
	public Activity getContext() {
		return this;
	}

	@Override
	public void onGetDefaultPackItem(ArrayList<BatchIdListModel> listModelArrayList, BatchIdInfoModel mBatchModel) {
	}

    private boolean isAllowMultipleBatchByBinAndEnable() {
        // Java gives && priority over ||, so the last part reads as (pack type "Pack" and
        // simplified packing) or produced batch by bin, all combined with the multiple-batch and
        // SKU checks.
        return isAllowMultipleBatchByBin() && mSkuInfo != null && mSkuInfo.IsEnableProductionBatch && (mPackType.equalsIgnoreCase("Pack")
                && _WMSSetting.WmsSimplifyPack || _WMSSetting.EnableProducedBatchByBin);
    }

	@Override
	public void onCheckSupplierCode(JSONObject object) {

	}

    @Override
    public void onToPack(boolean isSuccess, String msg, JSONObject toPackInfo) {
        // Result of an immediate single entry. On failure the SKU and quantity are cleared for a
        // fresh scan. On success the box and running totals grow by the same small-pack-adjusted
        // quantity, an existing row for the SKU is increased, and the fields are cleared for the
        // next SKU.
        if (!isSuccess) {
            DialogJst.showError(this, msg, 3);
            qtyEdit.setText("");
            skuEdit.setText("");
            setFocus(skuEdit);
            return;
        }
        String packId = StringUtil.getString(toPackInfo, "pack_id");
        mPrintPackIds = packId;
        sub_qty = BigDecimal.ZERO;
        BigDecimal qty = DecimalUtil.toBigDecimal(qtyEdit.getText().toString().trim());

        //批次品按小包装计数时，数量乘以小包装数量
        if(WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && subPackQtyText.getText().length()>0){
            qty = DecimalUtil.multiply(qty,subPackQtyText.getText().toString().replace("X ",""));
        }

        packQty = DecimalUtil.add(packQty, qty);
        scanQty = DecimalUtil.add(scanQty, qty);
        packStockView.setText(DecimalUtil.getShowBigDecimal(packQty));
        packInStockView.setText(DecimalUtil.getShowBigDecimal(scanQty));

        for (ErpToPackItem item : mSkuItems) {
            if (activeSkuid.equals(item.skuId)) {
                item.skuCount = DecimalUtil.add(item.skuCount, qty);
                skuAdapter.notifyDataSetChanged();
                break;
            }
        }

        setEndInfo("操作成功");
        qtyEdit.setText("");
        skuEdit.setText("");

        // The destination batch widget is cleared after every entry, so the next SKU picks its own
        // batch.
        mProductViewDst.init(false);
        if (!isByEach && !isSkuSN && !DecimalUtil.greaterThanZero(scanQty)) {
            mProductView.init(false);
        }
        setFocus(skuEdit);
        subPackQtyText.setText("");
        subPackQtyText.setVisibility(View.GONE);

        if (mPackStart > 0) {
            UMengEvent.toPack(Math.abs(System.currentTimeMillis() - mPackStart));
            mPackStart = 0;
        }
    }

    private String getBatchId() {
        // The destination widget is preferred whenever it is visible, so batch, date and supplier
        // always come from the same widget.
        ProductViewV2 productView = mProductViewDst.getVisibility() == View.VISIBLE ? mProductViewDst : mProductView;
        return productView.getBatchId();
    }

    private String getProducedDate() {
        ProductViewV2 productView = mProductViewDst.getVisibility() == View.VISIBLE ? mProductViewDst : mProductView;
        return productView.getProducedDate();
    }

    private String getExpirationDate() {
        ProductViewV2 productView = mProductViewDst.getVisibility() == View.VISIBLE ? mProductViewDst : mProductView;
        return productView.getExpirationDate();
    }

    private int getSupplierId() {
        ProductViewV2 productView = mProductViewDst.getVisibility() == View.VISIBLE ? mProductViewDst : mProductView;
        return productView.getSupplierId();
    }

    @Override
    public String getEachTag() {
        return "IN_BOX_EACH";
    }
}
