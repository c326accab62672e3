/*
 * Runs a put-away screen for one wave. It loads the wave's entries from CalcToBinPDA into mItems,
 * shows the entry at mSkuIndex, and walks the operator through an optional box scan, the sku scan,
 * a quantity (typed, weighed, or implied as 1) and a bin before posting ToBinJSON. Each entry is
 * an object holding a sku, an items array of lines with qty, incount_qty, picked_qty, bin and
 * wave_item_id, and optional flags and sub-pack data. A successful submit spreads the quantity
 * over the entry's lines in order, raises their incount_qty locally, and advances once every line
 * is full. Bin suggestions come from the entry itself or from GetSkuBinInfoJson and fill a bin
 * table, where a chosen batch can hide the bins of other batches. Reaching the last entry closes
 * the task with CloseScatteredToBinTask and finishes the screen.
 */
package com.tortarel.JustErp.app.wms.erp.scattered2bin;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.ErpScatteredToBinGridItemAdapter;
import com.tortarel.JustErp.app.wms.customview.WeightInputView;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuListActivity;
import com.tortarel.JustErp.app.wms.erp.scattered2bin.model.SkuBinInfoEntity;
import com.tortarel.JustErp.app.wms.model.ScanModel;
import com.tortarel.JustErp.common.util.DebugLog;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.SpConstant;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.QtyUtil;
import com.tortarel.JustErp.lib.logic.util.SkuUtil;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.logic.util.skuloader.Scan;
import com.tortarel.JustErp.lib.style.bintable.BinItem;
import com.tortarel.JustErp.lib.style.bintable.BinTableView;
import com.tortarel.JustErp.lib.utils.model.SubSkuModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Scan state lives in fields shared by many callbacks. mPackId, mSkuSn, mCurrentPatch, SubPackQty
 * and mfromPackQty are set while the current entry is scanned and are read by submitGrid. They
 * must therefore be reset or overwritten before the next scan, which loadSkuInfo, checkSku, the
 * box lookup and the submit success path each do for their part.
 */
