/*
 * Keeps one record's detail as a flat, mutable, serializable bean. It holds ids, status and audit
 * strings, customer and visit data, SKU and order answers, special-handling flags, warehouse
 * staffing, equipment and software answers, and display names. Outside code reaches each private
 * field only through its own get/set pair, which reads or writes that field directly with no
 * validation, conversion or cross-field logic. Most values, counts and times included, are kept as
 * strings, while a few ids are ints, so any parsing falls to callers. With only the implicit
 * no-arg constructor, unset ints read as 0 and unset strings as null until a setter runs.
 */
package com.tortarel.JustErp.app.mobile.crm.model;

import java.io.Serializable;

/**
 * 售前详情页实体类
 */
public class PreSaleDetailModel implements Serializable {
    /**
     * No field is transient, so default Java serialization writes every field below. No
     * serialVersionUID is declared, so Java derives one from the class structure. Adding, removing
     * or retyping a field changes that identifier, and instances serialized under the earlier
     * layout then fail to deserialize.
     */
    private int ps_id;              // 售前单id
    /**
     * equals and hashCode are not overridden, so two instances with identical field values are
     * still unequal. Used as keys in a HashMap or members of a HashSet, they match only by
     * identity.
     */
    private String ps_no;           // 售前单号
    private int co_id;
    /**
     * status and statusname (94) are separate strings that nothing here keeps in step. A caller
     * that changes one and shows both must set the other itself.
     */
    private String status;
    /**
     * created and modified hold times as plain text with no parsing or format check. Comparing
     * them compares strings, so "2" sorts after "10" unless the source pads its digits.
     */
    private String created;
    /**
     * creator is a String while modifier (17) is an int, so copying one audit field into the other
     * needs a conversion such as String.valueOf or Integer.parseInt.
     */
    private String creator;
    private String modified;
    private int modifier;

    private String cus_name;            // 客户名
    private String cus_address;         // 客户地址
    private String c_name;              // 联系人
    /**
     * Quantities like this one are kept as text, so arithmetic needs parsing first.
     * Integer.parseInt("120") gives 120, but a null or empty value throws NumberFormatException,
     * and an unset field is null.
     */
    private String dayqty;              // 每日订单量
    private String cus_business;        // 业务类型
    private String cus_situation;       // 业务情况
    private String cus_whinfor;         // 仓库信息
    /**
     * saler_id and presaler_id are ints, while the matching display names sit in saler_name and
     * presaler_name (98-99). Setting an id does not fill or change its name, and the reverse holds
     * too.
     */
    private int saler_id;               // 申请人
    private int presaler_id;            // 被申请人
    /**
     * The accessors keep this exact spelling (getComfirm_time), so any lookup by property or key
     * name must use it letter for letter.
     */
    private String comfirm_time;        // 建议回拜时间
    private String request_time;        // 申请时间
    private String remark;              // 申请理由
    /**
     * src_ps_id is a String although ps_id is an int. Storing an id here takes a conversion, e.g.
     * String.valueOf(42) gives "42", and reading it back as a number needs parsing.
     */
    private String src_ps_id;
    private String reason;              // 拒绝原因
    private String b_expected_date;     // 拜访时间
    private String b_content;           // 拜访内容
    private String state;               // 省份
    private String city;                // 城市
    private String district;            // 区县
    private String area;                // 小区
    /**
     * This yes/no answer is text, not a boolean, so callers decide by string comparison. Unset, it
     * is null, and calling equals on it throws NullPointerException, whereas "是".equals(value)
     * just returns false.
     */
    private String is_execute;          // 是否强制执行（是/否）
    /**
     * Left unset, buyer_id reads 0, the same as an explicit 0, so the value alone cannot show
     * whether a buyer was ever assigned.
     */
    private int buyer_id;               // 购买人
    /**
     * sku_skus, sku_hasbar and sku_morebrand are all stored as text as given, whether they hold a
     * count or a yes/no answer.
     */
    private String sku_skus;            // sku数量
    private String sku_hasbar;          // 是否有条码
    private String sku_morebrand;       // 是否多品牌 ;
    private String ord_picpoint;        // 拣货点
    private String ord_backpoint;       // 退货点;
    private String ord_maxqty;          // 峰值时间每日订单量
    private String ord_averageqty;      // 平均每日订单量
    /**
     * This rate is stored as text with no unit or scale applied here, so a caller reading "5" gets
     * no sign of whether percent or a fraction was meant.
     */
    private String ord_dayloseqty;      // 误差率
    private String special_drp;         // 是否作为DRP主供
    private String special_drp_cusqty;  // 现有经销商数，个数
    private String special_presale;     // 是否需要预售
    private String special_presale_split;   // 是否需要预售拆分

