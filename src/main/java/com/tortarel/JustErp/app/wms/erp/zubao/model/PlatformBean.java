/*
 * Pairs a platform code with an optional display name. The one-argument constructor leaves name
 * null.
 */
package com.tortarel.JustErp.app.wms.erp.zubao.model;

public class PlatformBean {

    public String code;
    public String name;

    public PlatformBean(String code){
        this.code = code;
    }
    public PlatformBean(String code,String name){
        this.code = code;
        this.name = name;
    }
}
