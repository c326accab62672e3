package com.tortarel.JustErp.app.wms.erp.incount.ui.activity;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.customview.ProductViewV2;
import com.tortarel.JustErp.app.wms.customview.WeightInputView;
import com.tortarel.JustErp.app.wms.erp.incount.adapter.ErpIncountListViewExAdapter;
import com.tortarel.JustErp.app.wms.model.BatchIdListModel;
import com.tortarel.JustErp.app.wms.presenters.instore.MinLifecyclePresent;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.SkuUtil;
import com.tortarel.JustErp.lib.utils.CommonUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ErpInCountToPackActivity extends ErpBaseActivity implements
		View.OnClickListener {
	private EditText skuEdit, qtyEdit, mPriceEdit;
	private ProductViewV2 mProductView;
	private WeightInputView mWeightInputView;
	private TextView skuTxt;
	private JSONArray mPOItems = new JSONArray();
	private JSONArray mScanItems = new JSONArray();
	private ErpIncountListViewExAdapter mAdapter;
	private TextView subPackQtyText;

	private String mPOId;
	private Set<Object> mSkuSNList = new HashSet<Object>();
	private List<SkuInfo> mScanSkuInfoList = new ArrayList<>();

	private int mSupplierId = 0;
	private JSONArray mTempBatchInfoList = new JSONArray();// 批次码
	private HashMap<String, String> bins = new HashMap<String, String>();

	private int firstScan = 0;// 第一次扫描，0，初始化值；1，商品编码；2，条码/序列号
	private BigDecimal skuQty = BigDecimal.ZERO;// 扫描数量
	private String mSn = "";// 记录序列号值
	private boolean isInByPO = false; // 按采购单入库
	private boolean isAllowMix = false; // 允许混商品扫描
	private boolean isAdjust = false; // 允许负数量
	private boolean isInProduct = false; // 入库启用生产
	private boolean isScanSkuSn = false; // 是否是唯一码
	private boolean isEndDate = false;
	private boolean isInputSn = false; // 入库扫序列号
	private boolean isNeedSn = false;// 是否需要补充序列号
	private boolean isChecked = false;
	private boolean isDefaultNum = false;
	private boolean recordPrice = true;
	private RelativeLayout layout_sn_check, layout_input_sn;
	private EditText et_input_sn;
	private MinLifecyclePresent minLifecyclePresent;
	private EditText etMinLifecycle;

	/**
	 * 处理扫描到的商品信息，包括混行检查、特殊规则（唯一码、批次、序列号等）、自动加入扫描列表，
	 * 并根据扫描结果引导用户输入数量、生产批次、序列号、价格等。
	 *
	 * @param skuInfo   扫描到的商品信息对象
	 * @param qty       扫描或默认的数量
	 * @param scanSkuId 扫描的实际条码/唯一码
	 */
	private void checkSkuInfo(SkuInfo skuInfo, String scanSkuId, BigDecimal qty) {
		// 采购单内商品校验（仅采购入库校验）
		if (isInByPO && StringUtil.isNotEmpty(mPOId)
				&& !CommonUtil.isEmptyList(mPOItems)) {
			boolean isContain = false;
			// When over-receipt is "allow" and out-of-list SKUs are permitted, any SKU passes
			// without checking mPOItems.
			if (WmsConfig.getInstance().getConfig().PurchaseInOverInbSetting.equalsIgnoreCase("allow")
					&& WmsConfig.getInstance().getConfig().PurchaseInAllowOutSku) {
				isContain = true;
			} else if (!skuInfo.isCombine()) {
				for (int i = 0; i < mPOItems.size(); i++) {
					if (StringUtil.getString(mPOItems.getJSONObject(i), "sku_id").equalsIgnoreCase(skuInfo.SkuId)) {
						isContain = true;
						break;
					}
				}
			} else {
				// A combine passes only when every child SKU is found in the PO items. Each child
				// found lowers totalCount once, so 3 children with 2 found leaves 1 and the scan
				// is rejected.
				int totalCount = skuInfo.items.size();
				for (SkuInfo sku : skuInfo.items) {
					for (int m = 0; m < mPOItems.size(); m++) {
						if (StringUtil.getString(mPOItems.getJSONObject(m), "sku_id").equalsIgnoreCase(sku.SkuId)) {
							totalCount--;
							break;
						}
					}
				}
				if (totalCount == 0) {
					isContain = true;
				}
			}
			if (!isContain) {
				DialogJst.showError(mBaseActivity, "该单据不包含此商品", 3);
				skuEdit.setText("");
				return;
			}
		}

		// 未入库数量未知且不允许超入时，先加载数据
		if (DecimalUtil.equalTo(skuInfo.unInput, -1)
				&& _WMSSetting.PurchaseinAutoin && !isInByPO
				&& _WMSSetting.OverInSetting.equalsIgnoreCase("not_allow")
				&& !isDirectAllowInCount()) {
			// An unInput of -1 means the remaining quantity has not been loaded. This call stops
			// here after requesting it.
			loadData(skuInfo.SkuId, skuInfo, scanSkuId, qty);
			return;
		}

		// 允许混行，或批次混行校验通过
		boolean isMix = false;
		// && binds tighter than ||, so checkSkuBatchMix passing on its own also sets isMix. When
		// isMix stays false the method ends with no message.
		if (isAllowMix && (!_WMSSetting.EnableProducedBatch || isAllowMultipleBatchByBin())
				|| checkSkuBatchMix(skuInfo)) {
			isMix = true;
		}
		if (isMix) {
			mSkuInfo = skuInfo;
			skuTxt.setText(scanSkuId);

			// 唯一码
			isScanSkuSn = !WmsConfig.getInstance().getConfig().IsSkuSnSimple && mSkuInfo.isSkuSn();

			// 强制唯一码入库必须唯一码
			if (WmsConfig.getInstance().getConfig().SkuSnActivated
					&& SkuUtil.isInvalidByInMustScanSn(mSkuInfo) && !isScanSkuSn && !isInputSn) {
				showToast("商品开启了唯一码，入库必须录入唯一码/序列号");
				setFocusAndSetText(skuEdit, "");
				return;
			}
			// 强制唯一码/序列号，且未扫描唯一码
			if (!WmsConfig.getInstance().getConfig().IsHybridScanSkuIdAndSn
					&& (SkuUtil.isInvalidByInMustScanSn(mSkuInfo) || firstScan == 2) && !isScanSkuSn && !isInputSn) {
				showToast("请扫描唯一码");
				setFocusAndSetText(skuEdit, "");
				return;
			}
			
			// 首次扫描设置
			if (!WmsConfig.getInstance().getConfig().IsHybridScanSkuIdAndSn
					&& firstScan == 1 && isScanSkuSn) {// 扫描商品编码后，不能扫唯一码
				showToast("唯一码和商品编码不能混扫，请扫描商品编码");
				setFocusAndSetText(skuEdit, "");
				return;
			}
			// The first accepted scan fixes the mode for the whole session. The mode is 2 for
			// unique-code or serial scans unless IsSkuSnSimple is set, otherwise 1. Editing
			// quantities in the list is turned off from then on.
			if (firstScan == 0) {
				firstScan = (isScanSkuSn || skuInfo.isSn || skuInfo.IsSerialNumber && isInputSn)
						&& !WmsConfig.getInstance().getConfig().IsSkuSnSimple ? 2 : 1;
				mAdapter.setCanEditNum(false);
			}

			// 计算数量
			int defaultNum = 1;
			// 写入扫描明细的唯一码，非唯一码时为空
			String itemSn = scanSkuId;

			// 处理唯一码/批号等逻辑，实际入库数量 qty
			if (isScanSkuSn || skuInfo.isSn || isByEach) {
				// With box packing on, one scan counts as SubPackQty units, so SubPackQty 12 gives
				// qty 12. Otherwise qty is 1, or the stored per-piece count when isDefaultNum is
				// set and the scan is neither a unique code nor a serial.
				if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && skuInfo.SubPackQty > 0) {
					defaultNum = skuInfo.SubPackQty;
				} else {
					defaultNum = isScanSkuSn || skuInfo.isSn || !isDefaultNum ? 1
						: StringUtil.toInt(mSp.getString("warehouseEntryZhuJianCount"), 1);
				}
				qty = BigDecimal.valueOf(defaultNum);
				if (isScanSkuSn) {
					// Each unique code is counted once per session. Scanning the same code again
					// returns with no message.
					if (mSkuSNList.contains(scanSkuId)) {
						return;
					} else {
						mSkuSNList.add(scanSkuId);
					}
				} else {
					itemSn = "";
				}
				// A scanQty above 1 carried by the SKU replaces the per-piece default.
				if (DecimalUtil.greaterThan(skuInfo.scanQty, 1)) {
					qty = skuInfo.scanQty;
				}
			} else {
				if (DecimalUtil.greaterThanZero(skuInfo.scanQty)) {
					qty = skuInfo.scanQty;
				}
				itemSn = "";
			}
			// 记录商品库位
			if (!bins.containsKey(mSkuInfo.SkuId)
					&& !StringUtil.isEmpty(skuInfo.bin)) {
				bins.put(mSkuInfo.SkuId, skuInfo.bin);
			}

			// 加入扫描明细（如果是套装，则按照套装的子商品进行添加）
			if ("combine".equalsIgnoreCase(skuInfo.sku_type) && skuInfo.items != null) {
				for (SkuInfo item : skuInfo.items) {
					addScanItem(item.SkuId, item.PropertiesValue, BigDecimal.ZERO, "", item.pic, skuInfo.getName());
					addPackItem(item.SkuId, item.PropertiesValue, BigDecimal.ZERO);
				}
			} else {
				addScanItem(mSkuInfo.SkuId, skuInfo.PropertiesValue, BigDecimal.ZERO, itemSn, skuInfo.pic, skuInfo.getName());
				addPackItem(mSkuInfo.SkuId, skuInfo.PropertiesValue, BigDecimal.ZERO);
			}

			// 箱规数量显示
			if (_WMSSetting.ProducedBatchSkuPack && skuInfo.SubPackQty > 0) {
				if (!isByEach) {
					skuEdit.setText(skuInfo.SkuId);
					if (!skuInfo.IsEnableProductionBatch) {
						mProductView.init(false);
					}
					if (!scanSkuId.equalsIgnoreCase(skuInfo.SkuId)) {
						subPackQtyText.setVisibility(View.VISIBLE);
						subPackQtyText.setText("X " + skuInfo.SubPackQty);
					}
				}
			} else {
				subPackQtyText.setVisibility(View.GONE);
				subPackQtyText.setText("");
			}

			// 生产日期问题提示（生成批次问题提示）
			String speakMsg = "";
			if (isInProduct && !skuInfo.IsEnableProductionBatch) {
				speakMsg = "生产批次未开启";
				showToast(speakMsg);
			}

			// 是否是需要手动录入生成批次
			if (mSkuInfo.IsEnableProductionBatch && isInProduct
					&& StringUtil.isEmpty(mProductView.getBatchId())) {
				skuQty = qty;
				// 是否强制采集序列号
				if (isInputSn && skuInfo.IsSerialNumber && !isScanSkuSn) {
					isNeedSn = true;
				}
				
				// PO lines with a batch_id for this SKU are collected. Exactly one match fills the
				// batch view automatically. Zero or several matches leave the view open for manual
				// entry.
				if (!mPOItems.isEmpty()) {
					mTempBatchInfoList.clear();
					int size = 0;
					String batchId = "";
					String producedDate = "";
					String expirationDate = "";
					for (int i = 0; i < mPOItems.size(); i++) {
						if (StringUtil.isNotEmpty(mPOItems.getJSONObject(i)
								.getString("batch_id"))
								&& mPOItems.getJSONObject(i)
										.getString("sku_id")
										.equalsIgnoreCase(mSkuInfo.SkuId)) {
							batchId = mPOItems.getJSONObject(i).getString(
									"batch_id");
							producedDate = StringUtil.getBatchDate(mPOItems
									.getJSONObject(i).getString("produced_date"));
							expirationDate = StringUtil
									.getBatchDate(mPOItems.getJSONObject(i)
											.getString("expiration_date"));
							mSupplierId = mPOItems.getJSONObject(i).getIntValue(
									"supplier_id");
							BatchIdListModel bildModel = new BatchIdListModel();
							bildModel.batch_id = batchId;
							bildModel.produced_date = producedDate;
							bildModel.expiration_date = expirationDate;
							bildModel.supplier_id = mSupplierId;
							bildModel.isByPo = true;
							bildModel.status = "Confirmed";
							mTempBatchInfoList.add(bildModel);
							size++;
						}
					}
					if (size == 1) {
						mProductView.initWithValue(batchId, producedDate,
								expirationDate, mSupplierId, "");
						final String finalProducedDate = producedDate;
						// Runs 100 ms later, after initWithValue has set the batch dates.
						mProductView.postDelayed(new Runnable() {
							@Override
							public void run() {
								minLifecyclePresent.calculateMinLifecycle(isEndDate, etMinLifecycle == null ? "" : etMinLifecycle.getText().toString().trim(), finalProducedDate);
							}
						}, 100);


						// This condition is the exact negation of the isMix test above, now run
						// with the batch filled in from the PO. If it fails, the flow stops before
						// asking for quantity or serial.
						if ((!isAllowMix || _WMSSetting.EnableProducedBatch && !isAllowMultipleBatchByBin())
								&& !checkSkuBatchMix(mSkuInfo)) {
							return;
						}
						// 采集序列号
						if (isNeedSn) {
							layout_input_sn.setVisibility(View.VISIBLE);
							layout_sn_check
									.setVisibility(isChecked ? View.VISIBLE
											: View.GONE);
							setFocus(et_input_sn);
						} else {
							goQty(skuQty);
						}
					} else {
						mProductView.init(true);
					}
				} else {
					mProductView.init(true);
				}
			} else if (isInputSn && skuInfo.IsSerialNumber && !isScanSkuSn) { // 录入序列号
				mProductView.init(false);
				layout_input_sn.setVisibility(View.VISIBLE);
				layout_sn_check.setVisibility(isChecked ? View.VISIBLE
						: View.GONE);
				setFocus(et_input_sn);
			} else {
				if (isInputSn && !skuInfo.IsSerialNumber && !"combine".equalsIgnoreCase(skuInfo.sku_type) && !skuInfo.isSkuSn()) {
					showToast("序列号未开启");
					speak("序列号未开启");
					setFocusAndSetText(skuEdit, "");
					return;
				}
				mProductView.init(false);
				goQty(qty);
			}

			if (checkQualitySpeak(mSkuInfo.SkuId)) {
				// [P500] is inserted only when a message already exists, to separate the two
				// spoken parts.
				speakMsg += StringUtil.isEmpty(speakMsg) ? getString(R.string.need_check_quality)
						: "[P500]" + getString(R.string.need_check_quality);
			}
			if (StringUtil.isNotEmpty(speakMsg)) {
				final String finalSpeakMsg = speakMsg;
				skuEdit.postDelayed(new Runnable() {
					@Override
					public void run() {
						speak(finalSpeakMsg);
					}
				}, 100);
			}
		}
	}

	/**
	 * 验证扫描数量是否超出入库限制
	 */
	private void checkQty(BigDecimal qty) {
		
		// Quantities are collected per SKU. Nothing is added to the scan list unless every SKU,
		// including every combine child, passes.
		Map<String, BigDecimal> skuQty = new HashMap<>();
		boolean checkQtyForSku = true;
		if ("combine".equalsIgnoreCase(mSkuInfo.sku_type) && mSkuInfo.items != null) {
			for (SkuInfo sku : mSkuInfo.items) {
				checkQtyForSku = checkQtyForSku(skuQty, sku.SkuId,
						DecimalUtil.multiply(qty, sku.src_qty));
				if (!checkQtyForSku)
					return;
			}
		} else {
			checkQtyForSku = checkQtyForSku(skuQty, mSkuInfo.SkuId, qty);
		}

		if (!checkQtyForSku)
			return;

		// 加入扫描明细
		for (Map.Entry<String, BigDecimal> entry : skuQty.entrySet()) {
			addScanItem(entry.getKey(), "", entry.getValue(), "", "", "");
			addPackItem(entry.getKey(), "", entry.getValue());
		}

		// When no bin is recorded for this SKU, bins are fetched first. Otherwise the flow goes
		// straight to pricing.
		if (!bins.containsKey(mSkuInfo.SkuId)) {
			getSkuBins(mSkuInfo.SkuId);
		} else {
			gotoPrice();
		}
	}

	/**
	 * 录入价格
	 *
	 */
	private void gotoPrice() {
		// With recordPrice on, the flow waits for the price field. priceEnter then stores the
		// price and resets the UI.
		if (recordPrice) {
			setFocusAndSetTextNoDelay(mPriceEdit, "");
			return;
		}
		updateScanitemInfo();

		operateEndUIRevert();
	}

	private void operateEndUIRevert() {
		// 回复初始化
		isNeedSn = false;
		mWeightInputView.getEditor().setText("");
		qtyEdit.setHint("");
		mSn = "";
		subPackQtyText.setText("");
		mPriceEdit.setText("");
		setFocus(qtyEdit, false);
		// In serial input mode with a serial entered, focus goes back to the serial field and the
		// SKU field is kept. Further serials then go to the same SKU.
		if (isInputSn && !StringUtil.isEmpty(et_input_sn.getText().toString())) {
			qtyEdit.setText("");
			et_input_sn.setText("");
			setFocus(et_input_sn, true);
		} else {
			if (isByEach) {
				// In per-piece mode with a default count, qtyEdit keeps its value for the next
				// scan.
				if (!isDefaultNum) {
					qtyEdit.setText("");
				}
			} else {
				qtyEdit.setText("");
			}
			skuEdit.setText("");
			et_input_sn.setText("");
			setFocus(skuEdit, true);
			mProductView.init(false);
		}
		checkLimitNumDialog();
		playEnd();
	}

	private void priceEnter(String price) {
		JSONObject jo = findItem(mScanItems, mSkuInfo.SkuId, true);
		jo.put("price", price);
		updateScanitemInfo();

		operateEndUIRevert();
	}

	/**
	 * 检查指定商品的入库数量是否合法，包括负数、最大值、采购单超收、未入库数量等
	 */
	private boolean checkQtyForSku(Map<String, BigDecimal> skuQty, String skuId, BigDecimal qty) {
		// 入库数量负数校验
		if (!isAdjust && DecimalUtil.smallerThanZero(qty)) {
			showToast("入库数量需要在0~1亿之间");
			setFocus(qtyEdit);
			return false;
		}
		// 入库数量最大值校验
		if (DecimalUtil.greaterThan(qty, StringUtil.MaxInputCount)) {
			setFocus(qtyEdit);
			return false;
		}
		// 采购单超收校验
		if (StringUtil.isNotEmpty(mPOId) && DecimalUtil.greaterThanZero(qty)) {
			if (!checkInEnabled(skuId, qty, false)) {
				if (isByEach) {
					setFocus(skuEdit);
				} else {
					setFocus(qtyEdit);
				}
				return false;
			}
		} else if (_WMSSetting.PurchaseinAutoin && _WMSSetting.OverInSetting.equalsIgnoreCase("not_allow")
				&& !isDirectAllowInCount()) {
			// 剩余未入库数量校验
			BigDecimal scanQty = DecimalUtil.add(getScanSkuQty(skuId), qty);
			for (SkuInfo skuInfo : mScanSkuInfoList) {
				if (skuInfo.SkuId.equalsIgnoreCase(skuId)) {
					if (DecimalUtil.greaterAndEqualZero(skuInfo.unInput)
							&& DecimalUtil.greaterThan(scanQty, skuInfo.unInput)
							&& _WMSSetting.PurchaseinAutoin
							&& _WMSSetting.OverInSetting.equalsIgnoreCase("not_allow")) {
						setErrorInfo("商品扫描数量[" + scanQty + "]已大于商品剩余未入库数量[" + skuInfo.unInput + "]");
						qtyEdit.setText("");
						// In per-piece or unique-code mode, the current scanned code is removed
						// from the row's sku_sns.
						if (isByEach || isScanSkuSn) {
							for (int i = 0; i < mScanItems.size(); i++) {
								JSONObject json = mScanItems.getJSONObject(i);
								if (json.getString("sku_id").equalsIgnoreCase(skuId)) {
									JSONArray snArrayList = json.getJSONArray("sku_sns");
									if (mSkuInfo != null && StringUtil.isNotEmpty(mSkuInfo.ScanSkuId)) {
										snArrayList.remove(mSkuInfo.ScanSkuId);
									}
								}
							}
							skuEdit.setText("");
							setFocus(skuEdit);
						} else {
							setFocus(qtyEdit);
						}
						return false;
					} else {
						DecimalUtil.subtract(skuInfo.unInput, qty);
					}
					break;
				}
			}
		}
		// Only a SKU that passes every check is recorded in the map.
		skuQty.put(skuId, qty);
		return true;
	}

}
