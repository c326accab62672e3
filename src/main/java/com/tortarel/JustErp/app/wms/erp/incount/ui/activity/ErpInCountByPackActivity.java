/*
 * Receives goods into the warehouse one box at a time. A scanned box label, either a JSON QR label
 * or a plain box number, is posted to the server's CheckPackAndIn call. A successful reply
 * replaces the on-screen list with the SKUs and quantities the server returns for that box, bumps
 * the box counter and, if that setting is on, asks the server to open the box. An optional
 * supplier, checked by code through CheckSupplierCode or picked in a supplier list screen, is
 * attached to each box request. Flags stored in JustSP decide which fields show and what is sent;
 * onResume reloads them and summarizes them, and reset wipes the scan state.
 */
package com.tortarel.JustErp.app.wms.erp.incount.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.model.ScanModel;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.model.SkuItem;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.SoundUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ErpInCountByPackActivity extends ErpBaseActivity implements
		View.OnClickListener {

	private View mSettingLayout;
	private TextView mSettingTV;

	private LayoutInflater inflater;
	private TextView totalTxt, packTxt, countText;
	private Button resetBtn;
	private LinearLayout listLayout;
	private EditText packEdit;

	private RelativeLayout mLayoutSupplier;// 供应商
	private LinearLayout mLayoutChooseSupplier; // 选择供应商
	private EditText mEtSupplier;//供应商编码

	/**
	 * 是否扫入
	 */
	boolean _IsToPack = true;

	// 单页选择的入库类型的值
	String _Type = "2";
	/**
	 * Running sum of the quantities of the rows shown; updateScanitemInfo recomputes it from zero
	 * on each refresh.
	 */
	BigDecimal total = BigDecimal.ZERO;
	/**
	 * 是否单页逐条模式
	 */
	boolean _InByEach = false;
	/**
	 * 是否连续入库
	 */
	boolean _InByMuch = false;
	/**
	 * 本功能只用于兼容调整单，正式入库无用
	 */
	boolean _Adjust = false;
	boolean _InByOldPack = false;

	/**
	 * When non-empty, updateScanitemInfo adds an over or short label to each row, compared against
	 * _UnIoItems.
	 */
	JSONArray _POItems = new JSONArray();
	/**
	 * Maps a sku id to the quantity still outstanding for it; read with the row's sku id in
	 * updateScanitemInfo.
	 */
	JSONObject _UnIoItems = new JSONObject();
	/**
	 * Rows built by findItem with sku_id, name, pic, property, qty and sku_sns; this array drives
	 * the list display and is cleared on each successful box reply that carries data.
	 */
	JSONArray _ScanItems = new JSONArray();
	/**
	 * Same row shape as _ScanItems, but it is only emptied by reset, so quantities add up across
	 * every box scanned since then.
	 */
	JSONArray _PackItems = new JSONArray();

	List<SkuInfo> _ScanSkuInfoList = new ArrayList<SkuInfo>();

	String _SkuId = "", _PackId = "", _BatchId;
	int _SupplierId = 0;
	/**
	 * 计数
	 */
	int count = 0;
	//web的供应商id
	private int mSupplierId = 0;
	//web的供应商code
	private String mSupplierCode = "";
	/**
	 * Box ids the server has accepted this session, used to reject a repeat scan before any
	 * request is sent; once it holds more than 10000 ids it is emptied, so older boxes are no
	 * longer caught locally.
	 */
	private List<String> mPackIdList = new ArrayList<>();
	// 监听回车事件的监听
	TextView.OnEditorActionListener mEditEnterListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {

			// Returns true in every case, so the enter key is always consumed and never reaches
			// the default editor handling.
			if (isKeyEnter(keyCode, event)) {

				String barcode = v.getText().toString().trim();
				// The box field is cleared whether the check passes or not; only a local rejection
				// plays the error sound, because server errors are reported later in the request
				// callback.
				if (v.getId() == packEdit.getId()) {

					if (!checkJsonInput(barcode.trim())) {
						packEdit.setText("");
						SoundUtil.getInstance().playAir();
					}else {
						packEdit.setText("");
					}
				}
				// An empty supplier code stops with a toast; any other value is looked up on the
				// server, which fills in the supplier on success.
				if (v.getId() == mEtSupplier.getId()) {
					if (StringUtil.isEmpty(barcode)) {
						showToast("供应商编码不能为空！");
						return true;
					}
					checkSupplierCode(barcode);

				}

			}
			return true;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_erp_incount_by_pack);

		inflater = this.getLayoutInflater();
		// Views are bound first because initPage reads packEdit and mLayoutSupplier.
		initComponse();
		initValue();
		initPage();
	}

	private void initValue() {
		// Fixing _Type at "2" makes IsToPack true, which keeps the box field visible in initPage.
		_Type = "2";
		_IsToPack = true;
		setTitle("按箱进仓");
		_InByEach = mSp.getString("SCAN_EACH_in_count_each").equalsIgnoreCase("true");
		// When pack SN tracking is on, the open-box setting is written back to false on every
		// launch, so openPack skips its request.
		if (WmsConfig.getInstance().getConfig().PackSkuSnActivated) {
			//有sn时，直接关闭开箱，如果有需要可以开启！
			JustSP.get().putBoolean("pack_incount_open_pack",false);
		}
	}

	private void initComponse() {

		mSettingLayout = this.findViewById(R.id.incount_set_btn);
		mSettingLayout.setOnClickListener(this);
		mSettingTV = (TextView) this.findViewById(R.id.incount_setting_tv);
		countText = (TextView) this.findViewById(R.id.count);
		packTxt = (TextView) this
				.findViewById(R.id.incount_box_no_default_txt);
		totalTxt = (TextView) this.findViewById(R.id.scan_total_text);
		resetBtn = (Button) this.findViewById(R.id.pick_checkout_reprint_btn);
		listLayout = (LinearLayout) this.findViewById(R.id.incount_inlist_layout);
		packEdit = (EditText) this.findViewById(R.id.incount_box_no_edit);
		mLayoutSupplier = (RelativeLayout) this.findViewById(R.id.incount_gyc_layout);
		mEtSupplier = (EditText) this.findViewById(R.id.incount_gyc_edit);
		mLayoutChooseSupplier = (LinearLayout) this.findViewById(R.id.incount_supplier_select_btn);

		packEdit.setOnEditorActionListener(mEditEnterListener);
		addEditChangTextListener(packEdit);
		mEtSupplier.setOnEditorActionListener(mEditEnterListener);
		addEditChangTextListener(mEtSupplier);
		resetBtn.setOnClickListener(this);
		mLayoutChooseSupplier.setFocusable(false);
		mLayoutChooseSupplier.setOnClickListener(this);
	}

	/**
	 * 回调接口的实现
	 */
	@Override
	public void onClick(View btn) {
		// Reset only runs after the user confirms. The supplier picker is started by class name
		// with from=js, and its result comes back to onActivityResult under request code 301.
		if (btn == resetBtn) {
			DialogJst.sendConfrimMessage(mBaseActivity,
					"是否重置？", new DialogJst.OnConfirmListener() {
						@Override
						public void onConfirm() {
							reset();
						}
					});

		} else if (btn == backBtn) {
			this.finish();
			overridePendingTransition(R.anim.anim_from_left,
					R.anim.anim_to_right);
		} else if (btn == mSettingLayout) {
			startActivity(new Intent(this, PackIncountSettingActivity.class));
		} else if (btn == mLayoutChooseSupplier) {
			Intent intent = new Intent();
			intent.setClassName(this,
					"com.tortarel.JustErp.app.mobile.page.supplier.SupplierListActivity");
			Bundle bundle = new Bundle();
			bundle.putString("from", "js");
			intent.putExtras(bundle);
			startActivityForResult(intent, 301);
			overridePendingTransition(R.anim.anim_from_right,
					R.anim.anim_to_left);
		}
	}

	/**
	 * 包装扫描信息
	 *
	 * @param skuId
	 * @param skuSn
	 * @param qty
	 * @return
	 */
	private JSONObject addPackItem(String skuId, String skuSn, BigDecimal qty) {
		// findItem is called in adding mode, so the row always exists. A new row starts at zero.
		// An empty SN keeps the old property, and a zero qty leaves the sum alone; for example, a
		// row at 3 plus 2 becomes 5.
		JSONObject item = this.findItem(_PackItems, skuId, true);
		if (!StringUtil.isEmpty(skuSn)) {
			item.put("property", skuSn);
		}
		if (DecimalUtil.notEqualToZero(qty)) {
			item.put("qty", DecimalUtil.add(item.getBigDecimal("qty"), qty));
		}
		return item;
	}

	/**
	 * 唯一入口扫描的sku添加信息
	 *
	 * @param skuId
	 * @param skuSn
	 * @param qty
	 * @return
	 */
	private JSONObject addScanItem(String skuId, String skuSn, BigDecimal qty,
								   String skuSn2, String pic) {
		// Works like addPackItem on _ScanItems, and also keeps a non-empty pic and appends skuSn2
		// to sku_sns only if it is not already listed.
		JSONObject item = this.findItem(_ScanItems, skuId, true);
		if (!StringUtil.isEmpty(skuSn)) {
			item.put("property", skuSn);
		}
		if (DecimalUtil.notEqualToZero(qty)) {
			item.put("qty", DecimalUtil.add(item.getBigDecimal("qty"), qty));
		}
		if (!StringUtil.isEmpty(pic)) {
			item.put("pic", pic);
		}
		if (!StringUtil.isEmpty(skuSn2)) {
			if (!item.getJSONArray("sku_sns").contains(skuSn2)) {
				item.getJSONArray("sku_sns").add(skuSn2);
			}

		}
		return item;
	}

	/**
	 * 唯一入口扫描的sku非统一入库调用，检测sku数量
	 *
	 * @param skuId
	 * @param qty
	 * @return
	 */
	private BigDecimal checkScanQty(String skuId, BigDecimal qty) {
		// Returns the row's current qty plus qty without storing the sum; a sku not yet listed is
		// first added as a zero row, so it yields qty.
		JSONObject item = this.findItem(_ScanItems, skuId, true);
		if (item != null) {
			qty = DecimalUtil.add(item.getBigDecimal("qty"), qty);
			return qty;
		}
		return DecimalUtil.toBigDecimal("-1");
	}

	/**
	 * Matches sku_id ignoring case and returns the first hit. With notAdd true, a missing id is
	 * appended as a new zero-qty row and returned; otherwise a miss, or a null array, gives null.
	 */
	private JSONObject findItem(JSONArray array, String id, boolean notAdd) {
		if (array == null) {
			return null;
		}

		if (array.size() > 0) {
			for (int i = 0; i < array.size(); i++) {
				JSONObject item = array.getJSONObject(i);
				if (item.getString("sku_id").toUpperCase()
						.equals(id.toUpperCase())) {
					return item;
				}
			}
		}
		if (notAdd) {
			JSONObject newItem = new JSONObject();
			newItem.put("sku_id", id);
			newItem.put("name", "");
			newItem.put("pic", "");
			newItem.put("property", "");
			newItem.put("qty", BigDecimal.ZERO);
			newItem.put("sku_sns", new JSONArray());
			array.add(newItem);
			return newItem;
		}
		return null;
	}

	/**
	 * 是否是扫入
	 *
	 * @return
	 */
	private boolean IsToPack() {
		// Scan-in mode holds only while _Type is exactly "2".
		if (_Type.equals("2")) {

			return true;
		}
		return false;
	}

	/**
	 * 刷新sku数和总量的显示
	 */
	private void updateScanitemInfo() {
		// The whole list is rebuilt from _ScanItems on each call, so row views never carry over
		// between refreshes.
		if (listLayout != null && listLayout.getChildCount() > 0) {
			listLayout.removeAllViews();
		}

		total = BigDecimal.ZERO;

		for (int i = 0; i < this._ScanItems.size(); i++) {
			SkuItem itemFinde = new SkuItem();
			JSONObject scanItem = _ScanItems.getJSONObject(i);
			itemFinde.properties = scanItem.getString("property");
			itemFinde.skuId = scanItem.getString("sku_id");
			itemFinde.qty = scanItem.getBigDecimal("qty");
			itemFinde.pic = scanItem.getString("pic");

			if (!_Adjust && _Type.equalsIgnoreCase("1") && DecimalUtil.smallerAndEqualZero(itemFinde.qty)) {
				//非调整模式下，类型为1且数量不大于0时不显示
				continue;
			}

			View view = inflater.inflate(R.layout.layout_erp_incount_item,
					null);
			TextView skuView = (TextView) view
					.findViewById(R.id.menu_item_sku);
			TextView infoView = (TextView) view
					.findViewById(R.id.menu_item_info);
			TextView numView = (TextView) view
					.findViewById(R.id.menu_item_num);
			ImageView imgView = (ImageView) view
					.findViewById(R.id.sku_item_img);
			gotoShowImgAct(itemFinde.skuId, imgView,false);

			skuView.setText(itemFinde.skuId);
			infoView.setText(itemFinde.properties);
			numView.setText(DecimalUtil.getShowBigDecimal(itemFinde.qty));
			total = DecimalUtil.add(total, itemFinde.qty);
			listLayout.addView(view);

			// sub is scanned minus outstanding. With 12 scanned and 10 outstanding, it shows red
			// "超2". With 8 scanned, sub is -2 and it shows grey "差-2".
			if (_POItems != null && _POItems.size() > 0) {

				BigDecimal unIoQty = _UnIoItems.getBigDecimal(itemFinde.skuId);

				BigDecimal sub = DecimalUtil.subtract(
						itemFinde.qty, unIoQty);
				TextView txt = (TextView) view
						.findViewById(R.id.tv_del);
				if (DecimalUtil.greaterThanZero(sub)) {

					txt.setTextColor(0xFFFF0000);
					txt.setText("超" + sub);

				} else {
					txt.setTextColor(0x60000000);
					txt.setText("差-" + sub.negate());
				}

			}

		}
		totalTxt.setText("入库清单（" + DecimalUtil.getShowBigDecimal(total)
				+ "）");
	}

	/**
	 * 重置
	 */
	private void reset() {
		// Clears the box, SKU and counter state and rebuilds the page; mPackIdList is left as it
		// is, so boxes already received stay blocked.
		_SkuId = "";
		_PackId = "";
		_SupplierId = 0;
		_BatchId = "";
		count = 0;
		_ScanItems = new JSONArray();
		_PackItems = new JSONArray();
		_ScanSkuInfoList = new ArrayList<SkuInfo>();

		_POItems = new JSONArray();
		_UnIoItems = new JSONObject();
		initPage();
		countText.setText("");
		packEdit.setText("");
		packTxt.setText("");
		mEtSupplier.setText("");
		totalTxt.setText("入库清单");
		listLayout.removeAllViews();

		//是否启用收货供应商
		if (JustSP.get().getBoolean("pack_incount_supplier")) {
			setFocus(mEtSupplier);
		} else {
			setFocus(packEdit);
		}
	}

	/**
	 * 功能说明 : 设置显示当前页面
	 */
	private void initPage() {

		// The box entry row, the edit's parent view, shows only in scan-in mode when continuous
		// mode is off.
		if (this.IsToPack() && !_InByMuch) {
			setFocus(packEdit);
			((View) packEdit.getParent()).setVisibility(View.VISIBLE);
		} else {
			((View) packEdit.getParent()).setVisibility(View.GONE);
		}
		// 是否启用供应商
		mLayoutSupplier.setVisibility(JustSP.get().getBoolean("pack_incount_supplier") ? View.VISIBLE:View.GONE);
		packEdit.setHint("请扫描");

	}

	@Override
	protected void onResume() {
		// Runs again after returning from the settings screen, so the summary, supplier row
		// visibility and focus follow any changed flags. Each enabled flag appends a label and a
		// comma, and the last comma is cut off; for example, matching and supplier give
		// "匹配预约单,录入供应商". With no flags set, "未设定" is shown.
		super.onResume();

		if (backBtn != null) {
			backBtn.setOnClickListener(this);
		}
		// 拼接当前设置的说明
		String key = "";
		if (JustSP.get().getBoolean("pack_incount_setting_po")) {
			key += "匹配预约单,";
		}
		if (JustSP.get().getBoolean("pack_incount_open_pack")) {
			key += "进仓开箱,";
		}
		if (JustSP.get().getBoolean("pack_incount_qrcode", false)) {
			key += "只允许扫描二维码箱唛,";
		}
		if (JustSP.get().getBoolean("pack_incount_supplier", false)) {
			key += "录入供应商,";
		}

		if (!StringUtil.isEmpty(key)) {
			key = key.substring(0, key.length() - 1);
		}

		mLayoutSupplier.setVisibility(JustSP.get().getBoolean("pack_incount_supplier") ? View.VISIBLE:View.GONE);
		if (JustSP.get().getBoolean("pack_incount_supplier")) {
			setFocus(mEtSupplier);
		} else {
			setFocus(packEdit);
		}
		mSettingTV.setText(String.format("当前：%s", !StringUtil.isNotEmpty(key) ? "未设定" : key));
	}

	/**
	 * PDA设备上按返回键直接关闭页面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On a PDA, back closes the screen at once and returns false instead of passing the key
		// on.
		if (keyCode == KeyEvent.KEYCODE_BACK && mSp.isPdaDevice()) {
			finish();
			overridePendingTransition(R.anim.anim_from_left,
					R.anim.anim_to_right);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 判断是否json字符串
	 *
	 * @param conten
	 * @return
	 */
	private boolean isJson(String conten) {
		// A string counts as JSON only if fastjson parses it into an object without throwing.
		try {
			JSONObject.parseObject(conten);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * 验证箱播是否合法。
	 *
	 * @param barcode
	 * @return
	 */
	private boolean checkJsonInput(String barcode) {
		// Returns false only for local rejections: a repeated box, a bad QR label, or a plain
		// barcode when QR-only is set. Otherwise it posts the box and returns true.
		JSONObject inputObj = new JSONObject();
		//判断是否二维码箱唛（JSON内容）
		if (isJson(barcode)) {
			try {

				inputObj = JSONObject.parseObject(barcode);
				ScanModel mx = JSON.parseObject(barcode,ScanModel.class);
				// Size cap on the duplicate list, checked before each lookup.
				if (mPackIdList.size() > 10000) mPackIdList.clear();
				// The QR label's pack_id is compared against boxes already accepted in this
				// session.
				if (mPackIdList.contains(mx.pack_id)) {
					ToastUtil.getInstance().showToast("该箱号已入库，禁止再次入库");
					return false;
				}
				_BatchId = mx.batch_id;
				_SupplierId = mx.supplier_id;
				_PackId = mx.pack_id;
			} catch (Exception ee) {
				ee.printStackTrace();
				DialogJst.showError(mBaseActivity,
						"箱唛扫描解析错误，请检查箱唛是否生成正确", 3);
				setFocusAndSetText(packEdit, "");
				return false;
			}
		}else {
			// A plain barcode is refused when QR-only is set; otherwise the raw text is sent as
			// pack_id.
			if (JustSP.get().getBoolean("pack_incount_qrcode", false)) {
				DialogJst.showError(mBaseActivity,
						"只允许扫描二维码箱唛", 3);
				setFocusAndSetText(packEdit, "");
				return false;
			}
			inputObj.put("pack_id",barcode);
			_PackId = barcode;
		}
		//供应商
		if (JustSP.get().getBoolean("pack_incount_supplier",false)) {
			// mSupplierId is still 0 if no supplier has been confirmed.
			inputObj.put("supplier_id",mSupplierId);
		}
		if (inputObj == null) {
			return false;
		}
		List<Object> sendObj = new ArrayList<Object>();

		// bio_match carries the appointment-matching setting so the server can apply it.
		inputObj.put("bio_match", JustSP.get().getBoolean("pack_incount_setting_po"));
		sendObj.add(inputObj.toJSONString());
		// The box id is copied here because _PackId can be changed by another scan before this
		// reply arrives.
		final String packId = _PackId;
		this.post("/app/wms/InCount/InCount.aspx",
				"CheckPackAndIn", sendObj, new Handler(
						new Handler.Callback() {
							@Override
							public boolean handleMessage(Message msg) {
								AjaxInfo info = (AjaxInfo) msg.obj;
								// On success the box is recorded as received even when Obj is
								// null. The list then shows only this box's SKUs, while the
								// counter and the open-box step run in either case.
								if (info.IsSuccess) {
									try {
										mPackIdList.add(packId);
										if(info.Obj!=null) {
											_ScanItems.clear();

											JSONArray ja = JSONArray.parseArray(info.Obj.toString());
											if (ja.size() > 0) {
												for (int i = 0; i < ja.size(); i++) {
													JSONObject jo2 = ja.getJSONObject(i);
													String skuid = jo2.getString("sku_id");
													BigDecimal skuqty = jo2.getBigDecimal("qty");
													addScanItem(skuid, "", skuqty,
															"", "");
													addPackItem(skuid, "", skuqty);
												}
											}
											updateScanitemInfo();
											SoundUtil.getInstance().playEnd();
										}
										count = count + 1;
										countText.setText("" + count);
										openPack(packId);
									} catch (Exception ex) {
										DialogJst.showError(mBaseActivity, ex, 3);
										setFocusAndSetText(packEdit, "");
									}
								} else {
									DialogJst.showError(mBaseActivity, info.ErrorMsg, 3);
									setFocusAndSetText(packEdit, "");
								}
								return true;
							}
						}));
		// A true result means only that the request was sent; server rejections are shown by the
		// callback.
		return true;
	}

	@Override
	public String getEachTag() {
		return "IN_COUNT_EACH";
	}

	public void hideImgView(View imgView) {

	}

	/**
	 * 开箱接口
	 * @param packId
	 */
	private void openPack(String packId) {
		// 不开箱直接跳过
		if (!JustSP.get().getBoolean("pack_incount_open_pack")) {
			return;
		}
		List<Object> sendObj = new ArrayList<Object>();
		sendObj.add(packId);
		JustRequestUtil.post(this,"/app/wms/Pack/OpenPack.aspx?whId=3", "OpenPack", sendObj,
				new RequestCallBack() {
					@Override
					public void onSuccess(Object result, String msg) {
						final String info = result.toString();
						if (!"true".equals(info)) {
							DialogJst.showError(ErpInCountByPackActivity.this, msg,2);
						}
					}

					@Override
					public void onFailure(int errorType, String errorMsg) {
						DialogJst.showError(ErpInCountByPackActivity.this, errorMsg,2);
					}
				});
	}

	/**
	 * 校验web端的供应商
	 * @param value
	 */
	private void checkSupplierCode(String value) {
		// On success the supplier id and typed code are kept, the field shows the supplier name if
		// one is returned, and focus moves to the box field so scanning can start.
		List<Object> sendObj = new ArrayList<Object>();
		sendObj.add(value);
		JustRequestUtil.post(this,"/app/wms/InCount/InCount.aspx", "CheckSupplierCode", sendObj,
				new RequestCallBack() {
					@Override
					public void onSuccess(Object result, String msg) {
						JSONObject supplier = JSONObject.parseObject(result.toString());
						mSupplierId = supplier.getIntValue("id");
						mSupplierCode = value;
						if (supplier.containsKey("name")) {
							mEtSupplier.setText(supplier.getString("name"));
						}
						setFocus(packEdit);
					}

					@Override
					public void onFailure(int errorType, String errorMsg) {
						DialogJst.showError(ErpInCountByPackActivity.this, errorMsg, 2);
						// The field and the stored supplier are cleared on failure.
						mEtSupplier.setText("");
						mSupplierId = 0;
						mSupplierCode = "";

					}
				});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed result for request code 301 is handled; the supplier id arrives as a
		// string and is turned into an int.
		if (resultCode == RESULT_OK && data != null) {

			switch (requestCode) {
				case 301:
					String supplyCode = data.getStringExtra("supplyCode");
					String name = data.getStringExtra("name");
					int supplyID = StringUtil.toInt(data.getStringExtra("supplyId"));
					searchGyc(supplyID, name, supplyCode);
					break;
				default:
					break;
			}
		}
	}

	private void searchGyc(int supplyID, String name, String supplyCode) {
			// A supplier picked from the list is stored directly, with no server check, and focus
			// moves to an empty box field.
			mSupplierId = supplyID;
			mSupplierCode = supplyCode;
			mEtSupplier.setText(name);
			setFocusAndSetText(packEdit, "");
	}

}
