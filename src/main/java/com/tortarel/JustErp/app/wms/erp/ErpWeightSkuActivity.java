/*
 * Pairs the phone with a Bluetooth scale, reads weights from it and records a weight for each
 * scanned SKU code before submitting the list to the server. Two seconds after creation,
 * searchBluetooth lists bonded devices plus devices discovered within eight seconds into the
 * spinner, and connect opens an RFCOMM socket to the chosen one. A background thread then polls
 * the socket, parses each chunk of text into currentWeight and posts arg1 3 to dealHandle, which
 * copies it into weightEdit on the main thread. Entering a SKU code looks it up through
 * CommonRequest.getSkuInfo and prepends a SkuItem carrying the weight text to mMenuList. Either
 * submit method sends that list as JSON and replaces it with an empty list on success.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.ErpIncountListAdapter;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.model.SkuItem;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.common.util.DebugLog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Swaps between the device-selection layout (bthLayout) and the weighing layout (infoLayout) as
 * the connection succeeds, fails or is dropped by the user.
 */
public class ErpWeightSkuActivity extends ErpBaseActivity {

	private BluetoothSocket socket = null;
	private BluetoothAdapter bluetoothAdapter;
	/**
	 * Spinner labels kept parallel to deviceList: both are reset and appended together in
	 * searchBluetooth and BluetoothReceiver, so a spinner position indexes the matching device.
	 */
	private List<String> dataList = new ArrayList<String>();
	private BluetoothReceiver receiver;
	private Spinner mSpinner;
	private ArrayAdapter<String> arr_adapter;
	/**
	 * Null until the first searchBluetooth run; the connect click only reaches it when dataList is
	 * non-empty, which cannot happen before then because dataList starts empty.
	 */
	private List<BluetoothDevice> deviceList;
	private Button searchBtn;
	private Button connectBtn;
	private TextView titleTxt;
	private View bthLayout;
	/**
	 * Carries both the 2-second delayed start of the search and the 8-second end of discovery;
	 * onDestroy clears it so neither runs after the activity is gone.
	 */
	private Handler mHandler = new Handler(); // 延时结束蓝牙搜索

	private View infoLayout;
	private EditText skuEdit;
	private EditText weightEdit; // 重量
	/**
	 * Written by the socket reader thread just before it posts arg1 3, and read on the main thread
	 * when dealHandle handles that message, so the field shows the latest reading at handling
	 * time.
	 */
	private float currentWeight = 0;//当前扫描的重量
	private Button reSelectBtn;
	private Button submitBtn;
	private Button submitOneSkuBtn;
	private TextView scanResultTxt;
	private ListView mListView;
	private ErpIncountListAdapter mAdapter;

