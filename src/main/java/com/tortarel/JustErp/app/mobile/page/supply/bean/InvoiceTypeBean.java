/*
 * Turns a scanned document string into a type code, a display name and the id that follows the
 * code. The parallel codes and names arrays list the seven supported types. getInvoiceTypeList
 * builds beans from those arrays. getInvoiceCode splits a scan into a known prefix and a
 * remainder, getInvoiceName maps that prefix to its name, and getInvoiceId strips the prefix.
 * Index i in codes must pair with index i in names, so both arrays need the same order and length.
 */
package com.tortarel.JustErp.app.mobile.page.supply.bean;

import com.tortarel.JustErp.common.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InvoiceTypeBean implements Serializable {
    public String name;
    public String code;
    /**
     * Only seven of the eleven Code constants appear here, so scans starting with CGHT, CGQC, XSTH
     * or JYCK match no prefix in the helpers below.
     */
    private static String[] codes = {
            Code.CGRK,
            Code.CGTH,
            Code.QTCK,
            Code.QTTH,
            Code.DBCK,
            Code.DBRK,
            Code.ZTTZ
    };
    /**
     * Must keep the same order as codes, because getInvoiceTypeList and getInvoiceName read both
     * arrays by the same index.
     */
    private static String[] names = {
            Name.CGRK,
            Name.CGTH,
            Name.QTCK,
            Name.QTTH,
            Name.DBCK,
            Name.DBRK,
            Name.ZTTZ
    };
    public InvoiceTypeBean() {
    }

    public InvoiceTypeBean(String code, String name) {
        this.name = name;
        this.code = code;
    }
    //所有可用的单据
    public static List<InvoiceTypeBean> getInvoiceTypeList(){
        // Builds a new list on each call, in array order, so callers may change it without
        // touching the shared arrays.
        List<InvoiceTypeBean> list = new ArrayList<>();
        for (int i = 0; i < codes.length; i++) {
            InvoiceTypeBean invoiceTypeBean = new InvoiceTypeBean(codes[i],names[i]);
            list.add(invoiceTypeBean);
        }
        return list;
    }
    //单据名字
    public static String getInvoiceName(String scanCode){
        String code = getInvoiceCode(scanCode);
        // An empty code covers both a scan with no known prefix and one whose remainder is
        // rejected; either way the name is empty.
        if(StringUtil.isEmpty(code)){
            return "";
        }
        //code不会为空
        for (int i = 0; i < codes.length; i++) {
            // The code was taken from codes itself, so this loop finds it and returns the name at
            // the same index.
            if(StringUtil.equals(code,codes[i])){
                return names[i];
            }
        }
        return "不支持的单据类型";
    }
    //单据类型
    public static String getInvoiceCode(String scanCode){
        // Starts empty, so a scan with no known prefix yields "" even when StringUtil.isNumber
        // accepts the whole scan.
        String code = "";
        for (String curCode : codes) {
            // A null scanCode throws NullPointerException here. All seven codes are distinct
            // four-letter strings, so at most one can match.
            if(scanCode.startsWith(curCode)){
                code = curCode;
                // For example, "CGRK1001" gives code "CGRK", and "1001" is left for the number
                // check.
                scanCode = scanCode.substring(code.length());
                break;
            }
        }
        // The code is kept only when StringUtil.isNumber accepts what is left after the prefix;
        // otherwise the scan counts as untyped.
        if(StringUtil.isNumber(scanCode)){
            return code;
        }else{
            return "";
        }
    }

    //获得真正的单号
    public static String getInvoiceId(String scanCode) {
        // Defaults to the whole scan, so a scan with no known prefix comes back unchanged; unlike
        // getInvoiceCode, there is no number check here.
        String id = scanCode;
        for (String code : codes) {
            // There is no break, but only one four-letter code can match, so "DBCK77" gives "77".
            if (scanCode.startsWith(code)) {
                id = scanCode.substring(code.length());
            }
        }
        return id;
    }
    //code
    public interface Code {
        /**
         * Each prefix here has a display name under the same constant name in Name.
         */
        String CGRK = "CGRK";
        String CGTH = "CGTH";
        String ZTTZ = "ZTTZ";
        String DBCK = "DBCK";
        String DBRK = "DBRK";
        String QTTH = "QTTH";
        String QTCK = "QTCK";
        String CGHT = "CGHT";
        String CGQC = "CGQC";
        String XSTH = "XSTH";
        String JYCK = "JYCK";
    }

    /**
     * Keyed by the same constant names as Code, so Code.X pairs with Name.X.
     */
    public interface Name {
        String CGRK = "采购进仓";
        String CGTH = "采购退货";
        String ZTTZ = "盘点";
        String DBCK = "调拨出库";
        String DBRK = "调拨入库";
        String QTTH = "其他退货";
        String QTCK = "其他出库";
        String CGHT = "采购单";
        String CGQC = "采购质检";
        String XSTH = "售后";
        String JYCK = "订单";
    }
}
