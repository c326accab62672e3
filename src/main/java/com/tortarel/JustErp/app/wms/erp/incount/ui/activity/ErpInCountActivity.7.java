package com.tortarel.JustErp.app.wms.erp.incount.ui.activity;

import android.os.Handler;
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
import com.tortarel.JustErp.lib.utils.CommonUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ErpInCountActivity extends ErpBaseActivity implements
		View.OnClickListener{

	private TextView totalTxt;
	private EditText qtyEdit;
	private EditText skuEdit;
	private JSONArray mPOItems = new JSONArray();
	private JSONObject mUnIoItems = new JSONObject();
	private JSONArray mScanItems = new JSONArray();
	/*入库清单的SKU信息集合*/
	private List<SkuInfo> mScanSkuInfoList = new ArrayList<>();
	
	/*动销商品集合*/
	private List<OnceSkusModel> mOnceSkusList = new ArrayList<>();
	
	/*货位集合*/
	private final HashMap<String, String> bins = new HashMap<>();
	private ProductViewV2 mProductView;
	private String mPOId;
	private List<SkuItem> mMenuList = new ArrayList<>();
	private ErpIncountListViewExAdapter mAdapter;
	

	private String OnceSkuIdBySub ="";
	private BigDecimal skuQty = BigDecimal.ZERO;
	private String mSn = "";
	private boolean isAdjust = false;
	//是否是多个sn码相同商品
	private boolean isInProduct = false;
	private boolean isScanSkuSn = false;
	private boolean isInputSn = false;
	BigDecimal total = BigDecimal.ZERO;
	
	/**
	 * Validates qty for skuId. On success it records qty in the given map; on failure it moves
	 * focus (sometimes clearing inputs) and returns false.
	 */
	private boolean checkQtyForSku(final Map<String,BigDecimal> skuQty,final String skuId,BigDecimal qty)
	{
		if (DecimalUtil.greaterThan(qty, StringUtil.MaxInputCount))
		{
			setFocus(qtyEdit);
			return false;
		}

		if (!isAdjust)
		{
			// Outside adjust mode the running total may not go negative, e.g. 5 scanned plus -7
			// gives -2 and is rejected, while plus -3 gives 2 and passes.
			if (DecimalUtil.smallerThanZero(checkScanQty(skuId, qty)))
			{
				return false;
			}
		}
		
		// With a purchase order, only positive quantities are checked for over-receipt. In
		// per-piece mode focus goes back to the SKU field, not the qty field.
		if (StringUtil.isNotEmpty(mPOId) && DecimalUtil.greaterThanZero(qty))
		{
			//检查是否超入
			if(!checkInEnabled(skuId, qty))
			{
				if(isByEach)
					setFocus(skuEdit);
				else
					setFocus(qtyEdit);
				
				return false;
			}
		}else
		
		//无采购单时，检查是否超入
		if(_WMSSetting.PurchaseinAutoin && _WMSSetting.OverInSetting.equalsIgnoreCase("not_allow")
				&& isDirectAllowInCount())
		{
			// Scanned so far plus this qty, e.g. 8 + 3 = 11, which is rejected against an unInput
			// of 10. A negative unInput disables this cap.
			final BigDecimal scan_qty = DecimalUtil.add(getScanSkuQty(skuId), qty);
			
			for(SkuInfo skuInfo : mScanSkuInfoList) {
				if(skuInfo.SkuId.equalsIgnoreCase(skuId)) {
					
					if((DecimalUtil.greaterAndEqualZero(skuInfo.unInput) && DecimalUtil.greaterThan(scan_qty, skuInfo.unInput))
							&& _WMSSetting.PurchaseinAutoin && _WMSSetting.OverInSetting.equalsIgnoreCase("not_allow"))
					{
						setErrorInfo("商品扫描数量["+scan_qty+"]已大于商品剩余未入库数量["+ skuInfo.unInput +"]");
						qtyEdit.setText("");
						// In per-piece or SN scanning, the rejected SN is taken back out of
						// sku_sns in every entry of this SKU, so it is not counted.
						if(isByEach || isScanSkuSn) {
							for(int i = 0; i < mScanItems.size(); i++) {
								JSONObject object = mScanItems.getJSONObject(i);
								if(object.getString("sku_id").equalsIgnoreCase(skuId)) {
									JSONArray result = object.getJSONArray("sku_sns");
									if(mSkuInfo != null && StringUtil.isNotEmpty(mSkuInfo.ScanSkuId)) {
										result.remove(mSkuInfo.ScanSkuId);
									}
								}
							}

							skuEdit.setText("");
							setFocus(skuEdit);
						} else
							setFocus(qtyEdit);
						
						return false;
					}
					else
					DecimalUtil.subtract(skuInfo.unInput, qty);
					break;
				}
			}
		}
		
		skuQty.put(skuId, qty);
		return true;
	}
	
	/**
	 * Loads bin locations. The reply carries either one "bins" string for the current SKU or a
	 * "skuItems" map keyed by SKU id. Only the first bin is kept, e.g. "A-01,B-02" becomes "A-01".
	 */
	private void getSkuBins(final String sku)
	{
		List<Object> params = new ArrayList<Object>();
		params.add(sku);
		
		post(getApplicationContext(), "/app/wms/InCount/InCount.aspx", "LoadSkuBins",params,new Handler(msg ->{
		    AjaxInfo ajax = ((AjaxInfo) msg.obj);
		    if (ajax.IsSuccess){

		        try{
		            if (ajax.Obj != null){
		                JSONObject jsonObj = (JSONObject) ajax.Obj;

		                if(jsonObj.containsKey("bins")){
		                    String bin = jsonObj.getString("bins");

		                    if(!StringUtil.isEmpty(bin)) {
		                        if(bin.contains(","))
		                            bin = bin.substring(0,bin.indexOf(","));
		                        // Keyed by mSkuInfo as it is when the reply arrives.
		                        bins.put(mSkuInfo.SkuId,bin);
		                    }
		                }else if(jsonObj.containsKey("skuItems"))
		                {
		                    JSONObject object1 = jsonObj.getJSONObject("skuItems");
		                    Iterator<Map.Entry<String, Object>> iterator  = object1.entrySet().iterator();
		                    while(iterator.hasNext()){
		                        Map.Entry<String, Object> entry = iterator.next();
		                        JSONObject object = (JSONObject) entry.getValue();
		                        String bin  = object.getString("bins");
		                        if(StringUtil.isEmpty(bin))
		                            continue;
		                        else if(bin.contains(","))
		                            bin = bin.substring(0,bin.indexOf(","));
		                        bins.put(entry.getKey(),bin);
		                    }
		                }
		            }
		            // gotoPrice runs on success and failure alike, but not when parsing throws.
		            gotoPrice();
		        }catch(Exception e){
		            e.printStackTrace();
		        }
		    }else {
		        gotoPrice();
		        DialogJst.showError(mBaseActivity, ajax.ErrorMsg, 3);
		    }
		    	
			// Returning false lets the Handler's own handleMessage run as well.
			return false;
		}));
	}
	
	/** 把扫描回来的sku 追加扫描项 */
	private void addScanItem(final String skuId,final String property,final BigDecimal qty,final String skuSn,final String pic,final String name)
	{
		JSONObject json = findItem(mScanItems, skuId);
		if(json == null) return;
		
		if(!StringUtil.isEmpty(property))
		{
			json.put("property", property);
		}
		if(DecimalUtil.notEqualToZero(qty))
		{
			json.put("qty", DecimalUtil.add(StringUtil.getBigDecimal(json, "qty"), qty));//数量
		}
		if(!StringUtil.isEmpty(pic))
		{
			json.put("pic", pic);//图片
		}
		if(!StringUtil.isEmpty(name))
		{
			json.put("name", name);//名称
		}
		if(!StringUtil.isEmpty(skuSn))
		{
			// Pack scans are stored as objects whose qty is taken from the first packInfo, or zero
			// without one. Other SNs go into sku_sns as plain strings, skipping duplicates.
			if(mSkuInfo != null && "packsn".equalsIgnoreCase(mSkuInfo.fromType)) {
				if(!(json.getJSONArray("pack_sns")).contains(skuSn)) {
					JSONObject pack = new JSONObject();
					BigDecimal packQTY = BigDecimal.ZERO;
					if (!CommonUtil.isEmptyList(mSkuInfo.packInfo)) {
						packQTY = mSkuInfo.packInfo.get(0).qty;
					}
					pack.put("skuId", skuId);
					pack.put("qty", packQTY);
					pack.put("packSn", skuSn);
					(json.getJSONArray("pack_sns")).add(pack);
				}
			} else if(mSkuInfo == null || !"packsn".equalsIgnoreCase(mSkuInfo.fromType)){
				if(!(json.getJSONArray("sku_sns")).contains(skuSn))
					json.getJSONArray("sku_sns").add(skuSn);
			}
		}

		// Production fields are overwritten only when the view has a value.
		if(!StringUtil.isEmpty(mProductView.getProducedDate()))
		{
			 json.put("producedDate", mProductView.getProducedDate());
		}
		if(!StringUtil.isEmpty(mProductView.getExpirationDate()))
		{
			 json.put("expirationDate", mProductView.getExpirationDate());
		}
		if(!StringUtil.isEmpty(mProductView.getBatchId()))
		{
			 json.put("batchId", mProductView.getBatchId());
		}

		//sn_code
		if(!StringUtil.isEmpty(mSn)) {
			if (!(json.getJSONArray("snCode")).contains(mSn)) {
				(json.getJSONArray("snCode")).add(mSn);
			}
		}

		/*
		    动销商品参数的设置

		*/
		if (!StringUtil.isEmpty(OnceSkuIdBySub) && DecimalUtil.greaterThanZero(qty)&&
				DecimalUtil.greaterThanZero(qty)) {
			// onceSkuList collects every once-sku record of this SKU, and it is stored as the
			// entry's OnceSkus.
			boolean isExisted = false;//判断动销商品编号集合中，是否有相同的商品
			List<OnceSkusModel> onceSkuList = new ArrayList<>();
			
			if (mOnceSkusList.size()>0) {
				for (int i = 0;i<mOnceSkusList.size();i++) {
			   		if (mOnceSkusList.get(i).onceSkuId.equalsIgnoreCase(OnceSkuIdBySub)
			   			) {
						OnceSkusModel model = new OnceSkusModel();
						model.onceSkuId = OnceSkuIdBySub;
						//动销商品操作数量
						model.qty = DecimalUtil.add(qty, mOnceSkusList.get(i).qty);
						model.skuId = skuId;
						mOnceSkusList.add(model);

			   			isExisted = true;
			   			break;
					}
				}

				if(!isExisted){
					OnceSkusModel model = new OnceSkusModel();
					model.onceSkuId = OnceSkuIdBySub;
					model.qty = qty;
					model.skuId = skuId;
					mOnceSkusList.add(model);
				}
				
				for (int i = 0; i < mOnceSkusList.size(); i++) {
					if (mOnceSkusList.get(i).skuId.equalsIgnoreCase(skuId)) {
						onceSkuList.add(mOnceSkusList.get(i));
					}
				}
				
			}else {
				//第一次，首次有动销商品的录入
				OnceSkusModel model = new OnceSkusModel();
				model.onceSkuId = OnceSkuIdBySub;
				model.qty = qty;
				model.skuId = skuId;
				mOnceSkusList.add(model);
				onceSkuList.add(model);
			}
			json.put("OnceSkus", onceSkuList);
		}
	}
	
	/**
	 * Returns the SKU's scanned qty plus qty. For a new SKU, findItem first appends a zero entry,
	 * so -1 comes back only when mScanItems is null.
	 */
	private BigDecimal checkScanQty(final String skuId,BigDecimal qty)
	{
		// In multi-batch mode only the new qty is checked, without the quantity already scanned.
		if(isInProduct) return qty;
		JSONObject json = findItem(mScanItems,skuId);
		if(json != null)
		{
			return DecimalUtil.add(StringUtil.getBigDecimal(json, "qty"), qty);
		}

		return DecimalUtil.toBigDecimal("-1");
	}
	
	/**
	 * Returns the scan entry for skuId, appending a new one when none matches, so calling it
	 * always has the side effect of adding the SKU to items. Returns null only when items is null.
	 * Each existing entry it returns gets a fresh "sort" timestamp.
	 */
	private JSONObject findItem(final JSONArray items,final String skuId) {
		SkuInfo skuInfo = null;
		for(SkuInfo info : mScanSkuInfoList) {
			if(info.SkuId.equalsIgnoreCase(skuId)) {
				skuInfo = info;
				break;
			}
		}
		if(items == null) return null;
		JSONObject json = new JSONObject();
		boolean productIsHave = false;
		int indexJson = 0;
		if (items.size() > 0) {
			for (int i = 0; i < items.size(); i++) {
				JSONObject productInforObject = items.getJSONObject(i);
				if (productInforObject.getString("sku_id").equalsIgnoreCase(skuId)) {
					//不支持多个相同商品又sn码，根据生产日期效期是否相同
					if (isInProduct) {
						// If either the view's or the entry's produced date is empty, the first
						// entry of this SKU is reused, whatever its batch.
						if (!StringUtil.isNotEmpty(mProductView.getProducedDate()) || !StringUtil.isNotEmpty(productInforObject.getString("producedDate"))) {
							productInforObject.put("sort", System.currentTimeMillis());
							return productInforObject;
						}
						//到效日期批次两个字段都不为空的判断
						if (!StringUtil.isEmpty(mProductView.getExpirationDate()) &&
								TextUtils.equals(mProductView.getExpirationDate(), productInforObject.getString("expirationDate")) &&
								TextUtils.equals(mProductView.getBatchId(), productInforObject.getString("batchId")) &&
								TextUtils.equals(mProductView.getProducedDate(), productInforObject.getString("producedDate")))
						{
							productInforObject.put("sort", System.currentTimeMillis());
							return productInforObject;
						} else if (TextUtils.equals(mProductView.getBatchId(), productInforObject.getString("batchId")) &&
								TextUtils.equals(mProductView.getProducedDate(), productInforObject.getString("producedDate"))) {
							productInforObject.put("sort", System.currentTimeMillis());
							return productInforObject;
						} else {
							// Remembers the last same-SKU entry with a different batch; it becomes
							// the template for a new batch entry below.
							indexJson = i;
							json = productInforObject;
						}
					}else {
						productInforObject.put("sort", System.currentTimeMillis());
						return productInforObject;
					}
				}
			}
		}
			
			// json is non-empty only when the SKU exists but no entry matched the current batch
			// and dates.
			if (isInProduct && json.size()>0) {
				JSONObject result = new JSONObject();
				for (int i = 0; i < items.size(); i++) {
					JSONObject productObject = items.getJSONObject(i);
					String productSkuId = productObject.getString("sku_id");
					
					if (TextUtils.equals(skuId, productSkuId)) {
						if (!StringUtil.isEmpty(mProductView.getExpirationDate()) &&
						TextUtils.equals(mProductView.getExpirationDate(), productObject.getString("expirationDate")) &&
						TextUtils.equals(mProductView.getBatchId(), productObject.getString("batchId")) &&
						TextUtils.equals(mProductView.getProducedDate(), productObject.getString("producedDate"))) {
						result = productObject;
						productIsHave = true;
						break;
						}

						if (TextUtils.equals(mProductView.getBatchId(), productObject.getString("batchId")) &&
								TextUtils.equals(mProductView.getProducedDate(), productObject.getString("producedDate"))) {
							result = productObject;
							productIsHave = true;
							break;
						}
						
					}

				}

				// The new batch entry shares the template's sku_sns, pack_sns and snCode arrays,
				// so an SN added through one entry shows in both.
				if (!productIsHave) {
					// 以同款商品的已有信息生成一条新批次的扫描项
					result.put("sku_id", skuId);
					result.put("name", json.getString("name"));
					result.put("pic", json.getString("pic"));
					result.put("property", json.getString("property"));
					result.put("sku_sns", json.getJSONArray("sku_sns"));
					result.put("pack_sns", json.getJSONArray("pack_sns"));
					result.put("sort", System.currentTimeMillis());
					result.put("batchId", mProductView.getBatchId());
					result.put("producedDate", mProductView.getProducedDate());
					if (!StringUtil.isEmpty(mProductView.getExpirationDate()))
						result.put("expirationDate", mProductView.getExpirationDate());

					result.put("IsEnableProductionBatch", skuInfo != null && skuInfo.IsEnableProductionBatch);
					result.put("ProductionBatchFormat", skuInfo != null ? skuInfo.ProductionBatchFormat : "");
					result.put("ShelfLife", skuInfo != null ? skuInfo.ShelfLife : 0);
					result.put("snCode", json.getJSONArray("snCode"));
					result.put("skuCode", skuInfo != null?skuInfo.SkuCode:"");
					result.put("iId", skuInfo!=null?skuInfo.getIId():"");

					// An entry with no batch and no produced date is turned into the new batch
					// entry: its qty moves over and it is removed. Otherwise the new batch starts
					// at zero, e.g. template qty 5 with batch "B1" leaves 5 on B1 and 0 on the new
					// batch.
					if (!StringUtil.isEmpty(mProductView.getExpirationDate()) &&
							TextUtils.isEmpty(json.getString("expirationDate"))&&
							TextUtils.isEmpty(json.getString("batchId"))&&
							TextUtils.isEmpty(json.getString("producedDate"))) {
						result.put("qty", StringUtil.getBigDecimal(json, "qty"));
						items.remove(indexJson);
					} else if (TextUtils.isEmpty(json.getString("batchId"))&&
							TextUtils.isEmpty(json.getString("producedDate"))) {
						result.put("qty", StringUtil.getBigDecimal(json, "qty"));
						items.remove(indexJson);
					} else {
						result.put("qty", BigDecimal.ZERO);
					}
					items.add(result);
				}
				return result;
			}else {
				// A fresh entry has empty name, pic and property and zero qty; addScanItem fills
				// these in afterwards.
				json = new JSONObject();
				json.put("sku_id", skuId);
				json.put("name", "");
				json.put("pic", "");
				json.put("property", "");
				json.put("qty", BigDecimal.ZERO);
				json.put("sku_sns", new JSONArray());
				json.put("pack_sns", new JSONArray());
				json.put("sort", System.currentTimeMillis());
				json.put("batchId", mProductView.getBatchId());
				json.put("producedDate", mProductView.getProducedDate());
				if(!StringUtil.isEmpty(mProductView.getExpirationDate()))
					json.put("expirationDate", mProductView.getExpirationDate());

				json.put("IsEnableProductionBatch", skuInfo != null && skuInfo.IsEnableProductionBatch);
				json.put("ProductionBatchFormat", skuInfo != null ? skuInfo.ProductionBatchFormat : "");
				json.put("ShelfLife", skuInfo != null ? skuInfo.ShelfLife : 0);
				json.put("snCode", new JSONArray());
				json.put("skuCode", skuInfo != null?skuInfo.SkuCode:"");
				json.put("iId", skuInfo!=null?skuInfo.getIId():"");

				items.add(json);
			}

		return json;
	}

	/**
	 * Rebuilds mMenuList from mScanItems. total includes every entry, but zero entries are always
	 * hidden, and negative ones are hidden unless adjusting. E.g. 3, 0 and -1 outside adjust mode
	 * give total 2 and one row.
	 */
	private void updateScanitemInfo() {

		try
		{
			SkuItem item = null;
			total = BigDecimal.ZERO;
			mMenuList.clear();

			for(int i = 0; i < mScanItems.size(); i++)
			{
				item = new SkuItem();
				JSONObject json = mScanItems.getJSONObject(i);
				item.name = json.getString("name");
				item.price = json.getString("price");
				item.bindBin = json.getString("bindSkuBin");
				item.properties = json.getString("property");
				item.skuId = json.getString("sku_id");
				item.qty = StringUtil.getBigDecimal(json, "qty");
				item.pic = json.getString("pic");
				item.sort = json.getLongValue("sort");
				item.snQty = json.getJSONArray("snCode").size();
				item.lackOrder = json.getIntValue("lackOrder");
				item.multiOrderQty = json.getIntValue("multiOrderQty");
				item.skuCode = json.getString("skuCode");
				item.batchInfo = showBatchInfo(json);
				item.iId = json.getString("iId");

				item.fastOrderCount = json.getIntValue("fastOrderCount");
				total = DecimalUtil.add(total, item.qty);
				if(!isAdjust)
				{
					if(DecimalUtil.smallerThanZero(item.qty)) continue;
				}

				if(DecimalUtil.equalToZero(item.qty)) continue;
				mMenuList.add(item);
			}

			String text = "入库清单（"+ DecimalUtil.getShowBigDecimal(total) +"）";
			totalTxt.setText(text);
			// Order comes from SkuItem's own comparison.
			Collections.sort(mMenuList);

			mAdapter.changeListData(getAdapterData(), bins, mPOItems, mUnIoItems, isInputSn, 0, true);
		}catch(Throwable e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Sums only the visible rows, so hidden negative entries make this differ from
	 * updateScanitemInfo, e.g. 3 instead of 2.
	 */
	private void updateTotal() {
		total = BigDecimal.ZERO;
		for(SkuItem item : mMenuList)
		{
			total = DecimalUtil.add(total, item.qty);
		}
		
		String text = "入库清单（"+ DecimalUtil.getShowBigDecimal(total) +"）";
		totalTxt.setText(text);
	}

}
