package com.tortarel.JustErp.app.wms.erp.checkout.model;

import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.lib.utils.CommonUtil;
import com.tortarel.JustErp.lib.utils.NeatKeyMap;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;

public class GroupWaveRespBean implements Serializable {

    public final static String TYPE_LITTER_GROUP = "1";
    public final static String TYPE_LARGE_GROUP = "2";

    public long wave_id;    //Long		Y
    public String status;    //String	出库单状态		Y
    public int left_count;
    public String wave_type;//	Y小组出库时使用，值为1是小组分批出库，值为2是小组组单出库
    public String remark;    //String	出库单备注		N
    public int total_order_count;
    public List<OrderBean> ios;
    /**
     * Insertion order is kept, so iterating the map follows the order in which entries were added.
     */
    public LinkedHashMap<Integer,List<OrderBean>> localBinMap = new LinkedHashMap<>();

    public boolean isLitterGroup(){
        // A null wave_type gives false. Case-insensitive matching changes nothing for the digit
        // codes.
        return TYPE_LITTER_GROUP.equalsIgnoreCase(wave_type);
    }
    public boolean isValid() {
        // A wave counts as usable only with a positive id and at least one order.
        return wave_id > 0 && CommonUtil.isNotEmptyList(ios);
    }

    public static class OrderBean implements Serializable {
        public String status; //	String	0是未出库 1是已出库	Y
        public String lc_id;    //String	物流商
        public String logistics_company;    //String	物流公司	Y
        public String l_id;        //String	单号	Y
        public long io_id;    //Long	订单ID	Y
        public long o_id;    //Long	执行单ID	Y
        public List<SkuBean> items;
        public List<SkuBean> gifts;//Array	赠品列表（类型sku）	N
        /**
         * Created here so a newly constructed OrderBean starts with an empty map rather than null.
         */
        public NeatKeyMap<String, Boolean> localItemsSku = new NeatKeyMap<>();
        public int bin_id;
    }
    public static class SkuBean implements Serializable {
        public String sku_code;//String	商品编码	Y
        public String sku_id;    //String	编号	Y
        public String iId;    //String 商家货号	Y
        public String name;    //String	名称	Y
        public String pic;    //String	商品图片	Y
        public BigDecimal qty;    //Number	数量	Y
        public String properties_value;//String	商品规格	N
        public List<String> otherSkuIds;

        public List<SubPack> skuPacks;

        public BigDecimal localCheckQty;

        /**
         * Checked once the scanned count reaches the required qty. Overscanning also counts as
         * checked.
         */
        public boolean isChecked(){
            return DecimalUtil.greaterOrEqualThan(localCheckQty,qty);
        }
        /**
         * Marks the whole line done in one step by copying qty into localCheckQty.
         */
        public void setChecked(){
            localCheckQty = qty;
        }
        /**
         * Adds one unit per scan. With qty 2 and a start of 0, the second call makes isChecked
         * true.
         */
        public void setCheckedByEach(){
            localCheckQty = DecimalUtil.add(localCheckQty,BigDecimal.ONE);
        }
    }


    public static class SubPack implements Serializable {
        public String subPackId;
        public int subPackQty;
        public String subPackUnit;
    }

}
