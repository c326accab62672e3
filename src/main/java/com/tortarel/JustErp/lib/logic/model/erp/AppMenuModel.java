/*
 * Plain bean for one named group of menu tiles: a part label plus its list of MenuModel tiles. The
 * setters do no checks, and menus stays null until it is set.
 */
package com.tortarel.JustErp.lib.logic.model.erp;

import java.util.List;

/**
 * One part of menu/appmenus.json, e.g. "ERP-常用推荐", with its tiles.
 */
public class AppMenuModel {

    private String part;
    private List<MenuModel> menus;

    public String getPart() {
        return part;
    }

    public void setPart(String part) {
        this.part = part;
    }

    public List<MenuModel> getMenus() {
        return menus;
    }

    public void setMenus(List<MenuModel> menus) {
        this.menus = menus;
    }
}
