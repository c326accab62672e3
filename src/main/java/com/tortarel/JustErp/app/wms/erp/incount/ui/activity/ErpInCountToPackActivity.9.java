package com.tortarel.JustErp.app.wms.erp.incount.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.customview.ProductViewV2;
import com.tortarel.JustErp.app.wms.erp.incount.adapter.ErpIncountListViewExAdapter;
import com.tortarel.JustErp.app.wms.model.OnceSkusModel;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.model.SkuItem;
import com.tortarel.JustErp.lib.logic.util.DialogJst;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ErpInCountToPackActivity extends ErpBaseActivity implements
		View.OnClickListener {
	private ProductViewV2 mProductView;
	private EditText skuEdit, qtyEdit;
	private TextView totalTxt;

	private JSONArray mPOItems = new JSONArray(); // 采购单货品信息
	private JSONObject mUnIoItems = new JSONObject(); // 采购单未入库货品信息
	private JSONArray mScanItems = new JSONArray(); // 本次扫描货品信息(按单放)
	private JSONArray mPackItems = new JSONArray(); // 本次扫描货品信息(按包放)
	private List<SkuInfo> mScanSkuInfoList = new ArrayList<SkuInfo>();
	private List<OnceSkusModel> mOnceSkusList = new ArrayList<OnceSkusModel>();
	// 储位
	private HashMap<String, String> bins = new HashMap<String, String>();
	private ErpIncountListViewExAdapter mAdapter;
	private List<SkuItem> mMenuList = new ArrayList<SkuItem>();
	private String OnceSkuIdBySub = "";
	private String mSn = "";

	private boolean isAdjust = false;
	private boolean isInProduct = false;// 生产日期识别
	private boolean isInputSn = false;
	BigDecimal total = BigDecimal.ZERO;

	/**
	 * 加载商品储位
	 *
	 */
	private void getSkuBins(final String skuId) {
		// Requests the bins for skuId; the reply either carries a single "bins" string or a
		// "skuItems" map of sku id to an object with its own "bins".
		List<Object> parameters = new ArrayList<Object>();
		parameters.add(skuId);
		post(getApplicationContext(), "/app/wms/InCount/InCount.aspx", "LoadSkuBins", parameters,
				new Handler(new Handler.Callback() {

					@SuppressWarnings("unchecked")
					@Override
					public boolean handleMessage(Message msg) {
						AjaxInfo info = (AjaxInfo) msg.obj;
						if (info.IsSuccess) {
							try {
								if (info.Obj != null) {
									JSONObject data = (JSONObject) info.Obj;
									if (data.containsKey("bins")) {
										// 单货品回调
										String result = data.getString("bins");
										if (!StringUtil.isEmpty(result)) {
											// 如果存在多储位，只取第1个
											if (result.contains(",")) {
												int start = 0;
												int end = result.indexOf(",");
												result = result.substring(
														start, end);
											}
											bins.put(mSkuInfo.SkuId, result);
										}
									} else if (data.containsKey("skuItems")) {
										// 批量回调
										JSONObject skuItems = data
												.getJSONObject("skuItems");
										for (Map.Entry<String, Object> entry : skuItems
												.entrySet()) {
											String key = entry.getKey();
											JSONObject skuItem = (JSONObject) entry
													.getValue();
											String result = skuItem
													.getString("bins");
											if (!StringUtil.isEmpty(result)) {
												// 如果存在多储位，只取第1个
												if (result.contains(",")) {
													int start = 0;
													int end = result
															.indexOf(",");
													result = result.substring(
															start, end);
												}
												bins.put(key, result);
											}
										}
									}
								}
								// gotoPrice runs on both success and failure, so the flow
								// continues even when no bin was loaded.
								gotoPrice();
							} catch (Exception e) {

								e.printStackTrace();
							}
						} else {
							gotoPrice();
							DialogJst.showError(mBaseActivity, info.ErrorMsg, 3);
						}
						return false;
					}
				}));
	}

	/**
	 * 更新list
	 *
	 */

	private void updateScanitemInfo() {
		try {
			total = BigDecimal.ZERO;
			mMenuList.clear();
			for (int i = 0; i < mScanItems.size(); i++) {
				SkuItem skuItem = new SkuItem();
				JSONObject item = mScanItems.getJSONObject(i);
				skuItem.name = item.getString("name");
				skuItem.price = item.getString("price");
				skuItem.properties = item.getString("property");
				skuItem.skuId = item.getString("sku_id");
				skuItem.qty = item.getBigDecimal("qty");
				skuItem.pic = item.getString("pic");
				skuItem.sort = item.getLongValue("sort");
				skuItem.snQty = item.getJSONArray("snCode").size();
				skuItem.lackOrder = item.getIntValue("lackOrder");
				skuItem.skuCode = item.getString("skuCode");
				skuItem.batchInfo = showBatchInfo(item);
				skuItem.iId = item.getString("iId");

				// The total counts every row, including rows hidden below. For qtys 3, -1 and 0
				// with isAdjust false, the title shows 2 but only the row with 3 is listed.
				total = DecimalUtil.add(total, skuItem.qty);
				// 允许调整或数量不为负，且数量不为零时显示
				if (isAdjust || !DecimalUtil.smallerThanZero(skuItem.qty)) {
					if (!DecimalUtil.equalToZero(skuItem.qty)) {
						mMenuList.add(skuItem);
					}
				}

			}
			totalTxt.setText("入库清单（" + DecimalUtil.getShowBigDecimal(total) + "）");
			Collections.sort(mMenuList);

			mAdapter.changeListData(getAdapterData(), bins, mPOItems,
					mUnIoItems, isInputSn, 0, isShowSkuCode());
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sums only the listed rows, so hidden negative rows are left out. This can differ from the
	 * total set by updateScanitemInfo.
	 */
	private void reflashTotal() {
		total = BigDecimal.ZERO;
		for (SkuItem skuItem : mMenuList) {
			total = DecimalUtil.add(total, skuItem.qty);
		}
		String ActivyTitle = "入库清单" + "（" + DecimalUtil.getShowBigDecimal(total) + "）";
		totalTxt.setText(ActivyTitle);
	}

	/**
	 * skuIds is comma separated. Each chosen PO line that still has quantity to receive is added
	 * with its remaining quantity.
	 */
	private void multiSkuChoiced(String skuIds) {
		if (StringUtil.isEmpty(skuIds)) {
			return;
		}
		List<String> skuIdList = new ArrayList<String>();
		Collections.addAll(skuIdList, skuIds.split(","));
		try {
			JSONArray tempList = new JSONArray();
			if (mPOItems.size() > 0) {
				for (int i = 0; i < mPOItems.size(); i++) {
					JSONObject poItem = mPOItems.getJSONObject(i);
					// The id match here is case sensitive. Lines with ioQty >= qty are skipped, so
					// fully received lines are never added.
					if (skuIdList.contains(poItem.getString("sku_id"))
							&& DecimalUtil.smallerThan(
									poItem.getString("ioQty"),
									poItem.getString("qty"))) {
						JSONObject item = new JSONObject();
						item.put("sku_id", poItem.getString("sku_id"));
						// 减去已入库数量
						item.put("qty", DecimalUtil.subtract(
								poItem.getString("qty"),
								poItem.getString("ioQty")));
						item.put("name", poItem.getString("name"));
						item.put("pic", poItem.getString("pic"));
						item.put("property", poItem.getString("properties_value"));
						item.put("iId", poItem.getString("i_id"));
						item.put("sku_sns", new JSONArray());
						item.put("pack_sns", new JSONArray());
						item.put("sort", System.currentTimeMillis());
						item.put("batchId", mProductView.getBatchId());
						item.put("producedDate", mProductView.getProducedDate());
						if (!StringUtil.isEmpty(mProductView.getExpirationDate()))
						item.put("expirationDate", mProductView.getExpirationDate());
						item.put("IsEnableProductionBatch", false);
						item.put("ProductionBatchFormat", "");
						item.put("ShelfLife", 0);
						item.put("snCode", new JSONArray());
						item.put("skuCode", poItem.getString("sku_code"));
						tempList.add(item);
					}
				}
			}
			if (!tempList.isEmpty()) {
				for (int i = 0; i < tempList.size(); i++) {
					// Existing rows are matched case-insensitively. Only the first matching row is
					// updated.
					if (isExistInScanItems(tempList.getJSONObject(i)
							.getString("sku_id"))) {
						for (int j = 0; j < mScanItems.size(); j++) {
							JSONObject item = mScanItems.getJSONObject(j);
							if (StringUtil.equalsIgnoreCase(tempList
									.getJSONObject(i).getString("sku_id"), item
									.getString("sku_id"))) {
								BigDecimal scanQty = item.getBigDecimal("qty");
								BigDecimal tempQty = tempList
										.getJSONObject(i)
										.getBigDecimal("qty");
								// The quantity is only raised to the remaining amount, never
								// summed or lowered. With remaining 6, a scanned 2 becomes 6 and a
								// scanned 8 stays 8.
								if (DecimalUtil.smallerThan(scanQty, tempQty)) {
									item.put("qty", tempQty);
								}
								break;
							}
						}
					} else {
						mScanItems.add(tempList.getJSONObject(i));
					}
				}
			}
			// 更新list
			total = BigDecimal.ZERO;
			mMenuList.clear();
			// Unlike updateScanitemInfo, every row is listed here, including zero and negative
			// quantities.
			for (int i = 0; i < mScanItems.size(); i++) {
				SkuItem skuItem = new SkuItem();
				JSONObject item = mScanItems.getJSONObject(i);
				skuItem.name = item.getString("name");
				skuItem.properties = item.getString("property");
				skuItem.skuId = item.getString("sku_id");
				skuItem.qty = item.getBigDecimal("qty");
				skuItem.pic = (item.getString("pic"));
				skuItem.sort = item.getLongValue("sort");
				skuItem.snQty = item.getJSONArray("snCode").size();
				skuItem.lackOrder = item.getIntValue("lackOrder");
				skuItem.skuCode = item.getString("skuCode");
				skuItem.iId = item.getString("iId");
				skuItem.batchInfo = showBatchInfo(item);
				total = DecimalUtil.add(total, skuItem.qty);
				mMenuList.add(skuItem);
			}
			String ActivyTitle = "入库清单" + "（" + DecimalUtil.getShowBigDecimal(total) + "）";
			totalTxt.setText(ActivyTitle);

			Collections.sort(mMenuList);
			mAdapter.changeListData(getAdapterData(), bins, mPOItems,
					mUnIoItems, isInputSn, 0, true);
			setFocusAndSetText(skuEdit, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Case-insensitive match on sku_id.
	 */
	private boolean isExistInScanItems(String skuId) {
		boolean exitItem = false;
		for (int i = 0; i < mScanItems.size(); i++) {
			JSONObject item = mScanItems.getJSONObject(i);
			if (StringUtil.equalsIgnoreCase(skuId, item.getString("sku_id"))) {
				exitItem = true;
				break;
			}
		}
		return exitItem;
	}



	private JSONObject addPackItem(String skuId, String property, BigDecimal qty) {
		JSONObject newItem = null;
		newItem = findItem(mPackItems, skuId, true);
		if (!StringUtil.isEmpty(property)) {
			newItem.put("property", property);
		}
		// A zero qty only touches the row, for example to create it or refresh its property,
		// without changing the count.
		if (DecimalUtil.notEqualToZero(qty) && newItem != null) {
			newItem.put("qty",
					DecimalUtil.add(StringUtil.getBigDecimal(newItem, "qty"), qty));
		}
		return newItem;
	}

	/**
	 * 添加货品信息到本地库
	 */
	private JSONObject addScanItem(String skuId, String property, BigDecimal qty, String skuSn, String pic, String name) {
		JSONObject newItem = null;
		newItem = findItem(mScanItems, skuId, true);
		if (newItem == null) return null;

		if (!StringUtil.isEmpty(property)) {
			newItem.put("property", property);
		}
		if (DecimalUtil.notEqualToZero(qty)) {
			newItem.put("qty",
					DecimalUtil.add(
							StringUtil.getBigDecimal(newItem, "qty"), qty));
		}

		if (!StringUtil.isEmpty(pic)) {
			newItem.put("pic", pic);
		}
		if (!StringUtil.isEmpty(name)) {
			newItem.put("name", name);
		}
		// Serial numbers are added once; a repeated scan of the same sn is ignored.
		if (!StringUtil.isEmpty(skuSn) && !newItem.getJSONArray("sku_sns").contains(skuSn)) {
			newItem.getJSONArray("sku_sns").add(skuSn);
		}

		if (!StringUtil.isEmpty(mProductView.getProducedDate())) {
			newItem.put("producedDate", mProductView.getProducedDate());
		}
		if (!StringUtil.isEmpty(mProductView.getExpirationDate())) {
			newItem.put("expirationDate", mProductView.getExpirationDate());
		}
		if (!StringUtil.isEmpty(mProductView.getBatchId())) {
			newItem.put("batchId", mProductView.getBatchId());
		}

		if (!StringUtil.isEmpty(mSn) && !newItem.getJSONArray("snCode").contains(mSn)) {
			newItem.getJSONArray("snCode").add(mSn);
		}

		// OnceSkus are recorded only while OnceSkuIdBySub is set and qty is positive.
		if (!StringUtil.isEmpty(OnceSkuIdBySub) && DecimalUtil.greaterThanZero(qty)) {
			// 当前货品的OnceSkus数组
			List<OnceSkusModel> oneSkuList = new ArrayList<OnceSkusModel>();
			// 组装OnceSkus信息
			if (mOnceSkusList.size() > 0) {
				boolean isExist = false;
				for (int i = 0; i < mOnceSkusList.size(); i++) {
					// A repeat of the same once-sku appends a new entry holding the running total
					// and keeps the old one. Existing 2 plus 3 adds an entry of 5.
					if (mOnceSkusList.get(i).onceSkuId.equalsIgnoreCase(OnceSkuIdBySub)) {
						isExist = true;
						OnceSkusModel sku = new OnceSkusModel();
						sku.onceSkuId = OnceSkuIdBySub;
						sku.qty = DecimalUtil.add(qty, mOnceSkusList.get(i).qty);
						sku.skuId = skuId;
						mOnceSkusList.add(sku);
						break;
					}
				}
				if (!isExist){
					OnceSkusModel sku = new OnceSkusModel();
					sku.onceSkuId = OnceSkuIdBySub;
					sku.qty = qty;
					sku.skuId = skuId;
					mOnceSkusList.add(sku);
				}
				// The row gets every entry whose skuId matches, compared case-insensitively.
				for (int j = 0; j < mOnceSkusList.size(); j++) {
					if (mOnceSkusList.get(j).skuId.equalsIgnoreCase(skuId)) {
						oneSkuList.add(mOnceSkusList.get(j));
					}
				}
			} else{
				OnceSkusModel sku = new OnceSkusModel();
				sku.onceSkuId = OnceSkuIdBySub;
				sku.qty = qty;
				sku.skuId = skuId;
				mOnceSkusList.add(sku);
				oneSkuList.add(sku);
			}
			newItem.put("OnceSkus", oneSkuList);
		}
		return newItem;
	}

	/**
	 * Returns the row in items for skuId. When isAdd is set it creates the row if missing. Null
	 * means items was null, or there was no match and isAdd was false.
	 */
	private JSONObject findItem(JSONArray items, String skuId, boolean isAdd) {
		JSONObject newItem = null;
		SkuInfo skuInfo = null;
		for (SkuInfo skuItem : mScanSkuInfoList) {
			if (skuItem.SkuId.equalsIgnoreCase(skuId)) {
				skuInfo = skuItem;
				break;
			}
		}
		if (items == null) {
			return null;
		}
		newItem = new JSONObject();

		boolean isExist = false;
		int position = 0;
		if (items.size() > 0) {
			for (int i = 0; i < items.size(); i++) {
				JSONObject item = items.getJSONObject(i);
				// sku ids compare case-insensitively here.
				if (item.getString("sku_id").toUpperCase().equals(skuId.toUpperCase())) {
					// 启动生产批号
					if (isInProduct && StringUtil.isNotEmpty(mProductView.getProducedDate()) && StringUtil.isNotEmpty(item.getString("producedDate"))) {
						// 生产日期+有效日期+批号都相等 || 生产日期+批号都相等
						if ((!StringUtil.isEmpty(mProductView.getExpirationDate()) && item.getString("batchId").equals(mProductView.getBatchId()) && item.getString("producedDate").equals(mProductView.getProducedDate()) && mProductView.getExpirationDate().equals(item.getString("expirationDate")))
								|| (item.getString("batchId").equals(mProductView.getBatchId()) && item.getString("producedDate").equals(mProductView.getProducedDate()))
								) {
							isExist = true;
							newItem = item;
							item.put("sort", System.currentTimeMillis());
							break;
						} else {
							// 记录最后一个同货品但批次不同的记录
							position = i;
							newItem = item;
						}
					} else {
						// Outside production-date mode, the first row with the same sku is reused
						// whatever its batch.
						isExist = true;
						newItem = item;
						item.put("sort", System.currentTimeMillis());
						break;
					}
				}
			}
		}
		if (!isExist) {
			if (isAdd) {
				// newItem is non-empty only when a same-sku row with a different batch was found
				// above.
				if (isInProduct && newItem.size() > 0) {
					// 用于判断是否合并同批号货品标识
					boolean isMerge = false;

					// 查找相同批号、相同生产日期（及相同有效期）的货品
					JSONObject createItem = new JSONObject();
					// 合并数量
					JSONObject mergeItem = createItem;
					String modifyQty = qtyEdit.getText().toString();
					int size = items.size();
					for (int j = 0; j < size; j++) {
						JSONObject item = items.getJSONObject(j);
						// This second search compares skuId case-sensitively.
						if (TextUtils.equals(skuId, item.getString("sku_id"))) {
							if (!StringUtil.isEmpty(mProductView.getExpirationDate()) && TextUtils.equals(mProductView.getExpirationDate(), item.getString("expirationDate"))
									&&  TextUtils.equals(mProductView.getBatchId(), item.getString("batchId"))  && TextUtils.equals(mProductView.getProducedDate(), item.getString("producedDate")) ||  TextUtils.equals(mProductView.getBatchId(), item.getString("batchId")) && TextUtils.equals(mProductView.getProducedDate(), item.getString("producedDate"))) {
								isMerge = true;
								mergeItem = item;
								break;
							}
						}
					}
					if (!isMerge) {
						// 不是同一批次货品-新增
						mergeItem.put("sku_id", skuId);
						mergeItem.put("name", newItem.getString("name"));
						mergeItem.put("pic", newItem.getString("pic"));
						mergeItem.put("property", newItem.getString("property"));
						mergeItem.put("sku_sns", newItem.getJSONArray("sku_sns"));
						mergeItem.put("sort", System.currentTimeMillis());
						mergeItem.put("batchId", mProductView.getBatchId());
						mergeItem.put("producedDate", mProductView.getProducedDate());
						if (!StringUtil.isEmpty(mProductView.getExpirationDate())) {
							mergeItem.put("expirationDate", mProductView.getExpirationDate());
						}
						mergeItem.put("IsEnableProductionBatch", skuInfo != null ? skuInfo.IsEnableProductionBatch : false);
						mergeItem.put("ProductionBatchFormat", skuInfo != null ? skuInfo.ProductionBatchFormat : "");
						mergeItem.put("ShelfLife", skuInfo != null ? skuInfo.ShelfLife : 0);
						mergeItem.put("snCode", newItem.getJSONArray("snCode"));
						mergeItem.put("skuCode", skuInfo != null ? skuInfo.SkuCode : "");
						mergeItem.put("iId", skuInfo != null ? skuInfo.getIId() : "");
						// If the template row had no batch and no produced date, its quantity
						// moves to the new batch row and the template is removed. Otherwise the
						// new row starts at 0.
						if ((!StringUtil.isEmpty(mProductView.getExpirationDate()) && TextUtils.isEmpty(newItem.getString("expirationDate")) && TextUtils.isEmpty(newItem.getString("batchId")) && TextUtils.isEmpty(newItem.getString("producedDate")))
								|| (TextUtils.isEmpty(newItem.getString("batchId")) && TextUtils.isEmpty(newItem.getString("producedDate")))) {
							// getIntValue reads the quantity as an int.
							mergeItem.put("qty", newItem.getIntValue("qty"));
							//移除相同sku_id 但无生产日期 无批号 无有效期的货品
							items.remove(position);
						} else {
							mergeItem.put("qty", 0);
						}
						items.add(mergeItem);
					}
					newItem = mergeItem;
				} else {
					// A blank row with qty 0 is appended. The caller fills in qty, name and the
					// other fields.
					newItem = new JSONObject();
					newItem.put("sku_id", skuId);
					newItem.put("name", "");
					newItem.put("pic", "");
					newItem.put("property", "");
					newItem.put("qty", 0);
					newItem.put("sku_sns", new JSONArray());
					newItem.put("sort", System.currentTimeMillis());
					newItem.put("batchId", mProductView.getBatchId());
					newItem.put("producedDate", mProductView.getProducedDate());
					if (!StringUtil.isEmpty(mProductView.getExpirationDate())) {
						newItem.put("expirationDate", mProductView.getExpirationDate());
					}
					newItem.put("IsEnableProductionBatch", skuInfo != null ? skuInfo.IsEnableProductionBatch : false);
					newItem.put("ProductionBatchFormat", skuInfo != null ? skuInfo.ProductionBatchFormat : "");
					newItem.put("ShelfLife", skuInfo != null ? skuInfo.ShelfLife : 0);
					newItem.put("snCode", new JSONArray());
					newItem.put("skuCode", skuInfo != null ? skuInfo.SkuCode : "");
					newItem.put("iId", skuInfo != null ? skuInfo.getIId() : "");
					items.add(newItem);
				}

			} else {
				newItem = null;
			}
		}
		return newItem;
	}

}