@SuppressLint("HandlerLeak")
public class ErpScatteredToBinActivity extends ErpBaseActivity implements
		OnClickListener {
	private static final String TAG = "ErpScatteredToBinActivity";
	/**
	 * Bin named by the "bin" field of the GetSkuBinInfo or GetSkuBinInfoJson reply. showBinList
	 * prints it as the bound bin only when the bin list is empty.
	 */
	private String defaultBin;//默认绑定仓位
	@Deprecated
	public static final int TYPE_BUHUO8 = 8;
	/**
	 * The mode comes from the "type" extra, defaulting to TYPE_SANHUO. It picks the layout, the
	 * title, the page name, the source warehouse type sent to GetSkuBinInfoJson, and which
	 * optional controls appear.
	 */
	public static final int TYPE_SANHUO = 88;//散货上架
	public static final int TYPE_JINCANG = 89;//进仓上架
	public static final int TYPE_BUHUO90 = 90;//补货上架

	private EditText skuEdit;
	private EditText qtyEdit;
	private RelativeLayout qtyLayout;
	private BinTableView mBinTableView;
	private EditText binEdit;
	private EditText packEdit;
	/**
	 * The field last focused through the overridden setFocus. The bin table double-click and the
	 * zero-stock bin dialog write a bin name only while this is binEdit, so a pick never lands in
	 * the sku or quantity field.
	 */
	private EditText mCurrentEditText;
	private TextView binText;
	private TextView binQty;
	private TextView skuNo;
	private TextView skuProperties;
	private Button endBtn, nextBtn;
	/**
	 * Field that setNewFocus last moved to. It is separate from mCurrentEditText and is only
	 * updated by setNewFocus.
	 */
	private EditText currentEdit = null;
	private ImageView sku_img;
	private TextView binListTxt;
	private TextView moveInTxt;
	private TextView batchInfoTxt;
	private TextView skuIndexTxt, skuQtyTxt, skuIncountQtyTxt, batchInfoEdit, skuUnIncountQty;
	private RelativeLayout batchInfoLayout;
	private ImageView lockTxt;
	private TextView mTvSubPackQty;
	private RecyclerView gridRy;
	private View mLlBtn;
	private ImageView mIvProductBatchArrow;

	private View mZeroBinBtn;
	private TextView mTvLine;
	//新样式
	private List<JSONObject> mData = new ArrayList<>();
	private ErpScatteredToBinGridItemAdapter mAdapter;
	private GridLayoutManager mLayoutManager;

	private String wave_id = "";
	/**
	 * Sum of qty over the current entry's lines. It is rebuilt in updateCurrentSkuInfo and lowered
	 * by the submitted amount after a successful ToBinJSON.
	 */
	int skuQty = 0;
	private int mType = 0;
	/**
	 * Box id from the box field. An empty value means the goods come from the wave itself, so
	 * submitGrid sends the first line's type as fromWarehouseType; a set value sends "bin.1.add"
	 * instead.
	 */
	private String mPackId = "";
	/**
	 * Position of the shown entry in mItems. getData resets it to 0, doNext advances it, and
	 * checkSku or handleAssignSkuInfo may jump it to a matching entry.
	 */
	private int mSkuIndex = 0;
	/**
	 * Selects which line of the entry supplies batch text, bin name and the fallback sub-pack
	 * quantity. This class never changes it from 0.
	 */
	private int mPackIndex = 0;
	private String pickIndex;
	/**
	 * Serials already placed. A serial is added only after its ToBinJSON succeeds and is refused
	 * if scanned again in the sku field or in checkSku.
	 */
	private List<String> mSnList = new ArrayList<String>();//防重复扫描
	/**
	 * Serial sent as skuSn with the next submit. checkSku sets it to "" for a plain sku code and
	 * to the scanned text for a serial.
	 */
	private String mSkuSn = "";
	private String mBinName="";
	/**
	 * The sku object of the shown entry. getOtherSkuidsCodeArray reads its OtherSkuIds when
	 * matching alternative codes.
	 */
	private JSONObject currentSku = null;
	/**
	 * Bin objects from the server or from the entry's first line. showBatch sets a "visibe" flag
	 * on each, which showBinList and checkBin read.
	 */
	private JSONArray mBinList;
	private WeightInputView mWeightInputView;

	/**
	 * Indexes of entries that had at least one line filled by sendSuccess. With free pick, doNext
	 * chooses the first index missing from here, and nextSku ends the task once its size reaches
	 * the entry count.
	 */
	private List<Integer> mSubmitList = new ArrayList<Integer>();
	private boolean isAssignSku;
	private String mAssignSkuId;
	private int SrcKSkuListQty = 0;
	private String SubPackUnit = "箱"; //小包装单位
	private String SkuSn = "";
	private int SubPackQty = 0;//小包装数量
	/**
	 * The task as loaded and possibly split by reBuildList. Line objects inside it are edited in
	 * place by sendSuccess, so local progress survives moving between entries until the screen
	 * closes.
	 */
	private JSONArray mItems;//source
	private JSONArray SkuPackList;//大小包装list
	/**
	 * SubPackId to sub-pack object for the current sku. It is rebuilt by initSkuPacketListMap,
	 * which also fills the three parallel lists below and mSubpackList.
	 */
	private Map<String, JSONObject> SkuPackListMap = new HashMap<String, JSONObject>();
	private List<String> SubPackIdList = new ArrayList<String>();
	private List<String> SubPackUnitList = new ArrayList<String>();
	private List<Integer> SubPackQtyList = new ArrayList<Integer>();
	private List<SubSkuModel> mSubpackList = new ArrayList<SubSkuModel>();
	/**
	 * True after sendSuccess when the last line it processed was filled completely. A partial fill
	 * sets it back to false. nextSku and the submit success path use it to decide whether the
	 * entry is finished.
	 */
	private boolean mGridDone = false;
	/**
	 * Starts true and becomes false the first time nextSku runs while the current entry is
	 * unfinished. Nothing here sets it back, so from then on ending the task asks for
	 * confirmation.
	 */
	private boolean allDone = true;
	/**
	 * When on and binEdit holds text, a completed sku or quantity goes straight to checkQty
	 * without asking for a bin. The value is persisted as the string "true" or "false" under
	 * "ErpOnShelvesLockBin".
	 */
	private boolean isLockBin = false;
	private boolean isPackToBin = false;
	/**
	 * Batch used for the next submit. It is cleared at each checkSku, set by afterCheckSku from
	 * the entry's batch list, or replaced by the showBatch dialog. Its batch_id, dates and
	 * suppler_id go into ToBinJSON.
	 */
	private JSONObject mCurrentPatch;
	private boolean isAllowFreePick = false;
	private boolean isPurchase = false;

	private boolean isSkuSn = false;//是否唯一码
	/**
	 * True for TYPE_SANHUO and TYPE_BUHUO90. The box field is then shown and is where scanning
	 * starts and restarts after each submit.
	 */
	private boolean isShowPack = false;//是否显示箱号
	private RelativeLayout mPackLayout;
	private String mAssignPackId;
	/**
	 * Shortage text such as "缺:3" found by showBinList for the recommended bin.
	 * updateCurrentSkuInfo appends it to binText, and doNext clears it.
	 */
	private String mLackStockQty;
	/**
	 * Quantity held by the scanned box or temporary bin, as reported by the server. When above 0
	 * it caps the typed quantity; for example, 20 with SubPackQty 6 refuses 4, because 4×6 = 24.
	 * Setting it to -1 after the sku code is scanned into the box field removes the cap.
	 */
	private int mfromPackQty;//箱及暂存位数量
	/**
	 * Bin name that fillRecommendBinInfo may copy into binEdit. It is taken from the current
	 * line's bin, or from the first bin listed when showBinList sets it.
	 */
	private String mRecommendBinInfo = "";
	/**
	 * Position chosen in the batch dialog. It is reset to 0 each time the dialog opens, matching
	 * the preselected first row.
	 */
	int index = 0;

	/**
	 * Fills the bin field only when the IsPDADisplayShelveDefaultBin config and the
	 * "key_fill_recom_bin" preference are both on. A recommended bin that CommonRequest.isBin does
	 * not accept, or an empty one, clears the field instead. Selecting all lets the next scan
	 * overwrite the suggestion.
	 */
	private void fillRecommendBinInfo() {
		if (WmsConfig.getInstance().getConfig().IsPDADisplayShelveDefaultBin) {
			boolean fillRecomBin = JustSP.get().getBoolean("key_fill_recom_bin", false);
			if(fillRecomBin){
				if (!TextUtils.isEmpty(mRecommendBinInfo) && CommonRequest.isBin(mRecommendBinInfo)) {
					binEdit.setText(mRecommendBinInfo);
					binEdit.selectAll();
				} else {
					binEdit.setText("");
				}
			}
		}

	}

	/**
	 * The type must be read before setContentView because TYPE_SANHUO uses its own layout.
	 * initComponse must run before initValue, which uses the views it finds.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getIntent().getExtras();
		mType = bundle.getInt("type", TYPE_SANHUO);
		if (mType == TYPE_SANHUO) {
			this.setContentView(R.layout.activity_erp_scattered_to_bin);
		} else {
			this.setContentView(R.layout.activity_erp_scattered_to_bin_common);
		}
		this.initComponse();
		this.initValue();
	}

	/**
	 * getData only posts the request, so the entry display and any assigned-sku handling happen
	 * later in its callback. The title and lock setup below run immediately.
	 */
	private void initValue() {
		this.setTitle("散货上架");
		this.newStyle = true;
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			wave_id = bundle.getString("wave_id", "");//获取单号
			mAssignSkuId = bundle.getString("sku_id");//指定sku
			mAssignPackId = bundle.getString("pack_id");//指定箱号ID
		}
		// Assigned-sku mode applies only to TYPE_BUHUO90 and TYPE_JINCANG with a non-empty sku_id
		// extra. In that mode the sku is prefilled after every submit and the screen finishes once
		// its entry is full.
		isAssignSku = ((mType == TYPE_BUHUO90 || mType == TYPE_JINCANG)
				&& !StringUtil.isEmpty(mAssignSkuId));//是否指定sku上架

		getData(wave_id);
		if (bundle.containsKey("title")) {
			this.setTitle(bundle.getString("title", ""));
		} else {
			switch (mType) {
			case TYPE_SANHUO:
				this.setTitle("散货上架（" + wave_id + ")");
				break;
			case TYPE_JINCANG:
				this.setTitle("进仓上架（" + wave_id + ")");
				break;
			case TYPE_BUHUO90:
				this.setTitle("补货上架（" + wave_id + ")");
				break;
			default:
				break;
			}
		}

		//仓位上锁
		if (_WMSSetting.BinMultipleSku) {
			if (JustSP.get().isBinLockShow()) {
				if (lockTxt != null) {
					lockTxt.setVisibility(View.VISIBLE);
				}
				setLockBinTxt(mSp.getString("ErpOnShelvesLockBin").equalsIgnoreCase(
						"true"));
			} else {
				if (lockTxt != null) {
					lockTxt.setVisibility(View.INVISIBLE);
				}
				setLockBinTxt(false);
			}
		} else {
			if (lockTxt != null) {
				lockTxt.setVisibility(View.INVISIBLE);
			}
			setLockBinTxt(false);
		}

		if (lockTxt != null) {
			// Tapping flips the lock, swaps the icon and saves the new value under the same key
			// that is read when the screen opens.
			lockTxt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					isLockBin = !isLockBin;
					if (isLockBin) {
						lockTxt.setImageResource(R.drawable.lock_bin_on);
					} else {
						lockTxt.setImageResource(R.drawable.lock_bin_off);
					}
					lockTxt.setVisibility(View.VISIBLE);
					mSp.putString("ErpOnShelvesLockBin", isLockBin + "");
				}
			});
		}

		// The weight field appears only for TYPE_BUHUO90 with the KEY_WEIGHT_CHANGE_QTY preference
		// on and per-piece mode off. With per-piece scanning the quantity is 1, so there is
		// nothing to weigh.
		mWeightInputView.setVisibility(
				(mType == TYPE_BUHUO90 && JustSP.get().getBoolean(
						SpConstant.KEY_WEIGHT_CHANGE_QTY, false) && !isByEach) ? View.VISIBLE : View.GONE);

		// For an assigned sku the next and end buttons are hidden, and the batch row no longer
		// opens the batch dialog.
		if (isAssignSku) {
			mLlBtn.setVisibility(View.GONE);
			if (batchInfoLayout != null) {
				batchInfoLayout.setClickable(false);
			}
			if (mIvProductBatchArrow != null) {
				mIvProductBatchArrow.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Gives a label for each mode, falling back to the TYPE_SANHUO label for any other type value.
	 */
	@Override
	protected String pageName() {
		try {
			switch (mType) {
				case TYPE_SANHUO:
					return "上架任务-散货上架";
				case TYPE_JINCANG:
					return "上架任务-进仓上架";
				case TYPE_BUHUO90:
					return "上架任务-补货上架";
				default:
					return "上架任务-散货上架";
			}
		} catch (Throwable ex) {
		}
		return super.pageName();
	}

	/**
	 * Adds the wave id to the base page data.
	 */
	@Override
	protected Map<String, Object> pageExt() {
		Map<String, Object> result = super.pageExt();
		result.put("wave_id", wave_id);
		return result;
	}

	/**
	 * Keeps the flag, the saved preference and the icon in step. A null lockTxt, possible when a
	 * layout has no icon, only skips the icon update.
	 */
	private void setLockBinTxt(boolean value) {
		isLockBin = value;
		mSp.putString("ErpOnShelvesLockBin", isLockBin + "");
		if (value) {
			if (lockTxt != null) {
				lockTxt.setImageResource(R.drawable.lock_bin_on);
			}
		} else {
			if (lockTxt != null) {
				lockTxt.setImageResource(R.drawable.lock_bin_off);
			}
		}
	}

	/**
	 * The two layouts do not share every view, which is why several views are null-checked here
	 * and later. Listeners are set up in the order the scan flow uses them: box, sku, quantity or
	 * weight, then bin.
	 */
	private void initComponse() {
		binText = (TextView) this.findViewById(R.id.binText);
		binQty = (TextView) this.findViewById(R.id.binQty);
		skuNo = (TextView) this.findViewById(R.id.sku_no);
		skuProperties = (TextView) this.findViewById(R.id.sku_properties);
		skuEdit = (EditText) this.findViewById(R.id.goods_no_edit);
		qtyEdit = (EditText) this.findViewById(R.id.goods_count_edit);
		qtyLayout = (RelativeLayout) findViewById(R.id.qty_layout);
		binEdit = (EditText) this.findViewById(R.id.bin_edit);
		endBtn = (Button) this.findViewById(R.id.end_btn);
		nextBtn = (Button) this.findViewById(R.id.next_btn);
		sku_img = (ImageView) this.findViewById(R.id.sku_img);
		binListTxt = (TextView) this.findViewById(R.id.on_shelves_bin_list_txt);
		moveInTxt = (TextView) this.findViewById(R.id.on_shelves_out_stock_text);//仓位列表大小
		batchInfoTxt = (TextView) this.findViewById(R.id.batch_info);
		batchInfoLayout = (RelativeLayout) this.findViewById(R.id.rl_batch_info);
		skuIndexTxt = (TextView) this.findViewById(R.id.sku_index_txt);
		skuQtyTxt = (TextView) this.findViewById(R.id.sku_qty);

		skuIncountQtyTxt = (TextView) this.findViewById(R.id.sku_incount_qty);
		batchInfoEdit = (TextView) this.findViewById(R.id.batch_info_edit);
		skuUnIncountQty = (TextView) this.findViewById(R.id.sku_unincount_qty);
		packEdit = (EditText) this.findViewById(R.id.on_shelves_box_no_edit);
		lockTxt = (ImageView) this.findViewById(R.id.lock_txt);

		/*
		 * 新增小包装数量txt
		 */
		mTvSubPackQty = (TextView) this.findViewById(R.id.txt_SubPackQty);

		gridRy = (RecyclerView) findViewById(R.id.gridRy);
		mTvLine = (TextView) this.findViewById(R.id.tv_line);
		mWeightInputView = (WeightInputView) this.findViewById(R.id.weight_input_view);

		mZeroBinBtn = findViewById(R.id.zero_bin_btn);
		mLlBtn = findViewById(R.id.btnLayout);
		mIvProductBatchArrow = (ImageView) findViewById(R.id.floor_right_more);
		mPackLayout = (RelativeLayout) this.findViewById(R.id.on_shelves_layout);

		// The zero-stock bin button is active only in TYPE_BUHUO90 with the
		// "on_shelves_show_zero_bin" preference on. onClick sends it to loadZeroBin.
		if (mZeroBinBtn != null) {
			if (mType == TYPE_BUHUO90 && JustSP.get().getBoolean("on_shelves_show_zero_bin", false)) {
				mZeroBinBtn.setOnClickListener(this);
				mZeroBinBtn.setVisibility(View.VISIBLE);
			} else {
				mZeroBinBtn.setVisibility(View.GONE);
			}
		}

		addEditChangTextListener(skuEdit);
		addEditChangNumTextListener(qtyEdit);
		addEditChangTextListener(binEdit);
		addEditChangTextListener(mWeightInputView.getEditor());

		mBinTableView = (BinTableView) findViewById(R.id.bin_table_view);
		// A double-tapped bin in the table is copied into binEdit only while binEdit is the
		// focused field, with the cursor placed at the end.
		mBinTableView.setOnDoubleClickListener(new BinTableView.OnDoubleClickListener() {
			@Override
			public void onDoubleClick(String binName) {
				if (mCurrentEditText == binEdit) {
					binEdit.setText(binName);
					binEdit.setSelection(binName.length());
				}
			}
		});

		this.endBtn.setOnClickListener(this);//点击扫描结束按钮触发
		this.nextBtn.setOnClickListener(this);
		// Two rows that scroll horizontally, one cell per line of the current entry.
		mLayoutManager = new GridLayoutManager(this, 2, GridLayoutManager.HORIZONTAL, false);
		gridRy.setLayoutManager(mLayoutManager);
		mAdapter = new ErpScatteredToBinGridItemAdapter(mData, this);
		gridRy.setAdapter(mAdapter);

		if (mType == TYPE_SANHUO || mType == TYPE_BUHUO90) {
			mPackLayout.setVisibility(View.VISIBLE);
			isShowPack = true;
		}

		// Box mode starts focus on the box field, and other modes start on the sku field.
		if (isShowPack) {
			this.setFocusAndSetText(packEdit, "");
		} else {
			this.setFocusAndSetText(skuEdit, "");
		}
		// Checks run in order. The text must be numeric. It must lie in 1 to MaxInputCount minus
		// 1. It must fit the box quantity, counting sub-packs. In TYPE_SANHUO it must not exceed
		// what remains for this sku across the task. Amounts at or above getSkuQtyLimit then need
		// confirmation, and cancelling clears the field.
		this.setNumEditView(qtyEdit, new Handler() {
			public void handleMessage(Message msg) {
				String cabinetNumStr = StringUtil.formatInput(qtyEdit.getText().toString().trim());
				if (!StringUtil.isEmpty(cabinetNumStr) && StringUtil.isNumeric(cabinetNumStr)) {
					final int qty = StringUtil.toInt(cabinetNumStr);

					if (qty < 1 || qty >= StringUtil.MaxInputCount) {//数量非法
						DialogJst.showError(mBaseActivity, getString(R.string.err_number_out));
						return;
					}

					// The second test covers sub-packs: the typed number counts packs, so it is
					// multiplied by SubPackQty before being compared with the box quantity.
					if ((mfromPackQty > 0 && qty > mfromPackQty)
							|| (SubPackQty > 0 && mfromPackQty > 0 && SubPackQty * qty > mfromPackQty)) {
						DialogJst.showError(mBaseActivity, "箱及暂存位数量为" + mfromPackQty + ", 输入的数量大于箱及暂存位数量");
						return;
					}

					// getCurrentSkuLeftQty sums what remains for the sku over every entry. The
					// typed number is compared as typed, without the sub-pack multiplier.
					if (mType == TYPE_SANHUO && qty > getCurrentSkuLeftQty()) {
						DialogJst.showError(mBaseActivity, "数量大于上架任务中商品数量");
						return;
					}

					if (Integer.valueOf(cabinetNumStr) >= mSp.getSkuQtyLimit()) {
						Handler sendHandler = new Handler() {
							public void handleMessage(Message msg) {
								if (isLockBin && binEdit.getText().toString().length() > 0) {
									checkQty(qty);
								} else {
									setFocusAndSetText(binEdit, "");//自动跳转扫描仓位
									fillRecommendBinInfo();
								}
							}
						};
						Handler cancelHandler = new Handler() {
							public void handleMessage(Message msg) {
								qtyEdit.setText("");//清空
							}
						};
						DialogJst.sendConfrimMessage(mBaseActivity,
								"数量超过预设值，是否确认输入准确？", sendHandler, cancelHandler);
					} else {
						// With the bin locked and already filled, the quantity is submitted at
						// once. Otherwise focus moves to the bin field, which may be prefilled
						// with the recommended bin.
						if (isLockBin && binEdit.getText().toString().length() > 0) {
							checkQty(qty);
						} else {
							setFocusAndSetText(binEdit, "");
							fillRecommendBinInfo();
						}
					}
				} else {
					DialogJst.showError(mBaseActivity,
							"请输入合法的数值");
				}

			}
		});

		// Quantity is the weight divided by the unit weight; for example 2.5 with a unit weight of
		// 0.5 gives 5. A weight below one unit, or any weight when the sku has no unit weight, is
		// refused, and an empty weight moves to manual quantity.
		setNumEditView(mWeightInputView.getEditor(), new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					if (StringUtil.isEmpty(mWeightInputView.getEditor().getText().toString())) {
						setFocusAndSetText(qtyEdit, "");
					} else {
						Float weightFloat = StringUtil.toFloat(mWeightInputView.getEditor().getText().toString().trim());
						if (mSkuInfo != null && mSkuInfo.Weight > 0 && weightFloat >= mSkuInfo.Weight) {
							qtyEdit.setText("" + StringUtil.FloatSaveOne(weightFloat / mSkuInfo.Weight));
							qtyEdit.setHint("" + StringUtil.FloatSaveOne(weightFloat / mSkuInfo.Weight));
							setFocusAndSetText(qtyEdit, "");
						} else {
							mWeightInputView.getEditor().setText("");
							showToast("请输入正确的商品重量");
						}
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
					DialogJst.showError(mBaseActivity, e, 4);
				}
			}
		}, "numberDecimal");

		mWeightInputView.setVisibility((mType == TYPE_BUHUO90
				&& JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false)) ? View.VISIBLE : View.GONE);
		// When switchByeach returns true, the quantity row and any weight input are hidden and the
		// quantity is cleared. When it returns false they are shown again. Box and bin are cleared
		// either way, and focus goes back to the first field of the scan order; an assigned sku
		// keeps its sku text.
		zhuTxt.setOnClickListener(new OnClickListener() {//该控件点击事件
			@Override
			public void onClick(View arg0) {
				if (switchByeach()) {
					if (_SkuSnActivated) {
						qtyEdit.setText("");
						qtyLayout.setVisibility(View.GONE);
						if (mType == TYPE_BUHUO90 && JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false)) {
							mWeightInputView.setVisibility(View.GONE);
						}
					} else {
						qtyEdit.setText("");
						qtyLayout.setVisibility(View.GONE);
						if (mType == TYPE_BUHUO90 && JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false)) {
							mWeightInputView.setVisibility(View.GONE);
						}
					}
				} else {
					qtyEdit.setText("");
					qtyLayout.setVisibility(View.VISIBLE);
					if (mType == TYPE_BUHUO90 && JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false)) {
						mWeightInputView.setVisibility(View.VISIBLE);
					}
				}
				packEdit.setText("");
				binEdit.setText("");
				if (isAssignSku) {
					if (isShowPack) {
						setFocus(packEdit);
					} else if (isByEach) {
						setFocus(binEdit);
					} else {
						setFocus(qtyEdit);
					}
				} else {
					skuEdit.setText("");
					if (isShowPack) {
						setFocus(packEdit);
					} else {
						setFocus(skuEdit);
					}
				}
			}
		});
		qtyLayout = (RelativeLayout) findViewById(R.id.qty_layout);
		// Per-piece mode needs no typed quantity, so the row starts hidden when it is on.
		qtyLayout.setVisibility(isByEach ? View.GONE : View.VISIBLE);

		// isDoubleClick drops a repeated enter. The scanned text itself is checked against mSnList
		// before any lookup, so a serial already placed is refused without a server call.
		this.skuEdit.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {
				if (isKeyEnterNew(actionId, event)) {
					if (StringUtil.isDoubleClick())
						return true;
					String skuId = v.getText().toString().trim();
					if (StringUtil.isEmpty(skuId)) {
						showToast("商品编码不能为空！");
						setFocus(skuEdit);
						return true;
					}
					if (mSnList.contains(skuId)) {
						DialogJst.showError(mBaseActivity,
								"该唯一码已扫描");
						setFocusAndSetText(skuEdit, "");
						return true;
					}
					loadSkuInfo(skuId, Utility.formatSkuId(skuEdit));
				}
				return true;
			}
		});

		// mBinName keeps the last entered bin. The keyboard is hidden before checkBin, which may
		// submit immediately.
		binEdit.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {
				if (isKeyEnterNew(actionId, event)) {
					String binName = binEdit.getText().toString().trim();
					if (StringUtil.isEmpty(binName)) {
						showToast("请扫描仓位！");
						setFocusAndSetText(binEdit, "");
						return true;
					}
					mBinName = binName;
					hideInputSoft(binEdit);
					checkBin(binName);

				}
				return true;
			}
		});

		if (mType != TYPE_SANHUO) {
			lockTxt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					binEdit.setText("");
					skuEdit.setText("");
					qtyEdit.setText("");
					setFocusAndSetText(binEdit, "");
					setLockBinTxt(!isLockBin);
				}
			});
			batchInfoLayout.setOnClickListener(this);
		}
		/*
		 * 散货/拣货补货上架
		 */
		addEditChangTextListener(packEdit);
		// Handles the box field. The current entry's Skuid scanned here is treated as a sku scan,
		// and an empty value moves on to the sku step. Any other text must resolve to a box id
		// through getPackId, which GetSkuBinInfo then checks.
		packEdit.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
				if (isKeyEnter(keyCode, event)) {
					String packCode = packEdit.getText().toString();
					JSONObject skuObj = new JSONObject();
					// Out-of-range or missing entries leave an empty object, so the Skuid
					// comparisons below see "".
					if (mItems != null && mSkuIndex >= 0 && mSkuIndex < mItems.size()) {
						skuObj = mItems.getJSONObject(mSkuIndex).getJSONObject("sku");
					}

					// The sku code typed into the box field clears the box state. mfromPackQty is
					// set to -1, so no box cap applies, and the code is passed to the sku field's
					// editor action.
					if (packCode.equalsIgnoreCase(StringUtil.getString(skuObj, "Skuid", ""))) {
						packEdit.setText("");
						mPackId = "";
						mfromPackQty = -1;
						skuEdit.setText(StringUtil.getString(skuObj, "Skuid", ""));
						skuEdit.onEditorAction(0);
						return true;
					}

					if (StringUtil.isEmpty(packCode)) {
						if (isAssignSku) {
							skuEdit.onEditorAction(66);
						} else {
							setNextFocus(packEdit, skuEdit);
						}
						// An empty box is allowed. Assigned-sku mode fires the sku action with the
						// prefilled sku; otherwise focus simply moves to the sku field.
						return false;
					}
					if (StringUtil.isEmpty(getPackId(packCode))) {
						showToast("扫描箱号错误");
						setFocusAndSetText(packEdit, "");
						return false;
					}
					mPackId = getPackId(packCode);
					packEdit.setText(mPackId);

					//检验箱号是否在补货暂存位上 GetSkuBinInfo
					List<Object> getSkuBinInfoParams = new ArrayList<Object>();
					getSkuBinInfoParams.add(StringUtil.getString(skuObj, "Skuid", ""));
					getSkuBinInfoParams.add(mPackId);
					JustRequestUtil.post(ErpScatteredToBinActivity.this, "/app/wms/ToPack/ToBin.aspx",
							"GetSkuBinInfo",
							getSkuBinInfoParams,
							new RequestCallBack<JSONObject>() {
								@Override
								public void onSuccess(JSONObject data, String msg) {
									try {
										if (data == null) {
											DialogJst.showError(mBaseActivity,
													"返回信息解析失败，请重新扫描商品。[GetSkuBinInfo]", 4);
											packEdit.setText("");
											mPackId = "";
											return;
										}

										// The box is accepted only when the server reports its
										// pack_bin as "bin.1.add". Any other value clears the box
										// and asks for a new scan.
										String packBin = StringUtil.getString(data, "pack_bin", "");
										if (!packBin.equalsIgnoreCase("bin.1.add")) {
											DialogJst.showError(mBaseActivity, "箱["
													+ packEdit.getText().toString() + "]不在补货暂存位上。", 4);
											packEdit.setText("");
											mPackId = "";
											return;
										}

										showSkuInfo(data);
										mBinList = data.getJSONArray("sku_bin_items");
										mfromPackQty = StringUtil.getIntValue(data, "fromPackQty", 0);
										defaultBin = data.getString("bin");
										showBinList();

										// In TYPE_SANHUO the box's sku and whole quantity are
										// filled in, and the scan jumps straight to the bin. Other
										// modes still go through the sku step.
										if (mType == TYPE_SANHUO) {//散货上架，跳到仓位
											skuEdit.setText(data.getString("sku_id"));
											qtyEdit.setText(String.valueOf(mfromPackQty));
											setFocus(binEdit);
										} else {
											if (isAssignSku) {
												skuEdit.onEditorAction(66);
											} else {
												setNextFocus(packEdit, skuEdit);
											}
										}

									} catch (Exception e) {
										packEdit.setText("");
										mPackId = "";
										DialogJst.showError(mBaseActivity, e, 4);
									}
								}

								@Override
								public void onFailure(int retCode, String msg) {
									packEdit.setText("");
									mPackId = "";
									DialogJst.showError(mBaseActivity, msg, 4);
								}
							});
				}
				return true;
			}
		});
	}
	/**
	 * Overridden so that every focus change made through setFocus is recorded in mCurrentEditText.
	 */
	@Override
	public void setFocus(EditText edit) {
		super.setFocus(edit);
		mCurrentEditText = edit;
	}

	/**
	 * SubPackUnit and SubPackQty are reset first, so a sub-pack multiplier from the previous scan
	 * cannot enlarge this scan's quantity. A sku that needs a serial but was not scanned by serial
	 * is refused. With the force-by-pack config, a serial sku and control status 3, the serial's
	 * bin is checked first.
	 */
	@SuppressWarnings("static-access")
	private void loadSkuInfo(String src, String idType) {

		SubPackUnit = "";
		SubPackQty = 0;
		CommonRequest.getSkuInfo(this, Scan.Shelve, src, idType, new CommonRequest.OnSkuLoadListener() {
			@Override
			public void onSkuLoaded(AjaxInfo ajaxInfo) {
				if (ajaxInfo.IsSuccess) {
					mSkuInfo = (SkuInfo) ajaxInfo.Obj;
					if (!(SkuUtil.isInvalidByBinMustScanSn(mSkuInfo))) {
						if (WmsConfig.getInstance().getConfig().IsForceScanSkuSnByPack
								&& mSkuInfo.isSkuSn()
								&& (WmsConfig.getInstance().getConfig().GetSkuSnControlStatus == 3)) {
							loadSkuSnBins(mSkuInfo.srcScanTxt);
						} else {//not force scan
							analysisSkuInfo();
						}
					} else {
						DialogJst.showError(mBaseActivity,
								"开启仓内操作强制扫描唯一码，请扫描唯一码/序列号", 3);
						setFocusAndSetText(skuEdit, "");
					}
				} else {
					DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
					skuEdit.setText("");
				}
			}
		});
	}

	/**
	 * Looks up the bin the scanned serial sits on. An empty reply text stops here with no message
	 * and no further step. An empty object continues to analysisSkuInfo. Under the forced-serial
	 * config a serial reported on a bin is refused, and any other case continues.
	 */
	private void loadSkuSnBins(final String sn) {
		List<String> skuSnlist = new ArrayList<String>();
		skuSnlist.add(sn);
		CommonRequest.loadSkuSnBins(this,
				skuSnlist,
				new CommonRequest.OnCommonLoadListener() {
					@Override
					public void onCommonLoaded(AjaxInfo ajaxInfo) {
						if (ajaxInfo.IsSuccess) {
							if (StringUtil.isEmpty(ajaxInfo.SrcReturnValue)) {
								return;
							}
							JSONObject snObj = JSONObject
									.parseObject(ajaxInfo.SrcReturnValue);
							if (snObj == null || snObj.isEmpty()) {
								analysisSkuInfo();
								return;
							} else {
								String snBin = StringUtil.getString(snObj,
										sn);

								if (WmsConfig.getInstance().getConfig().IsForceScanSkuSnByPack
										&& mSkuInfo.isSkuSn()
										&& WmsConfig.getInstance().getConfig().GetSkuSnControlStatus == 3
										&& !StringUtil.isEmpty(snBin)) {
									DialogJst
											.showError(
													mBaseActivity,
													"唯一码/序列号 "
															+ mSkuInfo.srcScanTxt
															+ (StringUtil.isEmpty(snBin) ? " 不在仓位上，不允许操作"
															: (" 属于仓位" + snBin + "，不允许操作")),
													3);
									setFocusAndSetText(skuEdit, "");
								} else {
									analysisSkuInfo();
								}
							}
						} else {
							DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
							setFocusAndSetText(skuEdit, "");
						}
					}
				});
	}


	/**
	 * A code matching more than one sku opens ErpSkuListActivity for a result under request code
	 * 105, with the candidates saved through saveTempData. A single match shows its sub-pack size,
	 * detects serials by NumSkuId and then SkuId, and hands the scan to checkSku or checkSkuPack.
	 */
	@SuppressWarnings("static-access")
	private void analysisSkuInfo() {
		if (mSkuInfo.skuCodeItems != null && mSkuInfo.skuCodeItems.size() > 1) {
			Intent intent = new Intent();
			intent.setClass(this, ErpSkuListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("skuCodeItems", "1");
			intent.putExtras(bundle);
			JustSP.get().saveTempData(mSkuInfo.skuCodeItems.toJSONString());
			startActivityForResult(intent, 105);
			setFocusAndSetText(skuEdit, "");
		} else {
			/*小包装数量*/
			if (mSkuInfo.SubPackQty > 0) {
				SubPackQty = mSkuInfo.SubPackQty;
				if (mTvSubPackQty != null) {
					mTvSubPackQty.setVisibility(View.VISIBLE);
					mTvSubPackQty.setText("X " + SubPackQty);
				}
			} else {
				if (mTvSubPackQty != null) {
					mTvSubPackQty.setVisibility(View.GONE);
					mTvSubPackQty.setText("");
				}
			}

			/*唯一码参数*/
			isSkuSn = CommonRequest.isSkuSN(mSkuInfo.srcScanTxt, mSkuInfo.NumSkuId);
			if (!isSkuSn) {
				isSkuSn = CommonRequest.isSkuSN(mSkuInfo.srcScanTxt, mSkuInfo.SkuId);
			}
			if (isSkuSn || mSkuInfo.isSn) {
				mSkuSn = mSkuInfo.srcScanTxt;
			}
			// Forced-serial skus pass the raw scanned serial so checkSku can treat it as a serial.
			// The batch sub-pack path in TYPE_BUHUO90 also needs the raw text to tell a sub-pack
			// barcode from the sku. Other cases pass the resolved SkuId.
			if (WmsConfig.getInstance().getConfig().IsForceScanSkuSnByPack
					&& mSkuInfo.isSkuSn()) {//强制扫描sn
				/*扫描唯一码*/
				checkSku(mSkuInfo.srcScanTxt);
			} else {
				if (_WMSSetting.ProducedBatchSkuPack && mType == TYPE_BUHUO90) {
					checkSkuPack(mSkuInfo.srcScanTxt);
				} else {
					checkSku(mSkuInfo.SkuId);
				}
			}
		}
	}

	/**
	 * Matches a scan against the current entry's sku code, its other codes, its Skuid or one of
	 * its sub-pack barcodes. A match prepares the quantity hint and calls checkSku; no match
	 * reports the expected Skuid. The scan is upper-cased, and sub-pack ids are stored
	 * upper-cased, so the exact equals checks below still match lower-case input.
	 */
	private void checkSkuPack(String rawSrc) {
		String src = StringUtil.getUpperCase(rawSrc);
		JSONObject skuObj = mItems == null ? new JSONObject() : mItems.getJSONObject(mSkuIndex).getJSONObject("sku");
		String skuId = StringUtil.getString(skuObj, "Skuid", "");
		String skuCode = StringUtil.getString(skuObj, "SkuCode", "");

		SubPackIdList.clear();
		SubPackQtyList.clear();
		SubPackUnitList.clear();
		if (mSubpackList != null && mSubpackList.size() > 0) {
			for (int i = 0; i < mSubpackList.size(); i++) {
				SubSkuModel subPack = mSubpackList.get(i);
				if (subPack != null) {
					SubPackIdList.add(subPack.skuId);
					SubPackQtyList.add(subPack.qty);
					SubPackUnitList.add(subPack.Unit);
				}
			}
		}

		JSONArray subpackItems = mItems == null ? new JSONArray() : mItems.getJSONObject(mSkuIndex).getJSONArray("items");

		JSONObject subpackItem = subpackItems.isEmpty() ? new JSONObject() : subpackItems.getJSONObject(mPackIndex);

		// The remaining amount is read from the tag that updateCurrentSkuInfo stores as qty minus
		// incount_qty minus picked_qty. When it is 0 or less, the qty of the selected line is used
		// instead.
		int tempQty = (Integer) skuUnIncountQty.getTag(R.id.sku_unincount_qty);
		if (tempQty <= 0) {
			tempQty = subpackItem.getIntValue("qty");
		}
		boolean exist = false;
		if (src.equalsIgnoreCase(skuCode) || getOtherSkuidsCodeArray().contains(src.toUpperCase())) {
			skuEdit.setText(skuId);
			exist = true;
			// Per-piece mode, or a remaining amount of exactly 1, hints a quantity of 1 before the
			// sku check moves focus on.
			if ((isByEach ? 1 : tempQty) == 1) {
				qtyEdit.setHint("1");
			}
			checkSku(skuId);
		} else {
			// The Skuid comparison sits inside the loop, so a plain sku scan matches on the first
			// sub-pack and takes that sub-pack's unit and size, which the branches below then
			// clear again.
			if (SubPackIdList != null && SubPackIdList.size() > 0) {
				for (int i = 0; i < SubPackIdList.size(); i++) {
					String subPackId = SubPackIdList.get(i);
					if (src.equalsIgnoreCase(skuId)
							|| (!StringUtil.isEmpty(subPackId) && src.equalsIgnoreCase(subPackId))) {
						SubPackUnit = SubPackUnitList.get(i);
						SubPackQty = SubPackQtyList.get(i);
						if (src.equals(subPackId)) {
							skuEdit.setText(skuId);
						}

						if (src.equals(subPackId)) {
							if (SubPackQty > 0) {
								int subPackQty = 0;
								if (mTvSubPackQty != null) {
									mTvSubPackQty.setVisibility(View.VISIBLE);
								}

								// The hint counts whole packs. For example, 25 remaining with 10
								// per box gives 2 packs plus 5 loose, shown as "需拣：2箱+5(10/箱)",
								// with hint 2. If only 5 remain, 0 whole packs are rounded up to a
								// hint of 1.
								if (SubPackQty > 0) {
									subPackQty = (int) Math.floor(tempQty / SubPackQty);
									int tempSubPackQty = tempQty % SubPackQty;
									if (mTvSubPackQty != null && mTvLine != null) {
										if (tempSubPackQty > 0 && subPackQty > 0) {
											mTvSubPackQty.setText("X " + SubPackQty + "(" + SubPackUnit + ")");
											mTvLine.setText("需拣：" + subPackQty + SubPackUnit + "+" + tempSubPackQty + "(" + SubPackQty + "/" + SubPackUnit + ")");
											mTvLine.setTextColor(Color.RED);
										} else if (tempSubPackQty == 0 && subPackQty > 0) {
											mTvSubPackQty.setText("X " + SubPackQty + "(" + SubPackUnit + ")");
											mTvLine.setText("需拣：" + subPackQty + SubPackUnit + "(" + SubPackQty + "/" + SubPackUnit + ")");
											mTvLine.setTextColor(Color.RED);
										} else if (subPackQty == 0 && tempSubPackQty > 0) {
											mTvSubPackQty.setText("X " + SubPackQty + "(" + SubPackUnit + ")");
											mTvLine.setText("需拣：" + 1 + SubPackUnit + "(" + SubPackQty + "/" + SubPackUnit + ")");
											mTvLine.setTextColor(Color.RED);
											subPackQty = 1;
										}
									}
									qtyEdit.setHint(subPackQty + "");
								} else {
									DialogJst.showError(mBaseActivity, "小包装数量为零，请复查!", 1);
									qtyEdit.setHint("");
								}

								checkSku(skuId);
							} else {
								SubPackUnit = "";
								SubPackQty = 0;
								if (mTvSubPackQty != null) {
									mTvSubPackQty.setVisibility(View.GONE);
									mTvSubPackQty.setText("");
								}

								qtyEdit.setHint(tempQty + "");
								checkSku(skuId);
							}
						} else {
							SubPackUnit = "";
							SubPackQty = 0;
							if (mTvSubPackQty != null) {
								mTvSubPackQty.setVisibility(View.GONE);
								mTvSubPackQty.setText("");
							}

							qtyEdit.setHint(tempQty + "");
							checkSku(skuId);
						}
						/*独立编码校验，一件上架可变*/
						if (isByEach) {
							if(!StringUtil.isEmpty(subPackId) && src.equals(subPackId)) {
								tempQty = SubPackQty;
							}
							if (src.equalsIgnoreCase(skuId)) {
								tempQty = 1;
							}
							if (tempQty > subpackItem.getInteger("qty")
									&& !StringUtil.isEmpty(subPackId)
									&& src.equals(subPackId) && !_WMSSetting.WmsSimplifyPack) {
								setErrorInfo("拣货数量【" + tempQty + "】大于待拣数量【" + subpackItem.getInteger("qty") + "】拣货无效");
								setFocusAndSetText(skuEdit, "");
							} else {
								checkSku(skuId);
							}
						} else {//非独立编码校验，一件校验，数量放入弹框
							if (tempQty == 1) {
								if (tempQty > subpackItem.getInteger("qty")
										&& !StringUtil.isEmpty(subPackId)
										&& src.equals(subPackId) && !_WMSSetting.WmsSimplifyPack) {
									setErrorInfo("拣货数量【" + tempQty + "】大于待拣数量【" + subpackItem.getInteger("qty") + "】拣货无效");
									setFocusAndSetText(skuEdit, "");
								} else {
									setFocus(skuEdit,false);
									qtyEdit.setHint(tempQty + "");
									checkSku(skuId);
								}
							} else {
								setFocus(skuEdit,false);
								qtyEdit.setHint(tempQty + "");
								checkSku(skuId);
							}
						}
						exist = true;
						break;
					} else {
						exist = false;
					}
				}
			} else {
				// Without sub-pack data only the Skuid itself is accepted, and the raw text goes
				// on to checkSku.
				if (src.equalsIgnoreCase(skuId)) {
					skuEdit.setText(skuId);
					checkSku(rawSrc);
					exist = true;
				} else {
					exist = false;
				}
			}
		}
		if (!exist) {
			setErrorInfo("不是正确的商品，正确的商品为【" + skuId + "】");
			setFocusAndSetText(skuEdit, "");
		}
	}

	/**
	 * The end button asks for confirmation before closing the task. The next button, the batch row
	 * and the zero-bin button go to nextSku, showBatch and loadZeroBin.
	 */
	@Override
	public void onClick(View v) {
		int btnId = v.getId();
		if (btnId == R.id.end_btn) {
			DialogJst.sendConfrimMessage(mBaseActivity, "结束任务？",
					new DialogJst.OnConfirmListener() {
						@Override
						public void onConfirm() {
							closeTask();
						}
					});

		} else if (btnId == R.id.next_btn) {
			nextSku();
		} else if (btnId == R.id.rl_batch_info) {
			showBatch();
		} else if (mZeroBinBtn != null && v == mZeroBinBtn) {
			loadZeroBin();
		}
	}

	/**
	 * Asks GetEmptyStockJson for the current sku's bins with no stock, sending the first line's
	 * type as the source. The replies are listed as "bin(qty)" for picking. An exception while
	 * building the request, such as a tap before the task has loaded, is only printed.
	 */
	private void loadZeroBin() {
		try {
			List<Object> params = new ArrayList<>();
			JSONObject requestObject = new JSONObject();
			requestObject.put("IsInit", "false");
			String skuId = StringUtil.getString(mItems.getJSONObject(mSkuIndex).getJSONObject("sku"), "Skuid", "");
			requestObject.put("SkuId", skuId);
			requestObject.put("FromWarehouseType", mItems.getJSONObject(mSkuIndex).getJSONArray("items").getJSONObject(0).getString("type"));
			params.add(requestObject.toJSONString());

			JustRequestUtil.post(ErpScatteredToBinActivity.this, "/app/wms/ToPack/ToBin.aspx",
					"GetEmptyStockJson",
					params,
					new RequestCallBack<SkuBinInfoEntity>() {
						@Override
						public void onSuccess(SkuBinInfoEntity data, String msg) {
							if (data != null && data.pack_item != null && !data.pack_item.isEmpty()) {
								List<BinItem> binList = new ArrayList();
								for (SkuBinInfoEntity.PackItemBean packItemBean : data.pack_item) {
									binList.add(new BinItem(packItemBean.bin, packItemBean.bin + "(" + packItemBean.qty + ")"));
								}
								BinInfoDialog dialog = new BinInfoDialog(ErpScatteredToBinActivity.this);
								dialog.setOnBinSelectedListener(new BinInfoDialog.OnBinSelectedListener() {

									@Override
									public void onBinSelected(String binName) {
										if (mCurrentEditText == binEdit) {
											binEdit.setText(binName);
										}
										dialog.dismiss();
									}
								});
								dialog.show(binList);
							} else {
								ToastUtil.getInstance().showToast("[" + skuId +"]暂无库存为0的仓位");
							}
						}

						@Override
						public void onFailure(int retCode, String msg) {
							ToastUtil.getInstance().showToast(msg);
						}
					}
			);

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts CalcToBinPDA for the wave and resets mSkuIndex first. An empty task is closed at once.
	 * Assigned-sku mode searches for its entry, and otherwise the first entry is shown.
	 */
	private void getData(String wave_id) {
		mSkuIndex = 0;
		List<Object> params = new ArrayList<Object>();
		params.add(wave_id);
		this.postString("/app/wms/ToBin/ScatteredToBin.aspx#isAllowReturnValue=true",  // url
				"CalcToBinPDA",										//type
				params,
				new Handler(new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {

						AjaxInfo obj = (AjaxInfo) msg.obj;
						if (obj.IsSuccess) {
							mItems = reBuildList(JSON.parseArray(obj.SrcReturnValue));
							if (mItems.size() > 0) {
								if (isAssignSku) {
									handleAssignSkuInfo();
								} else {
									updateCurrentSkuInfo(true);
								}
							} else {
								closeTask();
							}
						} else {
							DialogJst.showError(mBaseActivity, obj.ErrorMsg, 3);
						}
						return true;
					}
				}));
	}

	/**
	 * With produced batches on, each entry is split into one entry per line, keeping line order
	 * and sharing the same sku object. The batch fields of those lines are collected into that
	 * sku's "batch" array in the same order. For example, an entry with 3 lines becomes 3 entries
	 * whose shared sku holds 3 batches. getBatchIndex relies on that shared object to match entry
	 * k with batch k.
	 */
	private JSONArray reBuildList(JSONArray items) {
		if (_WMSSetting.EnableProducedBatch) {
			JSONArray skuItems = new JSONArray();
			for (int i = 0; i < items.size(); i++) {

				JSONObject object = items.getJSONObject(i);

				JSONObject sku = object.getJSONObject("sku");
				JSONArray subitems = object.getJSONArray("items");
				JSONArray subPackList = object.getJSONArray("subPackList");

				JSONArray batchArray = new JSONArray();

				for (int j = 0; j < subitems.size(); j++) {
					JSONObject tempObject = new JSONObject();
					JSONArray tempArray = new JSONArray();
					JSONObject batchObject = new JSONObject();
					tempArray.add(subitems.get(j));
					tempObject.put("sku", sku);
					tempObject.put("items", tempArray);
					// Missing isAllowFreePick or isPurchase flags become false in the split
					// entries.
					tempObject.put("isAllowFreePick", object.getBoolean("isAllowFreePick") == null
							? false : object.getBoolean("isAllowFreePick"));
					tempObject.put("isPurchase", object.getBoolean("isPurchase") == null
							? false : object.getBoolean("isPurchase"));
					tempObject.put("subPackList", subPackList);
					batchObject.put("batch_id", StringUtil.getString(subitems.getJSONObject(j), "batch_id", ""));
					batchObject.put("produced_date", StringUtil.getString(subitems.getJSONObject(j), "produced_date", ""));
					batchObject.put("expiration_date", StringUtil.getString(subitems.getJSONObject(j), "expiration_date", ""));
					batchObject.put("suppler_id", StringUtil.getString(subitems.getJSONObject(j), "suppler_id", ""));
					batchObject.put("supplier_name", StringUtil.getString(subitems.getJSONObject(j), "supplier_name", ""));
					batchArray.add(batchObject);
					skuItems.add(tempObject);
				}
				sku.put("batch", batchArray);

			}

			return skuItems;
		}
		return items;
	}

	/**
	 * Finds the first entry with a line whose sku_id matches the assigned sku, ignoring case. With
	 * batches on, the line's pack_id must also equal the pack_id extra. If nothing matches,
	 * mSkuIndex keeps the 0 set in getData.
	 */
	private void handleAssignSkuInfo() {
		JSONObject skuObj = null;
		JSONArray subitems = null;
		outer:
		for (int i = 0; i < mItems.size(); i++) {
			skuObj = mItems.getJSONObject(i);
			if (skuObj == null) {
				continue;
			}
			subitems = skuObj.getJSONArray("items");
			if (subitems == null) {
				continue;
			}
			for (int j = 0; j < subitems.size(); j++) {
				JSONObject subitem = subitems.getJSONObject(j);
				if (subitem == null) {
					continue;
				}
				if (StringUtil.getString(subitem, "sku_id", "").equalsIgnoreCase(mAssignSkuId)) {
					if (!_WMSSetting.EnableProducedBatch) {
						mSkuIndex = i;
						break outer;
					}
					if (TextUtils.equals(StringUtil.getString(subitem, "pack_id", ""), mAssignPackId)) {
						mSkuIndex = i;
						break outer;
					}
				}
			}
		}
		updateCurrentSkuInfo(false);
		// In box mode the sku text is prefilled and the box is scanned first. Otherwise the sku
		// editor action is fired with action code 66 so the assigned sku is checked without a
		// scan.
		if (isShowPack) {
			setFocusAndSetTextNoDelay(packEdit, "");
			skuEdit.setText(mAssignSkuId);
		} else {
			setFocusAndSetTextNoDelay(skuEdit, mAssignSkuId);
			skuEdit.onEditorAction(66);
		}
	}

	/*更新UI上指定的信息,但是不清空*/
	private void updateCurrentSkuInfo(boolean clearData) {
		if (skuIndexTxt != null) {
			skuIndexTxt.setText(String.format("%d", (mSkuIndex + 1)));
		}

		// The flag keeps its previous value when the entry has no isAllowFreePick key.
		if (mItems.getJSONObject(mSkuIndex).containsKey("isAllowFreePick")) {
			isAllowFreePick = mItems.getJSONObject(mSkuIndex).getBoolean("isAllowFreePick") == null
					? false : mItems.getJSONObject(mSkuIndex).getBoolean("isAllowFreePick");
		}

		isPurchase = mItems.getJSONObject(mSkuIndex).getBooleanValue("isPurchase");

		//update sku info
		JSONObject skuObj = mItems.getJSONObject(mSkuIndex).getJSONObject("sku");

		currentSku = skuObj;
		skuNo.setText(StringUtil.getString(skuObj, "Skuid", ""));
		String skuProperties = String.format("%s(%s) / %s",
				StringUtil.getString(skuObj, "Iid", ""),
				StringUtil.getString(skuObj, "Name", ""),
				StringUtil.getString(skuObj, "PropertiesValue", ""));

		this.skuProperties.setText(skuProperties);
		gotoShowImgAct(skuObj.getString("Skuid"), sku_img, false);

		/*
		 * 获取箱item,列表展示详情
		 */
		JSONArray items = mItems.getJSONObject(mSkuIndex).getJSONArray("items");
		JSONObject item = items.getJSONObject(mPackIndex);
		gotoShowImgAct(skuObj.getString("Skuid"), sku_img, false);

		mData.clear();
		for (Object selectedObj : items) {
			mData.add((JSONObject) selectedObj);
		}
		mAdapter.updateData(mData);

		int qty = 0;
		int incount_qty = 0;
		int picked_qty = 0;
		skuQty = 0;
		// Totals over the entry's lines. For example, lines of qty 10 and 5 with incount_qty 4 and
		// picked_qty 1 give skuQty 15 and a remainder of 10, which is shown and stored as the tag
		// that checkSkuPack reads.
		for (int i = 0; i < items.size(); i++) {
			JSONObject subitem = items.getJSONObject(i);
			qty = StringUtil.getIntValue(subitem, "qty", 0);
			incount_qty += StringUtil.getIntValue(subitem, "incount_qty", 0);
			picked_qty += StringUtil.getIntValue(subitem, "picked_qty", 0);
			skuQty += qty;
		}

		if (skuQtyTxt != null) {
			skuQtyTxt.setText(String.format("%d", skuQty));
		}

		if (skuIncountQtyTxt != null) {
			skuIncountQtyTxt.setText(String.format("%d", incount_qty));
		}

		if (skuUnIncountQty != null) {
			// With wave pre-reduce stock on and a positive need_qty on the first line, the
			// remainder is followed by the extra amount to replenish.
			if (mItems.getJSONObject(mSkuIndex).getJSONArray("items").getJSONObject(0).getIntValue("need_qty") > 0 && _WMSSetting.IsWavePreReduceStock) {
				skuUnIncountQty.setText((skuQty - incount_qty - picked_qty) + " 多补：" + mItems.getJSONObject(mSkuIndex).getJSONArray("items").getJSONObject(0).getIntValue("need_qty"));
			} else {
				skuUnIncountQty.setText(String.format("%d", skuQty - incount_qty - picked_qty));
			}
			skuUnIncountQty.setTag(R.id.sku_unincount_qty, (skuQty - incount_qty - picked_qty));
		}

		if (batchInfoTxt != null) {
			// The "key_expiration_date" preference adds the expiry date and switches to a smaller
			// text size so the four fields fit.
			batchInfoTxt.setText(JustSP.get().getBoolean("key_expiration_date", false) ?
					String.format("%s / %s / %s / %s",
							StringUtil.getString(item, "batch_id", ""),
							formatProductionBatch(StringUtil.getString(item, "produced_date", ""), true, ""),
							formatProductionBatch(StringUtil.getString(item, "expiration_date", ""), false, ""),
							StringUtil.getString(item, "supplier_name", ""))
					:
					String.format("%s / %s / %s",
							StringUtil.getString(item, "batch_id", ""),
							formatProductionBatch(StringUtil.getString(item, "produced_date", ""), true, ""),
							StringUtil.getString(item, "supplier_name", "")));
			batchInfoTxt.setVisibility(StringUtil.getString(item, "batch_id", "").length() > 0 ? View.VISIBLE : View.GONE);
			batchInfoTxt.setTextSize(JustSP.get().getBoolean("key_expiration_date", false) ?
					12f : 14f);
		}
		if (binText != null) {//仓位名称
			String binName = StringUtil.getString(item, "bin", "");
			binText.setText(binName);
			mRecommendBinInfo = binName;
		}

		if (binQty != null) {//仓位库存
			int binStockQty = 0;
			if (item != null) {
				if (item.containsKey("sku_bin_items") && item.getJSONArray("sku_bin_items") != null && item.getJSONArray("sku_bin_items").size() > 0) {
					for (int i = 0; i < item.getJSONArray("sku_bin_items").size(); i++) {
						JSONObject bin = item.getJSONArray("sku_bin_items").getJSONObject(i);
						binStockQty += bin.getIntValue("qty");
					}
				}
			}
			binQty.setText(binStockQty + "");
		}

		if (batchInfoEdit != null && !isAssignSku) {
			batchInfoEdit.setText("");
		}

		// Under wave pre-reduce stock the bins already embedded in the first line are shown
		// without a request. Otherwise GetSkuBinInfoJson is called with isInitSku true, which lets
		// its failure handler stay silent for purchase entries with free pick in TYPE_SANHUO.
		if (_WMSSetting.IsWavePreReduceStock && mItems.getJSONObject(mSkuIndex).getJSONArray("items").getJSONObject(0).containsKey("sku_bin_items")) {
			mBinList = mItems.getJSONObject(mSkuIndex).getJSONArray("items").getJSONObject(0).getJSONArray("sku_bin_items");
			showBinList();
			if (!StringUtil.isEmpty(mLackStockQty)) {
				binText.setText(StringUtil.getString(item, "bin", "") + (mLackStockQty));
			}
		} else {
			//load default bin
			getSkuBinInfoJson(skuObj.getString("Skuid"), true);
		}

		//初始加载大小包装
		if (mItems.getJSONObject(mSkuIndex).containsKey("subPackList") &&
				mItems.getJSONObject(mSkuIndex).getJSONArray("subPackList") != null &&
				mItems.getJSONObject(mSkuIndex).getJSONArray("subPackList").size() > 0) {
			SkuPackList = mItems.getJSONObject(mSkuIndex).getJSONArray("subPackList");
			initSkuPacketListMap();
		}
	}

	/**
	 * Focuses the new field and passes the previously tracked field to setFocus with false when it
	 * is a different view.
	 */
	private void setNewFocus(EditText editText) {
		setFocus(editText);
		if (currentEdit != null && editText.getId() != currentEdit.getId()) {
			setFocus(currentEdit, false);
		}
		currentEdit = editText;
	}

	// 刷新UI信息，清空所有编辑框，选择下一个数据
	private void doNext() {
		if (isAllowFreePick) {//允许跳过未完成商品拣货
			for (int i = 0; i < mItems.size(); i++) {
				if (!mSubmitList.contains(i)) {
					mSkuIndex = i;
					break;
				}
			}
		} else {
			mSkuIndex++;
		}
		mGridDone = false;
		binEdit.setText("");
		skuEdit.setText("");
		qtyEdit.setText("");
		isSkuSn = false;

		mWeightInputView.getEditor().setText("");
		mLackStockQty = "";
		if (isShowPack) {
			setFocusAndSetText(packEdit, "");
		} else {
			setFocusAndSetText(skuEdit, "");
		}
		updateCurrentSkuInfo(true);
	}

	/**
	 * Ends the task when every entry is in mSubmitList under free pick, or when the current entry
	 * is the last one otherwise. Finishing with an unfinished entry asks first, and cancelling
	 * leaves the screen without closing the task. Before the end, moving past an unfinished entry
	 * also asks for confirmation.
	 */
	private void nextSku() {
		if (!mGridDone) {
			allDone = false;
		}
		if ((isAllowFreePick && (mSubmitList.size() >= (mItems == null ? 0 : mItems.size())))
				|| (!isAllowFreePick && (mSkuIndex + 1 >= (mItems == null ? 0 : mItems.size())))) {
			if (allDone) {
				closeTask();
			} else {
				sendConfrimOpenMessage("结束任务",
						"部分商品未上架，确定结束？",
						"确认",
						"取消",
						new Handler() {
							@Override
							public void handleMessage(Message msg) {
								closeTask();
							}
						},
						new Handler() {
							@Override
							public void handleMessage(Message msg) {
								finish();
								overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
							}
						}
				);
			}
		} else {
			if (!mGridDone) {
				DialogJst.sendConfrimMessage(mBaseActivity, "当前商品未完成，确定进入下一商品？", new Handler() {
					@Override
					public void handleMessage(Message msg) {
						doNext();
					}
				});
			} else {
				doNext();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// 扫描商品
	private void checkSku(String skuId) {
		// Match order: the current entry's Skuid or SkuCode first. Next comes a serial of the
		// current sku, checked against mSnList so it cannot be placed twice. Last, with free pick, any
		// entry in the same pack as the current one. mCurrentPatch is reset first so an earlier
		// scan's batch is not submitted.
		mCurrentPatch = null;

		// The batch row stays hidden until afterCheckSku finds a batch to show for this scan.
		if (batchInfoLayout != null) {
			batchInfoLayout.setVisibility(View.GONE);
		}
		JSONObject skuObj = mItems != null ? mItems.getJSONObject(mSkuIndex).getJSONObject("sku") : null;
		if (skuObj != null && (skuId.equalsIgnoreCase(skuObj.getString("Skuid")) || skuId.equalsIgnoreCase(skuObj.getString("SkuCode")))) {
			mSkuSn = "";
			afterCheckSku(skuObj);
		} else if (skuObj != null && mSkuInfo != null && mSkuInfo.isSkuSn()) { // 唯一码
			if (!mSnList.contains(skuId)) {
				mSkuSn = skuId;
				// For a serial, the sku field is rewritten with the value calcScanSkuId gives for
				// it, while the serial itself is kept in mSkuSn for the submit.
				skuEdit.setText(calcScanSkuId(skuId));
				afterCheckSku(skuObj);
			} else {
				DialogJst.showError(mBaseActivity, "唯一码重复扫描");
				setFocusAndSetText(skuEdit, "");
			}
		} else {
			//允许跳过商品时，在同一箱的商品中查找扫描的商品
			if (isAllowFreePick && this.mItems != null && !this.mItems.isEmpty()) {
				// Only entries whose first line has the same pack_id as the current entry's first
				// line are searched. A match makes that entry current and refreshes the display.
				String packId = this.mItems.getJSONObject(mSkuIndex).getJSONArray("items").getJSONObject(0).getString("pack_id");
				JSONObject tempSkuObj = null;
				for (int j = 0; j < this.mItems.size(); j++) {
					tempSkuObj = this.mItems.getJSONObject(j).getJSONObject("sku");
					String tempPackId = this.mItems.getJSONObject(j).getJSONArray("items").getJSONObject(0).getString("pack_id");

					if (packId.equalsIgnoreCase(tempPackId) && (skuId.equalsIgnoreCase(tempSkuObj.getString("Skuid")) || skuId.equalsIgnoreCase(tempSkuObj.getString("SkuCode")))) {
						mSkuSn = "";
						mSkuIndex = j;
						afterCheckSku(tempSkuObj);
						updateCurrentSkuInfo(false);
						return;
					} else if (packId.equalsIgnoreCase(tempPackId) && CommonRequest.isSkuSN(skuId, tempSkuObj.getString("NumSkuId"))) {
						if (!mSnList.contains(skuId)) {
							mSkuSn = skuId;
							mSkuIndex = j;
							afterCheckSku(tempSkuObj);
							updateCurrentSkuInfo(false);
						} else {
							DialogJst.showError(mBaseActivity, "唯一码重复扫描");
							setFocusAndSetText(skuEdit, "");
						}
						return;
					}
				}
			}
			DialogJst.showError(mBaseActivity, "该商品不是提示商品！");
			setFocusAndSetText(skuEdit, "");
		}
	}

	/**
	 * Loads the bins for the matched sku and picks its batch. In TYPE_SANHUO the batch is chosen
	 * silently; in other modes it is also shown in the batch row. Serials, per-piece mode and
	 * serial skus then imply a quantity of 1. Other scans go to the quantity field, or to the
	 * weight field in TYPE_BUHUO90 when weighing is on.
	 */
	private void afterCheckSku(JSONObject skuObj) {
		if (mType != TYPE_SANHUO) {
			// Outside TYPE_SANHUO, bins are fetched here only for TYPE_BUHUO90 with
			// WmsSimplifyPack. Otherwise the list loaded by updateCurrentSkuInfo or the box lookup
			// stays in place.
			if (_WMSSetting.IsWavePreReduceStock && mItems.getJSONObject(mSkuIndex).getJSONArray("items").getJSONObject(0).containsKey("sku_bin_items")) {
				mBinList = mItems.getJSONObject(mSkuIndex).getJSONArray("items").getJSONObject(0).getJSONArray("sku_bin_items");
				showBinList();
			} else if (mType == TYPE_BUHUO90 && _WMSSetting.WmsSimplifyPack) {
				//load sku bin info
				getSkuBinInfoJson(skuObj.getString("Skuid"), false);
			}

			if (_WMSSetting.EnableProducedBatch && skuObj.containsKey("batch") && skuObj.getJSONArray("batch").size() > 0) {
				// The batch is picked by the entry's position among this sku's entries, falling back
				// to the first batch when that position is past the end of the batch list.
				int batchIndex = getBatchIndex(skuObj);
				JSONObject batchObj = batchIndex < skuObj.getJSONArray("batch").size() ?
						skuObj.getJSONArray("batch").getJSONObject(batchIndex) :
						skuObj.getJSONArray("batch").getJSONObject(0);
				mCurrentPatch = batchObj;

				if (StringUtil.isEmpty(StringUtil.getString(batchObj, "batch_id", ""))) {
					batchInfoEdit.setText("");
				} else {
					batchInfoEdit.setText(batchInfoTxt.getText().toString());
				}
				batchInfoEdit.setTextSize(JustSP.get().getBoolean("key_expiration_date", false) ?
						14f : 16f);
				batchInfoLayout.setVisibility(View.VISIBLE);
			}
		} else {

			if (_WMSSetting.IsWavePreReduceStock && mItems.getJSONObject(mSkuIndex).getJSONArray("items").getJSONObject(0).containsKey("sku_bin_items")) {
				mBinList = mItems.getJSONObject(mSkuIndex).getJSONArray("items").getJSONObject(0).getJSONArray("sku_bin_items");
				showBinList();
			} else {
				getSkuBinInfoJson(skuObj.getString("Skuid"), false);
			}

			if (_WMSSetting.EnableProducedBatch && skuObj.containsKey("batch") && skuObj.getJSONArray("batch").size() > 0) {
				int batchIndex = getBatchIndex(skuObj);
				mCurrentPatch = batchIndex < skuObj.getJSONArray("batch").size() ?
						skuObj.getJSONArray("batch").getJSONObject(batchIndex) :
						skuObj.getJSONArray("batch").getJSONObject(0);
			}
		}

		// Serial or per-piece scans with a locked, filled bin are submitted immediately with
		// quantity 1. Otherwise 1 is filled in and only the bin is still needed.
		if (!StringUtil.isEmpty(mSkuSn) || isByEach || mSkuInfo.isSkuSn()) {//唯一码上架，独立码上架，填入数量为1
			if (isLockBin && binEdit.getText().length() > 0) {
				checkQty(1);
			} else {
				qtyEdit.setText("1");
				setFocusAndSetText(binEdit, "");
				fillRecommendBinInfo();
			}
		} else {
			setFocusAndSetText(mType == TYPE_BUHUO90 && JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false) ? mWeightInputView.getEditor() : qtyEdit, "");
		}
	}

	/*上架数量*/
	private void checkQty(int qty) {
		if (qty == 0) {//撤销上架数量，保持上架仓位一致
			if (isPackToBin) {
				submitGrid(mfromPackQty);
				return;
			}
			if (isAssignSku) {
				if (!isByEach) {
					setFocusAndSetText(qtyEdit, "");
				} else {
					setFocus(binEdit);
				}
				if (isLockBin) {
					if (isByEach) {
						binEdit.selectAll();
					}
				} else {
					binEdit.setText("");
					fillRecommendBinInfo();
				}
			} else {
				if (isLockBin) {
					setFocusAndSetText(skuEdit, "");
				} else {
					skuEdit.setText("");
					setFocusAndSetText(binEdit, "");
					fillRecommendBinInfo();
				}
			}
			return;
		}
		//使用大小包装逻辑,箱数×小包装数量 = 最终录入数据
		int remaining = SubPackQty > 0 ? qty * SubPackQty : qty;
		mWeightInputView.getEditor().setText("");
		submitGrid(remaining);
	}

	/*上架仓位*/
	private void checkBin(String bin) {
		//扫描的仓位名称与SKU所对应的ITEM的仓位名称必须相等，否则判断扫描的仓位是否存在
		JSONArray items = mItems.getJSONObject(mSkuIndex).getJSONArray("items");
		for (int i = 0; i < items.size(); i++) {
			JSONObject binOjb = items.getJSONObject(i);
			String fixedBinNmae = StringUtil.getString(binOjb, "bin", "");
			if (bin.equalsIgnoreCase(fixedBinNmae)) {
				inCount();
				return;
			}
		}

		if (mBinList != null) {
			for (int i = 0; i < this.mBinList.size(); i++) {
				JSONObject binJsonObj = this.mBinList.getJSONObject(i);
				if (StringUtil.getBooleanValue(binJsonObj, "visibe", false)) {
					String element = StringUtil.getString(binJsonObj, "bin", "");
					if (bin.equalsIgnoreCase(element)) {
						inCount();
						return;
					}
				}
			}
		}

		// 调用CheckBin判断仓位是否存在
		List<Object> params = new ArrayList<Object>();
		params.add(bin);
		JustRequestUtil.post(ErpScatteredToBinActivity.this, "/app/wms/Pack/ItemCount.aspx#isAllowReturnValue=true",
				"CheckBin",
				params,
				new RequestCallBack() {
					@Override
					public void onSuccess(Object data, String msg) {
						inCount();
					}

					@Override
					public void onFailure(int retCode, String msg) {
						showToast(msg);
						setFocusAndSetText(binEdit, "");
					}
				});
	}

	/**
	 * Per-piece scanning without a box counts 1. With a box, or in normal mode, the number in the
	 * quantity field is used.
	 */
	private void inCount() {
		if (isByEach && !currentIsPack()) {
			checkQty(1);
		} else {
			checkQty(StringUtil.str2int(qtyEdit.getText().toString().trim()));
		}
	}

	/*是否扫描箱号*/
	private boolean currentIsPack() {
		return !TextUtils.isEmpty(mPackId);
	}

	/**
	 * Spreads allQty over the entry's lines in order, giving each line what it still needs. For
	 * example, needs of 4 and 6 with allQty 7 give {first: 4, second: 3}. The map is sent as
	 * "waves", keyed by wave_item_id, while "qty" is always the full allQty. Any amount beyond the
	 * total still needed is left out of the map.
	 */
	@SuppressWarnings("unchecked")
	private void submitGrid(final int allQty) {
		int remaining = allQty;
		Map<Integer, Integer> selectedMap = new HashMap<>();
		/*
		 * 对扫描的数量和grid所有选中的item进行计算并存储
		 */
		JSONArray items = mItems.getJSONObject(mSkuIndex).getJSONArray("items");
		JSONObject item = null;
		for (int i = 0; i < items.size(); i++) {
			item = items.getJSONObject(i);
			int itemQty = StringUtil.getIntValue(item, "qty", 0);
			int itemInCountQty = StringUtil.getIntValue(item, "incount_qty", 0);
			int itemPickQty = StringUtil.getIntValue(item, "picked_qty", 0);
			if (remaining + itemInCountQty + itemPickQty - itemQty >= 0) {
				int tempQty = itemQty - itemInCountQty - itemPickQty;
				remaining -= tempQty;
				selectedMap.put(item.getIntValue("wave_item_id"), tempQty);
			} else {
				if (remaining > 0) {
					selectedMap.put(item.getIntValue("wave_item_id"),
							remaining);
				}
				break;
			}
		}

		List<Object> params = new ArrayList<Object>();

		JSONObject tempObject = new JSONObject();
		//fromWarehouseType，从箱上架时为bin.1.add
		if (TextUtils.isEmpty(mPackId)) {//from sku waves
			tempObject.put("fromWarehouseType", mItems.getJSONObject(mSkuIndex).getJSONArray("items").getJSONObject(0).getString("type"));
		} else {
			tempObject.put("fromWarehouseType", "bin.1.add");
		}
		tempObject.put("bin", binEdit.getText().toString().trim());
		tempObject.put("fromPackId", mPackId);
		// When isPackToBin is set, the bin field's text is sent as skuId.
		String skuId = isPackToBin ? binEdit.getText().toString().trim() : StringUtil.getString(mItems.getJSONObject(mSkuIndex).getJSONObject("sku"), "Skuid", "");
		tempObject.put("skuId", skuId);
		tempObject.put("skuSn", mSkuSn);
		tempObject.put("qty", allQty);
		tempObject.put("wave_id", wave_id);
		tempObject.put("waves", JSON.toJSONString(selectedMap));
		tempObject.put("IsCheckProducedBatch", true);//检验生产批次
		if (mCurrentPatch != null) {
			tempObject.put("batch_id", StringUtil.getString(mCurrentPatch, "batch_id", ""));
			tempObject.put("produced_date", StringUtil.getString(mCurrentPatch, "produced_date", ""));
			tempObject.put("expiration_date", StringUtil.getString(mCurrentPatch, "expiration_date", ""));
			tempObject.put("supplier_id", StringUtil.getString(mCurrentPatch, "suppler_id", ""));
		}
		params.add(tempObject.toJSONString());

		postString("/app/wms/ToBin/ScatteredToBin.aspx#isAllowReturnValue=true",
				"ToBinJSON",
				params,
				new Handler(new Handler.Callback() {


					@Override
					public boolean handleMessage(Message msg) {
						// isPackToBin is cleared on every reply, success or not. A failed submit
						// shows the error and keeps the inputs, so the operator can retry.
						isPackToBin = false;
						AjaxInfo obj = (AjaxInfo) msg.obj;
						if (obj.IsSuccess) {
							playEnd(null, "上架成功");
							// The serial is recorded only now, so a failed submit does not block
							// scanning it again.
							if (!StringUtil.isEmpty(mSkuSn) && !mSnList.contains(mSkuSn)) {
								mSnList.add(mSkuSn);
							}
							if (skuQtyTxt != null) {
								skuQty = skuQty - allQty;
								skuQtyTxt.setText(String.valueOf(skuQty));
							}

							//检查不足、提交grid refresh
							sendSuccess(allQty);
							if (mTvSubPackQty != null) {
								mTvSubPackQty.setText("");//小包装数量清空
							}

							if (mTvLine != null) {
								mTvLine.setText("");//小包装数量清空
							}
							SubPackQty = 0;

							qtyEdit.setHint("");
							qtyEdit.setText("");
							isSkuSn = false;
							skuEdit.setText("");
							mPackId = "";

							// For an assigned sku the screen closes once its entry is full.
							// Otherwise the sku is prefilled again, and focus goes to the box, bin
							// or quantity field depending on the mode.
							if (isAssignSku) {
								if (mGridDone) {
									finish();
								} else {
									updateCurrentSkuInfo(false);
									skuEdit.setText(mAssignSkuId);
									if (isShowPack) {
										setFocusAndSetText(packEdit, "");
									} else if (isByEach) {
										setFocus(binEdit);
									} else {
										setFocus(qtyEdit);
									}
									if (isLockBin) {
										if (isByEach) {
											binEdit.selectAll();
										}
									} else {
										binEdit.setText("");
									}
								}
							} else {
								// A finished entry advances through nextSku, which may also end
								// the task. An unfinished one is refreshed, keeping the bin only
								// while it is locked.
								if (mGridDone) {//grid is done
									nextSku();
								} else {
									updateCurrentSkuInfo(false);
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

						} else {
							DialogJst.showError(mBaseActivity, obj.ErrorMsg, 3);
						}

						return true;
					}
				}));
	}


	/*
	 * 计算当次上架的数量是否已经大于当前items数量,并且缓存
	 */
	private void sendSuccess(int count) {
		int incount_qty = 0, qty = 0, picked_qty = 0;
		JSONArray items = mItems.getJSONObject(mSkuIndex).getJSONArray("items");
		for (int i = 0; i < items.size(); i++) {
			JSONObject item = items.getJSONObject(i);
			qty = StringUtil.getIntValue(item, "qty", 0);
			incount_qty = StringUtil.getIntValue(item, "incount_qty", 0);
			picked_qty = StringUtil.getIntValue(item, "picked_qty", 0);
			DebugLog.d(TAG, "sendSuccess: " + count + " / " + incount_qty + " / " + qty);
			/*
			 * 本次录入数+已经录入数-需要录入数
			 * 如果本次录入数量-需要录入数量小于0证明，则本次录入数量无法在当前item中录入完毕
			 */
			if (count + incount_qty + picked_qty - qty < 0) {
				item.put("incount_qty", count + incount_qty);
				mGridDone = false;
				break;
			} else {
				DebugLog.e(TAG, "sendSuccess: " + count + " / " + incount_qty + " / " + qty);

				//可以进行录入并将真正录入数量取出,累加记录当前已经录入数量
				count = count - (qty - incount_qty - picked_qty);
				item.put("incount_qty", qty - picked_qty);// 当前item已上架数量；
				mGridDone = true;
				if (!mSubmitList.contains(mSkuIndex)) {
					mSubmitList.add(mSkuIndex);
				}
				DebugLog.i(TAG, "sendSuccess: mGridDone is " + mGridDone);
			}
		}
	}

	/**
	 * On success mSubmitList is cleared, and the screen finishes after the completion dialog is
	 * dismissed. On failure the error is shown and the screen stays open.
	 */
	private void closeTask() {
		List<Object> params = new ArrayList<Object>();
		params.add(wave_id);
		postString(
				"/app/wms/ToBin/ScatteredToBin.aspx#isAllowReturnValue=true",
				"CloseScatteredToBinTask",
				params,
				new Handler() {
					public void handleMessage(Message msg) {
						AjaxInfo obj = (AjaxInfo) msg.obj;
						if (obj.IsSuccess) {
							mSubmitList.clear();

							playEnd(null, wave_id + " 已完成");
							Handler sendHandler = new Handler() {
								public void handleMessage(Message msg) {
									finish();
									overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
								}
							};

							DialogJst.sendShowMessage(mBaseActivity,
									"任务" + wave_id + " 已完成", sendHandler);
						} else {
							DialogJst
									.showError(mBaseActivity, obj.ErrorMsg, 3);
						}
					}
				});
	}

	/**
	 * 获取商品的默认储位,推荐储位
	 */
	private void getSkuBinInfoJson(String skuId, final boolean isInitSku) {

		List<Object> getSkuBinInfoJsonParams = new ArrayList<Object>();
		getSkuBinInfoJsonParams.add(false);
		getSkuBinInfoJsonParams.add(skuId);
		getSkuBinInfoJsonParams.add("");
		if (mType == TYPE_JINCANG) {//进仓上架，固定查询来源仓为in
			getSkuBinInfoJsonParams.add("in");
		} else if (mType == TYPE_BUHUO90) {//补货上架
			getSkuBinInfoJsonParams.add("bin.1.add");

		} else if (mType == TYPE_SANHUO) {//散货上架
			getSkuBinInfoJsonParams.add(mItems.getJSONObject(mSkuIndex).getJSONArray("items").getJSONObject(0).getString("type"));
		}

		getSkuBinInfoJsonParams.add(false);
		JustRequestUtil.post(ErpScatteredToBinActivity.this, "/app/wms/ToPack/ToBin.aspx",
				"GetSkuBinInfoJson",
				getSkuBinInfoJsonParams,
				new RequestCallBack<JSONObject>() {
					@Override
					public void onSuccess(JSONObject data, String msg) {
						try {
							if (data == null) {
								DialogJst.showError(mBaseActivity,
										"返回信息解析失败，请重新扫描商品。[GetSkuBinInfoJson]", 3);
								return;
							}

							defaultBin = data.getString("bin");//默认推荐仓位（可能为空）
							mBinList = data.getJSONArray("sku_bin_items");//仓位列表
							if (data.containsKey("sku_empty_bin")) {//添加空仓位
								mBinList.add(data.getJSONObject("sku_empty_bin"));
							}
							mfromPackQty = StringUtil.getIntValue(data, "fromPackQty", 0);
							showBinList();

						} catch (Exception e) {
							skuEdit.setText("");
							DialogJst.showError(mBaseActivity, e, 3);
						}

					}

					@Override
					public void onFailure(int retCode, String msg) {
						// Errors are shown unless the mode is TYPE_BUHUO90 without
						// WmsSimplifyPack. They are also skipped on the initial load of a
						// TYPE_SANHUO entry that is a purchase with free pick. Box mode always
						// returns focus to the box field.
						if (mType != TYPE_BUHUO90 || _WMSSetting.WmsSimplifyPack) {
							if (!isInitSku || (!isPurchase || !isAllowFreePick || mType != TYPE_SANHUO)) {
								DialogJst.showError(mBaseActivity, msg, 3);
							}
						}
						if (isShowPack) {
							setFocusAndSetText(packEdit, "");
						}
					}
				});
	}

	/**
	 * Builds one marked-up row per listed bin that is visible: an empty-bin tag, the bin type, the
	 * bold name and quantity, then any shortage, batch and frozen-stock parts. Entries without a
	 * "visibe" key count as visible here. The count shown beside the list includes hidden entries.
	 */
	private void showBinList() {
		binListTxt.setText("");
		String showEmptyBin = "";
		List<String> binInfoList = new ArrayList<>();
		List<BinItem> binItemList = new ArrayList<>();
		boolean hasFreezeBin = false;
		if (mBinList != null && mBinList.size() > 0) {
			for (int i = 0; i < mBinList.size(); i++) {
				JSONObject obj = mBinList.getJSONObject(i);
				if (obj.containsKey("bin") && StringUtil.getBooleanValue(obj, "visibe", true)) {
					showEmptyBin = StringUtil.getBooleanValue(obj, "isEmptyBin", false) ? "[空]" : "";

					String binType;
					// Only the first list entry can replace the recommended bin, and only when it
					// passes the visibility check, outside TYPE_BUHUO90 and without produced
					// batches.
					if (i == 0) {
						if (binText != null) {
							if (mType != TYPE_BUHUO90 && !_WMSSetting.EnableProducedBatch) {
								binType = obj.getString("bin");
								mRecommendBinInfo = binType;
								binText.setText(binType);//更新默认储位
							}
						}
					}

					binType = obj.getString("binType");//库存属性
					int freezeQty = 0;
					String freezeBinInCountStr = "";
					if (_WMSSetting.IsOpenWmsPackFreeze) {
						freezeQty = StringUtil.getIntValue(obj, "freezeQty");//冻结库存
						if (freezeQty > 0) {
							hasFreezeBin = true;
							freezeBinInCountStr = "<font size=\"3\" color=\"red\"> 冻结库存:" + freezeQty + "</font> ";
						}
					}

					// This local name hides the binText field, so the shortage check below uses
					// this.binText to reach the view.
					String binText = "<strong>" + obj.getString("bin") + "</strong>";

					int stockOutQty = 0;
					String stockOutStr = "";
					if (_WMSSetting.IsWavePreReduceStock) {
						stockOutQty = StringUtil.getIntValue(obj, "stockOutQty");//缺货数量
						if (stockOutQty > 0) {
							stockOutStr = "<font size=\"3\" color=\"red\">缺:" + stockOutQty + "</font> ";
							// A shortage on the bin currently shown as recommended is remembered
							// so updateCurrentSkuInfo can append it.
							if (this.binText.getText().toString().equalsIgnoreCase(obj.getString("bin"))) {

								mLackStockQty = "缺:" + obj.getString("stockOutQty");

							}
						}
					}

					// Bin types are labelled only with WmsSimplifyPack on. "Tran" and "Pack" get
					// their own tags, and any other non-empty type is shown as a picking bin.
					if (_WMSSetting.WmsSimplifyPack && !StringUtil.isEmpty(binType)) {
						if (binType.equals("Tran")) {
							binType = "[中转]";
						} else if (binType.equals("Pack")) {
							binType = "[存]";
						} else {
							binType = "[拣]";
						}
					} else {
						binType = "";
					}

					String batchInfoItem = "";
					if (_WMSSetting.EnableProducedBatch && _WMSSetting.EnableProducedBatchByBin) {
						String batchId = StringUtil.getString(obj, "batchId", "");
						if (batchId.length() > 0) {
							batchInfoItem = "<br/>"
									+ batchId
									+ " , "
									+ getEndDate(mItems.getJSONObject(mSkuIndex).getJSONObject("sku").getString("Skuid"), StringUtil.getString(obj, "created", "-"))
									+ "<br/>" +
									StringUtil.getString(obj, "supplierName", "-");
						}
					}
					if (StringUtil.isNotEmpty(batchInfoItem)) {
						batchInfoItem = batchInfoItem + " ";
					}

					binInfoList.add(showEmptyBin + binType + binText + "(" + obj.getString("qty") + ") " + stockOutStr + batchInfoItem + freezeBinInCountStr);
					binItemList.add(new BinItem(obj.getString("bin"), binInfoList.get(binInfoList.size() - 1)));
				}
			}
			binListTxt.setVisibility(View.GONE);
		} else {
			if (!StringUtil.isEmpty(defaultBin)) {
				binListTxt.setText("绑定仓位：" + defaultBin);
				binListTxt.setVisibility(View.VISIBLE);
			} else {
				binListTxt.setText("请自行选择仓位");
				binListTxt.setVisibility(View.VISIBLE);
			}
		}
		showTable(binItemList, hasFreezeBin);

		int showCount = (mBinList != null && !mBinList.isEmpty()) ? mBinList.size() : 0;//仓位个数
		this.moveInTxt.setText("(" + showCount + ")");
	}

	/**
	 * Rows whose text mentions a shortage are moved to the front, keeping their relative order.
	 * Batch-by-bin details or frozen stock need wider cells, so the table drops from 3 columns to
	 * 2.
	 */
	private void showTable(List<BinItem> list, boolean hasFreeze) {
		List<BinItem> shortSupplyList = new ArrayList<>();
		List<BinItem> freeBinList = new ArrayList<>();
		for (BinItem item : list) {
			if (item.desc.contains("缺")) {
				shortSupplyList.add(item);
			} else {
				freeBinList.add(item);
			}
		}

		int columnCount = 3;
		if ((_WMSSetting.EnableProducedBatch && _WMSSetting.EnableProducedBatchByBin) || hasFreeze) {
			columnCount = 2;
		}
		shortSupplyList.addAll(freeBinList);
		mBinTableView.setBinList(shortSupplyList, columnCount);
	}

	/**
	 * Offers the sku's batches that have a batch_id. Confirming a choice sets mCurrentPatch, shows
	 * it in the batch row, and hides every bin whose batch differs according to isSameBatch.
	 * Dismissing the dialog then continues the scan: to the sku or quantity field, or for serial
	 * and per-piece scans to the bin field or a direct submit when the bin is locked.
	 */
	private void showBatch() {
		try {
			JSONObject skuObj = mItems.getJSONObject(mSkuIndex).getJSONObject("sku");
			JSONArray batchItems = new JSONArray();
			if (skuObj.containsKey("batch") && skuObj.getJSONArray("batch") != null) {
				for (int i = 0; i < skuObj.getJSONArray("batch").size(); i++) {
					if (!StringUtil.isEmpty(StringUtil.getString(skuObj.getJSONArray("batch").getJSONObject(i), "batch_id", ""))) {
						batchItems.add(skuObj.getJSONArray("batch").getJSONObject(i));
					}
				}
				String[] itemTitle = new String[batchItems.size()];
				for (int i = 0; i < batchItems.size(); i++) {
					itemTitle[i] = JustSP.get().getBoolean("key_expiration_date", false) ?
							String.format("%s / %s / %s / %s",
									StringUtil.getString(batchItems.getJSONObject(i), "batch_id", ""),
									formatProductionBatch(StringUtil.getString(batchItems.getJSONObject(i), "produced_date", ""), true, ""),
									formatProductionBatch(StringUtil.getString(batchItems.getJSONObject(i), "expiration_date", ""), false, ""),
									StringUtil.getString(batchItems.getJSONObject(i), "supplier_name", ""))
							:
							String.format("%s / %s / %s",
									StringUtil.getString(batchItems.getJSONObject(i), "batch_id", ""),
									formatProductionBatch(StringUtil.getString(batchItems.getJSONObject(i), "produced_date", ""), true, ""),
									StringUtil.getString(batchItems.getJSONObject(i), "supplier_name", ""));
				}
				AlertDialog.Builder singlebutton = new AlertDialog.Builder(this);
				singlebutton.setTitle("请选择批次");
				index = 0;
				singlebutton.setSingleChoiceItems(itemTitle, 0, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// index starts at the preselected first item each time the dialog opens.
						index = which;
					}
				});

				singlebutton.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						JSONObject batch = null;
						if (mItems != null && mSkuIndex < mItems.size()) {
							batch = index < batchItems.size() ? batchItems.getJSONObject(index) : null;
						}
						batchInfoEdit.setText(JustSP.get().getBoolean("key_expiration_date", false) ?
								String.format("%s / %s / %s / %s",
										StringUtil.getString(batch, "batch_id", ""),
										formatProductionBatch(StringUtil.getString(batch, "produced_date", ""), true, ""),
										formatProductionBatch(StringUtil.getString(batch, "expiration_date", ""), false, ""),
										StringUtil.getString(batch, "supplier_name", ""))
								:
								String.format("%s / %s / %s",
										StringUtil.getString(batch, "batch_id", ""),
										formatProductionBatch(StringUtil.getString(batch, "produced_date", ""), true, ""),
										StringUtil.getString(batch, "supplier_name", ""))
						);
						batchInfoEdit.setTextSize(JustSP.get().getBoolean("key_expiration_date", false) ?
								14f : 16f);

						mCurrentPatch = batch;
						// 按所选批次刷新仓位的可见状态，再重新显示仓位列表
						if (mBinList != null) {
							for (int i = 0; i < mBinList.size(); i++) {
								// Each bin's own batch fields are copied under the names the
								// selected batch uses, so isSameBatch can compare the two objects
								// field by field.
								JSONObject tempBatch = new JSONObject();
								JSONObject bin = mBinList.getJSONObject(i);
								tempBatch.put("batch_id", StringUtil.getString(bin, "batchId", ""));
								tempBatch.put("produced_date", StringUtil.getString(bin, "created", ""));
								tempBatch.put("expiration_date", StringUtil.getString(bin, "expiration_date", ""));
								tempBatch.put("suppler_id", StringUtil.getIntValue(bin, "suppler_id", 0));

								if (isSameBatch(mCurrentPatch, tempBatch)) {
									bin.put("visibe", true);
								} else {
									bin.put("visibe", false);
								}
							}

							showBinList();
						}
					}
				});
				Dialog alert = singlebutton.create();
				alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface arg0) {
						if (StringUtil.isEmpty(mSkuSn) && !isByEach) {
							if (StringUtil.isEmpty(skuEdit.getText().toString())) {
								setNewFocus(skuEdit);
							} else {
								setNewFocus(qtyEdit);
							}
						} else {
							if (isLockBin && binEdit.getText().length() > 0) {
								checkQty(1);
							} else {
								setFocusAndSetText(binEdit, "");
								fillRecommendBinInfo();
							}
						}
					}
				});

				alert.show();
			} else {
				showToast("没有可选生产批次");
			}

		} catch (
				Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * Rules 0 and 1 match on batch_id and the formatted produced date. Rule 2 also requires the
	 * same suppler_id as an integer. Any other rule value matches nothing, which hides every bin
	 * after a choice.
	 */
	private boolean isSameBatch(JSONObject tempBatch, JSONObject currentBatch) {
		if (_WMSSetting.ProducedBatchWarehouseRules == 0 || _WMSSetting.ProducedBatchWarehouseRules == 1) {
			return TextUtils.equals(StringUtil.getString(tempBatch, "batch_id", ""), StringUtil.getString(currentBatch, "batch_id", ""))
					&& TextUtils.equals(formatProductionBatch(StringUtil.getString(tempBatch, "produced_date", ""), true, ""),
					formatProductionBatch(StringUtil.getString(currentBatch, "produced_date", ""), true, ""));
		} else if (_WMSSetting.ProducedBatchWarehouseRules == 2) {
			return TextUtils.equals(StringUtil.getString(tempBatch, "batch_id", ""), StringUtil.getString(currentBatch, "batch_id", ""))
					&& TextUtils.equals(formatProductionBatch(StringUtil.getString(tempBatch, "produced_date", ""), true, ""),
					formatProductionBatch(StringUtil.getString(currentBatch, "produced_date", ""), true, ""))
					&& StringUtil.getIntValue(tempBatch, "suppler_id", 0) == StringUtil.getIntValue(currentBatch, "suppler_id", 0);
		}

		return false;
	}

	/**
	 * 通过json获取箱号
	 *
	 * @param json
	 * @return
	 */
	private String getPackId(String json) {
		try {
			ScanModel scanModel = JSON.parseObject(json, ScanModel.class);
			return formatPackId(scanModel.pack_id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return formatPackId(json);
	}

	/*初始化大小包装集合*/
	private void initSkuPacketListMap() {
		List<String> idList = new ArrayList<>();
		SkuPackListMap.clear();
		mSubpackList.clear();
		SubPackIdList.clear();
		SubPackQtyList.clear();
		SubPackUnitList.clear();
		for (int i = 0; i < SkuPackList.size(); i++) {
			String subPackId = SkuPackList.getJSONObject(i).getString("SubPackId");
			idList.add(subPackId);
			JSONObject skuMap = SkuPackList.getJSONObject(i);
			SkuPackListMap.put(subPackId, skuMap);
		}
		JSONObject skuMap = null;
		if (SkuPackList != null &&
				SkuPackList.size() > 0) {

			for (int i = 0; i < SkuPackListMap.size(); i++) {
				skuMap = SkuPackListMap.get(idList.get(i));
				if (skuMap != null) {
					SubSkuModel subSkuModel = new SubSkuModel();
					SubPackIdList.add(StringUtil.getUpperCase(skuMap.getString("SubPackId")));
					SubPackQtyList.add(skuMap.getIntValue("SubPackQty"));
					SubPackUnitList.add(skuMap.getString("SubPackUnit"));
					subSkuModel.skuId = StringUtil.getUpperCase(skuMap.getString("SubPackId"));
					subSkuModel.qty = skuMap.getIntValue("SubPackQty");
					subSkuModel.Unit = skuMap.getString("SubPackUnit");
					mSubpackList.add(subSkuModel);
				}

			}
		}
	}

	/**
	 * 获取其他独立码
	 *
	 * @return
	 */
	private JSONArray getOtherSkuidsCodeArray() {
		JSONArray others = new JSONArray();
		if (currentSku != null && currentSku.containsKey("OtherSkuIds")) {
			try {
				JSONArray array = currentSku.getJSONArray("OtherSkuIds");
				for (int i = 0; i < array.size(); i++) {
					String code = array.getString(i).toUpperCase();
					others.add(code);
				}
			} catch (Exception e) {
				others = new JSONArray();
			}
		}
		return others;
	}

	/**
	 * Counts earlier entries that hold the very same sku object, compared by reference. After
	 * reBuildList this gives the entry's position among the lines split from one entry; for
	 * example, the third split entry gets index 2 and so batch 2.
	 */
	private int getBatchIndex(JSONObject skuObj) {
		int batchIndex = 0;
		for (int i = 0; i < mSkuIndex; i++) {
			if (mItems.getJSONObject(i).getJSONObject("sku") == skuObj) {
				batchIndex++;
			}
		}
		return batchIndex;
	}

	/**
	 * Sums qty minus incount_qty minus picked_qty over all lines in all entries whose sku_id
	 * equals the scanned SkuId exactly. For example, lines needing 4 and 6 give 10. Before a sku
	 * has been scanned or the task has loaded, QtyUtil.getLocalQtyMax stands in so the check does
	 * not block input.
	 */
	private int getCurrentSkuLeftQty() {
		if (mSkuInfo == null || mItems == null) {
			return QtyUtil.getLocalQtyMax();
		}

		int left = 0;

		JSONObject itemJsonObject;
		JSONArray subItems;
		JSONObject item;
		for (int i = 0; i < mItems.size(); i++) {
			itemJsonObject = mItems.getJSONObject(i);
			if (itemJsonObject == null) {
				continue;
			}
			subItems = itemJsonObject.getJSONArray("items");
			if (subItems == null) {
				continue;
			}
			for (int j = 0; j < subItems.size(); j++) {
				item = subItems.getJSONObject(j);
				if (item == null) {
					continue;
				}
				if (StringUtil.getString(item, "sku_id", "").equals(mSkuInfo.SkuId)) {
					left += StringUtil.getIntValue(item, "qty")
							- StringUtil.getIntValue(item, "incount_qty")
							- StringUtil.getIntValue(item, "picked_qty");
				}
			}
		}
		return left;
	}

	@Override
	public String getEachTag() {
		return "ON_SHELVES_EACH";
	}
}
