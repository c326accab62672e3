/*
 * Holds the scan state for one inventory-count entry: a bin, a pack id, scanned SKUs and
 * serial-number collections. initCheck fills any null collection with an empty one. clear and
 * validCheck use those collections without null checks, so initCheck must run first on a fresh or
 * deserialized instance. removeSnInfo drops the serial-number entries of one SKU.
 */
package com.tortarel.JustErp.app.wms.erp.inventorycount.model;

import com.tortarel.JustErp.app.wms.model.SkuScanList;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InventoryCountItemCacheBean implements Serializable {

    public String bin;
    public String packId;
    public SkuScanList skuScanList;
    public Set<Object> skuSnSet;
    public Set<Object> packSnSet;
    public List<SkuSnEntity> mSnList;
    public List<SkuSnEntity> mPackSnList;


    public void removeSnInfo(SkuInfo bean) {
        if (bean == null) {
            return;
        }
        try {
            if (mSnList == null || mSnList.isEmpty()) {
                return;
            }
            // The loop runs backwards so removing index i cannot shift an unchecked entry into a
            // slot already passed; going forward, two adjacent matches at 0 and 1 would leave the
            // second one in place.
            for (int i = mSnList.size() - 1; i >= 0; i--) {
                if (StringUtil.equals(bean.SkuId, mSnList.get(i).sku_id)) {
                    mSnList.remove(i);
                }
            }
        } catch (Throwable e) {
            // Any Throwable is printed and swallowed, so the caller never learns of a failure and
            // the list may stay partly pruned.
            e.printStackTrace();
        }
    }

    public void initCheck() {
        if (skuScanList == null) {
            skuScanList = new SkuScanList();
        }
        if (skuSnSet == null) {
            skuSnSet = new HashSet<>();
        }
        if (packSnSet == null) {
            packSnSet = new HashSet<>();
        }
        if (mSnList == null) {
            mSnList = new ArrayList<>();
        }
        if (mPackSnList == null) {
            mPackSnList = new ArrayList<>();
        }
    }

    public void clear() {
        bin = null;
        packId = null;
        // skuScanList gets a fresh instance, while the other collections are emptied in place.
        skuScanList = new SkuScanList();
        // Throws NullPointerException if initCheck has not filled these collections first.
        skuSnSet.clear();
        packSnSet.clear();
        mSnList.clear();
        mPackSnList.clear();
    }

    public boolean validCheck() {
        // Valid only with a non-empty bin and at least one scanned SKU; skuScanList must be
        // non-null here.
        return StringUtil.isNotEmpty(bin) && !skuScanList.getSkuList().isEmpty();
    }
}
