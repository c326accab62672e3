/*
 * Holds one sales row whose amount arrives as a String and is formatted for display.
 */
package com.tortarel.JustErp.app.mobile.page.report.bean;

import com.tortarel.JustErp.common.util.StringUtil;

import java.text.DecimalFormat;

public class ReportSallReceptionBean {
    public int saleqty;
    public String io_date;
    public String shop_name;
    public String dt;
    public String saleamount;

    public String formatAmount() {
        // The String is parsed with StringUtil.str2Double and then scaled with the same 万 and 亿
        // thresholds as ReportGoodsReceptionBean; for example, "250000000" gives 2.50亿.
        double num = StringUtil.str2Double(saleamount);
        String result = null;
        DecimalFormat df = new DecimalFormat("#,##0.00");
        DecimalFormat df1 = new DecimalFormat("#,##0.00");
        if (num >= 0 && num <= 9999) {
            result = df.format(num);
        } else if (num > 9999 && num <= 99999999) {
            result = df1.format(num / 10000.00) + "万";
        } else if (num > 99999999) {
            result = df1.format(num / 100000000.00) + "亿";
        } else {
            result = df.format(num);
        }
        return result;
    }
}
