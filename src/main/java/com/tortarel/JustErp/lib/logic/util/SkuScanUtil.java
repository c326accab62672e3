/*
 * Collects the goods scanned in one session. Each appended SkuInfo is kept both in an ordered list
 * and in mSkuInfoMap keyed by SkuId; a repeat SkuId is merged into the first entry by adding
 * quantities. The first item decides whether the session is serial-number based, and in that mode
 * each scanned code is recorded in the entry's skuSnsList. The getters turn these entries into
 * totals and SKU/serial maps, and buildAllIn folds the remaining counts in SkuListMap back into
 * the same list and map.
 */
package com.tortarel.JustErp.lib.logic.util;

import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SkuScanUtil {
	public boolean isSkuSn;
	public String Msg = null;
	public int SupplierId = 0;
	public int wh_id = -9000;
	public String Bin = null;
	public String UserString1 = null;
	public String UserString2 = null;
	public int UserInt1 = 0;

    public SkuInfo activeSkuInfo = null;

	private List<SkuInfo> skuInfos = new ArrayList<SkuInfo>();// 货品列表
	public Map<String, SkuInfo> mSkuInfoMap = new HashMap<String, SkuInfo>();// 货品列表//SkuMap
	public List<String> SkuList = new ArrayList<String>();// 货品列表
	public Map<String, Integer> SkuListMap = new HashMap<String, Integer>();// 货品列表//0:剩余数量

	public boolean verifyEnable(String userCode) {
		// Outside serial mode a repeat is always allowed. In serial mode a code is rejected if it
		// equals the ScanSkuId of an entry already in the list.
		if (!isSkuSn) {
			return true;
		}// 非唯一码时，成功
		for (int i = 0; i < skuInfos.size(); i++) {
			if (skuInfos.get(i).ScanSkuId.equals(userCode))
				return false;
		}
		return true;
	}

	/**
	 * @return 所有货品的数量合计
	 */
	public int getSumQty() {
		int sum = 0;
		for (int i = 0; i < this.skuInfos.size(); i++) {
			sum = sum + DecimalUtil.getIntValue(this.skuInfos.get(i).Qty);
		}
		return sum;
	}

	public List<SkuInfo> getSkuInfos() {
		return skuInfos;
	}

	/*
	 * Pos : 从 0 开始的下标
	 */
	public boolean removeSkuInfo(int pos) {
		// Removes the entry from both the list and the map so they stay in step. A pos at or past
		// the end returns false.
		if (skuInfos != null && skuInfos.size() > pos) {
			SkuInfo skuInfo = skuInfos.get(pos);
			skuInfos.remove(pos);
			mSkuInfoMap.remove(skuInfo.SkuId);
			return true;
		}
		return false;
	}

	/**
	 * @param skuInfo
	 * @return 是否成功
	 */
	public boolean appandSkuInfo(SkuInfo skuInfo) {
		// An empty list lets the new item set the mode, so the mode can change only after every
		// entry has been removed.
		if (skuInfos.size() == 0) {
			isSkuSn = skuInfo.IsSkuSN;
		} else if (isSkuSn != skuInfo.IsSkuSN) {
			Msg = "唯一码和非唯一码不能混合扫，请确认!";
			return false;
		}
		// A repeat SkuId only updates the stored entry's Qty through DecimalUtil.add. The passed
		// object is not kept, so later changes to it do not reach the list.
		if (mSkuInfoMap.containsKey(skuInfo.SkuId)) {
			mSkuInfoMap.get(skuInfo.SkuId).Qty = DecimalUtil.add(mSkuInfoMap.get(skuInfo.SkuId).Qty, skuInfo.Qty);
		} else {
			mSkuInfoMap.put(skuInfo.SkuId, skuInfo);
			skuInfos.add(skuInfo);
		}
		// The scanned code goes into skuSnsList of the stored entry, which must already be a
		// non-null list.
		if (skuInfo.IsSkuSN)
			mSkuInfoMap.get(skuInfo.SkuId).skuSnsList.add(skuInfo.ScanSkuId);

		return true;
	}

	public int getQty(String skuId) {
		int qty = 0;
		// An unknown SkuId gives 0.
		if (mSkuInfoMap.containsKey(skuId)) {
			qty = DecimalUtil.getIntValue(this.mSkuInfoMap.get(skuId).Qty);
		}
		return qty;
	}

	 public HashMap<String, String> getSnSku(){
		 HashMap<String, String> hashMap = new HashMap<String,String>();
		 // Both serial maps return null outside serial mode. This one maps each recorded serial to
		 // its SkuId.
		 if (!this.isSkuSn) return null;
		 for (Map.Entry<String, SkuInfo> m : mSkuInfoMap.entrySet()) {
			 if (m.getValue().skuSnsList != null && m.getValue().skuSnsList.size() != 0) {
				 for (String sn : m.getValue().skuSnsList)
					 hashMap.put(sn, m.getKey());
			 }
		 }
		 return hashMap;
	 }
	 public HashMap<String, String> getSkuSn(){
		 HashMap<String, String> hashMap = new HashMap<String,String>();
		 if (!this.isSkuSn) return null;
		 // The map is keyed by SkuId, so put overwrites and each SKU keeps only the last serial in
		 // its list.
		 for (Map.Entry<String, SkuInfo> m : mSkuInfoMap.entrySet()) {
			 if (m.getValue().skuSnsList != null && m.getValue().skuSnsList.size() != 0) {
				 for (String sn : m.getValue().skuSnsList)
					 hashMap.put(m.getKey(), sn);
			 }
		 }
		 return hashMap;
	 }

	/**
	 * @return 货号/数量
	 */
	public HashMap<String, Integer> getSkuQty() {
		HashMap<String, Integer> hashMap = new HashMap<String, Integer>();
		for (Map.Entry<String, SkuInfo> m : mSkuInfoMap.entrySet()) {
			hashMap.put(m.getKey(), DecimalUtil.getIntValue(m.getValue().Qty));
		}
		return hashMap;
	}

	/**
	 * @param scanSkuId
	 *            扫描器Id，非货品编码Id
	 * @return 第一个匹配的货品，没有则为 null
	 */
	public SkuInfo getSkuInfoFirst(String scanSkuId) {
		// Matches on the scanner code, ignoring case. The result is null for an empty code or when
		// no entry matches.
		Object obj =  this.getSkuInfo(scanSkuId, true);
		if (obj == null)
			return null;
		return (SkuInfo) obj;
	}

	/**
	 * @param scanSkuId
	 * @param first
	 *            是否只拿第一个，有人多货品编码共用一个扫描Id
	 * @return SkuInfo|List<SkuInfo>
	 */
	@SuppressWarnings("unchecked")
	private Object getSkuInfo(String scanSkuId, boolean first) {
		// With first true the result is a SkuInfo or null; with first false and a non-empty code
		// it is a List, empty when nothing matches. Entries with an empty ScanSkuId never match.
		if (StringUtil.isEmpty(scanSkuId))
			return null;
		List<SkuInfo> skuis = null;
		if (!first)
			skuis = new ArrayList<SkuInfo>();
		for (SkuInfo itemInfo : skuInfos) {

			if (StringUtil.isEmpty(itemInfo.ScanSkuId)) {
				continue;
			}
			if (itemInfo.ScanSkuId.equalsIgnoreCase(scanSkuId)) {
				if (first)
					return itemInfo;
				skuis.add(itemInfo);
			}
		}
		return skuis;
	}

	/**
	 *
	 * 创建包含并集skus 前提：未扫的sku不在已扫的sku中
	 */
	public void buildAllIn() {
		// Entries with 0 remaining are skipped. Each other count is added with DecimalUtil.add to
		// the Qty of the list entry with the same SkuId (ignoring case), or to a new SkuInfo
		// appended to the list. For example, a remaining 3 for an entry holding 2 is combined into
		// that entry's Qty.
		for (Map.Entry<String, Integer> m : SkuListMap.entrySet()) {
			if (m.getValue() == 0)
				continue;
			SkuInfo ite = null;
			for (SkuInfo skuInfo : skuInfos) {
				if (skuInfo.SkuId.equalsIgnoreCase(m.getKey())) {
					ite = skuInfo;
					break;
				}
			}
			if (ite == null) {
				ite = new SkuInfo();
				this.skuInfos.add(ite);
			}
			// Setting SkuId from the map key and putting the entry back keeps mSkuInfoMap in step
			// with the list, also for new entries.
			ite.SkuId = m.getKey();
			ite.Qty = DecimalUtil.add(ite.Qty, m.getValue());
			this.mSkuInfoMap.put(m.getKey(), ite);
		}
	}

}
