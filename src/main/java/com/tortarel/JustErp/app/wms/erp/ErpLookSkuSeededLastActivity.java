/*
 * Shows a grid of seeding bins for one wave and, when a SKU is scanned or chosen from a list,
 * highlights the bins that hold seeded quantities of it. Each scan goes through search, which
 * picks one of three server calls by mode. Results are written back into the wave JSON by
 * resetPickQty, read again into seedWaveModel by parseSeedWave, turned into cell JSON by
 * getSkuSeeded, optionally relabelled by resetSeedBin and displayed by render. waveObject is
 * static, so every instance of this activity reads and changes the same parsed wave.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.ErpCheckWaveInfoAdapter;
import com.tortarel.JustErp.app.wms.adapter.ErpLookSkuSeededLastAdapter;
import com.tortarel.JustErp.app.wms.model.SrcSkuIdListModel;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.erp.InoutItemModel;
import com.tortarel.JustErp.lib.logic.model.erp.InoutModel;
import com.tortarel.JustErp.lib.logic.model.erp.SeedWaveModel;
import com.tortarel.JustErp.lib.logic.model.wms.PickLogModel;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ErpLookSkuSeededLastActivity extends ErpBaseActivity {
	private TextView titleTxt;
	private GridView seedGrid;
	/**
	 * Static, so it is shared by all instances; it is filled from the "waveObject" extra and
	 * changed in place by resetPickQty.
	 */
	public static JSONObject waveObject;
	private RelativeLayout settingLayout;
	private TextView settingTxt, settingBtn;
	private EditText searchEdit;
	private View selectSkuBtn;
	private ErpCheckWaveInfoAdapter mAdapter;
	private ArrayList<PickLogModel> mList = new ArrayList<PickLogModel>();
	private String _WaveId = "";
	private boolean isMustPickSeed = false;
	/**
	 * Entries that pair a combined skuId with its SrcSkuIdList JSON, taken from the
	 * "SrcSkuIdListMap" extra; only resetPickQty reads them.
	 */
	private JSONArray SrcSkuIdListJSONArray = new JSONArray();
	/**
	 * Component list of the combined SKU currently being resolved; resetPickQty reassigns it each
	 * time it meets a combined item.
	 */
	private List<SrcSkuIdListModel> SrcSkuIdList = new ArrayList<SrcSkuIdListModel>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_erp_look_sku_seeded_last);
		settingLayout = (RelativeLayout) findViewById(R.id.wave_setting_layout);
		searchEdit = (EditText) findViewById(R.id.wave_sku_search_edit);
		settingBtn = (TextView) findViewById(R.id.wave_setting_btn);
		settingTxt = (TextView) findViewById(R.id.wave_setting_txt);
		// Created before initComponse so that any later search has a model for parseSeedWave to
		// fill.
		seedWaveModel = new SeedWaveModel();
		initComponse();
		initValue();
	}

	private void initValue() {
		selectSkuBtn = findViewById(R.id.incount_goods_select_btn);
		selectSkuBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData();
			}
		});
	}

	private void initComponse() {

		titleTxt = (TextView) findViewById(R.id.top_title);
		seedGrid = (GridView) findViewById(R.id.seedGridView);
		// Passing 0 makes both calls fall back to getLayerCount.
		setLayerCount(0);
		showSetting(0);
		addEditChangTextListener(searchEdit);
		settingLayout.setOnClickListener(btnClick);

		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, android.view.KeyEvent event) {
				// The listener returns true for every editor action, so it consumes it whether or
				// not it was Enter.
				if (isKeyEnter(actionId, event)) {
					StringUtil.formatInput(searchEdit.getText().toString());
					// A search runs only when the formatted input is non-empty; search then reads
					// the edit text again itself.
					String outNo = Utility.formatSkuEx(searchEdit);
					if (!StringUtil.isEmpty(outNo)) {
						search();
					}
					searchEdit.requestFocus();
					searchEdit.setFocusable(true);
					searchEdit.setFocusableInTouchMode(true);
				}
				return true;
			}
		});

		// Every key below is read from the launching intent, so the activity expects to be started
		// with extras.
		Bundle extras = this.getIntent().getExtras();

		// 获取边拣边播结果
		if (extras.containsKey("waveObject")) {
			String str = extras.getString("waveObject");
			if (!StringUtil.isEmpty(str)) {
				waveObject = JSONObject.parseObject(str);
			}
		}

		if (extras.containsKey("SrcSkuIdListMap")) {
			String str = extras.getString("SrcSkuIdListMap");
			if (!StringUtil.isEmpty(str)) {
				SrcSkuIdListJSONArray = JSONArray.parseArray(str);
			}
		}

		// This wave id is sent as the first request parameter of every search.
		_WaveId = extras.getString("waveId");
		isMustPickSeed = extras.getBoolean("isMustPickSeed");

		if (extras.containsKey("skuId")) {
			searchEdit.setHint(extras.getString("skuId"));
		}

		if (extras.containsKey("title")) {
			setTitle(extras.getString("title"));
		} else {
			setTitle("边拣边播");
		}

		if (extras.containsKey("menuJson")) {
			String jsonStr = extras.getString("menuJson");
			if (!StringUtil.isEmpty(jsonStr)) {
				JSONArray list = JSONArray.parseArray(jsonStr);
				// Relabelling before the first render gives the opening grid the same labels that
				// later searches use.
				resetSeedBin(list);
				render(list);
			}
		}

	}

	private int getLayerCount() {
		int layerCount = _LayerCount;
		// A stored "LayerCount" setting overrides _LayerCount; a non-numeric stored value makes
		// parseInt throw.
		if (!StringUtil.isEmpty(mSp.getJustSetting("LayerCount"))) {
			layerCount = Integer.parseInt(mSp.getJustSetting("LayerCount"));
		}
		// A count of 0 is mapped to 1, so the grid always has at least one column.
		return (layerCount == 0) ? 1 : layerCount;
	}

	private void setLayerCount(int layer) {
		if (layer == 0) {
			layer = getLayerCount();
		}
		seedGrid.setNumColumns(layer);
	}

	private void showSetting(int layer) {
		if (layer == 0) {
			layer = getLayerCount();
		}

		// Summarises the column count and whether cells show row-col labels or plain numbers, e.g.
		// "列数:4,显示:行列" when ShowCellLayer is "true".
		String msg = "列数:" + String.valueOf(layer) + ",显示:"
				+ ((mSp.getJustSetting("ShowCellLayer").equalsIgnoreCase("true") ? "行列" : "数字"));

		settingTxt.setText(msg);
	}

	BtnClick btnClick = new BtnClick();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 100 returns from the settings screen, so the column count and summary are read
		// again in case they changed.
		if (requestCode == 100) {
			int layer = getLayerCount();
			setLayerCount(layer);
			showSetting(layer);

		} else if (requestCode == 105 && data != null) {
			// Request 105 returns from the SKU list opened by loadData; the chosen id is put in
			// the field and searched as if typed.
			String skuid = data.getStringExtra("skuid");
			if (!StringUtil.isEmpty(skuid)) {
				this.setFocus(searchEdit, true);
				searchEdit.setText(skuid);
				search();
			}
		}
	}

	private void resetSeedBin(JSONArray array) {
		// Only when ShowCellLayer is "true"; otherwise cells keep the 1-based number from
		// getSkuSeeded. The array is changed in place.
		if (mSp.getJustSetting("ShowCellLayer").equalsIgnoreCase("true")) {
			for (int i = 0; i < array.size(); i++) {
				JSONObject json = array.getJSONObject(i);
				int idx = json.getIntValue("idx");
				String bin = calcSeedBin(idx);
				json.put("text", bin);
			}
		}

	}

	private void render(JSONArray array) {
		// Only text, text2 and the optional colours reach the adapter, and a new adapter replaces
		// the whole grid on every call.
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < array.size(); i++) {
			JSONObject obj = array.getJSONObject(i);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("text", obj.getString("text"));
			map.put("text2", obj.getString("text2"));
			if (obj.containsKey("bgcolor")) {
				map.put("bgcolor", obj.getString("bgcolor"));
			}
			if (obj.containsKey("color")) {
				map.put("color", obj.getString("color"));
			}
			list.add(map);
		}
		ErpLookSkuSeededLastAdapter adapter = new ErpLookSkuSeededLastAdapter(mBaseContext, list);
		seedGrid.setAdapter(adapter);
	}

	class BtnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v == settingLayout) {
				Intent mIntent = new Intent();
				Bundle mBundle = new Bundle();
				mIntent.setClass(ErpLookSkuSeededLastActivity.this, ErpLookPickSeededSettingActivity.class);
				mIntent.putExtras(mBundle);
				startActivityForResult(mIntent, 100);
				overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
			}

		}
	}

	private void search() {
		try {
			final String skuId = StringUtil.formatInput(searchEdit.getText().toString());
			// The hint keeps the last scanned value visible after the field is cleared.
			searchEdit.setHint(String.valueOf(skuId));

			// Parameters are positional: wave id first, then sku id.
			List<Object> list = new ArrayList<Object>();
			list.add(_WaveId);
			list.add(skuId);

			// Pick-seed mode, set by the base class flag or by the "isMustPickSeed" extra, asks
			// the server for the picked quantity.
			if (_PickSeed || isMustPickSeed) {
				JustRequestUtil.post(this, "/app/wms/wave/pickwave.aspx", "LoadPickSeededQty", list,
						new RequestCallBack() {
							@Override
							public void onSuccess(Object t, String msg) {
								stopLoading();
								playEnd();
								try {
									JSONObject resObj = JSONObject.parseObject(t.toString());
									if (resObj == null) {
										DialogJst.showError(mBaseActivity, "返回信息解析失败，请重新扫描商品。[LoadPickSeededQty]", 4);
										return;
									}

									int pickedQty = StringUtil.getIntValue(resObj, "pickedQty", 0);
									// The SkuId returned by the server, not the typed text, is
									// used for distribution and lookup.
									String _SkuId = StringUtil.getString(resObj, "SkuId", "");
									// Order matters: seed_qty is written into the JSON first, so
									// the parseSeedWave that follows reads the new values before
									// the cells are built.
									resetPickQty(waveObject, _SkuId, pickedQty);
									parseSeedWave(waveObject);
									if (seedWaveModel != null) {
										JSONArray array = getSkuSeeded(_SkuId);
										if (array != null) {
											resetSeedBin(array);
											render(array);
										}
									}
									setFocusAndSetText(searchEdit, "");
								} catch (Exception ex) {
									ex.printStackTrace();
									DialogJst.showError(mBaseActivity, ex, 4);
								}
							}

							@Override
							public void onFailure(int statusCode, String error_msg) {
								stopLoading();
								setFocusAndSetText(searchEdit, "");
								DialogJst.showError(mBaseActivity, error_msg, 3);
							}
						});
			} else if (_SkuSnActivated && waveObject != null && waveObject.containsKey("SkuMaps")) {
				// Serial-number branch, used outside pick-seed mode when the wave has SkuMaps; the
				// scan is looked up as given or upper-cased, and if neither is present no request
				// is sent and the field is not cleared.
				String sn = calcScanSkuId(skuId);

				parseSeedWave(waveObject);
				JSONObject skuMaps = seedWaveModel.SkuMaps;
				if (skuMaps != null && (skuMaps.containsKey(sn) || skuMaps.containsKey(sn.toUpperCase()))) {
					post("/app/wms/Wave/SeedWave.aspx", "LoadSeedInoutBySkusn", list, new Handler() {
						@Override
						public void handleMessage(Message msg) {
							AjaxInfo ajaxResult = (AjaxInfo) msg.obj;
							if (ajaxResult.IsSuccess) {
								long ioId = StringUtil.getLongValue((JSONObject) ajaxResult.Obj, "io_id", 0);
								if (ioId > 0) {
									// Only the bin of the returned io_id is shown, with text2
									// fixed at 1; resetSeedBin is not applied, so its label stays
									// a plain number.
									JSONArray array = getSkuSeeded(ioId);
									if (array != null) {
										render(array);
									}
								}
								setFocusAndSetText(searchEdit, "");
							}
						}
					});
				}
			} else {
				// Default branch: the server returns seededQty for the typed skuId; on failure the
				// field is only cleared and refocused.
				post("/app/wms/Wave/SeedWave.aspx", "LoadSeededQty", list, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						AjaxInfo ajaxResult = (AjaxInfo) msg.obj;
						if (ajaxResult.IsSuccess) {
							playEnd();
							if (ajaxResult.Obj != null) {
								int seededQty = StringUtil.getIntValue((JSONObject) ajaxResult.Obj, "seededQty", 0);

								resetPickQty(waveObject, skuId, seededQty);
								parseSeedWave(waveObject);
								if (seedWaveModel != null) {
									JSONArray array = getSkuSeeded(skuId);
									if (array != null) {
										resetSeedBin(array);
										render(array);
									}
								}
							}

							setFocusAndSetText(searchEdit, "");
							searchEdit.requestFocus();
							searchEdit.setFocusable(true);
							searchEdit.setFocusableInTouchMode(true);
						} else {
							setFocusAndSetText(searchEdit, "");
							searchEdit.requestFocus();
							searchEdit.setFocusable(true);
							searchEdit.setFocusableInTouchMode(true);
						}
					}
				});
			}
		} catch (Exception ex) {
			setErrorInfo(ex.getMessage());
		}
	}

	/**
	 * Spreads seededQty over the inouts in array order and writes each share as the matching
	 * item's seed_qty. For a plain SKU with seededQty 5 and items needing 3 and then 4, the first
	 * gets 3, leaving 2, and the second gets min(4, 2) = 2.
	 */
	private void resetPickQty(JSONObject waveObject, String skuId, int seededQty) {
		if (waveObject == null) {
			return;
		}
		JSONArray jsonInouts = waveObject.getJSONArray("Inouts");
		if (jsonInouts == null) {
			return;
		}

		int jsonInoutsLength = jsonInouts.size();
		for (int i = 0; i < jsonInoutsLength; i++) {
			JSONObject jsonInout = jsonInouts.getJSONObject(i);
			JSONArray jsonIoItems = jsonInout.getJSONArray("items");
			if (jsonIoItems == null) {
				continue;
			}

			// Matches either the item's own sku_id or its combine_sku_id, taking the first match
			// in the inout.
			JSONObject qtyItem = this.findItem(jsonIoItems, skuId);
			if (qtyItem == null) {
				continue;
			}
			// Once the remaining count reaches 0, later inouts keep whatever seed_qty they already
			// had.
			if (seededQty > 0 && qtyItem != null) {
				int qty = StringUtil.getIntValue(qtyItem, "qty", 0);
				int seed_qty = 0;
				String combine_sku_id = StringUtil.getString(qtyItem, "combine_sku_id", "");
				if (combine_sku_id.equalsIgnoreCase(skuId)) {
					// combined SKU: the seedable count is limited by the scarcest source component
					SrcSkuIdList = new ArrayList<SrcSkuIdListModel>();
					// If several entries match, the last one wins; with no match the list stays
					// empty and seed_qty ends at 0.
					for (int m = 0; m < SrcSkuIdListJSONArray.size(); m++) {
						JSONObject SrcSkuIdListJSONObject = SrcSkuIdListJSONArray.getJSONObject(m);
						if (combine_sku_id.equalsIgnoreCase(SrcSkuIdListJSONObject.getString("skuId"))) {
							SrcSkuIdList = JSONArray.parseArray(SrcSkuIdListJSONObject.getString("SrcSkuIdList"),
									SrcSkuIdListModel.class);
						}
					}

					boolean bb = true;
					int isSeedCount = 0;
					for (int k = 0; k < SrcSkuIdList.size(); k++) {
						JSONObject jsonItem1 = this.findItemGroup(jsonIoItems, SrcSkuIdList.get(k).src_sku_id);
						if (jsonItem1 != null) {
							// Available units of a component are qty minus seed_qty in the same
							// inout, divided by the component's per-set qty. For example, A needs
							// 2 and has 6-2=4 giving 2 sets, and B needs 1 and has 5-4=1 giving 1
							// set, so seed_qty becomes the smaller, 1.
							isSeedCount = jsonItem1.getIntValue("qty") - jsonItem1.getIntValue("seed_qty");
							if (k == 0) {
								if (Integer.parseInt(SrcSkuIdList.get(k).qty) > 0) {
									seed_qty = isSeedCount / Integer.parseInt(SrcSkuIdList.get(k).qty);
								}
							} else if (Integer.parseInt(SrcSkuIdList.get(k).qty) > 0
									&& seed_qty > isSeedCount / Integer.parseInt(SrcSkuIdList.get(k).qty)) {
								seed_qty = isSeedCount / Integer.parseInt(SrcSkuIdList.get(k).qty);
							}
						} else {
							bb = false;
							break;
						}
					}

					// 前面有一个合并件为0，就一并为0,
					if (!bb || seed_qty <= 0) {
						seed_qty = 0;
					}
				} else {
					seed_qty = Math.min(qty, seededQty);
				}

				if (seed_qty > 0) {
					// put overwrites the item's seed_qty instead of adding to it; what is left
					// carries on to the next inout.
					seededQty -= seed_qty;
					qtyItem.put("seed_qty", seed_qty);

				}
			}

		}
	}

	/**
	 * Hides the keyboard and opens the SKU list for this wave; its result comes back to
	 * onActivityResult as request 105.
	 */
	protected void loadData() {
		setFocus(searchEdit, false);
		InputMethodManager inputMethodManager = (InputMethodManager) mBaseContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);

		Intent mIntent = new Intent();
		Bundle mBundle = new Bundle();

		mBundle.putString("wave_id", this._WaveId);
		mBundle.putString("wh_id", "0");

		mIntent.putExtras(mBundle);
		mIntent.setClass(ErpLookSkuSeededLastActivity.this, ErpSkuListActivity.class);
		startActivityForResult(mIntent, 105);

	}

	/**
	 * Matches on sku_id only. resetPickQty uses it to find each component item of a combined SKU.
	 */
	private JSONObject findItemGroup(JSONArray jsonIoItems, String sku_id) {
		int jsonIoItemsLength = jsonIoItems.size();
		for (int k = 0; k < jsonIoItemsLength; k++) {
			JSONObject jsonIoItem = jsonIoItems.getJSONObject(k);
			String csid = StringUtil.getString(jsonIoItem, "sku_id", "");
			if (csid.equalsIgnoreCase(sku_id)) {
				return jsonIoItem;
			}
		}
		return null;
	}

	/**
	 * Unlike findItemGroup, it also accepts an item whose combine_sku_id equals skuId.
	 */
	private JSONObject findItem(JSONArray jsonIoItems, String skuId) {
		int jsonIoItemsLength = jsonIoItems.size();
		for (int k = 0; k < jsonIoItemsLength; k++) {
			JSONObject jsonIoItem = jsonIoItems.getJSONObject(k);
			String csid = StringUtil.getString(jsonIoItem, "combine_sku_id", "");
			if (StringUtil.getString(jsonIoItem, "sku_id", "").equalsIgnoreCase(skuId) || csid.equalsIgnoreCase(skuId)) {
				return jsonIoItem;
			}
		}
		return null;
	}

	/**
	 * Builds one cell for every inout so that grid positions stay fixed; text is the 1-based idx.
	 */
	protected JSONArray getSkuSeeded(String skuId) {
		String text;
		JSONArray array = new JSONArray();
		List<InoutModel> inouts = seedWaveModel.Inouts;
		if (inouts != null) {
			for (InoutModel inout : inouts) {
				JSONObject jsobj = new JSONObject();
				int idx = inout.idx;
				jsobj.put("idx", idx);
				text = String.valueOf(idx + 1);
				jsobj.put("text", text);
				InoutItemModel item = findSeedIoItem(inout, skuId, true);
				// A bin is highlighted only when its item has seed_qty above 0 and the inout
				// status, copied onto the item by findSeedIoItem, is "WaitConfirm".
				if (item != null && item.seed_qty > 0 && item.status.equalsIgnoreCase("WaitConfirm")) {
					jsobj.put("text2", item.seed_qty);
					jsobj.put("bgcolor", "#99FF99");
				}

				array.add(jsobj);
			}
		}
		return array;
	}

	/**
	 * Returns cells only for inouts whose io_id matches, so the grid shrinks to those bins.
	 */
	protected JSONArray getSkuSeeded(long ioId) {
		String text;
		JSONArray array = new JSONArray();
		List<InoutModel> inouts = seedWaveModel.Inouts;
		if (inouts != null) {
			for (InoutModel inout : inouts) {
				if (inout.io_id == ioId) {
					JSONObject jsobj = new JSONObject();

					int idx = inout.idx;
					jsobj.put("idx", idx);

					text = String.valueOf(idx + 1);
					jsobj.put("text", text);

					jsobj.put("text2", 1);
					jsobj.put("bgcolor", "#99FF99");

					array.add(jsobj);
				}
			}
		}
		return array;
	}

	/**
	 * With allocate set, it copies the inout status onto the first item with that sku_id and
	 * returns it. Otherwise it returns the first matching item that still has qty above seed_qty
	 * and records it as inout.seeding_item.
	 */
	public InoutItemModel findSeedIoItem(InoutModel inout, String skuId, boolean allocate) {
		for (InoutItemModel item : inout.items) {
			if (item.sku_id.equalsIgnoreCase(skuId)) {
				if (allocate) {
					item.status = inout.status;
					return item;
				} else {
					if (item.qty > item.seed_qty) {
						inout.seeding_item = item;
						return item;
					}
				}
			}
		}
		return null;
	}

	/**
	 * An idx of 0 counts as unset: bin_id is used without the seed_begin offset. For example,
	 * seed_begin 10 and idx 3 give 13, while idx 0 with bin_id 7 gives 7.
	 */
	protected int calcSeedIndex(InoutModel inout) {
		int seedBegin = seedWaveModel.seed_begin;
		int idx = inout.idx;
		if (idx == 0) {
			idx = inout.bin_id;
			seedBegin = 0;
		}
		return seedBegin + idx;
	}

	/**
	 * Uses _LayerCount, not the stored setting. With 4 columns, index 5 gives row 5/4+1 = 2 and
	 * col 5%4+1 = 2, so the label is "2-2"; with 1 column it gives "6".
	 */
	protected String calcSeedBin(int seedIndex) {

		if (_LayerCount == 1) {
			return String.valueOf(seedIndex + 1);
		}

		int row = (seedIndex / _LayerCount) + 1;
		int col = (seedIndex % _LayerCount) + 1;

		return String.valueOf(row) + "-" + String.valueOf(col);
	}

	/**
	 * Rebuilds Inouts from scratch on every call but keeps the previous SkuMaps when the JSON has
	 * none; a missing Inouts gives an empty list.
	 */
	private void parseSeedWave(JSONObject seedWave) {
		seedWaveModel.wave_id = StringUtil.getIntValue(seedWave, "wave_id", 0);

		if (!StringUtil.isEmpty(StringUtil.getString(seedWave, "SkuMaps", ""))) {
			seedWaveModel.SkuMaps = seedWave.getJSONObject("SkuMaps");
		}

		seedWaveModel.seed_begin = StringUtil.getIntValue(seedWave, "seed_begin", 0);
		JSONArray jsonInouts = null;
		if (!StringUtil.isEmpty(StringUtil.getString(seedWave, "Inouts", ""))) {
			jsonInouts = seedWave.getJSONArray("Inouts");
		}
		List<InoutModel> inouts = new ArrayList<InoutModel>();

		if (jsonInouts != null) {
			int jsonInoutsLength = jsonInouts.size();
			for (int i = 0; i < jsonInoutsLength; i++) {
				JSONObject jsonInout = jsonInouts.getJSONObject(i);
				InoutModel inout = new InoutModel();
				inout.bin_id = StringUtil.getIntValue(jsonInout, "bin_id", 0);
				inout.idx = StringUtil.getIntValue(jsonInout, "idx", 0);
				inout.status = StringUtil.getString(jsonInout, "status", "");
				inout.items = new ArrayList<InoutItemModel>();

				inout.io_id = StringUtil.getLongValue(jsonInout, "io_id", 0);
				inout.lc_id = StringUtil.getString(jsonInout, "lc_id", "");

				inouts.add(inout);

				// Each inout must carry an "items" array, because its size is read without a null
				// check.
				JSONArray jsonIoItems = jsonInout.getJSONArray("items");
				int jsonIoItemsLength = jsonIoItems.size();
				for (int k = 0; k < jsonIoItemsLength; k++) {
					JSONObject jsonIoItem = jsonIoItems.getJSONObject(k);
					InoutItemModel item = new InoutItemModel();

					item.ioi_id = StringUtil.getLongValue(jsonIoItem, "ioi_id", 0);
					item.properties_value = StringUtil.getString(jsonIoItem, "properties_value", "");

					item.sku_id = StringUtil.getString(jsonIoItem, "sku_id", "");
					item.seed_qty = StringUtil.getIntValue(jsonIoItem, "seed_qty", 0);
					item.qty = StringUtil.getIntValue(jsonIoItem, "qty", 0);
					inout.items.add(item);
				}
			}
		}
		seedWaveModel.Inouts = inouts;
	}

	/**
	 * Filled again by each parseSeedWave call; the getSkuSeeded methods and search read it.
	 */
	private SeedWaveModel seedWaveModel;

}
