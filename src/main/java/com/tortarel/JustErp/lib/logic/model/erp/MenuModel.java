package com.tortarel.JustErp.lib.logic.model.erp;

/**
 * A menu tile: from the bundled menu assets (name, pic, url, code, tag) or from the server's
 * AppMenus / PDAMenus (url or code, name, isProxy). tag "1" shows a tile even when the server does
 * not list it; proxy tells whether a proxy login may open it.
 */
public class MenuModel {

    private String name;
    private String pic; // icon file, relative to assets/menuicon/
    private String url;
    private String code;
    private String tag;
    private String team;
    private boolean proxy;
    private int position; // index of the tile within its shown group

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTeam() {
        return team;
    }

    public void setTeam(String team) {
        this.team = team;
    }

    public boolean isProxy() {
        return proxy;
    }

    public void setProxy(boolean proxy) {
        this.proxy = proxy;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
