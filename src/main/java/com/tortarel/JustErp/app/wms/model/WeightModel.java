/*
 * Holds a response envelope (success flag, message, error code and timestamp string) around a list
 * of DataBean records. Each DataBean bundles ids, weight and amount figures, print and delivery
 * flags, receiver address parts, logistics fields and dates. Everything is plain getters and
 * setters with no checks or derived values, so the object returns exactly what was set on it.
 * Primitive fields read 0 or false until set, and object fields read null.
 */
package com.tortarel.JustErp.app.wms.model;

import java.io.Serializable;
import java.util.List;

public class WeightModel implements Serializable {


    /**
     * Field names start with a capital letter, while accessor names such as isSuccess and
     * getMessage imply lower-case property names.
     */
    private boolean Success;
    private String Message;
    /**
     * An int, so an unset code reads 0 and cannot be told apart from a real code of 0 by this
     * field alone.
     */
    private int ErrorCode;
    /**
     * Kept as a String; no parsing or format check happens here.
     */
    private String TimeStamp;
    /**
     * Null until setData; getData returns this same list, so changes made through it change the
     * model.
     */
    private List<DataBean> Data;

    /**
     * Reads false when never set, which looks the same as an explicit failure.
     */
    public boolean isSuccess() {
        return Success;
    }

    public void setSuccess(boolean Success) {
        this.Success = Success;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String Message) {
        this.Message = Message;
    }

    public int getErrorCode() {
        return ErrorCode;
    }

    public void setErrorCode(int ErrorCode) {
        this.ErrorCode = ErrorCode;
    }

    public String getTimeStamp() {
        return TimeStamp;
    }

    public void setTimeStamp(String TimeStamp) {
        this.TimeStamp = TimeStamp;
    }

    public List<DataBean> getData() {
        return Data;
    }

    public void setData(List<DataBean> Data) {
        this.Data = Data;
    }

    /**
     * One entry of Data: ids mostly as int, descriptive values mostly as String, flags as boolean,
     * each with a plain getter and setter.
     */
    public static class DataBean {

        /**
         * o_id, shop_id and wh_id are int, so an unset id reads 0 and a value beyond int range
         * cannot be held.
         */
        private int o_id;
        private int shop_id;
        private int wh_id;
        private String modifier_name;
        /**
         * A String rather than a boolean, so it holds whatever text was set; no true/false
         * conversion happens here.
         */
        private String stock_enabled;
        private boolean isReWeigh;

        public boolean isReWeigh() {
            return isReWeigh;
        }

        /**
         * Assigns the field without this., which works because the parameter is named reWeigh, not
         * isReWeigh.
         */
        public void setReWeigh(boolean reWeigh) {
            isReWeigh = reWeigh;
        }

        public int getO_id() {
            return o_id;
        }

        public void setO_id(int o_id) {
            this.o_id = o_id;
        }

        public int getShop_id() {
            return shop_id;
        }

        public void setShop_id(int shop_id) {
            this.shop_id = shop_id;
        }

        public int getWh_id() {
            return wh_id;
        }

        public void setWh_id(int wh_id) {
            this.wh_id = wh_id;
        }

        public String getModifier_name() {
            return modifier_name;
        }

        public void setModifier_name(String modifier_name) {
            this.modifier_name = modifier_name;
        }

        public String getStock_enabled() {
            return stock_enabled;
        }

        public void setStock_enabled(String stock_enabled) {
            this.stock_enabled = stock_enabled;
        }