	/**
	 * Newest item first, since new items are inserted at index 0; the submit callbacks replace the
	 * whole list rather than clearing it, so the new reference has to be passed to the adapter.
	 */
	private List<SkuItem> mMenuList = new ArrayList<SkuItem>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_erp_weight_sku);
		initComponse();
		initValue();
	}

	private void initValue() {

		titleTxt.setText("商品蓝牙称重");
		this.startScan();

		mAdapter = new ErpIncountListAdapter(mBaseContext, mMenuList);

		mListView.setAdapter(mAdapter);

		setFocus(skuEdit);
	}

	private void initComponse() {
		mListView = (ListView) findViewById(R.id.phone_menu_list);
		titleTxt = (TextView)findViewById(R.id.top_title);
		scanResultTxt = (TextView)findViewById(R.id.scan_result_text);
		mSpinner = (Spinner) this.findViewById(R.id.bth_weight_list_spinner);
		searchBtn = (Button) this.findViewById(R.id.bth_weight_search_btn);
		connectBtn = (Button) this.findViewById(R.id.bth_weight_connect_btn);
		reSelectBtn = (Button) this.findViewById(R.id.bth_weight_reselect_btn);
		submitOneSkuBtn =  (Button) this.findViewById(R.id.bth_weight_submit_one_sku_btn);
		submitBtn = (Button) this.findViewById(R.id.bth_weight_submit_btn);
		bthLayout = this.findViewById(R.id.bth_weight_bluth_layout);
		infoLayout = this.findViewById(R.id.bth_weight_info_layout);
		weightEdit = (EditText) findViewById(R.id.bth_weight_kg_edit);
		skuEdit = (EditText) findViewById(R.id.bth_weight_sku_edit);
		addEditChangTextListener(skuEdit);
		addEditChangTextListener(weightEdit);
		setFocus(skuEdit, true);

		searchBtn.setOnClickListener(btnClick);
		connectBtn.setOnClickListener(btnClick);
		reSelectBtn.setOnClickListener(btnClick);
		submitBtn.setOnClickListener(btnClick);
		submitOneSkuBtn.setOnClickListener(btnClick);

		weightEdit.setOnEditorActionListener(mEditEnterListener);
		skuEdit.setOnEditorActionListener(mEditEnterListener);

	}

	/**
	 * Handles the Enter action on both inputs. On the weight field it only checks that text is
	 * present and moves focus to the SKU field; on the SKU field it validates, then checks for a
	 * duplicate or fetches SKU details. It returns true in every case.
	 */
	TextView.OnEditorActionListener mEditEnterListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (isKeyEnter(actionId, event)) {
				String skusn = v.getText().toString().trim();
				if (v.getId() == weightEdit.getId()) {
					if (StringUtil.isEmpty((skusn))) { // 重量
						showToast("请先填写重量");
						return true;

					}
					setFocus(weightEdit,false);
					setFocus(skuEdit);
				} else if (v.getId() == skuEdit.getId()) {
					
					hideInputSoft(skuEdit);
					if (StringUtil.isEmpty(skusn)) { // 商品编码为空
						showToast("请扫描商品编码");
						return true;
					}
					final String sku = skusn;
					// The raw weight text is captured here and stored unparsed in the SkuItem; it
					// is converted with toFloat only for the check below and again when
					// submitting.
					final String weight = weightEdit.getText().toString(); 
					if (StringUtil.isEmpty(weight)) { // 蓝牙重量没有值
						showToast("当前商品重量为空，可能原因是因为您的秤没有做适配，请联系技术支持！");
						return true;
					} 
					else {// 设置商品蓝牙称重
						float sval = StringUtil.toFloat(weight.toString());
						// Zero is rejected too, not only negatives: "0.000" parses to 0 and stops
						// here.
						if(sval <=0 ){
							DialogJst.showError(ErpWeightSkuActivity.this,
									"请检查蓝牙秤，当前秤值为负数，请校验后重新称重！", 3);
							return true;
						}
						
						// This first duplicate check compares the typed code with skuId. A code
						// that differs from the stored skuId passes here and is only caught by the
						// second check, after the server returns s.SkuId.
						boolean isContains = false;
						for (SkuItem i : mMenuList) {
							if (i.skuId.equals(sku))
								isContains = true;
						}
						if (isContains) { // 已经包含了
							// The handler given to the dialog overwrites the weight of every item
							// with the same skuId. The input is cleared right after the dialog is
							// shown, whatever the user answers.
							DialogJst.sendConfrimMessage(mBaseActivity,
									"该商品编码已经称重，是否覆盖原有商品重量？", new Handler() {

										@Override
										public void handleMessage(Message msg) {
											for (SkuItem i : mMenuList) {
												if (i.skuId.equals(sku))
													i.weight = weight;
											}
											mAdapter.changeListData(mMenuList);
											playEnd(); // 显示加载动画后再播放声音

										}
									});

							skuEdit.setText("");
							setFocus(skuEdit);// 清空输入框获取焦点

							return true;
						}
						

						// The lookup is asynchronous; the callback uses the sku and weight
						// captured at Enter time, so scale readings that arrive later do not
						// change this item.
						CommonRequest.getSkuInfo(sku, ErpWeightSkuActivity.this, new Handler() {
							@Override
							public void handleMessage(Message msg) {
								AjaxInfo info = (AjaxInfo) msg.obj;
								if (info.IsSuccess) { // 请求成功，获取成功后更新选中条数
									
									SkuInfo s = (SkuInfo) info.Obj;
									
									
									boolean isContains = false;
									for (SkuItem i : mMenuList) {
										if (i.skuId.equals(s.SkuId))
											isContains = true;
									}
									if (isContains) { // 已经包含了
										DialogJst.sendConfrimMessage(mBaseActivity,
												"该商品编码已经称重，是否覆盖原有商品重量？",
												new Handler() {

													@Override
													public void handleMessage(Message msg) {
														for (SkuItem i : mMenuList) {
															if (i.skuId.equals(s.SkuId))
																i.weight = weight;
														}
														mAdapter.changeListData(mMenuList);
														playEnd(); // 显示加载动画后再播放声音

													}
												});

										skuEdit.setText("");
										setFocus(skuEdit);// 清空输入框获取焦点
									} else { // 新增sku
										
										
										SkuItem it = new SkuItem();
										it.pic = s.pic;
										it.properties = s.PropertiesValue;
										it.skuId = s.SkuId;
										it.iId = s.IId;
										it.skuSn = sku;
										it.weight =weight;
										// Inserted at the front and counted at once, so the label
										// matches the list size before any submit happens.
										mMenuList.add(0, it);
										scanResultTxt.setText(mMenuList.size()+"个");
										
										mAdapter.changeListData(mMenuList);
										playEnd();
										skuEdit.setText("");
										setFocus(skuEdit);// 清空输入框获取焦点
										// Auto-submits once the list reaches 200 items. The list
										// is emptied only when the server reports success, so
										// after a failed post every further new item triggers
										// another submit.
										if (mMenuList.size() >= 200) {
											showToast("数量超过200个，数据自动提交保存！");
											postSkuWeight();
										}

									}
								} else {
									DialogJst.showError(mBaseActivity, info.ErrorMsg, 3);
								}

							}
						});

					}

				}
			}

			return true;
		}
	};

	View.OnClickListener btnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Buttons are told apart by reference; backBtn comes from the base class and is only
			// routed here after onResume attaches this listener.
			if (v == searchBtn) {
				
				searchBluetooth();
			} else if (v == connectBtn) {
				if (dataList == null || dataList.size() < 1) {
					showToast("尚未搜找到蓝牙设备！");
					return;
				}
				// The loading indicator is stopped by dealHandle when the reader thread reports
				// arg1 1 (connected) or 2 (failed).
				startLoading();

				// Clamps the spinner position into deviceList; for example, position 5 with three
				// devices becomes 2, and a negative position becomes 0.
				int mSelectIdx = mSpinner.getSelectedItemPosition();
				if (mSelectIdx < 0)
					mSelectIdx = 0;
				else if (mSelectIdx >= deviceList.size())
					mSelectIdx = deviceList.size() - 1;
				BluetoothDevice device = (BluetoothDevice) deviceList.get(mSelectIdx);
				connect(device);

			} else if (v == reSelectBtn) { // 重新选择蓝牙
				// Closing the socket makes the reader loop in connect stop on its next isConnected
				// check or failing read, before the view returns to device selection.
				if (socket.isConnected()) {
					try {
						socket.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				bthLayout.setVisibility(View.VISIBLE);
				infoLayout.setVisibility(View.GONE);

			} else if (v == submitBtn) {
				postSkuWeight();
			}
			else if (v == backBtn) { // 返回商品称重
				 
				// Asks before leaving only while unsubmitted items remain; an empty list closes at
				// once with the same slide animation.
				if(mMenuList.size()>0){
					DialogJst.sendConfrimMessage(mBaseActivity, "商品称重清单有数据未保存,是否退出？", new Handler() {

						@Override
						public void handleMessage(Message msg) {
							finish();
							overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right); 
						}});
				}else{
					finish();
					overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right); 
				}
				
			} else if (v == submitOneSkuBtn) { // 提交同编码
				postSkuWithAllWeight();
			}

		}
	};

	/**
	 * Created on the main thread, so messages sent from the reader thread are handled on the UI
	 * thread. arg1 codes: 1 connected, 2 connection failed, 3 a new weight is in currentWeight.
	 */
	Handler dealHandle = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.arg1 == 1) {
				stopLoading();
				showToast("连接成功");
				bthLayout.setVisibility(View.GONE);
				infoLayout.setVisibility(View.VISIBLE);
			} else if (msg.arg1 == 2) {
				stopLoading();
				showToast("蓝牙因信号问题连接失败，请多尝试几次连接！");
				bthLayout.setVisibility(View.VISIBLE);
				infoLayout.setVisibility(View.GONE);
			} else if (msg.arg1 == 3) // 解析出来的重量
				weightEdit.setText(String.valueOf(currentWeight));

		}
	};

	/**
	 * Sends every item's SkuId, SkuSn and parsed Weight as one JSON array string to WeighSkuByPda.
	 * On success, a summary is shown only when the reply holds an errorSkus key. For example, 10
	 * items with 2 error SKUs show 8/10 saved and 2 not found. The list is then reset either way,
	 * including the items that failed.
	 */
	private void postSkuWeight() {
		List<Object> params = new ArrayList<Object>();
		JSONArray ja = new JSONArray();
		for (SkuItem it : mMenuList) {
			JSONObject jo = new JSONObject();
			jo.put("SkuId", it.skuId);
			jo.put("SkuSn", it.skuSn);
			jo.put("Weight", StringUtil.toFloat(it.weight));
			ja.add(jo);
		}
		params.add(ja.toString());
		post("/app/wms/weigh/weigh.aspx", "WeighSkuByPda", params, new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				AjaxInfo info = (AjaxInfo) msg.obj;
				if (info.IsSuccess) { // 请求成功，获取成功
					JSONObject json = JSONObject.parseObject(info.SrcReturnValue);
					if (json != null && json.containsKey("errorSkus")) {
						JSONArray jarray = json.getJSONArray("errorSkus");
						StringBuffer showStr = new StringBuffer();
						showStr.append("提交商品重量成功,\r\n");
						if (jarray.size() > 0) {
							showStr.append("保存成功【" + (mMenuList.size() - jarray.size()) + "/" + mMenuList.size()
									+ "】个；\r\n");
							showStr.append("找不到商品【" + jarray.size() + "】个；\r\n");
							showStr.append("保存失败的sku：");
							showStr.append(jarray);
							showStr.append(";\r\n");
						}
						showStr.append("扫描商品将清空重置！");
						DialogJst.showError(mBaseActivity, showStr, 0);
					}
					scanResultTxt.setText("0个");
					// A new list object replaces the old one, so it is handed to the adapter
					// through changeListData; the adapter was built with the original list.
					mMenuList = new ArrayList<SkuItem>();
					mAdapter.changeListData(mMenuList);

					if (!inputIsUseFlag) // 你如果没识别出拉枪 在清空输入框的情况下 继续保持在输入状态
						setFocusAndSetText(skuEdit, ""); // 清空输入框获得焦点

				} else {
					DialogJst.showError(mBaseActivity, info.ErrorMsg, 3);
				}
			}
		});
	}
	
	/**
	 * Same flow and reset as postSkuWeight, but each entry also carries IId and the array goes to
	 * WeighItemByPda.
	 */
	private void postSkuWithAllWeight() {
		List<Object> params = new ArrayList<Object>();
		JSONArray ja = new JSONArray();
		for (SkuItem it : mMenuList) {
			JSONObject jo = new JSONObject();
			jo.put("IId", it.iId);
			jo.put("SkuId", it.skuId);
			jo.put("SkuSn", it.skuSn);
			jo.put("Weight", StringUtil.toFloat(it.weight));
			ja.add(jo);
		}
		params.add(ja.toString());
		post("/app/wms/weigh/weigh.aspx", "WeighItemByPda", params, new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				AjaxInfo info = (AjaxInfo) msg.obj;
				if (info.IsSuccess) { // 请求成功，获取成功
					JSONObject json = JSONObject.parseObject(info.SrcReturnValue);
					if (json != null && json.containsKey("errorSkus")) {
						JSONArray jarray = json.getJSONArray("errorSkus");
						StringBuffer showStr = new StringBuffer();
						showStr.append("提交商品重量成功,\r\n");
						if (jarray.size() > 0) {
							showStr.append("保存成功【" + (mMenuList.size() - jarray.size()) + "/" + mMenuList.size()
									+ "】个；\r\n");
							showStr.append("找不到商品【" + jarray.size() + "】个；\r\n");
							showStr.append("保存失败的sku：");
							showStr.append(jarray);
							showStr.append(";\r\n");
						}
						showStr.append("扫描商品将清空重置！");
						DialogJst.showError(mBaseActivity, showStr, 0);
					}
					scanResultTxt.setText("0个");
					mMenuList = new ArrayList<SkuItem>();
					mAdapter.changeListData(mMenuList);
					
					if (!inputIsUseFlag) // 你如果没识别出拉枪 在清空输入框的情况下 继续保持在输入状态
						setFocusAndSetText(skuEdit, ""); // 清空输入框获得焦点
					
				} else {
					DialogJst.showError(mBaseActivity, info.ErrorMsg, 3);
				}
			}
		});
	}

	/**
	 * Attaches btnClick to backBtn on each resume, so the back button goes through the
	 * unsaved-data confirmation.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (backBtn != null) {
			backBtn.setOnClickListener(btnClick);
		}

	}

	/**
	 * Closing the socket ends the reader thread, clearing mHandler cancels a pending search or
	 * discovery stop, and unregistering the receiver pairs with the registration in
	 * searchBluetooth. All of this runs before super.onDestroy.
	 */
	@Override
	protected void onDestroy() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			socket = null;
		}
		titleTxt = null;
		mSpinner = null;
		searchBtn = null;
		connectBtn = null;
		mHandler.removeCallbacksAndMessages(null);
		if (receiver != null)
			this.unregisterReceiver(receiver);

		super.setContentView(new View(getBaseContext()));
		super.onDestroy();
	}

	private void startScan() {

		showToastNoSound("2秒后自动查找蓝牙设备！");

		mHandler.postDelayed(new Runnable() {
			public void run() {
				searchBluetooth();
			}
		}, 2000);
	}

	/**
	 * Returns early if checkBlueTooth fails, after it has already pressed back. Bonded devices are
	 * listed immediately; devices found during discovery are appended by the receiver. After 8
	 * seconds discovery is cancelled and the spinner is built from dataList.
	 */
	private void searchBluetooth() {
		if (checkBlueTooth() == false) // 判断手机是否支持蓝牙
			return;
		startLoading();
		deviceList = new ArrayList<BluetoothDevice>();
		dataList = new ArrayList<String>();

		// Replaces the adapter stored by checkBlueTooth with the default adapter; both searches
		// and the later cancelDiscovery use this one.
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// 寻找周围的蓝牙设备
		bluetoothAdapter.startDiscovery();
		Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();

		for (BluetoothDevice data : devices) {
			String deviceStr = data.getName() + " " + data.getAddress();
			dataList.add(deviceStr);
			deviceList.add(data);
		}

		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		// Unregisters the previous receiver first, so repeated searches never leave two receivers
		// appending to the lists.
		if (receiver != null)
			this.unregisterReceiver(receiver);
		receiver = new BluetoothReceiver();
		this.registerReceiver(receiver, filter);

		mHandler.postDelayed(new Runnable() {
			public void run() {
				bluetoothAdapter.cancelDiscovery();
				initBlueToothListView();
			}
		}, 8000);
	}

	/**
	 * Runs the blocking connect and the read loop on a new thread. Every result reaches the UI
	 * only as a message to dealHandle, and one Message object is shared by the success and failure
	 * paths of the connect attempt.
	 */
	private void connect(final BluetoothDevice device) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {

					String deviceStr = device.getName();
					if (StringUtil.isEmpty(deviceStr))
						deviceStr = "";
					deviceStr += " " + device.getAddress();

					DebugLog.e(deviceStr + "  即将通讯连接！");
					UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"); // 串口服务(SPP) UUID
					socket = device.createRfcommSocketToServiceRecord(uuid);
					Message msg = new Message();
					if (!(socket.isConnected())) {
					}
					try {
						// Blocks until the RFCOMM connection is made or throws. On failure arg1 2
						// is sent, the socket is closed and the thread returns.
						socket.connect();

						msg.arg1 = 1;

						dealHandle.sendMessage(msg);
						Log.d("kent", "Connected!");
					} catch (IOException e) {
						e.printStackTrace();

						try {
							msg.arg1 = 2;
							dealHandle.sendMessage(msg);
							Log.d("kent", "failed to connect");
							socket.close();
						} catch (IOException e2) {
							e2.printStackTrace();
						}
						return;
					}
					if (socket.isConnected()) {
						DebugLog.e("已连接");
						InputStream in = null;
						// 可以进行下一步
						while (socket.isConnected()) {
							try {
								in = socket.getInputStream();
								// Reads only what is already buffered, so a chunk may be empty, or
								// may hold part of a frame or several frames. Each chunk is parsed
								// on its own.
								int byteLen = in.available();
								byte[] bytes = new byte[byteLen];
								in.read(bytes, 0, byteLen);
								// Decoded with the platform default charset.
								String content = new String(bytes);
								
								//判断是不是耀华电子称
								boolean isYaoHua = false;
								// deviceStr always ends with a space plus the device address, so
								// it is long enough for this six-character prefix test even when
								// the device has no name.
								if (!StringUtil.isEmpty(deviceStr) && deviceStr.substring(0, 6).equals("YaoHua")) {
									 isYaoHua = true;
								}
								
								if (isYaoHua && !(StringUtil.isEmpty(content))){
									Log.e("value:+", content);
									// Takes the text after the first '=' up to the next '=', then
									// strips leading zeros. For example, "=002.150=" gives
									// "002.150", then "2.150", then 2.15.
									if (content.contains("=")) { // 处理一下重量中等于号与+号 蓝牙秤
										int begin = content.indexOf("=") + 1;
										int end = content.length();
										String newStr = content.substring(begin, end);
										if(newStr.contains("=")){
											begin = 0;
											end = newStr.indexOf("=");
											newStr = newStr.substring(begin, end);
										}
										
										newStr = newStr.replaceFirst("^0*", ""); // 去前导0
										
										currentWeight = StringUtil.toFloat(newStr);
										Message msg2 = new Message();
										msg2.arg1 = 3;
										dealHandle.sendMessage(msg2);
										continue;
									} else if (content.contains("+") && content.toLowerCase().indexOf("kg")>0){
										String[] c = Tools.filterUnNumber(content.toLowerCase()).split(" ");
										if (c.length > 1) {
											currentWeight = StringUtil.toFloat(c[1]);
											Message msg2 = new Message();
											msg2.arg1 = 3;
											dealHandle.sendMessage(msg2);
											continue;
										}
										 
									}
								}
								// 写一段内往范围处理 wn开头 kg结尾
								int end = content.indexOf("wn"); // 获取wn 取值范围
								int start = content.indexOf("kg");
								if (end >= 0 && start >= 4 && start < content.length() - 1 && end < start) {
									// 获取值 使用wn 和最新kg中间截取
									end += 2;
									content = content.substring(end, start);
									currentWeight = StringUtil.toFloat(content);

									Message msg2 = new Message();
									msg2.arg1 = 3;
									dealHandle.sendMessage(msg2);
									continue;
								}
								// 又出了型号，如 +0000.200kg@0A
								String xpContent = content.replaceAll("\\+", "xp");
								end = xpContent.indexOf("xp");
								start = xpContent.indexOf("kg");
								if (end >= 0 && start >= 4 && start < content.length() - 1 && end < start) {
									// 获取值 使用xp 和最新kg中间截取
									end += 2;
									content = xpContent.substring(end, start).trim();
									currentWeight = StringUtil.toFloat(content);
									Message msg2 = new Message();
									msg2.arg1 = 3;
									dealHandle.sendMessage(msg2);
									continue;
								}
								
								// 接下来对付去皮的新秤
								Pattern p = Pattern.compile("\r\n(.*)kg\r\n");// 正则匹配
								Matcher m = p.matcher(content); // 获取匹配器
								if (m.matches()) {
									String kg = m.group(1);
									currentWeight = StringUtil.toFloat(kg);

									Message msg2 = new Message();
									msg2.arg1 = 3;
									dealHandle.sendMessage(msg2);
									continue;
								}
								// 接下来取ST,NT,"18.000", kg,
								String noSpace = content.replaceAll("\\s+", "");
								boolean hasNt = noSpace.indexOf("ST,NT") >= 0 || noSpace.indexOf("US,NT") >= 0;
								start = noSpace.indexOf("ST,NT,+");
								int length = 7;
								// A start below 1 means "ST,NT,+" is missing or sits at index 0.
								// It then falls back to "ST,NT,", and when "US,NT," appears a
								// 6-character prefix is skipped, which keeps the sign with the
								// number. For example, "ST,NT,+18.000kg," slices from 7 to 13 and
								// gives "18.000".
								if (start < 1) {
									start = noSpace.indexOf("ST,NT,");
									if (noSpace.indexOf("US,NT,") >= 0) {
										start = noSpace.indexOf("US,NT,");
										length = 6;
									}
								}
								end = noSpace.indexOf("kg");
								if (hasNt && start >= 0 && end >= 4 && end < noSpace.length() - 1 && start < end) {
									content = noSpace.substring(start + length, end).trim();
									currentWeight = StringUtil.toFloat(content);
									Message msg2 = new Message();
									msg2.arg1 = 3;
									dealHandle.sendMessage(msg2);
									continue;
								}
								//耀华虽然第一次可以模拟识别出来，以下方法如果判断是耀华就不应该运行,否则影响以下耀华或其它蓝牙秤的判断
								if(!isYaoHua && !(StringUtil.isEmpty(content))&&content.contains("=") ){
									Log.e("value:+", content);
								
										int begin = content.indexOf("=") + 1;
										int end2 = content.length();
										String newStr = content.substring(begin, end2);
										if(newStr.contains("=")){
											begin = 0;
											end2 = newStr.indexOf("=");
											newStr = newStr.substring(begin, end2);
										}
										content = new StringBuffer(newStr).reverse().toString();
										currentWeight = StringUtil.toFloat(content);
										Message msg2 = new Message();
										msg2.arg1 = 3;
										dealHandle.sendMessage(msg2);
										continue;
									
								}
								end = content.indexOf("+");
								start = end + 7;
								// 不小于阈值且是kg表示的数据 判断是耀华秤
								if (end > 0 && start <= content.length()) {
									if (content.contains("+") && content.toLowerCase().indexOf("kg") > 0){
										String[] c = Tools.filterUnNumber(content.toLowerCase()).split(" ");
										if (c.length > 1) {
											currentWeight = StringUtil.toFloat(c[1]);
											Message msg2 = new Message();
											msg2.arg1 = 3;
											dealHandle.sendMessage(msg2);
											continue;
										}
									}else{
									 
										end += 1;
										content = content.substring(end, start);

										currentWeight = StringUtil.toFloat(content);
										currentWeight = currentWeight / 100;
										Message msg2 = new Message();
										msg2.arg1 = 3;
										dealHandle.sendMessage(msg2);
										continue;
									}
									
								} else {
									// Reached when there is no usable '+'. The second number token
									// is taken, and without "kg" after index 0 it is treated as
									// grams: a token of "1500" becomes 1.5.
									try {
										content = content.toLowerCase();
										boolean isKg = (content.indexOf("kg") > 0) ? true : false; // 带kg单位按千克，否则按克
										content = Tools.filterUnNumber(content);
										String[] c = content.split(" ");
										if (c.length > 1) {
											currentWeight = StringUtil.toFloat(c[1]);

											if (!isKg) // g单位
												currentWeight = currentWeight / 1000;

											Message msg2 = new Message();
											msg2.arg1 = 3;
											dealHandle.sendMessage(msg2);
											continue;
										}
										 

									} catch (Exception e) {
										e.printStackTrace();
									}
								}

								Thread.sleep(100);

							} catch (IOException e) {
								e.printStackTrace();
								return;
							}

						}

					} else {
						DebugLog.e("连接失败");
						msg.arg1 = 2;
						dealHandle.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.arg1 = 2;
					dealHandle.sendMessage(msg);
				}

			}

		}).start();

	}

	/**
	 * Returns false and presses back when the Bluetooth feature, the Bluetooth service or the adapter is
	 * missing.
	 */
	private boolean checkBlueTooth() {
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
			showToast("当前设备不支持蓝牙");
			if (backBtn != null)
				backBtn.callOnClick();
			return false;
		}
		// 获取蓝牙适配器
		BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		if (bluetoothManager == null) {
			showToast("蓝牙服务无法开启！");
			backBtn.callOnClick();
			return false;
		}
		bluetoothAdapter = bluetoothManager.getAdapter();
		if (bluetoothAdapter == null) {
			showToast("手机不支持蓝牙！");
			backBtn.callOnClick();
			return false;
		}
		return true;
	}

	/**
	 * Builds the spinner from dataList, so spinner positions follow dataList order and therefore
	 * line up with deviceList.
	 */
	private void initBlueToothListView() {
		stopLoading();
		bluetoothAdapter.cancelDiscovery();
		arr_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, dataList);
		arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		if (mSpinner != null && arr_adapter != null)
			mSpinner.setAdapter(arr_adapter);
		stopLoading();
	}

	/**
	 * Each ACTION_FOUND adds a device not yet listed, together with its label. A device already
	 * present is skipped, and a missing name becomes "".
	 */
	private class BluetoothReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// The receiver runs on the main thread, so it appends to the same lists the
				// connect click reads without sharing them across threads; contains relies on
				// BluetoothDevice equality by address.
				if (device == null || deviceList.contains(device))
					return;
				deviceList.add(device);

				String deviceStr = device.getName();
				if (StringUtil.isEmpty(deviceStr))
					deviceStr = "";
				deviceStr += " " + device.getAddress();
				dataList.add(deviceStr);
			}
		}

	}

}
