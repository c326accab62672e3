package com.tortarel.JustErp.app.wms.erp.incount.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.braletro.app.lib.utils.commons.MD5Utils;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.customview.ProductViewV2;
import com.tortarel.JustErp.app.wms.customview.WeightInputView;
import com.tortarel.JustErp.app.wms.erp.incount.adapter.ErpIncountListViewExAdapter;
import com.tortarel.JustErp.app.wms.erp.onshelves.model.WhInfo;
import com.tortarel.JustErp.app.wms.erp.photosearch.helper.PhotoSearchHelper;
import com.tortarel.JustErp.app.wms.model.OnceSkusModel;
import com.tortarel.JustErp.app.wms.presenters.instore.CheckSupplierPresent;
import com.tortarel.JustErp.app.wms.presenters.instore.MinLifecyclePresent;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.model.SkuItem;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Receiving screen that scans SKUs into packs. All scan session state lives in these fields;
 * reset(text, true) returns it to the defaults written here.
 */
public class ErpInCountToPackActivity extends ErpBaseActivity implements View.OnClickListener {
	private   String 			mPOId;
	private   JSONArray           mPOItems = new JSONArray();
	private   JSONObject          mUnIoItems = new JSONObject();
	private   JSONArray           mScanItems = new JSONArray();
	private   JSONArray           mPackItems = new JSONArray();
	private   Set<Object>         mSkuSNList = new HashSet<>();
	private   List<SkuInfo>       mScanSkuInfoList = new ArrayList<>();
	private   List<OnceSkusModel> mOnceSkusList = new ArrayList<>();
	private   String                  mPackId = "";
	private   String                   mInId = "0";
	private   int                      mLastSupplierId = 0;
	private   long                     mQcId = 0;
	private   int                      mSupplierId = 0;
	private   String                   mSupplierCode = "";
	private   JSONArray               mTempBatchInfoList = new JSONArray();
	private String overMsgStr = "";
	private HashMap<String, String> bins = new HashMap<>();
	private   List<SkuItem>mMenuList=new ArrayList<>();
	private    int     firstScan=0;
	private   String                   mWhId = "";
	private    boolean isInByPO = false;
	private    boolean isAllowMix = false;
	private    boolean isInByMuch = false;
	private    boolean isAdjust = false;
	private    boolean isInputQc = false;//输入qc
	private    boolean isInByOldPack = false;
	private    boolean isInSupplier = false;
	private    boolean isInProduct = false;
	private   boolean isInOnShelves = false;
	private    boolean isInPrintPackList = false;
	private   boolean isDeliveryNo = false;
	private   boolean isBackup = false;
	private    boolean isMo = false;
	private    boolean isBio = false;
	private    boolean isLid = false;
	private   boolean isOuterPoId = false;
	private   boolean isScanSkuSn = false;
	private    boolean isChooseSkuCode = false;
	private	   boolean isInputSn = false;
	private   boolean isNeedSn=false;
	private   boolean isChecked=false;
	private   boolean isInputLock=false;//入库重新选择仓位
	private     boolean isDefaultNum=false;//入库数量默认主键
	private  boolean isInputWarehouse=false;
	private boolean recordPrice = true;
	private boolean isScanPrint = true;
	private boolean isDynamicBin;
	private boolean isLockDynamicBin;
	private        EditText              packQtyEdit;
	private        EditText              backup_edit;
	private        LinearLayout          mLayoutLockWhId;
	private        RelativeLayout        mRlChooseWarehouse;
	private        Spinner               mSpinnerWhName;
	private        RelativeLayout        backupLayout;
	private        RelativeLayout        deliverynoLayout;
	private        EditText deliverynoEdit;
	private        EditText              mEtDynamicBin;
	private        RelativeLayout        mRlDynamicBin;

	private        TextView              moreRateTxt;
	private        ProductViewV2         mProductView;
	private TextView mTvWhValue;
	private TextView mTvChooseWarehouse;
	private TextView mTvExpress;
	private         EditText              poEdit;
	private         EditText              packEdit;
	private        RelativeLayout         rlMinLifecycle;
	private         EditText               etMinLifecycle;
	private EditText mPriceEdit;
	private View mPriceLayout;
	private EditText gycEdit;
	private View gyclayout;
	private TextView confirmBtn;
	private TextView totalTxt;
	private EditText 			skuEdit;
	private EditText 	qcEdit;
	private WeightInputView     mWeightInputView;
	private TextView skuTxt;
	private View                selectOrderBtn;
	private TextView selectTxt;
	private TextView orderTxt;
	private TextView qtyHintTxt;
	private EditText qtyEdit;
	private EditText et_input_sn;
	private   RelativeLayout        mLayoutPrint;

