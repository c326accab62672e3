/*
 * Holds one page of pre-sale records together with the paging data that describes that page: the
 * outer class pairs a DpBean with a list of DataBean rows. All three classes only hold properties,
 * using private fields and get/set pairs. No method validates, copies or derives anything, so
 * every value read back is the one last set, or the Java default if it was never set. Lists are
 * stored and returned by reference, so edits made through a getter change the model itself.
 */
package com.tortarel.JustErp.app.mobile.crm.model;

import java.util.List;

/**
 * 预售信息
 */

public class PreSaleModel {

    /**
     * Paging data for the rows in data. It is null until setDp is called, so readers must check it
     * before asking for page numbers.
     */
    private DpBean dp;
    /**
     * Rows of the current page. The list may be null or empty, and nothing here ties its size to
     * DpBean's PageSize or DataCount.
     */
    private List<DataBean> data;

    public DpBean getDp() {
        return dp;
    }

    public void setDp(DpBean dp) {
        this.dp = dp;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing rows through the result
     * changes this model.
     */
    public List<DataBean> getData() {
        return data;
    }

    /**
     * Keeps the caller's list reference, so any later edit the caller makes to that list also
     * shows up here.
     */
    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Paging state for one result page. Each field is set on its own: PageCount, SkipCount,
     * IsFirst and IsLast are never computed from PageIndex, PageSize or DataCount. A caller that
     * changes one of them must update the others to keep them consistent.
     */
    public static class DpBean {

        /**
         * Int fields default to 0 when never set, so an unset PageIndex cannot be told apart from
         * an explicit 0.
         */
        private int PageIndex;
        private int PageSize;
        /**
         * Boolean fields default to false, so an instance that was never filled reports neither
         * the first nor the last page.
         */
        private boolean IsFirst;
        private boolean IsLast;
        private int PageCount;
        private int DataCount;
        /**
         * Not derived from the other fields. For example, setting PageIndex to 3 and PageSize to
         * 20 leaves SkipCount at its previous value, which is 0 on a fresh object.
         */
        private int SkipCount;
        /**
         * The list of page-size choices, held by reference and null until set. No check ensures
         * that PageSize is one of its entries.
         */
        private List<Integer> PageSizes;

        public int getPageSize() {
            return PageSize;
        }

        /**
         * The parameter is named pageSize, unlike the capitalised field, so the plain assignment
         * reaches the field. The other setters reuse the field's own name as the parameter and
         * need this. to avoid assigning the parameter to itself.
         */
        public void setPageSize(int pageSize) {
            PageSize = pageSize;
        }

        /**
         * Named isIsFirst because boolean getters take the is prefix and the field itself is
         * IsFirst. Callers must use this exact name.
         */
        public boolean isIsFirst() {
            return IsFirst;
        }

        public void setIsFirst(boolean IsFirst) {
            this.IsFirst = IsFirst;
        }

        /**
         * Follows the same naming rule as isIsFirst and returns false on a fresh object.
         */
        public boolean isIsLast() {
            return IsLast;
        }

        public void setIsLast(boolean IsLast) {
            this.IsLast = IsLast;
        }

        public int getPageCount() {
            return PageCount;
        }

        /**
         * Stores the count as given; a zero or negative value is not rejected.
         */
        public void setPageCount(int PageCount) {
            this.PageCount = PageCount;
        }

        public int getPageIndex() {
            return PageIndex;
        }

        /**
         * No range check is made, so an index beyond PageCount is stored as it is.
         */
        public void setPageIndex(int PageIndex) {
            this.PageIndex = PageIndex;
        }

        public int getDataCount() {
            return DataCount;
        }

        /**
         * DataCount is never compared with the size of the outer data list, so the two can
         * disagree.
         */
        public void setDataCount(int DataCount) {
            this.DataCount = DataCount;
        }

        public int getSkipCount() {
            return SkipCount;
        }

        public void setSkipCount(int SkipCount) {
            this.SkipCount = SkipCount;
        }

        /**
         * Returns the held list itself, so edits made through the result change this bean.
         */
        public List<Integer> getPageSizes() {
            return PageSizes;
        }

        public void setPageSizes(List<Integer> PageSizes) {
            this.PageSizes = PageSizes;
        }
    }

    /**
     * One pre-sale row. The fields fall into three kinds by type. Int ids and counters read 0 when
     * never set. String text, timestamps included, is never parsed. Object fields hold whatever
     * type was passed to their setter, so readers must test with instanceof before casting. The
     * accessors add no conversion.
     */
    public static class DataBean {
        /**
         * Only stored and returned; no method in this class reads rn__ for anything else.
         */
        private int rn__;
        /**
         * An int, so an unset ps_id reads 0 and cannot be told apart from a real 0.
         */
        private int ps_id;
        /**
         * Kept apart from the numeric ps_id; nothing here keeps the two in step.
         */
        private String ps_no;
        private int co_id;
        private String c_name;
        /**
         * status and state are separate String fields with separate accessors, so setting one
         * leaves the other untouched.
         */
        private String status;
        /**
         * created and modified are stored as raw strings. Ordering them or doing date arithmetic
         * needs parsing by the caller, and comparing them as text gives the right order only if
         * their format happens to sort that way.
         */
        private String created;
        /**
         * creator and modifier are int ids. A display name is kept for the modifier in
         * modifiername, but none is kept for the creator, and no name is looked up from an id
         * here.
         */
        private int creator;
        private String modified;
        private int modifier;
        private String cus_name;
        private String cus_address;
        private String cus_business;
        private String cus_situation;
        private String cus_whinfor;
        /**
         * saler_id and presaler_id are ints that default to 0. Their display names live separately
         * in salername and presalename and are set independently of the ids.
         */
        private int saler_id;
        private int presaler_id;
        /**
         * comfirm_time and request_time are unparsed text, like created.
         */
        private String comfirm_time;
        private String request_time;
        private String remark;
        /**
         * Declared as Object although ps_id is an int, so the stored value is whatever type the
         * setter received, or null. Check its type before casting it to Integer.
         */
        private Object src_ps_id;
        private String reason;
        /**
         * b_expected_date is an Object rather than a String like the other time fields, so it
         * cannot be handled like them without a type check.
         */
        private Object b_expected_date;
        private Object b_content;
        private String state;
        private String city;
        private String district;
        /**
         * area sits beside the String fields state, city and district but is typed Object.
         * Building an address line from all four needs String.valueOf or a null check for this
         * one.
         */
        private Object area;
        private Object is_execute;
        /**
         * buyer_id is an int that reads 0 when unset.
         */
        private int buyer_id;
        /**
         * From here through sale_area_id every field is an Object with a plain pass-through
         * accessor pair. The class never inspects these values.
         */
        private Object sku_skus;
        private Object sku_hasbar;
        private Object sku_morebrand;
        private Object ord_picpoint;
        private Object ord_backpoint;
        private Object ord_maxqty;
        private Object ord_averageqty;
        private Object ord_dayloseqty;
        private Object special_drp;
        private Object special_drp_cusqty;
        private Object special_presale;
        private Object special_presale_split;
        private Object special_vip_in;
        /**
         * These fields use the spacial_ prefix, unlike the special_ fields above, and the accessor
         * names copy each field name exactly. Code must therefore call getSpacial_ and setSpacial_
         * for them.
         */
        private Object spacial_vip_jit;
        private Object spacial_vip_jitstock;
        private Object spacial_unline_door;
        private Object spacial_unline_port;
        private Object spacial_unline_userd;
        private Object spacial_splitwarehouse;
        private Object spacial_threewarehouse;
        private Object spacial_processing;
        private Object wh_stockqty;
        private Object wh_cq_split;
        private Object wh_userqty;
        private Object wh_confirm_userqty;
        private Object wh_picking_userqty;
        private Object wh_pack_userqty;
        private Object wh_weighing_userqty;
        private Object wh_wagehouse_management;
        private Object wh_acreage;
        private Object wh_morefloor;
        private Object wh_send_bag;
        private Object wh_send_box;
        private Object wh_send_fragile;
        private Object wh_send_changebar;
        private Object wh_equipment_weighing;
        private Object wh_equipment_expresspick;
        private Object wh_equipment_packmachine;
        private Object wh_express_type;
        private Object wh_express_electronic;
        private Object othersoftware_finance;
        private Object othersoftware_ownersoftware;
        private Object othersoftware_other;
        private Object cancooperation;
        private Object prelink_user;
        private Object prelink_type;
        private Object sale_area_id;
        /**
         * implement_area_id is an int while sale_area_id above is an Object, so the two area ids
         * need different null and type handling.
         */
        private int implement_area_id;
        /**
         * The only field in this class whose name starts with a capital letter. Its accessors are
         * getPreSalesReceipt and setPreSalesReceipt.
         */
        private Object PreSalesReceipt;
        private String salername;
        private String presalename;
        private String modifiername;
        private String implement_area_Name;
        /**
         * dayqty is a String, so a daily quantity must be parsed before any arithmetic and may be
         * null.
         */
        private String dayqty;

        public int getRn__() {
            return rn__;
        }

        public void setRn__(int rn__) {
            this.rn__ = rn__;
        }

        public int getPs_id() {
            return ps_id;
        }

        public void setPs_id(int ps_id) {
            this.ps_id = ps_id;
        }

        public String getPs_no() {
            return ps_no;
        }

        public void setPs_no(String ps_no) {
            this.ps_no = ps_no;
        }

        public int getCo_id() {
            return co_id;
        }

        public void setCo_id(int co_id) {
            this.co_id = co_id;
        }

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

        public int getCreator() {
            return creator;
        }

        public void setCreator(int creator) {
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

        /**
         * The c_name accessors sit apart from the field's position in the list; member order has
         * no effect on behaviour.
         */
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

        /**
         * Returns the stored Object unchanged, with no conversion to the int type that ps_id uses.
         */
        public Object getSrc_ps_id() {
            return src_ps_id;
        }

        public void setSrc_ps_id(Object src_ps_id) {
            this.src_ps_id = src_ps_id;
        }

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        public Object getB_expected_date() {
            return b_expected_date;
        }

        public void setB_expected_date(Object b_expected_date) {
            this.b_expected_date = b_expected_date;
        }

        public Object getB_content() {
            return b_content;
        }

        public void setB_content(Object b_content) {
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

        /**
         * Returns null when area was never set, unlike the int fields, which fall back to 0.
         */
        public Object getArea() {
            return area;
        }

        public void setArea(Object area) {
            this.area = area;
        }

        public Object getIs_execute() {
            return is_execute;
        }

        public void setIs_execute(Object is_execute) {
            this.is_execute = is_execute;
        }

        public int getBuyer_id() {
            return buyer_id;
        }

        public void setBuyer_id(int buyer_id) {
            this.buyer_id = buyer_id;
        }

        public Object getSku_skus() {
            return sku_skus;
        }

        public void setSku_skus(Object sku_skus) {
            this.sku_skus = sku_skus;
        }

        public Object getSku_hasbar() {
            return sku_hasbar;
        }

        public void setSku_hasbar(Object sku_hasbar) {
            this.sku_hasbar = sku_hasbar;
        }

        public Object getSku_morebrand() {
            return sku_morebrand;
        }

        public void setSku_morebrand(Object sku_morebrand) {
            this.sku_morebrand = sku_morebrand;
        }

        public Object getOrd_picpoint() {
            return ord_picpoint;
        }

        public void setOrd_picpoint(Object ord_picpoint) {
            this.ord_picpoint = ord_picpoint;
        }

        public Object getOrd_backpoint() {
            return ord_backpoint;
        }

        public void setOrd_backpoint(Object ord_backpoint) {
            this.ord_backpoint = ord_backpoint;
        }

        public Object getOrd_maxqty() {
            return ord_maxqty;
        }

        public void setOrd_maxqty(Object ord_maxqty) {
            this.ord_maxqty = ord_maxqty;
        }

        public Object getOrd_averageqty() {
            return ord_averageqty;
        }

        public void setOrd_averageqty(Object ord_averageqty) {
            this.ord_averageqty = ord_averageqty;
        }

        public Object getOrd_dayloseqty() {
            return ord_dayloseqty;
        }

        public void setOrd_dayloseqty(Object ord_dayloseqty) {
            this.ord_dayloseqty = ord_dayloseqty;
        }

        public Object getSpecial_drp() {
            return special_drp;
        }

        public void setSpecial_drp(Object special_drp) {
            this.special_drp = special_drp;
        }

        public Object getSpecial_drp_cusqty() {
            return special_drp_cusqty;
        }

        public void setSpecial_drp_cusqty(Object special_drp_cusqty) {
            this.special_drp_cusqty = special_drp_cusqty;
        }

        public Object getSpecial_presale() {
            return special_presale;
        }

        public void setSpecial_presale(Object special_presale) {
            this.special_presale = special_presale;
        }

        public Object getSpecial_presale_split() {
            return special_presale_split;
        }

        public void setSpecial_presale_split(Object special_presale_split) {
            this.special_presale_split = special_presale_split;
        }

        public Object getSpecial_vip_in() {
            return special_vip_in;
        }

        public void setSpecial_vip_in(Object special_vip_in) {
            this.special_vip_in = special_vip_in;
        }

        public Object getSpacial_vip_jit() {
            return spacial_vip_jit;
        }

        public void setSpacial_vip_jit(Object spacial_vip_jit) {
            this.spacial_vip_jit = spacial_vip_jit;
        }

        public Object getSpacial_vip_jitstock() {
            return spacial_vip_jitstock;
        }

        public void setSpacial_vip_jitstock(Object spacial_vip_jitstock) {
            this.spacial_vip_jitstock = spacial_vip_jitstock;
        }

        public Object getSpacial_unline_door() {
            return spacial_unline_door;
        }

        public void setSpacial_unline_door(Object spacial_unline_door) {
            this.spacial_unline_door = spacial_unline_door;
        }

        public Object getSpacial_unline_port() {
            return spacial_unline_port;
        }

        public void setSpacial_unline_port(Object spacial_unline_port) {
            this.spacial_unline_port = spacial_unline_port;
        }

        public Object getSpacial_unline_userd() {
            return spacial_unline_userd;
        }

        public void setSpacial_unline_userd(Object spacial_unline_userd) {
            this.spacial_unline_userd = spacial_unline_userd;
        }

        public Object getSpacial_splitwarehouse() {
            return spacial_splitwarehouse;
        }

        public void setSpacial_splitwarehouse(Object spacial_splitwarehouse) {
            this.spacial_splitwarehouse = spacial_splitwarehouse;
        }

        public Object getSpacial_threewarehouse() {
            return spacial_threewarehouse;
        }

        public void setSpacial_threewarehouse(Object spacial_threewarehouse) {
            this.spacial_threewarehouse = spacial_threewarehouse;
        }

        public Object getSpacial_processing() {
            return spacial_processing;
        }

        public void setSpacial_processing(Object spacial_processing) {
            this.spacial_processing = spacial_processing;
        }

        public Object getWh_stockqty() {
            return wh_stockqty;
        }

        public void setWh_stockqty(Object wh_stockqty) {
            this.wh_stockqty = wh_stockqty;
        }

        public Object getWh_cq_split() {
            return wh_cq_split;
        }

        public void setWh_cq_split(Object wh_cq_split) {
            this.wh_cq_split = wh_cq_split;
        }

        public Object getWh_userqty() {
            return wh_userqty;
        }

        public void setWh_userqty(Object wh_userqty) {
            this.wh_userqty = wh_userqty;
        }

        public Object getWh_confirm_userqty() {
            return wh_confirm_userqty;
        }

        public void setWh_confirm_userqty(Object wh_confirm_userqty) {
            this.wh_confirm_userqty = wh_confirm_userqty;
        }

        public Object getWh_picking_userqty() {
            return wh_picking_userqty;
        }

        public void setWh_picking_userqty(Object wh_picking_userqty) {
            this.wh_picking_userqty = wh_picking_userqty;
        }

        public Object getWh_pack_userqty() {
            return wh_pack_userqty;
        }

        public void setWh_pack_userqty(Object wh_pack_userqty) {
            this.wh_pack_userqty = wh_pack_userqty;
        }

        public Object getWh_weighing_userqty() {
            return wh_weighing_userqty;
        }

        public void setWh_weighing_userqty(Object wh_weighing_userqty) {
            this.wh_weighing_userqty = wh_weighing_userqty;
        }

        public Object getWh_wagehouse_management() {
            return wh_wagehouse_management;
        }

        public void setWh_wagehouse_management(Object wh_wagehouse_management) {
            this.wh_wagehouse_management = wh_wagehouse_management;
        }

        public Object getWh_acreage() {
            return wh_acreage;
        }

        public void setWh_acreage(Object wh_acreage) {
            this.wh_acreage = wh_acreage;
        }

        public Object getWh_morefloor() {
            return wh_morefloor;
        }

        public void setWh_morefloor(Object wh_morefloor) {
            this.wh_morefloor = wh_morefloor;
        }

        public Object getWh_send_bag() {
            return wh_send_bag;
        }

        public void setWh_send_bag(Object wh_send_bag) {
            this.wh_send_bag = wh_send_bag;
        }

        public Object getWh_send_box() {
            return wh_send_box;
        }

        public void setWh_send_box(Object wh_send_box) {
            this.wh_send_box = wh_send_box;
        }

        public Object getWh_send_fragile() {
            return wh_send_fragile;
        }

        public void setWh_send_fragile(Object wh_send_fragile) {
            this.wh_send_fragile = wh_send_fragile;
        }

        public Object getWh_send_changebar() {
            return wh_send_changebar;
        }

        public void setWh_send_changebar(Object wh_send_changebar) {
            this.wh_send_changebar = wh_send_changebar;
        }

        public Object getWh_equipment_weighing() {
            return wh_equipment_weighing;
        }

        public void setWh_equipment_weighing(Object wh_equipment_weighing) {
            this.wh_equipment_weighing = wh_equipment_weighing;
        }

        public Object getWh_equipment_expresspick() {
            return wh_equipment_expresspick;
        }

        public void setWh_equipment_expresspick(Object wh_equipment_expresspick) {
            this.wh_equipment_expresspick = wh_equipment_expresspick;
        }

        public Object getWh_equipment_packmachine() {
            return wh_equipment_packmachine;
        }

        public void setWh_equipment_packmachine(Object wh_equipment_packmachine) {
            this.wh_equipment_packmachine = wh_equipment_packmachine;
        }

        public Object getWh_express_type() {
            return wh_express_type;
        }

        public void setWh_express_type(Object wh_express_type) {
            this.wh_express_type = wh_express_type;
        }

        public Object getWh_express_electronic() {
            return wh_express_electronic;
        }

        public void setWh_express_electronic(Object wh_express_electronic) {
            this.wh_express_electronic = wh_express_electronic;
        }

        public Object getOthersoftware_finance() {
            return othersoftware_finance;
        }

        public void setOthersoftware_finance(Object othersoftware_finance) {
            this.othersoftware_finance = othersoftware_finance;
        }

        public Object getOthersoftware_ownersoftware() {
            return othersoftware_ownersoftware;
        }

        public void setOthersoftware_ownersoftware(Object othersoftware_ownersoftware) {
            this.othersoftware_ownersoftware = othersoftware_ownersoftware;
        }

        public Object getOthersoftware_other() {
            return othersoftware_other;
        }

        public void setOthersoftware_other(Object othersoftware_other) {
            this.othersoftware_other = othersoftware_other;
        }

        public Object getCancooperation() {
            return cancooperation;
        }

        public void setCancooperation(Object cancooperation) {
            this.cancooperation = cancooperation;
        }

        public Object getPrelink_user() {
            return prelink_user;
        }

        public void setPrelink_user(Object prelink_user) {
            this.prelink_user = prelink_user;
        }

        public Object getPrelink_type() {
            return prelink_type;
        }

        public void setPrelink_type(Object prelink_type) {
            this.prelink_type = prelink_type;
        }

        public Object getSale_area_id() {
            return sale_area_id;
        }

        public void setSale_area_id(Object sale_area_id) {
            this.sale_area_id = sale_area_id;
        }

        /**
         * Returns 0 when never set, which callers cannot tell apart from an id of 0.
         */
        public int getImplement_area_id() {
            return implement_area_id;
        }

        public void setImplement_area_id(int implement_area_id) {
            this.implement_area_id = implement_area_id;
        }

        public Object getPreSalesReceipt() {
            return PreSalesReceipt;
        }

        public void setPreSalesReceipt(Object PreSalesReceipt) {
            this.PreSalesReceipt = PreSalesReceipt;
        }

        public String getSalername() {
            return salername;
        }

        public void setSalername(String salername) {
            this.salername = salername;
        }

        /**
         * Returns only what setPresalename stored; it is never refreshed from presaler_id.
         */
        public String getPresalename() {
            return presalename;
        }

        public void setPresalename(String presalename) {
            this.presalename = presalename;
        }

        public String getModifiername() {
            return modifiername;
        }

        public void setModifiername(String modifiername) {
            this.modifiername = modifiername;
        }

        /**
         * The mixed-case Name in implement_area_Name carries into both accessor names.
         */
        public String getImplement_area_Name() {
            return implement_area_Name;
        }

        public void setImplement_area_Name(String implement_area_Name) {
            this.implement_area_Name = implement_area_Name;
        }
    }
}
