/*
 * Runs a handheld putaway screen for one wave: the operator scans an optional pack, then a SKU, a
 * quantity and a bin, and each Enter hands the value to ErpToBinTaskScatteredPresenter. The
 * presenter answers through the onXxxLoaded callbacks, where code 0 means accepted and -1 means
 * rejected. A successful bin scan goes through checkQty, which scales the count by the sub-pack
 * quantity and calls submitGrid. onSubmitLoaded then either moves to the next SKU or refreshes the
 * current one. The activity also shows candidate bins in a BinTableView and the task's items in a
 * two-row grid. A persisted lock-bin flag keeps the bin field filled between submits.
 */
package com.tortarel.JustErp.app.wms.erp.scattered2bin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.talnoto.util.DensityUtil;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.ErpScatteredToBinGridItemAdapter;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuListActivity;
import com.tortarel.JustErp.app.wms.erp.onshelves.model.SkuBinInfoWhIdBean;
import com.tortarel.JustErp.app.wms.erp.scattered2bin.presenter.ErpToBinTaskScatteredPresenter;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.style.bintable.BinItem;
import com.tortarel.JustErp.lib.style.bintable.BinTableView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ErpToBinTaskScatteredActivity extends ErpBaseActivity implements View.OnClickListener, ErpToBinTaskScatteredPresenter.ErpToBinTaskScatteredView {
	private EditText skuEdit;

	private EditText qtyEdit;

	private EditText binEdit;

	private TextView binListTxt;

	private Button endBtn;

	private Button nextBtn;

	private RecyclerView gridRy;

	private TextView binText;

	private TextView binQty;

	private ImageView lockTxt;

	private TextView mTvSubPackQty;

	/**
	 * When true and binEdit already holds text, accepted SKU or quantity input is submitted at
	 * once without asking for the bin again, and the bin is kept after each submit. Its value is
	 * saved under "ErpOnShelvesLockBin" by setLockBinTxt.
	 */
	private boolean isLockBin = false;

	private BinTableView mBinTableView;

	private TextView moveInTxt;

	private ErpScatteredToBinGridItemAdapter mAdapter;

	private ErpToBinTaskScatteredPresenter mPresenter;

	private RelativeLayout qtyLayout;

	public String mWaveId;

	private EditText packEdit;

	private RelativeLayout mPackLayout;

	/**
	 * Set to true only when WmsSimplifyPack is off. It decides whether each reset returns focus to
	 * packEdit or to skuEdit.
	 */
	private boolean isShowPack = false;

	/**
	 * Set when a code comes back from the SKU list, so that needJumpSkuList skips the list once
	 * for that code. needJumpSkuList clears it again on its non-jump path.
	 */
	private boolean isChooseSkuCode;

	/**
	 * Passed to startActivityForResult in needJumpSkuList and matched in onActivityResult.
	 */
	private static final int REQUEST_SKU_LIST_CODE = 105;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_erp_to_bin_task_scattered);
		// Views must be bound before listeners are attached to them. mPresenter is only created in
		// initValue, so the listeners use it only when input events fire later.
		initCompose();
		initListener();
		initValue();

	}

	private void initCompose() {
		binText = (TextView) findViewById(R.id.binText);
		binQty = (TextView) findViewById(R.id.binQty);
		skuEdit = (EditText) findViewById(R.id.goods_no_edit);
		qtyEdit = (EditText) findViewById(R.id.goods_count_edit);
		qtyLayout = (RelativeLayout) findViewById(R.id.qty_layout);
		binEdit = (EditText) findViewById(R.id.bin_edit);

		endBtn = (Button) findViewById(R.id.end_btn);
		nextBtn = (Button) findViewById(R.id.next_btn);
		binListTxt = (TextView) findViewById(R.id.on_shelves_bin_list_txt);
		moveInTxt = (TextView) findViewById(R.id.on_shelves_out_stock_text);

		packEdit = (EditText) findViewById(R.id.on_shelves_box_no_edit);
		lockTxt = (ImageView) findViewById(R.id.lock_txt);
		mTvSubPackQty = (TextView) findViewById(R.id.txt_SubPackQty);
		gridRy = (RecyclerView) findViewById(R.id.gridRy);
		mPackLayout = (RelativeLayout) findViewById(R.id.on_shelves_layout);
		mBinTableView = (BinTableView) findViewById(R.id.bin_table_view);
		qtyLayout = (RelativeLayout) findViewById(R.id.qty_layout);

		// skuIdText, skuOtherInfoText and skuImg are used here without being assigned in this
		// class. This step shrinks that SKU header to 13sp text and a 50dp image.
		skuIdText.setTextSize(13);
		skuOtherInfoText.setTextSize(13);
		skuImg.getLayoutParams().width = DensityUtil.dip2px(this, 50);
		skuImg.getLayoutParams().height = DensityUtil.dip2px(this, 50);

	}

	private void initListener() {
		endBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		lockTxt.setOnClickListener(this);
		zhuTxt.setOnClickListener(this);

		addEditChangTextListener(skuEdit);
		addEditChangNumTextListener(qtyEdit);
		addEditChangTextListener(binEdit);
		addEditChangTextListener(packEdit);
		mBinTableView.setOnDoubleClickListener(new BinTableView.OnDoubleClickListener() {
			@Override
			public void onDoubleClick(String bin) {
				// Copies a double-clicked bin only while the bin field has focus, so a tap in the
				// table cannot overwrite the pack, SKU or quantity field.
				if (binEdit.isFocused()) {
					binEdit.setText(bin);
					binEdit.setSelection(bin.length());
				}

			}
		});
		packEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int keycode, KeyEvent event) {
				if (isKeyEnter(keycode, event)) {
					mPresenter.loadPackData(v.getText().toString());
				}
				// Returning true consumes every editor action on this field, not only Enter.
				return true;
			}
		});
		skuEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (isKeyEnterNew(actionId, event)) {
					// StringUtil.isDoubleClick drops a second Enter that arrives in quick
					// succession, so one scan is not looked up twice.
					if (!StringUtil.isDoubleClick()) {
						mPresenter.loadSkuData(skuEdit.getText().toString().trim(),
								Utility.formatSkuId(skuEdit));
					}
				}
				return true;
			}
		});
		// The quantity field reports completion through this Handler callback instead of an editor
		// listener. The trimmed text is passed through StringUtil.formatInput before it is
		// validated.
		setNumEditView(qtyEdit, new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				mPresenter.loadQtyData(StringUtil.formatInput(qtyEdit.getText().toString().trim()));
				return true;
			}
		}));

		binEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (isKeyEnterNew(actionId, event)) {
					mPresenter.loadBinData(binEdit.getText().toString().trim());
				}
				return true;
			}
		});
	}

	private void initValue() {
		// mWaveId is read from "wave_id" only when the intent lacks the other extra; otherwise it
		// keeps its default null, and that value reaches the title, the presenter and pageExt.
		if (!getIntent().hasExtra("NTeRQWvye18AkPd6G")) {
			mWaveId = getIntent().getStringExtra("wave_id");
		}
		setTitle("散货上架（" + mWaveId + ")");
		mPresenter = new ErpToBinTaskScatteredPresenter(this, mWaveId);
		mPresenter.onCreate();

		mPresenter.loadTaskData();
		// The lock icon appears only when BinMultipleSku and isBinLockShow are both on, and only
		// then is the saved lock state restored. In the other two branches setLockBinTxt(false)
		// also writes "false" back to preferences.
		if (_WMSSetting.BinMultipleSku) {
			if (JustSP.get().isBinLockShow()) {
				lockTxt.setVisibility(View.VISIBLE);
				setLockBinTxt(mSp.getString("ErpOnShelvesLockBin").equalsIgnoreCase("true"));
			} else {
				lockTxt.setVisibility(View.INVISIBLE);
				setLockBinTxt(false);
			}
		} else {
			lockTxt.setVisibility(View.INVISIBLE);
			setLockBinTxt(false);
		}
		// Two rows laid out horizontally, so items flow left to right in pairs of rows.
		gridRy.setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.HORIZONTAL, false));
		mAdapter = new ErpScatteredToBinGridItemAdapter(this);
		gridRy.setAdapter(mAdapter);
		if (!_WMSSetting.WmsSimplifyPack) {
			isShowPack = true;
			mPackLayout.setVisibility(View.VISIBLE);
			setFocusAndSetTextNoDelay(packEdit, "");
		} else {
			setFocusAndSetTextNoDelay(skuEdit, "");
		}
		// In by-each mode every scan counts as one unit, so the quantity row is hidden.
		qtyLayout.setVisibility(isByEach ? View.GONE : View.VISIBLE);

	}

	@Override
	protected Map<String, Object> pageExt() {
		Map<String, Object> ext = super.pageExt();
		ext.put("wave_id", mWaveId);
		return ext;
	}

	/**
	 * Every change is stored as the string "true" or "false". initValue reads it back with
	 * equalsIgnoreCase("true").
	 */
	private void setLockBinTxt(boolean isLock) {
		isLockBin = isLock;
		mSp.putString("ErpOnShelvesLockBin", String.valueOf(isLockBin));
		if (isLock) {
			lockTxt.setImageResource(R.drawable.ic_lock);
			lockTxt.setSelected(true);
		} else {
			lockTxt.setImageResource(R.drawable.ic_unlock);
			lockTxt.setSelected(false);
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.end_btn) {
			// Closing the task needs an explicit confirmation in the dialog; only onConfirm calls
			// closeTask.
			DialogJst.sendConfrimMessage(mBaseActivity, "结束任务？", new DialogJst.OnConfirmListener() {
				@Override
				public void onConfirm() {
					mPresenter.closeTask();
				}
			});
		} else if (id == R.id.next_btn) {
			mPresenter.nextSku();
		} else if (id == R.id.lock_txt) {
			setLockBinTxt(!isLockBin);
		} else if (id == R.id.zhujian_txt) {
			// Toggling by-each mode clears every input. This keeps a half-entered pack, SKU,
			// quantity or bin from one mode from being carried into the other.
			if (switchByeach()) {
				qtyEdit.setText("");
				qtyLayout.setVisibility(View.GONE);
			} else {
				qtyEdit.setText("");
				qtyLayout.setVisibility(View.VISIBLE);
			}
			packEdit.setText("");
			binEdit.setText("");
			skuEdit.setText("");
			if (isShowPack) {
				setFocus(packEdit);
			} else {
				setFocus(skuEdit);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mPresenter.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SKU_LIST_CODE) {
			if (data != null) {
				String SkuData = data.getStringExtra("skuid");
				if (!StringUtil.isEmpty(SkuData)) {
					// The flag is raised before Enter is replayed on skuEdit. That way the lookup
					// triggered by the replay does not open the SKU list again for the chosen
					// code.
					isChooseSkuCode = true;
					skuEdit.setText(SkuData);
					skuEdit.onEditorAction(KeyEvent.KEYCODE_ENTER);
				}
			}
		}
	}

	@Override
	public void onPackLoaded(int code, String pack, String sku, BigDecimal qty) {
		if (code == 0) {
			skuEdit.setText(sku);
			qtyEdit.setText(DecimalUtil.getShowBigDecimal(qty));
			setFocus(binEdit);
		} else if (code == -1) {
			packEdit.setText(pack);
		} else if (code == -2) {
			if (StringUtil.isEmpty(pack)) {
				setNextFocus(packEdit, skuEdit);

			} else {
				packEdit.setText("");
				skuEdit.setText(pack);
				skuEdit.onEditorAction(EditorInfo.IME_NULL);
			}
		}
	}

	@Override
	public void onSkuLoaded(int code, String sku, SkuInfo skuInfo) {
		if (code == 0) {
			mSkuInfo = skuInfo;
			skuEdit.setText(sku);
			// The "X n" label is only a display. The actual multiplication happens in checkQty
			// using mPresenter.getSubPackQty().
			if (skuInfo.SubPackQty > 0) {
				if (isByEach) {
					skuEdit.setText(skuInfo.ScanSkuId);
				}
				mTvSubPackQty.setVisibility(View.VISIBLE);
				mTvSubPackQty.setText("X " + skuInfo.SubPackQty);

			} else {
				mTvSubPackQty.setVisibility(View.GONE);
				mTvSubPackQty.setText("");
			}
			if (mPresenter.isSnInput() || isByEach) {
				if (isLockBin && binEdit.getText().length() > 0) {
					checkQty(BigDecimal.ONE);
				} else {
					qtyEdit.setText("1");
					setFocusAndSetText(binEdit, "");
					fillRecommendBinInfo();
				}
			} else {
				setFocusAndSetText(qtyEdit, "");
			}

		} else if (code == -1) {
			skuEdit.setText("");
		}
	}

	@Override
	public void onQtyLoaded(int code, BigDecimal qty) {
		if (code == 0) {
			// Checks the bin text length rather than bin validity. A locked bin was already
			// accepted by an earlier submit.
			if (isLockBin && binEdit.getText().toString().length() > 0) {
				checkQty(qty);
			} else {
				setFocusAndSetText(binEdit, "");
				fillRecommendBinInfo();
			}
		} else if (code == -1) {
			qtyEdit.setText("");
		}

	}

	@Override
	public void onBinLoaded(int code) {
		if (code == 0) {
			hideInputSoft(binEdit);
			if (isByEach && !mPresenter.currentIsPack()) {
				checkQty(BigDecimal.ONE);
			} else {
				checkQty(DecimalUtil.toBigDecimal(qtyEdit.getText().toString().trim()));
			}
		} else if (code == -1) {
			setFocusAndSetText(binEdit, "");

		}

	}

	@Override
	public void onSubmitLoaded(int code, boolean gridDone) {
		if (code == 0) {
			playEnd(null, "上架成功");
			mTvSubPackQty.setText("");
			qtyEdit.setHint("");
			qtyEdit.setText("");
			skuEdit.setText("");

			if (gridDone) {
				mPresenter.nextSku();
			} else {
				mPresenter.updateCurrentSkuInfo();
				if (!isLockBin) {
					binEdit.setText("");
				}
				if (isShowPack) {
					setFocusAndSetText(packEdit, "");
				} else {
					setFocusAndSetText(skuEdit, "");
				}
			}

		}

	}

	@Override
	public void onTaskClosed(boolean hasSubmit, String waveId) {
		if (hasSubmit) {
			playEnd(null, waveId + " 已完成");
			DialogJst.sendConfrimMessage(mBaseActivity, "任务" + waveId + " 已完成",
					new DialogJst.OnConfirmListener() {
						@Override
						public void onConfirm() {
							finish();
							overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
						}
					});

		} else {
			finish();
			overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
		}

	}

	@Override
	public void resetUi() {
		binEdit.setText("");
		skuEdit.setText("");
		qtyEdit.setText("");
		qtyEdit.setHint("");
		mTvSubPackQty.setText("");
		if (isShowPack) {
			setFocusAndSetText(packEdit, "");
		} else {
			setFocusAndSetText(skuEdit, "");
		}
	}

	@Override
	public void showBinList(SkuBinInfoWhIdBean skuBinData) {

		binListTxt.setText("");
		List<SkuBinInfoWhIdBean.SkuBinItem> list = skuBinData.sku_bin_items;
		List<BinItem> binItems = new ArrayList<>();

		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				SkuBinInfoWhIdBean.SkuBinItem skuBinItem = list.get(i);
				for (int j = 0; skuBinItem.SkuBinItemsWhId != null && j < skuBinItem.SkuBinItemsWhId.size(); j++) {
					SkuBinInfoWhIdBean.SkuItem skuItem = skuBinItem.SkuBinItemsWhId
							.get(j);
					if (skuItem != null && !StringUtil.isEmpty(skuItem.bin) && skuItem.localVisible) {
						binItems.add(getBinItem(skuBinItem.WhId, skuItem, skuBinData));
					}
				}
				if (skuBinItem.SkuEmptyBinWhId != null && !StringUtil.isEmpty(skuBinItem.SkuEmptyBinWhId.bin)
				) {
					binItems.add(getBinItem(skuBinItem.WhId, skuBinItem.SkuEmptyBinWhId, skuBinData));
				}
			}
			// The first collected bin becomes the headline recommendation, except when produced
			// batches are enabled.
			if (binItems.size() > 0 && !_WMSSetting.EnableProducedBatch) {
				binText.setText(binItems.get(0).bin);
			}
			binListTxt.setVisibility(View.GONE);
		} else {
			if (!StringUtil.isEmpty(skuBinData.bin)) {
				binListTxt.setText("绑定仓位：" + skuBinData.bin);
				binListTxt.setVisibility(View.VISIBLE);
			} else {
				binListTxt.setText("请自行选择仓位");
				binListTxt.setVisibility(View.VISIBLE);
			}

		}
		showTable(binItems);

		moveInTxt.setText("(" + binItems.size() + ")");
	}

	private BinItem getBinItem(int customize, SkuBinInfoWhIdBean.SkuItem skuItem, SkuBinInfoWhIdBean skuBinData) {
		// Builds an HTML label. "[空]" marks an empty bin, but it is replaced by "[补]" when
		// other_bin contains this bin's text as a substring. WhId values 2, 3, 4, 6, 7 and 8 then
		// append a tag, and any other value appends none.
		String prex = "";
		if (skuItem.isEmptyBin) {
			prex = "[空]";
		}
		if (!StringUtil.isEmpty(skuBinData.other_bin) && skuBinData.other_bin.contains(skuItem.bin)) {
			prex = "[补]";
		}
		if (customize == 2) {
			prex += "[销]";
		} else if (customize == 3) {
			prex += "[进]";
		} else if (customize == 4) {
			prex += "[次]";
		} else if (customize == 6) {
			prex += "[自1]";
		} else if (customize == 7) {
			prex += "[自2]";
		} else if (customize == 8) {
			prex += "[自3]";
		}
		// The bin-type tag is added only in simplified-pack mode. Any binType other than "Tran" or
		// "Pack" is labelled "[拣]".
		if (_WMSSetting.WmsSimplifyPack && !StringUtil.isEmpty(skuItem.binType)) {
			if (skuItem.binType.equals("Tran")) { // tran中转
				prex += "[中转]";
			} else if (skuItem.binType.equals("Pack")) {
				prex += "[存]";
			} else {
				prex += "[拣]";
			}
		}
		// Example: an empty bin "A1" holding 5 in WhId 3 with binType "Pack" gives
		// "[空][进][存]<strong>A1</strong>(5) ".
		String bin = "<strong>" + skuItem.bin + "</strong>";
		String qty = "(" + skuItem.qty + ") ";

		String batchInfoStr = "";
		if (_WMSSetting.EnableProducedBatch) {
			batchInfoStr = showBatchInfo(skuItem, skuBinData.sku_id);
		}
		if (StringUtil.isNotEmpty(batchInfoStr)) {
			batchInfoStr += " ";
		}

		String availableCapacity = "";
		if (skuItem.availableCapacityQty > 0) {
			availableCapacity = "可用库容:" + skuItem.availableCapacityQty + " ";
		}
		String maxCapacity = "";
		// The cap text includes the available-capacity text. Available 20 and max 50 give "可用库容:20
		// 上限:50 ", while max 0 leaves only the available part.
		if (skuItem.maxCapacityQty > 0) {
			maxCapacity = availableCapacity + "上限:" + skuItem.maxCapacityQty + " ";
		} else {
			maxCapacity = availableCapacity;
		}

		String addInfoStr = "";
		if (WmsConfig.getInstance().getConfig().IsEnableWmsAddwaveUpgrade && skuItem.addQty > 0) {
			addInfoStr = "补货:" + skuItem.addQty + " ";
		}

		String stockOutStr = "";
		if (_WMSSetting.IsWavePreReduceStock && DecimalUtil.greaterThanZero(skuItem.stockOutQty)) {
			stockOutStr = "<font size=\"3\" color=\"red\">缺:"
					+ DecimalUtil.getShowBigDecimal(skuItem.stockOutQty) + "</font> ";
		}

		String freezeStr = "";
		if (_WMSSetting.IsOpenWmsPackFreeze && DecimalUtil.greaterThanZero(skuItem.freezeQty)) {
			freezeStr = "<font size=\"3\" color=\"red\">冻结:"
					+ DecimalUtil.getShowBigDecimal(skuItem.freezeQty) + "</font> ";

		}
		String desc = prex + bin + qty + maxCapacity;
		String subDesc = freezeStr + addInfoStr + stockOutStr + batchInfoStr;
		// The second line is added only when any of freeze, replenish, shortage or batch text
		// exists, in that order. showTable later looks for the shortage marker in this text.
		if (StringUtil.isNotEmpty(subDesc)) desc = desc + "<br/>" + subDesc;
		BinItem result = new BinItem(skuItem.bin, desc);
		return result;
	}

	/**
	 * The batch id is left out when isBatchIdUnable is true. The created date is passed to
	 * getEndDate only when present and dates are not disabled; otherwise an empty string is
	 * passed. The result always begins with "<br/>", so with batches enabled getBinItem always
	 * adds a second line.
	 */
	private String showBatchInfo(SkuBinInfoWhIdBean.SkuItem skuItem, String skuId) {
		String batchIdStr = "";
		String ProducedDateStr = "";
		String ProviderStr = "";

		if (!isBatchIdUnable()) {
			if (!StringUtil.isEmpty(skuItem.batchId)) {
				batchIdStr = skuItem.batchId + " , ";
			}
		}
		String createDate = "";
		if (!StringUtil.isEmpty(skuItem.created) && !isDateUnable()) {
			createDate = skuItem.created;
		}
		ProducedDateStr = getEndDate(skuId, createDate);
		if (!StringUtil.isEmpty(skuItem.supplierName)) {
			ProviderStr = "<br/>" + skuItem.supplierName;
		}

		String desc = "<br/>" + batchIdStr + ProducedDateStr + ProviderStr;
		return desc;
	}


	@Override
	public void updateCurrentSkuInfoUi(List<JSONObject> items) {
		// The current item's "sku" object is parsed into SkuInfo, with Name taken from
		// "ShortNameOrName". showSkuInfo is posted to binText's queue, so it runs on the UI thread
		// after this method has returned.
		cleanSkuInfo();
		JSONObject skuObj = mPresenter.getCurrentItem().getJSONObject("sku");
		SkuInfo skuInfo = CommonRequest.parseSkuInfo(skuObj.toString(), "", false);
		skuInfo.Name = StringUtil.getString(skuObj, "ShortNameOrName");
		binText.post(new Runnable() {
			@Override
			public void run() {
				showSkuInfo(skuInfo);
			}
		});
		mAdapter.updateData(items);
		binText.setText(mPresenter.getRecommendBinInfo());

		BigDecimal bigDecimal = BigDecimal.ZERO;
		// The first entry of "items" supplies the bin quantities, and their "qty" values are
		// summed. Example: 3 and 2.5 show "5.5"; with no sku_bin_items the label shows 0.
		JSONObject basicInfo = mPresenter.getCurrentItem().getJSONArray("items").getJSONObject(0);
		if (basicInfo != null && basicInfo.containsKey("sku_bin_items") && basicInfo.getJSONArray("sku_bin_items").size() > 0) {
			for (int i = 0; i < basicInfo.getJSONArray("sku_bin_items").size(); i++) {
				bigDecimal = DecimalUtil.add(bigDecimal, StringUtil.getBigDecimal(basicInfo.getJSONArray("sku_bin_items").getJSONObject(i), "qty"));
			}
		}
		binQty.setText(String.valueOf(bigDecimal));
	}

	@Override
	public void onSkuBinInfoJsonFail() {
		// Only pack mode resets focus here. In SKU mode the fields are left as they are.
		if (isShowPack) {
			setFocusAndSetText(packEdit, "");
		}
	}

	@Override
	public boolean needJumpSkuList(SkuInfo skuInfo) {
		// A scanned code that maps to more than one SKU opens ErpSkuListActivity, with the
		// candidate codes handed over as temporary data in JustSP. The SKU field is cleared, and
		// true tells the caller to stop. Every other path resets isChooseSkuCode, so the skip
		// applies to one lookup only.
		if (_WMSSetting.OneToMoreSkuPick && !isChooseSkuCode && skuInfo != null && skuInfo.skuCodeItems != null && skuInfo.skuCodeItems.size() > 1) {
			Intent intent = new Intent();
			intent.setClass(this, ErpSkuListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("skuCodeItems", "1");
			intent.putExtras(bundle);
			JustSP.get().saveTempData(skuInfo.skuCodeItems.toJSONString());
			startActivityForResult(intent, REQUEST_SKU_LIST_CODE);
			setFocusAndSetText(skuEdit, "");
			return true;
		}
		isChooseSkuCode = false;
		return false;
	}

	@Override
	public void showError(Object msg, int playSoundType) {
		DialogJst.showError(this, msg, playSoundType);
	}

	private void checkQty(BigDecimal current) {
		// A zero quantity never submits. With a locked bin focus goes back to the SKU; otherwise
		// the SKU is cleared and the bin is asked for again, with the recommended bin prefilled
		// when enabled.
		if (DecimalUtil.equalToZero(current)) {
			if (isLockBin) {
				setFocusAndSetText(skuEdit, "");
			} else {
				skuEdit.setText("");
				setFocusAndSetText(binEdit, "");
				fillRecommendBinInfo();
			}

			return;
		}
		// Scales scanned packs into units. Example: a sub-pack quantity of 6 and a count of 2
		// submit 12.
		if (mPresenter.getSubPackQty() > 0) {
			current = DecimalUtil.multiply(Integer.valueOf(mPresenter.getSubPackQty()), current);
		}
		mPresenter.submitGrid(current);

	}

	private void showTable(List<BinItem> binList) {
		// Bins whose label contains the shortage marker "缺" are listed first, and the rest keep
		// their original order after them. Three columns are used, or two when batches are shown
		// per bin.
		List<BinItem> badList = new ArrayList<>();
		List<BinItem> neetList = new ArrayList<>();
		for (BinItem binItem : binList) {
			if (binItem.desc.contains("缺")) {
				badList.add(binItem);
			} else {
				neetList.add(binItem);
			}
		}

		int lineNum = 3;
		if (_WMSSetting.EnableProducedBatch && _WMSSetting.EnableProducedBatchByBin) {
			lineNum = 2;
		}
		badList.addAll(neetList);
		mBinTableView.setBinList(badList, lineNum);
	}
	/**
	 * 填充推荐库位
	 */
	private void fillRecommendBinInfo() {
		// Prefills only when both the server config and the local "key_fill_recom_bin" preference
		// are on, and only when CommonRequest.isBin accepts the recommendation. selectAll lets the
		// next scan replace the prefilled text.
		if (WmsConfig.getInstance().getConfig().IsPDADisplayShelveDefaultBin
				&& JustSP.get().getBoolean("key_fill_recom_bin", false)) {
			String recommendBin = mPresenter.getRecommendBinInfo();
			if (!TextUtils.isEmpty(recommendBin) && CommonRequest.isBin(recommendBin)) {
				binEdit.setText(recommendBin);
				binEdit.selectAll();
			} else {
				binEdit.setText("");
			}
		}
	}

	@Override
	public ErpBaseActivity getActivity() {
		return this;
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public String getEachTag() {
		return "ON_SHELVES_EACH";
	}

	@Override
	protected String pageName() {
		return "上架任务-新版-散货上架";
	}


}