	private ErpIncountListViewExAdapter                       mAdapter;
	private MinLifecyclePresent minLifecyclePresent;
	private CheckSupplierPresent checkSupplierPresent;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The product view gets the first chance at every result; when it consumes one, none of
		// the cases below run.
		if (mProductView.onActivityResult_2(requestCode, resultCode, data)) {
			return;
		}
		if (resultCode == Activity.RESULT_OK && data != null) {
			String str=null;

			switch (requestCode) {
				//拍照识图
				case 2:
					PhotoSearchHelper.getInstance(this).onActivityResult(requestCode,resultCode,data);
					break;
				case 103:
					if (data == null) {
						return;
					}
					str = data.getStringExtra("text");
					if (packEdit != null) {
						packEdit.setText(str);
						// Puts the returned text into the field and fires its editor action, so a
						// scanned value takes the same path as one typed and confirmed.
						packEdit.onEditorAction(66);
					}
					break;
				case 104:
					if (data == null) {
						return;
					}
					str = data.getStringExtra("text");
					if (skuEdit != null) {
						skuEdit.setText(str);
						skuEdit.onEditorAction(66);
					}
					break;

				case 120:
					WhInfo whInfo = (WhInfo) data.getSerializableExtra("wh_info");
					if (whInfo == null) {
						return;
					}
					mWhId = whInfo.wh_id ;
					String selectWhId = whInfo.wh_id;
					String oldWhId = mTvWhValue.getText().toString();
					// Ids are compared as integers, so the session is only cleared when the
					// warehouse really changes. mWhId above is updated even when it does not.
					if (StringUtil.toInt(selectWhId) != StringUtil.toInt(oldWhId)) {
						int whId = StringUtil.toInt(selectWhId);
						String name = whInfo.name;
						mTvChooseWarehouse.setText("当前："+name);
						mTvWhValue.setText(String.valueOf(whId));
						// The chosen warehouse is stored under a key suffixed with the MD5 of the
						// user id, so each user on the device keeps their own choice.
						JustSP.get().putString("custom_wh_onshelves" + MD5Utils.md5(JustSP.get().getUserID()), JSONObject.toJSONString(whInfo));
						// Scans made against the previous warehouse are discarded, including the
						// order and supplier.
						reset("");
					}
					return;

				case 205:
					String poId = data.getStringExtra("poId");
					if (!StringUtil.isEmpty(poId)) {
						poEdit.setText(poId);
						poEdit.onEditorAction(66);
					}
					// The photo search helper also receives this result after the order number has
					// been submitted.
					PhotoSearchHelper.getInstance(this).onActivityResult(requestCode,resultCode,data);
					return;
				case 301:
					String name = data.getStringExtra("name");
					String supplyId = data.getStringExtra("supplyId");
					String supplyCode = data.getStringExtra("supplyCode");
					searchGyc(StringUtil.toInt(supplyId), name, supplyCode);
					return;
				case 33:
				case 105:
					if (!StringUtil.isEmpty(data.getStringExtra("skuid"))) {
						str = data.getStringExtra("skuid");
						// A comma-separated result means several SKUs were picked and goes to the
						// multi-choice path. A single id is checked directly.
						if (str.contains(",")) {
							multiSkuChoiced(str);
						} else {
							if (!StringUtil.isEmpty(str)) {
								skuEdit.setText(str);
								isChooseSkuCode = true;
								if (isInByPO && mPOItems != null) {
									mPOItems.isEmpty();
								}
								checkSku(str, str, true);
							}
						}
					}
					return;
				case 400:
					String expressName = data.getStringExtra("express_name");
					String expressCode = data.getStringExtra("express_code");
					mTvExpress.setText(expressName);
					// Saved so the chosen express company is still selected in later sessions.
					JustSP.get().putString("incount_express", expressName);
					JustSP.get().putString("incount_express_code", expressCode);
					return;
				case 100:
					boolean isChangeSetting = data.getBooleanExtra("isChangeSetting", false);
					// Settings may have changed, so the flags are reloaded before the screen is
					// redrawn. The session is reset only when the settings screen reports a
					// change.
					initConfig();
					showSettingInfo(isChangeSetting);
					if(isInputLock){
						// When bins must be chosen again on receiving, the picker opens straight
						// away.
						mSpinnerWhName.performClick();
					}
					return;
				default:
					return;
			}
		}
	}

	private void searchGyc(int supplyId, String name, String supplyCode) {
		try {
			// Id and code are stored first because the focus logic below may trigger an SKU submit
			// that reads them.
			mSupplierId = supplyId;
			mSupplierCode = supplyCode;
			gycEdit.setText(name);
			if (isInputQc) {
				setFocus(qcEdit);
			} else {
				if (!isInByMuch && !isInProduct && (!_WMSSetting.PrefixCode || skuEdit.getText().toString().trim().length() <= 0 || gycEdit.getText().toString().trim().length() <= 0)) {
					setFocus(packEdit);
				} else {
					if (isInProduct) {
						setFocus(skuEdit);
					} else {
						setFocusAndSetText(skuEdit, skuEdit.getText().toString());
						// With prefix codes on, an SKU that was already typed is resubmitted once
						// both SKU and supplier are filled.
						if (_WMSSetting.PrefixCode && skuEdit.getText().toString().trim().length() > 0 && gycEdit.getText().toString().trim().length() > 0) {
							triggerEnter();
						}
					}
				}
			}
		} catch (Exception e) {
			DialogJst.showError(mBaseActivity, e, 4);
			// After a failure with prefix codes on, the SKU is cleared. The supplier field is
			// shown again only in non-PO mode when the supplier setting is on.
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
	}

	//初始化界面配置
	private void getSetting() {
		// Must run before initConfig, which reads the "isProduct" preference that this writes.
		if (isProducedBatchByDefaultPack()) {
			isInProduct = true;
			mSp.putString("isProduct", "true");
		}
		initConfig();
		//初始化设置界面（是否显示元素）
		showSettingInfo();
	}


	private void initConfig() {
		isDefaultNum=mSp.getString("isWarehouseEntryZhuJian").equalsIgnoreCase("true");
		// When receiving without a purchase order is not allowed, PO mode is forced into the
		// preferences, so isInByPO below is always true.
		if (!WmsConfig.getInstance().getConfig().AddInWithoutPurchase) {
			mSp.putString("isByPo", "true");
		}
		isInByPO = mSp.getString("isByPo").equalsIgnoreCase("true");
		isInByMuch = mSp.getString("isByMuch").equalsIgnoreCase("true");
		isAdjust = mSp.getString("isAdjust").equalsIgnoreCase("true");
		isInputQc = mSp.getString("inputQC").equalsIgnoreCase("true");
		isInByOldPack = mSp.getString("isOldPack").equalsIgnoreCase("true");
		isInSupplier = mSp.getString("isSupplier").equalsIgnoreCase("true");
		// Most flags require both the local preference and the matching server setting; either one
		// being off turns the feature off.
		isInProduct = mSp.getString("isProduct").equalsIgnoreCase("true") && _WMSSetting.EnableProducedBatch;
		isInPrintPackList = mSp.getString("isPrintPackList").equalsIgnoreCase("true");
		isDeliveryNo= mSp.getString("isDeliveryNo").equalsIgnoreCase("true");
		isBackup =mSp.getString("isBackup").equalsIgnoreCase("true");
		isMo = mSp.getString("isMo").equalsIgnoreCase("true");
		isBio = mSp.getString("isBio").equalsIgnoreCase("true");
		isLid = mSp.getString("in_count_is_lid").equalsIgnoreCase("true");
		isOuterPoId = mSp.getString("in_count_is_outer_po_id").equalsIgnoreCase("true") && WmsConfig.getInstance().getConfig().IsTPWMergeDelivery;
		isInputSn = mSp.getString("isInputSn").equalsIgnoreCase("true") && _WMSSetting.GetSeriesNumberSku;
		isChecked = mSp.getString("isCheckSn").equalsIgnoreCase("true") && _WMSSetting.GetSeriesNumberSku;
		isInputLock=mSp.getString("isInputLock").equalsIgnoreCase("true");//入库是否重新选择仓位
		minLifecyclePresent.setMinLifecycle(mSp.getString("isMinLifecycle").equalsIgnoreCase("true"));
		checkSupplierPresent.checkSupplier(mSp.getString("isCheckSupplier").equalsIgnoreCase("true"));
		// Mixed packing also needs produced batches to be disabled, or several batches allowed per
		// bin.
		isAllowMix = mSp.getString("isAllowMix").equalsIgnoreCase("true") && WmsConfig.getInstance().getConfig().AllowMixed
				&& (!_WMSSetting.EnableProducedBatch || isAllowMultipleBatchByBin());
		isInputWarehouse = mSp.getString("isInputWarehouse").equalsIgnoreCase("true");
		recordPrice = JustSP.get().getBoolean("key_incount_price_local")
				&& JustSP.get().getBoolean("key_incount_price_remote");
		isScanPrint = JustSP.get().getBoolean("key_incount_scan_print");
        // Dynamic bin is never on while warehouse input is on, because the two use different ways
        // of choosing a location.
        isDynamicBin = WmsConfig.getInstance().getConfig().isDynamicBinSupport() && JustSP.get().getBoolean("key_incount_dynamic_bin") && !isInputWarehouse;

	}

	//显示设置信息
	private void showSettingInfo() {
		// The no-argument form always resets the session.
		showSettingInfo(true);
	}

	//显示设置信息
	private void showSettingInfo(boolean isChangeSetting) {
		StringBuffer info = new StringBuffer();
		info.append("当前:");
		if (isInByPO) {
			info.append("采购入库");
		} else {
			info.append("无采购入库");
		}
		if (isAllowMix) {
			info.append(",混装");
		}
		if (isInByMuch) {
			info.append(",多箱");
		}
		if (isInSupplier && !isInByPO) {
			info.append(",供应商");
		}
		if ( isDeliveryNo) {
			info.append(",送货单号");
		}
		if (isInProduct) {
			info.append(",生产批次号");
		}
		if (isInProduct  && minLifecyclePresent.isMinLifecycle()) {
			// The min-lifecycle row is inflated from its stub only the first time; after that it
			// is just shown or hidden.
			if (rlMinLifecycle == null) {
				ViewStub minLifecycleViewStub = (ViewStub) findViewById(R.id.stub_minlifecycle);
				rlMinLifecycle = (RelativeLayout) minLifecycleViewStub.inflate();
				etMinLifecycle = (EditText) rlMinLifecycle.findViewById(R.id.et_minlifecycle);
				addEditChangNumTextListener(etMinLifecycle);
				etMinLifecycle.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						// 最多保留两位小数
						int index = s.toString().indexOf('.');
						if (index != -1) {
							// Cuts anything past two decimals, e.g. "12.345": the dot is at 2,
							// 2+3=5 < 6, so the text becomes "12.34".
							if (index + 3 < s.length()) {
								s.delete(index + 3, s.length());
							}
						}
					}
				});
			} else {
				rlMinLifecycle.setVisibility(View.VISIBLE);
			}
			// The enter listener is attached only while the row is visible and removed again when
			// it is hidden.
			etMinLifecycle.setOnEditorActionListener(mEditEnterListener);
		} else if (rlMinLifecycle != null) {
			rlMinLifecycle.setVisibility(View.GONE);
			etMinLifecycle.setOnEditorActionListener(null);
		}
		if (isInputSn) {
			// Serial number input forces one-by-one scanning.
			isByEach = true;
			info.append(",序列号");
		}

		if (isInPrintPackList) {
			info.append(",打印装箱清单");
		}
		if (isInPrintPackList) {
			info.append(",打印装箱清单");
		}
		if(isScanPrint){
			info.append(",打印码");
		}
		// The order picker is shown by default and hidden only for logistics and external order
		// numbers. The checks run in priority order: processing, appointment, logistics, external,
		// purchase.
		selectOrderBtn.setVisibility(View.VISIBLE);
		if (isMo) {
			orderTxt.setText("加工单");
		} else if (isBio) {
			orderTxt.setText("预约单");
		} else if (isLid) {
			selectOrderBtn.setVisibility(View.GONE);
			orderTxt.setText("物流单");
		} else if (isOuterPoId) {
			selectOrderBtn.setVisibility(View.GONE);
			orderTxt.setText("外部单号");
		} else {
			orderTxt.setText("采购单");
		}
		selectTxt.setText(info);
		if(isInOnShelves){
			confirmBtn.setText("入库并上架");
		}else{
			confirmBtn.setText("入库");
		}
		mRlChooseWarehouse.setVisibility(isInputWarehouse ?  View.VISIBLE:  View.GONE);
		mLayoutLockWhId.setVisibility(isInputLock ? View.VISIBLE: View.GONE);
		backupLayout.setVisibility(isBackup ? View.VISIBLE : View.GONE);
		backup_edit.setText("");
		deliverynoLayout.setVisibility(isDeliveryNo ? View.VISIBLE : View.GONE);
		deliverynoEdit.setText("");
		mLayoutPrint.setVisibility(isScanPrint ? View.VISIBLE:View.GONE);
		mRlDynamicBin.setVisibility(isDynamicBin ? View.VISIBLE:View.GONE);//动态仓位
		setFocus(deliverynoEdit,isDeliveryNo);
		if (isChangeSetting) {
			reset("");
		}
	}

	/**
	 * Full reset: also clears min lifecycle and everything tied to the current order.
	 */
	private void reset(String text) {
		if (etMinLifecycle!=null) {
			etMinLifecycle.setText("");
		}
		reset(text, true);
	}

	/**
	 * With reset false, only the scan state is cleared. The order, supplier, delivery number, QC
	 * and their ids are kept so scanning can continue on the same order.
	 */
	private void reset(String text, boolean reset) {
		isInSupplier = mSp.getString("isSupplier").equalsIgnoreCase("true");
		overMsgStr = "";
		mSkuInfo = null;
		mPackId = "";
		firstScan=0;
		mAdapter.setCanEditNum(false);
		isScanSkuSn = false;
		isNeedSn = false;
		// The collections are replaced with new instances rather than cleared, so references
		// handed out earlier keep their old contents. mSkuSNList and bins are cleared in place.
		mScanItems = new JSONArray();
		mPackItems = new JSONArray();
		mScanSkuInfoList = new ArrayList<SkuInfo>();
		mOnceSkusList = new ArrayList<OnceSkusModel>();
		mSkuSNList.clear();
		mMenuList=new ArrayList<>();
		bins.clear();
        // The dynamic bin survives a partial reset only while it is locked.
        if (reset || !isLockDynamicBin){
            mEtDynamicBin.setText(null);
        }
        initPage();
		if (reset) {
			mPOItems = new JSONArray();
			mUnIoItems = new JSONObject();
			mTempBatchInfoList.clear();
			mInId = "0";
			mLastSupplierId = 0;
			poEdit.setText("");
			mPOId = null;
			gycEdit.setText("");
			mSupplierCode = "";
			mSupplierId = 0;
			deliverynoEdit.setText("");
			qcEdit.setText("");
			mQcId=0;
		}
		mProductView.init(false);
		skuEdit.setText("");
		packEdit.setText("");
        mWeightInputView.getEditor().setText("");
		qtyEdit.setHint("");
		if(isByEach) {
			// In by-each mode with a default quantity, the quantity field keeps its value between
			// scans.
			if(!isDefaultNum) {
				qtyEdit.setText("");
			}
		} else {
			qtyEdit.setText("");
		}
		packQtyEdit.setText("");
		skuTxt.setText(text);
		moreRateTxt.setText("");
		backup_edit.setText("");
		et_input_sn.setText("");
		totalTxt.setText("入库清单");
		// The list is redrawn from the cleared bins and order items, so it shows no scanned rows.
		mAdapter.changeListData(getAdapterData(), bins, mPOItems, mUnIoItems,isInputSn,0,isShowSkuCode());
		qtyHintTxt.setText("");
		qtyHintTxt.setVisibility(View.GONE);
		mSpinnerWhName.setSelection(0);
		mPriceEdit.setText("");
		mPriceLayout.setVisibility(recordPrice ? View.VISIBLE : View.GONE);
		mLayoutPrint.setVisibility(!isScanPrint ? View.GONE:View.VISIBLE);
	}
}