    /**
     * This field starts with "special_" and the next ones with "spacial_". Each accessor mirrors
     * its own field's spelling, e.g. getSpecial_vip_in next to getSpacial_vip_jit, so name-based
     * mapping must match each one exactly.
     */
    private String special_vip_in;      // 是否唯品会JIT入仓
    private String spacial_vip_jit;     // 是否唯品会JIT出仓
    private String spacial_vip_jitstock;    // 是否唯品会单品单标（需贴标）;
    private String spacial_unline_door;     // 是否线下领取（出货仓）;
    private String spacial_unline_port;     // 是否清关（入货仓）;
    private String spacial_unline_userd;    // 用途

    private String spacial_splitwarehouse;      // 是否越仓
    private String spacial_threewarehouse;      // 是否调仓
    private String spacial_processing;          // 是否加工后出库;

    /**
     * The warehouse counts from here on are independent strings. Nothing here relates wh_userqty
     * to the per-role counts, so a total and its parts can disagree.
     */
    private String wh_stockqty;         // 库存量
    private String wh_cq_split;         // 促销拆分
    private String wh_userqty;          // 仓库总人数
    private String wh_confirm_userqty;  // 审单人员数
    private String wh_picking_userqty;  // 拣货人员数
    private String wh_pack_userqty;     // 打包人员数
    private String wh_weighing_userqty; // 称重人员数
    /**
     * Free text with the accessor spelled getWh_wagehouse_management. Like its neighbours it is
     * passed through unchanged.
     */
    private String wh_wagehouse_management;

    private String wh_acreage;          // 仓库面积
    private String wh_morefloor;        // 是否2楼以上
    private String wh_send_bag;         // 袋装物流
    private String wh_send_box;         // 箱装物流
    private String wh_send_fragile;     // 是否需要易碎品及常温品分开打包
    private String wh_send_changebar;   // 是否需要换条码

    private String wh_equipment_weighing;           // 拣货称
    private String wh_equipment_expresspick;        // 快递打印机
    private String wh_equipment_packmachine;        // 打包机
    private String wh_express_type;                 // 支持何种快递
    private String wh_express_electronic;           // 电子面单

    private String othersoftware_finance;           // 财务软件
    private String othersoftware_ownersoftware;     // 自有软件
    private String othersoftware_other;             // 其他软件
    private String cancooperation;                  // 无法合作
    private String prelink_user;
    private String prelink_type;
    /**
     * sale_area_id is a String while implement_area_id (95) is an int, so comparing area ids
     * across the two needs a conversion.
     */
    private String sale_area_id;
    private String statusname;
    private int implement_area_id;
    /**
     * The name starts with a capital. Field-based mappers see PreSalesReceipt, while JavaBeans
     * introspection of getPreSalesReceipt lowers the first letter and reports preSalesReceipt, so
     * the two routes use different keys.
     */
    private String PreSalesReceipt;

    /**
     * These three names are display text filled separately from the ids they go with. Setting
     * saler_id, presaler_id or implement_area_id does not update them.
     */
    private String saler_name;              // 申请人
    private String presaler_name;           // 被申请人
    private String implement_area_name;     // 实施区域名称

