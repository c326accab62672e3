/*
 * Carries goods-sales query filters on top of RequestBaseBean's fields. These are tag, flag and
 * label lists with their name lists, a date type with its label, a keyword id, categories and an
 * exact value.
 */
package com.tortarel.JustErp.app.mobile.page.report.bean;

import com.tortarel.JustErp.app.mobile.page.report.RequestBaseBean;

import java.util.ArrayList;

public class GoodsSaleRequestBean extends RequestBaseBean {
    public String DataType;

    public ArrayList<String> Tags;
    public ArrayList<String> Flags;
    public ArrayList<String> TagsStr;
    public ArrayList<String> FlagsStr;
    public int Datetype;
    public String DatetypeString;
    public String iid;
    public ArrayList<String> Categorys = new ArrayList<String>();
    public ArrayList<String> Labels;
    public ArrayList<String> LabelStr;
    public int exactValue;

    /**
     * Returns a new bean whose list fields share the same ArrayList instances as this one, so a
     * change to a list through either bean shows in both. Only the String and int fields are
     * independent, and fields inherited from RequestBaseBean are not carried over.
     */
    public GoodsSaleRequestBean copy() {
        GoodsSaleRequestBean goodsSaleRequestBean = new GoodsSaleRequestBean();
        goodsSaleRequestBean.DataType = DataType;
        goodsSaleRequestBean.iid = iid;
        goodsSaleRequestBean.Tags = Tags;
        goodsSaleRequestBean.Flags = Flags;
        goodsSaleRequestBean.TagsStr = TagsStr;
        goodsSaleRequestBean.FlagsStr = FlagsStr;
        goodsSaleRequestBean.Labels = Labels;
        goodsSaleRequestBean.LabelStr = LabelStr;
        goodsSaleRequestBean.Datetype = Datetype;
        goodsSaleRequestBean.DatetypeString = DatetypeString;
        goodsSaleRequestBean.Categorys = Categorys;
        goodsSaleRequestBean.exactValue = exactValue;
        return goodsSaleRequestBean;
    }
}
