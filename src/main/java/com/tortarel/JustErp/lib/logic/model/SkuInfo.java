/*
 * Carries one SKU as read from server responses and scans, with many alternative spellings of the
 * same data such as name/Name and iId/IId, which the getters resolve. Pack-serial behaviour
 * depends on two things together: the global WmsConfig flag PackSkuSnActivated and this object's
 * fromType. getSinglePackItem uses that pair to decide whether packInfo is used. SKU-serial checks
 * are either the raw IsSkuSN flag or a decision delegated to SkuUtil.
 */
package com.tortarel.JustErp.lib.logic.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.wms.SubPackModel;
import com.tortarel.JustErp.lib.logic.util.SkuUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SkuInfo implements Serializable {
    private static final long serialVersionUID = 1;

    public interface SN_TYPE {

        String P2D = "P2D";
    }

    /**
     * Values for fromType; isFromPackSn compares against PACK_SN only.
     */
    public interface FROM_TYPE {
        String SKU = "sku";
        String PACK_SN = "packsn";
    }

    public String SkuId;
    public String bin;
    /**
     * Both spellings can be filled; getIId prefers IId and falls back to this one.
     */
    public String iId;
    public String IId;
    public boolean IsSerialNumber;
    public String SerialNumberBin = "";
    public String SkuSnBin;
    public String skuSn_bin;
    public String scanBin;
    public String bindBin;
    public String other_bin;
    public String otherBindBin;
    public String coId;
    public String other_1;

    public String ProductionBatchFormat;
    public String ExpirationDateFormat;
    public int SupplierId;
    public String SupplierName;
    public HashMap<String, String> MultiSuppliers;
    public String SkuSnPackId; //组装批次模式，描述该序列号的拣货批次号
    public String SkuSnWhId; //组装批次模式，描述该序列号的仓库id
    public String SkuSnSupplierName; //供应商名称
    public String SkuSnStatus; //组装批次模式，状态
    public String sales;
    public String sales_state;
    public String production_licence;
    public String BatchId;
    public int SubPackQty; //拆零转换率
    public String SubPackId;//子包条码

    public String supplier_i_id;
    public String supplier_sku_id;
    public String supplierCode;
    public BigDecimal unInput = DecimalUtil.toBigDecimal("-1");
    public int enabled;
    public float Weight;
    public String ScanSkuId = "";
    public String NumSkuId;
    public String Name = "";
    /**
     * Both name fields start as ""; getName picks between them.
     */
    public String name = "";
    public String PropertiesValue;
    public float Price;
    public List<String> OtherSkus;
    public String market_price;
    public BigDecimal InQty;
    public BigDecimal Qty;
    public String expirationDate;
    public String producedDate;
    public String brand;
    public Boolean IsSkuSN = false;
    public String sku_type = "";
    public List<SkuInfo> items;
    public ArrayList<String> skuSnsList = new ArrayList<>();//存储商品条码及相关批次条码
    public JSONArray skuCodeItems;//存储一个skuId对应多商商品条码
    public boolean isInventory; //标识是否盘点
    public Object localTempData;//存放客户端临时会用到的数据对象
    public boolean isSn; //标识是否SNsku
    public int InputSkuCodeType ;//0-扫描商品SkuId、1-商品条码自动匹配SkuId、2-用户选择SkuId
    public String SkuCode;//商品条码（国标码）
    public String originScan = "";//实际输入值、仅非商品sku时会赋值【此处不最准、请以ScanSkuId为准】
    public List<String> Labels;//PC标签设置属性

    /**
     * Returns name unless it is null or empty, otherwise Name. For example, name "" and Name "Tee"
     * gives "Tee". Name may itself be empty or null, and is then returned as is.
     */
    public String getName() {
        if(TextUtils.isEmpty(name)){
            return Name;
        }else{
            return name;
        }
    }

    /**
     * Same fallback as getName. With IId null and iId "A01" the result is "A01"; IId wins whenever
     * it has text.
     */
    public String getIId() {
        if(TextUtils.isEmpty(IId)){
            return iId;
        }else{
            return IId;
        }
    }

    public String pic;
    public String srcScanTxt;//导入模版名称

    public BigDecimal src_qty;//单据
    public BigDecimal scanQty;//已扫
    public String EnableString;

    /**
     * Requires both the global PackSkuSnActivated switch and fromType equal to "packsn". The
     * constant is the receiver of equals, so a null fromType simply yields false.
     */
    public boolean isFromPackSn(){ return WmsConfig.getInstance().getConfig().PackSkuSnActivated&&FROM_TYPE.PACK_SN.equals(this.fromType);}

    public String  fromType ;//作用于PackSn，来源："sku"表示从WiqRdc查询,"packsn"表示从SnTrace查询
    public ArrayList<SubPackModel> SubPacks;//子包信息
    public String subPackUnit;

    public List<PackInfoBean> packInfo;//包装组成

    /**
     * Returns null unless isFromPackSn holds and packInfo has at least one entry; otherwise only
     * the first component is returned and any others are ignored.
     */
    public PackInfoBean getSinglePackItem(){
        if(!isFromPackSn()) return null;
        if(packInfo!=null&&!packInfo.isEmpty()) return packInfo.get(0);
        return null;
    }

    /**
     * One component of packInfo: the contained SKU id and its quantity.
     */
    public static class PackInfoBean
    {
        public String skuId;
        public BigDecimal qty;
    }

    /**
     * Keeps Object's identity hash, matching the inherited identity equals, so two SkuInfo with
     * equal fields stay distinct keys in hash collections.
     */
    @Override
    public int hashCode() {
        return super.hashCode();
    }

    /**
     * sku_type defaults to "", so this is false until the server sets a value matching "combine".
     */
    public boolean isCombine() {
        return StringUtil.equalsIgnoreCase("combine", sku_type);
    }
    /**
     * Returns the stored IsSkuSN flag directly, while isSkuSn below asks SkuUtil, which receives
     * the whole object.
     */
    @Deprecated
    public boolean IsSkuSN(){ return this.IsSkuSN; }
    public boolean isSkuSn(){
        return SkuUtil.isSkuSn(this);
    }
    public String snType;//"sn":sn管理商品;   "Normal":既要求输入字符串、也要求输入整数的类型

    public boolean IsEnableProductionBatch = false;//是否启用生产日期管理
    public int ShelfLife = 0;//保质期
}