        /**
         * f_weight, after and weight are ints and hold whole numbers only; this class never
         * converts units or compares them.
         */
        private int f_weight;
        private int after;
        private int weight;
        /**
         * Both amounts are ints; nothing here checks one against the other or rejects a negative
         * value.
         */
        private int pay_amount;
        private int paid_amount;
        private int quality_type;
        /**
         * Like the other flags these read false until set; the getter names add an is prefix to
         * the field name, giving isIs_invoice and isIs_delivery.
         */
        private boolean is_invoice;
        private boolean is_delivery;
        /**
         * modifier and creator are int values kept apart from the creator_name and modifier_name
         * Strings; setting one never updates another.
         */
        private int modifier;
        private int creator;
        private String creator_name;
        /**
         * modified, created, io_date, pay_date and order_date are Strings, stored and returned
         * without parsing.
         */
        private String modified;
        private String created;
        private String order_type;
        private String type;
        /**
         * Receiver fields are Strings except receiver_district_id, an int that reads 0 when unset;
         * none are validated or combined here.
         */
        private String receiver_name_en;
        private String receiver_mobile_en;
        private String status;
        /**
         * One String rather than a list; any structure inside it is left for callers to parse.
         */
        private String skus;
        private String receiver_state;
        private String receiver_city;
        private String receiver_district;
        private int receiver_district_id;
        private String receiver_address;
        private String receiver_country;
        private String logistics_company;
        /**
         * l_id and lc_id are separate Strings with their own accessors; nothing ties them to
         * logistics_company.
         */
        private String l_id;
        private String lc_id;
        private String shop_buyer_id_en;
        /**
         * A list of Integer that getTs returns as the stored reference, null until setTs.
         */
        private List<Integer> ts;

        /**
         * io and io_id are separate ints; setting one leaves the other unchanged.
         */
        private int io;

        private String so_id;
        /**
         * co_id, wms_co_id, wave_id and bin_id are distinct ints that each default to 0 when
         * absent.
         */
        private int co_id;
        private int wms_co_id;
        private int wave_id;
        private int io_id;
        private String io_date;
        /**
         * These flags follow the same getter naming, giving isIs_print, isIs_print_express and
         * isIs_cod.
         */
        private boolean is_print;
        private boolean is_print_express;
        private boolean is_cod;
        private String pay_date;
        private String order_date;
        private int bin_id;

        public int getF_weight() {
            return f_weight;
        }

        public void setF_weight(int f_weight) {
            this.f_weight = f_weight;
        }

        public int getAfter() {
            return after;
        }

        public void setAfter(int after) {
            this.after = after;
        }

        public boolean isIs_print() {
            return is_print;
        }

        public void setIs_print(boolean is_print) {
            this.is_print = is_print;
        }

        public boolean isIs_print_express() {
            return is_print_express;
        }

        public void setIs_print_express(boolean is_print_express) {
            this.is_print_express = is_print_express;
        }

        public int getIo_id() {
            return io_id;
        }

        public void setIo_id(int io_id) {
            this.io_id = io_id;
        }

        public int getWeight() {
            return weight;
        }

        public void setWeight(int weight) {
            this.weight = weight;
        }

        public int getPay_amount() {
            return pay_amount;
        }

        public void setPay_amount(int pay_amount) {
            this.pay_amount = pay_amount;
        }

        public int getPaid_amount() {
            return paid_amount;
        }

        public void setPaid_amount(int paid_amount) {
            this.paid_amount = paid_amount;
        }

        public int getQuality_type() {
            return quality_type;
        }

        public void setQuality_type(int quality_type) {
            this.quality_type = quality_type;
        }

        public boolean isIs_invoice() {
            return is_invoice;
        }

        public void setIs_invoice(boolean is_invoice) {
            this.is_invoice = is_invoice;
        }

        public boolean isIs_delivery() {
            return is_delivery;
        }

        public void setIs_delivery(boolean is_delivery) {
            this.is_delivery = is_delivery;
        }

        public int getModifier() {
            return modifier;
        }

        public void setModifier(int modifier) {
            this.modifier = modifier;
        }

        public int getCreator() {
            return creator;
        }

        public void setCreator(int creator) {
            this.creator = creator;
        }

        public String getCreator_name() {
            return creator_name;
        }

        public void setCreator_name(String creator_name) {
            this.creator_name = creator_name;
        }

        public String getCreated() {
            return created;
        }

        public void setCreated(String created) {
            this.created = created;
        }

        public String getOrder_type() {
            return order_type;
        }

