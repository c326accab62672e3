package com.tortarel.JustErp.app.wms.erp.incount.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.customview.ProductViewV2;
import com.tortarel.JustErp.app.wms.customview.WeightInputView;
import com.tortarel.JustErp.app.wms.erp.incount.adapter.ErpIncountListViewExAdapter;
import com.tortarel.JustErp.app.wms.erp.photosearch.helper.PhotoSearchHelper;
import com.tortarel.JustErp.app.wms.erp.photosearch.model.SimilarEntity;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.SkuItem;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.SpConstant;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.QtyUtil;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.style.view.MRelativeLayout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ErpInCountToPackActivity extends ErpBaseActivity implements View.OnClickListener{

	private View setBtn, selectSkuBtn, selectOrderBtn, selectSupplierBtn, gyclayout, polayout, qtylayout, packlayout,
			qcLayout, packQtylayout,convert;
	private TextView selectTxt, skuTxt, totalTxt, msgTxt, moreRateTxt, confirmBtn, resetBtn, orderTxt, qtyHintTxt,
			subPackQtyText,mTvLoadPurchase;
	private EditText deliverynoEdit, skuEdit, poEdit, qtyEdit, packEdit, packQtyEdit, qcEdit, gycEdit,
			et_input_sn,backup_edit;
	private RelativeLayout  backupLayout, layout_input_sn, layout_sn_check,deliverynoLayout;
	private SwipeMenuListView listLayout;
	private ErpIncountListViewExAdapter mAdapter;
	private JSONArray mScanItems = new JSONArray();
	private List<SkuItem> mMenuList = new ArrayList<>();
    private TextView mPurchaseTipTV;
	private EditText mEtSnSub;
	private EditText mEtSnNumber;
	private Button mBtnClear;
	private Spinner mSpinnerWhName;
	private LinearLayout mLayoutLockWhId;
	private MRelativeLayout mLayoutChooseExp;
	private TextView mTvExpress;
	private RelativeLayout mRlChooseWarehouse;
	private TextView mTvChooseWarehouse;
	private View mPriceLayout;
	private EditText mPriceEdit;	
	private ImageView btn_speech,bthPrintIcon,imgView;
    private ProductViewV2 mProductView;
    private View mSkuScanBtn, mPackScanBtn;
	private TextView mTvBySku,mTvByIId;
	private TextView mTvWhValue;
	private RelativeLayout mLayoutPrint;
	private EditText mEtPrint;
	private RelativeLayout mRlDynamicBin;
	private EditText mEtDynamicBin;
	private ImageView mIvDynamicBinLock;
	private WeightInputView mWeightInputView;

	private boolean isDefaultNum = false;

	private void initComponse() {
		ImageView ivHome = (ImageView) findViewById(R.id.top_home_btn);
		// The camera button appears only when image recognition is enabled. A long press opens
		// similar-sku results from an earlier photo, if any exist.
		ivHome.setVisibility(_WMSSetting.AppImageRecognition?View.VISIBLE:View.GONE);
		ivHome.setImageDrawable(getResources().getDrawable(R.drawable.ic_camera_white_path));
		ivHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				takePhoto2();
			}
		});
		ivHome.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				LinkedHashMap<String, SimilarEntity> list = PhotoSearchHelper.getInstance(ErpInCountToPackActivity.this).getSimilarEntityMap();
				if (null != list && !list.isEmpty()) {
					PhotoSearchHelper.getInstance(ErpInCountToPackActivity.this).gotoSimilarSkuListActivity();
				} else {
					ToastUtil.getInstance().showToast("无图片数据，请先拍照");
				}
				return true;
			}
		});
		deliverynoLayout = (RelativeLayout) findViewById(R.id.incount_plus_deliveryno_layout);
		deliverynoEdit = (EditText) findViewById(R.id.incount_plus_deliveryno_edit);
		setBtn = findViewById(R.id.incount_setting_btn);
		selectSkuBtn = findViewById(R.id.incount_goods_select_btn);
		selectOrderBtn = findViewById(R.id.incount_order_select_btn);
		selectSupplierBtn = findViewById(R.id.incount_supplier_select_btn);
		qcLayout = findViewById(R.id.incount_qc_layout);
		gyclayout = findViewById(R.id.incount_gyc_layout);
		polayout = findViewById(R.id.incount_plus_order_layout);
		packlayout = findViewById(R.id.incount_box_no_layout);
		qtylayout = findViewById(R.id.layout_incount_goods_num_edit);
		
		selectTxt = (TextView) findViewById(R.id.incount_setting_txt);
		skuTxt = (TextView) findViewById(R.id.incount_goods_scan_txt);
		msgTxt = (TextView) findViewById(R.id.send_result_text);
		totalTxt = (TextView) findViewById(R.id.scan_total_text);
		moreRateTxt = (TextView) findViewById(R.id.incount_out_bit_text);
		confirmBtn = (TextView) findViewById(R.id.pick_checkout_stop_btn);
		resetBtn = (TextView) findViewById(R.id.pick_checkout_reprint_btn);
		listLayout = (SwipeMenuListView) findViewById(R.id.incount_inlist_layout);
		backupLayout = (RelativeLayout) findViewById(R.id.incount_backup_layout);
		packQtylayout = findViewById(R.id.incount_box_number_layout);
		orderTxt = (TextView) findViewById(R.id.incount_plus_order_txt);
		mProductView = (ProductViewV2) this.findViewById(R.id.product_view);
		mWeightInputView = (WeightInputView) this.findViewById(R.id.weight_input_view);
		subPackQtyText = (TextView)findViewById(R.id.txt_SubPackQty);
		layout_input_sn = (RelativeLayout) findViewById(R.id.layout_input_sn);
		gycEdit = (EditText) findViewById(R.id.incount_gyc_edit);
		poEdit = (EditText) findViewById(R.id.incount_plus_order_edit);
		packEdit = (EditText) findViewById(R.id.incount_box_no_edit);
	    mPackScanBtn =  findViewById(R.id.pack_no_scan);
		mPackScanBtn.setOnClickListener(this);
		// Both camera-scan buttons follow the same qrscan switch, so they are shown or hidden
		// together.
		mPackScanBtn.setVisibility(JustSP.get().getBoolean("switch_wms_qrscan") ? View.VISIBLE : View.GONE);
		mSkuScanBtn =  findViewById(R.id.sku_scan);
		mSkuScanBtn.setOnClickListener(this);
		mSkuScanBtn.setVisibility(JustSP.get().getBoolean("switch_wms_qrscan") ? View.VISIBLE : View.GONE);
		skuEdit = (EditText) findViewById(R.id.incount_goods_no_edit);
		qtyEdit = (EditText) findViewById(R.id.incount_goods_num_edit);
		packQtyEdit = (EditText) findViewById(R.id.incount_box_number_edit);
		qtyHintTxt = (TextView) findViewById(R.id.tv_qty_hint);
		qcEdit = (EditText) findViewById(R.id.incount_qc_edit);
		layout_sn_check = (RelativeLayout) findViewById(R.id.layout_sn_check);
		et_input_sn = (EditText) findViewById(R.id.et_input_sn);
		mEtSnSub = (EditText) findViewById(R.id.et_sn_sub);
		mEtSnNumber = (EditText) findViewById(R.id.et_sn_number);
		mBtnClear = (Button) findViewById(R.id.btn_clear);
		mLayoutLockWhId = (LinearLayout) findViewById(R.id.layout_lockWhId);
		mSpinnerWhName = (Spinner) findViewById(R.id.spinner_wh_name);
        mPurchaseTipTV = (TextView) findViewById(R.id.purchase_mark_info);
		mTvExpress=(TextView) findViewById(R.id.tv_express);
		mLayoutChooseExp=(MRelativeLayout) findViewById(R.id.layout_choose_express);
		mTvLoadPurchase=(TextView)findViewById(R.id.tv_load_purchase);
		mRlChooseWarehouse = (RelativeLayout) findViewById(R.id.rl_choose_warehouse);
		mTvChooseWarehouse=(TextView)findViewById(R.id.tv_choose_warehouse);
		mTvWhValue=(TextView) findViewById(R.id.tv_wh_value);
		mPriceLayout =  findViewById(R.id.layout_incount_price_edit);
		mPriceEdit = (EditText) findViewById(R.id.incount_price_edit);
		mTvBySku=(TextView)findViewById(R.id.tv_by_sku);
		mTvByIId=(TextView)findViewById(R.id.tv_by_iid);
		mLayoutPrint = (RelativeLayout) findViewById(R.id.layout_print);
		mEtPrint = (EditText) findViewById(R.id.et_print);
		mRlDynamicBin = (RelativeLayout) findViewById(R.id.rl_dynamic_bin);
		mEtDynamicBin = (EditText) findViewById(R.id.et_dynamic_bin);
		mIvDynamicBinLock = (ImageView) findViewById(R.id.iv_dynamic_bin_lock);
		mLayoutChooseExp.setOnClickListener(v->{
			// The chosen express returns through onActivityResult under request code 400, and
			// includeEmpty lets the list offer a blank choice.
			RouterUtil.startActivityForResult(ErpInCountToPackActivity.this,"/wms/expresschoose?includeEmpty=true",400);
		});
		mBtnClear.setOnClickListener(v->{
			mEtSnSub.setText("");
			mEtSnNumber.setText("");
		});
		// the prefix must stay shorter than the configured number of digits
		mEtSnSub.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if(!StringUtil.isEmpty(mEtSnNumber.getText().toString())){
					// Keeps the prefix at most one character shorter than the digit count. With 6
					// digits, typing a sixth prefix character cuts it back to the first 5. The
					// setText call runs this watcher again, but the text is then within the limit,
					// so it stops.
					if(s.toString().length()>(Integer.parseInt(mEtSnNumber.getText().toString())-1)){
						mEtSnSub.setText(mEtSnSub.getText().toString().substring(0,Integer.parseInt(mEtSnNumber.getText().toString())-1));
						showToast("前缀长度必须小于位数");
					}
				}
			}
		});
		mEtSnNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// A digit count that starts with 0 is cleared, so "0" or "07" never stays in the
				// field and a non-empty value parses to at least 1.
				if(s.toString().startsWith("0")){
					mEtSnNumber.setText("");
				}
			}
		});
		mEtSnNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On leaving the digit-count field, the digit count is cleared instead of the
				// prefix. Prefix "AB12" with 4 digits fails, because 4 > 4 - 1.
				if(!hasFocus){
					if((!StringUtil.isEmpty(mEtSnSub.getText().toString())&&!StringUtil.isEmpty(mEtSnNumber.getText().toString()))){
						if(mEtSnSub.getText().toString().length()>(Integer.parseInt(mEtSnNumber.getText().toString())-1)){
							mEtSnNumber.setText("");
							showToast("位数必须大于前缀长度");
						}
					}
				}
			}
		});
		
		// The list adapter and the scanned-items array are separate stores. Quantity and
		// serial-number edits made in the list must be mirrored into mScanItems.
		mAdapter = new ErpIncountListViewExAdapter(mBaseContext, false, getAdapterData());
		mAdapter.setUpdateSn(new ErpIncountListViewExAdapter.updateSn() {
			@Override
			public void update(int position) {
				// collect the serial numbers already scanned for this sku
				List<String> skuSnList = new ArrayList<String>();
				// Gathers serial numbers from every scanned row whose sku_id matches the tapped
				// list entry, ignoring case, so rows split across scans all show up in one dialog.
				for (int i=0;i<mScanItems.size();i++){
					JSONObject object = mScanItems.getJSONObject(i);
					if (object.getString("sku_id").equalsIgnoreCase(mMenuList.get(position).skuId)){
						JSONArray array = object.getJSONArray("snCode");
						for (int j=0;j<array.size();j++){
							skuSnList.add(array.get(j).toString());
						}
					}
				}
				updateSnShowDialog(skuSnList,position);
			}

			// The total is refreshed before the edited quantity is written back into the scanned
			// items.
			@Override
			public void updateQty(SkuItem items) {
				reflashTotal();
				updateScanItemsQty(items);
			}
		});
		listLayout.setAdapter(mAdapter);
		listLayout.setMenuCreator(creator);
		listLayout.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
				// Menu index 0 is the delete action. The row is removed only from the handler the
				// confirmation dialog calls back.
				if (index == 0) {
					DialogJst.sendConfrimMessage(mBaseActivity, "确认删除？", new Handler() {
						@Override
						public void handleMessage(Message msg) {
							removeListItem(position);
						}
					});
				}
				// Returning false lets the swipe menu close after a tap.
				return false;
			}
		});
		listLayout.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
		backup_edit = (EditText) findViewById(R.id.backup_edit);
		btn_speech = (ImageView) findViewById(R.id.btn_speech);
		convert = findViewById(R.id.convert);
		imgView = findViewById(R.id.imgView);
		bthPrintIcon = findViewById(R.id.top_right_btn2);
		// Every scan or entry field shares one enter-key listener, so a scanner's trailing enter
		// moves the flow forward from any of them.
		poEdit.setOnEditorActionListener(mEditEnterListener);
		deliverynoEdit.setOnEditorActionListener(mEditEnterListener);
		packEdit.setOnEditorActionListener(mEditEnterListener);
		skuEdit.setOnEditorActionListener(mEditEnterListener);
		qcEdit.setOnEditorActionListener(mEditEnterListener);
		gycEdit.setOnEditorActionListener(mEditEnterListener);
		et_input_sn.setOnEditorActionListener(mEditEnterListener);
		mPriceEdit.setOnEditorActionListener(mEditEnterListener);
		mEtPrint.setOnEditorActionListener(mEditEnterListener);
		mEtDynamicBin.setOnEditorActionListener(mEditEnterListener);

		addEditChangTextListener(gycEdit);
		addEditChangTextListener(poEdit);
		addEditChangTextListener(deliverynoEdit);
		addEditChangTextListener(packEdit);
		addEditChangTextListener(skuEdit);
		addEditChangTextListener(et_input_sn);
		// The weight editor is watched like the text fields, while the pack-count and quantity
		// fields use the numeric watcher.
		addEditChangTextListener(mWeightInputView.getEditor());
		addEditChangNumTextListener(packQtyEdit);
		addEditChangNumTextListener(qtyEdit);
		addEditChangTextListener(mPriceEdit);
		addEditChangTextListener(mEtPrint);
		addEditChangTextListener(mEtDynamicBin);
		// The price field accepts only decimals within the length the filter allows.
		mPriceEdit.setFilters(new InputFilter[]{decimalLengthFilter});

		
		// Buttons are made non-focusable so tapping them does not pull focus away from the edit
		// field that receives scanner input.
		mTvLoadPurchase.setFocusable(false);
		mTvLoadPurchase.setOnClickListener(this);
		
		bthPrintIcon.setFocusable(false);
		bthPrintIcon.setOnClickListener(this);
		
		setBtn.setFocusable(false);
		setBtn.setOnClickListener(this);
		
		confirmBtn.setFocusable(false);
		confirmBtn.setOnClickListener(this);
		
		resetBtn.setFocusable(false);
		resetBtn.setOnClickListener(this);
		
		selectSkuBtn.setFocusable(false);
		selectSkuBtn.setOnClickListener(this);

        btn_speech.setFocusable(false);
        btn_speech.setOnClickListener(this);
		
		selectOrderBtn.setFocusable(false);
		selectOrderBtn.setOnClickListener(this);
		selectSupplierBtn.setFocusable(false);
		selectSupplierBtn.setOnClickListener(this);
		mRlChooseWarehouse.setFocusable(false);
		mRlChooseWarehouse.setOnClickListener(this);
		mTvBySku.setOnClickListener(this);
		mTvByIId.setOnClickListener(this);
		mIvDynamicBinLock.setOnClickListener(this);
		setNumEditView(packQtyEdit);
		setNumEditView(qtyEdit, new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				final String value = qtyEdit.getText().toString().trim();
				// Rejects text that is not a quantity, allowing a minus sign, before the quantity
				// rules in QtyUtil run.
				if (!StringUtil.isQtyIncludeMinus(value)) {
					qtyEdit.setText("");
					showToast("请输入正确的商品数量！");
					return true;
				}
				QtyUtil.checkQty(mBaseActivity, value, new QtyUtil.OnQtyCheckListener() {
                    @Override
                    public void onSuccess() {
                        BigDecimal qtyDecimal = DecimalUtil.toBigDecimal(value);
						BigDecimal newQty = qtyDecimal;
						// When produced-batch packing is on and a sub-pack size is shown as "X n",
						// the entered quantity counts packs. For example, 3 with "X 12" is checked
						// as 36. The field itself still shows 3.
						if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && subPackQtyText.getText().length() > 0) {
							newQty = DecimalUtil.multiply(qtyDecimal, subPackQtyText.getText().toString().replace("X ", ""));
						}
						checkQty(newQty);
                    }

                    @Override
                    public void onFail() {
                        // A quantity that fails the check is cleared so it cannot be submitted.
                        qtyEdit.setText("");
                    }
                });
				return true;
			}
		}));

		// converts an entered weight into a quantity using the sku's unit weight
		setNumEditView(mWeightInputView.getEditor(), new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				try {
					// An empty weight skips conversion and moves straight on to manual quantity
					// entry.
					if (StringUtil.isEmpty(mWeightInputView.getEditor().getText().toString())) {
						setFocus(qtyEdit);

					} else {
						float weight = StringUtil.toFloat(mWeightInputView.getEditor().getText().toString().trim());
						// Quantity is weight divided by the sku's unit weight, kept to one
						// decimal. For example, 5.0 over a unit weight of 2.0 gives 2.5. A weight
						// below one unit, or no sku loaded yet, clears the weight instead.
						if (null!=mSkuInfo && weight >= mSkuInfo.Weight) {
							qtyEdit.setText("" + StringUtil.FloatSaveOne(weight / mSkuInfo.Weight)) ;
                            // The hint repeats the converted value so it stays visible if the
                            // field is later cleared.
                            qtyEdit.setHint(""+ StringUtil.FloatSaveOne(weight / mSkuInfo.Weight));
							setFocus(qtyEdit);

						} else {
							mWeightInputView.getEditor().setText("");
							showToast("请输入正确的商品重量");
						}
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
					DialogJst.showError(mBaseActivity, e, 4);
				}
				return true;
			}
		}), "numberDecimal");

		initProductView();

		mWeightInputView.setVisibility(JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false) ? View.VISIBLE : View.GONE);

		// The setting is stored as text, so only a case-insensitive "true" turns the default count
		// on.
		isDefaultNum = JustSP.get().getString("isWarehouseEntryZhuJian").equalsIgnoreCase("true");
		zhuTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// In item-by-item mode, the saved default count is filled in and the quantity row
				// stays visible only when that default is enabled. Otherwise the row is hidden and
				// emptied.
				if (switchByeach()) {
					if (isDefaultNum) {
						qtyEdit.setText(mSp.getString("warehouseEntryZhuJianCount"));
						qtylayout.setVisibility(View.VISIBLE);
					} else {
						qtyEdit.setText("");
						qtylayout.setVisibility(View.GONE);
					}

					// Weight conversion is hidden while counting item by item and shown again on
					// switching back, but only when the weight-to-quantity setting is on.
					if (JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false)) {
						mWeightInputView.setVisibility(View.GONE);
					}
				} else {
					qtyEdit.setText("");
					qtylayout.setVisibility(View.VISIBLE);
					if (JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false)) {
						mWeightInputView.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

}