    /**
     * Returns the primitive directly, so an instance whose setter never ran yields 0 rather than
     * null.
     */
    public int getPs_id() {
        return ps_id;
    }

    /**
     * Any int is stored as given, including 0 and negatives, because no range check runs.
     */
    public void setPs_id(int ps_id) {
        this.ps_id = ps_id;
    }

    /**
     * ps_no and ps_id are not linked, so setting one leaves the other as it was.
     */
    public String getPs_no() {
        return ps_no;
    }

    /**
     * Null is accepted and stored, and the getter then returns null, so callers that call methods
     * on the result should check for null first.
     */
    public void setPs_no(String ps_no) {
        this.ps_no = ps_no;
    }

    public int getCo_id() {
        return co_id;
    }

    public void setCo_id(int co_id) {
        this.co_id = co_id;
    }

    /**
     * Returns the stored String reference. Strings are immutable, so a caller cannot change this
     * object's state through the returned value, only through the setter.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getModified() {
        return modified;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    public int getModifier() {
        return modifier;
    }

    public void setModifier(int modifier) {
        this.modifier = modifier;
    }

    public String getCus_name() {
        return cus_name;
    }

    public void setCus_name(String cus_name) {
        this.cus_name = cus_name;
    }

    public String getCus_address() {
        return cus_address;
    }

    public void setCus_address(String cus_address) {
        this.cus_address = cus_address;
    }

    public String getC_name() {
        return c_name;
    }

    public void setC_name(String c_name) {
        this.c_name = c_name;
    }

    public String getDayqty() {
        return dayqty;
    }

    public void setDayqty(String dayqty) {
        this.dayqty = dayqty;
    }

    public String getCus_business() {
        return cus_business;
    }

    public void setCus_business(String cus_business) {
        this.cus_business = cus_business;
    }

    public String getCus_situation() {
        return cus_situation;
    }

    public void setCus_situation(String cus_situation) {
        this.cus_situation = cus_situation;
    }

    public String getCus_whinfor() {
        return cus_whinfor;
    }

    public void setCus_whinfor(String cus_whinfor) {
        this.cus_whinfor = cus_whinfor;
    }

    public int getSaler_id() {
        return saler_id;
    }

    public void setSaler_id(int saler_id) {
        this.saler_id = saler_id;
    }

    public int getPresaler_id() {
        return presaler_id;
    }

    public void setPresaler_id(int presaler_id) {
        this.presaler_id = presaler_id;
    }

    public String getComfirm_time() {
        return comfirm_time;
    }

    /**
     * Stores the time text as passed, so any format check or conversion to a date type has to
     * happen before this call.
     */
    public void setComfirm_time(String comfirm_time) {
        this.comfirm_time = comfirm_time;
    }

    public String getRequest_time() {
        return request_time;
    }

