/*
 * Carries what the scanning screens know about one scanned SKU: codes, names, quantities, batch
 * and expiry data, bins, serial-number details, pack and sub-pack contents and supplier data. Some
 * values have two fields differing only in case (Name/name, IId/iId), and getName and getIId
 * choose between them. isFromPackSn gates getSinglePackItem, which returns pack contents only when
 * the pack-SN feature is on in WmsConfig and fromType is the pack-SN source.
 */
package com.tortarel.JustErp.app.wms.erp.inventorycount.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.tortarel.JustErp.app.wms.model.BinSkuItem;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.wms.SubPackModel;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TaskItemSkuInfoBean implements Serializable {

    /**
     * A fixed serialVersionUID keeps Java serialization from rejecting stored instances merely
     * because the class was recompiled; fields must still stay compatible.
     */
    private static final long serialVersionUID = 1L;

    public int InputSkuCodeType = 0;
    public String fromType;
    public String originScan = "";
    public String supplier_sku_id;
    public String srcScanTxt;
    public String IId;
    public String SkuId;
    public String NumSkuId;
    public String ProductionBatchFormat;
    public BigDecimal scanQty;
    public String SupplierName;
    public JSONArray skuCodeItems;
    public Object localTempData;
    public String ScanSkuId = "";
    public String Name = "";
    /**
     * A boxed Boolean starting at false, unlike the primitive isSn and IsSerialNumber flags below.
     */
    public Boolean IsSkuSN = false;
    public String sku_type = "";
    public String ExpirationDateFormat;
    public String BatchId;
    public BigDecimal Qty;
    public String SkuSnPackId;
    public String SkuSnBin;
    public String SkuSnStatus;
    public String SkuSnWhId;
    public String SkuSnSupplierName;
    public int SupplierId;
    public BigDecimal InQty;
    public String bindBin;
    public String bin;//库位
    public String scanBin;
    public String SkuCode;
    public boolean isInventory;
    public boolean IsSerialNumber;
    public String skuSn_bin;
    public String SerialNumberBin = "";
    /**
     * Starts as an empty list, as does batchInfoList, while the other list fields start null.
     */
    public ArrayList<String> skuSnsList = new ArrayList<>();
    public BigDecimal src_qty;
    public String supplier_i_id;
    public String iId;
    public String other_bin;
    public String production_licence;
    public String sales;
    public boolean isSn;
    public List<String> Labels;
    public List<String> OtherSkus;
    public float Price;
    public float Weight;
    public String brand;
    public String other_1;
    public String producedDate;
    public String otherBindBin;
    public List<TaskItemSkuInfoBean> items;
    public String market_price;
    public String pic;
    /**
     * Starts at -1, not zero, so a zero set later differs from the initial value.
     */
    public BigDecimal unInput = DecimalUtil.toBigDecimal("-1");//需要输入的数量
    public boolean IsEnableProductionBatch = false;//是否开启商品/条码批次号
    public int ShelfLife = 0;//保质期
    public String coId;
    public String SubPackId;
    public int SubPackQty;
    public String PropertiesValue;
    public ArrayList<SubPackModel> SubPacks;

    public boolean isFromPackSn() {
        // Both conditions must hold; the constant comes first in equals, so a null fromType gives
        // false instead of throwing.
        return WmsConfig.getInstance().getConfig().PackSkuSnActivated && FROM_TYPE.PACK_SN.equals(fromType);
    }

    public PackInfoBean getSinglePackItem() {
        if (!isFromPackSn()) {
            return null;
        }
        // Only the first pack entry is returned; a null or empty packInfo gives null, the same as
        // a source that is not pack-SN.
        if (packInfo != null && !packInfo.isEmpty()) {
            return packInfo.get(0);
        }
        return null;
    }

    public List<PackInfoBean> packInfo;
    public List<BinSkuItem> batchInfoList = new ArrayList<>();
    public String subPackUnit;
    public String EnableString;
    public int enabled;
    public String name;
    public String expirationDate;
    public String snType;
    public String sales_state;
    public String supplierCode;
    public HashMap<String, String> MultiSuppliers;

    public String getName() {
        // Prefers the lowercase name; TextUtils.isEmpty treats null and "" alike, so name null
        // with Name "Shirt" returns "Shirt".
        if (TextUtils.isEmpty(name)) {
            return Name;
        } else {
            return name;
        }
    }


    public String getIId() {
        // The reverse of getName: the capitalised IId wins and iId is the fallback, which may
        // itself be null.
        if (TextUtils.isEmpty(IId)) {
            return iId;
        } else {
            return IId;
        }

    }

    /**
     * One SKU and its quantity within a pack, as returned by getSinglePackItem.
     */
    public static class PackInfoBean implements Serializable {
        public String skuId;
        public BigDecimal qty;
    }

    /**
     * String values for fromType; PACK_SN is the value isFromPackSn compares against.
     */
    public interface FROM_TYPE {
        String SKU = "sku";
        String PACK_SN = "packsn";
    }
    public interface SN_TYPE {
        String P2D = "P2D";
    }
}
