/*
 * Runs a screen that weighs scanned products on a Bluetooth scale and uploads the weights in
 * batches. At startup it either reconnects to the scale name saved in JustSP or scans for devices,
 * and switches between a device-selection panel and a weighing panel. Scale readings arrive
 * through onWeightUpdated and fill the weight field. Pressing enter in the SKU field checks that
 * weight, looks the product up, and adds it to mMenuList, or offers to overwrite an existing
 * entry. The submit buttons post mMenuList as JSON and reset it to an empty list after the server
 * reports success.
 */
package com.tortarel.JustErp.app.wms.erp.weight;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.ErpIncountListAdapter;
import com.tortarel.JustErp.app.wms.erp.zubao.ui.ErpWeightBaseActivity;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.model.SkuItem;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.logic.util.skuloader.Scan;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the base activity's Bluetooth callbacks (device list, weight, connect result) and
 * handles every button click through the single onClick method.
 */
public class ErpWeightSkuActivity extends ErpWeightBaseActivity implements
		OnClickListener {

	private ListView mListView;

	private TextView scanResultTxt;

	private Button searchBtn, submitBtn, connectBtn, reSelectBtn,
			submitOneSkuBtn;

	private Spinner mSpinner;

	private ArrayAdapter<String> arr_adapter;

	private ErpIncountListAdapter mAdapter;

	/**
	 * Weighed items, newest at index 0; the adapter, the count label and both submit methods read
	 * it, and a successful submit replaces it with a fresh empty list.
	 */
	private List<SkuItem> mMenuList = new ArrayList<SkuItem>();

	private EditText skuEdit, weightEdit;

	private View bthLayout, infoLayout;

	private TextView mWeightKgTV;// 称重单位

	private TextView titleTxt;// 标题控件

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_erp_weight_sku);
		// Views must be bound before initValue runs, because initValue uses titleTxt, mListView
		// and skuEdit.
		initComponse();
		initValue();
	}

	// 初始化
	private void initValue() {
		titleTxt.setText("商品蓝牙称重");
		mAdapter = new ErpIncountListAdapter(mBaseContext, mMenuList);
		mListView.setAdapter(mAdapter);

		setFocus(skuEdit);
		autoConnectBlueTooth();
	}

	/**
	 * If checkBlueTooth fails, nothing is shown or changed. An empty saved name under
	 * "bluetooth_weight_name" opens the selection panel and starts a scan; otherwise the weighing
	 * panel is shown and a connection by that name is started.
	 */
	private void autoConnectBlueTooth(){
		if (!checkBlueTooth()) {
            return;
        }
        String bleDeviceName =  JustSP.get().getString("bluetooth_weight_name","");
        if(StringUtil.isEmpty(bleDeviceName)){
            infoLayout.setVisibility(View.GONE);
            bthLayout.setVisibility(View.VISIBLE);
            startScan();
            return;
        }
        infoLayout.setVisibility(View.VISIBLE);
        bthLayout.setVisibility(View.GONE);
        ToastUtil.getInstance().showToast("正在连接蓝牙设备...");
        autoConnectDevice(bleDeviceName);
	}
	// 加载控件
	private void initComponse() {
		titleTxt = (TextView) findViewById(R.id.top_title);
		mListView = (ListView) findViewById(R.id.phone_menu_list);
		skuEdit = (EditText) findViewById(R.id.bth_weight_sku_edit);
		weightEdit = (EditText) findViewById(R.id.bth_weight_kg_edit);
		scanResultTxt = (TextView) findViewById(R.id.scan_result_text);
		searchBtn = (Button) findViewById(R.id.bth_weight_search_btn);
		submitBtn = (Button) findViewById(R.id.bth_weight_submit_btn);
		mSpinner = (Spinner) findViewById(R.id.bth_weight_list_spinner);
		connectBtn = (Button) findViewById(R.id.bth_weight_connect_btn);
		bthLayout = findViewById(R.id.bth_weight_bluth_layout);
		infoLayout = findViewById(R.id.bth_weight_info_layout);
		reSelectBtn = (Button) findViewById(R.id.bth_weight_reselect_btn);
		submitOneSkuBtn = (Button) findViewById(R.id.bth_weight_submit_one_sku_btn);
		weightEdit = (EditText) findViewById(R.id.bth_weight_kg_edit);
		skuEdit = (EditText) findViewById(R.id.bth_weight_sku_edit);

		mWeightKgTV = (TextView) findViewById(R.id.weight_kg);
		// The unit label comes from the shared WMS configuration, not from the scale.
		mWeightKgTV.setText(WmsConfig.getInstance().getConfig()
				.getWeightName());

		addEditChangTextListener(skuEdit);
		addEditChangTextListener(weightEdit);
		setFocus(skuEdit,true);

		submitBtn.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
		connectBtn.setOnClickListener(this);
		reSelectBtn.setOnClickListener(this);
		submitOneSkuBtn.setOnClickListener(this);
		skuEdit.setOnEditorActionListener(mEditEnterListener);
		weightEdit.setOnEditorActionListener(mEditEnterListener);

	}

	// 键盘回车
	TextView.OnEditorActionListener mEditEnterListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
			if (isKeyEnter(keyCode, event)) {
				final String skuSn = v.getText().toString().trim();
				// Enter in the weight field requires a non-empty value and then only moves focus
				// back to the SKU field.
				if (v.getId() == weightEdit.getId()) {
					if (StringUtil.isEmpty(skuSn)) {
						showToast("请先填写重量");
						return true;
					}
					setFocus(weightEdit,false);
					setFocus(skuEdit);

				} else if (v.getId() == skuEdit.getId()) {
					hideInputSoft(skuEdit);
					if (StringUtil.isEmpty(skuSn)) {
						showToast("请扫描商品编码");
						return true;
					}

					// The raw text is what the lookup request uses; skuId is the form produced by
					// Utility.formatSkuId, and the local duplicate check uses that form.
					final String skuCode = skuEdit.getText().toString().trim();
					final String skuId ;
					skuId = Utility.formatSkuId(skuEdit);
					final String weight = weightEdit.getText().toString()
							.trim();

					if (StringUtil.isEmpty(weight)) {
						showToast("当前商品重量为空，可能原因是因为您的称没有做适配，请联系技术支持！");
						return true;
					}

					// Rejects zero as well as negative readings, so a scale showing 0.00 blocks
					// the scan.
					if(StringUtil.toFloat(weight) <= 0){
						DialogJst.showError(ErpWeightSkuActivity.this,"请检查蓝牙称，当前称值为负数，请校验后重新称重！",3);
						return true;
					}

					// canAdd becomes true when the formatted skuId is already in the list. The
					// overwrite handler then sets the current weight on every matching item. The
					// SKU field is cleared at once, without waiting for the answer.
					boolean canAdd = false;
					for (SkuItem item : mMenuList) {
						if (item.skuId.equals(skuId)) {
							canAdd = true;
						}
					}
					if(canAdd){
						DialogJst.sendConfrimMessage(mBaseActivity,"该商品编码已经称重，是否覆盖原有商品重量？", new Handler(new Handler.Callback() {
							@Override
							public boolean handleMessage(Message msg) {
								for (SkuItem item : mMenuList) {
									if (item.skuId.equals(skuId)) {
										item.weight = weight;
									}
								}
								mAdapter.changeListData(mMenuList);
								playEnd();
								return false;
							}
						}));
						skuEdit.setText("");
						setFocus(skuEdit);
						return true;
					}
					// Queries product info only (Scan.OnlyQuery). The callback repeats the
					// duplicate check against the returned SkuId, because an entered code can
					// resolve to a SkuId different from its formatted text.
					CommonRequest.getSkuInfo(ErpWeightSkuActivity.this,
							Scan.OnlyQuery, skuCode, skuId,
							new CommonRequest.OnSkuLoadListener() {

								@Override
								public void onSkuLoaded(AjaxInfo respone) {
									if (respone.IsSuccess) {
										final SkuInfo info = (SkuInfo) respone.Obj;
										// A successful response with no product just clears and
										// refocuses the SKU field, with no message.
										if (info == null) {
											setFocusAndSetText(skuEdit, "");
											return;
										}
										boolean canAdd = false;
										for (SkuItem item : mMenuList) {
											if (item.skuId.equals(info.SkuId)) {
												canAdd = true;
											}
										}
										if(canAdd){
											DialogJst.sendConfrimMessage(mBaseActivity, "该商品编码已经称重，是否覆盖原有商品重量？", new Handler(new Handler.Callback() {
												@Override
												public boolean handleMessage(Message msg) {
													for (SkuItem item : mMenuList) {
														if (item.skuId.equals(info.SkuId)) {
															item.weight = weight;
														}
													}
													mAdapter.changeListData(mMenuList);
													playEnd();
													return false;
												}
											}));
											skuEdit.setText("");
											setFocus(skuEdit);
											return;
										}
										SkuItem item = new SkuItem();
										item.pic = info.pic;
										item.properties = info.PropertiesValue;
										item.skuId = info.SkuId;
										item.iId = info.IId;
										// skuSn keeps the locally formatted code, while skuId
										// holds the server's SkuId; both are sent on submit.
										item.skuSn = skuId;
										item.weight = weight;
										// Inserting at index 0 keeps the newest scan at the top;
										// the label shows the new count, e.g. "5个".
										mMenuList.add(0, item);
										scanResultTxt.setText(mMenuList.size()+"个");
										mAdapter.changeListData(mMenuList);
										playEnd();
										skuEdit.setText("");
										setFocus(skuEdit);
										// At 200 or more items the batch submits itself. The list
										// is only cleared once that request succeeds, so a failed
										// post leaves the items in place.
										if(mMenuList.size()>=200){
											showToast("数量超过200个，数据自动提交保存！");
											postSkuWeight();
										}
									} else {
										DialogJst.showError(mBaseActivity,
												respone.ErrorMsg, 3);
									}
								}

							});
				}
			}

			return true;
		}

	};

	@Override
	public void onClick(View v) {
		if (v == searchBtn) {
			searchBluetooth();
		} else if (v == connectBtn) {
			// Connecting needs at least one discovered device name.
			if (mDataList == null || mDataList.size() < 1) {
				showToast("尚未搜找到蓝牙设备！");
				return;
			}

			startLoading();
			// The spinner position is clamped into mDeviceList's range: -1 becomes 0, and 5 with
			// three devices becomes 2.
			int pos = mSpinner.getSelectedItemPosition();
			if (pos < 0) {
				pos = 0;
			}else {
				if (pos >= mDeviceList.size()) {
					pos = mDeviceList.size() - 1;
				}

			}
			connect(mDeviceList.get(pos));
		} else if (v == reSelectBtn) {
			// Drops the current scale connection and returns to the selection panel with a fresh
			// scan.
			closeSocket();
			bthLayout.setVisibility(View.VISIBLE);
			infoLayout.setVisibility(View.GONE);
			startScan();
		}else if(v == submitBtn){
			postSkuWeight();
		}else if(v==backBtn){
			// Leaving with unsubmitted items asks for confirmation first; either exit path plays
			// the same slide-out animation.
			if(mMenuList.size()>0){
				DialogJst.sendConfrimMessage(mBaseActivity,"商品称重清单有数据未保存,是否退出？",new Handler(new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						finish();
						overridePendingTransition(R.anim.anim_from_left,
								R.anim.anim_to_right);
						return false;
					}
				}));
			}else{
				finish();
				overridePendingTransition(R.anim.anim_from_left,
						R.anim.anim_to_right);
			}
		}else if(v == submitOneSkuBtn){
			postSkuWithAllWeight();
		}
	}

	/**
	 * 提交商品重量
	 */
	private void postSkuWeight(){
		// Sends the whole list as one JSON array string, with Weight converted to a float, to the
		// WeighSkuByPda action.
		List<Object> params = new ArrayList<Object>();
		JSONArray skuArr = new JSONArray();
		for(SkuItem item:mMenuList){
			JSONObject skuObj = new JSONObject();
			skuObj.put("SkuId",item.skuId);
			skuObj.put("SkuSn",item.skuSn);
			skuObj.put("Weight",StringUtil.toFloat(item.weight));
			skuArr.add(skuObj);
		}
		params.add(skuArr.toString());
		post("/app/wms/weigh/weigh.aspx", "WeighSkuByPda", params, new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				AjaxInfo info = (AjaxInfo) msg.obj;
				if (info.IsSuccess) {
					JSONObject obj = JSONObject.parseObject(info.SrcReturnValue);
					// errorSkus lists SKUs the server could not save. With 10 items and 2 errors
					// the dialog reads "保存成功【8/10】", followed by the failed SKU array.
					if(obj!=null && obj.containsKey("errorSkus")){
						JSONArray arr = obj.getJSONArray("errorSkus");
						StringBuffer sb = new StringBuffer();
						sb.append("提交商品重量成功,\r\n");
						if(arr.size()>0){
							sb.append("保存成功【"+(mMenuList.size()-arr.size())+"/"+(mMenuList.size())+"】个；\r\n");
							sb.append("找不到商品【"+arr.size()+"】个；\r\n");
							sb.append("保存失败的sku：");
							sb.append(arr);
							sb.append(";\r\n");
						}
						sb.append("扫描商品将清空重置！");
						DialogJst.showError(mBaseActivity,sb,0);
					}
					// The list is reset on any successful response, including when some SKUs
					// failed, so failed entries must be rescanned.
					scanResultTxt.setText("0个");
					mMenuList = new ArrayList<SkuItem>();
					mAdapter.changeListData(mMenuList);
					// keyBoardBtnIsTriggered comes from the base class; only when it is false is
					// the SKU field cleared and refocused.
					if(!keyBoardBtnIsTriggered){
						setFocusAndSetText(skuEdit, "");
					}
				} else {
					DialogJst.showError(mBaseActivity,info.ErrorMsg,3);
				}
				return false;
			}
        }));
	}

	/**
	 * 按款提交商品重量
	 */
	private void postSkuWithAllWeight(){
		// Same flow as postSkuWeight, but each entry also carries IId and goes to the
		// WeighItemByPda action.
		List<Object> params = new ArrayList<Object>();
		JSONArray skuArr = new JSONArray();
		for(SkuItem item:mMenuList){
			JSONObject skuObj = new JSONObject();
			skuObj.put("IId",item.iId);
			skuObj.put("SkuId",item.skuId);
			skuObj.put("SkuSn",item.skuSn);
			skuObj.put("Weight",StringUtil.toFloat(item.weight));
			skuArr.add(skuObj);
		}
		params.add(skuArr.toString());
		post("/app/wms/weigh/weigh.aspx", "WeighItemByPda", params, new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				AjaxInfo info = (AjaxInfo) msg.obj;
				if (info.IsSuccess) {
					JSONObject obj = JSONObject.parseObject(info.SrcReturnValue);
					if(obj!=null && obj.containsKey("errorSkus")){
						JSONArray arr = obj.getJSONArray("errorSkus");
						StringBuffer sb = new StringBuffer();
						sb.append("提交商品重量成功,\r\n");
						if(arr.size()>0){
							sb.append("保存成功【"+(mMenuList.size()-arr.size())+"/"+(mMenuList.size())+"】个；\r\n");
							sb.append("找不到商品【"+arr.size()+"】个；\r\n");
							sb.append("保存失败的sku：");
							sb.append(arr);
							sb.append(";\r\n");
						}
						sb.append("扫描商品将清空重置！");
						DialogJst.showError(mBaseActivity,sb,0);
					}
					scanResultTxt.setText("0个");
					mMenuList = new ArrayList<SkuItem>();
					mAdapter.changeListData(mMenuList);
					if(!keyBoardBtnIsTriggered){
						setFocusAndSetText(skuEdit, "");
					}
				} else {
					DialogJst.showError(mBaseActivity,info.ErrorMsg,3);
				}
				return false;
			}
        }));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// backBtn belongs to the base layout and is wired here, so it routes through onClick's
		// unsaved-data confirmation.
		if (backBtn != null)
			backBtn.setOnClickListener(this);

	}

	@Override
	public void onBackPressed() {
		// While the selection panel is visible, back only returns to the weighing panel instead of
		// closing the screen.
		if (bthLayout.getVisibility() == View.VISIBLE) {
			bthLayout.setVisibility(View.GONE);
			infoLayout.setVisibility(View.VISIBLE);
		} else {
			super.onBackPressed();
		}

	}

	@Override
	protected void updateDeviceList() {
		// A new spinner adapter is built from mDataList each time the base class reports devices,
		// so the spinner always reflects the latest scan.
		arr_adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, mDataList);
		arr_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		if (mSpinner != null && arr_adapter != null)
			mSpinner.setAdapter(arr_adapter);
	}

	@Override
	protected void onWeightUpdated(String weight) {
		// Each scale reading overwrites the weight field, and the enter handler stores that value
		// with the next scanned SKU.
		weightEdit.setText(weight);
	}

	@Override
	protected void onWeightSourceDataUpdated(String sourceData) {

	}

	@Override
	protected void onConnectSuccess() {
		// A successful connection hides device selection and shows the weighing panel.
		bthLayout.setVisibility(View.GONE);
		infoLayout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onConnectFail() {
		// A failed connection brings back device selection so the user can pick or search again.
		bthLayout.setVisibility(View.VISIBLE);
		infoLayout.setVisibility(View.GONE);
	}

}