    public void setRequest_time(String request_time) {
        this.request_time = request_time;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getSrc_ps_id() {
        return src_ps_id;
    }

    /**
     * Callers holding an int id must convert before calling, e.g.
     * setSrc_ps_id(String.valueOf(psId)).
     */
    public void setSrc_ps_id(String src_ps_id) {
        this.src_ps_id = src_ps_id;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getB_expected_date() {
        return b_expected_date;
    }

    public void setB_expected_date(String b_expected_date) {
        this.b_expected_date = b_expected_date;
    }

    public String getB_content() {
        return b_content;
    }

    public void setB_content(String b_content) {
        this.b_content = b_content;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    /**
     * Returns the raw answer text, or null when unset, so the caller chooses how to treat missing
     * versus "否".
     */
    public String getIs_execute() {
        return is_execute;
    }

    public void setIs_execute(String is_execute) {
        this.is_execute = is_execute;
    }

    public int getBuyer_id() {
        return buyer_id;
    }

    public void setBuyer_id(int buyer_id) {
        this.buyer_id = buyer_id;
    }

    public String getSku_skus() {
        return sku_skus;
    }

    public void setSku_skus(String sku_skus) {
        this.sku_skus = sku_skus;
    }

    public String getSku_hasbar() {
        return sku_hasbar;
    }

    public void setSku_hasbar(String sku_hasbar) {
        this.sku_hasbar = sku_hasbar;
    }

    public String getSku_morebrand() {
        return sku_morebrand;
    }

    public void setSku_morebrand(String sku_morebrand) {
        this.sku_morebrand = sku_morebrand;
    }

    public String getOrd_picpoint() {
        return ord_picpoint;
    }

    public void setOrd_picpoint(String ord_picpoint) {
        this.ord_picpoint = ord_picpoint;
    }

    public String getOrd_backpoint() {
        return ord_backpoint;
    }

    public void setOrd_backpoint(String ord_backpoint) {
        this.ord_backpoint = ord_backpoint;
    }

    public String getOrd_maxqty() {
        return ord_maxqty;
    }

    public void setOrd_maxqty(String ord_maxqty) {
        this.ord_maxqty = ord_maxqty;
    }

    public String getOrd_averageqty() {
        return ord_averageqty;
    }

    public void setOrd_averageqty(String ord_averageqty) {
        this.ord_averageqty = ord_averageqty;
    }

    public String getOrd_dayloseqty() {
        return ord_dayloseqty;
    }

    public void setOrd_dayloseqty(String ord_dayloseqty) {
        this.ord_dayloseqty = ord_dayloseqty;
    }

    public String getSpecial_drp() {
        return special_drp;
    }

    public void setSpecial_drp(String special_drp) {
        this.special_drp = special_drp;
    }

    public String getSpecial_drp_cusqty() {
        return special_drp_cusqty;
    }

    public void setSpecial_drp_cusqty(String special_drp_cusqty) {
        this.special_drp_cusqty = special_drp_cusqty;
    }

    public String getSpecial_presale() {
        return special_presale;
    }

    public void setSpecial_presale(String special_presale) {
        this.special_presale = special_presale;
    }

    public String getSpecial_presale_split() {
        return special_presale_split;
    }

    public void setSpecial_presale_split(String special_presale_split) {
        this.special_presale_split = special_presale_split;
    }

    public String getSpecial_vip_in() {
        return special_vip_in;
    }

    public void setSpecial_vip_in(String special_vip_in) {
        this.special_vip_in = special_vip_in;
    }

    /**
     * The accessor keeps the field's "spacial_" spelling, so a caller looking for
     * getSpecial_vip_jit will not find it.
     */
    public String getSpacial_vip_jit() {
        return spacial_vip_jit;
    }

    public void setSpacial_vip_jit(String spacial_vip_jit) {
        this.spacial_vip_jit = spacial_vip_jit;
    }

    public String getSpacial_vip_jitstock() {
        return spacial_vip_jitstock;
    }

    public void setSpacial_vip_jitstock(String spacial_vip_jitstock) {
        this.spacial_vip_jitstock = spacial_vip_jitstock;
    }

    public String getSpacial_unline_door() {
        return spacial_unline_door;
    }

    public void setSpacial_unline_door(String spacial_unline_door) {
        this.spacial_unline_door = spacial_unline_door;
    }

    public String getSpacial_unline_port() {
        return spacial_unline_port;
    }

    public void setSpacial_unline_port(String spacial_unline_port) {
        this.spacial_unline_port = spacial_unline_port;
    }

    public String getSpacial_unline_userd() {
        return spacial_unline_userd;
    }

    public void setSpacial_unline_userd(String spacial_unline_userd) {
        this.spacial_unline_userd = spacial_unline_userd;
    }

    public String getSpacial_splitwarehouse() {
        return spacial_splitwarehouse;
    }

    public void setSpacial_splitwarehouse(String spacial_splitwarehouse) {
        this.spacial_splitwarehouse = spacial_splitwarehouse;
    }

    public String getSpacial_threewarehouse() {
        return spacial_threewarehouse;
    }

    public void setSpacial_threewarehouse(String spacial_threewarehouse) {
        this.spacial_threewarehouse = spacial_threewarehouse;
    }

    public String getSpacial_processing() {
        return spacial_processing;
    }

    public void setSpacial_processing(String spacial_processing) {
        this.spacial_processing = spacial_processing;
    }

    public String getWh_stockqty() {
        return wh_stockqty;
    }

    public void setWh_stockqty(String wh_stockqty) {
        this.wh_stockqty = wh_stockqty;
    }

    public String getWh_cq_split() {
        return wh_cq_split;
    }

    public void setWh_cq_split(String wh_cq_split) {
        this.wh_cq_split = wh_cq_split;
    }

    public String getWh_userqty() {
        return wh_userqty;
    }

    public void setWh_userqty(String wh_userqty) {
        this.wh_userqty = wh_userqty;
    }

    public String getWh_confirm_userqty() {
        return wh_confirm_userqty;
    }

    public void setWh_confirm_userqty(String wh_confirm_userqty) {
        this.wh_confirm_userqty = wh_confirm_userqty;
    }

    public String getWh_picking_userqty() {
        return wh_picking_userqty;
    }

    public void setWh_picking_userqty(String wh_picking_userqty) {
        this.wh_picking_userqty = wh_picking_userqty;
    }

    public String getWh_pack_userqty() {
        return wh_pack_userqty;
    }

    public void setWh_pack_userqty(String wh_pack_userqty) {
        this.wh_pack_userqty = wh_pack_userqty;
    }

    public String getWh_weighing_userqty() {
        return wh_weighing_userqty;
    }

    public void setWh_weighing_userqty(String wh_weighing_userqty) {
        this.wh_weighing_userqty = wh_weighing_userqty;
    }

    /**
     * Returns the value unchanged. This field has no inline note, so its meaning comes only from
     * whatever code fills it.
     */
    public String getWh_wagehouse_management() {
        return wh_wagehouse_management;
    }

    public void setWh_wagehouse_management(String wh_wagehouse_management) {
        this.wh_wagehouse_management = wh_wagehouse_management;
    }

    public String getWh_acreage() {
        return wh_acreage;
    }

    public void setWh_acreage(String wh_acreage) {
        this.wh_acreage = wh_acreage;
    }

    public String getWh_morefloor() {
        return wh_morefloor;
    }

    public void setWh_morefloor(String wh_morefloor) {
        this.wh_morefloor = wh_morefloor;
    }

    public String getWh_send_bag() {
        return wh_send_bag;
    }

    public void setWh_send_bag(String wh_send_bag) {
        this.wh_send_bag = wh_send_bag;
    }

    public String getWh_send_box() {
        return wh_send_box;
    }

    public void setWh_send_box(String wh_send_box) {
        this.wh_send_box = wh_send_box;
    }

    public String getWh_send_fragile() {
        return wh_send_fragile;
    }

    public void setWh_send_fragile(String wh_send_fragile) {
        this.wh_send_fragile = wh_send_fragile;
    }

    public String getWh_send_changebar() {
        return wh_send_changebar;
    }

    public void setWh_send_changebar(String wh_send_changebar) {
        this.wh_send_changebar = wh_send_changebar;
    }

    public String getWh_equipment_weighing() {
        return wh_equipment_weighing;
    }

    public void setWh_equipment_weighing(String wh_equipment_weighing) {
        this.wh_equipment_weighing = wh_equipment_weighing;
    }

    public String getWh_equipment_expresspick() {
        return wh_equipment_expresspick;
    }

    public void setWh_equipment_expresspick(String wh_equipment_expresspick) {
        this.wh_equipment_expresspick = wh_equipment_expresspick;
    }

    public String getWh_equipment_packmachine() {
        return wh_equipment_packmachine;
    }

    public void setWh_equipment_packmachine(String wh_equipment_packmachine) {
        this.wh_equipment_packmachine = wh_equipment_packmachine;
    }

    public String getWh_express_type() {
        return wh_express_type;
    }

    public void setWh_express_type(String wh_express_type) {
        this.wh_express_type = wh_express_type;
    }

    public String getWh_express_electronic() {
        return wh_express_electronic;
    }

    public void setWh_express_electronic(String wh_express_electronic) {
        this.wh_express_electronic = wh_express_electronic;
    }

    public String getOthersoftware_finance() {
        return othersoftware_finance;
    }

    public void setOthersoftware_finance(String othersoftware_finance) {
        this.othersoftware_finance = othersoftware_finance;
    }

    public String getOthersoftware_ownersoftware() {
        return othersoftware_ownersoftware;
    }

    public void setOthersoftware_ownersoftware(String othersoftware_ownersoftware) {
        this.othersoftware_ownersoftware = othersoftware_ownersoftware;
    }

    public String getOthersoftware_other() {
        return othersoftware_other;
    }

    public void setOthersoftware_other(String othersoftware_other) {
        this.othersoftware_other = othersoftware_other;
    }

    public String getCancooperation() {
        return cancooperation;
    }

    public void setCancooperation(String cancooperation) {
        this.cancooperation = cancooperation;
    }

    public String getPrelink_user() {
        return prelink_user;
    }

    public void setPrelink_user(String prelink_user) {
        this.prelink_user = prelink_user;
    }

    public String getPrelink_type() {
        return prelink_type;
    }

    public void setPrelink_type(String prelink_type) {
        this.prelink_type = prelink_type;
    }

    public String getSale_area_id() {
        return sale_area_id;
    }

    public void setSale_area_id(String sale_area_id) {
        this.sale_area_id = sale_area_id;
    }

    /**
     * Returns 0 when unset, which cannot be told apart from an explicit area id of 0.
     */
    public int getImplement_area_id() {
        return implement_area_id;
    }

    public void setImplement_area_id(int implement_area_id) {
        this.implement_area_id = implement_area_id;
    }

    /**
     * JavaBeans introspection names this property preSalesReceipt, because the first letter is
     * lowered when the second is lowercase. The backing field, however, is PreSalesReceipt.
     */
    public String getPreSalesReceipt() {
        return PreSalesReceipt;
    }

    /**
     * The parameter differs from the field only in the case of its first letter, so the bare name
     * on the left resolves to the field. If the parameter were renamed to PreSalesReceipt, this
     * line would assign it to itself and the field would stay unchanged.
     */
    public void setPreSalesReceipt(String preSalesReceipt) {
        PreSalesReceipt = preSalesReceipt;
    }

    /**
     * Returns whatever text was last set, independent of getStatus, so the two can disagree if
     * only one setter was called.
     */
    public String getStatusname() {
        return statusname;
    }

    public void setStatusname(String statusname) {
        this.statusname = statusname;
    }

    /**
     * Display name kept alongside implement_area_id. No lookup happens here, so it is null until
     * set explicitly.
     */
    public String getImplement_area_name() {
        return implement_area_name;
    }

    public void setImplement_area_name(String implement_area_name) {
        this.implement_area_name = implement_area_name;
    }

    /**
     * Returns the stored display name, or null if only saler_id was filled.
     */
    public String getSaler_name() {
        return saler_name;
    }

    public void setSaler_name(String saler_name) {
        this.saler_name = saler_name;
    }

    public String getPresaler_name() {
        return presaler_name;
    }

    /**
     * Like every setter in this class, it writes the field directly, so the last call wins and an
     * earlier value is simply replaced.
     */
    public void setPresaler_name(String presaler_name) {
        this.presaler_name = presaler_name;
    }
}
