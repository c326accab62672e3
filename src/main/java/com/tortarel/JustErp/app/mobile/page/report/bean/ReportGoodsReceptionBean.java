/*
 * Holds one goods sales row and formats its sale amount for display.
 */
package com.tortarel.JustErp.app.mobile.page.report.bean;

import java.text.DecimalFormat;

public class ReportGoodsReceptionBean {
    public boolean isSelect;
    public String pic_big;
    public String pic;
    public String i_id;
    public String name;
    public int qty;
    public double sale_amount;
    public String properties_value;
    public String sku_id;

    public String formatAmount() {
        double num = sale_amount;
        String result = null;
        DecimalFormat df = new DecimalFormat("#,##0.00");
        DecimalFormat df1 = new DecimalFormat("#,##0.00");
        // Amounts from 0 to 9999 print unscaled, with grouping and two decimals. Amounts up to
        // 99999999 are divided by 10000 and get 万, and larger ones are divided by 100000000 and
        // get 亿; for example, 123456 gives 12.35万. Negative amounts fall through to the last
        // branch and print unscaled.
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
