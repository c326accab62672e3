/*
 * Holds one seeding row: an id, status and background color, and three counts. All six values are
 * kept as strings.
 */
package com.tortarel.JustErp.app.wms.model;

public class SeedInfo {

    /*
    "id": "pick1",//库位或者波次号，必填
    "status": ""//显示不同状态字体颜色
                    red：全部已播 红色字体
                    blue：待播种量=总数 蓝色字体
                    其他和未解绑一样
    "weidao": 2,//未到，必填
    "yibo": 3,//已播，必填
    "weijian": 4,//未拣，必填
    "bgcolor": 0,//buckgroundColor:0,1，必填
    */

    private String id;
    private String status;
    private String weidao;
    private String yibo;
    private String weijian;
    private String bgcolor;

    public String getBgcolor() {
        return bgcolor;
    }

    public void setBgcolor(String bgcolor) {
        this.bgcolor = bgcolor;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getId() {
        return id;
    }

    /**
     * The accessor names differ from the field names: setBinId sets id, the UnReceive pair uses
     * weidao, Seeded uses yibo, and Pick uses weijian.
     */
    public void setBinId(String binId) {
        this.id = binId;
    }

    /**
     * Returns the count unchanged as text. The caller must parse it if arithmetic is needed.
     */
    public String getUnReceive() {
        return weidao;
    }

    public void setUnReceive(String unReceive) {
        this.weidao = unReceive;
    }

    public String getSeeded() {
        return yibo;
    }

    public void setSeeded(String seeded) {
        this.yibo = seeded;
    }

    public String getPick() {
        return weijian;
    }

    public void setPick(String pick) {
        this.weijian = pick;
    }
}