        public void setOrder_type(String order_type) {
            this.order_type = order_type;
        }


        public int getIo() {
            return io;
        }

        public void setIo(int io) {
            this.io = io;
        }


        public int getBin_id() {
            return bin_id;
        }

        public void setBin_id(int bin_id) {
            this.bin_id = bin_id;
        }


        public String getModified() {
            return modified;
        }

        public void setModified(String modified) {
            this.modified = modified;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getReceiver_name_en() {
            return receiver_name_en;
        }

        public void setReceiver_name_en(String receiver_name_en) {
            this.receiver_name_en = receiver_name_en;
        }

        public String getReceiver_mobile_en() {
            return receiver_mobile_en;
        }

        public void setReceiver_mobile_en(String receiver_mobile_en) {
            this.receiver_mobile_en = receiver_mobile_en;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getReceiver_state() {
            return receiver_state;
        }

        public void setReceiver_state(String receiver_state) {
            this.receiver_state = receiver_state;
        }

        public String getReceiver_city() {
            return receiver_city;
        }

        public void setReceiver_city(String receiver_city) {
            this.receiver_city = receiver_city;
        }

        public String getReceiver_district() {
            return receiver_district;
        }

        public void setReceiver_district(String receiver_district) {
            this.receiver_district = receiver_district;
        }

        public int getReceiver_district_id() {
            return receiver_district_id;
        }

        public void setReceiver_district_id(int receiver_district_id) {
            this.receiver_district_id = receiver_district_id;
        }

        public String getReceiver_address() {
            return receiver_address;
        }

        public void setReceiver_address(String receiver_address) {
            this.receiver_address = receiver_address;
        }

        public String getReceiver_country() {
            return receiver_country;
        }

        public void setReceiver_country(String receiver_country) {
            this.receiver_country = receiver_country;
        }

        public String getLogistics_company() {
            return logistics_company;
        }

        public void setLogistics_company(String logistics_company) {
            this.logistics_company = logistics_company;
        }

        public String getL_id() {
            return l_id;
        }

        public void setL_id(String l_id) {
            this.l_id = l_id;
        }

        public String getLc_id() {
            return lc_id;
        }

        public void setLc_id(String lc_id) {
            this.lc_id = lc_id;
        }

        public String getShop_buyer_id_en() {
            return shop_buyer_id_en;
        }

        public void setShop_buyer_id_en(String shop_buyer_id_en) {
            this.shop_buyer_id_en = shop_buyer_id_en;
        }

        public String getSkus() {
            return skus;
        }

        public void setSkus(String skus) {
            this.skus = skus;
        }

        public String getSo_id() {
            return so_id;
        }

        public void setSo_id(String so_id) {
            this.so_id = so_id;
        }

        public int getCo_id() {
            return co_id;
        }

        public void setCo_id(int co_id) {
            this.co_id = co_id;
        }

        public int getWms_co_id() {
            return wms_co_id;
        }

        public void setWms_co_id(int wms_co_id) {
            this.wms_co_id = wms_co_id;
        }

        public int getWave_id() {
            return wave_id;
        }

        public void setWave_id(int wave_id) {
            this.wave_id = wave_id;
        }

        public List<Integer> getTs() {
            return ts;
        }

        /**
         * Keeps the caller's list reference, so later changes to that list show through getTs.
         */
        public void setTs(List<Integer> ts) {
            this.ts = ts;
        }

        public String getIo_date() {
            return io_date;
        }

        public void setIo_date(String io_date) {
            this.io_date = io_date;
        }

        public boolean isIs_cod() {
            return is_cod;
        }

        public void setIs_cod(boolean is_cod) {
            this.is_cod = is_cod;
        }

        public String getPay_date() {
            return pay_date;
        }

        public void setPay_date(String pay_date) {
            this.pay_date = pay_date;
        }

        public String getOrder_date() {
            return order_date;
        }

        /**
         * Stores the text as given; no date format is enforced.
         */
        public void setOrder_date(String order_date) {
            this.order_date = order_date;
        }
    }
}
