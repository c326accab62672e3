/*
 * Builds the URL, method name and parameter lists for paged product and SKU requests. The source
 * is chosen by form, where 1 and 2 are handled and any other value throws. The object keeps paging
 * state: index starts at 1, setParam resets it along with new filter values, and
 * onRequestSucCallBack advances it after each successful page. pageCount is set as a side effect
 * of getUrl (10) or getLoadWholesaleDefaultUrl (100), so one of these must run before getParamList
 * to fix the page size.
 */
package com.tortarel.JustErp.app.stalls.refactor.manager;

import com.alibaba.fastjson.JSON;
import com.tortarel.JustErp.app.stalls.refactor.model.ParamModel;

import java.util.ArrayList;
import java.util.List;

public class ProdReqParamSplicer {

    private String drpId;
    private String wmsId;
    private int form;

    /**
     * One-based page number, sent as the first request parameter.
     */
    private int index = 1;
    private int pageCount = 10;

    private String skuStyleId;
    private String skuStyleName;
    private String skuStyleType;


    public ProdReqParamSplicer(String drp,String wms,int form){
        this.drpId = drp;
        this.wmsId = wms;
        this.form = form;
    }

    /**
     * A new filter always restarts paging at page 1.
     */
    public void setParam(String skuStyleId,String skuStyleName,String skuStyleType){
        this.skuStyleId = skuStyleId;
        this.skuStyleName = skuStyleName;
        this.skuStyleType = skuStyleType;
        this.index = 1;
    }

    public String getUrl(){
        pageCount = 10;
        String url ="";
        switch (form){
            case 1:
                // Form 1 puts drpId into the query, while form 2 puts wmsId.
                url = "/app/storefront/drpbill/sale_new.aspx?isscan=0&wms_co_id=" + drpId;
                break;
            case 2:
                url = "/app/storefront/bill/sale_new.aspx?isscan=1&owner_co_id="+ wmsId;
                break;
            default:
                // Any form other than 1 or 2 throws, and the message text stays the same whatever
                // the actual value.
                throw new IllegalArgumentException("来源非法 form=0");
        }
        return url;
    }

    public String getLoadWholesaleDefaultUrl(){
        pageCount = 100;
        return "/app/storefront/bill/sale_new.aspx?isscan=1&wms_co_id=" + wmsId;
    }

    public String getLoadSkuMethod(){
        String method ="";
        switch (form){
            case 1:
                method = "LoadSkus";
                break;
            case 2:
                method = "LoadSkuFavorite";
                break;
            default:
                throw new IllegalArgumentException("来源非法 form=0");
        }
        return method;
    }

    public List<Object> getLoadSkuParamList(String iid){
        List<Object> paramList = new ArrayList<>();

        // Positional list holding the item id first and drpId second.
        paramList.add(iid);
        paramList.add(drpId);
        return paramList;
    }


    public List<Object> getParamList(){
        List<Object> paramList = new ArrayList<>();


        ParamModel model = new ParamModel();
        model.drp_id = drpId;
        // drpId fills both drp_id and supplier_id; fastjson then serialises the model into the
        // third parameter.
        model.supplier_id= drpId;
        model.i_id = skuStyleId;
        model.c_id = skuStyleType;
        model.name = skuStyleName;

        String model_str = JSON.toJSONString(model);


        // Parameter order is positional: page index, page size, filter JSON, then an empty string.
        // For example, after setParam, getUrl and two successful pages, the list is [3, 10, json,
        // ""].
        paramList.add(index);
        paramList.add(pageCount);
        paramList.add(model_str);
        paramList.add("");
        return paramList;
    }

    public int getForm() {
        return form;
    }

    /**
     * Call only after a page succeeds, so that a failed request retries the same page.
     */
    public void onRequestSucCallBack(){

        index++;

    }


}
