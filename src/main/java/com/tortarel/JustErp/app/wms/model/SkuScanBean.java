/*
 * Extends the scanned-SKU list with supplier details, the SKU currently in focus, and a BinBean
 * whose items are searched by SKU id. The isCheckMix flag is fixed when the object is built and
 * decides whether getSnSku returns a map. reset clears the inherited list first and then this
 * class's own state. getSnSku and getSkuQty both walk the inherited list to build their maps.
 */
package com.tortarel.JustErp.app.wms.model;

import com.tortarel.JustErp.app.wms.erp.incount.model.BinBean;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.utils.CommonUtil;

import java.math.BigDecimal;
import java.util.HashMap;

public class SkuScanBean extends SkuScanList {
    public SkuInfo activeSkuInfo;
    public boolean activeIsP2DSn;
    public int supplierId;
    public String supplierName;
    public BinBean binBean = new BinBean();
    /**
     * Final, so changing the configuration later does not affect an existing bean.
     */
    private final boolean isCheckMix;

    public SkuScanBean(boolean isCheckMix) {
        this.isCheckMix = isCheckMix;
    }

    /**
     * Reads the mixed-scan setting once. When IsHybridScanSkuIdAndSn is true, isCheckMix becomes
     * false, and getSnSku then always builds its map.
     */
    public SkuScanBean() {
        this(!WmsConfig.getInstance().getConfig().IsHybridScanSkuIdAndSn);
    }


    @Override
    public void reset(boolean clearSnList) {
        super.reset(clearSnList);
        supplierId = 0;
        supplierName = null;
        activeSkuInfo = null;
        activeIsP2DSn = false;
        binBean = new BinBean();
    }

    public boolean isContainsSku(String skuId) {
        return getSkuItem(skuId) != null;
    }

    /**
     * Case-insensitive linear search over the bin items that returns the first match, or null when
     * none matches.
     */
    public BinBean.BinSkuItem getSkuItem(String skuId) {
        for (BinBean.BinSkuItem item : binBean.items) {
            if (StringUtil.equalsIgnoreCase(item.sku_id, skuId)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns null when mix checking is on and the list is not serial-managed. Otherwise it maps
     * each serial to its SkuId, and a serial seen twice keeps the later entry's SkuId.
     */
    public HashMap<String, String> getSnSku() {
        if (isCheckMix && !isSkuSn()) {
            return null;
        }

        HashMap<String, String> snSkuMap = new HashMap<>();
        for (SkuInfo skuInfo : getSkuList()) {
            if (CommonUtil.isEmptyList(skuInfo.skuSnsList)) {
                continue;
            }
            for (String skuSn : skuInfo.skuSnsList) {
                snSkuMap.put(skuSn, skuInfo.SkuId);
            }
        }
        return snSkuMap;
    }

    /**
     * Sums Qty per SkuId across entries. The first time an id appears, map.get yields null, so
     * DecimalUtil.add receives null there. For example, entries A:2 and A:3 give A=5. Keys are
     * compared with exact case, unlike getSkuItem.
     */
    public HashMap<String, BigDecimal> getSkuQty() {
        HashMap<String, BigDecimal> skuQtyMap = new HashMap<>();
        for (SkuInfo skuInfo : getSkuList()) {
            skuQtyMap.put(skuInfo.SkuId, DecimalUtil.add(skuQtyMap.get(skuInfo.SkuId), skuInfo.Qty));
        }
        return skuQtyMap;
    }




}
